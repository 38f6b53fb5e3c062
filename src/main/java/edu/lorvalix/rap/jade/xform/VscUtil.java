package edu.lorvalix.rap.jade.xform;

import edu.lorvalix.rap.jade.util.JadeOrientedLonLatArea;
import edu.lorvalix.rap.util.geo.OrientedLonLatArea;
import edu.lorvalix.rap.util.log.RapLogLevel;

import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

/** Utility class for XformStrategy classes. All public static methods
 * and fields should be defined in this file.
 */
public class VscUtil
{
    public static final Logger _log =
        Logger.getLogger(VscUtil.class.getName());


    /** return an array of points describing the corners of a
     *  rectangular region of space, given a lower-left point and the
     *  extent of the region.
     */
    public static Point2D.Double[] getCorners(Point2D.Double origin,
                                              double xExtent,
                                              double yExtent)
    {
        // Order is LL, LR, UR, UL, counterclockwise when y grows upward. For origin (0,0) with
        // extents 2 and 1 it gives (0,0), (2,0), (2,1), (0,1).
        Point2D.Double[] corners = new Point2D.Double[4];

        // LL
        corners[0] = new Point2D.Double(origin.x, origin.y);

        // LR
        corners[1] = new Point2D.Double(origin.x + xExtent, origin.y);

        // UR
        corners[2] = new Point2D.Double(origin.x + xExtent, origin.y + yExtent);

        // UL
        corners[3] = new Point2D.Double(origin.x, origin.y + yExtent);

        return corners;
    }

