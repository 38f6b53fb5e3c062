/*
 * Stand-in for com.sun.glf.goodies.LitSurface (the GLF library is not served here). Only the
 * members the project uses.
 */
package com.sun.glf.goodies;

import java.util.ArrayList;
import java.util.List;

/**
 * A surface with a relief (an ElevationMap), an ambient light level and directional lights.
 */
public class LitSurface
{
    private double _ambient;

    private ElevationMap _elevationMap;

    private List<DirectionalLight> _lights = new ArrayList<DirectionalLight>();

    /**
     * @param ambient share of the image colour kept where no light falls, 0 to 1
     * @param type how the surface reflects; NORMAL, the only type, is what LightOp draws
     * @param elevationMap the relief
     */
    public LitSurface(double ambient, LitSurfaceType type, ElevationMap elevationMap)
    {
        _ambient = ambient;
        _elevationMap = elevationMap;
    }

    public void addLight(DirectionalLight light)
    {
        _lights.add(light);
    }

    double getAmbient()
    {
        return _ambient;
    }

    ElevationMap getElevationMap()
    {
        return _elevationMap;
    }

    List<DirectionalLight> getLights()
    {
        return _lights;
    }
}
