package edu.lorvalix.rap.util.unit;

import edu.lorvalix.rap.util.log.Log;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
*  This class performs unit conversions using static conversion factors.
*  A conversion request will only work if the units have a matching
*  unit_common_units field and the unit_to_common and common_to_unit
*  conversion factor fields.  The class is set up in such a way that new
*  units can be added to the class easily as appropriate static final
*  String and double[] fields.  The naming convention should be
*  from_unit_to_interim_unit, then interim_unit_to_final_unit for the 
*  fields.  Look at the code below for fields already added to see what is 
*  expected.  You must also update the appropriate valid unit array (i.e. 
*  PRESSURE_UNITS) and add the human one of the unit to the 
*  _humanReadableUnitMap and HTML one to the 
*  _htmlFormattedUnitMap.
*/ 
public class StaticUnitConverter implements Serializable 
{
    /**
     * Bad data is detected with ==. A NaN bad value therefore never matches, and NaN inputs are
     * converted, giving NaN.
     */
    private double badDataValue = -9999.0;
	private String fromUnits = null;
	private String toUnits = null;

    private double[] toFactor = null;
    private double[] fromFactor = null;

    public static final String SECOND = "second";
	public static final String MINUTE = "minute";
	public static final String HOUR = "hour";
	public static final String DAY = "day";
	public static final String WEEK = "week";
	public static final String YEAR = "year";
	public static final String DECADE = "decade";
	public static final String CENTURY = "century";
	public static final String MILLENIUM = "millenium";
	/**
	 * All time units convert through days. For example, second_to_day is 1/86400 and hour_to_day
	 * is 1/24. A year is 365.24 days, and a decade, century and millenium are 10, 100 and 1000 of
	 * those.
	 */
	public static final String second_common_units = DAY;
	public static final String minute_common_units = DAY;
	public static final String hour_common_units = DAY;
	public static final String day_common_units = DAY;
	public static final String week_common_units = DAY;
	public static final String year_common_units = DAY;
	public static final String decade_common_units = DAY;
	public static final String century_common_units = DAY;
	public static final String millenium_common_units = DAY;
	public static final double[] second_to_day = new double[]{0.00, 1.1574074074074073E-5, 0.00};
    public static final double[] day_to_second = new double[]{0.00, 86400, 0.00};
	public static final double[] minute_to_day = new double[]{0.00, 6.944444444444445E-4, 0.00};
    public static final double[] day_to_minute = new double[]{0.00, 1440, 0.00};
	public static final double[] hour_to_day = new double[]{0.00, 0.041666666666666664, 0.00};
    public static final double[] day_to_hour = new double[]{0.00, 24, 0.00};
    /**
     * This identity array is required because makeConverter looks up day_to_day whenever either
     * unit is day.
     */
    public static final double[] day_to_day = new double[]{0.00, 1, 0.00};
	public static final double[] week_to_day = new double[]{0.00, 7, 0.00};
    public static final double[] day_to_week = new double[]{0.00, 1/7.0, 0.00};
	public static final double[] year_to_day = new double[]{0.00, 365.24, 0.00};
    public static final double[] day_to_year = new double[]{0.00, 1/365.24, 0.00};
	public static final double[] decade_to_day = new double[]{0.00, 3652.4, 0.00};
    public static final double[] day_to_decade = new double[]{0.00, 1/3652.4, 0.00};
	public static final double[] century_to_day = new double[]{0.00, 36524, 0.00};
    public static final double[] day_to_century = new double[]{0.00, 1/36524.0, 0.00};
	public static final double[] millenium_to_day = new double[]{0.00, 365240, 0.00};
    public static final double[] day_to_millenium = new double[]{0.00, 1/365240.0, 0.00};

	public static final String GRAMS_PER_SECOND = "grams_per_second";
	public static final String GRAMS_PER_MINUTE = "grams_per_minute";
	public static final String grams_per_second_common_units = GRAMS_PER_SECOND;
	public static final String grams_per_minute_common_units = GRAMS_PER_SECOND;  // This is ok, grams_per_minute_to_grams_per_minute won't happen
    /**
     * This identity array is required because grams_per_second is the common unit, so converting
     * from or to it looks up grams_per_second_to_grams_per_second.
     */
    public static final double[] grams_per_second_to_grams_per_second = new double[]{0.00, 1, 0.00};
    public static final double[] grams_per_second_to_grams_per_minute = new double[]{0.00, 60, 0.00};
    public static final double[] grams_per_minute_to_grams_per_second = new double[]{0.00, 1/60.0, 0.00};

