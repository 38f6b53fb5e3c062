package edu.lorvalix.rap.jade.view.controller.animation;

import edu.lorvalix.rap.jade.appcore.JAM;
import edu.lorvalix.rap.jade.appcore.JAMLocator;
import edu.lorvalix.rap.jade.controller.animation.AnimationController;
import edu.lorvalix.rap.jade.controller.animation.AnimationControllerListener;
import edu.lorvalix.rap.jade.controller.animation.AnimationEvent;
import edu.lorvalix.rap.jade.controller.command.HourGlassCommand;
import edu.lorvalix.rap.jade.controller.command.JadeCommand;
import edu.lorvalix.rap.jade.controller.visitor.Visitable;
import edu.lorvalix.rap.util.log.LoggerUtils;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * A simple GUI for controlling an animation.  It contains 2 buttons -
 * 1 for playing the animation forward, and 1 for stopping the animation.
 */
public class SimpleAnimationControllerGUI extends JPanel implements AnimationControllerListener {

  /**
   * Logger for JADE's use.
   * @see java.util.logging.Logger
   */
  private static final Logger _log = Logger.getLogger(SimpleAnimationControllerGUI.class.getName());

  /**
   * Shared by both button labels.
   */
  private final Font ANIM_FONT = new Font("Arial", Font.BOLD, 12);

  private AnimationController _animController = null;
  private JButton _playFwdBtn = null;
  private JButton _stopBtn = null;
  private JLabel _playLabel = new JLabel("Play");
  private JLabel _stopLabel = new JLabel("Stop");
  private JPanel _mainPanel = null;
  private GridBagConstraints _buttonGbs = new GridBagConstraints();
  private GridBagConstraints _labelGbs = new GridBagConstraints();

  /** 
   * Typical no-arg constructor.
   */
  public SimpleAnimationControllerGUI() {
  
  }

  /**
   * Builds the panel only once: it runs only while _stopBtn is null and a controller is set, so
   * later setAnimationController calls reuse the existing buttons.
   */
  private void initGUI() {
    if ((_stopBtn == null) && (_animController != null)) {
      JAM jam;
      try {
        // If the JAM lookup fails, this returns with _stopBtn still null, so the next
        // setAnimationController call tries to build the panel again.
        jam = JAMLocator.getJAMLocator().getJAM(_animController.getJAMId());
      } catch (Exception e) {
        LoggerUtils.logStackTrace(_log, e);
        return;
      }
      // The images come from the JAM of the first controller set. A later controller does not
      // reload them.
      Image stopImg = jam.getImageDictionary().getImage("stop_image");

      ImageIcon icon = new ImageIcon(stopImg);

      _stopBtn = new JButton(icon);
      _stopBtn.setToolTipText("Stop Animation");
      // The stop button stays disabled until animationStarted enables it.
      _stopBtn.setEnabled(false);
      _stopLabel.setFont(ANIM_FONT);

      Image playFwdImg = jam.getImageDictionary().getImage("play_forward_image");

      icon = new ImageIcon(playFwdImg);
      _playFwdBtn = new JButton(icon);
      _playFwdBtn.setToolTipText("Play Forwards");
      _playFwdBtn.setEnabled(true);
      _playLabel.setFont(ANIM_FONT);

      // The panel is 45 by 40, sized for one button with its label underneath.
      this.setPreferredSize(new Dimension(45, 40));

      GridBagLayout buttonLayout = new GridBagLayout();
      this.setLayout(buttonLayout);

      // Both buttons share cell 0,0 and only one pair is visible at a time, so play and stop swap
      // in place.
      _buttonGbs.gridx = 0;
      _buttonGbs.gridy = 0;
      _buttonGbs.weighty = 0.0;
      _buttonGbs.weightx = 0.0;
      _buttonGbs.anchor = GridBagConstraints.CENTER;

      _labelGbs.anchor = GridBagConstraints.SOUTH;
      // Labels sit in row 1, under the buttons.
      _labelGbs.gridy = 1;

      _labelGbs.fill = GridBagConstraints.BOTH;
      _labelGbs.weightx = 0.0;
      _labelGbs.weighty = 0.0;

      // Pad the button label horizontally.
      _labelGbs.insets = new Insets(2, 25, 0, 25);

      add(_playFwdBtn, _buttonGbs);
      add(_playLabel, _labelGbs);
      // The stop pair starts hidden, so play shows first. The stop pair must be added after play
      // so both buttons occupy the same cell.
      _stopBtn.setVisible(false);
      _stopLabel.setVisible(false);
      add(_stopBtn, _buttonGbs);
      add(_stopLabel, _labelGbs);

      // Add action listener.
      _stopBtn.addActionListener(
          new ActionListener() {
            // The listeners read _animController when clicked, so they follow whichever controller
            // was set most recently.
            public void actionPerformed(ActionEvent e) {
              if (_animController != null) {
                // This swap happens at once, without waiting for animationStopping. The play
                // button's enabled state is left for animationStopping to restore.
                if (_stopBtn.isVisible()) {
                  _stopBtn.setVisible(false);
                  _stopLabel.setVisible(false);
                }
                _playFwdBtn.setVisible(true);
                _playLabel.setVisible(true);
   
                // Stop runs wrapped in HourGlassCommand; play below runs unwrapped.
                JadeCommand command = new StopAnimCommand(_animController);
                try {
                  JAMLocator.getJAMLocator().getJAM(_animController.getJAMId()).executeCommand(new HourGlassCommand(command));
                } catch (Exception ex) {
                  _log.warning("Exception while getting JAM from JAMLocator:" + ex);
                  _log.throwing(SimpleAnimationControllerGUI.class.getName() + "._stopBtn.ActionListener", "actionPerformed", ex);
                }
              }
            }
          }
      );

      _playFwdBtn.addActionListener(
          new ActionListener() {
            public void actionPerformed(ActionEvent e) {
              // The swap happens before the controller check, so with no controller the stop pair
              // still shows but nothing runs.
              if (_playFwdBtn.isVisible()) {
                _playFwdBtn.setVisible(false);
                _playLabel.setVisible(false);
              }
              _stopBtn.setVisible(true);
              _stopLabel.setVisible(true);
              if (_animController != null) {
                JadeCommand command = new PlayFwdCommand(_animController);
                try {
                  JAMLocator.getJAMLocator().getJAM(_animController.getJAMId()).executeCommand(command);
                } catch (Exception ex) {
                  _log.warning("Exception while getting JAM from JAMLocator:" + ex);
                  _log.throwing(SimpleAnimationControllerGUI.class.getName() + "._playFwdBtn.ActionListener", "actionPerformed", ex);
                }
              }
            }
          }
      );
    }
  }


