/*
 * Draws one station report as a cluster of fields around its screen point, with temperature and
 * dewpoint on the left, altimeter and station ID on the right, ceiling and visibility on the
 * center row, plus weather and wind. Each field is drawn by its own MetarOptionRenderer delegate,
 * and only when the matching boolean setting in the view's CSGroup is selected. Before any
 * delegate draws, the delegates receive this renderer's JAM id once. copy rebuilds the eight
 * delegates on the copy. renderMajorStationName separately draws the station id rotated upright
 * for stations within a priority limit.
 */
package edu.lorvalix.rap.jade.view.metar;

import edu.lorvalix.rap.datatype.StationReport;
import edu.lorvalix.rap.jade.view.DataLayerView;
import edu.lorvalix.rap.jade.view.renderer.POIRenderer;
import edu.lorvalix.rap.jade.view.renderer.RendererException;
import edu.lorvalix.rap.util.transfer.CopySettings;
import edu.lorvalix.rap.util.viewConfig.BooleanConfigSetting;
import edu.lorvalix.rap.util.viewConfig.CSGroup;
import edu.lorvalix.rap.util.viewConfig.ConfigSetting;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.util.logging.Logger;

/**
 * Abstract class for all METAR renderers
 */


public abstract class MetarRenderer extends POIRenderer {
  private static final Logger _log = Logger.getLogger(MetarRenderer.class.getName());

  /**
   * The eight field delegates are created with the renderer, can be replaced through the setters,
   * and are reassigned on a copy by copy().
   */
  private MetarOptionRenderer _altimeterOptionRenderer  = new MetarAltimeterOptionRenderer();
  private MetarOptionRenderer _ceilingOptionRenderer    = new MetarCeilingOptionRenderer();
  private MetarOptionRenderer _dewpointOptionRenderer   = new MetarDewpointOptionRenderer();
  private MetarOptionRenderer _stationIDOptionRenderer  = new MetarStationIDOptionRenderer();
  private MetarOptionRenderer _temperatureOptionRenderer= new MetarTemperatureOptionRenderer();
  private MetarOptionRenderer _visibilityOptionRenderer = new MetarVisibilityOptionRenderer();
  private MetarOptionRenderer _weatherOptionRenderer    = new MetarWeatherOptionRenderer();
  private MetarOptionRenderer _windOptionRenderer       = new MetarWindOptionRenderer();

  public MetarRenderer() {}

  public Object copy(CopySettings settings) throws Exception {
    // The superclass copy yields the new renderer, and each delegate on it is then replaced by
    // that delegate's own copy(settings) result. The cast to a concrete subclass means each
    // delegate's copy must return that exact type, or a ClassCastException is thrown.
    MetarRenderer copy = (MetarRenderer) super.copy(settings);

    copy.setAltimeterOptionRenderer((MetarAltimeterOptionRenderer)
                                    getAltimeterOptionRenderer().copy(settings));
    copy.setCeilingOptionRenderer((MetarCeilingOptionRenderer)
                                  getCeilingOptionRenderer().copy(settings));
    copy.setDewpointOptionRenderer((MetarDewpointOptionRenderer)
                                   getDewpointOptionRenderer().copy(settings));
    copy.setStationIDOptionRenderer((MetarStationIDOptionRenderer)
                                    getStationIDOptionRenderer().copy(settings));
    copy.setTemperatureOptionRenderer((MetarTemperatureOptionRenderer)
                                      getTemperatureOptionRenderer().copy(settings));
    copy.setVisibilityOptionRenderer((MetarVisibilityOptionRenderer)
                                     getVisibilityOptionRenderer().copy(settings));
    copy.setWeatherOptionRenderer((MetarWeatherOptionRenderer)
                                  getWeatherOptionRenderer().copy(settings));
    copy.setWindOptionRenderer((MetarWindOptionRenderer)
                               getWindOptionRenderer().copy(settings));
    return copy;
  }

