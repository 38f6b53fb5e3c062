/*
 * Builds the Swing settings panel for an axis data layer and writes the user's choices back to
 * that layer. The panel covers autoscaling, the min and max values, units, tick settings, axis
 * colour, font size and style, and a sample label. The constructor and reinit first obtain the JAM
 * for the view, then build every row in initConfigPanel from the layer and its config-setting
 * groups. Inner listeners keep the min/max fields, the font-style checkboxes and the sample label
 * in step while the user edits. commitAndSendCommands copies autoscaling, unit and range back into
 * the AxisDataLayer.
 */
package edu.lorvalix.rap.jade.extensions.plot.view;

import edu.lorvalix.rap.jade.appcore.JAM;
import edu.lorvalix.rap.jade.appcore.JAMLocator;
import edu.lorvalix.rap.jade.extensions.plot.model.AxisDataLayer;
import edu.lorvalix.rap.jade.view.DataLayerView;
import edu.lorvalix.rap.jade.view.DataLayerViewEvent;
import edu.lorvalix.rap.jade.view.config.SimpleDLConfigPanel;
import edu.lorvalix.rap.util.log.RapLogLevel;
import edu.lorvalix.rap.util.math.Rounding;
import edu.lorvalix.rap.util.unit.Unit;
import edu.lorvalix.rap.util.viewConfig.AxisCSGroup;
import edu.lorvalix.rap.util.viewConfig.ColorConfigSetting;
import edu.lorvalix.rap.util.viewConfig.ConfigException;
import edu.lorvalix.rap.util.viewConfig.fontConfig.FontSizeConfigSetting;
import edu.lorvalix.rap.util.viewConfig.fontConfig.FontStyleCSGroup;
import edu.lorvalix.rap.util.viewConfig.swing.ConfigSettingComponentIF;
import edu.lorvalix.rap.util.viewConfig.swing.ConfigSettingJCheckBox;
import edu.lorvalix.rap.util.viewConfig.swing.ConfigSettingJComboBox;
import edu.lorvalix.rap.util.viewConfig.swing.ConfigSettingJPanel;
import edu.lorvalix.rap.util.viewConfig.swing.SwingConfigSettingUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class AxisConfigPanel extends SimpleDLConfigPanel {

    private static final Logger _log =
        Logger.getLogger(AxisConfigPanel.class.getName());

    /**
     * Replaced with a new panel each time initConfigPanel runs, so the panel from an earlier build
     * is dropped and not reused.
     */
    private JPanel _configPanel;

    /**
     * Set by initAxisLabelFontStylePanel; parseFont reads the combined style string from it, so it
     * must be built before updateSampleText first runs.
     */
    private FontStyleCSGroup _fontStyleCSGroup;
    private ConfigSettingJPanel _plainStylePanel;
    private ConfigSettingJPanel _italicStylePanel;
    private ConfigSettingJPanel _boldStylePanel;

    private JTextField _minValueField;
    private JTextField _maxValueField;
    /**
     * This first instance is replaced in initConfigPanel, so after any build the field refers to
     * the checkbox that is on screen and that commitAndSendCommands reads.
     */
    private JCheckBox  _autoscalingCheckbox = new JCheckBox();
    private JComboBox  _unitsCombo = new JComboBox();
    /**
     * One listener instance is created and attached to each checkbox that initConfigPanel makes,
     * so a rebuilt checkbox gets the same enable/disable behaviour.
     */
    private ActionListener _autoscaleListener = new AutoscaleCheckboxListener();
    /**
     * Maps each combo display string back to its Unit. If two units produce the same string, the
     * later one overwrites the map entry while both strings stay in the combo.
     */
    private Map _unitsComboMap = new HashMap();

    /**
     * Kept across rebuilds and re-added to each new config panel. Its font and colour preview the
     * axis settings.
     */
    private JLabel  _sampleText = new JLabel("Sample Font Text");

    /**
     * Supplies the unit manager that lists the units offered in the units combo.
     */
    private JAM _jam;

    /**
     * If the JAM lookup throws, the constructor logs a warning and returns without building the
     * panel; reinit retries the lookup later.
     */
    public AxisConfigPanel(DataLayerView dlView) {
        super(dlView);
        try {
            _jam = JAMLocator.getJAMLocator().getJAM(dlView.getJAMId());
        } catch(Exception ex) {
            _log.warning("AxisConfigPanel.ctor: Exception while getting JAM from JAMLocator:"+ex);
            return;
        }
        initFromContext();
    }

    private void initFromContext() {
        initConfigPanel();
    }

    /**
     * Retries the JAM lookup only while it is still null, so a JAM that was already found is kept.
     * If the lookup fails again, the panel is not rebuilt.
     */
    protected void reinit() {
        super.reinit();
        if (null == _jam) {
            try {
                _jam = JAMLocator.getJAMLocator().getJAM(getDataLayerView().getJAMId());
            } catch(Exception ex) {
                _log.warning("AxisConfigPanel.reinit: Exception while getting JAM from JAMLocator:"+ex);
                return;
            }
        }
        initFromContext();
    }

    /**
     * Rebuilds every control from the current layer and config groups. Any ConfigException aborts
     * the rest of the build and shows an error dialog, so later rows and the sample text may be
     * missing.
     */
    protected void initConfigPanel() {
        // The inherited enable checkbox is hidden because this panel does not offer it.
        _isEnabledCheckbox.setVisible(false);
        GridBagLayout layout = new GridBagLayout();
        // Resets the row counter so that rows assigned through newYPosition start again from the
        // top on every rebuild.
        _yPosition = 0;
        _configPanel = new JPanel();
        try {
            // The cast assumes the view holds an AxisDataLayer; setDataLayerView rejects other
            // non-null layer types.
            AxisDataLayer axisLayer = (AxisDataLayer)getDataLayerView().getDataLayer();

            _autoscalingCheckbox = new JCheckBox();
            _autoscalingCheckbox.setSelected(axisLayer.isAutoscaling());
            // Min/max fields are disabled while autoscaling is on, both here and later by this
            // listener, because commitAndSendCommands ignores them in that case.
            _autoscalingCheckbox.addActionListener(_autoscaleListener);
            JPanel autoscalingPanel = new JPanel(new FlowLayout());
            autoscalingPanel.add(new JLabel("Autoscaling"));
            autoscalingPanel.add(_autoscalingCheckbox);
            ConfigSettingJPanel sciNotationPanel =
                SwingConfigSettingUtils.createJPanel(getCSGroup(),
                                                     "cs_axisSciNotation");
            sciNotationPanel.setVisible(true);
            registerComponent(sciNotationPanel.getComponent());
            JPanel firstPanel = new JPanel();
            firstPanel.add(autoscalingPanel);
            firstPanel.add(sciNotationPanel);

            // Fill in max number of tick label chars/whether to use sci.
            // notation in min/max fields.
            AxisCSGroup axisCSG = (AxisCSGroup)getCSGroup().
                getCSGroup("csg_axis");
            // The current tick-label width and notation are reused so that the min/max text
            // matches how the axis labels are formatted.
            int maximumChars = axisCSG.getTickLabelMaxChars();
            boolean isSciNotation = axisCSG.isScientificNotation();

            _minValueField = new JTextField();
            String minValue =
                Rounding.toSizedString(axisLayer.getMin(), maximumChars,
                                       isSciNotation);
            // An empty sized string is replaced with 0, so the field still holds a number that
            // parses on commit. The max field uses 1 in the same way.
            if (minValue.equals("")) {
                minValue = "0";
            }
            _minValueField.setText(minValue);
            _minValueField.setColumns(10);
            _minValueField.setEnabled(!axisLayer.isAutoscaling());
            JPanel minValuePanel = new JPanel(new BorderLayout());
            minValuePanel.add(new JLabel("Min. axis value"), BorderLayout.WEST);
            minValuePanel.add(_minValueField, BorderLayout.EAST);
            _maxValueField = new JTextField();
            String maxValue =
                Rounding.toSizedString(axisLayer.getMax(), maximumChars,
                                       isSciNotation);
            if (maxValue.equals("")) {
                maxValue = "1";
            }
            _maxValueField.setText(maxValue);
            _maxValueField.setColumns(10);
            _maxValueField.setEnabled(!axisLayer.isAutoscaling());
            JPanel maxValuePanel = new JPanel(new BorderLayout());
            maxValuePanel.add(new JLabel("Max. axis value"), BorderLayout.WEST);
            maxValuePanel.add(_maxValueField, BorderLayout.EAST);

            // The combo and the map are cleared together so that every listed item has a matching
            // Unit and none remain from an earlier build.
            _unitsCombo.removeAllItems();
            _unitsComboMap.clear();
            Unit layerUnit = axisLayer.getUnit();
            Unit[] associatedUnits =
                _jam.getUnitManager().getAssociatedUnits(layerUnit);
            String unitDisplay = null;
            for (int i = 0; i < associatedUnits.length; i++) {
                // Each entry reads as name plus symbol; for example a unit named Meter with symbol
                // m shows as "Meter (m)", and that string is the key used in the map.
                unitDisplay = associatedUnits[i].getName()+
                    " ("+associatedUnits[i].getSymbol()+")";
                _unitsCombo.addItem(unitDisplay);
                _unitsComboMap.put(unitDisplay, associatedUnits[i]);
                // Preselects the entry equal to the layer's current unit. If no associated unit
                // matches, the combo keeps its default selection.
                if (associatedUnits[i].equals(layerUnit)) {
                    _unitsCombo.setSelectedItem(unitDisplay);
                }
            }
            JPanel unitsPanel = new JPanel(new BorderLayout(1,1));
            unitsPanel.add(new JLabel("Units"), BorderLayout.WEST);
            unitsPanel.add(_unitsCombo, BorderLayout.EAST);

            ConfigSettingJPanel tickMarkCntPanel =
                SwingConfigSettingUtils.createJPanel(getCSGroup(),
                                                     "cs_axisTickIntervalCount");
            tickMarkCntPanel.setVisible(true);
            registerComponent(tickMarkCntPanel.getComponent());

            ConfigSettingJPanel maxTickCharPanel =
                SwingConfigSettingUtils.createJPanel(getCSGroup(),
                                                     "cs_axisTickLabelMaxChars");
            maxTickCharPanel.setVisible(true);
            registerComponent(maxTickCharPanel.getComponent());

            // One display listener is shared by the colour and font-size combos, because a change
            // to either one updates the sample label.
            OurDisplayListener displayListener = new OurDisplayListener();
            ConfigSettingJPanel axisColorPanel =
                SwingConfigSettingUtils.createJPanel(getCSGroup(),
                                                     "cs_axisColor");
            axisColorPanel.setVisible(true);
            registerComponent(axisColorPanel.getComponent());
            ((ConfigSettingJComboBox)axisColorPanel.getComponent()).
                addActionListener(displayListener);

            ConfigSettingJPanel fontSizePanel =
                SwingConfigSettingUtils.createJPanel(getCSGroup(),
                                                     "cs_fontSize");
            ((ConfigSettingJComboBox)fontSizePanel.getComponent()).
                addActionListener(displayListener);
            registerComponent(fontSizePanel.getComponent());

            JPanel fontStylePanel = initAxisLabelFontStylePanel();

            // Rows come from the constraints, not from the order of add calls below. That is why
            // the autoscaling row is first even though it is added third.
            layout.setConstraints(firstPanel,
                                  createGridBagConstraints(1,
                                                           newYPosition()));
            layout.setConstraints(minValuePanel,
                                  createGridBagConstraints(1,
                                                           newYPosition()));
            layout.setConstraints(maxValuePanel,
                                  createGridBagConstraints(1,
                                                           newYPosition()));
            layout.setConstraints(unitsPanel,
                                  createGridBagConstraints(1,
                                                           newYPosition()));
            layout.setConstraints(tickMarkCntPanel,
                                  createGridBagConstraints(1,
                                                           newYPosition()));
            layout.setConstraints(maxTickCharPanel,
                                  createGridBagConstraints(1,
                                                           newYPosition()));
            layout.setConstraints(axisColorPanel,
                                  createGridBagConstraints(1,
                                                           newYPosition()));
            // Advances the row counter without placing any component, so the font-size row is set
            // two rows below the colour row.
            newYPosition();
            layout.setConstraints(fontSizePanel,
                                  createGridBagConstraints(1,
                                                           newYPosition()));
            layout.setConstraints(fontStylePanel,
                                  createGridBagConstraints(1,
                                                           newYPosition()));
            GridBagConstraints sampleTextConstraints =
                createGridBagConstraints(1,
                                         newYPosition());
            // Extra left and bottom insets set the sample label apart from the font-style row
            // above it.
            sampleTextConstraints.insets = new Insets(0,8,5,1);
            layout.setConstraints(_sampleText, sampleTextConstraints);
            _configPanel.setLayout(layout);
            _configPanel.add(minValuePanel);
            _configPanel.add(maxValuePanel);
            _configPanel.add(firstPanel);
            _configPanel.add(unitsPanel);
            _configPanel.add(tickMarkCntPanel);
            _configPanel.add(maxTickCharPanel);
            _configPanel.add(axisColorPanel);
            _configPanel.add(fontSizePanel);
            _configPanel.add(fontStylePanel);
            _configPanel.add(_sampleText);
            addToBox(_configPanel);

            // Makes the sample label match the colour, size and style that were just loaded before
            // the user changes anything.
            updateSampleText();
        } catch(ConfigException ce) {
            SwingConfigSettingUtils.showErrorDialog(ce);
        }
    }

    /**
     * A view with a null data layer is passed through. Any other non-axis layer is logged and
     * refused, and the current view stays in place.
     */
    public void setDataLayerView(DataLayerView dlView) {
		if (dlView.getDataLayer() != null && !(dlView.getDataLayer() instanceof AxisDataLayer)) {
            _log.severe("Cannot use a layer ofn AxisDataLayer in AxisConfigPanel setDataLayerView().");
            return;
		}
        super.setDataLayerView(dlView);
    }

    /**
     * If a setting cannot be read, an error dialog is shown and the label keeps its previous font
     * and colour.
     */
    private void updateSampleText() {
        try {
            Font newFont = parseFont();
            Color fontColor =
                ((ColorConfigSetting)getCSGroup().
                 getConfigSetting("cs_axisColor")).getColor();
            _sampleText.setFont(newFont);
            _sampleText.setForeground(fontColor);
        } catch(ConfigException ce) {
            SwingConfigSettingUtils.showErrorDialog(ce);
        }
    }

    private Font parseFont() throws ConfigException {
        String fontFamily = "null";
        int fontSize = ((FontSizeConfigSetting)getCSGroup().
            getConfigSetting("cs_fontSize")).getSize();
        String fontStyle = _fontStyleCSGroup.getStyleString();
        // Font.decode reads the string as family, style and point size separated by hyphens. For
        // example, style BOLD and size 12 give a string ending in -BOLD-12.
        Font newFont = Font.decode(fontFamily+"-"+fontStyle+"-"+fontSize);
        return newFont;
    }

    /**
     * The inherited commit runs first. Autoscaling is then stored before any unit or range change,
     * so a later validation error still leaves the new autoscaling flag and unit applied.
     */
    protected void commitAndSendCommands() {
        super.commitAndSendCommands();
        AxisDataLayer axisLayer = (AxisDataLayer)getDataLayerView().getDataLayer();
        boolean autoscaling = _autoscalingCheckbox.isSelected();
        axisLayer.setIsAutoscaling(autoscaling);
        String unitDisplay = (String)_unitsCombo.getSelectedItem();
        Unit newUnit = (Unit)_unitsComboMap.get(unitDisplay);
        // The unit and axis label change only when a mapped unit differs from the layer's unit. A
        // missing or unchanged selection leaves both alone.
        if ((null != newUnit)&&(!newUnit.equals(axisLayer.getUnit()))) {
            // The new label is the view's display name followed by the unit symbol, for example
            // "Depth (m)".
            String newLabel =
                getDataLayerView().getDisplayName()+
                " ("+newUnit.getSymbol()+")";
            getCSGroup().getConfigSetting("cs_axisLabel").
                setSelectedValue(newLabel);
            axisLayer.setUnit(newUnit);
        }
        // With autoscaling on, the typed min/max values are not read or stored.
        if (!autoscaling) {
            double min = Double.NaN;
            double max = Double.NaN;
            try {
                min = Double.parseDouble(_minValueField.getText());
            } catch (NumberFormatException ex) {
                SwingConfigSettingUtils.
                    showErrorDialog(_minValueField.getText()+
                                    " is not a valid number.");
                return;
            }
            try {
                max = Double.parseDouble(_maxValueField.getText());
            } catch (NumberFormatException ex) {
                SwingConfigSettingUtils.
                    showErrorDialog(_maxValueField.getText()+
                                    " is not a valid number.");
                return;
            }
            // The range must be strictly increasing. For example, min 5 and max 5 is rejected, and
            // the layer keeps its old range.
            if (min >= max) {
                SwingConfigSettingUtils.
                    showErrorDialog("Minimum axis value must be less than "+
                                    "maximum axis value.");
                return;
            }
            axisLayer.setMinMax(min,max);
        }
    }

    /**
     * The plain, italic and bold checkboxes come from the font-style group and share one listener,
     * which handles plain excluding the other two.
     */
    private JPanel initAxisLabelFontStylePanel() throws ConfigException {
        // Build the axis label font style plain, italic, bold panel
        _fontStyleCSGroup = (FontStyleCSGroup)
            getCSGroup().getCSGroup("csg_fontStyle");
        _plainStylePanel =
            SwingConfigSettingUtils.createJPanel(_fontStyleCSGroup,
                                                 "cs_fontStylePlain");
        _italicStylePanel =
            SwingConfigSettingUtils.createJPanel(_fontStyleCSGroup,
                                                 "cs_fontStyleItalic");
        _boldStylePanel =
            SwingConfigSettingUtils.createJPanel(_fontStyleCSGroup,
                                                 "cs_fontStyleBold");
        OurFontStyleListener cbListener = new OurFontStyleListener();
        ((ConfigSettingJCheckBox)_plainStylePanel.getComponent()).
            addItemListener(cbListener);
        ((ConfigSettingJCheckBox)_italicStylePanel.getComponent()).
            addItemListener(cbListener);
        ((ConfigSettingJCheckBox)_boldStylePanel.getComponent()).
            addItemListener(cbListener);
        JPanel axisFontStylePanel = new JPanel();
        axisFontStylePanel.setLayout(new FlowLayout(FlowLayout.LEFT));
        axisFontStylePanel.add(_plainStylePanel);
        axisFontStylePanel.add(_italicStylePanel);
        axisFontStylePanel.add(_boldStylePanel);
        JLabel label = new JLabel(_fontStyleCSGroup.getLabel());
        label.setLabelFor(axisFontStylePanel);
        JPanel panel = new JPanel();
        panel.setLayout(new FlowLayout(FlowLayout.LEFT));
        panel.add(label);
        panel.add(axisFontStylePanel);
        panel.setVisible(true);
        return panel;
    }

    /**
     * Passes the changed combo to updateComponent before refreshing the sample, so the sample
     * reads the setting value the user just chose.
     */
    private class OurDisplayListener implements ActionListener {
        public void actionPerformed(ActionEvent e) {
            // A null event is ignored. Otherwise the source must be a config-setting component for
            // the cast to succeed.
            if (null == e) return;
            ConfigSettingComponentIF component =
                (ConfigSettingComponentIF)e.getSource();
            try {
                updateComponent(component);
                updateSampleText();
            } catch(ConfigException ce){
                _log.log(RapLogLevel.SEVERE,
                                 "AxisConfigPanel.OurDisplayListener.actionPerformed: "+
                                 "Could not update sample text:\n"+ce);
            }
        }
    }

    /**
     * Enables the min/max fields only when autoscaling is unchecked.
     */
    private class AutoscaleCheckboxListener implements ActionListener {
        public void actionPerformed(ActionEvent e) {
            boolean checked = ((JCheckBox)e.getSource()).isSelected();
            _minValueField.setEnabled(!checked);
            _maxValueField.setEnabled(!checked);
        }
    }

    /**
     * Registers and applies the changed checkbox, then keeps plain exclusive of italic and bold
     * before refreshing the sample.
     */
    private class OurFontStyleListener implements ItemListener {
        public void itemStateChanged(ItemEvent e) {
            if (null == e) return;
            ConfigSettingJCheckBox component = (ConfigSettingJCheckBox)e.getSource();
            try {
                registerComponent(component);
                updateComponents();
            } catch(ConfigException ce) {
                _log.log(RapLogLevel.SEVERE,
                                 "AxisConfigPanel.OurFontStyleListener.itemStateChanged: "+
                                 "Could not update font-style settings:\n"+ce);
                return;
            }
            // Ticking plain clears italic and bold, and ticking italic or bold clears plain. Each
            // setSelected that changes a box fires this listener again for that box; the box is
            // then deselected, so no branch runs, and the call only registers it and refreshes the
            // sample.
            if ((component == ((ConfigSettingJCheckBox)_plainStylePanel.getComponent())) &&
                (component.isSelected())) {
                ((ConfigSettingJCheckBox)_italicStylePanel.getComponent()).setSelected(false);
                ((ConfigSettingJCheckBox)_boldStylePanel.getComponent()).setSelected(false);
            } else if (component.isSelected()) {
                ((ConfigSettingJCheckBox)_plainStylePanel.getComponent()).setSelected(false);
            }
            updateSampleText();
        }
    }

    /**
     * Components are cleared and the box emptied before reinit so that the rebuild does not add a
     * second copy of the controls. The inherited handling runs after the panel is rebuilt.
     */
    public void dataLayerViewImageChanged(DataLayerViewEvent e) {
        clearComponents();
        removeAllFromBox();
        reinit();
        super.dataLayerViewImageChanged(e);
    }
}
