package edu.lorvalix.rap.util.almanac;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * SunAlmanac provides calculations for sunrise/sunset.
 * 
 */
public class SunAlmanac extends Almanac {

  /**
   * Each event value is divided by cos(latitude) and cos(declination) inside the asin. A larger
   * value moves sunrise earlier and sunset later. SUNSET equals SUNRISE, so either works for both
   * methods.
   */
  public static final double SUNRISE = 0.01454;
  public static final double SUNSET = 0.01454;
  public static final double CIVIL_TWILIGHT = 0.10453;
  public static final double NAUTICAL_TWILIGHT = 0.20791;
  public static final double ASTROMONICAL_TWILIGHT = 0.30902;

  private static final double MILLIS_PER_DAY = 24.0 * 3600.0 * 1000.0;

  /**
   * Indexed as [month][day - 1] with months 1 to 12. Row 0 is empty so the month can index
   * directly. February has 29 entries, so the 29th is accepted. Entries grow by about 0.986
   * degrees a day and wrap from 359.925 to 0.911 in March. A day outside a month's row throws
   * ArrayIndexOutOfBoundsException.
   */
  private static final double[][] MEAN_ECLIPTIC_LONGITUDE_OF_THE_SUN =
  { new double[0],

  // 1 2 3 4 5 6 7
  // 8 9 10 11 12 13 14
  // 15 16 17 18 19 20 21
  // 22 23 24 25 26 27 28
  // 29 30 31

      // Jan
      //
  {
      280.834, 281.820, 282.806, 283.791, 284.777, 285.763, 286.748,
      287.734, 288.720, 289.705, 290.691, 291.677, 292.662, 293.648,
      294.634, 295.619, 296.605, 297.590, 298.576, 299.562, 300.547,
      301.533, 302.519, 303.504, 304.490, 305.476, 306.461, 307.447,
      308.433, 309.418, 310.404
  },

  // Feb
  //
  {
      311.390, 312.375, 313.361, 314.346, 315.332, 316.318, 317.303,
      318.289, 319.275, 320.260, 321.246, 322.232, 323.217, 324.203,
      325.189, 326.174, 327.160, 328.146, 329.131, 330.117, 331.102,
      332.088, 333.074, 334.059, 335.045, 336.031, 337.016, 338.002,
      338.988
  },

  // Mar
  //
  {
      339.226, 340.212, 341.198, 342.183, 343.169, 344.155, 345.140,
      346.126, 347.112, 348.097, 349.083, 350.068, 351.054, 352.040,
      353.025, 354.011, 354.997, 355.982, 356.968, 357.954, 358.939,
      359.925, 0.911, 1.896, 2.882, 3.868, 4.853, 5.839,
      6.824, 7.810, 8.796
  },

  // Apr
  //
  {
      9.781, 10.767, 11.753, 12.738, 13.724, 14.710, 15.695,
      16.681, 17.667, 18.652, 19.638, 20.624, 21.609, 22.595,
      23.581, 24.566, 25.552, 26.537, 27.523, 28.509, 29.494,
      30.480, 31.466, 32.451, 33.437, 34.423, 35.408, 36.394,
      37.380, 38.365
  },

  // May
  //
  {
      39.351, 40.337, 41.322, 42.308, 43.293, 44.279, 45.265,
      46.250, 47.236, 48.222, 49.207, 50.193, 51.179, 52.164,
      53.150, 54.136, 55.121, 56.107, 57.093, 58.078, 59.064,
      60.049, 61.035, 62.021, 63.006, 63.992, 64.978, 65.963,
      66.949, 67.935, 68.920
  },

  // Jun
  //
  {
      69.906, 70.892, 71.877, 72.863, 73.849, 74.834, 75.820,
      76.805, 77.791, 78.777, 79.762, 80.748, 81.734, 82.719,
      83.705, 84.691, 85.676, 86.662, 87.648, 88.633, 89.619,
      90.605, 91.590, 92.576, 93.561, 94.547, 95.533, 96.518,
      97.504, 98.490
  },

  // Jul
  //
  {
      99.475, 100.461, 101.447, 102.432, 103.418, 104.404, 105.389,
      106.375, 107.361, 108.346, 109.332, 110.317, 111.303, 112.289,
      113.274, 114.260, 115.246, 116.231, 117.217, 118.203, 119.188,
      120.174, 121.160, 122.145, 123.131, 124.117, 125.102, 126.088,
      127.073, 128.059, 129.045
  },

  // Aug
  //
  {
      130.030, 131.016, 132.002, 132.987, 133.973, 134.959, 135.944,
      136.930, 137.916, 138.901, 139.887, 140.873, 141.858, 142.844,
      143.829, 144.815, 145.801, 146.786, 147.772, 148.758, 149.743,
      150.729, 151.715, 152.700, 153.686, 154.672, 155.657, 156.643,
      157.629, 158.614, 159.600
  },

  // Sep
  //
  {
      160.585, 161.571, 162.557, 163.542, 164.528, 165.514, 166.499,
      167.485, 168.471, 169.456, 170.442, 171.428, 172.413, 173.399,
      174.385, 175.370, 176.356, 177.341, 178.327, 179.313, 180.298,
      181.284, 182.270, 183.255, 184.241, 185.227, 186.212, 187.198,
      188.184, 189.169
  },

  // Oct
  //
  {
      190.155, 191.141, 192.126, 193.112, 194.098, 195.083, 196.069,
      197.054, 198.040, 199.026, 200.011, 200.997, 201.983, 202.968,
      203.954, 204.940, 205.925, 206.911, 207.897, 208.882, 209.868,
      210.854, 211.839, 212.825, 213.810, 214.796, 215.782, 216.767,
      217.753, 218.739, 219.724
  },

  // Nov
  //
  {
      220.710, 221.696, 222.681, 223.667, 224.653, 225.638, 226.624,
      227.610, 228.595, 229.581, 230.566, 231.552, 232.538, 233.523,
      234.509, 235.495, 236.480, 237.466, 238.452, 239.437, 240.423,
      241.409, 242.394, 243.380, 244.366, 245.351, 246.337, 247.322,
      248.308, 249.294
  },

  // Dec
  //
  {
      250.279, 251.265, 252.251, 253.236, 254.222, 255.208, 256.193,
      257.179, 258.165, 259.150, 260.136, 261.122, 262.107, 263.093,
      264.078, 265.064, 266.050, 267.035, 268.021, 269.007, 269.992,
      270.978, 271.964, 272.949, 273.935, 274.921, 275.906, 276.892,
      277.878, 278.863, 279.849
  }
  };

