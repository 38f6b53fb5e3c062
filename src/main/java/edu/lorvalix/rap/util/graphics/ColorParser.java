package edu.lorvalix.rap.util.graphics;

import java.awt.Color;
import java.text.ParseException;

public class ColorParser {
    /**
     * Convert a color specified in several possible formats to a java.awt.Color.  If the first string begins with a "#", then a string
     * of length 6 will be read in as a hexadecimal color in the form XXXXXX, where each X is a hexadecimal number corresponding to the
     * red, green, or blue values.  If the string contains "," then a normal RGB string (e.g. 0,255,0) will be read in and interpreted.
     * Otherwise, the string will be interpreted as an X11 color, and a Color created if possible.
     *
     * @param value A String representing a color
     *
     * @return The Color that was specified
     *
     * @exception Throws ParseException if an error occurs
     */
    public static Color parseColor(String value) throws ParseException {
        Color myColor;

        // Trimming first means surrounding whitespace does not break the prefix or length checks.
        // A null value fails here with NullPointerException.
        value = value.trim();

        if (value.startsWith("#")) {
            // Hex color
            value = value.substring(1, value.length());
            // Exactly six digits must follow "#". Three-digit and eight-digit alpha forms are
            // rejected.
            if (value.length() != 6) {
                throw new ParseException("Invalid hex value for color \"" + value + "\"", 0);
            }
            String hexValue = value.substring(0, 2);
            try {
                int red = Integer.parseInt(hexValue, 16);
                hexValue = value.substring(2, 4);
                int green = Integer.parseInt(hexValue, 16);
                hexValue = value.substring(4, 6);
                int blue = Integer.parseInt(hexValue, 16);
                myColor = new Color(red, green, blue);
            } catch (NumberFormatException e) {
                throw new ParseException("Could not parse color from hex value \"" + value, 0);
            }


        } else if (value.indexOf(",") >= 0) {
            // RGB string
            String[] split = value.split(",");
            // Only the first three fields are read and extras are ignored. Missing fields, spaces
            // around numbers and values outside 0..255 all become a ParseException.
            try {
                myColor = new Color(Integer.parseInt(split[0]),
                        Integer.parseInt(split[1]),
                        Integer.parseInt(split[2]));
            } catch (Exception e) {
                throw new ParseException("Could not parse color from RGB value \"" +
                        value + "\". Must be in the form color=\"[0..255],[0..255],[0..255]\".", 0);
            }
        } else {
            // Native Color
            myColor = XColors.getColor(value);
            // A null result is treated as an unknown color name.
            if (myColor == null)
                throw new ParseException("Invalid X11 color name for color \"" + value + "\"", 0);
        }

        return myColor;
    }

    /**
     * Get a String representing the Color given in hex format: i.e., "#FF0000".
     *
     * @param color Color to represent in a String
     *
     * @return A String
     */
    public static String getColorString(Color color) {
        // Get the color's RGB value as a hex string, with the alpha forced to FF so it is always 8 digits long
        String hexString = Integer.toHexString(color.getRGB() | 0xFF000000);
        // Strip of the "alpha" part of the color hex string
        hexString = hexString.substring(2, hexString.length());
        // Return the color as hex, starting with a pound symbol
        return "#" + hexString.toUpperCase();
    }
}
