package edu.lorvalix.rap.util.time.timecontrol;

import java.util.TimerTask;

/**
 * @see java.util.Timer
 * @see TimerTask
 */
public class PausableTimerTask extends TimerTask {
	
	private TimerTask _task;
	private PausableTimer _timer;
	private volatile boolean _isPaused = false;
	private long _period = 0;
	
	/**
	 * Requires that <code>timer</code> be the owner of this
	 * PausableTimerTask.
	 */
	public PausableTimerTask(TimerTask task, PausableTimer timer, long period) {
		_task = task;
		_timer = timer;
		_period = period;
	}
	
	public boolean isPaused() {
		return _isPaused;
	}
	
	public TimerTask getTask() {
		return _task;
	}
	
	/**
	 * Deregisters first so a later timer unpause no longer runs this cancelled task.
	 */
	public boolean cancel() {
		_timer.remove(this);
		return super.cancel();
	}
	
	/**
	 * Only works when called from run(). Otherwise, if not-called-from-run
	 * run() is already in the middle of execution, then
	 * pause() won't have any effect and run() will continue executing.
	 * Also, there are no guarantees about
	 * whether run() will be executed again unless this is called from run()
	 * because this state is only checked at the beginning of run().
	 */
	protected synchronized void pause() {
		if (isPaused()) {
			return;
		} else {
			_isPaused = true;
		}
	}
	
	/**
	 * <p>
	 * Counterpart of the unpause() method in PausableTimer.
	 * Keep them in synch.
	 * </p>
	 */
	protected void unpause() {
		// Only tasks that skipped a tick while the timer was paused catch up immediately. Checked
		// before locking: a task that is not paused may be running on the Timer thread under this
		// lock and waiting for the timer's locks, which the caller holds.
		if (!isPaused()) {
			return;
		}
		
		synchronized (this) {
			_isPaused = false;
			
			run();
		}
	}
	
	/**
	 * Each tick checks the timer; a paused timer marks this task paused and skips the wrapped
	 * task.
	 */
	public void run() {
		if (_timer.isPaused()) {
			pause();
			return;
		}
		
		synchronized (this) {
			if (!isPaused()) {
				_task.run();
			}
		}
	}
}
