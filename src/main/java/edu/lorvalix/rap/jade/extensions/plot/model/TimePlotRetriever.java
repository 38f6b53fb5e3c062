/*
 * Declares the string keys under which TimePlotDataLayer.getConstraints stores its time range,
 * location, location ID and fields when building the constraint map for data retrieval.
 */
package edu.lorvalix.rap.jade.extensions.plot.model;

import edu.lorvalix.rap.jade.model.dataaccess.Retriever;

/**
 * Interface for retrieving data values for a TimeSeries.
 * 
 */
public interface TimePlotRetriever extends Retriever
{
  /**
   * Holds the layer's Field array, and PRIMARY_FIELD holds its first entry.
   */
  public static final String FIELDS = "FIELDS";
  public static final String LON_LAT_LOCATION = "LON_LAT_LOCATION";
  public static final String LOCATION_ID = "LOCATION_ID";
  public static final String PRIMARY_FIELD = "PRIMARY_FIELD";
  public static final String TIME_RANGE = "TIME_RANGE";
}
