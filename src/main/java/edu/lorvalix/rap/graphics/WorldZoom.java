package edu.lorvalix.rap.graphics;

import java.awt.Dimension;
import java.io.PrintStream;

/**
 * <p>
 * WorldZoom is a window over a rectangular area of a lat/lon region.
 * </p>
 * <p>
 * OK to access member variables directly. However, use caution to
 * not put the values in an illegal state, ie: min > max  <br>
 * </p>
 */
public class WorldZoom implements Cloneable {

    /**
     * min latitude of this WorldZoom.
     */
    protected float _minLat;
    /**
     * max latitude of this WorldZoom.
     */
    protected float _maxLat;
    /**
     * min longitude of this WorldZoom.
     */
    protected float _minLon;
    /**
     * max longitude of this WorldZoom.
     */
    protected float _maxLon;
    /**
     * Dimensions that this WorldZoom is constrained to have.
     */
    protected Dimension _canvasSize;

    /**
     * <p>
     * Constructor. The first four values should be min and max latitude and
     * longitude, respectively, followed by the canvas width and height.
     * </p>
     */
    public WorldZoom (float min_lat, float max_lat,
                      float min_lon, float max_lon, int width, int height) {
        // The setters do no checking, so min > max is not rejected.
        setMinLat (min_lat);
        setMaxLat (max_lat);
        setMinLon (min_lon);
        setMaxLon (max_lon);
        _canvasSize = new Dimension (width, height);
    }

    /**
     * <p>
     * Standard clone method.
     * </p>
     */
    public Object clone () {
        try {
            // Shallow copy: the clone shares _canvasSize with the original until either calls
            // setCanvasSize.
            return (super.clone ());
        } catch (CloneNotSupportedException exc) {
            throw (new IllegalStateException ("Error cloning WorldZoom object"));
        }
    }

    /**
     * <p>
     * toString - String representation of this WorldZoom.
     * </p>
     */
    public String toString () {
        return ("WorldZoom: min_lat = " + _minLat +
                ", max_lat = " + _maxLat +
                ", min_lon = " + _minLon +
                ", max_lon = " + _maxLon);
    }

    /**
     * <p>
     * print - formatted print out to a PrintStream.
     * </p>
     */
    public void print (PrintStream stream) {
        stream.println ("WorldZoom:");
        stream.println ("   min_lat = " + _minLat);
        stream.println ("   max_lat = " + _maxLat);
        stream.println ("   min_lon = " + _minLon);
        stream.println ("   max_lon = " + _maxLon);
    }

    /**
     * <p>
     * xToLon - convert from pixel space to longitude.
     * </p>
     */
    public float xToLon (int x) {
        // Linear map of pixels 0..width onto minLon..maxLon; e.g. width 200 over -110..-100 maps x
        // 50 to -107.5.
        return ((float) x / (float) _canvasSize.width * getLonRange ()
                + _minLon);
    }

    /**
     * <p>
     * yToLat - convert from pixel space to latitude.
     * </p>
     */
    public float yToLat (int y) {
        // Pixel rows grow downward while latitude grows upward, so y 0 maps to maxLat and y equal
        // to height to minLat.
        int flipped_y = _canvasSize.height - y;
        return ((float) flipped_y / (float) _canvasSize.height * getLatRange ()
                + _minLat);
    }

    /**
     * <p>
     * lonToX - convert from longitude to pixel space.
     * </p>
     */
    public int lonToX (float lon) {
        // Adding 0.5 rounds to the nearest pixel for longitudes at or east of minLon; west of it
        // the result truncates toward zero.
        return ((int) (((lon - _minLon) / getLonRange () * _canvasSize.width) + 0.5));
    }

    /**
     * <p>
     * latToY - convert from latitude to pixel space.
     * </p>
     */
    public int latToY (float lat) {
        // Flipped like yToLat, so maxLat maps to row 0 and minLat to row height.
        return (_canvasSize.height -
                (int) (((lat - _minLat) / getLatRange () * _canvasSize.height) + 0.5));
    }

