package edu.lorvalix.rap.jade.util;

import edu.lorvalix.rap.jade.appcore.JAM;
import edu.lorvalix.rap.jade.appcore.JAMLocator;
import edu.lorvalix.rap.jade.appcore.JadeXMLFactory;
import edu.lorvalix.rap.jade.view.legend.ColorScale;
import edu.lorvalix.rap.util.dataWrapper.DoubleRange;

import java.awt.Color;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jdom.Comment;
import org.jdom.Document;
import org.jdom.Element;

//==============================================================================
//CIDDColorScale2XML
//==============================================================================

/**
 * <code>CIDDColorScale2XML</code> is a simple api which accepts a CIDD
 * color scale and some small number of command line arguments and 
 * produces a JADE color scale file based on the original file.
 * <P>
 * The full path for the CIDD color scale file must be supplied.  If no
 * output file is given, it is derived from the input file name.
 * <P>
 * Examples of the file formats are below:
 * <P>
 * CIDD Color scale:
 * <code><BR>&nbsp;&nbsp;36&nbsp;&nbsp;&nbsp;&nbsp;5
 * <BR>wind in m/s
 * <BR>&nbsp;-50 &nbsp;-45 &nbsp;0  &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;! (-50, -45]
 * </code>
 * <BR>...
 * <BR><code>&nbsp; 45 &nbsp; 50  &nbsp;#700070 &nbsp;&nbsp;! (45, 50] 
 * <BR>&nbsp; 50   51   &nbsp;#700070 ! (50, 51]
 * <BR>&nbsp; 51  100. &nbsp;#700070 ; (51, 100]
 * </code>  
 * <P>
 * JADE Color scale:
 * <pre>
 * &lt;ColorScale isClosedRange="true" isMinExclusive="false"
 *   isSearchOrderFirstToLast="false" id="wind_in_m/s.colors"
 *   numRanges="36"&gt;
 *   &lt;Color r="46" b="0" g="0"/&gt;
 *   &lt;ColorBin&gt;
 *     &lt;Threshold&gt;-50.0&lt;/Threshold&gt;
 *     &lt;Threshold&gt;-45.0&lt;/Threshold&gt;
 *   &lt;/ColorBin&gt;
 * </pre>
 * ...
 * <pre>
 *   &lt;Color r="255" b="0" g="255"/&gt;
 *   &lt;ColorBin&gt;
 *     &lt;Threshold&gt;51.0&lt;/Threshold&gt;
 *     &lt;Threshold&gt;100.0&lt;/Threshold&gt;
 *   &lt;/ColorBin&gt;
 * &lt;/ColorScale&gt;
 * </pre>
 *
 * @see edu.lorvalix.rap.jade.view.legend.ColorScale
 */
public class CIDDColorScale2XML {
  /** The default file which contains X11 color name to RGB mapping */
  public static final File DEFAULT_RGB_COLOR_MAP_FILE =
    new File("/etc/X11/rgb.txt");

  /** The CIDD file on disk */
  private File _inputFile;

  /** The file we are outputing to */
  private File _outputFile;

  /** The file which contains X11 color name to RGB color mappings */
  private File _rgbColorMapFile = DEFAULT_RGB_COLOR_MAP_FILE;

  /** Whether or not to debug this class */
  private boolean _debug;

  /**
   * Create a CIDDColorScale2XML object with the given data.  The
   * inputFile and outputFile cannot be null
   */
  public CIDDColorScale2XML(File inputFile, File outputFile,
      File rgbColorMapFile, boolean debug) {
    // Both files are required. The RGB map file falls back to the X11 default when it is null.
    if (inputFile == null || outputFile == null) {
      throw new NullPointerException();
    }
    if (rgbColorMapFile != null) {
      _rgbColorMapFile = rgbColorMapFile;
    }
    _inputFile = inputFile;
    _outputFile = outputFile;
    _debug = debug;
  }

