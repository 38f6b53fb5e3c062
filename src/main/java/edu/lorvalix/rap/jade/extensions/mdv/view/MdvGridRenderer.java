package edu.lorvalix.rap.jade.extensions.mdv.view;

import edu.lorvalix.rap.jade.extensions.mdv.model.MdvDataDesc;
import edu.lorvalix.rap.jade.extensions.mdv.model.MdvDataLayer;
import edu.lorvalix.rap.jade.extensions.mdv.model.MdvVO;
import edu.lorvalix.rap.jade.extensions.mdv.model.MdvVOImpl;
import edu.lorvalix.rap.jade.model.DataLayer;
import edu.lorvalix.rap.jade.model.dataaccess.ValueObject;
import edu.lorvalix.rap.jade.view.DataLayerView;
import edu.lorvalix.rap.jade.view.legend.ColorScale;
import edu.lorvalix.rap.jade.view.renderer.DataLayerRenderer;
import edu.lorvalix.rap.jade.view.renderer.RendererException;
import edu.lorvalix.rap.jade.view.util.ContourGridCSGroup;
import edu.lorvalix.rap.jade.xform.ModelSpaceCoordinator;
import edu.lorvalix.rap.jade.xform.SpaceType;
import edu.lorvalix.rap.jade.xform.ViewSpaceCoordinator;
import edu.lorvalix.rap.jade.xform.Xform;
import edu.lorvalix.rap.jade.xform.XformFactory;
import edu.lorvalix.rap.jade.xform.XformSpaceSpan;
import edu.lorvalix.rap.util.log.RapLogLevel;
import edu.lorvalix.rap.util.misc.EqualsUtil;
import edu.lorvalix.rap.util.transfer.CopySettings;
import edu.lorvalix.rap.util.viewConfig.CSGroup;
import edu.lorvalix.rap.util.viewConfig.ConfigException;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Polygon;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.logging.Logger;

/**
 * MdvGridRenderer renders MDV grid data cell by cell, filling the cells with
 * colors from the view's current color scale.  Runs of neighbouring cells in
 * a row that share the same color are drawn as a single shape.
 */
public class MdvGridRenderer extends DataLayerRenderer {
   private static final Logger _log = Logger.getLogger(
         MdvGridRenderer.class.getName());
   private static final int INT_NAN = 0x80000000;
   
   /**
    * Copy the object using the same copy settings.  
    * 
    * @param   settings   The settings to use when doing the copy
    * @exception  Exception   If an error occurs
    * @return   A copy of the object
    */
   public Object copy(CopySettings settings) throws Exception {
      // The cast makes copy fail with ClassCastException if the superclass returns an object that
      // is not an MdvGridRenderer.
      return (MdvGridRenderer) super.copy(settings);
   }   

   /**
    * Indicates if this renderer is rendering data in "fill" mode or just
    * doing outlines. 
    * 
    * @return   Always true, since this renderer fills the cells.
    */
   public boolean isRenderingFilledData() {
      return true;
   }      

