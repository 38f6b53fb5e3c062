package edu.lorvalix.rap.util.concurrent;

import java.util.Collection;
import java.util.Comparator;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.logging.Logger;

/**
 * A PriorityBlockingQueue that assigns a queue position to each Queueable it
 * receives, so that elements of the same priority keep their FIFO order
 * (see QUEUEABLE_COMPARATOR).
 */
public class FIFOPriorityBlockingQueue extends PriorityBlockingQueue {

  private static final Logger _log = Logger.getLogger(FIFOPriorityBlockingQueue.class.getName());

  /**
   * Per-queue counter. A double counts positions exactly up to 2^53.
   */
  private double QUEUE_POSITION = 0;
  private Object POSITION_MONITOR = new Object();

  private static Comparator QUEUEABLE_COMPARATOR = new QueueableComparator();

  public FIFOPriorityBlockingQueue() {
    // 11 matches PriorityBlockingQueue's default initial capacity.
    this(11);
  }

  public FIFOPriorityBlockingQueue(int initialCapacity) {
    super(initialCapacity, QUEUEABLE_COMPARATOR);
  }

  public FIFOPriorityBlockingQueue(int initialCapacity, Comparator comparator) {
    // Only QueueableComparator is allowed, since FIFO ordering depends on it.
    throw new RuntimeException("Ctor FIFOPriorityBlockingQueue(initialCapacity, comparator) is not implemented; this "
            + "queue only uses its native QueueableComparator.");
  }

  public FIFOPriorityBlockingQueue(Collection pe) {
    throw new RuntimeException("Ctor FIFOPriorityBlockingQueue(Collection) is not implemented; this "
            + "queue only uses its native QueueableComparator.");
  }

  /**
   * Inserts the specified element into this priority queue.
   *
   * @param o the element to add.
   * @return <tt>true</tt> (as per the general contract of
   *         <tt>Queue.offer</tt>).
   * @throws ClassCastException if the specified element cannot be compared
   *                            with elements currently in the priority queue according to the priority
   *                            queue's ordering.
   * @throws NullPointerException if the specified element is null.
   */
  public boolean offer(Object o) {

    // The position is assigned before insertion, so the heap never holds or compares the element
    // without it.
    flagPosition(o);
    boolean offered = super.offer(o);

    return offered;
  }

  /**
   * Inserts the specified element into this priority queue.
   *
   * @param o the element to add.
   * @return <tt>true</tt>.
   * @throws ClassCastException if the specified element cannot be compared
   *                            with elements currently in the priority queue according to the priority
   *                            queue's ordering.
   * @throws NullPointerException if the specified element is null.
   */
  public boolean offer(Object o, long timeout, TimeUnit unit) {

    flagPosition(o);
    boolean offered = super.offer(o, timeout, unit);

    return offered;
  }

  /**
   * Inserts the specified element into this priority queue.
   * As the queue is unbounded this method will never block.
   *
   * @param o the element to add.
   * @throws ClassCastException if the specified element cannot be compared
   *                            with elements currently in the priority queue according to the priority
   *                            queue's ordering.
   * @throws NullPointerException if the specified element is null.
   */
  public void put(Object o) {

    // Like offer, this assigns the position before insertion.
    flagPosition(o);
    super.put(o);

  }

  /**
   * Adds the specified element to this queue.
   *
   * @param o the element to add.
   * @return <tt>true</tt> (as per the general contract of
   *         <tt>Queue.offer</tt>.
   * @throws ClassCastException if the specified element cannot be compared
   *                            with elements currently in the priority queue according to the priority
   *                            queue's ordering.
   * @throws NullPointerException if the specified element is null.
   */
  public boolean add(Object o) {

    flagPosition(o);
    boolean added = super.add(o);

    return added;

  }

  @SuppressWarnings("unchecked")
  private static class QueueableComparator implements Comparator {

    /**
     * Orders by the elements' Comparable first, and ties fall back to queue position, lower first.
     * For example, equal priorities at positions 4 and 7 put 4 at the head. Elements that are not
     * Comparable compare by position only.
     */
    public int compare(Object o1, Object o2) {

      int compare = 0;

      // Probably should assume that all objects will implement Comparable
      if ((o1 instanceof Comparable) && (o2 instanceof Comparable)) {

        Comparable c1 = (Comparable) o1;
        Comparable c2 = (Comparable) o2;
        compare = c1.compareTo(c2);
      }

      // When Queueable objects are of equal priority (i.e., compare == 0)
      // preserve their FIFO queue position
      if (compare == 0 && (o1 instanceof Queueable) && (o2 instanceof Queueable)) {
        Queueable q1 = (Queueable) o1;
        Queueable q2 = (Queueable) o2;
        // A NaN position on either side leaves the two elements equal, so their relative order is
        // unspecified.
        if (!Double.isNaN(q1.getQueuePosition()) && !Double.isNaN(q2.getQueuePosition()))
          compare = Double.compare(q1.getQueuePosition(), q2.getQueuePosition());
      }

      return compare;
    }
  }

  private void flagPosition(Object o) {

    // The lock keeps positions unique when producers insert concurrently. Each Queueable gets the
    // next number: 0, 1, 2 and so on.
    synchronized (POSITION_MONITOR) {
      if (o instanceof Queueable) {
        Queueable queueable = (Queueable) o;
        queueable.setQueuePosition(QUEUE_POSITION++);
      }
    }
  }
}
