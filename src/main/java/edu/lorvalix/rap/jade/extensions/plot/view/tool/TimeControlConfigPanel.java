/*
 * Builds a Swing form that edits a TimeController: slave (sync) mode, tick interval, realtime or
 * archive mode, and the archive start and end times. setTimeController attaches the panel as a
 * listener and fills the widgets from the controller through initFromContext, and every controller
 * notification refills them through reinit. Apply wraps applyChangesAndExit in a command run by
 * the controller's JAM; it validates the inputs, pushes only the values that differ to the
 * controller, then closes the window. The _inTheMiddleOfApplyingChanges flag blocks refreshes
 * while those setters fire notifications back into this panel.
 */
package edu.lorvalix.rap.jade.extensions.plot.view.tool;

import edu.lorvalix.rap.jade.appcore.JAMLocator;
import edu.lorvalix.rap.jade.controller.ControllerEvent;
import edu.lorvalix.rap.jade.controller.TimeController;
import edu.lorvalix.rap.jade.controller.TimeControllerListener;
import edu.lorvalix.rap.jade.controller.command.HourGlassCommand;
import edu.lorvalix.rap.jade.controller.command.JadeCommand;
import edu.lorvalix.rap.jade.util.JadeTimeRange;
import edu.lorvalix.rap.jade.util.VariableUnitTime;
import edu.lorvalix.rap.jade.view.tool.animation.RealtimeConfigPanel;
import edu.lorvalix.rap.util.log.LoggerUtils;
import edu.lorvalix.rap.util.log.RapLogLevel;
import edu.lorvalix.rap.util.propertyEditor.CalendarEditPanel;
import edu.lorvalix.rap.util.propertyEditor.IPropertyEditorListener;
import edu.lorvalix.rap.util.propertyEditor.PropertyEditorWithDialog;
import edu.lorvalix.rap.util.swing.Formatter;
import edu.lorvalix.rap.util.time.CalendarWrapper;
import edu.lorvalix.rap.util.viewConfig.swing.SwingConfigSettingUtils;
import edu.lorvalix.rap.util.widget.Clock;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 * As a TimeControllerListener the panel refreshes itself on range and mode events, so it always
 * shows the controller's state unless an apply is running.
 */
public class TimeControlConfigPanel  extends JPanel implements TimeControllerListener
{
   /****************************************************************************
    *                             ATTRIBUTES
    ***************************************************************************/
   private static final Logger _log =
                              Logger.getLogger(TimeControlConfigPanel.class.getName());


   /**
    * Only used as the name of the inner panel that holds every setting except the Apply and Cancel
    * row.
    */
   private static final String TIME_TAB = "Time";
     private static final String MILLISEC_PROPERTY = "millisec";

   private static final String CURRENT_TIME = " Current Time: ";
   private static final String START_TIME = " Start Time: ";
   private static final String END_TIME = " End Time: ";
     /**
      * These two strings are the radio button labels and also the CardLayout keys for the two mode
      * cards.
      */
     private static final String REALTIME_MODE = "Realtime Mode";
     private static final String ARCHIVE_MODE = "Archive Mode";


     //: TICK INTERVALS :      =============================================

       private class Interval
       {
            /**
             * Length in milliseconds; applyChangesAndExit compares it with the controller's
             * getIntervalLengthMillis().
             */
            public long _interval = 0;
            public String _descrip = "";

            public Interval(long interval, String descrip)
            {
                 _interval = interval;
                 _descrip = descrip;
            }

            /**
             * The combo box shows each entry through toString, so the description is the visible
             * label.
             */
            public String toString()
            {
                 return _descrip;
            }
       }

