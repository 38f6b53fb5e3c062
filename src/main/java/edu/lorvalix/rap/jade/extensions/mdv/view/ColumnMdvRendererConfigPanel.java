package edu.lorvalix.rap.jade.extensions.mdv.view;

import edu.lorvalix.rap.jade.appcore.JAMLocator;
import edu.lorvalix.rap.jade.controller.command.JadeCommand;
import edu.lorvalix.rap.jade.view.DataLayerView;
import edu.lorvalix.rap.jade.view.config.ConfigurationCommand;
import edu.lorvalix.rap.jade.view.config.SimpleDLConfigPanel;
import edu.lorvalix.rap.util.log.RapLogLevel;
import edu.lorvalix.rap.util.viewConfig.BooleanConfigSetting;
import edu.lorvalix.rap.util.viewConfig.CSGroup;
import edu.lorvalix.rap.util.viewConfig.ConfigException;
import edu.lorvalix.rap.util.viewConfig.swing.ConfigSettingJCheckBox;
import edu.lorvalix.rap.util.viewConfig.swing.ConfigSettingJPanel;
import edu.lorvalix.rap.util.viewConfig.swing.SwingConfigSettingUtils;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.HashSet;
import java.util.Set;
import java.util.logging.Logger;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * 
 *         Configuration panel for column rendering. This panel has a check box
 *         to turn on/off the show labels feature and a checkbox to turn on/off
 *         the show values feature.
 *         
 */
public class ColumnMdvRendererConfigPanel extends SimpleDLConfigPanel 
{
	/** Logger. */
	private static final Logger _log = Logger.getLogger(ColumnMdvRendererConfigPanel.class.getName());

	/** Flags if the user wants the labels (the parameter names) in the view. */
	private ConfigSettingJPanel _showLabelsPanel;
	
	/** Flags if the user wants the values (the snapped to grid values) in the view. */
	private ConfigSettingJPanel _showValuesPanel;
	
	/** Stores the DataLayerViews attached to this ConfigPanel. */
	private Set _dataLayerViews = null;
	
	/**
	 * Constructor.
	 * @param dlView The DataLayerView this ConfigPanel acts on.
	 */
	public ColumnMdvRendererConfigPanel(DataLayerView dlView)
	{
		// The panels must exist before updateCheckboxes reads them, so the whole view is built
		// here, once the super constructor has returned.
		super(dlView);
		initFromContext();
	}
	
  /**
   * Initializes the DataLayerView dependendent components. Called on startup and
   * reinitialization.
   */
  private void initFromContext()
  {
  	// Order matters: initView creates _showLabelsPanel and _showValuesPanel, which
  	// updateCheckboxes dereferences.
  	initView();
		updateCheckboxes();
  }

  /**
   * Updates the check box settings from the DataLayerView.
   */
  protected void reinit()
  {
  	super.reinit();
  	// initView builds new panels each time and adds a fresh "Show:" panel to the box, replacing
  	// the field references from the previous pass.
  	initFromContext();
  }
	
  /**
   * Updates the check box values from the DataLayerView.
   */
  private void updateCheckboxes()
  {
  	// The checkboxes can be changed only while the view has no data layer.
  	boolean enabled = null == getDataLayerView().getDataLayer();
  	updateCheckBox(_showLabelsPanel, "cs_columnMdvRendererLabels", enabled);
  	updateCheckBox(_showValuesPanel, "cs_columnMdvRendererValues", enabled);
  }
  
  /**
   * Overrides <code>initIsEnabledPanel()</code>. This ConfigPanel doesn't want
   * the JCheckBox from <code>super.initIsEnabledPanel();</code>.
   */
  protected void initIsEnabledPanel() 
  { 
  	// The super call still runs for whatever else it sets up; removeAllFromBox then empties the
  	// box, taking out anything added to it before this point.
  	super.initIsEnabledPanel();  // This sets up a JCheckBox in isEnabledPanel;
  	removeAllFromBox();          // But then we remove isEnabledPanel and
  	setBorder(null);             // the border.
  }
  
