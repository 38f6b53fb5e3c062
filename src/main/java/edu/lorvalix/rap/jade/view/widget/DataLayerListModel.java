/*
 * Presents DataLayerViews as rows of a Swing list model, where each row shows its view's menu name
 * and a row's index in an attached selection model stands for that view's visibility. Views are
 * added one at a time or taken from a DataLayerViewGroup. The group is either set directly or
 * resolved from the dlvGroupId attribute in resolveXMLObjectRefs, which runs after initFromXML.
 * The model listens to every view it holds and stops listening when the view leaves. It turns
 * visibility, image and display-name events into row updates, and selection events passed to
 * valueChanged make the selected views visible.
 */
package edu.lorvalix.rap.jade.view.widget;

import edu.lorvalix.rap.jade.appcore.InvalidXMLException;
import edu.lorvalix.rap.jade.appcore.JadeXMLUtils;
import edu.lorvalix.rap.jade.appcore.JadeXMLizable;
import edu.lorvalix.rap.jade.appcore.ReferencedObjectUtils;
import edu.lorvalix.rap.jade.view.DataLayerView;
import edu.lorvalix.rap.jade.view.DataLayerViewEvent;
import edu.lorvalix.rap.jade.view.DataLayerViewGroup;
import edu.lorvalix.rap.jade.view.DataLayerViewListener;
import edu.lorvalix.rap.util.log.RapLogLevel;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import javax.swing.AbstractListModel;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.jdom.Element;

/**
 * DataLayerListModel 
 */
