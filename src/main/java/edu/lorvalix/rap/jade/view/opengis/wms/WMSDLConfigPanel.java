package edu.lorvalix.rap.jade.view.opengis.wms;

import edu.lorvalix.rap.jade.model.dataaccess.RetrieverException;
import edu.lorvalix.rap.jade.model.opengis.wms.WMSDataDesc;
import edu.lorvalix.rap.jade.model.opengis.wms.WMSDataLayer;
import edu.lorvalix.rap.jade.model.opengis.wms.WMSLayerSettings;
import edu.lorvalix.rap.jade.model.opengis.wms.WMSSettings;
import edu.lorvalix.rap.jade.model.opengis.wms.capabilities.WMSCapabilities;
import edu.lorvalix.rap.jade.model.opengis.wms.capabilities.WMSLayerCapabilities;
import edu.lorvalix.rap.jade.model.opengis.wms.capabilities.WMSLayerStyleCapability;
import edu.lorvalix.rap.jade.model.opengis.wms.capabilities.WMSRequestTypeCapabilities;
import edu.lorvalix.rap.jade.view.DataLayerView;
import edu.lorvalix.rap.jade.view.config.SimpleDLConfigPanel;
import edu.lorvalix.rap.util.log.LoggerUtils;
import edu.lorvalix.rap.util.log.RapLogLevel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 *  Creates controls to apply and configure WMS style settings.
 */
public class WMSDLConfigPanel extends SimpleDLConfigPanel
{
    /**
     * Statics, so every panel instance logs under this class's name.
     */
    private final static Logger _log =
            Logger.getLogger(WMSDLConfigPanel.class.getName());

    /**
     * Only formats listed under the capabilities request with exactly this name fill the format
     * combo; the match is case-sensitive.
     */
    public final static String MAP_REQUEST_NAME = "Map";
    /**
     * Client-property key under which each layer checkbox and style combo holds its
     * WMSLayerCapabilities.
     */
    public final static String LAYER_CAPABS_CLIENT_PROPERTY_KEY = "LAYER_KEY";
    /**
     * Client-property key under which each layer checkbox holds the style combo of its row.
     */
    public final static String STYLE_COMBO_CLIENT_PROPERTY_KEY = "STYLE_COMBO_KEY";

    // Instance variables
    private JPanel _basePanel = null;
    private Component _horizontalStrut;
    private JPanel _selectedServerPanel = new JPanel();
    private JScrollPane _scrollPane = new JScrollPane();
    private JPanel _scrollPanelPanel = new JPanel();
    private JPanel _topPanel = new JPanel();
    private JComboBox _urlCombo = new JComboBox();
    private UrlComboListener _urlComboListener = new UrlComboListener();
    private JButton _editServerButton = new JButton();
    private EditServerListener _editServerListener = new EditServerListener();
    private JComboBox _formatCombo = new JComboBox();
    private FormatListener _formatListener = new FormatListener();
    private StyleListener _styleListener = new StyleListener();
    private JButton _applyButton = new JButton("Apply");
    private ApplyListener _applyListener = new ApplyListener();
    /**
     * Holds a clone of each server's settings, so edits stay out of the WMSDataDesc until Apply.
     * It is cleared and refilled by initComponentsFromContext, which drops any edits not yet
     * applied.
     */
    private Map _curSettings = new HashMap();  // Map of WMSDataDesc to WMSSettings

    public WMSDLConfigPanel(DataLayerView view)
    {
        super(view);
        createVisualComponents();
        initComponentsFromContext();
    }

    /**
     * Toggles a layer by whether the selected server's settings already hold it, not by the
     * checkbox state.
     */
    private class LayerCheckBoxListener implements ActionListener
    {
        public void actionPerformed(ActionEvent e)
        {
            JCheckBox source = (JCheckBox) e.getSource();
            String layerName = source.getText();

            WMSSettings settings = getSelectedSettings();
            WMSLayerSettings layer = settings.getWMSLayer(layerName);

            // A newly added layer gets the style its row's combo shows. A layer with no styles
            // has an empty combo and gets "", as in the desc's default settings.
            JComboBox styleCombo = (JComboBox) source.getClientProperty(STYLE_COMBO_CLIENT_PROPERTY_KEY);

            if (layer == null)
            {
                // adding it

                _log.finest("WMSLayer not present in WMSSettings, setting the combo's style and adding " + layerName + " to the settings");

                String comboStyle = (String) styleCombo.getSelectedItem();
                settings.addWMSLayer(new WMSLayerSettings(layerName, comboStyle == null ? "" : comboStyle));
            }
            else
            {
                // deleting it
                _log.finest("Removing WMSLayer named " + layerName + " from WMSSettings");
                settings.removeWMSLayer(layer);
            }
        }
    }

