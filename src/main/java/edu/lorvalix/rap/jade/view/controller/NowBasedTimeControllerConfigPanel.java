/*
 * Swing panel that edits the frame layout of a NowBasedTimeController held by a
 * TimeAnimationController: frame interval, frame count and end date-time, plus the animation's
 * dwell and frame delay. setAnimationController must be called before the panel is usable. It
 * listens to the live time controller, builds a working copy in _displayedTC, registers with the
 * JAM's state and cursor managers, and then loads the fields through initFromContext. OK and Apply
 * run commands through the JAM that call applyChanges. applyChanges sets dwell and delay on the
 * animation controller, recomputes the range into the working copy, and copies every attribute of
 * that copy onto the live controller. _inTheMiddleOfApplyingChanges stops listener callbacks from
 * reloading the fields partway through an apply.
 */
package edu.lorvalix.rap.jade.view.controller;

import edu.lorvalix.rap.jade.appcore.JAM;
import edu.lorvalix.rap.jade.appcore.JAMLocator;
import edu.lorvalix.rap.jade.controller.ControllerEvent;
import edu.lorvalix.rap.jade.controller.NowBasedTimeController;
import edu.lorvalix.rap.jade.controller.TimeControllerListener;
import edu.lorvalix.rap.jade.controller.animation.TimeAnimationController;
import edu.lorvalix.rap.jade.controller.command.HourGlassCommand;
import edu.lorvalix.rap.jade.controller.command.JadeCommand;
import edu.lorvalix.rap.jade.util.DateUtils;
import edu.lorvalix.rap.jade.util.JadeTimeRange;
import edu.lorvalix.rap.jade.util.VariableUnitTime;
import edu.lorvalix.rap.jade.view.config.VariableUnitTimeConfigPanel;
import edu.lorvalix.rap.util.log.LoggerUtils;
import edu.lorvalix.rap.util.log.RapLogLevel;
import edu.lorvalix.rap.util.misc.URLUtils;
import edu.lorvalix.rap.util.propertyEditor.DateEditPanel;
import edu.lorvalix.rap.util.time.CalendarWrapper;
import edu.lorvalix.rap.util.time.TimeUtils;
import edu.lorvalix.rap.util.viewConfig.swing.SwingConfigSettingUtils;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFormattedTextField;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

/**
 * This class provides a configuration element to allow users to configure the
 * rate of a time animator.
 */
public class NowBasedTimeControllerConfigPanel extends JPanel implements TimeControllerListener
{
    private static final Logger _log = Logger.getLogger(NowBasedTimeControllerConfigPanel.class.getName());

    /**
     * Animation controller whose time controller this panel edits; it stays null until
     * setAnimationController, and initFromContext does nothing while it is null.
     */
    private TimeAnimationController _animController = null; // reference back 
    /**
     * Set for the length of applyChanges so that reinit, which can be reached through listener
     * callbacks fired by setAllAttributes, does not reload the fields from the live controller
     * while an apply is still running.
     */
    private boolean _inTheMiddleOfApplyingChanges = false;

    /**
     * Frame interval editor, limited to seconds through days, with a default of 60 minutes.
     */
    private VariableUnitTimeConfigPanel _frameIntervalEditPanel;

    /**
     * Integer-formatted field; getDisplayedFrameCount parses its raw text with Integer.parseInt,
     * so empty or non-numeric text throws NumberFormatException.
     */
    private JTextField _frameCountField = new JFormattedTextField(NumberFormat.getIntegerInstance());

    private DateEditPanel _endDateEditPanel = new DateEditPanel(new CalendarWrapper(), "End Date-Time");
    /**
     * _displayedTC is a working copy made in setAnimationController. Edits are written into it
     * first and are copied to the live controller only on apply. Its GUI is disabled and only
     * shows the result.
     */
    private TimeControllerGUI _displayedTCGUI = new TimeControllerGUI();
    private NowBasedTimeController _displayedTC;

    /**
     * Read-only fields showing the start and end of the computed range, formatted in UTC.
     */
    private JFormattedTextField _startTimeDisplayField;
    private JFormattedTextField _endTimeDisplayField;

    /**
     * Dwell and frame delay editors, limited to milliseconds and seconds, each defaulting to 100
     * ms.
     */
    private VariableUnitTimeConfigPanel _animationDwellPanel;
    private VariableUnitTimeConfigPanel _animationFrameDelayPanel;

