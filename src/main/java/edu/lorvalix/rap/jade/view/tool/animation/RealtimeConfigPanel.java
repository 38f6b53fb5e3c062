package edu.lorvalix.rap.jade.view.tool.animation;

import edu.lorvalix.rap.jade.appcore.JAMLocator;
import edu.lorvalix.rap.jade.controller.ControllerEvent;
import edu.lorvalix.rap.jade.controller.TimeController;
import edu.lorvalix.rap.jade.controller.TimeControllerListener;
import edu.lorvalix.rap.jade.util.VariableUnitTime;
import edu.lorvalix.rap.util.log.LoggerUtils;
import edu.lorvalix.rap.util.propertyEditor.DateEditPanel;
import edu.lorvalix.rap.util.propertyEditor.IPropertyEditorListener;
import edu.lorvalix.rap.util.propertyEditor.PropertyEditorWithDialog;
import edu.lorvalix.rap.util.swing.Formatter;
import edu.lorvalix.rap.util.time.CalendarWrapper;
import edu.lorvalix.rap.util.viewConfig.swing.SwingConfigSettingUtils;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

/********************************************************************************
 *  This is Panel which allows the user to configure realtime time controls     *
 ********************************************************************************/

public class RealtimeConfigPanel extends JPanel implements TimeControllerListener {
	private static final Logger        _log                                       = Logger.getLogger(RealtimeConfigPanel.class.getName());

	/**
	 * Set only by applyChanges, when at least one controller value was actually changed.
	 */
	private boolean                    _isDirty                                   = false;

	/** A list of the components in this panel. */
	List                               _components                                = new ArrayList();

	// strings used by this panel:

	private static final String        DATE_RANGE                                 = "Time window behavior when data are checked";
	private static final String        SELECTED_TIME                              = "Selected time behavior when data are checked";

	private static final String        UPDATE_PERIOD                              = "Check for new data every";
	private static final String        FIXED_START_TIME                           = "Beginning of window does not change";
	private static final String        FLOATING_DATE_RANGE                        = "Window is based around 'now'";
	private static final String        MAX_DATE_RANGE                             = "Maximum window size";
	private static final String        RELATIVE_START_TIME                        = "before 'now'";
	private static final String        RELATIVE_END_TIME                          = "after 'now'";

	private static final String        SELECTED_TIME_FIXED                        = "Don't change selected time";
	private static final String        SELECTED_TIME_NOW                          = "Select the current time ('now')";
	private static final String        SELECTED_TIME_OFFSET_NOW                   = "Select a time offset from 'now': ";

	/**
	 * Index 0 means before 'now'. applyChanges and initFromContext both rely on this order.
	 */
	private static String[]            RELATIVE_TIME_MODIFIERS                    = new String[2];
	static {
		RELATIVE_TIME_MODIFIERS[0] = "Before";
		RELATIVE_TIME_MODIFIERS[1] = "After";
	}

	private static String[] TIME_UNITS;
	static{
	    // hours, days, minutes
	    TIME_UNITS = new String[3];
	    // The combo order follows this array, so hours is the first unit in every time combo. The
	    // minute, hour and day units are the same ones optimize produces.
	    TIME_UNITS[0] = VariableUnitTime.getLabelForUnits(VariableUnitTime.HOURS_UNITS);
	    TIME_UNITS[1] = VariableUnitTime.getLabelForUnits(VariableUnitTime.DAYS_UNITS);
	    TIME_UNITS[2] = VariableUnitTime.getLabelForUnits(VariableUnitTime.MINUTES_UNITS);
	}

	// the selectable update periods, in milliseconds:
	private Interval                   INTERVALS[]                                = { new Interval(20000L, "20 Seconds"),
			new Interval(60000L, "1 Minute"), new Interval(120000L, "2 Minutes"), new Interval(180000L, "3 Minutes"),
			new Interval(240000L, "4 Minutes"), new Interval(300000L, "5 Minutes"), new Interval(600000L, "10 Minutes"),
			new Interval(900000L, "15 Minutes"), new Interval(1800000L, "30 Minutes"), new Interval(3600000L, "1 Hour"),
			new Interval(7200000L, "2 Hours"), new Interval(10800000L, "3 Hours")

	                                                                              };

