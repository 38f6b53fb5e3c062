/*
 * Draws a location's reference label as white text inside a white rounded outline whose top-left
 * corner is the given screen point, each with a translucent dark copy one pixel down and right,
 * and resolves the color a location is drawn in. The color lookup caches the JAM on first use, so
 * one instance shared across renders keeps whichever JAM it resolved first.
 */
package edu.lorvalix.rap.jade.view.renderer;

import edu.lorvalix.rap.jade.appcore.JAM;
import edu.lorvalix.rap.jade.appcore.JAMLocator;
import edu.lorvalix.rap.jade.model.NamedLocation;
import edu.lorvalix.rap.jade.view.DataLayerView;
import edu.lorvalix.rap.util.log.RapLogLevel;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.util.logging.Logger;

/**
 * Utility renderer class to render a named location's label on the view, next
 * to the location's screen position
 */
public class NamedLocationLabelRenderer
{
    private static final Logger _log =
        Logger.getLogger(NamedLocationLabelRenderer.class.getName());

    private static final Font LABEL_FONT = new Font( "Dialog", Font.BOLD, 14);
    /**
     * Both the box size and the drawn text come from this one font, so they stay consistent with
     * each other.
     */
    private Font _font = LABEL_FONT;
    /**
     * Lazily resolved by getLocationColor and then kept for the life of this instance.
     */
    private JAM _jam;

    /**
     * Null input is ignored silently and anything other than a NamedLocation is logged and
     * skipped; the ref label must be non-null because it is split directly.
     */
    public void render(DataLayerView view, Object objectToRender,
                       boolean selected, Point screenPoint, Graphics g)
    {
        if (objectToRender == null)
            return;
        if ( !( objectToRender instanceof NamedLocation ) )
        {
            _log.log( RapLogLevel.DVLPR_WARNING,
                      "NamedLocationLabelRenderer.render() received a " +
                      objectToRender.getClass().getName() + " instead of a " +
                      "Sounding object to render, for the layer " +
                      view.getDataLayer().getDisplayName() + ". " +
                      " Cannot render." );
            return;
        }

        NamedLocation location =
            (NamedLocation) objectToRender;

        // resolves the JAM as a side effect; the color itself is not used here
        getLocationColor( location, view.getJAMId() );

        String label = location.getRefLabel();

        // The platform line separator is used as a regex, so each separated part becomes one row;
        // an empty label still yields one empty row of width 0.
        String[] lines = label.split(System.getProperty("line.separator"));
        Graphics2D graphics = (Graphics2D) g;

        FontMetrics metrics = graphics.getFontMetrics( _font );
        int lineHeight = metrics.getHeight();
        int lineDescent = metrics.getDescent();

        // Starts below any real width so the first line's scaled width always wins the max.
        int textWidth = Integer.MIN_VALUE;
        int textHeight = (int) ((lineHeight * lines.length) * 1.05);
        int textXOffset = 0;

        for (String line: lines)
        {
            textWidth = Math.max(textWidth, (int)
                (metrics.stringWidth( line ) * 1.05));
        }

        // Indents the text by 2.5% of the box width, e.g. (int)(105 * 0.025) = 2.
        textXOffset = (int)(textWidth * 0.025);

        // The translucent outline is drawn first so the white one drawn next lies on top of it.
        graphics.setColor( new Color( 0, 0, 0, 48 ) );
        graphics.drawRoundRect( screenPoint.x + 1, screenPoint.y + 1,
            textWidth, textHeight, 5, 5 );

        graphics.setColor( Color.white );
        graphics.drawRoundRect( screenPoint.x, screenPoint.y,
            textWidth, textHeight, 5, 5 );

        graphics.setFont( _font );

        graphics.setColor( Color.white );

        // Row i has its baseline (i + 1) * lineHeight minus the descent below the box top, e.g. 13
        // and 30 for height 17 and descent 4; the dark copy is drawn first so the white text
        // covers it.
        for (int i = 0; i < lines.length; i++)
        {
            graphics.setColor( new Color( 0, 0, 0, 153 ) );
            graphics.drawString( lines[i], screenPoint.x + textXOffset + 1,
                              screenPoint.y + ( (i + 1) * lineHeight - lineDescent ) + 1 );
            graphics.setColor( Color.white );
            graphics.drawString( lines[i], screenPoint.x + textXOffset,
                              screenPoint.y + ( (i + 1) * lineHeight - lineDescent ) );

        }
    }

    /**
     * Returns the location's own color unless the JAM registry maps its ref label to a color,
     * which then takes precedence.
     */
    public Color getLocationColor( NamedLocation location, String jamId )
    {
        Color soundingColor = location.getColor();

        // The lookup runs only while no JAM is cached; after one succeeds, later jamId arguments
        // have no effect.
        if ( null == _jam )
        {
            try
            {
                _jam = JAMLocator.getJAMLocator().getJAM(jamId);
            }
            catch ( Exception exc )
            {
                // A failed lookup is printed and swallowed, leaving _jam null so the next call
                // tries again.
                exc.printStackTrace();
            }
        }

        if ( null == _jam )
            return soundingColor;

        Color registeredColor =
            _jam.getRegistry().getColor(
                location.getRefLabel());

        if (registeredColor != null)
            soundingColor = registeredColor;

        return soundingColor;
    }

}