    /**
     * Standard constructor.
     * 
     */
    public NowBasedTimeControllerConfigPanel()
        {
        List<String> allowedFrameIntervalUnits = new ArrayList<String>();
        allowedFrameIntervalUnits.add("Seconds");
        allowedFrameIntervalUnits.add("Minutes");
        allowedFrameIntervalUnits.add("Hours");
        allowedFrameIntervalUnits.add("Days");

        _frameIntervalEditPanel = new VariableUnitTimeConfigPanel(
            new VariableUnitTime(60L, VariableUnitTime.MINUTES_UNITS),
            allowedFrameIntervalUnits);

        // Dwell and delay editors share this one list of allowed units.
        List<String> allowedUnits = new ArrayList<String>();
        allowedUnits.add("Milliseconds");
        allowedUnits.add("Seconds");

        _animationDwellPanel = new VariableUnitTimeConfigPanel(new VariableUnitTime(100L, VariableUnitTime.MS_UNITS), allowedUnits);
        _animationFrameDelayPanel = new VariableUnitTimeConfigPanel(new VariableUnitTime(100L, VariableUnitTime.MS_UNITS), allowedUnits);

        _frameCountField.setColumns(3);
        _frameCountField.setHorizontalAlignment(SwingConstants.RIGHT);

        this.setLayout(new BorderLayout());
        this.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

        // ======== create animation parameter section =========

        JPanel mainPane = new JPanel(new BorderLayout());

        // Time settings sit at the top and movie settings at the bottom of the centre area.
        JPanel timePane = createTimePanel();
        mainPane.add(timePane, BorderLayout.NORTH);

        JPanel animPane = createAnimPanel();
        mainPane.add(animPane, BorderLayout.SOUTH);

        add(mainPane, BorderLayout.CENTER);

        // ======== + create OK, Apply, and Cancel buttons +  =========
        JPanel southPane = new JPanel();
        this.add(southPane, BorderLayout.SOUTH);
        southPane.setLayout(new BorderLayout());

        // first, OK and Apply buttons.
        JPanel okayApplyPane = new JPanel();
        // OK and Apply sit on the left of the button strip and Cancel sits on the right.
        southPane.add(okayApplyPane, BorderLayout.WEST);

        JButton okay = new JButton(" OK ");
        okayApplyPane.add(okay, BorderLayout.WEST);
        okay.addActionListener(new OKListener());

        JButton apply = new JButton(" Apply ");
        okayApplyPane.add(apply, BorderLayout.WEST);
        apply.addActionListener(new ApplyListener());

        // 2nd: the Cancel button
        JPanel cancelPane = new JPanel();
        southPane.add(cancelPane, BorderLayout.EAST);

        JButton cancel = new JButton(" Cancel ");
        cancelPane.add(cancel, BorderLayout.EAST);
        cancel.addActionListener(new CancelListener());

        // No controller exists yet at construction, so this returns at once; the real load happens
        // in setAnimationController.
        initFromContext();
        }

