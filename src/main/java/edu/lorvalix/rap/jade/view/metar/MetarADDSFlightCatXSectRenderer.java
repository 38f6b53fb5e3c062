/*
 * Draws a station report in a cross-section view as a small sky-cover symbol, colored by flight
 * category, on a white square, with station names shown by default. render casts the view's layer
 * and the object directly, so a non-Metar object raises a ClassCastException rather than a
 * RendererException. Color and shape follow the same ceiling and visibility limits as the map
 * symbol, with three differences: there is no shadow, a missing ceiling always gives black, and
 * CAVOK is drawn as a square.
 */
package edu.lorvalix.rap.jade.view.metar;

import edu.lorvalix.rap.datatype.StationCloudCondition;
import edu.lorvalix.rap.jade.model.metar.Metar;
import edu.lorvalix.rap.jade.model.metar.MetarsDataLayer;
import edu.lorvalix.rap.jade.view.DataLayerView;
import edu.lorvalix.rap.jade.view.renderer.RendererException;
import edu.lorvalix.rap.util.transfer.CopySettings;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.logging.Logger;

public class MetarADDSFlightCatXSectRenderer extends MetarRenderer {

    private static final Logger _log = Logger
            .getLogger(MetarADDSFlightCatXSectRenderer.class.getName());

    private static final Color VFR_COLOR = new Color(0x0,0x0,0xFF);
    private static final Color MVFR_COLOR = new Color(0x0,0x99,0x0);
    private static final Color IFR_COLOR = new Color(0xFF,0x33,0x0);
    private static final Color LIFR_COLOR = new Color(0xCC,0x0,0xCC);
    private static final Color GREEN = new Color(0x0,0xff,0x33);
    private static final Color DARK_GREEN = new Color(0x0,0xCC,0x0);

    /**
     * On by default, unlike the map renderer; only copy and the setter change it.
     */
    private boolean _showMajorStationNames = true;

    // The highest numbered priority of major stations to draw.
    private int _maxDrawnPriority = 2;

    @Override
    public Object copy(CopySettings settings) throws Exception {
        // The base class builds the duplicate; the two name settings are then copied onto it.
        MetarADDSFlightCatXSectRenderer copy = (MetarADDSFlightCatXSectRenderer) super.copy(settings);
        copy.setShowMajorStationNames(_showMajorStationNames);
        copy._maxDrawnPriority = _maxDrawnPriority;
        return copy;
    }

