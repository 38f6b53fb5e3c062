/*
 * Draws area forecast reports onto a map view and supplies tooltips for them. render maps each
 * report's centroid and boundary points from world space (longitude as x, latitude as y) to screen
 * space. For each area it draws a colored dot at the centroid and a shadowed outline, then records
 * two ToolTipInfo entries in _toolTipInfos. getToolTipInfos hands that list out until the next
 * render clears it. getDrawingColor picks the color from the hazard type, and the inner tooltip
 * renderer reuses drawFilledOutline and drawIcon to repaint the area under its text.
 */
package edu.lorvalix.rap.jade.view.areaforecast;

import edu.lorvalix.rap.datatype.AreaForecastReport;
import edu.lorvalix.rap.jade.model.DataLayer;
import edu.lorvalix.rap.jade.model.areaforecast.AreaForecastVO;
import edu.lorvalix.rap.jade.view.DataLayerView;
import edu.lorvalix.rap.jade.view.renderer.DataLayerRenderer;
import edu.lorvalix.rap.jade.view.renderer.RendererException;
import edu.lorvalix.rap.jade.view.renderer.ToolTipRendererTextImpl;
import edu.lorvalix.rap.jade.view.tooltip.ToolTipInfo;
import edu.lorvalix.rap.jade.view.util.DrawingUtils;
import edu.lorvalix.rap.jade.xform.SpaceType;
import edu.lorvalix.rap.jade.xform.ViewSpaceCoordinator;
import edu.lorvalix.rap.jade.xform.Xform;
import edu.lorvalix.rap.jade.xform.XformFactory;
import edu.lorvalix.rap.jade.xform.XformSpaceSpan;
import edu.lorvalix.rap.util.geo.GeoLocation;
import edu.lorvalix.rap.util.log.LoggerUtils;
import edu.lorvalix.rap.util.log.RapLogLevel;
import edu.lorvalix.rap.util.swing.Formatter;
import edu.lorvalix.rap.util.transfer.CopySettings;
import edu.lorvalix.rap.util.viewConfig.CSGroup;
import edu.lorvalix.rap.util.viewConfig.ConfigException;
import edu.lorvalix.rap.util.viewConfig.SimpleCSGroup;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;
import java.util.logging.Logger;

public class AreaForecastDataLayerRenderer extends DataLayerRenderer {

    private static final Logger _log =
            Logger.getLogger(AreaForecastDataLayerRenderer.class.getName());

    public static final String AREA_FORECAST_CSG_ID = "csg_areaForecast";
    /**
     * Returned by getDrawingColor for a null hazard type and for any hazard type its switch does
     * not list.
     */
    private static final Color DEFAULT_DRAWING_COLOR = Color.GREEN;
    /**
     * One color per listed hazard type, chosen in getDrawingColor and used for the outline, the
     * fill and the centroid dot alike.
     */
    public static final Color ICING_COLOR = new Color(0, 0, 255);
    public static final Color IFR_COLOR =  new Color(153, 0, 153);
    public static final Color TURB_COLOR = new Color(255, 102, 0);
    public static final Color MTN_OBSC_COLOR = new Color(255, 0, 255);
    public static final Color CONVECTIVE_COLOR = new Color(255, 0, 51);
    public static final Color ASH_COLOR = new Color(127, 127, 127);

    /**
     * Holds two entries per drawn area: the screen polygon and the centroid point. It is rebuilt
     * on each render and returned by reference from getToolTipInfos.
     */
    private List _toolTipInfos = new ArrayList();
    /**
     * Passed as the dashed flag to drawProperLine. With true, that method calls drawLine with
     * whatever stroke the Graphics2D already has instead of building a dash pattern.
     */
    private boolean _dashed  = true;


