/*
 * Represents a 2D line segment between two stored end points. Its slope and y-intercept are
 * derived once, in the constructor. Points come either as Point2D.Double or as LonLatPoint, mapped
 * to x = longitude and y = latitude. Vertical segments (equal x) get the sentinel constant as both
 * slope and intercept instead of a division by zero. The bounding-box helpers feed
 * isBetweenEndPoints and isOverlap, while pointOfIntersection pairs the AWT segment test with a
 * determinant formula to find where two segments meet.
 */
package edu.lorvalix.rap.util.geo;

import java.awt.geom.Line2D;
import java.awt.geom.Point2D;

public class Line {
    public Line() {}
    private double _yIntercept;
    private double _slope;
    private Point2D.Double[] _endPoints;
    /**
     * Sentinel stored as both slope and y-intercept when the end points share an x value;
     * isVerticalLine is the direct test, since a very steep real segment can also have a large
     * slope.
     */
    public static double VERTICAL_LINE_SLOPE = 999999999;
    public static double VERTICAL_LINE_Y_INT = VERTICAL_LINE_SLOPE;
    public static final int NUM_POINTS = 2;
    
    public Line(Point2D.Double point1, Point2D.Double point2){
        // End points must be assigned first, because isVerticalLine, computeSlope and
        // computeYIntercept all read _endPoints through getEndPoints.
        _endPoints = setEndPoints(point1, point2);
        boolean isVertical = isVerticalLine();
        // Example: (1,2) to (3,6) gives slope (2-6)/(1-3) = 2 and intercept 2 - 1*2 = 0.
        _slope = computeSlope(_endPoints);
        if(!isVertical){
            _yIntercept = computeYIntercept(_endPoints, _slope);
        } else {
            _yIntercept = VERTICAL_LINE_Y_INT;
        }
    }
    
    public Line(LonLatPoint point1, LonLatPoint point2){
        // Longitude becomes x and latitude becomes y, so the slope is latitude change per unit of
        // longitude.
        Point2D.Double tempPoint1 = new Point2D.Double(point1.getLongitude(), point1.getLatitude()); 
        Point2D.Double tempPoint2 = new Point2D.Double(point2.getLongitude(), point2.getLatitude()); 
        _endPoints = setEndPoints(tempPoint1, tempPoint2);
        boolean isVertical = isVerticalLine();
        _slope = computeSlope(_endPoints);
        if(!isVertical){
            _yIntercept = computeYIntercept(_endPoints, _slope);
        } else {
            _yIntercept = VERTICAL_LINE_Y_INT;
        }
    }
    
    public double getSlope(){
        return this._slope;
    }
    
    public double getYIntercept(){
        return this._yIntercept;
    }
    
    public Point2D.Double[] getEndPoints(){
        return this._endPoints;
    }
    
    /**
     * Puts the two given references into a new two-element array in argument order; the caller
     * assigns the result to the field.
     */
    public Point2D.Double[] setEndPoints(Point2D.Double pt1, Point2D.Double pt2){
        Point2D.Double[] endPoints = new Point2D.Double[NUM_POINTS];
        endPoints[0] = pt1;
        endPoints[1] = pt2;
        return endPoints;
    }
    
    /**
     * The vertical check reads this line's stored end points, not the argument. Otherwise the y
     * difference over the x difference gives the same value whichever point comes first.
     */
    public double computeSlope(Point2D.Double[] points){
        double deltaX = points[0].getX() - points[1].getX();
        boolean isVertical = isVerticalLine();
        double slope = isVertical ? VERTICAL_LINE_SLOPE : (points[0].getY() - points[1].getY()) / (deltaX);
        return slope;
    }
    
    /**
     * Exact double comparison: any nonzero x difference counts as non-vertical and yields a
     * finite, possibly huge slope.
     */
    public boolean isVerticalLine(){
        Point2D.Double[] endPts = getEndPoints();
        if(endPts[0].getX() == endPts[1].getX()){
            return true;
        }
        return false;
    }
    
    public boolean isHorizontalLine(){
        Point2D.Double[] endPts = getEndPoints();
        if(endPts[0].getY() == endPts[1].getY()){
            return true;
        }
        return false;
    }
    
    /**
     * Solves y = slope*x + b at the first end point; the second point gives the same b up to
     * rounding.
     */
    public double computeYIntercept(Point2D.Double[] points, double slope){
        double yIntercept1;
        boolean isVertical = isVerticalLine();
        yIntercept1 = isVertical ? VERTICAL_LINE_Y_INT : ((points[0].getY() - (points[0].getX() * slope)));
        return yIntercept1;
    }
    
    /**
     * The array overloads work on any two-point array, while the no-argument versions below use
     * this line's end points; on a tie the first point's value is returned.
     */
    public double getMaxX(Point2D.Double[] points){
        return points[0].getX() >= points[1].getX() ? points[0].getX() : points[1].getX();
    }

    public double getMinX(Point2D.Double[] points){
        return points[0].getX() <= points[1].getX() ? points[0].getX() : points[1].getX();
    }
    
    public double getMaxY(Point2D.Double[] points){
        return points[0].getY() >= points[1].getY() ? points[0].getY() : points[1].getY();
    }
    
    public double getMinY(Point2D.Double[] points){
        return points[0].getY() <= points[1].getY() ? points[0].getY() : points[1].getY();
    }
    
