/*
 * Draws a UUA label in red on white near the anchor point. The text comes only from setUUAString
 * and never from the rendered object, so the label must be set before render is called.
 */
package edu.lorvalix.rap.jade.view.pirep;

import edu.lorvalix.rap.jade.view.DataLayerView;
import edu.lorvalix.rap.jade.view.renderer.RendererException;
import edu.lorvalix.rap.util.swing.Formatter;
import edu.lorvalix.rap.util.transfer.CopySettings;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;

/**
 * Renders the UUA string of a Pirep
 */
public class PirepUUADetailRenderer extends PirepDetailRenderer
{

//
// Data Members
//
	private String _uuaString = null;

//
// Constructor
//

	public PirepUUADetailRenderer()
	{
	} // end of constructor()

//
// Methods
//

	public Object copy( CopySettings settings ) 
		throws Exception  
	{
		PirepUUADetailRenderer copy = 
			(PirepUUADetailRenderer)super.copy( settings );
		return copy;
	} // end of copy()


	
	/**
	 * objectToRender is ignored; every call draws the same stored string.
	 */
	public void render(DataLayerView dlView, Object objectToRender, boolean selected, Point screenPoint, Rectangle screenBounds, Graphics g) 
		throws RendererException
	{
		// The y value is moved down by half the current font's line height from the anchor.
		Formatter.drawFloatingString(
			_uuaString, g, g.getFont(), screenPoint.x, 
			screenPoint.y +  g.getFontMetrics().getHeight() / 2, 
			0.5, Color.RED, Color.WHITE, 1 );
	} // end of render()

	public void setUUAString( String uuaString ) {
		// A null argument is stored as an empty string, so render receives null only if
		// setUUAString was never called.
		if ( uuaString == null ) {
			_uuaString = "";
		}
		else {
		_uuaString = uuaString;
		}
	}

}	// end of class
