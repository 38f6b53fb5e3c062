package edu.lorvalix.rap.jade.model.image;

import edu.lorvalix.rap.jade.model.dataaccess.DataDesc;
import edu.lorvalix.rap.jade.model.dataaccess.ValueObjectImpl;

import java.awt.Image;
import java.util.logging.Logger;

/**
 * This immutable class encapsulates a value object for images read from URLs.
 *
 */
public class ImageVO extends ValueObjectImpl{

  private static final Logger _log = Logger.getLogger(ImageVO.class.getName());

  private Image _image = null;

  /**
   * Construct an image value object to hold an image.
   *
   * @param desc   The DataDesc used to retreive the image.
   * @param image   An Image object.
   * @exception   NullPointerException null input arguments.
   */
  public ImageVO (DataDesc desc, Image image) {
    // The superclass receives desc before the null check below, so a null desc reaches it first.
    super(desc);

    // Both arguments are required. A constructed ImageVO always holds a non-null image.
    if (null != desc && null != image) {
      _image = image;
    }
    else {
      throw new NullPointerException(
          "Cannot create ImageVO with a null  desc or image in ImageVO() ");
    }
  }

  /**
   * Returns the image object.
   */
  public Object getValues () {
    // The Image itself is returned, not a copy.
    return _image;
  }

  public String toString() {
    String result = "ImageVO = ";
    result += "Image desc: " + getDataDesc().toString()+"\n";
    if(_image != null)
      result += " Image = "+_image;
    return result;
  }


}
