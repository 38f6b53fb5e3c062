package edu.lorvalix.rap.jade.view.util;

import edu.lorvalix.rap.jade.appcore.JadeXMLUtils;
import edu.lorvalix.rap.jade.appcore.JadeXMLizableImpl;
import edu.lorvalix.rap.util.log.LoggerUtils;
import edu.lorvalix.rap.util.log.RapLogLevel;
import edu.lorvalix.rap.util.misc.URLUtils;

import java.awt.Component;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Panel;
import java.awt.Toolkit;
import java.io.IOException;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import org.jdom.Attribute;
import org.jdom.Element;

/**
 * Stores Image objects and connections to the image names.
 * <p> </P>
 */
public class ImageDictionary extends JadeXMLizableImpl
{
  /**
   * Only developer warnings and stack traces are logged. Lookups that miss return null rather than
   * throwing.
   */
  private static Logger _log = Logger.getLogger(ImageDictionary.class.getName());

  /**
   * The name of the element
   */
  public static final String IMAGE_DICTIONARY_ELEM_NAME = "ImageDictionary";

  /**
   * The type of element that really does the real loading of a image.
   */
  public static final String IMAGE_KEY_TO_PATH_ELEMENT = "Image";
  /**
   * The name of the path attribute in the keyPathMapping element.
   */
  public static final String PATH_ATTR_NAME = "path";
  /**
   * The name of the key attribute in the keyPathMapping element.
   */
  public static final String KEY_ATTR_NAME = "key";


  ///////////////////
  // private records
  ///////////////////

  /**
   * Component used by the MediaTracker while waiting for images to load.
   */
  private static Component _component = new Panel();

  /**
   * Cache of loaded images by key.
   */
  private final Map<String, Image> _imageMap = new HashMap<String, Image>();

  /**
   * Paired with image map, holds the path or where
   * the image came from.
   */
  private final Map<String, String> _pathMap = new HashMap<String, String>();

  /////////////////
  // public methods
  /////////////////

  /**
   * Get the image associated with the given key, loading it from the
   * path registered for that key if it is not yet in the dictionary.
   *
   * @param key - the key of the Image.
   * @return Image - the actual image object.
   */
  public Image getImage(String key)
  {
    // The lock covers only the map access. Two threads missing the same key may each load the
    // image, and the later put replaces the earlier.
    Image image;
    Object value;

    // get the image for the given key
    synchronized (_imageMap)
    {
      value = _imageMap.get(key);
    }
    if (value == null)
    {
      // image isn't in dictionary, try to load image
      String loadPath = this.getPathForKey(key);
      if (loadPath == null)
      {// no dice
        // getPathForKey has already logged the missing path.
        return null;
      }
      image = this.loadImage(loadPath);
      // Failed loads are not cached, so every later call for this key tries again.
      if (image == null)
      {// warn that we couldn't find the image
        _log.log(RapLogLevel.DVLPR_WARNING, "Could not load an image to match " + key);
        return null;
      }
      else
      {// associate this image with the given key
        synchronized (_imageMap)
        {
          _imageMap.put(key, image);
        }
      }
    }
    else
    {// we have the image in the dictionary
      // A null stored by setImage reads as a miss and triggers a load from the path map.
      image = (Image) value;
    }
    return image;
  }

  // look in map to see if we have a file name
  public String getPathForKey(String key)
  {
    String path;
    synchronized (_pathMap)
    {
      path = _pathMap.get(key);
    }

    if (path == null)
    {
      _log.log(RapLogLevel.DVLPR_WARNING, "Could not find image path for " + key);
      return null;
    }
    return path;
  }

  public String getXMLElementName()
  {
    return IMAGE_DICTIONARY_ELEM_NAME;
  }

  /////////////////////
  // initFromXML method
  /////////////////////

