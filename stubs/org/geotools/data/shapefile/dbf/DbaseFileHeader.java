/*
 * Stand-in for GeoTools' org.geotools.data.shapefile.dbf.DbaseFileHeader (GeoTools is not served
 * here). Written from the dBase III file format description: the table header and its field
 * descriptors.
 */
package org.geotools.data.shapefile.dbf;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;

/**
 * The header of a .dbf file.
 */
public class DbaseFileHeader
{
    private static final Charset CHARSET = Charset.forName("ISO-8859-1");

    private int _numRecords;

    private int _headerLength;

    private int _recordLength;

    private String[] _names;

    private char[] _types;

    private int[] _lengths;

    private int[] _decimals;

    /** Reads the fixed 32-byte part; the descriptors follow with readFields. */
    DbaseFileHeader(ByteBuffer fixed)
    {
        fixed.order(ByteOrder.LITTLE_ENDIAN);
        _numRecords = fixed.getInt(4);
        _headerLength = fixed.getShort(8) & 0xffff;
        _recordLength = fixed.getShort(10) & 0xffff;
    }

    /** Reads the 32-byte field descriptors up to the 0x0D terminator. */
    void readFields(ByteBuffer descriptors)
    {
        int count = 0;
        while (count * 32 < descriptors.limit() && descriptors.get(count * 32) != 0x0D)
            count++;
        _names = new String[count];
        _types = new char[count];
        _lengths = new int[count];
        _decimals = new int[count];
        for (int i = 0; i < count; i++)
        {
            int base = i * 32;
            int nameLength = 0;
            while (nameLength < 11 && descriptors.get(base + nameLength) != 0)
                nameLength++;
            byte[] name = new byte[nameLength];
            for (int j = 0; j < nameLength; j++)
                name[j] = descriptors.get(base + j);
            _names[i] = new String(name, CHARSET).trim();
            _types[i] = (char) descriptors.get(base + 11);
            _lengths[i] = descriptors.get(base + 16) & 0xff;
            _decimals[i] = descriptors.get(base + 17) & 0xff;
        }
    }

    public int getNumFields()
    {
        return _names.length;
    }

    public String getFieldName(int i)
    {
        return _names[i];
    }

    char getFieldType(int i)
    {
        return _types[i];
    }

    int getFieldLength(int i)
    {
        return _lengths[i];
    }

    int getFieldDecimals(int i)
    {
        return _decimals[i];
    }

    int getNumRecords()
    {
        return _numRecords;
    }

    int getHeaderLength()
    {
        return _headerLength;
    }

    int getRecordLength()
    {
        return _recordLength;
    }

    static Charset charset()
    {
        return CHARSET;
    }
}
