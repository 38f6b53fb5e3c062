/*
 * Holds the style of a poly line as a set of settings: color, whether points are connected, width,
 * dash pattern, and two span limits in km that are created invisible. Getters read the selected
 * string of each setting and convert it. Static tables translate between the strings shown in the
 * lists and the float widths and dash arrays. getStroke combines the width and pattern into a
 * BasicStroke, and PlotCSGroup embeds this group to color its markers.
 */
package edu.lorvalix.rap.util.viewConfig;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Stroke;
import java.util.HashMap;
import java.util.Map;

/**
 * This class encapsulates the style information for displaying a poly line.
 * 
 */
public class PolyLineCSGroup extends CSGroup {
	/////////////////////////////////////
	// Constants
	/////////////////////////////////////
	public static final String POLYLINE_CSG_ID="csg_polyline";
	public static final String POLYLINE_CONNECT_POINTS_ID="cs_polylineConnectPoints";
	public static final String POLYLINE_COLOR_ID="cs_polylineColor";
	public static final String POLYLINE_THICKNESS_ID="cs_polylineThickness";
	public static final String POLYLINE_PATTERN_ID="cs_polylinePattern";	
	public static final String POLYLINE_MIN_KM_SPAN_ID="cs_polylineMinKmSpan";
	public static final String POLYLINE_MAX_KM_SPAN_ID="cs_polylineMaxKmSpan";
	private static float[] _thicknessArray={1, 2, 3 ,4, 5, 6, 7};
	/**
	 * The static block below fills this with String.valueOf of each float, giving "1.0" through
	 * "7.0". These strings are both the list entries and the values that getLineThickness parses
	 * back.
	 */
	private static final String[] _lineThicknessValues=new String[_thicknessArray.length];
	static {
		for (int i=0;i<_thicknessArray.length;++i) {
			_lineThicknessValues[i]=String.valueOf(_thicknessArray[i]);
		}
	}

	/**
	 * A null pattern stands for a solid line, and getStroke tests for null to choose the
	 * BasicStroke constructor that takes no dash array.
	 */
	public static final float[] SOLID=null;
	public static final float[] DASH_LARGE={10, 10};
	public static final float[] DASH_STANDARD={6, 6};
	public static final float[] DASH_SMALL={2, 2};
	public static final String SOLID_STR="Solid";
	public static final String DASH_LARGE_STR="Dashed, large";
	public static final String DASH_STANDARD_STR="Dashed";
	public static final String DASH_SMALL_STR="Dashed, small";
	private static final String[] _patternNames=
		{SOLID_STR,DASH_LARGE_STR,DASH_STANDARD_STR,DASH_SMALL_STR};
	
	// used to map selected values to a dash pattern
	private static Map<String,float[]> _patternNamesToFloats=new HashMap<String,float[]>();
	static {
		// Solid maps to null, so getLinePattern returns null both for Solid and for any name
		// missing from this map.
		_patternNamesToFloats.put(SOLID_STR, SOLID);
		_patternNamesToFloats.put(DASH_LARGE_STR, DASH_LARGE);
		_patternNamesToFloats.put(DASH_STANDARD_STR, DASH_STANDARD);
		_patternNamesToFloats.put(DASH_SMALL_STR, DASH_SMALL);
	}
	
	
	/////////////////////////////////////
	// Constructors
	/////////////////////////////////////
	public PolyLineCSGroup() throws ConfigException {
		setName(PolyLineCSGroup.POLYLINE_CSG_ID);
		setLabel("Poly Line");
		
		// color
		ColorConfigSetting lineColorCS=new ColorConfigSetting();
		lineColorCS.setId(POLYLINE_COLOR_ID);
		lineColorCS.setLabel("Line color:");
		addConfigSetting(lineColorCS);
		
		// connect
		BooleanConfigSetting connectPointsCS=new BooleanConfigSetting(true); // connect points by default
		connectPointsCS.setId(POLYLINE_CONNECT_POINTS_ID);
		connectPointsCS.setLabel("Connect points:");
		addConfigSetting(connectPointsCS);
		
		// thickness
		ListConfigSetting lineThicknessCS=new ListConfigSetting(_lineThicknessValues,_lineThicknessValues,
				new ListConfigRestriction(ListConfigRestriction.SINGLE_SELECT,true));
		lineThicknessCS.setLabel("Line width:");
		lineThicknessCS.setId(POLYLINE_THICKNESS_ID);
		lineThicknessCS.setInitialSelectedValue(_lineThicknessValues[0]);
		addConfigSetting(lineThicknessCS);	
		
		// pattern
		ListConfigSetting linePatternCS=new ListConfigSetting(_patternNames,_patternNames,
				new ListConfigRestriction(ListConfigRestriction.SINGLE_SELECT,true));
		linePatternCS.setLabel("Line pattern:");
		linePatternCS.setId(POLYLINE_PATTERN_ID);
		linePatternCS.setInitialSelectedValue(_patternNames[0]);
		addConfigSetting(linePatternCS);
		
		// min/max span settings
		TextConfigSetting minSpanInKmCS=new TextConfigSetting(Integer.toString(0),new TextConfigRestriction(TextConfigRestriction.ONLY_INTEGERS,true));
		minSpanInKmCS.setLabel("Minimum distance across screen in km that lines are displayed");
		minSpanInKmCS.setVisibility(false);
		minSpanInKmCS.setId(POLYLINE_MIN_KM_SPAN_ID);
		addConfigSetting(minSpanInKmCS);
		
		TextConfigSetting maxSpanInKmCS=new TextConfigSetting(Integer.toString(0),
				new TextConfigRestriction(TextConfigRestriction.ONLY_INTEGERS,true));
		maxSpanInKmCS.setLabel("Maximum distance across screen in km that lines are displayed");
		maxSpanInKmCS.setVisibility(false);
		maxSpanInKmCS.setId(POLYLINE_MAX_KM_SPAN_ID);
		addConfigSetting(maxSpanInKmCS);
		
		cacheState();
	}
	

