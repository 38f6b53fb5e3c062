/*
 * Installs DockableBasicTabbedPaneUI and gives every tab the undock icon. When the UI reports a
 * click on that icon, UIDockingListener removes the tab and refreshes the pane. It then passes the
 * component on to the listeners added with addUndockListener, whose componentDocked is never
 * called from here.
 */
package edu.lorvalix.rap.util.widget.docking;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

public class DockableJTabbedPane extends JTabbedPane
{
  //----------------------------------------------------------------------------
  // DATA MEMBERS
  //----------------------------------------------------------------------------
  private DockableBasicTabbedPaneUI _ui;
  private List _dockingListeners;
  private Icon _undockIcon;

  //----------------------------------------------------------------------------
  // PUBLIC METHODS
  //----------------------------------------------------------------------------
  public DockableJTabbedPane(Icon undockIcon)
  {
    _ui = new DockableBasicTabbedPaneUI();
    _dockingListeners = new ArrayList();
    _undockIcon = undockIcon;

    _ui.addDockingListener(new UIDockingListener());
    setUI(_ui);
  }

  public void addUndockListener(DockingListener l)
  {
    // Null listeners are refused here, unlike the UI's own list.
    if (l == null) {throw new NullPointerException();}
    _dockingListeners.add(l);
  }

  public void removeUndockListener(DockingListener l)
  {
    _dockingListeners.remove(l);
  }

  protected void notifyUndocked(Component c)
  {
    Iterator iter = _dockingListeners.iterator();
    while (iter.hasNext())
    {
      DockingListener tempListener = (DockingListener)iter.next();
      tempListener.componentUndocked(c);
    }
  }

  //----------------------------------------------------------------------------
  // SUPERCLASS OVERRIDES
  //----------------------------------------------------------------------------
  public void insertTab(String title, Icon icon, Component component, String tip, int index)
  {
    // Each addTab form goes through insertTab, and the passed icon is replaced by _undockIcon, so
    // every tab shows the undock icon.
    super.insertTab(title, _undockIcon, component, tip, index);
  }

  //----------------------------------------------------------------------------
  // INNER CLASSES
  //----------------------------------------------------------------------------
  protected class UIDockingListener
  implements DockingListener
  {
    /**
     * Left empty because the UI only reports undocks.
     */
    public void componentDocked(Component c)
    {
    }

    public void componentUndocked(Component c)
    {
      // c comes from the clicked tab, so its index is valid. The tab is removed before listeners
      // are told, so they see the pane without it.
      removeTabAt(indexOfComponent(c));
      revalidate();
      repaint();

      notifyUndocked(c);
    }
  }

  //----------------------------------------------------------------------------
  // MAIN
  //----------------------------------------------------------------------------
  public static void main(String[] args)
  {
    // Demo that shows this pane next to a plain JTabbedPane for visual comparison.
    JFrame frame = new JFrame("Test");
    frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
    frame.getContentPane().setLayout(new BorderLayout());

    ImageIcon icon = new ImageIcon("/home/user/dev/image/undock.png");
    DockableJTabbedPane tabbedPane = new DockableJTabbedPane(icon);
    frame.getContentPane().add(tabbedPane);

    tabbedPane.addTab("Name", new JPanel());

    frame.setSize(400, 400);
    frame.setVisible(true);

    //
    // For testing.  Make sure I haven't hosed the regular JTabbedPane.
    //
    JFrame normalFrame = new JFrame("Test Normal");
    normalFrame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
    normalFrame.getContentPane().setLayout(new BorderLayout());

    JTabbedPane normalTabbedPane = new JTabbedPane();
    normalFrame.getContentPane().add(normalTabbedPane);

    normalTabbedPane.addTab("Name", new JPanel());
    normalFrame.setSize(400, 400);
    normalFrame.setLocation(400, 0);
    normalFrame.setVisible(true);
  }
}
