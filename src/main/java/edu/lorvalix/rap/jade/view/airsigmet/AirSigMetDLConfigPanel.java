/*
 * Builds a Swing settings panel of ten checkboxes, each bound to one boolean setting in the config
 * group inherited from SimpleDLConfigPanel. The constructor and reinit both run initFromContext.
 * That first calls initView, which creates a wrapper panel per setting id, registers each checkbox
 * and reshapes nine of them into checkbox-then-label form. initView then adds the heights panel
 * and a two-column GridBag "by type" grid that pairs icons from the JAM image dictionary with the
 * AIRMET and SIGMET sub-type checkboxes. updateCheckboxes then copies each setting's value into
 * its checkbox and disables the panels when the view already has a data layer. setDataLayerView
 * refuses views whose layer is not an AirSigMetsDataLayer.
 */
package edu.lorvalix.rap.jade.view.airsigmet;

import edu.lorvalix.rap.datatype.AreaForecastReport;
import edu.lorvalix.rap.jade.appcore.JAM;
import edu.lorvalix.rap.jade.appcore.JAMLocator;
import edu.lorvalix.rap.jade.model.airsigmet.AirSigMetsDataLayer;
import edu.lorvalix.rap.jade.view.DataLayerView;
import edu.lorvalix.rap.jade.view.config.SimpleDLConfigPanel;
import edu.lorvalix.rap.util.log.LoggerUtils;
import edu.lorvalix.rap.util.log.RapLogLevel;
import edu.lorvalix.rap.util.viewConfig.BooleanConfigSetting;
import edu.lorvalix.rap.util.viewConfig.ConfigException;
import edu.lorvalix.rap.util.viewConfig.swing.ConfigSettingJCheckBox;
import edu.lorvalix.rap.util.viewConfig.swing.ConfigSettingJPanel;
import edu.lorvalix.rap.util.viewConfig.swing.SwingConfigSettingUtils;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.logging.Logger;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Each checkbox edits the setting named by an id string that appears once in initView and again in
 * updateCheckboxes, so the two lists of ids must stay in step.
 */
public class AirSigMetDLConfigPanel extends SimpleDLConfigPanel {

    /**
     * One logger for all instances; it receives the stack traces of a failed JAM lookup or image
     * load and the ConfigException report from initView.
     */
    private static final Logger _log = Logger
            .getLogger(AirSigMetDLConfigPanel.class.getName());

	/**
	 * jpanel containing the LabelCheckbox of the ShowHeight.
	 */
	private ConfigSettingJPanel _showHeightsPanel = null;

	/**
	 * jpanel containing the LabelCheckbox of the ShowAirMets.
	 */
	private ConfigSettingJPanel _showAirMetsPanel = null;

	/**
	 * jpanel containing the LabelCheckbox of the ShowAirIcing.
	 */
	private ConfigSettingJPanel _showAirIcingPanel = null;

	/**
	 * jpanel containing the LabelCheckbox of the ShowAirTurbulence.
	 */
	private ConfigSettingJPanel _showAirTurbulencePanel = null;

	/**
	 * jpanel containing the LabelCheckbox of the ShowAirMtnObscuration.
	 */
	private ConfigSettingJPanel _showAirMtnObscPanel = null;

	/**
	 * jpanel containing the LabelCheckbox of the ShowIFR.
	 */
	private ConfigSettingJPanel _showAirIFRPanel = null;

	/**
	 * jpanel containing the LabelCheckbox of the ShowSigMets.
	 */
	private ConfigSettingJPanel _showSigMetsPanel = null;

	/**
	 * jpanel containing the LabelCheckbox of the ShowSigIcing.
	 */
	private ConfigSettingJPanel _showSigIcingPanel = null;

	/**
	 * jpanel containing the LabelCheckbox of the ShowSigTurbulence.
	 */
	private ConfigSettingJPanel _showSigTurbulencePanel = null;

	/**
	 * jpanel containing the LabelCheckbox of the ShowSigConvection.
	 */
	private ConfigSettingJPanel _showSigConvectionPanel = null;

	/**
	 * jpanel containing the ShowByType panel.
	 */
    private JPanel _typePanel = null;

    public AirSigMetDLConfigPanel(DataLayerView dlView)
    {
        // Java runs super(dlView) before anything else here, so initFromContext sees whatever the
        // superclass set up from dlView.
        super(dlView);
        initFromContext();
    }