    /**
     * Use default copy method
     */
    public Object copy(CopySettings settings) throws Exception
    {
        return super.copy(settings);
    }

/**
 * <tt><pre>
 * Returns AreaForecast CSG, or if null a new CSG configured with defaults.
 * </pre></tt>
 * @return CSGroup the configuration settings object for this layer
 */
public CSGroup getCSGroup()
{
    // create it if needed
    if (null == super.getCSGroup())
    {
        // If the SimpleCSGroup constructor or any later step throws ConfigException, setCSGroup is
        // never reached and the final super.getCSGroup() can still return null.
        CSGroup csGroup;
        try
        {
            // Create default configuration settings for this renderer.
            csGroup = new SimpleCSGroup();
            // Store group's name
            csGroup.setName(AREA_FORECAST_CSG_ID);

            // The state is cached after the name is set, so the cached state includes the group
            // name.
            csGroup.cacheState();
            this.setCSGroup(csGroup);
        }
        catch (ConfigException ce)
        {
            _log.warning("AreaForecastDataLayerRenderer.getCSGroup: Cannot create CSGroup:\n"+ce);
        }
    }
    return super.getCSGroup();
}


public void render(DataLayerView dlView, DataLayer layerToRender, Graphics g) throws RendererException
{
    // This checks the view's own layer, while the values drawn below come from layerToRender.
    if (dlView.getDataLayer().getValueObject() == null)
    {
        _log.warning(this.getId()+": cannot render null VO");
        // Clearing here too keeps stale tooltips from an earlier render from pointing at areas
        // that are no longer drawn.
        _toolTipInfos.clear();
        return;
    }
    // Cleared on every render, so tooltips match only the last drawn areas.
    _toolTipInfos.clear();
    // One tooltip renderer instance is shared by every ToolTipInfo built in this pass.
    AreaForecastToolTipRenderer toolTipRenderer = new AreaForecastToolTipRenderer();

    AreaForecastVO areasVO = (AreaForecastVO) layerToRender.getValueObject();
    // Every element is cast to AreaForecastReport in the loop, so the VO's values must be a List
    // of those reports.
    List areasList = (List) areasVO.getValues();

    ViewSpaceCoordinator vsc = dlView.getViewSpaceCoordinator();
    Xform xformToUse = XformFactory.getInstance().createXform(
            vsc, new XformSpaceSpan(SpaceType.WORLD, SpaceType.SCREEN));
    // If no world-to-screen transform is available, nothing is drawn and the tooltip list stays
    // empty, since it was cleared above.
    if (xformToUse == null)
    {
        return;
    }
    Rectangle dlViewBounds = new Rectangle(dlView.getSize());

    Point2D.Double screen = null;
    Point2D.Double screenPointDouble = null;

    Point center;

    Color drawingColor;

    Font datalayerFont = g.getFont();
    int lineWidth = 10;

    Iterator areaIterator = areasList.iterator();
    while (areaIterator.hasNext())
    {
        AreaForecastReport area = (AreaForecastReport) areaIterator.next();
        
        GeoLocation location = area.getCentroid();
        Point2D.Double centerDouble =
                 xformToUse.xform(new Point2D.Double(location.getLongitude(),
                                               location.getLatitude()),
                                    new Point2D.Double());
        // Casting truncates toward zero, so a transformed x of 123.9 becomes pixel 123. This pixel
        // point anchors the centroid tooltip, while the dot uses the unrounded double.
        center = new Point((int)centerDouble.getX(), (int)centerDouble.getY());

        boolean onScreen = true;
        if (onScreen)
        {
            // The dot is drawn before the outline, so outline segments passing the centroid paint
            // over it.
            drawingColor = getDrawingColor(area.getHazardType());
            drawIcon(g, centerDouble, drawingColor);
             // The outline uses lineWidth 10 with a shadow. Width only takes effect when
             // drawProperLine builds its own stroke.
             drawOutline(area, g, xformToUse, true, lineWidth, drawingColor);

            // Screen-space outline of the area, used for the outline tooltip
            screen = null;
            List<GeoLocation> geoPoints = area.getPoints();
            Iterator geoIter = geoPoints.iterator();
            int i = 0;
            // The arrays are sized from the point count, and i fills them in list order, so the
            // polygon vertices match the outline drawn just above.
            int[] screenShapeXs = new int[geoPoints.size()];
            int[] screenShapeYs = new int[geoPoints.size()];
            GeoLocation point = null;
            while (geoIter.hasNext())
            {
                point = (GeoLocation) geoIter.next();

                screen = xformToUse.xform(new Point2D.Double(point.getLongitude(), point.getLatitude()),
                                                         new Point2D.Double());
                screenShapeXs[i] = (int) screen.getX();
                screenShapeYs[i] = (int) screen.getY();
                i++;
            }
            Polygon screenShape = new Polygon(screenShapeXs, screenShapeYs, geoPoints.size());
            ToolTipInfo shapeToolTip = new ToolTipInfo(dlView, screenShape, area, toolTipRenderer);
            // Marking the polygon as an outline separates it from the point tooltip added next.
            // Both carry the same area and renderer.
            shapeToolTip.setTreatAsOutline(true);

            ToolTipInfo pointToolTip = new ToolTipInfo(dlView, center, area, toolTipRenderer);

            _toolTipInfos.add(shapeToolTip);
            _toolTipInfos.add(pointToolTip);


        }

    }

}

