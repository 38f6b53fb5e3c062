package edu.lorvalix.rap.jade.model.taf;

import edu.lorvalix.rap.jade.appcore.JadeXMLUtils;
import edu.lorvalix.rap.jade.appcore.ReferencedObjectUtils;
import edu.lorvalix.rap.jade.appcore.TransferException;
import edu.lorvalix.rap.jade.controller.ZoomWorldVisitable;
import edu.lorvalix.rap.jade.model.DataLayer;
import edu.lorvalix.rap.jade.model.ProgressiveDisclosureMgr;
import edu.lorvalix.rap.jade.model.dataaccess.DataDesc;
import edu.lorvalix.rap.jade.model.dataaccess.DataDescFinder;
import edu.lorvalix.rap.jade.model.dataaccess.InvalidDataDescException;
import edu.lorvalix.rap.jade.model.dataaccess.InvalidFinderException;
import edu.lorvalix.rap.jade.model.dataaccess.InvalidRetrieverException;
import edu.lorvalix.rap.jade.model.dataaccess.Retriever;
import edu.lorvalix.rap.jade.model.dataaccess.RetrieverException;
import edu.lorvalix.rap.jade.model.dataaccess.TemporalDataDesc;
import edu.lorvalix.rap.jade.model.dataaccess.ValueObject;
import edu.lorvalix.rap.jade.model.metar.ProgDisclosureMetarsDensityFilter;
import edu.lorvalix.rap.util.geo.LonLatRect;
import edu.lorvalix.rap.util.geo.OrientedLonLatArea;
import edu.lorvalix.rap.util.log.LoggerUtils;
import edu.lorvalix.rap.util.transfer.CopySettings;
import edu.lorvalix.rap.util.transfer.Copyable;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

import org.jdom.Element;

/**
 * Map layer for TAFs; zoom changes go to the progressive disclosure manager, whose constraints are
 * passed to the retriever on each load.
 */
public class TafsDataLayer extends DataLayer implements Copyable, ZoomWorldVisitable {
  static private final Logger _log =
      Logger.getLogger(TafsDataLayer.class.getName());

  public static final String DEFAULT_DISPLAY_NAME = "Tafs";

  // Do I really need this?
  private ProgressiveDisclosureMgr _progressiveDisclosureMgr;

  private LonLatRect _currentLatLonBounds = new LonLatRect(-130, 25, -60, 65);

  /**
   * Create an uninitialized instance.  One of the setter methods must be used
   * before this DataLayer can be made visible.
   */
  public TafsDataLayer() {
    // Initialize the display name 
    setDisplayName(DEFAULT_DISPLAY_NAME);
  }

  /**
   * Copy constructor. The source layer's manager is shared rather than cloned, and the data filter
   * is the only other state set here beyond what the superclass copies.
   */
  protected TafsDataLayer(final TafsDataLayer layer,
      final CopySettings settings)
      throws Exception {
    super(layer, settings);
    _progressiveDisclosureMgr = layer.getProgressiveDisclosureMgr();
    // TODO: clients may just pass through settings to a
    // constructor implementation, but then TafsDataLayer copies only the
    // data filter -- is this appropriate?
    setDataFilter(layer.getDataFilter());
  }

  /**
   * Any failure, either in construction or in JAM bucket setup, is rethrown as a TransferException
   * carrying this layer's id and the cause's text.
   */
  public Object copy(final CopySettings settings)
      throws TransferException {
    TafsDataLayer copy = null;
    try {
      copy = new TafsDataLayer(this, settings);

      // If we need to, initialize the copy to the JAM bucket indicated
      if (null != settings && settings.isValueTrue("key_GenerateJamId")) {
        JadeXMLUtils.initInBucket(copy, this.getJAMId());
      }

      return copy;
    } catch (final Exception e) {
      throw new TransferException("TafsDataLayer " + this.getId()
          + " could not be copied: " + e);
    }
  }

  /**
   * Return the constraint parameters that will be passed to the retriever.
   *
   * @return a Map with the constraints of the ProgressiveDisclosureMgr, if any.
   */

  protected Map getConstraints() {
    // Starts empty, so with no manager the retriever gets an empty map, never null.
    Map constraints = new HashMap();

    //  LonLat area no longer needed. For now _progressiveDisclosureMgr 
    // has all the information.

    if (null != _progressiveDisclosureMgr) {
      // The manager returns the map to use, and that result replaces the local one.
      constraints = _progressiveDisclosureMgr.getConstraints(constraints);
    }
    return constraints;
  }

  /**
   * Return the value object only after casting it to TafsVO
   */

