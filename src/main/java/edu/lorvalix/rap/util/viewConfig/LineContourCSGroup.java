package edu.lorvalix.rap.util.viewConfig;

import edu.lorvalix.rap.util.math.Rounding;
import edu.lorvalix.rap.util.viewConfig.fontConfig.FontCSGroup;

import java.awt.Color;
import java.awt.Font;

/** Extends CSGroup to define configuration settings for line contour plotting
 ** in a section of the ViewConfigurator UI. These include line color, line thickness,
 ** and the range of contour levels for which to display values.
 */
public class LineContourCSGroup extends CSGroup
{
	public static final String LINE_CONTOUR_CSG_ID = "csg_lineContours";
	
	public static final int DEFAULT_LABEL_DENSITY_VALUE = 15;
	public static final int MIN_LABEL_DENSITY = 1;
	public static final int MAX_LABEL_DENSITY = 40;
	public static final int DEFAULT_CONTOUR_LINE_THICKNESS_VALUE = 1;
	public static final double DEFAULT_MIN_VALUE = Double.MIN_VALUE;
	public static final double DEFAULT_MAX_VALUE = Double.MAX_VALUE;
	public static final double DEFAULT_DELTA_VALUE = 1;
	public static final boolean DEFAULT_AUTO_DELTA_VALUE = true;
	
	public static final String LINE_MIN_VALUE_ID = "cs_lineContourMinValue";
	public static final String LINE_MAX_VALUE_ID = "cs_lineContourMaxValue";
	public static final String LINE_DELTA_ID = "cs_lineContourDelta";
	public static final String LINE_AUTO_DELTA_ID = "cs_lineContourAutoDelta";
	public static final String SHOWING_LABELS_ID = "cs_showingLabels";
	public static final String LINE_COLOR_ID = "cs_contourLineColor";
	public static final String CONTOUR_LINE_THICKNESS_ID = "cs_contourLineThickness";
	public static final String LABEL_DENSITY_ID = "cs_labelDensity";
	public static final String USE_COLORSCALE_BINS_AS_INTERVALS_ID =
		"cs_useColorScaleForLineContourIntervals";
	public static final String CONTOUR_LINE_COLOR_SCALE_ID_ID =
		"cs_contourLineColorScaleId";
	
	public LineContourCSGroup() throws ConfigException
	{
		super(); 
		
		setName(LINE_CONTOUR_CSG_ID);
		setLabel("Contours");

		// Empty by default, and the ".*" pattern accepts any text, including empty.
		TextConfigSetting contourLineColorScaleId =
			new TextConfigSetting("", new TextConfigRestriction(".*", false));
		contourLineColorScaleId.setId(CONTOUR_LINE_COLOR_SCALE_ID_ID);
		contourLineColorScaleId.setLabel("Id of the ColorScale used for line contour intervals");
		addConfigSetting(contourLineColorScaleId);

		// Digits only, so negative thicknesses are refused; the empty string also matches and
		// reads back as the default thickness of 1.
		TextConfigSetting contourLineThicknessCS =
			new TextConfigSetting(
					Integer.toString(DEFAULT_CONTOUR_LINE_THICKNESS_VALUE),
					new TextConfigRestriction("^([0-9])*$", false));
		contourLineThicknessCS.setLabel("Contour Line Thickness");
		contourLineThicknessCS.setId(CONTOUR_LINE_THICKNESS_ID);
		addConfigSetting(contourLineThicknessCS);

		BooleanConfigSetting useColorScaleBinsAsIntervalsCS =
			new BooleanConfigSetting(false);
		useColorScaleBinsAsIntervalsCS.setId(USE_COLORSCALE_BINS_AS_INTERVALS_ID);
		useColorScaleBinsAsIntervalsCS.setLabel("Use colors and intervals from ColorScale");
		addConfigSetting(useColorScaleBinsAsIntervalsCS);

		ColorConfigSetting lineColorCS = new ColorConfigSetting();
		lineColorCS.setId(LINE_COLOR_ID);
		lineColorCS.setLabel("Line Color");
		addConfigSetting(lineColorCS);

		BooleanConfigSetting showContourLabelsCS =
			new BooleanConfigSetting(true);
		showContourLabelsCS.setId(SHOWING_LABELS_ID);
		showContourLabelsCS.setLabel("Show Labels");
		addConfigSetting(showContourLabelsCS);

		FontCSGroup contourLabelFontGroup = new FontCSGroup();
		contourLabelFontGroup.setLabel("Contour Labels");
		addCSGroup(contourLabelFontGroup);
		
		/* This filter accepts all integer values.
		 */
		TextConfigSetting labelDensityCS =
			new TextConfigSetting(
					Integer.toString(DEFAULT_LABEL_DENSITY_VALUE), 
					new TextConfigRestriction("^(-)*([0-9])*$", false));
		labelDensityCS.setId(LABEL_DENSITY_ID);
		addConfigSetting(labelDensityCS);

		BooleanConfigSetting useAutoContourIntervalCS =
			new BooleanConfigSetting(true);
		useAutoContourIntervalCS.setId(LINE_AUTO_DELTA_ID);
		useAutoContourIntervalCS.setLabel("Use automatic contour intervals");
		addConfigSetting(useAutoContourIntervalCS);

		// Default text is "1.0", from Double.toString.
		TextConfigSetting contourIntervalCS = new TextConfigSetting(
				Double.toString(DEFAULT_DELTA_VALUE), 
				new TextConfigRestriction(
						TextConfigRestriction.SCIENTIFIC_NOTATION, true));
		contourIntervalCS.setLabel("Contour Interval");
		contourIntervalCS.setId(LINE_DELTA_ID);
		addConfigSetting(contourIntervalCS);

		TextConfigSetting minValueCS = new TextConfigSetting(
				Double.toString(DEFAULT_MIN_VALUE), 
				new TextConfigRestriction(
						TextConfigRestriction.SCIENTIFIC_NOTATION, true));
		minValueCS.setLabel("Min. Contour Level");
		minValueCS.setId(LINE_MIN_VALUE_ID);
		addConfigSetting(minValueCS);

		// Default text is Double.toString(Double.MAX_VALUE), "1.7976931348623157E308", which the
		// scientific-notation restriction has to accept.
		TextConfigSetting maxValueCS = new TextConfigSetting(
				Double.toString(DEFAULT_MAX_VALUE), 
				new TextConfigRestriction(
						TextConfigRestriction.SCIENTIFIC_NOTATION, true));
		maxValueCS.setLabel("Max. Contour Level");
		maxValueCS.setId(LINE_MAX_VALUE_ID);
		addConfigSetting(maxValueCS);

		cacheState();
	}
	
