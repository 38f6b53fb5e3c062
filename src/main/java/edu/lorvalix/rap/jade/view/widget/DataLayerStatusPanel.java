package edu.lorvalix.rap.jade.view.widget;

import edu.lorvalix.rap.jade.model.DataLayerEvent;
import edu.lorvalix.rap.jade.model.DataLayerListener;
import edu.lorvalix.rap.jade.util.Status;
import edu.lorvalix.rap.jade.util.StatusMessage;
import edu.lorvalix.rap.jade.view.DLContainerView;
import edu.lorvalix.rap.jade.view.DataLayerView;
import edu.lorvalix.rap.jade.view.DataLayerViewEvent;
import edu.lorvalix.rap.jade.view.DataLayerViewListener;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * The DataLayerStatusPanel is meant to be a general-purpose panel that can be
 * added anywhere and that will relay messages from data layers.
 */
public class DataLayerStatusPanel extends JPanel {
	/** The dataLayers being monitored */
	private List _dlViews = new ArrayList();

	private JLabel statusLabel = new JLabel();

	/**
	 * This listener listens to changes in the DataLayerViews that this panel
	 * monitors (visibility and display name changes).
	 */
	private DLViewListener _viewListener = new DLViewListener();

	/** This listener listens for data changes in the data layers. */
	private DLListener _layerListener = new DLListener();

