/*
 * Middle piece of a model-view-controller triple: it holds its model and view, binds each back to
 * itself, and forwards code base, parameter, servlet host and layout requests to the owning
 * Project and its app. Controllers can also form a tree through a parent link and a table of
 * children by name.
 */
package edu.lorvalix.rap.util.mvc;

import java.net.URL;
import java.util.Hashtable;

public abstract class Controller
{
  protected Model model;
  protected View view;
  protected Project project;
  protected Controller parent = null;
  // Hashtable of Controllers accessed by an explicitly assigned name or class.
  protected Hashtable children = new Hashtable();

  public Controller(Project proj, Controller parentController)
  {
    project = proj;
    parent = parentController;
  }

  public void firstPaint()
  {
  }

  //-- Bind Model Stuff

  public void setModel(Model m)
  {
    model = m;
    // Setting the back-reference here is what lets the model reach this controller; a null model
    // throws at this call.
    model.setController(this);
  }

  //-- Bind View Stuff

  public void setView(View v)
  {
    view = v;
    view.setController(this);
  }

  //-- The Components that the Controller Works With

  public IApp getApp()
  {
    return getProject().getApp();
  }

  public Project getProject()
  {
    return project;
  }

  public Controller getController(String key)
  {
    return getProject().getController(key);
  }

  public Controller getParent()
  {
    return parent;
  }

  public Model getModel()
  {
    return model;
  }

  public View getView()
  {
    return view;
  }

  //-- Convenience Methods

  public URL getCodeBase()
  {
    return getProject().getCodeBase();
  }

  public String getServletHostName()
  {
    return getApp().getServletHostName();
  }

  public String getParameter(String key)
  {
    return getProject().getParameter(key);
  }

  public void refreshLayout()
  {
    getProject().refreshLayout();
  }

  //-- For hierarchy support
  public void addChild(String name, Controller child)
  {
    // Hashtable rejects null names and children; a repeated name replaces the earlier child.
    children.put(name, child);
  }

  public Controller getChild(String name)
  {
    return (Controller) children.get(name);
  }
}
