package edu.lorvalix.rap.jade.util;

import edu.lorvalix.rap.jade.appcore.InvalidXMLException;
import edu.lorvalix.rap.jade.appcore.JadeXMLUtils;
import edu.lorvalix.rap.jade.appcore.JadeXMLizableImpl;

import java.util.HashMap;
import java.util.Map;

import org.jdom.Attribute;
import org.jdom.Element;

/**
 * A time span expressed as a value together with its unit
 * (milliseconds, seconds, minutes, hours or days).
 */
public class VariableUnitTime extends JadeXMLizableImpl {

  
  /**
   * The durations below are in milliseconds, e.g. ONE_DAY = 86,400,000.
   */
  public static final long ONE_SECOND = 1000;
  public static final long ONE_MINUTE = 60 * ONE_SECOND;
  public static final long FIVE_MINUTES = 5 * ONE_MINUTE;
  public static final long FIFTEEN_MINUTES = 15 * ONE_MINUTE;
  public static final long HALF_HOUR = 30 * ONE_MINUTE;
  public static final long ONE_HOUR = 60 * ONE_MINUTE;
  public static final long TWO_HOURS = 2 * ONE_HOUR;
  public static final long THREE_HOURS = 3 * ONE_HOUR;
  public static final long FOUR_HOURS = 4 * ONE_HOUR;
  public static final long FIVE_HOURS = 5 * ONE_HOUR;
  public static final long SIX_HOURS = 6 * ONE_HOUR;
  public static final long TWELVE_HOURS = 12 * ONE_HOUR;
  public static final long ONE_DAY = 24 * ONE_HOUR;
  public static final long TWO_DAYS = 2 * ONE_DAY;
  public static final long THREE_DAYS = 3 * ONE_DAY;
  public static final long ONE_WEEK = 7 * ONE_DAY;
  public static final long TWO_WEEKS = 2 * ONE_WEEK;
  public static final long THREE_WEEKS = 3 * ONE_WEEK;
  
  /**
   * Unit codes rise with unit size. quantize(int, double) compares them with <, so any new code
   * must keep this order.
   */
  public static final int MS_UNITS = 1;
  public static final int SECONDS_UNITS = 2;
  public static final int MINUTES_UNITS = 3;
  public static final int HOURS_UNITS = 4;
  public static final int DAYS_UNITS = 5;
  
  public static final String MS_LABEL = "Milliseconds";
  public static final String SECONDS_LABEL = "Seconds";
  public static final String MINUTES_LABEL = "Minutes";
  public static final String HOURS_LABEL = "Hours";
  public static final String DAYS_LABEL = "Days";
  
  public static final String XML_ELEMENT_NAME = "VariableUnitTime";
  public static final String VALUE_ATTR_NAME = "value";
  public static final String UNITS_ATTR_NAME = "units";

  public static final String MS_UNITS_XML_NAME = "MS";
  public static final String SECONDS_UNITS_XML_NAME = "SECONDS";
  public static final String MINUTES_UNITS_XML_NAME = "MINUTES";
  public static final String HOURS_UNITS_XML_NAME = "HOURS";
  public static final String DAYS_UNITS_XML_NAME = "DAYS";

  
  private long _value = 0;
  private int _units = MS_UNITS;
  
  /**
   * _unitsMap holds the XML attribute names and _namesMap the display labels. Both are keyed by
   * unit code and filled once, in the static block.
   */
  private static final Map<Integer, String> _unitsMap = 
    new HashMap<Integer, String>();
  private static final Map<Integer, String> _namesMap = 
    new HashMap<Integer, String>();
  
