package edu.lorvalix.rap.jade.extensions.opengis.wfs.v1_0_0;

import edu.lorvalix.rap.jade.model.dataaccess.DataDescFinder;
import edu.lorvalix.rap.jade.model.dataaccess.DataDescFinderHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Snapshots the finder's WFS settings in initialize and builds descs from that snapshot, not from
 * the live finder.
 */
public class WfsDataDescFinderHelper extends DataDescFinderHelper
{
    /** The URL of the data source. */
    protected String _serviceUrl = "";

    /** The Feature type available from the typeName of the request. */
    protected String _featureType = "";

    /** The format that the underlying feature can be encoded in. */
    protected String _format = "GML2";

    /**
     * The current property name that maps to the a LOCATION type of the
     * underlying feature.
     */
    protected String _filterLocationPropertyName;

    /** The User Name if the feature is using basic authentication. */
    protected String _username;

    /** The password if the feature is using basic authentication. */
    protected String _password;

    /** Are we using basic authentication for the feature. */
    protected boolean _isUsingAuthentication = false;

    public WfsDataDescFinderHelper(DataDescFinder finder)
    {
	super( finder );
    }

    /**
     * Retrieve base state from the enclosing finder.
     */
    @Override
    public void initialize()
    {
	super.initialize();

	// The constructor accepts any DataDescFinder, but this cast requires a WfsDataDescFinder or
	// one of its subclasses.
	WfsDataDescFinder finder = (WfsDataDescFinder) getFinder();
	_serviceUrl = finder.getServiceUrl();
	_featureType = finder.getFeatureType();
	_format = finder.getFormat();
	_filterLocationPropertyName = finder.getFilterLocationTimePropertyName();
	_username = finder.getUsername();
	_password = finder.getPassword();
	_isUsingAuthentication = finder.isUsingAuthentication();
    }

    /**
     * Create a descriptor for the data source.
     * 
     * @return a List holding a single DataDesc
     */
    @Override
    public List retrieveDataDescs()
    {
	// Refreshes the snapshot first, so the desc matches the finder as it is now.
	initialize();

	List dataDescs = new ArrayList();

	// Always exactly one desc, named after this helper and pointing at the service URL.
	WfsDataDesc dataDesc = new WfsDataDesc( getName(), _serviceUrl );
	dataDesc.setFeatureType( getFeatureType());
	dataDesc.setFormat( getFormat());
	dataDesc.setUsername( getUsername());
	dataDesc.setPassword( getPassword());
	dataDesc.setIsUsingAuthentication( isUsingAuthentication());
	dataDesc.setLocationFilterPropertyName(
                getFilterLocationPropertyName());
	dataDescs.add( dataDesc);

	return dataDescs;
    }

    /**
     * Have the parameters changed so much that a rerun is necessary?
     * 
     * @return true is still valid
     */
    @Override
    public boolean validate()
    {
	if ( !super.validate() )
	    return false;

	WfsDataDescFinder finder = (WfsDataDescFinder) getFinder();

	// URL, feature type, format, location property name, credentials and the
	// authentication flag are compared. The location property name must be non-null after initialize,
	// since equals is called on it.
	return _serviceUrl.equals( finder.getServiceUrl())
                && _featureType.equals(finder.getFeatureType())
                && _format.equals( finder.getFormat())
                && _filterLocationPropertyName.equals( finder.
                getFilterLocationTimePropertyName())
                && sameValue( _username, finder.getUsername())
                && sameValue( _password, finder.getPassword())
                && _isUsingAuthentication == finder.isUsingAuthentication();
    }

    private static boolean sameValue(String a, String b)
    {
	return a == null ? b == null : a.equals( b );
    }

    /**
     * Retrieves the urlString from the finder.
     * 
     * @return String
     */
    protected String getDataSetURLString()
    {
	return _serviceUrl;
    }

    /**
     * Retrieves the Feature Type of the underlying Feature.
     * 
     * @return String
     */
    protected String getFeatureType()
    {
	return _featureType;
    }

    /**
     * Get property that gets used when building the cql filter for the
     * LOCATION type.
     * 
     * @return String
     */
    protected String getFilterLocationPropertyName()
    {
	return _filterLocationPropertyName;
    }

    /**
     * Get the format of the data set.
     * 
     * @return String
     */
    protected String getFormat()
    {
	return _format;
    }

    /**
     * Basic Authentication support the user name.
     * 
     * @return String.
     */
    protected String getUsername()
    {
	return _username;
    }

    /**
     * Basic Authentication support the password.
     * 
     * @return String.
     */
    protected String getPassword()
    {
	return _password;
    }

    /** Are we using basic authentication when connecting to the host. */
    protected boolean isUsingAuthentication()
    {
	return _isUsingAuthentication;
    }
}
