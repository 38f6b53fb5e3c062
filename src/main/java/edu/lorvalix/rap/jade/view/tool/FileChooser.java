package edu.lorvalix.rap.jade.view.tool;

import edu.lorvalix.rap.util.io.SimpleFileFilter;
import edu.lorvalix.rap.util.log.RapLogLevel;
import edu.lorvalix.rap.util.viewConfig.swing.SwingConfigSettingUtils;

import java.io.File;
import java.util.logging.Logger;

import javax.swing.JFileChooser;

/**
 * The FileChooser allows the user to choose a file to load or
 * to save data with a particular filename. The file chosen should have
 * one of the extensions given to the chooser.
 * 
 * Typical usage:
 * 
 *     FileChooser chooser = new FileChooser("<filetype>", "<description>");
 *     chooser.addActionListener(this);
 *     chooser.launchChooser(); // or chooser.launchSaver();
 *
 */

public class FileChooser extends JFileChooser {
  private static final Logger _log = Logger.getLogger(FileChooser.class
      .getName());

  /** fired when a file is opened */
  public static final String LOAD = "Load";

  /** fired when a file is saved */
  public static final String SAVE = "Save";

  /** the file suffix(es) listed in the filter in this file chooser */
  private String[] _extensions;

  /** kind of file chooser this is, according to suffix */
  protected SimpleFileFilter _filter;

  /** absolute path of directory with selected file in it */
  protected String _dirPath;

  /** the name of the selected file, without a path */
  protected String _fileName;

  /** name and absolute path of selected path */
  protected String _filePath;

  /** when saving a file, this is the name of the selected file without a path */
  protected String _displayName;

  /** title for the chooser dialog */
  protected String _title;

  /**
   * Explicitly sets up the desired filtered list of file types that are
   * represented visually in the FileChooser. Sets up the actual FileChooser,
   * though does not launch it.
   * 
   * @param extension
   *          the file extension accepted by the chooser
   * @param description
   *          a description of the type of file represented by the above
   *          extension
   */
  public FileChooser(String extension, String description) {
    this(new String[] { extension }, description);
  }

  /**
   * Explicitly sets up the desired filtered list of file types that are
   * represented visually in the FileChooser. Sets up the actual FileChooser,
   * though does not launch it.
   * 
   * @param extensions
   *          the file extensions accepted by the chooser
   * @param description
   *          a description of the type of file represented by the above
   *          extensions
   */
  public FileChooser(String[] extensions, String description) {
    this(extensions, description, null);
  }

  /**
   * Explicitly sets up the desired filtered list of file types that are
   * represented visually in the FileChooser. Sets up the actual FileChooser,
   * though does not launch it. This constructor allows a specified chooser
   * title.
   * 
   * @param extension
   *          the file extension accepted by the chooser
   * @param description
   *          a description of the type of file represented by the above
   *          extension
   */
  public FileChooser(String extension, String description, String chooserTitle) {
    this(new String[] { extension }, description, chooserTitle);
  }

  /**
   * Explicitly sets up the desired filtered list of file types that are
   * represented visually in the FileChooser. Sets up the actual FileChooser,
   * though does not launch it. This constructor allows a specified chooser
   * title.
   * 
   * @param extensions
   *          the file extensions accepted by the chooser
   * @param description
   *          a description of the type of file represented by the above
   *          extensions
   */
  public FileChooser(String[] extensions, String description,
      String chooserTitle) {
    setMultiSelectionEnabled(false);
    if (null != chooserTitle) {
      // A null title leaves getTitle() null, so the launch methods use the standard open or save
      // dialog.
      _title = chooserTitle;
    }
    setExtensions(extensions, description);
  }

  
  public final void setExtensions(String[] extensions, String description) {
    _extensions = extensions;
    // The description must not be null. For extensions {"xml", "txt"} and description "Config" the
    // filter text becomes "Config (*.xml, *.txt)".
    StringBuffer buf = new StringBuffer(description);
    if (_extensions != null && _extensions.length > 0) {
      buf.append(" (");
      for (int i = 0; i < extensions.length; i++) {
        buf.append("*." + extensions[i]);
        if (i < extensions.length - 1) {
          buf.append(", ");
        }
      }
      buf.append(")");
    }
    // The filter gets the same array that the launch methods later check names against.
    _filter = new SimpleFileFilter(_extensions, buf.toString());
    setFileFilter(_filter);
  }
  