  /**
   * Overrides <code>initTransparencySlider()</code> in
   * <code>SimpleDLConfigPanel</code>. This ConfigPanel doesn't want
   * the slider bar from super.
   */
  protected void initTransparencySlider() 
  { 
  	// As in initIsEnabledPanel, the slider is built by super and then dropped with everything else
  	// in the box.
  	super.initTransparencySlider();  // This sets up a JSlider;
  	removeAllFromBox();              // But then we remove it and
  	setBorder(null);                 // the border.
  }
  
	/**
	 * Updates the checkbox from the state of the CSGroup.
	 * @param jPanel	The container for the checkbox.
	 * @param configSettingId The id String for the <code>BooleanConfigurationSetting</code>.
	 * @param enabled If <code>true</code> this check box is enabled for the user to change it.
	 * <code>false</code> means this checkbox is disabled and the user cannot change it.
	 */
	private void updateCheckBox(ConfigSettingJPanel jPanel, String configSettingId, boolean enabled)
	{
		// The selection comes from the stored CSGroup setting, not from the checkbox, so any
		// toggle not yet committed is overwritten. The setting must be a BooleanConfigSetting or
		// the cast fails.
		jPanel.setEnabled(enabled);
  	ConfigSettingJCheckBox checkbox = (ConfigSettingJCheckBox) jPanel.getComponent();
	  boolean isSelected = ((BooleanConfigSetting) getCSGroup().getConfigSetting(configSettingId)).isSelected();
	  checkbox.setSelected(isSelected);		
	}
	
	/**
	 * Called from <code>initView()</code>. Lays out the panel with the checkbox
	 * on the left and a label holding the checkbox's label text on its right.
	 * @param jpanel	JPanel over the ConfigSettingJCheckBox.
	 */
	private void rearrangeCheckboxLayout(ConfigSettingJPanel jpanel)
	{
		ConfigSettingJCheckBox checkbox = (ConfigSettingJCheckBox) jpanel.getComponent();
		jpanel.setLayout(new BorderLayout(1, 1));
		// Emptying the panel first makes sure the checkbox is added only once, with its label text
		// shown as a separate JLabel on its right (EAST) rather than inside the checkbox.
		jpanel.removeAll();
		jpanel.add(new JLabel(checkbox.getLabel()), BorderLayout.EAST);
		jpanel.add(checkbox, BorderLayout.WEST);		
	}
	
	/**
	 * Initializes the view.
	 */
	protected void initView()
	{
		// On a ConfigException an error dialog is shown and the panels created so far are left as
		// they are; later calls may find them null.
		try
		{
			_showLabelsPanel = SwingConfigSettingUtils.createJPanel(
							getCSGroup(), 
							"cs_columnMdvRendererLabels");
			
			_showValuesPanel = SwingConfigSettingUtils.createJPanel(
							getCSGroup(), 
							"cs_columnMdvRendererValues");
			
			ConfigSettingJCheckBox showLabelsCheckbox = (ConfigSettingJCheckBox) _showLabelsPanel.getComponent();
			ConfigSettingJCheckBox showValuesCheckbox = (ConfigSettingJCheckBox) _showValuesPanel.getComponent();
			
			registerComponent(showLabelsCheckbox);
			registerComponent(showValuesCheckbox);
			
			rearrangeCheckboxLayout(_showLabelsPanel);
			rearrangeCheckboxLayout(_showValuesPanel);
			
			GridBagLayout showGbl;
			GridBagConstraints showGbc;
			showGbl = new GridBagLayout();
			showGbc = new GridBagConstraints();

			JPanel showPanel = new JPanel(showGbl);
			showPanel.setName("showPanel");

			JLabel title = new JLabel("Show:");					
			showGbc.anchor = GridBagConstraints.WEST;
			// showGbc is reused for every row, so REMAINDER also applies to both checkbox rows.
			// Reuse works because GridBagLayout.setConstraints stores a copy of the constraints.
			showGbc.gridwidth = GridBagConstraints.REMAINDER;
			showGbc.gridx = 0;
			showGbc.gridy = 0;
			showGbc.insets = new Insets(0, 0, 0, 0);
			showGbl.setConstraints(title, showGbc);
			showPanel.add(title);
			
			showGbc.anchor = GridBagConstraints.WEST;
			showGbc.gridx = 0;
			showGbc.gridy = 1;
			// A 10-pixel left inset indents each checkbox under the "Show:" title.
			showGbc.insets = new Insets(0, 10, 0, 0);
			showGbl.setConstraints(_showLabelsPanel, showGbc);
			showPanel.add(_showLabelsPanel);
		    
			showGbc.anchor = GridBagConstraints.WEST;
			showGbc.gridx = 0;
			showGbc.gridy = 2;
			showGbc.insets = new Insets(0, 10, 0, 0);
			showGbl.setConstraints(_showValuesPanel, showGbc);
			showPanel.add(_showValuesPanel);
			addToBox(showPanel);		  
		}
		catch (ConfigException ce)	{	SwingConfigSettingUtils.showErrorDialog(ce); }
	}

