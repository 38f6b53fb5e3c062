/*
 * Builds a table from color names to java.awt.Color values when the class is first used, and
 * offers lookup by name. The field initializer first sets _colorNameToColorMap to an empty
 * Hashtable. The static block then calls populateColorMap, which puts each mixed-case name and its
 * red, green, blue triple into a temporary table, then assigns the field a new table whose keys
 * are those names lowered. getColor lowers its argument before looking it up, while contains
 * passes its argument unchanged, so only lower-case input finds a key there.
 * getColorNameToColorMap hands out the live table that both lookups read.
 */
package edu.lorvalix.rap.util118;

import java.awt.Color;
import java.util.Enumeration;
import java.util.Hashtable;

/**
A collection of static methods that fetch X Windows colors by
name.
*/

public class XColors {

    /**
     * Holds the lower-cased-name to Color table that getColor, contains and getColorNameToColorMap
     * read. The empty Hashtable made here lasts only briefly: static initializers run in textual
     * order, so the static block below runs after this one, and populateColorMap then assigns a
     * different, filled table to this field. If the static block were moved above this
     * declaration, this initializer would run last and leave the field empty, and getColor would
     * return null for every name. The field is not final, so a later populateColorMap call swaps
     * the table again.
     */
    private static Hashtable _colorNameToColorMap = new Hashtable();
    static {
        // Runs once, during class initialization, before any static method can read the table. The
        // argument is the empty table from the field initializer, but populateColorMap neither
        // reads nor fills it. The filled table callers see comes from the assignment inside
        // populateColorMap, not from this argument.
        populateColorMap(_colorNameToColorMap);
    }


    /**
    Returns a Hashtable in which the keys are the lower-cased names of the
    colors, and the values are the corresponding java.awt.Color objects.
    @return a Hashtable in which the keys are Strings (names of the colors)
    and the values are the java.awt.Color objects.
    @see #getColor(String)
    */
    public static Hashtable getColorNameToColorMap() {
        // Returns the live table itself, not a copy, so a caller that puts or removes entries
        // changes what getColor and contains see afterwards. A key a caller adds is stored as
        // given. For a mixed-case key such as "MyRed", contains("MyRed") finds it, but
        // getColor("MyRed") does not, since it looks up "myred". The reference stays tied to the
        // table current at the time of the call: if populateColorMap runs again, the field points
        // at a new table and the earlier reference keeps the old one.
        return _colorNameToColorMap;
    }

    /**
    Returns the java.awt.Color object if a color with the same name was found.
    Otherwise it returns null.
    @returns the java.awt.Color object if a color with the same name was found.
    Otherwise it returns null.
    @see #getColorNameToColorMap
    */
    public static Color getColor (String colorName) {
	// Lowers the argument so that any capitalization of a stored name matches. For example,
	// getColor("GhostWhite") looks up "ghostwhite", which exists because "GhostWhite" was lowered
	// when stored, and returns (248, 248, 255); getColor("Ghost White") looks up "ghost white" and
	// returns an equal color. Spaces are not trimmed or collapsed, so " red" or "ghost  white"
	// return null. A null argument throws NullPointerException from toLowerCase before the table
	// is consulted. toLowerCase follows the default locale, as did the lowering of the keys during
	// class initialization.
	return (Color)_colorNameToColorMap.get (colorName.toLowerCase());
    }

    //  Checks for presence of color name, NOT case cognizant.
    public static boolean contains (String colorName) {
        // Passes the argument to containsKey unchanged, unlike getColor. Because the stored keys
        // are lower case, contains("lightblue") and contains("light blue") return true, while
        // contains("LightBlue") returns false even though getColor("LightBlue") returns (173, 216,
        // 230). A caller that wants the same answer as getColor must lower the name first. A null
        // argument throws NullPointerException, because Hashtable rejects null keys.
        return _colorNameToColorMap.containsKey(colorName);
    }

