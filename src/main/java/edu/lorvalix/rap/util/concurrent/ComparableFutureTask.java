/*
 * Wraps a Comparable Callable or Runnable as a FutureTask that sorts like the wrapped task and
 * carries a queue position, so it can be ordered in FIFOPriorityBlockingQueue. Both constructors
 * reject a task that is not Comparable with a RuntimeException.
 */
package edu.lorvalix.rap.util.concurrent;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

public class ComparableFutureTask extends FutureTask implements Comparable, Queueable {
  private Comparable _wrappedComparable;
  /**
   * NaN means no position has been assigned; QueueableComparator then ignores positions for any
   * pair that includes this task.
   */
  private double _queuePosition = Double.NaN;

  public ComparableFutureTask(Callable callable) {
    super(callable);
    if (!(callable instanceof Comparable))
      throw new RuntimeException("ComparableFutureTask must wrap a Comparable; received a "
              + callable.getClass().getName());
    _wrappedComparable = (Comparable) callable;
  }

  @SuppressWarnings("unchecked")
  public ComparableFutureTask(Runnable runnable, Object result) {
    super(runnable, result);
    if (!(runnable instanceof Comparable))
      throw new RuntimeException("ComparableFutureTask must wrap a Comparable; received a "
              + runnable.getClass().getName());
    _wrappedComparable = (Comparable) runnable;
  }

  public double getQueuePosition() {
    return _queuePosition;
  }

  public void setQueuePosition(double qp) {
    _queuePosition = qp;
  }

  @SuppressWarnings("unchecked")
  private Comparable getWrappedComparable() {
    return _wrappedComparable;
  }

  /**
   * Two tasks compare by their wrapped objects, so two Command-backed tasks compare by priority.
   * Another Comparable is compared directly, and a non-Comparable compares as equal.
   */
  @SuppressWarnings("unchecked")
  public int compareTo(Object o) {

    if (!(o instanceof Comparable))
      return 0;

    Comparable otherComparable = null;
    if (o instanceof ComparableFutureTask) {
      ComparableFutureTask otherFutureTask = (ComparableFutureTask) o;
      otherComparable = otherFutureTask.getWrappedComparable();
    }
    else {
      otherComparable = (Comparable) o;
    }

    return getWrappedComparable().compareTo(otherComparable);

  }
}
