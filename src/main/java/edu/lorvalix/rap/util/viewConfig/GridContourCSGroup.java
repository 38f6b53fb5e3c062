package edu.lorvalix.rap.util.viewConfig;

import edu.lorvalix.rap.util.math.Rounding;
import edu.lorvalix.rap.util.viewConfig.fontConfig.FontCSGroup;

import java.awt.Color;
import java.awt.Font;

/**
 * A CSGroup to encapsulate the contours configuration.
 */
public class GridContourCSGroup extends CSGroup {

    
    // Static constants
    
    public static final String GRID_CONTOUR_CSG_ID = "csg_gridContours";

    /**
     * The id constants are the keys the getters and validate use to find each setting.
     */
    public static final String FILLED_CONTOUR_CELL_THRESHOLD_ID =
        "cs_gridContourCellThreshold";
    
    public static final String USE_COLORSCALE_BINS_AS_INTERVALS_ID =
        "cs_useColorScaleBinsAsGridContourIntervals";
    
    public static final String GRID_CONTOUR_MIN_VALUE_ID =
        "cs_gridContourMinValue";
            
    public static final String GRID_CONTOUR_MAX_VALUE_ID =
        "cs_gridContourMaxValue";
    
    public static final String GRID_CONTOUR_DELTA_ID =
        "cs_gridContourDelta";

    /**
     * These defaults are also written back by validate when the minimum exceeds the maximum.
     */
    public static final double DEFAULT_MIN_VALUE = 0.0D;

    public static final double DEFAULT_MAX_VALUE = 10.0D;

    public static final double DEFAULT_DELTA_VALUE = 1.0D;
    
    
    /**
     * Constructor. Creates a GridContourCSGroup with a default set of
     * ConfigSettings.
     * 
     * @throws ConfigException If any setting or restriction is not defined
     */
    public GridContourCSGroup() throws ConfigException {
        
    	setName(GRID_CONTOUR_CSG_ID);
    	setLabel("Contours");

        // Set Filled Contour Cell Below Threshold
        TextConfigSetting filledContourCellThreshold =
            new TextConfigSetting(
                Integer.toString(0),
                new TextConfigRestriction("^([0-9])*$",false)
            );
        // The pattern admits only unsigned digit strings, including the empty string, which
        // getGridContourCellThreshold cannot parse.
        filledContourCellThreshold.setLabel("Filled contour cell threshold");
        filledContourCellThreshold.setId(FILLED_CONTOUR_CELL_THRESHOLD_ID);
        addConfigSetting(filledContourCellThreshold);
        
        // Set contour color interval definition
        BooleanConfigSetting useColorScaleBinsAsIntervalsCS =
            new BooleanConfigSetting(true);
        // Defaults to true, so the layer's color scale bins serve as intervals unless changed.
        useColorScaleBinsAsIntervalsCS.setId(USE_COLORSCALE_BINS_AS_INTERVALS_ID);
        useColorScaleBinsAsIntervalsCS.setLabel("Use layer's color scale intervals");
        addConfigSetting(useColorScaleBinsAsIntervalsCS);

        // The default "1.0" matches DEFAULT_DELTA_VALUE, the value validate restores on reset.
        TextConfigSetting contourIntervalCS = new TextConfigSetting(
          Double.toString(1.0),
          new TextConfigRestriction(TextConfigRestriction.SCIENTIFIC_NOTATION,true));
        contourIntervalCS.setLabel("Contour Interval");
        contourIntervalCS.setId(GRID_CONTOUR_DELTA_ID);
        addConfigSetting(contourIntervalCS);
        
        TextConfigSetting minValueCS = new TextConfigSetting(
          Double.toString(GridContourCSGroup.DEFAULT_MIN_VALUE),
          new TextConfigRestriction(TextConfigRestriction.SCIENTIFIC_NOTATION,true));
        minValueCS.setLabel("Min. Contour Level");
        minValueCS.setId(GRID_CONTOUR_MIN_VALUE_ID);
        addConfigSetting(minValueCS);
    
        TextConfigSetting maxValueCS = new TextConfigSetting(
        		Double.toString(GridContourCSGroup.DEFAULT_MAX_VALUE),
        		new TextConfigRestriction(TextConfigRestriction.SCIENTIFIC_NOTATION,true));
        maxValueCS.setLabel("Max. Contour Level");
        maxValueCS.setId(GRID_CONTOUR_MAX_VALUE_ID);
        addConfigSetting(maxValueCS);
    
        // Called last, after every setting has been added.
        cacheState();
    }
    
    /**
     * Constructor.  Creates a GridContourCSGroup as a copy of a specified <code>GridContourCSGroup</code>.
     *
     * @param other the GridContourCSGroup to clone
     * @throws ConfigException If an error occurs while cloning the GridContourCSGroup
     */
    public GridContourCSGroup(GridContourCSGroup other) throws ConfigException {
        super(other);
    }
    
    
    public Font getFont() throws ConfigException {
    	// Reads the nested group with id "csg_font". A group under that id of another class throws
    	// ClassCastException.
    	return ((FontCSGroup) this.getCSGroup("csg_font")).getFont();
    }
    
