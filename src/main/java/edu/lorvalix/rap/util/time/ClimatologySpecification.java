package edu.lorvalix.rap.util.time;

import edu.lorvalix.rap.util.log.Log;

import java.util.Calendar;
import java.util.HashMap;
import java.util.StringTokenizer;

public class ClimatologySpecification {

  /**
   * An hour increment
   */
  public static final String HOUR = "hour";

  /**
   * A day increment
   */
  public static final String DAY = "day";

  /**
   * A week increment
   */
  public static final String WEEK = "week";

  /**
   * A month increment
   */
  public static final String MONTH = "month";

  /**
   * Format
   */
  public static final String BROKEN_DOWN_BY = "broken down by ";

  /**
   * Format
   */
  public static final String CLIMATOLOGY_FOR = "Climatology for ";

  /**
   * Format
   */
  public static final String DIURNAL = "(diurnal)";

  /**
   * Label of the diurnal option
   */
  public static final String DIURNAL_OPTION = "Diurnal analysis";

  /**
   * Fixed year
   */
  public static final int FIXED_YEAR = 2000;

  /**
   * Format
   */
  public static final String FOR_ALL_YEARS = "for all years";

  /**
   * Format
   */
  public static final String FOR_YEARS_FROM = "for the years from ";

  /**
   * Now
   */
  public static final String NOW = "now";

  /**
   * Format
   */
  public static final String PERIOD = "period ";

  /**
   * Format
   */
  public static final String STARTING_AT = "starting at ";

  /**
   * Format
   */
  public static final String TO = "to ";

  /**
   * The set of increments
   */
  public static final String[] INCREMENT_LIST = {HOUR, DAY, WEEK, MONTH};

  /**
   * The lengths (in seconds)
   */
  public static final int[] INCREMENT_LENGTHS = {60 * 60,
                                                 24 * 60 * 60,
                                                 7 * 24 * 60 * 60,
                                                 28 * 24 * 60 * 60};

  /**
   * A mapping of increment strings to lengths
   */
  public static HashMap INCREMENT_MAP = null;

  /**
   * Default specification
   */
  public static final String DEFAULT_VALUE =
      "1 month period starting at now broken down by hour (diurnal)";

  /**
   * Holds the number of days of each month
   */
  public static int[] MONTH_NUM_DAYS = new int[]{
      31, 29, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};

  static {
    INCREMENT_MAP = new HashMap<>();
    for (int i = 0; i < INCREMENT_LIST.length; i++) {
      INCREMENT_MAP.put(INCREMENT_LIST[i], new Integer(INCREMENT_LENGTHS[i]));
    }
  }

  /**
   * If all years, else from / to year
   */
  private boolean allYears = true;

  /**
   * The breakdown increment
   */
  private String breakDownIncrement = "day";

  /**
   * Whether the period is broken down by an increment
   */
  private boolean brokenDown = true;

  /**
   * use diurnal option?
   */
  private boolean diurnal = false;

  /**
   * From year (if allYears == false)
   */
  private int fromYear = -1;

  /**
   * Number of periods
   */
  private int periodNum = 1;

  /**
   * The period increment
   */
  private String periodIncrement = MONTH;

  /**
   * The start date
   */
  private CalendarWrapper startDate =
      new ClimatologyCalendarWrapper(CalendarWrapper.now());


  /**
   * To year (if allYears == false)
   */
  private int toYear = -1;

  /**
   * No args constructor.
   */

  public ClimatologySpecification() {
    setValue(DEFAULT_VALUE);
  }

  /**
   * Constructor given a String descrip.
   *
   * @param init Description of the Parameter
   */
  public ClimatologySpecification(String init) {
    this();
    setValue(init);
  }

  /**
   * Check to see if the selected options are a viable for diurnal.
   *
   * @return The viable value
   */
  public boolean diurnalIsViableOption() {
    int periodIncrementLength = ( (Integer) INCREMENT_MAP.get(
        getPeriodIncrement())).intValue();
    float period = periodIncrementLength * getPeriodNumber();
    float breakDown = getBreakDownTotalLength();
    float dayLength = ( (Integer) INCREMENT_MAP.get(DAY)).intValue();
    float hourLength = ( (Integer) INCREMENT_MAP.get(HOUR)).intValue();
    boolean periodIsMultipleOfDay = ( (period % dayLength) == 0);
    boolean breakDownIsOneHourOrLess = (breakDown <= hourLength);
    boolean isViable = (brokenDown && periodIsMultipleOfDay &&
                        breakDownIsOneHourOrLess);
    return isViable;
  }

