package edu.lorvalix.rap.util.unit;

import java.util.ArrayList;

/**
 * Static helpers for derived meteorological fields. Each array overload applies the scalar formula
 * element by element and keeps the shape of the first argument.
 */
public class DerivedFields {

    /**
     * Missing-data sentinel. The scalar methods compare inputs against it by exact equality and
     * return it when any checked input matches.
     */
    final private static double BAD_VALUE = -9999.0; 


    public static double calcWindChill(double tempF, double velMPH) {
        // Old wind chill formula, in Fahrenheit and mph. At 0 °F and 16 mph: 3.71*4 + 5.81 - 4 =
        // 16.65, times 0.0817 ≈ 1.360, times -91.4 ≈ -124.3, plus 91.4 gives ≈ -32.9. At 91.4 °F
        // the result is 91.4 for any wind. Negative speed gives NaN from sqrt.
        double windChill = .0817 * (3.71 * Math.sqrt(velMPH) + 5.81 - .25 * velMPH) * (tempF - 91.4) + 91.4;
        return windChill;
    }

    public static double[] calcWindChill(double[] tempF, double[] velMPH) {
        // The output is sized by tempF. velMPH must be at least as long, or an
        // ArrayIndexOutOfBoundsException is thrown. Ragged inner lengths follow tempF in the
        // overloads below.
        int size = tempF.length;
        double[] returnVal = new double[size];
        for (int i = 0; i < size; i++) {
            returnVal[i] = calcWindChill(tempF[i], velMPH[i]);
        }
        return returnVal;
    }

    public static double[][] calcWindChill(double[][] tempF, double[][] velMPH) {
        int iSize = tempF.length;
        double[][] returnVal = new double[iSize][];
        for (int i = 0; i < iSize; i++) {
            int jSize = tempF[i].length;
            returnVal[i] = new double[jSize];
            for (int j = 0; j < jSize; j++) {
                returnVal[i][j] = calcWindChill(tempF[i][j], velMPH[i][j]);
            }
        }
        return returnVal;
    }

    public static double[][][] calcWindChill(double[][][] tempF, double[][][] velMPH) {
        int iSize = tempF.length;
        double[][][] returnVal = new double[iSize][][];
        for (int i = 0; i < iSize; i++) {
            int jSize = tempF[i].length;
            returnVal[i] = new double[jSize][];
            for (int j = 0; j < jSize; j++) {
                int kSize = tempF[i][j].length;
                returnVal[i][j] = new double[kSize];
                for (int k = 0; k < kSize; k++) {
                    returnVal[i][j][k] = calcWindChill(tempF[i][j][k], velMPH[i][j][k]);
                }
            }
        }
        return returnVal;
    }


    public static double calcNewWindChill(double tempF, double velMPH) {
        // New wind chill formula. At 0 °F and 10 mph, 10^0.16 ≈ 1.445, so 35.74 - 35.75*1.445 ≈
        // -15.9. At zero wind the result is 35.74 + 0.6215*tempF, not tempF. Negative speed gives
        // NaN from pow. There is no BAD_VALUE check.
        double windChill = 35.74 + .6215 * tempF
                - 35.75 * Math.pow(velMPH, .16)
                + .4275 * tempF * Math.pow(velMPH, .16);
        return windChill;
    }

    public static double[] calcNewWindChill(double[] tempF, double[] velMPH) {
        int size = tempF.length;
        double[] returnVal = new double[size];
        for (int i = 0; i < size; i++) {
            returnVal[i] = calcNewWindChill(tempF[i], velMPH[i]);
        }
        return returnVal;
    }

    public static double[][] calcNewWindChill(double[][] tempF, double[][] velMPH) {
        int iSize = tempF.length;
        double[][] returnVal = new double[iSize][];
        for (int i = 0; i < iSize; i++) {
            int jSize = tempF[i].length;
            returnVal[i] = new double[jSize];
            for (int j = 0; j < jSize; j++) {
                returnVal[i][j] = calcNewWindChill(tempF[i][j], velMPH[i][j]);
            }
        }
        return returnVal;
    }

    public static double[][][] calcNewWindChill(double[][][] tempF, double[][][] velMPH) {
        int iSize = tempF.length;
        double[][][] returnVal = new double[iSize][][];
        for (int i = 0; i < iSize; i++) {
            int jSize = tempF[i].length;
            returnVal[i] = new double[jSize][];
            for (int j = 0; j < jSize; j++) {
                int kSize = tempF[i][j].length;
                returnVal[i][j] = new double[kSize];
                for (int k = 0; k < kSize; k++) {
                    returnVal[i][j][k] = calcNewWindChill(tempF[i][j][k], velMPH[i][j][k]);
                }
            }
        }
        return returnVal;
    }

    /* ********************************************************************
     *
     * CALCULATES RELATIVE HUMITITY FROM PRESSURE, TEMPERATURE, AND
     * MIXING RATIO
     *
     ******************************************************************** */

