package edu.lorvalix.rap.util.geo;

import edu.lorvalix.rap.util.log.RapLogLevel;

import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

/**
 * A longitude/latitude area that is in a lat/lon coordinate space.  This class has four corners, but 
 * the perimiter is not limited to those points.
 */
public class OrientedLonLatArea implements Cloneable, Serializable, GeoArea
{
    // edge codes returned by intersects(LonLatPoint, double)
    public static final int NO_EDGE = 0;
    public static final int N_EDGE = 1;
    public static final int E_EDGE = 2;
    public static final int S_EDGE = 3;
    public static final int W_EDGE = 4;

    protected java.awt.geom.Point2D.Double _worldLL, _worldUL, _worldUR, _worldLR;
    protected String _name = "";
    protected boolean _isRectangular = false;

    private ArrayList<LonLatPoint> _perimeter = new ArrayList<>();
    
    private static final Logger _log = Logger.getLogger(OrientedLonLatArea.class.getName());

    /** Constructor */
    public OrientedLonLatArea()
    {
        // The corners stay null after this constructor. Methods that read them, such as equals,
        // toString, hasNaNPoints and intersects, need corners set first.
        _perimeter.clear();
    }
    /** Constructor 
     * 
     * @param corners array 
     * @param points - array Point2D.Double
     */
    public OrientedLonLatArea(Point2D.Double[] corners, Point2D.Double[] points)
    {
        this(corners, LonLatPoint.convert(points));
     }
    
    /** Constructor 
     * 
     * @param corners - array of double
     * @param points - array LonLatPoint
     */
    public OrientedLonLatArea(Point2D.Double[] corners, LonLatPoint[] points)
    {
        setCorners(corners);
        setPerimeter(points);
    }
    
    /** Constructor 
     * 
     * @param cornersRect - x, y, width, height
     * @param points - array of PointsPoint
     */
    public OrientedLonLatArea(java.awt.geom.Rectangle2D.Double cornersRect, Point2D.Double[] points)
    {
        java.awt.geom.Point2D.Double[] cornersArray = new java.awt.geom.Point2D.Double[4];
        // Corners are built with y increasing upward. For the rect (-105, 35, 10, 5) they are
        // LL(-105,35), UL(-105,40), UR(-95,40) and LR(-95,35), so setCorners marks the area
        // rectangular.
        cornersArray[0] = new java.awt.geom.Point2D.Double(cornersRect.getX(), cornersRect.getY());
        cornersArray[1] = new java.awt.geom.Point2D.Double((cornersRect.getX()), (cornersRect.getY()+cornersRect.getHeight()));
        cornersArray[2] = new java.awt.geom.Point2D.Double((cornersRect.getWidth()+cornersRect.getX()),
                (cornersRect.getHeight()+cornersRect.getY()));
        cornersArray[3] = new java.awt.geom.Point2D.Double((cornersRect.getWidth()+cornersRect.getX()),
                (cornersRect.getY()));
        setCorners(cornersArray);
        setPerimeter(points);
    }
    
    /** Constructor 
     * 
     * @param cornersRect - x, y, width, height
     * @param points - array of PointsPoint
     */
    public OrientedLonLatArea(java.awt.geom.Rectangle2D.Double cornersRect, LonLatPoint[] points)
    {
        this (cornersRect, LonLatPoint.convert(points));
    }
    
    /** Constructor 
     * Constructor that <em>attempts</em> to convert the passed LonLatArea into the new-fangled
     * type...this only works if the corners are sent in in the correct order and if there are 
     * no corners in the perimeter!
     * @param area 
     * */
    public OrientedLonLatArea(final LonLatArea area)
    {
        // SW, NW, NE and SE map onto LL, UL, UR and LR in the order setCorners expects.
        this(new java.awt.geom.Point2D.Double[] { area.getSWcorner(), area.getNWcorner(), area.getNEcorner(), area.getSEcorner() }, area.getLonLatPoints());
    }

    /** Constructor 
     * 
     * @param area - OrientedLonLatArea
     */
    protected OrientedLonLatArea(final OrientedLonLatArea area)
    {
    _worldLL = (Point2D.Double) area._worldLL.clone();
    _worldUL = (Point2D.Double) area._worldUL.clone();
    _worldUR = (Point2D.Double) area._worldUR.clone();
    _worldLR = (Point2D.Double) area._worldLR.clone();
    _name = area._name;
    _isRectangular = area._isRectangular;
    // The list is new, but it holds the same LonLatPoint objects as the source area. The corners,
    // in contrast, are cloned.
    _perimeter = new ArrayList<>(area._perimeter);
    }

