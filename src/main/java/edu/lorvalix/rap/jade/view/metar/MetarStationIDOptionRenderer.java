package edu.lorvalix.rap.jade.view.metar;

import edu.lorvalix.rap.datatype.Station;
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
 * An Renderer that renders the Station ID on a Metar object.
 * This will be displayed in gray.
 */


public class MetarStationIDOptionRenderer extends MetarOptionRenderer {
  private final static Color STN_COLOR = new Color(100, 100, 100);

  public MetarStationIDOptionRenderer() {}

  public Object copy(CopySettings settings) throws Exception {
    return (MetarStationIDOptionRenderer) super.copy(settings);
  }

  /**
   * Render the station name on the Metar, dropping the first character
   * of the station id. Display the station id in gray.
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

    // Unlike some sibling renderers, a wrong type here is an error, not a silent skip.
    if (!(objectToRender instanceof StationReport)) {
      throw new RendererException(MetarStationIDOptionRenderer.class.getName() +
              " cannot render object: " +
              objectToRender + " which is not a " +
              StationReport.class.getName());
    }

    StationReport report = (StationReport) objectToRender;
    Station station = report.getStation();
    // The first character is dropped, so "KDEN" is drawn as "DEN". A null station throws a
    // NullPointerException. An empty id makes substring throw a StringIndexOutOfBoundsException.
    String stn = station.getStationId().substring(1);

    Font font = getRenderingFont();
    // Alignment is 0.0 here, where the value renderers pass 1.0.
    Formatter.drawCleanString(stn, g, font, screenPoint.x, screenPoint.y, 0.0, STN_COLOR, null);
  }

}
