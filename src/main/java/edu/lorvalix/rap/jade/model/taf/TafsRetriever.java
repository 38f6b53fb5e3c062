/*
 * Joins the Retriever and GeoRetriever contracts for TAF retrievers, adding no methods of its own.
 */
package edu.lorvalix.rap.jade.model.taf;

import edu.lorvalix.rap.jade.model.GeoRetriever;
import edu.lorvalix.rap.jade.model.dataaccess.Retriever;

public interface TafsRetriever extends Retriever, GeoRetriever {
}
