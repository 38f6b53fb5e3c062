package edu.lorvalix.rap.jade.extensions.spdb.model;

import edu.lorvalix.rap.jade.appcore.JadeXMLUtils;
import edu.lorvalix.rap.jade.appcore.TransferException;
import edu.lorvalix.rap.jade.controller.ZoomWorldVisitable;
import edu.lorvalix.rap.jade.extensions.latestmodtime.LatestModifiedTimeVisitable;
import edu.lorvalix.rap.jade.model.DataLayer;
import edu.lorvalix.rap.jade.model.DataLayerEvent;
import edu.lorvalix.rap.jade.model.dataaccess.DataDesc;
import edu.lorvalix.rap.jade.model.dataaccess.DataDescFinder;
import edu.lorvalix.rap.jade.model.dataaccess.InvalidDataDescException;
import edu.lorvalix.rap.jade.model.dataaccess.InvalidFinderException;
import edu.lorvalix.rap.jade.model.dataaccess.InvalidRetrieverException;
import edu.lorvalix.rap.jade.model.dataaccess.Retriever;
import edu.lorvalix.rap.jade.model.dataaccess.RetrieverException;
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

import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import org.jdom.Attribute;
import org.jdom.Element;

/**
 * Data layer whose retrieval constraints follow the map zoom, latest modification time, request
 * XML and altitude range.
 */