  /**
   * Minor tables are indexed by value % 4 and major tables by value / 4. A major century table of
   * 10 entries covers centuries 0 to 39. A negative year gives a negative remainder and throws.
   */
  private static final double[] melotsNewStyleCenturyCorrectionMinor =
      new double[]
      {
          0.322,
          0.107,
          -0.107,
          -0.322
      };

  private static final double[] melotsNewStyleCenturyCorrectionMajor =
      new double[]
      {
          -0.577, -0.449, -0.320, -0.192, -0.064,
          0.064,
          0.192,
          0.320,
          0.449,
          0.577
      };

  private static final double[] melotsOldStyleCenturyCorrectionMinor =
      new double[]
      {
          -1.157,
          -0.386,
          0.386,
          1.157
      };

  private static final double[] melotsOldStyleCenturyCorrectionMajor =
      new double[]
      {
          -1.070, 2.015, 5.101, 8.186,
          11.271, 14.356, 17.441, 20.526,
          23.611, 26.697
      };

  /**
   * The 25 entries cover decade / 4 for every decade from 0 to 99.
   */
  private static final double[] melotsYearCorrectionMajor =
      new double[]
      {
          -.370, -.339, -.309, -.278, -.247,
          -.216, -.185, -.154, -.123, -.093,
          -.062, -.031, 0.0, 0.031, 0.062,
          0.093, 0.123, 0.154, 0.185, 0.216,
          0.247, 0.278, 0.309, 0.339, 0.370
      };