    private Color getDrawingColor(AreaForecastReport.HazardType hazardType)
    {
            // A null hazard type is checked before the switch, because switching on a null enum
            // throws NullPointerException.
            if (hazardType == null) return DEFAULT_DRAWING_COLOR;
            switch (hazardType)
            {
                case ICE: return ICING_COLOR;
                case TURB: return TURB_COLOR;
                case CONVECTIVE: return CONVECTIVE_COLOR;
                case IFR: return IFR_COLOR;
                case ASH: return ASH_COLOR;
                case MTN_OBSCN: return MTN_OBSC_COLOR;
                default: return DEFAULT_DRAWING_COLOR;
            }
            
    }


    public void drawFilledOutline(AreaForecastReport area, Color color, Graphics graphics, Xform xform)
    {
        // The fill goes first so the 2-pixel outline and the centroid dot draw on top of the
        // translucent interior. fillPoly leaves the graphics color set to the translucent fill,
        // but drawOutline sets its own color.
        fillPoly(area, color, graphics, xform);

        drawOutline(area, graphics, xform, false, 2, color);

        GeoLocation location = area.getCentroid();
        // This is the same longitude/latitude-to-screen mapping render uses, so the dot lands
        // where the map's centroid dot is.
        Point2D.Double centerDouble =
                 xform.xform(new Point2D.Double(location.getLongitude(),
                                               location.getLatitude()),
                                    new Point2D.Double());
        drawIcon(graphics, centerDouble, color);

    }

    public void drawOutline(AreaForecastReport area, Graphics graphics, Xform xform, boolean shadow, int lineWidth, Color color)
    {
        Point2D.Double currPoint;
        Point2D.Double thisPoint;
        // firstPoint doubles as a "first vertex seen" flag. It stays null until the loop runs
        // once, so an empty point list reaches the closing segment with firstPoint still null.
        Point2D.Double firstPoint = null;
        Point2D.Double prevPoint = null;

        currPoint = new Point2D.Double();
        thisPoint = new Point2D.Double();
        // The cast requires a Graphics2D, because drawProperLine may set a stroke on it.
        Graphics2D g2 = (Graphics2D) graphics;
        g2.setColor(color);
        Color darkerColor = color.darker();
        // The shadow is the darker shade at alpha 153 of 255, about 60% opaque, so the map still
        // shows faintly under it.
        Color shadowColor = new Color(darkerColor.getRed(), darkerColor.getGreen(), darkerColor.getBlue(), 153);

        List<GeoLocation> points = area.getPoints();
        for (GeoLocation point : points)
        {
            thisPoint.x = point.getLongitude();
            thisPoint.y = point.getLatitude();
            // thisPoint and currPoint are reused for every vertex to avoid allocating per point.
            currPoint = xform.xform(thisPoint, currPoint);

            if (firstPoint == null)
            {
                // These are copies, because currPoint can be the very object the next transform
                // writes into, which would move the stored first and previous points along with
                // it.
                firstPoint = new Point2D.Double(currPoint.x, currPoint.y);
                prevPoint = new Point2D.Double(currPoint.x, currPoint.y);
                continue;
            }

            // Draw shadowed lines
            if (shadow)
            {
                g2.setColor(shadowColor);
                // The shadow is offset one pixel right and down and is one unit wider. It is drawn
                // before the main segment so the colored line covers all of it except that offset
                // edge.
                drawProperLine(_dashed, g2, (int) currPoint.x + 1,
                        (int) currPoint.y + 1,
                        (int) prevPoint.x + 1,
                        (int) prevPoint.y + 1,
                        lineWidth + 1);
                g2.setColor(color);
            }

            // Draw AreaForecast line
            drawProperLine(_dashed, g2, (int) currPoint.x,
                    (int) currPoint.y,
                    (int) prevPoint.x,
                    (int) prevPoint.y,
                    lineWidth);

            // reset the previous point
            prevPoint.x = currPoint.x;
            // Only coordinates are copied, so prevPoint stays a separate object from currPoint.
            prevPoint.y = currPoint.y;

        }

        // Draw the shadow
        if (shadow)
        {
            g2.setColor(shadowColor);
            // After the loop, currPoint holds the last vertex. For a one-point area this closing
            // segment runs from the point to itself.
            drawProperLine(_dashed, g2, (int) currPoint.x + 1,
                    (int) currPoint.y + 1,
                    (int) firstPoint.x + 1,
                    (int) firstPoint.y + 1,
                    lineWidth + 1);
            g2.setColor(color);
        }

        // close the AreaForecast by drawing from last point to first point
        drawProperLine(_dashed, g2, (int) currPoint.x,
                (int) currPoint.y,
                (int) firstPoint.x,
                (int) firstPoint.y,
                lineWidth);

    }

