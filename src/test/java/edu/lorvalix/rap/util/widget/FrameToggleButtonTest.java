/*
 * Checks that activating a FrameToggleButton without a mouse click selects it and shows its frame,
 * and that a second activation deselects it and hides the frame.
 */
package edu.lorvalix.rap.util.widget;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Frame;

import javax.swing.SwingUtilities;

import org.junit.Test;

public class FrameToggleButtonTest {

  @Test
  public void activatingWithoutMouseClickShowsAndHidesTheFrame() throws Exception {
    final Frame frame = new Frame("tool");
    // The button is tied to the frame whose visibility it is expected to switch.
    final FrameToggleButton button = new FrameToggleButton(frame);
    try {
      // doClick is what the keyboard binding runs: a press and release with no mouse click
      SwingUtilities.invokeAndWait(new Runnable() {
        public void run() {
          button.doClick();
        }
      });
      // invokeAndWait has returned, so the click has been handled on the event thread before these
      // checks.
      assertTrue(button.isSelected());
      assertTrue(frame.isVisible());
      SwingUtilities.invokeAndWait(new Runnable() {
        public void run() {
          button.doClick();
        }
      });
      assertFalse(button.isSelected());
      assertFalse(frame.isVisible());
    } finally {
      // Disposing the frame in finally releases its native window even when an assertion fails.
      frame.dispose();
    }
  }
}
