/*
 * Draws one station report on a map as a sky-cover symbol colored by flight category, optionally
 * followed by the station's name. render first lets the base MetarRenderer draw, then rejects
 * anything that is not a StationReport. It picks a color from ceiling, visibility and worst cloud
 * coverage, then draws a shadowed symbol whose shape depends on that coverage. The name flag and
 * the priority limit are per-instance settings that copy carries over to the duplicate.
 */
package edu.lorvalix.rap.jade.view.metar;

import edu.lorvalix.rap.datatype.StationCloudCondition;
import edu.lorvalix.rap.datatype.StationReport;
import edu.lorvalix.rap.jade.view.DataLayerView;
import edu.lorvalix.rap.jade.view.renderer.RendererException;
import edu.lorvalix.rap.util.transfer.CopySettings;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.List;
import java.util.logging.Logger;

public class MetarADDSFlightCatRenderer extends MetarRenderer {

    private static final Logger _log = Logger
            .getLogger(MetarADDSFlightCatRenderer.class.getName());

    /**
     * Category colors; the first matching test in render picks one, from the most restrictive
     * (LIFR) down to VFR, with black used for missing data.
     */
    private static final Color VFR_COLOR = new Color(0x0,0x0,0xFF);
    private static final Color MVFR_COLOR = new Color(0x0,0x99,0x0);
    private static final Color IFR_COLOR = new Color(0xFF,0x33,0x0);
    private static final Color LIFR_COLOR = new Color(0xCC,0x0,0xCC);
    private static final Color GREEN = new Color(0x0,0xff,0x33);
    private static final Color DARK_GREEN = new Color(0x0,0xCC,0x0);

    /**
     * The symbol is 8 pixels across; each shape is offset from the station point by the half width
     * so it centers there, e.g. from x - 4 to x + 4.
     */
    private static final int DOT_WIDTH = 8;
    private static final int DOT_HALF_WIDTH = DOT_WIDTH/2;

    /**
     * Text and font used only when the coverage type matches none of the symbol branches.
     */
    private static final String MISSING_STRING = "M";
    private static final Font MISSING_FONT = new Font("SansSerif", 0, 10);

    /**
     * Off by default here; only the setter or copy changes it.
     */
    private boolean _showMajorStationNames = false;

    // The highest numbered priority of major stations to draw.
    private int _maxDrawnPriority = 2;

    @Override
    public Object copy(CopySettings settings) throws Exception {
        // The base class builds the duplicate, and this class then adds its own two settings so
        // the copy draws names with the same priority limit.
        MetarADDSFlightCatRenderer copy = (MetarADDSFlightCatRenderer) super.copy(settings);
        copy.setShowMajorStationNames(_showMajorStationNames);
        copy._maxDrawnPriority = _maxDrawnPriority;
        return copy;
    }

