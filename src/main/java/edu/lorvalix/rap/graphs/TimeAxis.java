/*
 * Adapts a TimeAxisView to the Axis contract by passing every query on to it. Values are
 * milliseconds since the epoch, as Date.getTime returns them, and pixel positions are the view's x
 * coordinates. The constructor rejects a null view.
 */
package edu.lorvalix.rap.graphs;

import edu.lorvalix.rap.util.time.timecontrol.TimeAxisView;

import java.util.Date;

public class TimeAxis implements Axis {
    TimeAxisView  _timeAxisView;
    Orientation   _orientation = Orientation.X;

    public TimeAxis(TimeAxisView timeAxisView) {
        if (timeAxisView == null) {
            throw new IllegalArgumentException
                                ("Constructor for TimeAxisMaster requires a non-null TimeAxisView!");
        }
        _timeAxisView = timeAxisView;
    }

    public Number getStartValue() { return _timeAxisView.getStartTime().getTime(); }
    public Number getEndValue() { return _timeAxisView.getEndTime().getTime(); }

    public Integer getStartPixel() { return _timeAxisView.getStartTimePixelX(); }
    public Integer getEndPixel() { return _timeAxisView.getEndTimePixelX(); }

    /**
     * longValue drops any fractional milliseconds before the view converts the Date.
     */
    public Integer getPixelForValue(Number value) { return _timeAxisView.getPixelXForTime(new Date(value.longValue())); }
    public Number getValueForPixel(int pixel) { return _timeAxisView.getTimeForPixelX(pixel).getTime(); }

    public Integer getPreferredLength() { return _timeAxisView.getWidth(); }
    /**
     * Null reports that there is no minimum length.
     */
    public Integer getMinimumLength() { return null; }
}
