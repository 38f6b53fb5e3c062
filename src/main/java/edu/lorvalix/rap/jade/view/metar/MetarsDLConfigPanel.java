/*
 * Builds the configuration panel for a metar layer: a clickable metar key image beside eight
 * checkbox panels, each bound to one display setting, plus a "Metar density" radio group when the
 * layer has a progressive disclosure manager. Clicks on the key are routed back through
 * imageMapClicked, which looks up the area name and clicks the matching checkbox. An
 * UpdateProgressiveDisclosureListener shared by all eight checkboxes enables the density group
 * while at least one is on. On commit, the selected density button is turned back into a spacing
 * factor and pushed to the manager before the superclass commits. The constructor and reinit both
 * rebuild everything through initFromContext.
 */
package edu.lorvalix.rap.jade.view.metar;

import edu.lorvalix.rap.jade.model.ProgressiveDisclosureMgr;
import edu.lorvalix.rap.jade.model.metar.MetarsDataLayer;
import edu.lorvalix.rap.jade.view.DataLayerView;
import edu.lorvalix.rap.jade.view.config.SimpleDLConfigPanel;
import edu.lorvalix.rap.jade.view.widget.ImageMapClickedEvent;
import edu.lorvalix.rap.jade.view.widget.ImageMapClickedListener;
import edu.lorvalix.rap.util.log.RapLogLevel;
import edu.lorvalix.rap.util.viewConfig.BooleanConfigRestriction;
import edu.lorvalix.rap.util.viewConfig.ConfigException;
import edu.lorvalix.rap.util.viewConfig.swing.ConfigSettingJCheckBox;
import edu.lorvalix.rap.util.viewConfig.swing.ConfigSettingJPanel;
import edu.lorvalix.rap.util.viewConfig.swing.SwingConfigSettingUtils;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

public class MetarsDLConfigPanel extends SimpleDLConfigPanel implements ImageMapClickedListener 
{
  private static final Logger _log = Logger.getLogger(MetarsDLConfigPanel.class.getName());
  /**
   * Keys are the area-name constants below; values are the matching checkbox panels. Filled in
   * initFromContext, where a rebuild overwrites the same eight keys.
   */
  private Map _areaNameToJPanel = new HashMap();
  /**
   * Built with this panel as its third argument; this class implements ImageMapClickedListener and
   * handles clicks in imageMapClicked.
   */
  private MetarKey _metarKey;

  // The area names of the metar key image map, each mapped to the panel
  // that toggles the corresponding ob data.
  public static final String SKY_COV_AREA_NAME  = "Sky Coverage";
  /**
   * Lookup in imageMapClicked uses exact string equality, so these must match the area names the
   * key reports. Sky Coverage has no panel entry, so clicks on that area are ignored.
   */
  public static final String WIND_AREA_NAME     = "Wind";
  public static final String VISIBILITY_AREA_NAME = "Visibility";
  public static final String TEMP_AREA_NAME     = "Temperature";
  public static final String CURRENT_WX_AREA_NAME   = "Current Weather";
  public static final String DEWPOINT_AREA_NAME     = "Dewpoint";
  public static final String ALTIMETER_AREA_NAME    = "Altimeter";
  public static final String CEILING_AREA_NAME      = "Ceiling";
  public static final String STATION_ID_AREA_NAME   = "Station ID";
  
  // The labels of the metar density buttons.
  public static final String ALL_LABEL      = "All";
  /**
   * The button text is the only link back to a spacing factor: deriveCurrentDensity compares the
   * selected button's text against these constants.
   */
  public static final String MORE_LABEL     = "More";
  public static final String DEFAULT_LABEL  = "Default";
  public static final String FEWER_LABEL    = "Fewer";

  /**
   * Each panel wraps one boolean config setting. Its getComponent() is cast to
   * ConfigSettingJCheckBox when listeners are attached and when the key is clicked.
   */
  private ConfigSettingJPanel _showWindPanel;
  private ConfigSettingJPanel _showTempPanel;
  private ConfigSettingJPanel _showAltPanel;
  private ConfigSettingJPanel _showDewPointPanel;


  private ConfigSettingJPanel _showCeilPanel;
  private ConfigSettingJPanel _showVisPanel;
  private ConfigSettingJPanel _showWeatherPanel;
  private ConfigSettingJPanel _showStnPanel;

  /**
   * These density widgets are created only when the layer has a progressive disclosure manager;
   * otherwise they stay null.
   */
  private JPanel _densityPanel;
  private Box _varBox;
  private JRadioButton _defaultButton;
  private JRadioButton _allButton;
  private ButtonGroup _densityGroup;