  /**
   * Initialize this ImageDictionary from XML.
   *
   * @param element not null
   * @param bucket  can't be null
   */
  public void initFromXML(Element element, Map bucket) throws Exception
  {
    // do the super thing...
    super.initFromXML(element, bucket);

    // gather up the contents, there will be one or more item as a time.
    List children = element.getChildren(IMAGE_KEY_TO_PATH_ELEMENT);
    // A repeated key is logged, but the later path still replaces the earlier one.
    for (Object aChildren : children)
    {// fill the paths to each key
      Element curImageMapElem = (Element) aChildren;

      Attribute keyAttr = JadeXMLUtils.getReqdAttribute(curImageMapElem, KEY_ATTR_NAME);

      Attribute pathAttr = JadeXMLUtils.getReqdAttribute(curImageMapElem, PATH_ATTR_NAME);

      if (_pathMap.containsKey(keyAttr.getValue()))
      {
        _log.log(RapLogLevel.DVLPR_WARNING, "ImageDictionary: duplicate key '" +
                                              keyAttr.getValue() + "'");
      }
      setPath(keyAttr.getValue(), pathAttr.getValue());
    }  // end: 	for each child

  }

  /**
   * Writes the key to path mappings to XML.
   * @return Element
   */
  public Element toXML(Map bucket)
  {
    Element element = super.toXML(bucket);
    if (null == element) return null;
    Map.Entry<String, String> curEntry;
    // Only key/path pairs are written. Images added through setImage without a path are not saved,
    // and element order follows HashMap iteration, which is not fixed.
    synchronized (_pathMap)
    {
      for (Map.Entry<String, String> entry : _pathMap.entrySet())
      {
        curEntry = entry;
        Element keyPathElmt = new Element(IMAGE_KEY_TO_PATH_ELEMENT);
        keyPathElmt.setAttribute(KEY_ATTR_NAME, curEntry.getKey());
        keyPathElmt.setAttribute(PATH_ATTR_NAME, curEntry.getValue());
        element.addContent(keyPathElmt);
      }
    }

    return element;
  }

  /////////////////
  // private methods
  /////////////////

  /**
   * Load image from path and return the image.
   * @param path - the path associated with the hardcoded path href.
   * @return Image - the actual rendered image object.
   */
  private Image loadImage(String path)
  {
    URL imageURL;
    Image loadedImage;

    try
    {
      // A path that cannot be resolved returns null without a log entry.
      imageURL = URLUtils.getURL(path);
    }
    catch (IOException e)
    {
      return null;
    }

    if (imageURL == null)
    {// warn them that we had a problem finding the image
      _log.log(RapLogLevel.DVLPR_WARNING, "Could not find image " + path);
      return null;
    }
    else
    {// get img from toolkit
      // Toolkit.getImage returns before the pixels are loaded. The MediaTracker below blocks this
      // thread until loading ends.
      loadedImage = Toolkit.getDefaultToolkit().getImage(imageURL);

      if (loadedImage == null)
      {// issue an error
        _log.log(RapLogLevel.DVLPR_WARNING, "Error getting image: " + path);
      }
      else
      {// wait for it to load and then return it
        MediaTracker tracker = new MediaTracker(_component);
        tracker.addImage(loadedImage, 0);
        try
        {
          // Loading can finish with an error without throwing here. The width check below catches
          // that case.
          tracker.waitForID(0);
        }
        catch (InterruptedException e)
        {
          // strange
          LoggerUtils.logStackTrace(_log, e);
          Thread.currentThread().interrupt();
          // An interrupted wait returns null, so the image is not cached and a later call retries.
          return null;
        }
      }
    }

    // A width of -1 after waiting means the image size never became known, which is treated as not
    // found.
    if ((loadedImage != null) && (loadedImage.getWidth(null) == -1))
    {
      _log.warning("Image at " + path + " was not found");
      return null;
    }

    return loadedImage;
  }

  /**
   * Load up an image from the given path and associate it with the given key.
   *
   * @param key - the key to associate the image with (i.e. color scale key)
   * @param pathToImage - the path from jade:/ which yields the image (i.e. /conf/images/palettes/blueSquash.png)
   * @throws IOException
   */
  public void loadAndSetImage(String key, String pathToImage) throws IOException
  {
    // A failed load stores null under key. getImage then treats the key as uncached and retries
    // through the path map.
    Image img = this.loadImage(pathToImage);
    setImage(key, img);
  }

  /**
   * Add the given image to the dictionary.
   *
   * @param key - the key to associate the image with (i.e. color scale key)
   * @param img - the image
   */
  public void setImage(String key, Image img)
  {
    synchronized (_imageMap)
    {
      _imageMap.put(key, img);
    }
  }

  // associate a path with a key
  public void setPath(String key, String path)
  {
    synchronized (_pathMap)
    {
      // The path is only recorded here. The image loads on the first getImage call for this key.
      _pathMap.put(key, path);
    }
  }
}
