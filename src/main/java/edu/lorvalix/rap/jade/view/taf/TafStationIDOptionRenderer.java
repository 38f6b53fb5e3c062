package edu.lorvalix.rap.jade.view.taf;

import edu.lorvalix.rap.datatype.Station;
import edu.lorvalix.rap.datatype.TafImpl;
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
 * This class is an option renderer for a TAF station ID.
 *
 */


public class TafStationIDOptionRenderer extends TafOptionRenderer {
	/**
	 * The color this renderer uses for station IDs 
	 */
	private static final Color STN_COLOR = new Color(100,100,100);

	/**
	 * This renderer keeps no state of its own, so copying is left entirely to the superclass.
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
	@Override
	public void render(DataLayerView d, Object objectToRender, boolean selected, Point screenPoint
                       , Rectangle screenBounds, Graphics g) throws RendererException {
		// Only a TafImpl is accepted. Any other object, including null, fails instanceof and
		// raises a RendererException instead of a ClassCastException.
		if (!(objectToRender instanceof TafImpl)) {
			throw new RendererException(TafStationIDOptionRenderer.class.getName() + " cannot render object: " + objectToRender
					+ " which is not a " + TafImpl.class.getName());			
		}
		TafImpl taf = (TafImpl) objectToRender;
		// The station ID needs at least one character, because the first one is dropped below. An
		// empty ID makes substring(1) throw StringIndexOutOfBoundsException.
		Station station = taf.getStation();
		
		// Trim off the leading character of the station ID (e.g. the 'K' prefix).
		String stn = station.getStationId().substring(1);
		
		// Render in appropriate font
		Font font = getRenderingFont();
		// The selected flag and screenBounds are not consulted, so the ID is drawn the same way
		// every time.
		Formatter.drawCleanString(stn, g, font, 
		    screenPoint.x, screenPoint.y, 0.0, STN_COLOR, null);	
	}

}
