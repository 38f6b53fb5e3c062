package edu.lorvalix.rap.util.sort;

import java.util.Comparator;
import java.util.Date;

/**
 * Orders Dates by time, oldest first when ascending, newest first otherwise.
 */
public class DateComparator implements Comparator<Date>
{
  private boolean _ascending;

  public DateComparator(boolean ascending)
  {
    _ascending = ascending;
  }

  public int compare(Date d1, Date d2)
  {
    int result = d1.compareTo(d2);
    return _ascending ? result : -result;
  }
}
