/*
 * Hosts a cross-section container view in a frame and adds menus for exporting, printing, showing
 * 3D layers, replaying path history and preset paths, reordering layers and, optionally, switching
 * wind barb orientation. It is built from XML in two steps: initFromXML reads the display flags,
 * and resolveXMLObjectRefs resolves the referenced controllers, renderer and groups, then calls
 * setAltitudeController, which lays out the GUI. layoutGUI puts the toolbar north, the view in the
 * center, an altitude control east and the time GUI south, and the altitude and time setters rerun
 * it. As a listener to the cross-section controller, the frame rebuilds its path menus when the
 * available paths change and updates the view when the current path changes, while toXML writes
 * back the same attributes it reads.
 */
package edu.lorvalix.rap.jade.view.tool.xsect;

import edu.lorvalix.rap.image.ImageExporter;
import edu.lorvalix.rap.image.ImagePrinter;
import edu.lorvalix.rap.jade.appcore.InvalidXMLException;
import edu.lorvalix.rap.jade.appcore.JAMLocator;
import edu.lorvalix.rap.jade.appcore.JadeXMLUtils;
import edu.lorvalix.rap.jade.appcore.JadeXMLizable;
import edu.lorvalix.rap.jade.appcore.ReferencedObjectUtils;
import edu.lorvalix.rap.jade.controller.AltitudeController;
import edu.lorvalix.rap.jade.controller.ControllerEvent;
import edu.lorvalix.rap.jade.controller.TimeController;
import edu.lorvalix.rap.jade.controller.XSectController;
import edu.lorvalix.rap.jade.controller.XSectControllerListener;
import edu.lorvalix.rap.jade.controller.command.CurrentPathCommand;
import edu.lorvalix.rap.jade.controller.command.HourGlassCommand;
import edu.lorvalix.rap.jade.controller.command.JadeCommand;
import edu.lorvalix.rap.jade.extensions.mdv.view.AzWindXSectMdvGridRenderer;
import edu.lorvalix.rap.jade.model.xsect.XSectPath;
import edu.lorvalix.rap.jade.view.DLContainerView;
import edu.lorvalix.rap.jade.view.DLContainerViewPostRenderer;
import edu.lorvalix.rap.jade.view.DataLayerView;
import edu.lorvalix.rap.jade.view.DataLayerViewGroup;
import edu.lorvalix.rap.jade.view.controller.AltitudeZoomControllerGUI;
import edu.lorvalix.rap.jade.view.controller.DLTimeControllerGUI;
import edu.lorvalix.rap.jade.view.controller.XSectAltitudeControllerGUI;
import edu.lorvalix.rap.jade.view.renderer.AltitudePostRenderer;
import edu.lorvalix.rap.jade.view.tool.shuffle.OpenShuffleCommand;
import edu.lorvalix.rap.jade.view.tool.shuffle.ShuffleTool;
import edu.lorvalix.rap.jade.view.widget.DataLayerViewVisibilityCheckBoxMenuItem;
import edu.lorvalix.rap.util.log.LoggerUtils;
import edu.lorvalix.rap.util.viewConfig.ConfigException;
import edu.lorvalix.rap.util.viewConfig.ConfigSetting;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;

import org.jdom.Attribute;
import org.jdom.Element;

/**
 * The attribute names in the constants below are used both when reading (initFromXML,
 * resolveXMLObjectRefs) and when writing (toXML), so renaming one changes the saved format in both
 * directions at once.
 */
