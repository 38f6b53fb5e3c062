/*
 * Holds the settings for one WFS feature type on top of a URL data description: feature type,
 * feature name, format, basic-authentication credentials and a location filter property name.
 * resolveXMLObjectRefs reads these settings from a jdom element after the superclass reads its own
 * attributes. toXML writes them back the same way. The copy constructor behind clone copies every
 * field, including the feature name, which is neither read from nor written to XML.
 */
package edu.lorvalix.rap.jade.extensions.opengis.wfs.model.dataaccess;

import edu.lorvalix.rap.jade.appcore.JadeXMLUtils;
import edu.lorvalix.rap.jade.model.dataaccess.UrlDataDescImpl;

import java.util.Map;

import org.jdom.Attribute;
import org.jdom.Element;

/** 
 *
 *Data description for a WFS feature type.
 */
public class WfsDataDesc extends UrlDataDescImpl {

  /**
   * Stored in XML as the "identifier" attribute; starts as an empty string rather than null.
   */
  protected String _featureType="";

  /**
   * Never read or written by the XML methods here, so it is set only through setFeatureName or by
   * copying.
   */
  protected String _featureName="";
  
  /** Passwod for basic authentication. */
  protected String _password;

  /** Username for basic authentication. */
  protected String _username;
   /** Whether or not to load with authentication. */
  protected boolean _isUsingAuthentication = false;
  /** The data format. */
  protected String _format = "GML2-GZIP";
  /** The location filter property name. */
  protected String _locationFilterPropertyName;


  private static final String BASIC_AUTH_PASSWORD = "password";
  private static final String BASIC_AUTH_USERNAME = "username";
  private static final String USING_AUTHENTICATION = "usingAuthentication";
  private static final String FORMAT_ATTR = "format";
  private static final String IDENTIFIER_ATTR = "identifier";
  private static final String FILTER_LOCATION_PROPERTY_NAME = "filterLocationPropertyName";
  private String filterLocationPropertyName;
    
  
  

  public WfsDataDesc() { }

  public WfsDataDesc(String displayDesc) {
    super(displayDesc);
  }

  public WfsDataDesc(String displayName, String urlString) {
    super(displayName, urlString);
  }

  public WfsDataDesc(String id, String displayName, String urlString) {
    super(id, displayName, urlString);
  }

  /**
   * Builds the copy's id from the source's id and clone counter, then increments the source's
   * counter so the next copy gets a new id: id "wfs" with count 0 gives "wfs.copy0", and the next
   * copy gives "wfs.copy1".
   */
  protected WfsDataDesc(WfsDataDesc dataDesc) {
    this(dataDesc.getId() + ".copy" + dataDesc._cloneCount,
         dataDesc.getDisplayDesc(),
         dataDesc.getUrlString());
    dataDesc._cloneCount++;
    _featureType = dataDesc.getFeatureType();
    _featureName = dataDesc.getFeatureName();
    _username = dataDesc.getUsername();
    _password = dataDesc.getPassword();
    _format = dataDesc.getFormat();
    _isUsingAuthentication = dataDesc.isUsingAuthentication();
    _locationFilterPropertyName = dataDesc.getLocationFilterPropertyName();
  }


  /**
   * Each clone therefore has a different id from earlier clones of the same source, and cloning
   * changes the source's counter.
   */
  public Object clone() {
    return new WfsDataDesc(this);
  }

