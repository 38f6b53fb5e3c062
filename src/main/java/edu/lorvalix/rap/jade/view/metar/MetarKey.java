/*
 * Builds a white panel holding a clickable image-map legend. The map's clickable areas are
 * configured from a text resource, and the caller's listener receives the clicks. If loading the
 * config fails, the error is logged and the panel is still built, with an unconfigured map. An
 * empty white panel fills the south position.
 */
package edu.lorvalix.rap.jade.view.metar;

import edu.lorvalix.rap.jade.view.widget.ImageAreaConfig;
import edu.lorvalix.rap.jade.view.widget.ImageMap;
import edu.lorvalix.rap.jade.view.widget.ImageMapClickedListener;
import edu.lorvalix.rap.util.log.LoggerUtils;
import edu.lorvalix.rap.util.misc.URLUtils;
import edu.lorvalix.rap.util118.net.URLConnectionUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Panel;
import java.io.IOException;
import java.io.InputStream;
import java.util.logging.Logger;

import javax.swing.JPanel;

public class MetarKey extends JPanel {
    
  private static final Logger _log = Logger.getLogger(MetarKey.class.getName());
  
  /**
   * The same component is configured, given the listener and placed at the top of the panel.
   */
  private ImageMap _metarKey;
  
  /**
   * the location of the image key used in this constructor
   */
  private String _imageKey = "edu/lorvalix/rap/jade/view/widget/metar_key.gif";
  
  /**
   * the location of the config file used by this class
   */
  private String _keyConfigFile = "edu/lorvalix/rap/jade/view/widget/metar_key.txt";
  
  public MetarKey(ImageMapClickedListener listener) {
    // This passes a bare image name but a full path for the config file.
    this("metar_key.gif", "edu/lorvalix/rap/jade/view/widget/metar_key.txt", listener);
  }
  
  /**
   * constructor
   */
  public MetarKey(String imageLocationKey, String configFileLocation, ImageMapClickedListener listener) {
    _imageKey = imageLocationKey;
    _keyConfigFile = configFileLocation;
    _metarKey = new ImageMap(_imageKey);
    ImageAreaConfig mapConfig = new ImageAreaConfig();
    InputStream configFile = null;
    // The config resource is resolved to a URL and opened without keep-alive before the image map
    // reads its area definitions from it.
    try {
      configFile = 
        URLConnectionUtils.getInputStreamNoKeepAlive(
          URLUtils.getURL(_keyConfigFile));
      mapConfig.configure(_metarKey, configFile);
    } catch (IOException ioe) {
      LoggerUtils.logStackTrace(_log, ioe);
    } finally {
      // The stream is closed in finally whether configuration succeeded or failed; a failure to
      // close is also only logged.
      if (configFile != null) {
        try {
          configFile.close();
        } catch (IOException closeException) {
          LoggerUtils.logStackTrace(_log, closeException);
        }
      }
    }
    _metarKey.addImageMapClickedListener(listener);
    setBackground(Color.white);
    setLayout(new BorderLayout());
    add("North", _metarKey);
    setFont(new Font("Dialog", Font.PLAIN, 12));
    Panel centerPanel = new Panel();
    centerPanel.setLayout(new FlowLayout());
    centerPanel.setBackground(Color.white);
    add("South", centerPanel);
    // Laying out at once lets the panel report its size before it is first shown.
    invalidate();
    doLayout();
    validate();	
  }
  
}
