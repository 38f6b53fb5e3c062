package edu.lorvalix.rap.jade.view.metar;

import edu.lorvalix.rap.datatype.StationReport;
import edu.lorvalix.rap.jade.view.DataLayerView;
import edu.lorvalix.rap.jade.view.renderer.RendererException;
import edu.lorvalix.rap.jade.view.util.DrawingUtils;
import edu.lorvalix.rap.util.geo.GeoConstants;
import edu.lorvalix.rap.util.transfer.CopySettings;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.logging.Logger;

/**
 * A station model object representing a METAR. This renderer
 * merely plots the wind barb, and does not plot any labels or any other "station-model"
 * information.
 */
public class MetarWindOptionRenderer extends MetarOptionRenderer
{  
  private static final Color BARB_COLOR = Color.BLACK;
 
  private static final Logger _log = Logger.getLogger(MetarWindOptionRenderer.class.getName());

  /**
   * Returns a copy of this MetarWindOptionRenderer.
   * 
   * @return A copy of this renderer.
   * @exception Exception if this renderer could not be copied.
   */
  @Override
  public Object copy(CopySettings settings) throws Exception 
  {
    return super.copy(settings);
  }
  
  @Override
  public void render(DataLayerView dlView, Object objectToRender, boolean selected,
      Point screenPoint, Rectangle screenBounds, Graphics graphics) throws RendererException 
  {
    if (!(objectToRender instanceof StationReport)) {
      throw new RendererException(MetarWindOptionRenderer.class.getName() + " cannot render object: " +
          objectToRender + " which is not a " + StationReport.class.getName());
    }

    StationReport report = (StationReport) objectToRender;
    
    Float fltSpd = report.getWindSpeed();
    Float fltDir = report.getWindDirection();
    // With no speed or no direction there is nothing to plot, not even the calm circle.
    if(fltSpd == null || fltDir == null) 
    {
      return;
    }
 
    // If the wind speed is > 2 and the direction is 0, skip plotting:
    // no arrow and no barb.
    if(fltSpd > 2 && fltDir == 0) {
      return;
    }
   
    
    // The cut-off is inclusive here but the skip test above uses > 2, so speed 2 with direction 0
    // still gets a barb. Speeds below 2 get the circle whatever the direction.
    if ( fltSpd >= 2 ) 
    {
      // The hemisphere comes from the station latitude and is passed to plotBarb along with the
      // barb.
      DrawingUtils.plotBarb(graphics, fltDir, fltSpd,
          screenPoint.x, screenPoint.y,            
          GeoConstants.HEMISPHERE.getHemisphereFromLat(report.getLatitude()),
          10, 30, 1.5f, BARB_COLOR, true);
    }
    else{
      // In the case where the windspeed is below 2, just draw a small circle around the origin
      // to specify that the winds are light and variable.
       graphics.setColor(BARB_COLOR);
       // A 12-pixel circle centred on the station: the bounds run from x-6 to x+6 and y-6 to y+6.
       graphics.drawOval(screenPoint.x - 6, screenPoint.y - 6, 12, 12);
    }
    
  }
}
