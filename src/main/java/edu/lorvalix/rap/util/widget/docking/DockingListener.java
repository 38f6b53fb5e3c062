/*
 * Callbacks for components entering or leaving a docking container.
 */
package edu.lorvalix.rap.util.widget.docking;

import java.awt.Component;

public interface DockingListener
{
  public void componentDocked(Component c);
  public void componentUndocked(Component c);
}