    /**
     *  Return an array of points, including the corner points, of equally
     *  spaced sample points around a given bounding box, transformed with
     *  the given xform and normalized in longitude.
     *  numSamplePointsPerSide must be at least 2.
     */
    public static Point2D.Double[] getSampleAroundRect(Rectangle2D.Double bbox,
                                int numSamplePointsPerSide, Xform xformToUse)
    {
        // Make sure the space is valid
        if (numSamplePointsPerSide < 2)
        {
            // Fewer than two points per side would leave corners out of the sample.
            throw new RuntimeException(
                "Must request at least two sample points per side. (Requested: "
                + numSamplePointsPerSide + ")");
        }

        // warn about this unless it's called ONLY from getScreenOrViewAsLonLatArea()
        // want to give as much information as possible
        if (xformToUse.getSpan().getSrcSpaceType() == SpaceType.WORLD)
            _log.severe(
                "WARNING: Using getSampleAroundRect() to sample around a lon/lat rectangle -- dangerous! " +
                "Remember that longitude is a radial coordinate system...");

        // By looking at the lon. of the transformed bbox origin,
        // we can choose the best baseline longitude for normalization.
        // For example, if the bbox goes from 170 to 190 E, if we do the transformation
        // of each point without normalization, we'd get longitudes of:
        //   (ur: 170, ul: 170, lr:190, ll: 190)
        // And what would get written to the polyArea file would be incompletely
        // normalized and rendered, such as:
        //   (ul: 170, ll: 170, ur: 550, lr: 550)
        //
        // Note that we have to remap ALL points back into the area we want,
        // I've lumped that into this method for convenience.
        Point2D.Double originBBoxBaseWorld = new Point2D.Double();
        Point2D.Double originBBoxBaseSource = new Point2D.Double(bbox.getX(), bbox.getY());
        // Only the bbox origin sets the longitude baseline. Every sample is later shifted by the
        // same amount, so the points keep their order relative to each other.
        originBBoxBaseWorld = xformToUse.xform(originBBoxBaseSource, originBBoxBaseWorld);

        // Normalize all lon values from the standard -180 to fit the new baseline.
        double normalizedLon = lonNormalFrom(originBBoxBaseWorld.getX(), -180.0);

        // But the world we want to work in might start at something other than -180, so...
        double normalizedLonDiff = normalizedLon - originBBoxBaseWorld.getX();


        // Calculate the number of intermediate sample points we need per side.
        // Create the list that we'll return, will be filled with appropriate Point2D's.
        int numExtraPoints = numSamplePointsPerSide - 2;
        // Holds 4 corners plus numExtraPoints per side, so 4 * (numSamplePointsPerSide - 1) points
        // in all. That is 4 for 2 per side and 60 for 16 per side.
        List<Point2D.Double> samplePoints = new ArrayList<Point2D.Double>();

        // Calculate the length of each of the sides, in source units.
        double xExtent = bbox.getWidth();
        double yExtent = bbox.getHeight();

        // Uniform distribution, distance between sample points, in source units.
        double xIncrement =  xExtent/(numExtraPoints+1);
        // There are numExtraPoints + 1 gaps per side. For width 30 with 4 points per side,
        // xIncrement is 10, so the sides are sampled at offsets 0, 10, 20 and 30.
        double yIncrement =  yExtent/(numExtraPoints+1);

        // Create the sample point list at the appropriate locations
        // Start Upper-Left corner
        samplePoints.add(new Point2D.Double(bbox.getX(), bbox.getY()));
        // Move down, from upper-left to lower-left corners
        for (int i=1; i<=numExtraPoints; i++)
            samplePoints.add(new Point2D.Double(bbox.getX(), bbox.getY() + (yIncrement * i)));

        // Switch to the Lower-Left corner
        samplePoints.add(new Point2D.Double(bbox.getX(), bbox.getY() + bbox.getHeight()));
        // Sweep right, from lower-left to lower-right corner
        for (int i=1; i<=numExtraPoints; i++)
            samplePoints.add(new Point2D.Double(bbox.getX() + (xIncrement * i), bbox.getY() + bbox.getHeight()));

        // Switch to the Lower-Right corner
        samplePoints.add(new Point2D.Double(bbox.getX() + bbox.getWidth(), bbox.getY() + bbox.getHeight()));
        // Move up, from lower-right to upper-right corner
        for (int i=1; i<=numExtraPoints; i++)
            samplePoints.add(new Point2D.Double(bbox.getX() + bbox.getWidth(), bbox.getY() + bbox.getHeight() - (yIncrement * i)));

        // Switch to the Upper-Right corner
        samplePoints.add(new Point2D.Double(bbox.getX() + bbox.getWidth(), bbox.getY()));
        // Sweep left, from upper-right to upper-left corner, AKA the original starting point
        for (int i=1; i<=numExtraPoints; i++)
            samplePoints.add(new Point2D.Double(bbox.getX() + bbox.getWidth() - (xIncrement * i), bbox.getY()));

        // Apply the transformation to all of the points in the rectangle
        // A temporary point receives each transformed result.
        Point2D.Double tempPoint = new Point2D.Double();
        // Instead of appending points to a list, we write to a newly created array.
        Point2D.Double []pointsArray = new Point2D.Double[samplePoints.size()];

        // Output index i matches the walk order above: each corner, then that side's interior
        // points, going once around the rectangle.
        for (int i=0; i < samplePoints.size(); i++)
        {
            Point2D.Double curPoint = samplePoints.get(i);

            // tempPoint is reused on every pass, so each result is copied into a new point before
            // storing. Storing tempPoint itself would leave every array slot aliased to the last
            // point.
            tempPoint = xformToUse.xform(curPoint, tempPoint);

            // We then fit each normalized longitude into the desired new world.
            Point2D.Double normalizedPoint = new Point2D.Double(tempPoint.getX() + normalizedLonDiff, tempPoint.getY());

            // If the origin transforms to lon 190, normalizedLon is -170 and normalizedLonDiff is
            // -360. Every point then moves by -360, so a neighbour at 200 lands at -160.
            pointsArray[i] = normalizedPoint;
        }

        return pointsArray;
    }

