package edu.lorvalix.rap.util.time.timecontrol;

import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * More versatile than simple timer.
 * 
 * @see Timer
 */
public class PausableTimer extends Timer {
	
	/**
	 * Synchronized because tasks remove themselves on cancel; iteration still needs the explicit
	 * lock taken in unpause().
	 */
	private List _pausableTasks =
		Collections.synchronizedList(new LinkedList());
	private boolean _isPaused = false;
	private int _pauseCount = 0;
	
	public PausableTimer() {
		super();
	}
	
	/**
	 * @see Timer#Timer(boolean)
	 */
	public PausableTimer(boolean isDaemon) {
		super(isDaemon);
	}
	
	/**
	 * @see #unpause()
	 */
	synchronized public boolean pause() {
		// Counts every call, even when already paused: after two pauses, only the second unpause
		// resumes.
		_pauseCount++;
		
		if (isPaused()) {
			return false;
		} else {
			_isPaused = true;
			return true;
		}
	}
	
	/**
	 * <p>
	 * Reciprocal of {@link #pause()}. The number of times unpause must be
	 * called to unpause this Timer must equal the number of times pause
	 * was called.
	 * </p>
	 * <p><b>
	 * Note that similar unpause code is in PausableTimerTask.
	 * Keep them in synch. PausableTimerTask synchronizes pause(), unpause()
	 * and the wrapped task's run, because unpause() runs the task on the
	 * calling thread while the Timer may be running it too.
	 * </b></p>
	 */
	synchronized public boolean unpause() {
		// Unpausing a timer that is not paused returns true and keeps the count at zero.
		if (_pauseCount == 0) {
			return true;
		}
		
		_pauseCount--;
		if (_pauseCount > 0) {
			return false;
		}
		
		_isPaused = false;
		
		synchronized (_pausableTasks) {
			// Each task that skipped a tick runs once on this thread, while both locks are held.
			for (Iterator i = new LinkedList(_pausableTasks).iterator(); i.hasNext(); ) {
				// need to restart task such that its run() method will be
				// called sequentially to avoid the possibility of
				// multiple run() methods being called concurrently
				((PausableTimerTask) i.next()).unpause();
			}
		}
		
		return true;
	}
	
	public boolean isPaused() {
		return _isPaused;
	}
	
	/**
	 * Allow a PausableTimerTask to remove itself so that it won't try to
	 * <code>unpause()</code> later on.
	 * @see PausableTimerTask
	 */
	public void remove(PausableTimerTask task) {
		_pausableTasks.remove(task);
	}
	
	public PausableTimerTask schedulePaused(TimerTask task, Date firstTime,
		long period
	) {
		PausableTimerTask pausableTask =
			new PausableTimerTask(task, this, period);
		// Registered before scheduling so an unpause can always reach the task.
		_pausableTasks.add(pausableTask);
		super.schedule(pausableTask, firstTime, period);
		
		// Callers must cancel this wrapper, not the given task, to deregister it from the timer.
		return pausableTask;
	}
	
	public PausableTimerTask schedulePaused(TimerTask task, long delay,
		long period
	) {
		PausableTimerTask pausableTask =
			new PausableTimerTask(task, this, period);
		_pausableTasks.add(pausableTask);
		super.schedule(pausableTask, delay, period);
		
		return pausableTask;
	}
	
	public PausableTimerTask scheduleAtFixedRatePaused(TimerTask task,
		Date firstTime, long period
	) {
		PausableTimerTask pausableTask =
			new PausableTimerTask(task, this, period);
		_pausableTasks.add(pausableTask);
		super.scheduleAtFixedRate(pausableTask, firstTime, period);
		
		return pausableTask;
	}
	
	public PausableTimerTask scheduleAtFixedRatePaused(TimerTask task,
		long delay, long period
	) {
		PausableTimerTask pausableTask =
			new PausableTimerTask(task, this, period);
		_pausableTasks.add(pausableTask);
		super.scheduleAtFixedRate(pausableTask, delay, period);
		
		return pausableTask;
	}
}
