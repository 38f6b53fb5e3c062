/*
 * Stand-in for GeoTools' org.geotools.data.shapefile.dbf.DbaseFileReader (GeoTools is not served
 * here). Written from the dBase III file format description: reads the rows of a .dbf stream in
 * order. Types C (String), N and F (Integer, Long or Double), D (Date), L (Boolean); a blank
 * value is null, any other type is given as its trimmed text.
 */
package org.geotools.data.shapefile.dbf;

import java.io.EOFException;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.ReadableByteChannel;
import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * Reads a .dbf file row by row from a channel.
 */
public class DbaseFileReader
{
    private ReadableByteChannel _channel;

    private DbaseFileHeader _header;

    /** Rows read so far. */
    private int _row;

    public DbaseFileReader(ReadableByteChannel channel) throws IOException
    {
        _channel = channel;
        _header = new DbaseFileHeader(read(32));
        // Descriptors, terminator and any padding up to the first row.
        _header.readFields(read(_header.getHeaderLength() - 32));
    }

    public DbaseFileHeader getHeader()
    {
        return _header;
    }

    /**
     * Reads the next row, one value per field. Rows marked deleted are read too, so the rows stay
     * in step with the shape records.
     */
    public Object[] readEntry() throws IOException
    {
        if (_row >= _header.getNumRecords())
            throw new EOFException("No more dBase rows");
        ByteBuffer row = read(_header.getRecordLength());
        _row++;
        Object[] values = new Object[_header.getNumFields()];
        // Byte 0 is the deletion flag.
        int offset = 1;
        for (int i = 0; i < values.length; i++)
        {
            int length = _header.getFieldLength(i);
            String text = new String(row.array(), offset, length, DbaseFileHeader.charset()).trim();
            offset += length;
            values[i] = parse(_header.getFieldType(i), _header.getFieldDecimals(i), text);
        }
        return values;
    }

    private Object parse(char type, int decimals, String text)
    {
        switch (type)
        {
            case 'C':
                return text;
            case 'N':
            case 'F':
            {
                if (text.length() == 0 || text.startsWith("*"))
                    return null;
                try
                {
                    if (decimals == 0 && text.indexOf('.') < 0)
                    {
                        long value = Long.parseLong(text);
                        if (value >= Integer.MIN_VALUE && value <= Integer.MAX_VALUE)
                            return Integer.valueOf((int) value);
                        return Long.valueOf(value);
                    }
                    return Double.valueOf(text);
                }
                catch (NumberFormatException e)
                {
                    return null;
                }
            }
            case 'D':
            {
                // YYYYMMDD
                if (text.length() != 8)
                    return null;
                try
                {
                    Calendar cal = new GregorianCalendar();
                    cal.clear();
                    cal.set(Integer.parseInt(text.substring(0, 4)),
                            Integer.parseInt(text.substring(4, 6)) - 1,
                            Integer.parseInt(text.substring(6, 8)));
                    return cal.getTime();
                }
                catch (NumberFormatException e)
                {
                    return null;
                }
            }
            case 'L':
            {
                if (text.length() == 0)
                    return null;
                char c = Character.toUpperCase(text.charAt(0));
                if (c == 'Y' || c == 'T')
                    return Boolean.TRUE;
                if (c == 'N' || c == 'F')
                    return Boolean.FALSE;
                return null;
            }
            default:
                return text;
        }
    }

    /** Reads exactly n bytes from the channel. */
    private ByteBuffer read(int n) throws IOException
    {
        ByteBuffer buf = ByteBuffer.allocate(n);
        while (buf.hasRemaining())
        {
            if (_channel.read(buf) < 0)
                throw new EOFException("dBase file ends early");
        }
        buf.flip();
        return buf;
    }
}
