package edu.lorvalix.rap.spdb.msg;

import edu.lorvalix.rap.didss.DsMessage;
import edu.lorvalix.rap.didss.DsMsgNoPartException;
import edu.lorvalix.rap.didss.DsMsgPart;
import edu.lorvalix.rap.dsserver.DsServerMsg;
import edu.lorvalix.rap.spdb.Chunk;
import edu.lorvalix.rap.spdb.ChunkReference;
import edu.lorvalix.rap.util.io.IOUtils;
import edu.lorvalix.rap.util118.CSerializableInputStream;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.Enumeration;
import java.util.Vector;
import java.util.zip.GZIPInputStream;

/**
 * Class representing spdb message.  An object of this class represents a request from an SPDB client
 * to the server, or a response from the server back to the client.  A response usually contains requested 
 * data, an indication of an error condition, or both. 
 * <p>
 * A message of this class consists of a header, which follows the conventions
 * established in class <code>edu.lorvalix.rap.dsserver.DsServerMsg</code>, 
 * followed by some number of message parts, each of which is an instance of a class 
 * descended from <code>edu.lorvalix.rap.didss.DsMsgPart</code>
 * <p>
 * The following are the corresponding C definitions from the SPDB library:
 * <pre>
    #define DS_MESSAGE_TYPE 77000

    // message subtypes.

    typedef enum {
      PUT = 77200,
      GET = 77201,
      PUT_RETURN = 77202,
      GET_RETURN = 77203
    } ds_message_subtype_t;

    // Put mode - see Put above

    typedef enum {
      PUT_MODE_OVER = 77300,
      PUT_MODE_ADD = 77301,
      PUT_MODE_ONCE = 77302
    } ds_put_mode_t;

    // Get mode - see Get above

    typedef enum {
      GET_MODE_EXACT = 77303,
      GET_MODE_CLOSEST = 77304,
      GET_MODE_INTERVAL = 77305,
      GET_MODE_VALID = 77306,
      GET_MODE_LATEST = 77307,
      GET_MODE_FIRST_BEFORE = 77308,
      GET_MODE_FIRST_AFTER = 77309,
      GET_MODE_TIMES = 77310
      GET_MODE_TIME_LIST = 77311
    } ds_get_mode_t;

    // Message part types

    typedef enum {
      URL_PART = 77500,
      INFO_PART = 77501,
      CHUNK_REF_PART = 77502,
      CHUNK_DATA_PART = 77503,
      ERROR_STRING_PART = 77504,
      HORIZ_LIMITS_PART = 77505,
      VERT_LIMITS_PART = 77506
      INFO2_PART = 77507
      TIME_LIST_PART = 77508;
      APP_NAME_PART = 77509;
      AUX_REF_PART = 77510,
      AUX_XML_PART = 77511
    } ds_message_part_type_t;
 * </pre>
 * @see edu.lorvalix.rap.dsserver.DsServerMsg
 */
public class SpdbMsg extends DsServerMsg implements Serializable {

    /** Enumeration for the options for where lead time is being stored.
     */
    public enum LeadTimeStorage {
        LEAD_TIME_NOT_APPLICABLE( 0 ),
        LEAD_TIME_IN_DATA_TYPE( 1 ),
        LEAD_TIME_IN_DATA_TYPE2( 2 );
        private LeadTimeStorage( int code ) { _messageCode = code; }
        private final int _messageCode;

        /** Decode a message code into the corresponding lead time storage type.
         * @param messageCode the message code
         * @return the corresponding LeadTimeStorage enum value
         * @throws IllegalArgumentException if the messageCode is invalid
         */
        public static LeadTimeStorage decode( int messageCode ) {
            switch ( messageCode ) {
                case 0: return LEAD_TIME_NOT_APPLICABLE;
                case 1: return LEAD_TIME_IN_DATA_TYPE;
                case 2: return LEAD_TIME_IN_DATA_TYPE2;
                default:
                    throw new IllegalArgumentException( "Unknown lead time storage type: " + messageCode );
            }
        }

        /**
         * @return the message code
         */
        public int getMessageCode() {
            return _messageCode;
        }
    }

    /**
     * Message type.
     */
    public static final int MESSAGE_TYPE = 77000;
    
    // Message subtypes
    
    /**
     * Put subtype
     */
    public static final int PUT_SUBTYPE = 77200;
    /**
     * Get subtype.
     */
    public static final int GET_SUBTYPE = 77201;
    /**
     * Put return subtype
     */
    public static final int PUT_RETURN_SUBTYPE = 77202;
    /**
     * Get return subtype
     */
    public static final int GET_RETURN_SUBTYPE = 77203;
    
    // Put modes
    