  private static final double[] melotsYearCorrectionMinor =
      new double[]
      {
          0.358,
          0.119,
          -0.119,
          -0.358
      };

  private static final double[] elopotsCenturyCorrectionMinor =
      new double[]
      {
          -2.58,
          -0.86,
          0.86,
          2.58
      };

  /**
   * Indexed like the mean-longitude corrections: century / 4 here and century % 4 in the minor
   * table.
   */
  private static final double[] elopotsCenturyCorrectionMajor =
      new double[]
      {
          251.97, 258.85, 265.73, 272.61, 279.49, 286.37, 293.25,
          300.140, 307.02, 313.900
      };

  private static final double[] elopotsYearCorrectionMinor =
      new double[]
      {
          -0.03,
          -0.01,
          0.01,
          0.03
      };

  private static final double[] elopotsYearCorrectionMajor =
      new double[]
      {
          -0.83, -0.76, -0.69, -0.62, -0.55,
          -0.48, -0.41, -0.34, -0.28, -0.21,
          -0.14, -0.07, 0.0, 0.07, 0.14,
          0.21, 0.28, 0.34, 0.41, 0.48,
          0.55, 0.62, 0.69, 0.76, 0.83
      };

  /**
   * Fields are read in obsDate's own time zone, so pass a UTC Calendar to get the UTC date. MONTH
   * is 0-based, hence the + 1.
   */
  public static Calendar getSunrise(final Calendar obsDate,
      final double longitude, final double latitude, final double event) {
    final int yearUTC = obsDate.get(Calendar.YEAR);
    final int monthUTC = obsDate.get(Calendar.MONTH) + 1;
    final int dateUTC = obsDate.get(Calendar.DATE);
    return getSunrise(yearUTC, monthUTC, dateUTC, longitude, latitude, event);
  }

  /**
   * Returns the sunrise for the given UTC date as a Calendar, or null if
   * the sun does not rise.
   */
  public static Calendar getSunrise(final int yearUTC, final int monthUTC,
      final int dateUTC, final double longitude,
      final double latitude, final double event) {
    // Calculate the mean ecliptic longitude of the sun for
    // the 0h UTC of the day of the observation
    //
    final double melots =
        calculateMeanEclipticLongitudeOfTheSun(yearUTC, monthUTC, dateUTC);

    // calculate the longitude of the perigee of the sun for
    // the year of the observation
    //
    final double elopots = calculateEclipticLongitudeOfPerigeeOfTheSun(yearUTC);

    // calculate mean anomaly of the sun
    //
    final double maots = melots - elopots;

    // calculate the elipitical longitude of the sun
    //
    final double elots = melots + 1.915 * sin(maots) + 0.020 * sin(2.0 * maots);

    // calculate the declination of the sun
    //
    final double dots = asin(sin(elots) * 0.39777);

    // calculate right ascension of the sun
    //
    final double raots = elots - atan(sin(elots * 2.0) / (23.2377 + cos(elots * 2.0)));

    // calculate equation of time
    //
    final double eot = raots - melots;

    // calculate time of sunrise
    //
    final double mtosr = 90.0 - longitude;

    // The asin yields NaN when its argument leaves [-1, 1]. That happens when the sun stays above
    // or below the event altitude all day, as at 70 N on Dec 21.
    final double tosr =
        mtosr
            - asin(tan(latitude) * tan(dots) + (event / cos(latitude))
                / cos(dots)) + eot;
    if (Double.isNaN(tosr)) {
      return null;
    }
    // New Calendar based on time UTC, set to the day of the
    // observation.
    //
    final Calendar sunrise = makeCalendar(tosr);
    // The date must be set after makeCalendar, which starts from the current date. Milliseconds
    // still come from the current clock.
    sunrise.set(Calendar.YEAR, yearUTC);
    sunrise.set(Calendar.MONTH, monthUTC - 1);
    sunrise.set(Calendar.DATE, dateUTC);
    return sunrise;
  }

