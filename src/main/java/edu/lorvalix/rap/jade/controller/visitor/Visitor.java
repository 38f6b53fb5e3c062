package edu.lorvalix.rap.jade.controller.visitor;

import edu.lorvalix.rap.jade.model.DLContainer;
import edu.lorvalix.rap.jade.model.DataLayer;

import java.util.ArrayList;
import java.util.List;

/**
 * visitDataLayer( DataLayer dataLayer ) should be overridden to
 * change something in each dataLayer that gets hit, such as the
 * current time for each layer.  Or one could override
 * visitDLContainer(DLContainer) instead -- the required behavior
 * would drive that choice.
 *
 */

public abstract class Visitor
{
    private List<VisitorListener> _listeners = new ArrayList<VisitorListener>();
    /**
     * Never cleared, so one instance visits each Visitable at most once. Use a new visitor for a
     * fresh pass. contains() scans the whole list on each register call.
     */
    private List<Visitable> _visited = new ArrayList<Visitable>();
    private String _visitorLockType;


    /**
     * Returns a String representing the object that this visitor will be
     * locking.
     * @return the visitor lock type
     */
    public String getVisitorLockType()
    {
        return _visitorLockType;
    }


    /**
     * Sets the object that this Visitor will be attempting to lock.
     *
     * @param visitorLockType
     */
    public void setVisitorLockType( String visitorLockType )
    {
        _visitorLockType = visitorLockType;
    }


    /**
     * The default does nothing and fires no event, unlike visitDataLayer.
     */
    public void visit( Visitable v )
    {
    }

    public void visitDLContainer( DLContainer container )
    {
        fireDLContainerVisitedEvent( new VisitorEvent(this, container) );
    }


    public void visitDataLayer( DataLayer dataLayer )
    {
        fireDataLayerVisitedEvent( new VisitorEvent(this, dataLayer) );
    }


    /**
     * Just avoids re-visiting items.
     *
     * @param v
     * @return false if v is null or was already visited
     */
    protected boolean register( Visitable v )
    {
        if( null == v )
        {
            return false;
        }
        if( _visited.contains( v ) )
        {
            return false;
        }
        _visited.add( v );
        return true;
    }


    public void addVisitorListener( VisitorListener listener )
    {
        _listeners.add( listener );
    }


    public boolean removeVisitorListener( VisitorListener listener )
    {
        return _listeners.remove( listener );
    }


    public void removeAllVisitorListeners()
    {
        _listeners.clear();
    }


    /**
     * The caller's list replaces the current one, so later changes to it affect firing. A null
     * list makes the next fire throw.
     */
    public void setVisitorListeners( List<VisitorListener> listeners )
    {
        _listeners = listeners;
    }


    protected void fireDLContainerVisitedEvent( VisitorEvent event )
    {
        // Listeners run while the list's lock is held. A listener that adds or removes listeners
        // on this visitor during the loop makes the iteration throw
        // ConcurrentModificationException.
        synchronized( _listeners )
        {
            for( VisitorListener listener : _listeners )
            {
                listener.dlContainerVisited( event );
            }
        }

    }


    protected void fireDataLayerVisitedEvent( VisitorEvent event )
    {
        synchronized( _listeners )
        {
            for( VisitorListener listener : _listeners )
            {
                listener.dataLayerVisited( event );
            }
        }
    }

}
