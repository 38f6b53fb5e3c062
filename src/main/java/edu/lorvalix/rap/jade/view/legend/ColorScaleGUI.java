package edu.lorvalix.rap.jade.view.legend;

import edu.lorvalix.rap.jade.appcore.InvalidXMLException;
import edu.lorvalix.rap.jade.appcore.JadeXMLUtils;
import edu.lorvalix.rap.jade.appcore.JadeXMLizable;
import edu.lorvalix.rap.util.dataWrapper.DoubleRange;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Paint;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import javax.swing.JPanel;

import org.jdom.Element;

/**
 * Base of the color scale legends. It keeps the color scales to show and draws
 * one of them, horizontally, into a part of the image buffer: the color bar
 * with one equal-width box per range, the range labels and the title (axis
 * label and unit). Subclasses create the buffer and decide where each scale
 * goes; the vertical one rotates the horizontal drawing.
 */
public abstract class ColorScaleGUI extends JPanel
                                    implements ColorScaleListener, JadeXMLizable {

    public static final String COLOR_SCALE_GUI_ELEMENT = "ColorScaleGUI";

    /** Height used when only the length of the scale is given. */
    public static final int DEFAULT_HEIGHT = 50;

    /** Pixels left between two scales drawn side by side. */
    public static final int DEFAULT_SPACE_BETWEEN_COLOR_SCALES = 10;

    /** Smallest gap in pixels kept between two labels. */
    private static final int LABEL_GAP = 4;

    /**
     * A color scale to draw, with whether its min and max labels are drawn in
     * the larger label font.
     */
    public static class ColorScaleSettings {
        public ColorScale _colorScale;
        public boolean _drawLargeMinMax;

        public ColorScaleSettings (ColorScale colorScale, boolean drawLargeMinMax) {
            _colorScale = colorScale;
            _drawLargeMinMax = drawLargeMinMax;
        }
    }

    private List<ColorScaleSettings> _colorScaleSettings =
        new ArrayList<ColorScaleSettings> ();
    private Image _imageBuffer = null;

    // Null fonts and colors follow the component's font and foreground.
    private Font _labelFont = null;
    private Color _labelColor = null;
    private Font _subLabelFont = null;
    private Color _subLabelColor = null;
    private Font _titleFont = null;
    private Color _titleColor = null;

    private boolean _drawIntermediateAxisLabels = false;
    private boolean _axisLabelsOnTop = false;
    private boolean _titleOnTop = false;
    /** Thickness of the bar in pixels; 0 or less fills what the text leaves. */
    private int _barThickness = 0;
    private int _spaceBetweenColorScales = DEFAULT_SPACE_BETWEEN_COLOR_SCALES;

    private DecimalFormat _valueFormat = new DecimalFormat ("0.##");

    private String _id = "";
    private String _jamId = null;
    private boolean _createOnLoad = true;

    /**
     * Construct a color scale component without a color scale.
     *
     * @param width the length of the scale in pixels
     */
    public ColorScaleGUI (int width) {
        this (null, width);
    }

    public ColorScaleGUI (ColorScale colorScale, int width) {
        this (colorScale, width, DEFAULT_HEIGHT);
    }

    public ColorScaleGUI (ColorScale colorScale, int width, int height) {
        this (colorScale, height, width, null, null, null, null, null, null);
    }

    /**
     * Construct a color scale component. Note that the height comes before
     * the width here. A null font or color follows the component's font or
     * foreground.
     */
    public ColorScaleGUI (ColorScale colorScale, int height, int width,
                          Font labelFont, Color labelColor,
                          Font subLabelFont, Color subLabelColor,
                          Font titleFont, Color titleColor) {
        _labelFont = labelFont;
        _labelColor = labelColor;
        _subLabelFont = subLabelFont;
        _subLabelColor = subLabelColor;
        _titleFont = titleFont;
        _titleColor = titleColor;

        setPreferredSize (new Dimension (width, height));

        if (colorScale != null) {
            setColorScale (colorScale, false);
        }
    }

    /**
     * Creates the image buffer at the component's size and renders the color
     * scales into it.
     */
    public abstract void createBuffer ();

    /**
     * Show only the given color scale. A null scale clears the component.
     *
     * @param colorScale the scale to show, or null
     * @param drawLargeMinMax whether the min and max labels use the larger
     * label font
     */
    public void setColorScale (ColorScale colorScale, boolean drawLargeMinMax) {
        removeListeners ();
        _colorScaleSettings.clear ();

        if (colorScale != null) {
            _colorScaleSettings.add (new ColorScaleSettings (colorScale, drawLargeMinMax));
            colorScale.addColorScaleListener (this);
        }

        refresh ();
    }

    /**
     * @return the first color scale shown, or null if there is none
     */
    public ColorScale getFirstColorScale () {
        if (_colorScaleSettings.isEmpty ()) {
            return null;
        }
        return _colorScaleSettings.get (0)._colorScale;
    }

    public List<ColorScaleSettings> getColorScaleSettings () {
        return _colorScaleSettings;
    }

    public int getSpaceBetweenColorScales () {
        return _spaceBetweenColorScales;
    }

    public Image getImageBuffer () {
        return _imageBuffer;
    }

    public void setImageBuffer (Image imageBuffer) {
        _imageBuffer = imageBuffer;
    }

    /**
     * Label every range boundary (as room allows) instead of only the min
     * and max.
     */
    public void setDrawIntermediateAxisLabels (boolean draw) {
        _drawIntermediateAxisLabels = draw;
        refresh ();
    }

    public void setAxisLabelsOnTop (boolean onTop) {
        _axisLabelsOnTop = onTop;
        refresh ();
    }

    public void setTitleOnTop (boolean onTop) {
        _titleOnTop = onTop;
        refresh ();
    }

    public void setBarThickness (int thickness) {
        _barThickness = thickness;
        refresh ();
    }

    /**
     * Stops listening to the shown scales and forgets them and the buffer.
     */
    public void clear () {
        removeListeners ();
        _colorScaleSettings.clear ();
        _imageBuffer = null;
    }

    /**
     * A shown scale changed: the buffer is rebuilt on the next paint.
     */
    public void colorScaleChanged (ColorScaleEvent colorScaleEvent) {
        refresh ();
    }

    private void refresh () {
        _imageBuffer = null;
        repaint ();
    }

    private void removeListeners () {
        for (ColorScaleSettings settings : _colorScaleSettings) {
            settings._colorScale.removeColorScaleListener (this);
        }
    }

    /**
     * Draws one color scale horizontally into the image buffer, between x and
     * x + width and over the buffer's full height: title, labels and bar,
     * stacked as the on-top settings say.
     *
     * @param colorScale the scale to draw
     * @param drawLargeMinMax whether the min and max labels use the label
     * font rather than the sub-label font
     * @param x left edge in pixels
     * @param width width in pixels
     */
    public void renderColorScale (ColorScale colorScale, boolean drawLargeMinMax,
                                  int x, int width) {
        if (_imageBuffer == null || colorScale == null ||
            colorScale.getNumPaints () == 0 || width <= 0) {
            return;
        }

        Graphics2D g = (Graphics2D) _imageBuffer.getGraphics ();
        try {
            Font baseFont = (getFont () != null) ? getFont () : new Font ("Dialog", Font.PLAIN, 10);
            Font labelFont = (_labelFont != null) ? _labelFont : baseFont.deriveFont (Font.BOLD);
            Font subLabelFont = (_subLabelFont != null) ? _subLabelFont : baseFont;
            Font titleFont = (_titleFont != null) ? _titleFont : baseFont;
            Color foreground = (getForeground () != null) ? getForeground () : Color.BLACK;
            Color labelColor = (_labelColor != null) ? _labelColor : foreground;
            Color subLabelColor = (_subLabelColor != null) ? _subLabelColor : foreground;
            Color titleColor = (_titleColor != null) ? _titleColor : foreground;

            Font minMaxFont = drawLargeMinMax ? labelFont : subLabelFont;
            Color minMaxColor = drawLargeMinMax ? labelColor : subLabelColor;

            String title = colorScale.getAxisLabel ();
            if (colorScale.getUnitLabel () != null && colorScale.getUnitLabel ().trim ().length () > 0) {
                title = (title.length () > 0 ? title + " " : "") + "(" + colorScale.getUnitLabel () + ")";
            }

            FontMetrics minMaxMetrics = g.getFontMetrics (minMaxFont);
            FontMetrics subMetrics = g.getFontMetrics (subLabelFont);
            FontMetrics titleMetrics = g.getFontMetrics (titleFont);

            int height = _imageBuffer.getHeight (null);
            int titleHeight = (title.length () > 0) ? titleMetrics.getHeight () : 0;
            int labelHeight = Math.max (minMaxMetrics.getHeight (), subMetrics.getHeight ());
            int barHeight = (_barThickness > 0) ? _barThickness :
                Math.max (1, height - titleHeight - labelHeight);

            // Stack the rows from the top.
            int y = 0;
            int titleY = 0;
            int labelY = 0;
            if (_titleOnTop) {
                titleY = y;
                y += titleHeight;
            }
            if (_axisLabelsOnTop) {
                labelY = y;
                y += labelHeight;
            }
            int barY = y;
            y += barHeight;
            if (!_axisLabelsOnTop) {
                labelY = y;
                y += labelHeight;
            }
            if (!_titleOnTop) {
                titleY = y;
            }

            // The boxes run from the lowest range to the highest.
            ColorScaleElement[] elements = colorScale.getElements ().clone ();
            Arrays.sort (elements, new Comparator<ColorScaleElement> () {
                public int compare (ColorScaleElement a, ColorScaleElement b) {
                    return Double.compare (a.range.getStart (), b.range.getStart ());
                }
            });
            int numBoxes = elements.length;
            int[] boxX = new int[numBoxes + 1];
            for (int i = 0; i <= numBoxes; i++) {
                boxX[i] = x + (int) Math.round (i * (double) width / numBoxes);
            }

            // The bar
            if (colorScale.isGradient ()) {
                for (int px = x; px < x + width; px++) {
                    double position = (px - x + 0.5) * numBoxes / width;
                    int box = Math.min (numBoxes - 1, (int) position);
                    DoubleRange range = elements[box].range;
                    double value = range.getStart () +
                        (position - box) * (range.getEnd () - range.getStart ());
                    Paint paint = colorScale.getGradientColorForValue (value);
                    if (paint != null) {
                        g.setPaint (paint);
                        g.fillRect (px, barY, 1, barHeight);
                    }
                }
            }
            else {
                for (int i = 0; i < numBoxes; i++) {
                    if (elements[i].paint != null) {
                        g.setPaint (elements[i].paint);
                        g.fillRect (boxX[i], barY, boxX[i + 1] - boxX[i], barHeight);
                    }
                }
            }

            // The labels: one per boundary, or one per box when the scale
            // names its ranges.
            String[] rangeLabels = colorScale.getRangeLabels ();
            boolean centered = (rangeLabels != null && rangeLabels.length == numBoxes);
            String[] labels;
            int[] anchors;
            if (centered) {
                labels = new String[numBoxes];
                anchors = new int[numBoxes];
                for (int i = 0; i < numBoxes; i++) {
                    labels[i] = (elements[i].startLabel != null) ? elements[i].startLabel : "";
                    anchors[i] = (boxX[i] + boxX[i + 1]) / 2;
                }
            }
            else {
                labels = new String[numBoxes + 1];
                anchors = boxX;
                for (int i = 0; i <= numBoxes; i++) {
                    if (rangeLabels != null) {
                        String label = (i < numBoxes) ? elements[i].startLabel :
                            elements[numBoxes - 1].endLabel;
                        labels[i] = (label != null) ? label : "";
                    }
                    else {
                        double value = (i < numBoxes) ? elements[i].range.getStart () :
                            elements[numBoxes - 1].range.getEnd ();
                        labels[i] = _valueFormat.format (value);
                    }
                }
            }

            int last = labels.length - 1;
            int baseline = labelY + labelHeight - Math.max (minMaxMetrics.getDescent (), subMetrics.getDescent ());

            // Min and max first, kept inside the scale's own width.
            g.setFont (minMaxFont);
            g.setColor (minMaxColor);
            int minWidth = minMaxMetrics.stringWidth (labels[0]);
            int minX = Math.max (x, anchors[0] - (centered ? minWidth / 2 : 0));
            g.drawString (labels[0], minX, baseline);
            int drawnRight = minX + minWidth;
            int maxLeft = x + width;
            if (last > 0) {
                int maxWidth = minMaxMetrics.stringWidth (labels[last]);
                maxLeft = Math.min (x + width - maxWidth,
                                    anchors[last] - (centered ? maxWidth / 2 : maxWidth));
                if (maxLeft >= drawnRight + LABEL_GAP) {
                    g.drawString (labels[last], maxLeft, baseline);
                }
            }

            // Then what fits in between, left to right.
            if (_drawIntermediateAxisLabels) {
                g.setFont (subLabelFont);
                g.setColor (subLabelColor);
                for (int i = 1; i < last; i++) {
                    int labelWidth = subMetrics.stringWidth (labels[i]);
                    int labelX = anchors[i] - labelWidth / 2;
                    if (labelX >= drawnRight + LABEL_GAP &&
                        labelX + labelWidth + LABEL_GAP <= maxLeft) {
                        g.drawString (labels[i], labelX, baseline);
                        drawnRight = labelX + labelWidth;
                    }
                }
            }

            // The title, centered over the scale.
            if (titleHeight > 0) {
                g.setFont (titleFont);
                g.setColor (titleColor);
                int titleX = Math.max (x, x + (width - titleMetrics.stringWidth (title)) / 2);
                g.drawString (title, titleX, titleY + titleMetrics.getAscent ());
            }
        }
        finally {
            g.dispose ();
        }
    }

    //
    // JadeXMLizable
    //

    public boolean canCreateOnLoad () {
        return _createOnLoad;
    }

    public void setCreateOnLoad (boolean createOnLoad) {
        _createOnLoad = createOnLoad;
    }

    public String getId () {
        return _id;
    }

    public void setId (String id) {
        _id = (id == null) ? "" : id;
    }

    public String getJAMId () {
        return _jamId;
    }

    public void setJAMId (String id) {
        _jamId = id;
    }

    public String getXMLElementName () {
        return COLOR_SCALE_GUI_ELEMENT;
    }

    public void initFromXML (Element element, Map bucket) throws Exception {
        try {
            JadeXMLUtils.doIdInitializationForMe (this, element, bucket);
        }
        catch (InvalidXMLException ie) {
            // the id is optional
        }
        JadeXMLUtils.initChildObjects (element, bucket);
    }

    public void resolveXMLObjectRefs (Element element, Map bucket) throws Exception {
        JadeXMLUtils.resolveXMLObjectRefs (element, bucket);
    }

    public Element toXML (Map bucket) {
        return JadeXMLUtils.toXML (this, getXMLElementName (), getClass ().getName (),
                                   getId (), getJAMId ());
    }
}
