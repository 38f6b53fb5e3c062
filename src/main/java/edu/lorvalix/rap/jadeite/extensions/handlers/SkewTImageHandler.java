/*
 * Turns a SKEWT image request into an image generator that gets the referenced tool, a clicked
 * latitude/longitude and two container views. resolveXMLObjectRefs must run first. It resolves the
 * tool and both views from ids in the handler's own XML and keeps them in fields. handleElement
 * then reads the common image attributes and the clickPoint, and builds an ImageWriterImpl from
 * the inherited output settings. It passes all of these to a
 * DataDrivenFrameMouseToolImageGenerator, which it adds to the config, so each call adds one
 * generator.
 */
package edu.lorvalix.rap.jadeite.extensions.handlers;

import edu.lorvalix.rap.jade.appcore.JAM;
import edu.lorvalix.rap.jade.appcore.JadeXMLUtils;
import edu.lorvalix.rap.jade.appcore.ReferencedObjectUtils;
import edu.lorvalix.rap.jade.view.DLContainerView;
import edu.lorvalix.rap.jade.view.tool.DataDrivenFrameMouseTool;
import edu.lorvalix.rap.jadeite.appcore.HandlerException;
import edu.lorvalix.rap.jadeite.appcore.HandlerUtils;
import edu.lorvalix.rap.jadeite.appcore.ImageWriter;
import edu.lorvalix.rap.jadeite.appcore.JadeiteConfig;
import edu.lorvalix.rap.jadeite.appcore.JadeiteHandler;
import edu.lorvalix.rap.jadeite.extensions.imagegenerators.DataDrivenFrameMouseToolImageGenerator;
import edu.lorvalix.rap.jadeite.extensions.imagegenerators.ImageWriterImpl;

import java.util.Map;
import java.util.logging.Logger;

import org.jdom.Attribute;
import org.jdom.Element;

