package edu.lorvalix.rap.jade.model;

import java.util.List;

/**
 * A ValueObject that contains a List of NamedLocations.
 */


public interface NamedLocationsVO
{
    /**
     * Get the NamedLocations.
     * @return the list of NamedLocations
     */
    public abstract List < NamedLocation > getNamedLocations();
}