    public void drawProperLine(boolean dashed, Graphics2D g2, int x1, int y1, int x2, int y2, int lineWidth)
    {
        // A true flag draws with the current stroke and ignores lineWidth. A false flag installs a
        // new stroke and leaves it on g2, so later drawing on the same Graphics2D keeps it.
        if (dashed)
        {
            g2.drawLine(x1, y1, x2, y2);
        }
        else
        {
            // The pattern is 10 units drawn then 10 skipped. It uses butt caps, bevel joins and a
            // miter limit of 1, starting at dash phase 0.
            float[] dashPattern = {10, 10};
            BasicStroke dataStroke =
                    new BasicStroke(lineWidth,
                                    BasicStroke.CAP_BUTT,
                                    BasicStroke.JOIN_BEVEL,
                                    1,
                                    dashPattern,
                                    0);
            g2.setStroke(dataStroke);
            g2.drawLine(x1, y1, x2, y2);
        }
    }

    public void fillPoly(AreaForecastReport area, Color lineColor, Graphics graphics, Xform xform)
    {
        List<GeoLocation> points = area.getPoints();
        int nPoints = points.size();
        int[] xPoints = new int[nPoints];
        int[] yPoints = new int[nPoints];

        for (int i = 0; i < nPoints; i++)
        {
            GeoLocation thisPoint = points.get(i);
            Point2D.Double screenPoint = new Point2D.Double();
            // Each vertex gets a fresh destination point, and its truncated coordinates go into
            // parallel arrays at the same index as in the points list.
            screenPoint = xform.xform(new Point2D.Double(thisPoint.getLongitude(), thisPoint.getLatitude()), screenPoint);
            xPoints[i] = (int) screenPoint.getX();
            yPoints[i] = (int) screenPoint.getY();
        }
        // fill at ~40% opacity
        graphics.setColor(new Color(lineColor.getRed(), lineColor.getGreen(), lineColor.getBlue(), 102));
        // The graphics color stays at this translucent value afterward, so callers that draw next
        // must set their own color.
        graphics.fillPolygon(xPoints, yPoints, nPoints);
    }

    public void drawIcon(
            Graphics graphics,
            Point2D.Double center,
            Color drawingColor)
    {
        int imgSize = 11;
        Color oldColor = graphics.getColor();
        graphics.setColor(drawingColor);
        // imgSize/2 is integer division, giving 5. For a center at (100.7, 50.2) the 11-pixel
        // circle's box starts at (95, 45), covering roughly 5 pixels on each side.
        int imageX = (int) (center.x - imgSize/2);
        int imageY = (int) (center.y - imgSize/2);
        graphics.fillArc(imageX, imageY, imgSize, imgSize, 0, 360);
        // A black ring around the filled disc keeps the dot visible on map areas of the same hue.
        // The caller's color is restored afterward.
        graphics.setColor(Color.BLACK);
        graphics.drawArc(imageX, imageY, imgSize, imgSize, 0, 360);
        graphics.setColor(oldColor);

    }


    /**
     * Return tooltip infos
     */
    public Collection getToolTipInfos()
    {
        // This is the live list, not a copy, so the next render clears and refills what callers
        // hold.
        return _toolTipInfos;
    }

    protected class AreaForecastToolTipRenderer extends ToolTipRendererTextImpl
    {

