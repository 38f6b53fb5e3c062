package edu.lorvalix.rap.jade.view.renderer;

import edu.lorvalix.rap.jade.view.DataLayerView;
import edu.lorvalix.rap.jade.view.config.SimpleDLConfigPanel;
import edu.lorvalix.rap.util.viewConfig.ConfigException;
import edu.lorvalix.rap.util.viewConfig.swing.ConfigSettingJPanel;
import edu.lorvalix.rap.util.viewConfig.swing.SwingConfigSettingUtils;

import java.awt.Component;

/**
 * Configuration panel of the latitude/longitude reference lines: visibility and
 * transparency, plus the latitude and longitude intervals of LatLonRefLinesRenderer.
 */
public class LatLonRefLinesConfigPanel extends SimpleDLConfigPanel
{
    // allocated in initFromContext
    private ConfigSettingJPanel _latIntervalPanel;
    private ConfigSettingJPanel _lonIntervalPanel;

    public LatLonRefLinesConfigPanel(DataLayerView dlView)
    {
        super(dlView);
        initFromContext();
    }

    private void initFromContext()
    {
        // Panels of an earlier init are taken out so a reinit does not show them twice.
        if (null != _latIntervalPanel)
            removeFromBox(_latIntervalPanel);
        if (null != _lonIntervalPanel)
            removeFromBox(_lonIntervalPanel);
        try
        {
            _latIntervalPanel = SwingConfigSettingUtils.createJPanel(getCSGroup(),
                LatLonRefLinesRenderer.LAT_INTERVAL_CS_ID);
            _lonIntervalPanel = SwingConfigSettingUtils.createJPanel(getCSGroup(),
                LatLonRefLinesRenderer.LON_INTERVAL_CS_ID);

            initJPanel(_latIntervalPanel);
            initJPanel(_lonIntervalPanel);
        }
        catch (ConfigException ce)
        {
            SwingConfigSettingUtils.showErrorDialog(ce);
        }
    }

    protected void reinit()
    {
        super.reinit();
        initFromContext();
    }

    private void initJPanel(ConfigSettingJPanel jPanel)
    {
        jPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
        registerComponent(jPanel.getComponent());
        addToBox(jPanel);
    }
}
