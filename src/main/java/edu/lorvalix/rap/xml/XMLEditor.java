package edu.lorvalix.rap.xml;

import edu.lorvalix.rap.util.misc.URLUtils;

import java.io.File;
import java.io.FileWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import org.jdom.Attribute;
import org.jdom.Comment;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

/**
 * This class provides the capabilities to: 
 *   -automatically comb XML in order to make text edits where variable text is
 *    indicated by "placeholder variables".
 *   -customize those edits at the element level (to customize text based on 
 *    certain user-defined configuration settings).
 * <p> 
 * The arguments for this class are as follows:
 * <ul>
 * <li>-templateValuesFile: an XML file that defines the configuration settings 
 * to use for this XML edit. This file usually has the extension .txt, but this 
 * is really just a convention.
 * <li>-inputFile: the source XML file to edit.
 * <li>-outputFile: the edited file that is created.
 * <li>-valuesSetId: defines which configuration settings to use for this run. 
 * This should match one of the "TemplateValuesSet" identifiers that are defined
 * in the template values file. Alternatively the string "TEMPLATE" passed as 
 * the value skips the input XML file's embedded customizations and only makes
 * the text edits for placeholder variables.
 */
public class XMLEditor {

  private static final Logger _log = Logger.getLogger(XMLEditor.class.getName());

  /**
   * Placeholders are first swapped for this marker and only then for the value. A value that
   * contains its own placeholder (HOST replaced by HOST1) therefore cannot be matched again and
   * loop forever. Input text and replacement values must never contain this marker, or the second
   * loop in edit never ends.
   */
  private static final String INTERMEDIATE_REPLACEMENT_STR = "!2#4%6&801@3$)(5^7*9";
  private static final String LINE_BREAK = System.getProperty("line.separator");

  private static final String TEMPLATE_VALUES_SET_ELMT = "TemplateValuesSet";
  private static final String ROOT_TEMPLATE_VALUES_SET_ELMT = "RootTemplateValuesSet";
  private static final String REPLACEMENTS_ELMT = "Replacements";
  private static final String REPLACEMENT_ELMT = "Replacement";
  private static final String VALUES_SET_ID_ATTRIB = "valuesSetId";
  private static final String VARIABLE_NAME_ATTRIB = "varName";
  private static final String VARIABLE_VALUE_ATTRIB = "value";
  private static final String ADOPT_ROOT_ID_ATTRIB = "adoptRootId";

  private static final String TEMPLATE_VALUES_SET_ID = "TEMPLATE";

  private static final String CUSTOM_ATTRIBUTES_FLAG = "CUSTOM_ATTRIBUTES";
  private static final String CUSTOM_ELEMENT_START_FLAG = "CUSTOM_ELEMENT_START";
  private static final String CUSTOM_ELEMENT_END_FLAG = "CUSTOM_ELEMENT_END";
  private static final String FLAG_SEPARATOR = ".";
  private static final String UNIVERSAL_ID_FLAG = "UNIVERSAL";
  private static final String UNIVERSAL_EXCLUDING = "UNIVERSAL_EXCLUDING";

  private static final String TEMPLATE_VALUES_FILE_ARG = "-templateValuesFile";
  private static final String INPUT_FILE_ARG = "-inputFile";
  private static final String OUTPUT_FILE_ARG = "-outputFile";
  private static final String VALUES_SET_ID_ARG = "-valuesSetId";

  public static void printUsage() {
    System.err.println("Usage: XMLEditor" +
        "\n  -templateValuesFile=[full path to template values file; e.g. {home}/cvs/java/src/edu/lorvalix/rap/jviz/jvizTemplateValues.txt]" +
        "\n  -inputFile=[full path to existing xml file to be edited]" +
        "\n  -outputFile=[full path to new output file to generate as a result of edits]" +
        "\n  -valuesSetId=[identifier, defined in the templateValuesFile, indicating which values set to apply" +
        " during editing]");
  }

  public static void main(String[] args) throws Exception {
    generateFiles("jviz");

    // jviz_wrf -- the RTTC values sets do not apply to it
    generateFiles("jviz_wrf");
  }