	/** Copy constructor. Simply calls superclass constructor.
	 */
	public LineContourCSGroup(LineContourCSGroup other) throws ConfigException
	{
		super(other);
	}

	/** Gets the difference between contour lines.
	 */
	public double getLineContourDelta() throws ConfigException {
		// Double.parseDouble throws an unchecked NumberFormatException on unparsable text, not a
		// ConfigException.
		return Double.parseDouble(getSelectedValue(LINE_DELTA_ID));
	}
	
	/** Gets the font for use in rendering the line contour labels.
	 * Uses the properties of the ConfigSettings stored in the FontCSGroup.
	 * 
	 */
	public Font getFont() throws ConfigException {
		// Throws ClassCastException if the group stored under "csg_font" is not a FontCSGroup.
		return ((FontCSGroup) getCSGroup("csg_font")).getFont();
	}
	
	/** Gets the color in which to render the text for the line contour labels.
	 */
	public Color getFontColor() throws ConfigException {
		// Same nested group as getFont, so font and color stay consistent.
		return ((FontCSGroup) getCSGroup("csg_font"))
			.getFontColor();
	}

	/** Gets the value set for the maximum value of the range for which
	 * to show contour lines.
	 */
	public double getLineContourMax() throws ConfigException
	{
		return Double.parseDouble(getSelectedValue(LINE_MAX_VALUE_ID));
	}
	
	/** Gets the value set for the minimum value of the range for which
	 * to show contour lines.
	 */
	public double getLineContourMin() throws ConfigException
	{
		return Double.parseDouble(getSelectedValue(LINE_MIN_VALUE_ID));
	}
	
	public boolean useColorScaleBinsAsLineContourIntervals()
		throws ConfigException
	{
		// Unset reads as false. Boolean.parseBoolean is true only for "true" in any case, so "yes"
		// or "1" read as false.
		String value = getConfigSetting(
				USE_COLORSCALE_BINS_AS_INTERVALS_ID).getSelectedValue();
		if (value == null)
			return false;
		
		boolean boolValue = Boolean.parseBoolean(value);
		return boolValue;
	}
	
	public String getContourLineColorScaleId() throws ConfigException
	{
		// Returns the empty default until a color scale id has been entered.
		return getConfigSetting(
				CONTOUR_LINE_COLOR_SCALE_ID_ID).getSelectedValue();
	}
	
	/** Determines the maximum precision that must be observed based on the
	 * contour delta parameter and the contour minimum.
	 * This is done by calculating the output of the formula below:
	 * 
	 * 		max(maxsig(delta), maxsig(contourMin))
	 */
	public int getLineContourMaxPrecision() throws ConfigException
	{
		// Both strings go through removeInsignificantZeros before counting. The larger count wins,
		// so whichever of delta and minimum needs more digits sets the precision.
		String sigDelta = Rounding.removeInsignificantZeros(
				getSelectedValue(LINE_DELTA_ID));
		String sigMin = Rounding.removeInsignificantZeros(
				getSelectedValue(LINE_MIN_VALUE_ID));
		
		return Math.max(
				Rounding.numSignificantFigures(sigDelta),
				Rounding.numSignificantFigures(sigMin));
	}

