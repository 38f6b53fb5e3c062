/*
 * Draws the set of fields for one TAF station at its screen point by handing the chosen forecasts
 * to a group of option renderers, each switched on or off by a boolean setting in the view's
 * CSGroup. render first picks the forecasts for the view's current time range, or only the first
 * forecast when the layer's finder is not a SelectedTimeFinderImpl. It records how many it found
 * and sets the shared option-renderer font on the Graphics so text offsets line up. The
 * flight-category symbols are drawn for any number of forecasts; weather, station ID, ceiling,
 * visibility and wind are drawn only when exactly one forecast applies. A separate method draws a
 * station ID rotated on a white strip when the station's priority is within a limit.
 */
package edu.lorvalix.rap.jade.view.taf;

import edu.lorvalix.rap.datatype.Taf;
import edu.lorvalix.rap.datatype.TafForecast;
import edu.lorvalix.rap.jade.model.dataaccess.SelectedTimeFinderImpl;
import edu.lorvalix.rap.jade.util.JadeTimeRange;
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
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

/**
 * Composite Renderer for various aspects of a TAF (text, wind, symbology, etc...)
 */
public class TafFieldsRenderer extends POIRenderer
{
    private Logger _log = Logger.getLogger(TafDataLayerRenderer.class.getName());

    //Renderers
    private TafOptionRenderer _fltCatOptionRenderer =
        new TafFlightCatOptionRenderer();
    private TafOptionRenderer _ceilingOptionRenderer =
        new TafCeilingOptionRenderer();
    private TafOptionRenderer _stationIDOptionRenderer =
        new TafStationIDOptionRenderer();
    private TafOptionRenderer _temperatureOptionRenderer =
        new TafTemperatureForecastOptionRenderer();
    private TafOptionRenderer _visibilityOptionRenderer =
        new TafVisibilityOptionRenderer();
    private TafOptionRenderer _weatherOptionRenderer =
        new TafWeatherOptionRenderer();
    private TafOptionRenderer _windOptionRenderer =
        new TafWindOptionRenderer();

    // Config Settings
    private CSGroup _csGroup;
    
    //  # of forecasts rendered in the current frame's timeRange
    private int _numCurrForecasts;

    /**
     * Starts from the superclass copy, then replaces the flight-category, ceiling, station ID,
     * visibility, weather and wind renderers with the results of their own copy(settings). Each
     * result is cast to the concrete class created in the field initialisers, so a renderer
     * installed through a setter must be, or extend, that class, or the copy fails with
     * ClassCastException.
     */
    public Object copy(CopySettings settings)
        throws Exception
    {
        TafFieldsRenderer copy = (TafFieldsRenderer) super.copy(settings);
        copy.setFlightCatOptionRenderer((TafFlightCatOptionRenderer) getFlightCatOptionRenderer().copy(settings));
        copy.setCeilingOptionRenderer((TafCeilingOptionRenderer) getCeilingOptionRenderer().copy(settings));
        copy.setStationIDOptionRenderer((TafStationIDOptionRenderer) getStationIDOptionRenderer().copy(settings));
        copy.setVisibilityOptionRenderer((TafVisibilityOptionRenderer) getVisibilityOptionRenderer().copy(settings));
        copy.setWeatherOptionRenderer((TafWeatherOptionRenderer) getWeatherOptionRenderer().copy(settings));
        copy.setWindOptionRenderer((TafWindOptionRenderer) getWindOptionRenderer().copy(settings));

        return copy;
    }

