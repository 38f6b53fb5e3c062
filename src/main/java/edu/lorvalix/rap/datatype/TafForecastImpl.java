package edu.lorvalix.rap.datatype;

import edu.lorvalix.rap.util.misc.CompareUtil;
import edu.lorvalix.rap.util.misc.EqualsUtil;
import edu.lorvalix.rap.util.time.TimeRange;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * A single TAF forecast period. It is mutable; the list setters keep the list they are given, and
 * the getters return that same list, so callers share it. Ceiling is lazily derived from the cloud
 * conditions and cached until setCeiling or setCloudConditions changes it.
 */
public class TafForecastImpl implements Serializable, Comparable, TafForecast {
    private Station _station;
    private TimeRange _validTimeRange;
    private String _rawText;

    private Integer _timeBecoming;
    private Type _type;
    private Short _probability;
    private Float _windDirection;
    private Float _windSpeed;
    private Float _windGust;
    private Integer _windShearHeight;
    private Integer _windShearDirection;
    private Integer _windShearSpeed;
    private Float _visibility;
    private Float _altim;
    private FlightCategory _flightCat = FlightCategory.UNKNOWN_FLIGHT_CATEGORY;
    private Integer _verticalVisibility;
    private String _weatherString;
    private String _worstWeatherString;
    private StationCloudCondition.CloudCoverageType _worstCldCvg;
    private List<StationCloudCondition> _cloudConditions = new ArrayList<>();
    private List<TafForecastCondition> _icingAndTurbulence = new ArrayList<>();
    private List<TafTemperatureForecast> _temperatures = new ArrayList<>();
    private Float _ceiling;

    private TafForecast _originalForecast;

    /**
     * Returned by getWorstWxString for null or empty input, so a missing weather string compares
     * equal to other missing ones.
     */
    public static final String INVALID_WXSTRING = "";
    public static final String INVALID_TAFTYPE = "";
    public static final String INVALID_WXTYPE = "";

    public TafForecastImpl() {
    }

    /**
     * The range is stored as given, not copied, so later edits to it show through here.
     */
    public TafForecastImpl(TimeRange validTimeRange) {
        setValidTimeRange(validTimeRange);
    }

    @Override
    public Object clone() {
        // Copies each field by value and clones each list element, so edits to the copy's lists do
        // not reach this forecast. The copy's original is set to this forecast.
        TafForecastImpl clone = new TafForecastImpl();
        clone._type = _type;
        clone._station = _station;
        // Requires a non-null valid time range; every other field may be null.
        clone._validTimeRange = (TimeRange) _validTimeRange.clone();
        if (_rawText != null) {
            clone._rawText = new String(_rawText);
        }
        if (_timeBecoming != null) {
            clone._timeBecoming = new Integer(_timeBecoming);
        }
        if (_probability != null) {
            clone._probability = new Short(_probability);
        }
        if (_cloudConditions != null) {
            List<StationCloudCondition> cloudConditions = new ArrayList<>();
            for (StationCloudCondition condition : _cloudConditions) {
                cloudConditions.add((StationCloudCondition) condition.clone());
            }
            clone.setCloudConditions(cloudConditions);
        }
        // The ceiling is first derived from the copied clouds. If this forecast holds its own
        // ceiling, that value replaces it below, so an explicitly set ceiling survives cloning.
        clone.setCeiling(clone.calculateCeiling());
        if (_worstCldCvg != null) {
            clone._worstCldCvg = _worstCldCvg;
        }
        if (_icingAndTurbulence != null) {
            List<TafForecastCondition> icingAndTurbulence = new ArrayList<>();
            for (TafForecastCondition condition : _icingAndTurbulence) {
                icingAndTurbulence.add((TafForecastCondition) condition.clone());
            }
            clone.setIcingAndTurbulence(icingAndTurbulence);
        }
        if (_temperatures != null) {
            List<TafTemperatureForecast> temperatures = new ArrayList<>();
            for (TafTemperatureForecast forecast : _temperatures) {
                temperatures.add((TafTemperatureForecast) forecast.clone());
            }
            clone.setTemperatures(temperatures);
        }
        if (_windDirection != null) {
            clone._windDirection = new Float(_windDirection);
        }
        if (_windSpeed != null) {
            clone._windSpeed = new Float(_windSpeed);
        }
        if (_windGust != null) {
            clone._windGust = new Float(_windGust);
        }
        if (_windShearHeight != null) {
            clone._windShearHeight = new Integer(_windShearHeight);
        }
        if (_windShearDirection != null) {
            clone._windShearDirection = new Integer(_windShearDirection);
        }
        if (_windShearSpeed != null) {
            clone._windShearSpeed = new Integer(_windShearSpeed);
        }
        if (_visibility != null) {
            clone._visibility = new Float(_visibility);
        }
        if (_ceiling != null) {
            clone._ceiling = new Float(_ceiling);
        }
        if (_verticalVisibility != null) {
            clone._verticalVisibility = new Integer(_verticalVisibility);
        }
        if (_weatherString != null) {
            clone.setWeatherString(new String(_weatherString));
        }
        if (_altim != null) {
            clone._altim = new Float(_altim);
        }
        // The flight category is recomputed from the copy's ceiling and visibility rather than
        // copied, so it always matches those two values.
        clone.setFlightCategory(
            FlightCategory.calcFlightCategory(clone.getCeiling(), clone.getVisibility()));
        // This points at the direct source only. Cloning a clone links to the intermediate copy,
        // not the first forecast.
        clone._originalForecast = this;
        return clone;
    }

