package edu.lorvalix.rap.jade.view.tooltip;

import edu.lorvalix.rap.jade.appcore.JadeXMLizable;

import java.awt.Dimension;
import java.awt.Graphics;
import java.util.List;

/**
 * Interface to tooltip render strategies.
 */
public interface ToolTipInfoRenderStrategy extends JadeXMLizable
{
    /**
     * Both strategies return this name from getXMLElementName, so they share one XML element name.
     */
    public static final String TOOLTIPINFORENDERSTRATEGY_ELEMENT = "ToolTipInfoRenderStrategy";

    /**
     * List of ToolTipInfo elements to render, given the stuff in the graphics surface.
     * 
     * @param toolTipInfoList
     * @param g
     * @param renderableArea
     */
    void render(List toolTipInfoList, Graphics g, Dimension renderableArea);

}
