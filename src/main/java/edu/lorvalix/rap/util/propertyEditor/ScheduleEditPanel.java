package edu.lorvalix.rap.util.propertyEditor;

import edu.lorvalix.rap.util.log.Log;
import edu.lorvalix.rap.util.time.CalendarWrapper;
import edu.lorvalix.rap.util.time.Schedule;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.border.Border;

/* ------------------------------------------------------------ */ 
/** ScheduleEditPanel.
 *
 * This is a PropertyEditPanel for editing a Schedule.
 * 
 */
public class ScheduleEditPanel extends PropertyEditPanel {
	
	///////////////////////////////////////////////////////////////////////////
	// Instance Data Members
	///////////////////////////////////////////////////////////////////////////
	
	/** The label for the first schedule property editor */
	private JLabel firstScheduleDateLabel = null;
	
	/** The execute once only over the given time range radio button */
	private JRadioButton onceOnlyRB = null;
	
	/** The repeat query over the given time range radio button */
	private JRadioButton repeatRB = null;
	
	/** The button group that holds the two radio buttons */
	private ButtonGroup group = null;
	
	/** A label that reads like a sentence */
	private JLabel readLikeSentenceLabel = null;
	
	/** Describes the repeat interval amount */
	private JTextField intervalTextField = null;
	
	/** Describes the repeat interval unit */
	private JComboBox intervalUnitJCombo = null;

	/** When the query will repeat for - end date */
	private JRadioButton untilRadio = null;

	/** When the query will repeat for - none */
	private JRadioButton foreverRadio = null;
	
	/** An until label to desribe the end date */
	private JLabel untilLabel = null;
	
	/** The editor for the date to begin the schedule */
	private PropertyEditorWithDialog firstScheduleDateEditor = null;

	/** The editor for the date to end the schedule */
	private PropertyEditorWithDialog lastScheduleDateEditor = null;
	
	/** The date to start the schedule */
	private CalendarWrapper firstScheduleDate = null;

	/** The time to END the schedule */
	private CalendarWrapper lastScheduleDate = null;
	
	/** The schedule */
	private Schedule theSchedule = null;

	
	///////////////////////////////////////////////////////////////////////////
	// Constructors
	///////////////////////////////////////////////////////////////////////////

