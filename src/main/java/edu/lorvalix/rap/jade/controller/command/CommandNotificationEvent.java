package edu.lorvalix.rap.jade.controller.command;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EventObject;
import java.util.List;

/**
 * Event handed to CommandNotificationListeners when a JadeCommand starts or finishes.
 * The source is the command; exceptions met while the command ran are recorded on the
 * event, so listeners learn of a failure through hasExceptions() rather than a throw.
 */
public class CommandNotificationEvent extends EventObject {

    /**
     * Exceptions recorded while the command ran, in the order they were added. Synchronized,
     * since the command adds them on a worker thread and listeners read them on another.
     */
    private List _exceptions = Collections.synchronizedList( new ArrayList() );

    /**
     * Constructor.
     *
     * @param command the JadeCommand this event tells about
     */
    public CommandNotificationEvent( JadeCommand command ) {
        super( command );
    }

    /**
     * @return the JadeCommand this event tells about
     */
    protected JadeCommand getCommand() {
        return( (JadeCommand)getSource() );
    }

    /**
     * @return <code>true</code> if the command was cancelled
     */
    public boolean isCommandCancelled() {
        return( getCommand().isCancelled() );
    }

    /**
     * Records an exception met while the command ran.
     *
     * @param exc the Exception to record
     */
    public void addException( Exception exc ) {
        _exceptions.add( exc );
    }

    /**
     * @return <code>true</code> if any exception has been recorded
     */
    public boolean hasExceptions() {
        return( !_exceptions.isEmpty() );
    }

    /**
     * @return the List of recorded Exceptions, first recorded first
     */
    public List getExceptions() {
        return( _exceptions );
    }
}
