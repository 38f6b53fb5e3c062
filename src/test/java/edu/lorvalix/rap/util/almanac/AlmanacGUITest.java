/*
 * Tests the almanac window and the sun calculation behind it. The first test builds the window on
 * the Swing event thread and sorts its direct child components into labels, text fields, the
 * button and the date panel by type. It then fills in a date and a position, clicks the button,
 * and reads the results back from the label texts: first for good input, then for input that
 * cannot be parsed. The second test calls SunAlmanac directly to check that a sunrise east of
 * Greenwich falls on the previous UTC day.
 */
package edu.lorvalix.rap.util.almanac;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import edu.lorvalix.rap.util.propertyEditor.DateEditPanel;
import edu.lorvalix.rap.util.time.CalendarWrapper;

import java.awt.Component;
import java.util.Calendar;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Test;

public class AlmanacGUITest {

  /**
   * Filled in content-pane order, so the index checks below depend on the order in which
   * AlmanacGUI adds its components.
   */
  private final List<JLabel> _labels = new ArrayList<JLabel>();
  private final List<JTextField> _fields = new ArrayList<JTextField>();
  private JButton _calc;
  private DateEditPanel _date;

  /**
   * Returns the whole text of the first label that starts with the prefix, or null if none does,
   * so a missing label makes the assertEquals checks fail instead of throwing.
   */
  private String label(String prefix) {
    for (JLabel l : _labels) {
      if (l.getText().startsWith(prefix)) {
        return l.getText();
      }
    }
    return null;
  }

  /** Minutes after 0h of "HH:MM UT" in a label. */
  private static int minutes(String text) {
    // Takes the text between the first ": " and " UT" and expects a two-digit hour at characters
    // 0-1 and minutes from character 3; for example "15:58" gives 15 * 60 + 58 = 958.
    String hm = text.substring(text.indexOf(": ") + 2, text.indexOf(" UT"));
    return Integer.parseInt(hm.substring(0, 2)) * 60 + Integer.parseInt(hm.substring(3));
  }

  @Test
  public void calculatesSunAndMoonAndFlagsBadInput() throws Exception {
    // invokeAndWait builds and clicks on the event thread and returns only when the Runnable ends,
    // so the label reads below see the finished results.
    SwingUtilities.invokeAndWait(new Runnable() {
      public void run() {
        AlmanacGUI gui = new AlmanacGUI();
        // Only direct children of the content pane are scanned, so a component nested in another
        // panel would not be collected.
        for (Component c : gui.getContentPane().getComponents()) {
          if (c instanceof JLabel) _labels.add((JLabel) c);
          if (c instanceof JTextField) _fields.add((JTextField) c);
          if (c instanceof JButton) _calc = (JButton) c;
          if (c instanceof DateEditPanel) _date = (DateEditPanel) c;
        }
        // Greenwich at the full moon of 25 Jan 2024 (17:54 UT); month is 0-based
        _date.setDate(new CalendarWrapper(2024, 0, 25, 18, 0, 0));
        // Field 0 gets the latitude and field 1 the longitude of Greenwich.
        _fields.get(0).setText("51.48");
        _fields.get(1).setText("0.0");
        // doClick runs the button's listeners right away on this thread, so the calculation ends
        // before the Runnable does.
        _calc.doClick();
      }
    });
    assertEquals("Moon Illumination: 100.0%", label("Moon Illumination"));
    // moonrise about 15:58 UT and moonset about 08:20 UT that day
    assertTrue(label("Moonrise"), Math.abs(minutes(label("Moonrise")) - (15 * 60 + 58)) <= 5);
    assertTrue(label("Moonset"), Math.abs(minutes(label("Moonset")) - (8 * 60 + 20)) <= 5);
    assertTrue(label("Sunrise"), label("Sunrise").contains("2024"));

    SwingUtilities.invokeAndWait(new Runnable() {
      public void run() {
        _fields.get(0).setText("north");
        _calc.doClick();
      }
    });
    // After an unparsable latitude, the labels at positions 4 and 5 in content-pane order are
    // expected to show the error text.
    assertEquals("Parameters have errors", _labels.get(4).getText());
    assertEquals("Parameters have errors", _labels.get(5).getText());
  }

  @Test
  public void sunriseEastOfGreenwichIsOnThePreviousUtcDay() {
    // Tokyo on 25 Jan 2024: sunrise about 06:47 JST, which is 21:47 UT on the 24th
    Calendar rise = SunAlmanac.getSunrise(2024, 1, 25, 139.69, 35.68, SunAlmanac.SUNRISE);
    assertEquals(0, rise.get(Calendar.MONTH));
    assertEquals(24, rise.get(Calendar.DATE));
    assertEquals(21, rise.get(Calendar.HOUR_OF_DAY));
  }
}
