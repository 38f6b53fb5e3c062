/*
 * Stand-in for GeoTools' org.geotools.data.shapefile.shp.ShapefileHeader (GeoTools is not served
 * here). Written from the ESRI Shapefile Technical Description: the 100-byte main file header.
 */
package org.geotools.data.shapefile.shp;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * The main file header of a .shp file.
 */
public class ShapefileHeader
{
    /** Length of the header in bytes. */
    static final int LENGTH = 100;

    private static final int FILE_CODE = 9994;

    /** Whole file length in bytes (the file stores 16-bit words). */
    private long _fileLength;

    private ShapeType _shapeType;

    /** Reads the header from a 100-byte buffer. */
    ShapefileHeader(ByteBuffer buffer) throws IOException
    {
        // File code and length are big-endian, the rest little-endian.
        buffer.order(ByteOrder.BIG_ENDIAN);
        int fileCode = buffer.getInt(0);
        if (fileCode != FILE_CODE)
            throw new IOException("Not a shapefile: file code " + fileCode);
        _fileLength = 2L * (buffer.getInt(24) & 0xffffffffL);
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        int type = buffer.getInt(32);
        _shapeType = ShapeType.forId(type);
        if (_shapeType == null)
            throw new IOException("Unsupported shape type " + type);
    }

    public ShapeType getShapeType()
    {
        return _shapeType;
    }

    long getFileLength()
    {
        return _fileLength;
    }
}
