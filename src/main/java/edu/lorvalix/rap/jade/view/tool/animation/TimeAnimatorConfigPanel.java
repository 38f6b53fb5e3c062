package edu.lorvalix.rap.jade.view.tool.animation;

import edu.lorvalix.rap.jade.appcore.JAMLocator;
import edu.lorvalix.rap.jade.controller.ControllerEvent;
import edu.lorvalix.rap.jade.controller.TimeController;
import edu.lorvalix.rap.jade.controller.TimeControllerListener;
import edu.lorvalix.rap.jade.controller.animation.TimeAnimationController;
import edu.lorvalix.rap.jade.controller.command.HourGlassCommand;
import edu.lorvalix.rap.jade.controller.command.JadeCommand;
import edu.lorvalix.rap.jade.util.Interval;
import edu.lorvalix.rap.jade.util.JadeTimeRange;
import edu.lorvalix.rap.jade.util.VariableUnitTime;
import edu.lorvalix.rap.util.log.LoggerUtils;
import edu.lorvalix.rap.util.log.RapLogLevel;
import edu.lorvalix.rap.util.propertyEditor.CalendarEditPanel;
import edu.lorvalix.rap.util.propertyEditor.DateEditPanel;
import edu.lorvalix.rap.util.propertyEditor.IPropertyEditorListener;
import edu.lorvalix.rap.util.propertyEditor.PropertyEditorWithDialog;
import edu.lorvalix.rap.util.time.CalendarWrapper;
import edu.lorvalix.rap.util.viewConfig.swing.SwingConfigSettingUtils;
import edu.lorvalix.rap.util.widget.Clock;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Date;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * Tabbed panel that edits the time controller (mode, archive range, tick interval, snapping) and
 * the animation (frame interval, delay, dwell). Edits reach the controllers only when Apply is
 * pressed.
 */
public class TimeAnimatorConfigPanel extends JPanel implements TimeControllerListener, ActionListener
{
	private static final Logger _log = Logger.getLogger(TimeAnimatorConfigPanel.class.getName());
	
	private static final int MAX_NUM_FRAMES = 92;

	private static final String TIME_TAB = "Time";
	private static final String ANIMATION_TAB = "Animation";

	private static final String DELAY_PROPERTY = "Delay Between Frames";
	private static final String DWELL_PROPERTY = "Dwell at End of Loop";

	private static final String MILLISEC_PROPERTY = "millisec";
	private static final String CURRENT_TIME = " Current Time: ";
	private static final String START_TIME = " Start Time: ";
	private static final String END_TIME = " End Time: ";

	private static final String REALTIME_MODE = "Realtime Mode";
	private static final String ARCHIVE_MODE = "Archive Mode";
	
	// set true while applyChangesAndExit() is running so reinit() does nothing
	private boolean _inTheMiddleOfApplyingChanges = false;

	private JPanel _currentModeCardPanel = new JPanel(new CardLayout());
	private TimeAnimationController _animController = null;

	private JComboBox _frameIntervalsCombo = new JComboBox();
	private JLabel _frameCountText = new JLabel();

	private JTextField _delayTextField = new JTextField();
	private JTextField _dwellTextField = new JTextField();

	private JComboBox _tickIntervalsCombo = new JComboBox();

	private JCheckBox _snappingCheckbox = new JCheckBox();

	private JRadioButton _realTimeModeRadioBtn = new JRadioButton(REALTIME_MODE);
	private JRadioButton _archiveModeRadioBtn = new JRadioButton(ARCHIVE_MODE);

	private RealtimeConfigPanel _realtimePanel = new RealtimeConfigPanel();

	private JPanel _archivePanel = new JPanel();
	private DateEditPanel _startDateEditPanel;
	private DateEditPanel _endDateEditPanel;

	private Clock _clock;
	
