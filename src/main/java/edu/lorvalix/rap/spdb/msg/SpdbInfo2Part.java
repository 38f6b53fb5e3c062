package edu.lorvalix.rap.spdb.msg;

import edu.lorvalix.rap.didss.DsMsgPart;
import edu.lorvalix.rap.util118.CSerializableInputStream;
import edu.lorvalix.rap.util118.CSerializableOutputStream;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.Serializable;
import java.util.Date;

/**
 * Class representing spdb message part of type SpdbMsg.INFO2_PART.  A part of this type
 * represents spdb information that was added subsequent to the spdb information that was
 * reflected in SpdbInfo.java -- including compression type.
 * Data content for this message part:
 * <pre>
 *     leadTime storage -- enum indicating where input value for lead time is stored:
 *         not applicable (0), data_type (1) or data_type2 (2)
 *     checkWriteTime -- boolean indicating whether to check write time for a self-describing put
 *     latestValidWriteTime -- indicates the date/time at or beyond which the check
 *         for latest write time is valid for a self-describing put
 *     compressionType, values as follows:
 *         0:  No compression
 *         1:  gzip compression
 *         2:  bzip2 compression
 * 		12 spare ints
 * </pre>
 * <p>
 * The following is the corresponding C layout from the SPDB library:
 * <pre>
// Flag indicating where input value for lead time is stored
	si32 lead_time_storage;
	
// Flag indicating whether to check write time for 
// a self-describing put
	si32 check_write_time_on_get;
	
// Lastest valid write time indicates the date/time at
// or beyond which the check for latest write time is valid
// This is a self-describing put.
	time_t latest_valid_write_time; // UNIX time
// Indicates the compression type: 0 = NONE, 1 = GZIP, 2 = BZIP2
	si32 compression_type;
	
	si32 spare[12];
 * </pre>
 *
 * @see edu.lorvalix.rap.spdb.msg.SpdbMsg
 */

public class SpdbInfo2Part extends DsMsgPart implements Serializable {

    private static final int NUM_SPARES = 12;
    private static final int NUM_BYTES = 64;

    // Flag for where input lead time is stored
    private SpdbMsg.LeadTimeStorage _leadTimeStorage;

    // Flag indicating whether to check write time for a self-
    // describing put
    private boolean _checkWriteTimeOnGet;

    // Latest valid write time:  Indicates the date/time at
    // or beyond which the check for latest write time is valid
    // This is a self-describing put.
    private Date _latestValidWriteTime; 

    // Indicates the compression type
    private int _compressionType;
    
    /**********************
     * constructor method.
     * @param leadTimeStorage Flag indicating where input value for lead time is stored -- enum
     * @param checkWriteTimeOnGet -- should write_time be checked.
     * @param latestValidWriteTime -- latest valid write time
     * @param compressionType: 0 = none, 1 = gzip, 2 = bzip2
     *
     */
    public SpdbInfo2Part( SpdbMsg.LeadTimeStorage leadTimeStorage,
            boolean checkWriteTimeOnGet,
            Date latestValidWriteTime,
            int compressionType) {
        super( SpdbMsg.INFO2_PART, 0 );
        setLeadTimeStorage( leadTimeStorage );
        setCheckWriteTimeOnGet( checkWriteTimeOnGet );
        setLatestValidWriteTime( latestValidWriteTime );
        setCompressionType( compressionType );
        _setLength( NUM_BYTES );
    }
    /**********************
     * constructor method
     *
     * @param the DsMsgPart object from which to build this object -- the DsMsgPart object must be of type SpdbMsg.INFO2_PART.
     * @throws an IllegalArgumentException if the DsMsgPart object is not of type SpdbMsg.INFO2_PART.
     */
    public SpdbInfo2Part( DsMsgPart msg_part ) throws IllegalArgumentException {
        super( msg_part );
        if ( msg_part.getDataType() != SpdbMsg.INFO2_PART )
            throw new IllegalArgumentException( "msg_part must have data type " + SpdbMsg.INFO2_PART );
        CSerializableInputStream stream = new CSerializableInputStream( new ByteArrayInputStream( _buf ) );
        try {
            readBytes( stream );
        } 

        catch ( IOException exc ) {
            exc.printStackTrace();
        }
    }
    /**********************
     * build this object from the data in a serializable input stream
     */
    protected void readBytes( CSerializableInputStream stream ) throws IOException {
        setLeadTimeStorage( SpdbMsg.LeadTimeStorage.decode( stream.readInt() ) );
        setCheckWriteTimeOnGet( stream.readCBoolean() );
        setLatestValidWriteTime( stream.readUnixDate() );
        setCompressionType( stream.readInt() );
        for ( int i = 0; i < NUM_SPARES; i++ )
            stream.readInt(); // spare values are ignored
    }
    /******************
     * print this message.
     * @param the message stream to print to.
     *
     */
    @Override
    public void print( PrintStream stream ) {
        stream.println( "SPDB INFO2 part:" );
        stream.println( "=============" );
        super.print( stream );
        stream.println( "   lead time storage = " + _leadTimeStorage );
        stream.println( "   check write time on get = " + _checkWriteTimeOnGet );
        stream.println( "   latest valid write time = " + _latestValidWriteTime );
        stream.println( "   compression type = " + _compressionType );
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
            stream.writeInt( _leadTimeStorage.getMessageCode() );
            stream.writeCBoolean( _checkWriteTimeOnGet );
            stream.writeUnixDate( _latestValidWriteTime );
            stream.writeInt( _compressionType );
            for ( int i = 0; i < NUM_SPARES; i++ )
                stream.writeInt( 0 );
        } 

        catch ( IOException exc ) {
            exc.printStackTrace();
        }
        _buf = b_stream.toByteArray();
    }
    /**
     * @return the leadTimeStorage
     */
    public SpdbMsg.LeadTimeStorage getLeadTimeStorage() {
        return _leadTimeStorage;
    }
    /**
     * @param leadTimeStorage the leadTimeStorage to set
     */
    public void setLeadTimeStorage( SpdbMsg.LeadTimeStorage leadTimeStorage ) {
        this._leadTimeStorage = leadTimeStorage;
    }
    /**
     * @return the checkWriteTimeOnGet
     */
    public boolean isCheckWriteTimeOnGet() {
        return _checkWriteTimeOnGet;
    }
    /**
     * @param checkWriteTimeOnGet the checkWriteTimeOnGet to set
     */
    public void setCheckWriteTimeOnGet( boolean checkWriteTimeOnGet ) {
        this._checkWriteTimeOnGet = checkWriteTimeOnGet;
    }
    /**
     * @return the latestValidWriteTime
     */
    public Date getLatestValidWriteTime() {
        return _latestValidWriteTime;
    }
    /**
     * @param latestValidWriteTime the latestValidWriteTime to set
     */
    public void setLatestValidWriteTime( Date latestValidWriteTime ) {
        this._latestValidWriteTime = latestValidWriteTime;
    }
    /**
     * @return the compressionType
     */
    public int getCompressionType() {
        return _compressionType;
    }
    /**
     * @param compressionType the compressionType to set
     */
    public void setCompressionType( int compressionType ) {
        this._compressionType = compressionType;
    }
}
