package edu.lorvalix.rap.jade.extensions.opengis.wfs.model.dataaccess;

import edu.lorvalix.rap.jade.model.dataaccess.TemporalDataDesc;
import edu.lorvalix.rap.jade.util.JadeTimeRange;
import edu.lorvalix.rap.util.misc.EqualsUtil;

import java.util.Date;

/**
 * Basic implementation of a data description for OGC features.
 * <p>An object of this class is hashed by the following:
 * <ul>
 * <li>getUrlString
 * <li>getTimeCentroid
 * <li>getFeatureType
 * </ul>
 *
 *
 */
public class WfsTemporalDataDesc
    extends WfsDataDesc
    implements TemporalDataDesc {

  /** Generation time range. */
  private JadeTimeRange _genTimeRange;

  /** The valid time range. */
  private JadeTimeRange _validTimeRange;

  // Constructor.
  /**
   * Default constructor.  Builds an unintialized object of this class type.
   */
  private WfsTemporalDataDesc() {}


  /**
   * Constructor.
   *
   */
  public WfsTemporalDataDesc(String displayDesc,
                                   String serviceUrl) {
    super(displayDesc,serviceUrl);
  }

  public WfsTemporalDataDesc(String id, String displayDesc, String serviceUrl) {
    super(id, displayDesc, serviceUrl);
  }

  /**
   * The valid range is a zero-length range whose start and end are both validTime.
   */
  public WfsTemporalDataDesc(String id,
                                   String displayName,
                                   String serviceUrl,
                                   Date validTime)
  {
    super(id, displayName, serviceUrl);

    _validTimeRange = new JadeTimeRange(
                                       validTime, validTime );
  }

  /**
   * Time ranges are copied into new JadeTimeRange objects rather than shared, and a null range
   * stays null. The id follows the same ".copy" plus clone-count scheme as WfsDataDesc, and the
   * source's counter is incremented.
   */
  protected WfsTemporalDataDesc(WfsTemporalDataDesc dataDesc) {
    this(dataDesc.getId() + ".copy" + dataDesc._cloneCount,
         dataDesc.getDisplayDesc(), dataDesc.getUrlString());
    dataDesc._cloneCount++;

    if (dataDesc.getValidTimeRange() != null) {
      _validTimeRange = new JadeTimeRange(dataDesc.getValidTimeRange());
    }
    if (dataDesc.getGenTimeRange() != null) {
      _genTimeRange = new JadeTimeRange(dataDesc.getGenTimeRange());
    }
    
    
    _featureType = dataDesc.getFeatureType();
    _featureName = dataDesc.getFeatureName();
    _username = dataDesc.getUsername();
    _password = dataDesc.getPassword();
    _format = dataDesc.getFormat();
    _isUsingAuthentication = dataDesc.isUsingAuthentication();
    _locationFilterPropertyName = dataDesc.getLocationFilterPropertyName();
  }



  /**
   * Overridden so a clone keeps this subclass type and its time ranges; the inherited clone would
   * return a plain WfsDataDesc.
   */
  @Override
  public Object clone() {
    // Produce a copy.
    return new WfsTemporalDataDesc(this);
  }


  /**
   * Determines whether the contents of two objects of this class are
   * semantically equivalent.
   *
   * @param o   the object with which to compare this object
   *
   * @return    true if the the two data descs are semantically equivalent;
   *            false otherwise
   */
  @Override
  public boolean equals(Object o) {
    // Superclass equality is checked first. After that, the valid and generation time ranges and
    // the feature type must match.
    if (!(o instanceof WfsDataDesc)) {
      return false;
    }
    if (!super.equals(o)) {
      return false;
    }
    WfsTemporalDataDesc other = (WfsTemporalDataDesc) o;

    return EqualsUtil.nullEquals(_validTimeRange, other.getValidTimeRange()) &&
        EqualsUtil.nullEquals(_genTimeRange, other.getGenTimeRange()) &&
        EqualsUtil.nullEquals(_featureType, other.getFeatureType()) &&
        EqualsUtil.nullEquals(_featureType, other.getFeatureType());
  }


  /**
   * Uses the URL, the time centroid and the feature type, and each null field adds 0. With all
   * three null the result is 17 * 37 * 37 * 37 = 861101.
   */
  @Override
  public int hashCode()
  {
    int result = 17;
    result = 37 * result +
        (getUrlString()    == null ? 0 : getUrlString().hashCode());
    result = 37 * result +
        (getTimeCentroid() == null ? 0 : getTimeCentroid().hashCode());
    result = 37 * result +
        (getFeatureType()      == null ? 0 : getFeatureType().hashCode());
    return result;
  }


  /**
   * Determine whether this data desc's time centroid equals the specified time.
   * @param time  the time to check
   * @return true if the time centroid equals the specified time
   */
  @Override
  public boolean isTimeContained(Date time) {
    // Matches the centroid exactly, so a time inside the valid range but off its centroid gives
    // false. A null time or a missing valid range also gives false.
    if (time == null) {
      return false;
    } else if (getTimeCentroid() == null) {
      return false;
    } else {
      return (getTimeCentroid().equals(time));
    }
  }


  public Date getStartTime() {
    return _validTimeRange == null ? null : _validTimeRange.getStartTime();
  }


  public Date getEndTime() {
    return _validTimeRange == null ? null : _validTimeRange.getEndTime();
  }

  /**
   * Derived from the valid range; null when no valid range is set.
   */
  public Date getTimeCentroid() {
    return _validTimeRange == null ? null : _validTimeRange.getTimeCentroid();
  }


  public Date getValidTimeCentroid() {
    return getTimeCentroid();
  }

  /**
   * The single-time setters do nothing and the matching getters always return null. Valid time
   * lives only in the valid range, set through setValidTimeRange or setTimeRange.
   */
  public void setFcstGenTime(Date validTime) { /* NO-OP */ }

  public Date getFcstGenTime()               { return null; }

  public void setValidTime(Date validTime) { /* NO-OP */ }

  public Date getValidTime()               { return null; }


  /**
   * Writes the same field as setValidTimeRange; the generation range is separate and untouched.
   */
  @Override
  public void setTimeRange(JadeTimeRange timeRange) {
    _validTimeRange = timeRange;
  }

 
  public JadeTimeRange getTimeRange()      { return _validTimeRange; }

  /**
   * @return Generation time range, if a single value return range containing that time
   */
  public JadeTimeRange getGenTimeRange() { return _genTimeRange; }

  /**
   * @param genTimeRange Generation time range
   */
  public void setGenTimeRange(JadeTimeRange genTimeRange) {
    _genTimeRange = genTimeRange;
  }

  /**
   * @return Valid time range, if a single value return range containing that time
   */
  public JadeTimeRange getValidTimeRange() { return _validTimeRange; }

  /**
   * @param validTimeRange Valid time
   */
  public void setValidTimeRange(JadeTimeRange validTimeRange) {
    _validTimeRange = validTimeRange;
  }
 
}
