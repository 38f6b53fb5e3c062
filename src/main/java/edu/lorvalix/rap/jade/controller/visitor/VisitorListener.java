package edu.lorvalix.rap.jade.controller.visitor;

/**
 * Called by a Visitor for each container or layer it reports. Some visitors report layers they
 * left unchanged, others only after a change, and some skip locked layers.
 */
public interface VisitorListener
{
    /**
     * Some type of change has been made, and this visitor is now
     * looking for something to visit. At this point an additional check
     * should be made to determine if the Visitable to be visited (via the
     * Visitable event) is locked for the Object that the visitor is currently
     * in an attempt to visit (via the Visitor).
     * @param event VisitorEvent
     */
    public void dlContainerVisited( VisitorEvent event );



    /**
     * dataLayerVisited
     *
     * @param event VisitorEvent
     */
    public void dataLayerVisited( VisitorEvent event );
}
