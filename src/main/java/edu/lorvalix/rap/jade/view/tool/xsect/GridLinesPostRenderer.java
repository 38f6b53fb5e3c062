package edu.lorvalix.rap.jade.view.tool.xsect;

import edu.lorvalix.rap.jade.appcore.InvalidXMLException;
import edu.lorvalix.rap.jade.appcore.JadeXMLizableImpl;
import edu.lorvalix.rap.jade.controller.XSectController;
import edu.lorvalix.rap.jade.view.DLContainerView;
import edu.lorvalix.rap.jade.view.DLContainerViewPostRenderer;
import edu.lorvalix.rap.jade.view.controller.XSectAltitudeControllerGUI;
import edu.lorvalix.rap.jade.xform.ScreenSpace;
import edu.lorvalix.rap.jade.xform.SpaceType;
import edu.lorvalix.rap.jade.xform.ViewSpaceCoordinator;
import edu.lorvalix.rap.jade.xform.Xform;
import edu.lorvalix.rap.jade.xform.XformFactory;
import edu.lorvalix.rap.jade.xform.XformSpaceSpan;
import edu.lorvalix.rap.util.graphics.ColorParser;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.geom.Point2D;
import java.util.Map;

import org.jdom.Element;

/**
 *
 * Draws gridlines on a cross-section display.
 */
