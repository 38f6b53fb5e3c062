package edu.lorvalix.rap.util.geo;

import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.logging.Logger;

/**
 * Orders arbitrary points along a multi-segment path. Each point goes to the segment whose area
 * centroid is nearest, and each segment's points are then ordered by their projection onto the
 * segment line.
 */
public class LonLatPathSorter {
    /**
     * This small key increment separates points at equal distance, so that none overwrites another
     * in a sorted map.
     */
    public static final double DISTANCE_OFFSET = 1.e-10;

    private static Logger _log = Logger.getLogger(LonLatPathSorter.class.getName());

    /**
     * sort a LonLatPoint path by determining the closest path segment each point belongs to,
     * and then use linear algebra to organize it into the correct order along the path segment
     *
     * @param unsortedList
     * @param initialWayPoints
     * @param path
     * @param pathWidthInStatuteMiles
     * @return sorted list, or the unsorted list if not all points could be sorted
     */
    public List<GeoLocation> sortLonLatPointPath(List<GeoLocation> unsortedList, List<GeoLocation> initialWayPoints,
                                      LonLatPath path, float pathWidthInStatuteMiles) {
        List<GeoLocation> sortedList = new ArrayList<>();
        List<Map<Object, GeoLocation>> segmentsWithSortedPoints = getLonLatPathSegments(unsortedList, initialWayPoints,
                path, pathWidthInStatuteMiles);


        // collect the sorted points of all segments in order

        for (Map singleSegmentMap : segmentsWithSortedPoints) {
            // The values come out in ascending distance order, and segments are visited in path
            // order, so the concatenation follows the path.
            Collection coll = singleSegmentMap.values();
            for (Object aColl : coll) {
                GeoLocation loc = (GeoLocation) aColl;
                sortedList.add(loc);

            }
        }

        // check that total number of points in segments matches number of original path points
        if (sortedList.size() != unsortedList.size()) {
            _log.warning("Unsuccessful sorting of points: some unsorted points do not lie within flight path segments " + unsortedList.size() + "->" + sortedList.size());
            return unsortedList;
        }
        else {
            return sortedList;
        }


    }

    /**
     *
     * @param unsortedPathPoints Any data or other points along the path to be sorted
     * @param waypoints Points defining the path to be sorted
     * @param path Additional path information
     * @param pathWidthInStatuteMiles Width of the path (in statute miles) used to form mask area to assign points
     * @return  Parent list indexed by segment number, TreeMap of sorted path points
     */
    public List<Map<Object, GeoLocation>> getLonLatPathSegments(List<GeoLocation> unsortedPathPoints, 
                List<GeoLocation> waypoints, LonLatPath path, float pathWidthInStatuteMiles) {

        List<GeoLocation[]> pathSegments = new ArrayList<>();
        // The areas from path.getAreas() are indexed against this segment count. The path must not
        // have more areas than waypoints.size() - 1, or the assignment indexes past the segment
        // lists.
        int numSegments = waypoints.size() - 1;

        List<GeoLocation[]> segmentEndPoints = getSegmentEndPoints(waypoints, numSegments, pathWidthInStatuteMiles);
        for (GeoLocation[] singleEndPt : segmentEndPoints) {
            pathSegments.add(singleEndPt);
        }


        List<Map<Object, GeoLocation>> segmentsWithPoints = assignGeoLocationsToSegments(unsortedPathPoints, 
            pathSegments, path, pathWidthInStatuteMiles);

        return segmentsWithPoints;

    }


