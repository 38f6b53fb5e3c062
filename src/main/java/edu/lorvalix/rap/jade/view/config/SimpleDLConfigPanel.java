package edu.lorvalix.rap.jade.view.config;

import edu.lorvalix.rap.jade.appcore.JAMLocator;
import edu.lorvalix.rap.jade.controller.command.DLViewVisibilityCommand;
import edu.lorvalix.rap.jade.controller.command.HourGlassCommand;
import edu.lorvalix.rap.jade.controller.command.JadeCommand;
import edu.lorvalix.rap.jade.view.DataLayerView;
import edu.lorvalix.rap.jade.view.DataLayerViewEvent;
import edu.lorvalix.rap.jade.view.DataLayerViewListener;
import edu.lorvalix.rap.util.viewConfig.ConfigException;
import edu.lorvalix.rap.util.viewConfig.ConfigSetting;
import edu.lorvalix.rap.util.viewConfig.swing.SwingConfigSettingUtils;

import java.awt.Component;
import java.util.Dictionary;
import java.util.Hashtable;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JSlider;
import javax.swing.border.Border;

/**
 * This is a simple config panel that shows and sets the visibility and
 * transparency of a layer.  It's intended to be used by simple layers that
 * need no special functionality.  It is a subclass of DataLayerConfigPanel
 * that sets itself as a DataLayerViewListener and handles the fact that
 * someone out there has changed the data layer's visibility.
 */