        /**
         * Paint a tool tip for the area forecast: the raw text on a white
         * background, plus the filled outline of the area.
         *
         * @param	dlv the data layer view
         * @param	objectToRender the data to be painted (known to be an AreaForecastReport)
         * @param	g the graphics to paint into
         *
         */
        public void renderToolTip(DataLayerView dlv, Object objectToRender,
                                  boolean selected, Point screenPoint, Rectangle screenBounds,
                                  Graphics g)
                throws RendererException
        {
            // The same font metrics measure the lines for placement and set the line spacing for
            // drawing, so width and height estimates match the drawn text.
            FontMetrics fm = g.getFontMetrics();
            AreaForecastReport area = (AreaForecastReport) objectToRender;

            ViewSpaceCoordinator vsc = dlv.getViewSpaceCoordinator();
            Xform xform = XformFactory.getInstance().createXform(
                    vsc, new XformSpaceSpan(SpaceType.WORLD, SpaceType.SCREEN));

            StringReader sr = new StringReader(area.getRawText());
            BufferedReader reader = new BufferedReader(sr);
            String line;
            int numLines;
            int maxWidth;
            int maxHeight;
            int lineCount;
            Rectangle clipRect;
            int width;
            int yOffset = 0;

            Point newPoint = new Point(screenPoint);

            try
            {
                //  Measure the lines
                maxWidth = 0;
                // The mark lets the reader rewind to the start twice: once after measuring and
                // once after sizing the background.
                reader.mark(4000);
                numLines = 0;
                while ((line = reader.readLine()) != null)
                {
                    width = fm.stringWidth(line);
                    if  (width > maxWidth)
                    {
                        maxWidth = width;
                    }
                    numLines++;
                }
                // The box is centered horizontally on the hover point. For screenPoint.x 50 and a
                // widest line of 200, x becomes -50 and is clamped to 0 below.
                newPoint = new Point(screenPoint.x - maxWidth / 2, screenPoint.y);
                clipRect = g.getClipBounds();

                if (newPoint.x < 0)
                {
                    newPoint.x = 0;
                }
                else if (newPoint.x + maxWidth > clipRect.width)
                {
                    // This shifts the box left so its right edge meets the clip edge. With a clip
                    // width of 800, x 650 and width 200, x becomes 600. The clamp to 0 wins when
                    // the text is wider than the clip.
                    newPoint.x =  clipRect.width - maxWidth;
                    if (newPoint.x < 0) newPoint.x = 0;
                }

                maxHeight = numLines * fm.getHeight();

                if (newPoint.y + maxHeight > clipRect.height)
                {
                    // The same rule applies vertically: the box moves up to fit the clip height
                    // but never above y 0.
                    newPoint.y = clipRect.height - maxHeight;
                    if (newPoint.y < 0)  newPoint.y = 0;
                }
                reader.reset();

                //  Draw background
                lineCount = 0;
                maxWidth = 0;
                while ((line = reader.readLine()) != null)
                {
                    maxWidth = Math.max(maxWidth, fm.stringWidth(line));
                    lineCount++;
                }
                g.setColor(Color.white);
                int rectX =  newPoint.x - 3;
                // The background starts a fifth of a line height below newPoint.y. For a line
                // height of 15, that is 15 - 12 = 3 pixels down, while the first text line is
                // drawn one full line height down.
                int rectY =  newPoint.y + fm.getHeight()- (int) (.8 *fm.getHeight());
                int rectWidth = maxWidth + 6;
                int rectHeight = lineCount * fm.getHeight();

                g.fillRect(rectX, rectY, rectWidth, rectHeight);

                //draw the area
                Color drawingColor = getDrawingColor(area.getHazardType());
                // The filled area is drawn after the white background and before the text, so it
                // can cover part of the background, but the text stays on top.
                drawFilledOutline(area, drawingColor, g, xform);

                //  Now draw text
                lineCount = 1;
                reader.reset();
                while (true)
                {
                    yOffset += fm.getHeight();
                    line = reader.readLine();
                    // The loop ends when the reader runs out of lines, which returns from the
                    // whole method.
                    if (line == null) return;
                    // Each line is placed one more line height below newPoint.y, starting one line
                    // height down.
                    Formatter.drawString(line, g, g.getFont(), newPoint.x, newPoint.y + yOffset,0.0, Color.black);
                    lineCount++;
                }
            }
            catch (IOException e)
            {
                LoggerUtils.logStackTrace(_log, e);
            }
        }


