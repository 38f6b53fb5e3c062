/*
 * AWT panel for one triple; getModel goes through the controller, so setController must come
 * before it, as Project does ahead of init.
 */
package edu.lorvalix.rap.util.mvc;

import java.awt.Panel;

public abstract class View extends Panel
{

  protected Controller controller = null;

  public void setController(Controller c)
  {
    controller = c;
  }

  public Controller getController()
  {
    return controller;
  }

  public Model getModel()
  {
    return getController().getModel();
  }

  public abstract void init();

  public abstract void updateYourself();

  public void prepareToBecomeVisible()
  {
  }

  public void prepareToBecomeInvisible()
  {
  }

}