  /**
   * Each array is one run with the same template values file and input. The output goes to a
   * directory per set, named with the .atNCAR, .tunnel, .exposed or .external suffix of its set
   * variant.
   */
  private static void generateFiles(String inputFilePrefix) throws Exception {
    String[] jvizATEC = new String[]{
        "-templateValuesFile=/home/devuser/cvs/java/src/edu/lorvalix/rap/jviz/jvizTemplateValues.txt",
        "-inputFile=/home/devuser/cvs/java/src/edu/lorvalix/rap/jviz/" + inputFilePrefix + ".xml",
        "-outputFile=/home/devuser/cvs/java/src/edu/lorvalix/rap/jviz/atec/" + inputFilePrefix + ".xml",
        "-valuesSetId=ATEC"
    };
    String[] jvizATC = new String[]{
        "-templateValuesFile=/home/devuser/cvs/java/src/edu/lorvalix/rap/jviz/jvizTemplateValues.txt",
        "-inputFile=/home/devuser/cvs/java/src/edu/lorvalix/rap/jviz/" + inputFilePrefix + ".xml",
        "-outputFile=/home/devuser/cvs/java/src/edu/lorvalix/rap/jviz/atc/" + inputFilePrefix + ".xml",
        "-valuesSetId=ATC"
    };
    String[] jvizCRTC = new String[]{
        "-templateValuesFile=/home/devuser/cvs/java/src/edu/lorvalix/rap/jviz/jvizTemplateValues.txt",
        "-inputFile=/home/devuser/cvs/java/src/edu/lorvalix/rap/jviz/" + inputFilePrefix + ".xml",
        "-outputFile=/home/devuser/cvs/java/src/edu/lorvalix/rap/jviz/crtc/" + inputFilePrefix + ".xml",
        "-valuesSetId=CRTC"
    };
    String[] jvizDPG = new String[]{
        "-templateValuesFile=/home/devuser/cvs/java/src/edu/lorvalix/rap/jviz/jvizTemplateValues.txt",
        "-inputFile=/home/devuser/cvs/java/src/edu/lorvalix/rap/jviz/" + inputFilePrefix + ".xml",
        "-outputFile=/home/devuser/cvs/java/src/edu/lorvalix/rap/jviz/dpg/" + inputFilePrefix + ".xml",
        "-valuesSetId=DPG"
    };
    String[] jvizEPG = new String[]{
        "-templateValuesFile=/home/devuser/cvs/java/src/edu/lorvalix/rap/jviz/jvizTemplateValues.txt",
        "-inputFile=/home/devuser/cvs/java/src/edu/lorvalix/rap/jviz/" + inputFilePrefix + ".xml",
        "-outputFile=/home/devuser/cvs/java/src/edu/lorvalix/rap/jviz/epg/" + inputFilePrefix + ".xml",
        "-valuesSetId=EPG"
    };
    String[] jvizWSMR = new String[]{
        "-templateValuesFile=/home/devuser/cvs/java/src/edu/lorvalix/rap/jviz/jvizTemplateValues.txt",
        "-inputFile=/home/devuser/cvs/java/src/edu/lorvalix/rap/jviz/" + inputFilePrefix + ".xml",
        "-outputFile=/home/devuser/cvs/java/src/edu/lorvalix/rap/jviz/wsmr/" + inputFilePrefix + ".xml",
        "-valuesSetId=WSMR"
    };
    String[] jvizYPG = new String[]{
        "-templateValuesFile=/home/devuser/cvs/java/src/edu/lorvalix/rap/jviz/jvizTemplateValues.txt",
        "-inputFile=/home/devuser/cvs/java/src/edu/lorvalix/rap/jviz/" + inputFilePrefix + ".xml",
        "-outputFile=/home/devuser/cvs/java/src/edu/lorvalix/rap/jviz/ypg/" + inputFilePrefix + ".xml",
        "-valuesSetId=YPG"
    };
    String[] jvizRTTC = new String[]{
        "-templateValuesFile=/home/devuser/cvs/java/src/edu/lorvalix/rap/jviz/jvizTemplateValues.txt",
        "-inputFile=/home/devuser/cvs/java/src/edu/lorvalix/rap/jviz/" + inputFilePrefix + ".xml",
        "-outputFile=/home/devuser/cvs/java/src/edu/lorvalix/rap/jviz/rttc/" + inputFilePrefix + ".xml",
        "-valuesSetId=RTTC"
    };
    String[] jvizATCatNCAR = new String[]{
        "-templateValuesFile=/home/devuser/cvs/java/src/edu/lorvalix/rap/jviz/jvizTemplateValues.txt",
        "-inputFile=/home/devuser/cvs/java/src/edu/lorvalix/rap/jviz/" + inputFilePrefix + ".xml",
        "-outputFile=/home/devuser/cvs/java/src/edu/lorvalix/rap/jviz/atc/" + inputFilePrefix + ".atNCAR.xml",
        "-valuesSetId=ATCatNCAR"
    };
    String[] jvizCRTCatNCAR = new String[]{
        "-templateValuesFile=/home/devuser/cvs/java/src/edu/lorvalix/rap/jviz/jvizTemplateValues.txt",
        "-inputFile=/home/devuser/cvs/java/src/edu/lorvalix/rap/jviz/" + inputFilePrefix + ".xml",
        "-outputFile=/home/devuser/cvs/java/src/edu/lorvalix/rap/jviz/crtc/" + inputFilePrefix + ".atNCAR.xml",
        "-valuesSetId=CRTCatNCAR"
    };
    String[] jvizDPGatNCAR = new String[]{
        "-templateValuesFile=/home/devuser/cvs/java/src/edu/lorvalix/rap/jviz/jvizTemplateValues.txt",
        "-inputFile=/home/devuser/cvs/java/src/edu/lorvalix/rap/jviz/" + inputFilePrefix + ".xml",
        "-outputFile=/home/devuser/cvs/java/src/edu/lorvalix/rap/jviz/dpg/" + inputFilePrefix + ".atNCAR.xml",
        "-valuesSetId=DPGatNCAR"
    };
    String[] jvizEPGatNCAR = new String[]{
        "-templateValuesFile=/home/devuser/cvs/java/src/edu/lorvalix/rap/jviz/jvizTemplateValues.txt",
        "-inputFile=/home/devuser/cvs/java/src/edu/lorvalix/rap/jviz/" + inputFilePrefix + ".xml",
        "-outputFile=/home/devuser/cvs/java/src/edu/lorvalix/rap/jviz/epg/" + inputFilePrefix + ".atNCAR.xml",
        "-valuesSetId=EPGatNCAR"
    };
    String[] jvizWSMRatNCAR = new String[]{
        "-templateValuesFile=/home/devuser/cvs/java/src/edu/lorvalix/rap/jviz/jvizTemplateValues.txt",
        "-inputFile=/home/devuser/cvs/java/src/edu/lorvalix/rap/jviz/" + inputFilePrefix + ".xml",
        "-outputFile=/home/devuser/cvs/java/src/edu/lorvalix/rap/jviz/wsmr/" + inputFilePrefix + ".atNCAR.xml",
        "-valuesSetId=WSMRatNCAR"
    };
    String[] jvizYPGatNCAR = new String[]{
        "-templateValuesFile=/home/devuser/cvs/java/src/edu/lorvalix/rap/jviz/jvizTemplateValues.txt",
        "-inputFile=/home/devuser/cvs/java/src/edu/lorvalix/rap/jviz/" + inputFilePrefix + ".xml",
        "-outputFile=/home/devuser/cvs/java/src/edu/lorvalix/rap/jviz/ypg/" + inputFilePrefix + ".atNCAR.xml",
        "-valuesSetId=YPGatNCAR"
    };
    String[] jvizRTTCatNCAR = new String[]{
        "-templateValuesFile=/home/devuser/cvs/java/src/edu/lorvalix/rap/jviz/jvizTemplateValues.txt",
        "-inputFile=/home/devuser/cvs/java/src/edu/lorvalix/rap/jviz/" + inputFilePrefix + ".xml",
        "-outputFile=/home/devuser/cvs/java/src/edu/lorvalix/rap/jviz/rttc/" + inputFilePrefix + ".atNCAR.xml",
        "-valuesSetId=RTTCatNCAR"
    };
    String[] jvizATCtunnel = new String[]{
        "-templateValuesFile=/home/devuser/cvs/java/src/edu/lorvalix/rap/jviz/jvizTemplateValues.txt",
        "-inputFile=/home/devuser/cvs/java/src/edu/lorvalix/rap/jviz/" + inputFilePrefix + ".xml",
        "-outputFile=/home/devuser/cvs/java/src/edu/lorvalix/rap/jviz/atc/" + inputFilePrefix + ".tunnel.xml",
        "-valuesSetId=ATCtunnel"
    };
    String[] jvizCRTCtunnel = new String[]{
        "-templateValuesFile=/home/devuser/cvs/java/src/edu/lorvalix/rap/jviz/jvizTemplateValues.txt",
        "-inputFile=/home/devuser/cvs/java/src/edu/lorvalix/rap/jviz/" + inputFilePrefix + ".xml",
        "-outputFile=/home/devuser/cvs/java/src/edu/lorvalix/rap/jviz/crtc/" + inputFilePrefix + ".tunnel.xml",
        "-valuesSetId=CRTCtunnel"
    };
    String[] jvizDPGtunnel = new String[]{
        "-templateValuesFile=/home/devuser/cvs/java/src/edu/lorvalix/rap/jviz/jvizTemplateValues.txt",
        "-inputFile=/home/devuser/cvs/java/src/edu/lorvalix/rap/jviz/" + inputFilePrefix + ".xml",
        "-outputFile=/home/devuser/cvs/java/src/edu/lorvalix/rap/jviz/dpg/" + inputFilePrefix + ".tunnel.xml",
        "-valuesSetId=DPGtunnel"
    };
    String[] jvizEPGtunnel = new String[]{
        "-templateValuesFile=/home/devuser/cvs/java/src/edu/lorvalix/rap/jviz/jvizTemplateValues.txt",
        "-inputFile=/home/devuser/cvs/java/src/edu/lorvalix/rap/jviz/" + inputFilePrefix + ".xml",
        "-outputFile=/home/devuser/cvs/java/src/edu/lorvalix/rap/jviz/epg/" + inputFilePrefix + ".tunnel.xml",
        "-valuesSetId=EPGtunnel"
    };
    String[] jvizWSMRtunnel = new String[]{
        "-templateValuesFile=/home/devuser/cvs/java/src/edu/lorvalix/rap/jviz/jvizTemplateValues.txt",
        "-inputFile=/home/devuser/cvs/java/src/edu/lorvalix/rap/jviz/" + inputFilePrefix + ".xml",
        "-outputFile=/home/devuser/cvs/java/src/edu/lorvalix/rap/jviz/wsmr/" + inputFilePrefix + ".tunnel.xml",
        "-valuesSetId=WSMRtunnel"
    };
    String[] jvizYPGtunnel = new String[]{
        "-templateValuesFile=/home/devuser/cvs/java/src/edu/lorvalix/rap/jviz/jvizTemplateValues.txt",
        "-inputFile=/home/devuser/cvs/java/src/edu/lorvalix/rap/jviz/" + inputFilePrefix + ".xml",
        "-outputFile=/home/devuser/cvs/java/src/edu/lorvalix/rap/jviz/ypg/" + inputFilePrefix + ".tunnel.xml",
        "-valuesSetId=YPGtunnel"
    };
    String[] jvizRTTCtunnel = new String[]{
        "-templateValuesFile=/home/devuser/cvs/java/src/edu/lorvalix/rap/jviz/jvizTemplateValues.txt",
        "-inputFile=/home/devuser/cvs/java/src/edu/lorvalix/rap/jviz/" + inputFilePrefix + ".xml",
        "-outputFile=/home/devuser/cvs/java/src/edu/lorvalix/rap/jviz/rttc/" + inputFilePrefix + ".tunnel.xml",
        "-valuesSetId=RTTCtunnel"
    };
    String[] jvizATCexposed = new String[]{
        "-templateValuesFile=/home/devuser/cvs/java/src/edu/lorvalix/rap/jviz/jvizTemplateValues.txt",
        "-inputFile=/home/devuser/cvs/java/src/edu/lorvalix/rap/jviz/" + inputFilePrefix + ".xml",
        "-outputFile=/home/devuser/cvs/java/src/edu/lorvalix/rap/jviz/atc/" + inputFilePrefix + ".exposed.xml",
        "-valuesSetId=ATCexposed"
    };
    String[] jvizCRTCexposed = new String[]{
        "-templateValuesFile=/home/devuser/cvs/java/src/edu/lorvalix/rap/jviz/jvizTemplateValues.txt",
        "-inputFile=/home/devuser/cvs/java/src/edu/lorvalix/rap/jviz/" + inputFilePrefix + ".xml",
        "-outputFile=/home/devuser/cvs/java/src/edu/lorvalix/rap/jviz/crtc/" + inputFilePrefix + ".exposed.xml",
        "-valuesSetId=CRTCexposed"
    };
    String[] jvizDPGexposed = new String[]{
        "-templateValuesFile=/home/devuser/cvs/java/src/edu/lorvalix/rap/jviz/jvizTemplateValues.txt",
        "-inputFile=/home/devuser/cvs/java/src/edu/lorvalix/rap/jviz/" + inputFilePrefix + ".xml",
        "-outputFile=/home/devuser/cvs/java/src/edu/lorvalix/rap/jviz/dpg/" + inputFilePrefix + ".exposed.xml",
        "-valuesSetId=DPGexposed"
    };
    String[] jvizEPGexposed = new String[]{
        "-templateValuesFile=/home/devuser/cvs/java/src/edu/lorvalix/rap/jviz/jvizTemplateValues.txt",
        "-inputFile=/home/devuser/cvs/java/src/edu/lorvalix/rap/jviz/" + inputFilePrefix + ".xml",
        "-outputFile=/home/devuser/cvs/java/src/edu/lorvalix/rap/jviz/epg/" + inputFilePrefix + ".exposed.xml",
        "-valuesSetId=EPGexposed"
    };
    String[] jvizWSMRexposed = new String[]{
        "-templateValuesFile=/home/devuser/cvs/java/src/edu/lorvalix/rap/jviz/jvizTemplateValues.txt",
        "-inputFile=/home/devuser/cvs/java/src/edu/lorvalix/rap/jviz/" + inputFilePrefix + ".xml",
        "-outputFile=/home/devuser/cvs/java/src/edu/lorvalix/rap/jviz/wsmr/" + inputFilePrefix + ".exposed.xml",
        "-valuesSetId=WSMRexposed"
    };
    String[] jvizYPGexposed = new String[]{
        "-templateValuesFile=/home/devuser/cvs/java/src/edu/lorvalix/rap/jviz/jvizTemplateValues.txt",
        "-inputFile=/home/devuser/cvs/java/src/edu/lorvalix/rap/jviz/" + inputFilePrefix + ".xml",
        "-outputFile=/home/devuser/cvs/java/src/edu/lorvalix/rap/jviz/ypg/" + inputFilePrefix + ".exposed.xml",
        "-valuesSetId=YPGexposed"
    };
    String[] jvizRTTCexposed = new String[]{
        "-templateValuesFile=/home/devuser/cvs/java/src/edu/lorvalix/rap/jviz/jvizTemplateValues.txt",
        "-inputFile=/home/devuser/cvs/java/src/edu/lorvalix/rap/jviz/" + inputFilePrefix + ".xml",
        "-outputFile=/home/devuser/cvs/java/src/edu/lorvalix/rap/jviz/rttc/" + inputFilePrefix + ".exposed.xml",
        "-valuesSetId=RTTCexposed"
    };
    String[] jvizCRTCexternal = new String[]{
        "-templateValuesFile=/home/devuser/cvs/java/src/edu/lorvalix/rap/jviz/jvizTemplateValues.txt",
        "-inputFile=/home/devuser/cvs/java/src/edu/lorvalix/rap/jviz/" + inputFilePrefix + ".xml",
        "-outputFile=/home/devuser/cvs/java/src/edu/lorvalix/rap/jviz/crtc/" + inputFilePrefix + ".external.xml",
        "-valuesSetId=CRTCexternal"
    };

    // Runs execute in this order and the first exception stops the rest. Each run reads both files
    // again, so earlier runs do not affect later ones.
    process(jvizATEC);
    process(jvizATC);
    process(jvizCRTC);
    process(jvizDPG);
    process(jvizEPG);
    process(jvizWSMR);
    process(jvizYPG);
    process(jvizATCatNCAR);
    process(jvizCRTCatNCAR);
    process(jvizDPGatNCAR);
    process(jvizEPGatNCAR);
    process(jvizWSMRatNCAR);
    process(jvizYPGatNCAR);
    process(jvizATCtunnel);
    process(jvizCRTCtunnel);
    process(jvizDPGtunnel);
    process(jvizEPGtunnel);
    process(jvizWSMRtunnel);
    process(jvizYPGtunnel);
    process(jvizATCexposed);
    process(jvizCRTCexposed);
    process(jvizDPGexposed);
    process(jvizEPGexposed);
    process(jvizWSMRexposed);
    process(jvizYPGexposed);
    process(jvizCRTCexternal);
    if (!inputFilePrefix.equals("jviz_wrf")) {
      process(jvizRTTC);
      process(jvizRTTCatNCAR);
      process(jvizRTTCtunnel);
      process(jvizRTTCexposed);
    }
    System.out.println("*** XMLEditor finished ***");
  }

