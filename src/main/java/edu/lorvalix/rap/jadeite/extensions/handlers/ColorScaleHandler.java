/*
 * Turns each <ColorScale> XML element into a ColorScale, registers it in the JAM's ColorScaleMap
 * under its id, and can write every scale it built back out as XML. handleElement rejects an id
 * the JAM already knows. It then calls buildColorScale, which reads the scale-level attributes and
 * Category children and passes the Range children to buildRanges. buildRanges fills in colors,
 * bounds and labels and chooses the search order. Every finished scale is also kept in
 * _colorscales, which getStateXml walks in creation order, so state output covers only elements
 * this instance has handled. A missing or unparseable required value stops processing with a
 * HandlerException naming the scale id.
 */
package edu.lorvalix.rap.jadeite.extensions.handlers;

import edu.lorvalix.rap.jade.appcore.JAM;
import edu.lorvalix.rap.jade.appcore.JadeXMLizableImpl;
import edu.lorvalix.rap.jade.view.legend.ColorScale;
import edu.lorvalix.rap.jade.view.legend.ColorScaleMap;
import edu.lorvalix.rap.jadeite.appcore.HandlerException;
import edu.lorvalix.rap.jadeite.appcore.JadeiteConfig;
import edu.lorvalix.rap.jadeite.appcore.StateAwareJadeiteHandler;
import edu.lorvalix.rap.util.dataWrapper.DoubleRange;
import edu.lorvalix.rap.util.graphics.ColorParser;

import java.awt.Color;
import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jdom.Attribute;
import org.jdom.DataConversionException;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

public class ColorScaleHandler extends JadeXMLizableImpl implements StateAwareJadeiteHandler
{
   /**
    * Returned by getHelpText; the attribute names it lists match the constants below, so renaming
    * a constant without editing this text leaves the help out of step.
    */
   private static final String HELP_TEXT =
   "<ColorScale> element (any number of these allowed):\n" +
   "\n" +
   "   id                = the name of the colorscale, used to refer to it from \"Layer\" defintions (required)\n" +
   "   unitLabel         = the label to display under the colorscale (optional)\n" +
   "   axisLabel         = the label to display for the colorscale axis (optional)\n" +
   "   missingColor      = the color to use for missing data values (optional)\n" +
   "   badColor          = the color to use for bad data values (optional)\n" +
   "   gradient          = true if the colorscale should display a gradient rather than discrete color bins (optional)\n" +
   "   min               = minimum value of the colorscale. If min/max style is used, the range values will be autocalculated\n" +
   "                       evenly between min and max. (optional) Defaults to ColorValue style where min and max are specified\n" +
   "                       for each Range.\n" +
   "   max               = maximum value of the colorscale. (optional. See min/max vs. ColorValue style above)\n" +
   "   labels            = a comma separated list of labels to apply to the colorscale bins (optional).\n" +
   "                       This overrides any individual Range labels defined with the label attribute (described below)\n" +
   "   Range             = one or more <Range> elements (required)\n" +
   "        min               = the minimum value of the bin; attribute of the Range element (required if using ColorValue style)\n" +
   "        max               = the maximum value of the bin; attribute of the Range element (required if using ColorValue style)\n" +
   "        color             = color for this Range; attribute of the Range element (required)\n" +
   "        label             = the optional custom label to apply to this bin. Defaults to the numeric values of the bin boundaries;\n" +
   "                            attribute of the Range element (optional)\n" +
   "   Category          = zero or more <Category> elements (optional)\n" +
   "                       Categories allow range/color bins to be grouped and categorized (eg: Rain, Snow, Mix)\n" +
   "                       in addition to range labels\n" +
   "        name              = the label of the category; attribute of the Category element (required)\n" +
   "        min               = the minimum value of the category; attribute of the Category element (required)\n" +
   "        max               = the maximum value of the category; attribute of the Category element (required)\n" +
   "\n" +
   "   Notes:\n" +
   "      - when a value can be in more than one bin (overlapping) the last matching (descending) bin color is used\n" +
   "      - colors are defined using X11-defined color name, RGB triplet (0..255 for each value),\n" +
   "        or hex group (\"wheat1\", \"153,153,153\", \"#ffffcc\")";