    /**
     * return the start and end point for each path segment, each extended outward by the path width
     *
     * @param segmentWaypoints
     * @param numSegments
     * @param pathWidthInStatuteMiles
     * @return  List of starting and ending points of each segment
     */
    public List<GeoLocation[]> getSegmentEndPoints(List<GeoLocation> segmentWaypoints, int numSegments,
                                        float pathWidthInStatuteMiles) {
        List<GeoLocation[]> segmentEndPoints = new ArrayList<>();


        // km per statute mile
        double distanceInKm = GeoConstants.KM_PER_STATUTE_MILE * pathWidthInStatuteMiles;
        for (int i = 0; i < numSegments; i++) {
            float startLon = segmentWaypoints.get(i).getLongitude();
            float startLat = segmentWaypoints.get(i).getLatitude();
            float endLon = segmentWaypoints.get(i + 1).getLongitude();
            float endLat = segmentWaypoints.get(i + 1).getLatitude();

            double[] startRTheta = GeoConstants.latLonToRTheta(startLat, startLon, endLat, endLon);
            double[] endRTheta = GeoConstants.latLonToRTheta(endLat, endLon, startLat, startLon);

            double startTheta = startRTheta[1];
            double endTheta = endRTheta[1];

            // Each end is pushed outward by the path width, so points lying within the width
            // before the first waypoint still project between the extended start and the real
            // start.
            double[] extrapolatedStart = GeoConstants.latLonPlusRTheta(startLat, startLon, distanceInKm, startTheta + 180);


            double[] extrapolatedEnd = GeoConstants.latLonPlusRTheta(endLat, endLon, distanceInKm, endTheta + 180);

            // The array is created as LonLatPoint[] because calculateDistanceAlongPath casts both
            // end points to LonLatPoint.
            GeoLocation[] endPoints = new LonLatPoint[2];

            endPoints[0] = new LonLatPoint(extrapolatedStart[1], extrapolatedStart[0]);
            endPoints[1] = new LonLatPoint(extrapolatedEnd[1], extrapolatedEnd[0]);

            segmentEndPoints.add(endPoints);
        }

        return segmentEndPoints;


    }


    /**
     * assign each point in the provided flight trajectory to a nearby path segment, using the centroid of the
     * path area defined for each wayPoint pair
     *
     * @param allGeoLocationsInEntirePath
     * @param emptyPathSegments
     * @param path
     * @param pathWidthInStatuteMiles
     * @return  List of maps of sorted GeoLocations, one per segment
     */
    public List<Map<Object, GeoLocation>> assignGeoLocationsToSegments(List<GeoLocation> allGeoLocationsInEntirePath,
                List<GeoLocation[]> emptyPathSegments, LonLatPath path, float pathWidthInStatuteMiles) {

        // first assign the points to path segment line by simple proximity to segment path
        // then apply the rest of the algorithm
        //

        // initialize the list of points for each segment
        List<GeoLocation>[] segmentsWithPoints = (ArrayList<GeoLocation>[]) new ArrayList[emptyPathSegments.size()];
        for (int i = 0; i < emptyPathSegments.size(); i++) {
            segmentsWithPoints[i] = new ArrayList<GeoLocation>();
        }


        // break path into areas above to assign the points
        List<LonLatPoint> segmentAreaCentroids = new ArrayList<LonLatPoint>();
        LonLatArea[] areas = path.getAreas();

        for (LonLatArea ar : areas) {
            segmentAreaCentroids.add(new LonLatPoint(ar.getLonCentroid(), ar.getLatCentroid()));
        }


        for (GeoLocation singlePt : allGeoLocationsInEntirePath) {

            // segment numbers sorted by distance to the point
            TreeMap<Double, Integer> distanceMap = new TreeMap<Double, Integer>();

            for (LonLatPoint centroidPt : segmentAreaCentroids) {

                // indexOf returns the first equal centroid, so segments with identical centroids
                // all map to the lowest index.
                int segmentNumber = segmentAreaCentroids.indexOf(centroidPt);

                // calculate distances between each centroid and point
                double dist = calcDistanceBetweenTwoLonLatPoints(centroidPt, new LonLatPoint(singlePt.getLongitude(), singlePt.getLatitude()));

                // resolve ordering problem of points of equal distance (i.e. for right-angle triangles)
                if (distanceMap.containsKey(dist)) {
                    // The later segment's key is nudged upward, so on an exact tie the earlier
                    // segment is returned by firstKey.
                    dist += 0.0000001;
                }

                distanceMap.put(dist, segmentNumber);

            }

            // the closest centroid decides the segment
            double key = distanceMap.firstKey();

            segmentsWithPoints[distanceMap.get(key)].add(singlePt);
        }


        // now find linear order of each point in each segment from start of each segment
        //
        int segmentNumber = 0;
        int sortedPointCount = 0;

        List<Map<Object, GeoLocation>> segmentsWithOrderedPoints = new ArrayList<>();
        for (List<GeoLocation> segmentsWithPoint : segmentsWithPoints) {

            // Segment lists, areas and end-point pairs share one index, so their order must stay
            // aligned.
            Map<Object, GeoLocation> map = calculateDistanceAlongPath(segmentsWithPoint, emptyPathSegments.get(segmentNumber));

            segmentsWithOrderedPoints.add(map);
            segmentNumber++;
            sortedPointCount += map.size();
        }

        return segmentsWithOrderedPoints;
    }


