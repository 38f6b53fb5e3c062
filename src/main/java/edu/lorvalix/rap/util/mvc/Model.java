/*
 * Key-value state of one triple, kept in the Hashtable itself; the controller link is transient,
 * so serializing a model carries only its entries.
 */
package edu.lorvalix.rap.util.mvc;

import java.io.Serializable;
import java.util.Hashtable;

public abstract class Model extends Hashtable implements Serializable
{
  protected transient Controller controller = null;

  public void setController(Controller c)
  {
    controller = c;
  }

  public abstract void init();

  public abstract void updateYourself(Model other);

  public Controller getController()
  {
    return controller;
  }

}
