/*
 * Holds the styling for range rings: color, line width, ring count, radius step in km, and
 * optional azimuth lines with a starting azimuth and a count. Every numeric value is kept as a
 * text setting whose default must pass the regular-expression restriction it is created with. Each
 * numeric getter parses the selected string on demand, so text that does not parse throws when it
 * is read. getStroke turns the parsed width into a plain solid stroke.
 */
package edu.lorvalix.rap.util.viewConfig;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Stroke;

/**
 * This class encapsulates the style information for displaying a range-rings.
 * 
 */
public class RangeRingsCSGroup extends CSGroup {
	/////////////////////////////////////
	// Constants
	/////////////////////////////////////
	public static final String RANGE_RINGS_CSG_ID="csg_range_rings";
	public static final String RANGE_RINGS_COLOR_ID="cs_rangeRingsColor";
	public static final String RANGE_RINGS_LINE_WIDTH_ID="cs_rangeRingsLineWidth";
	public static final String RANGE_RINGS_NUM_RINGS_ID="cs_rangeRingsNumRings";
	public static final String RANGE_RINGS_RADIUS_INCR_ID="cs_rangeRingsRadiusIncr";	
	public static final String RANGE_RINGS_DISPLAY_AZ_LINES_ID="cs_rangeRingsDisplayAzLines";
	public static final String RANGE_RINGS_START_AZ_ID="cs_rangeRingsStartAz";
	public static final String RANGE_RINGS_NUM_AZ_LINES_ID="cs_rangeRingsNumAzLines";

	/////////////////////////////////////
	// Constructors
	/////////////////////////////////////
	public RangeRingsCSGroup() throws ConfigException {
		setName(RANGE_RINGS_CSG_ID);
		setLabel("Range Rings");
		
		ColorConfigSetting line_color_cs=new ColorConfigSetting();
		line_color_cs.setId(RANGE_RINGS_COLOR_ID);
		line_color_cs.setLabel("Line and text color:");
		addConfigSetting(line_color_cs);
		
		// Float.toString(1) gives "1.0", which ONLY_DOUBLES accepts: an optional minus, digits, an
		// optional dot and at least one trailing digit.
		TextConfigSetting line_width_cs=new TextConfigSetting(Float.toString(1),
				new TextConfigRestriction(TextConfigRestriction.ONLY_DOUBLES,true));
		line_width_cs.setId(RANGE_RINGS_LINE_WIDTH_ID);
		line_width_cs.setLabel("Line width:");
		addConfigSetting(line_width_cs);		
		
		// ONLY_NONNEG_DIGITS matches digits only, so "4" passes while "-1" or "4.5" fail
		// validation. This keeps signs and decimals out of the input to parseInt in getNumRings.
		TextConfigSetting num_rings_cs=new TextConfigSetting(Integer.toString(4),
				new TextConfigRestriction(TextConfigRestriction.ONLY_NONNEG_DIGITS,true));
		num_rings_cs.setId(RANGE_RINGS_NUM_RINGS_ID);
		num_rings_cs.setLabel("Number of rings to draw:");
		addConfigSetting(num_rings_cs);
		
		// Double.toString(100) yields "100.0", so the default step is 100 km.
		TextConfigSetting radius_incr_cs=new TextConfigSetting(Double.toString(100),
				new TextConfigRestriction(TextConfigRestriction.ONLY_DOUBLES,true));
		radius_incr_cs.setId(RANGE_RINGS_RADIUS_INCR_ID);
		radius_incr_cs.setLabel("Radius increment in km:");
		addConfigSetting(radius_incr_cs);
		
		BooleanConfigSetting display_az_lines_cs=new BooleanConfigSetting(false);
		display_az_lines_cs.setId(RANGE_RINGS_DISPLAY_AZ_LINES_ID);
		display_az_lines_cs.setLabel("Display azimuth lines:");
		addConfigSetting(display_az_lines_cs);		
		
		TextConfigSetting start_az_cs=new TextConfigSetting(Double.toString(45.0),
				new TextConfigRestriction(TextConfigRestriction.ONLY_DOUBLES,true));
		start_az_cs.setId(RANGE_RINGS_START_AZ_ID);
		start_az_cs.setLabel("Starting azimuth for azimuth lines in degrees (this is also the line where the range labels will appear):");
		addConfigSetting(start_az_cs);
		
		TextConfigSetting num_az_lines_cs=new TextConfigSetting(Integer.toString(4),
				new TextConfigRestriction(TextConfigRestriction.ONLY_NONNEG_DIGITS,true));
		num_az_lines_cs.setId(RANGE_RINGS_NUM_AZ_LINES_ID);
		num_az_lines_cs.setLabel("Number of azimuth lines to draw:");
		addConfigSetting(num_az_lines_cs);
		
		cacheState();
	}
	

	/////////////////////////////////////
	// functional methods
	/////////////////////////////////////
	
	public Color getColor() throws ConfigException {
		ColorConfigSetting line_color_cs=(ColorConfigSetting)getConfigSetting(RANGE_RINGS_COLOR_ID);
		return line_color_cs.getColor();
	}
	public float getLineWidth() throws ConfigException {
		// Float.parseFloat throws NumberFormatException on text it cannot parse, such as an empty
		// string.
		return Float.parseFloat(getSelectedValue(RANGE_RINGS_LINE_WIDTH_ID));
	}
	public Stroke getStroke() throws ConfigException {
		// Builds a solid stroke with butt caps and round joins. Unlike PolyLineCSGroup.getStroke,
		// it has no dash pattern.
		return new BasicStroke(getLineWidth(),BasicStroke.CAP_BUTT,BasicStroke.JOIN_ROUND);		
	}
	public int getNumRings() throws ConfigException {
		// A value above Integer.MAX_VALUE passes the digit-only restriction but makes parseInt
		// throw NumberFormatException.
		return Integer.parseInt(getSelectedValue(RANGE_RINGS_NUM_RINGS_ID));
	}
	public double getRadiusIncrKm() throws ConfigException {
		// The value is parsed as a double, so ONLY_DOUBLES lets fractional increments such as
		// "12.5" through.
		return Double.parseDouble(getSelectedValue(RANGE_RINGS_RADIUS_INCR_ID));
	}
	public boolean displayAzLines() throws ConfigException {
		return ((BooleanConfigSetting)getConfigSetting(RANGE_RINGS_DISPLAY_AZ_LINES_ID)).isSelected();
	}	
	public double getStartAz() throws ConfigException {
		return Double.parseDouble(getSelectedValue(RANGE_RINGS_START_AZ_ID));
	}
	public int getNumAzLines() throws ConfigException {
		// Uses the same digit-only restriction as the ring count, so an oversized number fails
		// only here, when it is parsed.
		return Integer.parseInt(getSelectedValue(RANGE_RINGS_NUM_AZ_LINES_ID));
	}
	

	/////////////////////////////////////
	// CSGroup methods
	/////////////////////////////////////

	/** Copy constructor. */
	public RangeRingsCSGroup(RangeRingsCSGroup other) throws ConfigException {
		super(other);
	}

	public Object clone() {
		RangeRingsCSGroup clonedGroup=null;
		try {
			clonedGroup=new RangeRingsCSGroup(this);
		} catch (ConfigException ce) {
			ce.printStackTrace();
		}
		return clonedGroup;
	}
	
}
