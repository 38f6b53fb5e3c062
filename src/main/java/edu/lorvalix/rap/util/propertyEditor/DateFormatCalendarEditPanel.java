package edu.lorvalix.rap.util.propertyEditor;

import edu.lorvalix.rap.util.log.Log;
import edu.lorvalix.rap.util.time.DateFormatCalendarWrapper;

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
import java.util.Calendar;
import java.util.GregorianCalendar;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

/*
 DESCRIPTION:
 A decent date chooser class. 
 */
public class DateFormatCalendarEditPanel extends PropertyEditPanel {
	
	//-------------------------------------------------------------------------------
	// VARIABLES
	//-------------------------------------------------------------------------------
	// user can edit stuff
	private boolean allowsEdits = true;
	
	private boolean showTimeZone = true;
	
	// names of months
	public static String[] MONTHS = { "January", "February", "March", "April", "May", "June", "July",
		"August", "September", "October", "November", "December" };
	
	/**
	 * Sunday comes first because arrangeDays pads with Calendar.DAY_OF_WEEK minus one, and that
	 * value is 1 for Sunday.
	 */
	public static String[] WEEKDAYS = { "S", "M", "T", "W", "T", "F", "S" };
	
	// # days in the month
	public static int[] MONTH_NUM_DAYS = { 31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31 };
	
	// currently selected day
	private int day;
	
	/**
	 * Rebuilt by each arrangeDays call, with one cell per day of the shown month. Index i holds
	 * day i + 1.
	 */
	private DayCell[] dayCells;
	
	/**
	 * Filled by arrangeDays in this order: seven header cells, then blank cells, then the day
	 * cells.
	 */
	private JPanel dayCellsPanel;
	
	/**
	 * Set by setTimeOfDay. setValue applies all three fixed fields when timeOfDay has 8 characters,
	 * and only the minutes and seconds when it has 5.
	 */
	private int fixedHours;
	
	private int fixedMinutes;
	
	private int fixedSeconds;
	
	// font used in the calendar
	private Font font = new Font("Courier New", Font.PLAIN, 14);
	
	// used to draw the weekdays
	private Font fontBold = new Font("Courier New", Font.BOLD, 14);
	
	// for picking the hour
	private UpDownTextPanel hourPanel;
	
	// keep users from selecting values that stray out of this range
	private DateFormatCalendarWrapper maxTime;
	
	// keep users from selecting values that stray out of this range
	private DateFormatCalendarWrapper minTime;
	
	// for picking the minute
	private UpDownTextPanel minutePanel;
	
	// choose the month
	private JComboBox monthComboBox;
	
	// choose the second
	private UpDownTextPanel secondPanel;
	
	// show only the hour selector
	private boolean showHoursOnly;
	
	// show the hour and minute selectors
	private boolean showTime;
	
	// has forced time settings
	private String timeOfDay;
	
	// as in "HHmm z dd MMM yy", the DateFormat pattern used
	public String datePattern = "HHmm z dd MMM yy";
	
	// as in GMT, MST, or PST
	public String timezone = "GMT";
	
	// size of the arrow button
	private int upDownArrowSize = 6;
	
	// choose the year
	private UpDownTextPanel yearPanel;
	
	//-------------------------------------------------------------------------------
	// CONSTRUCTORS
	//-------------------------------------------------------------------------------
	// create with current date
	public DateFormatCalendarEditPanel() {
		
		// An empty timeOfDay means no forced time.
		this(new DateFormatCalendarWrapper(), true, "");
	}
	
	// constructor taking a date
	public DateFormatCalendarEditPanel(DateFormatCalendarWrapper theDate) {
		
		this(theDate, true, "");
	}
	
	// constructor taking a date, and specifying showing hours and minutes
	public DateFormatCalendarEditPanel(DateFormatCalendarWrapper theDate, boolean showTime) {
		
		this(theDate, showTime, "", "HHmm z dd MMM yy", "GMT");
	}
	
	// constructor taking a date, specifying showing hours and minutes
	// and allow you to force the time
	public DateFormatCalendarEditPanel(	DateFormatCalendarWrapper theDate, boolean showTime,
										String timeOfDay) {
		
		this(theDate, showTime, timeOfDay, true, "HHmm z dd MMM yy", "GMT");
	}
	
	public DateFormatCalendarEditPanel(	DateFormatCalendarWrapper theDate, boolean showTime,
										String timeOfDay, String datePattern, String timezone) {
		
		this(theDate, showTime, timeOfDay, true, datePattern, timezone);
	}
	
