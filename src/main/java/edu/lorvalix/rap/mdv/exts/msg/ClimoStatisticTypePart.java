/*
 * Carries a list of ClimoStatisticType requests as one message part. On the wire it is a 16-byte
 * header, made of the entry count plus three unused ints, followed by one 16-byte record per
 * entry. The writing constructor takes a Vector and computes the part length. The reading
 * constructor checks the part type, then readBytes decodes the buffer into a fresh Vector and sets
 * the length. loadBuffer rebuilds the bytes from the Vector.
 */
package edu.lorvalix.rap.mdv.exts.msg;

import edu.lorvalix.rap.didss.DsMsgPart;
import edu.lorvalix.rap.util118.CSerializableInputStream;
import edu.lorvalix.rap.util118.CSerializableOutputStream;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Used to read additional request information for a climatology data set.
 *
 */
public class ClimoStatisticTypePart extends DsMsgPart
    implements Serializable
{
    /**
     * Count int plus three padding ints; both readBytes and setStatisticTypes start the length
     * from this value.
     */
    private static final int NUM_HEADER_BYTES = 16;
    
    /**
     * Sum of getLength over the entries, set only by setStatisticTypes; a part built by the
     * reading constructor keeps 0.
     */
    private float _totalLength;
    private Vector _statTypes;
    
    /**
     * Constructor for writing.
     * 
     */
    public ClimoStatisticTypePart(Vector stat_types)
    {
        super(MdvMsg.CLIMO_STATISTIC_TYPE_PART, 0);
        setStatisticTypes(stat_types);
    }
    /**
     * Constructor for reading.
     *
     * @param msg_part DsMsgPart from which to read data
     */
    public ClimoStatisticTypePart(DsMsgPart msg_part)
        throws IllegalArgumentException
    {
        super(msg_part);
        if(msg_part.getDataType() != MdvMsg.CLIMO_STATISTIC_TYPE_PART)
        {
            throw new
                IllegalArgumentException("msg_part must have data type 52000");
        }
        
        // The Vector must exist before readBytes runs, because readBytes appends to it.
        _statTypes = new Vector();
        CSerializableInputStream stream =
            new CSerializableInputStream(new ByteArrayInputStream(_buf));
        try
        {
            readBytes(stream);
        }
        catch (IOException exc)
        {
            // A read failure becomes an IllegalArgumentException, so a half-read part is never
            // handed back to the caller.
            throw new IllegalArgumentException(
                "msg_part payload could not be read: " + exc);
        }
    }

    /**
     * Reads bytes from a CSerializableInputStream
     *
     * @param stream The <code>CSerializableInputStream</code> that will be
     *               read to provide internal data.
     * @throws IOException if the stream cannot be read
     */
    protected void readBytes(CSerializableInputStream stream)
        throws IOException
    {
        ClimoStatisticType stat_type;
        int num_stats = stream.readInt();
        int length = NUM_HEADER_BYTES;
        
        // Dummy reads
        stream.readInt();
        stream.readInt();
        stream.readInt();
        
        // A count of zero or less reads no records and leaves the length at 16. With 3 entries the
        // length is 16 + 3 * 16 = 64.
        for(int i = 0; i < num_stats; i++)
        {
            stat_type = new ClimoStatisticType(stream);
            length += stat_type.getStreamBytes();
            _statTypes.addElement(stat_type);
        }
        _setLength(length);
    }
    
    /**
     * Converts and stores byte data in the output buffer
     */
    protected void loadBuffer()
    {
        ByteArrayOutputStream b_stream = new ByteArrayOutputStream();
        CSerializableOutputStream stream =
            new CSerializableOutputStream(b_stream);
        try
        {
            // The count comes from the Vector's size, so it always matches the number of records
            // written below.
            stream.writeInt(_statTypes.size());
            
            // Dummy writes
            stream.writeInt(0);
            stream.writeInt(0);
            stream.writeInt(0);
            
            Enumeration stat_type_enum = _statTypes.elements();
            ClimoStatisticType stat_type;
            while(stat_type_enum.hasMoreElements())
            {
                stat_type = (ClimoStatisticType)stat_type_enum.nextElement();
                stream.writeObject(stat_type);
            }
        }
        catch (IOException exc)
        {
            exc.printStackTrace();
        }
        
        _buf = b_stream.toByteArray();
    }

    /**
     * Keeps the caller's Vector itself, so later changes to it show up in loadBuffer but not in
     * the stored lengths until this is called again. Every element must be a ClimoStatisticType,
     * or the cast throws ClassCastException. Two entries give a part length of 48 and a total
     * length of 32.0.
     */
    public void setStatisticTypes(Vector stat_types)
    {
        _statTypes = stat_types;
        int message_length = NUM_HEADER_BYTES;
        float total_vector_length = 0.0f;
        
        Enumeration stat_type_enum = _statTypes.elements();
        ClimoStatisticType stat_type;
        while(stat_type_enum.hasMoreElements())
        {
            stat_type = (ClimoStatisticType)stat_type_enum.nextElement();
            message_length += stat_type.getStreamBytes();
            total_vector_length += (float)stat_type.getLength();
        }
        
        _setLength(message_length);
        _totalLength = total_vector_length;
    }
    public Vector getStatisticTypes()
    {
        return _statTypes;
    }
    public float getTotalLength()
    {
        return _totalLength;
    }
}