	/** Gets the interval at which to place labels along the contour line. A value of 3
	 * will result in a label at every third vertex long the contour line.
	 */
	public int getLabelDensity() throws ConfigException
	{
		// Unset or non-integer text falls back to 10. MIN_LABEL_DENSITY and MAX_LABEL_DENSITY are
		// not applied here, so any parsed int is returned as is.
		String value =	getConfigSetting(LABEL_DENSITY_ID).getSelectedValue();
		if (value == null)
			return 10;
		
		int intValue;
		try
		{
			intValue = Integer.parseInt(value);
		}
		catch (NumberFormatException nfx)
		{
			intValue = 10;
		}
		
		return intValue;
	}
	
	/** Gets the thickness of the contours to draw in pixels.
	 */
	public int getContourLineThickness() throws ConfigException
	{
		String value =	getConfigSetting(
				CONTOUR_LINE_THICKNESS_ID).getSelectedValue();
		// Empty text, which the restriction allows, or a digit run too long for an int makes
		// parseInt throw and leaves this default of 1.
		int intValue = DEFAULT_CONTOUR_LINE_THICKNESS_VALUE;
		if (value == null)
			return intValue;
		
		try
		{
			intValue = Integer.parseInt(value);
		}
		catch (NumberFormatException nfx)
		{
		}
		
		return intValue;
	}
	
	/** Whether labels are displayed or not.
	 */
	public boolean isShowingLabels()
	{
		// Throws ClassCastException if the setting under this id is not a BooleanConfigSetting.
		return
			((BooleanConfigSetting)getConfigSetting(SHOWING_LABELS_ID)).isSelected();
	}

	/** Gets the color to draw contours.
	 * @throws ConfigException 
	 */
	public Color getLineColor() throws ConfigException
	{
		return ((ColorConfigSetting)getConfigSetting(LINE_COLOR_ID)).getColor();
	}
	
	public void validate() throws ConfigException {
		// A null id requests the whole-group check, including the min/max comparison.
		validate(null);
	}
	
	/** Validates selected values of the ConfigSettings, to see that they are valid.
	 * Will ensure that line minimum is less than maximum for example.
	 */
	public void validate(String configSettingId) throws ConfigException
	{
		// Checking a single setting skips the cross-field range check.
		if (null != configSettingId) {
			super.validate(configSettingId);
			return;
		}
		
		// Values are trimmed first; Double.valueOf still throws NumberFormatException on text that
		// does not parse.
		Double minDbl = Double.valueOf(
				getConfigSetting(LINE_MIN_VALUE_ID)
					.getSelectedValue().trim());
		Double maxDbl = Double.valueOf(
				getConfigSetting(LINE_MAX_VALUE_ID)
					.getSelectedValue().trim());
		
		// Double.compareTo orders NaN above every number, so a NaN minimum counts as greater than
		// any finite maximum.
		if (minDbl.compareTo(maxDbl) > 0) {
			getConfigSetting(LINE_DELTA_ID).setInitialSelectedValue(
					String.valueOf(DEFAULT_DELTA_VALUE));
			getConfigSetting(LINE_MIN_VALUE_ID)
				.setInitialSelectedValue(String.valueOf(DEFAULT_MIN_VALUE));
			getConfigSetting(LINE_MAX_VALUE_ID)
				.setInitialSelectedValue(String.valueOf(DEFAULT_MAX_VALUE));
		}
		
		// Read again after the branch above; if the range is still inverted here, it is rejected.
		minDbl = Double.valueOf(
				getConfigSetting(LINE_MIN_VALUE_ID)
					.getSelectedValue().trim());
		maxDbl = Double.valueOf(
				getConfigSetting(LINE_MAX_VALUE_ID)
					.getSelectedValue().trim());
		
		if (minDbl.compareTo(maxDbl) > 0) {
			throw new ConfigException("'" + getConfigSetting(LINE_MIN_VALUE_ID).getLabel() 
					+ "' value cannot be greater than '" 
					+ getConfigSetting(LINE_MAX_VALUE_ID).getLabel() + "' value");
		}
		
		// The superclass per-setting checks run only after the range check passes.
		super.validate(configSettingId);
	}

	public Object clone()
	{
		LineContourCSGroup clonedGroup = null;
		
		try
		{
			clonedGroup = new LineContourCSGroup(this);
		}
		catch (ConfigException ce)
		{
			ce.printStackTrace();
		}
		
		// Null if the copy constructor throws.
		return clonedGroup;
	}
}
