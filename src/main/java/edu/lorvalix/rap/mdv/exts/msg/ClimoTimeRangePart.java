package edu.lorvalix.rap.mdv.exts.msg;

import edu.lorvalix.rap.didss.DsMsgPart;
import edu.lorvalix.rap.util118.CSerializableInputStream;
import edu.lorvalix.rap.util118.CSerializableOutputStream;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.Serializable;

/**
 * Used to write a climatology time range.
 *
 */
public class ClimoTimeRangePart extends DsMsgPart implements Serializable
{
    private ClimoTimeRange _timeRange;
    
    /**
     * Constructor for writing.
     *
     */
    public ClimoTimeRangePart(ClimoTimeRange time_range)
    {
        // Type 52200 marks a time range; the reading constructor rejects any other type.
        super(MdvMsg.CLIMO_TIME_RANGE_PART, 0);
        setTimeRange(time_range);
    }
    
    /**
     * Constructor for reading.
     *
     * @param msg_part DsMsgPart from which to read data
     */
    public ClimoTimeRangePart(DsMsgPart msg_part)
        throws IllegalArgumentException
    {
        super(msg_part);
        if(msg_part.getDataType() != MdvMsg.CLIMO_TIME_RANGE_PART)
        {
            throw new
                IllegalArgumentException("msg_part must have data type 52200");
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
     * Read bytes from a <code>CSerializableInputStream</code>
     *
     * @param stream The <code>CSerializableInputStream</code> from which the
     *               data will be read.
     * @throws IOException if the stream cannot be read
     */
    protected void readBytes(CSerializableInputStream stream)
        throws IOException
    {
        _timeRange = new ClimoTimeRange(stream);
        // The length is fixed at ClimoTimeRange's 32 bytes.
        _setLength(_timeRange.getStreamBytes());
    }
    
    /**
     * Loads the internal memory of the byte buffer into the output buffer
     */
    protected void loadBuffer()
    {
        ByteArrayOutputStream b_stream = new ByteArrayOutputStream();
        CSerializableOutputStream stream =
            new CSerializableOutputStream(b_stream);
        try
        {
            // The buffer holds one ClimoTimeRange record.
            stream.writeObject(_timeRange);
        }
        catch (IOException exc)
        {
            exc.printStackTrace();
        }
        
        _buf = b_stream.toByteArray();
    }

    /**
     * The length is always 32. A null range throws NullPointerException.
     */
    public void setTimeRange(ClimoTimeRange time_range)
    {
        _timeRange = time_range;
        _setLength(time_range.getStreamBytes());
    }
}
