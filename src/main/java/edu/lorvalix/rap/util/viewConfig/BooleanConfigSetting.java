/*
 * Models an on/off setting whose allowed and displayed values are the FALSE and TRUE ids of
 * BooleanConfigRestriction, with the starting value picked by the constructor flag. isSelected
 * reads the selected value back as a boolean, validate adds the restriction check to the base
 * checks, and clone goes through the copy constructor.
 */
package edu.lorvalix.rap.util.viewConfig;

import java.util.HashMap;
import java.util.Map;

/**
 * A special {@link ConfigSetting} class that represents simple on/off configurations.
 */
public class BooleanConfigSetting 
    extends ConfigSetting {

    public BooleanConfigSetting() {
	this(false);
    }

    public BooleanConfigSetting(boolean onByDefault) {
	super();
	this.setType(BooleanConfigSetting.class.getSimpleName());
	this.setRestriction(new BooleanConfigRestriction());

	Map allowedValuesMap = new HashMap();
	String[] avIds = new String[] { BooleanConfigRestriction.FALSE,
					BooleanConfigRestriction.TRUE };
	// The same two-element array serves as both key and value, and also as the displayed values,
	// so FALSE is listed first.
	allowedValuesMap.put(avIds, avIds);
	this.setAllowedValuesMap(allowedValuesMap);
	this.setDisplayedValues(avIds);
	// For example, true gives a single initial selection of TRUE.
	String selectedValue = (onByDefault == true) ? BooleanConfigRestriction.TRUE : BooleanConfigRestriction.FALSE;
	this.setInitialSelectedValues(new String[] {selectedValue});
    }

    /**
     * Constructor used for cloning.
     */
    public BooleanConfigSetting(BooleanConfigSetting other)
	throws ConfigException {
	super(other);
    }

    /**
     * Return true if this {@link BooleanConfigSetting} is selected (i.e., 'on').
     */
    public boolean isSelected() {
	boolean selected = false;
	try {
	    // Trimming lets a TRUE padded with spaces count as on; a null value or a ConfigException
	    // gives false.
	    selected = (null != this.getSelectedValue() &&
			this.getSelectedValue().trim().equals(BooleanConfigRestriction.TRUE));
	}
	catch (ConfigException ce) {
	    ce.printStackTrace();
	}
	return selected;
    }

    @Override
    public void validate() throws ConfigException {
	super.validate();
	BooleanConfigRestriction res = (BooleanConfigRestriction)this.getRestriction();
	// The restriction checks all selected values, not just the first.
	if (! res.isValid(this.getSelectedValues())) {
	    throw new ConfigException(this.getLabel() + ": " + res.getRestrictionMessage());
	}
    }


    @Override
    public Object clone() {
	BooleanConfigSetting clonedCS = null;

	try {
	    clonedCS = new BooleanConfigSetting(this);
	}
	catch (ConfigException ce) {
	    ce.printStackTrace();
	}
	// Null if the copy constructor threw.
	return clonedCS;
    }
}
