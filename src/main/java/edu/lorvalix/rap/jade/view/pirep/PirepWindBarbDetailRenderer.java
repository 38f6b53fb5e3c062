package edu.lorvalix.rap.jade.view.pirep;

import edu.lorvalix.rap.jade.model.pirep.Pirep;
import edu.lorvalix.rap.jade.view.DataLayerView;
import edu.lorvalix.rap.jade.view.renderer.RendererException;
import edu.lorvalix.rap.jade.view.util.DrawingUtils;
import edu.lorvalix.rap.util.transfer.CopySettings;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;

/**
 * Renders a wind barb from the wind direction and speed of a Pirep.
 */
public class PirepWindBarbDetailRenderer
	extends PirepDetailRenderer
{

//
// Constructor
//

	public PirepWindBarbDetailRenderer() { 
		super();
	} // end of constructor()

//
// Methods
//

	public Object copy( CopySettings settings ) 
		throws Exception  
	{
		PirepWindBarbDetailRenderer copy = (PirepWindBarbDetailRenderer)super.copy( settings );
		return copy;
	} // end of copy()

	

	/**
	 * A non-Pirep object throws ClassCastException at the cast.
	 */
	public void render( DataLayerView dlView, Object objectToRender, boolean selected, 
		Point screenPoint, Rectangle screenBounds, Graphics g ) 
		throws RendererException
	{
		Pirep pirep = (Pirep)objectToRender;
		double wdir = pirep.getWindDir();
		double wspd = pirep.getWindSpeed();
		g.setColor( Color.black );
		// Direction and speed are narrowed from double to float for plotBarb. The two 25s are
		// passed unchanged to plotBarb.
		DrawingUtils.plotBarb(
			(float)wdir, (float)wspd, g, screenPoint.x, screenPoint.y, 25, 25 );

	} // end of render()

} // end of class