	private void initFromContext()
	{
		// Order matters: initView assigns the ten panel fields that updateCheckboxes then
		// dereferences, so the widgets must exist before their state is synced.
		initView();
		updateCheckboxes();
	}

    /**
     * Rebuilds the whole widget set: every call creates fresh panels and checkboxes, reassigns the
     * fields, then resyncs selection and enabled state from the config settings.
     */
    protected void reinit() {
        super.reinit();
        initFromContext();
    }

	/*
	 * Determines whether the configSetting checkboxes should be enabled and checked.
	 */
	private void updateCheckboxes() {
		// Defaults to editable, and the single flag applies to all ten panels alike; for example,
		// a view with an attached data layer yields ten disabled panels.
		boolean enabled = true;

		if (null != getDataLayerView().getDataLayer()) {
			// Disable the GUI interactions b/c dataLayer is set.
			enabled = false;
		}
		
        // Each id here must be the one used to create the same panel in initView, or the checkbox
        // would show another setting's value.
        updateCheckBox(_showHeightsPanel, "cs_airSigMetsHeights", enabled);
        updateCheckBox(_showAirMetsPanel, "cs_airSigMets_airMets", enabled);
        updateCheckBox(_showAirIcingPanel, "cs_airSigMets_airMetsIcing", enabled);
        updateCheckBox(_showAirTurbulencePanel, "cs_airSigMets_airMetsTurbulence", enabled);
        updateCheckBox(_showAirMtnObscPanel, "cs_airSigMets_airMetsMtnObsc", enabled);
        updateCheckBox(_showAirIFRPanel, "cs_airSigMets_airMetsIFR", enabled);
        updateCheckBox(_showSigMetsPanel, "cs_airSigMets_sigMets", enabled);
        updateCheckBox(_showSigIcingPanel, "cs_airSigMets_sigMetsIcing", enabled);
        updateCheckBox(_showSigTurbulencePanel, "cs_airSigMets_sigMetsTurbulence", enabled);
        updateCheckBox(_showSigConvectionPanel, "cs_airSigMets_sigMetsConvection", enabled);
    }
    
    private void updateCheckBox(ConfigSettingJPanel jPanel, String configSettingId,
        boolean enabled) {
        
        // The enabled state is set on the wrapping panel, not on the checkbox itself.
        jPanel.setEnabled(enabled);
        ConfigSettingJCheckBox checkbox =
            (ConfigSettingJCheckBox) jPanel.getComponent();
        
        // The setting is cast to BooleanConfigSetting, so the id must name a boolean setting or a
        // ClassCastException is thrown. Its current value is pushed into the checkbox, making the
        // config model the source of the shown state on every init.
        boolean isSelected =
            ((BooleanConfigSetting) 
                getCSGroup().getConfigSetting(configSettingId))
            .isSelected();
        checkbox.setSelected(isSelected);
    }
        
    private void rearrangeCheckboxLayout(ConfigSettingJPanel jpanel) {
        // The checkbox is fetched before removeAll empties the panel, so the same instance,
        // already registered in initView, can be put back.
        ConfigSettingJCheckBox checkbox = (ConfigSettingJCheckBox) jpanel
            .getComponent();
        // Replaces the panel's layout with a BorderLayout with 1-pixel gaps. The checkbox goes
        // WEST and a separate JLabel with its label text goes EAST, so the text reads to the right
        // of the box.
        jpanel.setLayout(new BorderLayout(1, 1));
        jpanel.removeAll();

        jpanel.add(new JLabel(checkbox.getLabel()), BorderLayout.EAST);
        jpanel.add(checkbox, BorderLayout.WEST);
    }

