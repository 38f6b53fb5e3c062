package edu.lorvalix.rap.jade.model;

import java.util.EventObject;

/**
 * A DataLayerEvent.
 */
public class DataLayerEvent extends EventObject {
    /**
     *
     * @param source the <code>DataLayer</code> from which the event originates
     */
    public DataLayerEvent(DataLayer source) {
        super(source);
    }

    /**
     * Gets the DataLayer which is the source of this <code>DataLayerEvent</code>.
     * @return the DataLayer which is the source of this <code>DataLayerEvent</code>
     */
    public DataLayer getDataLayer() {
        // The cast always succeeds because the only constructor takes a DataLayer as the source.
        return (DataLayer) getSource();
    }
}
