package edu.lorvalix.rap.jade.model.dataaccess;

import java.util.Date;

/**
 * A TemporalDataDesc for forecast data.  It adds the idea of a generation
 * time.
 */
public interface ForecastTemporalDataDesc extends TemporalDataDesc {
   
   /**
    * Returns the generation time/reference time of this DataDesc -- i.e., the
    * point in time the forecast was initiated from.
    */
   public Date getGenTime();
}