    public Color getFontColor() throws ConfigException {
        return ((FontCSGroup) this.getCSGroup("csg_font")).getFontColor();
    }
       
    public int getGridContourCellThreshold() throws ConfigException {
        // An empty value, no selection (null), and digit strings beyond Integer.MAX_VALUE such as
        // "3000000000" all throw NumberFormatException.
        return Integer.parseInt(this.getSelectedValue(
        		FILLED_CONTOUR_CELL_THRESHOLD_ID));
    }
    
	/**
	 * Returns the flag indicating if the layer's color scale bins 
	 * should be used as the contour intervals
	 * 
	 * @return the flag indicating if the layer's color scale bins 
	 * should be used as the contour intervals
	 */
	public boolean useColorScaleBinsAsGridContourIntervals() 
		throws ConfigException {
		
		String value = this.getConfigSetting(
				USE_COLORSCALE_BINS_AS_INTERVALS_ID).getSelectedValue();
		// Only a missing selection is handled here; other text goes to parseBoolean.
		if (value == null) {
			// If there is no value, default to false
			return false;
		}
		// parseBoolean returns true only for "true" in any case; any other text gives false.
		boolean boolValue = Boolean.parseBoolean(value);
		return boolValue;
    }

    public double getGridContourDelta() throws ConfigException {
        // Double.parseDouble throws NullPointerException when nothing is selected and
        // NumberFormatException for text it cannot parse.
        return Double.parseDouble(this.getSelectedValue(GRID_CONTOUR_DELTA_ID));
    }
    
    public double getGridContourMax() throws ConfigException {
        return Double.parseDouble(this.getSelectedValue(GRID_CONTOUR_MAX_VALUE_ID));
    }
       
    public double getGridContourMin() throws ConfigException {
        return Double.parseDouble(this.getSelectedValue(GRID_CONTOUR_MIN_VALUE_ID));
    }
    
	public int getMaxPrecision() throws ConfigException {
		
		// Format min and interval to eliminate insignificant zeros, then count
		// the number of significant figures in each, returning the larger of the two.
		
		String sigDelta = Rounding.removeInsignificantZeros(this.getSelectedValue(GRID_CONTOUR_DELTA_ID));
		// Works on the selected text rather than the parsed double, so the digits are counted as
		// typed.
		String sigMin = Rounding.removeInsignificantZeros(this.getSelectedValue(GRID_CONTOUR_MIN_VALUE_ID));
		
		return Math.max(Rounding.numSignificantFigures(sigDelta), Rounding.numSignificantFigures(sigMin));
	}
   
    
    /**
     * Validates the settings of this GridContourCSGroup
     * 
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
		
		// With an id, only that setting is checked, and the range reset below is skipped.
		if (null != configSettingId) {
			super.validate(configSettingId);
			return;  /* Only validate the ConfigSetting with the specified id */
		}

		// Reset the contour values if the minimum exceeds the maximum
		Double minDbl = Double.valueOf(getConfigSetting(GRID_CONTOUR_MIN_VALUE_ID).getSelectedValue().trim());
		Double maxDbl = Double.valueOf(getConfigSetting(GRID_CONTOUR_MAX_VALUE_ID).getSelectedValue().trim());
		// An inverted range is reset rather than rejected. setInitialSelectedValue also sets the
		// current selection, so the recheck below reads the new values and the settings then
		// compare as unchanged.
		if (minDbl.compareTo(maxDbl) > 0) { 
			getConfigSetting(GRID_CONTOUR_DELTA_ID).setInitialSelectedValue(String.valueOf(GridContourCSGroup.DEFAULT_DELTA_VALUE));
			getConfigSetting(GRID_CONTOUR_MIN_VALUE_ID).setInitialSelectedValue(String.valueOf(GridContourCSGroup.DEFAULT_MIN_VALUE));
			getConfigSetting(GRID_CONTOUR_MAX_VALUE_ID).setInitialSelectedValue(String.valueOf(GridContourCSGroup.DEFAULT_MAX_VALUE));
		}
		
		// Check the (possibly reset) values again
		Double minDbl2 = Double.valueOf(getConfigSetting(GRID_CONTOUR_MIN_VALUE_ID).getSelectedValue().trim());
		Double maxDbl2 = Double.valueOf(getConfigSetting(GRID_CONTOUR_MAX_VALUE_ID).getSelectedValue().trim());
		if (minDbl2.compareTo(maxDbl2) > 0) { 
			 throw new ConfigException("'"+ getConfigSetting(GRID_CONTOUR_MIN_VALUE_ID).getLabel()+ 
            		 "' value cannot be greater than '" + 
            		 getConfigSetting(GRID_CONTOUR_MAX_VALUE_ID).getLabel() + "' value");
        }

		// Per-setting validation runs last here, after the range check; ColorScaleCSGroup runs it
		// first.
		super.validate(configSettingId);
	}
	
	
	public Object clone() {
		GridContourCSGroup clonedGroupGrid = null;
		try {
			// Returns null if copying fails; the exception is only printed.
			clonedGroupGrid = new GridContourCSGroup(this);
		} catch (ConfigException ce) {
			ce.printStackTrace();
		}
		return clonedGroupGrid;
	}
}