  /**
   * Create a color name mapping and fill it with names from the rgbToColorName
   * file.  Each line in the colorMapFile is expected to have a space 
   * separated RGB value from 0-255 with the rgb value being followed by 
   * the string color name.
   * <P>
   * If any color name is duplicated in the rgbToColorNameFile, then
   * the latter entry wins.
   *
   * @param rgbToColorNameFile the file that maps colorNames to RGB value
   *   combinations
   *
   * @return a map with color names to colors
   */
  protected Map<String, Color> loadColorNameToRGBMap(
    File rgbToColorNameFile) throws IOException {
    // Make sure the color map file exists
    if (!rgbToColorNameFile.exists()) {
      throw new FileNotFoundException(rgbToColorNameFile.toString());
    }
    Map<String, Color> map = new HashMap<String,Color>();
    // Group 2 is red, group 4 green, group 5 blue and group 7 the rest of the line as the name.
    // For example, "240 248 255 alice blue" maps "alice blue" to (240, 248, 255). Lines that do
    // not start with digits, such as headers, do not match and are skipped.
    Pattern pattern =
    Pattern.compile("(^\\s*(\\d+)(\\s)+(\\d+)\\s*(\\d+)(\\s)+((\\D|\\d)*))");

    URL url = rgbToColorNameFile.toURL();
    BufferedReader reader = 
      new BufferedReader(new InputStreamReader(url.openStream()));

    // For each valid line, load its contents and then put them in our 
    // created map
    String line;
    int numColors = 0;
    while ((line = reader.readLine()) != null) {
      Matcher matcher = pattern.matcher(line);
      if (matcher.matches()) {
        if (_debug) System.err.println("line is " + line);
        int red = Integer.parseInt(matcher.group(2));
        int green = Integer.parseInt(matcher.group(4));
        int blue = Integer.parseInt(matcher.group(5));
        String key = matcher.group(7);
        // Keys are lowercased so lookups ignore case. A repeated name overwrites the earlier entry
        // through put.
        key = key.toLowerCase();
        map.put(key, new Color(red, green, blue));
        numColors++;
        if (_debug) {
          System.err.println("Adding '" + key + "' as the color "
              + red + "," + green + "," + blue);
        }
      } else {
        if (_debug) System.err.println("Ignoring line: " + line);
      }
    }
    reader.close();

    // Return the loaded color map
    System.err.println("Loaded " + numColors + " colors from " +
      rgbToColorNameFile);
    return map;
  }