public class SimpleDLConfigPanel extends DataLayerConfigPanel
    implements DataLayerViewListener
{
	private static final Logger _log =
		Logger.getLogger(SimpleDLConfigPanel.class.getName());

    /**
     * Vertical box holding all the widgets. Subclasses append theirs through addToBox, below the
     * checkbox and slider.
     */
    private Box _box = new Box(BoxLayout.Y_AXIS);
	protected JCheckBox  _isEnabledCheckbox;
	/**
	 * Horizontal slider from 0 to 10, starting at 5. It is created once and reused on every
	 * reinit.
	 */
	private JSlider _transparencySlider = new JSlider(0, 0, 10, 5);

	public SimpleDLConfigPanel(DataLayerView dlView)
	{  
		super(dlView);
		// Registered so the checkbox follows visibility changes made elsewhere.
		getDataLayerView().addDataLayerViewListener(this);
		add(_box); //plop the box on here
		
		// Calls the private initializer, not reinit. Subclass overrides of reinit therefore do not
		// run before the subclass constructor has set its fields.
		initFromContext();
	}
	
	/**
	 * Calling this method will add the component to the box that sits inside
	 * this SimpleDLConfigPanel. It revalidates the box and should cause them
	 * to be drawn.
	 */
	public void addToBox(Component component)
	{
		_box.add(component);
		_box.revalidate();
	}

    public void addToBox(JComponent component, Object constraints)
    {
        _box.add(component, constraints);
        _box.revalidate();
    }
	
   /**
    * This initializes the main components of the panel such as the checkbox.
    */
	private void initFromContext()
	{
        initIsEnabledPanel();
        initTransparencySlider();
    }

   /**
    * Reinitializes the main components of the panel.
    */
    protected void reinit()
    {
        initFromContext();
    }

   /**
    * Creates a new check box that shows whether the data layer
    * is enabled. At this time there is not directly mapped configSetting,
    * but rather this panel will update the visibility of the dlView
    * individually when this checkbox is changed.  It will initialize
    * the visibility from the dlView, and will be notified through a listener
    * that somebody else has changed the dlView so it can update visibility
    * as necessary.
    */
	protected void initIsEnabledPanel ()
	{
	    // Removes the previous checkbox so a reinit does not leave two in the box.
	    if (null != _isEnabledCheckbox)
	    {
	        removeFromBox(_isEnabledCheckbox);
	    }

        // Define the border we want to use.
        Border border = BorderFactory.createEtchedBorder();
		Border titleBorder = null;

		// show a placeholder title if there is no data layer.
		if (getDataLayerView().getDataLayer() == null)
		{
			titleBorder = BorderFactory.createTitledBorder(border,
				"No DataLayer Specified");
		}
		else
		{
	        titleBorder = BorderFactory.createTitledBorder(border,
    	    	getDataLayerView().getDisplayName());
		}

		setBorder(titleBorder);

        _isEnabledCheckbox =
            new JCheckBox("Enabled");
        // The checkbox reflects the view's current visibility. Changes are sent only on commit.
        _isEnabledCheckbox.setSelected(getDataLayerView().isVisible());
        _isEnabledCheckbox.setAlignmentX(0.5f);
        addToBox(_isEnabledCheckbox);
    }
    
    protected void initTransparencySlider()
    {
    	// alpha range is 0 to 1 in the alpha context
    	// _transparencySlider range is 0 to 10 for simplicity of use in the fancy
    	//	dictionary labeling
    	ConfigSetting transparencyCS =
    		getCSGroup().getConfigSetting("cs_transparency");

        if (null != _transparencySlider)
        {
            removeFromBox(_transparencySlider);
        }

    	_transparencySlider.setSnapToTicks(true);
    	_transparencySlider.setAlignmentX(0.5f);
        _transparencySlider.setMajorTickSpacing(5);
        _transparencySlider.setMinorTickSpacing(1);
        _transparencySlider.setPaintTicks(true);
        _transparencySlider.setPaintLabels(true);

		// set JSlider's initial value from the config setting and increase
		// our precision by a factor of 10
		try
		{
			// Converts alpha from 0–1 to the slider's 0–10 by rounding. "0.74" gives 7 and "0.75"
			// gives 8. If parsing fails, the slider keeps its previous value.
			int alpha = (int)(
				Float.parseFloat(transparencyCS.getSelectedValue()) * 10 + 0.5f);
			_transparencySlider.setValue(alpha);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

        // Only the two ends are labelled; this table replaces the numeric labels.
        Dictionary labelDict = new Hashtable();
        labelDict.put(new Integer(0), new JLabel("More"));
        labelDict.put(new Integer(10), new JLabel("Less"));
        _transparencySlider.setLabelTable(labelDict);

        // Define the border we want to use.
        Border etchedBorder = BorderFactory.createEtchedBorder();
        Border titledBorder = BorderFactory.createTitledBorder(etchedBorder,
                transparencyCS.getLabel());
        _transparencySlider.setBorder(titledBorder);
        
        addToBox(_transparencySlider);
    }

    protected void removeFromBox(JComponent component)
    {
        _box.remove(component);
        _box.revalidate();
    }

    protected void removeAllFromBox()
    {
        _box.removeAll();
        _box.revalidate();
    }
	
	/**
	 * Overrides parent class's commitAndSendCommands to deal with the case when
	 * a user changes the transparency or the visibilty of the data layer view
	 * being configured.  In these cases, the transparency or visibility of
	 * the layer is changed.
	 * <p>
	 * Subclasses must call super at the end of their implementation.
	 */
    protected void commitAndSendCommands()
    {
        if (null == getDataLayerView())
        {
            return;
        }
		
		try
		{
			// Both values are compared on the 0–10 scale. A setting of 0.74 and a slider at 7
			// count as unchanged.
			int sliderAlpha = _transparencySlider.getValue();
			int configSettingAlpha = (int)(Float.parseFloat(
				getCSGroup().getConfigSetting(
					"cs_transparency").getSelectedValue()) *
				10 + 0.5f); 
		
			// check for differences!
			if (sliderAlpha != configSettingAlpha)
			{
				// _transparencySlider alpha has been changed.
				// Need to update our configSetting with a float value
				getCSGroup().updateSetting("cs_transparency",
					new String[] {Float.toString(sliderAlpha * .1f)});
				getCSGroup().commit("cs_transparency");
				JadeCommand command = new SetAlphaCommand(getDataLayerView());
				JAMLocator.getJAMLocator().getJAM(getJAMId()).executeCommand(
					new HourGlassCommand(command));
			}
        }
        catch (ConfigException ce)
        {
            SwingConfigSettingUtils.showErrorDialog(ce);
        }
        catch (Exception ex)
        {
            _log.warning("Exception when trying to get JAM from JAMLocator:" +
			ex);
            ex.printStackTrace();
        }

        // A visibility command is sent only when the checkbox disagrees with the view.
        if (_isEnabledCheckbox.isSelected() != getDataLayerView().isVisible())
        {
            try
            {
                DLViewVisibilityCommand command =
                    new DLViewVisibilityCommand(getDataLayerView(),
                        _isEnabledCheckbox.isSelected());
                    JAMLocator.getJAMLocator().getJAM(getJAMId()).
                    executeCommand(new HourGlassCommand(command));
            }
            catch (Exception ex)
            {
                _log.warning("Exception while getting JAM from JAMLocator:" +
                    ex);
                _log.throwing(SimpleDLConfigPanel.class.getName(),
                    "sendCommand", ex);
            }
        }

		// Runs last, after this panel's own commands have been sent.
		super.commitAndSendCommands();
	}
	
    // Implement the DataLayerViewListener interface
    
    public void dataLayerViewAlphaChanged(DataLayerViewEvent event)
    {
    }

    public void dataLayerViewImageChanged(DataLayerViewEvent event)
    {
    }

    public void displayNameChanged(DataLayerViewEvent event)
    {
    }

    public void menuNameChanged(DataLayerViewEvent event)
    {
    }
    
    public void currentColorScaleChanged(DataLayerViewEvent event)
    {
    }

    public void dataLayerViewVisibilityChanged(DataLayerViewEvent event)
    {
        if (null != event)
        {
            // Keeps the checkbox in step with visibility changes from elsewhere. A null event is
            // ignored.
            _isEnabledCheckbox.setSelected(event.getDataLayerView().isVisible());
        }
    }
    
    /**
     * reinit is overridable, so subclasses rebuild their own widgets too.
     * SetTimeRangeConfigPanel's reinit calls the superclass first.
     */
    public void optionChanged(DataLayerViewEvent event)
    {
		// Nuke and respawn
        removeAllFromBox();

        //They changed a config setting and asked for it to be applied.
        //We have to clear out all the components in the box and then add
        //new ones.
		clearComponents();
		reinit();
    }
}
