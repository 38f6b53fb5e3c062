package edu.lorvalix.rap.jade.extensions.opengis.wfs.model.dataaccess;

import edu.lorvalix.rap.jade.appcore.JadeXMLUtils;
import edu.lorvalix.rap.jade.extensions.opengis.model.OgcDataDescFinderIF;
import edu.lorvalix.rap.jade.model.dataaccess.DataDescFinder;
import edu.lorvalix.rap.jade.model.dataaccess.DataDescFinderHelperIF;

import java.util.Map;

import org.jdom.Attribute;
import org.jdom.Element;

/**
 * Data desc finder for Wfs.
 *
 *
 */
public class WfsDataDescFinder
    extends DataDescFinder
    implements OgcDataDescFinderIF {
  /** The location filter property name. */
  private String _filterLocationPropertyName;

  /** The data format. */
  private String _format = "GML2-GZIP";

  /** The WFS service url. */
  private String _serviceUrl = "";

  private String _featureType = "";
  /**
   * Null by default, unlike the feature type, which is why the helper compares it with
   * Objects.equals.
   */
  private String _featureName = null;

  /** Username for basic authentication. */
  private String _username;
  /** Password for basic authentication. */
  private String _password;
 /** Whether or not to load with authentication. */
  private boolean _isUsingAuthentication = false;


private static final String BASIC_AUTH_PASSWORD = "password";
private static final String BASIC_AUTH_USERNAME = "username";
private static final String USING_AUTHENTICATION = "usingAuthentication";
private static final String FORMAT_ATTR = "format";
private static final String DATASET_URL_ATTR = "urlString";
private static final String IDENTIFIER_ATTR = "identifier";
private static final String FILTER_LOCATION_PROPERTY_NAME = "filterLocationPropertyName";
  
  
  
  

  /** Constructor. */
  public WfsDataDescFinder() {
    super();
    
  }

  /**
   * @see DataDescFinder#getFinderHelper
   */
  public DataDescFinderHelperIF getFinderHelper() {
    // Returns a fresh helper on every call; the helper copies this finder's fields when it
    // initializes.
    return new WfsDataDescFinderHelper(this);
  }

  /**
   * Initialize this object from XML.
   *
   * @param element   jdom element
   * @param objectBuilderBucket xml object building container where external/foreign references
   *                            to objects are resolved and stored for future reference
   */
  public void resolveXMLObjectRefs(
                                   Element element,
                                   Map     objectBuilderBucket) throws Exception
  {
    super.resolveXMLObjectRefs( element, objectBuilderBucket );
    // setServiceUrl below calls revalidateAvailDataDescs, so loading is marked ignored while
    // attributes are applied, and revertLoadingState runs at the end. An exception from any read
    // below leaves the method before that call.
    setIgnoreLoad(true);

     // Required: a missing identifier throws NullPointerException on getValue, and setFeatureType
     // rejects an empty value.
     Attribute featureTypeAttribute = element.getAttribute(IDENTIFIER_ATTR);
     setFeatureType(featureTypeAttribute.getValue());

     // Optional; when absent, the format stays at "GML2-GZIP" or whatever was set before.
     Attribute featureNameAttribute = element.getAttribute(FORMAT_ATTR);
     if (featureNameAttribute != null) {
       setFormat(featureNameAttribute.getValue());
     }

     Attribute locationFilterPropertyNameAttr =  JadeXMLUtils.getReqdAttribute( element, FILTER_LOCATION_PROPERTY_NAME);
     setFilterLocationPropertyName(locationFilterPropertyNameAttr.getValue());
     
     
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
     
    
    // Read last so the revalidation triggered by setServiceUrl sees every other field already set.
    Attribute serviceUrlAttr =  JadeXMLUtils.getReqdAttribute( element, DATASET_URL_ATTR);
    setServiceUrl(serviceUrlAttr.getValue());

    
    revertLoadingState();
  }

  /**
   * Method that returns the data desc class that is
   * compatible with the data desc finder class.
   */
  protected Class getCompatibleDataDescClass() {
    return WfsDataDesc.class;
  }

  public String getFormat() {
    return _format;
  }

  public String getUsername() {
    return _username;
  }
  public String getPassword() {
    return _password;
  }

  public boolean isUsingAuthentication() {
    return _isUsingAuthentication;
  }

  /**
   * Despite "Time" in its name, this returns the location filter property name; the helper reads
   * it under this name.
   */
  public String getFilterLocationTimePropertyName(){
        return _filterLocationPropertyName;
  }
 
  // Setters.

  public void setFilterLocationPropertyName(String locationPropertyName) {
    _filterLocationPropertyName = locationPropertyName;
  }

  public void setFormat(String format) {
    _format = format;
  }

  public void setIsUsingAuthentication(boolean usingAuth) {
    _isUsingAuthentication = usingAuth;
  }
  public void setUsername(String username) {
    _username = username;
  }
  public void setPassword(String password) {
    _password = password;
  }

  /**
   * Method set service url.
   * @param serviceUrl the service url.
   * @throws NullPointerException if service url is null or empty.
   */
  public void setServiceUrl(String serviceUrl) {
    // An empty string is rejected the same way as null, and both are reported as
    // NullPointerException.
    if ( serviceUrl == null || serviceUrl.equals( "" ) ) {
      throw new NullPointerException(
                                     getClass().getName() +
                                     ": setServiceUrl( urlString ) received a urlString that is null or empty."
                                     );
    }

    // Stored before revalidating, so listeners notified by the revalidation see the new URL.
    _serviceUrl = serviceUrl;

    // Revalidate available data descs to provide listeners with
    // notification that an urlString is now available.
    revalidateAvailDataDescs();
  }

  /**
   * Method to get the url string for the dataset.
   */
  public String getServiceUrl() {
    return _serviceUrl;
  }



  public void setFeatureType(String featureType) {
    // Null and empty are both rejected with NullPointerException. The message says setIdentifier
    // because the value comes from the identifier attribute.
    if ( featureType == null || featureType.equals("")    ) {
      throw new NullPointerException(getClass().getName()
                                     +": setIdentifier( identifier) received a name this is null or empty."
                                         );
    }
    _featureType=featureType;
  }
  
  /**
   * Unlike setFeatureType, this accepts null and empty values.
   */
  public void setFeatureName(String featureName){
      _featureName=featureName;
  }
  
  public String getFeatureType() { return _featureType; }

  public String getFeatureName() { return _featureName; }
  

}
