/*
 * Draws a draggable text box over a container view, showing a formatted latitude/longitude line
 * followed by value lines that the caller supplies. setLonLatLocation and setTextLines only store
 * state, and each render call reads it, puts the location line first and passes the lines to the
 * superclass to draw.
 */
package edu.lorvalix.rap.jade.extensions.mdv.view.tool.inspect;

import edu.lorvalix.rap.jade.view.DLContainerView;
import edu.lorvalix.rap.jade.view.DLContainerViewTextDraggablePostRenderer;

import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.geom.Point2D;
import java.text.NumberFormat;

public class DraggableMdvValuesPostRenderer extends DLContainerViewTextDraggablePostRenderer
    implements IMdvValuesPostRenderer
{
    private String _textLines[] = null;
    /**
     * The x field is read as longitude and y as latitude, as getLatLonString shows.
     */
    private Point2D.Double _latLonLocation = null;

    public DraggableMdvValuesPostRenderer()
    {
        super();
    }

    @Override
    public void render(DLContainerView view, Graphics g)
    {
        if (g == null)
        {
            return;
        }

        // A hidden renderer, or one with no location set yet, draws nothing, even if text lines
        // have been set.
        if (!isVisible())
        {
            return;
        }

        // No location has been set, so nothing is drawn.
        if (_latLonLocation == null)
        {
            return;
        }

        String[] msgs = null;
        if (_textLines == null)
        {
            msgs = new String[1];
        }
        else
        {
            // The caller's lines move down by one slot so index 0 holds the location line; null
            // text lines leave only that location line.
            msgs = new String[1 + _textLines.length];
            for (int i = 0; i < _textLines.length; i++)
            {
                msgs[1+i] = _textLines[i];
            }
        }
        msgs[0] = getLatLonString();

        setMessages(msgs, true);
        super.render(view, g);
    }

    /**
     * Sets the lon/lat location whose values are displayed.
     */
    @Override
    public void setLonLatLocation(Point2D.Double latLonLocation)
    {
        _latLonLocation = latLonLocation;
    }

    @Override
    public void setTextLines(String textLines[])
    {
        _textLines = textLines;
    }

    // Estimates a generous size for the text box.
    private Dimension calculateSize(FontMetrics metrics)
    {
        int width = metrics.stringWidth(getLatLonString());
        int height = (int)(metrics.getHeight() * 1.2);
        if (_textLines != null)
        {
            for (String textLine : _textLines)
            {
                width = Math.max(width, (int)(metrics.stringWidth(textLine) * 1.1));
            }
            height = height + (int)(_textLines.length * metrics.getHeight() * 1.2);
        }
        return new Dimension(width, height);
    }

    private String getLatLonString()
    {
        // Uses exactly three integer digits and five fraction digits: in a locale that uses '.',
        // y=40.0 and x=-105.25 give "040.00000 N  -105.25000 E   ", so western longitudes show as
        // negative E values.
        NumberFormat format = NumberFormat.getNumberInstance();
        format.setMaximumIntegerDigits(3);
        format.setMinimumIntegerDigits(3);
        format.setMaximumFractionDigits(5);
        format.setMinimumFractionDigits(5);
        return format.format(_latLonLocation.y) + " N  " + format.format(_latLonLocation.x) + " E   ";
    }
}
