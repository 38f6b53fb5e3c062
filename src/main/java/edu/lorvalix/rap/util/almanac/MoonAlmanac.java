package edu.lorvalix.rap.util.almanac;

import static edu.lorvalix.rap.util.almanac.SunAlmanac.asin;
import static edu.lorvalix.rap.util.almanac.SunAlmanac.atan2;
import static edu.lorvalix.rap.util.almanac.SunAlmanac.cos;
import static edu.lorvalix.rap.util.almanac.SunAlmanac.sin;
import static edu.lorvalix.rap.util.almanac.SunAlmanac.tan;

import edu.lorvalix.rap.util118.UDate;

/**
 * MoonAlmanac provides calculations for the illuminated fraction of the
 * moon and for moonrise/moonset. It uses the low-precision series for the
 * moon's position (good to a few tenths of a degree), which is enough for
 * times to within a few minutes.
 */
public class MoonAlmanac extends Almanac {

  /**
   * Julian day of the J2000.0 epoch.
   */
  private static final double J2000 = 2451545.0;

  /**
   * Step, in hours, of the search for horizon crossings over the day.
   */
  private static final double SEARCH_STEP_HOURS = 1.0 / 6.0;

  /**
   * Returns the illuminated fraction of the moon's disk, in percent
   * (0 at new moon, 100 at full moon) rounded to a tenth, for the given
   * UTC time.
   */
  public static double getMoonIllumination(final int yearUTC,
      final int monthUTC, final int dateUTC, final int hourUTC,
      final int minuteUTC, final int secondUTC) {
    final double jd = julianDay(yearUTC, monthUTC, dateUTC,
        hourUTC + minuteUTC / 60.0 + secondUTC / 3600.0);
    final double t = (jd - J2000) / 36525.0;

    // mean elongation of the moon, mean anomaly of the sun and mean anomaly
    // of the moon
    //
    final double d = 297.8501921 + 445267.1114034 * t;
    final double m = 357.5291092 + 35999.0502909 * t;
    final double mp = 134.9633964 + 477198.8675055 * t;

    // phase angle (sun - moon - earth)
    //
    final double i = 180.0 - d
        - 6.289 * sin(mp)
        + 2.100 * sin(m)
        - 1.274 * sin(2.0 * d - mp)
        - 0.658 * sin(2.0 * d)
        - 0.214 * sin(2.0 * mp)
        - 0.110 * sin(d);

    // illuminated fraction
    //
    final double k = (1.0 + cos(i)) / 2.0;
    return Math.round(k * 1000.0) / 10.0;
  }

  /**
   * Returns the times of moonrise and moonset on the given UTC date at the
   * given place (longitude east positive, latitude north positive), as
   * { rise, set } in hours UT. An entry is NaN when the moon does not rise
   * (or set) during that UTC day.
   */
  public static double[] getMoonriseset(final int yearUTC, final int monthUTC,
      final int dateUTC, final double longitude, final double latitude) {
    final double jd0 = julianDay(yearUTC, monthUTC, dateUTC, 0.0);
    double rise = Double.NaN;
    double set = Double.NaN;

    // Walk through the day and find where the altitude above the moon's
    // horizon altitude changes sign; interpolate linearly within the step.
    //
    double hour = 0.0;
    double prev = altitudeAboveHorizon(jd0, longitude, latitude);
    while (hour < 24.0 && (Double.isNaN(rise) || Double.isNaN(set))) {
      final double next = Math.min(hour + SEARCH_STEP_HOURS, 24.0);
      final double cur =
          altitudeAboveHorizon(jd0 + next / 24.0, longitude, latitude);
      if (prev < 0.0 && cur >= 0.0 && Double.isNaN(rise)) {
        rise = hour + (next - hour) * (-prev / (cur - prev));
      } else if (prev >= 0.0 && cur < 0.0 && Double.isNaN(set)) {
        set = hour + (next - hour) * (prev / (prev - cur));
      }
      prev = cur;
      hour = next;
    }
    return new double[] { rise, set };
  }

  /**
   * Formats hours as "HH:MM UT", or "N/A" for NaN.
   */
  public static String hmString(final double hours) {
    if (Double.isNaN(hours)) {
      return "N/A";
    }
    int minutes = (int) Math.round(hours * 60.0);
    minutes = ((minutes % 1440) + 1440) % 1440;
    return String.format("%02d:%02d UT", minutes / 60, minutes % 60);
  }

  /**
   * Altitude of the moon's centre minus the altitude at which its upper
   * limb touches the horizon (parallax, semi-diameter and refraction), in
   * degrees.
   */
  private static double altitudeAboveHorizon(final double jd,
      final double longitude, final double latitude) {
    final double t = (jd - J2000) / 36525.0;

    // ecliptic longitude, latitude and horizontal parallax of the moon
    //
    final double lambda = 218.32 + 481267.881 * t
        + 6.29 * sin(135.0 + 477198.87 * t)
        - 1.27 * sin(259.3 - 413335.36 * t)
        + 0.66 * sin(235.7 + 890534.22 * t)
        + 0.21 * sin(269.9 + 954397.74 * t)
        - 0.19 * sin(357.5 + 35999.05 * t)
        - 0.11 * sin(186.5 + 966404.03 * t);
    final double beta = 5.13 * sin(93.3 + 483202.02 * t)
        + 0.28 * sin(228.2 + 960400.89 * t)
        - 0.28 * sin(318.3 + 6003.15 * t)
        - 0.17 * sin(217.6 - 407332.21 * t);
    final double parallax = 0.9508
        + 0.0518 * cos(135.0 + 477198.87 * t)
        + 0.0095 * cos(259.3 - 413335.36 * t)
        + 0.0078 * cos(235.7 + 890534.22 * t)
        + 0.0028 * cos(269.9 + 954397.74 * t);

    // right ascension and declination
    //
    final double obliquity = 23.4393 - 0.0130 * t;
    final double ra = atan2(sin(lambda) * cos(obliquity)
        - tan(beta) * sin(obliquity), cos(lambda));
    final double dec = asin(sin(beta) * cos(obliquity)
        + cos(beta) * sin(obliquity) * sin(lambda));

    // local hour angle from the Greenwich mean sidereal time
    //
    final double gmst = 280.46061837 + 360.98564736629 * (jd - J2000);
    final double ha = gmst + longitude - ra;

    final double altitude = asin(sin(latitude) * sin(dec)
        + cos(latitude) * cos(dec) * cos(ha));
    return altitude - (0.7275 * parallax - 0.5667);
  }

  /**
   * Julian day for a Gregorian calendar date and a UT time in hours. UDate's
   * day number starts at noon, so midnight is half a day earlier.
   */
  private static double julianDay(final int year, final int month,
      final int day, final double hour) {
    return new UDate(year, month, day).getJulian() - 0.5 + hour / 24.0;
  }

}
