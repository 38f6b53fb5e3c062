package edu.lorvalix.rap.util.geo;

import edu.lorvalix.rap.util.greatCircle.GreatCircleRoute;

/**
 * A path is an ordered array of lon/lat points plus a positive width in statute miles. The great
 * circle route is set only by resample, so it stays null otherwise.
 */
public class LonLatPath {

    private LonLatPoint[] _pathPoints;
    private float _pathWidthInStatuteMiles;
    private GreatCircleRoute _greatCircleRoute = null;

    public LonLatPath(LonLatPoint[] pathPoints, float pathWidthInStatuteMiles) {
        setPathPoints(pathPoints);
        setPathWidthInStatuteMiles(pathWidthInStatuteMiles);
    }

    /**
     * The given points are treated as waypoints, and after construction the path holds the route's
     * sample points instead.
     */
    public LonLatPath(LonLatPoint[] pathPoints, float pathWidthInStatuteMiles, int numSamplePoints) {
        this(pathPoints, pathWidthInStatuteMiles);
        resample(numSamplePoints);
    }

    public LonLatPath(LonLatPoint[] pathPoints, float pathWidthInStatuteMiles, float sampleDistanceInStatuteMiles) {
        this(pathPoints, pathWidthInStatuteMiles);

        // For example, a 95 mile path with 10 mile spacing gives (int)9.5 + 1 = 10, and the extra
        // point at the end of calculateNumSamplePoints makes it 11 samples.
        int numDesiredPoints = calculateNumSamplePoints(sampleDistanceInStatuteMiles);
        resample(numDesiredPoints);
    }

    /**
     * Each point is cloned so that the copy and the source never share mutable LonLatPoint
     * instances. The great circle route is not copied, so a clone returns null from
     * getGreatCircleRoute.
     */
    private LonLatPath(LonLatPath other) {

        LonLatPoint[] otherPoints = other.getPathPoints();
        LonLatPoint[] points = new LonLatPoint[otherPoints.length];
        for (int i = 0; i < otherPoints.length; i++) {
            points[i] = (LonLatPoint)otherPoints[i].clone();
        }

        setPathPoints(points);
        setPathWidthInStatuteMiles(other.getPathWidthInStatuteMiles());
    }

    public Object clone() {
        return new LonLatPath(this); 
    }

    /**
     * Two paths are equal when their widths match exactly and their points are equal element by
     * element in the same order. The great circle route is not compared.
     */
    public boolean equals(Object obj) {
        if (super.equals(obj)) {
            return true;
        }
        if (obj instanceof LonLatPath) {
            LonLatPath other = (LonLatPath)obj;

            if (this.getPathWidthInStatuteMiles() != other.getPathWidthInStatuteMiles()) {
                return false;
            }
            if (this.getPathPoints().length != other.getPathPoints().length) {
                return false;
            }
            LonLatPoint[] points = this.getPathPoints();
            for (int i = 0; i < points.length; i++) {
                if (!points[i].equals(other.getPathPoints()[i])) {
                    return false;
                }
            }

            return true;
        }
        return false;
    }

    /**
     * calculate the number of sample points needed for the GreatCircleRoute, based on a desired resolution of sampleDistanceInStatuteMiles
     * @param sampleDistanceInStatuteMiles the desired resolution in statute miles
     * @return the number of sample points to give one sampleDistanceInStatuteMiles resolution 
     */
    protected int calculateNumSamplePoints(float sampleDistanceInStatuteMiles) {

        double totalDistanceSM = getTotalPathDistanceInStatuteMiles();

        // determine the number of points to create
        //
        int numDesiredPoints = (int)(totalDistanceSM / sampleDistanceInStatuteMiles) + 1;

        // add one more point to be sure the end segment is covered
        numDesiredPoints++;

        return numDesiredPoints;
    }

    /**
     * Waypoints are added in path order, and the route's samples then replace the path points.
     * Calling this twice resamples the already sampled points, not the original waypoints.
     */
    protected void resample(int numSamplePoints) {
        GreatCircleRoute route = new GreatCircleRoute();
        route.setNSamplePoints(numSamplePoints);

        for (int i = 0; i < getPathPoints().length; i++) {
            route.addWayPoint(getPathPoints()[i]);
        }

        route.computeSamplePoints();

        LonLatPoint[] samplePoints = route.getSamplePoints();
        setPathPoints(samplePoints);

        _greatCircleRoute = route;
    }

    /**
     * @param points the point array to set. must not be null.
     */
    public void setPathPoints(LonLatPoint[] points) {
        if (points == null) {
            throw new NullPointerException();
        }
        // The array is stored by reference, so later changes by the caller show through this path.
        _pathPoints = points;
    }

    /**
     * @param pathWidthInStatuteMiles the path width to set
     */
    public void setPathWidthInStatuteMiles(float pathWidthInStatuteMiles) {
        // Zero and negative widths are rejected, so every area built from this path has a nonzero
        // extent.
        if (pathWidthInStatuteMiles <= 0) {
            throw new IllegalArgumentException("Distance must be positive");
        }
        _pathWidthInStatuteMiles = pathWidthInStatuteMiles;
    }

    /**
     * @return _pathPoints
     */
    public LonLatPoint[] getPathPoints() {
        return _pathPoints;
    }

    /**
     * @return _greatCircleRoute
     */
    public GreatCircleRoute getGreatCircleRoute() {
        return _greatCircleRoute;
    }

    /**
     * @return _pathWidthInStatuteMiles
     */
    public float getPathWidthInStatuteMiles() {
        return _pathWidthInStatuteMiles;
    }