    @Override
    public void render(DataLayerView dlv, Object objectToRender, boolean selected,
            Point screenPoint, Rectangle screenBounds, Graphics g) throws RendererException {

        MetarsDataLayer dataLayer = (MetarsDataLayer)dlv.getDataLayer();

        Metar metar = (Metar) objectToRender;

        // Ceiling and visibility are read as primitive floats, and negative values count as
        // missing in the tests below.
        float ceiling = metar.getCeiling();
        float visib = metar.getVisibility();
        StationCloudCondition.CloudCoverageType worstSkyCov = metar.getWorstCloudCoverage();

        Color colorToUse = null;
        // The first matching test wins. Example: ceiling 2500 with visibility 10 fails LIFR and
        // IFR, then matches MVFR because 2500 <= 3000 and both values are at least 0. A ceiling of
        // -1 with visibility 10 fails all three tests and gives black, even for CAVOK.
        if ((ceiling < 500 && ceiling >= 0) || (visib < 1 && visib >= 0) ||
                worstSkyCov==StationCloudCondition.CloudCoverageType.VV) {
            colorToUse = LIFR_COLOR;
        } else if ((ceiling < 1000 && ceiling >= 0) || (visib < 3 && visib >= 0)) {
            colorToUse = IFR_COLOR;
        } else if ((ceiling <= 3000 && ceiling >= 0 && visib >= 0) ||
                (visib <= 5 && visib >= 0 && ceiling >= 0)) {
            colorToUse = MVFR_COLOR;
        } else if (ceiling < 0 || visib < 0) {
            colorToUse = Color.black;
        } else {
            colorToUse = VFR_COLOR;
        }

        g.setColor(Color.white);
        // A white 9 by 9 square from x - 4 to x + 4 sits behind the symbol and covers the 8 pixel
        // circle including its outline pixel.
        g.fillRect(screenPoint.x - 4, screenPoint.y - 4, 9, 9);
        g.setColor(colorToUse);
        if (worstSkyCov==StationCloudCondition.CloudCoverageType.SKC) {
            g.drawOval(screenPoint.x - 4, screenPoint.y - 4, 8, 8);
        } else if (worstSkyCov==StationCloudCondition.CloudCoverageType.CLR ||
                worstSkyCov==StationCloudCondition.CloudCoverageType.CAVOK) {
            // CLR and CAVOK share a 6 pixel square outline.
            g.drawRect(screenPoint.x - 3, screenPoint.y - 3, 6, 6);
        } else if (worstSkyCov==StationCloudCondition.CloudCoverageType.FEW) {
            g.drawOval(screenPoint.x - 4, screenPoint.y - 4, 8, 8);
            g.drawLine(screenPoint.x, screenPoint.y - 4, screenPoint.x, screenPoint.y + 4);
        } else if (worstSkyCov==StationCloudCondition.CloudCoverageType.SCT) {
            g.drawOval(screenPoint.x - 4, screenPoint.y - 4, 8, 8);
            // SCT: columns at x through x + 3, each running from y up to y - 3, fill the
            // upper-right quarter of the circle.
            g.drawLine(screenPoint.x, screenPoint.y, screenPoint.x, screenPoint.y - 3);
            g.drawLine(screenPoint.x + 1, screenPoint.y, screenPoint.x + 1, screenPoint.y - 3);
            g.drawLine(screenPoint.x + 2, screenPoint.y, screenPoint.x + 2, screenPoint.y - 3);
            g.drawLine(screenPoint.x + 3, screenPoint.y, screenPoint.x + 3, screenPoint.y - 3);

        } else if (worstSkyCov==StationCloudCondition.CloudCoverageType.BKN) {
            // BKN: a filled circle with the same upper-right block cleared to white. The saved
            // color is then restored to redraw the outline.
            g.fillOval(screenPoint.x - 4, screenPoint.y - 4, 8, 8);
            Color orig = g.getColor();
            g.setColor(Color.white);
            g.drawLine(screenPoint.x, screenPoint.y, screenPoint.x, screenPoint.y - 3);
            g.drawLine(screenPoint.x + 1, screenPoint.y, screenPoint.x + 1, screenPoint.y - 3);
            g.drawLine(screenPoint.x + 2, screenPoint.y, screenPoint.x + 2, screenPoint.y - 3);
            g.drawLine(screenPoint.x + 3, screenPoint.y, screenPoint.x + 3, screenPoint.y - 3);
            g.setColor(orig);
            g.drawOval(screenPoint.x - 4, screenPoint.y - 4, 8, 8);
        } else if (worstSkyCov==StationCloudCondition.CloudCoverageType.OVC) {
            // OVC: a fully filled circle.
            g.fillOval(screenPoint.x - 4, screenPoint.y - 4, 8, 8);
        } else if (worstSkyCov==StationCloudCondition.CloudCoverageType.VV) {
            // VV: an X inside the circle outline.
            g.drawLine(screenPoint.x - 2, screenPoint.y - 2, screenPoint.x + 2, screenPoint.y + 2);
            g.drawLine(screenPoint.x - 2, screenPoint.y + 2, screenPoint.x + 2, screenPoint.y - 2);
            g.drawOval(screenPoint.x - 4, screenPoint.y - 4, 8, 8);
        } else {
            // Fallback: the M is drawn at a fixed offset from the point, and the saved color is
            // restored afterward only if the dark-green swap was made.
            Color cache = null;
            if (colorToUse == GREEN) {
                cache = colorToUse;
                g.setColor(DARK_GREEN);
            }
            g.drawString("M", screenPoint.x - 3, screenPoint.y + 4);
            if (cache != null) {
                g.setColor(cache);
            }
        }

        if (_showMajorStationNames) {
            if (metar.getStation().getStationId().equals("KDEN")) {
                int i = 0;
            }
            // g must be a Graphics2D, or the cast fails with a ClassCastException.
            renderMajorStationName(metar, _maxDrawnPriority, screenPoint, (Graphics2D)g);
        }
    }

    public void setShowMajorStationNames(boolean showMajorStationNames) {
        _showMajorStationNames = showMajorStationNames;
    }
}