	/**
	 * Order matters here. showTime must be set before setTimeOfDay reads it. setTimeOfDay must run
	 * before setValue, which reads timeOfDay. The month box, the year panel and the day grid must
	 * exist before setValue, because set and arrangeDays use them.
	 */
	public DateFormatCalendarEditPanel(	DateFormatCalendarWrapper theDate, boolean showTime,
										String timeOfDay, boolean allowsEdits, String datePattern,
										String timezone) {
		
		// set whether user can change the date
		this.allowsEdits = allowsEdits;
		
		// The style of the date
		this.datePattern = datePattern;
		
		// The timezone used
		this.timezone = timezone;
		
		// Any failure, including a reflective method lookup, only prints and leaves the panel
		// partly built.
		try {
			// should we display hours and minutes ?
			this.showTime = showTime;
			showTimeZone = true;
			
			// should we display hours only ?
			if (timeOfDay != null && timeOfDay.equals("00:00")) {
				
				// "00:00" selects the hours-only layout. Minutes and seconds are then zeroed after
				// the value is set.
				showHoursOnly = true;
			}
			else {
				
				showHoursOnly = false;
			}
			
			// set the time frame
			setTimeOfDay(timeOfDay);
			
			// GET FONT
			Font font = getFont();
			
			// SET LAYOUT
			// set the layout to be some top,
			// the days in the middle, then possibly the times below it
			setLayout(new BorderLayout(4, 4));
			
			// SETUP MONTH AND YEAR SELECTION FEATURES
			{
				// APPEND COMPONENT
				JPanel topPanel = new JPanel();
				add(topPanel, BorderLayout.NORTH);
				// SET LAYOUT
				// layout so the month combo box is on the left, number of years up-down
				// button is on the right, and other stuff is in the middle
				topPanel.setLayout(new BorderLayout(15, 4));
				
				// ADD MONTHS
				{
					// CREATE COMPONENT
					this.monthComboBox = new JComboBox(MONTHS);
					// set our font
					monthComboBox.setFont(getFont());
					
					// ADD IT !
					topPanel.add(monthComboBox, BorderLayout.WEST);
					
					// LISTEN FOR CHANGES !
					//
					if (allowsEdits) {
						
						// A read-only panel gets no listener, but set() still moves the selection
						// programmatically.
						monthComboBox.addActionListener(new MonthListener());
					}
				}
				
				// ADD YEAR
				{
					// CREATE THE METHOD WHCIH HANDLES IT'S CHANGES
					// use java reflection to make DateFormatCalendarEditPanel call setYear
					// when the value of the year up-down selection changes
					final Method setYear = this.getClass().getDeclaredMethod("setYear",
						new Class[] { Integer.class });
					
					// CREATE THE COMPONENT
					yearPanel = new UpDownTextPanel(setYear, this, font, 0, 3000, 5, upDownArrowSize,
						allowsEdits);
					
					// ADD IT!
					topPanel.add(yearPanel, BorderLayout.EAST);
				}
				
				{
					// just something to separate it all
					JSeparator horizontalBar = new JSeparator(SwingConstants.HORIZONTAL);
					
					// ADD IT !
					topPanel.add(horizontalBar, BorderLayout.SOUTH);
				}
			}
			
			// SETUP DAY SELECTION FEATURES
			{
				dayCellsPanel = new JPanel();
				
				add(dayCellsPanel, BorderLayout.CENTER);
				// allow 7 columns, with 2 pixel gaps
				dayCellsPanel.setLayout(new GridLayout(0, 7, 2, 2));
			}
			
			// SETUP HOUR AND MINUTE SELECTION FEATURES
			if (showHoursOnly) {
				// APPEND COMPONENT
				JPanel southPanel = new JPanel();
				// Only the hour panel is built here. minutePanel and secondPanel stay null, so
				// getMinute and getSecond return 0.
				add(southPanel, BorderLayout.SOUTH);
				// SET LAYOUT
				southPanel.setLayout(new BorderLayout(4, 0));
				
				// add a little seperator to break up hour/minute from days
				{
					JSeparator horizontalBar = new JSeparator(SwingConstants.HORIZONTAL);
					
					southPanel.add(horizontalBar, BorderLayout.NORTH);
				}
				
				// setup the hours
				{
					// put together hours
					JPanel hourWrapper = new JPanel();
					
					// SET LAYOUT
					// center the label for hours and have panel to right for changes
					hourWrapper.setLayout(new GridLayout(2, 1, 4, 1));
					
					// put in a label
					{
						JLabel hourLabel = new JLabel("Hour");
						// add it
						hourWrapper.add(hourLabel);
					}
					
					// add the up and down panel
					{
						// create the method that handles the selection changes
						// use Java reflection so DateFormatCalendarEditPanel calls "setHour"
						//
						final Method setHour = this.getClass().getDeclaredMethod("setHour",
							new Class[] { Integer.class });
						
						// STORE IT
						hourPanel = new UpDownTextPanel(setHour, this, font, 0, 23, 3,
							upDownArrowSize, allowsEdits);
						
						// ADD IT !
						hourWrapper.add(hourPanel);
					}
					
					// ADD HOURS
					southPanel.add(hourWrapper, BorderLayout.WEST);
				}
			}
			else if (showTime) {
				// APPEND COMPONENT
				JPanel southPanel = new JPanel();
				add(southPanel, BorderLayout.SOUTH);
				// SET LAYOUT
				southPanel.setLayout(new BorderLayout(4, 0));
				
				// add a little seperator to break up hour/minute from days
				{
					JSeparator horizontalBar = new JSeparator(SwingConstants.HORIZONTAL);
					
					southPanel.add(horizontalBar, BorderLayout.NORTH);
				}
				
				// setup the hours
				{
					// put together hours
					JPanel hourWrapper = new JPanel();
					
					// SET LAYOUT
					// center the label for hours and have panel to right for changes
					hourWrapper.setLayout(new GridLayout(2, 1, 4, 1));
					
					// put in a label
					{
						JLabel hourLabel = new JLabel("Hour");
						// add it
						hourWrapper.add(hourLabel);
					}
					
					// add the up and down panel
					{
						// create the method that handles the selection changes
						// use Java reflection so DateFormatCalendarEditPanel calls "setHour"
						//
						final Method setHour = this.getClass().getDeclaredMethod("setHour",
							new Class[] { Integer.class });
						
						// STORE IT
						hourPanel = new UpDownTextPanel(setHour, this, font, 0, 23, 3,
							upDownArrowSize, allowsEdits);
						
						// ADD IT !
						hourWrapper.add(hourPanel);
					}
					
					// ADD HOURS
					southPanel.add(hourWrapper, BorderLayout.WEST);
				}
				
				// setup the minutes
				{
					// put together minutes
					JPanel minuteWrapper = new JPanel();
					
					// SET LAYOUT
					minuteWrapper.setLayout(new GridLayout(2, 1, 4, 1));
					
					// put in a label
					{
						JLabel minuteLabel = new JLabel("Minute");
						minuteWrapper.add(minuteLabel);
					}
					
					// add the up and down panel
					{
						// create the method to handle selection changes
						// use Java reflection so DateFormatCalendarEditPanel calls "setMinute"
						final Method setMinute = this.getClass().getDeclaredMethod("setMinute",
							new Class[] { Integer.class });
						
						// STORE IT
						minutePanel = new UpDownTextPanel(setMinute, this, font, 0, 59, 3,
							upDownArrowSize, allowsEdits);
						
						// ADD IT !
						minuteWrapper.add(minutePanel);
					}
					
					// ADD IT !
					southPanel.add(minuteWrapper, BorderLayout.CENTER);
				}
				
				// setup the seconds
				{
					// put together seconds
					JPanel secondWrapper = new JPanel();
					
					// SET LAYOUT
					secondWrapper.setLayout(new GridLayout(2, 1, 4, 1));
					
					// put in a label
					{
						JLabel secondLabel = new JLabel("Second");
						secondWrapper.add(secondLabel);
					}
					
					// add the up and down panel
					{
						// create the method to handle selectio changes
						// use Java reflection so DateFormatCalendarEditPanel calls
						// "setSecond"
						final Method setSecond = this.getClass().getDeclaredMethod("setSecond",
							new Class[] { Integer.class });
						
						// STORE IT
						secondPanel = new UpDownTextPanel(setSecond, this, font, 0, 59, 3,
							upDownArrowSize, allowsEdits);
						
						// ADD IT !
						secondWrapper.add(secondPanel);
					}
					
					// ADD IT !
					southPanel.add(secondWrapper, BorderLayout.EAST);
					
					// hide the seconds and keep their space with a blank label
					secondWrapper.setVisible(false);
					
					// BorderLayout keeps one component per region. This blank label takes the EAST
					// slot from secondWrapper, so secondPanel still exists and tracks seconds but
					// is not laid out.
					JLabel secondLabel = new JLabel("                   ");
					
					southPanel.add(secondLabel, BorderLayout.EAST);
				}
			}
			
			// set the time to start with
			setValue(theDate);
			
			// Runs after setValue so it overrides the minutes and seconds taken from the date.
			// getSecond is 0 here because secondPanel is null.
			if (showHoursOnly) {
				// SET TIME TO ZERO MINUTES and ZERO SECONDS
				setMinute(new Integer(0));
				setSecond(new Integer(0));
			}
			// lay out this panel again
			revalidateLayout();
		}
		catch (Throwable t) {
			// print exceptions
			
			System.out.println("DateFormatCalendarEditPanel: " + t);
		}
		
	}
	