	/**
	 *
	 * Initialize the view.
	 */
    protected void initView() {
        // A ConfigException from any createJPanel call aborts the rest of the build. Fields
        // assigned before the failure hold their new panels, and later ones keep their previous
        // values (null on the first build).
        try {
        	//
            // create the jpanels
        	//
        	_showHeightsPanel = SwingConfigSettingUtils.createJPanel(getCSGroup(), "cs_airSigMetsHeights");		
        	_showAirMetsPanel = SwingConfigSettingUtils.createJPanel(getCSGroup(), "cs_airSigMets_airMets");		
        	_showAirIcingPanel = SwingConfigSettingUtils.createJPanel(getCSGroup(), "cs_airSigMets_airMetsIcing");		
        	_showAirTurbulencePanel = SwingConfigSettingUtils.createJPanel(getCSGroup(), "cs_airSigMets_airMetsTurbulence");		
        	_showAirMtnObscPanel = SwingConfigSettingUtils.createJPanel(getCSGroup(), "cs_airSigMets_airMetsMtnObsc");		
        	_showAirIFRPanel = SwingConfigSettingUtils.createJPanel(getCSGroup(), "cs_airSigMets_airMetsIFR");		
        	_showSigMetsPanel = SwingConfigSettingUtils.createJPanel(getCSGroup(), "cs_airSigMets_sigMets");		
        	_showSigIcingPanel = SwingConfigSettingUtils.createJPanel(getCSGroup(), "cs_airSigMets_sigMetsIcing");		
        	_showSigTurbulencePanel = SwingConfigSettingUtils.createJPanel(getCSGroup(), "cs_airSigMets_sigMetsTurbulence");
        	_showSigConvectionPanel = SwingConfigSettingUtils.createJPanel(getCSGroup(), "cs_airSigMets_sigMetsConvection");
            // Each wrapper panel holds one ConfigSettingJCheckBox, reached through getComponent
            // and cast, so createJPanel must produce a checkbox for every one of these ids.
            ConfigSettingJCheckBox showHeightsCheckbox = (ConfigSettingJCheckBox) _showHeightsPanel.getComponent();
            ConfigSettingJCheckBox showAirMetsCheckbox = (ConfigSettingJCheckBox) _showAirMetsPanel.getComponent();
            ConfigSettingJCheckBox showAirIcingCheckbox = (ConfigSettingJCheckBox) _showAirIcingPanel.getComponent();
            ConfigSettingJCheckBox showAirTurbulenceCheckbox = (ConfigSettingJCheckBox) _showAirTurbulencePanel.getComponent();
            ConfigSettingJCheckBox showAirMtnObscCheckbox = (ConfigSettingJCheckBox) _showAirMtnObscPanel.getComponent();
            ConfigSettingJCheckBox showAirIFRCheckbox = (ConfigSettingJCheckBox) _showAirIFRPanel.getComponent();
            ConfigSettingJCheckBox showSigMetsCheckbox = (ConfigSettingJCheckBox) _showSigMetsPanel.getComponent();
            ConfigSettingJCheckBox showSigIcingCheckbox = (ConfigSettingJCheckBox) _showSigIcingPanel.getComponent();
            ConfigSettingJCheckBox showSigTurbulenceCheckbox = (ConfigSettingJCheckBox) _showSigTurbulencePanel.getComponent();
            ConfigSettingJCheckBox showSigConvectionCheckbox = (ConfigSettingJCheckBox) _showSigConvectionPanel.getComponent();

            //
			// add the panels to the registry.
            //
			registerComponent(showHeightsCheckbox);
			registerComponent(showAirMetsCheckbox);
			registerComponent(showAirIcingCheckbox);
			registerComponent(showAirTurbulenceCheckbox);
			registerComponent(showAirMtnObscCheckbox);
			registerComponent(showAirIFRCheckbox);
			registerComponent(showSigMetsCheckbox);
			registerComponent(showSigIcingCheckbox);
			registerComponent(showSigTurbulenceCheckbox);
			registerComponent(showSigConvectionCheckbox);

            // The heights panel is not rearranged and keeps the layout createJPanel gave it; only
            // the nine type panels get the checkbox-then-label form before going into the grid.
            rearrangeCheckboxLayout(_showAirMetsPanel);
            rearrangeCheckboxLayout(_showAirIcingPanel);
            rearrangeCheckboxLayout(_showAirTurbulencePanel);
            rearrangeCheckboxLayout(_showAirMtnObscPanel);
            rearrangeCheckboxLayout(_showAirIFRPanel);
            rearrangeCheckboxLayout(_showSigMetsPanel);
            rearrangeCheckboxLayout(_showSigIcingPanel);
            rearrangeCheckboxLayout(_showSigTurbulencePanel);
            rearrangeCheckboxLayout(_showSigConvectionPanel);

			//
            // add the gui elements for view.
            //
			addToBox(_showHeightsPanel);
			
// "Show/Hide By Type" panel
	    	GridBagLayout typeGbl = new GridBagLayout();
	    	// One GridBagConstraints object is reused for every cell. setConstraints copies it at
	    	// the moment of the call, and each placement below sets anchor, gridwidth, gridx,
	    	// gridy and insets anew so no earlier value leaks into a later cell.
	    	GridBagConstraints typeGbc = new GridBagConstraints();
        	_typePanel = new JPanel(typeGbl);
        	_typePanel.setName("TypePanel");
        	JLabel typeLabel = new JLabel("Show/Hide By Type:");
	    	typeGbc.anchor = GridBagConstraints.WEST;
	    	// Row 0 holds the header alone, because REMAINDER makes it the last cell of its row.
	    	typeGbc.gridwidth = GridBagConstraints.REMAINDER;
	    	typeGbc.gridx = 0;
	    	typeGbc.gridy = 0;
	    	typeGbc.insets = new Insets(0,0,0,0);
	        typeGbl.setConstraints(typeLabel, typeGbc);
	        _typePanel.add(typeLabel);

// column 1
	    	typeGbc.anchor = GridBagConstraints.WEST;
	    	// Row 1 holds the two master switches: AIRMETs at column 0 spanning columns 0 and 1,
	    	// and later SIGMETs from column 2 to the row end. Rows 2 to 5 pair an icon cell with a
	    	// checkbox cell beneath them.
	    	typeGbc.gridwidth = 2;
	    	typeGbc.gridx = 0;
	    	typeGbc.gridy = 1;
	    	// Left insets make the indentation: 10 pixels for the master switches, 15 for icons,
	    	// and 5 between an icon and its checkbox.
	    	typeGbc.insets = new Insets(0,10,0,0);
	        typeGbl.setConstraints(_showAirMetsPanel, typeGbc);
	        _typePanel.add(_showAirMetsPanel);

        	JAM jam;
			try {
				// If the JAM lookup throws, the method returns here. The heights panel is already
				// in the box, but the type panel, holding only its header and the AIRMET switch,
				// is never added, and the ConfigException handler is not reached.
				jam = JAMLocator.getJAMLocator().getJAM(getJAMId());
			} catch (Exception e) {
				LoggerUtils.logStackTrace(_log, e);
				return;
			}

    	    try {
    	        // Each icon load has its own try, so a failing image or dictionary lookup leaves
    	        // only that icon cell empty while the row's checkbox is still placed. The key
    	        // joins a prefix with the severity constant's string form.
    	        JLabel zuluCanvas = new JLabel (
    	                new ImageIcon (jam.getImageDictionary().
    	                        getImage("airmet_icing_"+ AreaForecastReport.Severity.MOD)));
    	    	typeGbc.anchor = GridBagConstraints.CENTER;
    	    	typeGbc.gridwidth = 1;
    	    	typeGbc.gridx = 0;
    	    	typeGbc.gridy = 2;
    	    	typeGbc.insets = new Insets(0,15,0,0);
    	        typeGbl.setConstraints(zuluCanvas, typeGbc);
    	        _typePanel.add(zuluCanvas);
    	    }
    	    catch(Exception ioe) {
    	    	LoggerUtils.logStackTrace(_log, ioe);
    	    }
	    	// Column 1 of rows 2 to 5 carries the AIRMET sub-type checkboxes, anchored WEST so
	    	// they line up against their icons.
	    	typeGbc.anchor = GridBagConstraints.WEST;
	    	typeGbc.gridwidth = 1;
	    	typeGbc.gridx = 1;
	    	typeGbc.gridy = 2;
	    	typeGbc.insets = new Insets(0,5,0,0);
	        typeGbl.setConstraints(_showAirIcingPanel, typeGbc);
	        _typePanel.add(_showAirIcingPanel);

    	    try {
    	        JLabel tangoCanvas = new JLabel (
    	                new ImageIcon (jam.getImageDictionary().
    	                        getImage("airmet_turb_"+ AreaForecastReport.Severity.MOD)));
    	    	typeGbc.anchor = GridBagConstraints.CENTER;
    	    	typeGbc.gridwidth = 1;
    	    	typeGbc.gridx = 0;
    	    	typeGbc.gridy = 3;
    	    	typeGbc.insets = new Insets(0,15,0,0);
    	        typeGbl.setConstraints(tangoCanvas, typeGbc);
    	        _typePanel.add(tangoCanvas);
    	    }
    	    catch(Exception ioe) {
    	    	LoggerUtils.logStackTrace(_log, ioe);
    	    }
	    	typeGbc.anchor = GridBagConstraints.WEST;
	    	typeGbc.gridwidth = 1;
	    	typeGbc.gridx = 1;
	    	typeGbc.gridy = 3;
	    	typeGbc.insets = new Insets(0,5,0,0);
	        typeGbl.setConstraints(_showAirTurbulencePanel, typeGbc);
	        _typePanel.add(_showAirTurbulencePanel);

    	    try {
    	        JLabel sierraMtnCanvas = new JLabel (new ImageIcon (jam.getImageDictionary().
                    getImage("airmet_mtn")));
    	    	typeGbc.anchor = GridBagConstraints.CENTER;
    	    	typeGbc.gridwidth = 1;
    	    	typeGbc.gridx = 0;
    	    	typeGbc.gridy = 4;
    	    	typeGbc.insets = new Insets(0,15,0,0);
    	        typeGbl.setConstraints(sierraMtnCanvas, typeGbc);
    	        _typePanel.add(sierraMtnCanvas);
    	    }
    	    catch(Exception ioe) {
    	    	LoggerUtils.logStackTrace(_log, ioe);
    	    }
	    	typeGbc.anchor = GridBagConstraints.WEST;
	    	typeGbc.gridwidth = 1;
	    	typeGbc.gridx = 1;
	    	typeGbc.gridy = 4;
	    	typeGbc.insets = new Insets(0,5,0,0);
	        typeGbl.setConstraints(_showAirMtnObscPanel, typeGbc);
	        _typePanel.add(_showAirMtnObscPanel);

    	    try {
    	        JLabel sierraIFRCanvas = new JLabel (new ImageIcon (jam.getImageDictionary().
                    getImage("airmet_ifr")));
    	    	typeGbc.anchor = GridBagConstraints.CENTER;
    	    	typeGbc.gridwidth = 1;
    	    	typeGbc.gridx = 0;
    	    	typeGbc.gridy = 5;
    	    	typeGbc.insets = new Insets(0,15,0,0);
    	        typeGbl.setConstraints(sierraIFRCanvas, typeGbc);
    	        _typePanel.add(sierraIFRCanvas);
    	    }
    	    catch(Exception ioe) {
    	    	LoggerUtils.logStackTrace(_log, ioe);
    	    }
	    	typeGbc.anchor = GridBagConstraints.WEST;
	    	typeGbc.gridwidth = 1;
	    	typeGbc.gridx = 1;
	    	typeGbc.gridy = 5;
	    	typeGbc.insets = new Insets(0,5,0,0);
	        typeGbl.setConstraints(_showAirIFRPanel, typeGbc);
	        _typePanel.add(_showAirIFRPanel);

// column 2
	    	typeGbc.anchor = GridBagConstraints.WEST;
	    	// REMAINDER ends row 1 after the SIGMET switch, which starts at column 2, leaving the
	    	// header and the two switches as the only wide cells.
	    	typeGbc.gridwidth = GridBagConstraints.REMAINDER;
	    	typeGbc.gridx = 2;
	    	typeGbc.gridy = 1;
	    	typeGbc.insets = new Insets(0,10,0,0);
	        typeGbl.setConstraints(_showSigMetsPanel, typeGbc);
	        _typePanel.add(_showSigMetsPanel);

    	    try {
    	        // The SIGMET icing and turbulence icons use the same prefixes as the AIRMET rows
    	        // and differ only by the SIGSEV suffix; convection uses a key of its own.
    	        JLabel sigmetZuluCanvas = new JLabel (
    	                new ImageIcon (jam.getImageDictionary().
    	                        getImage("airmet_icing_"+ AreaForecastReport.Severity.SIGSEV)));
    	    	typeGbc.anchor = GridBagConstraints.CENTER;
    	    	typeGbc.gridwidth = 1;
    	    	typeGbc.gridx = 2;
    	    	typeGbc.gridy = 2;
    	    	typeGbc.insets = new Insets(0,15,0,0);
    	        typeGbl.setConstraints(sigmetZuluCanvas, typeGbc);
    	        _typePanel.add(sigmetZuluCanvas);
    	    }
    	    catch(Exception ioe) {
    	    	LoggerUtils.logStackTrace(_log, ioe);
    	    }
	    	typeGbc.anchor = GridBagConstraints.WEST;
	    	typeGbc.gridwidth = 1;
	    	// Column 3 of rows 2 to 4 carries the SIGMET sub-type checkboxes; row 5 has no SIGMET
	    	// cell, since only three SIGMET sub-types are shown.
	    	typeGbc.gridx = 3;
	    	typeGbc.gridy = 2;
	    	typeGbc.insets = new Insets(0,5,0,0);
	        typeGbl.setConstraints(_showSigIcingPanel, typeGbc);
	        _typePanel.add(_showSigIcingPanel);

    	    try {
    	        JLabel sigmetTangoCanvas = new JLabel (
    	                new ImageIcon (jam.getImageDictionary().
    	                        getImage("airmet_turb_"+ AreaForecastReport.Severity.SIGSEV)));
    	    	typeGbc.anchor = GridBagConstraints.CENTER;
    	    	typeGbc.gridwidth = 1;
    	    	typeGbc.gridx = 2;
    	    	typeGbc.gridy = 3;
    	    	typeGbc.insets = new Insets(0,15,0,0);
    	        typeGbl.setConstraints(sigmetTangoCanvas, typeGbc);
    	        _typePanel.add(sigmetTangoCanvas);
    	    }
    	    catch(Exception ioe) {
    	    	LoggerUtils.logStackTrace(_log, ioe);
    	    }
	    	typeGbc.anchor = GridBagConstraints.WEST;
	    	typeGbc.gridwidth = 1;
	    	typeGbc.gridx = 3;
	    	typeGbc.gridy = 3;
	    	typeGbc.insets = new Insets(0,5,0,0);
	        typeGbl.setConstraints(_showSigTurbulencePanel, typeGbc);
	        _typePanel.add(_showSigTurbulencePanel);

    	    try {
    	        JLabel sigmetConvCanvas = new JLabel (new ImageIcon (jam.getImageDictionary().
                    getImage("sigmet_conv")));
    	    	typeGbc.anchor = GridBagConstraints.CENTER;
    	    	typeGbc.gridwidth = 1;
    	    	typeGbc.gridx = 2;
    	    	typeGbc.gridy = 4;
    	    	typeGbc.insets = new Insets(0,15,0,0);
    	        typeGbl.setConstraints(sigmetConvCanvas, typeGbc);
    	        _typePanel.add(sigmetConvCanvas);
    	    }
    	    catch(Exception ioe) {
    	    	LoggerUtils.logStackTrace(_log, ioe);
    	    }
	    	typeGbc.anchor = GridBagConstraints.WEST;
	    	typeGbc.gridwidth = 1;
	    	typeGbc.gridx = 3;
	    	typeGbc.gridy = 4;
	    	typeGbc.insets = new Insets(0,5,0,0);
	        typeGbl.setConstraints(_showSigConvectionPanel, typeGbc);
	        _typePanel.add(_showSigConvectionPanel);

			// The type panel is added only after all its rows are placed, so it sits below the
			// heights panel added earlier.
			addToBox(_typePanel);
			
        } catch (ConfigException ce) {
            // Logged and not rethrown, so construction completes even when the panel is only
            // partly built.
            _log.severe("AirSigMetDLConfigPanel could not initView():\n" + ce);
        }
    }

    @Override
    public void setDataLayerView(DataLayerView view) {
        // A view with no data layer is accepted. A view whose layer is not an AirSigMetsDataLayer
        // is logged at developer-warning level and ignored, so the panel keeps its previous view;
        // for example, a view over any other layer type never reaches super.setDataLayerView.
        if (view.getDataLayer() != null &&
            !(view.getDataLayer() instanceof AirSigMetsDataLayer)) {
            _log.log(RapLogLevel.DVLPR_WARNING,
                "Cannot use a layer of type " + 
                view.getDataLayer().getClass().getName() +
                " when expecting a AirSigMetsDataLayer in " +
                "AirSigMetDLConfigPanel.setDataLayerView().");
            return;
        }
        super.setDataLayerView(view);
    }
}