    /**
     * Stacks rows 0 to 3 in one column using a single reused GridBagConstraints, so each row sets
     * gridy just before it is added. Fill changes to HORIZONTAL only for the results row, which is
     * added last.
     */
    private JPanel createTimePanel()
        {
        JPanel timePane = new JPanel();
        timePane.setBorder(
            BorderFactory.createTitledBorder(
            BorderFactory.createRaisedBevelBorder(),
            "Displayed Time Range")
        );
        GridBagLayout gbl = new GridBagLayout();
        timePane.setLayout(gbl);
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.anchor = GridBagConstraints.WEST;
        gbc.fill = GridBagConstraints.NONE;
        gbc.weightx = 1.0;
        gbc.weighty = 0.0;
        gbc.gridx = 0;
        gbc.insets = new Insets(0, 0, 0, 0);

        JPanel frameIntervalPanel = new JPanel();
        frameIntervalPanel.add(new JLabel("Frame interval: "));
        frameIntervalPanel.add(_frameIntervalEditPanel);
        gbc.gridy = 0;
        timePane.add(frameIntervalPanel, gbc);

        JPanel numFramesPanel = new JPanel();
        JLabel numFramesLabel = new JLabel("Number of frames: ");
        numFramesPanel.add(numFramesLabel);
        numFramesPanel.add(_frameCountField);
        gbc.gridy = 1;
        timePane.add(numFramesPanel, gbc);

        JPanel endTimePanel = new JPanel();
        endTimePanel.add(new JLabel("End time: "));
        endTimePanel.add(_endDateEditPanel);
        gbc.gridy = 2;
        timePane.add(endTimePanel, gbc);

        List<Component> allChildren = new ArrayList<Component>();
        gatherAllChildComponents(timePane, allChildren);

        for (Component component : allChildren)
            {
            }

        JPanel resultsPanel = new JPanel(new BorderLayout());
        resultsPanel.setBorder(BorderFactory.createTitledBorder(
            BorderFactory.createEtchedBorder(),
            "Results")
        );

        // Two by two grid filled row by row: the two labels form the first row and the two display
        // fields form the second.
        JPanel startEndTimePanel = new JPanel(new GridLayout(2, 2));
        startEndTimePanel.add(new JLabel("From:"));
        startEndTimePanel.add(new JLabel("To:"));

        // The start and end fields share this one UTC format instance, so they always render the
        // same way.
        DateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd' 'HH:mm");
        timeFormat.setTimeZone(DateUtils.UTC_TIME_ZONE);
        _startTimeDisplayField = new JFormattedTextField(timeFormat);
        _startTimeDisplayField.setColumns(16);
        _startTimeDisplayField.setEditable(false);
        startEndTimePanel.add(_startTimeDisplayField);

        _endTimeDisplayField = new JFormattedTextField(timeFormat);
        _endTimeDisplayField.setColumns(16);
        _endTimeDisplayField.setEditable(false);

        startEndTimePanel.add(_endTimeDisplayField);

        resultsPanel.add(startEndTimePanel, BorderLayout.NORTH);

        resultsPanel.add(new JLabel("Display: "));
        resultsPanel.add(_displayedTCGUI, BorderLayout.SOUTH);
        // Disabled so the working copy can only be changed through this panel's editors.
        _displayedTCGUI.setEnabled(false);

        gbc.gridy = 3;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        timePane.add(resultsPanel, gbc);

        return timePane;
        }

    /**
     * Recursive depth-first walk that adds each component after all of its descendants. Every
     * Swing component is a Container, so every nested component is visited.
     */
    private void gatherAllChildComponents(Container parent, List<Component> childList)
        {
        for (Component c : parent.getComponents())
            {
            if (c instanceof Container)
                {
                gatherAllChildComponents((Container) c, childList);
                }

            childList.add(c);
            }
        }

    /**
     * Builds the "Movie" section: the frame delay editor in row 0 and the dwell editor in row 1.
     */
    private JPanel createAnimPanel()
        {
        JPanel animPane = new JPanel();
        animPane.setBorder(
            BorderFactory.createTitledBorder(
            BorderFactory.createRaisedBevelBorder(),
            "Movie")
        );

        GridBagLayout gbl = new GridBagLayout();
        animPane.setLayout(gbl);
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.anchor = GridBagConstraints.WEST;
        gbc.fill = GridBagConstraints.NONE;
        gbc.weightx = 1.0;
        gbc.weighty = 0.0;
        gbc.gridx = 0;
        gbc.insets = new Insets(0, 0, 0, 0);

        JPanel frameDelayPanel = new JPanel();
        frameDelayPanel.add(new JLabel("Frame delay: "));
        frameDelayPanel.add(_animationFrameDelayPanel);

        gbc.gridy = 0;
        animPane.add(frameDelayPanel, gbc);

        JPanel movieDwellPanel = new JPanel();
        movieDwellPanel.add(new JLabel("Movie dwell: "));
        movieDwellPanel.add(_animationDwellPanel);
        gbc.gridy = 1;
        animPane.add(movieDwellPanel, gbc);

        return animPane;
        }

