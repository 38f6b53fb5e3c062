/*
 * Checks that calling TafImpl.makeContinuous twice on the same TAF leaves both forecasts in place.
 * The first, untyped forecast must come out typed TAF, with its valid time ending at 12 h, where
 * the FM forecast starts.
 */
package edu.lorvalix.rap.datatype;

import static org.junit.Assert.assertEquals;

import edu.lorvalix.rap.util.time.TimeRange;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import org.junit.Test;

public class TafImplTest
{
    /**
     * One hour in milliseconds. The long literal makes the products below long arithmetic, so 24 *
     * HOUR is 86,400,000.
     */
    private static final long HOUR = 60 * 60 * 1000L;

    /**
     * A forecast valid from fromHour to toHour hours after the epoch. The type may be null, as it
     * is for the first forecast below.
     */
    private static TafForecastImpl forecast(TafForecast.Type type, int fromHour, int toHour)
    {
        TafForecastImpl forecast = new TafForecastImpl(new TimeRange(new Date(fromHour * HOUR),
                                                                     new Date(toHour * HOUR)));
        forecast.setType(type);
        return forecast;
    }

    @Test
    public void makeContinuousTwiceKeepsTheForecasts()
    {
        TafImpl taf = new TafImpl(null, new TimeRange(new Date(0), new Date(24 * HOUR)),
                                  "TAF KDEN 010000Z 0100/0200 P6SM FM011200 3SM");
        taf.setForecasts(new ArrayList<TafForecast>(Arrays.asList(forecast(null, 0, 24),
            forecast(TafForecast.Type.FM, 12, 24))));
        taf.makeContinuous();
        // The repeated call is what is tested: the three assertions below must still hold after
        // it.
        taf.makeContinuous();
        assertEquals(2, taf.getForecasts().size());
        assertEquals(TafForecast.Type.TAF, taf.getForecasts().get(0).getType());
        assertEquals(new Date(12 * HOUR), taf.getForecasts().get(0).getValidTimeRange().getEndTime());
    }
}