    public static double calcRelativeHumidity(double pressure, double temperature,
                                              double mixingRatio) {

        if (pressure != BAD_VALUE && temperature != BAD_VALUE &&
                mixingRatio != BAD_VALUE) {
            // Saturation vapour pressure in hPa from temperature in Celsius. At 20 °C,
            // 17.67*20/263.5 ≈ 1.341 and exp gives ≈ 3.824, so e_s ≈ 23.36 hPa.
            double e_s = 6.11 * Math.exp(17.67 * temperature / (243.5 + temperature));

            // Pressure must be in hPa to match e_s. At 1000 hPa and 20 °C the saturation mixing
            // ratio is ≈ 0.622*23.36/976.64 ≈ 0.0149, so a mixing ratio of 0.0074 gives ≈ 49.7 %.
            // The result is not clamped and can exceed 100. If pressure equals e_s, the division
            // is by zero.
            double q_v_s = 0.622 * e_s / (pressure - e_s);
            double relHum = mixingRatio / q_v_s * 100.0;
            return relHum;
        } else {
            return BAD_VALUE;
        }
    }


    public static double[] calcRelativeHumidity(double[] pressure, double[] temperature,
                                                double[] mixingRatio) {
        // Sizes and loop bounds come from pressure. The other two arrays must be at least as long.
        double[] returnVal = new double[pressure.length];

        for (int i = 0; i < pressure.length; i++) {
            returnVal[i] = calcRelativeHumidity(pressure[i], temperature[i],
                    mixingRatio[i]);
        }

        return returnVal;
    }


    public static double[][] calcRelativeHumidity(double[][] pressure,
                                                  double[][] temperature, double[][] mixingRatio) {
        double[][] returnVal = new double[pressure.length][];

        for (int i = 0; i < pressure.length; i++) {
            returnVal[i] = new double[pressure[i].length];

            for (int j = 0; j < pressure[i].length; j++) {
                returnVal[i][j] = calcRelativeHumidity(pressure[i][j],
                        temperature[i][j],
                        mixingRatio[i][j]);
            }
        }

        return returnVal;
    }

    public static double[][][] calcRelativeHumidity(double[][][] pressure,
                                                    double[][][] temperature, double[][][] mixingRatio) {
        double[][][] returnVal = new double[pressure.length][][];

        for (int i = 0; i < pressure.length; i++) {
            returnVal[i] = new double[pressure[i].length][];

            for (int j = 0; j < pressure[i].length; j++) {
                returnVal[i][j] = new double[pressure[i][j].length];

                for (int k = 0; k < pressure[i][j].length; k++) {
                    // This overload takes temperature in Kelvin and pressure in Pa, converting
                    // both inline. For example, 293.15 K and 100000 Pa give the same e_s and q_v_s
                    // as 20 °C and 1000 hPa in the scalar form.
                    double e_s = 6.11 * Math.exp(17.67 *
                            (temperature[i][j][k] - 273.15) /
                            (243.5 + (temperature[i][j][k] - 273.15)));

                    double q_v_s = 0.622 * e_s / ((pressure[i][j][k] / 100.0) - e_s);
                    double relHum = mixingRatio[i][j][k] / q_v_s * 100.0;
                    returnVal[i][j][k] = relHum;
                }
            }
        }

        return returnVal;
    }


    public static float[][][] calcRelativeHumidity(float[][][] pressure,
                                                   float[][][] temperature,
                                                   float[][][] mixingRatio) {
        float[][][] returnVal = new float[pressure.length][][];
        double pressure_;
        double temperature_;
        double mixingRatio_;

        for (int i = 0; i < pressure.length; i++) {
            returnVal[i] = new float[pressure[i].length][];

            for (int j = 0; j < pressure[i].length; j++) {
                returnVal[i][j] = new float[pressure[i][j].length];

                for (int k = 0; k < pressure[i][j].length; k++) {
                    // This float overload delegates to the scalar form, so it expects Celsius and
                    // hPa, not the Kelvin and Pa of the double[][][] overload. A float -9999
                    // widens exactly to -9999.0, so missing values are still detected.
                    pressure_ = (new Float(pressure[i][j][k])).doubleValue();
                    temperature_ = (new Float(temperature[i][j][k])).doubleValue();
                    mixingRatio_ = (new Float(mixingRatio[i][j][k])).doubleValue();
                    double answer = calcRelativeHumidity(pressure_, temperature_, mixingRatio_);
                    returnVal[i][j][k] = (new Double(answer)).floatValue();
                }
            }
        }

        return returnVal;
    }

