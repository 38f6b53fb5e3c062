package edu.lorvalix.rap.jade.controller.command;

import edu.lorvalix.rap.jade.appcore.JAMLocator;

/**
 * Parent of commands that do their work off the event thread (typically run through
 * JAM.executeCommandAsynch) and report back through a NotificationCommand. execute() runs
 * executeNow(), records any exception on the notification event, and then hands the
 * NotificationCommand to the same JAM, which calls the listeners on the event thread.
 */
public abstract class AsynchJadeCommand
extends JadeCommand {

    private NotificationCommand _notificationCommand;

    /**
     * Constructor.
     *
     * @param notificationCmd the NotificationCommand sent once the work is done
     */
    public AsynchJadeCommand( NotificationCommand notificationCmd ) {
        super();
        _notificationCommand = notificationCmd;
    }

    /**
     * @return the NotificationCommand sent once the work is done
     */
    public NotificationCommand getNotificationCommand() {
        return( _notificationCommand );
    }

    /**
     * Does the work of this command on the calling thread.
     *
     * @throws Exception if the work fails; the exception is recorded on the notification event
     */
    public abstract void executeNow()
    throws Exception;

    /**
     * Runs executeNow() and then sends the notification through this command's JAM. A failure
     * is not thrown: it is added to the notification event, which then reaches the listeners.
     * If no event was set, one naming this command is created.
     */
    public void execute()
    throws Exception {
        if( _notificationCommand.getNotificationEvent() == null ) {
            _notificationCommand.setNotificationEvent( new CommandNotificationEvent( this ) );
        }

        try {
            executeNow();
        } catch( Exception exc ) {
            _notificationCommand.getNotificationEvent().addException( exc );
        }

        JAMLocator.getJAMLocator().getJAM( getJAMId() ).executeCommand( _notificationCommand );
    }
}