    /**
     * Put mode: overwrite matching chunk(s)
     */
    public static final int PUT_MODE_OVER = 77300;
    /**
     * Put mode: add (append) to matching chunk(s)
     */
    public static final int PUT_MODE_ADD = 77301;
    /**
     * Put mode: add once only
     */
    public static final int PUT_MODE_ONCE = 77302;
    
    // Get modes
    
    /**
     * Get mode: exact.
     */
    public static final int GET_MODE_EXACT = 77303;
    /**
     * Get mode: closest to requested time
     */
    public static final int GET_MODE_CLOSEST = 77304;
    /**
     * Get mode: all chunks valid during request interval
     */
    public static final int GET_MODE_INTERVAL = 77305;
    /**
     * Get mode: all valid chunks for request time
     */
    public static final int GET_MODE_VALID = 77306;
    /**
     * Get mode: latest valid chunk
     */
    public static final int GET_MODE_LATEST = 77307;
    /**
     * Get mode: first valid chunk before request time
     */
    public static final int GET_MODE_FIRST_BEFORE = 77308;
    /**
     * Get mode: First valid chunk after request time
     */
    public static final int GET_MODE_FIRST_AFTER = 77309;
    /**
     * Get mode: times
     */
    public static final int GET_MODE_TIMES = 77310;
    /**
     * Get mode: time list
     */
    public static final int GET_MODE_TIME_LIST = 77311;
    
    // Message part types

    /**
     * URL part
     */
    public static final int URL_PART = 77500;
    /**
     * Info part
     */
    public static final int INFO_PART = 77501;
    /**
     * Chunk Reference part
     */
    public static final int CHUNK_REF_PART = 77502;
    /**
     * Chunk Data part
     */
    public static final int CHUNK_DATA_PART = 77503;
    /**
     * Error string part.
     */
    public static final int ERROR_STRING_PART = 77504;
    /**
     * Horizontal limits part.
     */
    public static final int HORIZ_LIMITS_PART = 77505;
    /**
     * Vertical limits part.
     */
    public static final int VERT_LIMITS_PART = 77506;
    /**
     * Info 2 part -- additional information, plus compression type
     */
    public static final int INFO2_PART = 77507;
    /**
     * Time list part -- for time-only transactions
     */
    public static final int TIME_LIST_PART = 77508;
    /**
     * Application name part -- for instances in which client wishes to identify client app
     */
    public static final int APP_NAME_PART = 77509;
    /**
     * Auxiliary reference part -- for chunk reference as opposed to data to be chunked.
     */
    public static final int AUX_REF_PART = 77510;
    /**
     * Auxiliary XML part -- for XML data or command as opposed to binary data to be chunked.
     */
    public static final int AUX_XML_PART = 77511;
    
    // Misc static constants
    
    // Unique option
    
    /**
     * Unique setting: off, i.e., not in 'get unique' mode.
     */
    public static final int GET_UNIQUE_OFF      = 0;
    /** Unique setting: get latest
     */
    public static final int GET_UNIQUE_LATEST   = 1;
    /** Unique setting: get earliest
     */
    public static final int GET_UNIQUE_EARLIEST = 2;
    
    // Compression types
    public static final int SPDB_COMPRESSION_NONE = 0;
    public static final int SPDB_COMPRESSION_GZIP = 1;
    public static final int SPDB_COMPRESSION_BZIP2 = 2;
    
	/**
	 * Constructor.
	 * @param msg_subtype The message subtype -- one of PUT_SUBTYPE, etc.
	 */
	public SpdbMsg( int msg_subtype ) {
		super( MESSAGE_TYPE, msg_subtype );
	}
	
	public SpdbMsg( DsMessage msg ) throws IOException {
		super( msg );
	}
	
	public SpdbMsg( CSerializableInputStream stream ) throws IOException {
		super( stream );
	}
	