	//-------------------------------------------------------------------------------
	// PUBLIC METHODS
	//-------------------------------------------------------------------------------
	// remove all existing days and then re-add them in the correct places
	// this is used when the month of year is changed
	//
	public void arrangeDays() {
		
		// REMOVE ALL COMPONENTS
		// remove all components from the days panel, then they will be re-added
		// to the end of this method
		dayCellsPanel.removeAll();
		
		//
		// ARRANGE !
		//
		
		// figure out what day the month starts on
		int weekdayOfFirstDay = getWeekdayOfFirstDay(getMonth(), getYear());
		
		// then figure out how many days are in this month
		int numDays = getMonthLength(getMonth(), getYear());
		
		// create the correct size for the cells
		Dimension cellsize = getCellSize();
		
		// if the previous day selected is > the max # of days in the corresponding
		// month,
		// set it as the last day of the month
		if (day > numDays) {
			// For example, day 31 moving to April becomes 30.
			day = numDays;
		}
		
		//
		// put in the weekday header
		// S M T W T F S
		//
		for (int i = 0; i < 7; i++) {
			
			dayCellsPanel.add(new WeekdayCell(WEEKDAYS[i], cellsize));
		}
		
		//
		// indent the first day of the corresponding month because
		// the previous month bleeds into the current month
		//
		for (int i = 1; i < weekdayOfFirstDay; i++) {
			
			// DAY_OF_WEEK runs from 1 (Sunday) to 7. A month starting on Wednesday (4) gets three
			// blank cells.
			dayCellsPanel.add(new WeekdayCell("", cellsize));
		}
		
		//
		// ADD DAYS
		//
		dayCells = new DayCell[numDays];
		// Precondition: day must already be between 1 and numDays, or the select call below
		// indexes outside dayCells. setValue guarantees this by calling set() first.
		for (int i = 0; i < numDays; i++) {
			
			// create the new day
			dayCells[i] = new DayCell(i + 1, cellsize, allowsEdits);
			
			// ADD IT !
			dayCellsPanel.add(dayCells[i]);
		}
		
		// select the correct day
		dayCells[day - 1].select();
		
		// LAYOUT ALL DAYS CORRECTLY
		revalidateLayout();
	}
	
