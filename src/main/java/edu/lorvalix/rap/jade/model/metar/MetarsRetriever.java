package edu.lorvalix.rap.jade.model.metar;

import edu.lorvalix.rap.jade.model.GeoRetriever;
import edu.lorvalix.rap.jade.model.dataaccess.Retriever;

/**
 * Retriever for <I>Metar</I> observations.
*/
public interface MetarsRetriever extends Retriever, GeoRetriever {
    
    //const
    public final String FLT_CAT_DATA_ONLY = "FLT_CAT_DATA_ONLY";    
    // const for the constraint map
    public final String STATION_NAMES_CONSTRAINT_NAME = "stations"; 

} // end interface MetarsRetriever
