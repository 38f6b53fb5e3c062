package edu.lorvalix.rap.jade.model;

import java.util.EventObject;

/**
 * Event signaling a change to the state of a location.
 * 
 */

public class NamedLocationEvent extends EventObject
{
    /**
     * Creates a new instance of NamedLocationEvent
     */
    public NamedLocationEvent( final NamedLocation source )
    {
        super( source );
    }

    public NamedLocation getNamedLocation()
    {
        // The constructor accepts only a NamedLocation as source, so this cast holds.
        return (NamedLocation)getSource();
    }

} // end NamedLocationEvent class definition
