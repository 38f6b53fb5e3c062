/*
 * Stand-in for com.sun.glf.goodies.DirectionalLight (the GLF library is not served here). Only
 * the members the project uses.
 */
package com.sun.glf.goodies;

import java.awt.Color;

/**
 * A light at infinity: the same direction and strength at every point of the surface.
 */
public class DirectionalLight
{
    /** Unit vector from the surface toward the light, in image axes (x right, y down, z up). */
    private double[] _direction;

    private double _intensity;

    private Color _color;

    /**
     * @param direction vector toward the light, x right, y down, z out of the image; need not be
     *        of unit length ({-1, -1, 1} lights from the upper left)
     * @param intensity strength of the light, 0 to 1
     * @param color colour of the light
     */
    public DirectionalLight(double[] direction, double intensity, Color color)
    {
        double length = Math.sqrt(direction[0] * direction[0] + direction[1] * direction[1]
                                  + direction[2] * direction[2]);
        _direction = new double[] { direction[0] / length, direction[1] / length, direction[2] / length };
        _intensity = intensity;
        _color = color;
    }

    double[] getDirection()
    {
        return _direction;
    }

    double getIntensity()
    {
        return _intensity;
    }

    Color getColor()
    {
        return _color;
    }
}
