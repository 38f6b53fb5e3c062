/*
 * Draws airmet and sigmet report areas onto a map view and records hover tool tips for them.
 * render passes each report through on/off settings that getCSGroup builds lazily, and skips
 * reports outside the viewport. For each remaining report it picks colors and an icon with
 * createDrawingSettings, draws the icon and a shadowed outline, and adds an outline tool tip and a
 * point tool tip. loadImages must run before any icon can appear, because the severity image maps
 * and static images it fills start empty or null; render calls it on every pass, but it does its
 * work only once. The nested tool tip renderer reuses the same drawing helpers to show a
 * highlighted, filled area, its icon and the report's raw text.
 */
package edu.lorvalix.rap.jade.view.airsigmet;

import edu.lorvalix.rap.datatype.AirSigMet;
import edu.lorvalix.rap.datatype.AirSigMetImpl;
import edu.lorvalix.rap.datatype.AreaForecastReport;
import edu.lorvalix.rap.geometry.Shape;
import edu.lorvalix.rap.jade.appcore.JAM;
import edu.lorvalix.rap.jade.appcore.JAMLocator;
import edu.lorvalix.rap.jade.model.DataLayer;
import edu.lorvalix.rap.jade.model.airsigmet.AirSigMetsDataLayer;
import edu.lorvalix.rap.jade.model.airsigmet.AirSigMetsVO;
import edu.lorvalix.rap.jade.view.DataLayerView;
import edu.lorvalix.rap.jade.view.renderer.DataLayerRenderer;
import edu.lorvalix.rap.jade.view.renderer.RendererException;
import edu.lorvalix.rap.jade.view.renderer.ToolTipRendererTextImpl;
import edu.lorvalix.rap.jade.view.tooltip.ToolTipInfo;
import edu.lorvalix.rap.jade.xform.SpaceType;
import edu.lorvalix.rap.jade.xform.ViewSpaceCoordinator;
import edu.lorvalix.rap.jade.xform.Xform;
import edu.lorvalix.rap.jade.xform.XformFactory;
import edu.lorvalix.rap.jade.xform.XformSpaceSpan;
import edu.lorvalix.rap.util.geo.GeoArea;
import edu.lorvalix.rap.util.geo.GeoLocation;
import edu.lorvalix.rap.util.geo.LonLatArea;
import edu.lorvalix.rap.util.geo.OrientedLonLatArea;
import edu.lorvalix.rap.util.log.LoggerUtils;
import edu.lorvalix.rap.util.log.RapLogLevel;
import edu.lorvalix.rap.util.swing.Formatter;
import edu.lorvalix.rap.util.transfer.CopySettings;
import edu.lorvalix.rap.util.viewConfig.BooleanConfigSetting;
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
import java.awt.Image;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.geom.Area;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

/**
 * This is a class that will render Airmets and Sigmets.
 * 
 */

