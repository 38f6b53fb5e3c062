/*
 * Builds the settings panel for a skew-T axes data layer, with one row for each kind of background
 * line: isobars, isotherms, dry adiabats, wet adiabats, standard atmosphere and mixing ratio. Each
 * row is created from a named setting in the parent's setting group. The constructor and reinit
 * both build the rows through initFromContext. setDataLayerView accepts only views whose layer is
 * null or a SkewTAxesDataLayer.
 */
package edu.lorvalix.rap.jade.view.skewT;

import edu.lorvalix.rap.jade.model.skewT.SkewTAxesDataLayer;
import edu.lorvalix.rap.jade.view.DataLayerView;
import edu.lorvalix.rap.jade.view.config.SimpleDLConfigPanel;
import edu.lorvalix.rap.util.log.RapLogLevel;
import edu.lorvalix.rap.util.viewConfig.ConfigException;
import edu.lorvalix.rap.util.viewConfig.swing.ConfigSettingJPanel;
import edu.lorvalix.rap.util.viewConfig.swing.SwingConfigSettingUtils;

import java.awt.Component;
import java.util.logging.Logger;

public class SkewTAxesDLConfigPanel extends SimpleDLConfigPanel
{
    static private final Logger _log =
        Logger.getLogger(SkewTAxesDLConfigPanel.class.getName());



    // allocated in initFromContext
    private ConfigSettingJPanel _showIsobarPanel;
    private ConfigSettingJPanel  _showIsothermPanel;
    private ConfigSettingJPanel  _showDryAdiabatPanel;
    private ConfigSettingJPanel  _showWetAdiabatPanel;
    private ConfigSettingJPanel  _showStandardAtmPanel;
    private ConfigSettingJPanel  _showMixRatioPanel;



    // --------------------------------------------------------------------
    public SkewTAxesDLConfigPanel(DataLayerView dlView)
    {
        super(dlView);
        initFromContext();
    }

    /**
     * All six panels are created before any is added, so a ConfigException on any setting name
     * shows an error dialog and adds no rows, although fields assigned before the failure keep
     * their new panels.
     */
    private void initFromContext()
    {
        try
        {
            // isobar
            _showIsobarPanel =
                SwingConfigSettingUtils.createJPanel(getCSGroup(), "cs_skewT_showIsobar");

            // isotherm
            _showIsothermPanel =
                SwingConfigSettingUtils.createJPanel(getCSGroup(), "cs_skewT_showIsotherm");

            // dry adiabat
            _showDryAdiabatPanel =
                SwingConfigSettingUtils.createJPanel(getCSGroup(),
                    "cs_skewT_showDryAdiabats");

            // wet adiabat
            _showWetAdiabatPanel =
                SwingConfigSettingUtils.createJPanel(getCSGroup(),
                    "cs_skewT_showWetAdiabats");

            // standard atmosphere
            _showStandardAtmPanel =
                SwingConfigSettingUtils.createJPanel(getCSGroup(),
                    "cs_skewT_showStandardAtm");

            // mix ratio
            _showMixRatioPanel =
                SwingConfigSettingUtils.createJPanel(getCSGroup(),
                    "cs_skewT_showMixingRatio");

            initJPanel(_showIsobarPanel);
            initJPanel(_showIsothermPanel);
            initJPanel(_showDryAdiabatPanel);
            initJPanel(_showWetAdiabatPanel);
            initJPanel(_showStandardAtmPanel);
            initJPanel(_showMixRatioPanel);
        }
        catch (ConfigException ce)
        {
            SwingConfigSettingUtils.showErrorDialog(ce);
        }
    }


    protected void reinit()
    {
        super.reinit();
        // Each reinit creates fresh panels and replaces all six fields, after the parent has done
        // its own reinitialisation.
        initFromContext();
    }


    /**
     * Left alignment lines the rows up inside the box. Enablement is decided once, when the row is
     * built, so a view with no layer yields disabled rows.
     */
    private void initJPanel(ConfigSettingJPanel jPanel)
    {
        jPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
        registerComponent(jPanel.getComponent());
        addToBox(jPanel);
        // editable while a layer is set
        jPanel.setEnabled(null != getDataLayerView().getDataLayer());
    }


    public void setDataLayerView(DataLayerView dlView)
    {
        // A null layer passes this check, so a view without a layer is still handed to the parent.
        if( dlView.getDataLayer() != null &&
            !(dlView.getDataLayer() instanceof SkewTAxesDataLayer) )
        {
            _log.log( RapLogLevel.DVLPR_WARNING,
                      "Cannot use a layer of type " +
                      dlView.getDataLayer().getClass().getName() +
                      " when expecting a SkewTAxesDataLayer in " +
                      "SkewTAxesDLConfigPanel.setDataLayerView()." );
            // Returning here skips super.setDataLayerView, so the parent's view is left unchanged.
            return;
        }

        super.setDataLayerView( dlView );
    }



}
