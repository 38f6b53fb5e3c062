/*
 * Decodes a chunk's data bytes into a note, four times, radar and Cartesian parameters and a field
 * count, and prints them. Both constructors let Chunk obtain the raw bytes, either copied from an
 * existing chunk or read from a stream, then run readCSerial over an in-memory stream of those
 * bytes. All fields are therefore set once construction returns. printDataFull replaces Chunk's
 * empty version.
 */
package edu.lorvalix.rap.mdv.core;

import edu.lorvalix.rap.dobson.CartParams;
import edu.lorvalix.rap.dobson.RadarParams;
import edu.lorvalix.rap.dobson.RadarTime;
import edu.lorvalix.rap.util118.CSerializableInputStream;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.Serializable;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class DobsonVolParamsChunk extends Chunk implements Serializable
{
    /**
     * Number of bytes to store the note text.
     */
    private static final int NOTE_LEN = 400;
    
    private String _note;
    private Date _fileTime;
    private Date _startTime;
    private Date _midTime;
    private Date _endTime;
    private RadarParams _radarParams;
    private CartParams _cartParams;
    
    private int _nFields;


    /**
     * Construct a Dobson Vol Params Chunk instance from the specified Chunk instance
     */
    public DobsonVolParamsChunk( Chunk chunk )
    {
        // The parent constructor copies the header and data; parsing below reads chunk.getData(),
        // which holds the same bytes as that copy.
        super( chunk );

        CSerializableInputStream stream =
            new CSerializableInputStream( new ByteArrayInputStream( chunk.getData() ) );
        try
        {
            readCSerial( stream );
        }
        catch( IOException exc )
        {
            // This constructor declares no IOException, so a parse failure is rethrown as an
            // unchecked exception that keeps the cause.
            throw new IllegalArgumentException( "Cannot read Dobson Vol Params chunk data", exc );
        }
    }


    /**
     * Construct a Dobson Vol Params Chunk instance from a stream
     */
    public DobsonVolParamsChunk( ChunkHdr header, CSerializableInputStream stream )
    throws IOException
    {
        super( header, stream );
        CSerializableInputStream i_stream =
            new CSerializableInputStream( new ByteArrayInputStream( _data ) );
        // Chunk read 8 bytes more than the header size, which covers the leading and trailing ints
        // that readCSerial skips.
        readCSerial( i_stream );
    }


    /**
     * Reconstruct a datastructure from the supplied stream.
     *
     * @param stream The stream to read the Vol Params Chunk from
     * @exception IOException Thrown if the stream cannot be read
     */
    public void readCSerial( CSerializableInputStream stream )
    throws IOException
    {
        // Leading record-length int, read only to move past it.
        stream.readInt();

        _note = stream.readString(NOTE_LEN);

        // One RadarTime is reused for all four reads; each value is turned into a Date before the
        // next read overwrites it.
        RadarTime o_time = new RadarTime();
        stream.readObject(o_time);
        _fileTime = o_time.toDate();

        stream.readObject(o_time);
        _startTime = o_time.toDate();

        stream.readObject(o_time);
        _midTime = o_time.toDate();

        stream.readObject(o_time);
        _endTime = o_time.toDate();

        // RadarParams and CartParams each read from the current stream position, so this order
        // must match the byte layout.
        _radarParams = new RadarParams(stream);
        _cartParams = new CartParams(stream);

        _nFields = stream.readInt();

        // Trailing record-length int, read to consume it.
        stream.readInt();
    }


    public void printDataFull( PrintStream stream )
    {
        DateFormat dateFormat = new SimpleDateFormat( "d MMM yyyy HH:mm:ss zzz" );
        // Times print in GMT whatever the JVM's default zone is.
        dateFormat.setTimeZone( TimeZone.getTimeZone( "GMT" ) );
        stream.println();
        stream.println( "        Dobson Vol Params Chunk" );
        stream.println( "        -----------------------" );
        stream.println();
        stream.println( "note:                  <" + _note + ">" );
        stream.println( "file_time:             " + dateFormat.format(_fileTime) );
        stream.println( "start_time:            " + dateFormat.format(_startTime) );
        stream.println( "mid_time:              " + dateFormat.format(_midTime) );
        stream.println( "end_time:              " + dateFormat.format(_endTime) );
        stream.println();
        // The parameter objects print their own sections, separated here by blank lines.
        _radarParams.printFull( stream );
        stream.println();
        _cartParams.printFull( stream );
        stream.println();
        stream.println( "nfields:               " + _nFields );
        stream.println();
    }

}
