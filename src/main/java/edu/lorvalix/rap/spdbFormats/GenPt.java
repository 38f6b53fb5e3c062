/*
 * Holds one generic point record: a time, a latitude and longitude, named fields with units, and a
 * flat list of values stored level by level. The stream constructor reads a fixed header of counts
 * and byte lengths, then nLevels times nFields floats, then three null-terminated byte blocks for
 * name, field info and text, and checks each count against the bytes still available before it
 * allocates. Field names and units sit in two parallel vectors whose size also sets _nFields.
 * print and getFieldInfoString turn those vectors back into text. main fetches one chunk from an
 * SPDB server, decodes it and prints it.
 */
package edu.lorvalix.rap.spdbFormats;

import edu.lorvalix.rap.didss.DsUrl;
import edu.lorvalix.rap.spdb.Chunk;
import edu.lorvalix.rap.spdb.msg.GetFirstBeforeMsg;
import edu.lorvalix.rap.spdb.msg.SpdbCommunicator;
import edu.lorvalix.rap.spdb.msg.SpdbMsg;
import edu.lorvalix.rap.util118.CSerializableInputStream;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.StringTokenizer;
import java.util.TimeZone;
import java.util.Vector;

public class GenPt
{
    private String _name;
    private String _text;
    private Date _time;
    private float _lat;
    private float _lon;
    private int _nFields, _nLevels, _name_len, _field_info_len, _text_len, _buf_len;
    private int _id, _type, _spare;

    private String _errStr;

    public static final int DATA_SURFACE = 0;
    public static final int DATA_SOUNDING = 1;
    public static final int DATA_MOBILE = 2;

    // field info and values
    private Vector<String> _fieldNames = new Vector<String>();
    private Vector<String> _units = new Vector<String>();
    private Vector<Double> _vals = new Vector<Double>();

    public GenPt()
    {
        clear();
    }

    public GenPt(CSerializableInputStream stream) throws IOException
    {
        // Read into vars in the order they were passed
        setTime(stream.readUnixDate());
        setLat(stream.readFloat());
        setLon(stream.readFloat());
        setNFields(stream.readInt());
        setNLevels(stream.readInt());
        setNameLength(stream.readInt());
        setFieldInfoLength(stream.readInt());
        setTextLength(stream.readInt());
        setBufferLength(stream.readInt());
        setId(stream.readInt());
        setType(stream.readInt());
        setSpare(stream.readInt());
        
        // The count is multiplied as a long so a large header product cannot wrap, and each value
        // takes 4 bytes; for example 3 levels by 5 fields needs 15 floats, so at least 60 bytes
        // must remain.
        checkLength(stream, (long) getNLevels() * getNFields(), 4);
        // Values come before the field info, so getNFields here still returns the header count;
        // the field info parsing below replaces it with the number of pairs actually found.
        for (int i=0; i<getNLevels() * getNFields(); i++)
            addVal(stream.readFloat());
        
        checkLength(stream, getNameLength(), 1);
        byte []nameBytes    = new byte[getNameLength()];
        stream.read(nameBytes, 0, nameBytes.length);
        // The last byte is the terminating null and is dropped; the bytes are decoded with the
        // platform default charset.
        setName(new String(nameBytes).substring(0, nameBytes.length - 1));
        
        checkLength(stream, getFieldInfoLength(), 1);
        byte []fieldInfoBytes = new byte[getFieldInfoLength()];
        stream.read(fieldInfoBytes, 0, fieldInfoBytes.length);
        String fieldInfo = new String(fieldInfoBytes);
        fieldInfo = fieldInfo.substring(0, fieldInfo.length() - 1);
        // Pairs are split on ',' and then on ':'; "temp:C,id" gives ("temp","C") and ("id",""). A
        // field info block holding only the null gives one empty string, so it still adds one
        // field with an empty name and units.
        String[] fieldNameAndUnits = fieldInfo.split(",");
        for (int i=0; i<fieldNameAndUnits.length; i++)
        {
            String[] tokens = fieldNameAndUnits[i].split(":");
            if (tokens.length < 2)
                addFieldInfo(tokens[0], "");
            else
                addFieldInfo(tokens[0], tokens[1]);
        }

        checkLength(stream, getTextLength(), 1);
        byte []textBytes    = new byte[getTextLength()];
        stream.read(textBytes, 0, textBytes.length);
        setText(new String(textBytes).substring(0, textBytes.length - 1));
    }

