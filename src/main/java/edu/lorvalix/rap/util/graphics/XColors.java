/*
 * Builds a fixed table from color names to opaque java.awt.Color values and answers name lookups
 * against it. The static initializer creates one shared HashMap and fills it through
 * populateColorMap when the class is first initialized, so the static accessors need no setup
 * call. getColor and contains read that map by exact, case-sensitive key, while
 * getColorNameToColorMap hands out the same map object itself. Names come as several spellings of
 * one color, numbered shades 1 to 4, and a gray ramp from 0 to 100, with each spelling stored as
 * its own key.
 */
package edu.lorvalix.rap.util.graphics;

import java.awt.Color;
import java.util.HashMap;
import java.util.Map;

/**
 * Lookup table of XWindow color names and their java.awt.Color values.
 *
 */
public class XColors {
    
    /**
     * Shared by all the static methods. It is declared without an initializer and stays null until
     * the static block below assigns it, so nothing in the class may read it before that block has
     * run. Keys are exact strings such as "ghost white" or "GhostWhite". Values are built with the
     * three-int RGB constructor, so each Color is fully opaque, with alpha 255.
     */
    private static Map <String, Color> _colorNameToColorMap;
    
    static {
        // The map must exist before populateColorMap runs, because every put in that method
        // dereferences this field. Swapping the two statements would throw a NullPointerException
        // inside the initializer. That surfaces as an ExceptionInInitializerError and leaves the
        // class unusable for the rest of the run. A plain HashMap keeps no insertion order, so
        // iterating the returned map yields names in hash order, not in the order of the put
        // calls.
        _colorNameToColorMap = new HashMap<String, Color>();
        
        // Runs once, when the JVM initializes the class, which happens on the first call to one of
        // its static methods. An exception thrown while filling the table aborts initialization in
        // the same way as a missing map. For example, the Color constructor rejects a component
        // outside 0 to 255 with an IllegalArgumentException. Edits to the table are therefore
        // checked the moment the class is first touched, not when a particular name is looked up.
        populateColorMap();
    }
    
    /**
     * Returns the map that holds XWindow colors
     * and their corresponding java.awt.Color values
     */
    public static Map getColorNameToColorMap() {
        // Returns the very map the lookups read, not a copy. A put or remove made through this
        // reference changes what getColor and contains answer afterwards, for every caller. The
        // return type is the raw Map, so values come back typed as Object and need a cast to
        // Color. For example, casting get("navy") yields the Color with RGB 0, 0, 128.
        return _colorNameToColorMap;
    }

    /**
     * Gets the java.awt.Color from the XColor map
     * @param colorName String name of the XColor value to return
     */
    public static Color getColor(String colorName) {
        // A single HashMap lookup on the exact string, with no trimming, case folding or space
        // handling. getColor("snow") returns RGB 255, 250, 250, while "Snow", " snow" and "snow "
        // return null because no such keys are stored. A null name also returns null, since
        // HashMap accepts a null key in get and nothing was put under null. Callers must handle a
        // null result for any unknown name.
        return _colorNameToColorMap.get(colorName);
    }
    
    /**
     * Convenience method to test if the XColor map contains a given name.
     * @param colorName String name of the XColor value we are testing for
     * @return boolean indicating whether or not the name exists in the map
     */
    public static boolean contains(String colorName) {
        // Uses containsKey rather than testing getColor for null. The answer is the same here
        // because every put in populateColorMap supplies a freshly constructed Color, never null.
        // Matching follows the same exact, case-sensitive rule as getColor, so
        // contains("GhostWhite") and contains("ghostwhite") are true but contains("Ghostwhite") is
        // false. A null argument returns false rather than throwing.
        return _colorNameToColorMap.containsKey(colorName);
    }
 