    /**
     * Applies in two stages. Stage one pushes dwell and delay to the animation controller. Stage
     * two recomputes the range into the working copy and copies it onto the live time controller.
     * The panel then reloads from the live controller.
     */
    protected void applyChanges()
        {
        _inTheMiddleOfApplyingChanges = true;

        try
            {
            // get dwell settings from GUI
            VariableUnitTime dwell = _animationDwellPanel.getTime();

            // get delay settings from GUI
            VariableUnitTime delay = _animationFrameDelayPanel.getTime();

            // Values are compared in milliseconds, so 1 second against 1000 ms counts as unchanged
            // and the setter is not called.
            if (dwell.getMillisecondsValue() != _animController.getMinimumDwellDelay().getMillisecondsValue())
                {
                _animController.setMinimumDwellDelay(dwell);
                }

            if (delay.getMillisecondsValue() != _animController.getMinimumFrameDelay().getMillisecondsValue())
                {
                _animController.setMinimumFrameDelay(delay);
                }
            }
        catch (Exception e)
            {
            // Any failure while reading or setting dwell or delay is logged and shown in a dialog.
            // The flag is cleared and the method returns without touching the time controller.
            LoggerUtils.logStackTrace(_log, e);
            SwingConfigSettingUtils.showErrorDialog("Please confirm that the Animation Dwell and/or Delay are integers.");
            _inTheMiddleOfApplyingChanges = false;
            return;
            }

        // The finally clears the flag even if updateTimeDisplay throws, for example on a bad frame
        // count; the exception then propagates and reinit is skipped.
        try
            {
            // Update the display with the inputs the user has supplied.
            updateTimeDisplay();

            // Apply the changes supplied through the display.
            _animController.getTimeController().setAllAttributes(_displayedTC);
            }
        finally
            {
            _inTheMiddleOfApplyingChanges = false;
            }

        // Runs after the flag is cleared, so it reloads the fields from the live controller.
        reinit();
        }

    protected void applyChangesAndExit()
        {
        // If applyChanges returns early after its error dialog, the window still closes; if it
        // throws, exit is not reached.
        applyChanges();
        exit();
        }

    /**
     * Computes the displayed window from the frame interval in milliseconds, the frame count, the
     * end date editor, and the live controller's rounded minute interval.
     */
    private JadeTimeRange getDisplayedMinMaxTimeRange(long frameIntervalMs, int numFrames)
        {
        return NowBasedTimeController.calculateMinMaxTimeWindow(
            frameIntervalMs,
            numFrames,
            new Date(_endDateEditPanel.getDate().getTime() * 1000L),
            ((NowBasedTimeController) _animController.getTimeController()).getRoundedMinuteInterval());
        }

    private int getDisplayedFrameCount()
        {
        return Integer.parseInt(_frameCountField.getText());
        }

    private VariableUnitTime getDisplayedFrameInterval()
        {
        return _frameIntervalEditPanel.getTime();
        }

    /**
     * Walks up the parent chain to the nearest Window, returning null when the panel is not inside
     * one.
     */
    private Window getFrame()
        {
        for (Container c = getParent(); c != null; c = c.getParent())
            {
            if (c instanceof Window)
                {
                return (Window) c;
                }
            }

        return null;
        }

    protected void exit()
        {
        // Hides and then disposes the enclosing window, so the panel must already be placed in
        // one.
        getFrame().setVisible(false);
        getFrame().dispose();
        }

    /**
     * Reads the frame interval and count from the editors and computes the range. It writes all
     * three into the working copy, not the live controller, and shows the range in the result
     * fields. It needs _displayedTC, so it is only valid after setAnimationController.
     */
    private void updateTimeDisplay()
        {
        NowBasedTimeController timeController = (NowBasedTimeController) _animController.getTimeController();

        VariableUnitTime frameInterval = getDisplayedFrameInterval();
        int numFrames = getDisplayedFrameCount();
        JadeTimeRange minMaxRange = getDisplayedMinMaxTimeRange(frameInterval.getMillisecondsValue(), numFrames);

        // The TC's endTime isn't really an issue, since that is determined by
        // this TC's end time in the runtime case.

        _displayedTC.setNumIntervals(numFrames);
        _displayedTC.setIntervalLength(frameInterval);
        _displayedTC.setMinMaxRange(minMaxRange);

        _startTimeDisplayField.setValue(minMaxRange.getStartTime());
        _endTimeDisplayField.setValue(minMaxRange.getEndTime());
        }

