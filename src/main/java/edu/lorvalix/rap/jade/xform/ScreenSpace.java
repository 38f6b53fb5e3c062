/*
 * Models screen space as a data region surrounded by top, left, bottom and right margins. The
 * inherited origin and extents describe the data region. Each setter keeps screen size equal to
 * extent plus margins and keeps the data origin at the screen corner plus the left and top
 * margins. setMargins rebuilds the margin-free size and then reapplies the new margins, clamped to
 * zero and to the minimum margins. The XML methods read minimum margins that become the actual
 * margins, and write the origin without margins.
 */
package edu.lorvalix.rap.jade.xform;

import java.awt.geom.Point2D;
import java.util.Map;

import org.jdom.Attribute;
import org.jdom.Element;

public class ScreenSpace extends Space {
  //
  // XML attribute names for minimum margins
  //

  /** Attribute name for the minimum top margin size. */
  public static final String MIN_TOPMARGIN_ATTR = "minTopMargin";

  /** Attribute name for the minimum bottom margin size. */
  public static final String MIN_BOTTOMMARGIN_ATTR = "minBottomMargin";

  /** Attribute name for the minimum left margin size. */
  public static final String MIN_LEFTMARGIN_ATTR = "minLeftMargin";

  /** Attribute name for the minimum right margin size. */
  public static final String MIN_RIGHTMARGIN_ATTR = "minRightMargin";

  /**
   * Floor on the data extent applied by setMargins, setXExtent and setYExtent.
   */
  private static final int MIN_EXTENT = 1;
  
  //
  // Data members.
  // The origin, extent and so on pertain to the data region.
  //

  protected double _xScreenSize = 1.0;
  /**
   * Total screen size including margins.
   */
  protected double _yScreenSize = 1.0;

  protected double _topMargin = 0;
  protected double _leftMargin = 0;
  protected double _botMargin = 0;
  protected double _rightMargin = 0;

  // Minimum margin sizes
  protected double _minTopMargin = _topMargin;
  /**
   * Field initializers run in declaration order, so each minimum starts at the margin's initial 0.
   */
  protected double _minLeftMargin = _leftMargin;
  protected double _minBotMargin = _botMargin;
  protected double _minRightMargin = _rightMargin;

  //
  // Public methods.
  //

  public ScreenSpace() {
    super(SpaceType.SCREEN);
  }

  public ScreenSpace(ScreenSpace copy) {
    super(copy);
    _xScreenSize = copy._xScreenSize;
    _yScreenSize = copy._yScreenSize;
    _topMargin = copy._topMargin;
    _botMargin = copy._botMargin;
    _leftMargin = copy._leftMargin;
    _rightMargin = copy._rightMargin;
    _minTopMargin = copy._minTopMargin;
    _minBotMargin = copy._minBotMargin;
    _minLeftMargin = copy._minLeftMargin;
    _minRightMargin = copy._minRightMargin;
  }

  // get methods
  public double[] getMargins()
  {
    // Order is top, left, bottom, right. setMargins(double[]) and getMinimumMargins use the same
    // order.
    return new double[] { _topMargin, _leftMargin, _botMargin, _rightMargin };
  }

  public double[] getMinimumMargins()
  {
    return new double[] { _minTopMargin, _minLeftMargin, _minBotMargin, _minRightMargin };
  }

  public double getXScreenSize()
  {
    return _xScreenSize;
  }

  public double getYScreenSize()
  {
    return _yScreenSize;
  }

  // set methods
  public void setMargins(double[] margins)
  {
    // The array must hold at least four elements.
    setMargins(margins[0],margins[1],margins[2],margins[3]);
  }
  
  /**
   * Only stored here; the next setMargins call enforces them.
   */
  public void setMinMargins(double top,
			    double left,
			    double bottom,
			    double right)
  {
    _minTopMargin = top;
    _minLeftMargin = left;
    _minBotMargin = bottom;
    _minRightMargin = right;
  }
  
  public void setMargins(double top,
			 double left,
			 double bottom,
			 double right)
  {
    // Clamping to zero happens before the minimums, so a negative minimum has no effect.
    if (top < 0.0) top = 0.0;
    if (left < 0.0) left = 0.0;
    if (bottom < 0.0) bottom = 0.0;
    if (right < 0.0) right = 0.0;
    
    if (_minTopMargin > top) top = _minTopMargin;
    if (_minLeftMargin > left) left = _minLeftMargin;
    if (_minBotMargin > bottom) bottom = _minBotMargin;
    if (_minRightMargin > right) right = _minRightMargin;
    
    // save off data based on no margins
    final double noMarginXExtent = _xExtent + _leftMargin + _rightMargin;
    final double noMarginYExtent = _yExtent + _topMargin + _botMargin;
    
    double noMarginXOrigin = _origin.x - _leftMargin;
    double noMarginYOrigin = _origin.y - _topMargin;
    if (noMarginXOrigin < 0.0)
      noMarginXOrigin = 0.0;
    if (noMarginYOrigin < 0.0)
      noMarginYOrigin = 0.0;
    
    _topMargin = top;
    _leftMargin = left;
    _botMargin = bottom;
    _rightMargin = right;
    
    // recalculate based on new margin values
    _xExtent = noMarginXExtent - _leftMargin - _rightMargin;
    // The floor can make the screen size exceed the old full width.
    if (_xExtent < MIN_EXTENT)
      _xExtent = MIN_EXTENT;
    _yExtent = noMarginYExtent - _topMargin - _botMargin;
    if (_yExtent < MIN_EXTENT)
      _yExtent = MIN_EXTENT;
    _origin.x = noMarginXOrigin + _leftMargin;
    _origin.y = noMarginYOrigin + _topMargin;
    
    _xScreenSize = _xExtent + _leftMargin + _rightMargin;
    _yScreenSize = _yExtent + _topMargin + _botMargin;
  }
  
