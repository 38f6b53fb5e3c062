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
import edu.lorvalix.rap.util.dataWrapper.DoubleRange;
import edu.lorvalix.rap.util.log.LoggerUtils;
import edu.lorvalix.rap.util.log.RapLogLevel;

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
import java.awt.image.BufferedImage;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

import org.jdom.Element;

/**
 * This panel draws tick labels for the cross-section controller's intervals and a draggable
 * slider. The slider sets the current altitude range of a separate main view controller.
 */
public class AltitudeZoomControllerGUI extends JPanel implements AltitudeControllerListener, JadeXMLizable
{
	private static final Logger _log = Logger.getLogger(AltitudeZoomControllerGUI.class.getName());
	public static final String ALT_CONTROLLER_GUI_RANGE_ELEMENT = "AltitudeZoomControllerGUI";
	public static final String ALT_CONTROLLER_ID_ATTRIBUTE = "altControllerId";
	public static final String SNAP_ATTRIBUTE = "snap";

	// Various display options
	private static final Color DEFAULT_SLIDER_COLOR = new Color(255, 170, 0);
	private static final Color DEFAULT_SLAVE_SLIDER_COLOR = Color.gray.brighter();
	private static final Color DEFAULT_SLIDER_CENTERLINE_COLOR = Color.blue;
	private static final int TICK_WIDTH = 32;
	private static final int TICK_HEIGHT = 3;
	private static final Dimension MINIMUM_DIMENSION = new Dimension(40, 100);
	private static final int MINIMUM_SLIDER_WIDTH = 20;
	private static final int MINIMUM_SLIDER_HEIGHT = 10;
	private static final Font DEFAULT_LABEL_FONT = new Font("Dialog", Font.PLAIN, 10);
	private static final Color DEFAULT_BACKGROUND_COLOR = Color.white;
	private static final int DEFAULT_SLIDER_AXIS_WIDTH = 32;

	private String _id = "";
	private String _jamId = null;
	private AltitudeController _xsectAltitudeController = null;
	private MainViewAltitudeControllerListener _mainViewAltListener = null;
	private OurMouseListener _mml = null;
	private Slider _slider;
	private Font _labelFont = DEFAULT_LABEL_FONT;
	private DecimalFormat _fltLvlFormatter = new DecimalFormat("000");
	private DecimalFormat _numFormatter = new DecimalFormat();
	private BufferedImage _masterImage = null;
	protected int _sliderAxisWidth = DEFAULT_SLIDER_AXIS_WIDTH;

	private int _xOrigin = 0;
	private int _altFontHeight = 0;

	private boolean _createOnLoad = true;

	/**
	 * Default constructor for XML construction.
	 */
	public AltitudeZoomControllerGUI()
	{
		_mainViewAltListener = new MainViewAltitudeControllerListener();
		_mml = new OurMouseListener();
		addMouseListener(_mml);
		addMouseMotionListener(_mml);
		_slider = new Slider(DEFAULT_SLIDER_COLOR, DEFAULT_SLAVE_SLIDER_COLOR, DEFAULT_SLIDER_CENTERLINE_COLOR);
		_slider.setWidth(_sliderAxisWidth);
	}

