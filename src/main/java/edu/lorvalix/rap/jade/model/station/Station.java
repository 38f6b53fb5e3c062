package edu.lorvalix.rap.jade.model.station;

import edu.lorvalix.rap.util.unit.AtomicUnit;
import edu.lorvalix.rap.util.unit.Unit;

// Simple station impl
public class Station implements Comparable, edu.lorvalix.rap.datatype.Station {

    /**
     * -200 is outside any valid latitude or longitude, so it marks an unset coordinate;
     * isDefaultLatitude and isDefaultLongitude test it with exact equality.
     */
    public static final float DEFAULT_LAT_LON_VALUE = -200.0f;

    public static final float DEFAULT_ELEVATION_VALUE = -1.0f;

    public static final int DEFAULT_PRIORITY = 9;

    /**
     * Lazily cached hash, where 0 means not yet computed. Setters do not clear it, so fields must
     * not change after a station is used as a hash key.
     */
    private volatile int _hashCode = 0;

    private String _name;
    
    private String _description;

    private float _lat = DEFAULT_LAT_LON_VALUE;

    private float _lon = DEFAULT_LAT_LON_VALUE;

    private float _elev = DEFAULT_ELEVATION_VALUE;

    /**
     * Static, so every station shares one meter unit.
     */
    private static Unit _elevUnit = new Unit(AtomicUnit.METER);

    private String _site;
    
    private String _state;
    
    private String _country;


    // Higher-numbered stations are lower priority.  Stations with priority
    // of lower value have priority.  DEFAULT_PRIORITY is for a station
    // of even priority.
    private int _priority = DEFAULT_PRIORITY;



    public Station(String name) {
        setName(name);
    }

    public Station(String name, float lat, float lon) {
        setName(name);
        setLat(lat);
        setLon(lon);
    }

    public String getName() {
        return _name;
    }
    
    public String getDescription() {
        return _description;
    }

    public float getLatitude() {
        return _lat;
    }

    public boolean isDefaultLatitude() {
        return getLatitude()==Station.DEFAULT_LAT_LON_VALUE;
    }


    public float getLongitude() {
        return _lon;
    }

    public boolean isDefaultLongitude() {
        return getLongitude()==Station.DEFAULT_LAT_LON_VALUE;
    }

    public float getElevation() {
        return _elev;
    }

    /**
     * Same value as getElevation, boxed, in the meters of getAltitudeUnit.
     */
    public Float getAltitude() {
        return _elev;
    }

    public Unit getAltitudeUnit() {
        return _elevUnit;
    }

    public String getSite() {
        return _site;
    }

    public String getState() {
        return _state;
    }

    public String getCountry() {
        return _country;
    }

    public void setName(String name) {
        _name = name;
    }

    public void setDescription(String description) {
        _description = description;
    }

    public void setLat(float lat) {
        _lat = lat;
    }

    public void setLon(float lon) {
        _lon = lon;
    }

    public void setElevation(float elev) {
        _elev = elev;
    }

    public void setSite(String site) {
        _site = site;
    }

    public void setState(String state) {
        _state = state;
    }

    public void setCountry(String country) {
        _country = country;
    }


    //
    // This is where priority comparisons are done.  Stations with lower
    // priority values have, well, higher priority.  Thus, lower-numbered
    //-priority stations will show up in priority queues before
    // higher-numbered-priority stations.  In the case where two
    // stations have priority of the same value, we resort to the
    // hash code of the station id (the station name).
    //

    public String getStationId() {
        return getName();
    }

    public int getPriority() {
        return _priority;
    }

    public void setPriority(int priority) {
        _priority = priority;
    }

    public String toString() {
        return _name;
    }

    /**
     * Orders by name only, ignoring priority and coordinates. A station whose name is null throws
     * NullPointerException here.
     */
    public int compareTo(Object other) {
        return this.toString().compareTo(other.toString());
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Station)) {return false;}

        Station st = (Station)o;
        return
            // these first fields may be null
            ( _name == null ? st._name == null : _name.equals (st._name) ) &&
            ( _description == null ? st._description == null : _description.equals (st._description) ) &&

            // primitives are safe
            ( _lat == st._lat ) &&
            ( _lon == st._lon ) &&
            ( _elev == st._elev ) &&

            // these may also be null
            ( _site == null ? st._site == null : _site.equals(st._site) ) &&
            ( _state == null ? st._state == null : _state.equals(st._state) ) &&
            ( _country == null ? st._country == null : _country.equals(st._country) ) &&

            // and another primitive
            ( _priority == st._priority );
    }

    /**
     * Uses the same fields as equals, with floats folded in by their bit patterns.
     */
    @Override
    public int hashCode() {
        if (_hashCode == 0) {
            int res = 17;
            if (_name != null) res = 37 * res + _name.hashCode();
            if (_description != null) res = 37 * res + _description.hashCode();
            res = 37 * res + Float.floatToIntBits(_lat);
            res = 37 * res + Float.floatToIntBits(_lon);
            res = 37 * res + Float.floatToIntBits(_elev);
            if (_site != null) res = 37 * res + _site.hashCode();
            if (_state != null) res = 37 * res + _state.hashCode();
            if (_country != null) res = 37 * res + _country.hashCode();
            res = 37 * res + _priority;
            _hashCode = res;
        }
        return _hashCode;
    }
}
