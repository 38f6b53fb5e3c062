package edu.lorvalix.rap.jade.view.tooltip;

import edu.lorvalix.rap.geometry.Shape;
import edu.lorvalix.rap.jade.appcore.JadeXMLizableImpl;

import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.List;

/**
 * Each implementation of a ToolTipInfoSearchStrategy determines a certain
 * strategy to find a list of ToolTipInfos in a timely and efficient fashion
 * when given a mouse coordinate. The particulars of how to do this will depend
 * on how the toolTipInfos are defined as well as the needs of those
 * objects.
 * <P>
 */

public abstract class ToolTipInfoSearchStrategyImpl extends JadeXMLizableImpl implements ToolTipInfoSearchStrategy
{
  /**
   * constant for this class' XML element name
   */
  public static final String TOOLTIPINFOSEARCHSTRATEGY_ELEMENT = "ToolTipInfoSearchStrategy";

  /**
   * Searches and returns a list of all ToolTipInfos (usually a mix of line and polygon),
   * null is ok also
   *
   * @param int mouseX
   * @param int mouseY
   * @param List<ToolTipInfo>[][] listeners, the cached data used for different
   * 								 implementations of search strategies.
   * @return List<ToolTipInfo> results
   */
  public abstract List<ToolTipInfo> searchForToolTipInfos(int mouseX, int mouseY, List<ToolTipInfo>[][] listeners);


  /**
   * Goes thru all polygonal ToolTipInfos, and find which ones who POI shape contains the given mouse x, mouse y,
   *
   * @param mouseX
   * @param mouseY
   * @param List<LabelPolygonToolTipInfo> polygonalListeners - previously found polygonal type tool tip infos.
   * @return  List<ToolTipInfo> of those ToolTipInfo which have a polygonal poi shape that contains the given x,y
   */
  public List<ToolTipInfo> searchForToolTipInfos(int mouseX, int mouseY, List<ToolTipInfo> polygonalListeners)
  {
    List<ToolTipInfo> result = new ArrayList<ToolTipInfo>();

    // do a for loop to search thru polygonalListeners
    Point2D mousePoint = new Point2D.Double(mouseX, mouseY);
    // Outline-only shapes are tested with this tolerance through Shape.intersects, so the mouse
    // only has to come near the boundary. Filled shapes use an exact containment test with no
    // tolerance.
    double distance = 7;

    // polygonalListeners must not be null. An empty list gives an empty result, and the result is
    // never null.
    for (ToolTipInfo tti : polygonalListeners)
    {
      // Implement special detection for shapes that will be treated as outline only (for region hover)
      // otherwise fill the polygons for the normal click/hover action.
      if (tti.isTreatAsOutline())
      {
        // The outline is tested rather than the interior, so a point well inside an outline-only
        // shape does not match it.
        if (Shape.intersects(tti.getPOIShape(), mousePoint, distance))
          result.add(tti);
      }
      else if (this.polygonContains(tti, mouseX, mouseY))
        result.add(tti);
    }

    return result;
  }

  /**
   * Look in the given tooltipinfo POI shape and see if it contains the given
   * point.
   * @param toolTip
   * @param xPoint
   * @param yPoint
   * @return boolean
   */
  protected boolean polygonContains(ToolTipInfo toolTip, int xPoint, int yPoint)
  {
    // A missing POI shape counts as not containing the point rather than throwing.
    return (toolTip.getPOIShape() != null &&
            toolTip.getPOIShape().contains((double) xPoint, (double) yPoint));
  }

  /**
   * Return the element a.k.a. tag name for this element as appears in XML
   *
   * @return String
   */
  public String getXMLElementName()
  {
    return TOOLTIPINFOSEARCHSTRATEGY_ELEMENT;
  }

}