	public static final String BARS = "bars";
	public static final String MILLIBARS = "millibars";
	public static final String PASCALS = "pascals";
	public static final String HECTOPASCALS = "hectopascals";
	public static final String POUNDS_PER_SQUARE_INCH = "pounds_per_square_inch";
	public static final String MILLIMETERS_MERCURY = "millimeters_mercury";
	public static final String INCHES_MERCURY = "inches_mercury";
	public static final String bars_common_units = MILLIBARS;
	public static final String millibars_common_units = MILLIBARS;
	public static final String pascals_common_units = MILLIBARS;
	public static final String hectopascals_common_units = MILLIBARS;  // This is ok, hectopascals_to_hectopascals won't happen
	public static final String pounds_per_square_inch_common_units = MILLIBARS;
	public static final String millimeters_mercury_common_units = MILLIBARS;
	public static final String inches_mercury_common_units = MILLIBARS;
    public static final double[] bars_to_millibars = new double[]{0.00, 1000, 0.00};
    public static final double[] millibars_to_bars = new double[]{0.00, 0.001, 0.00};
    public static final double[] pascals_to_millibars = new double[]{0.00, 0.01, 0.00};
    public static final double[] millibars_to_pascals = new double[]{0.00, 100, 0.00};
    public static final double[] hectopascals_to_millibars = new double[]{0.00, 1, 0.00};
    public static final double[] millibars_to_hectopascals = new double[]{0.00, 1, 0.00};
    /**
     * Each pair of factors here is rounded independently, so a pair need not multiply to exactly
     * 1. Here 68.948 * 0.0145 is about 0.99975, so a round trip from psi and back returns about
     * 0.99975 of the start.
     */
    public static final double[] pounds_per_square_inch_to_millibars = new double[]{0.00, 68.948, 0.00};
    public static final double[] millibars_to_pounds_per_square_inch = new double[]{0.00, 0.0145, 0.00};
    public static final double[] millimeters_mercury_to_millibars = new double[]{0.00, 1.333224, 0.00};
    /**
     * 0.7500615050434136 = 1 / 1.333224.
     */
    public static final double[] millibars_to_millimeters_mercury = new double[]{0.00, 0.7500615050434136, 0.00};
    public static final double[] inches_mercury_to_millibars = new double[]{0.00, 33.863886, 0.00};
    /**
     * 0.02952998365279165 = 1 / 33.863886.
     */
    public static final double[] millibars_to_inches_mercury = new double[]{0.00, 0.02952998365279165, 0.00};
    /**
     * This identity array is required because millibars is the common unit for every pressure
     * unit.
     */
    public static final double[] millibars_to_millibars = new double[]{0.00, 1, 0.00};