	/** Constructor 
	 *
	 * theValue is a serialized representation of the schedule.
	 * @param theValue The value to set to
	 * @param rowNumber The row number in the property table
	 */
	public ScheduleEditPanel(String theValue, int rowNumber) {
		// Any failure while parsing the value or building widgets is logged and swallowed, so the
		// panel may be left partly built with null members.
		try {
			this.theSchedule = new Schedule(theValue);
			JPanel mainPanel = new JPanel(new BorderLayout());
			setLayout(new BorderLayout());
			this.add(mainPanel, BorderLayout.CENTER);

			////////////////////////////////////////////////////////////
			// Instansiate members
			////////////////////////////////////////////////////////////
			
			// Instansiate the labels
			firstScheduleDateLabel = new JLabel("First time to run query ");
			
			// Instansiate the buttons 
			onceOnlyRB = new JRadioButton("Execute query one time only", !this.theSchedule.isQueryRepeats());
			// Both repeat buttons start from isQueryRepeats; the ButtonGroup below makes them
			// mutually exclusive.
			repeatRB = new JRadioButton("Repeat query every", this.theSchedule.isQueryRepeats());
			
			// Set the button group which groups the radio buttons
			group = new ButtonGroup();
			group.add(onceOnlyRB);
			group.add(repeatRB);
			
			// Instansiate the others
			intervalTextField = new JTextField(5);
			intervalUnitJCombo = new JComboBox(Schedule.INTERVAL_UNIT_LIST);
			
			// The until and forever buttons start from isForever and are grouped below so only one
			// can be selected.
			this.untilRadio = new JRadioButton("", !this.theSchedule.isForever());
			this.foreverRadio = new JRadioButton("forever", this.theSchedule.isForever());
			this.untilLabel = new JLabel("until");
			
			ButtonGroup repeatGroup = new ButtonGroup();
			repeatGroup.add(untilRadio);
			repeatGroup.add(foreverRadio);
			
			// Initialize the dates to be used
			this.firstScheduleDate = this.theSchedule.getStartDate();
			this.lastScheduleDate = this.theSchedule.getEndDate();
			
			// Each date editor also uses its starting date as its cancel value (see
			// getPropertyEditorWithDialog).
			this.firstScheduleDateEditor = getPropertyEditorWithDialog(firstScheduleDate, rowNumber);
			this.lastScheduleDateEditor = getPropertyEditorWithDialog(lastScheduleDate, rowNumber);

			// Build the top panel - it's a special case
			JPanel startPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
			startPanel.add(firstScheduleDateLabel);
			startPanel.add(firstScheduleDateEditor);
			Border startBorder = BorderFactory.createEtchedBorder();
			startPanel.setBorder(startBorder);

			// Build the repeat panel
			JPanel schedulePanel = new JPanel(new BorderLayout());
			JPanel repeatPanel = new JPanel(new FlowLayout());  // The subpanel for the every line
			repeatPanel.add(repeatRB);
			repeatPanel.add(intervalTextField);
			repeatPanel.add(intervalUnitJCombo);
			repeatPanel.add(untilLabel);
			JPanel everySubPanel = new JPanel(new GridLayout(2,1));
			JPanel upperEverySub = new JPanel(new FlowLayout(FlowLayout.LEFT));
			upperEverySub.add(untilRadio);
			upperEverySub.add(lastScheduleDateEditor);
			JPanel lowerEverySub = new JPanel(new FlowLayout(FlowLayout.LEFT));
			lowerEverySub.add(foreverRadio);
			everySubPanel.add(upperEverySub);
			everySubPanel.add(lowerEverySub);
			repeatPanel.add(everySubPanel);
			Border repeatBorder = BorderFactory.createEtchedBorder();
			schedulePanel.setBorder(repeatBorder);
			
			mainPanel.add(startPanel, BorderLayout.NORTH);
			mainPanel.add(schedulePanel, BorderLayout.CENTER);
			
			// Add components
			readLikeSentenceLabel = new JLabel(this.theSchedule.toString());
			mainPanel.add(readLikeSentenceLabel, BorderLayout.SOUTH);
			schedulePanel.add(repeatPanel, BorderLayout.SOUTH);
			JPanel onceOnlyPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
			onceOnlyPanel.add(onceOnlyRB);
			schedulePanel.add(onceOnlyPanel, BorderLayout.NORTH);
					
	        // Setup the border
			Border mainBorder = BorderFactory.createEtchedBorder();
			mainPanel.setBorder(mainBorder);

			// rebuildPartOfValue casts getValue() to Schedule, so the stored value must be this
			// Schedule before any listener can fire.
			setValue(this.theSchedule);

			// Update the widgets & actually get the initial frequency
			updateWidgets();
			
			// Now we are really setup.  Enable/Disable the interval widgets
			maybeDisableIntervalWidgets();
	        
			// Add Listeners for their actions
	        RepeatListener repeatRadioListener = new RepeatListener();
			// Listeners are attached only after updateWidgets has filled the widgets, so that
			// initial setup does not trigger recalculateValue.
			repeatRB.addActionListener(repeatRadioListener);
			onceOnlyRB.addActionListener(repeatRadioListener);
			
	        IntervalListener intervalL = new IntervalListener();
	        intervalTextField.addKeyListener(intervalL);
	        intervalTextField.addFocusListener(intervalL);
	        intervalTextField.addActionListener(intervalL);
	        
	        // Create and set the property change listeners for the date editors	        
			this.firstScheduleDateEditor.addListener(new ScheduleDateListener());
			this.lastScheduleDateEditor.addListener(new ScheduleDateListener());
	        
			// Now the rest
	        this.intervalUnitJCombo.addItemListener(new OurItemListener());
	        this.untilRadio.addItemListener(new OurItemListener());
	        this.foreverRadio.addItemListener(new OurItemListener());
	        
		} catch (Throwable t) {
			Log.error("ScheduleEditPanel: ", t);
		}
    }
    
	/** Constructor */
    public ScheduleEditPanel(int rowNumber) {
    	// A default Schedule is turned into its string form and parsed again by the main
    	// constructor.
    	this((new Schedule()).toString(), rowNumber);
    }
    
    /** Update the dates to reflect the schedule date values. */
    private void updateDates() {
    	// Update the dates
		this.firstScheduleDate = this.theSchedule.getStartDate();
		// The end date may be null; resetDateEditorCancelValues handles that case.
		this.lastScheduleDate = this.theSchedule.getEndDate();
    	this.firstScheduleDateEditor.setValue(firstScheduleDate);
    	this.lastScheduleDateEditor.setValue(lastScheduleDate);
    	
    	// Enable/disable the interval widgets
		maybeDisableIntervalWidgets();
    }
    
