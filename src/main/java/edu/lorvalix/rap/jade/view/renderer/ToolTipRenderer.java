package edu.lorvalix.rap.jade.view.renderer;

import edu.lorvalix.rap.jade.appcore.JadeXMLizable;
import edu.lorvalix.rap.jade.view.DataLayerView;
import edu.lorvalix.rap.util.transfer.Copyable;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;

/**
 * the interface for any ToolTipRenderers
 */
public interface ToolTipRenderer extends JadeXMLizable, Copyable
{
    /**
     * Returns the dimensions which will be taken up by the tooltip, if it
     * is rendered.
     */
    public Dimension getRenderDimensions( Object objectToRender, Graphics g,
        DataLayerView view );

    /**
     * Draws the tooltip for objectToRender at screenPoint, within renderDims, the size reported by
     * getRenderDimensions.
     */
    public void renderToolTip( Object objectToRender, Point screenPoint,
        Dimension renderDims, Graphics g, DataLayerView view );

}
