package edu.lorvalix.rap.jade.model.dataaccess;

import edu.lorvalix.rap.jade.util.JadeTimeRange;

import java.util.Date;

/**
 * A type of DataDesc which is time-based.
 *
 */
public interface TemporalDataDesc extends DataDesc
{

    /**
     * @param date the date to query.
     *
     * @return boolean    true if the data includes the given date.
     */
    boolean isTimeContained( Date date );

    /**
     * @return the latest time which the data may contain.
     */
    Date getEndTime();

    /**
     * @return the earliest time which the data may contain.
     */
    Date getStartTime();

    /**
     * @return the time which this data represents.
     */
    Date getTimeCentroid();

    /**
     * Set the forecast generation time for this DataDesc.  Null
     * property not allowed.
     *
     * @param date  the forecast generation time for this DataDesc.
     */
    void setFcstGenTime( Date date );

    /**
     * @return the forecast generation time for this DataDesc.
     */
    Date getFcstGenTime();

    /**
     * Set the valid time for this DataDesc.
     * Null property not allowed.
     *
     * @param date  the forecast valid time for this DataDesc.
     */
   void setValidTime( Date date );


  /**
   * @return the valid time for this DataDesc, or null if not defined.
   */
  Date getValidTime();

   /**
    * @return the valid time for this DataDesc, or null if not defined.
    */
   Date getValidTimeCentroid();

   /**
    * Set the time range for this DataDesc.  Null property not allowed.
    *
    * @param timeRange - the time range this DataDesc.
    */
   void setTimeRange( JadeTimeRange timeRange );

   /**
    * @return the time range for this DataDesc.
    */
   JadeTimeRange getTimeRange();
}
