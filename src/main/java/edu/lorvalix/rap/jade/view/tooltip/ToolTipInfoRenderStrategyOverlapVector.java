package edu.lorvalix.rap.jade.view.tooltip;

import edu.lorvalix.rap.jade.appcore.JadeXMLizableImpl;
import edu.lorvalix.rap.util.log.RapLogLevel;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.Point2D;
import java.util.List;
import java.util.logging.Logger;

/**
 * Essentially move the boxes apart using the vector sum of the "least" overlap of their boundaries with each others.
 * Not very performant, but oh well.
 */
public class ToolTipInfoRenderStrategyOverlapVector extends JadeXMLizableImpl implements ToolTipInfoRenderStrategy
{
    private static final Logger _log = Logger.getLogger(ToolTipInfoRenderStrategyFirstImpl.class.getName());
    /**
     * When false, each overlapping pair moves i along only the axis with the thinner overlap. When
     * true, i moves on both axes.
     */
    private static final boolean adjustBothAxes = false;

    /**
     * There are four steps: measure and place each tip, sort by area, push overlapping tips apart
     * for up to 20 passes, then render.
     */
    @Override
    public void render(final List toolTipInfoList, final Graphics g, final Dimension renderableArea)
    {
        // ok, I am just going to go brute force.
        // First, store info about each tooltip. This involves calculating its area.
        class ToolTipData
        {
            ToolTipInfo toolTipInfo;
            Rectangle   rectangle;
            int         area;

            ToolTipData(final ToolTipInfo toolTipInfo, final Rectangle rectangle, final int area)
            {
                this.toolTipInfo = toolTipInfo;
                this.rectangle = rectangle;
                this.area = area;
            }
        }
        ToolTipData[] toolTips = new ToolTipData[toolTipInfoList.size()];
        for (int x = 0; x < toolTipInfoList.size(); x++)
        {
            final Object obj = toolTipInfoList.get(x);
            // Any null or non-ToolTipInfo entry aborts the whole render, and nothing is drawn.
            if (null == obj || !(obj instanceof ToolTipInfo))
            {
                _log.log(RapLogLevel.DVLPR_WARNING,
                        "Could not render tooltip in ToolTipInfoRenderStrategyAllImpl because is is null or not a ToolTipInfo:"
                                + obj);
                return;
            }
            else
            {
                final ToolTipInfo toolTipInfo = (ToolTipInfo) obj;
                final Dimension toolTipDimensions = toolTipInfo.getToolTipRenderer().getRenderDimensions(
                        toolTipInfo.getPOI(), g, toolTipInfo.getDataLayerView());
                final Point renderLoc = getRenderPoint(toolTipInfo.getPOIScreenPoint(),
                        toolTipDimensions, new Rectangle(renderableArea));
                final Rectangle toolTipRec = new Rectangle(renderLoc, toolTipDimensions);
                final int toolTipArea = toolTipDimensions.width * toolTipDimensions.height;
                toolTips[x] = new ToolTipData(toolTipInfo, toolTipRec, toolTipArea);
            }

        }
        // now that we know the area for each one, order them from largest to smallest for moving purposes:
        ToolTipData[] newToolTips = new ToolTipData[toolTips.length];
        // This is a selection sort, largest area first. The strict > keeps the lower index on
        // ties. Starting from MIN_VALUE means every slot is filled, even for zero areas.
        for (int sizeInserts = 0; sizeInserts < toolTips.length; sizeInserts++)
        {
            int maxSize = Integer.MIN_VALUE;
            int maxSizeIndex = 0;
            for (int a = 0; a < toolTips.length; a++)
            {
                if (toolTips[a] != null && toolTips[a].area > maxSize)
                {
                    maxSize = toolTips[a].area;
                    maxSizeIndex = a;
                }
            }
            newToolTips[sizeInserts] = toolTips[maxSizeIndex];
            toolTips[maxSizeIndex] = null; // for next time.
        }
        toolTips = newToolTips;

        // In each iteration,
        // for each i tooltip,
        // for each j tooltip,
        // if i and j overlap, change i's x or y coords so that they move the least, which means either
        // i can be ABOVE or BELOW, or LEFT or RIGHT of j. The result is then clamped to the render
        // boundaries of the surface.
        // ok - how far to move. I have no basis in theory here - at this point, pick half of the edge.
        int iteration = 0;
        int maxIterations = 20; // just in case, but I THINK it will converge long before then.
        // Any non-zero start value makes the loop run at least once.
        double iterationTotalDisplacement = 11;
        // The loop stops after a pass that moves nothing, or after 20 passes. Overlaps can remain
        // after either.
        while (iteration < maxIterations && iterationTotalDisplacement != 0)
        {
            iteration++;
            iterationTotalDisplacement = 0;
            for (int i = 0; i < toolTips.length; i++)
            {
                final ToolTipData iToolTip = toolTips[i];
                final Rectangle iRect = iToolTip.rectangle;
                final Point iCenter = new Point(iRect.x + iRect.width / 2, iRect.y + iRect.height / 2);
                java.awt.geom.Point2D.Double displacementVector = new java.awt.geom.Point2D.Double(0.0, 0.0);
                for (int j = 0; j < toolTips.length; j++)
                {
                    if (i == j)
                    {
                        // comparison with self
                        continue;
                    }

                    final Rectangle jRect = toolTips[j].rectangle;
                    // Rectangles that only share an edge give an empty intersection and are not
                    // pushed apart.
                    final Rectangle intersection = iRect.intersection(jRect);
                    if (intersection.isEmpty())
                    {
                        continue;
                    }

                    // if we are here, we really need to be moved. Move based on the relative "size" / impact of j:
                    final Point jCenter = new Point(jRect.x + jRect.width / 2, jRect.y + jRect.height / 2);

                    // The factor is scaled by the fifth root of the size ratio. If j is 4 times
                    // i's area, 0.5 * 4^0.2 is about 0.66, so a 10-pixel overlap moves i 6 pixels.
                    // At a ratio of 0.25 it is about 0.38.
                    double movementFactor = .5;
                    double sizeRatio = toolTips[j].area / (double) iToolTip.area;
                    movementFactor *= Math.pow(sizeRatio, .2);

                    // Moving along the thinner overlap is the shorter way out. An overlap that is
                    // equally wide and high is resolved on y.
                    if (intersection.width < intersection.height || adjustBothAxes)
                    {
                        // Truncation to int means a 1-pixel overlap times 0.5 gives 0, so that
                        // overlap adds no movement.
                        int xMovement = (int) (intersection.width * movementFactor);
                        if (iCenter.x > jCenter.x)
                        {
                            // move +x
                            displacementVector.x = displacementVector.x + xMovement;
                        }
                        else
                        {
                            // Equal centers fall here and move i toward negative x. The y case at
                            // 401 works the same way.
                            displacementVector.x = displacementVector.x + xMovement * -1;
                        }
                    }
                    if (intersection.width >= intersection.height || adjustBothAxes)
                    {
                        int yMovement = (int) (intersection.height * movementFactor);
                        if (iCenter.y > jCenter.y)
                        {
                            // move +y
                            displacementVector.y = displacementVector.y + yMovement;
                        }
                        else
                        {
                            displacementVector.y = displacementVector.y + yMovement * -1;
                        }

                    }

                }

                // now that we have gotten the vector of movement, move it this
                // amount:
                final Point desiredAnchorLocation = iRect.getLocation();
                desiredAnchorLocation.translate((int) displacementVector.x, (int) displacementVector.y);
                final double displacementDistance = Math.sqrt(displacementVector.x * displacementVector.x
                        + displacementVector.y * displacementVector.y);
                // The distance is summed before clamping. A tip pinned at an edge still counts as
                // moving and keeps the loop going.
                iterationTotalDisplacement += displacementDistance;

                // sweet. But we really need to make an adjustment before we move to be sure that we don't move bigger
                // than the surface in question.
                int adjustedItX = desiredAnchorLocation.x;
                int adjustedItY = desiredAnchorLocation.y;
                if (desiredAnchorLocation.x < 0)
                {
                    adjustedItX = 0;
                }
                else
                {
                    // A tip wider than the area ends up with a negative x here. The y clamp at 438
                    // behaves the same way.
                    if (desiredAnchorLocation.x + iRect.width > renderableArea.width)
                    {
                        adjustedItX = renderableArea.width - iRect.width;
                    }
                }

                if (desiredAnchorLocation.y < 0)
                {
                    adjustedItY = 0;
                }
                else
                {
                    if (desiredAnchorLocation.y + iRect.height > renderableArea.height)
                    {
                        adjustedItY = renderableArea.height - iRect.height;
                    }
                }

                desiredAnchorLocation.x = adjustedItX;
                desiredAnchorLocation.y = adjustedItY;

                // The rectangle is updated in place, so later tips in the same pass see this new
                // position.
                toolTips[i].rectangle.setLocation(desiredAnchorLocation);
            }

        }

        // render each tooltip in the original list order at its adjusted location
        for (Object obj : toolTipInfoList)
        {
            // The cast holds because the first loop returned on any non-ToolTipInfo. Entries are
            // drawn in list order, so later ones paint over earlier ones where overlaps remain.
            ToolTipInfo tip = (ToolTipInfo) obj;
            ToolTipData ttd = null;
            for (ToolTipData datum : toolTips)
            {
                // The match is by identity. If the same ToolTipInfo appears twice, both draws use
                // the first matching entry's position.
                if (datum.toolTipInfo == tip)
                {
                    ttd = datum;
                    break;
                }
            }

            ttd.toolTipInfo.getToolTipRenderer().renderToolTip(ttd.toolTipInfo.getPOI(), ttd.rectangle.getLocation(),
                    null, g, ttd.toolTipInfo.getDataLayerView());
        }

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
        // This is identical to the method in ToolTipInfoRenderStrategyFirstImpl. A change to one
        // does not reach the other.
        int extraVerticalSpacing = 25;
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