       /**
        * Preset tick choices, in ascending order; "1 Month" is 2419200000 / 86400000 = 28 days.
        * initFromContext appends one more entry when the controller's interval matches none of
        * these.
        */
       private Interval[] INTERVALS = {
                     new Interval(     60000L, "1 Minute"         ),
                     new Interval(    120000L, "2 Minutes"        ),
                     new Interval(    180000L, "3 Minutes"        ),
                     new Interval(    240000L, "4 Minutes"        ),
                     new Interval(    300000L, "5 Minutes"        ),
                     new Interval(    600000L, "10 Minutes"       ),
                     new Interval(    900000L, "15 Minutes"       ),
                     new Interval(   1800000L, "30 Minutes"       ),
                     new Interval(   3600000L, "1 Hour"           ),
                     new Interval(  10800000L, "3 Hours"          ),
                     new Interval(  21600000L, "6 Hours"          ),
                     new Interval(  43200000L, "12 Hours"         ),
                     new Interval(  86400000L, "1 Day"            ),
                     new Interval( 604800000L, "1 Week"           ),
                     new Interval(2419200000L, "1 Month"          ) };

     //: Registration Management :     ==================================

         // when we are in the middle of applying changes, we ignore all notifications.
         private boolean _inTheMiddleOfApplyingChanges = false;


     //: TOP ROW WITH COMBOBOX AND CHECKBOX :    =========================

         private JPanel _alwaysVisiblePanel;

     //: THE CARD PANEL :        ==============================

         private JPanel _currentModeCardPanel = new JPanel(new CardLayout());

     //: SLAVE MODE CHECKBOX :   =====================

           private JCheckBox _slaveModeCheckBox;


     //: THE INTERVALS COMBOBOX :      ===================================

        private JComboBox _tickIntervalsCombo = new JComboBox();

     //: 2 RADIOBUTTONS, REALTIME AND ARCHIVE :    ======================


         private JRadioButton _realTimeModeRadioBtn = new JRadioButton(REALTIME_MODE);
         private JRadioButton _archiveModeRadioBtn = new JRadioButton(ARCHIVE_MODE);

         /**
          * Stays null until setTimeController is called, and initFromContext does nothing while it
          * is null.
          */
         private TimeController _timeController;

    //: ALL THE COMPONENTS :      =======

          List _components = new ArrayList();

    //: TAB PANELS (AT BOTTOM) :      ===========================


         private RealtimeConfigPanel _realtimePanel = new RealtimeConfigPanel(new boolean[] {false});


         /**
          * The archive card holds the start and end editors; it is the first card added to the
          * card panel.
          */
         private JPanel _archivePanel = new JPanel();


    //: PROPERTY BOX FOR THE START AND END DATE WITHIN THE ARCHIVE MODE PANEL :   ===============

         private PropertyEditorWithDialog _startDatePropertyEditor;
         private PropertyEditorWithDialog _endDatePropertyEditor;

    //: THE TIME THEMSELVES, AS MODELS FOR THE START AND END DATE PROPERTY BOXES :  ==========

         private CalendarWrapper _startDate = CalendarWrapper.now();
         /**
          * These two values are what the apply step validates; they change only when
          * TimeAnimatorDateListener copies an edited value into them, since each editor was built
          * around its own copy.
          */
         private CalendarWrapper _endDate = CalendarWrapper.now();

    //: THE TIME EDITOR THAT NEGOTIATES WITHIN THE PROPERTY BOX BEFORE APPLYING CHANGES TO THE TIMES ABOVE :   =========

         private CalendarEditPanel _startEditPanel;
         /**
          * initFromContext pushes the controller's times into the editors through these widgets.
          */
         private CalendarEditPanel _endEditPanel;


    //: AN EXTERNAL MODULE WHICH PROVIDES TIME ZONE STUFF :   ==============

         private Clock _clock;



   /****************************************************************************
    *                             CONSTRUCTORS
    ***************************************************************************/