    /**
     * Fills the shared map with one put per name and is called from the static block once the map
     * exists. Being protected and static, it can also be called again from this package or from a
     * subclass. A second call re-puts the same keys, so the entry count stays the same and each
     * value is replaced by a new, equal Color. If a key were listed twice, the later put would
     * silently win, so check that a new name is not already present before adding it.
     */
    protected static void populateColorMap() {
    
        // Each put builds a new Color, so names that share a triple map to distinct objects that
        // are equal under Color.equals but not identical. For example, "snow" and "snow1" both
        // hold 255, 250, 250. Code comparing looked-up colors must use equals, not ==. The
        // constructor arguments are red, green and blue in that order, each from 0 to 255.
        _colorNameToColorMap.put("snow", new Color(255, 250, 250));
        // This color, like most multi-word colors below, is stored under three spellings. They are
        // lowercase words separated by single spaces, CamelCase with no spaces, and all lowercase
        // with no spaces. Lookups are exact, so "Ghost White", "ghost-white" and "ghost  white"
        // with two spaces all miss. Adding a multi-word color therefore means adding all three
        // keys with the same triple, here 248, 248, 255.
        _colorNameToColorMap.put("ghost white", new Color(248, 248, 255));
        _colorNameToColorMap.put("GhostWhite", new Color(248, 248, 255));
        _colorNameToColorMap.put("ghostwhite", new Color(248, 248, 255));
        // White smoke, 245, 245, 245, is a neutral gray, and the same triple appears later under
        // "gray96" and "grey96". The map only goes from names to colors; nothing here maps a Color
        // back to a name. Any reverse table built from it would have to choose among several keys
        // for one triple.
        _colorNameToColorMap.put("white smoke", new Color(245, 245, 245));
        _colorNameToColorMap.put("WhiteSmoke", new Color(245, 245, 245));
        _colorNameToColorMap.put("whitesmoke", new Color(245, 245, 245));
        // Gainsboro and the other single-word colors get only one key, in all lowercase, and no
        // capitalized form is stored. getColor("Gainsboro") therefore returns null even though
        // getColor("gainsboro") returns 220, 220, 220.
        _colorNameToColorMap.put("gainsboro", new Color(220, 220, 220));
        _colorNameToColorMap.put("floral white", new Color(255, 250, 240));
        _colorNameToColorMap.put("FloralWhite", new Color(255, 250, 240));
        _colorNameToColorMap.put("floralwhite", new Color(255, 250, 240));
        _colorNameToColorMap.put("old lace", new Color(253, 245, 230));
        _colorNameToColorMap.put("OldLace", new Color(253, 245, 230));
        _colorNameToColorMap.put("oldlace", new Color(253, 245, 230));
        // Linen is 250, 240, 230, while "old lace" above is 253, 245, 230. The near-whites in this
        // block differ by only a few units per channel, so compare a triple copied into a new
        // entry against its neighbours before relying on it.
        _colorNameToColorMap.put("linen", new Color(250, 240, 230));
        _colorNameToColorMap.put("antique white", new Color(250, 235, 215));
        _colorNameToColorMap.put("AntiqueWhite", new Color(250, 235, 215));
        _colorNameToColorMap.put("antiquewhite", new Color(250, 235, 215));
        _colorNameToColorMap.put("papaya whip", new Color(255, 239, 213));
        _colorNameToColorMap.put("PapayaWhip", new Color(255, 239, 213));
        _colorNameToColorMap.put("papayawhip", new Color(255, 239, 213));
        _colorNameToColorMap.put("blanched almond", new Color(255, 235, 205));
        _colorNameToColorMap.put("BlanchedAlmond", new Color(255, 235, 205));
        _colorNameToColorMap.put("blanchedalmond", new Color(255, 235, 205));
        // Bisque, 255, 228, 196, gets one lowercase key. Further down, "bisque1" repeats the same
        // triple and "bisque2" to "bisque4" give darker shades. Every shade is written out as its
        // own put; nothing here scales or converts a color at lookup time.
        _colorNameToColorMap.put("bisque", new Color(255, 228, 196));
        _colorNameToColorMap.put("peach puff", new Color(255, 218, 185));
        _colorNameToColorMap.put("PeachPuff", new Color(255, 218, 185));
        _colorNameToColorMap.put("peachpuff", new Color(255, 218, 185));
        _colorNameToColorMap.put("navajo white", new Color(255, 222, 173));
        _colorNameToColorMap.put("NavajoWhite", new Color(255, 222, 173));
        _colorNameToColorMap.put("navajowhite", new Color(255, 222, 173));
        // Moccasin, 255, 228, 181, shares red and green with bisque, 255, 228, 196, and differs
        // only in blue, by 15. Lookups never fall back to a nearest color, so a misspelled name
        // returns null rather than a similar shade.
        _colorNameToColorMap.put("moccasin", new Color(255, 228, 181));
        _colorNameToColorMap.put("cornsilk", new Color(255, 248, 220));
        _colorNameToColorMap.put("ivory", new Color(255, 255, 240));
        // Lemon chiffon, 255, 250, 205, has its three spellings here. The numbered "LemonChiffon1"
        // further down repeats this exact triple, so a caller asking for either name gets equal
        // colors.
        _colorNameToColorMap.put("lemon chiffon", new Color(255, 250, 205));
        _colorNameToColorMap.put("LemonChiffon", new Color(255, 250, 205));
        _colorNameToColorMap.put("lemonchiffon", new Color(255, 250, 205));
        _colorNameToColorMap.put("seashell", new Color(255, 245, 238));
        _colorNameToColorMap.put("honeydew", new Color(240, 255, 240));
        _colorNameToColorMap.put("mint cream", new Color(245, 255, 250));
        _colorNameToColorMap.put("MintCream", new Color(245, 255, 250));
        _colorNameToColorMap.put("mintcream", new Color(245, 255, 250));
        _colorNameToColorMap.put("azure", new Color(240, 255, 255));
        _colorNameToColorMap.put("alice blue", new Color(240, 248, 255));
        _colorNameToColorMap.put("AliceBlue", new Color(240, 248, 255));
        _colorNameToColorMap.put("aliceblue", new Color(240, 248, 255));
        // Lavender, 230, 230, 250, is a single key. "lavender blush" on the next line is a
        // separate multi-word color with three keys of its own. The shared first word does not
        // link them, and a lookup never matches a prefix of a longer name.
        _colorNameToColorMap.put("lavender", new Color(230, 230, 250));
        _colorNameToColorMap.put("lavender blush", new Color(255, 240, 245));
        _colorNameToColorMap.put("LavenderBlush", new Color(255, 240, 245));
        _colorNameToColorMap.put("lavenderblush", new Color(255, 240, 245));
        _colorNameToColorMap.put("misty rose", new Color(255, 228, 225));
        _colorNameToColorMap.put("MistyRose", new Color(255, 228, 225));
        _colorNameToColorMap.put("mistyrose", new Color(255, 228, 225));
        // White and black are single lowercase keys holding the extreme triples 255, 255, 255 and
        // 0, 0, 0. The same values reappear as "gray100"/"grey100" and "gray0"/"grey0". Those four
        // ramp keys and these two plain names therefore give equal Color objects.
        _colorNameToColorMap.put("white", new Color(255, 255, 255));
        _colorNameToColorMap.put("black", new Color(0, 0, 0));
        // A name containing gray is stored twice over. Each of the three spellings appears once
        // with "gray" and once with "grey", giving six keys for 47, 79, 79. Mixed forms such as
        // "DarkSlategray" still miss, because only whole keys match.
        _colorNameToColorMap.put("dark slate gray", new Color(47, 79, 79));
        _colorNameToColorMap.put("DarkSlateGray", new Color(47, 79, 79));
        _colorNameToColorMap.put("darkslategray", new Color(47, 79, 79));
        _colorNameToColorMap.put("dark slate grey", new Color(47, 79, 79));
        _colorNameToColorMap.put("DarkSlateGrey", new Color(47, 79, 79));
        _colorNameToColorMap.put("darkslategrey", new Color(47, 79, 79));
        // Dim gray, 105, 105, 105, is the same triple as "gray41" further down, so this color can
        // be reached by names from two different families. All six spellings here must stay in
        // step. Editing one and not the others would make the answer depend on how the caller
        // spelled the name.
        _colorNameToColorMap.put("dim gray", new Color(105, 105, 105));
        _colorNameToColorMap.put("DimGray", new Color(105, 105, 105));
        _colorNameToColorMap.put("dimgray", new Color(105, 105, 105));
        _colorNameToColorMap.put("dim grey", new Color(105, 105, 105));
        _colorNameToColorMap.put("DimGrey", new Color(105, 105, 105));
        _colorNameToColorMap.put("dimgrey", new Color(105, 105, 105));
        // Slate gray is not neutral: its channels 112, 128, 144 rise by 16 from red to green and
        // again from green to blue. None of the numbered "SlateGray1" to "SlateGray4" keys further
        // down repeats this base triple. "SlateGray1" is much lighter, at 198, 226, 255.
        _colorNameToColorMap.put("slate gray", new Color(112, 128, 144));
        _colorNameToColorMap.put("SlateGray", new Color(112, 128, 144));
        _colorNameToColorMap.put("slategray", new Color(112, 128, 144));
        _colorNameToColorMap.put("slate grey", new Color(112, 128, 144));
        _colorNameToColorMap.put("SlateGrey", new Color(112, 128, 144));
        _colorNameToColorMap.put("slategrey", new Color(112, 128, 144));
        // Light slate gray, 119, 136, 153, is lighter than slate gray above by 7, 8 and 9 units
        // per channel. It has six keys like the other gray names but no numbered shades, so
        // "LightSlateGray1" returns null.
        _colorNameToColorMap.put("light slate gray", new Color(119, 136, 153));
        _colorNameToColorMap.put("LightSlateGray", new Color(119, 136, 153));
        _colorNameToColorMap.put("lightslategray", new Color(119, 136, 153));
        _colorNameToColorMap.put("light slate grey", new Color(119, 136, 153));
        _colorNameToColorMap.put("LightSlateGrey", new Color(119, 136, 153));
        _colorNameToColorMap.put("lightslategrey", new Color(119, 136, 153));
        // Bare "gray" and "grey" hold 190, 190, 190, which matches no ramp step: "gray74" is 189
        // and "gray75" is 191. Code must not assume the unnumbered name equals a numbered step.
        // Only the lowercase forms exist, so "Gray" misses.
        _colorNameToColorMap.put("gray", new Color(190, 190, 190));
        _colorNameToColorMap.put("grey", new Color(190, 190, 190));
        // Light gray, at 211 per channel, lies above plain gray at 190. Plain gray in turn lies
        // above "dark gray" at 169, near the end of this method, and "dim gray" at 105. This block
        // lists "grey" before "gray", the reverse of the dark slate gray block; the order of puts
        // does not matter to a HashMap.
        _colorNameToColorMap.put("light grey", new Color(211, 211, 211));
        _colorNameToColorMap.put("LightGrey", new Color(211, 211, 211));
        _colorNameToColorMap.put("lightgrey", new Color(211, 211, 211));
        _colorNameToColorMap.put("light gray", new Color(211, 211, 211));
        _colorNameToColorMap.put("LightGray", new Color(211, 211, 211));
        _colorNameToColorMap.put("lightgray", new Color(211, 211, 211));
        // Midnight blue, 25, 25, 112, has equal, low red and green with blue dominant. It has no
        // numbered shades, so only the three spellings here are valid keys for it.
        _colorNameToColorMap.put("midnight blue", new Color(25, 25, 112));
        _colorNameToColorMap.put("MidnightBlue", new Color(25, 25, 112));
        _colorNameToColorMap.put("midnightblue", new Color(25, 25, 112));
        // Navy is reachable under four keys: the single word "navy" plus the three spellings of
        // "navy blue", all 0, 0, 128. Here a one-word alias joins a multi-word name. Removing
        // "navy" would leave "navy blue" working but break callers that use the short form.
        _colorNameToColorMap.put("navy", new Color(0, 0, 128));
        _colorNameToColorMap.put("navy blue", new Color(0, 0, 128));
        _colorNameToColorMap.put("NavyBlue", new Color(0, 0, 128));
        _colorNameToColorMap.put("navyblue", new Color(0, 0, 128));
        _colorNameToColorMap.put("cornflower blue", new Color(100, 149, 237));
        _colorNameToColorMap.put("CornflowerBlue", new Color(100, 149, 237));
        _colorNameToColorMap.put("cornflowerblue", new Color(100, 149, 237));
        _colorNameToColorMap.put("dark slate blue", new Color(72, 61, 139));
        _colorNameToColorMap.put("DarkSlateBlue", new Color(72, 61, 139));
        _colorNameToColorMap.put("darkslateblue", new Color(72, 61, 139));
        // Slate blue is 106, 90, 205, and "SlateBlue3" further down is 105, 89, 205, one unit
        // lower in red and green. Near misses like this make equals return false between names
        // whose colors look the same on screen.
        _colorNameToColorMap.put("slate blue", new Color(106, 90, 205));
        _colorNameToColorMap.put("SlateBlue", new Color(106, 90, 205));
        _colorNameToColorMap.put("slateblue", new Color(106, 90, 205));
        _colorNameToColorMap.put("medium slate blue", new Color(123, 104, 238));
        _colorNameToColorMap.put("MediumSlateBlue", new Color(123, 104, 238));
        _colorNameToColorMap.put("mediumslateblue", new Color(123, 104, 238));
        _colorNameToColorMap.put("light slate blue", new Color(132, 112, 255));
        _colorNameToColorMap.put("LightSlateBlue", new Color(132, 112, 255));
        _colorNameToColorMap.put("lightslateblue", new Color(132, 112, 255));
        // Medium blue, 0, 0, 205, is the same triple as the numbered "blue3", and "dark blue" near
        // the end, 0, 0, 139, matches "blue4". Both medium and dark names land on numbered steps
        // of the pure blue family.
        _colorNameToColorMap.put("medium blue", new Color(0, 0, 205));
        _colorNameToColorMap.put("MediumBlue", new Color(0, 0, 205));
        _colorNameToColorMap.put("mediumblue", new Color(0, 0, 205));
        _colorNameToColorMap.put("royal blue", new Color(65, 105, 225));
        _colorNameToColorMap.put("RoyalBlue", new Color(65, 105, 225));
        _colorNameToColorMap.put("royalblue", new Color(65, 105, 225));
        // Blue is the pure triple 0, 0, 255 and equals "blue1". The numbered blues below keep red
        // and green at zero and step the blue channel down through 255, 238, 205 and 139.
        _colorNameToColorMap.put("blue", new Color(0, 0, 255));
        // Dodger blue, 30, 144, 255, equals "DodgerBlue1". Its later shades lower all three
        // channels together, ending at "DodgerBlue4" with 16, 78, 139.
        _colorNameToColorMap.put("dodger blue", new Color(30, 144, 255));
        _colorNameToColorMap.put("DodgerBlue", new Color(30, 144, 255));
        _colorNameToColorMap.put("dodgerblue", new Color(30, 144, 255));
        _colorNameToColorMap.put("deep sky blue", new Color(0, 191, 255));
        _colorNameToColorMap.put("DeepSkyBlue", new Color(0, 191, 255));
        _colorNameToColorMap.put("deepskyblue", new Color(0, 191, 255));
        // Sky blue, 135, 206, 235, and "SkyBlue1", 135, 206, 255, differ only in blue, by 20. A
        // caller that swaps the base name for shade 1 gets a visibly different color even though
        // the names look alike.
        _colorNameToColorMap.put("sky blue", new Color(135, 206, 235));
        _colorNameToColorMap.put("SkyBlue", new Color(135, 206, 235));
        _colorNameToColorMap.put("skyblue", new Color(135, 206, 235));
        _colorNameToColorMap.put("light sky blue", new Color(135, 206, 250));
        _colorNameToColorMap.put("LightSkyBlue", new Color(135, 206, 250));
        _colorNameToColorMap.put("lightskyblue", new Color(135, 206, 250));
        // Steel blue, 70, 130, 180, is not repeated by any numbered SteelBlue key: "SteelBlue1" is
        // 99, 184, 255 and "SteelBlue4" is 54, 100, 139. In families like this, the base name and
        // shade 1 are different colors, so "steelblue" and "steelblue1" must not be treated as
        // synonyms.
        _colorNameToColorMap.put("steel blue", new Color(70, 130, 180));
        _colorNameToColorMap.put("SteelBlue", new Color(70, 130, 180));
        _colorNameToColorMap.put("steelblue", new Color(70, 130, 180));
        _colorNameToColorMap.put("light steel blue", new Color(176, 196, 222));
        _colorNameToColorMap.put("LightSteelBlue", new Color(176, 196, 222));
        _colorNameToColorMap.put("lightsteelblue", new Color(176, 196, 222));
        _colorNameToColorMap.put("light blue", new Color(173, 216, 230));
        _colorNameToColorMap.put("LightBlue", new Color(173, 216, 230));
        _colorNameToColorMap.put("lightblue", new Color(173, 216, 230));
        _colorNameToColorMap.put("powder blue", new Color(176, 224, 230));
        _colorNameToColorMap.put("PowderBlue", new Color(176, 224, 230));
        _colorNameToColorMap.put("powderblue", new Color(176, 224, 230));
        // Pale turquoise, 175, 238, 238, is one unit of red away from "PaleTurquoise2", 174, 238,
        // 238, and equals no numbered shade. Equality tests between these two names therefore
        // fail.
        _colorNameToColorMap.put("pale turquoise", new Color(175, 238, 238));
        _colorNameToColorMap.put("PaleTurquoise", new Color(175, 238, 238));
        _colorNameToColorMap.put("paleturquoise", new Color(175, 238, 238));
        _colorNameToColorMap.put("dark turquoise", new Color(0, 206, 209));
        _colorNameToColorMap.put("DarkTurquoise", new Color(0, 206, 209));
        _colorNameToColorMap.put("darkturquoise", new Color(0, 206, 209));
        _colorNameToColorMap.put("medium turquoise", new Color(72, 209, 204));
        _colorNameToColorMap.put("MediumTurquoise", new Color(72, 209, 204));
        _colorNameToColorMap.put("mediumturquoise", new Color(72, 209, 204));
        _colorNameToColorMap.put("turquoise", new Color(64, 224, 208));
        // Cyan is 0, 255, 255 and equals "cyan1", and "light cyan" just below equals "LightCyan1".
        // Turquoise above, 64, 224, 208, does not equal "turquoise1", 0, 245, 255. So shade 1
        // matches the base only in some families, and each must be checked against the table.
        _colorNameToColorMap.put("cyan", new Color(0, 255, 255));
        _colorNameToColorMap.put("light cyan", new Color(224, 255, 255));
        _colorNameToColorMap.put("LightCyan", new Color(224, 255, 255));
        _colorNameToColorMap.put("lightcyan", new Color(224, 255, 255));
        _colorNameToColorMap.put("cadet blue", new Color(95, 158, 160));
        _colorNameToColorMap.put("CadetBlue", new Color(95, 158, 160));
        _colorNameToColorMap.put("cadetblue", new Color(95, 158, 160));
        _colorNameToColorMap.put("medium aquamarine", new Color(102, 205, 170));
        _colorNameToColorMap.put("MediumAquamarine", new Color(102, 205, 170));
        _colorNameToColorMap.put("mediumaquamarine", new Color(102, 205, 170));
        // Aquamarine, 127, 255, 212, equals "aquamarine1". "medium aquamarine" above, 102, 205,
        // 170, equals "aquamarine3", so in this family the medium name lands on the third numbered
        // step.
        _colorNameToColorMap.put("aquamarine", new Color(127, 255, 212));
        _colorNameToColorMap.put("dark green", new Color(0, 100, 0));
        _colorNameToColorMap.put("DarkGreen", new Color(0, 100, 0));
        _colorNameToColorMap.put("darkgreen", new Color(0, 100, 0));
        _colorNameToColorMap.put("dark olive green", new Color(85, 107, 47));
        _colorNameToColorMap.put("DarkOliveGreen", new Color(85, 107, 47));
        _colorNameToColorMap.put("darkolivegreen", new Color(85, 107, 47));
        _colorNameToColorMap.put("dark sea green", new Color(143, 188, 143));
        _colorNameToColorMap.put("DarkSeaGreen", new Color(143, 188, 143));
        _colorNameToColorMap.put("darkseagreen", new Color(143, 188, 143));
        // Sea green, 46, 139, 87, equals "SeaGreen4", the darkest numbered step, not "SeaGreen1",
        // which is 84, 255, 159. The base name can coincide with any numbered step, or with none.
        _colorNameToColorMap.put("sea green", new Color(46, 139, 87));
        _colorNameToColorMap.put("SeaGreen", new Color(46, 139, 87));
        _colorNameToColorMap.put("seagreen", new Color(46, 139, 87));
        _colorNameToColorMap.put("medium sea green", new Color(60, 179, 113));
        _colorNameToColorMap.put("MediumSeaGreen", new Color(60, 179, 113));
        _colorNameToColorMap.put("mediumseagreen", new Color(60, 179, 113));
        _colorNameToColorMap.put("light sea green", new Color(32, 178, 170));
        _colorNameToColorMap.put("LightSeaGreen", new Color(32, 178, 170));
        _colorNameToColorMap.put("lightseagreen", new Color(32, 178, 170));
        // Pale green, 152, 251, 152, sits close to "PaleGreen1", 154, 255, 154, without matching
        // it. "light green" at the very end, 144, 238, 144, instead equals "PaleGreen2".
        _colorNameToColorMap.put("pale green", new Color(152, 251, 152));
        _colorNameToColorMap.put("PaleGreen", new Color(152, 251, 152));
        _colorNameToColorMap.put("palegreen", new Color(152, 251, 152));
        _colorNameToColorMap.put("spring green", new Color(0, 255, 127));
        _colorNameToColorMap.put("SpringGreen", new Color(0, 255, 127));
        _colorNameToColorMap.put("springgreen", new Color(0, 255, 127));
        _colorNameToColorMap.put("lawn green", new Color(124, 252, 0));
        _colorNameToColorMap.put("LawnGreen", new Color(124, 252, 0));
        _colorNameToColorMap.put("lawngreen", new Color(124, 252, 0));
        // Plain "green" is 0, 255, 0, full green with no red or blue, and equals "green1". "dark
        // green" above, 0, 100, 0, matches no numbered green, whose green channel steps through
        // 255, 238, 205 and 139.
        _colorNameToColorMap.put("green", new Color(0, 255, 0));
        _colorNameToColorMap.put("chartreuse", new Color(127, 255, 0));
        _colorNameToColorMap.put("medium spring green", new Color(0, 250, 154));
        _colorNameToColorMap.put("MediumSpringGreen", new Color(0, 250, 154));
        _colorNameToColorMap.put("mediumspringgreen", new Color(0, 250, 154));
        _colorNameToColorMap.put("green yellow", new Color(173, 255, 47));
        _colorNameToColorMap.put("GreenYellow", new Color(173, 255, 47));
        _colorNameToColorMap.put("greenyellow", new Color(173, 255, 47));
        _colorNameToColorMap.put("lime green", new Color(50, 205, 50));
        _colorNameToColorMap.put("LimeGreen", new Color(50, 205, 50));
        _colorNameToColorMap.put("limegreen", new Color(50, 205, 50));
        // Yellow green, 154, 205, 50, is the same triple as "OliveDrab3" further down. Names from
        // unrelated stems can share a value, so a Color alone does not identify which name
        // produced it.
        _colorNameToColorMap.put("yellow green", new Color(154, 205, 50));
        _colorNameToColorMap.put("YellowGreen", new Color(154, 205, 50));
        _colorNameToColorMap.put("yellowgreen", new Color(154, 205, 50));
        _colorNameToColorMap.put("forest green", new Color(34, 139, 34));
        _colorNameToColorMap.put("ForestGreen", new Color(34, 139, 34));
        _colorNameToColorMap.put("forestgreen", new Color(34, 139, 34));
        _colorNameToColorMap.put("olive drab", new Color(107, 142, 35));
        _colorNameToColorMap.put("OliveDrab", new Color(107, 142, 35));
        _colorNameToColorMap.put("olivedrab", new Color(107, 142, 35));
        _colorNameToColorMap.put("dark khaki", new Color(189, 183, 107));
        _colorNameToColorMap.put("DarkKhaki", new Color(189, 183, 107));
        _colorNameToColorMap.put("darkkhaki", new Color(189, 183, 107));
        _colorNameToColorMap.put("khaki", new Color(240, 230, 140));
        // Pale goldenrod, 238, 232, 170, has three spellings and no numbered shades, so
        // "PaleGoldenrod1" returns null.
        _colorNameToColorMap.put("pale goldenrod", new Color(238, 232, 170));
        _colorNameToColorMap.put("PaleGoldenrod", new Color(238, 232, 170));
        _colorNameToColorMap.put("palegoldenrod", new Color(238, 232, 170));
        _colorNameToColorMap.put("light goldenrod yellow", new Color(250, 250, 210));
        _colorNameToColorMap.put("LightGoldenrodYellow", new Color(250, 250, 210));
        _colorNameToColorMap.put("lightgoldenrodyellow", new Color(250, 250, 210));
        _colorNameToColorMap.put("light yellow", new Color(255, 255, 224));
        _colorNameToColorMap.put("LightYellow", new Color(255, 255, 224));
        _colorNameToColorMap.put("lightyellow", new Color(255, 255, 224));
        // Yellow, 255, 255, 0, equals "yellow1", and "gold" on the next line equals "gold1". Both
        // numbered families keep blue at zero and lower red and green together.
        _colorNameToColorMap.put("yellow", new Color(255, 255, 0));
        _colorNameToColorMap.put("gold", new Color(255, 215, 0));
        // Light goldenrod, 238, 221, 130, differs from "LightGoldenrod2", 238, 220, 130, by one
        // unit of green and equals none of the numbered LightGoldenrod keys.
        _colorNameToColorMap.put("light goldenrod", new Color(238, 221, 130));
        _colorNameToColorMap.put("LightGoldenrod", new Color(238, 221, 130));
        _colorNameToColorMap.put("lightgoldenrod", new Color(238, 221, 130));
        // Goldenrod, 218, 165, 32, falls between "goldenrod2" (238, 180, 34) and "goldenrod3"
        // (205, 155, 29) and equals none of them. Names sharing a stem follow no single rule, so
        // edits should copy exact triples.
        _colorNameToColorMap.put("goldenrod", new Color(218, 165, 32));
        _colorNameToColorMap.put("dark goldenrod", new Color(184, 134, 11));
        _colorNameToColorMap.put("DarkGoldenrod", new Color(184, 134, 11));
        _colorNameToColorMap.put("darkgoldenrod", new Color(184, 134,  11));
        _colorNameToColorMap.put("rosy brown", new Color(188, 143, 143));
        _colorNameToColorMap.put("RosyBrown", new Color(188, 143, 143));
        _colorNameToColorMap.put("rosybrown", new Color(188, 143, 143));
        _colorNameToColorMap.put("indian red", new Color(205, 92, 92));
        _colorNameToColorMap.put("IndianRed", new Color(205, 92, 92));
        _colorNameToColorMap.put("indianred", new Color(205, 92, 92));
        _colorNameToColorMap.put("saddle brown", new Color(139, 69, 19));
        _colorNameToColorMap.put("SaddleBrown", new Color(139, 69, 19));
        _colorNameToColorMap.put("saddlebrown", new Color(139, 69, 19));
        // Sienna, peru, burlywood, beige and wheat are single lowercase keys. Peru, 205, 133, 63,
        // equals "tan3" further down, so getColor("peru").equals(getColor("tan3")) is true.
        _colorNameToColorMap.put("sienna", new Color(160, 82, 45));
        _colorNameToColorMap.put("peru", new Color(205, 133, 63));
        _colorNameToColorMap.put("burlywood", new Color(222, 184, 135));
        _colorNameToColorMap.put("beige", new Color(245, 245, 220));
        _colorNameToColorMap.put("wheat", new Color(245, 222, 179));
        _colorNameToColorMap.put("sandy brown", new Color(244, 164, 96));
        _colorNameToColorMap.put("SandyBrown", new Color(244, 164, 96));
        _colorNameToColorMap.put("sandybrown", new Color(244, 164, 96));
        // Tan, 210, 180, 140, differs sharply from "tan1", 255, 165, 79. The numbered tan keys
        // form a separate series with much lower blue, so "tan" and "tan1" are not
        // interchangeable.
        _colorNameToColorMap.put("tan", new Color(210, 180, 140));
        // Chocolate, 210, 105, 30, matches no numbered chocolate. "chocolate4", 139, 69, 19,
        // instead equals "saddle brown" above.
        _colorNameToColorMap.put("chocolate", new Color(210, 105, 30));
        _colorNameToColorMap.put("firebrick", new Color(178, 34, 34));
        _colorNameToColorMap.put("brown", new Color(165, 42, 42));
        _colorNameToColorMap.put("dark salmon", new Color(233, 150, 122));
        _colorNameToColorMap.put("DarkSalmon", new Color(233, 150, 122));
        _colorNameToColorMap.put("darksalmon", new Color(233, 150, 122));
        _colorNameToColorMap.put("salmon", new Color(250, 128, 114));
        _colorNameToColorMap.put("light salmon", new Color(255, 160, 122));
        _colorNameToColorMap.put("LightSalmon", new Color(255, 160, 122));
        _colorNameToColorMap.put("lightsalmon", new Color(255, 160, 122));
        // Orange equals "orange1" at 255, 165, 0. "dark orange" just below, 255, 140, 0, does not
        // equal "DarkOrange1", which is 255, 127, 0.
        _colorNameToColorMap.put("orange", new Color(255, 165, 0));
        _colorNameToColorMap.put("dark orange", new Color(255, 140, 0));
        _colorNameToColorMap.put("DarkOrange", new Color(255, 140, 0));
        _colorNameToColorMap.put("darkorange", new Color(255, 140, 0));
        _colorNameToColorMap.put("coral", new Color(255, 127, 80));
        _colorNameToColorMap.put("light coral", new Color(240, 128, 128));
        _colorNameToColorMap.put("LightCoral", new Color(240, 128, 128));
        _colorNameToColorMap.put("lightcoral", new Color(240, 128, 128));
        // Tomato, 255, 99, 71, equals "tomato1". "orange red" below likewise equals "OrangeRed1",
        // at 255, 69, 0.
        _colorNameToColorMap.put("tomato", new Color(255, 99, 71));
        _colorNameToColorMap.put("orange red", new Color(255, 69, 0));
        _colorNameToColorMap.put("OrangeRed", new Color(255, 69, 0));
        _colorNameToColorMap.put("orangered", new Color(255, 69, 0));
        // Red, 255, 0, 0, equals "red1". "dark red" near the end, 139, 0, 0, equals "red4".
        _colorNameToColorMap.put("red", new Color(255, 0, 0));
        // Hot pink, 255, 105, 180, and "HotPink1", 255, 110, 180, differ by five units of green.
        // "deep pink" below does match "DeepPink1" exactly.
        _colorNameToColorMap.put("hot pink", new Color(255, 105, 180));
        _colorNameToColorMap.put("HotPink", new Color(255, 105, 180));
        _colorNameToColorMap.put("hotpink", new Color(255, 105, 180));
        _colorNameToColorMap.put("deep pink", new Color(255, 20, 147));
        _colorNameToColorMap.put("DeepPink", new Color(255, 20, 147));
        _colorNameToColorMap.put("deeppink", new Color(255, 20, 147));
        _colorNameToColorMap.put("pink", new Color(255, 192, 203));
        _colorNameToColorMap.put("light pink", new Color(255, 182, 193));
        _colorNameToColorMap.put("LightPink", new Color(255, 182, 193));
        _colorNameToColorMap.put("lightpink", new Color(255, 182, 193));
        _colorNameToColorMap.put("pale violet red", new Color(219, 112, 147));
        _colorNameToColorMap.put("PaleVioletRed", new Color(219, 112, 147));
        _colorNameToColorMap.put("palevioletred", new Color(219, 112, 147));
        // Maroon holds 176, 48, 96, with blue above green, and the numbered maroons start at 255,
        // 52, 179. It equals neither "dark red" nor any maroon shade, so code that expects a
        // darkened pure red under this name gets this triple instead.
        _colorNameToColorMap.put("maroon", new Color(176, 48, 96));
        _colorNameToColorMap.put("medium violet red", new Color(199, 21, 133));
        _colorNameToColorMap.put("MediumVioletRed", new Color(199, 21, 133));
        _colorNameToColorMap.put("mediumvioletred", new Color(199, 21, 133));
        _colorNameToColorMap.put("violet red", new Color(208, 32, 144));
        _colorNameToColorMap.put("VioletRed", new Color(208, 32, 144));
        _colorNameToColorMap.put("violetred", new Color(208, 32, 144));
        // Magenta, 255, 0, 255, equals "magenta1". "dark magenta" near the end, 139, 0, 139,
        // equals "magenta4".
        _colorNameToColorMap.put("magenta", new Color(255, 0, 255));
        _colorNameToColorMap.put("violet", new Color(238, 130, 238));
        _colorNameToColorMap.put("plum", new Color(221, 160, 221));
        _colorNameToColorMap.put("orchid", new Color(218, 112, 214));
        _colorNameToColorMap.put("medium orchid", new Color(186, 85, 211));
        _colorNameToColorMap.put("MediumOrchid", new Color(186, 85, 211));
        _colorNameToColorMap.put("mediumorchid", new Color(186, 85, 211));
        // Dark orchid, 153, 50, 204, is one unit below "DarkOrchid3", 154, 50, 205, in red and
        // blue. It matches no numbered shade.
        _colorNameToColorMap.put("dark orchid", new Color(153, 50, 204));
        _colorNameToColorMap.put("DarkOrchid", new Color(153, 50, 204));
        _colorNameToColorMap.put("darkorchid", new Color(153, 50, 204));
        _colorNameToColorMap.put("dark violet", new Color(148,  0, 211));
        _colorNameToColorMap.put("DarkViolet", new Color(148,  0, 211));
        _colorNameToColorMap.put("darkviolet", new Color(148,  0, 211));
        _colorNameToColorMap.put("blue violet", new Color(138, 43, 226));
        _colorNameToColorMap.put("BlueViolet", new Color(138, 43, 226));
        _colorNameToColorMap.put("blueviolet", new Color(138, 43, 226));
        // Purple is 160, 32, 240, with blue the largest channel. No numbered purple repeats it;
        // "purple1" is 155, 48, 255.
        _colorNameToColorMap.put("purple", new Color(160, 32, 240));
        _colorNameToColorMap.put("medium purple", new Color(147, 112, 219));
        _colorNameToColorMap.put("MediumPurple", new Color(147, 112, 219));
        _colorNameToColorMap.put("mediumpurple", new Color(147, 112, 219));
        _colorNameToColorMap.put("thistle", new Color(216, 191, 216));
        // Numbered shades start here. Each appends a digit from 1 to 4 to the stem with no space.
        // Single-word stems get only the lowercase form, so "snow2" exists and "Snow2" does not.
        // For snow, red steps through 255, 238, 205 and 139, with the other two channels lowered
        // alongside.
        _colorNameToColorMap.put("snow1", new Color(255, 250, 250));
        _colorNameToColorMap.put("snow2", new Color(238, 233, 233));
        _colorNameToColorMap.put("snow3", new Color(205, 201, 201));
        _colorNameToColorMap.put("snow4", new Color(139, 137, 137));
        _colorNameToColorMap.put("seashell1", new Color(255, 245, 238));
        _colorNameToColorMap.put("seashell2", new Color(238, 229, 222));
        _colorNameToColorMap.put("seashell3", new Color(205, 197, 191));
        _colorNameToColorMap.put("seashell4", new Color(139, 134, 130));
        // Multi-word stems get two keys per shade, CamelCase and joined lowercase, but no spaced
        // form. So "AntiqueWhite1" and "antiquewhite1" hit, while "antique white1" and "antique
        // white 1" miss. "AntiqueWhite1", 255, 239, 219, also differs from the unnumbered "antique
        // white", 250, 235, 215.
        _colorNameToColorMap.put("AntiqueWhite1", new Color(255, 239, 219));
        _colorNameToColorMap.put("antiquewhite1", new Color(255, 239, 219));
        _colorNameToColorMap.put("AntiqueWhite2", new Color(238, 223, 204));
        _colorNameToColorMap.put("antiquewhite2", new Color(238, 223, 204));
        _colorNameToColorMap.put("AntiqueWhite3", new Color(205, 192, 176));
        _colorNameToColorMap.put("antiquewhite3", new Color(205, 192, 176));
        _colorNameToColorMap.put("AntiqueWhite4", new Color(139, 131, 120));
        _colorNameToColorMap.put("antiquewhite4", new Color(139, 131, 120));
        _colorNameToColorMap.put("bisque1", new Color(255, 228, 196));
        _colorNameToColorMap.put("bisque2", new Color(238, 213, 183));
        _colorNameToColorMap.put("bisque3", new Color(205, 183, 158));
        _colorNameToColorMap.put("bisque4", new Color(139, 125, 107));
        // Peach puff shade 1 repeats the base "peach puff" triple, 255, 218, 185, as
        // "NavajoWhite1", "LemonChiffon1" and "LavenderBlush1" do for their bases a few lines
        // later.
        _colorNameToColorMap.put("PeachPuff1", new Color(255, 218, 185));
        _colorNameToColorMap.put("peachpuff1", new Color(255, 218, 185));
        _colorNameToColorMap.put("PeachPuff2", new Color(238, 203, 173));
        _colorNameToColorMap.put("peachpuff2", new Color(238, 203, 173));
        _colorNameToColorMap.put("PeachPuff3", new Color(205, 175, 149));
        _colorNameToColorMap.put("peachpuff3", new Color(205, 175, 149));
        _colorNameToColorMap.put("PeachPuff4", new Color(139, 119, 101));
        _colorNameToColorMap.put("peachpuff4", new Color(139, 119, 101));
        _colorNameToColorMap.put("NavajoWhite1", new Color(255, 222, 173));
        _colorNameToColorMap.put("navajowhite1", new Color(255, 222, 173));
        _colorNameToColorMap.put("NavajoWhite2", new Color(238, 207, 161));
        _colorNameToColorMap.put("navajowhite2", new Color(238, 207, 161));
        _colorNameToColorMap.put("NavajoWhite3", new Color(205, 179, 139));
        _colorNameToColorMap.put("navajowhite3", new Color(205, 179, 139));
        _colorNameToColorMap.put("NavajoWhite4", new Color(139, 121, 94));
        _colorNameToColorMap.put("navajowhite4", new Color(139, 121, 94));
        _colorNameToColorMap.put("LemonChiffon1", new Color(255, 250, 205));
        _colorNameToColorMap.put("lemonchiffon1", new Color(255, 250, 205));
        _colorNameToColorMap.put("LemonChiffon2", new Color(238, 233, 191));
        _colorNameToColorMap.put("lemonchiffon2", new Color(238, 233, 191));
        _colorNameToColorMap.put("LemonChiffon3", new Color(205, 201, 165));
        _colorNameToColorMap.put("lemonchiffon3", new Color(205, 201, 165));
        _colorNameToColorMap.put("LemonChiffon4", new Color(139, 137, 112));
        _colorNameToColorMap.put("lemonchiffon4", new Color(139, 137, 112));
        _colorNameToColorMap.put("cornsilk1", new Color(255, 248, 220));
        _colorNameToColorMap.put("cornsilk2", new Color(238, 232, 205));
        _colorNameToColorMap.put("cornsilk3", new Color(205, 200, 177));
        _colorNameToColorMap.put("cornsilk4", new Color(139, 136, 120));
        _colorNameToColorMap.put("ivory1", new Color(255, 255, 240));
        _colorNameToColorMap.put("ivory2", new Color(238, 238, 224));
        _colorNameToColorMap.put("ivory3", new Color(205, 205, 193));
        _colorNameToColorMap.put("ivory4", new Color(139, 139, 131));
        _colorNameToColorMap.put("honeydew1", new Color(240, 255, 240));
        _colorNameToColorMap.put("honeydew2", new Color(224, 238, 224));
        _colorNameToColorMap.put("honeydew3", new Color(193, 205, 193));
        _colorNameToColorMap.put("honeydew4", new Color(131, 139, 131));
        _colorNameToColorMap.put("LavenderBlush1", new Color(255, 240, 245));
        _colorNameToColorMap.put("lavenderblush1", new Color(255, 240, 245));
        _colorNameToColorMap.put("LavenderBlush2", new Color(238, 224, 229));
        _colorNameToColorMap.put("lavenderblush2", new Color(238, 224, 229));
        _colorNameToColorMap.put("LavenderBlush3", new Color(205, 193, 197));
        _colorNameToColorMap.put("lavenderblush3", new Color(205, 193, 197));
        _colorNameToColorMap.put("LavenderBlush4", new Color(139, 131, 134));
        _colorNameToColorMap.put("lavenderblush4", new Color(139, 131, 134));
        _colorNameToColorMap.put("MistyRose1", new Color(255, 228, 225));
        _colorNameToColorMap.put("mistyrose1", new Color(255, 228, 225));
        _colorNameToColorMap.put("MistyRose2", new Color(238, 213, 210));
        _colorNameToColorMap.put("mistyrose2", new Color(238, 213, 210));
        _colorNameToColorMap.put("MistyRose3", new Color(205, 183, 181));
        _colorNameToColorMap.put("mistyrose3", new Color(205, 183, 181));
        _colorNameToColorMap.put("MistyRose4", new Color(139, 125, 123));
        _colorNameToColorMap.put("mistyrose4", new Color(139, 125, 123));
        _colorNameToColorMap.put("azure1", new Color(240, 255, 255));
        _colorNameToColorMap.put("azure2", new Color(224, 238, 238));
        _colorNameToColorMap.put("azure3", new Color(193, 205, 205));
        _colorNameToColorMap.put("azure4", new Color(131, 139, 139));
        // "SlateBlue1", 131, 111, 255, is one unit below "light slate blue", 132, 112, 255, in red
        // and green. Such near misses mean two names can look the same on screen yet fail equals.
        _colorNameToColorMap.put("SlateBlue1", new Color(131, 111, 255));
        _colorNameToColorMap.put("slateblue1", new Color(131, 111, 255));
        _colorNameToColorMap.put("SlateBlue2", new Color(122, 103, 238));
        _colorNameToColorMap.put("slateblue2", new Color(122, 103, 238));
        _colorNameToColorMap.put("SlateBlue3", new Color(105, 89, 205));
        _colorNameToColorMap.put("slateblue3", new Color(105, 89, 205));
        _colorNameToColorMap.put("SlateBlue4", new Color(71, 60, 139));
        _colorNameToColorMap.put("slateblue4", new Color(71, 60, 139));
        // "RoyalBlue1", 72, 118, 255, does not repeat "royal blue", 65, 105, 225, and neither does
        // any later RoyalBlue shade.
        _colorNameToColorMap.put("RoyalBlue1", new Color(72, 118, 255));
        _colorNameToColorMap.put("royalblue1", new Color(72, 118, 255));
        _colorNameToColorMap.put("RoyalBlue2", new Color(67, 110, 238));
        _colorNameToColorMap.put("royalblue2", new Color(67, 110, 238));
        _colorNameToColorMap.put("RoyalBlue3", new Color(58, 95, 205));
        _colorNameToColorMap.put("royalblue3", new Color(58, 95, 205));
        _colorNameToColorMap.put("RoyalBlue4", new Color(39, 64, 139));
        _colorNameToColorMap.put("royalblue4", new Color(39, 64, 139));
        // Where a channel is 255 in shade 1, shades 2 to 4 hold 238, 205 and 139, about 93, 80 and
        // 55 percent of it. Lower channels fall in roughly the same proportion. For example,
        // "DodgerBlue1" at 30, 144, 255 becomes "DodgerBlue4" at 16, 78, 139, since 144 × 0.545 ≈
        // 78.
        _colorNameToColorMap.put("blue1", new Color(0, 0, 255));
        _colorNameToColorMap.put("blue2", new Color(0, 0, 238));
        _colorNameToColorMap.put("blue3", new Color(0, 0, 205));
        _colorNameToColorMap.put("blue4", new Color(0, 0, 139));
        _colorNameToColorMap.put("DodgerBlue1", new Color(30, 144, 255));
        _colorNameToColorMap.put("dodgerblue1", new Color(30, 144, 255));
        _colorNameToColorMap.put("DodgerBlue2", new Color(28, 134, 238));
        _colorNameToColorMap.put("dodgerblue2", new Color(28, 134, 238));
        _colorNameToColorMap.put("DodgerBlue3", new Color(24, 116, 205));
        _colorNameToColorMap.put("dodgerblue3", new Color(24, 116, 205));
        _colorNameToColorMap.put("DodgerBlue4", new Color(16, 78, 139));
        _colorNameToColorMap.put("dodgerblue4", new Color(16, 78, 139));
        _colorNameToColorMap.put("SteelBlue1", new Color(99, 184, 255));
        _colorNameToColorMap.put("steelblue1", new Color(99, 184, 255));
        _colorNameToColorMap.put("SteelBlue2", new Color(92, 172, 238));
        _colorNameToColorMap.put("steelblue2", new Color(92, 172, 238));
        _colorNameToColorMap.put("SteelBlue3", new Color(79, 148, 205));
        _colorNameToColorMap.put("steelblue3", new Color(79, 148, 205));
        _colorNameToColorMap.put("SteelBlue4", new Color(54, 100, 139));
        _colorNameToColorMap.put("steelblue4", new Color(54, 100, 139));
        // "DeepSkyBlue1" repeats "deep sky blue", 0, 191, 255. The later shades keep red at zero
        // and lower green and blue to 178/238, 154/205 and 104/139.
        _colorNameToColorMap.put("DeepSkyBlue1", new Color(0, 191, 255));
        _colorNameToColorMap.put("deepskyblue1", new Color(0, 191, 255));
        _colorNameToColorMap.put("DeepSkyBlue2", new Color(0, 178, 238));
        _colorNameToColorMap.put("deepskyblue2", new Color(0, 178, 238));
        _colorNameToColorMap.put("DeepSkyBlue3", new Color(0, 154, 205));
        _colorNameToColorMap.put("deepskyblue3", new Color(0, 154, 205));
        _colorNameToColorMap.put("DeepSkyBlue4", new Color(0, 104, 139));
        _colorNameToColorMap.put("deepskyblue4", new Color(0, 104, 139));
        _colorNameToColorMap.put("SkyBlue1", new Color(135, 206, 255));
        _colorNameToColorMap.put("skyblue1", new Color(135, 206, 255));
        _colorNameToColorMap.put("SkyBlue2", new Color(126, 192, 238));
        _colorNameToColorMap.put("skyblue2", new Color(126, 192, 238));
        _colorNameToColorMap.put("SkyBlue3", new Color(108, 166, 205));
        _colorNameToColorMap.put("skyblue3", new Color(108, 166, 205));
        _colorNameToColorMap.put("SkyBlue4", new Color(74, 112, 139));
        _colorNameToColorMap.put("skyblue4", new Color(74, 112, 139));
        _colorNameToColorMap.put("LightSkyBlue1", new Color(176, 226, 255));
        _colorNameToColorMap.put("lightskyblue1", new Color(176, 226, 255));
        _colorNameToColorMap.put("LightSkyBlue2", new Color(164, 211, 238));
        _colorNameToColorMap.put("lightskyblue2", new Color(164, 211, 238));
        _colorNameToColorMap.put("LightSkyBlue3", new Color(141, 182, 205));
        _colorNameToColorMap.put("lightskyblue3", new Color(141, 182, 205));
        _colorNameToColorMap.put("LightSkyBlue4", new Color(96, 123, 139));
        _colorNameToColorMap.put("lightskyblue4", new Color(96, 123, 139));
        _colorNameToColorMap.put("SlateGray1", new Color(198, 226, 255));
        _colorNameToColorMap.put("slategray1", new Color(198, 226, 255));
        _colorNameToColorMap.put("SlateGray2", new Color(185, 211, 238));
        _colorNameToColorMap.put("slategray2", new Color(185, 211, 238));
        _colorNameToColorMap.put("SlateGray3", new Color(159, 182, 205));
        _colorNameToColorMap.put("slategray3", new Color(159, 182, 205));
        _colorNameToColorMap.put("SlateGray4", new Color(108, 123, 139));
        _colorNameToColorMap.put("slategray4", new Color(108, 123, 139));
        _colorNameToColorMap.put("LightSteelBlue1", new Color(202, 225, 255));
        _colorNameToColorMap.put("lightsteelblue1", new Color(202, 225, 255));
        _colorNameToColorMap.put("LightSteelBlue2", new Color(188, 210, 238));
        _colorNameToColorMap.put("lightsteelblue2", new Color(188, 210, 238));
        _colorNameToColorMap.put("LightSteelBlue3", new Color(162, 181, 205));
        _colorNameToColorMap.put("lightsteelblue3", new Color(162, 181, 205));
        _colorNameToColorMap.put("LightSteelBlue4", new Color(110, 123, 139));
        _colorNameToColorMap.put("lightsteelblue4", new Color(110, 123, 139));
        _colorNameToColorMap.put("LightBlue1", new Color(191, 239, 255));
        _colorNameToColorMap.put("lightblue1", new Color(191, 239, 255));
        _colorNameToColorMap.put("LightBlue2", new Color(178, 223, 238));
        _colorNameToColorMap.put("lightblue2", new Color(178, 223, 238));
        _colorNameToColorMap.put("LightBlue3", new Color(154, 192, 205));
        _colorNameToColorMap.put("lightblue3", new Color(154, 192, 205));
        _colorNameToColorMap.put("LightBlue4", new Color(104, 131, 139));
        _colorNameToColorMap.put("lightblue4", new Color(104, 131, 139));
        _colorNameToColorMap.put("LightCyan1", new Color(224, 255, 255));
        _colorNameToColorMap.put("lightcyan1", new Color(224, 255, 255));
        _colorNameToColorMap.put("LightCyan2", new Color(209, 238, 238));
        _colorNameToColorMap.put("lightcyan2", new Color(209, 238, 238));
        _colorNameToColorMap.put("LightCyan3", new Color(180, 205, 205));
        _colorNameToColorMap.put("lightcyan3", new Color(180, 205, 205));
        _colorNameToColorMap.put("LightCyan4", new Color(122, 139, 139));
        _colorNameToColorMap.put("lightcyan4", new Color(122, 139, 139));
        _colorNameToColorMap.put("PaleTurquoise1", new Color(187, 255, 255));
        _colorNameToColorMap.put("paleturquoise1", new Color(187, 255, 255));
        _colorNameToColorMap.put("PaleTurquoise2", new Color(174, 238, 238));
        _colorNameToColorMap.put("paleturquoise2", new Color(174, 238, 238));
        _colorNameToColorMap.put("PaleTurquoise3", new Color(150, 205, 205));
        _colorNameToColorMap.put("paleturquoise3", new Color(150, 205, 205));
        _colorNameToColorMap.put("PaleTurquoise4", new Color(102, 139, 139));
        _colorNameToColorMap.put("paleturquoise4", new Color(102, 139, 139));
        _colorNameToColorMap.put("CadetBlue1", new Color(152, 245, 255));
        _colorNameToColorMap.put("cadetblue1", new Color(152, 245, 255));
        _colorNameToColorMap.put("CadetBlue2", new Color(142, 229, 238));
        _colorNameToColorMap.put("cadetblue2", new Color(142, 229, 238));
        _colorNameToColorMap.put("CadetBlue3", new Color(122, 197, 205));
        _colorNameToColorMap.put("cadetblue3", new Color(122, 197, 205));
        _colorNameToColorMap.put("CadetBlue4", new Color(83, 134, 139));
        _colorNameToColorMap.put("cadetblue4", new Color(83, 134, 139));
        // "turquoise1", 0, 245, 255, has zero red, while the unnumbered turquoise is 64, 224, 208.
        // The numbered turquoise keys are not shades of the base triple.
        _colorNameToColorMap.put("turquoise1", new Color(0, 245, 255));
        _colorNameToColorMap.put("turquoise2", new Color(0, 229, 238));
        _colorNameToColorMap.put("turquoise3", new Color(0, 197, 205));
        _colorNameToColorMap.put("turquoise4", new Color(0, 134, 139));
        // "cyan4", 0, 139, 139, is the same triple as "dark cyan" near the end of the method.
        _colorNameToColorMap.put("cyan1", new Color(0, 255, 255));
        _colorNameToColorMap.put("cyan2", new Color(0, 238, 238));
        _colorNameToColorMap.put("cyan3", new Color(0, 205, 205));
        _colorNameToColorMap.put("cyan4", new Color(0, 139, 139));
        // The numbered DarkSlateGray shades are bright tints, such as 151, 255, 255 for shade 1,
        // nowhere near "dark slate gray" at 47, 79, 79. They exist only with "Gray", so
        // "DarkSlateGrey1" returns null.
        _colorNameToColorMap.put("DarkSlateGray1", new Color(151, 255, 255));
        _colorNameToColorMap.put("darkslategray1", new Color(151, 255, 255));
        _colorNameToColorMap.put("DarkSlateGray2", new Color(141, 238, 238));
        _colorNameToColorMap.put("darkslategray2", new Color(141, 238, 238));
        _colorNameToColorMap.put("DarkSlateGray3", new Color(121, 205, 205));
        _colorNameToColorMap.put("darkslategray3", new Color(121, 205, 205));
        _colorNameToColorMap.put("DarkSlateGray4", new Color(82, 139, 139));
        _colorNameToColorMap.put("darkslategray4", new Color(82, 139, 139));
        _colorNameToColorMap.put("aquamarine1", new Color(127, 255, 212));
        _colorNameToColorMap.put("aquamarine2", new Color(118, 238, 198));
        _colorNameToColorMap.put("aquamarine3", new Color(102, 205, 170));
        _colorNameToColorMap.put("aquamarine4", new Color(69, 139, 116));
        _colorNameToColorMap.put("DarkSeaGreen1", new Color(193, 255, 193));
        _colorNameToColorMap.put("darkseagreen1", new Color(193, 255, 193));
        _colorNameToColorMap.put("DarkSeaGreen2", new Color(180, 238, 180));
        _colorNameToColorMap.put("darkseagreen2", new Color(180, 238, 180));
        _colorNameToColorMap.put("DarkSeaGreen3", new Color(155, 205, 155));
        _colorNameToColorMap.put("darkseagreen3", new Color(155, 205, 155));
        _colorNameToColorMap.put("DarkSeaGreen4", new Color(105, 139, 105));
        _colorNameToColorMap.put("darkseagreen4", new Color(105, 139, 105));
        _colorNameToColorMap.put("SeaGreen1", new Color(84, 255, 159));
        _colorNameToColorMap.put("seagreen1", new Color(84, 255, 159));
        _colorNameToColorMap.put("SeaGreen2", new Color(78, 238, 148));
        _colorNameToColorMap.put("seagreen2", new Color(78, 238, 148));
        _colorNameToColorMap.put("SeaGreen3", new Color(67, 205, 128));
        _colorNameToColorMap.put("seagreen3", new Color(67, 205, 128));
        _colorNameToColorMap.put("SeaGreen4", new Color(46, 139, 87));
        _colorNameToColorMap.put("seagreen4", new Color(46, 139, 87));
        _colorNameToColorMap.put("PaleGreen1", new Color(154, 255, 154));
        _colorNameToColorMap.put("palegreen1", new Color(154, 255, 154));
        _colorNameToColorMap.put("PaleGreen2", new Color(144, 238, 144));
        _colorNameToColorMap.put("palegreen2", new Color(144, 238, 144));
        _colorNameToColorMap.put("PaleGreen3", new Color(124, 205, 124));
        _colorNameToColorMap.put("palegreen3", new Color(124, 205, 124));
        _colorNameToColorMap.put("PaleGreen4", new Color(84, 139, 84));
        _colorNameToColorMap.put("palegreen4", new Color(84, 139, 84));
        // "SpringGreen1" repeats "spring green", 0, 255, 127. The later shades keep red at zero,
        // and "chartreuse1" below likewise repeats "chartreuse".
        _colorNameToColorMap.put("SpringGreen1", new Color(0, 255, 127));
        _colorNameToColorMap.put("springgreen1", new Color(0, 255, 127));
        _colorNameToColorMap.put("SpringGreen2", new Color(0, 238, 118));
        _colorNameToColorMap.put("springgreen2", new Color(0, 238, 118));
        _colorNameToColorMap.put("SpringGreen3", new Color(0, 205, 102));
        _colorNameToColorMap.put("springgreen3", new Color(0, 205, 102));
        _colorNameToColorMap.put("SpringGreen4", new Color(0, 139, 69));
        _colorNameToColorMap.put("springgreen4", new Color(0, 139, 69));
        // The numbered greens keep red and blue at zero and step green through 255, 238, 205 and
        // 139, matching the pattern of the pure reds and blues.
        _colorNameToColorMap.put("green1", new Color(0, 255, 0));
        _colorNameToColorMap.put("green2", new Color(0, 238, 0));
        _colorNameToColorMap.put("green3", new Color(0, 205, 0));
        _colorNameToColorMap.put("green4", new Color(0, 139, 0));
        _colorNameToColorMap.put("chartreuse1", new Color(127, 255, 0));
        _colorNameToColorMap.put("chartreuse2", new Color(118, 238, 0));
        _colorNameToColorMap.put("chartreuse3", new Color(102, 205, 0));
        _colorNameToColorMap.put("chartreuse4", new Color(69, 139, 0));
        _colorNameToColorMap.put("OliveDrab1", new Color(192, 255, 62));
        _colorNameToColorMap.put("olivedrab1", new Color(192, 255, 62));
        _colorNameToColorMap.put("OliveDrab2", new Color(179, 238, 58));
        _colorNameToColorMap.put("olivedrab2", new Color(179, 238, 58));
        // "OliveDrab3", 154, 205, 50, equals "yellow green". Meanwhile "OliveDrab4", 105, 139, 34,
        // is close to but not equal to "olive drab", 107, 142, 35.
        _colorNameToColorMap.put("OliveDrab3", new Color(154, 205, 50));
        _colorNameToColorMap.put("olivedrab3", new Color(154, 205, 50));
        _colorNameToColorMap.put("OliveDrab4", new Color(105, 139, 34));
        _colorNameToColorMap.put("olivedrab4", new Color(105, 139, 34));
        _colorNameToColorMap.put("DarkOliveGreen1", new Color(202, 255, 112));
        _colorNameToColorMap.put("darkolivegreen1", new Color(202, 255, 112));
        _colorNameToColorMap.put("DarkOliveGreen2", new Color(188, 238, 104));
        _colorNameToColorMap.put("darkolivegreen2", new Color(188, 238, 104));
        _colorNameToColorMap.put("DarkOliveGreen3", new Color(162, 205, 90));
        _colorNameToColorMap.put("darkolivegreen3", new Color(162, 205, 90));
        _colorNameToColorMap.put("DarkOliveGreen4", new Color(110, 139, 61));
        _colorNameToColorMap.put("darkolivegreen4", new Color(110, 139, 61));
        // "khaki1", 255, 246, 143, does not repeat "khaki", 240, 230, 140. None of the four
        // numbered khakis matches the base.
        _colorNameToColorMap.put("khaki1", new Color(255, 246, 143));
        _colorNameToColorMap.put("khaki2", new Color(238, 230, 133));
        _colorNameToColorMap.put("khaki3", new Color(205, 198, 115));
        _colorNameToColorMap.put("khaki4", new Color(139, 134, 78));
        _colorNameToColorMap.put("LightGoldenrod1", new Color(255, 236, 139));
        _colorNameToColorMap.put("lightgoldenrod1", new Color(255, 236, 139));
        _colorNameToColorMap.put("LightGoldenrod2", new Color(238, 220, 130));
        _colorNameToColorMap.put("lightgoldenrod2", new Color(238, 220, 130));
        _colorNameToColorMap.put("LightGoldenrod3", new Color(205, 190, 112));
        _colorNameToColorMap.put("lightgoldenrod3", new Color(205, 190, 112));
        _colorNameToColorMap.put("LightGoldenrod4", new Color(139, 129, 76));
        _colorNameToColorMap.put("lightgoldenrod4", new Color(139, 129, 76));
        _colorNameToColorMap.put("LightYellow1", new Color(255, 255, 224));
        _colorNameToColorMap.put("lightyellow1", new Color(255, 255, 224));
        _colorNameToColorMap.put("LightYellow2", new Color(238, 238, 209));
        _colorNameToColorMap.put("lightyellow2", new Color(238, 238, 209));
        _colorNameToColorMap.put("LightYellow3", new Color(205, 205, 180));
        _colorNameToColorMap.put("lightyellow3", new Color(205, 205, 180));
        _colorNameToColorMap.put("LightYellow4", new Color(139, 139, 122));
        _colorNameToColorMap.put("lightyellow4", new Color(139, 139, 122));
        _colorNameToColorMap.put("yellow1", new Color(255, 255, 0));
        _colorNameToColorMap.put("yellow2", new Color(238, 238, 0));
        _colorNameToColorMap.put("yellow3", new Color(205, 205, 0));
        _colorNameToColorMap.put("yellow4", new Color(139, 139, 0));
        _colorNameToColorMap.put("gold1", new Color(255, 215, 0));
        _colorNameToColorMap.put("gold2", new Color(238, 201, 0));
        _colorNameToColorMap.put("gold3", new Color(205, 173, 0));
        _colorNameToColorMap.put("gold4", new Color(139, 117, 0));
        _colorNameToColorMap.put("goldenrod1", new Color(255, 193, 37));
        _colorNameToColorMap.put("goldenrod2", new Color(238, 180, 34));
        _colorNameToColorMap.put("goldenrod3", new Color(205, 155, 29));
        _colorNameToColorMap.put("goldenrod4", new Color(139, 105, 20));
        _colorNameToColorMap.put("DarkGoldenrod1", new Color(255, 185, 15));
        _colorNameToColorMap.put("darkgoldenrod1", new Color(255, 185, 15));
        _colorNameToColorMap.put("DarkGoldenrod2", new Color(238, 173, 14));
        _colorNameToColorMap.put("darkgoldenrod2", new Color(238, 173, 14));
        _colorNameToColorMap.put("DarkGoldenrod3", new Color(205, 149, 12));
        _colorNameToColorMap.put("darkgoldenrod3", new Color(205, 149, 12));
        _colorNameToColorMap.put("DarkGoldenrod4", new Color(139, 101, 8));
        _colorNameToColorMap.put("darkgoldenrod4", new Color(139, 101, 8));
        _colorNameToColorMap.put("RosyBrown1", new Color(255, 193, 193));
        _colorNameToColorMap.put("rosybrown1", new Color(255, 193, 193));
        _colorNameToColorMap.put("RosyBrown2", new Color(238, 180, 180));
        _colorNameToColorMap.put("rosybrown2", new Color(238, 180, 180));
        _colorNameToColorMap.put("RosyBrown3", new Color(205, 155, 155));
        _colorNameToColorMap.put("rosybrown3", new Color(205, 155, 155));
        _colorNameToColorMap.put("RosyBrown4", new Color(139, 105, 105));
        _colorNameToColorMap.put("rosybrown4", new Color(139, 105, 105));
        _colorNameToColorMap.put("IndianRed1", new Color(255, 106, 106));
        _colorNameToColorMap.put("indianred1", new Color(255, 106, 106));
        _colorNameToColorMap.put("IndianRed2", new Color(238, 99, 99));
        _colorNameToColorMap.put("indianred2", new Color(238, 99, 99));
        _colorNameToColorMap.put("IndianRed3", new Color(205, 85, 85));
        _colorNameToColorMap.put("indianred3", new Color(205, 85, 85));
        _colorNameToColorMap.put("IndianRed4", new Color(139, 58, 58));
        _colorNameToColorMap.put("indianred4", new Color(139, 58, 58));
        _colorNameToColorMap.put("sienna1", new Color(255, 130, 71));
        _colorNameToColorMap.put("sienna2", new Color(238, 121, 66));
        _colorNameToColorMap.put("sienna3", new Color(205, 104, 57));
        _colorNameToColorMap.put("sienna4", new Color(139, 71, 38));
        _colorNameToColorMap.put("burlywood1", new Color(255, 211, 155));
        _colorNameToColorMap.put("burlywood2", new Color(238, 197, 145));
        _colorNameToColorMap.put("burlywood3", new Color(205, 170, 125));
        _colorNameToColorMap.put("burlywood4", new Color(139, 115, 85));
        // "wheat1", 255, 231, 186, is lighter than "wheat", 245, 222, 179, in each channel, and no
        // numbered wheat equals the base.
        _colorNameToColorMap.put("wheat1", new Color(255, 231, 186));
        _colorNameToColorMap.put("wheat2", new Color(238, 216, 174));
        _colorNameToColorMap.put("wheat3", new Color(205, 186, 150));
        _colorNameToColorMap.put("wheat4", new Color(139, 126, 102));
        _colorNameToColorMap.put("tan1", new Color(255, 165, 79));
        _colorNameToColorMap.put("tan2", new Color(238, 154, 73));
        // "tan3", 205, 133, 63, equals "peru", while "tan1" through "tan4" share no triple with
        // the unnumbered "tan".
        _colorNameToColorMap.put("tan3", new Color(205, 133, 63));
        _colorNameToColorMap.put("tan4", new Color(139, 90, 43));
        _colorNameToColorMap.put("chocolate1", new Color(255, 127, 36));
        _colorNameToColorMap.put("chocolate2", new Color(238, 118, 33));
        _colorNameToColorMap.put("chocolate3", new Color(205, 102, 29));
        // "chocolate4", 139, 69, 19, equals "saddle brown".
        _colorNameToColorMap.put("chocolate4", new Color(139, 69, 19));
        _colorNameToColorMap.put("firebrick1", new Color(255, 48, 48));
        _colorNameToColorMap.put("firebrick2", new Color(238, 44, 44));
        _colorNameToColorMap.put("firebrick3", new Color(205, 38, 38));
        _colorNameToColorMap.put("firebrick4", new Color(139, 26, 26));
        _colorNameToColorMap.put("brown1", new Color(255, 64, 64));
        _colorNameToColorMap.put("brown2", new Color(238, 59, 59));
        _colorNameToColorMap.put("brown3", new Color(205, 51, 51));
        _colorNameToColorMap.put("brown4", new Color(139, 35, 35));
        _colorNameToColorMap.put("salmon1", new Color(255, 140, 105));
        _colorNameToColorMap.put("salmon2", new Color(238, 130, 98));
        _colorNameToColorMap.put("salmon3", new Color(205, 112, 84));
        _colorNameToColorMap.put("salmon4", new Color(139, 76, 57));
        // "LightSalmon1" repeats "light salmon", 255, 160, 122, while "salmon1" above, 255, 140,
        // 105, does not repeat "salmon", 250, 128, 114.
        _colorNameToColorMap.put("LightSalmon1", new Color(255, 160, 122));
        _colorNameToColorMap.put("lightsalmon1", new Color(255, 160, 122));
        _colorNameToColorMap.put("LightSalmon2", new Color(238, 149, 114));
        _colorNameToColorMap.put("lightsalmon2", new Color(238, 149, 114));
        _colorNameToColorMap.put("LightSalmon3", new Color(205, 129, 98));
        _colorNameToColorMap.put("lightsalmon3", new Color(205, 129, 98));
        _colorNameToColorMap.put("LightSalmon4", new Color(139, 87, 66));
        _colorNameToColorMap.put("lightsalmon4", new Color(139, 87, 66));
        _colorNameToColorMap.put("orange1", new Color(255, 165, 0));
        _colorNameToColorMap.put("orange2", new Color(238, 154, 0));
        _colorNameToColorMap.put("orange3", new Color(205, 133, 0));
        _colorNameToColorMap.put("orange4", new Color(139, 90, 0));
        _colorNameToColorMap.put("DarkOrange1", new Color(255, 127, 0));
        _colorNameToColorMap.put("darkorange1", new Color(255, 127, 0));
        _colorNameToColorMap.put("DarkOrange2", new Color(238, 118, 0));
        _colorNameToColorMap.put("darkorange2", new Color(238, 118, 0));
        _colorNameToColorMap.put("DarkOrange3", new Color(205, 102, 0));
        _colorNameToColorMap.put("darkorange3", new Color(205, 102, 0));
        _colorNameToColorMap.put("DarkOrange4", new Color(139, 69, 0));
        _colorNameToColorMap.put("darkorange4", new Color(139, 69, 0));
        _colorNameToColorMap.put("coral1", new Color(255, 114, 86));
        _colorNameToColorMap.put("coral2", new Color(238, 106, 80));
        _colorNameToColorMap.put("coral3", new Color(205, 91, 69));
        _colorNameToColorMap.put("coral4", new Color(139, 62, 47));
        _colorNameToColorMap.put("tomato1", new Color(255, 99, 71));
        _colorNameToColorMap.put("tomato2", new Color(238, 92, 66));
        _colorNameToColorMap.put("tomato3", new Color(205, 79, 57));
        _colorNameToColorMap.put("tomato4", new Color(139, 54, 38));
        _colorNameToColorMap.put("OrangeRed1", new Color(255, 69, 0));
        _colorNameToColorMap.put("orangered1", new Color(255, 69, 0));
        _colorNameToColorMap.put("OrangeRed2", new Color(238, 64, 0));
        _colorNameToColorMap.put("orangered2", new Color(238, 64, 0));
        _colorNameToColorMap.put("OrangeRed3", new Color(205, 55, 0));
        _colorNameToColorMap.put("orangered3", new Color(205, 55, 0));
        _colorNameToColorMap.put("OrangeRed4", new Color(139, 37, 0));
        _colorNameToColorMap.put("orangered4", new Color(139, 37, 0));
        // The numbered reds keep green and blue at zero and step red through 255, 238, 205 and
        // 139. "red4" is also "dark red".
        _colorNameToColorMap.put("red1", new Color(255, 0, 0));
        _colorNameToColorMap.put("red2", new Color(238, 0, 0));
        _colorNameToColorMap.put("red3", new Color(205, 0, 0));
        _colorNameToColorMap.put("red4", new Color(139, 0, 0));
        _colorNameToColorMap.put("DeepPink1", new Color(255, 20, 147));
        _colorNameToColorMap.put("deeppink1", new Color(255, 20, 147));
        _colorNameToColorMap.put("DeepPink2", new Color(238, 18, 137));
        _colorNameToColorMap.put("deeppink2", new Color(238, 18, 137));
        _colorNameToColorMap.put("DeepPink3", new Color(205, 16, 118));
        _colorNameToColorMap.put("deeppink3", new Color(205, 16, 118));
        _colorNameToColorMap.put("DeepPink4", new Color(139, 10, 80));
        _colorNameToColorMap.put("deeppink4", new Color(139, 10, 80));
        _colorNameToColorMap.put("HotPink1", new Color(255, 110, 180));
        _colorNameToColorMap.put("hotpink1", new Color(255, 110, 180));
        _colorNameToColorMap.put("HotPink2", new Color(238, 106, 167));
        _colorNameToColorMap.put("hotpink2", new Color(238, 106, 167));
        _colorNameToColorMap.put("HotPink3", new Color(205, 96, 144));
        _colorNameToColorMap.put("hotpink3", new Color(205, 96, 144));
        _colorNameToColorMap.put("HotPink4", new Color(139, 58, 98));
        _colorNameToColorMap.put("hotpink4", new Color(139, 58, 98));
        _colorNameToColorMap.put("pink1", new Color(255, 181, 197));
        _colorNameToColorMap.put("pink2", new Color(238, 169, 184));
        _colorNameToColorMap.put("pink3", new Color(205, 145, 158));
        _colorNameToColorMap.put("pink4", new Color(139, 99, 108));
        _colorNameToColorMap.put("LightPink1", new Color(255, 174, 185));
        _colorNameToColorMap.put("lightpink1", new Color(255, 174, 185));
        _colorNameToColorMap.put("LightPink2", new Color(238, 162, 173));
        _colorNameToColorMap.put("lightpink2", new Color(238, 162, 173));
        _colorNameToColorMap.put("LightPink3", new Color(205, 140, 149));
        _colorNameToColorMap.put("lightpink3", new Color(205, 140, 149));
        _colorNameToColorMap.put("LightPink4", new Color(139, 95, 101));
        _colorNameToColorMap.put("lightpink4", new Color(139, 95, 101));
        _colorNameToColorMap.put("PaleVioletRed1", new Color(255, 130, 171));
        _colorNameToColorMap.put("palevioletred1", new Color(255, 130, 171));
        _colorNameToColorMap.put("PaleVioletRed2", new Color(238, 121, 159));
        _colorNameToColorMap.put("palevioletred2", new Color(238, 121, 159));
        _colorNameToColorMap.put("PaleVioletRed3", new Color(205, 104, 137));
        _colorNameToColorMap.put("palevioletred3", new Color(205, 104, 137));
        _colorNameToColorMap.put("PaleVioletRed4", new Color(139, 71, 93));
        _colorNameToColorMap.put("palevioletred4", new Color(139, 71, 93));
        // "maroon1", 255, 52, 179, opens a series unrelated to "maroon", 176, 48, 96. No numbered
        // maroon equals the base.
        _colorNameToColorMap.put("maroon1", new Color(255, 52, 179));
        _colorNameToColorMap.put("maroon2", new Color(238, 48, 167));
        _colorNameToColorMap.put("maroon3", new Color(205, 41, 144));
        _colorNameToColorMap.put("maroon4", new Color(139, 28, 98));
        _colorNameToColorMap.put("VioletRed1", new Color(255, 62, 150));
        _colorNameToColorMap.put("violetred1", new Color(255, 62, 150));
        _colorNameToColorMap.put("VioletRed2", new Color(238, 58, 140));
        _colorNameToColorMap.put("violetred2", new Color(238, 58, 140));
        _colorNameToColorMap.put("VioletRed3", new Color(205, 50, 120));
        _colorNameToColorMap.put("violetred3", new Color(205, 50, 120));
        _colorNameToColorMap.put("VioletRed4", new Color(139, 34, 82));
        _colorNameToColorMap.put("violetred4", new Color(139, 34, 82));
        // The numbered magentas set red and blue equal and green to zero, at 255, 238, 205 and
        // 139. "magenta4" equals "dark magenta".
        _colorNameToColorMap.put("magenta1", new Color(255, 0, 255));
        _colorNameToColorMap.put("magenta2", new Color(238, 0, 238));
        _colorNameToColorMap.put("magenta3", new Color(205, 0, 205));
        _colorNameToColorMap.put("magenta4", new Color(139, 0, 139));
        _colorNameToColorMap.put("orchid1", new Color(255, 131, 250));
        _colorNameToColorMap.put("orchid2", new Color(238, 122, 233));
        _colorNameToColorMap.put("orchid3", new Color(205, 105, 201));
        _colorNameToColorMap.put("orchid4", new Color(139, 71, 137));
        _colorNameToColorMap.put("plum1", new Color(255, 187, 255));
        _colorNameToColorMap.put("plum2", new Color(238, 174, 238));
        _colorNameToColorMap.put("plum3", new Color(205, 150, 205));
        _colorNameToColorMap.put("plum4", new Color(139, 102, 139));
        _colorNameToColorMap.put("MediumOrchid1", new Color(224, 102, 255));
        _colorNameToColorMap.put("mediumorchid1", new Color(224, 102, 255));
        _colorNameToColorMap.put("MediumOrchid2", new Color(209, 95, 238));
        _colorNameToColorMap.put("mediumorchid2", new Color(209, 95, 238));
        _colorNameToColorMap.put("MediumOrchid3", new Color(180, 82, 205));
        _colorNameToColorMap.put("mediumorchid3", new Color(180, 82, 205));
        _colorNameToColorMap.put("MediumOrchid4", new Color(122, 55, 139));
        _colorNameToColorMap.put("mediumorchid4", new Color(122, 55, 139));
        _colorNameToColorMap.put("DarkOrchid1", new Color(191, 62, 255));
        _colorNameToColorMap.put("darkorchid1", new Color(191, 62, 255));
        _colorNameToColorMap.put("DarkOrchid2", new Color(178, 58, 238));
        _colorNameToColorMap.put("darkorchid2", new Color(178, 58, 238));
        _colorNameToColorMap.put("DarkOrchid3", new Color(154, 50, 205));
        _colorNameToColorMap.put("darkorchid3", new Color(154, 50, 205));
        _colorNameToColorMap.put("DarkOrchid4", new Color(104, 34, 139));
        _colorNameToColorMap.put("darkorchid4", new Color(104, 34, 139));
        _colorNameToColorMap.put("purple1", new Color(155, 48, 255));
        _colorNameToColorMap.put("purple2", new Color(145, 44, 238));
        _colorNameToColorMap.put("purple3", new Color(125, 38, 205));
        _colorNameToColorMap.put("purple4", new Color(85, 26, 139));
        _colorNameToColorMap.put("MediumPurple1", new Color(171, 130, 255));
        _colorNameToColorMap.put("mediumpurple1", new Color(171, 130, 255));
        _colorNameToColorMap.put("MediumPurple2", new Color(159, 121, 238));
        _colorNameToColorMap.put("mediumpurple2", new Color(159, 121, 238));
        _colorNameToColorMap.put("MediumPurple3", new Color(137, 104, 205));
        _colorNameToColorMap.put("mediumpurple3", new Color(137, 104, 205));
        _colorNameToColorMap.put("MediumPurple4", new Color(93, 71, 139));
        _colorNameToColorMap.put("mediumpurple4", new Color(93, 71, 139));
        _colorNameToColorMap.put("thistle1", new Color(255, 225, 255));
        _colorNameToColorMap.put("thistle2", new Color(238, 210, 238));
        _colorNameToColorMap.put("thistle3", new Color(205, 181, 205));
        _colorNameToColorMap.put("thistle4", new Color(139, 123, 139));
        // The ramp runs from gray0 to gray100 and from grey0 to grey100, with two lowercase keys
        // per step and no other spellings. Every step is neutral, with all three channels equal.
        // The level is about n × 2.55 rounded: "gray20" is exactly 51 and "gray40" is 102. Halves
        // are not handled uniformly, though, so read values from the table rather than computing
        // them.
        _colorNameToColorMap.put("gray0", new Color(0, 0, 0));
        _colorNameToColorMap.put("grey0", new Color(0, 0, 0));
        // Adjacent steps differ by 2 or 3 units throughout the ramp. For example, gray1, gray2 and
        // gray3 are 3, 5 and 8, from 2.55, 5.1 and 7.65. So no two neighbouring ramp names share a
        // triple.
        _colorNameToColorMap.put("gray1", new Color(3, 3, 3));
        _colorNameToColorMap.put("grey1", new Color(3, 3, 3));
        _colorNameToColorMap.put("gray2", new Color(5, 5, 5));
        _colorNameToColorMap.put("grey2", new Color(5, 5, 5));
        _colorNameToColorMap.put("gray3", new Color(8, 8, 8));
        _colorNameToColorMap.put("grey3", new Color(8, 8, 8));
        _colorNameToColorMap.put("gray4", new Color(10, 10, 10));
        _colorNameToColorMap.put("grey4", new Color(10, 10, 10));
        _colorNameToColorMap.put("gray5", new Color(13, 13, 13));
        _colorNameToColorMap.put("grey5", new Color(13, 13, 13));
        _colorNameToColorMap.put("gray6", new Color(15, 15, 15));
        _colorNameToColorMap.put("grey6", new Color(15, 15, 15));
        _colorNameToColorMap.put("gray7", new Color(18, 18, 18));
        _colorNameToColorMap.put("grey7", new Color(18, 18, 18));
        _colorNameToColorMap.put("gray8", new Color(20, 20, 20));
        _colorNameToColorMap.put("grey8", new Color(20, 20, 20));
        _colorNameToColorMap.put("gray9", new Color(23, 23, 23));
        _colorNameToColorMap.put("grey9", new Color(23, 23, 23));
        // "gray10" is 26, from 25.5 rounded up. CamelCase forms such as "Gray10" and spaced forms
        // such as "gray 10" are not stored. A name built from a number must be "gray" plus n with
        // no padding, so "gray5" hits and "gray05" misses.
        _colorNameToColorMap.put("gray10", new Color(26, 26, 26));
        _colorNameToColorMap.put("grey10", new Color(26, 26, 26));
        _colorNameToColorMap.put("gray11", new Color(28, 28, 28));
        _colorNameToColorMap.put("grey11", new Color(28, 28, 28));
        _colorNameToColorMap.put("gray12", new Color(31, 31, 31));
        _colorNameToColorMap.put("grey12", new Color(31, 31, 31));
        _colorNameToColorMap.put("gray13", new Color(33, 33, 33));
        _colorNameToColorMap.put("grey13", new Color(33, 33, 33));
        _colorNameToColorMap.put("gray14", new Color(36, 36, 36));
        _colorNameToColorMap.put("grey14", new Color(36, 36, 36));
        _colorNameToColorMap.put("gray15", new Color(38, 38, 38));
        _colorNameToColorMap.put("grey15", new Color(38, 38, 38));
        _colorNameToColorMap.put("gray16", new Color(41, 41, 41));
        _colorNameToColorMap.put("grey16", new Color(41, 41, 41));
        _colorNameToColorMap.put("gray17", new Color(43, 43, 43));
        _colorNameToColorMap.put("grey17", new Color(43, 43, 43));
        _colorNameToColorMap.put("gray18", new Color(46, 46, 46));
        _colorNameToColorMap.put("grey18", new Color(46, 46, 46));
        _colorNameToColorMap.put("gray19", new Color(48, 48, 48));
        _colorNameToColorMap.put("grey19", new Color(48, 48, 48));
        // "gray20" is 51 for both spellings, exactly 20 × 2.55, so no rounding applies at this
        // step.
        _colorNameToColorMap.put("gray20", new Color(51, 51, 51));
        _colorNameToColorMap.put("grey20", new Color(51, 51, 51));
        _colorNameToColorMap.put("gray21", new Color(54, 54, 54));
        _colorNameToColorMap.put("grey21", new Color(54, 54, 54));
        _colorNameToColorMap.put("gray22", new Color(56, 56, 56));
        _colorNameToColorMap.put("grey22", new Color(56, 56, 56));
        _colorNameToColorMap.put("gray23", new Color(59, 59, 59));
        _colorNameToColorMap.put("grey23", new Color(59, 59, 59));
        _colorNameToColorMap.put("gray24", new Color(61, 61, 61));
        _colorNameToColorMap.put("grey24", new Color(61, 61, 61));
        _colorNameToColorMap.put("gray25", new Color(64, 64, 64));
        _colorNameToColorMap.put("grey25", new Color(64, 64, 64));
        _colorNameToColorMap.put("gray26", new Color(66, 66, 66));
        _colorNameToColorMap.put("grey26", new Color(66, 66, 66));
        _colorNameToColorMap.put("gray27", new Color(69, 69, 69));
        _colorNameToColorMap.put("grey27", new Color(69, 69, 69));
        _colorNameToColorMap.put("gray28", new Color(71, 71, 71));
        _colorNameToColorMap.put("grey28", new Color(71, 71, 71));
        _colorNameToColorMap.put("gray29", new Color(74, 74, 74));
        _colorNameToColorMap.put("grey29", new Color(74, 74, 74));
        // "gray30" is 77, from 76.5 rounded up, the same direction as gray10.
        _colorNameToColorMap.put("gray30", new Color(77, 77, 77));
        _colorNameToColorMap.put("grey30", new Color(77, 77, 77));
        _colorNameToColorMap.put("gray31", new Color(79, 79, 79));
        _colorNameToColorMap.put("grey31", new Color(79, 79, 79));
        _colorNameToColorMap.put("gray32", new Color(82, 82, 82));
        _colorNameToColorMap.put("grey32", new Color(82, 82, 82));
        _colorNameToColorMap.put("gray33", new Color(84, 84, 84));
        _colorNameToColorMap.put("grey33", new Color(84, 84, 84));
        _colorNameToColorMap.put("gray34", new Color(87, 87, 87));
        _colorNameToColorMap.put("grey34", new Color(87, 87, 87));
        _colorNameToColorMap.put("gray35", new Color(89, 89, 89));
        _colorNameToColorMap.put("grey35", new Color(89, 89, 89));
        _colorNameToColorMap.put("gray36", new Color(92, 92, 92));
        _colorNameToColorMap.put("grey36", new Color(92, 92, 92));
        _colorNameToColorMap.put("gray37", new Color(94, 94, 94));
        _colorNameToColorMap.put("grey37", new Color(94, 94, 94));
        _colorNameToColorMap.put("gray38", new Color(97, 97, 97));
        _colorNameToColorMap.put("grey38", new Color(97, 97, 97));
        _colorNameToColorMap.put("gray39", new Color(99, 99, 99));
        _colorNameToColorMap.put("grey39", new Color(99, 99, 99));
        // "gray40" is 102, and "gray41" right after it is 105, the same triple as "dim gray".
        _colorNameToColorMap.put("gray40", new Color(102, 102, 102));
        _colorNameToColorMap.put("grey40", new Color(102, 102, 102));
        _colorNameToColorMap.put("gray41", new Color(105, 105, 105));
        _colorNameToColorMap.put("grey41", new Color(105, 105, 105));
        _colorNameToColorMap.put("gray42", new Color(107, 107, 107));
        _colorNameToColorMap.put("grey42", new Color(107, 107, 107));
        _colorNameToColorMap.put("gray43", new Color(110, 110, 110));
        _colorNameToColorMap.put("grey43", new Color(110, 110, 110));
        _colorNameToColorMap.put("gray44", new Color(112, 112, 112));
        _colorNameToColorMap.put("grey44", new Color(112, 112, 112));
        _colorNameToColorMap.put("gray45", new Color(115, 115, 115));
        _colorNameToColorMap.put("grey45", new Color(115, 115, 115));
        _colorNameToColorMap.put("gray46", new Color(117, 117, 117));
        _colorNameToColorMap.put("grey46", new Color(117, 117, 117));
        _colorNameToColorMap.put("gray47", new Color(120, 120, 120));
        _colorNameToColorMap.put("grey47", new Color(120, 120, 120));
        _colorNameToColorMap.put("gray48", new Color(122, 122, 122));
        _colorNameToColorMap.put("grey48", new Color(122, 122, 122));
        _colorNameToColorMap.put("gray49", new Color(125, 125, 125));
        _colorNameToColorMap.put("grey49", new Color(125, 125, 125));
        // "gray50" is 127, although 50 × 2.55 is 127.5. Here the half is rounded down, unlike
        // gray10 and gray30.
        _colorNameToColorMap.put("gray50", new Color(127, 127, 127));
        _colorNameToColorMap.put("grey50", new Color(127, 127, 127));
        _colorNameToColorMap.put("gray51", new Color(130, 130, 130));
        _colorNameToColorMap.put("grey51", new Color(130, 130, 130));
        _colorNameToColorMap.put("gray52", new Color(133, 133, 133));
        _colorNameToColorMap.put("grey52", new Color(133, 133, 133));
        _colorNameToColorMap.put("gray53", new Color(135, 135, 135));
        _colorNameToColorMap.put("grey53", new Color(135, 135, 135));
        _colorNameToColorMap.put("gray54", new Color(138, 138, 138));
        _colorNameToColorMap.put("grey54", new Color(138, 138, 138));
        _colorNameToColorMap.put("gray55", new Color(140, 140, 140));
        _colorNameToColorMap.put("grey55", new Color(140, 140, 140));
        _colorNameToColorMap.put("gray56", new Color(143, 143, 143));
        _colorNameToColorMap.put("grey56", new Color(143, 143, 143));
        _colorNameToColorMap.put("gray57", new Color(145, 145, 145));
        _colorNameToColorMap.put("grey57", new Color(145, 145, 145));
        _colorNameToColorMap.put("gray58", new Color(148, 148, 148));
        _colorNameToColorMap.put("grey58", new Color(148, 148, 148));
        _colorNameToColorMap.put("gray59", new Color(150, 150, 150));
        _colorNameToColorMap.put("grey59", new Color(150, 150, 150));
        // "gray60" is 153, exactly 60 × 2.55.
        _colorNameToColorMap.put("gray60", new Color(153, 153, 153));
        _colorNameToColorMap.put("grey60", new Color(153, 153, 153));
        _colorNameToColorMap.put("gray61", new Color(156, 156, 156));
        _colorNameToColorMap.put("grey61", new Color(156, 156, 156));
        _colorNameToColorMap.put("gray62", new Color(158, 158, 158));
        _colorNameToColorMap.put("grey62", new Color(158, 158, 158));
        _colorNameToColorMap.put("gray63", new Color(161, 161, 161));
        _colorNameToColorMap.put("grey63", new Color(161, 161, 161));
        _colorNameToColorMap.put("gray64", new Color(163, 163, 163));
        _colorNameToColorMap.put("grey64", new Color(163, 163, 163));
        _colorNameToColorMap.put("gray65", new Color(166, 166, 166));
        _colorNameToColorMap.put("grey65", new Color(166, 166, 166));
        _colorNameToColorMap.put("gray66", new Color(168, 168, 168));
        _colorNameToColorMap.put("grey66", new Color(168, 168, 168));
        _colorNameToColorMap.put("gray67", new Color(171, 171, 171));
        _colorNameToColorMap.put("grey67", new Color(171, 171, 171));
        _colorNameToColorMap.put("gray68", new Color(173, 173, 173));
        _colorNameToColorMap.put("grey68", new Color(173, 173, 173));
        _colorNameToColorMap.put("gray69", new Color(176, 176, 176));
        _colorNameToColorMap.put("grey69", new Color(176, 176, 176));
        // "gray70" is 179, from 178.5 rounded up.
        _colorNameToColorMap.put("gray70", new Color(179, 179, 179));
        _colorNameToColorMap.put("grey70", new Color(179, 179, 179));
        _colorNameToColorMap.put("gray71", new Color(181, 181, 181));
        _colorNameToColorMap.put("grey71", new Color(181, 181, 181));
        _colorNameToColorMap.put("gray72", new Color(184, 184, 184));
        _colorNameToColorMap.put("grey72", new Color(184, 184, 184));
        _colorNameToColorMap.put("gray73", new Color(186, 186, 186));
        _colorNameToColorMap.put("grey73", new Color(186, 186, 186));
        _colorNameToColorMap.put("gray74", new Color(189, 189, 189));
        _colorNameToColorMap.put("grey74", new Color(189, 189, 189));
        _colorNameToColorMap.put("gray75", new Color(191, 191, 191));
        _colorNameToColorMap.put("grey75", new Color(191, 191, 191));
        _colorNameToColorMap.put("gray76", new Color(194, 194, 194));
        _colorNameToColorMap.put("grey76", new Color(194, 194, 194));
        _colorNameToColorMap.put("gray77", new Color(196, 196, 196));
        _colorNameToColorMap.put("grey77", new Color(196, 196, 196));
        _colorNameToColorMap.put("gray78", new Color(199, 199, 199));
        _colorNameToColorMap.put("grey78", new Color(199, 199, 199));
        _colorNameToColorMap.put("gray79", new Color(201, 201, 201));
        _colorNameToColorMap.put("grey79", new Color(201, 201, 201));
        // "gray80" is 204, exactly 80 × 2.55.
        _colorNameToColorMap.put("gray80", new Color(204, 204, 204));
        _colorNameToColorMap.put("grey80", new Color(204, 204, 204));
        _colorNameToColorMap.put("gray81", new Color(207, 207, 207));
        _colorNameToColorMap.put("grey81", new Color(207, 207, 207));
        _colorNameToColorMap.put("gray82", new Color(209, 209, 209));
        _colorNameToColorMap.put("grey82", new Color(209, 209, 209));
        _colorNameToColorMap.put("gray83", new Color(212, 212, 212));
        _colorNameToColorMap.put("grey83", new Color(212, 212, 212));
        _colorNameToColorMap.put("gray84", new Color(214, 214, 214));
        _colorNameToColorMap.put("grey84", new Color(214, 214, 214));
        _colorNameToColorMap.put("gray85", new Color(217, 217, 217));
        _colorNameToColorMap.put("grey85", new Color(217, 217, 217));
        _colorNameToColorMap.put("gray86", new Color(219, 219, 219));
        _colorNameToColorMap.put("grey86", new Color(219, 219, 219));
        _colorNameToColorMap.put("gray87", new Color(222, 222, 222));
        _colorNameToColorMap.put("grey87", new Color(222, 222, 222));
        _colorNameToColorMap.put("gray88", new Color(224, 224, 224));
        _colorNameToColorMap.put("grey88", new Color(224, 224, 224));
        _colorNameToColorMap.put("gray89", new Color(227, 227, 227));
        _colorNameToColorMap.put("grey89", new Color(227, 227, 227));
        // "gray90" is 229, from 229.5 rounded down like gray50. A formula with a single rounding
        // rule would miss either this step or gray70.
        _colorNameToColorMap.put("gray90", new Color(229, 229, 229));
        _colorNameToColorMap.put("grey90", new Color(229, 229, 229));
        _colorNameToColorMap.put("gray91", new Color(232, 232, 232));
        _colorNameToColorMap.put("grey91", new Color(232, 232, 232));
        _colorNameToColorMap.put("gray92", new Color(235, 235, 235));
        _colorNameToColorMap.put("grey92", new Color(235, 235, 235));
        _colorNameToColorMap.put("gray93", new Color(237, 237, 237));
        _colorNameToColorMap.put("grey93", new Color(237, 237, 237));
        _colorNameToColorMap.put("gray94", new Color(240, 240, 240));
        _colorNameToColorMap.put("grey94", new Color(240, 240, 240));
        _colorNameToColorMap.put("gray95", new Color(242, 242, 242));
        _colorNameToColorMap.put("grey95", new Color(242, 242, 242));
        // "gray96" is 245, the same triple as "white smoke" and its CamelCase and joined
        // spellings.
        _colorNameToColorMap.put("gray96", new Color(245, 245, 245));
        _colorNameToColorMap.put("grey96", new Color(245, 245, 245));
        _colorNameToColorMap.put("gray97", new Color(247, 247, 247));
        _colorNameToColorMap.put("grey97", new Color(247, 247, 247));
        _colorNameToColorMap.put("gray98", new Color(250, 250, 250));
        _colorNameToColorMap.put("grey98", new Color(250, 250, 250));
        _colorNameToColorMap.put("gray99", new Color(252, 252, 252));
        _colorNameToColorMap.put("grey99", new Color(252, 252, 252));
        // "gray100" and "grey100" hold 255, 255, 255, equal to "white", and close the ramp;
        // "gray101" returns null.
        _colorNameToColorMap.put("gray100", new Color(255, 255, 255));
        _colorNameToColorMap.put("grey100", new Color(255, 255, 255));
        // Dark gray, 169, 169, 169, falls between "gray66" at 168 and "gray67" at 171 and matches
        // no ramp step. Its six keys follow the grey-first, gray-second order of the light gray
        // block.
        _colorNameToColorMap.put("dark grey", new Color(169, 169, 169));
        _colorNameToColorMap.put("DarkGrey", new Color(169, 169, 169));
        _colorNameToColorMap.put("darkgrey", new Color(169, 169, 169));
        _colorNameToColorMap.put("dark gray", new Color(169, 169, 169));
        _colorNameToColorMap.put("DarkGray", new Color(169, 169, 169));
        _colorNameToColorMap.put("darkgray", new Color(169, 169, 169));
        // Dark blue, 0, 0, 139, equals "blue4".
        _colorNameToColorMap.put("dark blue", new Color(0, 0, 139));
        _colorNameToColorMap.put("DarkBlue", new Color(0, 0, 139));
        _colorNameToColorMap.put("darkblue", new Color(0, 0, 139));
        // Dark cyan, 0, 139, 139, equals "cyan4".
        _colorNameToColorMap.put("dark cyan", new Color(0, 139, 139));
        _colorNameToColorMap.put("DarkCyan", new Color(0, 139, 139));
        _colorNameToColorMap.put("darkcyan", new Color(0, 139, 139));
        // Dark magenta, 139, 0, 139, equals "magenta4".
        _colorNameToColorMap.put("dark magenta", new Color(139, 0, 139));
        _colorNameToColorMap.put("DarkMagenta", new Color(139, 0, 139));
        _colorNameToColorMap.put("darkmagenta", new Color(139, 0, 139));
        // Dark red, 139, 0, 0, equals "red4".
        _colorNameToColorMap.put("dark red", new Color(139, 0, 0));
        _colorNameToColorMap.put("DarkRed", new Color(139, 0, 0));
        _colorNameToColorMap.put("darkred", new Color(139, 0, 0));
        // Light green, 144, 238, 144, equals "PaleGreen2". Once this last put returns,
        // populateColorMap ends and the map is complete for all later lookups, changing only if a
        // caller edits it through the reference getColorNameToColorMap returns.
        _colorNameToColorMap.put("light green", new Color(144, 238, 144));
        _colorNameToColorMap.put("LightGreen", new Color(144, 238, 144));
        _colorNameToColorMap.put("lightgreen", new Color(144, 238, 144));
    }
}
