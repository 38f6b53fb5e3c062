/*
 * Keeps a color scale GUI in step with data layer views. Only visibility changes and color scale
 * changes are acted on, and only while the view is visible; each pushes that view's current scale
 * into the GUI, and all other events are ignored.
 */
package edu.lorvalix.rap.jade.extensions.app;

import edu.lorvalix.rap.jade.view.DataLayerView;
import edu.lorvalix.rap.jade.view.DataLayerViewEvent;
import edu.lorvalix.rap.jade.view.DataLayerViewListener;
import edu.lorvalix.rap.jade.view.legend.ColorScale;
import edu.lorvalix.rap.jade.view.legend.ColorScaleGUI;

/**
 * <code>ColorScaleDataLayerListener</code> listens for various events from
 * data layer views and redraws the ColorScale control with the color scale of
 * the view that became visible or whose color scale changed.
 * 
 */
public class ColorScaleDataLayerListener implements DataLayerViewListener {
    private ColorScaleGUI _colorScaleGUI;
    private boolean _drawLargeMinMax;

    public ColorScaleDataLayerListener(ColorScaleGUI colorScaleGUI, boolean drawLargeMinMax) {
	_colorScaleGUI = colorScaleGUI;
	_drawLargeMinMax = drawLargeMinMax;
    }

    /**
     * A null view clears the GUI by passing a null scale; the large min/max flag fixed at
     * construction is passed along on every call.
     */
    public void reinitCurrentColorScale(DataLayerView visibleView) {
	if (visibleView == null)
	    _colorScaleGUI.setColorScale(null, _drawLargeMinMax);
	else {
	    ColorScale scale = visibleView.getCurrentColorScale();
	    _colorScaleGUI.setColorScale(scale, _drawLargeMinMax);
	}
    }

    public void dataLayerViewAlphaChanged(DataLayerViewEvent e) {
    }

    public void dataLayerViewImageChanged(DataLayerViewEvent e) {
    }

    public void dataLayerViewVisibilityChanged(DataLayerViewEvent e) {
	// Hiding a view does not reset the GUI, so it keeps showing the last visible view's scale.
	if (e.getDataLayerView().isVisible()) {
	    reinitCurrentColorScale(e.getDataLayerView());
	}
    }

    public void displayNameChanged(DataLayerViewEvent e) {
    }
    
    public void menuNameChanged(DataLayerViewEvent e) {
    }

    public void optionChanged(DataLayerViewEvent e) {
    }

    public void currentColorScaleChanged(DataLayerViewEvent e) {
	if (e.getDataLayerView().isVisible()) {
	    reinitCurrentColorScale(e.getDataLayerView());
	}
    }
}
