package edu.lorvalix.rap.jade.view.metar;

import edu.lorvalix.rap.datatype.Metar;
import edu.lorvalix.rap.jade.view.DataLayerView;
import edu.lorvalix.rap.jade.view.renderer.RendererException;
import edu.lorvalix.rap.util.swing.Formatter;
import edu.lorvalix.rap.util.transfer.CopySettings;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;

/**
 * An MetarOptionRenderer that renders the temperature string on a Metar object.
 */


public class MetarTemperatureOptionRenderer extends MetarOptionRenderer {
  private static final Color TEMP_COLOR = new Color(204, 0, 0);

  /**
   * Allocates a new <code> MetarTemperatureOptionRenderer</code> object.
   */
  public MetarTemperatureOptionRenderer() {}

  public Object copy(CopySettings settings) throws Exception {
    return (MetarTemperatureOptionRenderer) super.copy(settings);
  }

  /**
   * Render the temperature string at a specified point.
   *
   * @param d            The DataLayerView
   * @param objectToRender the Metar
   * @param selected     Not used
   * @param screenPoint  The screen point where the metar is to be drawn
   * @param screenBounds The size and position of the display component bounds
   * @param g            The Graphics to draw to
   */
  public void render(
          DataLayerView d,
          Object objectToRender,
          boolean selected,
          Point screenPoint,
          Rectangle screenBounds,
          Graphics g
  ) throws RendererException {

    if (!(objectToRender instanceof Metar) &&
            !(objectToRender instanceof edu.lorvalix.rap.jade.model.metar.Metar)) {
      return;
    }

    Metar metar = (Metar) objectToRender;
    float temp = metar.getTemperature();
    // Temperatures of -60 or below are not drawn at all.
    if (temp > -60) {
      Font font = getRenderingFont();
      // Math.round rounds half up, so 2.5 is drawn as "3" and -2.5 as "-2".
      Formatter.drawCleanString("" + Math.round(temp), g, font, screenPoint.x, screenPoint.y, 1.0, TEMP_COLOR, null);
    }
  }
}
