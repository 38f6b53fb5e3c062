/*
 * Stand-in for com.sun.glf.goodies.ElevationMap (the GLF library is not served here). Only the
 * members the project uses: a relief made from a shape, rising from its edge inward.
 */
package com.sun.glf.goodies;

import java.awt.Shape;
import java.awt.geom.Line2D;
import java.awt.geom.PathIterator;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;

/**
 * Height of a surface at each pixel. Inside the shape the height climbs with the distance to the
 * shape's edge, reaching the full height at the given radius; outside it is 0.
 */
public class ElevationMap
{
    private Shape _shape;

    private double _radius;

    private boolean _tiled;

    private double _height;

    /** The shape's outline as flat segments. */
    private List<Line2D> _edges = new ArrayList<Line2D>();

    /** Size of one tile when tiled: the shape's bounds measured from the origin. */
    private int _tileWidth;

    private int _tileHeight;

    /**
     * @param shape the raised area
     * @param radius distance from the edge, in pixels, over which the surface rises
     * @param tiled true to repeat the shape over the plane, one copy per tile of the size of the
     *        shape's bounds taken from the origin
     * @param height full height of the relief, in pixels
     */
    public ElevationMap(Shape shape, int radius, boolean tiled, int height)
    {
        _shape = shape;
        _radius = Math.max(radius, 1);
        _tiled = tiled;
        _height = height;
        Rectangle2D bounds = shape.getBounds2D();
        _tileWidth = Math.max(1, (int) Math.ceil(bounds.getMaxX()));
        _tileHeight = Math.max(1, (int) Math.ceil(bounds.getMaxY()));

        double[] c = new double[6];
        double startX = 0, startY = 0, lastX = 0, lastY = 0;
        for (PathIterator it = shape.getPathIterator(null, 0.1); !it.isDone(); it.next())
        {
            int type = it.currentSegment(c);
            if (type == PathIterator.SEG_MOVETO)
            {
                startX = lastX = c[0];
                startY = lastY = c[1];
            }
            else if (type == PathIterator.SEG_LINETO)
            {
                _edges.add(new Line2D.Double(lastX, lastY, c[0], c[1]));
                lastX = c[0];
                lastY = c[1];
            }
            else if (type == PathIterator.SEG_CLOSE)
            {
                _edges.add(new Line2D.Double(lastX, lastY, startX, startY));
                lastX = startX;
                lastY = startY;
            }
        }
    }

    /** Height at the centre of pixel (x, y). */
    double getElevation(int x, int y)
    {
        if (_tiled)
        {
            x = Math.floorMod(x, _tileWidth);
            y = Math.floorMod(y, _tileHeight);
        }
        double px = x + 0.5;
        double py = y + 0.5;
        if (!_shape.contains(px, py))
            return 0;
        double distance = Double.MAX_VALUE;
        for (Line2D edge : _edges)
            distance = Math.min(distance, edge.ptSegDist(px, py));
        return _height * Math.min(distance, _radius) / _radius;
    }
}
