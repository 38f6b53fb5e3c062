package edu.lorvalix.rap.jadeite.extensions.handlers;

import edu.lorvalix.rap.jade.appcore.JAM;
import edu.lorvalix.rap.jade.xform.Space;
import edu.lorvalix.rap.jade.xform.SpaceType;
import edu.lorvalix.rap.jade.xform.TransMercatorProjection;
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
 * Configures a TransMercator projection from originLat, originLon and an optional centralScale,
 * and installs it as both the default and the current xform of the container view.
 * getStateXmlAttributes writes the same attributes back.
 */
public class TransMercatorProjectionHandler extends ViewHandler implements
		JadeiteHandler 
{
	/**
	 * Help text for the <em>TransMercator</em> projection
	 */
	private static final String HELP_TEXT = 
		" " + "TransMercator:" + "\n" +
		"   " + "originLat" + " = " + "origin's latitude" + "\n" +
		"   " + "originLon" + " = " + "origin's longitude" + "\n" +
		"   " + "centralScale" + " = " + "central scale of the projection (optional - defaults to 1.0)" + "\n";

	
    private static final Logger _log = Logger.getLogger(TransMercatorProjectionHandler.class.getName());

	// The xml attribute for determining origin lon
	public static final String ORIGIN_LON_ATTR = "originLon";
	
	// The xml attribute for determining origin lat
	public static final String ORIGIN_LAT_ATTR = "originLat";

	// The xml attribute for determining the central scale
	public static final String CENTRAL_SCALE_ATTR = "centralScale";
	

	public List<String> getHandledElementNames() { 
		return new ArrayList<String>();
	}

	public String getHelpText() { return HELP_TEXT; }
	
	public String getXMLElementName() { return "Handler"; }
	
	/**
	 * Set up a Trans Mercator projection from the element's attributes
	 */
	public void handleElement(Element element, JAM jam,
			JadeiteConfig jadeiteConfig) throws HandlerException 
	{		
		// make sure we got the requried attributes
		Attribute origin_lon_attr = element.getAttribute(ORIGIN_LON_ATTR);
		Attribute origin_lat_attr = element.getAttribute(ORIGIN_LAT_ATTR);
		Attribute central_scale_attr = element.getAttribute(CENTRAL_SCALE_ATTR);

		// Both origin attributes are required. A missing centralScale is left unset, so the
		// projection keeps its own default.
		if ((origin_lon_attr != null) && (origin_lat_attr != null)) {
			try {
				// Set up the xform
				TransMercatorProjection xform = new TransMercatorProjection();
				// The id is made unique against the bucket so repeated projections do not collide.
				xform.setId(TwoPassXMLUtils.generateUniqueId("TransMercatorProjection ", "", jam.getBucket()));
				if (central_scale_attr != null) {
					xform.setCentralScale(central_scale_attr.getDoubleValue());
				}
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
				// All numbers are parsed before the view coordinator is touched, so a bad value
				// leaves the current view unchanged.
				throw new HandlerException (
						"TransMercatorProjectionHandler " +
						"couldn't parse a double from " +
						"one of " + ORIGIN_LON_ATTR + ", " +
						ORIGIN_LAT_ATTR + " or " +
						CENTRAL_SCALE_ATTR + " attributes. ");
			}
		}
		else {
			throw new HandlerException(
					"TransMercatorProjectionHandler requires " +
					ORIGIN_LON_ATTR + " and " +
					ORIGIN_LAT_ATTR + " attributes. "
					);
		}
	}
	
	/**
	 * Produces text such as originLat="40.0" originLon="-105.0" centralScale="1.0" with a trailing
	 * space. Returns null for any other xform type.
	 */
	protected String getStateXmlAttributes(Xform xform)	{
		if (xform instanceof TransMercatorProjection) {
			TransMercatorProjection proj = (TransMercatorProjection)xform;
			
			StringBuilder builder = new StringBuilder();
			
			String lat = "" + proj.getOrigin().getY();
			String lon = "" + proj.getOrigin().getX();
			String scale = "" + proj.getCentralScale();
			
			builder.append(ORIGIN_LAT_ATTR + "=\"" + lat + "\" ");
			builder.append(ORIGIN_LON_ATTR + "=\"" + lon + "\" ");
			builder.append(CENTRAL_SCALE_ATTR + "=\"" + scale + "\" ");
			
			return builder.toString();
		}
		else {
			return null;
		}
	}
}
