package edu.lorvalix.rap.jade.view.legend;

import edu.lorvalix.rap.graphics.ColorScaleIF;
import edu.lorvalix.rap.jade.appcore.InvalidXMLException;
import edu.lorvalix.rap.jade.appcore.JAM;
import edu.lorvalix.rap.jade.appcore.JAMLocator;
import edu.lorvalix.rap.jade.appcore.JadeXMLUtils;
import edu.lorvalix.rap.jade.appcore.JadeXMLizableImpl;
import edu.lorvalix.rap.jade.appcore.TransferException;
import edu.lorvalix.rap.util.dataWrapper.DoubleRange;
import edu.lorvalix.rap.util.log.RapLogLevel;
import edu.lorvalix.rap.util.math.Interpolation;
import edu.lorvalix.rap.util.misc.UniqueIDGenerator;
import edu.lorvalix.rap.util.transfer.CopySettings;
import edu.lorvalix.rap.util.transfer.Copyable;
import edu.lorvalix.rap.util.transfer.Deleteable;
import edu.lorvalix.rap.util.transfer.DeleteableEvent;
import edu.lorvalix.rap.util.transfer.DeleteableListener;
import edu.lorvalix.rap.xml.TwoPassXMLUtils;

import java.awt.Color;
import java.awt.Paint;
import java.awt.TexturePaint;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import org.jdom.Attribute;
import org.jdom.Element;

/**
 * Provides colors for a range of values (paint for a given value). Also provides
 * the axis label for the scale.
 * 
 */
