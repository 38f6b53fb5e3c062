package edu.lorvalix.rap.util.propertyEditor;

import edu.lorvalix.rap.util.log.Log;
import edu.lorvalix.rap.util.time.CalendarWrapper;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.lang.reflect.Method;
import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.GregorianCalendar;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;

/**
 * Panel for editing CalendarWrapper values.
 *
 *
 */
public class CalendarEditPanel extends PropertyEditPanel {

  /**  If true, then users can modify the time through the GUI */
  private boolean allowsEdits = true;

  /**  whether to show the time zone. */
  private boolean showTimeZone = true;

  /**  Array of month names. */
  public static String[] MONTHS =
      new java.text.DateFormatSymbols().getMonths();

  /**  Array of weekday names. */
  public static String[] WEEKDAYS =
      new java.text.DateFormatSymbols().getShortWeekdays();
  // 0 - comes out as blank

  /**  Array of number of days per month. */
  public static int[] MONTH_NUM_DAYS = {
      31, 28, 31, 30, 31, 30, 31, 31,
      30, 31, 30, 31
  };

  /**  The selected day. */
  private int day;

  /**  The day cells. */
  private DayCell[] dayCells;

  /**  The panel that holds the dayCells. */
  private JPanel dayCellsPanel;

  /**  The hour when using fixed time. */
  private int fixedHours;

  /**  The min when using fixed time. */
  private int fixedMinutes;

  /**  The seconds when using fixed time. */
  private int fixedSeconds;

  /**  The font for this. */
  private Font font = new Font("Courier New", Font.PLAIN, 14);

  /**  The bold version of the font. */
  private Font fontBold = new Font("Courier New", Font.BOLD, 14);

  /**  The color selected date cell. */
  private Color selectedColor = Color.red;

  /**  The DayCells background color when not selected. */
  private Color unselectedColor = null;

  /**  Max time for this calendar. */
  private CalendarWrapper maxTime;

  /**  Min time for this calendar. */
  private CalendarWrapper minTime;

  /**  Panel for selecting the hour. */
  private UpDownTextPanel hourPanel;

  /**  Panel for selecting the minutes. */
  private UpDownTextPanel minutePanel;

  /**  Panel for selecting the seconds. */
  private UpDownTextPanel secondPanel;

  /**  Combo box for selecting the month. */
  private JComboBox monthComboBox;

  /**  flag for showing the hours only. */
  private boolean showHoursOnly;

  /**  whether to show the time fields. */
  private boolean showTime;

  /**  the time description string (HH:MM:SS). */
  private String timeOfDay;

  /**  Up/down arrow size. */
  private int upDownArrowSize = 6;

  /**  Panel for selecting the year. */
  private UpDownTextPanel yearPanel;

  /** Time zone to display.  Default to UTC */
  private String displayTZ = "UTC";

  /**
   * Default ctor.
   */
  public CalendarEditPanel() {
    // Delegates with showTime on and an empty timeOfDay, so the value's own clock time is kept and
    // hour-only mode stays off.
    this(new CalendarWrapper(), true, "");
  }

  /**
   * ctor.
   *
   * @param theDate  the Calendar.
   */
  public CalendarEditPanel(CalendarWrapper theDate) {
    this(theDate, true, "");
  }

  /**
   * ctor
   *
   * @param theDate  the calendar date
   * @param showTime where showing the time
   */
  public CalendarEditPanel(CalendarWrapper theDate, boolean showTime) {
    this(theDate, showTime, "");
  }

  /**
   * ctor.
   *
   * @param theDate  the date.
   * @param showTime  true if we show the time.
   * @param timeOfDay  "HH:MM:SS"
   */
  public CalendarEditPanel(CalendarWrapper theDate, boolean showTime,
                           String timeOfDay) {
    this(theDate, showTime, timeOfDay, true);

  }

