/*
 * Maps a fixed 0..1 range across the full pixel length of a fixed size or of a JComponent's
 * current size, with no insets. Y pixels run from the bottom edge up to 0, so fraction 0 sits at
 * the bottom. Painting draws only centred title lines next to the perpendicular axis.
 * paintBackground and paintOverlay draw nothing, and paintData needs setLabel to have been given a
 * non-null array first.
 */
package edu.lorvalix.rap.graphs;

import edu.lorvalix.rap.util.swing.Formatter;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Toolkit;

import javax.swing.JComponent;

public class SimpleAxis extends RenderableAxis implements Axis {
    private Orientation _orientation;
    /**
     * The constructors set exactly one of _size and _component, and the fixed size is used
     * whenever it is present.
     */
    private Integer     _size;
    private JComponent  _component;

    private String[]    _label;

    // Constructor when construction from a pixel value
    public SimpleAxis(Orientation orientation, Integer size) {
        if (orientation == null) {
            throw new IllegalArgumentException
                                ("SimpleAxis constructor requires an Axis.Orientation!");
        }
        if (size == null) {
            throw new IllegalArgumentException
                                ("SimpleAxis constructor requires a pixel size!");
        }

        _orientation = orientation;
        _size = size;
    }

    // Constructor when construction from a JComponent from which to get the pixel value
    public SimpleAxis(Orientation orientation, JComponent component) {
        if (orientation == null) {
            throw new IllegalArgumentException
                                ("SimpleAxis constructor requires an Axis.Orientation!");
        }
        if (component == null) {
            throw new IllegalArgumentException
                                ("SimpleAxis constructor requires a JComponent to which to be sized!");
        }

        _orientation = orientation;
        _component = component;
    }

    public Number getStartValue() {
        return 0;
    }

    public Number getEndValue() {
        return 1;
    }

    /**
     * Screen y grows downward, so a Y axis starts at the full height, e.g. height 300 maps
     * fraction 0 to pixel 300 and fraction 1 to pixel 0.
     */
    public Integer getStartPixel() {
        return (_orientation == Orientation.X)
                        ? 0
                        : ((_size != null) ? _size.intValue() : _component.getHeight());
    }

    public Integer getEndPixel() {
        return (_orientation == Orientation.Y)
                        ? 0
                        : ((_size != null) ? _size.intValue() : _component.getWidth());
    }

    /**
     * Values outside 0..1 are not clamped and land beyond the span. The int cast truncates, e.g.
     * 0.999 of width 400 gives 399.
     */
    public Integer getPixelForValue(Number value) {
        // A 0..1 fraction is placed between the start and end pixels, e.g. 0.25 with width 400 gives 100.
        return (int)(getStartPixel() + value.doubleValue() * (getEndPixel() - getStartPixel()));
    }

    public Number getValueForPixel(int pixel) {
        // The fraction of the way from the start pixel to the end pixel: pixel 100 of a width of
        // 400 gives 0.25, and a pixel of 0 on an X axis gives 0.
        return (pixel - getStartPixel()) / (double)(getEndPixel() - getStartPixel());
    }

    /**
     * Uses the same precedence as LinearAxis: the fixed size first, then an explicitly set
     * preferred size, then the current size.
     */
    public Integer getPreferredLength() {
        if (_size != null) {
            return _size;
        } else {
            if (_component.isPreferredSizeSet()) {
                return (_orientation == Orientation.X)
                                                ? _component.getPreferredSize().width
                                                : _component.getPreferredSize().height;
            } else {
                return (_orientation == Orientation.X)
                                                ? _component.getWidth()
                                                : _component.getHeight();
            }
        }
    }

    /**
     * Returns null when following a component that has no explicit minimum size.
     */
    public Integer getMinimumLength() {
        if (_size != null) {
            return _size;
        } else {
            if (_component.isMinimumSizeSet()) {
                return (_orientation == Orientation.X)
                                                ? _component.getMinimumSize().width
                                                : _component.getMinimumSize().height;
            } else {
                return null;
            }
        }
    }

    public void paintBackground(Graphics g, Axis otherAxis) {
        return;
    }

    /**
     * Draws no axis line or tick labels, only the title lines. They are centred on the preferred
     * length, e.g. length 200, one 15 px line and ascent 12 give a first baseline of (200 - 15) /
     * 2 + 12 = 104.5, drawn at 104.
     */
    public void paintData(Graphics g, Axis otherAxis) {
        g.setFont(_textFont);
        FontMetrics fm = g.getFontMetrics(_textFont);

        int xLabelMaxWidth = 0;
        // Used only by X titles, which are placed a line height plus 2 px below the other axis'
        // start pixel.
        int origin = otherAxis.getStartPixel();

        double location = ((getPreferredLength() - (_label.length * fm.getHeight())) / 2.0)
                                                + fm.getAscent();

        for(String label : _label) {
            if (_orientation == Orientation.Y) {
                Formatter.drawCleanString(label, g, _textFont,
                                                      2, (int)location, 0.0, 0.0, g.getColor(), null);
            } else {
                Formatter.drawCleanString(label, g, _textFont,
                                                      (int)location, origin + fm.getHeight() + 2, 0.5, 0.0, g.getColor(), null);
            }

            location += fm.getHeight();
        }
    }

    public void paintOverlay(Graphics g) { }

    public void setLabel(String[] label) { _label = label; }

    /**
     * Stores the font for paintData to read at the next paint.
     */
    public void setTextFont(Font font) {
        int padding = (int)((_textFont.getSize2D() / 72f)
                                                * Toolkit.getDefaultToolkit().getScreenResolution());

        super.setTextFont(font);
    }
}
