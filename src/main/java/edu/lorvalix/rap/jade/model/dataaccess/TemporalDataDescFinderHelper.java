package edu.lorvalix.rap.jade.model.dataaccess;

import edu.lorvalix.rap.jade.util.JadeTimeRange;
import edu.lorvalix.rap.util.misc.EqualsUtil;

import java.util.List;
import java.util.logging.Logger;

/**
 * Defines a abstract class for use by time-sensitive DataDescFinders.
 *
 */
public abstract class TemporalDataDescFinderHelper
                                                    extends DataDescFinderHelper
{
   private static final Logger _log = Logger.getLogger( TemporalDataDescFinderHelper.class.getName() );
   
   protected JadeTimeRange _timeRange;
   
   /**
    * Constructor for the TemporalDataDescFinderHelper.
    * @param finder The associated finder; must be a DataDescFinder.
    */
   public TemporalDataDescFinderHelper( TemporalDataDescFinder finder)
   {
      // A finder of the wrong type is logged and leaves this helper without a finder set.
      if ( ! (finder instanceof DataDescFinder) )
      {
         _log.severe( "TemporalDataDescFinderHelper.ctor: received a " +
            finder.getClass().getName() + "; expected a DataDescFinder" );
         return;
      }
      
      setFinder( (DataDescFinder) finder );
   }
   
   /**
    * Subclasses must override this method to produce the correct DataDescs
    * based upon the internal state of this helper (which is initialized at
    * the beginning of the fetch cycle).
    *
    * @return List of DataDesc objects.  If none are found, should return an
    *         empty, not null, list.
    */
   @Override
   abstract public List retrieveDataDescs();
   
   /**
    * Called at the beginning of this helper's fetch cycle; i.e., just before
    * <code>retrieveDataDescs</code> is called.
    *
    */
   @Override
   public void initialize()
   {
      super.initialize();
      TemporalDataDescFinder finder = (TemporalDataDescFinder)getFinder();
      JadeTimeRange timeRange = finder.getTimeRange();
      // A clone is kept so later changes to the finder's range object cannot alter the snapshot
      // validate compares against.
      _timeRange = (timeRange == null) ? null : (JadeTimeRange) timeRange.clone();
   }
   
   /**
    * During the fetching cycle, called just prior to publishing descs; this
    * allows the implementation to do a final validation to determine if the
    * current records are ok (e.g. the underlying configuration may have changed.
    *
    * If false is returned, no fetch will occur.
    *
    * @return true if no further processing of DataDescs is necessary.
    */
   @Override
   public boolean validate()
   {
      if( !super.validate() )
      {
         return false;
      }
      
      TemporalDataDescFinder finder = (TemporalDataDescFinder)getFinder();
      // A time range changed on the finder since initialize fails validation, so DataDescs built
      // for the old range are not published.
      return EqualsUtil.nullEquals( _timeRange,
                                    finder.getTimeRange() );
   }
}
