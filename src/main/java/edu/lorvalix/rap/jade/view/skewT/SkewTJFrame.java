package edu.lorvalix.rap.jade.view.skewT;

import edu.lorvalix.rap.image.ImageExporter;
import edu.lorvalix.rap.image.ImagePrinter;
import edu.lorvalix.rap.jade.appcore.JAM;
import edu.lorvalix.rap.jade.appcore.JAMLocator;
import edu.lorvalix.rap.jade.controller.animation.AnimationController;
import edu.lorvalix.rap.jade.controller.animation.CreateAnimatedGIFCommand;
import edu.lorvalix.rap.jade.controller.command.HourGlassCommand;
import edu.lorvalix.rap.jade.controller.command.JadeCommand;
import edu.lorvalix.rap.jade.model.DataLayer;
import edu.lorvalix.rap.jade.view.DLContainerView;
import edu.lorvalix.rap.jade.view.DLContainerViewEvent;
import edu.lorvalix.rap.jade.view.DLContainerViewListener;
import edu.lorvalix.rap.jade.view.DataLayerView;
import edu.lorvalix.rap.jade.view.DataLayerViewGroup;
import edu.lorvalix.rap.jade.view.config.DataLayerConfigPanel;
import edu.lorvalix.rap.jade.view.config.DataLayerConfigPanelFactory;
import edu.lorvalix.rap.jade.view.controller.DLTimeControllerGUI;
import edu.lorvalix.rap.jade.view.controller.TimeControllerGUI;
import edu.lorvalix.rap.jade.view.tool.MouseToolToggleButton;
import edu.lorvalix.rap.jade.view.tool.SaveAnimationTool;
import edu.lorvalix.rap.jade.view.tool.animation.TimeAnimatorTool;
import edu.lorvalix.rap.jade.view.tool.zoom.SkewTZoomOutToolbarButton;
import edu.lorvalix.rap.jade.view.tool.zoom.SkewTZoomTool;
import edu.lorvalix.rap.jade.view.util.ImageDictionary;
import edu.lorvalix.rap.util.log.LoggerUtils;
import edu.lorvalix.rap.util.log.RapLogLevel;
import edu.lorvalix.rap.util.viewConfig.swing.SwingConfigSettingUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.ComponentOrientation;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JToolBar;

/**
 * JFrame that composes the DLContainerView for displaying SkewT/Log P data and degrees C and relative humidity
 * along with winds barb staffs on the right.
 */
