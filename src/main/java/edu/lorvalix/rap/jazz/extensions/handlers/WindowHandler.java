package edu.lorvalix.rap.jazz.extensions.handlers;

import edu.lorvalix.rap.jade.appcore.JAM;
import edu.lorvalix.rap.jade.appcore.JadeXMLizableImpl;
import edu.lorvalix.rap.jade.extensions.app.SimpleJadeApp;
import edu.lorvalix.rap.jadeite.appcore.HandlerException;
import edu.lorvalix.rap.jadeite.appcore.JadeiteConfig;
import edu.lorvalix.rap.jadeite.appcore.JadeiteHandler;
import edu.lorvalix.rap.util.graphics.ColorParser;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import org.jdom.Attribute;
import org.jdom.DataConversionException;
import org.jdom.Element;

/**
 * Handler of the <Window> elements. (core JADE functionality)
 */
public class WindowHandler extends JadeXMLizableImpl implements JadeiteHandler {
	
	   //very basic help text
	   private static final String HELP_TEXT = 
	     "<Window> element (optional, only one of these allowed):\n\n" +
	     "   width = pixel width of the window, if the screen is big enough\n" +
	     "   height = pixel height of the window, if the screen is big enough\n" +
	     "   xOrigin = (optional) pixel x location of the upper left of the window, measured from upper left of the screen\n" +
	     "   yOrigin = (optional) pixel y location of the upper left of the window, measured from upper left of the screen (positive downwards)\n";
	  public static final String WINDOW_ELEMENT = "Window";	// XML element 'Window'
	  public static final String WIDTH_ATTR = "width";				// XML attribute 'width'
	  public static final String HEIGHT_ATTR = "height";			// XML attribute 'height'
	  public static final String X_ATTR = "xOrigin";    		// XML attribute 'xOrigin'
	  public static final String Y_ATTR = "yOrigin";		    // XML attribute 'yOrigin'
	  public static final String BACKGROUND_COLOR_ATTR = "backgroundColor"; // XML attribute 'backgroundColor'
	
	  public static final int MIN_WIDTH = 400;  // Minimum width of the app, in pixels
	  public static final int MIN_HEIGHT = 350; // Minimum height of the app, in pixels
	  
	  private List<String> _handledElementNames = new ArrayList<String>();
	  /**
	   * Must be set through setSwingJadeApp before handleElement is called, or the element is
	   * rejected.
	   */
	  private SimpleJadeApp _app = null;
	
	  /**
	   * Constructor
	   */
	  public WindowHandler(){
	    // Only the <Window> element is routed to this handler.
	    this._handledElementNames.add( WINDOW_ELEMENT );
	  }
	
	  
	  /* (non-Javadoc)
	   * @see edu.lorvalix.rap.jadeite.appcore.JadeiteHandler#getHelpText()
	   */
	  public String getHelpText(){
	      return HELP_TEXT;
	  }
	  
	  
	  /* (non-Javadoc)
	   * @see edu.lorvalix.rap.jadeite.appcore.JadeiteHandler#getHandledElementNames()
	   */
	  public List<String> getHandledElementNames() { return this._handledElementNames; }
	  
	  
	  /* (non-Javadoc)
	   * @see edu.lorvalix.rap.jade.appcore.JadeXMLizableImpl#getXMLElementName()
	   */
	  public String getXMLElementName() { return "Handler"; }
	  

