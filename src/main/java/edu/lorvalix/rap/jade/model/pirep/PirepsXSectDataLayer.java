package edu.lorvalix.rap.jade.model.pirep;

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
 * Cross-section view of pireps. It follows a parent PirepsDataLayer through its events and keeps
 * its own altitude units and path.
 */
public class PirepsXSectDataLayer extends PirepsDataLayer implements XSectDataLayer, DataLayerListener, Copyable {


    private static final Logger _log = Logger.getLogger(PirepsXSectDataLayer.class.getName());
    private static final String DEFAULT_DISPLAYNAME_EXTENSION =  " Cross Section";

    //----- Private Data Members -----

    /**
     *	The parent DataLayer this cross section layer is synched with
     */
    private DataLayer _parentLayer = null;
    /**
     * This is the path of the current cross section. Setting it revalidates the value object.
     */
    private XSectPath _xsectPath = null;

    // ---
    public static final String ALTITUDE_UNITS = "altitudeUnits";
    public static final String PRESSURE_UNITS = "pressure";
    public static final String FLIGHT_LEVEL = "flightLevel";
    public static final String FEET = "feet";
    public static final String METERS = "meters";

    // Units which pertain to this data Layer type.
    private Unit _altitudeUnits = new Unit(AtomicUnit.METER);


    /**
     * No-arg constructor so that we can be a Bean
     */
    public PirepsXSectDataLayer() {
    }


    /**
     * Construct a Pireps Cross Section DataLayer
     * synched with the given parent layer.
     */
    public PirepsXSectDataLayer(DataLayer layer) {
        // Throws IllegalArgumentException unless the layer is a PirepsDataLayer.
        this.setParentDataLayer(layer);
    }


    /** Private constructor for copy() method alone.
     */
    private PirepsXSectDataLayer(PirepsXSectDataLayer layer, CopySettings settings) throws Exception {
        // Superclass state is copied first. Each setter below then revalidates the value object.
        super(layer, settings);

        //Handle additional clonable attributes
        setPath( layer.getPath() == null ? null : (XSectPath) layer.getPath().clone());

        //Keep the copy synched with the same parent
        setParentDataLayer(layer.getParentDataLayer());
        // The units are set after the parent is attached, since setParentDataLayer sets meters.
        setAltitudeUnits(layer.getAltitudeUnits());
    }

    /**
     * DataLayer impl.
     */
    public Object copy(CopySettings settings) throws TransferException {

        PirepsXSectDataLayer copy = null;

        try {
            copy = new PirepsXSectDataLayer(this, settings);

            if (null != settings && settings.isValueTrue("key_GenerateJamId")) {
                JadeXMLUtils.initInBucket(copy, getJAMId());
            }

            return copy;
        } catch (Exception e) {
            throw new TransferException("PirepsXSectDataLayer "+getId()+" could not be copied: " + e);
        }
    }

    /** Get the Constraints map that moves from the provider layer to this
     * layer which are specific to this implementation of DataLayer and provider
     * layer.
     * @return Map that specifies Constraints
     */
    protected Map getConstraints() {
        // hang onto the existing path.  Don't create a new path.
        Map constraints = new HashMap();
        // The path is passed by reference, so the retriever sees the same XSectPath object this
        // layer holds.
        constraints.put("XSECT_PATH", _xsectPath);
        constraints.put("PARENT_DATA_LAYER_CONSTRAINT", _parentLayer);
        return constraints;
    }

    /** This layer's ValueObject implementation.
     * @return The current ValueObject associated with
     * the DataLayer
     */
    public PirepsVO getPirepsVO() {
        return (PirepsVO) getValueObject();
    }


    /**
     * Obtain a handle to the parent data layer,if there is one.
     * @return the parent DataLayer, if there is one
     */
    public DataLayer getParentDataLayer()
    {
        return _parentLayer;
    }

    /**
    * Retrieve the cross section path of the DataLayer
    */
    public XSectPath getPath() {
        return _xsectPath;
    }


    public ValueObject getValueObject() {
        return super.getValueObject();
    }


    // XSectDataLayer impl...
    public void initFromXML(Element element, Map bucket) throws Exception {
        // The superclass reads its attributes first. The unit lookup below depends on this layer's
        // JAM id.
        super.initFromXML(element, bucket);
        // check for altitude units
        Attribute unitSymbolAttr = element.getAttribute(PirepsXSectDataLayer.ALTITUDE_UNITS);
        // When the attribute is absent the altitude units are left unchanged.
        if(unitSymbolAttr != null) {
            try {
                UnitManager unitMgr = JAMLocator.getJAMLocator().getJAM(this.getJAMId()).getUnitManager();

                Unit unit = unitMgr.getUnit(unitSymbolAttr.getValue());
                // An unknown unit symbol falls back to meters instead of failing the XML load.
                if(null == unit) {
                    _log.severe("MetarsXSectDataLayer.resolveXMLObjectRefs - could not retrieve Unit " + unitSymbolAttr + "; using METER as altitude Unit.");
                    unit = new Unit(AtomicUnit.METER);
                }
                this.setAltitudeUnits(unit);
            } catch (Exception exc) {
                // Any lookup or JAM failure is logged, and the current units stay in place.
                _log.severe("MetarsXSectDataLayer.resolveXMLObjectRefs - could not set altitude Unit: " + exc);
            }
        }
    }

