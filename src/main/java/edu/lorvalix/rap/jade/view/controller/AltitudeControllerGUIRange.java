package edu.lorvalix.rap.jade.view.controller;

import edu.lorvalix.rap.jade.appcore.InvalidXMLException;
import edu.lorvalix.rap.jade.appcore.JAMLocator;
import edu.lorvalix.rap.jade.appcore.JadeXMLUtils;
import edu.lorvalix.rap.jade.appcore.JadeXMLizable;
import edu.lorvalix.rap.jade.appcore.ReferencedObjectUtils;
import edu.lorvalix.rap.jade.controller.AltitudeController;
import edu.lorvalix.rap.jade.controller.AltitudeControllerListener;
import edu.lorvalix.rap.jade.controller.ControllerEvent;
import edu.lorvalix.rap.jade.controller.command.CurrentAltitudeCommand;
import edu.lorvalix.rap.jade.controller.command.HourGlassCommand;
import edu.lorvalix.rap.jade.controller.command.JadeCommand;
import edu.lorvalix.rap.jade.controller.visitor.Visitable;
import edu.lorvalix.rap.jade.util.JadeDoubleRange;
import edu.lorvalix.rap.util.log.LoggerUtils;
import edu.lorvalix.rap.util.log.RapLogLevel;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.awt.image.BufferedImage;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import javax.swing.JPanel;
import javax.swing.ToolTipManager;

import org.jdom.Element;

/**
 * Description: This class is a three-sliders-managed vertical range that is
 * associated with a particular AltitudeController.  The three sliders let users
 * drag-and-drop the top, bot, and bar/middle vertically, up and down the step
 * ladder of vertical intervals.
 * 
 */
public class AltitudeControllerGUIRange
    extends JPanel
    implements AltitudeControllerListener, JadeXMLizable
