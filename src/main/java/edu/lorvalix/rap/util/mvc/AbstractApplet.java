/*
 * Lets one Applet subclass run either in a browser or as a standalone program. When the static
 * isApplication flag is set, parameters come from command-line "key=value" pairs instead of the
 * applet tag, and code and document base are built from the "host" parameter. A parameter left
 * unset falls back to a "<name>_default" field on the concrete class, and the first paint hands
 * control to the project.
 */
package edu.lorvalix.rap.util.mvc;

import edu.lorvalix.rap.util.log.Log;

import java.applet.Applet;
import java.applet.AppletContext;
import java.awt.Frame;
import java.awt.Graphics;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.Hashtable;

public class AbstractApplet extends Applet implements IApp
{

  protected static boolean isApplication = false;
  /**
   * Static, so every instance in one JVM shares the parsed command-line parameters; keys are
   * stored lower-cased.
   */
  protected static Hashtable parameters = new Hashtable();
  protected static Frame applicationFrame = null;
  // Subclasses use this to access their application
  protected Project project = null;
  protected boolean firstPaint = true;

  public String host_default = "localhost";
  public static String usageString = "Usage: java edu.lorvalix.rap.util.mvc.AbstractApplet foo=bar true";


  public AppletContext getAppletContext()
  {
    if (!isApplication()) {
      return super.getAppletContext();
    }
    return null;
  }

  public URL getCodeBase()
  {
    if (!isApplication()) {
      return super.getCodeBase();
    }
    String host = getParameter("host");
    URL cb = null;
    try {
      // In application mode the "host" parameter must be a full URL; a bad or missing one is
      // logged and null is returned.
      cb = new URL(host);
    } catch (Throwable t) {
      Log.error("Can't get code base", t);
    }
    return cb;
  }

  public URL getDocumentBase()
  {
    if (!isApplication()) {
      return super.getDocumentBase();
    }
    String host = getParameter("host");
    URL db = null;
    try {
      db = new URL(host);
    } catch (Throwable t) {
      Log.error("Can't get document base", t);
    }
    return db;
  }

  public boolean isApplication()
  {
    return isApplication;
  }

  protected static void getApplicationParameters(String[] args, Class c)
  {
    try {
      for (int i = 0; i < args.length; i++) {
        int loc = args[i].indexOf("=");
        // Only an "=" after the first character splits the pair: "Host=a.b" gives key "host" and
        // value "a.b", while "verbose" or "=x" become the whole key with an empty value.
        String key = loc > 0 ? args[i].substring(0, loc) : args[i];
        String value = loc > 0 ? args[i].substring(loc + 1) : "";
        parameters.put(key.toLowerCase(), value);
      }
    } catch (Throwable t) {
      try {
        Field f = c.getDeclaredField("usageString");
        String usageString = (String) f.get(c);
        System.out.println(usageString);
      } catch (Throwable t2) {
        System.out.println("ERROR: Unable to retrieve usageString " +
                           t + " : " + t2);
      }
    }
  }

  public String getParameter(String parm)
  {
    String paramValue = null;
    if (!isApplication) {
      paramValue = super.getParameter(parm);
    } else {
      paramValue = (String) parameters.get(parm.toLowerCase());
    }
    if (paramValue == null) {
      // Fall back to a "<name>_default" field declared on the concrete class
      try {
        String fieldName = parm.toLowerCase() + "_default";
        Class c = getClass();
        // getDeclaredField searches only the runtime class itself, not its superclasses, so a
        // default field must be declared there; any lookup or access failure leaves the result
        // null.
        Field f = c.getDeclaredField(fieldName);
        paramValue = (String) f.get(this);
      } catch (Throwable e) {
      }
    }
    return paramValue;
  }

  public static void main(String[] args)
  {
  }

  public void refreshLayout()
  {
    validate();
    // As an application the code expects its parent to be a Frame, which is revalidated and packed
    // to the new preferred size.
    if (isApplication) {
      ((Frame) getParent()).validate();
      ((Frame) getParent()).pack();
    }
    repaint();
  }

  public void init()
  {
  }

  //-- Project Utilities

  public Project getProject()
  {
    return project;
  }

    public String getServletHostName() {
        // getParameter lower-cases the name, so in application mode this matches a "servlet_host="
        // argument.
        if ( ! isApplication() )
            return getCodeBase().getHost();
        else
            return getParameter("SERVLET_HOST");
    }

  //-- For views to do after they become visible

  private void firstPaint()
  {
    project.firstPaint();
  }

  public void paint(Graphics g)
  {
    if (firstPaint) {
      firstPaint();
      firstPaint = false;
    }
    super.paint(g);
  }

}
