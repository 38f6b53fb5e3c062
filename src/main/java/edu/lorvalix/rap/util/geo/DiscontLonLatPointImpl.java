/*
 * Adds a mutable end-of-segment flag to a LonLatPoint, exposed through DiscontLonLatPoint and
 * appended to the parent's string form.
 */
package edu.lorvalix.rap.util.geo;

public class DiscontLonLatPointImpl extends LonLatPoint implements DiscontLonLatPoint {
    private boolean _endOfSegment;

    /**
     * Leaves the flag false, the Java default for a boolean field.
     */
    public DiscontLonLatPointImpl() {
    }

    public DiscontLonLatPointImpl(double lon, double lat, boolean endOfSegment) {
        super(lon, lat);
        _endOfSegment = endOfSegment;
    }

    public DiscontLonLatPointImpl(float lon, float lat, boolean endOfSegment) {
        super(lon, lat);
        _endOfSegment = endOfSegment;
    }

    public boolean isEndOfSegment() {
        return _endOfSegment;
    }

    public void setEndOfSegment(boolean endOfSegment) {
        _endOfSegment = endOfSegment;
    }

    /**
     * Appends the flag to the parent's text, for example "... EndOfSegment = true".
     */
    public String toString() {
        return super.toString() + " EndOfSegment = " + _endOfSegment;
    }
}
