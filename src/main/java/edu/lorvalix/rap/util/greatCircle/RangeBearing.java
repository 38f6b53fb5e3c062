/*
 * Value pair returned by GreatCircle's range-and-bearing calculation, holding a distance in
 * kilometres and a direction in degrees.
 */
package edu.lorvalix.rap.util.greatCircle;

public class RangeBearing {
    
    
    protected  double      _range;
    /**
     * GreatCircle stores bearings between -180 and 180, negative when the end point lies west of
     * the start.
     */
    protected  double      _bearing;

    public RangeBearing()
    {
        _range   = 0.0;
        _bearing = 0.0;
    }

    public RangeBearing(double range, double bearing)
    {
        _range   = range;
        _bearing = bearing;
    }

    public double getBearing()
    {
        return _bearing;
    }

    public double getRange()
    {
        return _range;
    }

    public void setRange(double range)
    {
        _range = range;
    }

    public void setBearing(double bearing)
    {
        _bearing = bearing;
    }

}
