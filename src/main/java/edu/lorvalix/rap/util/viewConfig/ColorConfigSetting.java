package edu.lorvalix.rap.util.viewConfig;

import java.awt.Color;
import java.util.HashMap;
import java.util.Map;

/**
 * A list ConfigSetting for Colors.
 */
public class ColorConfigSetting extends ListConfigSetting {

    // region Fields
    /**
     * Delimiter used to separate values of an RGB specification.
     */
    public static final String RGB_DELIMITER = ",";

    /** An array of choices for the display of Strings. */
    private static String[] _colors = new String[] { "Black", "Gray", "Brown",
            "Crimson", "Red", "Orange", "Yellow", "Green", "Cyan", "Blue",
            "Pink", "Bright Pink", "White", "Magenta", "Purple", "Silver",
            "Olive", "Navy", "Dark Yellow", "Light Brown" };

    /**
     * A map of the lower-cased color Strings from the _colors array to the
     * corresponding java.awt.Color objects. This allows getColor() to return
     * a Color object for the selected value.
     */
    private static Map<String, Color> _colorObjectMap;

    static {
        // Each entry pairs a _colors index with its Color, so reordering or inserting names in
        // _colors changes which Color a name maps to; the array and these lines must stay in step.
        // Keys are lower-cased, so lookups in getColorForString ignore case: "RED" and "red" both
        // find Color.RED.
        _colorObjectMap = new HashMap<String, Color>();
        _colorObjectMap.put(_colors[0].toLowerCase(), Color.BLACK);
        _colorObjectMap.put(_colors[1].toLowerCase(), Color.GRAY);
        _colorObjectMap.put(_colors[2].toLowerCase(), new Color(102, 51, 0));
        _colorObjectMap.put(_colors[3].toLowerCase(), new Color(140, 0, 0));
        _colorObjectMap.put(_colors[4].toLowerCase(), Color.RED);
        _colorObjectMap.put(_colors[5].toLowerCase(), Color.ORANGE);
        _colorObjectMap.put(_colors[6].toLowerCase(), Color.YELLOW);
        _colorObjectMap.put(_colors[7].toLowerCase(), new Color(0, 155, 0));
        _colorObjectMap.put(_colors[8].toLowerCase(), Color.CYAN);
        _colorObjectMap.put(_colors[9].toLowerCase(), Color.BLUE);
        _colorObjectMap.put(_colors[10].toLowerCase(), Color.PINK);
        // "Bright Pink" gets (255,0,255), the same RGB as Color.MAGENTA used for "Magenta", so the
        // two names yield equal Colors.
        _colorObjectMap.put(_colors[11].toLowerCase(), new Color(255, 0, 255));
        _colorObjectMap.put(_colors[12].toLowerCase(), Color.WHITE);
        _colorObjectMap.put(_colors[13].toLowerCase(), Color.MAGENTA);
        _colorObjectMap.put(_colors[14].toLowerCase(), new Color(128, 0, 128));
        _colorObjectMap.put(_colors[15].toLowerCase(), new Color(192, 192, 192));
        _colorObjectMap.put(_colors[16].toLowerCase(), new Color(128, 128, 0));
        _colorObjectMap.put(_colors[17].toLowerCase(), new Color(0, 0, 128));
        _colorObjectMap.put(_colors[18].toLowerCase(), new Color(192, 192, 0));
        _colorObjectMap.put(_colors[19].toLowerCase(), new Color(145, 111, 78));
    }

    // endregion

    // region Public Methods


    /**
     * Constructor.  Creates a ColorConfigSetting offering the pre-defined colors.
     * @throws ConfigException If the label, value or restriction is not defined.
     */
    public ColorConfigSetting() throws ConfigException {
        // The same array supplies both the ids and the labels, so each color's id is its display
        // name.
        super(_colors, _colors,
              new ListConfigRestriction(ListConfigRestriction.SINGLE_SELECT, true));
        setLabel("Color");
    }