  /**
   * Associates a DataLayerView with this ConfigPanel. If no DataLayerView
   * has yet been associated, the incoming one becomes this ConfigPanel's
   * DataLayerView.
   * @param view The DataLayerView to add.
   */
  public void addDataLayerView(DataLayerView view)
  {  	
  	// A view with no renderer yet is accepted as well as one with a ColumnMdvRenderer.
  	if ((null == view.getDataLayerRenderer()) ||
  			(view.getDataLayerRenderer() instanceof ColumnMdvRenderer))
  	{
  		// The first accepted view becomes the view this panel acts on; later ones only join the
  		// set.
  		if (null == getDataLayerView())
  		{
  			setDataLayerView(view);
  		}
  		else
  		{
  			getDataLayerViewSet().add(view);
  		}
  	}
  	else
  	{
  		_log.log(RapLogLevel.DVLPR_WARNING, "ColumnMdvRendererConfigPanel.setDataLayerView() " +
  				"expected a view with a ColumnMdvRenderer, but found instead a view with " +
  				"a " + view.getDataLayerRenderer().getClass().getName() + " renderer");
  	}
  }
  
  /**
   * Makes all the DataLayerViews the ConfigPanel has attached to it all have the
   * same ColumnCSGroup state, by updating the ColumnCSGroups with the ColumnCSGroup
   * from the DataLayerView.
   */
  public void syncDataLayerViews()
  {
  	// Every attached view, including the primary one, receives the primary view's "ColumnCSGroup".
  	// A primary view must already be set.
  	CSGroup columnCSG = getDataLayerView().getCSGroup().getCSGroup("ColumnCSGroup");
  	DataLayerView[] views = getDataLayerViews();
  	for(int i = 0; i < views.length; i++)
  	{
			views[i].getCSGroup().addCSGroup(columnCSG);
  	}
  }
      
	/**
	 * Overrides the superMethod. Indicates which DataLayerView this
	 * ConfigPanel will act on and adds it to the set of DataLayerViews.
	 */
	public void setDataLayerView(DataLayerView view)
	{
		super.setDataLayerView(view);
  	if (false == getDataLayerViewSet().contains(view))
  	{
  		getDataLayerViewSet().add(view);  		
  	}
	}
	
  /**
   * Removes a DataLayerView from the set of DataLayerViews this ConfigPanel
   * acts on.
   * @param view The DataLayerView to remove.
   */
  public void removeDataLayerView(DataLayerView view)
  {
  	if ((null == view.getDataLayerRenderer()) ||
  			(view.getDataLayerRenderer() instanceof ColumnMdvRenderer))
  	{
  		// Removal only affects the set; the view given to setDataLayerView stays this panel's
  		// DataLayerView even if it is removed here.
  		getDataLayerViewSet().remove(view);  		
  	}
  	else
  	{
  		_log.log(RapLogLevel.DVLPR_WARNING, 
  				"ColumnMdvRendererConfigPanel.removeDataLayerView() " +
  				"expected a view with a ColumnMdvRenderer, but found " +
  				"instead: " + view.getDataLayerRenderer());
  	}
  }
	
