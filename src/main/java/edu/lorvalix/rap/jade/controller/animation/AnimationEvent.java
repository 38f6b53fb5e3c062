/*
 * Carries the frame number and frame object that an AnimationController reports when it fires an
 * event. They start at 0 and null and are set after construction. The controller is the event
 * source, and getController returns it cast to ControllerIF.
 */
package edu.lorvalix.rap.jade.controller.animation;

import edu.lorvalix.rap.jade.controller.ControllerEvent;
import edu.lorvalix.rap.jade.controller.ControllerIF;

/**
 * A class for any event that should be fired by a
 * AnimationController. 
 *
 */

public class AnimationEvent extends ControllerEvent {
   private int _animFrameNumber = 0;
   private Object _animFrameObject = null;

   public AnimationEvent(AnimationController source ) {
      super(source);
   }

   public int getFrameNumber() { return _animFrameNumber; }
   public void setFrameNumber( int number ) { _animFrameNumber = number; }
   public Object getFrameObject() { return _animFrameObject; }
   public void setFrameObject( Object o ) { _animFrameObject = o; }

   public ControllerIF getController() { return (ControllerIF) getSource(); }
}
