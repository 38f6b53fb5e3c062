/*
 * Holds named components as tabs of a DockableJTabbedPane and shows a centred label while no tab
 * exists. dockComponent and undockComponent swap the label and the tabbed pane as the tab count
 * moves between 0 and 1, and report each change to the frame's own DockingListeners. A click on a
 * tab's undock icon removes the tab inside the tabbed pane, and that notice then reaches
 * undockComponent through UndockListener.
 */
package edu.lorvalix.rap.util.widget.docking;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

public class DockableFrame extends JFrame
{
  //----------------------------------------------------------------------------
  // DATA MEMBERS
  //----------------------------------------------------------------------------
  public static final String TAB_NAME_KEY = "TAB_NAME_KEY";

  private DockableJTabbedPane _tabbedPane;

  private List _dockableListeners = new ArrayList();
  private JLabel _noComponentsLabel = new JLabel("No un-docked components");

  //----------------------------------------------------------------------------
  // PUBLIC METHODS
  //----------------------------------------------------------------------------
  public DockableFrame(Icon dockIcon)
  {
    // A null icon is rejected before any state is built.
    if (dockIcon == null) {throw new NullPointerException();}
    _tabbedPane = new DockableJTabbedPane(dockIcon);
    
    // Failures here are printed and the frame is still constructed, possibly without its label.
    try
    {
      _tabbedPane.addUndockListener(new UndockListener());
      jbInit();
    }
    catch(Exception e)
    {
      e.printStackTrace();
    }
  }

  /**
   * If a tab with this name already exists, the call returns without adding a tab or notifying
   * anyone. Otherwise the new tab is selected.
   */
  public void dockComponent(String name, Component c)
  {
    //
    // If we've already got a tab with that name, then don't bother.
    //
    if (_tabbedPane.indexOfTab(name) >= 0) {return;}

    _tabbedPane.addTab(name, c);
    _tabbedPane.setSelectedComponent(c);

    // A count of 1 means this was the first tab, so the tabbed pane replaces the placeholder
    // label.
    if (_tabbedPane.getTabCount() == 1)
    {
      //
      // First docked component: remove the no-components label, and add the _tabbedPane.
      //
      getContentPane().remove(_noComponentsLabel);
      getContentPane().add(_tabbedPane, BorderLayout.CENTER);
      getContentPane().validate();
      this.repaint();
    }

    notifyDock(c);
  }

  public void undockComponent(Component c)
  {
    int componentIndex = _tabbedPane.indexOfComponent(c);
    // If the tabbed pane already removed the tab after an icon click, the index is -1 and only the
    // empty check and the notification run.
    if (componentIndex != -1)
    {
      _tabbedPane.removeTabAt(componentIndex);
    }

    if (_tabbedPane.getTabCount() == 0)
    {
      //
      // Last component removed, so swap out the tabbed pane for the "noComponents" label.
      //
      getContentPane().remove(_tabbedPane);
      getContentPane().add(_noComponentsLabel, BorderLayout.CENTER);
      getContentPane().validate();
      this.repaint();
    }

    // Listeners hear of the undock even when c was found in no tab.
    notifyUndock(c);
  }

  public int numDockedComponents()
  {
    return _tabbedPane.getTabCount();
  }

  public void addDockingListener(DockingListener l)
  {
    _dockableListeners.add(l);
  }

  public void removeDockingListener(DockingListener l)
  {
    _dockableListeners.remove(l);
  }

  protected void notifyDock(Component c)
  {
    Iterator iter = _dockableListeners.iterator();
    while (iter.hasNext())
    { ((DockingListener)iter.next()).componentDocked(c); }
  }

  protected void notifyUndock(Component c)
  {
    Iterator iter = _dockableListeners.iterator();
    while (iter.hasNext())
    { ((DockingListener)iter.next()).componentUndocked(c); }
  }

  //----------------------------------------------------------------------------
  // PRIVATE METHODS
  //----------------------------------------------------------------------------
  private void jbInit() throws Exception
  {
    _noComponentsLabel.setHorizontalAlignment(SwingConstants.CENTER);
    getContentPane().add(_noComponentsLabel, BorderLayout.CENTER);
  }

  //----------------------------------------------------------------------------
  // INNER CLASSES
  //----------------------------------------------------------------------------
  private class UndockListener
  implements DockingListener
  {
    public void componentDocked(Component c)
    {
    }

    public void componentUndocked(Component c)
    {
      // By this point the tab is gone, so undockComponent only restores the placeholder when empty
      // and notifies the frame's listeners.
      undockComponent(c);
    }
  }
}
