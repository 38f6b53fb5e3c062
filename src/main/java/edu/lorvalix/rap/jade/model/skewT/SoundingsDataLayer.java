package edu.lorvalix.rap.jade.model.skewT;

import edu.lorvalix.rap.jade.model.NamedLocationDataLayer;
import edu.lorvalix.rap.jade.model.NamedLocationListener;
import edu.lorvalix.rap.util.transfer.DeleteableListener;

/**
 * A layer that plots soundings at named locations. It also hears location changes and deletions of
 * other objects.
 */
public interface SoundingsDataLayer
        extends NamedLocationDataLayer, NamedLocationListener, DeleteableListener
{
    /**
     * Return the number of soundings being plotted by this layer
     *
     * @return the number of soundings being plotted by this layer
     */
    public int getNumSoundings();

    /**
     * Does this layer allow multiple locations (i.e., soundings)?
     */
    public boolean hasMultipleSoundings();

    /**
     * Set whether or not this layer allow multiple locations (i.e., soundings)
     */
    public void setHasMultipleSoundings(boolean allowMultiples);
}
