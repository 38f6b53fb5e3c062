/*
 * Converts between pressure in hPa or pascals, height in metres, flight level and temperature,
 * using a layered standard atmosphere. The constructor derives each layer's base temperature and
 * pressure from 288.15 K and 1013.25 hPa, the layer limits and the lapse rates. Each conversion
 * then finds the layer holding its input and applies either the isothermal formula or the
 * power-law formula, chosen by multiplying each by the _isZero flag.
 */
package edu.lorvalix.rap.util.unit;

public class IcaoStdAtmos
{
  public static final double GMR = .0341628549431638;
  public static final double[] _limits = { 0.0, 11000.0, 20000.0, 32000.0, 47000.0, 51000.0, 71000.0, 84852.0 };
  public static final double[] _lrs = { -.0065, .009, .001, .0028, .009, -.0028, -.002 };
  /**
   * A 1.0 marks an isothermal layer. The lapse rate there is nonzero so that the discarded
   * power-law term stays finite instead of becoming 0 times NaN.
   */
  public static final double[] _isZero = { 0.0, 1.0, 0.0, 0.0, 1.0, 0.0, 0.0 };

  private double[] _pb = new double[8];
  private double[] _tb = new double[8];

  public IcaoStdAtmos( )
  {
    _pb[0] = 1013.25;
    _tb[0] = 288.15;


    // Fills bases 1 to 6. Example: _tb[1] = 288.15 - 0.0065 * 11000 = 216.65. _pb[7] stays 0, so
    // the pressure search below matches any positive pressure.
    for ( int i = 0; i < 6; i++ )
    {
      _tb[i+1] = _tb[i] + ( ( 1.0 - _isZero[i] ) * ( _lrs[i] * (_limits[i+1] - _limits[i]) ) );
      _pb[i+1] = ( ( 1.0 - _isZero[i] ) * _pb[i] * Math.exp( (Math.log(_tb[i] / _tb[i+1])*GMR)/_lrs[i] ) ) +
                 ( _isZero[i] * _pb[i] * Math.exp( ( (-GMR) * (_limits[i+1] - _limits[i]) ) /_tb[i] ) );
    }
  }

  public double pascals2ht( double pres )
  {
    return( pres2ht( (pres/100.0) ) );
  }

  public double pres2ht( double pres )
  {
    int ii = 6;
    double ht = 0.0;

    // Picks the layer whose base pressure is at or above pres and whose top pressure is below it.
    // Pressures at or below 0 keep layer 6.
    if ( pres > _pb[1] )
    {
      ii = 0;
    }
    else
    {
      for( int i = 1; i < 8; i++ )
      {
        if ( pres > _pb[i] )
        {
          ii = i - 1;
          break;
        }
      }
    }

    try
    {
      // Example: 300 hPa lies in layer 0 and gives about 9164 m, which is flight level 300.7.
      ht = ( _isZero[ii] * ( ( -Math.log( pres/_pb[ii] ) * _tb[ii] )/GMR + _limits[ii] ) ) +
           ( ( 1.0 - _isZero[ii] ) * ( ( ( ( _tb[ii]/(Math.pow( (pres/_pb[ii]), (_lrs[ii]/GMR) )) ) -_tb[ii] )/
           _lrs[ii] ) + _limits[ii] ));
    }
    catch( ArrayIndexOutOfBoundsException e )
    {
      // ht stays 0.0
    }

    return( ht );
  }

  public double pres2flevel( double pres )
  {
    return( pres2ht( pres ) / 30.48 );
  }

  public double ht2pascals( double ht )
  {
    return( ht2pres( ht ) * 100.0 );
  }

  public double ht2pres( double ht )
  {
    int ii = 6;
    double pres;

    // Heights below 11000 use layer 0, and heights at or above the last limit keep layer 6.
    if ( ht < _limits[1] )
    {
      ii = 0;
    }
    else
    {
      for( int i = 1; i < 8; i++ )
      {
        if( ht < _limits[i] )
        {
          ii = i - 1;
          break;
        }
      }
    }

    pres = ( _isZero[ii] * ( _pb[ii] * Math.exp( (-GMR)*(ht - _limits[ii])/_tb[ii] ) ) ) +
           ( ( 1.0 - _isZero[ii] ) * ( _pb[ii] * Math.pow( ( _tb[ii] / (_tb[ii] + (_lrs[ii] * (ht- _limits[ii]) ) ) ), GMR/_lrs[ii] ) ) );
    return pres;
  }

  public double flevel2pres( double flevel )
  {
    return( ht2pres( flevel * 30.48 ) );
  }

  public double ht2temp( double ht )
  {
    int ii = 6;
    double htdiff;
    double temp;

    if ( ht < _limits[1] )
    {
      ii = 0;
    }
    else
    {
      for ( int i = 1; i < 8; i++ )
      {
        if ( ht < _limits[i] )
        {
          ii = i - 1;
          break;
        }
      }
    }

    htdiff = ( ht - _limits[ii]  );
    // Example: 5000 m gives 288.15 - 0.0065 * 5000 = 255.65.
    temp = ( _tb[ii] + ( ( 1.0 - _isZero[ii] ) * _lrs[ii] * htdiff ) );
    return( temp );
  }
}
