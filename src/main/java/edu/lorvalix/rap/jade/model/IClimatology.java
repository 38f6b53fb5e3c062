package edu.lorvalix.rap.jade.model;

import edu.lorvalix.rap.jade.model.dataaccess.RetrieverException;
import edu.lorvalix.rap.jade.util.JadeTimeRange;

/**
 * Interface for climatology DataLayers.
 */
public interface IClimatology {

    /**
     * Returns the climatology validity range for this DataLayer.
     * @return the validity range.
     */
    public JadeTimeRange getValidTimeRange();

    /**
     * Sets the climatology validity range for this DataLayer.
      * @param range the validity range.
      * @throws RetrieverException
      */
    public void setValidTimeRange(JadeTimeRange range) throws RetrieverException;

}
