/*
 * Picks, from a layer's available data descriptions, the one whose time centroid lies nearest the
 * centroid of the current time range, measured as an absolute millisecond distance. Every
 * description must be temporal, and the first non-temporal one encountered aborts the scan with
 * IllegalArgumentException. On equal distance the earlier description in the list is kept, unless
 * both are forecast descriptions; then the one with the later generation time replaces it. An
 * empty list yields null.
 */
package edu.lorvalix.rap.jade.model;

import edu.lorvalix.rap.jade.model.dataaccess.DataDesc;
import edu.lorvalix.rap.jade.model.dataaccess.ForecastTemporalDataDesc;
import edu.lorvalix.rap.jade.model.dataaccess.TemporalDataDesc;
import edu.lorvalix.rap.util.time.TimeRange;

import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Logger;

//======================================================================
/**
 * 
 * Selects the DataDesc that is closest in time to the display range.
 * The only comparison to time-range is the time-range centroid.
 * 
 */
// ======================================================================

public class ClosestTimeSelectionStrategy extends TimeSelectionStrategyImpl
		implements TimeSelectionStrategy {
    // ----------------------------------------------------------------------
    //
    // PRIVATE CLASS VARIABLES
    //
    // ----------------------------------------------------------------------

    private static final Logger _log = Logger
            .getLogger( ClosestBeforeTimeSelectionStrategy.class.getName() );

    // ----------------------------------------------------------------------
    //
    // PUBLIC METHODS
    //
    // ----------------------------------------------------------------------

    @Override
    public DataDesc selectTime ( TimeRange currentTimeRange, DataLayer layer )
            throws IllegalArgumentException {

        long timeRangeCentroid = currentTimeRange.getTimeCentroid().getTime();
        DataDesc bestDesc = null;
        Date descTimeCentroid = null;
        // The first description is always taken through the null check, so this starting value is
        // only a placeholder until then.
        long bestDelta = Long.MAX_VALUE;

        List descList = layer.getAvailDataDescs();

        for ( Iterator descIter = descList.iterator(); descIter.hasNext(); ) {

            DataDesc desc = (DataDesc) descIter.next();

            if ( !(desc instanceof TemporalDataDesc) )
                throw new IllegalArgumentException(
                        "Non-temporal DataDesc found on layer named: "
                                + layer.getDisplayName() );

            descTimeCentroid = ((TemporalDataDesc) desc).getTimeCentroid();

            if ( bestDesc == null ) {

                bestDesc = desc;
                bestDelta = Math
                        .abs( timeRangeCentroid
                              - ((TemporalDataDesc) desc).getTimeCentroid()
                                      .getTime() );

            } else {

                // Example: with the range centroid at 1000 ms, a desc centered at 940 gives 60. A
                // later one at 1060 also gives 60 and goes to the tie branch, while one at 980
                // gives 20 and takes over.
                double thisDelta = Math.abs( timeRangeCentroid
                                             - descTimeCentroid.getTime() );
                
                if ( thisDelta < bestDelta ) {

                    bestDesc = desc;
                    bestDelta = Math
                            .abs( timeRangeCentroid
                                  - ((TemporalDataDesc) desc)
                                          .getTimeCentroid().getTime() );

                } else if ( thisDelta == bestDelta ) {
                    
                    // When there's a tie, take the most recently generated data:
                    if ( desc instanceof ForecastTemporalDataDesc && bestDesc instanceof ForecastTemporalDataDesc ) {
                        // Example: two forecasts tied at distance 60 with generation times 500 and
                        // 700 ms resolve to the 700 one. If either desc is not a forecast, the
                        // earlier one stays.
                        if ( 
                                ((ForecastTemporalDataDesc)desc).getGenTime().getTime() > 
                                ((ForecastTemporalDataDesc)bestDesc).getGenTime().getTime() ) {
                            bestDesc = desc;
                            bestDelta = Math
                            .abs( timeRangeCentroid
                                  - ((TemporalDataDesc) desc)
                                          .getTimeCentroid().getTime() );
                        }                    
                    } 
                }
            }
        }

        // Null only when the layer lists no descriptions, since the first listed one is always
        // accepted.
        return bestDesc;
    }

}