    /** clone() 
     * 
     * @return Object
     */
    @Override
    @SuppressWarnings("CloneDoesntCallSuperClone")
    public Object clone()
    {
    return new OrientedLonLatArea(this);
    }

    /**
     * Bounds the perimeter and corners of the current polygon to valid lon/lats (i.e. -180 <= longitude <= 180 and -90 <= latitude <= 90)
     * @return A new area with the <em>clipped</em> values
     */
    public OrientedLonLatArea getBounded()
    {
        final List<LonLatPoint> boundedPoints = new ArrayList<>();
        
        for (LonLatPoint point : _perimeter) {
            // Each coordinate is clamped on its own, with no wrap-around: a longitude of 190
            // becomes 180, not -170. The name is not carried over to the new area, and the
            // rectangular flag is recomputed from the clamped corners.
            boundedPoints.add(new LonLatPoint(Math.min(Math.max(point.getLongitude(), -180.0), 180.0), Math.min(Math.max(point.getLatitude(), -90.0), 90.0)));
        }

        Point2D.Double worldLL = new Point2D.Double(Math.min(Math.max(_worldLL.getX(), -180), 180), Math.min(Math.max(_worldLL.getY(), -90), 90));
        Point2D.Double worldUL = new Point2D.Double(Math.min(Math.max(_worldUL.getX(), -180), 180), Math.min(Math.max(_worldUL.getY(), -90), 90));
        Point2D.Double worldUR = new Point2D.Double(Math.min(Math.max(_worldUR.getX(), -180), 180), Math.min(Math.max(_worldUR.getY(), -90), 90));
        Point2D.Double worldLR = new Point2D.Double(Math.min(Math.max(_worldLR.getX(), -180), 180), Math.min(Math.max(_worldLR.getY(), -90), 90));

        return new OrientedLonLatArea(new java.awt.geom.Point2D.Double[] {worldLL, worldUL, worldUR, worldLR}, boundedPoints.toArray(new LonLatPoint[boundedPoints.size()]));
    }

    /**
     * Does this polygon contain the GeoLocation?  This method utilizes the longitude and latitude component of the point.
     *
     * @param point The GeoLocation point that is tested.
     * @return True if the point lies in the polygon, false if it does not.
     */
    public boolean contains(GeoLocation point)
    {
        return contains(point.getLongitude(), point.getLatitude());
    }

    /**
     * Does this polygon contain the latitude/longitude pair?  Uses a ray crossing count over the perimeter.
     *
     * @param lon The longitude that is tested
     * @param lat The latitude that is tested
     * @return True if the point lies in the polygon, false if it does not.
     */
    public boolean contains(float lon, float lat) 
    {
         // The perimeter is treated as implicitly closed: for i = 0 the previous index wraps to n
         // - 1, so no repeated closing point is needed. An empty perimeter gives n = 0 and always
         // returns false.
         Point2D.Double[] points = getPointsArray();
         int n = points.length;
         int crossings = 0;
         Point2D.Double q = new Point2D.Double();
         q.x = lon;
         q.y = lat;

         for (int i=0; i<n; i++) 
         {
                int i1=(i+n-1)%n;
                // An edge counts only when its endpoints straddle the test latitude, with the
                // lower end inclusive and the upper end exclusive. A vertex lying exactly on the
                // ray is therefore counted once, not twice. Horizontal edges never pass this test,
                // so the division below never divides by zero.
                if (points[i].y>q.y && points[i1].y<=q.y || points[i1].y>q.y && points[i].y<=q.y) 
                {
                     // Longitude at which the edge crosses the test latitude; only crossings east
                     // of the point are counted. For the square (0,0),(0,10),(10,10),(10,0) and
                     // the point (5,5), only the edge at x = 10 lies east, giving 1 crossing,
                     // which is odd, so the point is inside.
                     double x=points[i1].x+(q.y-points[i1].y)*(points[i].x-points[i1].x)/
                          (points[i].y-points[i1].y);
                     if (x>q.x) crossings++;
                }
         }

         return (crossings%2==1);
    }

