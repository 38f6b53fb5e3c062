package edu.lorvalix.rap.util.geo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The class PathProximityFilter takes a list of <code>GeoLocation</code>s and a <code>LonLatPath</code> as inputs, and
 * filters the <code>GeoLocation</code>s, removing all locations that are not within a certain distance of
 * the path.  The filtration method in use can be changed (see getFiltrationMethod(), setFiltrationMethod()).
 *
 */
public class PathProximityFilter {
    /**
     * Integer codes accepted by setFiltrationMethod. filter throws IllegalStateException for any
     * other value when it runs, not when the value is set.
     */
    public static final int POINT_TO_POINT_METHOD = 1;

    public static final int OVERLAPPING_GRID_METHOD = 2;

    public static final int POLYGON_FOR_EACH_SEGMENT_METHOD = 3;

    public static final String FILTRATION_METHOD_POINT_TO_POINT = "POINT_TO_POINT";

    public static final String FILTRATION_METHOD_OVERLAPPING_GRID = "OVERLAPPING_GRID";

    public static final String FILTRATION_METHOD_POLYGON_FOR_EACH_SEGMENT = "POLYGON_FOR_EACH_SEGMENT";

    /**
     * New filters use the per-segment polygon test unless told otherwise.
     */
    private int _filtrationMethod = POLYGON_FOR_EACH_SEGMENT_METHOD;

    private LonLatPath _path;

    /**
     * This leaves the path null. setPath must be called before filter, which reads _path on its
     * first step.
     */
    public PathProximityFilter() {
        super();
    }

    public PathProximityFilter(LonLatPath path) {
        super();
        // The null check is made only here. setPath stores whatever it is given.
        if(path == null) throw new NullPointerException();
        _path = path;
    }
    
    public LonLatPath getPath() {
        return _path;
    }
    
    public void setPath(LonLatPath path) {
        _path = path;
    }

    /**
     *  This method keeps only the instances of <code>GeoLocation</code> that are within a predetermined
     *  distance from the <code>LonLatPath</code> assigned to this object.
     *
     * @return  A List of GeoLocations that appear in locations that are in close proximity to
     * the <code>LonLatPath</code> assigned to this object.
     */
    public List<GeoLocation> filter(List<GeoLocation> locations) {
        // The bounds start at the opposite extremes so the first path point replaces all four.
        // With no path points they stay inverted.
        double minLat = 90;
        double minLon = 180;
        double maxLat = -90;
        double maxLon = -180;
        LonLatPoint[] pathPoints = _path.getPathPoints();

        //Find the minimum area region that will encompass the path
        for (LonLatPoint curPoint : pathPoints) {
            double curLat = curPoint.getLatitude();
            double curLon = curPoint.getLongitude();

            if (curLat < minLat) {
                minLat = curLat;
            }

            if (curLat > maxLat) {
                maxLat = curLat;
            }

            if (curLon < minLon) {
                minLon = curLon;
            }

            if (curLon > maxLon) {
                maxLon = curLon;
            }
        }

        // Find the change in lat/lon from the center of the path so we know the area to search for
        double latChange = calcLatChangeFromDistance(_path.getPathWidthInStatuteMiles());

        // Take the greatest magnitude of the latitudes covenred by the path to use in calculations
        // of lon based on distances
        double greatestMagnitudeLat = Math.max(Math.abs(maxLat), Math.abs(minLat));

        // Find the change in longitude from the center of the path to search for points
        // versus a path width distance to the left
        double lonChange = calcLonChangeFromDistance(_path.getPathWidthInStatuteMiles(),
                greatestMagnitudeLat);

        //Enlarge the path area to encompass a boundary around the polyline
        minLat -= latChange;
        // Longitude padding uses the path latitude farthest from the equator, where a degree of
        // longitude is shortest, so the padding is wide enough along the whole path. Example: a 10
        // mile width pads 0.1446 degrees of latitude and, at 60 degrees, about 0.289 degrees of
        // longitude.
        minLon -= lonChange;

        maxLat += latChange;
        maxLon += lonChange;

        // Filter using one of the available algorithms
        List<GeoLocation> filteredGeoLocations;
        // Only the grid method uses the padded box and the degree changes. The other two methods
        // work from the path and the locations alone.
        if (_filtrationMethod == POINT_TO_POINT_METHOD) {
            filteredGeoLocations = filterByPoint(locations);
        } else if (_filtrationMethod == OVERLAPPING_GRID_METHOD) {
            filteredGeoLocations = filterByOverlappingGrid(locations, latChange, lonChange, minLat,
                    minLon, maxLat, maxLon);
        } else if (_filtrationMethod == POLYGON_FOR_EACH_SEGMENT_METHOD) {
            filteredGeoLocations = filterByPolygonForEachSegment(locations);
        } else {
            throw new IllegalStateException("PathProximityFilter: filterData: invalid filtration method.");
        }

        return filteredGeoLocations;
    }

