package edu.lorvalix.rap.jade.extensions.netcdfGeoGrid;

import edu.lorvalix.rap.jade.model.dataaccess.ForecastTemporalDataDesc;
import edu.lorvalix.rap.jade.model.dataaccess.UrlDataDescImpl;
import edu.lorvalix.rap.jade.util.JadeTimeRange;
import edu.lorvalix.rap.util.misc.EqualsUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.logging.Logger;

/**
 * Describes one geo-grid at a single valid time. Start, end, centroid and valid centroid all
 * return that same time.
 */
public class NetcdfGeoGridDataDesc extends UrlDataDescImpl implements ForecastTemporalDataDesc {
	
    private static final Logger _log = Logger.getLogger( NetcdfGeoGridDataDesc.class.getName() );
    /**
     * Both names start as empty strings, so equals can call methods on them. setGeoGridName
     * ignores null or empty input, but setSecondaryGeoGridName stores null as given.
     */
    private String _geoGridName = "";
    private String _secondaryGeoGridName = "";
    private Date _genTime = null;
    private Date _validTime = null;
    private List<SmartZoomParam> _smartZoomParams = new ArrayList<SmartZoomParam>();

    public NetcdfGeoGridDataDesc() {
        super();
    }

    /**
     * Construct a netcdf data descriptor with a name.
     *
     * @param displayName the name used to identify this data descriptor; must not be null or empty
     */
    public NetcdfGeoGridDataDesc( String displayName ) {
        super( displayName );
    }

    /**
     * Construct a netcdf data descriptor with a name.
     *
     * @param displayName the name used to identify this data descriptor; must not be null or empty
     * @param urlString the <tt>url</tt> for this data descriptor; must not be null or empty
     */
    public NetcdfGeoGridDataDesc( String displayName, String urlString ) {
        super( displayName, urlString );
    }

    /**
     * Construct a netcdf data descriptor with an Id, a name, and a URL string.
     *
     * @param id The unique id of the data desc
     * @param displayName the name used to identify this data descriptor; must not be null or empty
     * @param urlString the <tt>url</tt> for this data descriptor; must not be null or empty
     */
    public NetcdfGeoGridDataDesc( String id, String displayName, String urlString ) {
        super( id, displayName, urlString );
    }

    /**
     * Construct a netcdf data descriptor with an Id, a name, and a URL string.
     *
     * @param id a unique identifier for this data descriptor;
     *                       must not be null or empty
     * @param displayName the name used to identify this data descriptor; must not be null or empty
     * @param urlString the <tt>url</tt> for this data descriptor; must not be null or empty
     * @param validTime the valid time; not stored by this constructor
     */
    public NetcdfGeoGridDataDesc( String id, String displayName, String urlString, Date validTime ) {
        // validTime is ignored here. Set the time through setTimeRange.
        super( id, displayName, urlString );
    }

    /**
     * Creates a copy of the given instance
     */
    protected NetcdfGeoGridDataDesc( NetcdfGeoGridDataDesc copy ) {
        // The copy's id is the source id plus ".copy" and the source's count. For example, id "a"
        // copied twice gives "a.copy0" and then "a.copy1", since the count is bumped after each
        // copy.
        this( copy.getId() + ".copy" + copy._cloneCount, copy.getDisplayDesc(), copy.getUrlString() );
        copy._cloneCount++;
        this._geoGridName = copy.getGeoGridName();
        this._secondaryGeoGridName = copy.getSecondaryGeoGridName();
        this._validTime = copy.getTimeCentroid();
        this._genTime = copy.getGenTime();
        // The list is copied, so the clone does not share the source's list.
        this._smartZoomParams = new ArrayList<SmartZoomParam>( copy.getSmartZoomParams() );
    }

    public Object clone() {
        return new NetcdfGeoGridDataDesc( this );
    }

    // Attribute methods

    /**
     * Returns the name of the geogrid managed by data desc. The data desc is responsible for
     * locating the specific geogrid in its managed dataset.
     */
    public String getGeoGridName() {
        return _geoGridName;
    }