    public static double[][][][] calcRelativeHumidity(double[][][][] pressure,
                                                      double[][][][] temperature, double[][][][] mixingRatio) {
        double[][][][] returnVal = new double[pressure.length][][][];

        for (int t = 0; t < pressure.length; t++) {
            returnVal[t] = new double[pressure[t].length][][];

            for (int i = 0; i < pressure[t].length; i++) {
                returnVal[t][i] = new double[pressure[t][i].length][];

                for (int j = 0; j < pressure[t][i].length; j++) {
                    returnVal[t][i][j] = new double[pressure[t][i][j].length];

                    for (int k = 0; k < pressure[t][i][j].length; k++) {
                        double e_s = 6.11 * Math.exp(17.67 *
                                (temperature[t][i][j][k] - 273.15) /
                                (243.5 + (temperature[t][i][j][k] - 273.15)));

                        double q_v_s = 0.622 * e_s / ((pressure[t][i][j][k] / 100.0) - e_s);
                        double relHum = mixingRatio[t][i][j][k] / q_v_s * 100.0;
                        returnVal[t][i][j][k] = relHum;
                    }
                }
            }
        }

        return returnVal;
    }

    /**
     * This method takes temperature and dew point temperature in Celsius and
     * calculates the relative humidity in per cent.
     */
    public static double calcRelativeHumidity(double tmpc, double dwpt) {
        if (tmpc != BAD_VALUE && dwpt != BAD_VALUE) {
            // Magnus form in base 10. The 6.11 factors cancel in the ratio. With 20 °C and a 10 °C
            // dew point, Es ≈ 23.35 and E ≈ 12.27, giving about 52.6 %. A dew point above the
            // temperature gives more than 100.
            double Es = 6.11 * Math.pow(10, (7.5 * tmpc / (237.7 + tmpc)));
            double E = 6.11 * Math.pow(10, (7.5 * dwpt / (237.7 + dwpt)));
            return E / Es * 100.0;
        } else {
            return BAD_VALUE;
        }
    }

    /**
     * This method takes temperature and dew point temperature in Celsius and
     * calculates the relative humidity in per cent.
     */
    public static double[] calcRelativeHumidity(double[] tmpc, double[] dwpt) {
        double[] rh = new double[tmpc.length];

        for (int i = 0; i < tmpc.length; i++) {
            rh[i] = calcRelativeHumidity(tmpc[i], dwpt[i]);
        }

        return rh;
    }

    /**
     * This method takes temperature and dew point temperature in Celsius and
     * calculates the relative humidity in per cent.
     */
    public static float calcRelativeHumidity(float tmpc, float dwpt) {
        // The float arguments are widened to double for this test, and -9999f equals -9999.0
        // exactly. The exponent is computed in double and only the power is narrowed to float.
        if (tmpc != BAD_VALUE && dwpt != BAD_VALUE) {
            float Es = 6.11F *
                    (float) Math.pow(10, (7.5 * tmpc / (237.7 + tmpc)));
            float E = 6.11F *
                    (float) Math.pow(10, (7.5 * dwpt / (237.7 + dwpt)));
            return E / Es * 100.0F;
        } else {
            return (float) BAD_VALUE;
        }
    }

    /**
     * This method takes temperature and dew point temperature in Celsius and
     * calculates the relative humidity in per cent.
     */
    public static float[] calcRelativeHumidity(float[] tmpc, float[] dwpt) {
        float[] rh = new float[tmpc.length];

        for (int i = 0; i < tmpc.length; i++) {
            rh[i] = calcRelativeHumidity(tmpc[i], dwpt[i]);
        }

        return rh;
    }


    /**
     * This method takes temperature (Celsius) and relative humidity and
     * calculates the dew point temperature
     */
    public static double calcDewPoint(double temperature, double relHum) {
        if (temperature != BAD_VALUE && relHum != BAD_VALUE) {
            /** * CONVERT TEMPERATURE FROM CELSIUS TO KELVIN * */
            temperature += 273.15;
            // Inputs are Celsius and are shifted to Kelvin here. r3 is saturation vapour pressure
            // relative to its value at 0 °C: at 273.15 K both r1 and r2 are 1. For example, T = 0
            // °C and RH = 100 give u = 0 and a dew point of 0 °C.
            double a = 273.15 / temperature;
            double r1 = Math.exp(5.0065 * Math.log(a));
            double r2 = Math.exp(24.84573 * (1.0 -
                    (273.15 / temperature)));
            double r3 = r1 * r2;
            double e = relHum / 100.0 * r3;
            // RH of 0 makes u negative infinity, so result1 becomes NaN. This is not mapped to
            // BAD_VALUE.
            double u = Math.log(e);
            double result1 = u / (17.264 - u);
            double result2 = 237.3 * result1 + 273.15;
            // The +273.15 and -273.15 cancel, so the scalar form returns Celsius.
            double dewPt = result2 - 273.15;
            return dewPt;
        } else {
            return BAD_VALUE;
        }
    }