    /**
     *  This filtration routine steps through every data point and checks its
     *  distance against every point in the polyline.  This is very slow, but uses a minimum of memory.
     *
     * @param pois List of data points to be filtered
     *
     * @return  A List of GeoLocations that appear in pois that are in close proximity to
     * the <code>LonLatPath</code> assigned to this object.
     */
    protected List<GeoLocation> filterByPoint(List<GeoLocation> pois) {

        // Distance is measured to path vertices only, not to the segments between them. A location
        // is added at most once, in input order.
        List<GeoLocation> filteredGeoLocations = new ArrayList<>();

        LonLatPoint[] pathPoints = _path.getPathPoints();

        // Check each point as a function of its distance from the track
        for (Object poi : pois) {
            GeoLocation curGeoLocation = (GeoLocation) poi;

            double lat = curGeoLocation.getLatitude();
            double lon = curGeoLocation.getLongitude();

            // Check its distance from every point on the track
            for (LonLatPoint curPoint : pathPoints) {
                // Being exactly the path width away from a vertex still counts as inside.
                if (curPoint.distanceInMiles(lon, lat) <= _path.getPathWidthInStatuteMiles()) {
                    filteredGeoLocations.add(curGeoLocation);
                    break;
                }
            }
        }
        return filteredGeoLocations;
    }


