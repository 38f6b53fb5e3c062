/*
 * Holds air/sigmet data for display as a DataLayer and tracks the lon/lat area the view shows.
 * Changing that area through setCurrentZoom revalidates the value object. getConstraints turns the
 * area's bounding box into the MINLON/MINLAT/MAXLON/MAXLAT entries passed to the retriever. The
 * setters for the retriever and data description add checks before they delegate to DataLayer, and
 * copy builds a new layer with a cloned area.
 */
package edu.lorvalix.rap.jade.model.airsigmet;

import edu.lorvalix.rap.jade.appcore.JadeXMLUtils;
import edu.lorvalix.rap.jade.appcore.TransferException;
import edu.lorvalix.rap.jade.controller.ZoomWorldVisitable;
import edu.lorvalix.rap.jade.model.DataLayer;
import edu.lorvalix.rap.jade.model.dataaccess.DataDesc;
import edu.lorvalix.rap.jade.model.dataaccess.DataDescFinder;
import edu.lorvalix.rap.jade.model.dataaccess.InvalidDataDescException;
import edu.lorvalix.rap.jade.model.dataaccess.InvalidFinderException;
import edu.lorvalix.rap.jade.model.dataaccess.InvalidRetrieverException;
import edu.lorvalix.rap.jade.model.dataaccess.Retriever;
import edu.lorvalix.rap.jade.model.dataaccess.TemporalDataDesc;
import edu.lorvalix.rap.jade.model.dataaccess.ValueObject;
import edu.lorvalix.rap.util.geo.OrientedLonLatArea;
import edu.lorvalix.rap.util.log.LoggerUtils;
import edu.lorvalix.rap.util.misc.EqualsUtil;
import edu.lorvalix.rap.util.transfer.CopySettings;
import edu.lorvalix.rap.util.transfer.Copyable;

import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

/**
* This is the Model representing AirSigMets data.
* It is a DataLayer specialization which handles AirSigMets, loaded by AirSigMetsRetrievers
* and filtered by a DataFilter.
*/

