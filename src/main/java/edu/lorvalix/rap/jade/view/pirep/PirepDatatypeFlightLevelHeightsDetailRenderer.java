/*
 * Labels a Pirep with its bottom flight level by passing that value to the inherited drawHeights
 * in the first slot, with "0" in the second slot and "left" placement, measuring text with the
 * renderer's own font. Nothing is drawn for a null object or for a Pirep without a bottom level.
 */
package edu.lorvalix.rap.jade.view.pirep;

import edu.lorvalix.rap.datatype.Pirep;
import edu.lorvalix.rap.jade.view.DataLayerView;
import edu.lorvalix.rap.jade.view.renderer.RendererException;
import edu.lorvalix.rap.util.transfer.CopySettings;

import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;

public class PirepDatatypeFlightLevelHeightsDetailRenderer extends
        PirepDetailRenderer {

    public PirepDatatypeFlightLevelHeightsDetailRenderer() {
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
        if (objectToRender == null) {
            return;
        }
        Pirep pirep = (Pirep) objectToRender;

        FontMetrics fm = g.getFontMetrics(getRenderingFont());
        int fmh = fm.getHeight();

        // Without a bottom level there is nothing to label, so the "0" companion value is not
        // drawn either.
        if (pirep.getFlightLevBottom() != null) {
            drawHeights(pirep.getFlightLevBottom().toString(), "0", screenPoint,
                    dlView, g, fm, fmh, "left");
        }
    }
}
