package edu.lorvalix.rap.util.unit;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * This class defines a unit of measurement.  A set of default units is
 * defined in this class.
 */
public class AtomicUnit implements Serializable
{
  /**
   * A unit representing DECIBELS.
   */
  public static final AtomicUnit DECIBEL =      new AtomicUnit(  );

  /**
   * A unit representing BYTES.
   */
  public static final AtomicUnit BYTE =         new AtomicUnit(  );

  /**
   * A unit representing Coulombs.
   */
  public static final AtomicUnit COULOMB =      new AtomicUnit(  );

  /**
   * A unit representing kilograms.
   */
  public static final AtomicUnit KILOGRAM =     new AtomicUnit(  );

  /**
   * A unit representing meters.
   */
  public static final AtomicUnit METER =        new AtomicUnit(  );

  /**
   * A unit representing seconds.
   */
  public static final AtomicUnit SECOND =       new AtomicUnit(  );

  /**
   * A unit representing Degrees Celsius.
   */
  public static final AtomicUnit DEGREE_C =     new AtomicUnit(  );

  /**
   * A unit representing molecular weight in moles.
   */
  public static final AtomicUnit MOLECULAR_WEIGHT =    new AtomicUnit(  );

  /**
   * A unit representing a ratio.
   */
  public static final AtomicUnit RATIO =    new AtomicUnit(  );

  /**
   * A unit representing Degrees.
   */
  public static final AtomicUnit COMPASS_DEGREES =    new AtomicUnit(  );

  /**
   * A unit representing Degrees.
   */
  public static final AtomicUnit GEOG_DEGREES =    new AtomicUnit(  );

  /**
   * A unit representing unitlessness.
   */
  public static final AtomicUnit UNITLESS =    new AtomicUnit(  );


  //
  // This is the collection of the basic atomicUnits.
  //
  public static List _defaultAUs;


  //
  // Sort of a static constructor thing that sets the defaults.
  //
  static
  {
    // Static initializers run in textual order, so the constants above already exist as blank
    // units when this block fills them in. The list is built only afterwards, so it never holds an
    // unnamed unit.
    DECIBEL.setName( "Decibels" );
    DECIBEL.setSymbol( "dB" );
    DECIBEL.setType( AtomicUnitType.INTENSITY_AUT );


    BYTE.setName( "Bytes" );
    BYTE.setSymbol( "B" );
    // BYTE and UNITLESS share UNITLESS_AUT, so a type check alone cannot tell them apart. Equality
    // also compares symbol and name.
    BYTE.setType( AtomicUnitType.UNITLESS_AUT );


    COULOMB.setName( "Coulombs" );
    COULOMB.setSymbol( "c" );
    COULOMB.setType( AtomicUnitType.CHARGE_AUT );


    KILOGRAM.setName( "Kilograms" );
    KILOGRAM.setSymbol( "kg" );
    KILOGRAM.setType( AtomicUnitType.MASS_AUT );


    METER.setName( "Meters" );
    METER.setSymbol( "m" );
    METER.setType( AtomicUnitType.LENGTH_AUT );


    SECOND.setName( "Seconds" );
    SECOND.setSymbol( "s" );
    SECOND.setType( AtomicUnitType.TIME_AUT );


    DEGREE_C.setName( "Celsius" );
    DEGREE_C.setSymbol( "C" );
    DEGREE_C.setType( AtomicUnitType.TEMP_AUT );


    MOLECULAR_WEIGHT.setName( "Moles" );
    MOLECULAR_WEIGHT.setSymbol( "mol" );
    MOLECULAR_WEIGHT.setType( AtomicUnitType.MOLECULAR_WEIGHT_AUT );


    RATIO.setName( "Ratio" );
    RATIO.setSymbol( "ratio" );
    RATIO.setType( AtomicUnitType.RATIO_AUT );

    COMPASS_DEGREES.setName( "Degrees True" );
    COMPASS_DEGREES.setSymbol( "deg" );
    COMPASS_DEGREES.setType( AtomicUnitType.COMPASS_DEGREES_AUT );

    GEOG_DEGREES.setName( "Degrees Geographic" );
    GEOG_DEGREES.setSymbol( "degrees" );
    GEOG_DEGREES.setType( AtomicUnitType.GEOG_DEGREES_AUT );

    UNITLESS.setName( "Unitless" );
    UNITLESS.setSymbol( "unitless" );
    UNITLESS.setType( AtomicUnitType.UNITLESS_AUT );


    // The defaults are kept in the order they are added here.
    _defaultAUs = new ArrayList(  );

    _defaultAUs.add( DECIBEL );
    _defaultAUs.add( BYTE );
    _defaultAUs.add( COULOMB );
    _defaultAUs.add( KILOGRAM );
    _defaultAUs.add( METER );
    _defaultAUs.add( SECOND );
    _defaultAUs.add( DEGREE_C );
    _defaultAUs.add( MOLECULAR_WEIGHT );
    _defaultAUs.add( RATIO );
    _defaultAUs.add( COMPASS_DEGREES );
    _defaultAUs.add( GEOG_DEGREES );
    _defaultAUs.add( UNITLESS );
  }


