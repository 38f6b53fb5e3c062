/*
 * Lets a queue stamp and read each element's insertion order.
 */
package edu.lorvalix.rap.util.concurrent;

public interface Queueable {
  public double getQueuePosition();
  public void setQueuePosition(double qp);
}
