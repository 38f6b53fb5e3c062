/*
 * Runs JadeCommands from a priority-ordered thread pool while making their actual work happen on
 * the Swing event thread. Each submitted command is wrapped in a SwingQueueCommand. The pool
 * orders these wrappers through their compareTo and runs them on a worker thread, which hands the
 * real command to invokeAndWait and blocks until the command has finished on the event thread.
 */
package edu.lorvalix.rap.jade.controller.command;

import edu.lorvalix.rap.jade.appcore.JAMLocator;
import edu.lorvalix.rap.util.concurrent.ComparingExecutorService;
import edu.lorvalix.rap.util.concurrent.FIFOPriorityBlockingQueue;
import edu.lorvalix.rap.util.log.LoggerUtils;

import java.util.concurrent.Future;
import java.util.logging.Logger;

import javax.swing.SwingUtilities;

public class ThreadedJadeCommandInvoker extends JadeCommandInvokerImpl
{
    private Logger _log =
        Logger.getLogger( ThreadedJadeCommandInvoker.class.getName() );

    public ThreadedJadeCommandInvoker()
    {
        super( new ComparingExecutorService(
          new FIFOPriorityBlockingQueue() ) );
    }

    protected Future execute( JadeCommand command,
                              boolean blocking )
    {
        // Every command passes through this wrapper, so the priority queue only ever holds
        // SwingQueueCommand instances.
        return super.execute( new SwingQueueCommand( command ), blocking );
    }

    private class SwingQueueCommand extends JadeCommand
    {
        private JadeCommand _command;

        public SwingQueueCommand( JadeCommand command )
        {
            _command = command;
        }

        public void execute()
        {
            try
            {
                // The worker thread blocks here until the event thread has finished running the
                // command, so the pool runs commands no faster than Swing can complete them.
                SwingUtilities.invokeAndWait( _command );
            }
            catch ( java.lang.OutOfMemoryError oome )
            {
                JAMLocator.getJAMLocator().getJAM(
                                          _command.getJAMId() ).
                                          outOfMemoryErrorOccured();
            }
            catch ( Exception exc )
            {
                // An interruption of a command that has already been cancelled is treated as a
                // normal end and is not logged.
                if ( ( exc instanceof InterruptedException ) &&
                      _command.isCancelled() )
                      return;
                _log.warning( "ThreadedJadeCommandInvoker.SwingQueueCommand." +
                                         "run failed to complete execution"+exc );
                LoggerUtils.logStackTrace( _log, exc );
            }
        }

        /**
         * Ordering is delegated to the wrapped commands, so the queue sorts wrappers exactly as it
         * would sort the original commands. A non-Comparable argument compares as equal.
         */
        public int compareTo( Object o )
        {
            int compare = 0;
            if ( ! ( o instanceof Comparable ) )
                return compare;

            if ( o instanceof SwingQueueCommand )
            {
              SwingQueueCommand otherCmd = ( SwingQueueCommand ) o;
              return ( compare = _command.compareTo( otherCmd._command ) );
            }

            compare = _command.compareTo( ( Comparable ) o );
            return compare;
        }
    }
}
