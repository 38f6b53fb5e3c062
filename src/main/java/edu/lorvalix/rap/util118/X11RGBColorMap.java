package edu.lorvalix.rap.util118;

import java.awt.Color;
import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Hashtable;

/**
 *  This class maps color names to color values. We're more or less
 *  assuming the X11 color set, but there is no hard rule against
 *  using some other set. When a map is loaded, color values and name
 *  strings are placed in an Hashtable, and getColor() returns the
 *  entry with key 'color'.  Example code could be
 *  <p>
 *  <blockquote><code>
 *  X11RGBColorMap colorMap = new X11RGBColorMap();<br>
 *  colorMap.loadColorNameToRGBMap(new File("/etc/X11/rgb.txt"));<br>
 *  Color green = colorMap.getColor("green");
 *  </code></blockquote>
 *  <p>
 *  If a color name appears more than once, all its entries must have the same color value.
 *
 */
public class X11RGBColorMap {

  private boolean _debug = false;

  private Hashtable _nameToColorHashtable = null;

  /**
   *  Returns the java.awt.Color object which represents the named
   *  X11 color.
   *
   *  @param x11Name    An X11-compliant color name (or another color map, really)
   *
   *  @return null or the java.awt.Color
   *
   *  @throws IllegalStateException if the map has not already been loaded from an input source
   */
  public Color getColor (String x11Name) {
    // Lookup is exact and case-sensitive against the trimmed names from the input. Hashtable
    // throws NullPointerException for a null name.
    if (_nameToColorHashtable == null)
      throw new IllegalStateException("X11 color map not loaded");
    return (Color) _nameToColorHashtable.get(x11Name);
  }

  /**
   *  Load the color-name to color-value map from an open input stream in X11 rgb.txt format.
   *
   *  @param is     An opened input stream from which to load X11 color rgb map (in rgb.txt format)
   *
   *  @return the number of color-name to color-value mappings loaded
   *
   *  @throws IOException if an error occurs while reading the input stream
   *
   */
  public int loadColorNameToRGBMap (InputStream is) throws IOException {

    // The field is replaced only after the whole stream parses, so a failed load leaves the
    // earlier map, or none, in place.
    _nameToColorHashtable = loadHashtable(is);
    return _nameToColorHashtable.size();
  }

  /**
   *  Load the color-name to color-value map from a
   *  file in X11 rgb.txt format.
   *
   *  @param file   A file in X11 rgb.txt format
   *
   *  @return the number of color-name to color-value mappings loaded
   *
   *  @throws IOException if an error occurs while reading the file
   *
   */
  public int loadColorNameToRGBMap (File file) throws IOException {

    BufferedInputStream is = null;
    try {
      is = new BufferedInputStream(new FileInputStream(file));
      return loadColorNameToRGBMap(is);
    } catch (IOException ioe) {
      if (is != null) {
        is.close();
      }
      throw(ioe);
    } finally {
      // Closes the file on every path, including a successful return.
      if (is != null) {
        is.close();
      }
    }
  }

  /**
   *  Create a new map by reading in the values from an input stream.
   *
   */
  protected Hashtable loadHashtable (InputStream is) throws IOException {

    Hashtable map = new Hashtable();
    // Uses the platform default charset.
    BufferedReader reader = new BufferedReader(new InputStreamReader(is));

    String line;
    int numColors = 0;
    int numDupes = 0;
    while((line = reader.readLine()) != null) {
      // Columns are fixed: red in 0-2, green in 4-6, blue in 8-10, and the name from 13 on. Lines
      // starting with ! are skipped. Every line needs at least three characters, so a blank line
      // throws StringIndexOutOfBoundsException.
      String tempStr = line.substring(0, 3);
      if (!tempStr.startsWith("!")) {
        if (_debug) System.err.println("line is " + line);
        // A non-numeric field throws NumberFormatException, and a value outside 0-255 makes Color
        // throw IllegalArgumentException. Neither is an IOException.
        int red = Integer.parseInt(tempStr.trim());
        int green = Integer.parseInt(line.substring(4, 7).trim());
        int blue = Integer.parseInt(line.substring(8, 11).trim());
        String key = line.substring(13, line.length()).trim();
        Color color = new Color(red, green, blue);
        Color previousColor = (Color) map.get(key);

        if (previousColor != null) {
          numDupes++;
          if (_debug) System.out.println("Duplicate entry for key '" + key + "'");
          // A repeated name with the same color is only counted, but a different color aborts the
          // whole load.
          if (!previousColor.equals(color)) {
            throw new IOException("Two colors named '" + key + "' with different color values!");
          }
        }
        map.put(key, color);
        // Counts duplicate lines too, so it can exceed the map size returned to the caller.
        numColors++;
        if (_debug) System.err.println("Adding '" + key +
                                       "' as the color " + red + "," + green + "," + blue);
      } else {
        if (_debug) System.err.println("Ignoring line: " + line);
      }
    }
    // Closing the reader also closes the caller's stream.
    reader.close();
    System.err.println("X11RGBColorMap: Loaded " + numColors + " colors, " + numDupes + " duplicates");
    return map;
  }

  /**
   *  Unit test code
   */
  public static void main( String[] args ) {
    File file = new File("/etc/X11/rgb.txt");
    X11RGBColorMap map = new X11RGBColorMap();
    try {
      int numColors = map.loadColorNameToRGBMap(file);
      Color green = map.getColor("green");
      if (green != null && green.equals(java.awt.Color.green)) {
        System.out.println(numColors + " colors loaded successfully from " + file);
      } else {
        System.err.println("Colors not loaded correctly!!!");
      }
    } catch (IOException ioe) {
      ioe.printStackTrace();
    }
  }
}
