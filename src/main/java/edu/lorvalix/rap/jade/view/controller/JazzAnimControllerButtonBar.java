/*
 * Swing bar that drives a TimeAnimationController. It has a Now button that moves the controller
 * to the JAM's current date, a stop button, a play button whose action depends on a play-mode
 * combo, and an optional "Not updating" label. The constructor first registers a mode listener on
 * the time controller. It then loads icons from the JAM's image dictionary and builds the panel.
 * init rebuilds every child component, and it runs again whenever the controller's mode changes or
 * the warning flag is set. The play action, the combo listener and the renderer all read the
 * selected PlayMode, so the button's icon, tooltip and behaviour stay in step.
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
 * The controller uses this for display.
 */
public class JazzAnimControllerButtonBar extends JPanel
{
  private static final Logger _log = Logger.getLogger(JazzAnimControllerButtonBar.class.getName());

  /**
   * Loaded once in initImages. If the JAM lookup fails they stay null, and the combo renderer then
   * throws when it draws an entry.
   */
  private ImageIcon _playFwdIcon;
  private ImageIcon _playBackIcon;
  private ImageIcon _sweepIcon;
  private ImageIcon _stopIcon;

  private Action _playAction;
  private Action _stopAction;
  private Action _nowAction;

  private static final String SWEEP_TOOLTIP =
    "Animate back and forth from the earliest time to the latest time and back";
  private static final String BACKWARD_TOOLTIP =
    "Animate backward from later to earlier times";
  private static final String FORWARD_TOOLTIP =
    "Animate forward from earlier to later times";
  private static final String NOW_TOOLTIP =
    "Set the selected time to now";
  private static final String STOP_TOOLTIP =
    "Stop animating";

  private TimeAnimationController _timeAnimController;

  /**
   * Combo entries in declaration order. Forward is added first, so it becomes the selected item,
   * which matches the forward icon and tooltip the play action starts with.
   */
  private enum PlayMode
  {
    Forward,
    Backward,
    Sweep,
  }

  /**
   * Created once and reused, since each rebuild clears and refills it rather than replacing it.
   * That way setBackground always colours the panel that is actually shown.
   */
  private JPanel _centerPanel = new JPanel();
  /**
   * When true and the time controller is not in real-time mode, initCenterPanel puts a blue "Not
   * updating" label before the buttons.
   */
  private boolean _showNotUpdatingWarning = false;

  private String _jamId = null;

  public JazzAnimControllerButtonBar(TimeAnimationController tac, String jamId)
  {
    _timeAnimController = tac;
    _timeAnimController.getTimeController().
      addTimeControllerListener(new MyTimeControllerListener());

    // Must be set before initImages, because its JAM lookup goes through getJAMId().
    _jamId = jamId;

    initImages();

    init();
  }


  public void init()
  {
    // Removing the old center panel first keeps repeated calls from stacking copies.
    // initCenterPanel then adds the panel back and refills it.
    removeAll();

    setLayout(new BorderLayout(0, 0));

    initCenterPanel();
  }


  protected void initImages()
  {
    JAM jam;
    
    try {
      jam = JAMLocator.getJAMLocator().getJAM(getJAMId());
    } catch (Exception e) {
      LoggerUtils.logStackTrace(_log, e);
      return;
    }
    _playFwdIcon =  new ImageIcon(jam.getImageDictionary().getImage("play_forward_image"));
    _playBackIcon =  new ImageIcon(jam.getImageDictionary().getImage("play_backward_image"));
    _sweepIcon =  new ImageIcon(jam.getImageDictionary().getImage("sweep_image"));
    _stopIcon =  new ImageIcon(jam.getImageDictionary().getImage("stop_image"));
  }


  public void setBackground(Color c)
  {
    super.setBackground(c);
    // The null check is needed because the JPanel superclass constructor can call this override
    // before the field initializer has run.
    if(_centerPanel != null)
      _centerPanel.setBackground(c);
  }


