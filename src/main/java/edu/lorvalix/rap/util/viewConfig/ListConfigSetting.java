/*
 * A setting whose choices are kept as parallel id and label arrays, stored as the single entry of
 * an allowed-values map that maps the id array to the label array. The constructor seeds that map
 * and selects the first entry. addEntry and deleteEntry rebuild the map from edited copies of both
 * arrays, then restore the displayed and selected values. validate runs the inherited checks
 * first, then the list restriction's check against the displayed values.
 */
package edu.lorvalix.rap.util.viewConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A ConfigSetting implementation for handling
 * any list of values
 */

public class ListConfigSetting extends ConfigSetting
{
	//
	//Constructors
	//
	
	public ListConfigSetting()
	{
	}
	
	/**
	 * Both arrays must be non-null and of equal length, or a RuntimeException is thrown. An empty
	 * pair is accepted but leaves nothing selected.
	 */
	public ListConfigSetting(String[] listIds, String listDisplays[], ListConfigRestriction restriction)
	{
		if (listIds != null && listDisplays != null && listIds.length == listDisplays.length)
		{
			setType("ListConfigSetting");
			setRestriction(restriction);
			
			// A new map with one entry, keyed by the whole id array, is what the base class reads
			// the allowed ids and labels from.
			Map allowedValuesMap = new HashMap();
			allowedValuesMap.put(listIds, listDisplays);
			setAllowedValuesMap(allowedValuesMap);
			
			setDisplayedValues(getAllowedValues());
			if (getDisplayedValues().length > 0)
				setInitialSelectedValues(new String []{getDisplayedValues()[0]});
		}
		else
		{
			throw new RuntimeException("ListConfigSetting must have listIds and "
													   + "listDisplays with the same "
													   + "number of members.");
		}
	}
	
	public ListConfigSetting(ListConfigSetting other) throws ConfigException
	{
		super(other);
	}
	
	/**
	 * Add an entry to the list
	 * @param id the id to use
	 * @param label the label associated with the id
	 * @param index the index to insert at (-1 for end)
	 */
	public void addEntry(String id, String label, int index)
	{
		// Selections are read before the map is replaced, so they can be put back at the end.
		String[] selValues = getSelectedValues();
		List allowedValueIdList = new ArrayList(Arrays.asList(getAllowedValues()));
		List allowedValueLabelList = new ArrayList(Arrays.asList(getAllowedValueLabels()));
		
		// An index of -1, or one past the end, appends the entry. For example, with 4 entries and
		// index 9, the entry is inserted at position 4.
		if (index == -1 || index >= allowedValueIdList.size())
			index = allowedValueIdList.size();
		
		// Inserting at the same index in both lists keeps each id paired with its label.
		allowedValueIdList.add(index, id);
		allowedValueLabelList.add(index, label);
		
		String[] allowedValueIds = (String[])allowedValueIdList.toArray(new String[0]);
		String[] allowedValueLabels = (String[])allowedValueLabelList.toArray(new String[0]);
		
		//Rebuild all our map values
		Map newAllowedValuesMap = new HashMap();
		newAllowedValuesMap.put(allowedValueIds, allowedValueLabels);
		setAllowedValuesMap(newAllowedValuesMap);
		
		//But retain our initial selections
		setDisplayedValues(allowedValueIds);
		setSelectedValues(selValues);
	}
	
	public void addEntry(String id, String label)
	{
		addEntry(id, label, -1);
	}
	
	/**
	 * Deletes an entry by ID
	 * @param id the ID of the entry
	 */
	public void deleteEntry(String id)
	{
		List idsList = new ArrayList(Arrays.asList(getAllowedValues()));
		List labelsList = new ArrayList(Arrays.asList(getAllowedValueLabels()));
		
		// An id that is not present leaves the setting unchanged.
		int index = idsList.indexOf(id);
		if (index == -1)
			return;
		
		// Removing the same position from both lists keeps ids and labels aligned.
		idsList.remove(index);
		labelsList.remove(index);
		
		Map allowedValuesMap = new HashMap();
		allowedValuesMap.put((String[])idsList.toArray(new String[0]), 
									  (String[])labelsList.toArray(new String[0]));
		
		setAllowedValuesMap(allowedValuesMap);
		
		List displayedValuesList = new ArrayList(Arrays.asList(getDisplayedValues()));
		// The deleted id is also dropped from the displayed and selected values, so neither refers
		// to an entry that no longer exists.
		if (displayedValuesList.contains(id))
		{
			displayedValuesList.remove(id);
		}
		List selValuesList = new ArrayList(Arrays.asList(getSelectedValues()));
		if (selValuesList.contains(id))
		{
			selValuesList.remove(id);
		}
		
		setAllowedValuesMap(allowedValuesMap);
		
		setDisplayedValues((String[])displayedValuesList.toArray(new String[0]));
		setSelectedValues((String[])selValuesList.toArray(new String[0]));
	}
	
	/**
	 * Validate that the option follow the restriction
	 * @throws ConfigException if it doesn't
	 */
	public void validate() throws ConfigException
	{
		super.validate();
		
		// This cast requires the restriction to be a ListConfigRestriction. For a single-select
		// restriction, two selected values fail, and the restriction's message is added to the
		// label.
		ListConfigRestriction res = (ListConfigRestriction)getRestriction();
		if (!res.isValid(getSelectedValues(), getDisplayedValues()))
			throw new ConfigException(getLabel() + ": " + res.getRestrictionMessage());
	}

	public Object clone()
	{
		ListConfigSetting clonedCS = null;
		
		try
		{
			// On failure, the trace is printed and null is returned.
			clonedCS = new ListConfigSetting(this);
		}
		catch (ConfigException ce)
		{
			ce.printStackTrace();
		}
		
		return clonedCS;
	}
}