  private static void process(String[] args) throws Exception {
    String templateValuesFile = null;
    String inputFile = null;
    String outputFile = null;
    String valuesSetId = null;
    for (int i = 0; i < args.length; i++) {
      // A value containing "=" splits into more than two parts and is skipped, like an argument
      // without "=". That then fails the missing-argument check. Repeated keys keep the last
      // value.
      String[] keyValue = args[i].split("=");
      if (keyValue.length == 2) {
        if (keyValue[0].equals(TEMPLATE_VALUES_FILE_ARG)) {
          templateValuesFile = keyValue[1];
        } else if (keyValue[0].equals(INPUT_FILE_ARG)) {
          inputFile = keyValue[1];
        } else if (keyValue[0].equals(OUTPUT_FILE_ARG)) {
          outputFile = keyValue[1];
        } else if (keyValue[0].equals(VALUES_SET_ID_ARG)) {
          valuesSetId = keyValue[1];
        } else {
          throw new Exception("Argument " + keyValue[0] + " is not an expected argument");
        }
      }
    }
    if (templateValuesFile == null ||
        inputFile == null ||
        outputFile == null ||
        valuesSetId == null) {
      printUsage();
      throw new Exception("A required argument is missing; required args are: " +
          TEMPLATE_VALUES_FILE_ARG + ", " +
          INPUT_FILE_ARG + ", " +
          OUTPUT_FILE_ARG + ", " +
          VALUES_SET_ID_ARG);
    }
    try {
      String result = process(templateValuesFile, inputFile, outputFile, valuesSetId);
      System.out.println(result);
    } catch (Exception exc) {
      // Usage is printed for any failure, then the exception propagates and stops the remaining
      // runs in generateFiles.
      printUsage();
      throw exc;
    }
  }

