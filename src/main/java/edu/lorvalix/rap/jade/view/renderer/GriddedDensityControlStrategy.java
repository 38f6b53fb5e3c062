package edu.lorvalix.rap.jade.view.renderer;

/**
 * Keeps labels from crowding: the screen is divided into cells of cellWidth by cellHeight
 * pixels, and a renderer draws a label only where isFilled() is false, then fills that cell.
 * All coordinates are screen pixels. A cell size of 0 or less turns the control off: no
 * cell exists and nothing is ever filled, so every label is drawn.
 */
public class GriddedDensityControlStrategy
{
  private int _cellWidth;
  private int _cellHeight;

  /** _filled[column][row]; null when the control is off */
  private boolean[][] _filled = null;

  /**
   * @param width screen width in pixels
   * @param height screen height in pixels
   * @param cellWidth cell width in pixels
   * @param cellHeight cell height in pixels
   */
  public GriddedDensityControlStrategy( int width, int height, int cellWidth, int cellHeight )
  {
    _cellWidth = cellWidth;
    _cellHeight = cellHeight;
    if ( cellWidth > 0 && cellHeight > 0 && width > 0 && height > 0 )
    {
      // a partial cell at the right or bottom edge counts as a cell
      int columns = ( width + cellWidth - 1 ) / cellWidth;
      int rows = ( height + cellHeight - 1 ) / cellHeight;
      _filled = new boolean[columns][rows];
    }
  }

  /**
   * @return whether the pixel lies in a cell of the grid
   */
  public boolean gridCellExists( int x, int y )
  {
    if ( _filled == null || x < 0 || y < 0 )
      return false;
    return ( x / _cellWidth < _filled.length ) && ( y / _cellHeight < _filled[0].length );
  }

  /**
   * Marks the cell holding the pixel as used.  A pixel outside the grid is ignored.
   */
  public void fillGridCell( int x, int y )
  {
    if ( gridCellExists( x, y ) )
      _filled[x / _cellWidth][y / _cellHeight] = true;
  }

  /**
   * @return whether the cell holding the pixel is used; false outside the grid
   */
  public boolean isFilled( int x, int y )
  {
    if ( !gridCellExists( x, y ) )
      return false;
    return _filled[x / _cellWidth][y / _cellHeight];
  }
}
