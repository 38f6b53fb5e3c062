/*
 * Holds template DataLayerViews keyed by data layer id, each with the groups that control it, and
 * stamps out fresh copies of them into a DLContainerView. createDataLayerViewsAndGroups copies
 * each template under the JAM lock and adds the copy to the container view and its container. It
 * copies each controlling group once, so every view that shares an original group joins the same
 * copy. createDataLayerView builds a single view from a layer and renderer without touching the
 * templates.
 */
package edu.lorvalix.rap.jade.view;

import edu.lorvalix.rap.jade.appcore.JAM;
import edu.lorvalix.rap.jade.appcore.JAMLocator;
import edu.lorvalix.rap.jade.appcore.JadeXMLizableImpl;
import edu.lorvalix.rap.jade.model.DataLayer;
import edu.lorvalix.rap.jade.view.renderer.DataLayerRenderer;
import edu.lorvalix.rap.util.transfer.CopySettings;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

/**
 * Implementation of DataLayerViewFactory.
 *
 */
public class DataLayerViewFactoryImpl
        extends JadeXMLizableImpl
        implements DataLayerViewFactory {

    private static final Logger _log =
            Logger.getLogger(DataLayerViewFactoryImpl.class.getName());

    public static final String FACTORY_ELEMENT = "DataLayerViewFactory";

    private JAM _jam;

    /**
     * Insertion order sets the order of created views; a second add with the same id replaces the
     * earlier template.
     */
    private Map<String, DataLayerViewConfig> _dataLayerIdToViewMap =
              new LinkedHashMap<>();

    public String getXMLElementName() {
        return FACTORY_ELEMENT;
    }

    /**
     * Add a DataLayerView to the Factory
     *
     * @param dataLayerView the view to add
     */
    public void addDataLayerView(String dataLayerId,
                                 DataLayerView dataLayerView,
                                 DataLayerViewGroup[] groups) {
        // A null groups array becomes empty, so the copy loop needs no null check.
        if (groups == null) {
            groups = new DataLayerViewGroup[0];
        }
        DataLayerViewConfig config =
                new DataLayerViewConfig(dataLayerView, groups);
        _dataLayerIdToViewMap.put(dataLayerId, config);
    }

    /**
     * Create the list of <code>DataLayerView</code>s owned by this factory.
     *
     * @return the list of <code>DataLayerView</code>s.
     */
    public List<DataLayerView>  createDataLayerViewsAndGroups(DLContainerView dlcView) throws Exception{
        List retList = new ArrayList();
        // Maps each original group to its copy, so a group shared by several templates is copied
        // only once per call.
        Map<DataLayerViewGroup, DataLayerViewGroup> groupCopies = new LinkedHashMap<>();
        CopySettings copySettings = new CopySettings();
        copySettings.setValue("key_GenerateJamId",
                              CopySettings.TRUE);

        JAM jam = JAMLocator.getJAMLocator().getJAM(getJAMId());
        // All copying and container changes happen while holding the JAM's monitor.
        synchronized (jam) {
            for (DataLayerViewConfig config : _dataLayerIdToViewMap.values()) {
                DataLayerView origView = config.getView();
                origView.getDataLayer();
                DataLayerView thisView = new DataLayerView(origView, copySettings);
                thisView.getDataLayer();
                retList.add(thisView);
                	// Runs for every template, each time storing the same dlcView under its own id
                	// in the JAM bucket.
                	jam.getBucket().put(dlcView.getId(), dlcView);
                	dlcView.addDataLayerView(thisView);
                	dlcView.getDLContainer().addDataLayer(thisView.getDataLayer());

                // Look up the global group manager
                DLVGroupManager groupMgr = null;
                try {
                    groupMgr = getJAM().getDLVGroupManager();
                    groupMgr.getGroupById("foo");
                } catch (Exception exc) {
                    _log.severe("DataLayerViewFactory " + getId() +
                                " could not add DataLayerView " +
                                thisView.getDisplayName() +
                                " to global groups: " + exc);
                    // On this path the call returns null, but views already added to dlcView,
                    // including this one, stay there.
                    return null;
                }

                // For each group that controls the original instance of
                // this DataLayerView, update the group to also control
                // this clone.
                DataLayerViewGroup[] groups =
                    _dataLayerIdToViewMap.get(origView.getDataLayer().getId()).getGroups();
                // Example: templates A and B both in group G yield a list of A's copy, G's copy,
                // then B's copy, with both view copies added to the one G copy.
                for (DataLayerViewGroup thisGroup : groups) {
                    DataLayerViewGroup groupCopy = groupCopies.get(thisGroup);
                    if (groupCopy == null) {
                    	groupCopy = new DataLayerViewGroup(thisGroup, copySettings);
                    	groupCopies.put(thisGroup, groupCopy);
                    	retList.add(groupCopy);
                    }
                    // The new view is added to the group's copy, not to the original.
                    groupCopy.addDataLayerView(thisView);
                }
            }
        }

        // The list holds view copies and group copies together, in creation order.
        return retList;
    }

    /**
     * Create a <code>DataLayerView</code> for the given
     * <code>DataLayer</code> and renderer.
     *
     * @return The new <code>DataLayerView</code>.
     */
    public DataLayerView createDataLayerView(DataLayer layer,
                                             DataLayerRenderer renderer,
                                             String currentScaleKey) {

        // The view is tied to the same JAM id as its layer.
        DataLayerView view = new DataLayerView(layer, layer.getJAMId());
        view.setDataLayerRenderer(renderer);
        // A null key leaves the view's current color scale unchanged.
        if (currentScaleKey != null) {
            view.setCurrentColorScaleId(currentScaleKey);
        }
        return view;
    }

    private JAM getJAM() throws Exception {
        // The JAM is looked up once and cached for later calls.
        if (_jam == null) {
            _jam = JAMLocator.getJAMLocator().getJAM(getJAMId());
        }
        return _jam;
    }

    /**
     * Pairs a template view with the groups that should control its copies.
     */
    private class DataLayerViewConfig {
        private DataLayerView _view;
        private DataLayerViewGroup[] _groups;

        private DataLayerViewConfig(DataLayerView _view,
                                    DataLayerViewGroup[] _groups) {
            this._view = _view;
            this._groups = _groups;
        }

        public DataLayerViewGroup[] getGroups() {
            return _groups;
        }

        public DataLayerView getView() {
            return _view;
        }
    }

}
