/*
 * Draws a vertical marker line at one time on a shared time axis, with a rounded label box showing
 * either that time formatted as hours and minutes or a caller-supplied text. The setters store the
 * time, text, colour, line width and the format's time zone, then call invalidate(). The
 * background and overlay passes draw only the bare line; the data pass draws the line broken by
 * the label box. Nothing is drawn while the time is null or outside the axis's start and end
 * values.
 */
package edu.lorvalix.rap.graphs;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/** A TimeIndicatorGraph is a type of Graph which lets you show what the current or selected time a vertical line stretching down the graph.
 *  The text will show the given time format for the
 *  current positions by default.
 */
public class TimeIndicatorGraph extends Graph {
    /**
     * A null value hides the marker in every paint pass.
     */
    protected Date _time;
    /**
     * When null, the label is the time formatted with _dateFormat and sits at the top; otherwise
     * this text is shown in a box at the bottom.
     */
    protected String _text = null;
    protected DateFormat _dateFormat = new SimpleDateFormat("HH:mm");
    protected Color _textColor = Color.red;
    protected Font _textFont = new Font("SansSerif", Font.BOLD, 10);
    protected float _lineWidth = 1;
    
    
    /**
     * Create a TimeIndicatorGraph with just a Time Axis
     **/
    public TimeIndicatorGraph(TimeAxis timeAxis) {
        super(timeAxis, null);
    }
    
    /**
     * Create a TimeIndicatorGraph with a Time Axis and Vertical Axis
     **/
    public TimeIndicatorGraph(TimeAxis timeAxis, Axis verticalAxis) {
        super(timeAxis, verticalAxis);
    }
    
    public void paintData(Graphics g) {
        // The range test is inclusive, so a time exactly on the axis start or end is still drawn.
        if (_time != null &&
        _time.getTime() >= _XAxis.getStartValue().longValue() &&
        _time.getTime() <= _XAxis.getEndValue().longValue())
        {
            // start vertical positions
            int lineTop = 0, lineBottom = 0;
            // The Y axis's end pixel is used as the top and its start pixel as the bottom; with no
            // Y axis the line spans the whole component height.
            if (_YAxis != null) {
                lineTop = _YAxis.getEndPixel();
                lineBottom = _YAxis.getStartPixel();
            }
            else {
                lineTop = 0;
                lineBottom = getHeight();
            }
            
            // center position
            int nowX = _XAxis.getPixelForValue(_time.getTime());
            // get the height of the text
            FontMetrics fm = g.getFontMetrics(_textFont);
            // Box height fits the ascent plus padding and stroke, e.g. ascent 11 and width 1 give
            // 11+4+1 = 16.
            int boxHeight = (int)(fm.getAscent() + 4 + _lineWidth);
            
            Graphics2D g2d = (Graphics2D)g;
            Stroke lineStroke = new BasicStroke(_lineWidth);
            g2d.setStroke(lineStroke);
            g2d.setColor(_textColor);
            g2d.setFont(_textFont);
            
            // top or bottom, along with the string to draw
            int boxBottom;
            String drawnText;
            if (_text == null) {
                drawnText = _dateFormat.format(_time);
                // The formatted-time box hangs from the top, and the line starts one pixel below
                // it and runs to the bottom.
                boxBottom = lineTop + boxHeight + 1;
                
                // start just under the bottom of the box
                g2d.drawLine(nowX, boxBottom, nowX, lineBottom);
            }
            else {
                drawnText = _text;
                // A custom-text box rests one pixel above the bottom, and the line runs from the
                // top down to the box's upper edge.
                boxBottom = lineBottom - 1;
                
                g2d.drawLine(nowX, lineTop, nowX, (boxBottom - boxHeight));
            }
            
            int boxWidth = (int)(fm.stringWidth(drawnText) + 4 + _lineWidth);
            // Adding one before halving rounds up, so a 31-pixel box gives 16 and the box is
            // centred on the line.
            int halfBoxWidth = (boxWidth + 1) / 2;
            
            // Corner rounding grows with the stroke, e.g. width 1 gives 4 pixels.
            int boxCorner = (int)(_lineWidth*4);
            
            // Filling with the component background keeps whatever lies beneath from showing
            // through the label.
            g2d.setColor(getBackground());
            g2d.fillRoundRect(nowX - halfBoxWidth, boxBottom - boxHeight, boxWidth, boxHeight, boxCorner, boxCorner);
            
            g2d.setColor(_textColor);
            g2d.drawRoundRect(nowX - halfBoxWidth, boxBottom - boxHeight, boxWidth, boxHeight, boxCorner, boxCorner);
            
            g2d.setStroke(lineStroke);
            // The baseline sits one descent above the box bottom so descenders stay inside the
            // box.
            g2d.drawString(drawnText, (nowX - halfBoxWidth) + _lineWidth, boxBottom - fm.getDescent());
        }
    }
    
    /**
     * Delegating to the overlay pass draws the bare line in the background pass as well.
     */
    public void paintBackground(Graphics g) {
        paintOverlay(g);
    }
    
    public void paintOverlay(Graphics g) {
        if (_time != null && _time.getTime() >= _XAxis.getStartValue().longValue() && _time.getTime() <= _XAxis.getEndValue().longValue())
        {
            // start vertical positions
            int lineTop = 0, lineBottom = 0;
            if (_YAxis != null) {
                lineTop = _YAxis.getEndPixel();
                lineBottom = _YAxis.getStartPixel();
            }
            else {
                lineTop = 0;
                lineBottom = getHeight();
            }
            
            // center position
            int nowX = _XAxis.getPixelForValue(_time.getTime());
            
            Graphics2D g2d = (Graphics2D)g;
            g2d.setStroke(new BasicStroke(_lineWidth));
            g2d.setColor(_textColor);
            
            g2d.drawLine(nowX, lineTop, nowX, lineBottom);
        }
    }
    
    public void setTime(Date time)
    {
        _time = time;
        invalidate();
    }
    
    public void setTimeZone(TimeZone zone)
    {
        // Only the formatted time label is affected; the line's position comes from the axis.
        _dateFormat.setTimeZone(zone);
        invalidate();
    }
    
    public void setText(String text)
    {
        _text = text;
        invalidate();
    }
    
    public void setTextColor(Color textColor)
    {
        _textColor = textColor;
        invalidate();
    }
    
    public void setLineWidth(float lineWidth)
    {
        _lineWidth = lineWidth;
        invalidate();
    }
}
