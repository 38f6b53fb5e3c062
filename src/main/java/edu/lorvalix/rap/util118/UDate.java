package edu.lorvalix.rap.util118;

import java.util.Date;

/**
 A date class with capabilities beyond java.util.Date.
<p>
 The UDate class internally stores time using two variables: the
 julian day and the seconds that have passed since midnight of that
 julian day.  The conversion to and from year, month and day takes
 care of the jump in October 1582 where the gregorian calendar system
 was instituted.
 <p>
 Note that the Julian day defines Greenwich Mean Time as their midnight.
 So, if you are in a timezone where your GMT difference is +5 hours, your
 Julian days will come after mine.
*/
public class
UDate
  implements Cloneable
{

/**
 The main function shows off the functionality of the class,
 then keeps running forever.
 */
public static void
main (String args[])
{
  UDate d = new UDate();
  System.out.println ("todays date is " + d);
  UDate d1 = new UDate (900950400);
  boolean before = d.isBefore (d1);
  System.out.println ("" + d + " is before " + d1 + "? " + before);
  System.out.println ("julian day is " + d.getJulian ());
  for (int i=0;  i<12;  i++) {
    d.addMonths (-1);
    System.out.println ("1 month earlier is " + d);
    for (int j=0;  j<1E07;  j++)
      ;
  }
  while (true) {
    int i = 1;
  }
}

/**
 * Julian day number of 1 Jan 1970. The seconds constructor and toUnixTime count days from it.
 */
private static int JULIAN_1970 = 2440588;
private static int JGREG = 2299161; // first day of gregorian calendar, 1582.10.15 12:00.00 GMT

private static String month_name[] =
  { "Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec" };

/**
 Seconds since midnight GMT.
 */
private int sec_of_day;

/**
 Julian day number.
 */
private int julian_day;

public
UDate ()
{
  // Date's getters give local time, so the fields are built as local time and then shifted to GMT.
  Date today = new Date ();
  int ymdhms[] = new int[6];
  ymdhms[0] = today.getYear () + 1900;
  ymdhms[1] = today.getMonth () + 1;
  ymdhms[2] = today.getDate ();
  ymdhms[3] = today.getHours ();
  ymdhms[4] = today.getMinutes ();
  ymdhms[5] = today.getSeconds ();
  setSecsDays (ymdhms);
  // getTimezoneOffset is the minutes to add to local time to reach GMT. For example, 300 at GMT-5
  // turns 19:00 into 00:00 of the next day.
  int offset = today.getTimezoneOffset ();
  addMinutes (offset);
}

/**
 The hour, minute, and second is set to 0.
 */
public
UDate (int year, int month_num, int day)
{
  this (year, month_num, day, 0, 0, 0);
}

public
UDate (int year, int month_num, int day, int hour, int minute, int second)
{
  int ymdhms[] = new int[6];
  ymdhms[0] = year;
  ymdhms[1] = month_num;
  ymdhms[2] = day;
  ymdhms[3] = hour;
  ymdhms[4] = minute;
  ymdhms[5] = second;
  setSecsDays (ymdhms);
}

/**
 Specify the month as English name, e.g. "Jan" for January.
 */
public
UDate (int year, String month_name, int day, int hour, int minute, int second)
{
  int month_num = get_month_num (month_name);
  int ymdhms[] = new int[6];
  ymdhms[0] = year;
  ymdhms[1] = month_num;
  ymdhms[2] = day;
  ymdhms[3] = hour;
  ymdhms[4] = minute;
  ymdhms[5] = second;
  setSecsDays (ymdhms);
}

/*
 Can be used for seconds since 1970.
 */
public
UDate (int cal_secs)
{
  // Example: 90000 seconds is one day after 1970 plus 3600 seconds, giving julian_day 2440589 at
  // 01:00 GMT.
  int days_since_1970 = cal_secs / 86400;
  julian_day = JULIAN_1970 + days_since_1970;
  sec_of_day = cal_secs - (days_since_1970 * 86400);
}

public static String
leadingZero (int val)
{
  // Pads only values below 10, so 7 gives 07 and 12 stays 12.
  String result = "" + val;
  if (val < 10)
    result = "0" + val;
  return result;
}

public static int
get_month_num (String m_name)
{
  int i;
  for (i=0;  
       (i<month_name.length) && 
       (!month_name[i].equalsIgnoreCase (m_name));
       i++)
    ;
  // Matching ignores case, and a name not in the table gives 13.
  return i+1;
}

public void
addMinutes (int m)
{
  if (m == 0)
    return;
  // The loops carry whole days so sec_of_day stays in 0..86399. For example, 86000 plus 10 minutes
  // is 86600, which becomes 200 on the next day.
  sec_of_day = sec_of_day + (m*60);
  while (sec_of_day > (3600*24 - 1)) {
    sec_of_day = sec_of_day - (3600*24);
    julian_day++;
  }
  while (sec_of_day < 0) {
    sec_of_day = sec_of_day + (3600*24);
    julian_day--;
  }
}

/** 
 Add hours, negative number for going before in time.
 */
public void
addHours (int h)
{
  if (h == 0)
    return;
  // Same day carry as addMinutes.
  sec_of_day = sec_of_day + (h*3600);
  while (sec_of_day > (3600*24 - 1)) {
    sec_of_day = sec_of_day - (3600*24);
    julian_day++;
  }
  while (sec_of_day < 0) {
    sec_of_day = sec_of_day + (3600*24);
    julian_day--;
  }
}

/** 
 Add days, negative number for going before in time.
 */
public void
addDays (int n)
{
  if (n == 0)
    return;
  // The time of day is unchanged.
  julian_day = julian_day + n;
}

/** 
 Add months, negative number for going before in time.
 */
public void
addMonths (int m)
{
  if (m == 0)
    return;
  int ymd[] = fromJulian ();
  int year = ymd[0];
  int month = ymd[1];
  int day = ymd[2];
  // Java division truncates toward zero, so -14 splits into -1 year and -2 months, and March 2000
  // then gives January 1999.
  int years_to_add = m/12;
  int months_to_add = m - (years_to_add * 12);
  year = year + years_to_add;
  month = month + months_to_add;
  if (month > 12) {
    month = month - 12;
    year++;
  }
  else if (month < 1) {
    month = month + 12;
    year--;
  }
  // The day is kept even if the target month is shorter, and toJulian rolls it forward, so Feb 31
  // lands on Mar 3 in a non-leap year. Only julian_day changes, so the time of day is kept.
  ymd[0] = year;
  ymd[1] = month;
  ymd[2] = day;
  setJulian (ymd);
}

/**
 The two dates must have the exact same number of seconds
 from midnight GMT.
 */
public boolean
equals (UDate other)
{
  return (sec_of_day == other.sec_of_day) &&
    (julian_day == other.julian_day);
}

public int
getHour ()
{
  return sec_of_day / 3600;
}

public int
getMinute ()
{
  // Example: 3725 seconds gives hour 1, minute 2, second 5.
  return (sec_of_day - (getHour ()*3600)) / 60;
}

public int
getSecond ()
{
  return sec_of_day - (60*getMinute ()) - (3600*getHour ());
}

public int
getDay ()
{
  int r[] = fromJulian ();
  return r[2];
}

public int
getJulian ()
{
  return julian_day;
}

/**
 Get the month number, January is 1.
 */
public int
getMonth ()
{
  int r[] = fromJulian ();
  return r[1];
}

public String
getMonthName ()
{
  int r[] = fromJulian ();
  return month_name[r[1]-1];
}

public int
getSecs ()
{
  return sec_of_day;
}

public int
getYear ()
{
  int r[] = fromJulian ();
  return r[0];
}

public int
weekday ()
{
  // 0 is Sunday: 1 Jan 1970 (day 2440588) was a Thursday and gives 4.
  return (julian_day+1) % 7;
}

/**
 Calculates (this-b), only the number of whole days
 is counted.  Any hours, minutes or seconds are not counted in
 the number of "days between".
 */
public int
daysBetween (UDate b)
{
  return julian_day - b.julian_day;
}

public int
secsAfter (UDate b)
{
  int secs_between_days = daysBetween (b) * (3600*24);
  return (secs_between_days + sec_of_day - b.sec_of_day);
}

public boolean
isBefore (UDate u)
{
  boolean before = false;
  // Days decide first, and seconds only break a tie. Equal dates give false.
  int day_dif = julian_day - u.julian_day;
  if (day_dif < 0)
    before = true;
  else if (day_dif > 0)
    before = false;
  else {
    int sec_dif = sec_of_day - u.getSecs ();
    if (sec_dif < 0)
      before = true;
  }
  return before;
}

public boolean
isAfter (UDate u)
{
  boolean after = false;
  int day_dif = julian_day - u.julian_day;
  if (day_dif > 0)
    after = true;
  else if (day_dif < 0)
    after = false;
  else {
    int sec_dif = sec_of_day - u.getSecs ();
    if (sec_dif > 0)
      after = true;
  }
  return after;
}

public String
toString ()
{
  return leadingZero (getDay ()) + "-" +
    month_name[getMonth ()-1] + "-" + getYear () + " " +
    leadingZero (getHour ()) + ":" +
    leadingZero (getMinute ()) + ":" +
    leadingZero (getSecond ());
}

public String
shortString ()
{
  int short_year = getYear () - 1900;
  // Gives two digits for years 1900 to 2099, so 2005 gives 05.
  if (short_year >= 100)
    short_year = short_year - 100;
  return leadingZero (getMonth ()) + "/" +
    leadingZero (getDay()) + "/" +
    leadingZero (short_year) + " " +
    leadingZero (getHour()) +
    leadingZero (getMinute());
}

/**
 Form string 1810
 */
public String
getHHMM ()
{
  return leadingZero (getHour()) +
    leadingZero (getMinute());
}

/**
 Form string 10/10/99 10
 */
public String
getMMDDYYHH ()
{
  // substring(2) drops the first two characters of the year, so 1999 gives 99. The year needs at
  // least three digits.
  return leadingZero (getMonth()) + "/" +
    leadingZero (getDay()) + "/" +
    Integer.toString (getYear()).substring(2) + " " +
    leadingZero (getHour());
}

/**
 Form string 13:01Z 10/10/99 
 */
public String
getHHMMZMMDDYY ()
{
  int short_year = getYear () - 1900;
  if (short_year >= 100)
    short_year = short_year - 100;
  return leadingZero (getHour()) + ":" +
    leadingZero (getMinute()) + "Z " +
    leadingZero (getMonth()) + "/" +
    leadingZero (getDay()) + "/" +
    leadingZero (short_year);
}

public Object
clone ()
{
  try {
    // Both fields are ints, so the field copy is independent of the source. The class implements
    // Cloneable, so the catch does not run.
    return super.clone ();
  }
  catch (CloneNotSupportedException e) {
    return null;
  }
}

/**
 @param ymdhms Six integers: 0-year 1-month 2-day 3-hour 4-min 5-sec
 */
private void
setSecsDays (int ymdhms[])
{
  julian_day = toJulian (ymdhms);
  sec_of_day = ymdhms[5] + (60*ymdhms[4]) + (3600*ymdhms[3]);
}

private void
setJulian (int ymd[])
{
  julian_day = toJulian (ymd);
}

/**
 Get number of seconds since January 1 1970.
 <p>
 Warning, this function silently returns 0 if the
 date is before January 1 1970.
 */
public int
toUnixTime ()
{
  int days_since_1970 = julian_day - JULIAN_1970;
  if (days_since_1970 < 0)
    return 0;
  int secSince1970 = days_since_1970 * 86400;
  return secSince1970 + sec_of_day;
}

private int
toJulian (int ymdhms[])
{
  int year = ymdhms[0];
  int month = ymdhms[1];
  int day = ymdhms[2];
  int jy = year;
  // There is no year 0: -1 means 1 BC, so negative years are shifted up by one. fromJulian undoes
  // this.
  if (year < 0)
    jy++;
  int jm = month;
  // January and February count as months 14 and 15 of the previous year, so a leap day falls at
  // the end of the counted year.
  if (month > 2)
    jm++;
  else
    {
      jy--;
      jm = jm + 13;
    }
  int jul = (int)(Math.floor(365.25*jy) + Math.floor(30.6001*jm) + day + 1720995L);
  // IGREG is 15 Oct 1582 in the same day+31*(month+12*year) form used below. That form orders
  // dates but is not a day count.
  int IGREG = 15 + 31*(10+12*1582);
  if (day+31*(month+12*year) >= IGREG) 
    {
      int ja = (int)(0.01*jy);
      // Gregorian correction: ja is the century, and 2 - ja + ja/4 removes century leap days not
      // divisible by 400. For March 2000 it is -13.
      jul = jul + 2 - ja + (int)(0.25*ja);
    }
  return jul;
}

/**
 @return Three integers, year month day in order from 0-2
 */
private int[]
fromJulian ()
{
  int j = julian_day;
  int result[] = new int[3];
  int ja = j;
  // Days from JGREG on are read as Gregorian dates, and earlier ones as Julian calendar dates.
  if (j >= JGREG) 
    {
      int jalpha = (int)(((float)(j-1867216)-0.25)/36524.25);
      ja = ja + 1 + jalpha - (int)(0.25*jalpha);
    }
  int jb = ja + 1524;
  int jc = (int)(6680.0 + ((float)(jb-2439870)-122.1)/365.25);
  int jd = (int) (365*jc + (0.25*jc));
  int je = (int)((jb-jd)/30.6001);
  int day = jb-jd-(int)(30.6001*je);
  int month = je-1;
  if (month > 12) month = month-12;
  int year = jc-4715;
  // Months 3 to 12 belong to the year before jc-4715.
  if (month > 2) year--;
  // Skips year 0 to match toJulian, so the year before 1 is -1.
  if (year <= 0) year--;
  result[0] = year;
  result[1] = month;
  result[2] = day;
  return result;
}

}