    private class ApplyListener implements ActionListener
    {
        public void actionPerformed(ActionEvent e)
        {
            applyChanges();
        }
    }

    /**
     * Only layers already in the settings take the style at once. For an unchecked layer the combo
     * holds the pick until the layer is checked.
     */
    private class StyleListener implements ActionListener
    {
        public void actionPerformed(ActionEvent e)
        {
            JComboBox styleCombo = (JComboBox) e.getSource();
            WMSLayerCapabilities layerCapabs = (WMSLayerCapabilities) styleCombo.getClientProperty(LAYER_CAPABS_CLIENT_PROPERTY_KEY);
            String styleName = (String) styleCombo.getSelectedItem();
            WMSSettings settings = getSelectedSettings();
            String layerName = layerCapabs.getName();
            WMSLayerSettings layer = settings.getWMSLayer(layerName);

            if (layer == null)
                return;

            layer.setStyle(styleName);
        }
    }

    /**
     * Reads the shared format combo and writes into the clone for the server selected in the URL
     * combo.
     */
    private class FormatListener implements ActionListener
    {
        public void actionPerformed(ActionEvent e)
        {
            JComboBox combo = (JComboBox) e.getSource();
            String formatString = (String) _formatCombo.getSelectedItem();
            WMSDataDesc desc = (WMSDataDesc) _urlCombo.getSelectedItem();
            WMSSettings settings = getCurrentSettings(desc);
            settings.setImageFormat(formatString);
        }
    }

    private class EditServerListener implements ActionListener
    {
        public void actionPerformed(ActionEvent e)
        {
            openEditServerDialog();
        }
    }

    private class UrlComboListener implements ActionListener
    {
        public void actionPerformed(ActionEvent e)
        {
            updateSelectedServerPane();
        }
    }

    /**
     *  Adds a single WMSLayerCapabilities to the UI
     */
    private void addWMSLayerToView(WMSLayerCapabilities layer, WMSDataDesc desc)
    {
        // Returns null when desc was never put into _curSettings; the getWMSLayer call below would
        // then throw.
        WMSSettings settings = getCurrentSettings(desc);

        JPanel layerPanel = new JPanel();
        layerPanel.setLayout(new BoxLayout(layerPanel, BoxLayout.X_AXIS));

        String layerDisplayedName = layer.getName();
        JCheckBox check = new JCheckBox(layerDisplayedName);
        WMSLayerSettings layerForCheck = settings.getWMSLayer(layerDisplayedName);

        if (layerForCheck != null)
        {
            _log.finest("Layer " + layerDisplayedName + " is active");

            check.setSelected(true);
        }
        else
        {
            _log.finest("Layer " + layerDisplayedName + " is NOT active");
        }

        // remember who this layer concerns so that we don't have to look it up again
        check.putClientProperty(LAYER_CAPABS_CLIENT_PROPERTY_KEY, layer);

        check.addActionListener(new LayerCheckBoxListener());
        // Each layer becomes one row: checkbox, label, style combo.
        check.setForeground(Color.RED);

        layerPanel.add(check);

        JLabel styleLabel = new JLabel("  Styles: ");
        layerPanel.add(styleLabel);

        // Fresh combo per row, so the removeActionListener call below never finds the listener
        // attached.
        JComboBox styleCombo = new JComboBox();

        styleCombo.removeActionListener(_styleListener);

        // remember who this style concerns
        styleCombo.putClientProperty(LAYER_CAPABS_CLIENT_PROPERTY_KEY, layer);
        // the checkbox adds its layer with the style this combo shows
        check.putClientProperty(STYLE_COMBO_CLIENT_PROPERTY_KEY, styleCombo);

        // Adding the first item to an empty JComboBox selects it and fires an action event. The
        // listener is attached only after filling and selecting, so building the row never runs
        // StyleListener.
        List styles = layer.getStyles();
        Iterator iter = styles.iterator();
        while (iter.hasNext())
        {
            WMSLayerStyleCapability curStyle = (WMSLayerStyleCapability) iter.next();
            styleCombo.addItem(curStyle.getName());
        }

        if (layerForCheck != null)
        {
            String curStyle = layerForCheck.getStyle();
            styleCombo.setSelectedItem(curStyle);
        }

        styleCombo.addActionListener(_styleListener);

        // Y-axis BoxLayout stretches children up to their maximum size; capping the height at 30
        // keeps rows from growing to fill the scroll pane.
        layerPanel.setMaximumSize(new Dimension(Integer.MAX_VALUE, 30));

        layerPanel.add(styleCombo);

        _scrollPanelPanel.add(layerPanel);

    }

