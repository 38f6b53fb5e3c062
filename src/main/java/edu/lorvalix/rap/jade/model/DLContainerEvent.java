package edu.lorvalix.rap.jade.model;

import java.util.EventObject;

/**
 * An event which occurs within a DLContainer.
 */
public class DLContainerEvent extends EventObject {
    /**
     * Null when built with the one-argument constructor; setDataLayer can replace it later.
     */
    private DataLayer _layerInQuestion = null;

    /**
     * Creates an event without an associated <code>DataLayer</code>.
     * 
     * @param source the <code>DLContainer</code> from which the event orginates
     */
    public DLContainerEvent(DLContainer source) {
        super(source);
    }

    /**
     * Creates an event which has a <code>DataLayer</code> associated with it.
     * 
     * @param source the <code>DLContainer</code> from which the event orginates
     * @param layer the <code>DataLayer</code> associated with the event
     */
    public DLContainerEvent(DLContainer source, DataLayer layer) {
        super(source);
        _layerInQuestion = layer;
    }

    /**
     * Gets the <code>DataLayer</code> associated with the event.
     * @return the <code>DataLayer</code> associated with the event
     */
    public DataLayer getDataLayer() {
        return _layerInQuestion;
    }

    /**
     * Gets the <code>DLContainer</code> from which the event orginates.
     * @return the <code>DLContainer</code> from which the event orginates
     */
    public DLContainer getDLContainer() {
        // The cast always succeeds because both constructors accept only a DLContainer as source.
        return (DLContainer) getSource();
    }

    /**
     * Assigns the <code>DataLayer</code>.
     * @param layer the <code>DataLayer</code> to be assigned
     */
    public void setDataLayer(DataLayer layer) {
        _layerInQuestion = layer;
    }
}
