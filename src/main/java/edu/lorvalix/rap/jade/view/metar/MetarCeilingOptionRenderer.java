/*
 * Draws a station report's ceiling as a black text label in hundreds of feet, using the font
 * shared by all option renderers. Any StationReport is accepted, but the model Metar subtype adds
 * its auto and manual-clear-sky flags, which choose among the labels for a scaled value of 700.
 * Other in-range values are zero-padded to three digits. A missing or out-of-range ceiling draws
 * nothing.
 */
package edu.lorvalix.rap.jade.view.metar;

import edu.lorvalix.rap.datatype.StationCloudCondition;
import edu.lorvalix.rap.datatype.StationReport;
import edu.lorvalix.rap.jade.model.metar.Metar;
import edu.lorvalix.rap.jade.view.DataLayerView;
import edu.lorvalix.rap.jade.view.renderer.RendererException;
import edu.lorvalix.rap.util.swing.Formatter;
import edu.lorvalix.rap.util.transfer.CopySettings;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;

public class MetarCeilingOptionRenderer extends MetarOptionRenderer  {    
    private final static Color CEIL_COLOR = new Color(0, 0, 0);    
    
    public Object copy(CopySettings settings) throws Exception {
        return (MetarCeilingOptionRenderer) super.copy(settings);
    }        
    
    public void render(DataLayerView dlv, Object objectToRender, boolean selected, 
        Point screenPoint, Rectangle screenBounds, Graphics g) 
        throws RendererException {        
        // Anything that is not a StationReport is an error here and throws, rather than being
        // skipped silently as the other option renderers do.
        if (!(objectToRender instanceof StationReport)) {
            throw new RendererException(MetarAltimeterOptionRenderer.class.getName() +
                " cannot render object: " + objectToRender + " which is not a " +
                StationReport.class.getName());
        }
        StationReport report = (StationReport)objectToRender;
        boolean isMetar = false;
        Metar metar = null;
        // The Metar cast is kept so the later label branches can consult its auto and
        // manual-clear-sky flags; plain station reports leave isMetar false.
        if (report instanceof Metar) {
            isMetar = true;
            metar = (Metar)report;
        }
        if (report == null) {
            throw new RendererException(MetarAltimeterOptionRenderer.class.getName() +
                " cannot render NULL report!");
        }        
        
        // Only the value-700 CAVOK branch below uses the worst coverage.
        StationCloudCondition.CloudCoverageType worstSkyCov = 
            StationCloudCondition.CloudCoverageType.getWorstCloudCoverage(report.getCloudConditions());
        
        Float ceiling = report.getCeiling();
        if (ceiling == null) {
            return;
        }        
        // The float is truncated toward zero, so 2599 feet becomes 25 and 15000 feet becomes 150.
        int ceil = (int)(ceiling / 100.0f);
        // Values outside 0 to 700 are skipped, except when a Metar is flagged manual clear sky,
        // which then reaches the "Unl" branch whatever its value.
        if ((ceil < 0 || ceil > 700) && !(isMetar && metar.isManualClearSky())) {
            return;
        }
        String ceilString = null;
        if (ceil == 700 && worstSkyCov == StationCloudCondition.CloudCoverageType.CAVOK) {
            ceilString = "050+";
        } else if (ceil == 700 && isMetar && !metar.isAuto() || isMetar && metar.isManualClearSky()) {
            ceilString = "Unl";
        } else if (ceil == 700 && isMetar && metar.isAuto()) {
            ceilString = "120+";
        } else {
            // The value is padded to three digits, so 8 gives "008", 25 gives "025" and 150 stays
            // "150".
            ceilString = "" + ceil;
            if (ceil < 10) {
                ceilString = "00" + ceilString;
            } else if (ceil < 100) {
                ceilString = "0" + ceilString;
            }
        }
        Font font = getRenderingFont();
        Formatter.drawCleanString(ceilString, g, font, screenPoint.x, screenPoint.y,
        0.0, MetarCeilingOptionRenderer.CEIL_COLOR, null);
    }    
    
}