	public static final String METERS_PER_SECOND = "meters_per_second";
	public static final String MILES_PER_HOUR = "miles_per_hour";
	public static final String KILOMETERS_PER_HOUR = "kilometers_per_hour";
	public static final String KNOTS = "knots";
	public static final String MACH = "mach";
	public static final String LIGHTSPEED = "lightspeed";
	public static final String meters_per_second_common_units = METERS_PER_SECOND;
	public static final String miles_per_hour_common_units = METERS_PER_SECOND;
	public static final String kilometers_per_hour_common_units = METERS_PER_SECOND;
	public static final String knots_common_units = METERS_PER_SECOND;
	public static final String mach_common_units = METERS_PER_SECOND;
	public static final String lightspeed_common_units = METERS_PER_SECOND;
    public static final double[] miles_per_hour_to_meters_per_second = new double[]{0.00, 0.44704, 0.00};
    public static final double[] meters_per_second_to_miles_per_hour = new double[]{0.00, 1/0.44704, 0.00};
    public static final double[] kilometers_per_hour_to_meters_per_second = new double[]{0.00, 0.277778, 0.00};
    public static final double[] meters_per_second_to_kilometers_per_hour = new double[]{0.00, 3.6, 0.00};
    public static final double[] knots_to_meters_per_second = new double[]{0.00, 0.514444, 0.00};
    public static final double[] meters_per_second_to_knots = new double[]{0.00, 1.943846, 0.00};
    public static final double[] lightspeed_to_meters_per_second = new double[]{0.00, 3.0E8, 0.00};
    /**
     * 3.3333333333333334E-9 = 1 / 3.0E8.
     */
    public static final double[] meters_per_second_to_lightspeed = new double[]{0.00, 3.3333333333333334E-9, 0.00};
    public static final double[] mach_to_meters_per_second = new double[]{0.00, 331.5, 0.00};
    /**
     * 0.0030165912518853697 = 1 / 331.5. Mach uses that one fixed speed in both directions.
     */
    public static final double[] meters_per_second_to_mach = new double[]{0.00, 0.0030165912518853697, 0.00};
    public static final double[] meters_per_second_to_meters_per_second = new double[]{0.00, 1, 0.00};
    public static final String MILLIMETERS = "millimeters";
    public static final String CENTIMETERS = "centimeters";
    public static final String METERS = "meters";
    public static final String KILOMETERS = "kilometers";
    public static final String FEET = "feet";
    public static final String INCHES = "inches";
    public static final String MILES = "miles";
    public static final String NAUTICAL_MILES = "nautical_miles";
    public static final String YARDS = "yards";
    public static final String GOLF_BALLS = "golfballs";
	public static final String millimeters_common_units = METERS;
	public static final String centimeters_common_units = METERS;
	public static final String meters_common_units = METERS;
	public static final String kilometers_common_units = METERS;
	public static final String feet_common_units = METERS;
	public static final String inches_common_units = METERS;
	public static final String miles_common_units = METERS;
	public static final String nautical_miles_common_units = METERS;
	public static final String yards_common_units = METERS;
	public static final String golfballs_common_units = METERS;
	public static double[] millimeters_to_meters = new double[]{0.00, 0.001, 0.00};
	public static double[] meters_to_millimeters = new double[]{0.00, 1000, 0.00};
	public static double[] centimeters_to_meters = new double[]{0.00, 0.01, 0.00};
	public static double[] meters_to_centimeters = new double[]{0.00, 100, 0.00};
	public static double[] kilometers_to_meters = new double[]{0.00, 1000, 0.00};
	public static double[] meters_to_kilometers = new double[]{0.00, 0.001, 0.00};
	public static double[] feet_to_meters = new double[]{0.00, 0.3048, 0.00};
	/**
	 * 3.280839895013123 = 1 / 0.3048.
	 */
	public static double[] meters_to_feet = new double[]{0.00, 3.280839895013123, 0.00};
	public static double[] inches_to_meters = new double[]{0.00, 0.0254, 0.00};
	public static double[] meters_to_inches = new double[]{0.00, 1/0.0254, 0.00};
	public static double[] miles_to_meters = new double[]{0.00, 1609.344, 0.00};
	/**
	 * 0.0006213711922373339 = 1 / 1609.344.
	 */
	public static double[] meters_to_miles = new double[]{0.00, 0.0006213711922373339, 0.00};
	public static double[] nautical_miles_to_meters = new double[]{0.00, 1852, 0.00};
	/**
	 * 0.0005399568034557236 = 1 / 1852.
	 */
	public static double[] meters_to_nautical_miles = new double[]{0.00, 0.0005399568034557236, 0.00};
	public static double[] yards_to_meters = new double[]{0.00, 0.9144, 0.00};
	public static double[] meters_to_yards = new double[]{0.00, 1/0.9144, 0.00};
	/**
	 * 0.042672 m = 1.68 in * 0.0254 m/in. The reverse factor 23.43457 is about 1 / 0.042672.
	 */
	public static double[] golfballs_to_meters = new double[]{0.00, 0.042672, 0.00};
	public static double[] meters_to_golfballs = new double[]{0.00, 23.43457, 0.00};
	/**
	 * This identity array is required because meters is the common unit for every length unit.
	 */
	public static double[] meters_to_meters = new double[]{0.00, 1, 0.00};
    public static final String CELSIUS = "celsius";
    public static final String FAHRENHEIT = "fahrenheit";
    public static final String KELVIN = "kelvin";
    public static final String RANKINE = "rankine";
	public static final String celsius_common_units = CELSIUS;
	public static final String fahrenheit_common_units = CELSIUS;
	public static final String kelvin_common_units = CELSIUS;
	public static final String rankine_common_units = CELSIUS;
	/**
	 * Fahrenheit subtracts 32 before scaling by 5/9, and Celsius adds 32 after scaling by 1.8, so
	 * the two arrays invert each other. Rankine works the same way with 491.67: 491.67 R gives 0
	 * C, and 100 C gives 100 * 1.8 + 491.67 = 671.67 R.
	 */
	public static double[] fahrenheit_to_celsius = new double[]{-32, 0.5555555555555556, 0.00};
	public static double[] celsius_to_fahrenheit = new double[]{0.00, 1.8, 32};
	public static double[] kelvin_to_celsius = new double[]{-273.15, 1, 0.00};
	public static double[] celsius_to_kelvin = new double[]{273.15, 1, 0.00};
	public static double[] rankine_to_celsius = new double[]{-491.67, 0.5555555555555556, 0.00};
	public static double[] celsius_to_rankine = new double[]{0.00, 1.8, 491.67};
	public static double[] celsius_to_celsius = new double[]{0.00, 1, 0.00};
    public static final String MILLIGRAMS = "milligrams";
    public static final String GRAMS = "grams";
    public static final String KILOGRAMS = "kilograms";
    public static final String SLUGS = "slugs";
    public static final String POUNDS = "pounds";
	public static final String milligrams_common_units = GRAMS;
	public static final String grams_common_units = GRAMS;
	public static final String kilograms_common_units = GRAMS;
	public static final String slugs_common_units = GRAMS;
	public static final String pounds_common_units = GRAMS;
	public static double[] milligrams_to_grams = new double[]{0.00, 0.001, 0.00};
	public static double[] grams_to_milligrams = new double[]{0.00, 1000, 0.00};
	public static double[] kilograms_to_grams = new double[]{0.00, 1000, 0.00};
	public static double[] grams_to_kilograms = new double[]{0.00, 0.001, 0.00};
	/**
	 * 6.852177964766101E-5 = 1 / 14593.9.
	 */
	public static double[] grams_to_slugs = new double[]{0.00, 6.852177964766101E-5, 0.00};
	public static double[] slugs_to_grams = new double[]{0.00, 14593.9, 0.00};
	public static double[] grams_to_pounds = new double[]{0.00, 0.002205, 0.00};
	/**
	 * 453.51473922902494 = 1 / 0.002205. It is derived from the grams_to_pounds factor above.
	 */
	public static double[] pounds_to_grams = new double[]{0.00, 453.51473922902494, 0.00};
	public static double[] grams_to_grams = new double[]{0.00, 1, 0.00};
	public static final String RADIANS = "radians";
    public static final String DEGREES = "degrees";
    public static final String MILS = "mils";
	public static final String radians_common_units = RADIANS;
	public static final String degrees_common_units = RADIANS;
	public static final String mils_common_units = RADIANS;
	/**
	 * 57.29577951308232 = 180 / pi, and the reverse factor is pi / 180.
	 */
	public static final double[] radians_to_degrees = new double[]{0.00, 57.29577951308232, 0.00};
	public static final double[] degrees_to_radians = new double[]{0.00, 0.017453292519943295, 0.00};
	/**
	 * 1018.5916357881301 = 3200 / pi, which is 6400 mils per full turn. The reverse factor is pi /
	 * 3200.
	 */
	public static final double[] radians_to_mils = new double[]{0.00, 1018.5916357881301, 0.00};
	public static final double[] mils_to_radians = new double[]{0.00, 0.0009817477042468104, 0.00};
	public static final double[] radians_to_radians = new double[]{0.00, 1, 0.00};
	public static final String LANGLEYS_PER_MINUTE = "langleys_per_minute";
	public static final String WATTS_PER_METER_SQUARED = "watts_per_meter_squared";
	public static final String langleys_per_minute_common_units = WATTS_PER_METER_SQUARED;
	public static final String watts_per_meter_squared_common_units = WATTS_PER_METER_SQUARED; 
	public static double[] langleys_per_minute_to_watts_per_meter_squared = new double[]{0.00, 697.3, 0.00};
	public static double[] watts_per_meter_squared_to_watts_per_meter_squared = new double[]{0.00, 1, 0.00};
	/**
	 * 0.0014341029685931452 = 1 / 697.3.
	 */
	public static double[] watts_per_meter_squared_to_langleys_per_minute = new double[]{0.00, 0.0014341029685931452, 0.00};

