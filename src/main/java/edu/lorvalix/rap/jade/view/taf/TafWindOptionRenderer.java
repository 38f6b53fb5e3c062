package edu.lorvalix.rap.jade.view.taf;

import edu.lorvalix.rap.datatype.TafForecast;
import edu.lorvalix.rap.jade.view.DataLayerView;
import edu.lorvalix.rap.jade.view.renderer.RendererException;
import edu.lorvalix.rap.jade.view.util.DrawingUtils;
import edu.lorvalix.rap.util.transfer.CopySettings;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.List;
import java.util.logging.Logger;

/**
 * This class is an option renderer for a TAF windbarb.
 * 
 */
public class TafWindOptionRenderer extends TafOptionRenderer {
	/**
	 * Logger instance to support error logging
	 */
	private static final Logger _log = Logger.getLogger(TafWeatherOptionRenderer.class.getName());
	
	/**
	 * The color this renderer uses for the wind barb
	 */
	private static final Color BARB_COLOR = new Color(102, 51, 51);
		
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
		// Only element 0 is checked and used. An empty list fails in get(0) before the
		// RendererException branch.
		if (!(objectToRender instanceof List && ((List) objectToRender).get(0) instanceof TafForecast)) {
			throw new RendererException(TafCeilingOptionRenderer.class.getName() + " cannot render object: " + objectToRender
					+ " which is not a " + List.class.getName() + " of " + TafForecast.class.getName());
		}
		TafForecast forecast = (TafForecast) ((List) objectToRender).get(0);
		
		float windspd = forecast.getWindSpeed();
	    float winddir = forecast.getWindDirection();
	    
		// The colour is set before branching so the barb and the calm circle share it.
		g.setColor(BARB_COLOR);
	    // This is logged at INFO level on every render call.
	    _log.info(" Attempting to plot barb at " + screenPoint + " with windspd=" + windspd + " and winddir=" +winddir);
	    // Don't plot anything for winds above 2 from exactly 0deg (ambiguous direction)
	    if (!(windspd > 2.) || (winddir != 0.)) {
	    	// Three examples: speed 10 at direction 0 draws nothing, speed 10 at 270 draws a barb,
	    	// and speed 1 at 0 draws the calm circle.
	    	if (windspd >= 2.) {
	    		DrawingUtils.plotBarb(winddir, windspd,g, screenPoint.x,screenPoint.y,25,25);
	    	} else { // calm winds:
	    		// The circle is 12 pixels across and centred on the screen point, since 6 is half
	    		// the diameter.
	    		g.drawOval(screenPoint.x-6, screenPoint.y-6, 12, 12);
	    	}
	    }
	}
}