        /**
         * Derive a dimension to draw the tooltip in
         */
        public Dimension getRenderDimensions(
                Object objectToRender, Graphics graphics, DataLayerView dlv)
        {
            return super.getRenderDimensions(objectToRender, graphics, dlv);
        }

        /**
         * Renders the filled area outline and a text summary of the report,
         * centered on the area's centroid.
         */
        public void renderToolTip(Object POI, Point screenLocation,
                                  Dimension size, Graphics graphics, DataLayerView dlv)
        {
            // Any other object type is logged at developer-warning level and ignored, so nothing
            // is drawn.
            if (!(POI instanceof AreaForecastReport))
            {
                _log.log(RapLogLevel.DVLPR_WARNING,
                              "AreaForecastReportToolTipRenderer passed a POI:" +
                              POI + " which is not an AreaForecastReport! Ignoring.");
                return;
            }
            AreaForecastReport area = (AreaForecastReport) POI;
            ViewSpaceCoordinator vsc = dlv.getViewSpaceCoordinator();
            Xform xform = XformFactory.getInstance().createXform(
                    vsc, new XformSpaceSpan(SpaceType.WORLD, SpaceType.SCREEN));
            GeoLocation centerPoint = area.getCentroid();
            Color drawingColor = getDrawingColor(area.getHazardType());
            Point2D.Double renderPoint =
                    xform.xform(new Point2D.Double(centerPoint.getLongitude(),
                                                   centerPoint.getLatitude()),
                                new Point2D.Double());

            // The area is painted before the text, so the text block sits on top of the filled
            // polygon around the centroid.
            drawFilledOutline(area, drawingColor, graphics, xform);

            String text = deriveText(area);
            String[] lines = text.split("\\n");
            int lineCount = lines.length;
            Point pt = new Point((int) renderPoint.x, (int) renderPoint.y);
            String testString = text;
            if (lines.length > 0)
            {
                testString = lines[0];
                // The widest line is chosen by pixel width, not character count. On equal widths
                // the earlier line stays, because the comparison is strict.
                for (String candidate : lines)
                {
                    if (graphics.getFontMetrics().stringWidth(candidate) > graphics.getFontMetrics().stringWidth(testString))
                    {
                        testString = candidate;
                    }
                }
            }
            Rectangle2D rect = graphics.getFontMetrics().getStringBounds(testString, graphics);
            // The widest line's bounds are stretched to cover all lines. For 3 lines of height 14,
            // the block is 42 pixels tall.
            rect.setRect(rect.getX(), rect.getY(), rect.getWidth(), rect.getHeight() * lineCount);
            // Width and height of the whole block are used to place it around the centroid point
            // pt.
            Point textOrigin = DrawingUtils.calculateCenteredPoint(pt, (int) rect.getWidth(), (int) rect.getHeight());
            Formatter.drawCleanNewlineString(text, graphics, graphics.getFont(), textOrigin.x, textOrigin.y, 0.0,
                                             Color.BLACK, Color.WHITE, 10, true);
        }

        /**
         * Build the tooltip text: report type, issue time (UTC), hazard,
         * severity and the wrapped raw text.
         */
        private String deriveText(AreaForecastReport report)
        {
            // The format has minute precision with a literal T and trailing Z, and is forced to
            // UTC regardless of the machine's default zone.
            DateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm'Z'");
            df.setTimeZone(TimeZone.getTimeZone("UTC"));
            String reportType = "";
            if (report.getReportType() != null)
            {
                // The trailing space plus the leading space of " issued:" leaves two spaces after
                // the type. When the type is null, the text starts with " issued:".
                reportType = report.getReportType() + " ";
            }
            // The issue time line always comes first. The hazard and severity lines are added only
            // when non-null.
            String text = reportType + " issued: " + df.format(report.getIssueTime()) + "\n";
            if (report.getHazardType() != null)
            {
                text = text + "Hazard: " + report.getHazardType() + "\n";
            }
            if (report.getSeverity() != null)
            {
                text = text + "Severity: " + report.getSeverity() + "\n";
            }
            String rawText = report.getRawText();
            // Each newline in the processed raw text becomes a newline plus two spaces, so
            // continuation lines are indented under "Raw:". With no hazard or severity, the result
            // is just the issued line and the Raw lines.
            text = text + "Raw: " + insertNewLines(rawText, 40).replace("\n", "\n  ");
            return text;
        }
    }
}
