/*
 * Extends an area forecast report with minimum and maximum altitudes, held as nullable Integers.
 */
package edu.lorvalix.rap.datatype;

public interface AirSigMet extends AreaForecastReport
{
    public Integer getMaxAlt();

    public Integer getMinAlt();
}