   /**
    * Render the layer to the graphics object.  Grid cells are transformed 
    * from grid space to screen space and filled with colors from the view's
    * current color scale.
    * 
    * @param  dlView  The DataLayerView from which this rendering request comes
    * @param  layerToRender  The DataLayer which is of interest for rendering
    * @param  graphics   The graphics object this renderer will render to 
    * @exception RendererException   If an error occurs during the rendering.
    */
   public void render(DataLayerView dlView, DataLayer layerToRender, 
         Graphics graphics) throws RendererException {
      CSGroup csg = getCSGroup();
      long t1 = System.currentTimeMillis();
      // With no value object there is nothing to draw. This check runs before the type check, so a
      // non-MDV layer without data returns quietly instead of throwing.
      if (layerToRender.getValueObject() == null) {
         return;
      }
      if (!(layerToRender instanceof MdvDataLayer)) {
         throw new RendererException(
             "Cannot render a " + layerToRender.getClass().getName() 
             + " when expecting a MdvDataLayer in MdvGridRenderer.render(). ");
      }

      // We don't render when showing grid is turned off...
      boolean showingGrid = false;
      // If the grid settings cannot be read, showingGrid stays false and nothing is drawn.
      try {
         showingGrid = (
            (ContourGridCSGroup)csg.getCSGroup("csg_contourGrid")) 
               .isRenderingNormalGrid();
      } catch (ConfigException e) {
         e.printStackTrace();
      }              
      if (!showingGrid) {
         return;
      }

      Graphics2D g2d = (Graphics2D) graphics;
      ValueObject vo = layerToRender.getValueObject();
      if (vo == null) {
         _log.log(RapLogLevel.DVLPR_WARNING, 
            "Cannot render a null VO in MdvGridRenderer.render() for the layer"
            + " named " + layerToRender.getDisplayName());
         return;
      }     
      if (!(vo instanceof MdvVO)) {
         _log.severe(
             "Cannot render a " + vo.getClass().getName() 
             + " when expecting a MdvVO in MdvGridRenderer.render(). ");
      }      
      MdvVOImpl mdvVO = (MdvVOImpl) vo;
      MdvDataLayer mdvLayer = (MdvDataLayer) layerToRender;
      MdvDataDesc currentDesc = (MdvDataDesc) mdvLayer.getCurrentDataDesc(); 
      if (currentDesc == null) {
         _log.log(RapLogLevel.DVLPR_WARNING, 
            "The MdvGridRenderer cannot render a null currentDesc for the"
            + " layer " + layerToRender.getDisplayName());
         return;
      }
      // Use the first named field if there is one, otherwise the default values
      float[] values = null;
      // Null and empty field-name lists both fall back to the value object's default values.
      if (   (currentDesc.getMdvFieldNames() == null) 
          || (currentDesc.getMdvFieldNames().length == 0)) {
         values = mdvVO.getValuesAsFloatArray(); 
      }
      else {
         values = mdvVO.getValuesAsFloatArray(
             currentDesc.getMdvFieldNames()[0]);
      }
      // Cells are matched to these markers by exact float equality. A NaN value never equals
      // anything, so it is passed to the colour scale instead.
      float badValue = mdvVO.getBadValue();
      float missingValue = mdvVO.getMissingValue();           
      
      ColorScale colorScale = dlView.getCurrentColorScale();
      if (colorScale == null) {
         throw new RendererException("Cannot draw MdvDataLayer " 
            + layerToRender.getDisplayName() 
            + " because a color scale has not been set on the View."
            + "  In MdvGridRenderer.render().");
      }
      
      ViewSpaceCoordinator vsc = dlView.getViewSpaceCoordinator();
      ModelSpaceCoordinator msc = mdvLayer.getModelSpaceCoordinator();
      Xform xformToUse = null;
      if (   (vsc != null) 
          && ((msc != null))) {
         // Grid point (x, y) is the lower-left corner of cell (x, y), and (x + 1, y + 1) is its
         // upper-right corner.
         xformToUse = XformFactory.getInstance().createXform(
            msc, vsc, new XformSpaceSpan(SpaceType.GRID, SpaceType.SCREEN));
         int xDim = mdvVO.getXCount();
         int yDim = mdvVO.getYCount();      
         // render 'em
         Rectangle2D.Double drawRect = new Rectangle2D.Double();
         Point2D.Double temp2DDouble = new Point2D.Double();
         Point2D.Double llsp = new Point2D.Double();
         Point2D.Double ursp = new Point2D.Double();
         Point2D.Double ulsp = new Point2D.Double();
         Point2D.Double lrsp = new Point2D.Double();
         int numExtraCells = 0;
         float fValue = (float) 0.0;
         Paint paint = null;
         Paint badValueColor = (Color) getColorForBadValue(
            dlView, fValue, colorScale);
         Paint missingValueColor = (Color) getColorForMissingValue(
            dlView, fValue, colorScale);
         // The factory may return null when it has no transform between these spaces.
         if (xformToUse == null) {
            _log.warning("MdvGridRenderer: layer named '"
                  + dlView.getDataLayer().getDisplayName() + "' not rendering,"
                  + " suitable transform not found");
            return; // return when no transform exists
         }
         // In the linear case two opposite corners define a cell's screen rectangle. The
         // non-linear case needs all four corners, drawn as polygons.
         if (xformToUse.isLinear()) { 
            // Colours are computed once per cell, indexed [x][y], so the run search compares
            // cached paints.
            Paint colorStripedGrid[][] = colorStripeTheGrid(
                  xDim, yDim, values, badValue, missingValue, dlView,colorScale);
            for (int y = 0; y < yDim; y++) {
               for (int x = 0; x < xDim; x++) {
                  paint = colorStripedGrid[x][y];
                  ((Graphics2D)graphics).setPaint(paint);
                  temp2DDouble.setLocation(x, y);                            
                  llsp = xformToUse.xform(temp2DDouble, llsp);
                  // Find how many cells we can draw in with one rectangle...
                  numExtraCells = 0; 
                  // Extends the run while neighbours have an equal paint. Two nulls count as
                  // equal, so a run of undrawn cells is skipped in one step.
                  for (int tempX = x+1; tempX < xDim; tempX++) {
                     Paint neighborsColor = colorStripedGrid[tempX][y]; 
                     if (!EqualsUtil.nullEquals(paint, neighborsColor)) {
                        break;
                     }
                     numExtraCells++;                               
                  }
                  // x now indexes the last cell of the run, and the loop's x++ moves past it. For
                  // a run over x = 3..5, numExtraCells is 2, x becomes 5, and the upper-right
                  // corner is taken at grid x = 6.
                  x += numExtraCells;
                  if (paint == null) {          
                     continue;
                  }
                  // Paint the cell...
                  // Find upper right pt, which is the lower left plus one unit...
                  temp2DDouble.setLocation(x + 1.0, y + 1.0);
                  ursp = xformToUse.xform(temp2DDouble, ursp);
                  // Rectangle2D needs a non-negative height. ourscreenDy is positive when the
                  // upper grid edge has the smaller screen y, and the rectangle's top edge is then
                  // ursp.y.
                  double ourscreenDx = ursp.getX() - llsp.getX();
                  double ourscreenDy = llsp.getY() - ursp.getY();
                  // We need to paint with positive xDim and yDim so flip y if nec
                  if (ourscreenDy > 0) {
                     drawRect.setRect(llsp.getX(), llsp.getY() - ourscreenDy, 
                                      ourscreenDx, ourscreenDy);
                  }
                  else { 
                     drawRect.setRect(llsp.getX(), llsp.getY(), 
                              ourscreenDx, -ourscreenDy);
                  }
                  g2d.fill(drawRect);
               }
            }
         }
         else { 
           renderNonLinear(g2d, dlView, colorScale, xDim, yDim, values, badValue, missingValue, xformToUse);   
         }
         _log.log(RapLogLevel.METHOD_BOUNDARY, "MdvGridRenderer.render took " +
            (System.currentTimeMillis()- t1) + " to render " + 
            layerToRender.getDisplayName());
         return;
      }
      _log.log(RapLogLevel.DVLPR_WARNING, 
         "MdvGridRenderer cannot render without an MSC and VSC for the layer " +
         layerToRender.getDisplayName());
      return;
   }