    /**
     * Inject the parent data layer to sync with.
     */
    public void setParentDataLayer(DataLayer layer) {

        if( layer == null)
        {
            // A null parent only drops the old parent and its listener. JAM id, name, finder and
            // units keep their current values.
            if (_parentLayer != null) _parentLayer.removeDataLayerListener(this);
            _parentLayer = null;
            return;
        }
        if( layer instanceof PirepsDataLayer)
        {
            //This jam attrib is critical ... get it going as soon as you know it.
            this.setJAMId(layer.getJAMId());

            if (_parentLayer != null) _parentLayer.removeDataLayerListener(this);
            _parentLayer = layer;
            // Registering makes the parent's events reach the listener methods below, which ignore
            // every other source.
            _parentLayer.addDataLayerListener(this);

            // set the display name
            this.setDisplayName(layer.getDisplayName()+DEFAULT_DISPLAYNAME_EXTENSION);

            // Don't throw exception for this, because it's for situations where we want to share
            // the DataDescFinder of the parent, but we're initing with a XSect Finder instead when
            // we init.
            try {
                // Any failure, including an Error, is logged and ignored, so the existing finder
                // stays.
                this.setDataDescFinder(layer.getDataDescFinder());
            }
            catch(Throwable t){
                _log.log(RapLogLevel.DVLPR_WARNING, "Could not PirepsXSectDataLayer.setDataDescFinder() in PirepsXSectDataLayer.setParentDataLayer() for the layer "+this.getDisplayName());
            }

            // set the units
            try {

                UnitManager unitMgr = JAMLocator.getJAMLocator().getJAM(this.getJAMId()).getUnitManager();
                Unit metersUnit = unitMgr.getUnit(AtomicUnit.METER.getSymbol());
                // Attaching a parent always resets the units to meters, replacing any units set
                // earlier.
                this.setAltitudeUnits(metersUnit);
            }
            catch(Exception e){
                _log.log(RapLogLevel.DVLPR_WARNING, "In MetarsXSectDataLayer.setParentDataLayer(), the visibility could not be set.");
            }
            return;
        }
        else {
            // A parent of any other type is rejected before anything on this layer changes.
            throw new IllegalArgumentException
            ("Cannot PirepsXSectDataLayer(.setParentDataLayer() with a " +
                    layer.getClass().getName() +
                    " when expecting a PirepsDataLayer. ");
        }

    }

    /**
    * Set the cross section path of this XSectDataLayer.
    * @param path
    */
    public void setPath(XSectPath path) {

        //Now store a pointer to the path for later re-validation

        _xsectPath = path;

        try {
            revalidateValueObject();
        } catch (Exception e) {
            // On a failed revalidation the value object is cleared, so data for the previous path
            // is not kept.
            setValueObject(null);

            if(_xsectPath == null){
                _log.log(RapLogLevel.DVLPR_WARNING, "Cannot load value object in PirepsXSectDataLayer.setPath() because the XSectPath is null. ");
            }

            LoggerUtils.logStackTrace(_log, e);
        }
    }


    /**
     * Sets the Retriever used by this DataLayer for the
     * purposes of retrieving data.
     * @param retriever the Retriever implementation that can
     * retrieve the desired data to be used by this DataLayer.
     */
    public void setRetriever(Retriever retriever) throws
            InvalidRetrieverException {

        // Only PirepsXSectRetriever is accepted. The superclass setter then applies its own
        // checks.
        if( retriever == null ||
                !(retriever instanceof PirepsXSectRetriever)) {

            throw new InvalidRetrieverException(PirepsXSectRetriever.class,
                                                retriever == null ? null : retriever.getClass());
        }
        super.setRetriever(retriever);
    }