  /**
   * Gets the absoluteEndDate attribute of the ClimatologySpecification object
   *
   * @return   The absoluteEndDate value
   */
  public CalendarWrapper getAbsoluteEndDate() {
    int toYear = getToYear();
    CalendarWrapper endDate = new CalendarWrapper(getEndDate());
    endDate.set(Calendar.YEAR, toYear);
    return endDate;
  }

  /**
   * Gets the absoluteStartDate attribute of the ClimatologySpecification
   * object
   *
   * @return   The absoluteStartDate value
   */
  public CalendarWrapper getAbsoluteStartDate() {
    int fromYear = getFromYear();
    CalendarWrapper startDateCopy = new CalendarWrapper(startDate);
    startDateCopy.set(Calendar.YEAR, fromYear);
    return startDateCopy;
  }

  /**
   * If all years, else from / to year
   *
   * @return   The allYears value
   */
  public boolean getAllYears() {
    return allYears;
  }

  /**
   * The breakdown increment
   *
   * @return   The breakDownIncrement value
   */
  public String getBreakDownIncrement() {
    return breakDownIncrement;
  }

  /**
   * Gets the breakDownList attribute of the ClimatologySpecification object
   * Return the breakdown list (less than or equal to the period)
   *
   * @return   The breakDownList value
   */
  public String[] getBreakDownList() {
    String periodInc = getPeriodIncrement();
    int indexOfIncrement = -1;
    for (int i = 0; i < INCREMENT_LIST.length; i++) {
      if (INCREMENT_LIST[i].equals(periodInc)) {
        indexOfIncrement = i;
        break;
      }
    }
    String[] retVal = new String[indexOfIncrement + 1];
    for (int i = 0; i <= indexOfIncrement; i++) {
      retVal[i] = INCREMENT_LIST[i];
    }
    return retVal;
  }

  /**
   * Gets the breakDownTotalLength attribute of the ClimatologySpecification
   * object
   *
   * @return   The breakDownTotalLength value
   */
  public int getBreakDownTotalLength() {
    int breakDownIncrementLength = ( (Integer) INCREMENT_MAP.get(
        getBreakDownIncrement())).intValue();
    return breakDownIncrementLength;
  }

  /**
   * Whether the period is broken down by an increment
   *
   * @return   The brokenDown value
   */
  public boolean getBrokenDown() {
    return brokenDown;
  }

  private int getCalendarField(String periodInc) {
    if (HOUR.equals(periodInc)) {
      return (Calendar.HOUR);
    }
    if (DAY.equals(periodInc)) {
      return (Calendar.DAY_OF_YEAR);
    }
    if (WEEK.equals(periodInc)) {
      return (Calendar.WEEK_OF_YEAR);
    }
    if (MONTH.equals(periodInc)) {
      return (Calendar.MONTH);
    }
    return -1;
  }

  /**
   * use diurnal option?
   *
   * @return   The diurnal value
   */
  public boolean getDiurnal() {
    return diurnal;
  }

  /**
   * The end date
   *
   * @return   The endDate value
   */
  public CalendarWrapper getEndDate() {
    CalendarWrapper endDate = new ClimatologyCalendarWrapper(startDate);
    int field = getCalendarField(getPeriodIncrement());
    int amount = getPeriodNumber();
    endDate.add(field, amount);
    // Step back one second so the end is the last second of the period
    endDate.add(Calendar.SECOND, -1);
    if (breakDownIncrement.equals(MONTH)) {
      int numDays = MONTH_NUM_DAYS[endDate.getMonth()];
      endDate.set(Calendar.DAY_OF_MONTH, numDays);
      endDate.set(Calendar.HOUR_OF_DAY, 23);
      endDate.set(Calendar.MINUTE, 59);
      endDate.set(Calendar.SECOND, 59);
    }
    return endDate;
  }

