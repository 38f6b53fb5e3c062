package edu.lorvalix.rap.jade.model;

/**
 * Interface for listeners to location events.
 * 
 */

public interface NamedLocationListener
{
    /**
     * Called on the changing thread after a successful refLabel change, in no fixed listener
     * order.
     */
    public abstract void namedLocationChanged( NamedLocationEvent ev );
}
