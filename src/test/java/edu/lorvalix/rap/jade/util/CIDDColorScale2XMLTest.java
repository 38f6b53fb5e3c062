/*
 * Drives the command-line converter from CIDD colour files to XML colour scales through its main
 * method. It then loads the output with a ColorScaleMap to check colours, ranges and labels. Input
 * files are written into a temporary folder. runMain swaps System.err and System.out around each
 * call so that the converter's messages can be checked. Each test allows multiple JAMs while it
 * runs and switches that back off at the end.
 */
package edu.lorvalix.rap.jade.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import edu.lorvalix.rap.jade.appcore.JAM;
import edu.lorvalix.rap.jade.appcore.JAMLocator;
import edu.lorvalix.rap.jade.view.legend.ColorScale;
import edu.lorvalix.rap.jade.view.legend.ColorScaleElement;
import edu.lorvalix.rap.jade.view.legend.ColorScaleMap;

import java.awt.Color;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CIDDColorScale2XMLTest {

  @Rule
  public TemporaryFolder _tmp = new TemporaryFolder();

  /**
   * Writes the text to a new file in the given directory as UTF-8 bytes, replacing any file of
   * that name, and returns the file.
   */
  private static File write(File dir, String name, String text) throws Exception {
    File f = new File(dir, name);
    FileOutputStream out = new FileOutputStream(f);
    out.write(text.getBytes("UTF-8"));
    out.close();
    return f;
  }

  /** Runs main and returns what it wrote to stderr. */
  private static String runMain(String... args) throws Exception {
    // Both streams are saved so that the finally block restores them even when main throws. Stdout
    // goes to a buffer that is thrown away, and only stderr is kept.
    PrintStream oldErr = System.err;
    PrintStream oldOut = System.out;
    ByteArrayOutputStream err = new ByteArrayOutputStream();
    System.setErr(new PrintStream(err, true));
    System.setOut(new PrintStream(new ByteArrayOutputStream(), true));
    try {
      CIDDColorScale2XML.main(args);
    } finally {
      System.setErr(oldErr);
      System.setOut(oldOut);
    }
    return err.toString("UTF-8");
  }

  @Test
  public void convertsFilesAndDirectoryThatColorScaleMapLoads() throws Exception {
    // JAMs that other tests in this JVM left registered must not stop the converter's own
    JAMLocator.setAllowMultipleJAMs(true);
    // The line starting with ! carries no colour. The mixed-case "Alice Blue" used in wind.colors
    // resolves to this file's "alice blue" line, (240, 248, 255), as element 1 shows below, so the
    // name lookup ignores case.
    File rgb = write(_tmp.getRoot(), "rgb.txt",
        "! a small X11 colour name file\n"
        + "240 248 255\t\talice blue\n"
        + "255   0   0\t\tred\n");
    File dir = _tmp.newFolder("scales");
    // Each data line holds a start, an end, a colour and an optional label after !. The colour is
    // either hex, like #00ff00, or a name from the rgb file. The # lines and the blank line add no
    // elements, since only three are found below.
    File wind = write(_tmp.getRoot(), "wind.colors",
        "# Wind speed\n"
        + "# in m/s\n"
        + "\n"
        + "0 10 #00ff00 !calm\n"
        + "10 20 Alice Blue !breezy\n"
        + "20 30.5 red !windy\n");
    write(dir, "temp.colors", "-10 0 #0000ff\n0 10 red\n");
    write(dir, "rain.colors", "0 5 alice blue\n");
    File out = new File(_tmp.getRoot(), "wind_scale.xml");

    // the converter registers its own JAM while it writes, so convert first
    runMain("-input", wind.getPath(), "-output", out.getPath(), "-rgbMapFile", rgb.getPath());
    assertTrue(out.exists());
    // the directory form writes <name>.xml beside each .colors file
    runMain("-inputDir", dir.getPath(), "-rgbMapFile", rgb.getPath());
    assertTrue(new File(dir, "rain.xml").exists());

    // Loading needs a registered JAM whose id the map is given, so it is added only after both
    // conversions have finished.
    JAM jam = new JAM();
    JAMLocator.getJAMLocator().addJAM(jam, "cidd_test_jam");
    try {
      ColorScaleMap map = new ColorScaleMap();
      map.setJAMId("cidd_test_jam");
      ColorScale scale = map.loadExternalColorScale("wind", out.getPath());
      ColorScaleElement[] elements = scale.getElements();
      assertEquals(3, elements.length);
      // Element 0 comes from the hex #00ff00, element 1 from "Alice Blue" and element 2 from
      // "red", all in file order.
      assertEquals(new Color(0, 255, 0), elements[0].paint);
      assertEquals(new Color(240, 248, 255), elements[1].paint);
      assertEquals(new Color(255, 0, 0), elements[2].paint);
      // The end value 30.5 shows that fractional bounds pass through unchanged.
      assertEquals(20.0, elements[2].range.getStart(), 0.0);
      assertEquals(30.5, elements[2].range.getEnd(), 0.0);
      // The labels are the text after ! on each line, with the ! itself dropped.
      assertArrayEquals(new String[] {"calm", "breezy", "windy"}, scale.getRangeLabels());

      ColorScale temp = map.loadExternalColorScale("temp", new File(dir, "temp.xml").getPath());
      assertEquals(new Color(0, 0, 255), temp.getElements()[0].paint);
      assertEquals(-10.0, temp.getElements()[0].range.getStart(), 0.0);
    } finally {
      JAMLocator.getJAMLocator().removeJAM("cidd_test_jam");
      JAMLocator.setAllowMultipleJAMs(false);
    }

    // a colour name the rgb file does not know stops the conversion
    File bad = write(_tmp.getRoot(), "bad.colors", "0 10 chartreuse4\n");
    String err = runMain("-input", bad.getPath(), "-rgbMapFile", rgb.getPath());
    assertTrue(err, err.contains("No color found for color key 'chartreuse4' on line 1"));
    // The check looks beside the input for a bad.xml, and none must have been written.
    assertFalse(new File(_tmp.getRoot(), "bad.xml").exists());
  }

  @Test
  public void aFailedWriteDoesNotStopTheNextConversion() throws Exception {
    JAMLocator.setAllowMultipleJAMs(true);
    try {
      File rgb = write(_tmp.getRoot(), "rgb.txt", "255   0   0\t\tred\n");
      File hail = write(_tmp.getRoot(), "hail.colors", "0 5 red\n");
      File snow = write(_tmp.getRoot(), "snow.colors", "0 5 red\n");
      // the output is a directory, so writing fails
      runMain("-input", hail.getPath(), "-output", _tmp.newFolder("taken").getPath(),
          "-rgbMapFile", rgb.getPath());
      // The first run failed to write, yet runMain returned normally, so main did not throw. The
      // second conversion must still produce snow.xml.
      File out = new File(_tmp.getRoot(), "snow.xml");
      String err = runMain("-input", snow.getPath(), "-output", out.getPath(),
          "-rgbMapFile", rgb.getPath());
      // The captured stderr is the failure message, so a failing run shows what the converter
      // reported.
      assertTrue(err, out.exists());
    } finally {
      JAMLocator.setAllowMultipleJAMs(false);
    }
  }
}
