package edu.lorvalix.rap.jade.model.taf;

import edu.lorvalix.rap.jade.appcore.JAMLocator;
import edu.lorvalix.rap.jade.appcore.JadeXMLUtils;
import edu.lorvalix.rap.jade.appcore.TransferException;
import edu.lorvalix.rap.jade.model.DataLayer;
import edu.lorvalix.rap.jade.model.DataLayerEvent;
import edu.lorvalix.rap.jade.model.DataLayerListener;
import edu.lorvalix.rap.jade.model.dataaccess.DataDesc;
import edu.lorvalix.rap.jade.model.dataaccess.InvalidDataDescException;
import edu.lorvalix.rap.jade.model.dataaccess.InvalidRetrieverException;
import edu.lorvalix.rap.jade.model.dataaccess.Retriever;
import edu.lorvalix.rap.jade.model.dataaccess.TemporalDataDesc;
import edu.lorvalix.rap.jade.model.dataaccess.ValueObject;
import edu.lorvalix.rap.jade.model.xsect.XSectDataLayer;
import edu.lorvalix.rap.jade.model.xsect.XSectPath;
import edu.lorvalix.rap.util.log.LoggerUtils;
import edu.lorvalix.rap.util.log.RapLogLevel;
import edu.lorvalix.rap.util.transfer.CopySettings;
import edu.lorvalix.rap.util.transfer.Copyable;
import edu.lorvalix.rap.util.unit.AtomicUnit;
import edu.lorvalix.rap.util.unit.Unit;
import edu.lorvalix.rap.util.unit.UnitCategory;
import edu.lorvalix.rap.util.unit.UnitManager;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import org.jdom.Attribute;
import org.jdom.Element;

/**
 * Implements the cross section layer of Tafs data.
 */