    /**
     * Is every perimeter point of the passed polygon contained in this polygon?
     * @param polyArea - the polygon that is tested
     * @return True if all points of the passed polygon lie in this polygon
     */
    public boolean contains(final OrientedLonLatArea polyArea) 
    {
        // Only the passed polygon's vertices are tested, not its edges. A passed polygon with an
        // empty perimeter gives 0 == 0 and so counts as contained.
        boolean contains = false;

        int numPointsContained = 0;
        
        java.awt.geom.Point2D.Double[] polyPoints = polyArea.getPointsArray();
        
        // Get all of the points in the polygon in float lat/lon
        final LonLatPoint[] llPoints = LonLatPoint.convert(polyPoints);

        // Check each for containment
        for (int i = 0; i < llPoints.length; i++) 
        {
           if (contains( llPoints[i].getLongitude(), llPoints[i].getLatitude())) {
                numPointsContained++;
            }
        }

        // Only return true if the polygon is totally contained
        if (numPointsContained == llPoints.length) {
            contains = true;
        }

        return contains;
    }

    /**
     * Determines which edge (N, E, S or W) of this polygon the point lies near.
     * @param point - lon/lat point
     * @param radius - fraction of the area width, must be >= 0 and <= 1
     * @return one of the edge codes, NO_EDGE if the point lies near no edge
     */
    public int intersects(LonLatPoint point, double radius)
    {
        java.awt.geom.Point2D.Double[] points = getPerimeterArray();
        int n = points.length;
        int crossings = 0;
        java.awt.geom.Point2D.Double q = new java.awt.geom.Point2D.Double();
        
        // A radius outside [0, 1] is logged and replaced by 1, the full width, rather than
        // rejected.
        if ((radius>1.0)||(radius<0.0)) {
            _log.log(RapLogLevel.DVLPR_WARNING,"LonLatArea.intersects() radius: "+radius+" must be between 0 and 1!");
            radius = 1.;
        }
        
        // getBounds reads the first perimeter point, so this throws on an empty perimeter before
        // any edge is examined.
        Rectangle2D.Double bounds = this.getBounds();
        java.awt.geom.Point2D.Double min = new java.awt.geom.Point2D.Double(bounds.x, bounds.y);
        java.awt.geom.Point2D.Double max = new java.awt.geom.Point2D.Double(bounds.x + bounds.width,
                bounds.y + bounds.height);
        
        // The tolerance is in degrees, scaled from the LL to LR longitude span. With LL x = -100,
        // LR x = -80 and radius 0.1, rad is 2 degrees.
        double rad = Math.abs(this.getWorldLR().getX() - this.getWorldLL().getX()) * radius;
        
        q.x = point.getLongitude();
        q.y = point.getLatitude();
        
        for (int i=0; i<n; i++) {
            int i2=(i+n-1)%n;
            // Both endpoints of the edge are widened by rad in x and y. The point must fall inside
            // that widened range in both directions. The first matching edge, in perimeter order,
            // decides the result.
            if (((points[i].y + rad > q.y && points[i2].y - rad <= q.y) || 
                 (points[i2].y + rad > q.y && points[i].y - rad <= q.y)) && 
                ((points[i].x + rad > q.x && points[i2].x - rad <= q.x) || 
                  points[i2].x + rad > q.x && points[i].x - rad <= q.x)) {
                // An edge that spans more longitude than latitude is classed as N or S, otherwise
                // as E or W. The side is then chosen by whichever bounding-box edge the point is
                // closer to. Equal distances give S_EDGE or W_EDGE.
                if (Math.abs(points[i].x - points[i2].x) > Math.abs(points[i].y - points[i2].y))
                {
                    // North or South edge
                    if (Math.abs(max.y - q.y) < Math.abs(min.y - q.y)) return N_EDGE;
                    else return S_EDGE;
                }
                else
                {
                    // West or East edge
                    if (Math.abs(max.x - q.x) < Math.abs(min.x - q.x)) return E_EDGE;
                    else return W_EDGE;
                }
            }
        }
                
        return NO_EDGE;
    }