public class DataLayerListModel extends AbstractListModel implements
		JadeXMLizable, DataLayerViewListener, ListSelectionListener {

	public static final Logger _log = Logger.getLogger(DataLayerListModel.class
			.getName());

	public static final String DATALAYERLISTMODEL_ELEMENT = "DataLayerListModel";
	/**
	 * The attribute holds the group reference: toXML writes it and resolveXMLObjectRefs reads it
	 * back.
	 */
	public static final String DLV_GROUP_ID_ATTRIBUTE = "dlvGroupId";

	private String _id = "";

	private String _jamId = null;

	/**
	 * Null until the first group is set; reorgFromDLVGroup uses that to choose a full rebuild over
	 * appending.
	 */
	private DataLayerViewGroup _dlvGroup = null;

	/**
	 * Views in row order. A view's index here is both its list row and its index in
	 * _listSelectionModel, so every add, remove and clear fires the matching interval event.
	 */
	private List _dlViews = new ArrayList();

	private boolean _createOnLoad = true;

	/**
	 * While null, visibility changes only refresh rows and are not mirrored into a selection.
	 */
	private ListSelectionModel _listSelectionModel = null;

	private List<String> _ignoreGroups = new ArrayList<String>();

	public DataLayerListModel() {
		super();
	}

	// XMLizable interface

	@Override
	public boolean canCreateOnLoad() {
		return _createOnLoad;
	}

	@Override
	public void setCreateOnLoad(boolean createOnLoad) {
		_createOnLoad = createOnLoad;
	}

	/**
	 * Add a DataLayerView to this model.
	 * 
	 * @param view
	 *            The DataLayerView to be added.
	 */
	public void addDataLayerView(DataLayerView view) {
		if (view == null) {
			throw new NullPointerException(
					"Cannot add null DataLayerView to DataLayerListModel."
							+ "addDataLayerView().");
		}
		// Non-selectable layers are logged and get no row, so a group can hold more views than
		// this model shows.
		if (!(view.getDataLayer().isSelectable())) {
			_log.log(RapLogLevel.METHOD_BOUNDARY,
					"Adding a non-selectable DataLayerView "
							+ view.getDataLayer().getDisplayName()
							+ "to a DataLayerListModel.  Since it is "
							+ "non-selectable, it will not be added.");
			return;
		}
		// Registering here lets the view's later events reach this model; removeDataLayerView and
		// clear undo it.
		view.addDataLayerViewListener(this);
		_dlViews.add(view);
		// The new view is always last, so the interval is that one index, e.g. 3 when the list
		// grows to four rows.
		this.fireIntervalAdded(this, _dlViews.size() - 1, _dlViews.size() - 1);
	}

	/**
	 * Clear all the DataLayerViews from this DataLayerListModel.
	 */
	public void clear() {
		int num_views = _dlViews.size();
		// Each view is unregistered before the list is emptied, so removed views stop sending
		// events into this model.
		Iterator view_iter = _dlViews.iterator();
		while (view_iter.hasNext()) {
			DataLayerView view = (DataLayerView) view_iter.next();
			view.removeDataLayerViewListener(this);
		}
		_dlViews.clear();
		// The size is read before clearing because the removed interval must cover the old rows 0
		// to num_views - 1.
		this.fireIntervalRemoved(this, 0, num_views - 1);
	}

	/**
	 * Get a List of all the DataLayerViews held by this DataLayerListModel.
	 * 
	 * @return a List of all the DataLayerViews held by this DataLayerListModel.
	 */
	public List getAllDataLayerViews() {
		// Builds a fresh list, so callers can change it without altering the model's rows.
		List views = new ArrayList();
		Iterator view_iter = _dlViews.iterator();
		while (view_iter.hasNext()) {
			DataLayerView view = (DataLayerView) view_iter.next();
			views.add(view);
		}
		return views;
	}

	public void addIgnoreGroup(String group_name) {
		_ignoreGroups.add(group_name);
	}

	/**
	 * Get the id of this DataLayerListModel.
	 * 
	 * @return the id of this DataLayerListModel.
	 */
	@Override
	public String getId() {
		return _id;
	}

	@Override
	public String getJAMId() {
		return _jamId;
	}

	/**
	 * Selects the row of each view that is visible now. Existing selections are not cleared, and
	 * the model is not registered as a selection listener here.
	 */
	public void setSelectionModel(ListSelectionModel selection_model) {
		_listSelectionModel = selection_model;
		Iterator view_iter = _dlViews.iterator();
		int view_index = 0;
		while (view_iter.hasNext()) {
			DataLayerView view = (DataLayerView) view_iter.next();
			if (view.isVisible()) {
				_listSelectionModel.addSelectionInterval(view_index,
						view_index);
			}
			view_index++;
		}
	}

	@Override
	public int getSize() {
		return _dlViews.size();
	}

	@Override
	public Object getElementAt(int index) {
		DataLayerView view = (DataLayerView) _dlViews.get(index);
		// Pads the menu name with one space on each side, so a view named Radar shows as " Radar
		// ".
		return " " + view.getMenuName() + " ";
	}

	/**
	 * Get this this DataLayerListModel's XML element name
	 */
	@Override
	public final String getXMLElementName() {
		return DATALAYERLISTMODEL_ELEMENT;
	}

	/**
	 * Initialize configuration info from an XML element.
	 * 
	 * @param element
	 *            The element describing this DataLayerListModel's data.
	 * @param bucket
	 *            The map of object keys to objects.
	 */
	@Override
	public void initFromXML(Element element, Map bucket) throws Exception {
		// check for id attribute and handle if present
		try {
			// An InvalidXMLException from id setup is swallowed so child objects are still
			// initialized; other exceptions propagate to the caller.
			JadeXMLUtils.doIdInitializationForMe(this, element, bucket);
		} catch (InvalidXMLException ex) {
			// ignore
		}
		// handle children configs
		JadeXMLUtils.initChildObjects(element, bucket);
	}

	private void initFromDLVGroup(DataLayerViewGroup group) {
		// Starting from an empty model keeps the rows in the group's order, minus the
		// non-selectable views that addDataLayerView skips.
		clear();
		List views = group.getDataLayerViews();
		Iterator view_iter = views.iterator();
		while (view_iter.hasNext()) {
			DataLayerView view = (DataLayerView) view_iter.next();
			addDataLayerView(view);

		}
	}

	private void reorgFromDLVGroup(DataLayerViewGroup group) {
		// The first group given fills the model from scratch and is then remembered.
		if (_dlvGroup == null) {
			initFromDLVGroup(group);
			_dlvGroup = group;
			return;
		}
		List views = group.getDataLayerViews();
		// On later calls, existing rows are kept. Only the views that remain after removing the
		// given group's views from a copy of the held group's list are appended.
		List new_views = new ArrayList(_dlvGroup.getDataLayerViews());
		new_views.removeAll(views);
		Iterator new_view_iter = new_views.iterator();
		while (new_view_iter.hasNext()) {
			DataLayerView new_view = (DataLayerView) new_view_iter.next();
			addDataLayerView(new_view);
		}
		_dlvGroup = group;
	}

	/**
	 * Remove a DataLayerView from this model.
	 * 
	 * @param view
	 *            The DataLayerView to be removed.
	 * @return true if the view was removed, false otherwise. (If the
	 *         DataLayerView is not currently in this DataLayerListModel, or if
	 *         it is null, this method will return false.
	 */
	public boolean removeDataLayerView(DataLayerView view) {
		if (view == null) {
			return false;
		}
		view.removeDataLayerViewListener(this);
		// The index is read before removal so the removed event names the row the view held;
		// indexOf and remove both act on the first equal entry.
		int view_index = _dlViews.indexOf(view);
		boolean removed = _dlViews.remove(view);
		if (removed) {
			this.fireIntervalRemoved(this, view_index, view_index);
		}
		return removed;
	}

	@Override
	public void resolveXMLObjectRefs(Element element, Map bucket)
			throws Exception {
		JadeXMLUtils.resolveXMLObjectRefs(element, bucket);
		// Runs once the objects referenced by the XML exist in bucket; when no group resolves, the
		// current group is left unchanged.
		DataLayerViewGroup group = (DataLayerViewGroup) ReferencedObjectUtils
				.resolveReferencedObject(element, DLV_GROUP_ID_ATTRIBUTE,
						bucket);
		if (group != null) {
			setDLVGroup(group);
		}
	}

	/**
	 * Get the XML element describing this DataLayerListModel.
	 * 
	 * @param bucket
	 *            The map to put objects into.
	 * 
	 * @return the XML element describing this DataLayerListModel.
	 */
	@Override
	public Element toXML(Map bucket) {
		Element element = JadeXMLUtils.toXML(this, getXMLElementName(),
				getClass().getName(), getId(), getJAMId());
		if (element == null) {
			return null;
		}

		// The group reference is written only when a group has been set.
		if (_dlvGroup != null) {
			element = JadeXMLUtils.setAttributeOrContent(element, _dlvGroup,
					DLV_GROUP_ID_ATTRIBUTE, getJAMId());
		}
		return element;
	}

	public void setDLVGroup(DataLayerViewGroup group) {
		if (group == null) {
			throw new NullPointerException(
					"Cannot set null DataLayerViewGroup on DataLayerListModel."
							+ "setDLVGroup().");
		}
		reorgFromDLVGroup(group);
	}

	@Override
	public void setId(String id) {
		// A null id is stored as an empty string, so getId never returns null.
		if (id == null) {
			_id = "";
		} else {
			_id = id;
		}
	}

	@Override
	public void setJAMId(String id) {
		_jamId = id;
	}

	@Override
	public void valueChanged(ListSelectionEvent e) {
		// Intermediate events during a drag selection are skipped, and only the settled selection
		// is applied.
		if (e.getValueIsAdjusting()) {
			return;
		}
		ListSelectionModel lsm = (ListSelectionModel) e.getSource();
		int event_min_index = e.getFirstIndex();
		int event_max_index = e.getLastIndex();
		int select_min_index = lsm.getMinSelectionIndex();
		int select_max_index = lsm.getMaxSelectionIndex();
		// The scan range joins the event's changed range with the current selection bounds. For
		// example, event 2..5 with an empty selection (-1..-1) gives min -1, clamped to 0, and max
		// 5, clamped to 3 when four views are held.
		int min_index = Math.min(event_min_index, select_min_index);
		if (min_index < 0) {
			min_index = 0;
		}
		int max_index = Math.max(event_max_index, select_max_index);
		if (max_index < 0) {
			max_index = 0;
		}
		// Keeps the loop inside the list; when the list is empty, max becomes -1 and the loop does
		// not run.
		if (max_index >= _dlViews.size()) {
			max_index = _dlViews.size() - 1;
		}

		for (int i = min_index; i <= max_index; i++) {
			DataLayerView view = (DataLayerView) _dlViews.get(i);
			if (view != null) {
				// A selected row makes its view visible; deselecting a row does not hide it.
				if (lsm.isSelectedIndex(i)) {
					if (!view.isVisible()) {
						view.setVisible(true);
					}
				}
			}
		}
	}

	/******************** Methods from view.DataLayerViewListener ***********************/

	@Override
	public void currentColorScaleChanged(DataLayerViewEvent e) {
		// ignore
	}

	@Override
	public void dataLayerViewVisibilityChanged(DataLayerViewEvent e) {
		DataLayerView view = e.getDataLayerView();
		if (view != null) {
			int view_index = _dlViews.indexOf(view);
			if (view_index >= 0) {
				// Mirrors the view's visibility into its row's selection so the list shows the
				// same state.
				if (_listSelectionModel != null) {
					if (view.isVisible()) {
						_listSelectionModel.addSelectionInterval(view_index,
								view_index);
					} else {
						_listSelectionModel.removeSelectionInterval(view_index,
								view_index);
					}
				}
				// Fires a change for the row so the list redraws it.
				this.fireContentsChanged(this, view_index, view_index);
			}
		}
	}

	@Override
	public void dataLayerViewImageChanged(DataLayerViewEvent e) {
		DataLayerView view = e.getDataLayerView();
		if (view != null) {
			int view_index = _dlViews.indexOf(view);
			if (view_index >= 0) {
				// Redraws only the row of a view this model holds; events from views it does not
				// hold give index -1 and are ignored.
				this.fireContentsChanged(this, view_index, view_index);
			}
		}
	}

	@Override
	public void dataLayerViewAlphaChanged(DataLayerViewEvent e) {
		// ignore
	}

	@Override
	public void displayNameChanged(DataLayerViewEvent e) {
		DataLayerView view = e.getDataLayerView();
		if (view != null) {
			int view_index = _dlViews.indexOf(view);
			if (view_index >= 0) {
				this.fireContentsChanged(this, view_index, view_index);
			}
		}
	}

	@Override
	public void menuNameChanged(DataLayerViewEvent e) {
		// ignore
	}

	@Override
	public void optionChanged(DataLayerViewEvent e) {
		// ignore
	}
}
