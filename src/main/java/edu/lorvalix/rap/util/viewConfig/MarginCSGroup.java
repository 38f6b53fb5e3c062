/*
 * A margin group built from two settings: a minimum size entered as integer text, and a required
 * single-select list choosing which side the margin is on. The side ids are the strings "0" to
 * "3". The getters parse the selected strings to ints, and orientationMatches compares the chosen
 * side code with another side code. The constructor adds both settings before calling cacheState.
 */
package edu.lorvalix.rap.util.viewConfig;

import java.awt.Graphics;

/**
 * CS Group for setting margin options
 */
public class MarginCSGroup extends CSGroup
{	
	public static final String MARGIN_CSG_ID = "csg_margin";
	public static final String MARGIN_ID = "cs_marginId";
	public static final String MIN_MARGIN_SIZE_ID = "cs_minMarginSize";
	
	/**
	 * The codes are chosen so that opposite sides differ by exactly 2: Top 0 and Bottom 2, Left 1
	 * and Right 3.
	 */
	public static final int TOP_MARGIN = 0;
	public static final int LEFT_MARGIN = 1;
	public static final int BOTTOM_MARGIN = 2;
	public static final int RIGHT_MARGIN = 3;
	
	public static final String TOP_MARGIN_STR = String.valueOf(TOP_MARGIN);
	public static final String LEFT_MARGIN_STR = String.valueOf(LEFT_MARGIN);
	public static final String BOTTOM_MARGIN_STR = String.valueOf(BOTTOM_MARGIN);
	public static final String RIGHT_MARGIN_STR = String.valueOf(RIGHT_MARGIN);
	
	/**
	 * This array runs parallel to the displays, so id "0" shows as "Top" and id "3" as "Right".
	 */
	private static final String []  _marginIdValues =
	{TOP_MARGIN_STR, LEFT_MARGIN_STR, BOTTOM_MARGIN_STR, RIGHT_MARGIN_STR};
	private static final String [] _marginIdDisplays = {"Top", "Left", "Bottom", "Right"};
	
	public MarginCSGroup() throws ConfigException
	{
		super();
		
		setName(MARGIN_CSG_ID);
		setId(MARGIN_CSG_ID);
		setLabel("Margin");
		
		TextConfigSetting minMarginCS =
			new TextConfigSetting("0", new TextConfigRestriction("^((-)?([0-9])+)?$", true));
		minMarginCS.setLabel("Min. margin size");
		minMarginCS.setId(MIN_MARGIN_SIZE_ID);
		addConfigSetting(minMarginCS);
		
		ConfigSetting marginCS = new ListConfigSetting(_marginIdValues, _marginIdDisplays,
				new ListConfigRestriction(ListConfigRestriction.SINGLE_SELECT, true));
		marginCS.setLabel("Margin position");
		marginCS.setId(MARGIN_ID);
		addConfigSetting(marginCS);
		
		cacheState();
	}
	
	/**
	 * Get the minimum margin size
	 * @param graphics not used
	 * @return the minimum margin size
	 */
	public int getMinMargin(Graphics graphics) throws ConfigException
	{
		// Integer.parseInt throws NumberFormatException if the selected text is empty or not an
		// integer.
		return Integer.parseInt(getConfigSetting(MIN_MARGIN_SIZE_ID).getSelectedValue());
	}
	
	public int getWhichMargin() throws ConfigException
	{
		return Integer.parseInt(getConfigSetting(MARGIN_ID).getSelectedValue());
	}

	/**
	 * @param marginId the margin side to test
	 * @return whether the margin given is in the same direction as the margin (Top/Bottom or Left/Right)
	 * @throws ConfigException
	 */
	public boolean orientationMatches(int marginId) throws ConfigException
	{
		// With Top (0) selected, marginId 2 gives diff 2, which is true. marginId 1 gives diff 1,
		// which is false.
		int diff = Math.abs(getWhichMargin() - marginId);

		return (diff == 0 || diff == 2);
	}
	
	public void validate() throws ConfigException {
		validate(null);
	}

	public MarginCSGroup(MarginCSGroup other) throws ConfigException
	{
		super(other);
	}
	
	public Object clone()
	{
		MarginCSGroup clonedGroup = null;
		
		try
		{
			// On failure, the trace is printed and clone returns null.
			clonedGroup = new MarginCSGroup(this);
		}
		catch (ConfigException ce)
		{
			ce.printStackTrace();
		}
		
		return clonedGroup;
	}
}