  private static String process(String templateValuesFile,
      String inputFile,
      String outputFile,
      String valuesSetId) throws Exception {
    // read template values file
    URL templateValuesURL = URLUtils.getURL(templateValuesFile);
    SAXBuilder builder = new SAXBuilder(false); // false -> turn off validation
    Document templateValuesDoc = builder.build(templateValuesURL);
    Element templateValueFileElmt = templateValuesDoc.getRootElement();
    // read the input XML file
    URL inputFileURL = URLUtils.getURL(inputFile);
    builder = new SAXBuilder(false);
    Document inputFileDoc = builder.build(inputFileURL);
    Element inputFileElmt = inputFileDoc.getRootElement();
    // find the set of replacement values to be applied to this editing run
    List templateValuesSetElmts = templateValueFileElmt.getChildren(TEMPLATE_VALUES_SET_ELMT);
    Element templateValuesSet = null;
    Iterator valuesSetIterator = templateValuesSetElmts.iterator();
    while (valuesSetIterator.hasNext()) {
      Element thisElmt = (Element) valuesSetIterator.next();
      // Every TemplateValuesSet examined before the match must carry valuesSetId, or this throws
      // NullPointerException.
      if (thisElmt.getAttributeValue(VALUES_SET_ID_ATTRIB).equals(valuesSetId)) {
        // This edits the root set inside templateValuesDoc. That document is read again on every
        // call, so the changes never reach the next run.
        templateValuesSet = adjustRootTemplateValuesSet(thisElmt, templateValuesSetElmts);
        // When adoptRootId is true the root set comes back, and its id replaces valuesSetId, so
        // customization flags are matched against the root's id.
        valuesSetId = templateValuesSet.getAttributeValue(VALUES_SET_ID_ATTRIB);
        break;
      }
    }
    // Customization runs once on the shared input, before the per-Replacements clones, so every
    // output gets the same selection. With TEMPLATE the flag comments and dotted attributes stay
    // in the output. A values set with that id must still exist, or the check below throws.
    if (!valuesSetId.equals(TEMPLATE_VALUES_SET_ID)) {
      // The non-validating builder is reused to parse elements reinstated from flag comments.
      processFlaggedElement(inputFileElmt, valuesSetId, builder);
      // Only the root's own attributes are handled here. Other elements get attribute processing
      // only when a CUSTOM_ATTRIBUTES comment precedes them.
      processFlaggedAttributes(inputFileElmt, valuesSetId);
    }
    if (templateValuesSet == null) {
      throw new Exception("No valuesSetId '" + valuesSetId + "' found in " +
          "templateValuesFile '" + templateValuesFile + "'");
    }
    // create the edited output files (there can be more than one "replacements" node)
    List replacementsElmts = templateValuesSet.getChildren(REPLACEMENTS_ELMT);
    StringBuffer retString = new StringBuffer();
    Iterator replacementsIterator = replacementsElmts.iterator();
    while (replacementsIterator.hasNext()) {
      Element thisReplacementsElmt = (Element) replacementsIterator.next();
      // Each Replacements group starts from the customized input, not from the previous group's
      // result.
      Element clonedInputElmt = (Element) inputFileElmt.clone(); // input file before editing
      // edit this element
      List replacements = thisReplacementsElmt.getChildren(REPLACEMENT_ELMT);
      Iterator replacementIterator = replacements.iterator();
      while (replacementIterator.hasNext()) {
        Element thisReplacement = (Element) replacementIterator.next();
        String placeholderString = thisReplacement.getAttributeValue(VARIABLE_NAME_ATTRIB);
        Document doc = new Document();
        // Cloned because an element that already has a parent cannot become the root of another
        // document.
        doc.setRootElement((Element) thisReplacement.clone());
        XMLOutputter outputter = new XMLOutputter();
        StringWriter writer = new StringWriter();
        outputter.output(doc, writer);
        String output = writer.toString();
        // extract the raw (still escaped) text of the value attribute
        int index = output.indexOf(VARIABLE_VALUE_ATTRIB);
        // XMLOutputter writes attributes in double quotes and escapes quotes inside them as
        // &quot;, so the next quote found is the closing one.
        index = output.indexOf("\"", index); // the left/open quote
        index++; // now the first char after the open quote
        int endQuoteIndex = output.indexOf("\"", index); // now the closed quote
        String rawAttrText = output.substring(index, endQuoteIndex);
        // Replacements apply in list order to the text edited so far, so a value that contains a
        // later placeholder is replaced as well.
        clonedInputElmt = edit(clonedInputElmt, placeholderString, rawAttrText);
      }
      // write out the edited XML as a new file of name outputFile; each later Replacements group
      // gets its own file, numbered before the extension (out.xml, out.2.xml, out.3.xml, ...)
      File newFile = new File(outputFile);
      int groupNum = replacementsElmts.indexOf(thisReplacementsElmt) + 1;
      if (groupNum > 1) {
        String name = newFile.getName();
        int dot = name.lastIndexOf('.');
        name = (dot < 0) ? name + "." + groupNum : name.substring(0, dot) + "." + groupNum + name.substring(dot);
        newFile = new File(newFile.getParentFile(), name);
      }
      // edit returns the root of a fresh Document. Detaching is needed because new Document(...)
      // in write rejects an element that already has a parent.
      write(newFile, (Element) clonedInputElmt.detach());
      retString.append("   " + newFile.getAbsolutePath() + "\n");
    }
    return retString.length() > 0 ? "XMLEditor created:\n" + retString.toString() : "[No files created]";
  }

