/*
 * Interpolates a three-dimensional field from sigma levels onto evenly spaced heights. Callers set
 * the sigma and pstar values, and the top pressure if 50 is not wanted, then call
 * interpolateField. That method calls calculateReferenceHeight, which in turn calls
 * calculateReferencePressure, and it keeps the reference heights and target heights in fields for
 * the getters. Each grid point is interpolated, linearly or in log space, between the two
 * reference levels that bracket the target height. The field's first index must follow the sigma
 * levels and its last two the pstar grid, because both are read with the same indices.
 */
package edu.lorvalix.rap.util.unit;

import edu.lorvalix.rap.util.log.Log;

public class HeightInterpolate
{
  private double[] sigmaValues;
  private double[][] pstarValues;
  private double[][] terrainValues;
  /**
   * Target height of each output level, filled by interpolateField; index 0 holds the top height.
   */
  private double[] heightVar;
  /**
   * Reference heights from the last interpolateField call, indexed [sigma level][row][column].
   */
  private double[][][] refHeight;
  private double pTop = 50;


  public void setSigmaValues( double[] values )
  {
    sigmaValues = values;
  }


  public double[] getSigmaValues( )
  {
    return( sigmaValues );
  }


  public void setPstarValues( double[][] values )
  {
    pstarValues = values;
  }


  public double[][] getPstarValues( )
  {
    return( pstarValues );
  }


  public void setTerrainValues( double[][] values )
  {
    terrainValues = values;
  }


  public double[][] getTerrainValues( )
  {
    return( terrainValues );
  }


  public double[] getHeightVar( )
  {
    return( heightVar );
  }


  public void setPTop( double top )
  {
    pTop = top;
  }


  public double[][][] getRefHeight( )
  {
    return( refHeight );
  }


  public double getPTop( )
  {
    return( pTop );
  }


  // Reference pressure per sigma level: pstar (scaled by 1/100) times sigma plus the top pressure.
  public double[][][] calculateReferencePressure( )
  {
    double[][][] referenceP = new double[sigmaValues.length][][];

    for ( int i = 0; i < sigmaValues.length; i++ )
    {
      referenceP[i] = new double[pstarValues.length][];

      for ( int j = 0; j < pstarValues.length; j++ )
      {
        referenceP[i][j] = new double[pstarValues[j].length];

        for ( int k = 0; k < pstarValues[0].length; k++ )
        {
          try
          {
            // Example: a pstar of 95000 and a sigma of 0.5 give 950 * 0.5 + 50 = 525.
            referenceP[i][j][k] = ( ( pstarValues[j][k]/100 * sigmaValues[i] ) ) + pTop;
          }
          catch( Throwable t )
          {
            // Any failure inside the loop, such as a null row, ends the whole calculation with
            // null rather than a partial array.
            Log.error( "HeightInterpolate.calculateReferencePressure ", t );
            Log.error( "probably missing or bad pstar or sigma values ", t );
            return( (double[][][]) null );
          }
        }
      }
    }

    return( referenceP );
  }


  /**
   * Converts each reference pressure p to a height with h = -(R*A*x^2)/(2g) - (R*T*x)/g, where x =
   * ln(p/P). Example: p = 1000 gives 0, and p = 500 gives x ≈ -0.693 and h ≈ -351.5 + 5881.6 ≈
   * 5530.
   */
  public double[][][] calculateReferenceHeight( )
  {
    double[][][] referenceP = (double[][][]) null;
    double[][][] height = (double[][][]) null;
    double R = 287.04;
    double A = 50;
    double T = 290;
    double P = 1000;
    double g = 9.81;
    // These starting values are overwritten for every point in the loop.
    double temp1 = ( R * A ) / ( 2 * g );
    double temp3 = ( R * T ) / g;
    double temp2;
    double temp4;

    try
    {
      referenceP = calculateReferencePressure( );
      // A null result from calculateReferencePressure fails here, so this method returns null as
      // well.
      height = new double[referenceP.length][][];
    }
    catch( Throwable t )
    {
      Log.error( "HeightInterpolate calculateReferenceHeight ", t );
      Log.error( "Reference pressure calculation didn't work ", t );
      return( (double[][][]) null );
    }

    for ( int i = 0; i < referenceP.length; i++ )
    {
      height[i] = new double[referenceP[i].length][];

      for ( int j = 0; j < referenceP[i].length; j++ )
      {
        height[i][j] = new double[referenceP[i][j].length];

        for ( int k = 0; k < referenceP[i][j].length; k++ )
        {
          temp1 = Math.log( referenceP[i][j][k] / P );
          temp2 = temp1 * temp1;
          temp3 = ( ( -R * A ) * temp2 ) / ( 2 * g );
          temp4 = ( ( R * T ) * temp1 )  / g;
          height[i][j][k] = temp3 - temp4;
        }
      }
    }

    return( height );
  }