    /* == CHANGE this! == 
     * All new units MUST BE added to an appropriate static final String array.
     * First make sure a good type of units exists or needs to be added.  Then add the new unit
     * name, its _common_units field and the double[] conversion factors for each pair of units added.
     * Be sure to follow the convention. 
     * unit to common  - double[] unit_to_common = new double[]{0.00, x, 0.00}
     * common to unit  - double[] common_to_unit = new double[]{0.00, y, 0.00}
     * Then also add the names of the units to the appropriate String list below.
     * Then add the human and html versions of the above unit names to the 
     * _humanReadableUnitMap and _htmlFormattedUnitMap.
    */
	public static final String[] TIME_UNITS = new String[] {	
		SECOND, MINUTE, HOUR, DAY, 
		WEEK, YEAR, DECADE, CENTURY, MILLENIUM
	};
	public static final String[] PRESSURE_UNITS = new String[] { 
		MILLIBARS,
		BARS,
		PASCALS,
		HECTOPASCALS,
		POUNDS_PER_SQUARE_INCH,
		MILLIMETERS_MERCURY,
		INCHES_MERCURY
	};
	public static final String[] SPEED_UNITS = new String[] {
		METERS_PER_SECOND,
		MILES_PER_HOUR,
		KILOMETERS_PER_HOUR,
		KNOTS,
		MACH,
		LIGHTSPEED
	};
	public static final String[] LENGTH_UNITS = new String[] {
		MILLIMETERS,
		CENTIMETERS,
		METERS,
		KILOMETERS,
		FEET,
		INCHES,
		MILES,
		NAUTICAL_MILES,
		YARDS,
		GOLF_BALLS
	};
    public static final String[] TEMPERATURE_UNITS = new String[] { 
		CELSIUS,
		FAHRENHEIT,
		KELVIN,
		RANKINE
	};
    public static final String[] MASS_UNITS = new String[] {
		MILLIGRAMS, 
		GRAMS,
		KILOGRAMS,
		SLUGS,
		POUNDS
	};
    public static final String[] ANGLE_UNITS = new String[] {
		DEGREES,
		RADIANS,
		MILS
	};
    public static final String[] RADIATION_UNITS = new String[] {
		LANGLEYS_PER_MINUTE,
		WATTS_PER_METER_SQUARED
	};
	/**
	 * Both maps are keyed by the lowercase unit constants above and are looked up
	 * case-sensitively. The "percent" key has no _common_units field, so it can be formatted but
	 * makeConverter returns null for it.
	 */
	public static Map<String, String> _humanReadableUnitMap = new HashMap<String, String>();
	public static Map<String, String> _htmlFormattedUnitMap = new HashMap<String, String>();
	
