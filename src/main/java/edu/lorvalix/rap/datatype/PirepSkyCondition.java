/*
 * Describes one cloud or visibility entry of a pilot report: a cover type, an optional base and an
 * optional top. The cover types are ranked, and a helper picks the highest-ranked entry from a
 * list.
 */
package edu.lorvalix.rap.datatype;

import java.util.List;

/**
 * Represents any of the cloud or visibility conditions that can be encoded in a PIREP.
 */
public interface PirepSkyCondition
{
    /**
     * Ranks run from -1 for VMC to 10 for IMC, and getWorstSkyCoverage compares entries by this
     * rank.
     */
    public enum SkyConditionType
    {
        VMC(-1),
        VFR(0),
        SKC(1),
        CLEAR(2),
        CAVOC(3),
        FEW(4),  // 1-2 octas
        SCT(5),  // 3-4
        BKN(6),  // 5-7
        OVC(7), // 8
        OVX(8),
        IFR(9),
        IMC(10);
        private final int _rank;
        SkyConditionType(int rank)
        {
            _rank = rank;
        }
        public int getRank()
        {
            return _rank;
        }
        /**
         * Skips null entries and entries with a null type, and returns null for an empty list or
         * one with nothing usable. Example: SCT(5), BKN(6), OVC(7) returns OVC. A tie keeps the
         * earlier entry because the comparison is strictly less-than.
         */
        public static PirepSkyCondition getWorstSkyCoverage(List<PirepSkyCondition> skyCoverages)
        {
            PirepSkyCondition skyCoverage = null;
            for (PirepSkyCondition coverage : skyCoverages)
            {
                if (coverage == null)
                {
                    continue;
                }
                if (coverage.getSkyConditionType() == null)
                {
                    continue;
                }
                if (skyCoverage == null || skyCoverage.getSkyConditionType().getRank() < coverage.getSkyConditionType().getRank())
                {
                    skyCoverage = coverage;
                }
            }
            return skyCoverage;
        }
    }

    public SkyConditionType getSkyConditionType();

    public Integer getCloudBase();

    public Integer getCloudTop();
}