	/**
	 * Returns all the DataLayerViews the ConfigPanel has attached to it.
	 * @return all the DataLayerViews the ConfigPanel has attached to it.
	 */
	public DataLayerView[] getDataLayerViews()
	{
		// Never returns an empty array: with an empty set the result is a one-element array
		// holding null, and callers that loop over it see that null.
		DataLayerView[] views = new DataLayerView[Math.max(getDataLayerViewSet().size(), 1)];
		getDataLayerViewSet().toArray(views);
		return views;
	}

  /**
   * Returns the DataLayerViews this ConfigPanel acts on.
   * @return The <code>Set</code> of DataLayerViews this ConfigPanel acts
   * on. 
   */
  public Set getDataLayerViewSet()
  {
  	// Created lazily so every accessor shares one set. Duplicates are decided by the views' equals
  	// and hashCode.
  	if (null == _dataLayerViews)
  	{
  		_dataLayerViews = new HashSet();
  	}
    return _dataLayerViews;
  }
  
	/**
	 * Commits changed check box settings to the CSGroup and sends the changes
	 * to the associated DataLayerViews.
	 */  
  protected void commitAndSendCommands()
  {
  	if (getDataLayerViews() != null)
  	{
  		try 
  		{
	    	// Set when either setting changes, so the command below is sent at most once per
	    	// commit.
	    	boolean dirty = false;  		
	  	
  		// Compare the settings in the checkBox panels with the settings in
  		// the CSGroup and apply any changes.
  		
	  	boolean showLabelsConfig = ((BooleanConfigSetting) getCSGroup().getConfigSetting("cs_columnMdvRendererLabels")).isSelected();	  	
	  	boolean showLabelsCB = ((ConfigSettingJCheckBox) _showLabelsPanel.getComponent()).isSelected();	  	
	  	if (showLabelsConfig != showLabelsCB)
  		{
	  		// Only a setting whose checkbox differs from the stored value is updated and
	  		// committed; unchanged settings are left alone.
	  		getCSGroup().updateSetting("cs_columnMdvRendererLabels", new String[] {Boolean.toString(showLabelsCB)});	
	  		getCSGroup().commit("cs_columnMdvRendererLabels");
	  		dirty = true;
  		}
	  	
  		boolean showValuesConfig = ((BooleanConfigSetting) getCSGroup().getConfigSetting("cs_columnMdvRendererValues")).isSelected();	  	
	  	boolean showValuesCB = ((ConfigSettingJCheckBox) _showValuesPanel.getComponent()).isSelected();	  	
	  	if (showValuesConfig != showValuesCB)
  		{
	  		getCSGroup().updateSetting("cs_columnMdvRendererValues", new String[] {Boolean.toString(showValuesCB)});	
	  		getCSGroup().commit("cs_columnMdvRendererValues");
	  		dirty = true;
  		}
	  	
  		// If anything was changed, send the changes to the associated DataLayerViews.

	  	if (dirty)
  		{
	  		// The command covers every attached view, not only the primary one.
	  		JadeCommand command = new ConfigurationCommand(getDataLayerViews());
	  		JAMLocator.getJAMLocator().getJAM(getJAMId()).executeCommand(command);
  		}	  	
  		}
  		catch (ConfigException ce) {	SwingConfigSettingUtils.showErrorDialog(ce); }
  		catch (Exception ex)
  		{
  			// Any other failure, including one while looking up the JAM, is logged and does not
  			// stop the super call.
  			_log.warning("Exception when trying to get JAM from JAMLocator:" + ex);
  			ex.printStackTrace();
  		}
  	}
  	// Runs whether or not anything changed here, and even after an exception.
  	super.commitAndSendCommands();
  }
}
