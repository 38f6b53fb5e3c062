package edu.lorvalix.rap.jade.view;

/**
 * The interface used to receive events emitted by Objects of class
 * DataLayerView when a significant change in state occurs and the
 * DataLayerViewEvent object passes information describing this change in
 * state.
 *
 */
public interface DataLayerViewListener {
	/**
	 * Called when the alpha of the DataLayerView changes
	 */
	public void dataLayerViewAlphaChanged(DataLayerViewEvent e);

	/**
	 * Called when the image of the DataLayerView changes
	 */
	public void dataLayerViewImageChanged(DataLayerViewEvent e);
		
	/**
	 * Called when the visibility of the DataLayerView changes
	 */
	public void dataLayerViewVisibilityChanged(DataLayerViewEvent e);
	
	/**
	 * Called when the display name of the DataLayerView changes
	 */
	public void displayNameChanged(DataLayerViewEvent e);
	
	/**
	 * Called when the menu name of the DataLayerView changes
	 */
	public void menuNameChanged(DataLayerViewEvent e);
	
	/**
	 * Called when an option of the DataLayerView changes
	 */
	public void optionChanged(DataLayerViewEvent e);
	
	/**
	 * Called when the currently selected color scale changes
	 */
	public void currentColorScaleChanged(DataLayerViewEvent e);
}
