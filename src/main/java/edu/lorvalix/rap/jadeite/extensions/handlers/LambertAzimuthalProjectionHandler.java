/*
 * Reads a handler XML element with originLat and originLon attributes and uses them to put the
 * container view into a Lambert azimuthal projection. handleElement builds the projection, gives
 * it a unique id and a WORLD-to-VIEW span, and replaces the view space with a fixed square. It
 * then installs the projection as both the default and the current xform and refreshes the view.
 * getStateXmlAttributes does the reverse, writing a projection's origin back out as those two
 * attributes.
 */
package edu.lorvalix.rap.jadeite.extensions.handlers;

import edu.lorvalix.rap.jade.appcore.JAM;
import edu.lorvalix.rap.jade.xform.LambertAzimuthalProjection;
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

public class LambertAzimuthalProjectionHandler extends ViewHandler implements JadeiteHandler
{
	private static final String HELP_TEXT =
		" LambertAzimuthal:\n"	+
		"   originLat = origin's latitude\n" +
		"   originLon = origin's longitude\n";

	private static final Logger _log = Logger.getLogger(LambertAzimuthalProjectionHandler.class.getName());

	public static final String ORIGIN_LON_ATTR    = "originLon";
	public static final String ORIGIN_LAT_ATTR    = "originLat";

	public LambertAzimuthalProjectionHandler() {
	}

	/**
	 * Returns a new empty list on each call.
	 */
	public List<String> getHandledElementNames() {
		return new ArrayList<String>();
	}

	public String getHelpText() {
		return HELP_TEXT;
	}

	public String getXMLElementName()
	{
		return "Handler";
	}

	public void handleElement(Element element,JAM jam,JadeiteConfig config)
	throws HandlerException
	{
			Attribute origin_lon_attr  = element.getAttribute(ORIGIN_LON_ATTR);
			Attribute origin_lat_attr = element.getAttribute(ORIGIN_LAT_ATTR);

			// Both attributes are required. If either is missing, a HandlerException is thrown and
			// the view is left unchanged.
			if(origin_lon_attr != null && origin_lat_attr != null)
			{
				try {
					LambertAzimuthalProjection xform = new LambertAzimuthalProjection();
					xform.setId(TwoPassXMLUtils.generateUniqueId("LambertAzimuthalProjection ","",jam.getBucket()));

					// The point holds longitude as x and latitude as y, and getStateXmlAttributes
					// reads them back in the same order. Both values are parsed here, before the
					// view is touched, so a parse failure leaves the view unchanged.
					xform.setOrigin(new Point2D.Double(origin_lon_attr.getDoubleValue(),origin_lat_attr.getDoubleValue()));
					XformSpaceSpan span = new XformSpaceSpan(SpaceType.WORLD,SpaceType.VIEW);
					xform.setSpan(span);

					ViewSpaceCoordinator vsc = config.getDLContainerView().getViewSpaceCoordinator();
					// With origin -229 and extent 460, each axis spans -229 to 231.
					Space newViewSpace = new Space(SpaceType.VIEW);
					 // Note make this value square.
					newViewSpace.setOrigin(new Point2D.Double(-229,-229));
					newViewSpace.setXExtent(460);
					newViewSpace.setYExtent(460);
					vsc.setSpace(newViewSpace,SpaceType.VIEW);
					// The projection becomes both the default xform and the active xform.
					vsc.setDefaultXform(xform);
					vsc.setXform(xform);
					config.getDLContainerView().revalidate();
					config.getDLContainerView().repaint();
				}
				catch (DataConversionException e) {
					// getDoubleValue throws DataConversionException for a non-numeric value.
					// Because the exception does not say which value failed, the message names
					// both attributes.
					throw new HandlerException("LambertAzimuthalProjectionHandler couldn't parse a double from one " +
					                           "of " + ORIGIN_LON_ATTR + " or " + ORIGIN_LAT_ATTR + " attributes");
				}
			}
			else {
				throw new HandlerException("LambertAzimuthalProjectionHandler requires " + ORIGIN_LON_ATTR + " and " +
				                           ORIGIN_LAT_ATTR + " attributes. ");
			}
	}

	/**
	 * Gets a string representation of this handler's state. The string will be
	 * embedded in XML - as the attributes of an XML element.
	 */
	protected String getStateXmlAttributes(Xform xform) {
		// Returns null when the xform is not a LambertAzimuthalProjection.
		if(xform instanceof LambertAzimuthalProjection)
		{
			LambertAzimuthalProjection proj = (LambertAzimuthalProjection)xform;
			StringBuilder builder = new StringBuilder();
			
			String lat =  "" + proj.getOrigin().getY();
			String lon =  "" + proj.getOrigin().getX();


			// Produces text such as originLat="40.0" originLon="-105.0", with a trailing space
			// after each attribute.
			builder.append(ORIGIN_LAT_ATTR + "=\"" + lat + "\" ");
			builder.append(ORIGIN_LON_ATTR + "=\"" + lon + "\" ");
			return builder.toString();
		}
		else
			return null;
	}
}
