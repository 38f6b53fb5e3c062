/*
 * Toggle button whose selected state follows the visibility of one frame that it shows or hides on
 * click. The frame hides rather than closes, and a window listener plus a component listener bring
 * the button back in step when the frame is shown, hidden or closed by other means. clear()
 * detaches the three listeners, disposes the frame and leaves getFrame() returning null.
 */
package edu.lorvalix.rap.jade.view.tool;

import edu.lorvalix.rap.jade.view.DLContainerView;
import edu.lorvalix.rap.util.awt.WindowUtilities;

import java.awt.BorderLayout;
import java.awt.Window;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.Icon;
import javax.swing.JFrame;
import javax.swing.JToggleButton;

/**
 * This class represents a frame toggle button that toggles the visibility of a
 * frame. The frame is hidden, not disposed, when it is closed.
 * 
 */
public class FrameVisibilityButton extends JToggleButton {

  /** the main application window that this frame belongs with. can be null */
  private Window _mainWindow;

  /** the frame that is toggled by this button. */
  private JFrame _frame;

  /**
   * Listeners are kept in fields so clear() can remove the same instances that the constructors
   * added.
   */
  private MouseListener _mouseListener = new ButtonMouseListener();

  private WindowListener _frameWindowListener = new FrameWindowListener();

  private ComponentListener _frameComponentListener = new FrameComponentListener();

  /**
   * Builds its own frame of the given size, with an empty title, and places dlcv in the centre of
   * its content pane.
   */
  public FrameVisibilityButton(Window mainWindow, DLContainerView dlcv,
      int frameWidth, int frameHeight, Icon icon, String tooltipText) {
    super("", icon);
    setToolTipText(tooltipText);
    _mainWindow = mainWindow;
    _frame = new JFrame();
    _frame.setTitle("");
    _frame.setSize(frameWidth, frameHeight);
    _frame.setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);
    _frame.addWindowListener(_frameWindowListener);
    _frame.addComponentListener(_frameComponentListener);
    _frame.getContentPane().setLayout(new BorderLayout());
    addMouseListener(_mouseListener);
    _frame.getContentPane().add(dlcv, BorderLayout.CENTER);
  }

  /**
   * Wraps a frame the caller supplies: its close operation becomes HIDE_ON_CLOSE and its content
   * pane layout becomes BorderLayout, but no content is added here.
   */
  public FrameVisibilityButton(Window mainWindow, JFrame frame,
      Icon icon, String tooltipText) {
    super("", icon);
    setToolTipText(tooltipText);
    _mainWindow = mainWindow;
    _frame = frame;
    _frame.setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);
    _frame.addWindowListener(_frameWindowListener);
    _frame.addComponentListener(_frameComponentListener);
    _frame.getContentPane().setLayout(new BorderLayout());
    addMouseListener(_mouseListener);
  }

  /**
   * Listeners come off before dispose(), so the disposal's window and component events do not
   * reach them.
   */
  public void clear() {
    removeMouseListener(_mouseListener);
    _frame.removeWindowListener(_frameWindowListener);
    _frame.removeComponentListener(_frameComponentListener);
    _frame.dispose();
    _frame = null;
  }

  public JFrame getFrame() {
    return _frame;
  }

  private class ButtonMouseListener implements MouseListener {
    public void mousePressed(MouseEvent e) {
    }

    /**
     * Visibility is read before any change, and selection is forced to the new state both before
     * and after the toggle. This overrides the toggle the button model made itself, whatever
     * listener events arrive in between.
     */
    public void mouseClicked(MouseEvent e) {
      boolean frameVisible = _frame.isVisible();

      setSelected(!frameVisible);

      if (!frameVisible) {
        // A location of (0,0) counts as never placed, so a frame deliberately moved to the screen
        // origin is placed again next to the main window.
        if (_frame.getLocation().x == 0 && _frame.getLocation().y == 0) {
          // only set the relative location while the frame has not been
          // placed yet, so later hide/show cycles keep its position

          if (_mainWindow != null) {
            WindowUtilities.setWindowLocationRelative(_mainWindow, _frame, true,
                true, true);
          }
          _frame.validate();
        }

        _frame.setVisible(true);
      } else {
        // The window listener is detached while hiding. The component listener stays attached, and
        // componentHidden still deselects the button.
        _frame.removeWindowListener(_frameWindowListener);
        _frame.setVisible(false);
        _frame.addWindowListener(_frameWindowListener);
      }

      setSelected(!frameVisible);
    }

    public void mouseReleased(MouseEvent e) {
    }

    public void mouseExited(MouseEvent e) {
    }

    public void mouseEntered(MouseEvent e) {
    }
  }

  /**
   * Closing the frame from its title bar only hides it, and the button is deselected.
   */
  private class FrameWindowListener implements WindowListener {

    public void windowClosing(WindowEvent we) {
      setSelected(false);
    }

    public void windowClosed(WindowEvent we) {
      setSelected(false);
    }

    public void windowOpened(WindowEvent we) {
      setSelected(true);
    }

    public void windowIconified(WindowEvent we) {
    }

    public void windowDeiconified(WindowEvent we) {
    }

    public void windowDeactivated(WindowEvent we) {
    }

    public void windowActivated(WindowEvent we) {
    }

  }

  /**
   * Keeps the button in step when other code shows or hides the frame.
   */
  private class FrameComponentListener implements ComponentListener {
    public void componentResized(ComponentEvent e) {
    }

    public void componentMoved(ComponentEvent e) {
    }

    public void componentShown(ComponentEvent e) {
      setSelected(true);
    }

    public void componentHidden(ComponentEvent e) {
      setSelected(false);
    }
  }
}
