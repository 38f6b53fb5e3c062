package edu.lorvalix.rap.jade.model.pirep;

import edu.lorvalix.rap.jade.appcore.JadeXMLUtils;
import edu.lorvalix.rap.jade.appcore.TransferException;
import edu.lorvalix.rap.jade.controller.ZoomWorldVisitable;
import edu.lorvalix.rap.jade.model.DataLayer;
import edu.lorvalix.rap.jade.model.DataLayerEvent;
import edu.lorvalix.rap.jade.model.dataaccess.DataDesc;
import edu.lorvalix.rap.jade.model.dataaccess.DataDescFinder;
import edu.lorvalix.rap.jade.model.dataaccess.InvalidDataDescException;
import edu.lorvalix.rap.jade.model.dataaccess.InvalidFinderException;
import edu.lorvalix.rap.jade.model.dataaccess.InvalidRetrieverException;
import edu.lorvalix.rap.jade.model.dataaccess.Retriever;
import edu.lorvalix.rap.jade.model.dataaccess.TemporalDataDesc;
import edu.lorvalix.rap.jade.model.dataaccess.ValueObject;
import edu.lorvalix.rap.jade.model.visitable.AltitudeRangeVisitable;
import edu.lorvalix.rap.util.dataWrapper.DoubleRange;
import edu.lorvalix.rap.util.geo.OrientedLonLatArea;
import edu.lorvalix.rap.util.log.LoggerUtils;
import edu.lorvalix.rap.util.misc.EqualsUtil;
import edu.lorvalix.rap.util.transfer.CopySettings;
import edu.lorvalix.rap.util.transfer.Copyable;
import edu.lorvalix.rap.util.unit.AtomicUnit;
import edu.lorvalix.rap.util.unit.Unit;
import edu.lorvalix.rap.util.unit.UnitCategory;

import java.awt.geom.Rectangle2D;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

/**
 * Map layer for pilot reports. It keeps the altitude range and units the user asked for, and the
 * current view area that becomes the retrieval bounds.
 */
public class PirepsDataLayer extends DataLayer implements Copyable, AltitudeRangeVisitable, ZoomWorldVisitable {

    //----- constants -----
    public static final float SHOW_DEFAULT_PIREPS = 0.5f;

    public static final String DEFAULT_DISPLAY_NAME = "Pireps";

    /** List of UnitTypes that are applicable to altitude */
    public static final List ALT_UNIT_TYPES = Arrays.asList(UnitCategory.ALTITUDE.getTypes());

    //----- private constants -----
    private static final Logger _log = Logger.getLogger(PirepsDataLayer.class.getName());

    //----- Instance variables ----
    private DoubleRange _altitudeRange = null;                     // Currently specified range of altitudes of interest to user
                                                            // ...altitude units are specified in _altitudeUnits

    private Unit _altitudeUnits = new Unit(AtomicUnit.METER); // These units are what the user wants, not what the pireps come back with

    private OrientedLonLatArea _currentLonLatArea;  // latest lon/lat area to display

    public PirepsDataLayer(){
        super();
        // This default name is also the base for a cross-section layer's name, which appends "
        // Cross Section" to its parent's display name.
        this.setDisplayName(DEFAULT_DISPLAY_NAME);
    }


    /**
     * Protected copy constructor for cloning.
     */
    protected PirepsDataLayer(PirepsDataLayer layer, CopySettings settings) throws Exception {
        // Only the superclass state is copied. The copy's altitude range starts as null, its units
        // as meters and its view area as null.
        super(layer, settings);
    }

    /**
     * DataLayer impl.
     */
    public Object copy(CopySettings settings) throws TransferException {

        PirepsDataLayer copy = null;

        try {
            copy = new PirepsDataLayer(this, settings);

            // The copy is registered under this layer's JAM id only when the settings explicitly
            // ask for it. With null settings there is no registration.
            if (null != settings && settings.isValueTrue("key_GenerateJamId")) {
                JadeXMLUtils.initInBucket(copy, getJAMId());
            }
            return copy;
        } catch (Exception e) {
            // Every failure, including a bad settings lookup, becomes a TransferException. Only
            // the message of the cause is kept.
            throw new TransferException("PirepsDataLayer "+getId()+" could not be copied: " + e);
        }
    }

    /** Get the Constraints map that moves from the provider layer to this
     * layer which are specific to this implementation of DataLayer and provider
     * layer.
     * @return Map that specifies Constraints
     */
    protected Map getConstraints() {
        // With no view area the map is empty, so the retriever receives no bounding constraints.
        Map constraints = new HashMap();
        if(getCurrentLonLatArea() != null){
            // The bounds are turned into corners. For x=-105, y=39, width=2, height=1 this gives
            // MINLON -105, MINLAT 39, MAXLON -103, MAXLAT 40.
            Rectangle2D.Double bnds = getCurrentLonLatArea().getBounds();
            constraints.put("MINLON", bnds.getX());
            constraints.put("MINLAT", bnds.getY());
            constraints.put("MAXLON", bnds.getX() + bnds.getWidth());
            constraints.put("MAXLAT", bnds.getY() + bnds.getHeight());
        }
        return constraints;
    }