  /* This method merges an adjustment values set into the root values set it
     references (via its RootTemplateValuesSet child). Values defined in the
     adjustment set override the matching root values, and values not defined
     in the root set are appended to it. Unless adoptRootId is set, the result
     carries the adjustment set's valuesSetId.
   */
  private static Element adjustRootTemplateValuesSet(Element adjustmentValuesSetElmt,
      List allTemplateValuesSetElmts) throws Exception {
    Element rootReferenceElmt = adjustmentValuesSetElmt.getChild(ROOT_TEMPLATE_VALUES_SET_ELMT);
    if (rootReferenceElmt == null) {
      return adjustmentValuesSetElmt;
    }

    // first create a map of the variable name/value pairs in the adjustment set
    Map adjustmtVarName2Value = new HashMap();
    // Only the first Replacements child of each set is merged, and a missing one throws
    // NullPointerException. With duplicate varNames the last one wins.
    List adjustmentReplacementElmts =
        adjustmentValuesSetElmt.getChild(REPLACEMENTS_ELMT).getChildren(REPLACEMENT_ELMT);
    Iterator adjustmentReplacementIterator = adjustmentReplacementElmts.iterator();
    while (adjustmentReplacementIterator.hasNext()) {
      Element replacemtElmt = (Element) adjustmentReplacementIterator.next();
      adjustmtVarName2Value.put(replacemtElmt.getAttributeValue(VARIABLE_NAME_ATTRIB),
          replacemtElmt.getAttributeValue(VARIABLE_VALUE_ATTRIB));
    }

    // find the root Element in the original set of all Elements
    String rootSetId = rootReferenceElmt.getAttribute(VALUES_SET_ID_ATTRIB).getValue().trim();
    Element rootValuesSetElmt = null;
    Iterator allValuesSetIterator = allTemplateValuesSetElmts.iterator();
    while (allValuesSetIterator.hasNext()) {
      Element thisValuesSetElmt = (Element) allValuesSetIterator.next();
      String thisSetId = thisValuesSetElmt.getAttribute(VALUES_SET_ID_ATTRIB).getValue().trim();
      if (thisSetId.equals(rootSetId)) {
        rootValuesSetElmt = thisValuesSetElmt;
        break;
      }
    }
    if (rootValuesSetElmt == null) {
      throw new Exception("XMLEditor.adjustRootTemplateValuesSet: " +
          "could not find root Element '" + rootSetId + "'");
    }

    // Substitute the values in the root Elements that have already been defined in the adjustment Elements
    Element rootReplacementsElmt = rootValuesSetElmt.getChild(REPLACEMENTS_ELMT);
    List rootReplacementElmts = rootReplacementsElmt.getChildren(REPLACEMENT_ELMT);
    Iterator rootReplacementIterator = rootReplacementElmts.iterator();
    while (rootReplacementIterator.hasNext()) {
      Element rootVariableElmt = (Element) rootReplacementIterator.next();
      Attribute rootVarNameAttrib = rootVariableElmt.getAttribute(VARIABLE_NAME_ATTRIB);
      String rootVarName = rootVarNameAttrib.getValue();
      if (adjustmtVarName2Value.containsKey(rootVarName)) {
        Attribute rootVarValueAttrib = rootVariableElmt.getAttribute(VARIABLE_VALUE_ATTRIB);
        // Removing the name leaves only names the root lacks for the append step. If the root
        // repeats a name, only its first occurrence gets the adjustment value.
        String adjustmtValue = (String) adjustmtVarName2Value.remove(rootVarName); // replace with adjustment value
        rootVarValueAttrib.setValue(adjustmtValue); // changes the value in the actual Element
      }
    }

    // Finally add any remaining adjustment values that had never been defined in the root Element
    Map.Entry entry = null;
    // HashMap order, so appended Replacements follow no fixed order. That matters only when one
    // value contains another placeholder.
    Iterator remainingIterator = adjustmtVarName2Value.entrySet().iterator();
    while (remainingIterator.hasNext()) {
      entry = (Map.Entry) remainingIterator.next();
      String newVarName = (String) entry.getKey();
      String newVarValue = (String) entry.getValue();
      // append to the root Replacements element
      Element newReplacementElmt = new Element(REPLACEMENT_ELMT);
      newReplacementElmt.setAttribute(VARIABLE_NAME_ATTRIB, newVarName);
      newReplacementElmt.setAttribute(VARIABLE_VALUE_ATTRIB, newVarValue);
      rootReplacementsElmt.addContent(newReplacementElmt);
    }

    Element retElement = null;
    Attribute adoptRootIdAttrib = rootReferenceElmt.getAttribute(ADOPT_ROOT_ID_ATTRIB);
    // getBooleanValue throws for text it cannot read as a boolean. A missing attribute keeps the
    // adjustment id.
    if ((adoptRootIdAttrib != null) && adoptRootIdAttrib.getBooleanValue()) {
      retElement = rootValuesSetElmt;
    } else {
      // The copy takes the adjustment id, so the root set in the document keeps its own id.
      retElement = (Element) ((Element) rootValuesSetElmt.clone()).detach();
      String adjustmentId = adjustmentValuesSetElmt.getAttributeValue(VALUES_SET_ID_ATTRIB);
      retElement.setAttribute(VALUES_SET_ID_ATTRIB, adjustmentId);
    }
    return retElement;
  }

