package edu.lorvalix.rap.jade.controller.command;

import edu.lorvalix.rap.jade.controller.TimeController;

import java.util.logging.Logger;

/**
 * A <i>Now</i> command updates the supplied controller(s) with the
 * "current" time of the attached environment.  The product cache is not
 * cleared with this command (only a change in the data to rendered results
 * in a cleared cache).
 * @see edu.lorvalix.rap.jade.controller.TimeController
 * @see java.lang.Object#equals(java.lang.Object)
 */
public class NowNonCacheInvalTimeControllerUpdateCommand 
extends NowTimeControllerUpdateCommand {
    private static final Logger _log 
        = Logger.getLogger( NowNonCacheInvalTimeControllerUpdateCommand.class.getName() );
    
    /**
     * Needed for serialization
     *
     */
    public NowNonCacheInvalTimeControllerUpdateCommand() {
        // Used for serialization. There are no targets until addTimeControllerTarget is called.
        super();
    }
    
    /**
     * Creates a NowNonCacheInvalTimeControllerUpdateCommand and sets it's timeController
     * 
     * @param timeController the TimeController to update
     */
    public NowNonCacheInvalTimeControllerUpdateCommand(TimeController timeController) {
        // A null controller is logged by the parent and leaves no target.
        super(timeController);
    }
    
    /**
     * Will <b>always</b> return <code>false</code>
     * @return false
     * @see edu.lorvalix.rap.jade.controller.command.NowTimeControllerUpdateCommand#isCacheInvalidatingCommand()
     */
    public boolean isCacheInvalidatingCommand() {
        // Ignores the stored cache-invalidating flag, so toXML writes false for this command.
        return false;
    }
    
    public String toString() {
        return( "NowNonCacheInvalTimeControllerUpdateCommand" );
    }

}
