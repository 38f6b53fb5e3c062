/*
 * Event carrying the DataLayerView it came from, which getDataLayerView returns cast back from the
 * source.
 */
package edu.lorvalix.rap.jade.view;

import java.util.EventObject;

public class DataLayerViewEvent extends EventObject {
    public DataLayerViewEvent(DataLayerView source) {
        super(source);
    }

    public DataLayerView getDataLayerView() {
        return (DataLayerView) getSource();
    }
}