  public void resolveXMLObjectRefs(
                                   Element element,
                                   Map     objectBuilderBucket) throws Exception
  {
    
    // The superclass reads its attributes first; the WFS attributes are layered on after.
    super.resolveXMLObjectRefs( element, objectBuilderBucket );

    Attribute featureTypeAttribute = element.getAttribute(IDENTIFIER_ATTR);
    setFeatureType(featureTypeAttribute.getValue());

    // Optional attribute; when absent, the format stays at its current value, "GML2-GZIP" on a new
    // object.
    Attribute featureNameAttribute = element.getAttribute(FORMAT_ATTR);
    if (featureNameAttribute != null) {
      setFormat(featureNameAttribute.getValue());
    }

    // Required attribute, fetched through JadeXMLUtils.getReqdAttribute rather than the optional
    // getAttribute used elsewhere.
    Attribute locationFilterPropertyNameAttr =  JadeXMLUtils.getReqdAttribute( element, FILTER_LOCATION_PROPERTY_NAME);
    setFilterLocationPropertyName(locationFilterPropertyNameAttr.getValue());
    
    
    // Optional; jdom's getBooleanValue throws DataConversionException when the text is not a
    // recognised boolean.
    Attribute usingAuthAttr = element.getAttribute(USING_AUTHENTICATION);
    if (usingAuthAttr != null) {
      setIsUsingAuthentication(usingAuthAttr.getBooleanValue());
    }

    Attribute authUsernameAttr = element.getAttribute(BASIC_AUTH_USERNAME);
    if (authUsernameAttr != null) {
      setUsername(authUsernameAttr.getValue());
    }
    
    Attribute authPasswordAttr = element.getAttribute(BASIC_AUTH_PASSWORD);
    if (authPasswordAttr != null) {
      setPassword(authPasswordAttr.getValue());
    }
  }


  
  /**
   * Writes the superclass attributes plus the WFS fields; fields whose value is null are omitted.
   */
  public Element toXML(Map outputBucket) {
	  Element element = super.toXML(outputBucket);
	  // A null from the superclass is passed straight through, and no WFS attributes are added.
	  if (null == element) {
	    return null;
	  }
	  setAttrIfNotNull(element, IDENTIFIER_ATTR, _featureType);
	  setAttrIfNotNull(element, FORMAT_ATTR, _format);
	  setAttrIfNotNull(element, FILTER_LOCATION_PROPERTY_NAME, _locationFilterPropertyName);
	  // Always written, as "true" or "false", because the flag is a primitive and cannot be null.
	  element.setAttribute(USING_AUTHENTICATION, String.valueOf(_isUsingAuthentication));
	  setAttrIfNotNull(element, BASIC_AUTH_USERNAME, _username);
	  setAttrIfNotNull(element, BASIC_AUTH_PASSWORD, _password);
	  return element;
  }

  /**
   * Skipping null values keeps unset credentials and names out of the element, so reading it back
   * leaves those fields untouched.
   */
  private static void setAttrIfNotNull(Element element, String name, String value) {
    if (value != null) {
      element.setAttribute(name, value);
    }
  }


  // Getters.

  public String getFormat() {
    return _format;
  }
  public String getPassword() {
    return _password;
  }
  public String getUsername() {
    return _username;
  }
  public String getLocationFilterPropertyName() {
    return _locationFilterPropertyName;
  }
  public String getFeatureType() {
    return _featureType;
  }
  public String getFeatureName() {
    return _featureName;
  }
  
  public boolean isUsingAuthentication() {
    return _isUsingAuthentication;
  }

  public void setFeatureType(String featureType) {
    _featureType=featureType;
  }
  public void setFeatureName(String featureName) {
    _featureName=featureName;
  }

  // Setters.
  public void setFormat(String format) {
    _format = format;
  }

  public void setUsername(String username) {
    _username = username;
  }
  public void setPassword(String password) {
    _password = password;
  }

  public void setIsUsingAuthentication(boolean usingAuth) {
    _isUsingAuthentication = usingAuth;
  }
  /**
   * Writes the same field as setFilterLocationPropertyName below; XML loading goes through that
   * other setter.
   */
  public void setLocationFilterPropertyName(String locationPropertyName) {
    _locationFilterPropertyName = locationPropertyName;
  }
  public void setFilterLocationPropertyName(String filterLocationPropertyName) {
    _locationFilterPropertyName = filterLocationPropertyName;
  }
  
}