	/**
	 * An exception during layout setup is only printed, and the panel is still constructed.
	 */
	public DataLayerStatusPanel() {
		try {
			jbInit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void jbInit() throws Exception {

		statusLabel.setHorizontalAlignment(SwingConstants.CENTER);

		// Vertical box layout, so each status message gets its own line.
		this.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

		this.add(statusLabel, BorderLayout.CENTER);

	}

	/**
	 * Register listeners with a datalayerview and data layer.
	 * 
	 * @param dlView
	 *            to register with
	 */
	private void registerListener(DataLayerView dlView) {

		// Two listeners per view: the view listener handles visibility and name changes, and the
		// layer listener handles data changes. unregisterListener must undo both.
		dlView.addDataLayerViewListener(_viewListener);

		dlView.getDataLayer().addDataLayerListener(_layerListener);
	}

	/**
	 * Remove a data layer from the panel
	 * 
	 * @param dlView
	 *            data layer view and associated data layer to remove
	 */
	public void removeDataLayerView(DataLayerView dlView) {

		// An unknown view raises IllegalArgumentException before any listener is touched.
		if (!_dlViews.contains(dlView))
			throw new IllegalArgumentException(
					"Given DataLayerView to be removed is not the DataLayerView in use in "
							+ "DataLayerStatusPanel.removeDataLayer()");

		// remove listeners
		unregisterListener(dlView);

		// remove from current model
		_dlViews.remove(dlView);
		updateStatusText();
	}

	/**
	 * Remove a datalayer container from the panel
	 * 
	 * @param dlcView
	 *            to remove
	 */
	public void removeDLContainer(DLContainerView dlcView) {
		// check if not null
		if (dlcView != null) {
			List views = dlcView.getDataLayerViews();
			Iterator viewIter = views.iterator();
			while (viewIter.hasNext()) {
				DataLayerView view = (DataLayerView) viewIter.next();
				// Views this panel does not hold are passed to remove and unregister without
				// error.
				_dlViews.remove(view);
				unregisterListener(view);
			}

			updateStatusText();
		}
	}

	/**
	 * Add a data layer
	 * 
	 * @param view
	 *            the data layer view containing the data layer to monitor
	 */
	public void addDataLayer(DataLayerView view) {

		// Null is rejected here before it enters the list.
		if (view == null)
			throw new NullPointerException(
					"Cannot add a null DataLayerView to a DataLayerStatusPanel");

		_dlViews.add(view);
		registerListener(view);
		updateStatusText();
	}

	/**
	 * Add a datalayer container view.
	 * 
	 * @param dlcView
	 *            to add to the panel
	 */
	public void addDLContainerView(DLContainerView dlcView) {
		// check if non-null
		if (dlcView != null) {
			// add each data layer view and then register listener
			List views = dlcView.getDataLayerViews();
			Iterator viewIter = views.iterator();
			while (viewIter.hasNext()) {
				DataLayerView view = (DataLayerView) viewIter.next();
				// There is no duplicate check, so the list can hold the same view twice.
				_dlViews.add(view);
				registerListener(view);
			}

			updateStatusText();
		}
	}

	private void unregisterListener(DataLayerView dlView) {

		dlView.removeDataLayerViewListener(_viewListener);

		dlView.getDataLayer().removeDataLayerListener(_layerListener);
	}

	/**
	 * Cycle through all data layers, update the status message text that should
	 * be displayed
	 */
	private void updateStatusText() {

		// clear the panel before rebuilding the labels
		removeAll();

		// Rebuilds every label from scratch on each call; only visible views contribute, one label
		// per status message.
		String displayString = null;
		String viewName = null;
		Status layerStatus = null;
		StringBuffer statusBuf = new StringBuffer();
		StatusMessage messages[] = null;

		// for each visible layer
		for (Iterator i = _dlViews.iterator(); i.hasNext();) {

			DataLayerView curDLView = (DataLayerView) i.next();
			if (!curDLView.isVisible()) {
				continue;
			}

			viewName = curDLView.getDisplayName();
			layerStatus = curDLView.getDataLayer().getStatus();
			messages = layerStatus.getStatusMessages();

			// for each status message
			for (int j = 0; j < messages.length; j++) {

				// add message type and user message if present
				displayString = "";

				// Type "Error" with message "no data" gives "View: Error - no data". An empty type
				// gives "View: no data", and both empty gives "View: ".
				if (messages[j].getMessageType().length() > 0)
					displayString += messages[j].getMessageType();

				if (messages[j].getUserMessage().length() > 0)
					displayString += (displayString.length() == 0) ? messages[j]
							.getUserMessage()
							: " - " + messages[j].getUserMessage();

				JLabel curLabel = new JLabel();

				curLabel.setText(viewName + ": " + displayString);

				// set the correct color
				curLabel.setForeground(messages[j].getStatusCode().getColor());
				curLabel.setHorizontalAlignment(SwingConstants.LEFT);

				// add to beginning to make top message the latest
				this.add(curLabel, 0);
			}
		}

		// Needed after removeAll and add so the layout is recomputed before repainting.
		this.validate();
		this.repaint();

	}

	/**
	 * This listener refreshes the status text when a DataLayerView's
	 * visibility or display name changes.
	 */
	private class DLViewListener implements DataLayerViewListener {

		@Override
		public void currentColorScaleChanged(DataLayerViewEvent e) {
			// no-op
		}

		@Override
		public void dataLayerViewVisibilityChanged(DataLayerViewEvent e) {
			updateStatusText();
		}

		@Override
		public void dataLayerViewImageChanged(DataLayerViewEvent e) {
			// no-op
		}

		@Override
		public void dataLayerViewAlphaChanged(DataLayerViewEvent e) {
			// no-op
		}

		@Override
		public void displayNameChanged(DataLayerViewEvent e) {
			updateStatusText();
		}

		@Override
		public void menuNameChanged(DataLayerViewEvent e) {
			// no-op
		}

		@Override
		public void optionChanged(DataLayerViewEvent e) {
			// carry on
		}
	}

	/**
	 * Listens for data changes in a datalayer
	 */
	private class DLListener implements DataLayerListener {

		@Override
		public void availDataDescsChanged(DataLayerEvent evt) {
			// no-op
		}

		@Override
		public void dataLayerVisibilityChanged(DataLayerEvent evt) {
			// no-op
		}

		@Override
		public void currentDataDescChanged(DataLayerEvent evt) {
			// no-op
		}

		@Override
		public void dataChanged(DataLayerEvent evt) {
			updateStatusText();
		}

		/**
		 * The labels rebuild only on data, visibility and display-name events; a statusChanged
		 * event alone does not refresh them.
		 */
		@Override
		public void statusChanged(DataLayerEvent evt) {
			// no-op
		}

	}

}