	/**
	 * While true, reinit does not reload the fields, so controller events fired by this panel's
	 * own changes cannot overwrite the values still being applied.
	 */
	private boolean                    _inTheMiddleOfApplyingChanges              = false;

	/** The time controller that stores the real-time config data. **/
	private TimeController             _timeController;

	/** The combo box containing the different update periods. **/
	private JComboBox                  _updatePeriodsCombo                        = new JComboBox();

	/** The different types of modes in which to set the selected time. **/
	private JRadioButton               _fixedSelectedTimeBtn                      = new JRadioButton(
																					SELECTED_TIME_FIXED);
	private JRadioButton               _nowSelectedTimeBtn                        = new JRadioButton(
																					SELECTED_TIME_NOW);
	private JRadioButton               _nowOffsetSelectedTimeBtn                  = new JRadioButton(
																					SELECTED_TIME_OFFSET_NOW);
	private JTextField                 _nowOffsetSelectedTimeTextField            = new JTextField();
	private JComboBox                  _nowOffsetSelectedTimeUnitsCombo           = new JComboBox(TIME_UNITS);
	private JComboBox                  _nowOffsetTimeModifierCombo                = new JComboBox(RELATIVE_TIME_MODIFIERS);

	/** The different types of modes in which to set the date range. **/
	private JRadioButton               _fixedStartTimeBtn                         = new JRadioButton(
																					FIXED_START_TIME);
	private JRadioButton               _floatingStartDateBtn                      = new JRadioButton(
																					FLOATING_DATE_RANGE);

	/** The parameter values for the fixed default date range. **/
	private JPanel                     _dateRangePanel_fixedMode                  = new JPanel();

	/** The parameter values for the floating default date range. **/
	private JPanel                     _dateRangePanel_floatingMode               = new JPanel();

	/** The card layout that switches the fixed and floating panels. **/
	JPanel                             _cardPanel                                 = new JPanel (
																					new CardLayout());

	private JTextField                 _maxDateRangeTextField                     = new JTextField();
	private JComboBox                  _maxDateRangeCombo                         = new JComboBox(TIME_UNITS);

	/** The text field which represents how long before 'now' the window starts. **/
	private JTextField                 _relativeStartTextField                    = new JTextField();

	/** The combo box which represents what time unit to use for the window start. **/
	private JComboBox                  _relativeStartTimeCombo                    = new JComboBox(TIME_UNITS);

	/** The text field which represents how long after 'now' the window ends. **/
	private JTextField                 _relativeEndTextField                      = new JTextField();

	/** The combo box which represents what time unit to use for the window end. **/
	private JComboBox                  _relativeEndTimeCombo                      = new JComboBox(TIME_UNITS);

	private DateEditPanel              _startDateEditPanel;


	public RealtimeConfigPanel () {
		// An empty array shows all optional widgets.
		this(new boolean[0]);
	}

