package edu.lorvalix.rap.jade.view.legend;

import edu.lorvalix.rap.jade.model.DataLayer;
import edu.lorvalix.rap.jade.model.DataLayerAdapter;
import edu.lorvalix.rap.jade.model.DataLayerEvent;
import edu.lorvalix.rap.jade.model.dataaccess.ValueObject;
import edu.lorvalix.rap.jade.view.renderer.DataLayerRenderer;
import edu.lorvalix.rap.util.unit.ConversionException;
import edu.lorvalix.rap.util.unit.Unit;
import edu.lorvalix.rap.util.unit.UnitConverter;

import java.util.logging.Logger;

/*
 * When the data of a DataLayer changes, its minimum and maximum
 * data values (converted to view units through the renderer, if set)
 * are used to rescale the axis of this colorscale to match
 * that range.
 */
public class ColorScaleAutoscaler extends DataLayerAdapter {
	private static final Logger _log = Logger.getLogger(ColorScaleAutoscaler.class.getName());

	private ColorScale _colorScale  = null;
	/** renderer of the layer being affected */
	private DataLayerRenderer _renderer;
	
	public ColorScaleAutoscaler() {
	}


	/**
	 * @param e DataLayerEvent object whose layer is 
	 * 									obtained with getDataLayer().
	 * Finds min and max values in the DataLayer 
	 * and sets the current axis to these values.
	 */
	@Override
	public void dataChanged(DataLayerEvent e){
		// With no colour scale attached, data changes are ignored.
		if (_colorScale == null) {
			return;
		}
		
		double minValue = Double.NaN;
		double maxValue = Double.NaN;
		
	    /* get the minimum and maximum data values
		 * of the layer in the DataLayerEvent object e.*/
        DataLayer layer = e.getDataLayer();
        ValueObject vo = layer.getValueObject();
        //* set the axis of the colorscale to these min and max values 
        if(vo != null){
        	// range[0] is the data minimum and range[1] the maximum, both in data units.
        	double [] range = vo.getDataRange();
        	minValue = range[0];
        	maxValue = range[1];
        	
        	// If either of our values is not valid we can't do much with it.
    		// Map the data over the full range to get the full color scale.
    		if(Double.isNaN(minValue) || Double.isNaN(maxValue)){
    			_log.warning("Can't auto-generate color scale for dataset containing only NaNs. Using full range.");
    			minValue = -Float.MAX_VALUE;
    			maxValue = Float.MAX_VALUE;
    		}
    		
    		// Add 10% to the range at each end so there's never exactly a 0% or 100% mapping
    		// to data values.
    		double oneTenthRange = Math.abs(maxValue-minValue)/10;
    		
    		if (minValue < maxValue) {
    			minValue -= oneTenthRange;
    			maxValue += oneTenthRange;
    		} else { // if they're flipped...
    			minValue += oneTenthRange;
    			maxValue -= oneTenthRange;
    		}
    		
    		//but maybe we're not in view units?  range is in data units.
    		if(_renderer != null) {
    			 Unit viewUnits = _renderer.getViewUnits();
    			 Unit dataUnits = _renderer.getDataUnits(vo);

    			 try {
    				 UnitConverter dataToViewUnitConverter = UnitConverter.createConverter(dataUnits, viewUnits);
    				 // The full range substituted for NaN data is left unconverted.
    				 if(!Double.isNaN(range[0]) && !Double.isNaN(range[1])) {
    					 minValue = dataToViewUnitConverter.convert(minValue);
    					 maxValue = dataToViewUnitConverter.convert(maxValue);
    				 }
    			 } catch (ConversionException ce) { }
    			
    		}	
        }
        
        String minStr = ""+minValue;
        
        _log.info("Got data with data range "+minValue+" ==> "+maxValue+" hah.");
        // NaN can only remain here when there is no value object, and then the scale is left
        // unchanged.
        if(Double.isNaN(minValue) || Double.isNaN(maxValue)){
        	//otherwise we've no idea what to do with it.
        	return;
        }
				
		// Keeps the existing paints and only moves the bounds.
		_colorScale.rescale(_colorScale.getPaints(), minValue, maxValue);		
	}
	/**
	 * @return The ColorScale associated with this ColorScaleAutoscaler.
	 */
	public ColorScale getColorScale() {
		return _colorScale;
	}

	/**
	 * @param colorScale colorscale to control.
	 */
	public void setColorScale(ColorScale colorScale) {
		this._colorScale = colorScale;
	}


	public DataLayerRenderer getRenderer() {
		return _renderer;
	}

	public void setRenderer(DataLayerRenderer renderer) {
		_renderer = renderer;
	}

}
