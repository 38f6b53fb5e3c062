package edu.lorvalix.rap.util.greatCircle;

import edu.lorvalix.rap.util.geo.LonLatPoint;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Samples points along a route made of great-circle segments between way points.
 */
public class GreatCircleRoute {
    
    /**
     * Default sample count, used until setNSamplePoints is called.
     */
    private int                         _nSamplePoints = 500;
    private ArrayList<LonLatPoint>      _wayPointList  = new ArrayList<LonLatPoint>();
    private double                      _dxKm;
    private double                      _totalLength;
    private LonLatPoint []              _samples       = new LonLatPoint[0];
    private RouteSegment []             _segments      = new RouteSegment[0];
       
    
    
    
    /**
     * Clears the way point list.
     *
     */
    public void clearWayPoints()
    {
        this._wayPointList.clear();
    }
    
    /**
     * Adds a way point. Way points are added to the end of the way point list.
     * 
     * @param lon Longitude of the way point
     * @param lat Latitude of the way point
     */
    public void addWayPoint(double lon, double lat)
    {
        LonLatPoint point = new LonLatPoint(lon, lat);
        this._wayPointList.add(point);
    }
    
    /**
     * Adds a way point. Way points are added to the end of the way point list.
     *  
     * @param point The way point
     */
    public void addWayPoint(LonLatPoint point)
    {
        this._wayPointList.add(point);
    }

    
    /**
     * Sets the (approximate) number of sample points to be placed along the route.
     * 
     * @param nSamplePoints Number of sample points; values below 1 are raised to 1
     */
    public void setNSamplePoints(int nSamplePoints)
    {
        this._nSamplePoints = Math.max(nSamplePoints, 1);
    }
    
    /**
     * Loads a series of equally spaced points along the route. By default,
     * sample points are <b>not</b> aligned with way points (the corners of the route).
     * 
     * @return 0 if successful.
     */
    public int computeSamplePoints()
    {
        return this.computeSamplePoints(false);
    }
    
    /**
     * Loads a series of points along the route. The points can align with the way
     * points (the corners of the route) or smoothed between the way points.
     * <p>
     * If the alignWithWayPoints property is true, the exact number of sample points
     * requested may not be honored. The given number of sample points should be
     * regarded as approximate when this option is used.
     * 
     * @param alignedWithWayPoints If true, sample points are placed on the way points
     * @return 0 if successful.
     */
    public int computeSamplePoints(boolean alignedWithWayPoints)
    {
        // An empty route clears all results but keeps the sample count for the next run.
        if (this._wayPointList.size() < 1)
        {
            this._dxKm = 0;
            this._totalLength = 0;
            this._samples = new LonLatPoint[0];
            this._segments = new RouteSegment[0];
            return -1;
        }
        if (this._wayPointList.size() == 1)
        {
            // A single way point gives one sample, a copy of that point, and no segments.
            this._dxKm = 0;
            this._totalLength = 0;
            LonLatPoint wpt = this._wayPointList.get(0);
            this._samples = new LonLatPoint[1];
            this._samples[0] = new LonLatPoint(wpt.getLongitude(), wpt.getLatitude());
            this._segments = new RouteSegment[0];
            return 0;
        }
        
        // There is one segment per consecutive pair of way points, and each segment's id is its
        // index.
        this._segments = new RouteSegment[_wayPointList.size() - 1];
        this._totalLength = 0;
        for (int i = 0; i < _wayPointList.size() - 1; i++)
        {
            LonLatPoint start = _wayPointList.get(i);
            LonLatPoint end = _wayPointList.get(i+1);
            this._segments[i] = new RouteSegment(start.getLongitude(), start.getLatitude(), 
                                                end.getLongitude(), end.getLatitude(), i);
            this._totalLength += this._segments[i].getLength();
        }
        // n points span the route with n-1 gaps. For example, 100 km and 5 points give 25 km. With
        // one point the spacing is the whole length.
        this._dxKm = this._nSamplePoints > 1 ? this._totalLength / (this._nSamplePoints - 1) : this._totalLength;
        
        // Load sample point array
        if (alignedWithWayPoints)
        	this.loadAlignedSamplePoints();
        else
        	this.loadUnalignedSamplePoints();
           
        
        return 0;
    }
    
    /*
     * Loads sample points, spaced equally across the route. Sample points are
     * <b>not</b> aligned with way points (the corners of the route).
     */
    private void loadUnalignedSamplePoints()
    {
        // The array has exactly the requested size. The spacing is carried across corners, so the
        // points fill it end to end.
        this._samples = new LonLatPoint[this._nSamplePoints];
        double distAlongSegment = 0;
        int nn = 0;
        for (int i = 0; i < this._segments.length ; i++)
        {
            LonLatPoint start = this._wayPointList.get(i);
            int segNumSamplePts = 0;
            // Uses <= so a point exactly on the segment end is kept. Each point is measured from
            // the segment start along its initial heading.
            while (distAlongSegment <= this._segments[i].getLength() && nn < this._nSamplePoints)
            {
                LonLatPoint pt2 = GreatCircle.lonLatPlusRangeBearing(
                        start.getLongitude(), start.getLatitude(), distAlongSegment, this._segments[i].getHeading());
                this._samples[nn] = new LonLatPoint(pt2.getLongitude(), pt2.getLatitude());
                distAlongSegment += this._dxKm;
                ++segNumSamplePts;
                ++nn;
            }
            this._segments[i].setNumSamplePoints(segNumSamplePts);
            this._segments[i].setSamplePointInterval(this._dxKm);
            // The leftover distance carries into the next segment. For example, a 30 km segment
            // with 25 km spacing gives points at 0 and 25; the next point at 50 becomes 20 km into
            // the next segment.
            distAlongSegment -= this._segments[i].getLength();
        }
        RouteSegment finalSegment = this._segments[this._segments.length - 1];
        // replace last point with last way point
        this._samples[this._nSamplePoints - 1] = new LonLatPoint(finalSegment.getLon2(), finalSegment.getLat2());
    }

