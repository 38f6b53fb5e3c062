package edu.lorvalix.rap.util.viewConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * A ConfigRestriction defines a restriction for a {@link ConfigSetting}.
 * The restriction will indicate how a component should be displayed in a 
 * UI, according to the setting's type.
 * A ConfigRestriction has a restriction type, indicating whether it is a
 * list, boolean or text restriction. A boolean restriction will have no
 * extra options. A list restriction has a list of options for the 
 * selection, and a flag indicating whether each option is independent
 * of all other options. This is used for Lists and Tree displays.
 * A text display will be already restricted by a string fragment. This 
 * class leaves it to the component to determine the method to use.
 */
public abstract class ConfigRestriction  {


	/**
	 * Message indicating there are no restrictions on a ConfigRestriction.
	 */
    public static final String NO_RESTRICTIONS = "[No restrictions apply]";

    /**
     * Message indicating a value is required on a ConfigRestriction.
     */
    public static final String VALUE_REQUIRED = "A value is required";


    //region Allowed types of ConfigRestrictions
    
    /** ConfigRestriction type that indicates a boolean value is allowed. */
    public static final String _booleanType = "boolean";

    /** ConfigRestriction type that indicates a text value is allowed. */
    public static final String _textType = "text";
    
    /** ConfigRestriction type that indicates a list value is allowed. */
    public static final String _listType = "list";
    
    //endregion
    
    //region Private Attributes

    /** A list of allowed type values for a ConfigRestriction. */
    private static List _validTypes = new ArrayList();

    //endregion
    
    //region Protected Attributes

    /** A string defining a restriction message */
    protected String _restrictionMessage;
    
    //endregion
    
    //region Static Block
    
    static {
        // _validTypes is declared above this block, so it is already initialized when the block
        // runs. Static initializers run in textual order, so a declaration placed below would
        // still be null here.
        _validTypes.add(_booleanType);
        _validTypes.add(_textType);
        _validTypes.add(_listType);
    }
    
    //endregion

    //region Private Attributes
    
    /**
     * A flag indicating whether the value associated with the ConfigSetting
     * to which this ConfigRestriction is attached must be provided.
     */
    private boolean _valueRequired = true;
    
    /** The type of this restriction. */
    private String _restrictionType;
    
    //endregion

    //region Public Methods
    
    /**
     * Constructor.  Creates a ConfigRestriction with the specified restriction 'type'.
     * @param type  the restriction type, of one of the types {@link #_booleanType},
     * {@link #_textType} or {@link #_listType}, and which should be checked using {@link #isValidType}.
     */
    protected ConfigRestriction(String type) {
    	// The type is stored as given. isValidType is not consulted, so any string, including
    	// null, is accepted.
    	_restrictionType = type;
    }
    
    /**
	 * Returns the type of this ConfigRestriction.  This will be one of the 
	 * "standard" types defined in this class, such as {@link #_textType}, 
	 * but other types may be returned by future subclasses.
	 * 
	 *
	 * @return the type of this ConfigRestriction.
	 */
	public String getRestrictionType() {
		return _restrictionType;
	}

    /**
     * Returns a flag indicating if the specified type is allowable.
     * @param type type to check.
     * @return flag indicating if the specified type is allowable.
     */
    public static boolean isValidType(String type) {
        // Only "boolean", "text" and "list" pass. The comparison uses String.equals, so case
        // matters.
        return _validTypes.contains(type);
    }

    /**
     * Returns a flag indicating if the value specified by the ConfigSetting
     * to which this ConfigRestriction is attached must be provided.
     * @return flag indicating if the value configured by the ConfigSetting to 
     * which this ConfigRestriction is applied must be present.
     * If it must be present (true), a display should not allow the value to be null,
     * or it should flag the display so a program can detect if it is null.
     * If false, and it can be null, this ConfigRestriction should be ignored
     * and the validation is valid.
     */
    public boolean valueRequired() {
    	return _valueRequired;
    }

    /**
     * Sets the flag indicating if the value specified by this ConfigRestriction must
     * be present.
     * @param vr flag indicating if the value configured by the ConfigSetting to 
     * which this ConfigRestriction is applied must be present.
     * If it must be present (true), a display should not allow the value to be null,
     * or it should flag the display so a program can detect if it is null.
     * If false, and it can be null, this ConfigRestriction should be ignored
     * and the validation is valid.
     */
    public void setValueRequired(boolean vr) {
        // Defaults to true, so a restriction requires a value unless this is called with false.
        _valueRequired = vr;
    }

    /**
     * Returns the restriction message.
     * @return the restriction message.
     */
    public String getRestrictionMessage() {
        return _restrictionMessage;
    }

    /**
     * Set the restriction message.
     * @param msg the restriction message.
     */
    public void setRestrictionMessage(String msg) {
        _restrictionMessage = msg;
    }
    
    //endregion
    
    //region Implementation of Object Interface Methods
    
    /**
     * Override of the Object equals method to return a flag indicating whether
     * this ConfigRestriction is equal to the specified 'o'.
     * @param o the Object to check.
     * @return flag indicating whether this ConfigRestriction is equal to the specified 'o'.
     */
    public boolean equals(Object o) {
        // instanceof rejects null. It accepts any subclass, so restrictions of different
        // subclasses with the same type and flag compare equal.
        if (!(o instanceof ConfigRestriction)){
            return false;
        }
        ConfigRestriction other = (ConfigRestriction) o;
        
        // Only the required flag and the type are compared; the restriction message is ignored. A
        // null type on this instance throws NullPointerException.
        return valueRequired() == other.valueRequired() &&
        	getRestrictionType().equals(other.getRestrictionType());
    }

    /**
     * Override of the Object hashCode method, consistent with {@link #equals}.
     * @return a hash code based on the type and the required flag.
     */
    public int hashCode() {
        String type = getRestrictionType();
        int h = (type == null) ? 0 : type.hashCode();
        return 31 * h + (valueRequired() ? 1 : 0);
    }
    
    /**
     * Override of the Object toString method to return a String description
     * of this ConfigRestriction.
     * @return a String description of this ConfigRestriction.
     */
    public String toString() {
        // A null message is printed as "null".
        return getClass().getName() + ": type=" + getRestrictionType() +
        	", valueRequired=" + valueRequired() + 
            ", restriction message= " + getRestrictionMessage();
    }
    
    //endregion
    
}
