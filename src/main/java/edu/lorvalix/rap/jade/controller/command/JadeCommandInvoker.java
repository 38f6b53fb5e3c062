package edu.lorvalix.rap.jade.controller.command;

import java.util.concurrent.Future;

/**
 * This is the interface for an invoker of JadeCommands.
 * This can be seen as a wrapper around some kind of thread pool
 * for executing JadeCommands. However, it has some additional
 * features in that a Future is returned for running
 * commands in the background.
 */
public interface JadeCommandInvoker {
    /**
     * Element name for invoker configuration. Commands are submitted as Runnables whose final
     * run() swallows failures, so futures returned here do not report exceptions thrown by
     * execute().
     */
    public static final String JADE_COMMAND_INVOKER_ELEM_NAME = "CommandInvoker";
            
    
    /**
     * Asks this JadeCommandInvoker to execute some JadeCommand in the
     * background. This provides a Future to inquire about the state of the
     * JadeCommand execution.
     * 
     * @param command The JadeCommand to be executed.
     * @return a Future for the retrieved of the data.
     */
    public Future executeCommand( JadeCommand command );
    
    /**
     * Asks this JadeCommandInvoker to execute some JadeCommand in the
     * background. This method will block until the command completes.
     * 
     * @param command The JadeCommand to be executed.
     */
    public void executeCommandBlocking( JadeCommand command );
    
    /**
     * Returns the number of active threads in the thread pool.
     * 
     * @return the number of threads that are actually executing tasks.
     */
    public int getActiveThreadCount();
    
    /**
     * Attempts to asynchronously shut down all threads in the pool.
     * Form more information, see ThreadPoolExecutor.shutdown().
     */
    public void shutdown();
}