    /**
     * Set the timerange.
     *
     * @param validTimeRange The timerange.
     */
    public void setValidTimeRange(TimeRange validTimeRange) {
        _validTimeRange = validTimeRange;
    }

    /**
     * Get the timerange.
     *
     * @return The timerange.
     */
    public TimeRange getValidTimeRange() {
        return _validTimeRange;
    }

    /**
     * Get the time in seconds after the epoch.
     *
     * @return The time in seconds after the epoch when this forecast trend should begin.
     */
    public Integer getTimeBecoming() {
        return _timeBecoming;
    }

    /**
     * Set the time in seconds after the epoch.
     *
     * @param timeBecoming The time in seconds after the epoch.
     */
    public void setTimeBecoming(Integer timeBecoming) {
        _timeBecoming = timeBecoming;
    }

    /**
     * Get the type.
     *
     * @return The type.
     */
    public Type getType() {
        return _type;
    }

    /**
     * Set the type.
     *
     * @param type The type.
     */
    public void setType(Type type) {
        _type = type;
    }

    /**
     * Get the probability.
     *
     * @return The probability.
     */
    public Short getProbability() {
        return _probability;
    }

    /**
     * Set the probability.
     *
     * @param probability The probability.
     */
    public void setProbability(Short probability) {
        _probability = probability;
    }

    /**
     * Returns the Station associated with this forecast.
     *
     * @return The station.
     */
    public Station getStation() {
        return _station;
    }

    /**
     * Set the station associated with this forecast.
     *
     * @param station The station.
     */
    public void setStation(Station station) {
        _station = station;
    }

    /**
     * Get the raw text.
     *
     * @return The raw text.
     */
    public String getRawText() {
        return _rawText;
    }

    /**
     * Set the raw text.
     *
     * @param rawText The raw text.
     */
    public void setRawText(String rawText) {
        _rawText = rawText;
    }

    /**
     * Get the wind direction.
     *
     * @return The wind direction.
     */
    public Float getWindDirection() {
        return _windDirection;
    }

    /**
     * Set the wind direction.
     *
     * @param windDirection The wind direction.
     */
    public void setWindDirection(Float windDirection) {
        _windDirection = windDirection;
    }
    /**
     * Get the Wind Speed.
     *
     * @return The Wind Speed.
     */
    public Float getWindSpeed() {
        return _windSpeed;
    }

    /**
     * Set the Wind Speed.
     *
     * @param windSpeed The Wind Speed.
     */
    public void setWindSpeed(Float windSpeed) {
        _windSpeed = windSpeed;
    }
    /**
     * Get the Wind gust.
     *
     * @return The Wind gust.
     */
    public Float getWindGust() {
        return _windGust;
    }

    /**
     * Set the Wind gust.
     *
     * @param windGust The Wind gust speed.
     */
    public void setWindGust(Float windGust) {
        _windGust = windGust;
    }


    /**
     * Get the Wind Shear Height.
     *
     * @return The Wind Shear Height.
     */
    public Integer getWindShearHeight() {
        return _windShearHeight;
    }

    /**
     * Set the Wind Shear Height.
     *
     * @param windShearHeight The Wind Shear Height.
     */
    public void setWindShearHeight(Integer windShearHeight) {
        _windShearHeight = windShearHeight;
    }


    /**
     * Get the Wind Shear Direction.
     *
     * @return The Wind Shear Direction.
     */
    public Integer getWindShearDirection() {
        return _windShearDirection;
    }

    /**
     * Set the Wind Shear Direction.
     *
     * @param windShearDirection The Wind Shear Direction.
     */
    public void setWindShearDirection(Integer windShearDirection) {
        _windShearDirection = windShearDirection;
    }


    /**
     * Get the WindShearSpeed.
     *
     * @return The WindShearSpeed.
     */
    public Integer getWindShearSpeed() {
        return _windShearSpeed;
    }

    /**
     * Set the WindShearSpeed.
     *
     * @param windShearSpeed The WindShearSpeed.
     */
    public void setWindShearSpeed(Integer windShearSpeed) {
        _windShearSpeed = windShearSpeed;
    }

    /**
     * Get the visibility.
     *
     * @return The visibility.
     */
    public Float getVisibility() {
        return _visibility;
    }

    /**
     * Get the runway visibility.  Not supported; always null.
     *
     * @return The runway visibility.
     */
    public Float getRunwayVisibility() {
        return null;
    }

