package edu.lorvalix.rap.util.awt;

import java.awt.AWTEvent;
import java.awt.Toolkit;
import java.awt.event.AWTEventListener;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.SwingUtilities;

/**A timer that notifies its listeners on the AWT event thread when the GUI
has seen no mouse or key activity for a given amount of time.

The listeners implement the {@link InactivityResetListener} interface and are
called through {@link InactivityResetListener#reset(InactivityResetTimer)}.
Listeners are notified once per period of inactivity; further notifications
only happen after new activity has been seen.

@see InactivityResetListener
*/
public class InactivityResetTimer implements AWTEventListener
{
    /**Hold the inactivity timer listeners.
    * Access is synchronized on the list itself.
    */
    private final List<InactivityResetListener> _listeners = new ArrayList<InactivityResetListener>();

    /**
    * The number of milliseconds of inactivity to wait before timing out.
     */
    private long _timeoutMs = 54000000;

    /**
    *	The timer used to schedule the timeout tasks, or <code>null</code> when not active.
    */
    private Timer _timer;

    /**
    *	The mutex used to synchronize access to the timer as it is
    *	replaced.
    */
    private final Object _timerMutex = new Object();

    /**
    *	The time of the most recent activity (system time in miliseconds)
    */
    private long _latestActivityTimeMs = 0;

    /**
    *	A flag that is set when activity has happened since the most recent
    * time the list of listeners'
    *	{@link InactivityResetListener#reset(InactivityResetTimer)} methods
    *   were triggered
    *	@see #scheduleNewTimeoutTask(long)
    */
    private boolean _activitySinceReset = true;
    
    /**
     * Set by start and cleared by cancel. It makes repeated calls to either method do nothing.
     */
    private boolean _active = false;
    
    
    /**
    *	Initialize the timer.
    *	@param timeoutMs The number of MS of inactivity to wait before timing out.
    */
    public InactivityResetTimer(long timeoutMs)
    {
	super();
	
	// Zero and negative timeouts are rejected.
	if ( timeoutMs < 1 )
	    throw new IllegalArgumentException("Timeout must be positive");
	
	_timeoutMs = timeoutMs;
    }
    
    /**
     * Start the timer and begin listening for mouse and key events.
     */
    public void start()
    {
        if ( _active )
            return;
        synchronized (_timerMutex)
        {
            // A daemon thread, so the timer alone does not keep the JVM running.
            _timer = new Timer(true); //isDaemon
        }

        // Counts the start itself as activity, so the first timeout is measured from now.
        setLatestActivity(System.currentTimeMillis());

        scheduleNewTimeoutTask( _latestActivityTimeMs + _timeoutMs);
        long mask = AWTEvent.MOUSE_EVENT_MASK |
        AWTEvent.MOUSE_MOTION_EVENT_MASK |
        AWTEvent.KEY_EVENT_MASK;
        // Receives mouse, mouse-motion and key events from every component in the application.
        Toolkit.getDefaultToolkit().addAWTEventListener(this, mask);
        _active = true;

    }

    /**
     * Cancel the timer and stop listening for events.
     */
    public void cancel()
    {
    	if ( ! _active 
            )
	    return;

		
	Toolkit.getDefaultToolkit().removeAWTEventListener(this);
	synchronized (_timerMutex)
	{
		// Discards pending tasks. The null timer makes any rescheduling by a task already running
		// do nothing.
		_timer.cancel();
		_timer = null;
	}
	_active = false;
    }
    
    /**
     * Return <code>true</code> if the timer is currently active.
     */
    public boolean isActive()
    {
        return _active;
    }