public class GridLinesPostRenderer 
	extends JadeXMLizableImpl
	implements DLContainerViewPostRenderer
{
	
	/**
	 * The global reference to altitude controller GUI
	 */
	private XSectAltitudeControllerGUI _altitudeControllerGUI;
	/**
	 * The cross-section controller is stored here but not used by render().
	 */
	private XSectController			   _xSectController;

    /**
     * Target number of horizontal grid lines. The true count depends on integer division of the
     * index span (see vertStride).
     */
    private int _approxNTicks = 10;

	private static final String 	FG_COLOR_ATTR = "foregroundColor";
	private static final String 	BG_COLOR_ATTR = "backgroundColor";

	/**
	 * Defaults used when the XML gives no color attribute. They differ, so the equality check
	 * passes when both attributes are absent.
	 */
	private Color _bgColor = Color.GRAY;
	private Color _fgColor = Color.LIGHT_GRAY;

	/**
     * Constructor. 
     *
     */
	public GridLinesPostRenderer( XSectAltitudeControllerGUI altControlView, XSectController xsectController ) {
		_altitudeControllerGUI = altControlView;
		_xSectController = xsectController;
	}

    /**
     * During XML deserialization, tells this object to resolve any XML
     * references to other objects.
     * Needs to check for specific colors.
     *
     * @param  rootEl represents the xml element for this object
     * @param  objectBucket Map containing objects deserialized so far.
     */
    public void resolveXMLObjectRefs( 
        Element rootEl, Map objectBucket ) throws Exception {

        super.resolveXMLObjectRefs( rootEl, objectBucket );

        // first get the colors
        if ( rootEl.getAttribute( FG_COLOR_ATTR ) != null ) {
            String fgValue = rootEl.getAttribute( FG_COLOR_ATTR ).getValue();
            try {
                _fgColor = ColorParser.parseColor( fgValue );
            }
            catch( Exception e ) {
                throw new InvalidXMLException( getClass().getName() + ": " + 
                    "could not parse foreground color from value \"" + 
                    fgValue + "\". Root cause:\n" + 
                    e.getMessage() );
            }
        }

        if ( rootEl.getAttribute( BG_COLOR_ATTR ) != null ) {
            String bgValue = rootEl.getAttribute( BG_COLOR_ATTR ).getValue();
            try {
                _bgColor = ColorParser.parseColor( bgValue );
            }
            catch( Exception e ) {
                throw new InvalidXMLException( getClass().getName() + ": " + 
                    "could not parse background color from value \"" + 
                    bgValue + "\". Root cause:\n" + 
                    e.getMessage() );
            }
        }

        // This compares the final colors, so a single attribute equal to the other color's default
        // is also rejected.
        if ( _fgColor.equals( _bgColor ) ) {
            throw new InvalidXMLException( getClass().getName() + ": has the " + 
                "same background and foreground color, cannot render" );
        }
    }

    /**
     * Sets the foreground color for this renderer.
     *
     * @param color the foreground color
     */
    public void setForegroundColor( Color color ) {
        _fgColor = color;
    }
	
    /**
     * Sets the background color for this renderer; the grid lines are
     * drawn in this color.
     *
     * @param color the background color
     */
	public void setBackgroundColor( Color color ) {
		_bgColor = color;
	}
	
	/**
	 * Renders the post-data renderer. Ultimately draws the grid lines.
	*/
	public void render( DLContainerView view, Graphics g ) {
		
		ViewSpaceCoordinator vsc = view.getViewSpaceCoordinator();
		// The transform is rebuilt on every render, so it follows the current view spaces.
		Xform world2Screen = XformFactory.getInstance().createXform( vsc, new XformSpaceSpan( SpaceType.WORLD, SpaceType.SCREEN ) );

        Point2D.Double destPathPoint = new Point2D.Double();
		Point2D.Double srcPathPoint = new Point2D.Double();
		
		double pathDistance;	// the distance along the path
		int x;			// a screen x coordinate

		ScreenSpace screenSpace = (ScreenSpace)vsc.getSpace( SpaceType.SCREEN );
        // Margin index 1 is taken as the left margin. The drawable width comes from the screen
        // space's x extent.
        int leftX = (int)(screenSpace.getMargins()[1]);				// drawable area left x coordinate
        int rightX = leftX + (int)screenSpace.getXExtent();			// drawable area right x coordinate
		int height = view.getHeight();

        double[] intervals =_altitudeControllerGUI.getAltitudeController().getIntervals();
		
		// Compute the minimum & maximum altitudes covered by this view. We use this
		// to determine the -index- of the min & max in the controller altitude array.
		// Screen y is inverted relative to world altitude.
		srcPathPoint.setLocation( leftX, 0.0 );	// at top-left of drawable area
       	destPathPoint = world2Screen.unxform( srcPathPoint, destPathPoint );
		// Screen y 0 is the top, so it maps to the highest altitude shown, and view height maps to
		// the lowest.
		double maxShownAlt = destPathPoint.getY();
		srcPathPoint.setLocation( leftX, height );	// at bottom-left of drawable area
       	destPathPoint = world2Screen.unxform( srcPathPoint, destPathPoint );
		double minShownAlt = destPathPoint.getY();

		// When no controller altitude is at or above a bound, that bound falls back to the last
		// index.
		int minInterval = intervals.length - 1;		// default: last index if no controller altitude qualifies
		int maxInterval = intervals.length - 1;

		for ( int j = 0; j < intervals.length; j++ ) {
			// Each bound keeps the smallest index whose altitude is at or above the shown minimum
			// or maximum.
			if (( intervals[j] >= minShownAlt )&&( j < minInterval )) minInterval = j;	// seek min altitude above bottom of view
			if (( intervals[j] >= maxShownAlt )&&( j < maxInterval )) maxInterval = j;	// seek first altitude at or above top of view
		}
		
		
		// Compute the index stride between horizontal grid lines so that roughly
		// _approxNTicks lines are drawn.
		int vertStride = Math.max( ( maxInterval - minInterval ) / _approxNTicks, 1 );
		
		// The loop stops before maxInterval, so the altitude at that index is never drawn.
		for ( int i = minInterval; i < maxInterval; i++ ) {	// draw only those within the data view
			// The stride test uses the absolute index, so lines fall on multiples of vertStride.
			// For example, indices 0..35 with 10 ticks give stride 3 and lines at 0, 3, 6 ... 33.
			// A span under 10 indexes gives 0, which is clamped to 1.
			if ( i%vertStride != 0 ) continue;						// draw only every vertStride-th altitude
			srcPathPoint.setLocation( leftX, intervals[ i ] );		// set to left of field of view in world coordinates	
        	destPathPoint = world2Screen.xform( srcPathPoint, destPathPoint );	// convert to screen coordinates
			g.setColor( _bgColor );
			g.drawLine( leftX, (int)destPathPoint.getY(), rightX, (int)destPathPoint.getY() );
		}

		// Determine the path distance range shown, which gives the lowest vertical grid line (the distance
		// gets computed along the path, and does not necessarily map to a left/right pixel coordinate). 

		srcPathPoint.setLocation( leftX, height );					// at bottom left of data area
        destPathPoint = world2Screen.unxform( srcPathPoint, destPathPoint );	// convert to world coordinates (pathDistance units)
		double minShownKm = destPathPoint.getX();
		srcPathPoint.setLocation( rightX, height );					// at bottom right of data area
        destPathPoint = world2Screen.unxform( srcPathPoint, destPathPoint );	// convert to world coordinates (pathDistance units)
		double maxShownKm = destPathPoint.getX();

		// For example, a shown range of 120 gives a stride of 10.
		double horizStride = computeTickInterval( maxShownKm - minShownKm );	// the pathDistance spacing of major grid lines

		// The cast truncates toward zero. For example, 37.3 with stride 5 gives 35, the line at or
		// left of the view start. For negative values it rounds up instead (-3.2 with stride 1
		// gives -3).
		pathDistance = (int)( minShownKm / horizStride ) * horizStride;		// lowest major grid line in km

		// Draw vertical path distance grid lines.
		
		while ( pathDistance < maxShownKm ) {
			// Only the x of the transformed point is used, so the y given here does not affect the
			// line.
			srcPathPoint.setLocation( pathDistance,  height  );	// at bottom of plot, at this path distance
			destPathPoint = world2Screen.xform( srcPathPoint, destPathPoint );	// convert to screen coordinates
			x = (int)(destPathPoint.getX());  		// x screen coordinate of this path distance
			g.setColor( _bgColor );
			g.drawLine( x, 0, x, height );			// draw vertical line from bottom to top
			pathDistance += horizStride;
		}
		
		
	}

	/**
     * Computes the stride between grid tick marks. The arg is in pathDistance units, but the algorithm
     * applies to hours, meters, or any other unit.
     */
    private double computeTickInterval( double range ) {
        // The sign of the range is ignored, so a reversed range yields the same stride. Each step
        // keeps roughly 7 to 15 lines across the range. For example, 40 gives 5, which is 8 lines.
        double arange = Math.abs( range );
    
        if ( arange < 1.5 )           return 0.1;
        if ( arange < 3.0 )           return 0.2;
        if ( arange < 7.5 )           return 0.5;
        if ( arange < 15.0 )          return 1;
        if ( arange < 30.0 )          return 2;
        if ( arange < 75.0 )          return 5;
        if ( arange < 150.0 )         return 10;
        if ( arange < 300.0 )         return 20;
        if ( arange <= 360.0 )        return 30;
		if ( arange < 750.0 )         return 50;
        if ( arange < 1500.0 )        return 100;
        if ( arange < 3000.0 )        return 200;
        if ( arange < 7500.0 )        return 500;
        if ( arange < 10000.0 )       return 1000;
        if ( arange < 25000.0 )	      return 2000;
    
        return 5000;
    }

    // Methods required by XMLizable.

    /**
     * @return the XML qualified name, used to validate with schema
     */
    public String getXMLElementName() {
        return "PostRenderer";
    }
	
}
