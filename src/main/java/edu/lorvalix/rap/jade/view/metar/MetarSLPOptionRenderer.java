package edu.lorvalix.rap.jade.view.metar;

import edu.lorvalix.rap.jade.model.metar.Metar;
import edu.lorvalix.rap.jade.view.DataLayerView;
import edu.lorvalix.rap.jade.view.renderer.RendererException;
import edu.lorvalix.rap.util.swing.Formatter;
import edu.lorvalix.rap.util.transfer.CopySettings;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.text.NumberFormat;

/**
 * An Renderer that renders the sea level pressure string on a Metar object.
 */


public class MetarSLPOptionRenderer extends MetarOptionRenderer {

  /**
   * Shares its magenta with the visibility option renderer.
   */
  private static final Color _color = new Color(204, 0, 204);

  /**
   * Allocates a new <code>MetarSLPOptionRenderer</code> object
   */
  public MetarSLPOptionRenderer() {}

  public Object copy(CopySettings settings) throws Exception {
    return (MetarSLPOptionRenderer) super.copy(settings);
  }

  /**
   * Render the sea level pressure string at a specified point.
   *
   * @param d            The DataLayerView
   * @param objectToRender the Metar
   * @param selected     Not used
   * @param screenPoint  The screen point where the metar is to be drawn
   * @param screenBounds The size and position of the display component bounds
   * @param g            The Graphics2D to draw to
   */
  public void render(
          DataLayerView d,
          Object objectToRender,
          boolean selected,
          Point screenPoint,
          Rectangle screenBounds,
          Graphics g
  ) throws RendererException {

    if (!(objectToRender instanceof Metar)) {
      // Anything other than a model Metar is silently ignored. The station id and visibility
      // renderers throw instead.
      return;
    }

    Metar metar = (Metar) objectToRender;

    float slp = metar.getSlp();

    // A new default-locale format is made on each call, so grouping and the decimal mark follow
    // the locale. For example, 1013.25 becomes "1,013.25" in a US locale, with at most 3 fraction
    // digits.
    NumberFormat formatter = NumberFormat.getInstance();
    formatter.setMaximumFractionDigits(3);
    String slpString = formatter.format(slp);

    Font font = getRenderingFont();

    Formatter.drawCleanString(slpString, g, font, screenPoint.x, screenPoint.y, 1.0, _color, null);
  }
}
