package edu.lorvalix.rap.jade.view.renderer;

import edu.lorvalix.rap.jade.appcore.InvalidXMLException;
import edu.lorvalix.rap.jade.appcore.JadeXMLizableImpl;
import edu.lorvalix.rap.jade.view.DLContainerView;
import edu.lorvalix.rap.jade.view.DLContainerViewPostRenderer;
import edu.lorvalix.rap.jade.xform.Space;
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
 * LatLonRefTickPostRenderer renders latitude and longitude labels on the
 * edges of the view area.
 * 
 */
public class LatLonRefTickPostRenderer
	extends JadeXMLizableImpl
	implements DLContainerViewPostRenderer {

	// member variables

	private static NumberFormat _numberFormat = new DecimalFormat("####.#######");
	/**
	 * Only a hint passed to DrawingUtils.calculateTicks; the number of ticks actually drawn comes
	 * from its result.
	 */
	private int _approxNTicks = 10; 
	
	// xml Attribute constants

	private static final String FG_COLOR_ATTR 		= "foregroundColor";
	private static final String BG_COLOR_ATTR 		= "backgroundColor";
	private static final String FONT_STYLE_ATTR 	= "fontStyle";
	private static final String FONT_SIZE_ATTR 		= "fontSize";


	// rendering variables

	private Color _fgColor		= Color.WHITE;
	private Color _bgColor 		= Color.BLACK;
	private int _fontStyle 		= Font.BOLD;
	private int _fontSize 		= 12;

	public void resolveXMLObjectRefs(Element rootElement, Map bucket) 
		throws Exception {

		// add ability for subclasses to resolve child objects
		super.resolveXMLObjectRefs(rootElement, bucket);

		// first convert the attributes to the appropriate objects
		if (rootElement.getAttribute(FG_COLOR_ATTR) != null) {
			String value = rootElement.getAttribute(FG_COLOR_ATTR).getValue();
			try {
				_fgColor = ColorParser.parseColor(value);
			} catch (Exception e) {
				throw new InvalidXMLException("LatLonRefTickPostRenderer " +
					"could not parse foreground color from RGB value \"" +
					value + "\". Must be in the form color=\"[0..255],[0..255],"
					+ "[0..255]\". Root cause:\n" + e.getMessage());
			}
		} 

		// background color
		if (rootElement.getAttribute(BG_COLOR_ATTR) != null) {
			String value = rootElement.getAttribute(BG_COLOR_ATTR).getValue();
			try {
				_bgColor = ColorParser.parseColor(value);
			} catch (Exception e) {
				throw new InvalidXMLException("LatLonRefTickPostRenderer " +
					"could not parse background color from RGB value \"" +
					value + "\". Must be in the form color=\"[0..255]," +
					"[0..255],[0..255]\". Root cause:\n" + e.getMessage());
			}
		} 

		// foreground and background must differ or the text is invisible
		if (_fgColor.equals(_bgColor)) {
			// Checked after both colors are read, so defaults count too: giving only
			// backgroundColor="255,255,255" fails because the foreground default is white. The
			// setters do not repeat this check.
			throw new InvalidXMLException("LatLonRefTickPostRenderer has the " +
				"same background and foreground color, cannot render");
		}
		
		// fontStyle 
		if (rootElement.getAttribute(FONT_STYLE_ATTR) != null) {
			String value = rootElement.getAttribute(FONT_STYLE_ATTR).getValue();
			// Matching is exact and case-sensitive, so "bold" or "Bold" is rejected.
			if (!value.equals("PLAIN") && !value.equals("BOLD") &&
					!value.equals("ITALIC")) {
				throw new InvalidXMLException("LatLonRefTickPostRenderer could " +
					"not parse the fontStyle" + "attribute. Must be PLAIN, BOLD " +
					"or ITALIC.");
			} else {
				if (value.equals("BOLD")) {
					_fontStyle = Font.BOLD;
				} else if (value.equals("ITALIC")) {
					_fontStyle = Font.ITALIC;
				} else {
					_fontStyle = Font.PLAIN;
				}
			}
		}

		// fontSize 
		if (rootElement.getAttribute(FONT_SIZE_ATTR) != null) {
			try {
				_fontSize =
					rootElement.getAttribute(FONT_SIZE_ATTR).getIntValue();
			} catch (DataConversionException e) {
				throw new InvalidXMLException("LatLonRefTickPostRenderer could " +
					"not parse the fontSize" + "attribute. Must be an integer.");
			}
		}
	}
	
	public void setForegroundColor(Color color) {
		_fgColor = color;
	}


	public Color getForegroundColor() {
		return _fgColor;
	}

	
	public void setBackgroundColor(Color color) {
		_bgColor = color;
	}

	
	public Color getBackgroundColor() {
		return _bgColor;
	}

	
	public void setFontStyle(int font_style) {
		_fontStyle = font_style;
	}

	
	public int getFontStyle() {
		return _fontStyle;
	}

	
	public void setFontSize(int font_size) {
		_fontSize = font_size;
	}

	
	public int getFontSize() {
		return _fontSize;
	}

	
	public void render(DLContainerView view, Graphics g) {
		
		/////////////////////////////////////////
		// create the neccesary transformations
		
		ViewSpaceCoordinator vsc = view.getViewSpaceCoordinator();
		Xform screen2World = XformFactory.getInstance().createXform(vsc,
			new XformSpaceSpan(SpaceType.SCREEN, SpaceType.WORLD));
		Xform world2Screen = XformFactory.getInstance().createXform(vsc,
			new XformSpaceSpan(SpaceType.WORLD, SpaceType.SCREEN));

		// need to subtract 3 or the text and tick marks will end up on the edge
		int baseY = view.getHeight() - 3; 

		////////////////////////
		// track the screen real estate to avoid text overlaps

		ScreenRealEstate sreTracker = new ScreenRealEstate(view.getWidth(), 
			view.getHeight());

		// Length in pixels of the lat tick marks; it is part of the left column width.
		int lineWidth = 8; 

		// calculate appropriate sizes
		// font
		Font f = new Font(g.getFont().getName(), _fontStyle, _fontSize);
		FontMetrics fm = g.getFontMetrics(f);
		// Widest expected lat label plus the tick length. Lon labels starting inside this column
		// are dropped so they stay clear of the lat labels on the left edge.
		int leftColumnWidth = (int) (
			fm.getStringBounds("-90N", g).getWidth() + lineWidth);

		////////////////////////
		// lower left and lower right of the screen in world coordinates

		// first create the points we are interested in translating from
		// screen point
		Point2D.Double screenPoint = new Point2D.Double(0, baseY);
		// world point
		Point2D.Double lowerLeftWorldPoint = new Point2D.Double(); 
		// transform the point to world space coordinates
		lowerLeftWorldPoint = 
				screen2World.xform(screenPoint, lowerLeftWorldPoint);

		// now get the lower right point
		screenPoint = new Point2D.Double(view.getWidth(), baseY);
		// Both bottom corners are taken at baseY, so the lon ticks cover the world x range visible
		// along the bottom edge.
		Point2D.Double lowerRightWorldPoint = new Point2D.Double();
		lowerRightWorldPoint = 
			screen2World.xform(screenPoint, lowerRightWorldPoint);

		// now get the top and bottom values of marks we should make
		// note, this is in degrees latlon, but whatever...
		double val[] = DrawingUtils.calculateTicks(lowerLeftWorldPoint.getX(), 
			lowerRightWorldPoint.getX(), _approxNTicks);

		// nTicks is the number of ticks to display
		int nTicks = (int) val[0];
		// minTickValue is the minimum value that a tick
		// should and will be displayed for
		double minTickValue = val[1];
		// tickDelta is the difference between the value
		// each tick should be
		double tickDelta = val[2];

		// draw horizontal lon ticks
		double curLon = minTickValue;
		// val holds the tick count, the first tick value and the step, so tick i is at
		// minTickValue + i * tickDelta.
		for (int curTick = 0 ; curTick < nTicks ; curTick ++) {
			
			// the lon ticks sit on the bottom edge of the view
			double curLat = lowerLeftWorldPoint.getY();

			// get the screen point at which to draw the tick
			Point2D.Double curScreenPoint = world2Screen.xform(
				new Point2D.Double(curLon, curLat), new Point2D.Double());

			int x = (int) curScreenPoint.getX();

			// skip ticks that fall outside the width of the screen
			if (x < 0 || x > view.getWidth()) {
				// Advance before skipping so that later ticks keep their values.
				curLon += tickDelta;
				continue;
			}
			
			String text = this.getLonString(curLon);

			Rectangle2D textBounds = fm.getStringBounds(text, g);

			// change the rectangle to correspond to where we will start
			// drawing the string
			int textX = x - (int)(textBounds.getWidth() / 2);
			textBounds.setRect(textX, baseY - (int)textBounds.getHeight(), 
				textBounds.getWidth(), textBounds.getHeight());

			// keep the lon labels clear of the lat label column
			if (textX > leftColumnWidth)  { 

				// if the textBounds overlaps with the right edge of the view
				// space then move it back onto the screen
				if (textBounds.contains(view.getWidth() - 1, baseY)) {
					// Pulls a label that would hang past the right edge back, so that it ends at
					// the view width.
					int newX = this.moveToEdgeOfHorizScreen(textBounds, 
						view.getWidth());
					textBounds.setRect(newX, textBounds.getY(),
						textBounds.getWidth(), textBounds.getHeight());
				}

				// see if this rectangle is in the avaliable space
				boolean screenSpaceAvail = sreTracker.addRect(textBounds);

				// All lon labels are registered in sreTracker before any lat label, so they claim
				// space first.
				if (screenSpaceAvail) {
					g.setColor(_fgColor);

					// The tick rises from baseY to 5 pixels above the label height.
					DrawingUtils.drawThickLine(g, x, baseY, x, 
						baseY - ((int)textBounds.getHeight() + 5), 3);

					Formatter.drawCleanString(text, g, f, (int)textBounds.getX(),
						(int)(textBounds.getY() + textBounds.getHeight()), 0, 
						_fgColor, _bgColor);
				}
			}

			// increment for next time
			curLon += tickDelta;
		}

		////////////////////////
		// upper left to get worldlatlonbounds

		// first create the points we are interested in translating from
		// screen point (x, y) from the upper left of screen coordinates
		screenPoint = new Point2D.Double(0, 0);
		// world point
		Point2D.Double upperLeftWorldPoint = new Point2D.Double();
		// transform the point to world space coordinates
		upperLeftWorldPoint = 
				screen2World.xform(screenPoint, upperLeftWorldPoint);

		// draw vertical lat ticks

		// get the viewbounds in lat to keep them on the screen
		double minLat = Math.min(upperLeftWorldPoint.getY(), 
			lowerLeftWorldPoint.getY());
		double maxLat = Math.max(upperLeftWorldPoint.getY(), 
			lowerLeftWorldPoint.getY());

		// get the maxbounds of latlon in the world to keep ticks from
		// drawing there
		Space s;
		// Lat ticks are limited to the world space's y extent as well as to the view, so no
		// latitude outside the world is labelled.
		s = view.getViewSpaceCoordinator().getSpace(SpaceType.WORLD); 

		double minWorldLat = s.getOrigin().getY();
		double maxWorldLat = s.getMaxExtent().getY();

		// if we are in any of these bad states then fix so we make sure
		// ONLY valid ticks are drawn
		if (minLat < minWorldLat)
			minLat = minWorldLat;

		// If the view lies wholly beyond one end of the world, both bounds collapse onto that end
		// and at most one tick value fits.
		if (minLat > maxWorldLat)
			minLat = maxWorldLat;

		if (maxLat > maxWorldLat)
			maxLat = maxWorldLat;

		if (maxLat < minWorldLat)
			maxLat = minWorldLat;

		// now get the top and bottom values of marks we should make
		// note, this is in degrees latlon, but whatever...
		val = DrawingUtils.calculateTicks(minLat, maxLat, _approxNTicks);

		// nTicks is the number of ticks to display
		nTicks = Math.abs((int) val[0]);
		// minTickValue is the minimum value that a tick should
		// and will be displayed for
		minTickValue = val[1];			
		// tickDelta is the difference between the value each tick
		// should be
		tickDelta = val[2];

		// display the ticks
		double curLat = minTickValue;
		for (int curTick = 0 ; curTick < nTicks ; curTick ++) {
			// if the tick would be off the edge of the screen, don't worry
			// about it
			if (curLat < minLat || curLat > maxLat) {
				// Same stepping rule as the lon loop: advance before skipping.
				curLat += tickDelta;
				continue;
			}

			// the lat ticks sit on the left edge of the view
			curLon = upperLeftWorldPoint.getX();

			// get the screen point at which to draw the tick
			Point2D.Double curScreenPoint = world2Screen.xform(
				new Point2D.Double(curLon, curLat), new Point2D.Double());

			int y = (int)curScreenPoint.getY();

			// A latitude inside the bounds can still map off screen, so the pixel row is checked
			// as well.
			if (y < 0 || y > view.getHeight()) {
				curLat += tickDelta;
				continue;
			}
			
			String text = getLatString(curLat);

			// The label is centred on the tick: a 15 pixel high label starts at y - 8, since 7.5
			// rounds up.
			Rectangle2D textBounds = fm.getStringBounds(text, g);

			// change the rectangle to correspond to where we will start
			// drawing the string
			textBounds.setRect(0, y - Math.round(
				(float)textBounds.getHeight() / (float)2), 
				textBounds.getWidth(), textBounds.getHeight());

			// if the textBounds overlaps with the top or bottom edge of the
			// view space then move it back onto the screen
			if (textBounds.contains(0, 0) || textBounds.contains(0, baseY)) {
				// The bottom limit passed is baseY, not the view height, which keeps the same 3
				// pixel margin as the lon labels.
				int newY = this.moveToEdgeOfVerticalScreen(textBounds, baseY);
				textBounds.setRect(textBounds.getX(), newY, textBounds.getWidth(),
					textBounds.getHeight());
			}

			// see if this rectangle is in the avaliable space
			boolean screenSpaceAvail = sreTracker.addRect(textBounds);

			if (screenSpaceAvail) {
				
				g.setColor(_fgColor);

				// Lat ticks run from the left edge across the whole label column.
				DrawingUtils.drawThickLine(g, 0, y, leftColumnWidth, y, 3);

				Formatter.drawCleanString(text, g, f, (int)textBounds.getX(),
					(int)textBounds.getY(), 0, 1.0, _fgColor, _bgColor);
			}
			// increment for next loop
			curLat += tickDelta;
		}
	}

	/**
	 * Returns the y position that keeps the rectangle within the screen
	 * height; 0 when no move is needed.
	 */
	private int moveToEdgeOfVerticalScreen(Rectangle2D rectangle, 
			int screenHeight) {

		// Callers only invoke this when the rectangle covers the top or bottom edge; 0 is also the
		// top position.
		if (rectangle.getY() < 0) {
			return 0;
		}

		if (rectangle.getY() + rectangle.getHeight() > screenHeight) {
			return screenHeight - (int)rectangle.getHeight();
		}

		return 0;
	}

	/**
	 * Returns the x position that keeps the rectangle within the screen
	 * width; 0 when no move is needed.
	 */
	private int moveToEdgeOfHorizScreen(Rectangle2D rectangle,
			int screenWidth) {

		if (rectangle.getX() < 0) {
			return 0;
		}

		if (rectangle.getX() + rectangle.getWidth() > screenWidth) {
			return screenWidth - (int)rectangle.getWidth();
		}

		return 0;
	}


	protected String getLatString(double lat) {
		if ( lat < -90 || lat > 90 ) {
			// Out-of-range values are wrapped over a 180 degree span, e.g. 100 → 190 % 180 = 10 →
			// -80, labelled "80S".
			lat += 90;
			lat = ((lat % 180) + 180) % 180;
			lat -= 90;
		}

		if ( lat < 0 ) {
			// The shared format prints up to seven decimals and drops trailing zeros: -12.5 →
			// "12.5S", -10.0 → "10S".
			return _numberFormat.format(Math.abs(lat)) + "S";
		} else {
			return _numberFormat.format(lat) + "N";
		}
	}

	protected String getLonString(double lon) {
		if ( lon < -180 || lon > 180 ) {
			// Out-of-range values are wrapped over a 360 degree span, e.g. 190 → 370 % 360 = 10 →
			// -170, labelled "170W".
			lon += 180;
			lon = ((lon % 360) + 360) % 360;
			lon -= 180;
		}

		if ( lon < 0 ) {
			return _numberFormat.format(Math.abs(lon)) + "W";
		} else {
			return _numberFormat.format(lon) + "E";
		}
	}
	
	public String getXMLElementName() {
		return "PostRenderer";
	}
}
