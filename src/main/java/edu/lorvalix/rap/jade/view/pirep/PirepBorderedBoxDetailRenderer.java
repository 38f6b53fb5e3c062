/*
 * Draws a rectangle centred on the screen point, filled in one colour and outlined in another,
 * ignoring the object and its selection state. Size and colours are properties, by default an 8 by
 * 8 white box with a red border, and copy transfers all four to the duplicate.
 */
package edu.lorvalix.rap.jade.view.pirep;

import edu.lorvalix.rap.jade.view.DataLayerView;
import edu.lorvalix.rap.jade.view.renderer.RendererException;
import edu.lorvalix.rap.util.transfer.CopySettings;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;

/**
 * Renders a box with a bordercolor and fill color around a point of varying
 * size
 */

public class PirepBorderedBoxDetailRenderer extends PirepDetailRenderer {

    private Color _borderColor = Color.red;
    private Color _fillColor = Color.white;
    private int _boxWidth = 8;
    private int _boxHeight = 8;

    public PirepBorderedBoxDetailRenderer() {
    }

    @Override
    public Object copy(CopySettings settings) throws Exception {
        PirepBorderedBoxDetailRenderer copy = (PirepBorderedBoxDetailRenderer) super
                .copy(settings);
        copy.setFillColor(getFillColor());
        copy.setBoxWidth(getBoxWidth());
        copy.setBoxHeight(getBoxHeight());
        copy.setBorderColor(getBorderColor());
        return copy;
    }

    @Override
    public void render(DataLayerView d, Object objectToRender, boolean selected,
                       Point screenPoint, Rectangle screenBounds, Graphics g)
            throws RendererException {

        // Integer halves centre the box: width 8 at x 100 fills 96 to 103; an odd width such as 7
        // gives a half of 3, putting the spare pixel on the right.
        int halfWidth = _boxWidth / 2;
        int halfHeight = _boxHeight / 2;

        g.setColor(_fillColor);
        g.fillRect(screenPoint.x - halfWidth,
                screenPoint.y - halfHeight, _boxWidth, _boxHeight);
        // The border is drawn after the fill so it stays on top; drawRect spans width plus one
        // pixels, so the outline reaches one pixel past the fill on the right and bottom.
        g.setColor(_borderColor);
        g.drawRect(screenPoint.x - halfWidth,
                screenPoint.y - halfHeight, _boxWidth, _boxHeight);
    }

    public Color getBorderColor() {
        return _borderColor;
    }

    public int getBoxHeight() {
        return _boxHeight;
    }

    public int getBoxWidth() {
        return _boxWidth;
    }

    public Color getFillColor() {
        return _fillColor;
    }

    public void setFillColor(Color color) {
        _fillColor = color;
    }

    public void setBoxWidth(int width) {
        _boxWidth = width;
    }

    public void setBoxHeight(int height) {
        _boxHeight = height;
    }

    public void setBorderColor(Color color) {
        _borderColor = color;
    }
}
