/*
 * Builds the Swing shell of a JADE application on top of SimpleJadeApp. init pulls the map view
 * and the time, altitude and cross-section controllers from the JAM by fixed ids, creates the
 * tools, registers the frame with the JAM's state and cursor managers, and installs the menu bar
 * last. A SwingJadeAppOptions set in doOneTimeInit decides which parts are required, and a missing
 * required JAM entry stops init with an exception. With a FileMgr, the File menu loads and saves
 * configurations through a LoadSaveDialog, and syncWithFileMgr keeps the frame title and the Save
 * item current.
 */
package edu.lorvalix.rap.jade.extensions.app;

import edu.lorvalix.rap.image.ImageExporter;
import edu.lorvalix.rap.jade.appcore.JAM;
import edu.lorvalix.rap.jade.appcore.JAMLocator;
import edu.lorvalix.rap.jade.controller.AltitudeController;
import edu.lorvalix.rap.jade.controller.TimeController;
import edu.lorvalix.rap.jade.controller.XSectController;
import edu.lorvalix.rap.jade.controller.animation.TimeAnimationController;
import edu.lorvalix.rap.jade.controller.command.HourGlassCommand;
import edu.lorvalix.rap.jade.extensions.file.FileMgr;
import edu.lorvalix.rap.jade.extensions.file.LoadSaveDialog;
import edu.lorvalix.rap.jade.view.DLContainerView;
import edu.lorvalix.rap.jade.view.DLContainerViewEvent;
import edu.lorvalix.rap.jade.view.DLContainerViewListener;
import edu.lorvalix.rap.jade.view.DataLayerView;
import edu.lorvalix.rap.jade.view.DataLayerViewGroup;
import edu.lorvalix.rap.jade.view.config.DataLayerConfigPanelFactory;
import edu.lorvalix.rap.jade.view.controller.AltitudeControllerGUIRange;
import edu.lorvalix.rap.jade.view.controller.DLTimeControllerGUI;
import edu.lorvalix.rap.jade.view.controller.NewAltitudeControllerGUI;
import edu.lorvalix.rap.jade.view.legend.ColorScaleGUIHoriz;
import edu.lorvalix.rap.jade.view.tool.animation.TimeAnimatorTool;
import edu.lorvalix.rap.jade.view.tool.shuffle.OpenShuffleCommand;
import edu.lorvalix.rap.jade.view.tool.shuffle.ShuffleTool;
import edu.lorvalix.rap.jade.view.tool.xsect.DefaultXSectJFrameBuilder;
import edu.lorvalix.rap.jade.view.tool.xsect.XSectFactory;
import edu.lorvalix.rap.jade.view.tool.xsect.XSectTool;
import edu.lorvalix.rap.jade.view.tool.zoom.PanTool;
import edu.lorvalix.rap.jade.view.tool.zoom.ZoomTool;
import edu.lorvalix.rap.jade.view.tool.zoom.ZoomToolFreeform;
import edu.lorvalix.rap.util.awt.CursorUtils;
import edu.lorvalix.rap.util.io.SimpleFileFilter;
import edu.lorvalix.rap.util.io.file.FileUtils;
import edu.lorvalix.rap.util.log.LoggerUtils;
import edu.lorvalix.rap.util.misc.URLUtils;
import edu.lorvalix.rap.util.net.URLConnectionUtils;
import edu.lorvalix.rap.util.text.TextUtils;
import edu.lorvalix.rap.util.widget.FrameToggleMenuItem;

import java.awt.ComponentOrientation;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.channels.Channels;
import java.nio.channels.FileChannel;
import java.nio.channels.ReadableByteChannel;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JSeparator;
import javax.swing.Timer;

/**
 * A generic JADE application with optional features, all customizable via a
 * SwingJadeAppOptions object
 */
public abstract class SwingJadeApp extends SimpleJadeApp {

    private static final Logger _log = Logger.getLogger(SwingJadeApp.class.getName());

    /**
     * Tooltip for xsect button in toolbar
     */
    public static final String XSECT_TOOLTIP =
        "Vertical Cross-Section - Click in Map to Select, Double-click to End";

    /**
     * Tooltip for pan button in toolbar
     */
    public static final String PAN_TOOLTIP = "Pan";

    /**
     * Tooltip for zoom button in toolbar
     */
    public static final String ZOOM_IN_TOOLTIP = "Zoom - Drag in Map to Select";

    /**
     * Tooltip for previous zoom button in toolbar
     */
    public static final String PREV_ZOOM_TOOLTIP = "Back to Previous Zoom";

    /**
     * Tooltip for next zoom button in toolbar
     */
    public static final String NEXT_ZOOM_TOOLTIP = "Forward to Next Zoom";

    /**
     * Tooltip for overview button in toolbar
     */
    public static final String OVERVIEW_TOOLTIP = "Overview ...";

    /**
     * Title of the menu that can hold per-layer configuration submenus, the layer order item and
     * the time item, each present only when its option is set.
     */
    public static final String CONFIG_MENU = "Configure";

    /**
     * Text in the configure menu
     */
    public static final String CONFIG_TIME_MENU = "Time and Animation";

    /**
     * Label of the Configure menu item that runs an OpenShuffleCommand on the main
     * DLContainerView.
     */
    public static final String CONFIG_LAYER_ORDER_MENU = "Layer Order";

    /**
     * Size in pixels for the cross-section frame, used only when initTools builds its own
     * DefaultXSectJFrameBuilder rather than taking one from the JAM under XSECT_JFRAME_BUILDER_ID.
     */
    public static final int DEFAULT_XSECT_FRAME_WIDTH = 500;

    public static final int DEFAULT_XSECT_FRAME_HEIGHT = 300;

    /**
     * Keys passed to getJAM().get(...); init treats a null result for a required key as a setup
     * error and throws.
     */
    public static final String DEFAULT_XSECT_CONTROLLER_ID = "xsect_controller";
    public static final String DEFAULT_TIME_CONTROLLER_ID = "time_controller";
    public static final String DEFAULT_DLCONTAINERVIEW_ID = "dlc_view";
    public static final String DEFAULT_ALTITUDE_CONTROLLER_ID =
        "altitude_controller";
    public static final String DEFAULT_DL_TIME_CONTROLLER_GUI_ID =
        "dl_time_controller_gui";

