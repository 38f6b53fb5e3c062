package edu.lorvalix.rap.jade.model;

import edu.lorvalix.rap.jade.model.dataaccess.RetrieverException;
import edu.lorvalix.rap.jade.util.JadeTimeRange;

/**
 * Interface for DataLayers that are timeRangeable; i.e., support a JadeTimeRange.
 */
public interface ITimeRangeable {

    /**
     * Returns the time range for this DataLayer.
     * @return the time range.
     */
    public JadeTimeRange getTimeRange();

    /**
     * Sets the time range for this DataLayer.
     * @param timeRange the time range.
     * @throws RetrieverException
      */
    public void setTimeRange(JadeTimeRange timeRange) throws RetrieverException;

}
