/*
 * Formats doubles with a supplied DecimalFormat, except that the sentinel DS_NAN_DOUBLE_VALUE
 * prints as "Nil".
 */
package edu.lorvalix.rap.jade.model.data;

import java.text.DecimalFormat;

public class DecimalFormatter
   extends ValueFormatter
{
   public static final int DS_NAN_VALUE = 0x40000;
   public static final double DS_NAN_DOUBLE_VALUE = (double) DS_NAN_VALUE;

   private DecimalFormat _format;

   public DecimalFormatter(DecimalFormat myFormat)
   {
      _format = myFormat;
   }

   public String formatValue(double value)
   {
      if (isNaNValue(value))
         {
         return "Nil";
      }
      else {
         return _format.format(value);
      }
   }

   public static boolean isNaNValue(double value)
   {
      boolean isNaNValue = false;

      // Only values exactly equal to the sentinel match. Double.NaN does not, and it goes to the
      // DecimalFormat.
      if (value == DS_NAN_DOUBLE_VALUE) {
         isNaNValue = true;
      }

      return isNaNValue;
   }

}
