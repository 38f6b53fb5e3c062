/*
 * Stores a daily time window as start and end hour, minute and second. It moves the window to and
 * from a C-layout stream as six ints followed by two unused ints. Nothing checks the values, so
 * out-of-range or reversed times are kept and written as given. ClimoTimeRangePart wraps one
 * instance for a message.
 */
package edu.lorvalix.rap.mdv.exts.msg;

import edu.lorvalix.rap.util118.CSerializable;
import edu.lorvalix.rap.util118.CSerializableInputStream;
import edu.lorvalix.rap.util118.CSerializableOutputStream;

import java.io.IOException;

public class ClimoTimeRange implements CSerializable
// used to read/write a climatology time range
{
    /**
     * 32 bytes for eight ints: the six fields plus two padding slots. It must match what
     * readCSerial and writeCSerial move.
     */
    private static final int NUM_BYTES = 32;

    private int _startHour;
    private int _startMinute;
    private int _startSecond;
    private int _endHour;
    private int _endMinute;
    private int _endSecond;
    
    /**
     * Constructor for writing.
     * 
     */
    public ClimoTimeRange(int start_hour, int start_minute, int start_second,
                          int end_hour, int end_minute, int end_second)
    {
        setStartHour(start_hour);
        setStartMinute(start_minute);
        setStartSecond(start_second);
        setEndHour(end_hour);
        setEndMinute(end_minute);
        setEndSecond(end_second);
    }
    /**
     * Constructor for reading.
     *
     * @param stream the InputStream used to read the data part
     * @throws IOException if there is an error reading data
     */
    public ClimoTimeRange(CSerializableInputStream stream)
        throws IOException
    {
        readCSerial(stream);
    }

    /**
     * Reads in the same order writeCSerial writes: start hour, minute and second, then end hour,
     * minute and second. The last two ints are discarded to step past the padding.
     */
    public void readCSerial(CSerializableInputStream stream)
        throws IOException
    {
        setStartHour(stream.readInt());
        setStartMinute(stream.readInt());
        setStartSecond(stream.readInt());
        setEndHour(stream.readInt());
        setEndMinute(stream.readInt());
        setEndSecond(stream.readInt());
        stream.readInt();
        stream.readInt();
    }

    /**
     * The two trailing zeros fill the padding so the record keeps its fixed size. A window from
     * 06:30:00 to 18:00:00 is written as 6, 30, 0, 18, 0, 0, 0, 0.
     */
    public void writeCSerial(CSerializableOutputStream stream)
        throws IOException
    {
        stream.writeInt(_startHour);
        stream.writeInt(_startMinute);
        stream.writeInt(_startSecond);
        stream.writeInt(_endHour);
        stream.writeInt(_endMinute);
        stream.writeInt(_endSecond);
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

    public void setStartHour(int start_hour)
    {
        _startHour = start_hour;
    }
    public int getStartHour()
    {
        return _startHour;
    }
    public void setStartMinute(int start_minute)
    {
        _startMinute = start_minute;
    }
    public int getStartMinute()
    {
        return _startMinute;
    }
    public void setStartSecond(int start_second)
    {
        _startSecond = start_second;
    }
    public int getStartSecond()
    {
        return _startSecond;
    }
    public void setEndHour(int end_hour)
    {
        _endHour = end_hour;
    }
    public int getEndHour()
    {
        return _endHour;
    }
    public void setEndMinute(int end_minute)
    {
        _endMinute = end_minute;
    }
    public int getEndMinute()
    {
        return _endMinute;
    }
    public void setEndSecond(int end_second)
    {
        _endSecond = end_second;
    }
    public int getEndSecond()
    {
        return _endSecond;
    }
}