    public double getMinX(){
        Point2D.Double[] endPts = getEndPoints();
        double x1 = endPts[0].getX();
        double x2 = endPts[1].getX();
        return x1 <= x2 ? x1 : x2;
    }

    public double getMaxX(){
        Point2D.Double[] endPts = getEndPoints();
        double x1 = endPts[0].getX();
        double x2 = endPts[1].getX();
        return x1 >= x2 ? x1 : x2;
    }
    
    public double getMinY(){
        Point2D.Double[] endPts = getEndPoints();
        double y1 = endPts[0].getY();
        double y2 = endPts[1].getY();
        return y1 <= y2 ? y1 : y2;
    }
    
    public double getMaxY(){
        Point2D.Double[] endPts = getEndPoints();
        double y1 = endPts[0].getY();
        double y2 = endPts[1].getY();
        return y1 >= y2 ? y1 : y2;
    }
    
    /**
     * Inclusive bounding-box test only, so a point off the segment but inside its box also passes.
     * For example, (2,0) passes against (0,0)-(2,2).
     */
    public static boolean isBetweenEndPoints(Point2D.Double singlePoint, Line line){
        if(singlePoint.getX() >= line.getMinX() && singlePoint.getX() <= line.getMaxX() &&
           singlePoint.getY() >= line.getMinY() && singlePoint.getY() <= line.getMaxY()){
                return true;
        }
        return false;
    }
    
    /**
     * Returns true as soon as any endpoint falls inside the other line's bounding box, on both
     * axes. The callers pass collinear segments, for which this means the two share a stretch.
     */
    public boolean isOverlap(Line line2){
        int overlapCounter = 0;
        Point2D.Double[] endPts1 = getEndPoints();
        Point2D.Double[] endPts2 = line2.getEndPoints();
        // Each pass tests end i of this line against line2's box, then end i of line2 against this
        // line's box, so at most four tests run.
        for(int i = 0; i < Line.NUM_POINTS; i++){
            if(endPts1[i].getX() >= line2.getMinX() && endPts1[i].getX() <= line2.getMaxX() &&
               endPts1[i].getY() >= line2.getMinY() && endPts1[i].getY() <= line2.getMaxY()){
                return true;
            } else if(endPts2[i].getX() >= this.getMinX() && endPts2[i].getX() <= this.getMaxX() &&
                      endPts2[i].getY() >= this.getMinY() && endPts2[i].getY() <= this.getMaxY()){
                return true;
            }
        }
        return false;
    }
        
    /**
     * Line2D.linesIntersect treats the inputs as finite segments and counts touching as meeting,
     * so the formula below runs only for segments that really share a point.
     */
    public Point2D.Double pointOfIntersection(Line other){
        // returns intersection point of two lines, or null if they don't intersect
        boolean doesIntersect = Line2D.linesIntersect(this.getEndPoints()[0].getX(), this.getEndPoints()[0].getY(),
                                                      this.getEndPoints()[1].getX(), this.getEndPoints()[1].getY(),
                                                      other.getEndPoints()[0].getX(), other.getEndPoints()[0].getY(),
                                                      other.getEndPoints()[1].getX(), other.getEndPoints()[1].getY());
        
        if(!doesIntersect){
            return null;
        }

        Point2D.Double intersectPoint = new Point2D.Double();
        double x1 = this.getEndPoints()[0].getX();
        double y1 = this.getEndPoints()[0].getY();
        double x2 = this.getEndPoints()[1].getX();
        double y2 = this.getEndPoints()[1].getY();

        double x3 = other.getEndPoints()[0].getX();
        double y3 = other.getEndPoints()[0].getY();
        double x4 = other.getEndPoints()[1].getX();
        double y4 = other.getEndPoints()[1].getY();

        // Determinant form of the line-line intersection. The shared denominator is zero for
        // parallel lines; collinear segments that touch pass the test above and get an endpoint
        // that lies on both.
        if(det( x1-x2, y1-y2, x3-x4, y3-y4) == 0){
            // Collinear case: the first of this line's end points inside the other's box is
            // returned as a new copy, then the other's end points are tried against this line.
            for(Point2D.Double pt : this.getEndPoints()){
                if(isBetweenEndPoints(pt, other)){
                    return new Point2D.Double(pt.getX(), pt.getY());
                }
            }
            for(Point2D.Double pt : other.getEndPoints()){
                if(isBetweenEndPoints(pt, this)){
                    return new Point2D.Double(pt.getX(), pt.getY());
                }
            }
            return null;
        }
        // Worked example: (0,0)-(2,2) with (0,2)-(2,0) gives denominator det(-2,-2,-2,2) = -8,
        // det(x1,y1,x2,y2) = 0 and det(x3,y3,x4,y4) = -4, so x = (0*-2 - (-2)(-4))/-8 = 1 and
        // likewise y = 1.
        intersectPoint.x = det( det( x1, y1, x2, y2), x1-x2, det( x3, y3, x4, y4), x3-x4) /
                det( x1-x2, y1-y2, x3-x4, y3-y4);
        intersectPoint.y = det( det( x1, y1, x2, y2), y1-y2, det( x3, y3, x4, y4), y3-y4) /
                det( x1-x2, y1-y2, x3-x4, y3-y4);

        return intersectPoint;
    }

    /**
     * Determinant of the 2x2 matrix with rows (a,b) and (c,d).
     */
    static double det(double a,double b,
                      double c,double d){
        return a*d - b*c;
    }
}
