package edu.lorvalix.rap.jade.controller.visitor;

import java.util.EventObject;

/**
 * Class VisitorEvent
 *
 */

public class VisitorEvent extends EventObject
{
    private Visitable _visitedObject;


    /**
     * VisitorEvent
     *
     * @param visitingSource Visitor   The Visitor that visited
     * and fired the event to this listener.
     * @param visitedObject Visitable The Visitable
     * object that the source <tt>Visitor</tt>
     * wants to propagate the fired event for.
     */
    public VisitorEvent( Visitor visitingSource, Visitable visitedObject )
    {
        // The source is always the Visitor passed in, which makes the cast in getVisitor() safe to
        // rely on. A null visitor makes EventObject throw IllegalArgumentException.
        super( visitingSource );
        _visitedObject = visitedObject;
    }


    /**
     * getVisitable
     *
     * @return Visitable   The Visitable object that is slated
     * for visitation that is sending the event.
     */
    public Visitable getVisitable()
    {
        return _visitedObject;
    }


    public Visitor getVisitor()
    {
        return (Visitor)getSource();
    }
}
