package edu.lorvalix.rap.jade.extensions.opengis.wfs.model.dataaccess;

import edu.lorvalix.rap.jade.model.dataaccess.DataDescFinder;
import edu.lorvalix.rap.jade.model.dataaccess.DataDescFinderHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/** Finder helper for WFS. */
public class WfsDataDescFinderHelper extends DataDescFinderHelper {

  /** The service url. */
  protected String _serviceUrl = "";

  protected String _featureType = "";
  /** Passwod for basic authentication. */
  protected String _password;
  protected String _featureName = "";

  /** Username for basic authentication. */
  protected String _username;
  /** Whether or not to load with authentication. */
  protected boolean _isUsingAuthentication = false;
  /** The data format. */
  protected String _format = "GML2";
  /** The location filter property name. */
  protected String _filterLocationPropertyName;


  /**
   * Constructor.
   *
   * @param finder_   the WfsDataDescFinder associated with this finder.
   */
  public WfsDataDescFinderHelper(DataDescFinder finder_) {
    super(finder_);
  }

 

  /**
   * @see DataDescFinderHelper#initialize
   */
  public void initialize() {
    super.initialize();

    // getFinder must return a WfsDataDescFinder or a subclass of it; any other finder fails this
    // cast with ClassCastException.
    WfsDataDescFinder finder = (WfsDataDescFinder) getFinder();
    // Make a copy of the finder's fields.
    _serviceUrl = finder.getServiceUrl();
    _featureType = finder.getFeatureType();
    _featureName = finder.getFeatureName();
    // Replaces the field default "GML2" with the finder's format, whose own default is
    // "GML2-GZIP".
    _format = finder.getFormat();
    _filterLocationPropertyName = finder.getFilterLocationTimePropertyName();
    _username = finder.getUsername();
    _password = finder.getPassword();
    _isUsingAuthentication = finder.isUsingAuthentication();
  }


  /**
   * Retrieve data descs
   *
   * @return List of basic WFS dataDescs.
   */
   public List retrieveDataDescs() {
    // Re-copies the finder's fields on every call, so the desc returned matches the finder's
    // current state.
    initialize();
    List dataDescs = new ArrayList();

    WfsDataDesc dataDesc = new WfsDataDesc(getName(), _serviceUrl);
    dataDesc.setFeatureType(getFeatureType());
    dataDesc.setFeatureName(getFeatureName());
    dataDesc.setFormat(getFormat());
    dataDesc.setUsername(getUsername());
    dataDesc.setPassword(getPassword());
    dataDesc.setIsUsingAuthentication(isUsingAuthentication());
    dataDesc.setLocationFilterPropertyName(getFilterLocationPropertyName());

    dataDescs.add(dataDesc);
    // The list always holds exactly one desc.
    return dataDescs;
  }

  
  /**
   * True only while the copied fields, credentials and the authentication flag included, still
   * match the finder. Feature name, filter property name, username and password may be null,
   * hence Objects.equals for those four.
   */
  public boolean validate() {
    if ( ! super.validate() ) {
      return false;
    }

    WfsDataDescFinder finder = ( WfsDataDescFinder ) getFinder();

    // Direct field comparisons.
    return
      _serviceUrl.equals(finder.getServiceUrl())                    &&
      _featureType.equals(finder.getFeatureType())                  &&
      Objects.equals(_featureName, finder.getFeatureName())         &&
      _format.equals(finder.getFormat())                            &&
      Objects.equals(_filterLocationPropertyName, finder.getFilterLocationTimePropertyName()) &&
      Objects.equals(_username, finder.getUsername())               &&
      Objects.equals(_password, finder.getPassword())               &&
      _isUsingAuthentication == finder.isUsingAuthentication();
  }

  protected String getDataSetURLString(){
      return _serviceUrl;
  }
  protected String getFeatureType(){
      return _featureType;
  }
  protected String getFeatureName(){
      return _featureName;
  }
  protected String getFilterLocationPropertyName() {
    return _filterLocationPropertyName;
  }
  protected String getFormat() {
    return _format;
  }
  protected String getUsername() {
    return _username;
  }
  protected String getPassword() {
    return _password;
  }
  protected boolean isUsingAuthentication() {
    return _isUsingAuthentication;
  }
}
