/*
 * Holds one wind profiler's location together with two arrays of wind components, U and V, with no
 * check that their lengths match. The arrays are stored and handed back as the same references
 * rather than copies, so changes made through a getter's result show up in this object.
 */
package edu.lorvalix.rap.jade.model.profiler;

import edu.lorvalix.rap.jade.model.NamedLocation;
import edu.lorvalix.rap.util.log.RapLogLevel;

import java.util.logging.Logger;

public class Profiler
{
    private static final Logger _log = Logger.getLogger(Profiler.class.getName());
    
    private double[] _windU;
    private double[] _windV;
    private NamedLocation _location;
    
    /**
     * Starts with empty arrays and a new NamedLocation so that the getters do not return null.
     */
    public Profiler() {
        _windU = new double[0];
        _windV = new double[0];
        _location = new NamedLocation();
    }
    
    public Profiler(final NamedLocation location, final double[] windU, final double[] windV) {
        if (location == null || windU == null || windV == null) {
            throw new NullPointerException("Cannot create Profiler with a null location, windU " +
                                            "or windV in Profiler(). ");
        }
        _windU = windU;
        _windV = windV;
        _location = location;
    }
    
    public double[] getWindU() { return _windU; }
    public double[] getWindV() { return _windV; }
    
    /**
     * A null array is replaced with an empty one instead of being rejected as the constructor
     * does.
     */
    public void setWindU(double[] windu) {
        if (windu == null) {
            windu = new double[0];
        }
        _windU = windu;
    }
    public void setWindV(double[] windv) {
        if (windv == null) {
            windv = new double[0];
        }
        _windV = windv;
    }
       
    public NamedLocation getLocation() { return _location; }
    
    /**
     * Unlike the wind setters, a null location is logged and ignored, so the previous location is
     * kept.
     */
    public void setLocation(final NamedLocation loc) {
        if (loc == null) {
            _log.log(RapLogLevel.DVLPR_WARNING, "Cannot Profiler.setLocation() with a null" +
                                                " location! ");
            return;
        }
        _location = loc;
    }
}
