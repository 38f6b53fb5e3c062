package edu.lorvalix.rap.graphs;

import edu.lorvalix.rap.util.swing.Formatter;
import edu.lorvalix.rap.util.time.TimeRange;
import edu.lorvalix.rap.util.time.TimeUtils;
import edu.lorvalix.rap.util.time.timecontrol.TimeAxisView;
import edu.lorvalix.rap.util.time.timecontrol.TimeAxisViewListener;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Toolkit;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TimeZone;

/**
A TimeBarGraph is a top strip/bar which displays the hours of the days throughout a range of time. Will also draw dates on the bar.  It will also display a highlight on the bar of what the current time is.
*/
public class TimeBarGraph extends Graph implements TimeAxisView {
    private TimeRange _timeRange;
    private boolean _showNowIndicator = false;
    private long _interval; // describes the time between the spacer bars (in millis)
    private Color _textColor = Color.BLACK;
    private static final Color _semiTransparentColor = new Color(0, 0, 0, 0.2f);
    private DateFormat _dateFormatter = new SimpleDateFormat("EEE dd MMM");
    private TimeZone _timeZone = TimeZone.getTimeZone("GMT");
    private List<TimeAxisViewListener> _timeAxisViewListeners = new ArrayList<TimeAxisViewListener>();
    
    /**
     * Create a time bar graph with its own time axis and a simple Y axis sized from the font.
     */
    public TimeBarGraph(TimeRange timeRange, long interval) {
        this(timeRange, interval, null);
        // Height is 17 plus three font sizes converted from points to pixels; multiplying before
        // dividing keeps integer division from truncating early. Size 12 at 96 dpi gives 17 +
        // 3*12*72/96 = 17 + 27 = 44.
        _YAxis = new SimpleAxis(Axis.Orientation.Y, 17+3*getFont().getSize()*72/Toolkit.getDefaultToolkit().getScreenResolution()); //set the height of the axis in terms of the font size
    }
    /**
     * Create a time bar graph with its own time axis and the given Y axis.
     */
    public TimeBarGraph(TimeRange timeRange, long interval, Axis yAxis) {
        super(null, yAxis);
        _XAxis = new TimeAxis(this);
        _timeRange = timeRange;
        
        _interval = interval;
    }
    
    /**
     * Create a time bar graph using the time axis of another Graph.
     */
    public TimeBarGraph(TimeAxis timeAxis, long interval, Axis yAxis) {
        super(timeAxis, yAxis);
        // The range is captured once from the axis; painting takes pixels from the axis but scale
        // from this range, so the two must cover the same span.
        _timeRange = new TimeRange(new Date(timeAxis.getStartValue().longValue()), new Date(timeAxis.getEndValue().longValue()));

        _interval = interval;
    }
    
    public void paintBackground(Graphics g) {
        // Listeners are told on every paint, and twice per repaint because paintData also
        // notifies.
        notifyTimeAxisViewListeners();
        Graphics2D g2 = (Graphics2D)g;
        
        double startPix = _XAxis.getStartPixel().intValue();
        double endPix = _XAxis.getEndPixel().intValue();
        // A zero duration makes this scale infinite or NaN.
        double pixsPerMilli = (endPix - startPix)/_timeRange.getDuration();
        // Pixels between grid lines. 600 pixels over a day (86,400,000 ms) with a one-hour
        // interval gives 25 pixels.
        double pixsPerVal = pixsPerMilli*_interval;
        
        int yStart = _YAxis.getStartPixel();
        int yEnd = _YAxis.getEndPixel();
        
        // background
        if (isBackgroundSet()) {
            g2.setColor(getBackground());
            g2.fillRect((int)startPix, yEnd, (int)(endPix - startPix), yStart - yEnd);
        }
        
        // lines
        g2.setPaint(_semiTransparentColor);
        
        GregorianCalendar calendar = new GregorianCalendar();
        calendar.setTime(_timeRange.getStartTime());
        // Setting the zone after the time keeps the instant, so the alignment below follows
        // boundaries in this zone.
        calendar.setTimeZone(_timeZone);
        
        calendar.roll(Calendar.MILLISECOND, (int)_interval);
        // Only the single named field is cleared; lower fields keep their values.
        if (_interval <= TimeUtils.ONE_MINUTE_IN_MS) { // 1 minute
            calendar.set(Calendar.SECOND, 0);
        }
        else if (_interval <= TimeUtils.ONE_HOUR_IN_MS) { // 1 hour
            calendar.set(Calendar.MINUTE, 0);
        }
        else if (_interval <= TimeUtils.ONE_DAY_IN_MS) { // 1 day
            calendar.set(Calendar.HOUR_OF_DAY, 0);
        }

        // The first line is one interval after this aligned instant, and lines stop before the end
        // pixel.
        double firstIntervalPix = _XAxis.getPixelForValue(calendar.getTime().getTime()).intValue();
        for (double x = firstIntervalPix + pixsPerVal; x < endPix; x += pixsPerVal) {
            // Positions step by a fixed pixel spacing and are rounded each time, so error does not
            // build up.
            int xPixel = (int)Math.round(x);
            g2.drawLine(xPixel, yStart, xPixel, yEnd);
        }
    }
    
