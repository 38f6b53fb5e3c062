/*
 * Builds a configuration panel with two rows, segment color and line width, taken from the panel's
 * config setting group; the constructor and each reinit build them after the superclass has done
 * its own setup.
 */
package edu.lorvalix.rap.jade.view.segment;

import edu.lorvalix.rap.jade.view.DataLayerView;
import edu.lorvalix.rap.jade.view.config.SimpleDLConfigPanel;
import edu.lorvalix.rap.util.viewConfig.ConfigException;
import edu.lorvalix.rap.util.viewConfig.swing.ConfigSettingJPanel;
import edu.lorvalix.rap.util.viewConfig.swing.SwingConfigSettingUtils;

import java.awt.GridBagLayout;
import java.util.logging.Logger;

import javax.swing.JPanel;

/**
 * Config panel for SegmentsLayer
 * 
 */
public class LonLatSegmentsConfigPanel extends SimpleDLConfigPanel {
    /**
     * Logger
     */
    private static final Logger _log =
            Logger.getLogger(LonLatSegmentsConfigPanel.class.getName());

    /**
     * Line thickness panel
     */
    private JPanel _lineThicknessPanel;

    /**
     * Line patterns panel
     */
    private JPanel _linePatternsPanel;

    /**
     * Constructor
     * 
     * @param dlView the view to config
     */
    public LonLatSegmentsConfigPanel(DataLayerView dlView) {
        super(dlView);
        initFromContext();
    }

    /**
     * Refresh the contents to reflect the current config settings.
     */
    protected void reinit() {
        super.reinit();
        initFromContext();
    }

    /**
     * Init from context
     */
    private void initFromContext() {
        GridBagLayout gbl = new GridBagLayout();
        // Reset on every call, so a rebuild from reinit starts from the same _yPosition as the
        // first build.
        _yPosition = 0;

        try {
            // These are the IDs that LonLatSegmentsRenderer.getCSGroup gives the color and width
            // settings it creates.
            ConfigSettingJPanel colorPanel =
                    SwingConfigSettingUtils.createJPanel(getCSGroup(),
                            LonLatSegmentsRenderer.SEGMENT_COLOR_CS_ID);
            ConfigSettingJPanel lineWidthPanel =
                    SwingConfigSettingUtils.createJPanel(getCSGroup(),
                            LonLatSegmentsRenderer.SEGMENT_WIDTH_CS_ID);

            registerComponent(colorPanel.getComponent());
            registerComponent(lineWidthPanel.getComponent());
            addToBox(colorPanel);
            addToBox(lineWidthPanel);
        } catch (ConfigException ce) {
            // If either lookup fails, the dialog is shown and neither row is added, since both
            // panels are created before either is registered or added.
            SwingConfigSettingUtils.showErrorDialog(ce);
        }
    }
}