    public static final String DEFAULT_TIME_ANIM_CONTROLLER_ID =
        "time_anim_controller";
    public static final String DEFAULT_DL_CONFIG_FACTORY_ID =
        "dl_config_factory";
    /**
     * Holds the same string as DEFAULT_XSECT_CONTROLLER_ID, so both constants name one JAM entry.
     */
    public static final String XSECT_ALTITUDE_CONTROLLER_ID =
        "xsect_controller";
    /**
     * Optional JAM entries for the cross-section feature: initTools uses an entry when the JAM has
     * one and builds a default object when the lookup returns null.
     */
    public static final String XSECT_TOOL_ID = "xsect_tool";
    public static final String XSECT_JFRAME_BUILDER_ID = "xsect_frame_builder";
    public static final String XSECT_FACTORY_ID = "xsect_factory";
    public static final String XSECT_DLCV_ID = "xsect_dlcv";

    public static final String XSECT_MENU_TITLE = "Vertical Cross Sections";

    public static final String CONFIG_FILES_ARG = "-config_files";

    /**
     * Fixed at true in this class and only read back through isDrawingLargeMinMaxOnColorscale.
     */
    private boolean _drawingLargeMinMaxOnColorscale = true;

    private DataLayerConfigPanelFactory _dlConfigPanelFactory = null;
    /**
     * Shared ActionListener for every layer-view item in the Configure menu; created from the
     * config panel factory in initConfigMenu and disposed in clear.
     */
    private ConfigFrameManager _configFrameManager;

    /**
     * Built by initConfigMenu on every menu-bar build, but added to the bar only when at least one
     * Configure option is on.
     */
    private JMenu _configMenu = null;
    private ImageExporter _imageExporter = new ImageExporter();
    private TimeAnimatorTool _animTool = null;
    private ZoomTool _zoomTool = null;
    private XSectTool _xsectTool = null;
    private ShuffleTool _shuffle = null;
    private PanTool _panTool = null;
    private FileMgr _fileMgr;
    private LoadSaveDialog _loadSaveDialog;
    private JMenuItem _saveItem;

    private DLContainerView _dlContainerView = null;

    private TimeController _timeController = null;
    private DLTimeControllerGUI _dlTimeControllerGUI = null;
    private AltitudeController _altController = null;
    private TimeAnimationController _timeAnimController = null;
    private XSectController _xsectController = null;

    /**
     * Protected so subclasses can reach the cross-section frame builder; initMenuBar reads its
     * frame for the View menu toggle item.
     */
    protected DefaultXSectJFrameBuilder _xsectJFrameBuilder = null;

    private NewAltitudeControllerGUI _altControllerGUI = null;
    private AltitudeControllerGUIRange _altControllerGUIRange =
        null;
    private ColorScaleGUIHoriz _colorScaleGUI = new ColorScaleGUIHoriz();
    /**
     * Default options until doOneTimeInit passes the caller's options through setOptions, which
     * rejects null.
     */
    private SwingJadeAppOptions _options = new SwingJadeAppOptions();

    /**
     * Builds the whole menu bar; init calls it last because the items refer to tools, controllers
     * and the container view set up earlier in init.
     */
    protected JMenuBar initMenuBar() {
        JMenuBar menuBar = new JMenuBar();

        // File menu
        JMenu fileMenu = new JMenu("File");
        fileMenu.setMnemonic('f');
       
        // Load and Save items need both the FileMgr option and a save/load option: the full option
        // adds Load, Save and Save as, the load-only option adds just Load, and the template item
        // depends on its own flag.
        if (_options.isUseFileMgr()) {
            if (_options.isUseApplicationSaveLoadFileItems()) {
                initFileMgrLoadItem(fileMenu);
                initFileMgrSaveItems(fileMenu);
            } else if (_options.isUseApplicationLoadFileItem()) {
                initFileMgrLoadItem(fileMenu);
            }
            if (_options.isUseApplicationSaveDefaultConfigFileItem()) {
                    initFileMgrSaveDefaultItem(fileMenu);
            }
        } 
        // Export and Print are added in every case, whatever the options say.
        JMenuItem exportImageItem = new ExportImageMenuItem("Export Image...", getFrame(), getImageExporter());
        fileMenu.add(exportImageItem);
        
        JMenuItem printImageItem = new PrintImageMenuItem("Print Image...", getFrame());
        fileMenu.add(printImageItem);
        
        
        fileMenu.addSeparator();
        JMenuItem exitItem = new JMenuItem("Exit");
        exitItem.setMnemonic('x');
        exitItem.addActionListener(new ActionListener() {
                @Override
				public void actionPerformed(ActionEvent e) {
                    exit();
                }
            });
        fileMenu.add(exitItem);
        
        menuBar.add(fileMenu);

        // View menu
        if (_options.buildViewMenu()) {
            JMenu viewMenu = new JMenu("View");
            viewMenu.setMnemonic('v');

            // Relies on initTools having set _xsectJFrameBuilder, which it does whenever the same
            // isUseXSect option is on.
            if (_options.isUseXSect()) {
                JMenuItem xsectItem =
                    new FrameToggleMenuItem("Cross Section",
                        _xsectJFrameBuilder.getXSectFrame());
                viewMenu.add(xsectItem);
            }
            viewMenu.add(new JSeparator());
            (new AoiMenuAdder()).addAOIs(viewMenu, _dlContainerView);

            menuBar.add(viewMenu);
        }

        // Add Configure menu to menu bar
        _configMenu = initConfigMenu();

        // initConfigMenu has just run whatever the options are, so the config panel factory must
        // be in the JAM even when no Configure option is on; the menu itself appears only if at
        // least one of these three options is set.
        if (_options.isUseDLViewConfigurationMenu() ||
            _options.isUseShuffleMenuItem() ||
            _options.isUseTimeConfigMenuItem()) {
            menuBar.add(_configMenu);
        }

        return menuBar;
    }

