package edu.lorvalix.rap.jade.view.renderer.plot;

import edu.lorvalix.rap.jade.model.data.DecimalFormatter;
import edu.lorvalix.rap.jade.model.data.ValueFormatter;
import edu.lorvalix.rap.jade.model.data.XYDataset;
import edu.lorvalix.rap.jade.view.util.DrawingUtils;
import edu.lorvalix.rap.util.dataWrapper.DoubleRange;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;
import java.text.DecimalFormat;

/**
* Renders  the axes for a plot
*/
public class PlotAxesRenderer  {

   /** 
    * Margins around the plot itself
    */
   public static final double MARGIN_SCALE = .1; // Ten percent

  /**
   * Default Axis Label Font
   */
   public static final Font AXIS_LABEL_FONT =
        new Font("Arial", Font.PLAIN, 11);

  /**
   * Default amount of padding needed on the left for
   * axis labels.
   */
  public static final int LEFT_PADDING = 10;

  /**
   * Default amount of padding needed on the right for
   * axis labels.
   */
  public static final int RIGHT_PADDING = 10;

   /**
   * java.awt.Color for rendering
   */
  private Color _color = Color.gray;

   /**
   * Y value range
   */
   private DoubleRange _yRange;

   /**
   * X value range
   */
   private DoubleRange _xRange;

   /**
   * Number of Ticks
   */
   private int _numTicks;

  /**
   * Boolean indicating weather tickpoints should be calculated
   * and drawn on the intermediate values as well as the ends.
   * If set to false only the ends of the
   * axes will be labeled.
   */
   private boolean _drawIntermediateValues;

  /**
   * Constructor - set the value ranges and the number of ticks
   * for the axes.  This value will be place ticks for each axis
   * including the extent tick points.
   *
   * @param xRange        - the range of x's for this plot
   * @param yRange        - the range of y's for this plot
   * @param numTicks      - the number of ticks for each axis
   * @param drawIntermediateValues - boolean indicating weather
   *                tickpoints should be calculated and drawn on the
   *                intermediate values as well as the ends
   *                or not.
   */
   public PlotAxesRenderer(DoubleRange xRange,
                           DoubleRange yRange,
                           int numTicks,
                           boolean drawIntermediateValues) {
      _xRange = xRange;
      _yRange = yRange;
      _drawIntermediateValues = drawIntermediateValues;
      _numTicks = numTicks;
   }

