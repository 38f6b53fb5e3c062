package edu.lorvalix.rap.jade.model;

import edu.lorvalix.rap.jade.model.dataaccess.Retriever;

/**
 * GeoRetriever provides a simple interface that allows geo-specific retrievals.
 * 
 */
public interface GeoRetriever extends Retriever  {    
    
 /* Common values are defined here as static member, so that those implement
  * this interface can directly search them in DataDesc according to those
  * keys.
  */
    public static final String MINLAT = "MINLAT";
    /**
     * Each key string matches its constant's name. Implementers look these keys up by value, so
     * changing a string changes the key they search for.
     */
    public static final String MINLON = "MINLON";
    public static final String MAXLAT = "MAXLAT";
    public static final String MAXLON = "MAXLON";
    public static final String MIN_DEGREES_DISTANCE_APART =
                                                    "MIN_DEGREES_DISTANCE_APART";
    
    public static final String ALTITUDE = "ALTITUDE";
    public static final String ALTITUDE_RANGE = "ALTITUDE_RANGE";
    public static final String ALTITUDE_UNITS = "ALTITUDE_UNITS";

}