    /** == CHANGE this! if needed == 
     * If needed, add new static final string constants to the maps so that
     * they may be used when getHumanReadable or getHTMLFormatted are called.
     */
	static {
		// This static block must stay after the two map declarations so that the maps exist when
		// it fills them.
		_humanReadableUnitMap.put(SECOND, "Seconds");
		_humanReadableUnitMap.put(MINUTE, "Minutes");
		_humanReadableUnitMap.put(HOUR, "Hours");
		_humanReadableUnitMap.put(DAY, "Days");
		_humanReadableUnitMap.put(WEEK, "Weeks");
		_humanReadableUnitMap.put(YEAR, "Years");
		_humanReadableUnitMap.put(DECADE, "Decades");
		_humanReadableUnitMap.put(CENTURY, "Centuries");
		_humanReadableUnitMap.put(MILLENIUM, "Millennia");

		_humanReadableUnitMap.put(BARS, "b");
		_humanReadableUnitMap.put(MILLIBARS, "mb");
		_humanReadableUnitMap.put(PASCALS, "Pa");
		_humanReadableUnitMap.put(HECTOPASCALS, "hPa");
		_humanReadableUnitMap.put(POUNDS_PER_SQUARE_INCH, "PSI");
		_humanReadableUnitMap.put(MILLIMETERS_MERCURY, "mm Hg");
		_humanReadableUnitMap.put(INCHES_MERCURY, "in Hg");

		_humanReadableUnitMap.put(METERS_PER_SECOND, "m/s");
		_humanReadableUnitMap.put(MILES_PER_HOUR, "mph");
		_humanReadableUnitMap.put(KILOMETERS_PER_HOUR, "km/h");
		_humanReadableUnitMap.put(KNOTS, "knots");
		_humanReadableUnitMap.put(MACH, "mach");
		_humanReadableUnitMap.put(LIGHTSPEED, "lightspeed");

		_humanReadableUnitMap.put(MILLIMETERS, "mm");
		_humanReadableUnitMap.put(CENTIMETERS, "cm");
		_humanReadableUnitMap.put(METERS, "m");
		_humanReadableUnitMap.put(KILOMETERS, "km");
		_humanReadableUnitMap.put(FEET, "ft");
		_humanReadableUnitMap.put(INCHES, "in");
		_humanReadableUnitMap.put(MILES, "mi");
		_humanReadableUnitMap.put(NAUTICAL_MILES, "nm");
		_humanReadableUnitMap.put(YARDS, "yds");
		_humanReadableUnitMap.put(GOLF_BALLS, "Golf Balls");

		_humanReadableUnitMap.put(CELSIUS, "deg C");
		_humanReadableUnitMap.put(FAHRENHEIT, "deg F");
		_humanReadableUnitMap.put(KELVIN, "deg K");
		_humanReadableUnitMap.put(RANKINE, "deg R");

		_humanReadableUnitMap.put(MILLIGRAMS, "mg");
		_humanReadableUnitMap.put(GRAMS, "g");
		_humanReadableUnitMap.put(KILOGRAMS, "kg");
		_humanReadableUnitMap.put(SLUGS, "Slugs");
		_humanReadableUnitMap.put(POUNDS, "Pounds");

		_humanReadableUnitMap.put(RADIANS, "Radians");
		_humanReadableUnitMap.put(DEGREES, "Degrees");
		_humanReadableUnitMap.put(MILS, "Mils");

		_humanReadableUnitMap.put(LANGLEYS_PER_MINUTE, "Lg/min");
		_humanReadableUnitMap.put(WATTS_PER_METER_SQUARED, "w/m^2");

		_humanReadableUnitMap.put("percent", "%");

		_htmlFormattedUnitMap.put(SECOND, "Seconds");
		_htmlFormattedUnitMap.put(MINUTE, "Minutes");
		_htmlFormattedUnitMap.put(HOUR, "Hours");
		_htmlFormattedUnitMap.put(DAY, "Days");
		_htmlFormattedUnitMap.put(WEEK, "Weeks");
		_htmlFormattedUnitMap.put(YEAR, "Years");
		_htmlFormattedUnitMap.put(DECADE, "Decades");
		_htmlFormattedUnitMap.put(CENTURY, "Centuries");
		_htmlFormattedUnitMap.put(MILLENIUM, "Millennia");

		_htmlFormattedUnitMap.put(BARS, "b");
		_htmlFormattedUnitMap.put(MILLIBARS, "mb");
		_htmlFormattedUnitMap.put(PASCALS, "Pa");
		_htmlFormattedUnitMap.put(HECTOPASCALS, "hPa");
		_htmlFormattedUnitMap.put(POUNDS_PER_SQUARE_INCH, "PSI");
		_htmlFormattedUnitMap.put(MILLIMETERS_MERCURY, "mm Hg");
		_htmlFormattedUnitMap.put(INCHES_MERCURY, "in Hg");

		_htmlFormattedUnitMap.put(METERS_PER_SECOND, "m/s");
		_htmlFormattedUnitMap.put(MILES_PER_HOUR, "mph");
		_htmlFormattedUnitMap.put(KILOMETERS_PER_HOUR, "km/h");
		_htmlFormattedUnitMap.put(KNOTS, "knots");
		_htmlFormattedUnitMap.put(MACH, "mach");
		_htmlFormattedUnitMap.put(LIGHTSPEED, "lightspeed");

		_htmlFormattedUnitMap.put(MILLIMETERS, "mm");
		_htmlFormattedUnitMap.put(CENTIMETERS, "cm");
		_htmlFormattedUnitMap.put(METERS, "m");
		_htmlFormattedUnitMap.put(KILOMETERS, "km");
		_htmlFormattedUnitMap.put(FEET, "ft");
		_htmlFormattedUnitMap.put(INCHES, "in");
		_htmlFormattedUnitMap.put(MILES, "mi");
		_htmlFormattedUnitMap.put(NAUTICAL_MILES, "nm");
		_htmlFormattedUnitMap.put(YARDS, "yds");
		_htmlFormattedUnitMap.put(GOLF_BALLS, "Golf Balls");

		// These values hold HTML entities and tags. They are meant to be written into HTML as they
		// are, without escaping.
		_htmlFormattedUnitMap.put(CELSIUS, "&deg;C");
		_htmlFormattedUnitMap.put(FAHRENHEIT, "&deg;F");
		_htmlFormattedUnitMap.put(KELVIN, "&deg;K");
		_htmlFormattedUnitMap.put(RANKINE, "&deg;R");

		_htmlFormattedUnitMap.put(MILLIGRAMS, "mg");
		_htmlFormattedUnitMap.put(GRAMS, "g");
		_htmlFormattedUnitMap.put(KILOGRAMS, "kg");
		_htmlFormattedUnitMap.put(SLUGS, "slugs");
		_htmlFormattedUnitMap.put(POUNDS, "pounds");

		_htmlFormattedUnitMap.put(RADIANS, "Radians");
		_htmlFormattedUnitMap.put(DEGREES, "&deg;");
		_htmlFormattedUnitMap.put(MILS, "Mils");

		_htmlFormattedUnitMap.put(LANGLEYS_PER_MINUTE, "Lg/min");
		_htmlFormattedUnitMap.put(WATTS_PER_METER_SQUARED, "w/m<SUP>2</SUP>");

		_htmlFormattedUnitMap.put("percent", "%");
	}

