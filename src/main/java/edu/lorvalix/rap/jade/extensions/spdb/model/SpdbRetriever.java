package edu.lorvalix.rap.jade.extensions.spdb.model;

import edu.lorvalix.rap.jade.model.dataaccess.Retriever;

/**
 * Keys for the lon-lat bounding box and the XML constraint of an SPDB query.
 */
public interface SpdbRetriever extends Retriever
{
    /**
     * The string says latLon while the constant name says LON_LAT. Use the constant rather than
     * retyping either.
     */
    public final static String LON_LAT_BOUNDING_BOX_NAME = "latLonBoundingBox";
    public final static String REQUEST_XML_CONSTRAINT_KEY = "xml_constraint";

}