  /**
   * Renders a metar at a point. <p>
   *
   * @param dlv            the data layer view to which the object is being rendered
   * @param objectToRender the item to render
   * @param selected       whether the metar is to be drawn selected.
   * @param screenPoint    the point on the screen for rendering.
   * @param screenBounds   see POIRenderer.
   * @param g              the graphics object through which to draw.
   */
  public void render(
          DataLayerView dlv,
          Object objectToRender,
          boolean selected,
          Point screenPoint,
          Rectangle screenBounds,
          Graphics g
  ) throws RendererException {

    // The object must be a StationReport, or this cast throws ClassCastException before anything
    // is drawn.
    StationReport metar = (StationReport) objectToRender;

    // This runs before the location check, so the delegates get their ids even for reports that
    // are skipped.
    ensureJAMIdSetOnRenderers();

    /* Check validity of location */
    if (metar.getStation().getLatitude() > 200 || metar.getStation().getLongitude() > 200) {
      // A latitude or longitude above 200 is treated as an invalid location, and nothing is drawn.
      return;
    }

    Font font = MetarOptionRenderer.getRenderingFont();
    // The font is set on g first so that the metrics below describe the text the delegates will
    // draw.
    g.setFont(font);

    FontMetrics fm = g.getFontMetrics(font);
    // fmh is the full line height and fma the ascent. Rows are placed one fmh above or below the
    // center baseline at y + fma/2.
    int fmh = fm.getHeight();
    int fma = fm.getAscent();

    // Left-column fields are placed at x - 2 and right-column fields at x + 2.
    int xOffset = 2;

    /* Get the appropriate DataLayerView properties to inform rendering */
    CSGroup csg = dlv.getCSGroup();
    ConfigSetting cs = null;

    /* Weather code */
    cs = csg.getConfigSetting("cs_metarsWeather");
    // A missing setting counts as off. A present one must be a BooleanConfigSetting, or the cast
    // fails.
    if (null != cs && ((BooleanConfigSetting) cs).isSelected()) {
      // Example with screen point (100,100): the weather is placed at (81, 95).
      _weatherOptionRenderer.render(dlv, objectToRender, selected, new Point(screenPoint.x - xOffset - 17, screenPoint.y - 5), screenBounds, g);
    }

    /* Temp */
    cs = csg.getConfigSetting("cs_metarsTemp");
    if (null != cs && ((BooleanConfigSetting) cs).isSelected()) {
      // Example with screen point (100,100), fmh 15 and fma 12: temperature at (98,91), dewpoint
      // at (98,121), station ID at (102,121), altimeter at (102,91).
      _temperatureOptionRenderer.render(dlv, objectToRender, selected, new Point(screenPoint.x - xOffset, screenPoint.y + fma / 2 - fmh), screenBounds, g);
    }

    /* Dew pt */
    cs = csg.getConfigSetting("cs_metarsDewPoint");
    if (null != cs && ((BooleanConfigSetting) cs).isSelected()) {
      _dewpointOptionRenderer.render(dlv, objectToRender, selected, new Point(screenPoint.x - xOffset, screenPoint.y + fma / 2 + fmh), screenBounds, g);
    }

    /* Station ID */
    cs = csg.getConfigSetting("cs_metarsStationID");
    if (null != cs && ((BooleanConfigSetting) cs).isSelected()) {
      _stationIDOptionRenderer.render(dlv, objectToRender, selected, new Point(screenPoint.x + xOffset, screenPoint.y + fma / 2 + fmh), screenBounds, g);
    }

    /* Altimeter */
    cs = csg.getConfigSetting("cs_metarsAltimeter");
    if (null != cs && ((BooleanConfigSetting) cs).isSelected()) {
      _altimeterOptionRenderer.render(dlv, objectToRender, selected, new Point(screenPoint.x + xOffset, screenPoint.y + fma / 2 - fmh), screenBounds, g);
    }

    /* Ceiling */
    cs = csg.getConfigSetting("cs_metarsCeiling");
    if (null != cs && ((BooleanConfigSetting) cs).isSelected()) {
      // Continuing the example, the ceiling sits on the center row at (107,106).
      _ceilingOptionRenderer.render(dlv, objectToRender, selected, new Point(screenPoint.x + 7, screenPoint.y + fma / 2), screenBounds, g);
    }

    /* Visibility, special XOffset if  weather code is shown */
    cs = csg.getConfigSetting("cs_metarsVisibility");
    if (null != cs && ((BooleanConfigSetting) cs).isSelected()) {
      Point point = null;
      // The weather setting is read again because cs now holds the visibility setting.
      cs = csg.getConfigSetting("cs_metarsWeather");

      if (null != cs && ((BooleanConfigSetting) cs).isSelected()) {
        // The visibility moves left to make room for the weather code. In the example it lands at
        // x = 100 - 4 - 15 = 81 instead of 98.
        point = new Point(screenPoint.x - 2 * xOffset - 15, screenPoint.y + fma / 2);
      } else {
        point = new Point(screenPoint.x - xOffset, screenPoint.y + fma / 2);
      }

      _visibilityOptionRenderer.render(dlv, objectToRender, selected, point, screenBounds, g);
    }

    /* Wind Barbs */
    cs = csg.getConfigSetting("cs_metarsWindBarbs");
    if (null != cs && ((BooleanConfigSetting) cs).isSelected()) {
      // The wind delegate receives the unshifted screen point. Being drawn last, it paints over
      // the earlier fields.
      _windOptionRenderer.render(dlv, objectToRender, selected, screenPoint, screenBounds, g);
    }

  }

  /**
   * Ensure that all of the MetarOptionRenderers delegated to for rendering
   * have had their JAM ids set.
   */
  private void ensureJAMIdSetOnRenderers() {
    /*
     * To check for JAM id being set, go ahead and check altimeter, then all
     * the others
     */
    if (_altimeterOptionRenderer.getJAMId() != null) {
      // Only the altimeter delegate is checked, so ids are assigned when it has none. A delegate
      // swapped in later through a setter gets an id here only if the altimeter delegate also
      // lacks one.
      return;
    }

    // Every delegate receives the same id, read from this renderer each time.
    _altimeterOptionRenderer.setJAMId(getJAMId());
    _ceilingOptionRenderer.setJAMId(getJAMId());
    _dewpointOptionRenderer.setJAMId(getJAMId());
    _stationIDOptionRenderer.setJAMId(getJAMId());
    _temperatureOptionRenderer.setJAMId(getJAMId());
    _visibilityOptionRenderer.setJAMId(getJAMId());
    _weatherOptionRenderer.setJAMId(getJAMId());
    _windOptionRenderer.setJAMId(getJAMId());
  }