   /**
    * Renders the grid when the transform is not linear, drawing each run of
    * same colored cells in a row as one polygon.
    */
   protected void renderNonLinear(Graphics2D g2d, DataLayerView dlView, ColorScale colorScale, int xDim, int yDim, float[] values, float badValue, float missingValue, Xform xformToUse) {
      Point2D.Double temp2DDouble = new Point2D.Double();
      Point2D.Double llsp = new Point2D.Double();
      Point2D.Double ursp = new Point2D.Double();
      Point2D.Double lrsp = new Point2D.Double();
      Point2D.Double ulsp = new Point2D.Double();
      Paint paint = null;
      // A row of xDim cells has xDim + 1 corners along each edge.
      int arraySize = xDim+1; 

      // Arrays used for polygon drawing.
      int[] upperXPoints = new int[arraySize];
      int[] upperYPoints = new int[arraySize];
      int[] lowerXPoints = new int[arraySize];
      int[] lowerYPoints = new int[arraySize];

      Paint colorStripedGrid[][] = colorStripeTheGrid(
            xDim, yDim, values, badValue, missingValue, dlView, colorScale);

      for (int y = 0; y < yDim; y++) {
         boolean xformedPrevLeftCell = false; 
         // Swapping the arrays lets row y reuse the previous row's upper corners as its lower
         // corners without transforming them again. The old lower arrays become scratch space for
         // the new upper corners.
         if (y != 0) {
            // We're marching up in y.  Recycle the arrays.  Juggle the arrays 
            // around so that previously xformed "upper" values become the 
            // "lower" values and so that "upper" values which were drawn with
            // last row of cells are now available to be reused.    
            int[] tempXPoints = lowerXPoints;
            int[] tempYPoints = lowerYPoints;
            lowerXPoints = upperXPoints;
            lowerYPoints = upperYPoints;
            upperXPoints = tempXPoints;
            upperYPoints = tempYPoints; 
         }
         
         for (int x = 0; x < xDim; x++) {
            // xform the screen locations of the current cell.  Due to special 
            // cases the code can be a bit messy...
            paint = colorStripedGrid[x][y];
            //-----------------------------
            if (paint == null) {
               // Bail, there's no point in xforming this 'nan filled' cell.
               // All points use Integer.MIN_VALUE to denote that there is no
               // existing xformed point and that all 4 are needed/must be xformed.
               if (!xformedPrevLeftCell) {
                  // Integer.MIN_VALUE marks a corner that has not been transformed. The left
                  // corners are kept when the cell to the left just computed them, because they
                  // are that cell's right corners.
                  lowerXPoints[x] = Integer.MIN_VALUE;
                  lowerYPoints[x] = Integer.MIN_VALUE;
                  upperXPoints[x] = Integer.MIN_VALUE;
                  upperYPoints[x] = Integer.MIN_VALUE;
               }
               lowerXPoints[x+1] = Integer.MIN_VALUE;
               lowerYPoints[x+1] = Integer.MIN_VALUE;
               upperXPoints[x+1] = Integer.MIN_VALUE;
               upperYPoints[x+1] = Integer.MIN_VALUE;
               xformedPrevLeftCell = false;
            }
            else {   
               // A non nan cell...
               //---------------------
               // Handle the left edge special case
               if (xformedPrevLeftCell) {
                  // Last cell to the left was xformed so its right edge is 
                  // this cell's left edge and some xforms can be avoided...
                  if ((y == 0) || (lowerXPoints[x+1] == Integer.MIN_VALUE)) {               
                     // :::::: lower right :::::::
                     temp2DDouble.setLocation(x+1, y);
                     lrsp = xformToUse.xform(temp2DDouble, lrsp);
                     // Adding 0.5 and then casting rounds to the nearest pixel for non-negative
                     // coordinates (12.6 gives 13). The cast truncates toward zero, so -2.7 gives
                     // -2.
                     lowerXPoints[x+1] = (int)(lrsp.x + 0.5);
                     lowerYPoints[x+1] = (int)(lrsp.y + 0.5);
                  }
                  // :::::: upper right :::::::
                  temp2DDouble.setLocation(x+1, y+1);
                  ursp = xformToUse.xform(temp2DDouble, ursp);
                  upperXPoints[x+1] = (int)(ursp.x + 0.5);
                  upperYPoints[x+1] = (int)(ursp.y + 0.5);
               }
               else {
                  // :::::: lower left :::::::               
                  if ((y == 0) || (lowerXPoints[x] == Integer.MIN_VALUE)) {               
                     temp2DDouble.setLocation(x, y);
                     llsp = xformToUse.xform(temp2DDouble, llsp);
                     lowerXPoints[x] = (int)(llsp.x + 0.5);
                     lowerYPoints[x] = (int)(llsp.y + 0.5);
                  }
                  // :::::: lower right :::::::
                  if ((y == 0) || (lowerXPoints[x+1] == Integer.MIN_VALUE)) {               
                     temp2DDouble.setLocation(x+1, y);
                     lrsp = xformToUse.xform(temp2DDouble, lrsp);
                     lowerXPoints[x+1] = (int)(lrsp.x + 0.5);
                     lowerYPoints[x+1] = (int)(lrsp.y + 0.5);
                  }   
                  // :::::: upper left :::::::
                  temp2DDouble.setLocation(x, y+1);
                  ulsp = xformToUse.xform(temp2DDouble, ulsp);
                  upperXPoints[x] = (int)(ulsp.x + 0.5);
                  upperYPoints[x] = (int)(ulsp.y + 0.5);
                  // :::::: upper right :::::::
                  temp2DDouble.setLocation(x+1, y+1);
                  ursp = xformToUse.xform(temp2DDouble, ursp);
                  upperXPoints[x+1] = (int)(ursp.x + 0.5);
                  upperYPoints[x+1] = (int)(ursp.y + 0.5);
               }
               xformedPrevLeftCell = true;
            }
         }
         
         // This second pass runs only after every corner of the row is in the arrays.
         Polygon polyToRender = new Polygon();
         // Find how many cells we can draw in with one polygon...
         int x = 0;
         while (x < xDim) {
            polyToRender.reset();
            paint = colorStripedGrid[x][y];
            if (paint == null) {
               x++;
               continue;
            }
            // The result is at least 1, because a non-null paint always matches its own cell.
            int myNumExtraCells = buildPolygon(x, y, paint, colorStripedGrid, 
                  upperXPoints, upperYPoints, lowerXPoints, lowerYPoints, 
                  polyToRender);
            x += myNumExtraCells;
            g2d.setPaint(paint);
            g2d.fillPolygon(polyToRender);
         }
      }
   }
   
