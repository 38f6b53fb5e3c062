/*
 * Reads a handler XML element and uses it to put the container view into a Lambert conformal
 * projection. It needs originLat, originLon and stdLat1, and accepts an optional stdLat2.
 * handleElement parses all values into a new projection with a unique id and a WORLD-to-VIEW span.
 * It then replaces the view space with a fixed rectangle, installs the projection as both the
 * default and the current xform, and refreshes the view. getStateXmlAttributes writes the
 * projection back out as the same four attributes.
 */
package edu.lorvalix.rap.jadeite.extensions.handlers;

import edu.lorvalix.rap.jade.appcore.JAM;
import edu.lorvalix.rap.jade.xform.LambertConformalProjection;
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

public class LambertConformalProjectionHandler extends ViewHandler implements JadeiteHandler
{
	private static final String HELP_TEXT =
		" LambertConformal:\n"	+
		"   originLat = origin's latitude\n" +
		"   originLon = origin's longitude\n" +
		"   stdLat1 = standard latitude 1\n" +
		"   stdLat2 = standard latitude 2 (optional)\n";

	private static final Logger _log = Logger.getLogger(LambertConformalProjectionHandler.class.getName());

	public static final String ORIGIN_LON_ATTR    = "originLon";
	public static final String ORIGIN_LAT_ATTR    = "originLat";
	public static final String STD_LAT1_ATTR      = "stdLat1";
	public static final String STD_LAT2_ATTR     = "stdLat2";

	public LambertConformalProjectionHandler() { }

	/**
	 * Returns a new empty list on each call.
	 */
	public List<String> getHandledElementNames() {
		return new ArrayList<String>();
	}

	public String getHelpText() {
		return HELP_TEXT;
	}

	public String getXMLElementName() {
		return "Handler";
	}

	public void handleElement(Element element,JAM jam,JadeiteConfig config)
	throws HandlerException
	{
			Attribute originLonAttr  = element.getAttribute(ORIGIN_LON_ATTR);
			Attribute originLatAttr = element.getAttribute(ORIGIN_LAT_ATTR);
			Attribute stdLat1Attr     = element.getAttribute(STD_LAT1_ATTR);
			Attribute stdLat2Attr    = element.getAttribute(STD_LAT2_ATTR);

			// stdLat2 is not checked here. When it is absent, the projection keeps whatever second
			// standard latitude it starts with.
			if(originLonAttr != null && originLatAttr != null && stdLat1Attr != null) {
				try {
					LambertConformalProjection lambertXForm = new LambertConformalProjection();
					lambertXForm.setId(TwoPassXMLUtils.generateUniqueId("LambertConformalProjection ","",jam.getBucket()));
					// Every value is parsed before the view space is touched, so a bad attribute
					// throws before anything on screen changes.
					lambertXForm.setStdLat1(stdLat1Attr.getDoubleValue());
					if(stdLat2Attr != null) {
						lambertXForm.setStdLat2(stdLat2Attr.getDoubleValue());
					}
					// The point holds longitude as x and latitude as y, matching how
					// getStateXmlAttributes reads it back.
					lambertXForm.setOrigin(new Point2D.Double(originLonAttr.getDoubleValue(),originLatAttr.getDoubleValue()));
					XformSpaceSpan span = new XformSpaceSpan(SpaceType.WORLD,SpaceType.VIEW);
					lambertXForm.setSpan(span);

					ViewSpaceCoordinator vsc = config.getDLContainerView().getViewSpaceCoordinator();
					Space newViewSpace = new Space(SpaceType.VIEW);
					// The view spans x from -3342.23 to 2793.66 (origin plus 6135.89) and y from
					// -599.365 to 3992.395 (origin plus 4591.76).
					newViewSpace.setOrigin(new Point2D.Double(-3342.23,-599.365));
					newViewSpace.setXExtent(6135.89);
					newViewSpace.setYExtent(4591.76);
					vsc.setSpace(newViewSpace,SpaceType.VIEW);

					vsc.setDefaultXform(lambertXForm);
					vsc.setXform(lambertXForm);
					config.getDLContainerView().revalidate();
					config.getDLContainerView().repaint();
				}
				catch (DataConversionException e) {
					// The message lists all four attributes because the exception does not say
					// which one failed to parse.
					throw new HandlerException("LambertConformalProjectionHandler couldnt parse a double from one " +
					                           "of " + ORIGIN_LON_ATTR + ", " +  ORIGIN_LAT_ATTR + ", " +
					                           STD_LAT1_ATTR + " or " + STD_LAT2_ATTR + " attributes. ");
				}
			}
			else {
				// The message reports only the required attributes; stdLat2 is described as
				// optional.
				throw new HandlerException("LambertConformalProjectionHandler requires " + ORIGIN_LON_ATTR + ", " +
				                           ORIGIN_LAT_ATTR + " and " + STD_LAT1_ATTR + " attributes. " + STD_LAT2_ATTR +
				                           " is optional.");
			}
	}

	/**
	 * Gets a string representation of this handler's state. The string will be
	 * embedded in XML - as the attributes of an XML element.
	 */
	protected String getStateXmlAttributes(Xform xform)
	{
		// Returns null when the xform is not a LambertConformalProjection.
		if(xform instanceof LambertConformalProjection) {
			LambertConformalProjection proj = (LambertConformalProjection)xform;
			StringBuilder builder = new StringBuilder();

			String lat = "" + proj.getOrigin().getY();
			String lon = "" + proj.getOrigin().getX();
			String lat1 = "" + proj.getStdLat1();
			// stdLat2 is always written, including when the input element had none, so a saved
			// state always carries all four attributes.
			String lat2 = "" + proj.getStdLat2();

			builder.append(ORIGIN_LAT_ATTR + "=\"" + lat + "\" ");
			builder.append(ORIGIN_LON_ATTR + "=\"" + lon + "\" ");
			builder.append(STD_LAT1_ATTR + "=\"" + lat1 + "\" ");
			builder.append(STD_LAT2_ATTR + "=\"" + lat2 + "\" ");
			return builder.toString();
		}
		else
			return null;
	}
}