public class DefaultXSectJFrame extends XSectJFrame implements
        XSectControllerListener, JadeXMLizable {

  /**
   * Key for the altitude post renderer reference; toXML writes it and resolveXMLObjectRefs reads
   * it back, keeping the default renderer when the key is absent.
   */
  private static final String ALTITUDE_RENDERER = "AltitudeRenderer";

  public final static String XSECT_WEATHER_GROUP = "selectableWeatherGroup";

  public final static String XSECT_OVERLAY_GROUP = "selectableOverlayGroup";

  public final static String XSECT_JFRAME_GRID_ATTR = "gridGroup";

  public final static String XSECT_JFRAME_OVERLAY_ATTR = "overlayGroup";

  /**
   * Optional reference; it is written only when the field is non-null and resolved only if present
   * in the XML.
   */
  public static final String XSECT_ALTERNATE_ALT_CONTROLLER_ID = "alternateAltitudeControllerId";

  /**
   * When true, the zoom altitude GUI is used instead of the standard altitude GUI, and
   * setAltitudeController skips building the standard GUI and linking the post renderer.
   */
  public static final String USING_ALT_ZOOM_ATTR = "usingAltitudeZoom";

  public static final String LABELS_ON_TOP_ATTR = "labelsOnTop";

  public static final String OUTLINED_LABELS_ATTR = "drawOutlinedLabels";

  public static final String LABEL_FONT_SIZE_ATTR = "labelFontSize";

  /**
   * Read by initGUI at the moment the menu bar is built, so it must be set before that for the
   * checkbox to appear.
   */
  public static final String SHOW_WINDBARB_ORIENTATION_CHECKBOX_ATTR = "showWindBarbCheckbox";

  /**
   * A value of true maps to "orientedToFlightPathNoseRight" and false maps to
   * "orientedToFlightPath" in _flightPathOrientation.
   */
  public static final String SHOW_FLIGHT_PATH_ORIENTED_NOSE_RIGHT_ATTR = "showFlightPathOrientedNoseRight";

  private static Logger _log = Logger.getLogger(DefaultXSectJFrame.class
          .getName());

  /**
   * Each path menu item carries its XSectPath under this key, and the item's listener reads the
   * path back from the clicked source item.
   */
  private static final String PATH_CLIENT_PROPERTY = "XSectPath";

  /**
   * Preferred pixel sizes used by layoutGUI: the zoom GUI is 46 wide and the standard altitude GUI
   * is 55 wide, and both are 300 tall.
   */
  protected static final int ALTITUDE_ZOOM_GUI_WIDTH = 46;

  protected static final int DEFAULT_ALTITUDE_GUI_WIDTH = 55;

  protected static final int ALTITUDE_GUI_HEIGHT = 300;

  /**
   * Must hold its final value before setAltitudeController runs, because that method and layoutGUI
   * branch on it.
   */
  private boolean _usingAltitudeZoom = false;

  protected boolean _drawOutlinedLabels = false;

  protected boolean _labelsOnTop = true;

  /**
   * Null means no size was configured, so the segments renderer keeps its own size and toXML omits
   * the attribute.
   */
  protected Integer _labelFontSize = null;

  protected boolean _showWindBarbCheckbox = false;

  /**
   * The orientation value pushed into each wind layer's orientation setting while the checkbox is
   * on; only the two strings set in initFromXML are used.
   */
  protected String _flightPathOrientation = "orientedToFlightPath";

  /**
   * Replaced by a new tool on every layoutGUI call and cleared in clear().
   */
  protected ShuffleTool _shuffle = null;

  protected DLTimeControllerGUI _dlTimeGUI;

  protected AltitudeController _alternateAltController = null;

  /**
   * Created lazily by layoutGUI only when zoom is in use, then reused;
   * setAlternateAltitudeController has no effect until it exists.
   */
  protected AltitudeZoomControllerGUI _altWindowControlView = null;

  /**
   * These three default post renderers are swapped in setDLContainerView for any instances of the
   * same classes already attached to the container view.
   */
  protected AltitudePostRenderer _altPostRenderer = new AltitudePostRenderer();

  protected PathSegmentsPostRenderer _segmentsPostRenderer = new PathSegmentsPostRenderer();

  protected XSectMessagePostRenderer _xsectMessageRenderer = new XSectMessagePostRenderer();

  /**
   * Disposed in clear() when present.
   */
  protected JFrame _altConfigFrame = null;

  /**
   * Created in initGUI and refilled by reinitPathMenuItems; reinitPathMenuItems dereferences both
   * menus, so initGUI must have run before it.
   */
  protected JMenu _historyMenu = null;

  protected JMenu _classicsMenu = null;

  /**
   * Resolved from XML; while null, initGUI adds no Weather menu (and, for the overlay group, no
   * Overlays menu).
   */
  private DataLayerViewGroup _gridGroup = null;

  private DataLayerViewGroup _overlayGroup = null;

  public DefaultXSectJFrame() {
  }

  public DefaultXSectJFrame(String jamId) {
    super(jamId);
  }

  /**
   * A null altitude controller is skipped; otherwise setAltitudeController both wires it and runs
   * layoutGUI.
   */
  public DefaultXSectJFrame(DLContainerView xsectContainerView,
          AltitudeController altController, XSectController xsectController,
          String jamId) {
    super(xsectContainerView, xsectController, jamId);

    if (altController != null) {
      setAltitudeController(altController);
    }
  }

  /**
   * Chains to the four-argument constructor, attaches the time controller (which already lays
   * out), then lays out once more.
   */
  public DefaultXSectJFrame(DLContainerView xsectContainerView,
          AltitudeController altController, XSectController xsectController,
          TimeController timeController, String jamId) {
    this(xsectContainerView, altController, xsectController, jamId);

    setTimeController(timeController);
    layoutGUI();
  }

  /**
   * Builds the menu bar from the current field values: the group menus and the wind barb checkbox
   * appear only if _gridGroup, _overlayGroup and _showWindBarbCheckbox are already set when this
   * runs. It finishes by registering the frame with the JAM's state and cursor managers.
   */
  protected void initGUI() {
    // Menu bar
    JMenuBar menuBar = new JMenuBar();
    JMenu fileMenu = new JMenu("File");

    JMenuItem exportImageItem = new JMenuItem("Export Image...");
    JMenuItem altitudeConfigItem = null;
    exportImageItem.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        ImageExporter exporter = new ImageExporter();
        // The whole frame is passed as the image source to export, and the same is done for
        // printing below.
        exporter.exportImage(DefaultXSectJFrame.this);
      }
    });
    fileMenu.add(exportImageItem);

    JMenuItem printImageItem = new JMenuItem("Print Image...");
    printImageItem.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        ImagePrinter printer = new ImagePrinter();
        printer.printImage(DefaultXSectJFrame.this);
      }
    });
    fileMenu.add(printImageItem);

    fileMenu.addSeparator();

    JMenuItem closeItem = new JMenuItem("Close");
    closeItem.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        // Only hides the frame; releasing its resources is left to clear().
        DefaultXSectJFrame.this.setVisible(false);
      }
    });
    fileMenu.add(closeItem);

    menuBar.add(fileMenu);

    if (_gridGroup != null) {
      JMenu weatherMenu = new JMenu(" Weather ");
      List<DataLayerView> views = new ArrayList();
      views.addAll(_gridGroup.getDataLayerViews());
      for (DataLayerView view : views) {
        // Only views whose data layer is not 2D get a visibility checkbox; the same filter applies
        // to the overlay menu below.
        if (!view.getDataLayer().is2D()) {
          DataLayerViewVisibilityCheckBoxMenuItem viewMenuItem = new DataLayerViewVisibilityCheckBoxMenuItem(
                  view);
          weatherMenu.add(viewMenuItem);
        }
      }
      menuBar.add(weatherMenu);
    }

    if (_overlayGroup != null) {
      JMenu overlayMenu = new JMenu(" Overlays ");
      List<DataLayerView> views = new ArrayList();
      views.addAll(_overlayGroup.getDataLayerViews());
      for (DataLayerView view : views) {
        if (!view.getDataLayer().is2D()) {
          DataLayerViewVisibilityCheckBoxMenuItem viewMenuItem = new DataLayerViewVisibilityCheckBoxMenuItem(
                  view);
          overlayMenu.add(viewMenuItem);
        }
      }

      menuBar.add(overlayMenu);
    }

    JMenu viewMenu = new JMenu("View");
    _historyMenu = new JMenu("History");
    _classicsMenu = new JMenu("Classics");
    viewMenu.add(_historyMenu);
    viewMenu.add(_classicsMenu);
    menuBar.add(viewMenu);

    JMenuItem shuffleConfigItem = new JMenuItem("Layer Order");
    shuffleConfigItem.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        // The shuffle tool used here is the one layoutGUI last created; the command runs through
        // this frame's JAM wrapped in an HourGlassCommand, and any failure is only printed.
        OpenShuffleCommand command = new OpenShuffleCommand(_shuffle,
                _xsectContainerView, DefaultXSectJFrame.this);
        try {
          JAMLocator.getJAMLocator().getJAM(DefaultXSectJFrame.this.getJAMId())
                  .executeCommand(new HourGlassCommand(command));
        } catch (Exception ex) {
          ex.printStackTrace();
        }
      }
    });
    viewMenu.add(shuffleConfigItem);

    if (_showWindBarbCheckbox) {
      final JCheckBox orientationCheckBox = new JCheckBox(
              "Show wind barbs oriented to flight path");
      // The default text color is kept so the label can be restored when the box is unchecked,
      // since it turns red while checked.
      final Color offTextColor = orientationCheckBox.getForeground();
      final Color onTextColor = Color.red;
      String onBarbColorStr = "Red";
      orientationCheckBox.addItemListener(new ItemListener() {

        // Records each wind layer's color the first time the box is checked, so unchecking can
        // restore it. Entries are never removed: a layer that was blue becomes Red on check and
        // blue again on uncheck, and if it is later changed to yellow, a second check-and-uncheck
        // still restores blue.
        private Map<DataLayerView, String> originalBarbColors = new HashMap<DataLayerView, String>();

        public void itemStateChanged(ItemEvent e) {
          boolean useFlightOrientation = orientationCheckBox.isSelected();

          // Update the default setting for the CS value
          // Retrieve CS group for each windbarb. Set new setting into each,
          // and redraw
          for (DataLayerView dlv : _xsectContainerView.getDataLayerViews()) {
            // Only views drawn by AzWindXSectMdvGridRenderer are changed; every other layer is
            // left as it is.
            if (dlv.getDataLayerRenderer() instanceof AzWindXSectMdvGridRenderer) {
              ConfigSetting csOrientation = dlv.getCSGroup().getConfigSetting(
                      "cs_windbarb_xsectOrientation", true);
              ConfigSetting csColor = dlv.getCSGroup().getConfigSetting(
                      "cs_wind_color", true);

              if (useFlightOrientation) {
                orientationCheckBox.setForeground(onTextColor);
                csOrientation.setSelectedValue(_flightPathOrientation);
                if (!originalBarbColors.containsKey(dlv)) {
                  // Used as the remembered color when reading the current one throws
                  // ConfigException.
                  String originalColor = "green";
                  try {
                    originalColor = csColor.getSelectedValue();
                  } catch (ConfigException ce) {
                    _log
                            .warning("Unable to retrieve wind color for DataLayerView '"
                                    + dlv.getDisplayName() + "'");
                  }
                  originalBarbColors.put(dlv, originalColor);
                }
                csColor.setSelectedValue("Red");
              } else {
                // Layers with no recorded color fall back to green when the box is unchecked.
                String offBarbColorStr = "green";
                if (originalBarbColors.containsKey(dlv)) {
                  offBarbColorStr = originalBarbColors.get(dlv);
                }
                csOrientation.setSelectedValue("orientedToNorth");
                orientationCheckBox.setForeground(offTextColor);
                csColor.setSelectedValue(offBarbColorStr);
              }
              // Each changed layer is redrawn after both its orientation and its color have been
              // set.
              dlv.redraw();
            }
          }
        }
      });
      // The checkbox sits directly on the menu bar, not inside a menu.
      menuBar.add(orientationCheckBox);
    }

    setJMenuBar(menuBar);

    // If the JAM lookup or registration fails, the stack trace is logged and the frame keeps its
    // menus without state or cursor management.
    try {
      JAMLocator.getJAMLocator().getJAM(getJAMId()).getStateManager()
              .addManagedComponent(this);
      JAMLocator.getJAMLocator().getJAM(getJAMId()).getCursorManager()
              .addManagedComponent(this);
    } catch (Exception ex) {
      LoggerUtils.logStackTrace(_log, ex);
    }
  }

  /**
   * Rebuilds the content pane from scratch each time, so it can be rerun after any component or
   * flag changes. It also refreshes the path menus, creates a new shuffle tool and packs the frame
   * to the preferred sizes.
   */
  protected void layoutGUI() {
    // Build Layout
    Container cp = getContentPane();
    cp.removeAll();
    cp.setLayout(new BorderLayout());

    if (_toolBar != null) {
      cp.add(_toolBar, BorderLayout.NORTH);
    }

    if (_xsectContainerView != null) {
      cp.add(_xsectContainerView, BorderLayout.CENTER);
      // The path menus are refreshed only when a container view exists, and this relies on the
      // menus created in initGUI.
      reinitPathMenuItems();
    }

    if (_altControlView != null) {
      _altControlView
              .setPreferredSize(new Dimension(
                      DEFAULT_ALTITUDE_GUI_WIDTH,
                      ALTITUDE_GUI_HEIGHT));
      cp.add(_altControlView, BorderLayout.EAST);
    }

    // BorderLayout holds one component per region, so if both altitude GUIs exist, the zoom GUI,
    // added later to EAST, is the one shown.
    if (_usingAltitudeZoom) {
      if (_altWindowControlView == null) {
        // Created once, bound to whichever altitude controller is current at that first layout,
        // and not rebuilt if that controller changes later.
        _altWindowControlView = new AltitudeZoomControllerGUI(
                _xsectAltController, getJAMId());
      }

      _altWindowControlView.setPreferredSize(new Dimension(
              ALTITUDE_ZOOM_GUI_WIDTH, ALTITUDE_GUI_HEIGHT));
      cp.add(_altWindowControlView, BorderLayout.EAST);
    }

    if (_dlTimeGUI != null) {
      cp.add(_dlTimeGUI, BorderLayout.SOUTH);
    }

    _shuffle = new ShuffleTool(_xsectContainerView, this, getJAMId());

    // pack sizes the frame to its components' preferred sizes, for example a 55x300 altitude panel
    // beside the view.
    pack();

    repaint();
  }

  /**
   * Empties and refills both submenus from the controller's history and classic path lists. The
   * history menu gets one item per path, then a separator and a Clear History item; the classics
   * menu gets only path items. With no controller, both menus stay empty.
   */
  protected void reinitPathMenuItems() {
    _historyMenu.removeAll();
    _classicsMenu.removeAll();

    if (_xsectController != null) {
      List pathHistory = _xsectController.getPathHistory();

      Iterator pathIter = pathHistory.iterator();
      while (pathIter.hasNext()) {
        XSectPath path = (XSectPath) (pathIter.next());

        JMenuItem newItem = new JMenuItem(path.getName());
        newItem.putClientProperty(PATH_CLIENT_PROPERTY, path);
        newItem.addActionListener(new ActionListener() {
          public void actionPerformed(ActionEvent e) {
            JMenuItem item = (JMenuItem) (e.getSource());
            // The controller is checked again when the item is clicked, because setXSectController
            // can replace it after the menu was built.
            if (_xsectController != null) {
              XSectPath path = (XSectPath) (item
                      .getClientProperty(PATH_CLIENT_PROPERTY));
              if (path != null) {
                // Choosing a path runs a CurrentPathCommand through the JAM wrapped in an
                // HourGlassCommand; any failure is logged as a warning and through throwing().
                JadeCommand command = new CurrentPathCommand(_xsectController,
                        path);
                try {
                  JAMLocator.getJAMLocator().getJAM(getJAMId()).executeCommand(
                          new HourGlassCommand(command));
                } catch (Exception ex) {
                  _log.warning("Exception while getting JAM from JAMLocator:"
                          + ex);
                  _log.throwing(DefaultXSectJFrame.class.getName(),
                          "reinitPathMenuItems", ex);
                }
              }
            }
          }
        });

        _historyMenu.add(newItem);
      }

      JMenuItem clearHistoryItem = new JMenuItem("Clear History");
      clearHistoryItem.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          Object[] options = { "Clear", "Cancel" };
          int n = JOptionPane
                  .showOptionDialog(
                          DefaultXSectJFrame.this,
                          "Are you sure you want to clear the Cross Section History?",
                          "Confirmation", JOptionPane.YES_NO_OPTION,
                          JOptionPane.WARNING_MESSAGE, null, options,
                          options[0]);
          // showOptionDialog returns 0 for "Clear", 1 for "Cancel" and -1 if the dialog is closed,
          // so only an explicit Clear empties the history.
          if (n == 0) {
            _xsectController.clearHistory();
          }
        }
      });
      // With an empty history, the item stays visible but disabled.
      if (pathHistory.size() == 0) {
        clearHistoryItem.setEnabled(false);
      } else {
        clearHistoryItem.setEnabled(true);
      }
      _historyMenu.addSeparator();
      _historyMenu.add(clearHistoryItem);

      List classicPaths = _xsectController.getClassicPaths();
      pathIter = classicPaths.iterator();
      while (pathIter.hasNext()) {
        XSectPath path = (XSectPath) (pathIter.next());

        JMenuItem newItem = new JMenuItem(path.getName());
        newItem.putClientProperty(PATH_CLIENT_PROPERTY, path);
        newItem.addActionListener(new ActionListener() {
          public void actionPerformed(ActionEvent e) {
            JMenuItem item = (JMenuItem) (e.getSource());
            if (_xsectController != null) {
              XSectPath path = (XSectPath) (item
                      .getClientProperty(PATH_CLIENT_PROPERTY));
              if (path != null) {
                JadeCommand command = new CurrentPathCommand(_xsectController,
                        path);
                try {
                  JAMLocator.getJAMLocator().getJAM(getJAMId()).executeCommand(
                          new HourGlassCommand(command));
                } catch (Exception ex) {
                  _log.warning("Exception while getting JAM from JAMLocator:"
                          + ex);
                  _log.throwing(DefaultXSectJFrame.class.getName(),
                          "reinitPathMenuItems", ex);
                }
              }
            }
          }
        });

        _classicsMenu.add(newItem);
      }

    }
  }

  /**
   * Runs id setup and child-object setup first, then reads optional attributes; an absent
   * attribute leaves the field's default. Boolean attributes accept only "true" or "false" in any
   * case, so "FALSE" sets false while "no" throws. The altitude zoom flag and the referenced
   * objects are read later, in resolveXMLObjectRefs.
   */
  public void initFromXML(Element element, Map bucket) throws Exception {
    JadeXMLUtils.doIdInitializationForMe(this, element, bucket);
    JadeXMLUtils.initChildObjects(element, bucket);

    // Labels on top or on bottom
    Attribute onTopAttr = element.getAttribute(LABELS_ON_TOP_ATTR);
    if (onTopAttr != null) {
      String onTopStr = onTopAttr.getValue();
      if (onTopStr.equalsIgnoreCase("true")) {
        _labelsOnTop = true;
      } else if (onTopStr.equalsIgnoreCase("false")) {
        _labelsOnTop = false;
      } else {
        throw new Exception(
                "In XSectJFrameBuilder: expecting either 'true' or 'false' for "
                        + LABELS_ON_TOP_ATTR);
      }
    }

    // Show or hide wind barb orientation check box
    Attribute showOrientationAttr = element
            .getAttribute(SHOW_WINDBARB_ORIENTATION_CHECKBOX_ATTR);
    if (showOrientationAttr != null) {
      String showOrientationStr = showOrientationAttr.getValue();
      if (showOrientationStr.equalsIgnoreCase("true")) {
        _showWindBarbCheckbox = true;
      } else if (showOrientationStr.equalsIgnoreCase("false")) {
        _showWindBarbCheckbox = false;
      } else {
        throw new Exception(
                "In XSectJFrameBuilder: expecting either 'true' or 'false' for "
                        + SHOW_WINDBARB_ORIENTATION_CHECKBOX_ATTR);
      }
    }

    // Flight path orientation: nose right or not
    Attribute orientationDirectionAttr = element
            .getAttribute(SHOW_FLIGHT_PATH_ORIENTED_NOSE_RIGHT_ATTR);
    if (orientationDirectionAttr != null) {
      String orientationStr = orientationDirectionAttr.getValue();
      if (orientationStr.equalsIgnoreCase("true")) {
        _flightPathOrientation = "orientedToFlightPathNoseRight";
      } else if (orientationStr.equalsIgnoreCase("false")) {
        _flightPathOrientation = "orientedToFlightPath";
      } else {
        throw new Exception(
                "In XSectJFrameBuilder: expecting either 'true' or 'false' for "
                        + SHOW_FLIGHT_PATH_ORIENTED_NOSE_RIGHT_ATTR);
      }
    }

    // Outline labels
    Attribute outlinedLabelsAttr = element.getAttribute(OUTLINED_LABELS_ATTR);
    if (outlinedLabelsAttr != null) {
      String outlinedLabelsStr = outlinedLabelsAttr.getValue();
      if (outlinedLabelsStr.equalsIgnoreCase("true")) {
        _drawOutlinedLabels = true;
      } else if (outlinedLabelsStr.equalsIgnoreCase("false")) {
        _drawOutlinedLabels = false;
      } else {
        throw new Exception(
                "In XSectJFrameBuilder: expecting either 'true' or 'false' for "
                        + OUTLINED_LABELS_ATTR);
      }
    }

    // Labels font size
    Attribute labelFontSizeAttr = element.getAttribute(LABEL_FONT_SIZE_ATTR);
    if (labelFontSizeAttr != null) {
      try {
        // Integer.parseInt accepts any int, including zero or negatives; "12" gives 12, while
        // "12pt" or " 12" throws and is rethrown with the attribute name.
        _labelFontSize = Integer.parseInt(labelFontSizeAttr.getValue());
      } catch (NumberFormatException nfe) {
        throw new Exception(
                "In XSectJFrameBuilder: unable to parse value for "
                        + LABEL_FONT_SIZE_ATTR);
      }
    }
  }

  /**
   * Builds the base element and returns null if it cannot be created. It then adds the controller
   * and renderer references, the frame size and title, and every flag as "true" or "false" so that
   * initFromXML can read them back. The font size is written only when it was configured.
   */
  public Element toXML(Map bucket) {
    String jam = getJAMId();
    Element element = JadeXMLUtils.toXML(this, getXMLElementName(), getClass()
            .getName(), getId(), jam);
    if (element == null)
      return null;

    element = JadeXMLUtils.setAttributeOrContent(element, _xsectAltController,
            "AltitudeController", jam);
    element = JadeXMLUtils.setAttributeOrContent(element, _xsectController,
            "XSectController", jam);
    element = JadeXMLUtils.setAttributeOrContent(element, _altPostRenderer,
            ALTITUDE_RENDERER, jam);

    if (_alternateAltController != null) {
      element = JadeXMLUtils.setAttributeOrContent(element,
              _alternateAltController,
              XSECT_ALTERNATE_ALT_CONTROLLER_ID, jam);
    }

    element = element.setAttribute(USING_ALT_ZOOM_ATTR, Boolean
            .toString(_usingAltitudeZoom));
    // Width and height come from the initial size fields, not the frame's current size.
    element = element.setAttribute("width", Integer.toString(_initWidth));
    element = element.setAttribute("height", Integer.toString(_initHeight));
    element = element.setAttribute("title", getTitle());
    element = element.setAttribute(SHOW_WINDBARB_ORIENTATION_CHECKBOX_ATTR,
            Boolean.toString(_showWindBarbCheckbox));
    element = element.setAttribute(SHOW_FLIGHT_PATH_ORIENTED_NOSE_RIGHT_ATTR,
            Boolean.toString(_flightPathOrientation
                    .equals("orientedToFlightPathNoseRight")));
    element = element.setAttribute(LABELS_ON_TOP_ATTR,
            Boolean.toString(_labelsOnTop));
    element = element.setAttribute(OUTLINED_LABELS_ATTR,
            Boolean.toString(_drawOutlinedLabels));
    if (_labelFontSize != null) {
      element = element.setAttribute(LABEL_FONT_SIZE_ATTR,
              _labelFontSize.toString());
    }

    // Each group is written only when set, matching the optional lookups in resolveXMLObjectRefs.
    if (_gridGroup != null) {
      element = JadeXMLUtils.setAttributeOrContent(element, _gridGroup,
              XSECT_JFRAME_GRID_ATTR, jam);
    }

    if (_overlayGroup != null) {
      element = JadeXMLUtils.setAttributeOrContent(element, _overlayGroup,
              XSECT_JFRAME_OVERLAY_ATTR, jam);
    }

    return element;
  }

  /**
   * Requires exactly one resolvable altitude controller and throws InvalidXMLException without
   * one. It reads the zoom flag, renderer and groups before calling setAltitudeController, which
   * lays out the GUI. The alternate controller is applied last, because it takes effect only once
   * layoutGUI has created the zoom GUI, which happens only when the zoom flag is true.
   */
  public void resolveXMLObjectRefs(Element rootElement, Map bucket)
          throws Exception {
    super.resolveXMLObjectRefs(rootElement, bucket);

    // --- Altitude controller ---
    AltitudeController altController = (AltitudeController) (ReferencedObjectUtils
            .resolveReferencedObject(rootElement, "AltitudeController", bucket));
    if (altController == null)
      throw new InvalidXMLException(
              "XsectJFrame requires a single altitude controller");
    Attribute usingAltZoomAttr = rootElement.getAttribute(USING_ALT_ZOOM_ATTR);

    // Must resolve this first, since setAltitudeController calls
    // layoutGUI(), which uses _usingAltitudeZoom.
    if (usingAltZoomAttr != null) {
      // JDOM's getBooleanValue throws DataConversionException for text it does not recognize as a
      // boolean.
      _usingAltitudeZoom = usingAltZoomAttr.getBooleanValue();
    }

    AltitudePostRenderer altPostRenderer = (AltitudePostRenderer) (ReferencedObjectUtils
            .resolveReferencedObject(rootElement, ALTITUDE_RENDERER, bucket));
    // When no renderer is referenced, the default or view-supplied renderer is kept.
    if (altPostRenderer != null)
      _altPostRenderer = altPostRenderer;

    // grid group
    JadeXMLizable gridGroup = ReferencedObjectUtils.resolveReferencedObject(
            rootElement, XSECT_JFRAME_GRID_ATTR, bucket);
    // A reference that resolves to anything other than a DataLayerViewGroup is ignored and leaves
    // the group null, so the matching menu is not built.
    if (gridGroup instanceof DataLayerViewGroup) {
      _gridGroup = (DataLayerViewGroup) gridGroup;
    }

    // overlay group
    JadeXMLizable overlayGroup = ReferencedObjectUtils
            .resolveReferencedObject(rootElement, XSECT_JFRAME_OVERLAY_ATTR,
                    bucket);
    if (overlayGroup instanceof DataLayerViewGroup) {
      _overlayGroup = (DataLayerViewGroup) overlayGroup;
    }

    setAltitudeController(altController);

    AltitudeController alternateAltController = (AltitudeController) (ReferencedObjectUtils
            .resolveReferencedObject(rootElement,
                    XSECT_ALTERNATE_ALT_CONTROLLER_ID, bucket));
    // Ignored when absent; otherwise it is applied only if the zoom GUI already exists.
    if (alternateAltController != null) {
      setAlternateAltitudeController(alternateAltController);
    }

  }

  /**
   * A null controller is ignored. Without zoom, it builds a new standard altitude GUI and points
   * the altitude post renderer at the controller; with zoom, both steps are skipped. The
   * controller is synced to the container view's DLContainer, so a container view must already be
   * set, and the method then lays out the GUI.
   */
  public void setAltitudeController(AltitudeController altController) {
    if (altController == null)
      return;

    _xsectAltController = altController;

    if (!_usingAltitudeZoom) {
      _altControlView = new XSectAltitudeControllerGUI(altController,
              _xsectContainerView);
      _altControlView.setEvenlySpacedTicks(false);
    }

    altController.syncTarget(_xsectContainerView.getDLContainer());

    if (!_usingAltitudeZoom) {
      _altPostRenderer.setAltitudeController(altController);
    }

    layoutGUI();
  }

  public void setAlternateAltitudeController(
          AltitudeController alternateAltController) {
    // When the zoom GUI exists, the alternate controller is given both to that GUI and to the
    // altitude post renderer, replacing whatever controller the renderer used before; otherwise
    // nothing changes.
    if (_altWindowControlView != null) {
      _altWindowControlView
              .setAlternateAltitudeController(alternateAltController);
      _altPostRenderer.setAltitudeController(alternateAltController);
    }
  }

  public XSectAltitudeControllerGUI getAltitudeControllerGUI() {
    return _altControlView;
  }

  /**
   * A null controller is ignored. The time GUI is created only for the first non-null controller;
   * later calls keep that GUI but still sync the new controller to the container view and lay out
   * again. A failure to get the time animator is logged as severe, and the GUI is used without it.
   */
  public void setTimeController(TimeController timeController) {
    if (timeController == null)
      return;

    if (_dlTimeGUI == null) {
      _dlTimeGUI = new DLTimeControllerGUI(timeController);

      try {
        _dlTimeGUI.setAnimationController(JAMLocator.getJAMLocator().getJAM(
                getJAMId()).getTimeAnimator());
      } catch (Exception ex) {
        _log
                .severe("In DefaultXSectJFrame.setDLContainerView(), received exception while "
                        + "getting JAM from JAMLocator:" + ex);
      }
      _dlTimeGUI.setDLContainerView(getDLContainerView());
    }

    // This dereferences _xsectContainerView, so a container view must be set before a time
    // controller.
    timeController.syncTarget(_xsectContainerView.getDLContainer());

    layoutGUI();
  }

  /**
   * After the superclass installs the view, adopts any segments, altitude or message post
   * renderers already attached to it in place of the defaults. It applies the label settings and
   * adds all three renderers to the view. Because the label flags are pushed here, initFromXML
   * must run before the view is set for them to take effect.
   */
  public void setDLContainerView(DLContainerView view) {
    super.setDLContainerView(view);

    Iterator renderIter = _xsectContainerView.getPostRenderers().iterator();
    while (renderIter.hasNext()) {
      DLContainerViewPostRenderer renderer = (DLContainerViewPostRenderer) (renderIter
              .next());
      if (renderer instanceof PathSegmentsPostRenderer) {
        _segmentsPostRenderer = (PathSegmentsPostRenderer) renderer;
      } else if (renderer instanceof AltitudePostRenderer) {
        _altPostRenderer = (AltitudePostRenderer) renderer;
      } else if (renderer instanceof XSectMessagePostRenderer) {
        _xsectMessageRenderer = (XSectMessagePostRenderer) renderer;
      }
    }

    if (_segmentsPostRenderer != null) {
      _segmentsPostRenderer.setRenderLabelsOnTop(_labelsOnTop);
      _segmentsPostRenderer.setRenderOutlinedLabels(_drawOutlinedLabels);
      if (_labelFontSize != null)
        _segmentsPostRenderer.setFontSize(_labelFontSize.intValue());
    }
    _xsectContainerView.addPostRenderer(_segmentsPostRenderer);
    _xsectContainerView.addPostRenderer(_altPostRenderer);
    _xsectContainerView.addPostRenderer(_xsectMessageRenderer);

    try {
      // If the JAM cannot be found, the view is left without an animation controller and the error
      // is logged as severe.
      _xsectContainerView.setAnimationController(JAMLocator.getJAMLocator()
              .getJAM(getJAMId()).getTimeAnimator());
    } catch (Exception ex) {
      _log
              .severe("In DefaultXSectJFrame.setDLContainerView(), received exception while "
                      + "getting JAM from JAMLocator:" + ex);
    }
  }

  /**
   * Replaces the time GUI directly and lays out again, without syncing any time controller.
   */
  public void setTimeControllerGUI(DLTimeControllerGUI dlTimeGUI) {
    _dlTimeGUI = dlTimeGUI;
    layoutGUI();
  }

  /**
   * A null controller is ignored. The listener is removed from the old controller before the
   * superclass replaces the field, because afterwards the old reference is gone. The new
   * controller then gets the listener and the segments renderer, and the path menus are rebuilt.
   */
  public void setXSectController(XSectController xsectController) {
    if (xsectController == null)
      return;

    if (_xsectController != null) {
      _xsectController.removeXSectControllerListener(this);
    }

    super.setXSectController(xsectController);

    _xsectController.addXSectControllerListener(this);
    _segmentsPostRenderer.setXSectController(_xsectController);

    reinitPathMenuItems();

    if (_xsectContainerView != null) {
      _xsectContainerView.revalidate();
      _xsectContainerView.repaint();
    }
  }

  /**
   * Runs the superclass cleanup, then releases the shuffle tool and the altitude configuration
   * frame, removes all children and disposes the frame as the last step.
   */
  public void clear() {
    super.clear();

    if (_shuffle != null)
      _shuffle.clear();
    _shuffle = null;

    if (_altConfigFrame != null)
      _altConfigFrame.dispose();

    removeAll();
    dispose();
  }

  /**
   * Any change in the available paths rebuilds both path menus from scratch.
   */
  public void availPathsChanged(ControllerEvent e) {
    reinitPathMenuItems();
  }

  /**
   * A path change sets the view's world to the new path's length, then revalidates and repaints
   * the view; the menus change only through availPathsChanged.
   */
  public void currentPathChanged(ControllerEvent e) {
    // Does nothing while no container view is attached.
    if (_xsectContainerView != null) {
      _xsectContainerView.getViewSpaceCoordinator().xsectPathChanged(e);
      _xsectContainerView.revalidate();
      _xsectContainerView.repaint();
    }
  }

}
