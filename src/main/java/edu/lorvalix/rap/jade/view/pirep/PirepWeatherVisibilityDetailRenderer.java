/*
 * Draws a Pirep's visibility as black-on-white text 7 pixels left of the anchor point. It uses the
 * same offset, colors and Formatter call as the temperature renderer.
 */
package edu.lorvalix.rap.jade.view.pirep;

import edu.lorvalix.rap.jade.model.pirep.Pirep;
import edu.lorvalix.rap.jade.view.DataLayerView;
import edu.lorvalix.rap.jade.view.renderer.RendererException;
import edu.lorvalix.rap.util.swing.Formatter;
import edu.lorvalix.rap.util.transfer.CopySettings;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;

/**
 * Renders the visibility of a Pirep
 */
public class PirepWeatherVisibilityDetailRenderer extends PirepDetailRenderer {

    //
    // Constructor
    //

    public PirepWeatherVisibilityDetailRenderer() {
    } // end of constructor()

    //
    // Methods
    //

    public Object copy(CopySettings settings )
            throws Exception {
        PirepWeatherVisibilityDetailRenderer copy =
                (PirepWeatherVisibilityDetailRenderer)super.copy( settings );
        return copy;
    } // end of copy()


    public void render( DataLayerView dlView, Object objectToRender, boolean selected,
                        Point screenPoint, Rectangle screenBounds, Graphics g )
            throws RendererException {
        // A non-Pirep object throws ClassCastException here; there is no type check.
        Pirep pirep = (Pirep)objectToRender;

        // The leading space is prepended to the value as converted by string concatenation, so a
        // visibility of 5 is drawn as " 5".
        Formatter.drawFloatingString( " " + pirep.getVisibility(),
                g, g.getFont(), screenPoint.x - 7, screenPoint.y,
                1.0, Color.BLACK, Color.WHITE, 2 );

    } // end of render()


} // end of class