  /**
   * Level 0 of the result is the top height, and each later level is one increment lower, down to
   * but not including 0. Example: a top height of 3000 and an increment of 500 give six levels, at
   * 3000, 2500 and so on down to 500. A point below the lowest usable reference level gets -9999.
   * An out-of-range index in the linear branch returns null.
   */
  public double[][][] interpolateField( double[][][] field, int increment, boolean logFlag )
  {
    double[][][] referenceHeight = (double[][][]) null;

    try
    {
      referenceHeight = calculateReferenceHeight( );
    }
    catch( Throwable t )
    {
      Log.error( "HeightInterpolate.interpolateField refHeight is null", t );
      return( (double[][][]) null );
    }

    refHeight = referenceHeight;
    double topHeight = calculateTopHeight( referenceHeight, increment );
    double height = topHeight;
    int heightIndex;
    double[][][] interpedField = new double[(int) (topHeight/increment)][][];
    heightVar = new double[(int) (topHeight/increment)];

    for ( ; height > 0; height = height - increment )
    {
      // Example: top 3000, increment 500 and height 2000 give index 6 - 4 = 2.
      heightIndex = (int) ( (topHeight/increment) - (height/increment) );
      heightVar[heightIndex] = height;
      Log.verbose( "HeightInterpolate " + heightIndex + " " + height );

      for ( int level = 0; level < field.length; level++ )
      {
        interpedField[heightIndex] = new double[field[0].length][];

        for ( int y = 0; y < field[0].length; y++ )
        {
          interpedField[heightIndex][y] = new double[field[0][y].length];

          for ( int x = 0; x < field[level][y].length; x++ )
          {
            // The last row and column are copied from their neighbours.
            if ( x == field[level][y].length - 1 && y == field[0].length - 1 )
            {
              // The copies read cells already filled earlier in this pass, so the grid needs at
              // least two rows and two columns.
              interpedField[heightIndex][y][x] = interpedField[heightIndex][y-1][x-1];
            }
            else if ( x == field[level][y].length - 1 )
            {
              interpedField[heightIndex][y][x] = interpedField[heightIndex][y][x-1];
            }
            else if ( y == field[0].length - 1 )
            {
              interpedField[heightIndex][y][x] = interpedField[heightIndex][y-1][x];
            }
            else
            {
              int refHeightIndex;
              double temp;

              // Level 0 is the highest, since the top height is taken from its minimum. The walk
              // moves down until a level is at or below the target height. It never goes past
              // field.length - 1.
              for ( refHeightIndex = 1; referenceHeight[refHeightIndex][y][x] > height &&
                                          refHeightIndex < field.length - 1; refHeightIndex++ )
              {
                temp = referenceHeight[refHeightIndex][y][x];
              }

              double heightabove = referenceHeight[refHeightIndex-1][y][x];
              double heightbelow = referenceHeight[refHeightIndex][y][x];

              // This happens only when the walk stopped at field.length - 1 without reaching the
              // target height.
              if ( heightbelow > height )
              {
                // below the lowest usable level: missing value
                interpedField[heightIndex][y][x] = -9999;
              }
              else
              {
                double tempdiff = heightabove - heightbelow;

                if ( ! logFlag )
                {
                  double temp1;
                  double temp2;

                  try
                  {
                    temp1 = field[refHeightIndex-1][y][x];
                    temp2 = field[refHeightIndex][y][x];
                    // Linear in height. Example: 10 at 3000 above and 20 at 2000 below give 15 at
                    // 2500.
                    interpedField[heightIndex][y][x] = ( ( ( ( temp1 - temp2 ) / tempdiff ) *
                                                         ( height - heightbelow ) ) + temp2 );
                  }
                  catch( ArrayIndexOutOfBoundsException e )
                  {
                    Log.error( "HeightInterpolater " + refHeightIndex + " " + y + " " + x + " " +
                                  height + " " + heightIndex + " " + level, e );
                    return( (double[][][]) null );
                  }
                }
                else
                {
                  // interpolation in log space
                  double dataAbove = field[refHeightIndex-1][y][x];
                  double dataBelow = field[refHeightIndex][y][x];
                  // Weights the logarithm of each value by the log-height distance to the other
                  // level. Example: heights 4000 and 1000 with a target of 2000 give equal
                  // weights, so data of 10 above and 40 below give 20. Data or heights at or below
                  // zero make the logarithms NaN or infinite.
                  double result = Math.exp( ( ( Math.log( dataBelow ) * Math.log( heightabove / height) ) +
                                            ( Math.log( dataAbove ) * Math.log( height/heightbelow) ) ) /
                                            ( Math.log( heightabove/heightbelow ) ) );
                  interpedField[heightIndex][y][x] = result;
                }
              }
            }
          }
        }
      }
    }

    return( interpedField );
  }


  // Lowest height of the first level, rounded down to a multiple of the increment.
  public double calculateTopHeight( double[][][] referenceHeight, int increment )
  {
    double minHeight = referenceHeight[0][0][0];

    for ( int y = 0; y < referenceHeight[0].length; y++ )
    {
      for ( int x = 0; x < referenceHeight[0][y].length; x++ )
      {
        minHeight = Math.min( minHeight, referenceHeight[0][y][x] );
      }
    }

    // Casting to int truncates toward zero. A minimum of 3270 with an increment of 500 gives 3000.
    // A minimum of 300 gives 0, which leaves interpolateField with no levels.
    return( (int) (minHeight / increment) * increment );
  }
}