	//-------------------------------------------------------------------------------
	// PRIVATE METODS
	//-------------------------------------------------------------------------------
	// get the preferred size for all cells
	// the height and width is just a little more than the size of the longest string
	// (in pixels)
	private Dimension getCellSize() {
		
		// Width is two '0' glyphs plus 12 pixels, height is the line height plus 8. For example,
		// an 8-pixel '0' and a 17-pixel line give a 28 x 25 cell.
		FontMetrics fm = getFontMetrics(font);
		
		int cellPadding = 4;
		
		// the '00' is the longest day
		// using 2 times the longest character should be good
		// then we add a little padding to this height, basically a border
		return new Dimension(fm.charWidth('0') * 2 + cellPadding * 3, fm.getHeight() + cellPadding
			* 2);
	}
	
	//-------------------------------------------------------------------------------
	// SETTERS AND GETTERS
	//-------------------------------------------------------------------------------
	// getters
	//
	public int getDay() {
		
		return day;
	}
	
	// font used in the calendar
	public Font getFont() {
		
		return font;
	}
	
	public Font getFontBold() {
		
		return fontBold;
	}
	
	// get the hour
	public int getHour() {
		
		// Null when neither time layout was built, so the hour reads as 0.
		if (hourPanel == null) {
			
			return 0;
		}
		else {
			
			return hourPanel.getTextAsInt();
		}
	}
	
	// get the selected minute
	public int getMinute() {
		
		if (minutePanel == null) {
			
			return 0;
		}
		else {
			
			return minutePanel.getTextAsInt();
		}
	}
	
	public int getMonth() {
		
		// Index 0 to 11 matches Calendar.MONTH because MONTHS starts at January. It is -1 if
		// nothing is selected.
		return monthComboBox.getSelectedIndex();
	}
	