	/////////////////////////////////////
	// functional methods
	/////////////////////////////////////

	public boolean hasMaxSpanInKm() throws ConfigException {
		// The stored default of 0 makes this false. Any other integer makes it true, including a
		// negative one, since ONLY_INTEGERS accepts a leading minus.
		return getMaxSpanInKm()!=0;
	}

	public int getMaxSpanInKm() throws ConfigException {
		// Integer.parseInt throws NumberFormatException if the selected text is not an integer,
		// for example an empty string.
		return Integer.parseInt(getSelectedValue(POLYLINE_MAX_KM_SPAN_ID));
	}
	
	public boolean hasMinSpanInKm() throws ConfigException {
		return getMinSpanInKm()!=0;
	}	

	public int getMinSpanInKm() throws ConfigException {
		return Integer.parseInt(getSelectedValue(POLYLINE_MIN_KM_SPAN_ID));
	}

	public boolean connectPoints() {
		return ((BooleanConfigSetting)getConfigSetting(POLYLINE_CONNECT_POINTS_ID)).isSelected();
	}
	

	/////////////////////////////////////
	// line paint
	/////////////////////////////////////
	public Color getLineColor() throws ConfigException {
		return ((ColorConfigSetting)getConfigSetting(POLYLINE_COLOR_ID)).getColor();
	}
	public void setLineColor(Color color) {
		// Writes the color as decimal "r,g,b", for example "255,0,0" for red. The alpha component
		// is not stored.
		String colorStr=color.getRed()+","+color.getGreen()+","+color.getBlue();
		getConfigSetting(POLYLINE_COLOR_ID).setSelectedValue(colorStr);
	}
	
	
	/////////////////////////////////////
	// line thickness
	/////////////////////////////////////
	public float getLineThickness() throws ConfigException {
		return Float.parseFloat(getConfigSetting(POLYLINE_THICKNESS_ID).getSelectedValue());
	}
	public void setLineThickness(float thickness) {
		// Concatenating a float yields its Float.toString form, so 3 becomes "3.0", which matches
		// the list entries built from _thicknessArray.
		getConfigSetting(POLYLINE_THICKNESS_ID).setSelectedValue(thickness+"");
	}
	
	
	/////////////////////////////////////
	// line pattern
	/////////////////////////////////////
	public float[] getLinePattern() throws ConfigException {
		// Looks up the selected name in the pattern map. A name that is not in the map yields
		// null, which getStroke treats as solid.
		return _patternNamesToFloats.get(getPatternName());
	}
	public void setLinePattern(String linePattern) {
		getConfigSetting(POLYLINE_PATTERN_ID).setSelectedValue(linePattern);
	}
	public String getPatternName() throws ConfigException {
		return getConfigSetting(POLYLINE_PATTERN_ID).getSelectedValue();
	}
	public static Map getPatterns() {
		// Returns the class-wide map itself, shared by every instance, rather than a copy.
		return _patternNamesToFloats;
	}
	public static float[] getThicknesses() {
		return _thicknessArray;
	}
	

	/////////////////////////////////////
	// CSGroup methods
	/////////////////////////////////////

	/** Copy constructor. */
	public PolyLineCSGroup(PolyLineCSGroup other) throws ConfigException {
		super(other);
	}

	public Object clone() {
		PolyLineCSGroup clonedGroup=null;
		try {
			clonedGroup=new PolyLineCSGroup(this);
		} catch (ConfigException ce) {
			// If the copy constructor fails, the stack trace is printed and null is returned.
			ce.printStackTrace();
		}
		return clonedGroup;
	}
	
	public Stroke getStroke() throws ConfigException {
		// With a pattern, the dash array alternates painted and skipped lengths, so DASH_STANDARD
		// paints 6 units and then skips 6. The miter limit and the dash phase are both 1.0. Both
		// branches use butt caps and round joins.
		if (null==getLinePattern()) {
			return new BasicStroke(getLineThickness(),BasicStroke.CAP_BUTT,BasicStroke.JOIN_ROUND);
		} else {
			return new BasicStroke(getLineThickness(),BasicStroke.CAP_BUTT,BasicStroke.JOIN_ROUND,
					1.0f,getLinePattern(),1.0f);
		}
	}
}
