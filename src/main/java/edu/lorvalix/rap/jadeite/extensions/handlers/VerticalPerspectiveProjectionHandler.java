package edu.lorvalix.rap.jadeite.extensions.handlers;

import edu.lorvalix.rap.jade.appcore.JAM;
import edu.lorvalix.rap.jade.xform.Space;
import edu.lorvalix.rap.jade.xform.SpaceType;
import edu.lorvalix.rap.jade.xform.VerticalPerspectiveProjection;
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

/**
 * Handler for the <em>VerticalPerspectiveProjection</em> projection
 */
public class VerticalPerspectiveProjectionHandler extends ViewHandler implements
		JadeiteHandler 
{
	/**
	 * Help text for the VerticalPerspective element. All three attributes listed are required by
	 * handleElement.
	 */
	private static final String HELP_TEXT = 
		" " + "VerticalPerspective:" + "\n" +
		"   " + "originLat" + " = " + "origin's latitude" + "\n" +
		"   " + "originLon" + " = " + "origin's longitude" + "\n" +
		"   " + "perspRadius" + " = " + "the perspective radius of the projection" + "\n";

	
    private static final Logger _log = Logger.getLogger(VerticalPerspectiveProjectionHandler.class.getName());

	// The xml attribute for determining origin lon
	public static final String ORIGIN_LON_ATTR = "originLon";
	
	// The xml attribute for determining origin lat
	public static final String ORIGIN_LAT_ATTR = "originLat";

	// The xml attribute for determining the perspective radius
	public static final String PERSP_RADIUS_ATTR = "perspRadius";
	

	public List<String> getHandledElementNames() { 
		return new ArrayList<String>();
	}

	public String getHelpText() { return HELP_TEXT; }
	
	public String getXMLElementName() { return "Handler"; }
	
	/**
	 * Set up a Vertical Perspective projection from the element's attributes
	 */
	public void handleElement(Element element, JAM jam,
			JadeiteConfig jadeiteConfig) throws HandlerException 
	{		
		// make sure we got the requried attributes
		Attribute origin_lon_attr = element.getAttribute(ORIGIN_LON_ATTR);
		Attribute origin_lat_attr = element.getAttribute(ORIGIN_LAT_ATTR);
		Attribute persp_radius_attr = element.getAttribute(PERSP_RADIUS_ATTR);

		// Unlike the TransMercator handler, perspRadius is mandatory here, so all three attributes
		// must be present.
		if ((origin_lon_attr != null) && (origin_lat_attr != null) && (persp_radius_attr != null)) {
			try {
				// Set up the xform
				VerticalPerspectiveProjection xform = new VerticalPerspectiveProjection();
				// The id is made unique against the bucket so repeated projections do not collide.
				xform.setId(TwoPassXMLUtils.generateUniqueId("VerticalPerspectiveProjection ", "", jam.getBucket()));
				xform.setPerspRadius(persp_radius_attr.getDoubleValue());
				// Point2D holds x = lon and y = lat. getStateXmlAttributes reads them back in that
				// mapping.
				xform.setOrigin(new Point2D.Double(origin_lon_attr.getDoubleValue(),
						origin_lat_attr.getDoubleValue()));
				XformSpaceSpan span = new XformSpaceSpan(SpaceType.WORLD, SpaceType.VIEW);
				xform.setSpan(span);

				// The xform is set, now access the ViewSpaceCoordinator in order 
				// to set the view space
				ViewSpaceCoordinator vsc = jadeiteConfig.getDLContainerView().getViewSpaceCoordinator();

				// Define a new view space. This is kind of arbitrary for now.
				Space newViewSpace = new Space(SpaceType.VIEW);
				// The view space starts at -229 on each axis and spans 460 units, i.e. up to 231.
				newViewSpace.setOrigin(new Point2D.Double(-229, -229));
				newViewSpace.setXExtent(460);
				newViewSpace.setYExtent(460);

				// Now replace the old view space with our new one
				vsc.setSpace(newViewSpace, SpaceType.VIEW);

				// Finally set the default xform
				vsc.setDefaultXform(xform);

				// Set the current xform to the new xform
				vsc.setXform(xform);

				// Tell the container that it needs to be repainted
				jadeiteConfig.getDLContainerView().revalidate();
				jadeiteConfig.getDLContainerView().repaint();
			} catch (DataConversionException e) {
				// All three numbers are parsed before the view coordinator is touched, so a bad
				// value leaves the current view unchanged.
				throw new HandlerException (
						"VerticalPerspectiveProjectionHandler " +
						"couldn't parse a double from " +
						"one of " + ORIGIN_LON_ATTR + ", " +
						ORIGIN_LAT_ATTR + " or " +
						PERSP_RADIUS_ATTR + " attributes. ");
			}
		}
		else {
			throw new HandlerException(
					"VerticalPerspectiveProjectionHandler requires " +
					ORIGIN_LON_ATTR + ", " +
					ORIGIN_LAT_ATTR + " and " +
					PERSP_RADIUS_ATTR + " attributes. "
					);
		}
	}
	
	/**
	 * Produces text such as originLat="40.0" originLon="-105.0" perspRadius="6000.0" with a
	 * trailing space, in the form handleElement reads. Returns null for any other xform type.
	 */
	protected String getStateXmlAttributes(Xform xform)	{
		if (xform instanceof VerticalPerspectiveProjection) {
			VerticalPerspectiveProjection proj = (VerticalPerspectiveProjection)xform;
			
			StringBuilder builder = new StringBuilder();
			
			String lat = "" + proj.getOrigin().getY();
			String lon = "" + proj.getOrigin().getX();
			String radius = "" + proj.getPerspRadius();
			
			builder.append(ORIGIN_LAT_ATTR + "=\"" + lat + "\" ");
			builder.append(ORIGIN_LON_ATTR + "=\"" + lon + "\" ");
			builder.append(PERSP_RADIUS_ATTR + "=\"" + radius + "\" ");
			
			return builder.toString();
		}
		else {
			return null;
		}
	}
}
