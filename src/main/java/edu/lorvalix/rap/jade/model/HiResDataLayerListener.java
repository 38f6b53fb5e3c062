package edu.lorvalix.rap.jade.model;

/**
 * An interface that defines the callbacks for high resolution data.
 */
public interface HiResDataLayerListener extends DataLayerListener {

    /**
     * Notification that the retrieval will start for the given layer.
     * @param e the event for the layer whose data will be retrieved
     */
    public void dataRetrievalStarted(DataLayerEvent e);

    /**
     * Notification that the retrieval has ended for the given layer.
     * @param e the event for the layer whose data has been retrieved
     */
    public void dataRetrievalEnded(DataLayerEvent e);
}
