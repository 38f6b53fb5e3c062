/*
 * Builds the bar along the bottom of the time controller: a past-offset combo on the left, an
 * hourly forecast-offset combo on the right, and Now, Stop and Play buttons with a play-mode
 * picker in the centre. Picking an offset or pressing Now builds a CurrentAndMinMaxTimeCommand and
 * runs it through the JAM found by id. The offset handlers and the Now action share
 * _totalOffsetApplied, so each new offset is applied relative to the original range and not added
 * to the previous one. A TimeController listener rebuilds the whole bar when the mode changes, and
 * so does setShowNotUpdatingWarning when its flag changes. Icons must be loaded before init runs,
 * because the Stop and Play actions take them when they are created.
 */
package edu.lorvalix.rap.jade.view.controller;

import edu.lorvalix.rap.jade.appcore.JAM;
import edu.lorvalix.rap.jade.appcore.JAMLocator;
import edu.lorvalix.rap.jade.controller.ControllerEvent;
import edu.lorvalix.rap.jade.controller.TimeController;
import edu.lorvalix.rap.jade.controller.TimeControllerListener;
import edu.lorvalix.rap.jade.controller.animation.TimeAnimationController;
import edu.lorvalix.rap.jade.controller.command.CurrentAndMinMaxTimeCommand;
import edu.lorvalix.rap.jade.util.JadeTimeRange;
import edu.lorvalix.rap.util.log.LoggerUtils;
import edu.lorvalix.rap.util.misc.FontUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Date;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListCellRenderer;

/**
 * This class manages the button bar on the bottom of
 * the time controller.
 */