  /* Strips the flag decorations from flagged attribute names: a flagged
     attribute is replaced by its undecorated form when allowed for the
     values set, or removed together with its undecorated form when excluded.
   */
  private static void processFlaggedAttributes(Element element, String valuesSetId) {
    List toAdd = new ArrayList();
    List toRemove = new ArrayList();
    List attribs = element.getAttributes();
    String attribName = null;
    Iterator attribIterator = attribs.iterator();
    while (attribIterator.hasNext()) {
      Attribute thisAttrib = (Attribute) attribIterator.next();
      attribName = thisAttrib.getName();
      // A dotted name such as width.ATC.DPG="10" splits into [width, ATC, DPG]. For ATC it becomes
      // width="10", replacing any plain width. For EPG only the dotted attribute goes and a plain
      // width stays. width.UNIVERSAL_EXCLUDING.EPG removes both width forms for EPG. When several
      // dotted variants are allowed, the last one added wins.
      if (attribName.indexOf(FLAG_SEPARATOR) != -1) {
        // this flagged attribute needs to have its decoration stripped off
        toRemove.add(thisAttrib);
        int separatorIndex = attribName.indexOf(FLAG_SEPARATOR);
        String rootAttribName = attribName.substring(0, separatorIndex);
        // get the valuesSetStrings from the flagged attribute name
        List valuesSetStrings = getValuesSetStrings(attribName);
        if (isAllowed(valuesSetStrings, valuesSetId)) {
          // substitute deployed attribute for undeployed attribute
          toRemove.add(rootAttribName);
          toAdd.add(new Attribute(rootAttribName, thisAttrib.getValue()));
        } else if (isExcluded(valuesSetStrings, valuesSetId)) {
          // remove flagged attribute without substituting deployable equivalent
          toRemove.add(rootAttribName);
        }
      }
    }
    // Removals run before additions, because removing rootAttribName afterwards would delete the
    // attribute just substituted. Collecting both lists first also keeps the live attribute list
    // unchanged while it is iterated.
    Iterator removeIterator = toRemove.iterator();
    while (removeIterator.hasNext()) {
      Object obj = removeIterator.next();
      if (obj instanceof Attribute) {
        element.removeAttribute((Attribute) obj);
      } else if (obj instanceof String) {
        element.removeAttribute((String) obj);
      }
    }
    Iterator addIterator = toAdd.iterator();
    while (addIterator.hasNext()) {
      element.setAttribute((Attribute) addIterator.next());
    }
  }

