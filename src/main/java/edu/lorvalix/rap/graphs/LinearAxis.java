/*
 * Maps numbers in a min..max range onto a pixel span, either of a fixed size or of a JComponent's
 * current size, shrunk by insets derived from the text font. It paints that span as an axis line
 * with tick labels, title lines and faint grid lines. Every pixel and value conversion goes
 * through getStartPixel and getEndPixel, which read the insets, size and orientation afresh on
 * each call, so a component resize takes effect at the next paint. Painting needs the
 * perpendicular axis: paintData puts the line at that axis' start or end pixel, and
 * paintBackground spans grid lines across its pixel range.
 */
package edu.lorvalix.rap.graphs;

import edu.lorvalix.rap.util.swing.Formatter;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.awt.Toolkit;
import java.util.logging.Logger;

import javax.swing.JComponent;

public class LinearAxis extends RenderableAxis {
    public static final Logger _log = Logger.getLogger(LinearAxis.class.getName());

    private Orientation   _orientation;
    /**
     * Fixed pixel length. The first constructor sets this and the second sets _component instead,
     * and conversions use the fixed size whenever it is non-null.
     */
    private Integer       _size;
    private JComponent    _component;
    /**
     * Either bound may be null, in which case values are read as 0..1 fractions of the span.
     */
    private Number        _min;
    private Number        _max;
    /**
     * Padding between the component edges and the axis ends. Every setTextFont call recomputes it,
     * so a value from setInsets lasts only until the font changes.
     */
    private Insets        _insets;

    private boolean       _renderGoofy = false;  // draws at the other axis' end pixel instead of its start pixel

    /**
     * Values at which tick labels and grid lines are drawn; when null, neither is drawn.
     */
    private Number[]      _values;
    /**
     * Title text, with one array element per stacked line; when null, no title is drawn.
     */
    private String[]      _label;

    /**
     * Black at 20% opacity, shared by every instance, used for the grid lines.
     */
    private static final Paint  _semiTransparentColor = new Color(0f, 0f, 0f, 0.2f);
    private Stroke              _backgroundStroke = new BasicStroke();

    // Constructor when construction from a pixel value
    public LinearAxis(Orientation orientation, Integer size, Number min, Number max) {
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

        _min = min;
        _max = max;

        // Converts the font size from points (1/72 inch) to screen pixels, e.g. a 12 pt font at 96
        // dpi gives 16 px of padding on each side.
        int padding = (int)((_textFont.getSize2D() / 72f)
                                                * Toolkit.getDefaultToolkit().getScreenResolution());
        _insets = new Insets(padding, padding, padding, padding);
    }

    // Constructor when construction from a JComponent from which to get the pixel value
    public LinearAxis(Orientation orientation, JComponent component, Number min, Number max) {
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

        _min = min;
        _max = max;

        int padding = (int)((_textFont.getSize2D() / 72f)
                                                * Toolkit.getDefaultToolkit().getScreenResolution());
        _insets = new Insets(padding, padding, padding, padding);
    }

    /**
     * Replaces both bounds; the change shows at the next conversion or paint.
     */
    public void setRange(double min, double max) {
        _min = min;
        _max = max;
    }

    /**
     * Falls back to 0, and getEndValue to 1, matching the fraction mode of getPixelForValue.
     */
    public Number getStartValue() {
        return (_min != null) ? _min : Integer.valueOf(0);
    }

    public Number getEndValue() {
        return (_max != null) ? _max : Integer.valueOf(1);
    }

    /**
     * Screen y grows downward, so a Y axis starts at the bottom inset, e.g. a 300 px high
     * component with 16 px insets starts at 284. An X axis starts at the left inset.
     */
    public Integer getStartPixel() {
        if (_orientation == Orientation.X) {
            return _insets.left;
        } else {
            return (_size != null) ?
                    _size - _insets.bottom : _component.getHeight() - _insets.bottom;
        }
    }

