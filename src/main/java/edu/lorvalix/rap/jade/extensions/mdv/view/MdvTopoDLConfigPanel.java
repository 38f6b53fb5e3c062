/*
 * Shows the "cs_topoResolution" list setting as a group of radio buttons and, on commit, pushes a
 * changed resolution to the data layer. The constructor and reinit both run initFromContext, which
 * builds the button group from the panel's setting group and adds each button to the box. A change
 * of the current data description triggers reinit. On commit the committed value is compared with
 * the selected radio value, and a CurrentDataDescCommand wrapped in an HourGlassCommand is sent
 * through the JAM only when they differ; the superclass commit follows.
 */
package edu.lorvalix.rap.jade.extensions.mdv.view;

import edu.lorvalix.rap.jade.appcore.JAMLocator;
import edu.lorvalix.rap.jade.controller.command.CurrentDataDescCommand;
import edu.lorvalix.rap.jade.controller.command.HourGlassCommand;
import edu.lorvalix.rap.jade.extensions.mdv.model.MdvTopoDataLayer;
import edu.lorvalix.rap.jade.model.DataLayerEvent;
import edu.lorvalix.rap.jade.view.DataLayerView;
import edu.lorvalix.rap.jade.view.config.SimpleDLConfigPanel;
import edu.lorvalix.rap.util.viewConfig.ConfigException;
import edu.lorvalix.rap.util.viewConfig.ListConfigSetting;
import edu.lorvalix.rap.util.viewConfig.swing.ConfigSettingJButtonGroup;
import edu.lorvalix.rap.util.viewConfig.swing.SwingConfigSettingUtils;

import java.util.Enumeration;
import java.util.logging.Logger;

import javax.swing.AbstractButton;

/**
 * A config panel for a Mdv topo data, offering the topo resolution as a
 * group of radio buttons.
 *
 */
public class MdvTopoDLConfigPanel extends SimpleDLConfigPanel {
    private static final Logger _log = Logger.getLogger(MdvTopoDLConfigPanel.class.getName());

    /** radio buttons for topo resolution selection */
    private ConfigSettingJButtonGroup _radioButtonGroup;

    public MdvTopoDLConfigPanel(DataLayerView dlView) {
        super(dlView);
        initFromContext();
    }

    private void initFromContext() {
        try {
            // The cast assumes the setting with this id is a ListConfigSetting. A
            // ClassCastException would not be caught here, since only ConfigException is.
            ListConfigSetting topoResolutionCS = (ListConfigSetting)this.getCSGroup().getConfigSetting("cs_topoResolution");
            _radioButtonGroup = SwingConfigSettingUtils.createButtonGroup(topoResolutionCS);
            registerComponent(_radioButtonGroup);
            AbstractButton radioBtn = null;
            // Each element is cast to AbstractButton and added to the box in enumeration order.
            for (Enumeration e = _radioButtonGroup.getElements(); e.hasMoreElements();) {
                radioBtn = (AbstractButton)e.nextElement();
                addToBox(radioBtn);
            }
        } catch (ConfigException ce) {
            // A lookup or build failure is shown in a dialog rather than thrown, so the
            // constructor still completes. In that case this call does not assign
            // _radioButtonGroup.
            SwingConfigSettingUtils.showErrorDialog(ce);
        }
    }


    /**
     * {@inheritDoc}
     */
    protected void reinit() {
        // The superclass resets the base panel first, so the buttons are then added to the reset
        // panel.
        super.reinit();
        initFromContext();
    }

    /**
     * {@inheritDoc}
     */
    public void setDataLayerView(DataLayerView dlView) {
        // A view with no data layer yet is accepted. A non-null layer of another type is logged
        // and rejected, and the current view is kept.
        if ((dlView.getDataLayer() != null) && !(dlView.getDataLayer() instanceof MdvTopoDataLayer)) {
            _log.severe("Cannot use a layer of type " +
                    dlView.getDataLayer().getClass().getName() + " when expecting a MdvTopoDataLayer in " +
                    "MdvDLConfigPanel.setDataLayerView().");
            return;
        }
        super.setDataLayerView(dlView);
    }

    /**
     * Recreates the radio buttons when the current data description changes.
     */
    public void currentDataDescChanged(DataLayerEvent e) {
        reinit();
    }

    /**
     * {@inheritDoc}
     */
    protected void commitAndSendCommands() {
        if (null != this.getDataLayerView()) {
            try {
                // compare the committed resolution with the selected radio button
                String selectedCSDescId = ((ListConfigSetting)this.getCSGroup().getConfigSetting("cs_topoResolution")).getSelectedValue();
                // Takes the first selected value of the group; a radio group is expected to hold
                // one selection.
                String selectedRadioButtonDescId = this._radioButtonGroup.getSelValues()[0];

                // Example: committed "A" and selected "B" leads to a commit and a command carrying
                // "B". Equal values send nothing.
                if (!selectedCSDescId.equals(selectedRadioButtonDescId)) {
                    // commit the changed resolution
                    this.getCSGroup().commit("cs_topoResolution");

                    // send a new data description to the data layer
                    CurrentDataDescCommand command = new CurrentDataDescCommand(this.getDataLayerView(),
                                                                                selectedRadioButtonDescId);
                    JAMLocator.getJAMLocator().getJAM(this.getJAMId()).executeCommand(
                            new HourGlassCommand(command));
                }
            } catch (ConfigException ce) {
                SwingConfigSettingUtils.showErrorDialog(ce);
            } catch (Exception ex) {
                // Any other exception, such as failing to get the JAM, is logged and swallowed, so
                // the superclass commit below still runs.
                _log.warning("Exception while getting JAM from JAMLocator:"
                             + ex);
                _log.throwing(MdvTopoDLConfigPanel.class.getName(),
                              "sendCommand", ex);
            }
        }
        super.commitAndSendCommands();
    }
}
