package edu.lorvalix.rap.util.viewConfig;

import edu.lorvalix.rap.util.misc.EqualsUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

/**
 * A ConfigSetting defines a valid configuration for a particular configuration drawing 
 * data from strings and allowing users to choose which options to use when loading 
 * a configuration. 
 *  
 */
public class ConfigSetting {
    
    // region Static Fields
    
    
    private static final Random RANDOM = new Random();

    /**
     * These are the strings getType is compared against to pick a subclass cast; setType does not
     * enforce them.
     */
    public static final String TEXT_CS = "TextConfigSetting";

    public static final String LIST_CS = "ListConfigSetting";

    public static final String BOOLEAN_CS = "BooleanConfigSetting";
    
    // endregion
    
    // region Attributes

    /** The type of this ConfigSetting, which must match a subclass of ConfigSetting. */
    public String _type;
    
    /** The id of this ConfigSetting.  */
    public String _id;
    
    /** Flag controlling the visibility of this ConfigSetting.  */
    public boolean _isVisible = true;
    
    /** The label to be displayed when working with this ConfigSetting  */
    public String _label;
    
    /** A ConfigRestriction for this ConfigSetting, if any. */
    public ConfigRestriction _restriction;
    
    /** 
     * A Map of the allowed values of this ConfigSetting, indexed by the internal ID.
     * The values of the map are String lists.  
     */
    private Map _allowedValuesMap = new HashMap();
    
    /** An array of the displayed values of this ConfigSetting. */
    private String[] _displayedValues = new String[] { };
    
    
    /** An array of the selected values of this ConfigSetting. */
    private String[] _selectedValues = new String[] { };

    /** An array of the initially selected values of this ConfigSetting. */
    private String[] _initialSelectedValues = new String[] { };
    
    /** 
     * The help string for this ConfigSetting.  The value of the <code>helpType</code> 
     * attribute determines how this attribute should be interpreted.
     */
    private String _helpString;
    
    //region Help Types
    /** Element name for String passed to display to provide additional description of a ConfigSetting. */
    public static final String HELP_ELEMENT = "Help";

    /** Attribute label for the help type attribute, which labels the string as either text or a URL. */
    public static final String HELP_TYPE_ATTRIB = "helpType";

    /** Value indicating the help string should be interpreted as a URL. */
    public static final String URL_HELP_TYPE = "URL";

    /** Value indicating the help string should be interpreted as text. */
    public static final String TEXT_HELP_TYPE = "Text";
    
    /**
     * Help strings are treated as text until setHelpType changes this.
     */
    private String _helpStringType = TEXT_HELP_TYPE;
    // endregion
    
    // endregion
    
    // region Protected Methods 
    /**
     * Checks this ConfigSetting's validity against the specified restriction.  Does nothing
     * by default, but subclasses can override for their specific types.
     * @throws ConfigException If the check fails.
     */
    public void validate() throws ConfigException {
    }
    // endregion
    
    // region Public Methods 
    
    /**
     * Constructor.
     */
    public ConfigSetting() {
        // The generated id may be empty and is not guaranteed unique. The label starts out equal
        // to the id.
        setId(generateId());
        setLabel(getId());
    }
    
    /**
     * Constructor.  Creates a ConfigSetting with information copied from another ConfigSetting.
     *
     * @param other the ConfigSetting from which to copy information when creating this
     * ConfigSetting.
     */
    public ConfigSetting(ConfigSetting other) {
        // The restriction is shared with other, not copied. The allowed-values map is a new
        // HashMap, but its key and value arrays are shared. Displayed, selected and initial
        // selected values get new arrays.
        setType(other.getType());
        setId(other.getId());
        setVisibility(other.isVisible());
        setLabel(other.getLabel());
        setRestriction(other.getRestriction());
        setAllowedValuesMap(new HashMap(other.getAllowedValuesMap()));

        setDisplayedValues(
            Arrays.asList(other.getDisplayedValues()).toArray(new String[0]));

        setSelectedValues(
            Arrays.asList(other.getSelectedValues()).toArray(new String[0]));

        _initialSelectedValues = 
            Arrays.asList(other._initialSelectedValues).toArray(new String[0]);

        setHelpType(other.getHelpType());
        setHelpString(other.getHelpString());
    }
    
    /** 
     * Returns an array of the displayed values of this ConfigSetting.
     * @return array of the displayed values of this ConfigSetting.
     */
    public String[] getDisplayedValues() {
        // Returns the internal array, so writing into its elements changes this setting.
        return _displayedValues;
    }

