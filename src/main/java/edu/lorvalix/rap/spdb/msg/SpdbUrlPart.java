package edu.lorvalix.rap.spdb.msg;

import edu.lorvalix.rap.didss.DsMsgPart;
import edu.lorvalix.rap.util118.CSerializableInputStream;
import edu.lorvalix.rap.util118.CSerializableOutputStream;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.Serializable;

/**
 * Class representing spdb message part of type SpdbMsg.URL_PART.  A part of this type
 * represents a URL specifier (which can also contain the information for an object path) 
 * for the database.
 * Data content for this message part:
 * <pre>
 * 		url string
 * </pre>
 * <p>
 * The following is the corresponding C struct from the SPDB library:
 * <pre>
typedef struct {

  char url[1];		// Pointer to location of URL string

// After this there follows a string of characters containing
// the URL to be added to the database.
// The string is null-terminated. The length of the string 
// includes the terminating null.

} url_part_t;
 *</pre>
 *
 * @see edu.lorvalix.rap.spdb.msg.SpdbMsg
 */

public class SpdbUrlPart extends DsMsgPart implements Serializable {

    // Url string -- perhaps a URL and/or object path
    private String _urlString;

    /**********************
     * constructor method.
     * @param url_string the url string; this can be a valid URL for a database.
     *
     */
    public SpdbUrlPart( String url_string ) {
        super( SpdbMsg.URL_PART, 0 );
        setUrlString( url_string );
    }
    /**********************
     * constructor method
     *
     * @param the DsMsgPart object from which to build this object -- the DsMsgPart object must be of type SpdbMsg.URL_PART.
     * @throws an IllegalArgumentException if the DsMsgPart object is not of type SpdbMsg.URL_PART.
     */
    public SpdbUrlPart( DsMsgPart msg_part ) throws IllegalArgumentException {
        super( msg_part );
        if ( msg_part.getDataType() != SpdbMsg.URL_PART )
            throw new IllegalArgumentException( "msg_part must have data type " + SpdbMsg.URL_PART );
        CSerializableInputStream stream = new CSerializableInputStream( new ByteArrayInputStream( _buf ) );
        try {
            readBytes( stream );
        } 

        catch ( IOException exc ) {
            throw new IllegalArgumentException( "msg_part data could not be read", exc );
        }
    }
    /**********************
     * build this object from the data in a serializable input stream
     */
    protected void readBytes( CSerializableInputStream stream ) throws IOException {
        setUrlString( stream.readString( getLength() ) );
    }
    /******************
     * print this message.
     * @param the message stream to print to.
     *
     */
    @Override
    public void print( PrintStream stream ) {
        stream.println( "SPDB URL part:" );
        stream.println( "=============" );
        super.print( stream );
        stream.println( "   url string = " + _urlString );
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
            stream.writeString( _urlString, getLength() );
        } 

        catch ( IOException exc ) {
            exc.printStackTrace();
        }
        _buf = b_stream.toByteArray();
    }
    /** Set the url string for this object.
     *
     * @param url_string           the correct / desired url string
     */
    public void setUrlString( String url_string ) {
        this._urlString = url_string;
        _setLength( this._urlString.length() + 1 );
    }

    /** Get the url string for this object.
     *
     * @return the url string for this object.
     */
    public String getUrlString() {
        return _urlString;
    }
}
