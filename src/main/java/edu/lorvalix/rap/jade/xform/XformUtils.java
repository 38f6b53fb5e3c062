package edu.lorvalix.rap.jade.xform;

import edu.lorvalix.rap.util.geo.GeoConstants;

import java.awt.Point;
import java.awt.geom.Point2D;
import java.util.logging.Logger;

/**
 * XformUtils performs convenience functions for actual, specific use cases
 * in data framework -- primarily providing calculators for values needed
 * during the rendering processes (e.g. offset for wind barb rendering).
 */
public class XformUtils {

  /**
   * The Logger instance.
   */
  private static final Logger _log = Logger.getLogger(XformUtils.class.getName());

  // **************************************
  // PUBLIC API
  // **************************************

    /**
     * Returns the angle, in degrees, between screen vertical and the
     * direction of north at the supplied screen point.
     */
    public static double calculateNorthOffset(Point screenPoint, ViewSpaceCoordinator vsc)
    {
	
	Point2D.Double pointLonLat;
	Point2D.Double northPoint;
	Point2D.Double southPoint;
	
	// Only the view coordinator is used, so the SCREEN to WORLD chain must come from it alone.
	Xform xformToUse = 
	    XformFactory.getInstance().createXform(
		vsc, 
		new XformSpaceSpan( SpaceType.SCREEN, SpaceType.WORLD ));
	
	if (xformToUse == null)
	{
	    _log.warning("WindBarbRenderer.calculateNorthOffset: could not get Xform; returning offset of zero.");
	    return 0.0;
	}
	pointLonLat = xformToUse.xform(new Point2D.Double( screenPoint.getX(), screenPoint.getY()),
	    new Point2D.Double() );  

	// The world point is stepped by 2 in y each way and mapped back to screen. The slope of the
	// line between the two screen points gives the offset.
	Point2D.Double pDoubleFuzz = 
	    xformToUse.unxform(
		new Point2D.Double( pointLonLat.x, pointLonLat.y+2.), 
		new Point2D.Double() );

	northPoint = new Point2D.Double(pDoubleFuzz.x,
	   pDoubleFuzz.y);

	pDoubleFuzz = 
	    xformToUse.unxform(
		new Point2D.Double( pointLonLat.x, pointLonLat.y-2.), 
		new Point2D.Double() );


	southPoint = new Point2D.Double(pDoubleFuzz.x,
	   pDoubleFuzz.y);
	
	// This is an exact comparison of the int screen x with the double results. Only an exactly
	// vertical line returns 0 here.
	if (screenPoint.x == northPoint.x && screenPoint.x == southPoint.x)
	{
	    return 0.0;
	}
        
        // Because atan is used rather than atan2, the result stays within -90 to 90 degrees. A
        // zero y difference gives plus or minus 90 through an infinite quotient.
        double offsetRadians = 
	    Math.atan((northPoint.x - southPoint.x)/(northPoint.y - southPoint.y));
        
        // This factor is 180/π. For example, 0.5 radians gives about 28.65 degrees.
        return(offsetRadians * GeoConstants.RADIANS_TO_DEGREES);
    }

}