  /**
   * From year (if allYears == false)
   *
   * @return   The fromYear value
   */
  public int getFromYear() {
    if (fromYear == -1) {
      fromYear = 1970;
    }
    return fromYear;
  }

  /**
   * The period increment
   *
   * @return   The periodIncrement value
   */
  public String getPeriodIncrement() {
    return periodIncrement;
  }

  /**
   * Number of periods
   *
   * @return   The periodNumber value
   */
  public int getPeriodNumber() {
    return periodNum;
  }

  /**
   * Gets the periodTotalLength attribute of the ClimatologySpecification
   * object
   *
   * @return   The periodTotalLength value
   */
  public int getPeriodTotalLength() {
    long startLong = getStartDate().getTime();
    long endLong = getEndDate().getTime();
    long delta = endLong - startLong;
    return (int) delta + 1;
  }

  /**
   * The start date
   *
   * @return   The startDate value
   */
  public CalendarWrapper getStartDate() {
    return startDate;
  }

  /**
   * To year (if allYears == false)
   *
   * @return   The toYear value
   */
  public int getToYear() {
    if (toYear == -1) {
      toYear = CalendarWrapper.now().getYear();
    }
    return toYear;
  }

  /**
   * If all years, else from / to year
   *
   * @param allOfEm If all years, else from / to year
   */
  public void setAllYears(boolean allOfEm) {
    allYears = allOfEm;
  }

  /**
   * The breakdown increment
   *
   * @param breakDownInc The breakdown increment
   */
  public void setBreakDownIncrement(String breakDownInc) {
    breakDownIncrement = breakDownInc;
    if (breakDownIncrement.equals(MONTH)) {
      ClimatologyCalendarWrapper cal = (ClimatologyCalendarWrapper) getStartDate();
      cal.set(Calendar.HOUR_OF_DAY, 0);
      cal.set(Calendar.MONTH, cal.getMonth());
      cal.set(Calendar.DATE, 1);
      setStartDate(cal);
    }
    if (breakDownIncrement.equals(WEEK)) {
      ClimatologyCalendarWrapper cal = (ClimatologyCalendarWrapper) getStartDate();
      cal.set(Calendar.HOUR_OF_DAY, 0);
      setStartDate(cal);
    }
    if (breakDownIncrement.equals(DAY)) {
      ClimatologyCalendarWrapper cal = (ClimatologyCalendarWrapper) getStartDate();
      cal.set(Calendar.HOUR_OF_DAY, 0);
      setStartDate(cal);
    }
  }

  /**
   * Sets the breakDownIncrement attribute of the ClimatologySpecification
   * object to the period increment
   */
  public void setBreakDownIncrement() {
    String periodInc = getPeriodIncrement();
    int indexOfIncrement = -1;
    for (int i = 0; i < INCREMENT_LIST.length; i++) {
      if (INCREMENT_LIST[i].equals(periodInc)) {
        indexOfIncrement = i;
        break;
      }
    }
    breakDownIncrement = INCREMENT_LIST[indexOfIncrement];
    setBreakDownIncrement(breakDownIncrement);
  }

  /**
   * Whether the period is broken down by an increment
   *
   * @param broke Whether the period is broken down by an increment
   */
  public void setBrokenDown(boolean broke) {
    brokenDown = broke;
  }

  /**
   * use diurnal option?
   *
   * @param useDiurnal The new diurnal value
   */
  public void setDiurnal(boolean useDiurnal) {
    diurnal = useDiurnal;
  }

  /**
   * From year (if allYears == false)
   *
   * @param year From year (if allYears == false)
   */
  public void setFromYear(int year) {
    fromYear = year;
  }

  /**
   * The period increment
   *
   * @param periodInc The period increment
   */
  public void setPeriodIncrement(String periodInc) {
    periodIncrement = periodInc;
  }

  /**
   * Number of periods
   *
   * @param periodNumber Number of periods
   */
  public void setPeriodNumber(int periodNumber) {
    periodNum = periodNumber;
  }

  /**
   * The start date
   *
   * @param start The start date
   */
  public void setStartDate(CalendarWrapper start) {
    startDate = start;
  }

  /**
   * To year (if allYears == false)
   *
   * @param year To year (if allYears == false)
   */
  public void setToYear(int year) {
    toYear = year;
  }

