package edu.lorvalix.rap.jade.extensions.netcdfGeoGrid;

import edu.lorvalix.rap.jade.appcore.JadeXMLUtils;
import edu.lorvalix.rap.jade.appcore.ResourcePool;
import edu.lorvalix.rap.jade.model.dataaccess.DataDescFinder;
import edu.lorvalix.rap.jade.model.dataaccess.DataDescFinderHelperIF;
import edu.lorvalix.rap.jade.model.dataaccess.TemporalDataDescFinder;
import edu.lorvalix.rap.jade.util.JadeTimeRange;
import edu.lorvalix.rap.jade.util.StatusCode;
import edu.lorvalix.rap.jade.util.StatusMessage;
import edu.lorvalix.rap.util.geo.LonLatRect;
import edu.lorvalix.rap.util.transfer.CopySettings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.jdom.Attribute;
import org.jdom.Element;

/**
 * <p>
 * A DescFinder for forecast model grids located in Netcdf files
 * </p>
 *
 * This data desc finder locates all descriptors that can be returned from
 * the unique, given data set url.
 */
public class NetcdfGeoGridDataDescFinder extends DataDescFinder implements TemporalDataDescFinder {

    /** DataDict type: Attribute */
    private static final String DATASET_URL_ATTR = "urlString";

    /** DataDict type: Attribute */
    private static final String GEOGRIDNAME_ATTR = "geoGridName";

    /**
     * DataDict: SmartZoomParam
     * Smart zoom param element name, used by the Smart Zoom functionality
     */
    private static final String SMART_ZOOM_ELEM = "SmartZoomParam";

    /**
     * DataDict: LonLatRect
     * LonLatRect element name, used by the Smart Zoom functionality
     */
    private static final String LON_LAT_RECT_ELEM = "LonLatRect";
    /**
     * DataDict: Attribute
     * <p></p>
    * The min longitude
     */
    private static final String MIN_LON_ATTR = "minLon";

    /**
     * DataDict: Attribute
     * <p></p>
     * The min latitude
     */
    private static final String MIN_LAT_ATTR = "minLat";
    /**
     * DataDict: Attribute
     * <p></p>
     * The max longitude
     */
    private static final String MAX_LON_ATTR = "maxLon";

    /**
     * DataDict: Attribute
     * <p></p>
     * The max latitude
     */
    private static final String MAX_LAT_ATTR = "maxLat";

    /** DataDict type: Attribute */
    private static final String SECOND_GEOGRIDNAME_ATTR = "secondaryGeoGridName";
    /**
     * The string fields default to empty so their getters return non-null values before XML
     * resolution or the setters run.
     */
    private String _datasetUrl = "";
    private String _geoGridName = "";
    private String _secondaryGeoGridName = "";
    private JadeTimeRange _timeRange = null;
    private List<SmartZoomParam> _smartZoomParams = new ArrayList<SmartZoomParam>();

    /**
     * Construct a new finder to manage data descriptors from a netcdf
     * data set.
     */
    public NetcdfGeoGridDataDescFinder() {
        super();
        // Descs are validated at construction, before any dataset URL has been set.
        validateAvailDataDescs();
        // Status starts as OK, tagged as static data.
        getStatus().setStatusMessage( new StatusMessage( ResourcePool.STATIC_DATA, "", "", StatusCode.OK ) );
    }

    // Public methods

    /**
     * Return a deep clone of this NetcdfGeoGridDataDescFinder.
     * @param settings object controlling the copy process
     * @return an object which is a NetcdfGeoGridDataDescFinder
     */
    public Object copy( CopySettings settings ) throws Exception {
        // The cast throws ClassCastException if super.copy yields another type.
        return (NetcdfGeoGridDataDescFinder) super.copy( settings );
    }


    /**
     * Returns the object responsible for finding descriptors in this finder.
     */
    public DataDescFinderHelperIF getFinderHelper() {
        // A new helper is built on every call, bound to this finder.
        return new NetcdfGeoGridDataDescFinderHelper( this );
    }

    // Attribute/Property methods

    /**
     * Get the geo grid for this NetcdfGeoGridDataDescFinder.
     * @return the geo grid; never null
     */
    public String getGeoGridName() {
        return _geoGridName;
    }

    /**
     * Set the geo grid for this NetcdfGeoGridDataDescFinder.
     * @param geoGridName the geo grid; must not be null or empty
     * @exception NullPointerException if geoGridName is null or empty
     */
    public void setGeoGridName( String geoGridName ) {
        if ( geoGridName == null || geoGridName.equals( "" ) ) {
            throw new NullPointerException(
                    getClass().getName() + ": setGeoGridName( name ) received a "
                + "name that is null or empty." );
        }

        _geoGridName = geoGridName;
    }

    public List<SmartZoomParam> getSmartZoomParams() {
    	return Collections.unmodifiableList(_smartZoomParams);
    }

