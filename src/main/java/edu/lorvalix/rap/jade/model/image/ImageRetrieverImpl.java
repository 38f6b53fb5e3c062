package edu.lorvalix.rap.jade.model.image;

import edu.lorvalix.rap.jade.appcore.ResourcePool;
import edu.lorvalix.rap.jade.model.dataaccess.DataDesc;
import edu.lorvalix.rap.jade.model.dataaccess.RetrieverException;
import edu.lorvalix.rap.jade.model.dataaccess.RetrieverImpl;
import edu.lorvalix.rap.jade.model.dataaccess.UrlDataDesc;
import edu.lorvalix.rap.jade.model.dataaccess.UrlDataDescImpl;
import edu.lorvalix.rap.jade.model.dataaccess.ValueObject;
import edu.lorvalix.rap.jade.util.StatusCode;
import edu.lorvalix.rap.util.log.LoggerUtils;
import edu.lorvalix.rap.util.log.RapLogLevel;
import edu.lorvalix.rap.util.transfer.CopySettings;

import java.awt.Image;
import java.awt.Toolkit;
import java.net.URL;
import java.util.Map;
import java.util.logging.Logger;

/**
 * Implementation of ImageRetriever.
 *
 */
public class ImageRetrieverImpl extends RetrieverImpl implements ImageRetriever {

  //===========================  Constants   ============================

  /**
   * This label, used as a constraint, means that a listener for image data
   * loading progress has been added.
   */
  public static final String IMAGE_LISTENER = "IMAGE_LISTENER";

  private static final Logger _log = Logger.getLogger(ImageRetrieverImpl.class.getName());

 
  //===========================  Public methods   ============================

  /**
   * Implements Copyable.
   */
  public Object copy(CopySettings settings) throws Exception {

    // copy the basics
    ImageRetrieverImpl copy = (ImageRetrieverImpl)super.copy(settings);

    return copy;
  }

  //===========================  Protected methods   ============================

  /**
   * Wrap Image in an ImageVO and return it.
   *
   * @param desc The DataDesc for the image
   * @param image The image to place in a ValueObject
   * @return the ImageVO
   */
  protected ImageVO makeValueObject(DataDesc desc, Image image) {
    // Subclasses can override this to wrap the image in another value object. ImageVO rejects a
    // null desc or image with NullPointerException.
    return new ImageVO(desc, image);
  }

  /**
   * Retrieve the value object based on the DataDesc and constraints. The
   * Retrieve status is cleared of errors. If the status has no errors when
   * this method returns, a valid value object is returned (no errors).<br>
   * If the desc is invalid, a <code>RetrieverException</code>
   * is thrown.  If the data cannot be retrieved, <code>null</code> is
   * returned and the retriever status is updated.
   *
   * @param  desc The DataDesc specifying the file to read
   * @param  constraints The retrieval constraints
   *
   * @return a ValueObject for the given constraints in the
   *      <code>DataDesc</code>.
   * @throws RetrieverException <code>desc</code> is an invalid data description
   * @see <code>RetrieverStatus</code>
   */
  public ValueObject retrieve(DataDesc desc, Map constraints) throws RetrieverException {
    // The status is reset on every call, so errors from an earlier retrieval are not kept.
    getStatus().clear();

    if ( (null == desc) || !(desc instanceof UrlDataDesc) ) {
      throw new RetrieverException("DataDesc parameter in ImageRetrieverImpl.retrieve() is null " +
          "or not a UrlDataDescImpl.  Cannot retrieve data. ", desc, constraints);
    }

    // Validate the constraints
    if (!validateConstraints(constraints)) {
      // validateConstraints accepts everything here. This branch only fires for a subclass that
      // overrides it.
      throw new RetrieverException("Could not retrieve image data in " +
          "ImageRetrieverImpl.retrieve() due to invalid retriever constraints.",
          desc, constraints);
    }

    UrlDataDescImpl urlDesc = (UrlDataDescImpl)desc;
    ImageVO valueObj = null;

    try {
      // The Toolkit loads the image asynchronously
      String urlString = urlDesc.getUrlString();
      _log.log(RapLogLevel.METHOD_DETAIL, "Attempting to contact "+ urlString + " for image");
      // A malformed URL string throws MalformedURLException. The Throwable catch below turns it
      // into a null return.
      URL url = new URL(urlString);

      // Toolkit.getImage returns at once and may share a cached Image with other callers using the
      // same URL. Unreachable hosts or bad data are not detected here; they show up later through
      // ImageObserver flags.
      Image image = Toolkit.getDefaultToolkit().getImage(url);
      valueObj = makeValueObject(desc, image);

    }
    catch (Throwable t) {
      // Any failure, including Errors, ends as a NOT_LOADED status message and a null result
      // instead of an exception.
      LoggerUtils.logStackTrace(_log, t);
      getStatus().addStatusMessage(ResourcePool.NOT_LOADED,
          "Could not read image from " + urlDesc.getUrlString(), t.getMessage(),
          StatusCode.ERROR);
      return null;
    }

    // Mark the status as loaded
    setDataLoadedStatus(valueObj);
    return valueObj;
  }

  /**
   * Tests for valid constraints. Currently all constraints are accepted.
   *
   * @param constraints the retrieval constraints
   *
   * @return <code>true</code>
   */
  protected boolean validateConstraints(Map constraints) {
    return true;
  }

}