   public TimeControlConfigPanel()
   {
          _components.clear();

          // Create a jse tab to hold the configurable items.
          JPanel timeJPanel = new JPanel(new BorderLayout());
          timeJPanel.setName(TIME_TAB);

          // Add the slaveMode stuff at the top.
          JPanel slaveModePanel = new JPanel();
          // This checkbox is never registered, so setEnabledAll(false) leaves it enabled and the
          // user can always leave slave mode again.
          _slaveModeCheckBox = new JCheckBox("Sync with main Map");
          _slaveModeCheckBox.addActionListener(new SlaveModeListener());
          JPanel temporaryPanel = new JPanel(new FlowLayout());
          temporaryPanel.add(_slaveModeCheckBox);
          slaveModePanel.add(temporaryPanel);

          // Create the panel which is always visible.
          _alwaysVisiblePanel = new JPanel();
          // Three rows match the three panels added below: the clock, the tick interval and the
          // mode buttons.
          _alwaysVisiblePanel.setLayout(new GridLayout(3, 1, 1, 1));
          _alwaysVisiblePanel.setAlignmentX(JComponent.LEFT_ALIGNMENT);

          // Put in the time clock.
          _clock = new Clock();
          temporaryPanel = new JPanel(new FlowLayout());
          temporaryPanel.add(new JLabel(CURRENT_TIME));
          temporaryPanel.add(_clock);
          _alwaysVisiblePanel.add(temporaryPanel);

          // Move on to the tick interval configuration.
                    temporaryPanel = new JPanel(new FlowLayout());
                temporaryPanel.add(new JLabel("Tick Interval"));

                    temporaryPanel.add(_tickIntervalsCombo);
                    register(_tickIntervalsCombo);

                    _alwaysVisiblePanel.add(temporaryPanel);

          // Here are the mode radio buttons.
             ButtonGroup modeGroup = new ButtonGroup();
              modeGroup.add(_realTimeModeRadioBtn);
              _realTimeModeRadioBtn.setAlignmentX(JComponent.LEFT_ALIGNMENT);
             // Clicking a mode button only swaps the visible card; the controller's mode changes
             // on Apply.
             _realTimeModeRadioBtn.addActionListener(new TimeModeListener());
             register(_realTimeModeRadioBtn);

              modeGroup.add(_archiveModeRadioBtn);
              _archiveModeRadioBtn.setAlignmentX(JComponent.RIGHT_ALIGNMENT);
              _archiveModeRadioBtn.addActionListener(new TimeModeListener());
              register(_archiveModeRadioBtn);

              JPanel archiveRealtimePanel = new JPanel(new FlowLayout());

              archiveRealtimePanel.add(new JLabel("Set current mode:"));

              archiveRealtimePanel.add(_archiveModeRadioBtn);
              archiveRealtimePanel.add(_realTimeModeRadioBtn);

              _alwaysVisiblePanel.add(archiveRealtimePanel);

          // Set up the property editors.
       _startDatePropertyEditor = getPropertyEditorWithDialog(new CalendarWrapper(_startDate), "Start Date-Time");
                   // The cast holds because getPropertyEditorWithDialog always builds a
                   // CalendarEditPanel as the widget.
                   _startEditPanel = (CalendarEditPanel) _startDatePropertyEditor.getWidget();

       _endDatePropertyEditor = getPropertyEditorWithDialog(new CalendarWrapper(_endDate), "End Date-Time");
                   _endEditPanel = (CalendarEditPanel) _endDatePropertyEditor.getWidget();

            // Each listener writes into the shared _startDate or _endDate object, while the editor
            // itself works on the copy it was given.
            _startDatePropertyEditor.addListener(new TimeAnimatorDateListener(_startDate, _startDatePropertyEditor));
            _endDatePropertyEditor.addListener(new TimeAnimatorDateListener(_endDate, _endDatePropertyEditor));


          // The Archive Mode Chooser Panel.

          _archivePanel.setLayout(new BorderLayout());

          temporaryPanel = new JPanel(new FlowLayout());
          temporaryPanel.add(new JLabel(START_TIME));
          temporaryPanel.add(_startDatePropertyEditor);
          register(_startDatePropertyEditor);

          _archivePanel.add(temporaryPanel, BorderLayout.NORTH);


          temporaryPanel = new JPanel(new FlowLayout());
          temporaryPanel.add(new JLabel(END_TIME));
          temporaryPanel.add(_endDatePropertyEditor);
          register(_endDatePropertyEditor);

          _archivePanel.add(temporaryPanel, BorderLayout.CENTER);

          // Now add the archive mode panel into the card panel.
                 _currentModeCardPanel.setBorder(BorderFactory.createLoweredBevelBorder());
          // Add order matters: toggleCardPanels shows the archive card with first() and the
          // realtime card with last().
          _currentModeCardPanel.add(_archivePanel, ARCHIVE_MODE);
          _currentModeCardPanel.add(_realtimePanel, REALTIME_MODE);

          // And register the card panels.
          register(_archivePanel);
          // Registering the card panels only enables or disables the panels themselves; the
          // realtime panel's own controls are handled by its setEnabledAll call.
          register(_realtimePanel);

          // Now put these panels all together.
          timeJPanel.add(slaveModePanel, BorderLayout.NORTH);
            timeJPanel.add(_alwaysVisiblePanel, BorderLayout.CENTER);
          timeJPanel.add(_currentModeCardPanel, BorderLayout.SOUTH);


          // Now put in the Apply and Cancel buttons.
          setLayout(new BorderLayout());
          add(timeJPanel, BorderLayout.CENTER);

          JPanel southPane = new JPanel();
          add(southPane, BorderLayout.SOUTH);
          southPane.setLayout(new BorderLayout());

          JButton apply = new JButton(" Apply ");
          southPane.add(apply, BorderLayout.EAST);
          // Apply does not call applyChangesAndExit directly but runs it as a command through the
          // controller's JAM.
          apply.addActionListener(new ApplyListener());

          JButton cancel = new JButton(" Cancel ");
          southPane.add(cancel, BorderLayout.WEST);
          cancel.addActionListener(new CancelListener());

          // At construction no controller is set yet, so this returns at once; the widgets are
          // filled when setTimeController is called.
          initFromContext();
   }

