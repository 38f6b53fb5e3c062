package edu.lorvalix.rap.datatype;

import java.util.List;

public interface IcingCondition
{
    public static enum IcingType {RIME, CLEAR, MIXED};
    /**
     * Each intensity has a rank from -1 for NEG up to 8 for SEVERE, and getWorstIcing compares
     * these ranks.
     */
    public static enum IcingIntensity
    {
        NEG(-1),
        NEG_CLR(0),
        TRACE(1),
        TRACE_LIGHT(2),
        LIGHT(3),
        LIGHT_MODERATE(4),
        MODERATE(5),
        MODERATE_SEVERE(6),
        HEAVY(7),
        SEVERE(8);

        private final int _rank;

        private IcingIntensity(int rank)
        {
            _rank = rank;
        }

        public int getRank()
        {
            return _rank;
        }

        /** Returns the icing condition with the worst intensity in the provided list of
         * icing conditions. */
        public static IcingCondition getWorstIcing(List<IcingCondition> icingConditions)
        {
            IcingCondition icingCondition = null;
            // A null list throws NullPointerException. Null conditions and conditions with no
            // intensity are skipped.
            for (IcingCondition condition : icingConditions)
            {
                if (condition == null)
                {
                    continue;
                }
                if (condition.getIcingIntensity() == null)
                {
                    continue;
                }
                // The comparison is strict, so when ranks tie the earliest condition is kept.
                if (icingCondition == null || icingCondition.getIcingIntensity().getRank() < condition.getIcingIntensity().getRank())
                {
                    icingCondition = condition;
                }
            }
            // Null when the list is empty or every entry was skipped.
            return icingCondition;
        }
    };

    public IcingType      getIcingType();

    public IcingIntensity getIcingIntensity();

    /**
     * @return the base of the icing layer, or <code>null</code>
     * if layer has no specific base
     */
    public Integer getIcingBase();

    /**
     * @return the top of the icing layer, or <code>null</code>
     * if layer has no specific top
     */
    public Integer getIcingTop();
}
