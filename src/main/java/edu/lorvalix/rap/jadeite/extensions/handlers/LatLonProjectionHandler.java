/*
 * Puts the container view into a plain latitude/longitude projection when a handler element asks
 * for it. The element's attributes are never read. handleElement creates the projection with a
 * unique id and a WORLD-to-VIEW span and sets a fixed whole-globe view space. It then installs the
 * projection as both the default and the current xform and repaints the view.
 * getStateXmlAttributes needs no attributes to describe this projection.
 */
package edu.lorvalix.rap.jadeite.extensions.handlers;

import edu.lorvalix.rap.jade.appcore.JAM;
import edu.lorvalix.rap.jade.xform.LatLonProjection;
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

import org.jdom.Element;

public class LatLonProjectionHandler extends ViewHandler implements JadeiteHandler
{
	private static final String HELP_TEXT =
		" LatLon:\n"	+
		"   none, defaults to -180 to +180 longitude and -90 to +90 latitude\n";

	private static final Logger _log = Logger.getLogger(LatLonProjectionHandler.class.getName());

	public LatLonProjectionHandler() {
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

	public String getXMLElementName() {
		return "Handler";
	}

	public void handleElement(Element element,JAM jam,JadeiteConfig config)
	throws HandlerException
	{
		// No attribute is read and no parsing is done, so this method never throws a
		// HandlerException itself.
		Xform latLonXform = new LatLonProjection();
		latLonXform.setId(TwoPassXMLUtils.generateUniqueId("LatLonProjection ","",jam.getBucket()));
		XformSpaceSpan span = new XformSpaceSpan(SpaceType.WORLD,SpaceType.VIEW);
		latLonXform.setSpan(span);
		ViewSpaceCoordinator vsc = config.getDLContainerView().getViewSpaceCoordinator();
		// Origin (-180, -90) with extents 360 by 180 covers longitude -180 to 180 and latitude -90
		// to 90.
		Space newViewSpace = new Space(SpaceType.VIEW);
		newViewSpace.setOrigin(new Point2D.Double(-180,-90));
		newViewSpace.setXExtent(360);
		newViewSpace.setYExtent(180);
		vsc.setSpace(newViewSpace,SpaceType.VIEW);
		// The projection becomes both the default xform and the active xform.
		vsc.setDefaultXform(latLonXform);
		vsc.setXform(latLonXform);
		config.getDLContainerView().revalidate();
		config.getDLContainerView().repaint();
	}

	/**
	 * Gets a string representation of this handler's state. The string will be
	 * embedded in XML - as the attributes of an XML element.
	 */
	protected String getStateXmlAttributes(Xform xform) {
		// An empty string means the xform matched but has no attributes to save. null means it is
		// not a LatLonProjection.
		if(xform instanceof LatLonProjection) {
			return "";
		}
		else {
			return null;
		}
	}
}