    /**
     * An X axis ends at the right inset, e.g. width 400 with 16 px insets gives 384. A Y axis ends
     * at the top inset.
     */
    public Integer getEndPixel() {
        if (_orientation == Orientation.Y) {
            return _insets.top;
        } else {
            return (_size != null) ?
                    _size - _insets.right : _component.getWidth() - _insets.right;
        }
    }

    /**
     * Interpolates linearly. With min 0, max 100, start 16 and end 384, value 25 gives percent
     * 0.25 and pixel 16 + 0.25 * 368 = 108. The Y branch subtracts from the bottom start pixel but
     * works out to the same formula, and the int cast truncates.
     */
    public Integer getPixelForValue(Number value) {
        // Both bounds are needed; if either one is null, the value is read as a fraction.
        if (_min != null && _max != null) {
            double percent = (value.doubleValue() - _min.doubleValue())
                                            / (_max.doubleValue() - _min.doubleValue());

            if (_orientation == Orientation.X) {
                return (int)(getStartPixel() + percent * (getEndPixel() - getStartPixel()));
            } else {
                return (int)(getStartPixel() - percent * (getStartPixel() - getEndPixel()));
            }
        } else {
            // Without a min and max, the value is the fraction of the pixel span
            return (int)(getStartPixel() + value.doubleValue() * (getEndPixel() - getStartPixel()));
        }
    }

    /**
     * Inverse of getPixelForValue: on the axis above, pixel 108 gives percent 0.25 and value 25.
     * Because it uses getStartValue and getEndValue, the result is a 0..1 fraction when no bounds
     * are set, and it is returned as an unrounded double.
     */
    public Number getValueForPixel(int pixel) {
        double percent;
        if (_orientation == Orientation.X) {
            percent = ((double)(pixel - getStartPixel()))
                                                / (getEndPixel() - getStartPixel());
        } else {
            percent = ((double)(getStartPixel() - pixel))
                                                / (getStartPixel() - getEndPixel());
        }

        return getStartValue().doubleValue()
                                    + percent * (getEndValue().doubleValue() - getStartValue().doubleValue());
    }

    /**
     * A fixed size wins. Otherwise it uses the component's preferred size if one was explicitly
     * set, or else its current width or height.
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
     * Returns null when the axis follows a component that has no explicit minimum size.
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

    /**
     * A non-null size switches lengths from the component to this fixed value. A null size is
     * logged and still stored, after which lengths are read from the component.
     */
    public void setSize(Integer size) {
        if (size == null) {
            _log.warning("Cannot set a null size on Axis " + this);
        }

        _size = size;
    }

    public void setValues(Number[] values) { _values = values; }
    public void setLabel(String[] label) { _label = label; }

    /**
     * The insets follow the new font's size, or the current font's size when null is passed, and
     * any value set through setInsets is discarded.
     */
    public void setTextFont(Font font) {
        Font sizingFont = (font != null) ? font : _textFont;
        int padding = (int)((sizingFont.getSize2D() / 72f)
                                                * Toolkit.getDefaultToolkit().getScreenResolution());
        _insets = new Insets(padding, padding, padding, padding);

        super.setTextFont(font);
    }