  /* Applies the CUSTOM_ELEMENT_START/CUSTOM_ELEMENT_END and CUSTOM_ATTRIBUTES
     comment flags: flagged elements are removed, reinstated from their
     commented-out form, or have their attributes customized, depending on the
     values set. Then recurses into the children.
   */
  private static void processFlaggedElement(Element element, String valuesSetId, SAXBuilder builder) {
    // getContent returns the live content list, so the edits below change the element itself.
    List content = element.getContent();
    Map toAdd = new HashMap();
    List toRemove = new ArrayList();
    boolean removeElement = false;
    boolean customizeAttribs = false;
    for (int contentIndex = 0; contentIndex < content.size(); contentIndex++) {
      Object obj = content.get(contentIndex);
      // Outside removal and attribute modes only comments matter. Once removeElement is set, every
      // following sibling, including text and comments, is dropped up to and including the comment
      // with the end flag.
      if (!(obj instanceof Comment) && !removeElement && !customizeAttribs) continue;
      if (obj instanceof Element && customizeAttribs) {
        // specially customize the attributes and then get out of customization mode
        processFlaggedAttributes((Element) obj, valuesSetId);
        customizeAttribs = false;
      }
      if (removeElement) {
        // it's marked for deletion, so remove it unconditionally
        toRemove.add(obj);
      }
      if (obj instanceof Comment) {
        // see whether it has a flag indicating that this Element should be replaced
        Comment comment = (Comment) obj;
        String commentText = comment.getText();
        boolean hasStartFlag = commentText.indexOf(CUSTOM_ELEMENT_START_FLAG) != -1;
        boolean hasEndFlag = commentText.indexOf(CUSTOM_ELEMENT_END_FLAG) != -1;
        // This is reassigned on every comment, so any other comment between a CUSTOM_ATTRIBUTES
        // comment and its element cancels attribute mode. Whitespace text in between does not.
        customizeAttribs = commentText.indexOf(CUSTOM_ATTRIBUTES_FLAG) != -1;
        if (hasStartFlag || hasEndFlag || customizeAttribs) {
          // remove the comment regardless of whether the Element should be removed or reinstated in substitute form
          toRemove.add(comment);
          if (customizeAttribs) continue; // the following section handles <CUSTOM_ELEMENT...> comments, not <CUSTOM_ATTRIBUTES>
          // A start-only comment opens a run of siblings that are dropped unless allowed, closed
          // by a comment carrying the end flag. A comment with both flags holds an element in its
          // text that is inserted only when allowed. A combined comment that is not allowed just
          // disappears, since removeElement is reset at once.
          if (hasStartFlag) {
            String[] commentLines = commentText.split(LINE_BREAK);
            String startLine = commentLines[0];
            // The flag is read from the first line: " CUSTOM_ELEMENT_START.ATC.DPG" gives
            // [CUSTOM_ELEMENT_START, ATC, DPG]. A comment without the platform line separator
            // counts as one whole line.
            List valuesSetStrings = getValuesSetStrings(startLine);
            if (!isAllowed(valuesSetStrings, valuesSetId)) {
              // Remove this Element and don't reinstate an alternative.
              removeElement = true;
            } // else doing nothing means choosing to retain the default Element

            if (hasEndFlag) {
              // see whether the commented-out Element is to be reinstated
              if (!removeElement) {
                // This presumes correct formatting LINE_BREAK<flag>Element marked for replacement</flag>LINE_BREAK
                // and that the final END_FLAG starts at a later position
                int lineBreakLen = LINE_BREAK.length();
                int firstLineBreak = commentText.indexOf(LINE_BREAK);
                int lastCommentStart = commentText.indexOf(CUSTOM_ELEMENT_END_FLAG);
                // The element text runs from after the first line break to the first
                // CUSTOM_ELEMENT_END. It must not contain that word itself, and must parse with an
                // element as its first content.
                String uncommentedElmtStr = commentText.substring(firstLineBreak + lineBreakLen, lastCommentStart);
                try {
                  Document doc = builder.build(new StringReader(uncommentedElmtStr));
                  Element uncommentedElmt = (Element) doc.getContent().get(0);
                  uncommentedElmt.detach();
                  toAdd.put(uncommentedElmt, new Integer(contentIndex)); // make sure to effect insertion at correct position
                } catch (Exception exc) {
                  throw new RuntimeException("Could not reinstate commented-out element: " + uncommentedElmtStr, exc);
                }
              }
              // reset flag for next time
              removeElement = false;
            }
          } else if (hasEndFlag) { // end flag without a start flag in the same comment
            // mark this the end of removal of the preceding Element
            removeElement = false;
          }
        }
      }
    }

    // effect the additions and removals before focusing in on the children
    Map.Entry entry = null;
    Iterator addEntryIterator = toAdd.entrySet().iterator();
    while (addEntryIterator.hasNext()) {
      entry = (Map.Entry) addEntryIterator.next();
      Element elmtToAdd = (Element) entry.getKey();
      int contentIndex = ((Integer) entry.getValue()).intValue();
      // Indexes were recorded against the unmodified list, so insertions run before removals. Each
      // reinstated element lands at its comment's position and pushes the comment one place later,
      // where removal by object still finds it.
      content.add(contentIndex, elmtToAdd);
    }
    Iterator removeIterator = toRemove.iterator();
    while (removeIterator.hasNext()) {
      content.remove(removeIterator.next());
    }

    // now look at children
    Iterator childIterator = element.getChildren().iterator();
    while (childIterator.hasNext()) {
      processFlaggedElement((Element) childIterator.next(), valuesSetId, builder);
    }
  }

