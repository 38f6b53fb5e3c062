package edu.lorvalix.rap.jade.view.controller.animation;

import edu.lorvalix.rap.jade.controller.animation.TimeAnimationController;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.util.Hashtable;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * This class provides a UI component for controlling an AnimationController's 
 * frame update speed, so that the temporal DataProductViews' update rates can
 * be controlled.
 *
 */
public class FrameRateConfigPanel extends JPanel
{

//=============================================================
// Member Data
//=============================================================

    /** The default width of the configuration panel in pixels */
    public static final int DEFAULT_ANIM_CONFIG_WIDTH = 240;
    /** The default height of the configuration panel in pixels */
    public static final int DEFAULT_ANIM_CONFIG_HEIGHT = 40;
    
    private static final Font ANIM_CONFIG_FONT = 
        new Font( "Arial", Font.PLAIN, 12 );

    private TimeAnimationController _animController = null;
    private JSlider _frameSlider = null;
        
    /**
     * Range of the frame-delay slider; the constructor docs give it as milliseconds between
     * frames.
     */
    private int _frameMin = 0;
    private int _frameMax = 500;
    private int _frameSetting = 0;
    

//=============================================================
// Public Methods 
//=============================================================

    /** 
     * Default constructor. setAnimationController() and then initLayout() must
     * be called before this component is ready for use.
     */
    public FrameRateConfigPanel()
    {
    }
    
    /**
     * Set the TimeAnimationController to be configured by this panel.
     *
     * @param controller The TimeAnimationController that will be configured
     *    by this panel.
     */
    public void setAnimationController( TimeAnimationController controller )
    {
        _animController = controller;
    }
    
    /**
     * Constructor.
     *
     * @param controller The TimeAnimationController that will be configured
     *    by this panel.
     */
    public FrameRateConfigPanel( TimeAnimationController controller )
    {
        _animController = controller;
        initLayout();
    }

  /**
     * Constructor.
     *
     * @param controller The TimeAnimationController that will be configured
     *    by this panel.
     * @param frameMin The minimum number of milliseconds between the display
     *    of each frame.
     * @param frameMax The maximum number of milliseconds between the display
     *    of each frame.
     */
    public FrameRateConfigPanel( TimeAnimationController controller, int frameMin, int frameMax )
    {
        this( controller );
        _frameMin = frameMin;
        _frameMax = frameMax;
        _animController = controller;
        initLayout();
    }

   
    /**
     * Initialize the GUI components, resetting the controller's frame
     * delay to half of the maximum. This method is called by the
     * constructors that take a controller.
     */
    public void initLayout()
    {
        // _animController must be non-null. This always resets the delay to _frameMax / 2, e.g.
        // 500 gives 250, but never below _frameMin.
        _animController.setMinimumFrameDelay( Math.max( _frameMin, _frameMax / 2 ) );
        setLayout( new BorderLayout() );
        _frameSlider = new JSlider( 
            JSlider.HORIZONTAL, _frameMin, _frameMax, 
           	_animController.getMinimumFrameDelayMs() );
        // Inverted so that the larger delay ("Slower") is drawn at the left and the smallest delay
        // ("Faster") at the right. The value itself is used unchanged.
        _frameSlider.setInverted( true );
        
        // The labels for the frame rate slider
        JLabel slower = new JLabel( "Slower" );
        slower.setFont( ANIM_CONFIG_FONT );
        JLabel faster = new JLabel( "Faster" );
        faster.setFont( ANIM_CONFIG_FONT );
        JLabel dwell = new JLabel( "Speed" );
        Hashtable<Integer, JLabel> labelTable = new Hashtable<Integer, JLabel>();
        labelTable.put( new Integer( _frameMax ), slower );
        // Midpoint of the range, e.g. 0 + (500 - 0) / 2 = 250.
        labelTable.put( new Integer( _frameMin + ( ( _frameMax - _frameMin)/2 ) ), dwell );
        labelTable.put( new Integer( _frameMin ), faster );
        _frameSlider.setLabelTable( labelTable );
        _frameSlider.setPaintLabels( true );
        add( _frameSlider, BorderLayout.CENTER );
        _frameSlider.setMajorTickSpacing( 100 );
        _frameSlider.setMinorTickSpacing( 50 );
        setPreferredSize( new Dimension( 
            DEFAULT_ANIM_CONFIG_WIDTH, DEFAULT_ANIM_CONFIG_HEIGHT ) );
        setMinimumSize( new Dimension( 
            DEFAULT_ANIM_CONFIG_WIDTH, DEFAULT_ANIM_CONFIG_HEIGHT ) );
        
        _frameSlider.addChangeListener( new ChangeListener() 
        {
            public void stateChanged( ChangeEvent e ) 
            {
                if( e == null )
                {
                    return;
                }
                JSlider source = (JSlider) e.getSource();
                // Acts only when the drag ends, and sends the raw slider value as the new frame
                // delay.
                if ( ! source.getValueIsAdjusting() ) 
                {
                   _frameSetting = source.getValue();
                    // Skips the update when the controller already holds this delay.
                    if( _frameSetting != _animController.getMinimumFrameDelayMs() )
                    {
                         _animController.setMinimumFrameDelay( _frameSetting );
                    }

                }
            }
        } );
    }
    
} // end class FrameRateConfigPanel()
