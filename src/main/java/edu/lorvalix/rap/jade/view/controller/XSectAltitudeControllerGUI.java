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
import edu.lorvalix.rap.jade.view.BufferListenable;
import edu.lorvalix.rap.jade.view.BufferListener;
import edu.lorvalix.rap.jade.view.DLContainerView;
import edu.lorvalix.rap.jade.xform.SpaceCoordinatorEvent;
import edu.lorvalix.rap.jade.xform.SpaceCoordinatorListener;
import edu.lorvalix.rap.jade.xform.SpaceType;
import edu.lorvalix.rap.jade.xform.ViewSpaceCoordinator;
import edu.lorvalix.rap.jade.xform.Xform;
import edu.lorvalix.rap.jade.xform.XformFactory;
import edu.lorvalix.rap.jade.xform.XformSpaceSpan;
import edu.lorvalix.rap.util.dataWrapper.DoubleRange;
import edu.lorvalix.rap.util.log.LoggerUtils;
import edu.lorvalix.rap.util.log.RapLogLevel;
import edu.lorvalix.rap.util.math.Rounding;
import edu.lorvalix.rap.util.misc.FontUtils;
import edu.lorvalix.rap.util.unit.Unit;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import javax.swing.JPanel;
import javax.swing.ToolTipManager;

import org.jdom.Element;

/**
 * A GUI interface for an AltitudeController.
 * This class is for vertical cross sections.
 *
 */