public class TafsXSectDataLayer extends TafsDataLayer implements XSectDataLayer, DataLayerListener,
    Copyable {

  static private final Logger _log = Logger
      .getLogger(TafsXSectDataLayer.class.getName());
  
  private static final String DEFAULT_DISPLAYNAME_EXTENSION = " Cross Section";
  
  
  /** 
   * The parent TafsDataLayer; it is also passed on to the retriever
   * via a call to getConstraints().  
   */
  private DataLayer _parentLayer = null;

  /**
   * Null until setPath is called, and getConstraints passes it on as null in that case.
   */
  private XSectPath _xsectPath = null;

  /** Key used for storing and retrieving the name of the altitude units fromXML
    * data.
    */
  public static final String ALTITUDE_UNITS = "altitudeUnits";

  /** String constants describing possible altitude units.
    */
  public static final String PRESSURE_UNITS = "pressure";
  public static final String FLIGHT_LEVEL = "flightLevel";
  public static final String FEET = "feet";
  public static final String METERS = "meters";

  /** Current altitude units.
   */
  private Unit _altitudeUnits = new Unit(AtomicUnit.METER);
  
  /**
   * Create an uninitialized instance.  One of the setter methods must be used
   * before this DataLayer can be made visible.
   */
  public TafsXSectDataLayer() {
      super();
  }

  /**
   * Create an instance with the given parent layer.
   * @param layer the parent TafsDataLayer of this layer.
   */
  public TafsXSectDataLayer(final DataLayer layer) {
    // super() sets the display name "Tafs", which setParentDataLayer then replaces with the
    // parent's name plus " Cross Section", for example "Tafs Cross Section".
    super();
    setParentDataLayer(layer);
  }
  
  protected TafsXSectDataLayer(final TafsXSectDataLayer layer, final CopySettings settings)
      throws Exception {
    super(layer, settings);
    // The path is cloned so the copy does not share it with the source. A null source path gives
    // the copy a null path too.
    setPath(layer.getPath() == null ? null : (XSectPath) layer.getPath().clone());
    // setParentDataLayer also resets the units to meters, so the source's units must be applied
    // after it, as the next line does.
    setParentDataLayer(layer.getParentDataLayer());
    setAltitudeUnits(layer.getAltitudeUnits());
  }

  public Object copy(final CopySettings settings)
      throws TransferException {
    TafsXSectDataLayer copy = null;
    try {
      copy = new TafsXSectDataLayer(this, settings);
      // If we need to, initialize the copy in the JAM bucket indicated
      if (null != settings && settings.isValueTrue("key_GenerateJamId")) {
        JadeXMLUtils.initInBucket(copy, this.getJAMId());
      }
      return copy;
      
    } catch (final Exception e) {
      throw new TransferException(
          "TafsXSectDataLayer " + this.getId() +
          " could not be copied: " + e);
    }
  }
  
  /**
   * Returns a Map of constraints.  This Map 
   * consists of the xsect path with key "XSECT_PATH", 
   * and the parent layer with key "PARENT_DATA_LAYER_CONSTRAINT"
   *
   * @return a Map with the constraints 
   */

  protected Map getConstraints() {
    // Replaces the parent class's constraints entirely, so manager constraints are not sent.
    // Either value may be null.
    final Map constraints = new HashMap();
    constraints.put("XSECT_PATH", _xsectPath);
    constraints.put("PARENT_DATA_LAYER_CONSTRAINT", _parentLayer);
    return constraints;
  }
  
  /**
   * Return the value object only after casting it to TafsVO
   */
  public TafsVO getTafsVO() {
    return (TafsVO) getValueObject();
  }

  public DataLayer getParentDataLayer() {
    return _parentLayer;
  }

  public XSectPath getPath() {
    return _xsectPath;
  }

  public ValueObject getValueObject() {
    return super.getValueObject();
  }

  /**
   * Load from a chunk of XML that is based on the jdom library.
   *
   * @param element jdom element representing this DataLayer
   * @param cons a Map whose keys are JAM ids and values are objects.
   */
  public void initFromXML(Element element, Map cons) throws Exception {
    /* Allow DataLayer to set up the ID and other basics.
     */
    super.initFromXML(element, cons);
    /* Set the altitude units, by getting the Unit from the JAM, using the
     * value of the "altitudeUnits" attribute.
     */
    Attribute unitSymbolAttr = element.getAttribute(ALTITUDE_UNITS);
    // Without the attribute, the current units are kept. An unknown symbol falls back to meters
    // with a severe log, and any other failure is logged while the units stay unchanged.
    if (unitSymbolAttr != null) {
      try {
        UnitManager unitMgr = JAMLocator.getJAMLocator().getJAM(this.getJAMId()).getUnitManager();
        Unit unit = unitMgr.getUnit(unitSymbolAttr.getValue());
        if (null == unit) {
          _log.severe(
              "MetarsXSectDataLayer.resolveXMLObjectRefs - could not retrieve Unit " +
              unitSymbolAttr + "; using METER as altitude Unit.");
          unit = new Unit(AtomicUnit.METER);
        }
        setAltitudeUnits(unit);
      } catch (Exception exc) {
        _log.severe("MetarsXSectDataLayer.resolveXMLObjectRefs - could not set altitude Unit: " +
            exc);
      }
    }
  }

  /**
   * Establish the parent Tafs layer from which this layer will derive its data.
   * Only a single parent may be specified.
   * @param layer The Tafs layer to become the parent layer.
   */
  public void setParentDataLayer(DataLayer layer) {
    if (layer == null) {
      if (_parentLayer != null) _parentLayer.removeDataLayerListener(this);
      _parentLayer = null;
      return;
    }

    if (!(layer instanceof TafsDataLayer)) {
      throw new IllegalArgumentException(
          "Cannot TafsXSectDataLayer(.setParentDataLayer() with a " + layer.getClass().getName()
          + " when expecting a TafsDataLayer. ");
    } else {
      
      // update the Jam Id with the parent layer's Jam id
      setJAMId(layer.getJAMId());

      if (_parentLayer != null) _parentLayer.removeDataLayerListener(this);
      _parentLayer = layer;
      // Registering as a listener lets the parent's desc events reload this layer.
      _parentLayer.addDataLayerListener(this);

      //Set the XSect display name to be based on the parent name ...
      setDisplayName(layer.getDisplayName() + DEFAULT_DISPLAYNAME_EXTENSION);

      try {
        // A finder failure is logged only, and the layer then keeps whatever finder it had.
        setDataDescFinder(layer.getDataDescFinder());
      } catch (Throwable t) {
        _log.log(
            RapLogLevel.DVLPR_WARNING,
            "Could not TafsXSectDataLayer.setDataDescFinder()" +
            " in TafsXSectDataLayer.setParentDataLayer() for the layer " +
            this.getDisplayName());
      }
      
      // set the altitude unit to meters
      try {
        // Meters are fetched from this JAM's unit manager. If the lookup fails, the previous units
        // stay.
        UnitManager unitMgr = JAMLocator.getJAMLocator().getJAM(this.getJAMId()).getUnitManager();
        Unit metersUnit = unitMgr.getUnit(AtomicUnit.METER.getSymbol());
        setAltitudeUnits(metersUnit);
        
      } catch (Exception e) {
        _log.log(
            RapLogLevel.DVLPR_WARNING,
            "In MetarsXSectDataLayer.setParentDataLayer(), the visibility could not be set."
            );
      }
    
    }
  }

  /**
   * Set a XSectPath, which is an implementation of a curve on the earth's
   * surface.  This is required before a XSectDataLayer can be made to
   * render data.
   * @param path  The XSectPath to which this layer will render its data.
   */
  public void setPath(XSectPath path) {
    _xsectPath = path;

    /* This will reload the data and perform a filtering based on the changed
     * path.
     */
    try {
      // Reloads against the new path. On any failure the value object is cleared, so no data from
      // the old path stays displayed.
      revalidateValueObject();
    } catch (Exception e) {
      setValueObject(null);
      if (_xsectPath == null) {
        _log.log(
            RapLogLevel.DVLPR_WARNING,
            "Cannot load value object in TafsXSectDataLayer.setPath()" +
            " because the XSectPath is null. ");
      }
      LoggerUtils.logStackTrace(_log, e);
    }
  }

  /**
   * Set the Retriever.  The retriever must be a TafsXSectRetriever.
   */
  public void setRetriever(Retriever retriever)
      throws InvalidRetrieverException {
    // Accepts only a TafsXSectRetriever, so the base TafsRetrieverCGIImpl is rejected here.
    if ((retriever == null) || (!(retriever instanceof TafsXSectRetriever))) {
      throw new InvalidRetrieverException(TafsXSectRetriever.class, retriever == null ? null : retriever.getClass());
    }
    else {
      super.setRetriever(retriever);
    }
  }

  /**
   * Validate the DataDesc from the finder.  The DataDesc must be a TemporalDataDesc.
   *
   * @param desc a DataDesc
   * @throws InvalidDataDescException if the DataDesc is not a TemporalDataDesc.
   * @throws NullPointerException if desc == null.
   */
  protected boolean validateDataDesc(DataDesc desc)
      throws InvalidDataDescException, NullPointerException {
    super.validateDataDesc(desc);
    if (!(desc instanceof TemporalDataDesc)) {
      throw new InvalidDataDescException(TemporalDataDesc.class, desc.getClass());
    }
    return true;
  }

  //--------------------------------------------------------------------------
  //
  //  XSectDataLayer API
  //
  //--------------------------------------------------------------------------

  public void setCurrentAltitude(double altitude, Unit units) {
    // only the units are used
    setAltitudeUnits(units);
  }

  /**
   * Deliberately a no-op; intervals are ignored.
   */
  public void setAltitudeIntervals(double[] intervals, Unit units) {
    // don't support
  }

  public double getCurrentAltitude() {
    // NaN marks current altitude as unsupported, and it never equals itself.
    return Double.NaN; // don't support
  }

  public double[] getMinMaxAltitude() {
    // Returns null rather than an empty array, so callers must check before indexing.
    return null; // don't support
  }

  public Unit getAltitudeUnits() {
    return _altitudeUnits;
  }

  /**
   * Changes the altitude units for this layer and reloads the data.
   * Units that are not altitude units are rejected.
   * @param units  The new units.
   */
  public void setAltitudeUnits(Unit units) {
    // save so the values API can return them
    List altTypes =
        Arrays.asList(UnitCategory.ALTITUDE.getTypes());
    // Units outside the altitude category are logged and ignored, leaving both the current units
    // and the loaded data unchanged.
    if (!altTypes.contains(units.getUnitType())) {
      _log.severe(
          "TafsXSectDataLayer " +
          getId() +
          " cannot setAltitudeUnits because it got an invalid unit of " +
          units);
      return;
    }
    _altitudeUnits = units;
    try {
      // Reloads with the new units. On failure the value object is cleared rather than left in the
      // old units.
      revalidateValueObject();
    } catch (Exception e) {
     setValueObject(null);
     e.printStackTrace();
    }    
  }

  /**
   * This method will be called when there are new DataFinders listed
   * in the AvailableDataDescsEvent.
   *
   * @param e the event describing the new DataFinders
   */
  public void availDataDescsChanged(DataLayerEvent e) {
    // Identity comparison: events from any layer other than the current parent are ignored.
    if (e.getSource() != _parentLayer) {
      return;
    }
    try {
      revalidateValueObject();
    } catch (Exception exc) {
      LoggerUtils.logStackTrace(_log, exc);
    }
  }

  /**
   * This method will be called when a new current DataDesc is selected.
   *
   * @param e the event describing the new current DataDesc.
   */
  public void currentDataDescChanged(DataLayerEvent e) {
    if (e.getSource() != _parentLayer) {
      return;
    }
    try {
      revalidateValueObject();
    } catch (Exception exc) {
      LoggerUtils.logStackTrace(_log, exc);
    }
  }

  /**
   * This method will be called when the data displayed needs to be updated
   * with new data.
   *
   * @param event the event describing the new data
   */
  public void dataChanged(DataLayerEvent event) {
    // Parent data changes trigger no reload here. Only desc events do.
    if (event.getSource() != _parentLayer) {
      return;
    }
  }

  /**
   * This method will be called when the visibility of the parent DataLayer
   * changes.  It is ignored here.
   * @param event the event describing the parent layer's visibility.
   */
  public void dataLayerVisibilityChanged(DataLayerEvent event) {
  }

  /**
   * This method will be called when a DataLayer's status changes.  It is
   * ignored here.
   *
   * @param e the event describing the new status
   */
  public void statusChanged(DataLayerEvent e) {
  }

}
