package edu.lorvalix.rap.util.widget;

import edu.lorvalix.rap.util.misc.FontUtils;

import java.awt.Font;
import java.awt.Graphics;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.JLabel;

/**
 * A <tt>ClockLabel</tt> is a <tt>JLabel</tt> that automatically
 * sets its display to the current time and date.
 * <p>
 * By default, the clock updates every 500 ms, and uses the format:
 * kk:mm:ss. This date format can be changed by using the
 * <tt>setFormat</tt> method.
 * <p>
 * The updates to the clock can stopped or started again by using the
 * <tt>stop</tt> and <tt>start</tt> methods. A <tt>ClockLabel</tt>
 * starts automatically when it is created, so the <tt>start</tt> method
 * doesn't need to be used unless <tt>stop</tt> has first been used.
 * <p>
 * A <tt>ClockLabel</tt> resizes its text to fit the size of the component.
 * <p>
 * This class uses a shared thread for doing the updating by default.
 */
public class ClockLabel extends JLabel
{
    /**
     * Tick period of both timers; since each clock repaints at most once per whole second, two
     * ticks per second keep a change of second from being skipped.
     */
    public static final int UPDATE_RATE_MS = 500;
    
    /**
     * Default timer used for doing updates.
     */
    private static Timer _sharedTimer = null;
    
    /**
     * There is a single master list of clock objects that get updated.
     */
    private static List _clockUpdateListeners = new LinkedList();
    
    /**
     * Indicates the last time the clocks got updated, in seconds.
     */
    private static long _lastUpdateBySharedTimerInSecs = 0;
    
    /**
     * Format for displaying the date.
     */
    private DateFormat _format = new SimpleDateFormat("kk:mm:ss");
    
    /**
     * Keeps track of whether the 'clock' is stopped
     */
    private boolean _stopped = true;
    
    /**
     * Used for the external timer
     */
    private Timer _externalTimer = null;
    /**
     * Set only while running on an external timer; stop cancels it and start creates a new one.
     */
    private TimerTask _externalTask = null;
    
    /**
     * The last time, in seconds, that the external timer updated the object
     */
    private long _lastUpdateByExternalTimerInSecs = 0;
    
    /**
     * Create a new <tt>ClockLabel</tt> that updates itself using a shared timer.
     * The clock is started right away.
     */
    public ClockLabel()
    {
        init();
        start();
    }

    /**
     * Create a new <tt>ClockLabel</tt> that is updated periodically by
     * an external timer. The clock is synchronized with the timer and
     * doesn't use a shared timer.
     * @param externalTimer The external timer used to update the clock.
     */
    public ClockLabel(Timer externalTimer)
    {
        _externalTimer = externalTimer;
        
        init();
        start();
    }

    /**
     * Initialize the <tt>ClockLabel</tt>. Used by the constructors.
     */
    protected void init()
    {
        setHorizontalAlignment(CENTER);
        
        addComponentListener(new ResizeListener());
    }

    public void paintComponent(Graphics g)
    {
        // The text is rebuilt on every paint, so any repaint shows the current time; the timers
        // only request repaints.
        String text = " " + _format.format(new Date()) + " ";
        setText(text);
        
        super.paintComponent(g);
    }
    
    /**
     * Get the format used to display the date.
     * @return The <tt>DateFormat</tt> for this <tt>ClockLabel</tt>
     */
    public DateFormat getFormat()
    {
        return _format;
    }

    /**
     * Set the format used to display the date. It probably makes the most
     * sense to use a format that does not use milliseconds as a finest
     * individual unit of representation. This is because the update
     * rate of the displayed clock (when using the shared timer) is 
     * not one to one with milliseconds. It is curretly set to 500ms. 
     * The default format is "kk:mm:ss".
     * @param format The <tt>DateFormat</tt> to use for this <tt>ClockLabel</tt>
     * @throws NullPointerException Thrown if the argument is null.
     */
    public void setFormat(DateFormat format)
    {
        if (format == null)
        {
			// Rejecting null here makes a bad call fail at once, not later inside paintComponent.
			throw new NullPointerException();
        }
        
        _format = format;
    }

