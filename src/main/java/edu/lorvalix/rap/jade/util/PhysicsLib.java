/*
 * Computes dew point in Celsius from temperature in Celsius and relative humidity in percent, with
 * a wrapper that turns missing or bad inputs into the missing value.
 */
package edu.lorvalix.rap.jade.util;

public class PhysicsLib
{
    public static final float KELVIN_MINUS_CELSIUS = 273.15f;
    public static final float AAA = .425e-3f;

    public static double calcDewpoint(double rh, double temp,
                                      double miss, double bad,
                                      int nx, int ny, int nz)
    {
        int locNy = Math.max(ny,1);
        int locNz = Math.max(nz,1);

        // If nx is zero or negative the loop never runs and miss is returned; otherwise each pass
        // computes the same value from the scalar inputs.
        int nPts = nx*locNy*locNz;
        double dewpt = miss;
        for ( int i=0; i<nPts; i++ )
        {
            if (rh == miss || rh == bad ||
                temp == miss || temp == bad)
            {
                dewpt = miss;
            }
            else
            {
                double temperature = temp;
                dewpt = calcDewPoint(temperature,rh);
            }
        }
        return dewpt;
    }

    public static double calcDewPoint(double temp, double relativeHumidity)
    {
        if ( relativeHumidity > 100. )
        {
            relativeHumidity = 100.0;
        }
        else if ( relativeHumidity < .001 )
        {
            relativeHumidity = .001;
        }
        double tk = temp + KELVIN_MINUS_CELSIUS;
        double uu = relativeHumidity/100;
        double lnu = -1.0*Math.log(uu)/Math.log(10.0);
        // For 20 °C and 10 % humidity, lnu is 1, tk is 293.15 and td comes to about -12.48 °C; at
        // 100 % lnu is 0 and td equals temp.
        double td = tk/(AAA*tk*lnu+1)-KELVIN_MINUS_CELSIUS;

        return td;
    }

}