    /**
     *  Pushes the edited settings of every server back to its data desc and
     *  then makes the server selected in the combo the data layer's current one.
     */
    protected void applyChanges()
    {
        // Every server's clone is written back, not only the selected one's.
        _log.log(RapLogLevel.METHOD_BOUNDARY, "Applying changes");

        // First apply all the changes we've accumulated to all the settings in
        // our map
        Iterator iter = _curSettings.keySet().iterator();

        while (iter.hasNext())
        {
            WMSDataDesc desc = (WMSDataDesc) iter.next();
            _log.finest("Applying change to " + desc);

            WMSSettings settings = (WMSSettings) _curSettings.get(desc);
            desc.setSettings(settings);
        }

        // reload the current desc so the data layer picks up the new settings. A
        // RetrieverException here is only logged, and the selected desc below is still set.
        getDataLayerView().getDataLayer().loadData();

        WMSDataDesc selectedDesc = (WMSDataDesc) _urlCombo.getSelectedItem();

        // finally tell the associated data layer model object that the currently selected item has changed
        try
        {
            ((WMSDataLayer) getDataLayerView().getDataLayer()).setCurrentDataDesc(selectedDesc);
        }
        catch (RetrieverException re)
        {
            LoggerUtils.logStackTrace(_log, re);
        }
    }

    /**
     * Creates a new base panel on each call, including every reinit. The fields created at
     * construction are reused.
     */
    public void createVisualComponents()
    {
        _log.log(RapLogLevel.METHOD_BOUNDARY, "Creating visual components in WMSDLConfigPanel");

        _basePanel = new JPanel();
        _horizontalStrut = Box.createHorizontalStrut(8);

        _basePanel.setLayout(new BorderLayout());
        _selectedServerPanel.setBorder(BorderFactory.createEtchedBorder());
        _selectedServerPanel.setPreferredSize(new Dimension(2, 230));
        _selectedServerPanel.setLayout(new BoxLayout(_selectedServerPanel, BoxLayout.Y_AXIS));
        _urlCombo.setPreferredSize(new Dimension(400, 25));
        _editServerButton.setText("Edit Server List");
        _editServerButton.removeActionListener(_editServerListener);
        _editServerButton.addActionListener(_editServerListener);
        _topPanel.setMaximumSize(new Dimension(32767, 85));
        _topPanel.setMinimumSize(new Dimension(269, 65));
        _topPanel.setPreferredSize(new Dimension(403, 65));
        
        _basePanel.add(_selectedServerPanel, BorderLayout.SOUTH);
        _selectedServerPanel.add(_scrollPane, null);
        _basePanel.add(_topPanel, BorderLayout.CENTER);
        _topPanel.add(_urlCombo, null);
        _topPanel.add(_editServerButton, null);
        _scrollPane.getViewport().add(_scrollPanelPanel, null);
        _scrollPanelPanel.setLayout(new BoxLayout(_scrollPanelPanel, BoxLayout.Y_AXIS));
        
        addToBox(_basePanel);
        _applyButton.removeActionListener(_applyListener);
        _applyButton.addActionListener(_applyListener);
        addToBox(_applyButton);
    }

    protected WMSSettings getCurrentSettings(WMSDataDesc desc)
    {
        return (WMSSettings) _curSettings.get(desc);
    }

    /**
     * Get the settings for the currently selected desc in the server combo
     */
    protected WMSSettings getSelectedSettings()
    {
        WMSDataDesc curSelectedDesc = (WMSDataDesc) _urlCombo.getSelectedItem();
        return getCurrentSettings(curSelectedDesc);
    }

