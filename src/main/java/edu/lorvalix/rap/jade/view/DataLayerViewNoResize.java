package edu.lorvalix.rap.jade.view;

import edu.lorvalix.rap.jade.xform.SpaceCoordinatorEvent;
import edu.lorvalix.rap.jade.xform.ViewSpaceCoordinator;
import edu.lorvalix.rap.util.log.RapLogLevel;

import java.util.logging.Logger;

/**
 * A DataLayerViewNoResize is a DataLayerView that does not respond to size
 * changes.  It simply redraws itself when the ViewSpaceCoordinator changes.
 *
 */
public class DataLayerViewNoResize extends DataLayerView {
	
	private static final Logger _log = 
		Logger.getLogger(DataLayerViewNoResize.class.getName());
	
	/**
	 * Constructs a DataLayerViewNoResize.
	 */
	public DataLayerViewNoResize() {
		super();
	}
	
	/**
	 * The old coordinator is detached before the null check. A null argument leaves the view
	 * unsubscribed, while _viewCoordinator still refers to the old one.
	 */
	public void setViewSpaceCoordinator(ViewSpaceCoordinator coord) {
		if (_viewCoordinator != null) {
			//remove this as a listener to the old SpaceCoordinator
			_viewCoordinator.removeSpaceCoordinatorListener(this);
		}
		if (coord == null) {
			if (getDataLayer() == null) {
				// if _layer is null then this should be null, no need to warn
			} else {
				_log.log(
					RapLogLevel.DVLPR_WARNING,
					"Cannot set a null ViewSpaceCoordinator in "
					+ "setViewSpaceCoordinator() for the DataLayerView '"
					+ getDisplayName() 
					+ "' whose layer's id = " + getDataLayer().getId());
			}
			return;
		}
		_viewCoordinator = coord;
		_viewCoordinator.addSpaceCoordinatorListener(this);	
	}
	
	/* Called when the ViewSpaceCoordinator is changed; redraws the view.
	 */
	public void spaceCoordinatorChanged(SpaceCoordinatorEvent e) {
		redraw();
	}
	
	/**
	 * Intentionally empty. Only spaceCoordinatorChanged() causes a redraw.
	 */
	public void spaceCoordinatorSizeChanged(SpaceCoordinatorEvent e) {
		// size changes are ignored
	}
}
