/*
 * Turns an XSECTION image element into an XSectImageGenerator registered with the JadeiteConfig.
 * resolveXMLObjectRefs runs first and records the ids of the XSectController and the cross-section
 * DLContainerView. handleElement then looks both up in the JAM, parses the layers, paths and
 * altitudes attributes into lists, and wraps the output settings in an ImageWriterImpl. It builds
 * the generator from all of these and gives it the image sizes and, when present, the colour-scale
 * flag before adding it to the config.
 */
package edu.lorvalix.rap.jadeite.extensions.handlers;

import edu.lorvalix.rap.jade.appcore.JAM;
import edu.lorvalix.rap.jade.appcore.JadeXMLUtils;
import edu.lorvalix.rap.jade.controller.XSectController;
import edu.lorvalix.rap.jade.model.DataLayer;
import edu.lorvalix.rap.jade.model.xsect.XSectPath;
import edu.lorvalix.rap.jade.view.DLContainerView;
import edu.lorvalix.rap.jadeite.appcore.HandlerException;
import edu.lorvalix.rap.jadeite.appcore.HandlerUtils;
import edu.lorvalix.rap.jadeite.appcore.ImageGenerator;
import edu.lorvalix.rap.jadeite.appcore.ImageWriter;
import edu.lorvalix.rap.jadeite.appcore.JadeiteConfig;
import edu.lorvalix.rap.jadeite.appcore.JadeiteHandler;
import edu.lorvalix.rap.jadeite.extensions.imagegenerators.ImageWriterImpl;
import edu.lorvalix.rap.jadeite.extensions.imagegenerators.XSectImageGenerator;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import org.jdom.Attribute;
import org.jdom.Element;

public class XSectImageHandler
    extends ImageHandler
    implements JadeiteHandler
{
  /**
   * Returned by getHelpText; the attribute list here describes the element, but the code below
   * reads altitudes through the required-attribute helper.
   */
  private static final String HELP_TEXT =
      "    XSECTION:\n" +
      "      This is the source for images generated from the XSection window\n\n" +
      "      Attributes:\n" +
      "        layers         =  A list of Layer names to display in the image (required)\n" +
      "        paths          =  A list of XSection Path names (required)\n" +
      "        altitudes      =  A list of altitudes to display.\n" +
      "        showColorScale =  If true, add a colorscale to the image (default=true)\n";
  
  public String getHelpText()
  {
    return HELP_TEXT;
  }
  
  protected static final String XSECT_CONTROLLER_ID_ATTR = "xsectControllerId";
  
  private static final String XSECT_DLCV_ID_ATTR = "xsectDLContainerViewId";
  
  protected static final String LAYERS_ELEM = "layers";
  
  private static final String PATHS_ELEM = "paths";
  
  private static final String ALTITUDES_ELEM = "altitudes";
  
  private static final String SHOW_COLORSCALE_ATTR = "showColorScale";
  
  /**
   * Set only by resolveXMLObjectRefs; handleElement relies on that method having run on the
   * element first.
   */
  private String _xsectDLCViewId = "";
  
  private String _xsectControllerId = "";
  
  /**
   * Add an XSectImageGenerator to the JadeiteConfig.
   */
  public void handleElement(final Element element, final JAM jam, final JadeiteConfig config) throws HandlerException
  {
    // Comes first so that _outputFilename and the other output settings used by the error message
    // and the writer below are read from this element.
    getCommonAttributes(element);
    
    Object xsectControllerObj = jam.get(_xsectControllerId);
    // instanceof is also false for null, so a missing id and an object of the wrong type both end
    // in the same HandlerException.
    if (!(xsectControllerObj instanceof XSectController))
    {
      throw new HandlerException(getClass().getName() + " could not find a XSectController with id = "
          + _xsectControllerId);
    }
    XSectController xsectController = (XSectController) xsectControllerObj;
    
    // Get the XSectDLContainerView
    Object xsectViewObj = jam.get(_xsectDLCViewId);
    if (!(xsectViewObj instanceof DLContainerView))
    {
      throw new HandlerException(getClass().getName() + " could not find a XSectView with id = " + _xsectDLCViewId);
    }
    DLContainerView xsectView = (DLContainerView) xsectViewObj;
    
    // Grab the required layers, paths, and altitudes
    String layersStr = HandlerUtils.getRequiredAttributeString(element, LAYERS_ELEM);
    // Layers are resolved against the config and paths against the controller found above, so the
    // controller lookup must come first.
    List<DataLayer> layers = getLayers(layersStr, config);
    
    String pathsStr = HandlerUtils.getRequiredAttributeString(element, PATHS_ELEM);
    List<XSectPath> paths = getPaths(pathsStr, xsectController);
    
    String altitudeStr = HandlerUtils.getRequiredAttributeString(element, ALTITUDES_ELEM);
    List<Double> altitudes = new ArrayList<Double>();
    try
    {
      // Comma-separated values, for example "100,250.5" gives [100.0, 250.5]; consecutive commas
      // yield no empty token, and surrounding spaces are trimmed by parseDouble.
      StringTokenizer tok = new StringTokenizer(altitudeStr, ",");
      while (tok.hasMoreTokens())
      {
        String str = tok.nextToken();
        altitudes.add(Double.parseDouble(str));
      } // end while
    } // end try
    catch (NumberFormatException nfe)
    {
      // One bad token, such as "100,abc", rejects the whole element rather than dropping just that
      // altitude.
      throw new HandlerException("In the <Image> element for image filename '" + _outputFilename
          + "': Could not parse altitude string '" + altitudeStr + "'");
    } // end catch
    
    // Create and initialize the XSectImageGenerator
    // ----------------------------------------------
    // Create an ImageWriter used to save the image to disk and/or to LDATA
    ImageWriter writer =
        new ImageWriterImpl(_outputFilename, _imageType, _ldataURL, allowWriteLdataInfo(), allowMgrContact());
    
    // Create an XSectImageGenerator
    ImageGenerator xig =
        new XSectImageGenerator(writer, config, layers, paths, altitudes, xsectController, xsectView);
    
    // Set the image dimensions
    xig.setImageDimensions(_imageSizes);
    
    String showColorScaleStr = HandlerUtils.getBooleanAttributeString(element, SHOW_COLORSCALE_ATTR, false);
    // A null string leaves the generator's own colour-scale default; otherwise only a
    // case-insensitive "true" turns it on, and any other text turns it off. The cast holds because
    // xig was built as an XSectImageGenerator above.
    if (showColorScaleStr != null)
    {
      ((XSectImageGenerator) xig).setShowColorScale(Boolean.parseBoolean(showColorScaleStr));
    }
    
    // Add the ImageGenerator to the JadeiteConfig
    config.addImageGenerator(xig);
    
  } // end handleElement()
  
  public void resolveXMLObjectRefs(final Element rootElement, final Map bucket) throws Exception
  {
    super.resolveXMLObjectRefs(rootElement, bucket);
    
    // xsectControllerId
    Attribute xsectControllerId = JadeXMLUtils.getReqdAttribute(rootElement, XSECT_CONTROLLER_ID_ATTR);
    // The parent's references are resolved first, then both ids are stored for the later
    // handleElement call.
    _xsectControllerId = xsectControllerId.getValue();
    
    Attribute xsectDLCVIdAttr = JadeXMLUtils.getReqdAttribute(rootElement, XSECT_DLCV_ID_ATTR);
    _xsectDLCViewId = xsectDLCVIdAttr.getValue();
    
  } // end resolveXMLObjectRefs
} // end XSectImageHandler.java