    /** Returns an HTML formatted string representation of input units based on
     *  constants found in this class, such as feet to ft.
     *
     *  @param units    String of units to get an HTML format for
     *  @return         String of HTML formatted units.  null if
     *                  units isn't defined as a constant in this class
     */
	public static String getHTMLFormattedUnits (String units)
	{
		// Unknown units, and null, give null.
		return _htmlFormattedUnitMap.get(units);
	}

    /** Returns a pretty, compact string representation of the input units 
     * based on the constants found in this class.
     *
     *  @param units    String of units to get a pretty compact format for
     *  @return         String of pretty, compact units.  null if units isn't 
     *                  defined as a constant in this class
     */
	public static String getHumanReadableUnits (String units)
	{
		// Unknown units, and null, give null.
		return _humanReadableUnitMap.get(units);
	}

    /** This private constructor just sets up the 3 conversion factors for
     *  the conversion.  It completely depends on whoever calls it to get
     *  things right.  Calling makeConverter has the advantage of finding
     *  them for you using the naming convention. 
     *
     * @param toFactor   3 x 1 array of the 1st conversion factors.
     * @param fromFactor 3 x 1 array of the 2nd conversion factors.
     */
    private StaticUnitConverter (double[] toFactor, double[] fromFactor) {
        // These are references to the shared public static arrays, not copies. Writing into an
        // element of one of those arrays changes every converter built from it.
        this.toFactor = toFactor;
        this.fromFactor = fromFactor;
    }

    /** Looks up the proper conversion factors based on the inputed units and
     * forms a new StaticUnitConverter to use.  See main routine below for
     * sample use.
     *
     * @param fromUnits the units to convert data from.  
     * @param toUnits   the final destination units for conversions.
     * @return the converter, or null if the units could not be found
     */
	public static StaticUnitConverter makeConverter (String fromUnits, 
			String toUnits)
    {
        try {
            // The java.lang.reflect.Field.get method is used, so that we can
            // handle the static final fields without copy and pasting a ton
            // of redundant code.
            String commonUnits = (String) StaticUnitConverter.class.getField(fromUnits 
                    + "_common_units").get(null);
            // When fromUnits is itself the common unit, this lookup needs the identity array
            // common_to_common, such as day_to_day. When toUnits is the common unit, the next
            // lookup needs the same array. Every common unit therefore needs its identity array.
            double[] toFactor = (double[]) StaticUnitConverter.class.getField(fromUnits
                    + "_to_" + commonUnits).get(null);
            double[] fromFactor = (double[]) StaticUnitConverter.class.getField(commonUnits
                    + "_to_" + toUnits).get(null);
            // should have fromFactor and toFactor by now.
            StaticUnitConverter converter = new StaticUnitConverter(toFactor, 
                    fromFactor);
            // The unit names are set here because the constructor takes only the factor arrays.
            // They are used only by the getters.
            converter.fromUnits = fromUnits;
            converter.toUnits = toUnits;

            return converter;
        } catch (Throwable t) {
            // Any failure, including a field of the wrong type, is logged and turns into a null
            // return. Callers must check for null before converting.
            Log.error("Could not make StaticUnitConverter: " + fromUnits
                    + " to " + toUnits, t);
            return null;
        }
    }

    /** Checks the from units.
     * @return the from units
     */
    public String getFromUnits()
    {
       return fromUnits;
    }

    /** Checks the to units.
     * @return the to units
     */
    public String getToUnits()
    {
       return toUnits;
    }

    /**	Set the value to use to check for bad data.  This method should
     * generally be called just once per uc object, unless you are going
     * to be using the same units with different bad data values.
     * Double.NaN should not be used as the dummy value, because 
     * double[i] == badDataValue does not return true when both are Double.NaN.
     * @param badDataValue  the value to consider bad data
     */
    public void setBadDataValue (double badDataValue)
    {
       this.badDataValue = badDataValue;
    }

    /**	Like convert(Object), but allows you to specify the value to 
     * use for bad data in unit conversions.  Passing a value of 
     * Double.NaN is asking for trouble when dealing with double or double[].
     * See setBadDataValue() for more info.
     *
     * @param badDataValue  the value to consider bad data
     */
    public Object convert (Object data, double badDataValue)
    {
        // The new bad value stays on this instance for every later call, not just this one.
        setBadDataValue(badDataValue);
        return (convert(data));
    }

    /**	Convert the data values from from_units to to_units.  The data 
     * object must be of type double[], double[][], double[][][], 
     * float[], int[], int[][], or int[][][].  If the 
     * type of data is none of these, null is returned.
     * The bad_data_value will be passed unchanged.
     *
     * @param data  the values to convert
     *
     * @return The converted array, of the same type as the input.
     */
    public Object convert (Object data)
    {
        // At most one instanceof test can succeed. Null input and unlisted types such as float[][]
        // or double[][][][] leave the result null.
        Object newData = null;
        if (data instanceof double[])
            newData = this.convert((double[])data);
        if (data instanceof double[][])
            newData = this.convert((double[][])data);
        if (data instanceof double[][][])
            newData = this.convert((double[][][])data);
        if (data instanceof float[])
            newData = this.convert((float[])data);
        if (data instanceof int[])
            newData = this.convert((int[])data);
        if (data instanceof int[][])
            newData = this.convert((int[][])data);
        if (data instanceof int[][][])
            newData = this.convert((int[][][])data);
        return (newData);
    }

