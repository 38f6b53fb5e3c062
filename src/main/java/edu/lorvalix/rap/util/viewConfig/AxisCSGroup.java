package edu.lorvalix.rap.util.viewConfig;

import edu.lorvalix.rap.util.viewConfig.fontConfig.FontCSGroup;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;

/**
 * This class encapsulates the axis configuration.  The axis configuration
 * includes the line color, label, tick mark frequency, etc and is maintained
 * as a {@link LinkedHashMap}.
 */
public class AxisCSGroup extends CSGroup {

    //global configuration id
    public static final String AXIS_CSG_ID = "csg_axis";

    /**
     * Additional buffer space that needs to be added to the axis label when calculating 
     * sufficient margin space
     */
    public static int LABEL_BUFFER = 6; 


    //local, descriptive configuration ids
    public static final String AXIS_LABEL_ID = "cs_axisLabel";
    public static final String AXIS_COLOR_ID = "cs_axisColor";
    public static final String SCI_NOTATION_ID = "cs_axisSciNotation";
    public static final String TICK_INTERVAL_CNT_ID = "cs_axisTickIntervalCount";
    public static final String TICK_LABEL_MAX_CHARS_ID = "cs_axisTickLabelMaxChars";
    public static final String AXIS_FONT_CSG_ID = "csg_axisFont";

    /**
     * Default constructor.
     */
    public AxisCSGroup() throws ConfigException {

	// Name and id are both the global id, and getCSGroup matches on name.
	this.setName(AXIS_CSG_ID);
	this.setId(AXIS_CSG_ID);
	this.setLabel("Axis");

	BooleanConfigSetting sciNotationCS = new BooleanConfigSetting(false);
	sciNotationCS.setId(SCI_NOTATION_ID);
	sciNotationCS.setLabel("Scientific Notation");
	this.addConfigSetting(sciNotationCS);

	ColorConfigSetting lineColorCS = new ColorConfigSetting();
	lineColorCS.setId(AXIS_COLOR_ID);
	lineColorCS.setLabel("Axis Color");
	this.addConfigSetting(lineColorCS);


	// The label restriction admits any text, including the empty default.
	TextConfigSetting axisLabelCS = new TextConfigSetting("",new TextConfigRestriction(".*", true));
	axisLabelCS.setLabel("Axis label");
	axisLabelCS.setId(AXIS_LABEL_ID);
	this.addConfigSetting(axisLabelCS);

	// Stored as text and read back through Integer.parseInt in getTickIntervalCount. A value that
	// is not a single int makes parseInt throw NumberFormatException.
	TextConfigSetting tickMarkCntCS = 
	    new TextConfigSetting("10", 
				  new TextConfigRestriction("^-?[0-9]+$", 
							    true));
	tickMarkCntCS.setLabel("# tick intervals");
	tickMarkCntCS.setId(TICK_INTERVAL_CNT_ID);
	this.addConfigSetting(tickMarkCntCS);

	// Parsed the same way in getTickLabelMaxChars. The default of 5 is below the 6 that validate
	// demands once scientific notation is on.
	TextConfigSetting tickLabelMaxCharCS = 
	    new TextConfigSetting("5", 
				  new TextConfigRestriction("^-?[0-9]+$", 
							    true));
	tickLabelMaxCharCS.setLabel("Max. chars on tick label");
	tickLabelMaxCharCS.setId(TICK_LABEL_MAX_CHARS_ID);
	this.addConfigSetting(tickLabelMaxCharCS);

	// Found later by name through getCSGroup, so this name must stay AXIS_FONT_CSG_ID.
	FontCSGroup axisFontGroup = new FontCSGroup();
	axisFontGroup.setId(AXIS_FONT_CSG_ID);
	axisFontGroup.setName(AXIS_FONT_CSG_ID);
	axisFontGroup.setLabel("Axis Font");
	this.addCSGroup(axisFontGroup);

	// The margin group reads label and tick sizes back from this group, so the back-reference must
	// be set before any getMinMargin call.
	AxisMarginCSGroup marginCSG = new AxisMarginCSGroup();
	marginCSG.setAxisCSGroup(this);

	this.addCSGroup(marginCSG);

	// The snapshot is taken last, so revert restores the fully built group with both child groups.
	this.cacheState();
    }






    /**
     * Return the {@link Color} setting in this CSGroup by calling
     * {@link #getConfigSetting()}.
     * 
     * @return The color of the axis line segment.
     */
    public Color getAxisColor() throws ConfigException {
	return ((ColorConfigSetting)getConfigSetting(AXIS_COLOR_ID)).getColor();
    }

    /**
     * Return the label used for this axis.
     *
     * @return The label.
     */
    public String getAxisLabel() throws ConfigException {
	return this.getConfigSetting(AXIS_LABEL_ID).getSelectedValue();
    }