    /**
     * Starts/re-starts the 'ticking' of the clock. Has no effect if the
     * 'clock' is already running.
     */
    public void start()
    {
        // The guard keeps a clock from being registered twice in the shared list or getting a
        // second external task.
        if (_stopped)
        {
         
            if (_externalTimer == null)
            {
                if (_sharedTimer == null)
                {
                    // A daemon timer does not keep the JVM alive. It is created once, shared by
                    // all instances, and never cancelled here, even when no clocks remain.
                    _sharedTimer = new Timer(true);
                    TimerTask clockUpdateTimerTask = new SharedClockUpdateTimerTask();
    
                    // The first run is immediate, then one every 500 ms.
                    _sharedTimer.schedule(clockUpdateTimerTask, 0, UPDATE_RATE_MS);
                }
                
                // The timer thread also iterates this list, so every access locks it.
                synchronized (_clockUpdateListeners)
                {
                    _clockUpdateListeners.add(this);
                }
            }
            else
            {
                // A new task on each start, because a cancelled TimerTask cannot be scheduled
                // again.
                _externalTask = new ExternalClockUpdateTimerTask();
                
                _externalTimer.schedule(_externalTask, 0, UPDATE_RATE_MS);
            }
            
            _stopped = false;
        }
    }
    
    /**
     * Stops 'ticking' the clock. Has no effect if the
     * 'clock' is already stopped.
     */
    public void stop()
    {
        if (!_stopped)
        {
            if (_externalTimer == null)
            {
                synchronized (_clockUpdateListeners)
                {
                    _clockUpdateListeners.remove(this);
                }
            }
            else
            {
                // Only this clock's task is cancelled; the caller's Timer keeps running its other
                // tasks.
                _externalTask.cancel();
            }
            
            _stopped = true;
        }
    }
    
    /**
     * Once this label is resized, the font size is recalculated.
     */
    private class ResizeListener implements ComponentListener
    {
        public void componentResized(ComponentEvent e)
        {
            Font curFont = getFont();

            // Do it like this so that the extra characters after the pattern does not 
            // shrink the font below legibility.
            String testString = _format.format(new Date(0)) + "MMMMUU";

			// getGraphics may return null before the label is displayable; the context obtained
			// here is disposed in the finally block.
			Graphics g = getGraphics();

			try
			{
	            setFont(FontUtils.getFontForSize(curFont, g, getWidth(), getHeight(),
	                testString.length(), testString));
			}
			finally
			{
			    if (g != null)
			    {
			        g.dispose();
			    }
			}
        }
        
        public void componentMoved(ComponentEvent e)
        {
        }
        
        public void componentShown(ComponentEvent e)
        {
        }
        
        public void componentHidden(ComponentEvent e)
        {
        }
    }
    
    /**
     * Repaints all registered clocks using the shared timer, at most once per second.
     */
    protected static class SharedClockUpdateTimerTask extends TimerTask
    {
        public void run()
        {
            // Whole seconds since the epoch; for example 1000 ms and 1999 ms both give 1.
            long curUpdateSecs = System.currentTimeMillis() / 1000;
            
            // With 500 ms ticks, about every other tick returns here, so clocks repaint at most
            // once per second.
            if ((curUpdateSecs == _lastUpdateBySharedTimerInSecs))
            {
                return;
            }
            
            // Only the shared timer's single thread writes this field.
            _lastUpdateBySharedTimerInSecs = curUpdateSecs;
            
            synchronized (_clockUpdateListeners)
            {
                if (_clockUpdateListeners.isEmpty())
                {
                    return;
                }
            }
            
            synchronized (_clockUpdateListeners)
            {
                // Iterating under the lock stops start or stop on another thread from changing the
                // list mid-walk; repaint only queues a paint request, so the lock is held briefly.
                Iterator iter = _clockUpdateListeners.iterator();
                
                while (iter.hasNext())
                {
                    ClockLabel curListener = (ClockLabel)iter.next();
                    curListener.repaint(); // Causes text in clocks to be updated.
                }
            }
        }
    }

    /**
     * Extra level of indirection so that the <tt>run</tt> method
     * can access members of the <tt>ClockLabel</tt> class.
     */
    protected class ExternalClockUpdateTimerTask extends TimerTask
    {
        public void run()
        {
            long curUpdateSecs = System.currentTimeMillis() / 1000;
            
            // Same once-per-second rule as the shared task, tracked for this clock alone.
            if ((curUpdateSecs == _lastUpdateByExternalTimerInSecs))
            {
                return;
            }
            
            _lastUpdateByExternalTimerInSecs = curUpdateSecs;
            
            repaint(); // Causes text in clock to be updated.
        }
    }
}
