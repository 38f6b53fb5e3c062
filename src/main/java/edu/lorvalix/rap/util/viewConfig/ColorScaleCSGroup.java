package edu.lorvalix.rap.util.viewConfig;

/**
 * Groups the color-scale settings: min and max as scientific-notation text, plus the gradient and
 * configurable-range flags. The id constants are the keys the getters use to find each setting.
 */
public class ColorScaleCSGroup extends CSGroup {

    public static final String COLORSCALE_CSG_ID = "csg_colorScale";
    public static final String MIN_VALUE_ID = "cs_colorScaleMinValue";
    public static final String MAX_VALUE_ID = "cs_colorScaleMaxValue";
    public static final String USE_GRADIENT_ID = "cs_useGradient";
    public static final String CONFIGURABLE_COLOR_RANGES =
        "cs_configurableColorRanges";

    /**
     * Creates a ColorScaleCSGroup with a default set of ConfigSettings.
     */
    public ColorScaleCSGroup() throws ConfigException {
    	setName(COLORSCALE_CSG_ID);
    	setLabel("Color scale");

        // Min and max both default to "0". Equal values pass validate, which rejects only a
        // minimum greater than the maximum.
        TextConfigSetting minValueCS = new TextConfigSetting("0",
                new TextConfigRestriction(TextConfigRestriction.SCIENTIFIC_NOTATION,true));
        minValueCS.setLabel("Minimum");
        minValueCS.setId(MIN_VALUE_ID);
        addConfigSetting(minValueCS);

        TextConfigSetting maxValueCS = new TextConfigSetting("0",
                new TextConfigRestriction(TextConfigRestriction.SCIENTIFIC_NOTATION,true));
        maxValueCS.setLabel("Maximum");
        maxValueCS.setId(MAX_VALUE_ID);
        addConfigSetting(maxValueCS);

        BooleanConfigSetting useGradientCS = new BooleanConfigSetting(false);
        useGradientCS.setLabel("Use Gradient");
        useGradientCS.setId(USE_GRADIENT_ID);
        addConfigSetting(useGradientCS);

        BooleanConfigSetting configureColorRangesCS = new BooleanConfigSetting(false);
        configureColorRangesCS.setLabel("Define color ranges");
        configureColorRangesCS.setId(CONFIGURABLE_COLOR_RANGES);
        addConfigSetting(configureColorRangesCS);

        // Called last, after every setting has been added.
        cacheState();
    }

 
    /**
     * Constructor.  Creates a ColorScaleCSGroup as a copy of a specified <code>ColorScaleCSGroup</code>.
     *
     * @param other the ColorScaleCSGroup to clone
     * @throws ConfigException If an error occurs while cloning the ColorScaleCSGroup
     */
    public ColorScaleCSGroup(ColorScaleCSGroup other) throws ConfigException {
    	
    	super(other);
    }
    
    
    /**
     * Returns the maximum value to which the color scale is mapped.
     *
     * @return the maximum value to which the color scale is mapped.
     * @throws ConfigException
     */
    public float getMax() throws ConfigException {
        // Float.parseFloat throws NullPointerException when nothing is selected and
        // NumberFormatException for text it cannot parse; neither is a ConfigException.
        return Float.parseFloat(this.getSelectedValue(MAX_VALUE_ID));
    }

    /**
     * Returns the minimum value to which the color scale is mapped.
     *
     * @return the minimum value to which the color scale is mapped.
     * @throws ConfigException
     */
    public float getMin() throws ConfigException {
        return Float.parseFloat(this.getSelectedValue(MIN_VALUE_ID));
    }
    
    /**
     * Returns <code>true</code> if the color scale defined by this ColorScaleCSGroup
     * is configured to use a gradient between the specified color bins; <code>false</code>
     * otherwise.
     * 
     * @return <code>true</code> if the color scale defined by this ColorScaleCSGroup
     * is configured to use a gradient between the specified color bins; <code>false</code>
     * otherwise.
     */
    public boolean isUsingGradient() throws ConfigException {
    	// The cast throws ClassCastException if the setting under USE_GRADIENT_ID is not a
    	// BooleanConfigSetting.
    	return ((BooleanConfigSetting) getConfigSetting(USE_GRADIENT_ID)).isSelected();
    }
    
    /**
     * Returns <code>true</code> if the ranges and their associated colors 
     * defined by this ColorScaleCSGroup are configurable; <code>false</code>
     * otherwise.  
     * 
     * @return <code>true</code> if the ranges and their associated colors 
     * defined by this ColorScaleCSGroup are configurable; <code>false</code>
     * otherwise.
     */
    public boolean areRangesConfigurable() throws ConfigException {
    	return ((BooleanConfigSetting) getConfigSetting(CONFIGURABLE_COLOR_RANGES)).isSelected();
    }
    
    
    /**
     * Validates each ConfigSetting in the CSGroup.
     * @throws ConfigException if there are no settings in this CSGroup.
     * @throws ConfigException If any setting or restriction is not defined
     */
	public void validate() throws ConfigException {
		// Revalidate all ConfigSettings
		validate(null);
	}

    /**
     * Validates the ConfigSetting with the specified id.
     * @throws ConfigException if there are no settings in this CSGroup.
     * @throws ConfigException If any setting or restriction is not defined
     */
	public void validate(String configSettingId) throws ConfigException {
		
		// Per-setting validation runs first. With a specific id, only that setting is checked and
		// the min/max comparison below is skipped.
		super.validate(configSettingId);
				
		if (null != configSettingId) {
			return;  /* Only validate the ConfigSetting with the specified id */
		}
		
		// The minimum value must not exceed the maximum value
		Double minDbl = Double.valueOf(getConfigSetting(MIN_VALUE_ID).getSelectedValue().trim());
		// trim tolerates surrounding whitespace. An empty selection makes trim throw
		// NullPointerException, and non-numeric text makes Double.valueOf throw
		// NumberFormatException.
		Double maxDbl = Double.valueOf(getConfigSetting(MAX_VALUE_ID).getSelectedValue().trim());
		// Double.compareTo orders NaN above every value, so a NaN minimum is rejected. A minimum
		// equal to the maximum is allowed.
		if (minDbl.compareTo(maxDbl) > 0) { 
			 throw new ConfigException("'"+ getConfigSetting(MIN_VALUE_ID).getLabel()+ 
            		 "' value cannot be greater than '" + 
            		 getConfigSetting(MAX_VALUE_ID).getLabel() + "' value");
        }

		return;
	}
	
	public Object clone() {
		ColorScaleCSGroup clonedGroup = null;
		try {
			// Returns null if copying fails; the exception is only printed.
			clonedGroup = new ColorScaleCSGroup(this);
		} catch (ConfigException ce) {
			ce.printStackTrace();
		}
		return clonedGroup;
	}

}