    /**
     * Get the ceiling, calculating it from the cloud conditions if not set.
     *
     * @return The ceiling.
     */
    public Float getCeiling() {
        // A null result is not cached in effect: with no cloud conditions every call recomputes
        // and gets null again. Throws if the cloud list was set to null.
        if (_ceiling == null) {
            _ceiling = calculateCeiling();
        }
        return _ceiling;
    }

    /**
     * Set the visibility.
     *
     * @param visibility The visibility.
     */
    public void setVisibility(Float visibility) {
        _visibility = visibility;
    }

    /**
     * Get the altimeter.
     *
     * @return The altimeter.
     */
    public Float getAltimeter() {
        return _altim;
    }


    /**
     * Get the precipitation rate.  Not supported; always null.
     *
     * @return The precipitation.
     */
    public Float getPrecipitationRate() {
        return null;
    }

    /**
     * Get the liquid accumulation.  Not supported; always null.
     *
     * @return The liquid precipitation.
     */
    public Float getLiquidAccumulation() {
        return null;
    }


    /**
     * Set the altimeter.
     *
     * @param altimeter The altimeter.
     */
    public void setAltimeter(Float altimeter) {
        _altim = altimeter;
    }

    /**
     * Set the ceiling.
     *
     * @param ceiling The ceiling.
     */
    public void setCeiling(Float ceiling) {
        _ceiling = ceiling;
    }

    /**
     * Get the vertical visibility.
     *
     * @return The vertical visibility.
     */
    public Integer getVerticalVisibility() {
        return _verticalVisibility;
    }

    /**
     * Set the vertical visibility.
     *
     * @param verticalVisibility The vertical visibility.
     */
    public void setVerticalVisibility(Integer verticalVisibility) {
        _verticalVisibility = verticalVisibility;
    }

    /**
     * Get the weather string for this forecast.
     *
     * @return The weather string.
     */
    public String getWeatherString() {
        return _weatherString;
    }

    /**
     * Set the weather string, and derive the worst weather string from it.
     *
     * @param weatherString The weather string.
     */
    public void setWeatherString(String weatherString) {
        // The derived string is kept in step only through this setter. Assigning the field
        // directly leaves the worst weather string stale.
        _weatherString = weatherString;
        _worstWeatherString = getWorstWxString(_weatherString);
    }

    /**
     * Get the flight category.
     *
     * @return The flight category.
     */
    public FlightCategory getFlightCategory() {
        return _flightCat;
    }

    /**
     * Get the weather conditions.  Not supported; always null.
     *
     * @return The weather conditions.
     */
    public WeatherConditions getWeatherConditions() {
        return null;
    }

    /**
     * @see edu.lorvalix.rap.datatype.TafForecast#getWorstCloudCoverage()
     */
    public StationCloudCondition.CloudCoverageType getWorstCloudCoverage() {
        return _worstCldCvg;
    }

    /**
     * @see edu.lorvalix.rap.datatype.TafForecast#getOriginal()
     */
    public TafForecast getOriginal() {
        return _originalForecast;
    }

    /**
     * Whether this forecast has a manual clear sky indicator.
     *
     * @return Always <tt>false</tt>.
     */
    public boolean isManualClearSky() {
        return false;
    }

    /**
     * Set the flight category.  A null value is ignored.
     *
     * @param flight_category The flight category.
     */
    public void setFlightCategory(FlightCategory flight_category) {
        // Null keeps the previous category, which starts as UNKNOWN_FLIGHT_CATEGORY.
        if (flight_category != null) {
            _flightCat = flight_category;
        }
    }

    /**
     * Set the worst cloud coverage.
     *
     * @param cloudCoverageType The worst cloud coverage.
     */
    public void setWorstCloudCoverage(StationCloudCondition.CloudCoverageType cloudCoverageType) {
        _worstCldCvg = cloudCoverageType;
    }

    /**
     * Get the standardized weather string, easier to compare across TAFs and METARs.
     *
     * @return The worst weather string.
     */
    public String getWorstWeatherString() {
        return _worstWeatherString;
    }


    public List<StationCloudCondition> getCloudConditions() {
        return _cloudConditions;
    }

    public void setCloudConditions(List<StationCloudCondition> cloudConditions) {
        _cloudConditions = cloudConditions;
    }

    /**
     * Get the icing and turbulence forecast conditions.
     *
     * @return The icing and turbulence forecast conditions.
     */
    public List<TafForecastCondition> getIcingAndTurbulence() {
        return _icingAndTurbulence;
    }

    /**
     * Set the icing and turbulence forecast conditions.
     *
     * @param icingAndTurbulence The icing and turbulence forecast conditions.
     */
    public void setIcingAndTurbulence(List<TafForecastCondition> icingAndTurbulence) {
        _icingAndTurbulence = icingAndTurbulence;
    }

    public List<TafTemperatureForecast> getTemperatures() {
        return _temperatures;
    }

    public void setTemperatures(List<TafTemperatureForecast> temperatures) {
        _temperatures = temperatures;
    }