  /****************************************************************************
   *                                 Commands
   ***************************************************************************/

   protected void applyChangesAndExit()
   {
          // Set first so that notifications fired by the controller setters below do not refill
          // the form while it is still being read.
          _inTheMiddleOfApplyingChanges = true;

          // The absolutely most important thing is to set slave mode, because it turns off the rest of the stuff.
          if (_slaveModeCheckBox.isSelected() && !_timeController.isSlave())
          {
               // Switching into slave mode applies nothing else: the flag is cleared before
               // reinit, since reinit skips the refresh while the flag is set, and then the window
               // closes.
               _timeController.setIsSlave(true);
               _inTheMiddleOfApplyingChanges = false;
                reinit();
               exit();
               return;
          }
          else if (!_slaveModeCheckBox.isSelected() && _timeController.isSlave())
          {
               // Leaving slave mode carries on and applies the remaining settings in the same
               // pass.
               _timeController.setIsSlave(false);
          }

          // Realtime mode: let the realtime panel apply its changes.
          if (!_archiveModeRadioBtn.isSelected())
          {
               // If the realtime panel rejects its values, the whole apply stops and the window
               // stays open.
               if (!_realtimePanel.applyChanges())
               {
                    _inTheMiddleOfApplyingChanges = false;
                     return;
               }
          }

          else                 // Archive mode: validate and apply the start and end times.
          {
               // The two times are compared before any Date is built; equal values stop the apply
               // with an error dialog.
               if ((_endDate.getTime() - _startDate.getTime()) == 0)
               {
                    SwingConfigSettingUtils.showErrorDialog("Time range must be greater than zero.");
                    _inTheMiddleOfApplyingChanges = false;
                    return;
               }

               // The difference is checked against the maximum range's seconds value, which
               // matches the values being seconds, as the multiplication by 1000 below also shows.
               if ((_endDate.getTime() - _startDate.getTime()) > _timeController.getMaxAllowedTimeRange().getSecondsValue())
               {
                    SwingConfigSettingUtils.showErrorDialog("Time range cannot be greater than " + _timeController.getMaxAllowedTimeRange());
                    _inTheMiddleOfApplyingChanges = false;
                    return;
               }

               // Seconds become milliseconds for Date; for example values 3600 apart give Dates
               // 3,600,000 ms apart.
               Date start = new Date(_startDate.getTime()*(long)1000);
               Date end = new Date(_endDate.getTime()*(long)1000);

               // The most important thing is that the start time and
               // the end times have to make sense.
               if (start.getTime() >= end.getTime())
               {
                    // An end before the start gets past both checks above, since a negative
                    // difference is neither zero nor larger than the maximum; for example start
                    // 2000 and end 1000 give a difference of -1000 and are caught here.
                    String message = "Please confirm that the Start Time is before the End Time.";
                    String title = "Invalid Parameter Error";
                    JOptionPane.showConfirmDialog(getFrame(), message, title, JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE);
                    _inTheMiddleOfApplyingChanges = false;
                    return;
               }

               // Handle min-max range changes.
               if (!start.equals(_timeController.getMinMaxTimeRange().getStartTime()) ||
                   !end.equals(_timeController.getMinMaxTimeRange().getEndTime()))
               {
                    // The new range keeps the id of the current min/max range and is set only when
                    // the start or end actually changed.
                    JadeTimeRange minMaxRange = TimeController.makeMinMaxRange(start, end);
                    minMaxRange.setId(_timeController.getMinMaxTimeRange().getId());
                    _timeController.setMinMaxRange(minMaxRange);
               }
          }

          // Interval goes in both radio button cases.

          final Interval interval = (Interval)_tickIntervalsCombo.getSelectedItem();
          // The interval is applied in both modes, but only when an item is selected and it
          // differs from the controller's current length.
          if (interval != null)
          {
               if (_timeController.getIntervalLengthMillis() != interval._interval)
                    _timeController.setIntervalLength(interval._interval);
          }

          // Handle realtime changes that may have come from the realtime panel or may have come from the radio button.
          if (_realtimePanel.isDirty() || (_realTimeModeRadioBtn.isSelected() != _timeController.isRealTimeMode()))
          {
               // This runs when the realtime panel reports edits, even if the mode itself did not
               // change.
               _timeController.setRealtimeMode(_realTimeModeRadioBtn.isSelected());
               _timeController.toggleRealtime(_realTimeModeRadioBtn.isSelected());
          }

          // The flag is cleared before reinit, or the refresh would be skipped and the form would
          // keep stale values.
          _inTheMiddleOfApplyingChanges = false;
          reinit();
          exit();
   }

