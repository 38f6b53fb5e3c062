/*
 * Takes over mouse presses on the tab pane. A press on an enabled tab selects or focuses it as
 * usual, and a press inside that tab's icon then goes to the listeners as componentUndocked. Hit
 * testing uses the inherited rects array, which ensureCurrentLayout refreshes before each lookup.
 * getIconBounds repeats the label layout to find where the icon is painted.
 */
package edu.lorvalix.rap.util.widget.docking;

import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.Icon;
import javax.swing.SwingUtilities;
import javax.swing.plaf.basic.BasicTabbedPaneUI;

/**
 * Tabbed pane UI that notifies its docking listeners when the icon of a tab
 * is clicked, handing them the component shown in that tab.
 */
@SuppressWarnings({"WeakerAccess", "unchecked"})
public class DockableBasicTabbedPaneUI extends BasicTabbedPaneUI
{
  //----------------------------------------------------------------------------
  // DATA MEMBERS
  //----------------------------------------------------------------------------
  private List _dockingListeners = new ArrayList();

  //----------------------------------------------------------------------------
  // LISTENER METHODS
  //----------------------------------------------------------------------------
  public void addDockingListener(DockingListener l)
  {
    // Listeners go in a plain list, so one added twice is notified twice.
    _dockingListeners.add(l);
  }

  public void removeDockingListener(DockingListener l)
  {
    _dockingListeners.remove(l);
  }

  protected void notifyUndocked(Component c)
  {
    // Listeners are called in the order they were added.
    Iterator iter = _dockingListeners.iterator();
    while (iter.hasNext())
    {
      DockingListener listener = (DockingListener)iter.next();
      listener.componentUndocked(c);
    }
  }

  //----------------------------------------------------------------------------
  // SUPERCLASS OVERRIDES
  //----------------------------------------------------------------------------
  protected MouseListener createMouseListener()
  {
    // BasicTabbedPaneUI installs whatever this returns as the pane's mouse listener, so
    // MyMouseHandler replaces the default press handling.
    return new MyMouseHandler();
  }

  //----------------------------------------------------------------------------
  // PRIVATE METHODS
  //----------------------------------------------------------------------------
  private void ensureCurrentLayout()
  {
    //
    //  Swing's idea of "current" on any of these values is quite suspect.
    //
    if (!tabPane.isValid())
    { tabPane.validate(); }

    // If validate left the pane invalid, the layout manager is asked directly to recompute rects.
    // The cast assumes the pane still uses this UI's TabbedPaneLayout.
    if (!tabPane.isValid())
    {
      BasicTabbedPaneUI.TabbedPaneLayout layout = (BasicTabbedPaneUI.TabbedPaneLayout)tabPane.getLayout();
      layout.calculateLayoutInfo();
    }
  }

  private int getTabAtLocation(int x, int y)
  {
    ensureCurrentLayout();
    int tabCount = tabPane.getTabCount();

    for(int i = 0; i < tabCount; i++)
    {
      // rects holds tab bounds in tab-pane coordinates, the same space as mouse positions; -1
      // means no tab was hit.
      if (rects[i].contains(x, y))
      {
        return i;
      }
    }

    return -1;
  }

  // Computes where the icon of the given tab is laid out, including the label shift.
  protected Rectangle getIconBounds(int tabIndex)
  {
    Rectangle iconRect = new Rectangle();
    iconRect.x = iconRect.y = 0; //layout manager sets actual bounds anyway...

    int tabPlacement = this.tabPane.getTabPlacement();
    boolean isSeleted = this.tabPane.getSelectedIndex() == tabIndex;

    FontMetrics metrics = null;
    
    // getGraphics returns a fresh context that must be disposed, hence the finally. It returns
    // null unless the pane is displayable, which holds during a mouse press.
    Graphics g = tabPane.getGraphics();
    try {
      Font font = tabPane.getFont();
      metrics = g.getFontMetrics(font);
    } finally {
      g.dispose();
    }
    
    Icon icon = getIconForTab(tabIndex);
    String title = this.tabPane.getTitleAt(tabIndex);

    Rectangle tabRect = this.rects[tabIndex];
    Rectangle textRect = new Rectangle();

    textRect.x = textRect.y = 0; //layout manager sets actual bounds anyway...

    // Fills iconRect and textRect in place, positioned inside the tab's rectangle, so the result
    // is in tab-pane coordinates.
    SwingUtilities.layoutCompoundLabel(this.tabPane,
                                       metrics,
                                       title,
                                       icon, 
                                       0,
                                       0,
                                       0,
                                       11,
                                       tabRect,
                                       iconRect,
                                       textRect,
                                       textIconGap);
                                       
    // Selected and unselected tabs paint their labels at different offsets, so the same shift is
    // applied to the icon.
    int xNudge = getTabLabelShiftX(tabPlacement, tabIndex, isSeleted);
    int yNudge = getTabLabelShiftY(tabPlacement, tabIndex, isSeleted);
    iconRect.x += xNudge;
    iconRect.y += yNudge;
    
    return iconRect;
  }

  //----------------------------------------------------------------------------
  // INNER CLASSES
  //----------------------------------------------------------------------------
  protected class MyMouseHandler extends BasicTabbedPaneUI.MouseHandler
  {
    protected MyMouseHandler()
    {super();}

    public void mousePressed(MouseEvent e)
    {
      // A disabled pane ignores presses. A press outside all tabs or on a disabled tab neither
      // selects nor notifies.
      if (!tabPane.isEnabled())
      { return; }

      int tabIndex = getTabAtLocation(e.getX(), e.getY());
      if ((tabIndex >= 0) && (tabPane.isEnabledAt(tabIndex)))
      {
        // Pressing the selected tab only takes focus and repaints it; any other tab becomes
        // selected. Either way this happens before listeners hear of an undock.
        if (tabIndex == tabPane.getSelectedIndex())
        {
          if (tabPane.isRequestFocusEnabled())
          {
            tabPane.requestFocus();
            tabPane.repaint(getTabBounds(tabPane, tabIndex));
          }
        }
        else
        { tabPane.setSelectedIndex(tabIndex); }

        notifyIfIconClicked(e.getX(), e.getY(), tabIndex);
      }
    }

    // Here we check for the click on the dock tile.  We then notify the
    // listeners of a dock event by sending them the relevant component.
    protected void notifyIfIconClicked(int x, int y, int tabIndex)
    {
      Rectangle tabRect = rects[tabIndex];
      Rectangle iconRect = getIconBounds(tabIndex);

      // With the icon at 6,4 sized 16 by 16, a press at 10,10 undocks the tab's component, while
      // one at 40,10 only selects the tab.
      if (iconRect.contains(x, y))
      { notifyUndocked(tabPane.getComponentAt(tabIndex)); }
    }
  }
}
