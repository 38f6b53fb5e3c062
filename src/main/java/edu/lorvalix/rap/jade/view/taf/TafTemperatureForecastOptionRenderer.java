package edu.lorvalix.rap.jade.view.taf;

import edu.lorvalix.rap.datatype.TafForecast;
import edu.lorvalix.rap.datatype.TafTemperatureForecast;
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

/**
 * This class is an option renderer for a TAF temperature forecast.
 * 
 */
public class TafTemperatureForecastOptionRenderer extends TafOptionRenderer {
	/**
	 * The color this renderer uses for temperature forecasts 
	 */
	private static final Color TEMP_COLOR = new Color(204, 0, 0);
	
	/**
	 * This renderer keeps no state of its own, so copying is left to the superclass.
	 */
	@Override
	public Object copy(CopySettings settings) throws Exception {
		return super.copy(settings);
	}

    /**
     * Specifies how to render the object that you run through 
     * XFormObjectRenderInfo in the default interactor 
     * (StandardInteractorMouseTool) inside the TafRenderer
     * class
     *
     * @param objectToRender the object rendered
     * @param screenPoint the location of the point in screen coordinates
     *      to render including offsets
     * @param screenBounds the bounds in screen coordinates that are safe 
     *       to render outside of, otherwise other data may become obscured
     *       when overlapping
     * @param g the graphics context
     * @throws RendererException 
     */
	public void render(DataLayerView d, Object objectToRender, boolean selected, Point screenPoint
                       , Rectangle screenBounds, Graphics g) throws RendererException {
		// Only element 0 is checked and used, and later forecasts in the list are ignored. On an
		// empty list, get(0) throws IndexOutOfBoundsException before the RendererException branch
		// is reached.
		if (!(objectToRender instanceof List && ((List) objectToRender).get(0) instanceof TafForecast)) {
			throw new RendererException(TafTemperatureForecastOptionRenderer.class.getName() + " cannot render object: " + objectToRender
					+ " which is not a " + List.class.getName() + " of " + TafForecast.class.getName());
		}
		TafForecast forecast = (TafForecast) ((List) objectToRender).get(0);
		List<TafTemperatureForecast> tempForecasts = forecast.getTemperatures();
		// A null or empty temperature list draws nothing.
		if ((tempForecasts != null) && !tempForecasts.isEmpty()) {
			// We only render the first temperature forecast for now.
			int temp = tempForecasts.get(0).getSurfaceTemp();
			// For example, -59 is drawn as "-59", while -60 and anything colder draws nothing.
			if (temp > -60) { // Don't render the missing indicator (iffy cast to int)
			    // Render in appropriate font
			    Font font = getRenderingFont();
			    // The integer is drawn as plain text, so 12 appears as "12".
			    Formatter.drawCleanString(""+Math.round(temp), g, font, 
				    screenPoint.x, screenPoint.y, 1.0, TEMP_COLOR, null);
			}
		}
	}
}
