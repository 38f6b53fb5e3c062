package edu.lorvalix.rap.util118;

import java.text.NumberFormat;

/**
 * Keep track of a lat/lon bounding box and provide operations against
 * it.
 */
public class LatLonBoundingBox
{
    /**
     * NaN until set. Every comparison with NaN is false, so an unset box contains nothing and does
     * not report a dateline crossing.
     */
    private double _minLat = Double.NaN, _minLon = Double.NaN;
    private double _maxLat = Double.NaN, _maxLon = Double.NaN;
    
    /**
     * Initialize empty.
     */
    public LatLonBoundingBox()
    {
    }

    /**
     * Set to user defined min/max lat/lon values.
     */
    public LatLonBoundingBox(double minLat, double minLon, double maxLat, double maxLon)
    {
        _minLat = minLat;
        _minLon = minLon;
        _maxLat = maxLat;
        _maxLon = maxLon;
    }

    /**
     * Returns true if we contain 'bbox'.
     *
     * @param bbox the bounding box to be analyzed.
     * @return true if 'bbox' is contained by us.
     */
    public boolean contains(LatLonBoundingBox bbox)
    {
        if(bbox == null)
            return false;

        // Crossing the international date meridian is not handled.

        if( (getMinLon() <= bbox.getMinLon()) &&
            (getMaxLon() >= bbox.getMaxLon()) &&
            (getMinLat() <= bbox.getMinLat()) &&
            (getMaxLat() >= bbox.getMaxLat()) ) {
            return true;
        }

        return false;
    }

    /**
     * Points on an edge count as inside, and null gives false. Lon is compared with the lon bounds
     * and lat with the lat bounds.
     */
    public boolean contains(LonLatPoint point)
    {
        if(point == null)
            return false;

        if( (getMinLon() <= point.getLon()) &&
            (getMaxLon() >= point.getLon()) &&
            (getMinLat() <= point.getLat()) &&
            (getMaxLat() >= point.getLat()) ) {
            return true;
        }

        return false;
    }
    
    /**
     * Returns true if we cross the international date/meridian.
     */
    public boolean crossesInternationalDatelineMeridian()
    {
        // The minimum longitude lies east of the maximum, as with min 170 and max -170. The
        // contains checks treat such a box as a plain range, so nothing falls inside it.
        if(_minLon > _maxLon)
            return true;
        else
            return false;
    }
    
    /**
     * Get the maximum latitude.
     */
    public double getMaxLat()
    {
        return _maxLat;
    }

    /**
     * Setters do not validate, so a minimum may end up above its maximum.
     */
    public void setMaxLat(double maxLat)
    {
        _maxLat = maxLat;
    }
    
    /**
     * Get the maximum longitude.
     */
    public double getMaxLon()
    {
        return _maxLon;
    }
    
    public void setMaxLon(double maxLon)
    {
         _maxLon = maxLon;
    }
    
    /**
     * Get the minimum latitude.
     */
    public double getMinLat()
    {
        return _minLat;
    }
 
    public void setMinLat(double minLat)
    {
         _minLat = minLat;
    }
    
    /**
     * Get the minimum longitude.
     */
    public double getMinLon()
    {
        return _minLon;
    }
    
    public void setMinLon(double minLon)
    {
         _minLon = minLon;
    }
    
    /**
     * String representation of the bounding box.
     */
    public String toString()
    {
        // Exactly two fractional digits, using the default locale's separators and grouping. Lon
        // comes before lat in each pair.
        NumberFormat formatter = NumberFormat.getInstance();
        formatter.setMinimumFractionDigits(2);
        formatter.setMaximumFractionDigits(2);

        return "[ (" + formatter.format(getMinLon()) + ","
            + formatter.format(getMinLat()) + ") - ("
            + formatter.format(getMaxLon()) + ","
            + formatter.format(getMaxLat()) + ") ]";
    }
}