    public static double[][][][] calcDewPoint(double[][][][] temperature,
                                              double[][][][] relHum) {
        double[][][][] dewPt = new double[temperature.length][][][];

        for (int t = 0; t < temperature.length; t++) {
            dewPt[t] = new double[temperature[t].length][][];

            for (int i = 0; i < temperature[t].length; i++) {
                dewPt[t][i] = new double[temperature[t][i].length][];

                for (int j = 0; j < temperature[t][i].length; j++) {
                    dewPt[t][i][j] = new double[temperature[t][i][j].length];

                    for (int k = 0; k < temperature[t][i][j].length; k++) {
                        // Unlike the scalar form, this variant takes Kelvin and returns Kelvin,
                        // because result2 keeps the +273.15.
                        double tempKelvin = temperature[t][i][j][k];
                        double a = 273.15 / tempKelvin;
                        double r1 = Math.exp(5.0065 * Math.log(a));
                        double r2 = Math.exp(24.84573 * (1.0 -
                                (273.15 / tempKelvin)));
                        double r3 = r1 * r2;
                        double e = relHum[t][i][j][k] / 100.0 * r3;
                        double u = Math.log(e);
                        double result1 = u / (17.264 - u);
                        double result2 = 237.3 * result1 + 273.15;
                        dewPt[t][i][j][k] = result2;
                    }
                }
            }
        }

        return dewPt;
    }

    /**
     * @param temperature Temp in Kelvin.
     * @param relHum      RH in percent.
     */
    public static double[][][][] calcDewPoint(ArrayList temperature,
                                              ArrayList relHum) {
        double[][][][] dewPt = new double[temperature.size()][][][];

        for (int t = 0; t < temperature.size(); t++) {
            // Each list element must be a double[][][], or a ClassCastException is thrown. relHum
            // must hold a matching element at every index t.
            double[][][] hourTemperature = (double[][][]) temperature
                    .get(t);

            dewPt[t] = new double[hourTemperature.length][][];

            for (int i = 0; i < hourTemperature.length; i++) {
                dewPt[t][i] = new double[hourTemperature[i].length][];

                for (int j = 0; j < hourTemperature[i].length; j++) {
                    dewPt[t][i][j] = new double[hourTemperature[i][j].length];

                    for (int k = 0; k < hourTemperature[i][j].length; k++) {
                        double tempKelvin = hourTemperature[i][j][k];
                        double a = 273.15 / tempKelvin;
                        double r1 = Math.exp(5.0065 * Math.log(a));
                        double r2 = Math.exp(24.84573 * (1.0 -
                                (273.15 / tempKelvin)));
                        double r3 = r1 * r2;

                        double[][][] hourRelHum = (double[][][]) relHum
                                .get(t);

                        double e = hourRelHum[i][j][k] / 100.0 * r3;
                        double u = Math.log(e);
                        double result1 = u / (17.264 - u);
                        double result2 = 237.3 * result1 + 273.15;
                        dewPt[t][i][j][k] = result2;
                    }
                }
            }
        }

        return dewPt;
    }

    /**
     * winds in degrees and spd in m/s
     */
    public static double[][] calcUWind(double[][] dir, double[][] spd) {
        double[][] uWind = new double[dir.length][];

        for (int i = 0; i < uWind.length; i++) {
            uWind[i] = calcUWind(dir[i], spd[i]);
        }

        return uWind;
    }


    /**
     * winds in degrees and spd in m/s
     */
    public static double[] calcUWind(double[] dir, double[] spd) {
        double[] uWind = new double[dir.length];

        for (int i = 0; i < uWind.length; i++) {
            uWind[i] = calcUWind(dir[i], spd[i]);
        }

        return uWind;
    }

    /*
    * Rotate uWind according to the given map projection.
    *
    * @param u parallel (in lat circle) component of wind vector.
    * @param v meridional (in lon circle) component of wind vector.
    * @param longitude Longitude at point of u and v pol coords
    * @param centerLongitude The center point, e.g. -95 for Lambert
    * @param coneFactor Sine of latitude for mercator, cone of projection for lcc.
    * @return Wind speed in the positive X direction. i. e. parallel to I (NI).
    *
    */
    public static double[] rotateUWind(double[] u, double[] v, double longitude,
            double centerLongitude, double coneFactor) {
        double[] uRotated = new double[u.length];

        for (int i = 0; i < u.length; i++) {
           // The same longitude is applied to every element.
           uRotated[i] = rotateUWind(u[i], v[i], longitude, centerLongitude, coneFactor);
        }

        return uRotated;
    }

