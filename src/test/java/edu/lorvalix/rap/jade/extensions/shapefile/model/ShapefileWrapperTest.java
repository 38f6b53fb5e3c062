package edu.lorvalix.rap.jade.extensions.shapefile.model;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.vividsolutions.jts.geom.Coordinate;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ShapefileWrapperTest
{
    @Rule
    public TemporaryFolder _tmp = new TemporaryFolder();

    /** Main file: header, then each record's number and length (big-endian) and content. */
    private void writeShp(String name, int shapeType, byte[]... contents) throws Exception
    {
        ByteArrayOutputStream records = new ByteArrayOutputStream();
        for (int i = 0; i < contents.length; i++)
        {
            ByteBuffer h = ByteBuffer.allocate(8).order(ByteOrder.BIG_ENDIAN);
            h.putInt(i + 1).putInt(contents[i].length / 2);
            records.write(h.array());
            records.write(contents[i]);
        }
        ByteBuffer header = ByteBuffer.allocate(100);
        header.order(ByteOrder.BIG_ENDIAN).putInt(0, 9994).putInt(24, (100 + records.size()) / 2);
        header.order(ByteOrder.LITTLE_ENDIAN).putInt(28, 1000).putInt(32, shapeType);
        FileOutputStream out = new FileOutputStream(new File(_tmp.getRoot(), name + ".shp"));
        out.write(header.array());
        records.writeTo(out);
        out.close();
    }

    /** Polygon content: type 5, box, parts, points. */
    private static byte[] polygon(double[][]... rings)
    {
        int numPoints = 0;
        for (double[][] ring : rings)
            numPoints += ring.length;
        ByteBuffer b = ByteBuffer.allocate(44 + 4 * rings.length + 16 * numPoints).order(ByteOrder.LITTLE_ENDIAN);
        b.putInt(5).putDouble(0).putDouble(0).putDouble(0).putDouble(0);
        b.putInt(rings.length).putInt(numPoints);
        int start = 0;
        for (double[][] ring : rings)
        {
            b.putInt(start);
            start += ring.length;
        }
        for (double[][] ring : rings)
            for (double[] p : ring)
                b.putDouble(p[0]).putDouble(p[1]);
        return b.array();
    }

    private static byte[] pointZ(double x, double y, double z)
    {
        ByteBuffer b = ByteBuffer.allocate(36).order(ByteOrder.LITTLE_ENDIAN);
        b.putInt(11).putDouble(x).putDouble(y).putDouble(z).putDouble(0);
        return b.array();
    }

    /** dBase III table; fields are {name, type, length, decimals}, values already padded. */
    private void writeDbf(String name, String[][] fields, String[]... rows) throws Exception
    {
        int recordLength = 1;
        for (String[] f : fields)
            recordLength += Integer.parseInt(f[2]);
        int headerLength = 32 + 32 * fields.length + 1;
        ByteBuffer b = ByteBuffer.allocate(headerLength + recordLength * rows.length + 1).order(ByteOrder.LITTLE_ENDIAN);
        b.put((byte) 3).put((byte) 105).put((byte) 1).put((byte) 1);
        b.putInt(rows.length).putShort((short) headerLength).putShort((short) recordLength);
        b.position(32);
        for (String[] f : fields)
        {
            byte[] d = new byte[32];
            System.arraycopy(f[0].getBytes("US-ASCII"), 0, d, 0, f[0].length());
            d[11] = (byte) f[1].charAt(0);
            d[16] = (byte) Integer.parseInt(f[2]);
            d[17] = (byte) Integer.parseInt(f[3]);
            b.put(d);
        }
        b.put((byte) 0x0D);
        for (String[] row : rows)
        {
            b.put((byte) ' ');
            for (int i = 0; i < row.length; i++)
            {
                StringBuilder v = new StringBuilder(row[i]);
                while (v.length() < Integer.parseInt(fields[i][2]))
                    v.append(' ');
                b.put(v.toString().getBytes("US-ASCII"));
            }
        }
        b.put((byte) 0x1A);
        FileOutputStream out = new FileOutputStream(new File(_tmp.getRoot(), name + ".dbf"));
        out.write(b.array());
        out.close();
    }

    private ShapefileWrapper load(String name)
    {
        return new ShapefileWrapper(new Date(), new ShapefileDataDesc(name, _tmp.getRoot().getAbsolutePath()));
    }

    private static double[][] xy(List records, int i)
    {
        Coordinate[] c = ((JADEShapefileRecord) records.get(i)).getCoordinates();
        double[][] out = new double[c.length][];
        for (int j = 0; j < c.length; j++)
            out[j] = new double[] { c[j].x, c[j].y };
        return out;
    }

    private static Object value(ShapefileWrapper w, List records, int i, String attribute)
    {
        return ((JADEShapefileRecord) records.get(i)).getAttributeValue(w.getAttribute(attribute).getIndex());
    }

    @Test
    public void polygonsSplitIntoRingsWithTheirAttributes() throws Exception
    {
        // Outer rings clockwise, the hole counter-clockwise, as the format has them.
        double[][] outer = { { 0, 0 }, { 0, 10 }, { 10, 10 }, { 10, 0 }, { 0, 0 } };
        double[][] hole = { { 2, 2 }, { 8, 2 }, { 8, 8 }, { 2, 8 }, { 2, 2 } };
        double[][] island = { { 20, 0 }, { 20, 5 }, { 25, 5 }, { 20, 0 } };
        writeShp("lakes", 5, polygon(outer, hole), polygon(island));
        writeDbf("lakes",
                 new String[][] { { "NAME", "C", "10", "0" }, { "POP", "N", "8", "0" }, { "AREA", "N", "10", "2" },
                                  { "SEEN", "D", "8", "0" }, { "OK", "L", "1", "0" } },
                 new String[] { "Lake", "    1200", "      3.25", "20050704", "T" },
                 new String[] { "Hill", "", "      0.50", "", "N" });

        ShapefileWrapper w = load("lakes");
        assertTrue(w.getShapeType().isPolygonType());
        assertEquals(Arrays.asList("NAME", "POP", "AREA", "SEEN", "OK"), w.getAttributeNames());

        List records = w.getRecords();
        assertEquals(3, records.size());
        assertArrayEquals(outer, xy(records, 0));
        assertArrayEquals(hole, xy(records, 1));
        assertArrayEquals(island, xy(records, 2));

        assertEquals("Lake", value(w, records, 1, "NAME"));
        assertEquals(1200, value(w, records, 0, "POP"));
        assertEquals(3.25, value(w, records, 0, "AREA"));
        assertEquals(new GregorianCalendar(2005, Calendar.JULY, 4).getTime(), value(w, records, 0, "SEEN"));
        assertEquals(Boolean.TRUE, value(w, records, 0, "OK"));
        assertEquals("Hill", value(w, records, 2, "NAME"));
        assertNull(value(w, records, 2, "POP"));
        assertEquals(0.5, value(w, records, 2, "AREA"));
        assertNull(value(w, records, 2, "SEEN"));
        assertEquals(Boolean.FALSE, value(w, records, 2, "OK"));
    }

    @Test
    public void pointsKeepZAndTheirRow() throws Exception
    {
        writeShp("towns", 11, pointZ(-105.27, 40.01, 1655), pointZ(-104.99, 39.74, 1609));
        writeDbf("towns", new String[][] { { "NAME", "C", "12", "0" } },
                 new String[] { "Boulder" }, new String[] { "Denver" });

        ShapefileWrapper w = load("towns");
        assertTrue(w.getShapeType().isPointType());
        assertFalse(w.getShapeType().isPolygonType());
        List records = w.getRecords();
        assertEquals(2, records.size());
        Coordinate c = ((JADEShapefileRecord) records.get(1)).getCoordinates()[0];
        assertEquals(-104.99, c.x, 0);
        assertEquals(39.74, c.y, 0);
        assertEquals(1609, c.z, 0);
        assertEquals("Boulder", value(w, records, 0, "NAME"));
        assertEquals("Denver", value(w, records, 1, "NAME"));
    }
}