    /**
     * Loads every editor from the live time controller and animation controller, and does nothing
     * when either is missing.
     */
    private void initFromContext()
        {
        if ((_animController == null) || (_animController.getTimeController() == null))
            {
            return;
            }

        // Cast assumes the animation controller holds a NowBasedTimeController.
        NowBasedTimeController timeController = (NowBasedTimeController) _animController.getTimeController();

        // get the time interval that describes the length of time that
        // will be created for each frame.
        VariableUnitTime frameInterval = timeController.getIntervalLength();
        _frameIntervalEditPanel.setTime(frameInterval);

        // The int count is turned into text by concatenation with an empty string.
        _frameCountField.setText("" + timeController.getNumIntervals());

        Date startDate = timeController.getMinMaxTimeRange().getStartTime();
        Date endDate = timeController.getMinMaxTimeRange().getEndTime();

        // Wraps the live end time for the date editor and asks it to show the time zone.
        CalendarWrapper endCal = new CalendarWrapper(endDate);
        endCal.setShowTimeZone(true);
        _endDateEditPanel.setDate(endCal);

        JadeTimeRange minMaxRange = NowBasedTimeController.calculateMinMaxTimeWindow(
            timeController.getIntervalLengthMillis(),
            timeController.getNumIntervals(),

            // NOTE!!! Input is incorrect here! I have set this only to get something in there at the moment.
            timeController.getMinMaxTimeRange().getEndTime(),

            timeController.getRoundedMinuteInterval());

        Date start = minMaxRange.getStartTime();
        Date end = minMaxRange.getEndTime();

        // display the startTime and the endTime of the interval.
        _startTimeDisplayField.setValue(start);
        _endTimeDisplayField.setValue(end);

        // Dwell and delay editors take the animation controller's current minimums.
        _animationDwellPanel.setTime(_animController.getMinimumDwellDelay());
        _animationFrameDelayPanel.setTime(_animController.getMinimumFrameDelay());

        // Recomputes from the freshly loaded editors and pushes the result into the working copy,
        // so the copy matches what the fields show.
        updateTimeDisplay();
        }

    /**
     * reinit reloads the config panel with the settings from the current time
     * controller
     */
    public void reinit()
        {
        // Reloads only when no apply is running.
        if (_inTheMiddleOfApplyingChanges == false)
            {
            initFromContext();
            }
        }

    /**
     * Sets the animation controller whose time controller will be manipulated
     * by this config panel.
     *
     */
    public void setAnimationController(TimeAnimationController control)
        {
        // A null controller is ignored with a warning. Passing the current controller again
        // returns without re-registering or reloading.
        if (control == null)
            {
            _log.log(RapLogLevel.DVLPR_WARNING, "Controller passed to TimeAnimatorConfigPanel.setAnimationController() is null. Ignoring.");
            return;
            }

        else if (control == _animController)
            {
            return;
            }

        // update the listeners
        if (_animController != null) // listen for time control changes
            {
            // Detaches from the previous time controller so its events no longer trigger reinit
            // here.
            _animController.getTimeController().removeTimeControllerListener(this);
            }

        _animController = control;
        _animController.getTimeController().addTimeControllerListener(this);

        // Set the time zone to what was given to us in the stored animation controller.
        if (_animController.getTimeController().getDisplayTimeZone() != null)
            {
            String displayTZ = _animController.getTimeController().getDisplayTimeZone().getID();
            _endDateEditPanel.setDisplayTimeZone(displayTZ);
            }

        NowBasedTimeController timeController = (NowBasedTimeController) _animController.getTimeController();
        // Working copy is constructed from the live controller, and its JAM id is set explicitly
        // from the live one.
        _displayedTC = new NowBasedTimeController(timeController);
        _displayedTC.setJAMId(timeController.getJAMId());
        _displayedTCGUI.setTimeController(_displayedTC);

        // Register this panel with the JAM's state and cursor managers.
        try
            {
            // Each call removes this panel from both managers before adding it again. A failure in
            // lookup or registration is logged, and setup still continues to initFromContext.
            JAMLocator.getJAMLocator().getJAM(control.getJAMId()).getStateManager().removeManagedComponent(this);
            JAMLocator.getJAMLocator().getJAM(control.getJAMId()).getCursorManager().removeManagedComponent(this);

            JAMLocator.getJAMLocator().getJAM(control.getJAMId()).getStateManager().addManagedComponent(this);
            JAMLocator.getJAMLocator().getJAM(control.getJAMId()).getCursorManager().addManagedComponent(this);
            }
        catch (Exception ex)
            {
            LoggerUtils.logStackTrace(_log, ex);
            }

        initFromContext(); // initialize and reinitialize ...
        }

    // implements TimeControllerListener
    public void currentTimeRangeChanged(ControllerEvent e)
        {
        // Range change events reload the fields unless an apply is running.
        reinit();
        }

