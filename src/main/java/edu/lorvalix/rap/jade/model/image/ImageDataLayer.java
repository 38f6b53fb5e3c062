package edu.lorvalix.rap.jade.model.image;

import edu.lorvalix.rap.jade.appcore.InvalidXMLException;
import edu.lorvalix.rap.jade.appcore.JAMLocator;
import edu.lorvalix.rap.jade.appcore.JadeXMLUtils;
import edu.lorvalix.rap.jade.appcore.ReferencedObjectUtils;
import edu.lorvalix.rap.jade.appcore.TransferException;
import edu.lorvalix.rap.jade.controller.ZoomWorldVisitable;
import edu.lorvalix.rap.jade.controller.command.HourGlassCommand;
import edu.lorvalix.rap.jade.controller.command.JadeCommand;
import edu.lorvalix.rap.jade.model.DataLayer;
import edu.lorvalix.rap.jade.model.DataLayerEvent;
import edu.lorvalix.rap.jade.model.dataaccess.DataDesc;
import edu.lorvalix.rap.jade.model.dataaccess.InvalidDataDescException;
import edu.lorvalix.rap.jade.model.dataaccess.InvalidFinderException;
import edu.lorvalix.rap.jade.model.dataaccess.InvalidRetrieverException;
import edu.lorvalix.rap.jade.model.dataaccess.RetrieverException;
import edu.lorvalix.rap.jade.model.dataaccess.UrlDataDescFinderImpl;
import edu.lorvalix.rap.jade.model.dataaccess.UrlDataDescImpl;
import edu.lorvalix.rap.jade.model.dataaccess.ValueObject;
import edu.lorvalix.rap.jade.util.JadeLonLatRect;
import edu.lorvalix.rap.jade.util.JadeOrientedLonLatArea;
import edu.lorvalix.rap.util.geo.OrientedLonLatArea;
import edu.lorvalix.rap.util.log.LoggerUtils;
import edu.lorvalix.rap.util.misc.EqualsUtil;
import edu.lorvalix.rap.util.transfer.CopySettings;
import edu.lorvalix.rap.util.transfer.Copyable;

import java.awt.Image;
import java.awt.geom.Point2D;
import java.awt.image.ImageObserver;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

import org.jdom.Element;

/**
 * Data layer to hold an image.
 *
 */