    /**
     * Returns <code>true</code> if there is an intersection between the edges of this polygon and the passed polygon.
     * This does not return true if one polygon is entirely contained in another.
     * @param area
     * @return true if any edge of this polygon intersects an edge of the passed polygon
     */
    public boolean edgesIntersect(final OrientedLonLatArea area)
    {
        double X, Y;
        // Assume not intersecting
        int intersectingLineCount = 0;
        // Get the points of the polygon
        java.awt.geom.Point2D.Double[] pointsPoly1 = getPerimeterArray();
        java.awt.geom.Point2D.Double[] pointsPoly2 = area.getPerimeterArray();

        // ensure that the poly is closed
        java.awt.geom.Point2D.Double[] allPtsPoly1 = closePolygon(pointsPoly1.length, pointsPoly1);
        // Closing both point lists adds the segment from the last point back to the first, which
        // the segment loops below would otherwise miss.
        java.awt.geom.Point2D.Double[] allPtsPoly2 = closePolygon(pointsPoly2.length, pointsPoly2);
        
        List<Line> poly1Lines = new ArrayList<>();
        List<Line> poly2Lines = new ArrayList<>();

        /*
         * Fill line segment lists with line segments
         */
        for (int i=0; i < allPtsPoly1.length - 1; i++) {
            // create the line segment between consecutive points
            poly1Lines.add(new Line(allPtsPoly1[i], allPtsPoly1[i + 1]));
        }

        for (int j=0; j < allPtsPoly2.length - 1; j++) {
            // create the line segment between consecutive points
            poly2Lines.add(new Line(allPtsPoly2[j], allPtsPoly2[j + 1]));
        }

        // Loop through the line segments of the first polygon
        for (Line poly1Line : poly1Lines) {

            /*
             * For each line segment of the first polygon do comparison against each line segment of the second polygon
             */
            for (Line poly2Line : poly2Lines) 
            {
                double b1;
                double b2;
                double m1;
                double m2;
                // y-intercepts of both segments
                b1 = poly1Line.getYIntercept();
                b2 = poly2Line.getYIntercept();

                // slopes of both segments
                m1 = poly1Line.getSlope();
                m2 = poly2Line.getSlope();

                /*
                 * Test for vertical line
                 */
                Line line1 = poly1Line;
                Line line2 = poly2Line;
                // If both segments are vertical
                if ((line1.isVerticalLine() && line2.isVerticalLine())) {

                    java.awt.geom.Point2D.Double[] ptsL1 = line1.getEndPoints();
                    java.awt.geom.Point2D.Double[] ptsL2 = line2.getEndPoints();

                    // Both vertical: they intersect if they share the same x value and overlap
                    if ((ptsL1[0].getX() == ptsL2[0].getX()) && line1.isOverlap(line2)) {
                        intersectingLineCount++;
                    }
                } 
                else if ((line1.isVerticalLine() && !line2.isVerticalLine()) || (!line1.isVerticalLine() && line2.isVerticalLine()))
                {
                    // Intersection point between a vertical line and a non-vertical line

                    java.awt.geom.Point2D.Double[] ptsL1 = line1.getEndPoints();
                    java.awt.geom.Point2D.Double[] ptsL2 = line2.getEndPoints();
                    java.awt.geom.Point2D.Double point;

                    if (line1.isVerticalLine()) 
                    {
                    // Find the height of the intersection point using the slope and y-intercept of the non-vertical line and the x value of the vertical line
                        Y = ptsL1[0].getX() * line2.getSlope() + line2.getYIntercept();
                        point = new java.awt.geom.Point2D.Double(ptsL1[0].getX(), Y);
                    } 
                    else 
                    {
                        // Find the height of the intersection point using the slope and y-intercept of the non-vertical line and the x value of the vertical line
                        Y = ptsL2[0].getX() * line1.getSlope() + line1.getYIntercept();
                        point = new java.awt.geom.Point2D.Double(ptsL2[0].getX(), Y);
                    }
                    // Check to make sure the point is within both line segments
                    if ( Line.isBetweenEndPoints(point, line1) && Line.isBetweenEndPoints(point, line2))
                    {
                        intersectingLineCount++;
                    }
                }
                // Check to see if the lines are parallel
                else if (m1 == m2) {
                    // if they are parallel and they have the same y-intercept
                    if (b1 == b2) {
                        // if they overlap
                        if (poly1Line.isOverlap(poly2Line)) {
                            intersectingLineCount++;
                        }
                    }
                }
                else
                {
                    // Intersection point between two non-parallel, non-vertical lines

                    // Find the x value of the intersection by solving the two lines for the same x value
                    X = (b2 - b1) / (m1 - m2);

                    // Find the height of the intersection point using the slope and y-intercept
                    Y = m1 * X + b1;

                    // Create the intersection point
                    java.awt.geom.Point2D.Double intersectingPoint = new java.awt.geom.Point2D.Double(X, Y);

                    // Check to make sure the point is within both line segments
                    if (Line.isBetweenEndPoints(intersectingPoint, poly1Line)
                            && Line.isBetweenEndPoints(intersectingPoint, poly2Line))
                        intersectingLineCount++;
                }
            }
        }
        // Any single touching or crossing pair of segments is enough. The count is not used beyond
        // being greater than zero.
        return (intersectingLineCount > 0);
    }

