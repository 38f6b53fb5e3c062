package edu.lorvalix.rap.jade.controller.command;

import edu.lorvalix.rap.jade.controller.TimeController;

import java.util.Iterator;
import java.util.logging.Logger;

/**
 * A <i>Now</i> command updates the supplied controller(s) with the
 * "current" time of the attached environment.  The product cache is not
 * cleared with this command (only a change in the data to rendered results
 * in a cleared cache).
 * @see edu.lorvalix.rap.jade.controller.TimeController
 * @see java.lang.Object#equals(java.lang.Object)
 */
public class NowTimeControllerUpdateCommand 
extends JadeCommand {
    private static final Logger _log 
        = Logger.getLogger( NowTimeControllerUpdateCommand.class.getName() );
    
    /**
     * Needed for serialization
     *
     */
    public NowTimeControllerUpdateCommand() {
       super();
    }
    
    /**
     * Creates a NowTimeControllerUpdateCommand and sets it's timeController
     * 
     * @param timeController the TimeController to update
     */
    public NowTimeControllerUpdateCommand(TimeController timeController) {
        super();
        
        // A null controller leaves no targets, so execute() does nothing.
        if( timeController == null ) {
            _log.severe( "NowTimeControllerUpdateCommand( timeController )"
                          + " constructor received a null TimeController." );
            return;
        }
        
        this.addTarget( timeController );
    }
    
    /**
     * Null is ignored by addTarget. Several controllers may be added, and execute() updates every
     * one.
     */
    public void addTimeControllerTarget(TimeController timeController) {
        super.addTarget( timeController );
    }
    
    /**
     * @see edu.lorvalix.rap.jade.controller.command.JadeCommand#execute()
     */
    public void execute() {
        // Controllers are updated in list order. Every target must be a TimeController, or the
        // cast throws inside run().
        Iterator timeControllerIter = this.getTargets().iterator();
        
        while( timeControllerIter.hasNext() ) {
            TimeController controller = (TimeController)timeControllerIter.next();
            controller.updateRealtime();
        }
        
        return;
    }
    
    /**
     * Will <b>always</b> return <code>false</code>
     * @return false
     * @see edu.lorvalix.rap.jade.controller.command.JadeCommand#isCacheInvalidatingCommand()
     */
    public boolean isCacheInvalidatingCommand() {
        // Ignores the stored flag, so toXML always writes false for this command.
        return false;
    }
    
    public boolean removeTimeControllerTarget(TimeController timeController) {
        // Returns false for null or for a controller that was not a target.
        return( super.removeTarget( timeController ) );
    }

    public String toString() {
        return( "NowTimeControllerUpdateCommand" );
    }
    
}
