package edu.lorvalix.rap.util.geo;

import java.awt.geom.Point2D;
import java.io.Serializable;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * This class models a Geographic rectangle with sides aligned with the
 * lines of longitude and latitude on the Earth. 
 */
public class LonLatRect extends LonLatPoly implements Serializable {

    /**
     * A bound stays NaN until it is set. While any bound is NaN, every contains test returns false
     * and width and height are NaN.
     */
    private double _minLat = Double.NaN;
    private double _minLon = Double.NaN;
    private double _maxLat = Double.NaN;
    private double _maxLon = Double.NaN;

    /**
     * Constructs a new bounding box with the specified values
     * @param minLon the minimum longitude value
     * @param minLat the minimum latitude value
     * @param maxLon the maximum longitude value
     * @param maxLat the maximum latitude value
     */
    public LonLatRect(double minLon, double minLat, double maxLon, double maxLat) {
        // Each setter rejects NaN. Min is never checked against max, so minLon > maxLon is kept
        // and read as crossing the dateline.
        setMinLat(minLat);
        setMinLon(minLon);
        setMaxLat(maxLat);
        setMaxLon(maxLon);
    }

    /**
     * Constructs a new bounding box with the specified values
     * @param rect the rectangle to copy
     */
    public LonLatRect(LonLatRect rect) {
        set(rect);
    }

    /**
     * Default constructor.
     */
    public LonLatRect() 
    {
        // Leaves all four bounds NaN and every corner null.
        super();
    }