  /**
   * ctor
   *
   * @param theDate   the defauylt date
   * @param showTime  true to show the time
   * @param timeOfDay the time string
   * @param allowsEdits  if true allow the use to select a date otherwise it is read only
   */
  public CalendarEditPanel(CalendarWrapper theDate, boolean showTime,
                           String timeOfDay, boolean allowsEdits) {
    this.allowsEdits = allowsEdits;
    try {

      this.showTime = showTime;
      // Time zone display is always turned off here, overriding the field's true default; the flag
      // is pushed onto the value below and again in setValue.
      this.showTimeZone = false;
      // Decided from the raw argument before setTimeOfDay runs, so "00:00" still selects hour-only
      // mode even when setTimeOfDay discards it because showTime is true.
      this.showHoursOnly = ((timeOfDay != null)
                            && timeOfDay.equals("00:00"));

      // Must run before setValue below, which reads timeOfDay.length(); after this call timeOfDay
      // is never null.
      setTimeOfDay(timeOfDay);

      Font font = getFont();

      // base panel
      setLayout(new BorderLayout(4, 4));

      // month - year panel
      JPanel topPanel = new JPanel();
      add(topPanel, "North");

      topPanel.setLayout(new BorderLayout(15, 4));
      monthComboBox = new JComboBox(MONTHS);
      monthComboBox.setFont(getFont());
      topPanel.add(monthComboBox, "West");
      // The listener is attached only when edits are allowed, so a read-only panel does not react
      // to combo changes.
      if (allowsEdits) {
        monthComboBox.addActionListener(new MonthListener());
      }

      // The setter takes Integer, not int, because getDeclaredMethod matches the exact parameter
      // type and the panel is handed this Method together with this object.
      Method setYear =
        this.getClass().getDeclaredMethod("setYear",
                                          new Class[] { Integer.class });
      yearPanel = new UpDownTextPanel(setYear, this, font, 0, 3000, 5,
                                      upDownArrowSize, allowsEdits);
      topPanel.add(yearPanel, "East");

      JSeparator horizontalBar = new JSeparator(SwingConstants.HORIZONTAL);
      topPanel.add(horizontalBar, "South");

      // days
      dayCellsPanel = new JPanel();
      add(dayCellsPanel, "Center");
      // Zero rows lets the grid grow as cells are added; seven columns give one column per
      // weekday, Sunday first.
      dayCellsPanel.setLayout(new GridLayout(0, 7, 2, 2));
      // Hour-only mode builds no minute or second panels; getMinute and getSecond then report 0
      // and setTime updates only the hour field.
      if (showHoursOnly) {
        JPanel southPanel = new JPanel();
        add(southPanel, "South");
        southPanel.setLayout(new BorderLayout(4, 0));
        JSeparator horizontalBar2 =
          new JSeparator(SwingConstants.HORIZONTAL);
        southPanel.add(horizontalBar2, "North");

        JPanel hourWrapper = new JPanel();
        hourWrapper.setLayout(new GridLayout(2, 1, 4, 1));
        JLabel hourLabel = new JLabel("Hour");
        hourWrapper.add(hourLabel);
        Method setHour =
          this.getClass().getDeclaredMethod("setHour",
                                            new Class[] { Integer.class });
        hourPanel = new UpDownTextPanel(setHour, this, font, 0, 23, 3,
                                        upDownArrowSize, allowsEdits);
        hourWrapper.add(hourPanel);
        southPanel.add(hourWrapper, "Center");

      } else if (showTime) {
        JPanel southPanel = new JPanel();
        add(southPanel, "South");
        southPanel.setLayout(new BorderLayout(4, 0));
        JSeparator horizontalBar2 =
          new JSeparator(SwingConstants.HORIZONTAL);
        southPanel.add(horizontalBar2, "North");

        // hour panel
        JPanel hourWrapper = new JPanel();
        hourWrapper.setLayout(new GridLayout(2, 1, 4, 1));
        JLabel hourLabel = new JLabel("Hour");
        hourWrapper.add(hourLabel);
        Method setHour =
          this.getClass().getDeclaredMethod("setHour",
                                            new Class[] { Integer.class });
        hourPanel = new UpDownTextPanel(setHour, this, font, 0, 23, 3,
                                        upDownArrowSize, allowsEdits);
        hourWrapper.add(hourPanel);
        southPanel.add(hourWrapper, "West");

        // minute panel
        JPanel minuteWrapper = new JPanel();
        minuteWrapper.setLayout(new GridLayout(2, 1, 4, 1));
        JLabel minuteLabel = new JLabel("Minute");
        minuteWrapper.add(minuteLabel);
        Method setMinute =
          this.getClass().getDeclaredMethod("setMinute",
                                            new Class[] { Integer.class });
        minutePanel = new UpDownTextPanel(setMinute, this, font, 0, 59, 3,
                                          upDownArrowSize, allowsEdits);
        minuteWrapper.add(minutePanel);
        southPanel.add(minuteWrapper, "Center");

        // second panel
        JPanel secondWrapper = new JPanel();
        secondWrapper.setLayout(new GridLayout(2, 1, 4, 1));
        JLabel secondLabel = new JLabel("Second");
        secondWrapper.add(secondLabel);
        Method setSecond =
          this.getClass().getDeclaredMethod("setSecond",
                                            new Class[] { Integer.class });
        secondPanel = new UpDownTextPanel(setSecond, this, font, 0, 59, 3,
                                          upDownArrowSize, allowsEdits);
        secondWrapper.add(secondPanel);
        southPanel.add(secondWrapper, "East");

        // presets
        JPanel timeOfDayPresetPanel = new JPanel(new GridLayout(1, 3));
        // Presets exist only in full time mode; each fixed preset goes through setHour, setMinute
        // and setSecond.
        JButton beginOfDayButton = new JButton("00:00:00");
        JButton endOfDayButton = new JButton("23:59:59");
        JButton nowButton = new JButton("Now");
        beginOfDayButton.addActionListener(new PresetTimeListener(0, 0,
                0));
        endOfDayButton.addActionListener(new PresetTimeListener(23, 59,
                59));
        nowButton.addActionListener(new PresetTimeListener());
        timeOfDayPresetPanel.add(beginOfDayButton);
        timeOfDayPresetPanel.add(nowButton);
        timeOfDayPresetPanel.add(endOfDayButton);
        southPanel.add(timeOfDayPresetPanel, "South");
      }

      theDate.setShowTimeZone(showTimeZone);
      // Must follow building every sub-panel: setValue calls set, setTime and arrangeDays, which
      // touch yearPanel, monthComboBox, the time panels and dayCellsPanel.
      setValue(theDate);

      if (showHoursOnly) {  // only hours are shown; zero minutes and seconds
        setMinute(0);
        setSecond(0);
      }
      revalidateLayout();
    } catch (Throwable t) {
      System.out.println("CalendarEditPanel: " + t);
    }
  }