    /**
     * Draws the axis line, then the tick labels, then the title lines, all in _textFont and in the
     * current color of g.
     */
    public void paintData(Graphics g, Axis otherAxis) {
        g.setFont(_textFont);
        FontMetrics fm = g.getFontMetrics(_textFont);

        int xLabelMaxWidth = 0;
        int origin = _renderGoofy
                                ? otherAxis.getEndPixel()
                                : otherAxis.getStartPixel();

        if (_orientation == Orientation.X) {
            g.drawLine(getStartPixel(), origin, getEndPixel(), origin);
        } else {
            g.drawLine(origin, getStartPixel(), origin, getEndPixel());
        }

        if (_values != null) {
            // X labels sit one pixel below the line with alignment 0 and Y labels one pixel left
            // of it with alignment 1; goofy rendering mirrors both. The alignment is passed in the
            // slot paired with the anchor coordinate.
            int anchor = (_renderGoofy == (_orientation == Orientation.X))
                                                ? origin - 1
                                                : origin + 1;
            float alignment = (_renderGoofy == (_orientation == Orientation.X))
                                                ? 1f
                                                : 0f;

            for (Number value : _values) {
                // Y tick labels take the anchor as x and the value's pixel as y, centred by 0.5 on
                // that y; X labels swap these roles.
                if (_orientation == Orientation.Y) {
                    Formatter.drawCleanString(value.toString(), g, _textFont,
                                                          anchor, getPixelForValue(value), alignment, 0.5, g.getColor(), null);
                    xLabelMaxWidth = Math.max(fm.stringWidth(value.toString()), xLabelMaxWidth);
                } else {
                    Formatter.drawCleanString(value.toString(), g, _textFont,
                                                          getPixelForValue(value), anchor, 0.5, alignment, g.getColor(), null);
                }
            }
        }

        if (_label != null) {
            double location = ((getPreferredLength() - (_label.length * fm.getHeight())) / 2.0)
                                                    + fm.getAscent();

            for(String label : _label) {
                // Y titles stack at x = 2, or right-aligned 2 px inside the clip's width when
                // goofy. For X, the running location is the x coordinate and y sits a line height
                // plus 2 px below the origin, or above it when goofy.
                if (_orientation == Orientation.Y) {
                    if (_renderGoofy) {
                        Formatter.drawCleanString(label, g, _textFont,
                                                              g.getClipBounds().width - 2, (int)location,
                                                              1.0, 0.0, g.getColor(), null);
                    } else {
                        Formatter.drawCleanString(label, g, _textFont,
                                                              2, (int)location, 0.0, 0.0, g.getColor(), null);
                    }
                } else {
                    if (_renderGoofy) {
                        Formatter.drawCleanString(label, g, _textFont,
                                                              (int)location, origin - fm.getHeight() - 2,
                                                              0.5, 1.0, g.getColor(), null);
                    } else {
                        Formatter.drawCleanString(label, g, _textFont,
                                                              (int)location, origin + fm.getHeight() + 2,
                                                              0.5, 0.0, g.getColor(), null);
                    }
                }

                location += fm.getHeight();
            }
        }
    }

    public void paintOverlay(Graphics g) { }

    /**
     * Draws a faint line across the other axis' pixel range at each tick value, using the clip
     * rectangle for the range when there is no other axis. The paint and stroke remain set on g
     * afterwards.
     */
    public void paintBackground(Graphics g, Axis otherAxis) {
        Graphics2D g2d = (Graphics2D)g;

        g2d.setPaint(_semiTransparentColor);
        g2d.setStroke(_backgroundStroke);

        Integer startPixel;
        Integer endPixel;
        if (otherAxis != null) {
            startPixel = otherAxis.getStartPixel();
            endPixel = otherAxis.getEndPixel();
        } else {
            Rectangle clipBounds = g.getClipBounds();
            // An X axis needs vertical lines, so its range runs from the clip's bottom to its top;
            // a Y axis runs from the clip's left edge to its right.
            if (_orientation == Orientation.X) {
                startPixel = clipBounds.y + clipBounds.height;
                endPixel = clipBounds.y;
            } else {
                startPixel = clipBounds.x;
                endPixel = clipBounds.x + clipBounds.width;
            }
        }

        if (_values != null) {
            for(Number value : _values) {
                if (_orientation == Orientation.Y) {
                    int y = getPixelForValue(value);
                    g.drawLine(startPixel, y, endPixel, y);
                } else {
                    int x = getPixelForValue(value);
                    g.drawLine(x, startPixel, x, endPixel);
                }
            }
        }
    }

    // When true, the axis line and its labels are drawn at the other axis' end pixel
    //   instead of its start pixel, with the labels on the opposite side.
    public void setRenderGoofy(boolean renderGoofy) { _renderGoofy = renderGoofy; }

    /**
     * Overrides the font-derived padding until the next setTextFont call.
     */
    public void setInsets(Insets insets) { _insets = insets; }

    /**
     * Stroke for the grid lines; by default a solid BasicStroke 1 px wide.
     */
    public void setBackgroundStroke(Stroke backgroundStroke) { _backgroundStroke = backgroundStroke; }
}
