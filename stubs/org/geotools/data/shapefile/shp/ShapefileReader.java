/*
 * Stand-in for GeoTools' org.geotools.data.shapefile.shp.ShapefileReader (GeoTools is not served
 * here). Written from the ESRI Shapefile Technical Description: reads the records of a .shp
 * stream in order into JTS geometries. Point, MultiPoint, PolyLine and Polygon with their Z and M
 * variants; Z goes into Coordinate.z, M is skipped (JTS 1.13 has no M).
 */
package org.geotools.data.shapefile.shp;

import com.vividsolutions.jts.algorithm.CGAlgorithms;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.LineString;
import com.vividsolutions.jts.geom.LinearRing;
import com.vividsolutions.jts.geom.Polygon;

import java.io.EOFException;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.ReadableByteChannel;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads a .shp file record by record from a channel.
 */
public class ShapefileReader
{
    private static final GeometryFactory _factory = new GeometryFactory();

    private ReadableByteChannel _channel;

    private ShapefileHeader _header;

    /** Bytes read so far, header included. */
    private long _position;

    /**
     * One record of the file: its shape.
     */
    public static class Record
    {
        private Geometry _shape;

        Record(Geometry shape)
        {
            _shape = shape;
        }

        /**
         * The shape as a JTS geometry: Point, MultiPoint, MultiLineString or MultiPolygon. A null
         * shape is an empty GeometryCollection.
         */
        public Object shape()
        {
            return _shape;
        }
    }

    /** Reads the main file header; the records follow with nextRecord(). */
    public ShapefileReader(ReadableByteChannel channel) throws IOException
    {
        _channel = channel;
        _header = new ShapefileHeader(read(ShapefileHeader.LENGTH));
    }

    public ShapefileHeader getHeader()
    {
        return _header;
    }

    /** True while the file length in the header leaves room for another record. */
    public boolean hasNext()
    {
        return _position + 8 <= _header.getFileLength();
    }

    public Record nextRecord() throws IOException
    {
        // Record header: number and content length (16-bit words), both big-endian.
        ByteBuffer recordHeader = read(8);
        recordHeader.order(ByteOrder.BIG_ENDIAN);
        int contentLength = 2 * recordHeader.getInt(4);
        ByteBuffer content = read(contentLength);
        content.order(ByteOrder.LITTLE_ENDIAN);
        return new Record(readShape(content));
    }

    private Geometry readShape(ByteBuffer buf) throws IOException
    {
        int typeId = buf.getInt();
        ShapeType type = ShapeType.forId(typeId);
        if (type == null)
            throw new IOException("Unsupported shape type " + typeId);
        switch (type)
        {
            case NULL:
                return _factory.createGeometryCollection(null);
            case POINT:
            case POINTM:
                return _factory.createPoint(new Coordinate(buf.getDouble(), buf.getDouble()));
            case POINTZ:
                return _factory.createPoint(new Coordinate(buf.getDouble(), buf.getDouble(), buf.getDouble()));
            case MULTIPOINT:
            case MULTIPOINTM:
            case MULTIPOINTZ:
            {
                skipBox(buf);
                int numPoints = buf.getInt();
                Coordinate[] coords = readPoints(buf, numPoints, type.hasZ());
                return _factory.createMultiPoint(coords);
            }
            default:
            {
                // PolyLine and Polygon: box, parts, points, then the optional Z range and values.
                skipBox(buf);
                int numParts = buf.getInt();
                int numPoints = buf.getInt();
                int[] starts = new int[numParts + 1];
                for (int i = 0; i < numParts; i++)
                    starts[i] = buf.getInt();
                starts[numParts] = numPoints;
                Coordinate[] coords = readPoints(buf, numPoints, type.hasZ());
                List<Coordinate[]> parts = new ArrayList<Coordinate[]>();
                for (int i = 0; i < numParts; i++)
                {
                    Coordinate[] part = new Coordinate[starts[i + 1] - starts[i]];
                    System.arraycopy(coords, starts[i], part, 0, part.length);
                    parts.add(part);
                }
                if (type.isPolygonType())
                    return makePolygons(parts);
                LineString[] lines = new LineString[parts.size()];
                for (int i = 0; i < lines.length; i++)
                    lines[i] = _factory.createLineString(parts.get(i));
                return _factory.createMultiLineString(lines);
            }
        }
    }

