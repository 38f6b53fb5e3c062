/*
 * Keeps, per key, a running count and a running average of long values, both guarded by the
 * object's lock so several threads can update them.
 */
package edu.lorvalix.rap.jade.util;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

public class Statistics
{
  private Map _statsMap;
  private Map _averagesMap;

  public Statistics()
  {
    _statsMap = new HashMap();
    _averagesMap = new HashMap();
  }

  public synchronized double addValueToAverage( Object key, long value )
  {
    StatisticalAverage sa = (StatisticalAverage) _averagesMap.get( key );

    if ( sa == null )
    {
      sa = new StatisticalAverage();
      _averagesMap.put( key, sa );
    }

    return sa.addValue(value);
  }

  public synchronized double getCurrentAverage( Object key )
  {
    StatisticalAverage sa = (StatisticalAverage) _averagesMap.get( key );
    if ( sa == null )
    {
      // Unknown keys give NaN here, while getStatistic gives 0.
      return Double.NaN;
    }

    return sa.getCurrentAverage();
  }

  public synchronized long getStatistic( Object key )
  {
    Long statistic = (Long) _statsMap.get( key );
    if ( statistic == null )
    {
      return 0;
    }

    return statistic.longValue();
  }

  public synchronized void incrementStatistic( Object key )
  {
    // Calls the synchronized getter while already holding the same lock, which Java allows because
    // the lock is reentrant.
    long statistic = getStatistic( key );
    _statsMap.put( key, new Long( statistic + 1 ) );
  }

  private class StatisticalAverage
  {
    private double _curAverage;
    private long _numValues = 0;

    private double getCurrentAverage()
    {
      return _curAverage;
    }

    private long getNumValues()
    {
      return _numValues;
    }

    private synchronized double addValue( long value )
    {
      // The new average is the stored average times the count plus the new value, divided by the
      // new count and rounded half-up to 2 decimals: with 1.0 over 2 values, adding 2 gives 4/3 =
      // 1.33, and later averages start from that rounded value.
      BigDecimal total = new BigDecimal( _curAverage + "" );
      total = total.multiply( new BigDecimal( _numValues + "" ) );

      total = total.add( new BigDecimal( value + "" ) );
      _numValues++;

      BigDecimal newAverage = total.divide( new BigDecimal( _numValues + "" ), 2,
                                            BigDecimal.ROUND_HALF_UP );

      _curAverage = newAverage.doubleValue();

      return _curAverage;
    }
  }
}
