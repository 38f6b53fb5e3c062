package edu.lorvalix.rap.jade.view;

import edu.lorvalix.rap.jade.appcore.JadeXMLizable;
import edu.lorvalix.rap.jade.model.DataLayer;
import edu.lorvalix.rap.jade.view.renderer.DataLayerRenderer;

import java.util.List;

/**
 * Manages a list of DataLayerViews and groups.
 * Used to create templates for users
 *
 */
public interface DataLayerViewFactory extends JadeXMLizable {
    /**
     * Builds a view of layer drawn by renderer. currentScaleKey may be null, which leaves the
     * color scale unset.
     */
    public DataLayerView createDataLayerView(DataLayer layer,
                                             DataLayerRenderer renderer,
                                             String currentScaleKey);

    public List<DataLayerView> createDataLayerViewsAndGroups(DLContainerView dlcView) throws Exception;
}
