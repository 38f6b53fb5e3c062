/*
 * A mutable sky condition whose cover type, base and top all start as null. The cover type is set
 * through setSkyCoverage.
 */
package edu.lorvalix.rap.datatype;

public class PirepSkyConditionImpl implements PirepSkyCondition
{

    private Integer _base;
    private Integer _top;
    private SkyConditionType _skyCoverageType;

    public PirepSkyConditionImpl()
    {
    }

    public SkyConditionType getSkyConditionType()
    {
        return _skyCoverageType;
    }

    /**
     * If this is never called, the type stays null and getWorstSkyCoverage skips this entry.
     */
    public void setSkyCoverage(SkyConditionType skyCoverageType)
    {
        _skyCoverageType = skyCoverageType;
    }

    public Integer getCloudBase()
    {
        return _base;
    }

    public void setCloudBase( Integer base )
    {
        _base = base;
    }

    public Integer getCloudTop()
    {
        return _top;
    }

    public void setCloudTop( Integer top )
    {
        _top = top;
    }
}