    /**
     * Returns an array of the displayed values' labels.  This is a convenience
     * method, since the displayed values using the getDisplayedValues method contains
     * unique IDs that can be used as internal identifiers, but these IDs aren't
     * normally very useful or readable to end users.
     *
     * @return array of the labels for the displayed values.
     */
    public String[] getDisplayedValueLabels() {
        // Labels are looked up by id. A displayed value that is not an allowed id gets a null
        // label.
        String[] dvLabels = new String[_displayedValues.length];
        for (int i = 0; i < _displayedValues.length; i++) {
            dvLabels[i] = getAllowedValueLabel(_displayedValues[i]);
        }
        return dvLabels;
    }

    /**
     * Returns the Map of this ConfigSetting's allowed values.
     * @return the Map of allowed values -- keys indicate the internal name of the value
     * and the values are the human-readable labels that are displayed in an application.
     */
    protected Map getAllowedValuesMap() {
        return _allowedValuesMap;
    }
    
    /**
     * Returns an array a ConfigSetting's allowed values.
     * @return array of allowed values; an empty array if there are no allowed values.
     */
    public String[] getAllowedValues() {
        // The map is read as holding one entry whose key is the String[] of ids and whose value is
        // the String[] of labels. Only the first entry in iteration order is used. A key of
        // another type throws ClassCastException.
        if (getAllowedValuesMap().isEmpty()) {
            return new String[0];
        } else {
            return (String[])
                new ArrayList(getAllowedValuesMap().keySet()).get(0);
        }
    }

    /**
     * Returns an array of String labels for the allowed values.
     * @return an array of String labels for the allowed values.
     */
    public String[] getAllowedValueLabels() {
        if (getAllowedValuesMap().isEmpty()) {
            return new String[0];
        } else {
            // Labels come from that same single entry, so they line up by index with
            // getAllowedValues.
            return (String[])
                new ArrayList(getAllowedValuesMap().values()).get(0);
        }
    }

    /**
     * Returns the label for a specified allowed value id.
     *
     * @param allowedValueId id of the allowed value for which to get the label.
     * @return the label associated with the specified <code>allowedValueId</code>;
     * null if there is no such allowed value.
     */
    public String getAllowedValueLabel(String allowedValueId) {
        // Relies on ids and labels being parallel arrays: the id at index 2 takes the label at
        // index 2. An id not in the list gives null.
        int index = Arrays.asList(getAllowedValues()).indexOf(allowedValueId);
        return index == -1 ? null : getAllowedValueLabels()[index];
    }

    /**
     * Returns the help string for this ConfigSetting.  The value of the <code>helpType</code> 
     * attribute determines how this attribute should be interpreted.
     *
     * @return the help string to display (optionally) to provide additional description of a 
     * ConfigSetting.
     * @see #getHelpType
     */
    public String getHelpString() {
        return _helpString;
    }

    /**
     * Returns a flag indicating how the ConfigSetting's help string should be interpreted.
     *
     * @return a flag indicating how the ConfigSetting's help string should be interpreted.
     * This will be either "Text" (which means the help String is text), or "URL" (which 
     * means the help String is a URL).
     */
    public String getHelpType() {
        return _helpStringType;
    }

    /**
     * Returns the ID of this ConfigSetting.
     * @return the ID of this ConfigSetting.
     */
    public String getId() {
        return _id;
    }

    /**
     * Returns the label of this ConfigSetting.
     * @return the label of this ConfigSetting.
     */
    public String getLabel() {
        return _label;
    }
    
    /**
     * Returns the ConfigRestriction associated with this ConfigSetting;  null if there isn't one.
     * @return the ConfigRestriction associated with this ConfigSetting;  null if there isn't one.
     */
    public ConfigRestriction getRestriction() {
        return _restriction;
    }
    
    /**
     * Returns the selected value of this ConfigSetting; null if there isn't a selected value.
     * @return the selected value of this ConfigSetting; null if there isn't a selected value.
     * @throws ConfigException if more than one value is currently selected.
     */ 
    public String getSelectedValue() throws ConfigException {
        // Single-select callers rely on this. Several selected values throw, and an empty
        // selection returns null.
        String[] values = getSelectedValues();
        if (values.length > 1) {
            throw new ConfigException ("More than one value has been selected.");
        }
        if (values.length == 0) {
            return null;
        }
        return values[0];
    }