    // implements TimeControllerListener
    public void minMaxTimeRangeChanged(ControllerEvent e)
        {
        // Same as the current-range case: reload unless an apply is running.
        reinit();
        }

    // implements TimeControllerListener
    public void modeChanged(ControllerEvent e)
        {
        }

    // implements TimeControllerListener
    public void displayTimeZoneChanged(ControllerEvent e)
        {
        }

    /**
     * OK runs the apply-and-exit command through the JAM, wrapped in HourGlassCommand. Any
     * exception is logged and the window stays open.
     */
    private class OKListener implements ActionListener
        {
        public void actionPerformed(ActionEvent e)
            {
            JadeCommand command = new ApplyTimeChangesAndExitCommand();

            try
                {
                JAMLocator.getJAMLocator().getJAM(_animController.getJAMId()).executeCommand(new HourGlassCommand(command));
                }
            catch (Exception ex)
                {
                _log.warning("Exception while getting JAM from JAMLocator:" + ex);
                _log.throwing(OKListener.class.getName(), "actionPerformed", ex);
                }
            }
        }

    /**
     * Apply runs the apply command the same way but leaves the window open.
     */
    private class ApplyListener implements ActionListener
        {
        public void actionPerformed(ActionEvent e)
            {
            JadeCommand command = new ApplyTimeChangesCommand();

            try
                {
                JAMLocator.getJAMLocator().getJAM(_animController.getJAMId()).executeCommand(new HourGlassCommand(command));
                }
            catch (Exception ex)
                {
                _log.warning("Exception while getting JAM from JAMLocator:" + ex);
                _log.throwing(ApplyListener.class.getName(), "actionPerformed", ex);
                }
            }
        }

    /**
     * Cancel reloads the editors from the live controller, discarding unapplied edits, and then
     * closes the window.
     */
    private class CancelListener implements ActionListener
        {
        public void actionPerformed(ActionEvent e)
            {
            reinit();
            exit();
            }
        }

    /**
     * Marked as not cache-invalidating; the apply-and-exit command keeps JadeCommand's default
     * setting.
     */
    private class ApplyTimeChangesCommand extends JadeCommand
        {
        public ApplyTimeChangesCommand()
            {
            setIsCacheInvalidatingCommand(false);
            }

        public void execute()
            {
            applyChanges();
            }
        }

    private class ApplyTimeChangesAndExitCommand extends JadeCommand
        {
        public ApplyTimeChangesAndExitCommand()
            {
            }

        public void execute()
            {
            applyChangesAndExit();
            }
        }

    private class UpdateFocusListener implements FocusListener
        {
        public void focusGained(FocusEvent e)
            {
            }

        /**
         * Losing focus recomputes the result fields and the working copy from the current editor
         * values.
         */
        public void focusLost(FocusEvent e)
            {
            updateTimeDisplay();
            }
        }

    private FocusListener _focusListener = new UpdateFocusListener();

    /**
     * Stand-alone harness that registers a JAM, builds a six-interval controller of one hour per
     * interval, and shows this panel in a frame that ends the program on close.
     */
    public static void main(String args[]) throws Exception
        {
        JAM jam = new JAM();
        jam.setBucket(new HashMap<>());
        jam.setId("foo");

        // The JAM is registered under its own id so that lookups by JAM id in
        // setAnimationController and the button listeners find it.
        JAMLocator.getJAMLocator().addJAM(jam, jam.getId());
        jam.getImageDictionary().setImage("expand_image", new ImageIcon(URLUtils.getURL("images/expand.png")).getImage());

        NowBasedTimeController tc = new NowBasedTimeController();

        tc.setMinMaxRange(new JadeTimeRange(6.0F, 0.0F));
        tc.setCurrentTimeRange(new JadeTimeRange(0.0F, 0.0F));
        tc.setNumIntervals(6);
        // One hour per frame, so the six frames span six hours.
        tc.setIntervalLength(TimeUtils.ONE_HOUR_IN_MS);

        JFrame configFrame = new JFrame("Config time");
        configFrame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

        NowBasedTimeControllerConfigPanel tacpm = new NowBasedTimeControllerConfigPanel();
        TimeAnimationController tam = new TimeAnimationController();
        tam.setTimeController(tc);
        // Called after setTimeController because setAnimationController reads and listens to the
        // time controller straight away.
        tacpm.setAnimationController(tam);

        configFrame.add(tacpm);
        configFrame.pack();
        configFrame.setVisible(true);
        }
}
