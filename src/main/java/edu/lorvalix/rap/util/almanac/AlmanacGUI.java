/*
 * Shows a small Swing window where the user picks a date, latitude, longitude and twilight event,
 * then displays sunrise, sunset, moon illumination, moonrise and moonset. The constructor runs
 * initView, which lays out the grid, fills the event list, wires the Calculate button, sizes the
 * frame and computes the first results. Each button click runs updateDisplay again. updateDisplay
 * reads the current field values, passes them to the static SunAlmanac and MoonAlmanac methods,
 * and writes the results into the result labels, which hold the only output state.
 */
package edu.lorvalix.rap.util.almanac;

import edu.lorvalix.rap.util.propertyEditor.DateEditPanel;
import edu.lorvalix.rap.util.time.CalendarWrapper;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Calendar;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 * 
 * This class provides a simple interface to use the Sun and Moon Almanac
 * functionality.
 * 
 * 
 */
public class AlmanacGUI extends JFrame {

  /**
   * These combo-box strings are also the keys updateDisplay compares against, so renaming one here
   * changes both the displayed text and the lookup.
   */
  private static final String SUNRISE = "Sun(rise/set)";
  private static final String CIVIL_TWILIGHT = "Civil Twilight";
  private static final String NAUTICAL_TWILIGHT = "Nautical Twilight";
  private static final String ASTRONOMICAL_TWILIGHT = "Astronomical Twilight";

  private JLabel _dateLabel = new JLabel("Date:");
  private JLabel _latLabel = new JLabel("Lat:");
  private JLabel _lonLabel = new JLabel("Lon:");
  private JLabel _eventLabel = new JLabel("Event:");
  private JLabel _sunRiseLabel = new JLabel("Sunrise: N/A");
  private JLabel _sunSetLabel = new JLabel("Sunset: N/A");
  private JLabel _moonLabel = new JLabel("Moon Illumination: N/A");
  private JLabel _moonRiseLabel = new JLabel("Moonrise: N/A");
  private JLabel _moonSetLabel = new JLabel("Moonset: N/A");

  private DateEditPanel _dateEditPanel =
      new DateEditPanel(new CalendarWrapper(), "Select Date");
  /**
   * The text fields start with a sample location, so the first calculation at startup has
   * parseable input.
   */
  private JTextField _latTF = new JTextField("40.1853", 10);
  private JTextField _lonTF = new JTextField("-112.915", 10);
  private DefaultComboBoxModel _eventCBModel = new DefaultComboBoxModel();
  private JComboBox _eventCB = new JComboBox(_eventCBModel);
  private JButton _calcButton = new JButton("Calculate");

  public AlmanacGUI() {

    // Layout the initial frame.
    //
    initView();
  }

