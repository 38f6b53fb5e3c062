/*
 * Holds an axis-aligned box in longitude, latitude and height, each bound kept as a double. Both
 * constructors go through the setters, and every setter rejects NaN, so the NaN field defaults are
 * replaced before construction completes. Bounds are never checked for order: if a min exceeds its
 * max, the point test can never succeed. The two contains tests are inclusive on every bound, and
 * equals and hashCode both read all six fields.
 */
package edu.lorvalix.rap.util.geo;

import java.text.NumberFormat;

/**
 * Rectangular volume in latitude, longitude, and height.
 */
public class GeoVolume {
    /** Minimum latitude. */
    private double minLat = Double.NaN;

    /** Minimum longitude. */
    private double minLon = Double.NaN;

    /** Maximum latitude. */
    private double maxLat = Double.NaN;

    /** Maximum longitude. */
    private double maxLon = Double.NaN;

    /** Minimum height. */
    private double minHt = Double.NaN;

    /** Maximum height */
    private double maxHt = Double.NaN;

    /** Creates a GeoVolume. */
    public GeoVolume( double minLon, double minLat, double minHt, double maxLon, double maxLat, double maxHt ) {
        // Each setter throws IllegalArgumentException on NaN, so one NaN argument aborts
        // construction and no object is returned.
        setMinLat(minLat);
        setMinLon(minLon);
        setMaxLat(maxLat);
        setMaxLon(maxLon);
        setMinHt(minHt);
        setMaxHt(maxHt);
    }

    /**
     * A null source throws NullPointerException before any field is set; otherwise the six bounds
     * are copied through the setters, which revalidate them.
     */
    public GeoVolume( GeoVolume volume ) {
        if ( volume == null ) {
            throw new NullPointerException("GeoVolume( volume:GeoVolume ) received a null volume." );
        }
        setMinLon(volume.getMinLon());
        setMinLat(volume.getMinLat() );
        setMinHt(volume.getMinHt());
        setMaxLon(volume.getMaxLon());
        setMaxLat(volume.getMaxLat() );
        setMaxHt(volume.getMaxHt());
    }

    /**
     * Builds an independent copy with the copy constructor; the result must be cast back to
     * GeoVolume by the caller.
     */
    public Object clone() {
        return new GeoVolume(this);
    }

    /**
     * True when vol lies inside or on this volume's faces on all three axes, so equal volumes
     * contain each other; for example lon 0..10 contains lon 0..10 but not 0..10.5. A null
     * argument yields false instead of throwing.
     */
    public boolean contains(GeoVolume vol) {
        if ( vol == null ) {
            return false;
        }
        return ( getMinLon() <= vol.getMinLon() && getMaxLon() >= vol.getMaxLon() &&
                 getMinLat() <= vol.getMinLat() && getMaxLat() >= vol.getMaxLat() &&
                 getMinHt() <= vol.getMinHt() && getMaxHt() >= vol.getMaxHt() );
    }

    /**
     * Inclusive on all six bounds, so a point on a face or corner counts as inside; a NaN
     * coordinate makes its comparisons false, so it is never contained.
     */
    public boolean contains(double lon, double lat, double height ) {
        return ( getMinLon() <= lon && getMaxLon() >= lon &&
                 getMinLat() <= lat && getMaxLat() >= lat &&
                 getMinHt() <= height && getMaxHt() >= height );
    }

    public double getMinLat() {
        return minLat;
    }

    /**
     * Infinities pass the check, and so does any value relative to maxLat; the other five setters
     * follow this same rule.
     */
    public void setMinLat( double minLat ) {
        if ( Double.isNaN( minLat ) ) {
            throw new IllegalArgumentException("GeoVolume: setMinLat( minLat ) received a NaN minLat.");
        }
        this.minLat = minLat;
    }

    public double getMinLon() {
        return minLon;
    }

    public void setMinLon( double minLon ) {
        if ( Double.isNaN( minLon ) ) {
            throw new IllegalArgumentException("GeoVolume: setMinLon( minLon ) received a NaN minLon.");
        }
        this.minLon = minLon;
    }

