/*
 * Describes one statistic requested from a climatology data set: a type code, a
 * divide-by-observation-count flag and two float parameters, kept in that order on a C-layout
 * stream. The writing constructor sets the fields from its arguments, and the reading constructor
 * fills them through readCSerial. ClimoStatisticTypePart strings several of these records after
 * its own header.
 */
package edu.lorvalix.rap.mdv.exts.msg;

import edu.lorvalix.rap.util118.CSerializable;
import edu.lorvalix.rap.util118.CSerializableInputStream;
import edu.lorvalix.rap.util118.CSerializableOutputStream;

import java.io.IOException;

public class ClimoStatisticType implements CSerializable
// used to read/write additional request information for a climatology data set
{
    /**
     * Fixed record size that ClimoStatisticTypePart uses to compute its length. It has to match
     * the int, C boolean and two floats that readCSerial and writeCSerial move.
     */
    private static final int NUM_BYTES = 16;
    
    // constants for types of statistics
    public final static int CLIMO_TYPE_MEAN      = 0;
    public final static int CLIMO_TYPE_STD_DEV   = 1;
    public final static int CLIMO_TYPE_MAX       = 2;
    public final static int CLIMO_TYPE_MIN       = 3;
    public final static int CLIMO_TYPE_NUM_OBS   = 4;
    public final static int CLIMO_TYPE_NUM_OBS_GT= 5;
    public final static int CLIMO_TYPE_NUM_OBS_GE= 6;
    public final static int CLIMO_TYPE_NUM_OBS_LT= 7;
    public final static int CLIMO_TYPE_NUM_OBS_LE= 8;

    /**
     * Holds one of the CLIMO_TYPE_ codes when set from them, but setClimoType accepts any int and
     * it is written unchanged.
     */
    private int _climoType;
    private boolean _divideByNumObs;
    private float _param1;
    private float _param2;
    
    /**
     * Constructor for writing.
     * 
     */
    public ClimoStatisticType(int climo_type, boolean divide_by_num_obs, float param1, float param2)
    {
        setClimoType(climo_type);
        setDivideByNumObs(divide_by_num_obs);
        setParam1(param1);
        setParam2(param2);
    }
    /**
     * Constructor for reading.
     *
     * @param stream the InputStream used to read the data part
     * @throws IOException if there is an error reading data
     */
    public ClimoStatisticType(CSerializableInputStream stream)
        throws IOException
    {
        readCSerial(stream);
    }
    
    /**
     * Field order here must mirror writeCSerial exactly, since the stream carries no tags to tell
     * the fields apart.
     */
    public void readCSerial(CSerializableInputStream stream)
        throws IOException
    {
        setClimoType(stream.readInt());
        setDivideByNumObs(stream.readCBoolean());
        setParam1(stream.readFloat());
        setParam2(stream.readFloat());
    }
    public void writeCSerial(CSerializableOutputStream stream)
        throws IOException
    {
        stream.writeInt(_climoType);
        stream.writeCBoolean(_divideByNumObs);
        stream.writeFloat(_param1);
        stream.writeFloat(_param2);
    }
    public int getStreamBytes()
    {
        return NUM_BYTES;
    }
    public int getLength()
    {
        return NUM_BYTES;
    }
    
    public void setClimoType(int climo_type)
    {
        _climoType = climo_type;
    }
    public int getClimoType()
    {
        return _climoType;
    }
    public void setDivideByNumObs(boolean divide_by_num_obs)
    {
        _divideByNumObs = divide_by_num_obs;
    }
    public boolean getDivideByNumObs()
    {
        return _divideByNumObs;
    }
    public void setParam1(float param1)
    {
        _param1 = param1;
    }
    public float getParam1()
    {
        return _param1;
    }
    public void setParam2(float param2)
    {
        _param2 = param2;
    }
    public float getParam2()
    {
        return _param2;
    }
}
