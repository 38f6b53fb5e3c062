package edu.lorvalix.rap.jade.controller.command;

import edu.lorvalix.rap.jade.controller.animation.AnimationController;

import java.util.logging.Logger;

/**
 * TimeAnimCacheInvalCommand is a decorator (purpose of which is to add
 * functionality to a JadeCommand) to JadeCommand that also notifies an
 * AnimationController when a particular JadeCommand is going to
 * invalidate a cache, and thereby halting animation.
 * <p>
 * This Command will also de-capsulate another JadeCommand that is
 * passed in during construction.
 * <p>
 * Note: This AnimationController may be null - that indicates
 * that this particular JadeCommand is independent of a
 * DataLayerView that might be using this JadeCommand and
 * it will not notify anyone that this will invalidate a cache.
 * <p>
 * Also Note: This de-capsulates another JadeCommand, that JadeCommand
 * may also be of type TimeAnimCacheInvalCommand which in turn
 * de-capsulates another JadeCommand, ad infinitum.
 *
 */
public class TimeAnimCacheInvalCommand extends JadeCommand
{
    private static final Logger _log =
    Logger.getLogger( TimeAnimCacheInvalCommand.class.getName() );

    private JadeCommand _realCommand = null;
    private AnimationController _animControl = null;

    /**
    * Constructs a TimeAnimCacheInvalCommand object from the
    * de-capsulated real JadeCommand.
    *
    * @param animControl the AnimationController to notify that this
    * will invalidate the cache.  This animation controller may be
    * null.
    * @param realCommand the real JadeCommand that is being
    * de-capsulated.
    **/
    public TimeAnimCacheInvalCommand( AnimationController animControl,
                                      JadeCommand realCommand )
    {
        super();
        _realCommand = realCommand;
        _animControl = animControl;
        // Copies the wrapped command's priority so the invoker queues this wrapper as it would the
        // wrapped command.
        if ( null != _realCommand )
          setPriority( _realCommand.getPriority() );
    }

    public boolean isCancelled()
    {
        // Delegates so that cancelling the wrapped command, even through nested wrappers, is seen
        // here.
        return ( _realCommand != null ) ?
                 _realCommand.isCancelled() :
                 super.isCancelled();
    }

    /**
    * Calls this de-capsulated JadeCommand's execute method, but before that
    * notifies the AnimationController so that any animating can be
    * suspended while the cache is being recomputed.
    *
    * @throws Exception For unhandled Exceptions that may be thrown
    * while executing, so the Invoker can catch and handle the
    * Exception.
    **/
    public void execute( ) throws Exception
    {
        if ( isCancelled() ) return;

        // Set only when this call stopped or paused the animation, so it never resumes one it did
        // not halt.
        boolean requiresResume = false;

        // Animation states are compared by their numeric codes (0 and 7).
        if ( ( _realCommand == null ) && _animControl != null )
        {
            // With no wrapped command, an animation whose state is not 0 is stopped and resumed at
            // once. Nothing else runs.
            if ( _animControl.getState() != 0 )
            {
                _animControl.stop();
                _animControl.resume();
            }
            return;
        }

        // Check to see if this command will invalidate the cache,
        // if so, stop the animation.

        if ( _animControl != null && _realCommand.isCacheInvalidatingCommand() )
        {
            if ( _animControl.getState() != 0 )
            {
                _animControl.stop();
                requiresResume = true;
            }
        }
        // Commands that do not invalidate the cache pause the animation unless its state is 0 or
        // 7. A NextFrameCommand runs without pausing.
        if ( _animControl != null && !_realCommand.isCacheInvalidatingCommand() &&
             !( _realCommand instanceof AnimationController.NextFrameCommand ) )
        {
           if ( ( _animControl.getState() != 0 ) &&
           ( _animControl.getState() != 7 ) )
           {
              _animControl.pause();
              requiresResume = true;
           }
        }

        try
        {
            // Any Throwable, including Errors, is logged and then rethrown, so the invoker sees
            // the failure.
            _realCommand.execute();
        }
        catch ( Throwable t )
        {
            _log.severe( "JadeCommand threw the following exception in " +
                                "TimeAnimCacheInvalCommand.execute(): " );
            t.printStackTrace();
            if ( t instanceof Error ) throw (Error) t;
            if ( t instanceof Exception ) throw (Exception) t;
            throw new Exception( t );
        }
        finally
        {
            // If previously stopped or paused, resume
            if ( requiresResume )
            {
                // Runs in finally so the animation resumes even when the command throws.
                _animControl.resume();
            }
        }
    }

    /**
    * Notifies the de-capsulated JadeCommand that it is being canceled
    * and that its execution should halt immediately.
    */
    public void    cancel()
    {
        // Cancels the wrapped command first, so nested wrappers are cancelled from the inside out.
        if ( _realCommand != null )  _realCommand.cancel();
        super.cancel();
    }

    /**
    * Sets the Jade Application Manager Id.
    *
    * @param jamId The Jade Application Manager Id.
    **/
    public void    setJAMId( String jamId )
    {
      super.setJAMId( jamId );
      // Passes this wrapper's id down, so every level of nesting ends up with the same JAM id.
      if ( _realCommand != null )
        _realCommand.setJAMId( getJAMId() );
    }
}
