package edu.lorvalix.rap.jade.view.metar;

import edu.lorvalix.rap.datatype.StationReport;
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
 * An Renderer that renders the visibility on a Metar object.
 */


public class MetarVisibilityOptionRenderer extends MetarOptionRenderer {
  private static final Color _visColor = new Color(204, 0, 204);

  public MetarVisibilityOptionRenderer() {}

  public Object copy(CopySettings settings) throws Exception {
    return (MetarVisibilityOptionRenderer) super.copy(settings);
  }

  /**
   * Render the visibility string at a specified point.
   *
   * @param d            The DataLayerView
   * @param objectToRender Must be a StationReport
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
    // A wrong type is reported as a RendererException rather than skipped.
    if (!(objectToRender instanceof StationReport)) {
      throw new RendererException(MetarVisibilityOptionRenderer.class.getName() +
              " cannot render object: " +
              objectToRender + " which is not a " +
              StationReport.class.getName());
    }

    StationReport report = (StationReport) objectToRender;
    float visib = report.getVisibility();

    // Negative visibilities are not drawn.
    if (visib >= 0) {
      int numDec = 0;
      // Values of 10 and above get no decimals. Below 10, whole values get none and fractional
      // values get one, so 3.0 gives "3" and 2.5 gives "2.5".
      if (visib < 10) {
        if ((int) visib == visib) {
          numDec = 0;
        } else {
          numDec = 1;
        }
      }
      String as = Formatter.goodRoundString(visib, 0.0, 1000.0, " ", numDec);
      Font font = getRenderingFont();
      Formatter.drawCleanString(as, g, font, screenPoint.x, screenPoint.y, 1.0, _visColor, null);
    }
  }

}