  /**
   * Convert color scale
   */
  public void convertColorScale() throws Exception {
    System.err.println("Parsing " + _inputFile);
    // Get the hashtable with a mapping between color name and its RGB
    Map <String, Color> rgbMap = loadColorNameToRGBMap(_rgbColorMapFile);

    URL inputUrl = _inputFile.toURL();
    BufferedReader reader =
      new BufferedReader(new InputStreamReader(inputUrl.openStream()));

    String line;
    List<DoubleRange> ranges = new ArrayList<DoubleRange>();
    List<Color> colors = new ArrayList<Color>();
    List<String> labels = new ArrayList<String>();
    int numLines = 0;
    int numEmptyLines = 0;
    int numInvalidLines = 0;
    int numValidLines = 0;
    String delimiters = "\t ";
    // The collected comment starts with a newline so the text begins on its own line inside the
    // XML comment.
    String comment = "\n";
    try {
    while ((line = reader.readLine()) != null) {
      numLines++;

      // Trim the line of whitespace
      line = line.trim();
      if (line.equals("")) {
        numEmptyLines++;
        continue;
      }

      // Otherwise, process the line
      StringTokenizer tok = new StringTokenizer(line, delimiters);

      // Get first token, which SHOULD be a minimum value.  If it is not,
      // Then it is likely a #/! comment
      String curToken = tok.nextToken();
      // Lines starting with '#' count as text. Only those seen before the first colour line are
      // kept for the output comment, with the '#' removed.
      if (curToken == null || curToken.equals("") ||
          line.charAt(0) == '#') {
        // Only lines before the first valid line are saved as the comment
        if (numValidLines == 0) {
          // Save this as a comment only if it is not a blank line
          String lineWithoutPound = line.substring(1);
          if (!lineWithoutPound.trim().equals("")) {
            comment += lineWithoutPound + "\n";
          }
        }

        // Skip over invalid lines
        numInvalidLines++;
        if (_debug) System.err.println("Found text line: " + line);
        continue;
      }

      // At this point, we're operating with a legit line.  Increment the
      // line count
      numValidLines++;

      // Get the min value, max value, color name, and label if there is one
      float minValue;
      float maxValue;
      try {
        // Parse failures are rethrown with the line number and file so the bad line can be found.
        minValue = Float.parseFloat(curToken);
        maxValue = Float.parseFloat(tok.nextToken());
      } catch (NumberFormatException nfe) {
        throw new NumberFormatException(nfe.getMessage() + " on line " + 
          numLines + " in " + _inputFile);
      }

      // The color and label is a little tougher.  We get the color token,
      // and then try to peel off the ! portion indicating the label.  The 
      // rest is the color.
      String colorKey = tok.nextToken();

      // We go back to the line and peel off the colorkey, which can now 
      // contain spaces.
      int index = line.indexOf(colorKey);
      int i;
      for (i = index; i < line.length(); i++) {
        if (line.charAt(i) == '!') break;
      }

      // At this point, the last index should point at the label or it is
      // the end of the string length.  Get rid of extra whitespace, 
      colorKey = line.substring(index, i).trim().toLowerCase();
      String label = null;
      // If there is no '!', i equals the line length and the label becomes an empty string, which
      // is not saved. A '!' as the last character gives null.
      if (i == line.length() - 1) {
        label = null;
      } else {
        label = line.substring(i);
      }
      if (label != null) {
        label = label.trim();
      }
      if (label != null && !label.equals("") && label.charAt(0) == '!') {
        label = label.substring(1, label.length());
      }

      // If we start with a #, then we're matching an HTML color.
      // Otherwise, we're matching by name
      Color color;
      // A leading '#' means hex RGB. For example, "#700070" gives 0x700070, which is red 112,
      // green 0, blue 112. Any other key is looked up by name.
      if (colorKey != null && colorKey.charAt(0) == '#') {
        colorKey = colorKey.substring(1);
        color = new Color(Integer.parseInt(colorKey, 16));
      } else {
        color = rgbMap.get(colorKey);
      }

      // Then assign the actual objects
      if (color == null) {
        // An unknown colour name stops the whole conversion rather than leaving a gap in the
        // scale.
        throw new IOException("No color found for color key '" +
          colorKey + "' on line " + numLines + " in " + _inputFile);
      }
      colors.add(color);
      ranges.add(new DoubleRange(minValue, maxValue));

      // Save the label if it is not null or blank
      if (label != null && !label.equals("")) {
        labels.add(label);
      }

      // Print information
      if (_debug) {
        System.err.println("Found min=" + minValue + ", max=" + maxValue + ", colorKey="
            +colorKey+", label="+label);
      }
    }
    } finally {
      reader.close();
    }

    // Print number of colors, labels, and ranges we have found
    System.err.println("Input file had " + numValidLines
        + " color scale lines, " + numEmptyLines + " empty lines, and "
        + numInvalidLines + " commented or unparseable lines");
    System.err.println("Found " + colors.size() + " colors, "
        + ranges.size() + " ranges, and " + labels.size() + " labels");

    // Convert all the ArrayLists to Arrays
    DoubleRange[] rangesArray = new DoubleRange[0];
    rangesArray = ranges.toArray(rangesArray);
    Color[] colorsArray = new Color[0];
    colorsArray = colors.toArray(colorsArray);
    String[] labelsArray = new String[0];
    labelsArray = labels.toArray(labelsArray);

    // Build the color scale from the colors and ranges
    ColorScale colorScale = new ColorScale(colorsArray, rangesArray);
    // Matches isSearchOrderFirstToLast="false" in the output shown in the class comment.
    colorScale.setSearchOrderFirstToLast(false);

    // Say its id is the name of the input file minus the directory
    String id = _inputFile.toString();
    // The id is the bare file name. For example, "/data/wind.colors" gives "wind.colors".
    int index = id.lastIndexOf(System.getProperty("file.separator"));
    if (index >= 0) {
      id = id.substring(index + 1);
    }
    colorScale.setId(id);
    // Labels are applied only when there is one per paint or one fewer. For example, 36 bins
    // accept 36 or 35 labels; any other count drops all labels.
    if (labelsArray.length > 0 && (colorScale.getNumPaints() == 
        labelsArray.length || colorScale.getNumPaints() ==
        labelsArray.length - 1)) {
      colorScale.setRangeLabels(labelsArray);
    }

    // Register a dummy JAM while the color scale is written to XML
    String jamId = "dummy";
    // A JAM is registered under this id while the scale is turned into XML and written. It is
    // removed once writing ends, whether or not it succeeds.
    JAMLocator.getJAMLocator().addJAM(new JAM(), jamId);
    try {

    // Get the XML version of the color scale
    Map bucket = new HashMap(); 
    Document doc = new Document();

    // Add a comment to the document if it is not empty
    if (!comment.trim().equals("")) {
      // The comment is added before the root element so it precedes the root in the written file.
      Comment commentClass = new Comment(comment);
      doc.addContent(commentClass);
    }

    Element elem = colorScale.toXML(bucket); 
    doc.setRootElement(elem);

    // Write out the root element to a file on disk, retrieving the
    // element from the document we jsut created.
    JadeXMLFactory.getInstance().writeFile(_outputFile.toString(), doc);
    } finally {
      JAMLocator.getJAMLocator().removeJAM(jamId);
    }
  }

