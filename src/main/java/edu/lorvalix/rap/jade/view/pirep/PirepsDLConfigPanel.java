/*
 * Builds the Swing settings panel for the PIREP data layer: four checkboxes, each bound to a
 * boolean config setting, plus legend icons and an altitude range control, all placed in one
 * GridBagLayout grid. The constructor and reinit() both run initFromContext(), which first builds
 * the widgets in initView() and then copies each setting's stored value onto its checkbox. The
 * field _gridY is the row cursor shared across initView(), so it is reset to zero on every
 * rebuild. setDataLayerView() accepts a view only if it has no layer or a PirepsDataLayer, and
 * passes it to the superclass.
 */
package edu.lorvalix.rap.jade.view.pirep;

import edu.lorvalix.rap.jade.appcore.JAM;
import edu.lorvalix.rap.jade.appcore.JAMLocator;
import edu.lorvalix.rap.jade.controller.AltitudeController;
import edu.lorvalix.rap.jade.model.pirep.PirepsDataLayer;
import edu.lorvalix.rap.jade.view.DataLayerView;
import edu.lorvalix.rap.jade.view.config.SimpleDLConfigPanel;
import edu.lorvalix.rap.jade.view.controller.AltitudeControllerGUIRange;
import edu.lorvalix.rap.util.log.LoggerUtils;
import edu.lorvalix.rap.util.log.RapLogLevel;
import edu.lorvalix.rap.util.viewConfig.BooleanConfigSetting;
import edu.lorvalix.rap.util.viewConfig.ConfigException;
import edu.lorvalix.rap.util.viewConfig.swing.ConfigSettingJCheckBox;
import edu.lorvalix.rap.util.viewConfig.swing.ConfigSettingJPanel;
import edu.lorvalix.rap.util.viewConfig.swing.SwingConfigSettingUtils;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.logging.Logger;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * DLConfigPanel for the PIREP data layer.
 */
