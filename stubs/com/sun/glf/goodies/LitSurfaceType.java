/*
 * Stand-in for com.sun.glf.goodies.LitSurfaceType (the GLF library is not served here). Only the
 * constant the project uses.
 */
package com.sun.glf.goodies;

/**
 * How a lit surface reflects light. NORMAL is plain diffuse (Lambert) reflection.
 */
public enum LitSurfaceType
{
    NORMAL
}