    /**
     * Creates bounding box so
     * *_minLat is least latitude value in points
     * *_minLon is least longitude value in points
     * *_maxLat is maximum latitude value in points
     * *_maxLon is maximum longitude value in points
     * @param points the set of points to search for the bounds
     */
    public LonLatRect(LonLatPoint[] points) {
        if (points.length == 0) {
            throw new IllegalArgumentException("Cannot create rect bounding an empty set of points");
        }
        // Starting at the opposite extremes lets the first in-range point replace all four. For
        // example, points (10,20) and (-5,30) give longitude -5..10 and latitude 20..30. For
        // in-range input the result never crosses the dateline.
        double minLat = 90.0;
        double minLon = 180.0;
        double maxLat = -90.0;
        double maxLon = -180.0;
        for (LonLatPoint point : points) {
            double curLat = point.getLatitude();
            double curLon = point.getLongitude();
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
        set(new LonLatRect(minLon, minLat, maxLon, maxLat));
    }

    /**
     * Copies only the four bounds, through set(rect). Corners and the rectangular flag are not
     * carried over.
     */
    @Override
    public Object clone() {
        return new LonLatRect(this);
    }

    /**
     * Determines if the specified bounding box is contained by this bounding box.
     * @param bbox the other bounding box to check for containment in this
     * @return true if the specified bounding box is contained by this bounding box
     */
    public boolean contains(LonLatRect bbox) {
        if (bbox == null) {
            return false;
        }
        // Edges count as inside. Longitudes are compared as plain numbers, with no wrapping at
        // ±180.
        return getMinLon() <= bbox.getMinLon() &&
                getMaxLon() >= bbox.getMaxLon() &&
                getMinLat() <= bbox.getMinLat() &&
                getMaxLat() >= bbox.getMaxLat();
    }

    /**
     * Determines if the point given by the specified lat/lon values is contained in this bounding box
     * @param lon the longitude value of the point
     * @param lat the latitude value of the point
     * @return true if the point given by the specified lat/lon values is contained in this bounding box
     */
    public boolean contains(double lon, double lat) {
        // Bounds are inclusive, and any NaN bound or argument yields false.
        return getMinLon() <= lon &&
                getMaxLon() >= lon &&
                getMinLat() <= lat &&
                getMaxLat() >= lat;
    }

    /**
     * Determines if the specified point  is contained in this bounding box
     * @param point the point to check
     * @return true if the specified point is contained in this bounding box
     */
    public boolean contains(LonLatPoint point) {
        if (point == null) {
            return false;
        }
        return contains(point.getLongitude(), point.getLatitude());
    }

    /**
     * @return true if this LonLatRect spans the international dateline meridian (+/-180.0 longitude)
     */
    public boolean crossesInternationalDatelineMeridian() {
        // For example, minLon 170 and maxLon -170 describe a 20-degree span across ±180.
        return _minLon > _maxLon;
    }

    /**
     * Returns the maximum latitude
     */
    public double getMaxLat() {
        return _maxLat;
    }

    /**
     * Sets the maximum latitude
     * @param maxLat the maximum latitude
     */
    public void setMaxLat(double maxLat) {
        if (Double.isNaN(maxLat)) {
            throw new IllegalArgumentException("Invalid value (NaN)");
        }
        _maxLat = maxLat;
    }

    /**
     * Returns the maximum longitude
     * @return the maximum longitude
     */
    public double getMaxLon() {
        return _maxLon;
    }

    /**
     * Sets the maximum longitude
     * @param maxLon the maximum longitude
     */
    public void setMaxLon(double maxLon) {
        if (Double.isNaN(maxLon)) {
            throw new IllegalArgumentException("Invalid value (NaN)");
        }
        _maxLon = maxLon;
    }

    /**
     * Returns the minimum latitude
     */
    public double getMinLat() {
        return _minLat;
    }

    /**
     * Sets the minimum latitude
     * @param minLat the minimum latitude
     */
    public void setMinLat(double minLat) {
        if (Double.isNaN(minLat)) {
            throw new IllegalArgumentException("Invalid value (NaN)");
        }
        _minLat = minLat;
    }

    /**
     * Returns the minimum longitude
     * @return the minimum longitude
     */
    public double getMinLon() {
        return _minLon;
    }

    /**
     * Sets the minimum longitude
     * @param minLon the minimum longitude
     */
    public void setMinLon(double minLon) {
        if (Double.isNaN(minLon)) {
            throw new IllegalArgumentException("Invalid value (NaN)");
        }
        _minLon = minLon;
    }

    /**
     * Calculates and returns the height, in degrees, of this bounding box
     * @return the height, in degrees, of this bounding box
     */
    public double getHeight() {
        // Plain difference of the stored bounds.
        return getMaxLat() - getMinLat();
    }

    /**
     * Calculates and returns the width, in degrees, of this bounding box
     * @return the width, in degrees, of this bounding box
     */
    public double getWidth() {
        // Plain difference of the stored bounds. A dateline-crossing rect such as 170 to -170
        // gives -340.
        return getMaxLon() - getMinLon();
    }
	
    @SuppressWarnings("unchecked")
    public void calcBounds()
    {
        ArrayList al = new ArrayList();
        // Until all four corners are set, the bounds keep their previous values.
        if(_worldLL == null | _worldUL == null | _worldUR == null |
                _worldLR == null) 
        {
            return;
        }
        al.add(_worldLL);
        al.add(_worldUL);
        al.add(_worldUR);
        al.add(_worldLR);

        // Compute minimum and maximum values over the four corners
        _minLon = _worldLL.getX();
        _maxLon = _worldLL.getX();
        _minLat = _worldLL.getY();
        _maxLat = _worldLL.getY();

        Iterator it = al.iterator();
        while(it.hasNext())
        {
            Point2D.Double myPt = (Point2D.Double) it.next();
            if(myPt.getX() < _minLon)
                _minLon = myPt.getX();
            if(myPt.getX() > _maxLon)
                _maxLon = myPt.getX();
            if(myPt.getY() < _minLat)
                _minLat = myPt.getY();
            if(myPt.getY() > _maxLat)
                _maxLat = myPt.getY();
        }
    }

    /**
     * Each corner change recomputes the bounds from all four corners. set() changes only the
     * bounds, so afterwards the corners no longer have to match them.
     */
    public void setWorldLL(Point2D.Double ll)
    {
        super.setWorldLL(ll);
        calcBounds();
    }

    public void setWorldUL(Point2D.Double ul)
    {
        super.setWorldUL(ul);
        calcBounds();
    }

    public void setWorldUR(Point2D.Double ur)
    {
        super.setWorldUR(ur);
        calcBounds();
    }

    public void setWorldLR(Point2D.Double lr)
    {
        super.setWorldLR(lr);
        calcBounds();
    }

    /**
     * Sets the values of this bounding box to the values of the specified
     * bounding box
     * @param rect the bounding box to use to set the values of this bounding
     * box
     */
    public void set(LonLatRect rect) {
        set(rect.getMinLon(), rect.getMinLat(), rect.getMaxLon(), rect.getMaxLat());
    }

    /**
     * Sets the value of this bounding box to the specified values
     * @param minLon the minimum longitude value
     * @param minLat the minimum latitude value
     * @param maxLon the maximum longitude value
     * @param maxLat the maximum latitude value
     */
    public void set(double minLon, double minLat, double maxLon, double maxLat) {
        // If a later value is NaN, the bounds set before it have already changed when the
        // exception is thrown.
        setMinLon(minLon);
        setMinLat(minLat);
        setMaxLon(maxLon);
        setMaxLat(maxLat);
    }

    /**
     * Calculates and returns the point at the center of this bounding box.
     * @return  the point at the center of this bounding box
     */
    public LonLatPoint getCentralPoint() {
        // Simple averages, so 170 and -170 give a centre longitude of 0.
        return new LonLatPoint((getMinLon() + getMaxLon()) / 2, (getMaxLat() + getMinLat()) / 2);
    }

    /**
     * The order is (min,min), (min,max), (max,max), (max,min), matching the LL, UL, UR, LR corner
     * order.
     */
    public LonLatPoint[] getPoints() {

        LonLatPoint mins = new LonLatPoint(_minLon, _minLat);
        LonLatPoint minXMaxY = new LonLatPoint(_minLon, _maxLat);
        LonLatPoint maxs = new LonLatPoint(_maxLon, _maxLat);
        LonLatPoint maxXMinY = new LonLatPoint(_maxLon, _minLat);
        return new LonLatPoint[]{mins, minXMaxY, maxs, maxXMinY};

    }

    /**
     * Determines if the specified object has the same values of this bounding box.
     * Note that the hashcode for this bounding box will match that of any specified
     * bounding box that is equal to this one.
     * @param o the object to compare to this bounding box
     * @return true if the specified object has the same values of this bounding box
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // getClass rather than instanceof, so a subclass instance never equals a plain LonLatRect.
        // Only the four bounds are compared.
        if (o == null || getClass() != o.getClass()) return false;

        LonLatRect that = (LonLatRect) o;

        // Double.compare treats NaN as equal to NaN and 0.0 as different from -0.0.
        if (Double.compare(that._maxLat, _maxLat) != 0) return false;
        if (Double.compare(that._maxLon, _maxLon) != 0) return false;
        if (Double.compare(that._minLat, _minLat) != 0) return false;
        if (Double.compare(that._minLon, _minLon) != 0) return false;

        return true;
    }

    /**
     * Returns a hashcode for this bounding box. Equal bounding boxes will always return the same hashcode.
     * @return a hashcode for this bounding box. 
     */
    @Override
    public int hashCode() {
        int result;
        long temp;
        // -0.0 compares equal to +0.0 here, so both zeros hash as 0L. Rects that differ only in
        // the sign of zero therefore share a hash, which the equals/hashCode contract allows.
        temp = _minLat != +0.0d ? Double.doubleToLongBits(_minLat) : 0L;
        result = (int) (temp ^ (temp >>> 32));
        temp = _minLon != +0.0d ? Double.doubleToLongBits(_minLon) : 0L;
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        temp = _maxLat != +0.0d ? Double.doubleToLongBits(_maxLat) : 0L;
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        temp = _maxLon != +0.0d ? Double.doubleToLongBits(_maxLon) : 0L;
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        return result;
    }

    /**
     * Creates a LonLatRect from parsing input Strings
     * @param minLon the minimum longitude value
     * @param minLat the minimum latitude value
     * @param maxLon the maximum longitude value
     * @param maxLat the maximum latitude value
     * @return the new rectangle, or null if a value cannot be parsed or is out of range
     */
    public static LonLatRect makeLonLatRect(String minLon, String minLat, String maxLon, String maxLat) {

        // Any failure returns null instead of throwing, including a null argument
        // (NullPointerException at trim) and the NaN check in the constructor.
        try {

            double minimumLon = Double.valueOf(minLon.trim());
            double maximumLon = Double.valueOf(maxLon.trim());
            double minimumLat = Double.valueOf(minLat.trim());
            double maximumLat = Double.valueOf(maxLat.trim());

            // need check for plausibility -- throughout the world.
            if (!legalLatLon(minimumLon) ||
                    !legalLatLon(maximumLon) ||
                    !legalLatLon(minimumLat) ||
                    !legalLatLon(maximumLat) ||
                    Math.abs(minimumLat) > 90.0 ||
                    Math.abs(maximumLat) > 90.0) {
                return null;
            }
            return new LonLatRect(minimumLon,
                    minimumLat,
                    maximumLon,
                    maximumLat);

        } catch (NumberFormatException nfX) {
            return null;
        } catch (Throwable t) {
            return null;
        }
    }

    /**
     * Inclusive at ±180, and NaN is never legal.
     */
    public static boolean legalLatLon(double latOrLon) {
        return latOrLon <= 180.0 &&
                latOrLon >= -180.0;
    }

    public String toString() {
        // The format uses the default locale, so the decimal separator may be a comma, the same
        // character that separates the values. For example, 5 prints as 5.00.
        NumberFormat formatter = NumberFormat.getInstance();
        formatter.setMinimumFractionDigits(2);
        formatter.setMaximumFractionDigits(2);
        return "[ (" + formatter.format(getMinLon()) + "," + formatter.format(getMinLat()) +
                ") - (" + formatter.format(getMaxLon()) + "," + formatter.format(getMaxLat()) + ") ]";
    }

    public boolean intersects(LonLatRect llr) {
        // Both rects are passed to LonLatArea as their four corners in getPoints order. A null llr
        // throws NullPointerException.
        LonLatPoint[] llPoint = llr.getPoints();
        LonLatArea area = new LonLatArea(llPoint.length, llPoint);
        LonLatPoint[] llPoint2 = getPoints();
        LonLatArea area2 = new LonLatArea(llPoint2.length, llPoint2);
        return area2.intersects(area);
    }
}