    /** Converts a single value based on the units given in the
     *  constructor.
     * @param value  the double value to be converted.
     * @return returns the converted value.
     */
    public double convert (double value) {
        // A value equal to the bad-data marker is returned untouched, so -9999.0 stays -9999.0 in
        // any unit.
        if (value == badDataValue) {
            return value;
        }
        double common = blindlyConvert(value, toFactor);
        return blindlyConvert(common, fromFactor);
    }

    /** Converts a single value based on the units given in the
     *  constructor.
     * @param value  the integer value to be converted.
     * @return returns the converted value.
     */
    public int convert (int value) {
        double dValue = (double) value;
        // A matching value returns the original int, not a value rounded through double.
        if (dValue == badDataValue) {
            return value;
        }
        double common = blindlyConvert(dValue, toFactor);
        return (int) blindlyConvert(common, fromFactor);
    }

    /**	Convert one dimensional double data set from from_units to to_units.
     * Return a new double data set in to_units.
     *
     * @param values arrays of doubles to convert
     *
     * @return converted value
     */
    public double[] convert (double[] values)
    {
        int n = values.length;
        double[] convertedValues = new double[n];
        for (int i = 0; i < n; i++)
        {
           if(values[i] == badDataValue)
           {
              convertedValues[i] = badDataValue;
           }
           else
           {
              double common = blindlyConvert(values[i], toFactor);
	      convertedValues[i] = blindlyConvert(common, fromFactor);
           }
        }
        return convertedValues;
    }

    /**	Convert one dimensional float data set from from_units to to_units.
     * Return a new float data set in to_units.
     *
     * @param values the floats to convert
     *
     * @return same as input just converted
     */
    public float[] convert (float[] values)
    {
        int n = values.length;
        float[] convertedValues = new float[n];
        for (int i = 0; i < n; i++)
        {
           // Each float is widened to double before comparing. The bad value therefore matches
           // only when it is exactly representable as a float. -9999.0 is representable; -9999.9
           // is not.
           if(values[i] == badDataValue)
           {
              convertedValues [i] = (float) badDataValue;
           }
           else
           {
              // The common value is rounded to float between the two steps, so results can differ
              // slightly from the double[] overload.
              float common = (float)blindlyConvert((double) values[i], toFactor);
              convertedValues[i] = (float) blindlyConvert((double) common, fromFactor);
           }
        }
        return convertedValues;
    }

    /**	Convert one dimensional integer data set from from_units to 
     * to_units.  Return a new integer data set in to_units.
     *
     * @param values the integers to convert
     *
     * @return same as input just converted. If converting to C, truncation 
     * will occur.
     */
    public int[] convert (int[] values)
    {
        int n = values.length;
        int[] convertedValues = new int[n];
        for (int i = 0; i < n; i++)
        {
	   // Every int widens to double exactly, so an integral bad value matches exactly. A matching
	   // entry keeps its original int.
	   double dValue = values[i];
           if (dValue == badDataValue)
	   {
              convertedValues[i] = values[i];
           }
	   else
	   {
	      double common = blindlyConvert(dValue, toFactor);
	      // The (int) cast truncates toward zero and clamps at the int range. 33 F becomes
	      // 0.555... C and is stored as 0. 3000000 km becomes 3.0E12 mm and is stored as
	      // 2147483647.
	      convertedValues[i] = (int) blindlyConvert(common, fromFactor);
	   }
        }

        return convertedValues;
    }

    /**	Convert two dimensional double data set from from_units to to_units.
     * Return a new double data set in to_units.
     *
     * @param values the doubles to convert
     *
     * @return same as input just converted
     */
    public double[][] convert (double[][] values)
    {
        double[][] convertedValues;
        int rows = values.length;

        if (rows > 0)
        {
           // The column count comes from the last row, so all rows are expected to share its
           // length. A shorter row throws ArrayIndexOutOfBoundsException, entries past that length
           // in a longer row are not copied, and a null row throws NullPointerException.
           int cols = values[rows-1].length;

           convertedValues = new double[rows][cols];

           // The loop visits entries column by column. Each entry is converted independently, so
           // the order does not change the result.
           for (int j=0; j<cols; j++)
           {
              for (int i=0; i<rows; i++)
              {
                 if(values[i][j] == badDataValue)
	         {
                    convertedValues[i][j] = badDataValue;
                 }
                 else
                 {
                    double common = blindlyConvert(values[i][j], toFactor);
                    convertedValues[i][j] = blindlyConvert(common, fromFactor);
                }
             }
          }
          // With zero rows this assignment is skipped, and the caller gets back the same array
          // instance, not a new one.
          values = convertedValues;
       }
       return values;
    }

    /**	Convert two dimensional int data set from from_units to to_units.
     * Return a new int data set in to_units.
     *
     * @param values the integers to convert
     *
     * @return same as input just converted
     */
    public int[][] convert (int[][] values)
    {
        int[][] convertedValues;
        int rows = values.length;

        if (rows > 0)
        {
           // The column count is taken from the last row, as in the double[][] overload. An empty
           // outer array comes back unchanged as the same instance.
           int cols = values[rows-1].length;

           convertedValues = new int[rows][cols];

           for (int j=0; j<cols; j++)
           {
              for (int i=0; i<rows; i++)
              {
                 double dValue = values[i][j];
                 if(dValue == badDataValue)
	         {
                    convertedValues[i][j] = values[i][j];
                 }
                 else
                 {
                    double common = blindlyConvert(dValue, toFactor);
                    convertedValues[i][j] = (int) blindlyConvert(common, fromFactor);
                 }
             }
          }
          values = convertedValues;
       }

       return values;
    }

