package edu.lorvalix.rap.jade.extensions.mdv.model;

import edu.lorvalix.rap.jade.model.DataLayer;
import edu.lorvalix.rap.jade.model.TimeSelectionStrategy;
import edu.lorvalix.rap.jade.model.TimeSelectionStrategyImpl;
import edu.lorvalix.rap.jade.model.dataaccess.DataDesc;
import edu.lorvalix.rap.util.time.TimeRange;

import java.util.List;
import java.util.logging.Logger;

/**
 * Implements strategy which selects the "newest best forecast" which
 * intersects a specified TimeRange.
 */
public class BestForecastTimeSelectionStrategy extends TimeSelectionStrategyImpl implements TimeSelectionStrategy {
  private static final Logger _log = Logger.getLogger(BestForecastTimeSelectionStrategy.class.getName());

  /**
   * Approach: key things to look for:
   * - Does the layer contain data at a time which falls within the TimeRange?
   * - Which desc has the latest time centroid?
   *
   * First, identify all of the descs where the layer contains forecast
   * data which intersects with the specified TimeRange.
   * Then, select the desc with the latest time centroid, preferring the
   * shorter lead time when centroids are equal.
   *
   * Return null if there are no descs which intersect with the
   * specified TimeRange.
   * Throw an IllegalArgumentException if a non-MdvTemporalDataDesc (basically a
   * non-Forecast Mdv) is found in the DataLayer.
   */
  public DataDesc selectTime(TimeRange currentTimeRange, DataLayer layer) throws IllegalArgumentException {
    // Centroids are compared as milliseconds.
    long timeRangeCentroid = currentTimeRange.getTimeCentroid().getTime();
    MdvTemporalDataDesc bestTimeDesc = null;

    // Find the desc which contains data which intersect with the time range:
    List<DataDesc> descList = layer.getAvailDataDescs();
    for (DataDesc desc : descList) {
      // Throw an exception if the data are non-forecast.
      if (!(desc instanceof MdvTemporalDataDesc)) {
        // Any non-temporal desc aborts the whole selection, even if a match was already found.
        throw new IllegalArgumentException("Non-MdvTemporal DataDesc found on layer named: " + layer.getDisplayName());
      }

      MdvTemporalDataDesc thisTimeDesc = (MdvTemporalDataDesc)desc;
      long thisTimeDescCentroid = thisTimeDesc.getTimeCentroid().getTime();

      // A desc centred later than the range must cover it fully. For example, with a 10:00 to
      // 12:00 range (centroid 11:00), a desc centred at 11:30 is kept only if it starts by 10:00
      // and ends at 12:00 or later.
      if (thisTimeDescCentroid > timeRangeCentroid) {
        // If the centroid of this desc's TimeRange lies beyond the centroid,
        // check its start and end times to see if it spans the TimeRange.
        
        if (thisTimeDesc.getStartTime().after(currentTimeRange.getStartTime()) ||
            thisTimeDesc.getEndTime().before(currentTimeRange.getEndTime())) {
          // Ignore any such datadescs that don't span the start/end times.
          continue;
        }
      } else if (thisTimeDesc.getEndTime().before(currentTimeRange.getStartTime())) {
        // Ignore any such datadescs that end before the TimeRange starts.
        continue;
      }

      if (null == bestTimeDesc) {
        // If no best time desc specified yet, then set it:
        bestTimeDesc = thisTimeDesc;
      } else {
        // A negative delta means this desc's centroid is later than the current best.
        long delta = bestTimeDesc.getTimeCentroid().getTime() - thisTimeDescCentroid;
        if (delta < 0) {
          // The current time desc has a later centroid, so use it.
          bestTimeDesc = thisTimeDesc;
        } else if (delta == 0) {
          // Same time centroid: prefer the shorter (or missing) lead time.
          if (thisTimeDesc.getFcstLeadSecs() == null ||
              (bestTimeDesc.getFcstLeadSecs() != null &&
               thisTimeDesc.getFcstLeadSecs().intValue() < bestTimeDesc.getFcstLeadSecs().intValue())) {
            // On a tie, a desc with no lead time also wins.
            bestTimeDesc = thisTimeDesc;
          }
        }
      }
    }

    // Return the best desc found, or null if none:
    return bestTimeDesc;
  }
}