  static {
    _unitsMap.put(MS_UNITS, MS_UNITS_XML_NAME);
    _unitsMap.put(SECONDS_UNITS, SECONDS_UNITS_XML_NAME);
    _unitsMap.put(MINUTES_UNITS, MINUTES_UNITS_XML_NAME);
    _unitsMap.put(HOURS_UNITS, HOURS_UNITS_XML_NAME);
    _unitsMap.put(DAYS_UNITS, DAYS_UNITS_XML_NAME);
    
    _namesMap.put(MS_UNITS, MS_LABEL);
    _namesMap.put(SECONDS_UNITS, SECONDS_LABEL);
    _namesMap.put(MINUTES_UNITS, MINUTES_LABEL);
    _namesMap.put(HOURS_UNITS, HOURS_LABEL);
    _namesMap.put(DAYS_UNITS, DAYS_LABEL);
  }
  
  
  /**
   * Default constructor, value 0 in milliseconds
   */
  public VariableUnitTime() {}

  /**
   * Return a VariableUnitTime type initialized with value and units
   */
  public VariableUnitTime( long value, int units ) {
    setValue(value);
    setUnits(units);
  }
  
  /**
   * Copy Constructor.
   * @param copy
   */
  public VariableUnitTime( VariableUnitTime copy ) {
    if ( copy == null ) {
      throw new NullPointerException(
          "Cannot create VariableUnitTime with a null " +
          " copy in VariableUnitTime( VariableUnitTime ).");
    }
    setValue(copy.getValue());
    setUnits(copy.getUnits());
    
  }
  
  /**
   * @return represented value in units of days
   */
  public double getDaysValue()
  { 
    // Example: 36 in HOURS_UNITS gives 36 / 24 = 1.5 days.
    if (getUnits() == MS_UNITS)
      return (double)getValue() / (double)ONE_DAY;
    if (getUnits() == SECONDS_UNITS)
      return (double)getValue() / (double)(ONE_DAY / ONE_SECOND);
    if (getUnits() == MINUTES_UNITS)
      return (double)getValue() / (double)(ONE_DAY / ONE_MINUTE);
    if (getUnits() == HOURS_UNITS)
      return (double)getValue() / (double)(ONE_DAY / ONE_HOUR);
    if (getUnits() == DAYS_UNITS)
      return getValue();
    throw new IllegalStateException( this.getClass().getName() + ": invalid unit type");
  }
  
  /**
   * @return represented value in units of hours
   */
  public double getHoursValue()
  { 
    if (getUnits() == MS_UNITS)
      return (double)getValue() / (double)ONE_HOUR;
    if (getUnits() == SECONDS_UNITS)
      return (double)getValue() / (double)(ONE_HOUR / ONE_SECOND);
    if (getUnits() == MINUTES_UNITS)
      return (double)getValue() / (double)(ONE_HOUR / ONE_MINUTE);
    if (getUnits() == HOURS_UNITS)
      return getValue();
    if (getUnits() == DAYS_UNITS)
      return getValue() * 24;
    throw new IllegalStateException( this.getClass().getName() + ": invalid unit type");
  }
  
  /**
   * @return represented value in units of milliseconds
   */
  public long getMillisecondsValue() {
    // Long arithmetic: a DAYS_UNITS value above about 1.07e11 overflows.
    if (getUnits() == MS_UNITS)
      return getValue();
    if (getUnits() == SECONDS_UNITS)
      return getValue() * ONE_SECOND;
    if (getUnits() == MINUTES_UNITS)
      return getValue() * ONE_MINUTE;
    if (getUnits() == HOURS_UNITS)
      return getValue() * ONE_HOUR;
    if (getUnits() == DAYS_UNITS)
      return getValue() * ONE_DAY;
    throw new IllegalStateException( this.getClass().getName() + ": invalid unit type");
  }

  /**
   * @return represented value in units of minutes
   */
  public double getMinutesValue()
  { 
    if (getUnits() == MS_UNITS)
      return (double)getValue() / (double)ONE_MINUTE;
    if (getUnits() == SECONDS_UNITS)
      return (double)getValue() / 60.0;
    if (getUnits() == MINUTES_UNITS)
      return getValue();
    if (getUnits() == HOURS_UNITS)
      return getValue() * 60;
    if (getUnits() == DAYS_UNITS)
      return getValue() * 60 * 24;
    throw new IllegalStateException( this.getClass().getName() + ": invalid unit type");
  }
  
