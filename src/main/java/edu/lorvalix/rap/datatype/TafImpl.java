package edu.lorvalix.rap.datatype;

import edu.lorvalix.rap.util.misc.EqualsUtil;
import edu.lorvalix.rap.util.time.TimeRange;
import edu.lorvalix.rap.util.unit.Unit;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.logging.Logger;

/**
 * This class represents a Taf for a given location and time range.
 * It may represent more than one forecast, for example, a change in conditions
 * during a specific time range.
 */
public class TafImpl implements Taf {

    /** Log object for this class */
    private static final Logger _log = Logger.getLogger(TafImpl.class.getName());


    /** Forecast change group indicators */
    public static final String[] FORECAST_INDICATORS = { "TEMPO", "BECMG", "FM", "PROB" };


    private Date _bulletinTime;

    private Date _issueTime;

    private TimeRange _validTimeRange;

    private String _rawText;

    /**
     * Newline-delimited copy of _rawText. Only setRawText writes it, so the two always change
     * together.
     */
    private String _newlineRawText;

    private String _remarks;

    private Station _station;

    // Forecasts that pertain to the originally listed valid times, which may
    // contain gaps and overlap. After calling makeContinuous(), this list
    // will contain forecasts that have been made continuous.
    // The originally listed forecasts can still be found by calling getOriginal
    // on each forecast.
    private List<TafForecast> _forecasts = new ArrayList<TafForecast>();

    /**
     * Becomes true only when makeContinuous runs to the end. An early return or setForecasts
     * leaves it as it was.
     */
    private boolean _isContinuous = false;


    /**
     * Default constructor for <code>TafImpl</code> objects
     */
    public TafImpl() {
        // nothing to construct
    }


    /**
     * Constructor for <code>TafImpl</code> objects
     *
     * @param station The station that the forecast is for.
     * @param validTimeRange The time range that this Taf is valid for.
     * @param rawText The raw text of the Taf, as transmitted.
     */
    public TafImpl(Station station, TimeRange validTimeRange, String rawText) {
        // Raw text goes through setRawText rather than straight into the field, so the
        // newline-delimited text is filled too. A null raw text throws in
        // toNewlineDelimitedRawText.
        setStation(station);
        setValidTimeRange(validTimeRange);
        setRawText(rawText);
    }


    /**
     * Constructor for <code>TafImpl</code> objects
     *
     * @param station The station that the forecast is for.
     * @param bulletinTime The time the bulletin was sent.
     * @param issueTime The time the forecaster issued the forecast.
     * @param validTimeRange The time range that this Taf is valid for.
     * @param rawText The raw text of the Taf, as transmitted.
     */
    public TafImpl(
            Station station,
            Date bulletinTime,
            Date issueTime,
            TimeRange validTimeRange,
            String rawText,
            String remarks) {
        // Chains to the three-argument constructor first, so station, valid range and both forms
        // of the raw text are set before the times and remarks.
        this(station, validTimeRange, rawText);
        setBulletinTime(bulletinTime);
        setIssueTime(issueTime);
        setRemarks(remarks);
    }


    /**
     * Get the time the bulletin was sent.
     */
    public Date getBulletinTime() { return _bulletinTime; }


    /**
     * Set the time the bulletin was sent.
     */
    public void setBulletinTime(Date bulletinTime) {
        _bulletinTime = bulletinTime;
    }


    /**
     * Get the time the forecaster issued the Taf.
     */
    public Date getIssueTime() { return _issueTime; }


    /**
     * Set the time the forecaster issued the Taf.
     */
    public void setIssueTime(Date issueTime) { _issueTime = issueTime; }


    /**
     * Get the time that the report was created.
     */
    public Date getReportTime() { return getIssueTime(); }


    /**
     * Get the time range that this Taf is valid for.
     */
    public TimeRange getValidTimeRange() {
        return _validTimeRange;
    }


    /**
     * Set the time range that this Taf is valid for.
     */
    public void setValidTimeRange(TimeRange validTimeRange) {
        _validTimeRange = validTimeRange;
    }


    /**
     * Get the raw text of the Taf, as transmitted.
     */
    public String getRawText() {
        return _rawText;
    }


    /*
     * Get a newline-delimited version of the Taf text. This is essentially the
     * same as getRawText except that the forecast indicators (e.g. BECMG, TEMPO)
     * are on separate lines.
     */
    public static String toNewlineDelimitedRawText(String rawText) {
        // String.replace matches anywhere in the text, not only whole words, and the indicators
        // are applied in array order. For example "... TEMPO 1214/1218 ... FM121800 ..." becomes
        // "...\nTEMPO 1214/1218 ...\nFM121800 ...". Text that starts with an indicator gets a
        // leading newline. A null rawText throws NullPointerException.
        for (String delim : FORECAST_INDICATORS) {
            rawText = rawText.replace(delim, "\n" + delim);
        }
        return rawText;
    }


