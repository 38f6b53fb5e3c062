/*
 * Switches the main view to an azimuthal equidistant projection built from an element's originLon,
 * originLat and optional rotation attributes, and writes those settings back as state attributes.
 * handleElement gives the projection a unique id drawn from the JAM bucket and a WORLD-to-VIEW
 * span. It then installs a fixed-size view space and makes the projection both the default and the
 * current transform before redrawing. getStateXmlAttributes overrides a ViewHandler hook and
 * produces text only for this projection type.
 */
package edu.lorvalix.rap.jadeite.extensions.handlers;

import edu.lorvalix.rap.jade.appcore.JAM;
import edu.lorvalix.rap.jade.xform.AzimEquidistProjection;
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

public class AzimEquidistProjectionHandler extends ViewHandler implements
    JadeiteHandler {
  
  private static final String HELP_TEXT = " AzimEquidist:\n" + 
      "   originLat = origin's latitude\n" +
      "   originLon = origin's longitude\n" +
      "   rotation = rotation of the projection (optional - defaults to 0.0)\n"
      ;
      
  private static final Logger _log = Logger.getLogger(AzimEquidistProjectionHandler.class.getName());
  
  public static final String ORIGIN_LON_ATTR = "originLon";
  public static final String ORIGIN_LAT_ATTR = "originLat";
  public static final String ROTATION_ATTR = "rotation";
  
  /**
   * Builds a new empty list on each call, so this handler reports no element names. Its settings
   * come only from the attributes of the element passed to handleElement.
   */
  public List<String>getHandledElementNames() {
    return new ArrayList<String>();  
}
  
  public String getHelpText() {
    return AzimEquidistProjectionHandler.HELP_TEXT;
  }

  public String getXMLElementName() {
    return "Handler";
  }

  public void handleElement(Element element, JAM jam, JadeiteConfig config)
    throws HandlerException {
    
    Attribute originLonAttr  = element.getAttribute(ORIGIN_LON_ATTR);
    Attribute originLatAttr  = element.getAttribute(ORIGIN_LAT_ATTR);
    Attribute rotationAttr = element.getAttribute(ROTATION_ATTR);
    
    // Only the two origin attributes are required. When rotation is absent, the projection keeps
    // its own rotation value.
    if (originLonAttr == null || originLatAttr == null) {
      throw new HandlerException("AzimEquidistProjectionHandler requires originLon and originLat attributes. ");
    }
    
    // All attribute parsing happens before the view-space coordinator is touched. A value that
    // JDOM cannot convert to a double therefore throws out of this block and leaves the view
    // unchanged.
    try {
    AzimEquidistProjection xform = new AzimEquidistProjection();
    xform.setId(TwoPassXMLUtils.generateUniqueId("AzimEquidistProjection ", "", jam.getBucket()));
    
    if (rotationAttr != null) {
      xform.setRotation(rotationAttr.getDoubleValue());
    }
    
    // The point's x is longitude and its y is latitude; getStateXmlAttributes reads them back the
    // same way.
    xform.setOrigin(new Point2D.Double(originLonAttr.getDoubleValue(), originLatAttr.getDoubleValue()));
    XformSpaceSpan span = new XformSpaceSpan(SpaceType.WORLD, SpaceType.VIEW);
    
    xform.setSpan(span);
    
    ViewSpaceCoordinator vsc = config.getDLContainerView().getViewSpaceCoordinator();
    Space newViewSpace = new Space(SpaceType.VIEW);
    
    // The view space gets the same fixed origin and 460 extents whatever origin the element gives.
    newViewSpace.setOrigin(new Point2D.Double(-229, -229));
    
    // TODO: canned size of view space really needs to be configurable
    newViewSpace.setXExtent(460);
    newViewSpace.setYExtent(460);

    vsc.setSpace(newViewSpace, SpaceType.VIEW);
    vsc.setDefaultXform(xform);
    vsc.setXform(xform);
    // Lays out and redraws the view so the new projection is shown.
    config.getDLContainerView().revalidate();
    config.getDLContainerView().repaint();
    } 
    catch (DataConversionException e) {
      throw new HandlerException("AzimEquidistProjectionHandler couldn't " +
          "parse a double from one of " + ORIGIN_LON_ATTR + ", " +
              ORIGIN_LAT_ATTR + " or " + ROTATION_ATTR + " attributes. ");
    }
  }

  /**
   * Returns null for any xform that is not an AzimEquidistProjection. For an origin of (-105.0,
   * 40.0) and a rotation of 0.0, the result is originLat="40.0" originLon="-105.0" rotation="0.0"
   * with a trailing space, each value formatted by Double.toString.
   */
  @Override
  protected String getStateXmlAttributes(Xform xform) {
    if (xform instanceof AzimEquidistProjection) {
      AzimEquidistProjection proj = (AzimEquidistProjection)xform;
      StringBuilder builder = new StringBuilder();
      String lat = "" + proj.getOrigin().getY();
      String lon = "" + proj.getOrigin().getX();
      String rotation = "" + proj.getRotation();
      
      builder.append(ORIGIN_LAT_ATTR + "=\"" + lat + "\" ");
      builder.append(ORIGIN_LON_ATTR + "=\"" + lon + "\" ");
      builder.append(ROTATION_ATTR + "=\"" + rotation + "\" ");
      
      return builder.toString();
    }
    else {
      return null;
    }
  }

}
