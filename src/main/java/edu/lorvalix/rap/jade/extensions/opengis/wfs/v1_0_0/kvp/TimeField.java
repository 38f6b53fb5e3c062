/*
 * Pairs a feature property name with how its time value is typed, as a date or as an integer; both
 * fields are mutable.
 */
package edu.lorvalix.rap.jade.extensions.opengis.wfs.v1_0_0.kvp;

public class TimeField {

    /**
     * Only these two kinds of time value can be expressed.
     */
    public enum TimeType {
        DATE, INTEGER;
    }

    private String _propertyName;

    private TimeType _timeType;

    public TimeField(String propertyName, TimeType timeType) {
        _propertyName = propertyName;
        _timeType = timeType;
    }

    public String getPropertyName() {
        return _propertyName;
    }

    public void setPropertyName(String propertyName) {
        _propertyName = propertyName;
    }

    public TimeType getTimeType() {
        return _timeType;
    }

    public void setTimeType(TimeType timeType) {
        _timeType = timeType;
    }
}
