/*
 * Draws an XYDataset as a polyline of one-pixel segments. render walks the dataset's points in
 * list order and maps each through getPointLocationForPoint2D, which scales it by the x and y
 * ranges given to the constructor. Consecutive points are joined with a line in the color from
 * getColor, which is white unless setColor was called before render. With the five-argument
 * constructor, each point also gets a blue circle.
 */
package edu.lorvalix.rap.jade.extensions.plot.view;

import edu.lorvalix.rap.jade.model.data.XYDataset;
import edu.lorvalix.rap.jade.view.util.DrawingUtils;
import edu.lorvalix.rap.util.dataWrapper.DoubleRange;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.Point2D;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Logger;

/**
 * Render an XYDataset as a simple trend plot.
 * 
 */
public class XYDatasetPlotRenderer {
    private Logger _log = Logger.getLogger(XYDatasetPlotRenderer.class.getName());

    public static final Font LABEL_FONT = new Font("Dialog", Font.PLAIN, 11);

    private Color _color = Color.WHITE;
    private DoubleRange _xRange;
    private DoubleRange _yRange;

    // height of label
    private int _height = 1;
    /**
     * Only the five-argument constructor sets this; the four-argument one leaves points uncircled.
     */
    private boolean _drawEachPoint = false;
    
    public XYDatasetPlotRenderer(DoubleRange xRange, DoubleRange yRange,
            int height, int numYTicks) {
        _xRange = xRange;
        _yRange = yRange;
        _height = height;
     }

    public XYDatasetPlotRenderer(DoubleRange xRange, DoubleRange yRange,
            int height, int numYTicks, boolean drawCircleAroundEachPoint) { 
       this(xRange, yRange, height, numYTicks);
        _drawEachPoint = drawCircleAroundEachPoint;
    }

    public void render(Object objectToRender, Point drawingPoint,
            Rectangle drawingBounds, Graphics g) {

        XYDataset dataSet = (XYDataset) objectToRender;
        List dataPoints = dataSet.getData();

        Color fgColor = getColor();
        g.setColor(fgColor);

        // The first point is taken before the loop, so an empty data list makes that next() call
        // throw NoSuchElementException; a single point draws no segment.
        Iterator pointIter = dataPoints.iterator();

        int lineWidth = 1;
        // The circles are 6 by 6 pixels; calculateCenteredPoint turns the point into the arc's
        // bounding-box corner.
        int arcWidth = 3 * 2;
        int arcHeight = 3 * 2;

        // render points in pairs

        Point2D endPt = (Point2D) pointIter.next();
        Point firstDrawPoint = getPointLocationForPoint2D(endPt, dataSet, drawingPoint, drawingBounds);
        Point firstCenteredPoint = DrawingUtils.calculateCenteredPoint(firstDrawPoint,
                arcWidth, arcHeight);

        if (_drawEachPoint) {
            g.setColor(Color.BLUE);
            g.drawArc((int) firstCenteredPoint.getX(), (int) firstCenteredPoint.getY(),
                    arcWidth, arcHeight, 0, 360);
        }

        // render point and line segment from previous point
        while (pointIter.hasNext()) {

            // Each segment starts where the previous one ended, so n points give n-1 segments, and
            // every interior point is mapped to the screen twice.
            Point2D beginPt = endPt;
            endPt = (Point2D) pointIter.next();

            Point beginDrawPoint = getPointLocationForPoint2D(beginPt, dataSet,
                    drawingPoint, drawingBounds);
            Point endDrawPoint = getPointLocationForPoint2D(endPt, dataSet,
                    drawingPoint, drawingBounds);

            Point centeredPoint = DrawingUtils.calculateCenteredPoint(endDrawPoint,
                    arcWidth, arcHeight);

            if (_drawEachPoint) {
                g.setColor(Color.BLUE);
                g.drawArc((int) centeredPoint.getX(), (int) centeredPoint.getY(),
                        arcWidth, arcHeight, 0, 360);
            }

            // Reset after the blue circle so the segment keeps the foreground color.
            g.setColor(fgColor);

            DrawingUtils.drawThickLine(g, (int) beginDrawPoint.getX(), (int) beginDrawPoint.getY(),
                    (int) endDrawPoint.getX(), (int) endDrawPoint.getY(), lineWidth);

        }

        // label position and font; no label text is drawn
        FontMetrics fontMetrics = g.getFontMetrics(g.getFont());
        // Label position sits just above the top of the drawing bounds, raised by the font's
        // maximum descent.
        Point drawingLabelPoint = new Point((int) drawingBounds.getX(), (int) drawingBounds.getY()
                - fontMetrics.getMaxDescent());
        Font oldFont = g.getFont();
        g.setFont(LABEL_FONT);
        g.setFont(oldFont);

    }

    protected void drawLabel(String label, Point drawPoint, Graphics g) {
        g.drawString(label, (int) drawPoint.getX(), (int) drawPoint.getY());
    }

    public Color getColor() {
        return _color;
    }

    /**
     * Convert from X-Y value to pixel location to draw at. Expects to convert a
     * 2D normalized translation from X-Y data values to normalized values (0.0 -
     * 1.0) in screen space.
     */
    protected Point getPointLocationForPoint2D(Point2D dataPoint, XYDataset dataSet,
            Point pointToDrawFrom, Rectangle screenBounds) {

        // Only the bounds' width and height are used; the drawing point supplies the origin, and
        // values outside the ranges land outside the box because nothing is clamped.
        double xValue = dataPoint.getX();
        double minXValue = _xRange.getStart();
        double maxXValue = _xRange.getEnd();

        double yValue = dataPoint.getY();
        double minYValue = _yRange.getStart();
        double maxYValue = _yRange.getEnd();

        double xRange = maxXValue - minXValue;
        double yRange = maxYValue - minYValue;

        // Example: x range 0 to 10, value 5, width 200 gives x = 0.5 and 100 pixels right of the
        // drawing point; y range 0 to 100, value 25, height 80 gives 80 - 20 = 60 pixels below it.
        double x = (xValue - minXValue) / xRange;
        double y = (yValue - minYValue) / yRange;

        // upper left in java is 0,0, so larger Y values get smaller
        // pixel Y coordinates (higher up on the screen)
        Point point = new Point((int) pointToDrawFrom.getX() + (int) (x * screenBounds.getWidth()),
                (int) pointToDrawFrom.getY() + (int) screenBounds.getHeight()
                        - (int) (y * screenBounds.getHeight()));

        return point;

    }

    public void setColor(Color color) {
        _color = color;
    }

}