  /**
   * Draws the station id of the report vertically above the screen point,
   * if the station's priority is within the given maximum.
   */
  public void renderMajorStationName(StationReport stationReport, int maxDrawnPriority, Point screenPoint, Graphics2D g2d) {
    // Nothing is drawn when the station is null or its priority number exceeds maxDrawnPriority.
    if (stationReport.getStation() != null && stationReport.getStation().getPriority() <= maxDrawnPriority) {
      Font oldFont = g2d.getFont();
      // A 10-point plain face of the current font family is used, whatever size was set before.
      Font goodSizeFont = new Font(oldFont.getName(), Font.PLAIN, 10);

      g2d.setFont(goodSizeFont);
      // Rotating by 270 degrees makes the id read upward from its baseline point.
      Font rotatedFont = g2d.getFont().deriveFont(AffineTransform.getRotateInstance(Math.toRadians(270)));
      g2d.setFont(rotatedFont);

      // Metrics come from the unrotated font, so the bounds width is the text's length along its
      // run. That length becomes the vertical extent of the background box.
      FontMetrics metrics = g2d.getFontMetrics(goodSizeFont);

      // Half the ascent, rounded, is used to offset the box and the text horizontally from the
      // point.
      int halfFontHeight = Math.round(metrics.getAscent() / 2.0F);
      Rectangle2D bounds = metrics.getStringBounds(stationReport.getStation().getStationId(), g2d);
      float halfHeight = (float) bounds.getHeight() / 2;

      g2d.setColor(Color.WHITE);
      // The white box ends 5 px above the point and extends upward by the text length. Its width
      // is the text height, and its left edge is half an ascent left of x.
      g2d.fillRect(screenPoint.x - halfFontHeight, screenPoint.y - 5 - (int) bounds.getWidth(), (int) bounds.getHeight(), (int) bounds.getWidth());
      g2d.setColor(Color.BLACK);
      // The baseline starts half an ascent right of x and 5 px above the point, and the rotated
      // text runs upward over the white box.
      g2d.drawString(stationReport.getStation().getStationId(), screenPoint.x + halfFontHeight, screenPoint.y - 5);
    }
  }

  // ============================================================
  // ACCESSORS
  // ============================================================

  public MetarOptionRenderer getAltimeterOptionRenderer() { return _altimeterOptionRenderer; }
  public MetarOptionRenderer getCeilingOptionRenderer() { return _ceilingOptionRenderer; }
  public MetarOptionRenderer getDewpointOptionRenderer() { return _dewpointOptionRenderer; }
  public MetarOptionRenderer getStationIDOptionRenderer() { return _stationIDOptionRenderer; }
  public MetarOptionRenderer getTemperatureOptionRenderer() { return _temperatureOptionRenderer; }
  public MetarOptionRenderer getVisibilityOptionRenderer() { return _visibilityOptionRenderer; }
  public MetarOptionRenderer getWeatherOptionRenderer() { return _weatherOptionRenderer; }
  public MetarOptionRenderer getWindOptionRenderer() { return _windOptionRenderer; }

  /**
   * A replacement delegate is used by render immediately. copy() still casts it to the original
   * concrete type named in copy().
   */
  public void setAltimeterOptionRenderer(MetarOptionRenderer altimeterOptionRenderer) { _altimeterOptionRenderer = altimeterOptionRenderer; }
  public void setCeilingOptionRenderer(MetarOptionRenderer ceilingOptionRenderer) { _ceilingOptionRenderer = ceilingOptionRenderer; }
  public void setDewpointOptionRenderer(MetarOptionRenderer dewpointOptionRenderer) { _dewpointOptionRenderer = dewpointOptionRenderer; }
  public void setStationIDOptionRenderer(MetarOptionRenderer stationIDOptionRenderer) { _stationIDOptionRenderer = stationIDOptionRenderer; }
  public void setTemperatureOptionRenderer(MetarOptionRenderer temperatureOptionRenderer) { _temperatureOptionRenderer = temperatureOptionRenderer; }
  public void setVisibilityOptionRenderer(MetarOptionRenderer visibilityOptionRenderer) { _visibilityOptionRenderer = visibilityOptionRenderer; }
  public void setWeatherOptionRenderer(MetarOptionRenderer weatherOptionRenderer) { _weatherOptionRenderer = weatherOptionRenderer; }
  public void setWindOptionRenderer(MetarOptionRenderer windOptionRenderer) { _windOptionRenderer = windOptionRenderer; }

}
