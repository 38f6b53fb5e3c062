/*
 * Draws a round speed gauge: eight ticks labelled 0 to 70, an optional filled arc for a speed
 * range and an optional triangular needle for the current speed. paintComponent draws everything
 * from _currentSpeed and _currentRange, which the setters change before requesting a repaint.
 * Speeds map to 130 screen degrees plus 4 per unit, so the scale runs clockwise from lower left
 * (0), over the top, to lower right (70).
 */
package edu.lorvalix.rap.util.widget;

import edu.lorvalix.rap.util.dataWrapper.IntegerRange;
import edu.lorvalix.rap.util.graphics.DrawingUtils;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;

import javax.swing.JFrame;
import javax.swing.JPanel;

public class WindSpeedDisplay extends JPanel
{
    /**
     * Sentinel for no known speed; while _currentSpeed holds it, no needle is drawn.
     */
    public static final int INVALID_WIND_SPEED = Integer.MIN_VALUE;
    public static final double DEGREES_TO_RADIANS = 0.017453292519943295;

    private int _currentSpeed = INVALID_WIND_SPEED;
    private IntegerRange _currentRange = null;

    private Color _rangeColor = new Color(1f, 1f, 0f, 1f);
    private Font _axisFont = new Font("Arial", Font.PLAIN, 12);

    public WindSpeedDisplay()
    {
        // Not opaque, so super.paintComponent leaves the background unfilled and the parent shows
        // through.
        setOpaque(false);
    }