	// get the month length of a corresponding year and month
	private int getMonthLength(int month, int year) {
		
		// GET THE VALUE FROM OUR EDITOR
		DateFormatCalendarWrapper theDate = (DateFormatCalendarWrapper) getValue();
		// THE CALENDAR WE USE
		GregorianCalendar gc = (GregorianCalendar) theDate.getCalendar();
		
		// for February, check if leap year because then it may have more days
		if (month == Calendar.FEBRUARY) {
			
			// if a leap year, 29 days, normal non-leap year, 28 days
			return gc.isLeapYear(year) ? 29 : 28;
		}
		else {
			
			// The stored value's calendar is used only for its leap-year rule, so it must be a
			// GregorianCalendar or the cast fails. MONTH_NUM_DAYS is indexed by Calendar month,
			// and its February entry is never read.
			return MONTH_NUM_DAYS[month];
		}
	}
	
	// get the selected second
	public int getSecond() {
		
		if (secondPanel == null) {
			
			return 0;
		}
		else {
			
			return secondPanel.getTextAsInt();
		}
	}
	
	// figure out what day the month of year starts on
	private int getWeekdayOfFirstDay(int month, int year) {
		
		// Uses the default zone and locale, not the timezone field. Only the weekday of the 1st is
		// read.
		Calendar cal = Calendar.getInstance();
		cal.set(year, month, 1);
		return cal.get(Calendar.DAY_OF_WEEK);
	}
	
	public int getYear() {
		
		// The year lives in the text panel, so set() has to keep that panel in step with the date.
		return yearPanel.getTextAsInt();
	}
	
	// set;
	// set the day month, date
	//
	public void set(int newYear, int newMonth, int newDay) {
		
		// set the current day
		this.day = newDay;
		
		// get the number of days in the month ( may chagne from last month )
		int numDays = getMonthLength(newMonth, newYear);
		
		// if we changed months to a month with less days than the one we had,
		// then pick the last day of that month
		if (day > numDays) {
			
			// Clamping before the date is written keeps the day valid. For example, Jan 31 moved
			// to February becomes the 28th, or the 29th in a leap year.
			day = numDays;
		}
		
		// THE VALUE OBJECT
		// GET IT
		DateFormatCalendarWrapper theDate = (DateFormatCalendarWrapper) getValue();
		
		// APPLY THESE SETTINGS
		// set the date
		theDate.set(Calendar.DAY_OF_MONTH, day);
		// set the month
		theDate.set(Calendar.MONTH, newMonth);
		// set the year
		theDate.set(Calendar.YEAR, newYear);
		
		// set the year component to it correctly shows what's in the date
		this.yearPanel.setTextAsInt(newYear);
		
		// set correct month
		this.monthComboBox.setSelectedIndex(newMonth);
		
		// check to verify this value is in range, if not set it to the max or min
		// in range
		verifyTimeInRange();
		
		firePropertyChange();
	}
	
	// set the font of this panel and all components using this font
	public void setFont(Font f) {
		
		// store font in this panel
		font = f;
		
		// set a bold version now based on this
		fontBold = new Font(font.getName(), Font.BOLD, font.getSize());
		
		// set the font of a component if needed
		if (monthComboBox != null) {
			
			// The null checks let this run before the child components exist, including during
			// construction.
			monthComboBox.setFont(font);
		}
		
		// set the font of a component if needed
		if (yearPanel != null) {
			
			yearPanel.setFont(font);
		}
		
		// set the font of a component if needed
		if (hourPanel != null) {
			
			hourPanel.setFont(font);
		}
		
		// set the font of a component if needed
		if (minutePanel != null) {
			
			minutePanel.setFont(font);
		}
		
		// set the font of a component if needed
		if (secondPanel != null) {
			
			secondPanel.setFont(font);
		}
	}
	
	//
	// SETTERS, called by up/down text panels, keep this iniitally as protected
	//
	// set the hour
	protected void setHour(Integer hour) {
		
		// Called reflectively by the up/down panels, so the name and the Integer parameter are
		// fixed. All three setters route through setTime, which updates only the panels the chosen
		// layout created.
		setTime(hour.intValue(), getMinute(), getSecond());
	}
	
	// set minutes
	protected void setMinute(Integer minute) {
		
		setTime(getHour(), minute.intValue(), getSecond());
	}
	
	// set seconds
	protected void setSecond(Integer sec) {
		
		setTime(getHour(), getMinute(), sec.intValue());
	}
	
