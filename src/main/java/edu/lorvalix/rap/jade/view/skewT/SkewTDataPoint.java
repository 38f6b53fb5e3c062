package edu.lorvalix.rap.jade.view.skewT;

import edu.lorvalix.rap.jade.model.skewT.Sounding;

/**
 * Represents a point of data on the SkewT Graph
 */
public class SkewTDataPoint {

    public final Sounding _sounding;
    public final double _temperature;
    public final double _pressure;
    public final double _windU;
    public final double _windV;
    public final double _dewpoint;

    public SkewTDataPoint(Sounding sounding, double temp, double pres,
                          double dewp, double windU, double windV) {
        _sounding = sounding;
        _temperature = temp;
        _pressure = pres;
        _dewpoint = dewp;
        _windU = windU;
        _windV = windV;
    }

    /**
     * Returns the wind speed of the data point.
     */
    public double getWindSpeed() {
        // Magnitude of (u, v). For example, u = 3 and v = 4 give 5.
        return Math.pow(Math.pow(_windU, 2) + Math.pow(_windV, 2), .5);
    }

    /**
     * Returns the wind direction of the data point, in degrees from true
     * north.
     */
    public double getWindDir() {
        // Gives the direction the wind blows from, in the range (0, 360]. A wind from the north
        // gives 360, not 0. u = 5 with v = 0 gives 270.
        double dir = 270 - (Math.atan2(_windV, _windU) * 180 / Math.PI);
        if (dir > 360) {
            dir -= 360;
        }
        return dir;
    }
}
