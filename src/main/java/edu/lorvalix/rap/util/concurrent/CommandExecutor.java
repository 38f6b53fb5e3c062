/*
 * Runs Runnables on two pools owned by one named instance: a cached thread pool for immediate work
 * and a two-thread scheduled pool for delayed and periodic work. Immediate work can be submitted
 * without waiting, waiting until it finishes, or waiting up to a number of seconds, and all three
 * go through the inner executor. Each submission method returns the Future, or null when the pool
 * rejects the task, and logs a rejection only while that pool is not shut down. shutdown stops
 * both pools within one shared time budget.
 */
package edu.lorvalix.rap.util.concurrent;

import edu.lorvalix.rap.util.log.LoggerUtils;
import edu.lorvalix.rap.util.log.RapLogLevel;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.logging.Logger;

public class CommandExecutor {

  private static final Logger _log = Logger.getLogger(CommandExecutor.class.getName());

  /**
   * Holds the cached pool so the immediate submission modes share one place and one rejection
   * policy.
   */
  private class ImmediateExecutor {

    private ThreadPoolExecutor _executorService;

    public ImmediateExecutor(ThreadPoolExecutor executorService) {
      super();
      _executorService = executorService;
    }

    protected ExecutorService getExecutorService() {
      return _executorService;
    }

    public Future executeCommand(Runnable runnable) {
      return execute(runnable, false);
    }

    public void executeCommandBlocking(Runnable runnable) {
      execute(runnable, true);
    }

    /**
     * Waits at most waitInSecs for the task, and a value of 0 or less skips the wait. On timeout
     * the Future is returned while the task keeps running. A task failure or an interrupt during
     * the wait is logged, not rethrown.
     */
    public Future executeCommandWaiting(Runnable runnable, long waitInSecs) {

      Future future = null;
      try {
        future = _executorService.submit(runnable);
        try {
          if (waitInSecs > 0)
            future.get(waitInSecs, TimeUnit.SECONDS);
        }
        catch (TimeoutException te) {
        }
        catch (Exception exc) {
          LoggerUtils.logStackTrace(_log, new Exception("CommandExecutor.ImmediateExecutor.executeCommandWaiting failed to complete execution - " + exc.getMessage()));
        }
      }
      catch (RejectedExecutionException ree) {
        if (!_executorService.isShutdown())
          LoggerUtils.logStackTrace(_log, new Exception("CommandExecutor.ImmediateExecutor.execute rejected - " + ree.getMessage()));
      }
      return future;
    }

    /**
     * With blocking true, waits until the task finishes. A failure thrown by the task arrives as
     * an ExecutionException and is only logged. Returns null if the pool rejects the task.
     */
    protected Future execute(Runnable runnable, boolean blocking) {

      Future future = null;
      try {
        future = _executorService.submit(runnable);
        if (blocking) {
          try {
            future.get();
          }
          catch (InterruptedException exc) {
            // The interrupt is logged and the flag restored; the call returns before the task has finished.
            _log.log(RapLogLevel.METHOD_DETAIL, "CommandExecutor.ImmediateExecutor.execute(blocking): runnable " + runnable.getClass().getName() + " was interrupted");
            Thread.currentThread().interrupt();
          }
          catch (Exception exc) {
            LoggerUtils.logStackTrace(_log, new Exception("CommandExecutor.ImmediateExecutor.execute(blocking) failed - " + exc.getMessage()));
          }
        }
      }
      catch (RejectedExecutionException ree) {
        // No warning is logged when the rejection comes from a shut-down pool or when the calling
        // thread is interrupted.
        if (!_executorService.isShutdown() && !Thread.currentThread().isInterrupted()) {
          _log.warning("CommandExecutor.ImmediateExecutor.execute rejected - " + ree);
        }
      }
      return future;
    }
  }

  private ImmediateExecutor _immediateExecutor;
  private ScheduledThreadPoolExecutor _scheduledExecutor;
  private String _id;

