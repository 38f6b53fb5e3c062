package edu.lorvalix.rap.jade.model.metar;

import edu.lorvalix.rap.jade.appcore.JAMLocator;
import edu.lorvalix.rap.jade.appcore.JadeXMLUtils;
import edu.lorvalix.rap.jade.appcore.TransferException;
import edu.lorvalix.rap.jade.model.DataLayer;
import edu.lorvalix.rap.jade.model.DataLayerEvent;
import edu.lorvalix.rap.jade.model.DataLayerListener;
import edu.lorvalix.rap.jade.model.dataaccess.DataDesc;
import edu.lorvalix.rap.jade.model.dataaccess.InvalidDataDescException;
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
 * Cross-section view of a parent MetarsDataLayer. It listens to the parent's events and rebuilds
 * its value object whenever the parent, the path or the altitude units change.
 */
public class MetarsXSectDataLayer extends MetarsDataLayer implements XSectDataLayer, DataLayerListener, Copyable {

    /** */
    // The logger.
    private static final Logger _log = Logger.getLogger(MetarsXSectDataLayer.class.getName());

    /** */
    // name formatting constant
    private static final String DEFAULT_DISPLAYNAME_EXTENSION = " Cross Section";

    /** */
    // Points to the parent of this data layer
    private DataLayer _parentLayer = null;

    /** */
    // This is also a ref to the XSectPath, but it is used in this class in order
    // to construct the value object.
    private XSectPath _xsectPath = null;

    /** */
    // XML attribute names
    public static final String ALTITUDE_UNITS = "altitudeUnits";

    /** */
    // Some Units representing acceptable common altitudes.
    public static final String PRESSURE_UNITS = "pressure";

    public static final String FLIGHT_LEVEL = "flightLevel";

    public static final String FEET = "feet";

    public static final String METERS = "meters";

    /** */
    // The current Units in which altitudes are measured.
    private Unit _altitudeUnits = new Unit(AtomicUnit.METER);

    /**
     * Constructor.
     */
    public MetarsXSectDataLayer() {
        super();
    }

    /**
     * Constructor.
     * 
     * @param layer
     *            the parent DataLayer.
     */
    public MetarsXSectDataLayer(DataLayer layer) {
        super();
        // This registers this layer as a listener on the parent, which gives it the JAM id,
        // display name, DataDescFinder and meter units.
        setParentDataLayer(layer);
    }

    /**
     * Copy (& new) constructor.
     * 
     * @param layer
     *            the MetarsXSectDataLayer to copy.
     */
    private MetarsXSectDataLayer(MetarsXSectDataLayer layer, CopySettings settings) throws Exception {
        // The parent layer and the path are not carried over here. Only the altitude units are
        // copied.
        super(layer, settings);

        // Just call the conventional setter method, so we get proper action.
        setAltitudeUnits(layer.getAltitudeUnits());
    }

    public Object copy(CopySettings settings) throws TransferException {
        MetarsXSectDataLayer copy = null;
        try {
            copy = new MetarsXSectDataLayer(this, settings);
            // A new JAM id is registered only when the settings ask for one. Otherwise the copy
            // keeps whatever id the superclass copy gave it.
            if (settings != null && settings.isValueTrue("key_GenerateJamId")) {
                JadeXMLUtils.initInBucket(copy, getJAMId());
            }
        } catch (Exception e) {
            // Any failure comes back as a TransferException that carries only the message text of
            // the cause.
            throw new TransferException("MetarsXSectDataLayer " + getId() + " could not be copied: " + e);
        }
        return copy;
    }

    /**
     * Extracts this MetarsXSectDataLayer's constraints.
     * 
     * @return the constraints, keyed by constraint name.
     */
    protected Map getConstraints() {
        // Either value may be null until setPath or setParentDataLayer has been called.
        Map constraints = new HashMap();

        // Set the XSectPath.
        constraints.put("XSECT_PATH", _xsectPath);

        // Set the parent data layer
        constraints.put("PARENT_DATA_LAYER_CONSTRAINT", _parentLayer);

        return constraints;
    }

    /**
     * @return the value object upcast to MetarsVO
     */
    public MetarsVO getMetarsVO() {
        // This returns null when no value object is set. It throws ClassCastException if the value
        // object is not a MetarsVO.
        return (MetarsVO) getValueObject();
    }

    /**
     * Returns the parent DataLayer.
     * 
     * @return DataLayer.
     */
    public DataLayer getParentDataLayer() {
        return _parentLayer;
    }

    /**
     * Returns the associated XSectPath.
     * 
     * @return the associated XSectPath.
     */
    public XSectPath getPath() {
        return _xsectPath;
    }

