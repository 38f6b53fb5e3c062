/*
 * Builds and shows a separate window of checkboxes that turn on or off the per-layer settings in a
 * DLStatusPostRenderer's CSGroup. The constructor checks the renderer and its parent view,
 * registers the panel with the JAM's state and cursor managers, and then calls redisplay.
 * initFromContext walks the parent view's layer groups and then its groupless layers, adding one
 * checkbox panel for each layer that has a setting in the CSGroup, and collects the checkboxes in
 * _checkboxes. The select and deselect buttons change only those checkboxes. Apply writes each
 * checkbox value into the CSGroup, commits it and repaints the view.
 */
package edu.lorvalix.rap.jade.view.renderer;

import edu.lorvalix.rap.jade.appcore.JAMLocator;
import edu.lorvalix.rap.jade.view.DataLayerView;
import edu.lorvalix.rap.jade.view.DataLayerViewGroup;
import edu.lorvalix.rap.jade.view.config.DataLayerConfigPanel;
import edu.lorvalix.rap.util.log.LoggerUtils;
import edu.lorvalix.rap.util.log.RapLogLevel;
import edu.lorvalix.rap.util.viewConfig.BooleanConfigSetting;
import edu.lorvalix.rap.util.viewConfig.CSGroup;
import edu.lorvalix.rap.util.viewConfig.ConfigException;
import edu.lorvalix.rap.util.viewConfig.swing.ConfigSettingJCheckBox;
import edu.lorvalix.rap.util.viewConfig.swing.ConfigSettingJPanel;
import edu.lorvalix.rap.util.viewConfig.swing.SwingConfigSettingUtils;

import java.awt.Color;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Logger;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;

public class DLStatusConfigPanel extends JPanel {
    private static final Logger _log = Logger.getLogger(DLStatusConfigPanel.class.getName());
    private Font GROUP_LABEL_FONT = new Font("Default", Font.BOLD | Font.ITALIC, 14);
    private Box _box = new Box(BoxLayout.Y_AXIS);
    private DLStatusPostRenderer _statusRenderer;
    /**
     * Holds the component of every checkbox panel from the latest build; the listeners cast each
     * entry to ConfigSettingJCheckBox, and each rebuild empties and refills the list.
     */
    private java.util.List _checkboxes = new java.util.ArrayList();
    private JPanel _panel;
    /**
     * Stays null until the first build; each build disposes the previous frame and replaces it,
     * and isFrameVisible reports false while this is null.
     */
    private JFrame _configFrame = null;

    public DLStatusConfigPanel(DLStatusPostRenderer statusRenderer) {
        // Returning early leaves _statusRenderer null, so initFromContext does nothing and no
        // frame is created.
        if (statusRenderer == null) {
            _log.log(RapLogLevel.DVLPR_WARNING, "DLStatusConfigPanel ctor received a null DLStatusPostRenderer.");
             return;
        } 
        // A parent view is required because initFromContext reads the layer groups and groupless
        // layers from it.
        if (statusRenderer.getParentView() == null) {
            _log.log(RapLogLevel.DVLPR_WARNING, "DLStatusConfigPanel ctor received a null DLContainerView.");
             return;
        }
        this.add(_box);
        _statusRenderer = statusRenderer;

        // If registration fails, the exception is logged and the window is still built.
        try {
            JAMLocator.getJAMLocator().getJAM(statusRenderer.getJAMId()).getStateManager().addManagedComponent(this);
            JAMLocator.getJAMLocator().getJAM(statusRenderer.getJAMId()).getCursorManager().addManagedComponent(this);
        } catch (Exception ex) {
            LoggerUtils.logStackTrace(_log, ex);
        }

        // The frame is first created and shown here.
        redisplay();
    }

