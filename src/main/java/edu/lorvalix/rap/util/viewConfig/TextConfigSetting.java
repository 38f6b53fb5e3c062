package edu.lorvalix.rap.util.viewConfig;

import java.util.HashMap;
import java.util.Map;

/**
 * A generic class used to store information like user input text, selected colors, etc.  Simply
 * stores strings with some convenience methods.
 * 
 */
public class TextConfigSetting extends ConfigSetting {
	/////////////////////////////////////////////
	// Constructors
	/////////////////////////////////////////////
	public TextConfigSetting() {
		setType("TextConfigSetting");
	}
	public TextConfigSetting(String defaultValue,TextConfigRestriction restriction) {
		this();
		setRestriction(restriction);
		// A null or blank default leaves no allowed or displayed values set.
		if ((null != defaultValue) && (0 < defaultValue.trim().length())) {
			Map allowedValuesMap=new HashMap();
			// The array is both key and value, so lookups depend on this exact array instance.
			allowedValuesMap.put(new String[] {defaultValue},new String[] {defaultValue});
			setAllowedValuesMap(allowedValuesMap);
			setDisplayedValues(new String[] {defaultValue});
			setInitialSelectedValues(getDisplayedValues());
		}
	}

	/** copy-constructor */
	public TextConfigSetting(TextConfigSetting other) throws ConfigException {
		super(other);
		_columns=other._columns;
	}
	
	/////////////////////////////////////////////
	// Property mgmt methods
	/////////////////////////////////////////////	
	/** number of columns to use in ui */
	private int _columns=10;
	/** 
	 * @return the number of columns to use in GUI
	 */
	public int getColumns() {
		return _columns;
	}
	
	
	/**
	 * Sets the number of columns to use in GUI
	 */
	public void setColumns(int columns) {
		_columns = columns;
	}
	
	/////////////////////////////////////////////
	// Core methods
	/////////////////////////////////////////////
	/**
	 * Same as super except that the allowed and displayed values are replaced by the selected values.
	 * @see edu.lorvalix.rap.util.viewConfig.ConfigSetting#setSelectedValues(String[])
	 */
	public void setSelectedValues(String[] sv) {
		// Whatever is entered becomes the only allowed and displayed value, replacing the previous
		// one.
		super.setSelectedValues(sv);
		Map allowedValuesMap=getAllowedValuesMap();
		allowedValuesMap.clear();
		allowedValuesMap.put(sv,sv);
		setDisplayedValues(sv);
	}
	
	
	/**
	 * @see edu.lorvalix.rap.util.viewConfig.ConfigSetting#validate()
	 */
	public void validate() throws ConfigException {
		// Base checks run first; the regular expression check follows, and its message is prefixed
		// with the label.
		super.validate();
		// text entered must conform to regular expressions
		TextConfigRestriction res=(TextConfigRestriction)getRestriction();
		if (!res.isValid(getSelectedValue())) {
			throw new ConfigException(getLabel()+": "+res.getRestrictionMessage());
		}
	}

	/**
	 * Standard cloneable method.
	 * @see edu.lorvalix.rap.util.viewConfig.ConfigSetting#clone()
	 */
	public Object clone() {
		// Returns null, after printing the stack trace, if the copy constructor throws.
		TextConfigSetting clonedCS=null;
		try {
			clonedCS=new TextConfigSetting(this);
		} catch (ConfigException ce) {
			ce.printStackTrace();
		}
		return clonedCS;
	}	

}
