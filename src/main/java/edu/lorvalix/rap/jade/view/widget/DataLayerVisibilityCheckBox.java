/*
 * Shows one DataLayerView's visibility as a check box and keeps both sides in step. A click sends
 * a visibility command, wrapped in an HourGlassCommand, to the JAM found from the view's JAM id.
 * Visibility events from the view then set the check state to match.
 */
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

import javax.swing.JCheckBox;

public class DataLayerVisibilityCheckBox extends JCheckBox {

	private Logger _log = Logger.getLogger(DataLayerVisibilityCheckBox.class.getName());
	private DataLayerView _dlView = null;

	/**
	 * dlView must be non-null, since it is dereferenced at once. The listener is registered before
	 * _dlView is assigned, and the initial check state is copied from the view.
	 */
	public DataLayerVisibilityCheckBox(DataLayerView dlView) {
		super();
		MyListener listener = new MyListener();
		dlView.addDataLayerViewListener(listener);
		this.addActionListener(listener);
		_dlView = dlView;
		this.setSelected(_dlView.isVisible());
	}

	private class MyListener implements DataLayerViewListener, ActionListener {

		@Override
		public void actionPerformed(ActionEvent e) {
			
			// By the time the action fires, Swing has already toggled the check state, so
			// isSelected() gives the visibility the user asked for.
			JadeCommand visCommand = new DLViewVisibilityCommand(_dlView, isSelected());		
			try {	
			
			    // execute command over wait cursor
			    JAMLocator.getJAMLocator().getJAM(_dlView.getJAMId()).executeCommand(
			    	new HourGlassCommand(visCommand));
			    
			} catch(Exception ex) {
				// A failure to find the JAM or run the command is logged, and the check box is
				// reset to the view's actual visibility.
				_log.warning("Exception while getting JAM from JAMLocator:"+ex);
				_log.throwing(MyListener.class.getName(), "actionPerformed", ex);
				setSelected(_dlView.isVisible());
			}
		}

		@Override
		public void currentColorScaleChanged(DataLayerViewEvent e) {
			// ignore
		}

		@Override
		public void dataLayerViewVisibilityChanged(DataLayerViewEvent e) {
			// setSelected fires no ActionEvent, so following the view here does not send another
			// visibility command.
			setSelected(e.getDataLayerView().isVisible());
		}

		@Override
		public void dataLayerViewAlphaChanged(DataLayerViewEvent e) {
			// ignore
		}

		@Override
		public void dataLayerViewImageChanged(DataLayerViewEvent e) {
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
