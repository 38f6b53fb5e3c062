/*
 * Sets up a Mercator projection as the view's transform from originLat and originLon attributes,
 * and writes those values back for saved state. handleElement gives the projection a bucket-unique
 * id, sets its origin and a WORLD-to-VIEW span, and installs a fixed VIEW space. It then makes the
 * projection both the default and the current transform and refreshes the container view.
 * getStateXmlAttributes writes back only the origin.
 */
package edu.lorvalix.rap.jadeite.extensions.handlers;

import edu.lorvalix.rap.jade.appcore.JAM;
import edu.lorvalix.rap.jade.xform.MercatorProjection;
import edu.lorvalix.rap.jade.xform.Space;
import edu.lorvalix.rap.jade.xform.SpaceType;
import edu.lorvalix.rap.jade.xform.ViewSpaceCoordinator;
import edu.lorvalix.rap.jade.xform.Xform;
import edu.lorvalix.rap.jade.xform.XformSpaceSpan;
import edu.lorvalix.rap.jadeite.appcore.HandlerException;
import edu.lorvalix.rap.jadeite.appcore.JadeiteConfig;
import edu.lorvalix.rap.jadeite.appcore.JadeiteHandler;
import edu.lorvalix.rap.xml.TwoPassXMLUtils;

import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

import org.jdom.Attribute;
import org.jdom.DataConversionException;
import org.jdom.Element;

/** The config handler for the Mercator projection */
public class MercatorProjectionHandler extends ViewHandler implements JadeiteHandler {
	
	private final static String HELP_TEXT = 
		" Mercator:" +
		"\n   originLat = origin's latitude" +
		"\n   originLon = origin's longitude" +
		"\n";
	
	private final static Logger _log = Logger.getLogger(MercatorProjectionHandler.class.getName());

	/**
	 * The longitude of the mercator origin
	 */
	public final static String ORIGIN_LON_ATTR = "originLon";

	/**
	 * The latitude of the mercator origin
	 */
	public final static String ORIGIN_LAT_ATTR = "originLat";

	
	// jadeite handler interface impl:
	@Override
	public List<String> getHandledElementNames() {
		// A fresh empty list on each call, so no element names are claimed by this handler.
		return new ArrayList<String>();
	}
    @Override
    public String getHelpText() {
        return HELP_TEXT;
    }
	@Override
	public String getXMLElementName() {
		return "Handler";
	}
	@Override
	public void handleElement(Element element, JAM jam, JadeiteConfig config)
			throws HandlerException {
		
		Attribute origin_lon_attr = element.getAttribute(ORIGIN_LON_ATTR);
		Attribute origin_lat_attr = element.getAttribute(ORIGIN_LAT_ATTR); 
		
		// Both origin attributes are required; either one missing stops handling before anything
		// is created.
		if (origin_lon_attr == null || origin_lat_attr == null) {
			throw new HandlerException("MercatorProjectionHandler requires originLon and originLat attributes. ");
		}
		
		try {
			MercatorProjection xform = new MercatorProjection();
			xform.setId(TwoPassXMLUtils.generateUniqueId("MercatorProjection ","",jam.getBucket()));
			
			// x is longitude and y is latitude: originLat="40", originLon="-105" gives the point
			// (-105, 40).
			Point2D.Double origin = new Point2D.Double(origin_lon_attr.getDoubleValue(), origin_lat_attr.getDoubleValue());
			xform.setOrigin(origin);
			
			// now, configure it as if we'll be used as a generic projection
			XformSpaceSpan span = new XformSpaceSpan(SpaceType.WORLD, SpaceType.VIEW);
			xform.setSpan(span);
			
			// if I am a projection, then I will be the default xform
			ViewSpaceCoordinator vsc = config.getDLContainerView().getViewSpaceCoordinator();
			
			//General setup of viewSpace
			Space newViewSpace = new Space(SpaceType.VIEW);
			// The VIEW space starts at -229 with an extent of 460, so each axis covers -229 to
			// 231.
			newViewSpace.setOrigin(new Point2D.Double(-229, -229));
			newViewSpace.setXExtent(460);
			newViewSpace.setYExtent(460);
			vsc.setSpace(newViewSpace, SpaceType.VIEW);
			
			// The projection becomes both default and current transform before the view is
			// revalidated and repainted.
			vsc.setDefaultXform(xform);
			vsc.setXform(xform);
			config.getDLContainerView().revalidate();
			config.getDLContainerView().repaint();
			
		} catch (DataConversionException e) {
			throw new HandlerException("MercatorProjectionHandler couldn't parse a double from one of originLon or originLat attributes.");
		}
		
		
	}
	
	
	@Override
	protected String getStateXmlAttributes(Xform xform) {
	    // Any other transform type yields null.
	    if (xform instanceof MercatorProjection) {
	        MercatorProjection proj = (MercatorProjection) xform;
	        
	        StringBuilder builder = new StringBuilder();
	        
	        // Latitude comes from y and longitude from x, the reverse of the read in
	        // handleElement; values use Double's text form, so 40 is written as "40.0".
	        String lat = "" + proj.getOrigin().getY();
	        String lon = "" + proj.getOrigin().getX();
	                
	        builder.append(ORIGIN_LAT_ATTR + "=\"" + lat + "\" ");
	        builder.append(ORIGIN_LON_ATTR + "=\"" + lon + "\" ");
	        
	        return builder.toString();
	    }
	    
	    return null;
	}

	
}
