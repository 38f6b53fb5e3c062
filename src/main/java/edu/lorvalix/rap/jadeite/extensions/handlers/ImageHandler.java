/*
 * Routes each <Image> config element to a subhandler chosen by its source attribute, and gives
 * those subhandlers shared parsing helpers. initFromXML reads two permission flags, then builds
 * the source-to-handler map from every child that has a source attribute, copying the flags into
 * each child handler. handleElement later looks up that map and delegates, so it finds nothing
 * until initFromXML has run. Subclasses call getCommonAttributes to fill the output, type,
 * LdataInfo and size fields, and getLayers, getAois and getPaths to turn comma lists of names into
 * config objects. Each of those helpers throws HandlerException on an unknown name.
 */
package edu.lorvalix.rap.jadeite.extensions.handlers;

import edu.lorvalix.rap.didss.DsUrl;
import edu.lorvalix.rap.didss.DsUrlInvalidException;
import edu.lorvalix.rap.jade.appcore.JAM;
import edu.lorvalix.rap.jade.appcore.JadeXMLUtils;
import edu.lorvalix.rap.jade.appcore.JadeXMLizableImpl;
import edu.lorvalix.rap.jade.controller.XSectController;
import edu.lorvalix.rap.jade.model.DataLayer;
import edu.lorvalix.rap.jade.model.xsect.XSectPath;
import edu.lorvalix.rap.jade.xform.AreaOfInterest;
import edu.lorvalix.rap.jade.xform.ViewSpaceCoordinator;
import edu.lorvalix.rap.jadeite.appcore.HandlerException;
import edu.lorvalix.rap.jadeite.appcore.HandlerUtils;
import edu.lorvalix.rap.jadeite.appcore.JadeiteConfig;
import edu.lorvalix.rap.jadeite.appcore.JadeiteHandler;

import java.awt.Dimension;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.logging.Logger;

import org.jdom.Attribute;
import org.jdom.Element;

public class ImageHandler extends JadeXMLizableImpl implements JadeiteHandler
{
  /**
   * Only getHelpText returns this text; nothing in this class replaces the filename wildcards it
   * lists.
   */
  private static final String HELP_TEXT =
"<Image> element (optional, any number allowed).\n" +
"    These elements are used to run JMDS in image generation mode. The application will cycle through the views\n" +
"    configured in this section, and generate snapshot images suitable for putting on a webpage, printing, etc.\n" +
"\n" +
"  Required attributes:\n" +
"\n" +
"    source          = The window from which the images will be generated.\n" +
"       Choose from: PLANVIEW, SKEWT, DECODEDMETARS, SOUNDINGTEXT, and XSECTION\n" +
"    imageType       = The type of image file to generate.\n" +
"       Choose from: png, jpg, gif, bmp\n" +
"    outputFilename  = The path to the file where the image will be written.\n" +
"              The output path and filename can use wildcards, which will be filled in using image specifications:\n" +
"                     %Y   Four digit year\n" +
"                     %m   Two digit month (01-12)\n" +
"                     %d   Two digit date\n" +
"                     %H   Two digit hour (00-23)\n" +
"                     %M   Two digit minute (00-59)\n" +
"                     %s   Two digit second (00-59\n" +
"                     %a   Area of Interest (AOI) - planview images only\n" +
"                     %l   Layer name\n" +
"                     %x   Cross Section path name\n" +
"                     %v   Vertical level (altitude)\n" +
"                     %V   Vertical level (altitude) as an integer value\n" +
"                     %D   Image dimensions (e.g. 800x600)\n" +
"                     %t   Latitude\n" +
"                     %o   Longitude\n" +
"          Example:\n" +
"               %Y%m%d/%A/radar_cwb_%Y%m%d_%H%M.png\n" +
"\n" +
"  Optional attributes:\n" +
"    imageSizes             = A list of image sizes to produce, for example \"1024x2048,800x600,400x400\"\n" +
"    LdataInfoURL           = If non null, LdataInfo will be updated at this location when an image file is written\n" +
"                               ex: ldatap:://localhost::/path/to/ldataInfo\n" +
"                             NOTE: a DsLdataServer is required for this feature.\n" +
"\n" +
" Additional source dependent attributes:\n";