    @Override
    public TafForecast makeAdjustedForecast(TafForecast forecastAdjustment) {
        TafForecastImpl newForecast = (TafForecastImpl) clone();
        if (forecastAdjustment.getValidTimeRange() != null) {
            // A fresh TimeRange is made so later in-place edits to the result's range do not alter
            // the adjustment.
            newForecast.setValidTimeRange(new TimeRange(forecastAdjustment.getValidTimeRange()));
        }
        if (forecastAdjustment.getType() != null) {
            newForecast.setType(forecastAdjustment.getType());
        }
        if (forecastAdjustment.getRawText() != null) {
            newForecast.setRawText(forecastAdjustment.getRawText());
        }
        if (forecastAdjustment.getTimeBecoming() != null) {
            newForecast.setTimeBecoming(new Integer(forecastAdjustment.getTimeBecoming()));
        }
        if (forecastAdjustment.getProbability() != null) {
            newForecast.setProbability(new Short(forecastAdjustment.getProbability()));
        }
        if (forecastAdjustment.getAltimeter() != null) {
            newForecast.setAltimeter(new Float(forecastAdjustment.getAltimeter()));
        }
        if (forecastAdjustment.getCeiling() != null) {
            // The order matters. If the adjustment also carries cloud conditions, the ceiling set
            // here is overwritten by one recomputed from those clouds. If the adjustment is a
            // TafForecastImpl, reading its ceiling may compute and cache it.
            newForecast.setCeiling(new Float(forecastAdjustment.getCeiling()));
        }
        if (forecastAdjustment.getCloudConditions() != null &&
            !forecastAdjustment.getCloudConditions().isEmpty()) {
            List<StationCloudCondition> cloudConditions = new ArrayList<>();
            for (StationCloudCondition condition : forecastAdjustment.getCloudConditions()) {
                cloudConditions.add((StationCloudCondition) condition.clone());
            }
            newForecast.setCloudConditions(cloudConditions);
            newForecast.setCeiling(newForecast.calculateCeiling());
        }
        if (forecastAdjustment.getIcingAndTurbulence() != null &&
            !forecastAdjustment.getIcingAndTurbulence().isEmpty()) {
            List<TafForecastCondition> icingAndTurbulence = new ArrayList<>();
            for (TafForecastCondition condition : forecastAdjustment.getIcingAndTurbulence()) {
                icingAndTurbulence.add((TafForecastCondition) condition.clone());
            }
            newForecast.setIcingAndTurbulence(icingAndTurbulence);
        }
        if (forecastAdjustment.getTemperatures() != null &&
            !forecastAdjustment.getTemperatures().isEmpty()) {
            List<TafTemperatureForecast> temperatures = new ArrayList<>();
            for (TafTemperatureForecast forecast : forecastAdjustment.getTemperatures()) {
                temperatures.add((TafTemperatureForecast) forecast.clone());
            }
            newForecast.setTemperatures(temperatures);
        }
        if (forecastAdjustment.getVerticalVisibility() != null) {
            newForecast.setVerticalVisibility(new Integer(forecastAdjustment.getVerticalVisibility()));
        }
        if (forecastAdjustment.getVisibility() != null) {
            newForecast.setVisibility(new Float(forecastAdjustment.getVisibility()));
        }
        if (forecastAdjustment.getWeatherString() != null) {
            newForecast.setWeatherString(new String(forecastAdjustment.getWeatherString()));
        }
        if (forecastAdjustment.getWindDirection() != null) {
            newForecast.setWindDirection(new Float(forecastAdjustment.getWindDirection()));
        }
        if (forecastAdjustment.getWindGust() != null) {
            newForecast.setWindGust(new Float(forecastAdjustment.getWindGust()));
        }
        if (forecastAdjustment.getWindShearDirection() != null) {
            newForecast.setWindShearDirection(
                new Integer(forecastAdjustment.getWindShearDirection()));
        }
        if (forecastAdjustment.getWindShearHeight() != null) {
            newForecast.setWindShearHeight(new Integer(forecastAdjustment.getWindShearHeight()));
        }
        if (forecastAdjustment.getWindShearSpeed() != null) {
            newForecast.setWindShearSpeed(new Integer(forecastAdjustment.getWindShearSpeed()));
        }
        if (forecastAdjustment.getWindSpeed() != null) {
            newForecast.setWindSpeed(new Float(forecastAdjustment.getWindSpeed()));
        }
        if (forecastAdjustment.getWorstCloudCoverage() != null) {
            newForecast.setWorstCloudCoverage(forecastAdjustment.getWorstCloudCoverage());
        }
        // Recomputed last so it reflects the final ceiling and visibility after all overrides.
        newForecast.setFlightCategory(
            FlightCategory.calcFlightCategory(
                newForecast.getCeiling(), newForecast.getVisibility()));
        return newForecast;
    }

