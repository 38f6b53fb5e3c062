package edu.lorvalix.rap.datatype;

/**
 * The <code>TurbulenceConditionImpl</code> class represents the turbulence or windshear conditions
 * that can exist in a forecast. Many forecasts have multiple turbulence conditions.
 *
 */
public class TurbulenceConditionImpl implements TurbulenceCondition {

    private Integer _base = null;
    private Integer _top = null;
    private TurbulenceType _turbType;
    private TurbulenceIntensity _turbIntensity;
    private TurbulenceFreq _turbFreq;
    private TurbulenceCondition _turbConditions = null;
    private Integer _turbTop;
    private Integer _turbBase;


    /**
     * Only the type is set here; intensity, frequency, base and top stay null until their setters
     * are called.
     */
    public TurbulenceConditionImpl(TurbulenceType type) {
        _turbType = type;
    }


    /**
     * Leaves the type null as well.
     */
    public TurbulenceConditionImpl() {
    }


    /**
     * Get the type of turbulence, as specified by the possible values in the enum (e.g. LLWS).
     */
    public TurbulenceType getTurbulenceType() {
        return _turbType;
    }


    public void setTurbulenceType(TurbulenceType turbType) {
        _turbType = turbType;
    }


    /**
     * Get the intensity of the turbulence, as specified by the possible values in the enum (e.g. SMTH_LGT).
     */
    public TurbulenceIntensity getTurbulenceIntensity() {
        return _turbIntensity;
    }


    /**
     * A null intensity makes getWorstTurbulence pass over this condition.
     */
    public void setTurbulenceIntensity(TurbulenceIntensity turbIntensity) {
        _turbIntensity = turbIntensity;
    }


    /**
     * Get the frequency of occurrence of the turbulence.
     */
    public TurbulenceFreq getTurbulenceFreq() {
        return _turbFreq;
    }


    /**
     * Get any conditions nested within this turbulence condition. For example
     * (TB MOD(SEV)). This will return null if there are no conditions nested
     * in this condition.
     */
    public TurbulenceCondition getTurbulenceCondition() {
        return _turbConditions;
    }


    /**
     * Get the base of the turbulence condition.
     */
    public Integer getTurbulenceBase() {
        return _turbBase;
    }


    /**
     * Get the top of the turbulence condition.
     */
    public Integer getTurbulenceTop() {
        return _turbTop;
    }


    /**
     * Accepts null. Nothing here checks the top against the base.
     */
    public void setTurbulenceTop(Integer turbTop) {
        _turbTop = turbTop;
    }


    public void setTurbulenceBase(Integer turbBase) {
        _turbBase = turbBase;
    }


    public void setTurbulenceFreq(TurbulenceFreq turbFreq) {
        _turbFreq = turbFreq;
    }


}
