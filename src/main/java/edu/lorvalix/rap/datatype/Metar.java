/*
 * A station report for a surface observation that adds the observation time, temperature, dew
 * point, relative humidity, weather string and observation kind.
 */
package edu.lorvalix.rap.datatype;

import java.util.Date;

public interface Metar extends StationReport
{
    enum MetarType {METAR, SPECI, TESTM, TESTS}

    /** Returns the time the observation was made. */
    Date getObservationTime();

    Float getTemperature();

    Float getDewPoint();

    Float getRelativeHumidity();

    String getWxString();

    MetarType getMetarType();
}