   /**
    * values is row-major with a row width of xDim, and must hold at least xDim * yDim entries. For
    * example, with xDim = 4, cell (1, 2) is at index 9. A null paint in the result means the cell
    * is not drawn.
    */
   protected Paint[][] colorStripeTheGrid(int xDim, int yDim, float[] values,
         float badValue, float missingValue,
         DataLayerView dlView, ColorScale colorScale) {
      Paint[][] colorStripedGrid = new Paint[xDim][yDim];
      Paint paint = null;
      int index = 0;
      float fValue = (float) 0.0;
      Paint badValueColor = (Color) getColorForBadValue(
         dlView, fValue, colorScale);
      Paint missingValueColor = (Color) getColorForMissingValue(
         dlView, fValue, colorScale);
      for (int y = 0; y < yDim; y++) {    
         for (int x = 0; x < xDim; x++) {
            index = y * xDim + x; 
            fValue = values[index];
            // Assure that the paint is proper for this value...
            if (fValue == badValue) {
               paint = badValueColor;
            }
            else if (fValue == missingValue) {
               paint = missingValueColor;
            }
            else {
               paint = getColorForValue(dlView, fValue, colorScale);
            }
            colorStripedGrid[x][y] = paint;
         }
      }
      return colorStripedGrid;
   }
     