    /**
    Loads an intermediate Hashtable with all the String/java.awt.Color value
    pairs. Then fills the static Hashtable, _colorNameToColorMap, with the
    same items, but the keys are converted to lower case.
    */
    protected static void populateColorMap (Hashtable map) {

        // Collects the names in readable mixed-case and spaced forms; lowering happens only in the
        // copy loop at the end, so entries here may use any case. The map parameter is not read or
        // written anywhere in this method; the result reaches callers through the assignment to
        // _colorNameToColorMap further down. Since the method is protected and static, a subclass
        // can call it again, and each call rebuilds the whole table from these entries.
        Hashtable tempMap = new Hashtable();

        // Each entry pairs a name with new Color(red, green, blue), each component in 0 to 255.
        // Color's constructor throws IllegalArgumentException for a component outside that range,
        // which would fail class initialization and leave XColors unusable. Each put creates its
        // own Color object, so names that share a triple, such as "snow" and "snow1", yield Color
        // objects that are equal by equals but are different instances. If a name were put twice,
        // the second put would replace the first value in tempMap.
        tempMap.put ("snow",                        new Color(255, 250, 250));
        // Multi-word names appear twice, once with spaces and once in CamelCase. After lowering
        // they become the separate keys "ghost white" and "ghostwhite", so getColor accepts either
        // spelling in any case. A spelling that mixes the forms, such as "ghost-white" or
        // "ghost_white", matches neither key. Dropping one entry of a pair removes only that
        // spelling.
        tempMap.put ("ghost white",                 new Color(248, 248, 255));
        tempMap.put ("GhostWhite",                  new Color(248, 248, 255));
        tempMap.put ("white smoke",                 new Color(245, 245, 245));
        tempMap.put ("WhiteSmoke",                  new Color(245, 245, 245));
        tempMap.put ("gainsboro",                   new Color(220, 220, 220));
        tempMap.put ("floral white",                new Color(255, 250, 240));
        tempMap.put ("FloralWhite",                 new Color(255, 250, 240));
        tempMap.put ("old lace",                    new Color(253, 245, 230));
        tempMap.put ("OldLace",                     new Color(253, 245, 230));
        // A single-word name such as "linen" needs only one entry, because lowering already lets
        // getColor("Linen") and getColor("LINEN") find it.
        tempMap.put ("linen",                       new Color(250, 240, 230));
        tempMap.put ("antique white",               new Color(250, 235, 215));
        tempMap.put ("AntiqueWhite",                new Color(250, 235, 215));
        tempMap.put ("papaya whip",                 new Color(255, 239, 213));
        tempMap.put ("PapayaWhip",                  new Color(255, 239, 213));
        tempMap.put ("blanched almond",             new Color(255, 235, 205));
        tempMap.put ("BlanchedAlmond",              new Color(255, 235, 205));
        // "bisque" (255, 228, 196) matches "bisque1" further down; "moccasin" (255, 228, 181)
        // below differs from it only in blue, so the two are separate colors despite the close
        // values.
        tempMap.put ("bisque",                      new Color(255, 228, 196));
        tempMap.put ("peach puff",                  new Color(255, 218, 185));
        tempMap.put ("PeachPuff",                   new Color(255, 218, 185));
        tempMap.put ("navajo white",                new Color(255, 222, 173));
        tempMap.put ("NavajoWhite",                 new Color(255, 222, 173));
        tempMap.put ("moccasin",                    new Color(255, 228, 181));
        tempMap.put ("cornsilk",                    new Color(255, 248, 220));
        tempMap.put ("ivory",                       new Color(255, 255, 240));
        tempMap.put ("lemon chiffon",               new Color(255, 250, 205));
        tempMap.put ("LemonChiffon",                new Color(255, 250, 205));
        tempMap.put ("seashell",                    new Color(255, 245, 238));
        tempMap.put ("honeydew",                    new Color(240, 255, 240));
        tempMap.put ("mint cream",                  new Color(245, 255, 250));
        tempMap.put ("MintCream",                   new Color(245, 255, 250));
        tempMap.put ("azure",                       new Color(240, 255, 255));
        tempMap.put ("alice blue",                  new Color(240, 248, 255));
        tempMap.put ("AliceBlue",                   new Color(240, 248, 255));
        tempMap.put ("lavender",                    new Color(230, 230, 250));
        tempMap.put ("lavender blush",              new Color(255, 240, 245));
        tempMap.put ("LavenderBlush",               new Color(255, 240, 245));
        tempMap.put ("misty rose",                  new Color(255, 228, 225));
        tempMap.put ("MistyRose",                   new Color(255, 228, 225));
        // "white" is (255, 255, 255) and "black" is (0, 0, 0). The numbered gray ramp further down
        // repeats these as "gray100" and "gray0", each with its own Color object.
        tempMap.put ("white",                       new Color(255, 255, 255));
        tempMap.put ("black",                       new Color(  0,   0,   0));
        // Gray names come in four spellings, spaced and CamelCase each with "gray" and "grey", all
        // holding the same triple. So getColor("darkslategrey") and getColor("Dark Slate Gray")
        // both return (47, 79, 79). A new gray shade needs all four entries to get the same
        // coverage.
        tempMap.put ("dark slate gray",             new Color( 47,  79,  79));
        tempMap.put ("DarkSlateGray",               new Color( 47,  79,  79));
        tempMap.put ("dark slate grey",             new Color( 47,  79,  79));
        tempMap.put ("DarkSlateGrey",               new Color( 47,  79,  79));
        tempMap.put ("dim gray",                    new Color(105, 105, 105));
        tempMap.put ("DimGray",                     new Color(105, 105, 105));
        tempMap.put ("dim grey",                    new Color(105, 105, 105));
        tempMap.put ("DimGrey",                     new Color(105, 105, 105));
        tempMap.put ("slate gray",                  new Color(112, 128, 144));
        tempMap.put ("SlateGray",                   new Color(112, 128, 144));
        tempMap.put ("slate grey",                  new Color(112, 128, 144));
        tempMap.put ("SlateGrey",                   new Color(112, 128, 144));
        tempMap.put ("light slate gray",            new Color(119, 136, 153));
        tempMap.put ("LightSlateGray",              new Color(119, 136, 153));
        tempMap.put ("light slate grey",            new Color(119, 136, 153));
        tempMap.put ("LightSlateGrey",              new Color(119, 136, 153));
        // Plain "gray" and "grey" hold (190, 190, 190), which is not the middle of the numbered
        // ramp below: "gray50" is (127, 127, 127). A caller asking for "gray" therefore gets a
        // lighter color than "gray50". "dark gray" near the end, at (169, 169, 169), is darker
        // than "gray" but still lighter than "gray50".
        tempMap.put ("gray",                        new Color(190, 190, 190));
        tempMap.put ("grey",                        new Color(190, 190, 190));
        // Light gray, at (211, 211, 211), is lighter than plain "gray" at 190. Both spellings in
        // both word forms are listed, as for the other grays.
        tempMap.put ("light grey",                  new Color(211, 211, 211));
        tempMap.put ("LightGrey",                   new Color(211, 211, 211));
        tempMap.put ("light gray",                  new Color(211, 211, 211));
        tempMap.put ("LightGray",                   new Color(211, 211, 211));
        tempMap.put ("midnight blue",               new Color( 25,  25, 112));
        tempMap.put ("MidnightBlue",                new Color( 25,  25, 112));
        // "navy", "navy blue" and "NavyBlue" are three names for (0, 0, 128). After lowering they
        // are the keys "navy", "navy blue" and "navyblue".
        tempMap.put ("navy",                        new Color(  0,   0, 128));
        tempMap.put ("navy blue",                   new Color(  0,   0, 128));
        tempMap.put ("NavyBlue",                    new Color(  0,   0, 128));
        tempMap.put ("cornflower blue",             new Color(100, 149, 237));
        tempMap.put ("CornflowerBlue",              new Color(100, 149, 237));
        tempMap.put ("dark slate blue",             new Color( 72,  61, 139));
        tempMap.put ("DarkSlateBlue",               new Color( 72,  61, 139));
        tempMap.put ("slate blue",                  new Color(106,  90, 205));
        tempMap.put ("SlateBlue",                   new Color(106,  90, 205));
        tempMap.put ("medium slate blue",           new Color(123, 104, 238));
        tempMap.put ("MediumSlateBlue",             new Color(123, 104, 238));
        tempMap.put ("light slate blue",            new Color(132, 112, 255));
        tempMap.put ("LightSlateBlue",              new Color(132, 112, 255));
        tempMap.put ("medium blue",                 new Color(  0,   0, 205));
        tempMap.put ("MediumBlue",                  new Color(  0,   0, 205));
        tempMap.put ("royal blue",                  new Color( 65, 105, 225));
        tempMap.put ("RoyalBlue",                   new Color( 65, 105, 225));
        // "blue" (0, 0, 255) repeats "blue1" below. "medium blue" above, at (0, 0, 205), matches
        // "blue3", and "dark blue" near the end matches "blue4" at (0, 0, 139).
        tempMap.put ("blue",                        new Color(  0,   0, 255));
        tempMap.put ("dodger blue",                 new Color( 30, 144, 255));
        tempMap.put ("DodgerBlue",                  new Color( 30, 144, 255));
        tempMap.put ("deep sky blue",               new Color(  0, 191, 255));
        tempMap.put ("DeepSkyBlue",                 new Color(  0, 191, 255));
        tempMap.put ("sky blue",                    new Color(135, 206, 235));
        tempMap.put ("SkyBlue",                     new Color(135, 206, 235));
        tempMap.put ("light sky blue",              new Color(135, 206, 250));
        tempMap.put ("LightSkyBlue",                new Color(135, 206, 250));
        tempMap.put ("steel blue",                  new Color( 70, 130, 180));
        tempMap.put ("SteelBlue",                   new Color( 70, 130, 180));
        tempMap.put ("light steel blue",            new Color(176, 196, 222));
        tempMap.put ("LightSteelBlue",              new Color(176, 196, 222));
        tempMap.put ("light blue",                  new Color(173, 216, 230));
        tempMap.put ("LightBlue",                   new Color(173, 216, 230));
        tempMap.put ("powder blue",                 new Color(176, 224, 230));
        tempMap.put ("PowderBlue",                  new Color(176, 224, 230));
        tempMap.put ("pale turquoise",              new Color(175, 238, 238));
        tempMap.put ("PaleTurquoise",               new Color(175, 238, 238));
        tempMap.put ("dark turquoise",              new Color(  0, 206, 209));
        tempMap.put ("DarkTurquoise",               new Color(  0, 206, 209));
        tempMap.put ("medium turquoise",            new Color( 72, 209, 204));
        tempMap.put ("MediumTurquoise",             new Color( 72, 209, 204));
        tempMap.put ("turquoise",                   new Color( 64, 224, 208));
        // "cyan" (0, 255, 255) equals "cyan1" below, and "dark cyan" near the end, at (0, 139,
        // 139), equals "cyan4".
        tempMap.put ("cyan",                        new Color(  0, 255, 255));
        tempMap.put ("light cyan",                  new Color(224, 255, 255));
        tempMap.put ("LightCyan",                   new Color(224, 255, 255));
        tempMap.put ("cadet blue",                  new Color( 95, 158, 160));
        tempMap.put ("CadetBlue",                   new Color( 95, 158, 160));
        // "medium aquamarine" (102, 205, 170) has the same triple as "aquamarine3" below, so one
        // color is reachable under two unrelated names.
        tempMap.put ("medium aquamarine",           new Color(102, 205, 170));
        tempMap.put ("MediumAquamarine",            new Color(102, 205, 170));
        tempMap.put ("aquamarine",                  new Color(127, 255, 212));
        // "dark green" (0, 100, 0) matches none of "green2" to "green4", whose green channels are
        // 238, 205 and 139, so it cannot be replaced by a numbered shade.
        tempMap.put ("dark green",                  new Color(  0, 100,   0));
        tempMap.put ("DarkGreen",                   new Color(  0, 100,   0));
        tempMap.put ("dark olive green",            new Color( 85, 107,  47));
        tempMap.put ("DarkOliveGreen",              new Color( 85, 107,  47));
        tempMap.put ("dark sea green",              new Color(143, 188, 143));
        tempMap.put ("DarkSeaGreen",                new Color(143, 188, 143));
        tempMap.put ("sea green",                   new Color( 46, 139,  87));
        tempMap.put ("SeaGreen",                    new Color( 46, 139,  87));
        tempMap.put ("medium sea green",            new Color( 60, 179, 113));
        tempMap.put ("MediumSeaGreen",              new Color( 60, 179, 113));
        tempMap.put ("light sea green",             new Color( 32, 178, 170));
        tempMap.put ("LightSeaGreen",               new Color( 32, 178, 170));
        tempMap.put ("pale green",                  new Color(152, 251, 152));
        tempMap.put ("PaleGreen",                   new Color(152, 251, 152));
        tempMap.put ("spring green",                new Color(  0, 255, 127));
        tempMap.put ("SpringGreen",                 new Color(  0, 255, 127));
        tempMap.put ("lawn green",                  new Color(124, 252,   0));
        tempMap.put ("LawnGreen",                   new Color(124, 252,   0));
        // "green" is (0, 255, 0), with the green channel at full and red and blue at zero, and it
        // equals "green1" further down.
        tempMap.put ("green",                       new Color(  0, 255,   0));
        tempMap.put ("chartreuse",                  new Color(127, 255,   0));
        tempMap.put ("medium spring green",         new Color(  0, 250, 154));
        tempMap.put ("MediumSpringGreen",           new Color(  0, 250, 154));
        tempMap.put ("green yellow",                new Color(173, 255,  47));
        tempMap.put ("GreenYellow",                 new Color(173, 255,  47));
        tempMap.put ("lime green",                  new Color( 50, 205,  50));
        tempMap.put ("LimeGreen",                   new Color( 50, 205,  50));
        tempMap.put ("yellow green",                new Color(154, 205,  50));
        tempMap.put ("YellowGreen",                 new Color(154, 205,  50));
        tempMap.put ("forest green",                new Color( 34, 139,  34));
        tempMap.put ("ForestGreen",                 new Color( 34, 139,  34));
        tempMap.put ("olive drab",                  new Color(107, 142,  35));
        tempMap.put ("OliveDrab",                   new Color(107, 142,  35));
        tempMap.put ("dark khaki",                  new Color(189, 183, 107));
        tempMap.put ("DarkKhaki",                   new Color(189, 183, 107));
        tempMap.put ("khaki",                       new Color(240, 230, 140));
        tempMap.put ("pale goldenrod",              new Color(238, 232, 170));
        tempMap.put ("PaleGoldenrod",               new Color(238, 232, 170));
        tempMap.put ("light goldenrod yellow",      new Color(250, 250, 210));
        tempMap.put ("LightGoldenrodYellow",        new Color(250, 250, 210));
        tempMap.put ("light yellow",                new Color(255, 255, 224));
        tempMap.put ("LightYellow",                 new Color(255, 255, 224));
        // "yellow" (255, 255, 0) equals "yellow1", and "gold" (255, 215, 0) equals "gold1", so
        // lookups by either name give equal Color values.
        tempMap.put ("yellow",                      new Color(255, 255,   0));
        tempMap.put ("gold",                        new Color(255, 215,   0));
        tempMap.put ("light goldenrod",             new Color(238, 221, 130));
        tempMap.put ("LightGoldenrod",              new Color(238, 221, 130));
        // "goldenrod" (218, 165, 32) is not repeated by "goldenrod1" (255, 193, 37). Likewise
        // "light goldenrod" (238, 221, 130) is one step off in green from "LightGoldenrod2" (238,
        // 220, 130).
        tempMap.put ("goldenrod",                   new Color(218, 165,  32));
        tempMap.put ("dark goldenrod",              new Color(184, 134,  11));
        tempMap.put ("DarkGoldenrod",               new Color(184, 134,  11));
        tempMap.put ("rosy brown",                  new Color(188, 143, 143));
        tempMap.put ("RosyBrown",                   new Color(188, 143, 143));
        tempMap.put ("indian red",                  new Color(205,  92,  92));
        tempMap.put ("IndianRed",                   new Color(205,  92,  92));
        // "saddle brown" (139, 69, 19) has the same triple as "chocolate4" further down, while
        // "chocolate" itself is (210, 105, 30).
        tempMap.put ("saddle brown",                new Color(139,  69,  19));
        tempMap.put ("SaddleBrown",                 new Color(139,  69,  19));
        tempMap.put ("sienna",                      new Color(160,  82,  45));
        // "peru" (205, 133, 63) has the same triple as "tan3" below. "tan" itself is (210, 180,
        // 140), and "tan1" is (255, 165, 79), so the numbered tan family does not start from the
        // unnumbered tan.
        tempMap.put ("peru",                        new Color(205, 133,  63));
        tempMap.put ("burlywood",                   new Color(222, 184, 135));
        tempMap.put ("beige",                       new Color(245, 245, 220));
        tempMap.put ("wheat",                       new Color(245, 222, 179));
        tempMap.put ("sandy brown",                 new Color(244, 164,  96));
        tempMap.put ("SandyBrown",                  new Color(244, 164,  96));
        tempMap.put ("tan",                         new Color(210, 180, 140));
        tempMap.put ("chocolate",                   new Color(210, 105,  30));
        tempMap.put ("firebrick",                   new Color(178,  34,  34));
        tempMap.put ("brown",                       new Color(165,  42,  42));
        tempMap.put ("dark salmon",                 new Color(233, 150, 122));
        tempMap.put ("DarkSalmon",                  new Color(233, 150, 122));
        tempMap.put ("salmon",                      new Color(250, 128, 114));
        tempMap.put ("light salmon",                new Color(255, 160, 122));
        tempMap.put ("LightSalmon",                 new Color(255, 160, 122));
        // "orange" (255, 165, 0) equals "orange1". "dark orange" (255, 140, 0) differs from
        // "DarkOrange1" (255, 127, 0), so only the plain orange carries over to suffix 1.
        tempMap.put ("orange",                      new Color(255, 165,   0));
        tempMap.put ("dark orange",                 new Color(255, 140,   0));
        tempMap.put ("DarkOrange",                  new Color(255, 140,   0));
        // "coral" (255, 127, 80) and "coral1" (255, 114, 86) differ, while "tomato" just below
        // equals "tomato1" at (255, 99, 71).
        tempMap.put ("coral",                       new Color(255, 127,  80));
        tempMap.put ("light coral",                 new Color(240, 128, 128));
        tempMap.put ("LightCoral",                  new Color(240, 128, 128));
        tempMap.put ("tomato",                      new Color(255,  99,  71));
        tempMap.put ("orange red",                  new Color(255,  69,   0));
        tempMap.put ("OrangeRed",                   new Color(255,  69,   0));
        // "red" (255, 0, 0) equals "red1", and "dark red" near the end, at (139, 0, 0), equals
        // "red4".
        tempMap.put ("red",                         new Color(255,   0,   0));
        // "hot pink" (255, 105, 180) differs from "HotPink1" (255, 110, 180) by five in green, so
        // getColor returns different values for the two names.
        tempMap.put ("hot pink",                    new Color(255, 105, 180));
        tempMap.put ("HotPink",                     new Color(255, 105, 180));
        tempMap.put ("deep pink",                   new Color(255,  20, 147));
        tempMap.put ("DeepPink",                    new Color(255,  20, 147));
        tempMap.put ("pink",                        new Color(255, 192, 203));
        tempMap.put ("light pink",                  new Color(255, 182, 193));
        tempMap.put ("LightPink",                   new Color(255, 182, 193));
        tempMap.put ("pale violet red",             new Color(219, 112, 147));
        tempMap.put ("PaleVioletRed",               new Color(219, 112, 147));
        // "maroon" is (176, 48, 96), while "maroon1" is (255, 52, 179), so getColor("maroon") and
        // getColor("maroon1") return clearly different colors.
        tempMap.put ("maroon",                      new Color(176,  48,  96));
        tempMap.put ("medium violet red",           new Color(199,  21, 133));
        tempMap.put ("MediumVioletRed",             new Color(199,  21, 133));
        tempMap.put ("violet red",                  new Color(208,  32, 144));
        tempMap.put ("VioletRed",                   new Color(208,  32, 144));
        // "magenta" (255, 0, 255) equals "magenta1", and "dark magenta" near the end, at (139, 0,
        // 139), equals "magenta4".
        tempMap.put ("magenta",                     new Color(255,   0, 255));
        tempMap.put ("violet",                      new Color(238, 130, 238));
        tempMap.put ("plum",                        new Color(221, 160, 221));
        tempMap.put ("orchid",                      new Color(218, 112, 214));
        tempMap.put ("medium orchid",               new Color(186,  85, 211));
        tempMap.put ("MediumOrchid",                new Color(186,  85, 211));
        tempMap.put ("dark orchid",                 new Color(153,  50, 204));
        tempMap.put ("DarkOrchid",                  new Color(153,  50, 204));
        tempMap.put ("dark violet",                 new Color(148,   0, 211));
        tempMap.put ("DarkViolet",                  new Color(148,   0, 211));
        tempMap.put ("blue violet",                 new Color(138,  43, 226));
        tempMap.put ("BlueViolet",                  new Color(138,  43, 226));
        // "purple" is (160, 32, 240) and "purple1" is (155, 48, 255), another family whose suffix
        // 1 does not repeat the unnumbered entry.
        tempMap.put ("purple",                      new Color(160,  32, 240));
        tempMap.put ("medium purple",               new Color(147, 112, 219));
        tempMap.put ("MediumPurple",                new Color(147, 112, 219));
        tempMap.put ("thistle",                     new Color(216, 191, 216));
        // The numbered families start here: a base name with suffix 1 to 4. Within a family such
        // as snow, the largest channel steps down through 255, 238, 205 and 139, and the other
        // channels shrink with it; "snow1" to "snow4" have red 255, 238, 205, 139. Sometimes
        // suffix 1 equals the unnumbered color ("snow1" and "snow" are both (255, 250, 250)), and
        // sometimes it does not.
        tempMap.put ("snow1",                       new Color(255, 250, 250));
        tempMap.put ("snow2",                       new Color(238, 233, 233));
        tempMap.put ("snow3",                       new Color(205, 201, 201));
        tempMap.put ("snow4",                       new Color(139, 137, 137));
        tempMap.put ("seashell1",                   new Color(255, 245, 238));
        tempMap.put ("seashell2",                   new Color(238, 229, 222));
        tempMap.put ("seashell3",                   new Color(205, 197, 191));
        tempMap.put ("seashell4",                   new Color(139, 134, 130));
        // Numbered names exist only in the single-word form. "AntiqueWhite1" is stored as
        // "antiquewhite1", and no "antique white1" key exists, so the spaced spelling returns null
        // for numbered shades. Also, "AntiqueWhite1" (255, 239, 219) differs from "antique white"
        // (250, 235, 215).
        tempMap.put ("AntiqueWhite1",               new Color(255, 239, 219));
        tempMap.put ("AntiqueWhite2",               new Color(238, 223, 204));
        tempMap.put ("AntiqueWhite3",               new Color(205, 192, 176));
        tempMap.put ("AntiqueWhite4",               new Color(139, 131, 120));
        tempMap.put ("bisque1",                     new Color(255, 228, 196));
        tempMap.put ("bisque2",                     new Color(238, 213, 183));
        tempMap.put ("bisque3",                     new Color(205, 183, 158));
        tempMap.put ("bisque4",                     new Color(139, 125, 107));
        tempMap.put ("PeachPuff1",                  new Color(255, 218, 185));
        tempMap.put ("PeachPuff2",                  new Color(238, 203, 173));
        tempMap.put ("PeachPuff3",                  new Color(205, 175, 149));
        tempMap.put ("PeachPuff4",                  new Color(139, 119, 101));
        tempMap.put ("NavajoWhite1",                new Color(255, 222, 173));
        tempMap.put ("NavajoWhite2",                new Color(238, 207, 161));
        tempMap.put ("NavajoWhite3",                new Color(205, 179, 139));
        tempMap.put ("NavajoWhite4",                new Color(139, 121,  94));
        tempMap.put ("LemonChiffon1",               new Color(255, 250, 205));
        tempMap.put ("LemonChiffon2",               new Color(238, 233, 191));
        tempMap.put ("LemonChiffon3",               new Color(205, 201, 165));
        tempMap.put ("LemonChiffon4",               new Color(139, 137, 112));
        tempMap.put ("cornsilk1",                   new Color(255, 248, 220));
        tempMap.put ("cornsilk2",                   new Color(238, 232, 205));
        tempMap.put ("cornsilk3",                   new Color(205, 200, 177));
        tempMap.put ("cornsilk4",                   new Color(139, 136, 120));
        tempMap.put ("ivory1",                      new Color(255, 255, 240));
        tempMap.put ("ivory2",                      new Color(238, 238, 224));
        tempMap.put ("ivory3",                      new Color(205, 205, 193));
        tempMap.put ("ivory4",                      new Color(139, 139, 131));
        tempMap.put ("honeydew1",                   new Color(240, 255, 240));
        tempMap.put ("honeydew2",                   new Color(224, 238, 224));
        tempMap.put ("honeydew3",                   new Color(193, 205, 193));
        tempMap.put ("honeydew4",                   new Color(131, 139, 131));
        tempMap.put ("LavenderBlush1",              new Color(255, 240, 245));
        tempMap.put ("LavenderBlush2",              new Color(238, 224, 229));
        tempMap.put ("LavenderBlush3",              new Color(205, 193, 197));
        tempMap.put ("LavenderBlush4",              new Color(139, 131, 134));
        tempMap.put ("MistyRose1",                  new Color(255, 228, 225));
        tempMap.put ("MistyRose2",                  new Color(238, 213, 210));
        tempMap.put ("MistyRose3",                  new Color(205, 183, 181));
        tempMap.put ("MistyRose4",                  new Color(139, 125, 123));
        tempMap.put ("azure1",                      new Color(240, 255, 255));
        tempMap.put ("azure2",                      new Color(224, 238, 238));
        tempMap.put ("azure3",                      new Color(193, 205, 205));
        tempMap.put ("azure4",                      new Color(131, 139, 139));
        tempMap.put ("SlateBlue1",                  new Color(131, 111, 255));
        tempMap.put ("SlateBlue2",                  new Color(122, 103, 238));
        tempMap.put ("SlateBlue3",                  new Color(105,  89, 205));
        tempMap.put ("SlateBlue4",                  new Color( 71,  60, 139));
        tempMap.put ("RoyalBlue1",                  new Color( 72, 118, 255));
        tempMap.put ("RoyalBlue2",                  new Color( 67, 110, 238));
        tempMap.put ("RoyalBlue3",                  new Color( 58,  95, 205));
        tempMap.put ("RoyalBlue4",                  new Color( 39,  64, 139));
        // The blue family keeps red and green at zero and steps blue through 255, 238, 205 and
        // 139. That puts "blue3" equal to "medium blue" and "blue4" equal to "dark blue".
        tempMap.put ("blue1",                       new Color(  0,   0, 255));
        tempMap.put ("blue2",                       new Color(  0,   0, 238));
        tempMap.put ("blue3",                       new Color(  0,   0, 205));
        tempMap.put ("blue4",                       new Color(  0,   0, 139));
        tempMap.put ("DodgerBlue1",                 new Color( 30, 144, 255));
        tempMap.put ("DodgerBlue2",                 new Color( 28, 134, 238));
        tempMap.put ("DodgerBlue3",                 new Color( 24, 116, 205));
        tempMap.put ("DodgerBlue4",                 new Color( 16,  78, 139));
        tempMap.put ("SteelBlue1",                  new Color( 99, 184, 255));
        tempMap.put ("SteelBlue2",                  new Color( 92, 172, 238));
        tempMap.put ("SteelBlue3",                  new Color( 79, 148, 205));
        tempMap.put ("SteelBlue4",                  new Color( 54, 100, 139));
        tempMap.put ("DeepSkyBlue1",                new Color(  0, 191, 255));
        tempMap.put ("DeepSkyBlue2",                new Color(  0, 178, 238));
        tempMap.put ("DeepSkyBlue3",                new Color(  0, 154, 205));
        tempMap.put ("DeepSkyBlue4",                new Color(  0, 104, 139));
        tempMap.put ("SkyBlue1",                    new Color(135, 206, 255));
        tempMap.put ("SkyBlue2",                    new Color(126, 192, 238));
        tempMap.put ("SkyBlue3",                    new Color(108, 166, 205));
        tempMap.put ("SkyBlue4",                    new Color( 74, 112, 139));
        tempMap.put ("LightSkyBlue1",               new Color(176, 226, 255));
        tempMap.put ("LightSkyBlue2",               new Color(164, 211, 238));
        tempMap.put ("LightSkyBlue3",               new Color(141, 182, 205));
        tempMap.put ("LightSkyBlue4",               new Color( 96, 123, 139));
        // "SlateGray1" to "SlateGray4" are stored only with "gray". With no "SlateGrey1" key,
        // getColor("slategrey1") returns null even though getColor("slategrey") succeeds. The same
        // holds for "DarkSlateGray1" to "DarkSlateGray4" below.
        tempMap.put ("SlateGray1",                  new Color(198, 226, 255));
        tempMap.put ("SlateGray2",                  new Color(185, 211, 238));
        tempMap.put ("SlateGray3",                  new Color(159, 182, 205));
        tempMap.put ("SlateGray4",                  new Color(108, 123, 139));
        tempMap.put ("LightSteelBlue1",             new Color(202, 225, 255));
        tempMap.put ("LightSteelBlue2",             new Color(188, 210, 238));
        tempMap.put ("LightSteelBlue3",             new Color(162, 181, 205));
        tempMap.put ("LightSteelBlue4",             new Color(110, 123, 139));
        tempMap.put ("LightBlue1",                  new Color(191, 239, 255));
        tempMap.put ("LightBlue2",                  new Color(178, 223, 238));
        tempMap.put ("LightBlue3",                  new Color(154, 192, 205));
        tempMap.put ("LightBlue4",                  new Color(104, 131, 139));
        tempMap.put ("LightCyan1",                  new Color(224, 255, 255));
        tempMap.put ("LightCyan2",                  new Color(209, 238, 238));
        tempMap.put ("LightCyan3",                  new Color(180, 205, 205));
        tempMap.put ("LightCyan4",                  new Color(122, 139, 139));
        tempMap.put ("PaleTurquoise1",              new Color(187, 255, 255));
        tempMap.put ("PaleTurquoise2",              new Color(174, 238, 238));
        tempMap.put ("PaleTurquoise3",              new Color(150, 205, 205));
        tempMap.put ("PaleTurquoise4",              new Color(102, 139, 139));
        tempMap.put ("CadetBlue1",                  new Color(152, 245, 255));
        tempMap.put ("CadetBlue2",                  new Color(142, 229, 238));
        tempMap.put ("CadetBlue3",                  new Color(122, 197, 205));
        tempMap.put ("CadetBlue4",                  new Color( 83, 134, 139));
        tempMap.put ("turquoise1",                  new Color(  0, 245, 255));
        tempMap.put ("turquoise2",                  new Color(  0, 229, 238));
        tempMap.put ("turquoise3",                  new Color(  0, 197, 205));
        tempMap.put ("turquoise4",                  new Color(  0, 134, 139));
        // "cyan1" to "cyan4" keep red at zero and lower green and blue together, from (0, 255,
        // 255) to (0, 139, 139).
        tempMap.put ("cyan1",                       new Color(  0, 255, 255));
        tempMap.put ("cyan2",                       new Color(  0, 238, 238));
        tempMap.put ("cyan3",                       new Color(  0, 205, 205));
        tempMap.put ("cyan4",                       new Color(  0, 139, 139));
        tempMap.put ("DarkSlateGray1",              new Color(151, 255, 255));
        tempMap.put ("DarkSlateGray2",              new Color(141, 238, 238));
        tempMap.put ("DarkSlateGray3",              new Color(121, 205, 205));
        tempMap.put ("DarkSlateGray4",              new Color( 82, 139, 139));
        tempMap.put ("aquamarine1",                 new Color(127, 255, 212));
        tempMap.put ("aquamarine2",                 new Color(118, 238, 198));
        tempMap.put ("aquamarine3",                 new Color(102, 205, 170));
        tempMap.put ("aquamarine4",                 new Color( 69, 139, 116));
        tempMap.put ("DarkSeaGreen1",               new Color(193, 255, 193));
        tempMap.put ("DarkSeaGreen2",               new Color(180, 238, 180));
        tempMap.put ("DarkSeaGreen3",               new Color(155, 205, 155));
        tempMap.put ("DarkSeaGreen4",               new Color(105, 139, 105));
        tempMap.put ("SeaGreen1",                   new Color( 84, 255, 159));
        tempMap.put ("SeaGreen2",                   new Color( 78, 238, 148));
        tempMap.put ("SeaGreen3",                   new Color( 67, 205, 128));
        // "SeaGreen4" (46, 139, 87) equals "sea green" and "SeaGreen", while "SeaGreen1" is the
        // brighter (84, 255, 159). Here the unnumbered color sits at suffix 4 rather than suffix
        // 1.
        tempMap.put ("SeaGreen4",                   new Color( 46, 139,  87));
        tempMap.put ("PaleGreen1",                  new Color(154, 255, 154));
        // "PaleGreen2" (144, 238, 144) has the same triple as "light green" near the end; "pale
        // green" itself is (152, 251, 152) and matches none of the four numbered shades.
        tempMap.put ("PaleGreen2",                  new Color(144, 238, 144));
        tempMap.put ("PaleGreen3",                  new Color(124, 205, 124));
        tempMap.put ("PaleGreen4",                  new Color( 84, 139,  84));
        tempMap.put ("SpringGreen1",                new Color(  0, 255, 127));
        tempMap.put ("SpringGreen2",                new Color(  0, 238, 118));
        tempMap.put ("SpringGreen3",                new Color(  0, 205, 102));
        tempMap.put ("SpringGreen4",                new Color(  0, 139,  69));
        // "green1" to "green4" hold only a green channel, stepping 255, 238, 205, 139, with red
        // and blue at zero.
        tempMap.put ("green1",                      new Color(  0, 255,   0));
        tempMap.put ("green2",                      new Color(  0, 238,   0));
        tempMap.put ("green3",                      new Color(  0, 205,   0));
        tempMap.put ("green4",                      new Color(  0, 139,   0));
        tempMap.put ("chartreuse1",                 new Color(127, 255,   0));
        tempMap.put ("chartreuse2",                 new Color(118, 238,   0));
        tempMap.put ("chartreuse3",                 new Color(102, 205,   0));
        tempMap.put ("chartreuse4",                 new Color( 69, 139,   0));
        tempMap.put ("OliveDrab1",                  new Color(192, 255,  62));
        tempMap.put ("OliveDrab2",                  new Color(179, 238,  58));
        // "OliveDrab3" (154, 205, 50) has the same triple as "yellow green". "olive drab" itself
        // is (107, 142, 35), which is none of the four numbered shades.
        tempMap.put ("OliveDrab3",                  new Color(154, 205,  50));
        tempMap.put ("OliveDrab4",                  new Color(105, 139,  34));
        tempMap.put ("DarkOliveGreen1",             new Color(202, 255, 112));
        tempMap.put ("DarkOliveGreen2",             new Color(188, 238, 104));
        tempMap.put ("DarkOliveGreen3",             new Color(162, 205,  90));
        tempMap.put ("DarkOliveGreen4",             new Color(110, 139,  61));
        tempMap.put ("khaki1",                      new Color(255, 246, 143));
        tempMap.put ("khaki2",                      new Color(238, 230, 133));
        tempMap.put ("khaki3",                      new Color(205, 198, 115));
        tempMap.put ("khaki4",                      new Color(139, 134,  78));
        tempMap.put ("LightGoldenrod1",             new Color(255, 236, 139));
        tempMap.put ("LightGoldenrod2",             new Color(238, 220, 130));
        tempMap.put ("LightGoldenrod3",             new Color(205, 190, 112));
        tempMap.put ("LightGoldenrod4",             new Color(139, 129,  76));
        tempMap.put ("LightYellow1",                new Color(255, 255, 224));
        tempMap.put ("LightYellow2",                new Color(238, 238, 209));
        tempMap.put ("LightYellow3",                new Color(205, 205, 180));
        tempMap.put ("LightYellow4",                new Color(139, 139, 122));
        tempMap.put ("yellow1",                     new Color(255, 255,   0));
        tempMap.put ("yellow2",                     new Color(238, 238,   0));
        tempMap.put ("yellow3",                     new Color(205, 205,   0));
        tempMap.put ("yellow4",                     new Color(139, 139,   0));
        tempMap.put ("gold1",                       new Color(255, 215,   0));
        tempMap.put ("gold2",                       new Color(238, 201,   0));
        tempMap.put ("gold3",                       new Color(205, 173,   0));
        tempMap.put ("gold4",                       new Color(139, 117,   0));
        tempMap.put ("goldenrod1",                  new Color(255, 193,  37));
        tempMap.put ("goldenrod2",                  new Color(238, 180,  34));
        tempMap.put ("goldenrod3",                  new Color(205, 155,  29));
        tempMap.put ("goldenrod4",                  new Color(139, 105,  20));
        tempMap.put ("DarkGoldenrod1",              new Color(255, 185,  15));
        tempMap.put ("DarkGoldenrod2",              new Color(238, 173,  14));
        tempMap.put ("DarkGoldenrod3",              new Color(205, 149,  12));
        tempMap.put ("DarkGoldenrod4",              new Color(139, 101,   8));
        tempMap.put ("RosyBrown1",                  new Color(255, 193, 193));
        tempMap.put ("RosyBrown2",                  new Color(238, 180, 180));
        tempMap.put ("RosyBrown3",                  new Color(205, 155, 155));
        tempMap.put ("RosyBrown4",                  new Color(139, 105, 105));
        tempMap.put ("IndianRed1",                  new Color(255, 106, 106));
        tempMap.put ("IndianRed2",                  new Color(238,  99,  99));
        tempMap.put ("IndianRed3",                  new Color(205,  85,  85));
        tempMap.put ("IndianRed4",                  new Color(139,  58,  58));
        tempMap.put ("sienna1",                     new Color(255, 130,  71));
        tempMap.put ("sienna2",                     new Color(238, 121,  66));
        tempMap.put ("sienna3",                     new Color(205, 104,  57));
        tempMap.put ("sienna4",                     new Color(139,  71,  38));
        tempMap.put ("burlywood1",                  new Color(255, 211, 155));
        tempMap.put ("burlywood2",                  new Color(238, 197, 145));
        tempMap.put ("burlywood3",                  new Color(205, 170, 125));
        tempMap.put ("burlywood4",                  new Color(139, 115,  85));
        tempMap.put ("wheat1",                      new Color(255, 231, 186));
        tempMap.put ("wheat2",                      new Color(238, 216, 174));
        tempMap.put ("wheat3",                      new Color(205, 186, 150));
        tempMap.put ("wheat4",                      new Color(139, 126, 102));
        tempMap.put ("tan1",                        new Color(255, 165,  79));
        tempMap.put ("tan2",                        new Color(238, 154,  73));
        // "tan3" (205, 133, 63) is the same triple as "peru" above, so either name returns an
        // equal Color.
        tempMap.put ("tan3",                        new Color(205, 133,  63));
        tempMap.put ("tan4",                        new Color(139,  90,  43));
        tempMap.put ("chocolate1",                  new Color(255, 127,  36));
        tempMap.put ("chocolate2",                  new Color(238, 118,  33));
        tempMap.put ("chocolate3",                  new Color(205, 102,  29));
        // "chocolate4" (139, 69, 19) is the same triple as "saddle brown" above.
        tempMap.put ("chocolate4",                  new Color(139,  69,  19));
        tempMap.put ("firebrick1",                  new Color(255,  48,  48));
        tempMap.put ("firebrick2",                  new Color(238,  44,  44));
        tempMap.put ("firebrick3",                  new Color(205,  38,  38));
        tempMap.put ("firebrick4",                  new Color(139,  26,  26));
        tempMap.put ("brown1",                      new Color(255,  64,  64));
        tempMap.put ("brown2",                      new Color(238,  59,  59));
        tempMap.put ("brown3",                      new Color(205,  51,  51));
        tempMap.put ("brown4",                      new Color(139,  35,  35));
        tempMap.put ("salmon1",                     new Color(255, 140, 105));
        tempMap.put ("salmon2",                     new Color(238, 130,  98));
        tempMap.put ("salmon3",                     new Color(205, 112,  84));
        tempMap.put ("salmon4",                     new Color(139,  76,  57));
        tempMap.put ("LightSalmon1",                new Color(255, 160, 122));
        tempMap.put ("LightSalmon2",                new Color(238, 149, 114));
        tempMap.put ("LightSalmon3",                new Color(205, 129,  98));
        tempMap.put ("LightSalmon4",                new Color(139,  87,  66));
        // "orange1" repeats "orange" at (255, 165, 0); "orange4" is (139, 90, 0), the darkest of
        // the family.
        tempMap.put ("orange1",                     new Color(255, 165,   0));
        tempMap.put ("orange2",                     new Color(238, 154,   0));
        tempMap.put ("orange3",                     new Color(205, 133,   0));
        tempMap.put ("orange4",                     new Color(139,  90,   0));
        // "DarkOrange1" (255, 127, 0) is not "dark orange" (255, 140, 0); the two names give
        // different colors.
        tempMap.put ("DarkOrange1",                 new Color(255, 127,   0));
        tempMap.put ("DarkOrange2",                 new Color(238, 118,   0));
        tempMap.put ("DarkOrange3",                 new Color(205, 102,   0));
        tempMap.put ("DarkOrange4",                 new Color(139,  69,   0));
        tempMap.put ("coral1",                      new Color(255, 114,  86));
        tempMap.put ("coral2",                      new Color(238, 106,  80));
        tempMap.put ("coral3",                      new Color(205,  91,  69));
        tempMap.put ("coral4",                      new Color(139,  62,  47));
        tempMap.put ("tomato1",                     new Color(255,  99,  71));
        tempMap.put ("tomato2",                     new Color(238,  92,  66));
        tempMap.put ("tomato3",                     new Color(205,  79,  57));
        tempMap.put ("tomato4",                     new Color(139,  54,  38));
        tempMap.put ("OrangeRed1",                  new Color(255,  69,   0));
        tempMap.put ("OrangeRed2",                  new Color(238,  64,   0));
        tempMap.put ("OrangeRed3",                  new Color(205,  55,   0));
        tempMap.put ("OrangeRed4",                  new Color(139,  37,   0));
        // "red1" to "red4" hold only a red channel stepping 255, 238, 205, 139, which makes "red4"
        // equal to "dark red".
        tempMap.put ("red1",                        new Color(255,   0,   0));
        tempMap.put ("red2",                        new Color(238,   0,   0));
        tempMap.put ("red3",                        new Color(205,   0,   0));
        tempMap.put ("red4",                        new Color(139,   0,   0));
        tempMap.put ("DeepPink1",                   new Color(255,  20, 147));
        tempMap.put ("DeepPink2",                   new Color(238,  18, 137));
        tempMap.put ("DeepPink3",                   new Color(205,  16, 118));
        tempMap.put ("DeepPink4",                   new Color(139,  10,  80));
        tempMap.put ("HotPink1",                    new Color(255, 110, 180));
        tempMap.put ("HotPink2",                    new Color(238, 106, 167));
        tempMap.put ("HotPink3",                    new Color(205,  96, 144));
        tempMap.put ("HotPink4",                    new Color(139,  58,  98));
        tempMap.put ("pink1",                       new Color(255, 181, 197));
        tempMap.put ("pink2",                       new Color(238, 169, 184));
        tempMap.put ("pink3",                       new Color(205, 145, 158));
        tempMap.put ("pink4",                       new Color(139,  99, 108));
        tempMap.put ("LightPink1",                  new Color(255, 174, 185));
        tempMap.put ("LightPink2",                  new Color(238, 162, 173));
        tempMap.put ("LightPink3",                  new Color(205, 140, 149));
        tempMap.put ("LightPink4",                  new Color(139,  95, 101));
        tempMap.put ("PaleVioletRed1",              new Color(255, 130, 171));
        tempMap.put ("PaleVioletRed2",              new Color(238, 121, 159));
        tempMap.put ("PaleVioletRed3",              new Color(205, 104, 137));
        tempMap.put ("PaleVioletRed4",              new Color(139,  71,  93));
        // "maroon1" (255, 52, 179) is brighter and pinker than "maroon" (176, 48, 96); even
        // "maroon4" (139, 28, 98) is not the unnumbered maroon.
        tempMap.put ("maroon1",                     new Color(255,  52, 179));
        tempMap.put ("maroon2",                     new Color(238,  48, 167));
        tempMap.put ("maroon3",                     new Color(205,  41, 144));
        tempMap.put ("maroon4",                     new Color(139,  28,  98));
        tempMap.put ("VioletRed1",                  new Color(255,  62, 150));
        tempMap.put ("VioletRed2",                  new Color(238,  58, 140));
        tempMap.put ("VioletRed3",                  new Color(205,  50, 120));
        tempMap.put ("VioletRed4",                  new Color(139,  34,  82));
        tempMap.put ("magenta1",                    new Color(255,   0, 255));
        tempMap.put ("magenta2",                    new Color(238,   0, 238));
        tempMap.put ("magenta3",                    new Color(205,   0, 205));
        tempMap.put ("magenta4",                    new Color(139,   0, 139));
        tempMap.put ("orchid1",                     new Color(255, 131, 250));
        tempMap.put ("orchid2",                     new Color(238, 122, 233));
        tempMap.put ("orchid3",                     new Color(205, 105, 201));
        tempMap.put ("orchid4",                     new Color(139,  71, 137));
        tempMap.put ("plum1",                       new Color(255, 187, 255));
        tempMap.put ("plum2",                       new Color(238, 174, 238));
        tempMap.put ("plum3",                       new Color(205, 150, 205));
        tempMap.put ("plum4",                       new Color(139, 102, 139));
        tempMap.put ("MediumOrchid1",               new Color(224, 102, 255));
        tempMap.put ("MediumOrchid2",               new Color(209,  95, 238));
        tempMap.put ("MediumOrchid3",               new Color(180,  82, 205));
        tempMap.put ("MediumOrchid4",               new Color(122,  55, 139));
        tempMap.put ("DarkOrchid1",                 new Color(191,  62, 255));
        tempMap.put ("DarkOrchid2",                 new Color(178,  58, 238));
        tempMap.put ("DarkOrchid3",                 new Color(154,  50, 205));
        tempMap.put ("DarkOrchid4",                 new Color(104,  34, 139));
        tempMap.put ("purple1",                     new Color(155,  48, 255));
        tempMap.put ("purple2",                     new Color(145,  44, 238));
        tempMap.put ("purple3",                     new Color(125,  38, 205));
        tempMap.put ("purple4",                     new Color( 85,  26, 139));
        tempMap.put ("MediumPurple1",               new Color(171, 130, 255));
        tempMap.put ("MediumPurple2",               new Color(159, 121, 238));
        tempMap.put ("MediumPurple3",               new Color(137, 104, 205));
        tempMap.put ("MediumPurple4",               new Color( 93,  71, 139));
        tempMap.put ("thistle1",                    new Color(255, 225, 255));
        tempMap.put ("thistle2",                    new Color(238, 210, 238));
        tempMap.put ("thistle3",                    new Color(205, 181, 205));
        tempMap.put ("thistle4",                    new Color(139, 123, 139));
        // The gray ramp runs from "gray0" to "gray100", each with a matching "grey" entry holding
        // the same triple. The value climbs from 0 to 255 by 2 or 3 per step (0, 3, 5, 8, 10,
        // ...), so neighbours stay distinct. Only the single-word form exists, so "gray 50" with a
        // space returns null.
        tempMap.put ("gray0",                       new Color(  0,   0,   0));
        tempMap.put ("grey0",                       new Color(  0,   0,   0));
        tempMap.put ("gray1",                       new Color(  3,   3,   3));
        tempMap.put ("grey1",                       new Color(  3,   3,   3));
        tempMap.put ("gray2",                       new Color(  5,   5,   5));
        tempMap.put ("grey2",                       new Color(  5,   5,   5));
        tempMap.put ("gray3",                       new Color(  8,   8,   8));
        tempMap.put ("grey3",                       new Color(  8,   8,   8));
        tempMap.put ("gray4",                       new Color( 10,  10,  10));
        tempMap.put ("grey4",                       new Color( 10,  10,  10));
        tempMap.put ("gray5",                       new Color( 13,  13,  13));
        tempMap.put ("grey5",                       new Color( 13,  13,  13));
        tempMap.put ("gray6",                       new Color( 15,  15,  15));
        tempMap.put ("grey6",                       new Color( 15,  15,  15));
        tempMap.put ("gray7",                       new Color( 18,  18,  18));
        tempMap.put ("grey7",                       new Color( 18,  18,  18));
        tempMap.put ("gray8",                       new Color( 20,  20,  20));
        tempMap.put ("grey8",                       new Color( 20,  20,  20));
        tempMap.put ("gray9",                       new Color( 23,  23,  23));
        tempMap.put ("grey9",                       new Color( 23,  23,  23));
        tempMap.put ("gray10",                      new Color( 26,  26,  26));
        tempMap.put ("grey10",                      new Color( 26,  26,  26));
        tempMap.put ("gray11",                      new Color( 28,  28,  28));
        tempMap.put ("grey11",                      new Color( 28,  28,  28));
        tempMap.put ("gray12",                      new Color( 31,  31,  31));
        tempMap.put ("grey12",                      new Color( 31,  31,  31));
        tempMap.put ("gray13",                      new Color( 33,  33,  33));
        tempMap.put ("grey13",                      new Color( 33,  33,  33));
        tempMap.put ("gray14",                      new Color( 36,  36,  36));
        tempMap.put ("grey14",                      new Color( 36,  36,  36));
        tempMap.put ("gray15",                      new Color( 38,  38,  38));
        tempMap.put ("grey15",                      new Color( 38,  38,  38));
        tempMap.put ("gray16",                      new Color( 41,  41,  41));
        tempMap.put ("grey16",                      new Color( 41,  41,  41));
        tempMap.put ("gray17",                      new Color( 43,  43,  43));
        tempMap.put ("grey17",                      new Color( 43,  43,  43));
        tempMap.put ("gray18",                      new Color( 46,  46,  46));
        tempMap.put ("grey18",                      new Color( 46,  46,  46));
        tempMap.put ("gray19",                      new Color( 48,  48,  48));
        tempMap.put ("grey19",                      new Color( 48,  48,  48));
        // "gray20" is (51, 51, 51), which is exactly 255 × 0.20; each grayN stays near N percent
        // of 255.
        tempMap.put ("gray20",                      new Color( 51 , 51,  51));
        tempMap.put ("grey20",                      new Color( 51 , 51,  51));
        tempMap.put ("gray21",                      new Color( 54,  54,  54));
        tempMap.put ("grey21",                      new Color( 54,  54,  54));
        tempMap.put ("gray22",                      new Color( 56,  56,  56));
        tempMap.put ("grey22",                      new Color( 56,  56,  56));
        tempMap.put ("gray23",                      new Color( 59,  59,  59));
        tempMap.put ("grey23",                      new Color( 59,  59,  59));
        tempMap.put ("gray24",                      new Color( 61,  61,  61));
        tempMap.put ("grey24",                      new Color( 61,  61,  61));
        tempMap.put ("gray25",                      new Color( 64,  64,  64));
        tempMap.put ("grey25",                      new Color( 64,  64 , 64));
        tempMap.put ("gray26",                      new Color( 66,  66,  66));
        tempMap.put ("grey26",                      new Color( 66,  66,  66));
        tempMap.put ("gray27",                      new Color( 69,  69,  69));
        tempMap.put ("grey27",                      new Color( 69,  69,  69));
        tempMap.put ("gray28",                      new Color( 71,  71,  71));
        tempMap.put ("grey28",                      new Color( 71,  71,  71));
        tempMap.put ("gray29",                      new Color( 74,  74,  74));
        tempMap.put ("grey29",                      new Color( 74,  74,  74));
        tempMap.put ("gray30",                      new Color( 77,  77,  77));
        tempMap.put ("grey30",                      new Color( 77,  77,  77));
        tempMap.put ("gray31",                      new Color( 79,  79,  79));
        tempMap.put ("grey31",                      new Color( 79,  79,  79));
        tempMap.put ("gray32",                      new Color( 82,  82,  82));
        tempMap.put ("grey32",                      new Color( 82,  82,  82));
        tempMap.put ("gray33",                      new Color( 84,  84,  84));
        tempMap.put ("grey33",                      new Color( 84,  84,  84));
        tempMap.put ("gray34",                      new Color( 87,  87,  87));
        tempMap.put ("grey34",                      new Color( 87,  87,  87));
        tempMap.put ("gray35",                      new Color( 89,  89,  89));
        tempMap.put ("grey35",                      new Color( 89,  89,  89));
        tempMap.put ("gray36",                      new Color( 92,  92,  92));
        tempMap.put ("grey36",                      new Color( 92,  92,  92));
        tempMap.put ("gray37",                      new Color( 94,  94,  94));
        tempMap.put ("grey37",                      new Color( 94,  94,  94));
        tempMap.put ("gray38",                      new Color( 97,  97,  97));
        tempMap.put ("grey38",                      new Color( 97,  97,  97));
        tempMap.put ("gray39",                      new Color( 99,  99,  99));
        tempMap.put ("grey39",                      new Color( 99,  99,  99));
        tempMap.put ("gray40",                      new Color(102, 102, 102));
        tempMap.put ("grey40",                      new Color(102, 102, 102));
        // "gray41" (105, 105, 105) has the same triple as "dim gray" and "DimGrey" above, so these
        // names give equal colors.
        tempMap.put ("gray41",                      new Color(105, 105, 105));
        tempMap.put ("grey41",                      new Color(105, 105, 105));
        tempMap.put ("gray42",                      new Color(107, 107, 107));
        tempMap.put ("grey42",                      new Color(107, 107, 107));
        tempMap.put ("gray43",                      new Color(110, 110, 110));
        tempMap.put ("grey43",                      new Color(110, 110, 110));
        tempMap.put ("gray44",                      new Color(112, 112, 112));
        tempMap.put ("grey44",                      new Color(112, 112, 112));
        tempMap.put ("gray45",                      new Color(115, 115, 115));
        tempMap.put ("grey45",                      new Color(115, 115, 115));
        tempMap.put ("gray46",                      new Color(117, 117, 117));
        tempMap.put ("grey46",                      new Color(117, 117, 117));
        tempMap.put ("gray47",                      new Color(120, 120, 120));
        tempMap.put ("grey47",                      new Color(120, 120, 120));
        tempMap.put ("gray48",                      new Color(122, 122, 122));
        tempMap.put ("grey48",                      new Color(122, 122, 122));
        tempMap.put ("gray49",                      new Color(125, 125, 125));
        tempMap.put ("grey49",                      new Color(125, 125, 125));
        // "gray50" is (127, 127, 127): 255 × 0.50 is 127.5, and the ramp uses 127 here. This
        // value, not the 190 of plain "gray", is the midpoint of the ramp.
        tempMap.put ("gray50",                      new Color(127, 127, 127));
        tempMap.put ("grey50",                      new Color(127, 127, 127));
        tempMap.put ("gray51",                      new Color(130, 130, 130));
        tempMap.put ("grey51",                      new Color(130, 130, 130));
        tempMap.put ("gray52",                      new Color(133, 133, 133));
        tempMap.put ("grey52",                      new Color(133, 133, 133));
        tempMap.put ("gray53",                      new Color(135, 135, 135));
        tempMap.put ("grey53",                      new Color(135, 135, 135));
        tempMap.put ("gray54",                      new Color(138, 138, 138));
        tempMap.put ("grey54",                      new Color(138, 138, 138));
        tempMap.put ("gray55",                      new Color(140, 140, 140));
        tempMap.put ("grey55",                      new Color(140, 140, 140));
        tempMap.put ("gray56",                      new Color(143, 143, 143));
        tempMap.put ("grey56",                      new Color(143, 143, 143));
        tempMap.put ("gray57",                      new Color(145, 145, 145));
        tempMap.put ("grey57",                      new Color(145, 145, 145));
        tempMap.put ("gray58",                      new Color(148, 148, 148));
        tempMap.put ("grey58",                      new Color(148, 148, 148));
        tempMap.put ("gray59",                      new Color(150, 150, 150));
        tempMap.put ("grey59",                      new Color(150, 150, 150));
        tempMap.put ("gray60",                      new Color(153, 153, 153));
        tempMap.put ("grey60",                      new Color(153, 153, 153));
        tempMap.put ("gray61",                      new Color(156, 156, 156));
        tempMap.put ("grey61",                      new Color(156, 156, 156));
        tempMap.put ("gray62",                      new Color(158, 158, 158));
        tempMap.put ("grey62",                      new Color(158, 158, 158));
        tempMap.put ("gray63",                      new Color(161, 161, 161));
        tempMap.put ("grey63",                      new Color(161, 161, 161));
        tempMap.put ("gray64",                      new Color(163, 163, 163));
        tempMap.put ("grey64",                      new Color(163, 163, 163));
        tempMap.put ("gray65",                      new Color(166, 166, 166));
        tempMap.put ("grey65",                      new Color(166, 166, 166));
        tempMap.put ("gray66",                      new Color(168, 168, 168));
        tempMap.put ("grey66",                      new Color(168, 168, 168));
        tempMap.put ("gray67",                      new Color(171, 171, 171));
        tempMap.put ("grey67",                      new Color(171, 171, 171));
        tempMap.put ("gray68",                      new Color(173, 173, 173));
        tempMap.put ("grey68",                      new Color(173, 173, 173));
        tempMap.put ("gray69",                      new Color(176, 176, 176));
        tempMap.put ("grey69",                      new Color(176, 176, 176));
        tempMap.put ("gray70",                      new Color(179, 179, 179));
        tempMap.put ("grey70",                      new Color(179, 179, 179));
        tempMap.put ("gray71",                      new Color(181, 181, 181));
        tempMap.put ("grey71",                      new Color(181, 181, 181));
        tempMap.put ("gray72",                      new Color(184, 184, 184));
        tempMap.put ("grey72",                      new Color(184, 184, 184));
        tempMap.put ("gray73",                      new Color(186, 186, 186));
        tempMap.put ("grey73",                      new Color(186, 186, 186));
        tempMap.put ("gray74",                      new Color(189, 189, 189));
        tempMap.put ("grey74",                      new Color(189, 189, 189));
        tempMap.put ("gray75",                      new Color(191, 191, 191));
        tempMap.put ("grey75",                      new Color(191, 191, 191));
        tempMap.put ("gray76",                      new Color(194, 194, 194));
        tempMap.put ("grey76",                      new Color(194, 194, 194));
        tempMap.put ("gray77",                      new Color(196, 196, 196));
        tempMap.put ("grey77",                      new Color(196, 196, 196));
        tempMap.put ("gray78",                      new Color(199, 199, 199));
        tempMap.put ("grey78",                      new Color(199, 199, 199));
        tempMap.put ("gray79",                      new Color(201, 201, 201));
        tempMap.put ("grey79",                      new Color(201, 201, 201));
        tempMap.put ("gray80",                      new Color(204, 204, 204));
        tempMap.put ("grey80",                      new Color(204, 204, 204));
        tempMap.put ("gray81",                      new Color(207, 207, 207));
        tempMap.put ("grey81",                      new Color(207, 207, 207));
        tempMap.put ("gray82",                      new Color(209, 209, 209));
        tempMap.put ("grey82",                      new Color(209, 209, 209));
        tempMap.put ("gray83",                      new Color(212, 212, 212));
        tempMap.put ("grey83",                      new Color(212, 212, 212));
        tempMap.put ("gray84",                      new Color(214, 214, 214));
        tempMap.put ("grey84",                      new Color(214, 214, 214));
        tempMap.put ("gray85",                      new Color(217, 217, 217));
        tempMap.put ("grey85",                      new Color(217, 217, 217));
        tempMap.put ("gray86",                      new Color(219, 219, 219));
        tempMap.put ("grey86",                      new Color(219, 219, 219));
        tempMap.put ("gray87",                      new Color(222, 222, 222));
        tempMap.put ("grey87",                      new Color(222, 222, 222));
        tempMap.put ("gray88",                      new Color(224, 224, 224));
        tempMap.put ("grey88",                      new Color(224, 224, 224));
        tempMap.put ("gray89",                      new Color(227, 227, 227));
        tempMap.put ("grey89",                      new Color(227, 227, 227));
        tempMap.put ("gray90",                      new Color(229, 229, 229));
        tempMap.put ("grey90",                      new Color(229, 229, 229));
        tempMap.put ("gray91",                      new Color(232, 232, 232));
        tempMap.put ("grey91",                      new Color(232, 232, 232));
        tempMap.put ("gray92",                      new Color(235, 235, 235));
        tempMap.put ("grey92",                      new Color(235, 235, 235));
        tempMap.put ("gray93",                      new Color(237, 237, 237));
        tempMap.put ("grey93",                      new Color(237, 237, 237));
        tempMap.put ("gray94",                      new Color(240, 240, 240));
        tempMap.put ("grey94",                      new Color(240, 240, 240));
        tempMap.put ("gray95",                      new Color(242, 242, 242));
        tempMap.put ("grey95",                      new Color(242, 242, 242));
        tempMap.put ("gray96",                      new Color(245, 245, 245));
        tempMap.put ("grey96",                      new Color(245, 245, 245));
        tempMap.put ("gray97",                      new Color(247, 247, 247));
        tempMap.put ("grey97",                      new Color(247, 247, 247));
        tempMap.put ("gray98",                      new Color(250, 250, 250));
        tempMap.put ("grey98",                      new Color(250, 250, 250));
        tempMap.put ("gray99",                      new Color(252, 252, 252));
        tempMap.put ("grey99",                      new Color(252, 252, 252));
        // "gray100" and "grey100" reach (255, 255, 255), equal to "white"; "gray0" at the start of
        // the ramp equals "black".
        tempMap.put ("gray100",                     new Color(255, 255, 255));
        tempMap.put ("grey100",                     new Color(255, 255, 255));

        // Dark gray again has four spellings. Its value, 169, falls between "gray66" (168) and
        // "gray67" (171), so no ramp name gives this exact color.
        tempMap.put ("dark grey",                   new Color(169, 169, 169));
        tempMap.put ("DarkGrey",                    new Color(169, 169, 169));
        tempMap.put ("dark gray",                   new Color(169, 169, 169));
        tempMap.put ("DarkGray",                    new Color(169, 169, 169));
        // "dark blue" (0, 0, 139) equals "blue4". Since tempMap is a Hashtable, putting these
        // entries after the ramp has no effect on lookup order.
        tempMap.put ("dark blue",                   new Color(  0,   0, 139));
        tempMap.put ("DarkBlue",                    new Color(  0,   0, 139));
        // "dark cyan" (0, 139, 139) equals "cyan4".
        tempMap.put ("dark cyan",                   new Color(  0, 139, 139));
        tempMap.put ("DarkCyan",                    new Color(  0, 139, 139));
        // "dark magenta" (139, 0, 139) equals "magenta4".
        tempMap.put ("dark magenta",                new Color(139,   0, 139));
        tempMap.put ("DarkMagenta",                 new Color(139,   0, 139));
        // "dark red" (139, 0, 0) equals "red4".
        tempMap.put ("dark red",                    new Color(139,   0,   0));
        tempMap.put ("DarkRed",                     new Color(139,   0,   0));
        // "light green" (144, 238, 144) equals "PaleGreen2", not "pale green".
        tempMap.put ("light green",                 new Color(144, 238, 144));
        tempMap.put ("LightGreen",                  new Color(144, 238, 144));


        // Now copy the colorMap but convert the keys to lower case.
        _colorNameToColorMap = new Hashtable();
        // Hashtable.keys() gives no defined order, so the copy order is arbitrary. That would
        // matter only if two names lowered to the same key: whichever came later in the
        // enumeration would overwrite the earlier value.
        Enumeration keys = tempMap.keys ();
        while (keys.hasMoreElements()) {
            // The cast holds because each key put into tempMap above is a String literal.
            String key = (String)keys.nextElement();
            // Lowers the key under the default locale and stores the same Color object tempMap
            // held, so the copy creates no new Color. tempMap.get(key) cannot be null for a key
            // from tempMap's own enumeration, which matters because Hashtable.put throws
            // NullPointerException on a null value. After the loop, tempMap is dropped, and the
            // field keeps only the lower-cased keys.
            _colorNameToColorMap.put(key.toLowerCase(), tempMap.get(key));
        }
    }
}