  protected void initCenterPanel()
  {
    _centerPanel.removeAll();
    _centerPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 3, 0));
    add(_centerPanel, BorderLayout.CENTER);

    if (_showNotUpdatingWarning
        && !_timeAnimController.getTimeController().isRealTimeMode())
    {
      JLabel not_updating_label = new JLabel("Not updating");
      not_updating_label.setForeground(Color.BLUE);
      not_updating_label.setFont(FontUtils.convertFontToSize(not_updating_label.getFont(), 9));
      _centerPanel.add(not_updating_label);
    }

    _nowAction = new AbstractAction("Now")
    {
      public void actionPerformed(ActionEvent e)
      {
        // The time comes from the JAM's time manager, not the system clock. The current range
        // shrinks to that single instant. The min/max range keeps its old length but now ends at
        // this time, so a 6-hour range becomes now minus 6 hours to now.
        Date now = JAMLocator.getJAMLocator().getJAM(getJAMId()).
          getTimeManager().getDate();
        JadeTimeRange cur_time_range = new JadeTimeRange(now, now);
        JadeTimeRange min_max_time_range = new JadeTimeRange(
            new Date(now.getTime() - _timeAnimController.getTimeController().getMinMaxTimeRange().getDuration()),
            now);
        // The change goes through the JAM's command execution instead of a direct call on the
        // controller. Any failure is only logged.
        CurrentAndMinMaxTimeCommand command = new CurrentAndMinMaxTimeCommand(
            _timeAnimController.getTimeController(), cur_time_range, min_max_time_range);
        try
        {
          JAM jam = JAMLocator.getJAMLocator().getJAM(_timeAnimController.getJAMId());
          jam.executeCommand(command);
        }
        catch (Exception exc)
        { LoggerUtils.logStackTrace(_log, exc); }
      }
    };
    _nowAction.putValue(Action.SHORT_DESCRIPTION, NOW_TOOLTIP);
    JButton now_button = new JButton(_nowAction);
    _centerPanel.add(now_button);

    _centerPanel.add(Box.createHorizontalStrut(20));

    _stopAction = new AbstractAction("", _stopIcon)
    {
      public void actionPerformed(ActionEvent e)
      {
        _timeAnimController.stop();
      }
    };
    _stopAction.putValue(Action.SHORT_DESCRIPTION, STOP_TOOLTIP);
    JButton stop_button = new JButton(_stopAction);
    _centerPanel.add(stop_button);


    // The combo is local and final so the anonymous classes below can read its selection. Each
    // rebuild makes a new combo, so the selection goes back to Forward.
    final JComboBox play_mode_combo = new JComboBox();
    for (PlayMode play_mode : PlayMode.values())
      play_mode_combo.addItem(play_mode);

    // Keeps the play action's icon and tooltip in step with the chosen mode. It uses _playAction,
    // which is assigned further down. That works because the listener only runs on later selection
    // changes, after this method has finished.
    play_mode_combo.addItemListener(new ItemListener()
    {
      public void itemStateChanged(ItemEvent e)
      {
        switch ((PlayMode)play_mode_combo.getSelectedItem())
        {
          case Backward:
            _playAction.putValue(Action.SMALL_ICON, _playBackIcon);
            _playAction.putValue(Action.SHORT_DESCRIPTION, BACKWARD_TOOLTIP);
            break;

          case Forward:
            _playAction.putValue(Action.SMALL_ICON, _playFwdIcon);
            _playAction.putValue(Action.SHORT_DESCRIPTION, FORWARD_TOOLTIP);
            break;

          case Sweep:
            _playAction.putValue(Action.SMALL_ICON, _sweepIcon);
            _playAction.putValue(Action.SHORT_DESCRIPTION, SWEEP_TOOLTIP);
            break;
        }
      }
    });

    play_mode_combo.setRenderer(new ComboRenderer());

    // The combo is read when the button is clicked, so a mode change takes effect on the next
    // press.
    _playAction = new AbstractAction("", _playFwdIcon)
    {
      public void actionPerformed(ActionEvent e)
      {
        switch ((PlayMode)play_mode_combo.getSelectedItem())
        {
          case Backward:
            _timeAnimController.playBackward();
            break;

          case Forward:
            _timeAnimController.playForward();
            break;

          case Sweep:
            _timeAnimController.sweep();
            break;
        }
      }
    };
    _playAction.putValue(Action.SHORT_DESCRIPTION, FORWARD_TOOLTIP);
    JButton play_button = new JButton(_playAction);
    _centerPanel.add(play_button);

    _centerPanel.add(play_mode_combo);
  }

  
  public void setShowNotUpdatingWarning(boolean show_warning)
  {
    _showNotUpdatingWarning = show_warning;
    // Rebuild the panel so that the new flag takes effect right away.
    init();
    // Both calls are needed because init swaps out child components after the bar may already have
    // been laid out and painted.
    revalidate();
    repaint();
  }

  public String getJAMId()
  {
    return _jamId;
  }

  /**
   * Draws each PlayMode as its icon plus the enum name. The label is opaque so the selection
   * background shows.
   */
  private class ComboRenderer extends JLabel implements ListCellRenderer
  {
    ComboRenderer()
    {
      setOpaque(true);
      setHorizontalAlignment(LEFT);
      setVerticalAlignment(CENTER);
    }

    public Component getListCellRendererComponent(
        JList list, Object value, int index,
        boolean is_selected, boolean cell_has_focus)
    {
      if (is_selected)
      {
        setBackground(list.getSelectionBackground());
        setForeground(list.getSelectionForeground());
      }
      else
      {
        setBackground(list.getBackground());
        setForeground(list.getForeground());
      }

      ImageIcon icon;
      switch ((PlayMode)value)
      {
        case Forward:   icon = _playFwdIcon; break;
        case Sweep:     icon = _sweepIcon; break;
        case Backward:  icon = _playBackIcon; break;
        // None of the three current modes reaches this line. A new PlayMode with no case here
        // would make rendering throw.
        default: throw new IllegalStateException();
      }

      String str = value.toString();

      setIcon(icon);

      if (icon != null)
      {
        setText(str);
        setFont(list.getFont());
        return this;
      }

      // With a null icon, for example after initImages failed, the renderer throws instead of
      // showing a text-only entry.
      throw new IllegalStateException(str + " (no image available)");
    }
  }


  /**
   * Only mode changes matter here, because the warning label depends on real-time mode.
   */
  private class MyTimeControllerListener implements TimeControllerListener
  {

    public void currentTimeRangeChanged(ControllerEvent e)
    {
    }

    public void minMaxTimeRangeChanged(ControllerEvent e)
    {
    }

    public void modeChanged(ControllerEvent e)
    {
      // Re-init this button bar so that the "not updating" label
      // will be shown if necessary.
      init();
      revalidate();
      repaint();
    }

    @Override
    public void displayTimeZoneChanged(ControllerEvent e) {
    }
  }

  // For testing purposes.
  static public void main(String[] args) {
    // Shows the bar for a new controller and flips real-time mode every two seconds. Each flip
    // fires modeChanged and rebuilds the bar. The loop ends only if the sleep is interrupted or
    // another exception is thrown.
    JFrame frame = new JFrame("Test");
    frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
    TimeAnimationController con = new TimeAnimationController ();
    TimeController tc = new TimeController();
    tc.setRealtimeMode(false);
    con.setTimeController(tc);
    JAM jam = new JAM();
    jam.setId("jam");
    JazzAnimControllerButtonBar b = new JazzAnimControllerButtonBar(con,jam.getId());
    JPanel p = new JPanel();
    frame.add(b);
    frame.setSize(700,200);
    frame.setVisible(true);
    try {
      for (boolean realtime = tc.isRealTimeMode();;) {
        Thread.currentThread().sleep(2000);
        realtime = !realtime;
        System.out.println("realtime="+realtime);
        tc.setRealtimeMode(realtime);
      }
    } catch (Exception e) {
      return;
    }
  }

}
