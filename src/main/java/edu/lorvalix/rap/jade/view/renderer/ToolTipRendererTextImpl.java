package edu.lorvalix.rap.jade.view.renderer;

import edu.lorvalix.rap.jade.appcore.JadeXMLUtils;
import edu.lorvalix.rap.jade.view.DataLayerView;
import edu.lorvalix.rap.util.log.LoggerUtils;
import edu.lorvalix.rap.util.log.RapLogLevel;
import edu.lorvalix.rap.util.swing.Formatter;
import edu.lorvalix.rap.util.transfer.CopySettings;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.Map;
import java.util.logging.Logger;

import org.jdom.Element;

/**
 * A very basic tooltip renderer that is not wiki-text formatted, using
 * plain newlines for formatting.
 *
 */
public class ToolTipRendererTextImpl
	    extends POIRenderer implements ToolTipRenderer {
	
    /**
     * Shared by all instances; failures while measuring or reading tooltip text are logged here
     * and do not stop rendering.
     */
    private static final Logger _log =
	    Logger.getLogger(ToolTipRendererTextImpl.class.getName());
    public static final String HEADER_COLOR_ELEM_NAME = "HeaderColor";
    public static final String BODY_COLOR_ELEM_NAME = "BodyColor";
    public static final String OUTLINE_COLOR_ELEM_NAME = "OutlineColor";
    public static final String HEADER_FONT_ELEM_NAME = "HeaderFont";
    public static final String BODY_FONT_ELEM_NAME = "BodyFont";

    //Default Font.
    private static final Font DEFAULT_FONT = new Font("Dialog", Font.PLAIN, 10);
 
    //Indent for lines of text inside box, defaults to 20 pixels.
    private static final int TEXT_INDENT = 20;
    
    //Default header background color.
    private static final Color HEADER_BCKGRD_COLOR = new Color(255, 153, 153);
    
    private static final Color BODY_BCKGRD_COLOR = Color.white;

    private Font _font = DEFAULT_FONT;
    private Font _headerFont = DEFAULT_FONT;
    private Color _headerColor = HEADER_BCKGRD_COLOR;
    private Color _bodyColor = BODY_BCKGRD_COLOR;
    /**
     * Null means no outline is drawn and no extra width is reserved for one.
     */
    private Color _outlineColor = null;

    protected String _toolTipText = null;

    // *** CONSTRUCTORS ***

    public ToolTipRendererTextImpl() {
    }
		
    public ToolTipRendererTextImpl(Font font) {
	if (font == null)
	    throw new NullPointerException(
		    "Cannot set null font in ToolTipRendererImpl() ");
	_font = font;
    }

    public Object copy(CopySettings settings) throws Exception {
	// Fonts, colors and text are carried over by reference. Outline and header font are assigned
	// directly because the setters would drop a null outline or are private.
	ToolTipRendererTextImpl text =
		(ToolTipRendererTextImpl) super.copy(settings);

	text.setFont((getFont()));
	text.setBodyColor(getBodyColor());
	text.setHeaderColor(getHeaderColor());
	text._headerFont = _headerFont;
	text._outlineColor = _outlineColor;
	text._toolTipText = _toolTipText;

	return text;
    }

    /**
     * {@inheritDoc}
     */
    public Color getBodyColor() {
	return _bodyColor;
    }

    public Font getFont() {
	return _font;
    }

    /**
     * {@inheritDoc}
     */
    public Color getHeaderColor() {
	return _headerColor;
    }

    /**
     * {@inheritDoc}
     */
    public Color getOutlineColor() {
	return _outlineColor;
    }

    /**
     * {@inheritDoc}
     */
    public String getToolTipText(Object objectToRender) {
	// The object to render is ignored; every object gets the same stored text.
	return _toolTipText;
    }

    /**
     * {@inheritDoc}
     */
    public void setToolTipText(String text) {
		_toolTipText = text;
    }

    /**
     * {@inheritDoc}
     */
    final public void render(DataLayerView dlv, Object objectToRender,
		    boolean selected, Point screenPoint, Rectangle zoomBounds,
		    Graphics g) throws RendererException {
    }

    // add code to compute height/width of the render text
    public Dimension getRenderDimensions(Object objectToRender, Graphics g,
		    DataLayerView dlv) {
	// The first counted line is measured with the header font and every later line with the body
	// font, which matches how renderToolTip draws them.
	FontMetrics header_fm = g.getFontMetrics(_headerFont);
	FontMetrics body_fm = g.getFontMetrics(_font);
	FontMetrics fm = header_fm;
	int width = 0;
	int height = 0;
	String thisLine;
	int thisWidth;

	String toolTipText = getToolTipText(objectToRender);
	if (toolTipText == null)
	    return new Dimension(width, height);

	StringReader is = new StringReader(toolTipText);
	BufferedReader data = new BufferedReader(is);
	try {
	    // The reader is not used after reset(). For text longer than 4000 characters reset()
	    // throws IOException, which is only logged, and the sizes measured so far are still
	    // returned.
	    data.mark(4000);
        boolean header = true;
	    thisLine = "";
	    while ((thisLine = data.readLine()) != null) {
		// A line that is exactly one space adds no width but still takes one line of height. Empty
		// lines and lines of other whitespace are counted.
		if (thisLine.equals(" ")) {
		    height++;
		    fm = body_fm;
		    continue;
		}
		// Adds 6 px of padding and the 20 px indent, so a 100 px line needs 126 px.
		thisWidth = fm.stringWidth(thisLine) + 6 + TEXT_INDENT;
		if (thisWidth > width)
		    width = thisWidth;
		height++;
		// use header font just for first line
		fm = body_fm;
	    } 
	    data.reset();
	} catch (IOException ioe) {
	    _log.log(RapLogLevel.DVLPR_WARNING,
				"Exception trying to read tooltip text:" + ioe);
	    LoggerUtils.logStackTrace(_log, ioe);
	}
	// add outline space if necessary
	if (getOutlineColor() != null)
	    width = width + 4;
	// Header line plus body lines. For example, with a 16 px header, 13 px body and 4 lines: 16 +
	// 3 * 13 = 55.
	return new Dimension(width, header_fm.getHeight()
			+ (height - 1) * body_fm.getHeight());
    }

    public void renderToolTip(Object POI, Point screenLocation, Dimension size,
		    Graphics g, DataLayerView dlv) {
	Graphics2D g2d = (Graphics2D) g;
	// The fills below always use the measured size. The passed size only matters when it is null.
	Dimension outerSize = getRenderDimensions(POI, g2d, dlv);
	if (size == null)
	    size = outerSize;
	int outer_border_left = 0;
	int baseline;
	// Starting at the header ascent puts the top of the first line at screenLocation.y.
	baseline = g2d.getFontMetrics(_headerFont).getAscent();
	// header font is first line
	int font_height = g2d.getFontMetrics(_headerFont).getHeight();
	// body font height is later lines
	int body_font_height = g2d.getFontMetrics(_font).getHeight();
	// fill in the outer border, body & header boxes
	if (size != null) {
	    // The body fills the whole box first. The header strip is then painted over its top, one
	    // header line high.
	    g2d.setColor(getBodyColor());
	    // fill in main box
	    g2d.fillRect(screenLocation.x, screenLocation.y,
			    (int) outerSize.getWidth(),
			    (int) outerSize.getHeight());
	    // paint the header box following the paint for the main tool tip
	    // body
	    g2d.setColor(getHeaderColor());
	    // draw a box around the header of height equal to one row of
	    // display text
	    g2d.fillRect(screenLocation.x, screenLocation.y,
			    (int) outerSize.getWidth(), font_height);
	    if (getOutlineColor() != null) {
		// if OutlineColor, draw a black/white separated outline for
		// box
		outer_border_left = 2;
		// A black stroke 2 px larger is drawn first and the outline color is drawn on the exact
		// bounds, giving a two-tone border. The text is shifted 2 px right to clear it.
		g2d.setColor(Color.BLACK);
		g2d.setStroke(new BasicStroke(2));
		g2d.drawRoundRect(screenLocation.x, screenLocation.y,
				(int) outerSize.getWidth() + 2,
				(int) outerSize.getHeight() + 2, 2, 2);
		g2d.setColor(getOutlineColor());
		g2d.setStroke(new BasicStroke(2));
		g2d.drawRoundRect(screenLocation.x, screenLocation.y,
				(int) outerSize.getWidth(),
				(int) outerSize.getHeight(), 2, 2);
		// Stroke is returned to 1 px so later drawing on this Graphics is not thickened.
		g2d.setStroke(new BasicStroke(1));
	    }
	}
	try {
	    String toolTipText = getToolTipText(POI);
	    // Whitespace-only text leaves just the filled boxes.
	    if (toolTipText == null || toolTipText.trim().equals(""))
		return;
	    StringReader stringReader = new StringReader(toolTipText);
	    BufferedReader data = new BufferedReader(stringReader);
	    // go for header
	    Font curFont = _headerFont;
	    // Header text is white only when the header color equals black. Every later line is black
	    // (see below).
	    Color textColor = _headerColor.equals(Color.BLACK) ? Color.WHITE
			    : Color.BLACK; 
		String thisLine;
	    while ((thisLine = data.readLine()) != null) {
			// A single-space line is not drawn, but it still advances the baseline and ends the
			// header styling.
			if (!thisLine.equals(" ")) {
		    // draw some text with an indented text origin if not an empty
		    // line
		    Formatter.drawCleanString(thisLine, g2d, curFont,
					screenLocation.x + outer_border_left + 3,
					screenLocation.y + baseline, 0d,
					textColor, null);
		}
		// change prop's for text on the next line
		baseline += font_height;
		curFont = _font;
		textColor = Color.BLACK;
		font_height = body_font_height;
	    }
	} catch (IOException ioe) {
	    _log.log(RapLogLevel.DVLPR_WARNING,
				"Error reading line from string reader in ToolTipRendererImpl.render().");
	}
    }
	
    /**
     * Each child is optional and an absent one keeps the current value. Null colors from makeColor
     * are ignored by the header and body setters but clear the outline.
     */
    public void resolveXMLObjectRefs(Element element, Map bucket)
		    throws Exception {
	super.resolveXMLObjectRefs(element, bucket);
	Element child;
	child = element.getChild(HEADER_COLOR_ELEM_NAME);
	if (child != null) {
	    Color c = JadeXMLUtils.makeColor(child);
	    setHeaderColor(c);
	}
	child = element.getChild(BODY_COLOR_ELEM_NAME);
	if (child != null) {
	    Color c = JadeXMLUtils.makeColor(child);
	    setBodyColor(c);
	}
	child = element.getChild(OUTLINE_COLOR_ELEM_NAME);
	if (child != null) {
	    Color c = JadeXMLUtils.makeColor(child);
	    setOutlineColor(c);
	}
	child = element.getChild(HEADER_FONT_ELEM_NAME);
	if (child != null)
	    _headerFont = JadeXMLUtils.makeFont(child);
	child = element.getChild(BODY_FONT_ELEM_NAME);
	if (child != null)
	    _font = JadeXMLUtils.makeFont(child);
	return;
    }
	
    /**
     * The outline element is written only when an outline exists, so reading it back leaves the
     * outline at its current value.
     */
    public Element toXML(Map bucket) {
	Element element = super.toXML(bucket);
	element.addContent(JadeXMLUtils.createColorElement(getHeaderColor(),
			HEADER_COLOR_ELEM_NAME));
	element.addContent(JadeXMLUtils.createColorElement(getBodyColor(),
			BODY_COLOR_ELEM_NAME));
	if (getOutlineColor() != null)
	    element.addContent(JadeXMLUtils.createColorElement(
			    getOutlineColor(), OUTLINE_COLOR_ELEM_NAME));
	element.addContent(JadeXMLUtils.createFontElement(_headerFont,
		    HEADER_FONT_ELEM_NAME));
	element.addContent(JadeXMLUtils.createFontElement(_font,
		    BODY_FONT_ELEM_NAME));
	return element;
    }

    public void setBodyColor(Color color) {
	if (color != null)
	    _bodyColor = color;
    }

    public void setFont(Font font) {
	if (font == null)
	    throw new NullPointerException(
		    "Cannot set null font in ToolTipRenderer().setFont() ");
	_font = font;
    }

    public void setHeaderColor(Color color) {
	if (color != null)
	    _headerColor = color;
    }

    /**
     * Accepts null, which turns the outline off.
     */
    private void setOutlineColor(Color color) {
	// anything is ok, null just means no outline
	_outlineColor = color;
    }

    /**
     * Takes the given String and inserts new lines into it, breaking after
     * the first space found past each further lineLength characters.
     * 
     * @param str
     *            the String into which the newlines will be inserted
     * @param lineLength
     *            the number of characters to advance before looking for the
     *            next break
     * @return a version of str which contains newlines
     */
    public String insertNewLines(String str, int lineLength) {
	// lineLength must be positive. The search starts at currLoc + 1, so a space exactly at currLoc
	// is passed over. If no space is found, nothing is inserted and the loop still ends because
	// currLoc keeps growing. Example: "aaaa bbbb cccc dddd eeee" with 10 becomes "aaaa bbbb cccc
	// \ndddd eeee".
	String returnString = str;
	int currLoc = 0;
	int lastPos = 0;
	int remainder = returnString.length() - currLoc;

	while (remainder > lineLength) {

	    currLoc += lineLength;
	    int pos = returnString.indexOf(" ", currLoc + 1);
	    // A space already broken after, past a long word, is not broken after again.
	    if (pos > lastPos) {
		lastPos = pos;
		returnString = returnString.substring(0, pos + 1) + "\n"
				+ returnString.substring(pos + 1);
	    }
	    // Remainder is measured on the lengthened string, so each inserted newline counts toward
	    // the next step.
	    remainder = returnString.length() - currLoc;
	}
	return returnString;
    }
}