    /**
     * Gets the total length of this path
     *
     * @return the sum of the distances between all WayPoint(s) for this path
     */
    public double getTotalPathDistanceInStatuteMiles() {

        LonLatPoint lastPoint = null;

        double totalDistanceKm = 0;

        // A path with fewer than two points has a total length of 0.
        for (int i = 0; i < getPathPoints().length; i++) {
            LonLatPoint curPoint = getPathPoints()[i];

            if (i == 0) {
                lastPoint = curPoint;
            }
            else {
                double[] rTheta = GeoConstants.latLonToRTheta(lastPoint.getLatitude(), lastPoint.getLongitude(), 
                    curPoint.getLatitude(), curPoint.getLongitude());

                // Element 0 of the range/bearing pair is summed as kilometres and converted to
                // statute miles on return.
                totalDistanceKm += rTheta[0];


                lastPoint = curPoint;
            }
        }

        // km per statute mile
        return totalDistanceKm / GeoConstants.KM_PER_STATUTE_MILE;
    }


    /**
     * Returns an array of closed areas defined by this path. The LonLatArea[] array
     * should be the same length as pathPoints[] - 1. In other words, 1 LonLatArea for
     * each line segment connecting the pathPoints[]. 
     *
     * @return LonLatArea[], see above description
     */
    public LonLatArea[] getAreas() {

        // There is one area per segment. A single point yields an empty array, and an empty points
        // array makes the size negative and throws.
        LonLatArea[] areas = new LonLatArea[_pathPoints.length - 1];

        LonLatPoint[] pathPoints = _pathPoints;
        LonLatPoint lastPoint = null;

        for (int i = 0; i < pathPoints.length; i++) {
            LonLatPoint curPoint = pathPoints[i];

            if (i == 0) {
                lastPoint = curPoint;
            }
            else {
                areas[i - 1] = getAreaForSegment(lastPoint, curPoint, _pathWidthInStatuteMiles);

                lastPoint = curPoint;
            }
        }

        return areas;
    }

    /**
     * Given the path width in statute miles, return an array of lon/lat points defining the closed
     * area defined by 2 waypoints and the segment connecting them.
     *
     * @param startPoint the starting point of the path segment
     * @param endPoint the ending point of the path segment
     * @param pathWidthInStatuteMiles the path width for which to return lon/lat points defining the area of the specified flight
     * @return an array of lon/lat points defining the closed area of the specified flight segment
     */
    public static LonLatArea getAreaForSegment(LonLatPoint startPoint, LonLatPoint endPoint, 
                                          float pathWidthInStatuteMiles)  {


        // km per statute mile
        double pathWidthInKm = pathWidthInStatuteMiles * GeoConstants.KM_PER_STATUTE_MILE;

        // for each way point create a polygon start point
        double[] startRTheta = GeoConstants.latLonToRTheta(startPoint.getLatitude(), startPoint.getLongitude(), 
            endPoint.getLatitude(), endPoint.getLongitude());

        // This is the bearing from start toward end. The end point's bearing back toward start is
        // roughly opposite it, which is why the same +90 and -90 offsets land on matching sides.
        double startTheta = startRTheta[1];

 
        // calculate new lon/lat 1
        //
        double[] s1Points = GeoConstants.latLonPlusRTheta(startPoint.getLatitude(), startPoint.getLongitude(), 
            pathWidthInKm, startTheta + 180);
        // s1 lies one path width behind the start, opposite the heading, so the area also covers
        // points slightly before the waypoint.
        LonLatPoint s1 = new LonLatPoint(s1Points[1], s1Points[0]);


        // calculate new point 2
        //
        double s2Points[] = GeoConstants.latLonPlusRTheta(s1.getLatitude(), s1.getLongitude(), pathWidthInKm, 
            startTheta - 90);
        // s2 and s3 are offset sideways from s1 by one path width. Together with s1 they form the
        // back edge of the area.
        LonLatPoint s2 = new LonLatPoint(s2Points[1], s2Points[0]);

        // calculate new point 3
        //
        double s3Points[] = GeoConstants.latLonPlusRTheta(s1.getLatitude(), s1.getLongitude(), pathWidthInKm, 
            startTheta + 90);
        LonLatPoint s3 = new LonLatPoint(s3Points[1], s3Points[0]);
 
        double[] endRTheta = GeoConstants.latLonToRTheta(endPoint.getLatitude(), endPoint.getLongitude(), 
            startPoint.getLatitude(), startPoint.getLongitude());

        double endTheta = endRTheta[1];


        // calculate new point 1
        //
        double[] e1Points = GeoConstants.latLonPlusRTheta(endPoint.getLatitude(), endPoint.getLongitude(), 
            pathWidthInKm, endTheta + 180);
        // e1 lies one path width beyond the end point, which mirrors s1.
        LonLatPoint e1 = new LonLatPoint(e1Points[1], e1Points[0]);


        // calculate new point 2
        //
        double[] e2Points = GeoConstants.latLonPlusRTheta(e1.getLatitude(), e1.getLongitude(), pathWidthInKm, endTheta + 90);
        LonLatPoint e2 = new LonLatPoint(e2Points[1], e2Points[0]);


        // calculate new point 3
        //
        double[]e3Points = GeoConstants.latLonPlusRTheta(e1.getLatitude(), e1.getLongitude(), pathWidthInKm, endTheta - 90);
        LonLatPoint e3 = new LonLatPoint(e3Points[1], e3Points[0]);
 

        // The order s2, e2, e1, e3, s3, s1 walks the outline once around the six corners. The
        // first point is not repeated to close the ring.
        LonLatPoint[] area = new LonLatPoint[] {
            s2, e2, e1, e3, s3, s1 
        };

        return new LonLatArea(area.length, area);
    }
}