    /**
     * Divides the available bytes by the item size rather than multiplying the count, so the
     * comparison cannot overflow; with 10 bytes available and 4-byte items, at most 2 items pass.
     */
    private static void checkLength(CSerializableInputStream stream, long count, int itemSize) throws IOException
    {
        if (count < 0 || count > stream.available() / itemSize)
            throw new IOException("Length " + count + " exceeds remaining data");
    }

    public String getName() { return _name; }
    public int getId() { return _id; }
    public String getFieldInfoStr() { return null; }
    public String getText() { return _text; }
    public int getType() { return _type; }

    public Date getTime() { return _time; }
    /**
     * The stored float is widened to double on return.
     */
    public double getLat() { return _lat; }
    public double getLon() { return _lon; }
    public int getNFields() { return _nFields; }
    public int getNLevels() { return _nLevels; }

    public int getNameLength() { return _name_len; }
    public int getFieldInfoLength() { return _field_info_len; }
    public int getTextLength() { return _text_len; }
    public int getSpare() { return _spare; }
    public int getBufferLength() { return _buf_len; }

    /**
     * Holds the message from the last failed setFieldInfo call, or the empty string after clear.
     */
    public String getErrStr() { return _errStr; }

    public void setName(String name) { _name = name; }
    public void setNameLength(int length) { _name_len = length; }
    public void setFieldInfoLength(int length) { _field_info_len = length; }
    public void setBufferLength(int length) { _buf_len = length; } 
    public void setTextLength(int length) { _text_len = length; } 
    public void setId(int id) { _id = id; } 
    public void setTime(Date time) { _time = time; }
    public void setLat(float lat) { _lat = lat; }
    public void setLon(float lon) { _lon = lon; }
    public void setNLevels(int n_levels) { _nLevels = n_levels; }
    public void setNFields(int n_fields) { _nFields = n_fields; }
    public void setType(int type) { _type = type; }
    public void setSpare(int value) { _spare = value; }
    void setText(String text) { _text = text; }

    /**
     * Resets to a surface point at the current time with one level, zero fields and no values; the
     * stored name, text and buffer lengths are left unchanged.
     */
    public void clear()
    {
        _time = new Date();
        _lat = (float)0.0;
        _lon = (float)0.0;
        _nLevels = 1;
        _id = 0;
        _name = "";
        _text = "";
        _errStr = "";
        _type = DATA_SURFACE;

        clearVals();
        clearFieldInfo();
    }   

    public void clearVals()
    {
        _vals.clear();
    }

    public void addVal(double val)
    {
        _vals.add(Double.valueOf(val));
    }   

    public void clearFieldInfo()
    {
        _fieldNames.clear();
        _units.clear();
        _nFields = 0;
    }

    /**
     * Adds to both vectors together so index i always pairs a name with its units, and keeps
     * _nFields equal to the vector size.
     */
    public void addFieldInfo(String name, String units)
    {
        _fieldNames.add(name);
        _units.add(units);
        _nFields = _fieldNames.size();
    }

    /**
     * Appends to any fields already held rather than replacing them. StringTokenizer skips empty
     * tokens, unlike the split used by the stream constructor. "temp:C,rh:%" adds two fields,
     * while "temp:C,rh" fails with an odd token count and clears every field, including ones added
     * before the call.
     */
    public boolean setFieldInfo(String infoStr) 
    {
        String name, units;

        if(infoStr==null || infoStr.equals("")) 
        {
            _errStr = "ERROR - setFieldInfo()\n   String empty or not defined!";
            return false;
        }

        // Names and units alternate, separated by ':' within a pair and ',' between pairs.
        StringTokenizer str = new StringTokenizer(infoStr, ":,");

        while(str.hasMoreTokens()) 
        {
            name = str.nextToken();
            if(!str.hasMoreTokens()){
                _errStr = "ERROR - setFieldInfo()\n   String contains unexpected format";
                clearFieldInfo();
                return false;
            }
            units = str.nextToken();
            addFieldInfo(name,units);
        }

        return true;
    }

