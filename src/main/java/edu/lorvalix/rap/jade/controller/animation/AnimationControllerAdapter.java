package edu.lorvalix.rap.jade.controller.animation;

/** 
 * An adaptor for objects that want to listen to an AnimationControllerListener,
 * and who want to override some but not all, of the methods specified in the 
 * interface.
 */
public class AnimationControllerAdapter implements AnimationControllerListener
{
    /**
     * Every callback is empty, so subclasses override only the events they need and the rest are
     * ignored.
     */
    public void animationStarted ( AnimationEvent e )
    {
    }

    public void animationStopping ( AnimationEvent e )
    {
    }

    public void animationFrameStarting ( AnimationEvent e )
    {
    }

    public void animationFrameEnded ( AnimationEvent e )
    {
    }
}