  /* This method returns an Element in which every occurrence of the
     placeholder variable is replaced with the replacement string.
   */
  private static Element edit(Element element, String placeholderVar, String replacementString)
      throws Exception {
    // the element text is converted to a String for manipulation, then back to an Element
    XMLOutputter outputter = new XMLOutputter();
    // The whole serialized element is searched, so placeholders match in tag names, attribute
    // names and comments as well as in text. The edited text must stay well-formed, or the reparse
    // throws and aborts the run.
    String elementString = outputter.outputString(element);
    // first an intermediate value is set in for each placeholder variable
    while (elementString.indexOf(placeholderVar) != -1) {
      elementString = elementString.substring(0, elementString.indexOf(placeholderVar)) +
          INTERMEDIATE_REPLACEMENT_STR +
          elementString.substring(elementString.indexOf(placeholderVar) +
              placeholderVar.length());
    }
    // then the replacement value is set in for the intermediate values
    while (elementString.indexOf(INTERMEDIATE_REPLACEMENT_STR) != -1) {
      elementString = elementString.substring(0, elementString.indexOf(INTERMEDIATE_REPLACEMENT_STR)) +
          replacementString +
          elementString.substring(elementString.indexOf(INTERMEDIATE_REPLACEMENT_STR) +
              INTERMEDIATE_REPLACEMENT_STR.length());
    }
    // new element is generated
    StringReader reader = new StringReader(elementString);
    Document editedDoc = new SAXBuilder(false).build(reader);
    return editedDoc.getRootElement();
  }

  /**
   * True only when UNIVERSAL_EXCLUDING and the id are both listed.
   */
  private static boolean isExcluded(List valuesSetStrings, String valuesSetId) {
    if (valuesSetStrings == null) {
      return false; // concept of "universal" not in play
    } // else UNIVERSAL is in play
    return (valuesSetStrings.contains(UNIVERSAL_EXCLUDING) &&
        valuesSetStrings.contains(valuesSetId));
  }

  /**
   * [x, UNIVERSAL] allows every set, [x, ATC, DPG] allows ATC and DPG only, and [x,
   * UNIVERSAL_EXCLUDING, EPG] allows every set but EPG. UNIVERSAL_EXCLUDING is checked first, so
   * it governs a list that also holds UNIVERSAL.
   */
  private static boolean isAllowed(List valuesSetStrings, String valuesSetId) {
    if (valuesSetStrings == null) {
      return true; // concept of "universal" not in play
    } // else UNIVERSAL is in play
    if (valuesSetStrings.contains(UNIVERSAL_EXCLUDING)) {
      // This is by definition allowed unless specifically listed along with UNIVERSAL_EXCLUDING.
      return !isExcluded(valuesSetStrings, valuesSetId);
    }
    return valuesSetStrings.contains(valuesSetId) ||
        valuesSetStrings.contains(UNIVERSAL_ID_FLAG);
  }

  /* This method splits a flag string, such as the first line of a
     CUSTOM_ELEMENT_START comment or a flagged attribute name, on
     FLAG_SEPARATOR into a list of trimmed values set identifiers.
  */
  private static List getValuesSetStrings(String flagString) {
    if (flagString == null) {
      return null; // concept of "universal" not in play
    } // else we have something to decipher
    List valuesSetStrings = new ArrayList();
    // Trailing empty pieces are dropped by split, so "x.ATC." yields [x, ATC].
    String[] valuesSetIds = flagString.split("\\" + FLAG_SEPARATOR); // escape the regex metacharacter
    for (int i = 0, len = valuesSetIds.length; i < len; i++) {
      valuesSetStrings.add(valuesSetIds[i].trim()); // trim the leading space
    }
    return valuesSetStrings;
  }

  private static void write(File xmlFile,
      Element xmlContent) throws Exception {
    FileWriter out = new FileWriter(xmlFile, false);
    XMLOutputter outputter = new XMLOutputter();
    // Pretty format reindents the output and trims whitespace around text, so text content does
    // not keep the input's spacing.
    outputter.setFormat(Format.getPrettyFormat());
    try {
      outputter.output(new Document(xmlContent), out);
    } finally {
      out.close();
    }
  }

}