    /**
     * This speedup routine filters out obvious data points by lat/lon lines.  It does this by dividing the general area around the path
     * in to a grid and assigning each point to a grid cell.  Since a unit measurement of longitude is smaller than one of latitude,
     * each grid cell in the normalized grid is two units in each dimension.
     *
     * @param pois <code>List</code> of <code>GeoLocation</code>s to be filtered
     * @param maxDistanceInLat <code>double</code> distance in degrees latitude corresponding to the statute miles width of the path
     * @param maxDistanceInLon <code>double</code> distance in degrees longitude corresponding to the statute miles width of the path
     * @param minLat <code>double</code> minimum geographic latitude of the grid region
     * @param minLon <code>double</code> minimum geographic longitude of the grid region
     * @param maxLat <code>double</code> maximum geographic latitude of the grid region
     * @param maxLon <code>double</code> maximum geographic longitude of the grid region
     *
     * @return  <code>List</code> of <code>GeoLocation</code>s that appear in <code>pois</code> that are within the width
     * of the <code>LonLatPath</code> assigned to this object.
     */
    protected List<GeoLocation> filterByOverlappingGrid(List<GeoLocation> pois, double maxDistanceInLat,
                                                        double maxDistanceInLon, double minLat, double minLon,
                                                        double maxLat, double maxLon) {
        // The bounds must enclose every path vertex. Otherwise the vertex cell indices computed
        // below fall outside the grid.
        LonLatPoint[] pathPoints = _path.getPathPoints();

        //Define search boundaries
        double extentX = maxLon - minLon;
        double extentY = maxLat - minLat;

        // Cells are twice the padding on each side, so one neighbouring cell is enough to cover
        // the padding around a location.
        double dx = maxDistanceInLon * 2;
        double dy = maxDistanceInLat * 2;

        // The +1 covers the remainder left by truncation. Example: an extent of 1.0 degree with dx
        // 0.2892 gives 3 + 1 = 4 columns.
        int nx = (int) (extentX / dx) + 1;
        int ny = (int) (extentY / dy) + 1;

        // For any nonzero distance both ratios are 0.5. Every location below therefore goes either
        // left or right, and either down or up, whenever that neighbour exists.
        double distanceToDxRatio = maxDistanceInLon / dx;
        double distanceToDyRatio = maxDistanceInLat / dy;

        // Create and initialize a grid to store the GeoLocations
        List<GeoLocation>[][] lonLatGrid = new List[nx][ny];

        for (int x = 0; x < nx; x++) {
            for (int y = 0; y < ny; y++) {
                lonLatGrid[x][y] = new ArrayList<GeoLocation>();
            }
        }

        // Assigning each GeoLocation to a portion of the path...
        // Only those GeoLocations that are found to be within the grid cells covered by the path should be considered in further
        // filtration steps, so keep track of each one

        boolean overlapsRight = false;
        boolean overlapsLeft = false;

        for (GeoLocation curGeoLocation : pois) {
            double xIndexRatio = (curGeoLocation.getLongitude() - minLon) / dx;
            double yIndexRatio = (curGeoLocation.getLatitude() - minLat) / dy;
            int xIndex = (int) xIndexRatio;
            int yIndex = (int) yIndexRatio;

            // Locations outside the padded box never reach the polygon test.
            if ((xIndex >= nx) || (xIndex < 0) || (yIndex >= ny) || (yIndex < 0)) {
                // This GeoLocation is not within the path's bounds
                continue;
            }

            // Unconditionally add this GeoLocation to its grid cell
            lonLatGrid[xIndex][yIndex].add(curGeoLocation);

            // Find out if this GeoLocation overlaps another grid cell
            xIndexRatio -= (int) xIndexRatio;
            yIndexRatio -= (int) yIndexRatio;

            if ((xIndexRatio <= distanceToDxRatio) && (xIndex > 0)) {
                overlapsLeft = true;
                overlapsRight = false;
                lonLatGrid[xIndex - 1][yIndex].add(curGeoLocation);
            } else if ((xIndexRatio >= 1 - distanceToDxRatio) && (xIndex < nx - 1)) {
                overlapsRight = true;
                overlapsLeft = false;
                lonLatGrid[xIndex + 1][yIndex].add(curGeoLocation);
            }

            if ((yIndexRatio <= distanceToDyRatio) && (yIndex > 0)) {
                lonLatGrid[xIndex][yIndex - 1].add(curGeoLocation);
                if (overlapsLeft && (xIndex > 0)) {
                    lonLatGrid[xIndex - 1][yIndex - 1].add(curGeoLocation);
                } else if (overlapsRight && (xIndex < nx - 1)) {
                    lonLatGrid[xIndex + 1][yIndex - 1].add(curGeoLocation);
                }
            } else if ((yIndexRatio >= 1 - distanceToDyRatio) && (yIndex < ny - 1)) {
                lonLatGrid[xIndex][yIndex + 1].add(curGeoLocation);
                if (overlapsLeft && (xIndex > 0)) {
                    lonLatGrid[xIndex - 1][yIndex + 1].add(curGeoLocation);
                } else if (overlapsRight && (xIndex < nx - 1)) {
                    lonLatGrid[xIndex + 1][yIndex + 1].add(curGeoLocation);
                }
            }
        }

        List<GeoLocation> filteredList = new ArrayList<>();
        long start = System.currentTimeMillis();
        Map<String, List<GeoLocation>> addedLocationKeys = new HashMap<String, List<GeoLocation>>(pois.size());
        // Used as a set of visited cell keys, so each cell is collected once however many vertices
        // fall in it.
        Map<String, String> addedGridCellKeys = new HashMap<String, String>(pathPoints.length);

        // Step over every point on the path and add its assigned GeoLocations to the list of GeoLocations to check proximity
        // against
        for (LonLatPoint curPoint : pathPoints) {
            int xIndex = (int) ((curPoint.getLongitude() - minLon) / dx);
            int yIndex = (int) ((curPoint.getLatitude() - minLat) / dy);
            String gridCellKey = xIndex + "," + yIndex;

            // Have we encountered this grid cell in the path already?
            if (addedGridCellKeys.get(gridCellKey) != null) {
                // We've already done this part of the path before - do not add its GeoLocations again
                continue;
            }

            addedGridCellKeys.put(gridCellKey, gridCellKey);

            // Only cells holding a path vertex are collected. This stage just drops locations far
            // from every vertex cell.
            for (GeoLocation curGeoLocation : lonLatGrid[xIndex][yIndex]) {
                // Make sure we do not duplicate GeoLocations within the list - some GeoLocations will be in the
                // portion of the path that is overlapped by two successive GeoLocations in pathPoints
                String locationKey = curGeoLocation.toString();
                List<GeoLocation> listForKey = addedLocationKeys.get(locationKey);
                if (listForKey == null) {
                    filteredList.add(curGeoLocation);
                    listForKey = new ArrayList<>();
                    listForKey.add(curGeoLocation);
                    addedLocationKeys.put(locationKey, listForKey);
                } else {
                    boolean foundMatch = false;

                    for (GeoLocation obj : listForKey) {
                        if (obj.equals(curGeoLocation)) {
                            foundMatch = true;
                            break;
                        }
                    }

                    if (!foundMatch) {
                        filteredList.add(curGeoLocation);
                        listForKey.add(curGeoLocation);
                    }
                }
            }
        }

        // Timing is printed to standard output on every call.
        System.out.println("Assigning each GeoLocation to a portion of the path took " + (System.currentTimeMillis() - start) +
                " ms");

        // The grid only narrows the candidates. The polygon test decides which locations are kept.
        return filterByPolygonForEachSegment(filteredList);
    }