   // properties of ColorScale
   private static final String COLORSCALE_ELEMENT = "ColorScale";
   private static final String COLORSCALE_ID_ATTRIBUTE = "id";
   private static final String UNIT_ATTRIBUTE = "unitLabel";
   private static final String AXIS_LABEL_ATTRIBUTE = "axisLabel";
   private static final String USE_GRADIENT_ATTRIBUTE = "gradient";
   /**
    * Scale-level min and max switch buildRanges to min/max style only when both are present; one
    * alone is ignored.
    */
   private static final String MIN_ATTRIBUTE = "min";
   private static final String MAX_ATTRIBUTE = "max";
  
   // property that overrides individual range labels
   private static final String RANGE_LABELS_ATTRIBUTE = "labels";

   // attributes of the <Range> element
   private static final String COLORRANGE_ELEMENT = "Range";
   private static final String COLORRANGE_MIN_VALUE_ATTRIBUTE = "min";
   private static final String COLORRANGE_MAX_VALUE_ATTRIBUTE = "max";
   private static final String COLOR_ATTRIBUTE = "color";
   /**
    * A Range's label attribute is used only when the enclosing scale has no labels attribute.
    */
   private static final String LABEL_ATTRIBUTE = "label";
   
   // attributes of the <Category> element
   private static final String CATEGORY_ELEMENT = "Category";
   private static final String CATEGORY_NAME_ATTRIBUTE = "name";
   private static final String CATEGORY_MIN_VALUE_ATTRIBUTE = "min";
   private static final String CATEGORY_MAX_VALUE_ATTRIBUTE = "max";

   
   // colors for missing and bad data values
   private static final String MISSING_VALUE_COLOR_ATTRIBUTE = "missingColor";
   private static final String BAD_VALUE_COLOR_ATTRIBUTE = "badColor";   
   /**
    * A null default means no missing-value or bad-value color is set, and getStateXml then omits
    * that attribute.
    */
   private static final Color MISSING_VALUE_COLOR_DEFAULT = null;
   private static final Color BAD_VALUE_COLOR_DEFAULT = null;

   /**
    * Splits the labels attribute and also serves as the separator for the sentinel entry that
    * buildColorScale appends.
    */
   private static final String  RANGE_LABELS_XML_DELIMETER = ",";


   /**
    * Returned as-is by getHandledElementNames, so callers see this live list; the constructor puts
    * the ColorScale element name in it.
    */
   private List<String> _handledElementNames = new ArrayList<>();   
   // a list of ColorScale instances created from the XML
   private List<ColorScale> _colorscales = new ArrayList<>();


   public ColorScaleHandler()
   {
      _handledElementNames.add(COLORSCALE_ELEMENT);
   }
   
   @Override
   public List<String> getHandledElementNames()
   {
      return _handledElementNames;
   }

   
   @Override
   public String getHelpText()
   {
      return HELP_TEXT;
   }

