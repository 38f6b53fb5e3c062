package edu.lorvalix.rap.jade.view.legend;

/**
 * A viewer of a color map will implement this interface in order to become
 * notified when any of the items in the color map have changed. It should
 * be registered with the ColorScale.
 * 
 */

public interface ColorScaleListener {

	/**
	 * Some sort of change has occurred relating to the color map.
	 */
	public void colorScaleChanged (ColorScaleEvent colorScaleEvent);
}
