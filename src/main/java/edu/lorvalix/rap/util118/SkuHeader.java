/*
 * Writes and reads a 20-byte message header: 8 marker bytes, then message id, length and sequence
 * number as ints. Writing increments the sequence number before sending it.
 */
package edu.lorvalix.rap.util118;

import java.io.IOException;

public class SkuHeader
    implements CSerializable
{

    public final static int HEADER_LEN = 20;
    private final static int CODE_BYTE = 0xF0;
    private int _msgId;
    private int _length;
    private int _seqNo;

    public SkuHeader( int msg_id, int length )
    {
        _msgId = msg_id;
        _length = length;
        _seqNo = 0;
    }


    public SkuHeader(final CSerializableInputStream eis)
        throws IOException
    {
        readCSerial(eis);
    }

    public void readCSerial(final CSerializableInputStream eis)
        throws IOException
    {
        // read code bytes
        eis.readInt();
        // The two marker ints are read and dropped without checking their value.
        eis.readInt();


        _msgId = eis.readInt();
        _length = eis.readInt();
        _seqNo = eis.readInt();
    }

    public void writeCSerial(final CSerializableOutputStream os)
        throws IOException
    {
        // Write code bytes
        // I'm using writeByte to do that one byte per time for clarity
        for ( int i = 0; i < 8 ; i++ ) // 8 bytes
            os.writeByte( CODE_BYTE );

        // Write remaining 3 INT
        os.writeInt( _msgId );
        os.writeInt( _length );
        // The counter is incremented before it is written, so a new header's first send carries 1
        // and each later send from the same object carries one more.
        _seqNo++;
        os.writeInt( _seqNo );

        os.flush();
    }

    public void send(final CSerializableOutputStream stream)
        throws IOException
    {
        writeCSerial(stream);
    }

    public int getLength()
    {
        return _length;
    }
}