	// set the time
	private void setTime(int newHour, int newMinute, int newSecond) {
		
		// get the current exisiting value for our editor
		DateFormatCalendarWrapper theDate = (DateFormatCalendarWrapper) getValue();
		
		// set the time
		theDate.set(Calendar.HOUR_OF_DAY, newHour);
		// verifyTimeInRange may then replace this time with a bound, while the panels below still
		// show the requested values.
		theDate.set(Calendar.MINUTE, newMinute);
		theDate.set(Calendar.SECOND, newSecond);
		
		// check to verify this time falls in range
		// if it is out of range then adjust the date
		verifyTimeInRange();
		
		//
		// SET THE DATA STORED IN THE UI
		//
		if (showHoursOnly) {
			
			// SET HOURS THE USER HAS STORED
			hourPanel.setTextAsInt(newHour);
		}
		else if (showTime) {
			
			// SET HOURS !
			hourPanel.setTextAsInt(newHour);
			
			// SET MINUTES !
			minutePanel.setTextAsInt(newMinute);
			
			// SET SECONDS !
			secondPanel.setTextAsInt(newSecond);
		}
		
		firePropertyChange();
	}
	
	// parse the forced time of day, if any
	private void setTimeOfDay(String timeOfDayString) {
		
		if (timeOfDayString == null) {
			
			timeOfDay = "";
			return;
		}
		
		// When the time selectors are shown, any forced time is dropped so the user's choice wins.
		if (showTime && timeOfDayString.length() != 0) {
			
			timeOfDay = "";
		}
		else if (timeOfDayString.length() == 0) {
			
			timeOfDay = "";
		}
		else if (timeOfDayString.length() != 8 && timeOfDayString.length() != 5) {
			
			System.out
				.println("Warning: timeOfDay not formatted correctly; must be HH:MM:SS or MM:SS - "
					+ timeOfDayString);
			timeOfDay = "";
		}
		else if (timeOfDayString.length() == 5) {
			
			// store minutes and seconds
			timeOfDay = timeOfDayString;
			
			try {
				
				// fixed minutes
				fixedMinutes = Integer.valueOf(timeOfDay.substring(0, 2));
				
				// fixed seconds
				fixedSeconds = Integer.valueOf(timeOfDay.substring(3, 5));
			}
			catch (Throwable t) {
				
				System.out
					.println("Warning: timeOfDay not formatted correctly; must be HH:MM:SS or MM:SS - "
						+ timeOfDay + " : " + t);
			}
			
		}
		else {
			
			// store hour, minutes and seconds
			timeOfDay = timeOfDayString;
			
			// Parsing stops at the first bad field, and the fields before it keep their new
			// values. For example, "12:xx:56" leaves hours 12 and minutes and seconds at their
			// previous values, while timeOfDay still holds the string.
			try {
				
				// fixed hours
				fixedHours = Integer.valueOf(timeOfDay.substring(0, 2));
				
				// fixed minutes
				fixedMinutes = Integer.valueOf(timeOfDay.substring(3, 5));
				
				// fixed seconds
				fixedSeconds = Integer.valueOf(timeOfDay.substring(6, 8));
			}
			catch (Throwable t) {
				
				System.out
					.println("Warning: timeOfDay not formatted correctly; must be HH:MM:SS or MM:SS - "
						+ timeOfDay + " : " + t);
			}
		}
	}
	
	// use an existing time
	public void setTime(DateFormatCalendarWrapper newTime) {
		
		// setValue already fires through set() and setTime, so this adds one more notification.
		setValue(newTime);
		
		firePropertyChange();
	}
	
	// set the max time in range
	public void setMaxTime(DateFormatCalendarWrapper newTime) {
		
		// Bounds take effect only once both are non-null, and only at the next set or setTime.
		maxTime = newTime;
	}
	
	// set the min time in range
	public void setMinTime(DateFormatCalendarWrapper newTime) {
		
		minTime = newTime;
	}
	