	public RealtimeConfigPanel (boolean[] showOptionalWidgets) {
		_components.clear();

		setBackground(Color.MAGENTA);

		// The first flag decides whether the selected-time section is added. An empty array shows
		// it.
		final boolean showChooseSelectedTime = showOptionalWidgets.length>0?showOptionalWidgets[0]:true;

		RealtimeConfigPanel.class.getClassLoader();
		URL selectedTimeJpg = null;


		// Create the Check for new data every: panel.

		JPanel updatePeriodPanel = new JPanel();
		updatePeriodPanel.add(new JLabel(UPDATE_PERIOD));
		// register for enabling/disabling
		register(_updatePeriodsCombo);

		updatePeriodPanel.add(_updatePeriodsCombo);
		updatePeriodPanel.setAlignmentX(JComponent.LEFT_ALIGNMENT);

		// create the button group stuff:

		ButtonGroup selectedTimeGroup = new ButtonGroup();
		selectedTimeGroup.add(_nowSelectedTimeBtn);
		selectedTimeGroup.add(_fixedSelectedTimeBtn);
		selectedTimeGroup.add(_nowOffsetSelectedTimeBtn);

		register(_nowSelectedTimeBtn);
		register(_fixedSelectedTimeBtn);
		register(_nowOffsetSelectedTimeBtn);

		_nowOffsetSelectedTimeTextField.setColumns(3);
		JPanel nowOffsetPanel = new JPanel(new FlowLayout(10, 0, 5));
		nowOffsetPanel.add(_nowOffsetSelectedTimeBtn);
		nowOffsetPanel.add(_nowOffsetSelectedTimeTextField);
		nowOffsetPanel.add(_nowOffsetSelectedTimeUnitsCombo);
		nowOffsetPanel.add(_nowOffsetTimeModifierCombo);
		nowOffsetPanel.add(new JLabel("'now'"));
		register(_nowOffsetSelectedTimeBtn);
		register(_nowOffsetSelectedTimeTextField);
		register(_nowOffsetSelectedTimeUnitsCombo);
		register(_nowOffsetTimeModifierCombo);

		JPanel fixedSelectedTimePanel = new JPanel(new BorderLayout());
		fixedSelectedTimePanel.add(_fixedSelectedTimeBtn, BorderLayout.WEST);
		if (null != selectedTimeJpg) {
			JLabel selectedTimeIcon = new JLabel(new ImageIcon(selectedTimeJpg));
			fixedSelectedTimePanel.add(selectedTimeIcon, BorderLayout.CENTER);
		}
		register(_fixedSelectedTimeBtn);

		JPanel selectedTimePanel = null;
		if (showChooseSelectedTime) {
			JPanel radioPanel = new JPanel(new BorderLayout());

			radioPanel.add(_nowSelectedTimeBtn, BorderLayout.NORTH);
			radioPanel.add(fixedSelectedTimePanel, BorderLayout.CENTER);
			radioPanel.add(nowOffsetPanel, BorderLayout.SOUTH);
			register(_nowSelectedTimeBtn);

			selectedTimePanel = new JPanel();
			selectedTimePanel.setBorder(BorderFactory.createTitledBorder(SELECTED_TIME));
			selectedTimePanel.add(radioPanel);

		}

		// create the date range param panel:

		ButtonGroup startDateModeGroup = new ButtonGroup();
		startDateModeGroup.add(_fixedStartTimeBtn);
		startDateModeGroup.add(_floatingStartDateBtn);

		_fixedStartTimeBtn.addActionListener(new RealtimeModeListener());
		_floatingStartDateBtn.addActionListener(new RealtimeModeListener());

		JPanel radioPanel = new JPanel(new FlowLayout());
		radioPanel.add(_fixedStartTimeBtn);
		radioPanel.add(_floatingStartDateBtn);
		register(_fixedStartTimeBtn);
		register(_floatingStartDateBtn);

		JPanel dateRangeModePanel = new JPanel(new BorderLayout());
		dateRangeModePanel.setBorder(BorderFactory.createTitledBorder(DATE_RANGE));
		dateRangeModePanel.add(radioPanel, BorderLayout.NORTH);

		// set up the values to use for the fixed-mode date range:

		_dateRangePanel_fixedMode.setLayout(new GridLayout(2, 1, 1, 1));

		_startDateEditPanel = new DateEditPanel(new CalendarWrapper(), "Start Date-Time");
		JPanel temporaryPanel = new JPanel(new FlowLayout());
		temporaryPanel.add(new JLabel("Beginning of window:"));
		temporaryPanel.add(_startDateEditPanel);
		_dateRangePanel_fixedMode.add(temporaryPanel);
		register(_startDateEditPanel);

		_maxDateRangeTextField.setColumns(3);
		temporaryPanel = new JPanel(new FlowLayout());
		temporaryPanel.add(new JLabel(MAX_DATE_RANGE + ":"));
		temporaryPanel.add(_maxDateRangeTextField);
		temporaryPanel.add(_maxDateRangeCombo);
		_dateRangePanel_fixedMode.add(temporaryPanel);
		register(_maxDateRangeTextField);
		register(_maxDateRangeCombo);

		// set up the values to use for the floating-mode date range:

		_dateRangePanel_floatingMode.setLayout(new GridLayout(2, 1, 1, 1));

		_relativeStartTextField.setColumns(3);
		temporaryPanel = new JPanel(new FlowLayout());
		temporaryPanel.add(new JLabel("Beginning of window is"));
		temporaryPanel.add(_relativeStartTextField);
		temporaryPanel.add(_relativeStartTimeCombo);
		temporaryPanel.add(new JLabel(RELATIVE_START_TIME));
		_dateRangePanel_floatingMode.add(temporaryPanel);
		register(_relativeStartTextField);
		register(_relativeStartTimeCombo);

		_relativeEndTextField.setColumns(3);
		temporaryPanel = new JPanel(new FlowLayout());
		temporaryPanel.add(new JLabel("End of window is"));
		temporaryPanel.add(_relativeEndTextField);
		temporaryPanel.add(_relativeEndTimeCombo);
		temporaryPanel.add(new JLabel(RELATIVE_END_TIME));
		_dateRangePanel_floatingMode.add(temporaryPanel);
		register(_relativeEndTextField);
		register(_relativeEndTimeCombo);

		// create the card panel which toggles the fixed and floating panel:

		_cardPanel = new JPanel(new CardLayout());
		// Cards are switched with first and last, not by name, so FIXED must stay first and
		// FLOATING last.
		_cardPanel.add(_dateRangePanel_fixedMode, "FIXED");
		_cardPanel.add(_dateRangePanel_floatingMode, "FLOATING");

		dateRangeModePanel.add(_cardPanel, BorderLayout.CENTER);

		// assemble the entire panel, north: update periods, south: date ranges

		setLayout(new BorderLayout());
		add(updatePeriodPanel, BorderLayout.NORTH);
		add(dateRangeModePanel, BorderLayout.SOUTH);
		if (null != selectedTimePanel) {
			add(selectedTimePanel, BorderLayout.CENTER);
		}
		// No time controller is set yet while the constructor runs, so this returns at once. The
		// fields stay unloaded until initFromContext runs again through reinit.
		initFromContext();
	}

