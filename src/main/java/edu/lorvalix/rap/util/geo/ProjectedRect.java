/*
 * A LonLatArea built from a list of Point2D.Double coordinates, which the constructor copies into
 * an array, converts with LonLatPoint.convert and stores through setPoints.
 */
package edu.lorvalix.rap.util.geo;

import java.awt.Point;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.List;

public class ProjectedRect extends LonLatArea {
    private List<Point> _points = new ArrayList<Point>();

    public ProjectedRect() {
    }

    public ProjectedRect(List<Point2D.Double> points) {
        Point2D.Double[] pointArray = new Point2D.Double[points.size()];
        points.toArray(pointArray);
        this.setPoints(LonLatPoint.convert(pointArray));
    }
}
