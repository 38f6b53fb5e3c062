package edu.lorvalix.rap.util.misc;

import edu.lorvalix.rap.util.log.LoggerUtils;

import java.util.LinkedList;
import java.util.logging.Logger;

/**
 * A named pool of daemon worker threads that run queued Runnables in the order queued. It keeps
 * at least min threads, starts another (up to max) when a job is queued and no worker is idle,
 * and lets threads above min end after they have been idle for a while.
 */
public class ThreadPool
{
  private static final Logger _log = Logger.getLogger(ThreadPool.class.getName());

  /** How long a thread above the minimum waits for work before it ends. */
  private static final long IDLE_MILLIS = 60000;

  private String _name;
  private int _minThreads;
  private int _maxThreads;
  private int _numThreads = 0;
  private int _numIdle = 0;
  private int _threadCount = 0;
  private LinkedList _jobs = new LinkedList();

  public ThreadPool(String name, int minThreads, int maxThreads)
  {
    _name = name;
    _minThreads = minThreads;
    _maxThreads = Math.max(1, Math.max(minThreads, maxThreads));
    synchronized (_jobs) {
      for (int i = 0; i < _minThreads; i++) {
        startThread();
      }
    }
  }

  /**
   * Adds the job to the queue and returns at once; a worker runs it later.
   */
  public void queue(Runnable job)
  {
    synchronized (_jobs) {
      _jobs.addLast(job);
      if (_numIdle < _jobs.size() && _numThreads < _maxThreads) {
        startThread();
      }
      _jobs.notify();
    }
  }

  // called holding the _jobs lock
  private void startThread()
  {
    _numThreads++;
    Thread t = new Thread(new Worker(), _name + "-" + (++_threadCount));
    t.setDaemon(true);
    t.start();
  }

  private class Worker implements Runnable
  {
    public void run()
    {
      while (true) {
        Runnable job;
        synchronized (_jobs) {
          long idleSince = System.currentTimeMillis();
          while (_jobs.isEmpty()) {
            long waited = System.currentTimeMillis() - idleSince;
            if (_numThreads > _minThreads && waited >= IDLE_MILLIS) {
              _numThreads--;
              return;
            }
            _numIdle++;
            try {
              _jobs.wait(IDLE_MILLIS - Math.min(waited, IDLE_MILLIS - 1));
            } catch (InterruptedException e) {
              // look at the queue again
            } finally {
              _numIdle--;
            }
          }
          job = (Runnable) _jobs.removeFirst();
        }
        try {
          job.run();
        } catch (Throwable t) {
          _log.warning("ThreadPool " + _name + ": job threw " + t);
          LoggerUtils.logStackTrace(_log, t);
        }
      }
    }
  }
}