  public static final Logger _log = Logger.getLogger(ImageHandler.class.getName());
  public static final String IMAGE_ELEMENT = "Image";
  public static final String WINDOW_TYPE_ATTR = "source";
  public static final String IMAGE_TYPE_ATTR = "imageType";
  public static final String OUTPUT_FILENAME_ATTR = "outputFilename";
  public static final String IMAGE_SIZE_ELEM = "imageSizes";
  public static final String LDATA_INFO_URL = "LdataInfoURL";

  public static final String DEFAULT_IMAGE_TYPE = "png";

  public static final String LIST_DELIMITER = ",";

  /**
   * The next four fields are set by getCommonAttributes and read by subclasses once it has run.
   */
  protected String _outputFilename;
  protected String _imageType;
  protected List<Dimension> _imageSizes;
  /**
   * Only set when the LdataInfoURL attribute is present; an element without it leaves any earlier
   * value in place.
   */
  protected DsUrl _ldataURL;
  /**
   * Both flags stay false unless initFromXML reads a true attribute or a parent handler pushes its
   * own values down.
   */
  protected boolean _allowMgrContact = false;
  protected boolean _allowWriteLdataInfo = false;

  protected static final String ALLOW_MGR_CONTACT_ATTR = "allowMgrContact";
  protected static final String ALLOW_WRITE_LDATA_INFO_ATTR = "allowWriteLdataInfo";

  public void setAllowMgrContact(boolean allowMgrContact)
  {
    _allowMgrContact = allowMgrContact;
  }

  public void setAllowWriteLdataInfo(boolean allowWriteLdataInfo)
  {
    _allowWriteLdataInfo = allowWriteLdataInfo;
  }

  public boolean allowMgrContact()
  {
    return _allowMgrContact;
  }

  public boolean allowWriteLdataInfo()
  {
    return _allowWriteLdataInfo;
  }

  /**
   * Keys are the exact, case-sensitive source values from child elements, and a later child with
   * the same value replaces an earlier one.
   */
  private Map<String,JadeiteHandler> _windowTypeToHandlerMap = new HashMap<String,JadeiteHandler>();
  /**
   * Static, so every instance returns this same live list; the static block below adds the single
   * name once, when the class loads.
   */
  private static List<String> _handledElementNames = new ArrayList<String>();

  static
  {
    _handledElementNames.add(IMAGE_ELEMENT);
  }

  public List<String> getHandledElementNames()
  {
    return _handledElementNames;
  }

  public String getHelpText()
  {
    return HELP_TEXT;
  }

  public String getXMLElementName()
  {
    return "Handler";
  }

  public void handleElement(Element element, JAM jam, JadeiteConfig config)
      throws HandlerException
  {
    // A missing source attribute fails with the list of valid keys, printed in HashMap order,
    // which need not match config order.
    Attribute layerTypeAttr = element.getAttribute(WINDOW_TYPE_ATTR);
    if(layerTypeAttr == null)
    {
      throw new HandlerException("<" + IMAGE_ELEMENT + "> element requires a \"" +
          WINDOW_TYPE_ATTR + "\" attribute. Its value must be one of the following: " +
          Arrays.toString(_windowTypeToHandlerMap.keySet().toArray()));
    }

    // For example, source="SKEWT" with no SKEWT child configured reaches the second error, which
    // quotes the bad value.
    JadeiteHandler handler = _windowTypeToHandlerMap.get(layerTypeAttr.getValue());
    if(handler == null)
    {
      throw new HandlerException("<" + IMAGE_ELEMENT + "> element requires a " +
          WINDOW_TYPE_ATTR + " attribute value of one of the following: " +
          Arrays.toString(_windowTypeToHandlerMap.keySet().toArray()) +
          ". The invalid value found was \"" + layerTypeAttr.getValue() + "\".");
    }

    try
    {
      handler.handleElement(element, jam, config);
    }
    catch(HandlerException e)
    {
      // Only the message of the subhandler's exception is kept; it is not attached as the cause.
      throw new HandlerException("<" + IMAGE_ELEMENT + "> element received an Exception because: \n" +
                                 e.getMessage());
    }
  }

