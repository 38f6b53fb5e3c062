/*
 * Writes the example data files into a target directory. main fixes the shapes and attribute rows
 * of three layers and passes each layer to writeShapefile, then calls writeGrid to build the
 * NetCDF grid. writeShapefile turns every shape into a little-endian record body while growing the
 * layer's bounding box. It then frames those bodies into .shp and .shx with big-endian record
 * headers, puts the same 100-byte header from header() in front of both, and writes a dBase table
 * whose rows match the shapes by index. le, be and write are the shared helpers for byte order and
 * file output.
 */
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

import ucar.ma2.Array;
import ucar.ma2.ArrayFloat;
import ucar.ma2.DataType;
import ucar.nc2.Attribute;
import ucar.nc2.Dimension;
import ucar.nc2.NetcdfFileWriter;
import ucar.nc2.Variable;

/**
 * Writes the example data of examples/jazz/layers.xml into the directory given:
 * three small shapefiles (regions: polygons, one with a hole; roads: lines; towns: points; each
 * .shp, .shx and .dbf) and grid.nc, a NetCDF-3 file (CF conventions) with four hourly times of a
 * 2-D lat/lon temperature grid, written with the cdm library. Run from the checkout's root:
 *
 *   java -cp "target/classes:$(cat target/classpath)" examples/jazz/data/MakeExampleData.java examples/jazz/data
 */
public class MakeExampleData
{
    public static void main(String[] args) throws Exception
    {
        // With no argument the files go to the current directory; mkdirs returns false if the
        // directory already exists, and that result is ignored.
        File dir = new File(args.length > 0 ? args[0] : ".");
        dir.mkdirs();

        // Polygons: outer rings clockwise, holes counter-clockwise.
        List<double[][][]> regions = new ArrayList<double[][][]>();
        // First region: an outer ring plus one hole. Each ring repeats its first point at the end
        // to close it.
        regions.add(new double[][][] {
            { { -107.5, 40.0 }, { -107.5, 41.5 }, { -105.5, 41.5 }, { -105.5, 40.0 }, { -107.5, 40.0 } },
            { { -106.8, 40.5 }, { -106.3, 40.5 }, { -106.3, 40.9 }, { -106.8, 40.9 }, { -106.8, 40.5 } } });
        regions.add(new double[][][] {
            { { -107.0, 37.0 }, { -106.6, 38.3 }, { -105.0, 38.3 }, { -105.3, 37.0 }, { -107.0, 37.0 } } });
        regions.add(new double[][][] {
            { { -104.5, 38.5 }, { -104.0, 40.5 }, { -102.0, 40.5 }, { -102.0, 39.0 }, { -103.0, 38.5 }, { -104.5, 38.5 } } });
        // Each field spec is name, dBase type, width and decimals. Each row gives one value per
        // field, and rows follow the order of the shapes.
        writeShapefile(dir, "regions", 5, regions,
                       new String[][] { { "NAME", "C", "16", "0" }, { "CLASS", "N", "4", "0" } },
                       new String[][] { { "North Park", "1" }, { "San Luis", "2" }, { "High Plains", "3" } });

        List<double[][][]> roads = new ArrayList<double[][][]>();
        roads.add(new double[][][] {
            { { -104.8, 37.0 }, { -104.6, 38.3 }, { -104.9, 39.7 }, { -105.0, 40.6 }, { -104.8, 41.0 } } });
        roads.add(new double[][][] {
            { { -109.0, 39.1 }, { -107.3, 39.6 }, { -105.0, 39.7 }, { -103.5, 39.3 }, { -102.0, 39.3 } } });
        writeShapefile(dir, "roads", 3, roads,
                       new String[][] { { "NAME", "C", "8", "0" }, { "LANES", "N", "2", "0" } },
                       new String[][] { { "I-25", "6" }, { "I-70", "4" } });

        List<double[][][]> towns = new ArrayList<double[][][]>();
        double[][] places = { { -104.99, 39.74 }, { -105.27, 40.01 }, { -104.82, 38.83 }, { -104.61, 38.25 },
                              { -108.55, 39.06 }, { -105.08, 40.59 } };
        // Each town is one shape of one part of one point, the nesting that writeShapefile reads
        // for type 1.
        for (double[] p : places)
            towns.add(new double[][][] { { p } });
        writeShapefile(dir, "towns", 1, towns,
                       new String[][] { { "NAME", "C", "16", "0" }, { "POP", "N", "8", "0" } },
                       new String[][] { { "Denver", "715000" }, { "Boulder", "105000" },
                                        { "Colorado Springs", "478000" }, { "Pueblo", "111000" },
                                        { "Grand Junction", "65000" }, { "Fort Collins", "169000" } });

        writeGrid(new File(dir, "grid.nc"));
    }