    /**
     * Takes a BECMG forecast and interpolates it into BECMG segments at the interval
     * specified by the parameter.  The very last forecast in the list is an FM forecast
     * that stretches to the end, at the conditions predicted by the BECMG.
     *
     * @param becomingForecast The becoming forecast.
     * @param interval         The number of milliseconds between segments.
     * @return The list of TAF forecasts, interpolated, and a prevailing forecast at the last time.
     */
    public List<TafForecast> makeInterpolatedForecasts(
        TafForecast becomingForecast, long interval) {
        List<TafForecast> forecasts = new ArrayList<>();

        // Calculate the rates
        long becmgStartTime = becomingForecast.getValidTimeRange().getStartTime().getTime();
        // The time becoming is held in epoch seconds while TimeRange uses milliseconds, so it is
        // scaled before subtracting. The widening to long happens before the multiply, so the
        // product does not overflow int.
        long becmgEndTime = (long) becomingForecast.getTimeBecoming() * 1000L;
        float duration = becmgEndTime - becmgStartTime;
        // Each delta is a change per millisecond, from this forecast's value toward the becoming
        // value. It is null when either value is missing or they barely differ, and that field is
        // then left as in this forecast. Wind direction and weather are never interpolated.
        Float deltaAlt = calcDelta(becomingForecast.getAltimeter(), getAltimeter(), duration);

        Float deltaCeil =
            calcDelta(becomingForecast.getCeiling(), getCeiling(), duration);

        Float deltaVertVis =
            calcDelta(becomingForecast.getVerticalVisibility(), getVerticalVisibility(), duration);

        Float deltaVis = calcDelta(becomingForecast.getVisibility(), getVisibility(), duration);

        Float deltaWGust = calcDelta(becomingForecast.getWindGust(), getWindGust(), duration);

        Float deltaShearH =
            calcDelta(becomingForecast.getWindShearHeight(), getWindShearHeight(), duration);

        Float deltaShearSpd =
            calcDelta(becomingForecast.getWindShearSpeed(), getWindShearSpeed(), duration);

        Float deltaWindSpd =
            calcDelta(becomingForecast.getWindSpeed(), getWindSpeed(), duration);

        // Create interpolated segments
        for (long startOffset = 0; startOffset < duration; startOffset += interval) {
            TafForecastImpl newForecast = (TafForecastImpl) clone();
            newForecast.setType(Type.BECMG);

            // Each segment takes the values reached at its end. Example: an altimeter going from
            // 29.90 to 30.10 over 2 h (7,200,000 ms) in 1 h steps gives 30.00 for the first
            // segment. The second segment's end is capped at the duration, so it reaches exactly
            // 30.10.
            long endOffset = Math.min(startOffset + interval, (long) duration);
            Date startTime = new Date(becmgStartTime + startOffset);
            Date endTime = new Date(becmgStartTime + endOffset);
            newForecast.setValidTimeRange(new TimeRange(startTime, endTime));

            if (becomingForecast.getRawText() != null) {
                newForecast.setRawText(becomingForecast.getRawText());
            }
            // Converted back to epoch seconds to match getTimeBecoming.
            newForecast.setTimeBecoming((int) (endTime.getTime() / 1000L));
            if (deltaAlt != null) {
                // The base value is read from this forecast, not the segment, and a non-null delta
                // implies it is present.
                newForecast.setAltimeter(getAltimeter() + deltaAlt * endOffset);
            }
            if (deltaCeil != null) {
                newForecast.setCeiling(getCeiling() + deltaCeil * endOffset);
            }
            if (deltaVertVis != null) {
                // Math.round of a float yields an int, which suits the Integer fields.
                newForecast.setVerticalVisibility(Math.round(
                    getVerticalVisibility() + deltaVertVis * endOffset));
            }
            if (deltaVis != null) {
                newForecast.setVisibility(getVisibility() + deltaVis * endOffset);
            }
            if (deltaWGust != null) {
                newForecast.setWindGust(getWindGust() + deltaWGust * endOffset);
            }
            if (deltaShearH != null) {
                newForecast.setWindShearHeight(Math.round(
                    getWindShearHeight() + deltaShearH * endOffset));
            }
            if (deltaShearSpd != null) {
                newForecast.setWindShearSpeed(Math.round(
                    getWindShearSpeed() + deltaShearSpd * endOffset));
            }
            if (deltaWindSpd != null) {
                newForecast.setWindSpeed(getWindSpeed() + deltaWindSpd * endOffset);
            }
            newForecast.setFlightCategory(
                FlightCategory.calcFlightCategory(
                    newForecast.getCeiling(), newForecast.getVisibility()));

            forecasts.add(newForecast);
        }

        // Now create the prevailing forecast from the becoming time to the end
        TafForecastImpl newPrevailingForecast =
           (TafForecastImpl) makeAdjustedForecast(becomingForecast);
        // Safe to edit in place because makeAdjustedForecast gave the result its own copy of the
        // adjustment's range. The FM forecast then runs from the becoming time to the end of the
        // becoming range.
        newPrevailingForecast.getValidTimeRange().setStartTime(
            new Date((long) becomingForecast.getTimeBecoming() * 1000L));
        newPrevailingForecast.getValidTimeRange().setEndTime(
            new Date(becomingForecast.getValidTimeRange().getEndTime().getTime()));
        newPrevailingForecast.setType(Type.FM);
        forecasts.add(newPrevailingForecast);
        return forecasts;
    }