  /**
   * The given point is the screen corner; the top and left margins shift it to the data origin.
   */
  public void setOrigin(Point2D.Double origin)
  {
    super.setOrigin(origin);
    _origin.x += _leftMargin;
    _origin.y += _topMargin;
  }
  
  public void setXExtent(double xExtent)
  {
    // The argument is the total width including margins.
    _xExtent = xExtent - (_leftMargin + _rightMargin);
    if (_xExtent < MIN_EXTENT)
      _xExtent = MIN_EXTENT;
    _xScreenSize = _xExtent + _leftMargin + _rightMargin;
  }
  
  public void setYExtent(double yExtent)
  {
    _yExtent = yExtent - (_topMargin + _botMargin);
    if (_yExtent < MIN_EXTENT)
      _yExtent = MIN_EXTENT;
    _yScreenSize = _yExtent + _topMargin + _botMargin;
  }
  
  public void setXRange(double xMin, double xMax)
  {
    // No MIN_EXTENT floor here. Example: xMin 0, xMax 200 and margins of 10 give extent 200,
    // origin 10 and screen size 220.
    _xExtent = xMax - xMin;
    _origin.x = xMin + _leftMargin;
    _xScreenSize = _xExtent + _leftMargin + _rightMargin;
  }
  
  public void setYRange(double yMin, double yMax)
  {
    _yExtent = yMax - yMin;
    _origin.y = yMin + _topMargin;
    _yScreenSize = _yExtent + _topMargin + _botMargin;
  }
  
  public void setXScreenSize(double xSize)
  {
    // No floor here either, so margins larger than xSize leave a zero or negative extent.
    _xScreenSize = xSize;
    _xExtent = _xScreenSize - (_leftMargin + _rightMargin);
  }
  
  public void setYScreenSize(double ySize)
  {
    _yScreenSize = ySize;
    _yExtent = _yScreenSize - (_topMargin + _botMargin);
  }
  
  public Object clone()
  {
    return new ScreenSpace(this);
  }

  //
  // Implements XMLObject
  //
  public void resolveXMLObjectRefs(Element element,Map bucket)
       throws Exception
  {
    super.resolveXMLObjectRefs(element,bucket);

    // Pull optional minimum margin values

    Attribute topAttr = element.getAttribute(MIN_TOPMARGIN_ATTR);
    Attribute leftAttr = element.getAttribute(MIN_LEFTMARGIN_ATTR);
    Attribute botAttr = element.getAttribute(MIN_BOTTOMMARGIN_ATTR);
    Attribute rightAttr = element.getAttribute(MIN_RIGHTMARGIN_ATTR);

    // A missing attribute defaults to the current margin.
    final double topMargin =
      (null == topAttr) ? _topMargin : topAttr.getDoubleValue();
    final double leftMargin =
      (null == leftAttr) ? _leftMargin : leftAttr.getDoubleValue();
    final double botMargin =
      (null == botAttr) ? _botMargin : botAttr.getDoubleValue();
    final double rightMargin =
      (null == rightAttr) ? _rightMargin : rightAttr.getDoubleValue();

    // Minimums are stored first, so setMargins clamps to the values it then receives.
    setMinMargins(topMargin, leftMargin, botMargin, rightMargin);
    setMargins(topMargin, leftMargin, botMargin, rightMargin);
    
  }

  public Element toXML(Map bucket)
  {
    Element element = super.toXML(bucket);

    // If super's toXML returns null,we failed to generate XML
    if (null == element) return null;

    double[] currentMargins = getMargins();

    // Writes the origin minus the margin, because setOrigin adds the margin back. Nothing is
    // written for zero margins.
    if (currentMargins[0] != 0.0)
      element.setAttribute("originY",
			   Double.toString(getOrigin().y-currentMargins[0]));
    if (currentMargins[1] !=0.0)
      element.setAttribute("originX",
			   Double.toString(getOrigin().x-currentMargins[1]));

    // Zero minimums are omitted. When they are read back, the missing attributes default to the
    // current margins.
    if (_minTopMargin != 0.0)
      element.setAttribute(MIN_TOPMARGIN_ATTR,
			   Double.toString(_minTopMargin));
    
    if (_minLeftMargin != 0.0)
      element.setAttribute(MIN_LEFTMARGIN_ATTR,
			   Double.toString(_minLeftMargin));
    
    if (_minBotMargin != 0.0)
      element.setAttribute(MIN_BOTTOMMARGIN_ATTR,
			   Double.toString(_minBotMargin));
    
    if (_minRightMargin != 0.0)
      element.setAttribute(MIN_RIGHTMARGIN_ATTR,
			   Double.toString(_minRightMargin));
    
    return element;
  }

}