    /**
    * Rotate uWind according to the given map projection.
    *
    * @param u parallel (in lat circle) component of wind vector.
    * @param v meridional (in lon circle) component of wind vector.
    * @param longitude Longitude at point of u and v pol coords
    * @param centerLongitude The center point, e.g. -95 for Lambert
    * @parm coneFactor Sine of latitude for mercator, cone of projection for lcc.
    * @return Wind speed in the positive X direction. i. e. parallel to I (NI).
    *
    */
    public static double rotateUWind(double u, double v, double longitude,
                                   double centerLongitude, double coneFactor) {
        if (u != BAD_VALUE && v != BAD_VALUE && longitude != BAD_VALUE) {
           // convert degrees to radians
           StaticUnitConverter degToRad =
                 StaticUnitConverter.makeConverter("degrees", "radians");

           // Rotation angle in degrees. For example, longitude -85, centerLongitude -95 and
           // coneFactor 0.7 give 7°. Only u, v and longitude are tested for BAD_VALUE.
           double theta = (longitude - centerLongitude) * coneFactor;

           // Together with rotateVWind this is a plane rotation by theta, so wind speed is
           // preserved.
           double uRotated = (u * Math.cos(degToRad.convert(theta)) +
                   v * Math.sin(degToRad.convert(theta)));

           return uRotated;
        } else {
           return BAD_VALUE;
        }
    }
    
    /*
    * Rotate vWind according to the given map projection.
    *
    * @param u parallel (in lat circle) component of wind vector.
    * @param v meridional (in lon circle) component of wind vector.
    * @param longitude Longitude at point of u and v pol coords
    * @param centerLongitude The center point, e.g. -95 for Lambert
    * @param coneFactor Sine of latitude for mercator, cone of projection for lcc.
    * @return Wind speed in the positive I direction (NI). i. e. parallel to the lon circle.
    *
    */
    public static double[] rotateVWind(double[] u, double[] v, double longitude,
            double centerLongitude, double coneFactor) {
        double[] vRotated = new double[v.length];

        for (int i = 0; i < v.length; i++) {
           vRotated[i] = rotateVWind(u[i], v[i], longitude, centerLongitude, coneFactor);
        }

        return vRotated;
    }

    /**
    * Rotate vWind according to the given map projection.
    *
    * @param u parallel (in lat circle) component of wind vector.
    * @param v meridional (in lon circle) component of wind vector.
    * @param longitude Longitude at point of u and v pol coords
    * @param centerLongitude The center point, e.g. -95 for Lambert
    * @parm coneFactor Sine of latitude for mercator, cone of projection for lcc.
    * @return Wind speed in the positive I direction. i. e. parallel to I (NI).
    *
    */
    public static double rotateVWind(double u, double v, double longitude,
                                   double centerLongitude, double coneFactor) {
        if (u != BAD_VALUE && v != BAD_VALUE && longitude != BAD_VALUE) {
           // convert degrees to radians
           StaticUnitConverter degToRad =
                 StaticUnitConverter.makeConverter("degrees", "radians");

           double theta = (longitude - centerLongitude) * coneFactor;

           double vRotated = -u * Math.sin(degToRad.convert(theta)) + v * Math.cos(degToRad.convert(theta));

           return vRotated;
        } else {
           return BAD_VALUE;
        }
    }

    /**
     * Calculates the U wind from the direction (in degrees) and speed.
     */
    public static double calcUWind(double dir, double spd) {
        if (dir != BAD_VALUE && spd != BAD_VALUE) {
            // convert degrees to radians
            StaticUnitConverter degToRad =
                    StaticUnitConverter.makeConverter("degrees", "radians");

            // dir is the direction the wind blows from. dir = 270 with spd = 10 gives sin = -1, so
            // u = +10 (eastward).
            return -1 * Math.sin(degToRad.convert(dir)) * spd;
        } else {
            return BAD_VALUE;
        }
    }

    /**
     * winds in degrees and spd in m/s
     */
    public static double[][] calcVWind(double[][] dir, double[][] spd) {
        double[][] vWind = new double[dir.length][];

        for (int i = 0; i < vWind.length; i++) {
            vWind[i] = calcVWind(dir[i], spd[i]);
        }

        return vWind;
    }


    /**
     * winds in degrees and spd in m/s
     */
    public static double[] calcVWind(double[] dir, double[] spd) {
        double[] vWind = new double[dir.length];

        for (int i = 0; i < vWind.length; i++) {
            vWind[i] = calcVWind(dir[i], spd[i]);
        }

        return vWind;
    }


    /**
     * Calculates the V wind from the direction (in degrees) and speed.
     */
    public static double calcVWind(double dir, double spd) {
        if (dir != BAD_VALUE && spd != BAD_VALUE) {
            // convert degrees to radians
            StaticUnitConverter degToRad =
                    StaticUnitConverter.makeConverter("degrees", "radians");

            // dir = 180 (from the south) with spd = 10 gives cos = -1, so v = +10 (northward).
            return -1 * Math.cos(degToRad.convert(dir)) * spd;
        } else {
            return BAD_VALUE;
        }
    }

    /*
    * Calculates the wind speed given u and v wind components.
    *
    */
    public static double[][][][] calcWindSpeed(double[][][][] u,
                                               double[][][][] v) {
        double[][][][] speed = new double[u.length][][][];

        for (int t = 0; t < u.length; t++) {
            speed[t] = calcWindSpeed(u[t], v[t]);
        }

        return speed;
    }

