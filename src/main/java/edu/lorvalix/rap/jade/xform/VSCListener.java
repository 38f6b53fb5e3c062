package edu.lorvalix.rap.jade.xform;

import edu.lorvalix.rap.util.geo.OrientedLonLatArea;

import javax.swing.event.ChangeEvent;

/**
 * Listener notified when the list of areas of interest or the
 * current area of interest changes, and asked to validate bounds.
 */
public interface VSCListener
{
    public OrientedLonLatArea validateBounds(OrientedLonLatArea bounds);
    /**
     * Both change notices carry a Swing ChangeEvent, which holds only its source.
     */
    public void aoiListChanged(ChangeEvent evt);
    public void currentAOIChanged(ChangeEvent evt);
}