    public void setGeoGridName( String name ) {
        if ( name == null || name.equals( "" ) ) {
            return;
        }

        _geoGridName = name;
    }

    /**
     * Return true if the otherDesc is equivalent to this NetcdfGeoGridDataDesc. Two
     * descriptors are equivalent only if they reference the same URL string, geo-grid name,
     * secondary geo-grid name, and time-centroid.
     *
     * @param o the other data descriptor to use in the comparison
     */
    public boolean equals( Object o ) {

        if ( ! ( o instanceof NetcdfGeoGridDataDesc ) )
            return false;

        // Gen time and smart zoom params take no part in equality.
        if ( ! super.equals( o ) )
            return false;

        NetcdfGeoGridDataDesc otherDesc = (NetcdfGeoGridDataDesc) o;

        if ( !getGeoGridName().equals( otherDesc.getGeoGridName() ) )
            return false;

        if ( !getSecondaryGeoGridName().equals( otherDesc.getSecondaryGeoGridName() ) )
	        return false;

		if ( !EqualsUtil.nullEquals( _validTime, otherDesc.getTimeCentroid() ) )
			return false;

        return true;
    }

    public int hashCode() {
		int result = 17;
		// The usual 17/37 combining over URL, both names and centroid. Keep these fields in step
		// with equals so equal descs hash alike.
		result = 37*result + ( getUrlString() == null ? 0 : getUrlString().hashCode() );
		result = 37*result + ( getGeoGridName() == null ? 0 : getGeoGridName().hashCode() );
		result = 37*result + ( getSecondaryGeoGridName() == null ? 0 : getSecondaryGeoGridName().hashCode() );
		result = 37*result + ( getTimeCentroid() == null ? 0 : getTimeCentroid().hashCode() );
		return result;
	}

    /**
     * This is a point-in-time test: true only when t equals the valid time exactly. Null on either
     * side gives false.
     */
    public boolean isTimeContained(Date t) {
        if ( t == null || getTimeCentroid() == null ) {
           return false;
        }

        return ( getTimeCentroid().equals( t ) );
    }

    public Date getEndTime() {
        return _validTime;
    }

    public Date getStartTime() {
        return _validTime;
    }

    public Date getTimeCentroid() {
        return _validTime;
    }

    public Date getValidTimeCentroid() {
        return _validTime;
    }

    public Date getGenTime() {
        return _genTime;
    }

    public void setGenTime(Date date) {
        _genTime = date;
    }
    
    public void setSmartZoomParams(List<SmartZoomParam> smartParams) {
    	// The caller's list is stored as given. The getter returns a read-only view over it.
    	_smartZoomParams = smartParams;
    }

    public List<SmartZoomParam> getSmartZoomParams() {
    	return Collections.unmodifiableList(_smartZoomParams);
    }
    
    public void setTimeRange( JadeTimeRange timeRange ) {
        if ( timeRange == null ) {
            throw new NullPointerException( getClass().getName() + ": setTimeRange( range ) received a null timeRange." );
        }

        // Only the centroid of the range is kept.
        _validTime = timeRange.getTimeCentroid();
    }

    public JadeTimeRange getTimeRange() {
        // This is a zero-length range at the valid time. Both ends are null if no time has been
        // set.
        return new JadeTimeRange( _validTime, _validTime );
    }

    public String getSecondaryGeoGridName() {
	    return _secondaryGeoGridName;
    }

    public void setSecondaryGeoGridName(String secondaryGeoGridName) {
	    _secondaryGeoGridName = secondaryGeoGridName;
    }

    /**
     * Required by the ForecastTemporalDataDesc interface; does nothing.
     * @param validTime ignored
     */
    public void setFcstGenTime( Date validTime ) {
    }

    /**
     * Required by the ForecastTemporalDataDesc interface.
     * @return null
     */
    public Date getFcstGenTime() {
        return null;
    }

    /**
     * Required by the ForecastTemporalDataDesc interface; does nothing.
     * @param validTime ignored
     */
    public void setValidTime( Date validTime ) {
    }

    /**
     * Required by the ForecastTemporalDataDesc interface.
     * @return returns null
     */
    public Date getValidTime() {
        return null;
    }

}
