package edu.lorvalix.rap.datatype;

import java.util.List;

/**
 * The type StationCloudCondition
 *
 */
public interface StationCloudCondition
{
  /**
   * Retrieve the cloud coverage type.
   *
   * @return the cloud coverage type
   */
  public CloudCoverageType getCloudCoverage();

  /**
   * Retrieve the cloud base (feet MSL).
   *
   * @return the cloud base (feet MSL)
   */
  public Integer getCloudBase();

  /**
   * Clone this condition.  None of its elements are cloned, just the StationCloudCondition
   * is cloned, so the new object contains the same elements as the original.
   *
   * @return the new condition
   */
  public Object clone();

  /**
   * The enum CloudCoverageType
   *
   */
  enum CloudCoverageType
  {
    /** Invalid */
    INVALID(-1),
    /** Sky clear */
    SKC(0),
    /** Sky clear above 12000 feet AGL */
    CLR(1),
    /** Ceiling and visibility okay */
    CAVOK(2),
    /** Few clouds */
    FEW(3),
    /** Scattered clouds */
    SCT(4),
    /** Broken clouds */
    BKN(5),
    /** Overcast */
    OVC(6),
    /** Vertical visibility */
    VV(7);

    /**
     * Ranks order the types for getWorstCloudCoverage. INVALID is -1, so any real type outranks
     * it.
     */
    private final int _rank;

    CloudCoverageType(int rank)
    {
      _rank = rank;
    }

    /**
     * Retrieve the rank.
     *
     * @return the rank
     */
    public int getRank() { return _rank; }

    /**
     * Parse the specified TAF cloud coverage code and return the associated
     * type.
     *
     * @param str the forecast cloud coverage code
     * @return the associated cloud coverage type, INVALID if the code is null,
     *         null if the code is not recognized
     */
    public static CloudCoverageType parse(String str)
    {
      // A null code gives INVALID, but an unrecognized code gives null, so callers must check for
      // both. Matching is exact and case-sensitive. Both "CAV" and "CAVOK" map to CAVOK, and "OVX"
      // maps to VV.
      if (null == str)
        return INVALID;
      else if ("SKC".equals(str))
        return SKC;
      else if ("CLR".equals(str))
        return CLR;
      else if ("CAV".equals(str))
        return CAVOK;
      else if ("CAVOK".equals(str))
        return CAVOK;
      else if ("FEW".equals(str))
        return FEW;
      else if ("SCT".equals(str))
        return SCT;
      else if ("BKN".equals(str))
        return BKN;
      else if ("OVC".equals(str))
        return OVC;
      else if ("OVX".equals(str))
        return VV;
      else
        return null;
    }

    /**
     * Retrieve the worst (most significant) cloud coverage associated with the
     * specified list of StationCloudCondition objects.
     *
     * @param cloudConditions the list of conditions
     * @return the worst cloud coverage, INVALID if no conditions exist
     */
    public static CloudCoverageType getWorstCloudCoverage(List<StationCloudCondition> cloudConditions)
    {
      // Starting at INVALID means an empty list returns INVALID. So does a list whose conditions
      // all have null coverage. A null list throws.
      CloudCoverageType worst = INVALID;
      for (StationCloudCondition condition : cloudConditions)
      {
        // The first SKC, CLR or CAVOK met is returned at once, whatever ranks came before it.
        // Otherwise the highest rank wins, e.g. FEW(3) then BKN(5) gives BKN.
        if (null == condition.getCloudCoverage())
          continue;
        else if ((condition.getCloudCoverage() == CLR) || (condition.getCloudCoverage() == SKC) || (condition.getCloudCoverage() == CAVOK))
          return condition.getCloudCoverage();
        else if (worst.getRank() < condition.getCloudCoverage().getRank())
          worst = condition.getCloudCoverage();
      }
      return worst;
    }
  }
}
