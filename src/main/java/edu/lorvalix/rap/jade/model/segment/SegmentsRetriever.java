package edu.lorvalix.rap.jade.model.segment;

import edu.lorvalix.rap.jade.model.dataaccess.Retriever;

/**
 * Only retrievers of this type are accepted by SegmentsDataLayer.setRetriever.
 */
public interface SegmentsRetriever extends Retriever
{
    // This is just a marker interface
}