  private void initView() {

    // Lay out the components
    //
    Container main = this.getContentPane();
    GridBagLayout gbl = new GridBagLayout();
    main.setLayout(gbl);
    // Labels go in column 0 of rows 0–3, right-aligned, and their value widgets go in column 1,
    // left-aligned. The button and result labels span both columns in rows 4–9.
    GridBagConstraints labelConstraints = new GridBagConstraints(0, 0,
        1, 1, 1.0, 1.0,
        GridBagConstraints.EAST,
        GridBagConstraints.NONE,
        new Insets(0, 0, 0, 0), 0, 0);
    GridBagConstraints valueConstraints = new GridBagConstraints(1, 0,
        1, 1, 1.0, 1.0,
        GridBagConstraints.WEST,
        GridBagConstraints.NONE,
        new Insets(0, 0, 0, 0), 0, 0);
    GridBagConstraints buttonConstraints = new GridBagConstraints(0, 4,
        2, 1, 1.0, 1.0,
        GridBagConstraints.CENTER,
        GridBagConstraints.NONE,
        new Insets(0, 0, 0, 0), 0, 0);
    GridBagConstraints sunRiseConstraints = new GridBagConstraints(0, 5,
        2, 1, 1.0, 1.0,
        GridBagConstraints.CENTER,
        GridBagConstraints.NONE,
        new Insets(0, 0, 0, 0), 0, 0);
    GridBagConstraints sunSetConstraints = new GridBagConstraints(0, 6,
        2, 1, 1.0, 1.0,
        GridBagConstraints.CENTER,
        GridBagConstraints.NONE,
        new Insets(0, 0, 0, 0), 0, 0);
    GridBagConstraints moonConstraints = new GridBagConstraints(0, 7,
        2, 1, 1.0, 1.0,
        GridBagConstraints.CENTER,
        GridBagConstraints.NONE,
        new Insets(0, 0, 0, 0), 0, 0);
    GridBagConstraints moonRiseConstraints = new GridBagConstraints(0, 8,
        2, 1, 1.0, 1.0,
        GridBagConstraints.CENTER,
        GridBagConstraints.NONE,
        new Insets(0, 0, 0, 0), 0, 0);
    GridBagConstraints moonSetConstraints = new GridBagConstraints(0, 9,
        2, 1, 1.0, 1.0,
        GridBagConstraints.CENTER,
        GridBagConstraints.NONE,
        new Insets(0, 0, 0, 0), 0, 0);

    // One constraints object is reused, with only gridy changed before each call. This works
    // because GridBagLayout.setConstraints stores a copy of the constraints.
    labelConstraints.gridy = 0;
    gbl.setConstraints(_dateLabel, labelConstraints);
    labelConstraints.gridy = 1;
    gbl.setConstraints(_latLabel, labelConstraints);
    labelConstraints.gridy = 2;
    gbl.setConstraints(_lonLabel, labelConstraints);
    labelConstraints.gridy = 3;
    gbl.setConstraints(_eventLabel, labelConstraints);

    main.add(_dateLabel);
    main.add(_latLabel);
    main.add(_lonLabel);
    main.add(_eventLabel);

    valueConstraints.gridy = 0;
    gbl.setConstraints(_dateEditPanel, valueConstraints);
    valueConstraints.gridy = 1;
    gbl.setConstraints(_latTF, valueConstraints);
    valueConstraints.gridy = 2;
    gbl.setConstraints(_lonTF, valueConstraints);
    valueConstraints.gridy = 3;
    gbl.setConstraints(_eventCB, valueConstraints);

    main.add(_dateEditPanel);
    main.add(_latTF);
    main.add(_lonTF);
    main.add(_eventCB);

    gbl.setConstraints(_calcButton, buttonConstraints);
    gbl.setConstraints(_sunRiseLabel, sunRiseConstraints);
    gbl.setConstraints(_sunSetLabel, sunSetConstraints);
    gbl.setConstraints(_moonLabel, moonConstraints);
    gbl.setConstraints(_moonRiseLabel, moonRiseConstraints);
    gbl.setConstraints(_moonSetLabel, moonSetConstraints);

    // Adding order does not affect placement, since each component's row is fixed by its
    // constraints. The moon illumination label still appears in row 7, above moonrise and moonset.
    main.add(_calcButton);
    main.add(_sunRiseLabel);
    main.add(_sunSetLabel);
    main.add(_moonRiseLabel);
    main.add(_moonSetLabel);
    main.add(_moonLabel);

    // The items must be added before updateDisplay runs below. DefaultComboBoxModel selects the
    // first element added, so startup uses the sunrise event, whereas an empty model would return
    // a null selection.
    _eventCBModel.addElement(SUNRISE);
    _eventCBModel.addElement(CIVIL_TWILIGHT);
    _eventCBModel.addElement(NAUTICAL_TWILIGHT);
    _eventCBModel.addElement(ASTRONOMICAL_TWILIGHT);

    // Add the "Calculate" action
    //
    _calcButton.addActionListener(new CalcActionListener());

    // This goes through the overridden setSize, so the preferred size is capped at 270 by 270.
    this.setSize(this.getPreferredSize());
    this.setTitle("Sun and Moon Almanac");
    updateDisplay();
  }

  @Override
  public void setSize(final Dimension d) {
    // This routes through the int version so that both overloads apply the same 270-pixel cap.
    setSize(d.width, d.height);
  }

