/*
 * Reads a packed stream of 16-bit words from the URL of a UrlDataDescImpl and turns it into a list
 * of Segments point sequences, wrapped in a SegmentsVO. retrieve clears the status and checks the
 * description and constraints, then loops over shorts. Each segment starts with an absolute x,y
 * pair, continues with packed delta words that may be followed by escaped full-size shorts, and
 * ends with a marker word. Reaching the end of the stream is the normal exit. Other I/O errors are
 * logged and added to the status, and the segments parsed so far are still returned.
 */
package edu.lorvalix.rap.jade.model.segment;

import edu.lorvalix.rap.jade.appcore.ResourcePool;
import edu.lorvalix.rap.jade.model.dataaccess.DataDesc;
import edu.lorvalix.rap.jade.model.dataaccess.RetrieverException;
import edu.lorvalix.rap.jade.model.dataaccess.RetrieverImpl;
import edu.lorvalix.rap.jade.model.dataaccess.UrlDataDescImpl;
import edu.lorvalix.rap.jade.model.dataaccess.ValueObject;
import edu.lorvalix.rap.jade.util.StatusCode;
import edu.lorvalix.rap.util.log.LoggerUtils;
import edu.lorvalix.rap.util.transfer.CopySettings;
import edu.lorvalix.rap.util118.net.URLConnectionUtils;

import java.awt.Point;
import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

