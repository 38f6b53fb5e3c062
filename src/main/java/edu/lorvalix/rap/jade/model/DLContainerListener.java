package edu.lorvalix.rap.jade.model;

/**
 * Listen for events which occur within the DLContainer.
 */
public interface DLContainerListener {
    /**
     * Notification that a <code>DataLayer</code> has been added.
     */
    public void dataLayerAdded(DLContainerEvent e);

    /**
     * Notification that a <code>DataLayer</code> has been removed.
     */
    public void dataLayerRemoved(DLContainerEvent e);
}