  /**
   * Render the plot axes.
   * @param objectToRender the object to render
   * @param screenBounds screen bounds to render in
   * @param screenPoint the screen paint start point
   * @param g the Graphics context in which to draw.
   */
  public void render(Object objectToRender,
                     Rectangle screenBounds,
                     Point screenPoint,
                     Graphics g) {

      // Ten percent of the screen width, e.g. 600 px gives 60.
      int tenPercentOfWidth = (int) (screenBounds.getWidth() * MARGIN_SCALE);

      // The plot area is derived from the screen bounds and the metrics of AXIS_LABEL_FONT, the
      // same font the labels below are drawn in, so the reserved margins fit those labels.
      Rectangle drawingBounds =
        DrawingUtils.calculateDrawingBounds(screenBounds,
                                            g.getFontMetrics(AXIS_LABEL_FONT));

      // TODO: we may need to specify another argument that is the class of
      //      objectToRender
      XYDataset dataSet = (XYDataset) objectToRender;

      // Save the font, switch to our Label font and draw the axes
      // numbers
      //
      Font oldFont = g.getFont();
      // The caller's font is saved above and put back at the end of render, so later drawing on g
      // is not affected.
      g.setFont(AXIS_LABEL_FONT);

      // Draw the borders in the rendering color, light gray by default.
      //
      g.setColor(_color);

      // Draw a rectangle around the drawing bounds.  The drawing
      // bounds is where the plot is eventually drawn.
      //
      g.drawRect((int) drawingBounds.getX() - 1,
                 (int) drawingBounds.getY(),
                 (int) drawingBounds.getWidth() + 1,
                 (int) drawingBounds.getHeight());

      // These metrics give both the label height used for vertical offsets and the string widths
      // used to centre the x labels.
      FontMetrics fontMetrics = g.getFontMetrics(AXIS_LABEL_FONT);

      // Retrieve the minimum and maximum axes values
      //
      double minXValue = _xRange.getStart();
      double maxXValue = _xRange.getEnd();

      double minYValue = _yRange.getStart();
      double maxYValue = _yRange.getEnd();

      // Get the Y-Axis ValueFormatter from the Data Set
      // If one hasn't been set, use the default one
      //
      ValueFormatter yNumberFormat = dataSet.getYFormatter();

      // The default pattern keeps at most two fraction digits and drops trailing zeros, e.g.
      // 3.14159 gives "3.14" and 2.0 gives "2".
      if (yNumberFormat == null) {
         yNumberFormat = new DecimalFormatter(new DecimalFormat("###.##"));
      }

      // Get the X-Axis ValueFormatter from the Data Set
      // If one hasn't been set, use the default one
      //
      ValueFormatter xNumberFormat = dataSet.getXFormatter();

      if (xNumberFormat == null) {
         xNumberFormat = new DecimalFormatter(new DecimalFormat("###.##"));
      }

      // Calculate the bottom edge of the graph
      //
      int bottomOfGraph = (int) (drawingBounds.getY() + drawingBounds.getHeight());

      // Calculate the right edge of the graph
      //
      int rightOfGraph = (int) (drawingBounds.getX() + drawingBounds.getWidth());

      // Draw the Y-Axis minimum value label both on the left
      // and the right sides
      // The left is drawn at the y minimum value
      //
      int halfFontHeight = fontMetrics.getHeight() / 2;
      
      // The baseline sits on the bottom edge, so the minimum label rises above that edge. The left
      // copy starts at x 0; the right copy starts 2 px past the right edge.
      String valueString = yNumberFormat.formatValue(minYValue);
      
      // Draw the minimum  value label on the left and right
      g.drawString(valueString,
                   0,
                   bottomOfGraph);
      g.drawString(valueString,
                   rightOfGraph + 2,
                   bottomOfGraph);

      // Draw the Y-Axis maximum  value label both on the left
      // and right sides.
      valueString = yNumberFormat.formatValue(maxYValue);
      // The top is drawn at the y max and is offset by half
      // of the font height.
      g.drawString(valueString,
                   0,
                   (int) drawingBounds.getY() + halfFontHeight);
      g.drawString(valueString,
                   rightOfGraph + 2,
                   (int) drawingBounds.getY() + halfFontHeight);

      // Draw the x-Axis minimum value label below the plot,
      // centered under the left edge of the drawing area
      //
      // Get the string's bounds from the font's metrics
      
      String value = xNumberFormat.formatValue(minXValue);
      
      // Measured against g so the label can be centred on the edge; a 30 px wide label starts 15
      // px left of it.
      Rectangle2D valueMetrics = fontMetrics.getStringBounds(value, g);
      
      // Compute half of the string's width    
      int halfStringWidth = (int) (valueMetrics.getWidth() / 2.0);
      
      // Draw the string's text
      g.drawString(value, 
                   (int) drawingBounds.getX() - halfStringWidth, 
                   (int)(drawingBounds.getY() + drawingBounds.getHeight()) + fontMetrics.getHeight());

      // Draw the maximum x label below the plot, centered under
      // the right end of the axis.
      
      value = xNumberFormat.formatValue(maxXValue);
      
      // Get the string's bounds from the font's metrics
      valueMetrics = fontMetrics.getStringBounds(value, g);
          
      // Compute half of the string's width
      halfStringWidth = (int) (valueMetrics.getWidth() / 2.0);
      
      // Draw the string's text
      g.drawString(value, 
                   (int)(drawingBounds.getX() + drawingBounds.getWidth()) - halfStringWidth,
                   (int)(drawingBounds.getY() + drawingBounds.getHeight()) + fontMetrics.getHeight());

      // Calculate the distance between the ticks on yAxis
      int yPixelStep = (int) Math.round(drawingBounds.getHeight() / _numTicks);
      // The first tick is one step below the top edge, so no tick is drawn on the top edge itself.
      // With a height of 200 and 4 ticks the step is 50 px.
      int yPixelStart = (int) drawingBounds.getY() + yPixelStep;

      // Draw the ticks on the left
      int curY;
      // The half-step slack lets the last tick land on the bottom edge despite rounding. With y
      // 20, height 200 and step 50, ticks fall at 70, 120, 170 and 220, and the bound is 245.
      for(curY = yPixelStart;
          curY < yPixelStep / 2 + drawingBounds.getHeight() + drawingBounds.getY();
          curY += yPixelStep) {            
            // The tick is as long as the left padding
            g.drawLine((int) drawingBounds.getX(),
                       curY,
                       (int) (drawingBounds.getX() + LEFT_PADDING),
                       curY);
         }
      // Calculate the distance between the ticks on xAxis
      int xPixelStep = (int) Math.round(drawingBounds.getWidth() / _numTicks);      
      // As on the y axis, ticks start one step right of the left edge and the last one lands on
      // the right edge.
      int xPixelStart = (int) drawingBounds.getX() + xPixelStep;

      // Draw the ticks on the bottom
      int curX;
      // Each x tick rises LEFT_PADDING pixels up from the bottom edge.
      for(curX = xPixelStart;
          curX < xPixelStep / 2 + drawingBounds.getWidth() + drawingBounds.getX();
          curX += xPixelStep) {
            // The tick is as long as the left padding
            g.drawLine(curX,
                       bottomOfGraph,
                       curX,
                       bottomOfGraph - LEFT_PADDING);
         }
      // Only the font is restored here.
      g.setFont(oldFont);
   }

 /**
 * Set the java.awt.Color to use for rendering.
 *
 * @param color
 */
   public void setColor(Color color) {
      _color = color;
   }
}
