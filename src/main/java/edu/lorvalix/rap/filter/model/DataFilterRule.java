package edu.lorvalix.rap.filter.model;

/**
 * One rule of a DataFilter: the named field's value is compared with the rule's value by the
 * operation. Subclasses turn the value text from the GUI or XML into a value of their type.
 */
public abstract class DataFilterRule
{
  public static final String EQUAL = "is equal to";
  public static final String NOT_EQUAL = "is not equal to";

  private String _fieldName;
  private String _operation;
  private Object _value;
  private String _displayName;

  protected DataFilterRule(String fieldName, String operation, Object value, String displayName)
  {
    _fieldName = fieldName;
    _operation = operation;
    _value = value;
    _displayName = displayName;
  }

  public String getFieldName()
  {
    return _fieldName;
  }

  public String getOperation()
  {
    return _operation;
  }

  public Object getValue()
  {
    return _value;
  }

  public String getDisplayName()
  {
    return _displayName;
  }

  /**
   * True if the field value passes this rule. A missing (null) field value passes no rule, and
   * an unknown operation passes nothing.
   */
  public boolean testValue(Object fieldValue)
  {
    if (fieldValue == null) {
      return false;
    }
    if (_operation.equals(EQUAL)) {
      return fieldValue.equals(_value);
    }
    if (_operation.equals(NOT_EQUAL)) {
      return !fieldValue.equals(_value);
    }
    return false;
  }
}
