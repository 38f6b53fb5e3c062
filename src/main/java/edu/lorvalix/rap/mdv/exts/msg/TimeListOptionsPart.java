package edu.lorvalix.rap.mdv.exts.msg;

import edu.lorvalix.rap.didss.DsMsgPart;
import edu.lorvalix.rap.util118.CSerializableInputStream;
import edu.lorvalix.rap.util118.CSerializableOutputStream;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.Date;

/**
 * TimeList options
 */
public class TimeListOptionsPart extends DsMsgPart implements Serializable
{
    /**
     * Fixed length for every part of this type. It must match what loadBuffer writes: mode, four
     * dates and the time margin.
     */
    private static final int NUM_BYTES = 24;
    
    /**
     * Modes go over the wire as a plain int, so these values must not be changed or reused.
     */
    public static final int TIME_LIST_VALID_MODE = 0;
    public static final int TIME_LIST_GENERATE_MODE = 1;
    public static final int TIME_LIST_LEAD_MODE = 2;
    public static final int TIME_LIST_FIRST_MODE = 3;
    public static final int TIME_LIST_LAST_MODE = 4;
    public static final int TIME_LIST_GEN_PLUS_FCASTS = 5;
    public static final int TIME_LIST_VALID_MULT_GEN = 6;
    public static final int TIME_LIST_CLOSEST = 7;
    public static final int TIME_LIST_FIRST_BEFORE = 8;
    public static final int TIME_LIST_FIRST_AFTER  = 9;
    public static final int TIME_LIST_BEST_FCAST  = 10;
    public static final int TIME_LIST_SPECIFIED_FCAST  = 11;

    private int _mode;
    private Date _startTime;
    private Date _endTime;
    private Date _generationTime;
    private Date _searchTime;
    /**
     * The margin stays 0 unless the six-argument constructor or setTimeMargin sets it.
     */
    private int _timeMargin = 0;

    /**
     * Construct a TimeListOptionsPart
     * @param mode
     * @param start_time
     * @param end_time
     * @param gen_time
     */
    public
    TimeListOptionsPart(int mode, Date start_time, Date end_time, Date gen_time)
    {
        super(MdvMsg.TIME_LIST_OPTIONS_PART, 0);
        setMode(mode);
        setStartTime(start_time);
        setEndTime(end_time);
        setGenerationTime(gen_time);
        // The length is fixed no matter which times are null. The search time stays null until it
        // is set.
        _setLength( NUM_BYTES);
    }

    /**
     * Construct a TimeListOptionsPart with a search time and time margin
     * @param mode
     * @param start_time
     * @param end_time
     * @param gen_time
     * @param search_time
     * @param time_margin
     */
    public
    TimeListOptionsPart(int mode, Date start_time, Date end_time, Date gen_time,
                        Date search_time, int time_margin)
    {
        // Search time and margin are set after the base fields, on top of the four-argument
        // constructor's defaults.
        this(mode, start_time, end_time, gen_time);
        setSearchTime(search_time);
        setTimeMargin(time_margin);
    }

    public
    TimeListOptionsPart(DsMsgPart msg_part)
        throws IllegalArgumentException
    {
        super(msg_part);
        
        // check msg part type.
        if ( msg_part.getDataType() != MdvMsg.TIME_LIST_OPTIONS_PART)
            throw new IllegalArgumentException(
            "msg_part must have data type 50400");
        
        // read in buffer.
        CSerializableInputStream stream = new CSerializableInputStream(
            new ByteArrayInputStream(_buf));
        
        try {
            
            // A read error is printed, not thrown. Fields read before the error keep their values;
            // the rest keep their defaults (mode 0, null dates, margin 0).
            this.readBytes(stream);
            
        } catch (IOException exc) {
            
            exc.printStackTrace();
        }
        
    }

    /**
     * Reads bytes for TimeListOptionsPart object from a stream.
     * @param stream
     * @throws IOException
     */
    protected void
    readBytes(CSerializableInputStream stream)
        throws IOException
    {
        // The read order must match loadBuffer field for field: mode, start, end, generation,
        // search time, margin.
        setMode(stream.readInt());
        this.setStartTime(stream.readUnixDate());
        this.setEndTime(stream.readUnixDate());
        this.setGenerationTime(stream.readUnixDate());
        this.setSearchTime(stream.readUnixDate());
        this.setTimeMargin(stream.readInt());
    }

    /**
     * Loads bytes of contents into byte array.
     */
    protected void
    loadBuffer()
    {
        ByteArrayOutputStream b_stream = new ByteArrayOutputStream();
        CSerializableOutputStream stream =
            new CSerializableOutputStream(b_stream);
        
        try {
            stream.writeInt(_mode);
            stream.writeUnixDate(_startTime);
            stream.writeUnixDate(_endTime);
            stream.writeUnixDate(_generationTime);
            // A null search time is written as a zero int in the search-time slot.
            if(null == _searchTime) {
                stream.writeInt(0);
            } else {
                stream.writeUnixDate(_searchTime);
            }
            stream.writeInt(_timeMargin);
        } catch (IOException exc) {
            exc.printStackTrace();
        }
        // _buf gets whatever was written before any IOException.
        _buf = b_stream.toByteArray();
    }

    /**
     * Set mode
     * @param mode
     */
    public void
    setMode(int mode)
    {
        _mode = mode;
    }

    /**
     * get mode
     * @return the mode
     */
    public int
    getMode()
    {
        return(_mode);
    }

    /**
     * set start time
     * @param start_time
     */
    public void
    setStartTime(Date start_time)
    {
        _startTime = start_time;
    }

    /**
     * get start time
     * @return the start time
     */
    public Date
    getStartTime()
    {
        return(_startTime);
    }

    /**
     * set end time
     * @param end_time
     */
    public void
    setEndTime(Date end_time)
    {
        _endTime = end_time;
        return;
    }

    /**
     * get end time
     * @return the end time
     */
    public Date
    getEndTime()
    {
        return(_endTime);
    }

    /**
     * set generation time
     * @param gen_time
     */
    public void
    setGenerationTime(Date gen_time)
    {
        _generationTime = gen_time;
        return;
    }

    /**
     * get generation time
     * @return the generation time
     */
    public Date
    getGenerationTime()
    {
        return(_generationTime);
    }

    /**
     * set search time
     * @param search_time
     */
    public void
    setSearchTime(Date search_time)
    {
        _searchTime = search_time;
        return;
    }

    /**
     * get search time
     * @return a search time
     */
    public Date
    getSearchTime()
    {
        return(_searchTime);
    }

    /**
     * set time margin
     * @param time_margin
     */
    public void
    setTimeMargin(int time_margin)
    {
        _timeMargin = time_margin;
        return;
    }

    /**
     * get time margin
     * @return the time margin
     */
    public int
    getTimeMargin()
    {
        return(_timeMargin);
    }
}