    /**
     * Does this polygon intersect, contain or lie within the passed polygon?
     * @param area
     * @return true if the edges intersect or one polygon contains the other
     */
    public boolean intersects(final OrientedLonLatArea area)
    {
        // Does the polygon intersect any of the sides (lines) of the passed polygon
        if (edgesIntersect(area)) {
            return true;
        }
        else if (contains(area)) {
            return true;
        }
        else if (area.contains(this)) {
            return true;
        }
        return false;
    }
    
    /**
     * Returns true if any of the corners or perimeter points are NaN values
     * @return true if any NaN value is found
     */
    public boolean hasNaNPoints()
    {
        if( Double.isNaN( _worldLL.getX() ) || Double.isNaN( _worldLL.getY() ) || Double.isNaN( _worldUL.getX() ) ||
            Double.isNaN( _worldUL.getY() ) || Double.isNaN( _worldUR.getX() ) || Double.isNaN( _worldUR.getY() ) ||
            Double.isNaN( _worldLR.getX() ) || Double.isNaN( _worldLR.getY() ) )
        {
            return true;
        }
        
        // Any NaN longitude or latitude makes the result true. An empty perimeter leaves the
        // result to the corners alone.
        for (LonLatPoint myPt : _perimeter) {
            if (!Double.isNaN(myPt.getLongitude()) && !Double.isNaN(myPt.getLatitude())) {
                continue;
            } else {
                return true;
            }
        }
        
        return false;
    }

    /**
     * Ensures that the passed polygon is closed (i.e. end point equals the beginning point)
     * @param numPoints - the number of points in the passed polygon
     * @param points - the array of polygon points
     * @return The points of the closed polygon in geometry 2D.double format
     */
    public static java.awt.geom.Point2D.Double[] closePolygon(int numPoints, java.awt.geom.Point2D.Double[] points)
    {
        java.awt.geom.Point2D.Double[] closedPolyPoints;
        
        // ensure that the poly is closed
        if (!points[0].equals(points[numPoints - 1]))
        {
            numPoints++;
        }
        
        closedPolyPoints = new java.awt.geom.Point2D.Double[numPoints];
        // Copies all but the last slot, which always receives a new copy of the first point. Four
        // open points give five entries; five points already closed stay five, with the last
        // replaced by a copy. The other entries are the caller's own Point2D objects, not copies.
        System.arraycopy(points, 0, closedPolyPoints, 0, numPoints - 1);
        closedPolyPoints[numPoints - 1] = new java.awt.geom.Point2D.Double(closedPolyPoints[0].getX(),
                closedPolyPoints[0].getY());
        
        return closedPolyPoints;
    }
    
    public LonLatPoint[] getLonLatPoints() 
    {
        // The array is new, but its elements are the perimeter's own point objects. getPoints
        // returns clones instead.
        return _perimeter.toArray(new LonLatPoint[_perimeter.size()]);
    }
    
    private void setCorners(java.awt.geom.Point2D.Double[] corners)
    {
        if( corners.length != 4 )
        {
            // Corner order is always LL, UL, UR, LR (indices 0 to 3), and every constructor builds
            // its array in that order.
            throw new RuntimeException( "OrientedLonLatArea needs exactly four corners (Got " + corners.length + ")" );
        }
        
        // cloned in the setX methods...
        setWorldLL( (java.awt.geom.Point2D.Double) corners[0].clone() );
        setWorldUL( (java.awt.geom.Point2D.Double) corners[1].clone() );
        setWorldUR( (java.awt.geom.Point2D.Double) corners[2].clone() );
        setWorldLR( (java.awt.geom.Point2D.Double) corners[3].clone() );
        
        // The area is rectangular only when it is axis-aligned: the bottom corners share y, the
        // top corners share y, the left corners share x and the right corners share x, all by
        // exact equality.
        if (getWorldLL().getY() == getWorldLR().getY() && getWorldUL().getY() == getWorldUR().getY() && getWorldLL().getX() == getWorldUL().getX()
              && getWorldLR().getX() == getWorldUR().getX())
        {
            setIsRectangular(true);
        } 
        else
        {
            setIsRectangular(false);
        }

    }

