package edu.lorvalix.rap.util.tabSplitter;

import java.awt.Event;
import java.awt.Frame;
import java.util.Vector;

/**
 * This class is a Frame with a "closeFrame" method that calls
 *  "windowStateChanged" on any registered WindowStateListeners
 *  before setting itself invisible.
 * If you do not want your Window to be closed, just don't call
 *  this method.
 */
public abstract class StateFrame extends Frame
  {
  /**
   * Listeners are kept in registration order and notified in that order; adding one that is
   * already registered is refused.
   */
  private Vector _windowStateListeners = new Vector();


  public StateFrame()
    {
    }

  public StateFrame(String title)
    {
    super(title);
    }

  public void addWindowStateListener(WindowStateListener l)
    {
    if (_windowStateListeners.contains(l))
      System.out.println("Error: Trying to add WindowStateListener to StateFrame more than once!");
    else
      _windowStateListeners.addElement(l);
    }

  public void removeWindowStateListener(WindowStateListener l)
    {
    if (_windowStateListeners.contains(l))
      _windowStateListeners.removeElement(l);
    else
      System.out.println("Error: Trying to remove WindowStateListener from StateFrame when it is not a registered listener!");
    }

  /**
   * Sends each listener its own CLOSE event before hiding the frame. The frame is only hidden, not
   * disposed, so it can be shown again.
   */
  public void closeFrame()
    {
    for (int i = 0; i < _windowStateListeners.size(); i++)
      {
      WindowStateEvent windowEvent = new WindowStateEvent(this);
      windowEvent.setType(WindowStateEvent.CLOSE);
      WindowStateListener listener = (WindowStateListener)_windowStateListeners.elementAt(i);
      listener.windowStateChanged(windowEvent);
      }

    setVisible(false);
    }

  public boolean handleEvent(Event e)
    {
    // Returning true stops the default handling, so the window's close control goes through
    // closeFrame and only hides the frame.
    if (e.id == Event.WINDOW_DESTROY)
      {
      closeFrame();
      return true;
      }

    return super.handleEvent(e);
    }

  }
