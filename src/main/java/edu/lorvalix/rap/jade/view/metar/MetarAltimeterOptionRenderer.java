/*
 * Draws a station's altimeter setting as a three-digit label at the station point, in a fixed
 * color with the base class font. Nothing is drawn when the report has no altimeter, when the
 * value is 20 or less, or when the result is not three digits. Other object types raise a
 * RendererException.
 */
package edu.lorvalix.rap.jade.view.metar;

import edu.lorvalix.rap.datatype.StationReport;
import edu.lorvalix.rap.jade.view.DataLayerView;
import edu.lorvalix.rap.jade.view.renderer.RendererException;
import edu.lorvalix.rap.util.swing.Formatter;
import edu.lorvalix.rap.util.transfer.CopySettings;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;

/**
 * DataLayerViewRenderer for rendering the last three digits of a station
 * altimeter reading.
 */
public class MetarAltimeterOptionRenderer extends MetarOptionRenderer {

    private static final Color ALT_COLOR = new Color(0x66, 0x66, 0x99);

    @Override
    public Object copy(CopySettings settings) throws Exception {
        return (MetarAltimeterOptionRenderer) super.copy(settings);
    }

    @Override
    public void render(DataLayerView dlv, Object objectToRender, boolean selected,
            Point screenPoint, Rectangle screenBounds, Graphics g) throws RendererException {

        if (!(objectToRender instanceof StationReport)) {
            throw new RendererException(
                    MetarAltimeterOptionRenderer.class.getName() + " cannot render object: " +
                    objectToRender + " which is not a " + StationReport.class.getName());
        }

        StationReport report = (StationReport) objectToRender;

        Float altimet = report.getAltimeter();
        if (altimet == null) {
            return;
        }

        if (altimet > 20) {
            // The value is scaled by 100 and reduced by 3000 or 2000 to keep the last three
            // digits. Example: 29.92 gives 2992, which is below 3000, so the result is 992; 30.05
            // gives 3005, so 5, which is padded to 005.
            float atm = altimet * 100;
            if (Math.round(atm) >= 3000) {
               atm = atm - 3000;
            } else {
               atm = atm - 2000;
            }
            String as = "" + (Math.round(atm));

            if (as.length() == 1) {
               as = "00" + as;
            } else if (as.length() == 2) {
               as = "0" + as;
            }

            // Longer results, such as 45.00 giving 1500, are not drawn.
            if (as.length() == 3) {
               Font font = getRenderingFont();
               Formatter.drawCleanString(as, g, font, screenPoint.x, screenPoint.y, 0, ALT_COLOR, null);
            }
        }
    }
}