	/**
	 * Apply the changes which are done in this window to the time controller. Issues error dialogs if
	 * there are non-numeric characters in any of the boxes which should have a number.
	 * 
	 * @return true if the changes were successful, false otherwise
	 */
	public boolean applyChanges () {
		// don't let anything update the dialog
		_inTheMiddleOfApplyingChanges = true;

		// Dirty only reports whether this call changed the controller. A rejected input returns
		// false with the flag cleared.
		setDirty(false);
		// first parse all of the periods of time using the units in each combo box
		VariableUnitTime maxDateRange = null;
		try {
			maxDateRange = getTime(_maxDateRangeTextField.getText(), (String) _maxDateRangeCombo
					.getSelectedItem());
		} catch (Exception e) {
			LoggerUtils.logStackTrace(_log, e);
			SwingConfigSettingUtils.showErrorDialog(_maxDateRangeTextField.getText()
					+ " is not a valid '" + MAX_DATE_RANGE + "' value.");
			_inTheMiddleOfApplyingChanges = false;
			return false;
		}
		VariableUnitTime relStartTime = null;
		try {
			relStartTime = getTime(_relativeStartTextField.getText(), (String) _relativeStartTimeCombo
					.getSelectedItem());
		} catch (Exception e) {
			LoggerUtils.logStackTrace(_log, e);

			// IF we get here, then the value entered for the Start time is not a valid number.
			SwingConfigSettingUtils.showErrorDialog(_relativeStartTextField.getText()
					+ " is not a valid '" + RELATIVE_START_TIME + "' value.");
			_inTheMiddleOfApplyingChanges = false;
			return false;
		}
		VariableUnitTime relEndTime = null;
		try {
			relEndTime = getTime(_relativeEndTextField.getText(), (String) _relativeEndTimeCombo
					.getSelectedItem());
		} catch (Exception e) {
			LoggerUtils.logStackTrace(_log, e);
			SwingConfigSettingUtils.showErrorDialog(_relativeEndTextField.getText()
					+ " is not a valid '" + RELATIVE_END_TIME + "' value.");
			_inTheMiddleOfApplyingChanges = false;
			return false;
		}
		// display an error dialog if the window size is not positive
		if (maxDateRange.getSecondsValue()<=0L || (relEndTime.getSecondsValue()==0L && relStartTime.getSecondsValue()==0L)) {
			SwingConfigSettingUtils
					.showErrorDialog(DATE_RANGE+" must be greater than zero.");
			_inTheMiddleOfApplyingChanges = false;
			return false;
		}

		// check the max with the max allowed
		if ((_fixedStartTimeBtn.isSelected() && maxDateRange.getSecondsValue() > _timeController
				.getMaxAllowedTimeRange().getSecondsValue())
				|| (_floatingStartDateBtn.isSelected() && relEndTime.getSecondsValue()
						+ relStartTime.getSecondsValue() > _timeController.getMaxAllowedTimeRange()
						.getSecondsValue())) {
			SwingConfigSettingUtils.showErrorDialog(DATE_RANGE + " cannot be greater than "
					+ _timeController.getMaxAllowedTimeRange());
			_inTheMiddleOfApplyingChanges = false;
			return false;
		}
		// The offset field is parsed whichever selected-time mode is chosen, so it must hold a
		// whole number even when the offset is not used.
		VariableUnitTime offsetTime = null;
		try {
			offsetTime = getTime(_nowOffsetSelectedTimeTextField.getText(),
					(String) _nowOffsetSelectedTimeUnitsCombo.getSelectedItem());
		} catch (Exception e) {
			LoggerUtils.logStackTrace(_log, e);
			SwingConfigSettingUtils.showErrorDialog(_nowOffsetSelectedTimeTextField.getText()
					+ " is not a valid '" + SELECTED_TIME_OFFSET_NOW + "' value.");
			_inTheMiddleOfApplyingChanges = false;
			return false;
		}
		// "Before" 'now' is stored as a negative offset
		if (_nowOffsetTimeModifierCombo.getSelectedIndex() == 0) {
			// Taking the absolute value first means a negative number typed with "Before" still
			// gives a negative offset. With "After", the typed sign is kept as entered.
			offsetTime.setValue(-Math.abs(offsetTime.getValue()));
		}

		// if all works, then change the time controller's data to the
		// new values

		// apply each value only if it differs from the current one
		if (offsetTime.getMillisecondsValue() != _timeController.getSelectedTimeOffset()
				.getMillisecondsValue()) {
			_timeController.setSelectedTimeOffset(offsetTime);
			setDirty(true);
		}
		if (maxDateRange.getMillisecondsValue() != _timeController.getMaxDateRange()
				.getMillisecondsValue()) {
			_timeController.setMaxDateRange(maxDateRange);
			setDirty(true);
		}
		if (relStartTime.getMillisecondsValue() != _timeController.getUpdateBeforeNow()
				.getMillisecondsValue()) {
			_timeController.setUpdateBeforeNow(relStartTime);
			setDirty(true);
		}
		if (relEndTime.getMillisecondsValue() != _timeController.getUpdateAfterNow()
				.getMillisecondsValue()) {
			_timeController.setUpdateAfterNow(relEndTime);
			setDirty(true);
		}
		// apply the update period (the intervals are in milliseconds)
		Interval interval = (Interval) _updatePeriodsCombo.getSelectedItem();
		// The combo entry's milliseconds are turned into the new update period. Unlike the fields
		// above, it is compared with equals.
		VariableUnitTime newUpdatePeriod = new VariableUnitTime(interval._interval,
				VariableUnitTime.MS_UNITS);
		if (!newUpdatePeriod.equals(_timeController.getUpdatePeriod())) {
			_timeController
					.setUpdatePeriod(new VariableUnitTime(interval._interval,
							VariableUnitTime.MS_UNITS));
			setDirty(true);
		}

		// now configure mode:
		String selTimeMode = "";
		if (_fixedSelectedTimeBtn.isSelected()) {
			selTimeMode = "fixed";
		} else if (_nowSelectedTimeBtn.isSelected()) {
			selTimeMode = "alwaysNow";
		} else {
			selTimeMode = "offset";
		}
		if (!selTimeMode.equals(_timeController.getSelectedTimeMode())) {
			_timeController.setSelectedTimeMode(selTimeMode);
			setDirty(true);
		}

		// now configure fixed date:
		if (_fixedStartTimeBtn.isSelected() != _timeController.isUpdateStartTimeFixed()) {
			_timeController.setUpdateStartTimeFixed(_fixedStartTimeBtn.isSelected());
			setDirty(true);
		}
		// The panel's date is treated as seconds: the controller's milliseconds are divided by
		// 1000 to compare and the panel value is multiplied by 1000 to store. Integer division
		// drops the sub-second part, so a difference under one second is never applied.
		if (_startDateEditPanel.getDate().getTime() != _timeController.getFixedStartTime().getTime()/1000) {
			_timeController.setFixedStartTime(new Date(_startDateEditPanel.getDate().getTime()*1000));
			setDirty(true);
		}

		// The flag must be cleared before reinit, or reinit would skip the reload. The reload
		// shows the stored values in optimized units.
		_inTheMiddleOfApplyingChanges = false;
		// re-initialize to make sure everything is a good number, and not 60 sec = 1 min, etc.
		reinit();

		return true;
	}