  /**
   * @return represented value in units of seconds
   */
  public long getSecondsValue()
  { 
    if (getUnits() == MS_UNITS)
      return Math.round(getValue() / 1000.0);
    if (getUnits() == SECONDS_UNITS)
      return getValue();
    if (getUnits() == MINUTES_UNITS)
      return getValue() * 60L;
    if (getUnits() == HOURS_UNITS)
      return getValue() * 60L * 60L;
    if (getUnits() == DAYS_UNITS)
      return getValue() * 24L * 60L * 60L;
    throw new IllegalStateException( this.getClass().getName() + ": invalid unit type");
  }

  /**
   * @return units as an int -- methods on this class should be called to compare with this.
   */
  public int getUnits() {
    return this._units;
  }

  /**
   * @return units as their XML name, e.g. "HOURS"
   */
  protected String getUnitsLabel() {   
    return _unitsMap.get( getUnits() );
  }
  
  public String getUnitsName() {
    return _namesMap.get( getUnits() );
  }
  
  /**
   * Get list of unit values 
   * 
   * @return new instance of array of ints of available units
   */
  
  public static int[] getAllPossibleUnitValues() {
    // A new array on each call, in ascending unit order, so callers may change it.
    return new int[] {MS_UNITS, SECONDS_UNITS, MINUTES_UNITS, HOURS_UNITS, DAYS_UNITS};
  }
  
  /**
   * Same order as getAllPossibleUnitValues. A unit missing from _namesMap would throw here.
   */
  public static String[] getAllPossibleUnitNames() {
    int[] unitValues = getAllPossibleUnitValues();
    String[] unitNames = new String[unitValues.length];
    
    for (int i = 0; i < unitValues.length; ++i) {
      unitNames[i] = getLabelForUnits(unitValues[i]);
    }
    
    return unitNames;
  }
  
  /**
   * Matches display labels such as "Hours", not XML names such as "HOURS", case-sensitively. An
   * unknown or null label throws IllegalArgumentException.
   */
  public static int getUnitsForLabel (String label) {
    for (Map.Entry<Integer, String> entry : _namesMap.entrySet()) {
      if (entry.getValue().equals(label))
        return entry.getKey().intValue();
    }
    throw new IllegalArgumentException("No unit corresponding to '"+label+"' found");
  }

  public static String getLabelForUnits (int value) {
    String label = _namesMap.get(Integer.valueOf(value));
    if (label == null)
      throw new IllegalArgumentException("No unit label corresponding to '"+value+"' found");
    return label;
  }

  /**
   * @return value 
   */
  public long getValue() {
    return _value;
  }

  /* (non-Javadoc)
   * @see edu.lorvalix.rap.jade.appcore.JadeXMLizableImpl#getXMLElementName()
   */
  public String getXMLElementName() {
    return XML_ELEMENT_NAME;
  }

  /* (non-Javadoc)
   * @see edu.lorvalix.rap.jade.appcore.JadeXMLizableImpl#resolveXMLObjectRefs(org.jdom.Element, java.util.Map)
   */
  public void resolveXMLObjectRefs( Element element, Map bucket )
      throws Exception {

    super.resolveXMLObjectRefs(element, bucket);
    Attribute unitsAttr = JadeXMLUtils.getReqdAttribute(element, UNITS_ATTR_NAME);
    String units = unitsAttr.getValue();

    // Units are matched case-sensitively against the XML names and set before the value. An
    // unknown name throws InvalidXMLException, and the value attribute is then never read.
    if( units.equals( MS_UNITS_XML_NAME ) ) {
      setUnits( MS_UNITS );
    } else if( units.equals( SECONDS_UNITS_XML_NAME ) ) {
      setUnits( SECONDS_UNITS );
    } else if( units.equals( MINUTES_UNITS_XML_NAME ) ) {
      setUnits( MINUTES_UNITS );
    } else if( units.equals( HOURS_UNITS_XML_NAME ) ) {
      setUnits( HOURS_UNITS );
    } else if( units.equals( DAYS_UNITS_XML_NAME ) ) {
      setUnits( DAYS_UNITS );
    } else {
      throw new InvalidXMLException( this.getClass().getName()
          + ": illegal unit type specified for element named "
          + element.getName() );
    }
    
    Attribute valueAttr = JadeXMLUtils.getReqdAttribute(element, VALUE_ATTR_NAME);
    // JDOM throws DataConversionException when the attribute is not a whole number.
    setValue( valueAttr.getLongValue() );
    
    
  }
  
