/*
 * Builds and runs a Swing window for time-series plots: a toolbar on top, the plot container view
 * in the centre, a time controller strip below and, when an altitude controller is set, an
 * altitude control on the right. reinit() clears and rebuilds the content pane, toolbar and menu
 * bar from the current fields, so setTimeController and setAltitudeController both call it after
 * changing a controller. The frame listens to its container view and rebuilds the Configure menu
 * when views or groups are removed. It also listens to its time controller to keep the time axis
 * layer in step. It is built from XML in two passes, initFromXML then resolveXMLObjectRefs, which
 * looks up images, factories and the time controller through the JAM found by the frame's JAM id.
 */
package edu.lorvalix.rap.jade.extensions.plot.view;

import edu.lorvalix.rap.image.ImageExporter;
import edu.lorvalix.rap.image.ImagePrinter;
import edu.lorvalix.rap.jade.appcore.JAM;
import edu.lorvalix.rap.jade.appcore.JAMLocator;
import edu.lorvalix.rap.jade.appcore.JadeXMLUtils;
import edu.lorvalix.rap.jade.appcore.JadeXMLizable;
import edu.lorvalix.rap.jade.controller.AltitudeController;
import edu.lorvalix.rap.jade.controller.ControllerEvent;
import edu.lorvalix.rap.jade.controller.HiResTimeControllerListener;
import edu.lorvalix.rap.jade.controller.TimeController;
import edu.lorvalix.rap.jade.extensions.app.ConfigFrameManager;
import edu.lorvalix.rap.jade.extensions.plot.controller.DataExporterActionListener;
import edu.lorvalix.rap.jade.extensions.plot.model.AxisDataLayer;
import edu.lorvalix.rap.jade.extensions.plot.model.TimeAxisDataLayer;
import edu.lorvalix.rap.jade.extensions.plot.view.tool.TimeControlConfigPanel;
import edu.lorvalix.rap.jade.util.dataexport.DataExporter;
import edu.lorvalix.rap.jade.util.dataexport.DataExporterFactory;
import edu.lorvalix.rap.jade.view.DLContainerView;
import edu.lorvalix.rap.jade.view.DLContainerViewEvent;
import edu.lorvalix.rap.jade.view.DLContainerViewListener;
import edu.lorvalix.rap.jade.view.DataLayerView;
import edu.lorvalix.rap.jade.view.DataLayerViewGroup;
import edu.lorvalix.rap.jade.view.config.DataLayerConfigPanelFactory;
import edu.lorvalix.rap.jade.view.controller.AltitudeConfigPanel;
import edu.lorvalix.rap.jade.view.controller.DLTimeControllerGUI;
import edu.lorvalix.rap.jade.view.controller.NewAltitudeControllerGUI;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Image;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JToolBar;

import org.jdom.Attribute;
import org.jdom.Element;

/**
 * A Swing window that is also a listener for its container view and its time controller, and an
 * object the XML loader can build.
 */