public class PirepsDLConfigPanel
        extends SimpleDLConfigPanel {
    /**
     * Shared by all instances; stack traces from failed lookups and image loads go here, as does
     * the warning from setDataLayerView().
     */
    private static final Logger _log = Logger.getLogger(PirepsDLConfigPanel.class.getName());

    /**
     * One wrapper panel per setting (heights, icing, turbulence, weather). Each is created by
     * SwingConfigSettingUtils and rebuilt in initView(). updateCheckBox() later reads the checkbox
     * back out of it through getComponent(), so each must keep exactly that checkbox as the
     * component it returns.
     */
    private ConfigSettingJPanel _showHeightsPanel;
    private ConfigSettingJPanel _showIcingPanel;
    private ConfigSettingJPanel _showTurbulencePanel;
    private ConfigSettingJPanel _showWeatherPanel;

    /**
     * Row cursor for the GridBag grid, moved by ++, += and -- while initView() places widgets. It
     * is a field, not a local, so a rebuild must set it back to zero first.
     */
    private int _gridY = 0;

    /**
     * Create an PirepsDLConfigPanel
     *
     * @param dlView The PirepsDLView instance to be configured.
     */
    public PirepsDLConfigPanel(DataLayerView dlView) {
        super(dlView);
        // This runs after super(dlView), so getJAMId(), getCSGroup() and getDataLayerView() are
        // read from whatever state the superclass constructor has set up.
        initFromContext();
    }

    /**
     * Getting context is done here for init, reinit, etc.
     */
    private void initFromContext() {
        // The order matters: initView() creates the four panels, and updateCheckboxes() then
        // dereferences them to set their checked state.
        initView();
        updateCheckboxes();
    }

    /** @see #SimpleDLConfigPanel#reinit() */
    protected void reinit() {
        // The superclass reset runs before the widgets are rebuilt, so the new panels and checkbox
        // states come from the refreshed context.
        super.reinit();
        initFromContext();
    }

    /** @see #SimpleDLConfigPanel#initView() */
    protected void initView() {
        // Resets the row cursor so a rebuild from reinit() places rows from the top again (0, 1,
        // 2, ...) instead of continuing from the last row of the previous build.
        _gridY = 0;
        JAM jam = null;
        try {
            // The JAM is needed below for the image dictionary and for the altitude controller
            // object. If the lookup throws, the stack trace is logged and the method returns
            // before any widget is created.
            jam = JAMLocator.getJAMLocator().getJAM(getJAMId());
        }
        catch ( Exception e ) {
            LoggerUtils.logStackTrace(_log, e);
            return;
        }

        //
        // Define the GUI
        //
        try {
            // Each call builds a panel for the named setting in the current config group. The same
            // four ids are used again in updateCheckboxes(), so a renamed id must change in both
            // places.
            _showHeightsPanel = SwingConfigSettingUtils.createJPanel(getCSGroup(), "cs_pirepsHeights");
            _showIcingPanel = SwingConfigSettingUtils.createJPanel(getCSGroup(), "cs_pirepsIcing");
            _showTurbulencePanel = SwingConfigSettingUtils.createJPanel(getCSGroup(), "cs_pirepsTurbulence");
            _showWeatherPanel = SwingConfigSettingUtils.createJPanel(getCSGroup(), "cs_pirepsWeather");

            // Each casts the wrapper's component to ConfigSettingJCheckBox. The references are
            // kept before removeAll() below, so the checkboxes survive that clear and can be added
            // back.
            final ConfigSettingJCheckBox showHeightsCheckbox = (ConfigSettingJCheckBox) _showHeightsPanel
                    .getComponent();
            final ConfigSettingJCheckBox showIcingCheckbox = (ConfigSettingJCheckBox) _showIcingPanel.getComponent();
            final ConfigSettingJCheckBox showTurbCheckbox = (ConfigSettingJCheckBox) _showTurbulencePanel
                    .getComponent();
            final ConfigSettingJCheckBox showWeatherCheckbox = (ConfigSettingJCheckBox) _showWeatherPanel
                    .getComponent();

            // Register the checkboxes with the panel.
            registerComponent(showHeightsCheckbox);
            registerComponent(showIcingCheckbox);
            registerComponent(showTurbCheckbox);
            registerComponent(showWeatherCheckbox);

            // Rebuild each panel as checkbox on the west, label on the east.
            _showHeightsPanel.setLayout(new java.awt.BorderLayout(1, 1));
            // Clears whatever layout createJPanel produced, then re-adds only two pieces: a new
            // JLabel with the checkbox's own label text on the east, and the checkbox itself on
            // the west.
            _showHeightsPanel.removeAll();
            _showHeightsPanel.add(new JLabel(showHeightsCheckbox.getLabel()), java.awt.BorderLayout.EAST);
            _showHeightsPanel.add(showHeightsCheckbox, java.awt.BorderLayout.WEST);

            _showIcingPanel.setLayout(new java.awt.BorderLayout(1, 1));
            _showIcingPanel.removeAll();
            _showIcingPanel.add(new JLabel(showIcingCheckbox.getLabel()), java.awt.BorderLayout.EAST);
            _showIcingPanel.add(showIcingCheckbox, java.awt.BorderLayout.WEST);

            _showTurbulencePanel.setLayout(new java.awt.BorderLayout(1, 1));
            _showTurbulencePanel.removeAll();
            _showTurbulencePanel.add(new JLabel(showTurbCheckbox.getLabel()), java.awt.BorderLayout.EAST);
            _showTurbulencePanel.add(showTurbCheckbox, java.awt.BorderLayout.WEST);

            _showWeatherPanel.setLayout(new java.awt.BorderLayout(1, 1));
            _showWeatherPanel.removeAll();
            _showWeatherPanel.add(new JLabel(showWeatherCheckbox.getLabel()), java.awt.BorderLayout.EAST);
            _showWeatherPanel.add(showWeatherCheckbox, java.awt.BorderLayout.WEST);

            // GridBag stuff
            final GridBagLayout typeGbl = new GridBagLayout();
            // A single constraints object is reused for every cell. GridBagLayout.setConstraints
            // stores a copy, so each cell keeps its own values. But any field not reassigned, such
            // as fill, weightx or gridheight, carries over to the next cell.
            final GridBagConstraints typeGbc = new GridBagConstraints();
            JLabel label;

            final JPanel typePanel = new JPanel(typeGbl);
            // The header row starts here: row 0 gets text labels in columns 0 to 9, and the legend
            // icons in the rows below line up under them.
            typePanel.setName("TypePanel");

            /////////////////////////////////////////////////////////////////
            // TODO: The widening of columns is mainly a hack.
            // If the labels grow or shrink, it will cause problems.
            // we need to redesign this up.
            /////////////////////////////////////////////////////////////////
            label = new JLabel("Displayed Type:");
            // Every header cell sets anchor, gridwidth, gridx, gridy and insets again. Only gridx
            // changes from cell to cell, so each label takes the next column: "Displayed Type:" in
            // column 0 through "Extr" in column 9.
            typeGbc.anchor = GridBagConstraints.CENTER;
            typeGbc.gridwidth = 1;
            typeGbc.gridx = 0;
            typeGbc.gridy = _gridY;
            typeGbc.insets = new Insets(0, 0, 0, 0);
            typeGbl.setConstraints(label, typeGbc);
            typePanel.add(label);

            label = new JLabel("None");
            typeGbc.anchor = GridBagConstraints.CENTER;
            typeGbc.gridwidth = 1;
            typeGbc.gridx = 1;
            typeGbc.gridy = _gridY;
            typeGbc.insets = new Insets(0, 0, 0, 0);
            typeGbl.setConstraints(label, typeGbc);
            typePanel.add(label);

            label = new JLabel(" Trc");
            typeGbc.anchor = GridBagConstraints.CENTER;
            typeGbc.gridwidth = 1;
            typeGbc.gridx = 2;
            typeGbc.gridy = _gridY;
            typeGbc.insets = new Insets(0, 0, 0, 0);
            typeGbl.setConstraints(label, typeGbc);
            typePanel.add(label);
            // The blank labels in columns 3, 5 and 7 only reserve width. They keep those columns
            // from collapsing in the header, since the icons in the rows below fill them.
            label = new JLabel("    ");
            typeGbc.anchor = GridBagConstraints.CENTER;
            typeGbc.gridwidth = 1;
            typeGbc.gridx = 3;
            typeGbc.gridy = _gridY;
            typeGbc.insets = new Insets(0, 0, 0, 0);
            typeGbl.setConstraints(label, typeGbc);
            typePanel.add(label);
            label = new JLabel("Lgt");
            typeGbc.anchor = GridBagConstraints.CENTER;
            typeGbc.gridwidth = 1;
            typeGbc.gridx = 4;
            typeGbc.gridy = _gridY;
            typeGbc.insets = new Insets(0, 0, 0, 0);
            typeGbl.setConstraints(label, typeGbc);
            typePanel.add(label);
            label = new JLabel("    ");
            typeGbc.anchor = GridBagConstraints.CENTER;
            typeGbc.gridwidth = 1;
            typeGbc.gridx = 5;
            typeGbc.gridy = _gridY;
            typeGbc.insets = new Insets(0, 0, 0, 0);
            typeGbl.setConstraints(label, typeGbc);
            typePanel.add(label);
            label = new JLabel("Mdt");
            typeGbc.anchor = GridBagConstraints.CENTER;
            typeGbc.gridwidth = 1;
            typeGbc.gridx = 6;
            typeGbc.gridy = _gridY;
            typeGbc.insets = new Insets(0, 0, 0, 0);
            typeGbl.setConstraints(label, typeGbc);
            typePanel.add(label);
            label = new JLabel("    ");
            typeGbc.anchor = GridBagConstraints.CENTER;
            typeGbc.gridwidth = 1;
            typeGbc.gridx = 7;
            typeGbc.gridy = _gridY;
            typeGbc.insets = new Insets(0, 0, 0, 0);
            typeGbl.setConstraints(label, typeGbc);
            typePanel.add(label);
            label = new JLabel("Svr");
            typeGbc.anchor = GridBagConstraints.CENTER;
            typeGbc.gridwidth = 1;
            typeGbc.gridx = 8;
            typeGbc.gridy = _gridY;
            typeGbc.insets = new Insets(0, 0, 0, 0);
            typeGbl.setConstraints(label, typeGbc);
            typePanel.add(label);
            label = new JLabel("Extr");
            typeGbc.anchor = GridBagConstraints.CENTER;
            typeGbc.gridwidth = 1;
            typeGbc.gridx = 9;
            typeGbc.gridy = _gridY;
            typeGbc.insets = new Insets(0, 0, 0, 0);
            typeGbl.setConstraints(label, typeGbc);
            typePanel.add(label);

            // Icing
            typeGbc.anchor = GridBagConstraints.WEST;
            // Icing row: the cursor goes from 0 to 1. The checkbox panel goes in column 0,
            // anchored west, with a 5-pixel left inset.
            typeGbc.gridwidth = 1;
            typeGbc.gridx = 0;
            _gridY++;
            typeGbc.gridy = _gridY;
            typeGbc.insets = new Insets(0, 5, 0, 0);
            typeGbl.setConstraints(_showIcingPanel, typeGbc);
            typePanel.add(_showIcingPanel);

            try {
                // Each icon sits in its own try block. If a lookup or icon creation throws, only
                // that cell stays empty; the trace is logged and the next icon is still placed.
                // The icing icons fill columns 1 to 8, each with a 10-pixel right gap.
                JLabel icingCanvas = new JLabel(new ImageIcon(jam.getImageDictionary().getImage("inull")));
                typeGbc.anchor = GridBagConstraints.CENTER;
                typeGbc.gridwidth = 1;
                typeGbc.gridx = 1;
                typeGbc.gridy = _gridY;
                typeGbc.insets = new Insets(0, 0, 0, 10);
                typeGbl.setConstraints(icingCanvas, typeGbc);
                typePanel.add(icingCanvas);
            }
            catch (Exception ioe) {
                LoggerUtils.logStackTrace(_log, ioe);
            }

            try {
                JLabel icingCanvas = new JLabel(new ImageIcon(jam.getImageDictionary().getImage("itrc")));
                typeGbc.anchor = GridBagConstraints.CENTER;
                typeGbc.gridwidth = 1;
                typeGbc.gridx = 2;
                typeGbc.gridy = _gridY;
                typeGbc.insets = new Insets(0, 0, 0, 10);
                typeGbl.setConstraints(icingCanvas, typeGbc);
                typePanel.add(icingCanvas);
            }
            catch (Exception ioe) {
                LoggerUtils.logStackTrace(_log, ioe);
            }
            try {
                JLabel icingCanvas = new JLabel(new ImageIcon(jam.getImageDictionary().getImage("itrclgt")));
                typeGbc.anchor = GridBagConstraints.CENTER;
                typeGbc.gridwidth = 1;
                typeGbc.gridx = 3;
                typeGbc.gridy = _gridY;
                typeGbc.insets = new Insets(0, 0, 0, 10);
                typeGbl.setConstraints(icingCanvas, typeGbc);
                typePanel.add(icingCanvas);
            }
            catch (Exception ioe) {
                LoggerUtils.logStackTrace(_log, ioe);
            }
            try {
                JLabel icingCanvas = new JLabel(new ImageIcon(jam.getImageDictionary().getImage("ilgt")));
                typeGbc.anchor = GridBagConstraints.CENTER;
                typeGbc.gridwidth = 1;
                typeGbc.gridx = 4;
                typeGbc.gridy = _gridY;
                typeGbc.insets = new Insets(0, 0, 0, 10);
                typeGbl.setConstraints(icingCanvas, typeGbc);
                typePanel.add(icingCanvas);
            }
            catch (Exception ioe) {
                LoggerUtils.logStackTrace(_log, ioe);
            }
            try {
                JLabel icingCanvas = new JLabel(new ImageIcon(jam.getImageDictionary().getImage("ilgtmdt")));
                typeGbc.anchor = GridBagConstraints.CENTER;
                typeGbc.gridwidth = 1;
                typeGbc.gridx = 5;
                typeGbc.gridy = _gridY;
                typeGbc.insets = new Insets(0, 0, 0, 10);
                typeGbl.setConstraints(icingCanvas, typeGbc);
                typePanel.add(icingCanvas);
            }
            catch (Exception ioe) {
                LoggerUtils.logStackTrace(_log, ioe);
            }
            try {
                JLabel icingCanvas = new JLabel(new ImageIcon(jam.getImageDictionary().getImage("imdt")));
                typeGbc.anchor = GridBagConstraints.CENTER;
                typeGbc.gridwidth = 1;
                typeGbc.gridx = 6;
                typeGbc.gridy = _gridY;
                typeGbc.insets = new Insets(0, 0, 0, 10);
                typeGbl.setConstraints(icingCanvas, typeGbc);
                typePanel.add(icingCanvas);
            }
            catch (Exception ioe) {
                LoggerUtils.logStackTrace(_log, ioe);
            }
            try {
                JLabel icingCanvas = new JLabel(new ImageIcon(jam.getImageDictionary().getImage("imdtsvr")));
                typeGbc.anchor = GridBagConstraints.CENTER;
                typeGbc.gridwidth = 1;
                typeGbc.gridx = 7;
                typeGbc.gridy = _gridY;
                typeGbc.insets = new Insets(0, 0, 0, 10);
                typeGbl.setConstraints(icingCanvas, typeGbc);
                typePanel.add(icingCanvas);
            }
            catch (Exception ioe) {
                LoggerUtils.logStackTrace(_log, ioe);
            }
            try {
                JLabel icingCanvas = new JLabel(new ImageIcon(jam.getImageDictionary().getImage("isvr")));
                typeGbc.anchor = GridBagConstraints.CENTER;
                typeGbc.gridwidth = 1;
                typeGbc.gridx = 8;
                typeGbc.gridy = _gridY;
                typeGbc.insets = new Insets(0, 0, 0, 10);
                typeGbl.setConstraints(icingCanvas, typeGbc);
                typePanel.add(icingCanvas);
            }
            catch (Exception ioe) {
                LoggerUtils.logStackTrace(_log, ioe);
            }

            // Turbulence
            typeGbc.anchor = GridBagConstraints.WEST;
            typeGbc.gridwidth = 1;
            // Turbulence row: the cursor goes from 1 to 2, and the constraints are reset the same
            // way as for the icing row.
            typeGbc.gridx = 0;
            _gridY++;
            typeGbc.gridy = _gridY;
            typeGbc.insets = new Insets(0, 5, 0, 0);
            typeGbl.setConstraints(_showTurbulencePanel, typeGbc);
            typePanel.add(_showTurbulencePanel);

            try {
                // The turbulence icons go in columns 1, 2, 4, 5, 6, 7, 8 and 9. No icon is placed
                // in column 3, so in this row that column gets its width from the icing row's
                // column 3 icon.
                JLabel turbCanvas = new JLabel(new ImageIcon(jam.getImageDictionary().getImage("tnull")));
                typeGbc.anchor = GridBagConstraints.CENTER;
                typeGbc.gridwidth = 1;
                typeGbc.gridx = 1;
                typeGbc.gridy = _gridY;
                typeGbc.insets = new Insets(0, 0, 0, 10);
                typeGbl.setConstraints(turbCanvas, typeGbc);
                typePanel.add(turbCanvas);
            }
            catch (Exception ioe) {
                LoggerUtils.logStackTrace(_log, ioe);
            }
            try {
                JLabel turbCanvas = new JLabel(new ImageIcon(jam.getImageDictionary().getImage("tsmthlgt")));
                typeGbc.anchor = GridBagConstraints.CENTER;
                typeGbc.gridwidth = 1;
                typeGbc.gridx = 2;
                typeGbc.gridy = _gridY;
                typeGbc.insets = new Insets(0, 0, 0, 10);
                typeGbl.setConstraints(turbCanvas, typeGbc);
                typePanel.add(turbCanvas);
            }
            catch (Exception ioe) {
                LoggerUtils.logStackTrace(_log, ioe);
            }
            try {
                JLabel turbCanvas = new JLabel(new ImageIcon(jam.getImageDictionary().getImage("tlgt")));
                typeGbc.anchor = GridBagConstraints.CENTER;
                typeGbc.gridwidth = 1;
                typeGbc.gridx = 4;
                typeGbc.gridy = _gridY;
                typeGbc.insets = new Insets(0, 0, 0, 10);
                typeGbl.setConstraints(turbCanvas, typeGbc);
                typePanel.add(turbCanvas);
            }
            catch (Exception ioe) {
                LoggerUtils.logStackTrace(_log, ioe);
            }
            try {
                JLabel turbCanvas = new JLabel(new ImageIcon(jam.getImageDictionary().getImage("tlgtmdt")));
                typeGbc.anchor = GridBagConstraints.CENTER;
                typeGbc.gridwidth = 1;
                typeGbc.gridx = 5;
                typeGbc.gridy = _gridY;
                typeGbc.insets = new Insets(0, 0, 0, 10);
                typeGbl.setConstraints(turbCanvas, typeGbc);
                typePanel.add(turbCanvas);
            }
            catch (Exception ioe) {
                LoggerUtils.logStackTrace(_log, ioe);
            }
            try {
                JLabel turbCanvas = new JLabel(new ImageIcon(jam.getImageDictionary().getImage("tmdt")));
                typeGbc.anchor = GridBagConstraints.CENTER;
                typeGbc.gridwidth = 1;
                typeGbc.gridx = 6;
                typeGbc.gridy = _gridY;
                typeGbc.insets = new Insets(0, 0, 0, 10);
                typeGbl.setConstraints(turbCanvas, typeGbc);
                typePanel.add(turbCanvas);
            }
            catch (Exception ioe) {
                LoggerUtils.logStackTrace(_log, ioe);
            }
            try {
                JLabel turbCanvas = new JLabel(new ImageIcon(jam.getImageDictionary().getImage("tmdtsvr")));
                typeGbc.anchor = GridBagConstraints.CENTER;
                typeGbc.gridwidth = 1;
                typeGbc.gridx = 7;
                typeGbc.gridy = _gridY;
                typeGbc.insets = new Insets(0, 0, 0, 10);
                typeGbl.setConstraints(turbCanvas, typeGbc);
                typePanel.add(turbCanvas);
            }
            catch (Exception ioe) {
                LoggerUtils.logStackTrace(_log, ioe);
            }
            try {
                JLabel turbCanvas = new JLabel(new ImageIcon(jam.getImageDictionary().getImage("tsvr")));
                typeGbc.anchor = GridBagConstraints.CENTER;
                typeGbc.gridwidth = 1;
                typeGbc.gridx = 8;
                typeGbc.gridy = _gridY;
                typeGbc.insets = new Insets(0, 0, 0, 10);
                typeGbl.setConstraints(turbCanvas, typeGbc);
                typePanel.add(turbCanvas);
            }
            catch (Exception ioe) {
                LoggerUtils.logStackTrace(_log, ioe);
            }
            try {
                JLabel turbCanvas = new JLabel(new ImageIcon(jam.getImageDictionary().getImage("textrm")));
                typeGbc.anchor = GridBagConstraints.CENTER;
                typeGbc.gridwidth = 1;
                typeGbc.gridx = 9;
                typeGbc.gridy = _gridY;
                // The icon in column 9 is the only one with no right inset, since it is the last
                // icon column before the altitude control in column 10.
                typeGbc.insets = new Insets(0, 0, 0, 0);
                typeGbl.setConstraints(turbCanvas, typeGbc);
                typePanel.add(turbCanvas);
            }
            catch (Exception ioe) {
                LoggerUtils.logStackTrace(_log, ioe);
            }

            // Weather Conditions
            typeGbc.anchor = GridBagConstraints.WEST;
            typeGbc.gridwidth = 1;
            typeGbc.gridx = 0;
            // The cursor jumps from 2 to 4, and the weather checkbox panel goes in row 4. Row 3 is
            // left free for the sky-condition labels placed next.
            _gridY += 2;
            typeGbc.gridy = _gridY;
            typeGbc.insets = new Insets(0, 5, 0, 0);
            typeGbl.setConstraints(_showWeatherPanel, typeGbc);
            typePanel.add(_showWeatherPanel);

            label = new JLabel("Clr ");
            typeGbc.anchor = GridBagConstraints.CENTER;
            typeGbc.gridwidth = 1;
            typeGbc.gridx = 1;
            // The cursor steps back from 4 to 3, so these labels sit one row above the weather
            // checkbox. The 10-pixel top inset separates them from the turbulence row.
            _gridY--;
            typeGbc.gridy = _gridY;
            typeGbc.insets = new Insets(10, 0, 0, 0);
            typeGbl.setConstraints(label, typeGbc);
            typePanel.add(label);

            label = new JLabel("Sct ");
            typeGbc.anchor = GridBagConstraints.CENTER;
            typeGbc.gridwidth = 1;
            typeGbc.gridx = 2;
            typeGbc.gridy = _gridY;
            typeGbc.insets = new Insets(10, 0, 0, 0);
            typeGbl.setConstraints(label, typeGbc);
            typePanel.add(label);
            // The blank in column 3 keeps that column's width on the sky-label row. The "ssctbkn"
            // icon below is placed under it.
            label = new JLabel("    ");
            typeGbc.anchor = GridBagConstraints.CENTER;
            typeGbc.gridwidth = 1;
            typeGbc.gridx = 3;
            typeGbc.gridy = _gridY;
            typeGbc.insets = new Insets(10, 0, 0, 0);
            typeGbl.setConstraints(label, typeGbc);
            typePanel.add(label);
            label = new JLabel("Bkn ");
            typeGbc.anchor = GridBagConstraints.CENTER;
            typeGbc.gridwidth = 1;
            typeGbc.gridx = 4;
            typeGbc.gridy = _gridY;
            typeGbc.insets = new Insets(10, 0, 0, 0);
            typeGbl.setConstraints(label, typeGbc);
            typePanel.add(label);
            label = new JLabel("Ovc ");
            typeGbc.anchor = GridBagConstraints.CENTER;
            typeGbc.gridwidth = 1;
            typeGbc.gridx = 5;
            typeGbc.gridy = _gridY;
            typeGbc.insets = new Insets(10, 0, 0, 0);
            typeGbl.setConstraints(label, typeGbc);
            typePanel.add(label);
            label = new JLabel("Obsc");
            typeGbc.anchor = GridBagConstraints.CENTER;
            typeGbc.gridwidth = 1;
            typeGbc.gridx = 6;
            typeGbc.gridy = _gridY;
            typeGbc.insets = new Insets(10, 0, 0, 0);
            typeGbl.setConstraints(label, typeGbc);
            typePanel.add(label);

            try {
                JLabel skycondCanvas = new JLabel(new ImageIcon(jam.getImageDictionary().getImage("sclr")));
                typeGbc.anchor = GridBagConstraints.CENTER;
                typeGbc.gridwidth = 1;
                typeGbc.gridx = 1;
                // The cursor returns from 3 to 4, so the sky icons in columns 1 to 6 share a row
                // with the weather checkbox panel. If this first lookup throws, the increment
                // inside the try is skipped, and the later icons land on row 3 among the labels.
                _gridY++;
                typeGbc.gridy = _gridY;
                typeGbc.insets = new Insets(0, 0, 0, 10);
                typeGbl.setConstraints(skycondCanvas, typeGbc);
                typePanel.add(skycondCanvas);
            }
            catch (Exception ioe) {
                LoggerUtils.logStackTrace(_log, ioe);
            }

            try {
                JLabel skycondCanvas = new JLabel(new ImageIcon(jam.getImageDictionary().getImage("ssct")));
                typeGbc.anchor = GridBagConstraints.CENTER;
                typeGbc.gridwidth = 1;
                typeGbc.gridx = 2;
                typeGbc.gridy = _gridY;
                typeGbc.insets = new Insets(0, 0, 0, 10);
                typeGbl.setConstraints(skycondCanvas, typeGbc);
                typePanel.add(skycondCanvas);
            }
            catch (Exception ioe) {
                LoggerUtils.logStackTrace(_log, ioe);
            }
            try {
                JLabel skycondCanvas = new JLabel(new ImageIcon(jam.getImageDictionary().getImage("ssctbkn")));
                typeGbc.anchor = GridBagConstraints.CENTER;
                typeGbc.gridwidth = 1;
                typeGbc.gridx = 3;
                typeGbc.gridy = _gridY;
                typeGbc.insets = new Insets(0, 0, 0, 10);
                typeGbl.setConstraints(skycondCanvas, typeGbc);
                typePanel.add(skycondCanvas);
            }
            catch (Exception ioe) {
                LoggerUtils.logStackTrace(_log, ioe);
            }
            try {
                JLabel skycondCanvas = new JLabel(new ImageIcon(jam.getImageDictionary().getImage("sbkn")));
                typeGbc.anchor = GridBagConstraints.CENTER;
                typeGbc.gridwidth = 1;
                typeGbc.gridx = 4;
                typeGbc.gridy = _gridY;
                typeGbc.insets = new Insets(0, 0, 0, 10);
                typeGbl.setConstraints(skycondCanvas, typeGbc);
                typePanel.add(skycondCanvas);
            }
            catch (Exception ioe) {
                LoggerUtils.logStackTrace(_log, ioe);
            }
            try {
                JLabel skycondCanvas = new JLabel(new ImageIcon(jam.getImageDictionary().getImage("sovc")));
                typeGbc.anchor = GridBagConstraints.CENTER;
                typeGbc.gridwidth = 1;
                typeGbc.gridx = 5;
                typeGbc.gridy = _gridY;
                typeGbc.insets = new Insets(0, 0, 0, 10);
                typeGbl.setConstraints(skycondCanvas, typeGbc);
                typePanel.add(skycondCanvas);
            }
            catch (Exception ioe) {
                LoggerUtils.logStackTrace(_log, ioe);
            }
            try {
                JLabel skycondCanvas = new JLabel(new ImageIcon(jam.getImageDictionary().getImage("sobscr")));
                typeGbc.anchor = GridBagConstraints.CENTER;
                typeGbc.gridwidth = 1;
                typeGbc.gridx = 6;
                typeGbc.gridy = _gridY;
                typeGbc.insets = new Insets(0, 0, 0, 10);
                typeGbl.setConstraints(skycondCanvas, typeGbc);
                typePanel.add(skycondCanvas);
            }
            catch (Exception ioe) {
                LoggerUtils.logStackTrace(_log, ioe);
            }

            // Heights
            typeGbc.anchor = GridBagConstraints.WEST;
            // Heights row: the cursor moves from 4 to 6, leaving row 5 empty. REMAINDER lets this
            // panel take the rest of row 6. gridwidth is set again for the spacers that follow.
            typeGbc.gridwidth = GridBagConstraints.REMAINDER;
            typeGbc.gridx = 0;
            _gridY += 2;
            typeGbc.gridy = _gridY;
            typeGbc.insets = new Insets(0, 0, 0, 0);
            typeGbl.setConstraints(_showHeightsPanel, typeGbc);
            typePanel.add(_showHeightsPanel);

            // Blank spacer rows below the settings
            JLabel spacerLabel = new JLabel(" ");
            typeGbc.anchor = GridBagConstraints.WEST;
            // Spacer labels span columns 0 to 9. The first goes in row 7. The next nineteen reuse
            // the same constraints and change only gridy, filling rows 8 to 26. Together they
            // stretch the grid downward beside the tall altitude control.
            typeGbc.gridwidth = 10;
            // gridheight is set to 1 here and is still 1 when the column-10 spacer is placed. The
            // altitude control then changes it to REMAINDER.
            typeGbc.gridheight = 1;
            typeGbc.gridx = 0;
            _gridY++;
            typeGbc.gridy = _gridY;
            typeGbc.insets = new Insets(0, 0, 0, 10);
            typeGbl.setConstraints(spacerLabel, typeGbc);
            typePanel.add(spacerLabel);
            spacerLabel = new JLabel(" ");
            // A pre-increment advances the cursor and assigns it in one step: the second spacer
            // goes in row 8, the last in row 26.
            typeGbc.gridy = ++_gridY;
            typeGbl.setConstraints(spacerLabel, typeGbc);
            typePanel.add(spacerLabel);
            spacerLabel = new JLabel(" ");
            typeGbc.gridy = ++_gridY;
            typeGbl.setConstraints(spacerLabel, typeGbc);
            typePanel.add(spacerLabel);
            spacerLabel = new JLabel(" ");
            typeGbc.gridy = ++_gridY;
            typeGbl.setConstraints(spacerLabel, typeGbc);
            typePanel.add(spacerLabel);
            spacerLabel = new JLabel(" ");
            typeGbc.gridy = ++_gridY;
            typeGbl.setConstraints(spacerLabel, typeGbc);
            typePanel.add(spacerLabel);
            spacerLabel = new JLabel(" ");
            typeGbc.gridy = ++_gridY;
            typeGbl.setConstraints(spacerLabel, typeGbc);
            typePanel.add(spacerLabel);
            spacerLabel = new JLabel(" ");
            typeGbc.gridy = ++_gridY;
            typeGbl.setConstraints(spacerLabel, typeGbc);
            typePanel.add(spacerLabel);
            spacerLabel = new JLabel(" ");
            typeGbc.gridy = ++_gridY;
            typeGbl.setConstraints(spacerLabel, typeGbc);
            typePanel.add(spacerLabel);
            spacerLabel = new JLabel(" ");
            typeGbc.gridy = ++_gridY;
            typeGbl.setConstraints(spacerLabel, typeGbc);
            typePanel.add(spacerLabel);
            spacerLabel = new JLabel(" ");
            typeGbc.gridy = ++_gridY;
            typeGbl.setConstraints(spacerLabel, typeGbc);
            typePanel.add(spacerLabel);
            spacerLabel = new JLabel(" ");
            typeGbc.gridy = ++_gridY;
            typeGbl.setConstraints(spacerLabel, typeGbc);
            typePanel.add(spacerLabel);
            spacerLabel = new JLabel(" ");
            typeGbc.gridy = ++_gridY;
            typeGbl.setConstraints(spacerLabel, typeGbc);
            typePanel.add(spacerLabel);
            spacerLabel = new JLabel(" ");
            typeGbc.gridy = ++_gridY;
            typeGbl.setConstraints(spacerLabel, typeGbc);
            typePanel.add(spacerLabel);
            spacerLabel = new JLabel(" ");
            typeGbc.gridy = ++_gridY;
            typeGbl.setConstraints(spacerLabel, typeGbc);
            typePanel.add(spacerLabel);
            spacerLabel = new JLabel(" ");
            typeGbc.gridy = ++_gridY;
            typeGbl.setConstraints(spacerLabel, typeGbc);
            typePanel.add(spacerLabel);
            spacerLabel = new JLabel(" ");
            typeGbc.gridy = ++_gridY;
            typeGbl.setConstraints(spacerLabel, typeGbc);
            typePanel.add(spacerLabel);
            spacerLabel = new JLabel(" ");
            typeGbc.gridy = ++_gridY;
            typeGbl.setConstraints(spacerLabel, typeGbc);
            typePanel.add(spacerLabel);
            spacerLabel = new JLabel(" ");
            typeGbc.gridy = ++_gridY;
            typeGbl.setConstraints(spacerLabel, typeGbc);
            typePanel.add(spacerLabel);
            spacerLabel = new JLabel(" ");
            typeGbc.gridy = ++_gridY;
            typeGbl.setConstraints(spacerLabel, typeGbc);
            typePanel.add(spacerLabel);
            spacerLabel = new JLabel(" ");
            typeGbc.gridy = ++_gridY;
            typeGbl.setConstraints(spacerLabel, typeGbc);
            typePanel.add(spacerLabel);

            // Spacer and altitude controller in the rightmost column.
            spacerLabel = new JLabel("                    ");
            typeGbc.anchor = GridBagConstraints.WEST;
            typeGbc.gridwidth = 1;
            typeGbc.gridheight = 1;
            // Column 10 sits to the right of the ten legend columns. This wide blank label holds
            // row 0 of that column, so the altitude control can start at row 1 beside the icing
            // row.
            typeGbc.gridx = 10;
            typeGbc.gridy = 0;
            typeGbc.insets = new Insets(0, 0, 0, 0);
            typeGbl.setConstraints(spacerLabel, typeGbc);
            typePanel.add(spacerLabel);

            // The controller object is fetched from the JAM by key and cast. Only ConfigException
            // is caught below, so a failed cast is not handled here.
            AltitudeController altController = (AltitudeController) jam.get("pirepAltitudeController");
            AltitudeControllerGUIRange pirepAltControllerGUI = new AltitudeControllerGUIRange(altController);
            // The minimum size keeps the control at least 55 by 400 pixels. setSize alone would
            // not hold up, since GridBagLayout sets the size when it lays out.
            pirepAltControllerGUI.setMinimumSize(new Dimension(55, 400));
            pirepAltControllerGUI.setSize(new Dimension(55, 400));
            typeGbc.anchor = GridBagConstraints.WEST;
            // REMAINDER for the height makes the control run from row 1 to the last row in the
            // grid. With fill BOTH and both weights at 1.0, it is the only cell given the panel's
            // spare width and height; every earlier cell had the default weight of 0.
            typeGbc.gridheight = GridBagConstraints.REMAINDER;
            typeGbc.gridwidth = 1;
            typeGbc.gridx = 10;
            typeGbc.gridy = 1;
            typeGbc.insets = new Insets(5, 20, 0, 0);
            typeGbc.fill = GridBagConstraints.BOTH;
            typeGbc.weightx = 1.0;
            typeGbc.weighty = 1.0;
            typeGbl.setConstraints(pirepAltControllerGUI, typeGbc);
            typePanel.add(pirepAltControllerGUI);

            // The finished grid goes to the superclass through addToBox(), and only on this path.
            // If a ConfigException is thrown earlier, the grid is never added.
            addToBox(typePanel);
        }
        catch (ConfigException ce) {
            // This catches failures from the config-setting helpers. The user sees an error
            // dialog, and the rest of the layout is skipped for this build.
            SwingConfigSettingUtils.showErrorDialog(ce);
        }
    }

    /** This method sets the checkboxes based on the corresponding ConfigSettings */
    private void updateCheckboxes() {
        // The state is computed once and used for all four panels: true when the view has no data
        // layer, false when it has one.
        final boolean enabled = null == getDataLayerView().getDataLayer();

        // The four ids here match the ones used in initView(). Each panel is updated from the
        // setting of the same name.
        updateCheckBox(_showHeightsPanel, "cs_pirepsHeights", enabled);

        updateCheckBox(_showIcingPanel, "cs_pirepsIcing", enabled);

        updateCheckBox(_showTurbulencePanel, "cs_pirepsTurbulence", enabled);

        updateCheckBox(_showWeatherPanel, "cs_pirepsWeather", enabled);
    }

    /** This convenience method reduces the code in updateCheckboxes(). */
    private void updateCheckBox(ConfigSettingJPanel jPanel, final String configSettingId, final boolean enabled) {
        // The enabled flag is set on the wrapper panel itself; this call does not touch the
        // checkbox.
        jPanel.setEnabled(enabled);

        // This depends on initView() having kept the checkbox as the wrapper's component through
        // its removeAll() and add() calls.
        final ConfigSettingJCheckBox checkbox = (ConfigSettingJCheckBox) jPanel.getComponent();
        // The stored value is read fresh from the config group. It assumes the id names a
        // BooleanConfigSetting; the cast fails for any other kind of setting.
        final boolean isSelected = ((BooleanConfigSetting) getCSGroup().getConfigSetting(configSettingId)).isSelected();
        // The checkbox then shows the saved value. For example, if the "cs_pirepsIcing" setting
        // reports true, the icing checkbox is shown checked.
        checkbox.setSelected(isSelected);
    }

    /**
     * Sets this DLConfigPanel for a given DataLayerView.
     *
     * This method ensures that the configPanel is made to correspond
     * exactly to the layer in the DataLayerView.
     *
     * @param view The DataLayerView to configure.
     */
    public void setDataLayerView(DataLayerView view) {
        // A view with a null layer passes this check, as does one holding a PirepsDataLayer. Any
        // other layer type is rejected.
        if (view.getDataLayer() != null && !(view.getDataLayer() instanceof PirepsDataLayer)) {
            // The warning names the class that was actually passed in. It is logged at the
            // developer-warning level, not thrown.
            _log.log(RapLogLevel.DVLPR_WARNING, "Cannot use a layer of type "
                    + view.getDataLayer().getClass().getName()
                    + " when expecting a PirepsDataLayer in " + "PirepsDLConfigPanel.setDataLayerView().");
            // Returning here skips the superclass call, so a rejected view never reaches the
            // superclass.
            return;
        }
        // Only accepted views are handed on. What changes after that is decided by the superclass.
        super.setDataLayerView(view);
    }
}
