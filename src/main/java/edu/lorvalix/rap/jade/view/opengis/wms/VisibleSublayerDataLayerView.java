package edu.lorvalix.rap.jade.view.opengis.wms;

import edu.lorvalix.rap.jade.controller.SubLayersCapable;
import edu.lorvalix.rap.jade.view.DataLayerView;
import edu.lorvalix.rap.util.viewConfig.CSGroup;
import edu.lorvalix.rap.util.viewConfig.ConfigException;
import edu.lorvalix.rap.util.viewConfig.ConfigSetting;

/**
 * Keeps the "cs_visibleSubLayers" setting in step with the visible sub layers of the data layer.
 */
public class VisibleSublayerDataLayerView extends DataLayerView {

    public static final String VISIBLE_SUBLAYERS_CONFIG_SETTING =
        "cs_visibleSubLayers";

    @Override
    public void setCSGroup(CSGroup csg) {
        // Sub layers are updated only for a SubLayersCapable data layer with the setting present in
        // csg. Only ConfigException is caught, and in that case super.setCSGroup is not called.
        try {
            //Update visible sub layers of the data layer according to the logic in the
            //current configsetting group
            ConfigSetting visCS =
                      csg.getConfigSetting(VISIBLE_SUBLAYERS_CONFIG_SETTING);
            if (visCS != null && getDataLayer() instanceof SubLayersCapable) {
             ( (SubLayersCapable) getDataLayer()).
              updateSubLayersVisibilities(visCS.getSelectedValue());
            }

        //Call super to update all config settings including the one updated above
            super.setCSGroup(csg);
        } catch (ConfigException e) {
            e.printStackTrace();
        }
    }

    @Override
    public CSGroup getCSGroup() {

        // The setting is created on first request if missing. Its value is always overwritten from
        // the data layer, so the layer's current visibility wins over any stored value.
        CSGroup csg = super.getCSGroup();
        if (getDataLayer() instanceof SubLayersCapable) {
            String visLayers = ( (SubLayersCapable) getDataLayer()).
                getVisibleSubLayersString();

            ConfigSetting layerVisibilityCS = csg.getConfigSetting(
                VISIBLE_SUBLAYERS_CONFIG_SETTING);

            if (layerVisibilityCS == null) {
                layerVisibilityCS = new ConfigSetting();
                layerVisibilityCS.setLabel(VISIBLE_SUBLAYERS_CONFIG_SETTING);
                layerVisibilityCS.setId(VISIBLE_SUBLAYERS_CONFIG_SETTING);
                csg.addConfigSetting(layerVisibilityCS);
            }

            layerVisibilityCS.setSelectedValue(visLayers);
        }

        return csg;

    }

}
