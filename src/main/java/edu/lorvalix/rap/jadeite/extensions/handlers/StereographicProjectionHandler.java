/*
 * Reads tangent longitude, tangent latitude and an optional central scale from a Handler element
 * and builds an oblique stereographic projection from world space to view space. handleElement
 * installs that projection on the container view's coordinator, after replacing the view space
 * with a fixed square, and then refreshes the view. getStateXmlAttributes goes the other way: it
 * turns such a projection back into attribute text under the same names that handleElement reads.
 */
package edu.lorvalix.rap.jadeite.extensions.handlers;

import edu.lorvalix.rap.jade.appcore.JAM;
import edu.lorvalix.rap.jade.xform.ObliqueStereographicProjection;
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

/**
 * <Handler name="edu.lorvalix.rap.jadeite.extensions.handlers.StereographicProjectionHandler"/>
 * 
 */
public class StereographicProjectionHandler extends ViewHandler
  implements JadeiteHandler
{
  private final static String HELP_TEXT = 
    " Stereographic:\n" + 
    "   tangentLon = tangent longitude\n" + 
    "   tangentLat = tangent latitude\n" + 
    "   centralScale = central scale of the projection (optional)\n";

  private final static Logger _log = 
    Logger.getLogger(StereographicProjectionHandler.class.getName());

  public final static String TANGENT_LON_ATTR = "tangentLon";
  public final static String TANGENT_LAT_ATTR = "tangentLat";
  public final static String CENTRAL_SCALE_ATTR = "centralScale";

  public StereographicProjectionHandler()
  {
  }
  
  public List<String> getHandledElementNames()
  {
    // A new empty list is returned on each call, so this handler claims no element names of its
    // own.
    return new ArrayList<String>();
  }

  public String getHelpText()
  {
    return HELP_TEXT;
  }

  public String getXMLElementName()
  {
    return "Handler";
  }

  public void handleElement(Element element, JAM jam, final JadeiteConfig config)
    throws HandlerException
  {
    // process projection specific attributes
    Attribute tangentLonAttr = element.getAttribute(TANGENT_LON_ATTR);
    Attribute tangentLatAttr = element.getAttribute(TANGENT_LAT_ATTR);
    Attribute centralScaleAttr = element.getAttribute(CENTRAL_SCALE_ATTR);

    // Both tangent attributes must be present, or the else branch throws. A missing centralScale
    // leaves the projection's own default scale in place.
    if(tangentLonAttr != null && tangentLatAttr != null ) // centralScale is optional
    {
      try
      {
        ObliqueStereographicProjection stereoXform = new ObliqueStereographicProjection();
        // The id is generated against the JAM's bucket from the given prefix and an empty suffix.
        stereoXform.setId(TwoPassXMLUtils.generateUniqueId("StereographicProjection ",
                                                           "", jam.getBucket()));
        // getDoubleValue throws DataConversionException on non-numeric text. The catch below turns
        // this into a HandlerException, and the coordinator is then never touched.
        stereoXform.setTangentLat(tangentLatAttr.getDoubleValue());
        stereoXform.setTangentLon(tangentLonAttr.getDoubleValue());
    
        if (centralScaleAttr != null) // centralScale is optional
        {
          stereoXform.setScale(centralScaleAttr.getDoubleValue());
        }
    
        XformSpaceSpan span = new XformSpaceSpan(SpaceType.WORLD, SpaceType.VIEW);
        stereoXform.setSpan(span);

        // set the view space to a fixed size for this projection
        ViewSpaceCoordinator vsc = config.getDLContainerView().getViewSpaceCoordinator();
        Space newViewSpace = new Space(SpaceType.VIEW);
        // An origin of -229 with an extent of 460 spans -229 to 231 on each axis (-229 + 460 =
        // 231).
        newViewSpace.setOrigin(new Point2D.Double(-229,-229));
        newViewSpace.setXExtent(460);
        newViewSpace.setYExtent(460);
        // The view space is replaced before the transform is installed, so the projection is set
        // against the new fixed bounds.
        vsc.setSpace(newViewSpace, SpaceType.VIEW);

        // The same projection becomes both the default and the current transform.
        vsc.setDefaultXform(stereoXform);
        vsc.setXform(stereoXform);
        // The view is revalidated and then repainted so it picks up the new space and transform.
        config.getDLContainerView().revalidate();
        config.getDLContainerView().repaint();

      }
      catch (DataConversionException e)
      {
        // The message does not say which of the attributes failed to parse.
        throw new HandlerException("StereographicProjectionHandler couldnt parse a double from one "+
                                   "of tangentLat, tangentLon or centralScale attributes. ");
      }
    }
    else
    {
      throw new HandlerException("StereographicProjectionHandler requires tangentLon, tangentLat "+
                                 "and optionally centralScale attributes. ");
    }
  } // handleElement


  protected String getStateXmlAttributes(Xform xform)
  {
    // Any other transform type yields null rather than attribute text.
    if(xform instanceof ObliqueStereographicProjection ) 
    {
      ObliqueStereographicProjection proj = (ObliqueStereographicProjection) xform;
      StringBuilder builder = new StringBuilder();
      // String concatenation uses Java's double formatting, so an integral value such as 45
      // becomes "45.0".
      String tangentLat = "" + proj.getTangentLat();
      String tangentLon = "" + proj.getTangentLon();
      String scale = "" + proj.getScale();

      // Each pair ends in a space, giving for example: tangentLat="45.0" tangentLon="-90.0"
      // centralScale="1.0". These names match what handleElement reads back.
      builder.append(TANGENT_LAT_ATTR + "=\"" + tangentLat  + "\" ");
      builder.append(TANGENT_LON_ATTR + "=\"" + tangentLon  + "\" ");
      builder.append(CENTRAL_SCALE_ATTR + "=\"" + scale  + "\" ");
      return builder.toString();
    }
    return null;
  }



}