  /* (non-Javadoc)
   * @see edu.lorvalix.rap.jade.appcore.JadeXMLizableImpl#toXML(java.util.Map)
   */
  public Element toXML( Map bucket ) {

    Element e = super.toXML( bucket );
    // When the base class yields no element, no attributes are added and null is passed on.
    if( null == e ) {
      return null;
    }
    
    e.setAttribute( VALUE_ATTR_NAME, Long.toString(getValue()));
    e.setAttribute( UNITS_ATTR_NAME,  _unitsMap.get(Integer.valueOf(getUnits())));
    
    return e;
  }
  
  /**
   * Sets the units for this, to units as int
   * @param units (int)
   */
  public void setUnits( int units ) {
    // Only the five unit codes are accepted. The value is never checked, so zero and negative
    // values are kept.
    if ( units != MS_UNITS && units != SECONDS_UNITS && units != MINUTES_UNITS &&
        units != HOURS_UNITS && units != DAYS_UNITS ) {
      throw new IllegalArgumentException( this.getClass().getName()
          + ": invalid unit type");
    }
    this._units = units;
  }
  
  public void setValue( long value ) {
    this._value = value;
  }
  
  /**
   * normalize picks a minimum round-number unit for this VariableUnitTime.
   * That is, should the value fall equal to an hour in ms, normalize() 
   * will set this._value and this._units as having measured an hour, 
   * regardless of previous values or units.
   * 
   * For example; a timespan of 7200000 ms is equal to two hours.  
   * normalize() sets this._value = 2 and _units = HOURS_UNITS.  This helps
   * estimate elapsed times in a more readable format.
   *
   */
  public void normalize() {
    // Example: 7,200,000 ms is unchanged by quantize, is a whole hour, and becomes 2 HOURS.
    double quantizedValue = quantize(getMillisecondsValue());
    setQuantizedUnits(quantizedValue);
  }


  /**
   * normalize takes a unit like MS_UNITS, SECONDS_UNITS, etc and
   * sets this._value and this._units based on what units you pass in.
   * The time is first rounded to the nearest whole number of the
   * given unit.
   * 
   * @param timeUnit
   */
  public void normalize(int timeUnit) {
    double quantizedValue = quantize(timeUnit, getMillisecondsValue());
    setQuantizedUnits(quantizedValue);
  }
  
  /**
   * Largest unit first: a whole day is also a whole hour and a whole minute, so days must be
   * tested before hours. With no whole minute, the quantized millisecond count is kept. Example:
   * 90,000 ms quantizes to 120,000, a whole minute; getMinutesValue gives 1.5, which rounds to 2
   * MINUTES.
   */
  private void setQuantizedUnits(double quantizedValue) {
    double finalValue = quantizedValue;
    int varTimeUnitQuantum = MS_UNITS;
    if (quantizedValue == 0) {
      finalValue = 0;
    } else if (quantizedValue % (double)ONE_DAY == 0) {
      finalValue = getDaysValue();
      varTimeUnitQuantum = DAYS_UNITS;
    } else if (quantizedValue % (double)ONE_HOUR == 0) {
      finalValue = getHoursValue();
      varTimeUnitQuantum = HOURS_UNITS;
    } else if (quantizedValue % (double)ONE_MINUTE == 0) {
      finalValue = getMinutesValue();
      varTimeUnitQuantum = MINUTES_UNITS;
    }

    int sign = (finalValue >= 0) ? 1 : -1;
    finalValue = Math.abs(finalValue);
    // Non-zero magnitudes below 1 become 1, positive whatever the sign; zero stays zero.
    if ((finalValue < 1) && (quantizedValue != 0))
      setValue(1L);
    else
      setValue(Math.round(finalValue) * sign);

    setUnits(varTimeUnitQuantum);
  }
  
