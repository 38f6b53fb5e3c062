/*
 * Checks that the value TextAreaEditPanel returns does not change when the caret in its text area
 * moves. It builds a panel, finds the text area by walking the component tree, sets the caret, and
 * compares the stored value with the starting text for a long wrapping line and for text with
 * break markers.
 */
package edu.lorvalix.rap.util.propertyEditor;

import static org.junit.Assert.assertEquals;

import java.awt.Component;
import java.awt.Container;

import javax.swing.JTextArea;

import org.junit.Test;

public class TextAreaEditPanelTest {

  /**
   * Depth-first search that returns the first JTextArea found, or null; each child is checked as a
   * JTextArea before it is searched as a container.
   */
  private static JTextArea findTextArea(Container c) {
    for (Component child : c.getComponents()) {
      if (child instanceof JTextArea) return (JTextArea) child;
      if (child instanceof Container) {
        JTextArea found = findTextArea((Container) child);
        if (found != null) return found;
      }
    }
    return null;
  }

  /** Builds the panel, moves the caret as a click would, and returns the stored value. */
  private static Object valueAfterCaretMove(String text) {
    TextAreaEditPanel panel = new TextAreaEditPanel(text);
    // Position 3 needs a text of at least 3 characters, as both inputs have.
    findTextArea(panel).setCaretPosition(3);
    return panel.getValue();
  }

  @Test
  public void caretMoveKeepsWrappedWordsApartAndBreakMarkers() {
    StringBuilder longText = new StringBuilder("word0");
    for (int i = 1; i < 30; i++) longText.append(" word").append(i);
    // Thirty words make the line long enough to wrap. The value must keep single spaces between
    // words; the trim allows only whitespace added at either end.
    assertEquals(longText.toString(), valueAfterCaretMove(longText.toString()).toString().trim());
    // The "%%" marker must come back as it was given and not be turned into a line break.
    assertEquals("first line%%second line", valueAfterCaretMove("first line%%second line"));
  }
}
