/*
 * Builds the tooltip text for one skew-T data point: a header naming the sounding's location, then
 * pressure, temperature, dewpoint, wind speed and wind direction, one per line. SoundingRenderer
 * attaches one shared instance of it to every on-screen point it draws. The default constructor
 * fixes the font and the header and body colors used for those tooltips.
 */
package edu.lorvalix.rap.jade.view.skewT;

import edu.lorvalix.rap.jade.view.renderer.ToolTipRendererTextImpl;
import edu.lorvalix.rap.util.math.Rounding;
import edu.lorvalix.rap.util.transfer.CopySettings;

import java.awt.Color;
import java.awt.Font;
import java.util.logging.Logger;

public class SkewTToolTipRenderer extends ToolTipRendererTextImpl
{
   // ***************************************************************************
   // Private Static Members
   // ***************************************************************************

   private static final Logger _log = Logger.getLogger(SkewTToolTipRenderer.class.getName());
   private static final Font DEFAULT_FONT = new Font("Dialog", Font.PLAIN, 14);
   private static final Color HEADER_COLOR = new Color(196, 196, 241);
   private static final Color BODY_COLOR = new Color(204, 204, 204);

   // ***************************************************************************
   // Public Methods
   // ***************************************************************************

   public SkewTToolTipRenderer()
   {
      super(DEFAULT_FONT);
      // Only the default constructor sets these colors; the constructor that takes a font keeps
      // whatever colors the superclass starts with.
      setBodyColor(BODY_COLOR);
      setHeaderColor(HEADER_COLOR);
   }

   public SkewTToolTipRenderer(Font font)
   {
      super(font);
   }

   // ***************************************************************************
   // Overridden RapObject Methods
   // ***************************************************************************

   public Object copy(CopySettings copySettings) throws Exception
   {
      SkewTToolTipRenderer copy = (SkewTToolTipRenderer) super.copy(copySettings);

      // The colors are set explicitly after the superclass copy so that the copy matches this
      // instance's current header and body colors.
      copy.setBodyColor(getBodyColor());
      copy.setHeaderColor(getHeaderColor());
      return copy;
   }

   public String getToolTipText(Object objectToRender)
   {
      // Anything other than a SkewTDataPoint, null included, gets an explanatory message back
      // instead of point data, naming the class it received.
      if((objectToRender == null) || (objectToRender instanceof SkewTDataPoint == false))
      {
         return ("SkewTToolTipRenderer can only render SkewTDataPoint objects." + "\nHowever, it received a "
             + (objectToRender == null ? "null." : objectToRender.getClass().getName()));
      }
      SkewTDataPoint skewTDataPoint = (SkewTDataPoint) objectToRender;

      // Falls back to the generic header when the point has no sounding or no location, or when
      // the location's reference label is empty.
      String header = "Sounding";
      if ( (skewTDataPoint._sounding != null) &&
          (skewTDataPoint._sounding.getLocation() != null) &&
          (!(skewTDataPoint._sounding.getLocation().getRefLabel().equals(""))) )
      {
        header = skewTDataPoint._sounding.getLocation().getRefLabel();
      }

      String tempString = " Temperature = ";
      String dewpString = " Dewpoint = ";
      String speedString = " Speed = ";
      String dirString = " Dir = ";
      // Each value line ends with the platform line separator, so the text breaks into one line
      // per quantity.
      String lineBreak = System.getProperty("line.separator");

      // -9999.0 marks missing data
      if (skewTDataPoint._temperature != -9999.0 &&
          !Double.isNaN(skewTDataPoint._temperature))
      {
        tempString += Rounding.toString(skewTDataPoint._temperature, 2) +
            " C" + lineBreak;
      }
      else
      {
        tempString += "N/A" + lineBreak;
      }
      if (skewTDataPoint._dewpoint != -9999.0 &&
          !Double.isNaN(skewTDataPoint._dewpoint))
      {
        dewpString += Rounding.toString(skewTDataPoint._dewpoint, 2) +
            " C" + lineBreak;
      }
      else
      {
        dewpString += "N/A" + lineBreak;
      }
      // Speed and direction both need both wind components, so a missing U or V turns both lines
      // into N/A.
      if (skewTDataPoint._windU != -9999.0 &&
          skewTDataPoint._windV != -9999.0 &&
          !Double.isNaN(skewTDataPoint._windU) &&
          !Double.isNaN(skewTDataPoint._windV))
      {
        speedString += Rounding.toString(skewTDataPoint.getWindSpeed(), 2) +
            " m/s" + lineBreak;
        dirString += Rounding.toString(skewTDataPoint.getWindDir(), 2) +
            " deg" + lineBreak;
      }
      else
      {
        speedString += "N/A" + lineBreak;
        dirString += "N/A" + lineBreak;
      }

      // Pressure is printed with no missing-value test; the order is header, pressure,
      // temperature, dewpoint, speed, direction.
      return (header +
              lineBreak +
              "Pressure = " + Rounding.toString(skewTDataPoint._pressure, 2) + " mb" +
              lineBreak +
              tempString +
              dewpString +
              speedString +
              dirString);
   }

}
