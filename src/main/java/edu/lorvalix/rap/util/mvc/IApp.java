/*
 * Services a controller tree needs from its host, whether running as an applet or as a standalone
 * application.
 */
package edu.lorvalix.rap.util.mvc;

import java.applet.AppletContext;
import java.net.URL;

public interface IApp
{

  public URL getCodeBase();

  public URL getDocumentBase();

  public String getParameter(String key);

  public void refreshLayout();

  public boolean isApplication();

  public AppletContext getAppletContext();

  public String getServletHostName();

}