   private JFrame getFrame()
   {
      try
      {
         // Climbs the container chain to its root; without a parent, prev stays null and null is
         // returned.
         Container c = getParent();
         Container prev = c;
         while (c != null)
         {
            prev = c;
            c = c.getParent();
         }
         // If the root is not a JFrame the cast throws, and the catch turns that into a null
         // result.
         JFrame parent = (JFrame)prev;
         return parent;
      }
      catch (Throwable e)
      {
         return null;
      }
   }

    /****************************************************************************
    *                             METHODS
    ***************************************************************************/


   public void setEnabledAll(boolean enable)
   {
        // Only components added through register are affected here.
        Iterator i = _components.iterator();
        while (i.hasNext())
        {
             JComponent c = (JComponent)i.next();
             c.setEnabled(enable);
        }
        // The realtime panel enables or disables its own inner widgets separately from its
        // registration above.
        _realtimePanel.setEnabledAll(enable);
   }

     protected void exit()
     {
          // Hides and then disposes the top-level window found by getFrame.
          getFrame().setVisible(false);
          getFrame().dispose();
     }

     private PropertyEditorWithDialog getPropertyEditorWithDialog(CalendarWrapper theDate, String title)
     {
          boolean showTime = true;
          boolean allowsEdits = true;
          int rowNumber = 0;

          String defaultTime = "00:00:00";
          // The same CalendarWrapper object is the widget model, the editor value and the cancel
          // value; showTime and allowsEdits are both true, and "00:00:00" is passed as the default
          // time.
          CalendarEditPanel widget = new CalendarEditPanel(theDate, showTime, defaultTime, allowsEdits);
          Object cancelValue = theDate;
          PropertyEditorWithDialog  editor = new PropertyEditorWithDialog(theDate, widget, title, cancelValue, allowsEdits, rowNumber);
          // The widget reports edits to the editor, and the editor then notifies its own
          // listeners, such as TimeAnimatorDateListener.
          widget.addListener(editor);

          return editor;
     }