  /**
   * Lay out the weekday headers and day cells for the
   * selected month and year.
   */
  public void arrangeDays() {
    dayCellsPanel.removeAll();
    int weekdayOfFirstDay = getWeekdayOfFirstDay(getMonth(), getYear());
    int numDays = getMonthLength(getMonth(), getYear());
    int dayOfMaxDate = getDayOfMaxDate(getMonth(), getYear());
    int dayOfMinDate = getDayOfMinDate(getMonth(), getYear());
    Dimension cellsize = getCellSize();

    //  The day can be set to a no longer valid choice when the
    //  month changes at a question like May 31 to April (which only has 30 days)
    //  In this case we really should check for a later valid day but
    //  asuming the user wans the last day in this case is probably ok.
    if (day > numDays) {
      day = numDays;
    }

    // Index 0 of the short weekday names is empty; 1 to 7 are Sunday to Saturday, matching
    // Calendar.DAY_OF_WEEK.
    for (int i = 1; i < 8; i++) {
      dayCellsPanel.add(new WeekdayCell(WEEKDAYS[i], cellsize));
    }

    // Pads with blanks up to the first day's column: DAY_OF_WEEK is 1 for Sunday, so a month
    // starting on Wednesday (4) gets three blank cells.
    for (int i = 1; i < weekdayOfFirstDay; i++) {
      dayCellsPanel.add(new WeekdayCell("", cellsize));
    }
    // Indexed by day minus one; days outside the min/max bounds are drawn as grey WeekdayCells and
    // leave null slots here, which select() skips.
    dayCells = new DayCell[numDays];

    // Ends up as the latest selectable day, used when the chosen day is past the maximum.
    DayCell lastValid = null;
    for (int i = 0; i < numDays; i++) {
      // With no bounds the helpers return MIN_VALUE and MAX_VALUE, so every day passes; a bound in
      // an earlier or later month greys out the whole month.
      if ((i + 1 < dayOfMinDate) || (i + 1 > dayOfMaxDate)) {
        WeekdayCell wc = new WeekdayCell(Integer.toString(i + 1), cellsize);
        wc.setFont(getFont());
        wc.setForeground(Color.GRAY);
        dayCellsPanel.add(wc);
      } else {
        dayCells[i] = new DayCell(i + 1, cellsize, allowsEdits);
        dayCellsPanel.add(dayCells[i]);
        lastValid = dayCells[i];
      }
    }


    if (dayOfMaxDate < day) {
      //If the current date is way after the max date then always select the day for max date
      if(lastValid!=null) lastValid.select();
    } else if (dayCells[day - 1] != null) {
      //Right now the "day" gets set to the max date day when
      //the date is on or after the max date
      dayCells[day - 1].select();
    }
    revalidateLayout();
  }