  @Override
  public void setSize(int x, int y) {
    if (x > 270) {
      x = 270;
    }
    if (y > 270) {
      y = 270;
    }
    super.setSize(x, y);
  }

  private void updateDisplay() {

    try {
      final String eventStr = (String) _eventCBModel.getSelectedItem();
      // The selected text is mapped to the matching SunAlmanac event constant. Any unmatched
      // string yields -9999.
      final double event =
          eventStr.equals(SUNRISE) ? SunAlmanac.SUNRISE :
              eventStr.equals(CIVIL_TWILIGHT) ? SunAlmanac.CIVIL_TWILIGHT :
                  eventStr.equals(NAUTICAL_TWILIGHT) ?
                      SunAlmanac.NAUTICAL_TWILIGHT :
                      eventStr
                          .equals(ASTRONOMICAL_TWILIGHT) ?
                      SunAlmanac.ASTROMONICAL_TWILIGHT :
                      -9999;

      // Sunrise
      //
      final Calendar rise =
          SunAlmanac.getSunrise(_dateEditPanel.getDate().getYear(),
              _dateEditPanel.getDate().getMonth() + 1,
              _dateEditPanel.getDate().getDay(),
              Double.parseDouble(_lonTF.getText()), // Lon
              Double.parseDouble(_latTF.getText()), // Lat
              event);

      // Sunset
      //
      final Calendar set =
          SunAlmanac.getSunset(_dateEditPanel.getDate().getYear(),
              _dateEditPanel.getDate().getMonth() + 1,
              _dateEditPanel.getDate().getDay(),
              Double.parseDouble(_lonTF.getText()), // Lon
              Double.parseDouble(_latTF.getText()), // Lat
              event);

      // Moon Phase Percentage
      //
      _moonLabel.setText("Moon Illumination: "
          + MoonAlmanac.getMoonIllumination(_dateEditPanel.getDate().getYear(),
              _dateEditPanel.getDate().getMonth() + 1,
              _dateEditPanel.getDate().getDay(), _dateEditPanel.getDate()
                  .getHour(),
              _dateEditPanel.getDate().getMinute(),
              _dateEditPanel.getDate().getSecond()) + "%");

      // Moon rise set
      //
      final double[] moonRiseSet =
          MoonAlmanac.getMoonriseset(_dateEditPanel.getDate().getYear(),
              _dateEditPanel.getDate().getMonth() + 1,
              _dateEditPanel.getDate().getDay(),
              Double.parseDouble(_lonTF.getText()),
              Double.parseDouble(_latTF.getText()));
      // The moon array is read as moonrise at index 0 and moonset at index 1.
      _moonRiseLabel.setText("Moonrise: " + MoonAlmanac.hmString(moonRiseSet[0]));
      _moonSetLabel.setText("Moonset: " + MoonAlmanac.hmString(moonRiseSet[1]));

      // SunAlmanac returns null when its arcsine gets an argument outside -1..1 and yields NaN,
      // meaning the event does not happen that day. For example, at latitude 70 on the December
      // solstice there is no sunrise.
      if (rise == null) {
        _sunRiseLabel.setText("Sunrise: N/A");
      } else {
        _sunRiseLabel.setText("Sunrise: " + rise.getTime());
      }
      if (set == null) {
        _sunSetLabel.setText("Sunset: N/A");
      } else {
        _sunSetLabel.setText("Sunset: " + set.getTime());
      }
    } catch (Throwable t) {
      t.printStackTrace();
      _sunRiseLabel.setText("Parameters have errors");
      _sunSetLabel.setText("Parameters have errors");
    }
  }

  public static void main(String[] args) {
    final AlmanacGUI almanacgui = new AlmanacGUI();
    // Closing the window ends the JVM, since this frame is the whole application.
    almanacgui.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
    almanacgui.setVisible(true);
  }

  /**
   * Each Calculate click recomputes every result from the current inputs. The listener is an inner
   * class, so it calls the enclosing frame's updateDisplay.
   */
  class CalcActionListener implements ActionListener {
    @Override
    public void actionPerformed(final ActionEvent e) {
      updateDisplay();
    }
  }

}