    /*
     * Get a newline-delimited version of the Taf text. This is basically
     * the same as getRawText except that the forecast indicators (e.g. BECMG, TEMPO)
     * are on separate lines.
     */
    public String getNewlineDelimitedRawText() {
        return _newlineRawText;
    }


    public boolean isContinuous() {
        return _isContinuous;
    }


    /**
     * Rewrites the forecast list so that each prevailing group ends where the next one begins.
     * Groups are first sorted by start time. The first untyped or TAF group becomes the TAF base,
     * and other typed groups sorted ahead of it are dropped with a warning. A group with no range,
     * or a later group with no type, stops the whole call and leaves the list as it was.
     */
    public void makeContinuous() {
        List<TafForecast> continuousFcsts = new ArrayList<TafForecast>();
        for (TafForecast forecast : getForecasts()) {
            if (forecast.getValidTimeRange() == null) {
                _log.warning(
                        "Cannot process TAF which has no time range or type for one of its forecasts: " + this);
                return;
            }
        }
        List<TafForecast> sortedForecasts = sortForecastsByTime(getForecasts());
        int forecastIndex = 0;
        TafForecast prevailingFcst = null;

        for (TafForecast forecast : sortedForecasts) {
            if (continuousFcsts.size() == 0) {
                if (forecast.getType() != null && forecast.getType() != TafForecast.Type.TAF) {
                    _log.warning(
                            "Skipping TAF Forecast group (" + forecast.getRawText() +
                            ") which predates the original group in complete TAF: " + this);
                    forecastIndex++;
                    continue;
                } else {
                    // This is the first group in the TAF. Set the type to TAF.
                    forecast.setType(TafForecast.Type.TAF);
                }
            }

            if (forecast.getValidTimeRange() == null || (forecast.getType() == null)) {
                _log.warning(
                        "Cannot process TAF which has no time range or type for one of its forecasts: " + this);
                return;
            }

            TimeRange validTimeRange = forecast.getValidTimeRange();

            // The first accepted group is always of type TAF, so prevailingFcst is set before any
            // FM or BECMG group reaches this switch.
            switch(forecast.getType()) {
            case TAF:
                // The clone, not the listed group, goes into the new list. It is this object that
                // later FM and BECMG groups shorten.
                prevailingFcst = (TafForecastImpl) ((TafForecastImpl) forecast).clone();
                continuousFcsts.add(prevailingFcst);
                break;
            case FM:
                TafForecastImpl newForecast = (TafForecastImpl) ((TafForecastImpl) forecast).clone();

                // In the case of an FM, reduce the end time of the previous prevailing
                // condition to this FM group's start time
                prevailingFcst.getValidTimeRange().
                    setEndTime(newForecast.getValidTimeRange().getStartTime());

                prevailingFcst = newForecast;

                // FM groups are pretty easy. Nothing needs to be done other than
                // shortening the valid time range of the previous prevailing conditions
                // and then setting this group as the new prevailing conditions.
                continuousFcsts.add(newForecast);
                break;
            // 48*60*60*1000 is 48 hours in milliseconds, 172,800,000, which still fits in an int.
            // The returned list must be non-empty: its first element sets the previous end and its
            // last becomes prevailing.
            case BECMG:

                // TODO Allow someone to pick the interpolation interval length?
                List<TafForecast> interpolatedFcsts =
                    prevailingFcst.makeInterpolatedForecasts(forecast, 48*60*60*1000);

                // Adjust the previous forecast's end date to coincide with this one.
                prevailingFcst.getValidTimeRange().setEndTime(
                        interpolatedFcsts.get(0).getValidTimeRange().getStartTime());

                // Set the last BECMG forecast to be the prevailing one
                prevailingFcst = 
                    ((TafForecastImpl) interpolatedFcsts.get(interpolatedFcsts.size() - 1));

                for (TafForecast becmgForecast : interpolatedFcsts) {
                    continuousFcsts.add(becmgForecast);
                }
                break;
            case TEMPO:
                if (prevailingFcst == null) {
                    _log.warning("Cannot parse TEMPO condition which has no prevailing: " + getRawText());
                    continue;
                }

                // This shouldn't happen, so adjust it to match the prevailing if it does.
                if (validTimeRange.getStartTime().before(prevailingFcst.getValidTimeRange().getStartTime())) {
                    _log.warning(
                    "TEMPO starts before prevailing condition. Adjusting TEMPO start time to match.");
                    // Cloning the Date keeps the TEMPO start from being the same Date object as
                    // the prevailing start.
                    validTimeRange.setStartTime(
                            (Date) prevailingFcst.getValidTimeRange().getStartTime().clone());
                }

                // Extend the prevailing condition if it ends before this TEMPO group
                if (prevailingFcst.getValidTimeRange().getEndTime().before(validTimeRange.getEndTime())) {
                    _log.warning("prevailing condition ends before TEMPO ends. Adjusting prevailing end time to match.");
                    prevailingFcst.getValidTimeRange().setEndTime(validTimeRange.getEndTime());
                }

                // Built only after both ranges are aligned above, so the TEMPO entry sees the
                // adjusted start and end.
                TafForecast tempoForecast = prevailingFcst.makeAdjustedForecast(forecast);
                continuousFcsts.add(tempoForecast);
                break;
            // PROB groups are added as listed, not cloned, and neither shorten nor replace the
            // prevailing group.
            case PROB:
                // Just save the condition and move on.
                continuousFcsts.add(forecast);
                break;
            }
            forecastIndex++;
        }

        // Swapped in only after the loop finishes, so a warning-and-return above leaves the old
        // list in place.
        _forecasts = continuousFcsts;

        _isContinuous = true;
    }