   /**
    * Recursively adds the outline of the run of cells in row rowY starting at
    * startX that share the given paint.  Returns the number of cells in the run.
    */
   private int buildPolygon(int startX, int rowY, 
         Paint paint, Paint[][] colorStripedGrid,
         int[] upperXPoints, int[] upperYPoints, 
         int[] lowerXPoints, int[] lowerYPoints, Polygon polyToRender) {
      // colorStripedGrid.length is xDim, so the recursion stops at the row's right edge.
      if (startX >= colorStripedGrid.length) {
         return 0;
      }
      int numExtraCells = 0; 
      // Paints are compared by reference here, unlike the nullEquals check in the linear path. A
      // differing or null paint ends the run.
      if (paint == colorStripedGrid[startX][rowY]) {
         // Upper corners are added left to right on the way in. The deepest call adds the far
         // upper-right and lower-right corners. Lower corners are added right to left as the calls
         // return. A 2-cell run at x = 3 gives U3, U4, U5, L5, L4, L3. The recursion depth equals
         // the run length, up to xDim.
         polyToRender.addPoint(upperXPoints[startX], upperYPoints[startX]);
         numExtraCells = buildPolygon(startX + 1, rowY, paint,
               colorStripedGrid,upperXPoints, upperYPoints, lowerXPoints,
               lowerYPoints, polyToRender);
         if (numExtraCells == 0) {
            polyToRender.addPoint(upperXPoints[startX+1],upperYPoints[startX+1]);
            polyToRender.addPoint(lowerXPoints[startX+1],lowerYPoints[startX+1]);
         }
         polyToRender.addPoint(lowerXPoints[startX], lowerYPoints[startX]);
         numExtraCells++;
      }
      return numExtraCells;
   }

   protected Paint getColorForValue(DataLayerView dlView, float value, 
         ColorScale colorScale) {
      return colorScale.getPaintForValue(value);      
   } 
 
   
   protected Paint getColorForMissingValue(DataLayerView dlView, float value, 
         ColorScale colorScale) {
      return colorScale.getMissingValueColor();
   }

   protected Paint getColorForBadValue(DataLayerView dlView, float value, 
         ColorScale colorScale) {
      return colorScale.getBadValueColor();
   }
}