    /**
     * This filter the given <code>List</code> of <code>GeoLocation</code>s against a set of <code>LonLatArea</code>
     * s formed by the path.  All of the <code>GeoLocation</code>s in the given list should exist reasonably close to the path, so
     * <code>GeoLocation</code>s contained within each designed region are assumed to exist along the path.
     *
     * @param pois <code>List</code> of <code>GeoLocation</code>s to be filtered
     *
     * @return  <code>List</code> of <code>GeoLocation</code>s that appear in <code>pois</code> that are contained
     * in one of the areas of the <code>LonLatPath</code> assigned to this object.
     */
    protected List<GeoLocation> filterByPolygonForEachSegment(List<GeoLocation> pois) {
        // A location is kept on the first area that contains it, so it appears once, in input
        // order.
        LonLatArea[] polygons = _path.getAreas();
        List<GeoLocation> pointsAlongPath = new ArrayList<>();

        // Iterate through every GeoLocation to see if it is within any of the polygons
        for (GeoLocation location : pois) {
            for (LonLatArea polygon : polygons) {
                // If this GeoLocation is contained in this polygon, it is near the flight path
                if (polygon.contains(location)) {
                    pointsAlongPath.add(location);
                    break;
                }
            }
        }

        return pointsAlongPath;
    }

    /**
     *  Set which filtration method to use.
     *
     * @param filtrationMethod Filtration method.
     */
    public void setFiltrationMethod(int filtrationMethod) {
        _filtrationMethod = filtrationMethod;
    }

    /**
     *  Get the filtration method currently in use.
     *
     * @return Filtration method.
     */
    public int getFiltrationMethod() {
        return _filtrationMethod;
    }

    /**
     * Earth radius in statute miles.
     */
    private static final double _earthRadius = 3963.19;

    /**
     *  Returns the change in latitude from the start point of a distance.
     *
     * @param distanceInMiles  the distance in question, in statute miles
     *
     * @return  The change in latitude, in degrees, corresponding to a given distance in statute miles
     */
    public static double calcLatChangeFromDistance(double distanceInMiles) {
        double latChange;
        // Arc length divided by radius is the angle in radians, and 57.2957... is 180/pi. Example:
        // 10 miles gives 0.002523 rad, or 0.1446 degrees.
        latChange = distanceInMiles / _earthRadius;
        // Radians to degrees
        latChange = latChange * GeoConstants.RADIANS_TO_DEGREES;
        return latChange;
    }

    /**
     *  Returns the change in longitude from the start point of a distance.
     *
     * @param distanceInMiles   the distance in question, in statute miles
     * @param latitude  the latitude of the start point, in degrees
     *
     * @return  The change in longitude, in degrees, corresponding to a given distance in statute miles,
     * uses the start latitude and distance to figure this out
     */
    public static double calcLonChangeFromDistance(double distanceInMiles, double latitude) {
        // Degrees to radians
        double lat = latitude * GeoConstants.DEGREES_TO_RADIANS;
        // This is the spherical law of cosines for two points on one latitude, cos d = sin^2 lat +
        // cos^2 lat cos dlon, solved for dlon. At the equator it equals the latitude change. Near
        // the poles the quotient drops below -1 and acos returns NaN.
        double lonChange = Math.acos((Math.cos(distanceInMiles / _earthRadius) - Math.sin(lat) * Math.sin(lat)) /
                (Math.cos(lat) * Math.cos(lat)));
        // Radians to degrees
        lonChange = lonChange * GeoConstants.RADIANS_TO_DEGREES;
        return lonChange;
    }
}