    /*
    * Calculates the wind speed given u and v wind components.
    *
    */
    public static double[][][] calcWindSpeed(double[][][] u, double[][][] v) {
        double[][][] speed = new double[u.length][][];

        for (int t = 0; t < u.length; t++) {
            speed[t] = calcWindSpeed(u[t], v[t]);
        }

        return speed;
    }
    
    /*
    * Calculates the wind speed given u and v wind components.
    *
    */
    public static double[][] calcWindSpeed(double[][] u, double[][] v) {
        double[][] speed = new double[u.length][];

        for (int t = 0; t < u.length; t++) {
            speed[t] = calcWindSpeed(u[t], v[t]);
        }

        return speed;
    }

    public static double[] calcWindSpeed(double[] u, double[] v) {
        double[] speed = new double[u.length];

        for (int t = 0; t < u.length; t++) {
            speed[t] = calcWindSpeed(u[t], v[t]);
        }

        return speed;
    }

    /**
     * Calculates the wind speed given u and v wind components in gRidded units
     * (m/s).
     */
    public static double calcWindSpeed(double u, double v) {
        if (u != BAD_VALUE && v != BAD_VALUE) {
            // For example, u = 3 and v = 4 give 5. A BAD_VALUE in either component returns
            // BAD_VALUE instead of a speed.
            return Math.sqrt(u * u + v * v);
        } else {
            return BAD_VALUE;
        }
    }

    /**
     * Calculates the wind direction (meteorological, from which the wind is
     * blowing) given u and v wind components. The u wind component is expected
     * to have a positive value for a wind blowing FROM the west (causing it to
     * blow towards the east).
     */
    public static double[][][][] calcWindDirection(double[][][][] u,
                                                   double[][][][] v) {
        double[][][][] direction = new double[u.length][][][];

        for (int t = 0; t < u.length; t++) {
            direction[t] = calcWindDirection(u[t], v[t]);
        }

        return direction;
    }

    /**
     * Calculates the wind direction (meteorological, from which the wind is
     * blowing) given u and v wind components. The u wind component is expected
     * to have a positive value for a wind blowing FROM the west (causing it to
     * blow towards the east).
     */
    public static double[][][] calcWindDirection(double[][][] u, double[][][] v) {
        double[][][] direction = new double[u.length][][];

        for (int t = 0; t < u.length; t++) {
            direction[t] = calcWindDirection(u[t], v[t]);
        }

        return direction;
    }

    /**
     * Calculates the wind direction (meteorological, from which the wind is
     * blowing) given u and v wind components. The u wind component is expected
     * to have a positive value for a wind blowing FROM the west (causing it to
     * blow towards the east).
     */
    public static double[][] calcWindDirection(double[][] u, double[][] v) {
        double[][] direction = new double[u.length][];

        for (int t = 0; t < u.length; t++) {
            direction[t] = calcWindDirection(u[t], v[t]);
        }

        return direction;
    }
                                                  
    /**
     * Calculates the wind direction (meteorological, from which the wind is
     * blowing) given u and v wind components. The u wind component is expected
     * to have a positive value for a wind blowing FROM the west (causing it to
     * blow towards the east).
     */
    public static double[] calcWindDirection(double[] u, double[] v) {
        double[] direction = new double[u.length];

        for (int t = 0; t < u.length; t++) {
            direction[t] = calcWindDirection(u[t], v[t]);
        }

        return direction;
    }


    /**
     * Calculates the wind direction (meteorological, from which the wind is
     * blowing) given u and v wind components in gridded units (m/s).
     */
    public static double calcWindDirection(double u, double v) {
        if (u != BAD_VALUE && v != BAD_VALUE) {
            // Calm is returned as NaN, not BAD_VALUE. Callers must test it with Double.isNaN,
            // because NaN never compares equal.
            if (u == 0 && v == 0) //check for calm
            {
                return Double.NaN;
            }

            // convert radians to degrees
            StaticUnitConverter radToDeg =
                    StaticUnitConverter.makeConverter("radians", "degrees");

            // Negating both components turns the "toward" vector into the "from" direction. For
            // example, u = 10, v = 0 gives atan2(-10, -0.0) = -90°, which becomes 270 (from the
            // west). u = 0, v = 10 gives 180.
            double dir = radToDeg.convert(Math.atan2((-1 * u), (-1 * v)));

            // atan2 yields (-180, 180], so after the shift the result lies in [0, 360).
            if (dir < 0.0) {
                dir += 360.0;
            }

            return dir;
        } else {
            return BAD_VALUE;
        }
    }


