package edu.lorvalix.rap.jade.view.tool;

import edu.lorvalix.rap.util.log.RapLogLevel;
import edu.lorvalix.rap.util.viewConfig.swing.SwingConfigSettingUtils;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.logging.Logger;
import java.util.regex.Pattern;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * An implementation of a browsing tool for loading JADE configurations.
 */
public class ConfigurationBrowserTool extends FileChooser {

   /**
    * Logger instance to log warnings and errors
    */
   private static final Logger _log = Logger.getLogger(ConfigurationBrowserTool.class.getName());

   /**
    * FILE_SUFFIX is built from the first entry, so ".xml" depends on this array's order.
    */
   private static final String[] _extensions = new String[]{"xml"};


   /**
    * Command String to use in ActionEvent when this tool fires 'Load'
    * action(s).
    */
   public static final String LOAD   = "Load";
   public static final String LOAD_DEFAULT   = "Load Standard";


   /**
    * Command String to use in ActionEvent when a caller asks this tool to
    * perform a 'save' action.
    */
   public static final String SAVE   = "Save";


   /**
    * Command String to use in ActionEvent when a caller asks this tool to
    * perform a 'delete' action.
    */
   public static final String DELETE = "Delete";

   /**
    * Suffix used for name of config files managed by this tool.
    */
   public static final String FILE_SUFFIX = "." + _extensions[0];

   /**
    * This path is loaded by the Default button in place of a file chosen in the dialog.
    */
   private String _defaultFilePath;
   private JButton _loadStandardButton = new JButton("Default");

   public ConfigurationBrowserTool(String defaultFilePath) {
      super(_extensions, "Configuration");
      _defaultFilePath = defaultFilePath;
      _loadStandardButton.addActionListener(new ActionListener() {

          public void actionPerformed(ActionEvent e) {
              // Update the file path and name and call approveSelection.
              _filePath = _defaultFilePath;
              // The selection is cleared before approving, so launchChooser sees a null selected
              // file. It then returns without firing LOAD a second time.
              setSelectedFile(null);
              approveSelection();
              fireActionPerformed(LOAD);
          }
      });


   }
   

   public void launchChooser() {
      try {
         // The superclass filter is reapplied on every launch.
         setFileFilter(_filter);
         
         JLabel text1 = new JLabel("Load default");
         JLabel text2 = new JLabel("configuration:");            
         JPanel accessoryPanel = new JPanel();
         accessoryPanel.setBorder(BorderFactory.createLoweredBevelBorder());
         accessoryPanel.add(text1);
         accessoryPanel.add(text2);
         accessoryPanel.add(_loadStandardButton);
         accessoryPanel.setPreferredSize(new Dimension(100,50));
         // setAccessory replaces any earlier panel, so repeated launches do not stack accessory
         // panels.
         this.setAccessory(accessoryPanel);
         
 
         
         // This call blocks until the dialog is closed.
         int returnval = showOpenDialog(null);
         
         if (returnval==JFileChooser.APPROVE_OPTION) {
            
        	if (null == getSelectedFile()) {
         		// User selected the default config from the accessory panel. It is handled
        		// by the _loadStandardButton action listener, which fires the load itself.
        		return;
         	} else {
         		//user picked a specific file, so update file path and name accordingly.
         		_filePath = getSelectedFile().getPath();

         		File configFile = new File(_filePath);
         		if (!configFile.exists()) {
         			SwingConfigSettingUtils.showErrorDialog(_filePath + " does not exist.");
         			// The chooser reopens recursively. Each invalid pick adds a stack frame until
         			// a valid file is chosen or the dialog is cancelled.
         			launchChooser();
         			return;
         		}

         		_fileName = getSelectedFile().getName();
         		// The check is case-sensitive, so "winter.XML" is rejected.
         		if (!_fileName.endsWith(FILE_SUFFIX)) {
         			SwingConfigSettingUtils.showErrorDialog(_fileName + " is not a '.xml' file.");
         			launchChooser();
         			return;
         		}

         		_dirPath = getCurrentDirectory().toString();
         		// The suffix is quoted, so its dot is literal. For example, "winter.xml" gives the
         		// display name "winter".
         		_displayName = _fileName.split(Pattern.quote(FILE_SUFFIX))[0];
         	}
            // LOAD is fired only after the path, name, directory and display name have all been
            // updated.
            this.fireActionPerformed(LOAD);
         } else if (returnval==JFileChooser.CANCEL_OPTION) {
            _log.log(RapLogLevel.METHOD_BOUNDARY, "ConfigurationBrowserTool.launchChooser user canceled open selection");
         } else if (returnval==JFileChooser.ERROR_OPTION) {
            _log.log(RapLogLevel.DVLPR_WARNING, "ConfigurationBrowserTool.launchChooser Could not open requested file");
         } else {
            _log.warning("ConfigurationBrowserTool.launchChooser something very unexpected happened in JFileChooser ");
         }
      } catch(Throwable t) {
         // Any Throwable, Errors included, ends in this generic dialog, and only the message is
         // logged.
         SwingConfigSettingUtils.showErrorDialog("Could not open selected configuration: unknown error");
         _log.log(RapLogLevel.DVLPR_WARNING, "ConfigurationBrowserTool something went wrong with loading a preferences file:\n" + t);
      }
   }
}
