/*
 * Copies the first numPoints Point references into a new array and records their bounding box;
 * (3,5) and (1,7) give min (1,5) and max (3,7).
 */
package edu.lorvalix.rap.jade.model.segment;

import java.awt.Point;

public class Segments
{
    private int _numPoints;
    private Point _points[];
    private Point _min, _max;

    public Segments(int numPoints, Point[] points)
    {
        _numPoints = numPoints;
        _points = new Point[numPoints];
        _max = new Point(Integer.MIN_VALUE, Integer.MIN_VALUE);
        _min = new Point(Integer.MAX_VALUE, Integer.MAX_VALUE);
        
        // points needs at least numPoints non-null entries; with zero points, min stays at
        // Integer.MAX_VALUE and max at Integer.MIN_VALUE.
        for(int i = 0; i < numPoints; i++)
        {
            Point p = points[i];
            _points[i] = p;
            if( p.x < _min.x ) _min.x = p.x;
            if( p.x > _max.x ) _max.x = p.x;
            if( p.y < _min.y ) _min.y = p.y;
            if( p.y > _max.y ) _max.y = p.y;
        }
    }

    public Point[] getPoints()
    {
        return _points;
    }

    public Point getMin()
    {
        return _min;
    }

    public Point getMax()
    {
        return _max;
    }
}
