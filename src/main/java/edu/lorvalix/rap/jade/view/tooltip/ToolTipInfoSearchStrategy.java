package edu.lorvalix.rap.jade.view.tooltip;

import edu.lorvalix.rap.jade.appcore.JadeXMLizable;

import java.util.List;

/**
* Basic Strategy for searching through lists of ToolTipInfos for
* ones that contain a poi that is "close enough" to the screen
* point.
*/
//=====================================================================================================================
public interface ToolTipInfoSearchStrategy extends JadeXMLizable
{
	/**
	* Searches the list of toolTipInfos for a match. If no entries are found, then the implementation should
	* return null, if any entries are found, then the implementation should return a list with at least one entry.
	*
	* @param screenX The screen x at which to search.
	* @param screenY The screen y at which to search.
	* @param listeners The toolTipInfo listeners to search.
	* @return the matching ToolTipInfo entries, or null if there are none.
	*/
	public List<ToolTipInfo> searchForToolTipInfos(final int screenX, final int screenY, final List<ToolTipInfo> listeners[][]);
	/**
	 * This is the flat-list form of the search and keeps the same contract: null when nothing
	 * matches, otherwise a list with at least one entry.
	 */
	public List<ToolTipInfo> searchForToolTipInfos(final int screenX, final int screenY, final List<ToolTipInfo> toolTipInfos);

	// Useful statics
	//=================================================================================================================
		
	final static public String TOOLTIPINFOSEARCHSTRATEGY_ELEMENT = "ToolTipInfoSearchStrategy";
	
	//=================================================================================================================
}
//=====================================================================================================================
