package edu.lorvalix.rap.jade.view;

/**
 * Default implementations of all the DataLayerViewListener methods. The intent is that classes that implement
 * DataLayerViewListeners should extend this class, overriding only the methods corresponding to the events they care about.
 *
 */
public class DataLayerViewAdapter implements DataLayerViewListener {
    /**
     * Every method is an empty no-op. Subclasses override only the callbacks they need, and all
     * other events are ignored.
     */
    public void dataLayerViewVisibilityChanged(DataLayerViewEvent e) {
    }

    public void dataLayerViewAlphaChanged(DataLayerViewEvent e) {
    }

    public void dataLayerViewImageChanged(DataLayerViewEvent e) {
    }

    public void displayNameChanged(DataLayerViewEvent e) {
    }

    public void menuNameChanged(DataLayerViewEvent e) {
    }

    public void optionChanged(DataLayerViewEvent e) {
    }

    public void currentColorScaleChanged(DataLayerViewEvent e) {
    }
}
