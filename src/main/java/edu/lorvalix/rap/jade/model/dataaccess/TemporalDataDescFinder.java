package edu.lorvalix.rap.jade.model.dataaccess;

import edu.lorvalix.rap.jade.util.JadeTimeRange;

/**
 * An object which provides time-sensitive instances of <code>DataDesc</code>
 * objects. Subclasses must provide the logic for producing or finding time-based datasets
 * which apply to the established <code>TimeRange</code>.
 *
 */
public interface TemporalDataDescFinder extends DataDescFinderIF
{
   /**
    * Set the current TimeRange for this Finder.  Default to
    * this timeRange.
    * @param timeRange
    */
   void setTimeRange( JadeTimeRange timeRange );
   
   /**
    * Return the current TimeRange for this Finder.  Default implementation
    * returns last value passed to setTimeRange(TimeRange).
    * @return TimeRange, or null if none has been set yet.
    */
   JadeTimeRange getTimeRange();
}