    /**
     * Resolve reference based objects.
     * @param element the deferred element to be resolved
     * @param bucket the container in which already-resolved objects are kept
     * @exception Exception if reference objects cannot be resolved
     */
    public void resolveXMLObjectRefs( Element element, Map bucket ) throws Exception {
        super.resolveXMLObjectRefs( element, bucket );
        // urlString and geoGridName are required. Their setters also throw NullPointerException on
        // empty values.
        Attribute urlStringAttr = JadeXMLUtils.getReqdAttribute( element, DATASET_URL_ATTR );
        // Setting the URL revalidates the descs before the geo-grid name below is applied.
        setDataSetURLString( urlStringAttr.getValue() );

        Attribute geoGridNameAttr = JadeXMLUtils.getReqdAttribute( element, GEOGRIDNAME_ATTR );
        setGeoGridName( geoGridNameAttr.getValue() );

		// The secondary name is optional. When the attribute is absent, the previous value is
		// kept.
		Attribute secondGeoGridNameAttr = element.getAttribute( SECOND_GEOGRIDNAME_ATTR );
		if (secondGeoGridNameAttr != null) {
			setSecondaryGeoGridName( secondGeoGridNameAttr.getValue() );
		}
	    // Each SmartZoomParam child needs a LonLatRect child with all four bounds and its own
	    // urlString attribute. A missing one gives NullPointerException, and a non-numeric bound
	    // makes getDoubleValue throw.
	    List<Element> smartZoomElements = element.getChildren( SMART_ZOOM_ELEM );
        for (Element e : smartZoomElements) {
        	Element llRectElem = e.getChild(LON_LAT_RECT_ELEM);
        	double minLon = llRectElem.getAttribute(MIN_LON_ATTR).getDoubleValue();
        	double minLat = llRectElem.getAttribute(MIN_LAT_ATTR).getDoubleValue();
        	double maxLon = llRectElem.getAttribute(MAX_LON_ATTR).getDoubleValue();
        	double maxLat = llRectElem.getAttribute(MAX_LAT_ATTR).getDoubleValue();
        	
        	LonLatRect rect = new LonLatRect(minLon, minLat, maxLon, maxLat);
        	String url = e.getAttribute(DATASET_URL_ATTR).getValue();
        	SmartZoomParam smartZoomParam = new SmartZoomParam(rect, url);
        	// Params are appended in file order. The list is not cleared first.
        	_smartZoomParams.add(smartZoomParam);
        }
        
        //Now add a smart zoom param for the entire world which corresponds to the original url in the XML file
        LonLatRect worldRect = new LonLatRect(-180.0, -90.0, 180.0, 90.0);
        SmartZoomParam defaultSmartZoomParam = new SmartZoomParam(worldRect, urlStringAttr.getValue());
        _smartZoomParams.add(defaultSmartZoomParam);
    }

    protected Class getCompatibleDataDescClass() {
        return NetcdfGeoGridDataDesc.class;
    }

    /**
     * Sets the data set url string and revalidates the available data descs.
     *
     * @param urlString the new urlString; must not be null or empty
     * @exception NullPointerException if urlString is null or empty
     */
    public void setDataSetURLString( String urlString ) {

        if ( urlString == null || urlString.equals( "" ) ) {
            throw new NullPointerException( getClass().getName() + ": " +
                "setDataSetURLString( urlString ) received a urlString that is " +
                "null or empty." );
        }

        _datasetUrl = urlString;
        // Every URL change rebuilds the available descs.
        revalidateAvailDataDescs();

    }

    /**
     * Get the data set <tt>url</tt> of this finder, which identifies the
     * unique data set represented by this finder.
     * @return the data set <tt>url</tt>
     */
    public String getDataSetURLString() {
        return _datasetUrl;
    }  
    
    public String getSecondaryGeoGridName() {
    	return _secondaryGeoGridName;
    }


    /**
     * Constructs all valid data descs that can be produced by this finder.
     * Delegates to the superclass.
    */
    protected List loadAvailDataDescs() {
        return super.loadAvailDataDescs();
    }

    /**
     * Set the secondary geo grid for this NetcdfGeoGridDataDescFinder.
     * @param secondaryGeoGridName the secondary geo grid name; may be null or empty
     */
    public void setSecondaryGeoGridName( String secondaryGeoGridName ) {
	    // Unlike setGeoGridName, there is no check here, so null and empty are stored as given.
	    _secondaryGeoGridName = secondaryGeoGridName;
    }

    /**
     * Apply the given timerange to the finder.  This may affect the valid data
     * descriptors returned by this finder.
     */
    public void setTimeRange( JadeTimeRange timeRange ) {
        // An equal non-null range is a no-op. A null range always resets the stored range and
        // revalidates.
        if ( timeRange != null ) { if ( timeRange.equals( getTimeRange() ) ) {
            return; } }
        _timeRange = timeRange;
        revalidateAvailDataDescs();
    }

    /**
     * Get the range of times for which data is available.  This must agree with
     * descriptors returned by {@link #getAvailDataDescs}.
     * @return the time range; may be null
     */
    public JadeTimeRange getTimeRange() {
        return _timeRange;
    }

}
