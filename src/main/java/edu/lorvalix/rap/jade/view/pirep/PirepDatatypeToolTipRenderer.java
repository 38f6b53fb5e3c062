/*
 * Builds tooltip text for PirepImpl objects. The text is a header line from getDisplayHeader
 * (report type, UTC time, altitude), followed by either the raw report wrapped at 64 characters or
 * a list of the values that are set. Any other object yields an explanatory message instead of
 * throwing.
 */
package edu.lorvalix.rap.jade.view.pirep;

import edu.lorvalix.rap.datatype.Pirep;
import edu.lorvalix.rap.datatype.PirepImpl;
import edu.lorvalix.rap.jade.view.renderer.ToolTipRendererTextImpl;
import edu.lorvalix.rap.util.swing.Formatter;
import edu.lorvalix.rap.util.transfer.CopySettings;

import java.awt.Color;
import java.awt.Font;
import java.util.Date;
import java.util.Locale;

public class PirepDatatypeToolTipRenderer extends ToolTipRendererTextImpl
{
    /**
     * Public static and mutable, so a change here affects every instance.
     */
    public static Color _headerColor = new Color( 204, 255, 255 );

    public static int _textIndent = 20;
    
    public PirepDatatypeToolTipRenderer()
    {
        super();
    }
    
    public PirepDatatypeToolTipRenderer( Font font )
    {
        super( font );
    }

    public Object copy( CopySettings copySettings ) throws Exception
    {
        return super.copy( copySettings );
    }

    /**
     * The raw text takes priority: when it is present, the temperature and wind values are not
     * listed. The width 64 goes to the inherited insertNewLines.
     */
    public String getToolTipText( Object objectToRender )
    {
        if ( objectToRender != null && objectToRender instanceof PirepImpl )
        {
            PirepImpl pirep = (PirepImpl)objectToRender;
            
            String report = pirep.getRawText();
            
            String result = getDisplayHeader( pirep );

            if ( report != null )
            {
                result += "\n" + insertNewLines( report, 64 );
            }
            else
            {
                result += getDataValuesString(pirep);
            }

            return result;
        }
        // Covers null and wrong types alike. For null the message ends with "null."; otherwise it
        // ends with the runtime class name.
        return "PirepToolTipRenderer can only render Pirep objects.\n" +
               "However, it received a " + ( objectToRender == null ? "null." : objectToRender.getClass().getName() );
    }
    
    /**
     * Each entry starts with its own newline, so the result can be appended straight after the
     * header. It is empty when temperature, wind speed and wind direction are all null.
     */
    private String getDataValuesString(Pirep pirep)
    {
        String text = "";
        if (pirep.getTemp()!=null)
        {
            text += "\nTemperature (C): " + pirep.getTemp();
        }
        if (pirep.getWindSpeed()!=null)
        {
            text += "\nWind speed (m/sec): " + pirep.getWindSpeed();
        }
        if (pirep.getWindDir()!=null)
        {
            text += "\nWind direction (deg magnetic): " + pirep.getWindDir();
        }
        return text;
    }
    
    /**
     * The time is formatted in UTC with the pattern shown. An altitude is appended after it and
     * truncated to an int, e.g. 12500.7 with no unit becomes " at 12500 ft". When the type is
     * non-null it is prefixed as "TYPE: ".
     */
    protected static String getDisplayHeader( Pirep pirep )
    {
        Date time = pirep.getObsTime();
        String stime = Formatter.toString(time,"UTC",Locale.US,"HH:mm'Z' MM/dd/yy");
        if ( pirep.getAltitude() != null )
        {
            String units = "ft";
            if ( pirep.getAltitudeUnit() != null )
            {
                units = pirep.getAltitudeUnit().getSymbol();
            }
            stime += " at " + (int)pirep.getAltitude().floatValue() + " " + units;
        }

        if ( pirep.getType() == null )
        {
            return stime;
        }

        return pirep.getType() + ": " + stime;
    }
}
