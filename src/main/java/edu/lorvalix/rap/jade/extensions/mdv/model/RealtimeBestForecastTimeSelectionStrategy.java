package edu.lorvalix.rap.jade.extensions.mdv.model;

import edu.lorvalix.rap.jade.appcore.JAMLocator;
import edu.lorvalix.rap.jade.controller.ControllerEvent;
import edu.lorvalix.rap.jade.controller.ControllerIF;
import edu.lorvalix.rap.jade.controller.TimeController;
import edu.lorvalix.rap.jade.controller.TimeControllerListener;
import edu.lorvalix.rap.jade.model.DataLayer;
import edu.lorvalix.rap.jade.model.TimeSelectionStrategy;
import edu.lorvalix.rap.jade.model.TimeSelectionStrategyImpl;
import edu.lorvalix.rap.jade.model.dataaccess.DataDesc;
import edu.lorvalix.rap.util.time.TimeRange;

import java.util.List;
import java.util.logging.Logger;

/**
 * This class is an implementation of the TimeSelectionStrategy interface.
 * Refer to DataLayer and DataDesc class' API's for further
 * documentation on the methods used.
 * 
 * Forecast data is matched by a weighted distance over valid time and
 * generation time; non-forecast data picks the newest time in realtime mode
 * and the time closest to the current time range centroid otherwise.
 */