   /**
    * Using the context, calculate the settings for the components,
    */
   private void initFromContext()
   {
        // There is nothing to read before a controller is attached.
        if (_timeController == null)
             return;

        // In slave mode every registered control is disabled; only the checkbox stays live.
        _slaveModeCheckBox.setSelected(_timeController.isSlave());
        setEnabledAll(!_timeController.isSlave());

        // The realtime panel.
        if (null == _realtimePanel.getTimeController())
             _realtimePanel.setTimeController(_timeController);

        // The controller is handed to the realtime panel only once, when it has none, and the
        // panel is refreshed each time.
        _realtimePanel.reinit();


        // The archived min/max range is preferred and the live min/max range is the fallback; only
        // its start is used.
        JadeTimeRange archivedMinMax = _timeController.getArchivedMinMaxTimeRange();
      if (null == archivedMinMax)
            archivedMinMax = _timeController.getMinMaxTimeRange();
           // Set up start and end dates.
        Date startDate = archivedMinMax.getStartTime();

        JadeTimeRange archivedCurr = _timeController.getArchivedCurrentTimeRange();
      if (null == archivedCurr)
            archivedCurr = _timeController.getCurrentTimeRange();
      // The end date always comes from the live min/max range, even when an archived range was
      // used for the start.
      Date endDate = _timeController.getMinMaxTimeRange().getEndTime();


        // Both dates are formatted as UTC text with a time zone suffix and parsed back, so the
        // editors show UTC times with the zone visible.
        String startString = Formatter.toString(startDate, "UTC", Locale.US, "yyyy-MM-dd, HH:mm:ss z");
        String endString = Formatter.toString(endDate, "UTC", Locale.US, "yyyy-MM-dd, HH:mm:ss z");

        CalendarWrapper startCal = CalendarWrapper.valueOf(startString);
          startCal.setShowTimeZone(true);
        _startEditPanel.setTime(startCal);
        CalendarWrapper endCal = CalendarWrapper.valueOf(endString);
          endCal.setShowTimeZone(true);
        _endEditPanel.setTime(endCal);

          // The cancel values for the property editors are copies of the start and end times.
          _startDatePropertyEditor.setCancelValue(new CalendarWrapper(startCal));
          _endDatePropertyEditor.setCancelValue(new CalendarWrapper(endCal));

          //: INTERVALS :                      ====================================================

               // Set up the interval.
               _tickIntervalsCombo.removeAllItems();
               // removeAllItems above keeps repeated refreshes from stacking duplicate entries.
               boolean foundMatchingInterval = false;

            // The controller's length is normalized first, and its millisecond value is what gets
            // compared with the presets.
            VariableUnitTime unitTime = new VariableUnitTime(_timeController.getIntervalLengthMillis(), VariableUnitTime.MS_UNITS);
            unitTime.normalize();

            for (int i=0; i<INTERVALS.length; i++)
            {
                 _tickIntervalsCombo.addItem(INTERVALS[i]);
                   // Every preset is added whether or not it matches; a match only selects it.
                   if (INTERVALS[i]._interval == unitTime.getMillisecondsValue())
                    {
                     _tickIntervalsCombo.setSelectedItem(INTERVALS[i]);
                     foundMatchingInterval = true;
                    }
            }
              if (!foundMatchingInterval)
              {
                   // For example a 7,200,000 ms (2 hour) interval matches no preset, so an extra
                   // entry labelled with the normalized value and unit name is appended and
                   // selected.
                   Interval interval = new Interval(unitTime.getMillisecondsValue(), unitTime.getValue() + " " + unitTime.getUnitsName());
                   _tickIntervalsCombo.addItem(interval);
                   _tickIntervalsCombo.setSelectedItem(interval);
              }

          //: REALTIME MODE :     ================================================================

                _archiveModeRadioBtn.setSelected(!_timeController.isRealTimeMode());
                // Exactly one of the two buttons ends up selected, and the card panel is switched
                // to match.
                _realTimeModeRadioBtn.setSelected(_timeController.isRealTimeMode());

                // Show the card panel based on whether it is archiveMode or not.
                toggleCardPanels();

        // Update the clock.
        String timeZoneString = startCal.getTimeZoneID();
        // The clock is set to the zone ID of the parsed start time, which comes from the UTC
        // formatting above.
        _clock.configure(timeZoneString, true);
   }