public class XSectAltitudeControllerGUI
extends JPanel
implements AltitudeControllerListener,
           SpaceCoordinatorListener,
           BufferListenable,
           JadeXMLizable
{
   private static final Logger _log = Logger.getLogger(XSectAltitudeControllerGUI.class.getName());

   /**
   * The name of the root element when Converting from XML.
   */ 
   public static final String TIME_CONTROLLER_GUI_ELEMENT = "XSectAltitudeControllerGUI";

  /**
   * AltitudeController id attribute when Converting from XML.
   */ 
   public static final String ALT_CONTROLLER_ID_ATTRIBUTE = "altControllerId";


  /**
   * Snap attribute when Converting from XML.
   */
   public static final String SNAP_ATTRIBUTE = "snap";

   protected Dimension MINIMUM_DIMENSION = new Dimension(40, 100);

   private static final Font DEFAULT_LABEL_FONT = 
         new Font("Dialog", Font.PLAIN,10);

   private static final Color DEFAULT_LABEL_COLOR = Color.black;
   private static final int DEFAULT_SLIDER_AXIS_WIDTH = 16;
  
   private static final Color DEFAULT_SLIDER_COLOR = 
         new Color(0xFF,0xAA,0x00);
   private static final Color DEFAULT_SLAVE_SLIDER_COLOR = 
         Color.GRAY.brighter();

   private static final Color DEFAULT_SLIDER_CENTERLINE_COLOR = Color.blue;


   private static final int MINIMUM_SLIDER_WIDTH = 20;
   private static final int MINIMUM_SLIDER_HEIGHT = 10;

   //Note that this controller is not supposed to draw evenly spaced ticks.
   private static boolean _isEvenlySpacedTicks = true;

   // the id of this GUI
   private String _id = "";
   // this for jite jam mgmt
   private String _jamId = null;

   /**
    * This stays null until it is set by the two-argument constructor, setAltitudeController or XML
    * reference resolution. Drawing and targets are no-ops without it.
    */
   private AltitudeController _altController = null;

   private DLContainerView _dlContainerView = null;

   /**
    * This is set only by syncWithVSC. The pixel/altitude conversions need it to be non-null.
    */
   private Xform _world2ScreenXForm = null;

   private Font _labelFont = DEFAULT_LABEL_FONT;
   private Slider _slider; // will be created in c'tors            
   protected int _sliderAxisWidth = DEFAULT_SLIDER_AXIS_WIDTH;
   protected OurMouseListener _mouseListener = new OurMouseListener();

   /**
    * This is the cached rendering that paintComponent copies to the screen. It is replaced on
    * every redraw.
    */
   private BufferedImage _masterImage = null;

   /**
    * Holds BufferListener entries, notified in order after each redraw.
    */
   private List _bufferListeners = new ArrayList();

   private DecimalFormat _fltLvlFormatter = new DecimalFormat("000");
   private DecimalFormat _kmFormatter     = new DecimalFormat("###.###");

   private boolean _createOnLoad = true;
   private boolean _renderUnits = false;

   public XSectAltitudeControllerGUI()
   {
      super();
      setBackground(Color.WHITE);
      setForeground(Color.BLACK);

      ToolTipManager.sharedInstance().registerComponent(this);
      // The width is the axis column plus the pixel width of "45,000" in the panel's current font.
      // The height stays at 100. It is computed per instance because it depends on the font.
      MINIMUM_DIMENSION = new Dimension(_sliderAxisWidth + 
                         getFontMetrics(this.getFont()).stringWidth("45,000"),
                         MINIMUM_DIMENSION.height);

      this.setMinimumSize(MINIMUM_DIMENSION);
      this.setPreferredSize(MINIMUM_DIMENSION);

      addMouseListener(_mouseListener);
      addMouseMotionListener(_mouseListener);

      _slider = new Slider(DEFAULT_SLIDER_COLOR, DEFAULT_SLAVE_SLIDER_COLOR,
                           DEFAULT_SLIDER_CENTERLINE_COLOR);
        
      // Jite modifications: (1) The slider must use its axis width, not
      // half the width. (2) The slider must start at zero offset on each side
      _slider.setWidth(_sliderAxisWidth);
      _slider.setX(0);

      // Before layout, getHeight() is 0, so the minimum height stands in.
      int height = (getHeight() == 0) ? MINIMUM_DIMENSION.height : getHeight();

      // Jite jam stuff
      try
      {
         // Registration failures are only logged; the component is still built.
         JAMLocator.getJAMLocator().getJAM(
            getJAMId()).getStateManager().addManagedComponent(this);
         JAMLocator.getJAMLocator().getJAM(
            getJAMId()).getCursorManager().addManagedComponent(this);
      } 
      catch (Exception ex)
      {
         LoggerUtils.logStackTrace(_log, ex);
      }
   }

   public XSectAltitudeControllerGUI(AltitudeController altController,
                                    DLContainerView dlContainerView)
   {
      this();
      // this() has already run by now, so mouse listeners and JAM registration exist even if these
      // checks throw.
      if (altController == null)
      {
         throw new NullPointerException(
            "Cannot create with null altcontroller in XSectAltitudeControllerGUI()");
      }
      _altController = altController;
      _altController.addAltitudeControllerListener(this);
      if (dlContainerView == null)
      {
         throw new NullPointerException(
            "Cannot create with null DLContainerView in XSectAltitudeControllerGUI()");
      }
      _dlContainerView = dlContainerView;
      // This needs both the controller and the view. It builds the world-to-screen transform,
      // positions the slider and draws the first image.
      syncWithVSC(true);
   }

   /**
    * Adds a target to the AltitudeController of this GUI.
    */
   public boolean addTarget(Visitable visitable)
   {
      if (_altController == null)
      {
         return false;
      }
      return _altController.addTarget(visitable);
   }

   /**
    * Returns true if this GUI should be created on load from state file.
    *
    * @return Returns true if component should be automatically created on
    * load from state file; false otherwise.
    */
   public boolean canCreateOnLoad()
   {
      return _createOnLoad;
   }

   public void setCreateOnLoad(boolean createOnLoad)
   {
      _createOnLoad = createOnLoad;
   }

   public Slider getSlider() 
   {
      return _slider;
   }

   public void setRenderUnits(boolean renderUnits)
   {
      _renderUnits = renderUnits;
      // The unit label is part of the cached image, so toggling it needs a full redraw.
      setMasterImage(drawMasterImage());
      revalidate();
      repaint();
   }

   /**
    * Transforms world altitude to screen pixels.
    */
   private double calcPixelYFromAltitudeTransform(double alt)
   {
      Point2D.Double srcPoint = new Point2D.Double();
      Point2D.Double dstPoint = new Point2D.Double();
      // Only the vertical axis matters, so x is fixed at 0 and only y is read back.
      srcPoint.setLocation(0, alt);
      dstPoint = _world2ScreenXForm.xform(srcPoint, dstPoint);
      return dstPoint.getY();
   }

   /**
    * Returns a pixel count for an altitude range.
    */
   private int calcPixelHeightOfAltitudeRange(DoubleRange altRange)
   {
      double minPixs = calcPixelYFromAltitudeTransform(altRange.getMinValue());
      double maxPixs = calcPixelYFromAltitudeTransform(altRange.getMaxValue());
      // Taking the absolute value keeps the result non-negative whichever way the transform
      // orients the y axis. The fraction is truncated.
      return (int) Math.abs(maxPixs - minPixs);
   }

   /**
    * Transforms screen position (in pixels) to world altitude.
    */
   private double calcAltitudeFromPixelYTransform(double y)
   {
      Point2D.Double srcPoint = new Point2D.Double();
      Point2D.Double dstPoint = new Point2D.Double();
      srcPoint.setLocation(0, y);
      dstPoint = _world2ScreenXForm.unxform(srcPoint, dstPoint);
      return dstPoint.getY();
   }

   /**
    * This is the same mapping as calcAltitudeFromPixelYTransform, screen y to world altitude.
    */
   private double screenToWorld(double screenVal)
   {
      Point2D.Double srcPoint = new Point2D.Double();
      Point2D.Double dstPoint = new Point2D.Double();
      srcPoint.setLocation(0, screenVal);
      dstPoint = _world2ScreenXForm.unxform(srcPoint, dstPoint);
      return dstPoint.getY();
   }

   /**
    * This is the same mapping as calcPixelYFromAltitudeTransform, world altitude to screen y.
    */
   private double worldToScreen(double worldVal)
   {
      Point2D.Double srcPoint = new Point2D.Double();
      Point2D.Double dstPoint = new Point2D.Double();
      srcPoint.setLocation(0, worldVal);
      dstPoint = _world2ScreenXForm.xform(srcPoint, dstPoint);
      return dstPoint.getY();
   }

   /**
    * Draws the axis line, the tick marks returned by
    * AltitudeController.getIntervals (labeling as many as fit in the height),
    * the optional unit label and the slider into a new image.
    *
    * @return BufferedImage reference to the newly drawm image
    */
   protected BufferedImage drawMasterImage()
   {
      if (_altController == null || _world2ScreenXForm == null)
      {
         _log.log(RapLogLevel.DVLPR_WARNING,"Cannot draw in XSectAltitudeControllerGUI.drawMasterImage() because the _altController or the view transform is null.");
         return null;
      }

      DecimalFormat format = null;
      // For "Flight level" labels are zero-padded to three digits, e.g. 50 becomes "050".
      // Kilometers show up to three decimals. Any other unit falls back to rounding to three
      // places.
      if ( getAltitudeController().getUnits().getName().equals("Flight level"))
         format = _fltLvlFormatter;
      else if ( getAltitudeController().getUnits().equals(Unit.KILOMETERS_UNIT))
         format = _kmFormatter;

      // A zero size before layout falls back to the minimum dimension. A BufferedImage cannot be
      // created with a zero width or height.
      int width = (getWidth() == 0) ? MINIMUM_DIMENSION.width : getWidth();
      int height = (getHeight() == 0) ? MINIMUM_DIMENSION.height : getHeight();
      BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
      Graphics2D graphics = (Graphics2D) image.getGraphics();

      //paint the gui background
      graphics.setColor(getBackground());
      graphics.fillRect(0, 0, width, height);

      //draw the axis line
      graphics.setColor(getForeground());
      graphics.setStroke(new BasicStroke(2.0f));
      int topInset = getInsets().top;
      int bottomInset = getInsets().bottom;


      // The axis runs down the middle of the slider column, between the top and bottom insets.
      graphics.drawLine(_sliderAxisWidth/2, topInset,  
                        _sliderAxisWidth/2, (height - bottomInset));

      // figure out the 'snap' altitude
      double newAlt = calcAltitudeFromPixelYTransform(_slider.getY());
      double selectedAlt = _altController.getSnapAltitude(newAlt);

      double[] ticks = _altController.getIntervals();

      FontMetrics fm = graphics.getFontMetrics(_labelFont);
      int fontH = fm.getHeight();

      // calculate how often to draw labels - must be able to fit them in the
      // height given. Add 2 pixels of padding to the font height...
      double numPossible = (double) height / (fontH + 2);

      // This applies when the panel is shorter than one label plus padding. labelMod then becomes
      // ticks.length, so only tick 0 is labelled. With no ticks at all, the loop does nothing.
      if (numPossible < 1) // cant make head or tail of it... put one label in
         numPossible = 1;

      int labelMod = 1;
      if (numPossible < ticks.length) // if we cannot fit a label for every tick
         labelMod = (int) Math.ceil(ticks.length / numPossible);

      graphics.setStroke(new BasicStroke(1));
      graphics.setFont(_labelFont);

      //start drawing the tick marks
      for (int i = 0; i < ticks.length; i++)
      {
         double thisAlt = ticks[i];

         // The cast truncates. Ticks that map outside 0..height are skipped, but they still count
         // toward the label modulus.
         int y = (int) calcPixelYFromAltitudeTransform(thisAlt);

         // dont draw ticks outside our range
         if (y < 0 || y > height)
            continue;

         // make the 'snap' one slightly darker
         if (thisAlt == selectedAlt)
            graphics.setColor(_slider.getColor().darker());
         else
            graphics.setColor(getForeground());
         // Tick lines start 3 pixels right of the slider column and run to the right edge.
         graphics.drawLine(_sliderAxisWidth + 3, y, width, y);

         // draw only at the given modulus...
         if ((i % labelMod) == 0)
         {
            if ( format != null )
               graphics.drawString(format.format(thisAlt), _sliderAxisWidth,  y);
            else
               graphics.drawString(Double.toString(Rounding.round(thisAlt, 3)), 
                                   _sliderAxisWidth,  y);
         }
      }

      if (_renderUnits && _altController.getUnits() != null)
      {
         renderUnitLabel(graphics);
      }

      graphics.setStroke(new BasicStroke(1.0f));

      // draw the slider
      if (_altController.isEnabled())
      {
         // The gradient is cyclic: dark at the left edge, full color at mid-width, then dark again
         // at the right edge.
         GradientPaint gradientPaint = new GradientPaint(
              _slider.getX(), 
              _slider.getY(), 
              _slider.getColor().darker().darker(), 
              (_slider.getX() + (_slider.getWidth()/2)), 
              _slider.getY(), 
              _slider.getColor(), 
              true);
         graphics.setPaint(gradientPaint);
      } 
      else 
      {
         // A disabled controller gets a flat dark gray slider.
         graphics.setColor(Color.DARK_GRAY);
      }

      // The slider's y is its vertical center, so the box starts half its height above that.
      int yLoc = _slider.getY() - (_slider.getHeight()/2);

      graphics.fillRect(_slider.getX(), yLoc, _slider.getWidth(), 
                        _slider.getHeight());

      graphics.setColor(Color.BLACK);
      graphics.drawRect(_slider.getX(), yLoc, _slider.getWidth(), 
                        _slider.getHeight());
      graphics.drawLine(_slider.getX(), _slider.getY(), 
                        (_slider.getX()+_slider.getWidth()), _slider.getY());
      // The image is stored before listeners are told, so during bufferChanged
      // getMasterImage() returns the new image.
      graphics.dispose();
      setMasterImage(image);
      notifyBufferListeners();
      return image;
   }

   private void renderUnitLabel(Graphics2D graphics)
   {
      Font oldFont = graphics.getFont();
      // The unit label is bold and 4 points larger than the current font. The old font is restored
      // at the end.
      graphics.setFont(FontUtils.convertFontToSize(
	         FontUtils.convertFontToStyle(oldFont,Font.BOLD),
			 oldFont.getSize() + 4));
      String unitLabel = _altController.getUnits().getSymbol();
	
      // Add parenthesis to units
      unitLabel = "(" + unitLabel + ")";
	
      FontMetrics metrics = graphics.getFontMetrics();
      Rectangle2D stringBounds = metrics.getStringBounds(unitLabel, graphics);
      // The label is centered on the panel width, and its background box is cleared first. Its
      // baseline is at the string height.
      int x = Math.round((getWidth() /2) -((float) stringBounds.getWidth()/ 2));
      int y = (int) stringBounds.getHeight();
      graphics.setColor(this.getBackground());
      graphics.fillRect(x,0,(int)stringBounds.getWidth(),(int)stringBounds.getHeight());
      graphics.setColor(this.getForeground());
      graphics.drawString(unitLabel,x,y);
      graphics.setFont(oldFont);
   }


   /**
    * Return String id of this GUI.
    * @return String id
    */
   public String getId()
   {
      return _id;
   }
   
   public String getJAMId()
   {
      return _jamId;
   }

   /**
    *
    * @return BufferedImage of the component
    */
   public BufferedImage getMasterImage()
   {
      return _masterImage;
   }

   private JadeDoubleRange getNewAltitudeRange(double altCentroid)
   {
      double originalAltRangeDelta 
         = _altController.getCurrentAltitudeRange().getDuration();
      // The new range keeps the current span and is centered on the given altitude. Example:
      // current 2000–4000 (span 2000), center 5000 gives 4000–6000.
      return new JadeDoubleRange(altCentroid - (originalAltRangeDelta/2),
                                altCentroid + (originalAltRangeDelta/2)); 
   }

   /**
    * Get all targets currently in use by the AltitudeController of this GUI.
    * We need to give the user access to the AltitudeController passed to this
    * class.
    */
   public List getTargets()
   {
      if (_altController == null)
      {
         return new ArrayList();
      }
      return _altController.getTargets();
   }

   public AltitudeController getAltitudeController()
   {
      return _altController;
   }

   public String getToolTipText(MouseEvent e)
   {
      if (_altController == null || _world2ScreenXForm == null)
      {
         return null;
      }
      // Number formatting follows the same unit rules as the tick labels in drawMasterImage.
      double alt = calcAltitudeFromPixelYTransform(e.getY());
      String s = "";

      DecimalFormat formatter = null;
      if ( getAltitudeController().getUnits().getName().equals("Flight level"))
         formatter = _fltLvlFormatter;
      else if ( getAltitudeController().getUnits().equals(Unit.KILOMETERS_UNIT))
         formatter = _kmFormatter;

      String units = getAltitudeController().getUnits().getName();

      if ( formatter != null )
         s = "Cursor altitude: " + formatter.format(alt) + " " + units +
             " (Selected Altitude: " +   
             formatter.format(getAltitudeController().getCurrentAltitudeRange().getCentroid()) + 
             " " + units + ")";
      else
         s = "Cursor altitude: " + Rounding.round(alt, 3) + " " + units +
             " (Selected Altitude: " +              
             Rounding.round(getAltitudeController().getCurrentAltitudeRange().getCentroid(), 3) + 
             " " + units + ")";

      return s;
   } // getToolTipText()

   /**                                                                          
    * This is a required property of JadeXMLizable interface.                                                                                            
    */
   public final String getXMLElementName()
   {
      return XSectAltitudeControllerGUI.TIME_CONTROLLER_GUI_ELEMENT;
   }

      
   /**
    * Load from xml defaults, must be the beginning of all classes that extend
    * this class and require XML functionality.
    * 
    * @param  xmlElement  xml element to load from
    * @param  objectBucket temporary bag for id to object caches
    * @exception Exception on any xml problem
    */
   public void initFromXML(Element xmlElement, Map objectBucket) throws Exception
   {
      // Only InvalidXMLException from id initialization is ignored. Any other exception
      // propagates, and child objects are still initialized after an ignored one.
      try
      {
         // initialize the object reference and id values, in order
         JadeXMLUtils.doIdInitializationForMe(this, xmlElement, objectBucket);
      } catch (InvalidXMLException xe)
      {
         // do nothing
      }


      JadeXMLUtils.initChildObjects(xmlElement, objectBucket);
   }

   protected void paintComponent(Graphics g)
   {
      if (getMasterImage() == null)
      {
         _log.log(RapLogLevel.DVLPR_WARNING,"Cannot draw null image in XSectAltitudeControllerGUI.paintComponent() because getMasterImage() returned null!!!");
         return;
      }

      // The cached image is reused only while its size matches the panel. After a resize, or
      // before the first sync, the transform and slider are rebuilt and the image is redrawn here.
      if (getMasterImage().getWidth() == getWidth() &&
          getMasterImage().getHeight() == getHeight())
      {
        g.drawImage(getMasterImage(), 0, 0, getWidth(), getHeight(), null);
      }
      else // size changed, redraw, set and draw
      {
        // we need to do a syncwithvsc here to make sure we have
        // _world2ScreenXForm set
        // we may not have if came right from xml load
        syncWithVSC(false);
        BufferedImage image = drawMasterImage();
        setMasterImage(image);
        g.drawImage(getMasterImage(), 0, 0, getWidth(), getHeight(), null);
      }
   }

   /**
    * Removes a target from the AltitudeController of this GUI.
    */
   public boolean removeTarget(Visitable visitable)
   {
      if (_altController == null)
      {
         return false;
      }
      return _altController.removeTarget(visitable);
   }

    /**
     * Remove all targets from List of targets.
     */
    public void removeAllTargets()
    {
       if (_altController == null)
       {
          return;
       }
       _altController.removeAllTargets();
    }

   /**
    * Load reference object relationship.
    * 
    * @param  xmlElement  xml element to load from
    * @param  objectBucket temporary bag for id to target object caches
    * @exception Exception on any xml problem
    */
   public void resolveXMLObjectRefs(Element xmlElement, Map objectBucket) 
      throws Exception
   {
      JadeXMLUtils.resolveXMLObjectRefs(xmlElement, objectBucket);

      // A missing or unresolvable controller reference is an InvalidXMLException, not a silent
      // null.
      AltitudeController controller = (AltitudeController) ReferencedObjectUtils.resolveReferencedObject(
         xmlElement, ALT_CONTROLLER_ID_ATTRIBUTE, objectBucket);
      if (null == controller)
      {
         throw new InvalidXMLException("No AltitudeController available for XSectAltitudeControllerGUI " + getId());
      }
      setAltitudeController(controller);

   }

   /**
      * Required by JadeXMLizable interface.
      *
      * Convert to XML Element.
      * @param objectBucket map of references
      * @return Element xml object. 
      */
   public Element toXML(Map objectBucket)
   {

      Element xmlElement = JadeXMLUtils.toXML(this, getXMLElementName(), 
                                              this.getClass().getName(), getId(), getJAMId());

      if (null == xmlElement) 
      {
         return null;
      }

      // The controller attribute is written only when a controller is set. resolveXMLObjectRefs
      // throws when it is missing, so such an element cannot be reloaded.
      if (null != getAltitudeController())
      {
         xmlElement = JadeXMLUtils.setAttributeOrContent(xmlElement, getAltitudeController(), 
                               ALT_CONTROLLER_ID_ATTRIBUTE, getJAMId());
      }

      return xmlElement;
   }

   /**
    * Sets the id of this GUI; a null id becomes the empty string.
    * @param id new id
    */
   public void setId(String id)
   {
      if (id == null)
         _id = "";
      else
      _id = id;
   }

   public void setJAMId(String id)
   {
      _jamId = id;
   }

   protected void setMasterImage(BufferedImage image)
   {
      _masterImage = image;
   }

   /**
    * This will cause a syncwithvsc.
    */
   public void setSliderAxisWidth(int width)
   {
      // The slider's width tracks the axis width, and it always starts at x = 0.
      _sliderAxisWidth = width;
      _slider.setWidth(_sliderAxisWidth);
        
      // Jite modifications: (1) The slider must use its axis width, not
      // half the width. (2) The slider must start at zero offset on each side
      _slider.setX(0); 

      syncWithVSC(true);
   }

   public void setAltitudeController(AltitudeController t)
   {
      if (t == null)
      {
         throw new NullPointerException(
                  "Cannot set null altcontroller in XSectAltitudeControllerGUI.setAltitudeController()");
      }
      // Unhook from the old controller first so its events stop redrawing this GUI.
      if (_altController != null)
      {
         _altController.removeAltitudeControllerListener(this);
      }
      _altController = t;
      _altController.addAltitudeControllerListener(this);
      syncWithVSC(true);
   }

   /**
    * Causes a drawMasterImage if redraw is true
    */
   private void syncWithVSC(boolean redraw)
   {
      // if the perspective isnt ready then do nothing
      if (_altController == null || _dlContainerView == null)
      {
         return;
      }

      ViewSpaceCoordinator vsc 
         = _dlContainerView.getViewSpaceCoordinator();

      if (vsc == null)
      {
         return;
      }

      // This is called on every sync, not just once.
      vsc.addSpaceCoordinatorListener(this);
      
      // The transform is rebuilt on each sync so it matches the current view space.
      _world2ScreenXForm = 
         XformFactory.getInstance().createXform(vsc, new XformSpaceSpan(
                                          SpaceType.WORLD, SpaceType.SCREEN));

      // Jite modifications:
      // (1) Slider only uses one axis of time or altitude
      int sliderY = (int) calcPixelYFromAltitudeTransform(
                               _altController.getCurrentAltitudeRange().getCentroid());
      int sliderHeight = 0;
      DoubleRange currentAltRange = _altController.getCurrentAltitudeRange();
      if (currentAltRange == null)
      {
         sliderHeight = MINIMUM_SLIDER_HEIGHT;
      }
      else
      {
         sliderHeight = calcPixelHeightOfAltitudeRange(
                               _altController.getCurrentAltitudeRange());
         // The 10 pixel minimum keeps a very thin range visible and grabbable.
         if (sliderHeight < MINIMUM_SLIDER_HEIGHT)
         {
            sliderHeight = MINIMUM_SLIDER_HEIGHT;
         }
      }
            

      _slider.setY(sliderY);
      _slider.setHeight(sliderHeight);
      if (redraw)
      {
         setMasterImage(drawMasterImage());
         revalidate();
         repaint();
      }
   }

   public void spaceCoordinatorSizeChanged(SpaceCoordinatorEvent e)
   {
      syncWithVSC(true);
   }

   public void spaceCoordinatorChanged(SpaceCoordinatorEvent e)
   {
      syncWithVSC(true);
   }

   public void currentAltitudeRangeChanged(ControllerEvent e)
   {
      syncWithVSC(true);
   }

   public void altitudeIntervalsChanged(ControllerEvent e)  
   {
      syncWithVSC(true);
   }

   public void addBufferListener(BufferListener listener)
   {
      _bufferListeners.add(listener);
   }

   public void removeBufferListener(BufferListener listener)
   {
      _bufferListeners.remove(listener);
   }

   private void notifyBufferListeners()
   {
      for (Iterator iter = _bufferListeners.iterator(); iter.hasNext();)
      {
         ((BufferListener) iter.next()).bufferChanged(this);
      }
   }

   /**
    * The argument is ignored and the flag never changes; a call only logs a severe message.
    */
   public static void setEvenlySpacedTicks(boolean isEvenlySpacedTicks)
   {
      /**
       * Note that this controller is not supported to draw evenly spaced ticks.
       * Keep the warning so we dont get burned.
       */
      _log.severe("Should never set EvenlySpacedTicks on XSectAltitudeControllerGUI!");
   }

   private class OurMouseListener extends MouseAdapter implements MouseMotionListener
   {

      private boolean _dragging = false;

      /**
       * A click moves the range to the clicked altitude and keeps its span. Clicks are ignored
       * when the controller is disabled or a slave. The command runs wrapped in an
       * HourGlassCommand through the controller's own JAM.
       */
      public void mouseClicked(MouseEvent me)
      {
         if (me == null || _altController == null || 
             _altController.isEnabled() == false)
         {
            return;
         }
         if (_altController.isSlave())
         {
            return;
         }
         double newAlt = 0;

         newAlt = calcAltitudeFromPixelYTransform(me.getY());
         JadeDoubleRange newAltRange = getNewAltitudeRange(newAlt);
         JadeCommand command 
            = new CurrentAltitudeCommand(_altController, newAltRange);
         try
         {
            JAMLocator.getJAMLocator().getJAM(
               _altController.getJAMId()).executeCommand(
                  new HourGlassCommand(command));
         } catch (Exception ex)
         {
            _log.warning("XSectAltitudeControllerGUI.mouseClicked(): Exception while getting JAM from JAMLocator:" + ex);
            _log.throwing(OurMouseListener.class.getName(), "mouseClicked", ex);
         }
      }

      public void mousePressed(MouseEvent me)
      {
         if (me == null || _altController == null ||
             _altController.isEnabled() == false)
         {
            return;
         }
         if (_altController.isSlave())
         {
            return;
         }
         // A drag starts only when the press lands inside the slider box.
         if (_slider.contains(me.getPoint()))
         {
            _dragging = true;
         }
      }

      public void mouseReleased(MouseEvent me)
      {
         if (_altController == null || me == null || 
             _altController.isEnabled() == false)
         {
            return;
         }
         if (_altController.isSlave())
         {
            return;
         }
         if (_dragging)
         {
            double newAltRangeCentroid = 0;

            // On release the slider's last dragged position is used, not the event's y. The
            // controller gets one command per drag, not one per motion event.
            newAltRangeCentroid = calcAltitudeFromPixelYTransform(_slider.getY());

            JadeDoubleRange newAltRange = getNewAltitudeRange(newAltRangeCentroid);
            JadeCommand command 
               = new CurrentAltitudeCommand(_altController, newAltRange);
            try
            {
               JAMLocator.getJAMLocator().getJAM(
                  _altController.getJAMId()).executeCommand(
                     new HourGlassCommand(command));
            }
            catch (Exception ex)
            {
               _log.warning("XSectAltitudeControllerGUI.mouseReleased(): Exception while getting JAM from JAMLocator:" + ex);
               _log.throwing(OurMouseListener.class.getName(), "mouseReleased", ex);
            }
         } // if (_dragging)
         // The flag is cleared on every release that passes the checks above, whether or not a
         // drag was in progress.
         _dragging = false;
      }

      public void mouseMoved(MouseEvent me)
      {
      }

      public void mouseDragged(MouseEvent me)
      {
         if (me == null || _altController == null ||
             _altController.isEnabled() == false)
         {
            return;
         }
         if (_altController.isSlave())
         {
            return;
         }
         if (_dragging)
         {
            _dragging = true;
            // A drag moves only the local slider and redraws. The controller's range changes only
            // when the mouse is released.
            _slider.setY(me.getY());
            setMasterImage(drawMasterImage());
            revalidate();
            repaint();
         }
      }
   }

   public class Slider
   {
      /**
       * _yLoc is the slider's vertical center, not its top.
       */
      private int _xLoc = 0;
      private int _yLoc = 0;
      private int _width = 0;
      private int _height = 0;
      private Color _color;
      private Color _slaveModeColor;
      private Color _centerLineColor;

      public Slider(Color color, 
                    Color slaveModeColor, 
                    Color centerLineColor)
      {
         _color = color;
         _slaveModeColor = slaveModeColor;
         _centerLineColor = centerLineColor;
      }

      /**
       * Bounds are inclusive. x runs from x to x + width, and y is within half the height of the
       * center. Example: height 10, y 50 accepts 45 through 55.
       */
      public boolean contains(Point point)
      {
         if (point == null)
         {
            return false;
         }

         int halfHeight = getHeight()/2;
         if (point.x >= _xLoc && point.x <= _xLoc+_width && 
             point.y >= _yLoc-halfHeight && point.y <= _yLoc + halfHeight)
         {
            return true;
         }
         return false;
      }

      public Color getCenterLineColor()
      {
         return _centerLineColor;
      }

      public Color getColor()
      {
         // The color reflects the controller's slave state at draw time, so a controller must be
         // set.
         return (_altController.isSlave() ? _slaveModeColor : _color);
      }

      public void setColor(Color c)
      {
         _color = c;
      }

      public int getWidth()
      {
         return _width;
      }

      public int getHeight()
      {
         return _height;
      }

      public int getX()
      {
         return _xLoc;
      }

      public int getY()
      {
         return _yLoc;
      }

      public void setX(int x)
      {
         _xLoc = x;
      }

      public void setY(int y)
      {
         _yLoc = y;
      }

      public void setWidth(int width)
      {
         _width = width;
      }

      public void setHeight(int height)
      {
         _height = height;
      }
   }
}
