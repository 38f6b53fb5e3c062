package edu.lorvalix.rap.jade.view.controller.animation;

import edu.lorvalix.rap.jade.controller.animation.AnimationController;
import edu.lorvalix.rap.jade.controller.command.JadeCommand;

import java.util.List;
import java.util.logging.Logger;

/**
 * This class plays an animation forward.
 *
 */
public class PlayFwdCommand extends JadeCommand
{
    
    /* Java logger object for this class */
     private static final Logger _log =
         Logger.getLogger( PlayFwdCommand.class.getName() );

//=============================================================
// Public Methods 
//=============================================================

     /**
     * Constructor.
     *
     * @param control The AnimationController.
     */
    public PlayFwdCommand( AnimationController control )
    {
        // A null controller is only logged, so no target is added.
        if( control == null )
           _log.severe( "PlayFwdCommand( AnimationController ) constructor " +
           "received a null control parameter." );
        else
            super.addTarget(control);
    }

    /**  
     * Play Forward. 
     */
    public void execute()
    {
        // Expects the controller added by the constructor as the first target.
        List targets = getTargets();
        AnimationController control = (AnimationController) targets.get( 0 );
        control.playForward();        
    }
    
    /** Returns false; this command does not invalidate the cache. */
    public boolean isCacheInvalidatingCommand()
    {
        // Starting playback is reported as not invalidating the cache.
        return false;
    }
    
    public String toString()
    {
        return "PlayFwdCommand";
    }


} // end class PlayFwdCommand()