    // Return the field number based on the field name.
    public int getFieldNum(String name)
    {
        // Return the index of the element (-1 if not found)
        return _fieldNames.indexOf(name);
    }

    /**
     * Vector.get throws ArrayIndexOutOfBoundsException for an index outside the vector.
     */
    public String getFieldName(int field_num) throws ArrayIndexOutOfBoundsException
    {
        return _fieldNames.get(field_num);
    }

    public String getFieldUnits(int field_num)  throws ArrayIndexOutOfBoundsException
    {
        return _units.get(field_num);
    }

    public double get1DVal(int index) throws ArrayIndexOutOfBoundsException
    {
        return (_vals.get(index)).doubleValue();
    }

    /**
     * Values are laid out level by level; with 4 fields, level 2 and field 1 give index 2*4+1 = 9.
     * The width comes from the parsed name count, not from the header.
     */
    public double get2DVal(int level_num, int field_num) throws ArrayIndexOutOfBoundsException
    {
        int index = level_num*_fieldNames.size() + field_num;
        return (_vals.get(index)).doubleValue();
    }

    // print - print contents of GenPt to <String> 
    public String print()
    {
        String out = "  ==========================\n  GenPt - generic point data\n  ==========================\n" +
                        "  time: " + getTime() + "\n" +
                        "  lat: " + getLat() + "\n" + 
                        "  lon: " + getLon() + "\n" +
                        "  nFields: " + getNFields() + "\n" + 
                        "  nLevels: " + getNLevels() + "\n" + 
                        "  id: " + getId() + "\n" +
                        "  type: " + dataType2Str(getType()) + "\n";
        // index walks the flat value list in the same level-major order, so get1DVal(index) here
        // matches get2DVal(j, i).
        int index = 0;
        for(int j=0;j<getNLevels();j++) 
        {
            if(getNLevels()>1)  out+="    Level " + j + ", fields: ";
            else                out+="    Fields: ";
            for(int i=0;i<getNFields();i++, index++)
            {
                out += get1DVal(index);
                if(i<getNFields()-1) out += ", ";
                else                 out += "\n";
            }
        }
        out += "  name: " + getName() + "\n";
        out += "  fieldInfo: " + getFieldInfoString() + "\n";
        out += "  text: " + getText() + "\n";

        return out;
    }

    public String dataType2Str(int type)
    {
        switch(type)
        {
            case DATA_SURFACE:
                return "Surface";
            case DATA_SOUNDING:
                return "Soundings";
            case DATA_MOBILE:
                return "Mobile";
            default:
                return "Unknown";
        }
    }

    /**
     * Rebuilds the "name:units" list joined by commas, the same layout the stream constructor
     * parses; two fields give "temp:C,rh:%".
     */
    public String getFieldInfoString()
    {
        String fieldstr = "";

        for(int i=0;i<getNFields();i++)
        {
            fieldstr += getFieldName(i) + ":" + getFieldUnits(i);
            if(i<getNFields()-1)  
                fieldstr += ",";
       }

       return fieldstr;
    }

    // test harness
    public static void main(String[] args)
    {
        // set the default time zone to UTC
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));

        // Any failure, including an empty chunk list, is caught below and only prints a stack
        // trace.
        try
        {
            String url = "spdbp:://server.example::spdb/fusion";

            // The deprecated Date constructor counts years from 1900 and months from zero, hence
            // the year offset and the Calendar month constant.
            Date requesttime = new Date(2010-1900, Calendar.DECEMBER, 12, 0, 0);

            SpdbCommunicator comm = new SpdbCommunicator();

            GetFirstBeforeMsg g = new GetFirstBeforeMsg(url, requesttime, 300, 0);
            SpdbMsg msg = comm.sendSpdbRequest(g, new DsUrl(url));
            Vector<Chunk> v = comm.getData(msg);
            // Only the last chunk returned is decoded; lastElement throws NoSuchElementException
            // when the vector is empty.
            Chunk c = v.lastElement();
            CSerializableInputStream stream = new CSerializableInputStream(new ByteArrayInputStream(c.getData()));
            GenPt pt = new GenPt(stream);
            System.out.println(pt.print());
            

        } catch(Exception e)
        {
            e.printStackTrace();
        }
    }

} // end of class