    private void initFromContext() {
        if (_statusRenderer == null) return;

        // Clearing first means the buttons act only on checkboxes from this build, not on ones
        // left in a disposed frame.
        _checkboxes.clear();

        GridBagLayout layout = new GridBagLayout();
        GridBagConstraints constraints = null;
        JPanel layersPanel = new JPanel(layout);
        CSGroup csg = _statusRenderer.getCSGroup();

        List<DataLayerViewGroup> groups = _statusRenderer.getParentView().getDataLayerViewGroups();
        JSeparator separator = null;
        BooleanConfigSetting thisCS = null;
        int cnt = 0;
        for (DataLayerViewGroup group : groups) {
            // Every row placed advances cnt by one and lands at grid row cnt*4. For the first
            // group the separator goes to row 0, the label to row 4 and its first checkbox to row
            // 8.
            constraints = DataLayerConfigPanel.createGridBagConstraints(0, cnt*4);
            cnt++;
            separator = new JSeparator(SwingConstants.HORIZONTAL);
            layout.setConstraints(separator, constraints);
            layersPanel.add(separator);

            // now show the group name.
            constraints = DataLayerConfigPanel.createGridBagConstraints(0, cnt*4);
            cnt++;
            JLabel groupLabel = new JLabel(group.getName(), SwingConstants.LEFT);
            groupLabel.setFont(GROUP_LABEL_FONT);
            layout.setConstraints(groupLabel, constraints);
            layersPanel.add(groupLabel);

            List<DataLayerView> views = group.getDataLayerViews(true);
            boolean foundView = false;
            for (DataLayerView view : views) {
                thisCS = (BooleanConfigSetting) csg.getConfigSetting(view.getId());
                // A layer with no setting in the CSGroup gets no checkbox; any setting found is
                // assumed to be a BooleanConfigSetting by the cast.
                if (thisCS == null) continue;

                try {
                    // Column 3 indents grouped layers under the group label, which sits in column
                    // 0.
                    constraints = DataLayerConfigPanel.createGridBagConstraints(3, cnt*4);
                    cnt++;
                    
                    ConfigSettingJPanel checkboxPanel = SwingConfigSettingUtils.createJPanel(thisCS);
                    layout.setConstraints( checkboxPanel, constraints );
                    layersPanel.add( checkboxPanel );
                    _checkboxes.add(checkboxPanel.getComponent());
                    foundView = true;
                 } catch (ConfigException ce) {
                    // cnt was already advanced, so a failed layer leaves an empty row, and no
                    // checkbox is recorded for it.
                    _log.log(RapLogLevel.DVLPR_WARNING, "DLStatusConfigPanel.initFromContext: failed to create component for "+thisCS.getLabel());
                 }
            }
            // When no checkbox was added, the group's separator and label are removed and cnt
            // steps back two. For example, a group starting at cnt 2 with no settings returns cnt
            // to 2, so the next group reuses rows 8 and 12.
            if (foundView == false) {
                // the group was empty - it has the separator and label. Since its group is now empty, remove the separator and label.
                layersPanel.remove(separator);
                layersPanel.remove(groupLabel);
                cnt = cnt - 2;
            }
        }
        // once more for layers without groups.
        constraints = DataLayerConfigPanel.createGridBagConstraints(0, cnt*4);
        cnt++;
        separator = new JSeparator(SwingConstants.HORIZONTAL);
        layout.setConstraints(separator, constraints);
        layersPanel.add(separator);

        List<DataLayerView> grouplessViews = _statusRenderer.getParentView().getGrouplessDataLayerViews();
        for (DataLayerView view : grouplessViews) {
            thisCS = (BooleanConfigSetting) csg.getConfigSetting(view.getId());
            if (thisCS == null) continue;

            try {
                // Groupless layers use column 1, between the group labels and the grouped
                // checkboxes.
                constraints = DataLayerConfigPanel.createGridBagConstraints(1, cnt*4);
                cnt++;
                
                ConfigSettingJPanel checkboxPanel = SwingConfigSettingUtils.createJPanel(thisCS);
                layout.setConstraints( checkboxPanel, constraints );
                layersPanel.add( checkboxPanel );
                _checkboxes.add(checkboxPanel.getComponent());
            } catch (ConfigException ce) {
               _log.log(RapLogLevel.DVLPR_WARNING, "DLStatusConfigPanel.initFromContext: failed to create component for "+thisCS.getLabel());
            }
        }

        // put the Select/Deselect All buttons in their own panel, then add that panel to _panel
        JPanel selectButtonsPanel = new JPanel();
        JButton selectAllButton = new JButton("Select all");
        // These buttons only set the checkbox states; nothing reaches the CSGroup until Apply is
        // pressed.
        selectAllButton.addActionListener( new OurToggleAllListener(true) );
        selectAllButton.setBackground( Color.LIGHT_GRAY );
        selectAllButton.setHorizontalAlignment( SwingConstants.CENTER );
        selectButtonsPanel.add(selectAllButton);
        
        JButton deselectAllButton = new JButton("Deselect all");
        deselectAllButton.addActionListener( new OurToggleAllListener(false) );
        deselectAllButton.setBackground( Color.LIGHT_GRAY );
        deselectAllButton.setHorizontalAlignment( SwingConstants.CENTER );


        selectButtonsPanel.add(deselectAllButton);

        // add an Apply button also
        JButton applyButton = new JButton("Apply");
        applyButton.addActionListener( new OurApplyListener() );
        applyButton.setBackground( Color.LIGHT_GRAY );
        applyButton.setHorizontalAlignment( SwingConstants.CENTER );

        JPanel applyButtonPanel = new JPanel();
        applyButtonPanel.add(applyButton);
        
        _panel = new JPanel();
        GridBagLayout layout2 = new GridBagLayout();
        // Rows 0, 4 and 8 in column 1 stack the layer list, the select buttons and the Apply
        // button from top to bottom.
        layout2.setConstraints(layersPanel, DataLayerConfigPanel.createGridBagConstraints(1, 0));
        layout2.setConstraints(selectButtonsPanel, DataLayerConfigPanel.createGridBagConstraints(1, 4));
        layout2.setConstraints(applyButtonPanel, DataLayerConfigPanel.createGridBagConstraints(1, 8));
        
         _panel.setLayout( layout2 );
        _panel.add(layersPanel);
        _panel.add(selectButtonsPanel);
        _panel.add(applyButtonPanel);

        _panel.revalidate();
        _panel.setVisible(true);
        
        // Scrolls vertically only; long layer names are not given a horizontal scroll bar.
        JScrollPane scrollPane = new JScrollPane(_panel,  JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);

        // show the panel in its own frame, wrapped in a JScrollPane for scroll bars.
       if (null != _configFrame) _configFrame.dispose();
       _configFrame = new JFrame(csg.getLabel());
        _configFrame.getContentPane().add(scrollPane);

        // The new frame is sized but not shown, so reinit alone leaves the window hidden until
        // redisplay makes it visible.
        _configFrame.setSize(400, 400);
   }