  private String _name;
  private AtomicUnitType _auType;
  private String _symbol;



  /**
   * Constructs the unit with null name, type and symbol.
   */
  public AtomicUnit(  )
  {
    // blank constructor
  }


  /**
   * Creates a new <code>AtomicUnit</code> instance.
   *
   * @param symbol a <code>String</code> giving the symbol to use when displaying
   * this unit of measure.
   * @param name a <code>String</code> holding the name of the unit.
   * @param type an <code>AtomicUnitType</code> giving the measured type.
   */
  public AtomicUnit( final String symbol, final String name, final AtomicUnitType type )
  {
    setSymbol( symbol );
    setName( name );
    setType( type );
  }



  /**
   * This member returns the default units of measure.
   *
   * @return a <code>List</code> of <code>AtomicUnit</code> items.
   */
  public static List getDefaults( )
  {
    // Returns the shared static list itself. An add or remove by a caller changes the defaults
    // seen by every other caller.
    return _defaultAUs;
  }



  /**
   * This function returns the name of the unit.
   *
   * @return a <code>String</code> containing the unit's name.
   */
  public String getName( )
  {
    return _name;
  }



  /**
   * This function gets the symbol for the unit measure.
   *
   * @return a <code>String</code> holding the symbol.
   */
  public String getSymbol( )
  {
    return _symbol;
  }



  /**
   * This method returns the measured unit type.
   *
   * @return an <code>AtomicUnitType</code> holding the measurables.
   */
  public AtomicUnitType getType( )
  {
    return _auType;
  }



  /**
   * This method sets the unit name.
   *
   * @param n a <code>String</code> holding the unitname.
   */
  public void setName( final String n )
  {
    _name = n;
  }



  /**
   * This method sets the symbol for the measure
   *
   * @param s a <code>String</code> holding the measure symbol.
   */
  public void setSymbol( final String s )
  {
    _symbol = s;
  }



  /**
   * This method sets the measure type.
   *
   * @param t an <code>AtomicUnitType</code> holding the unit type.
   */
  public void setType( final AtomicUnitType t )
  {
    _auType = t;
  }



  /**
   * This method creates a clone of the atomic unit.
   *
   * @return an <code>Object</code> that's really an <code>AtomicUnit</code> holding the data.
   */
  public Object clone( )
  {
    // The type is cloned so that changing the power on the copy leaves the original unit alone. A
    // unit from the blank constructor has no type, so this throws NullPointerException.
    return new AtomicUnit( getSymbol(  ), getName(  ), (AtomicUnitType) getType(  ).clone(  ) );
  }



  /**
   * This method stringifies the unit.
   *
   * @return a <code>String</code> holding the results.
   */
  public String toString( )
  {
    // Unset fields print as "null" through string concatenation.
    return "AtomicUnit: symbol=" + getSymbol(  ) + ", name=" + getName(  ) + ", type={" + getType(  ) + "}";
  }



  /**
   * This method compares two atomic units, returning true iff they contain the same information.
   *
   * @param o an <code>Object</code> to be compared.
   *
   * @return <code>true</code> if they are the same.
   */
  public boolean equals( Object o )
  {
    // instanceof is false for null, so equals(null) returns false.
    if ( !( o instanceof AtomicUnit ) )
    {
      return ( false );
    }

    AtomicUnit other = (AtomicUnit) o;


    // Symbol, name and type must all be set on this unit, because each is dereferenced here. The
    // other unit's fields may be null.
    return (
      getSymbol(  ).equals( other.getSymbol(  ) ) &&
      getName(  ).equals( other.getName(  ) ) &&
      getType(  ).equals( other.getType(  ) )
      );
  }



  /**
   * This method returns a hash code consistent with <code>equals</code>.
   *
   * @return an <code>int</code> built from the symbol and name.
   */
  public int hashCode( )
  {
    int h = ( getSymbol(  ) == null ) ? 0 : getSymbol(  ).hashCode(  );
    return 31 * h + ( ( getName(  ) == null ) ? 0 : getName(  ).hashCode(  ) );
  }
}