    /*
     * Loads sample points, spaced evenly within each segment. Sample points
     * are aligned with the way points (the corners of the route).
     */
    private void loadAlignedSamplePoints()
    {
    	List<LonLatPoint> samplePointList = new ArrayList<LonLatPoint>();
    	int numRemainingPts = this._nSamplePoints;
    	double remainingLen = this._totalLength;
    	    	
        for (int s = 0; s < this._segments.length; s++)
            {
        	   RouteSegment segment = this._segments[s];
        	   // Remaining points are split in proportion to this segment's share of the remaining
        	   // length. For example, lengths 100 and 300 km with 9 points give the first segment
        	   // floor(0.25*9)=2 points and the second 8, which is 9 after the shared corner.
        	   double segmentShare = segment.getLength() / remainingLen;
        	   int numPtsInSegment = (int)Math.floor(segmentShare * numRemainingPts);
        	   // The last segment takes whatever count is left.
        	   if (s == this._segments.length - 1)
        		   numPtsInSegment = numRemainingPts;
        	   // At least 2 points per segment, so both ends of each segment are present. This is
        	   // why the total can exceed the request. A zero-length segment gives NaN here, which
        	   // casts to 0 and is raised to 2.
        	   if (numPtsInSegment < 2)
        		   numPtsInSegment = 2;
        	    segment.setNumSamplePoints(numPtsInSegment);
        	    segment.setSamplePointInterval(segment.getLength() / (numPtsInSegment - 1));
        	    remainingLen -= segment.getLength();
        	    // Subtracts one less than the segment's count because its end point is also the
        	    // next segment's first point.
        	    numRemainingPts -= (numPtsInSegment - 1);
        	    LonLatPoint samplePoint = null;
        	    for (int i = 0; i < numPtsInSegment; i++)
        	    {
        	    	if (i == numPtsInSegment - 1)
        	    	{
        	    		samplePoint = new LonLatPoint(segment.getLon2(), segment.getLat2());
        	    	}
        	    	else
        	    	{
        	    		samplePoint = GreatCircle.lonLatPlusRangeBearing(
        	    				segment.getLon1(), segment.getLat1(), 
        	    				segment.getSamplePointInterval() * i, segment.getHeading());
        	    	}
        	    	// Drops a point equal to the one before it. The next segment's first point is
        	    	// computed at range 0, which returns the exact corner coordinates.
        	    	if (samplePointList.isEmpty() || 
        	    		!samplePointList.get(samplePointList.size() - 1).equals(samplePoint))
        	    	{
        	    		samplePointList.add(samplePoint);
        	    	}
        	    }
            }
        this._samples = samplePointList.toArray(new LonLatPoint[0]);
    }
    
    
    /**
     * Computes the great-circle distance, in kilometers, between two points.
     * @param theStartPoint Starting point
     * @param theEndPoint Ending point
     * @param numSamplePoints Number of sample points for the route
     * @return Great-circle distance in kilometers
     */
    public static double getGreatCircleDistanceInKm(LonLatPoint theStartPoint, LonLatPoint theEndPoint, int numSamplePoints)
    {
    	// The result is just the sum of the segment ranges. numSamplePoints only sets how much
    	// sampling is done along the way.
    	GreatCircleRoute route = new GreatCircleRoute();
    	route.setNSamplePoints(numSamplePoints);
    	route.addWayPoint(theStartPoint.getLongitude(), theStartPoint.getLatitude());
    	route.addWayPoint(theEndPoint.getLongitude(), theEndPoint.getLatitude());
    	route.computeSamplePoints();
    	return route.getTotalLength();
    }
    
    
    /**
     * @return the number of sample points
     */
    public int getNSamplePoints() {
        return _nSamplePoints;
    }

    /**
     * @return the _dxKm
     */
    public double getDxKm() {
        return _dxKm;
    }

    /**
     * @return the _totalLength
     */
    public double getTotalLength() {
        return _totalLength;
    }

    /**
     * @return the _samples
     */
    public LonLatPoint[] getSamplePoints() {
        // Returns the internal array itself. Each compute call replaces it rather than filling it
        // in.
        return _samples;
    }
    
    
    public RouteSegment[] getRouteSegments()
    {
        return this._segments;
    }
    
    public List getWayPoints() {
		// A read-only view backed by the way point list, so later additions show through it.
		return Collections.unmodifiableList(_wayPointList);
	}
    
    
}