    public void paintData(Graphics g) {
        notifyTimeAxisViewListeners();
        
        double startPix = _XAxis.getStartPixel().intValue();
        double endPix = _XAxis.getEndPixel().intValue();
        double pixsPerMilli = (endPix - startPix)/_timeRange.getDuration();
        double pixsPerVal = pixsPerMilli*_interval;
        
        GregorianCalendar calendar = new GregorianCalendar();
        calendar.setTime(_timeRange.getStartTime());
        calendar.setTimeZone(_timeZone);
        
        calendar.roll(Calendar.MILLISECOND, (int)_interval);
        if (_interval <= TimeUtils.ONE_MINUTE_IN_MS) { // 1 minute
            calendar.set(Calendar.SECOND, 0);
        }
        else if (_interval <= TimeUtils.ONE_HOUR_IN_MS) { // 1 hour
            calendar.set(Calendar.MINUTE, 0);
        }
        else if (_interval <= TimeUtils.ONE_DAY_IN_MS) { // 1 day
            calendar.set(Calendar.HOUR_OF_DAY, 0);
        }

        Font font = getFont();
        FontMetrics fontMetrics = getFontMetrics(font);
        int fontAscent = fontMetrics.getAscent();
        
        // Only the hour labels switch to black when printing; dates and "Now" keep the text color.
        Color drawColor = (getPrinting() ? Color.black : _textColor);
        
        // time indicator
        if (_showNowIndicator) {
            long now = System.currentTimeMillis();

            // Both ends are excluded, so a current time exactly at the start or end shows no
            // marker.
            if (now > _timeRange.getStartTime().getTime() && now < _timeRange.getEndTime().getTime()) {
                int nowCenterX = _XAxis.getPixelForValue(now);
                // stringWidth is halved in integer arithmetic, so a width of 25 gives 12.
                double halfLabel = fontMetrics.stringWidth("Now")/2;
                
                int leftX = (int)(nowCenterX - halfLabel - 2);
                int leftMidX = (int)(nowCenterX - halfLabel/2 - 2);
                int rightX = (int)(nowCenterX + halfLabel + 2);
                int rightMidX = (int)(nowCenterX + halfLabel/2 + 2);
                
                // The pentagon tip is at y 0, the shoulders at one ascent plus 3, and the base at
                // two ascents plus 3, below the text baseline.
                int bottomY = 2*fontAscent + 3;
                int middleY = fontAscent + 3;
                
                //draw just the outline around everything
                g.setColor(Color.BLACK);
                // draw a pentagon around it
                g.drawPolygon(new int[] { leftX, leftX, leftMidX, nowCenterX, rightMidX, rightX, rightX }, new int[] { bottomY, middleY, middleY, 0, middleY, middleY, bottomY }, 7);
                //draw a skewing line to mark the middle "Now" text
                g.drawLine(nowCenterX+1, 0, rightMidX+1, middleY);
                //draw a shadow
                g.drawLine(rightX+1, middleY, rightX+1, bottomY);
                g.drawLine(leftX, bottomY+1, rightX+1, bottomY+1);
                
                g.setColor(Color.BLACK);
                Formatter.drawCleanString("Now", g, font, (int)(nowCenterX - halfLabel), 2*fontAscent + 1, 0, _textColor, null);
            }
        }
        
        // hours
        double pixelX = _XAxis.getPixelForValue(calendar.getTime().getTime()).intValue();
        String hour = null;
        while (calendar.getTime().before( _timeRange.getEndTime() )) {
            hour = Integer.toString(calendar.get(Calendar.HOUR_OF_DAY));
            int width = fontMetrics.stringWidth(hour);
            
            // Midnight is skipped because the date marker sits there. A label is also skipped
            // unless a full label width fits inside each edge.
            if (!(calendar.get(Calendar.HOUR_OF_DAY) == 0) && (pixelX-width > startPix) && (pixelX+width < endPix)) {
                Formatter.drawCleanString(hour, g, font, (int)pixelX, 1 + fontAscent, 0.5, drawColor, null);
            }
            
            pixelX += pixsPerVal;
            // The interval is cast to int, so it must stay below 2,147,483,647 ms.
            calendar.add(Calendar.MILLISECOND, (int)_interval);
        }
        
        // dates
        _dateFormatter.setTimeZone(_timeZone);

        calendar.setTime(_timeRange.getStartTime());
        // force the calendar fields to be computed before changing them
        calendar.getTime();

        // The first marker goes at 23:59:59 of the start day in the display zone. Milliseconds are
        // kept from the start time.
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 59);
        
