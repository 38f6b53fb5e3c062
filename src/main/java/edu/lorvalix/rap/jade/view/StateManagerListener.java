package edu.lorvalix.rap.jade.view;

import java.awt.Component;

/** Listens for changes in the state of a component.
  */
public interface StateManagerListener
{
  /** Called when the state of the given component has changed.
    * @param c The component whose state has changed.
    * @param newState The new state of the component.
    */
  void stateChanged(final Component c, final StateManager.State newState);
}//end interface StateManagerListener