    /** 
     * Returns an array of the selected values of this ConfigSetting.
     * @return array of the selected values of this ConfigSetting.
     */
    public String[] getSelectedValues() {
        return _selectedValues;
    }

    /** 
     * Returns the type of this ConfigSetting.  This value can be checked against 
     * {@link #TEXT_CS}, {@link #LIST_CS} and {@link #BOOLEAN_CS} to cast
     * this ConfigSetting to its sub-type.
     * @return the type of this ConfigSetting.
     */
    public String getType() {
        return _type;
    }

    /**
     * Returns true if the selected values are the same as the initial selected values.
     * @return true if the selected values match the initial selected values, in any order.
     */
    public boolean hasInitialSelectedValues() {
        // Order is ignored, so {"a","b"} matches {"b","a"}.
        return EqualsUtil.unorderedEquals(getSelectedValues(), _initialSelectedValues);
    }
    
    /**
     * Returns a flag indicating whether this ConfigSetting is visible.
     * @return a flag indicating whether this ConfigSetting is visible.
     */
    public boolean isVisible() {
        return _isVisible;
    }
    
    /**
     * Sets this ConfigSetting's displayed values.
     * @param av the array of displayed values.
     */
    public void setDisplayedValues(String[] av) {
        _displayedValues = av;
    }
    
    /**
     * Sets this ConfigSetting's allowed values.
     * @param av the Map of allowed values -- keys are internal ids and values are labels.
     */
    public void setAllowedValuesMap(Map av) {
        _allowedValuesMap = av;
    }

    /**
     * Sets the help string for this ConfigSetting.  The value of the <code>helpType</code> 
     * attribute determines how this attribute should be interpreted.
     *
     * @param helpString the help string to display (optionally) to provide additional description of a 
     * ConfigSetting.
     * @see #setHelpType
     */
    public void setHelpString(String helpString) {
        _helpString = helpString;
    }

    /**
     * Sets a flag indicating how the ConfigSetting's help string should be interpreted.
     *
     * @param helpStringType a flag indicating how the ConfigSetting's help string should be interpreted.
     * This value should be either "Text" (which means the help String is text), or "URL" (which 
     * means the help String is a URL).
     */
    public void setHelpType(String helpStringType) {
        _helpStringType = helpStringType;
    }

    /**
     * Sets the ID of this ConfigSetting.
     * @param id the ConfigSetting's ID.
     */
    public void setId(String id) {
        _id = id;
    }
    
    public void setLabel(String l) {
        _label = l;
    }
    
    /**
     * Sets the ConfigRestriction associated with this ConfigSetting.
     * @param r the ConfigRestriction associated with this ConfigSetting.
     */
    public void setRestriction(ConfigRestriction r) {
        _restriction = r;
    }

    /**
     * Sets the initial selected value.  Controls use <code>hasInitialSelectedValues()</code>
     * to determine whether to check the value for errors.
     * @param value the selected value.
     */
    public void setInitialSelectedValue(String value) {
        // Wraps one value, possibly null, in a one-element array. The selection is then never
        // empty, even for a null value.
        String[] values = { value };
        setInitialSelectedValues(values);
    }

    /**
     * Sets this ConfigSetting's initial and current selected values.  Controls use
     * <code>hasInitialSelectedValues()</code> to determine whether to check the value for errors.
     * @param sv the array of selected values.
     */
    public void setInitialSelectedValues(String[] sv) {
        // Both fields hold the same array, so hasInitialSelectedValues is true until a setter
        // replaces _selectedValues. Writing into that array's elements would change both fields.
        _selectedValues = sv;
        _initialSelectedValues = sv;
    }

    /**
     * Sets this ConfigSetting's selected value.
     * @param value the value.
     */
    public void setSelectedValue(String value) {
        // A null value gives a one-element array holding null. getSelectedValue then returns that
        // null from the single-value path, not the empty-selection path.
        String[] values = { value };
        setSelectedValues(values);
    }
    
    /**
     * Sets this ConfigSetting's selected values.
     * @param sv the array of selected values.
     */
    public void setSelectedValues(String[] sv) {
        _selectedValues = sv;
    }

    /**
     * Sets the type of this ConfigSetting.  This value should match one of the 
     * sub-types:  {@link #TEXT_CS}, {@link #LIST_CS} and {@link #BOOLEAN_CS}.
     * @param type type of this ConfigSetting.
     */
    public void setType(String type) {
        _type = type;
    }