	public TimeController getTimeController () {
		return _timeController;
	}

	/**
	 * tc must not be null: its time zone is read before the try block. A failure while
	 * re-registering with the managers is only logged, and the controller stays set.
	 */
	public void setTimeController (TimeController tc) {
		_timeController = tc;
		_startDateEditPanel.setDisplayTimeZone(tc.getDisplayTimeZone().getID());
		try {
            // Removal comes before adding so that setting a controller again does not stack a
            // second registration of this panel.
            JAMLocator.getJAMLocator().getJAM(tc.getJAMId()).getStateManager().removeManagedComponent(this);
            JAMLocator.getJAMLocator().getJAM(tc.getJAMId()).getCursorManager().removeManagedComponent(this);
            JAMLocator.getJAMLocator().getJAM(tc.getJAMId()).getStateManager().addManagedComponent(this);
            JAMLocator.getJAMLocator().getJAM(tc.getJAMId()).getCursorManager().addManagedComponent(this);
        } catch (Exception ex) {
            LoggerUtils.logStackTrace(_log, ex);
        }
	}

	// initialize this panel's values to the ones from the time controller
	private void initFromContext () {
		if (_timeController==null) {
			return;
		}

		// the update period combo box
		_updatePeriodsCombo.removeAllItems();
		// The combo is emptied and refilled, so it selects the first added item, 20 Seconds. If
		// the controller's period matches no interval exactly, that stays selected, and the next
		// applyChanges stores 20 seconds.
		for (int i = 0; i < INTERVALS.length; i++) {
			_updatePeriodsCombo.addItem(INTERVALS[i]);
			// find it and select the right one in the combo box
			if (INTERVALS[i]._interval == _timeController.getUpdatePeriod()
					.getMillisecondsValue()) {
				_updatePeriodsCombo.setSelectedItem(INTERVALS[i]);
			}
		}

		// selected time mode
		String selectedTimeMode = _timeController.getSelectedTimeMode();
		// The selected mode must not be null. Any value other than "fixed" or "offset" selects the
		// 'now' button.
		if (selectedTimeMode.equals("fixed")) {
			_fixedSelectedTimeBtn.setSelected(true);
		} else if (selectedTimeMode.equals("offset")) {
			_nowOffsetSelectedTimeBtn.setSelected(true);
		} else {
			_nowSelectedTimeBtn.setSelected(true);
		}
		// selected time offset
		VariableUnitTime selectedTimeOffset = optimize(_timeController.getSelectedTimeOffset());
		_nowOffsetSelectedTimeTextField.setText(Long.toString(Math.abs(selectedTimeOffset.getValue())));
		// The units name must equal one of the TIME_UNITS labels. A non-editable JComboBox ignores
		// an item it does not hold and keeps its previous units.
		_nowOffsetSelectedTimeUnitsCombo.setSelectedItem(selectedTimeOffset.getUnitsName());
		// Index 0 of RELATIVE_TIME_MODIFIERS is "Before", used for negative offsets. A zero offset
		// is shown as "After".
		int beforeOrAfterIndex = 0;
		if (selectedTimeOffset.getValue()<0) {
			beforeOrAfterIndex = 0;
		} else {
			beforeOrAfterIndex = 1;
		}
		_nowOffsetTimeModifierCombo.setSelectedIndex(beforeOrAfterIndex);

		// the date range mode
		_fixedStartTimeBtn.setSelected(_timeController.isUpdateStartTimeFixed());
		_floatingStartDateBtn.setSelected(!_timeController.isUpdateStartTimeFixed());

		// the fixed values
		Date fixedStartTime = _timeController.getFixedStartTime();
		// The start time is written in UTC with its zone and parsed back into a CalendarWrapper.
		// The display time zone is set on the edit panel separately.
		String startString = Formatter.toString(fixedStartTime, "UTC", Locale.US, "yyyy-MM-dd, HH:mm:ss z");
		CalendarWrapper startCal = CalendarWrapper.valueOf(startString);
		startCal.setShowTimeZone(true);

		_startDateEditPanel.setDate(startCal);
		VariableUnitTime maxDateRange = optimize(_timeController.getMaxDateRange());
		_maxDateRangeTextField.setText(Long.toString(maxDateRange.getValue()));
		_maxDateRangeCombo.setSelectedItem(maxDateRange.getUnitsName());

		// the floating values
		VariableUnitTime relativeStartRange = optimize(_timeController.getUpdateBeforeNow());
		_relativeStartTextField.setText(Long.toString(relativeStartRange.getValue()));
		_relativeStartTimeCombo.setSelectedItem(relativeStartRange.getUnitsName());
		VariableUnitTime relativeEndRange = optimize(_timeController.getUpdateAfterNow());
		_relativeEndTextField.setText(Long.toString(relativeEndRange.getValue()));
		_relativeEndTimeCombo.setSelectedItem(relativeEndRange.getUnitsName());

		// Now make sure that the right panel is showing for the date range mode,
		// ie) behave as if the RealtimeModeListener was called
		toggleDateRangeComponents();
	}