public class AirSigMetsDataLayer
  extends DataLayer
  implements Copyable, ZoomWorldVisitable {

  private static final Logger _log = Logger.getLogger(AirSigMetsDataLayer.class.getName());

  /** A default display name to use on a new AirSigMetsDataLayer */
  public static final String DEFAULT_DISPLAY_NAME = "AirSigMets";

  /** The world area shown by the view. Its bounds are passed in the
      constraint map to the Retriever. */
  protected OrientedLonLatArea _currentLonLatArea;

  /**
   * Constructs a default AirSigMetsDataLayer.
   *
   */
  public AirSigMetsDataLayer()
  {
    super();

    setDisplayName(DEFAULT_DISPLAY_NAME);
    // The default area spans longitudes -130 to -70 and latitudes 25 to 90, and the same corner
    // array is passed as both arguments of OrientedLonLatArea.
    Point2D.Double[] corners = {new Point2D.Double(-130, 25),
                                new Point2D.Double(-130, 90),
                                new Point2D.Double(-70, 90),
                                new Point2D.Double(-70, 25)};
    _currentLonLatArea  = new OrientedLonLatArea(corners, corners);
  }

  /**
   * Copy constructor
   */
  private AirSigMetsDataLayer(AirSigMetsDataLayer orig, CopySettings cstns)
      throws Exception{
    super(orig, cstns);

    // Goes through setCurrentZoom rather than assigning the field; the field is still null here,
    // so a non-null clone is stored and revalidation runs, with any exception logged.
    setCurrentZoom( (OrientedLonLatArea)orig._currentLonLatArea.clone() );
  }

  /**
   * Returns a copy of this layer.
   * @param cstns settings controlling the copy
   * @throws TransferException when the copy fails
   */
  public Object copy(CopySettings cstns) throws TransferException {
    edu.lorvalix.rap.jade.model.airsigmet.
    AirSigMetsDataLayer copy;
    try {
      copy = new AirSigMetsDataLayer(this, cstns);
      // When the settings flag key_GenerateJamId is true, the copy is registered through
      // JadeXMLUtils.initInBucket with this layer's JAM id; null settings skip this step.
      if (null != cstns && cstns.isValueTrue("key_GenerateJamId"))
        JadeXMLUtils.initInBucket(copy,
                                                     getJAMId());
      return copy;
    }
    catch (Exception ex) {
      // Any failure, from the copy constructor or the registration, is rethrown as a
      // TransferException carrying this layer's id.
      throw new TransferException("AirSigMetsDataLayer " + this.getId()
                                  + " could not be copied: " + ex);
    }
  }


  /**
   * Returns the <code>AirSigMetsVO</code> object contained by this
   * AirSigMetsDataLayer.
   * @return the <code>AirSigMetsVO</code>
   */
  public AirSigMetsVO getAirSigMetsVO() {
    // Throws ClassCastException if the layer holds any other kind of ValueObject; a null value
    // object passes through the cast as null.
    return (AirSigMetsVO) getValueObject();
  }

  /**
   * @see edu.lorvalix.rap.jade.model.dataaccess.HasDataAccess
   */
  public ValueObject getValueObject() {
    return super.getValueObject();
  }
  /**
   * @see edu.lorvalix.rap.jade.model.dataaccess.HasDataAccess
   */
  public void setValueObject(ValueObject vo) {
    super.setValueObject(vo);
  }

  /**
   * @see edu.lorvalix.rap.jade.model.dataaccess.HasDataAccess
   */
  public void setDataDescFinder(DataDescFinder ddf)
      throws InvalidFinderException
  {
    if(!(ddf instanceof DataDescFinder)) {
      throw new InvalidFinderException(
          DataDescFinder.class, ddf.getClass());
    }
    super.setDataDescFinder(ddf);
  }

  /**
   * @see edu.lorvalix.rap.jade.model.dataaccess.HasDataAccess
   */
  public void setRetriever(Retriever ret)
      throws InvalidRetrieverException
  {
    // Only null is rejected here; the exception names AirSigMetsRetriever as the expected type,
    // but any non-null Retriever is passed on.
    if(ret == null) {
      throw new InvalidRetrieverException(
          AirSigMetsRetriever.class, null);
    }
    super.setRetriever(ret);
  }

  /**
   * @see edu.lorvalix.rap.jade.model.dataaccess.HasDataAccess
   */
  protected boolean validateDataDesc(DataDesc dataDesc)
      throws InvalidDataDescException, NullPointerException
  {
    // The superclass checks run first, and this layer then also requires a TemporalDataDesc, so
    // the method either returns true or throws.
    super.validateDataDesc(dataDesc);

    if( !(dataDesc instanceof TemporalDataDesc) ) {
      throw new InvalidDataDescException( TemporalDataDesc.class,
                                          dataDesc.getClass() );
    }
    return true;
  }

  protected Map getConstraints()
  {
    // A new map is built on each call, and it stays empty when no area is set.
    Map constraints = new HashMap();

    if (getWorldPoly() != null) {
      // For the default area the bounds are x -130, y 25, width 60 and height 65, which give
      // MINLON -130, MINLAT 25, MAXLON -70 and MAXLAT 90.
      Rectangle2D.Double bnds = getWorldPoly().getBounds();
      constraints.put("MINLON", new Double(bnds.getX()));
      constraints.put("MINLAT", new Double(bnds.getY()));
      constraints.put("MAXLON", new Double(bnds.getX() + bnds.getWidth()));
      constraints.put("MAXLAT", new Double(bnds.getY() + bnds.getHeight()));
    }

    return constraints;
  }

  private OrientedLonLatArea getWorldPoly() {
      return _currentLonLatArea;
  }

    /**
   * @see edu.lorvalix.rap.jade.controller.ZoomWorldVisitable
   */
  public void setCurrentZoom(OrientedLonLatArea oppoly) {
    // An equal area, or null when the current one is also null, returns without revalidating, so
    // repeated zooms to the same area cause no extra revalidation.
    if (EqualsUtil.nullEquals(oppoly, _currentLonLatArea))
      return;
    _currentLonLatArea = oppoly;

    try {
      // Revalidation errors are logged, not thrown, so the new area stays set even when the value
      // object could not be refreshed.
      this.revalidateValueObject();
    }
    catch (Exception ex) {
      LoggerUtils.logStackTrace(_log, ex);
    }
  }

}
