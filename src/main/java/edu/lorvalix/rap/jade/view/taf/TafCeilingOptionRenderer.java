/*
 * Draws a TAF forecast's ceiling as a short text label at the station's screen point. render takes
 * the first element of a List, which must be a TafForecast, scales its ceiling to hundreds and
 * picks either a zero-padded number or a fixed label. It draws that label once per cloud condition
 * of the forecast, in black, using the renderer's font. Any other input raises a
 * RendererException.
 */
package edu.lorvalix.rap.jade.view.taf;

import edu.lorvalix.rap.datatype.StationCloudCondition;
import edu.lorvalix.rap.datatype.StationCloudCondition.CloudCoverageType;
import edu.lorvalix.rap.datatype.TafForecast;
import edu.lorvalix.rap.jade.view.DataLayerView;
import edu.lorvalix.rap.jade.view.renderer.RendererException;
import edu.lorvalix.rap.util.swing.Formatter;
import edu.lorvalix.rap.util.transfer.CopySettings;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.List;

public class TafCeilingOptionRenderer extends TafOptionRenderer {
   private static final Color CEIL_COLOR = new Color(0, 0, 0);
   
   public Object copy(CopySettings settings) throws Exception {
      return super.copy(settings);
   }
   
   public void render(DataLayerView dlView, Object objectToRender, 
                      boolean selected, Point screenPoint, Rectangle screenBounds, 
                      Graphics g) 
              throws RendererException {
      // cast correct object
      if (objectToRender instanceof List && 
          ((List)objectToRender).get(0) instanceof TafForecast) {
         // Only the first forecast in the list is drawn; later elements are ignored.
         TafForecast forecast = (TafForecast)((List)objectToRender).get(0);
         // draw ceiling symbol; a forecast without cloud conditions has no ceiling
         Float ceiling = forecast.getCeiling();
         // Returning here draws nothing, not even an SKC label.
         if (ceiling == null) {
            return;
         }
         StationCloudCondition[] cloudCondList = forecast.getCloudConditions().toArray(new StationCloudCondition[0]);
         StationCloudCondition cloudCond = null;
         for (int i=0; i<cloudCondList.length; i++) {
            cloudCond = cloudCondList[i];
            String ceilString = null;
            // The ceiling is scaled to hundreds and truncated toward zero: 2550 becomes 25 and
            // 12000 becomes 120.
            int ceil = (int)(ceiling/100f);
            // see if we have a cloud hgt that needs to be drawn
            if ((ceil >= 0 && ceil <= 700) || 
                (cloudCond.getCloudCoverage() == CloudCoverageType.SKC)) {
               // At exactly 700, meaning a ceiling from 70000 to 70099, the label is "050+" when
               // the worst coverage is CAVOK and "Unl" otherwise.
               if (ceil == 700 && 
                   forecast.getWorstCloudCoverage() == CloudCoverageType.CAVOK) {
                  ceilString = "050+";
               } else {
                  // An SKC condition gives "Unl" whatever the ceiling, except in the CAVOK case at
                  // 700 above.
                  if (ceil == 700 || cloudCond.getCloudCoverage() == CloudCoverageType.SKC) {
                     ceilString = "Unl";
                  } else {
                     if(ceil == 700) {
                        ceilString = "120+";
                     } else {
                        // Numbers are zero-padded to three digits: 5 becomes "005", 25 becomes
                        // "025", and 120 stays "120".
                        ceilString = ceil + "";
                        if (ceil < 10) {
                           ceilString = "00" + ceilString;
                        } else if (ceil < 100) {
                           ceilString = "0" + ceilString;
                        }
                     }
                  }
               }
            }
            // Every cloud condition draws at the same screen point, so later labels paint over
            // earlier ones.
            Font font = getRenderingFont();
            Formatter.drawCleanString(ceilString, g, font, screenPoint.x, screenPoint.y, 0.0, CEIL_COLOR, null);
         }
      } else {
         throw new RendererException(TafCeilingOptionRenderer.class.getName() + 
                                     " cannot render object: " + 
                                     objectToRender + 
                                     " which is not a " + List.class.getName() + 
                                     " of " + TafForecast.class.getName());
      }
   }	
}