  protected void getCommonAttributes(Element element)
          throws HandlerException
  {
    //
    // Grab common elements.
    //
    _outputFilename = HandlerUtils.getRequiredAttributeString(element,OUTPUT_FILENAME_ATTR);
    // A path without a leading slash is treated as relative and placed under the RAP_DATA_DIR
    // environment directory when that variable is set. A path starting with a slash is kept as given.
    String dataDir = System.getenv("RAP_DATA_DIR");
    // For example, with RAP_DATA_DIR=/data, "img/%Y.png" becomes "/data/img/%Y.png", while
    // "/tmp/a.png" is kept as given.
    if(!_outputFilename.startsWith("/") && dataDir != null)
    {
      _outputFilename = dataDir + "/" + _outputFilename;
    }

    // No check is made against the documented types; any given value is kept as is, and png is
    // used only when the attribute is missing.
    _imageType = HandlerUtils.getOptionalAttributeString(element,IMAGE_TYPE_ATTR);
    if(_imageType == null)
    {
      _imageType = DEFAULT_IMAGE_TYPE;
    }

    String ldata_url = HandlerUtils.getOptionalAttributeString(element,LDATA_INFO_URL);
    if(ldata_url != null)
    {
      try
      {
        _ldataURL = new DsUrl(ldata_url);
      }
      catch(DsUrlInvalidException e)
      {
        // This message already uses the possibly prefixed output filename, which is why the
        // filename is read first.
        throw new HandlerException("The DsURL '" +
                ldata_url + "' for writing LdataInfo specified in the <"+IMAGE_ELEMENT+
                "> element for image filename '" + _outputFilename +
                "' is malformed.");
      }
    }

    //
    // Parse out a list of the requested image sizes
    //
    _imageSizes = null;
    // Because of the reset above, a missing attribute leaves _imageSizes null rather than an empty
    // list, so callers must check for null.
    String imageSizeStr = HandlerUtils.getOptionalAttributeString(element, IMAGE_SIZE_ELEM);
    if(imageSizeStr != null)
    {
      try
      {
        _imageSizes = HandlerUtils.getDimensionsList(imageSizeStr);
      } catch(HandlerException he)
      {
          // Unlike the LdataInfo error, this one keeps the original exception as the cause and
          // adds its toString to the message.
          throw new HandlerException("The image sizes specified in the <"+IMAGE_ELEMENT+
              "> element for image filename '" + _outputFilename +
              "' could not be parsed because:" + he, he);
      }
    }
  }

  public void initFromXML(Element element, Map bucket)
      throws Exception
  {
    // The base class handles the element before the flags and children here are read.
    super.initFromXML(element, bucket);

    String allowMgrContactStr = HandlerUtils.getBooleanAttributeString(element,ALLOW_MGR_CONTACT_ATTR,false);
    if (allowMgrContactStr != null)
    {
      // Boolean.parseBoolean gives true only for "true" in any letter case; any other string gives
      // false.
      setAllowMgrContact(Boolean.parseBoolean(allowMgrContactStr));
    }

    String allowWriteLdataInfoStr = HandlerUtils.getBooleanAttributeString(element,ALLOW_WRITE_LDATA_INFO_ATTR,false);
    if (allowWriteLdataInfoStr != null)
    {
      setAllowWriteLdataInfo(Boolean.parseBoolean(allowWriteLdataInfoStr));
    }

    // Direct children only; this JDOM call returns a raw list, which is used here as a list of
    // elements.
    List<Element> childElements = element.getChildren();

    //
    // needs to get all the subhandlers and add them to the map
    //
    for(Element child : childElements)
    {
      // Children without a source attribute are skipped, so they never become subhandlers.
      String value = child.getAttributeValue(WINDOW_TYPE_ATTR);
      if(value != null)
      {
        // Every child with a source is built as an ImageHandler; a null result is dropped without
        // error.
        ImageHandler handler = (ImageHandler)
                JadeXMLUtils.getObjectOfClass(child, bucket, ImageHandler.class, element);
        if(handler != null)
        {
          // Push this handler's permissions down to the subhandler.
          handler.setAllowMgrContact(allowMgrContact());
          // These setters run after the child is built, so the parent's flags overwrite any the
          // child set for itself.
          handler.setAllowWriteLdataInfo(allowWriteLdataInfo());
          _windowTypeToHandlerMap.put(value, handler);
        }
      }
    }
  }