  /**
   * Create the config panel, with all the config panel widgets initialized
   * to display the values stored in the map layer's current viewContext.
   * 
   * @param dlView the map layer view. 
   */
  public MetarsDLConfigPanel(DataLayerView dlView) 
  {
    super(dlView);
    initFromContext();
  }

  /**
   * Set the current values displayed by this config panel's component widgets,
   * as stored in the view context.
   * 
   */
  private void initFromContext() 
  {
   try {
      // If building the key or any setting panel throws ConfigException, the rest of this method
      // is skipped, including the density panel.
      _metarKey = new MetarKey("metar_key.gif",
                               "edu/lorvalix/rap/jade/view/widget/metar_key.txt", this);

      JPanel keyBox = new JPanel();
      GridBagLayout keyLayout = new GridBagLayout();
      GridBagConstraints keyConstraints = new GridBagConstraints();
      keyBox.setLayout(keyLayout);
      // Default GridBagConstraints leave the key centred within keyBox at its preferred size.
      keyLayout.setConstraints(_metarKey, keyConstraints);
      keyBox.add(_metarKey);

      _showWindPanel = SwingConfigSettingUtils.createJPanel(getCSGroup(), "cs_metarsWindBarbs");
      _showTempPanel = SwingConfigSettingUtils.createJPanel(getCSGroup(), "cs_metarsTemp");
      _showAltPanel = SwingConfigSettingUtils.createJPanel(getCSGroup(), "cs_metarsAltimeter");
      _showDewPointPanel = SwingConfigSettingUtils.createJPanel(getCSGroup(), "cs_metarsDewPoint");
      _showCeilPanel = SwingConfigSettingUtils.createJPanel(getCSGroup(), "cs_metarsCeiling");
      _showVisPanel = SwingConfigSettingUtils.createJPanel(getCSGroup(), "cs_metarsVisibility");
      _showWeatherPanel = SwingConfigSettingUtils.createJPanel(getCSGroup(), "cs_metarsWeather");
      _showStnPanel = SwingConfigSettingUtils.createJPanel(getCSGroup(), "cs_metarsStationID");

      initJPanel(_showWindPanel);
      initJPanel(_showTempPanel);
      initJPanel(_showAltPanel);
      initJPanel(_showDewPointPanel);
      initJPanel(_showCeilPanel);
      initJPanel(_showVisPanel);
      initJPanel(_showWeatherPanel);
      initJPanel(_showStnPanel);

      
      _areaNameToJPanel.put(WIND_AREA_NAME, _showWindPanel);
      _areaNameToJPanel.put(TEMP_AREA_NAME, _showTempPanel);
      _areaNameToJPanel.put(ALTIMETER_AREA_NAME, _showAltPanel);
      _areaNameToJPanel.put(DEWPOINT_AREA_NAME, _showDewPointPanel); 
      _areaNameToJPanel.put(CEILING_AREA_NAME, _showCeilPanel);
      _areaNameToJPanel.put(VISIBILITY_AREA_NAME, _showVisPanel);
      _areaNameToJPanel.put(CURRENT_WX_AREA_NAME, _showWeatherPanel);
      _areaNameToJPanel.put(STATION_ID_AREA_NAME, _showStnPanel);
      
      Box cbBox = new Box(BoxLayout.Y_AXIS);
      cbBox.add(_showWindPanel);
      cbBox.add(_showTempPanel);
      cbBox.add(_showAltPanel);
      cbBox.add(_showDewPointPanel);  
      cbBox.add(_showCeilPanel);
      cbBox.add(_showVisPanel);
      cbBox.add(_showWeatherPanel);
      cbBox.add(_showStnPanel);
      
      _varBox = new Box(BoxLayout.X_AXIS);
      _varBox.add(keyBox);
      _varBox.add(Box.createHorizontalStrut(5));
      _varBox.add(cbBox);

      addToBox(_varBox);
  
      // setDataLayerView refuses non-metar layers, so the cast is expected to hold. The layer
      // itself may be null, which the next line allows for.
      MetarsDataLayer layer = (MetarsDataLayer) getDataLayerView().getDataLayer();
      ProgressiveDisclosureMgr progDisMgr = (null == layer) ? null : layer.getProgressiveDisclosureMgr();
      if (null != progDisMgr) {
        _densityPanel = new JPanel();
        _densityPanel.setBorder(BorderFactory.createTitledBorder(
                                  BorderFactory.createEtchedBorder(),
                                  "Metar density")); 
    
        _densityPanel.setLayout(new GridLayout(1,4));
        _allButton = new JRadioButton(ALL_LABEL);
        JRadioButton moreButton = new JRadioButton(MORE_LABEL);
        _defaultButton = new JRadioButton(DEFAULT_LABEL);
        JRadioButton fewerButton = new JRadioButton(FEWER_LABEL);
        _densityGroup = new ButtonGroup();
        _densityGroup.add(_allButton);
        _densityGroup.add(moreButton);
        _densityGroup.add(_defaultButton);
        _densityGroup.add(fewerButton);
        
        // Exact double comparison against the four presets. Any other stored value falls through
        // to the nearest-preset search.
        double density = progDisMgr.getSpacingFactor();
        if (density == ProgressiveDisclosureMgr.SHOW_MORE) { moreButton.setSelected(true); }
        else if (density == ProgressiveDisclosureMgr.SHOW_DEFAULT) { _defaultButton.setSelected(true); }
        else if (density == ProgressiveDisclosureMgr.SHOW_LESS) { fewerButton.setSelected(true); }
        else if (density == ProgressiveDisclosureMgr.SHOW_ALL) { _allButton.setSelected(true); }
        else {
          // user did something funky with the config value to put it
          // in some other state.  Select a button that is the closest
          // match for the current spacing factor, but not exact.
          JRadioButton closestPreset = _allButton;
          // Searches for the preset nearest to the stored factor, starting with All. Because each
          // test uses a strict <, a value equally distant from All and More keeps All selected.
          double closestDensity = Math.abs(density - ProgressiveDisclosureMgr.SHOW_ALL);
          if (Math.abs(density - ProgressiveDisclosureMgr.SHOW_MORE) < closestDensity) { closestPreset = moreButton; closestDensity = Math.abs(density - ProgressiveDisclosureMgr.SHOW_MORE); }
          if (Math.abs(density - ProgressiveDisclosureMgr.SHOW_DEFAULT) < closestDensity) { closestPreset = _defaultButton; closestDensity = Math.abs(density - ProgressiveDisclosureMgr.SHOW_DEFAULT); }
          // closestDensity is not updated here because this is the last candidate.
          if (Math.abs(density - ProgressiveDisclosureMgr.SHOW_LESS) < closestDensity) { closestPreset = fewerButton; }
 
          closestPreset.setSelected(true);
        }

          // Add the buttons to the panel.
          _densityPanel.add(_allButton);
          _densityPanel.add(moreButton);
          _densityPanel.add(_defaultButton);
          _densityPanel.add(fewerButton);
          
        addToBox(_densityPanel);
      


          // One listener instance serves all eight checkboxes, so any toggle re-evaluates all of
          // them together.
          ActionListener disclosureListener = new UpdateProgressiveDisclosureListener();
          ((ConfigSettingJCheckBox) _showWindPanel.getComponent()).addActionListener(disclosureListener);
          ((ConfigSettingJCheckBox) _showTempPanel.getComponent()).addActionListener(disclosureListener);
          ((ConfigSettingJCheckBox) _showAltPanel.getComponent()).addActionListener(disclosureListener);
          ((ConfigSettingJCheckBox) _showDewPointPanel.getComponent()).addActionListener(disclosureListener);
          ((ConfigSettingJCheckBox) _showCeilPanel.getComponent()).addActionListener(disclosureListener);
          ((ConfigSettingJCheckBox) _showVisPanel.getComponent()).addActionListener(disclosureListener);
          ((ConfigSettingJCheckBox) _showWeatherPanel.getComponent()).addActionListener(disclosureListener);
          ((ConfigSettingJCheckBox) _showStnPanel.getComponent()).addActionListener(disclosureListener);
          
          // A synthetic event sets the initial state. The panel starts enabled, so this only acts
          // if every checkbox is off: it then disables the group and selects All. Otherwise it
          // leaves the preset chosen above untouched.
          disclosureListener.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_FIRST, "Initial State"));
        }
    } catch (ConfigException ce) {
      // On failure the panel stays partly built and the exception is only logged.
      _log.log(RapLogLevel.SEVERE, "MetarsDLConfigPanel could not initFromContext():" + "\n" + ce);
    }
  }

  @Override
  protected void reinit() {
    // The superclass reset runs first, then the whole widget tree is rebuilt from the current
    // context.
    super.reinit();
    initFromContext();
  }

  private void initJPanel(ConfigSettingJPanel jPanel) {
    // An X alignment of 0 left-aligns each panel inside the vertical cbBox.
    jPanel.setAlignmentX(0);
    registerComponent(jPanel.getComponent());
    // Settings are greyed out when the view has no data layer to apply them to.
    jPanel.setEnabled(null != getDataLayerView().getDataLayer());
  }

  @Override
  public void imageMapClicked(ImageMapClickedEvent e) {
    // Area names with no mapped panel are ignored.
    String areaName = e.getAreaName();
    if (_areaNameToJPanel.containsKey(areaName)) {
      // doClick fires the checkbox's action listeners as a real click would, so the density
      // listener also reacts to key clicks.
      ConfigSettingJPanel jpanel = (ConfigSettingJPanel)
                                    _areaNameToJPanel.get(areaName);
      ((ConfigSettingJCheckBox) jpanel.getComponent()).doClick();
    }
  }

  /**
   * Walks the button group to find the button whose model is the group's selection, then maps that
   * button's label to a preset. Returns 0.0f if the label matches none of the four constants.
   */
  protected float deriveCurrentDensity() {
    JRadioButton selectedButton = null;
    Enumeration e = _densityGroup.getElements();
    while (e.hasMoreElements()) {
      JRadioButton b = (JRadioButton) e.nextElement();
      if (b.getModel() == _densityGroup.getSelection()) {
        selectedButton = b;
      }
    }
    float density = 0.0f;
    if (selectedButton.getText().equals(ALL_LABEL)) { density = ProgressiveDisclosureMgr.SHOW_ALL; }
    else if (selectedButton.getText().equals(MORE_LABEL)) { density = ProgressiveDisclosureMgr.SHOW_MORE; }
    else if (selectedButton.getText().equals(DEFAULT_LABEL)) { density = ProgressiveDisclosureMgr.SHOW_DEFAULT; }
    else if (selectedButton.getText().equals(FEWER_LABEL)) { density = ProgressiveDisclosureMgr.SHOW_LESS; }
    return density;
  }

  /**
   * Compares the first selected value of each of the eight settings against
   * BooleanConfigRestriction.TRUE to decide whether any metar item is shown.
   */
  private class UpdateProgressiveDisclosureListener implements ActionListener {
    @Override
    public void actionPerformed(final ActionEvent event) {
      // If all metar data buttons are off, disable the density panel and
      // select the All button.  Otherwise enable the density panel and
      // select the Default button.
    
      if (_showWindPanel.getSelValues()[0].equals(BooleanConfigRestriction.TRUE) ||
          _showTempPanel.getSelValues()[0].equals(BooleanConfigRestriction.TRUE) ||
          _showAltPanel.getSelValues()[0].equals(BooleanConfigRestriction.TRUE) ||
          _showDewPointPanel.getSelValues()[0].equals(BooleanConfigRestriction.TRUE) ||
          _showCeilPanel.getSelValues()[0].equals(BooleanConfigRestriction.TRUE) ||
          _showVisPanel.getSelValues()[0].equals(BooleanConfigRestriction.TRUE) ||
          _showWeatherPanel.getSelValues()[0].equals(BooleanConfigRestriction.TRUE) ||
          _showStnPanel.getSelValues()[0].equals(BooleanConfigRestriction.TRUE)) 
      {
        // Acts only when the group goes from disabled to enabled, so the user's density choice
        // survives while at least one checkbox stays on. Re-enabling after all were off resets the
        // choice to Default.
        if (!_densityPanel.isEnabled()) {
          _defaultButton.setSelected(true);
          _densityPanel.setEnabled(true);
          // Disabling a JPanel does not disable its children, so each radio button is toggled
          // individually.
          Component[] components = _densityPanel.getComponents();
          for (int i = 0; i < components.length; i++) {
            components[i].setEnabled(true);
          }
        }    
      }
      else 
      {
        if (_densityPanel.isEnabled()) {
          // With nothing displayed, All is selected, so a commit in this state sends SHOW_ALL.
          _allButton.setSelected(true);
          _densityPanel.setEnabled(false);
          Component[] components = _densityPanel.getComponents();
          for (int i = 0; i < components.length; i++) {
            components[i].setEnabled(false);
          }
        }
      }
    }
  }

  @Override
  protected void commitAndSendCommands() {
    MetarsDataLayer layer = (MetarsDataLayer) getDataLayerView().getDataLayer();
    // Density is sent only when a manager exists, matching the case in which the density buttons
    // were built.
    ProgressiveDisclosureMgr progDisMgr = layer.getProgressiveDisclosureMgr();
    if (null != progDisMgr) {
      progDisMgr.updateSpacingFactor(deriveCurrentDensity());
      // The layer is revalidated after the spacing factor changes, and before the superclass
      // commits the checkbox settings.
      layer.revalidateValueObject();
    }
    super.commitAndSendCommands();
  }

  @Override
  public void setDataLayerView(DataLayerView view) {
    // A view with no data layer is accepted. A view with any other layer type is logged and
    // rejected without calling the superclass, so the current view stays in place.
    if ((view.getDataLayer() != null) &&
        !(view.getDataLayer() instanceof MetarsDataLayer)) {
      _log.log(RapLogLevel.DVLPR_WARNING, "Cannot use a layer of type " +
               view.getDataLayer().getClass().getName() + " when expecting " +
               "a MetarsDataLayer in MetarsDLConfigPanel.setDataLayerView().");
      return;
    }
    super.setDataLayerView(view);
  }
}
