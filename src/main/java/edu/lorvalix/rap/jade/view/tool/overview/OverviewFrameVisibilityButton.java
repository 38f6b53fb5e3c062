package edu.lorvalix.rap.jade.view.tool.overview;

import edu.lorvalix.rap.jade.view.DLContainerView;

import java.awt.BorderLayout;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.JFrame;
import javax.swing.JToggleButton;

/**
 * The toggle button that shows and hides an overview frame.
 */
public class OverviewFrameVisibilityButton extends JToggleButton
{
       // Attributes.

    private JFrame _overviewFrame = new JFrame();
    private DLContainerView _overviewDLCV;
    private MouseListener _mouseListener = new OverviewButtonMouseListener();
    private WindowListener _overviewFrameWindowListener =
       new OverviewFrameWindowListener();

       // Constructors. (Public)

      /**
       * @param overviewDLCV The DLContainerView that this overview frame
       *    represents.
       */
    public OverviewFrameVisibilityButton
   (DLContainerView overviewDLCV)
    {  super("Overview", false);

           // Test for invalid args.
       if (null == overviewDLCV)
    throw new NullPointerException();

       this._overviewDLCV = overviewDLCV;

           // Setup the frame.
       this._overviewFrame.setTitle
      ("Overview");

       this._overviewFrame.setLocation
   (0,0);

       this._overviewFrame.setSize
   (300,350);

       // The frame is hidden rather than disposed, so the window listener's deselect keeps the
       // button in step with the frame.
       this._overviewFrame.setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);

           // Add the listeners so that we know when the frame is hidden or shown.
       this._overviewFrame.addWindowListener(this._overviewFrameWindowListener);
       this._overviewFrame.getContentPane().setLayout(new BorderLayout());

       // Only mouse clicks drive the frame; keyboard activation of the button fires no mouse
       // event.
       this.addMouseListener(this._mouseListener);

       // The view takes this frame as its parent; a Swing component holds only one parent, so the
       // view leaves any earlier container.
       this._overviewFrame.getContentPane().add(this._overviewDLCV, BorderLayout.CENTER);
   }

       // Virtual Functions (not declared final and often overriden by sub-classes).

      /** Free up any resources that may be bound to this instance.
       */
    public void clear()
    {  this._overviewDLCV = null;

       // The listener is removed before the frame is nulled, so a later click cannot reach the
       // null frame; getOverviewFrame returns null after this.
       this.removeMouseListener(this._mouseListener);

       this._overviewFrame.removeWindowListener(this._overviewFrameWindowListener);
       this._overviewFrame.dispose();
       this._overviewFrame = null;
    }

       // Accessor ("getter") Functions.

      /**
       * Retrieve the overview panel "JFrame" object that this Button
       * is displaying.
       */
    public JFrame getOverviewFrame()
    {  return this._overviewFrame;
    }

       // Inner Classes. (Private)

          // JFrame Window Event Listener.
             /** Deselects the button when the overview frame is closed.
              */
          private class OverviewFrameWindowListener implements WindowListener
          {  public void windowClosing(WindowEvent we)
             { OverviewFrameVisibilityButton.this.setSelected(false);
          OverviewFrameVisibilityButton.this.isSelected();
             }

             public void windowClosed(WindowEvent we)
             {
             }

             public void windowOpened(WindowEvent we)
             {
             }

             public void windowIconified(WindowEvent we)
             {
             }

             public void windowDeiconified(WindowEvent we)
             {
             }

             public void windowDeactivated(WindowEvent we)
             {
             }

             public void windowActivated(WindowEvent we)
             {
             }
          }

          // JFrame Button Mouse Listener.
             /** Toggles the overview frame's visibility when the button is clicked.
              */
          private class OverviewButtonMouseListener implements MouseListener
          {  public void mousePressed(MouseEvent e)
             {
             }

             public void mouseClicked(MouseEvent e)
             {
                // The frame state is read before anything changes. The selection is then forced to
                // the frame's new visibility, not left to the button's own toggle on click.
                final boolean frameVisible =
             OverviewFrameVisibilityButton.this._overviewFrame.isVisible();

                OverviewFrameVisibilityButton.this.setSelected(!frameVisible);

                if (!frameVisible)
                {  // If the frame isn't visible, force the frame visible.
                   OverviewFrameVisibilityButton.this._overviewFrame.setVisible(true);
                }
                else
                {  // Turn off frame window listeners temporarily.
                   OverviewFrameVisibilityButton.this._overviewFrame.removeWindowListener
             (OverviewFrameVisibilityButton.this._overviewFrameWindowListener);

                   OverviewFrameVisibilityButton.this._overviewFrame.setVisible(false);

                   OverviewFrameVisibilityButton.this._overviewFrame.addWindowListener
             (OverviewFrameVisibilityButton.this._overviewFrameWindowListener);
                }

                OverviewFrameVisibilityButton.this.setSelected(!frameVisible);
             }

             public void mouseReleased(MouseEvent e)
             {
             }

             public void mouseExited(MouseEvent e)
             {
             }

             public void mouseEntered(MouseEvent e)
             {
             }
          }

}