  /**
   * MS_UNITS and SECONDS_UNITS both round to whole seconds. Math.round rounds halves up, so with
   * MINUTES_UNITS 90,000 ms becomes 120,000 and 89,999 ms becomes 60,000.
   */
  public static double quantize(int timeUnit, double timeIntervalMs) {
    double retValue = 0;
    if(timeUnit < MINUTES_UNITS) {
      // Find closest seconds interval
      retValue = (Math.round(timeIntervalMs / (double)ONE_SECOND) * ONE_SECOND);
    } else if (timeUnit < HOURS_UNITS) {
      // Find closest minutes interval
      retValue = (Math.round(timeIntervalMs / (double)ONE_MINUTE) * ONE_MINUTE);
    } else if (timeUnit < DAYS_UNITS) {
      // Find closest hours interval
      retValue = (Math.round(timeIntervalMs / (double)ONE_HOUR) * ONE_HOUR);
    } else {
      // Find closest days interval
      retValue = (Math.round(timeIntervalMs / (double)ONE_DAY) * ONE_DAY);
    }
    return retValue;
  }
  
  public static double quantize(double timeInterval) {
    // Anything up to one second, including zero and negatives, returns 1000. Each bound is
    // inclusive, so exactly 60,000 ms stays in the seconds branch.
    if (timeInterval <= ONE_SECOND)
      return ONE_SECOND;
    else if (timeInterval <= ONE_MINUTE) { 
      double numSeconds = (Math.round( timeInterval / (double)ONE_SECOND ));
      return numSeconds * ONE_SECOND;
    } else if (timeInterval <= ONE_HOUR) {
      double numMinutes = (Math.round( timeInterval / (double)ONE_MINUTE));
      return (ONE_MINUTE * numMinutes);
    } else if (timeInterval <= ONE_DAY) {
      double numHours = (Math.round( timeInterval / (double)ONE_HOUR));
      return (ONE_HOUR * numHours);
    } else {
      double numDays = (Math.round( timeInterval / (double)ONE_DAY));
      return (ONE_DAY * numDays);        
    }
  }

  /** Returns a readable value/units pairing, like "2 Days" or "6 Hours"
   *  implements Object.toString 
   */
  public String toString() {
    return getValue() + " " + getUnitsName();
  }

  /**
   * Returns a new VariableUnitTime with the same value and units.
   * @return Object
   */
  public Object clone() {
    // Goes through the copy constructor, so the unit check runs again on the copy.
    return new VariableUnitTime(this);
  }
  
  /**
   * Simple unit & value match to determine equality. Does not
   * consider things like VariableUnitTime(60, SECONDS_UNITS) equal to
   * VariableUnitTime(1, MINUTES_UNITS)
   * 
   * @param Object o
   * @return boolean
   */
  public boolean equals(Object o) {
    // null is never an instance, so equals(null) is false.
    if (!(o instanceof VariableUnitTime)) {
      return false;
    }
    VariableUnitTime other = (VariableUnitTime)o;
    return ((this.getUnits() == other.getUnits()) && (this.getValue() == other.getValue()));
  }

  public int hashCode() {
    return 31 * (int)(getValue() ^ (getValue() >>> 32)) + getUnits();
  }

  

}