    /**
     * Shapes of type 1 (point: one part of one point), 3 (polyline) or 5 (polygon): each shape is
     * its parts, each part its x/y points.
     */
    static void writeShapefile(File dir, String name, int type, List<double[][][]> shapes, String[][] fields,
                               String[][] rows) throws IOException
    {
        // The box is xmin, ymin, xmax, ymax. It starts inverted so that the first point sets all
        // four values.
        double[] box = { Double.MAX_VALUE, Double.MAX_VALUE, -Double.MAX_VALUE, -Double.MAX_VALUE };
        List<byte[]> contents = new ArrayList<byte[]>();
        for (double[][][] parts : shapes)
        {
            double[] b = { Double.MAX_VALUE, Double.MAX_VALUE, -Double.MAX_VALUE, -Double.MAX_VALUE };
            int numPoints = 0;
            for (double[][] part : parts)
                for (double[] p : part)
                {
                    numPoints++;
                    b[0] = Math.min(b[0], p[0]);
                    b[1] = Math.min(b[1], p[1]);
                    b[2] = Math.max(b[2], p[0]);
                    b[3] = Math.max(b[3], p[1]);
                }
            // Merges this shape's box into the layer box: the first two entries take the minimum,
            // the last two the maximum.
            for (int i = 0; i < 4; i++)
                box[i] = i < 2 ? Math.min(box[i], b[i]) : Math.max(box[i], b[i]);
            ByteBuffer c;
            if (type == 1)
            {
                // A point body is the type (4 bytes) plus two doubles, 20 bytes in all. It holds
                // only the first point of the first part and no box.
                c = le(20).putInt(1).putDouble(parts[0][0][0]).putDouble(parts[0][0][1]);
            }
            else
            {
                // The 44 bytes are type 4 + box 32 + part count 4 + point count 4, followed by one
                // start index per part and 16 bytes per point. For the first region (2 parts, 10
                // points) that is 44 + 8 + 160 = 212.
                c = le(44 + 4 * parts.length + 16 * numPoints).putInt(type);
                c.putDouble(b[0]).putDouble(b[1]).putDouble(b[2]).putDouble(b[3]);
                c.putInt(parts.length).putInt(numPoints);
                int start = 0;
                for (double[][] part : parts)
                {
                    // Each start is an index into the shape's point list, not a byte offset: 0 and
                    // then 5 for the first region.
                    c.putInt(start);
                    start += part.length;
                }
                for (double[][] part : parts)
                    for (double[] p : part)
                        c.putDouble(p[0]).putDouble(p[1]);
            }
            contents.add(c.array());
        }

        ByteArrayOutputStream shp = new ByteArrayOutputStream();
        ByteArrayOutputStream shx = new ByteArrayOutputStream();
        // Offsets count from the start of the file, so they begin past the 100-byte header.
        // Offsets and lengths are stored in 16-bit words, hence the halving.
        int offset = 100;
        for (int i = 0; i < contents.size(); i++)
        {
            byte[] c = contents.get(i);
            // The record header holds a 1-based record number and the content length in words,
            // both big-endian; a 212-byte body gives 106.
            shp.write(be(8).putInt(i + 1).putInt(c.length / 2).array());
            shp.write(c);
            shx.write(be(8).putInt(offset / 2).putInt(c.length / 2).array());
            // The next record starts after the 8-byte header plus the content: for the first
            // region, 100 + 8 + 212 = 320.
            offset += 8 + c.length;
        }
        // The length passed in includes the 100-byte header. The .shx holds 8 bytes per record, so
        // three regions give 124.
        write(new File(dir, name + ".shp"), header(type, box, 100 + shp.size()), shp.toByteArray());
        write(new File(dir, name + ".shx"), header(type, box, 100 + shx.size()), shx.toByteArray());

        // dBase III table, one row per shape
        int recordLength = 1;
        for (String[] f : fields)
            recordLength += Integer.parseInt(f[2]);
        // The dBase header is 32 fixed bytes, plus a 32-byte descriptor per field, plus the 0x0D
        // terminator.
        int headerLength = 32 + 32 * fields.length + 1;
        // The final +1 is for the 0x1A end-of-file byte written last.
        ByteBuffer dbf = le(headerLength + recordLength * rows.length + 1);
        // Byte 0 is the dBase III version 3; the next three bytes are the last-update date fields.
        dbf.put((byte) 3).put((byte) 124).put((byte) 6).put((byte) 1);
        // The record count goes at offset 4, the header length at 8 and the record length at 10,
        // all little-endian. The rest of the first 32 bytes stays zero, which is why position(32)
        // skips over it.
        dbf.putInt(rows.length).putShort((short) headerLength).putShort((short) recordLength);
        dbf.position(32);
        for (String[] f : fields)
        {
            byte[] d = new byte[32];
            // The name goes at the start of the descriptor. The type character goes at 11, the
            // width at 16 and the decimal count at 17; all other bytes stay zero.
            System.arraycopy(f[0].getBytes("US-ASCII"), 0, d, 0, f[0].length());
            d[11] = (byte) f[1].charAt(0);
            d[16] = (byte) Integer.parseInt(f[2]);
            d[17] = (byte) Integer.parseInt(f[3]);
            dbf.put(d);
        }
        dbf.put((byte) 0x0D);
        for (String[] row : rows)
        {
            // Each record opens with a space, the not-deleted flag.
            dbf.put((byte) ' ');
            for (int i = 0; i < row.length; i++)
            {
                // Character values are padded on the right and numbers on the left, up to the
                // field width: "I-25" at width 8 becomes "I-25" followed by four spaces.
                int width = Integer.parseInt(fields[i][2]);
                // characters left-aligned, numbers right-aligned
                String v = fields[i][1].equals("C") ? String.format("%-" + width + "s", row[i])
                                                    : String.format("%" + width + "s", row[i]);
                dbf.put(v.getBytes("US-ASCII"));
            }
        }
        dbf.put((byte) 0x1A);
        write(new File(dir, name + ".dbf"), dbf.array());
    }