    /**
     * Convert view/screen space to a longitude/latitude polygon, using the given xform.
     * The xformToUse Span must have a src type of VIEW or SCREEN, and a dst type of WORLD.
     *
     * @param view Space to be converted, with an origin, x, and y extent.
     * @param xformToUse Xform to use in converting the view space, must have source SCREEN or VIEW and destination WORLD.
     * @param numPointsPerSide The number of sample points to take along each side of the screen rectangle.
     * @return A Lon/Lat space that boundaries the view/screen space
     */
    public static OrientedLonLatArea getScreenOrViewAsLonLatArea(Space view, Xform xformToUse,
                                                               int numPointsPerSide)
    {
        // Make sure the source and destination types are defined right.
        if ((xformToUse.getSpan().getSrcSpaceType() != SpaceType.SCREEN) &&
            (xformToUse.getSpan().getSrcSpaceType() != SpaceType.VIEW))
        {
            throw new RuntimeException("Xform Span must have source type: SCREEN or VIEW. (Has "
                + xformToUse.getSpan().getSrcSpaceType() + ")");
        }
        if (xformToUse.getSpan().getDstSpaceType() != SpaceType.WORLD)
        {
            throw new RuntimeException("Xform Span must have destination type: WORLD. (Has "
                + xformToUse.getSpan().getDstSpaceType() + ")");
        }
        // Make sure we're sampling at least all four corners
        if (numPointsPerSide < 2)
        {
            throw new RuntimeException(
                "Must request at least two sample points per side. (Requested: "
                + numPointsPerSide + ")");
        }

        Rectangle2D.Double bbox = new Rectangle2D.Double(view.getOrigin().getX(),
            view.getOrigin().getY(), view.getXExtent(), view.getYExtent());

        // Passing 2 per side yields exactly the 4 corners. Both calls use the same bbox and xform,
        // so corners and perimeter share one longitude shift.
        Point2D.Double[] corners = getSampleAroundRect(bbox, 2, xformToUse);
        Point2D.Double[] perimeter = getSampleAroundRect(bbox, numPointsPerSide, xformToUse);
        // Corners and perimeter are passed as separate arrays. The perimeter is 4 *
        // (numPointsPerSide - 1) points long.
        OrientedLonLatArea area = new OrientedLonLatArea(corners, perimeter);

        return (area);
    }

    /**
     *  Build an oriented area whose corners are the corners of the given space.
     */
    public static JadeOrientedLonLatArea createOrientedAreaFromSpace(Space orig)
    {
        // Prepare the entries of the point array.
        Point2D.Double ll = new Point2D.Double(orig.getOrigin().getX(),
                                               orig.getOrigin().getY());

        Point2D.Double ul = new Point2D.Double(orig.getOrigin().getX(),
                                               orig.getOrigin().getY() +
                                               orig.getYExtent());

        Point2D.Double ur = new Point2D.Double(orig.getOrigin().getX() +
                                               orig.getXExtent(),
                                               orig.getOrigin().getY() +
                                               orig.getYExtent());

        Point2D.Double lr = new Point2D.Double(orig.getOrigin().getX() +
                                               orig.getXExtent(),
                                               orig.getOrigin().getY());

        // Order is LL, UL, UR, LR, the opposite winding to getCorners(). The same array serves as
        // both corners and perimeter, so the area is just this quadrilateral.
        Point2D.Double[] pts = new Point2D.Double[] {ll, ul, ur, lr};

        // Just reorganize things
        JadeOrientedLonLatArea convertedSpace =
            new JadeOrientedLonLatArea(pts, pts);

        convertedSpace.setName(orig.getName());

        return convertedSpace;
    }

    /**
     * create and return an Area of Interest based upon a tentative new geospatial area, the current screen/view space, and a resize mode
     *
     * @param worldPoly The proposed new Area of Interest
     * @param resizeMode how to resize the view port when creating the new AOI
     * @param currScreenSpace current view screen dimensions
     * @param xformToUse Xform from world to view coordinates
     * @param yScaleNeeded passed to createBestFitViewPortFromWorldPoly
     * @return AreaOfInterest representing the specified parameters (not yet setInCtrl'ed)
     */
    public static AreaOfInterest createAOI(OrientedLonLatArea worldPoly, 
                                           int resizeMode,
                                           ScreenSpace currScreenSpace, 
                                           Xform xformToUse, 
                                           boolean yScaleNeeded)
    {
        final Space viewport;
        // Any mode other than 888 or 777 keeps the polygon's own view bounds, with no fit to the
        // screen aspect.
        if (resizeMode != AreaOfInterest.BEST_FIT_MODE && resizeMode != AreaOfInterest.CLIP_MODE)
        {
            // Create the view port for this sub-area.
            viewport = createRescaledViewPortFromWorldPoly(worldPoly, xformToUse);
        }

        else // Modes 888 and 777 fit the view port to the screen aspect ratio
        {
            viewport = createBestFitViewPortFromWorldPoly(
                worldPoly, currScreenSpace, xformToUse, yScaleNeeded);
        }
        
        // Create and return the new AOI
        AreaOfInterest newAOI = new AreaOfInterest();
        newAOI.setWorldPolygon(worldPoly);
        newAOI.setName(worldPoly.getName());
        newAOI.setViewPortSpace(viewport);
        // The resize mode is stored so it travels with the AOI together with the viewport it
        // produced.
        newAOI.setResizeMode(resizeMode);
        return newAOI;
    }


