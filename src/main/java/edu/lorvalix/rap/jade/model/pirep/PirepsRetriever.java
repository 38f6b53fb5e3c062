package edu.lorvalix.rap.jade.model.pirep;

import edu.lorvalix.rap.jade.model.GeoRetriever;

/**
 * The type that pirep layers expect of their retrievers. Beyond GeoRetriever it only adds a
 * constraint key.
 */
public interface PirepsRetriever extends GeoRetriever {

    /** Restrict the returned data to flight category data points ONLY.*/
    public static final String FLT_CAT_DATA_ONLY = "FLT_CAT_DATA_ONLY";

}
