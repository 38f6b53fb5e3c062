/*
 * Draws the icing base and top of an IcingCondition beside its screen point through the inherited
 * drawHeights, using the metrics of the renderer's font. Null and objects of any other type are
 * skipped without drawing or raising an error.
 */
package edu.lorvalix.rap.jade.view.pirep;

import edu.lorvalix.rap.datatype.IcingCondition;
import edu.lorvalix.rap.jade.view.DataLayerView;
import edu.lorvalix.rap.jade.view.renderer.RendererException;
import edu.lorvalix.rap.util.transfer.CopySettings;

import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;

public class PirepDatatypeIcingHeightsDetailRenderer extends PirepDetailRenderer {

    public PirepDatatypeIcingHeightsDetailRenderer() {
        super();
    }

    @Override
    public Object copy(CopySettings settings) throws Exception {
        return super.copy(settings);
    }

    @Override
    public void render(DataLayerView dlView, Object objectToRender,
                       boolean selected, Point screenPoint, Rectangle screenBounds,
                       Graphics g) throws RendererException {
        if (objectToRender == null || !(objectToRender instanceof IcingCondition)) {
            return;
        }

        IcingCondition icingHeights = (IcingCondition) objectToRender;
        FontMetrics fm = g.getFontMetrics(getRenderingFont());
        int fmh = fm.getHeight();

        // Each missing height falls back to "0" on its own, so a condition with only a base is
        // passed as that base with a top of "0".
        String topString = "0";
        String bottomString = "0";

        if (icingHeights.getIcingBase() != null) {
            bottomString = icingHeights.getIcingBase().toString();
        }
        if (icingHeights.getIcingTop() != null) {
            topString = icingHeights.getIcingTop().toString();
        }
        // The base goes in the first slot and the top in the second, the same order the
        // flight-level renderer uses for its single value.
        drawHeights(bottomString, topString, screenPoint, dlView,
                g, fm, fmh, "left");
    }
}
