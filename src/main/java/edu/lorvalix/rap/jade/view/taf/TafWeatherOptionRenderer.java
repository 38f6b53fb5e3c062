package edu.lorvalix.rap.jade.view.taf;

import edu.lorvalix.rap.datatype.TafForecast;
import edu.lorvalix.rap.jade.appcore.JAM;
import edu.lorvalix.rap.jade.appcore.JAMLocator;
import edu.lorvalix.rap.jade.view.DataLayerView;
import edu.lorvalix.rap.jade.view.renderer.RendererException;
import edu.lorvalix.rap.util.log.LoggerUtils;
import edu.lorvalix.rap.util.transfer.CopySettings;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.List;
import java.util.logging.Logger;

/**
 * This class is an option renderer for a TAF weather forecast.
 * 
 */
public class TafWeatherOptionRenderer extends TafOptionRenderer {
	 
	/**
	 * Logger instance to support error logging
	 */
	private static final Logger _log = Logger.getLogger(TafWeatherOptionRenderer.class.getName());	
	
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
			throw new RendererException(TafWeatherOptionRenderer.class.getName() + " cannot render object: " + objectToRender
					+ " which is not a " + List.class.getName() + " of " + TafForecast.class.getName());
		}
		TafForecast forecast = (TafForecast) ((List) objectToRender).get(0);
		// Get the image to render.
		Image img = getTafImage(forecast);
		// A null image draws nothing. It can come from missing weather text, a failed JAM lookup
		// or a missing dictionary entry.
		if (img != null) {
			// The image's top-left corner is placed at the screen point.
			g.drawImage(img,screenPoint.x, screenPoint.y, null);
		}
	}
	
   /**
    * Retrieves image for TAF weather to render.
    * 
    * @param tafForecast or preferred subclass thereof
    * 
    * @return the weather image from the image dictionary
    */
	private Image getTafImage(TafForecast tafForecast) {
		        
		// Fetch the weather.
        String preswx = tafForecast.getWorstWeatherString();
        // Without worst-weather text there is no key to look up, so no image is returned.
        if (preswx == null || preswx.equals("")) {
            return null;
        }

        Image tafImage = null;
        try {
        	// The image comes from the dictionary of the JAM this renderer is bound to through
        	// getJAMId(). Any exception here is logged and treated as "no image".
        	JAM jam = JAMLocator.getJAMLocator().getJAM(getJAMId());
        	tafImage = jam.getImageDictionary().getImage(preswx);
        } catch (Exception e) {
        	LoggerUtils.logStackTrace(_log, e);
        	return null;
        }
        
        // check if the background weather image was found in the image dictionary 
        if (tafImage == null) {
            // Nothing remembers the miss, so this warning repeats on every render of the same
            // weather string.
            _log.warning("Problem loading weather image " + preswx + " from ImageDictionary in TafWeatherOptionRenderer.render()");
        }
       
        // The result may be null. The caller skips drawing in that case.
        return tafImage;
	}

}
