/*
 * Defines three fixed severity levels, ERROR rank 1 through OK rank 3, where a lower rank sorts
 * first in StatusMessage ordering, each mapped to a display colour.
 */
package edu.lorvalix.rap.jade.util;

import java.awt.Color;
import java.util.HashMap;
import java.util.Map;

/**
 * Small class to record status details
 */
public class StatusCode {

  public static final StatusCode ERROR = new StatusCode( "ERROR", 1 );
  public static final StatusCode WARNING = new StatusCode( "WARNING", 2 );
  public static final StatusCode OK = new StatusCode( "OK", 3 );
  public static final Map<StatusCode, Color> STATUS_COLORS =
                              new HashMap<StatusCode, Color>();
  static {
    STATUS_COLORS.put( OK, Color.BLACK );
    STATUS_COLORS.put( WARNING, Color.ORANGE.darker() );
    STATUS_COLORS.put( ERROR, Color.RED );
  }


  private String _code = "OK";
  private int _rank = 3;


  /**
   * The constructor is private, so only the three constants exist.
   */
  private StatusCode( String code, int rank ) {
    setCode( code );
    setRank( rank );
  }


  private void setCode( String code ) { _code = code; }
  private void setRank( int rank ) { _rank = rank; }


  public String getCode() { return _code; }
  public Color getColor() { 
    // Codes missing from the map fall back to the OK colour, black.
    return STATUS_COLORS.containsKey( this ) ? 
                 STATUS_COLORS.get( this ) : STATUS_COLORS.get( OK );
  }
  public int getRank() { return _rank; }


  public String toString() {
    return "StatusCode: code=" + getCode() + ", rank=" + getRank();
  }

  
  /**
   * Equality is by rank alone; hashCode is the default identity one, so map lookups match by
   * instance.
   */
  public boolean equals( Object o ) {
    if ( ! (o instanceof StatusCode ) ) return false;
    return getRank() == ((StatusCode) o).getRank();
  }
}
