/*
 * Builds the wind-barb config panel on top of the Mdv data layer panel, reading each control from
 * settings in the panel's config group. The controls are an optional barb-display checkbox, an
 * optional speed-units panel, two orientation panels, a thickness spinner and a density slider.
 * initFromContext runs from the constructor and again from reinit after the superclass has reset,
 * so the controls show the stored values each time. The spinner and slider are not registered
 * components. On commit their values are copied into "cs_windbarb_Thickness" and
 * "cs_windbarb_Spacing", and each setting is committed only when it differs from the stored value,
 * before the superclass commit runs.
 */
package edu.lorvalix.rap.jade.extensions.mdv.view;

import edu.lorvalix.rap.jade.extensions.mdv.model.MdvWindDataLayer;
import edu.lorvalix.rap.jade.view.DataLayerView;
import edu.lorvalix.rap.util.log.RapLogLevel;
import edu.lorvalix.rap.util.viewConfig.ConfigException;
import edu.lorvalix.rap.util.viewConfig.ConfigSetting;
import edu.lorvalix.rap.util.viewConfig.TextConfigSetting;
import edu.lorvalix.rap.util.viewConfig.swing.ConfigSettingJCheckBox;
import edu.lorvalix.rap.util.viewConfig.swing.ConfigSettingJPanel;
import edu.lorvalix.rap.util.viewConfig.swing.SwingConfigSettingUtils;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Dictionary;
import java.util.Hashtable;
import java.util.logging.Logger;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.border.TitledBorder;

/**
 * A config panel for a Mdv wind data that works with both horiz section and xsect.  Like 
 * MdvDLConfigPanel but with the addition of a slider to control the density of the 
 * wind barbs.
 */
public class MdvWindDLConfigPanel extends MdvDLConfigPanel {
    /** Logger */
    private static final Logger _log = Logger.getLogger(MdvWindDLConfigPanel.class.getName());

    /** box holding the wind barb thickness and density controls */
    private Box _windBox;
    /**
     * Holds spacing values 1 to 20. It is created again on each initFromContext and set from the
     * stored spacing.
     */
    private JSlider _windBarbDensitySlider;
    /**
     * Starts at 1, allows 1 to 10, and steps by 1. Being a field initializer, the same model and
     * spinner are reused across reinit.
     */
    private SpinnerNumberModel _thicknessSpinnerModel = new SpinnerNumberModel(1, 1, 10, 1);;
    /** spinner for the line thickness of wind barbs */
    private JSpinner _thicknessSpinner = new JSpinner(_thicknessSpinnerModel);
    
    /** checkbox to toggle wind barbs displayed: */
    private ConfigSettingJCheckBox _windBarbsCheckBox;
    /** the "less details" label */
    private JLabel _lessLabel = new JLabel("Fewer");
    private JLabel _moreLabel = new JLabel("More");

    public MdvWindDLConfigPanel(DataLayerView dlView) {
        super(dlView);
        initFromContext();
    }

