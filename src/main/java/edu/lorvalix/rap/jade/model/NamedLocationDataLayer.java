/*
 * Defines the operations of a layer that holds a list of NamedLocations and a flag that turns
 * label display on or off.
 */
package edu.lorvalix.rap.jade.model;

import java.util.List;

public interface NamedLocationDataLayer
{
    public abstract void addLocation( NamedLocation location );

    public abstract void addLocations( List namedLocations );

    public abstract boolean removeLocation(NamedLocation nLoc);

    public abstract void clearLocations();

    public abstract List getLocations();

    public abstract boolean isShowingLabels();

    public abstract void setShowingLabels( boolean showing );

} // end NamedLocationDataLayer interface definition