  /**
   * Get the size of the day cells
   *
   * @return  size of cells
   */
  private Dimension getCellSize() {
    // Sized for two digits plus padding, e.g. a '0' 8 pixels wide and a line height of 17 give 28
    // by 25.
    FontMetrics fm = getFontMetrics(font);
    int cellPadding = 4;
    Dimension cellSize =
      new Dimension(fm.charWidth('0') * 2 + cellPadding * 3,
                    fm.getHeight() + cellPadding * 2);
    return cellSize;
  }

  /**
   * Get the selected day.
   *
   * @return  the selected day
   */
  public int getDay() {
    return day;
  }

  /**
   * Get the font from this.
   *
   * @return the font.
   */
  public Font getFont() {
    return font;
  }

  /**
   * Get the font from this.  This is the bold version.
   *
   * @return bold version of font
   */
  public Font getFontBold() {
    return fontBold;
  }

  /**
   * Get the current hour.
   *
   * @return the current hour.
   */
  public int getHour() {
    if (hourPanel == null) {
      return 0;
    } else {
      return hourPanel.getTextAsInt();
    }
  }

  /**
   * Get current minute.
   *
   * @return minute.
   */
  public int getMinute() {
    if (minutePanel == null) {
      return 0;
    } else {
      return minutePanel.getTextAsInt();
    }
  }

  /**
   * Get the selected month from the month combobox.
   *
   * @return  the index of the month.
   */
  public int getMonth() {
    // Zero-based, January is 0, the same numbering as Calendar.MONTH and MONTH_NUM_DAYS.
    return monthComboBox.getSelectedIndex();
  }

  /**
   * Get number of days in this month.
   *
   * @param month  month for which to find the length
   * @param year   year for which to find the length
   *
   * @return number of days in this month.
   */
  private int getMonthLength(int month, int year) {
    // The cast requires the wrapped calendar to be a GregorianCalendar; only its leap-year rule is
    // used, applied to the year passed in rather than the value's own year.
    CalendarWrapper theDate = (CalendarWrapper) getValue();
    GregorianCalendar gc =
      (GregorianCalendar) theDate.getCalendar();
    // Month 1 is February; e.g. 2012 gives 29, 2013 gives 28.
    if ((month == 1) && ((gc.isLeapYear(year)))) {
      return 29;
    }
    return MONTH_NUM_DAYS[month];
  }

  /**
   * Get current second.
   *
   * @return second.
   */
  public int getSecond() {
    if (secondPanel == null) {
      return 0;
    } else {
      return secondPanel.getTextAsInt();
    }
  }

  /**
   * Get weekday (i.e., the day of the week, from the first of
   * the given year and month.
   *
   * @param month  month for which to find the weekday
   * @param year   year for which to find the weekday
   *
   * @return the day of the week of the first day of the year/month
   */
  private int getWeekdayOfFirstDay(int month, int year) {
    // Uses the default time zone and locale; the result runs from 1 (Sunday) to 7 (Saturday).
    Calendar cal = Calendar.getInstance();
    cal.set(year, month, 1);
    return cal.get(Calendar.DAY_OF_WEEK);
  }

  /**
   * Find the day of the maximum date constraint.
   *
   * @param month  the month
   * @param year   the year
   *
   * @return  the day of the maximum date
   */
  private int getDayOfMaxDate(int month, int year) {
    // MAX_VALUE means no day of this month is past the maximum.
    if (maxTime == null) {
      return Integer.MAX_VALUE;
    }
    int maxYear = maxTime.getYear();
    int maxMonth = maxTime.getMonth();

    // The bound's month is compared directly with the combo index, so it has to use the same
    // zero-based numbering.
    if ((maxYear == year) && (maxMonth == month)) {
      return maxTime.getDay();
    }

    if ((maxYear > year) || ((maxYear == year) && (maxMonth > month))) {
      return Integer.MAX_VALUE;
    }

    // The maximum lies in an earlier month: every day is greater than MIN_VALUE, so the whole
    // month is greyed.
    return Integer.MIN_VALUE;
  }

