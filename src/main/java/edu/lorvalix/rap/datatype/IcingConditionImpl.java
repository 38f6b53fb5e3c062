/*
 * A mutable icing condition whose type, intensity, base and top all start as null. The type and
 * intensity fields are public, so they can be written directly as well as through the setters.
 */
package edu.lorvalix.rap.datatype;

public class IcingConditionImpl implements IcingCondition
{
    public IcingType _icingType;
    /**
     * A null intensity makes IcingIntensity.getWorstIcing skip this condition.
     */
    public IcingIntensity _icingIntensity;
    private Integer _icingTop;
    private Integer _icingBase;

    @Override
    public IcingType getIcingType()
    {
        return _icingType;
    }

    @Override
    public IcingIntensity getIcingIntensity()
    {
        return _icingIntensity;
    }

    @Override
    public Integer getIcingBase()
    {
        return _icingBase;
    }

    @Override
    public Integer getIcingTop()
    {
        return _icingTop;
    }

    public void setIcingType(IcingType icingType)
    {
        _icingType = icingType;
    }

    public void setIcingIntensity(IcingIntensity icingIntensity)
    {
        _icingIntensity = icingIntensity;
    }

    /**
     * A null base or top means the layer has no specific base or top.
     */
    public void setIcingBase( Integer icingBase )
    {
        _icingBase = icingBase;
    }

    public void setIcingTop( Integer icingTop )
    {
        _icingTop = icingTop;
    }
}
