package edu.lorvalix.rap.util.misc;

import edu.lorvalix.rap.util.event.ThrowableListener;
import edu.lorvalix.rap.util.log.LoggerUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.logging.Logger;

/**
 * A task queue implementation that uses java.util.Timer and java.util.TimerTask.
 *
 */
public class TimerTaskQueue implements TaskQueue
{

  /**
   * Our class logger instance.
   */
  private static final Logger _log = Logger.getLogger(TimerTaskQueue.class.getName());

  /**
   * The timer for scheduling events.
   */
  private Timer _timer;

  /**
   * The number of tasks that have been executed.
   */
  private int _numExecutedTasks;

  /**
   * The number of tasks that have been queued.
   */
  private int _numQueuedTasks;

  /**
   * The time of the last scheduled task.
   */
  private long _lastTimeScheduled;

  /**
   * The list of registered listeners.
   */
  private List _throwableListeners;

  /**
   * Each queue owns one timer thread, and every task runs on it one at a time. The thread is a
   * daemon, so it does not keep the JVM alive.
   */
  public TimerTaskQueue()
  {
    _timer = new Timer(true); // daemon thread
    _numExecutedTasks = 0;
    _numQueuedTasks = 0;
    _lastTimeScheduled = 0;
    _throwableListeners = new ArrayList();
  }

  /**
   * Queue a task for execution.
   *
   * @param task The task to be executed in the context of another thread.
   */
  public void queueTask(Runnable task)
  {
    long curTime = System.currentTimeMillis();
    long scheduleTime;
    // Each task gets a time strictly later than the previous one, so the timer runs tasks in the
    // order they were queued. For example, three tasks queued within the same millisecond 1000 are
    // scheduled at 1000, 1001 and 1002.
    synchronized (this) {
      // Only schedule at current time if no tasks are queued.  Otherwise, we may
      // get stuck at the tail end of last queued task.
      if (_lastTimeScheduled >= curTime) {
        // Stop here so that incrementing cannot wrap around to a negative time.
        if (_lastTimeScheduled == Long.MAX_VALUE) {
          throw new RuntimeException("Task overflow:  too many tasks");
        }
        scheduleTime = ++_lastTimeScheduled;
      } else {
        scheduleTime = curTime;
      }
      _lastTimeScheduled = scheduleTime;
      ++_numQueuedTasks;
    }
    // Scheduling a time already in the past runs the task as soon as the timer thread is free.
    _timer.schedule(new RunnableTimerTask(task), new Date(scheduleTime));
  }


  /**
   * Get notified if an exception or error is thrown by a queued task
   * without having to poll for it.
   *
   * @param l        The listener to add
   */
  public void addThrowableListener(ThrowableListener l)
  {
    // Remove first if already there, to ensure no duplicate registrations
    removeThrowableListener(l);
    // Because the listener is removed first, re-adding it moves it to the end of the notification
    // order.
    synchronized (_throwableListeners) {
      _throwableListeners.add(l);
    }
  }

  /**
   * Remove a previously registered throwable listener.
   *
   * @param l        The listener to be removed
   * @return     true if the listener existed and was removed, false otherwise
   */
  public boolean removeThrowableListener(ThrowableListener l)
  {
    synchronized (_throwableListeners) {
      return _throwableListeners.remove(l);
    }
  }


  /**
   * Fire off the listeners registered for notification in the event that an
   * error or exception is thrown by a queued task.
   */
  protected void fireThrowableThrown(Throwable t)
  {
    // Make a copy of the list so that a listener can remove itself if necessary
    // (e.g., for one-time-only dialogs)
    List copy = null;
    synchronized (_throwableListeners) {
      copy = new ArrayList(_throwableListeners);
    }
    // Listeners are called on the timer thread, in registration order.
    for (Iterator iter = copy.iterator(); iter.hasNext();) {
      ThrowableListener l = (ThrowableListener) iter.next();
      if (t instanceof Exception) {
        l.exceptionThrown((Exception) t);
      } else if (t instanceof Error) {
        l.errorThrown((Error) t);
      } else {
        // A Throwable that is neither an Exception nor an Error is only printed; no listener is
        // told.
        System.out.println("ACK!  Unrecognized Throwable type");
      }
    }
  }

  /**
   * Get the number of tasks already executed.
   *
   * @return The number of tasks already executed.
   */
  public long getNumExecutedTasks()
  {
    return _numExecutedTasks;
  }

  /**
   * Get the remaining tasks which still need to be executed.
   *
   * @return The remaining tasks which still need to be executed.
   */
  public int getNumQueuedTasks()
  {
    synchronized (this) {
      return _numQueuedTasks - _numExecutedTasks;
    }
  }

  private class RunnableTimerTask extends TimerTask
  {

    /**
     * The task to be executed;
     */
    private Runnable _task;

    /**
     * Constructor.
     *
     * @param task The task to be executed;
     */
    private RunnableTimerTask(Runnable task)
    {
      _task = task;
    }

    /**
     * Execute the task.
     */
    public void run()
    {
      // A task is counted as executed whether it returns normally or throws; the timer thread keeps
      // running after a task throws.
      try {
        _task.run();
      } catch (Throwable t) {
        LoggerUtils.logStackTrace(_log, t);
        try {
          fireThrowableThrown(t);
        } catch (Throwable listenerThrowable) {
          LoggerUtils.logStackTrace(_log, listenerThrowable);
        }
      } finally {
        synchronized (TimerTaskQueue.this) {
          ++_numExecutedTasks;
        }
      }
    }
  }

  /**
   * The JVM may exit when main returns, before all 100 tasks have printed, because the timer
   * thread is a daemon.
   */
  public static void main(String[] args)
  {
    TimerTaskQueue queue = new TimerTaskQueue();
    for (int i = 0; i < 100; ++i) {
      final int myIndex = i;
      queue.queueTask(new Runnable()
      {
        public void run()
        { System.out.println("Executing task " + myIndex); }
      });
    }
  }

}