    /**
    *	Schedules a task that checks for activity at the given time.
    *	If there has been no activity since scheduling, the listeners are
    *	reset (once per inactive period); in either case a new task is scheduled.
    *	@param executionTime The system time in milliseconds at which the task runs.
    */
    protected void scheduleNewTimeoutTask( long executionTime )
    {
                
        long tempLatestActivityTime;
	long tempTimeout;

        // Snapshot taken at scheduling time. The task compares it with the current value to detect
        // activity.
        synchronized(this)
        {
            tempLatestActivityTime = _latestActivityTimeMs;
            tempTimeout = _timeoutMs;
        }

	final long initialLatestActivityTimeMs = tempLatestActivityTime;
	final long timeoutMs = tempTimeout;

        TimerTask task = new TimerTask()
            {
                public void run()
                {
                    long latestActivityTimeMs;
                    boolean activitySinceReset;
		    synchronized(InactivityResetTimer.this )
		     {
		 		latestActivityTimeMs = _latestActivityTimeMs;
		 		activitySinceReset = _activitySinceReset;
		     	}
		 	

                    // Any event since scheduling changes the timestamp.
                    boolean hasBeenActivitySinceScheduled =(
                        initialLatestActivityTimeMs != latestActivityTimeMs );

                    if (! hasBeenActivitySinceScheduled)
                    {
                        //we can reset the time out, since there has been no activity since it was set.
                        //we need to be sure to not reset it over and over again though, so we only reset
                        //it if there has been some activity and it hasn't yet been reset.
			if ( activitySinceReset )
			{
			// Listeners fire once per idle period. Clearing the flag makes later idle checks skip
			// them until setLatestActivity sets it again.
			reset();
			synchronized(InactivityResetTimer.this)
			{
			    if ( _latestActivityTimeMs == initialLatestActivityTimeMs )
			        _activitySinceReset = false;
			}
			}
                        // Keeps checking once per timeout while idle.
                        scheduleNewTimeoutTask( System.currentTimeMillis() + timeoutMs );
                    }
                    else
                    {
                        //We found activity, so dont reset.
						//Now reschedule to the window period since the latest activity.
                        scheduleNewTimeoutTask( latestActivityTimeMs + timeoutMs );
                    }
            }};

        synchronized(_timerMutex)
        {
            //synchronize so this does not run at the same moment as cancel.
            if ( _timer != null )
                _timer.schedule(task, new Date(executionTime));
        }
    }

    /**
    *	Notifies all listeners on the AWT event thread.
    * @see InactivityResetListener#reset(InactivityResetTimer)
    */
    protected void reset()
    {
        Runnable resetter = new Runnable()
        {
            public void run()
            {
		List<InactivityResetListener> listeners;
		synchronized(_listeners)
		{
		    // The copy lets listeners add or remove themselves during notification, and the lock
		    // is not held while they run.
		    listeners = new ArrayList<InactivityResetListener>(_listeners);
		}
                for( InactivityResetListener listener : listeners)
                {
                    listener.reset(InactivityResetTimer.this);
                }
            }
        };

        // Listeners run on the event dispatch thread, and this method returns immediately.
        SwingUtilities.invokeLater(resetter);
    }

    /**
	*	Adds an {@link InactivityResetListener}.
    */
    public void addInactivityResetListener(InactivityResetListener inactivityResetListener)
    {
	synchronized(_listeners)
	{
	    _listeners.add(inactivityResetListener);
	}
    }

	/**
	*	Removes an {@link InactivityResetListener} that was previously registered.
	*	@return <code>true</code> if the listener was registered.
    */
    public boolean removeInactivityResetListener(InactivityResetListener inactivityResetListener)
    {
	synchronized(_listeners)
	{
	    // Removes only the first occurrence, because add accepts duplicates.
	    return _listeners.remove(inactivityResetListener);
	}
    }
	/**
	* Records any received event as activity.
	*/
    public void eventDispatched(AWTEvent event)
    {
        //record the latest activity being now
        setLatestActivity(System.currentTimeMillis());
    }

    /**
    *	Records the time of the latest activity and marks that activity has happened since the last reset.
	*	@param latestActivityTime The system time in milliseconds of the activity.
    */
    protected void setLatestActivity(long latestActivityTime)
    {
        // Time and flag change under the same lock the task reads with, so it sees them together.
        synchronized(this)
        {
            _latestActivityTimeMs = latestActivityTime;
            _activitySinceReset = true;
	}
	
    }
}
