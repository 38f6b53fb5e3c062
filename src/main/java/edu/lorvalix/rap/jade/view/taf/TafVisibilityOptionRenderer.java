package edu.lorvalix.rap.jade.view.taf;

import edu.lorvalix.rap.datatype.TafForecast;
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
 * This class is an option renderer for a TAF visibility forecast.
 * 
 */
public class TafVisibilityOptionRenderer extends TafOptionRenderer {
	/**
	 * The color this renderer uses for visibility forecasts 
	 */
	private static final Color _visColor = new Color(204, 0, 204);
		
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
			throw new RendererException(TafVisibilityOptionRenderer.class.getName() + " cannot render object: " + objectToRender
					+ " which is not a " + List.class.getName() + " of " + TafForecast.class.getName());
		}
		TafForecast forecast = (TafForecast) ((List) objectToRender).get(0);
		Float visib = forecast.getVisibility();
		if (visib == null) return; // cannot render for these cases.
		// Negative visibilities draw nothing, the same as null.
		if (visib >= 0) {
			// Set the level of precision for rendering: one decimal only for
			// fractional visibilities below 10.
			int numDec = 0;
			if (visib < 10f) {
				// For example, 3.0 gets no decimal and 2.5 gets one. From 10 upward no decimal is
				// used even for fractions, so 12.5 gets none.
				numDec = (visib.intValue() == visib.floatValue() ? 0 : 1);
			}
			// Get rendering string:
			String as = Formatter.goodRoundString(visib.floatValue(), 0.0, 1000.0, " ", numDec);
			// Render in appropriate font
			Font font = getRenderingFont();
			Formatter.drawCleanString(as, g, font, 
			    screenPoint.x, screenPoint.y, 1.0, _visColor, null);
		}
	}
}
