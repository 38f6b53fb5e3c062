/*
 * Flags as bad any Y value that rounds to the SPDB missing-value code; no X value is ever flagged.
 */
package edu.lorvalix.rap.jade.extensions.spdb.model;

import edu.lorvalix.rap.jade.model.data.XYDataset;

import java.util.List;

public class SpdbMetarXYDataset extends XYDataset
{
    public SpdbMetarXYDataset()
    {

    }

    public SpdbMetarXYDataset(List dataPoints,
                              String xAxisName,
                              String yAxisName)
    {
        super(dataPoints, xAxisName, yAxisName);
    }

    public SpdbMetarXYDataset(List dataPoints)
    {
        super(dataPoints);
    }

    public boolean isBadXValue(double xValue)
    {
        return false;
    }

    /**
     * Because the value is rounded first, 262144.4 also counts as missing, while 262144.6 rounds
     * to 262145 and is kept.
     */
    public boolean isBadYValue(double yValue)
    {
       // 262144 marks a missing value
       if (Math.round(yValue) == SpdbUtils.DS_NAN_VALUE)
           return true;
       else
           return false;
    }
}
