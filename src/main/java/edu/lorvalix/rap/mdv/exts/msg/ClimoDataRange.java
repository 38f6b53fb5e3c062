/*
 * Holds a climatology start and end time and moves them to and from a C-layout stream as two Unix
 * dates followed by two unused ints.
 */
package edu.lorvalix.rap.mdv.exts.msg;

import edu.lorvalix.rap.util118.CSerializable;
import edu.lorvalix.rap.util118.CSerializableInputStream;
import edu.lorvalix.rap.util118.CSerializableOutputStream;

import java.io.IOException;
import java.util.Date;

public class ClimoDataRange implements CSerializable
// used to read/write a climatology data range
{
    /**
     * Size reported by getStreamBytes and getLength. It must stay equal to what readCSerial and
     * writeCSerial move, or parts that take their length from it fall out of step with the bytes.
     */
    private static final int NUM_BYTES = 16;

    private Date _startTime;
    private Date _endTime;
    
    /**
     * Constructor for writing.
     * 
     */
    public ClimoDataRange(Date start_time, Date end_time)
    {
        setStartTime(start_time);
        setEndTime(end_time);
    }
    /**
     * Constructor for reading.
     *
     * @param stream the InputStream used to read the data part
     * @throws IOException if there is an error reading data
     */
    public ClimoDataRange(CSerializableInputStream stream)
        throws IOException
    {
        readCSerial(stream);
    }
    
    public void readCSerial(CSerializableInputStream stream)
        throws IOException
    {
        setStartTime(stream.readUnixDate());
        setEndTime(stream.readUnixDate());
        // The two trailing ints are read and dropped so the stream sits at the next record;
        // writeCSerial fills the same slots with zeros.
        stream.readInt();
        stream.readInt();
    }
    public void writeCSerial(CSerializableOutputStream stream)
        throws IOException
    {
        stream.writeUnixDate(_startTime);
        stream.writeUnixDate(_endTime);
        stream.writeInt(0);
        stream.writeInt(0);
    }
    public int getStreamBytes()
    {
        return NUM_BYTES;
    }
    public int getLength()
    {
        return NUM_BYTES;
    }

    public void setStartTime(Date start_time)
    {
        _startTime = start_time;
    }
    public Date getStartTime()
    {
        return _startTime;
    }
    public void setEndTime(Date end_time)
    {
        _endTime = end_time;
    }
    public Date getEndTime()
    {
        return _endTime;
    }
}