  public TafsVO getTafsVO() {
    return (TafsVO) getValueObject();
  }

  public ValueObject getValueObject() {
    return super.getValueObject();
  }

  public void setValueObject(ValueObject o) {
    super.setValueObject(o);
  }

  /**
   * Set the DataDescFinder.  The finder must be a DataDescFinder.
   */

  public void setDataDescFinder(DataDescFinder finder)
      throws InvalidFinderException {
    if (!(finder instanceof DataDescFinder)) {
      throw new InvalidFinderException(DataDescFinder.class, null);
    }

    super.setDataDescFinder(finder);
  }

  /**
   * Set the Retriever.  A null retriever is rejected.
   */

  public void setRetriever(Retriever retriever)
      throws InvalidRetrieverException {
    if (retriever == null) {
      throw new InvalidRetrieverException
          (TafsRetriever.class, null);
    } else {
      super.setRetriever(retriever);
    }
  }

  /**
   * Validate the DataDesc from the finder.  The DataDesc must be a
   * TemporalDataDesc.
   */
  protected boolean validateDataDesc(DataDesc desc)
      throws InvalidDataDescException, NullPointerException {
    // Superclass checks run first. The type check after them lets later code cast desc to
    // TemporalDataDesc.
    super.validateDataDesc(desc);
    if (!(desc instanceof TemporalDataDesc)) {
      throw new InvalidDataDescException(TemporalDataDesc.class,
          desc.getClass());
    }
    return true;
  }

  /**
   * Sets the ProgressiveDisclosureMgr.
   */
  public void setProgressiveDisclosureMgr(ProgressiveDisclosureMgr mgr) {
    _progressiveDisclosureMgr = mgr;
  }

  /**
   * Gets the ProgressiveDisclosureMgr.
   */
  public ProgressiveDisclosureMgr getProgressiveDisclosureMgr() {
    return _progressiveDisclosureMgr;
  }

  /**
   * Does nothing until a manager is set. The reload after the area update picks up the new degree
   * spacing.
   */
  public void setCurrentZoom(OrientedLonLatArea area) {
    if (null != _progressiveDisclosureMgr) {
      _progressiveDisclosureMgr.updateCurrentLonLatArea(area);
      // pick up degree spacing
      revalidateValueObject();
    }
  }

  /**
   * Return the degree spacing if we have a ProgDisclosureMetarsDensityFilter,
   * NaN otherwise.
   */
  private float getSpacingFromFilter() {
    // NaN rather than 0 marks the absence of a density filter. Test it with Float.isNaN, since NaN
    // never equals itself.
    if ((getDataFilter() != null) &&
        (getDataFilter() instanceof ProgDisclosureMetarsDensityFilter)) {
      return (float) ((ProgDisclosureMetarsDensityFilter) getDataFilter()).
          getDegreeSpacing();
    } else {
      return Float.NaN;
    }
  }

  /**
   * Loading is suppressed while references resolve, so the superclass does not retrieve data
   * before the manager below is attached.
   */
  public void resolveXMLObjectRefs(final Element node,
      final Map bucket) throws Exception {

    // Call the super class, which will set up most of the stuff for us
    setIgnoreLoad(true);
    super.resolveXMLObjectRefs(node, bucket);

    // Retrieve our custom properties, as well

    ProgressiveDisclosureMgr progDiscMgr = (ProgressiveDisclosureMgr)
        ReferencedObjectUtils.
        resolveReferencedObject(node, "progDiscMgr", bucket);
    // A missing reference keeps any manager already set instead of clearing it.
    if (null != progDiscMgr) {
      setProgressiveDisclosureMgr(progDiscMgr);
    }
    setIgnoreLoad(false);
  }

  public Element toXML(Map bucket) {
    // Grab the default processing
    Element element = super.toXML(bucket);
    // A null from the superclass means nothing is written for this layer, so the manager is not
    // written either.
    if (null == element) {
      return null;
    }

    // Add the progMgr we use to the layer
    ProgressiveDisclosureMgr progMgr = getProgressiveDisclosureMgr();
    if (null != progMgr) {
      // The manager is nested as a child element of this layer's element.
      element.addContent(progMgr.toXML(bucket));
    }

    // Get out of here
    return element;
  }

  /**
   * Retrieval errors are logged and swallowed, so callers such as setCurrentZoom never see a
   * RetrieverException.
   */
  public void revalidateValueObject() {
    try {
      super.revalidateValueObject();
    } catch (RetrieverException re) {
      LoggerUtils.logStackTrace(_log, re);
    }
  }

}
