package edu.lorvalix.rap.util.misc;

import edu.lorvalix.rap.util.event.ThrowableListener;

/**
 * Contract only: queueing Runnables, a count of executed tasks, and listeners for Throwables
 * caught while a task runs. Nothing here fixes threading, ordering or capacity.
 */
public interface TaskQueue {
    
    /**
     * Queues the Runnable for eventual execution.
     * 
     * @param r
     *          The Runnable to call run on.
     */
    public void queueTask(Runnable r);
    
    /**
     * This should return the number of time a task has been executed; either through
     * an execute method or the queueTask method.
     * 
     * @return
     *          The number of tasks executed.
     */
    public long getNumExecutedTasks();
    
    /**
     * Adds a listener of Throwables that may have been caught during the execution of
     * a task.
     * 
     * @param tl
     *          The {@link ThrowableListener} to add.
     */
    public void addThrowableListener(ThrowableListener tl);
    
    /**
     * Removes a listener of Throwables that may have been caught during execution of a task.
     * 
     * @param tl
     *          The {@link ThrowableListener} to remove.
     * @return
     *          true if this listener previously added to this TaskQueue
     */
    public boolean removeThrowableListener(ThrowableListener tl);
}
