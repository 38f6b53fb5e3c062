package edu.lorvalix.rap.jade.view.renderer;

import edu.lorvalix.rap.jade.appcore.InvalidXMLException;
import edu.lorvalix.rap.jade.appcore.JadeXMLizableImpl;
import edu.lorvalix.rap.jade.view.DLContainerView;
import edu.lorvalix.rap.jade.view.DLContainerViewPostRenderer;
import edu.lorvalix.rap.jade.xform.SpaceType;
import edu.lorvalix.rap.jade.xform.ViewSpaceCoordinator;
import edu.lorvalix.rap.jade.xform.Xform;
import edu.lorvalix.rap.jade.xform.XformFactory;
import edu.lorvalix.rap.jade.xform.XformSpaceSpan;
import edu.lorvalix.rap.util.graphics.ColorParser;
import edu.lorvalix.rap.util.graphics.DrawingUtils;
import edu.lorvalix.rap.util.graphics.ScreenRealEstate;
import edu.lorvalix.rap.util.swing.Formatter;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Map;

import org.jdom.DataConversionException;
import org.jdom.Element;

/**
 * This class implements a post-renderer that puts tick marks
 * along the sides of a {@link DLContainerView Data Layer Container View}.
 * The placement of the tick marks corresponds to
 * 'round' latitude and longitude values.
 * <p/>
 * An instance of this class can be created like this:
 * <pre>
 * ViewRefTickPostRenderer vrtpr = new ViewRefTickPostRenderer();
 * vrtpr.setForegroundColor(Color.BLUE);
 * vrtpr.setBackgroundColor(Color.WHITE);
 * </pre>
 * An instance of the class can be created from an XML document like this:
 * <pre>
 * {@code
 * <PostRenderer
 *      override="t"
 *      class="edu.lorvalix.rap.jade.view.renderer.ViewRefTickPostRenderer"
 *      foregroundColor="#008000"
 *      backgroundColor="#afeeee"
 *      fontStyle="BOLD"
 *      fontSize="12"/>
 * }
 * </pre>
 * The sample XML includes values for the foreground color, background color,
 * the font style, and the font size.
 *
 * @see DLContainerViewPostRenderer
 */
