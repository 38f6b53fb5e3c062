package edu.lorvalix.rap.datatype;

import edu.lorvalix.rap.util.geo.Altitude;
import edu.lorvalix.rap.util.geo.GeoLocation;

/**
 * Extends GeoLocation and Altitude, so a station carries both a position and an altitude alongside
 * its elevation.
 */
public interface Station extends GeoLocation, Altitude
{
    /**
     * ICAO Id, for purposes of this software a well-defined unique key for
     *          the station.
     */
    public String getStationId();


    /**
     * A textual description of the weather station such as "Denver Intl Arpt"
     * or "Vicksburg Coastal MS A".  Not necessarily unique.
     */
    public String getDescription();


    /**
     * Elevation of the station
     */
    public float getElevation();

    /**
     * The site (i.e., mesonet site) origin of this station
     */
    public String getSite();

    /**
     * The state in which this station is located
     */
    public String getState();

    /**
     * The country in which this station is located
     */
    public String getCountry();

    /**
     * The priority of this station, for classification purposes
     */
    public int getPriority();
}
