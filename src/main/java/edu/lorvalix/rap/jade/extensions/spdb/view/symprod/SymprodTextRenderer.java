/*
 * Draws the text of a symprod TextObject onto a view's Graphics. render handles objects not
 * flagged usually-hidden, and renderToolTip handles only those that are flagged, at a given screen
 * location and with a background; both go through doRender. doRender picks a font (the object's
 * own or the shared static default), projects the world origin to screen pixels, applies the pixel
 * offset and alignment, then hands the text to Formatter. The Graphics font is swapped for the
 * drawing and put back afterwards. getRenderDimensions measures the pixel size of possibly
 * multi-line text.
 */
package edu.lorvalix.rap.jade.extensions.spdb.view.symprod;

import edu.lorvalix.rap.jade.view.DataLayerView;
import edu.lorvalix.rap.jade.view.renderer.RendererException;
import edu.lorvalix.rap.jade.xform.SpaceType;
import edu.lorvalix.rap.jade.xform.ViewSpaceCoordinator;
import edu.lorvalix.rap.jade.xform.Xform;
import edu.lorvalix.rap.jade.xform.XformFactory;
import edu.lorvalix.rap.jade.xform.XformSpaceSpan;
import edu.lorvalix.rap.spdbFormats.symprod.PixelPoint;
import edu.lorvalix.rap.spdbFormats.symprod.SymprodObject;
import edu.lorvalix.rap.spdbFormats.symprod.TextObject;
import edu.lorvalix.rap.spdbFormats.symprod.WorldPoint;
import edu.lorvalix.rap.util.swing.Formatter;
import edu.lorvalix.rap.util.transfer.CopySettings;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.logging.Logger;

public class SymprodTextRenderer extends SymprodObjectRenderer {

    private Logger _log = Logger.getLogger( SymprodTextRenderer.class.getName() );
    /** The Font to use if there is no Font specified in a given _objectToRender */
    private static Font _defaultRenderingFont = new Font("Serif", Font.PLAIN, 11 );

    public SymprodTextRenderer() {}

    public SymprodTextRenderer(SymprodTextRenderer copy) {}

    /** 
     * Returns the default Font to use when rendering SymprodTextObejcts that
     * do not have a specified Font.
     * @return Font default font to use in rendering
     */
    public static Font getDefaultRenderingFont() {
        return _defaultRenderingFont;
    }

    /**
     * Draws only SymprodObjects that are not usually hidden. It passes a null location so that
     * doRender uses the projected origin, and false so that no background is drawn.
     */
    public void render( DataLayerView dlView, Object objectToRender, boolean selected,
    		Point2D.Double screenPoint, Rectangle screenBounds, Graphics g )
    		throws RendererException {
    	
    	//dont' render a tootip
    	if ((objectToRender != null) && (objectToRender instanceof SymprodObject)) {
    		SymprodObject sprodObj = (SymprodObject) objectToRender;
    		if (!sprodObj.isUsuallyHidden()) {
    			doRender(objectToRender, g, dlView, null, false);
    		}
    	}
    }
    /**
     * The caller must pass a TextObject, or an IllegalArgumentException is thrown; screenLocation,
     * when not null, replaces the projected world origin as the anchor.
     */
    public void doRender(Object objectToRender, Graphics g, DataLayerView dlView, Point screenLocation, boolean renderBackground) {
        if ( ! ( objectToRender instanceof TextObject ) ) {
            throw new IllegalArgumentException("Cannot render an object (of type " +
                objectToRender.getClass().getName()+")that is not an instance of a PolylineObject");
        }

        TextObject textObject = (TextObject) objectToRender;

        Font old_font = g.getFont();
        // The bounds are the view's own size anchored at (0,0), and they are used only to skip
        // text whose anchor falls outside the view.
        Rectangle screenBounds = new Rectangle(dlView.getWidth(), dlView.getHeight());
        Font font = textObject.getFont();
        if( font == null ) {
            font = getDefaultRenderingFont();
        }

        String text = textObject.getText();
        // Whitespace-only text returns here, before the Graphics font is changed, so nothing needs
        // restoring.
        if ( text.trim().equals("") ){
        	return;
        }

        PixelPoint offset = textObject.getOffset();

        int vertAlignment = textObject.getVertAlignment();
        int horizAlignment = textObject.getHorizAlignment();

        Color backgroundColor = textObject.getBackgroundColor();
        Color foregroundColor = textObject.getForegroundColor();

        WorldPoint origin = textObject.getOrigin();

        ViewSpaceCoordinator vsc = dlView.getViewSpaceCoordinator();

        // The font can only still be null here if setDefaultRenderingFont was given null.
        if( font == null ) {
            throw new IllegalStateException( "No Font found to render with" );
        }


        g.setFont( font );

        Xform xformToUse = XformFactory.getInstance().createXform(vsc,
                           new XformSpaceSpan( SpaceType.WORLD, SpaceType.SCREEN ));

        // Longitude is used as x and latitude as y for the WORLD to SCREEN transform.
        Point2D.Double screenOrigin = xformToUse.xform( new Point2D.Double( origin.getLongitude(), origin.getLatitude() ), new Point2D.Double() );

        int text_origin_x = (int) screenOrigin.getX();
        int text_origin_y = (int) screenOrigin.getY();

        // Tooltip path: the mouse location given by renderToolTip overrides the projected origin.
        if (screenLocation != null) {
        	text_origin_x = (int) screenLocation.getX();
        	text_origin_y = (int) screenLocation.getY();	
        }
        
        // The font set above must be restored on this early exit, as on the normal path.
        if( ! screenBounds.contains(text_origin_x, text_origin_y ) ) {
            g.setFont(old_font);
            return;
        }

        FontMetrics metrics = g.getFontMetrics(font);
        // Screen y grows downward, so the Y offset is subtracted to move text up while the X
        // offset is added; for example, an anchor of (100,200) with offset (5,10) becomes
        // (105,190).
        text_origin_y -= offset.getY();
        text_origin_x += offset.getX();

        // 1 = top, 2 = middle; anything else stays on the baseline
        switch( vertAlignment ) {
            case SymprodObject.TEXT_VERT_ALIGN_TOP:
                // Top alignment pushes the baseline down a full line height so the text hangs
                // below the anchor; with a height of 14, y goes from 190 to 204, and center
                // alignment would add 7 instead.
                text_origin_y += metrics.getHeight();
                break;

            case SymprodObject.TEXT_VERT_ALIGN_CENTER:
                text_origin_y += (metrics.getHeight()/2);
                break;
            default:
                break;
        }

        // 2 = center, 3 = right; anything else stays left aligned
        switch( horizAlignment ) {
            default:
                break;
            case SymprodObject.TEXT_HORIZ_ALIGN_CENTER:
                // Centering shifts left by half the string width; a 60-pixel-wide string moves 30
                // pixels left, and right alignment moves it the full 60.
                text_origin_x -= (metrics.stringWidth(text)/2);
                break;
            case SymprodObject.TEXT_HORIZ_ALIGN_RIGHT:
                text_origin_x -= metrics.stringWidth(text);
                break;

        }

        // g.getFont() is the font chosen above, and renderBackground is true only on the tooltip
        // path.
        Formatter.drawCleanNewlineString(text, g, g.getFont(), text_origin_x, text_origin_y, 0, foregroundColor, backgroundColor, 4, renderBackground);
		
        // restore original font
        g.setFont(old_font);
    }
    /**
     * Specifies the default Font to use when rendering SymprodTextObejcts that
     * do not have a specified Font.
     * @param font default font to use in rendering
     */
    public static void setDefaultRenderingFont(Font font) {
        _defaultRenderingFont = font;
    }