    /**
     * Returns (val1 - val2) / duration, meaning per-millisecond change from val2 toward val1.
     * Example: 10 to 20 over 3,600,000 ms gives about 2.78e-6. A difference under 0.01 counts as
     * no change and returns null, so tiny differences are not spread over the segments.
     */
    private Float calcDelta(Number val1, Number val2, float duration) {
        if (val1 != null && val2 != null) {
            float fval1 = val1.floatValue();
            float fval2 = val2.floatValue();
            if (Math.abs(fval1 - fval2) < 0.01) {
                return null;
            }
            return (fval1 - fval2) / duration;
        }
        return null;
    }

    /**
     * The string representation of this object.
     *
     * @return A string, describing this object.
     */
    public String toString() {
        // Throws if the valid time range is null.
        return _type + getValidTimeRange().toString();
    }

    /**
     * Returns <tt>true</tt> if the specified object is equal to this object.
     *
     * @param other The other object.
     * @return <tt>true</tt> if these two objects are equal to one another.
     */
    public boolean equals(Object other) {
        // Subclasses can compare equal to this class, but not the reverse unless they override
        // this. Station, raw text, worst weather string and original forecast are not compared.
        if (!(other instanceof TafForecastImpl)) {
            return false;
        }

        TafForecastImpl otherFcst = (TafForecastImpl) other;
        // The ceiling is compared through getCeiling, so this may compute and cache the ceiling on
        // both objects.
        return EqualsUtil.nullEquals(getValidTimeRange(), otherFcst.getValidTimeRange()) &&
               EqualsUtil.nullEquals(getTimeBecoming(), otherFcst.getTimeBecoming()) &&
               EqualsUtil.nullEquals(getType(), otherFcst.getType()) &&
               EqualsUtil.nullEquals(getProbability(), otherFcst.getProbability()) &&
               EqualsUtil.nullEquals(getWindDirection(), otherFcst.getWindDirection()) &&
               EqualsUtil.nullEquals(getWindSpeed(), otherFcst.getWindSpeed()) &&
               EqualsUtil.nullEquals(getWindGust(), otherFcst.getWindGust()) &&
               EqualsUtil.nullEquals(getWindShearHeight(), otherFcst.getWindShearHeight()) &&
               EqualsUtil.nullEquals(getWindShearDirection(),
                   otherFcst.getWindShearDirection()) &&
               EqualsUtil.nullEquals(getWindShearSpeed(), otherFcst.getWindShearSpeed()) &&
               EqualsUtil.nullEquals(getVisibility(), otherFcst.getVisibility()) &&
               EqualsUtil.nullEquals(getAltimeter(), otherFcst.getAltimeter()) &&
               EqualsUtil.nullEquals(getFlightCategory(), otherFcst.getFlightCategory()) &&
               EqualsUtil.nullEquals(getVerticalVisibility(), otherFcst.getVerticalVisibility()) &&
               EqualsUtil.nullEquals(getWeatherString(), otherFcst.getWeatherString()) &&
               EqualsUtil.nullEquals(getWorstCloudCoverage(), otherFcst.getWorstCloudCoverage()) &&
               EqualsUtil.nullEquals(getCloudConditions(), otherFcst.getCloudConditions()) &&
               EqualsUtil.nullEquals(getIcingAndTurbulence(), otherFcst.getIcingAndTurbulence()) &&
               EqualsUtil.nullEquals(getTemperatures(), otherFcst.getTemperatures()) &&
               EqualsUtil.nullEquals(getCeiling(), otherFcst.getCeiling());
    }

    /**
     * Returns the hashcode for this object, consistent with equals.
     *
     * @return The hashcode.
     */
    public int hashCode() {
        // Built only from type and time range, both of which equals compares. Equal objects
        // therefore share a hash, though forecasts with the same type and period collide.
        return this.toString().hashCode();
    }

