/*
 * Builds the multi-line tooltip text for a lightning strike. The text holds the observation time
 * in UTC, the amplitude in kA to one decimal place, then latitude and longitude. Input that is
 * null or not a Lightning gets a message naming what arrived, instead of an exception. The font,
 * 12-point plain Dialog by default, goes to the superclass.
 */
package edu.lorvalix.rap.jade.view.lightning;

import edu.lorvalix.rap.jade.model.lightning.Lightning;
import edu.lorvalix.rap.jade.view.renderer.ToolTipRendererTextImpl;
import edu.lorvalix.rap.util.swing.Formatter;
import edu.lorvalix.rap.util.transfer.CopySettings;

import java.awt.Font;
import java.text.NumberFormat;
import java.util.Date;
import java.util.Locale;
import java.util.logging.Logger;

public class LightningToolTipRenderer extends ToolTipRendererTextImpl {

    private static final Logger _log = Logger.getLogger( LightningToolTipRenderer.class.getName() );
    private static final Font DEFAULT_FONT = new Font( "Dialog", Font.PLAIN, 12 );

    public LightningToolTipRenderer() {
        super( DEFAULT_FONT );
    }

    public LightningToolTipRenderer( Font font ) {
        super( font );
    }

    public Object copy( CopySettings settings ) throws Exception {
        return ( LightningToolTipRenderer )super.copy( settings );
    }

    public String getToolTipText( Object objectToRender ) {
        // grab the params from the Lightning object and create a string of them.
        if ( ( objectToRender != null ) && ( objectToRender instanceof Lightning ) ) {
            Lightning lightning = ( Lightning )objectToRender;

            // The formatter uses the JVM's default locale for separators. Equal minimum and
            // maximum fraction digits force exactly one decimal: -12.34 prints as "-12.3" and 5
            // prints as "5.0".
            NumberFormat formatter = NumberFormat.getInstance();
            formatter.setMinimumFractionDigits( 1 );
            formatter.setMaximumFractionDigits( 1 );
            Date time = lightning.getObsTime();
            // The time is formatted in UTC with the US locale as month/day/two-digit year, 24-hour
            // time, and a literal Z.
            String timeString = Formatter.toString( time, "UTC", Locale.US, "MM/dd/yy HH:mm'Z'" );
            // Latitude and longitude are joined with Java's default double-to-string conversion,
            // so unlike the amplitude they are not rounded.
            String result = "LIGHTNING " + timeString +
                    "\nAmplitude " + formatter.format( lightning.getAmplitude() ) + " (kA)" +
                    "\nLatitude " + lightning.getLocation().getLatitude() + ", Longitude " +
                    lightning.getLocation().getLongitude();
            return result;
        }
        else {
            // Returns a message for unsupported input, ending in the received class name or
            // "null.".
            return "LightningToolTipRenderer can only render Lightning objects.\n" +
                    "However, it received a " +
                    ( objectToRender == null ? "null." : objectToRender.getClass().getName() );
        }
    }
}