    /**
     * create and return an AOI based upon a set specification of screen/view space
     *
     * @param viewSpace intended VIEW-type coordinates of new AOI
     * @param view2WorldXform xform to convert viewSpace into a geospatial area
     * @return AreaOfInterest specified by params but NOT YET setInCtrl'ed -- will not work properly as a call parameter!
     */
    public static AreaOfInterest createAOI(Space viewSpace, Xform view2WorldXform)
    {
        AreaOfInterest newAOI = new AreaOfInterest();
        // Samples 16 points per side, giving a 60-point perimeter. view2WorldXform must go from
        // SCREEN or VIEW to WORLD, or getScreenOrViewAsLonLatArea throws.
        newAOI.setWorldPolygon(
            VscUtil.getScreenOrViewAsLonLatArea(viewSpace, view2WorldXform, 16));
        newAOI.setName(viewSpace.getName());
        // The given view space is used as-is for the viewport; nothing here rescales it to any
        // screen.
        newAOI.setViewPortSpace(viewSpace);
        return newAOI;        
    }

    /**
     * Create a view port space from a Space (presumably, but not
     * necessarily, WORLD space and possibly having an arbitrary convex
     * quadrilateral shape) such that the new view port has the same
     * aspect ratio as the given Screen Space.
     */
    public static Space createBestFitViewPortFromWorldPoly(
        OrientedLonLatArea poly, Space screenSpace, Xform xformToUse,
        boolean yScaleNeeded)
    {
        // Create four corner points which we transform to view coordinates.
        Point2D.Double llView = xformToUse.xform(poly.getWorldLL(), new Point2D.Double());
        Point2D.Double ulView = xformToUse.xform(poly.getWorldUL(), new Point2D.Double());
        Point2D.Double urView = xformToUse.xform(poly.getWorldUR(), new Point2D.Double());
        Point2D.Double lrView = xformToUse.xform(poly.getWorldLR(), new Point2D.Double());

        // Get the minimum and maximum X and Y coordinates
        ArrayList<Point2D.Double> al = new ArrayList<Point2D.Double>();
        al.add(llView); al.add(ulView); al.add(urView); al.add(lrView);

        // Seeding the extremes with llView means the loop's first pass changes nothing.
        double minX = llView.getX();
        double maxX = llView.getX();

        double minY = llView.getY();
        double maxY = llView.getY();

        for (Point2D.Double myPt : al)
        {
            // Start with X then Y

            if (myPt.getX() < minX)
                minX = myPt.getX();

            if (myPt.getX() > maxX)
                maxX = myPt.getX();

            if (myPt.getY() < minY)
                minY = myPt.getY();

            if (myPt.getY() > maxY)
                maxY = myPt.getY();
        }

        double xViewExtent = maxX - minX;
        double yViewExtent = maxY - minY;

        // The new viewport keeps this centre. Only one extent grows to match the screen aspect.
        double xCentroid = minX + (xViewExtent / 2);
        double yCentroid = minY + (yViewExtent / 2);

        double yScale = 1.0;

        if (yScaleNeeded)
        {
            Point2D.Double worldPolyCenter = xformToUse.unxform(
                new Point2D.Double(xCentroid, yCentroid),new Point2D.Double());

            // yScale is the cosine of the centre latitude. At 60 degrees it is 0.5, so view x
            // distances count half when compared with y.
            yScale = Math.cos(Math.PI / 180.0 * worldPolyCenter.getY());
        }

        // A zero yViewExtent makes this aspect infinite or NaN.
        double viewAspect = (xViewExtent / yViewExtent) * yScale;
        
        double screenAspect =
            screenSpace.getXExtent() / screenSpace.getYExtent();

        double newXViewExtent = xViewExtent;
        double newYViewExtent = yViewExtent;
        double newXCentroid = xCentroid;
        double newYCentroid = yCentroid;

        // The smaller dimension is widened so the box only grows. With extents 100 x 50, yScale 1
        // and a 4:3 screen, the aspect is 2 > 1.333, so newYViewExtent becomes 100 / 1.333 = 75.
        if (viewAspect < screenAspect)
            newXViewExtent = (yViewExtent / yScale) * screenAspect;
        else
            newYViewExtent = (xViewExtent / screenAspect) * yScale;

        // These checks only log; the viewport is still built and returned with the zero or
        // negative extent.
        if (newXViewExtent == 0)
            _log.severe("Zero view X extent in ViewSpaceCoordinator." +
                        "createBestFitViewPortFromWorldPoly.");

        if (newYViewExtent == 0)
            _log.severe("Zero view Y extent in ViewSpaceCoordinator." +
                        "createBestFitViewPortFromWorldPoly.");

        if (newXViewExtent < 0)
            _log.severe("Negative view X extent in ViewSpaceCoordinator." +
                        "createBestFitViewPortFromWorldPoly.");

        if (newYViewExtent < 0)
            _log.severe("Negative view Y extent in ViewSpaceCoordinator." +
                        "createBestFitViewPortFromWorldPoly.");

        Space newView = new Space(SpaceType.VIEW);

        newView.setOrigin(new Point2D.Double(newXCentroid - (newXViewExtent / 2),
                                             newYCentroid - (newYViewExtent / 2)));

        newView.setXExtent(newXViewExtent);

        newView.setYExtent(newYViewExtent);

        return newView;
    }