  /**
   * Find the day of the minimum date constraint. Don't
   * mess with this because you'll have to adjust in arrangeDays
   * as well.
   *
   * @param month  the month
   * @param year   the year
   *
   * @return  the day of the minimum date
   */
  private int getDayOfMinDate(int month, int year) {
    // MIN_VALUE means no day of this month is before the minimum.
    if (minTime == null) {
      return Integer.MIN_VALUE;
    }
    int minYear = minTime.getYear();
    int minMonth = minTime.getMonth();

    if ((minYear == year) && (minMonth == month)) {
      return minTime.getDay();
    }

    // The minimum lies in a later month: no day reaches MAX_VALUE, so the whole month is greyed.
    if ((minYear > year) || ((minYear == year) && (minMonth > month))) {
      return Integer.MAX_VALUE;
    }

    return Integer.MIN_VALUE;
  }

  /**
   * Get current year from the text with the year.
   *
   * @return the year.
   */
  public int getYear() {
    return yearPanel.getTextAsInt();
  }

  /**
   * Set the year, month, and day and repaint.
   *
   * @param newYear  the year to set
   * @param newMonth the month
   * @param newDay   the day
   */
  public void set(int newYear, int newMonth, int newDay) {
    // Clamped before the fields are written, so February 29, 2012 moved to 2013 becomes the 28th.
    day = newDay;
    int numDays = getMonthLength(newMonth, newYear);
    // See comment in arrangeDays
    if (day > numDays) {
      day = numDays;
    }
    CalendarWrapper theDate = (CalendarWrapper) getValue();
    theDate.set(Calendar.DAY_OF_MONTH, day);
    theDate.set(Calendar.MONTH, newMonth);
    theDate.set(Calendar.YEAR, newYear);
    // Runs after the new date is written, so a date outside min/max is pulled to the nearest
    // bound.
    verifyTimeInRange();
    day = theDate.getDay();
    yearPanel.setTextAsInt(theDate.getYear());
    // setSelectedIndex fires the combo's action event even when the index is unchanged,
    // re-entering MonthListener; its selectedIndex check ends that loop.
    monthComboBox.setSelectedIndex(theDate.getMonth());
    firePropertyChange();
  }

  /**
   * Set the time zone to use for display
   *
   * @param displayTZ new tx to set to
   */
  public void setDisplayTimeZone(String displayTZ) {
    this.displayTZ = displayTZ;
  }

  /**
   * Set the font for this.
   *
   * @param f the new font.
   */
  public void setFont(Font f) {
    font = f;
    // The bold font is rebuilt from the new name and size. Weekday header cells capture the bold
    // font when built, so they change only after arrangeDays rebuilds them.
    fontBold = new Font(font.getName(), Font.BOLD, font.getSize());
    if (monthComboBox != null) {
      monthComboBox.setFont(font);
    }
    if (yearPanel != null) {
      yearPanel.setFont(font);
    }
    if (hourPanel != null) {
      hourPanel.setFont(font);
    }
    if (minutePanel != null) {
      minutePanel.setFont(font);
    }
    if (secondPanel != null) {
      secondPanel.setFont(font);
    }
  }

  /**
   * Set the hour.
   *
   * @param hour  the new hour.
   */
  protected void setHour(Integer hour) {
    // Integer parameter because this method is handed to the up/down panel as a Method; a null
    // argument fails on unboxing.
    setTime(hour.intValue(), getMinute(), getSecond());
  }

  /**
   * Set the minute.
   *
   * @param minute  the new minutes.
   */
  protected void setMinute(Integer minute) {
    setTime(getHour(), minute.intValue(), getSecond());
  }

  /**
   * Set the second.
   *
   * @param sec  the new seconds.
   */
  protected void setSecond(Integer sec) {
    setTime(getHour(), getMinute(), sec.intValue());
  }

  /**
   * Set the time.
   *
   * @param newHour    the hour to set.
   * @param newMinute  the minutes to set.
   * @param newSecond  the seconds to set.
   */
  private void setTime(int newHour, int newMinute, int newSecond) {
    CalendarWrapper theDate = (CalendarWrapper) getValue();
    // The value is updated and clamped to the bounds before the text panels are set, then one
    // property change is fired.
    theDate.set(Calendar.HOUR_OF_DAY, newHour);
    theDate.set(Calendar.MINUTE, newMinute);
    theDate.set(Calendar.SECOND, newSecond);
    verifyTimeInRange();
    // Only the panels that exist in the current mode are touched; in hour-only mode minutePanel
    // and secondPanel are null.
    if (showHoursOnly) {
      hourPanel.setTextAsInt(newHour);
    } else if (showTime) {
      hourPanel.setTextAsInt(newHour);
      minutePanel.setTextAsInt(newMinute);
      secondPanel.setTextAsInt(newSecond);
    }
    firePropertyChange();
  }