    /** Return the interval 
     *
     * The interval is the query repeat interval.
     * @return The interval 
     */
    public int getInterval() {
    	// Blank text becomes "1" and is written back to the field. Text that does not parse,
    	// including numbers outside int range, resets the field to "1", clears the repeat button
    	// and returns 1.
    	try {
	    	String theText = this.intervalTextField.getText();
	    	if (theText.trim().equalsIgnoreCase("")) {
	    		theText = "1";
	    		this.intervalTextField.setText(theText);
	    	}
	    	
	    	return Integer.parseInt(theText);
	    	
    	} catch (Throwable t) {
    		onceOnlyRB.setSelected(true);
    		intervalTextField.setText("1");
    		return 1;
    	}
    }
    
    /** Return the interval units.
     *
     * The interval is the query repeat interval.
     * @return The interval units
     */
    public String getIntervalUnits() {
    	return this.intervalUnitJCombo.getSelectedItem().toString();
    }
    
    /** Return the date to start the schedule */
    public CalendarWrapper getFirstScheduleDateTime() {
    	// The date is read back by parsing the editor value's string form, so that form must be
    	// one CalendarWrapper.valueOf accepts.
    	String dateString = this.firstScheduleDateEditor.getValue().toString();
    	CalendarWrapper date = CalendarWrapper.valueOf(dateString);
    	return date;
    }
    
    /** Return the date to end the schedule */
    public CalendarWrapper getLastScheduleDateTime() {  	
    	String dateString = this.lastScheduleDateEditor.getValue().toString();
    	CalendarWrapper date = CalendarWrapper.valueOf(dateString);
    	return date;
    }
    
    /** Return the repeat val.
     * 
     * The repeat value will determine if the query is repeated.
     * @return The repeat.
     */
    public boolean getRepeat() {
    	return this.repeatRB.isSelected();
    }
    
    /** Return the forever val.
     *
     * The forever value will determine if the query is repeated forever.
     * @return The forever value.
     */
    public boolean isForever() {
    	// Forever counts only while the forever button is enabled, which
    	// maybeDisableIntervalWidgets ties to repeatRB being selected.
    	return (this.foreverRadio.isSelected() && this.foreverRadio.isEnabled());
    }
    
    ///////////////////////////////////////////////////////////////////////////
    // Private Methods
    ///////////////////////////////////////////////////////////////////////////
   
    /*
     * Get the property editor with the dialog box
     */
    private PropertyEditorWithDialog getPropertyEditorWithDialog(CalendarWrapper theDate, int rowNumber) {
		// Add a new property editor with dialog for the time to run the query
		boolean showTime = true;
		CalendarEditPanel widget = new CalendarEditPanel(theDate, showTime, "");
		
		// Get the new property editor
		Object cancelValue = theDate;
		// The cancel value is the same object passed as the starting value;
		// resetDateEditorCancelValues later replaces it after a committed change.
		PropertyEditorWithDialog editor = new PropertyEditorWithDialog(theDate, widget, getName(), cancelValue, true, rowNumber);
		
		return editor;
    }
    
    /** Recalculate our current value (the Schedule). */
    private void recalculateValue() {

    	// Update the Schedule value
		int interval = getInterval();
		theSchedule.setValue(getFirstScheduleDateTime(), getLastScheduleDateTime(), isForever(), getRepeat(), interval, getIntervalUnits());
		
		// Call to the PropertyEditor method
		super.setValue(theSchedule);
		
		// Update all our widgets
		updateWidgets();
		
    }
    
    /** Update the GUI widgets to reflect the current value. */
    private void updateWidgets() {
		// Update the dates
		updateDates();

		// Update the radio button
		if (this.repeatRB.isSelected() != this.theSchedule.isQueryRepeats()) {
			this.repeatRB.setSelected(theSchedule.isQueryRepeats());
		}
		
		// Update the interval text field
		String intervalText1 = this.intervalTextField.getText().trim();
		// For example, an interval of 15 gives "15", which is compared with the trimmed field
		// text.
		String intervalText2 = "" + this.theSchedule.getInterval();
		if (!intervalText1.equalsIgnoreCase(intervalText2)) {
			this.intervalTextField.setText(intervalText2);
		}

		// The combo for the interval
		String intervalUnit1 = ((String)intervalUnitJCombo.getSelectedItem()).trim();
		String intervalUnit2 = this.theSchedule.getRepeatIntervalUnits();
		if (!intervalUnit1.equalsIgnoreCase(intervalUnit2)) {
			intervalUnitJCombo.setSelectedItem(intervalUnit2);
		}
		
		// The end date radio button
		boolean isForever = this.theSchedule.isForever();
		// isForever() here is this panel's method, which also needs the button enabled; the local
		// is the schedule's own flag.
		if (isForever() != isForever) {
			this.foreverRadio.setSelected(isForever);
		}
        
		// Now we are really setup.  Enable/Disable the interval widgets
		maybeDisableIntervalWidgets();
		
		// Update the sentence 
    	readLikeSentenceLabel.setText(this.theSchedule.toString());
    }
    
    
    /** Disable the interval text, or combo. */
    private void maybeDisableIntervalWidgets() {
    	
    	// Get the value of the radio button
    	boolean checked = this.repeatRB.isSelected();
    	
    	// Enable/Disable the widgets
		intervalTextField.setEnabled(checked);
		intervalUnitJCombo.setEnabled(checked);
		this.untilLabel.setEnabled(checked);
		this.untilRadio.setEnabled(checked);
		this.foreverRadio.setEnabled(checked);
		
		// The date for the end of schedule
	    boolean isForever = this.foreverRadio.isSelected();
		if (checked && !isForever) {
			this.lastScheduleDateEditor.setEnabled(true);
		} else {
			this.lastScheduleDateEditor.setEnabled(false);
		}
    }
    