    /**
     * Create a view port space that simply bounds the given Space,
     * without doing any re-scaling.  This is accomplished by simply
     * transforming two opposite corners of the world space
     * region into View Space.
     */
    public static Space createRescaledViewPortFromWorldPoly
        (OrientedLonLatArea poly, Xform xformToUse)
    {
        Point2D.Double worldOrigin = poly.getWorldLL();

        // Only LL and UR are used, so LR and UL play no part in the result.
        Point2D.Double worldCorner = poly.getWorldUR();

        Point2D.Double viewOrigin =
            xformToUse.xform(worldOrigin, new Point2D.Double());

        Point2D.Double viewCorner =
            xformToUse.xform(worldCorner, new Point2D.Double());

        Space newView = new Space();

        // In this case the constructor's unconfigured Space is returned: no origin or extents are
        // set, and the type is not set to VIEW.
        if (viewCorner.y == viewOrigin.y)
        {

            _log.log(
                RapLogLevel.DVLPR_WARNING, "Zero view Y extent in VscUtil." +
                "createRescaledViewPortFromWorldSpace.");

            return newView;
        }

        newView.setOrigin(viewOrigin);

        // Extents are signed differences, not absolute values. If the xform flips an axis, the
        // extent comes out negative and the origin is not the minimum corner.
        newView.setXExtent(viewCorner.x - viewOrigin.x);

        newView.setYExtent(viewCorner.y - viewOrigin.y);

        newView.setType(SpaceType.VIEW);

        return newView;
    }

    /**
     *  Use brute force to determine if all the sides of these points are simple.
     *  "Simple" means the sides don't cross from the perspective of the view coords.
     */
    public static boolean isSimplePolyInViewCoords(
        OrientedLonLatArea area, Xform worldToView)
    {
        // Verify that we've got the right transform
        if ((worldToView.getSrcSpaceType() != SpaceType.WORLD) ||
            (worldToView.getDstSpaceType() != SpaceType.VIEW))
        {
            // Only WORLD to VIEW is accepted, because the intersection test needs planar view
            // coordinates.
            throw new RuntimeException("Invalid space span for xform "
                + "passed to isSimplePolyInViewCoords()");
        }

        // Put all the world coords in a tidy little package
        Point2D.Double[] pointsPoly = area.getPerimeterArray();
        Point2D.Double[] allWorldPtsPoly =
            OrientedLonLatArea.closePolygon(pointsPoly.length, pointsPoly);

        // Convert the world poly points into view coordinates, so that we can
        // do simple line intersection tests.
        Point2D.Double[] allViewPtsPoly =
            new Point2D.Double[allWorldPtsPoly.length];

        for (int i=0; i < allWorldPtsPoly.length; i++)
        {
            Point2D.Double worldPoint = allWorldPtsPoly[i];
            Point2D.Double viewPoint = worldToView.xform(worldPoint, new Point2D.Double());
            allViewPtsPoly[i] = viewPoint;
        }

        // Iterate over the lines that would be define by our world poly, see
        // if the line overlaps with any of the other lines.
        // N.B.: This is a brute-force pairwise test of all segments.
        for (int i=0; i < allViewPtsPoly.length - 3; i++)
        {
            Point2D.Double p1 = allViewPtsPoly[i];
            Point2D.Double p2 = allViewPtsPoly[i+1];

            // Skip adjacent segments, which always share an endpoint.
            for (int j=i+2; j < allViewPtsPoly.length - 1; j++)
            {
                // The first and last segments meet at the closing point,
                // don't do that test, it'll always be true.
                if ((i == 0) && (j+1 == allViewPtsPoly.length - 1))
                    continue;

                Point2D.Double p3 = allViewPtsPoly[j];
                Point2D.Double p4 = allViewPtsPoly[j+1];

                if (Line2D.linesIntersect(p1.x, p1.y, p2.x, p2.y, p3.x, p3.y, p4.x, p4.y))
                {
                    return false;
                }
            }
        }

        return true;
    }


