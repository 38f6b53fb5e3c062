package edu.lorvalix.rap.util.math;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.logging.Logger;

public class Rounding {

    private static final Logger _log = Logger.getLogger( Rounding.class.getName() );

    public static final String EMPTY_STRING = "";
    public static final String DOT = ".";

    private static final String DEC_FORMAT_PREFIX = "0" + DOT;
    private static final String POUND = "#";
    private static final String DEC_FORMAT_SUFFIX = "E0";

    /**
     * With place <= 0 the value is rounded half away from zero to an int, so -2.5 gives "-3".
     * Magnitudes beyond int range saturate.
     */
    public static String toString(double d, int place) {
        if (place <= 0) {
            return("" + (int) (d+(d>0?0.5:-0.5)) );
        }

        String s="";
        // The sign is emitted separately so the rest works on the magnitude.
        if (d < 0) {
            s+="-";
            d = -d;
        }
        // Adding half a unit in the last place makes the later truncation round. For example,
        // 1.234 with place 2 becomes 1.239.
        d = d + 0.5*Math.pow(10, -place);
        if (d >= 1) {
            // Get the the numbers before the decimal
            int i = (int) d;
            s+=i;
            d-=i;
        } else {
            s+="0";
        }

        if (d >= 0) {
            s+= ".";
            // Add one to get the extra decimal place, to be chopped off.
            d++;
            // The leading 1 keeps leading zeros in the fraction. For example, 0.239 becomes 1.239,
            // then 123, and dropping the "1" leaves "23", so 1.234 gives "1.23".
            String f = ""+(int)(d*Math.pow(10, place));
            s+=f.substring(1);
        }
        return s;
    }

    // This attempts to find the best format to show a number within a
    // "charCount" bounds and/or "sciNotation" notation or not.
    public static String toSizedString(double value, int charCount, boolean sciNotation) {

        // NaN yields an empty string.
        if (Double.isNaN(value)) return EMPTY_STRING;

        // Rounding first keeps float noise such as ...0000001 from lengthening the text.
        if (Math.abs(value) * Math.pow(10, charCount) < Long.MAX_VALUE) value = roundDecimal(value, charCount);

        String display = String.valueOf(value);
        if (display.length() <= charCount) {

            return display;
        }

        // Double.toString switches to E notation for magnitudes of 1e7 or more and below 1e-3.
        // Such values are always formatted as scientific.
        if (display.indexOf("E") != -1) {

            // Sci notation already, keep it.
            sciNotation = true;
        }

        if (sciNotation) {
            // Create the format string
            StringBuffer formatStringBuf = new StringBuffer(DEC_FORMAT_PREFIX);
            // Characters are reserved for the leading digit, the point, "E" and one exponent
            // digit, plus any minus sign. The remainder become optional digits, so charCount 8 for
            // 12345678.9 gives "0.####E0".
            int adjustment = value < 0 ? 5 : 4; // [0-9]{1}.[#]{0,}[E]{1}"
            if (Math.abs(value) < 1)
                adjustment++; // negative Power, throws off adjustment
            for(int i=0; i < charCount - adjustment; i++) {
                formatStringBuf.append(POUND);
            }

            formatStringBuf.append(DEC_FORMAT_SUFFIX);
            DecimalFormat formatter = new DecimalFormat(formatStringBuf.toString());
            return formatter.format(value);
        }

        // cast the value to a string.
        String valueStr = Double.toString(value);

        // capture digits before the decimal
        int digitsBeforeDecimal = valueStr.split("\\"+DOT)[0].length();

        // an easy check to see if we can even represent this value in
        // the desired number of charCounts
        if (charCount < digitsBeforeDecimal) {

            // Retry with enough characters for the digits before the decimal
            return toSizedString(value, digitsBeforeDecimal, sciNotation);
        }

        // make sure we really HAVE a decimal before we muck with it.
        int decimalIndex = valueStr.indexOf(DOT);
        // If digits fit after the point, the value is rounded to them. For example, "12.3456" with
        // charCount 5 gives 2 places, which is "12.35".
        if ((decimalIndex != -1) && (decimalIndex+1 < charCount)) {  // there is at least one character after the decimal
            display = toString(value, charCount - decimalIndex - 1);
        } else {
            // there is no decimal, or there's nothing after it, we want to
            // return the most sensible digit possible.
            valueStr = valueStr.substring(0,charCount);
            // The text is cut to charCount characters and what is left is rounded to a whole
            // number.
            long roundedNumber = Math.round(Double.parseDouble(valueStr));
            display = Long.toString(roundedNumber);
        }

        return display;
    }
    