   @Override
   public String getXMLElementName()
   {
      // Names this handler's own XML element, which is distinct from the ColorScale elements it
      // processes.
      return "Handler";
   }
   
   
   /**
    * The uniqueness check looks the id up in the JAM as a whole, so a clash with any object the
    * JAM holds under that name is rejected, not only a clash with another color scale. A missing
    * id passes this check and is rejected by buildColorScale instead. The scale reaches the
    * ColorScaleMap only after it is fully built, so an element that fails leaves the map
    * unchanged.
    */
   @Override
   public void handleElement(Element element, JAM jam, JadeiteConfig config)
      throws HandlerException
   {       
      // check the id attribute for uniqueness
      Attribute idAttr = element.getAttribute(COLORSCALE_ID_ATTRIBUTE);
      if(idAttr != null && jam.get(idAttr.getValue()) != null)
      {
         throw new HandlerException("The <" + element.getName() + "> element has an id attribute that is internally non-unique to Jadeite. "
                             + "Please change the id attribute from \"" + idAttr.getValue() + "\" to something else and try again.");
      }

      ColorScaleMap csm = jam.getColorScaleMap();
      
      ColorScale cs = buildColorScale(element);
      csm.addColorScale(cs.getId(), cs);

   }
   
   
   /**
    * Reads in a fixed order, so the first problem found is the one reported: id, missing and bad
    * colors, axis label, gradient, presence of Range children, labels, unit, min/max, Categories,
    * then the Ranges themselves. The finished scale is appended to _colorscales just before it is
    * returned.
    */
   private ColorScale buildColorScale(Element elem)
      throws HandlerException
   {
      ColorScale cs = new ColorScale();

      Attribute idAttr = elem.getAttribute(COLORSCALE_ID_ATTRIBUTE);
      if(idAttr==null)
         throw new HandlerException("ColorScale element requires an \"" + COLORSCALE_ID_ATTRIBUTE + "\" attribute. ");

      // set the id attribute of the new ColorScale
      cs.setId(idAttr.getValue());
      
      Attribute missingAttr = elem.getAttribute(MISSING_VALUE_COLOR_ATTRIBUTE);
      // Any exception from ColorParser is wrapped with its message kept; an absent attribute
      // explicitly sets the null default.
      if(missingAttr != null)
      {
         Color color = null;
         try
         {
            color = ColorParser.parseColor(missingAttr.getValue());
         }
         catch(Exception e)
         {
            throw new HandlerException("The ColorScale" + " (" + COLORSCALE_ID_ATTRIBUTE + " = \"" + idAttr.getValue() + "\") has a "
               + MISSING_VALUE_COLOR_ATTRIBUTE + " attribute that has an unparseable color \"" + missingAttr.getValue()
               + "\" because: " + e.getMessage());
         }

         cs.setMissingValueColor(color);
      }
      else
         cs.setMissingValueColor(MISSING_VALUE_COLOR_DEFAULT);
      
      Attribute badAttr = elem.getAttribute(BAD_VALUE_COLOR_ATTRIBUTE);
      if(badAttr != null)
      {
         Color color = null;
         try
         {
            color = ColorParser.parseColor(badAttr.getValue());
         }
         catch(Exception e)
         {
            throw new HandlerException("The ColorScale" + " (" + COLORSCALE_ID_ATTRIBUTE + " = \"" + idAttr.getValue() + "\") has a "
               + BAD_VALUE_COLOR_ATTRIBUTE + " attribute that has an unparseable color \"" + badAttr.getValue()
               + "\" because: " + e.getMessage());
         }

         cs.setBadValueColor(color);
      }
      else
         cs.setBadValueColor(BAD_VALUE_COLOR_DEFAULT);
     
      Attribute axisLabelAttr = elem.getAttribute(AXIS_LABEL_ATTRIBUTE);
      if (axisLabelAttr != null)
         cs.setAxisLabel(axisLabelAttr.getValue());
      
      Attribute useGradAttr = elem.getAttribute(USE_GRADIENT_ATTRIBUTE);
      // Parsed with JDOM's boolean conversion. When the attribute is absent, setUseGradient is
      // never called and the ColorScale keeps whatever value it starts with.
      if(useGradAttr != null)
      {
         try
         {
            cs.setUseGradient(useGradAttr.getBooleanValue());
         }
         catch(DataConversionException e)
         {
            throw new HandlerException("The ColorScale (id = \"" + idAttr.getValue() + "\") has a " + USE_GRADIENT_ATTRIBUTE + " attribute that cannot be parsed: \"" + useGradAttr.getValue() + "\" because: " + e.getMessage());
         }
      }
      
      // we need to make sure there is at least one <Range> element
      List<Element> colorRangeElems = elem.getChildren(COLORRANGE_ELEMENT);
      // Checked before labels and min/max are parsed, so a scale with no Range children fails here
      // first.
      if (colorRangeElems.size()==0)
         throw new HandlerException("The ColorScale (id = \"" + idAttr.getValue() + "\") requires one or more <" + COLORRANGE_ELEMENT + "> elements. ");
      
      Attribute rangeLabelsAttr = elem.getAttribute(RANGE_LABELS_ATTRIBUTE);
      String[] labels = null;
      if (rangeLabelsAttr != null)
      {
         // a sentinel entry keeps trailing empty labels from being dropped by split()
         String rawLabels = rangeLabelsAttr.getValue() + RANGE_LABELS_XML_DELIMETER + "s";
         // Worked example: labels="a,b,," becomes "a,b,,,s", which splits into a, b, empty, empty,
         // s. Dropping the last entry leaves four labels. An empty attribute becomes ",s" and
         // yields one empty label. Commas always separate labels, and the count need not match the
         // number of Range elements.
         String[] paddedLabels = rawLabels.split(RANGE_LABELS_XML_DELIMETER);
         labels = new String[paddedLabels.length - 1];
         System.arraycopy(paddedLabels, 0, labels, 0, paddedLabels.length - 1);         
      }
      
      Attribute unitAttr = elem.getAttribute(UNIT_ATTRIBUTE);
      // An empty unitLabel is treated like an absent one, and the unit label stays unset.
      if (unitAttr != null && !unitAttr.getValue().equals(""))
      {
         String unit = unitAttr.getValue();
         cs.setUnitLabel(unit);  
      }
      
  
      
      Attribute minAttr = elem.getAttribute(MIN_ATTRIBUTE);
      Attribute maxAttr = elem.getAttribute(MAX_ATTRIBUTE);
      Double min = null;
      Double max = null;
      
      // Both attributes must be present for min/max style. With only one, min and max stay null
      // and every Range must carry its own bounds. A value that fails to parse throws rather than
      // falling back to that style.
      if (minAttr != null && maxAttr != null)
      {
         try
         {
            min = minAttr.getDoubleValue();
            max = maxAttr.getDoubleValue();
         }
         catch (org.jdom.DataConversionException e)
         {
           throw new HandlerException("The ColorScale (id = \"" + idAttr.getValue() + "\") has a " + MIN_ATTRIBUTE + " or " + MAX_ATTRIBUTE + " that couldn't be parsed. ");
         }

      }

      // now handle the categories...
      List<Element> categElems = elem.getChildren(CATEGORY_ELEMENT);
      // JDOM gives an empty list when there are no Category children, so the loop runs zero times
      // and empty arrays are still set on the scale.
      if (categElems != null)
      {
         String[] categoryLabels = new String[categElems.size()];
         DoubleRange[] categoryRanges = new DoubleRange[categElems.size()];
         
         int count = 0;
         for (Iterator<Element> categElemIter = categElems.iterator(); categElemIter.hasNext(); )
         {
            Element categElem = categElemIter.next();
            String categName = "";
            try
            {
               // A missing name attribute makes getAttribute return null, and the
               // NullPointerException this causes is turned into the error below.
               categName = categElem.getAttribute(CATEGORY_NAME_ATTRIBUTE).getValue();
            }
            catch(NullPointerException e)
            {
               throw new HandlerException("The ColorScale (id = \"" + idAttr.getValue() + "\") has a <" + CATEGORY_ELEMENT + "> element that requires a \"" + CATEGORY_NAME_ATTRIBUTE + "\" attribute. ");
            }
            
            double minValue, maxValue;
            try
            {
               // A missing min or max also surfaces as a NullPointerException, while present but
               // non-numeric values raise DataConversionException; each case gets its own message.
               minValue = categElem.getAttribute(CATEGORY_MIN_VALUE_ATTRIBUTE).getDoubleValue();
               maxValue = categElem.getAttribute(CATEGORY_MAX_VALUE_ATTRIBUTE).getDoubleValue();
            }
            catch(org.jdom.DataConversionException e)
            {
               throw new HandlerException("The ColorScale (id = \"" + idAttr.getValue() + "\") has a Category element with a " + CATEGORY_MIN_VALUE_ATTRIBUTE + " or " + CATEGORY_MAX_VALUE_ATTRIBUTE + " that couldn't be parsed. ");
            }
            catch(NullPointerException e)
            {
               throw new HandlerException("The ColorScale (id = \"" + idAttr.getValue() + "\") has a <" + CATEGORY_ELEMENT + "> element that requires \"" + CATEGORY_MIN_VALUE_ATTRIBUTE + "\" and \"" + CATEGORY_MAX_VALUE_ATTRIBUTE + "\" attributes. ");
            }
            
            // Labels and ranges share the index count, which keeps each category's name and bounds
            // aligned in document order.
            categoryLabels[count] = categName;
            categoryRanges[count] = new DoubleRange(minValue, maxValue);
            
            count++;
         } // end for all categories within this ColorScale ...
         
         cs.setCategoryLabels(categoryLabels);
         cs.setCategoryRanges(categoryRanges);
         
      } // end if categElems != null

      // Ranges are built last and receive the labels array, which is null when the scale has no
      // labels attribute.
      buildRanges(cs, colorRangeElems, labels, min, max);
      
      //add the color scale to the internal list
      _colorscales.add(cs);

      return cs;
   }

