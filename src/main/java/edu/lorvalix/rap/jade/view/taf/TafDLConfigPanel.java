/*
 * Builds the TAF layer's configuration panel. It holds a column of checkboxes for the wind,
 * ceiling, visibility, weather and station ID settings from the config group. When the layer has a
 * progressive-disclosure manager, it also adds a four-choice density radio group. Image map clicks
 * on a named area toggle the matching checkbox through _areaNameToJPanel. An inner listener
 * enables the density group only while at least one checkbox is on. On commit, the selected
 * density is mapped back to a spacing factor and pushed to the manager before the base commit
 * runs.
 */
package edu.lorvalix.rap.jade.view.taf;

import edu.lorvalix.rap.jade.model.ProgressiveDisclosureMgr;
import edu.lorvalix.rap.jade.model.taf.TafsDataLayer;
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
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/** Subclass of SimpleDLConfigPanel for TAFs. */
public class TafDLConfigPanel extends SimpleDLConfigPanel 
                              implements ImageMapClickedListener {
   
   private static final Logger _log = 
      Logger.getLogger(TafDLConfigPanel.class.getName());
   
   //image map area names to config setting panel map
   private Map _areaNameToJPanel = new HashMap();

   //image map names
   public static final String SKY_COV_AREA_NAME = "Sky Coverage";
   public static final String WIND_AREA_NAME = "Wind";
   public static final String VISIBILITY_AREA_NAME = "Visibility";
   public static final String TEMP_AREA_NAME = "Temperature";
   public static final String CURRENT_WX_AREA_NAME = "Current Weather";
   public static final String CEILING_AREA_NAME = "Ceiling";
   public static final String STATION_ID_AREA_NAME = "Station ID";

   
   //TAF density panel static strings
   public static final String ALL_LABEL = "All";
   public static final String MORE_LABEL = "More";
   public static final String DEFAULT_LABEL = "Default";
   public static final String FEWER_LABEL = "Fewer";

   /**
    * There is one panel per checkbox setting, each wrapping a ConfigSettingJCheckBox. They are
    * created anew on every initFromContext call, so reinit replaces them.
    */
   private ConfigSettingJPanel _showWindPanel;
   private ConfigSettingJPanel _showCeilPanel;
   private ConfigSettingJPanel _showVisPanel;
   private ConfigSettingJPanel _showWeatherPanel;
   private ConfigSettingJPanel _showStnPanel;
   /**
    * _densityPanel, the density buttons and _densityGroup stay null when initFromContext finds no
    * progressive-disclosure manager.
    */
   private JPanel _densityPanel;
   private Box _varBox;
   /**
    * _allButton and _defaultButton are kept as fields because the listener selects them when it
    * disables or re-enables the density panel; More and Fewer are only locals.
    */
   private JRadioButton _defaultButton;
   private JRadioButton _allButton;
   private ButtonGroup _densityGroup;
   
   /** Constructor */
   public TafDLConfigPanel (DataLayerView dlView) {
      super (dlView);
      // initFromContext reads the config group and the data layer view, so it runs after the base
      // constructor has been given dlView.
      initFromContext();
   }   
   
   /** Initialize this panel. */
   private void initFromContext () {
      
      // A ConfigException from any createJPanel call skips the rest of the setup, including the
      // density group, and is only logged.
      try {
         // Each panel is looked up by setting id in the panel's config group; the ids are the
         // constants defined on TafDataLayerRenderer.
         _showWindPanel = SwingConfigSettingUtils.createJPanel(
            getCSGroup(), TafDataLayerRenderer.WIND_BARBS_CS_ID);
         _showCeilPanel = SwingConfigSettingUtils.createJPanel(
            getCSGroup(), TafDataLayerRenderer.CEILING_CS_ID);
         _showVisPanel = SwingConfigSettingUtils.createJPanel(
            getCSGroup(), TafDataLayerRenderer.VISIBILITY_CS_ID);
         _showWeatherPanel = SwingConfigSettingUtils.createJPanel(
            getCSGroup(), TafDataLayerRenderer.WEATHER_CS_ID);
         _showStnPanel = SwingConfigSettingUtils.createJPanel(
            getCSGroup(), TafDataLayerRenderer.STATION_ID_CS_ID);
         
         // Each checkbox is registered with the base panel. It is enabled while the view has a
         // data layer.
         initJPanel(_showWindPanel);
         initJPanel(_showCeilPanel);
         initJPanel(_showVisPanel);
         initJPanel(_showWeatherPanel);
         initJPanel(_showStnPanel);
 
         // Keys are image-map area names, and values are the panels whose checkboxes
         // imageMapClicked toggles. Sky Coverage and Temperature get no entry. On reinit, put
         // overwrites each key with the new panel.
         _areaNameToJPanel.put(WIND_AREA_NAME, _showWindPanel);
         _areaNameToJPanel.put(CEILING_AREA_NAME, _showCeilPanel);
         _areaNameToJPanel.put(VISIBILITY_AREA_NAME, _showVisPanel);
         _areaNameToJPanel.put(CURRENT_WX_AREA_NAME, _showWeatherPanel);
         _areaNameToJPanel.put(STATION_ID_AREA_NAME, _showStnPanel);
         
         // The checkboxes are stacked vertically, then placed in a horizontal box behind a 5-pixel
         // strut, which indents them.
         Box cbBox = new Box(javax.swing.BoxLayout.Y_AXIS);
         cbBox.add(_showWindPanel);
         cbBox.add(_showCeilPanel);
         cbBox.add(_showVisPanel);
         cbBox.add(_showWeatherPanel);
         cbBox.add(_showStnPanel);
         
         _varBox = new Box(javax.swing.BoxLayout.X_AXIS);
         _varBox.add(Box.createHorizontalStrut(5));
         _varBox.add(cbBox);
         addToBox(_varBox);
         
         // If ProgressiveDisclosure is enabled, add a RadioButton group for
         // ProgressDisclosure
         TafsDataLayer layer = (TafsDataLayer)getDataLayerView().getDataLayer();
         // The cast relies on setDataLayerView refusing any layer that is not a TafsDataLayer. A
         // null layer gives a null manager, so the density group is skipped.
         ProgressiveDisclosureMgr progDisMgr = (null == layer) ? null : layer.
                                        getProgressiveDisclosureMgr();
         if (null != progDisMgr) {
            _densityPanel = new JPanel();
            _densityPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "Taf density"));
            // One row with four columns holds the four buttons in the order All, More, Default,
            // Fewer.
            _densityPanel.setLayout(new GridLayout(1,4));
            _allButton = new JRadioButton(ALL_LABEL);
            JRadioButton moreButton = new JRadioButton(MORE_LABEL);
            _defaultButton = new JRadioButton(DEFAULT_LABEL);
            JRadioButton fewerButton = new JRadioButton(FEWER_LABEL);
            // Add the 4 above radio buttons to a group and add all the
            // buttons and the group to the _densityPanel JPanel
            _densityGroup = new ButtonGroup();
            // Grouping makes the four choices mutually exclusive.
            _densityGroup.add(_allButton);
            _densityGroup.add(moreButton);
            _densityGroup.add(_defaultButton);
            _densityGroup.add(fewerButton);
            //Select the radio button matching the current spacing factor
            double density = progDisMgr.getSpacingFactor();
            // Exact double equality matches only when the stored factor is one of the presets; any
            // other value falls through to the nearest-match search.
            if (density == ProgressiveDisclosureMgr.SHOW_MORE) { 
               moreButton.setSelected(true);
            } else if (density == ProgressiveDisclosureMgr.SHOW_DEFAULT){
               _defaultButton.setSelected(true);
            } else if (density == ProgressiveDisclosureMgr.SHOW_LESS) {
               fewerButton.setSelected(true);
            } else if (density == ProgressiveDisclosureMgr.SHOW_ALL) {
               _allButton.setSelected(true);
            } else {
               // Not a preset value, choose the closest match
               JRadioButton closestPreset = _allButton;
               // The search starts from All, and each later preset replaces the choice only when
               // it is strictly closer. On a tie, the earlier of All, More, Default, Fewer wins.
               double closestDensity = Math.abs(density - ProgressiveDisclosureMgr.SHOW_ALL);
               if (Math.abs(density - ProgressiveDisclosureMgr.SHOW_MORE) 
                           < closestDensity) {
                  closestPreset = moreButton;
                  closestDensity = Math.abs(density - ProgressiveDisclosureMgr.SHOW_MORE);
               }
               if (Math.abs(density - ProgressiveDisclosureMgr.SHOW_DEFAULT) 
                           < closestDensity) {
                  closestPreset = _defaultButton;
                  closestDensity = Math.abs(density - ProgressiveDisclosureMgr.SHOW_DEFAULT);
               }
               if (Math.abs(density - ProgressiveDisclosureMgr.SHOW_LESS) 
                           < closestDensity) {
                  closestPreset = fewerButton;
               }
              closestPreset.setSelected(true);
            }
            _densityPanel.add(_allButton);
            _densityPanel.add(moreButton);
            _densityPanel.add(_defaultButton);
            _densityPanel.add(fewerButton);
            addToBox(_densityPanel);
            // Add a listener to the checkboxes to enable/grey out the density
            // select group based on whether any checkboxes are checked
            ActionListener disclosureListener = new 
               UpdateProgressiveDisclosureListener();
            ((ConfigSettingJCheckBox)_showWindPanel.getComponent()).
               addActionListener(disclosureListener);
            ((ConfigSettingJCheckBox)_showCeilPanel.getComponent()).
               addActionListener(disclosureListener);
            ((ConfigSettingJCheckBox)_showVisPanel.getComponent()).
               addActionListener(disclosureListener);
            ((ConfigSettingJCheckBox)_showWeatherPanel.getComponent()).
               addActionListener(disclosureListener);
            ((ConfigSettingJCheckBox)_showStnPanel.getComponent()).
               addActionListener(disclosureListener);
               
            // Set the enabled state of the density panel based on
            // whether any of the checkboxes above are checked.
            disclosureListener.actionPerformed(new ActionEvent(this, ActionEvent.
                                                         ACTION_PERFORMED,
                               "Initial State"));
         }
      } catch (ConfigException ce) {
         // Only the exception text is logged; panels created before the failure stay in their
         // fields.
         _log.log (RapLogLevel.SEVERE, "TafsDLConfigPanel could not "
                   + "initFromContext():\n" + ce);
      }
   }   
   

   /** Reinitialize the GUI Components. */
   protected void reinit () {
      // The base reinit runs first. initFromContext then builds new setting panels and, if a
      // manager exists, a new density group, reassigning the fields.
      super.reinit();
      initFromContext();
   }
   
   
   /** Initilize a ConfigSettingJPanel.  */
   private void initJPanel (ConfigSettingJPanel jPanel) {
      // An X alignment of 0 left-aligns each panel inside the vertical box.
      jPanel.setAlignmentX(0.0f);
      registerComponent(jPanel.getComponent());
      // The setting panels are editable when a data layer is attached.
      jPanel.setEnabled(null != getDataLayerView().getDataLayer());
   }
   
   
   /** Listen for image map clicks. */
   public void imageMapClicked (ImageMapClickedEvent e) {
      String areaName = e.getAreaName();
      // Area names with no entry, such as Sky Coverage or Temperature, are ignored.
      if (_areaNameToJPanel.containsKey(areaName)) {
         // doClick acts like a user click, so it also fires the checkbox's action listeners,
         // including the density listener when one was added.
         ConfigSettingJPanel jpanel = 
            (ConfigSettingJPanel)_areaNameToJPanel.get(areaName);
         // toggle the check box 
         ((ConfigSettingJCheckBox)jpanel.getComponent()).doClick();
      }
   }
   
   // derive the density value from the currently selected density
   // radio button
   protected float deriveCurrentDensity() {
      JRadioButton selectedButton = null;
      
      // Find the selected button in the radio button group
      Enumeration e = _densityGroup.getElements();
      // ButtonGroup exposes only the selected ButtonModel, so each button's model is compared with
      // it to find the selected button itself.
      while(e.hasMoreElements()) {
         JRadioButton b = (JRadioButton)e.nextElement();
         if(b.getModel() == _densityGroup.getSelection())
           selectedButton = b;
      }
      // A button text that matches none of the four labels leaves the density at 0.
      float density = 0.0f;
      // The button text is the key here, so changing a label constant changes both the shown text
      // and this mapping.
      if(selectedButton.getText().equals(ALL_LABEL))
         density=ProgressiveDisclosureMgr.SHOW_ALL;
      else if(selectedButton.getText().equals(MORE_LABEL))
         density=ProgressiveDisclosureMgr.SHOW_MORE;
      else if(selectedButton.getText().equals(DEFAULT_LABEL))
         density=ProgressiveDisclosureMgr.SHOW_DEFAULT;
      else if(selectedButton.getText().equals(FEWER_LABEL))
         density=ProgressiveDisclosureMgr.SHOW_LESS;
     return density;
   }
   
   // Listen for the appropriate ConfigSetting checkboxes toggled and then
   // 'enable' _densityPanel if checkboxes are 'checked.'
   private class UpdateProgressiveDisclosureListener implements ActionListener{
         
      /**
       * One instance is shared by all five checkboxes. It rereads all five settings on each event
       * instead of looking at which box fired.
       */
      public void actionPerformed(ActionEvent event){
         // The panel counts as unused only when none of the five first selected values equals
         // BooleanConfigSetting TRUE.
         if(!_showWindPanel.getSelValues()[0].equals(BooleanConfigRestriction.TRUE) &&
            !_showCeilPanel.getSelValues()[0].equals(BooleanConfigRestriction.TRUE) &&
            !_showVisPanel.getSelValues()[0].equals(BooleanConfigRestriction.TRUE) &&
            !_showWeatherPanel.getSelValues()[0].equals(BooleanConfigRestriction.TRUE) &&
            !_showStnPanel.getSelValues()[0].equals(BooleanConfigRestriction.TRUE)){
            // A new JPanel starts enabled. So the first synthetic call from initFromContext
            // disables the group and selects All when no box is checked, replacing the preset
            // chosen from the spacing factor. When a box is checked, the panel is already enabled
            // and the preset is kept.
            if(_densityPanel.isEnabled()){
               _allButton.setSelected(true);
               _densityPanel.setEnabled(false);
               Component[] components = _densityPanel.getComponents();
               for(int i=0;i<components.length;i++){
                  components[i].setEnabled(false);
               }
            }
         } else {
              // Re-enabling always selects Default, so a density chosen before all boxes were
              // cleared is not restored.
              if(!_densityPanel.isEnabled()){
               _defaultButton.setSelected(true);
               _densityPanel.setEnabled(true);
               Component[] components = _densityPanel.getComponents();
               for(int i=0;i<components.length;i++){
                  components[i].setEnabled(true);
               }
            }
         }
      }
   }
   
   // before the standard behavior of this processing, update the density 
   // in the taf layer 
   protected void commitAndSendCommands() {
      // The layer is read again at commit time rather than reusing the one seen in
      // initFromContext.
      TafsDataLayer layer = (TafsDataLayer)getDataLayerView().getDataLayer();
      ProgressiveDisclosureMgr progDisMgr = layer.
                               getProgressiveDisclosureMgr();
      if (null != progDisMgr) {           
         // The spacing factor is updated first and the value object revalidated second, both ahead
         // of the base commit.
         progDisMgr.updateSpacingFactor(deriveCurrentDensity());
         layer.revalidateValueObject();
      }
      super.commitAndSendCommands();
   }

   /** 
    * Override setDataLayerView(view) so that we can prevent the layer from
    * being other than a TafsDataLayer.
    */
   public void setDataLayerView (DataLayerView view) {
      // A null layer is passed on to the base. A layer of another type is logged and the view is
      // left unchanged, which keeps the TafsDataLayer casts elsewhere in this class valid.
      if (view.getDataLayer() != null) {
         if (!(view.getDataLayer() instanceof TafsDataLayer)) {
            _log.log (RapLogLevel.DVLPR_WARNING,
                      "Cannot use a layer of type " + 
                      view.getDataLayer().getClass().getName() + 
                      " when expecting a TafsDataLayer in " + 
                      "TafDLConfigPanel.setDataLayerView().");
            return;
         }
      }
      super.setDataLayerView(view);
   }

}
