/*
 * Edits a climatology date: a month and day in the fixed leap year 2000, plus an optional hour. A
 * month combo box sits on top, and a seven-column grid of weekday headers and day cells sits in
 * the center. An hour spinner, shown only when showTime is true, sits at the bottom. setValue
 * turns any input into a ClimatologyCalendarWrapper and stores it, then calls set and setTime,
 * which write month, day and time into that same stored object. It then calls arrangeDays to
 * rebuild the grid. Day clicks and month changes go back through set, which updates the stored
 * wrapper and fires a property change.
 */
package edu.lorvalix.rap.util.propertyEditor;

import edu.lorvalix.rap.util.log.Log;
import edu.lorvalix.rap.util.time.CalendarWrapper;
import edu.lorvalix.rap.util.time.ClimatologyCalendarWrapper;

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

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;

/**
   Property editor panel for a ClimatologyCalendarWrapper.
 */
public class ClimatologyCalendarEditPanel
    extends PropertyEditPanel
{
    
    /**
     * When false, the month box and day cells get no listeners, and the hour panel receives false
     * as well.
     */
    private boolean allowsEdits = true;
    /**
     * Forced to false by the constructor and applied to every wrapper passed through setValue.
     */
    private boolean showTimeZone = true;

    /**
     * These are only stored by setMinTime and setMaxTime; nothing in this class reads them.
     */
    private CalendarWrapper minTime;
    private CalendarWrapper maxTime;
    
    private JComboBox monthComboBox;
    private JPanel dayCellsPanel;
    /**
     * Rebuilt by arrangeDays; index i holds the cell for day i + 1.
     */
    private DayCell[] dayCells;
    
    /**
     * Used for the month box, day numbers and cell sizing; fontBold draws the weekday headers.
     */
    private Font font = new Font("Courier New", Font.PLAIN, 14);
    private Font fontBold = new Font("Courier New", Font.BOLD, 14);
    
    public static String[] MONTHS = { "January", "February", "March",
                                        "April", "May", "June", "July",
                                        "August", "September",
                                        "October", "November", "December" };
    
    public static String[] WEEKDAYS = { "S", "M", "T", "W", "T", "F", "S" };
    
    /**
     * February has 29 days because the year is always 2000, a leap year.
     */
    public static int[] MONTH_NUM_DAYS = { 31, 29, 31, 30,
                                           31, 30, 31, 31,
                                           30, 31, 30, 31 };

    private UpDownTextPanel hourPanel;
    
    /**
     * Day of month, starting at 1, clamped to the length of the selected month.
     */
    private int day;
    
    private JPanel southPanel;
    
    private int upDownArrowSize = 6;
    
    // Display the hour
    private boolean showTime;
    
    // Time of day for this date (HH:MM:SS), and its
    // hours, minutes, and seconds:
    private String timeOfDay;    
    /**
     * Filled in by setTimeOfDay; they stay 0 when the time of day is empty or badly formed.
     */
    private int fixedHours;
    private int fixedMinutes;
    private int fixedSeconds;
    
    
    public ClimatologyCalendarEditPanel()
    {
        this(new CalendarWrapper(), true, "");
    }
    public ClimatologyCalendarEditPanel(CalendarWrapper theDate)
    {
        this(theDate, true, "");
    }
    public ClimatologyCalendarEditPanel(CalendarWrapper theDate, boolean showTime)
    {
        this(theDate, showTime, "");
    }
    public ClimatologyCalendarEditPanel(CalendarWrapper theDate, boolean showTime, String timeOfDay)
    {
        this(theDate, showTime, timeOfDay, true);
    }
    public ClimatologyCalendarEditPanel(CalendarWrapper theDate, boolean showTime, String timeOfDay, boolean allowsEdits)
    {
        this.allowsEdits = allowsEdits;
        
        try {
            this.showTime = showTime;
            // Overrides the field's initial true, whatever the caller passes.
            showTimeZone = false;
            
            setTimeOfDay(timeOfDay);
            
            // This local shadows the field but refers to the same Font object.
            Font font = getFont();
            
            setLayout(new BorderLayout(4, 4));
            
            JPanel topPanel = new JPanel();
            add(topPanel, BorderLayout.NORTH);
            topPanel.setLayout(new BorderLayout(15, 4));
            
            monthComboBox = new JComboBox(MONTHS);
            monthComboBox.setFont(getFont());
            topPanel.add(monthComboBox, BorderLayout.WEST);
            if(allowsEdits)
                monthComboBox.addActionListener(new MonthListener());
            
            JSeparator horizontalBar = new JSeparator(SwingConstants.HORIZONTAL);
            topPanel.add(horizontalBar, BorderLayout.SOUTH);
            
            dayCellsPanel = new JPanel();
            add(dayCellsPanel, BorderLayout.CENTER);
            // Zero rows means as many rows as needed; with 7 columns, cells flow from Sunday to
            // Saturday.
            dayCellsPanel.setLayout(new GridLayout(0, 7, 2, 2));
            
            southPanel = new JPanel();
            
            // getDeclaredMethod searches only the runtime class, so a subclass that does not
            // redeclare setHour(Integer) throws here, and the catch below logs it.
            Method setHour = getClass().getDeclaredMethod("setHour", new Class[] { Integer.class });
            
            // Built even when the time is hidden, so getHour and setTime always have a panel to
            // use; its range is 0 to 23.
            hourPanel = new UpDownTextPanel(setHour,
                    this,
                    font,
                    0, 23,
                    3, upDownArrowSize,
                    allowsEdits);
            
            if(showTime) {
                add(southPanel, BorderLayout.SOUTH);
                southPanel.setLayout(new BorderLayout(4, 0));
                JSeparator horizontalBar2 = new JSeparator(SwingConstants.HORIZONTAL);
                southPanel.add(horizontalBar2, BorderLayout.NORTH);
                JPanel hourWrapper = new JPanel();
                hourWrapper.setLayout(new GridLayout(2, 1, 4, 1));
                JLabel hourLabel = new JLabel("Hour");
                hourWrapper.add(hourLabel);
                hourWrapper.add(hourPanel);
                southPanel.add(hourWrapper, BorderLayout.EAST);
            }
            
            theDate.setShowTimeZone(showTimeZone);
            // This must come last, since set uses monthComboBox, setTime uses hourPanel, and
            // arrangeDays uses dayCellsPanel.
            setValue(theDate);
            
            revalidateLayout();
        } catch (Throwable t) {
            Log.error("ClimatologyCalendarEditPanel: ", t);
        }
    }
    
    public void arrangeDays()
    {
        dayCellsPanel.removeAll();

        // Calendar.DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday. For example, 1 January
        // 2000 gives 7, so the loop below adds 6 blank cells and day 1 lands under the last S.
        int weekdayOfFirstDay = getWeekdayOfFirstDay(getMonth(), getYear());
        int numDays = getMonthLength(getMonth(), getYear());
        
        Dimension cellsize = getCellSize();
        
        // day must already be at least 1, or dayCells[day - 1] below throws.
        if(day > numDays) day = numDays;
        
        for(int i = 0; i < 7; i++) {
            dayCellsPanel.add(new WeekdayCell(WEEKDAYS[i], cellsize));
        }
        
        for(int i = 1; i < weekdayOfFirstDay; i++)
            dayCellsPanel.add(new WeekdayCell("", cellsize));
        
        dayCells = new DayCell[numDays];
        for(int i = 0; i < numDays; i++) {
            dayCells[i] = new DayCell(i + 1, cellsize, allowsEdits);
            dayCellsPanel.add(dayCells[i]);
        }
        
        // The new cells start unselected, so select only marks this one.
        dayCells[day - 1].select();
        
        // The hour row is rebuilt with a new UpDownTextPanel, and its value is reloaded from the
        // stored wrapper's hour.
        if(southPanel != null) southPanel.removeAll();
        if(showTime)
        {

            try {
                southPanel.setLayout(new BorderLayout(4, 0));
                JSeparator horizontalBar2 = new JSeparator(SwingConstants.HORIZONTAL);
                southPanel.add(horizontalBar2, BorderLayout.NORTH);
                JPanel hourWrapper = new JPanel();
                hourWrapper.setLayout(new GridLayout(2, 1, 4, 1));
                JLabel hourLabel = new JLabel("Hour");
                hourWrapper.add(hourLabel);

                Method setHour = getClass().getDeclaredMethod("setHour", new Class[] { Integer.class });

                hourPanel = new UpDownTextPanel(setHour,
                        this,
                        font,
                        0, 23,
                        3, upDownArrowSize,
                        allowsEdits
                        );

                hourWrapper.add(hourPanel);
                southPanel.add(hourWrapper, BorderLayout.EAST);
                add(southPanel, BorderLayout.SOUTH);
                int hour = ((CalendarWrapper)getValue()).getHour();
                hourPanel.setTextAsInt(hour);        
            } catch(Throwable t) { }

        }
        
        revalidateLayout();
    }
    
    /**
     * The size fits two digits plus three paddings; for example, a '0' width of 8 gives 16 + 12 =
     * 28 wide, and the height is the font height plus 8.
     */
    private Dimension getCellSize()
    {
        FontMetrics fm = getFontMetrics(font);
        int cellPadding = 4;
        return new Dimension(fm.charWidth('0') * 2 + cellPadding * 3,
                fm.getHeight() + cellPadding * 2);
    }
    
    public int getDay() { return day; }
    
    public Font getFont() { return font; }
    
    public Font getFontBold() { return fontBold; }
    
    public int getHour()
    {
        // This reads the panel's text even when the hour row is hidden.
        return hourPanel.getTextAsInt();
    }
    
    /**
     * Minute and second are always 0, so setHour also zeroes them in the stored date.
     */
    public int getMinute() {
        return 0;
    }
    
    public int getMonth() {
        return monthComboBox.getSelectedIndex();
    }
    
    private int getMonthLength(int month, int year) {
        // The year is ignored; lengths come from the fixed table.
        return MONTH_NUM_DAYS[month];
    }
    
    public int getSecond() {
        return 0;
    }
    
    private int getWeekdayOfFirstDay(int month, int year)
    {
        // Find the first day on the month
        Calendar cal = Calendar.getInstance();
        // Calendar months start at 0, matching the combo box index.
        cal.set(year, month, 1);
        
        // Get the day of the week for first day of the month
        return cal.get(Calendar.DAY_OF_WEEK);
    }
    
    public int getYear() {
        // Always 2000, matching the February length in MONTH_NUM_DAYS.
        return 2000;
    }
    
    /**
     * Clamps the day to the new month; for example, day 31 with newMonth 1 (February) becomes 29.
     * It writes into the stored wrapper in place, selects the month in the combo box, and fires a
     * change without rebuilding the grid.
     */
    public void set(int newMonth, int newDay)
    {
        day = newDay;
        
        int numDays = getMonthLength(newMonth, 2000);
        if(day > numDays) day = numDays;
        
        CalendarWrapper theDate = (CalendarWrapper)getValue();
        theDate.set(Calendar.DAY_OF_MONTH, day);
        theDate.set(Calendar.MONTH, newMonth);
        
        // Changing the combo selection can reach MonthListener, whose index check avoids repeating
        // work for an unchanged month.
        monthComboBox.setSelectedIndex(newMonth);
        
        firePropertyChange();
    }
    
    public void setFont(Font f)
    {
        font = f;
        // The bold variant keeps the new font's name and size.
        fontBold = new Font(font.getName(), Font.BOLD, font.getSize());
        
        if(monthComboBox != null) monthComboBox.setFont(font);
        if(hourPanel != null) hourPanel.setFont(font);
    }
    
    /**
     * Found by name and Integer parameter through reflection, so renaming it or changing the
     * parameter to int breaks the hour panel setup.
     */
    protected void setHour(Integer hour) {
        setTime(hour.intValue(), getMinute(), getSecond());
    }
    
    private void setTime(int newHour, int newMinute, int newSecond)
    {
        CalendarWrapper theDate = (CalendarWrapper)getValue();
        // Modifies the stored wrapper in place rather than replacing it.
        theDate.set(Calendar.HOUR_OF_DAY, newHour);
        theDate.set(Calendar.MINUTE, newMinute);
        theDate.set(Calendar.SECOND, newSecond);
        
        // Echoes the hour back into the spinner so the display matches the stored value.
        hourPanel.setTextAsInt(newHour);
        
        firePropertyChange();
    }
    
    private void setTimeOfDay(String timeOfDayString)
    {
        if(timeOfDayString == null) {
            timeOfDay = "";
        } else if(timeOfDayString.length() == 0) {
            timeOfDay = "";             // empty is okay, and is the default
        } else if(timeOfDayString.length() != 8) {
            System.out.println("Warning: timeOfDay not formatted correctly; must be HH:MM:SS - " + timeOfDayString);
            timeOfDay = "";
        } else {
            timeOfDay = timeOfDayString;
            
            try {
                fixedHours = Integer.valueOf(timeOfDay.substring(0, 2)).intValue();
                fixedMinutes = Integer.valueOf(timeOfDay.substring(3, 5)).intValue();
                fixedSeconds = Integer.valueOf(timeOfDay.substring(6, 8)).intValue();
            } catch(Throwable t) {
                // A non-digit field stops parsing at that field, so later fields keep their
                // previous values.
                System.out.println("Warning: timeOfDay not formatted correctly; must be HH:MM:SS - " + timeOfDay + " : " + t);
            }
        }
    }
    
    public void setTime(CalendarWrapper newTime)
    {
        // setValue already fires a change, so listeners are notified twice.
        setValue(newTime);
        firePropertyChange();
    }
    
    public void setMaxTime(CalendarWrapper newTime)
    {
        maxTime = newTime;
    }
    
    public void setMinTime(CalendarWrapper newTime)
    {
        minTime = newTime;
    }
    
    public void setShowTime(boolean show)
    {
        showTime = show;
        // Rebuilds the grid and the hour row so the new visibility takes effect.
        arrangeDays();
    }
    
    public void setValue(Object value)
    {
        // null becomes the current moment, a climatology wrapper is kept, another CalendarWrapper
        // is wrapped, and anything else is parsed from its toString.
        CalendarWrapper newDate = null;
        
        if(value == null) {
            value = new ClimatologyCalendarWrapper(CalendarWrapper.now());
            newDate = (CalendarWrapper) value;
        }
        else if(value instanceof ClimatologyCalendarWrapper)
            newDate = (CalendarWrapper) value;
        else if(value instanceof CalendarWrapper)
            newDate = new ClimatologyCalendarWrapper((CalendarWrapper) value);
        else
            newDate = ClimatologyCalendarWrapper.makeClimatologyCalendarWrapper(value.toString());

        
        newDate.setShowTimeZone(showTimeZone);
        
        // The stored object is then modified in place by set and setTime below.
        super.setValue(newDate);
        firePropertyChange();
        
        set(newDate.getMonth(), newDate.getDay());
        setTime(newDate.getHour(), newDate.getMinute(), newDate.getSecond());
        
        // Runs last because it reads the day and month just set.
        arrangeDays();
    }
    
    class DayCell
        extends JPanel
    {
        
        private Dimension size;
        
        private Color selectedColor = Color.red;
        private Color unselectedColor = null;
        
        private boolean selected = false;
        
        // the 1st day of month is 1, and is located in upper left;
        // the last day is located in bottom right
        private int day;
        
        public DayCell(int newDay, Dimension size)
        {
            this(newDay, size, true);
        }
        public DayCell(int newDay, Dimension size, boolean allowsEdits)
        {
            this.size = size;
            
            day = newDay;
            if(allowsEdits)
                addMouseListener(new MouseListener());
            setSize(size);
            
            // Captures the panel's default background so deselection can restore it.
            unselectedColor = getBackground();
        }
        
        public Dimension getPreferredSize() {
            return size;
        }
        
        public void paint(Graphics g)
        {
            super.paint(g);
            
            // setBackground repaints when the color changes, so a new selection state shows on the
            // following paint.
            if(selected)
                setBackground(selectedColor);
            else
                setBackground(unselectedColor);
            
            g.setFont(ClimatologyCalendarEditPanel.this.getFont());
            FontMetrics fm = g.getFontMetrics();
            
            String dayString = "" + day;
            
            // Centers the number the same way the editor's paintValue does: half of the free
            // width, and a baseline at (height - descent + ascent) / 2.
            int dayX = (getSize().width - fm.stringWidth(dayString)) / 2;
            int dayY = (getSize().height - fm.getDescent() + fm.getAscent()) / 2;
            g.drawString(dayString, dayX, dayY);
        }
        
        public void select()
        {
            // Deselect the currently selected day, if there is one
            for(int i = 0; i < dayCells.length; i++) {
                if(dayCells[i].selected) {
                    dayCells[i].deselect();
                    break;
                }
            }
            
            selected = true;
            repaint();
        }
        
        public void deselect()
        {
            selected = false;
            repaint();
        }
        
        int getDay()
        {
            return day;
        }
        
        // - - - Event handling - - -
        
        class MouseListener extends MouseAdapter
        {
            public void mousePressed(MouseEvent e)
            {
                select();
                // Selection is shown first; set then stores the day under the month currently
                // shown in the combo box.
                ClimatologyCalendarEditPanel.this.set(ClimatologyCalendarEditPanel.this.getMonth(), getDay());
            }
        }
    }

    
    /**
     * A non-clickable header cell; blank instances pad the days before the first of the month.
     */
    class WeekdayCell extends JPanel {
        private String day;
        private Dimension size;
        public WeekdayCell(String newDay, Dimension size) {
            this.size = size;
            day = newDay;
            setSize(size);
        }
        public Dimension getPreferredSize() { return size; }
        
        public void paint(Graphics g) {
            super.paint(g);
            
            g.setFont(getFontBold());
            FontMetrics fm = g.getFontMetrics();
            
            int dayX = (getSize().width - fm.stringWidth(day)) / 2;
            int dayY = (getSize().height - fm.getDescent() + fm.getAscent()) / 2;
            g.drawString(day, dayX, dayY);
        }
    }
    
    class MonthListener implements ActionListener
    {
        /**
         * Starting at -1 ensures the first event is always handled.
         */
        int selectedIndex = -1;
        
        public void actionPerformed(ActionEvent e) {
            try {
                JComboBox cb = (JComboBox) e.getSource();
                int newIndex = cb.getSelectedIndex();
                
                if (newIndex != selectedIndex) {
                    selectedIndex = newIndex;
                    // The combo box already shows the new month, so the current day is clamped to
                    // it before the grid is rebuilt.
                    ClimatologyCalendarEditPanel.this.set(ClimatologyCalendarEditPanel.this.getMonth(), ClimatologyCalendarEditPanel.this.getDay());
                    ClimatologyCalendarEditPanel.this.arrangeDays();
                }
                
            }
            catch (Throwable t) {
                Log.error("ClimatologyCalendarEditPanel : Problem setting month", t);
            }
        }
    }

}