    @Override
    public void render(DataLayerView dlv, Object objectToRender, boolean selected,
            Point screenPoint, Rectangle screenBounds, Graphics g) throws RendererException {

        // The base renderer draws first; everything below paints over it at the same point.
        super.render(dlv, objectToRender, selected, screenPoint, screenBounds, g);

        // Any other object type is reported as a RendererException instead of being drawn.
        if (!(objectToRender instanceof StationReport)) {
            throw new RendererException(
                    MetarADDSFlightCatRenderer.class.getName() + " cannot render object: " +
                    objectToRender + " which is not a " + StationReport.class.getName());
        }

        StationReport report = (StationReport) objectToRender;

        Float ceiling = report.getCeiling();
        Float visib = report.getVisibility();

        // -99 marks a value as missing; every category test requires >= 0.
        if (ceiling == null) {
            ceiling = -99f;
        }
        if (visib == null) {
            visib = -99f;
        }

        // Only the single worst coverage among all cloud layers chooses the symbol, and it can
        // force the LIFR color.
        List<StationCloudCondition> conditions = report.getCloudConditions();
        StationCloudCondition.CloudCoverageType worstSkyCov =
            StationCloudCondition.CloudCoverageType.getWorstCloudCoverage(conditions);

        // colors to draw, based on flight category
        Color highlightColor = Color.WHITE;

        Color foregroundColor;
        // The font is set before measuring so the metrics below belong to the missing-value text,
        // which only the final fallback branch uses.
        g.setFont(MISSING_FONT);
        int halfAscentHeight = g.getFontMetrics().getAscent()/2;
        int halfMissingWidth = g.getFontMetrics().stringWidth(MISSING_STRING)/2;
        // Tests run in order and the first hit wins. Example: ceiling 800 with visibility 4 fails
        // LIFR (800 >= 500, 4 >= 1, not VV) and hits IFR because 800 < 1000. With the ceiling
        // missing (-99) and visibility 10, LIFR, IFR and MVFR all fail because their clauses need
        // the value >= 0, so the color is black unless the coverage is CAVOK, which falls through
        // to VFR.
        if ((ceiling < 500 && ceiling >= 0) || (visib < 1 && visib >= 0) ||
                worstSkyCov==StationCloudCondition.CloudCoverageType.VV) {
            foregroundColor = LIFR_COLOR;
        } else if ((ceiling < 1000 && ceiling >= 0) || (visib < 3 && visib >= 0)) {
            foregroundColor = IFR_COLOR;
        } else if ((ceiling <= 3000 && ceiling >= 0 && visib >= 0) ||
                (visib <= 5 && visib >= 0 && ceiling >= 0)) {
            // Reached only with both values present: a ceiling up to 3000 or a visibility up to 5,
            // since anything lower was caught above.
            foregroundColor = MVFR_COLOR;
        } else if ((ceiling < 0 && worstSkyCov !=
             StationCloudCondition.CloudCoverageType.CAVOK) || visib < 0) {
            // A missing ceiling is tolerated here only for CAVOK; any missing visibility that
            // reaches this test lands in black.
            foregroundColor = Color.black;
        } else {
            // VFR: both values present and above the MVFR limits, or CAVOK with a missing ceiling
            // and a visibility of at least 3.
            foregroundColor = VFR_COLOR;
        }
        // The shadow is a darker shade of the category color with alpha 153 of 255. It is drawn
        // first, offset down and right, so the symbol sits on top of it.
        Color darkerColor = foregroundColor.darker();
        // 60% opaque shadow
        Color shadowColor = new Color(darkerColor.getRed(),
            darkerColor.getGreen(),
            darkerColor.getBlue(), 153);
        // SKC and CAVOK: a white circle outlined in the category color.
        if ((worstSkyCov == StationCloudCondition.CloudCoverageType.SKC) ||
                worstSkyCov == StationCloudCondition.CloudCoverageType.CAVOK) {
            g.setColor(shadowColor);
            g.fillOval(screenPoint.x - DOT_HALF_WIDTH + 2, screenPoint.y - DOT_HALF_WIDTH + 2, DOT_WIDTH, DOT_WIDTH);
            g.setColor(highlightColor);
            g.fillOval(screenPoint.x - DOT_HALF_WIDTH, screenPoint.y - DOT_HALF_WIDTH, DOT_WIDTH, DOT_WIDTH);
            g.setColor(foregroundColor);
            g.drawOval(screenPoint.x - DOT_HALF_WIDTH, screenPoint.y - DOT_HALF_WIDTH, DOT_WIDTH, DOT_WIDTH);
        } else if (worstSkyCov == StationCloudCondition.CloudCoverageType.CLR) {
            // The square is shifted 1 pixel right and down. Its shadow shares the same corner but
            // is 2 pixels larger, so it shows along the lower and right edges of the 6 pixel face.
            g.setColor(shadowColor);
            g.fillRect(screenPoint.x - DOT_HALF_WIDTH + 1, screenPoint.y - DOT_HALF_WIDTH + 1, DOT_WIDTH, DOT_WIDTH);
            g.setColor(highlightColor);
            g.fillRect(screenPoint.x - DOT_HALF_WIDTH + 1, screenPoint.y - DOT_HALF_WIDTH + 1, DOT_WIDTH-2, DOT_WIDTH-2);
            g.setColor(foregroundColor);
            g.drawRect(screenPoint.x - DOT_HALF_WIDTH + 1, screenPoint.y - DOT_HALF_WIDTH + 1, DOT_WIDTH-2, DOT_WIDTH-2);
        } else if (worstSkyCov == StationCloudCondition.CloudCoverageType.FEW) {
            g.setColor(shadowColor);
            g.fillOval(screenPoint.x - DOT_HALF_WIDTH + 2, screenPoint.y - DOT_HALF_WIDTH + 2, DOT_WIDTH, DOT_WIDTH);
            g.setColor(highlightColor);
            g.fillOval(screenPoint.x - DOT_HALF_WIDTH, screenPoint.y - DOT_HALF_WIDTH, DOT_WIDTH, DOT_WIDTH);
            g.setColor(foregroundColor);
            g.drawOval(screenPoint.x - DOT_HALF_WIDTH, screenPoint.y - DOT_HALF_WIDTH, DOT_WIDTH, DOT_WIDTH);
            // FEW adds a vertical line through the center of the circle.
            g.drawLine(screenPoint.x, screenPoint.y - DOT_HALF_WIDTH, screenPoint.x, screenPoint.y + DOT_HALF_WIDTH);
        } else if (worstSkyCov == StationCloudCondition.CloudCoverageType.SCT) {
            g.setColor(shadowColor);
            g.fillOval(screenPoint.x - DOT_HALF_WIDTH + 2, screenPoint.y - DOT_HALF_WIDTH + 2, DOT_WIDTH, DOT_WIDTH);
            g.setColor(highlightColor);
            g.fillOval(screenPoint.x - DOT_HALF_WIDTH, screenPoint.y - DOT_HALF_WIDTH, DOT_WIDTH, DOT_WIDTH);
            g.setColor(foregroundColor);
            g.drawOval(screenPoint.x - DOT_HALF_WIDTH, screenPoint.y - DOT_HALF_WIDTH, DOT_WIDTH, DOT_WIDTH);
            // SCT: vertical lines rise from the center, each one pixel shorter as i moves right,
            // filling a triangular wedge in the upper-right quarter. For i = 0 the line runs from
            // y up to y - 4; for i = 3 it runs only to y - 1.
            for (int i = 0; i < DOT_HALF_WIDTH; i++) {
                g.drawLine(screenPoint.x + i, screenPoint.y,
                        screenPoint.x + i, screenPoint.y - DOT_HALF_WIDTH + i);
            }
        } else if (worstSkyCov == StationCloudCondition.CloudCoverageType.BKN) {
            g.setColor(shadowColor);
            g.fillOval(screenPoint.x - DOT_HALF_WIDTH + 2, screenPoint.y - DOT_HALF_WIDTH + 2, DOT_WIDTH, DOT_WIDTH);
            g.setColor(foregroundColor);
            g.fillOval(screenPoint.x - DOT_HALF_WIDTH, screenPoint.y - DOT_HALF_WIDTH, DOT_WIDTH, DOT_WIDTH);
            g.setColor(highlightColor);
            // BKN: the circle is filled in color and the same wedge is cleared in white on the
            // upper-left. The outline is then redrawn so the wedge does not erase the edge.
            for (int i = 0; i < DOT_HALF_WIDTH; i++) {
                g.drawLine(screenPoint.x - i, screenPoint.y,
                        screenPoint.x - i, screenPoint.y - DOT_HALF_WIDTH + i);
            }
            g.setColor(foregroundColor);
            g.drawOval(screenPoint.x - DOT_HALF_WIDTH, screenPoint.y - DOT_HALF_WIDTH, DOT_WIDTH, DOT_WIDTH);
        } else if (worstSkyCov == StationCloudCondition.CloudCoverageType.OVC) {
            g.setColor(shadowColor);
            g.fillOval(screenPoint.x - DOT_HALF_WIDTH + 2, screenPoint.y - DOT_HALF_WIDTH + 2, DOT_WIDTH, DOT_WIDTH);
            // OVC: a fully filled circle with no separate outline.
            g.setColor(foregroundColor);
            g.fillOval(screenPoint.x - DOT_HALF_WIDTH, screenPoint.y - DOT_HALF_WIDTH, DOT_WIDTH, DOT_WIDTH);
        } else if (worstSkyCov == StationCloudCondition.CloudCoverageType.VV) {
            g.setColor(shadowColor);
            g.fillOval(screenPoint.x - DOT_HALF_WIDTH + 2, screenPoint.y - DOT_HALF_WIDTH + 2, DOT_WIDTH, DOT_WIDTH);
            g.setColor(highlightColor);
            g.fillOval(screenPoint.x - DOT_HALF_WIDTH, screenPoint.y - DOT_HALF_WIDTH, DOT_WIDTH, DOT_WIDTH);
            g.setColor(foregroundColor);
            // VV: an X that stops 2 pixels short of the edge, inside a white circle.
            g.drawLine(screenPoint.x - (DOT_HALF_WIDTH-2), screenPoint.y - (DOT_HALF_WIDTH-2),
                    screenPoint.x + (DOT_HALF_WIDTH-2), screenPoint.y + (DOT_HALF_WIDTH-2));
            g.drawLine(screenPoint.x - (DOT_HALF_WIDTH-2), screenPoint.y + (DOT_HALF_WIDTH-2),
                    screenPoint.x + (DOT_HALF_WIDTH-2), screenPoint.y - (DOT_HALF_WIDTH-2));
            g.drawOval(screenPoint.x - DOT_HALF_WIDTH, screenPoint.y - DOT_HALF_WIDTH,
                    DOT_WIDTH, DOT_WIDTH);
        } else {
            // Fallback when the coverage has no symbol: the M is centered horizontally on the
            // point, with its baseline half the ascent above it.
            int baselineX = screenPoint.x - halfMissingWidth;
            int baselineY = screenPoint.y - halfAscentHeight;
            if (foregroundColor == GREEN) {
                g.setColor(DARK_GREEN);
            } else {
                g.setColor(foregroundColor);
            }
            g.drawString(MISSING_STRING, baselineX, baselineY);
        }

        // g must be a Graphics2D here, or the cast fails with a ClassCastException.
        if (_showMajorStationNames) {
            renderMajorStationName(report, _maxDrawnPriority, screenPoint, (Graphics2D)g);
        }
    }

    /**
     * Takes effect on the next render call.
     */
    public void setShowMajorStationNames(boolean showMajorStationNames) {
        _showMajorStationNames = showMajorStationNames;
    }
}