  //============================================================================
  /**
   * Get the output file name given the input file only.  This file name is
   * the same as the input file but ends in .xml, not .colors as CIDD color
   * scale files generally do.
   */
  public static File getOutputFileBasedOnInputFile(File inputFile) {
    String file = inputFile.toString();
    // For example, "wind.colors" gives "wind.xml", and a name without a period gets ".xml"
    // appended.
    int indexOfLastPeriod = file.lastIndexOf(".");
    if (indexOfLastPeriod < 0) {
      return new File(file + ".xml");
    } else {
      return new File(file.substring(0, indexOfLastPeriod) + ".xml");
    }
  }

  //============================================================================
  /**
   * Print the command line usage and exit
   */
  public static void printUsage() {
    System.err.println("Usage: CIDDColorScale2XML [-d] -input [CIDD color "
        + "scale file]  -output [JADE color scale file]"
        + "     [-rgbMapFile [X11 Name to RGB value file]]");
    System.err.println("-input refers to the full path to existing "
        + "file\n-output is the full path to desired result "
        + "file\n-rgbMapFile is the full path to existing rgb.txt file");
    // Exits with status 1, so callers never continue past this call.
    System.exit(1);
  }

  //============================================================================
  /**
   * Convert the color scale
   */
  public static void main (String[] args) {
    // Fewer than two arguments cannot name an input, so usage is printed and the program exits.
    if (args.length < 2) {
      printUsage();
    }
    boolean debug = false;
    File inputFile = null;
    File outputFile = null;
    File rgbMapFile = null;
    boolean usingInputDir = false;
    File inputDir = null;

    // Parse the command line arguments
    for (int i = 0; i < args.length; i++) {
      String curArg = args[i];

      // Parse what we find
      if (curArg.equals("-input")) {
        // Each option with a value consumes the next argument through ++i. Unrecognised arguments
        // are ignored.
        inputFile = new File(args[++i]);
        if (!inputFile.exists()) {
          System.err.println("ERROR: input file '" + inputFile +"' does not"
              +" exist");
          printUsage();
        }
      } else if (curArg.equals("-output")) {
        outputFile = new File(args[++i]);
      } else if (curArg.equals("-rgbMapFile")) {
        rgbMapFile = new File(args[++i]);
      } else if (curArg.equals("-d")) {
        debug = true;
      } else if (curArg.equals("-inputDir")) {
        inputDir = new File(args[++i]);
        if (!inputDir.isDirectory()) {
          System.err.println("Given input directory is not a directory!");
          printUsage();
        }
        usingInputDir = true;
      }
    }

    // If we have an input directory to process, walk through that directory,
    // getting all color scales in the directory.  Parse and print them out.
    if (usingInputDir) {
      File[] files = inputDir.listFiles();
      for (File file : files) {
        if (file.isFile() && file.toString().endsWith(".colors")) {
          inputFile = file;
          outputFile = getOutputFileBasedOnInputFile(inputFile);
          System.err.println("Assuming desired output file to be " +
            outputFile);

          // Construct the parser object based on the command line args
          CIDDColorScale2XML thing = new CIDDColorScale2XML(inputFile,
              outputFile, rgbMapFile, debug);

          // Parse the CIDD color scale file
          try {
            thing.convertColorScale();
            System.out.println("WARNING!!  CIDD color scales do not include"
                +" units.  No generated ColorScales will have this"
                + " information, but unit info can be found in CIDD config"
                + " files with fields that use the color scale");
          } catch (Exception ioe) {
            System.err.println("ERROR: ");
            ioe.printStackTrace();
          }
        }
      }
    } else {
      // Make sure we have minimal command line args
      if (outputFile == null && inputFile != null) {
        outputFile = getOutputFileBasedOnInputFile(inputFile);
        System.err.println("Assuming desired output file to be "+outputFile);
      }
      if (outputFile == null || inputFile == null) {
        printUsage();
      }

      // Construct the parser object based on the command line args
      CIDDColorScale2XML thing = new CIDDColorScale2XML(inputFile, outputFile,
          rgbMapFile, debug);

      // Parse the CIDD color scale file
      try {
        thing.convertColorScale();
      } catch (Exception ioe) {
        System.err.println("ERROR: ");
        ioe.printStackTrace();
      }
    }
  }
}