    /* Sorts TafForecast objects by start time */
    private List<TafForecast> sortForecastsByTime(Collection<TafForecast> forecasts) {
        // Insertion sort, quadratic in the number of groups. Every forecast here must have a time
        // range with start and end times. Equal starts otherwise keep input order.
        List<TafForecast> sortedForecasts = new ArrayList<TafForecast>();
        for (TafForecast forecast : forecasts) {
            long time = forecast.getValidTimeRange().getStartTime().getTime();
            int i;
            // With equal starts, a base group 1200 to 1200 next day lands ahead of a TEMPO 1200 to
            // 1600 whichever comes first in the input, so the longer group sorts first.
            for (i = 0; i < sortedForecasts.size(); i++) {
                TafForecast compareTaf = sortedForecasts.get(i);
                TimeRange compareTimeRange = compareTaf.getValidTimeRange();
                long compareTime = compareTimeRange.getStartTime().getTime();

                // Insert before "compareTaf" if it starts later than this forecast.
                if ((compareTime > time) ||
                        (
                         // Same start time: insert before a typed, non-FM "compareTaf"
                         // whose end time is earlier than this one's.
                         (compareTime == time) &&
                         (compareTaf.getType() != null) &&
                         (compareTaf.getType() != TafForecast.Type.FM) &&
                         (compareTimeRange.getEndTime().getTime() <
                          forecast.getValidTimeRange().getEndTime().getTime())
                        )
                   )
                {
                    break; // This taf goes before "compareTaf"
                }
            }
            sortedForecasts.add(i, forecast);
        }
        return sortedForecasts;
    }


    /**
     * Moves untyped, TAF, FM and BECMG groups to the front and keeps input order within each part. For
     * example TEMPO, FM1, PROB, BECMG becomes FM1, BECMG, TEMPO, PROB.
     */
    private List<TafForecast> sortForecastsByType(Collection<TafForecast> forecasts) {
        List<TafForecast> sortedForecasts = new ArrayList<TafForecast>();
        int indexOfLastPrevailing = -1;
        for (TafForecast forecast : forecasts) {
            if ((forecast.getType() == null) ||
                (forecast.getType() == TafForecast.Type.TAF) ||
                (forecast.getType() == TafForecast.Type.FM) ||
                (forecast.getType() == TafForecast.Type.BECMG))
            {
                // Prevailing condition.
                sortedForecasts.add(indexOfLastPrevailing + 1, forecast);
                indexOfLastPrevailing++;
            } else {
                sortedForecasts.add(forecast);
            }
        }
        return sortedForecasts;
    }


    /**
     * Set the raw text of the Taf, as transmitted.
     */
    public void setRawText(String rawText) {
        _rawText = rawText;

        _newlineRawText = toNewlineDelimitedRawText(_rawText);

    }


    /**
     * Get any remarks that were made in the overall message, if any.
     * If there are forecast-specific remarks, they will be in the
     * individual TafForecast objects.
     */
    public String getRemarks() {
        return _remarks;
    }


    /**
     * Set any remarks that were made in the overall message, if any.
     * If there are forecast-specific remarks, they will be in the
     * individual TafForecast objects.
     */
    public void setRemarks(String remarks) {
        // Stored trimmed; null is kept as null.
        if (remarks != null) remarks = remarks.trim();
        _remarks = remarks;
    }