   private void register(JComponent component)
   {
        // Registered components are the ones setEnabledAll toggles.
        _components.add(component);
   }

   // Reset all the components from the context data.
   public void reinit()
   {
        // Refreshes are skipped during an apply; applyChangesAndExit calls this itself once it is
        // done.
        if (_inTheMiddleOfApplyingChanges == false)
          initFromContext();
   }

   public void setTimeController( TimeController controller )
   {
        // A null controller is logged as a developer warning and ignored, so the current
        // controller stays attached.
        if (controller == null)
        {
             _log.log(RapLogLevel.DVLPR_WARNING,
                "Controller passed to TimeControlConfigPanel.setTimeController() is null. Ignoring.");
          return;
        }
        // Reattaching the same controller is a no-op; otherwise the old one stops notifying this
        // panel before the new one is attached.
        if (controller == _timeController)
             return;
        else if (_timeController != null)
        {
          _timeController.removeTimeControllerListener(this);
        }

        _timeController = controller;
        _timeController.addTimeControllerListener(this);

        // doClick toggles the checkbox and fires SlaveModeListener, so the enabled state of the
        // controls follows the controller's slave flag.
        if (_slaveModeCheckBox.isSelected() != _timeController.isSlave())
             _slaveModeCheckBox.doClick();

        // Manage the view for at the application level.
        try
        {
             // Failure to register with the JAM state and cursor managers is only logged; the
             // panel still initializes.
             JAMLocator.getJAMLocator().getJAM(controller.getJAMId()).getStateManager().addManagedComponent(this);
             JAMLocator.getJAMLocator().getJAM(controller.getJAMId()).getCursorManager().addManagedComponent(this);
        }
        catch (Exception ex)
        {
             LoggerUtils.logStackTrace(_log, ex);
        }

        initFromContext();
        return;
   }

   private void toggleCardPanels()
   {
       // The realtime card was added last and the archive card first, so last() and first() select
       // them.
       if (_realTimeModeRadioBtn.isSelected())
                ((CardLayout)_currentModeCardPanel.getLayout()).last(_currentModeCardPanel);
       else
                ((CardLayout)_currentModeCardPanel.getLayout()).first(_currentModeCardPanel);
   }

   /****************************************************************************
    *                             EVENTS
    ***************************************************************************/

   public void currentTimeRangeChanged( ControllerEvent e )
   {
        // Each of these notifications triggers a full refresh, subject to the apply flag in
        // reinit.
        reinit();
   }

   /**
    * Time zone changes are ignored; the clock zone is only set during initFromContext.
    */
   public void displayTimeZoneChanged( ControllerEvent e )
   {}

   public void minMaxTimeRangeChanged( ControllerEvent e )
   {
        reinit();
   }

   public void modeChanged( ControllerEvent e )
   {
        reinit();
   }

    /****************************************************************************
     *                               INNER CLASSES
     ***************************************************************************/

