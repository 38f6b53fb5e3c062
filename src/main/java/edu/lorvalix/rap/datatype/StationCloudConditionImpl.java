package edu.lorvalix.rap.datatype;

import edu.lorvalix.rap.util.misc.EqualsUtil;

/**
 * The class StationCloudConditionImpl
 * 
 */
public class StationCloudConditionImpl implements StationCloudCondition
{
  private Integer _base;
  private Integer _top;
  /**
   * Null when the no-argument constructor is used. equals and hashCode allow for that.
   */
  private StationCloudCondition.CloudCoverageType _type;

  /**
   * Initiailze a new object
   * 
   * @param type
   */
  public StationCloudConditionImpl(StationCloudCondition.CloudCoverageType type)
  {
    _base = null;
    _top = null;
    _type = type;
  }

  /**
   * Initialize a new object
   * 
   * @param type
   * @param cloudBase
   */
  public StationCloudConditionImpl(StationCloudCondition.CloudCoverageType type, Integer cloudBase)
  {
    _base = null;
    _top = null;

    /*
     * fields
     */
    _type = type;
    // The base goes through setBase, the same path callers use.
    setBase(cloudBase);
  }

  /** Default */
  public StationCloudConditionImpl()
  {
    // The type is left null here until setType is called.
    _base = null;
    _top = null;
  }

  /**
   * Clone this object.
   * 
   * @return the clone of this object
   */
  public Object clone()
  {
    /*
     * create the condition
     */
    StationCloudConditionImpl newCondition = new StationCloudConditionImpl(_type, getCloudBase());

    /*
     * copy the remaining fields
     */
    newCondition.setTop(_top);

    /*
     * return the new object
     */
    return newCondition;
  }

  /**
   * Retrieve the cloud coverage type.
   * 
   * @return the cloud coverage type
   */
  public StationCloudCondition.CloudCoverageType getCloudCoverage()
  {
    return _type;
  }

  /**
   * Retrieve the cloud base in feet.
   * 
   * @return the cloud base (feet MSL)
   */
  public Integer getCloudBase()
  {
    return _base;
  }

  /**
   * Set the base
   * 
   * @param base
   */
  public void setBase(Integer base)
  {
    _base = base;
  }

  /**
   * Set the type
   * 
   * @param type
   */
  public void setType(StationCloudCondition.CloudCoverageType type)
  {
    _type = type;
  }

  /**
   * Retrieve the cloud top.
   * 
   * @return the cloud top (feet MSL)
   */
  public Integer getCloudTop()
  {
    return _top;
  }

  /**
   * Set the top
   * 
   * @param top
   */
  public void setTop(Integer top)
  {
    _top = top;
  }

  /**
   * @param other
   * @return the boolean
   */
  public boolean equals(Object other)
  {
    // Equality uses coverage type and base only, and the top is ignored. hashCode uses the same
    // two fields, so equal objects hash alike. Only StationCloudConditionImpl instances can be
    // equal.
    if (!(other instanceof StationCloudConditionImpl))
      return false;

    StationCloudConditionImpl otherFcst = (StationCloudConditionImpl) other;
    return EqualsUtil.nullEquals(getCloudCoverage(), otherFcst.getCloudCoverage())
        && EqualsUtil.nullEquals(getCloudBase(), otherFcst.getCloudBase());
  }

  /**
   * @return the hash code
   */
  public int hashCode()
  {
    // Type and base are folded in with the 17/37 scheme, skipping null fields. The base adds its
    // int value directly, e.g. type hash h and base 3000 give 37 * (37 * 17 + h) + 3000.
    int result = 17;
    if (_type != null)
      result = 37 * result + _type.hashCode();
    if (_base != null)
      result = 37 * result + _base.intValue();

    return result;
  }

}