	// Re-initialize all of the boxes which could have changed in the time controller. Called
	// whenever an outside source could have changed something.
	public void reinit () {
		if (!_inTheMiddleOfApplyingChanges) {
			initFromContext();
		}
		// otherwise this panel is changing the time controller itself,
		// so there is nothing to reload.
	}

	/**
	 * This method is called whenever something in the panel which would affect the visible
	 * components changes. It is used specifically to toggle the date range stuff.
	 */
	private void toggleDateRangeComponents () {
		// Chooses the card from the fixed button alone. When the fixed button is not selected, the
		// floating card is shown.
		if (_fixedStartTimeBtn.isSelected()) {
			((CardLayout) _cardPanel.getLayout()).first(_cardPanel);
		} else {
			((CardLayout) _cardPanel.getLayout()).last(_cardPanel);
		}
	}

	// parse a number string and a units label into a VariableUnitTime
	private VariableUnitTime getTime (String longValueStr, String timeUnitLabel) throws Exception {
		// Long.parseLong rejects empty text, spaces and decimals, and the caller turns that into
		// an error dialog. Negative numbers pass here.
		VariableUnitTime time = new VariableUnitTime();
		time.setValue(Long.parseLong(longValueStr));
		time.setUnits(VariableUnitTime.getUnitsForLabel(timeUnitLabel));
		return time;
	}

