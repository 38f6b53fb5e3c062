package edu.lorvalix.rap.jade.model.dataaccess;

import edu.lorvalix.rap.jade.appcore.JadeXMLizableImpl;
import edu.lorvalix.rap.util.geo.GeoLocation;
import edu.lorvalix.rap.util.log.RapLogLevel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import org.jdom.Attribute;
import org.jdom.Element;

/**
 * DensityFilter that optionally sorts the data and then drops GeoLocations
 * lying closer than the degree spacing to an already accepted one.
 */
public class ProgressiveDisclosureDensityFilter
    extends JadeXMLizableImpl implements DensityFilter {
    private Logger _log = Logger.getLogger(ProgressiveDisclosureDensityFilter.class.getName());

    public static final String COMPARATOR_CLASS_NAME =
        "comparatorClassName";
    /**
     * Inclusive upper bound accepted by setDegreeSpacing.
     */
    private static final double MAX_DENSITY_DEGREES = 180;

    private double _degreeSpacing = 1.0;
    /**
     * Fully qualified name of a Comparator with a public no-arg constructor. It is instantiated
     * again on every filterData call.
     */
    protected String _comparatorClassName;

    public ProgressiveDisclosureDensityFilter() {
    }

    /**
     *
     * @param filter ProgressiveDisclosureDensityFilter
     */
    protected ProgressiveDisclosureDensityFilter(ProgressiveDisclosureDensityFilter
        filter) {
        this._comparatorClassName = filter._comparatorClassName;
        // Goes through the setter, so the copy repeats the range check.
        setDegreeSpacing(filter.getDegreeSpacing());
    }

    /**
     * @return Object
     */
    public Object clone() {
        return new ProgressiveDisclosureDensityFilter(this);
    }

    /**
     * @return Comparator
     * @throws Exception
     */
    protected Comparator createComparator() throws Exception {
        if (null == _comparatorClassName) {
            return null;
        }
        // A class that is missing, cannot be built or is not a Comparator throws here. filterData
        // catches this and returns the data unsorted.
        return (Comparator) Class.forName(_comparatorClassName).newInstance();
    }

    /**
     * getDegreeSpacing
     *
     * @return double
     */
    public double getDegreeSpacing() {
        return _degreeSpacing;
    }

    /**
     * setDegreeSpacing
     *
     * @param degreeSpacing double
     */
    public void setDegreeSpacing(double degreeSpacing) {
        // 0 and 180 are both allowed. Anything outside them is rejected and the old spacing is
        // kept.
        if (degreeSpacing < 0 || degreeSpacing > MAX_DENSITY_DEGREES) {
            throw new IllegalArgumentException(
                "Cannot set degree spacing to be less than 0 or greater than " +
                MAX_DENSITY_DEGREES);
        }
        _degreeSpacing = degreeSpacing;
    }

    /**
     * getXMLElementName
     *
     * @return String
     */
    public String getXMLElementName() {
        return "DataFilter";
    }

    /**
     * filterData
     *
     * @param data Object
     * @return Object
     */
    public Object filterData(Object data) {
        // Anything other than a List, including null, is returned unchanged.
        if (data == null || !(data instanceof List)) {
            return data;
        }
        List unfilteredObjects = (List)data;
        try {
            Comparator comparator = createComparator();
            if (null != comparator) {
                // Sorts in place, so the caller's list is reordered even though a new list is
                // returned. An unmodifiable list throws here and ends up in the catch.
                Collections.sort(unfilteredObjects, comparator);
            }
        }
        catch (Exception exc) {
            _log.log(RapLogLevel.DVLPR_WARNING,
                      "ProgressiveDisclosureDensityFilter.filterData could not sort data: " + exc);
            exc.printStackTrace();

            // On any sorting failure the caller's list itself is returned, unfiltered.
            return unfilteredObjects; // if we have an exception sorting, we
                           // can still return the unfiltered unsorted data

        }

        // Below 0.1 the (possibly sorted) input list itself is returned, not a copy.
        if (_degreeSpacing < .1) { // if less than .1 degrees, do not bother
                                   // filtering
            _log.log(RapLogLevel.METHOD_DETAIL, "Not filtering Stations in ProgressiveDisclosureDensityFilter.filterData()." +
                      "  DegreeSpacing is less than 0.1.");
            return unfilteredObjects;
        }

        // Squared so canAddObject can compare squared distances without a square root. For
        // example, spacing 2 gives 4.
        double degreeSpacing = Math.pow(_degreeSpacing, 2.0);
        List filteredObjects = new ArrayList();
        Object thisObject;
        // Greedy pass: earlier objects win, so the comparator's order decides which nearby points
        // survive.
        for (Iterator i = unfilteredObjects.iterator(); i.hasNext(); ) {
            thisObject = i.next();
            if (canAddObject(thisObject, filteredObjects, degreeSpacing))
                filteredObjects.add(thisObject);
        }
        return filteredObjects;
    }

    /**
     * canAddObject
     *
     * @param objectToAdd Object
     * @param filteredObjects List
     * @param degreeSpacing double
     * @return boolean
     */
    protected boolean canAddObject(Object objectToAdd, List filteredObjects, double degreeSpacing) {
        // Nulls and non-GeoLocations are never added, so they are dropped from the filtered
        // result.
        if (objectToAdd == null || !(objectToAdd instanceof GeoLocation)) return false;
        GeoLocation geoLocToAdd = (GeoLocation)objectToAdd;
        double lat = geoLocToAdd.getLatitude();
        double lon = geoLocToAdd.getLongitude();

        double currDistance;
        for (Iterator i = filteredObjects.iterator(); i.hasNext(); ) {
            Object currObject = i.next();
            if (!(currObject instanceof GeoLocation))
                continue;
            GeoLocation currGeoLoc = (GeoLocation)currObject;
            // Planar squared distance in degrees. With spacing 2 (squared 4), a point 1 degree off
            // in both latitude and longitude gives 1 + 1 = 2 < 4 and is rejected.
            currDistance = Math.pow(currGeoLoc.getLatitude() - lat, 2) +
                Math.pow(currGeoLoc.getLongitude() - lon, 2);
            // Strictly less: a point exactly one spacing away is accepted.
            if (currDistance < degreeSpacing)
                return false;
        }
        return true;
    }

    /**
     *
     * @param props Element
     * @param objectBucket Map
     * @throws Exception thrown if there is a problem process and assigning the
     *         loaded object's references to the properties that use them
     */
    public void resolveXMLObjectRefs(Element props, Map objectBucket) throws
        Exception {
        super.resolveXMLObjectRefs(props, objectBucket);
        // A missing attribute keeps the current comparator class name. Degree spacing is neither
        // read nor written in XML here.
        Attribute currAttrib = props.getAttribute(COMPARATOR_CLASS_NAME);
        if (null != currAttrib) {
            _comparatorClassName = currAttrib.getValue();
        }
    }

    /**
     *
     * @param objectBucket Map
     * @return Element
     */
    public Element toXML(Map objectBucket) {
        Element element = super.toXML(objectBucket);
        if (null == element) {
            return null;
        }
        if (null != _comparatorClassName) {
            element.setAttribute(COMPARATOR_CLASS_NAME, _comparatorClassName);
        }
        return element;
    }
}