    public int compareTo(Object obj) {
        // Throws ClassCastException for anything that is not a TafForecast.
        TafForecast fcst = (TafForecast) obj;
        long timeFromDiff = getValidTimeRange().getStartTime().getTime() -
                            fcst.getValidTimeRange().getStartTime().getTime();
        if (timeFromDiff == 0) {
            // The long millisecond difference is narrowed to int. Only its sign is meaningful, and
            // only for gaps that fit in an int (about 24.8 days).
            if ((int) (getValidTimeRange().getEndTime().getTime() -
                       fcst.getValidTimeRange().getEndTime().getTime()) != 0) {
                if (fcst.getType() == null) {
                    return 2;
                }
                return (int) (getValidTimeRange().getEndTime().getTime() -
                              fcst.getValidTimeRange().getEndTime().getTime());
            }
            // Compare types
            int compare = CompareUtil.nullCompare(getType().toString(),
                                                  fcst.getType().toString(),
                                                  true, true);
            if (compare != 0) {
               return compare;
            }

            // Then weather string, visibility, wind and wind shear.
            compare = CompareUtil.nullCompare(getWeatherString(),
                                              fcst.getWeatherString(),
                                              true, true);
            if (compare != 0) {
                return compare;
            }
            // Every null-safe comparison below falls through to the next field on a tie. If all
            // tie, the final return gives 0 because the start times are equal.
            compare =
                CompareUtil.nullCompare(getVisibility(), fcst.getVisibility(), true);
            if (compare != 0) {
                return compare;
            }
            compare = CompareUtil.nullCompare(
                getWindDirection(), fcst.getWindDirection(), true);
            if (compare != 0) {
                return compare;
            }
            compare = CompareUtil.nullCompare(
                getWindSpeed(), fcst.getWindSpeed(), true);
            if (compare != 0) {
                return compare;
            }
            compare = CompareUtil.nullCompare(
                getWindGust(), fcst.getWindGust(), true);
            if (compare != 0) {
                return compare;
            }
            if (compare != 0) {
                return compare;
            }
            compare = CompareUtil.nullCompare(
                getWindShearHeight(), fcst.getWindShearHeight(), true);
            if (compare != 0) {
                return compare;
            }

            compare = CompareUtil.nullCompare(
                getWindShearDirection(),
                fcst.getWindShearDirection(),
                true);
            if (compare != 0) {
                return compare;
            }

            compare = CompareUtil.nullCompare(
                getWindShearSpeed(),
                fcst.getWindShearSpeed(),
                true);
            if (compare != 0) {
                return compare;
            }
        }
        // Reached either with equal start times and all fields tied, giving 0, or with different
        // start times. Only the sign of the start difference is returned, so gaps of any length
        // order correctly.
        return Long.compare(timeFromDiff, 0L);
    }