public class ImageDataLayer extends DataLayer
    implements ImageObserver, Copyable, ZoomWorldVisitable {

  //============================  Constants  ===============================

  public static final String DEFAULT_DISPLAY_NAME = "Image";
  public static final String BOUNDING_BOX_ID_XML_ATTR ="boundingBoxId";

  private static final Logger _log = Logger.getLogger(ImageDataLayer.class.getName());

  //============================  Instance variables ===========================

  protected JadeOrientedLonLatArea _currentLonLatArea = null;

  //============================  Public methods   =============================


  /**
   * Create a new image data layer.
   */
  public ImageDataLayer() {

    // Use the default display name, which can be changed later
    setDisplayName(DEFAULT_DISPLAY_NAME);
  }


  /**
   * Construct an image data layer with the specified finder and retriever.
   */
  public ImageDataLayer(UrlDataDescFinderImpl finder,
      ImageRetriever retriever) throws RetrieverException, NullPointerException,
      InvalidFinderException, InvalidRetrieverException {
    super(finder, retriever);

  }

  /**
   * Copy constructor. Setting the zoom on the copy also revalidates its value object, so a
   * retrieval can start while copying.
   */
  protected ImageDataLayer(ImageDataLayer layer, CopySettings settings)
  throws Exception {
    super(layer, settings);

    if (null != layer.getCurrentLonLatArea())
      setCurrentZoom((OrientedLonLatArea)layer.getCurrentLonLatArea().clone());

  }

  public Object copy(CopySettings settings)
  throws TransferException {
    ImageDataLayer copy = null;
    try {
      copy = new ImageDataLayer(this, settings);

      // With key_GenerateJamId set, the copy is registered in the bucket of this layer's JAM
      // rather than keeping the copied id.
      if ( (null != settings) && (settings.isValueTrue("key_GenerateJamId")) ) {
        // the copy needs to be in the same bucket with the copy operation,
        // get the id from the calling JAM
        JadeXMLUtils.initInBucket(copy, getJAMId() );
      }
    }
    catch (Exception e) {
      // Any failure during copying, including from the copy constructor, is reported as a
      // TransferException. The cause is carried only as text.
      throw new TransferException("ImageDataLayer " + getId() +
          " could not be copied: " + e );
    }

    return copy;
  }

  /**
   * Gets the current lon/lat area for this layer.
   */
  public JadeOrientedLonLatArea getCurrentLonLatArea() {
    return _currentLonLatArea;
  }

  /**
   * Return the retrievers constraints to use when updating.
   * <p>
   * Sets the values:<br>
   * <code>LLBBox</code> to the current lon/lat area.<br>
   *
   * @return the constraints
   */
  protected Map getConstraints() {
    // The LLBBox constraint carries the current area object itself. Before any zoom is set, it
    // holds null.
    Map constraints = new HashMap();
    constraints.put(ImageRetriever.LON_LAT_RECT_CONSTRAINT,
          _currentLonLatArea);

    return constraints;
  }


  /**
   * Get the image value object
   */
  public ImageVO getImageVO() {
    return (ImageVO)getValueObject();
  }

  /**
   * Gets the value object.
   */
  public ValueObject getValueObject() {
    return super.getValueObject();
  }

  /**
   * Receive updates from the image Toolkit.
   *
   * @see <code>ImageObserver</code>
   */
  public boolean imageUpdate(Image img, int infoFlags,
                             int x, int y, int width, int height) {

    // A rate of 0 means a whole frame or the complete image has arrived. Partial updates such as
    // SOMEBITS or size notices fire no event.
    int rate = -1;

    // A frame or the complete image is available
    if ((infoFlags & (ImageObserver.FRAMEBITS | ImageObserver.ALLBITS)) != 0) {
      rate = 0;
    }

    if (rate >= 0) {
      // The change event is fired through the layer's JAM. HourGlassCommand wraps it so the busy
      // cursor shows while listeners run.
      JadeCommand command = new JadeCommand() {
        public void execute() {
          fireDataChangedEvent(new DataLayerEvent(ImageDataLayer.this));
        }
      };
      // A failure to reach the JAM is only logged. The return value below is still computed, so
      // image delivery continues or stops as usual.
      try {
        // Wrap in the HourGlass command so that we get a different cursor
        JAMLocator.getJAMLocator().getJAM(getJAMId()).executeCommand(
            new HourGlassCommand(command));
      } catch(Exception ex) {
        LoggerUtils.logStackTrace(_log, ex);
        _log.warning("Exception while getting JAM from JAMLocator:" + ex);
        _log.throwing(ImageDataLayer.class.getName(), "JadeCommand:fireDataChangedEvent",
            ex);
      }
    }

    // Under the ImageObserver contract, returning false stops further updates. Delivery ends once
    // the image is complete or loading is aborted; an ERROR also sets ABORT.
    return (infoFlags & (ImageObserver.ABORT | ImageObserver.ALLBITS)) == 0;
  }

  //============================  JadeXMLizableImpl methods   =============================

  /**
   * Resolve object references.
   */
  public void resolveXMLObjectRefs(Element element, Map bucket)
      throws Exception {
    super.resolveXMLObjectRefs(element, bucket);

    // Try to resolve the element as a JadeLonLatRect
    JadeLonLatRect bbox = (JadeLonLatRect)ReferencedObjectUtils.resolveReferencedObject(element,
        "JadeLonLatRect", bucket);

    if (null != bbox) {
      // The corners go round the rectangle starting at min lon/min lat. For example, lon
      // -110..-100 and lat 30..40 give (-110,30), (-110,40), (-100,40), (-100,30).
      Point2D.Double[] corners = {
          new Point2D.Double(bbox.getMinLon(), bbox.getMinLat()),
          new Point2D.Double(bbox.getMinLon(), bbox.getMaxLat()),
          new Point2D.Double(bbox.getMaxLon(), bbox.getMaxLat()),
          new Point2D.Double(bbox.getMaxLon(), bbox.getMinLat())};
      OrientedLonLatArea bnds =  new OrientedLonLatArea(corners, corners);
      setCurrentZoom(bnds);
    }
    else {
      JadeOrientedLonLatArea area = (JadeOrientedLonLatArea)ReferencedObjectUtils.resolveReferencedObject(element, "OrientedArea",bucket);
      // With neither form present, the layer has no area to retrieve for, so loading fails.
      if (area == null)
          throw new InvalidXMLException("No BoundingBox available for ImageDataLayer " + getId());

      setCurrentZoom(area);
    }
  }

  /**
   * Convert object to XML.
   */
  public Element toXML(Map bucket) {

    // Get the DataLayer part
    Element element = super.toXML(bucket);
    if (null == element) {
      return null;
    }

    // Do not save the image itself. Use the DataDesc to
    // re-retrieve.

    // Store the current lon/lat area
    if(null != getCurrentLonLatArea()) {
      // Only the area is saved, under "OrientedArea", which is the name the else branch of
      // resolveXMLObjectRefs reads back.
      element = JadeXMLUtils.setAttributeOrContent(element, getCurrentLonLatArea(), "OrientedArea",
          getJAMId());
    }

    return element;
  }
  
  //============================  Protected methods   ===========================

  /**
   * Verify the DataDesc, return true if valid. UrlDataDescs are valid.
   */
  protected boolean validateDataDesc(DataDesc desc)
      throws InvalidDataDescException, NullPointerException {

    super.validateDataDesc(desc);

    // Only UrlDataDescImpl is accepted, after the superclass checks pass.
    if (! (desc instanceof UrlDataDescImpl)) {
      throw new InvalidDataDescException(
          UrlDataDescImpl.class, desc.getClass());
    }

    return true;
  }

  /**
   * Sets the current zoom and revalidates the value object.
   *
   * @param worldPoly the lon/lat area being zoomed to.
   */
  public void setCurrentZoom(OrientedLonLatArea worldPoly) {

    // If it is equal to the old value, do nothing
    if (EqualsUtil.nullEquals(worldPoly, _currentLonLatArea)) {
      return;
    }
    if (worldPoly == null) {
      throw new NullPointerException("Bounding box cannot be null");
    }


    // The argument is always wrapped in a new JadeOrientedLonLatArea. The field type holds even
    // when a plain OrientedLonLatArea is passed.
    _currentLonLatArea = new JadeOrientedLonLatArea(worldPoly);


    // The field is assigned before revalidating, so getConstraints sends the new area to the
    // retriever.
    try {
        revalidateValueObject();
      }
      catch (RetrieverException e) {
        // Log and keep the new area
        LoggerUtils.logStackTrace(_log, e);
      }



  }

}
