/*
 * Holds one JAM and the color scale map it had at construction, and uses them to let the user pick
 * a color scale file to import or a file name to export to. On import, the filter and the importer
 * lookup both ask the map for an importer for each file, and the chosen file is then read through
 * that importer. Each method sets its own title and filter on this chooser before showing it.
 */
package edu.lorvalix.rap.jade.util;

import edu.lorvalix.rap.jade.appcore.JAM;
import edu.lorvalix.rap.jade.view.legend.ColorScale;
import edu.lorvalix.rap.jade.view.legend.ColorScaleImporter;
import edu.lorvalix.rap.jade.view.legend.ColorScaleMap;
import edu.lorvalix.rap.util.log.LoggerUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.logging.Logger;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileFilter;

public class ColorScaleJFileChooser extends JFileChooser {
  private static final Logger _log = 
      Logger.getLogger(ColorScaleJFileChooser.class.getName());

  private ColorScaleMap _csMap = null;
  private JAM _jam = null;

  public ColorScaleJFileChooser(JAM jam) {
    _jam = jam;
    // The map is fetched once, so if the JAM later returns a different map object, this chooser
    // keeps using the first one.
    _csMap = _jam.getColorScaleMap();
  }

  public ColorScale importColorScale() throws IOException {
    //Set up the file dialog.
    setDialogTitle("Import Color Scales");
    // With the accept-all filter turned off, the dialog shows only directories and files that some
    // importer in the map will take.
    setAcceptAllFileFilterUsed(false);
    setFileFilter(new ColorScaleFileFilter(_csMap));

    // Show it.
    int returnVal = showDialog(null, "Import");

    // Process the results.
    if (returnVal == JFileChooser.APPROVE_OPTION) {

      // get selected importer
      File selectedFile = getSelectedFile();
      if (selectedFile != null && selectedFile.exists()) {
        ColorScaleImporter importer = _csMap.getImporter(_jam, selectedFile);
        // The filter admits only files that have an importer, so a null here is treated as a
        // programming error and not as bad input.
        if (importer == null) {
          throw new IllegalStateException(
              "No importer found for file " + selectedFile +
              ".  This should NEVER happen!");
        }

        try {
          // A read failure is logged, shown to the user and turned into null, so callers get null
          // both on cancel and on a failed load.
          return importer.importColorScale(selectedFile.toURI().toURL(), _jam);
        } catch (IOException ex) {
          LoggerUtils.logStackTrace(_log, ex);
          JOptionPane.showMessageDialog(this,
              "Error occurred while loading color scale",
              "Error importing color scale", JOptionPane.ERROR_MESSAGE);
          return null;
        }
      }
      // Reached when an approved selection is null or does not exist on disk.
      throw new FileNotFoundException(
          "Color scale at " + selectedFile + " not found");
    }
    return null;
  }

  public File exportColorScale() {
    File returnVal = null;
    //Set up the file dialog.
    setDialogTitle("Export Color Scales");
    setAcceptAllFileFilterUsed(false);
    setFileFilter(new javax.swing.filechooser.FileFilter() {
      @Override
      public String getDescription() {
        return "JADE Color Scales ( *.xml )";
      }

      @Override
      public boolean accept(File f) {
        if (f.isDirectory()) {
          return true;
        }
        // The match is case-sensitive, so a name such as "scale.XML" is not listed.
        if (f.getName().endsWith(".xml"))
          return true;
        return false;
      }
    });

    // Show it.
    int value = showSaveDialog(null);

    // Process the results.
    if (value == JFileChooser.APPROVE_OPTION) {
      returnVal = getSelectedFile();
    }
    return returnVal;

  }

  private class ColorScaleFileFilter extends FileFilter {

    private ColorScaleMap _csMap;

    private ColorScaleFileFilter(ColorScaleMap map) {
      _csMap = map;
    }

    @Override
    public boolean accept(File f) {
      if (f.isDirectory()) {
        // Always accept directories.
        return true;
      }

      if (_csMap.getImporter(_jam, f) != null) {
        return true;
      }

      return false;
    }

    @Override
    public String getDescription() {
      String extensionsStr = "";
      ColorScaleImporter[] importers = _csMap.getImporters(_jam);
      for (int i = 0; i < importers.length; i++) {
        String[] extensions = importers[i].getFileExtensions();
        for (int j = 0; j < extensions.length; j++) {
          extensionsStr += "*." + extensions[j];
          // A separator follows each extension except the last of the last importer, so importers
          // with {xml} and {colors, cs} give "*.xml, *.colors, *.cs".
          if (i != importers.length - 1 || j != extensions.length - 1) {
            extensionsStr += ", ";
          }
        }
      }

      return "Color Scale files ( " + extensionsStr + " )";
    }
  }
}