    public void render(DataLayerView dlv, Object objectToRender, boolean selected, Point screenPoint, Rectangle screenBounds, Graphics g)
    throws RendererException
    {

        // The caller must pass a Taf; any other object fails here with ClassCastException before
        // anything is drawn.
        Taf taf = (Taf)objectToRender;
        
        // Nothing to render if the TAF has no forecasts at all.
        if(taf.getForecasts().size() < 1)
        {
            return;
        }


        // Make a list of forecasts to render for each render node.
        List<TafForecast> forecastsToRender;
        
        // With a SelectedTimeFinderImpl the forecasts come from the time controller's current
        // range, so several can apply at once, or none.
        if( dlv.getDataLayer().getDataDescFinder() instanceof SelectedTimeFinderImpl) {
        // The time controller of the finder supplies the current time range.
            SelectedTimeFinderImpl stf = (SelectedTimeFinderImpl) dlv.getDataLayer().getDataDescFinder();
            JadeTimeRange currentTimeRange = stf.getTimeController().getCurrentTimeRange();
            forecastsToRender = taf.getForecasts(currentTimeRange);
        }
        else
        {
            // Otherwise just use the first forecast.
            forecastsToRender = new ArrayList<TafForecast>();
            // Without a time controller there is always exactly one candidate, so the
            // single-forecast fields below are drawn for it.
            forecastsToRender.add(taf.getForecasts().get(0));
        }
        
         // NOTE: CAN return an empty forecast group!!
        if(forecastsToRender == null || forecastsToRender.isEmpty() || (forecastsToRender.get(0) == null))
        {
            // The null check matters because getForecasts(range) may return null, and a null first
            // element would break the later getWeatherString() call.
            _log.warning("Skipping rendering of TAF which has no current Forecast Group (" + taf + ")");
            return;
        }

        // Stored only after the empty checks, so an early return leaves the count from the
        // previous successful render; getNumCurrForecasts reports this value.
        _numCurrForecasts = forecastsToRender.size();
        
        // Have to have fonts to measure strings.
        Font font = TafOptionRenderer.getRenderingFont();
        g.setFont(font);
        FontMetrics fm = g.getFontMetrics(font);
        // Height and ascent of the shared font fix the vertical layout of the text fields: the
        // ceiling baseline goes at y + ascent/2 and the station ID one line height lower. For
        // example, with ascent 12 and height 15, the ceiling sits at y+6 and the station ID at
        // y+21.
        int fmh = fm.getHeight();
        int fma = fm.getAscent();

        int       xOffset    = 4;

        // Check config setting for flight category and draw if needed
        CSGroup csg = dlv.getCSGroup();
        // A setting that is absent simply skips its field; a present setting must be a
        // BooleanConfigSetting or the cast throws.
        ConfigSetting cs = csg.getConfigSetting("cs_tafsFltCat");
        if (cs != null && ((BooleanConfigSetting)cs).isSelected())
        {
            // The flight-category renderer gets the whole list and draws one symbol per forecast,
            // which is why it runs before the single-forecast check below.
            _fltCatOptionRenderer.render(dlv, forecastsToRender,
                selected,
                new Point(screenPoint.x, screenPoint.y),
                screenBounds,g);
        }

        if(forecastsToRender.size() != 1)
        {
            // More than one forecast in the current time range:
            // only the flight category is drawn.
            return;
        }

        

        // Check config setting for weather and draw if needed
        cs = csg.getConfigSetting("cs_tafsWeather");
        if (cs != null && ((BooleanConfigSetting)cs).isSelected())
        {
            // Weather text is placed up and to the left of the symbol, 23 px left and 5 px up.
            _weatherOptionRenderer.render(dlv, forecastsToRender,
                selected,
                new Point(screenPoint.x - 23, screenPoint.y - 5),
                screenBounds,g);
        }

        // Check config setting for stationID label and draw if needed
        cs = csg.getConfigSetting("cs_tafsStationID");
        if (cs != null && ((BooleanConfigSetting)cs).isSelected())
        {
            // Unlike the other fields, the station ID renderer receives the Taf itself rather than
            // the forecast list; it starts 4 px right of the symbol and one text line below the
            // ceiling.
            _stationIDOptionRenderer.render(dlv, taf,
                selected,
                new Point(screenPoint.x + xOffset, screenPoint.y + fma/2+fmh),
                screenBounds,g);
        }

        // Check config setting for Ceiling and draw if needed
        cs = csg.getConfigSetting("cs_tafsCeiling");
        if (cs != null && ((BooleanConfigSetting)cs).isSelected())
        {
            // The ceiling starts 7 px right of the symbol with its baseline half an ascent below
            // it, so it sits on the same row as the visibility.
            _ceilingOptionRenderer.render(dlv, forecastsToRender,
                selected,
                new Point(screenPoint.x + 7, screenPoint.y + fma/2),
                screenBounds,g);
        }

        // Check config setting for Visibility and draw if needed
        cs = csg.getConfigSetting("cs_tafsVisibility");
        if (null != cs && ((BooleanConfigSetting)cs).isSelected())
        {
            Point point = null;
            // Place the visibility text further left when weather text is drawn
            // If WEATHER is enabled and we have a tafForecast with "some string" in it...
            cs = csg.getConfigSetting("cs_tafsWeather");
            // Visibility moves to x-23 when weather is switched on and the forecast has a weather
            // string, and otherwise sits closer at x-10. Both positions use the same baseline as
            // the ceiling.
            if ((null != cs && ((BooleanConfigSetting)cs).isSelected()) && forecastsToRender.get(0).getWeatherString() != null)
            {
                // users can see WEATHER
                point = new Point(screenPoint.x - 23, screenPoint.y + fma /2); 
            }
            else
            {
                 // users cannot see WEATHER
                point = new Point(screenPoint.x - 10, screenPoint.y + fma /2);
            }

            _visibilityOptionRenderer.render(dlv, forecastsToRender,
                selected,
                point,
                screenBounds,g);
        }

        // Check config setting for wind barbs and draw if needed
        cs = csg.getConfigSetting("cs_tafsWindBarbs");
        if (cs != null && ((BooleanConfigSetting)cs).isSelected())
        {
            // The wind renderer is the only one given the caller's own Point instead of a new one,
            // so any change it makes to that Point is visible to the caller.
            _windOptionRenderer.render(dlv, forecastsToRender,
                selected,
                screenPoint,
                screenBounds,g);
        }
    }

    private void ensureJAMIdSetOnRenderers()
    {
        _fltCatOptionRenderer.setJAMId(getJAMId());
        _ceilingOptionRenderer.setJAMId(getJAMId());
        _stationIDOptionRenderer.setJAMId(getJAMId());
        _temperatureOptionRenderer.setJAMId(getJAMId());
        _visibilityOptionRenderer.setJAMId(getJAMId());
        _weatherOptionRenderer.setJAMId(getJAMId());
        _windOptionRenderer.setJAMId(getJAMId());        
    }