  /**
   * Set the time of day value.
   *
   * @param timeOfDayString  "HH:MM:SS" representation.
   */
  private void setTimeOfDay(String timeOfDayString) {
    // Null and empty both leave timeOfDay empty, so the value's own clock time is used.
    if (timeOfDayString == null) {
      timeOfDay = "";
      return;
    }
    // A fixed time is dropped whenever the time fields are shown.
    if (showTime && (timeOfDayString.length() != 0)) {
      System.out.println(
          "Warning: inconsistent use of showTime and timeOfDay");
      timeOfDay = "";
    } else if (timeOfDayString.length() == 0) {
      timeOfDay = "";
    } else if ((timeOfDayString.length() != 8)
               && (timeOfDayString.length() != 5)) {
      System.out.println(
          "Warning: timeOfDay not formatted correctly; must be HH:MM:SS or M"
          + "M:SS - " + timeOfDayString);
      timeOfDay = "";
    } else if (timeOfDayString.length() == 5) {
      // Five characters are read as MM:SS; the character at index 2 is not checked. setValue
      // applies them and keeps the value's hour.
      timeOfDay = timeOfDayString;
      try {
        // On a parse error timeOfDay keeps the string while the fixed fields keep their previous
        // values, 0 unless set before.
        fixedMinutes =
          Integer.valueOf(timeOfDay.substring(0, 2)).intValue();
        fixedSeconds = Integer.valueOf(timeOfDay.substring(3, 5)).intValue();
      } catch (Throwable t) {
        System.out.println(
            "Warning: timeOfDay not formatted correctly; must be HH:MM:SS or M"
            + "M:SS - " + timeOfDay + " : " + t);
      }
    } else {
      // Eight characters are read at fixed positions, e.g. "23:59:59" gives 23, 59 and 59; only
      // indexes 0-1, 3-4 and 6-7 are parsed.
      timeOfDay = timeOfDayString;
      try {
        fixedHours =
          Integer.valueOf(timeOfDay.substring(0, 2)).intValue();
        fixedMinutes =
          Integer.valueOf(timeOfDay.substring(3, 5)).intValue();
        fixedSeconds =
          Integer.valueOf(timeOfDay.substring(6, 8)).intValue();
      } catch (Throwable t) {
        System.out.println(
            "Warning: timeOfDay not formatted correctly; must be HH:MM:SS or M"
            + "M:SS - " + timeOfDay + " : " + t);
      }
    }
  }

  /**
   * Set the value of this component.
   *
   * @param newTime  the new CalendarWrapper value.
   */
  public void setTime(CalendarWrapper newTime) {
    setValue(newTime);
    firePropertyChange();
  }

  /**
   * Set the maximum value.
   *
   * @param newTime  the new max time.
   */
  public void setMaxTime(CalendarWrapper newTime) {
    maxTime = newTime;
    arrangeDays();
  }

  /**
   * Set the minimum value.
   *
   * @param newTime  the new min time.
   */
  public void setMinTime(CalendarWrapper newTime) {
    minTime = newTime;
    arrangeDays();
  }

  /**
   * Set the minimum interval for the hours panel
   *
   * @param interval  min interval value
   */
  public void setHourInterval(int interval) {
    hourPanel.setInterval(interval);
  }

  /**
   * Override of setValue into PropertyEditPanel to do
   * some sanity checking.
   *
   * @param value   the Object value; should be a CalendarWrapper.
   */
  public void setValue(Object value) {
    // Null becomes the current time; any other non-CalendarWrapper is parsed from its toString().
    if (value == null) {
      value = CalendarWrapper.now();
    }

    CalendarWrapper newDate;
    if (value instanceof CalendarWrapper) {
      newDate = (CalendarWrapper) value;
    } else {
      newDate = CalendarWrapper.valueOf(value.toString());
    }
    newDate.setShowTimeZone(showTimeZone);
    // Stored before verifyTimeInRange, which reads and clamps getValue().
    super.setValue(newDate);
    if ( !verifyTimeInRange()) {
     // The date was moved back into range, so report the change
     firePropertyChange();
    }
    set(newDate.getYear(), newDate.getMonth(), newDate.getDay());
    // An eight-character timeOfDay forces the fixed clock time onto every new value, a
    // five-character one only the minutes and seconds.
    if (timeOfDay.length() == 8) {
      setTime(fixedHours, fixedMinutes, fixedSeconds);
    } else if (timeOfDay.length() == 5) {
      setTime(newDate.getHour(), fixedMinutes, fixedSeconds);
    } else {
      setTime(newDate.getHour(), newDate.getMinute(),
              newDate.getSecond());
    }
    // Rebuilt last so the grid reflects the final month, year and day.
    arrangeDays();
  }