    /**
     * Standardizes the wxstring so that it is easier to compare across
     * TAFs and METARs.
     *
     * @param wx The weather string.
     * @return The standardized weather string, or the trimmed input if it is not recognized.
     */
    private String getWorstWxString(String wx) {
        // Only exact, trimmed, whole-string matches are mapped, and token order counts: "BR HZ"
        // and "HZ BR" are each listed. The first matching branch wins. Example: " -RA BR " becomes
        // "-RA", and "+FZRA" becomes "FZRA".
        if (wx == null || wx.equals("")) {
            return INVALID_WXSTRING;
        }

        String pw = wx.trim();
        if (pw.equals("FU") || pw.equals("BR FU") || pw.equals("HZ FU") ||
            pw.equals("FU HZ")) {
            return "FU";
        } else if (pw.equals("HZ") || pw.equals("BR HZ") || pw.equals("HZ BR")) {
            return "HZ";
        } else if (pw.equals("DU") || pw.equals("SA")) {
            return "DU";
        } else if (pw.equals("BR VCFG") || pw.equals("BR")) {
            return "BR";
        } else if (pw.equals("VCSH") || pw.equals("VCSH VCFG") ||
                   pw.equals("BCFG VCSH")) {
            return "VCSH";
        } else if (pw.equals("TS") || pw.equals("TS+") || pw.equals("VCTS") ||
                   pw.equals("TS VCSH") || pw.equals("TS FG") ||
                   pw.equals("TS HZ")) {
            return "TS";
        } else if (pw.equals("FC") || pw.equals("+FC")) {
            return "FC";
        } else if (pw.equals("SS") || pw.equals("DS")) {
            return "SS";
        } else if (pw.equals("BLSN BR") || pw.equals("BLSN FZFG") ||
                   pw.equals("-SN DRSN") || pw.equals("-SN DRSN BR") ||
                   pw.equals("DRSN") || pw.equals("DRSN FZFG") ||
                   pw.equals("SN DRSN FG")) {
            return "DRSN";
        } else if (pw.equals("BLSN") || pw.equals("SN BLSN FZFG") ||
                   pw.equals("-SHSN DRSN")) {
            return "BLSN";
        } else if (pw.equals("FZFG") || pw.equals("FZFG HZ")) {
            return "FZFG";
        } else if (pw.equals("-DZ") || pw.equals("-DZ BR") ||
                   pw.equals("BR DZ") || pw.equals("-DZ HZ") ||
                   pw.equals("-DZ FG")) {
            return "-DZ";
        } else if (pw.equals("DZ") || pw.equals("DZ BR") || pw.equals("DZ FG")) {
            return "DZ";
        } else if (pw.equals("-FZDZ") || pw.equals("-FZDZ FZFG")) {
            return "-FZDZ";
        } else if (pw.equals("FZDZ") || pw.equals("+FZDZ") ||
                   pw.equals("-FZDZ BR") ||
                   pw.equals("FZDZ FZFG") || pw.equals("+FZDZ FZFG")) {
            return "FZDZ";
        } else if (pw.equals("-RA") || pw.equals("-RA BR") ||
                   pw.equals("-RA FG") || pw.equals("BR -RA") ||
                   pw.equals("-RA HZ")) {
            return "-RA";
        } else if (pw.equals("RA") || pw.equals("RA BR") || pw.equals("RA FG") ||
                   pw.equals("BR RA")) {
            return "RA";
        } else if (pw.equals("+RA") || pw.equals("+RA FG") || pw.equals("+RA BR")) {
            return "+RA";
        } else if (pw.equals("-FZRA") || pw.equals("-FZRA BR")) {
            return "-FZRA";
        } else if (pw.equals("FZRA") || pw.equals("+FZRA") ||
                   pw.equals("FZRA BR")) {
            return "FZRA";
        } else if (pw.equals("RA SN") || pw.equals("SN RA") ||
                   pw.equals("RA -SN") || pw.equals("SN -RA") ||
                   pw.equals("-RA SN") || pw.equals("-RA SN FG")) {
            return "RA SN";
        } else if (pw.equals("RA +SN") || pw.equals("+RA SN") || pw.equals("+SN RA")) {
            return "+RA SN";
        } else if (pw.equals("-SN") || pw.equals("-SN BR") || pw.equals("-SN FG") ||
                   pw.equals("-SN FZFG") || pw.equals("-SN HZ")) {
            return "-SN";
        } else if (pw.equals("SN") || pw.equals("SN BLSN") ||
                   pw.equals("SN FZFG") || pw.equals("SN BR") ||
                   pw.equals("SN BLSN") || pw.equals("-RA SN BR") ||
                   pw.equals("-SHRA SN BR") || pw.equals("SN FG") || pw.equals("-DZ SN BR")) {
            return "SN";
        } else if (pw.equals("+SN") || pw.equals("+SN FG") || pw.equals("+SN BLSN") ||
                   pw.equals("+SN BR")) {
            return "+SN";
        } else if (pw.equals("UP") || pw.equals("UP BR") || pw.equals("-UP") ||
                   pw.equals("UP FG") || pw.equals("-UP BR") ||
                   pw.equals("-UP FG")) {
            return "UP";
        } else if (pw.equals("SG") || pw.equals("-SG BR") || pw.equals("-SG")) {
            return "SG";
        } else if (pw.equals("PE") || pw.equals("-FZDZ PE SG BR") ||
                   pw.equals("-FZRA PE SN") || pw.equals("-FZRA SN PE") ||
                   pw.equals("RA PE BR") || pw.equals("-PE SN BLSN") ||
                   pw.equals("-SN PE") || pw.equals("-DZ PE BR") ||
                   pw.equals("-SN PE BR") || pw.equals("PE BR") ||
                   pw.equals("-RA PE BR") || pw.equals("-PE BR") ||
                   pw.equals("-RA PE") || pw.equals("SN PE FZFG") ||
                   pw.equals("SN PE FG") || pw.equals("-PE RA")) {
            return "PE";
        } else if (pw.equals("-SHRA") || pw.equals("-SHRA SN") ||
                   pw.equals("-SHRA BR") || pw.equals("-SHRA HZ")) {
            return "-SHRA";
        } else if (pw.equals("SHRA") || pw.equals("+SHRA")) {
            return "SHRA";
        } else if (pw.equals("-SHSN") || pw.equals("-SHSN HZ") ||
                   pw.equals("-SHSN FG") || pw.equals("-SHSN FZFG") || pw.equals("-SHSN BR")) {
            return "-SHSN";
        } else if (pw.equals("+SHSN")) {
            return "+SHSN";
        } else if (pw.equals("-TSRA") || pw.equals("TSRA") ||
                   pw.equals("TS SHRA") || pw.equals("-TSRA BR") ||
                   pw.equals("TSRA BR") || pw.equals("TSRA FG")) {
            return "-TSRA";
        } else if (pw.equals("+TSRA") || pw.equals("TS +RA") || pw.equals("+TSRA FG")) {
            return "+TSRA";
        } else {
            // Unlisted combinations pass through trimmed but otherwise unchanged.
            return pw;
        }
    }

    /**
     * Scans cloud layers in list order and stops at the first deciding layer, so the list order
     * matters. A clear-sky layer met first gives 70000. A broken or overcast layer with a base met
     * first gives that base. Returns null for an empty list and throws if the list is null.
     */
    public Float calculateCeiling() {
        if (getCloudConditions().isEmpty()) {
            return null;
        }

        for (StationCloudCondition condition : getCloudConditions()) {
            if (condition.getCloudCoverage() == StationCloudCondition.CloudCoverageType.CLR ||
                condition.getCloudCoverage() == StationCloudCondition.CloudCoverageType.SKC) {
                return DEFAULT_UNLIMITED_CEILING;
            } else if (condition.getCloudCoverage() == StationCloudCondition.CloudCoverageType.OVC ||
                       condition.getCloudCoverage() == StationCloudCondition.CloudCoverageType.BKN) {
                if (condition.getCloudBase() != null) {
                    return (float) condition.getCloudBase();
                }
            }
        }
        // No ceiling-forming layer with a base was found, so the unlimited value is used, as for
        // clear sky.
        return DEFAULT_UNLIMITED_CEILING;
    }

    /**
     * Requires a station to be set, or this throws.
     */
    public float getLatitude() {
        return _station.getLatitude();
    }

    public float getLongitude() {
        return _station.getLongitude();
    }
}