	// Optimize this variableunittime so that it doesn't say "60 minutes"
	// but instead "1 hour".
	// This is a helper method for the times displayed.
	private VariableUnitTime optimize (VariableUnitTime vut) {
		// only minutes, hours and days are converted
		if (vut.getUnits() != VariableUnitTime.MINUTES_UNITS
				&& vut.getUnits() != VariableUnitTime.HOURS_UNITS
				&& vut.getUnits() != VariableUnitTime.DAYS_UNITS) {
			return vut;
		}
		vut = new VariableUnitTime(vut.getValue(), vut.getUnits());

		// A nonzero value that rounds below one minute is forced to 1 minute; zero stays zero.
		// Examples: 120 minutes becomes 2 hours,
		// 2880 minutes becomes 2 days, 90 minutes stays 90 minutes, and -180 minutes becomes -3
		// hours.
		double minutesValue = vut.getMinutesValue();
		int sign = minutesValue >= 0 ? 1 : -1;
		minutesValue = Math.abs(minutesValue);
		long integerMinutes = Math.round(minutesValue);
		if (integerMinutes < 1 && minutesValue > 0) {
			integerMinutes = 1l;
		}
		if ((integerMinutes % (24 * 60)) == 0) {
			// if it's evenly divisible by a number of days,
			// then represent it that way!
			vut.setUnits(VariableUnitTime.DAYS_UNITS);
			vut.setValue((integerMinutes / (24 * 60)) * sign);
		} else if ((integerMinutes % 60) == 0) {
			// if it's evenly divisible by a number of hours,
			// then represent it that way!
			vut.setUnits(VariableUnitTime.HOURS_UNITS);
			vut.setValue((integerMinutes / 60) * sign);
		} else {
			vut.setUnits(VariableUnitTime.MINUTES_UNITS);
			vut.setValue(integerMinutes * sign);
		}
		return vut;
	}

