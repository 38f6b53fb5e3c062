package edu.lorvalix.rap.util.concurrent;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.RunnableFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * A single-thread executor whose tasks are ComparableFutureTasks, so that a priority queue
 * (such as FIFOPriorityBlockingQueue) orders waiting tasks by the Comparable they wrap.
 * Submitted tasks must therefore be Comparable.
 */
public class ComparingExecutorService extends ThreadPoolExecutor {

  public ComparingExecutorService(BlockingQueue queue) {
    super(1, 1, 0L, TimeUnit.MILLISECONDS, queue, new ThreadFactory() {
      // A daemon worker, like the JAM's own timer: it does not keep the VM alive on its own.
      public Thread newThread(Runnable runnable) {
        Thread thread = Executors.defaultThreadFactory().newThread(runnable);
        thread.setDaemon(true);
        return thread;
      }
    });
  }

  @SuppressWarnings("unchecked")
  protected <T> RunnableFuture<T> newTaskFor(Runnable runnable, T value) {
    return new ComparableFutureTask(runnable, value);
  }

  @SuppressWarnings("unchecked")
  protected <T> RunnableFuture<T> newTaskFor(Callable<T> callable) {
    return new ComparableFutureTask(callable);
  }
}
