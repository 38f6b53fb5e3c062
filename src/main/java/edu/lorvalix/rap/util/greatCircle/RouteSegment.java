package edu.lorvalix.rap.util.greatCircle;

/**
 * Provides details about a segment of a route.
 */
public class RouteSegment {


	  /**
	   * Set by GreatCircleRoute to the segment's index within the route.
	   */
	  protected  int        _id;
	  protected  double     _lon1;
	  protected  double     _lat1;
	  protected  double     _lon2;
	  protected  double     _lat2;
	  protected  double     _length;
	  protected  double     _heading;
	  /**
	   * Both of these are filled in by GreatCircleRoute while sampling and are 0 until then. In
	   * unaligned mode the interval is the route-wide spacing; in aligned mode it is
	   * length/(count-1).
	   */
	  private int           _numSamplePoints = 0;
	  private double        _samplePointInterval = 0.0;
	   /** Constructs a RouteSegment object from the starting longitude
	    * and latitude and ending longitude and latitude, as well as an
	    * unique ID. 
	    * 
	    * @param lon1 Starting longitude
	    * @param lat1 Starting latitude
	    * @param lon2 Ending longitude
	    * @param lat2 Ending latitude
	    * @param id Unique ID
	    */
	public RouteSegment(double lon1, double lat1, double lon2, double lat2, int id)
	  {
	    _lon1 = lon1;
	    _lat1 = lat1;
	    _lon2 = lon2;
	    _lat2 = lat2;
	    _id   = id;
	    // Length and heading are computed once, from the endpoints passed here. Later changes to
	    // the protected coordinate fields do not update them. The heading is the initial bearing
	    // at the start point, from -180 to 180 degrees, and is 0 for a zero-length segment.
	    RangeBearing rb = GreatCircle.lonLat2RangeBearing(lon1, lat1, lon2, lat2);
	    _length = rb.getRange();
	    _heading = rb.getBearing();
	  }
	  
	  /**
	   * 
	   * @return Longitude of the starting point
	   */
	  public double getLon1()
	  {
	     return _lon1;
	  }
	  
	  /**
	   * 
	   * @return Latitude of the starting point
	   */
	  public double getLat1()
	  {
	     return _lat1;
	  }
	  
	  /**
	   * 
	   * @return Longitude of the ending point
	   */
	  public double getLon2()
	  {
	     return _lon2;
	  }
	  
	  /**
	   * 
	   * @return Latitude of the ending point
	   */
	  public double getLat2()
	  {
	     return _lat2;
	  }
	  
	  /**
	   * 
	   * @return Segment ID
	   */
	  public int getId()
	  {
	     return _id;
	  }
	  
	  /** Great-circle distance of this segment
	   * 
	   * @return Great-circle length of this segment, in kilometers
	   */
	  public double getLength()
	  {
	     return _length;
	  }
	  
	  /** Heading of this route segment.
	   * 
	   * @return Heading (direction) of this route segment, in degrees.
	   */
	  public double getHeading()
	  {
	     return _heading;
	  }

	 /** Number of sample points along this route segment.
	  * @return the _numSamplePoints
	  */
	 public int getNumSamplePoints() {
	     return _numSamplePoints;
	 }

	 /** Sets the number of sample points for this route segment.
	  * @param numSamplePoints the number of sample points to set
	  */
	 public void setNumSamplePoints(int numSamplePoints) {
	     this._numSamplePoints = numSamplePoints;
	 }

	 /**
	  * @return the _samplePointInterval
	  */
	 public double getSamplePointInterval() {
	     return _samplePointInterval;
	 }

	 /**
	  * @param samplePointInterval the _samplePointInterval to set
	  */
	 public void setSamplePointInterval(double samplePointInterval) {
	     this._samplePointInterval = samplePointInterval;
	 }

	  
	  @Override
	  public String toString()
	  {
	     return ("Segment, ID: " + _id + "\n" +
	             "  lon1: " + _lon1 + "\n" +
	             "  lat1: " + _lat1 + "\n" +
	             "  lon2: " + _lon2 + "\n" +
	             "  lat2: " + _lat2 + "\n" +
	             "  length: " + _length + "\n" +
	             "  # sample points: " + _numSamplePoints + "\n" +
	             "  sample point interval (km): " + _samplePointInterval + "\n" +
	             "  heading: " + _heading + "\n");
	  }

}