  /**
   * Set the year panel component.
   *
   * @param year  the year to set.
   */
  protected void setYear(Integer year) {
    set(year.intValue(), getMonth(), getDay());
    // set() does not rebuild the grid, so a year change needs arrangeDays for the new first
    // weekday and leap-year length.
    arrangeDays();
  }

  /**
   * Check if current selected time is within the bounds
   * set in the min/max methods.  If not, move it to the
   * nearest bound.
   * @return  whether the current selected time is in the range
   */
  private boolean verifyTimeInRange() {
    CalendarWrapper theDate = (CalendarWrapper) getValue();
    // Clamping happens only when both bounds are set; with just one of them nothing is moved.
    if ((maxTime != null) && (minTime != null)) {
      int compmax = theDate.compareTo(maxTime);
      int compmin = theDate.compareTo(minTime);

      // compareTo is negative when theDate is later. The maximum is checked first, so if min
      // were after max the value would end at max.
      if (compmax < 0) {
        theDate.setTime(maxTime.getTime());
        return false;
      } else if (compmin > 0) {
        theDate.setTime(minTime.getTime());
        return false;
      } else {
        return true;
      }
    }
    return true;
  }

  /**
   * Set the background color for the select date cell.
   *
   * @param selectedColor the color to set.
   */
  public void setSelectedColor(Color selectedColor) {
    this.selectedColor = selectedColor;
  }

  /**
   * Inner class DayCell. Represents one day on the calendar.
   * Has a MouseListener that sets this as the day selected.
   */
  class DayCell extends JPanel {

    /**  The size. */
    private Dimension size;

    /**  The selected flag. */
    private boolean selected = false;

    /**  The day. */
    private int day;

    /**
     * Ctor on given day and size.
     *
     * @param newDay   the day.
     * @param size     how big.
     */
    public DayCell(int newDay, Dimension size) {
      this(newDay, size, true);
    }

    /**
     * ctor
     *
     * @param newDay  the day
     * @param size  size
     * @param allowsEdits if false we dont makes this listen for mouse clicks
     */
    public DayCell(int newDay, Dimension size, boolean allowsEdits) {
      this.size = size;
      day = newDay;
      // MouseListener here is the inner class below, which shadows java.awt.event.MouseListener;
      // read-only cells get no listener.
      if (allowsEdits) addMouseListener(new MouseListener());
      this.setSize(size);
      // Writes the outer panel's shared field, so the last built cell's default background is used
      // for every unselected cell.
      unselectedColor = getBackground();
    }

    /**
     * Get the size for this.
     *
     * @return the size.
     */
    public Dimension getPreferredSize() {
      return size;
    }

    /**
     * Paint this.
     *
     * @param g  Graphics to paint into.
     */
    public void paint(Graphics g) {
      super.paint(g);
      if (selected) {
        setBackground(selectedColor);
      } else {
        setBackground(unselectedColor);
      }
      g.setFont(CalendarEditPanel.this.getFont());
      FontMetrics fm = g.getFontMetrics();
      String dayString = "" + day;
      // Centers the number: with height 25, ascent 13 and descent 4 the baseline is (25 - 4 + 13)
      // / 2 = 17.
      int dayX = (getSize().width - fm.stringWidth(dayString)) / 2;
      int dayY =
        (getSize().height - fm.getDescent() + fm.getAscent()) / 2;
      g.drawString(dayString, dayX, dayY);
    }

    /**
     * Select this one and deselect it's neighbor.
     */
    public void select() {
      //deselect the old one
      for (DayCell dayCell : dayCells) {
        // At most one cell is selected, so the scan stops at the first; null slots are
        // out-of-range days.
        if ((dayCell != null) && dayCell.selected) {
          dayCell.deselect();
          break;
        }
      }
      selected = true;
      repaint();
    }

    /**
     * Deselect this one.
     */
    public void deselect() {
      selected = false;
      repaint();
    }

    /**
     * Get this days number.
     *
     * @return  the day for this.
     */
    int getDay() {
      return day;
    }

    /**
     * Inner class MouseListener, for listening to
     * mouse events over say, the date cells.
     */
    class MouseListener extends MouseAdapter {