    public static double scale(double  val, Integer sigFigs) {
      if(sigFigs == null) {
          // A null sigFigs means 3, which is passed to roundDecimal as places.
          sigFigs = new Integer(3); // use a fixed precision 
      }
        return roundDecimal(val, sigFigs);
    }

    public static double roundDecimal (double val, int places) {

        Character decimalChar = new Character('.');
        Character zeroChar = new Character('0');

        // work on the plain decimal form of the value's magnitude, without
        // a sign or scientific notation.
        String valStr = removeSciNotation(Math.abs(val));

        // loop through the string.  when the index is after a dot,
        // increment places until it hits the first character.  Do
        // this by setting a flag.
        boolean pastDecimal = false;

        // iterate through the string until we hit a significant digit (non-zero)
        // we do NOT want to iterate through just the decimal part, or we may
        // end up with silly numbers like 0.0000 or -94.00000
        for (int i = 0; i < valStr.length(); i++) {

            char thisChar = valStr.charAt(i);
            // Comparing a char with a Character unboxes it, so this is a plain char comparison.
            if (thisChar == decimalChar) pastDecimal = true;
            else if ((pastDecimal == false) && (!(thisChar == zeroChar))) {

                // The first non-'0' character before the point ends the scan. places therefore
                // grows only for values whose text starts with zeros: 0.00123 with places 2
                // becomes 4, which gives 0.0012.
                break; // a significant digit before the decimal
            } else if (pastDecimal) {
                if (!(thisChar == zeroChar)) {
                    break; // we ran into a significant digit
                } else {
                    places++; // we need to round farther down for a digit to appear
                }
            }
        }

        return round(val, places);
    }

    public static double round (double val, int places) {
        long tmp;
        // places must be 0 or more, and val*10^places must fit in a long, since the pow cast and
        // Math.round saturate. For example, 3.14159 with places 2 gives 314 and then 3.14.
        long factor = (long) Math.pow(10,places);
        val = val * factor;

        // round the scaled value to the nearest whole number
        tmp = Math.round(val);

        // scale back down to the requested number of places
        return (double)tmp/factor;
    }

    public static float round (float val, int places) {
        return (float) round((double)val, places);
    }

    public static int numSignificantFigures(String num) {

        // This returns BigDecimal's scale, the number of digits after the point: "12.340" gives 3
        // and "1.2E3" gives -2. Non-numeric text throws NumberFormatException.
        BigDecimal bigDecimal = new BigDecimal(num);

        return bigDecimal.scale();
    }

    public static String removeInsignificantZeros(String num) {

        int decimalIndex = num.indexOf(DOT);
        if (decimalIndex == -1)
            return num; // no decimal, short circuit test.

        int curIndex = num.length() -1; // start at the last index

        // Trailing zeros after the point are stripped, then the bare point: "12.500" gives "12.5"
        // and "7.00" gives "7". The loop never passes the point.
        while (num.charAt(curIndex) == '0' && curIndex > decimalIndex) {
            curIndex--;
        }

        if (num.charAt(curIndex) == '.') {
            curIndex--;  // dropping the radix point.
        }

        return num.substring(0,curIndex + 1);
    }

