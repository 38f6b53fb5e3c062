package edu.lorvalix.rap.spdb.msg;

import edu.lorvalix.rap.didss.DsMsgPart;
import edu.lorvalix.rap.util.geo.OrientedLonLatArea;
import edu.lorvalix.rap.util118.CSerializableInputStream;
import edu.lorvalix.rap.util118.CSerializableOutputStream;

import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.Serializable;

/**
 * Class representing spdb message part of type SpdbMsg.HORIZ_LIMITS_PART.  A part of this type
 * represents the bounding region for data relative to the content of the SPDB
 * message.
 * <p>
 * The following is the corresponding C layout from the SPDB library:
 * <pre>
 * /// Boundaries of datatype.
 * 
 *   fl32 min_lat;
 *   fl32 min_lon;
 *   fl32 max_lat;
 *   fl32 max_lon;
 *   fl32 min_alt;
 *   fl32 max_alt;
 * </pre>
 *
 * @see edu.lorvalix.rap.spdb.msg.SpdbMsg
 */

public class SpdbHorizLimitsPart extends DsMsgPart implements Serializable {

    private static final int NUM_BYTES = 24;

    // Bounding oriented polygon for horizontal limits.
    private OrientedLonLatArea _boundingPoly;

    /**********************
     * constructor method
     *
     * @param limits the horizontal limits.
     */
    public SpdbHorizLimitsPart( OrientedLonLatArea limits ) {
        super( SpdbMsg.HORIZ_LIMITS_PART, 0 );
        setHorizLimits( limits );
        _setLength( NUM_BYTES );
    }

    /**********************
     * constructor method
     *
     * @param the DsMsgPart object from which to build this object -- the DsMsgPart object must be of type SpdbMsg.HORIZ_LIMITS_PART.
     * @throws an IllegalArgumentException if the DsMsgPart object is not of type SpdbMsg.HORIZ_LIMITS_PART.
     */
    public SpdbHorizLimitsPart( DsMsgPart msg_part ) throws IllegalArgumentException {
        super( msg_part );
        if ( msg_part.getDataType() != SpdbMsg.HORIZ_LIMITS_PART )
            throw new IllegalArgumentException( "msg_part must have data type " + SpdbMsg.HORIZ_LIMITS_PART );
        CSerializableInputStream stream = new CSerializableInputStream( new ByteArrayInputStream( _buf ) );
        try {
            readBytes( stream );
        } 

        catch ( IOException exc ) {
            throw new IllegalArgumentException( "msg_part buffer too short for horiz limits", exc );
        }
    }
    /**********************
     * build this object from the data in a serializable input stream
     */
    protected void readBytes( CSerializableInputStream stream ) throws IOException {
        float minLat = stream.readFloat();
        float minLon = stream.readFloat();
        float maxLat = stream.readFloat();
        float maxLon = stream.readFloat();
        stream.readFloat(); // min altitude, ignored
        stream.readFloat(); // max altitude, ignored
        Point2D.Double[] corners = { new Point2D.Double( minLon, minLat ),
                                     new Point2D.Double( minLon, maxLat ),
                                     new Point2D.Double( maxLon, maxLat ),
                                     new Point2D.Double( maxLon, minLat ) };
        setHorizLimits( new OrientedLonLatArea( corners, corners ) );
    }
    /******************
     * print this message.
     * @param the message stream to print to.
     *
     */
    @Override
    public void print( PrintStream stream ) {
        stream.println( "SPDB HORIZ LIMITS part:" );
        stream.println( "=============" );
        super.print( stream );
        stream.println( "   horiz limits = " + _boundingPoly);
        stream.println();
    }
    /**********************
     * load the buffer (_buf) from the object's data 
     *
     */
    @Override
    protected void loadBuffer() {
        ByteArrayOutputStream b_stream = new ByteArrayOutputStream();
        CSerializableOutputStream stream = new CSerializableOutputStream( b_stream );

        try {
            Rectangle2D.Double bnds = _boundingPoly.getBounds();
            stream.writeFloat( (float)bnds.getY() ); 
            stream.writeFloat( (float)bnds.getX() );
            stream.writeFloat( (float)(bnds.getY() + bnds.getHeight()) );
            stream.writeFloat( (float)(bnds.getX() + bnds.getWidth()) );
            stream.writeFloat( (float)0 ); 
            stream.writeFloat( (float)0 );
        } 

        catch ( IOException exc ) {
            exc.printStackTrace();
        }
        _buf = b_stream.toByteArray();
    }
    /** Set the horizontal limits for this object.
     *
     * @param limits           the correct / desired horizontal limits
     */
    public void setHorizLimits( OrientedLonLatArea limits ) {
        _boundingPoly = limits;
    }

    /** Get the horizontal limits for this object.
     *
     * @return The correct / desired horizontal limits.
     */
    public OrientedLonLatArea getHorizLimits() {
        return _boundingPoly;
    }
}
