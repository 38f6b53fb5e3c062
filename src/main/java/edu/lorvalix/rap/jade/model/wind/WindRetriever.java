package edu.lorvalix.rap.jade.model.wind;

import edu.lorvalix.rap.jade.model.dataaccess.DataDesc;
import edu.lorvalix.rap.jade.model.dataaccess.Retriever;
import edu.lorvalix.rap.jade.model.dataaccess.RetrieverException;
import edu.lorvalix.rap.jade.model.dataaccess.ValueObject;

import java.util.Map;

/**
 * The WindRetriever interface allows  hiding of your data sources. This is best
 *   understood by example:  if in the user interface you choose a netCDF file
 *   as the source of your vertical profile data, then there would be a concrete
 *   class that has methods for retrieving the data (WindRetriever) from the netCDF
 *   file.  The user should need to know nothing about the WindRetriever; she will simply
 *   press a button and get data.  Though retrievers will be treated as black boxes, it is 
 *   still highly recommended that the name of the concrete implementation of the Retriever
 *   have the concrete class name of the data layer in its name.
 *   
 * @see edu.lorvalix.rap.jade.model.dataaccess.Retriever
 */
public interface WindRetriever extends Retriever
{
    /**
     * Get wind value object for the given data desc using the given constraints.
     * @param constraints Map of constraints names to their values (may be null).
     * @return A WindVO.
     * @throws RetrieverException If we could not create this object.
     */
    public ValueObject retrieve(DataDesc desc, Map constraints) throws RetrieverException;	
}
