/*
 * Draws a Pirep's turbulence bottom and top heights as text next to its anchor point. Both heights
 * are passed as decimal strings to the inherited drawHeights, along with the rendering font's
 * metrics, its line height and the position "left".
 */
package edu.lorvalix.rap.jade.view.pirep;

import edu.lorvalix.rap.jade.model.pirep.Pirep;
import edu.lorvalix.rap.jade.view.DataLayerView;
import edu.lorvalix.rap.jade.view.renderer.RendererException;
import edu.lorvalix.rap.util.transfer.CopySettings;

import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;

/**
 * Draws the turbulence bottom and top heights of a Pirep.
 */
public class PirepTurbulenceHeightsDetailRenderer extends PirepDetailRenderer
{

//
// Constructor
//

	public PirepTurbulenceHeightsDetailRenderer()
	{
	} // end of constructor()

//
// Methods
//

	public Object copy( CopySettings settings )
		throws Exception
	{
		PirepTurbulenceHeightsDetailRenderer copy = (PirepTurbulenceHeightsDetailRenderer)super.copy( settings );
		return copy;
	} // end of copy()



	public void render( DataLayerView dlView, Object objectToRender, boolean selected,
		Point screenPoint, Rectangle screenBounds, Graphics g )
		throws RendererException
	{
		Pirep pirep = (Pirep)objectToRender;
		// Metrics come from getRenderingFont, not from g's current font, so fmh is the height of
		// the font used for the heights.
		FontMetrics fm = g.getFontMetrics( getRenderingFont() );
		int fmh = fm.getHeight();

		String position="left";
		// Integer.toString keeps any sign, so -1 is passed as "-1".
		int turb_bot = pirep.getTurbulenceBot();
		int turb_top = pirep.getTurbulenceTop();
		drawHeights(Integer.toString( turb_bot ), Integer.toString( turb_top ), screenPoint, dlView, g, fm, fmh, position);
	} // end of render()

} // end of class
