package edu.lorvalix.rap.jade.view.pirep;

import edu.lorvalix.rap.datatype.PirepSkyCondition;
import edu.lorvalix.rap.jade.view.DataLayerView;
import edu.lorvalix.rap.jade.view.renderer.RendererException;
import edu.lorvalix.rap.util.transfer.CopySettings;

import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;

/**
 * Draws the cloud base and cloud top heights of a PIREP sky condition next to the PIREP POI Icon.
 * Nothing is drawn unless both the base and the top are known.
 */
public class PirepDatatypeSkyCoverageHeightsDetailRenderer extends PirepDetailRenderer {

    @Override
    public Object copy(CopySettings settings) throws Exception {
        // This renderer adds no state of its own, so the superclass copy is complete.
        return super.copy(settings);
    }

    /**
     * @param dlView data layer view with which the POI being rendered is associated.
     * @param objectToRender object that is being rendered
     * @param selected whether the POI 'icon' (i.e. physical representation of the object being rendered)
     * is selected (true) or not (false)
     * @param screenPoint the screen location where the POI is being rendered
     * @param screenBounds bounds of the map / screen.
     * @param g AWT graphics with which to draw.
     */
    @Override
    public void render( DataLayerView dlView, Object objectToRender, boolean selected, Point screenPoint, Rectangle screenBounds, Graphics g ) throws RendererException {
        // Anything other than a sky condition is ignored.
        if ( null == objectToRender || !( objectToRender instanceof PirepSkyCondition ) )
        {
            return;
        }

        // Unpack the object being rendered.
        PirepSkyCondition skyCondition = (PirepSkyCondition)objectToRender;
        
        FontMetrics fm = g.getFontMetrics( getRenderingFont() );
        int fmh = fm.getHeight();
        // If either height is null nothing is drawn. A base alone or a top alone is never shown.
        if ( null != skyCondition.getCloudBase() && null != skyCondition.getCloudTop() )
        {
            drawHeights( skyCondition.getCloudBase().toString(), skyCondition.getCloudTop().toString(), screenPoint, dlView, g, fm, fmh, "right");
        }
    }
}