  /**
   * Looks up each layer named in the given list and returns the layers
   * in the same order as the input list.
   * @param layersStr A delimited list of layer names to retrieve.
   * @param config The current JadeiteConfig instance.
   * @return The layers found, in input order.
   * @throws HandlerException if a named layer cannot be found.
   */
  protected List<DataLayer> getLayers(String layersStr, JadeiteConfig config)
        throws HandlerException
  {
    List<DataLayer> layers = new ArrayList<DataLayer>();
    // StringTokenizer drops empty tokens and does not trim them, so "a,,b" looks up two names,
    // while "a, b" looks up "a" and " b".
    StringTokenizer str = new StringTokenizer(layersStr,LIST_DELIMITER);

    while(str.hasMoreTokens())
    {
      String layer = str.nextToken();
      String errorMsg = "The layer named ' " + layer +
                      "' given in the <" + IMAGE_ELEMENT + "> element for image filename '" +
                      _outputFilename + "' could not be found in the config.";

      // Each name is resolved in input order, and the first one that fails stops the loop through
      // the error message built above.
      layers.add(HandlerUtils.getRequiredLayer(layer, DataLayer.class, config, errorMsg));
    }
    return layers;
  }

  /**
   * Resolves a comma list of area-of-interest names against the user AOIs of the container view's
   * coordinator and returns them in input order; a name listed twice is added twice.
   */
  protected List<AreaOfInterest> getAois(String aoiStr, JadeiteConfig config)
    throws HandlerException
  {
    List<AreaOfInterest> aois = new ArrayList<AreaOfInterest>();
    StringTokenizer str = new StringTokenizer(aoiStr,LIST_DELIMITER);
    ViewSpaceCoordinator vsc;
    try
    {
      // A null anywhere in this chain is caught below and reported as a HandlerException instead
      // of a NullPointerException.
      vsc = config.getDLContainerView().getViewSpaceCoordinator();
    }
    catch(NullPointerException npe)
    {
      throw new HandlerException("Major error with ImageHandler: Could not find ViewSpaceCoordinator in jam!");
    }

    // The full AOI list is fetched once and then searched for each requested name.
    List<AreaOfInterest> allAois = vsc.getUserAOIs();
    while(str.hasMoreTokens())
    {
      String aoi = str.nextToken();
      String errorMsg = "The AreaOfInterest named ' " + aoi +
                "' given in the <" + IMAGE_ELEMENT + "> element for image filename '" +
                _outputFilename + "' could not be found in the config.";
      boolean found = false;
      // Linear search over all user AOIs for a matching name.
      for(AreaOfInterest areaOfInterest : allAois)
      {
        // The name match is case-sensitive, and the first AOI with that name wins.
        if(areaOfInterest.getName().equals(aoi))
        {
          aois.add(areaOfInterest);
          found = true;
          break;
        }
      }
      // One unknown name fails the whole call, and AOIs already matched are discarded.
      if(!found)
      {
        throw new HandlerException(errorMsg);
      }
    }
    return aois;
  }

  /**
   * Static, so it needs no handler state; it resolves comma-separated path names against the
   * controller's classic paths, keeping input order and the first path found for each name.
   */
  public static List<XSectPath> getPaths(String pathStr, XSectController controller)
          throws HandlerException
  {
    List<XSectPath> paths = new ArrayList<XSectPath>();
    List<XSectPath> allPaths = controller.getClassicPaths();
    StringTokenizer str = new StringTokenizer(pathStr,LIST_DELIMITER);
    while(str.hasMoreTokens())
    {
      String tok = str.nextToken();
      XSectPath thisPath = null;
      for(XSectPath xpath : allPaths)
      {
        // Calling equals on the token keeps a path with a null name from throwing; that path
        // simply does not match.
        if(tok.equals(xpath.getName()))
        {
          thisPath = xpath;
          break;
        }
      }
      if(thisPath == null)
      {
        // Unlike the layer and AOI errors, this message does not name the image filename.
        throw new HandlerException("Could not find XSection path named '" + tok + "'");
      }

      paths.add(thisPath);
    }

    return paths;
  }
}