    /** Get the SpdbInfo structure for this message -- may be null if info part not present.
     *
     * @return the SpdbInfo object
     * @throws DsMsgNoPartException
     * @throws IOException
     */
    public SpdbInfo getSpdbInfo() throws DsMsgNoPartException, IOException   {
        if ( !partExists( INFO_PART ) )
            return null;
        Enumeration info_part_enum = getPartsByType( INFO_PART );
        DsMsgPart info_part = (DsMsgPart)info_part_enum.nextElement();
        return new SpdbInfo( info_part.getData() );
    }
    /** Get the SpdbInfo2Part structure for this message -- may be null if info2 part not present.
     *
     * @return the SpdbInfo2Part object
     * @throws DsMsgNoPartException
     * @throws IOException
     */
    public SpdbInfo2Part getSpdbInfo2() throws DsMsgNoPartException, IOException   {
        if ( !partExists( INFO2_PART ) )
            return null;
        Enumeration info_part_enum = getPartsByType( INFO2_PART );
        DsMsgPart info_part = (DsMsgPart)info_part_enum.nextElement();
        return new SpdbInfo2Part( info_part );
    }
    /**
     * Return vector of Chunk objects for the message.
     * @return Vector of Chunk objects.
     * @throws IOException 
     * @throws DsMsgNoPartException 
     */
    public Vector getData() throws DsMsgNoPartException, IOException {
        SpdbInfo spdb_info = getSpdbInfo();
        SpdbInfo2Part info2 = getSpdbInfo2();
	
        if ( !partExists( CHUNK_REF_PART ) )
            throw new DsMsgNoPartException( "SpdbMsg.CHUNK_REF_PART" );
        if ( !partExists( CHUNK_DATA_PART ) )
            throw new DsMsgNoPartException( "SpdbMsg.CHUNK_DATA_PART" );
        
        Enumeration ref_enum = getPartsByType( CHUNK_REF_PART );
        ChunkReferencePart header_part = new ChunkReferencePart( (DsMsgPart)ref_enum.nextElement() );
        Enumeration data_enum = getPartsByType( CHUNK_DATA_PART );
        DsMsgPart rawDataPart = (DsMsgPart)data_enum.nextElement();
        // Get the raw data and know if it is compressed or not
        int compressionType = ( info2 == null ) ? SPDB_COMPRESSION_NONE : info2.getCompressionType();
        switch ( compressionType ) {
        case SPDB_COMPRESSION_NONE:
            // Do nothing
            break;
        case SPDB_COMPRESSION_GZIP: {
            // create a data input stream to read the data
            byte[] rawDataBufr = rawDataPart.getData();
            InputStream b_stream = new ByteArrayInputStream( rawDataBufr );
            CSerializableInputStream stream = new CSerializableInputStream( b_stream );
            byte[] compression = new byte[4];
            for ( int i = 0; i < 4; i++ ) {
                compression[i] = stream.readByte();
            }
            // skip the rest of the 24-byte compression header
            stream.skip( 20 );

            DataInputStream readStream = null;
            if ( compression[0] == (byte)0xf7 ) {
                // decode the data, only gzip compression is accommodated at this time.
                byte[] newDataBufr = new byte[rawDataBufr.length-24];
                stream.readFully( newDataBufr );
                ByteArrayInputStream bStream = new ByteArrayInputStream( newDataBufr );
                GZIPInputStream gzipIn = new GZIPInputStream( bStream );
                readStream = new DataInputStream( gzipIn );
                rawDataBufr = IOUtils.getBytes( readStream );
                // Use the uncompressed data everywhere else
                rawDataPart = new DsMsgPart( rawDataPart.getDataType(), rawDataBufr );
            }
            compressionType = SPDB_COMPRESSION_NONE;
            break;
        }
        default: {
            // If the code does not yet support these formats:
            IOException ioe = new IOException( "Cannot yet handle data using SPDB compression type " + compressionType );
            throw ioe;
        }
        }
        // Whether or not it was compressed, we should have good data
        ChunkDataPart data_part = new ChunkDataPart( rawDataPart );
	   
        Vector chunks = new Vector();
        for ( int i = 0; i < spdb_info.getNChunks(); i++ ) {
            ChunkReference chunk_hdr = header_part.getHeader( i );
            byte[] chunk_data = data_part.getData( chunk_hdr.getOffset(), chunk_hdr.getLength() ); 
            Chunk chunk = new Chunk( chunk_hdr, chunk_data );
            chunks.addElement( chunk );
        }
        return chunks;
    }
    /** Get a value indicating whether an error is present.
     *
     * @return 1 if an error is present, 0 otherwise.
     */
    @Override
    public int getError() {
        return getErrorStrings().hasMoreElements() ? 1 : 0;
    }
    /**
    	Returns an enumeration of error strings found in this message's parts, if any.
        @return the error strings
     */
    @Override
    public Enumeration getErrorStrings() {
        Enumeration superResults = super.getErrorStrings();
        Vector string_vector = new Vector();
        while ( superResults.hasMoreElements() ) {
            string_vector.add( superResults.nextElement() );
        }
        Enumeration parts_enum = getPartsByType( SpdbMsg.ERROR_STRING_PART );
        while ( parts_enum.hasMoreElements() ) {
            DsMsgPart part = (DsMsgPart)parts_enum.nextElement();
            ErrorStringPart error_str_part = new ErrorStringPart( part );
            String error_string = error_str_part.getErrorString();
            string_vector.addElement( error_string );
        }
        return string_vector.elements();
    }
}