	/**
	 * Counterpart of render that draws only usually-hidden objects, anchored at screenLocation and
	 * with a background.
	 */
	public void renderToolTip(Object object, Point screenLocation,
			Dimension screenBounds, Graphics g, DataLayerView dlView) {
		//render a tooltip if its specified as usuallyHidden
		if ((object != null) && (object instanceof SymprodObject)) {
     		SymprodObject sprodObj = (SymprodObject) object;
			if (sprodObj.isUsuallyHidden()) {
				doRender(object, g, dlView, screenLocation, true);
			}
     	}
		
	}
	
    /**
     * Determine the size of the dimensions required to render the specified
     * SymprodTextObject.
     * @return the required size
     */
	public Dimension getRenderDimensions(Object obj, Graphics graphics, DataLayerView dlv) {
		// Any object that is not a TextObject makes this cast throw ClassCastException.
		TextObject textObj = (TextObject)obj;

	    // Measures with the Graphics' current font, not the TextObject's font, so the result
	    // depends on what font is set on graphics when this is called.
	    FontMetrics metrics = graphics.getFontMetrics();
	        
	    // Each line is measured separately; for "ab\ncd" the heights of both lines are summed and
	    // the wider line's width is kept. String.split drops trailing empty lines.
	    String[] lines = (textObj.getText()).split("\n");
	        
	    int maxLineWidthPixels = 0;
	    int totalHeight = 0;
	    for (String line : lines) 
	    {
	    	Rectangle2D bounds = metrics.getStringBounds(line, graphics);
			// The running total is truncated to int after each line, so fractional heights are
			// lost line by line.
			totalHeight = (int) (totalHeight + bounds.getHeight());
	        int lineWidthPixels = (int) bounds.getWidth();	        
	        if(lineWidthPixels > maxLineWidthPixels) {
	        	maxLineWidthPixels = lineWidthPixels;
	    	}	        
	    }
			    
	    Dimension dim = new Dimension(maxLineWidthPixels, totalHeight);
		return dim;
	}
	
    
    /* Doesn't matter, we don't actually copy anything.
     * @see edu.lorvalix.rap.util.transfer.Copyable#copy(edu.lorvalix.rap.util.transfer.CopySettings)
     */
	public Object copy(CopySettings settings) throws Exception {
		// Returns a new renderer through the copy constructor; the default font is static, so it
		// is shared anyway.
		return new SymprodTextRenderer(this);
	}
	public boolean isCopyable() {
		return true;
	}
}
