package edu.lorvalix.rap.datatype;

import java.util.Date;

/**
 *  This represents a surfaceTemperature that is valid at a particular time.
 */
public interface TafTemperatureForecast {

    /** The time this temperature is valid for */
    public Date getValidTime();

    /** The surface temperature */
    public Integer getSurfaceTemp();

    /** This indicates if the forecast is the maximum or the minimum value */
    public TempOperator getMaxOrMin();

    /**
     * Creates a copy of this temperature forecast
     * @return A cloned copy of the temperature forecast.
     */
    public Object clone();

    /** Represents the operator applied to a surface temperature value */
    public enum TempOperator {

        MAX, MIN, NONE;

        /**
         * Matches exactly and case-sensitively; any other text, including "max", gives NONE. A
         * null argument throws NullPointerException.
         */
        public static TempOperator parse(String str) {
            if (str.equals("MAX")) return MAX;
            if (str.equals("MIN")) return MIN;
            return NONE;
        }
    };

}
