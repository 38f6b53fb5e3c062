/*
 * Stand-in for com.sun.glf.goodies.LightOp (the GLF library is not served here). Only the
 * members the project uses: lights an image as the given surface, with Lambert shading.
 */
package com.sun.glf.goodies;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.util.List;

/**
 * Shades each pixel of an image by the light its patch of the surface receives.
 */
public class LightOp
{
    private LitSurface _surface;

    public LightOp(LitSurface surface)
    {
        _surface = surface;
    }

    /**
     * Each colour channel becomes c * (ambient + sum of intensity * lightChannel * max(0, N.L)),
     * clamped, where N is the surface normal from the elevation slopes and L the direction toward
     * the light. Alpha is kept.
     *
     * @param src the image to light
     * @param dest where to write, or null for a new image like src
     * @return dest, or the new image
     */
    public BufferedImage filter(BufferedImage src, BufferedImage dest)
    {
        int w = src.getWidth();
        int h = src.getHeight();
        if (dest == null)
            dest = new BufferedImage(w, h, src.getColorModel().hasAlpha()
                                     ? BufferedImage.TYPE_INT_ARGB : BufferedImage.TYPE_INT_RGB);
        ElevationMap map = _surface.getElevationMap();
        List<DirectionalLight> lights = _surface.getLights();
        double ambient = _surface.getAmbient();
        for (int y = 0; y < h; y++)
        {
            for (int x = 0; x < w; x++)
            {
                // Normal of the surface z = e(x, y) by central differences.
                double nx = -(map.getElevation(x + 1, y) - map.getElevation(x - 1, y)) / 2;
                double ny = -(map.getElevation(x, y + 1) - map.getElevation(x, y - 1)) / 2;
                double nz = 1;
                double length = Math.sqrt(nx * nx + ny * ny + nz * nz);
                nx /= length;
                ny /= length;
                nz /= length;

                double r = ambient, g = ambient, b = ambient;
                for (DirectionalLight light : lights)
                {
                    double[] l = light.getDirection();
                    double lambert = Math.max(0, nx * l[0] + ny * l[1] + nz * l[2]) * light.getIntensity();
                    Color c = light.getColor();
                    r += lambert * c.getRed() / 255.0;
                    g += lambert * c.getGreen() / 255.0;
                    b += lambert * c.getBlue() / 255.0;
                }
                int argb = src.getRGB(x, y);
                int a = argb >>> 24;
                int sr = clamp(((argb >> 16) & 0xff) * r);
                int sg = clamp(((argb >> 8) & 0xff) * g);
                int sb = clamp((argb & 0xff) * b);
                dest.setRGB(x, y, (a << 24) | (sr << 16) | (sg << 8) | sb);
            }
        }
        return dest;
    }

    private static int clamp(double v)
    {
        return (int) Math.max(0, Math.min(255, Math.round(v)));
    }
}