    /**
     * Return the width and height of the axis label in pixels.
     *
     * @return Dimensions of axis label.
     */
    public int[] getAxisLabelDimensions(Graphics g) 
	throws ConfigException {
	// The font is set on g before the metrics are read, so the measurement uses the axis font. The
	// caller's Graphics keeps this font afterwards.
	g.setFont(this.getAxisFont());
	FontMetrics fontMetrics = g.getFontMetrics();
	TextConfigSetting axisLabelCS = 
	    (TextConfigSetting)this.getConfigSetting(AXIS_LABEL_ID);
	String axisLabel = axisLabelCS.getSelectedValue();
	int axisLabelWidth = fontMetrics.stringWidth(axisLabel);
	int axisLabelHeight = (int)(fontMetrics.getLineMetrics(axisLabel, g).getHeight());
	return new int[] {axisLabelWidth, axisLabelHeight};
    }

    /**
     * Return the font object used for this axis' labels
     */
    public Font getAxisFont() 
	throws ConfigException {
	return ((FontCSGroup)this.getCSGroup(AXIS_FONT_CSG_ID)).getFont();
    }

    /**
     * Return the font color object used for this axis' labels
     */
    public Color getAxisFontColor() 
	throws ConfigException {
	return ((FontCSGroup)this.getCSGroup(AXIS_FONT_CSG_ID)).getFontColor();
    }

    /**
     * Return the width and height of the tick labels that appear on this
     * axis.  The result is obtained by using the maximum number of tick label
     * chars as configured in this CSGroup and the font settings.
     *
     * @return Dimensions of tick label.
     */
    public int[] getTickLabelDimensions(Graphics g) 
	throws ConfigException {
	g.setFont(this.getAxisFont());
	FontMetrics fontMetrics = g.getFontMetrics();
	StringBuffer sampleTickLabel = new StringBuffer();
	// Worst-case width comes from 'x' repeated max-chars times; a setting of 5 measures "xxxxx".
	// The setting is reparsed on every pass of the loop.
	for (int i = 0; i < this.getTickLabelMaxChars(); i++) {
	    sampleTickLabel.append('x');
	}
	String sampleLabel = sampleTickLabel.toString();

	int tickLabelWidth = fontMetrics.stringWidth(sampleLabel);
	int tickLabelHeight = (int)(fontMetrics.getLineMetrics(sampleLabel, g).getHeight());
	return new int[] {tickLabelWidth, tickLabelHeight};
    }

    /**
     * Return the number of tick intervals used on this axis.
     *
     * @return tick interval count.
     */
    public int getTickIntervalCount() 
	throws ConfigException {
	return Integer.parseInt(this.getConfigSetting(TICK_INTERVAL_CNT_ID).getSelectedValue());
    }

    /**
     * Return the maximum number of characters that can appear in the 
     * tick label.
     *
     * @return Max allowed tick label chars.
     */
    public int getTickLabelMaxChars() 
    throws ConfigException {
	return Integer.parseInt(this.getConfigSetting(TICK_LABEL_MAX_CHARS_ID).getSelectedValue());
    }
    
    /**
     * Return true if the tick labels should be represented in scientific notation.
     *
     */
    public boolean isScientificNotation() {
	return ((BooleanConfigSetting)this.getConfigSetting(SCI_NOTATION_ID)).isSelected();    
    }


    /////////////////////////////////////////////////////////
    // In addition to validating the ConfigSettings in the
    // group, do data validation as well.
    @Override
    public void validate() throws ConfigException {
	// A null id means full validation, which is the only path that runs the scientific-notation
	// rule.
	validate(null);
    }

    @Override
    public void validate(String configSettingId) throws ConfigException {

	// Per-setting checks run first and throw before the cross-setting rule is tried.
	super.validate(configSettingId);

	// Validation still pending on this CSG
	if (null != configSettingId) { return ; }

	//if this axis is using scientific notation, we need at least 6 chars for the tick labels
	if (!isScientificNotation()) { return ; }

	// The rule only fires when scientific notation is selected and max chars is below 6, for
	// example 5.
	if (this.getTickLabelMaxChars() < 6) {
	    throw new ConfigException(this.getConfigSetting(SCI_NOTATION_ID).getLabel() + " requires " + this.getConfigSetting(TICK_LABEL_MAX_CHARS_ID).getLabel() + " to be at least '6'.");
	}

    }


    /**
     * Constructor used for cloning.
     */
    public AxisCSGroup(AxisCSGroup other) throws ConfigException {
	// Settings and child groups are cloned, so the cloned margin group still points at the source
	// axis group until it is re-linked below.
	super(other);

	// de-couple
	AxisMarginCSGroup marginCSG = (AxisMarginCSGroup)this.getCSGroup("csg_margin");
	marginCSG.setAxisCSGroup(this);    

    }

    @Override
    public Object clone() {
	AxisCSGroup clonedGroup = null;
	try {
	    // A ConfigException is only printed, and null is returned in that case.
	    clonedGroup = new AxisCSGroup(this);
	}
	catch (ConfigException ce) {
	    ce.printStackTrace();
	}
	return clonedGroup;
    }
}