    /*
    * This method calculates 3D non-hydrostatic geopotential (m^2/s^2) on sigma levels.
    * 2D pressure is in Pa, 1D sigma is dimensionless, output geopotential is in m^2/s^2.
    */
    public static double[][][] calcNonHydroGeoPotential(double[][] pstar, double[] sigma, int levels) {

        double[][][] geop = null;
        int fullLevels = levels + 1;
        double[] sigmaFullValues = new double[fullLevels];

        // R is dry air gas content, in J/kgK
        double R = 287.04;

        // G is the gravitational acceleration in m/s^2
        double G = 9.81;

        // ptop is the pressure at the top of the model atmosphere (unpertubed).
        // This assumes that this all-pressure level is invariant in time.
        double ptop = 50.0;

        // NOTE THE FOLLOWING FOR STANDARD ATMOSPHERE, SHOULD BE CONST'S AS A TITLE ATT?
 		double lapseRate = 50.0;

        // alnp0 is the reference pressurea at sea level, in Pa
 		double refSeaLevelPressure = 100000.0;

        // T0 is the reference temperature at sea level, in K
 		double refSeaLevelTemperature = 290.0;

 		// A is the lapse rate in the stratosphere
 		double refStratt = 0.1;

        // get dimensions of pressure
        int yDim = pstar.length;
        // The column count comes from the first row only, so every row of pstar must be at least
        // this long. An empty pstar throws here. Levels must not exceed sigma.length.
        int xDim = pstar[0].length;

        // pressure of the reference stratosphere/troposphere boundary (upper boundary)
        // It is a function of the alnpref first, temperature lapse rate second (A), and
        // temperature at the reference pressur last.
		double tempVal1 = (R/G)*(-0.5*lapseRate);
		double tempVal2 = (R/G)*(lapseRate*Math.log((0.01)*refSeaLevelPressure) - refSeaLevelTemperature);
		double tempVal3 = (R/G)*(refSeaLevelTemperature - 0.5*lapseRate*Math.log((0.01)*refSeaLevelPressure))*Math.log((0.01)*refSeaLevelPressure);
        // Log of the reference tropopause pressure. With the constants above, ln(1000) ≈ 6.908 and
        // (0.1 - 290) / 50 ≈ -5.798, so this is about 1.110. The quadratic tempVal terms evaluated
        // here give ztpause, which keeps the two branches equal at the boundary.
        double alnpreftpause = ((refStratt)-refSeaLevelTemperature)/lapseRate + Math.log((0.01)*refSeaLevelPressure);
		double ztpause = (tempVal1)*(alnpreftpause * alnpreftpause) + (tempVal2)*alnpreftpause + tempVal3;


        geop = new double[levels][][];

        // for each sigma level (full + 1/2) ?
        for (int i = 0; i < levels; i++) {
            geop[i] = new double[yDim][];

            for (int j = 0; j < yDim; j++) {
                geop[i][j] = new double[xDim];

                for (int k = 0; k < xDim; k++) {
                    // check for missing values
                    if (pstar[j][k] == BAD_VALUE) {
                        geop[i][j][k] = BAD_VALUE;
                    } else {
                        // Pressures here are in hPa: pstar is divided by 100 and the 50 hPa model
                        // top is added, so sigma 0 gives ptop and sigma 1 gives pstar/100 + ptop.
                        // The result is compared with the log of the reference tropopause pressure
                        // to choose between the quadratic and the linear form.
                        double alnpref = Math.log(sigma[i]*(pstar[j][k]/100.0) + ptop);
                        if (alnpref > alnpreftpause) {
                            geop[i][j][k] =  tempVal1*alnpref*alnpref + tempVal2*alnpref + tempVal3;
                        } else {
                            geop[i][j][k] = ztpause + R * (refStratt/G) * (alnpreftpause - alnpref);
                        }
                   }
                }
            }
        }

        return geop;
    }