	public TimeAnimatorConfigPanel()
	{
	  JTabbedPane tabbedPane = new JTabbedPane();
	  JPanel timeTabPanel = new JPanel(new BorderLayout());
	  JPanel animationTabPanel = new JPanel();
	  JPanel temporaryPanel;
	  
	  // Time Tab
	  timeTabPanel.setName(TIME_TAB);
	  JPanel alwaysVisiblePanel = new JPanel();
	  
	  // Three rows: clock, snapping with tick interval, and the mode toggle.
	  alwaysVisiblePanel.setLayout(new GridLayout(3, 1, 1, 1));
	  alwaysVisiblePanel.setAlignmentX(0.0F);

	  // upper panel
	  // X X X C O N F I G   P A N E L
	  // C u r r e n t   T i m e   Clock   B o o l e a n   C h o i c e
	  // X X X X X X X X X X

	  // Current Time
	  _clock = new Clock();
	  // temporary panel to enforce spacing:
	  temporaryPanel = new JPanel(new FlowLayout());
	  temporaryPanel.add(new JLabel(CURRENT_TIME));
	  temporaryPanel.add(_clock);
	  alwaysVisiblePanel.add(temporaryPanel);

	  // Snap to time window interval? (boolean)
	  temporaryPanel = new JPanel(new FlowLayout());
	  temporaryPanel.add(new JLabel("Snap Selected Time To Ticks"));
	  temporaryPanel.add(_snappingCheckbox);

      // X X X C O N F I G   P A N E L
	  // L e n g t h   o f   T i c k   C h o i c e  (pulldown)
	  // X X X X X X X X X X
	  temporaryPanel.add(new JLabel("Tick Interval"));
	  temporaryPanel.add(_tickIntervalsCombo);
	  alwaysVisiblePanel.add(temporaryPanel);

      // X X X C O N F I G   P A N E L
	  // Real Time Mode   Archive Mode         (toggle)
	  // RealTime Configuration Panel           (goes away in archive mode)
	  // - OR -
      // Archive Time Mode   Realtime Mode         (toggle)
	  // Archive Configuration Panel            (goes away in RealTime mode)
	  
	  // realtime mode/archive mode toggle buttons
	  ButtonGroup modeGroup = new ButtonGroup();
	  modeGroup.add(_realTimeModeRadioBtn);
	  _realTimeModeRadioBtn.setAlignmentX(0.0F);
	  // Both mode buttons only swap the visible card; the mode itself changes on Apply.
	  _realTimeModeRadioBtn.addActionListener(new TimeModeListener());
	  modeGroup.add(_archiveModeRadioBtn);
	  _archiveModeRadioBtn.setAlignmentX(1.0F);
	  _archiveModeRadioBtn.addActionListener(new TimeModeListener());

	  JPanel archiveRealtimePanel = new JPanel(new FlowLayout());
	  archiveRealtimePanel.add(new JLabel("Set current mode:"));
	  archiveRealtimePanel.add(_archiveModeRadioBtn);
	  archiveRealtimePanel.add(_realTimeModeRadioBtn);
	  alwaysVisiblePanel.add(archiveRealtimePanel);      

	  // Start Time and End Time:
	  _startDateEditPanel = new DateEditPanel(new CalendarWrapper(), "Start Date-Time");
	  _endDateEditPanel = new DateEditPanel(new CalendarWrapper(), "End Date-Time");

	  // build archive panel first
	  _archivePanel.setLayout(new BorderLayout());

	  temporaryPanel = new JPanel(new FlowLayout());
	  temporaryPanel.add(new JLabel(START_TIME));
	  temporaryPanel.add(_startDateEditPanel);
	  _archivePanel.add(temporaryPanel, BorderLayout.NORTH);
  
	  temporaryPanel = new JPanel(new FlowLayout());
	  temporaryPanel.add(new JLabel(END_TIME));
	  temporaryPanel.add(_endDateEditPanel);
	  _archivePanel.add(temporaryPanel, BorderLayout.CENTER);
	  
	  // swappable panels, archive and realtime
	  _currentModeCardPanel.setBorder(BorderFactory.createLoweredBevelBorder());
	  // Card order matters: toggleCardPanels() shows first() for archive and last() for realtime.
	  _currentModeCardPanel.add(_archivePanel, ARCHIVE_MODE);
	  _currentModeCardPanel.add(_realtimePanel, REALTIME_MODE);
	  
	  timeTabPanel.add(alwaysVisiblePanel, BorderLayout.NORTH);
	  timeTabPanel.add(_currentModeCardPanel, BorderLayout.CENTER);
	  tabbedPane.add(timeTabPanel);
	  
	  // Animation Tab
	  animationTabPanel.setLayout(new BoxLayout(animationTabPanel, BoxLayout.PAGE_AXIS));
	  animationTabPanel.setName(ANIMATION_TAB);
	  tabbedPane.add(animationTabPanel);

	  _delayTextField.setColumns(6);

	  temporaryPanel = new JPanel(new GridLayout(4,1));
	  temporaryPanel.setAlignmentX(0.0F);

	  // X X X A N I M A T I O N   T A B
	  // F r a m e  I n t e r v a l      D e l a y
	  // X X X X X X X

	  // Frame Count (a Label which is set from setFrameCountText method)
      JPanel frameCountPanel = new JPanel();
      frameCountPanel.setLayout(new BorderLayout());
	  frameCountPanel.add(new JLabel("Frame count (estimated)"), BorderLayout.WEST);
	  frameCountPanel.add(_frameCountText, BorderLayout.EAST);
	  
	  // Frame Interval (Pull down choice)
	  _frameIntervalsCombo.addActionListener(this);
	  JPanel frameIntervalsPanel = new JPanel();
	  frameIntervalsPanel.setLayout(new BorderLayout());
	  frameIntervalsPanel.add(new JLabel("Frame interval (minutes)"), BorderLayout.WEST);
	  frameIntervalsPanel.add(_frameIntervalsCombo, BorderLayout.EAST);

	  // Frames panel, which contains the above two panels

      JPanel animFramesPanel = new JPanel();
	  animFramesPanel.setLayout( new BorderLayout());
      animFramesPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(),  "Frames"));
      animFramesPanel.setAlignmentX(0.0F);
	  animFramesPanel.add(frameCountPanel,BorderLayout.NORTH);
	  animFramesPanel.add(frameIntervalsPanel,BorderLayout.SOUTH);

      temporaryPanel.add(animFramesPanel);

      // below is the delay panel, holding the frame delay and loop dwell fields

      JPanel delayPanel = new JPanel(new GridLayout( 2,1));
      delayPanel.setBorder(BorderFactory.createTitledBorder( BorderFactory.createEtchedBorder(), "Delay"));
      delayPanel.setAlignmentX(0.0F);
	  delayPanel.add(new JLabel(DELAY_PROPERTY));

	  delayPanel.add(_delayTextField);
	  delayPanel.add(new JLabel(MILLISEC_PROPERTY));
      delayPanel.setAlignmentX(0.0F);
	  delayPanel.add(new JLabel(DWELL_PROPERTY));

	  _dwellTextField.setColumns(6);
	  delayPanel.add(_dwellTextField);
	  delayPanel.add(new JLabel(MILLISEC_PROPERTY));
	  temporaryPanel.add(delayPanel);

	  animationTabPanel.add(temporaryPanel);
	  animationTabPanel.add(Box.createVerticalGlue());

	  // build TimeAnimatorConfigPanel contents
	  setLayout(new BorderLayout());
	  add(tabbedPane, BorderLayout.CENTER);
	  JPanel southPane = new JPanel();
	  add(southPane, BorderLayout.SOUTH);
	  
	  southPane.setLayout(new BorderLayout());
	  
	  JButton apply = new JButton(" Apply ");
	  southPane.add(apply, BorderLayout.EAST);
	  apply.addActionListener(new ApplyListener());

	  JButton cancel = new JButton(" Cancel ");
	  southPane.add(cancel, BorderLayout.WEST);
	  cancel.addActionListener(new CancelListener());

	  initFromContext();
	} // end constructor
	
	
	/**
	 * Applies dwell, delay, frame interval, the mode-specific times, tick interval, snapping and
	 * mode, then closes the window. Any failed check returns early and leaves the window open.
	 */
	protected void applyChangesAndExit()
	{
	  // keep reinit() from reloading the fields while the changes are applied
	  _inTheMiddleOfApplyingChanges = true;
	  try
	  {
		// Both fields are parsed before any setter runs, so a non-integer in either one leaves the
		// controller's dwell and delay unchanged.
		int dwell = Integer.parseInt(_dwellTextField.getText());
		int delay = Integer.parseInt(_delayTextField.getText());

		if (dwell != _animController.getMinimumDwellDelayMs())
		{
		  _animController.setMinimumDwellDelay(dwell);
		}
		if (delay != _animController.getMinimumFrameDelayMs())
		{
		  _animController.setMinimumFrameDelay(delay);
		}

		Interval interval = (Interval)_frameIntervalsCombo.getSelectedItem();
		// units code 1: the interval is in milliseconds
		VariableUnitTime frameInterval = new VariableUnitTime(interval.getInterval(), VariableUnitTime.MS_UNITS);

		_animController.setAnimationFrameInterval(frameInterval);
	  }
	  catch (Exception e)
	  {
		LoggerUtils.logStackTrace(_log, e);
		SwingConfigSettingUtils.showErrorDialog("Please confirm that the Animation Dwell and/or Delay are integers.");
		_inTheMiddleOfApplyingChanges = false;
		return;
	  }

	  // realtime mode
	  if (!_archiveModeRadioBtn.isSelected())
	  {
		if (!_realtimePanel.applyChanges())
		{
		  // A refused realtime change returns without reinit(), so the user's entries stay in
		  // place for correction.
		  _inTheMiddleOfApplyingChanges = false;
		  return;
		}
	  }
	  // archive mode
	  else
	  {
		// Only an exactly equal start and end is caught here. An end before the start gives a
		// negative difference, which passes the maximum check below and is then rejected by the
		// ordering check.
		if (_endDateEditPanel.getDate().getTime() - _startDateEditPanel.getDate().getTime() == 0)
		{
		  SwingConfigSettingUtils.showErrorDialog("Time range must be greater than zero.");
		  _inTheMiddleOfApplyingChanges = false;
		  // The flag is cleared before reinit(), or reinit() would skip the reload. The reload
		  // replaces the user's entries with the controller's current values.
		  reinit();
		  return;
		}
		if (_endDateEditPanel.getDate().getTime() - _startDateEditPanel.getDate().getTime() > 
		  _animController.getTimeController().getMaxAllowedTimeRange().getSecondsValue())
		{
		  SwingConfigSettingUtils.showErrorDialog("Time range cannot be greater than " + 
			_animController.getTimeController().getMaxAllowedTimeRange());
		  _inTheMiddleOfApplyingChanges = false;
		  reinit();
		  return;
		}
		// getDate().getTime() is treated as seconds here: the checks above compare the difference
		// with a seconds value, so it is scaled by 1000 for Date. A start of 1,000 s becomes
		// 1,000,000 ms.
		Date start = new Date(_startDateEditPanel.getDate().getTime() * 1000L);
		Date end = new Date(_endDateEditPanel.getDate().getTime() * 1000L);

		// Reject an end date that is not after the start date.
		if (start.getTime() >= end.getTime())
		{
		  String message = "Please confirm that the Start Time is before the End Time.";
		  String title = "Invalid Parameter Error";

		  JOptionPane.showConfirmDialog(getFrame(), message, title, JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE);
		  _inTheMiddleOfApplyingChanges = false;
		  reinit();
		  return;
		}

		// compare start & end times, if they were modified then change them
		long configStartSec = start.getTime()/1000L;
		long configEndSec = end.getTime()/1000L;
		long animControllerStartSec =  _animController.getTimeController().getMinMaxTimeRange().getStartTime().getTime() /
		1000L;
		long animControllerEndSec =  _animController.getTimeController().getMinMaxTimeRange().getEndTime().getTime()/
		1000L;

		// The min/max range is replaced only when start or end differ to the second, and the new
		// range keeps the old id.
		if (configStartSec != animControllerStartSec || configEndSec != animControllerEndSec)
		{
		  // Set MinMax Time from the start and end times of our data set.
		  JadeTimeRange minMaxRange = TimeController.makeMinMaxRange(start, end);
		  minMaxRange.setId(_animController.getTimeController().getMinMaxTimeRange().getId());
		  _animController.getTimeController().setMinMaxRange(minMaxRange);
		}
	  }

	  Interval interval = (Interval)_tickIntervalsCombo.getSelectedItem();
	  // A null selection skips the tick change; the comparison is in milliseconds.
	  if (interval != null && _animController.getTimeController().getIntervalLengthMillis() != interval._interval)
	  {
		_animController.getTimeController().setIntervalLength(interval._interval);
	  }

	  if (_snappingCheckbox.isSelected() != _animController.getTimeController().isSnapping())
	  {
		_animController.getTimeController().setSnapping(_snappingCheckbox.isSelected());
	  }

	  // realtime mode dirty checking
	  if (_realtimePanel.isDirty() || _realTimeModeRadioBtn.isSelected() != _animController.getTimeController().isRealTimeMode())
	  {
		_animController.getTimeController().setRealtimeMode(_realTimeModeRadioBtn.isSelected());
		_animController.getTimeController().toggleRealtime(_realTimeModeRadioBtn.isSelected());
	  }

	  // Cleared before reinit() for the same reason, so the fields reload from the values just
	  // applied before the window closes.
	  _inTheMiddleOfApplyingChanges = false;
	  reinit();  // reinit on apply
	  exit();
	} // end applyChangesAndExit
	
	private JFrame getFrame()
	{
	  try
	  {
		// Walks up to the top-level ancestor. No parent, or a top-level container that is not a
		// JFrame, yields null.
		Container c = this.getParent();
		Container prev = c;
		while (c != null)
		{
		  prev = c;
		  c = c.getParent();
		}
		JFrame parent = (JFrame)prev;
		return parent;
	  }
	  catch (Throwable e)
	  {
		return null;
	  }
	} // end getFrame
	
	// closes the current frame and cleans up
	protected void exit()
	{
	  getFrame().setVisible(false);
	  getFrame().dispose();
	}
	
	private PropertyEditorWithDialog getPropertyEditorWithDialog(CalendarWrapper theDate, String title)
	{
	  boolean showTime = true;
	  boolean allowsEdits = true;
	  int rowNumber = 0;

	  CalendarEditPanel widget = new CalendarEditPanel(theDate, showTime, "00:00:00", allowsEdits);
	  // The edited date also serves as the cancel value.
	  Object cancelValue = theDate;

	  PropertyEditorWithDialog editor = new PropertyEditorWithDialog(theDate, widget, title, cancelValue, allowsEdits,
	  rowNumber);
	  widget.addListener(editor);

	  return editor;
	} // end getPropertyEditorWithDialog
	
	// initialize the times and interval components here
	private void initFromContext()
	{
	  // The constructor calls this before any controller is set, so the fields stay empty until
	  // setAnimationController().
	  if (_animController == null || _animController.getTimeController() == null)
		return;

	  if (null == _realtimePanel.getTimeController())
	  {
		_realtimePanel.setTimeController(_animController.getTimeController());
	  }
	  _realtimePanel.reinit();

	  TimeController timeController = _animController.getTimeController();

	  JadeTimeRange archivedMinMax = timeController.getArchivedMinMaxTimeRange();
	  if (null == archivedMinMax) archivedMinMax = timeController.getMinMaxTimeRange();

	  Date startDate = archivedMinMax.getStartTime();
	  if (null == startDate)
	  {
		startDate = _animController.getTimeWindow().getStartTime();
	  }

	  JadeTimeRange archivedCurr = timeController.getArchivedCurrentTimeRange();
	  if (null == archivedCurr) archivedCurr = timeController.getCurrentTimeRange();

	  startDate = _animController.getTimeController().getMinMaxTimeRange().getStartTime();
	  Date endDate = _animController.getTimeController().getMinMaxTimeRange().getEndTime();
	  // With no end on the min/max range, the time window's end is shown instead.
	  if (null == endDate)
	  {
		endDate = _animController.getTimeWindow().getEndTime();
	  }
	  // render the start/current stop times
	  CalendarWrapper startCal = new CalendarWrapper(startDate);
	  startCal.setShowTimeZone(true);
	  _startDateEditPanel.setDate(startCal);

	  CalendarWrapper endCal = new CalendarWrapper(endDate);
	  endCal.setShowTimeZone(true);
	  _endDateEditPanel.setDate(endCal);

	  long timeControllerInterval = _animController.getTimeController().getIntervalLengthMillis();
	  // A minimum of 0 keeps every preset interval in the tick list.
	  initTickIntervalsCombo(timeControllerInterval, 0);

	  _snappingCheckbox.setSelected(timeController.isSnapping());
	  _archiveModeRadioBtn.setSelected(!timeController.isRealTimeMode());
	  _realTimeModeRadioBtn.setSelected(timeController.isRealTimeMode());
	  // Reads the radio buttons, so they must be set first.
	  toggleCardPanels();

	  _clock.configure(_animController.getTimeController().getDisplayTimeZone().getID(), true);

	  _dwellTextField.setText("" + _animController.getMinimumDwellDelayMs());
	  _delayTextField.setText("" + _animController.getMinimumFrameDelayMs());
	  long animControllerInterval = _animController.getAnimationFrameIntervalMillis();
	  // The tick interval is the minimum, so frame intervals shorter than a tick are left out and
	  // a shorter current value is raised to it. With 300,000 ms ticks, a 60,000 ms frame interval
	  // shows as 300,000 ms.
	  initFrameIntervalsCombo(animControllerInterval, timeControllerInterval);
	} // end initFromContext
	
	public void reinit()
	{
	  if (!_inTheMiddleOfApplyingChanges)
	  {
		initFromContext();
	  }
	}
	
	public void setAnimationController(TimeAnimationController control)
	{
	  if (control == null)
	  {
		_log.log(RapLogLevel.DVLPR_WARNING, "Controller passed to TimeAnimatorConfigPanel.setAnimationController() is null. Ignoring.");
		return;
	  }
	  // nothing to do, probably won't get called twice with the
	  // same one but just in case...
	  if (control == _animController)
	  {
		return;
	  }
	  // has to be called before _animController has been changed
	  if (_animController != null)
	  {
		// The listener must come off the old controller's time controller before the field is
		// replaced.
		_animController.getTimeController().removeTimeControllerListener(this);
	  }

	  _animController = control;
	  _animController.getTimeController().addTimeControllerListener(this);

	  String displayTZ = _animController.getTimeController().getDisplayTimeZone().getID();
	  _startDateEditPanel.setDisplayTimeZone(displayTZ);
	  _endDateEditPanel.setDisplayTimeZone(displayTZ);

	  try
	  {
		// Removing before adding keeps this panel from being registered twice. A failed lookup is
		// logged and initialization still runs.
		JAMLocator.getJAMLocator().getJAM(control.getJAMId()).getStateManager().removeManagedComponent(this);
		JAMLocator.getJAMLocator().getJAM(control.getJAMId()).getCursorManager().removeManagedComponent(this);

		JAMLocator.getJAMLocator().getJAM(control.getJAMId()).getStateManager().addManagedComponent(this);
		JAMLocator.getJAMLocator().getJAM(control.getJAMId()).getCursorManager().addManagedComponent(this);
	  }
	  catch (Exception ex)
	  {
		LoggerUtils.logStackTrace(_log, ex);
	  }
	  initFromContext();
	} // end setAnimationController
	
	private void toggleCardPanels()
	{
	  if (_realTimeModeRadioBtn.isSelected())
	  {
		((CardLayout)_currentModeCardPanel.getLayout()).last(_currentModeCardPanel);
	  }
	  else
	  {
		((CardLayout)_currentModeCardPanel.getLayout()).first(_currentModeCardPanel);
	  }
	} // end toggleCardPanels
	
	private void initTickIntervalsCombo(long selectedIntervalMs, long minAllowedIntervalMs)
	{
	  initIntervalsCombo(_tickIntervalsCombo, selectedIntervalMs, minAllowedIntervalMs);
	}
	
	private void initFrameIntervalsCombo(long selectedIntervalMs, long minAllowedIntervalMs)
	{
	  initIntervalsCombo(_frameIntervalsCombo, selectedIntervalMs, minAllowedIntervalMs);
	  setFrameCountText();
	} // end initFrameIntervalsCombo

	private void initIntervalsCombo(JComboBox intervalsCombo, long selectedIntervalMs,
	long minAllowedIntervalMilliSec)
	{
	  // For the frame combo, selection changes fire actionPerformed, which recomputes the frame
	  // count. _animController is non-null here because initFromContext() returns early without
	  // it.
	  intervalsCombo.removeAllItems();

	  // A selection below the minimum is raised to the minimum before matching.
	  if (selectedIntervalMs < minAllowedIntervalMilliSec)
	  {
		selectedIntervalMs = minAllowedIntervalMilliSec;
	  }
	  // units code 1: the interval is in milliseconds
	  VariableUnitTime unitTime = new VariableUnitTime(selectedIntervalMs, VariableUnitTime.MS_UNITS);
	  unitTime.normalize();

	  boolean foundMatchingInterval = false;

	  for (int i = 0; i < Interval.INTERVALS.length; i++)
	  {
		if (Interval.INTERVALS[i].getInterval() >= minAllowedIntervalMilliSec)
		{
		  intervalsCombo.addItem(Interval.INTERVALS[i]);

		  // Compared after normalize(), in milliseconds.
		  if (Interval.INTERVALS[i]._interval == unitTime.getMillisecondsValue())
		  {
			intervalsCombo.setSelectedItem(Interval.INTERVALS[i]);
			foundMatchingInterval = true;
		  }
		}
	  }
	  // When no preset matches, an extra entry labelled with the normalized value and units name
	  // is appended and selected, so the current setting stays visible.
	  if (!foundMatchingInterval)
	  {
		Interval interval = new Interval(selectedIntervalMs, unitTime.getValue() + " " + unitTime.getUnitsName());
		intervalsCombo.addItem(interval);
		intervalsCombo.setSelectedItem(interval);
	  }
	} // end initIntervalsCombo
	
	private void setFrameCountText()
	{
	  Interval interval = (Interval)_frameIntervalsCombo.getSelectedItem();

	  // With nothing selected, as while the combo is being refilled, the label is left unchanged.
	  if (interval == null)
		return;

	  // numFrames is a float, so the label reads like "12.0". A negative result is shown as 0.
	  float numFrames = _animController.getTimeWindow().getDuration() / interval.getInterval();
	  numFrames = Math.round(numFrames);
	  if (numFrames < 0)
	  {
		numFrames = 0;
	  }
	  _frameCountText.setText(String.valueOf(numFrames));
	} // end setFrameCountText
	
	public void actionPerformed(ActionEvent e)
	{
	  if (e.getSource() == _frameIntervalsCombo)
	  {
		setFrameCountText();
	  }
	  else
	  {
		// Only the frame interval combo is registered with this listener; any other source is
		// treated as an error.
		throw new IllegalArgumentException();
	  }
	}
	
	/**
	 * Callback on a currentTimeChanged event from the TimeController.
	 */
	public void currentTimeRangeChanged(ControllerEvent e)
	{
	  // we don't want to reinit if the change came from us...
	  // only reinit if our frame has been hidden...
	  Window window = SwingUtilities.getWindowAncestor(this);
	  // Reinit only when the panel's window exists and is hidden, so events raised while the user
	  // is editing, including those from applying, don't overwrite the fields.
	  if (null != window && !window.isVisible())
	  {
		reinit();
	  }
	}
	
	public void minMaxTimeRangeChanged(ControllerEvent e)
	  {
		// we don't want to reinit if the change came from us...
	  // only reinit if our frame has been hidden...
	  Window window = SwingUtilities.getWindowAncestor(this);
	  // Same rule as currentTimeRangeChanged().
	  if (null != window && !window.isVisible())
	  {
		reinit();
	  }
	} // end minMaxTimeRangeChanged
	
	public void modeChanged(ControllerEvent e)
	{
	}
	
	/**
	 * Callback on a displayTimeZoneChanged event from the TimeController.
	 */
	public void displayTimeZoneChanged(ControllerEvent e)
	{
	}
	
	protected class TimeAnimatorDateListener implements IPropertyEditorListener
	{
	  private CalendarWrapper _editable;
	  private PropertyEditorWithDialog _editor;
	  
	  public TimeAnimatorDateListener(CalendarWrapper editable, PropertyEditorWithDialog editor)
	  {
		_editable = editable;
		_editor = editor;
	  }
	  
	  public void propertyChange(Object newValue)
	  {
		// A one-argument change counts as committed, for row 0.
		propertyChange(newValue, true, 0);
	  }
	  
	  public void propertyChange(Object newValue, boolean comittingChange, int rowNumber)
	  {
		boolean goodValue = false;
		if (newValue instanceof CalendarWrapper)
		{
		  CalendarWrapper newCal = (CalendarWrapper)newValue;
		  _editable.set(newCal);
		  goodValue = true;
		}
		// Blank strings are ignored, and values of other types change nothing.
		if (newValue instanceof String)
		{
		  String s = (String)newValue;
		  if (((String)newValue).trim().length() == 0)
		  {
			// empty string, just return
			return;
		  }
		  CalendarWrapper newCal = CalendarWrapper.valueOf(s);
		  _editable.set(newCal);
		  goodValue = true;
		}
		if (goodValue)
		{
		  if (comittingChange)
		  {
			// A copy becomes the cancel value, so later edits to _editable don't alter it.
			CalendarWrapper cancelCal = new CalendarWrapper();
			cancelCal.set(_editable);
			_editor.setCancelValue(cancelCal);
		  }
		}
	  }
	} // end TimeAnimatorDateListener
	
	private class ApplyListener implements ActionListener
	{
	  public void actionPerformed(ActionEvent e)
	  {
		JadeCommand command = new ApplyTimeChangesCommand();
		try
		{
		  // The command runs wrapped in HourGlassCommand. If the JAM lookup fails, the error is
		  // logged and nothing is applied.
		  JAMLocator.getJAMLocator().getJAM(_animController.getJAMId()).executeCommand(new HourGlassCommand(command));
		}
		catch (Exception ex)
		{
		  _log.warning("Exception while getting JAM from JAMLocator:" + ex);
		  _log.throwing(ApplyListener.class.getName(), "actionPerformed", ex);
		}
	  }
	} // end ApplyListener
	
	private class CancelListener implements ActionListener
	{
	  public void actionPerformed(ActionEvent e)
	  {
		// reinit() discards the edits by reloading from the controller before the window closes.
		reinit();
		exit();
	  }
	}
	
	/**
	 * Command that applies the panel's changes.
	 */
	private class ApplyTimeChangesCommand extends JadeCommand
	{
	  public ApplyTimeChangesCommand()
	  {
	  }
	  
	  public void execute()
	  {
		applyChangesAndExit();
	  }
	}
	
	private class TimeModeListener implements ActionListener
	{
	  public void actionPerformed(ActionEvent e)
	  {
		toggleCardPanels();
	  }
	}
}