  public CommandExecutor(String id) {
    super();

    _immediateExecutor = new ImmediateExecutor((ThreadPoolExecutor) Executors.newCachedThreadPool());
    _scheduledExecutor = (ScheduledThreadPoolExecutor) Executors.newScheduledThreadPool(2);
    setId(id);
    // Delayed tasks still waiting when the pool shuts down are dropped instead of run.
    _scheduledExecutor.setExecuteExistingDelayedTasksAfterShutdownPolicy(false);
  }

  public void setId(String id) {
    _id = id;
  }

  public String getId() {
    return _id;
  }

  /**
   * shutdownNow interrupts running tasks and discards queued ones. The first awaitTermination may
   * use the whole budget, and the second gets only what is left.
   */
  public void shutdown(long waitTimeMs) {
    boolean scheduleShutdownInterrupted = false;
    boolean immediateShutdownInterrupted = false;
    // shut down the scheduled executor first, then the immediate executor
    long now = System.currentTimeMillis();
    try {
      _scheduledExecutor.shutdownNow();
      _scheduledExecutor.awaitTermination(waitTimeMs, TimeUnit.MILLISECONDS);
    }
    catch (InterruptedException exc) {
      scheduleShutdownInterrupted = true;
    }
    // reduce the shutdown wait time for the second shutdown.
    waitTimeMs -= (System.currentTimeMillis() - now);
    // Example: with waitTimeMs 5000 and a scheduled pool that takes 1200 ms to stop, 3800 ms
    // remain; if it took 6000 ms the remainder is negative and 100 ms is used instead.
    if (waitTimeMs < 0)
      waitTimeMs = 100; // wait a minimum

    try {
      _immediateExecutor.getExecutorService().shutdownNow();
      _immediateExecutor.getExecutorService().awaitTermination(waitTimeMs, TimeUnit.MILLISECONDS);
    }
    catch (InterruptedException exc) {
      immediateShutdownInterrupted = true;
    }
    // An interrupted await clears the thread's interrupt flag, so the second pool is still awaited
    // normally. Afterwards each affected pool gets another shutdownNow, and the flag is set again
    // for the caller.
    if (scheduleShutdownInterrupted || immediateShutdownInterrupted) {
      if (scheduleShutdownInterrupted)
        _scheduledExecutor.shutdownNow();
      if (immediateShutdownInterrupted)
        _immediateExecutor.getExecutorService().shutdownNow();
      Thread.currentThread().interrupt();
    }
  }

  public Future executeCommand(Runnable runnable) {
    return _immediateExecutor.executeCommand(runnable);
  }

  public void executeCommandBlocking(Runnable runnable) {
    _immediateExecutor.executeCommandBlocking(runnable);
  }

  public Future executeCommandWaiting(Runnable runnable, long waitInSecs) {
    return _immediateExecutor.executeCommandWaiting(runnable, waitInSecs);
  }

  /**
   * Runs the task once, delayInSecs seconds from now.
   */
  public ScheduledFuture executeCommandDelayed(Runnable runnable, long delayInSecs) {
    ScheduledFuture future = null;
    try {
      future = _scheduledExecutor.schedule(runnable, delayInSecs, TimeUnit.SECONDS);
    }
    catch (RejectedExecutionException ree) {
      // log if rejected and is not due to a shutdown
      if (!_scheduledExecutor.isShutdown())
        LoggerUtils.logStackTrace(_log, new Exception("CommandExecutor.executeCommandDelayed rejected - " + ree.getMessage()));
    }
    return future;
  }

  /**
   * Runs first after delayInSecs, then every periodInSecs seconds, counted from the start of each
   * run. A period of zero or less makes scheduleAtFixedRate throw IllegalArgumentException, which
   * is not caught here. If one run throws, later runs are suppressed.
   */
  public ScheduledFuture scheduleCommandDelayed(Runnable runnable, long delayInSecs, long periodInSecs) {
    ScheduledFuture future = null;
    try {
      future = _scheduledExecutor.scheduleAtFixedRate(runnable, delayInSecs, periodInSecs, TimeUnit.SECONDS);
    }
    catch (RejectedExecutionException ree) {
      // log if rejected and is not due to a shutdown
      if (!_scheduledExecutor.isShutdown())
        LoggerUtils.logStackTrace(_log, new Exception("CommandExecutor.scheduleCommandDelayed rejected - " + ree.getMessage()));
    }
    return future;
  }
}
