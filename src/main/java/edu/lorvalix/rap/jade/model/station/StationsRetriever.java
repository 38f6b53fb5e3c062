/*
 * Marker type adding no methods to Retriever; BasicStationsRetrieverImpl implements it.
 */
package edu.lorvalix.rap.jade.model.station;

import edu.lorvalix.rap.jade.model.dataaccess.Retriever;

public interface StationsRetriever extends Retriever {
}
