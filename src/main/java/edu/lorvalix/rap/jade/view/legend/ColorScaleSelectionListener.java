package edu.lorvalix.rap.jade.view.legend;

import edu.lorvalix.rap.jade.view.DataLayerView;

/**
 * Receives events from ColorScaleSelectorPanel. The ColorScale is null when no view is selected.
 */
public interface ColorScaleSelectionListener {

    /**
     * Event signaling that a ColorScale change occured, and the renderers
     * should change the colors used to show data.
     * <p>
     * This is sent when a different DataLayerView or the only DataLayerView
     * is selected, or whenever that DataLayerView fires an event saying that its
     * ColorScale changed.
     *
     * @param view the DataLayerView which is currently selected
     * @param colorScale the new ColorScale that was selected
     */
    public void colorScaleChanged(DataLayerView view, ColorScale colorScale);
}
