package edu.lorvalix.rap.jade.controller.command;

/**
 * Listener told when a JadeCommand starts and when it has finished.
 */
public interface CommandNotificationListener {

    /**
     * Called before the command starts its work.
     *
     * @param event describes the command
     */
    public void commandCommencing( CommandNotificationEvent event );

    /**
     * Called once the command has finished, whether it succeeded or failed; a failure is
     * recorded on the event.
     *
     * @param event describes the command and its outcome
     */
    public void commandCompleted( CommandNotificationEvent event );

    /**
     * @return whether this listener wants its notifications delivered one after another
     */
    public boolean notifySerially();

    /**
     * @param notifySerially whether this listener wants its notifications delivered one
     *        after another
     */
    public void setNotifySerially( boolean notifySerially );
}