  /**
   * Launches a FileChooser dialog that checks if the user attempted to load a
   * file that doesn't exist or a file without one of the accepted extensions.
   */
  public void launchChooser() {
    try {
      // With a title, showDialog uses it as both the dialog title and the approve button text.
      int returnval = null == getTitle() ? showOpenDialog(null)
          : showDialog(null, getTitle());
      if (returnval == JFileChooser.APPROVE_OPTION) {
        if (null == getSelectedFile()) {
          return;
        }

        _filePath = getSelectedFile().getPath();

        // A missing file reopens the dialog. The return stops this call from firing LOAD after the
        // nested call has handled the new choice.
        if (!new File(_filePath).exists()) {
          SwingConfigSettingUtils.showErrorDialog(_filePath
              + " does not exist.");
          launchChooser();
          return;
        }

        _fileName = getSelectedFile().getName();

        boolean validFileType = false;
        // The name must end with one of the extension strings. The test is a plain suffix match on
        // the file name.
        for (int i = 0; i < _extensions.length; i++) {
          if (_fileName.endsWith(_extensions[i])) {
            validFileType = true;
            break;
          }
        }

        // As with a missing file, a wrong suffix reopens the dialog, and the outer call returns
        // without firing.
        if (!validFileType) {
          SwingConfigSettingUtils.showErrorDialog(_fileName
              + " is not a valid file type.");
          launchChooser();
          return;
        }

        // The directory comes from the chooser's current directory, not from the selected file's
        // path.
        _dirPath = getCurrentDirectory().toString();

        // Listeners receive an ActionEvent whose command is LOAD, after _filePath, _fileName and
        // _dirPath are set.
        fireActionPerformed(LOAD);

      } else if (returnval == JFileChooser.ERROR_OPTION) {
        _log
            .log(RapLogLevel.DVLPR_WARNING,
                "FileChooser.launchChooser Could not open requested file");
      } else if (returnval == JFileChooser.CANCEL_OPTION) {
        _log.log(RapLogLevel.METHOD_BOUNDARY,
            "FileChooser.launchChooser user canceled open selection");
      } else {
        _log.warning("FileChooser.launchChooser something very unexpected happened in JFileChooser ");
      }
    } catch (Throwable t) {
      // Any failure during loading ends with a generic error dialog and a log entry. Nothing is
      // fired.
      SwingConfigSettingUtils.showErrorDialog("Could not load selected file: unknown error");
      _log.log(RapLogLevel.DVLPR_WARNING,
          "FileChooser something went wrong with loading a file:\n" + t);
    }
  }

  /**
   * Launches a FileChooser dialog that checks if the user has appended one of
   * the accepted suffixes to the file name.
   */
  public void launchSaver() {
    try {
      int returnval = null == getTitle() ? showSaveDialog(null)
          : showDialog(null, getTitle());
      if (returnval == JFileChooser.APPROVE_OPTION) {

        _dirPath = getSelectedFile().getAbsoluteFile().getParent();
        _displayName = getSelectedFile().getName();
        // The path is built with a "/" separator from the selected file's directory and its name.
        _filePath = _dirPath + "/" + _displayName;

        // An empty extension array accepts any name.
        boolean validFileType = _extensions.length == 0;

        for (int i = 0; i < _extensions.length; i++) {
          if (_displayName.endsWith(_extensions[i])) {
            // The matched suffix, with the dot before it, is dropped from the display name. For
            // example, "run.xml" with extension "xml" gives "run".
            String suffix = _displayName.endsWith("." + _extensions[i]) ? "." + _extensions[i]
                : _extensions[i];
            _displayName = _displayName.substring(0, _displayName.length() - suffix.length());
            validFileType = true;
            break;
          }
        }

        if (!validFileType) {
          SwingConfigSettingUtils
              .showErrorDialog("Please use an appropriate file suffix");
          // The dialog reopens until a name with an accepted suffix is given or the user cancels.
          launchSaver();
          return;
        }

        fireActionPerformed(SAVE);

      } else if (returnval == JFileChooser.ERROR_OPTION) {
        _log.log(RapLogLevel.DVLPR_WARNING,
            "FileChooser.launchSaver Could not save requested file");
      } else if (returnval == JFileChooser.CANCEL_OPTION) {
        _log.log(RapLogLevel.METHOD_BOUNDARY,
            "FileChooser.launchSaver user canceled save selection");
      } else {
        _log.warning("FileChooser.launchSaver something very unexpected happened in JFileChooser ");
      }
    } catch (Throwable t) {
      // Save failures are only logged. The user sees no dialog.
      _log.log(RapLogLevel.DVLPR_WARNING,
          "FileChooser something went wrong with saving a preferences file:\n"
              + t);
    }
  }

  /**
   * @return the absolute path of the directory chosen by the user.
   */
  public String getDirectoryPath() {
    return _dirPath;
  }

  /**
   * 
   * @return the name of the file (without a path) just saved.
   */
  public String getDisplayName() {
    return _displayName;
  }

  /**
   * 
   * @return the name of the file (without a path) just chosen.
   */
  public String getFileName() {
    return _fileName;
  }

  /**
   * 
   * @return the absolute path and filename of the file chosen.
   */
  public String getFilePath() {
    return _filePath;
  }
  
  /**
   * @return the title for the dialog when launchChooser() is called.
   */
  public String getTitle() {
    return _title;
  }
}
