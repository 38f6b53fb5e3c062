package edu.lorvalix.rap.filter.model;

/**
 * A DataFilterRule on a Boolean field.
 */
public class BooleanDataFilterRule extends DataFilterRule
{
  public BooleanDataFilterRule(String fieldName, String operation, Boolean value, String displayName)
  {
    super(fieldName, operation, value, displayName);
  }

  /**
   * Takes the value as text, "True" or "False" in any case, as the GUI and the XML give it.
   */
  public BooleanDataFilterRule(String fieldName, String operation, String value, String displayName)
  {
    this(fieldName, operation, Boolean.valueOf(value), displayName);
  }
}