	//
	// SET VALUE !
	//
	// overwrite the setValue method for the PropertyEditPanel.java
	public void setValue(Object value) {
		
		// OUR NEW DATE
		DateFormatCalendarWrapper newDate = null;
		
		// HANDLE NULL
		if (value == null) {
			
			// A null value becomes the current time. A wrapper argument is used as the value
			// itself, and its date style is overwritten with datePattern.
			value = DateFormatCalendarWrapper.now();
		}
		
		//
		// CHECK FOR IT TO BE OF TYPE DateFormatCalendarWrapper
		//
		
		// we accept DateFormatCalendarWrapper
		// this is what we since this class is designed to allow editing of
		// that class
		if (value instanceof DateFormatCalendarWrapper) {
			
			// setup
			newDate = (DateFormatCalendarWrapper) value;
			
			// PATTERN USED
			newDate.setDateStyle(datePattern);
			
		}
		else {
			// try and make a DateFormatCalendarWrapper out of this
			try {
				
				// now convert it
				newDate = DateFormatCalendarWrapper
					.valueOf(value.toString(), datePattern, timezone);
				
				// PATTERN USED
				newDate.setDateStyle(datePattern);
			}
			catch (Throwable t) {
				// Parse failure keeps the previous value, logs the error and shows a dialog.
				Log.error("DateFormatCalendarEditPanel ", t);
				// set the correct variables here
				String title = " Bad selected time";
				String message = " The selected time is not a valid time format."
					+ System.getProperty("line.separator") + "Please re-select proper values.";
				// The dialog is queued, so this returns before the user sees it.
				showInYourFaceErrorMessage(title, message);
				return;
			}
			
		}
		
		//
		// NOW THAT newDate is ok, store it
		//
		super.setValue(newDate);
		
		// VERIFY IN RANGE, IMPORTENT, FIX THIS TIME !!!
		//
		if (!verifyTimeInRange()) {
			
			// Fires only when the range check moved the date. super.setValue has to run before
			// this check and before set and setTime, which all read the date back through
			// getValue.
			firePropertyChange();
		}
		
		//
		// SET DAY, MONTH, YEAR
		//
		// set our date
		set(newDate.getYear(), newDate.getMonth(), newDate.getDay());
		
		//
		// SET HOUR, MINUTE, SECONDS
		//
		if (timeOfDay.length() == 8) {
			
			// set time with an exiting scale of time
			// use this time
			setTime(fixedHours, fixedMinutes, fixedSeconds);
		}
		else if (timeOfDay.length() == 5) {
			
			// keep the date's hour, use the fixed minutes and seconds
			setTime(newDate.getHour(), fixedMinutes, fixedSeconds);
		}
		else {
			
			// set the correct time
			setTime(newDate.getHour(), newDate.getMinute(), newDate.getSecond());
		}
		
		// ARRANGE DAYS, MOST IMPORTENT, SHOW VALID DAYS FOR THIS MONTH OF YEAR
		arrangeDays();
	}
	
	// set the year, and then make it reflect in the UI features
	protected void setYear(Integer year) {
		
		set(year.intValue(), getMonth(), getDay());
		
		// The grid is rebuilt because the first weekday, and February's length, change with the
		// year. set() has already clamped the day, so Feb 29 2024 changed to 2023 becomes the
		// 28th.
		arrangeDays();
	}
	
	// ERROR HANDLER
	// create an error dialog
	// and display it with an error icon
	// show the message title and text string
	protected void showInYourFaceErrorMessage(final String title, final String message) {
		
		// RUN THE DIALOG LATER ON THE EVENT DISPATCH THREAD
		Thread runner = new Thread() {
			
			// This Thread is never started. invokeLater calls run on the event dispatch thread, so
			// callers on any thread can use this method.
			public void run() {
				
				try {
					// show an error message dialog
					JOptionPane.showConfirmDialog(null, message, title,
						JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE);
				}
				catch (Throwable t) {
					// JUST LOG IT
					Log.error("showConfirmDialog: ", t);
				}
			}
		};
		
		// AND QUEUE IT !
		SwingUtilities.invokeLater(runner);
	}
	
	//
	// protected methods
	//
	// check if the current time is valid
	// and even adjust the currently set time
	private boolean verifyTimeInRange() {
		
		// get the vlue stored in our "data object"
		DateFormatCalendarWrapper theDate = (DateFormatCalendarWrapper) getValue();
		
		// SEE IF INSIDE THE SELECTED RANGE
		// is this date outside of the range we want the selection to be limited to ?
		if (maxTime != null && minTime != null) {
			
			// compare theDate against the max time; compareTo is negative when theDate is later
			int compmax = theDate.compareTo(maxTime);
			// compare theDate against the min time
			int compmin = theDate.compareTo(minTime);
			
			//
			// CHECK THE MAXIMUM
			//
			if (compmax < 0) {
				
				// use the max time
				theDate.setTime(maxTime.getTime());
				
				// Returning false tells setValue that the stored date was overwritten with a
				// bound. Without both bounds the method always returns true.
				return false;
			}
			
			//
			// NOW CHECK THE MINIMUM
			//
			if (compmin > 0) {
				
				// use the min time
				theDate.setTime(minTime.getTime());
				
				return false;
			}
			
			// great, date found to be in range
			return true;
		}
		
		// but any case, we validated this date
		return true;
	}
	
	// the cell object which represents a day and some color features
	class DayCell extends JPanel {
		
		private Dimension size;
		
		// for the calendar to highlight it better
		private Color selectedColor = Color.red;
		
		// default color for days
		private Color unselectedColor = null;
		
		// has this day been selected, is it visible
		private boolean selected = false;
		
		// this day
		private int day;
		
