package edu.lorvalix.rap.datatype;

/**
 * Declaration order is not severity order, so ordinal() and compareTo do not rank these
 * categories.
 */
public enum FlightCategory
{
    // Rules are these:
    //if ceiling < 500 ft OR visibility < 1 mi: LIFR
    //else if ceiling < 1000 ft OR visibility < 3 mi: IFR
    //else if ceiling <= 3000 ft OR visibility <= 5 mi: MVFR
    //else if ceiling > 3000 AND visibility > 5 mi: VFR
    // if a ceiling is given, use whichever determines worst flight category.

    MVFR, //marginal (visual flight rules)
    LIFR, //low instrument flight rules
    IFR,  //instrument flight rules
    VFR, //visual flight rules
    UNKNOWN_FLIGHT_CATEGORY;

    /**
     * Both values are needed; if either is null or negative the result is UNKNOWN_FLIGHT_CATEGORY.
     * A ceiling of exactly 3000 gives MVFR. A ceiling of 3001 with visibility 6 gives VFR.
     */
    public static FlightCategory calcFlightCategory( Float ceiling, Float visib )
    {
        FlightCategory category = UNKNOWN_FLIGHT_CATEGORY;
        if ( ceiling == null || visib == null )
        {
            category = UNKNOWN_FLIGHT_CATEGORY;
        }
        else if ( ceiling < 0 || visib < 0 )
        {
            category = UNKNOWN_FLIGHT_CATEGORY;
        }
        else if ( ceiling < 500 || visib < 1 )
        {
            category = LIFR;
        }
        else if ( ceiling < 1000 || visib < 3 )
        {
            category = IFR;
        }
        else if ( ceiling <= 3000 || visib <= 5 )
        {
            category = MVFR;
        }
        else
        {
            category = VFR;
        }

        return category;
    }
}