    /** Reads x,y pairs, then (for Z types) the Z range and one Z per point. */
    private Coordinate[] readPoints(ByteBuffer buf, int numPoints, boolean hasZ)
    {
        Coordinate[] coords = new Coordinate[numPoints];
        for (int i = 0; i < numPoints; i++)
            coords[i] = new Coordinate(buf.getDouble(), buf.getDouble());
        if (hasZ)
        {
            buf.getDouble();
            buf.getDouble();
            for (int i = 0; i < numPoints; i++)
                coords[i].z = buf.getDouble();
        }
        return coords;
    }

    private void skipBox(ByteBuffer buf)
    {
        buf.position(buf.position() + 32);
    }

    /**
     * Outer rings run clockwise, holes counter-clockwise. Each hole goes to the smallest outer
     * ring that holds its first point; a hole no outer ring holds is taken as an outer ring.
     */
    private Geometry makePolygons(List<Coordinate[]> parts)
    {
        List<Coordinate[]> shells = new ArrayList<Coordinate[]>();
        List<Coordinate[]> holes = new ArrayList<Coordinate[]>();
        for (Coordinate[] ring : parts)
        {
            ring = closeRing(ring);
            if (ring.length < 4)
                continue;
            if (CGAlgorithms.isCCW(ring))
                holes.add(ring);
            else
                shells.add(ring);
        }
        List<List<LinearRing>> shellHoles = new ArrayList<List<LinearRing>>();
        for (int i = 0; i < shells.size(); i++)
            shellHoles.add(new ArrayList<LinearRing>());
        for (Coordinate[] hole : holes)
        {
            int best = -1;
            double bestArea = Double.MAX_VALUE;
            for (int i = 0; i < shells.size(); i++)
            {
                Coordinate[] shell = shells.get(i);
                if (CGAlgorithms.isPointInRing(hole[0], shell))
                {
                    double area = Math.abs(CGAlgorithms.signedArea(shell));
                    if (area < bestArea)
                    {
                        bestArea = area;
                        best = i;
                    }
                }
            }
            if (best >= 0)
                shellHoles.get(best).add(_factory.createLinearRing(hole));
            else
            {
                shells.add(hole);
                shellHoles.add(new ArrayList<LinearRing>());
            }
        }
        Polygon[] polygons = new Polygon[shells.size()];
        for (int i = 0; i < polygons.length; i++)
        {
            List<LinearRing> h = shellHoles.get(i);
            polygons[i] = _factory.createPolygon(_factory.createLinearRing(shells.get(i)),
                                                 h.toArray(new LinearRing[h.size()]));
        }
        return _factory.createMultiPolygon(polygons);
    }

    private Coordinate[] closeRing(Coordinate[] ring)
    {
        if (ring.length == 0 || ring[0].equals2D(ring[ring.length - 1]))
            return ring;
        Coordinate[] closed = new Coordinate[ring.length + 1];
        System.arraycopy(ring, 0, closed, 0, ring.length);
        closed[ring.length] = new Coordinate(ring[0]);
        return closed;
    }

    /** Reads exactly n bytes from the channel. */
    private ByteBuffer read(int n) throws IOException
    {
        ByteBuffer buf = ByteBuffer.allocate(n);
        while (buf.hasRemaining())
        {
            if (_channel.read(buf) < 0)
                throw new EOFException("Shapefile ends early");
        }
        _position += n;
        buf.flip();
        return buf;
    }
}