    /**
     * Constructor.  Creates a ColorConfigSetting with an initial color selection.
     * @param colorName name of initial color to select.
     * @throws ConfigException If the label, value or restriction is not defined.
     */
    public ColorConfigSetting(String colorName) throws ConfigException {
        this();
        // setInitialSelectedValue already sets the current selection to the same array; the next
        // call replaces it with a separate one-element array holding the same name. The name is
        // not checked against the color list here.
        setInitialSelectedValue(colorName);
        setSelectedValue(colorName);
    }

    /**
     * Constructor.  Creates a ColorConfigSetting as a copy of a specified ColorConfigSetting.
     * @param other the ColorConfigSetting to copy
     * @throws ConfigException If the label, value or restriction is not defined.
     */
    public ColorConfigSetting(ColorConfigSetting other) throws ConfigException {
    	
    	super(other);
    }

    /**
     * Returns the selected color.
     *
     * @return the Color object indicated by the value of the 'selectedValue'
     *          attribute of this ColorConfigSetting.
     * @throws ConfigException If the selected color String is not in the color map for colors
     *              defined on this ColorConfigSetting.
     */
    public Color getColor() throws ConfigException {
        String selectedValue = getSelectedValue();
        return getColorForString(selectedValue);
    }

    /**
     * Returns the color corresponding to the specified <code>colorStr</code>.
     * The color string is either a comma-separated RGB specification (a red
     * value followed by a comma, a green value followed by a comma, and a
     * blue value with no comma following. For example: <br>
     *
     * <code>255,204,0</code>
     * <p>
     *
     * The color string may alternatively be the name of a pre-defined color.
     *
     * @param colorStr the color to parse, specified either as an RGB
     *   specification (e.g. <code>255,204,0</code>) or as the name of a
     *   pre-defined color like 'red'
     * @return the newly-created Color as specified by <code>colorStr</code>.
     * @throws ConfigException if the specified color String could not be successfully
     *   parsed as either an RGB specification or as the name of a pre-defined
     *   color.
     */
    public static Color getColorForString(String colorStr)
            throws ConfigException {
        // split drops trailing empty strings, so "1,2,3," still has three parts and parses. A
        // string with no comma gives one part and goes to the name lookup. A null colorStr throws
        // NullPointerException.
        String[] split = colorStr.split(RGB_DELIMITER);
        if (split.length > 1) {
            if (split.length != 3) {
                throw new ConfigException(
                        "Expected color specification of the form: "
                                + "RED,GREEN,BLUE");
            }
            // Parts are not trimmed, so "255, 204, 0" fails to parse. Numbers outside the short
            // range become a ConfigException. Numbers that parse but fall outside 0-255 reach the
            // Color constructor, which throws IllegalArgumentException unwrapped.
            try {
                return new Color(Short.parseShort(split[0]), Short
                        .parseShort(split[1]), Short.parseShort(split[2]));
            } catch (NumberFormatException e) {
                throw new ConfigException("Could not parse RGB values from '"
                        + colorStr + "'", e);
            }
        } else {
            Color color = _colorObjectMap.get(colorStr.toLowerCase());
            if (color == null) {
                throw new ConfigException("Color named '" + colorStr
                        + "' not found");
            }
            return color;
        }
    }

    /**
     * Returns an RGB String specification for the specified 'c'.
     *
     * @param c the Color for which to return the RGB specification
     * @return an RGB String specification (<redValue>,<greenValue>,<blueValue>)
     *              for the specified 'c'.
     */
    public static String getRGBStringForColor(Color c) {
        // Alpha is dropped. The output uses RGB_DELIMITER with no spaces so that getColorForString
        // can parse it back; Color.ORANGE gives "255,200,0".
        return c.getRed() + RGB_DELIMITER + c.getGreen() + RGB_DELIMITER
                + c.getBlue();
    }

    // endregion

    // region Implementation of Object Interface Methods

    /**
     * Creates and returns a copy of this ColorConfigSetting
     *
     * @return a clone of this ColorConfigSetting
     */
    public Object clone() {
    	// Returns null if the copy constructor throws; the exception is only printed.
    	ColorConfigSetting clonedCS = null;
    	try {
    		clonedCS = new ColorConfigSetting(this);
    	} catch (ConfigException ce) {
    		ce.printStackTrace();
    	}
		return clonedCS;
    }

    // endregion

}
