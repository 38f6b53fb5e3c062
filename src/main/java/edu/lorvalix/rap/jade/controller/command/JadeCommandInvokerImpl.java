package edu.lorvalix.rap.jade.controller.command;

import edu.lorvalix.rap.jade.appcore.JAMLocator;
import edu.lorvalix.rap.util.log.LoggerUtils;

import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.logging.Logger;

/**
 * This is an implementation of JadeCommandInvoker which wraps
 * around a ThreadPoolExecutor
 */
public class JadeCommandInvokerImpl 
implements JadeCommandInvoker {
    private Logger _log;

    /**
     * The caller's executor is held as given, so shutdown() here shuts down that same executor for
     * anyone else using it.
     */
    private ThreadPoolExecutor _executorService;
    
    /**
     * Requires a ThreadPoolExecutor which is already initialized with a
     * queue, core pool size, and maximum pool size.
     * 
     * @param executorService the ThreadPoolExecutor to wrap
     */
    public JadeCommandInvokerImpl( ThreadPoolExecutor executorService ) {
        _log = Logger.getLogger( JadeCommandInvokerImpl.class.getName() );
        _executorService = executorService;
    }
    
    /**
     * Asks this JadeCommandInvoker to execute some JadeCommand in the
     * background. This provides a Future for the inquiring about the state of
     * the JadeCommand execution.
     * 
     * @param command The JadeCommand to be executed.
     * @return a Future for the retrieved of the data.
     */
    public Future executeCommand( JadeCommand command ) {
        return execute( command, false );
    }
    
    /**
     * Asks this JadeCommandInvoker to execute some JadeCommand in the
     * background. This method will block until the command completes.
     * 
     * @param command The JadeCommand to be executed.
     */
    public void executeCommandBlocking( JadeCommand command ) {
        execute( command, true );
    }
    
    /**
     * Shared by both public entry points. Returns null when the executor rejects the command, so
     * callers of executeCommand must accept a null Future.
     */
    protected Future execute( JadeCommand command, boolean blocking ) {
        Future future = null;
        
        try {
            future = _executorService.submit( command );
              
            if (blocking) {
                try {
                    // Waits for run() to finish. If the waiting thread is interrupted, the
                    // InterruptedException is logged below while the command keeps running on the
                    // pool.
                    future.get();
                } catch( OutOfMemoryError oome ) {
                  // Needs the command's jamId to find the JAM to notify.
                  JAMLocator.getJAMLocator().getJAM( command.getJAMId() ).outOfMemoryErrorOccured();
                } catch( Exception exc ) {
                    if( exc instanceof InterruptedException ) {
                        Thread.currentThread().interrupt();
                    }
        			_log.warning( "JadeCommandInvokerImpl.execute(blocking) failed to complete execution" + exc);
                    LoggerUtils.logStackTrace( _log, exc );
                }
            } // block until completion of JadeCommand
            
        } catch( RejectedExecutionException ree ) {
            // After shutdown, rejection is expected and is not logged. Any other rejection, for
            // example from a saturated pool, is logged.
            if( !_executorService.isShutdown() ) {
                _log.warning( "JadeCommandInvokerImpl.execute rejected: " + ree );
                LoggerUtils.logStackTrace( _log, ree );
            } // else the threadpool has shutdown so not other threads
            // will start working on JADE requests submited now
            
        } // catch
        
        return future;
    }
    
    /**
     * Returns the number of active threads in the thread pool.
     * 
     * @return the number of threads that are actually executing tasks.
     */
    public int getActiveThreadCount() {
        return _executorService.getActiveCount();
    }
    
    /**
     * Attempts to asynchronously shut down all threads in the pool.
     * Form more information, see ThreadPoolExecutor.shutdown().
     */
    public void shutdown() {
        _executorService.shutdown();
    }
}