    public ValueObject getValueObject() {
        return super.getValueObject();
    }

    /* (non-Javadoc)
     * @see edu.lorvalix.rap.jade.model.metar.MetarsDataLayer#initFromXML(org.jdom.Element, java.util.Map)
     */
    public void initFromXML(Element element, Map bucket) throws Exception {
        super.initFromXML(element, bucket);

        // Altitude units change only when the attribute is present. Without it they stay meters.
        Attribute unitSymbolAttr = element.getAttribute(ALTITUDE_UNITS);
        if (unitSymbolAttr != null) {
            try {
                // Get the proper unit for that symbol
                UnitManager unitMgr = JAMLocator.getJAMLocator().getJAM(getJAMId()).getUnitManager();
                Unit unit = unitMgr.getUnit(unitSymbolAttr.getValue());
                if (null == unit) {
                    // An unknown unit symbol falls back to meters rather than failing the load.
                    _log.severe("MetarsXSectDataLayer.resolveXMLObjectRefs - could not retrieve Unit "
                            + unitSymbolAttr + "; using METER as altitude Unit.");
                    unit = new Unit(AtomicUnit.METER);
                }

                // This will clear data.
                setAltitudeUnits(unit);
            } catch (Exception exc) {
                // Errors are logged, not rethrown, so the rest of the XML load still completes.
                _log.severe("MetarsXSectDataLayer.resolveXMLObjectRefs - could not set altitude Unit: " + exc);
            }
        }
    }

    /**
     * The user may release the parent of the XSectParentDataLayer.
     * 
     * @param layer
     *            the parent DataLayer.
     * 
     * @exception IllegalArgumentException
     *                if the <CODE>layer</CODE> is not a
     *                MetarsDataLayer and <CODE>layer != null</CODE>.
     */
    public void setParentDataLayer(DataLayer layer) {
        // Null clears the field and unregisters this layer from the earlier parent.
        if (layer == null) {
            if (_parentLayer != null) _parentLayer.removeDataLayerListener(this);
            _parentLayer = null;
            return;
        }

        // The type is checked before any state changes, so a rejected layer leaves this one
        // untouched.
        if (!(layer instanceof MetarsDataLayer)) {
            throw new IllegalArgumentException("Cannot MetarsXSectDataLayer(.setParentDataLayer() with a "
                    + layer.getClass().getName() + " when expecting a MetarsDataLayer. ");
        }

        // Need to do this first in order to properly set the DataDescFinder.
        setJAMId(layer.getJAMId());

        // The display name becomes the parent's name plus " Cross Section", for example "Surface"
        // gives "Surface Cross Section".
        if (_parentLayer != null) _parentLayer.removeDataLayerListener(this);
        _parentLayer = layer;
        _parentLayer.addDataLayerListener(this);

        // Set the display name.
        setDisplayName(layer.getDisplayName() + MetarsXSectDataLayer.DEFAULT_DISPLAYNAME_EXTENSION);

        // Needs to be set again.
        try {
            // If this fails it is only logged, and the rest of the setup still runs.
            setDataDescFinder(layer.getDataDescFinder());
        } catch (Throwable t) {
            _log.log(RapLogLevel.DVLPR_WARNING,
                    "Could not MetarsXSectDataLayer.setDataDescFinder() in MetarsXSectDataLayer.setParentDataLayer() for the layer "
                            + getDisplayName());
        }

        // Every parent change resets the altitude units to meters, discarding any units set
        // earlier.
        try {
            // Needs to be set, in order for the proper units to start out.
            UnitManager unitMgr = JAMLocator.getJAMLocator().getJAM(getJAMId()).getUnitManager();
            Unit metersUnit = unitMgr.getUnit(AtomicUnit.METER.getSymbol());
            setAltitudeUnits(metersUnit);
        } catch (Exception e) {
            // A null meter Unit from the manager also lands here, because setAltitudeUnits
            // dereferences it.
            _log.log(RapLogLevel.DVLPR_WARNING,
                    "In MetarsXSectDataLayer.setParentDataLayer(), the visibility could not be set.");
        }

    }

    /**
     * Sets the path to the XSectPath of the associated XSectAnnotation.
     * 
     * @param path
     */
    public void setPath(XSectPath path) {
        // The path is stored even if loading fails. Any failure clears the value object.
        _xsectPath = path;

        try {
            /*
             * This will load the RetrieverManager (without notification) and
             * then load the data in this DataLayer (and notify), if valid.
             */
            revalidateValueObject();
        } catch (Exception e) {
            setValueObject(null);

            if (_xsectPath == null) {
                _log.log(RapLogLevel.DVLPR_WARNING,
                        "Cannot load value object in MetarsXSectDataLayer.setPath() because the XSectPath is null. ");
            }
            LoggerUtils.logStackTrace(_log, e);
        }
    }