  /**
   * Sets the value of the ClimatologySpecification <code>Object</code>.
   *
   * @param o The new value
   */
  public void setValue(Object o) {
    if (o == null) {
      return;
    }
    if (o instanceof String
        || o instanceof ClimatologySpecification) {
      String theString = o.toString();
      String tokeString = null;
      if (theString.equals("")) {
        theString = DEFAULT_VALUE;
        periodNum = 1;
        periodIncrement = MONTH;
        startDate = new ClimatologyCalendarWrapper(CalendarWrapper.now());
        breakDownIncrement = DAY;
        fromYear = -1;
        toYear = -1;
        allYears = true;
        brokenDown = true;
        diurnal = false;
        return;
      }
      try {
        StringTokenizer toke = new StringTokenizer(theString);
        String periodNumString = tokeString = toke.nextToken();
        periodNum = Integer.parseInt(periodNumString);
        periodIncrement = toke.nextToken();
        tokeString = toke.nextToken();
        tokeString = toke.nextToken();
        tokeString = toke.nextToken();
        tokeString = toke.nextToken();
        if (tokeString.equals(NOW)) {
          startDate = new ClimatologyCalendarWrapper(CalendarWrapper.now());
          startDate.set(Calendar.HOUR_OF_DAY, 0);
          startDate.set(Calendar.MINUTE, 0);
          startDate.set(Calendar.SECOND, 0);
        } else {
          String startString = tokeString;
          tokeString = toke.nextToken();
          startString += " " + tokeString;
          tokeString = toke.nextToken();
          startString += " " + tokeString;
          startDate = ClimatologyCalendarWrapper.
              makeClimatologyCalendarWrapper(startString);
        }
        if (toke.hasMoreTokens()) {
          tokeString = toke.nextToken();
        } else {
          tokeString = null;
        }
        brokenDown = false;
        allYears = true;
        diurnal = false;
        fromYear = -1;
        toYear = -1;
        if ( (tokeString != null) && tokeString.equals("broken")) {
          brokenDown = true;
          tokeString = toke.nextToken();
          tokeString = toke.nextToken();
          breakDownIncrement = toke.nextToken();
          if (toke.hasMoreTokens()) {
            tokeString = toke.nextToken();
          } else {
            tokeString = null;
          }
          if ( (tokeString != null) && tokeString.equals(DIURNAL)) {
            diurnal = true;
            if (toke.hasMoreTokens()) {
              tokeString = toke.nextToken();
            } else {
              tokeString = null;
            }
          }
        }
        if (tokeString != null) {
          allYears = false;
          tokeString = toke.nextToken();
          tokeString = toke.nextToken();
          tokeString = toke.nextToken();
          String fromYearString = toke.nextToken();
          fromYear = Integer.parseInt(fromYearString);
          tokeString = toke.nextToken();
          String toYearString = toke.nextToken();
          toYear = Integer.parseInt(toYearString);
        }
      } catch (Throwable t) {
        Log.error("ClimatologySpecification.setValue() cant parse stuff", t);
        periodNum = 1;
        periodIncrement = MONTH;
        startDate = new ClimatologyCalendarWrapper(CalendarWrapper.now());
        breakDownIncrement = DAY;
        fromYear = -1;
        toYear = -1;
        allYears = true;
        brokenDown = true;
        diurnal = false;
      }
      if (diurnal && (!diurnalIsViableOption())) {
        diurnal = false;
      }
    }
  }

  /**
   * Return a string version of this app.
   *
   * @return The stringDesc value
   */
  @Override
  public String toString() {
    StringBuffer sb = new StringBuffer("");
    sb.append(periodNum + "");
    sb.append(" " + periodIncrement + " " + PERIOD + STARTING_AT);
    sb.append(startDate.toString());
    if (brokenDown) {
      sb.append(" " + BROKEN_DOWN_BY + breakDownIncrement);
    }
    // check to make sure this is valid
    if (diurnal && (!diurnalIsViableOption())) {
      diurnal = false;
    }
    if (diurnal) {
      sb.append(" " + DIURNAL);
    }
    if (!allYears) {
      sb.append(" " + FOR_YEARS_FROM + fromYear + " " + TO + toYear);
    }
    return sb.toString();
  }
}