    protected void paintComponent(Graphics g)
    {
        super.paintComponent(g);

        Rectangle drawingBounds = getBounds();

        // A non-square panel draws in a top-left square whose side is the smaller dimension, so
        // the gauge stays round.
        if (getWidth() != getHeight()) {
            int smallest = getWidth();
            if (getHeight() < getWidth()) {
                smallest = getHeight();
            }

            drawingBounds = new Rectangle(smallest, smallest);
        }

        // Calculate some font metrics.
        FontMetrics fm = g.getFontMetrics(_axisFont);
        // Labels are sized for "40" plus a pixel, and the larger of width and height is the margin
        // kept outside the ring.
        int textWidth = fm.stringWidth("40") + 1;
        int textHeight = fm.getMaxAscent() + 1;
        int halfTextWidth = textWidth/2;
        int halfTextHeight = textHeight/2;
        int textSize = (textWidth > textHeight) ? textWidth : textHeight;
        Point centerOfCircle = new Point((int)(0.5 * drawingBounds.getWidth()),
                                         (int)(0.5 * drawingBounds.getHeight()));
        // For a 200-pixel square and a textSize of 15, the centre is 100,100 and the radius 85.
        int circleRadius = centerOfCircle.x - textSize;

        g.setColor(Color.WHITE);
        g.setFont(_axisFont);

        // Draw the window dressing.
        int theta = 40;
        int curDrawnSpeed = 0;
        // theta runs from 40 to 320 in steps of 40, giving eight ticks. Adding 90 puts 0 at 130
        // degrees, which is lower left because screen y points down.
        while (theta < 360)
        {
            int workingDegrees = theta + 90;
            double cosTheta = Math.cos(workingDegrees * DEGREES_TO_RADIANS);
            double sinTheta = Math.sin(workingDegrees * DEGREES_TO_RADIANS);
            int x1 = (int)Math.round(centerOfCircle.x + 1.0 * circleRadius * cosTheta);
            int y1 = (int)Math.round(centerOfCircle.y + 1.0 * circleRadius * sinTheta);
            // Each tick runs inward from the ring to 90 percent of the radius.
            int x2 = (int)Math.round(centerOfCircle.x + .9 * circleRadius * cosTheta);
            int y2 = (int)Math.round(centerOfCircle.y + .9 * circleRadius * sinTheta);
            DrawingUtils.drawThickLine(g, x1, y1, x2, y2, 3);

            // Draw the text outside the circle at the appropriate place.
            int textX = (int)Math.round(centerOfCircle.x + 1.05 * circleRadius * cosTheta);
            int textY = (int)Math.round(centerOfCircle.y + 1.05 * circleRadius * sinTheta);

            // drawString anchors at the text's left baseline. Labels 10 to 30 on the left are
            // moved left by their width to stay outside the ring, and 0 and 70 at the bottom are
            // moved half a text size down and outward.
            if (curDrawnSpeed >= 10 && curDrawnSpeed <= 30) {
                textX -= textWidth;
            } else if (curDrawnSpeed == 0) {
                textX -= halfTextWidth;
                textY += halfTextHeight;
            } else if (curDrawnSpeed == 70) {
                textX += halfTextWidth;
                textY += halfTextHeight;
            }

            g.drawString("" + curDrawnSpeed, textX, textY);

            theta += 40;
            curDrawnSpeed += 10;
        }

        // If we have proper values, then draw the range as a pie of color.
        if (_currentRange != null)
        {
            // Restoring the colour leaves the needle drawn next in white.
            Color oldColor = g.getColor();
            g.setColor(_rangeColor);
            // fillArc counts counter-clockwise from three o'clock. The range is mapped like the
            // ticks, 130 screen degrees plus 4 per unit of speed, swept clockwise, so a start of
            // 20 with duration 20 gives -210 and -80.
            int minArc = -(((int)_currentRange.getStart()) * 4 + 130);
            int arcExtent = -(int)_currentRange.getDuration() * 4;
            // Uses the same box as the ring outline, so the pie has radius circleRadius and covers
            // the inner ends of the ticks it spans.
            g.fillArc(textSize,
                      textSize,
                      (int)drawingBounds.getWidth() - textSize * 2,
                      (int)drawingBounds.getHeight() - textSize * 2,
                      minArc,
                      arcExtent);
            g.setColor(oldColor);
        }

        // If we got proper running speed numbers, then draw the wedge representing the speed.
        if (_currentSpeed != INVALID_WIND_SPEED)
        {
            int[] xpoints = new int[3];
            int[] ypoints = new int[3];
            // The speed is mapped like the ticks: 130 screen degrees plus 4 per unit of speed,
            // so the needle points at the matching label.
            int theta1 = _currentSpeed * 4 + 130;

            // Here the angle goes through cos and sin with y pointing down, so theta1 stays
            // positive. Speeds are not clamped: 90 gives 490 degrees, the same direction as 0.
            xpoints[0] = (int)Math.round(centerOfCircle.x + 1.0 * circleRadius * Math.cos(theta1 * DEGREES_TO_RADIANS));
            ypoints[0] = (int)Math.round(centerOfCircle.y + 1.0 * circleRadius * Math.sin(theta1 * DEGREES_TO_RADIANS));
            // The base points lie 5 percent of the radius from the centre, at right angles to the
            // needle, so the triangle tapers to its tip on the ring.
            xpoints[1] = (int)Math.round(centerOfCircle.x + .05 * circleRadius * Math.cos((theta1 + 90) * DEGREES_TO_RADIANS));
            ypoints[1] = (int)Math.round(centerOfCircle.y + .05 * circleRadius * Math.sin((theta1 + 90) * DEGREES_TO_RADIANS));
            xpoints[2] = (int)Math.round(centerOfCircle.x + .05 * circleRadius * Math.cos((theta1 - 90) * DEGREES_TO_RADIANS));
            ypoints[2] = (int)Math.round(centerOfCircle.y + .05 * circleRadius * Math.sin((theta1 - 90) * DEGREES_TO_RADIANS));

            g.fillPolygon(xpoints, ypoints, 3);
        }

        // Draw a "circle of contrast", and then draw another circle on top of it.
        g.setColor(Color.WHITE);
        // Drawn last so the ring lies over the pie and the needle. The second circle, one pixel in
        // and one smaller, makes the ring two pixels thick.
        g.drawArc(textSize,
                  textSize,
                  (int)drawingBounds.getWidth() - textSize * 2,
                  (int)drawingBounds.getHeight() - textSize * 2,
                  0,
                  360);
        g.drawArc(textSize + 1,
                  textSize + 1,
                  (int)drawingBounds.getWidth() - textSize * 2 - 1,
                  (int)drawingBounds.getHeight() - textSize * 2 - 1,
                  0,
                  360);
    }


    /**
     * Pass INVALID_WIND_SPEED to hide the needle.
     */
    public void setWindSpeed(int windSpeed)
    {
        _currentSpeed = windSpeed;
        repaint();
    }

    /**
     * A null range hides the arc.
     */
    public void setValueRange(IntegerRange range)
    {
        _currentRange = range;
        repaint();
    }

    /**
     * Changes both values with a single repaint.
     */
    public void setValues(int windSpeed, IntegerRange range)
    {
        _currentSpeed = windSpeed;
        _currentRange = range;
        repaint();
    }

    /**
     * Demo window of 200 by 200 showing a needle at 30 and a range.
     */
    public static void main(String[] args)
    {
        JFrame frame = new JFrame("Wind dir test");
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

        WindSpeedDisplay display = new WindSpeedDisplay();
        display.setWindSpeed(30);
        display.setValueRange(new IntegerRange(20L, 40L));

        frame.getContentPane().add(display);

        frame.setSize(200, 200);
        frame.setVisible(true);
    }
}