    /**
     * Set the four corners of the view
     * @param ll - Lower Left
     * @param ul - Upper Left
     * @param ur - Upper Right
     * @param lr - Lower Right
     * @throw NullPointerException if ANY of the passed corners are null! 
     */
    protected void setCorners(java.awt.geom.Point2D.Double ll, java.awt.geom.Point2D.Double ul, java.awt.geom.Point2D.Double ur,java.awt.geom.Point2D.Double lr)
  {
    setWorldLL((java.awt.geom.Point2D.Double) ll.clone());
    setWorldUL((java.awt.geom.Point2D.Double) ul.clone());
    setWorldUR((java.awt.geom.Point2D.Double) ur.clone());
    setWorldLR((java.awt.geom.Point2D.Double) lr.clone());
    
    if ((getWorldLL().getY() == getWorldLR().getY())&&
            (getWorldUL().getY() == getWorldUR().getY())&&
            (getWorldLL().getX() == getWorldUL().getX())&&
            (getWorldLR().getX() == getWorldUR().getX())) {
        setIsRectangular(true);
    }
    else {
        setIsRectangular(false);
    }
    
    return;
  }

    private void setPoints(LonLatPoint[] points)
    {
        // Replaces the whole perimeter and stores the passed point objects themselves, not copies.
        _perimeter.clear();
        for( int i = 0; i < points.length; ++i )
        {
            _perimeter.add( points[i] );
        }
    }
    
    protected void setPerimeter(java.awt.geom.Point2D.Double[] points) {
        setPoints(LonLatPoint.convert(points));
    }
    
    private void setPerimeter(LonLatPoint[] points) {
        setPoints(points);
    }
    
    public java.awt.geom.Point2D.Double[] getPerimeterArray() {
         return LonLatPoint.convert(_perimeter.toArray(new LonLatPoint[_perimeter.size()]));
    }
    public List<GeoLocation> getPerimeter() {
        return getPoints();
    }
    @Override
    public List<GeoLocation> getPoints() {
        List<GeoLocation> pointsCopy = new ArrayList<>();
        for( LonLatPoint point : _perimeter ) {
            pointsCopy.add( (LonLatPoint)point.clone() );
        }
        return pointsCopy;
    }
    
    /**
     * Get a Rectangle2D.Double that contains the extents of this object's perimeter.
     * @return a Rectangle2D.Double that contains this area's aerial extents.
     */
    @Override
    public java.awt.geom.Rectangle2D.Double getBounds()
    {
        // The perimeter must hold at least one point, since get(0) on an empty list throws
        // IndexOutOfBoundsException. The bounds come from the perimeter only; the four corners are
        // ignored.
        double minX = _perimeter.get(0).getLongitude();
        double maxX = _perimeter.get(0).getLongitude();
        double minY = _perimeter.get(0).getLatitude();
        double maxY = _perimeter.get(0).getLatitude();

        for (LonLatPoint myPt : _perimeter) {
            if (myPt.getLongitude() < minX) {
                minX = myPt.getLongitude();
            }
            if (myPt.getLongitude() > maxX) {
                maxX = myPt.getLongitude();
            }
            if (myPt.getLatitude() < minY) {
                minY = myPt.getLatitude();
            }
            if (myPt.getLatitude() > maxY) {
                maxY = myPt.getLatitude();
            }
        }

        java.awt.geom.Rectangle2D.Double bounds = new java.awt.geom.Rectangle2D.Double(minX, minY, (maxX - minX), (maxY - minY));
        return bounds;
       
    }
    
    /**
     * Get the center of this polygon's bounds as a GeoLocation.  
     * @return the center of this polygon's bounds.
     */
    @Override
    public GeoLocation getCentroid()
    {
        final java.awt.geom.Rectangle2D.Double bounds = this.getBounds();
        // This is the centre of the bounding box, not an area-weighted centroid. Bounds (-105, 35,
        // 10, 5) give (-100, 37.5).
        return new LonLatPoint(bounds.getCenterX(), bounds.getCenterY());
    }