public class ViewRefTickPostRenderer extends JadeXMLizableImpl
        implements DLContainerViewPostRenderer {

    /**
     * Up to seven fraction digits, with no trailing zeros and no grouping. For example, 40.5 gives
     * "40.5" and -105.0 gives "-105". This is a single static formatter shared by every instance.
     */
    private static NumberFormat _numberFormat =
            new DecimalFormat("####.#######");
    /**
     * A target only. DrawingUtils.calculateTicks picks the actual count and step.
     */
    private int _approxNTicks = 10;
    private static final String FG_COLOR_ATTR = "foregroundColor";
    private static final String BG_COLOR_ATTR = "backgroundColor";
    private static final String FONT_STYLE_ATTR = "fontStyle";
    private static final String FONT_SIZE_ATTR = "fontSize";
    private Color _fgColor = Color.WHITE;
    private Color _bgColor = Color.BLACK;
    private int _fontStyle = Font.BOLD;
    private int _fontSize = 12;

    //*** PUBLIC METHODS ***

    @Override
    public void resolveXMLObjectRefs(Element rootElement, Map bucket)
            throws Exception {
        super.resolveXMLObjectRefs(rootElement, bucket);

        // parse color attributes
        if (rootElement.getAttribute(FG_COLOR_ATTR) != null) {
            String value =
                    rootElement.getAttribute(FG_COLOR_ATTR).getValue();
            try {
                _fgColor = ColorParser.parseColor(value);
            } catch (Exception e) {
                throw new InvalidXMLException(
                        "ViewRefTickPostRenderer could not parse foreground color"
                                + " from value \"" + value + "\". Root cause:\n"
                                + e.getMessage());
            }
        }
        if (rootElement.getAttribute(BG_COLOR_ATTR) != null) {
            String value = rootElement
                    .getAttribute(BG_COLOR_ATTR).getValue();
            try {
                _bgColor = ColorParser.parseColor(value);
            } catch (Exception e) {
                throw new InvalidXMLException(
                        "ViewRefTickPostRenderer could not parse background color"
                                + " from value \"" + value + "\". Root cause:\n"
                                + e.getMessage());
            }
        }
        // Checked after both attributes are read, so defaults take part. For example, a
        // foregroundColor of black alone clashes with the default black background. The setters do
        // no such check.
        if (_fgColor.equals(_bgColor))
            throw new InvalidXMLException(
                    "ViewRefTickPostRenderer has the same background and "
                            + "foreground color, cannot render"
            );

        // parse font style attributes
        if (rootElement.getAttribute(FONT_STYLE_ATTR) != null) {
            String value = rootElement.getAttribute(FONT_STYLE_ATTR).
                    getValue();
            // Matching is exact and case-sensitive, so "bold" is rejected.
            if (!value.equals("PLAIN") && !value.equals("BOLD")
                    && !value.equals("ITALIC"))
                throw new InvalidXMLException(
                        "ViewRefTickPostRenderer could not parse the "
                                + FONT_STYLE_ATTR + "attribute. "
                                + "Must be PLAIN, BOLD or ITALIC.");
            if (value.equals("BOLD")) {
                _fontStyle = Font.BOLD;
            } else if (value.equals("ITALIC")) {
                _fontStyle = Font.ITALIC;
            } else {
                _fontStyle = Font.PLAIN;
            }
        }
        if (rootElement.getAttribute(FONT_SIZE_ATTR) != null) {
            try {
                // A non-integer value raises DataConversionException and is reported as invalid
                // XML.
                _fontSize =
                        rootElement.getAttribute(FONT_SIZE_ATTR).getIntValue();
            } catch (DataConversionException e) {
                throw new InvalidXMLException(
                        "ViewRefTickPostRenderer could not parse the "
                                + FONT_SIZE_ATTR + "attribute. Must be an " +
                                "integer."
                );
            }
        }
    }

    /**
     * Sets the {@code foregroundColor} attribute to {@code color}. </p>
     *
     * @param color a {@link Color Color} object that defines the
     *              {@code foregroundColor} attribute
     * @see ViewRefTickPostRenderer
     */
    public void setForegroundColor(Color color) {
        this._fgColor = color;
    }

    /**
     * Sets the {@code backgroundColor} attribute to {@code color}. </p>
     *
     * @param color a {@link Color Color} object that defines the
     *              {@code backgroundColor} attribute
     * @see ViewRefTickPostRenderer
     */
    public void setBackgroundColor(Color color) {
        this._bgColor = color;
    }

    /**
     * Sets the {@code fontStyle} attribute to {@code font_style}. </p>
     *
     * @param font_style an integer that defines the font style, one of
     *                   the style constants of {@link java.awt.Font}
     * @see ViewRefTickPostRenderer
     */
    public void setFontStyle(int font_style) {
        this._fontStyle = font_style;
    }

    /**
     * Sets the {@code fontSize} attribute to {@code font_size}. </p>
     *
     * @param font_size an integer that defines the point size
     *                  of the font
     * @see ViewRefTickPostRenderer
     */
    public void setFontSize(int font_size) {
        this._fontSize = font_size;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void render(DLContainerView view, Graphics g) {
        // Labels the bottom edge with view x values and the left edge with view y values, all in
        // the current font family.
        ViewSpaceCoordinator vsc = view.getViewSpaceCoordinator();
        Xform screen2View = XformFactory.getInstance().createXform(vsc,
                new XformSpaceSpan(
                        SpaceType.SCREEN,
                        SpaceType.VIEW));
        Xform view2Screen = XformFactory.getInstance().createXform(vsc,
                new XformSpaceSpan(
                        SpaceType.VIEW,
                        SpaceType.SCREEN));
        // build a screen area matrix for placement
        // of tick labels (non-overlapping)
        int baseY = view.getHeight() - 3;
        // One occupancy map serves both edges, so a left label and a bottom label are never both
        // drawn over the same area. When addRect refuses a rectangle, both the tick line and its
        // label are skipped.
        ScreenRealEstate screenRealEstate =
                new ScreenRealEstate(view.getWidth(), view.getHeight());

        // *** TICKMARKS ***
        // shared values for both horizontal and vertical ticks

        int lineWidth = 8;

        // font info
        Font font = new Font(g.getFont().getName(), _fontStyle, _fontSize);
        FontMetrics fontMetrics = g.getFontMetrics(font);
        Rectangle2D textBounds;
        // Left label column: the width of "250" plus the 8 px tick length. For example, a 21 px
        // wide "250" gives 29. Bottom labels starting inside this column are skipped, and left
        // tick lines extend to it.
        int leftColumnWidth = (int) fontMetrics.getStringBounds(
                "250",
                g).
                getWidth() + lineWidth;

        // *** HORIZONTAL TICKMARKS ***
        // ** Bottom side **
        // get the view points at y=baseY and x=0 and view.getWidth()
        Point2D.Double screenPoint = new Point2D.Double(0f, baseY);
        Point2D.Double lowerLeftViewPoint = new Point2D.Double();
        lowerLeftViewPoint = screen2View
                .xform(screenPoint, lowerLeftViewPoint);
        // now, linearized points on the Earth in view space
        screenPoint = new Point2D.Double(view.getWidth(), baseY);
        Point2D.Double lowerRightViewPoint = new Point2D.Double();
        lowerRightViewPoint = screen2View
                .xform(screenPoint, lowerRightViewPoint);

        // calculate first longitude in view that is 'even'
        double[] val = DrawingUtils.calculateTicks(lowerLeftViewPoint.getX(),
                lowerRightViewPoint.getX(), _approxNTicks
        );
        // calculateTicks returns the count, the first tick value and the step, in that order.
        int nTicks = (int) val[0];
        double minTickValue = val[1];
        double tickDelta = val[2];
        double curLon = minTickValue;
        double curLat;
        Point2D.Double curScreenPoint;
        int curTick;
        for (curTick = 0; curTick < nTicks; curTick++) {
            // w/ curLon we know curLat too
            curLat = lowerLeftViewPoint.getY();
            // w/ curLon, curLat, we can find curScreenPoint
            curScreenPoint = view2Screen.xform(
                    new Point2D.Double(curLon, curLat),
                    new Point2D.Double()
            );
            int x = (int) curScreenPoint.getX();
            // Off-screen ticks still advance curLon so that later ticks stay on the step grid.
            if (x < 0 || x > view.getWidth()) {
                // if this tickmark is not on screen
                curLon += tickDelta;
                continue;
            }
            // now we have x(screen), curLon(view)
            // draw a label for this longitude above the tick
            String text = _numberFormat.format(curLon);
            // check that this tick can be plotted w/o overpainting others or
            // falling off the screen
            textBounds = fontMetrics.getStringBounds(text, g);
            // draw text centered x and above line at baseY
            int textX = x - (int) textBounds.getWidth() / 2;
            // The label is centered on the tick horizontally and sits with its bottom on baseY.
            textBounds.setRect(
                    textX, baseY - (int) textBounds.getHeight(),
                    textBounds.getWidth(), textBounds.getHeight()
            );
            if (textX > leftColumnWidth) {
                // move the tick to the edge of screen
                if (textBounds.contains(view.getWidth() - 1, baseY)) {
                    int newX = moveToEdgeOfHorizScreen(textBounds, view
                            .getWidth());
                    textBounds.setRect(
                            newX, textBounds.getY(),
                            textBounds.getWidth(), textBounds.getHeight()
                    );
                }
                boolean screenSpaceAvail = screenRealEstate.addRect(textBounds);
                if (screenSpaceAvail) {
                    // otherwise, no way we can put a label for this tick on
                    // screen
                    g.setColor(_fgColor);
                    // The tick rises 3 px thick from baseY to 5 px above the label top.
                    DrawingUtils.drawThickLine(
                            g, x, baseY, x, baseY - ((int) textBounds.getHeight() + 5),
                            3
                    );
                    // The y passed is the label bottom, that is baseY.
                    Formatter.drawCleanString(
                            text, g, font, (int) textBounds.getX(),
                            (int) (textBounds.getY() + textBounds.getHeight()),
                            0d, _fgColor, _bgColor
                    );
                }
            }
            curLon += tickDelta;
        }


        // *** VERTICAL TICKMARKS ***
        // ** LEFT SIDE **
        // get the view point at y=0 and x=0
        screenPoint = new Point2D.Double(0f, 0f);
        Point2D.Double upperLeftViewPoint = new Point2D.Double();
        upperLeftViewPoint = screen2View
                .xform(screenPoint, upperLeftViewPoint);

        // calculate first latitude in view that is 'even'
        double minVert = lowerLeftViewPoint.getY();
        double maxVert = upperLeftViewPoint.getY();
        val = DrawingUtils.calculateTicks(minVert, maxVert, _approxNTicks);
        // The absolute value keeps a negative count from calculateTicks from skipping the loop.
        nTicks = Math.abs((int) val[0]);
        minTickValue = val[1];
        tickDelta = val[2];
        curLat = minTickValue;
        // Unlike the bottom edge, values outside the view y range of the left edge are skipped
        // before transforming.
        for (curTick = 0; curTick < nTicks; curTick++) {
            // check that we're in bounds
            if (curLat < minVert || curLat > maxVert) {
                // keep going
                curLat += tickDelta;
                continue;
            }
            // w/ curLat we know curLon too
            curLon = upperLeftViewPoint.getX();
            // w/ curLon, curLat, we can find curScreenPoint
            curScreenPoint = view2Screen.xform(
                    new Point2D.Double(curLon, curLat),
                    new Point2D.Double()
            );
            int y = (int) curScreenPoint.getY();
            if (y < 0 || y > view.getHeight()) {
                // if this tickmark is not on screen
                curLat += tickDelta;
                continue;
            }
            // now we have y(screen), curLat(view)
            // draw a label for this latitude at the left edge
            String text = _numberFormat.format(curLat);
            // check that this tick can be plotted w/o overpainting others or
            // falling off the screen
            textBounds = fontMetrics.getStringBounds(text, g);
            // draw text at x=0 and centered on y
            textBounds.setRect(
                    0, y - Math.round((float) textBounds.getHeight() / 2f),
                    textBounds.getWidth(), textBounds.getHeight()
            );
            // A label that overlaps the top row or reaches baseY is moved inside. Above the top it
            // goes to y = 0. Below baseY it ends at baseY: a 15 px label at 290 with baseY 297
            // moves to 282.
            if (textBounds.contains(0, 0) || textBounds
                    .contains(0, baseY)) {
                // move the tick to the edge of screen
                int newY =
                        moveToEdgeOfVerticalScreen(textBounds, baseY);
                textBounds.setRect(
                        textBounds.getX(), newY,
                        textBounds.getWidth(), textBounds.getHeight()
                );
            }
            boolean screenSpaceAvail = screenRealEstate.addRect(textBounds);
            if (screenSpaceAvail) {
                // otherwise, no way we can put a label for this tick on screen
                g.setColor(_fgColor);
                // Tick spans the label column at this y, 3 px thick.
                DrawingUtils.drawThickLine(g, 0, y, leftColumnWidth, y, 3);
                // Unlike the bottom labels, the y passed here is the label top.
                Formatter.drawCleanString(
                        text, g, font, (int) textBounds.getX(),
                        (int) textBounds.getY(),
                        0d, 1d, _fgColor,
                        _bgColor
                );
            }
            curLat += tickDelta;
        }
    }


    //*** PRIVATE METHODS ***

    private int moveToEdgeOfVerticalScreen(
            Rectangle2D rectangle, int screenHeight
    ) {
        // Returns the new top y. A rectangle that neither starts above 0 nor passes screenHeight
        // also gets 0.
        if (rectangle.getY() < 0) {
            return 0;
        }
        if (rectangle.getY() + rectangle.getHeight() > screenHeight) {
            return (screenHeight - (int) rectangle.getHeight());
        }
        return 0;
    }

    /**
     * Returns the new left x: 0 when the rectangle starts left of 0, otherwise the value that puts
     * its right edge on screenWidth. A rectangle that overflows neither side gets 0.
     */
    private int moveToEdgeOfHorizScreen(Rectangle2D rectangle, int screenWidth) {
        if (rectangle.getX() < 0) {
            return 0;
        }
        if (rectangle.getX() + rectangle.getWidth() > screenWidth) {
            return (screenWidth - (int) rectangle.getWidth());
        }
        return 0;
    }

    @Override
    public String getXMLElementName() {
        // Must match the PostRenderer element used in the XML configuration.
        return "PostRenderer";
    }
}
