package edu.lorvalix.rap.jade.model.poi;

import edu.lorvalix.rap.jade.model.POI;

import java.util.List;

/**
 * A type of value object which can return a collection of POIs.
 */
public interface POIValueObject
{
    /**
     * Get the list of POIs contained in this value object. 
     * 
     * @return  The list of POIs represented by this value object.
     */
    public List getValuesList();
    
    /**
     * Looks up a POI by position; POIValueObjectImpl documents the result as the closest POI, or
     * null when there is none.
     */
    public POI getPOI( double lat, double lon, double alt );
}