    /**
     * Sets a flag controlling the visibility of this ConfigSetting.
     * @param isVisible flag controlling the visibility of this ConfigSetting.
     */
    public void setVisibility(boolean isVisible) {
        _isVisible = isVisible;
    }
    
    // endregion
    
    // region Implementation of Object Interface Methods
    
    public Object clone() {
        // Builds a plain ConfigSetting, not a subclass instance, unless a subclass overrides
        // clone.
        return new ConfigSetting(this);
    }
    
    /**
     * Generates and returns a random ID of up to seven upper-case letters.
     * Since ConfigSettings don't need to have an ID, this method just ensures
     * that one is generated for completeness.
     * 
     * @return a generated ID for a ConfigSetting.
     */
    private String generateId() {
        // nextInt(8) yields 0 to 7, so the id has zero to seven letters.
        int length = RANDOM.nextInt(8);
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < length; i++){
            // nextFloat is below 1, so the product is below 26 and truncates to 0-25. Adding 65
            // gives 'A' to 'Z'; a draw of 0.5 gives 13 + 65 = 78, 'N'.
            buffer.append((char) (int) (RANDOM.nextFloat() * 26 + 65));
        }
        return buffer.toString();
    }
    
    /**
     * Compares this ConfigSetting with another ConfigSetting for equality.  Label, id,
     * restriction, visibility, allowed values and labels, displayed values and
     * selected values are compared.
     *
     * @param o Object to compare to.
     * @return a flag indicating whether the specified object equals this ConfigSetting.
     */
    public boolean equals(Object o) {
        if (!(o instanceof ConfigSetting)){
            return false;
        }

        ConfigSetting other = (ConfigSetting) o;
        // Type, help string and help type are not compared. Allowed values, their labels,
        // displayed values and selected values must match in order.
        return EqualsUtil.nullEquals(getLabel(), other.getLabel()) &&
            EqualsUtil.nullEquals(getId(), other.getId()) &&
            EqualsUtil.nullEquals(getRestriction(),
                other.getRestriction()) &&
            isVisible() == other.isVisible() &&
            Arrays.asList(getAllowedValues()).equals(
                Arrays.asList(other.getAllowedValues())) &&
            Arrays.asList(getAllowedValueLabels()).equals(
                    Arrays.asList(other.getAllowedValueLabels())) &&
            Arrays.asList(getDisplayedValues()).equals(
                Arrays.asList(other.getDisplayedValues())) &&
            Arrays.asList(getSelectedValues()).equals(
                Arrays.asList(other.getSelectedValues()));
    }

    /**
     * Returns a hash code consistent with equals, based on the label and id.
     * @return a hash code for this ConfigSetting.
     */
    public int hashCode() {
        int h = getId() == null ? 0 : getId().hashCode();
        return 31 * h + (getLabel() == null ? 0 : getLabel().hashCode());
    }
    
    /**
     * Returns a String representation of this ConfigSetting.
     * @return a String representation of this ConfigSetting.
     */
    public String toString() {
        String ret = getClass().getName() + ": label=" + getLabel() + ", id=" + getId() +
        ",isVisible=" + isVisible() + ", type=" + getType() + 
            ", restriction=" + getRestriction();

        StringBuffer buf = new StringBuffer();
        String[] avIds = getAllowedValues();
        String[] avLabels = getAllowedValueLabels();
        for (int i = 0; i < avIds.length; i++){
            // Assumes the label array is at least as long as the id array.
            buf.append("    " + avIds[i] + "=" + avLabels[i] + "\n");
        }
        ret += "\nallowed values=\n" + buf.toString();

        buf = new StringBuffer();
        String[] list = getDisplayedValues();
        int index = 0;
        for (int i = 0; i < list.length; i++){
            // A negative index means a miss, and the raw value is printed instead of its label.
            index = Arrays.asList(avIds).indexOf(list[i]);
            if (index > -1) {
                buf.append("    " + avLabels[index] +"\n");
            } else {
                buf.append("    " + list[i] + "\n");
            }
        }
        ret += "displayed values=\n" + buf.toString();

        buf = new StringBuffer();
        list = getSelectedValues();
        for (int i = 0; i < list.length; i++){
            index = Arrays.asList(avIds).indexOf(list[i]);
            if (index > -1) {
                buf.append("    " + avLabels[index] +"\n");
            } else {
                buf.append("    " + list[i] + "\n");
            }
        }
        ret += "selected values=\n" + buf.toString();
        return ret;        
    }
    
    // endregion
    
}