public class SkewTJFrame
                           extends
                              JFrame
                           implements DLContainerViewListener {


    private static final Logger _log = Logger.getLogger(SkewTJFrame.class
            .getName());

    public static final String JFRAME_TITLE = "SkewT";
    /**
     * This client property key links a config or delete menu item to its DataLayerView. The menu
     * builders and the listeners must use the same key.
     */
    public static final String DLVIEW_PROPERTY = "DataLayerView";

    public static final String CONFIG_FRAME_TITLE = "Data Layer Configuration";
    public static final String NO_CONFIGURATION_AVAILABLE = "No Configuration Available";

    public static final String CONFIG_MENU = "Configure";
    public static final String EDIT_MENU = "Edit";
    public static final String DELETE_MENU = "Delete";

    public static final String CONFIG_TIME_MENU = "Time Controller";

    public static final String ALPHA_TITLE = "Transparency";
    public static final String ZOOM_IN_TOOLTIP = "Zoom In";
    public static final String ZOOM_OUT_TOOLTIP = "Zoom Out";

    /**
     * Reference to factory for creating the config panels for the DataLayers.
     */
    private DataLayerConfigPanelFactory _dlConfigPanelFactory = new DataLayerConfigPanelFactory();

    /**
     * Reference to the main contain view that composes the widget.
     */
    private DLContainerView _dlContainerView = new DLContainerView();

    /**
     * Reference to the container view with the top to bottom list of wind staffs.
     */
    private DLContainerView _windContainerView = new DLContainerView();

    /**
     * Reference to the container view with the time related active images.
     */
    private DLTimeControllerGUI _dlTimeControllerGUI = null;

    /**
     * Toolbar for the tool buttons.
     */
    private JToolBar _toolBar = new JToolBar(JToolBar.VERTICAL);

    /**
     * Frame for the config menu to encapsulate the DataLayerConfigPanels.
     */
    private JFrame _configFrame = null;
    /**
     * This box is shared by every config click and holds at most one panel at a time.
     */
    private Box _configBox = new Box(BoxLayout.Y_AXIS);


    /**
     * Tool for the zoom icon.
     */
    private SkewTZoomTool _zoomTool = null;

    /**
     * Tool for the zoom out icon.
     */
    private SkewTZoomOutToolbarButton _zoomOutBtn = null;

    /**
     * Time animation tool for the time animation icon.
     */
    private TimeAnimatorTool _animTool = null;

    /**
     * Menu bar
     */
    private JMenuBar _menuBar = null;
    /**
     * The config menu object lives for the whole frame, and reinitConfigLayersMenu() clears and
     * refills it.
     */
    private JMenu _configMenu = new JMenu(CONFIG_MENU);

    /**
     * Flag that indicates whether or not deleting DataLayerViews is allowed.
     */
    private boolean _deleteAllowed = false;
    /**
     * This menu stays null unless deleting is allowed.
     */
    private JMenu _deleteMenu = null;

    /**
     * The JAMId
     */
    private String _jamId = null;


    /**
     * Constructor passes in new empty views and a new time controller gui.
     *
     * @param jamId the jam id
     */
    public SkewTJFrame(String jamId) {

        // Each frame gets its own empty main view, wind view and time controller, replacing the
        // ones created by the field initializers.
        this(new DLContainerView(), new DLContainerView(), new DLTimeControllerGUI(), jamId);

    } // end of SkewTJFrame()


    /**
     * Constructor
     *
     * @param dlcView the main dlcView
     * @param windStaffView the dlcView with the wind staffs
     * @param dltcView the DLTimeControllerGUI used for animation
     * @param jamId the jam id
     */
    public SkewTJFrame(DLContainerView dlcView, DLContainerView windStaffView, DLTimeControllerGUI dltcView, String jamId) {

        setJAMId(jamId);

        // The JAM id has to be set first: the factory, setDLTimeControllerView() and reinit() all
        // read it through getJAMId().
        _dlConfigPanelFactory.setJAMId(getJAMId());

        // Set the frame title
        setTitle(JFRAME_TITLE);

        // Set the data layer container views and controller
        setDLContainerView(dlcView);


        // The main view must already be set here, because setDLTimeControllerView() takes its
        // animation controller from _dlContainerView. A null time controller leaves
        // _dlTimeControllerGUI null and no export tool or export command is created.
        if (dltcView != null) {
            setDLTimeControllerView(dltcView);
        }

        // The wind view must be set before reinit(), because layoutGUI() hands it to the zoom
        // tools and the split pane.
        setWindDLContainerView(windStaffView);


        // Initialize the gui.
        reinit();

    } // end of SkewTJFrame()


    /**
     * Simple getter
     *
     * @return the DLContainerView
     */
    public DLContainerView getDLContainerView() {

        return _dlContainerView;

    } // end of getDLContainerView()


    /**
     * Simple getter
     *
     * @return the container view with the vertical wind staffs
     */
    public DLContainerView getWindStaffsDLCView() {

        return _windContainerView;

    } // end of getWindStaffsDLCView()


    /**
     * This returns null when the frame was built with a null time controller.
     */
    public DLTimeControllerGUI getDLTimeControllerGUI() {

        return _dlTimeControllerGUI;

    } // end of getDLTimeControllerGUI()


    /**
     * Accessor method
     *
     * @return the jam id
     */
    public String getJAMId() {

        return _jamId;

    } // end of getJAMId()


    /**
     * Accessor method for JAM Id
     *
     * @param id - The JAM id
     */
    public void setJAMId(String id) {

        _jamId = id;

    } // end of setJAMId()


    /**
     * Set the DLContainerView and registers this frame as a listener for modifcations to the DLCView.
     *
     * @param dlcView the dlcview to set
     */
    public void setDLContainerView(final DLContainerView dlcView) {

        // A null view is ignored, and the frame keeps the view it already had.
        if (dlcView == null) {

            // Warning
            _log.log(RapLogLevel.DVLPR_WARNING, "SkewTJFrame.setDLContainerView() received a null DLContainerView. Not good...");

            // Just return
            return;

        } // end of if (dlcView == null)

        // Remove the old listener
        if (_dlContainerView != null) {
            // The listener is taken off the old view, so its add, remove and reorder events no
            // longer rebuild this frame's menus.
            _dlContainerView.removeDLCViewListener(this);
        }

        // Set the new dlcView
        _dlContainerView = dlcView;

        // Register this as a listener to the local view
        if (_dlContainerView != null) {
            _dlContainerView.addDLCViewListener(this);
        }

    } // end of setDLContainerView()


    /**
     * Set the DLTimeController for the animation controller.
     *
     * @param dltcView The DLTimeControllerGUI
     */
    public void setDLTimeControllerView(final DLTimeControllerGUI dltcView) {

        if (dltcView == null) {

            // Warning
            _log.log(RapLogLevel.DVLPR_WARNING,
                             "SkewTJFrame.setDLTimeControllerView() received a null DLTimeControllerGUI. Not good...");

            // Just return
            return;

        } // end of if (dltcView == null)

        // Set the new controller view
        _dlTimeControllerGUI = dltcView;

        // Set the Jam id for the time controller gui
        _dlTimeControllerGUI.setJAMId(getJAMId());

        // A JScrollPane with right-to-left orientation places its vertical scroll bar on the left
        // side.
        _dlTimeControllerGUI.getLayersScrollPane().setComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);

        // Create save tool and listener
        final SaveAnimationTool exportAnimTool = new SaveAnimationTool();
        // The listener only acts on events whose source is this exact SaveAnimationTool, so the
        // listener and the export command must share the one instance built here.
        exportAnimTool.addActionListener(new ExportAnimationActionListener(_dlContainerView.getAnimationController(),
                                                                                 exportAnimTool));

        // Give the animation controller an ExportAnimationCommand to use to export animation images
        _dlTimeControllerGUI.getAnimationControllerGUI().setExportCommand(
                                                                                new ExportAnimationCommand(
                                                                                                                 _dlContainerView.getAnimationController(),
                                                                                                                 exportAnimTool));

    } // end of setDLTimeControllerView()


    /**
     * Set the DLContainerView with the wind staff dataLayerViews.  Only checks for null;
     * a null view is logged and ignored.
     *
     * @param windDLCView the DLContainerView with the vertical wind staffs.
     */
    public void setWindDLContainerView(DLContainerView windDLCView) {

        // A null view is ignored, and the frame keeps the wind view it already had.
        if (windDLCView == null) {

            // Warning
            _log.log(RapLogLevel.DVLPR_WARNING, "SkewTJFrame.setWindDLContainerView() received a null DLContainerView. Not good...");

            // Just return
            return;
        }

        // Set the wind DLC view
        _windContainerView = windDLCView;

    } // end of setWindDLContainerView()


    /**
     * Reinitialize the GUI With a new DLContainer View and Data Layer Time
     * Controller
     */
    public void reinit() {

        // Layout (and reinitialize) the main DLCView.
        _dlContainerView.setBorder(BorderFactory.createLineBorder(Color.gray));


        // We want time controller tree initially expanded
        if (_dlTimeControllerGUI != null) {
            _dlTimeControllerGUI.expandAllTreeNodes();
        }

        // Layout the GUI.
        layoutGUI();

        // Add this frame to the state and cursor managers
        try {
            // A failure to register with the state or cursor managers is logged, and the frame is
            // still built.
            JAMLocator.getJAMLocator().getJAM(getJAMId()).getStateManager().addManagedComponent(this);
            JAMLocator.getJAMLocator().getJAM(getJAMId()).getCursorManager().addManagedComponent(this);
        } catch (final Exception ex) {

            // Log exception
            LoggerUtils.logStackTrace(_log, ex);

        }

        // Init the menu bar
        _menuBar = new JMenuBar();

        final JMenu fileMenu = new JMenu("File");

        final JMenuItem exportImageItem = new JMenuItem("Export Image...");
        exportImageItem.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent e) {

                final ImageExporter exporter = new ImageExporter();
                exporter.exportImage(SkewTJFrame.this);
            }
        });
        fileMenu.add(exportImageItem);

        final JMenuItem printImageItem = new JMenuItem("Print Image...");
        printImageItem.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent e) {

                final ImagePrinter printer = new ImagePrinter();
                printer.printImage(SkewTJFrame.this);
            }
        });
        fileMenu.add(printImageItem);

        fileMenu.addSeparator();

        final JMenuItem closeItem = new JMenuItem("Close");
        closeItem.addActionListener(new ActionListener() {

            public void actionPerformed(final ActionEvent e) {

                SkewTJFrame.this.setVisible(false);
            }
        });
        fileMenu.add(closeItem);

        // Init config menu
        reinitConfigLayersMenu(_configMenu, _dlContainerView);

        // Init delete menu
        reinitDeleteMenu(_deleteMenu, _dlContainerView);

        // Add the menus to the menu bar.  Conditionally add delete menu.
        _menuBar.add(fileMenu);
        _menuBar.add(_configMenu);

        // setDeleteAllowed() also adds the delete menu to the current menu bar, so the menu bar
        // must exist before it is called.
        if (_deleteAllowed) {
            _menuBar.add(_deleteMenu);
        }

        // Set the menu bar
        setJMenuBar(_menuBar);


    } // end of reinit()


    /**
     * Layout the GUI for first display/update as necessary.
     */
    protected void layoutGUI() {

        // Init the zoom tool and add the wind staff dlcview.
        _zoomTool = new SkewTZoomTool(_dlContainerView, getJAMId());
        // The wind staff view is registered with the zoom tool, so both panes zoom together.
        _zoomTool.addDLContainerView(_windContainerView);

        // Set up the tool bar with the buttons
        // Init the JAM item so we can get the animator and dictionary.
        JAM jam = null;
        try {
            jam = JAMLocator.getJAMLocator().getJAM(getJAMId());
            _animTool = new TimeAnimatorTool(jam.getTimeAnimator());
        } catch (final Exception ex) {

            // Log exception and return
            _log.severe("In SkewTJFrame.layoutGUI(), received exception while getting JAM from JAMLocator:" + ex);
            // If the JAM lookup fails, the frame is left without a toolbar or data pane, and
            // _animTool stays null.
            return;

        }

        final ImageDictionary imageDictionary = jam.getImageDictionary();

        _toolBar.setBorderPainted(true);
        _toolBar.setFloatable(false);
        // The toolbar is emptied first, so calling layoutGUI() again does not add the buttons
        // twice.
        _toolBar.removeAll();

        // Add the zoom tool icon
        _toolBar.add(new MouseToolToggleButton(_zoomTool, imageDictionary.getImage("skewt_zoom_in_image"),
                                                     ZOOM_IN_TOOLTIP));

        // Create the zoom reset button
        _zoomOutBtn = new SkewTZoomOutToolbarButton(_dlContainerView,
                                                                        imageDictionary.getImage("skewt_zoom_out_image"), ZOOM_OUT_TOOLTIP);
        // The zoom out button also resets the wind staff view along with the main view.
        _zoomOutBtn.addDLContainerView(_windContainerView);

        // Add the button
        _toolBar.add(_zoomOutBtn);


        final Container cp = getContentPane();
        // Emptied as the toolbar is, so a second layoutGUI() leaves no old data pane over the new one.
        cp.removeAll();
        cp.setLayout(new BorderLayout());

        // Add the time controller gui in the bottom panel
        if (_dlTimeControllerGUI != null) {
            final JPanel bottomPanel = new JPanel();
            bottomPanel.setLayout(new BorderLayout());
            bottomPanel.add(_dlTimeControllerGUI, BorderLayout.CENTER);

            // Add bottom panel to content panel.
            cp.add(bottomPanel, BorderLayout.SOUTH);
        }

        // Add the data pane to the center and the toolbar to the west
        final Component dataPane = getDataPane();
        cp.add(dataPane, BorderLayout.CENTER);
        cp.add(_toolBar, BorderLayout.WEST);

    } // end of layoutGUI()


    /**
     * Return the data pane.
     *
     * @return the component containing the main dlcView  and the win staffs in a horizontal split pane.
     */
    protected Component getDataPane() {

        // Create the split pane with the respective dlcViews.
        final JSplitPane vertSplit = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, true, _dlContainerView, _windContainerView);

        // Give the main view 4/5 of the real estate.
        vertSplit.setDividerLocation(0.8);
        // A proportional location only takes effect once the pane has a size, so it is applied
        // again on the first resize that gives the pane a width.
        vertSplit.addComponentListener(new ComponentAdapter() {
            public void componentResized(final ComponentEvent e) {
                if (vertSplit.getWidth() > 0) {
                    vertSplit.setDividerLocation(0.8);
                    vertSplit.removeComponentListener(this);
                }
            }
        });
        // When the split pane is resized, 80% of the added or removed width goes to the main view.
        // Widening it by 100 pixels gives the main view 80 and the wind staffs 20.
        vertSplit.setResizeWeight(0.8);

        // return the split pane
        return vertSplit;

    } // end of getDataPane()


    /**
     * Reinitialize the config menu based on the provided DLContainer View.
     *
     * @param configMenu The config menu under the menu bar
     * @param dlcView The DLCView
     */
    protected void reinitConfigLayersMenu(final JMenu configMenu,
                                          final DLContainerView dlcView) {

        // Remove all components from the config menu
        configMenu.removeAll();

        // Get the data layer and group config items and add them to the
        // config menu
        final List groups = dlcView.getDataLayerViewGroups();
        final Iterator groupIter = groups.iterator();

        while (groupIter.hasNext()) {

            final DataLayerViewGroup group = (DataLayerViewGroup)groupIter.next();

            // Create config menu item for this group
            final JMenu groupItem = new JMenu(group.getName());
            configMenu.add(groupItem);

            // Get the valid views in this group
            final List views = group.getDataLayerViews(true);
            final Iterator viewIter = views.iterator();

            // For each view in the group, create a config menu item
            while (viewIter.hasNext()) {
                final DataLayerView view = (DataLayerView)viewIter.next();

                try {

                    // Create a config menu item for this view
                    final JMenuItem viewItem = new JMenuItem(view.getDisplayName());
                    // The view is stored on the menu item, so one listener class can find which
                    // view was picked. ConfigActionListener reads it back with the same key.
                    viewItem.putClientProperty(DLVIEW_PROPERTY, view); // Attach
                    // view
                    // to
                    // menu
                    // item
                    viewItem.addActionListener(new ConfigActionListener());

                    // Add the view menu item to the group menu item
                    groupItem.add(viewItem);

                } catch (final Exception e) {
                    // A view whose menu item cannot be built is left out, and the rest of the menu
                    // is still built.
                    System.out.println("JViz error");
                }
            }

        }

        // Repeate the process above for groupless data layer view
        final JMenu otherItem = new JMenu("Other");
        configMenu.add(otherItem);
        final Iterator viewIter = dlcView.getGrouplessDataLayerViews().iterator();

        while (viewIter.hasNext()) {
            final DataLayerView view = (DataLayerView)viewIter.next();

            try {
                // Create a config menu item for this view
                final JMenuItem viewItem = new JMenuItem(view.getDataLayer().getDisplayName());
                viewItem.putClientProperty(DLVIEW_PROPERTY, view); // Attach
                // view to
                // menu item
                viewItem.addActionListener(new ConfigActionListener());

                // Add the view menu item to the "other" group menu item
                otherItem.add(viewItem);

            } catch (final Exception e) {
                System.out.println("SkewTJFrame error adding DataLayer configs to Other menu.");

            }
        }

        // Add a menu item for configuring the time controller
        final JMenuItem timeConfigItem = new JMenuItem(CONFIG_TIME_MENU);

        timeConfigItem.addActionListener(new ActionListener() {

            public void actionPerformed(final ActionEvent e) {

                // _animTool is read when the item is clicked, not when the menu is built, so each
                // click uses the tool from the most recent layoutGUI().
                final JFrame configFrame = _animTool.getConfigFrame();
                configFrame.pack();
                configFrame.setVisible(true);

            } // End of actionPerformed
        });

        // Add time configuration item
        configMenu.addSeparator();
        configMenu.add(timeConfigItem);


    } // end of reinitConfigLayersMenu()

    /**
     * Set whether or not deleting the DataLayerViews is allowed.  Defaults to false.
     * If setting to true, the delete menu will be created. If set to false, the delete menu will
     * be empty and removed from the menu bar.
     * @param deleteAllowed the deleteAllowed to set
     */
    public void setDeleteAllowed(final boolean deleteAllowed) {

        _deleteAllowed = deleteAllowed;

        if (!_deleteAllowed) {

            // Once the menu bar is built, the delete menu is only ever attached to it when it is
            // non-null.
            if (_deleteMenu != null) {

                // Remove all menu items
                _deleteMenu.removeAll();

                // Remove whole menu
                _menuBar.remove(_deleteMenu);
            }
            // Dropping the menu means a later setDeleteAllowed(true) builds a new one and adds it
            // to the current menu bar.
            _deleteMenu = null;

        } // end of if (!_deleteAllowed)
        else {

            // Create the delete menu if it doesn't already exist
            if (_deleteMenu == null) {

                // Create the menu
                _deleteMenu = new JMenu(DELETE_MENU);

                // Add it to the menu bar
                _menuBar.add(_deleteMenu);


            } // end of if (_deleteMenu == null)

            // Populate the menu
            reinitDeleteMenu(_deleteMenu, _dlContainerView);


        } // end of else

    } // end of setDeleteAllowed()


    /**
     * Reinitialize the delete menu based on the provided DLContainer View.
     *
     * @param deleteMenu The delete menu under the menu bar
     * @param dlcView The DLCView
     */
    protected void reinitDeleteMenu(final JMenu deleteMenu,
                                    final DLContainerView dlcView) {

        // This is called from reinit() and from every container event, including while deleting is
        // not allowed and the menu is null.
        if ((deleteMenu == null) || (dlcView == null)) {
            return;
        }

        deleteMenu.removeAll();

        // Get the data layer and group items and add them to the
        // delete menu
        final List groups = dlcView.getDataLayerViewGroups();
        final Iterator groupIter = groups.iterator();

        while (groupIter.hasNext()) {

            final DataLayerViewGroup group = (DataLayerViewGroup)groupIter.next();


            // Create delete menu item for this group
            final JMenu groupItem = new JMenu(group.getName());
            // A group submenu is added even when none of its views can be deleted, so the menu
            // stays enabled whenever a group exists.
            deleteMenu.add(groupItem);

            // Get the valid views in this group
            final List views = group.getDataLayerViews(true);
            final Iterator viewIter = views.iterator();

            // For each deleteable view in the group, create a delete menu item
            while (viewIter.hasNext()) {
                final DataLayerView view = (DataLayerView)viewIter.next();

                if (view.isDeleteable()) {

                    // Create a delete menu item for this view
                    final JMenuItem viewItem = new JMenuItem(view.getDisplayName());
                    viewItem.putClientProperty(DLVIEW_PROPERTY, view); // Attach
                    // view
                    // to
                    // menu
                    // item
                    viewItem.addActionListener(new DeleteActionListener());

                    // Add the view menu item to the group menu item
                    groupItem.add(viewItem);

                } // end of if (view.isDeleteable())


            } // end of while (viewIter.hasNext())


        } // end of while (groupIter.hasNext())


        // Repeate the process above for groupless data layer view

        // Only add separator if thre was at least one group menu already added
        if (deleteMenu.getMenuComponents().length > 0) {
            deleteMenu.addSeparator();
        }

        final Iterator viewIter = dlcView.getGrouplessDataLayerViews().iterator();

        while (viewIter.hasNext()) {
            final DataLayerView view = (DataLayerView)viewIter.next();

            if (view.isDeleteable()) {

                // Create a delete menu item for this view
                final JMenuItem viewItem = new JMenuItem(view.getDataLayer().getDisplayName());
                viewItem.putClientProperty(DLVIEW_PROPERTY, view); // Attach
                // view to
                // menu item
                viewItem.addActionListener(new DeleteActionListener());

                // Add the view menu item directly to the delete menu
                deleteMenu.add(viewItem);

            } // end of if (view.isDeleteable())

        } // end of while (viewIter.hasNext())

        // If there are no menu items, disable the menu
        if (deleteMenu.getMenuComponents().length == 0) {
            deleteMenu.setEnabled(false);
        } else {
            deleteMenu.setEnabled(true);
        }


    } // end of reinitDeleteMenu()


    /**
     * Merge the cached images of the main view, the wind staffs and the time controller
     * into one image per animation frame.
     */
    private Image[] getAnimationImages() {

        // The cached images are used as they stand, and nothing is redrawn here.
        final Image[] dlcViewImages = _dlContainerView.getCachedImages();
        final Image[] windBarbsImages = _windContainerView.getCachedImages();

        // Retrieve time controller image cache
        // Get time controller gui from time controller gui
        Image[] timeControllerImages = new Image[0];
        // With no TimeControllerGUI, the time controller image array stays empty and no frame gets
        // a strip.
        final TimeControllerGUI tcGUI = _dlTimeControllerGUI.getTimeControllerGUI();
        if (null != tcGUI) {
            timeControllerImages = tcGUI.getCachedImages();
        }


        final List mergedImages = new ArrayList();

        // The main view's cache sets the frame count, and the wind and time controller caches are
        // read at the same index. The wind cache must hold at least as many images as the main
        // cache.
        for (int i = 0; i < dlcViewImages.length; i++) {

            final int dlcViewWidth = dlcViewImages[i].getWidth(this);
            final int dlcViewHeight = dlcViewImages[i].getHeight(this);
            final int windBarbsWidth = windBarbsImages[i].getWidth(this);
            int tcGUIHeight = 0;
            // A frame with no matching time controller image gets no strip, and its height stays
            // that of the main view.
            if (timeControllerImages.length > i) {
                tcGUIHeight = timeControllerImages[i].getHeight(_dlTimeControllerGUI);
            }

            // The merged frame puts the wind staffs to the right of the main view and the time
            // controller strip below it. For a 600x500 main image, a 120 pixel wide wind image and
            // a 60 pixel tall strip, the frame is 720x560. The wind image height is not counted,
            // so only its top dlcViewHeight pixels are kept.
            final BufferedImage thisMergedImg = new BufferedImage(dlcViewWidth + windBarbsWidth, dlcViewHeight
                                                                                                        + tcGUIHeight,
                                                                                                                            BufferedImage.TYPE_INT_ARGB);

            Graphics2D tempGraphics = null;

            // get the bufferedImage's graphics object
            try {

                tempGraphics = (Graphics2D)thisMergedImg.getGraphics();
                // A TYPE_INT_ARGB image starts fully transparent, so the frame is filled white
                // before the images are drawn on it.
                tempGraphics.setColor(Color.WHITE);

                tempGraphics.fillRect(0, 0, dlcViewWidth + windBarbsWidth, dlcViewHeight + tcGUIHeight);

                // draw the data image on the buffered image
                tempGraphics.drawImage(dlcViewImages[i], 0, 0, this);

                // draw the wind barbs image
                tempGraphics.drawImage(windBarbsImages[i], dlcViewWidth, 0, this);

                // If the time controller gui is larger than 0 pixels, draw on buffered image
                if (tcGUIHeight > 0) {
                    tempGraphics.drawImage(timeControllerImages[i], 0, dlcViewHeight, this);
                }

                mergedImages.add(thisMergedImg);


            } finally {
                if (null != tempGraphics) {
                    // Each frame's Graphics is disposed even when drawing throws.
                    tempGraphics.dispose();
                }
            }

        } // end of for (int i = 0; i < dlcViewImages.length; i++)

        return (Image[])mergedImages.toArray(new Image[0]);

    } // end of getAnimationImages()

    /*
     * This is required by the DLContainerViewListener interface.  We only care about events where a DataLayerView
     * is added, removed or reorganized.
     */
    /*      
      *(non-Javadoc)
     * @see
     * edu.lorvalix.rap.jade.view.DLContainerViewListener#dataLayerViewAdded(edu
     * .ucar.rap.jade.view.DLContainerViewEvent) */
    public void dataLayerViewAdded(final DLContainerViewEvent e) {

        /*
         * When a data layer view is added/removed to the frame, the Config and
         * Delete menu items need to be updated
         */
        reinitConfigLayersMenu(_configMenu, _dlContainerView);
        // Every add, remove or reorder rebuilds both menus from the container. The delete rebuild
        // has no effect while deleting is not allowed.
        reinitDeleteMenu(_deleteMenu, _dlContainerView);
    }

    /*
     * (non-Javadoc)
     * @see
     *edu.lorvalix.rap.jade.view.DLContainerViewListener#dataLayerViewRemoved(
     * edu.lorvalix.rap.jade.view.DLContainerViewEvent)
     */
    public void dataLayerViewRemoved(final DLContainerViewEvent e) {
        /*
         * When a data layer view is added/removed to the frame, the Config and
         * Delete menu items need to be updated
         */
        reinitConfigLayersMenu(_configMenu, _dlContainerView);
        reinitDeleteMenu(_deleteMenu, _dlContainerView);
    }

    /*
     * (non-Javadoc)
     * @see
     * edu.lorvalix.rap.jade.view.DLContainerViewListener#dataLayerViewsReorganized
     * (edu.lorvalix.rap.jade.view.DLContainerViewEvent)
     */
    public void dataLayerViewsReorganized(final DLContainerViewEvent e) {
        /*
         * When the order of the data layer views is changed, the Config and
         * Delete menus need to be updated
         */
        reinitConfigLayersMenu(_configMenu, _dlContainerView);
        reinitDeleteMenu(_deleteMenu, _dlContainerView);
    }

    /*
     * Group events are ignored.  Requires interface implementation.
     */
    /*
     * (non-Javadoc)
     * @see
     * edu.lorvalix.rap.jade.view.DLContainerViewListener#groupChanged(edu.lorvalix
     * .rap.jade.view.DLContainerViewEvent)
     */
    public void groupChanged(final DLContainerViewEvent e) {

    }

    /*
     * (non-Javadoc)
     * @see
     * edu.lorvalix.rap.jade.view.DLContainerViewListener#groupAdded(edu.lorvalix.rap
     * .jade.view.DLContainerViewEvent)
     */
    public void groupAdded(final DLContainerViewEvent e) {

    }

    /*
     * (non-Javadoc)
     * @see
     * edu.lorvalix.rap.jade.view.DLContainerViewListener#groupsReorganized(edu
     * .ucar.rap.jade.view.DLContainerViewEvent)
     */
    public void groupsReorganized(final DLContainerViewEvent e) {

    }

    /*
     * (non-Javadoc)
     * @see
     * edu.lorvalix.rap.jade.view.DLContainerViewListener#groupRemoved(edu.lorvalix
     * .rap.jade.view.DLContainerViewEvent)
     */
    public void groupRemoved(final DLContainerViewEvent e) {

    }

    /**
     * This command backs the animation controller's export action. It pauses the animation and
     * opens the save tool.
     */
    private class ExportAnimationCommand
                                         extends
                                            JadeCommand {

        private AnimationController _animController;
        private SaveAnimationTool _saveTool;

        public ExportAnimationCommand(final AnimationController animController,
                                      final SaveAnimationTool saveTool) {

            _animController = animController;
            _saveTool = saveTool;

        } // end of ExportAnimationCommand()


        /**
         * Exporting only reads the cached frames, so this command reports that it does not
         * invalidate the cache.
         */
        public boolean isCacheInvalidatingCommand() {

            return false;

        } // end of isCacheInvalidatingCommand()


        /**
         * The animation is paused before the saver is launched, so the frames do not advance while
         * the save is being set up.
         */
        public void execute() {

            _animController.pause();
            _saveTool.launchSaver();

        } // end of execute()

    } // end of inner class

    /**
     * This listener turns the save tool's "Save" action into an animated GIF of the merged frames.
     */
    public class ExportAnimationActionListener
                                         implements
                                            ActionListener { // inner class

        private AnimationController _animController;
        private SaveAnimationTool _saveTool;

        public ExportAnimationActionListener(final AnimationController animController,
                                             final SaveAnimationTool saveTool) {

            _animController = animController;
            _saveTool = saveTool;

        } // end of ExportAnimationActionListener()


        public void actionPerformed(final ActionEvent event) {

            final String command = event.getActionCommand();

            try {

                if (event.getSource() == _saveTool) {

                    // Only the "Save" action from this frame's own save tool builds a GIF. All
                    // other events fall through to the finally block.
                    if (command.equals("Save")) {

                        _animController.pause(); // So we can get the images

                        final Image[] images = getAnimationImages();

                        // An empty main view cache gives an empty array, and the user gets an
                        // error dialog instead of an empty GIF.
                        if (images.length == 0) {

                            SwingConfigSettingUtils.showErrorDialog("No animation images are available");

                        } else {

                            final CreateAnimatedGIFCommand gifCmd = new CreateAnimatedGIFCommand(
                                                                                                           _animController, images,
                                                                                                           _saveTool.getFilePath(),
                                                                                                           _saveTool.asAnimatedGif());
                            // The GIF command is wrapped in a HourGlassCommand and run through the
                            // JAM looked up by this frame's id.
                            JAMLocator.getJAMLocator().getJAM(getJAMId()).executeCommand(new HourGlassCommand(gifCmd));

                        } // end of else

                    } // end of if (command.equals("Save"))

                } // end of if (event.getSource() == _saveTool)

            } catch (Exception ex) {

                // Simple log
                _log.warning("SkewTJFrame.ExportAnimationActionListener could not create animated gif: " + ex);

                // The failure is shown to the user as well as logged, and the finally block still
                // resumes the animation.
                SwingConfigSettingUtils.showErrorDialog("Failed to create animated gif:\n" + ex.getMessage());


            } finally {

                // Resume the time animation controller
                _animController.resume();


            } // end of try/catch/finally

        } // end of actionPerformed()

    } // end of inner class


    /**
     * Inner class for the config action listener to the config menu items
     */
    private class ConfigActionListener implements ActionListener {

        /*
         * (non-Javadoc)
         * @see
         * java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent
         * )
         */
        public void actionPerformed(final ActionEvent e) {

            // Both listener classes read the view from the event source, so an event with no
            // source is ignored.
            if ((e == null) || (e.getSource() == null)) {
                return;
            }

            final JMenuItem menuItem = (JMenuItem)e.getSource();
            final DataLayerView view = (DataLayerView)menuItem.getClientProperty(DLVIEW_PROPERTY);

            if (view != null) {

                // The single config frame is reused, and emptying the box first means only the
                // chosen view's panel is shown.
                _configBox.removeAll();

                // The config frame is created on the first click and kept after that, and later
                // clicks only replace its contents and title.
                if (_configFrame == null) {
                    _configFrame = new JFrame(CONFIG_FRAME_TITLE);
                    _configFrame.getContentPane().setLayout(new FlowLayout());

                    _configBox.setAlignmentX(Component.LEFT_ALIGNMENT);
                    _configFrame.getContentPane().add(_configBox);
                }

                final DataLayer configLayer = view.getDataLayer();
                if (configLayer != null) {
                    _configFrame.setTitle("Data Layer Configuration for "
                                          + view.getDisplayName());
                } else {
                    _configFrame.setTitle(CONFIG_FRAME_TITLE);
                }

                // Retreive the config panel from the data layer config panel
                // factory.
                final DataLayerConfigPanel dlConfigPanel = _dlConfigPanelFactory.createDataLayerConfigPanel(view);

                // If the factory returns no panel, the frame is still shown, empty, under the new
                // title.
                if (null != dlConfigPanel) {

                    dlConfigPanel.setAlignmentX(Component.LEFT_ALIGNMENT);

                    _configBox.add(dlConfigPanel);

                }

                // Revalidate the configBox
                _configBox.revalidate();

                // Pack the config frame and make it visible
                _configFrame.pack();
                _configFrame.setVisible(true);

            } // end of if (view != null)


        } // end of actionPerformed()

    } // end of inner class


    /**
     * Inner class that represents the action listener for the delete menu items.
     */
    private class DeleteActionListener implements ActionListener {

        /*
         * (non-Javadoc)
         * @see
         * java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent
         * )
         */
        public void actionPerformed(final ActionEvent e) {

            if ((e == null) || (e.getSource() == null)) {
                return;
            }

            final JMenuItem menuItem = (JMenuItem)e.getSource();
            final DataLayerView view = (DataLayerView)menuItem.getClientProperty(DLVIEW_PROPERTY);

            // Deletability is checked again when the item is clicked, not only when the menu was
            // built.
            if ((view != null) && view.isDeleteable()) {

                // Get input from user though the decision dialog
                final Object[] options = { "Delete", "Cancel" };
                final int deleteMe = JOptionPane.showOptionDialog(SkewTJFrame.this, "Are you sure you want to delete "
                                                                                          + view.getDisplayName() + "?",
                                                                                          "Confirmation", JOptionPane.YES_NO_OPTION,
                                                                                          JOptionPane.WARNING_MESSAGE, null, options,
                                                                                          options[0]);

                // If deleteMe equals 0 we know the user selected delete. If 1,
                // they chose cancel.
                if (deleteMe == 0) {

                    // First delete the data layer view
                    view.delete();
                    // The view's own delete() runs first, then the container's delete(), and only
                    // after that is the view taken out of the container.
                    _dlContainerView.delete(view);

                    // Now remove from the container view
                    _dlContainerView.removeDataLayerView(view);

                } // end of if (deleteMe == 0)


            } // end of if (view != null) && view.isDeleteable())


        } // end of actionPerformed()

    } // end of inner class

}
