/*
 * Ties a toggle button to one StateFrame. Each action shows or hides the frame to match the
 * pressed state. The button also listens to the frame, so a closeFrame call on it reaches
 * windowStateChanged here.
 */
package edu.lorvalix.rap.util.tabSplitter;

import java.awt.Component;
import java.awt.Event;
import java.awt.Window;

public class WindowStateButton extends StateButton implements WindowStateListener
  {
  private StateFrame _window = null;

  public WindowStateButton(Component parent, String title, boolean toggle)
    {
    super(parent, title, toggle);

    if (!toggle)
      System.err.println("Error: WindowStateButton MUST be able to toggle.");
    }

  public WindowStateButton(Component parent, String title, boolean toggle, int width)
    {
    super(parent, title, toggle, width);

    if (!toggle)
      System.err.println("Error: WindowStateButton MUST be able to toggle.");
    }

  public void handleAction(Event e)
    {
    super.handleAction(e);

    if (_window == null)
      {
      System.err.println("Error: WindowStateButton toggled with no window.");
      return;
      }
    
    _window.setVisible(_pressed);
    }

  public void setWindow(StateFrame window)
    {
    // Unregisters from the previous frame first, so the button listens to only one frame at a
    // time; window must be non-null.
    if (_window != null)
      _window.removeWindowStateListener(this);

    _window = window;
    _window.addWindowStateListener(this);
    _window.setVisible(_pressed);
    }

  public Window getWindow()
    {
    return _window;
    }

  public void clearWindow()
    {
    if (_window != null)
      {
      // Disposes the frame, then nulls the field so later toggles report no window.
      _window.dispose();
      _window = null;
      reset();
      }
    }

  public void closeWindow()
    {
    if (_window != null)
      {
      // Hides the frame directly rather than through closeFrame, so no CLOSE event is sent; reset
      // is called instead.
      _window.setVisible(false);
      reset();
      }
    }


  // This is the window event from _window
  public void windowStateChanged(WindowStateEvent e)
    {
    if (e.getType() == WindowStateEvent.CLOSE)
      unIndent();
    }

  }
