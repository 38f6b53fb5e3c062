package edu.lorvalix.rap.util.unit;

import java.io.Serializable;

/**
 * This is a utility class designed to support the grouping of AtomicUnit
 * instances.
 */
public class AtomicUnitType implements Serializable
{
  /**
   * These names are what equals compares. A new type built from one of these names with power 1
   * equals the matching constant below.
   */
  public static final String MASS = "mass";
  public static final String INTENSITY = "intensity";
  public static final String LENGTH = "length";
  public static final String TIME = "time";
  public static final String TEMP = "temperature";
  public static final String MOLECULAR_WEIGHT = "mole";
  public static final String RATIO = "ratio";
  public static final String COMPASS_DEGREES = "degrees true";
  public static final String GEOG_DEGREES = "degrees geographic";
  public static final String CHARGE = "electrical charge";
  public static final String UNITLESS = "unitless";


  public static final AtomicUnitType MASS_AUT =           new AtomicUnitType( MASS );
  public static final AtomicUnitType INTENSITY_AUT =      new AtomicUnitType( INTENSITY );
  public static final AtomicUnitType LENGTH_AUT =         new AtomicUnitType( LENGTH );
  public static final AtomicUnitType TIME_AUT =           new AtomicUnitType( TIME );
  public static final AtomicUnitType TEMP_AUT =           new AtomicUnitType( TEMP );
  public static final AtomicUnitType MOLECULAR_WEIGHT_AUT =   new AtomicUnitType( MOLECULAR_WEIGHT );
  public static final AtomicUnitType RATIO_AUT =          new AtomicUnitType( RATIO );
  public static final AtomicUnitType COMPASS_DEGREES_AUT = new AtomicUnitType( COMPASS_DEGREES );
  public static final AtomicUnitType GEOG_DEGREES_AUT =   new AtomicUnitType( GEOG_DEGREES );
  public static final AtomicUnitType CHARGE_AUT =         new AtomicUnitType( CHARGE );
  public static final AtomicUnitType UNITLESS_AUT =       new AtomicUnitType( UNITLESS );

  private String _typeName;
  /**
   * The one-argument constructor leaves the power at 1.
   */
  private int _power = 1;


  /**
   * Creates a type with the given name that tells us what measure type this is.
   *
   * @param name a <code>String</code> holding the type name.
   */
  public AtomicUnitType( final String name )
  {
    setTypeName( name );
  }


  /**
   * Creates a type with the given name and power.
   *
   * @param name a <code>String</code> holding the type name.
   * @param power an <code>int</code> telling the power of this type in compared units.
   */
  public AtomicUnitType( final String name, int power )
  {
    setTypeName( name );
    setPower( power );
  }


  /**
   * Returns the power of this measure.
   *
   * @return an <code>int</code> holding the measure power.
   */
  public int getPower( )
  {
    return _power;
  }


  /**
   * Gets the name of the measure.
   *
   * @return a <code>String</code> holding the typename, or an empty string if none is set.
   */
  public String getTypeName( )
  {

    // A null name is reported as "", so equals, clone and toString never dereference null.
    return null == _typeName ? "" : _typeName;
  }


  /**
   * Sets the type power.
   *
   * @param p an <code>int</code> holding the power.
   */
  public void setPower( final int p )
  {
    _power = p;
  }


  /**
   * Sets the type name.
   *
   * @param t a <code>String</code> holding the name.
   */
  public void setTypeName( final String t )
  {
    _typeName = t;
  }


  /**
   * This method clones the AtomicUnit type.
   *
   * @return an <code>Object</code> instance that is really a clone.
   */
  public Object clone( )
  {
    // The clone is built through the getters, so a null name becomes "" in the copy.
    return new AtomicUnitType( getTypeName(  ), getPower(  ) );
  }


  /**
   * This method creates a "hashcode".
   *
   * @return an <code>int</code> holding a useful hashcode.
   */
  public int hashCode( )
  {
    // Uses only the power. Equal types always have equal powers, so this agrees with equals, but
    // every power-1 type shares the same hash.
    return ( getPower(  ) );
  }


  /**
   * This method returns true when another AtomicUnitType  object is logically the same
   * as this one.
   *
   * @param other an <code>Object(AtomicUnitType)</code> to compare to. If this is NOT an AtomicUnitType
   * object, we return false.
   *
   * @return a <code>boolean</code> telling if the two are the same.
   */
  public boolean equals( final Object other )
  {
    if ( !( other instanceof AtomicUnitType ) )
    {
      return ( false );
    }

    AtomicUnitType otherType = (AtomicUnitType) other;


    // The name comes from getTypeName, which never returns null.
    return ( getPower(  ) == otherType.getPower(  ) && getTypeName(  ).equals( otherType.getTypeName(  ) ) );
  }


  /**
   * Overrides toString() to return a String describing the AtomicUnitType  object.
   *
   * @return a <code>String</code> holding the information.
   */
  public String toString( )
  {
    return "AtomicUnitType: name=" + getTypeName(  ) + ", power=" + getPower(  );
  }
}
