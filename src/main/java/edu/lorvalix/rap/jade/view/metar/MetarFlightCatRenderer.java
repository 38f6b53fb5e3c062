/*
 * Draws a station marker coloured by the report's flight category under the view's current colour
 * scale. It can also write the station name on top. The name option and a priority limit are
 * instance settings that copy carries over to the new renderer. The marker is a white disc with a
 * smaller coloured disc inside, drawn after the superclass render.
 */
package edu.lorvalix.rap.jade.view.metar;

import edu.lorvalix.rap.jade.model.metar.Metar;
import edu.lorvalix.rap.jade.view.DataLayerView;
import edu.lorvalix.rap.jade.view.renderer.RendererException;
import edu.lorvalix.rap.util.transfer.CopySettings;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.logging.Logger;

public class MetarFlightCatRenderer extends MetarRenderer  {    
    
  private static final Logger _log = Logger.getLogger(MetarFlightCatRenderer.class.getName());
  
  private static final Color DARK_CIRCLE_COLOR = new Color(255, 204, 0);
  
  /**
   * When this is false, which is the constructor default, no station name is drawn.
   */
  private boolean _showMajorStationNames;
  
  /**
   * This limit is passed unchanged to renderMajorStationName.
   */
  private int _maxDrawnPriority = 2;

  public MetarFlightCatRenderer() {
    super();
    _showMajorStationNames = false;
  }  
  
  public Object copy(CopySettings settings) throws Exception {
    // Both settings are copied explicitly after the superclass copy, so a copied renderer labels
    // stations the same way.
    MetarFlightCatRenderer copy = (MetarFlightCatRenderer)super.copy(settings);
    copy.setShowMajorStationNames(_showMajorStationNames);
    copy._maxDrawnPriority = _maxDrawnPriority;
    return copy;
  }        
  
  public void render(DataLayerView dlv, Object objectToRender, boolean selected, 
      Point screenPoint, Rectangle screenBounds, Graphics g) 
      throws RendererException {
    super.render(dlv, objectToRender, selected, 
        screenPoint, screenBounds, g);
    Graphics2D g2d = (Graphics2D)g;

    Metar metar = (Metar)objectToRender;
    // A category of -1 means no category and takes the missing-value colour.
    int metarFlightCat = metar.getFlightCategoryInt();
    Paint colorToUse = null;
    // With no current colour scale, colorToUse stays null and nothing beyond the superclass
    // drawing appears.
    if (metarFlightCat != -1 && dlv.getCurrentColorScale() != null) {
      colorToUse = dlv.getCurrentColorScale().getPaintForValue(metarFlightCat);
    } else if (dlv.getCurrentColorScale() != null) {
      colorToUse = dlv.getCurrentColorScale().getMissingValueColor();
    }
    if (colorToUse == null) {
      return;
    }
    Color circColor = Color.white;
    g2d.setPaint(circColor);
    // The white disc goes down first so that a one-pixel white ring outlines the 6-pixel coloured
    // disc.
    g2d.fillOval(screenPoint.x - 4, screenPoint.y - 4, 8, 8);
    g2d.setPaint(colorToUse);
    g2d.fillOval(screenPoint.x - 3, screenPoint.y - 3, 6, 6);
    // The name is drawn last so that it sits above the marker.
    if (_showMajorStationNames) {
      renderMajorStationName(metar, _maxDrawnPriority, screenPoint, (Graphics2D)g);
    }
  }        
  
  public void setShowMajorStationNames(boolean showMajorStationNames) {
    _showMajorStationNames = showMajorStationNames;
  }
  
}