    /**
     * <p>
     * constrain - adapt the WorldZoom to fit the correct aspect ratio
     * </p>
     * <p>
     * This changes either the lat range or the lon range to match the
     * canvas aspect ratio. Whichever is changed will be changed by the
     * least amount, as measured on the rectangular grid.
     * </p>
     */
    public void constrain () {
        // Float division: a zero height or zero lat range gives infinity or NaN rather than an
        // exception.
        float canvas_ratio = (float) _canvasSize.width /
                (float) _canvasSize.height;
        float lat_range = getLatRange ();
        float lon_range = getLonRange ();
        float current_ratio = lon_range / lat_range;
        // If the current_ratio is very close to correct leave it alone.
        // This avoids creeping value changes on repeated calls.
        if (current_ratio > canvas_ratio - 0.0001f &&
                current_ratio < canvas_ratio + 0.0001f) {
            return;
        }
        // E.g. a 400 x 200 canvas (ratio 2) with lat range 10 and lon range 30: desired lat range
        // 15, desired lon range 20, d_lat_range -5, d_lon_range 10.
        float desired_lat_range = lon_range / canvas_ratio;
        float desired_lon_range = lat_range * canvas_ratio;
        float d_lat_range = lat_range - desired_lat_range;
        float d_lon_range = lon_range - desired_lon_range;
        // Constrain by changing which ever coord range will have to
        // be changed by the least amount. The corrections will be
        // split equally between the minimum and maximum values.
        if (Math.abs (d_lat_range) < Math.abs (d_lon_range)) {
            _minLat += d_lat_range / 2.0f;
            _maxLat -= d_lat_range / 2.0f;
        } else {
            _minLon += d_lon_range / 2.0f;
            _maxLon -= d_lon_range / 2.0f;
        }
    }

    /**
     * <p>
     * update - update this WorldZoom with the values of the other.
     * </p>
     * <p>
     * Returns true if a value was changed in this one, false otherwise.
     * </p>
     */
    public boolean update (WorldZoom other) {
        // Only the four bounds are copied; the canvas size of other is not taken.
        boolean values_changed = false;
        if (_minLat != other._minLat) {
            _minLat = other._minLat;
            values_changed = true;
        }
        if (_minLon != other._minLon) {
            _minLon = other._minLon;
            values_changed = true;
        }
        if (_maxLat != other._maxLat) {
            _maxLat = other._maxLat;
            values_changed = true;
        }
        if (_maxLon != other._maxLon) {
            _maxLon = other._maxLon;
            values_changed = true;
        }
        return (values_changed);
    }

    /**
     * <p>
     * setMinLat
     * </p>
     */
    public void setMinLat (float min_lat) {
        _minLat = min_lat;
    }

    /**
     * <p>
     * getMinLat
     * </p>
     */
    public float getMinLat () {
        return (_minLat);
    }

    /**
     * <p>
     * setMaxLat
     * </p>
     */
    public void setMaxLat (float max_lat) {
        _maxLat = max_lat;
    }

    /**
     * <p>
     * getMaxLat
     * </p>
     */
    public float getMaxLat () {
        return (_maxLat);
    }

    /**
     * <p>
     * setMinLon
     * </p>
     */
    public void setMinLon (float min_lon) {
        _minLon = min_lon;
    }

    /**
     * <p>
     * getMinLon
     * </p>
     */
    public float getMinLon () {
        return (_minLon);
    }

    /**
     * <p>
     * setMaxLon
     * </p>
     */
    public void setMaxLon (float max_lon) {
        _maxLon = max_lon;
    }

    /**
     * <p>
     * getMaxLon
     * </p>
     */
    public float getMaxLon () {
        return (_maxLon);
    }

    /**
     * <p>
     * getLatRange
     * </p>
     */
    public float getLatRange () {
        return (_maxLat - _minLat);
    }

    /**
     * <p>
     * getLonRange
     * </p>
     */
    public float getLonRange () {
        return (_maxLon - _minLon);
    }

    /**
     * <p>
     * setCanvasSize - tell the WorldZoom the size of the drawing
     * area in pixels.
     * </p>
     */
    public void setCanvasSize (Dimension dims) {
        // Copies the Dimension so later changes to dims do not alter this zoom; getCanvasSize
        // still hands out the held object.
        _canvasSize = new Dimension (dims);
    }

    /**
     * <p>
     * getCanvasSize
     * </p>
     */
    public Dimension getCanvasSize () {
        return (_canvasSize);
    }

    /**
     * <p>
     * getWidth
     * </p>
     */
    public int getWidth () {
        return (_canvasSize.width);
    }

    /**
     * <p>
     * getHeight
     * </p>
     */
    public int getHeight () {
        return (_canvasSize.height);
    }

}