    /** Reset the date editor cancel values */
    private void resetDateEditorCancelValues() {
		// Cancel values are parsed from the string form of the schedule's dates. A null end date
		// gives a null cancel value.
		firstScheduleDateEditor.setCancelValue(
				CalendarWrapper.valueOf(theSchedule.getStartDate().toString()));
		
		CalendarWrapper theEnd = theSchedule.getEndDate();
		if (theEnd == null) {
			lastScheduleDateEditor.setCancelValue(null);
		} else {
			lastScheduleDateEditor.setCancelValue(
					CalendarWrapper.valueOf(theSchedule.getEndDate().toString()));
		}    	
    }
    
	/** Rebuild one part of the schedule */	
	private void rebuildPartOfValue(JComponent part) {
		// Only the interval text field is handled: it changes the current Schedule in place. Text
		// that does not parse sets the interval to 0, unlike getInterval, which uses 1.
		Schedule ourValue = (Schedule)getValue();
		if (part == intervalTextField) {
			int i = 0;
			
			// If it is an integer.
			try {
				i = Integer.parseInt(intervalTextField.getText());
			} catch (Throwable ignore) {
				i = 0;
			}
			ourValue.setInterval(i);
		}
		
		setValue(ourValue);

	}


    ///////////////////////////////////////////////////////////////////////////
    // Inner Classes needed for Event handling
    ///////////////////////////////////////////////////////////////////////////

	/** A class that will listen to the onceOnlyRB and repeatRB radio buttons */
	private class RepeatListener implements ActionListener {
        public void actionPerformed(ActionEvent e) {
        	recalculateValue();
        }
	}

	/** A class that will listen to the interval text field. */
	private class IntervalListener implements FocusListener, ActionListener, KeyListener {
        public void focusLost(FocusEvent e) {
     		rebuildPartOfValue(intervalTextField);
        }

        public void focusGained(FocusEvent e) {        
        }
    	
        /** Listener for the enter key. */
        public void actionPerformed(ActionEvent e) {
        	rebuildPartOfValue(intervalTextField);
        }

        public void keyTyped(KeyEvent e) {
        } 

        /**
         * keyPressed runs before the typed character reaches the field, so the value built here
         * does not yet include that keystroke. Focus loss or Enter picks it up.
         */
        public void keyPressed(KeyEvent e) {
    		rebuildPartOfValue(intervalTextField);
        } 
        
        public void keyReleased(KeyEvent e) {
        }

	}
	
    /** ScheduleDateListener listens to the value change of the two date IPropertyEditorListeners */
    private class ScheduleDateListener implements IPropertyEditorListener {
    	/** Property change */
    	public void propertyChange(Object newValue) {
    		// A change that is not being committed is recalculated, but the cancel values are left
    		// unchanged.
    		recalculateValue();
    	}
    	
    	/** Property change */
    	public void propertyChange(Object newValue, boolean comittingChange, int rowNumber) {
    		// Only committed changes reset the cancel values, so a cancel in the dialog goes back
    		// to the last committed date.
    		if (comittingChange == true) {
    			recalculateValue();

    			// Need to reset the cancel value
    			resetDateEditorCancelValues();
    		}
    	}
    }
    
	/** A class that will listen to the interval unit combo and the until/forever radio buttons */
	private class OurItemListener implements ItemListener {
        public void itemStateChanged(ItemEvent ie) {
        	recalculateValue();
        }
	}

}
