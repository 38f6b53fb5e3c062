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
 * Renders the temperature of a Pirep
 */
public class PirepWeatherTempDetailRenderer extends PirepDetailRenderer {

    //
    // Constructor
    //

    public PirepWeatherTempDetailRenderer() {
    } // end of constructor()

    //
    // Methods
    //

    public Object copy(CopySettings settings )
            throws Exception {
        PirepWeatherTempDetailRenderer copy =
                (PirepWeatherTempDetailRenderer)super.copy( settings );
        return copy;
    } // end of copy()


    public void render( DataLayerView dlView, Object objectToRender, boolean selected,
                        Point screenPoint, Rectangle screenBounds, Graphics g ) throws RendererException {
        Pirep pirep = (Pirep)objectToRender;

        // pad on the left to at least three characters
        String temperature = Integer.toString( pirep.getTemperature() );
        // For example, 7 becomes "  7", -5 becomes " -5", and -12 or 123 are unchanged. This keeps
        // short values at the same width next to the -7 x offset.
        while (temperature.length() < 3 ) {
            temperature = " " + temperature;
        }
        Formatter.drawFloatingString( temperature,
                g, g.getFont(), screenPoint.x - 7, screenPoint.y,
                1.0, Color.BLACK, Color.WHITE, 2 );

    } // end of render()


} // end of class
