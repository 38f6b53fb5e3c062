package edu.lorvalix.rap.jade.controller.visitor;

import java.util.EventObject;

/**
 * Carries a source Visitable and the Visitable the event is about, which may differ.
 */
public class VisitableEvent extends EventObject
{
    private Visitable _relevantVisitable;


    /**
     * VisitableEvent
     *
     * @param source Visitable         The Visitable that changed
     * and fired the event to this listener.
     * @param relevantVisitable Visitable The Visitable
     * object that the source <tt>Visitable</tt>
     * wants to propagate the fired event for.
     */
    public VisitableEvent( Visitable source, Visitable relevantVisitable )
    {
        super( source );
        _relevantVisitable = relevantVisitable;
    }


    /**
     * VisitableEvent
     *
     * @param source Visitable The Visitable that changed
     * and fired the event to this listener.
     */
    public VisitableEvent( Visitable source )
    {
        // With one argument, the relevant Visitable is the source, so getVisitable() equals
        // getSource().
        this( source, source );
    }


    /**
     * getVisitable
     *
     * @return Visitable   The Visitable object that is sending
     * an event. This could be the same object as
     * <tt>getSource()</tt>.
     */
    public Visitable getVisitable()
    {
        return _relevantVisitable;
    }

}