        while (calendar.getTime().before( _timeRange.getEndTime() ))
        {
            // The marker sits one pixel left of the last second of the day, and the previous day's
            // name ends to its left.
            int dayPixel = _XAxis.getPixelForValue(calendar.getTime().getTime()).intValue()-1;
            String prevDayString = _dateFormatter.format(calendar.getTime());
            int width = fontMetrics.stringWidth(prevDayString);
            if (dayPixel-width > startPix)
                Formatter.drawCleanString(prevDayString, g, font, dayPixel-width-3, 2 + 2*fontAscent, 0, _textColor, null);
            
            g.drawLine(dayPixel, 2 + fontAscent, dayPixel, _YAxisStartPixel);
            
            // Moving 2 seconds crosses midnight so the format yields the following day's name.
            calendar.add(Calendar.SECOND, 2);
              
            String nextDayString = _dateFormatter.format(calendar.getTime());
            width = fontMetrics.stringWidth(nextDayString);
            if (dayPixel+width < endPix)
                Formatter.drawCleanString(nextDayString, g, font, dayPixel+4, 2 + 2*fontAscent, 0, _textColor, null);
            
            // advance to next day
            calendar.add(Calendar.DAY_OF_YEAR, 1);
            // Undoing the 2 seconds puts the calendar back on 23:59:59 of the next day.
            calendar.add(Calendar.SECOND, -2);
        }
    }
    
    public void paintOverlay(Graphics g) { }
    
    /**
     * Recompute the height of the Y axis from the new font size; if the height changes, the Y axis is replaced by a simple axis of that height.
     * @param f The font switching to.
     */
    public void setFont(Font f) {
        super.setFont(f);
        
        if (_YAxis != null) {
            // This uses the same formula as the constructor. When the size changes, any Y axis,
            // including one passed in, becomes a SimpleAxis.
            int height = 17+3*f.getSize()*72/Toolkit.getDefaultToolkit().getScreenResolution();
            if (_YAxis.getPreferredLength().intValue() != height)
                _YAxis = new SimpleAxis(Axis.Orientation.Y, height);
        }
    }
    
    public void setTextColor(Color color) {
        _textColor = color;
    }
    
    /**
     * Should a small indicator of what the current time is to show.  
     */
    public void setShowNowIndicator(boolean show) {
        _showNowIndicator = show;
    }
    
    /**
     * Returns the width of the superclass preferred size (or 200 if there is none) and the preferred length of the Y axis as height.
     */
    public Dimension getPreferredSize() {
        // A null size from the superclass falls back to a width of 200.
        Dimension superSize = super.getPreferredSize();
        // only the height is important
        if (superSize != null)
            return new Dimension(superSize.width, _YAxis.getPreferredLength().intValue());
        else            
            return new Dimension(200, _YAxis.getPreferredLength().intValue());
    }
    
    public int getPixelXForTime(Date time) {
        Insets insets = getInsets();
        // A linear map over the component width minus insets. For a 10-hour range, 2.5 hours in,
        // left inset 10 and 400 usable pixels, the result is 10 + 0.25*400 = 110.
        double percentage = (double)(time.getTime() - _timeRange.getStartTime().getTime()) / (double)_timeRange.getDuration();
        double width = getWidth() - insets.left - insets.right;
        return (int)(insets.left + percentage*width);
    }
    
    public Date getTimeForPixelX(int pixel) {
        Insets insets = getInsets();
        // This is the inverse of getPixelXForTime. Both directions truncate, so a round trip can
        // drift by one unit.
        double percentage = (double)(pixel - insets.left) / (getWidth() - insets.left - insets.right);
        return new Date((long)(_timeRange.getStartTime().getTime() + percentage*_timeRange.getDuration()));
    }
    
    public Date getStartTime() {
        // This returns a copy, so callers cannot shift the stored range.
        return (Date)_timeRange.getStartTime().clone();
    }
    
    public Date getEndTime() {
        return (Date)_timeRange.getEndTime().clone();
    }
    
    public int getStartTimePixelX() {
        return getInsets().left;
    }
    
    public int getEndTimePixelX() {
        return getWidth() - getInsets().right;
    }
    
    public Axis getYAxis() {
        return _YAxis;
    }
    
    public void addTimeAxisViewListener(TimeAxisViewListener listener) {
        // Duplicates are not checked; a listener added twice is notified twice, and one remove
        // drops one entry.
        _timeAxisViewListeners.add(listener);
    }
    
    public void removeTimeAxisViewListener(TimeAxisViewListener listener) {
        _timeAxisViewListeners.remove(listener);
    }
    
    private void notifyTimeAxisViewListeners() {
        // A listener that adds or removes listeners during this callback makes the ArrayList
        // iterator throw ConcurrentModificationException.
        for (TimeAxisViewListener listener : _timeAxisViewListeners)
            listener.TimeAxisViewChanged();
    }
    
    public void setTimeZone(TimeZone timeZone) {
        // This changes only alignment and labels at the next paint; the time range stays the same.
        _timeZone = timeZone;
        invalidate();
    }
}