  public static Calendar getSunset(final Calendar obsDate,
      final double longitude, final double latitude, final double event) {
    final int yearUTC = obsDate.get(Calendar.YEAR);
    final int monthUTC = obsDate.get(Calendar.MONTH) + 1;
    final int dateUTC = obsDate.get(Calendar.DATE);
    return getSunset(yearUTC, monthUTC, dateUTC, longitude, latitude, event);
  }

  /**
   * Returns the sunset for the given UTC date as a Calendar, or null if
   * the sun does not set.
   */
  public static Calendar getSunset(final int yearUTC, final int monthUTC,
      final int dateUTC, final double longitude,
      final double latitude, final double event) {
    // Calculate the mean ecliptic longitude of the sun for
    // the 0h UTC of the day of the observation
    //
    final double melots =
        calculateMeanEclipticLongitudeOfTheSun(yearUTC, monthUTC, dateUTC);

    // calculate the longitude of the perigee of the sun for
    // the year of the observation
    //
    final double elopots = calculateEclipticLongitudeOfPerigeeOfTheSun(yearUTC);

    // calculate mean anomaly of the sun
    //
    final double maots = melots - elopots;

    // calculate the elipitical longitude of the sun
    //
    final double elots = melots + 1.915 * sin(maots) + 0.020 * sin(2.0 * maots);

    // calculate the declination of the sun
    //
    final double dots = asin(sin(elots) * 0.39777);

    // calculate right ascension of the sun
    //
    final double raots = elots - atan(sin(elots * 2.0) / (23.2377 + cos(elots * 2.0)));

    // calculate equation of time
    //
    final double eot = raots - melots;

    // calculate time of sunset
    //
    final double mtoss = 270.0 - longitude;

    // This uses the same asin term as sunrise but added, so rise and set are symmetric about the
    // meridian time plus eot.
    final double toss =
        mtoss
            + asin(tan(latitude) * tan(dots) + (event / cos(latitude))
                / cos(dots)) + eot;

    // This is the same NaN rule as for sunrise: the sun does not cross the event altitude that
    // day.
    if (Double.isNaN(toss)) {
      return null;
    }
    // New Calendar based on time UTC, set to the day of the
    // observation.
    //
    final Calendar sunset = makeCalendar(toss);
    // The observation date replaces the current date taken from getInstance.
    sunset.set(Calendar.YEAR, yearUTC);
    sunset.set(Calendar.MONTH, monthUTC - 1);
    sunset.set(Calendar.DATE, dateUTC);
    return sunset;
  }

  /**
   * makeCalendar given a time in degrees.
   * 
   * @param time
   * @return Calendar
   */
  private static Calendar makeCalendar(final double time) {
    // 15 degrees of time make one hour. For example, 195.3 degrees gives 13.02 h, which becomes
    // 13:01:12.
    double hour = (time / 360.0) * 24.0;
    while (hour < -24) { /* fix bad input values */
      hour += 24.0;
    }
    while (hour >= 48) { /* fix bad input values */
      hour -= 24;
    }
    final double min = (hour - ((int) hour)) * 60.0;
    final double sec = (min - ((int) min)) * 60.0;

    /* Get a Calendar and set the date/time */
    final Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
    cal.set(Calendar.HOUR_OF_DAY, (int) hour);
    cal.set(Calendar.MINUTE, (int) min);
    cal.set(Calendar.SECOND, (int) sec);
    return cal;
  }