		// Create a new day with the specified size
		public DayCell(int newDay, Dimension size) {
			
			this(newDay, size, true);
		}
		
		public DayCell(int newDay, Dimension size, boolean allowsEdits) {
			
			this.size = size;
			day = newDay;
			
			// allow the day to be selected by a mouse press
			if (allowsEdits) {
				
				// Read-only cells take no clicks, so the selection only changes through set or
				// setValue.
				addMouseListener(new MouseListener());
			}
			
			setSize(size);
			
			// store the current color in this object
			unselectedColor = getBackground();
		}
		
		// always prefer to be at the size we calculated in the outer-loop
		public Dimension getPreferredSize() {
			
			return size;
		}
		
		// paint this object, this is called manually with repaint
		public void paint(Graphics g) {
			
			// paint everything else over this
			super.paint(g);
			
			// is this selected
			if (selected) {
				// then make this the only background color painted
				setBackground(selectedColor);
			}
			else {
				
				// A background set after super.paint shows only on the next paint. setBackground
				// asks for that repaint when the color changes.
				setBackground(unselectedColor);
			}
			
			// need to always reset the font, or else weekday titles are bolded
			// and days end up bolded
			g.setFont(DateFormatCalendarEditPanel.this.getFont());
			
			// draw the actual number
			FontMetrics fm = g.getFontMetrics();
			String dayString = "" + day;
			int dayX = (getSize().width - fm.stringWidth(dayString)) / 2;
			// Centers the baseline vertically. For example, height 25, ascent 13 and descent 4
			// give (25 - 4 + 13) / 2 = 17. The line above centers horizontally: width 28 and text
			// width 16 give x = 6.
			int dayY = (getSize().height - fm.getDescent() + fm.getAscent()) / 2;
			g.drawString(dayString, dayX, dayY);
		}
		
		// select this day
		public void select() {
			
			// disable any selected day
			for (int i = 0; i < dayCells.length; i++) {
				
				// At most one cell is selected at a time, so the scan stops at the first one
				// found.
				if (dayCells[i].selected == true) {
					
					dayCells[i].deselect();
					break;
				}
			}
			
			// select this day
			selected = true;
			
			// set changes so they are viewable
			repaint();
		}
		
		// deselect the current day
		public void deselect() {
			
			selected = false;
			repaint();
		}
		
		// the day of the month this cell shows
		int getDay() {
			
			// MouseListener's getDay() call resolves here, not to the outer panel, so a click
			// passes the clicked cell's day to set().
			return day;
		}
		
		// listen for users pressing on a day
		class MouseListener extends MouseAdapter {
			
			public void mousePressed(MouseEvent e) {
				
				// select this day
				select();
				
				// resets the contents of this day cell panel
				set(getYear(), getMonth(), getDay());
			}
		}
	}// END DAYCELL CLASS
	
	// the cell object which represents a weekday header
	class WeekdayCell extends JPanel {
		
		/**
		 * An empty string is used for the padding cells before the 1st.
		 */
		private String day;
		
		private Dimension size;
		
		// create a new day with the specified size
		public WeekdayCell(String newDay, Dimension size) {
			
			this.size = size;
			day = newDay;
			
			setSize(size);
		}
		
		// always prefer to be at the size we calculated in the outer-loop
		public Dimension getPreferredSize() {
			
			return size;
		}
		
		// paint this object, this is called manually
		public void paint(Graphics g) {
			
			// paint everything else over this
			super.paint(g);
			
			// the weekdays are always in bold
			g.setFont(getFontBold());
			
			// draw the actual number
			FontMetrics fm = g.getFontMetrics();
			int dayX = ((int) getSize().getWidth() - fm.stringWidth(day)) / 2;
			int dayY = ((int) getSize().getHeight() - fm.getDescent() + fm.getAscent()) / 2;
			g.drawString(day, dayX, dayY);
		}
	}
	
	class MonthListener implements ActionListener {
		
		/**
		 * Starts at -1 so the first real selection always counts.
		 */
		int selectedIndex = -1;
		
		public void actionPerformed(ActionEvent e) {
			
			try {
				
				JComboBox cb = (JComboBox) e.getSource();
				
				int newIndex = cb.getSelectedIndex();
				
				// set() calls setSelectedIndex, which fires this listener again. Comparing against
				// the last index stops that from looping.
				if (newIndex != selectedIndex) {
					
					selectedIndex = newIndex;
					
					set(getYear(), getMonth(), getDay());
					
					arrangeDays();
				}
				
			}
			catch (Throwable t) {
				// print any relevant errors to the logs
				Log.error("DateFormatCalendarEditPanel : Problem setting month", t);
			}
		}
	}
}
