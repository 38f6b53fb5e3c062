package edu.lorvalix.rap.jade.extensions.opengis.wfs.v1_0_0;

import edu.lorvalix.rap.jade.appcore.JadeXMLUtils;
import edu.lorvalix.rap.jade.model.dataaccess.UrlDataDescImpl;

import java.util.Map;

import org.jdom.Attribute;
import org.jdom.Element;

/**
 * DataDesc for a WFS data source.
 */
public class WfsDataDesc extends UrlDataDescImpl
{
    /**
     * XML attribute names read by resolveXMLObjectRefs. They match the names the finder reads.
     */
    private static final String BASIC_AUTH_PASSWORD;

    private static final String BASIC_AUTH_USERNAME;

    private static final String USING_AUTHENTICATION;

    private static final String FORMAT_ATTR;

    private static final String IDENTIFIER_ATTR;

    private static final String FILTER_LOCATION_PROPERTY_NAME;

    static {
	FILTER_LOCATION_PROPERTY_NAME = "filterLocationPropertyName";
	IDENTIFIER_ATTR = "identifier";
	FORMAT_ATTR = "format";
	USING_AUTHENTICATION = "usingAuthentication";
	BASIC_AUTH_PASSWORD = "password";
	BASIC_AUTH_USERNAME = "username";
    }

    /** The Feature type available from the typeName of the request. */
    protected String _featureType = "";

    /** The current property name of the LOCATION property. */
    protected String _locationFilterPropertyName;

    /** The User Name if the feature is using basic authentication. */
    protected String _username;

    /** The password if the feature is using basic authentication. */
    protected String _password;

    /** The format that the feature is encoded in. */
    protected String _format = "GML2-GZIP";

    /** Are we using basic authentication for the feature. */
    protected boolean _isUsingAuthentication = false;

    private String filterLocationPropertyName;

    /** empty c'tor */
    public WfsDataDesc() {
    }

    /**
     * c'tor With params
     * 
     * @param displayName
     */
    public WfsDataDesc(String displayName) {
	super( displayName );
    }

    /**
     * c'tor with display name and url
     * 
     * @param displayName
     * @param urlString
     */
    public WfsDataDesc(String displayName, String urlString) {
	super( displayName, urlString );
    }

    /**
     * full c'tor
     * 
     * @param id
     * @param displayName
     * @param urlString
     */
    public WfsDataDesc(String id, String displayName, String urlString) {
	super( id, displayName, urlString );
    }

    /**
     * Copy c'tor
     */
    protected WfsDataDesc(WfsDataDesc copy) {
	// The copy's id is the source id plus ".copy" and the source's clone count, so "radar" with
	// count 2 becomes "radar.copy2". The source's count is then raised, so its next copy gets a
	// distinct id.
	this( copy.getId() + ".copy" + copy._cloneCount,
                copy.getDisplayDesc(), copy.getUrlString() );
	copy._cloneCount++;
	// Field values are assigned directly from the source's getters after the base constructor has
	// set the id, name and URL.
	_featureType = copy.getFeatureType();
	_username = copy.getUsername();
	_password = copy.getPassword();
	_format = copy.getFormat();
	_isUsingAuthentication = copy.isUsingAuthentication();
	_locationFilterPropertyName = copy.getLocationFilterPropertyName();

    }

    /**
     * Clone Method.
     * 
     * @return Object a copy of this desc
     */
    @Override
    public Object clone()
    {
	// Goes through the copy constructor, so every clone also bumps this desc's clone counter.
	return new WfsDataDesc( this );
    }