/**
 * Logger
 */
{ private static final Logger _log = Logger.getLogger(
      AltitudeControllerGUIRange.class.getName() );

/**
 * CONSTANTS
 */
  public static final String ALT_CONTROLLER_GUI_RANGE_ELEMENT =
      "AltitudeControllerGUIRange";
  public static final String ALT_CONTROLLER_ID_ATTRIBUTE =
      "altControllerId";
  public static final String SNAP_ATTRIBUTE =
      "snap";

/**
 * CONSTANTS : Configuration
 */
  private static final Dimension MINIMUM_DIMENSION        = new Dimension( 40, 100 );
  private static final Font      DEFAULT_LABEL_FONT       = new Font( "Dialog", Font.PLAIN, 10 );
  private static final Color     DEFAULT_LABEL_COLOR      = Color.black;
  private static final int       DEFAULT_BAR_AXIS_WIDTH   = 8;
  private static final int       DEFAULT_SLIDER_AXIS_WIDTH= 16;
  private static final Color     DEFAULT_BACKGROUND_COLOR = Color.white;
  private static final Color     DEFAULT_BAR_COLOR        = new Color(153,153,153);
  private static final Color     DEFAULT_BAR_CENTERLINE_COLOR = Color.black;
  private static final Color     DEFAULT_SLIDER_COLOR     = new Color(255,170,0);
  private static final Color     DEFAULT_SLIDER_CENTERLINE_COLOR = Color.blue;
  private static final int       MINIMUM_SLIDER_WIDTH     = 20;
  private static final int       MINIMUM_SLIDER_HEIGHT    = 10;

/**
 * MEMBER DATA : Identification
 */
  private String _id    = "";
  private String _jamId = null;

/**
 * MEMBER DATA : Components
 */
  private AltitudeController _altController = null;
  private Font               _labelFont     = DEFAULT_LABEL_FONT;
  private Color              _labelColor    = DEFAULT_LABEL_COLOR;
  private DoubleSlider       _topSlider;
  private DoubleSlider       _botSlider;
  private DoubleSlider       _barSlider;
  private int                _barAxisWidth     = DEFAULT_BAR_AXIS_WIDTH;
  private int                _sliderAxisWidth  = DEFAULT_SLIDER_AXIS_WIDTH;
  private BufferedImage      _masterImage      = null;
  private DecimalFormat      _numFormatter     = new DecimalFormat();
  private boolean            _createOnLoad     = true;
  
/**
 * CONSTRUCTORS
 */
  /**
   * Default constructor.
   */
  public AltitudeControllerGUIRange()
  {
    // Register as a tooltip manager client
    ToolTipManager.sharedInstance().registerComponent( this );

    // Create number formatter
    _numFormatter.setMinimumFractionDigits( 0 );
    // Zero fraction digits make tick labels and tooltip values whole numbers. DecimalFormat rounds
    // half-even by default, so 2500.5 shows as 2500.
    _numFormatter.setMaximumFractionDigits( 0 );

    // Set sizes
    this.setMinimumSize( MINIMUM_DIMENSION );
    // Preferred size equals the minimum, 40 by 100 pixels, so a layout that honours preferred size
    // gives the ladder its smallest usable area.
    this.setPreferredSize( MINIMUM_DIMENSION );

    // Set up mouse listeners
    OurMouseListener mml = new OurMouseListener();
    // One listener object gets presses, drags and releases, so the drag flags set in mousePressed
    // are still there when mouseDragged and mouseReleased run.
    this.addMouseListener( mml );
    this.addMouseMotionListener( mml );

    // Set the height of the _sliders -- set it to the min height if we have none yet.
    int height = ( this.getHeight() == 0 ? MINIMUM_DIMENSION.height : this.getHeight() );

    // Create the three _sliders
    _topSlider = new DoubleSlider( DEFAULT_SLIDER_COLOR, DEFAULT_SLIDER_CENTERLINE_COLOR );
    _topSlider.setWidth( _sliderAxisWidth );
    _topSlider.setX( 0 );

    _botSlider = new DoubleSlider( DEFAULT_SLIDER_COLOR, DEFAULT_SLIDER_CENTERLINE_COLOR );
    _botSlider.setWidth( _sliderAxisWidth );
    _botSlider.setX( 0 );

    _barSlider = new DoubleSlider( DEFAULT_BAR_COLOR, DEFAULT_BAR_CENTERLINE_COLOR );
    _barSlider.setWidth( _barAxisWidth );
    // Centres the bar on the slider column. With the defaults this is (16/2) - (8/2) = 4, so the
    // 8-pixel bar spans x 4..12 around the axis at x 8.
    _barSlider.setX( (_sliderAxisWidth / 2) - (_barSlider.getWidth() / 2) );

    // Calculate the slider locations
    this.syncWithController( height, true );

    // Attempt to register with the jam
    try
    { JAMLocator.getJAMLocator().getJAM( this.getJAMId() ).getStateManager().addManagedComponent( this );
      // _jamId is still null in this constructor. Any exception from the lookup or registration is
      // only logged, so construction always completes.
      JAMLocator.getJAMLocator().getJAM( this.getJAMId() ).getCursorManager().addManagedComponent( this );
    }
    catch( Exception ex )
    { LoggerUtils.logStackTrace( _log, ex );
    }
  }

  /**
   * Constructor that accepts an altitude controller as an argument.
   *
   * @param altController -- the altitude controller to sync with this transformer.
   */
  public AltitudeControllerGUIRange( AltitudeController altController )
  { this();

    // Set the AltitudeController
    if ( altController == null ) throw new NullPointerException( "Cannot create with null altcontroller in AltitudeControllerGUIRange()" );
    _altController = altController;
    _altController.addAltitudeControllerListener( this );
    // The sync in the default constructor returns at once because no controller exists yet. This
    // is the first real placement of the sliders. getHeight() may still be 0 before layout;
    // paintComponent resyncs once the size differs from the cached image.
    this.syncWithController( this.getHeight(), true );
  }

  /**
   * canCreateOnLoad.
   *
   * @return boolean
   */
  public boolean canCreateOnLoad()
  { return _createOnLoad;
  }

  /**
   * setCreateOnLoad.
   *
   * @param createOnLoad -- true if this should be created when the JAM is loaded.
   */
  public void setCreateOnLoad( boolean createOnLoad )
  { _createOnLoad = createOnLoad;
  }

  /**
   * addTarget.
   *
   * @param visitable -- the target to add
   * @return boolean -- true on totally successful add.
   */
  public boolean addTarget( Visitable visitable )
  { if ( _altController == null ) return false;
    return _altController.addTarget( visitable );
  }

  /**
   * calcPixelYFromAltitude().
   *
   * @param altitude -- the altitude in altitude units DoublesRange used by the AltitudeController.
   * @param totalPossibleHeightInPixels -- the total current height in pixels.
   */
  public int calcPixelYFromAltitude( double altitude, int totalPossibleHeightInPixels )
  {
    // If no alt controller, can't do anything!
    if ( _altController == null ) return 0;

    double endAlt          = _altController.getMinMaxAltitudeRange().getEnd();
    double startAlt        = _altController.getMinMaxAltitudeRange().getStart();
    double totalSpan       = endAlt - startAlt;
    double currentPercentage  = (altitude-startAlt) / totalSpan;
    // Pixel y grows downward, so the fraction of the span is measured up from the bottom. For a
    // range of 0..10000 on 100 pixels, altitude 2500 is 0.25, i.e. 25 pixels up, so y = 75. Adding
    // 0.5 before the cast rounds non-negative products to the nearest pixel.
    return (totalPossibleHeightInPixels - (int)((currentPercentage*totalPossibleHeightInPixels) + 0.5));
  }

  /**
   * calcScreenHeightFromAltitudeRange().
   *
   * @param altRange -- the altitude range DoublesRange used by the AltitudeController.
   * @param totalPossibleHeightInPixels -- the total current height in pixels.
   */
  private int calcScreenHeightFromAltitudeRange( double altRange, int totalPossibleHeightInPixels )
  {
    // If no alt controller, can't do anything!
    if ( _altController == null ) return 0;

    double totalAltRange    = _altController.getMinMaxAltitudeRange().getDuration();
    double percentOfTotalHeight= altRange / totalAltRange;
    double pixelHeight         = percentOfTotalHeight * totalPossibleHeightInPixels;
    // Converts an altitude span to a pixel length. For a total span of 10000 on 100 pixels, a span
    // of 2000 gives 20. Math.abs makes a reversed span positive, and the cast truncates.
    return (int) Math.abs( pixelHeight );
  }

  /**
   * calcAltitudeFromPixelY. NOTE THAT THE Y heights on the screen GO DOWN
   * from the top. So the "maxHeight" is the GLOBAL maximum alt.
   *
   * @param y -- the y location on the screen of the selected pixel.
   * @param totalPixelHeight -- the total height of our drawing area in pixels.
   * @return double -- the altitude in the units of the AltitudeController.
   */
  public double calcAltitudeFromPixelY( double y, double totalPixelHeight )
  {
    // If no alt controller, can't do anything!
    if ( _altController == null ) return 0.0;

    // Inverse of calcPixelYFromAltitude, measured down from the top. On 100 pixels over 0..10000,
    // y = 75 gives 0.75 * 10000 = 7500 below 10000, i.e. 2500. The result is not snapped to an
    // interval.
    double percent= y / totalPixelHeight;

    // Calculate the number of altitude units of the range that the
    // percentage corresponds to.
    double endAlt          = _altController.getMinMaxAltitudeRange().getEnd();
    double startAlt        = _altController.getMinMaxAltitudeRange().getStart();
    double totalSpan       = endAlt - startAlt;
    double currentDelta    = percent * totalSpan;

    // Now calculate the absolute current altitude by subtracting the
    // delta from the TOP having in mind that we SUBTRACT from the TOP and
    // not from the bottom.
    return endAlt - currentDelta;
  }

  /**
   * drawMasterImage.
   *
   * @return BufferedImage
   */
  private BufferedImage drawMasterImage()
  { if ( _altController == null )
    { _log.log( RapLogLevel.DVLPR_WARNING, "Cannot draw in AltitudeControllerGUIRange.drawMasterImage() because the _altController is null." );
      return null;
    }

    // Create an image
    int            width = (this.getWidth()==0)  ? MINIMUM_DIMENSION.width  : this.getWidth();
    int            height= (this.getHeight()==0) ? MINIMUM_DIMENSION.height : this.getHeight();
    // When the component has no size yet, the image falls back to MINIMUM_DIMENSION, and the
    // sliders are placed for that height.
    if ( this.getHeight()==0 ) this.syncWithController( height, false );
    BufferedImage  image = new BufferedImage( width, height, BufferedImage.TYPE_INT_ARGB );
    Graphics2D     g     = (Graphics2D) image.getGraphics();

    // Paint a background, then the axis
    g.setColor( DEFAULT_BACKGROUND_COLOR );
    g.fillRect( 0, 0, width, height );

    // Draw the axis
    g.setColor( Color.black );
    g.setStroke( new BasicStroke( 2.0f ) );
    // The axis line runs down the middle of the slider column, x = 8 with the default width.
    g.drawLine( _sliderAxisWidth/2, 0, _sliderAxisWidth/2, height );

    // First, calculate the altitudes selected by the sliders.  Then
    // compare those altitudes to the possible vertical intervals.  We
    // do this to alter the color of the label on the snapped-to altitude.
    double newAltTop     = this.calcAltitudeFromPixelY( _topSlider.getY(), height );
    // Altitudes come from the current slider pixels, not the controller's range. During a drag
    // this highlights the level the sliders would snap to before the controller is told.
    double newAltBot     = this.calcAltitudeFromPixelY( _botSlider.getY(), height );
    double selectedAltTop= _altController.getSnapAltitude( newAltTop );
    double selectedAltBot= _altController.getSnapAltitude( newAltBot );

    // First draw the vertical levels
    double[] ticks = _altController.getIntervals();

    // Little bit of logic here to make sure we don't attempt to draw a
    // label for every tick in the array -- this will look like crap
    // on certain-sized components.
    FontMetrics fm  = g.getFontMetrics( _labelFont );
    int         fontH= fm.getHeight();

    // Determine how many labels we'll be able to show inside our
    // component's vertical space.
    double numPossible = (double) height / (fontH+2.0);
    // The clamp keeps labelMod finite when the component is shorter than one label line.
    if ( numPossible < 1.0 ) numPossible = 1.0;

    // Calculate the modulus we'll check across all ticks
    int labelMod = 1;
    // Labels only every labelMod-th tick so labels do not overlap. With height 100 and a 12-pixel
    // font, 100 / 14 ≈ 7.14 labels fit. For 20 ticks, labelMod = ceil(20 / 7.14) = 3, so ticks 0,
    // 3, 6, ... get labels. Every tick still gets its line.
    if ( numPossible < ticks.length ) labelMod = (int) Math.ceil( (double)ticks.length / numPossible );

    // Draw the altitudes for the modulus-limited set of ticks
    double thisAlt    = 0;
    g.setStroke( new BasicStroke( 1.0f ) );
    g.setFont( _labelFont );
    for( int i = 0; i < ticks.length; i++ )
    { thisAlt= ticks[i];
      // Exact double equality: a tick is highlighted only when the snapped altitude equals the
      // tick value exactly.
      if ( thisAlt == selectedAltTop || thisAlt == selectedAltBot ) g.setColor( _topSlider.getColor().darker() );
      else g.setColor( Color.black );

      // First draw the tick from the axis
      int y = calcPixelYFromAltitude( ticks[i], height );
      // Tick lines start 3 pixels right of the slider column so they do not run under the sliders.
      g.drawLine( _sliderAxisWidth+3, y, width, y );

      // Now draw the label
      if ( (i % labelMod) == 0 ) g.drawString( _numFormatter.format( ticks[i] ), _sliderAxisWidth, y );
    }

    // Now draw the top range slider
    g.setStroke( new BasicStroke( 1.0f ) );
    g.setColor ( _topSlider.getColor() );
    g.fillRect( _topSlider.getX(), _topSlider.getY()-(_topSlider.getHeight()/2), _topSlider.getWidth(), _topSlider.getHeight() );
    g.setColor ( Color.black );
    g.drawRect( _topSlider.getX(), _topSlider.getY()-(_topSlider.getHeight()/2), _topSlider.getWidth(), _topSlider.getHeight() );
    g.drawLine( _topSlider.getX(), _topSlider.getY(), _topSlider.getX()+_topSlider.getWidth(), _topSlider.getY() );

    // Now draw the bottom range slider
    g.setStroke( new BasicStroke( 1.0f ) );
    g.setColor ( _botSlider.getColor() );
    g.fillRect( _botSlider.getX(), _botSlider.getY()-(_botSlider.getHeight()/2), _botSlider.getWidth(), _botSlider.getHeight() );
    g.setColor ( Color.black );
    g.drawRect( _botSlider.getX(), _botSlider.getY()-(_botSlider.getHeight()/2), _botSlider.getWidth(), _botSlider.getHeight() );
    g.drawLine( _botSlider.getX(), _botSlider.getY(), _botSlider.getX()+_botSlider.getWidth(), _botSlider.getY() );

    // Now draw the bar slider
    int barTop  = _topSlider.getY() + (_topSlider.getHeight()/2);
    // The bar is drawn between the inner edges of the end sliders, not from _barSlider's own y.
    // With sliders at y 20 and 80 and height 10, the bar spans 25..75.
    int barBot  = _botSlider.getY() - (_botSlider.getHeight()/2);
    g.setStroke( new BasicStroke( 1.0f ) );
    g.setColor ( _barSlider.getColor() );
    g.fillRect( _barSlider.getX(), barTop, _barSlider.getWidth(), (barBot-barTop) );
    g.setColor ( Color.black );
    g.drawRect( _barSlider.getX(), barTop, _barSlider.getWidth(), (barBot-barTop) );

    // Draw the bar slider's centerline
    g.setColor( Color.black );
    g.setStroke( new BasicStroke( 2.0f ) );
    // The centreline is inset by one pixel at each end so it stays inside the bar outline.
    g.drawLine( _sliderAxisWidth/2, barTop+1, _sliderAxisWidth/2, barBot-1 );

    // Clean up and return
    g.dispose();
    return image;
  }

  /**
   * getId
   *
   * @return String
   */
  public String getId()
  { return _id;
  }

  /**
   * getJAMId
   *
   * @return String
   */
  public String getJAMId()
  { return _jamId;
  }

  /**
   * getMasterImage
   *
   * @return BufferedImage
   */
  public BufferedImage getMasterImage()
  { return _masterImage;
  }

  /**
   * getNewAltitudeRange forms an altitude range centered on the given centroid
   * but as wide as the controller's current altitude range.
   *
   * @param altCentroid -- the new altitude range centroid.
   * @return JadeDoubleRange
   */
  private JadeDoubleRange getNewAltitudeRange( double altCentroid )
  { double originalAltRangeDelta = _altController.getCurrentAltitudeRange().getDuration();
    // Keeps the current range width around the new centre. A duration of 2000 with centroid 5000
    // gives 4000..6000.
    return new JadeDoubleRange( altCentroid - (originalAltRangeDelta/2.0),
                                altCentroid + (originalAltRangeDelta/2.0) );
  }

  /**
   * getTargets.
   *
   * @return List
   */
  public List getTargets()
  { if ( _altController == null ) return new ArrayList();
    return _altController.getTargets();
  }

  /**
   * getAltitudeController.
   *
   * @return AltitudeController
   */
  public AltitudeController getAltitudeController()
  { return _altController;
  }

  /**
   * getToolTipText.
   *
   * @return String
   */
  public String getToolTipText( MouseEvent e )
  { double alt = this.calcAltitudeFromPixelY( e.getY(), this.getHeight() );
    // Shows the unsnapped altitude under the cursor, followed by the centroid of the controller's
    // current range, both as whole numbers.
    return _numFormatter.format( alt ) + " " + this.getAltitudeController().getUnits().getName() +
            " Selected Altitude: " + _numFormatter.format( this.getAltitudeController().getCurrentAltitudeRange().getCentroid() );
  }

/**
 * I/O Methods : JadeXMLizable
 */
  /**
   * getXMLElementName
   *
   * @return String
   */
  public final String getXMLElementName()
  { return ALT_CONTROLLER_GUI_RANGE_ELEMENT;
  }

  /**
   * initFromXML
   *
   * @param element Element
   */
  public void initFromXML( Element element, Map bucket ) throws Exception
  {
    // An element without a usable id is accepted. Only InvalidXMLException is swallowed here.
    try
    { JadeXMLUtils.doIdInitializationForMe( this, element, bucket );
    }
    catch( InvalidXMLException ex )
    { // A null ID is OK...
    }

    // Now have the child objects initialized
    JadeXMLUtils.initChildObjects( element, bucket );
  }

  /**
   * paintComponent().
   *
   * @param g Graphics
   */
  protected void paintComponent( Graphics g )
  {
    if ( this.getMasterImage() == null )
    { _log.log(RapLogLevel.DVLPR_WARNING,"Cannot draw null image in AltitudeControllerGUIRange.paintComponent() because getMasterImage() returned null!!!");
      return;
    }

    // The cached image is reused only while it matches the component size. Any resize rebuilds it.
    if ( (this.getMasterImage().getWidth() == this.getWidth() ) &&
         (this.getMasterImage().getHeight() == this.getHeight() ) )
    { g.drawImage( this.getMasterImage(), 0, 0, this.getWidth(), this.getHeight(), null );
    }
    else
    { this.syncWithController( this.getHeight(), false );
      // Passes redraw=false because this method draws the new image itself. Syncing with redraw
      // would also trigger repaint() from within painting.
      BufferedImage image = this.drawMasterImage();
      this.setMasterImage( image );
      g.drawImage( this.getMasterImage(), 0, 0, this.getWidth(), this.getHeight(), null );
    }
  }

  /**
   * removeTarget.
   *
   * @param visitable -- the target to remove
   * @return boolean -- true on totally successful remove.
   */
  public boolean removeTarget( Visitable visitable )
  { if ( _altController == null ) return false;
    return _altController.removeTarget( visitable );
  }

  /**
   * removeAllTargets.
   */
  public void removeAllTargets()
  { if ( _altController == null ) return;
    _altController.removeAllTargets();
  }

  /**
   * resolveXMLObjectRefs
   */
  public void resolveXMLObjectRefs( Element element, Map bucket ) throws Exception
  {
    // Child references are resolved first. A missing controller reference is an error, and
    // setAltitudeController then registers the listener and redraws.
    JadeXMLUtils.resolveXMLObjectRefs( element, bucket );
    AltitudeController controller = (AltitudeController)
                               ReferencedObjectUtils.resolveReferencedObject( element, ALT_CONTROLLER_ID_ATTRIBUTE, bucket );
    if ( null == controller )
      throw new InvalidXMLException( "No AltitudeController available for AltitudeControllerGUIRange " + this.getId() );
    setAltitudeController( controller );
  }

  /**
   * toXML
   *
   * @return Element
   */
  public Element toXML( Map bucket )
  { Element element = JadeXMLUtils.toXML( this, this.getXMLElementName(), this.getClass().getName(),
                                          this.getId(), this.getJAMId() );
    // If the base element cannot be built, null is passed on to the caller.
    if ( null == element ) return( null );
    // Set the altController attribute
    if ( null != this.getAltitudeController()  )
      element = JadeXMLUtils.setAttributeOrContent( element, this.getAltitudeController(),
                                                    ALT_CONTROLLER_ID_ATTRIBUTE, this.getJAMId() );
    // The controller attribute is written only when a controller is set, and resolveXMLObjectRefs
    // rejects an element without one.
    return( element );
  }

/**
 * I/O Methods: Non-JADE contract
 */
  /**
   * setId
   *
   * @param id String
   */
  public void setId( String id )
  { if ( id == null ) _id = "";
    else _id = id;
  }

  /**
   * setJAMId
   *
   * @param id String
   */
  public void setJAMId( String id )
  { _jamId = id;
  }

  /**
   * setMasterImage
   *
   */
  private void setMasterImage( BufferedImage image )
  { _masterImage = image;
  }

  /**
   * Sets width of the slider we display as well as the width of the surrounding band too --
   * we lump them together because we use the same width (+middle axis width) for ease of
   * development.
   *
   * @param width -- how wide, in pixels, the slider should be.
   */
  public void setSliderAxisWidth( int width )
  { _sliderAxisWidth = width;
    // Only the two end sliders take the new width. The bar keeps its width and is recentred on the
    // new axis.
    _topSlider.setWidth( _sliderAxisWidth );
    _topSlider.setX( 0 );
    _botSlider.setWidth( _sliderAxisWidth );
    _botSlider.setX( 0 );

    _barSlider.setX( (_sliderAxisWidth / 2) - (_barSlider.getWidth() / 2) );

    this.syncWithController( this.getHeight(), true );
  }

  /**
   * setAltitudeController.
   *
   * @param altController -- the altitude controller that is used by this transformer.
   */
  public void setAltitudeController( AltitudeController altController )
  { if ( altController == null ) throw new NullPointerException( "Cannot set null altcontroller in AltitudeControllerGUIRange.setAltitudeController()" );
    // Detaches from the previous controller so its events no longer resync this view.
    if ( _altController != null ) _altController.removeAltitudeControllerListener( this );

    _altController = altController;
    _altController.addAltitudeControllerListener( this );
    this.syncWithController( this.getHeight(), true );
  }

  /**
   * syncWithController!  Especially useful when the transformer widget changes, say,
   * in size, and we need to recalculate all slider values and redraw the transformer.
   */
  private void syncWithController( int totalPixelHeight, boolean redraw )
  { // If we don't have a good altcontroller to sync with, nothing to do!
    // Without a controller the sliders keep their old positions and no image is drawn.
    if ( _altController == null ) return;

    // Now have the AltitudeController
    int topSliderY = this.calcPixelYFromAltitude(_altController.getCurrentAltitudeRange().getEnd(), totalPixelHeight );
    // The top slider follows the range end and the bottom slider follows the start. Because y
    // grows downward, topSliderY is below botSliderY whenever end > start.
    int botSliderY = this.calcPixelYFromAltitude(_altController.getCurrentAltitudeRange().getStart(), totalPixelHeight );

    // Now set up the end sliders.  They are 10 pixels high.
    int sliderHeight = MINIMUM_SLIDER_HEIGHT;
    _topSlider.setY( topSliderY );
    _topSlider.setHeight( sliderHeight );
    _botSlider.setY( botSliderY );
    _botSlider.setHeight( sliderHeight );

    // Now calculate the bar and its position -- we need to provide room for the heights of the sliders,
    // so we subtrac the difference inward on both ends.
    int barH = (_botSlider.getY() - _topSlider.getY()) - ((_topSlider.getHeight()+_botSlider.getHeight()) / 2);
    // barH is the distance between the slider centres minus one full slider height (half of each).
    // For y 20 and 80 with 10-pixel sliders, that is 60 - 10 = 50, and barY = 25 + 20 = 45.
    // _barSlider's y and height only matter for hit-testing in contains.
    int barY = (barH / 2) + _topSlider.getY();
    _barSlider.setY( barY );
    _barSlider.setHeight( barH );

    // Redraw if flagged
    if ( redraw )
    { this.setMasterImage( this.drawMasterImage() );
      // Rebuilds the cached image first so repaint draws the new slider positions.
      this.revalidate();
      this.repaint();
    }
  }

/**
 * AltitudeControllerListener methods
 */
  /**
   * currentAltitudeRangeChanged
   *
   * @param e ControllerEvent
   */
  public void currentAltitudeRangeChanged( ControllerEvent e )
  { this.syncWithController( this.getHeight(), true );
  }

  /**
   * altitudeIntervalsChanged.
   *
   * @param e ControllerEvent
   */
  public void altitudeIntervalsChanged( ControllerEvent e )
  { this.syncWithController( this.getHeight(), true );
  };

/**
 * INNER CLASS: OurMouseListener -- listens to ourself.
 */
  private class OurMouseListener
      extends MouseAdapter
      implements MouseMotionListener
  {
    /**
     * Drag state for one press-drag-release cycle. Because mousePressed tests the sliders with
     * else-if, at most one of these flags is set.
     */
    private boolean _draggingTop = false;
    private boolean _draggingBot = false;
    private boolean _draggingBar = false;
    private int     _draggingBarCursorOffset = 0;
    private int     _draggingBarTopSliderOffset = 0;
    private int     _draggingBarBotSliderOffset = 0;

    public void mouseClicked( final MouseEvent me )
    { }

    public void mouseDragged( final MouseEvent me )
    { if ( me == null ) return;

      // Are we dragging the top _slider?
      if ( _draggingTop )
      { _draggingTop = true;
        // The top slider moves only while it stays strictly above the bottom slider and inside the
        // component. Otherwise it stays put, but the image is still redrawn.
        if ( (me.getY() < _botSlider.getY()) && (me.getY() >= 0) ) _topSlider.setY( me.getY() );
        AltitudeControllerGUIRange.this.setMasterImage( AltitudeControllerGUIRange.this.drawMasterImage() );
        AltitudeControllerGUIRange.this.revalidate();
        AltitudeControllerGUIRange.this.repaint();
      }

      // Or the bottom _slider?
      else if ( _draggingBot )
      { _draggingBot = true;
        // The bottom slider moves only while it stays strictly below the top slider and no lower
        // than the component height.
        if ( (me.getY() > _topSlider.getY()) && (me.getY() <= AltitudeControllerGUIRange.this.getHeight()) ) _botSlider.setY( me.getY() );
        AltitudeControllerGUIRange.this.setMasterImage( AltitudeControllerGUIRange.this.drawMasterImage() );
        AltitudeControllerGUIRange.this.revalidate();
        AltitudeControllerGUIRange.this.repaint();
      }

      // Or are we dragging the bar itself?
      else if ( _draggingBar )
      { _draggingBar = true;
        // Offsets saved at press keep the grab point fixed relative to both ends, so the range
        // width in pixels stays the same.
        int topY = me.getY() - _draggingBarTopSliderOffset;
        int botY = me.getY() + _draggingBarBotSliderOffset;
        // A move that would push either end outside the component is rejected as a whole rather
        // than clipped.
        if ( topY >= 0 && botY <= AltitudeControllerGUIRange.this.getHeight() )
        { _topSlider.setY( topY );
          _botSlider.setY( botY );
          _barSlider.setY( me.getY() + _draggingBarCursorOffset );
        }
        AltitudeControllerGUIRange.this.setMasterImage( AltitudeControllerGUIRange.this.drawMasterImage() );
        AltitudeControllerGUIRange.this.revalidate();
        AltitudeControllerGUIRange.this.repaint();
      }
    }

    public void mouseMoved ( final MouseEvent me )
    { }

    /**
     * End sliders are tested before the bar, so a press where a slider and the bar overlap starts
     * a slider drag. contains() bounds are inclusive.
     */
    public void mousePressed( final MouseEvent me )
    { if ( me == null ) return;

      // Are we pressing on the top _slider?
      if ( _topSlider.contains( me.getPoint() ) )
      { _draggingTop = true;
      }

      // Or on the bottom _slider?
      else if ( _botSlider.contains( me.getPoint() ) )
      { _draggingBot = true;
      }

      // Nor on the bar itself?
      else if ( _barSlider.contains( me.getPoint() ) )
      { _draggingBar = true;
        // Example: press at y 50 with top 20, bottom 80 and bar y 45 gives offsets 30, 30 and -5.
        _draggingBarTopSliderOffset = me.getY() - _topSlider.getY();
        _draggingBarBotSliderOffset = _botSlider.getY() - me.getY();
        _draggingBarCursorOffset = _barSlider.getY() - me.getY();
      }
    }

    public void mouseReleased(final MouseEvent me)
    {
      // Are we in a nice state?
      if ( _altController == null || me == null ) return;

      // A release that did not start on a slider sends no command.
      if ( _draggingTop || _draggingBot || _draggingBar )
      { // Build a new altitude range command and queue it up to the JAM
        // The new range goes from the bottom slider (start) to the top slider (end). Values are
        // raw pixel-derived altitudes. The sliders move to the controller's range again only when
        // it fires currentAltitudeRangeChanged.
        double newBotRange     = AltitudeControllerGUIRange.this.calcAltitudeFromPixelY( _botSlider.getY(), AltitudeControllerGUIRange.this.getHeight() );
        double newTopRange     = AltitudeControllerGUIRange.this.calcAltitudeFromPixelY( _topSlider.getY(), AltitudeControllerGUIRange.this.getHeight() );
        JadeDoubleRange newAltRange  = new JadeDoubleRange( newBotRange, newTopRange );
        JadeCommand   command  = new CurrentAltitudeCommand( _altController, newAltRange );

        // The command is wrapped in HourGlassCommand. A lookup or execution failure is only
        // logged, and the drag flags are still cleared below.
        try
        { JAMLocator.getJAMLocator().getJAM( _altController.getJAMId() ).executeCommand( new HourGlassCommand(command) );
        }
        catch( Exception ex )
        { _log.warning( "AltitudeControllerGUIRange.mouseReleased(): Exception while getting JAM from JAMLocator:"+ex );
          _log.throwing( OurMouseListener.class.getName(), "mouseReleased", ex );
        }

        // Nobody is dragging anymore
        _draggingTop = false;
        _draggingBot = false;
        _draggingBar = false;
        _draggingBarTopSliderOffset = 0;
        _draggingBarBotSliderOffset = 0;
        _draggingBarCursorOffset    = 0;
      }
    }
  }

/**
 * INNER CLASS: Slider model
 */
  private class DoubleSlider
  {
    /**
     * x is the slider's left edge, while y is its vertical centre, as drawMasterImage draws from y
     * - height/2.
     */
    private int _xLoc    = 0;
    private int _yLoc    = 0;
    private int _width   = 0;
    private int _height  = 0;
    private Color _color;
    private Color _centerLineColor;
  
    public DoubleSlider( Color color, Color centerLineColor )
    { _color        = color;
      _centerLineColor = centerLineColor;
    }

    public boolean contains( Point point )
    { if ( point == null ) return false;

      // Integer half-height. For height 10 and y 40, a point hits when 35 <= py <= 45 and x <= px
      // <= x + width, both inclusive.
      int halfHeight = _height / 2;

      if ( point.x >= _xLoc            && point.x <= (_xLoc + _width) &&
           point.y >= (_yLoc - halfHeight) &&
           point.y <= (_yLoc + halfHeight) ) return true;
      else return false;
    }

    public Color getCenterLineColor() { return _centerLineColor; }
    public Color getColor() { return _color; }
    public int  getWidth()  { return _width; }
    public int  getHeight() { return _height; }
    public int  getX()      { return _xLoc; }
    public int  getY()      { return _yLoc; }
    public void setX( int x) { _xLoc = x; }
    public void setY( int y) { _yLoc = y; }
    public void setWidth( int width ) { _width = width; }
    public void setHeight( int height ) { _height= height; }
  }
}
