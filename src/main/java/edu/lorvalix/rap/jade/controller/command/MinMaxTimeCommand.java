package edu.lorvalix.rap.jade.controller.command;

import edu.lorvalix.rap.jade.controller.TimeController;
import edu.lorvalix.rap.jade.util.JadeTimeRange;

import java.util.List;
import java.util.logging.Logger;

/**
 * The MinMaxTimeCommand fits into the paradigm of the Command
 * pattern.  A TimeController is specified as the target,
 * and the setMinMaxRange() method of the target TimeController is invoked
 * in the execute() method.
 * @see TimeController
 */
public class MinMaxTimeCommand 
extends JadeCommand {

    private static final Logger _log 
        = Logger.getLogger( MinMaxTimeCommand.class.getName() );
    
    private JadeTimeRange _range;
    
    /**
     * Constructor for MinMaxTimeCommand.
     * 
     * @param control The given TimeController to be <b>targeted</b>.
     * @param range The JadeTimeRange containing the min/max range.
     */
    public MinMaxTimeCommand( TimeController control,
                              JadeTimeRange range ){
        // Starts with an empty target list.
        super();

        // must check for null, or we can throw an exception if this occurs.
        // Perhaps a partial solution is to check for it, and log it, not function.
        
        if( (control != null) 
            && (range != null) ) {
            
            // Both fields are set only when both arguments are non-null. Otherwise there is no
            // target, and execute() returns at once.
            _range = range;
            this.addTarget( control );
            
        } else {
            _log.severe( "MinMaxCommand( TimeController, JadeTimeRange) " 
                                  + "constructor received a null "
                                  + "TimeController or range parameter." );
        }
        
        return;
    }

    /**
     * Public method for executing the MinMaxTimeCommand and performing
     * its defined action.
     * 
     */
    public void execute() {
        
        // If there is a target, it is a TimeController;
        // set the min/max range on that controller.

        List targets = this.getTargets();
        // An empty target list is expected after a null constructor argument, so this is a silent
        // no-op.
        if( targets.isEmpty() ) {
            return;
        }
                    
        // Only the first target is used. The constructor adds at most one.
        TimeController control = (TimeController)( targets.get( 0 ) );
        control.setMinMaxRange( this._range );
        
        return;
    }

    /*
     * @see Object#toString
     */
    public String toString() {
        return( "MinMaxTimeCommand" );
    }
}
