package edu.lorvalix.rap.jade.view.widget;

import edu.lorvalix.rap.jade.appcore.JAMLocator;
import edu.lorvalix.rap.jade.controller.command.DLViewVisibilityCommand;
import edu.lorvalix.rap.jade.controller.command.HourGlassCommand;
import edu.lorvalix.rap.jade.controller.command.JadeCommand;
import edu.lorvalix.rap.jade.view.DataLayerView;
import edu.lorvalix.rap.jade.view.DataLayerViewEvent;
import edu.lorvalix.rap.jade.view.DataLayerViewListener;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.logging.Logger;

import javax.swing.JCheckBoxMenuItem;

/**
 * A DataLayerViewVisibilityCheckBoxMenuItem is a JCheckBoxMenuItem that gets
 * its selection state and name from a DataLayerView. When the selection state
 * of the menu item changes, the DataLayerView is set accordingly. As the
 * DataLayerView's visibility changes, this menu item's selection reflects that
 * state.
 */
public class DataLayerViewVisibilityCheckBoxMenuItem extends JCheckBoxMenuItem {
	private Logger _log = Logger
			.getLogger(DataLayerViewVisibilityCheckBoxMenuItem.class.getName());

	private DataLayerView _dlView = null;

	/**
	 * Constructor.
	 * 
	 * @param dlView
	 *            The DataLayerView associated with this
	 *            DataLayerViewVisibilityCheckBoxMenuItem
	 */
	public DataLayerViewVisibilityCheckBoxMenuItem(DataLayerView dlView) {
		super();
		// One listener both follows the view's visibility and turns user clicks into commands.
		DataLayerViewVisibilityCheckBoxMenuItem.MyListener listener = new DataLayerViewVisibilityCheckBoxMenuItem.MyListener();
		dlView.addDataLayerViewListener(listener);
		this.addActionListener(listener);
		_dlView = dlView;
		this.setText(_dlView.getMenuName());
		// The initial check state copies the view's visibility; the text uses the menu name.
		this.setSelected(_dlView.isVisible());
	}

	/**
	 * MyListener listens to DataLayerViews for changes to visibility. As the
	 * DataLayerView's visibility changes, the check box menu item that this
	 * listener listens to is updated so that its selected state reflects the
	 * DataLayerView's visibility.
	 */
	private class MyListener implements DataLayerViewListener, ActionListener {
		/**
		 * Fired when action (a selection) occurs.
		 * 
		 * @param e
		 *            The action event that is fired.
		 */
		@Override
		public void actionPerformed(ActionEvent e) {
			// isSelected() already holds the state after the user's toggle, so the command asks
			// for that new visibility.
			JadeCommand visCommand = new DLViewVisibilityCommand(_dlView,
					isSelected());
			try {
				// The command runs through the JAM that owns this view, wrapped so a wait cursor
				// shows while it runs. Any failure is logged and swallowed.
				JAMLocator.getJAMLocator().getJAM(_dlView.getJAMId())
						.executeCommand(new HourGlassCommand(visCommand));
			} catch (Exception ex) {
				_log.warning("Exception while getting JAM from JAMLocator:"
						+ ex);
				_log.throwing(
						DataLayerViewVisibilityCheckBoxMenuItem.MyListener.class
								.getName(), "actionPerformed", ex);
			}
		}

		@Override
		public void currentColorScaleChanged(DataLayerViewEvent e) {
			// ignore
		}

		@Override
		public void dataLayerViewVisibilityChanged(DataLayerViewEvent e) {
			// setSelected does not fire an ActionEvent, so syncing from the view never re-issues a
			// visibility command.
			setSelected(e.getDataLayerView().isVisible());
		}

		@Override
		public void dataLayerViewImageChanged(DataLayerViewEvent e) {
			// ignore
		}

		@Override
		public void dataLayerViewAlphaChanged(DataLayerViewEvent e) {
			// ignore
		}

		@Override
		public void displayNameChanged(DataLayerViewEvent e) {
			// ignore
		}

		@Override
		public void menuNameChanged(DataLayerViewEvent e) {
			// ignore
		}

		@Override
		public void optionChanged(DataLayerViewEvent e) {
			// carry on
		}
	}
}
