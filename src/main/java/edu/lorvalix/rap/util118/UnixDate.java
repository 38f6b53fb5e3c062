/*
 * Wraps java.util.Date so it can be built from Unix seconds, from GMT calendar fields with a
 * 1-based month, or from a Calendar.
 */
package edu.lorvalix.rap.util118;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class
UnixDate
  extends Date
{

public
UnixDate (long time)
{
  // Date counts milliseconds, so seconds are scaled; for example, 5 becomes 5000.
  super (time*1000);
}

/**
 @param year The year (1992 e.g.)
 @param month The month number (January is month 1)
 */
public
UnixDate (int year, int month, int day, int hour, int min, int sec)
{
  super ();
  Calendar calendar = Calendar.getInstance (TimeZone.getTimeZone ("GMT"));
  calendar.set (year, month-1, day, hour, min, sec);
  // Clears the milliseconds kept from getInstance's current time, so equal fields give equal
  // times.
  calendar.set (Calendar.MILLISECOND, 0);
  Date new_date = calendar.getTime ();
  if (calendar.getTimeZone().inDaylightTime (new_date)) {
    setTime (calendar.getTime().getTime() + 3600*1000);
  }
  else
    setTime (calendar.getTime().getTime());
}

public
UnixDate (Calendar c)
{
  super ();
  setTime (c.getTime().getTime());
}

}