      /**
       * When pressed, select this DayCell and set its day
       * as the selected date.
       *
       * @param e the MouseEvent
       */
      public void mousePressed(MouseEvent e) {
        // getDay() in the next call resolves to DayCell.getDay, the clicked cell's number, while
        // getYear and getMonth come from the outer panel.
        select();
        set(getYear(), getMonth(), getDay());
      }

    }
    // MouseListener
  }
  // DayCell


  /**
   * Inner class WeekdayCell. Use a subclass of JPanel
   * rather than a JLabel for more control over fonts
   * and sizes; also, these cells don't listen to any
   * mouse events.
   */
  class WeekdayCell extends JPanel {

    /**  The size. */
    private Dimension size;

    /**  The week day. */
    private String day;

    /**  The font. */
    private Font font = getFontBold();

    /**
     * ctor
     *
     * @param newDay  letter for the day of week.
     * @param size    size for the label.
     */
    public WeekdayCell(String newDay, Dimension size) {
      this.size = size;
      day = newDay;
      this.setSize(size);
    }

    /**
     * Set the font
     *
     * @param newFont the new font.
     */
    public void setFont(Font newFont) {
      font = newFont;
    }

    /**
     * Get the size for this.
     *
     * @return the size.
     */
    public Dimension getPreferredSize() {
      return size;
    }

    /**
     * Paint this.
     *
     * @param g  Graphics to paint into.
     */
    public void paint(Graphics g) {
      super.paint(g);
      g.setFont(font);
      FontMetrics fm = g.getFontMetrics();
      int dayX = (getSize().width - fm.stringWidth(day)) / 2;
      int dayY =
        (getSize().height - fm.getDescent() + fm.getAscent()) / 2;
      g.drawString(day, dayX, dayY);
    }
  }
  // WeekdayCell


  /**
   * Listen for changes to the month; adjust accordingly.
   */
  class MonthListener implements ActionListener {

    /**
     * -1 never matches a combo index, so the first event always updates.
     */
    int selectedIndex = -1;

    /**
     * Listen for a month change. If it has changed,
     * update accordingly.
     * i.e. A selected month of 1:February turns to 2:March or
     * 3:April the time or the date as known here will not be affected.
     *   However the user may have had February 29, 2012 and changed to 2013 where
     *   February only has 28 days and we need to adjust the day accordingly.
     *   This is handled in this.set where we check the day against the new month/year
     *   and adjust the day if needed.
     *
     * @param e  ActionEvent from the JComboBox
     */
    public void actionPerformed(ActionEvent e) {
      try {
        JComboBox cb = (JComboBox) e.getSource();
        int newIndex = cb.getSelectedIndex();
        // set() reselects the combo index and fires this listener again; the unchanged index stops
        // the recursion there.
        if (newIndex != selectedIndex) {
          selectedIndex = newIndex;

          set(getYear(), getMonth(), getDay());
          arrangeDays();
        }
      } catch (Throwable t) {
        Log.error("CalendarEditPanel : Problem setting month", t);
      }
    }
  }
  // MonthListener


  /**
   * Listens to the preset time components.
   */
  class PresetTimeListener implements ActionListener {

    /**  The hour. */
    Integer hour = null;

    /**  the minutes. */
    Integer minute = null;

    /**  the seconds. */
    Integer second = null;

    /**
     * Default ctor.
     */
    public PresetTimeListener() {
    }

    /**
     * ctor
     *
     * @param hour      the hour
     * @param minute    minutes
     * @param second    seconds
     */
    public PresetTimeListener(int hour, int minute, int second) {
      this.hour = hour;
      this.minute = minute;
      this.second = second;
    }

    /**
     * Listen for an event.
     *
     * @param e the ActionEvent.
     */
    public void actionPerformed(ActionEvent e) {
      // Fixed presets set each field in turn, so three property changes fire and each step is
      // clamped separately.
      if ((hour != null) && (minute != null) && (second != null)) {
        setHour(hour);
        setMinute(minute);
        setSecond(second);
      } else {
        // The date comes from now; the clock fields are then replaced by the wall-clock time in
        // displayTZ, UTC by default.
        CalendarWrapper now = CalendarWrapper.now();
        CalendarWrapper localNow =
          new CalendarWrapper(now.getDate(), displayTZ);
        setTime(now);
        setHour(localNow.getHour());
        setMinute(localNow.getMinute());
        setSecond(localNow.getSecond());
      }
    }

  }
  // PresetTimeListener
}
