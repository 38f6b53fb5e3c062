package edu.lorvalix.rap.jade.view.controller;

import edu.lorvalix.rap.jade.controller.TimeController;
import edu.lorvalix.rap.jade.controller.animation.AnimationController;

/**
 * Methods a time controller GUI provides so that it can be connected to its TimeController and
 * AnimationController.
 */
public interface TimeControllerGUIInterface
{

  /**
   * Sets whether the slider is hidden.
   * @param hideSlider boolean
   */
  public void setHideSlider(boolean hideSlider);

  /**
   * Display the text marker under the numeric portion of the controller
   * with the year in it.
   * @param displayYear boolean
   */
  public void setDisplayYear(boolean displayYear);

  public void setInactive();

  public TimeController getTimeController();

  /**
   * Set the time controller on this GUI object
   * so that the model can be communicated with.
   * @param timeController TimeController
   */
  public void setTimeController(TimeController timeController);

  /**
   * Sets the animation controller for this GUI, alongside the TimeController set above.
   */
  public void setAnimationController(AnimationController animationController);

  public int getTimeControllerWidth();

  public int calcPixelXFromTime(long time, int width);

}