public class RealtimeBestForecastTimeSelectionStrategy extends
        TimeSelectionStrategyImpl implements TimeSelectionStrategy,
        TimeControllerListener {
    private static final Logger _log = Logger.getLogger(RealtimeBestForecastTimeSelectionStrategy.class
            .getName());

    /**
     * This is false until modeChanged receives an event from a TimeController.
     */
    private boolean _realtimeMode = false;

    /**
     * Client can call this method anytime new data is obtained from e.g., a
     * composite time retriever.
     * 
     * @param current_time_range
     *            current global time range
     * @param layer
     *            the layer whose data's newest time would might be "best" time
     * 
     * @return the "best" DataDesc time
     */
    public DataDesc selectTime(TimeRange current_time_range, DataLayer layer)
            throws IllegalArgumentException {
        // An empty layer gives null rather than an exception.
        List<DataDesc> desc_list = layer.getAvailDataDescs();
        if (desc_list.size() == 0) {
            return null;
        }

        // Only the first desc decides forecast or not. The selector for that case throws if a
        // later desc is of the other kind.
        DataDesc desc = desc_list.get(0);
        if (!(desc instanceof MdvTemporalDataDesc)) {
            throw new IllegalArgumentException(
                    "Non-MdvTemporal DataDesc found on layer named: "
                            + layer.getDisplayName());
        }

        /*
         * The first data desc decides whether the layer holds forecast data.
         */
        MdvTemporalDataDesc mdv_desc = (MdvTemporalDataDesc) desc;
        boolean data_is_forecast = false;
        if (mdv_desc.getFcstLeadSecs() != null) {
            data_is_forecast = true;
        }

        if (data_is_forecast) {
            if (_realtimeMode) {
                // Realtime mode measures from the JAM time manager's current date, not from the
                // given range.
                return selectTimeForecast(JAMLocator.getJAMLocator()
                        .getJAM(getJAMId()).getTimeManager().getDate()
                        .getTime(), desc_list, layer.getDisplayName());
            } else {
                return selectTimeForecast(current_time_range.getTimeCentroid()
                        .getTime(), desc_list, layer.getDisplayName());
            }
        } else {
            if (_realtimeMode) {
                return selectTimeNonForecastRealtime(current_time_range,
                        desc_list, layer.getDisplayName());
            } else {
                return selectTimeNonForecastArchive(current_time_range,
                        desc_list, layer.getDisplayName());
            }
        }
    }

    /**
     * Both reference times equal search_time, in milliseconds. Take search time 12:00. Forecast A
     * has gen 10:00 and lead 2h, so valid 12:00: valid diff 0, gen diff 7.2e6 ms, score 5.18e13.
     * Forecast B has gen 12:00 and lead 1h: valid diff 3.6e6 ms times 2.5 gives 9e6 ms, score
     * 8.1e13. A wins despite its older gen time.
     */
    private DataDesc selectTimeForecast(long search_time, List<DataDesc> desc_list,
                                        String layer_name) throws IllegalArgumentException {
        MdvTemporalDataDesc best_time_desc = null;
        double min_diff_sq = 1e99;
        long ref_valid_time = search_time;
        long ref_gen_time = search_time;

        /* Gen time of the current best, used to break ties */
        long best_gen_time = 0;
        for (DataDesc desc : desc_list) {
            if (!(desc instanceof MdvTemporalDataDesc)) {
                throw new IllegalArgumentException(
                        "Non-MdvTemporal DataDesc found on layer named: " + layer_name);
            }
            MdvTemporalDataDesc this_time_desc = (MdvTemporalDataDesc) desc;
            
            if (this_time_desc.getFcstLeadSecs() == null) {
                throw new IllegalArgumentException(
                        "Non-forecast DataDesc found on layer named: " + layer_name);
            }
            
            // The first desc is kept even if its gen time is after search_time, and is scored below
            // like the others when eligible. If every desc is skipped, the first desc is returned.
            if (best_time_desc == null) {
                best_time_desc = this_time_desc;
            }
            
            /* Only examine gen times before search_time */
            if (this_time_desc.getFcstGenTime().getTime() > search_time) {
                continue;
            }

            long this_gen_time = this_time_desc.getFcstGenTime().getTime();
            long this_valid_time = this_gen_time
                    + this_time_desc.getFcstLeadSecs().intValue() * 1000L;

            /*
             * Result is an elliptical distance with the valid time difference
             * weighted more heavily than the gen time difference.
             * Note multiple forecasts with same valid time will have the same
             * valid time distance. The one with the latest gen time will win.
             */
            double v_diff = (double) ref_valid_time - this_valid_time;
            // One hour of valid-time difference counts as much as 2.5 hours of gen-time
            // difference.
            double wt = 2.5;
            double v_diff_weighted = v_diff * wt;
            double g_diff = (double) ref_gen_time - this_gen_time;
            double diff_sq = (v_diff_weighted * v_diff_weighted)
                    + (g_diff * g_diff);

            /* On equal distance, latest gen time wins */
            if (diff_sq < min_diff_sq) {
                min_diff_sq = diff_sq;
                best_gen_time = this_gen_time;
                best_time_desc = this_time_desc;
            } else if ((diff_sq == min_diff_sq) && (this_gen_time > best_gen_time)){
                best_gen_time = this_gen_time;
                best_time_desc = this_time_desc;
            }
        }

        return best_time_desc;
    }

    /**
     * Returns the desc whose centroid is closest to the range centroid. Because the comparison is
     * strict, ties keep the one earlier in the list.
     */
    private DataDesc selectTimeNonForecastArchive(TimeRange current_time_range,
            List<DataDesc> desc_list, String layer_name)
            throws IllegalArgumentException {
        long time_range_centroid = current_time_range.getTimeCentroid()
                .getTime();
        MdvTemporalDataDesc best_time_desc = null;
        long best_time_desc_diff = 0;

        for (DataDesc desc : desc_list) {
            if (!(desc instanceof MdvTemporalDataDesc)) {
                throw new IllegalArgumentException(
                        "Non-MdvTemporal DataDesc found on layer named: "
                                + layer_name);
            }
            MdvTemporalDataDesc this_time_desc = (MdvTemporalDataDesc) desc;

            if (this_time_desc.getFcstLeadSecs() != null) {
                throw new IllegalArgumentException(
                        "Forecast DataDesc found on layer named: " + layer_name);
            }

            if (best_time_desc == null) {
                best_time_desc = this_time_desc;
                best_time_desc_diff = Math.abs(time_range_centroid
                        - (best_time_desc.getTimeCentroid().getTime()));
                continue;
            }

            long this_time_desc_diff = Math.abs(time_range_centroid
                    - (this_time_desc.getTimeCentroid().getTime()));
            if (this_time_desc_diff < best_time_desc_diff) {
                best_time_desc = this_time_desc;
                best_time_desc_diff = this_time_desc_diff;
            }

        }
        return best_time_desc;
    }

    /**
     * Returns the newest centroid, ignoring the time range. Ties keep the earlier desc in the
     * list.
     */
    private DataDesc selectTimeNonForecastRealtime(
            TimeRange current_time_range, List<DataDesc> desc_list,
            String layer_name) throws IllegalArgumentException {
        MdvTemporalDataDesc best_time_desc = null;
        for (DataDesc desc : desc_list) {
            if (!(desc instanceof MdvTemporalDataDesc)) {
                throw new IllegalArgumentException(
                        "Non-MdvTemporal DataDesc found on layer named: "
                                + layer_name);
            }
            MdvTemporalDataDesc this_time_desc = (MdvTemporalDataDesc) desc;

            if (this_time_desc.getFcstLeadSecs() != null) {
                throw new IllegalArgumentException(
                        "Forecast DataDesc found on layer named: " + layer_name);
            }

            if (best_time_desc == null) {
                best_time_desc = this_time_desc;
                continue;
            }

            long delta = best_time_desc.getTimeCentroid().getTime()
                    - this_time_desc.getTimeCentroid().getTime();
            if (delta < 0) {
                best_time_desc = this_time_desc;
            }
        }
        return best_time_desc;
    }

    // TimeControllerListener implementation

    public void currentTimeRangeChanged(ControllerEvent e) {
    }

    public void minMaxTimeRangeChanged(ControllerEvent e) {
    }

    public void displayTimeZoneChanged(ControllerEvent e) {
    }

    /**
     * Only mode changes update state; the other listener methods ignore their events.
     */
    public void modeChanged(ControllerEvent e) {
        ControllerIF controller = e.getController();

        // The mode is left unchanged for events from other controllers.
        if (!(controller instanceof TimeController)) {
            _log.warning( "Controller event not from a TimeController object");

            return;
        }

        TimeController time_controller = (TimeController) controller;

        _realtimeMode = time_controller.isRealTimeMode();
    }

}