    /**
     * Only TemporalDataDesc passes. Any other kind raises InvalidDataDescException rather than
     * returning false.
     */
    protected boolean validateDataDesc(DataDesc desc) throws edu.lorvalix.rap.jade.model.dataaccess.InvalidDataDescException,
            NullPointerException {
        super.validateDataDesc( desc );

        // Checks the DataDesc object's type.
        if( ! (desc instanceof TemporalDataDesc) ) {
            throw new InvalidDataDescException(TemporalDataDesc.class, desc.getClass());
        }

        return true;
    }

    // XSectDataLayer interface methods -------------------------------------

    /**
     * Sets the current altitude of the vertical slice. This method has no
     * effect on this DataLayer implementation, except to reset the current
     * Unit, in order to allow methods which require Units to work.
     */
    public void setCurrentAltitude(double altitude, Unit units) {
        // The altitude value is ignored. Only the units are applied, and they trigger
        // revalidation.
        setAltitudeUnits(units);
    }

    // nop
    public void setAltitudeIntervals(double[] intervals, Unit units) {
    }

    // nop
    public double getCurrentAltitude() {
        // Callers must handle NaN, because this layer has no current altitude.
        return Double.NaN;
    }

    // nop
    public double[] getMinMaxAltitude() {
        // Callers must handle null, because this layer has no altitude range.
        return null;
    }

    // All xsect DataLayers must initialize themselves to METER units.
    public Unit getAltitudeUnits() {
        return _altitudeUnits;
    }

    /**
     * Sets the units in which to measure the altitude. When set, the value
     * object is revalidated.
     * 
     * @param units
     *            a Unit of type UnitCategory.ALTITUDE.
     */
    public void setAltitudeUnits(Unit units) {
        // We only allow certain Units.
        List altTypes = Arrays.asList(UnitCategory.ALTITUDE.getTypes());

        // Check if the Unit is of the valid type.
        if (!altTypes.contains(units.getUnitType())) {
            _log.severe("MetarsXSectDataLayer " + getId() + " cannot setAltitudeUnits because it got an invalid unit of "
                    + units);
            return;
        }

        // This is reached only for ALTITUDE-category types. An invalid unit is logged and leaves
        // the previous units and data unchanged. A null unit throws NullPointerException at
        // getUnitType.
        _altitudeUnits = units;

        try {
            /* This will load the RetrieverManager (without notification) and */
            /* then load the data in this DataLayer (and notify), if valid.  */
            revalidateValueObject();
        } catch (Exception e) {
            // On failure no value object stays built for the previous units.
            setValueObject(null);
            e.printStackTrace();
        }
    }

    // DataLayerListener ----------------------------------------------------

    // Propogate this event as if it were thrown by self DataLayer.
    // See metar version of availDataDescsChanged(DataLayerEvent)
    public void availDataDescsChanged(DataLayerEvent e) {
        // Events from any source other than the current parent are ignored. On failure the old
        // value object is kept, unlike in setPath.
        if (e.getSource() != _parentLayer)
            return;

        try {
            /* This will load the RetrieverManager (without notification) and */
            /* then load the data in this DataLayer (and notify), if valid.  */
            revalidateValueObject();
        } catch (Exception exc) {
            LoggerUtils.logStackTrace(_log, exc);
        }
    }

    /**
     * @see edu.lorvalix.rap.jade.model.metar.MetarsDataLayer#currentDataDescChanged(edu.lorvalix.rap.jade.model.DataLayerEvent)
     */
    public void currentDataDescChanged(DataLayerEvent e) {
        if (e.getSource() != _parentLayer)
            return;

        try {
            /* This will load the RetrieverManager (without notification) and */
            /* then load the data in this DataLayer (and notify), if valid.  */
            revalidateValueObject();
        } catch (Exception exc) {
            LoggerUtils.logStackTrace(_log, exc);
        }
    }

    // Revalidates the value object when the parent layer's data changes.
    public void dataChanged(DataLayerEvent event) {
        if (event.getSource() != _parentLayer)
            return;

        try {
            /* This will load the RetrieverManager (without notification) and */
            /* then load the data in this DataLayer (and notify), if valid.  */
            revalidateValueObject();
        } catch (Exception e) {
            LoggerUtils.logStackTrace(_log, e);
        }
    }

    // nop
    public void statusChanged(DataLayerEvent e) {
    }

    // nop
    public void dataLayerVisibilityChanged(DataLayerEvent e) {
    }
}