	/**
	 * Constructor for the AltitudeZoomControllerGUI, the swing GUI that
	 * displays a slider over the altitude intervals of an AltitudeController.
	 * 
	 * @param jamId
	 *            the JAM id this component is registered with.
	 */
	public AltitudeZoomControllerGUI(String jamId)
	{
		_jamId = jamId;
		// Zero fraction digits make the label formatter print whole numbers, so 1234.6 prints as
		// 1235 plus any locale grouping.
		_numFormatter.setMinimumFractionDigits(0);
		_numFormatter.setMaximumFractionDigits(0);

		setMinimumSize(MINIMUM_DIMENSION);
		setPreferredSize(MINIMUM_DIMENSION);
		setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLoweredBevelBorder(), BorderFactory.createRaisedBevelBorder()));

		_mainViewAltListener = new MainViewAltitudeControllerListener();

		_mml = new OurMouseListener();
		addMouseListener(_mml);
		addMouseMotionListener(_mml);

		// Create this puppy
		_slider = new Slider(DEFAULT_SLIDER_COLOR, DEFAULT_SLAVE_SLIDER_COLOR, DEFAULT_SLIDER_CENTERLINE_COLOR);
		_slider.setWidth(_sliderAxisWidth);
		_slider.setX(0);
		int height = (getHeight() == 0 ? MINIMUM_DIMENSION.height : getHeight());

		// Register myself as a managed component
		try
		{
			JAMLocator.getJAMLocator().getJAM(getJAMId()).getStateManager().addManagedComponent(this);
			JAMLocator.getJAMLocator().getJAM(getJAMId()).getCursorManager().addManagedComponent(this);
		}
		catch (Exception ex)
		{
			LoggerUtils.logStackTrace(_log, ex);
		}
	}

	/**
	 * Constructor for the AltitudeZoomControllerGUI, the swing GUI that
	 * displays a slider over the altitude intervals of an AltitudeController.
	 * 
	 * @param xsectAltController
	 *            the controller.
	 * @param jamId
	 *            the JAM id this component is registered with.
	 */
	public AltitudeZoomControllerGUI(AltitudeController xsectAltController, String jamId)
	{
		// Delegating first creates the listeners and the slider, which the controller setup below
		// needs.
		this(jamId);

		if (xsectAltController == null)
		{
			throw new NullPointerException("Cannot create with null xsectAltController in AltitudeZoomControllerGUI()");
		}

		setXSectAltitudeController(xsectAltController);
		syncWithController(getHeight(), true);
	}

	/**
	 * All JadeXMLizables need to be able to return their desired creation
	 * state.
	 * 
	 * @return true if the JadeXMLizable is to be created on load from an XML
	 *         file.
	 */
	public boolean canCreateOnLoad()
	{
		return _createOnLoad;
	}

	/**
	 * Sets the creation state of the JadeXMLizable. Note that some
	 * JadeXMLizables need to be created & and initialized on load, while others
	 * (such as Domains) shouldn't be created until requested.
	 */
	public void setCreateOnLoad(boolean createOnLoad)
	{
		_createOnLoad = createOnLoad;
	}

	/**
	 * Targets are delegated to the cross-section controller. Without that controller, add and
	 * remove return false and getTargets returns an empty list.
	 */
	public boolean addTarget(Visitable visitable)
	{
		if (_xsectAltitudeController == null)
		{
			return false;
		}
		return _xsectAltitudeController.addTarget(visitable);
	}

	/**
	 * Calculates pixel position of the correct level in the slider.
	 * 
	 * @param altitude
	 *            the altitude to be drawn
	 * @param totalPossibleHeightInPixels
	 *            total height available for drawing.
	 * @return the pixel height of the level on the slider.
	 */
	public int calcPixelYFromAltitude(double altitude, int totalPossibleHeightInPixels)
	{
		if (_xsectAltitudeController == null)
		{
			return 0;
		}
		double endAlt = _xsectAltitudeController.getMinMaxAltitudeRange().getEnd();
		double startAlt = _xsectAltitudeController.getMinMaxAltitudeRange().getStart();
		double totalSpan = endAlt - startAlt;
		double currentPercentage = (altitude - startAlt) / totalSpan;

		// Screen y grows downward, so the range start maps to the bottom edge and the end to the
		// top. Adding 0.5 before the cast rounds to the nearest pixel: range 0..400, altitude 100,
		// height 200 gives 0.25, so 200 - (int)(50.5) = 150.
		return (totalPossibleHeightInPixels - (int) ((totalPossibleHeightInPixels * currentPercentage) + 0.5));
	}

	/**
	 * Transforms an altitude range into the height in pixels described by that
	 * altitude range.
	 * 
	 * @param altRange
	 *            the range to transform.
	 * @param totalPossibleHeightInPixels
	 *            The height available for drawing.
	 */
	private int calcScreenHeightFromAltitudeRange(double altRange, int totalPossibleHeightInPixels)
	{
		if (_xsectAltitudeController == null)
		{
			return 0;
		}

		double totalAltRange = _xsectAltitudeController.getMinMaxAltitudeRange().getDuration();
		double percentOfTotalHeight = altRange / totalAltRange;
		double pixelHeight = percentOfTotalHeight * totalPossibleHeightInPixels;

		// The absolute value keeps the height positive even when the range or span is negative.
		// For example, 100 out of 400 on 200 px gives 50.
		return (int) Math.abs(pixelHeight);
	}

	/**
	 * Calculates the altitude of the correct level in the slider.
	 * 
	 * @param y
	 *            pixel y location of the correct level in the slider.
	 * @param totalPixelHeight
	 *            total height available for drawing.
	 * @return the altitude calculated at the given y location.
	 */
	public double calcAltitudeFromPixelY(double y, double totalPixelHeight)
	{
		if (_xsectAltitudeController == null)
		{
			return 0;
		}

		double percent = y / totalPixelHeight;
		double endAlt = _xsectAltitudeController.getMinMaxAltitudeRange().getEnd();
		double startAlt = _xsectAltitudeController.getMinMaxAltitudeRange().getStart();
		double totalSpan = endAlt - startAlt;
		double currentDelta = percent * totalSpan;

		// This inverts calcPixelYFromAltitude: y 0 gives the range end and y equal to the full
		// height gives the start. Range 0..400, y 50, height 200 gives 0.25 of the span, so 400 -
		// 100 = 300.
		return (endAlt - currentDelta);
	}

	/**
	 * Transforms a altitude range into the length in pixels described by that
	 * altitude range.
	 * 
	 * @param altRange
	 *            the range to transform.
	 * @param totalPixelHeight
	 *            total height available, including insets.
	 */
	private int calcScreenYExtentFromAltitudeRange(double altRange, int totalPixelHeight)
	{
		if (_mainViewAltListener.getMainViewAltController() == null)
		{
			return 0;
		}

		double totalAltRange = _mainViewAltListener.getMainViewAltController().getMinMaxAltitudeRange().getDuration();
		double percentOfTotalHeight = altRange / totalAltRange;
		int topInset = getInsets().top;
		int bottomInset = getInsets().bottom;
		double adjustedPixelHeight = (totalPixelHeight - topInset - bottomInset);

		// Unlike calcScreenHeightFromAltitudeRange, this scales by the main view controller's
		// total range and excludes the top and bottom insets. A quarter of the range on a 108 px
		// panel with 4 px insets gives (int)(0.25 * 100) = 25.
		return (int) Math.abs((percentOfTotalHeight * adjustedPixelHeight));
	}

	/**
	 * The Decorator pattern. - I'm the decorated and I paint myself in a
	 * java.awt.Graphics object.
	 * 
	 * @return the image that paints me.
	 */
	protected BufferedImage drawMasterImage()
	{
		AltitudeController altController = _mainViewAltListener.getMainViewAltController();
		if (altController == null)
		{
			// Means that the altController hasn't been set yet, or is currently
			// being initialized (i.e. not completely initialized)
			_log
					.log(RapLogLevel.DVLPR_WARNING,
							"Cannot draw in FPTAltitudeControllerGUI.drawMasterImage() because the _altController is null.");
			// Returning null makes paintComponent() log a warning and skip drawing until a
			// controller is set.
			return null;
		}

		DecimalFormat format = _numFormatter;
		// Switch formatter to flight level format if the units match
		if ((getAltitudeController() != null) && getAltitudeController().getUnits().getName().equals("Flight level"))
		{
			format = _fltLvlFormatter;
		}

		// The 16 is half of the 32-pixel slider axis width, so this centres that column. A 40 px
		// wide panel gives 4.
		_xOrigin = (getWidth() / 2) - 16;
		_slider.setX(_xOrigin);

		// Prepare to draw this puppy
		// ---------------------------
		int width = (getWidth() < 1 ? MINIMUM_DIMENSION.width : getWidth());
		int height = (getHeight() < 1 ? MINIMUM_DIMENSION.height : getHeight());
		// A BufferedImage needs positive dimensions. Before layout the panel size is 0, so the
		// minimum size is used instead.
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
		Graphics2D graphics = (Graphics2D) image.getGraphics();
		graphics.setColor(Color.white);
		setBackground(Color.white);
		graphics.fillRect(0, 0, getWidth(), getHeight());
		graphics.setColor(getForeground());
		graphics.setStroke(new BasicStroke((float) 2.0));

		int topInset = getInsets().top;
		int bottomInset = getInsets().bottom;
		double newAlt = calcAltitudeFromPixelY(_slider.getY(), getHeight());
		double selectedAlt = altController.getSnapAltitude(newAlt);

		double ticks[] = altController.getIntervals();
		FontMetrics fm = graphics.getFontMetrics(_labelFont);
		int fontH = fm.getHeight();
		double numPossible = (double) getHeight() / (double) (fontH + 2);

		// Clamping to at least one slot keeps the division finite, so labelMod never exceeds the
		// tick count.
		if (numPossible < 1)
		{
			numPossible = 1;
		}
		int labelMod = 1;
		if (numPossible < ticks.length)
		{
			// Labels go on every labelMod-th tick so that the labels fit the panel height. Height
			// 100 and font height 13 give 100 / 15 = 6.67 label slots; 10 ticks then give
			// ceil(1.5) = 2, so every second tick is labelled. Index 0 is always labelled.
			labelMod = (int) Math.ceil((double) ticks.length / numPossible);
		}

		// To do, no labels and only a line, when a minimum font size can not be
		// obtained.
		// ----------

		// Draw ticks and labels
		graphics.setStroke(new BasicStroke(1));
		graphics.setFont(_labelFont);

		Color originalColor = _slider.getColor();

		double thisAlt = 0.0;
		for (int i = 0; i < ticks.length; i++)
		{
			thisAlt = ticks[i];

			int y = calcPixelYFromAltitude(thisAlt, getHeight());
			// This is a simple fudge factor to line up the slider and the tick
			// label nicely. I didn't feel
			// like redoing the math thanks to shearing, scaling and rotation.
			y = y + (fm.getHeight() / 2) - 1;
			// The highlight applies only when the snapped altitude equals a tick value exactly.
			if (thisAlt == selectedAlt)
			{
				graphics.setColor(originalColor.darker());
			}
			else
			{
				graphics.setColor(getForeground());
				graphics.setFont(DEFAULT_LABEL_FONT);
			}

			if (i % labelMod == 0)
			{
				graphics.drawString(format.format(thisAlt), _xOrigin, y);
				graphics.drawLine(_xOrigin, y + 1, getWidth() - _xOrigin - 1, y + 1);
			}
		}

		// Shift the slider to center in line with the font. This is so the
		// slider paints in line
		// with the text of the current interval.
		_slider.setY((_slider.getY() + (fm.getHeight() / 2)) - 1);

		// Draw the slider's handle
		// ------------------------

		// Spackle around the slider to hide the ticks
		graphics.setColor(Color.white);
		// After the loop, thisAlt holds the last tick value, or 0.0 when there are no ticks. Its
		// formatted width sizes the white box and the frame drawn around the slider.
		graphics.fillRect(_xOrigin - 2, _slider.getY() - fm.getHeight() + 2, fm.stringWidth(format.format(thisAlt)) + 5, fm.getHeight());
		graphics.setStroke(new BasicStroke((float) 1.0));
		graphics.setColor(_slider.getColor());

		// Draw a slider with a gradient
		// --------
		GradientPaint gradientPaint = null;
		gradientPaint = new GradientPaint(_xOrigin, _slider.getY(), _slider.getColor().darker().darker(), _slider.getX() + (_slider.getWidth() / 2), _slider
				.getY(), _slider.getColor(), true);

		graphics.setPaint(gradientPaint);
		// Paint sides around center line
		graphics.fillRect(_xOrigin - 3, _slider.getY() - fm.getHeight() + 2, fm.stringWidth(format.format(thisAlt)) + 5, 2);
		graphics.fillRect(_xOrigin + fm.stringWidth(format.format(thisAlt)) + 1, _slider.getY() - fm.getHeight() + 2, 2, fm.getHeight());
		graphics.fillRect(_xOrigin - 3, _slider.getY() - fm.getHeight() + 2, 2, fm.getHeight());
		// Paint center line
		_slider.setHeight(fm.getHeight());
		graphics.fillRect(_xOrigin - 3, _slider.getY(), fm.stringWidth(format.format(thisAlt)) + 5, 2);

		int y = calcPixelYFromAltitude(selectedAlt, getHeight());
		// This is a simple fudge factor to line up the slider and the tick
		// label nicely. I didn't feel
		// like redoing the math thanks to shearing, scaling and rotation.
		y = y + (fm.getHeight() / 2) - 1;
		// Paint current altitude label
		graphics.setColor(_slider.getColor().darker().darker());
		gradientPaint = new GradientPaint(_xOrigin, _slider.getY(), _slider.getColor().darker().darker(), _slider.getX() + (_slider.getWidth() / 2), _slider
				.getY(), _slider.getColor().darker().darker(), true);

		graphics.setPaint(gradientPaint);
		graphics.drawString(format.format(selectedAlt), _xOrigin, y);

		return (image); // return the BufferedImage that this puppy made.
	}

	/**
	 * Returns the id of this JadeXMLizable.
	 */
	public String getId()
	{
		return _id;
	}

	/**
	 * Returns the JAM id this component was created with.
	 */
	public String getJAMId()
	{
		return _jamId;
	}

	/**
	 * Accessor method for masterImage property. The Decorator pattern. - I'm
	 * the decorated and I paint myself in a java.awt.Graphics object.
	 * 
	 * @return myself as an image on a paintable canvas.
	 */
	public BufferedImage getMasterImage()
	{
		return _masterImage;
	}

	/**
	 * Creates a new AltitudeRange
	 * 
	 * @param altCentroid
	 *            The centroid that the new AltitudeRange will have.
	 * @return A new AltitudeRange centered on altCentroid. The new
	 *         AltitudeRange will have the same difference in max and min as the
	 *         current AltitudeRange.
	 */
	private JadeDoubleRange getNewAltitudeRange(double altCentroid)
	{
		// Here, we create a new AltitudeRange with the same difference in the
		// original altRange's _min and _max as _altRange, except the centroid
		// is now altCentroid.
		double originalAltRangeDelta = _mainViewAltListener.getMainViewAltController().getCurrentAltitudeRange().getDuration();
		// The new range keeps the main view range's width and moves only its centre. For example,
		// a current range of 1000..3000 with a new centroid of 5000 gives 4000..6000.
		return (new JadeDoubleRange(altCentroid - (originalAltRangeDelta / 2), altCentroid + (originalAltRangeDelta / 2)));
	}

	/**
	 * @return List - The targets of the AltitudeController.
	 */
	public List getTargets()
	{
		if (_xsectAltitudeController == null)
		{
			return new ArrayList();
		}

		return (_xsectAltitudeController.getTargets());
	}

	/**
	 * @return the cross-section AltitudeController.
	 */
	public AltitudeController getAltitudeController()
	{
		return _xsectAltitudeController;
	}

	/**
	 * Returns the XML element name for this class.
	 * 
	 * @return the XML element name for this class.
	 */
	public final String getXMLElementName()
	{
		return ALT_CONTROLLER_GUI_RANGE_ELEMENT;
	}

	/**
	 * Initializes most of the object from the specified <code>Element</code>
	 * <p/>
	 * Subclasses should call <code>super.initFromXML()</code> first.
	 * 
	 * @param e
	 *            the element representing this object.
	 * @throws Exception
	 *             on error.
	 * @see edu.lorvalix.rap.jade.appcore.JadeXMLizable#initFromXML(Element)
	 */
	public void initFromXML(Element e, Map bucket) throws Exception
	{
		try
		{
			// Pull out the id (we don't want blank ids)
			JadeXMLUtils.doIdInitializationForMe(this, e, bucket);
		}
		catch (InvalidXMLException ex)
		{
			LoggerUtils.logStackTrace(_log, ex);
		}
		// Now initialize any embedded JadeXMLizables(nothing interesting here)
		JadeXMLUtils.initChildObjects(e, bucket);
	}

	/**
	 * Paints this puppy
	 * 
	 * @param g
	 *            the graphics object this puppy paints its self on.
	 */
	protected void paintComponent(Graphics g)
	{
		if (getMasterImage() == null)
		{
			_log
					.log(
							RapLogLevel.DVLPR_WARNING,
							"Cannot draw null image in AltitudeZoomControllerGUI.paintComponent() because getMasterImage() returned null!!!");
			return;
		}

		// The cached image is reused only while the panel size is unchanged. Any resize rebuilds
		// it against the new height.
		if ((getMasterImage().getWidth() == getWidth()) && (getMasterImage().getHeight() == getHeight()))
		{
			g.drawImage(getMasterImage(), 0, 0, getWidth(), getHeight(), null);
		}
		else
		{
			// The sync runs with redraw false because this method draws the image itself. With
			// redraw true, the sync would also call repaint() from inside painting.
			syncWithController(getHeight(), false);
			BufferedImage image = drawMasterImage();
			setMasterImage(image);
			g.drawImage(getMasterImage(), 0, 0, getWidth(), getHeight(), null);
		}
	}

	/**
	 * Removes the specified recipient as a target from this
	 * AltitudeController's list of recipients.
	 * 
	 * @param recipient
	 *            The recipient to be removed as a target.
	 * @return true If the recipient was successfully removed.
	 */
	public boolean removeTarget(Visitable recipient)
	{
		if (_xsectAltitudeController == null)
		{
			return false;
		}

		return (_xsectAltitudeController.removeTarget(recipient));
	}

	/**
	 * Removes all the targets from the _altController
	 */
	public void removeAllTargets()
	{
		if (_xsectAltitudeController == null)
		{
			return;
		}

		_xsectAltitudeController.removeAllTargets();
	}

	/**
	 * Resolves any references to other objects; called with the appropriate
	 * element when the object is first created. Should be called ONCE from the
	 * Factory, and NOT from initFromXML()
	 */
	public void resolveXMLObjectRefs(Element e, Map bucket) throws Exception
	{
		JadeXMLUtils.resolveXMLObjectRefs(e, bucket);

		AltitudeController controller = (AltitudeController) ReferencedObjectUtils.resolveReferencedObject(e, ALT_CONTROLLER_ID_ATTRIBUTE, bucket);

		// Loading fails when the referenced cross-section controller cannot be resolved, so a
		// resolved GUI always has one.
		if (null == controller) { throw new InvalidXMLException("No AltitudeController available for AltitudeZoomControllerGUI " + getId()); }

		setXSectAltitudeController(controller);
	}

	/**
	 * Translates this AltitudeZoomControllerGUI to an XML representation that
	 * can be later resurrected with initFromXML()
	 * 
	 * @param bucket
	 *            the object is passed to any children being written out. This
	 *            is done to prevent multiple, unnecessary writes to XML.
	 * @returns an Element containing the translation.
	 */
	public Element toXML(Map bucket)
	{
		Element e = JadeXMLUtils.toXML(this, getXMLElementName(), getClass().getName(), getId(), getJAMId());

		if (null == e) { return (null); }

		// Write out the altitude controller reference, if one is set
		if (null != getAltitudeController())
		{
			e = JadeXMLUtils.setAttributeOrContent(e, getAltitudeController(), ALT_CONTROLLER_ID_ATTRIBUTE, getJAMId());
		}
		return (e);
	}

	/**
	 * Sets the id of this JadeXMLizable.
	 */
	public void setId(String id)
	{
		// A null id is stored as an empty string, so getId() never returns null.
		if (id == null)
		{
			_id = "";
		}
		else
		{
			_id = id;
		}
	}

	/**
	 * Sets the jam id of this component.
	 * 
	 * @param id
	 *            the JAM id this component belongs to.
	 */
	public void setJAMId(String id)
	{
		_jamId = id;
	}

	/**
	 * Accessor method for the masterImage property. The Decorator patteren. -
	 * I'm the decorated and I paint myself in a java.awt.Graphics object.
	 * 
	 * @param image
	 *            The on image to associate myself with
	 */
	private void setMasterImage(BufferedImage image)
	{
		_masterImage = image;
	}

	/**
	 * Establishes a reference to the specified instance of
	 * <code>XSectAltitudeController</code>
	 * 
	 * @param t
	 *            The xsectAltitudeController.
	 */
	public void setXSectAltitudeController(AltitudeController t)
	{
		if (t == null) { throw new NullPointerException(
				"Cannot set null xsectAltitudeController in AltitudeZoomControllerGUI.setXSectAltitudeController()"); }

		if (_xsectAltitudeController != null)
		{
			// The old controller must drop this listener before the swap. Otherwise its events
			// would keep triggering redraws.
			_xsectAltitudeController.removeAltitudeControllerListener(this);
		}

		_xsectAltitudeController = t;

		_xsectAltitudeController.addAltitudeControllerListener(this);

		syncWithController(getHeight(), true);
	}

	private void setAltitudeFontHeight(int height)
	{
		_altFontHeight = height;
	}

	/**
	 * The main view listener and the mouse listener are pointed at the same controller. This lets
	 * the mouse handlers rely on getNewAltitudeRange() finding a main view controller.
	 */
	public void setAlternateAltitudeController(AltitudeController altControl)
	{
		// Manages the MainViewAltitudeControllerListener so it knows which
		// altController to listen to:
		_mainViewAltListener.setAltitudeController(altControl);

		_mml.setAltitudeController(altControl);
		syncWithController(getHeight(), true);
	}

	/**
	 * This method keeps the graphics recomputed from the underlying
	 * computational object.
	 */
	private void syncWithControllerOld(int totalPixelHeight, boolean redraw)
	{
		if (_xsectAltitudeController == null)
		{
			return;
		}

		if (redraw)
		{
			setMasterImage(drawMasterImage());
			revalidate();
			repaint();
		}

	}

	/**
	 * This method keeps the graphics recomputed from the underlying
	 * computational object.
	 */
	private void syncWithController(int totalPixelHeight, boolean redraw)
	{
		// If the altController hasn't been set yet, just return and don't do
		// any initialization. When the altController gets set in
		// setAlternateAltitudeController(), then init everything and override
		// any drawing that might be done here.
		AltitudeController altController = _mainViewAltListener.getMainViewAltController();
		// Until setAlternateAltitudeController() supplies a main view controller, nothing is
		// positioned or drawn. drawMasterImage() and Slider.getColor() both depend on that
		// controller.
		if (altController == null) { return; }

		// The slider centre comes from the main view controller's current range. The pixel scale
		// comes from the cross-section controller's min/max range.
		int sliderY = calcPixelYFromAltitude(altController.getCurrentAltitudeRange().getCentroid(), totalPixelHeight);
		int sliderHeight = 0;
		DoubleRange currentAltRange = altController.getCurrentAltitudeRange();
		if (currentAltRange == null)
		{
			sliderHeight = MINIMUM_SLIDER_HEIGHT;
		}
		else
		{
			sliderHeight = calcScreenYExtentFromAltitudeRange(altController.getCurrentAltitudeRange().getDuration(), totalPixelHeight);
			// The slider is never shorter than MINIMUM_SLIDER_HEIGHT (10 px), so a very narrow
			// range still leaves something to grab.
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

	/**
	 * <P>
	 * I'm the observer.
	 */
	public void currentAltitudeRangeChanged(ControllerEvent e)
	{
		syncWithController(getHeight(), true);
	}

	/**
	 * <P>
	 * I'm the observer.
	 */
	public void altitudeIntervalsChanged(ControllerEvent e)
	{
		syncWithController(getHeight(), true);
	}

	/**
	 * This listener turns clicks and drags into altitude range commands for the main view
	 * controller.
	 */
	private class OurMouseListener extends MouseAdapter implements MouseMotionListener
	{
		private boolean _dragging = false;
		private AltitudeController _altController = null;

		public void mouseClicked(MouseEvent me)
		{
			if ((me == null) || (_altController == null)) { return; }

			// A slave controller is driven from elsewhere, so all mouse input here is ignored.
			if (_altController.isSlave())
			{
				return;
			}

			double newAlt = 0;
			newAlt = calcAltitudeFromPixelY(me.getY(), getHeight());
			JadeDoubleRange newAltRange = getNewAltitudeRange(newAlt);

			JadeCommand command = new CurrentAltitudeCommand(_altController, newAltRange);

			try
			{
				// The change goes through the controller's JAM as a command wrapped in a
				// HourGlassCommand. A failure to reach the JAM is logged and the click is dropped.
				JAMLocator.getJAMLocator().getJAM(_altController.getJAMId()).executeCommand(new HourGlassCommand(command));
			}
			catch (Exception ex)
			{
				_log.warning("FPTAltitudeControllerGUI.mouseClicked(): Exception while getting JAM from JAMLocator:" + ex);
				_log.throwing(OurMouseListener.class.getName(), "mouseClicked", ex);
			}
		}

		public void mouseDragged(MouseEvent me)
		{
			if ((me == null) || (_altController == null)) { return; }

			if (_altController.isSlave())
			{
				return;
			}

			// Dragging only moves the slider preview locally. The controller receives the new
			// range once, on release.
			if (_dragging)
			{
				_dragging = true;
				_slider.setY(me.getY());

				setMasterImage(drawMasterImage());
				revalidate();
				repaint();
			}
		}

		public void mouseMoved(MouseEvent me)
		{}

		public void mousePressed(MouseEvent me)
		{
			if ((me == null) || (_altController == null))
			{
				return;
			}

			if (_altController.isSlave())
			{
				return;
			}

			// A drag starts only when the press lands on the slider. A press anywhere else leaves
			// mouseClicked to recentre the range.
			if (_slider.contains(me.getPoint()))
			{
				_dragging = true;
			}
		}

		public void mouseReleased(MouseEvent me)
		{
			if ((_altController == null) || (me == null)) { return; }

			if (_altController.isSlave())
			{
				return;
			}

			if (_dragging)
			{
				double newAltRangeCentroid = 0;
				newAltRangeCentroid = calcAltitudeFromPixelY(me.getY(), getHeight());
				JadeDoubleRange newAltRange = getNewAltitudeRange(newAltRangeCentroid);

				JadeCommand command = new CurrentAltitudeCommand(_altController, newAltRange);

				try
				{
					JAMLocator.getJAMLocator().getJAM(_altController.getJAMId()).executeCommand(new HourGlassCommand(command));
				}
				catch (Exception ex)
				{
					_log.warning("FPTAltitudeControllerGUI.mouseReleased(): Exception while getting JAM from JAMLocator:" + ex);
					_log.throwing(OurMouseListener.class.getName(), "mouseReleased", ex);
				}
			}
			// The drag state is cleared on every release, including releases that did not end a
			// drag.
			_dragging = false;
		}

		public void setAltitudeController(AltitudeController altControl)
		{
			_altController = altControl;
		}

	}

	/**
	 * This is the "wiper blade" of the slider. Initially there are two ways to
	 * control an axis; a handle or a slider. This control uses a slider to set
	 * the current altitude to track with the render target.
	 */
	public class Slider
	{
		private int _xLoc = 0;
		private int _yLoc = 0;
		private int _width = 0;
		private int _height = 0;
		private Color _color;
		private Color _slaveModeColor;
		private Color _centerLineColor;

		public Slider(Color color, Color slaveModeColor, Color centerLineColor)
		{
			_color = color;
			_slaveModeColor = slaveModeColor;
			_centerLineColor = centerLineColor;
		}

		public boolean contains(Point point)
		{
			if (point == null) { return false; }

			int halfHeight = getHeight() / 2;

			// The hit band is shifted 2 px upward relative to the slider centre. A height of 13
			// gives half 6, so y from _yLoc - 8 to _yLoc + 4 counts as inside.
			if ((point.x >= _xLoc) && (point.x <= (_xLoc + _width)) && (point.y >= (_yLoc - (halfHeight + 2))) && (point.y <= (_yLoc + halfHeight - 2)))
			{
				return true;
			}
			else
			{
				return false;
			}
		}

		public Color getCenterLineColor()
		{
			return _centerLineColor;
		}

		public Color getColor()
		{
			// The slider is drawn in the slave colour while the main view controller is a slave.
			// This requires that controller to be set.
			return ((_mainViewAltListener.getMainViewAltController().isSlave()) ? _slaveModeColor : _color);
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

	/**
	 * Listens to the actual AltitudeController that is going to control the
	 * MainView. This is used only if the user wants to share axes between the
	 * GUI that this class is listening to, and the MainView.
	 */
	private class MainViewAltitudeControllerListener implements AltitudeControllerListener
	{
		private JadeDoubleRange _currentAltitudeRange = null;
		private AltitudeController _mainViewAltController = null;

		public MainViewAltitudeControllerListener()
		{

		}

		public void currentAltitudeRangeChanged(ControllerEvent e)
		{
			syncWithController(getHeight(), true);
		}

		/**
		 * Interval changes on the main view controller are ignored here. The outer class handles
		 * interval changes from the cross-section controller.
		 */
		public void altitudeIntervalsChanged(ControllerEvent e)
		{

		}

		public AltitudeController getMainViewAltController()
		{
			return _mainViewAltController;
		}

		public void setAltitudeController(AltitudeController t)
		{
			if (t == null) { throw new NullPointerException(
					"Cannot set null AltitudeController in AltitudeZoomControllerGUI.MainViewAltitudeControllerListener.setAltitudeController()"); }

			if (_mainViewAltController != null)
			{
				// Unhooking from the previous controller first means this listener follows only
				// one main view controller at a time.
				_mainViewAltController.removeAltitudeControllerListener(this);
			}

			_mainViewAltController = t;
			_mainViewAltController.addAltitudeControllerListener(this);
		}

	}

}
