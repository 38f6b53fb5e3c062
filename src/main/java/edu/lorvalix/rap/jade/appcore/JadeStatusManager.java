/*
 * Holds a status string and notifies registered listeners with the old and new text each time
 * setStatusText is called, even when the text is unchanged.
 */
package edu.lorvalix.rap.jade.appcore;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class JadeStatusManager
{
    List _listeners = new ArrayList();
    private String _statusText = "";

    public JadeStatusManager()
    {
        super();
    }

    public synchronized void addStatusListener( JadeStatusListener listener )
    {
        if( listener == null )
            throw new NullPointerException(
                        "JadeStatusManager: Cannot add a null listener to " +
                        "addStatusListener()" );

        _listeners.add( listener );
    }

    protected synchronized void fireStatusChanged( String oldStatus, String newStatus )
    {
        // Iterates a copy, so a listener that adds or removes listeners from within its callback
        // does not disturb this loop.
        for( Iterator iter = new ArrayList( _listeners ).iterator(); iter.hasNext(); )
        {
            JadeStatusListener curListener =
                    (JadeStatusListener)iter.next();

            curListener.statusChanged( oldStatus, newStatus );
        }
    }

    public String getStatusText()
    {
        return _statusText;
    }
    
    public synchronized void removeStatusListener( JadeStatusListener listener )
    {
        if( listener != null )
            _listeners.remove(listener);
    }

    public void setStatusText( String text )
    {
        if (text == null)
        {
        	text = "";
        }
        // Swaps and notifies under one lock, so each listener sees changes in the order they were
        // made; null text was already turned into "" above.
        synchronized( this )
        {
            String oldStatus = getStatusText();
            _statusText = text;
            fireStatusChanged( oldStatus, text );
        }
    }
}