	/**
	 * @return whether or not one or more of the time parameters has been changed.
	 */
	public boolean isDirty () {
		return _isDirty;
	}

	private void setDirty (boolean dirty) {
		_isDirty = dirty;
	}

	/**
	 * A component registered twice is only enabled or disabled twice.
	 */
	private void register (JComponent component) {
		_components.add(component);
	}

	/**
	 * Affects only registered components. Labels and borders keep their state.
	 */
	public void setEnabledAll (boolean enable) {
		// enable/disable the whole panel.
		for (Iterator i = _components.iterator(); i.hasNext();) {
			((JComponent) i.next()).setEnabled(enable);
		}
	}

	/**
	 * Combo entry pairing a period in milliseconds with its label. toString supplies the text the
	 * combo shows.
	 */
	private class Interval {
		public long   _interval = 0;
		public String _descrip  = "";

		public Interval (long interval, String descrip) {
			_interval = interval;
			_descrip = descrip;
		}

		@Override
		public String toString () {
			return _descrip;
		}
	}

	/**
	 * Ignored while applyChanges is running, through reinit.
	 */
	public void currentTimeRangeChanged (ControllerEvent e) {
		reinit();
	}

	public void minMaxTimeRangeChanged (ControllerEvent e) {
		reinit();
	}

	/************* Listeners for this class ********/

	/*********************************************************************************************
	 * Listener for the real-time mode toggle. <br>
	 * Shows the date range panel for the selected mode.
	 ********************************************************************************************/
	private class RealtimeModeListener implements ActionListener {
		public void actionPerformed (ActionEvent e) {
			 toggleDateRangeComponents();
		}
	}

	/*********************************************************************************************
	 * Listener for the cancel event. <br>
	 * Sets everything to the values in the time controller, since it is the model and holds all the
	 * data.
	 ********************************************************************************************/
	private class CancelListener implements ActionListener {
		/**
		 * Discards unapplied edits by reloading every field from the time controller.
		 */
		public void actionPerformed (ActionEvent e) {
			// set the values back:
			reinit();
		}
	}

    @Override
    public void modeChanged(ControllerEvent e) {
    }

    @Override
    public void displayTimeZoneChanged(ControllerEvent e) {
    }

	protected class TimeAnimatorDateListener implements IPropertyEditorListener {

		private CalendarWrapper           _editable;
		private PropertyEditorWithDialog _editor;

		public TimeAnimatorDateListener(CalendarWrapper editable, PropertyEditorWithDialog editor) {
			_editable = editable;
			_editor = editor;
		}

		public void propertyChange (Object newValue) {
			// The single-argument form always commits, with row 0.
			propertyChange(newValue, true, 0);
		}

		/*
		 * Copies the new value into the edited calendar and, when committing,
		 * makes it the editor's cancel value.
		 */
		public void propertyChange (Object newValue, boolean comittingChange, int rowNumber) {
			boolean goodValue = false;
			if (newValue instanceof CalendarWrapper) {
				CalendarWrapper newCal = (CalendarWrapper) newValue;
				_editable.set(newCal);
				goodValue = true;
			}
			if (newValue instanceof String) {
				// Blank text is ignored: neither the calendar nor the cancel value changes.
				if (((String) newValue).trim().length() == 0) {
					return;
				}
				CalendarWrapper newCal = CalendarWrapper.valueOf((String) newValue);
				_editable.set(newCal);
				goodValue = true;
			}

			// A copy becomes the cancel value, so later edits to the edited calendar do not change
			// what cancel restores.
			if (goodValue && comittingChange) {
				CalendarWrapper cancelCal = new CalendarWrapper();
				cancelCal.set(_editable);

				_editor.setCancelValue(cancelCal);
			}

		}
	}
}