    public double getMaxLat() {
        return maxLat;
    }

    public void setMaxLat( double maxLat ) {
        if ( Double.isNaN( maxLat ) ) {
            throw new IllegalArgumentException("GeoVolume: setMaxLat( maxLat ) received a NaN maxLat.");
        }
        this.maxLat = maxLat;
    }

    public double getMaxLon() {
        return maxLon;
    }

    public void setMaxLon( double maxLon ) {
        if ( Double.isNaN( maxLon ) ) {
            throw new IllegalArgumentException("GeoVolume: setMaxLon( maxLon ) received a NaN maxLon.");
        }
        this.maxLon = maxLon;
    }

    public double getMinHt() {
        return minHt;
    }

    public void setMinHt( double minHt ) {
        if ( Double.isNaN(minHt) ) {
            throw new IllegalArgumentException("GeoVolume: setMinHt( minHt ) received a NaN minHt.");
        }
        this.minHt = minHt;
    }

    public double getMaxHt() {
        return maxHt;
    }

    public void setMaxHt( double maxHt ) {
        if ( Double.isNaN(maxHt) ) {
            throw new IllegalArgumentException("GeoVolume: setMaxHt( maxHt ) received a NaN maxHt.");
        }
        this.maxHt = maxHt;
    }

    /**
     * Prints the min corner then the max corner as lon,lat,height with exactly two fraction digits
     * in the default locale; with '.' as the decimal separator, 0,0,0 to 10.5,20,300 gives "[
     * (0.00,0.00,0.00) - (10.50,20.00,300.00) ]".
     */
    public String toString() {
        NumberFormat formatter = NumberFormat.getInstance();
        formatter.setMinimumFractionDigits(2);
        formatter.setMaximumFractionDigits(2);
        return "[ (" + formatter.format(getMinLon()) + "," +
               formatter.format(getMinLat()) + "," +
               formatter.format(getMinHt()) + ") - (" +
               formatter.format(getMaxLon()) + "," +
               formatter.format(getMaxLat()) + "," +
               formatter.format(getMaxHt()) + ") ]";

    }

    public boolean equals( Object o ) {
        if (this == o) return true;

        // Requires the exact same runtime class, so a subclass instance never equals a plain
        // GeoVolume.
        if (o == null || getClass() != o.getClass()) return false;

        GeoVolume geoVolume = (GeoVolume)o;

        // Double.compare treats 0.0 and -0.0 as different and NaN as equal to NaN, unlike ==.
        if (Double.compare(geoVolume.maxHt, maxHt) != 0) return false;
        if (Double.compare(geoVolume.maxLat, maxLat) != 0) return false;
        if (Double.compare(geoVolume.maxLon, maxLon) != 0) return false;
        if (Double.compare(geoVolume.minHt, minHt) != 0) return false;
        if (Double.compare(geoVolume.minLat, minLat) != 0) return false;
        if (Double.compare(geoVolume.minLon, minLon) != 0) return false;

        return true;
    }

    public int hashCode() {
        long temp;
        // The != test is false for both 0.0 and -0.0, so either zero contributes 0; any other
        // value contributes its bit pattern folded to an int by xoring the high and low 32 bits.
        temp = (minLat != +0.0d) ? Double.doubleToLongBits(minLat) : 0L;
        int result = (int) (temp ^ (temp >>> 32));
        temp = (minLon != +0.0d) ? Double.doubleToLongBits(minLon) : 0L;
        // Multiplying by 31 before each add makes the result depend on field order, so swapping
        // the minLat and minLon values usually changes the hash.
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        temp = (maxLat != +0.0d) ? Double.doubleToLongBits(maxLat) : 0L;
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        temp = (maxLon != +0.0d) ? Double.doubleToLongBits(maxLon) : 0L;
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        temp = (minHt != +0.0d) ? Double.doubleToLongBits(minHt) : 0L;
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        temp = (maxHt != +0.0d) ? Double.doubleToLongBits(maxHt) : 0L;
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        return result;
    }
}
