package edu.lorvalix.rap.jade.model.dataaccess;

import edu.lorvalix.rap.jade.util.JadeTimeRange;
import edu.lorvalix.rap.util.misc.EqualsUtil;

/**
 * Helper needed for the DefaultTemporalUrlDataDescFinderImpl class.
 */
public class DefaultTemporalUrlDataDescFinderImplHelper
   extends DefaultTemporalDataDescFinderImplHelper {

   /** The base server url string */
   private String _serverUrlString;

   
   /**
    * Constructs this helper based on the given finder.
    */
   public DefaultTemporalUrlDataDescFinderImplHelper(
      DefaultTemporalUrlDataDescFinderImpl finder) {
      super(finder);
   }
   

   /**
    * Initializes all of our cached state.
    */
   public void initialize() {
      super.initialize();
      DefaultTemporalUrlDataDescFinderImpl finder =
         (DefaultTemporalUrlDataDescFinderImpl)getFinder();

      // This caches the url from the finder. It may be null if the finder never had one set.
      _serverUrlString = finder.getServerUrl();
   }

   /**
    * Checks that the cached state, including the server url, still matches
    * that of the finder.
    * 
    * @return whether the helper validates that the list of data descs it
    *         provides is still valid.
    */
   public boolean validate() {
      if (!super.validate()) {
         return false;
      }

      DefaultTemporalUrlDataDescFinderImpl finder =
         (DefaultTemporalUrlDataDescFinderImpl)getFinder();
      // nullEquals counts two nulls as equal, so a finder that still has no url keeps the helper
      // valid.
      return (EqualsUtil.nullEquals(_serverUrlString, finder.getServerUrl())); 
   }
   

   /**
    * Overridden to create a DataDesc which reveals URLs as well as time info.
    */
   protected TemporalDataDesc makeDataDesc(JadeTimeRange timeRange) {
      // Every desc carries the url cached at the last initialize, which retrieveDataDescs runs
      // before building descs.
      return new TemporalUrlDataDesc(timeRange, _serverUrlString);
   }
}
