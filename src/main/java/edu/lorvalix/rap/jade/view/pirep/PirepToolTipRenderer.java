/*
 * Builds tool-tip text for a Pirep: a header line reading "PIREP" plus the report time in UTC as
 * HH:mm'Z' MM/dd/yy, then the raw report text with line breaks added after '/' separators.
 * getToolTipText checks the input first and returns an explanatory message, not an exception, for
 * null or non-Pirep objects.
 */
package edu.lorvalix.rap.jade.view.pirep;

import edu.lorvalix.rap.jade.model.pirep.Pirep;
import edu.lorvalix.rap.jade.view.renderer.ToolTipRendererTextImpl;
import edu.lorvalix.rap.util.swing.Formatter;
import edu.lorvalix.rap.util.transfer.CopySettings;

import java.awt.Color;
import java.awt.Font;
import java.util.Date;
import java.util.Locale;
import java.util.logging.Logger;

public class PirepToolTipRenderer extends ToolTipRendererTextImpl {

    private static final Logger _log = Logger.getLogger( PirepToolTipRenderer.class.getName() );

    public static Color _headerColor = new Color( 204, 255, 255 );

    public static int _textIndent = 20;

    public PirepToolTipRenderer() {
        super();
    }

    public PirepToolTipRenderer( Font font ) {
        super( font );
    }

    @Override
    public Object copy( CopySettings settings ) throws Exception  {
        PirepToolTipRenderer copy =
                (PirepToolTipRenderer)super.copy( settings );
        return copy;
    } // end of copy()

    public String getToolTipText( Object objectToRender ) {
        if ( objectToRender == null || ! ( objectToRender instanceof Pirep ) ) {
            // The message names the class received, or ends in "null." when nothing was passed.
            return "PirepToolTipRenderer can only render Pirep objects.\n" +
                    "However, it received a " +
                    ( objectToRender == null ? "null." : objectToRender.getClass().getName() );
        }
        Pirep pirep = (Pirep)objectToRender;
        String report = pirep.getReport();
        // The header and the wrapped report are joined by a newline, so the time always sits on
        // its own first line.
        String result = getDisplayHeader( pirep.getTime() );
        result += "\n" + insertNewLines( report );
        return result;
    } // end of getToolTipText()


    protected static String getDisplayHeader( Date time ) {
        // Time is always shown in UTC with US locale, e.g. "14:05Z 03/07/21".
        String stime = Formatter.toString( time, "UTC", Locale.US, "HH:mm'Z' MM/dd/yy" );
        return "PIREP " + stime;
    } // end of getDisplayHeader()

    // Breaks the report into lines of about 64 characters, after a '/' separator
    private String insertNewLines( String text ) {
        String returnString = text;
        int currLoc = 0;
        int linelength = 64;
        int remainder = returnString.length() - currLoc;
        int pos;
        int lastPos = 0;
        // Each pass moves the window end 64 characters further. With a 100-character report whose
        // only '/' is at index 50: currLoc becomes 64, the '/' at 50 is found, "\n" goes after it,
        // and the remaining length 101-64=37 ends the loop.
        while (remainder > linelength) {
            currLoc = currLoc + linelength;
            // 47 is the character code of '/'; the search runs backwards from the window end.
            pos = returnString.lastIndexOf( 47, currLoc );
            // A break is inserted only past the previous one, so a window with no new '/' adds
            // nothing but still advances currLoc.
            if (pos > lastPos) {
                returnString = returnString.substring(0, pos+1) + "\n" +
                    returnString.substring(pos+1);
                lastPos = pos;
            }
            remainder = returnString.length() - currLoc;
        }
        return returnString;
    }

} // end of class
