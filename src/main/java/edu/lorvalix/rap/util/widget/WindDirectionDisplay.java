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

/**
 * Component to display a wind direction compass.
 *
 */
public class WindDirectionDisplay extends JPanel
{
	/**
	 * Only a direction equal to -1 hides the arrow; any other value, including one outside 0 to
	 * 359, is drawn.
	 */
	public final static int INVALID_WIND_DIRECTION = -1;
	public final static double DEGREES_TO_RADIANS = Math.PI / 180.0;
	
	/**
	 * Current wind direction
	 */
	private int _currentDirection = INVALID_WIND_DIRECTION;
	
	/**
	 * Range of wind direction to display
	 */
	private IntegerRange _currentRange = null;
	
	/**
	 * Defines the range color
	 */
	private Color _rangeColor = new Color(1f, 1f, 0f, 1f);
	
	/**
	 * Defines the font to use for the axis
	 */
	private Font _axisFont = new Font("Arial", Font.PLAIN, 12);

	/**
	 * Construct the compass
	 */
	public WindDirectionDisplay()
	{
		super();
		
		// Non-opaque so that the parent's background shows behind the compass.
		setOpaque(false);
	}
	
	/**
	 * Paint our compass
	 */
	protected void paintComponent(Graphics g)
	{
		// Paint the underlying component
		super.paintComponent(g);

		// Work in a square area
		Rectangle drawingBounds = this.getBounds();
		if (this.getWidth() != this.getHeight())
		{
			int smallest = this.getWidth();
			if (this.getHeight() < this.getWidth())
				smallest = this.getHeight();
			
			// Uses a square the size of the shorter side, anchored at the top-left; only its width
			// and height are used below.
			drawingBounds = new Rectangle(smallest, smallest);
		}
		
		// Get the drawing canvas details
		FontMetrics fm = g.getFontMetrics(_axisFont);
		
		int textWidth = fm.stringWidth("27") + 1;
		int textHeight = fm.getMaxAscent() + 1;
		
		int halfTextWidth = textWidth/2;
		int halfTextHeight = textHeight/2;

		// textSize is the margin kept for the labels: the larger of the width of "27" and the font
		// ascent, each plus one pixel.
		int textSize = (textWidth > textHeight) ? textWidth : textHeight; 
		
		// Determine the center of the drawing area, and the radius in pixels
		// available to draw the compass representation
		// Allow for room to display the 0,90,180,270 degree labels.
		// ---------------------------------------------------------------
		Point centerOfCircle =
			new Point(
				(int) (0.5 * drawingBounds.getWidth()),
				(int) (0.5 * drawingBounds.getHeight()));
		// Example: a 200x200 panel with a textSize of 16 gives a centre of (100, 100) and a radius
		// of 84.
		int circleRadius = centerOfCircle.x - textSize;
		
		// Draw the N, S, E, W labels next to the extremes
		g.setColor(Color.WHITE);
		g.setFont(_axisFont);
		
		g.drawString("36",
				centerOfCircle.x - halfTextWidth,
				centerOfCircle.y - circleRadius - 1);

		g.drawString("09",
				centerOfCircle.x + circleRadius,
				centerOfCircle.y + halfTextHeight);

		g.drawString("18",
				centerOfCircle.x - halfTextWidth,
				centerOfCircle.y + circleRadius + textHeight + 1);

		// "27" is drawn at the left edge, inside the textSize margin to the left of the circle.
		g.drawString("27",
				0,
				centerOfCircle.y + halfTextHeight);

		// Draws twelve ticks, one every 30°, each running from the rim in to 90% of the radius (84
		// down to about 76 pixels in the example). Screen y grows downward, so theta turns
		// clockwise from the 3 o'clock position.
		for (int theta = 0; theta < 360; theta += 30)
		{
			int x1 =
				(int) Math.round(
						centerOfCircle.x + 1.0 * circleRadius
							* Math.cos(theta * DEGREES_TO_RADIANS));
			
			int y1 =
				(int) Math.round(
						centerOfCircle.y + 1.0 * circleRadius
							* Math.sin(theta * DEGREES_TO_RADIANS));
			
			int x2 =
				(int) Math.round(
						centerOfCircle.x + 0.9 * circleRadius
							* Math.cos(theta * DEGREES_TO_RADIANS));
			
			int y2 =
				(int) Math.round(
						centerOfCircle.y + 0.9 * circleRadius
							* Math.sin(theta * DEGREES_TO_RADIANS));
				
			DrawingUtils.drawThickLine(
					g,  x1, y1, x2, y2, 3);
		}
		
		// Are we drawing a wind direction range?
		if (_currentRange != null)
		{
			Color oldColor = g.getColor();
			
			g.setColor(_rangeColor);
			
			// fillArc measures angles counterclockwise from 3 o'clock, while the range is a
			// compass bearing clockwise from north, so a start of 20 becomes 90 - 20 = 70. The
			// extent is negated so the arc sweeps clockwise.
			int minArc = -(((int) (_currentRange.getStart()) -  90));
			int arcExtent = - ((int) _currentRange.getDuration());
					
			g.fillArc(textSize, textSize,
					(int) drawingBounds.getWidth() - textSize*2,
					(int) drawingBounds.getHeight() - textSize*2,
					minArc, arcExtent);

			// Restores the colour that was in force before the range was drawn.
			g.setColor(oldColor);
		}
		
		// Are we drawing a wind direction arrow?
		if (_currentDirection != INVALID_WIND_DIRECTION)
		{
			// Build a polygon to represent the wind direction
			int [] xpoints = new int[3];
			int [] ypoints = new int[3];
			
			// Subtracting 90 turns a compass bearing into the screen angle used with cos and sin:
			// 0 points up and 90 points right.
			int theta = _currentDirection - 90;
			
			// The arrow tip sits on the rim. The other two corners lie 5% of the radius from the
			// centre, at right angles to the arrow, forming a thin wedge.
			xpoints[0] =
				(int) Math.round(
						centerOfCircle.x + 1.0 * circleRadius
							* Math.cos(theta * DEGREES_TO_RADIANS));			
			ypoints[0] =
				(int) Math.round(
						centerOfCircle.y + 1.0 * circleRadius
							* Math.sin(theta * DEGREES_TO_RADIANS));
			
			xpoints[1] =
				(int) Math.round(
						centerOfCircle.x + 0.05 * circleRadius
							* Math.cos((theta + 90) * DEGREES_TO_RADIANS));			
			ypoints[1] =
				(int) Math.round(
						centerOfCircle.y + 0.05 * circleRadius
							* Math.sin((theta + 90) * DEGREES_TO_RADIANS));
			
			xpoints[2] =
				(int) Math.round(
						centerOfCircle.x + 0.05 * circleRadius
							* Math.cos((theta - 90) * DEGREES_TO_RADIANS));			
			ypoints[2] =
				(int) Math.round(
						centerOfCircle.y + 0.05 * circleRadius
							* Math.sin((theta - 90) * DEGREES_TO_RADIANS));				
			
			g.fillPolygon(xpoints, ypoints, 3);
		}
	
		// Draw the outline of the circle in white
		g.setColor(Color.WHITE);
		g.drawArc(textSize, textSize,
				(int) drawingBounds.getWidth() - textSize*2,
				(int) drawingBounds.getHeight() - textSize*2,
				0, 360);
		// A second outline inset by one pixel makes the rim two pixels wide.
		g.drawArc(textSize+1, textSize+1,
				(int) drawingBounds.getWidth() - textSize*2 - 1,
				(int) drawingBounds.getHeight() - textSize*2 - 1,
				0, 360);
	}

	/**
	 * Set the wind direction
	 * @param windDirection - set wind direction to display
	 */
	public void setWindDirection(int windDirection)
	{
		_currentDirection = windDirection;
		// repaint only schedules a redraw, so the new value appears on the next paint.
		repaint();
	}
	
	/**
	 * Set the range of wind direction to display
	 * @param range - set range of wind direction to display
	 */
	public void setValueRange(IntegerRange range)
	{
		_currentRange = range;		
		repaint();
	}
	
	/**
	 * Set the wind direction and the range of wind direction to display
	 * @param windDirection - set wind direction to display
	 * @param range - set range of wind direction to display
	 */
	public void setValues(int windDirection, IntegerRange range)
	{
		_currentDirection = windDirection;
		_currentRange = range;		
		repaint();
	}
	
	/**
	 * For testing this component
	 */
	public static void main(String [] args)
	{
		// Test the display
		// ----------------
		JFrame frame = new JFrame("Wind dir test");
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		WindDirectionDisplay display = new WindDirectionDisplay();
		display.setWindDirection(30);
		display.setValueRange(new IntegerRange(20, 80));
		
		frame.getContentPane().add(display);
		frame.setSize(200, 200);
		frame.setVisible(true);
	}
}
