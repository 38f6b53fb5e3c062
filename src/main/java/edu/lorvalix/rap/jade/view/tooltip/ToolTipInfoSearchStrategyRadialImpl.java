package edu.lorvalix.rap.jade.view.tooltip;

import java.util.List;

/**
 * The radial search strategy algorithm will search at a default distance from the
 * given location, if no ToolTipInfo found, it will then increase the radius
 * for the search and do another search.
 * <P>
 */

public class ToolTipInfoSearchStrategyRadialImpl extends ToolTipInfoSearchStrategyImpl
{

  /**
   * the default maximum search radius
   */
  private final static int DEFAULT_MAX_RADIUS = 4;

  /**
   * max radius, will not search beyond this radius
   */
  private int _maxRadius = DEFAULT_MAX_RADIUS;

  /**
   * Plain constructor, sets search radius to default radial value.
   */
  public ToolTipInfoSearchStrategyRadialImpl()
  {
    // do nothing, just call empty super constructor
  }

  /**
   * The radius is in grid cells. A radius of 0 or less skips the loop entirely, so every search
   * returns null.
   */
  public ToolTipInfoSearchStrategyRadialImpl(int maxRadius)
  {
    setMaxSearchRadius(maxRadius);
  }

  /**
   * Searches and returns a list of all ToolTipInfos at the given mouse location, else null
   *
   * @param int mouseX
   * @param int mouseY
   * @param List<ToolTipInfo>[][] allListeners
   * @return List<ToolTipInfo> results
   */
  public List<ToolTipInfo> searchForToolTipInfos(int mouseX, int mouseY, List<ToolTipInfo>[][] allListeners)
  {
    List<ToolTipInfo> result = null;

    int curRadius;

    int thisMinX, thisMaxX, thisMinY, thisMaxY;
    // Each pass rescans the whole square of side 2r+1, including cells already checked. The radius
    // stops one short of _maxRadius: with the default 4, radii 0 to 3 are tried, and the widest
    // square is 7x7, or 49 cells.
    for (curRadius = 0; curRadius < _maxRadius; curRadius++)
    {// look around the dot for cell that has ToolTipInfo
      thisMinX = mouseX - curRadius;
      thisMaxX = mouseX + curRadius;

      thisMinY = mouseY - curRadius;
      thisMaxY = mouseY + curRadius;
      for (int x = thisMinX; x <= thisMaxX; x++)
      {
        for (int y = thisMinY; y <= thisMaxY; y++)
        {
          // The first non-null cell wins, scanning x then y. A non-null but empty list still ends
          // the search.
          result = getToolTipInfoAtXY(x, y, allListeners);
          if (result != null)
            return result;
        }
      }
    }

    // This is null when no cell in range held a list.
    return result;
  }


  /**
   * Gives the list of toolTipInfos at cell x,y in the dot array, can be null, will be null if not within array
   *
   * @param x
   * @param y
   * @param allListeners - dot array containing lists of tooltipinfo
   * @return List<ToolTipInfo> cached list at cell xy
   */
  private List<ToolTipInfo> getToolTipInfoAtXY(int x, int y, List<ToolTipInfo>[][] allListeners)
  {
    // Cells outside the array return null, so the square may run past the grid edge. Column height
    // is taken from allListeners[0], so all rows are assumed to have that length.
    if ((x >= 0) && (x < allListeners.length) &&
        (allListeners.length > 0) && (y >= 0) && (y < allListeners[0].length))
      return allListeners[x][y];
    else
      return null;
  }

  /**
   * Sets the maximum search radius, in cells.
   *
   * @param radius
   */
  public void setMaxSearchRadius(int radius)
  {
    _maxRadius = radius;
  }

}