  /*
   * Constructs a GUI which controls an animation.
   * @param animController The object which will control this GUI.
   */
  public SimpleAnimationControllerGUI(AnimationController animController) {
    
    // The no-arg constructor does nothing. The panel is built by setAnimationController.
    this();

    // register me as the listener for this animation controller
    setAnimationController(animController);

    // register self to be notified of jams busy state events.
    try {
      // animController is non-null here because setAnimationController throws on null before this
      // point. Each manager drops this panel before adding it, and a lookup failure is only
      // logged.
      JAMLocator.getJAMLocator().getJAM(animController.getJAMId()).getStateManager().removeManagedComponent(this);
      JAMLocator.getJAMLocator().getJAM(animController.getJAMId()).getCursorManager().removeManagedComponent(this);
      JAMLocator.getJAMLocator().getJAM(animController.getJAMId()).getStateManager().addManagedComponent(this);
      JAMLocator.getJAMLocator().getJAM(animController.getJAMId()).getCursorManager().addManagedComponent(this);
    } catch (Exception ex) {
      LoggerUtils.logStackTrace(_log, ex);
    }
    
  }

  /**
   * Direct wrapper to the same method call of AnimationController.
   * @param visitable The Visitable object to add to our targets.
   * @return boolean Whether the call succeeded.
   */
  public boolean addTarget(Visitable visitable) {
    // delegate this
    if (_animController == null) {
    
      // With no controller, nothing is added and this returns false.
      return false;
    }
    
    return _animController.addTarget(visitable);
  }
  
  /**
   * Returns the AnimationController we are visualizing.
   * @return AnimationController Our AnimationController.
   */
  public AnimationController getAnimationController() {
    return _animController;
  }

  /**
   * Direct wrapper to same method call of AnimationController.
   * @return List Our targets.
   */
  public List getTargets() {
    if (_animController == null) {
      // With no controller, this returns a new empty list on each call.
      return new ArrayList();
    }
    
    return _animController.getTargets();
  }
  
  /**
   * Direct wrapper to the same method call of AnimationController.
   * @param visitable The Visitable object to remove from our targets.
   * @return boolean Whether the call succeeded.
   */
  public boolean removeTarget(Visitable visitable) {
    // delegate this
    if (_animController == null) {
      // With no controller, nothing is removed and this returns false.
      return false;
    }
   
    return _animController.removeTarget(visitable);
  }
  
  /**
   * Sets our AnimationController
   * @param control The AnimationController to attach to this GUI.
   * @throws NullPointerException If the control parameter is null.
   */
  public void setAnimationController(AnimationController control) {
    if (control == null) {
      // Null is rejected before the old listener is detached, so the current controller stays
      // attached.
      throw new NullPointerException("Cannot set null controller in AnimationControllerGUI.setAnimationController()");
    }
    
    if (_animController != null) {
      // Detaching stops the old controller's events from changing this panel.
      _animController.removeAnimationControllerListener(this);
    }
    
    _animController = control;
    _animController.addAnimationControllerListener(this);
    // initGUI needs _animController already set, since it looks up the JAM by its id.
    initGUI();
  }

  /**
   * Implementation defined in edu.lorvalix.rap.jade.controller.animation.AnimationControllerListener.  
   * Switches the GUI to show the stop button.
   */
  public void animationStarted(AnimationEvent e) {
    // Shows and enables stop; hides and disables play.
    _stopBtn.setEnabled(true);
    _stopBtn.setVisible(true);
    _stopLabel.setVisible(true);
    _playFwdBtn.setEnabled(false);
    _playFwdBtn.setVisible(false);
    _playLabel.setVisible(false);
  }

  /**
   * Implementation defined in edu.lorvalix.rap.jade.controller.animation.AnimationControllerListener.  
   * Resets the state of the GUI to "not busy" mode.
   */
  public void animationStopping(AnimationEvent e) {
    // Hides and disables stop; shows and enables play.
    _stopBtn.setEnabled(false);
    _stopBtn.setVisible(false);
    _stopLabel.setVisible(false);
    _playFwdBtn.setEnabled(true);
    _playFwdBtn.setVisible(true);
    _playLabel.setVisible(true);
  }

  /**
   * Implementation defined in edu.lorvalix.rap.jade.controller.animation.AnimationControllerListener.  Does Nothing in this implementation.
   */
  public void animationFrameStarting(AnimationEvent e) {
  }

  /**
   * Implementation defined in edu.lorvalix.rap.jade.controller.animation.AnimationControllerListener.  Does Nothing in this implementation.
   */
  public void animationFrameEnded(AnimationEvent e) {
  }
}
