/*
 * Reads a plain-text point list from the URL of a UrlDataDescImpl into a DiscontLonLatPointsVO of
 * DiscontLonLatPointImpl objects. Each line is trimmed. It is then skipped if it starts with "#",
 * POLYLINE, MAP_NAME or LABEL. A line starting with "-1000" marks the previous point as the end of
 * its segment. Any other line is split at the first space into latitude, then longitude, and lines
 * that fail to split or parse are logged and skipped.
 */
package edu.lorvalix.rap.jade.model.segment;

import edu.lorvalix.rap.jade.appcore.ResourcePool;
import edu.lorvalix.rap.jade.model.dataaccess.DataDesc;
import edu.lorvalix.rap.jade.model.dataaccess.RetrieverException;
import edu.lorvalix.rap.jade.model.dataaccess.RetrieverImpl;
import edu.lorvalix.rap.jade.model.dataaccess.UrlDataDescImpl;
import edu.lorvalix.rap.jade.model.dataaccess.ValueObject;
import edu.lorvalix.rap.jade.util.StatusCode;
import edu.lorvalix.rap.util.geo.DiscontLonLatPointImpl;
import edu.lorvalix.rap.util.log.LoggerUtils;
import edu.lorvalix.rap.util.log.RapLogLevel;
import edu.lorvalix.rap.util.misc.URLUtils;
import edu.lorvalix.rap.util.transfer.CopySettings;
import edu.lorvalix.rap.util118.net.URLConnectionUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

public class CIDDDiscontLatLonPointsRetrieverImpl extends RetrieverImpl implements SegmentsRetriever
{
    private static final Logger _log = Logger.getLogger(CIDDDiscontLatLonPointsRetrieverImpl.class.getName());
    public static final String DEFAULT_DELIMETER = " ";
    public static final String COMMENT_CHARACTER = "#";
    public static final String POLYLINE_STRING = "POLYLINE";
    public static final String MAP_NAME_STRING = "MAP_NAME";
    public static final String LABEL_STRING = "LABEL";
    public static final String DISCONT_COMMAND = "-1000";
    /**
     * Only the first occurrence splits a line, so "40.1 -105.2" gives "40.1" and "-105.2".
     */
    private String _delimeter = DEFAULT_DELIMETER;

    public Object copy(CopySettings settings) throws Exception
    {
        return (CIDDDiscontLatLonPointsRetrieverImpl)super.copy(settings);
    }

    /**
     * Both return paths of retrieve() build their result here, so a subclass can change the
     * returned object in one place.
     */
    protected DiscontLonLatPointsVO makeValueObject(DataDesc desc, List points)
    {
        return new DiscontLonLatPointsVO(desc, points);
    }

    public ValueObject retrieve(DataDesc desc, Map constraints) throws RetrieverException
    {
        // Clearing first keeps messages from an earlier call out of this call's status.
        getStatus().clear();
        if( null == desc  || !(desc instanceof UrlDataDescImpl) )
        {
            throw new RetrieverException("DataDesc parameter in CIDDDiscontLatLonPointsRetrieverImpl.retrieve() is null or not a UrlDataDescImpl.  Cannot retrieve data. ", desc, constraints);
        }
        
        // Runs before any I/O; the validateConstraints below accepts every map, so this only fails
        // if a subclass overrides it.
        if( !validateConstraints(constraints) )
        {
            throw new RetrieverException("Could not retrieve segments data in CIDDDiscontLatLonPointsRetrieverImpl.retrieve() due to invalid retriever constraints.", desc, constraints);
        }
        
        UrlDataDescImpl urlDesc = (UrlDataDescImpl) desc;
        List points = new ArrayList();
        BufferedReader reader = null;

        try
        {
            URL url = URLUtils.getURL(urlDesc.getUrlString());
            InputStream is = URLConnectionUtils.getInputStreamNoKeepAlive(url);
            reader = new BufferedReader(new InputStreamReader(is));

            if( null == reader )
            {
                throw new RetrieverException("Could not retrieve segments data in CIDDDiscontLatLonPointsRetrieverImpl.retrieve() because this resource was not found: " + 
                                             urlDesc.getUrlString(), desc, constraints);
            }

            String line = "";
            // One-based counter used only in warning messages; every branch increments it, so it
            // tracks the physical line number.
            int lineCount = 1;

            while( null != (line = reader.readLine()) )
            {
                // Trimming lets indented keywords match; an empty line becomes "" and is later
                // skipped for having no space.
                line = line.trim();
                
                //Skip comment lines and lines that only have info and not points
                if( line.startsWith(COMMENT_CHARACTER) || 
                    line.startsWith(POLYLINE_STRING) || 
                    line.startsWith(MAP_NAME_STRING) || 
                    line.startsWith(LABEL_STRING) )
                {
                    lineCount++;
                    continue;
                }

                // The break flag is set on the point read just before it, so a break line before
                // any point is ignored.
                if( line.startsWith(DISCONT_COMMAND) )
                {
                    if( !points.isEmpty() )
                    {
                        DiscontLonLatPointImpl point = (DiscontLonLatPointImpl) points.get(points.size()-1);
                        point.setEndOfSegment(true);
                    }
                    lineCount++;
                    continue;
                }

                // With several spaces between the values, the longitude string keeps leading
                // spaces, which Double.parseDouble ignores.
                int index = line.indexOf(_delimeter);
                if( -1 == index )
                {
                    _log.log(RapLogLevel.DVLPR_WARNING, "LonLatPointsRetrieverImpl.retrieve() found a non parsable on line " + lineCount + " in the resource " + urlDesc.getUrlString() + ". Skipping line.");
                    lineCount++;
                    continue;
                }

                String latString = line.substring(0, index);
                String lonString = line.substring(index+1);

                try
                {                   
                    // The first token is latitude and the second longitude, so "40.1 -105.2"
                    // yields a point with lon -105.2 and lat 40.1.
                    double lon = Double.parseDouble(lonString);
                    double lat = Double.parseDouble(latString);
                    // A new point always starts with the end-of-segment flag false; only a
                    // following "-1000" line sets it.
                    DiscontLonLatPointImpl point = new DiscontLonLatPointImpl(lon, lat, false);
                    points.add(point);
                    lineCount++;
                }
                catch(NumberFormatException t)
                {
                    _log.log(RapLogLevel.DVLPR_WARNING, "CIDDDiscontLatLonPointsRetrieverImpl.retrieve() found a non parsable on line " + lineCount + " in the resource " + urlDesc.getUrlString() + ". Skipping line.");
                    lineCount++;
                }
            }
        }
        catch(IOException e)
        {
            LoggerUtils.logStackTrace(_log, e);
            // Points read before the failure are still returned with a FILE_NF error carrying the
            // exception text, and the loaded status is not set; the finally block still closes the
            // reader.
            getStatus().addStatusMessage(ResourcePool.FILE_NF, urlDesc.getUrlString(), e.getMessage(), StatusCode.ERROR);
            return makeValueObject(desc, points);
        }
        finally
        {
            // reader stays null if opening the URL failed; a failure to close is only logged and
            // does not change the result.
            if( null != reader )
            {
                try
                {
                    reader.close();
                }
                catch(IOException e)
                {
                    LoggerUtils.logStackTrace(_log, e);
                }
            }
        }

        DiscontLonLatPointsVO valueObj = makeValueObject(desc, points);
        // Reached only after the whole resource was read without an IOException.
        setDataLoadedStatus(valueObj);
        return valueObj;
    }
    
    protected boolean validateConstraints(Map constraints)
    {
        return true;
    }
}
