/*
 * Builds and keeps model-view-controller triples, each registered under a class-name prefix and
 * created by reflection from classes named prefix plus "View", "Model" and "Controller". It passes
 * code base, parameter and layout requests to its IApp, relays the first paint to top-level
 * controllers, and merges another project's models into its own through updateYourself. Only
 * models, user email and project name are serialized.
 */
package edu.lorvalix.rap.util.mvc;

import edu.lorvalix.rap.util.log.Log;

import java.io.Serializable;
import java.lang.reflect.Constructor;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;

public class Project implements Serializable
{

  // Association between a name lookup, and concrete model, view, and controller instances
  protected transient Hashtable viewHash = new Hashtable();
  /**
   * Transient fields are not restored on deserialization, so a read-back Project has null
   * viewHash, controllerHash and app until they are set again.
   */
  protected transient Hashtable controllerHash = new Hashtable();
  protected Hashtable modelHash = new Hashtable();
  protected String userEmail = null;
  protected String projectName = null;
  protected transient IApp app = null;

  public Project()
  {
  }

  public Project(IApp app)
  {
    this.app = app;
  }

  public IApp getApp()
  {
    return app;
  }

  public String getUserEmail()
  {
    return userEmail;
  }

  public void setUserEmail(String email)
  {
    userEmail = email;
  }

  // Project Findability

  public Model getModel(String classNamePrefix)
  {
    return (Model) modelHash.get(classNamePrefix);
  }

  public View getView(String classNamePrefix)
  {
    return (View) viewHash.get(classNamePrefix);
  }

  public Controller getController(String classNamePrefix)
  {
    return (Controller) controllerHash.get(classNamePrefix);
  }

  public String getProjectName()
  {
    return projectName;
  }

  public Hashtable getModelHash()
  {
    return modelHash;
  }

  public void firstPaint()
  {
    Enumeration e = controllerHash.elements();
    while (e.hasMoreElements()) {
      Controller c = (Controller) e.nextElement();
      if (c.getParent() == null) { // Only want to call the top, parent controllers
        // since the children will be called indirectly
        c.firstPaint();
      }
    }
  }

  // Creation of Views

  protected View configureModelViewController(
          String packageName,
          String viewName,
          String classNamePrefix,
          Controller optionalParentController)
  {

    try {
      // packageName is joined as is, so it needs its trailing dot: "a.b." and "Login" give
      // "a.b.LoginView".
      String viewClassName = packageName + classNamePrefix + "View";
      String modelClassName = packageName + classNamePrefix + "Model";
      String controllerClassName = packageName + classNamePrefix + "Controller";
      Class viewClass = Class.forName(viewClassName);
      Class modelClass = Class.forName(modelClassName);
      Class controllerClass = Class.forName(controllerClassName);
      View view = (View) viewClass.newInstance();
      Model model = (Model) modelClass.newInstance();
      // The controller class needs a public constructor taking a Project and a parent Controller;
      // the parent may be null.
      Constructor ctor = controllerClass.getConstructor(new Class[]{Project.class, Controller.class});
      Controller controller = (Controller) ctor.newInstance(new Object[]{this, optionalParentController});
      if (optionalParentController != null) {
        optionalParentController.addChild(classNamePrefix, controller);
      }
      view.setName(viewName);
      viewHash.put(classNamePrefix, view);
      controllerHash.put(classNamePrefix, controller);
      modelHash.put(classNamePrefix, model);
      // View and model are bound before their init calls, so init can already reach the
      // controller.
      controller.setView(view);
      controller.setModel(model);
      model.init();
      view.init();
      return view;
    } catch (Throwable t) {
      // Any failure, from a missing class to an exception in init, is logged and yields null
      // instead of throwing.
      Log.error("Project.configureModelViewController", t);
      return null;
    }
  }

  public View makeView(String packageName,
                       String viewName, String classNamePrefix,
                       Controller optionalParentController)
  {
    // The cache is keyed by prefix alone, so a second call with the same prefix returns the first
    // view whatever package or view name it passes.
    View view = (View) viewHash.get(classNamePrefix);
    if (view == null) {
      view = configureModelViewController(packageName,
                                          viewName, classNamePrefix,
                                          optionalParentController);
    }
    return view;
  }

  public View makeView(String packageName, String viewName, String classNamePrefix)
  {
    View view = (View) viewHash.get(classNamePrefix);
    if (view == null) {
      view = configureModelViewController(packageName,
                                          viewName, classNamePrefix, null);
    }
    return view;
  }

  public Hashtable getControllerHash()
  {
    return controllerHash;
  }

  //-- Hook for the child, who calls super(), to do things

  public void updateYourself(Project p)
  {

    Enumeration modelItems = modelHash.keys();
    while (modelItems.hasMoreElements()) {
      String key = (String) modelItems.nextElement();
      Model m = (Model) modelHash.get(key);
      // p's model under the same key is passed even when null, so each Model.updateYourself must
      // accept a missing counterpart; only p's modelHash is read, which does survive
      // serialization.
      Model newM = p.getModel(key);
      m.updateYourself(newM);
    }

    Enumeration viewItems = viewHash.keys();
    while (viewItems.hasMoreElements()) {
      String key = (String) viewItems.nextElement();
      View v = (View) viewHash.get(key);
      v.updateYourself();
    }
  }

  /**
   * app is null after the no-argument constructor or deserialization, so these delegates need it
   * set first.
   */
  public URL getCodeBase()
  {
    return app.getCodeBase();
  }

  public String getParameter(String key)
  {
    return app.getParameter(key);
  }

  public void refreshLayout()
  {
    app.refreshLayout();
    }

}
