package edu.lorvalix.rap.jade.extensions.opengis.wfs.v1_0_0;

import edu.lorvalix.rap.jade.appcore.JadeXMLUtils;
import edu.lorvalix.rap.jade.extensions.opengis.model.OgcDataDescFinderIF;
import edu.lorvalix.rap.jade.model.dataaccess.DataDescFinder;
import edu.lorvalix.rap.jade.model.dataaccess.DataDescFinderHelperIF;

import java.util.Map;

import org.jdom.Attribute;
import org.jdom.Element;

/**
 * Holds the WFS settings read from XML and hands them to helpers, which copy them when they run.
 */
public class WfsDataDescFinder extends DataDescFinder implements
	OgcDataDescFinderIF
{
    private static final String BASIC_AUTH_PASSWORD;

    private static final String BASIC_AUTH_USERNAME;

    private static final String USING_AUTHENTICATION;

    private static final String FORMAT_ATTR;

    private static final String DATASET_URL_ATTR;

    private static final String IDENTIFIER_ATTR;

    private static final String FILTER_LOCATION_PROPERTY_NAME;

    static {
	FILTER_LOCATION_PROPERTY_NAME = "filterLocationPropertyName";
	IDENTIFIER_ATTR = "identifier";
	DATASET_URL_ATTR = "urlString";
	FORMAT_ATTR = "format";
	USING_AUTHENTICATION = "usingAuthentication";
	BASIC_AUTH_PASSWORD = "password";
	BASIC_AUTH_USERNAME = "username";
    }

    /**
     * The current property name that maps to the a LOCATION type of the
     * underlying feature.
     */
    private String _filterLocationPropertyName;

    /** The format that the underlying feature can be encoded in. */
    private String _format = "GML2-GZIP";

    /** The URL of the data source. */
    private String _serviceUrl = "";

    /** The Feature type available from the typeName of the request. */
    private String _featureType = "";

    /** The User Name if the feature is using basic authentication. */
    private String _username;

    /** The password if the feature is using basic authentication. */
    private String _password;

    /** Are we using basic authentication for the feature. */
    private boolean _isUsingAuthentication = false;

    /**
     * Return the worker thread class for parallel operations.
     * 
     * @return WfsDataDescFinderHelper
     */
    @Override
    public DataDescFinderHelperIF getFinderHelper()
    {
	// Returns a new helper on every call. Each one takes its own snapshot of this finder in
	// initialize.
	return new WfsDataDescFinderHelper( this );
    }

    /**
     * Apply referencedObjects resolved symbolic reference to the input parent.
     * 
     * @param ele
     * @param referencedObjects
     * @throws Exception
     */
    @Override
    public void resolveXMLObjectRefs(Element ele, Map referencedObjects)
                throws
                Exception
    {
	super.resolveXMLObjectRefs( ele, referencedObjects );

	// defer loading until we set all properties
	setIgnoreLoad( true );

	// A missing identifier throws a NullPointerException here. An empty one is rejected by
	// setFeatureType.
	Attribute ident = ele.getAttribute( IDENTIFIER_ATTR );
	this.setFeatureType( ident.getValue());

	Attribute format = ele.getAttribute( FORMAT_ATTR );

	if ( format != null ) {
	    setFormat( format.getValue());
	}

	// The location property name is read through getReqdAttribute, unlike the optional format and
	// credentials.
	Attribute attr = JadeXMLUtils.getReqdAttribute( ele,
                FILTER_LOCATION_PROPERTY_NAME );
	setFilterLocationPropertyName( attr.getValue());

	Attribute needsAuthentication = ele.getAttribute( USING_AUTHENTICATION );

	if ( needsAuthentication != null ) {
	    // Non-boolean text makes getBooleanValue throw.
	    setIsUsingAuthentication( needsAuthentication.getBooleanValue());
	}

	Attribute username = ele.getAttribute( BASIC_AUTH_USERNAME );

	if ( username != null ) {
	    setUsername( username.getValue());
	}

	Attribute password = ele.getAttribute( BASIC_AUTH_PASSWORD );

	if ( password != null ) {
	    setPassword( password.getValue());
	}

	// The URL is set after every other property, because setServiceUrl triggers revalidation and
	// that should see the complete state.
	Attribute urlString = JadeXMLUtils.getReqdAttribute( ele,
                DATASET_URL_ATTR );
	setServiceUrl( urlString.getValue());

	// restore original state
	revertLoadingState();
    }

    /**
     * Return the class of the DataDescs this finder produces.
     * 
     * @return Class
     */
    @Override
    protected Class getCompatibleDataDescClass()
    {
	// Descs produced by this finder are WfsDataDesc instances.
	return WfsDataDesc.class;
    }

    /**
     * Get the format of the data set.
     * 
     * @return String ;
     */
    public String getFormat()
    {
	return _format;
    }

    /**
     * Basic Authentication support the user name.
     * 
     * @return String.
     */
    public String getUsername()
    {
	return _username;
    }

    /**
     * Basic Authentication support the password.
     * 
     * @return String.
     */
    public String getPassword()
    {
	return _password;
    }

    /** Are we using basic authentication when connecting to the host. */
    public boolean isUsingAuthentication()
    {
	return _isUsingAuthentication;
    }

    /**
     * Get property that gets used when building the cql filter for the
     * LOCATION type.
     * 
     * @return String
     */
    public String getFilterLocationTimePropertyName()
    {
	// Returns the field written by setFilterLocationPropertyName. The helpers read and compare it
	// through this getter.
	return _filterLocationPropertyName;
    }

    /**
     * Sets the current property name that will be used as a key within the cql
     * filter.
     * 
     * @param txt
     *            String
     */
    public void setFilterLocationPropertyName(String txt)
    {
	this._filterLocationPropertyName = txt;
    }

    /**
     * Set the format.
     * 
     * @param format
     *            String
     */
    public void setFormat(String format)
    {
	_format = format;
    }

    /**
     * Set if we are using basic authentication.
     * 
     * @param isUsing
     *            boolean
     */
    public void setIsUsingAuthentication(boolean isUsing)
    {
	this._isUsingAuthentication = isUsing;
    }

    /**
     * set the name for basic authentication.
     * 
     * @param name
     *            String
     */
    public void setUsername(String name)
    {
	_username = name;
    }

    /**
     * Sets the password for basic authentication.
     * 
     * @param password
     *            String
     */
    public void setPassword(String password)
    {
	_password = password;
    }

    /**
     * @param urlString
     *            new value
     */
    @Override
    public void setServiceUrl(String urlString)
    {
	// A null or empty URL is rejected with a NullPointerException before assignment, so the
	// previous URL stays in place.
	if ( urlString == null || urlString.equals( "" ) ) {
	    throw new NullPointerException(
                    getClass().getName()
                    + ": setServiceUrl( urlString ) received a urlString "
		    + "that is null or empty." );
	}

	_serviceUrl = urlString;
	// Revalidation runs after the assignment, so it sees the new URL.
	revalidateAvailDataDescs();
    }

    /**
     * @return value
     */
    @Override
    public String getServiceUrl()
    {
	return _serviceUrl;
    }

    /**
     * @param featureType
     *            String
     */
    public void setFeatureType(String featureType)
    {
	// A null or empty type is rejected before assignment, so the previous type stays. The ""
	// default lasts only until the first successful set.
	if ( featureType == null || featureType.equals( "" ) ) {
	    throw new NullPointerException(
                    getClass().getName()
                    + ": setIdentifier( identifier)"
		    + " received a name this is null or empty." );
	}

	_featureType = featureType;

    }

    /**
     * @return String
     */
    public String getFeatureType()
    {
	return _featureType;
    }
}
