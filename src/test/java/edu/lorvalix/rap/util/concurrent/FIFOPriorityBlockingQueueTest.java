/*
 * Checks that FIFOPriorityBlockingQueue gives tasks of equal priority in the order of the queue
 * positions it assigns, even when several threads offer them at once. Each round fills a fresh
 * queue from four producer threads, waits for them all, then drains the queue and requires
 * strictly rising positions.
 */
package edu.lorvalix.rap.util.concurrent;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class FIFOPriorityBlockingQueueTest
{
    /** A task of one fixed priority. */
    static class Task implements Queueable, Comparable<Task>
    {
        private double _position = Double.NaN;

        public double getQueuePosition()
        {
            return _position;
        }

        public void setQueuePosition(double qp)
        {
            _position = qp;
        }

        public int compareTo(Task other)
        {
            return 0;
        }
    }

    @Test
    public void equalTasksOfferedFromSeveralThreadsComeOutInPositionOrder() throws Exception
    {
        // the producers race each other; several rounds make a lost order all but certain to show
        for (int round = 0; round < 20; round++)
        {
            // A new queue each round, so positions from earlier rounds do not carry over.
            final FIFOPriorityBlockingQueue queue = new FIFOPriorityBlockingQueue();
            Thread[] producers = new Thread[4];
            for (int t = 0; t < producers.length; t++)
            {
                producers[t] = new Thread() {
                    public void run()
                    {
                        for (int i = 0; i < 20000; i++)
                        {
                            queue.offer(new Task());
                        }
                    }
                };
                producers[t].start();
            }
            for (Thread producer : producers)
            {
                // Joining every producer before polling ensures all 4 * 20000 offers are in the
                // queue when the drain starts.
                producer.join();
            }
            // Starts below any position the check expects; the strict greater-than also rejects
            // two tasks with the same position.
            double last = -1;
            Task task;
            // poll returns null once the queue is empty, which ends the drain.
            while ((task = (Task) queue.poll()) != null)
            {
                assertTrue(last + " then " + task.getQueuePosition(), task.getQueuePosition() > last);
                last = task.getQueuePosition();
            }
        }
    }
}