    /**
     * Set the Weather Station that this Taf is for.
     */
    public void setStation(Station sInfo) {
        _station = sInfo;
    }


    /**
     * Get the Weather Station that this Taf is for.
     */
    public Station getStation() {
        return _station;
    }


    /**
     * Get the Taf forecasts. This list will be empty if a forecast for this Taf
     * was not generated successfully.
     */
    public List<TafForecast> getForecasts() {
        return _forecasts;
    }


    /**
     * Get the Taf forecasts that overlap the given time range. This list will be
     * empty if a forecast for this Taf was not generated successfully.
     * Prevailing forecasts come first, followed by the others.
     */
    public List<TafForecast> getForecasts(TimeRange timeRange) {
        // Doesn't matter if the Taf is complete or not.
        long validStart = timeRange.getStartTime().getTime();
        // The range and its start and end must be non-null. Forecast starts count as inclusive and
        // ends as exclusive. For a group from 12 to 18, a query from 18 to 20 does not match, but
        // a query from 10 to 12 does, through the second test.
        long validEnd = timeRange.getEndTime().getTime();

        List<TafForecast> matchingForecasts = new ArrayList<TafForecast>();

        // In the case of a BECMG, return the original and the clone, because they both represent partial values.
        for (TafForecast forecast : _forecasts) {
            long forecastStart = forecast.getValidTimeRange().getStartTime().getTime();
            long forecastEnd = forecast.getValidTimeRange().getEndTime().getTime();

            if  ((forecastStart <= validStart) && (forecastEnd > validStart)) {
                // The beginning of valid time is within the forecast
            } else if ((forecastStart <= validEnd) && (forecastEnd > validEnd)) {
                // The end of valid time is within the forecast.
            } else if ((forecastStart >= validStart) && (forecastEnd <= validEnd)) {
                // The full forecast is contained within the requested time range.
            } else {
                continue;
            }

            // The original is added right before each matching BECMG piece, so one original can be
            // added once per piece that overlaps.
            if (forecast.getType() == TafForecast.Type.BECMG)
                matchingForecasts.add(forecast.getOriginal());

            matchingForecasts.add(forecast);
        }

        // Put the prevailing forecasts ahead of the others
        matchingForecasts = sortForecastsByType(matchingForecasts);

        return matchingForecasts;
    }


    /**
     * Stores the caller's list itself and leaves isContinuous unchanged.
     */
    public void setForecasts(List<TafForecast> forecasts) {
        _forecasts = forecasts;
    }


    /**
     * Get the latitude of the station that the Taf is for.
     */
    public float getLatitude() {
        // Needs a station set; a null station throws here, as it does in the altitude getters.
        return getStation().getLatitude();
    }



    /**
     * Get the longitude of the station that the Taf is for.
     */
    public float getLongitude() {
        return getStation().getLongitude();
    }


    /**
     * Get the altitude of the station that the Taf is for.
     */
    public Float getAltitude() { return _station.getAltitude(); }


    /**
     * Get the altitude unit of the station that the Taf is for.
     */
    public Unit getAltitudeUnit() { return _station.getAltitudeUnit(); }


    /**
     * Get a String representation of this object.
     */
    public String toString() {
        // Null when no raw text has been set.
        return _rawText;
    }


    /**
     * Test if this object is equal to another.
     */
    public boolean equals(Object other) {
        // The newline text, being derived from the raw text, and isContinuous are not compared.
        // Forecast lists must match element by element, in order.
        if (!(other instanceof TafImpl)) return false;
        TafImpl otherTaf = (TafImpl) other;
        boolean fieldsEqual = EqualsUtil.nullEquals(getBulletinTime(), otherTaf.getBulletinTime()) &&
            EqualsUtil.nullEquals(getIssueTime(), otherTaf.getIssueTime()) &&
            EqualsUtil.nullEquals(getValidTimeRange(), otherTaf.getValidTimeRange()) &&
            EqualsUtil.nullEquals(getRawText(), otherTaf.getRawText()) &&
            EqualsUtil.nullEquals(getRemarks(), otherTaf.getRemarks()) &&
            EqualsUtil.nullEquals(getStation(), otherTaf.getStation());

        boolean forecastsEqual = getForecasts().equals(otherTaf.getForecasts());

        return fieldsEqual && forecastsEqual;
    }


    /**
     * Get a hash code consistent with equals, based on the raw text.
     */
    public int hashCode() {
        return (_rawText == null) ? 0 : _rawText.hashCode();
    }

}
