package edu.lorvalix.rap.jade.extensions.swing;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * a CompositeMouseListener is a <code>java.awt.event.MouseListener</code> that
 * contains and delegates to its MouseListeners.
 */
public class CompositeMouseListener implements MouseListener
{
    /**
     * The List of MouseListeners in this collection
     */
    private List _listeners = Collections.synchronizedList( new ArrayList() );

    /**
     * Adds a MouseListener to this Composite
     */
    public void add( MouseListener listener )
    {
        // Duplicates are kept, so a listener added twice gets each event twice. Children are
        // called in the order they were added.
        _listeners.add( listener );
    }

    /**
     * Returns the List of MouseListeners in this composite.
     * @return listeners
     */
    protected List getChildren()
    {
        // Returns the live synchronized list, not a copy. Iterate it only while synchronized on
        // it, as the dispatch methods do.
        return _listeners;
    }

    /**
     * Delegates to child listeners
     */
    public void mouseClicked( MouseEvent e )
    {
        // The lock is needed because iterators of a synchronized list are not themselves
        // synchronized. A child that calls add on this composite during dispatch would cause a
        // ConcurrentModificationException.
        synchronized ( _listeners )
        {
            Iterator i = _listeners.iterator();

            while ( i.hasNext() )
                ( (MouseListener) i.next() ).mouseClicked( e );
        }
    }


    /**
     * Delegates to child listeners
     */
    public void mouseEntered( MouseEvent e )
    {
        synchronized ( _listeners )
        {
            Iterator i = _listeners.iterator();

            while ( i.hasNext() )
                ( (MouseListener) i.next() ).mouseEntered( e );
        }
    }

    /**
     * Delegates to child listeners
     */
    public void mouseExited( MouseEvent e )
    {
        synchronized ( _listeners )
        {
            Iterator i = _listeners.iterator();

            while ( i.hasNext() )
                ( (MouseListener) i.next() ).mouseExited( e );
        }
    }

    /**
     * Delegates to child listeners
     */
    public void mousePressed( MouseEvent e )
    {
        synchronized ( _listeners )
        {
            Iterator i = _listeners.iterator();

            while ( i.hasNext() )
                ( (MouseListener) i.next() ).mousePressed( e );
        }
    }

    /**
     * Delegates to child listeners
     */
    public void mouseReleased( MouseEvent e )
    {
        synchronized ( _listeners )
        {
            Iterator i = _listeners.iterator();

            while ( i.hasNext() )
                ( (MouseListener) i.next() ).mouseReleased( e );
        }
    }
}