public class ColorScale 
  extends JadeXMLizableImpl 
  implements Copyable, DeleteableListener, ColorScaleIF
{
  private static Logger _log = Logger.getLogger(ColorScale.class.getName());
    
  // Strings for the XML definition of a color scale
  public static final String COLOR_ELEMENT = "Color";
  public static final String TEXTURE_ELEMENT = "Texture";
  public static final String COLORSCALE_ELEMENT = "ColorScale";
  public static final String COLORRANGE_ELEMENT = "ColorRange";
  public static final String MIN_ATTRIBUTE = "minValue";
  public static final String MAX_ATTRIBUTE = "maxValue";
  public static final String MISSING_VALUE_COLOR_ELEMENT = "MissingValueColor";
  public static final String BAD_VALUE_COLOR_ELEMENT = "BadValueColor";
  public static final String AXIS_LABEL_ATTRIBUTE = "axisLabel";
  public static final String UNIT_LABEL_ATTRIBUTE = "unitLabel";
  public static final String RANGE_LABELS_ATTRIBUTE = "rangeLabels";
  public static final String RANGE_LABELS_XML_DELIMETER = ",";
  public static final String SEARCH_ORDER_ATTRIBUTE = "searchOrder";
  public static final String FIRST_TO_LAST = "FIRST_TO_LAST";
  public static final String LAST_TO_FIRST = "LAST_TO_FIRST";
  public static final String USE_GRADIENT_ATTR = "useGradient";
  public static final Color MISSING_VALUE_COLOR_DEFAULT = null;
  public static final Color BAD_VALUE_COLOR_DEFAULT = null;
  public static final String CATEGORY_ELEMENT = "Category";
  public static final String CATEGORY_NAME_ATTR = "name";
  public static final String CATEGORY_MIN_VALUE_ATTR = MIN_ATTRIBUTE;
  public static final String CATEGORY_MAX_VALUE_ATTR = MAX_ATTRIBUTE;

  private ColorScaleElement[] _elements = new ColorScaleElement[0];
  private Paint _missingValueColor = MISSING_VALUE_COLOR_DEFAULT;
  private Paint _badValueColor = BAD_VALUE_COLOR_DEFAULT;
  private String _axisLabel = "";
  private String _unitLabel = "";
  private DoubleRange[] _categoryRanges = new DoubleRange[0];
  private String[] _categoryLabels = new String[0];
  private boolean _useGradient = false;
  private boolean _suppressEvents = false;

  private List _listeners = new ArrayList();
  private boolean _searchOrderFirstToLast = false;

  // Empty Constructor
  public ColorScale() {
  }

  // Other Constructors
  public ColorScale(ColorScaleElement[] elements) {
    rescale(elements);
  }

  public ColorScale(Paint[] paints, DoubleRange[] ranges) {
    rescale(paints, ranges);
  }

  public ColorScale(Paint[] paints, double minValue, double maxValue) {
    rescale(paints, minValue, maxValue);
  }

  // Copy Constructor
  public ColorScale (ColorScale scale)
  {
    // Only the elements are deep-copied. Labels on the scale, the missing and bad value colors,
    // the gradient flag, the search order, the categories and the listeners all start at their
    // defaults.
    _elements = new ColorScaleElement[scale._elements.length];
    for (int i=0; i<scale._elements.length; ++i) {
      _elements[i] = new ColorScaleElement(scale._elements[i]);
    }
  }

  /**
   * Creates a copy of this ColorScale.
   * 
   * @param settings settings to use when copying. Pass false for the key_GenerateJamId 
   * key-value pair to prevent generating an id for the new 
   * ColorScale using the next available id and putting the new ColorScale in the JAM.
   * 
   * @return a new ColorScale with copies of this one's elements.
   */
    public Object copy(CopySettings settings) throws Exception
    {
      try {
    	  ColorScale copiedScale = new ColorScale(this);

        if(null != settings)
        {
          // The copy gets a new id and is registered in the JAM of this scale, not of the caller.
          if(settings.isValueTrue("key_GenerateJamId"))
          {
            UniqueIDGenerator idGenerator = new UniqueIDGenerator();
            JAM jam = JAMLocator.getJAMLocator().getJAM(getJAMId());
            copiedScale.setId(idGenerator.getNextUniqueId(jam.getBucket()));
            jam.addColorScale(copiedScale.getId(), copiedScale);
          }
        }
  
        return copiedScale;
      }
      catch (Exception e) {
        throw new TransferException("ColorScale " + getId() +" could not be copied: " + e);
      }
    }
  
  /**
   * Should not generally be necessary to call this directly.  Just call copy and check
   * the TransferException that it throws.
   * 
   * Can be overridden to make it easier to add copyable to other objects.
   */
  public boolean isCopyable()
  {
    return true;
  }

  public static ColorScale makeRainbow(int numColors, double minValue, double maxValue) {
    List<Color> colors = new ArrayList<Color>();

    // The numColors colors are spread evenly over five segments, so exactly numColors colors
    // are produced.
    // The colors run from magenta through blue, cyan, green and yellow toward red; the last color
    // stops one step short of red.
    for (int i = 0; i < numColors; i++) {
      double t = i*5.0/numColors;
      int seg = (int)t;
      int v = (int)((t - seg)*255);
      if (seg == 0) colors.add(new Color(255-v, 0, 255));
      else if (seg == 1) colors.add(new Color(0, v, 255));
      else if (seg == 2) colors.add(new Color(0, 255, 255-v));
      else if (seg == 3) colors.add(new Color(v, 255, 0));
      else colors.add(new Color(255, 255-v, 0));
    }

    return new ColorScale(colors.toArray(new Color[0]), minValue, maxValue);
  }

  // interpolates numColors colors from a fixed table of 16 control points
  public static ColorScale makePMKMP(int numColors, double minValue, double maxValue) {
    // control point values of the color table
    double[] redPoints = new double[] {.4706,.5137,.4942,.4296,.3691,.2963,.2199,.2643,.3094,.3623,.520,.68,.8,.8706,.9514,.9765};
    double[] grnPoints = new double[] { 0,.0527,.2507,.3858,.5172,.6191,.7134,.7836,.8388,.8917,.9210,.9255,.9255,.8549,.7466,.5887 };
    double[] bluPoints = new double[] { .5216,.7096,.8781,.9922,.9495,.8515,.7225,.5756,.4248,.2858,.3137,.3386,.3529,.3608,.3686,.3569 };
    double[] xPoints = new double[16];
    for (int i = 0; i < 16; i++) {
      // The 16 control points are spaced evenly over 0..1, at 0, 1/15, ... 1, and output colors
      // are sampled at the same 0..1 scale.
      xPoints[i] = i/15.;
    }

    Color[] colors = new Color[numColors];
    for (int i = 0; i  < numColors; i++) {
      double xValue = i/ (numColors -1.0);
      // values are clamped so that they won't go below zero
      float red = Math.max(0,(float)Interpolation.poly_interpolate(xPoints, redPoints, xValue, 3));
      float grn = Math.max(0,(float)Interpolation.poly_interpolate(xPoints, grnPoints, xValue, 3));
      float blu = Math.max(0,(float)Interpolation.poly_interpolate(xPoints, bluPoints, xValue, 3));
      colors[i] = new Color(red,grn,blu);
    }

    return new ColorScale(colors, minValue, maxValue);
  }

  public String getAxisLabel() { return _axisLabel; }

  /**
   * Gets the Color for the given value by casting
   * the equivalent Paint to a Color.
   * @deprecated Use getPaintForValue(double) instead
   */
  public Color getColorForValue(double value) {
	  // A TexturePaint makes this cast throw ClassCastException; a null missing value color passes
	  // through as null.
	  return (Color)getPaintForValue(value);
  }
  
  /**
   * Gets the Paint for a given value.
   * @return paint for a given value
   */
  public Paint getPaintForValue(double value) {
    if (_useGradient) {
      return getGradientColorForValue(value);
    }
    else {
      return getDiscretePaintForValue(value);
    }
  }
  
  /**
   * Gets the label for the given value
   * @return the label for the given value
   * A ColorRange and its String label have a one-to-one correspondence. 
   * Given a value, its label is the label associated with the ColorRange that contains the value.
   *  
   */
  public String getLabelForValue(double value) {
    int index = getDiscreteRangeIndex(value);
    if (index >= 0) {
      // This returns only the start label, even when end labels are set.
      return _elements[index].startLabel;
    }
    else {
      return null;
    }
  }

  /**
   * Gets the centroid of the range corresponding the given value.
   * 
   * @param value a data value.
   * @return the centroid of he range corresponding the given value, or the value itself when it
   * falls in no range.
   */
  public double getRangeCentroidForValue(double value) 
  {
    int rangeIndex = getDiscreteRangeIndex(value);
    if (rangeIndex == -1) {
      return value;
    }
    return _elements[rangeIndex].range.getCentroid();
  }
  
  
  public void setUseGradient(boolean useGradient) {
    // An event is fired only on a real change, so repeating the same value stays silent.
    if (_useGradient != useGradient) {
      _useGradient = useGradient;
      fireColorScaleChangedEvent(new ColorScaleEvent(this));
    }
  }
  
  public boolean isGradient() { return _useGradient; }

  private Paint getDiscretePaintForValue(double value) {
    int index = getDiscreteRangeIndex(value);
    if (index == -1) {
      // A value outside every range gets the missing value color; the bad value color is never
      // chosen by a lookup here.
      return _missingValueColor;
    }
    else {
      return _elements[index].paint;
    }
  }

  /**
   * Gets the index of the _elements[] array that corresponds
   * to the color to display for a given value.
   *
   * @param value the data value to get an index for
   * @return an index into the _elements array of the Color for
   * the given value, or -1 if the value didn't fall in any one of 
   * the ranges on the color scale.
   *
   * @throws IllegalStateException if the colorscale is operating in
   * gradient mode (indexes aren't meaningful then).
   */
  private int getDiscreteRangeIndex(double value)
    throws IllegalStateException
  {
    // Guard: Range indexes are not meaningful for gradients
    if (this._useGradient) {
      throw new IllegalStateException("Range indexes not meaningful for gradient ColorScales");
    }

    // IF search is performed first to last
    if (_searchOrderFirstToLast) {
      // Search each element's range in the order specified in the COLOR_SCALE XML
      for (int i=0; i<_elements.length; i++) 
      {
        if (_elements[i].range.contains(value)) {
          return i;
        }
      }
    }
    else {
      // Search each elements range in reverse
      for (int i=_elements.length-1; i>=0; i--)
      {
        if (_elements[i].range.contains(value)) {
          return i;
        }
      }
    }

    // Value was not found in any range
    return -1;
  }

  /**
   * Gets the color for a value by interpolating between the paints
   * at the centroids of adjacent ranges.
   */
  public Paint getGradientColorForValue(double value) {
    // handle out of range values
    try {
      if ( value < _elements[0].range.getStart() ) {
        return _missingValueColor;
      }

      if ( value > _elements[_elements.length-1].range.getEnd() ) {
        return _missingValueColor;
      }


      // handle "end points" (values in the first and last boxes)
      if (( _elements[0].range.getStart() <= value ) && ( value <= _elements[0].range.getCentroid() )) {
        return _elements[0].paint;
      }

      if (( _elements[_elements.length-1].range.getCentroid() <= value ) &&
          ( value <= _elements[_elements.length-1].range.getEnd() ) ) {
        return _elements[_elements.length-1].paint;
      }

      // do interpolation from a center of a range to the center of an adjacent range
      for (int i=0; i<_elements.length-1; i++) {
        if (( _elements[i].range.getCentroid() <= value ) &&
            ( value < _elements[i+1].range.getCentroid() ) ) {
          // special case ... value is exactly at the first center point
          if (value == _elements[i].range.getCentroid()) {
            return _elements[i].paint;
          }
          else {
            double low = _elements[i].range.getCentroid();
            double high = _elements[i+1].range.getCentroid();
            // weight of 0.0 results in the low element, weight of 1.0 results in next highest element,
            // weights in between interpolate linearly
            double weight = (value-low)/(high-low);

            // if we have the proper paint (colors) interpolate
            if ((_elements[i].paint instanceof Color) && (_elements[i+1].paint instanceof Color)) {
              Color lowColor = (Color) _elements[i].paint;
              Color highColor = (Color) _elements[i+1].paint;

              int highR = highColor.getRed();
              int highG = highColor.getGreen();
              int highB = highColor.getBlue();
              int highA = highColor.getAlpha();

              int lowR = lowColor.getRed();
              int lowG = lowColor.getGreen();
              int lowB = lowColor.getBlue();
              int lowA = lowColor.getAlpha();

              int valueR = (int) ((highR - lowR)*weight + lowR);
              int valueG = (int) ((highG - lowG)*weight + lowG);
              int valueB = (int) ((highB - lowB)*weight + lowB);
              int valueA = (int) ((highA - lowA)*weight + lowA);

              return new Color(valueR,valueG,valueB,valueA);
            }
            // otherwise, punt
            else {
          	  _log.warning("Gradient colorscale, \"" + getId() + ",\" contains a non-color Paint: "
          	          + _elements[i].paint.getClass().getName() + " and/or " + _elements[i+1].paint.getClass().getName()
							  + "! Cannot find color for value:" + value);
              // Only Color paints can be blended; a TexturePaint on either side makes this return
              // null, not the missing value color.
              return null;
            }
          }
        }
      }

      return _missingValueColor;
    }
    catch (ArrayIndexOutOfBoundsException ee) {
      return _missingValueColor;
    }
  }

  /**
   * @deprecated users of ColorScales should avoid relying on their internal Colors.
   * consider working directly with the Paint-returning part of the interface instead!
   */
  public Color[] getColors() 
  {
	    _log.log(RapLogLevel.DVLPR_WARNING, "Users of ColorScales should avoid using their Colors directly. "
	      + "Consider using the Paint-returning methods of the interface instead.");
	  
    Color[] colors = new Color[_elements.length];
    int index=0;

    for(ColorScaleElement element: _elements) 
    { 

      // One non-Color paint makes the whole result null. Every call also logs a developer warning.
      if(!(element.paint instanceof Color)){
  	    _log.severe(getClass().getName() + ".getColors() called on ColorScale with id: \"" + getId() + 
  	    		",\" which contains a non-color Paint: " + element.paint.getClass().getName() + "!");
  	    return null;
      }

      colors[index] = (Color)element.paint;
      ++index;
    }
    
    return colors;
  }
  
  public int getNumPaints() { return _elements.length; }

  /**
   * Gets the Paint objects of this ColorScale in the order they were found in XML.
   * Specifically, these will not necessarily be sorted in ascending order of their ranges.
   * @return array of Paints in the insertion order of the ColorScale.
   */
  Paint[] getPaints() {
    int index=0;
    Paint[] paints = new Paint[_elements.length];
    
    for(ColorScaleElement element: _elements) {
      paints[index] = element.paint;
      ++index;
    }
    
    return paints;
  }
  
  // find minimum value in the specified group of ranges
  // return the double value representing this minimum value
  public double getMinValueInRanges() {
    // An empty scale yields positive infinity here and negative infinity from getMaxValueInRanges.
    double minValue = Double.POSITIVE_INFINITY;
     
    for (int i=0; i<_elements.length; i++) {
      double curValue = _elements[i].range.getStart();
      
      if (curValue < minValue) {
        minValue = curValue;
      }
    }
        
    return minValue;
  }

  // find the the maximum value among the ranges
  // return the double value representing this maximum value
  public double getMaxValueInRanges() {
    double maxValue = Double.NEGATIVE_INFINITY;

    for(int i=0; i<_elements.length; i++) {
      double curValue = _elements[i].range.getEnd();

      if (curValue > maxValue) {
        maxValue = curValue;
      }
    }

    return maxValue;
  }

  public Paint getMissingValueColor() {
    return _missingValueColor;
  }

  public Paint getBadValueColor() {
    return _badValueColor;
  }

  public ColorScaleElement[] getElements() {
    // This returns the live array; changes to its elements alter the scale without firing an
    // event.
    return _elements;
  }

  /**
   * Gets the DoubleRange array that make up 
   * the Ranges in the ColorScale.
   */
  public DoubleRange[] getRanges() {
    DoubleRange[] ranges= new DoubleRange[_elements.length];
    for (int i=0; i<_elements.length; i++) {
      ranges[i] = _elements[i].range;
    }
    return ranges;
  }

  public String[] getRangeLabels() {
    boolean have_labels = false;

    // if none of the start labels are set, we have no meaningful labels
    for (int i=0; i<_elements.length; i++) {
      if(_elements[i].startLabel != null && !_elements[i].startLabel.isEmpty()) {
        have_labels = true;
        break;
      }
    }
    if (!have_labels) return null;

    String[] range_labels = new String[_elements.length];
    for (int i=0; i<_elements.length; i++) {
      if (_elements[i].startLabel == null)
        range_labels[i] = "";
      else
        range_labels[i] = _elements[i].startLabel;
    }

    // Only the last range's end label is appended, because every other end label is the following
    // range's start label. This gives back the same N or N+1 labels that setRangeLabels received.
    if (_elements[_elements.length-1].endLabel != null && !_elements[_elements.length-1].endLabel.isEmpty()) {
      String[] longer_range_labels = new String[_elements.length+1];
      System.arraycopy(range_labels,0,longer_range_labels,0,_elements.length);
      longer_range_labels[_elements.length] = _elements[_elements.length-1].endLabel;
      range_labels = longer_range_labels;
    }

    return range_labels;
  }

  public String getUnitLabel() { return _unitLabel; }

  public boolean isSearchOrderFirstToLast() { return _searchOrderFirstToLast; }

  public void setSearchOrderFirstToLast(boolean firstToLast) 
  { _searchOrderFirstToLast = firstToLast; }

  public final String getXMLElementName() { return COLORSCALE_ELEMENT; }

  protected void resolveColorRanges(Element element) throws Exception
  {
    // Set searching order
    Attribute searchOrderAttr = element.getAttribute(SEARCH_ORDER_ATTRIBUTE);
    if (searchOrderAttr != null)
    {
      String searchOrderStr = searchOrderAttr.getValue();
      // The comparison is case-sensitive. When the attribute is absent, the current order is kept;
      // for a new scale that is last to first.
      if (searchOrderStr.equals(FIRST_TO_LAST))
      { _searchOrderFirstToLast = true; }
      else if (searchOrderStr.equals(LAST_TO_FIRST))
      { _searchOrderFirstToLast = false; }
      else 
      {
        throw new InvalidXMLException(getId() + ": " +
        FIRST_TO_LAST + " or " + LAST_TO_FIRST +
        " expected for " + SEARCH_ORDER_ATTRIBUTE + " attribute");
      }
    }

    List colorRangeElems = element.getChildren(COLORRANGE_ELEMENT);
    Attribute minAttr = element.getAttribute(MIN_ATTRIBUTE);
    Attribute maxAttr = element.getAttribute(MAX_ATTRIBUTE);

    // minValue and maxValue on the scale take precedence over ColorRange children: when both are
    // present, the ranges are built evenly from the Color and Texture children instead.
    if (minAttr != null && maxAttr != null) {
      List<Paint> paintList = getPaintChildren(element);
      if (paintList == null) {
        throw new InvalidXMLException("The " + COLOR_ELEMENT + " or " + TEXTURE_ELEMENT
          + " children of ColorScale " + getId() + " could not be read.");
      }
      Paint[] paints = paintList.toArray(new Paint[0]);
      rescale(paints, minAttr.getDoubleValue(), maxAttr.getDoubleValue());
    }
    else if (colorRangeElems.size() < 1) {
      throw new InvalidXMLException("The Element " + element.getName() + " whose id = " + element.getAttribute("id")
        + " requires either a " + MIN_ATTRIBUTE + " and " + MAX_ATTRIBUTE + 
        " attribute with one or more " + COLOR_ELEMENT + " elements, OR one or more "
        + COLORRANGE_ELEMENT + " elements.");
    }
    else {
      Paint[] paints = new Paint[colorRangeElems.size()];
      DoubleRange[] ranges = new DoubleRange[colorRangeElems.size()];
      int i = 0;

      Iterator colorRangeElemIter = colorRangeElems.iterator();
      while (colorRangeElemIter.hasNext()) {
        Element colorRangeElem = (Element)colorRangeElemIter.next();
        Attribute rangeMinAttr = JadeXMLUtils.getReqdAttribute(colorRangeElem, MIN_ATTRIBUTE);        
        Attribute rangeMaxAttr = JadeXMLUtils.getReqdAttribute(colorRangeElem, MAX_ATTRIBUTE);
        double rangeMin;
        // an OPEN bound extends the range to the float limits
        if (rangeMinAttr != null && rangeMinAttr.getValue().equals("OPEN")) {
          // OPEN bounds use the float limits rather than infinities, so range ends stay finite.
          // toXML writes them back as plain numbers, not as OPEN.
          rangeMin = -Float.MAX_VALUE;
        }
        else {
          rangeMin = rangeMinAttr.getDoubleValue();
        }
        double rangeMax;
        if (rangeMaxAttr != null && rangeMaxAttr.getValue().equals("OPEN")) {
          rangeMax = Float.MAX_VALUE;
        }
        else {
          rangeMax = rangeMaxAttr.getDoubleValue();
        }
        DoubleRange range = new DoubleRange(rangeMin, rangeMax);
        paints[i] = makePaintChild(colorRangeElem);
        if (paints[i] == null) {
          throw new InvalidXMLException("The " + COLORRANGE_ELEMENT + " elements of ColorScale " + getId()
            + " require a readable " + COLOR_ELEMENT + " or " + TEXTURE_ELEMENT + " child.");
        }
        ranges[i++] = range;
      }

      rescale(paints, ranges);
    }
  }

  public void initFromXML(Element element, Map bucket)
      throws Exception {
    super.initFromXML(element, bucket);

    // process optional missing value color child element
    Element missingElem = element.getChild(MISSING_VALUE_COLOR_ELEMENT);
    if(null != missingElem) { setMissingValueColor(makePaintChild(missingElem)); }

    // process optional bad value color child element
    Element badElem = element.getChild(BAD_VALUE_COLOR_ELEMENT);
    if(null != badElem) { setBadValueColor(makePaintChild(badElem)); }

    // Ranges must exist before the range labels below are applied, because the label count is
    // checked against getNumPaints() and labels are stored on the elements.
    resolveColorRanges(element);

    // Set the axis label from the the attribute on the element
    Attribute axisLabelAttr = element.getAttribute(AXIS_LABEL_ATTRIBUTE);
    if(axisLabelAttr != null) {
      setAxisLabel(axisLabelAttr.getValue());
    }

    // Set the unit label from the attribute on the element
    Attribute unitLabelAttr = element.getAttribute(UNIT_LABEL_ATTRIBUTE);
    if(unitLabelAttr != null) {
      setUnitLabel(unitLabelAttr.getValue());
    }

    // Set the range labels if they are specified
    Attribute rangeLabelsAttr = element.getAttribute(RANGE_LABELS_ATTRIBUTE);
    if(rangeLabelsAttr != null) {
      // String.split drops trailing empty strings, so a throwaway label is appended and then cut
      // off below; this keeps trailing empty labels. For example, "a,b," becomes "a,b,,s", splits
      // to four parts, and yields the labels a, b and "".
      String rawLabels = rangeLabelsAttr.getValue() + "," + "s"; // add fake extra label
      String[] paddedLabels = rawLabels.split(RANGE_LABELS_XML_DELIMETER);
      String[] labels = new String[paddedLabels.length - 1]; // not so fake extra label
      System.arraycopy(paddedLabels, 0, labels, 0, paddedLabels.length - 1); // ignore not so faked label
      if (
           (labels.length != getNumPaints())
           &&
           (labels.length-1) != getNumPaints()
         )
        throw new InvalidXMLException("The ColorScale "
          + "whose id = " + getId()
          + " requires " + getNumPaints()
          + " or " + (getNumPaints()+1)
          + " labels for the optional " + RANGE_LABELS_ATTRIBUTE
          + " attribute. There are " + labels.length);
      setRangeLabels(labels);
    }

    // Set Gradient
    Attribute useGradAttr = element.getAttribute(USE_GRADIENT_ATTR);
    if(useGradAttr != null) {
      setUseGradient(useGradAttr.getBooleanValue());
    }

    // Fill category arrays if present
    List categElems = element.getChildren(CATEGORY_ELEMENT);
    // JDOM returns an empty list when there are no Category children, so the category arrays are
    // reset to empty. A Category without name, minValue or maxValue throws NullPointerException.
    if (categElems != null) {
      _categoryLabels = new String[categElems.size()];
      _categoryRanges = new DoubleRange[categElems.size()];
      int count = 0;
      Iterator categElemIter = categElems.iterator();
      while (categElemIter.hasNext()) {
        Element categElem = (Element)categElemIter.next();
        String categName = categElem.getAttribute(CATEGORY_NAME_ATTR).getValue();
        double minValue = categElem.getAttribute(CATEGORY_MIN_VALUE_ATTR).getDoubleValue();
        double maxValue = categElem.getAttribute(CATEGORY_MAX_VALUE_ATTR).getDoubleValue();
        _categoryLabels[count] = categName;
        _categoryRanges[count] = new DoubleRange(minValue, maxValue);
        count++;
      }
    }
  }

  public Element toXML(Map bucket)
  {
    Element element = super.toXML(bucket);
    if (null == element) {
      return null;
    }

    // Set searching order
    if (_searchOrderFirstToLast) {
      // The search order is always written, so a round trip keeps it even when it was left at the
      // default.
      element.setAttribute(SEARCH_ORDER_ATTRIBUTE, FIRST_TO_LAST);
    }
    else {
      element.setAttribute(SEARCH_ORDER_ATTRIBUTE, LAST_TO_FIRST);
    }

    Paint[] colors = getPaints();
    DoubleRange[] ranges = getRanges();
    if (colors.length != ranges.length) {
      _log.log(
          RapLogLevel.DVLPR_WARNING,
          "ColorScale.toXML - Could not convert colors to xml: " +
          "number of colors does not match number of color ranges."
      );
      return null;
    }

    if (colors.length == 0) {
      _log.log(
          RapLogLevel.DVLPR_WARNING,
          "ColorScale.toXML - Could not convert colors to xml: " +
          "no colors specified."
      );
      return null;
    }

    // Missing value color
    if(null != getMissingValueColor())
    {
      Element missingColorElmt = new Element(MISSING_VALUE_COLOR_ELEMENT);
      missingColorElmt.addContent(createPaintElement(getMissingValueColor()));
      element.addContent(missingColorElmt);
    }

    // Bad value color
    if(null != getBadValueColor()) 
    {
      Element badColorElmt = new Element(BAD_VALUE_COLOR_ELEMENT);
      badColorElmt.addContent(createPaintElement(getBadValueColor()));
      element.addContent(badColorElmt);
    }

    // Axis label
    if(null != getAxisLabel() && getAxisLabel().trim().length() > 0)
    {
      element.setAttribute(AXIS_LABEL_ATTRIBUTE, getAxisLabel());
    }

    // Unit label
    if(null != getUnitLabel() && getUnitLabel().trim().length() > 0)
    {
      element.setAttribute(UNIT_LABEL_ATTRIBUTE, getUnitLabel());
    }

    // unit Label
    if(null != getUnitLabel() && getUnitLabel().trim().length() > 0)
    {
      element.setAttribute(UNIT_LABEL_ATTRIBUTE, getUnitLabel());
    }

    // Range labels
    if(null != getRangeLabels())
    {
      String[] rangeLabels = getRangeLabels();
      StringBuffer rlBuf = new StringBuffer();
      for(int i = 0; i < rangeLabels.length; ++i)
      {
        rlBuf.append(rangeLabels[i]);
        if(i < rangeLabels.length - 1)
        {
          rlBuf.append(RANGE_LABELS_XML_DELIMETER);
        }
      }

      if(rlBuf.length() > 0)
      {
        element.setAttribute(RANGE_LABELS_ATTRIBUTE, rlBuf.toString());
      }
    }

    // ColorRanges
    NumberFormat format = new DecimalFormat("#############.######");
    // ColorRange children are written here; the gradient flag and Category elements follow them.
    for (int i=0; i<colors.length; i++) {
      Element rangeElmt = new Element(COLORRANGE_ELEMENT);

      // Ranges with a NaN bound are written without min and max attributes.
      if (!(Double.isNaN(ranges[i].getStart()) || Double.isNaN(ranges[i].getEnd()))) {
        rangeElmt.setAttribute(MIN_ATTRIBUTE, format.format(ranges[i].getStart()));
        rangeElmt.setAttribute(MAX_ATTRIBUTE, format.format(ranges[i].getEnd()));
      }
      rangeElmt.addContent(colors[i] instanceof Color
          ? JadeXMLUtils.createColorElement((Color)colors[i], COLOR_ELEMENT)
          : createPaintElement(colors[i]));
      element.addContent(rangeElmt);
    }

    // Gradient
    if (_useGradient) {
      element.setAttribute(USE_GRADIENT_ATTR, "true");
    }

    // Categories
    if (_categoryLabels != null && _categoryRanges != null) {
      for (int i=0; i<_categoryLabels.length && i<_categoryRanges.length; i++) {
        Element categElmt = new Element(CATEGORY_ELEMENT);
        categElmt.setAttribute(CATEGORY_NAME_ATTR, _categoryLabels[i]);
        categElmt.setAttribute(CATEGORY_MIN_VALUE_ATTR, format.format(_categoryRanges[i].getStart()));
        categElmt.setAttribute(CATEGORY_MAX_VALUE_ATTR, format.format(_categoryRanges[i].getEnd()));
        element.addContent(categElmt);
      }
    }

    return element;
  }

  /**
   * Returns the Paint, if any, that is a child of the given Element.
   * 
   * @param element whose Paint child is to be found.
   * @return the Paint, if any, that is a child of the given Element.
   */
  private Paint makePaintChild(Element element) 
  {
    Paint paint = null;
    
    try
    {
      for(String paintType : new String[]{ COLOR_ELEMENT, TEXTURE_ELEMENT })
      {
        Element paintElement = element.getChild(paintType);
        if (null != paintElement)
        {
          // If both a Color and a Texture child exist, this warns, and the Texture wins because it
          // is read second.
          if (null != paint)
          {
            _log.warning(
                "Element " + element.getName() +
                " of ColorScale with id=\"" + getId() +
                "\" requires exactly one child Paint element of type " +
                COLOR_ELEMENT + " or " + TEXTURE_ELEMENT);
          }

          if(paintType.equals(COLOR_ELEMENT))
          {
            paint = TwoPassXMLUtils.makeColor(paintElement);
          }
          else if(paintType.equals(TEXTURE_ELEMENT)) 
          {
            paint = TwoPassXMLUtils.makeTexture(paintElement);
          }
        }
      }
    }
    catch(Exception e)
    {
      _log.warning(
          "Failed to get Paint child of element " + element.getName() +
          " of ColorScale with id=\"" + getId() + " due to: " + e.getMessage()
      );
      // Any read failure yields a null paint rather than an exception, so a missing or broken
      // Paint child becomes null.
      paint = null;
    }

    return paint;
  }

  private Element createPaintElement(Paint paint)
  {
    if(paint instanceof Color)
    {
      return TwoPassXMLUtils.createColorElement((Color)paint, COLOR_ELEMENT);
    }
    else if(paint instanceof TexturePaint)
    {
      return TwoPassXMLUtils.createTextureElement(paint);
    }
 
    _log.severe("Unsupported Paint object type passed into makePaintElement: "
        + paint.getClass());
    // Only Color and TexturePaint can be written; any other Paint yields null.
    return null;
  }
  
  /**
   * Returns the List of Paints that are arranged as children of the given Element 
   * of this ColorScale.
   * 
   * @param element whose children are to become Paints.
   * @return the List of Paints that are arranged as children of the given Element 
   * of this ColorScale, or null if one of them could not be read.
   */
  private List<Paint> getPaintChildren(Element element)
  {
    List<Paint> paints = new ArrayList<Paint>();
    
    List<Element> children = element.getChildren();
    for(Element child : children)
    {
      try
      {
        // Children with other names are skipped, and paint order follows document order. One
        // failed child makes the whole result null.
        if(child.getName().equals(COLOR_ELEMENT))
        {
          paints.add(TwoPassXMLUtils.makeColor(child));
        }
        else if(child.getName().equals(TEXTURE_ELEMENT))
        {
          paints.add(TwoPassXMLUtils.makeTexture(child));
        }
      }
      catch(Exception e)
      {
        _log.warning(
            "Failed to get Paint child of element " + element.getName() +
            " of ColorScale with id=\"" + getId() + " due to: " + e.getMessage()
        );
        paints = null;
        break;
      }
    }
    
    return paints;
  }

  /**
   * Changes the number of elements in this ColorScale's array of elements.
   * @param elements the new elements to use for this ColorScale
   */
  public void rescale(ColorScaleElement[] elements) {
    if(elements == null || elements.length == 0) {
      throw new IllegalArgumentException("Cannot call ColorScale.rescale() with an empty elements array!");
    }
    // The array is stored as given, not copied, and no change event is fired, unlike the other
    // rescale overloads.
    _elements = elements;
  }

  /**
   * this should be the main entry point for redefining the ColorScale.
   * No need to update the ColorScale in the view panel because the same 
   * object references are being used.
   * @param paints
   * @param ranges
   */
  public void rescale(Paint[] paints, DoubleRange[] ranges) {
    // Guard
    if (paints == null && ranges == null) {
      throw new IllegalArgumentException("Cannot call ColorScale.rescale() with both arguments null!");
    }

    // Guard - fill in other member when one member of _elements is provided
    if (paints == null && ranges.length != _elements.length) {
      throw new IllegalArgumentException("ColorScale.rescale() called with Ranges of length " + ranges.length
              + ", inconsistent with existing Elements of length " + _elements.length);
    }
    else if (ranges == null && paints.length != _elements.length) {
      throw new IllegalArgumentException("ColorScale.rescale() called with Paints of length " + paints.length
              + ", inconsistent with existing Elements of length " + _elements.length);
    }

    // Guard
    if ((paints != null && paints.length < 1) || (ranges != null && ranges.length < 1)) {
      throw new IllegalArgumentException("Cannot create ColorScale with less than 1 color or range");
    }
    else if (paints != null && ranges != null && (paints.length != ranges.length)) {
      throw new IllegalArgumentException("ColorScale.rescale() called with inconsistent array lengths: "
              + "Paints length is " + paints.length + ", Ranges length is " + ranges.length);
    }

    // rescale
    if (paints != null && ranges != null) {
      // When the length is unchanged, the existing elements are updated in place, so holders of
      // the element objects see the new paints and ranges and the labels are kept. A new array
      // starts with null slots, which are filled just below.
      if (paints.length != _elements.length) {
        _elements = new ColorScaleElement[paints.length];
      }

      for (int i=0; i<_elements.length; i++) {
        if (_elements[i] == null) {
          _elements[i] = new ColorScaleElement();
        }
        _elements[i].paint = paints[i];
        _elements[i].range = ranges[i];
      }

    }
    else if (paints != null) {
      for (int i=0; i<_elements.length; i++) {
        _elements[i].paint = paints[i];
      }
    }
    else if (ranges != null) {
      for (int i=0; i<_elements.length; i++) {
        _elements[i].range = ranges[i];
      }
    }

    fireColorScaleChangedEvent(new ColorScaleEvent(this));
  }

  public void rescale(Paint[] paints, double minValue, double maxValue) {
    // Guard
    if (paints == null || paints.length < 1) {
      throw new IllegalArgumentException("Cannot call ColorScale.rescale() with zero or null Paints.");
    }

    // Create and set ranges
    List<DoubleRange> ranges = new ArrayList<DoubleRange>();
    // Ranges are equal-width and contiguous. For example, 4 paints over 0..10 give a delta of 2.5
    // and the ranges [0,2.5], [2.5,5], [5,7.5] and [7.5,10].
    double delta = (maxValue - minValue) / (double)paints.length;
    double minRange = minValue;
    double maxRange = minValue + delta;
    for (int i=0; i<paints.length-1; i++) {
      DoubleRange range = new DoubleRange(minRange, maxRange);
      ranges.add(range);
      minRange = maxRange;
      maxRange += delta;
    }
    if (paints.length > 0) {
      // The last range ends at maxValue itself, not at the accumulated sum, so repeated additions
      // of delta cannot leave a gap or overshoot at the top.
      DoubleRange range = new DoubleRange(minRange, maxValue);
      ranges.add(range);
    }

    // Re-scale with new ranges and paints
    rescale(paints, ranges.toArray(new DoubleRange[0]));
  }
  

  public void setAxisLabel(String label) {
    if (label == null) {
      _axisLabel = "";
    }
    else {
      _axisLabel = label;
    }
    fireColorScaleChangedEvent(new ColorScaleEvent(this));
  }

  public void setMissingValueColor(Paint color) {
    // Null is ignored, so once set, the missing value color cannot be cleared through this setter.
    if(color == null) { return; }

    _missingValueColor = color;      
    fireColorScaleChangedEvent(new ColorScaleEvent(this));
  }

  public void setBadValueColor(Paint color) {
    // Null is ignored here too, keeping any earlier bad value color.
    if(color == null) { return; }

    _badValueColor = color;
    fireColorScaleChangedEvent(new ColorScaleEvent(this));
  }

  public void setRangeLabels(String[] labels) {
    if (
        (labels != null) 
        &&
        (labels.length != _elements.length)
        && 
        (labels.length != _elements.length+1)
       )
    {
      throw new IllegalArgumentException("Cannot setRangeLabels() for ColorScale "
              + getId() + " with " + _elements.length  + " ranges and "
              + labels.length + " labels!");
    }

    // With one more label than ranges, range i gets label i as its start label and label i+1 as
    // its end label. So each end label equals the next range's start label. For example, three
    // ranges with labels a,b,c,d get starts a,b,c and ends b,c,d.
    for (int i=0; i<_elements.length; i++) {
      _elements[i].startLabel = labels[i];
      if (labels.length == _elements.length+1)
        _elements[i].endLabel = labels[i+1];
    }
    fireColorScaleChangedEvent(new ColorScaleEvent(this));
  }

  /**
   * Gets the DoubleRange array that make up 
   * the Categories in the ColorScale.  If 
   * this ColorScale doesn't have Category 
   * ranges, an empty array is returned.
   */
  public DoubleRange[] getCategoryRanges() {
    return _categoryRanges;
  }

  /**
   * Sets the category DoubleRanges of this ColorScale used for 
   * interacting with HyperDataSource Attributes.
   * @param categoryRanges The new DoubleRange category array
   */
  public void setCategoryRanges(DoubleRange[] categoryRanges) {
    // The array is stored as given; nothing checks that it matches the category labels in length.
    _categoryRanges = categoryRanges;
  }

  /**
   * Gets the category labels of this ColorScale used for 
   * interacting with HyperDataSource Attributes.
   * @return the category labels
   */
  public String[] getCategoryLabels() {
    return _categoryLabels;
  }

  /**
   * Sets the category labels of this ColorScale used for 
   * interacting with HyperDataSource Attributes.
   * @param categoryLabels The new category labels
   */
  public void setCategoryLabels(String[] categoryLabels) {
    _categoryLabels = categoryLabels;
  }

  public void setUnitLabel(String label) {
    if (label == null) {
      _unitLabel = "";
    }
    else {
      _unitLabel = label;
    }
    fireColorScaleChangedEvent(new ColorScaleEvent(this));
  }

  /**
   * Gets the whether ColorScale ignores calls
   * to fireColorScaleChangedEvent.
   *
   * @return true if ColorScale ignores calls to fireColorScaleChangedEvent
   */
  public boolean isSuppressingEvents() { return _suppressEvents; }

  /**
   * Sets whether ColorScale should suppress calls
   * to fireColorScaleChangedEvent.  If this has
   * considerable impact on performance and you make
   * multiple changes to the ColorScale, you can
   * consider setting suppressEvents(true).  Be sure 
   * to setSuppressEvet(false) when done, and then 
   * call fireColorScaleChangedEvent yourself.
   *
   * @param suppress true if suppress openned events
   */
  public void suppressEvents(boolean suppress) { _suppressEvents = suppress; }

  // Remove listener when object in it gets destroyed
  public void objectDeleted( DeleteableEvent e ) {
    if (e.getDeleteable() == null) return;

    if (e.getDeleteable() instanceof ColorScaleListener) {
      removeColorScaleListener( (ColorScaleListener)e.getDeleteable() );
    }
  }

  /**
   * Adds a ColorScale listener to this ColorScale.
   */
  public void addColorScaleListener(ColorScaleListener lister) {
    if (lister == null) return;
    
    // Duplicates are ignored. A Deleteable listener is removed automatically when it is deleted,
    // through objectDeleted.
    if (!_listeners.contains(lister)) {
      _listeners.add(lister);
      
      // Add deleteable listener if applicable
      if (lister instanceof Deleteable) {
        ((Deleteable)lister).addDeleteableListener(this);
      }
    }
  }

  public boolean removeColorScaleListener(ColorScaleListener lister) {
    if (lister == null) return false;

    // Remove deleteable listener if applicable
    if (lister instanceof Deleteable) {
      ((Deleteable)lister).removeDeleteableListener(this);
    }
    
    return _listeners.remove(lister);
  }

  /**
   * Removes all ColorScaleListeners from this ColorScale.
   */
  public void removeAllColorScaleListeners() {
    Iterator i = new ArrayList(_listeners).iterator();
    while (i.hasNext()) {
      removeColorScaleListener((ColorScaleListener)i.next());
    }
  }

  /**
   * Calls colorScaleChanged() on each of this 
   * ColorScale's ColorScale listeners.
   * @param event the ColorScale event to be fired
   */
  public void fireColorScaleChangedEvent(ColorScaleEvent event) {
    // Guard
    if (isSuppressingEvents()) {
      // Suppressed events are dropped, not queued, so the caller must fire one after turning
      // suppression off.
      return;
    }

    Iterator iter = _listeners.iterator();
    while (iter.hasNext()) {
      ColorScaleListener listener = (ColorScaleListener)iter.next();
      listener.colorScaleChanged(event);
    }
  }

}
