package edu.lorvalix.rap.jade.controller.animation;

import edu.lorvalix.rap.jade.controller.ControllerListener;

/**
 * Listener which completely extends ControllerListener.
 */
public interface AnimationControllerListener extends ControllerListener
{
    /**
     *  Called when the given animation starts.
     */
    public void animationStarted ( AnimationEvent e );

    /**
     *  Called when an animation stops.  The event's frame object will hold the last frame.
     */
    public void animationStopping ( AnimationEvent e );

    /**
     *  Called when a new animation frame is about to be displayed.
     */
    public void animationFrameStarting ( AnimationEvent e );

    /**
     *  Called when an animation frame has been displayed for its duration.  
     *  The next frame or dwell will now occur.
     */
    public void animationFrameEnded ( AnimationEvent e );
}
