package edu.lorvalix.rap.jade.controller.visitor;

/**
 * Receives add, remove and change notices. The event's getVisitable() names the Visitable
 * concerned.
 */
public interface VisitableListener
{
    /**
     * visitableAdded
     *
     * @param event VisitableEvent
     */
    public void visitableAdded( VisitableEvent event );


    /**
     * visitableRemoved
     *
     * @param event VisitableEvent
     */
    public void visitableRemoved( VisitableEvent event );


    /**
     * visitableChanged
     *
     * @param event VisitableEvent
     */
    public void visitableChanged( VisitableEvent event );
}
