/*
 * Runs the importer's main with a count and a value range, captures the colour table it prints,
 * and checks the table's format, its colours, and that the importer reads it back as a colour
 * scale. A count that is not a number must surface from main as a NumberFormatException naming the
 * bad text.
 */
package edu.lorvalix.rap.jade.view.legend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import edu.lorvalix.rap.jade.appcore.JAM;

import java.awt.Color;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class CIDDColorScaleImporterTest {

  /**
   * The finally block restores System.out even when main throws, which the last check in the test
   * relies on.
   */
  private static String runMain(String... args) throws Exception {
    PrintStream oldOut = System.out;
    ByteArrayOutputStream buf = new ByteArrayOutputStream();
    System.setOut(new PrintStream(buf, true));
    try {
      CIDDColorScaleImporter.main(args);
    } finally {
      System.setOut(oldOut);
    }
    return buf.toString("UTF-8");
  }

  @Test
  public void printsColourTableThatReadsBackAndRejectsBadCount() throws Exception {
    // The arguments are a count, a start and an end. Here 5 rows span 0 to 50, and the fifth row
    // starts at 40, as checked on read-back.
    String table = runMain("5", "0", "50");
    String[] lines = table.trim().split("\n");
    assertEquals(5, lines.length);
    double start = 0;
    for (String line : lines) {
      String[] parts = line.trim().split(" ");
      assertEquals(line, 3, parts.length);
      // Each row must start where the previous one ended, beginning at 0, so the rows cover the
      // range with no gaps. The final end must be 50.
      assertEquals(line, start, Double.parseDouble(parts[0]), 1e-9);
      start = Double.parseDouble(parts[1]);
      // The colour is # followed by six lowercase hex digits.
      assertTrue(line, parts[2].matches("#[0-9a-f]{6}"));
    }
    assertEquals(50.0, start, 1e-9);
    // deep purple to orange; the middle colour lies halfway between control points 7 and 8,
    // where the cubic through points 6..9 gives (-y6 + 9 y7 + 9 y8 - y9) / 16
    assertTrue(lines[0], lines[0].endsWith("#780085"));
    assertTrue(lines[2], lines[2].endsWith("#49cf7f"));
    assertTrue(lines[4], lines[4].endsWith("#f9965b"));

    // the printed table is itself a CIDD colour file the importer reads back
    File f = File.createTempFile("table", ".colors");
    try {
      FileOutputStream out = new FileOutputStream(f);
      out.write(table.getBytes("UTF-8"));
      out.close();
      // The file is read back through a URL with a fresh JAM. Paint 0x78, 0x00, 0x85 is the
      // #780085 printed on the first row.
      ColorScale scale = new CIDDColorScaleImporter().importColorScale(f.toURI().toURL(), new JAM());
      assertEquals(5, scale.getNumPaints());
      assertEquals(new Color(0x78, 0x00, 0x85), scale.getElements()[0].paint);
      assertEquals(40.0, scale.getElements()[4].range.getStart(), 1e-6);
    } finally {
      f.delete();
    }

    // The parse failure of the count is not caught inside main, so it reaches this caller.
    try {
      runMain("five", "0", "50");
      fail("a count that is not a number was accepted");
    } catch (NumberFormatException e) {
      assertTrue(e.getMessage(), e.getMessage().contains("five"));
    }
  }
}
