package edu.lorvalix.rap.mdv.exts.msg;

import edu.lorvalix.rap.didss.DsMsgPart;
import edu.lorvalix.rap.util118.CSerializableInputStream;
import edu.lorvalix.rap.util118.CSerializableOutputStream;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.Serializable;

/**
 * Used to write a climatology data range.
 *
 */
public class ClimoDataRangePart extends DsMsgPart implements Serializable
{
    private ClimoDataRange _dataRange;
    
    /**
     * Constructor for writing.
     *
     */
    public ClimoDataRangePart(ClimoDataRange data_range)
    {
        // Type 52100 marks a data range; the reading constructor rejects any other type.
        super(MdvMsg.CLIMO_DATA_RANGE_PART, 0);
        setDataRange(data_range);
    }
    /**
     * Constructor for reading.
     *
     * @param msg_part DsMsgPart from which to read data
     */
    public ClimoDataRangePart(DsMsgPart msg_part) throws IllegalArgumentException
    {
        super(msg_part);
        if(msg_part.getDataType() != MdvMsg.CLIMO_DATA_RANGE_PART)
        {
            throw new IllegalArgumentException("msg_part must have data type 52100");
        }
        
        CSerializableInputStream stream =
            new CSerializableInputStream(new ByteArrayInputStream(_buf));
        try
        {
            readBytes(stream);
        }
        catch (IOException exc)
        {
            // A read failure is only printed, so construction still succeeds.
            exc.printStackTrace();
        }
    }

    /**
     * Read bytes from an <code>CSerializableInputStream</code>
     *
     * @param stream The <code>CSerializableInputStream</code> to read
     * @throws IOException Thrown when the stream cannot be read
     */
    protected void readBytes(CSerializableInputStream stream)
        throws IOException
    {
        _dataRange = new ClimoDataRange(stream);
        // The length is fixed at ClimoDataRange's 16 bytes.
        _setLength(_dataRange.getStreamBytes());
    }
    
    /**
     * Loads the output buffer with information
     */
    protected void loadBuffer()
    {
        ByteArrayOutputStream b_stream = new ByteArrayOutputStream();
        CSerializableOutputStream stream =
            new CSerializableOutputStream(b_stream);
        try
        {
            // The buffer holds one ClimoDataRange record.
            stream.writeObject(_dataRange);
        }
        catch (IOException exc)
        {
            exc.printStackTrace();
        }
        
        _buf = b_stream.toByteArray();
    }

    /**
     * The length is always 16. A null range throws NullPointerException.
     */
    public void setDataRange(ClimoDataRange data_range)
    {
        _dataRange = data_range;
        _setLength(data_range.getStreamBytes());
    }
}