public class SkewTImageHandler
extends ImageHandler 
implements JadeiteHandler
{
  private static final String HELP_TEXT = 
  "    SKEWT:\n" + 
  "      This is the source for images generated from the Skew T window\n" + 
  "\n" + 
  "      Attributes:\n" + 
  "        clickPoint   =  A lat/lon ordered pair where the skew T should be taken from\n" +
  "             Example:  \"25.44,121.6\"\n";

  public static final Logger _log = Logger.getLogger(SkewTImageHandler.class.getName());

  private static final String SOURCE_TYPE            = "Skew T";
  private static final String CLICKPOINT_ATTR        = "clickPoint";

  private static final String VS_TOOL_ID_ATTR               = "virtualSoundingToolId";
  private static final String SKEWT_DLCONTAINER_VIEW_ID_ATTR= "skewTDLContainerViewId";
  private static final String WINDS_DLCONTAINER_VIEW_ID_ATTR= "windStaffsDLContainerViewId";

  /**
   * Set only by resolveXMLObjectRefs, together with the two views below; until that runs they are
   * null and handleElement would hand nulls to the generator.
   */
  private DataDrivenFrameMouseTool _vsTool;
  /**
   * Latitude and longitude of the clickPoint, overwritten on every handleElement call.
   */
  private double _lat;
  private double _lon;
  private DLContainerView _skewTView; 
  private DLContainerView _windsView; 

  public String getHelpText()
  {
    return HELP_TEXT;
  }

  public SkewTImageHandler()
  {
    super();
  }

  public void handleElement(Element element, JAM jam, JadeiteConfig config)
    throws HandlerException
  {
    // Checked before any attribute is read, so with Skew T disabled the element fails whatever its
    // other attributes hold.
    if (!config.isSkewTEnabled())
      throw new HandlerException(
        "Skew T images are requested in the configuration, but Skew T is not enabled!");

    // Get common attributes including image size
    getCommonAttributes(element);

    String positionStr =
      HandlerUtils.getRequiredAttributeString(element, CLICKPOINT_ATTR);
    // For the help text's example "25.44,121.6", the first value, 25.44, becomes the latitude and
    // the second, 121.6, the longitude.
    double[] position = HandlerUtils.getOrderedPairDouble(positionStr);
    _lat = position[0];
    _lon = position[1];

    // Output name, image type, ldata URL and both allow flags come from inherited state that
    // getCommonAttributes has just filled, so that call must stay above this one.
    ImageWriter writer = new ImageWriterImpl(_outputFilename,
        _imageType, _ldataURL, allowWriteLdataInfo(), allowMgrContact());

    DataDrivenFrameMouseToolImageGenerator dig = 
      new DataDrivenFrameMouseToolImageGenerator(writer, config,
        _vsTool, _lat, _lon, SOURCE_TYPE);
    // Both resolved views go to the generator, the Skew T view first, then the wind staffs view.
    dig.addDLContainerView(_skewTView);
    dig.addDLContainerView(_windsView);
    dig.setImageDimensions(_imageSizes);
    
    config.addImageGenerator(dig);
  }


  /**
   * Resolves the referenced virtual sounding tool and the Skew T and
   * wind staffs container views named in the XML.
   */
  public void resolveXMLObjectRefs(Element rootElement, java.util.Map bucket) 
    throws Exception
  {
    // The superclass resolves its own references first. Each lookup below follows one pattern:
    // read the id attribute for the error text, resolve the object by that attribute name from the
    // bucket, and throw an Exception naming the id if nothing comes back.
    super.resolveXMLObjectRefs(rootElement, bucket);
    
    Attribute vsToolIdAttr = JadeXMLUtils.getReqdAttribute(rootElement, 
        VS_TOOL_ID_ATTR);
    String vsToolId = vsToolIdAttr.getValue();

    if (vsToolId == null)
      throw new Exception(
    		"Required attribute \"" + VS_TOOL_ID_ATTR +
        "\" not specified in the JAM XML for SkewTImageHander.");
    
    // The cast expects a DataDrivenFrameMouseTool under this id; an object of another type raises
    // ClassCastException instead of the message below.
    _vsTool = 
    (DataDrivenFrameMouseTool) 
    ReferencedObjectUtils.resolveReferencedObject(
        rootElement, VS_TOOL_ID_ATTR, bucket);

    if (_vsTool == null)
      throw new Exception(
    		"Required VirtualSoundingTool with id \"" + vsToolId +
        "\" is not defined in the JAM XML for SkewTImageHander.");
    
    Attribute skewTDLCVAttr = JadeXMLUtils.getReqdAttribute(rootElement, 
    	  SKEWT_DLCONTAINER_VIEW_ID_ATTR);
    String skewTDLCVId = skewTDLCVAttr.getValue();

    if (skewTDLCVId == null)
      throw new Exception(
        "Required attribute \"" + SKEWT_DLCONTAINER_VIEW_ID_ATTR +
        "\" not specified in the JAM XML for SkewTImageHander.");
    
    _skewTView = 
    (DLContainerView) 
    ReferencedObjectUtils.resolveReferencedObject(
        rootElement, SKEWT_DLCONTAINER_VIEW_ID_ATTR, bucket);

    if (_skewTView == null)
      throw new Exception(
        "Required SKEWT DLCV with id \"" + skewTDLCVId +
        "\" is not defined in the JAM XML for SkewTImageHander.");
    
    Attribute windDLCVIdAttr =
      JadeXMLUtils.getReqdAttribute(rootElement, WINDS_DLCONTAINER_VIEW_ID_ATTR);
    String windDLCVId = windDLCVIdAttr.getValue();

    if (windDLCVId == null)
      throw new Exception(
        "Required attribute \"" + WINDS_DLCONTAINER_VIEW_ID_ATTR +
        "\" not specified in the JAM XML for SkewTImageHander.");

    _windsView = 
      (DLContainerView)
        ReferencedObjectUtils.resolveReferencedObject(
            rootElement, WINDS_DLCONTAINER_VIEW_ID_ATTR, bucket);

    if (_windsView == null)
      throw new Exception(
        "Required Winds DLCV with id \"" + windDLCVId +
        "\" is not defined in the JAM XML for SkewTImageHander.");

  }
}
