package edu.lorvalix.rap.jade.model;

import edu.lorvalix.rap.jade.model.dataaccess.DataDesc;
import edu.lorvalix.rap.jade.model.dataaccess.TemporalDataDesc;
import edu.lorvalix.rap.util.time.TimeRange;

import java.util.Iterator;
import java.util.List;
import java.util.logging.Logger;

//======================================================================
/**
*
* Selects the DataDesc with a timeRange that is closest to the current
* time range, but does not occur afterwards.
*
*/
//======================================================================

public class ClosestBeforeTimeSelectionStrategy
extends TimeSelectionStrategyImpl
implements TimeSelectionStrategy {

//----------------------------------------------------------------------
//
// PRIVATE CLASS VARIABLES
//
//----------------------------------------------------------------------
        
    private static final Logger _log =
            Logger.getLogger ( ClosestBeforeTimeSelectionStrategy.class.getName() );

//----------------------------------------------------------------------
//
// PUBLIC METHODS
//
//----------------------------------------------------------------------

	@Override
	public DataDesc selectTime (
			TimeRange currentTimeRange,
			DataLayer layer )
	throws IllegalArgumentException {
		
	    // If the layer has no descs or every one is rejected, null is returned.
	    TemporalDataDesc bestTimeDesc = null;
	    
	    List descList = layer.getAvailDataDescs();
		
		for ( Iterator descIter = descList.iterator();
			descIter.hasNext(); ) {
			
			DataDesc desc = (DataDesc)descIter.next();
			
			// Any non-temporal desc throws, even if a suitable desc was already found.
			if ( !( desc instanceof TemporalDataDesc ) )
				throw new IllegalArgumentException (
						"Non-temporal DataDesc found on layer named: "
						+ layer.getDisplayName() );
			
			TemporalDataDesc thisTimeDesc = (TemporalDataDesc)desc;
			
			long thisTimeDescCentroid = thisTimeDesc.getTimeCentroid().getTime();
			
			long timeRangeCentroid =
					currentTimeRange.getTimeCentroid().getTime();
			
			//
			// Reject DataDesc if its centroid occurs after the current
			// time and does not fall within the current time range.
			//
			if ( thisTimeDescCentroid > timeRangeCentroid ) {
				
			    // A later desc is kept only if it starts no later than the range start and ends no
			    // earlier than the range end.
			    if ( 
                        ( thisTimeDesc.getStartTime().after(
                                currentTimeRange.getStartTime() )
                        || thisTimeDesc.getEndTime().before(
                                currentTimeRange.getEndTime() ) ) ) {
					
					continue;
				}
			}
			
			// A score is the distance between the range centroid and the desc centroid, and the smallest score wins.
			// With the range centroid at 1000 ms, a desc at 950 scores 50 and beats one at 900,
			// which scores 100. A kept desc at 1200 scores 200 and beats neither. On equal scores,
			// the earlier desc in the list is kept.
			if ( null == bestTimeDesc ) {
				
				bestTimeDesc = thisTimeDesc;
				
			} else if ( Math.abs( timeRangeCentroid - thisTimeDescCentroid ) <
					Math.abs( timeRangeCentroid - bestTimeDesc.getTimeCentroid().getTime() ) ) {
				
			    bestTimeDesc = thisTimeDesc;
				
			}
			
		}
		
		return bestTimeDesc;
		
	}

}