    private void initFromContext() {
        try {
            
            /* set up labels for the slider to represent the barb density */
            Dictionary labelDict = new Hashtable();
            // The label table marks the ends only: spacing 1 is labelled "More" and spacing 20 is
            // labelled "Fewer".
            labelDict.put(new Integer(1), _moreLabel);
            labelDict.put(new Integer(20), _lessLabel);
            
            // this box contains the line thickness spinner and the slider
            // for density
            _windBox = new Box(BoxLayout.Y_AXIS);
            _windBox.setAlignmentX(Component.CENTER_ALIGNMENT);
            // The slider is created before the checkbox listener that reads it is attached. Its
            // initial 9 is replaced by the stored spacing below.
            _windBarbDensitySlider = new JSlider(JSlider.HORIZONTAL, 1, 20, 9);    
            
            // add the wind barbs displayed checkbox:
            ConfigSetting windBarbsDisplayedCS = this.getCSGroup().getConfigSetting("cs_windbarb_Displayed");
            // The display setting is optional. When it is missing no checkbox is built, and the
            // slider logic below treats a null checkbox as barbs shown.
            if (windBarbsDisplayedCS != null) {
                // The cast assumes the component made for this setting is a
                // ConfigSettingJCheckBox.
                _windBarbsCheckBox = (ConfigSettingJCheckBox)SwingConfigSettingUtils.createComponent(windBarbsDisplayedCS);
                _windBarbsCheckBox.setEnabled(true);
                _windBarbsCheckBox.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        // The slider stays enabled only while the view has a data layer and the
                        // checkbox is ticked.
                        _windBarbDensitySlider.setEnabled(getDataLayerView().getDataLayer() != null
                                && _windBarbsCheckBox.isSelected());
                    }
                });
                registerComponent(_windBarbsCheckBox);
                // lay out the panel:
                JPanel checkboxPanel = new JPanel();
                checkboxPanel.add(new JLabel("Display wind barbs: "), BorderLayout.WEST);
                checkboxPanel.add(_windBarbsCheckBox, BorderLayout.EAST);
                this.addToBox(checkboxPanel);
            }
            
            // create a config setting panel for wind speed units
            ConfigSetting barbSpeedCS = this.getCSGroup().getConfigSetting("cs_windbarb_speedUnits");
            // The speed-units setting is optional. A failure to build its panel is only logged, so
            // the rest of the panel still builds.
            if(barbSpeedCS != null) {
                try {
                    ConfigSettingJPanel barbSpeedUnitsCSPanel = SwingConfigSettingUtils.createJPanel(barbSpeedCS);
                    this.registerComponent(barbSpeedUnitsCSPanel.getComponent());
                    this.addToBox(barbSpeedUnitsCSPanel);
                } catch (ConfigException exc) {
                    _log.warning("MdvWindDLConfigPanel.initFromContext() could not create wind-barb speed Units' selection list: " + exc);
                }                
            }

            // create a config panel for barb orientation with help button
            addBarbOrientationPanel("cs_windbarb_orientation");
            
            // add a config panel for horiz xsect orientation
            addBarbOrientationPanel("cs_windbarb_xsectOrientation");
            
            // The stored thickness must parse as an int. A NumberFormatException here is not a
            // ConfigException, so it escapes this method.
            int csLineThickness = Integer.parseInt(this.getCSGroup().getConfigSetting("cs_windbarb_Thickness").getSelectedValue());
            _thicknessSpinnerModel.setValue(csLineThickness);
            JPanel lineThicknessPanel = new JPanel();
            lineThicknessPanel.add(new JLabel("Vector Thickness:"));
            lineThicknessPanel.add(_thicknessSpinner);
            this._windBox.add(lineThicknessPanel);
            
            // add the wind barb density slider:
            JPanel barbDensityPanel = new JPanel(new GridLayout(1, 1));
            barbDensityPanel.setBorder(new TitledBorder("Wind Barb Density"));
            // With no data layer the slider is disabled. Otherwise it follows the checkbox, or is
            // enabled when there is no checkbox.
            if(this.getDataLayerView().getDataLayer() == null) {
                _windBarbDensitySlider.setEnabled(false);
            } else {
                _windBarbDensitySlider.setEnabled(_windBarbsCheckBox == null || _windBarbsCheckBox.isSelected());
            }
            // this will make high density correspond to a lower value
            _windBarbDensitySlider.setInverted(true);
            _windBarbDensitySlider.setAlignmentX(Component.LEFT_ALIGNMENT);
            // Snapping with a minor spacing of 1 means every integer spacing from 1 to 20 can be
            // chosen.
            _windBarbDensitySlider.setSnapToTicks(true);
            _windBarbDensitySlider.setMajorTickSpacing(10);
            _windBarbDensitySlider.setMinorTickSpacing(1);
            _windBarbDensitySlider.setPaintTicks(true);
            _windBarbDensitySlider.setPaintLabels(true);
            _windBarbDensitySlider.setLabelTable(labelDict);
            // The spacing setting must be a TextConfigSetting whose value parses as an int.
            int spacing = 
                Integer.parseInt(((TextConfigSetting)this.getCSGroup().getConfigSetting("cs_windbarb_Spacing")).getSelectedValue());            
            _windBarbDensitySlider.setValue(spacing);
            barbDensityPanel.add(_windBarbDensitySlider);
            // add it to the panel:
            _windBox.add(barbDensityPanel);
            // The wind box is added after the checkbox, units and orientation panels, so it comes
            // last in the box.
            addToBox(_windBox);
        } catch (ConfigException ce) {
            // A ConfigException from the lookups here stops the build at that point and shows a
            // dialog; later controls may then be missing.
            SwingConfigSettingUtils.showErrorDialog(ce);
        }
    }

    /**
     * {@inheritDoc}
     */
    protected void reinit() {
        // The superclass reset runs first, then the wind controls are built again from the current
        // stored settings.
        super.reinit();
        initFromContext();
    }
    
    /**
     * {@inheritDoc}
     */
    public void setDataLayerView(DataLayerView dlView) {
        // A view with no data layer is accepted. Any other non-Mdv-wind layer is logged, and the
        // current view is kept.
        if ((dlView.getDataLayer() != null) && !(dlView.getDataLayer() instanceof MdvWindDataLayer)) {
            _log.severe("Cannot use a layer of type " +
                    dlView.getDataLayer().getClass().getName() + " when expecting a MdvWindDataLayer in " +
                    "MdvDLConfigPanel.setDataLayerView().");
            return;
        }
        super.setDataLayerView(dlView);
    }

    /**
     * {@inheritDoc}.
     */
    protected void commitAndSendCommands() {
        try {            
            // commit the changed settings
            int sliderDensity = _windBarbDensitySlider.getValue();
            int configDensity = Integer.parseInt(((TextConfigSetting)this.getCSGroup().getConfigSetting("cs_windbarb_Spacing")).getSelectedValue());
            // Example: slider 5 with stored "9" updates the setting to "5" and commits it; slider
            // 9 leaves it untouched.
            if( sliderDensity != configDensity) {            
                this.getCSGroup().updateSetting("cs_windbarb_Spacing", new String[] { Integer.toString(sliderDensity) });
                this.getCSGroup().commit("cs_windbarb_Spacing");
            }
            
            int spinnerThickness = _thicknessSpinnerModel.getNumber().intValue();
            int configThickness = Integer.parseInt(this.getCSGroup().getConfigSetting("cs_windbarb_Thickness").getSelectedValue());
            // The thickness follows the same rule: the setting is updated and committed only when
            // the spinner value differs from it.
            if(spinnerThickness != configThickness) {
                this.getCSGroup().updateSetting("cs_windbarb_Thickness", new String[] { Integer.toString(spinnerThickness) });
                this.getCSGroup().commit("cs_windbarb_Thickness");
            }            
            
        } catch (ConfigException ce) {
            SwingConfigSettingUtils.showErrorDialog(ce);
        } catch (Exception ex) {
            // This also catches a NumberFormatException from the parses above. It is logged, and
            // the superclass commit still runs.
            _log.warning("Exception while getting JAM from JAMLocator:"
                         + ex);
            _log.throwing(MdvWindDLConfigPanel.class.getName(),
                          "sendCommand", ex);
        }
        // This runs whether or not either setting changed or an exception was caught.
        super.commitAndSendCommands();
    }
    
    /**
     * Add a panel containing a ConfigSettingJPanel to orient
     * the barbs.
     */
    private void addBarbOrientationPanel(String configSettingId) {
        // Builds one row: a help button if one exists, then the panel for the given orientation
        // setting.
        try {
            JPanel orientationPanel = new JPanel();
            ConfigSettingJPanel orientationCSPanel = SwingConfigSettingUtils.createJPanel(getCSGroup(), configSettingId);
            registerComponent(orientationCSPanel.getComponent());
            // get the info button:
            ConfigSetting cs = this.getCSGroup().getConfigSetting(configSettingId);
            JButton infoButton = getHelpButton(cs);
            // getHelpButton may return null; the row then holds only the settings panel.
            if(infoButton != null) orientationPanel.add(infoButton);
            orientationPanel.add(orientationCSPanel);
            this.addToBox(orientationPanel);                        
        } catch (ConfigException ce) {
            // A missing or failing setting is logged at INFO and its row is skipped, so either
            // orientation can be absent without stopping the rest.
            this._log.log(RapLogLevel.INFO, "Could not create ConfigSetting '" + configSettingId + "': " + ce);
        }
    }
}