    /** Reorder the segmentPointSet in the sequential order along the path
     *
     * @param singleSegment  Set of GeoLocations defining a segmentPointSet
     * @param segmentEndPoints   Starting and ending points of segmentPointSet
     * @return Reordered TreeMap points along the segmentPointSet
     */
    public Map<Object, GeoLocation> calculateDistanceAlongPath(List<GeoLocation> singleSegment, 
                                                                    GeoLocation[] segmentEndPoints) {

        // points keyed and sorted by distance along the segment
        TreeMap<Object, GeoLocation> sortedSegmentPointsMap = new TreeMap<Object, GeoLocation>();


        GeoLocation segmentStartPoint = segmentEndPoints[0];
        GeoLocation segmentEndPoint = segmentEndPoints[1];


        // The line is built in plain lon/lat degrees, treating the segment as straight on a flat
        // plane.
        Line segmentLine = new Line((LonLatPoint)segmentStartPoint, (LonLatPoint)segmentEndPoint);

        double slope = segmentLine.getSlope();
        double yInt = segmentLine.getYIntercept();


        Point2D.Double[] segEndPts = segmentLine.getEndPoints();
        boolean isVertical = segmentLine.isVerticalLine();
        boolean isHorizontal = segmentLine.isHorizontalLine();


        // Distances are measured from the extended start point, not from the waypoint itself.
        double x0 = segEndPts[0].getX();
        double y0 = segEndPts[0].getY();


        // find point along segment path we are in (using linear algebra) or choose closest endpoint
        //
        for (GeoLocation pt : singleSegment) {

            double x = pt.getLongitude();
            double y = pt.getLatitude();

            Double distance;

            // catch the trivial cases where we have vertical or horizontal lines

            if (isVertical || (yInt == Line.VERTICAL_LINE_Y_INT)) {
                // use y value for vertical lines
                distance = (y - y0) * (y - y0);
            }
            else {

                if (isHorizontal) {
                    // use x value for horizontal lines
                    distance = (x - x0) * (x - x0);
                }
                else {

                    // project the cur point orthogonally to the segment

                    double bb = y + (x / slope);
                    // The perpendicular through (x, y) has slope -1/slope and intercept bb, and
                    // this is where it meets the segment line. For example, with slope 1,
                    // intercept 0 and point (2, 0): bb = 2, xx = 2 / 2 = 1, yy = 1.
                    double xx = (bb - yInt) / (slope + (1.0 / slope));
                    double yy = xx * slope + yInt;

                    // squared distance of the projected point from the segment start
                    distance = (x0 - xx) * (x0 - xx) + (y0 - yy) * (y0 - yy);
                }
            }


            // resolve ordering problem of points of equal distance
            //    
            while (sortedSegmentPointsMap.containsKey(distance)) {
                // The loop repeats until the key is unused, so no point is dropped, and tied
                // points keep their input order.
                distance += DISTANCE_OFFSET;
            }
            sortedSegmentPointsMap.put(distance, pt);
        }

        return sortedSegmentPointsMap;
    }


    /**
     * Returns the squared planar difference in degrees with no square root and no wrap at ±180. It
     * is only meant for ranking centroids by nearness.
     */
    public double calcDistanceBetweenTwoLonLatPoints(LonLatPoint firstPt, LonLatPoint secondPt) {

        double deltaLon = firstPt.getLongitude() - secondPt.getLongitude();
        double deltaLat = firstPt.getLatitude() - secondPt.getLatitude();

        double distance = deltaLon * deltaLon + deltaLat * deltaLat;
        return distance;
    }
}
