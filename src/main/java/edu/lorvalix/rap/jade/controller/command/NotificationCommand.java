package edu.lorvalix.rap.jade.controller.command;

import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * This JadeCommand flavor is one that allows the MDM to easily
 * notify all of its registered listeners. The listeners may be
 * viewers or an event/action mapping layer. This is a subclass
 * of JadeCommand therefore, this command can be queued into the
 * command queue and executed as if it were a speical ProxyCommand.
 */
public class NotificationCommand 
extends JadeCommand {

    /**
     * The same event object is handed to every listener. It is null until setNotificationEvent is
     * called, and listeners then receive null.
     */
    private CommandNotificationEvent _notificationEvent;
    
    /**
     * A HashSet, so a listener added twice is kept and notified once. Notification order is
     * unspecified.
     */
    private Set _notificationListeners;
    
    /**
     * Default constructor
     */
    public NotificationCommand() {
        super();
        _notificationListeners = new HashSet();
        return;
    }
    
    /**
     * Always returns <code>false</code> so that notifications do NOT
     * trigger the clearing of the prototype product cache in 
     * the MDM.
     * 
     * @see edu.lorvalix.rap.jade.controller.command.JadeCommand#isCacheInvalidatingCommand()
     */
    public boolean isCacheInvalidatingCommand() {
        // Ignores setIsCacheInvalidatingCommand and the XML attribute. Because the base toXML uses
        // this getter, it always writes false.
        return( false );
    }
    
    /**
     * Adds a CommandNotificationListener to the list of listeners that this 
     * JadeCommand will notify when it executes.
     * 
     * @param listener the CommandNotificationListener to add
     */
    public void addNotificationListener( CommandNotificationListener listener ) {
        synchronized (this._notificationListeners) {
            _notificationListeners.add( listener );
        }
        return;
    }
    
    /** 
     * Gets the raw CommandNotificationListeners for this JadeCommand.
     * 
     * @return an unmodifiable Set of the CommandNotificationListeners, if 
     * non found, this will be the empty Set.
     */
    public Set getNotificationListeners() {
        // Read-only live view. Later adds and removes show through it.
        return( Collections.unmodifiableSet( this._notificationListeners ) );
    }
    
    /**
     * Removes the specified listener from the notification list
     * 
     * @param listener The CommandNotificationListener to remove.
     * 
     * @return <code>true</code> if the CommandNotificationListener instance
     *         was found and removed, otherwise <code>false</code>.
     */
    public boolean removeNotificationListener( CommandNotificationListener listener ) {
        // Returns false when the listener was never registered.
        synchronized (this._notificationListeners) {
            return( _notificationListeners.remove( listener ) );
        }
    }
    
    /**
     * Removes all of the registered listeners from this JadeCommand.
     */
    public void removeAllNotificationListeners() {
        synchronized (this._notificationListeners) {
            this._notificationListeners.clear();
        }
        return;
    }
    
    /**
     * Gets the CommandNotificationEvent that is set for this JadeCommand.
     * 
     * @return the notificationEvent
     */
    public CommandNotificationEvent getNotificationEvent() {
        return _notificationEvent;
    }
    
    /**
     * Sets the CommandNotificationEvent to be used in this commands
     * <code>execute()</code> method.
     * 
     * @param event The CommandNotificationEvent to be used with this command.
     */
    public void setNotificationEvent( CommandNotificationEvent event ) {
        this._notificationEvent = event;
    }

    /**
     * Notifies any target listeners that the triggering event has occured.
     * The caller of setNotificationEvent(event) can then attach listeners to
     * event and subsequently be notified when this command is executed.
     * 
     * @see edu.lorvalix.rap.jade.controller.command.JadeCommand#execute()
     */
    public void execute() 
    throws Exception {
        // iterate the listeners while holding the listener set's lock
        synchronized (this._notificationListeners) {
            // send each listener the prebuilt notification
            Iterator i = this._notificationListeners.iterator();
            // The lock is reentrant and the iterator is fail-fast. A listener must not add or
            // remove notification listeners from inside commandCompleted.
            while (i.hasNext()) {
                CommandNotificationListener cnListener = 
                    (CommandNotificationListener)i.next();
                
                // Listeners run on the executing thread while the set's lock is held.
                cnListener.commandCompleted( this._notificationEvent );
            } // for each listener
        } // thread-safe synchronization mechanism
        
        return;
    }
}