    /**
     * Initialize the view based on the currently associated model object
     */
    protected void initComponentsFromContext()
    {
        _log.log(RapLogLevel.METHOD_BOUNDARY, "Initializing components from WMSDataLayer in WMSDLConfigPanel");

        if (getDataLayerView().getDataLayer() == null)
        {
            _urlCombo.setEnabled(false);
            _editServerButton.setEnabled(false);
        }
        else
        {
            // The URL listener is off while the combo is emptied and refilled, so partial contents
            // never trigger updateSelectedServerPane.
            _urlCombo.removeActionListener(_urlComboListener);

            _urlCombo.removeAllItems();
            _curSettings.clear();

            _urlCombo.setEnabled(true);
            _editServerButton.setEnabled(true);

            WMSDataLayer wmsLayer = (WMSDataLayer) getDataLayerView().getDataLayer();
            WMSDataDesc curDesc = (WMSDataDesc) wmsLayer.getCurrentDataDesc();

            List availDescs = wmsLayer.getAvailDataDescs();

            if (curDesc == null)
            {
                // There's not supposed to be a case where our layer doesn't know what's currently selected.
                if (availDescs.size() > 0)
                {
                    try
                    {
                        _log.finer("Setting current data desc on the WMSDataLayer since there isn't a current one in WMSDLConfigPanel.initComponentsFromContext()");
                        // curDesc stays null here, so no explicit selection is made below. The
                        // combo still shows the first desc, because adding to an empty JComboBox
                        // selects that item.
                        wmsLayer.setCurrentDataDesc((WMSDataDesc) availDescs.get(0));
                    }
                    catch (RetrieverException re)
                    {
                        LoggerUtils.logStackTrace(_log, re);
                    }
                }
                else
                {
                    _log.log(RapLogLevel.DVLPR_WARNING, "No current data desc on WMSDataLayer");
                }
            }

            _urlCombo.removeActionListener(_urlComboListener);

            Iterator descIter = availDescs.iterator();
            while (descIter.hasNext())
            {
                WMSDataDesc desc = (WMSDataDesc) descIter.next();
                _urlCombo.addItem(desc);

                // The user will modify the settings obtained from here and only push them back when "Apply" is pressed
                _curSettings.put(desc, desc.getSettings().clone());

                // The clone is what the panel edits. The desc's own settings change only in
                // applyChanges.
                _log.log(RapLogLevel.METHOD_DETAIL, "--------------Put settings in for " + desc);
            }

            if (curDesc != null)
            {
                _urlCombo.setSelectedItem(curDesc);
            }

            // Listener goes back on before the pane is built, and the pane is built directly
            // because no selection event fired during filling.
            _urlCombo.addActionListener(_urlComboListener);
            updateSelectedServerPane();
        }
    }

    /**
     * Once the dialog returns, reinit rebuilds the server list and reclones all settings.
     * Unapplied edits are lost.
     */
    protected void openEditServerDialog()
    {
        EditServerListDialog dialog =
                new EditServerListDialog((WMSDataLayer) getDataLayerView().getDataLayer(),
                (Frame) getTopLevelAncestor(),
                "Edit Servers",
                true);

        dialog.pack();
        dialog.setVisible(true);
        
        // the server list may have changed in the dialog.  Let's reflect that.
        reinit();
    }

    /**
     * Called whenever the combo showing the server that has been chosen is changed.
     * Rebuilds the format and layer controls for the selected server.
     */
    protected void updateSelectedServerPane()
    {
        _log.finer("updateSelectedServerPanel");

        // just fill up our selected items whenever we change servers
        _scrollPanelPanel.removeAll();

        // since we're modifying the combo, make it NOT listen anymore
        _formatCombo.removeActionListener(_formatListener);
        // Format listener is off while the combo is refilled and preselected, so these changes
        // never reach the settings.
        _formatCombo.removeAllItems();

        WMSDataDesc curDesc = (WMSDataDesc) _urlCombo.getSelectedItem();
        if (curDesc == null)
        {
            repaint();
            revalidate();
            return;
        }
        WMSSettings settings = (WMSSettings) _curSettings.get(curDesc);
        WMSCapabilities caps = curDesc.getCapabilities();

        /* Add image formats */
        List requestTypes = caps.getRequestTypes();
        Iterator requestIter = requestTypes.iterator();

        while (requestIter.hasNext())
        {
            WMSRequestTypeCapabilities curRequest = (WMSRequestTypeCapabilities) requestIter.next();

            if (curRequest.getName().equals(MAP_REQUEST_NAME))
            {
                List formats = curRequest.getFormats();
                Iterator formatIter = formats.iterator();

                while (formatIter.hasNext())
                {
                    String curFormat = ((String) formatIter.next());
                    _formatCombo.addItem(curFormat);
                }
            }
        }

        // If the stored format is not among the offered ones, a non-editable JComboBox keeps its
        // current selection.
        _formatCombo.setSelectedItem(settings.getImageFormat());

        JPanel formatPanel = new JPanel();
        formatPanel.add(new JLabel("Format:  "), BorderLayout.WEST);
        formatPanel.add(_formatCombo, BorderLayout.EAST);

        // override the maximum height for Box
        formatPanel.setMaximumSize(new Dimension(Integer.MAX_VALUE, 30));
        _scrollPanelPanel.add(formatPanel);

        /* Add Layers */
        Iterator layerIter = caps.getLayerCapabilities().iterator();
        while (layerIter.hasNext())
        {
            WMSLayerCapabilities curLayer = (WMSLayerCapabilities) layerIter.next();
            addWMSLayerToView(curLayer, curDesc);
        }

        _formatCombo.addActionListener(_formatListener);

        // The pane's children were replaced, so layout must be recomputed for the new rows to
        // show.
        repaint();
        revalidate();
    }

    /**
     * Order matters: components must exist before initComponentsFromContext fills them from the
     * data layer.
     */
    protected void reinit()
    {
        super.reinit();
        createVisualComponents();
        initComponentsFromContext();
    }
}