    /**
     * Determine if the given test point is inside the given
     * non-self-intersecting polygon, using a ray-crossing count.
     *
     * NOTE: requires a valid VIEW-type transform.
     */
    public static boolean isPointInsidePolyInViewCoords(OrientedLonLatArea area,
                                                        Point2D.Double testPoint,
                                                        Xform worldToView)
    {
        // The perimeter is used unclosed. The wrap index j = (i + n - 1) % n supplies the edge
        // from the last point back to the first. With n == 0 the loop never runs and the result is
        // false.
        Point2D.Double[] worldPoints = area.getPerimeterArray();
        int n = worldPoints.length;

        int i;
        int crossings = 0;

        // Transform the test point to view coordinates.
        Point2D.Double pt = worldToView.xform(testPoint, new Point2D.Double());

        // transform the array of polygon coordinates to view coordinates.
        Point2D.Double [] viewPoints = new Point2D.Double[n];
        for (i = 0; i < n; i++)
        {
            Point2D.Double viewPoint =
                worldToView.xform(worldPoints[i], new Point2D.Double());
            viewPoints[i] = viewPoint;
        }
        
        // Count the polygon edges crossed by a ray going in +x from the test point.
        for (i = 0; i < n; i++)
        {
            int j = (i + n - 1) % n;
            // The half-open test (> on one end, <= on the other) counts a vertex lying exactly at
            // pt.y once, not twice. It also guarantees the two y values differ, so the division
            // below never divides by zero.
            if ((viewPoints[i].y > pt.y && viewPoints[j].y <= pt.y) ||
                (viewPoints[j].y > pt.y && viewPoints[i].y <= pt.y))
            {
                double crossingX = viewPoints[j].x + (pt.y - viewPoints[j].y) *
                    (viewPoints[i].x - viewPoints[j].x) /
                    (viewPoints[i].y - viewPoints[j].y);
                if (crossingX > pt.x)
                {
                    crossings++;
                }
            }
        }

        // An odd number of crossings to the right means the point lies inside.
        return (crossings % 2 == 1);
    }

    /**
     * Normalize the supplied longitude to the range [lonCenter - 180.0, lonCenter + 180.0].
     *
     * @param lon The longitude to be normalized.
     * @param lonCenter The center of the longitude range to use in the normalization.
     * @return lon normalized to the specified range.
     */
    public static double lonNormalCenter(double lon, double lonCenter)
    {
        double fromVal = lonCenter;
        double mod = 360.0;
        double excess = lon - fromVal;

        // IEEEremainder returns a value in [-180, 180]; a quotient tie rounds to the even
        // multiple. For lon 190 and centre 0 the excess becomes -170. For lon 540 it becomes -180.
        excess = Math.IEEEremainder(excess, mod);

        return lonCenter + excess;
    }

    /**
     * Normalize the supplied longitude to the range [lonStart, lonStart + 360.0].
     *
     * @param lon The longitude to be normalized.
     * @param lonStart The start of the longitude range to use in the normalization.
     * @return lon normalized to the specified range.
     */
    public static double lonNormalFrom( double lon, double lonStart )
    {
        // Both ends of the range are kept: lonStart + 360 is returned unchanged. With lonStart
        // -180, lon 190 becomes -170, and lon -540 becomes -180. NaN fails both tests and is
        // returned as NaN.
        while ( lon < lonStart ) 
        {
            lon += 360.0;
        }

        while ( lon > lonStart + 360.0 )
        {
            lon -= 360.0;
        }

        return( lon );
    }
}