    static byte[] header(int type, double[] box, int fileBytes)
    {
        ByteBuffer h = ByteBuffer.allocate(100);
        // The file code 9994 and the file length in 16-bit words are big-endian, at offsets 0 and
        // 24. The absolute puts leave the position unchanged, so changing the order affects only
        // the puts that follow.
        h.order(ByteOrder.BIG_ENDIAN).putInt(0, 9994).putInt(24, fileBytes / 2);
        // Version 1000 and shape type are little-endian, and the box fills offsets 36 to 67. The Z
        // and M ranges after it stay zero.
        h.order(ByteOrder.LITTLE_ENDIAN).putInt(28, 1000).putInt(32, type);
        for (int i = 0; i < 4; i++)
            h.putDouble(36 + 8 * i, box[i]);
        return h.array();
    }

    /**
     * temperature(time, lat, lon) in degC over 36..41 N, 108..102 W every half degree, at
     * 2024-06-01 12, 13, 14 and 15 UTC: a warm spot moving east 1.5 degrees an hour over a field
     * cooling northwards.
     */
    static void writeGrid(File file) throws Exception
    {
        // 11 latitudes run from 36 to 41 and 13 longitudes from -108 to -102, both in steps of
        // 0.5.
        int nt = 4, ny = 11, nx = 13;
        // Dimensions, variables and attributes must all be added before create(); data can be
        // written only after it.
        NetcdfFileWriter writer = NetcdfFileWriter.createNew(NetcdfFileWriter.Version.netcdf3, file.getPath());
        Dimension time = writer.addDimension(null, "time", nt);
        Dimension lat = writer.addDimension(null, "lat", ny);
        Dimension lon = writer.addDimension(null, "lon", nx);
        List<Dimension> dims = new ArrayList<Dimension>();
        dims.add(time);
        dims.add(lat);
        dims.add(lon);

        // Each coordinate variable has the same name as its dimension, which is how CF readers
        // recognise the axes.
        Variable timeVar = writer.addVariable(null, "time", DataType.DOUBLE, "time");
        timeVar.addAttribute(new Attribute("units", "hours since 2024-06-01 12:00:00Z"));
        timeVar.addAttribute(new Attribute("standard_name", "time"));
        Variable latVar = writer.addVariable(null, "lat", DataType.FLOAT, "lat");
        latVar.addAttribute(new Attribute("units", "degrees_north"));
        latVar.addAttribute(new Attribute("standard_name", "latitude"));
        Variable lonVar = writer.addVariable(null, "lon", DataType.FLOAT, "lon");
        lonVar.addAttribute(new Attribute("units", "degrees_east"));
        lonVar.addAttribute(new Attribute("standard_name", "longitude"));
        // The dimension order time, lat, lon matches the (t, j, i) index order of ArrayFloat.D3.
        Variable tempVar = writer.addVariable(null, "temperature", DataType.FLOAT, dims);
        tempVar.addAttribute(new Attribute("units", "degC"));
        tempVar.addAttribute(new Attribute("long_name", "Air temperature"));
        writer.addGroupAttribute(null, new Attribute("Conventions", "CF-1.6"));
        writer.addGroupAttribute(null, new Attribute("title", "Example grid for Jazz"));
        writer.create();

        double[] times = new double[nt];
        float[] lats = new float[ny];
        float[] lons = new float[nx];
        for (int t = 0; t < nt; t++)
            times[t] = t;
        for (int j = 0; j < ny; j++)
            lats[j] = 36f + 0.5f * j;
        for (int i = 0; i < nx; i++)
            lons[i] = -108f + 0.5f * i;
        ArrayFloat.D3 temp = new ArrayFloat.D3(nt, ny, nx);
        for (int t = 0; t < nt; t++)
            for (int j = 0; j < ny; j++)
                for (int i = 0; i < nx; i++)
                {
                    // The warm spot's centre is at -107 at t = 0 and moves 1.5 degrees per hour:
                    // -105.5, -104, -102.5. Its latitude stays at 38.5.
                    double dx = lons[i] - (-107.0 + 1.5 * t);
                    double dy = lats[j] - 38.5;
                    // The background is 20 at 36 N and falls by 2 per degree northward, plus a
                    // Gaussian peak of 12 with unit variance. At t = 0, lat 38.5, lon -107 this
                    // gives 20 - 5 + 12 = 27.
                    temp.set(t, j, i, (float) (20 - 2 * (lats[j] - 36) + 12 * Math.exp(-(dx * dx + dy * dy) / 2)));
                }
        // Data is written only after create(). close() finishes the file.
        writer.write(timeVar, Array.factory(times));
        writer.write(latVar, Array.factory(lats));
        writer.write(lonVar, Array.factory(lons));
        writer.write(tempVar, temp);
        writer.close();
    }

    /**
     * The buffer has a fixed size, and array() returns the whole backing array, including any
     * bytes left unwritten as zero.
     */
    static ByteBuffer le(int size)
    {
        return ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
    }

    static ByteBuffer be(int size)
    {
        return ByteBuffer.allocate(size).order(ByteOrder.BIG_ENDIAN);
    }

    static void write(File file, byte[]... parts) throws IOException
    {
        // Replaces any existing file with the parts written back to back. The stream is closed
        // even if a write fails.
        FileOutputStream out = new FileOutputStream(file);
        try
        {
            for (byte[] p : parts)
                out.write(p);
        }
        finally
        {
            out.close();
        }
    }
}
