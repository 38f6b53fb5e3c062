package edu.lorvalix.rap.datatype;

import java.util.List;

/**
 * The <code>TurbulenceCondition</code> interface represents the turbulence or windshear conditions
 * that can exist in a forecast. Many forecasts have multiple turbulence conditions.
 *
 */
public interface TurbulenceCondition {

    /**
     * Get the type of turbulence, as specified by the possible values in the enum (e.g. LLWS).
     */
    public TurbulenceType getTurbulenceType();


    /**
     * Get the intensity of the turbulence, as specified by the possible values in the enum (e.g. SMTH_LGT).
     */
    public TurbulenceIntensity getTurbulenceIntensity();


    /**
     * Get the frequency of occurrence of the turbulence.
     */
    public TurbulenceFreq getTurbulenceFreq();


    /**
     * Get any conditions nested within this turbulence condition. For example
     * (TB MOD(SEV)). This will return null if there are no conditions nested
     * in this condition.
     */
    public TurbulenceCondition getTurbulenceCondition();


    /**
     * Get the base of the turbulence condition.
     */
    public Integer getTurbulenceBase();


    /**
     * Get the top of the turbulence condition.
     */
    public Integer getTurbulenceTop();


    /**
     * The type of turbulence conditions that can exist at a location.
     */
    public enum TurbulenceType { CAT, CHOP, LLWS, MWAVE };


    /**
     * The type of intensity that can exist with turbulence.
     */
    public enum TurbulenceIntensity {
        /**
         * Ranks follow declaration order, from -1 for NEG to 7 for EXTM. getWorstTurbulence
         * compares only these ranks, so a new value needs a rank that places it correctly.
         */
        NEG(        -1),
        SMTH_LGT(    0),
        LGT(         1),
        LGT_MOD(     2),
        MOD(         3),
        MOD_SEV(     4),
        SEV(         5),
        SEV_EXTM(    6),
        EXTM(        7);
        
        private final int _rank;

        private TurbulenceIntensity(int rank) {
            _rank = rank;
        }

        public int getRank() {
            return _rank;
        }

        /**
         * Find the condition whose intensity has the highest rank, or null if none has an intensity.
         */
        public static TurbulenceCondition getWorstTurbulence(List<TurbulenceCondition> turbulenceConditions) {
            // Null entries and conditions with no intensity are skipped, and an empty list gives
            // null. Strict less-than keeps the first of equally ranked conditions. A null list
            // throws.
            TurbulenceCondition turbCondition = null;
            for (TurbulenceCondition condition : turbulenceConditions) {
                if (condition != null) {
                    if ((condition.getTurbulenceIntensity() != null) &&
                        ((turbCondition == null) ||
                         (turbCondition.getTurbulenceIntensity().getRank() <
                          condition.getTurbulenceIntensity().getRank())
                        )
                       ) {
                        turbCondition = condition;
                    }
                }
            }
            return turbCondition;
        }
    };
    
    
    /**
     * The possible frequencies of turbulent conditions.
     */
    public enum TurbulenceFreq { ISOL, OCNL, CONT };


}