public class TimeSeriesJFrame extends JFrame implements HiResTimeControllerListener,
    DLContainerViewListener, JadeXMLizable {
  private static final Logger _log =
      Logger.getLogger(TimeSeriesJFrame.class.getName());

  public static final String TS_JFRAME_TITLE = "Time Series";

  // property key for linking menu items to DataLayerViews
  public static final String DLVIEW_PROPERTY = "DataLayerView";

  public static final String CONFIG_MENU = "Configure";

  public static final String CONFIG_FRAME_TITLE = "Configuration";

  public static final String TIME_CONFIG_TITLE = "Configure Time";

  private static final String TIME_SERIES_JFRAME_ELEM_NAME =
      "TimeSeriesJFrame";

  private static final String ALT_CONFIG_IMAGE_ATTR = "altitudeConfigImage";

  private static final String DATA_EXPORTER_FACTORY_ID_ATTR =
      "dataExporterFactorId";

  private static final String DATA_LAYER_CONFIG_FACTORY_ID_ATTR =
      "dataLayerConfigPanelFactoryId";

  private static final String TIME_CONTROLLER_ID_ATTR = "timeControllerId";

  /**
   * Starts as an empty view so that the first setDLContainerView has an old view to unregister
   * from; it is replaced by whatever view is passed to construct.
   */
  private DLContainerView _timeSeriesDLCView = new DLContainerView();

  private String _jamId = null;

  private NewAltitudeControllerGUI _altControlView =
      new NewAltitudeControllerGUI();

  private DLTimeControllerGUI _timeControllerGUI =
      new PlotTimeControllerGUI();

  private JToolBar _topToolbar;

  private AbstractButton _timeConfigButton;

  private AbstractButton _altConfigButton;

  private TimeControlConfigPanel _timeConfigPanel;

  private JFrame _timeConfigFrame = null;

  private JMenu _configMenu = new JMenu(CONFIG_MENU);

  private JMenu _fileMenu;

  private JFrame _altConfigFrame;

  /**
   * Stays null unless one is set, and then no "Export data..." menu is built.
   */
  private DataExporterFactory _def = null;

  /**
   * Added to every per-view item in the Configure menu; resolveXMLObjectRefs sets it to a
   * ConfigFrameManager, and only menus rebuilt afterwards pick it up.
   */
  private ActionListener _menuConfigActionListener;

  /**
   * These listeners are shared, so the toolbar button and the matching Configure menu item open
   * the same cached frame.
   */
  private ActionListener _timeConfigActionListener =
      new TimeConfigActionListener();

  private ActionListener _altConfigActionListener =
      new AltConfigActionListener();

  /**
   * When null, no altitude toolbar button is made, even if an altitude controller is present.
   */
  private Image _altitudeConfigImage;

  private String _jamID;

  private String _id;

  /**
   * Reported by canCreateOnLoad and true until setCreateOnLoad changes it.
   */
  private boolean _createOnLoad = true;

  /**
   * Does not call construct, so nothing is laid out until reinit() or a controller setter runs.
   */
  public TimeSeriesJFrame() {
    super();
  }

  public TimeSeriesJFrame(String jamId, Image altConfigImage) {
    this(new DLContainerView(), jamId, altConfigImage);
  }

  public TimeSeriesJFrame(DLContainerView timeSeriesDLCView, String jamId,
      Image altConfigImage) {
    super();
    this.construct(timeSeriesDLCView, jamId, altConfigImage);
  }

  /**
   * The JAM id is set first because reinit() may load toolbar icons through that id, and the view
   * is set before reinit() so the centre of the layout holds the given view rather than the
   * default.
   */
  protected void construct(DLContainerView timeSeriesDLCView, String jamId,
      Image altConfigImage) {
    setJAMId(jamId);
    setDLContainerView(timeSeriesDLCView);
    _altitudeConfigImage = altConfigImage;
    reinit();
  }

  public NewAltitudeControllerGUI getAltControllerGUI() {
    return _altControlView;
  }

  public DLContainerView getDLContainerView() {
    return _timeSeriesDLCView;
  }

  public String getJAMId() {
    return _jamId;
  }

  public DLTimeControllerGUI getDLTimeControllerGUI() {
    return _timeControllerGUI;
  }

  public String getTitle() {
    return TS_JFRAME_TITLE;
  }

  /**
   * Creates the toolbar that layoutGUI later fills with the config buttons, so it must run before
   * those buttons are added.
   */
  protected void layoutNorthGUI(Container cp) {
    // Add Toolbar
    _topToolbar = new JToolBar(JToolBar.HORIZONTAL);
    _topToolbar.setFloatable(false);
    _topToolbar.setRollover(true);

    JPanel topToolbarPanel = new JPanel(new BorderLayout());
    topToolbarPanel.add(_topToolbar, BorderLayout.CENTER);
    topToolbarPanel.add(new JSeparator(JSeparator.HORIZONTAL), BorderLayout.SOUTH);

    cp.add(topToolbarPanel, BorderLayout.NORTH);
  }

  protected void layoutEastGUI(Container cp) {
    cp.add(getAltControllerGUI(), BorderLayout.EAST);
  }

  protected void layoutCenterGUI(Container cp) {
    cp.add(getDLContainerView(), BorderLayout.CENTER);
  }

  protected void layoutSouthGUI(Container cp) {
    // Add Time Controller
    JPanel bottomPanel = new JPanel();
    bottomPanel.setLayout(new BorderLayout());
    bottomPanel.add(getDLTimeControllerGUI(), BorderLayout.CENTER);
    cp.add(bottomPanel, BorderLayout.SOUTH);

  }

  /**
   * Rebuilds the window on each call: the old content pane is emptied and a new toolbar, File menu
   * and menu bar are created. The Configure menu object is kept and refilled instead.
   */
  protected void layoutGUI() {
    _timeSeriesDLCView.setBorder(
        BorderFactory.createLineBorder(java.awt.Color.gray));
    Container cp = getContentPane();

    cp.removeAll();

    // set the layout BEFORE anything added to the content pane
    cp.setLayout(new BorderLayout());
    // Add Toolbar

    layoutNorthGUI(cp);

    // Add Plots
    layoutCenterGUI(cp);

    // Add Controllers

    layoutSouthGUI(cp);

    // The altitude panel is placed only when a controller is set; setAltitudeController calls
    // reinit so it appears once one arrives.
    if (null != getAltControllerGUI().getAltitudeController())
      layoutEastGUI(cp);

    _fileMenu = new JMenu("File");

    // getTimeConfigImageKey dereferences the time controller, so the time button can only be built
    // inside this check.
    if (null != getDLTimeControllerGUI().getTimeController()) {
      _timeConfigButton =
          new JButton(getImageForKey(getTimeConfigImageKey()));
      _timeConfigButton.setToolTipText("View Time Configuration");
      _timeConfigButton.setMargin(new java.awt.Insets(0, 0, 0, 0));
      _timeConfigButton.addActionListener(_timeConfigActionListener);
      _topToolbar.add(_timeConfigButton);

    }
    if (null != getAltControllerGUI().getAltitudeController()) {

      // With a controller but no image, the altitude settings stay reachable only through the
      // Altitude item in the Configure menu.
      if (_altitudeConfigImage != null) {
        _altConfigButton =
            new JButton(new ImageIcon(_altitudeConfigImage));
        _altConfigButton.setToolTipText("View Altitude Configuration");
        _altConfigButton.setMargin(new java.awt.Insets(0, 0, 0, 0));
        _altConfigButton.addActionListener(_altConfigActionListener);
        _topToolbar.add(_altConfigButton);
      }
    }

    reinitConfigMenu();
    _fileMenu.add(_configMenu);

    JMenuItem exportImageItem = new JMenuItem("Export Image...");
    exportImageItem.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        ImageExporter exporter = new ImageExporter();
        exporter.exportImage(TimeSeriesJFrame.this);
      }
    });
    _fileMenu.add(exportImageItem);

    JMenuItem printImageItem = new JMenuItem("Print Image...");
    printImageItem.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        ImagePrinter printer = new ImagePrinter();
        printer.printImage(TimeSeriesJFrame.this);
      }
    });
    _fileMenu.add(printImageItem);

    // Each exporter the factory produces for this container view gets one menu item, wired to a
    // file chooser titled "to " plus the exporter's title.
    if (_def != null) {

      JMenu exportDataItem = new JMenu("Export data...");

      try {
        List exporterList = _def.createTargetClasses(getDLContainerView());
        Iterator exportIter = exporterList.iterator();
        while (exportIter.hasNext()) {
          DataExporter exporter = (DataExporter) exportIter.next();
          DataExporterFileChooser fileChooser =
              new DataExporterFileChooser(exporter, "to " + exporter
                  .getTitle());
          DataExporterActionListener actionListener =
              new DataExporterActionListener(fileChooser,
                  getDLContainerView());
          JMenuItem tempItem = new JMenuItem(exporter.getTitle());
          tempItem.addActionListener(actionListener);
          exportDataItem.add(tempItem);
        }
      } catch (Throwable t) {
        // Any failure while creating exporters is printed and logged. The submenu is still added,
        // holding whatever items were made before the failure.
        t.printStackTrace();
        _log.warning("TimeSeriesJFrame.exportDataItem Could not get "
            + "the JAM to get the DataExporterFactory");
      }
      _fileMenu.add(exportDataItem);
    }

    // Close only hides the frame; it does not dispose it or its config frames, which is what
    // clear() does.
    JMenuItem closeItem = new JMenuItem("Close");
    closeItem.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        TimeSeriesJFrame.this.setVisible(false);
      }
    });
    _fileMenu.addSeparator();
    _fileMenu.add(closeItem);

    JMenuBar menuBar = new JMenuBar();
    menuBar.add(_fileMenu);
    menuBar.add(_configMenu);
    setJMenuBar(menuBar);
  }

  /**
   * Returns the first view whose data layer is a TimeAxisDataLayer, or null when there is none;
   * the time-sync callbacks depend on this lookup.
   */
  private DataLayerView getTimeAxisView() {
    for (DataLayerView dataLayerView : getDLContainerView().getDataLayerViews())
      if (dataLayerView.getDataLayer() instanceof TimeAxisDataLayer)
        return dataLayerView;

    return null;
  }

  public JMenu getFileMenu() {
    return _fileMenu;
  }

  public JMenu getConfigMenu() {
    return _configMenu;
  }

  public JToolBar getTopToolBar() {
    return _topToolbar;
  }

  /**
   * Created lazily and then cached; its panel is bound to the time controller present at creation.
   * A controller set later is not passed to an existing panel, and only clear() discards the frame
   * so the next call builds a new one.
   */
  public JFrame getTimeConfigFrame() {
    if (_timeConfigFrame == null) {
      _timeConfigPanel = new TimeControlConfigPanel();
      _timeConfigPanel.setTimeController(getDLTimeControllerGUI()
          .getTimeController());
      _timeConfigFrame = new JFrame(TIME_CONFIG_TITLE);
      final Container cp = _timeConfigFrame.getContentPane();
      cp.setLayout(new BorderLayout());
      cp.add(_timeConfigPanel, BorderLayout.CENTER);
    }
    return _timeConfigFrame;
  }

  /**
   * Requires a time controller to be set. For example, a controller in real-time mode gives
   * "time_view_realtime_image", and any other mode gives "time_view_image".
   */
  protected String getTimeConfigImageKey() {
    return ((getDLTimeControllerGUI().getTimeController().isRealTimeMode()) ?
        "time_view_realtime_image" :
        "time_view_image");
  }

  /**
   * pack() runs on every open, so the frame is resized to its panel's preferred size each time it
   * is shown.
   */
  private void openTimeConfiguration() {
    JFrame configFrame = getTimeConfigFrame();
    configFrame.pack();
    configFrame.setVisible(true);
  }

  /**
   * Built once at a fixed 300 by 200 size and bound to the altitude controller current at that
   * moment; later opens reuse it until clear().
   */
  private void openAltConfiguration() {
    if (null == _altConfigFrame) {
      _altConfigFrame =
          new JFrame("Time Series Altitude Configuration");

      final AltitudeConfigPanel configPanel =
          new AltitudeConfigPanel(getAltControllerGUI()
              .getAltitudeController(), true);

      _altConfigFrame.getContentPane().add(configPanel);
      _altConfigFrame.setSize(300, 200);
    }
    _altConfigFrame.setVisible(true);
  }

  public void reinit() {
    layoutGUI();
  }

  /**
   * Returns the axis data layer views which have configure menu items.
   */
  protected List<DataLayerView> getConfigurableAxes() {
    return ((AxisDLContainerView)getDLContainerView()).getAxisDataLayerViews();
  }

  /**
   * Rebuilds the Configure menu from the current views. Each menu item stores its view under
   * DLVIEW_PROPERTY so the config listener can find which view to configure.
   */
  protected void reinitConfigMenu() {

    // Clearing first keeps repeated rebuilds, such as those from reinit or removal events, from
    // stacking duplicate items.
    _configMenu.removeAll();
    DLContainerView dlcView = getDLContainerView();
    if (null != getAltControllerGUI().getAltitudeController()) {
      JMenuItem altItem = new JMenuItem("Altitude");
      altItem.addActionListener(_altConfigActionListener);
      _configMenu.add(altItem);
    }
    JMenuItem viewItem;
    JMenuItem timeItem;

    JMenu groupItem = new JMenu("Axes");
    // Axis views are read only when the container is an AxisDLContainerView, because
    // getConfigurableAxes casts to that type.
    if (dlcView instanceof AxisDLContainerView) {
      for (DataLayerView view : getConfigurableAxes()) {
        try {
          viewItem = new JMenuItem(view.getDisplayName());
          viewItem.putClientProperty(DLVIEW_PROPERTY, view);
          // A time axis becomes a "Time" item inserted at index 0, ahead of Altitude. For example,
          // with an altitude controller and a time axis, the menu reads Time, Altitude, Axes, then
          // one submenu per group.
          if (view.getDataLayer() instanceof TimeAxisDataLayer) {
            timeItem = new JMenuItem("Time");
            timeItem.addActionListener(_timeConfigActionListener);
            _configMenu.add(timeItem, 0);
          } else {
            viewItem.addActionListener(_menuConfigActionListener);
            groupItem.add(viewItem);
          }
        } catch (Exception e) {
          System.out.println("TimeSeriesJFrame error");
          e.printStackTrace();
        }
      }
      // An empty "Axes" submenu is left out.
      if (groupItem.getItemCount() > 0)
        _configMenu.add(groupItem);
    }

    // Groups that are not displayable are skipped. Every view in a displayable group gets an item,
    // and a failure on one view is printed without stopping the others.
    List<DataLayerViewGroup> groups = dlcView.getDataLayerViewGroups();
    for (DataLayerViewGroup group : groups) {
      if (!group.isDisplayable())
        continue;
      groupItem = new JMenu(group.getName());
      _configMenu.add(groupItem);

      List<DataLayerView> views = group.getDataLayerViews(true);
      for (DataLayerView view : views) {
        try {
          viewItem = new JMenuItem(view.getDisplayName());
          viewItem.putClientProperty(DLVIEW_PROPERTY, view);
          viewItem.addActionListener(_menuConfigActionListener);
          groupItem.add(viewItem);
        } catch (Exception e) {
          System.out.println("TimeSeriesJFrame error");
          e.printStackTrace();
        }
      }
    }
  }

  public void setJAMId(String id) {
    _jamId = id;
  }

  /**
   * A null controller is ignored; otherwise reinit adds the altitude panel, its toolbar button and
   * its menu item.
   */
  public void setAltitudeController(AltitudeController altController) {
    if (altController == null)
      return;
    getAltControllerGUI().setAltitudeController(altController);
    reinit();
  }

  public void setConfigActionListener(ActionListener configActionListener) {
    _menuConfigActionListener = configActionListener;
  }

  public void setDataExporterFactory(DataExporterFactory def) {
    _def = def;
  }

  /**
   * Moves this frame's listener from the old view to the new one, so removal events only come from
   * the current view, and gives the view to the time controller strip as well. It does not
   * relayout; reinit does that.
   */
  public void setDLContainerView(DLContainerView dlcView) {
    if (dlcView == null) {
      throw new NullPointerException(
          "TimeSeriesJFrame.setDLContainerView() received a null DLContainerView.");
    }

    if (_timeSeriesDLCView != null) {
      _timeSeriesDLCView.removeDLCViewListener(this);
    }
    _timeSeriesDLCView = dlcView;

    _timeSeriesDLCView.addDLCViewListener(this);
    getDLTimeControllerGUI().setDLContainerView(_timeSeriesDLCView);
  }

  /**
   * Showing an already visible frame, or hiding a hidden one, returns before the checks and the
   * super call.
   */
  public void setVisible(boolean visible) {
    if (visible == isVisible())
      return;

    if (visible) {
      boolean foundHorizontal = false;
      boolean foundVertical = false;

      // The scan stops once both a horizontal and a vertical axis layer have been seen.
      for (DataLayerView thisView : getDLContainerView().getDataLayerViews())
        if (thisView.getDataLayer() instanceof AxisDataLayer) {

          boolean isHorizontal =
              ((AxisDataLayer)thisView.getDataLayer()).
                  isHorizontal();
          if (isHorizontal)
            foundHorizontal = true;
          else
            foundVertical = true;

          if (foundHorizontal && foundVertical)
            break;
        }

      // The checks only log; the frame is shown anyway. For example, a container with only
      // horizontal axes logs one severe message about vertical plots and then becomes visible.
      if (!foundHorizontal)
        _log.severe("No " + getTitle() +
            " horzontal plots have been defined for " +
            "TimeSeriesJFrame.setVisible().");

      if (!foundVertical)
        _log.severe("No " + getTitle() +
            " vertical plots have been defined for " +
            "TimeSeriesJFrame.setVisible().");
    }

    super.setVisible(visible);
  }

  /**
   * The frame registers as a listener before the strip gets the controller, so mode and interval
   * events reach it; reinit then adds the time toolbar button.
   */
  public void setTimeController(TimeController timeController) {
    if (timeController == null)
      return;
    timeController.addTimeControllerListener(this);
    getDLTimeControllerGUI().setTimeController(timeController);
    reinit();
  }

  /**
   * Tears the frame down: the cached config frames are disposed and nulled, and listeners are
   * detached before the frame itself is disposed.
   */
  public void clear() {

    if (_timeConfigFrame != null) {
      _timeConfigFrame.dispose();
      _timeConfigFrame = null;
    }
    if (_altConfigFrame != null) {
      _altConfigFrame.dispose();
      _altConfigFrame = null;
    }
    // This removes every listener on the shared time controller, not only this frame.
    if (getDLTimeControllerGUI() != null) {
      if (getDLTimeControllerGUI().getTimeController() != null)
        getDLTimeControllerGUI().getTimeController().
            removeAllTimeControllerListeners();
    }
    if (_timeSeriesDLCView != null) {
      _timeSeriesDLCView.removeDLCViewListener(this);
    }
    dispose();

  }

  /**
   * Resolves the image through the JAM registered under this frame's id; any failure, such as an
   * unknown id, is printed and yields null.
   */
  public ImageIcon getImageForKey(String imageKey) {
    try {
      return new ImageIcon(JAMLocator.getJAMLocator().getJAM(getJAMId())
          .getImageDictionary().getImage(imageKey));
    } catch (Exception e) {
      e.printStackTrace();
    }
    return null;
  }

  public boolean canCreateOnLoad() {
    return _createOnLoad;
  }

  public void setCreateOnLoad(boolean createOnLoad) {
    _createOnLoad = createOnLoad;
  }

  public String getId() {
    return _id;
  }

  public void setId(String id) {
    _id = id;
  }

  public String getXMLElementName() {
    return TIME_SERIES_JFRAME_ELEM_NAME;
  }

  /**
   * First pass of XML loading; references to other objects are resolved later in
   * resolveXMLObjectRefs.
   */
  public void initFromXML(Element element, Map bucket)
      throws Exception {
    JadeXMLUtils.doIdInitializationForMe(this, element, bucket);
    JadeXMLUtils.initChildObjects(element, bucket);
  }

  /**
   * The altitude image and config panel factory attributes are required, and the data exporter
   * factory and the time controller are optional. The JAM id must already be set. None of these
   * values is laid out until the next reinit().
   */
  public void resolveXMLObjectRefs(Element elem, Map bucket)
      throws Exception {

    // Every later lookup in this method goes through this JAM.
    JAM jam = JAMLocator.getJAMLocator().getJAM(getJAMId());

    Attribute altitudeConfigImageAttr =
        JadeXMLUtils.getReqdAttribute(elem, ALT_CONFIG_IMAGE_ATTR);
    Image altConfigImage =
        jam.getImageDictionary().getImage(altitudeConfigImageAttr
            .getValue());
    setAltitudeConfigImage(altConfigImage);

    Attribute dataExpFactoryAttr =
        elem.getAttribute(DATA_EXPORTER_FACTORY_ID_ATTR);
    if (dataExpFactoryAttr != null) {
      DataExporterFactory def = (jam.getReqdObject(dataExpFactoryAttr
          .getValue(), DataExporterFactory.class));
      setDataExporterFactory(def);
    }

    Attribute configPanelFactoryAttr =
        JadeXMLUtils.getReqdAttribute(elem,
            DATA_LAYER_CONFIG_FACTORY_ID_ATTR);
    DataLayerConfigPanelFactory factory =
        jam.getReqdObject(configPanelFactoryAttr.getValue(),
            DataLayerConfigPanelFactory.class);

    // Wraps the factory as the listener for per-view menu items, but only Configure menus rebuilt
    // after this call use it.
    setConfigActionListener(new ConfigFrameManager(factory));

    // The time strip's clock resets its controller to now from the start, before any
    // setTimeController() hands the frame the controller of its plots.
    Attribute timeControllerAttr = elem.getAttribute(TIME_CONTROLLER_ID_ATTR);
    if (timeControllerAttr != null) {
      // Unlike setTimeController, this does not register the frame as a listener and does not call
      // reinit.
      getDLTimeControllerGUI().setTimeController(jam.getReqdObject(
          timeControllerAttr.getValue(), TimeController.class));
    }
  }

  /**
   * Always throws, so the frame can be read from XML but not written back.
   */
  public Element toXML(Map bucket) {
    throw new RuntimeException("This class is not currently intended "
        + "to be written to XML");
  }

  /**
   * Only removals rebuild the Configure menu; additions and reorganizations leave it as it is.
   */
  public void dataLayerViewRemoved(DLContainerViewEvent e) {
    reinitConfigMenu();
  }

  public void dataLayerViewAdded(DLContainerViewEvent e) {
  } // do nothing

  public void dataLayerViewsReorganized(DLContainerViewEvent e) {}

  public void groupChanged(DLContainerViewEvent e) {}

  public void groupAdded(DLContainerViewEvent e) {}

  public void groupsReorganized(DLContainerViewEvent e) {}

  public void groupRemoved(DLContainerViewEvent e) {
    reinitConfigMenu();
  }

  public void realTimeUpdate(ControllerEvent e, boolean starting) {} // do nothing

  /**
   * Both interval-length events copy the controller's settings into the time axis layer.
   */
  public void intervalLengthChanged(ControllerEvent e) {
    syncAxisTimeControllerAttributes();
  }

  public void majorTickIntervalLengthChanged(ControllerEvent e) {
    syncAxisTimeControllerAttributes();
  }

  /**
   * Swaps the toolbar icon to match the new real-time mode. It relies on the time button having
   * been built, which happens only when a time controller was present during layout.
   */
  public void modeChanged(ControllerEvent e) {
    TimeSeriesJFrame.class.getClassLoader();

    _timeConfigButton.setIcon(getImageForKey(
        getTimeConfigImageKey()));

  }

  public void displayTimeZoneChanged(ControllerEvent e) {
  }

  public void minMaxTimeRangeChanged(ControllerEvent e) {
  }

  /**
   * Pushes the controller's current range into the time axis layer. When no time axis view exists
   * the lookup returns null, and the resulting exception is caught and logged as a warning.
   */
  public void currentTimeRangeChanged(ControllerEvent e) {
    TimeController tc =
        getDLTimeControllerGUI().getTimeController();
    try {
      TimeAxisDataLayer timeAxisLayer =
          (TimeAxisDataLayer)getTimeAxisView().getDataLayer();
      timeAxisLayer.setCurrentTime(tc.getCurrentTimeRange());
    } catch (Exception exc) {
      _log.warning("TimeSeriesJFrame.intervalLengthChanged: could not"
          + " reset TimeAxisDataLayer attributes; " + exc);
    }
  }

  /**
   * Copies five values to the time axis layer in a single call: interval length, major tick
   * interval length, interval count, major tick interval count and min-max range. Failures,
   * including a missing time axis, are logged rather than thrown.
   */
  private void syncAxisTimeControllerAttributes() {
    if (null == getDLTimeControllerGUI())
      return;

    TimeController tc =
        getDLTimeControllerGUI().getTimeController();
    try {
      TimeAxisDataLayer timeAxisLayer =
          (TimeAxisDataLayer)getTimeAxisView().getDataLayer();
      timeAxisLayer.setTimeControllerAttributes(tc
          .getIntervalLengthMillis(), tc
          .getMajorTickIntervalLengthMillis(), tc.getIntervals(),
          tc.getMajorTickIntervals(), tc.getMinMaxTimeRange());
    } catch (Exception exc) {
      _log.warning("TimeSeriesJFrame.intervalLengthChanged: could not"
          + " reset TimeAxisDataLayer attributes; " + exc);
    }
  }

  /**
   * Routes the time button and the Time menu item to the cached time configuration frame.
   */
  private class TimeConfigActionListener implements ActionListener {
    public void actionPerformed(ActionEvent e) {
      openTimeConfiguration();
    }
  }

  private class AltConfigActionListener implements ActionListener {
    public void actionPerformed(ActionEvent e) {
      openAltConfiguration();
    }
  }

  /**
   * Only stores the image. A button appears only after the next reinit, when an altitude
   * controller is also set.
   */
  public void setAltitudeConfigImage(Image altitudeConfigImage) {
    this._altitudeConfigImage = altitudeConfigImage;
  }

}