  /**
   * calculateMeanEclipticLongitudeOfTheSun
   * 
   * @param year
   * @param month
   * @param day
   * @return a double.
   */
  private static double calculateMeanEclipticLongitudeOfTheSun(final int year,
      final int month,
      final int day) {
    // Months are 1 to 12 and days start at 1, so the day is shifted to a 0-based index.
    double melots = MEAN_ECLIPTIC_LONGITUDE_OF_THE_SUN[month][day - 1];

    int y = year;
    // the corrections for Jan and Feb use the previous year
    //
    if (month == 1 || month == 2) { // Jan or Feb
      // Only the correction year is shifted. The table row still comes from the given month.
      y--;
    }

    // For 2006, century is 20 and decade is 6. The corrections are 0.064 + 0.322 - 0.339 - 0.119 =
    // -0.072, so May 19 becomes 57.093 - 0.072 = 57.021.
    final int century = y / 100;
    final int decade = y % 100;

    melots +=
        melotsNewStyleCenturyCorrectionMajor[century / 4]
            + melotsNewStyleCenturyCorrectionMinor[century % 4]
            + melotsYearCorrectionMajor[decade / 4]
            + melotsYearCorrectionMinor[decade % 4];

    return melots;
  }

  /**
   * calculateEclipticLongitudeOfPerigeeOfTheSun
   * 
   * @param year
   * @return Ecliptic Longitude of Perigee of the Sun.
   */
  private static double calculateEclipticLongitudeOfPerigeeOfTheSun(
      final int year) {
    // This uses the year as given, with no January/February shift. For 2006 the result is -2.58 +
    // 286.37 + 0.01 - 0.76 = 283.04.
    final int century = year / 100;
    final int decade = year % 100;

    final double elopots =
        elopotsCenturyCorrectionMinor[century % 4]
            + elopotsCenturyCorrectionMajor[century / 4]
            + elopotsYearCorrectionMinor[decade % 4]
            + elopotsYearCorrectionMajor[decade / 4];

    return elopots;
  }

  /**
   * Almanac's helpers are private and not visible here, so these degree-based versions are defined
   * again. MoonAlmanac uses them as well.
   */
  static double sin(final double degrees) {
    return Math.sin(degrees * (Math.PI / 180.0));
  }

  static double cos(final double degrees) {
    return Math.cos(degrees * (Math.PI / 180.0));
  }

  static double tan(final double degrees) {
    return Math.tan(degrees * (Math.PI / 180.0));
  }

  private static double atan(final double value) {
    return (180.0 / Math.PI) * Math.atan(value);
  }

  static double atan2(final double y, final double x) {
    return (180.0 / Math.PI) * Math.atan2(y, x);
  }

  static double asin(final double value) {
    return (180.0 / Math.PI) * Math.asin(value);
  }

  private static double acos(final double value) {
    return (180.0 / Math.PI) * Math.acos(value);
  }

  /**
   * Main routine for local debugging purposes.
   */
  public static void main(String[] args) {
    Calendar.getInstance(TimeZone.getTimeZone("UTC"));

    System.out.println("Sunrise: "
        + getSunrise(2006, 5, 19, -105.3, 40.0, SUNRISE).getTime());
    System.out.println("Sunset : "
        + getSunset(2006, 5, 19, -105.3, 40.0, SUNSET).getTime());

    // Find if the sun will rise on the December solstice above the Arctic
    // circle.
    //
    // Arctic Circle is 66 degrees North Latitude
    //
    final Calendar alaskaRise =
        getSunrise(2005, 12, 21, -163.0, 70.0, SunAlmanac.SUNRISE);
    final Calendar alaskaSet =
        getSunset(2005, 12, 21, -163.0, 70.0, SunAlmanac.SUNSET);
    System.out.println("AlaskaRise: "
        + (alaskaRise == null ? "The sun will not rise on this date"
            : alaskaRise.getTime()));
    System.out.println("AlaskaSet : "
        + (alaskaSet == null ? "The sun will not set on this date"
            : alaskaSet.getTime()));
    System.out.println("Moon Illumination: "
        + MoonAlmanac.getMoonIllumination(2006, 5, 25, 17, 23, 0));
  }

}