    public java.awt.geom.Point2D.Double getWorldLL() {
        return _worldLL;
    }
    public void setWorldLL(java.awt.geom.Point2D.Double ll) {
        _worldLL = (java.awt.geom.Point2D.Double) ll.clone();
    }
    public java.awt.geom.Point2D.Double getWorldUL() {
        return _worldUL;
    }
    public void setWorldUL(java.awt.geom.Point2D.Double ul) {
        if( ul == null )
        {
            _log.severe( "Cannot setWorldUL to null" );
        }
        _worldUL = (java.awt.geom.Point2D.Double) ul.clone();
    }
    public java.awt.geom.Point2D.Double getWorldUR() {
        return _worldUR;
    }
    public void setWorldUR(java.awt.geom.Point2D.Double ur) {
        _worldUR = (java.awt.geom.Point2D.Double) ur.clone();
    }
    public java.awt.geom.Point2D.Double getWorldLR() {
        return _worldLR;
    }
    public void setWorldLR(java.awt.geom.Point2D.Double lr) {
        _worldLR = (java.awt.geom.Point2D.Double) lr.clone();
    }

    public boolean getIsRectangular()
    {
        return _isRectangular;
    }
    public void setIsRectangular(boolean is)
    {
        _isRectangular = is;
    }

    public String getName() {
        return _name;
    }
    public void setName(String nm) {
        // A null name is stored as "", so equals can call _name.equals without a null check.
        if( nm == null ) {
            _name = "";
        } else {
            _name = nm;
        }
    }
    
    private java.awt.geom.Point2D.Double[] getPointsArray() {
        int i = 0;
        java.awt.geom.Point2D.Double[] pointsCopy = new java.awt.geom.Point2D.Double[_perimeter.size()];
        for (LonLatPoint pt : _perimeter) {
            pointsCopy[i++] = LonLatPoint.convert(pt);
        }
        return pointsCopy;
    }

    @Override
    public boolean equals(final Object o)
    {
        if( o == this )
        {
            return true;
        }
        if( !(o instanceof OrientedLonLatArea) )
        {
            return false;
        }
        
        OrientedLonLatArea other = (OrientedLonLatArea) o;
        
        // corners are compared with a small tolerance
        
        if( Math.abs( _worldLL.x - other._worldLL.x ) > 1.e-7 )
        {
            return false;
        }
        if( Math.abs( _worldLL.y - other._worldLL.y ) > 1.e-7 )
        {
            return false;
        }
        
        if( Math.abs( _worldUL.x - other._worldUL.x ) > 1.e-7 )
        {
            return false;
        }
        if( Math.abs( _worldUL.y - other._worldUL.y ) > 1.e-7 )
        {
            return false;
        }

        if( Math.abs( _worldUR.x - other._worldUR.x ) > 1.e-7 )
        {
            return false;
        }
        if( Math.abs( _worldUR.y - other._worldUR.y ) > 1.e-7 )
        {
            return false;
        }

        if( Math.abs( _worldLR.x - other._worldLR.x ) > 1.e-7 )
        {
            return false;
        }
        if( Math.abs( _worldLR.y - other._worldLR.y ) > 1.e-7 )
        {
            return false;            
        }

        if( !_name.equals( other._name ) )
        {
            return false;
        }
        
        if( _isRectangular != other._isRectangular )
        {
            return false;
        }
        
        if( _perimeter.size() != other._perimeter.size() )
        {
            return false;
        }

        int count = 0;
        for (LonLatPoint myPt : _perimeter) {
            LonLatPoint otherPt = other._perimeter.get(count);

            if (myPt.getLongitude() != otherPt.getLongitude()) {
                return false;
            }
            if (myPt.getLatitude() != otherPt.getLatitude()) {
                return false;
            }
            count++;
        }

        return true;
    }
    
  @Override
  public java.lang.String toString()
  {
    return "\nOrientedLonLatArea:\n"+
        this._worldUL.getX()+" : "+this._worldUL.getY()+"\t\t\t\t"+this._worldUR.getX()+" : "+this._worldUR.getY()+"\n"+
        this._worldLL.getX()+" : "+this._worldLL.getY()+"\t\t\t\t"+this._worldLR.getX()+" : "+this._worldLR.getY()+
        "\nPerimeter: "+_perimeter.size()+" : "+getBounds();
  }
}