public class TimeAnimControllerButtonBar
    extends JPanel
{

  /**
   * Receives the stack traces from failed JAM lookups and command executions; none of these
   * failures reach the caller.
   */
  private static final Logger _log =
      Logger.getLogger(TimeAnimControllerButtonBar.class.getName());

  // icons
  private ImageIcon _playFwdIcon;
  private ImageIcon _playBackIcon;
  private ImageIcon _sweepIcon;
  private ImageIcon _stopIcon;

  // actions
  private Action _playAction;
  private Action _stopAction;
  private Action _nowAction;

  private static final String SWEEP_TOOLTIP =
      "Animate back and forth from the earliest time to the latest time and back";

  private static final String BACKWARD_TOOLTIP =
      "Animate backward from later to earlier times";

  private static final String FORWARD_TOOLTIP =
      "Animate forward from earlier to later times";

  private TimeAnimationController _timeAnimController;

  /**
   * The combo lists these constants in declaration order, so Forward comes first and matches the
   * play action's initial forward icon and tooltip.
   */
  private enum PlayMode
  {
    Forward,
    Backward,
    Sweep
  }

  private JPanel _eastPanel = new JPanel();

  private JPanel _westPanel = new JPanel();

  private JPanel _centerPanel = new JPanel();

  /**
   * Index 0 holds the "Fcst" heading rather than an offset; selecting index 0 is how the bar
   * clears this combo.
   */
  private JComboBox _fcstCombo;

  private JComboBox _pastCombo;

  /**
   * Read only inside initCenterPanel, together with whether the time controller is in real-time
   * mode.
   */
  private boolean _showNotUpdatingWarning = false;

  /**
   * The amount of time applied to the display in its original
   * position in use, in milliseconds.  This is used to
   * set the whole time axis past or future in combination
   * with the hr offset.
   */
  private long _totalOffsetApplied = 0;

  /**
   * Used for the image lookup and the Now action's clock; the offset and Now commands run on the
   * JAM named by the animation controller's own id.
   */
  private String _jamId = null;

  /**
   * The listener is registered before the bar is built, and initImages runs before init so the
   * Stop and Play actions receive non-null icons when lookup succeeds.
   */
  public TimeAnimControllerButtonBar(TimeAnimationController tac,
                                     String jamId)
  {
    super();

    _timeAnimController = tac;
    _timeAnimController.getTimeController().addTimeControllerListener(
        new MyTimeControllerListener());

    _jamId = jamId;

    initImages();

    init();
  }

  public void init()
  {
    // init can run again on mode or warning changes, so every child is removed before the three
    // panels are added back.
    removeAll();

    setLayout(new BorderLayout(0, 0));

    initWestPanel();
    initEastPanel();

    initCenterPanel();
  }

  //-------------------------------------------------------------
  protected void initImages()
  {
    // Stays null if the lookup throws; the method then returns and leaves every icon null.
    JAM jam = null;
    try
    {
      // get the jam from the controller
      jam =
          JAMLocator.getJAMLocator().getJAM(getJAMId());
    }
    catch (Exception x)
    {
      LoggerUtils.logStackTrace(_log, x);
      return;
    }

    // get the images
    _playFwdIcon = new ImageIcon(jam.getImageDictionary().getImage(
        "play_forward_image"));
    _playBackIcon = new ImageIcon(jam.getImageDictionary().getImage(
        "play_backward_image"));
    _sweepIcon =
        new ImageIcon(jam.getImageDictionary().getImage("sweep_image"));
    _stopIcon = new ImageIcon(jam.getImageDictionary().getImage("stop_image"));

  }

  //------------------------------------------------------------
  public void setBackground(Color c)
  {
    // The superclass constructor can call this before the field initializers have run, which is
    // why the child panels are null-checked before use.
    super.setBackground(c);

    if (_eastPanel != null)
    {
      _eastPanel.setBackground(c);
      _westPanel.setBackground(c);
      _centerPanel.setBackground(c);
    }
  }

  //------------------------------------------------------------
  protected void initCenterPanel()
  {
    // Each rebuild creates a new Now action, new Stop and Play actions and a new play-mode combo;
    // the play-mode choice is not carried over.
    _centerPanel.removeAll();
    _centerPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 3, 0));

    add(_centerPanel, BorderLayout.CENTER);
    // "now" button
    _nowAction = new AbstractAction("Now")
    {

      // Jumps to the time manager's clock: the current time becomes a zero-length range at now,
      // and the min/max range keeps its length but ends at now.
      public void actionPerformed(ActionEvent e)
      {
        // get the current time from the time manager
        Date now =
            JAMLocator.getJAMLocator().getJAM(getJAMId())
            .getTimeManager().getDate();

        // make a time range with these date/times
        JadeTimeRange curTimeRange = new JadeTimeRange(now, now);
        // For example, with a 6-hour min/max range and now at 12:00, the new range runs from 06:00
        // to 12:00.
        JadeTimeRange minMaxTimeRange = new JadeTimeRange(new Date(now.
            getTime() - _timeAnimController.getTimeController().
            getMinMaxTimeRange().getDuration()), now);

        CurrentAndMinMaxTimeCommand command = new CurrentAndMinMaxTimeCommand(
            _timeAnimController.getTimeController(), curTimeRange,
            minMaxTimeRange);
        try
        {

          JAM jam =
              JAMLocator.getJAMLocator().getJAM(_timeAnimController.getJAMId());

          jam.executeCommand(command);

          // reset the combo boxes
          _fcstCombo.setSelectedIndex(0);
          _pastCombo.setSelectedIndex(0);

          // Both combos are back on their headings and the range now ends at the real clock, so
          // later offsets count from zero again.
          _totalOffsetApplied = 0;
        }
        catch (Exception x)
        {
          LoggerUtils.logStackTrace(_log, x);
          return;
        }
      }
    };
    _nowAction.putValue(Action.SHORT_DESCRIPTION,
                        "Set the selected time to now");

    // This is checked only while the panel is built, so setShowNotUpdatingWarning() rebuilds the
    // bar when the setting changes.
    if (_showNotUpdatingWarning && !_timeAnimController.getTimeController().
        isRealTimeMode())
    {
      JLabel notUpdatingLabel = new JLabel("Not updating");
      notUpdatingLabel.setForeground(Color.BLUE);
      notUpdatingLabel.setFont(FontUtils.convertFontToSize(
          notUpdatingLabel.getFont(), 9));
      _centerPanel.add(notUpdatingLabel);
    }

    JButton nowButton = new JButton(_nowAction);
    _centerPanel.add(nowButton);

    _centerPanel.add(Box.createHorizontalStrut(20));

    // make stop button
    _stopAction = new AbstractAction("", _stopIcon)
    {

      public void actionPerformed(ActionEvent e)
      {
        _timeAnimController.stop();
      }
    };
    _stopAction.putValue(Action.SHORT_DESCRIPTION, "Stop animating");
    JButton stopButton = new JButton(_stopAction);
    _centerPanel.add(stopButton);

    // make the combo box for mode of the play button
    final JComboBox playModeCombo = new JComboBox();
    // playModeCombo is final so the item listener and the play action below can read its selection
    // when they fire.
    for (PlayMode playMode : PlayMode.values())
    {
      playModeCombo.addItem(playMode);
    }

    // Updates only the play button's icon and tooltip; the mode itself is read again from the
    // combo each time Play is pressed.
    playModeCombo.addItemListener(new ItemListener()
    {
      public void itemStateChanged(ItemEvent e)
      {
        switch ((PlayMode)playModeCombo.getSelectedItem())
        {
          case Forward:
            _playAction.putValue(Action.SMALL_ICON, _playFwdIcon);
            _playAction.putValue(Action.SHORT_DESCRIPTION, FORWARD_TOOLTIP);
            break;

          case Backward:
            _playAction.putValue(Action.SMALL_ICON, _playBackIcon);
            _playAction.putValue(Action.SHORT_DESCRIPTION, BACKWARD_TOOLTIP);
            break;

          case Sweep:
            _playAction.putValue(Action.SMALL_ICON, _sweepIcon);
            _playAction.putValue(Action.SHORT_DESCRIPTION, SWEEP_TOOLTIP);
            break;

          default:
            // unknown mode-- not used
            break;
        }
      }
    });

    // The renderer draws each mode with its icon and throws if that icon is null.
    playModeCombo.setRenderer(new ComboRenderer());

    // make play button action
    _playAction = new AbstractAction("", _playFwdIcon)
    {

      // Dispatches on whatever mode is selected at click time, so changing the combo needs no
      // extra step before playing.
      public void actionPerformed(ActionEvent e)
      {
        switch ((PlayMode)playModeCombo.getSelectedItem())
        {
          case Forward:
            _timeAnimController.playForward();
            break;

          case Backward:
            _timeAnimController.playBackward();
            break;

          case Sweep:
            _timeAnimController.sweep();
            break;

          default:
            // unknown mode-- not used
            break;
        }
      }
    };
    // Matches the Forward entry the combo selects first; the listener only changes this after the
    // user picks another mode.
    _playAction.putValue(Action.SHORT_DESCRIPTION, FORWARD_TOOLTIP);

    JButton playButton = new JButton(_playAction);
    _centerPanel.add(playButton);

    // add the combo box of modes
    _centerPanel.add(playModeCombo);
  }

  //------------------------------------------------------------
  protected void initWestPanel()
  {

    // Past offsets run every 4 hours from -4 to -96, giving 24 entries after the "Past" heading.
    _westPanel.removeAll();
    _westPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 3, 0));

    add(_westPanel, BorderLayout.WEST);

    _pastCombo = new JComboBox();
    _pastCombo.addItem("Past");
    _pastCombo.setToolTipText("Set the selected time to be in the past");
    // add the hrly offsets, every 4 hours up to 96
    populateTimeOffsetCombo(_pastCombo,
                            true,
                            4,
                            96);
    _westPanel.add(_pastCombo);
    _westPanel.add(Box.createHorizontalStrut(10));
  }

  //-----------------------------------------------------------
  protected void initEastPanel()
  {

    // Forecast offsets run hourly from +1 to +24; the strut is added before the combo so the gap
    // sits toward the centre.
    _eastPanel.removeAll();
    _eastPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 3, 0));

    add(_eastPanel, BorderLayout.EAST);

    // add the forecast combo box
    _fcstCombo = new JComboBox();
    _fcstCombo.addItem("Fcst");
    _fcstCombo.setToolTipText("Set the selected time to be in the future");
    // hourly times up to 24
    populateTimeOffsetCombo(_fcstCombo,
                            false,
                            1,
                            24);

    _eastPanel.add(Box.createHorizontalStrut(10));
    _eastPanel.add(_fcstCombo);
  }

  //-----------------------------------------------------------
  public void setShowNotUpdatingWarning(boolean showWarning)
  {
    // A rebuild is needed only when the flag flips, because the warning label is decided while the
    // centre panel is built; repaint runs either way.
    boolean changed = _showNotUpdatingWarning != showWarning;
    _showNotUpdatingWarning = showWarning;

    if (changed)
    {
      init();
      revalidate();
    }
    repaint();
  }

  //-----------------------------------------------------------
  protected void populateTimeOffsetCombo(
      JComboBox combo,
      boolean past,
      int offsetHrs,
      int maxHrs)
  {
    final boolean generatePast = past;

    // Labels start at one step and go up by that step while they stay within maxHrs, so a step of
    // 4 and a limit of 96 gives -4, -8, ... -96.
    int curHourOffset = offsetHrs;
    while (curHourOffset <= maxHrs)
    {
      String name = "-";
      if (!generatePast)
      {
        name = "+";
      }
      name += curHourOffset;
      combo.addItem(name);

      curHourOffset += offsetHrs;
    }

    // add the action listener.
    combo.addItemListener(new ItemListener()
    {

      // Every selection change fires twice, once deselected and once selected; only the selected
      // event is handled.
      public void itemStateChanged(ItemEvent e)
      {
        // only handle selection events
        if (e.getStateChange() != ItemEvent.SELECTED)
        {
          return;
        }
        // The setSelectedIndex(0) calls made by the Now action and by the other combo also arrive
        // here and are dropped by the heading check.
        JComboBox source = (JComboBox)e.getSource();
        String text = (String)source.getSelectedItem();
        // if the user just selected 'fcst' or 'past', filter it
        if ( (text.equals("Fcst")) || text.equals("Past"))
        {
          return;
        }

        // parse the text
        text = text.substring(1);
        // substring(1) removes the leading sign, so "-8" parses as 8 and the direction comes from
        // generatePast.
        int hours = Integer.parseInt(text);

        // get the current min max time range
        JadeTimeRange minMaxTimeRange = _timeAnimController.getTimeController().
            getMinMaxTimeRange();

        // get the latest time of the range
        Date maxTime = minMaxTimeRange.getEndTime();

        // create the new time and range
        int offsetMs = hours * 60 * 60 * 1000;
        // Example: "-8" gives 8 × 3,600,000 = 28,800,000 ms, negated here to -28,800,000.
        if (generatePast)
        {
          offsetMs *= -1;
        }

        // store the total offset and update the min/max time range
        int newTotalOffset = offsetMs;
        // Only the difference from the offset already applied is shifted. If +3 h (10,800,000) was
        // applied and -8 h is chosen, the range moves by -39,600,000 ms, leaving it 8 h before its
        // original position.
        offsetMs -= _totalOffsetApplied;

        JadeTimeRange curMinMaxTimeRange =
            _timeAnimController.getTimeController().getMinMaxTimeRange();

        JadeTimeRange newMinMaxTimeRange = new JadeTimeRange(new Date(
            curMinMaxTimeRange.getStartTime().getTime() + offsetMs), new Date(
            curMinMaxTimeRange.getEndTime().getTime() + offsetMs));

        // maxTime is the end of the range before the shift, so adding the same delta puts the
        // current time at the end of the shifted range.
        Date newCurTime = new Date(maxTime.getTime() + offsetMs);

        // make a time range with this date/time
        JadeTimeRange newCurTimeRange = new JadeTimeRange(newCurTime,
            newCurTime);
        try
        {

          JAM jam = JAMLocator.getJAMLocator().getJAM(_timeAnimController.
              getJAMId());

          CurrentAndMinMaxTimeCommand command =
              new CurrentAndMinMaxTimeCommand(
                  _timeAnimController.getTimeController(),
                  newCurTimeRange,
                  newMinMaxTimeRange);

          jam.executeCommand(command);
          // The running total changes only after the command succeeds; if it throws, the old total
          // stays for the next selection.
          _totalOffsetApplied = newTotalOffset;
        }
        catch (Exception x)
        {
          LoggerUtils.logStackTrace(_log, x);
        }

        // reset the text for the combo
        if (generatePast)
        {
          // Choosing a past offset puts the forecast combo back on its heading, and the reverse,
          // so only one combo shows an active offset.
          _fcstCombo.setSelectedIndex(0);
        }
        else
        {
          _pastCombo.setSelectedIndex(0);
        }
      }
    });

  }

  public String getJAMId()
  {
    return _jamId;
  }

  //------------------------------------------------------------
  private class ComboRenderer
      extends JLabel
      implements ListCellRenderer
  {

    /**
     * Opaque so the selection and background colours set for each cell are actually painted.
     */
    ComboRenderer()
    {
      setOpaque(true);
      setHorizontalAlignment(LEFT);
      setVerticalAlignment(CENTER);
    }

    // This method finds the image and text corresponding
    // to the selected value and returns the label, set up
    // to display the text and image.
    public Component getListCellRendererComponent(
        JList list,
        Object value,
        int index,
        boolean isSelected,
        boolean cellHasFocus)
    {
      // Copies the list's selection or normal colours so this shared label looks right in each
      // row.
      if (isSelected)
      {
        setBackground(list.getSelectionBackground());
        setForeground(list.getSelectionForeground());
      }
      else
      {
        setBackground(list.getBackground());
        setForeground(list.getForeground());
      }

      String str;
      ImageIcon icon;
      PlayMode playMode = (PlayMode)value;
      switch (playMode)
      {
        case Forward:
          icon = _playFwdIcon;
          break;

        case Backward:
          icon = _playBackIcon;
          break;

        case Sweep:
          icon = _sweepIcon;
          break;

        default:
          throw new IllegalStateException();
      }
      str = value.toString();
      setIcon(icon);

      // An icon is required; a null icon, as left by a failed image lookup, makes rendering throw
      // with the mode name in the message.
      if (icon != null)
      {
        setText(str);
        setFont(list.getFont());
      }
      else
      {
        throw new IllegalStateException(str +
                                        " (no image available)");
      }

      return this;
    }
  }

  /**
   * Only mode changes matter here; the range and time-zone callbacks are left empty.
   */
  private class MyTimeControllerListener
      implements TimeControllerListener
  {

    public void currentTimeRangeChanged(ControllerEvent e)
    {
    }

    public void minMaxTimeRangeChanged(ControllerEvent e)
    {
    }

    /**
     * A mode change can switch the "Not updating" label on or off, so the bar is rebuilt and laid
     * out again.
     */
    public void modeChanged(ControllerEvent e)
    {
      init();
      revalidate();
      repaint();
    }

    public void displayTimeZoneChanged(ControllerEvent e)
    {
    }

  }

  /**
   * Stand-alone demo: shows the bar in a frame and flips real-time mode every two seconds, so each
   * flip goes through modeChanged and rebuilds the bar.
   */
  public static void main(String[] args)
  {
    JFrame frame = new JFrame("Test");
    frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

    TimeAnimationController con = new TimeAnimationController();
    TimeController tc = new TimeController();
    tc.setRealtimeMode(false);
    con.setTimeController(tc);
    JAM jam = new JAM();
    jam.setId("jam");
    TimeAnimControllerButtonBar b =
        new TimeAnimControllerButtonBar(con, jam.getId());
    JPanel panel = new JPanel();
    frame.add(b);

    frame.setSize(700, 200);
    frame.setVisible(true);

    try
    {
      boolean flag = tc.isRealTimeMode();
      // Runs until the sleep is interrupted; any exception ends the loop silently.
      while (true)
      {
        Thread.currentThread().sleep(2000);
        flag = !flag;
        System.out.println("realtime=" + flag);
        tc.setRealtimeMode(flag);
      }
    }
    catch (Exception x)
    {

    }

  }

}