    /* ********************************************************************
     *
     * This method calculates 3D hydrostatic geopotential (m^2/s^2) on sigma levels.
     * 2D pressure is in Pa, 3D virtual temperature is in degrees kelvin,
     * 1D sigma is dimensionless, and the 2D terrain elevation is in meters.
     * The output geopotential is in m^2/s^2.
     *
     ******************************************************************** */
    public static double[][][] calcHydroGeoPotential(
            double[][] pstar, double[][] terrain, double[][][] temperature, double[] sigma) {

        double[][] pressDiff = null;
        double[][][] heightFullValues = null;
        double[][][] geop = null;
        int levels = temperature.length;
        int fullLevels = levels + 1;
        double[] sigmaFullValues = new double[fullLevels];


        // R is dry air gas content, in J/kgK
        double R = 287.04;

        // G is the gravitational acceleration in m/s^2
        double G = 9.81;

        // ptop is the pressure at the top of the model atmosphere (unpertubed).
        // This assumes that this all-pressure level is invariant in time.
        double ptop = 50.0;

        // get dimensions of temperature
        int yDim = temperature[0].length;
        int xDim = temperature[0][0].length;

        // temp values for model top
        // Get top-most sigma level.
        sigmaFullValues[0] = 0.0;

        // set lowest full sigma height (+1) to the terrain elevation.
        // Note we need to convert terrain to geopotential (same operation, G * m)
        heightFullValues = new double[fullLevels][][];
        // The bottom full level is set first because the upward loop below reads it before any
        // other level exists.
        heightFullValues[fullLevels - 1] = new double[yDim][];

        for (int j = 0; j < yDim; j++) {
            heightFullValues[fullLevels - 1][j] = new double[xDim];

            for (int k = 0; k < xDim; k++) {
                heightFullValues[fullLevels - 1][j][k] = terrain[j][k] * G;
            }
        }

        // derive the full sigma values from the supplied half sigma values
        sigmaFullValues[0] = 0.0;

        for (int j = 0; j < levels; j++) {
            // Half levels are taken as midpoints of full levels, so each full level is 2*half
            // minus the one above. For example, half sigma {0.05, 0.15} gives full sigma {0, 0.1,
            // 0.2}. Index 0 is the model top and index levels is the ground.
            sigmaFullValues[j+1] = 2*sigma[j]-sigmaFullValues[j];
        }

        // calculate all for the full sigma levels, from the bottom up
        for (int i = levels - 1; i >= 0; i--)       // for sigma levels: i
        {
            pressDiff = new double[yDim][];     // 2D pressure difference grid
            heightFullValues[i] = new double[yDim][];

            for (int j = 0; j < yDim; j++) {
                pressDiff[j] = new double[xDim];
                heightFullValues[i][j] = new double[xDim];

                for (int k = 0; k < xDim; k++) {
                    // k is x index
                    // calculate pressur difference array 
                    pressDiff[j][k] = Math.log((sigmaFullValues[i+1] * pstar[j][k]/100.0 + ptop) /
                                               (sigmaFullValues[i] * pstar[j][k]/100.0 + ptop)) * R;
                    
                    // calculate hydrostatic geopotential values
                    heightFullValues[i][j][k] = heightFullValues[i+1][j][k] + 
                                                temperature[i][j][k] * pressDiff[j][k];
                }
            }
        }

        // now calculate the geopotential
        geop = new double[heightFullValues.length - 1][][];
 
        for (int i = 0; i < heightFullValues.length - 1; i++) 
        {
            geop[i] = new double[yDim][];

            for (int j = 0; j < yDim; j++) {
               geop[i][j] = new double[xDim];

               for (int k = 0; k < xDim; k++) {
                    // check for missing values
                    if (temperature[i][j][k] == BAD_VALUE) {
                        geop[i][j][k] = BAD_VALUE;
                    } else {
                        // logarithmic pressure weight of the half level between the
                        // full levels above and below
		                pressDiff[j][k]  = Math.log( (sigma[i] * pstar[j][k]/100.0 + ptop) /
		                                             (sigmaFullValues[i+1] * pstar[j][k]/100.0 + ptop)) /
		            	                   Math.log( (sigmaFullValues[i] * pstar[j][k]/100.0 + ptop) /
		            	                             (sigmaFullValues[i+1] * pstar[j][k]/100.0 + ptop));
		            	     
                        // Interpolates linearly in log pressure between the two full-level
                        // geopotentials, Φ_below + w * (Φ_above - Φ_below). The division by G
                        // converts the result to a height in metres.
                        geop[i][j][k] = (heightFullValues[i+1][j][k] + 
                                         heightFullValues[i][j][k] * pressDiff[j][k] - 
                                         heightFullValues[i+1][j][k] * pressDiff[j][k])/G;
                    }
                }
            }
        }

        return geop;
    }

    public static double[][][] calcHeight(double[][] terrainElevation,
                                          double[] sigma, double[][] pstar) {
        HeightInterpolate crazyHeightInterpolate = new HeightInterpolate();
        crazyHeightInterpolate.setPstarValues(pstar);
        crazyHeightInterpolate.setSigmaValues(sigma);
        crazyHeightInterpolate.setTerrainValues(terrainElevation);

        // The pstar, sigma and terrain values are all set before the reference height is
        // calculated.
        return crazyHeightInterpolate.calculateReferenceHeight();
    }


    /********************************************************************
    *
    * main method only for testing of calculations
    *
    *******************************************************************/
    public static void main(String[] args) {
        // A wrong argument count prints usage and exits with status 0.
        if (args.length != 2) {
            System.out.println(
                    "Usage:\n  java edu.lorvalix.rap.util.DerivedFields [u_wind] [v_wind]");
            System.exit(0);
        }

        double u = Double.parseDouble(args[0]);
        double v = Double.parseDouble(args[1]);

        double d = DerivedFields.calcWindDirection(u, v);
        double s = DerivedFields.calcWindSpeed(u, v);
        System.out.println(s + " m/s at " + d + " degrees.");
        System.out.println(
                "Now calculating back to U and V wind. Should get the same result as entered on command line.");
        // A calm input makes d NaN, so the back-conversion prints NaN rather than the entered
        // components.
        u = DerivedFields.calcUWind(d, s);
        v = DerivedFields.calcVWind(d, s);

        System.out.println("U wind: " + u + " V wind: " + v);
    }
}