   /**
    * Builds one color and one bound per Range element in document order and hands them to the
    * ColorScale through rescale. In min/max style the Range min and max attributes are neither
    * required nor read, and the bounds are read back from cs.getRanges() after rescale. Labels and
    * the search order are applied only after rescale.
    */
   private void buildRanges(ColorScale cs, List<Element> colorRangeElems, String[] labels, Double min, Double max)
   throws HandlerException
   {  
      Color[] colors = new Color[colorRangeElems.size()];
      DoubleRange[] ranges = new DoubleRange[colorRangeElems.size()];
      
      boolean foundLabel = false;

      // if labels were not specified to the <ColorScale> element we'll gather them here
      boolean labels_specified = true;
      // With no scale-level labels, a new array with one entry per Range is filled from each
      // Range's label attribute, using an empty string where the attribute is absent.
      if (labels == null)
      {
         labels_specified = false;
         labels = new String[colorRangeElems.size()];
      }

      boolean isMinMaxStyle = min != null && max != null;
      
      // first build the color ranges
      for(int i = 0; i < colorRangeElems.size(); i++)
      {
         Element rangeElem = colorRangeElems.get(i);
         
         Attribute minAttr = rangeElem.getAttribute(COLORRANGE_MIN_VALUE_ATTRIBUTE);
         // Bounds are required only in ColorValue style; a color is required in both styles.
         if(minAttr == null && !isMinMaxStyle)
            throw new HandlerException("The ColorScale (id = \"" + cs.getId() + "\") has a <"
               + COLORRANGE_ELEMENT + "> element that requires a \"" + COLORRANGE_MIN_VALUE_ATTRIBUTE + "\" attribute. ");

         Attribute maxAttr = rangeElem.getAttribute(COLORRANGE_MAX_VALUE_ATTRIBUTE);
         if(maxAttr == null && !isMinMaxStyle)
            throw new HandlerException("The ColorScale (id = \"" + cs.getId() + "\") has a <"
               + COLORRANGE_ELEMENT + "> element that requires a \"" + COLORRANGE_MAX_VALUE_ATTRIBUTE + "\" attribute. ");
         
         Attribute colorAttr = rangeElem.getAttribute(COLOR_ATTRIBUTE);
         if(colorAttr == null)
            throw new HandlerException("The ColorScale (id = \"" + cs.getId() + "\") has a <"
               + COLORRANGE_ELEMENT + "> element that requires a \"" + COLOR_ATTRIBUTE + "\" attribute. ");
         
         // Any failure while reading the two bounds, including a non-numeric value, becomes one
         // HandlerException whose message names both attributes.
         if(!isMinMaxStyle)
         {
            try
            {
               DoubleRange range = new DoubleRange(minAttr.getDoubleValue(), maxAttr.getDoubleValue());
               ranges[i] = range;
            }
            catch(Exception e)
            {
               throw new HandlerException("The ColorScale (id = \"" + cs.getId() + "\") has a <"
                  + COLORRANGE_ELEMENT + "> element that has an invalid value for one of its "
                  + COLORRANGE_MIN_VALUE_ATTRIBUTE + " or " + COLORRANGE_MAX_VALUE_ATTRIBUTE + " values");
            }
         }
         
         
         Color color = null;
         try
         {
            color = ColorParser.parseColor(colorAttr.getValue());
         }
         catch(Exception e)
         {
            throw new HandlerException("The ColorScale (id = \"" + cs.getId() + "\") has a <"
               + COLORRANGE_ELEMENT + "> element that has an unparseable color \"" + colorAttr.getValue()
               + "\" because: " + e.getMessage());
         }
         colors[i] = color;
         
         Attribute labelAttr = rangeElem.getAttribute(LABEL_ATTRIBUTE);
 
         // When the scale supplied labels, Range label attributes are not read at all.
         if (!labels_specified)
         {
            labels[i] = "";
            if (labelAttr != null)
            {
               // foundLabel records that at least one Range had a label. If none did,
               // setRangeLabels is never called.
               foundLabel = true;
               labels[i] = labelAttr.getValue();
            }
         }         
      }

      // now that the colors ranges have been gathered we can set them in the ColorScale
      if (isMinMaxStyle)
      {
         // rescale computes the bounds from min and max, so ranges is refreshed from the scale and
         // the descending check below sees the computed values.
         cs.rescale(colors, min.doubleValue(), max.doubleValue());
         ranges = cs.getRanges();
      }
      else
         cs.rescale(colors,ranges);

      
      // Scale-level labels are set even when their count differs from the number of ranges;
      // getStateXml allows for a shorter array.
      if (foundLabel || labels_specified)
      {  
         cs.setRangeLabels(labels);
      }
      
      // if the first range starts above the end of the last range (descending order),
      // we set the searchOrderFirstToLast property to true to get the right range.
      if (ranges.length > 1 && ranges[0].getStart() > ranges[ranges.length - 1].getEnd())
      {
         // Example: for ranges 30-40, 20-30 and 10-20, the first start of 30 is above the last end
         // of 20, so searching runs first to last. Ascending ranges 0-10 and 10-20 give 0 > 20,
         // which is false. A single range never sets this.
         cs.setSearchOrderFirstToLast(true);
      }
   }

   
   /**
    * Serializes every scale in _colorscales as ColorScale XML, separated by blank lines. Ranges
    * are always written with explicit min and max. The scale-level min, max and labels attributes
    * are never written, so a min/max-style scale is written in ColorValue style with its computed
    * bounds and per-Range labels. The gradient attribute is always written, axis and unit labels
    * only when non-empty, and the missing and bad colors only when set.
    */
   @Override
   public String getStateXml()
   {
      StringBuilder builder = new StringBuilder();
      
      // loop over each colorscale
      for(ColorScale colorscale : _colorscales)
      {
         StringBuilder cb = new StringBuilder();
         cb.append("<" + COLORSCALE_ELEMENT + " ");
         
         String id = colorscale.getId();
         String label = colorscale.getAxisLabel(); 
         String unitLabel = colorscale.getUnitLabel();
         Color missingColor = (Color) colorscale.getMissingValueColor();
         Color badColor = (Color) colorscale.getBadValueColor();
         
         cb.append(COLORSCALE_ID_ATTRIBUTE + "=\"" + escapeAttr(id) + "\" ");
         if(label != null && !label.equals(""))
            cb.append(AXIS_LABEL_ATTRIBUTE + "=\"" + escapeAttr(label) + "\" ");
         if(unitLabel != null && !unitLabel.equals(""))
            cb.append(UNIT_ATTRIBUTE + "=\"" + escapeAttr(unitLabel) + "\" ");
         
         if(missingColor != null)
            cb.append(MISSING_VALUE_COLOR_ATTRIBUTE + "=\"" + ColorParser.getColorString(missingColor) + "\" ");
         if(badColor != null)
            cb.append(BAD_VALUE_COLOR_ATTRIBUTE + "=\"" + ColorParser.getColorString(badColor) + "\" ");

         String useGradient = colorscale.isGradient() == true ? "true" : "false";
         cb.append(USE_GRADIENT_ATTRIBUTE + "=\"" + useGradient + "\"");
         cb.append(">\n");
         
         
         // output the Ranges first
         for(int i = 0; i < colorscale.getRanges().length; i++)
         {
            Color color = colorscale.getColors()[i];
            DoubleRange range = colorscale.getRanges()[i];
            // Range labels may be absent, or shorter than the ranges when they came from the
            // labels attribute; an index past the end simply gets no label attribute.
            String rangeLabel = (colorscale.getRangeLabels() == null || i >= colorscale.getRangeLabels().length ? 
                                 null : colorscale.getRangeLabels()[i]);
            
            cb.append("  <" + COLORRANGE_ELEMENT + " ");
            // Numeric bounds are written with Java's default double-to-string conversion and,
            // unlike the text labels, are not passed through escapeAttr.
            cb.append(COLORRANGE_MIN_VALUE_ATTRIBUTE + "=\"" + range.getMinValue() + "\" ");
            cb.append(COLORRANGE_MAX_VALUE_ATTRIBUTE + "=\"" + range.getMaxValue() + "\" ");
            cb.append(COLOR_ATTRIBUTE + "=\"" + ColorParser.getColorString(color) + "\" ");
            
            if(rangeLabel != null)
               cb.append(LABEL_ATTRIBUTE + "=\"" + escapeAttr(rangeLabel) + "\" ");
            
            cb.append("/>\n");
         }
         
         // now output any Categories
         if( colorscale.getCategoryLabels() != null )
         {
            // buildColorScale sets category labels and ranges as parallel arrays of equal length,
            // so indexing both by i keeps name and bounds paired.
            for(int i = 0; i < colorscale.getCategoryLabels().length; i++)
            {
               String categoryLabel = colorscale.getCategoryLabels()[i];
               DoubleRange range = colorscale.getCategoryRanges()[i];
               
               cb.append("  <" + CATEGORY_ELEMENT + " ");
               cb.append(CATEGORY_NAME_ATTRIBUTE + "=\"" + escapeAttr(categoryLabel) + "\" ");
               cb.append(CATEGORY_MIN_VALUE_ATTRIBUTE + "=\"" + range.getMinValue() + "\" ");
               cb.append(CATEGORY_MAX_VALUE_ATTRIBUTE + "=\"" + range.getMaxValue() + "\" ");
               
               cb.append("/>\n");
            }

         } // end if output Categories
         
         
         cb.append("</" + COLORSCALE_ELEMENT + ">\n\n");
         
         builder.append(cb.toString());
      } // end for each colorscale
      
      
      return builder.toString();
   }

   // Only the quote is escaped: configs are read through XMLUtils.replaceQuotedCharsWithEntityReferences, which escapes &, <, > and ' itself.
   private static String escapeAttr(String s)
   {
      // Null is returned unchanged, and string concatenation at the call sites would then write it
      // as the text null.
      if(s == null)
         return null;
      return s.replace("\"", "&quot;");
   }

   
   
   
   
   
   
   
   
   
   
   /**
    * Standalone driver. It parses an XML file without validation and with external entities
    * disabled, treats the root element as a ColorScale element, and runs handleElement against a
    * new JAM and config, so errors surface as exceptions without the rest of the application.
    */
   public static void main(String[] args)
   throws Exception
   {
      SAXBuilder builder = new SAXBuilder(false);
      builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
      builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      Document doc = builder.build(new File("/home/jdoe/dev/java/src/edu/lorvalix/rap/jadeite/colorscale2.xml"));
      Element root = doc.getRootElement();
      
      ColorScaleHandler handler = new ColorScaleHandler();
      JAM jam = new JAM();
      JadeiteConfigImpl config = new JadeiteConfigImpl();
      handler.handleElement(root, jam, config);
   }


}