    /**
     * Determine whether this Desc object has the proper class to
     * be used with the Pireps XSect DataLayer.
     * This method does not validate the data contained in the desc object.
     * Reject classes other than TemporalDataDesc.
     * @param desc the data Desc to check  for validity.
     * @returns true if no exception is thrown
     * @exception InvalidDataDescException if the Desc is invalid for use
     * with the DataLayer implementation.
     * @exception NullPointerException if the desc is null.
     */
    protected boolean validateDataDesc(DataDesc desc) throws
            InvalidDataDescException, NullPointerException {

        super.validateDataDesc(desc);
        // Runs after the superclass checks, so a null desc fails there first.
        if(!(desc instanceof TemporalDataDesc)) {
            throw new InvalidDataDescException(TemporalDataDesc.class,
                                                desc.getClass());
        }

        return true; //if nothin else is thrown.
    }


    /**
    * Set the current altitude position in a vertical cross section.
    * Only the units are used by this layer.
    * @param altitude a double representing the altitude in <br>
    * absolute space with respect to the supplied units
    * @param units the value of altitude will be expressed
    * in these units.
    */
    public void setCurrentAltitude(double altitude, Unit units) {
        // The altitude value is ignored and only the units are applied, including their validation
        // and revalidation.
        this.setAltitudeUnits(units);
    }

    /**
    * Set the altitude intervals. Not applicable to the Pireps
    * cross section.
    * @param intervals an array of doubles where the first element is the lowest
    * altitude in absolute space and the last is the highest.
    * @param units the value of intervals will be expressed
    * in these units.
    */
    public void setAltitudeIntervals(double[] intervals, Unit units) {
        // not applicable to this cross section viewer type
    }


    /**
    * Get the current altitude position in a vertical cross section.
    * @return always NaN, since not applicable to the Pireps vertical cross section
    */
    public double getCurrentAltitude() {
        // Not applicable
        return java.lang.Double.NaN;
    }

    /**
    * Get the minimum and maximum altitude position.
    * @returns always null, since not applicable to this layer.
    */
    public double[] getMinMaxAltitude() {
        // Not applicable
        return null;
    }

    /**
     * Get the units in which the altitude intervals are expressed.
     * @return Unit A handle to the altitude Unit.
     */
    public Unit getAltitudeUnits() {
        return _altitudeUnits;
    }

    /**
     * Set the units in which the altitude intervals are expressed.
     * The units type can be generic like METER or FOOT.
     * The units measure a distance from the surface of the earth.
     * A unit whose type is not an altitude type is logged and ignored.
     * @param units A handle to the altitude Unit.
     */
    public void setAltitudeUnits(Unit units) {

      // This is the same altitude category check that PirepsDataLayer uses. An invalid unit is
      // logged and ignored with no revalidation.
      List altTypes = Arrays.asList(UnitCategory.ALTITUDE.getTypes());

      //The units type we accept depends on the layer type.
      if(!altTypes.contains(units.getUnitType())){
          _log.severe("PirepsXSectDataLayer "+getId()+" cannot setAltitudeUnits because it got an invalid unit of "+units);
          return;
      }

      // Assigning the units here updates what this class's getAltitudeUnits returns.
      this._altitudeUnits = units;

      // reset the value object if we've changed the units
       try {
           // Every accepted call revalidates, even when the units are equal to the current ones.
           revalidateValueObject();
       } catch (Exception e) {
           // just bail if we can't load the data
           setValueObject(null);
           e.printStackTrace();
       }
    }

    /**
    * Event notification that the available DataDescs of the parent layer changed,
    * so the cross-section layer re-validates its value object.
    * @param e the headline data layer event
    */
    public void availDataDescsChanged(DataLayerEvent e) {
        // Events from any layer other than the current parent are ignored.
        if( e.getSource() != _parentLayer)
        {
            return;
        }
        try {
            revalidateValueObject();
        } catch (Exception exc) {
            LoggerUtils.logStackTrace(_log, exc);
        }
    }


    /**
     * Event notification that the current DataDesc of the parent layer
     * has changed, so the cross-section layer re-validates its value object.
     */
    public void currentDataDescChanged(DataLayerEvent e) {
        if( e.getSource() != _parentLayer)
        {
            return;
        }
        try {
            revalidateValueObject();
        } catch (Exception exc) {
            LoggerUtils.logStackTrace(_log, exc);
        }
    }

    /**
     * Parent layer has changed data; no action is taken.
     */
    public void dataChanged(DataLayerEvent event) {
        // Parent data changes trigger nothing here. Revalidation follows only desc changes, path
        // changes and unit changes.
        if(event.getSource() != _parentLayer)
        {
            return;
        }
    }


    /**
     * View visibility logic from master layer has changed.  This is irrelevant
     * to the xsection layers because they always use visibility logic of their
     * parent.
     */
    public void dataLayerVisibilityChanged(DataLayerEvent event)
    {}

    /**
     * Parent status events are ignored entirely.
     */
    public void statusChanged(DataLayerEvent e)
    {
        // status for cross section layers is only interesting when a parameter in the
        // request changes, and this type of information is only possessed by the
        // cross section layers
    }


}