    public void reinit() {
        initFromContext();
    }

    public void redisplay() {
        reinit();
        // Shows the frame that reinit has just rebuilt.
        _configFrame.setVisible(true);
    }

    public boolean isFrameVisible() {
        return ((null==_configFrame) ? false : _configFrame.isVisible());
    }

    private class OurToggleAllListener implements ActionListener {
        private boolean _select = true;
        
        public OurToggleAllListener(boolean select) {
            _select = select;
        }
        
        public void actionPerformed(ActionEvent e) {
            // A null event is ignored.
            if (e == null) {
                return;
            }

            // Sets every collected checkbox to the same state, whether it is grouped or groupless.
            Iterator i = _checkboxes.iterator();
            while (i.hasNext()) {
                ConfigSettingJCheckBox checkbox = (ConfigSettingJCheckBox)i.next();
                checkbox.setSelected(_select);
            }
            _panel.revalidate();
        }
    }
    
    private class OurApplyListener implements ActionListener {
        public void actionPerformed(ActionEvent e) {
            if (e == null) {
                return;
            }
            
            try {            
                Iterator i = _checkboxes.iterator();
                
                // Writes each checkbox's id and selected values into the CSGroup, and the changes
                // are committed only once after the loop.
                while (i.hasNext()) {
                    ConfigSettingJCheckBox checkbox = (ConfigSettingJCheckBox)i.next();
                    _statusRenderer.getCSGroup().updateSetting(checkbox.getId(),  checkbox.getSelValues());
                }
                
                // make the new settings visible
                _statusRenderer.getCSGroup().commit();
                // Repainting after the commit redraws the view with the new settings.
                _statusRenderer.getParentView().repaint();
                
            } catch (ConfigException ce) {
                // The first ConfigException from an update or the commit skips the remaining steps
                // and shows its message in an error dialog.
                SwingConfigSettingUtils.showErrorDialog("Failed to update configuration settings:\n" + ce.getMessage());
            }
        }
    }
    
}