public class SpdbDataLayer extends DataLayer
        implements Copyable, ZoomWorldVisitable,
        LatestModifiedTimeVisitable, AltitudeRangeVisitable {
    /**
     * The element that holds the Station elements.
     */
    public static final String SPDB_STATIONS_XML_ELEMENT = "Stations";
    /**
     * An individual station element, contains a name tag indicating station id.
     */
    public static final String SPDB_STATION_XML_ELEMENT = "Station";
    /**
     * The name attribute, which indicates the station id, is required whenever
     * creating a Station element.
     */
    public static final String SPDB_STATION_NAME_XML_ATTR = "name";
    /**
     * The display name for this object.
     */
    public static final String DEFAULT_DISPLAY_NAME = "Spdb";
    /**
     * A polygon containing the currently selected region.
     */
    private OrientedLonLatArea _currentLonLatArea;
    /**
     * A string of XML which is sent as a constraint for this special data layer.
     */
    private String _requestXML = null;
    /**
     * Logger for this class.
     */
    private static final Logger _log = Logger.getLogger(SpdbDataLayer.class.getName());
    /**
     * The data's latest modification time.
     */
    private Date _latestModTime;
    /**
     * These are the unit types that work with the current
     * implementation of an altitude range
     */
    public static final List ALT_UNIT_TYPES =
            Arrays.asList(UnitCategory.ALTITUDE.getTypes());
    /**
     * The range of data to search for
     */
    private DoubleRange _altitudeRange = null;
    /**
     * The current units of the altitude range
     */
    private Unit _altitudeUnits = new Unit(AtomicUnit.METER);


    /**
     * Creates a new instance of SpdbDataLayer
     */
    public SpdbDataLayer() {
        // Provide a display name for the data layer
        setDisplayName(DEFAULT_DISPLAY_NAME);
        // Create the first default area -- will be replaced later on.
        Point2D.Double[] corners = {
                new Point2D.Double(-180, -180),
                new Point2D.Double(-180, 0),
                new Point2D.Double(0, 0),
                new Point2D.Double(0, -180),
        };
        _currentLonLatArea = new OrientedLonLatArea(corners, corners);


    }

    /**
     * Creates a new instance of SpdbDataLayer
     *
     * @param finder    The DataDescFinder of this layer
     * @param retriever The retriever of this layer
     */
    public SpdbDataLayer(DataDescFinder finder, Retriever retriever) throws RetrieverException, NullPointerException, InvalidFinderException, InvalidRetrieverException {
        super(finder, retriever);

        // Provide a display name for the data layer
        setDisplayName(DEFAULT_DISPLAY_NAME);
        // Create the first default area -- will be replaced later on.
        Point2D.Double[] corners1 = {
                new Point2D.Double(-180, -180),
                new Point2D.Double(-180, 0),
                new Point2D.Double(0, 0),
                new Point2D.Double(0, -180),
        };
        _currentLonLatArea = new OrientedLonLatArea(corners1, corners1);
    }

    //
    // Copyable implementation
    //

    /**
     * Construct a new SpdbDataLayer from an existing one. Used by copy().
     *
     * @param layer    The layer to copy
     * @param settings The CopySettings for this copy
     * @throws Exception If there is a problem in the copy
     */
    protected SpdbDataLayer(SpdbDataLayer layer, CopySettings settings) throws Exception {
        super(layer, settings);
        _requestXML = layer._requestXML;
        _latestModTime = layer._latestModTime;
        _altitudeRange = layer._altitudeRange;
        _altitudeUnits = layer._altitudeUnits;
        // The area is cloned so that zoom changes on the copy do not alter the original.
        setCurrentZoom((OrientedLonLatArea) layer._currentLonLatArea.clone());
    }

    /**
     * Copy this object.
     *
     * @param settings The CopySettings for this transfer
     * @return The copy
     */
    public Object copy(CopySettings settings) throws TransferException {
        SpdbDataLayer copy = null;
        try {
            copy = new SpdbDataLayer(this, settings);
            // The copy gets a JAM id in the bucket only when settings ask for it. Null settings
            // skip this step.
            if (null != settings && settings.isValueTrue("key_GenerateJamId")) {
                JadeXMLUtils.initInBucket(copy, getJAMId());
            }
        } catch (Exception e) {
            // Any failure, including from the superclass copy, is reported as a TransferException.
            throw new TransferException("SpdbDataLayer " + getId() +
                    " could not be copied: " + e);
        }

        return copy;
    }

    //
    // DataLayer implementation
    //

    /**
     * Get the constraints that match the current interface state. This will
     * include map zoom, time range, etc.
     *
     * @return The constraint map
     */
    protected Map getConstraints() {
        // A new map is built on each call. The bounding box is always present; the other keys
        // appear only when their values are non-null.
        Map constraints = new HashMap();
        // Add the zoom state
        constraints.put("latLonBoundingBox", _currentLonLatArea);
        // Add the latest modification time
        if (_latestModTime != null) {
            constraints.put("LATEST_MODIFICATION_TIME_CONSTRAINT_NAME", _latestModTime);
        }
        // Add the request XML
        if (_requestXML != null)
            constraints.put("xml_constraint", _requestXML);
        return constraints;
    }

    //
    // Misc public utility methods
    //

    /**
     * Get the value object.
     *
     * @return The value object
     */
    public SpdbVO getSpdbVO() {
        // Fails with a ClassCastException if the current value object is not an SpdbVO.
        return (SpdbVO) getValueObject();
    }

    //
    // Overridden methods in AbstractDataLayer
    //

    /**
     * Get the value object.
     *
     * @return The value object
     */
    public ValueObject getValueObject() {
        return super.getValueObject();
    }

    /**
     * Resolve our object references.
     *
     * @param element The Element to resolve from
     * @param bucket  The map to lookup already created objects in
     */
    public void resolveXMLObjectRefs(Element element, Map bucket) throws Exception {

        // Read the XML for any station names
        List stationNames = new ArrayList();
        Element stationNamesElem =
                element.getChild(SPDB_STATIONS_XML_ELEMENT);
        if (stationNamesElem != null) {
            List stationElems = stationNamesElem.
                    getChildren(SPDB_STATION_XML_ELEMENT);
            Iterator iter = stationElems.iterator();
            while (iter.hasNext()) {
                Element curElem = (Element) iter.next();
                Attribute nameAttr = JadeXMLUtils.getReqdAttribute(
                        curElem, SPDB_STATION_NAME_XML_ATTR);
                stationNames.add(nameAttr.getValue());
            }
        }

        super.resolveXMLObjectRefs(element, bucket);
    }

    /**
     * Create an XML representation.
     *
     * @param bucket A Map, to be used as a repository for <id>, <object>, or
     *               <object-ref> attributes.
     */
    public Element toXML(Map bucket) {
        Element element = super.toXML(bucket);
        if (null == element) return null;
        Element stations = new Element(SPDB_STATIONS_XML_ELEMENT);
        element.addContent(stations);
        return element;
    }

    public void setDataDescFinder(DataDescFinder finder) throws InvalidFinderException {
        super.setDataDescFinder(finder);
    }

    //
    // Misc public methods
    //

    /**
     * This method should be called whenever someone zooms in or out on the map,
     * or otherwise changes the region that should be fetched data for.
     *
     * @param poly The polygon representing the current region
     */
    public void setCurrentZoom(OrientedLonLatArea poly) {
        // The equality check runs first, so passing null while the area is already null returns
        // quietly. Only a null that differs from the current area throws.
        if (EqualsUtil.nullEquals(poly, _currentLonLatArea))
            return;
        if (poly == null)
            throw new NullPointerException();
        // The new area is kept even if revalidation below fails. That failure is logged, not
        // thrown.
        _currentLonLatArea = poly;
        try {
            revalidateValueObject();
        } catch (Exception e) {
            _log.warning("The Retreiver for the SpdbDataLayer" +
                    " called " + getDisplayName() +
                    " threw an exception while in SpdbDataLayer.setCurrentZoom() ");
            LoggerUtils.logStackTrace(_log, e);
        }
    }

    /**
     * Set the retriever for this data layer.
     *
     * @param retriever The SpdbRetriever
     */
    public void setRetriever(Retriever retriever) throws InvalidRetrieverException {
        // Only SpdbRetriever instances are accepted.
        if (retriever == null || !(retriever instanceof SpdbRetriever))
            throw new InvalidRetrieverException(
                    SpdbRetriever.class, retriever == null ? null : retriever.getClass());
        super.setRetriever(retriever);
    }

    /**
     * @param desc The data description to validate
     * @return true if the description is valid
     * @throws edu.lorvalix.rap.jade.model.dataaccess.InvalidDataDescException
     * @throws NullPointerException
     */
    protected boolean validateDataDesc(DataDesc desc)
            throws InvalidDataDescException, NullPointerException {
        super.validateDataDesc(desc);
        if (!(desc instanceof DataDesc))
            throw new InvalidDataDescException(DataDesc.class, desc.getClass());
        return true;
    }

    /**
     * Sets the latest modification time of the data to be
     * pulled.
     *
     * @param time the (model) time to be looked for
     */
    public void setLatestModificationTime(Date time) {
        // An unchanged time does not trigger a new retrieval. A null time removes the constraint
        // from later requests.
        if (EqualsUtil.nullEquals(time, _latestModTime))
            return;
        _latestModTime = time;
        try {
            // Only RetrieverException is caught here, so other exceptions reach the caller.
            revalidateValueObject();
        } catch (RetrieverException e) {
            LoggerUtils.logStackTrace(_log, e);
        }
    }

    /**
     * @see edu.lorvalix.rap.jade.model.visitable.AltitudeRangeVisitable#getAltitudeRange()
     */
    public DoubleRange getAltitudeRange() {
        return _altitudeRange;
    }

    /**
     * Sets the range of the data to get
     *
     * @param altitudeRange the range
     * @param units         The units of the range
     * @see edu.lorvalix.rap.jade.model.visitable.AltitudeRangeVisitable#setAltitudeRange(edu.lorvalix.rap.util.dataWrapper.DoubleRange, edu.lorvalix.rap.util.unit.Unit)
     */
    public void setAltitudeRange(DoubleRange altitudeRange, Unit units) {

        // If the units aren't altitude, return.
        if (!ALT_UNIT_TYPES.contains(units.getUnitType())) {
            // Invalid units are rejected before anything changes, so the previous range and units
            // stay in effect.
            _log.severe("SpdbDataLayer " + getId() + " cannot setAltitudeRange because it got an invalid unit of " + units);
            return;
        }

        // If nothing is changing, don't fire anything.
        if (_altitudeRange == altitudeRange &&
                _altitudeUnits.equals(units))
            return;
        // If the units and range are changed, fire event.
        _altitudeUnits = units;
        _altitudeRange = altitudeRange;
        // An altitude change fires a data-changed event instead of revalidating the value object.
        fireDataChangedEvent(new DataLayerEvent(this));


    }

    /**
     * @see edu.lorvalix.rap.jade.model.visitable.AltitudeRangeVisitable#getAltitudeUnits()
     */
    public Unit getAltitudeUnits() {
        return _altitudeUnits;
    }

    /**
     * Set the exact XML that should be sent to the server along with a request.
     *
     * @param requestXML A String containing the XML
     */
    public void setRequestXML(String requestXML) {
        // There is no equality check, so every call revalidates. A null value drops the
        // xml_constraint entry.
        _requestXML = requestXML;
        try {
            revalidateValueObject();
        } catch (RetrieverException e) {
            LoggerUtils.logStackTrace(_log, e);
        }
    }

    /**
     * Get the exact XML that should be sent to the server along with a request.
     */
    public String getRequestXML() {
        return _requestXML;
    }
}
