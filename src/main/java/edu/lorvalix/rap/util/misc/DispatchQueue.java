package edu.lorvalix.rap.util.misc;

import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Set;

/**
 * Allows tasks to be started one at a time (controlled via a thread pool) with the constraint
 * that no two tasks with the same id will be concurrently run.  Sequentially run tasks with
 * the same id are allowed to be queued up.
 */
public class DispatchQueue {

    private static final int DEFAULT_MAX_THREADS = 4;
    
	/**
	 * Private task for the queue that contains an id used to differentiate different tasks in the
	 * queue and a Runnable which will be called by the thread pool.
	 */
	private final class DispatchQueueTask implements Runnable {
		
		private Object id;
		private Runnable runnable;
		
		DispatchQueueTask(Object id, Runnable runnable) {
			this.id = id;
			this.runnable = runnable;
		}
		
		Object getID() {
			return id;
		}
		
		Runnable getRunnable() {
			return runnable;
		}
		
		/**
		 * The id is released only after the Runnable returns or throws. Until then the consumer will not
		 * dispatch another task with the same id.
		 */
		public void run() {
			try {
				runnable.run();
			} finally {
				notifyDone(id);
			}
		}

        /**
         * Two tasks are equal when their ids are equal and their Runnables have the same class,
         * even if they are different instances. addTask uses this to reject a second waiting task
         * of that kind.
         */
        @Override
        public boolean equals(Object o) {
            boolean retval = false;
            if (o instanceof DispatchQueueTask && id.equals(((DispatchQueueTask)o).getID()) &&
                    runnable.getClass().equals(((DispatchQueueTask)o).getRunnable().getClass())) {
                retval = true;
            }
            return retval;
        }
	}
	
	/**
	 * Thread that waits for items to be added to the queue and executes them in order.
	 */
	private final class QueueConsumer implements Runnable {
		
		private boolean stopMe = false;
		
		/**
		 * Each pass scans the whole queue in insertion order while holding the monitor. It hands
		 * every task whose id is idle to the pool. Tasks with busy ids stay where they are, so
		 * tasks sharing an id run in the order added.
		 */
		public void run() {
			while (!stopMe) {
				synchronized(collectionMonitor) {
					if (!taskQueue.isEmpty()) {
						Iterator iter = taskQueue.iterator();
						while(iter.hasNext()) {
							DispatchQueueTask task = (DispatchQueueTask)iter.next();
							if (!runningIDs.contains(task.getID())) {
								iter.remove();
								// The id is marked running before the hand-off, so a later task
								// with the same id is skipped within this same scan.
								runningIDs.add(task.getID());
								threadPool.queue(task);
							}
						}
					}
					try {
						// wait releases the monitor until addTask, notifyDone or stop calls
						// notifyAll. An interrupt just leads to another scan.
						collectionMonitor.wait();
					} catch (InterruptedException e) {
						/*do nothing*/
					}
				}
			}
		}
		
		public void stop() {
			synchronized(collectionMonitor) {
				// The flag is set under the monitor and followed by notifyAll, so a waiting
				// consumer wakes and sees it on its next loop test.
				stopMe = true;
				collectionMonitor.notifyAll();
			}
		}
	}
	
	private ThreadPool threadPool;
	
	private Object collectionMonitor = new Object();
	private LinkedList taskQueue = new LinkedList();
	private Set runningIDs = new HashSet();
	
	private QueueConsumer consumer;
	private Thread consumerThread;
	
	public DispatchQueue() throws Exception {
	    this(DEFAULT_MAX_THREADS, true);
	}

	public DispatchQueue(int maxThreads) throws Exception {
	    this(maxThreads, true);
	}

    public DispatchQueue(int maxThreads, boolean start) throws Exception {
		threadPool = new ThreadPool("JobDispatchQueue", 1, maxThreads);
		
		consumer = new QueueConsumer();
		consumerThread = new Thread(consumer);
        // A daemon thread, so an idle consumer does not keep the JVM alive.
        consumerThread.setDaemon(true);
		if (start)
		    startQueue();
	}
	
	/** must start the queue to do anything with it */
	public void startQueue() {
        // A Thread can be started only once. A second call, or a call after stopQueue, throws
        // IllegalThreadStateException.
        consumerThread.start();	    
	}
	
	/** stop the queue from running tasks on the threadpool */
	public void stopQueue() {
		consumer.stop();
	}
	
	/**
	 * Returns false if an equal task is still waiting. Running tasks have already left taskQueue,
	 * so an equal task may be queued behind one that is running.
	 */
	public boolean addTask(Object id, Runnable r) {
		DispatchQueueTask task = new DispatchQueueTask(id, r);
        boolean retval = false;
		synchronized(collectionMonitor) {
		    if (!duplicateTasks(task)) {
			    taskQueue.addLast(task);
			    collectionMonitor.notifyAll();
			    retval = true;
		    }
		}
		return retval;
	}

	private boolean duplicateTasks(DispatchQueueTask task) {
        boolean val = false;
        synchronized(collectionMonitor) {
            val = taskQueue.contains(task);
        }
        return val;
    }

    private void notifyDone(Object id) {
		synchronized(collectionMonitor) {
			runningIDs.remove(id);
			collectionMonitor.notifyAll();
		}
	}
	
	public int getQueueSize() {
        int val = 0;
        synchronized(collectionMonitor) {
            val = taskQueue.size();
        }
        return val;
	}
	
	/**
	 * Counts ids handed to the pool and not yet finished, including ones the pool has not started.
	 */
	public int getNumExecutingTasks() {
        int val = 0;
        synchronized(collectionMonitor) {
            val = runningIDs.size();
        }
        return val;
	}

}
