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

/**
 * Class for METAR visibility renderer
 */


public class MetarVisibilityRenderer extends MetarRenderer {
  private static final Logger _log = Logger.getLogger(MetarVisibilityRenderer.class.getName());

  private static final Color DARK_CIRCLE_COLOR = new Color(255, 204, 0);

  /**
   * Allocates a new <code>MetarVisibilityRenderer</code> object
   */
  public MetarVisibilityRenderer() {}

  public Object copy(CopySettings settings) throws Exception {
    return (MetarVisibilityRenderer) super.copy(settings);
  }

  /**
   * Renders a visibility at a point.
   *
   * @param dlv          the data layer view to which the object is being rendered
   * @param objectToRender a Metar object that contains visibility information
   * @param selected     passed on to the base METAR rendering.
   * @param screenPoint  the point on the screen for rendering
   * @param screenBounds see POIRenderer
   * @param g            the graphics object through which to draw
   */
  public void render(
          DataLayerView dlv,
          Object objectToRender,
          boolean selected,
          Point screenPoint,
          Rectangle screenBounds,
          Graphics g
  ) throws RendererException {

    // The base overlays are drawn first and the circle is painted over them. The base returns
    // early on an invalid location, but the circle below is still drawn.
    super.render(dlv, objectToRender, selected, screenPoint, screenBounds, g);

    Graphics2D g2d = (Graphics2D) g;

    // The base has already cast this object to StationReport, so it must also be a model Metar to
    // pass this cast.
    Metar metar = (Metar) objectToRender;

    /* Get visibility */
    float visib = metar.getVisibility();

    /* Create paint */
    Paint colorToUse = null;

    // Only exactly -99 takes the missing-value color. Other negative values go to the color scale.
    if (visib == -99) {
      colorToUse = dlv.getCurrentColorScale().getMissingValueColor();
    } else {
      colorToUse = dlv.getCurrentColorScale().getPaintForValue(visib);
    }

    // A null paint from the scale leaves the station without a circle.
    if (colorToUse == null) {
      return;
    }

    /* Circle opaque background */
    Color circColor = Color.white;
    g2d.setPaint(circColor);
    // The 8 px white disc under the 6 px colored disc leaves a 1 px white ring. Both discs are
    // centered on the point.
    g2d.fillOval(screenPoint.x - 4, screenPoint.y - 4, 8, 8);

    /* Draw circle */
    g2d.setPaint(colorToUse);
    g2d.fillOval(screenPoint.x - 3, screenPoint.y - 3, 6, 6);
  }

}