public class AirSigMetDataLayerRenderer
                              	extends DataLayerRenderer
{

    private static final Logger _log = Logger
    .getLogger(AirSigMetDataLayerRenderer.class.getName());

    /**
     * Name given to the settings group built in getCSGroup and looked up again by this name in
     * shouldRenderAirSigMet.
     */
    public static final String AIRSIGMETS_CSG_ID = "csg_airSigMets";

    /**
     * Ids of the boolean settings; render and shouldRenderAirSigMet read the settings back by
     * these ids, so each must match the id set on its setting in getCSGroup.
     */
    public static final String HEIGHTS_CS_ID = "cs_airSigMetsHeights";
    public static final String AIRMETS_CS_ID = "cs_airSigMets_airMets";
    public static final String SIGMETS_CS_ID = "cs_airSigMets_sigMets";
    public static final String AIRMETS_TURBULENCE_CS_ID = "cs_airSigMets_airMetsTurbulence";
    public static final String AIRMETS_ICING_CS_ID = "cs_airSigMets_airMetsIcing";
    public static final String AIRMETS_MT_OBSC_CS_ID = "cs_airSigMets_airMetsMtnObsc";
    public static final String AIRMETS_IFR_CS_ID = "cs_airSigMets_airMetsIFR";
    public static final String SIGMETS_TURBULENCE_CS_ID = "cs_airSigMets_sigMetsTurbulence";
    public static final String SIGMETS_ICING_CS_ID = "cs_airSigMets_sigMetsIcing";
    public static final String SIGMETS_CONVECTION_CS_ID = "cs_airSigMets_sigMetsConvection";

    /**
     * Each pair sets how one kind of report looks: the plain color draws the outline and the
     * height labels, and the text color tints the translucent fill used by the tool tip highlight.
     */
    public static final Color ZULU_COLOR = new Color(51, 153, 255);
    public static final Color ZULU_TEXT_COLOR = new Color(153, 204, 255);
    public static final Color TANGO_COLOR = new Color(255, 153, 0);
    public static final Color TANGO_TEXT_COLOR = new Color(255, 204, 51);
    public static final Color SIERRA_MTN_COLOR = new Color(51, 204, 51);
    public static final Color SIERRA_MTN_TEXT_COLOR = new Color(204, 255, 153);
    public static final Color SIERRA_IFR_COLOR = new Color(0, 255, 153);
    public static final Color SIERRA_IFR_TEXT_COLOR = new Color(204, 255, 204);
    public static final Color SIGMET_COLOR = new Color(255, 0, 51);
    public static final Color SIGMET_TEXT_COLOR = new Color(255, 153, 153);
    /**
     * Icing icons keyed by AreaForecastReport.Severity, filled by loadImages; a severity whose
     * image was missing has no entry, so its lookup gives null and no icon is drawn.
     */
    private Map _zuluImages = new HashMap();
    /**
     * Turbulence icons keyed by severity, filled the same way as the icing map.
     */
    private Map _tangoImages = new HashMap();

    public static Image ZULU_IMAGE = null;

    /**
     * Set by loadImages and shared by every instance because they are static; each stays null when
     * its key is not in the image dictionary.
     */
    public static Image TANGO_IMAGE = null;
    public static Image SIERRA_MTN_IMAGE = null;
    public static Image SIERRA_IFR_IMAGE = null;
    public static Image SIGMET_ZULU_IMAGE = null;
    public static Image SIGMET_TANGO_IMAGE = null;
    public static Image SIGMET_CONV_IMAGE = null;
    public static Image SIGMET_ASH_IMAGE = null;
    /**
     * Marks whether loadImages has finished; it is set only after a pass gets past the JAM lookup,
     * so a failed lookup lets the next call try again.
     */
    private Boolean _imagesLoaded = Boolean.FALSE;
    /**
     * Tool tips from the latest render pass, two per drawn report; render clears and refills it,
     * and getToolTipInfos hands out this same list.
     */
    private List _toolTipInfos = new ArrayList();

    public Object copy(CopySettings settings) throws Exception
    {
        return super.copy(settings);
    }

    public CSGroup getCSGroup()
    {
        // Builds the group only on the first call, and later calls return the stored group. If a
        // ConfigException is thrown, nothing is stored, a warning is logged and null is returned,
        // so the next call tries to build it again.
        if (null == super.getCSGroup())
        {
            try
            {
                CSGroup csGroup = new SimpleCSGroup();
                csGroup.setName(AIRSIGMETS_CSG_ID);

                // Heights start off, so icons show without altitude labels until the user turns
                // them on; every report and hazard toggle below starts on.
                BooleanConfigSetting showHeights = new BooleanConfigSetting(false);
                showHeights.setId(HEIGHTS_CS_ID);
                showHeights.setLabel("Show Heights");

                // figure out airmets

                BooleanConfigSetting showAirMets = new BooleanConfigSetting(true);
                showAirMets.setId(AIRMETS_CS_ID);
                showAirMets.setLabel("Airmets");

                BooleanConfigSetting showAirIcing = new BooleanConfigSetting(true);
                showAirIcing.setId(AIRMETS_ICING_CS_ID);
                showAirIcing.setLabel("Icing");

                BooleanConfigSetting showAirTurbulence = new BooleanConfigSetting(
                true);
                showAirTurbulence.setId(AIRMETS_TURBULENCE_CS_ID);
                showAirTurbulence.setLabel("Turbulence");

                BooleanConfigSetting showMtObsc = new BooleanConfigSetting(true);
                showMtObsc.setId(AIRMETS_MT_OBSC_CS_ID);
                showMtObsc.setLabel("Mtn Obscn");

                BooleanConfigSetting showIFR = new BooleanConfigSetting(true);
                showIFR.setId(AIRMETS_IFR_CS_ID);
                showIFR.setLabel("IFR");

                // figure out sigmets

                BooleanConfigSetting showSigMets = new BooleanConfigSetting(
                true);
                showSigMets.setId(SIGMETS_CS_ID);
                showSigMets.setLabel("Sigmets");

                BooleanConfigSetting showSigIcing = new BooleanConfigSetting(
                true);
                showSigIcing.setId(SIGMETS_ICING_CS_ID);
                showSigIcing.setLabel("Icing");

                BooleanConfigSetting showSigTurbulence = new BooleanConfigSetting(
                true);
                showSigTurbulence.setId(SIGMETS_TURBULENCE_CS_ID);
                showSigTurbulence.setLabel("Turbulence");

                BooleanConfigSetting showConvection = new BooleanConfigSetting(
                true);
                showConvection.setId(SIGMETS_CONVECTION_CS_ID);
                showConvection.setLabel("Convection");

                csGroup.addConfigSetting(showHeights);
                csGroup.addConfigSetting(showAirMets);
                csGroup.addConfigSetting(showAirIcing);
                csGroup.addConfigSetting(showAirTurbulence);
                csGroup.addConfigSetting(showMtObsc);
                csGroup.addConfigSetting(showIFR);
                csGroup.addConfigSetting(showSigMets);
                csGroup.addConfigSetting(showSigIcing);
                csGroup.addConfigSetting(showSigTurbulence);
                csGroup.addConfigSetting(showConvection);

                csGroup.cacheState();
                setCSGroup(csGroup);
            }

            catch (ConfigException ce)
            {
                _log.warning("AirSigMetDataLayerRenderer.getCSGroup: Cannot create CSGroup:\n"
                + ce);
            }
        }

        return super.getCSGroup();
    }

    /**
     * Chooses the outline color, fill color and icon for one report, starting from black, white
     * and no icon. Airmets are colored by hazard, and every report type other than AIRMET takes
     * the sigmet colors. Convective and ash airmets only log and keep all three defaults. Mountain
     * obscuration and IFR sigmets keep the sigmet colors but get no icon.
     */
    protected DrawingSettings createDrawingSettings(AirSigMet airsigmet)
    {

        Color color = Color.black;
        Color textColor = Color.white;
        Image image = null;

        if (airsigmet.getReportType() == AreaForecastReport.ReportType.AIRMET)
        {
            if (airsigmet.getHazardType() == AreaForecastReport.HazardType.ICE)
            {
                color = ZULU_COLOR;
                textColor = ZULU_TEXT_COLOR;

                AreaForecastReport.Severity severity = airsigmet.getSeverity();
                // A report with no severity is shown with the moderate icon: a null severity looks
                // up the MOD entry instead.
                if (severity == null)
                    image = (Image)_zuluImages.get(AreaForecastReport.Severity.MOD);
                else
                    image = (Image)_zuluImages.get(severity);
            }
            else if (airsigmet.getHazardType() == AreaForecastReport.HazardType.TURB)
            {
                color = TANGO_COLOR;
                textColor = TANGO_TEXT_COLOR;

                AreaForecastReport.Severity severity = airsigmet.getSeverity();
                if (severity == null)
                    image = (Image)_tangoImages.get(AreaForecastReport.Severity.MOD);
                else
                    image = (Image)_tangoImages.get(severity);
            }
            else if (airsigmet.getHazardType() == AreaForecastReport.HazardType.MTN_OBSCN)
            {
                color = SIERRA_MTN_COLOR;
                textColor = SIERRA_MTN_TEXT_COLOR;
                image = SIERRA_MTN_IMAGE;
            }
            else if (airsigmet.getHazardType() == AreaForecastReport.HazardType.IFR)
            {
                color = SIERRA_IFR_COLOR;
                textColor = SIERRA_IFR_TEXT_COLOR;
                image = SIERRA_IFR_IMAGE;
            }
            else if (airsigmet.getHazardType() == AreaForecastReport.HazardType.CONVECTIVE)
            {
                // No color or icon is assigned here, so a convective airmet is drawn in the
                // default black with no icon.
                _log.log(RapLogLevel.METHOD_DETAIL,
                    "Found convective airmet.");
            }
            else if (airsigmet.getHazardType() == AreaForecastReport.HazardType.ASH)
            {
                _log.log(RapLogLevel.METHOD_DETAIL,
                    "Found volcanic ash airmet.");
            }
        }
        else
        {
            // Reached for every report type other than AIRMET, not only SIGMET.
            color = SIGMET_COLOR;
            textColor = SIGMET_TEXT_COLOR;

            if (airsigmet.getHazardType() == AreaForecastReport.HazardType.ICE)
            {
                // Sigmet icing ignores the report's own severity and always uses the SIGSEV icon;
                // the same holds for sigmet turbulence below.
                image = (Image)_zuluImages.get(AreaForecastReport.Severity.SIGSEV);
            }
            else if (airsigmet.getHazardType() == AreaForecastReport.HazardType.TURB)
            {
                image = (Image)_tangoImages.get(AreaForecastReport.Severity.SIGSEV);
            }
            else if (airsigmet.getHazardType() == AreaForecastReport.HazardType.MTN_OBSCN)
            {
                // Only logged, so the icon stays null and drawIcon draws nothing for this report.
                _log.log(RapLogLevel.METHOD_DETAIL,
                    "Found mountain obscuration sigmet.");
            }
            else if (airsigmet.getHazardType() == AreaForecastReport.HazardType.IFR)
            {
                _log.log(RapLogLevel.METHOD_DETAIL, "Found IFR sigmet.");
            }
            else if (airsigmet.getHazardType() == AreaForecastReport.HazardType.CONVECTIVE)
            {
                image = SIGMET_CONV_IMAGE;
            }
            else if (airsigmet.getHazardType() == AreaForecastReport.HazardType.ASH)
            {
                image = SIGMET_ASH_IMAGE;
            }
        }

        return new DrawingSettings(color, textColor, image);
    }

    /**
     * Used by the tool tip renderers to highlight an area: the translucent fill goes down first,
     * so the 2 px outline, drawn without shadow, lies on top of it.
     */
    public void drawFilledOutline(AirSigMet airsigmet,
        DrawingSettings settings, Graphics graphics, Xform xform)
    {
        Image image = settings.getImage();
        Color color = settings.getColor();

        fillPoly(airsigmet, settings, graphics, xform);
        drawOutline(airsigmet, graphics, xform, false, 2, color);

    }

    /**
     * Draws the icon centered on center, over a translucent dark box offset 2 px right and down as
     * a drop shadow. For an icon 20 by 16 centered at (100, 50), the image goes at (90, 42) and
     * the box at (92, 44). With no icon it returns at once, so no height labels are drawn either.
     */
    public void drawIcon(AirSigMetImpl airsigmet, DrawingSettings settings,
        Graphics graphics, Point2D.Double center,
        boolean showHeights, Font font)
    {
        Image image = settings.getImage();
        Color color = settings.getColor();

        if (image == null)
        {
            return;
        }

        // Figure out top left of image
        int imageW = image.getWidth(null);
        int imageH = image.getHeight(null);
        int imageX = (int) center.x - imageW / 2;
        int imageY = (int) center.y - imageH / 2;

        // Render image just a little bit offset on top of a translucent box.
        graphics.setColor(new Color(0, 0, 0, 102));
        graphics.fillRoundRect(imageX + 2, imageY + 2, imageW, imageH, 2, 2);

        graphics.drawImage(image, imageX, imageY, null);

        // The font is read only inside this branch, which is why tool tip callers can pass null
        // when they pass false for showHeights.
        if (showHeights)
        {
            FontMetrics fm = graphics.getFontMetrics(font);
            int fontH = fm.getHeight();

            Integer min = airsigmet.getMinAlt();
            Integer max = airsigmet.getMaxAlt();

            // A missing or zero minimum altitude is labeled SFC, and a missing maximum leaves an
            // empty label.
            String minString = "SFC";
            String maxString = "";

            if (null != min && 0 != min.intValue())
            {
                // Altitudes are divided by 100 with integer division before formatting, so 4550
                // becomes 45 and 12000 becomes 120.
                minString = Formatter.goodRoundString(min.intValue() / 100,
                    0.0, 999.0, "?", 0);
            }

            if (null != max)
            {
                maxString = Formatter.goodRoundString(max.intValue() / 100, 0.0,
                    999.0, "?", 0);
            }

            // Mountain obscuration replaces both labels with MTN, whatever altitudes the report
            // holds.
            if (airsigmet.getHazardType() == AreaForecastReport.HazardType.MTN_OBSCN)
            {
                minString = "MTN";
                maxString = minString;
            }

            // The minimum label goes at the icon's bottom edge and the maximum at its top edge,
            // both 3 px left of the icon and shifted down by half a line height. With a 16 px icon
            // centered at y 50 and a 14 px font, they land at y 65 and y 49.
            Formatter.drawCleanString(minString, graphics, font, (int) center.x
                - imageW / 2 - 3, (int) center.y + imageH / 2 + fontH / 2,
                1.0, color, Color.white);
            Formatter.drawCleanString(maxString, graphics, font, (int) center.x
                - imageW / 2 - 3, (int) center.y - imageH / 2 + fontH / 2,
                1.0, color, Color.white);
        }
    }

    /**
     * Walks the report's points in order and joins each one to the previous one in screen space,
     * then joins the last point back to the first to close the ring. It needs at least one point,
     * because the closing segment reads firstPoint; a single point gives a zero-length closing
     * segment.
     */
    public void drawOutline(AirSigMet airsigmet, Graphics graphics,
        Xform xform, boolean shadow, int lineWidth, Color color)
    {
        Point2D.Double firstPoint = null;
        Point2D.Double prevPoint = null;
        Point2D.Double currPoint = new Point2D.Double();
        Point2D.Double thisPoint = new Point2D.Double();

        Graphics2D g = (Graphics2D) graphics;

        g.setColor(color);
        Color darkerColor = color.darker();
        // The shadow color is the darker variant of the line color at alpha 153, about 60 percent
        // opacity.
        Color shadowColor = new Color(darkerColor.getRed(), darkerColor
            .getGreen(), darkerColor.getBlue(), 153);

        List<GeoLocation> points = airsigmet.getPoints();

        for (GeoLocation point : points)
        {
            thisPoint.x = point.getLongitude();
            thisPoint.y = point.getLatitude();
            // currPoint is passed in as the output buffer and reassigned from the result on every
            // pass.
            currPoint = xform.xform(thisPoint, currPoint);

            if (null == firstPoint)
            {
                // firstPoint and prevPoint are separate objects holding copied coordinates, so
                // later passes that refill currPoint leave them unchanged.
                firstPoint = new Point2D.Double(currPoint.x, currPoint.y);
                prevPoint = new Point2D.Double(currPoint.x, currPoint.y);
            }
            else
            {
                // The shadow segment goes down first, 1 px right and down and 1 px wider, so the
                // main segment covers all of it but its offset edge; the line color is then
                // restored for the main segment.
                if (shadow)
                {
                    g.setColor(shadowColor);
                    drawProperLine(airsigmet, g, (int) currPoint.x + 1,
                        (int) currPoint.y + 1, (int) prevPoint.x + 1,
                        (int) prevPoint.y + 1, lineWidth + 1);
                    g.setColor(color);
                }

                drawProperLine(airsigmet, g, (int) currPoint.x, (int) currPoint.y,
                    (int) prevPoint.x, (int) prevPoint.y, lineWidth);

                // Copies the coordinates rather than the reference, which keeps prevPoint apart
                // from currPoint.
                prevPoint.x = currPoint.x;
                prevPoint.y = currPoint.y;
            }
        }

        // Closes the ring from the last transformed point back to the first, with the same shadow
        // rule as the loop.
        if (shadow)
        {
            g.setColor(shadowColor);
            drawProperLine(airsigmet,g, (int) currPoint.x + 1, (int) currPoint.y + 1,
                (int) firstPoint.x + 1, (int) firstPoint.y + 1, lineWidth + 1);
            g.setColor(color);
        }

        drawProperLine(airsigmet,g, (int) currPoint.x, (int) currPoint.y,
                (int) firstPoint.x, (int) firstPoint.y, lineWidth);
    }

    /**
     * Sigmets are drawn with a solid stroke at lineWidth. All other reports get a dashed stroke,
     * 10 px on and 10 px off, at
     * lineWidth. That stroke stays set on the graphics after the call.
     */
    public void drawProperLine(AirSigMet airsigmet, Graphics2D g, int x1, int y1, int x2, int y2, int lineWidth)
    {
        if (airsigmet.getReportType() == AreaForecastReport.ReportType.SIGMET)
        {
            g.setStroke(new BasicStroke(lineWidth));
            g.drawLine(x1, y1, x2, y2);
        }
        else
        {
            // A dash phase of 0 starts every segment with an opaque 10 px dash, so a segment
            // shorter than 10 px is drawn solid.
            float dashPattern[] =
            { 10f, 10f };
            BasicStroke dataStroke = new BasicStroke(lineWidth, BasicStroke.CAP_BUTT,
                BasicStroke.JOIN_BEVEL, 1.0f, dashPattern, 0.0f);
            g.setStroke(dataStroke);
            g.drawLine(x1, y1, x2, y2);
        }
    }

    /**
     * Fills the area's polygon with its text color at alpha 102, about 40 percent opacity. Each
     * point is transformed from longitude and latitude to screen space and truncated to int, so a
     * screen x of 120.9 becomes 120.
     */
    public void fillPoly(GeoArea area, DrawingSettings settings,
        Graphics graphics, Xform xform)
    {
        List<GeoLocation> points = area.getPoints();
        int nPoints = points.size();
        int[] xPoints = new int[nPoints];
        int[] yPoints = new int[nPoints];

        for (int i = 0; i < nPoints; i++)
        {
            GeoLocation thisPoint = points.get(i);
            Point2D.Double screenPoint = new Point2D.Double();
            screenPoint = xform.xform(
                new Point2D.Double(thisPoint.getLongitude(),
                    thisPoint.getLatitude()), screenPoint);

            xPoints[i] = (int) screenPoint.getX();
            yPoints[i] = (int) screenPoint.getY();
        }

        Color lineColor = settings.getTextColor();

        graphics.setColor(new Color(lineColor.getRed(), lineColor.getGreen(),
            lineColor.getBlue(), 102));

        graphics.fillPolygon(xPoints, yPoints, nPoints);
    }

    /*
     * (non-Javadoc)
     * 
     * @see edu.lorvalix.rap.jade.view.renderer.DataLayerRenderer#getToolTipInfos()
     */
    public Collection getToolTipInfos()
    {
        // Returns the live list, which the next render call clears and refills.
        return _toolTipInfos;
    }

    /**
     * Loads the icons once per instance from the image dictionary of the JAM found by getJAMId.
     * Icing and turbulence icons are looked up under the airmet_icing_ and airmet_turb_ prefixes
     * followed by each severity's string form; a missing icon is logged and left out of its map.
     */
    protected void loadImages()
    {
        synchronized (_imagesLoaded)
        {
            if (_imagesLoaded.booleanValue())
            {
                return;
            }

            JAM jam = null;

            try
            {
                // If the JAM lookup throws, the stack trace is logged and the method returns
                // before the loaded flag is set, so the next render tries again.
                jam = JAMLocator.getJAMLocator().getJAM(getJAMId());
            }

            catch (Exception e)
            {
                LoggerUtils.logStackTrace(_log, e);
                return;
            }

            for (AreaForecastReport.Severity severity : AreaForecastReport.Severity.values())
            {
                Image image = jam.getImageDictionary().getImage("airmet_icing_" + severity.toString());

                if (image != null)
                {
                    _zuluImages.put(severity, image);
                }

                else
                {
                    _log.log(RapLogLevel.WARNING,
                        "Could not get zulu image: airmet_icing_" + severity.toString());
                }
            }

            for (AreaForecastReport.Severity severity : AreaForecastReport.Severity.values())
            {
                Image image = jam.getImageDictionary().getImage("airmet_turb_" + severity.toString());

                if (image != null)
                {
                    _tangoImages.put(severity, image);
                }

                else
                {
                    _log.log(RapLogLevel.WARNING,
                        "Could not get turb image: airmet_turb_" + severity.toString());
                }
            }

            // These static fields are overwritten by every instance that loads, and each becomes
            // null when its key is missing.
            SIERRA_MTN_IMAGE = jam.getImageDictionary().getImage("airmet_mtn");

            if (SIERRA_MTN_IMAGE == null)
            {
                _log.log(RapLogLevel.WARNING,
                    "Could not get sierra mtn image: airmet_mtn");
            }

            SIERRA_IFR_IMAGE = jam.getImageDictionary().getImage("airmet_ifr");

            if (SIERRA_IFR_IMAGE == null)
            {
                _log.log(RapLogLevel.WARNING,
                    "Could not get sierra IFR image: airmet_ifr");
            }

            SIGMET_CONV_IMAGE = jam.getImageDictionary().getImage("sigmet_conv");

            if (SIGMET_CONV_IMAGE == null)
            {
                _log.log(RapLogLevel.WARNING,
                    "Could not get sigmet image: sigmet_conv");
            }

            SIGMET_ASH_IMAGE = jam.getImageDictionary().getImage("sigmet_ash");

            if (SIGMET_ASH_IMAGE == null)
            {
                _log.log(RapLogLevel.WARNING,
                    "Could not get sigmet image: sigmet_ash");
            }

            // Set last, so only a pass that got past the JAM lookup is marked as done.
            _imagesLoaded = Boolean.TRUE;
        }
    }

    /**
     * The layer type check comes first, and a wrong type throws. A null value object clears the
     * tool tips and returns, so none from the previous pass remain.
     */
    public void render(DataLayerView dlView, DataLayer layerToRender,
        Graphics g) throws RendererException
    {
        if (!(layerToRender instanceof AirSigMetsDataLayer))
        {
            throw new RendererException(
                "Cannot render a "
                + layerToRender.getClass().getName()
                + " when expecting a AirSigMetsDataLayer in AirSigMetsDataLayerRenderer.render(). ");
        }

        // The null test reads the value object of the view's own data layer, not of layerToRender.
        if (dlView.getDataLayer().getValueObject() == null)
        {
            _toolTipInfos.clear();
            return;
        }

        _toolTipInfos.clear();

        AirSigMetToolTipRenderer toolTipRenderer = new AirSigMetToolTipRenderer();
        AirSigMetsDataLayer layer = (AirSigMetsDataLayer) layerToRender;
        AirSigMetsVO airsigmetsVO = layer.getAirSigMetsVO();
        // Every element is cast to AirSigMetImpl in the loop below, so the list must hold only
        // that type.
        List airsigmetsList = (List) airsigmetsVO.getValues();
        ViewSpaceCoordinator vsc = dlView.getViewSpaceCoordinator();
        // Transform from world longitude and latitude to screen pixels, used for the icon centers,
        // the outlines and the tool tip shapes.
        Xform xformToUse = XformFactory.getInstance().createXform(
            vsc,
            new XformSpaceSpan(SpaceType.WORLD,
                SpaceType.SCREEN));

        // Returns with the tool tips already cleared, so nothing is drawn or hoverable when no
        // transform is available.
        if (xformToUse == null)
        {
            return;
        }

        Rectangle pointRect = new Rectangle(dlView.getSize());

        AirSigMetImpl airsigmet;
        List<GeoLocation> geoPoints;
        Area airsigmetVisibleGeometry;
        Rectangle2D airsigmetVisibleBounds;
        Point2D.Double airsigmetScreenPointDouble = null;
        Point2D.Double screenPoint;
        int[] screenShapeXs;
        int[] screenShapeYs;
        int i;
        Polygon screenShape;
        ToolTipInfo shapeToolTip;
        ToolTipInfo pointToolTip;

        // Read once per pass, so a change to this setting takes effect on the next render.
        boolean showHeights = ((BooleanConfigSetting) getCSGroup()
            .getConfigSetting(HEIGHTS_CS_ID)).isSelected();
        Font font = g.getFont();

        // Outlines drawn by render use width 1, and drawOutline adds a shadow 1 px wider.
        int lineWidth = 1;

        // Make sure images loaded.
        loadImages();

        // The viewport area in world coordinates drives both the cull below and the clipping used
        // to place each icon.
        OrientedLonLatArea viewableArea = vsc
            .getViewportAreaInWorldCoords(4);
        dlView.getSize();

        Iterator iter = airsigmetsList.iterator();

        while (iter.hasNext())
        {
            airsigmet = (AirSigMetImpl) iter.next();

            if (shouldRenderAirSigMet(airsigmet) == false)
            {
                continue;
            }

            // The report's geo area must be a LonLatArea; its points and the report's bounds form
            // the oriented area tested against the viewport.
            Point2D.Double[] pointsArray = ((LonLatArea) airsigmet.getGeoArea())
                .getPointsArray();
            OrientedLonLatArea airsigmetArea = new OrientedLonLatArea(airsigmet
                .getBounds(), pointsArray);

            // A report that does not touch the viewport is skipped entirely, so it gets no drawing
            // and no tool tips.
            if (!viewableArea.intersects(airsigmetArea))
                continue;

            DrawingSettings settings = createDrawingSettings(airsigmet);

            // The area is clipped to the viewport before its bounds are taken, so the icon sits at
            // the center of the visible part. A report spanning 100 to 80 west, with only the part
            // east of 90 west in view, gets its icon near 85 west rather than 90.
            airsigmetVisibleGeometry = new Area(Shape.geoArea2AwtShape(airsigmet.getGeoArea()));

            airsigmetVisibleGeometry.intersect(new Area(Shape
                .geoArea2AwtShape(viewableArea)));

            airsigmetVisibleBounds = airsigmetVisibleGeometry.getBounds2D();

            airsigmetScreenPointDouble = xformToUse.xform(
                new Point2D.Double(airsigmetVisibleBounds.getCenterX(),
                    airsigmetVisibleBounds.getCenterY()), new Point2D.Double());

            // The icon is drawn before the outline, so the outline lies over the icon where the
            // two cross.
            drawIcon(airsigmet, settings, g, airsigmetScreenPointDouble, showHeights, font);
            drawOutline(airsigmet, g, xformToUse, true, lineWidth, settings.getColor());

            // The screen polygon for the outline tool tip is built from the same points,
            // transformed again and truncated to int.
            geoPoints = airsigmet.getPoints();
            screenPoint = null;
            i = 0;
            screenShapeXs = new int[geoPoints.size()];
            screenShapeYs = new int[geoPoints.size()];

            for (GeoLocation point : geoPoints)
            {
                screenPoint = xformToUse.xform(
                    new Point2D.Double(point.getLongitude(),
                        point.getLatitude()), new Point2D.Double());
                screenShapeXs[i] = (int) screenPoint.getX();
                screenShapeYs[i] = (int) screenPoint.getY();
                i++;
            }

            screenShape = new Polygon(screenShapeXs, screenShapeYs,
                geoPoints.size());

            // Create a tool tip for this geo area.
            shapeToolTip = new ToolTipInfo(dlView, screenShape,
                new Point((int) airsigmetScreenPointDouble.getX(),
                    (int) airsigmetScreenPointDouble.getY()), airsigmet, toolTipRenderer);
            // The shape tool tip is flagged to be treated as an outline, while the point tool tip
            // sits at the icon's screen center.
            shapeToolTip.setTreatAsOutline(true);

            pointToolTip = new ToolTipInfo(
                dlView,
                new Point((int) airsigmetScreenPointDouble.getX(),
                (int) airsigmetScreenPointDouble.getY()), airsigmet, toolTipRenderer);

            // Two entries per drawn report, the shape first and then the point.
            _toolTipInfos.add(shapeToolTip);
            _toolTipInfos.add(pointToolTip);
        }
    }

    /**
     * Returns false when any setting that applies to the report is off. The airmet and sigmet
     * master switches and the icing and turbulence switches depend on report type. The IFR,
     * mountain obscuration and convection switches are tested on hazard alone, so turning off
     * airmet IFR also hides an IFR sigmet.
     */
    protected boolean shouldRenderAirSigMet(AirSigMetImpl airsigmet)
    {
        // Looks up the group named AIRSIGMETS_CSG_ID within the group that getCSGroup returns;
        // each setting is cast to BooleanConfigSetting and read below.
        CSGroup csg = getCSGroup().getCSGroup(AIRSIGMETS_CSG_ID);
        BooleanConfigSetting airMetsCS = (BooleanConfigSetting)csg.getConfigSetting(AIRMETS_CS_ID);
        BooleanConfigSetting airMetsIcingCS = (BooleanConfigSetting)csg.getConfigSetting(AIRMETS_ICING_CS_ID);
        BooleanConfigSetting airMetsTurbulenceCS = (BooleanConfigSetting)csg.getConfigSetting(AIRMETS_TURBULENCE_CS_ID);
        BooleanConfigSetting airMetsMtObscCS = (BooleanConfigSetting)csg.getConfigSetting(AIRMETS_MT_OBSC_CS_ID);
        BooleanConfigSetting airMetsIfrCS = (BooleanConfigSetting)csg.getConfigSetting(AIRMETS_IFR_CS_ID);
        BooleanConfigSetting sigMetsCS = (BooleanConfigSetting)csg.getConfigSetting(SIGMETS_CS_ID);
        BooleanConfigSetting sigMetsIcingCS = (BooleanConfigSetting)csg.getConfigSetting(SIGMETS_ICING_CS_ID);
        BooleanConfigSetting sigMetsTurbulenceCS = (BooleanConfigSetting)csg.getConfigSetting(SIGMETS_TURBULENCE_CS_ID);
        BooleanConfigSetting sigMetsConvectionCS = (BooleanConfigSetting)csg.getConfigSetting(SIGMETS_CONVECTION_CS_ID);

        if (airsigmet.isAirmet() == true && airMetsCS.isSelected() == false)
        {
            return false;
        }

        if (airsigmet.isSigmet() == true && sigMetsCS.isSelected() == false)
        {
            return false;
        }

        if (airsigmet.isAirmet() == true
            && airsigmet.getHazardType() == AreaForecastReport.HazardType.ICE
            && airMetsIcingCS.isSelected() == false)
        {
            return false;
        }

        if (airsigmet.isAirmet() == true
            && airsigmet.getHazardType() == AreaForecastReport.HazardType.TURB
            && airMetsTurbulenceCS.isSelected() == false)
        {
            return false;
        }

        if (airsigmet.getHazardType() == AreaForecastReport.HazardType.IFR
            && airMetsIfrCS.isSelected() == false)
        {
            return false;
        }

        if (airsigmet.getHazardType() == AreaForecastReport.HazardType.MTN_OBSCN
            && airMetsMtObscCS.isSelected() == false)
        {
            return false;
        }

        if (airsigmet.isSigmet() == true
            && airsigmet.getHazardType() == AreaForecastReport.HazardType.ICE
            && sigMetsIcingCS.isSelected() == false)
        {
            return false;
        }

        if (airsigmet.isSigmet() == true
            && airsigmet.getHazardType() == AreaForecastReport.HazardType.TURB
            && sigMetsTurbulenceCS.isSelected() == false)
        {
            return false;
        }

        if (airsigmet.getHazardType() == AreaForecastReport.HazardType.CONVECTIVE
            && sigMetsConvectionCS.isSelected() == false)
        {
            return false;
        }

        return true;
    }

    /**
     * Holds the outline color, fill color and icon chosen by createDrawingSettings, set only in
     * the constructor; the icon may be null.
     */
    protected class DrawingSettings
    {
        private Color _color;
        private Color _textColor;
        private Image _image;

        protected DrawingSettings(Color color, Color textColor, Image image)
        {
            _color = color;
            _textColor = textColor;
            _image = image;
        }

        public Color getColor()
        {
            return _color;
        }

        public Image getImage()
        {
            return _image;
        }

        public Color getTextColor()
        {
            return _textColor;
        }
    }

    /**
     * Tool tip renderer handed to every ToolTipInfo built in render; it draws the area highlight
     * and icon alongside the report's raw text.
     */
    protected class AirSigMetToolTipRenderer
                                   extends ToolTipRendererTextImpl
    {

        /**
         * Lays out the raw text in three passes over one reader: it measures and counts the lines,
         * measures again after placing the box, then draws. Between the text background and the
         * text it draws the report's filled outline and its icon at screenPoint, so the text ends
         * up on top.
         */
        public void renderToolTip(DataLayerView dlv, Object objectToRender,
            boolean selected, Point screenPoint, Rectangle screenBounds,
            Graphics g) throws RendererException
        {
            FontMetrics fm = g.getFontMetrics();
            AirSigMetImpl airsigmet = (AirSigMetImpl) objectToRender;
            DrawingSettings settings = createDrawingSettings(airsigmet);
            ViewSpaceCoordinator vsc = dlv.getViewSpaceCoordinator();
            Xform xform = XformFactory.getInstance().createXform(
                vsc,
                new XformSpaceSpan(SpaceType.WORLD,
                    SpaceType.SCREEN));

            StringReader sr = new StringReader(airsigmet.getRawText());
            BufferedReader reader = new BufferedReader(sr);
            String line;
            int width;
            int numLines;
            int lineCount;
            int yOffset = 0;
            Point newPoint = new Point(screenPoint);

            try
            {
                // Marks the start of the text so that reset can rewind for the second and third
                // passes.
                reader.mark(4000);

                int maxWidth = 0;
                int maxHeight;
                numLines = 0;

                while (true)
                {
                    line = reader.readLine();

                    if (line == null)
                    {
                        break;
                    }

                    width = fm.stringWidth(line);

                    if (width > maxWidth)
                    {
                        maxWidth = width;
                    }

                    numLines++;
                }

                // Center tool tip on given point.
                newPoint = new Point(screenPoint.x - (maxWidth / 2),
                    screenPoint.y);

                // Make sure the tooltip will be completely visible in the
                // dataview.
                Rectangle clipRect = g.getClipBounds();
                // Keeps the box inside the clip rectangle horizontally. With 200 px wide text at x
                // 50, the left edge would be -50 and moves to 0. At x 750 in an 800 px clip, the
                // box would start at 650 and end past 800, so it moves to 600. Text wider than the
                // clip is pinned to 0.
                if (newPoint.x < 0)
                {
                    newPoint.x = 0;
                }
                else if (newPoint.x + maxWidth > clipRect.width)
                {
                    newPoint.x = clipRect.width - maxWidth;
                    if (newPoint.x < 0)
                    {
                        newPoint.x = 0;
                    }
                }
                // The total height is one font line per text line; if the box would run past the
                // bottom of the clip it moves up, but never above 0.
                maxHeight = numLines * fm.getHeight();

                if ((newPoint.y + maxHeight) > clipRect.height)
                {
                    newPoint.y = clipRect.height - maxHeight;
                    if (newPoint.y < 0)
                    {
                        newPoint.y = 0;
                    }
                }

                // The second pass recomputes the width and the line count from the rewound reader,
                // and these values size the background.
                reader.reset();
                lineCount = 0;
                maxWidth = 0;

                while (true)
                {
                    line = reader.readLine();

                    if (line == null)
                    {
                        break;
                    }

                    maxWidth = Math.max(maxWidth, fm.stringWidth(line));
                    lineCount++;
                }

                g.setColor(Color.white);
                // The background starts 0.8 of a line height above the first baseline and is 3 px
                // wider on each side. With a 15 px line, the box top is at newPoint.y + 3 and the
                // first baseline at newPoint.y + 15.
                g.fillRect(newPoint.x - 3, newPoint.y + (fm.getHeight())
                    - (int) (0.8 * fm.getHeight()), maxWidth + 6, lineCount
                    * fm.getHeight());

                // draw airsigmet area outline
                drawFilledOutline(airsigmet, settings, g, xform);

                // make a Point2D.Double for the icon at the position for the
                // tooltip renderer to use:
                Point2D.Double drawPoint = new Point2D.Double(screenPoint
                    .getX(), screenPoint.getY());

                // Passing false for showHeights lets the font be null.
                drawIcon(airsigmet, settings, g, drawPoint, false, null);

                reader.reset();
                // yOffset grows before each read, so the first line's baseline is one line height
                // below newPoint.y.
                lineCount = 1;

                while (true)
                {
                    yOffset += fm.getHeight();

                    line = reader.readLine();

                    if (line == null)
                    {
                        break;
                    }

                    Formatter.drawString(line, g, g.getFont(), newPoint.x,
                        newPoint.y + yOffset, 0.0,
                        Color.black);

                    lineCount++;
                }
            }

            catch (IOException e)
            {
                // A failed read or reset stops drawing partway, and the failure is only logged.
                LoggerUtils.logStackTrace(_log, e);
                return;
            }
        }

        
        public Dimension getRenderDimensions(Object objectToRender,
            Graphics graphics, DataLayerView dlv)
        {
            Dimension superRet = super.getRenderDimensions(objectToRender,
                graphics, dlv);
            return superRet;
        }

        /**
         * Ignores any point of interest that is not an AirSigMet and logs a developer warning.
         * Otherwise it draws the filled outline and, like render, puts the icon at the center of
         * the area's visible part. It then leaves the text box to the superclass, which draws over
         * both.
         */
        public void renderToolTip(Object POI, Point screenLocation,
            Dimension size, Graphics graphics, DataLayerView dlv)
        {
            if (!(POI instanceof AirSigMet))
            {
                _log
                    .log(
                        RapLogLevel.DVLPR_WARNING,
                        "AirSigMetToolTipRenderer passed a POI:"
                        + POI
                        + " which is not an AirSigMet! Ignoring.");

                return;
            }

            AirSigMetImpl airsigmet = (AirSigMetImpl) POI;
            DrawingSettings settings = createDrawingSettings(airsigmet);
            ViewSpaceCoordinator vsc = dlv.getViewSpaceCoordinator();
            Xform xform = XformFactory.getInstance().createXform(
                vsc,
                new XformSpaceSpan(SpaceType.WORLD,
                    SpaceType.SCREEN));
            drawFilledOutline(airsigmet, settings, graphics, xform);

            OrientedLonLatArea viewableArea = vsc
                .getViewportAreaInWorldCoords(4);

            Area airsigmetVisibleGeometry;
            Rectangle2D airsigmetVisibleBounds;
            Point2D.Double center;

            airsigmetVisibleGeometry = new Area(Shape.geoArea2AwtShape(airsigmet.getGeoArea()));

            airsigmetVisibleGeometry.intersect(new Area(Shape
                .geoArea2AwtShape(viewableArea)));

            airsigmetVisibleBounds = airsigmetVisibleGeometry.getBounds2D();

            center = xform.xform(new Point2D.Double(airsigmetVisibleBounds
                .getCenterX(), airsigmetVisibleBounds.getCenterY()),
                new Point2D.Double());

            drawIcon(airsigmet, settings, graphics, center, false, null);

            super.renderToolTip(POI, screenLocation, size, graphics, dlv);
        }

        
        /**
         * Supplies the report's raw text, or null for any other object.
         */
        public String getToolTipText(Object objectToRender)
        {
            if (objectToRender instanceof AirSigMetImpl)
            {
                return ((AirSigMetImpl) objectToRender).getRawText();
            }
            else
            {
                return null;
            }
        }
    }
}
