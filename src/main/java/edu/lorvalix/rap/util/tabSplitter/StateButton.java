package edu.lorvalix.rap.util.tabSplitter;

import java.awt.Canvas;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.event.MouseEvent;

/**
 * A drawn button that shows indented while pressed. A toggle button stays pressed until it is
 * clicked again or un-indented; any other button springs back after each click. Each click is
 * posted to the parent as an ACTION_EVENT.
 */
public class StateButton extends Canvas
  {
  protected boolean _pressed = false;

  private Component _parent;
  private String _title;
  private boolean _toggle;
  /**
   * -1 means the width is taken from the title.
   */
  private int _width = -1;

  public StateButton(Component parent, String title, boolean toggle)
    {
    _parent = parent;
    _title = title;
    _toggle = toggle;
    enableEvents(java.awt.AWTEvent.MOUSE_EVENT_MASK);
    }

  public StateButton(Component parent, String title, boolean toggle, int width)
    {
    this(parent, title, toggle);
    _width = width;
    }

  /**
   * Called for each click: flips a toggle button and tells the parent.
   */
  public void handleAction(Event e)
    {
    if (_toggle)
      _pressed = !_pressed;
    repaint();

    if (_parent != null)
      _parent.postEvent(e);
    }

  /**
   * Back to the raised, unpressed state.
   */
  public void reset()
    {
    unIndent();
    }

  public void unIndent()
    {
    _pressed = false;
    repaint();
    }

  protected void processMouseEvent(MouseEvent e)
    {
    if (e.getID() == MouseEvent.MOUSE_PRESSED && !_toggle)
      {
      _pressed = true;
      repaint();
      }
    else if (e.getID() == MouseEvent.MOUSE_RELEASED)
      {
      if (!_toggle)
        _pressed = false;
      if (contains(e.getX(), e.getY()))
        handleAction(new Event(this, Event.ACTION_EVENT, _title));
      else
        repaint();
      }
    super.processMouseEvent(e);
    }

  public Dimension getPreferredSize()
    {
    FontMetrics fm = getFontMetrics(getFont());
    int w = (_width >= 0) ? _width : fm.stringWidth(_title) + 12;
    return new Dimension(w, fm.getHeight() + 8);
    }

  public void paint(Graphics g)
    {
    Dimension d = getSize();
    g.setColor(getBackground());
    g.fill3DRect(0, 0, d.width, d.height, !_pressed);

    FontMetrics fm = g.getFontMetrics();
    // pressed text moves down and right with the indent
    int shift = _pressed ? 1 : 0;
    g.setColor(getForeground());
    g.drawString(_title, (d.width - fm.stringWidth(_title)) / 2 + shift,
                 (d.height + fm.getAscent() - fm.getDescent()) / 2 + shift);
    }
  }