	  /**
	   * Set the Swing application - needed to make changes to the window
	   * @param finApp - {@link SimpleJadeApp}
	   */
	  public void setSwingJadeApp( SimpleJadeApp finApp ){
	    this._app = finApp;
	  }
	 
	  
	  /* (non-Javadoc)
	   * @see edu.lorvalix.rap.jadeite.appcore.JadeiteHandler#handleElement( org.jdom.Element, edu.lorvalix.rap.jade.appcore.JAM, edu.lorvalix.rap.jadeite.appcore.JadeiteConfig )
	   */
	  public void handleElement( Element e, JAM jam, JadeiteConfig config ) throws HandlerException {
	    
	    // Without the app there is no frame to size or move.
	    if ( this._app == null ){
	      throw new HandlerException("<Window> encountered an internal error. The _app is null, and needs to be set before processing the element! Therefore, ignoring the element.");
	    }
	    
	    Toolkit toolkit = Toolkit.getDefaultToolkit();
	    Attribute width_attr = e.getAttribute( WIDTH_ATTR );
	    Attribute height_attr = e.getAttribute( HEIGHT_ATTR );
	    Attribute x_attr = e.getAttribute( X_ATTR );
	    Attribute y_attr = e.getAttribute( Y_ATTR );
	    Attribute color_attr = e.getAttribute( BACKGROUND_COLOR_ATTR );
	    
	    // Width and height must be given together. If both are absent, the frame size is left
	    // unchanged.
	    if ( width_attr != null && height_attr != null ){
	      try {
	        int width = width_attr.getIntValue();
	        int height = height_attr.getIntValue();
	        
	        // The minimum is checked before clamping to the screen. On a screen smaller than
	        // 400x350, a valid width or height can still be reduced below the minimum.
	        if ( width < MIN_WIDTH || height < MIN_HEIGHT ){
	          throw new HandlerException("<Window>'s width must be >= " + MIN_WIDTH +" and the height must be >= " + MIN_HEIGHT + ".");
	        }
	        
	        // is this window too big for the screen?
	        if ( width > toolkit.getScreenSize().width ){
	          // Example: width="1920" on a 1280-pixel-wide screen becomes 1280.
	          width = toolkit.getScreenSize().width;
	        }
	        if ( height > toolkit.getScreenSize().height ){
	          height = toolkit.getScreenSize().height;
	        }
	        
	        // The size is applied before the location, so the location limits below use the new
	        // frame size.
	        _app.setFrameSize( new Dimension ( width, height ) ); 
	      
	      } catch (DataConversionException ex) {
	        throw new HandlerException("<Window> has non-integer width and/or height attributes. ");
	      }
	      
	    } else if ( ( width_attr != null && height_attr == null )  // Throw an error if one or both are null (unless both are null)
	          || ( width_attr == null && height_attr != null ) ){
	        throw new HandlerException("<Window> requires both width and height attributes.");  
	    }
	    
	    // Now the x and y locations of the window
	    
	    if ( x_attr != null && y_attr != null ){
        try {
          int x_loc = x_attr.getIntValue();
          int y_loc = y_attr.getIntValue();
          
          // are either of the coordinates negative?
          if ( x_loc < 0 ){
            // Negative coordinates are first raised to zero. The upper limit is applied after
            // that, so it takes precedence.
            x_loc = 0;
          }
          if ( y_loc < 0 ){
            y_loc = 0;
          }
          
          // Are either of the coordinate outside of the valid range?
          int max_x_loc = toolkit.getScreenSize().width -_app.getFrame().getWidth();
          int max_y_loc = toolkit.getScreenSize().height -_app.getFrame().getHeight();
          if ( x_loc > max_x_loc ){
            x_loc = max_x_loc;
          }
          if ( y_loc > max_y_loc ){
            y_loc = max_y_loc;
          }
          
          _app.getFrame().setLocation( x_loc, y_loc );
          
        } catch (Exception ex) {
          throw new HandlerException("<Window> has non-integer xOrigin and/or yOrigin attributes. ");
        }
      
      } else if ( ( x_attr != null && y_attr == null )  // Throw an error if one or both are null (unless both are null)
          || ( x_attr == null && y_attr != null ) ){
        throw new HandlerException("<Window> requires both xOrigin and yOrigin attributes.");  
      }
      
	    // And the background color
	    if ( color_attr != null ){
        try {
          // A color that ColorParser cannot read is reported as a HandlerException, and the
          // background color is left unchanged.
          Color c = ColorParser.parseColor( color_attr.getValue() );
          config.setBackgroundColor( c );
        } catch (ParseException e1) {
          throw new HandlerException("<Window> could not parse the backgroundColor attribute.");
        }
      }
	  }
}