public class SegmentsRetrieverImpl 
    extends RetrieverImpl 
    implements SegmentsRetriever
{
    private static final Logger _log = 
            Logger.getLogger(SegmentsRetrieverImpl.class.getName());

    /**
     * The buffer grows beyond this size through ensureCapacity.
     */
    private int _maxPointsPerSegment = 1000;   // initial size of the point buffer for one segment
    
    public SegmentsRetrieverImpl()
    {
        
    }

    /**
     * Relies on the superclass copy returning an instance of this class, then carries over the
     * initial buffer size.
     */
    public Object copy(CopySettings settings) 
        throws Exception 
    {
        SegmentsRetrieverImpl copy = (SegmentsRetrieverImpl)super.copy(settings);
        // copy SegmentsRetrieverImpl specific stuff
        copy._maxPointsPerSegment=_maxPointsPerSegment;
        
        return copy;
    }

    /**
     * Hook for subclasses that need a different value object; both return paths of retrieve build
     * their result through it.
     */
    protected SegmentsVO makeValueObject(final DataDesc desc, final List segments) {
        return new SegmentsVO(desc, segments);
    }

    public ValueObject retrieve(final DataDesc desc, final Map constraints)
            throws RetrieverException 
    {
        ValueObject valueObj;
        // Clearing first means any status messages afterwards describe only this retrieval.
        getStatus().clear();

        // Thrown before any stream is opened, so nothing needs closing.
        if (desc == null || !(desc instanceof UrlDataDescImpl)) {
            throw new RetrieverException(
                    "DataDesc parameter in SegmentsRetrieverImpl.retrieve() is "
                            + "null or not a UrlDataDescImpl.  Cannot retrieve data. ",
                    desc, constraints);
        }

        if( !validateConstraints( constraints ) ) {
            throw new RetrieverException(
                    "Could not retrieve segments data in "
                            + "SegmentsRetrieverImpl.retrieve() due to invalid retriever constraints.",
                    desc, constraints);
        }

        // Assuming that we have a UrlDataDescImpl (NotNull)
        final UrlDataDescImpl urlDesc = (UrlDataDescImpl)desc;
         // Read the packed segment stream into a List of Segments
         // and set it into the data VO.
        
        List segments = new ArrayList();
        boolean segment_start;
        Point norm[] = new Point[_maxPointsPerSegment];  // point buffer reused for every segment
        int i_in_segment, i_segment;
        int x, y, minX, maxX, minY, maxY;   // bounds of the current segment
        int x_last=0, y_last=0;   // previous point, base for the packed deltas
        int y_max = 0;
        InputStream fin = null;
        try {
            final URL url = new URL(urlDesc.getUrlString()); 
            // If no stream comes back, the RetrieverException thrown below is not an IOException,
            // so it leaves retrieve uncaught; the finally block then sees fin still null.
            fin = URLConnectionUtils.getInputStreamNoKeepAlive(url);
            if (fin == null) {
                throw new RetrieverException(
                        "Could not retrieve segments data in SegmentsRetrieverImpl.retrieve() "
                                + "because this resource was not found: " + urlDesc.getUrlString(), desc, constraints);
            }
            BufferedInputStream bfin = new BufferedInputStream(fin,4096); // About 4K in a buff
            DataInputStream in = new DataInputStream(bfin);
            i_in_segment = 0;
            i_segment = 0;
            int dx, dy;
            x = y = minX = minY = maxX = maxY =0;
            // a delta equal to this value means the real delta follows as a short
            int max_val = 126;
            int pack_x, pack_y;    // for parsing
            segment_start = true;        // tells the reader if next record is the segment start or not
            while (true) {
                // DataInputStream reads each word as a big-endian short. readShort throws
                // EOFException at the end of the stream, including partway through an escaped
                // value, and that is the loop's only exit.
                short pack = in.readShort();
                // This check runs before the start test, so a zero word is dropped whether a start
                // coordinate or a delta was expected.
                if( pack==0 ) {
                    continue;   // zero packs are skipped
                }
                if( segment_start ) {
                    // At a segment start, this word is the absolute x and the next short is the
                    // absolute y; together they become the base for the following deltas.
                    x = pack; y = in.readShort();
                    x_last = x;  y_last = y;
                    norm = ensureCapacity(norm, i_in_segment);
                    norm[i_in_segment++] = new Point(x,y);
                    segment_start = false;
                    // reset the min and max values
                    minX = maxX = x;  minY = maxY = y;
                    continue;
                }
                // Any word above -32767 is a delta pair; -32767 and -32768 are the two values that
                // end a segment.
                if (pack > -Short.MAX_VALUE) { // packed delta pair
                            // The high part is rounded, not truncated, so the low part stays
                            // within -128..127. For example, 773 gives round(3.02)=3 and
                            // 773-768=5, so dx=3 and dy=5; -254 gives round(-0.99)=-1 and
                            // -254+256=2, so dx=-1 and dy=2; 253 gives dx=1 and dy=-3.
                            pack_x = Math.round(pack / 256f);
                            pack_y = pack - (pack_x*256);
                            // A part equal to 126 is an escape, and the real delta follows as its
                            // own short, with x's read before y's. A packed part therefore never
                            // stands for a delta of 126 itself.
                            if( pack_x==max_val) pack_x = in.readShort(); 
                            if( pack_y==max_val) pack_y = in.readShort();
                            dx = pack_x;
                            dy = pack_y;
                            x = x_last + dx;
                            y = y_last + dy;
                            if( x > maxX ) maxX = x;
                            if( x < minX ) minX = x;
                            if( y > maxY ) maxY = y;
                            if( y < minY ) minY = y;
                            // Called before every store, so a segment longer than the buffer grows
                            // it; the grown array stays in use for later segments in this call.
                            norm = ensureCapacity(norm, i_in_segment);
                            norm[i_in_segment++] = new Point(x,y);
                            x_last = x;  y_last = y;
                            continue;
                }
                // segment end marker
                segments.add(new Segments(i_in_segment, norm));
                // The next non-zero word is read as a new start x, and the point index restarts at
                // zero.
                segment_start = true;
                i_in_segment = 0;
            }
        }
        catch (EOFException eofe) {   
            // End of stream is the normal finish. Points read after the last end marker are not
            // added, and only this path sets the loaded status.
            valueObj = makeValueObject(desc, segments);
            setDataLoadedStatus(valueObj);
            return valueObj;
        }
        catch (IOException ioe) {
                // Covers other I/O errors, including a malformed URL string. The error is logged
                // and reported as ERROR, and execution falls through to return the segments
                // gathered so far, without setting the loaded status.
                LoggerUtils.logStackTrace(_log, ioe);
                getStatus().addStatusMessage(ResourcePool.FILE_NF,
                        urlDesc.getUrlString(), ioe.getMessage(),
                        StatusCode.ERROR);
        }
        finally {
            // Closing the underlying stream is enough, because the buffered and data wrappers hold
            // no other resource.
            if (fin != null) {
                try {
                    fin.close();
                }
                catch (IOException closeEx) {
                    // nothing more to release
                }
            }
        }
        return makeValueObject(desc, segments);
    }

    /**
     * Accepts any map, including null; because it is protected, a subclass can add checks that
     * make retrieve throw.
     */
    protected boolean validateConstraints( final Map constraints ) {
        return true;
    }

    /**
     * Returns the same array while index fits. Otherwise it allocates the larger of double the
     * length and index+1 and copies the old entries: length 1000 with index 1000 gives 2000, and
     * length 0 with index 0 gives 1.
     */
    private static Point[] ensureCapacity(final Point[] buffer, final int index) {
        if (index < buffer.length) {
            return buffer;
        }
        Point[] grown = new Point[Math.max(buffer.length * 2, index + 1)];
        System.arraycopy(buffer, 0, grown, 0, buffer.length);
        return grown;
    }
}
