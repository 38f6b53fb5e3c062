package edu.lorvalix.rap.jade.view.tooltip;

import edu.lorvalix.rap.jade.appcore.JadeXMLizableImpl;
import edu.lorvalix.rap.util.log.RapLogLevel;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.List;
import java.util.logging.Logger;

public class ToolTipInfoRenderStrategyFirstImpl extends JadeXMLizableImpl implements ToolTipInfoRenderStrategy
{
    private static final Logger _log = Logger.getLogger(ToolTipInfoRenderStrategyFirstImpl.class.getName());

    /**
     * This always renders the FIRST ToolTipInfo passed in. This is presumed to be the one nearest the cursor,
     * so we often shoot ourselves in the foot if we try to display others.
     */
    @Override
    public void render(final List toolTipInfoList, final Graphics g, final Dimension renderableArea)
    {
        // Only the first entry is rendered; the rest are ignored. The list must hold at least one
        // element, because get(0) throws IndexOutOfBoundsException on an empty list.
        final Object obj = toolTipInfoList.get(0);
        ToolTipInfo toolTipInfo = null;
        if (null == obj || !(obj instanceof ToolTipInfo))
        {
            _log.log(RapLogLevel.DVLPR_WARNING,
                    "Could not render tooltip in ToolTipInfoRenderStrategyFirstImpl because is is null or not a ToolTipInfo:"
                            + obj);
            return;
        }
        else
        {
            toolTipInfo = (ToolTipInfo) obj;
        }

        // The size is measured first because placement depends on the tooltip's width and height.
        final Dimension toolTipDimensions = toolTipInfo.getToolTipRenderer().getRenderDimensions(
                toolTipInfo.getPOI(), g, toolTipInfo.getDataLayerView());
        // The rectangle built from a Dimension has its origin at 0,0, so only the surface's width
        // and height limit placement.
        Point renderLoc = getRenderPoint(toolTipInfo.getPOIScreenPoint(),
                toolTipDimensions, new Rectangle(renderableArea));
        toolTipInfo.getToolTipRenderer().renderToolTip(toolTipInfo.getPOI(),
                renderLoc, renderableArea, g, toolTipInfo.getDataLayerView());

    }

    /**
     * Yes, this is a cut-and-past hack. This really should be encapsulated, but I am not sure
     * how to do that reasonably.
     * 
     * @param containerElementScreenPoint
     * @param userDimension
     * @param graphicsSurfaceRectangle
     * @return the place we think the thing should render, kept at or above 0 in x and y.
     */
    public Point getRenderPoint(final Point containerElementScreenPoint, final Dimension userDimension,
            final Rectangle graphicsSurfaceRectangle)
    {
        int extraVerticalSpacing = 25;
        // Example with point (100,50), size 80x30 and surface 200x100. x = 100 - 40 = 60. Then 50
        // + 30 + 25 = 105 exceeds 100, so y = 50 - 30 = 20 and the tip sits above the point with
        // no gap. Otherwise y would be 75, 25 pixels below.
        Point retPoint = new Point(containerElementScreenPoint.x - userDimension.width / 2,
                containerElementScreenPoint.y);

        // check to make sure we don't go off the left of the screen:
        if (retPoint.x < 0)
        {
            retPoint.x = 0;
        }
        // make sure we don't go off the right::
        else
        {
            if (retPoint.x + userDimension.width > graphicsSurfaceRectangle.width)
            {
                // A tooltip wider than the surface is pinned to x = 0, so its left edge stays
                // visible.
                retPoint.x = graphicsSurfaceRectangle.width - userDimension.width;
                if (retPoint.x < 0)
                {
                    retPoint.x = 0;
                }
            }
        }

        // check to make sure we aren't off the bottom of the screen:
        if (retPoint.y + userDimension.height + extraVerticalSpacing > graphicsSurfaceRectangle.height)
        {
            retPoint.y = retPoint.y - userDimension.height;
            if (retPoint.y < 0)
            {
                retPoint.y = 0;
            }
        }
        else
        {
            retPoint.y = retPoint.y + extraVerticalSpacing;
        }

        return retPoint;
    }

    //
    // JadeXMLizable
    //

    @Override
    public String getXMLElementName()
    {
        return TOOLTIPINFORENDERSTRATEGY_ELEMENT;
    }

}
