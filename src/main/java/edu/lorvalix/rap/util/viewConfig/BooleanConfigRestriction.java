package edu.lorvalix.rap.util.viewConfig;

/**
 * Restriction for a boolean ConfigSetting: the only valid values are
 * {@link #TRUE} and {@link #FALSE}.
 */
public class BooleanConfigRestriction extends ConfigRestriction
{
    public static final String TRUE = "true";
    public static final String FALSE = "false";

    public BooleanConfigRestriction()
    {
        super(_booleanType);
        _restrictionMessage = NO_RESTRICTIONS;
    }

    /**
     * @param selectedValues the values to check
     * @return true if every value is TRUE or FALSE; an empty selection fails only when a value
     * is required
     */
    public boolean isValid(String[] selectedValues)
    {
        _restrictionMessage = NO_RESTRICTIONS;
        if (selectedValues == null || selectedValues.length == 0)
        {
            if (valueRequired())
            {
                _restrictionMessage = VALUE_REQUIRED;
                return false;
            }
            return true;
        }
        for (int i = 0; i < selectedValues.length; i++)
        {
            if (!TRUE.equals(selectedValues[i]) && !FALSE.equals(selectedValues[i]))
            {
                _restrictionMessage = "Must be " + TRUE + " or " + FALSE;
                return false;
            }
        }
        return true;
    }
}
