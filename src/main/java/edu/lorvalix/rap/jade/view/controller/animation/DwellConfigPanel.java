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
 * This class provides a UI component for controlling a
 * TimeAnimationController's minimum dwell delay.
 *
 */
public class DwellConfigPanel extends JPanel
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
    private JSlider _dwellSlider = null;
        
    /** The title for this GUI component. May be null. */
    private String _title = null;
    
    /**
     * Range of the dwell slider, in the units passed to setMinimumDwellDelay
     * (getMinimumDwellDelayMs suggests milliseconds).
     */
    private int _dwellMin = 0;
    private int _dwellMax = 5000;
    private int _dwellSetting = 0;
    

//=============================================================
// Public Methods 
//=============================================================

    /** 
     * Default constructor. setAnimationController() and then initLayout() must
     * be called before this component is ready for use.
     */
    public DwellConfigPanel()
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
    public DwellConfigPanel( TimeAnimationController controller )
    {
        this();
        _animController = controller;
        initLayout();
    }
    
    /**
     * Constructor.
     *
     * @param controller The TimeAnimationController that will be configured
     *    by this panel.
     * @param isDwellSet If true, the controller's current dwell delay is kept.
     */
    public DwellConfigPanel( TimeAnimationController controller, boolean isDwellSet )
    {
        this();
        _animController = controller;
        initLayout( isDwellSet );
    }

  /**
     * Constructor.
     *
     * @param controller The TimeAnimationController that will be configured
     *    by this panel.
     */
    public DwellConfigPanel( TimeAnimationController controller, int minDwell, int maxDwell )
    {
        this();
        _animController = controller;
        // These bounds must be set before initLayout, which reads them to build the slider.
        _dwellMin = minDwell;
        _dwellMax = maxDwell;
        initLayout();
    }

   /**
     * Initialize the GUI components, resetting the controller's dwell
     * delay to half of the maximum.
     */
    public void initLayout()
    {
    	initLayout( false );
    }
    
    /**
     * Initialize the GUI components. If isDwellSet is false, the
     * controller's dwell delay is reset to half of the maximum.
     */
    public void initLayout( boolean isDwellSet )
    {
    	// _animController must be non-null here. The reset uses _dwellMax / 2, raised to _dwellMin if
    	// lower, not the midpoint of the range: 5000 gives 2500, while min 1000 and max 5000 give 2000.
    	if( ! isDwellSet )
        {
    		_animController.setMinimumDwellDelay( Math.max( _dwellMin, _dwellMax / 2 ) );
        }
        setLayout( new BorderLayout() );
        // The slider starts at the inverted controller delay, matching the inversion the listener
        // below applies to slider values. For the default 2500 on 0–5000, both give 2500.
        _dwellSlider = new JSlider( 
            JSlider.HORIZONTAL, _dwellMin, _dwellMax, 
           	_dwellMin + _dwellMax - _animController.getMinimumDwellDelayMs() );
        
        // The labels for the dwell slider
        JLabel longer = new JLabel( "Longer" );
        longer.setFont( ANIM_CONFIG_FONT );
        JLabel dwell = new JLabel( "Dwell" );
        Hashtable<Integer, JLabel> labelTable = new Hashtable<Integer, JLabel>();
        JLabel shorter = new JLabel( "Shorter" );
        shorter.setFont( ANIM_CONFIG_FONT );
        // "Longer" sits at the minimum slider value because the listener inverts that end to the
        // maximum dwell.
        labelTable.put( new Integer( _dwellMin ), longer );
        // Midpoint of the range, e.g. 0 + (5000 - 0) / 2 = 2500.
        labelTable.put( new Integer( _dwellMin + ( ( _dwellMax - _dwellMin)/2 ) ), dwell );
        labelTable.put( new Integer( _dwellMax ), shorter );
        _dwellSlider.setLabelTable( labelTable );
        _dwellSlider.setPaintLabels( true );
        add( _dwellSlider, BorderLayout.CENTER );
        _dwellSlider.setMajorTickSpacing( 1000 );
        _dwellSlider.setMinorTickSpacing( 500 );
        setPreferredSize( new Dimension( 
            DEFAULT_ANIM_CONFIG_WIDTH, DEFAULT_ANIM_CONFIG_HEIGHT ) );
        setMinimumSize( new Dimension( 
            DEFAULT_ANIM_CONFIG_WIDTH, DEFAULT_ANIM_CONFIG_HEIGHT ) );
        
        _dwellSlider.addChangeListener( new ChangeListener() 
        {
            public void stateChanged( ChangeEvent e ) 
            {
                if( e == null )
                {
                    return;
                }
                JSlider source = (JSlider) e.getSource();
                // Acts only once the user releases the slider, so dragging does not push every
                // intermediate value to the controller.
                if ( ! source.getValueIsAdjusting() ) 
                {
                   // The slider runs from longer to shorter, so invert its value
                   _dwellSetting = _dwellMin + _dwellMax - source.getValue();
                    // Worked example: slider value 1000 on 0–5000 sets a dwell of 0 + 5000 - 1000
                    // = 4000. Equal values are skipped to avoid redundant controller updates.
                    if( _dwellSetting != _animController.getMinimumDwellDelayMs() )
                    {
                         _animController.setMinimumDwellDelay( _dwellSetting );
                    }

                }
            }
        } );
    }
    
} // end class DwellConfigPanel()