        /**
        * makes sure our data model gets modified when the property editor in the dialog gets modified.
        * note that we're assuming that this CalendarEditPanel will take care of maximum date ranges
        * and the like for us, nothing to do here.
        */
        protected class TimeAnimatorDateListener implements IPropertyEditorListener
        {
           private CalendarWrapper _editable;
           private PropertyEditorWithDialog _editor;

           public TimeAnimatorDateListener(CalendarWrapper editable, PropertyEditorWithDialog editor)
           {
              super();
              _editable = editable;
              _editor = editor;
           }

         public void propertyChange(Object newValue)
         {
            // The one-argument form is treated as a committed change for row 0.
            propertyChange(newValue, true, 0);
         }

           public void propertyChange(Object newValue, boolean comittingChange, int rowNumber)
           {
               // Only CalendarWrapper and String values are used; any other type leaves the model
               // unchanged.
               boolean goodValue = false;
               if (newValue instanceof CalendarWrapper)
               {
                  CalendarWrapper newCal = (CalendarWrapper)newValue;
                  // The new value is copied into the shared model object rather than replacing the
                  // reference, so the outer panel sees it.
                  _editable.set(newCal);
                  goodValue = true;
               }
               if (newValue instanceof String)
               {
                  // We may get a blank value from the editor. It is harmless to skip.
                  if (((String)newValue).trim().length() == 0)
                     return;

                     // Non-blank text is parsed into a CalendarWrapper and copied into the model
                     // the same way.
                     CalendarWrapper newCal = CalendarWrapper.valueOf((String)newValue);
                   _editable.set(newCal);
                    goodValue = true;
               }
               // A commit also records a copy of the new value as the editor's cancel value, so
               // cancelling later falls back to the last committed time.
               if (goodValue && comittingChange)
               {
                  CalendarWrapper cancelCal = new CalendarWrapper();
                  cancelCal.set(_editable);
                  _editor.setCancelValue(cancelCal);
               }
           }
        }


  /****************************************************************************
   *                               LISTENERS
   ***************************************************************************/

        private class ApplyListener implements ActionListener
        {
           public void actionPerformed(ActionEvent e)
        {
              JadeCommand command = new ApplyTimeChangesCommand();
              try {
                  // The apply command is wrapped in an HourGlassCommand and run through the
                  // controller's JAM; any exception is logged and the window stays open.
                  JAMLocator.getJAMLocator().getJAM(_timeController.getJAMId()).executeCommand(new HourGlassCommand(command));
              } catch (Exception ex) {
                  _log.warning("Exception while getting JAM from JAMLocator:" + ex);
                  _log.throwing(this.getClass().getName(), "actionPerformed", ex);
              }
           }
        }

        private class CancelListener implements ActionListener
        {
           public void actionPerformed(ActionEvent e)
           {
              // Cancel discards edits by refilling every widget from the controller, then closes
              // the window.
              reinit();
              exit();
           }
        }

  /****************************************************************************
   *                               COMMANDS
   ***************************************************************************/

        private class ApplyTimeChangesCommand extends JadeCommand
        {
           public ApplyTimeChangesCommand()
           {
           }

           public void execute()
           {
              // Runs the full validate-and-apply sequence when the JAM executes the command.
              applyChangesAndExit();
           }
        }

   //: LISTENERS :                        ====================================================

        private class TimeModeListener implements ActionListener
        {
             public void actionPerformed(ActionEvent e)
             {
                  // Switches the visible card as soon as a mode button is clicked, before anything
                  // is applied.
                  toggleCardPanels();
             }
        }

        private class SlaveModeListener implements ActionListener
        {
             public void actionPerformed(ActionEvent e)
             {
                  JCheckBox slaveModeCheckBox = (JCheckBox) e.getSource();
                  // Checking sync disables every registered control at once, and unchecking
                  // enables them again.
                  setEnabledAll(!slaveModeCheckBox.isSelected());
             }
        }


}
