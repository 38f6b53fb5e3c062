package edu.lorvalix.rap.jade.extensions.mdv.view;

import edu.lorvalix.rap.jade.view.DataLayerView;
import edu.lorvalix.rap.jade.view.legend.ColorScale;
import edu.lorvalix.rap.jade.xform.Xform;
import edu.lorvalix.rap.util.misc.EqualsUtil;
import edu.lorvalix.rap.util.transfer.CopySettings;

import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.geom.Point2D;
import java.util.logging.Logger;

/**
 * A variant of MdvGridRenderer whose non-linear rendering computes the colors
 * while drawing and looks ahead along each row to merge neighbouring cells of
 * the same color into one polygon.
 */
public class MdvGridRendererNonLinearInefficientLookAhead extends MdvGridRenderer {
   /**
    * This logger uses MdvGridRenderer's name, so its messages appear under that logger.
    */
   private static final Logger _log = Logger.getLogger(
         MdvGridRenderer.class.getName());
   
   /**
    * Copy the object using the same copy settings.  
    * 
    * @param   settings   The settings to use when doing the copy
    * @exception  Exception   If an error occurs
    * @return   A copy of the object
    */
   public Object copy(CopySettings settings) throws Exception {
      return (MdvGridRendererNonLinearInefficientLookAhead) super.copy(settings);
   }   

   protected void renderNonLinear(Graphics2D g2d, DataLayerView dlView,
         ColorScale colorScale, int xDim, int yDim, float[] values,
         float badValue, float missingValue, Xform xformToUse) {
      // Non linear so transform and draw the polygons cell by cell.
      Point2D.Double temp2DDouble = new Point2D.Double();
      Point2D.Double llsp = new Point2D.Double();
      Point2D.Double ursp = new Point2D.Double();
      Point2D.Double lrsp = new Point2D.Double();
      Point2D.Double ulsp = new Point2D.Double();
      int numExtraCells = 0;
      int myRowWidth = xDim;
      int index = 0;
      float fValue = (float) 0.0;
      Paint paint = null;
      Paint badValueColor = getColorForBadValue(dlView, fValue, colorScale);
      Paint missingValueColor = getColorForMissingValue(
         dlView, fValue, colorScale);
      // A run of n cells has n + 1 upper and n + 1 lower corners, and n can reach xDim. Upper
      // corners fill the array from index 0 upward, and lower corners fill it from the last index
      // downward.
      int arraySize = 2*(xDim+1); 
      int[] xPoints = new int[arraySize];
      int[] yPoints = new int[arraySize];
      // When lastDrawnRow == y, the previous cell in this row was drawn, and lrsp and ursp still
      // hold its right edge, or the right edge of its whole run.
      int lastDrawnRow = -1;
      for (int y = 0; y < yDim; y++) {
         for (int x = 0; x < xDim; x++) {
            // Assure that the paint is proper for this value....
            index = y * myRowWidth + x;
            fValue = values[index];
            if (fValue == badValue) {
               paint = badValueColor;
            }
            else if (fValue == missingValue) {
               paint = missingValueColor;
            }
            else {
               paint = getColorForValue(dlView, fValue, colorScale);
            }
            // Find how many cells we can draw in with one polygon...
            if (paint != null) {
               g2d.setPaint(paint);
               // Find lower left pt
               if (lastDrawnRow == y) {
                  // A cell in this row was drawn previously so recycle its 
                  // right edge as this cell's left edge.
                  llsp.setLocation(lrsp.x, lrsp.y);
                  ulsp.setLocation(ursp.x, ursp.y);
               }
               else {
                  temp2DDouble.setLocation(x, y);
                  llsp = xformToUse.xform(temp2DDouble, llsp);
      
                  // Find upper left pt, which is the lower left plus one unit...
                  temp2DDouble.setLocation(x, y + 1.0);
                  ulsp = xformToUse.xform(temp2DDouble, ulsp);
               }
               // Find upper right pt, which is the lower left plus one unit...
               temp2DDouble.setLocation(x + 1.0, y + 1.0);
               ursp = xformToUse.xform(temp2DDouble, ursp);
   
               // Find lower right pt, which is the lower left plus one unit...
               temp2DDouble.setLocation(x + 1.0, y);
               lrsp = xformToUse.xform(temp2DDouble, lrsp);
               
               numExtraCells = 0;
               xPoints[0] = (int)(ulsp.getX() + 0.5);
               yPoints[0] = (int)(ulsp.getY() + 0.5);
               xPoints[1] = (int)(ursp.getX() + 0.5);
               yPoints[1] = (int)(ursp.getY() + 0.5);
               xPoints[arraySize -1] = (int)(llsp.getX() + 0.5);
               yPoints[arraySize -1] = (int)(llsp.getY() + 0.5);
               xPoints[arraySize -2] = (int)(lrsp.getX() + 0.5);
               yPoints[arraySize -2] = (int)(lrsp.getY() + 0.5);
               
               for (int tempX = x+1; tempX < xDim; tempX++) {
                  index = y * myRowWidth + tempX;
                  fValue = values[index];
                  // Assure that the paint is proper for this value....
                  if (fValue == badValue) {
                     paint = badValueColor;
                     break;
                  }
                  else if (fValue == missingValue) {
                     paint = missingValueColor;
                     break;
                  }
                  else {
                     paint = getColorForValue(dlView, fValue, colorScale);
                     // The neighbour's paint is compared with the paint set on g2d for this run.
                     if (!EqualsUtil.nullEquals(paint, g2d.getColor())) {
                        break;
                     }
                     numExtraCells++;
                     
                     // Find upper right pt, which is the lower left plus one unit...
                     temp2DDouble.setLocation(tempX + 1.0, y + 1.0);
                     ursp = xformToUse.xform(temp2DDouble, ursp);
                     // Find lower right pt, which is the lower left plus one unit...
                     temp2DDouble.setLocation(tempX + 1.0, y);
                     lrsp = xformToUse.xform(temp2DDouble, lrsp);
                     
                     // Corners for the k-th extra cell go to upper index k + 1 and lower index
                     // arraySize - 2 - k. With xDim = 4 (arraySize 10) and k reaching 2, the upper
                     // corners sit at 0..3 and the lower corners at 9..6.
                     xPoints[numExtraCells + 1] = (int)(ursp.getX() + 0.5);
                     yPoints[numExtraCells + 1] = (int)(ursp.getY() + 0.5);
                     xPoints[arraySize -2 - numExtraCells] = (int)(lrsp.getX() + 0.5);
                     yPoints[arraySize -2 - numExtraCells] = (int)(lrsp.getY() + 0.5);
                  }
               }
               if (numExtraCells > 0) {
                  x += numExtraCells;
               }
               // Move the lower points next to the upper ones and draw the run
               System.arraycopy(xPoints, arraySize - 2 - numExtraCells, xPoints, numExtraCells + 2, numExtraCells + 2);
               System.arraycopy(yPoints, arraySize - 2 - numExtraCells, yPoints, numExtraCells + 2, numExtraCells + 2);
               g2d.fillPolygon(xPoints, yPoints, (numExtraCells + 2)* 2);
               lastDrawnRow = y;
            }
            else {
               // A skipped cell breaks the shared edge, so the next drawn cell transforms its left
               // corners again.
               lastDrawnRow = -1;
            }
         }
      }
   }
}