    /** This layer's ValueObject implementation.
     * @return The current ValueObject associated with
     * the DataLayer
     */
    public PirepsVO getPirepsVO() {
        // Throws ClassCastException if the current ValueObject is not a PirepsVO.
        return (PirepsVO) getValueObject();
    }

    /** This layer's ValueObject implementation.
     * @return The current ValueObject associated with
     * the DataLayer
     */
    public ValueObject getValueObject() {
        return super.getValueObject();
    }

    /**
     * Set the ValueObject associated with this DataLayer.
     * @param o The new ValueObject associated with
     * the DataLayer
     */
    public void setValueObject(ValueObject o) {
        super.setValueObject(o);
    }

    /** Overridden DataLayer method to provide a type-safe mutator.
    */
    public void setDataDescFinder(DataDescFinder finder) throws InvalidFinderException {
        if(! (finder instanceof DataDescFinder)) {
            throw new InvalidFinderException(DataDescFinder.class, null);
        }
        super.setDataDescFinder(finder);

    }


    /** Retrieve the current Altitude range of interest for this data layer.
     * Note: units for this range of altitudes is obtained from getAltitudeUnits().
     */
    public DoubleRange getAltitudeRange() {return _altitudeRange;}

    /**
     * A low and high altitude and the unit of measure.
     */
    public void setAltitudeRange(DoubleRange altitudeRange, Unit units) {

        //The units type we accept depends on the layer type.
        if(!ALT_UNIT_TYPES.contains(units.getUnitType())){
            // A unit outside the altitude category is logged and ignored. Range and units stay as
            // they were and no event fires.
            _log.severe("PirepsDataLayer "+getId()+" cannot setAltitude because it got an invalid unit of "+units);
            return;
        }

        //No need to broadcast changes when value hasn't changed.
        if(this._altitudeRange == altitudeRange && this._altitudeUnits.equals(units)){
            return;
        }

        //Now store the altitude settings
        _altitudeUnits = units;
        // Units and range are stored together, so getAltitudeRange is always read in the units set
        // by the same call.
        _altitudeRange = altitudeRange;

        //Data layer kind of changed at this point ... notify interested parties
        fireDataChangedEvent(new DataLayerEvent(this));
    }

    /**
     * Get the units of the current altitude range.
     */
    public Unit getAltitudeUnits() {
        return(_altitudeUnits);
    }


    public OrientedLonLatArea getCurrentLonLatArea(){
        return _currentLonLatArea;
    }

    public void setCurrentZoom(OrientedLonLatArea poly) {
        // An unchanged area returns early, so the data is not revalidated again.
        if( EqualsUtil.nullEquals(poly, _currentLonLatArea))
            return;

        //Now make the change
        _currentLonLatArea = poly;

        //And fix up the value object that was loaded for the old zoom
        try {
            // The area is already stored before revalidation. A failure here is only logged, and
            // the old value object may remain.
            revalidateValueObject();
        } catch (Exception e) {
            LoggerUtils.logStackTrace(_log, e);
        }
    }


    /**
     * Sets the Retriever used by this DataLayer for the
     * purposes of retrieving data.
     * @param retriever the Retriever implementation that can
     * retrieve Pireps to be used by this DataLayer.
     */
    public void setRetriever(Retriever retriever) throws
        InvalidRetrieverException {

        if( !(retriever instanceof PirepsRetriever)) {
            throw new InvalidRetrieverException(PirepsRetriever.class, retriever == null ? null : retriever.getClass());
        }
        super.setRetriever(retriever);
    }

    /**
     * Determine whether this Desc object has the proper class to
     * be used with the PirepsDataLayer.
     * This method does not validate the data contained in the desc object.
     * @param desc the data Desc to check  for validity.
     * @returns true if no exception is thrown
     * @exception InvalidDataDescException if the Desc is invalid for use
     * with the DataLayer implementation.
     * @exception NullPointerException if the desc is null.
     */
    protected boolean validateDataDesc(DataDesc desc) throws
            InvalidDataDescException, NullPointerException {

        // The superclass checks run first. Only then is the type narrowed to TemporalDataDesc.
        super.validateDataDesc(desc);

        //Make sure the dataDesc is of the right class
        if(!(desc instanceof TemporalDataDesc)) {
            // Any temporal desc passes here. The file retriever additionally requires a
            // TemporalUrlDataDesc.
            throw new InvalidDataDescException(TemporalDataDesc.class,
                                            desc.getClass());
        }

        return true; //if nothing is thrown
    }


}