    /**	Convert three dimensional double data set from from_units to to_units.
     * Return a new double data set in to_units.
     *
     * @param values the doubles to convert
     *
     * @return same as the input just converted
     */
    public double[][][] convert (double[][][] values)
    {
        double[][][] convertedValues;
        int dim0 = values.length;

        if (dim0 > 0)
        {
          int dim1 = values[dim0-1].length;
          if (dim1 > 0)
          {
             // The sizes come from the last element at each level, with the same equal-length
             // expectation as the 2-D case. If dim0 or dim1 is zero, the input array itself is
             // returned.
             int dim2 = values[dim0-1][dim1-1].length;

             convertedValues = new double[dim0][dim1][dim2];

             for (int k=0; k<dim2; k++)
                 for (int j=0; j<dim1; j++)
                    for (int i=0; i<dim0; i++)
                       if(values[i][j][k] == badDataValue)
                       {
                          convertedValues[i][j][k] = badDataValue;
                       }
                       else
                       {
                          double common = blindlyConvert(values[i][j][k], toFactor);
                          convertedValues[i][j][k] = blindlyConvert(common, fromFactor);
                       }
             values = convertedValues;
          }
       }

       return values;
    }

	/**
	 * Unlike the 1-D to 3-D overloads, this keeps ragged shapes: every output sub-array gets the
	 * length of its input counterpart. A null sub-array throws NullPointerException.
	 * convert(Object) never dispatches here.
	 */
	public double[][][][] convert (double[][][][] data)
	{
		double[][][][] convertedData = new double[data.length][][][];

		for (int i = 0; i < data.length; i++)
		{
			convertedData[i] = new double[data[i].length][][];
			for(int j = 0; j < data[i].length; j++)
			{
				convertedData[i][j] = new double[data[i][j].length][];
				for(int k = 0; k < data[i][j].length; k++)
				{
					convertedData[i][j][k] = new double[data[i][j][k].length];
					for(int t = 0; t < data[i][j][k].length; t++)
					{
						if(data[i][j][k][t] == badDataValue)
						{
							convertedData[i][j][k][t] = badDataValue;
						}
						else
						{
							// convert(double) repeats the bad-data test, so a matching value is
							// passed through either way.
							convertedData[i][j][k][t] = convert(data[i][j][k][t]);
						}
					}
				}
			}
		}

		return convertedData;
	}
    /**	Convert three dimensional int data set from from_units to to_units.
     * Return a new int data set in to_units.
     *
     * @param values the integer to convert
     *
     * @return same as the intput just converted
     */
    public int[][][] convert (int[][][] values)
    {
        int[][][] convertedValues;
        int dim0 = values.length;

        if (dim0 > 0)
        {
          int dim1 = values[dim0-1].length;
          if (dim1 > 0)
          {
             // The inner length comes from the last element, so all inner arrays are expected to
             // share it. If dim0 or dim1 is zero, the input array itself is returned.
             int dim2 = values[dim0-1][dim1-1].length;

             convertedValues = new int[dim0][dim1][dim2];

             for (int k=0; k<dim2; k++)
                 for (int j=0; j<dim1; j++)
                    for (int i=0; i<dim0; i++)
                    {
		       double dValue = values[i][j][k];
                       if(dValue == badDataValue)
                       {
                          convertedValues[i][j][k] = values[i][j][k];
                       }
                       else
		       {
			  double common = blindlyConvert(dValue, toFactor);
                          convertedValues[i][j][k] = (int) blindlyConvert(common, fromFactor);
                       }
                    }
             values = convertedValues;
          }
       }

       return values;
    }


    /** Applies one set of conversion factors to a value as
     *  (x + factors[0]) * factors[1] + factors[2].
     *  The arguments are assumed to be correct and are not checked.
     *
     *  @param x        double to convert.  This is not checked for bad data.
     *  @param factors  the 3 element double[] used for conversions: an
     *                  offset added first, a scale factor, and an offset
     *                  added last.
     */
    private static double blindlyConvert (double x, double[] factors) {
        // Worked example for 212 F to K. The first step is (212 + -32) * 0.5555555555555556 + 0 =
        // 100 C. The second is (100 + 273.15) * 1 + 0 = 373.15 K. Element [0] is applied before
        // scaling and element [2] after, so each direction of an offset pair puts its offset on
        // the side that undoes the other.
        return ((x + factors[0]) * factors[1] + factors[2]);
    }

    /**	Main test method
     */
    public static void main (String[] args) 
    {
        if (args.length != 3) {
            System.out.println("Usage:\n  java edu.lorvalix.rap.util.StaticUnitConverter [value] [from_units] [to_units]");
            System.exit(0);
        }
        // The arguments are expected in the order value, from-units, to-units.
        StaticUnitConverter uc = StaticUnitConverter.makeConverter(args[1], args[2]);
        double v = Double.parseDouble(args[0]);

        System.out.println(v + " " + args[1] + " == " + uc.convert(v) + " " + args[2]);
    } 
}
