/*
 * Lazily builds two Swing frames around one time animation controller and caches them: one holds
 * an AnimationControllerGUI for the playback controls, and one holds a TimeAnimatorConfigPanel for
 * configuration. Each frame is created on its first request and the same instance is returned
 * after that. The config panel is also reinitialised on every request. setAnimationController
 * stores the controller and passes it to whichever panels already exist, so a controller set
 * either before or after the frames are built reaches them.
 */
package edu.lorvalix.rap.jade.view.tool.animation;

import edu.lorvalix.rap.jade.controller.animation.TimeAnimationController;
import edu.lorvalix.rap.jade.view.controller.animation.AnimationControllerGUI;
import edu.lorvalix.rap.util.log.RapLogLevel;

import java.awt.BorderLayout;
import java.awt.Container;
import java.util.logging.Logger;

import javax.swing.JFrame;

public class TimeAnimatorTool {

    private static final Logger _log =
        Logger.getLogger(TimeAnimatorTool.class.getName());
        
    public static final String CONTROLS_FRAME_TITLE = "Animation Controls";
    public static final String CONFIG_FRAME_TITLE = "Time & Animation Configuration";

   /**
    * Stays null until a non-null controller is set; a panel receives whatever value this holds
    * when its frame is first built.
    */
   private TimeAnimationController _animController = null;
    private AnimationControllerGUI _animControlsGui = null;
    private TimeAnimatorConfigPanel _animConfigGUI = null;

    private JFrame _animControlsFrame = null;
    private JFrame _animConfigFrame = null;

    
    /**
     * Leaves the controller null; a later setAnimationController call passes one into any panel
     * built by then.
     */
    public TimeAnimatorTool() {

    }

    public TimeAnimatorTool(TimeAnimationController controller) {
        setAnimationController(controller);
    }

    /**
     * getter for the animation configuration frame
     */
    public JFrame getConfigFrame() {
        // The panel and the frame are created together here, so a non-null frame means
        // _animConfigGUI is also set for the reinit below.
        if( _animConfigFrame==null ) {
            _animConfigGUI = new TimeAnimatorConfigPanel();
            _animConfigGUI.setAnimationController(_animController);
            
            _animConfigFrame = new JFrame(CONFIG_FRAME_TITLE);
            Container cp = _animConfigFrame.getContentPane(); 
            cp.setLayout(new BorderLayout());
            cp.add(_animConfigGUI,BorderLayout.CENTER);
        }
        
        // Runs on every call, not only the first, so the panel is refreshed each time the frame is
        // fetched.
        _animConfigGUI.reinit();
        
        return _animConfigFrame;
    }
    
    /**
     * getter for the animation controls frame
     */
    public JFrame getControlsFrame() {
        if( _animControlsFrame==null ) {
            if( _animControlsGui==null ) {
                _animControlsGui = new AnimationControllerGUI();
            }
            _animControlsGui.setAnimationController(_animController);
            
            _animControlsFrame = new JFrame(CONTROLS_FRAME_TITLE);
            Container cp = _animControlsFrame.getContentPane(); 
            cp.setLayout(new BorderLayout());
            cp.add(_animControlsGui,BorderLayout.CENTER);
        }
        
        return _animControlsFrame;
    }
    
    public void setAnimationController(TimeAnimationController control) {
        // A null argument keeps whatever controller was held before.
        if( control==null ) {
            _log.log( RapLogLevel.DVLPR_WARNING,
                      "Controller passed to TimeAnimatorTool." +
                      "setAnimationController() is null. Ignoring." );
            return;
        }
        _animController = control;
        // A panel that has not been built yet gets the controller later, when its frame is first
        // requested.
        if( _animControlsGui!=null ) {
            _animControlsGui.setAnimationController(_animController);
        }
        if( _animConfigGUI!=null ) {
            _animConfigGUI.setAnimationController(_animController);
        }
    }

}