    /**
     * Read the WFS attributes from the given element.
     * 
     * @param ele
     *            Element
     * @param referencedObjects
     *            Map
     * @throws Exception
     *             if there is an error
     */
    @Override
    public void resolveXMLObjectRefs(Element ele, Map referencedObjects)
                throws
                Exception
    {
	// Base attributes are read first, then the WFS ones are layered on top.
	super.resolveXMLObjectRefs( ele, referencedObjects );
	// getAttribute returns null when the attribute is absent, so a missing identifier ends in a
	// NullPointerException here.
	Attribute ident = ele.getAttribute( IDENTIFIER_ATTR );
	this.setFeatureType( ident.getValue());

	// Optional. When absent, the format keeps its current value, which is "GML2-GZIP" on a new
	// desc.
	Attribute format = ele.getAttribute( FORMAT_ATTR );

	if ( format != null ) {
	    setFormat( format.getValue());
	}

	// Read through getReqdAttribute, unlike the optional attributes around it.
	Attribute attr = JadeXMLUtils.getReqdAttribute( ele,
                FILTER_LOCATION_PROPERTY_NAME );
	// Writes the same field as setLocationFilterPropertyName.
	setFilterLocationPropertyName( attr.getValue());

	Attribute needsAuthentication = ele.getAttribute( USING_AUTHENTICATION );

	if ( needsAuthentication != null ) {
	    // getBooleanValue throws when the text is not a boolean. When the attribute is absent,
	    // authentication stays off.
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
    }

    /**
     * Export a segment of XML data with referencedObjects added to the bucket
     * 
     * @param referencedObjects
     *            Map
     * @return Element to be inlined
     */
    @Override
    public Element toXML(Map referencedObjects)
    {
	Element ele = super.toXML( referencedObjects );

	if ( ele == null ) {
	    return null;
	}

	if ( _featureType != null ) {
	    ele.setAttribute( IDENTIFIER_ATTR, _featureType );
	}

	if ( _format != null ) {
	    ele.setAttribute( FORMAT_ATTR, _format );
	}

	if ( _locationFilterPropertyName != null ) {
	    ele.setAttribute( FILTER_LOCATION_PROPERTY_NAME,
                    _locationFilterPropertyName );
	}

	ele.setAttribute( USING_AUTHENTICATION,
                String.valueOf( _isUsingAuthentication ));

	if ( _username != null ) {
	    ele.setAttribute( BASIC_AUTH_USERNAME, _username );
	}

	if ( _password != null ) {
	    ele.setAttribute( BASIC_AUTH_PASSWORD, _password );
	}

	return ele;
    }

    /** Get the format of the data set. */
    public String getFormat()
    {
	return _format;
    }

    /** Basic Authentication support the password. */
    public String getPassword()
    {
	return _password;
    }

    /** Basic Authentication support the user name. */
    public String getUsername()
    {
	return _username;
    }

    /** Get property that gets used as the LOCATION property of the feature. */
    public String getLocationFilterPropertyName()
    {
	return _locationFilterPropertyName;
    }

    /** Get the feature type. */
    public String getFeatureType()
    {
	return _featureType;
    }

    /** Are we using basic authentication when connecting to the host. */
    public boolean isUsingAuthentication()
    {
	return _isUsingAuthentication;
    }

    /**
     * Set the name of the feature type.
     * 
     * @param featureType
     *            String
     */
    public void setFeatureType(String featureType)
    {
	_featureType = featureType;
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
     * set the name for basic authentication.
     * 
     * @param name
     *            String
     */
    public void setUsername(String name)
    {
	this._username = name;
    }

    /**
     * Sets the password for basic authentication.
     * 
     * @param password
     *            String
     */
    public void setPassword(String password)
    {
	this._password = password;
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
     * Sets the property that maps to the location type.
     * 
     * @param name
     *            String
     */
    public void setLocationFilterPropertyName(String name)
    {
	this._locationFilterPropertyName = name;
    }

    /**
     * Sets the location filter property name.
     * 
     * @param filterLocationPropertyName
     *            String
     */
    public void setFilterLocationPropertyName(String filterLocationPropertyName)
    {
	// Writes the same field as setLocationFilterPropertyName. Both names lead to one value.
	this._locationFilterPropertyName = filterLocationPropertyName;
    }

}
