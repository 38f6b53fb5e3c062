/*
 * Builds a Swing panel of six buttons that control an AnimationController: step back, stop, step
 * forward, play back, sweep and play forward. Each click wraps a command around the controller and
 * runs it through the JAM looked up by the controller's JAM id. setAnimationController registers
 * the panel as the controller's listener and with that JAM's state and cursor managers, then calls
 * initGUI, which builds the buttons once. The animationStarted and animationStopping callbacks
 * switch which buttons are enabled, and an optional export button is added once both a controller
 * and an export command are present.
 */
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

import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.border.BevelBorder;

/**
 * This GUI component can provide control of an AnimationController from
 * within a Swing GUI.
 *
 */
public class AnimationControllerGUI extends JPanel
    implements AnimationControllerListener
{
    
    /** Java Logger object for this class */
    private static final Logger _log =
        Logger.getLogger( AnimationControllerGUI.class.getName() );
    
    /**
     * Command run when the export button is clicked. While it is null, initGUI adds no export
     * button, and a click on an existing one does nothing.
     */
    private JadeCommand _exportCommand;
    
//=============================================================
// Member Data
//=============================================================
    
    private AnimationController _animController = null;
    
    /**
     * These stay null until initGUI succeeds. A non-null _stopBtn is how initGUI tells that the
     * buttons are already built.
     */
    private JButton _playFwdBtn = null;
    private JButton _playBackBtn = null;
    private JButton _sweepBtn = null;
    private JButton _stopBtn = null;
    private JButton _stepFwdBtn = null;
    private JButton _stepBackBtn = null;
    /**
     * Stays null until addAnimationButton finishes. Once it is set, later calls to
     * addAnimationButton return at once, so the panel never gets a second export button.
     */
    private JButton _exportBtn = null;
    
//=============================================================
// Public Methods 
//=============================================================

    /**
     * Default Constructor. When setAnimationController() is called on an
     * instance created with this constructor, the UI components will be built
     * and initGUI() will automatically be called.
     */
    public AnimationControllerGUI()
    {
    }
    
    /**
     * Runs only while no buttons exist and a controller is set. If the JAM lookup throws, it
     * returns before creating anything, so a later call can still build the panel. Each icon is
     * fetched from the JAM's image dictionary by key.
     */
    private void initGUI()
    {
        // If this is already initialized, return now
        if( _stopBtn != null || _animController == null )
            return;
            
        ImageIcon icon;
        JAM jam;
        try
        { 
            // A failure here, including a controller whose JAM id the locator cannot resolve,
            // leaves every button field null. The panel then stays empty.
            jam = JAMLocator.getJAMLocator().getJAM(
                _animController.getJAMId() );
        } 
        catch( Exception e )
        {
            LoggerUtils.logStackTrace( _log, e );
            return;
        }
            
        icon = new ImageIcon( jam.getImageDictionary().
            getImage("stop_image") );
        _stopBtn = new JButton( icon );
        _stopBtn.setToolTipText( "Stop Animation" );
        // Stop starts disabled and the other five start enabled, which is the same state
        // animationStopping sets. Until animationStarted fires, the panel shows the controls for a
        // stopped animation.
        _stopBtn.setEnabled( false );
        
        icon = new ImageIcon( jam.getImageDictionary().
            getImage("step_backward_image") );
        _stepBackBtn = new JButton( icon );
        _stepBackBtn.setToolTipText( "Step Back One Frame" );
        _stepBackBtn.setEnabled( true );
        
        icon = new ImageIcon( jam.getImageDictionary().
            getImage("play_backward_image") );
        _playBackBtn = new JButton( icon );
        _playBackBtn.setToolTipText( "Play Backwards" );
        _playBackBtn.setEnabled( true );
        
        icon = new ImageIcon( jam.getImageDictionary().
            getImage("sweep_image") );
        _sweepBtn = new JButton( icon );
        _sweepBtn.setToolTipText( "Sweep Forwards and Backwards" );
        _sweepBtn.setEnabled( true );
        
        icon = new ImageIcon( jam.getImageDictionary().
            getImage("play_forward_image") );
        _playFwdBtn = new JButton( icon );
        _playFwdBtn.setToolTipText( "Play Forwards" );
        _playFwdBtn.setEnabled( true );
        
        icon = new ImageIcon( jam.getImageDictionary().
            getImage("step_forward_image") );
        _stepFwdBtn = new JButton( icon );
        _stepFwdBtn.setToolTipText( "Step Forward" );
        _stepFwdBtn.setEnabled( true );
        
        // Each listener reads _animController and looks up the JAM when the button is clicked, not
        // when the listener is built. After a later setAnimationController, clicks therefore act
        // on the new controller.
        _stopBtn.addActionListener( new ActionListener() 
        {
            public void actionPerformed( ActionEvent e )
            {
                if( _animController != null )
                {
                    // The command is wrapped in a HourGlassCommand before the JAM executes it. Any
                    // exception, from the lookup or from executeCommand, is logged here and not
                    // passed on to Swing.
                    JadeCommand command = new StopAnimCommand(
                        _animController );
                    try
                    {
                        JAMLocator.getJAMLocator().getJAM(
                            _animController.getJAMId() ).
                                executeCommand( 
                                    new HourGlassCommand( command ));
                    } 
                    catch( Exception ex )
                    {
                        _log.warning( "Exception while getting JAM from " +
                            "JAMLocator:" + ex );
                        _log.throwing( AnimationControllerGUI.class.getName()
                            + "._stopBtn.ActionListener",
                            "actionPerformed", ex );
                    }
                }
            } 
        } ); 
        
        _stepBackBtn.addActionListener( new ActionListener() 
        {
            public void actionPerformed( ActionEvent e )
            {
                if( _animController != null )
                {
                    // The step-back command goes through the same HourGlassCommand wrapping and
                    // exception logging as the stop handler.
                    JadeCommand command = new StepBackCommand(
                        _animController );
                    try
                    {
                        JAMLocator.getJAMLocator().getJAM(
                            _animController.getJAMId() ).
                                executeCommand( 
                                    new HourGlassCommand( command ));
                    } 
                    catch( Exception ex )
                    {
                        _log.warning( "Exception while getting JAM from " +
                            "JAMLocator:" + ex );
                        _log.throwing( AnimationControllerGUI.class.getName()
                            + "._stepBackBtn.ActionListener",
                            "actionPerformed", ex );
                    }
                }
            } 
        } ); 
        
        _playBackBtn.addActionListener( new ActionListener() 
        {
            public void actionPerformed( ActionEvent e )
            {
                if( _animController != null )
                {
                    // The play-back command uses the same wrapping and logging path as the other
                    // handlers.
                    JadeCommand command = new PlayBackCommand( 
                        _animController );
                    try
                    {
                        JAMLocator.getJAMLocator().getJAM(
                            _animController.getJAMId() ).
                                executeCommand( 
                                    new HourGlassCommand( command ));
                    } 
                    catch( Exception ex )
                    {
                        _log.warning( "Exception while getting JAM from " +
                            "JAMLocator:" + ex );
                        _log.throwing( AnimationControllerGUI.class.getName()
                            + "._playBackBtn.ActionListener",
                            "actionPerformed", ex );
                    }
                }
            } 
        } ); 
        
        _sweepBtn.addActionListener( new ActionListener() 
        {
            public void actionPerformed( ActionEvent e )
            {
                if( _animController != null )
                {
                    // The sweep command is wrapped and logged the same way, the only difference
                    // being the command class.
                    JadeCommand command = new SweepCommand( 
                        _animController );
                    try
                    {
                        JAMLocator.getJAMLocator().getJAM(
                            _animController.getJAMId() ).
                                executeCommand( 
                                    new HourGlassCommand( command ));
                    } 
                    catch( Exception ex )
                    {
                        _log.warning( "Exception while getting JAM from " +
                            "JAMLocator:" + ex );
                        _log.throwing( AnimationControllerGUI.class.getName()
                            + "._sweepBtn.ActionListener",
                            "actionPerformed", ex );
                    }
                }
            } 
        } ); 
        
        _playFwdBtn.addActionListener( new ActionListener() 
        {
            public void actionPerformed( ActionEvent e )
            {
                if( _animController != null )
                {
                    JadeCommand command = new PlayFwdCommand( 
                        _animController );
                    try
                    {
                        // Unlike the other five buttons, play forward hands its command to
                        // executeCommand directly, without a HourGlassCommand wrapper.
                        JAMLocator.getJAMLocator().getJAM(
                            _animController.getJAMId() ).
                                executeCommand( command );
                    } 
                    catch( Exception ex )
                    {
                        _log.warning( "Exception while getting JAM from " +
                            "JAMLocator:" + ex );
                        _log.throwing( AnimationControllerGUI.class.getName()
                            + "._playFwdBtn.ActionListener",
                            "actionPerformed", ex );
                    }
                }
            } 
        } ); 
        
        _stepFwdBtn.addActionListener( new ActionListener() 
        {
            public void actionPerformed( ActionEvent e )
            {
                if( _animController != null )
                {
                    // The step-forward command is wrapped in a HourGlassCommand like every handler
                    // except play forward.
                    JadeCommand command = new StepFwdCommand(
                        _animController );
                    try
                    {
                        JAMLocator.getJAMLocator().getJAM(
                            _animController.getJAMId() ).
                                executeCommand( 
                                    new HourGlassCommand( command ));
                    } 
                    catch( Exception ex )
                    {
                        _log.warning( "Exception while getting JAM from " +
                            "JAMLocator:" + ex );
                        _log.throwing( AnimationControllerGUI.class.getName()
                            + "._stepFwdBtn.ActionListener",
                            "actionPerformed", ex );
                    }
                }
            } 
        } ); 
        
        // Set the top level JPanal layout to a flow layout
        setLayout( new FlowLayout( ) );
        setBorder( BorderFactory.createEmptyBorder() );
        // The buttons sit on a raised bevelled inner panel inside this panel's flow layout, so an
        // export panel added later sits beside them rather than inside the grid.
        JPanel mainPanel = new JPanel();
        mainPanel.setBorder( BorderFactory.createBevelBorder(
            BevelBorder.RAISED ) );
        // GridLayout fills rows first, so the top row is step back, stop, step forward and the
        // bottom row is play back, sweep, play forward. Changing the add order below moves the
        // buttons.
        mainPanel.setLayout( new GridLayout( 2, 3, 0, 0 ) );
        mainPanel.add( _stepBackBtn );
        mainPanel.add( _stopBtn );
        mainPanel.add( _stepFwdBtn );
        mainPanel.add( _playBackBtn );
        mainPanel.add( _sweepBtn );
        mainPanel.add( _playFwdBtn );        
        add( mainPanel );
        
        // This covers an export command that was set while no controller existed, when
        // addAnimationButton could not yet get a JAM.
        if( null != _exportCommand )
        {
            addAnimationButton();
        }
    }
    
    /**
     * Creates the export button at most once. It needs a controller: with none, getJAMId throws
     * inside the try, the stack trace is logged, and nothing is added. initGUI retries later.
     */
    private void addAnimationButton()
    {        
        if( null != _exportBtn )
        {
            return;
        }

        JAM jam;
        try
        {
            jam = JAMLocator.getJAMLocator().getJAM(
                _animController.getJAMId() );
        } 
        catch( Exception e )
        {
            LoggerUtils.logStackTrace( _log, e );
            return;
        }

        ImageIcon icon = new ImageIcon( jam.getImageDictionary().
            getImage( "movie_camera_image" ) );
        _exportBtn = new JButton( icon );
        _exportBtn.setToolTipText( "Export Animation" );
        // The button is enabled only between animationStarted and animationStopping, so export is
        // available only while an animation runs.
        _exportBtn.setEnabled( false );
        _exportBtn.setMargin( new Insets( 0, 0, 0, 0 ) );

        _exportBtn.addActionListener( new ActionListener()
        {
            public void actionPerformed( ActionEvent e )
            {    
                if( _animController != null && _exportCommand != null )
                {    
                    // This uses the JAM captured when the button was created, not a fresh lookup.
                    // If the controller is later replaced by one with a different JAM id, export
                    // still runs on the original JAM.
                    jam.executeCommand( new HourGlassCommand( _exportCommand ) );
                }
            }
        } );

        JPanel exportPanel = new JPanel();
        exportPanel.setBorder( BorderFactory.createEmptyBorder() );
        exportPanel.add( _exportBtn );        
        // The export panel is added to this panel after mainPanel, so in the flow layout it
        // follows the button grid.
        add( exportPanel );
    }
    
    
    /**
     * Constructor.
     *
     * @param animController The animation controller to be controlled by this
     * UI object.
     */
    public AnimationControllerGUI( 
        AnimationController animController )
    {
        // Uses the same path as the default constructor followed by a setter call, so a null
        // controller throws NullPointerException here.
        this();
        setAnimationController( animController );
    }
    
    /**
     * Adds an object to be controlled by the animation.
     *
     * @param visitable The object to be controlled.
     * @return true if successful, false otherwise.
     */
     public boolean addTarget( Visitable visitable)
     {
         // Without a controller, nothing is forwarded and false is returned.
         if( _animController == null )
         {
             return false;
         }
         else
         {
             return _animController.addTarget( visitable);
         }
     }
    
    /**
     * Gets the AnimationController being controlled by this class
     *
     * @return The AnimationController being controlled by this object
     */
    public AnimationController getAnimationController()
    {
        return _animController;
    }
   
   /**
     * Returns a <code>List</code> containing all the targets for this
     * animation controller.
     *
     * 
     * @return List contents will be of type Visitable.
     */
    public List getTargets()
    {
        if( _animController == null )
        {
            // A fresh empty list is returned when no controller exists. Otherwise the caller gets
            // whatever list the controller returns.
            return new ArrayList();
        }
        else
        {
            return _animController.getTargets();
        }
    }
    
    /**
     * Removes a Visitable object from the animation.
     *
     * @param visitable The object to be removed.
     * @return true if successful, false otherwise.
     */
     public boolean removeTarget( Visitable visitable)
     {
         // Mirrors addTarget: it reports false rather than failing when no controller has been
         // set.
         if( _animController == null )
         {
             return false;
         }
         else
         {
             return _animController.removeTarget( visitable);
         }
     }
    
    /**
     * Sets the animation controller to be controlled by this GUI. If
     * this is the first time that the controller has been set, then
     * initialize the user interface components by calling initGUI().
     * The previous controller will be removed as a listener and the
     * new controller will be set as the listener for animation events.
     *
     * @throws NullPointerException if control is null.
     */
    public void setAnimationController( AnimationController control )
    {
        // The null check runs before any state changes, so a rejected call leaves the current
        // controller and its listener registration as they were.
        if( control == null )
            throw new NullPointerException( "Cannot set null controller " +
                "in AnimationControllerGUI.setAnimationController()" );
                
        // Detaching from the old controller stops its start and stop events from toggling these
        // buttons after the swap.
        if( _animController != null )
            _animController.removeAnimationControllerListener( this );
            
        _animController = control;
        _animController.addAnimationControllerListener( this );
        
        try
        {  
            // Both the removal and the addition use the new controller's JAM, never the previous
            // controller's. Removing first means setting a controller from the same JAM again does
            // not stack a second registration, as far as removal undoes addition. An exception in
            // any of these calls is logged, and initGUI still runs.
            JAMLocator.getJAMLocator().getJAM( control.getJAMId() ).
                getStateManager().removeManagedComponent( this );
            JAMLocator.getJAMLocator().getJAM( control.getJAMId() ).
                getCursorManager().removeManagedComponent( this );
            JAMLocator.getJAMLocator().getJAM( control.getJAMId() ).
                getStateManager().addManagedComponent( this );
            JAMLocator.getJAMLocator().getJAM( control.getJAMId() ).
                getCursorManager().addManagedComponent( this );
        } 
        catch( Exception ex )
        {
            LoggerUtils.logStackTrace( _log, ex );
        }
        
        // On a second controller, initGUI returns early, so the existing buttons are kept and
        // their listeners reach the new controller through _animController.
        initGUI();
    }
    
    /**
     * Allows setting a JadeCommand to provide an export feature.
     * The given command will be executed every time the export
     * button is pressed.
     */
    public void setExportCommand( JadeCommand exportCommand )
    {
        // Setting null keeps any export button that already exists. Its listener then does
        // nothing, because it checks _exportCommand on each click.
        _exportCommand = exportCommand;
        if( null != _exportCommand )
        {
            addAnimationButton();
        }
    }

//=============================================================
// Implemented Methods of Interface AnimationControllerListener
//=============================================================

    public void animationStarted( AnimationEvent e )
    {
        // This assumes initGUI has already built the buttons. While the animation runs, only stop
        // and, when a command is set, export can be used.
        _stopBtn.setEnabled( true );
        _stepBackBtn.setEnabled( false );
        _playBackBtn.setEnabled( false );
        _sweepBtn.setEnabled( false );
        _playFwdBtn.setEnabled( false );
        _stepFwdBtn.setEnabled( false );
        if( null != _exportCommand )
        {
            _exportBtn.setEnabled( true );
        }
    }
    
    public void animationStopping( AnimationEvent e )
    {
        // This restores the stopped layout from initGUI. The export button is disabled only if it
        // exists, because it is created only when an export command was given.
        _stopBtn.setEnabled( false );
        _stepBackBtn.setEnabled( true );
        _playBackBtn.setEnabled( true );
        _sweepBtn.setEnabled( true );
        _playFwdBtn.setEnabled( true );
        _stepFwdBtn.setEnabled( true );
        if( null != _exportBtn )
        {
            _exportBtn.setEnabled( false );
        }
    }
    
    /**
     * The panel does not react to individual frames. Only starting and stopping change the
     * buttons.
     */
    public void animationFrameStarting( AnimationEvent e ) {}
    public void animationFrameEnded( AnimationEvent e ) {}

} // end class AnimationControllerGUI()