    public static String removeSciNotation(double value) {

        String valueStr = String.valueOf(value);

        int Eindex = valueStr.indexOf("E");
        if (Eindex == -1)
            return valueStr; // No scientific notation, just move on.
        if (value < 0)
            return "-" + removeSciNotation(-value); // the sign is no digit: work on the magnitude

        String exponentStr = valueStr.substring(Eindex+1); // everything after the E
        int exponent = Integer.parseInt(exponentStr);

        // lets drop the exponent specific pieces of this valueStr
        valueStr = valueStr.substring(0,Eindex);

        // we need to work on the String, you can't just add or subtract trailing zeros.
        int decimalIndex = valueStr.indexOf(DOT);
        // decimalIndex is the location of the decimal point, or -1 if there is no decimal.

        // where we would normally place the decimal point
        int newDecimalIndex;

        // For example, "1.5E-5" has the point at 1 and exponent -5, so the point moves to -4 over
        // the digits "15". "1.234E10" moves it to 11 over "1234".
        newDecimalIndex = decimalIndex + exponent;

        if (decimalIndex > -1) {  // there IS a decimal.

            valueStr = valueStr.substring(0,decimalIndex) + valueStr.substring(decimalIndex+1);
        }

        // rebuild a new string from the digits.
        char[] valueChars = valueStr.toCharArray();

        // where to start pulling, and where to
        // stop.
        int start = (newDecimalIndex > 0 ? 0 : newDecimalIndex);
        // start can be negative on purpose; out-of-range indices below are turned into zeros by
        // the catch.
        int end = (newDecimalIndex > 0 ? newDecimalIndex : valueChars.length);

        StringBuffer buf = new StringBuffer();

        for (int i = start; i < end; i ++) {
            // catch outside string array complaints, and replace with 0s
            try {
                // Each out-of-range index emits '0', and the first one also emits the leading
                // "0.". So "1.5E-5" gives "0.000015" and "1.234E10" gives "12340000000".
                buf.append(valueChars[i]);
            } catch (IndexOutOfBoundsException iob) {
                if (i == start) buf.append("0.");
                buf.append("0");
            }
        }
        return buf.toString();
    }

    /**
     * Method that subtracts one number from another and rounds the
     * result to "numDecimalPlaces" places to the right of the
     * decimal point. <BR>
     *
     * @param minuend -- number to subtract from
     * @param  subtrahend -- number to subtract
     * @return minuend - subtrahend to "numDecimalPlaces" places to the right of the
     * decimal point.
     * @see java.math.BigDecimal
     * */
    public static double subtractPrecisely(double minuend, double subtrahend,
                                           int numDecimalPlaces ) {

        // Create BigDecimals based on the passed in doubles, shifted by the
        // passed in number of decimal places
        BigDecimal minuendBig = new BigDecimal(minuend).movePointRight(numDecimalPlaces);

        // new BigDecimal(double) keeps the exact binary value, so 0.1 carries a tiny excess; rint
        // on the shifted difference absorbs it.
        BigDecimal subtrahendBig = new BigDecimal(subtrahend).movePointRight(numDecimalPlaces);

        // difference of the shifted values
        double diff = minuendBig.subtract(subtrahendBig).doubleValue();

        // round off to the nearest whole
        BigDecimal roundedDiff = new BigDecimal(Math.rint(diff)).movePointLeft(numDecimalPlaces);

        // For example, 0.3 - 0.1 with 1 place gives about 2 after shifting, rint gives 2, and
        // shifting back gives 0.2.
        return roundedDiff.doubleValue();
    }

    /**
     * Method that subtracts one Double from another, rounding the result to
     * the larger number of decimal places shown by either value.
     *
     * @param minuend -- number to subtract from
     * @param  subtrahend -- number to subtract
     * @return minuend - subtrahend
     * @see java.math.BigDecimal
     * */
    public static double subtractPrecisely(Double minuend, Double subtrahend) {

        //Use string formatting to find the number of decimal places for each
        //number.  Use the largest number of decimal places between the two
        String minuendStr = minuend.toString();
        // This counts the decimal places of Double.toString's text: "2.25" gives 2, "3.0" gives 1
        // and "1.5E-4" gives 5. Null arguments throw.
        int minuendPrec = numSignificantFigures(minuendStr);
        String subtrahendStr = subtrahend.toString();
        int subtrahendPrec = numSignificantFigures(subtrahendStr);
        // The larger count wins, so 2.25 - 1.1 is rounded to 2 places, which gives 1.15.
        int numDecimalPlaces = (minuendPrec > subtrahendPrec) ? minuendPrec : subtrahendPrec;

        return subtractPrecisely(minuend.doubleValue(), subtrahend.doubleValue(), numDecimalPlaces);
    } // end subtractPrecisely()
}