    /**
     * Draws only when the Taf has a station whose priority value is at most maxDrawnPriority. For
     * example, with a limit of 2, stations with priority 1 or 2 are drawn and priority 3 is not.
     * The Graphics is left holding the rotated font.
     */
    public void renderMajorStationName(Taf taf,
                                       int maxDrawnPriority,
                                       Point screenPoint,
                                       Graphics2D g2d)
    {
        // Render the stationname sideways if the station is a major one
        if(taf.getStation() != null &&
            taf.getStation().getPriority() <= maxDrawnPriority)
        {

            // Reset the graphics context to a known font before measuring
            // the bounds of the string.
            Font oldFont = g2d.getFont();
            // A 10 pt plain font in the current face gives a fixed size for measuring, whatever
            // font the context held before.
            Font goodSizeFont = new Font(oldFont.getName(),Font.PLAIN,10);
            g2d.setFont(goodSizeFont);
            
            // Rotating by 270 degrees makes the text run upward from its baseline point, so the
            // string extends above screenPoint.
            Font rotatedFont = g2d.getFont().
                deriveFont(AffineTransform.getRotateInstance(Math.toRadians(270) ));
            
            g2d.setFont(rotatedFont);
            
            // Metrics come from the unrotated font, so the bounds width is the string's length
            // along the text, which the background strip then uses as its vertical extent.
            FontMetrics metrics = g2d.getFontMetrics(goodSizeFont);
            // Half the ascent, rounded, centres the strip horizontally on the point; an ascent of
            // 9 gives Math.round(4.5f) = 5.
            int halfFontHeight = Math.round(metrics.getAscent()/2.0f);
            
            Rectangle2D bounds = metrics.getStringBounds(taf.getStation().getStationId(),g2d);
            g2d.setColor(Color.WHITE);
            // The white strip is bounds-height wide and string-length tall. Its bottom edge is 5
            // px above the point, matching the text start below, so the rotated text lies on top
            // of it.
            g2d.fillRect(screenPoint.x - halfFontHeight,
                         screenPoint.y - 5 - (int)bounds.getWidth(),
                         (int)bounds.getHeight(),
                         (int)bounds.getWidth());
            g2d.setColor(Color.BLACK);
            // Drawn after the fill so the black text is not covered.
            g2d.drawString(taf.getStation().getStationId(),
                           screenPoint.x + halfFontHeight,
                           screenPoint.y - 5);
        }
    }

    // BEAN METHODS for TafoptionRenderers

    public TafOptionRenderer getFlightCatOptionRenderer() {
        return _fltCatOptionRenderer;
    }

    public TafOptionRenderer getCeilingOptionRenderer() {
        return _ceilingOptionRenderer;
    }

    public TafOptionRenderer getStationIDOptionRenderer() {
        return _stationIDOptionRenderer;
    }

    public TafOptionRenderer getTemperatureOptionRenderer() {
        return _temperatureOptionRenderer;
    }

    public TafOptionRenderer getVisibilityOptionRenderer() {
        return _visibilityOptionRenderer;
    }

    public TafOptionRenderer getWeatherOptionRenderer() {
        return _weatherOptionRenderer;
    }

    public TafOptionRenderer getWindOptionRenderer() {
        return _windOptionRenderer;
    }

    /**
     * Any TafOptionRenderer is accepted here, but copy() later casts this renderer to the
     * flight-category class.
     */
    public void setFlightCatOptionRenderer(
            TafOptionRenderer flightCatOptionRenderer) {
        this._fltCatOptionRenderer = flightCatOptionRenderer;
    }

    public void setCeilingOptionRenderer(
            TafOptionRenderer ceilingOptionRenderer) {
        this._ceilingOptionRenderer = ceilingOptionRenderer;
    }

    public void setStationIDOptionRenderer(
            TafOptionRenderer stationIDOptionRenderer) {
        this._stationIDOptionRenderer = stationIDOptionRenderer;
    }

    public void setTemperatureOptionRenderer(
            TafOptionRenderer temperatureOptionRenderer) {
        this._temperatureOptionRenderer = temperatureOptionRenderer;
    }

    public void setVisibilityOptionRenderer(
            TafOptionRenderer visibilityOptionRenderer) {
        this._visibilityOptionRenderer = visibilityOptionRenderer;
    }

    public void setWeatherOptionRenderer(
            TafOptionRenderer weatherOptionRenderer) {
        this._weatherOptionRenderer = weatherOptionRenderer;
    }

    public void setWindOptionRenderer(TafOptionRenderer windOptionRenderer) {
        this._windOptionRenderer = windOptionRenderer;
    }



    // CSGroup

    public void setCSGroup(CSGroup csg)
    {
        _csGroup = csg;
    }

    /**
     * Number of forecasts used by the most recent render call that got past the empty checks.
     */
    public int getNumCurrForecasts() {
        return _numCurrForecasts;
    }
}
