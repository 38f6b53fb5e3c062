package edu.lorvalix.rap.util.viewConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * Represents a restriction on a list ConfigSetting.
 * Can restrict based on number of selections
 */

public class ListConfigRestriction extends ConfigRestriction
{
	/**
	 * Each text is both a valid restriction key and the message shown for it.
	 * setSelectionRestriction accepts only these three, matched by equals.
	 */
	public static String SINGLE_SELECT = "Cannot select multiple values";
	public static String MULTI_SELECT = "[No restrictions apply]";
	public static String SEQUENTIAL_SELECT = "Can only select sequential values";
	
	protected static List _listRestrictions = new ArrayList();
	
	static
	{
		_listRestrictions.add(SINGLE_SELECT);
		_listRestrictions.add(MULTI_SELECT);
		_listRestrictions.add(SEQUENTIAL_SELECT);
	}
	
	private String _selectionRestriction = MULTI_SELECT;
		
	public ListConfigRestriction()
	{
		super("list");
		// Starts as the MULTI_SELECT text, the default restriction.
		_restrictionMessage = getSelectionRestriction();
		
		//Default to no value required
		setValueRequired(false);
	}
	
	public ListConfigRestriction(String listRestriction, boolean valueRequired) throws ConfigException
	{
		this();
		
		setSelectionRestriction(listRestriction);
		setValueRequired(valueRequired);
	}
	
	/**
	 * Set the selection restriction; it must be one
	 * of the known list restrictions
	 */
	public void setSelectionRestriction(String restriction) throws ConfigException
	{
		if (!_listRestrictions.contains(restriction))
			throw new ConfigException("Restriction " + restriction
												+ " is not a valid List restriction.");
		
		_selectionRestriction = restriction;
	}
	
	public String getSelectionRestriction()
	{
		return _selectionRestriction;
	}
	
	/**
	 * Validate the selected values of the restriction
	 * 
	 * @param selectedValues the values to check
	 * @param displayedValues all the possible values of the list
	 * @return true if the values follow the restriction, false otherwise
	 */
	public boolean isValid(String[] selectedValues, String[] displayedValues)
	{
		boolean isValid = true;
		// Reset on every call so a message from an earlier failed check does not linger.
		_restrictionMessage = getSelectionRestriction();
		
		// An empty selection skips the count rules. It fails only when a value is required.
		if (selectedValues.length == 0)
		{
			if (valueRequired())
			{
				_restrictionMessage = "A value is required";
				return false;
			}
			else
			{
				return true;
			}
		}
								
		//If they can only select one
		if (getSelectionRestriction().equals(ListConfigRestriction.SINGLE_SELECT))
		{
			if (selectedValues.length > 1)
				isValid = false;
		}
		else if (getSelectionRestriction().equals(ListConfigRestriction.SEQUENTIAL_SELECT))
		{
			try
			{
				// The selection must match a contiguous run of displayed values, in order,
				// starting at the first selected one. With displayed A,B,C, the selection B,C
				// passes and A,C fails. An unknown first value leaves the index at -1, and a run
				// past the end overruns the array. Either one throws and is caught as invalid.
				String firstSelValue = selectedValues[0];
				int displayedValIndex = -1;
				//Get the first selected value index (if there's more than one)
				//in the full list of all values
				for (int d=0; d<displayedValues.length; d++)
				{
					if (displayedValues[d].equals(firstSelValue))
					{
						displayedValIndex = d;
						break;
					}
				}
			
				//Verify that it follows sequentially from the first value
				for (int i=0; i<selectedValues.length; i++)
				{
					if (!selectedValues[i].equals(displayedValues[displayedValIndex]))
					{
						isValid = false;
						break;
					}
					
					displayedValIndex++;
				}		
			}
			catch (Exception e)
			{
				e.printStackTrace();
				isValid = false;
			}
		}
	
		return isValid;	
	}
	
	public boolean equals(Object o)
	{
		if (!super.equals(o))
			return false;
		
		if (!(o instanceof ListConfigRestriction))
			return false;

		ListConfigRestriction other = (ListConfigRestriction)o;
		
		// Also requires the superclass fields to match.
		return getSelectionRestriction().equals(other.getSelectionRestriction());
	}
	
	public String toString()
	{
		return super.toString() + ", selection restriction=" + getSelectionRestriction();
	}
}
