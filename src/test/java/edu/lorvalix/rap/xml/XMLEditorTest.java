/*
 * Runs XMLEditor's private batch method through reflection on files written to a temporary folder
 * for each test, then parses the output with JDOM to check the substituted values. The first test
 * covers a values set that inherits from a root set, per-site choice of elements and attributes,
 * and rejection of an unknown argument. The second checks that each Replacements group gets its
 * own output file.
 */
package edu.lorvalix.rap.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class XMLEditorTest {

  /**
   * JUnit makes a fresh folder before each test and deletes it afterwards, so both tests can reuse
   * the names values.txt, in.xml and out.xml.
   */
  @Rule
  public TemporaryFolder _tmp = new TemporaryFolder();

  /**
   * Writes the text as UTF-8 and returns the file, closing the stream before any caller reads the
   * file back.
   */
  private File write(String name, String text) throws Exception {
    File f = new File(_tmp.getRoot(), name);
    FileOutputStream out = new FileOutputStream(f);
    out.write(text.getBytes("UTF-8"));
    out.close();
    return f;
  }

  /** One run of the batch that main drives: the "-key=value" argument form. */
  private static String run(String... args) throws Throwable {
    // process is private, so it is looked up and opened with setAccessible; invoke gets a null
    // target because the method is static.
    Method process = XMLEditor.class.getDeclaredMethod("process", String[].class);
    process.setAccessible(true);
    PrintStream oldOut = System.out;
    PrintStream oldErr = System.err;
    ByteArrayOutputStream buf = new ByteArrayOutputStream();
    // Output goes to buf for the caller to check, error output is discarded to keep failing cases
    // quiet, and the finally block puts both streams back even when process throws.
    System.setOut(new PrintStream(buf, true));
    System.setErr(new PrintStream(new ByteArrayOutputStream(), true));
    try {
      // The cast hands over the array as the one argument instead of spreading it as varargs.
      process.invoke(null, (Object) args);
    } catch (InvocationTargetException e) {
      // Rethrowing the cause lets the tests assert on the message that process itself threw.
      throw e.getCause();
    } finally {
      System.setOut(oldOut);
      System.setErr(oldErr);
    }
    return buf.toString("UTF-8");
  }

  @Test
  public void fillsTemplateFromValuesSetAndRejectsUnknownArgument() throws Throwable {
    // SITEA names BASE as its root, so it inherits @HOST@, overrides @PORT@ with 6000 and adds
    // @TITLE@, whose &amp; reads back as a bare ampersand.
    File values = write("values.txt",
        "<TemplateValues>"
        + "<TemplateValuesSet valuesSetId=\"BASE\"><Replacements>"
        + "<Replacement varName=\"@HOST@\" value=\"data.example.test\"/>"
        + "<Replacement varName=\"@PORT@\" value=\"5440\"/>"
        + "</Replacements></TemplateValuesSet>"
        + "<TemplateValuesSet valuesSetId=\"SITEA\">"
        + "<RootTemplateValuesSet valuesSetId=\"BASE\"/><Replacements>"
        + "<Replacement varName=\"@PORT@\" value=\"6000\"/>"
        + "<Replacement varName=\"@TITLE@\" value=\"A &amp; B\"/>"
        + "</Replacements></TemplateValuesSet>"
        + "</TemplateValues>");
    // The SITEB block and the width.SITEA attribute test per-site choice: with SITEA selected,
    // OnlyB should drop out and width should become 300.
    File input = write("in.xml",
        "<App title=\"@TITLE@\">\n"
        + "  <Server url=\"http://@HOST@:@PORT@/mdv\"/>\n"
        + "  <!-- CUSTOM_ELEMENT_START.SITEB -->\n"
        + "  <OnlyB/>\n"
        + "  <!-- CUSTOM_ELEMENT_END -->\n"
        + "  <!-- CUSTOM_ATTRIBUTES -->\n"
        + "  <Window width=\"100\" width.SITEA=\"300\"/>\n"
        + "</App>\n");
    File output = new File(_tmp.getRoot(), "out.xml");

    String printed = run("-templateValuesFile=" + values, "-inputFile=" + input,
        "-outputFile=" + output, "-valuesSetId=SITEA");
    assertTrue(printed, printed.startsWith("XMLEditor created:"));
    assertTrue(printed, printed.contains(output.getAbsolutePath()));

    Element app = new SAXBuilder(false).build(output).getRootElement();
    assertEquals("A & B", app.getAttributeValue("title"));
    // the adjustment set overrides the port and keeps the root set's host
    assertEquals("http://data.example.test:6000/mdv",
        app.getChild("Server").getAttributeValue("url"));
    assertEquals(null, app.getChild("OnlyB"));
    assertEquals("300", app.getChild("Window").getAttributeValue("width"));
    // The site-suffixed attribute is consumed rather than copied to the output.
    assertEquals(null, app.getChild("Window").getAttribute("width.SITEA"));

    try {
      // fail throws AssertionError, which the catch for Exception does not take, so an accepted
      // argument still fails the test.
      run("-templateValuesFile=" + values, "-colour=red");
      fail("unknown argument accepted");
    } catch (Exception e) {
      // The expected message names the key without its value.
      assertEquals("Argument -colour is not an expected argument", e.getMessage());
    }
  }

  @Test
  public void writesEachReplacementsGroupToItsOwnFile() throws Throwable {
    // One values set with two Replacements groups, each giving @HOST@ a different value.
    File values = write("values.txt",
        "<TemplateValues><TemplateValuesSet valuesSetId=\"BASE\">"
        + "<Replacements><Replacement varName=\"@HOST@\" value=\"one.example.test\"/></Replacements>"
        + "<Replacements><Replacement varName=\"@HOST@\" value=\"two.example.test\"/></Replacements>"
        + "</TemplateValuesSet></TemplateValues>");
    File input = write("in.xml", "<App host=\"@HOST@\"/>\n");
    File output = new File(_tmp.getRoot(), "out.xml");
    // The second group's output is expected beside the first, with .2 put before the extension.
    File second = new File(_tmp.getRoot(), "out.2.xml");

    String printed = run("-templateValuesFile=" + values, "-inputFile=" + input,
        "-outputFile=" + output, "-valuesSetId=BASE");
    assertTrue(printed, printed.contains(second.getAbsolutePath()));
    assertEquals("one.example.test",
        new SAXBuilder(false).build(output).getRootElement().getAttributeValue("host"));
    assertEquals("two.example.test",
        new SAXBuilder(false).build(second).getRootElement().getAttributeValue("host"));
  }
}
