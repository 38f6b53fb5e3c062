package edu.lorvalix.rap.jade.model.dataaccess;

import edu.lorvalix.rap.jade.appcore.InvalidXMLException;
import edu.lorvalix.rap.jade.appcore.JadeXMLUtils;
import edu.lorvalix.rap.jade.appcore.JadeXMLizable;
import edu.lorvalix.rap.jade.appcore.ReferencedObjectUtils;
import edu.lorvalix.rap.jade.appcore.TransferException;
import edu.lorvalix.rap.jade.model.xsect.XSectPath;
import edu.lorvalix.rap.util.geo.LonLatPath;
import edu.lorvalix.rap.util.geo.LonLatPoint;
import edu.lorvalix.rap.util.geo.PathProximityFilter;
import edu.lorvalix.rap.util.transfer.CopySettings;
import edu.lorvalix.rap.util.transfer.Copyable;

import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import org.jdom.Attribute;
import org.jdom.Element;

/**
 * A data filter that removes points outside of the proximity defined by an XSectPath. This can
 * be used for more accurately removing points that reside inside the rectangular
 * "play area" of the cross sect "curtain" (i.e. the 2D area that is exploded into the 3rd 
 * dimension) but because they are outside of the path, shouldn't be plotted as data.
 */
public class XSectPathProximityDataFilter extends PathProximityFilter
        implements JadeXMLizable, DataFilter, Copyable
{
    /**
     * The class logger
     */
    private static final Logger _log = Logger.getLogger(XSectPathProximityDataFilter.class.getName());

    /**
     * XML attribute for the path width in statute miles.
     */
    public static final String MAX_DISTANCE_IN_MILES_ATTR = "maxDistanceInMiles";

    /**
     * XML attribute that picks the filtration method by name. Loading accepts only the two names
     * below.
     */
    public static final String FILTRATION_METHOD_ATTR = "filtrationMethod";

    public static final String FILTRATION_METHOD_POINT_TO_POINT = "POINT_TO_POINT";

    public static final String FILTRATION_METHOD_OVERLAPPING_GRID = "OVERLAPPING_GRID";

    private XSectPath _xSectPath;

    /**
     * Reported by canCreateOnLoad(); defaults to true.
     */
    private boolean _createOnLoad = true;

    private String _id = "";

    private String _jamId = null;

    public XSectPathProximityDataFilter()
    {
    }

    /**
     * Constructor for XSectPathProximityDataFilter.
     * @param path 
     */
    public XSectPathProximityDataFilter(XSectPath path, int maxDistanceInMiles)
    {
        // The maximum distance becomes the path width, and all sample points of the path are
        // passed along with their count.
        super(new LonLatPath(path.getSamplePoints(), maxDistanceInMiles, path.getSamplePoints().length));
        _xSectPath = path;
    }

    /**
     * Copy Ctor for XSectPathProximityDataFilter.
     * @param filter
     */
    protected XSectPathProximityDataFilter(XSectPathProximityDataFilter filter,
            CopySettings settings)
    {
        // note that these references are bound early (as opposed to the vast majority of jade references, which
        // are initialized only after the available objects list has been populated by a call to the
        // resolveXMLObjectRefs() method at the end of gathering available objects.
        _xSectPath = (XSectPath) filter._xSectPath.clone();
        setPath((LonLatPath) filter.getPath().clone());
    }

    /**
     * @see edu.lorvalix.rap.util.transfer.Copyable#copy(CopySettings) 
     */
    public Object copy(CopySettings settings) throws TransferException
    {
        XSectPathProximityDataFilter copy = null;

        try
        {
            copy = new XSectPathProximityDataFilter(this, settings);

            // A null settings object, as passed by clone(), skips this JAM initialization.
            if (null != settings && settings.isValueTrue("key_GenerateJamId"))
            {
                // initialize this object for the new JAM instance
                JadeXMLUtils.initInBucket(copy, getJAMId());
            }

            return copy;
        }
        catch (Exception e)
        {
            // Any failure during copying is rethrown as a TransferException carrying only the
            // message text.
            throw new TransferException("XSectPathProximityDataFilter " + getId()
                    + " could not be copied: " + e);
        }
    }

    /**
     * @see edu.lorvalix.rap.util.transfer.Copyable#isCopyable()
     */
    public boolean isCopyable()
    {
        return true;
    }

    /**
     * Returns a copy of this filter.
     */
    public Object clone()
    {
        // Passes null settings, so the clone gets no JAM initialization.
        return new XSectPathProximityDataFilter(this, null);
    }

    /*
     * (non-Javadoc)
     * 
     * @see edu.lorvalix.rap.jade.model.dataaccess.DataFilter#filterData(java.lang.Object)
     */
    public Object filterData(Object data)
    {
        // data must be a List; any other type throws ClassCastException.
        List /* <PlottedPOIDisplay> */pois = (List) data;
        LonLatPoint[] samples = _xSectPath.getSamplePoints();

        // Empty input, or a path with no sample points, is returned unchanged.
        if (pois.size() == 0 || samples.length < 1)
        {
            return data;
        }

        // find the min and max lat/lon for sample points
        double minLat = 90; // min lat of sample points
        double minLon = 180; // min lon of sample points
        double maxLat = -90; // max lat of sample points
        double maxLon = -180; // max lon of sample points

        // The bounds start at opposite extremes, so the first sample sets all four.
        for (int i = 0; i < samples.length; i++)
        {
            LonLatPoint point = samples[i];
            double curLat = point.getLatitude();
            double curLon = point.getLongitude();

            if (curLat < minLat)
            {
                minLat = curLat;
            }
            if (curLat > maxLat)
            {
                maxLat = curLat;
            }
            if (curLon < minLon)
            {
                minLon = curLon;
            }
            if (curLon > maxLon)
            {
                maxLon = curLon;
            }
        }

        // get the equivalent degrees representing the max path distance
        double latChange = calcLatChangeFromDistance(getPath().getPathWidthInStatuteMiles());

        // Uses the latitude farthest from the equator, where a degree of longitude is shortest.
        // This gives the widest longitude margin, so the box covers the whole path.
        double greatestMagnitudeLat = Math.max(Math.abs(maxLat), Math.abs(minLat));
        double lonChange = calcLonChangeFromDistance(getPath().getPathWidthInStatuteMiles(),
                greatestMagnitudeLat);

        // we use these bounds in creating a set of markers at each grid spot;
        // subtract the maxDistance from the min sample lat/lon; add the
        // maxDistance to the max sample lat/lon.
        minLat -= latChange;
        minLon -= lonChange;
        maxLat += latChange;
        maxLon += lonChange;

        // First pass the poi's through a filter which removes
        // all the pois that are outside the bounding box
        // defined by the latitude and longitude values.

        // The created filter should not be added to the saved
        // data layer; it should be used here as a pre-filtering
        // method only. Otherwise, the points outside the path are
        // erased from the data layer collection. That is, removed.
        // These points must be available to future xsect path data
        // filters, which may subset the path of the xsect differently
        // than this one.
        LatLonBoundsPOIFilter boundsFilter = new LatLonBoundsPOIFilter((float) minLat,
                (float) minLon, (float) maxLat, (float) maxLon);
        pois = (List) boundsFilter.filterData(pois);

        List filteredPOIs = null;

        // 1 = point to point, 2 = overlapping grid, 3 = polygon per segment
        if (getFiltrationMethod() == 1)
        {
            filteredPOIs = super.filterByPoint(pois);
        }
        else if (getFiltrationMethod() == 2)
        {
            // The grid uses the widened bounds and the degree margins computed above.
            filteredPOIs = super.filterByOverlappingGrid(pois, latChange, lonChange, minLat,
                    minLon, maxLat, maxLon);
        }
        else if (getFiltrationMethod() == 3)
        {
            filteredPOIs = super.filterByPolygonForEachSegment(pois);
        }
        else
        {
            throw new IllegalStateException("XSectPathProximityDataFilter: "
                    + "filterData: invalid filtration method.");
        }

        return filteredPOIs;
    }

    /**
     * @see edu.lorvalix.rap.jade.appcore.JadeXMLizable#getXMLElementName()
     */
    public String getXMLElementName()
    {
        return "DataFilter";
    }

    /*
     * (non-Javadoc)
     * 
     * @see edu.lorvalix.rap.jade.appcore.JadeXMLizable#resolveXMLObjectRefs(org.jdom.Element, java.util.Map)
     */
    public void resolveXMLObjectRefs(Element element, Map bucket) throws Exception
    {
        if (JadeXMLUtils.isXMLDebuggingEnabled())
        {
            _log.info(getId() + ": resolveXMLObjectRefs()");
        }

        // Resolve any embedded ObjectRefs.
        JadeXMLUtils.resolveXMLObjectRefs(element, bucket);

        // A missing attribute leaves the current width and method unchanged.
        Attribute maxDistanceInMilesAttr = element.getAttribute(MAX_DISTANCE_IN_MILES_ATTR);
        if (maxDistanceInMilesAttr != null)
        {
            // The value must parse as a float.
            getPath().setPathWidthInStatuteMiles(maxDistanceInMilesAttr.getFloatValue());
        }

        Attribute filtrationMethodAttr = element.getAttribute(FILTRATION_METHOD_ATTR);
        if (filtrationMethodAttr != null)
        {
            String filtrationMethod = filtrationMethodAttr.getValue();
            if (FILTRATION_METHOD_POINT_TO_POINT.equals(filtrationMethod))
            {
                setFiltrationMethod(1);
            }
            else if (FILTRATION_METHOD_OVERLAPPING_GRID.equals(filtrationMethod))
            {
                setFiltrationMethod(2);
            }
            else
            {
                // An unknown name fails the whole load rather than falling back to a default.
                throw new InvalidXMLException("Invalid 'filtrationMethod' attribute value "
                        + "for XSectPathProximityDataFilter with id " + getId());
            }
        }

        // Replaces any path set by a constructor with the one resolved from the XML.
        _xSectPath = (XSectPath) ReferencedObjectUtils.resolveReferencedObject(element,
                "XSectPath", bucket);
    }

    /**
     * @see edu.lorvalix.rap.jade.appcore.JadeXMLizable#toXML(java.util.Map)
     */
    public Element toXML(Map bucket)
    {
        Element element = JadeXMLUtils.toXML(this, getXMLElementName(), getClass().getName(),
                getId(), bucket);
        if (null == element)
        {
            return null;
        }

        element.setAttribute(MAX_DISTANCE_IN_MILES_ATTR, Float.toString(getPath()
                .getPathWidthInStatuteMiles()));

        // Only codes 1 and 2 have names; any other code is written as this placeholder.
        String filtrationMethodStr = "[invalid]";

        if (getFiltrationMethod() == 2)
        {
            filtrationMethodStr = FILTRATION_METHOD_OVERLAPPING_GRID;
        }
        if (getFiltrationMethod() == 1)
        {
            filtrationMethodStr = FILTRATION_METHOD_POINT_TO_POINT;
        }
        element.setAttribute(FILTRATION_METHOD_ATTR, filtrationMethodStr);

        element = JadeXMLUtils.setAttributeOrContent(element, _xSectPath, "XSectPath",
                getJAMId());

        return element;
    }

    /*
     * (non-Javadoc)
     * 
     * @see edu.lorvalix.rap.jade.appcore.JadeSerializableObj#canCreateOnLoad()
     */
    public boolean canCreateOnLoad()
    {
        return _createOnLoad;
    }

    /*
     * (non-Javadoc)
     * 
     * @see edu.lorvalix.rap.jade.appcore.JadeSerializableObj#setCreateOnLoad(boolean)
     */
    public void setCreateOnLoad(boolean createOnLoad)
    {
        _createOnLoad = createOnLoad;
    }

    /*
     * (non-Javadoc)
     * 
     * @see edu.lorvalix.rap.jade.appcore.JadeSerializableObj#getId()
     */
    public String getId()
    {
        return _id;
    }

    /*
     * (non-Javadoc)
     * 
     * @see edu.lorvalix.rap.jade.appcore.JadeSerializableObj#setId(java.lang.String)
     */
    public void setId(String id)
    {
        // Null is stored as "", so getId() never returns null.
        if (id == null)
        {
            _id = "";
        }
        else
        {
            _id = id;
        }
    }

    public String getJAMId()
    {
        return _jamId;
    }

    /*
     * (non-Javadoc)
     * 
     * @see edu.lorvalix.rap.jade.appcore.JadeXMLizable#setJAMId(java.lang.String)
     */
    public void setJAMId(String id)
    {
        _jamId = id;
    }

    public void initFromXML(Element element, Map bucket) throws Exception
    {
        // if we don't bind the ID here, it is nulled later
        JadeXMLUtils.doIdInitializationForMe(this, element, bucket);

        // Since many "helper" objects, like the XSectPathProximityDataFilter,
        // are created by their respective containing objects, these objects
        // don't have "automatic" initialization. Consequently, the
        // initialization of child objects must be done by the parent/client.
        JadeXMLUtils.initChildObjects(element, bucket);
    }
}