    /**
     * Rebuilds _configMenu from scratch. Items appear in this order: layer view submenus and a
     * separator, then Layer Order, then Time and Animation. Throws IllegalStateException through
     * initDLConfigPanelFactory if the JAM has no config panel factory.
     */
    protected JMenu initConfigMenu() {

        _configMenu = new JMenu(CONFIG_MENU);
        initDLConfigPanelFactory();
        _configFrameManager = new ConfigFrameManager(getDlConfigPanelFactory());

        if (_options.isUseDLViewConfigurationMenu()) {
            _configMenu.setMnemonic('c');
            initDLViewConfigItems(_configMenu, null);
            _configMenu.addSeparator();
        }

        // The time item is built here but added at the end, so it follows the Layer Order item.
        JMenuItem timeConfigItem = null;
        if (_options.isUseTimeConfigMenuItem()) {
            timeConfigItem = new JMenuItem(CONFIG_TIME_MENU);
            timeConfigItem.setMnemonic('t');
            timeConfigItem.addActionListener(new ActionListener() {
                    @Override
					public void actionPerformed(ActionEvent e) {
                        // _animTool is set in initTools, which init runs before building the menu
                        // bar.
                        JFrame configFrame =
                            _animTool.getConfigFrame();
                        configFrame.pack();
                        configFrame.setVisible(true);
                    }
                });
        }

        // Listens for changes to DataLayerViews of _dlContainerView

        if (_options.isUseShuffleMenuItem()) {
            // The listener reacts only to reorganized views, re-expanding the time GUI's layer
            // tree; the time GUI is null when isUseDLTimeControllerGUI is off, hence the check.
            _dlContainerView.addDLCViewListener(new DLContainerViewListener() {
                    @Override
					public void dataLayerViewsReorganized(DLContainerViewEvent
                        e) {
                        if (_dlTimeControllerGUI != null) {
                            _dlTimeControllerGUI
                                .expandAllTreeNodes();
                        }
                    }

                    @Override
					public void dataLayerViewAdded(DLContainerViewEvent e) {
                    }

                    @Override
					public void dataLayerViewRemoved(DLContainerViewEvent e) {
                    }

                    @Override
					public void groupChanged(DLContainerViewEvent e) {
                    }

                    @Override
					public void groupAdded(DLContainerViewEvent e) {
                    }

                    @Override
					public void groupsReorganized(DLContainerViewEvent e) {
                    }

                    @Override
					public void groupRemoved(DLContainerViewEvent e) {
                    }
                });

            // Add OpenShuffleTool action to a new menu item, and add to the
            // configuration menu
            JMenuItem shuffleConfigItem = new JMenuItem(CONFIG_LAYER_ORDER_MENU);
            shuffleConfigItem.addActionListener(new ActionListener() {
                    @Override
					public void actionPerformed(ActionEvent e) {
                        // The command is wrapped in an HourGlassCommand and run by the JAM looked
                        // up through JAMLocator; any exception is printed and the menu action
                        // returns without further handling.
                        OpenShuffleCommand command =
                            new OpenShuffleCommand(_shuffle,
                                _dlContainerView,
                                getFrame());
                        try {
			                 JAMLocator.getJAMLocator().getJAM(getJAM().getJAMId()).executeCommand
			                 (new HourGlassCommand(command));
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                });
            _configMenu.add(shuffleConfigItem);
        }

        if (_options.isUseTimeConfigMenuItem()) {
            _configMenu.add(timeConfigItem);
        }

	return _configMenu;
    }
    
    /**
     * Adds Load plus a separator. A chosen URL is loaded through loadConfiguration with this app's
     * XML version, and the dialog, cursor manager and wait cursor are reset afterwards, whether or
     * not the load failed.
     */
    protected void initFileMgrLoadItem(JMenu fileMenu) {
        JMenuItem loadItem = new JMenuItem("Load...");
        loadItem.addActionListener(new ActionListener() {
                @Override
				public void actionPerformed(ActionEvent event) {
                    
                    // In the ASK_LOAD state the dialog asks for a URL; a null result means nothing
                    // was chosen, and the action ends before any state change or cursor change.
                    getLoadSaveDialog().setState("ASK_LOAD");
                    final URL urlToLoad =
                        getLoadSaveDialog().getURLforAction();
                    if (null == urlToLoad) {
                        return;
                    }

                    getLoadSaveDialog().setState(
                        "DATA_LOADING");
                    getLoadSaveDialog().show();
                    getFrame().setCursor(new Cursor(Cursor.WAIT_CURSOR));

                    // A one-shot Swing Timer runs the load on the event dispatch thread 200 ms
                    // later, after the events that show the dialog and the wait cursor have been
                    // handled; setRepeats(false) below stops it firing again.
                    Timer timer = new Timer(200, new ActionListener() {
                            @Override
							public void actionPerformed(java.awt.event.ActionEvent
                                evt) {
                                // Read before the load replaces the configuration, so the check
                                // below compares the old URL with the new one.
                                URL lastLoadedConfig =
                                    getCurrentlyLoadedConfigURL();

                                try {
                                    loadConfiguration(urlToLoad, getAppXMLVersion());
                                } catch (Exception e) {
                                    // On failure the full stack trace text is shown in a modal
                                    // error dialog, and cleanup still runs below.
                                    String stringToUse =
                                        LoggerUtils.getStackTraceText(e).
                                        toString();
                                    JOptionPane.showMessageDialog(null,
                                                                  stringToUse,
                                                                  "FPT Error",
                                                                  JOptionPane.
                                                                  ERROR_MESSAGE);
                                }

                                enableConfigDialogIfConfigChanged(lastLoadedConfig, urlToLoad);

                                getLoadSaveDialog().setVisible(false);
                                getJAM().getCursorManager().clear();
                                getFrame().setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
                            }
                        });

                    timer.setRepeats(false);
                    timer.start();
                }
            });
        fileMenu.add(loadItem);
        fileMenu.addSeparator();
    }

    /**
     * Copies the default configuration file to a new file the user picks, offering a template name
     * in the chooser's current directory. An existing target is never overwritten: the user is
     * told to choose another name, and nothing is copied.
     */
    protected void initFileMgrSaveDefaultItem(JMenu fileMenu) {

        JMenuItem saveDefaultItem =
            new JMenuItem("Save Default Config File as Template...");
        saveDefaultItem.addActionListener(new ActionListener() {

                @Override
				public void actionPerformed(ActionEvent event) {

                    JFileChooser fileChooser = new JFileChooser();
                    fileChooser.setFileFilter(new SimpleFileFilter(new String[]{"jcf", "xml"}, "Jade Configuration Files (*.jcf or *.xml)"));

                    File curDir = fileChooser.getCurrentDirectory();

                    // create a new file pointing to the current directory
                    File defFile = new File(curDir, "CubeView_Template.xml");
                    fileChooser.setSelectedFile(defFile);

                    int returnVal =
                        fileChooser.showSaveDialog(getFrame());
                    if (returnVal == JFileChooser.APPROVE_OPTION) {

                        File selectedFile =
                            fileChooser.getSelectedFile();
                        String selectedFileName =
                            selectedFile.getAbsoluteFile().toString();
                        
                        // A new name without a .jcf or .xml ending gets .jcf appended, so
                        // "mysetup" becomes "mysetup.jcf"; a name that already exists is left as
                        // typed and is refused by the check below.
                        if (!selectedFile.exists() && !selectedFileName.toLowerCase().endsWith(".jcf") && !selectedFileName.toLowerCase().endsWith(".xml")) {
                            selectedFile = new File(selectedFileName + ".jcf");
                        }

                        try {
                            // createNewFile makes an empty target before the copy; any failure
                            // while checking or creating it is shown to the user and ends the
                            // action.
                            if (selectedFile.exists()) {
                                String stringToUse = TextUtils.insertLineWraps("File exists: " + selectedFile.toString() + ". Pick another file name.", 100);
                                JOptionPane.showMessageDialog(null,
                                                              stringToUse,
                                                              "File Save Error",
                                                              JOptionPane.
                                                              ERROR_MESSAGE);
                                return;
                            } else {
                                selectedFile.createNewFile();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            String stringToUse = TextUtils.insertLineWraps("Could not create selected file: " + selectedFile.toString() + ". \nException message follows:\n" + e.getMessage(), 100);
                            JOptionPane.showMessageDialog(null,
                                                          stringToUse,
                                                          "File Save Error",
                                                          JOptionPane.
                                                          ERROR_MESSAGE);
                            return;
                        }

                        // The source is the FileMgr's default URL, taken as a path string and
                        // turned back into a URL below.
                        String defaultConfigFilename = getFileMgr().getDefaultURL().getFile();
                        ReadableByteChannel source = null;
                        FileChannel destination = null;
                        try {

                            String locationString = defaultConfigFilename;
                            URL locationURL = null;

                            try {

                                // if this is running from a jar file, remove the path
                                // characters, and just load the given file name relative
                                // to the jar file
                                int idx = defaultConfigFilename.indexOf("jar!");
                                // For a path such as "file:/opt/app/app.jar!/conf/default.xml",
                                // idx is the index of "jar!", and skipping the 5 characters of
                                // "jar!/" leaves "conf/default.xml", which is then made into a URL
                                // by URLUtils.getURL.
                                if (idx != -1) {
                                    locationString =
                                        defaultConfigFilename.
                                        substring(idx + "jar!/".length());
                                    _log.severe("Found signs of jarfile in path, and tried to strip them off: "+locationString);
                                }
                                
                                _log.severe("Creating URL from location: " + locationString);
                                locationURL = URLUtils.getURL(locationString);
                                _log.severe("Created URL: "+locationURL.toString());
                            } catch (MalformedURLException e) {
                                _log.severe("Malformed URL for default config file: " + locationString);
                                throw e;
                            } catch (FileNotFoundException e) {
                                _log.severe("File not found for default config file: " + locationString);
                                throw e;
                            }
                            // A null stream is reported in a dialog and ends the action; the empty
                            // target file created above stays on disk.
                            InputStream is =
                                URLConnectionUtils.getInputStream(locationURL);
                            if (is == null) {
                                String stringToUse = TextUtils.insertLineWraps("Could not obtain InputStream from default config file. Could not save default config file to: " + selectedFile.toString() + ".", 100);
                                JOptionPane.showMessageDialog(null,
                                                              stringToUse,
                                                              "File Save Error",
                                                              JOptionPane.
                                                              ERROR_MESSAGE);
                                return;
                            }

                            // copy from the readable byte channel to the writable
                            // byte channel
                            source = Channels.newChannel(is);
                            destination =
                                    (new FileOutputStream(selectedFile)).
                                    getChannel();
                            // Copies through a 1024-byte direct buffer: each read fills it, flip
                            // readies it for the write, and clear resets it for the next read,
                            // until read returns -1 at end of stream.
                            ByteBuffer buf = ByteBuffer.allocateDirect(1024);
                            long len = 0;
                            while ((len = source.read(buf)) != -1) {
                                buf.flip();
                                destination.write(buf);
                                buf.clear();
                            }
                        } catch (Exception e) {
                            // display the exception message in a GUI dialog
                            e.printStackTrace();
                            String stringToUse = TextUtils.insertLineWraps("Could not save default config file to: " + selectedFile.toString() + ". \nException message follows:\n" + e.getMessage(), 100);
                            JOptionPane.showMessageDialog(null,
                                                          stringToUse,
                                                          "File Save Error",
                                                          JOptionPane.
                                                          ERROR_MESSAGE);
                        } finally {
                            // Both channels are closed here on success and on failure; a close
                            // failure is only logged.
                            try {
                                if (source != null) {
                                    source.close();
                                }
                                if (destination != null) {
                                    destination.close();
                                }
                            } catch (IOException ioe) {
                                _log.severe(
                                    "Could not close Channel for file copy");
                            }
                        }

                    } else {
                        return;
                    }
                }
            });

        fileMenu.add(saveDefaultItem);
    }

    /**
     * Adds Save and Save as. Save writes to the path of the FileMgr's current URL; Save as asks
     * for a new target through saveAs.
     */
    protected void initFileMgrSaveItems(JMenu fileMenu) {
        setSaveItem(new JMenuItem("Save"));
        getSaveItem().addActionListener(new ActionListener() {
                @Override
				public void actionPerformed(ActionEvent event) {
                    // Save on top of what is currently loaded.
                    save(getFileMgr().getCurrentURL().getFile());
                }   
            }); 
        fileMenu.add(getSaveItem());

        JMenuItem saveAsItem = new JMenuItem("Save as...");
        saveAsItem.addActionListener(new ActionListener() {
                @Override
				public void actionPerformed(ActionEvent event) {
                    saveAs();
                }
            });
        fileMenu.add(saveAsItem);
        fileMenu.addSeparator();
    }

    /**
     * When a load or Save as has switched to a different URL, the FileMgr is set to prompt the
     * user and its state is written to its data file. Called only after the new configuration is
     * in place.
     */
    protected void enableConfigDialogIfConfigChanged(URL previousConfigURL, URL newConfigURL) {
        // after loading a configuration, check to see if it is 
        // different from the configuration that was previously loaded, and 
        // if so, enable the configuration dialog
        if (!previousConfigURL.equals(newConfigURL)) {
            getFileMgr().setPromptUser(true); 
            getFileMgr().saveToFile();
        }
    }

    /**
     * Writes the JAM model as XML to the given path from a one-shot 200 ms timer on the event
     * dispatch thread, behind the DATA_SAVING dialog. On failure the user sees an error dialog; in
     * both cases the title and Save item are re-synced and the dialog hidden.
     */
    protected void save(String file) {

        final String saveTo = file;

        getLoadSaveDialog().setState("DATA_SAVING");
        getLoadSaveDialog().show();

        Timer timer =
            new Timer(200, new ActionListener() {
                    @Override
					public void actionPerformed(java.awt.event.ActionEvent evt) {
                            
                        try {
                            getJAM().writeModelAsXML(saveTo);
                            
                        } catch (Exception ex) {
                            _log.warning("Saving configuration to file " + saveTo + " failed!");
			    LoggerUtils.logStackTrace(_log, ex);
                            JOptionPane.showMessageDialog(getLoadSaveDialog(), "Saving configuration failed!", "Save failed", JOptionPane.ERROR_MESSAGE);
                            getLoadSaveDialog().setVisible(false);
                        }
                        syncWithFileMgr();
                        getLoadSaveDialog().setVisible(false);
                    }
                });
        timer.setRepeats(false);
        timer.start();
    }

    /**
     * Asks the user for a target URL and writes the JAM model there. Only a successful write makes
     * it the FileMgr's current URL; on failure the current URL stays unchanged and the method
     * returns after re-syncing.
     */
    protected void saveAs() {

        // Captured before the dialog and the write so enableConfigDialogIfConfigChanged can
        // compare it with urlToSave afterwards.
        URL lastLoadedConfig =
            getCurrentlyLoadedConfigURL();

        getLoadSaveDialog().setState("ASK_SAVE");
        final URL urlToSave =
            getLoadSaveDialog().getURLforAction();
        if (null == urlToSave) {
            return;
        }

        // writeModelAsXML takes a path string, so only the file part of the chosen URL is used.
        final String saveTo = urlToSave.getFile();
        getLoadSaveDialog().setState("DATA_SAVING");
        getLoadSaveDialog().show();

        Timer timer =
            new Timer(200, new ActionListener() {
                    @Override
					public void actionPerformed(java.awt.event.ActionEvent evt) {
                            
                        try {
                            
                            getJAM().writeModelAsXML(saveTo);
                            
                        } catch (Exception ex) {
                            _log.warning("Saving configuration to file " + saveTo + " failed!");
			    LoggerUtils.logStackTrace(_log, ex);
                            JOptionPane.showMessageDialog(getLoadSaveDialog(), "Saving configuration failed!", "Save failed", JOptionPane.ERROR_MESSAGE);
                            getLoadSaveDialog().setVisible(false);
                            syncWithFileMgr();
                            return;
                        }

                        // The current URL must be set before syncWithFileMgr so the title and Save
                        // item reflect the new target.
                        getFileMgr().setCurrentURL(urlToSave);
                        syncWithFileMgr();
                        getLoadSaveDialog().setVisible(false);

                        enableConfigDialogIfConfigChanged(lastLoadedConfig, urlToSave);
                    }
                });
        timer.setRepeats(false);
        timer.start();
    }

    // Gets the DataLayerConfigPanelFactory from the JAM
    // This method can be overridden to get a specialized/subclassed factory from 
    // the JAM.
    protected void initDLConfigPanelFactory() {
        _dlConfigPanelFactory =
            (DataLayerConfigPanelFactory)getJAM().get(DEFAULT_DL_CONFIG_FACTORY_ID);

        // A missing factory stops initConfigMenu, and with it the whole menu-bar build at the end
        // of init.
        if (_dlConfigPanelFactory == null) {
            throw new IllegalStateException(
                "Could not locate dlConfigPanelFactory with id of 'dl_config_factory', creating default instance");
        }
    }

    // Creates the menu items for the Configure menu
    // This method can be overridden to customize the Configure menu
    protected void initDLViewConfigItems(JMenu configMenu,
                                         List<String> viewGroups) {
        // Passing a null group list means every top-level group of the main container view gets a
        // submenu.
        reinitConfigLayersMenu(configMenu, _dlContainerView, viewGroups);
    }

    protected void initXSect() {

        // The lookup result must be non-null; initTools later hands _xsectController to a builder
        // it creates, so this runs before initTools in init.
        if (getJAM().get(DEFAULT_XSECT_CONTROLLER_ID) != null) {
            _xsectController =
                (XSectController)getJAM().get(DEFAULT_XSECT_CONTROLLER_ID);
        } else {
            // Shouldn't get here, in which case now we'll blow up
            throw new IllegalStateException(
                "Could not locate XSectController with id of 'xsect_controller', making a default instance");
        }
    }

    // Creates zoom tool, and other tools
    // This method can be overridden to customly configure Tools
    protected void initTools() {
        // Each tool is bound to the main container view and to this JAM's id. The zoom tool starts
        // active; pan, cross-section and animation tools are created but not activated here.
        _shuffle =
            new ShuffleTool(getDLContainerView(), getFrame(),getJAM().getId());
        if (_options.isUseFreeformZoom()) {
            _zoomTool = new ZoomToolFreeform(getDLContainerView(), getJAM().getId());
        } else {
            _zoomTool = new ZoomTool(getDLContainerView(), getJAM().getId());
        }
        _zoomTool.setActive(true);
        if (_options.isUseXSect()) {

            // With no builder in the JAM, a default one is made and wired to the JAM's altitude
            // controller, the cross-section controller from initXSect, a factory (from the JAM or
            // a new one) and, if present, a separate cross-section container view.
            if (getJAM().get(XSECT_JFRAME_BUILDER_ID) == null) {
                _xsectJFrameBuilder =
                    new DefaultXSectJFrameBuilder(getDLContainerView(), DEFAULT_XSECT_FRAME_WIDTH, DEFAULT_XSECT_FRAME_HEIGHT, getJAM().getId());
                _xsectJFrameBuilder.setAltitudeController((AltitudeController)getJAM().get(DEFAULT_ALTITUDE_CONTROLLER_ID));
                _xsectJFrameBuilder.setXSectController(_xsectController);
                
                XSectFactory xsectFactory = null;
                if (getJAM().get(XSECT_FACTORY_ID) == null) {
                    xsectFactory = new XSectFactory();
                } else {
                    xsectFactory =
                            (XSectFactory)getJAM().get(XSECT_FACTORY_ID);
                }
                _xsectJFrameBuilder.setXSectFactory(xsectFactory);
                if (getJAM().get(XSECT_DLCV_ID) != null) {
                    DLContainerView xsectDLCV =
                        (DLContainerView)getJAM().get(XSECT_DLCV_ID);
                    _xsectJFrameBuilder.setXSectDLContainerView(xsectDLCV);
                }

            } else {
                _xsectJFrameBuilder =
                        (DefaultXSectJFrameBuilder)getJAM().get(XSECT_JFRAME_BUILDER_ID);
            }

            // A tool from the JAM with no parent view is attached to the main container view and
            // initialised with the builder; one that already has a parent view is used as is.
            if (getJAM().get(XSECT_TOOL_ID) == null) {
                _xsectTool =
                        new XSectTool(getDLContainerView(), _xsectJFrameBuilder, getJAM().getId());
            } else {
                _xsectTool =
                        (XSectTool)getJAM().get(XSECT_TOOL_ID);
                if (_xsectTool.getParentView() == null) {
                    _xsectTool.setParentViews(new DLContainerView[] { getDLContainerView() });
                    _xsectTool.init(getDLContainerView(), _xsectJFrameBuilder, getJAM().getId());
                }
            }
            Image xsectImg =
                getJAM().getImageDictionary().getImage("xsect_cursor");
            _xsectTool.
                setActiveCursor(CursorUtils.getCustomCursor(getFrame(), xsectImg,
                    new Point(9, 10), "XSect Cursor"));
        }

        TimeAnimationController timeAnimController;
        // allow a subclass to install its own time controller
        if (getJAM().get(DEFAULT_TIME_ANIM_CONTROLLER_ID) == null) {
            timeAnimController = new TimeAnimationController();
        } else {
            timeAnimController =
                    (TimeAnimationController)getJAM().get(DEFAULT_TIME_ANIM_CONTROLLER_ID);
        }
        // setTimeAnimationController hands the controller the _timeController chosen in init, so
        // init must have set it first.
        setTimeAnimationController(timeAnimController);
        // the animation controller must be the one configured on the JAM
        if (getTimeAnimationController() != getJAM().getTimeAnimator()) {
            throw new RuntimeException("TimeAnimationController configured with id " + DEFAULT_TIME_ANIM_CONTROLLER_ID + " is not the default TimeAnimationController configured on the JAM with id " + getJAM().getTimeAnimator().getId());
        }

        // The animator tool wraps the checked controller; the Time and Animation menu item opens
        // this tool's config frame.
        _animTool = new TimeAnimatorTool(getTimeAnimationController());


        // The pan tool gets a custom cursor built from the JAM's "pan_cursor" image, like the
        // cross-section tool with "xsect_cursor".
        _panTool =
                new PanTool(getDLContainerView(), getJAM().getId());
        Image panCursor =
            getJAM().getImageDictionary().getImage("pan_cursor");
        _panTool.setActiveCursor(CursorUtils.getCustomCursor(getFrame(), panCursor, new Point(10,
                                                                                                                                     9),
                                                                                                             "Pan Cursor"));

    }

    /**
     * Loads through the superclass, and with the FileMgr and save/load options on, records the URL
     * as current and refreshes the title and Save item. If loading throws, the URL is removed from
     * the FileMgr when there is one, and the exception is rethrown unchanged.
     */
    protected void doLoadJADEConfiguration(final URL urlToLoad, String appXmlVersion) throws Exception {
        try {
            super.doLoadJADEConfiguration(urlToLoad, appXmlVersion);
            if (_options.isUseFileMgr() && _options.isUseApplicationSaveLoadFileItems()) {
                _fileMgr.setCurrentURL(urlToLoad);
                syncWithFileMgr();
            }
        } catch (Exception e) {
            if (_fileMgr != null) {
                _fileMgr.removeURL(urlToLoad);
            }
            throw e;
        }
    }

    /**
     * Disposes the cross-section builder and the config frames, drops every tool, controller and
     * view reference, and starts a fresh color scale GUI, so init can run again for a new JAM.
     * Options, FileMgr, load/save dialog, image exporter and the Configure menu are kept.
     */
    @Override
    public void clear() {
        super.clear();
        if( null != _xsectJFrameBuilder )_xsectJFrameBuilder.clear();
        if( null != _configFrameManager ) _configFrameManager.dispose();
        
        _dlConfigPanelFactory = null;
        _configFrameManager = null;
        _saveItem = null;
        _animTool = null;
        _zoomTool = null;
        _xsectTool = null;
        _shuffle = null;
        _panTool = null;
        _dlContainerView = null;
        _timeController = null;
        _dlTimeControllerGUI = null;
        _altController = null;
        _timeAnimController = null;
        _xsectController = null;
        _xsectJFrameBuilder = null;
        _altControllerGUI = null;
        _altControllerGUIRange = null;
        _colorScaleGUI = new ColorScaleGUIHoriz();
    }
    
    /**
     * Empties configMenu and adds one submenu per group. Ids in viewGroups that the container view
     * doesn't know are skipped; a null or empty list uses all the view's top-level groups.
     */
    protected void reinitConfigLayersMenu(JMenu configMenu,
                                          DLContainerView dlcView,
                                          List<String> viewGroups) {
        configMenu.removeAll();

        List<DataLayerViewGroup> groupList = new ArrayList<DataLayerViewGroup>();

        if (viewGroups != null && !viewGroups.isEmpty()) {

            for (String groupId : viewGroups) {

                DataLayerViewGroup group =
                    dlcView.getDataLayerViewGroupWithId(groupId);

                if (group != null) {
                    groupList.add(group);
                }

            }
        } else {
            groupList = dlcView.getDataLayerViewGroups();
        }

        for (DataLayerViewGroup group : groupList) {
            addGroupMenuItems(configMenu, group);
        }

    }

    /**
     * Adds a submenu for the group with one item per view, then one nested submenu per child
     * group. Each view item stores its DataLayerView under the client property "DLVIEW_PROPERTY"
     * and shares _configFrameManager as its listener, so initConfigMenu must create that manager
     * first.
     */
    protected void addGroupMenuItems(JMenu parentMenuComponent,
                                     DataLayerViewGroup group) {
        JMenu groupItem = new JMenu(group.getName());
        int sampleItemHeight = (new JMenuItem("TestHeight")).getPreferredSize().height;
        // Screen height and item height are both ints, so the division truncates before the
        // subtraction: with a 1080-pixel screen and 21-pixel items, 1080 / 21 = 51 and 51 - 2
        // gives 49.
        double maxViews =
            Toolkit.getDefaultToolkit().getScreenSize().height /
            sampleItemHeight -
            2;
        int currView = 0;
        List<DataLayerView> views = group.getDataLayerViews();
        for (DataLayerView view : views) {
            // With 49 as the limit, views 0 through 49 (50 items) are added directly; at currView
            // 50 the remaining views go into a nested "more..." submenu through a recursive call,
            // which splits again if that list is also too long.
            if (currView > maxViews) {
                addGroupMenuItems(groupItem,
                    new DataLayerViewGroup("more...", views.subList(currView,
                            views.size())));
                break;
            }
            // A view whose item can't be built is reported by its stack trace and skipped, but it
            // still counts toward the limit.
            try {
                JMenuItem viewItem =
                    new JMenuItem(view.getDisplayName());
                viewItem.putClientProperty("DLVIEW_PROPERTY", view);
                viewItem.addActionListener(_configFrameManager);
                groupItem.add(viewItem);
            } catch (Exception e) {
                e.printStackTrace();
            }
            currView++;
        }
        // Child groups follow the direct view items, and they also follow a "more..." submenu if
        // one was added.
        for (DataLayerViewGroup childGroup : group.getDataLayerViewGroups()) {
            addGroupMenuItems(groupItem, childGroup);
        }
        parentMenuComponent.add(groupItem);
    }

    /**
     * Runs the superclass setup, stores and checks the options, and creates the FileMgr and its
     * dialog when the options ask for one. These live across clear and re-init, unlike the state
     * built in init.
     */
    protected void doOneTimeInit(String frameTitle, Dimension frameSize,
                                 SwingJadeAppOptions options) {
        super.doOneTimeInit(frameTitle, frameSize);
        setOptions(options);
        if (_options.isUseFileMgr()) {
            initFileMgr();
        }
    }

    /**
     * Order matters: the container view is needed by the time GUI listener, the altitude targets
     * and the tools; the time controller must exist before initTools passes it to the animation
     * controller; initXSect precedes initTools; and the menu bar comes last because its items
     * refer to all of these.
     */
    @Override
    protected void init(JAM jam) {

        super.init(jam);

        _dlContainerView =
                (DLContainerView)getJAM().get(DEFAULT_DLCONTAINERVIEW_ID);
        
        if (_dlContainerView == null) {
            throw new IllegalStateException("Could not locate DLContainerView with id of '" + DEFAULT_DLCONTAINERVIEW_ID + "'");
        }
        

        // allow subclasses to declare whether they have an animation time
        // controller GUI
        if (_options.isUseDLTimeControllerGUI()) {
            // When the time GUI is used, the time controller comes from that GUI rather than from
            // the DEFAULT_TIME_CONTROLLER_ID entry.
            _dlTimeControllerGUI =
                    (DLTimeControllerGUI)getJAM().get(DEFAULT_DL_TIME_CONTROLLER_GUI_ID);
            if (_dlTimeControllerGUI == null) {
                throw new IllegalStateException("Could not locate DLTimeControllerGUI with id of '" + DEFAULT_DL_TIME_CONTROLLER_GUI_ID + "'");
            }
            _timeController = _dlTimeControllerGUI.getTimeController();
            
            _dlTimeControllerGUI.expandAllTreeNodes();
            _dlTimeControllerGUI.getLayersScrollPane().
                    setComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);
        } else {
            _timeController =
                    (TimeController)getJAM().get(DEFAULT_TIME_CONTROLLER_ID);
            if (_timeController == null) {
                throw new IllegalStateException("Could not locate TimeController with id of '" + DEFAULT_TIME_CONTROLLER_ID + "'");
            }
        }


        // The altitude controller and its GUI are set only when isUseAltitude is on; otherwise
        // their getters return null.
        if (_options.isUseAltitude()) {
            _altController =
                    (AltitudeController)getJAM().get(DEFAULT_ALTITUDE_CONTROLLER_ID);
            if (_altController == null) {
                throw new IllegalStateException("Could not locate AltitudeController with id of '" + DEFAULT_ALTITUDE_CONTROLLER_ID + "'");
            }
            
            // Install altitude listener on map
            // This is so the map only renders the altitude it requests
            _altController.setVisitTargets(false);
            // The main container's data layer container is the target that receives altitude
            // changes.
            _altController.addTarget(_dlContainerView.getDLContainer());

            // createAltitudeGUI is the hook subclasses override to supply a different GUI.
            _altControllerGUI = createAltitudeGUI(_altController);
        }

        if (_options.isUseXSect()) {
            initXSect();
        }

        initTools();

        // Register the main frame with the state and cursor managers
        try {
            // Both managers are reached through JAMLocator using this JAM's id; a failure is only
            // logged, so init still goes on to install the menu bar.
            JAMLocator.getJAMLocator().getJAM(getJAM().getId()).getStateManager().addManagedComponent(getFrame());
            JAMLocator.getJAMLocator().getJAM(getJAM().getId()).getCursorManager().addManagedComponent(getFrame());
        } catch (Exception ex) {
	    LoggerUtils.logStackTrace(_log, ex);
        }

        // Build menu bar, install in main frame
        getFrame().setJMenuBar(initMenuBar());

    }
    
    /**
     * Writes the FileMgr state to its data file before the superclass exit runs, when the FileMgr
     * option is on.
     */
    @Override
    protected void exit() {
        if (_options.isUseFileMgr()) {
            _fileMgr.saveToFile();
        }
        super.exit();
    }

    /**
     * Names the FileMgr data file from the default configuration file name without its extension,
     * plus the URL protocol: an app name "Demo" with a file: URL gives ".DemoFileMgrLocal.xml",
     * and any other protocol gives ".DemoFileMgrRemote.xml". The default URL is then registered
     * under the default config name.
     */
    protected void initFileMgr() {
        boolean isLocalFile = _options.getDefaultConfigFileUrl().getProtocol().equals("file");
        String configFileName = _options.getDefaultConfigFileUrl().toString();
        String appName =
                FileUtils.removeFileExtension(FileUtils.getFileName(configFileName));
        String dataFileName = "." + appName + "FileMgr";
        if (isLocalFile) {
            dataFileName += "Local";
        } else {
            dataFileName += "Remote";
        }
        dataFileName += ".xml";
        _fileMgr = new FileMgr(dataFileName);
        _fileMgr.setDefaultConfigFileName(_options.getDefaultConfigFileName());
        _fileMgr.addNamedUrl(_options.getDefaultConfigFileName(), _options.getDefaultConfigFileUrl());
        _loadSaveDialog = new LoadSaveDialog(this._fileMgr);
        _loadSaveDialog.setTitle("Configuration Manager");
    }

    /**
     * Title rule: a current URL other than the default shows its alias plus " Configuration", or
     * the URL itself when it has no alias; no current URL or the default URL shows "(Default
     * Configuration)".
     */
    protected void syncWithFileMgr() {
        URL currentURL = _fileMgr.getCurrentURL();
        String currentAlias = _fileMgr.getNameForNamedUrl(currentURL);
        String text = currentAlias + " Configuration";
        if (currentAlias == null && currentURL != null) {
            text = currentURL.toString();
        }
        if (currentURL != null &&
            !currentURL.equals(this._fileMgr.getDefaultURL())) {
            getFrame().setTitle(getFrameTitle() + " (" + text + ")");
        } else {
            getFrame().setTitle(getFrameTitle() + " (Default Configuration)");
        }
        // Save is disabled whenever the current URL has an alias in the FileMgr (such as the
        // default entry), and enabled for URLs without one; the item exists only with the
        // save/load option on.
        if (_options.isUseApplicationSaveLoadFileItems()) {
            if (currentAlias != null) {
                _saveItem.setEnabled(false);
            } else {
                _saveItem.setEnabled(true);
            }
        } 
    }
    
    /**
     * Rejects null options with NullPointerException, and a FileMgr option without a default
     * config URL with IllegalArgumentException, since initFileMgr reads that URL.
     */
    protected void setOptions(SwingJadeAppOptions options) {
        if (options == null) {
            throw new NullPointerException("Non-null options are required");
        }
        this._options = options;
        if (_options.isUseFileMgr() && _options.getDefaultConfigFileUrl() == null) {
            throw new IllegalArgumentException("If using a FileMgr, the default config file URL must be set");
        }
    }

    
    

    protected NewAltitudeControllerGUI createAltitudeGUI(AltitudeController altController) {
        return new NewAltitudeControllerGUI(altController);
    }

    protected JMenu getConfigMenu() {

        return _configMenu;
    }

    public DLContainerView getDLContainerView() {
        return _dlContainerView;
    }


    protected ColorScaleGUIHoriz getColorScaleGUI() {

        return _colorScaleGUI;
    }

    protected DLTimeControllerGUI getDLTimeControllerGUI() {
        return _dlTimeControllerGUI;
    }

    protected AltitudeController getAltitudeController()
    {
        return _altController;
    }

    protected NewAltitudeControllerGUI getAltitudeControllerGUI()
    {
        return _altControllerGUI;
    }

    protected AltitudeControllerGUIRange getAltitudeControllerGUIRange()
    {
        return _altControllerGUIRange;
    }

    protected ZoomTool getZoomTool() {
        return _zoomTool;
    }

    /**
     * Only valid with isUseXSect on; otherwise it throws UnsupportedOperationException rather than
     * returning null.
     */
    protected XSectTool getXSectTool() {
        if (!_options.isUseXSect()) {
            throw new UnsupportedOperationException("useXSect not set");
        }
        return _xsectTool;
    }

    protected TimeAnimatorTool getTimeAnimatorTool() {
        return _animTool;
    }
    
    protected TimeAnimationController getTimeAnimationController() {
        return _timeAnimController;
    }
    
    /**
     * cont must be non-null, and init must have set _timeController first, since the controller
     * gets it here.
     */
    protected void setTimeAnimationController(TimeAnimationController cont) {
        this._timeAnimController = cont;
        this._timeAnimController.setTimeController(_timeController);
    }

    protected PanTool getPanTool() {
        return _panTool;
    }

    public DataLayerConfigPanelFactory getDlConfigPanelFactory() {
        return _dlConfigPanelFactory;
    }

    public boolean isDrawingLargeMinMaxOnColorscale() {
        return _drawingLargeMinMaxOnColorscale;
    }

    public ImageExporter getImageExporter() {
        return _imageExporter;
    }

    protected FileMgr getFileMgr() {
        return _fileMgr;
    }

    protected LoadSaveDialog getLoadSaveDialog() {
        return _loadSaveDialog;
    }

    public JMenuItem getSaveItem() {
        return _saveItem;
    }

    public void setSaveItem(JMenuItem saveItem) {
        this._saveItem = saveItem;
    }

}
