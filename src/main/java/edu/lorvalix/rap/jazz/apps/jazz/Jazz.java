/*
 * Starts and runs a Swing map-display application whose components come from a JAM model. main
 * finds the JAM prototype on the class path and takes a config URL from the command line or a file
 * chooser. loadAndSetJAM tells a Jazz config from a raw JAM file by its leading tag and clears the
 * previous session. It then builds the JAM from the prototype and, for a Jazz file, runs the
 * JazzDirector pipeline in loadJazz before handing the JAM to the base app. init fetches the main
 * DLContainerView and the controllers from the JAM by id, creates the tools and builds the menu
 * bar; layoutGUI reads the director's config to assemble the toolbar, the grid-bag layout and the
 * optional skew-T, overview and dataset panels. Pop-up frames are mostly built on first use, and
 * clear, run at the start of each load, disposes or drops most of them along with the tool and
 * controller references.
 */
package edu.lorvalix.rap.jazz.apps.jazz;

import edu.lorvalix.rap.image.ImageExporter;
import edu.lorvalix.rap.image.ImagePrinter;
import edu.lorvalix.rap.jade.appcore.JAM;
import edu.lorvalix.rap.jade.appcore.JAMLocator;
import edu.lorvalix.rap.jade.appcore.JadeAttribute;
import edu.lorvalix.rap.jade.controller.AltitudeController;
import edu.lorvalix.rap.jade.controller.TimeController;
import edu.lorvalix.rap.jade.controller.XSectController;
import edu.lorvalix.rap.jade.controller.animation.TimeAnimationController;
import edu.lorvalix.rap.jade.controller.command.HourGlassCommand;
import edu.lorvalix.rap.jade.extensions.app.ConfigFrameManager;
import edu.lorvalix.rap.jade.extensions.app.SimpleJadeApp;
import edu.lorvalix.rap.jade.extensions.mdv.view.tool.inspect.MdvInspectTool;
import edu.lorvalix.rap.jade.extensions.menu.MenuCommand;
import edu.lorvalix.rap.jade.extensions.menu.MenuGenerator;
import edu.lorvalix.rap.jade.extensions.menu.MenuGeneratorRegistry;
import edu.lorvalix.rap.jade.extensions.menu.UnLockVisitableMenuGenerator;
import edu.lorvalix.rap.jade.extensions.swing.menu.CompositeMenuMouseListener;
import edu.lorvalix.rap.jade.extensions.swing.menu.DeleteMenuMouseListener;
import edu.lorvalix.rap.jade.extensions.swing.menu.MenuMouseListener;
import edu.lorvalix.rap.jade.extensions.swing.menu.TransferMenuMouseListener;
import edu.lorvalix.rap.jade.extensions.swing.menu.UnLockMenuMouseListener;
import edu.lorvalix.rap.jade.extensions.transfer.menu.TransferMenuGenerator;
import edu.lorvalix.rap.jade.model.DataLayer;
import edu.lorvalix.rap.jade.model.DataLayerAdapter;
import edu.lorvalix.rap.jade.model.DataLayerEvent;
import edu.lorvalix.rap.jade.model.DataLayerListener;
import edu.lorvalix.rap.jade.model.latlon.LonLatAreaDataLayer;
import edu.lorvalix.rap.jade.view.DLContainerView;
import edu.lorvalix.rap.jade.view.DLContainerViewEvent;
import edu.lorvalix.rap.jade.view.DLContainerViewListener;
import edu.lorvalix.rap.jade.view.DataLayerView;
import edu.lorvalix.rap.jade.view.DataLayerViewAdapter;
import edu.lorvalix.rap.jade.view.DataLayerViewEvent;
import edu.lorvalix.rap.jade.view.DataLayerViewGroup;
import edu.lorvalix.rap.jade.view.config.DataLayerConfigPanel;
import edu.lorvalix.rap.jade.view.config.DataLayerConfigPanelFactory;
import edu.lorvalix.rap.jade.view.controller.AvailableTimesGUI;
import edu.lorvalix.rap.jade.view.controller.DLTableGUI;
import edu.lorvalix.rap.jade.view.controller.DLTimeControllerGUI;
import edu.lorvalix.rap.jade.view.controller.JazzAnimControllerButtonBar;
import edu.lorvalix.rap.jade.view.controller.NewAltitudeControllerGUI;
import edu.lorvalix.rap.jade.view.controller.NowBasedTimeControllerConfigPanel;
import edu.lorvalix.rap.jade.view.controller.TimeControllerSelectorGUI;
import edu.lorvalix.rap.jade.view.legend.ColorScaleComboBox;
import edu.lorvalix.rap.jade.view.menu.DefaultMenuGenerator;
import edu.lorvalix.rap.jade.view.skewT.SkewTJFrame;
import edu.lorvalix.rap.jade.view.tool.DataDrivenFrameMouseTool;
import edu.lorvalix.rap.jade.view.tool.DefaultExclusiveToolListener;
import edu.lorvalix.rap.jade.view.tool.MouseTool;
import edu.lorvalix.rap.jade.view.tool.MouseToolToggleButton;
import edu.lorvalix.rap.jade.view.tool.OpenFrameButton;
import edu.lorvalix.rap.jade.view.tool.ToolListener;
import edu.lorvalix.rap.jade.view.tool.animation.TimeAnimatorTool;
import edu.lorvalix.rap.jade.view.tool.field.SwapFieldsToolbarButton;
import edu.lorvalix.rap.jade.view.tool.overview.OverviewFrameVisibilityButton;
import edu.lorvalix.rap.jade.view.tool.overview.OverviewTool;
import edu.lorvalix.rap.jade.view.tool.shuffle.OpenShuffleCommand;
import edu.lorvalix.rap.jade.view.tool.shuffle.ShuffleTool;
import edu.lorvalix.rap.jade.view.tool.virtualSounding.AlwaysActiveVirtualSoundingTool;
import edu.lorvalix.rap.jade.view.tool.xsect.JazzXSectJFrameBuilder;
import edu.lorvalix.rap.jade.view.tool.xsect.XSectFactory;
import edu.lorvalix.rap.jade.view.tool.xsect.XSectJFrame;
import edu.lorvalix.rap.jade.view.tool.xsect.XSectTool;
import edu.lorvalix.rap.jade.view.tool.zoom.NextZoomToolbarButton;
import edu.lorvalix.rap.jade.view.tool.zoom.PanTool;
import edu.lorvalix.rap.jade.view.tool.zoom.PreviousZoomToolbarButton;
import edu.lorvalix.rap.jade.view.tool.zoom.ZoomTool;
import edu.lorvalix.rap.jade.view.tool.zoom.ZoomToolFreeform;
import edu.lorvalix.rap.jade.view.tooltip.ToolTipInfoRenderStrategyOverlapVector;
import edu.lorvalix.rap.jade.view.tooltip.ToolTipInfoSearchStrategyRadialImpl;
import edu.lorvalix.rap.jade.view.widget.DataLayerJTreeTable;
import edu.lorvalix.rap.jade.xform.AreaOfInterest;
import edu.lorvalix.rap.jade.xform.ViewSpaceCoordinator;
import edu.lorvalix.rap.jazz.appcore.JazzConfigImpl;
import edu.lorvalix.rap.jazz.appcore.JazzDirector;
import edu.lorvalix.rap.jazz.extensions.handlers.WindowHandler;
import edu.lorvalix.rap.util.awt.CursorUtils;
import edu.lorvalix.rap.util.awt.InactivityResetTimer;
import edu.lorvalix.rap.util.awt.WindowUtilities;
import edu.lorvalix.rap.util.io.IOUtils;
import edu.lorvalix.rap.util.log.LoggerUtils;
import edu.lorvalix.rap.util.misc.URLUtils;
import edu.lorvalix.rap.util.swing.SwingUtils;
import edu.lorvalix.rap.util.text.TextUtils;
import edu.lorvalix.rap.util.viewConfig.swing.SwingConfigSettingUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Logger;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.RepaintManager;
import javax.swing.SwingConstants;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.swing.tree.TreePath;

import org.jdom.Document;

/**
 * A class providing the entry point and top level management for the jazz app
 *
 */
public class Jazz extends SimpleJadeApp {

    /**
     * Shared by all instances; receives the stack traces logged in init, command failures in
     * MenuActionListener and help-printing failures in main.
     */
    private static final Logger _log = Logger
            .getLogger(Jazz.class.getName());
    
	/**
	 * Passed as the app_xmlVersion argument to every loadConfiguration and loadAndSetJAM call, and
	 * folded into FRAME_TITLE below.
	 */
	public static final String APP_VERSION = "1.4.0";

    public static final String FRAME_TITLE = "Jazz " + APP_VERSION;

    /**
     * Main frame size given to doOneTimeInit in main; the available datasets frame reuses the
     * width and is placed at y = DEFAULT_FRAME_HEIGHT, just under a main frame of default size
     * sitting at the screen origin.
     */
    public static final int DEFAULT_FRAME_WIDTH  = 840;
    public static final int DEFAULT_FRAME_HEIGHT = 650;
    /**
     * Height first set on the available datasets frame, together with DEFAULT_FRAME_WIDTH, before
     * pack() runs on it.
     */
    public static final int AVAILABLE_DATASETS_DEFAULT_FRAME_HEIGHT = 200;
    public static final int POPUP_FRAME_WIDTH = 500;

    // ID Constants
    public static final String DEFAULT_XSECT_CONTROLLER_ID      = "xsect_controller";
    /**
     * Ids looked up in the JAM during init: the DLContainerView, time and altitude controllers are
     * required and a missing one raises IllegalStateException, while the time animation controller
     * is optional and is created here when absent.
     */
    public static final String DEFAULT_TIME_CONTROLLER_ID       = "time_controller";
    public static final String DEFAULT_DLCONTAINERVIEW_ID       = "dlc_view";
    public static final String DEFAULT_ALTITUDE_CONTROLLER_ID   = "altitude_controller";
    public static final String DEFAULT_TIME_ANIM_CONTROLLER_ID  = "time_anim_controller";
    /**
     * Id of the DataLayerConfigPanelFactory that initDLConfigPanelFactory requires; the Configure
     * menu cannot be built without it.
     */
    public static final String DEFAULT_DL_CONFIG_FACTORY_ID     = "dl_config_factory";

    /**
     * Optional JAM ids for the cross-section pieces; for each one initTools finds missing, it
     * builds a default object or leaves the builder's own setting.
     */
    public static final String XSECT_TOOL_ID        = "xsect_tool";
    public static final String XSECT_JFRAME_BUILDER_ID = "xsect_frame_builder";
    public static final String XSECT_FACTORY_ID   = "xsect_factory";
    public static final String XSECT_DLCV_ID = "xsect_dlcv";

    public static final String XSECT_MENU_TITLE = "Vertical Cross Sections";
    public static final String AVAILABLE_DATASETS_MENU_TITLE = "Available Datasets";
    /**
     * Title of the shared layer configuration frame; ConfigActionListener appends " for " and the
     * view's display name when the view has a data layer.
     */
    public static final String CONFIG_FRAME_TITLE    = "Data Layer Configuration";
    public static final String XSECT_TOOLTIP      = "Vertical Cross-Section - Click in Map to Select, Double-click to End";
    public static final String PAN_TOOLTIP = "Pan";
    public static final String ZOOM_IN_TOOLTIP = "Zoom - Drag in Map to Select";
    public static final String PREV_ZOOM_TOOLTIP = "Back to Previous Zoom";
    public static final String NEXT_ZOOM_TOOLTIP = "Forward to Next Zoom";
    public static final String OVERVIEW_TOOLTIP = "Overview ...";
    public static final String SWAP_FIELDS_TOOLTIP = "Swap Fields";
    public static final String TIME_AND_ANIMATION_TOOLTIP = "Time and Animation Configuration";

    public static final String CONFIG_MENU = "Configure";
    public static final String CONFIG_TIME_MENU = "Time and Animation";
    public static final String CONFIG_LAYER_ORDER_MENU = "Layer Order";

    /**
     * Size handed to JazzXSectJFrameBuilder only when initTools creates the builder itself; a
     * builder taken from the JAM keeps its own size.
     */
    public static final int DEFAULT_XSECT_FRAME_WIDTH = 500;
    public static final int DEFAULT_XSECT_FRAME_HEIGHT = 300;

    // Property to use to mark the DataLayerView on the event source for a
    // config menu item
    public static final String DLVIEW_PROPERTY = "DataLayerView";

    /**
     * Size limits for the color scale combo box placed under the map; the minimum width lets it
     * shrink far below its normal width when space is tight.
     */
    private static final int COLORSCALEGUI_MIN_WIDTH = 10;
    private static final int COLORSCALEGUI_WIDTH = 100;
    private static final int COLORSCALEGUI_HEIGHT = 20;

    // size of toolbar buttons in pixels
    private static final int BUTTON_HEIGHT = 30;
    /**
     * Target size for icon buttons: _setButtonMargins pads each image up to BUTTON_WIDTH by
     * BUTTON_HEIGHT, so buttons with smaller icons line up.
     */
    private static final int BUTTON_WIDTH = 30;

    // Over view related values
    private static final int OVERVIEW_FRAME_WIDTH = 350;
    /**
     * Size applied to the overview frame that the overview visibility button opens.
     */
    private static final int OVERVIEW_FRAME_HEIGHT = 275;

    // Default JAM template
    private static final String JAM_PROTO_PATH = "edu/lorvalix/rap/jazz/apps/jazz/Jazz.xml";
    // ID constants
    private static final String JAZZ_DIRECTOR_ID = "jazz_director";

    // Settings from the jazz config file
    private URL _jazzConfigUrl = null;
    // JAM conmponents
    private URL _jamProtoUrl = null; // JAM prototype being used to instaniate JAM.

    // The file choser used to open new Jazz config files
    private JFileChooser _configFileChooser = null;

    // A DataLayerConfigPanelFactory used for creating configuration panels as
    // needed
    private DataLayerConfigPanelFactory _dlConfigPanelFactory = null;

    // The main configuration frame for the app
    private JFrame _configFrame = null;

    // The configure menu
    private JMenu _configMenu = null;

    // The animation tool
    private TimeAnimatorTool _animTool = null;

    /**
     * Tool fields are created in initTools, used by layoutGUI for toolbar buttons and the
     * exclusive tool group, and nulled by clear.
     */
    private ZoomTool _zoomTool = null;

    private XSectTool _xsectTool = null;

    private ShuffleTool _shuffle = null;

    private PanTool _panTool = null;

    /**
     * Renders _printPanel to an image file from the File menu; one exporter serves the whole
     * session.
     */
    private ImageExporter _imageExporter = new ImageExporter();
    /**
     * Holds only the map view and the color scale under it, so export and print capture those two
     * and leave out the toolbar, altitude and time controls.
     */
    JPanel _printPanel = null;

    // *****************************
    // Jade Model and View Objects *
    // *****************************

    private DLContainerView     _dlContainerView     = null;
    /**
     * Filled by init from the JAM; layoutGUI and the listeners below read them and expect them to
     * be non-null until clear runs.
     */
    private TimeController       _timeController        = null;
    private AltitudeController _altController = null;
    private TimeAnimationController _timeAnimController    = null;
    private XSectController _xsectController = null;
    /**
     * Either built in initTools or taken from the JAM; the Vertical Cross Sections pop-up and
     * clear both use it.
     */
    private JazzXSectJFrameBuilder   _xsectJFrameBuilder     = null;
    private NewAltitudeControllerGUI _altControllerGUI     = null;
    /**
     * The frame is built on first use of the Available Datasets item around
     * _availableDatasetsJPanel, which layoutGUI fills only when that dialog is enabled in the
     * config.
     */
    private JFrame _availableDatasetsJFrame = null;
    private JPanel _availableDatasetsJPanel = null;
    private JToolBar _toolBar;
    /**
     * Owns the overview frame; clear hides that frame and then clears and drops the button.
     */
    private OverviewFrameVisibilityButton _overviewButton;
    private MdvInspectTool _inspectTool;
   	/**
   	 * Built once in initTools and shown both from the Configure menu and from the optional toolbar
   	 * button.
   	 */
   	private JFrame		_timeConfigFrame;
   	private NowBasedTimeControllerConfigPanel _timeConfigPanel;
    private ColorScaleComboBox _colorscaleGUIComboBox;
    /**
     * Set in layoutGUI when skew-T is enabled, or lazily by openSkewTFrame; clear disposes it.
     */
    private SkewTJFrame _skewTJFrame = null;
    private AlwaysActiveVirtualSoundingTool _virtSoundingTool = null;
    /**
     * Height shared by the skew-T frames built in layoutGUI and in openSkewTFrame.
     */
    private int _subwindowHeight = 420;

    // JAM ids of frame related objects
    private static final String WINDOW_HANDLER_ID = "window_handler";
    /**
     * JAM ids of views used without a null check: layoutGUI always reads the overview view, and
     * the skew-T and wind staff views when skew-T is enabled or the pop-up is opened.
     */
    private static final String OVERVIEW_DLCV = "overview_dlcv";
    private static final String SKEWT_DLCV = "skewT_dlcv";
    private static final String WINDSTAFFS_DLCV = "windStaffs_dlcv";

    // File chooser used to pick the config file at startup
    private static JFileChooser _fileChooser = new JFileChooser();

    /**
     * The layer list GUI and its frame are built on the first Layer List click and reused after
     * that; clear drops both so a reload rebuilds them.
     */
    private JFrame _layerListFrame = null;
    private DLTimeControllerGUI _dltcGUI = null;

    /**
     * Same lazy pattern for the Grid Table pop-up: built on first use, reused, and released by
     * clear.
     */
    private JFrame _gridTableFrame = null;
    private DLTableGUI _gridTableGUI = null;

    /**
     * A director to handle parsing the xml and constructing the jade objects from it
     */
    private JazzDirector _jazzDirector;

    /**
     *  Initializes the Jadeite app
     */
    protected void init(JAM jam){

        // The base init runs first; every lookup below goes through getJAM().
        super.init(jam);

        // JadeModel objects
        _dlContainerView       = (DLContainerView)
									getJAM().get( DEFAULT_DLCONTAINERVIEW_ID );
    	// Each required component missing from the JAM aborts init with an IllegalStateException
    	// naming the id, before any tool or menu exists.
    	if ( _dlContainerView == null )
      		throw new IllegalStateException("Could not locate DLContainerView " +
                    "with id of '" + DEFAULT_DLCONTAINERVIEW_ID + "'");
        _timeController         = (TimeController)
                                getJAM().get(DEFAULT_TIME_CONTROLLER_ID);
        if ( _timeController == null )
            throw new IllegalStateException("Could not locate TimeController " +
                    "with id of '" + DEFAULT_TIME_CONTROLLER_ID + "'");
        _altController = (AltitudeController)
                                getJAM().get(DEFAULT_ALTITUDE_CONTROLLER_ID);
        if ( _altController == null )
            throw new IllegalStateException("Could not locate AltitudeController" +
                    " with id of '" + DEFAULT_ALTITUDE_CONTROLLER_ID + "'");
        // The altitude controller starts by targeting only the view's DLContainer without visiting
        // its targets; layoutGUI later turns visiting on and calls syncTargets once the whole view
        // is assembled.
        _altController.setVisitTargets(false);
        _altController.addTarget(_dlContainerView.getDLContainer());
    	// createAltitudeGUI is the hook a subclass can override to supply another altitude GUI;
    	// the result is stored for layoutGUI to place and to enable or disable.
    	_altControllerGUI = createAltitudeGUI( _altController );

    	//--------------------------
    	// Instantiate the tools
    	//--------------------------
        initXSect();
        initTools();

        //---------------------------
        // Set the initial JAM state
        //---------------------------

        try {
            // The frame is registered with the JAM's state manager and cursor manager, both
            // reached by looking the JAM up through the locator by its id; a failure is only
            // logged, so init still goes on to build the menu bar.
            JAMLocator.getJAMLocator().getJAM( getJAM().getId() )
                    .getStateManager().addManagedComponent( getFrame() );
            JAMLocator.getJAMLocator().getJAM( getJAM().getId() )
                    .getCursorManager().addManagedComponent( getFrame() );
        } catch (Exception ex) {
		    LoggerUtils.logStackTrace(_log, ex);
        }

        //---------------------------
        // Build the menu bar
        //---------------------------
        getFrame().setJMenuBar(initMenuBar());

    }

    /**
     * Requires an XSectController under DEFAULT_XSECT_CONTROLLER_ID and stores it; when the JAM
     * has none it throws IllegalStateException, so init stops.
     */
    protected void initXSect() {

        // Initialize the XSectController
        if(getJAM().get(DEFAULT_XSECT_CONTROLLER_ID) != null) {
            // The JAM is queried twice, once to test and once to fetch; both calls use the same
            // id.
            _xsectController = (XSectController)
                getJAM().get(DEFAULT_XSECT_CONTROLLER_ID);
        } else
            throw new IllegalStateException("Could not locate " +
                "XSectController with id of '" +
                DEFAULT_XSECT_CONTROLLER_ID + 
                "', making a default instance");

    }

    // Create the tools and register their controllers
    protected void initTools() {

        getClass().getClassLoader();

        //--------------------------
        // Shuffle tool
        //--------------------------

        _shuffle = new ShuffleTool(_dlContainerView, getFrame(), getJAM().getId());

        //--------------------------
        // Zoom tools
        //--------------------------
        
        _zoomTool = new ZoomToolFreeform(_dlContainerView,
				getJAM().getId());
        // The zoom tool is made active as soon as it exists; layoutGUI activates it again after
        // the toolbar is rebuilt.
        _zoomTool.setActive(true);

        //--------------------------------------------------------------------
        // The XSect tool
        // If there is an XSectJFrameBuilder instantiated
        // in the Jam, we want to use that. Otherwise, we should instantiate
        // one ourselves. The same logic applies to the XSectTool. perhaps
        // we should generalize this a little bit.
        //--------------------------------------------------------------------

		// Create an xsect jframe builder
		if( getJAM().get( XSECT_JFRAME_BUILDER_ID ) == null )
		{
			// Taken only when the JAM supplies no builder: the builder gets the JAM's altitude
			// controller (the same id init used), the XSectController from initXSect, a factory
			// and, if configured, a cross-section view. A builder supplied by the JAM is used as
			// it stands, and none of these setters run on it.
			_xsectJFrameBuilder = new JazzXSectJFrameBuilder(_dlContainerView,
					DEFAULT_XSECT_FRAME_WIDTH,
					DEFAULT_XSECT_FRAME_HEIGHT,
					getJAM().getId() );
			_xsectJFrameBuilder.setAltitudeController(
					(AltitudeController)getJAM().get(
							DEFAULT_ALTITUDE_CONTROLLER_ID));
			_xsectJFrameBuilder.setXSectController(_xsectController);
                        // A factory configured in the JAM wins; otherwise a plain XSectFactory is
                        // made.
                        XSectFactory xsect_factory;
                        // check if init file configured this factory
                        if(getJAM().get( XSECT_FACTORY_ID ) == null) {
                            xsect_factory = new XSectFactory();
                        } else {
                            xsect_factory = (XSectFactory) getJAM().get(XSECT_FACTORY_ID);
                        }
                        _xsectJFrameBuilder.setXSectFactory(xsect_factory);
			
			// check if init file configured this dlcv
			if ( getJAM().get( XSECT_DLCV_ID ) != null )
			{
				// Only set when the JAM has this view; otherwise the builder keeps whatever view
				// it uses by default.
				DLContainerView xsect_dlcv = (DLContainerView)
						getJAM().get( XSECT_DLCV_ID );
				_xsectJFrameBuilder.setXSectDLContainerView( xsect_dlcv );
			}
		} else
		{
			// The cast assumes the JAM object under this id is a JazzXSectJFrameBuilder; any other
			// type raises ClassCastException here.
			_xsectJFrameBuilder = (JazzXSectJFrameBuilder) getJAM().get(
					XSECT_JFRAME_BUILDER_ID );
		}

		// Create or wire up the xsect tool
		if ( getJAM().get( XSECT_TOOL_ID ) == null )
        {
			// A new tool is tied to the main view, the builder chosen above and the JAM id.
			_xsectTool = new XSectTool(_dlContainerView,
                                       _xsectJFrameBuilder,
									   getJAM().getId() );    		
        }
		else
        {
			_xsectTool = (XSectTool) getJAM().get( XSECT_TOOL_ID );

			// A tool from the JAM that has no parent view yet is wired to the main view and
			// builder; one that already has a parent is left as configured.
			if ( _xsectTool.getParentView() == null )
			{
				_xsectTool.setParentViews(new DLContainerView[] {_dlContainerView});
				_xsectTool.init(_dlContainerView, _xsectJFrameBuilder, getJAM().getId() );
			}
        }
        // Sticky, like the pan tool below, so the tool stays selected between uses.
        _xsectTool.setSticky(true);

        //--------------------------
        // Animation tool
        //--------------------------

        // TimeAnimationController is configured by config file, and set on jam as default
        // Jazz must set its timecontroller controller.
        TimeAnimationController time_anim_controller;
        // An animation controller configured in the JAM is reused; otherwise a fresh one is
        // created.
        if ( getJAM().get( DEFAULT_TIME_ANIM_CONTROLLER_ID ) == null)
        {
            time_anim_controller = new TimeAnimationController();
        }
        else
        {
            time_anim_controller = (TimeAnimationController)
                                        getJAM().get( DEFAULT_TIME_ANIM_CONTROLLER_ID );
        }

        // Links the chosen controller to _timeController. The check that follows then requires it
        // to be the very object the JAM returns from getTimeAnimator(). The toolbar button bar and
        // the skew-T time GUI read the JAM's animator while the time config panel and the
        // available-times GUI use _timeAnimController, so a mismatch stops init with a
        // RuntimeException.
        setTimeAnimationController(time_anim_controller);

        // ensure that the default TimeAnimationController in the JAM, is the same as this class's instance.
        if(_timeAnimController != getJAM().getTimeAnimator())
             throw new RuntimeException("TimeAnimationController configured with id " + DEFAULT_TIME_ANIM_CONTROLLER_ID +
                                  " is not the default TimeAnimationController configured on the JAM with id " +
                                  getJAM().getTimeAnimator().getId());
        
        // The animation tool drives the same controller that was just checked against the JAM.
        _animTool = new TimeAnimatorTool( _timeAnimController );

        //--------------------------
        // Pan tool
        //--------------------------

        _panTool = new PanTool( _dlContainerView, getJAM().getId() );
        // Sticky, so panning stays selected until another exclusive tool is chosen.
        _panTool.setSticky(true);

        // The pan tool uses a custom cursor, which is built through
        // the CursorUtils class.
        Image pan_cursor = getJAM().getImageDictionary().getImage( "pan_cursor" );
        // The cursor image comes from the JAM's image dictionary under the "pan_cursor" key, and
        // the Point passed along is the cursor's hot spot.
        _panTool.setActiveCursor(CursorUtils.getCustomCursor(getFrame(),
                                                            pan_cursor,
                                                            new Point(10,9),
                                                            "Pan Cursor"));
        
        // ---------------------------
        // Time & Animation Config
        // ---------------------------
		_timeConfigPanel =
				new NowBasedTimeControllerConfigPanel();
		// The panel and its frame are built once per init; the frame is packed around the panel
		// and fixed in size, and later openings just make it visible again.
		_timeConfigPanel.setAnimationController(_timeAnimController);
		_timeConfigFrame = new JFrame("Configure Time and Animation");
		_timeConfigFrame.add(_timeConfigPanel);
		_timeConfigFrame.pack();
		_timeConfigFrame.setResizable(false);
    }


    
    /**
     * Precondition: _timeController must already be set, as init does before initTools; the
     * controller passed in replaces the current one and gets that time controller.
     */
    protected void setTimeAnimationController(TimeAnimationController cont)
    {
    	_timeAnimController = cont;
    	_timeAnimController.setTimeController( _timeController );    	
    }

    /**
     * Build and show up the GUI
     */
    protected void layoutGUI() {

        // Needs _jazzDirector, which loadAndSetJAM sets for a Jazz file; the background colour,
        // optional tools and dialogs all come from this config.
        JazzConfigImpl config = _jazzDirector.getConfig();
    	
        // ---------------------------
        // DataLayerContainerView
        // ---------------------------

		// Initialize existing objects for plotting spaces / views if not already done
        if (_dlContainerView == null)
          super.init(this.getJAM());

        JPanel top_panel = new JPanel();
        top_panel.setLayout(new BorderLayout());

        // The tooltip strategies set below control how the map finds and draws values under the
        // cursor.
        DLContainerView dlcv = _dlContainerView;
        dlcv.setBorder(BorderFactory.createLineBorder(Color.gray));
        dlcv.setToolTipSearchStrategy(
                        new ToolTipInfoSearchStrategyRadialImpl(10));
        dlcv.setToolTipRenderStrategy(
                        new ToolTipInfoRenderStrategyOverlapVector());

        // Attach the altitude controller to the entire DLCView
        // TODO: Encapsulate targets better
        // TODO: Abstract this for other DLCViews that might plug in
        _altController.setVisitTargets(true);
        // From here on the altitude controller visits its targets, and syncTargets brings them up
        // to date with the finished view.
        _altController.syncTargets();

        // The empty border adds a gap above the altitude GUI and a thin margin on its other sides.
        _altControllerGUI.setBorder(BorderFactory.createEmptyBorder(10, 2, 2, 2));

        // Listener to respond to DataLayerView visibility changes
        DataLayerViewAdapter altControlViewListener = new DataLayerViewAdapter() {
            // Rule: altitude control is enabled exactly when at least one visible view shows a
            // layer that is not 2D. With a visible 2D layer and a hidden 3D layer, the loop finds
            // no match and the control is disabled. The event is never read, so callers may pass
            // null.
            @Override
            public void dataLayerViewVisibilityChanged(DataLayerViewEvent e) {
                boolean has3DField = false;
                for (DataLayerView view : _dlContainerView.getDataLayerViews()) {
                    if (view.isVisible() && !view.getDataLayer().is2D()) {
                        _altControllerGUI.getAltitudeController().setEnabled(true);
                        has3DField = true;
                        break;
                    }
                }
                if (! has3DField) {
                    _altControllerGUI.getAltitudeController().setEnabled(false);
                }
            }
        };

        // Listener to respond to DataLayer status changes
        DataLayerListener altControlLayerListener = new DataLayerAdapter() {
            // A layer status change may change whether a 3D field is shown, so the visibility scan
            // is run again with a null event.
            @Override
            public void statusChanged(DataLayerEvent e) {
                // Reuse our existing view listener logic
                altControlViewListener.dataLayerViewVisibilityChanged(null);
            }
        };

        // Add our listeners
        for (DataLayerView view : _dlContainerView.getDataLayerViews()) {
            // Only views present at this point get both listeners; each view's own DataLayer gets
            // the status listener.
            view.addDataLayerViewListener(altControlViewListener);
            view.getDataLayer().addDataLayerListener(altControlLayerListener);
        }

        // Only one of the tools in this handler is active at a time
		DefaultExclusiveToolListener persistent_zoom_handler = new DefaultExclusiveToolListener();
        // The inspect tool joins this group further down, so zoom, pan, cross-section and inspect
        // are the mutually exclusive map tools.
        persistent_zoom_handler.add(_zoomTool);
        persistent_zoom_handler.add(_panTool);
        persistent_zoom_handler.add(_xsectTool);

        // Create, populate and add the tool bar to JAdeiteFrame content pane

        _toolBar = new JToolBar(SwingConstants.HORIZONTAL);
        // A fixed, bordered toolbar; it is placed into the grid-bag panel below rather than docked
        // to the frame.
        _toolBar.setFloatable(false);
        _toolBar.setBorderPainted(true);

		// Add the zoom buttons
		Image zoom_in_image = getJAM().getImageDictionary().getImage( "zoom_in_image" );
		// Toolbar order from left: zoom, previous zoom, next zoom; cross-section; pan; inspect;
		// optional virtual sounding; configured tools; overview; optional swap fields; optional
		// time config. Each icon comes from the JAM image dictionary by key.
		MouseToolToggleButton zoom_in_button = new MouseToolToggleButton(
				_zoomTool, zoom_in_image, ZOOM_IN_TOOLTIP );
		// Pads the button so its icon sits centred in a BUTTON_WIDTH by BUTTON_HEIGHT area.
		_setButtonMargins( zoom_in_button, zoom_in_image );
		_toolBar.add(zoom_in_button);
		Image zoom_out_image = getJAM().getImageDictionary().getImage( "prev_zoom_image" );
		PreviousZoomToolbarButton zoom_out_button = new PreviousZoomToolbarButton(
				_zoomTool, zoom_out_image, PREV_ZOOM_TOOLTIP);
		_setButtonMargins( zoom_out_button, zoom_out_image );
		_toolBar.add(zoom_out_button);
		Image next_zoom_image = getJAM().getImageDictionary().getImage( "next_zoom_image" );
		NextZoomToolbarButton next_zoom_button = new NextZoomToolbarButton(
				_zoomTool, next_zoom_image, NEXT_ZOOM_TOOLTIP);
		_setButtonMargins( next_zoom_button, next_zoom_image );
		_toolBar.add(next_zoom_button);
		_toolBar.addSeparator();

		// Add the xsect button
		XSectToolListener windowMouseToolListener = new XSectToolListener();
		// The listener switches the window tools it holds to the opposite of the cross-section
		// tool's active state; the virtual sounding tool is added to it below when skew-T is
		// enabled.
		_xsectTool.addToolListener(windowMouseToolListener);
		Image xsect_image = getJAM().getImageDictionary().getImage( "xsect_image" );
		MouseToolToggleButton xsect_button = new MouseToolToggleButton(
				_xsectTool, xsect_image, XSECT_TOOLTIP);
		_setButtonMargins( xsect_button, xsect_image );
		_toolBar.add(xsect_button);
		_toolBar.addSeparator();

		// Add the pan button
		Image pan_image = getJAM().getImageDictionary().getImage( "pan_image" );
		MouseToolToggleButton pan_button = new MouseToolToggleButton(
				_panTool, pan_image, PAN_TOOLTIP);
		_setButtonMargins( pan_button, pan_image );
		_toolBar.add(pan_button	);
		_toolBar.addSeparator();

		// Add inspect button
		_inspectTool = new MdvInspectTool(_dlContainerView,
                        getJAM().getId(), false, true );
                // Values in the inspect readout carry unit labels.
                _inspectTool.setShowUnitLabels(true);
		persistent_zoom_handler.add(_inspectTool);
		Image inspect_image = getJAM().getImageDictionary().getImage( "info_image" );
		AbstractButton inspect_button =
				new MouseToolToggleButton(_inspectTool, inspect_image, "Inspect Grid Values");
		_setButtonMargins(inspect_button, inspect_image);
		_toolBar.add(inspect_button);

                //----------------------------------------------
                // Set the background color (from configuration)
                //----------------------------------------------
                config.getDLContainerView().setBackground(config.getBackgroundColor());
                // also set xsect background
                ((DLContainerView)getJAM().get(XSECT_DLCV_ID)).setBackground(config.getBackgroundColor());
                
                // Skew-T support needs the skew-T and wind staff views plus a
                // "virtualSoundingTool" object in the JAM.
                if(config.isSkewTEnabled()) {
                    // the skew T frame and the button that toggles it
                    DLContainerView skewTView = (DLContainerView) getJAM().get(SKEWT_DLCV);
                    DLContainerView windStaffsView = (DLContainerView)getJAM().get(WINDSTAFFS_DLCV);

                    skewTView.setBackground(Color.white);
                    windStaffsView.setBackground(Color.white);
                    // its time controls carry the Save (animated GIF) of the soundings
                    DLTimeControllerGUI skewTTimeGUI = new DLTimeControllerGUI(_timeController);
                    skewTTimeGUI.setAnimationController(getJAM().getTimeAnimator());
                    _skewTJFrame = new SkewTJFrame(skewTView, windStaffsView, skewTTimeGUI, getJAM().getJAMId());
                    _skewTJFrame.setDeleteAllowed(true);
                    // The frame is 500 wide and _subwindowHeight tall, and may be deleted by the
                    // user.
                    _skewTJFrame.setSize(500, _subwindowHeight);
                    // The tool is enabled and activated right away and registered with the
                    // cross-section listener, so it is switched off whenever cross-section drawing
                    // is active.
                    _virtSoundingTool = (AlwaysActiveVirtualSoundingTool)
                            getJAM().get("virtualSoundingTool");

                    _virtSoundingTool.setEnabled(true);
                    _virtSoundingTool.setActive(true);
                    windowMouseToolListener.addWindowTool(_virtSoundingTool);
                    if ( _virtSoundingTool != null ) {
                        // The tool is pointed at the sounding frame, and a FrameVisibilityButton
                        // wrapping the same frame goes on the toolbar to show or hide it.
                        _virtSoundingTool.setFrame(_skewTJFrame);
                        Image virt_sndg_image = getJAM().getImageDictionary().getImage(
                            "virtual_sounding_button_image");
                        AbstractButton virt_sndg_button = new FrameVisibilityButton(
                                getFrame(), _skewTJFrame, new ImageIcon(virt_sndg_image), "Show the virtual sounding");
                        _setButtonMargins(virt_sndg_button, virt_sndg_image);
                        this._toolBar.add(virt_sndg_button);
                    }
                }
                                
                // Each configured tool id adds one button; ids whose tool is null are skipped. A
                // configured button is used as given; otherwise the icon is looked up in the image
                // dictionary by the tool's toString(), and if none is found a text toggle labelled
                // with that string is made.
                for(String toolId : config.getToolConfig().getToolIds()) {
                    MouseTool tool = config.getToolConfig().getTool(toolId);
                    if(tool == null) continue;
                    
                    AbstractButton button = config.getToolConfig().getButton(toolId);
                    if(button == null) {
                        Image buttonImage = getJAM().getImageDictionary().getImage(tool.toString());
                        if(buttonImage != null) {
                            button = new MouseToolToggleButton(tool, buttonImage, tool.toString());
                            _setButtonMargins(button, buttonImage);
                        } else {
                            button = new MouseToolToggleButton(tool, tool.toString(), (Action)null);
                        }
                    }
                    _toolBar.add(button);
                }

                // Add a visibility button for the overview frame
		DLContainerView overview_dlcv = (DLContainerView) getJAM().get( OVERVIEW_DLCV );
        // The area layer is fetched by id and must be one of the overview view's layers, because
        // its view is moved to the top just below.
        LonLatAreaDataLayer area_layer = (LonLatAreaDataLayer) getJAM().get( "lat_lon_area_layer" );
		// The button owns the overview frame, which shows the overview view on a white background
		// at the overview size.
		_overviewButton = new OverviewFrameVisibilityButton( overview_dlcv );
		overview_dlcv.setBackground( Color.white );
		_overviewButton.getOverviewFrame().setSize( OVERVIEW_FRAME_WIDTH, OVERVIEW_FRAME_HEIGHT );
        // the config's maps, under the view box
        for (DataLayer map_layer : config.getMapMenuGroup().getDataLayers()) {
            // Each map layer is added to the overview container and its view made visible; moving
            // the area layer's view to the top afterwards keeps it drawn above every map.
            overview_dlcv.getDLContainer().addDataLayer( map_layer );
            overview_dlcv.getDataLayerView( map_layer ).setVisible( true );
        }
        overview_dlcv.moveDataLayerViewToTop( overview_dlcv.getDataLayerView( area_layer ) );

                // The overview tool is built on the overview view, the area layer and the main
                // view, and is made active at once so it works without a toolbar selection.
                OverviewTool overview_pan_tool =
                        new OverviewTool( overview_dlcv, getJAM().getId(),
                        area_layer, _dlContainerView );
                overview_pan_tool.setActive( true );

		Image overview_image = getJAM().getImageDictionary().getImage("overview_image");
		_overviewButton.setIcon(  new ImageIcon(overview_image) );
		// Clearing the text leaves an icon-only button matching the other toolbar buttons.
		_overviewButton.setText( "" );
                _overviewButton.setToolTipText( OVERVIEW_TOOLTIP  );
		_setButtonMargins( _overviewButton, overview_image );
		_toolBar.add(_overviewButton);				
				
		_toolBar.addSeparator();


        // Set up Swap Fields Button
        if(config.isSwapFieldsToolEnabled())
        {
            // The button works on the config's gridded exclusive group of views.
            Image swap_fields_image = getJAM().getImageDictionary().getImage( "swap_fields_image" );
            DataLayerViewGroup dlvg = config.getGriddedExclusiveGroup();
            SwapFieldsToolbarButton swap_fields_button = 
		new SwapFieldsToolbarButton ( dlvg, swap_fields_image, SWAP_FIELDS_TOOLTIP);	
	    _setButtonMargins( swap_fields_button, swap_fields_image );
	    _toolBar.add (swap_fields_button );				
        }

        _toolBar.addSeparator();

        // If this time configuration fram is enabled add a button
        // to open it.
        if (config.isTimeAndAnimationToolEnabled())
        {
            // Opens the frame built in initTools, which also backs the Configure > Time and
            // Animation item.
            Image time_and_animation_image = getJAM().getImageDictionary().getImage( "time_and_animation_image" );
            config.getGriddedExclusiveGroup();
            OpenFrameButton time_and_animation_button =
            		new OpenFrameButton(_timeConfigFrame, time_and_animation_image, TIME_AND_ANIMATION_TOOLTIP);
            _setButtonMargins( time_and_animation_button, time_and_animation_image );
            _toolBar.add (time_and_animation_button );
        }
        _toolBar.addSeparator();
        
        // ADD COLOR SCALE COMBO BOX GUI
        _colorscaleGUIComboBox = new ColorScaleComboBox(_dlContainerView);
        _colorscaleGUIComboBox.setBorder(BorderFactory.createEmptyBorder());
        // The combo box gets its normal size plus a minimum that keeps its height but lets it
        // narrow to COLORSCALEGUI_MIN_WIDTH.
        Dimension currCSGUISize = new Dimension( COLORSCALEGUI_WIDTH, COLORSCALEGUI_HEIGHT );
        _colorscaleGUIComboBox.setSize( currCSGUISize );
        _colorscaleGUIComboBox.setMinimumSize( new Dimension( COLORSCALEGUI_MIN_WIDTH, COLORSCALEGUI_HEIGHT ));
        
        // Add Time Controller GUI
        TimeController tc = (TimeController)getJAM().get(DEFAULT_TIME_CONTROLLER_ID);
        // The selector shows the year with its times.
        TimeControllerSelectorGUI tcsgui = new TimeControllerSelectorGUI(tc);
        tcsgui.setDisplayYear(true);

        // The animation button bar works on the JAM's animator, which initTools confirmed is
        // _timeAnimController.
        JazzAnimControllerButtonBar tacbb = new JazzAnimControllerButtonBar(
                                                getJAM().getTimeAnimator(),
                                                getJAM().getJAMId());
        
        // Add GUI elements for time, time animation , altitude controller to frame panel
        JPanel panel = new JPanel();
        // Grid plan: row 0 holds the toolbar across two columns; row 1 holds the print panel
        // (column 0, weight 1) and the altitude panel (column 1, weight 0); rows 2 and 3 hold the
        // time selector and animation bar across both columns.
        GridBagLayout layout = new GridBagLayout();
        panel.setLayout(layout);
        GridBagConstraints constraints = new GridBagConstraints();
        
        constraints.gridx = 0;
        constraints.gridy = 0;

        // Zero weights keep the toolbar row at its preferred height when the frame grows.
        constraints.weightx = 0.0f;
        constraints.weighty = 0.0f;

        constraints.fill     = GridBagConstraints.BOTH;
        constraints.anchor   = GridBagConstraints.CENTER;
        // The toolbar spans both grid columns so it covers the altitude column too.
        constraints.gridwidth = 2;
        layout.setConstraints(_toolBar, constraints);
        panel.add(_toolBar);

        // Back to one column for the map and the altitude GUI.
        constraints.gridwidth = 1;

        // Add map layer to a panel, so we can get print/export image to start at 0,0 (flush left, top).
        // (gridded data column flush left, flush top)
        _printPanel = new JPanel(new BorderLayout());
        // The map fills the centre and the colour scale sits at the bottom, so printed or exported
        // images show them in that arrangement.
        _printPanel.add(_dlContainerView, BorderLayout.CENTER);
        _printPanel.add(this._colorscaleGUIComboBox, BorderLayout.SOUTH);


        // Weight 1 in both directions makes the map cell take all extra space when the frame is
        // resized.
        constraints.weightx = 1f;
        constraints.weighty = 1f;
        constraints.gridy = 1;
        layout.setConstraints(_printPanel, constraints);
        panel.add(_printPanel);

        // Cells added after this keep their preferred size and do not grow.
        constraints.weightx = 0f;
        constraints.weighty = 0f;

        // altitude GUI goes to the right of the map
        final JPanel altitudePanel = new JPanel(new BorderLayout());

        // the empty spacer panel keeps the altitude GUI aligned with the map
        //    by taking the same height as the color scale below the map.
        final JPanel spacerPanel = new JPanel();
        // The first size uses whatever widths and heights the components report before layout. The
        // resize listener then keeps the spacer as tall as the combo box: if the combo becomes 24
        // pixels high, the spacer becomes 24 high and the altitude GUI ends level with the map's
        // bottom.
        spacerPanel.setPreferredSize(new Dimension(_altControllerGUI.getWidth(), _colorscaleGUIComboBox.getHeight()));
        _colorscaleGUIComboBox.addComponentListener(new ComponentAdapter()  {
            @Override
            public void componentResized(ComponentEvent e) {
                spacerPanel.setPreferredSize(new Dimension(_altControllerGUI.getWidth(), e.getComponent().getHeight()));
            }

        });

        altitudePanel.add(_altControllerGUI, BorderLayout.CENTER);
        altitudePanel.add(spacerPanel, BorderLayout.SOUTH);
        // gridy is still 1, so the altitude panel sits in the same row as the map, one column to
        // the right.
        constraints.gridx = 1;

        layout.setConstraints(altitudePanel, constraints);
        panel.add(altitudePanel);

        // Move time stuff below map layer


        constraints.gridx = 0;
        // Row 2, spanning both columns, under the map and altitude panel.
        constraints.gridy = 2;
        constraints.gridwidth = 2;
        layout.setConstraints( tcsgui, constraints );
        panel.add(tcsgui);

        // Row 3 holds the animation button bar; it keeps the two-column span and zero weights.
        constraints.gridy = 3;
        layout.setConstraints( tacbb, constraints );
        panel.add( tacbb );

        // Add the panel that holds the animation controller button bar and the time
        // display, and the plot area plus altitude controller stuff to frame.
        Container cp = getFrame().getContentPane();

        // but first, remove all previous items from frame, to rebuild
        cp.removeAll();

        // The content pane of a JFrame uses BorderLayout unless changed, so the whole grid-bag
        // panel fills the frame centre.
        cp.add(panel, BorderLayout.CENTER);
        
        //--------------------------------------------------------------------
        // Available DataLayer Selector GUI
        //--------------------------------------------------------------------
        if(config.isAvailableDatasetsDialogEnabled()) {
            // The available datasets panel gets its own selector GUI on the same time controller,
            // so it does not share the selector placed in the main frame.
            TimeControllerSelectorGUI blueDotTimeGUI = new TimeControllerSelectorGUI(tc);
            AvailableTimesGUI adltcgui = new AvailableTimesGUI(tc, blueDotTimeGUI, true, true, true);

            // set the animation controller used by the available times GUI
            adltcgui.setAnimationController(this._timeAnimController);

            //   Set the exclusive group to the one that allows only one item selected at a time.
            DataLayerViewGroup jamGridsExclusiveGroup = (DataLayerViewGroup)
                                                getJAM().get("GRIDS_EXCLUSIVE");
            // Groups are matched by name against the JAM's GRIDS_EXCLUSIVE and FEATURES_MENU
            // objects. If no view group has the grid name, geg stays null and null is passed on.
            // If names repeat, the last matching group wins for both settings.
            String gridsExclusiveGroupName = jamGridsExclusiveGroup.getName();

            // Set the FEATURES group to the one an everything gets included into, if no exclusive group name matches.
            DataLayerViewGroup featuresGroup = (DataLayerViewGroup)
                                                getJAM().get("FEATURES_MENU");
            String featuresGroupName = featuresGroup.getName();

            List<DataLayerViewGroup> groups = _dlContainerView.getDataLayerViewGroups();
            DataLayerViewGroup geg = null;
            for (DataLayerViewGroup group : groups) {
                if (group.getName().equals(gridsExclusiveGroupName)) {
                    geg = group;
                } else if(group.getName().equals(featuresGroupName)) {
                    adltcgui.setFeaturesGroup(group);
                }
            }
            adltcgui.setExclusiveGridGroup(geg);

            // Only the panel is kept here; initAvailableDatasetsItem wraps it in a frame the first
            // time the pop-up is opened.
            this._availableDatasetsJPanel = adltcgui;
        }
        
        
        // The zoom tool starts out as the active exclusive tool each time the layout is built.
        _zoomTool.setActive( true );
        _altControllerGUI.setForeground( Color.black );
        _altControllerGUI.setBackground( Color.white );
    }

    /**
     * Splits the padding needed to reach the button size between opposite sides, giving the odd
     * pixel to top and left. A 24x25 image leaves 6 horizontal and 5 vertical pixels: left 3,
     * right 3, top 3, bottom 2. An image at or above the button size gets zero margins.
     */
    private void _setButtonMargins( AbstractButton button, Image image )
    {
		int missing_height = Math.max( BUTTON_HEIGHT - image.getHeight( null ), 0 );
		int bottom = missing_height / 2;
		int top = missing_height - bottom;
		int missing_width = Math.max( BUTTON_WIDTH - image.getWidth( null ), 0 );
		int right = missing_width / 2;
		int left = missing_width - right;
		button.setMargin(new Insets(top, left, bottom, right));
    }

    /**
     * Overridable factory used by init; the GUI it returns is what layoutGUI places and enables or
     * disables.
     */
    protected NewAltitudeControllerGUI createAltitudeGUI(AltitudeController alt_controller) {
        return new NewAltitudeControllerGUI(alt_controller);
    }
    
	/**
	 * Wires a right-click menu into a tree table: the registry comes from the JAM bucket, and
	 * unlock and transfer generators are registered under the given group and key. A composite
	 * listener sends chosen items to MenuActionListener, which executes the command stored on each
	 * item.
	 */
	private void initMouseMenus(
		String		jtree_table_group,
		String		jtree_table_key,
		DataLayerJTreeTable		jtree_table,
		DLContainerView			dlc_view ) {
		
		// Get the MenuGeneratorRegistry from the bucket
		MenuGeneratorRegistry mg_registry = 
			(MenuGeneratorRegistry)getJAM().getBucket().get(
				"MenuGeneratorRegistry" );

		// One plain MenuGenerator serves both the Configure and Delete listeners.
		MenuGenerator generic_generator = new MenuGenerator();
		
		// The registry returns the registered generator as a general type, so each one is cast
		// back to the class it was registered with.
		UnLockVisitableMenuGenerator unlock_generator =
			(UnLockVisitableMenuGenerator)mg_registry.register(
				jtree_table_group,
				UnLockVisitableMenuGenerator.class,
				jtree_table_key );

                TransferMenuGenerator transferGenerator =
                (TransferMenuGenerator)mg_registry.register(
                jtree_table_group,
                TransferMenuGenerator.class,
                jtree_table_key );
		
		// Listener order fixes the order of the contributions: configure, unlock, transfer (which
		// also gets the view), then delete.
		CompositeMenuMouseListener composite_ml =
				new CompositeMenuMouseListener( new MenuActionListener() );
		composite_ml.addMenuMouseListener( new ConfigureMenuMouseListener(generic_generator));
		composite_ml.addMenuMouseListener( new UnLockMenuMouseListener( unlock_generator )	);
		composite_ml.addMenuMouseListener( new TransferMenuMouseListener( transferGenerator, dlc_view ));
		composite_ml.addMenuMouseListener( new DeleteMenuMouseListener(generic_generator));
		
		// Mouse clicks on the table reach all four listeners through this one composite.
		jtree_table.addMouseListener( composite_ml );
	
	}

    @Override
    protected void afterLoadComplete() {

    }

    /**
     *  Initializes the menu bar for the application
     */
    protected JMenuBar initMenuBar() {

        // Menus appear left to right in the order added. The Grids, Features and Maps titles come
        // from the config's group names, so _jazzDirector must already be set when init builds
        // this bar.
        JMenuBar menu_bar = new JMenuBar();

        JMenu file_menu = initFileMenu();
        menu_bar.add(file_menu);

        JMenu grids_menu = initGridsMenu();
        menu_bar.add(grids_menu);

        JMenu features_menu = initFeaturesMenu();
        menu_bar.add(features_menu);

        JMenu maps_menu = initMapsMenu();
        menu_bar.add(maps_menu);

        JMenu view_menu = initViewMenu();
        menu_bar.add(view_menu);

        JMenu popups_menu = initPopupsMenu();
        menu_bar.add(popups_menu);

        JMenu config_menu = initConfigMenu();
        menu_bar.add(config_menu);

        JMenu help_menu = initHelpMenu();
        menu_bar.add(help_menu);
        
        return menu_bar;

    }

    /** Initializes the File menu. */
    protected JMenu initFileMenu() {
        // File holds Reset, Open, Export, Print and Exit, with separators between the groups.
        JMenu file_menu = new JMenu("File");
        file_menu.setMnemonic('f');

        // Reset reloads from _jazzConfigUrl, the config main started with or the last Jazz file
        // loaded, after a confirmation dialog.
        JMenuItem reset_menu_item = new JMenuItem("Reset Application");
        reset_menu_item.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e) {
                Object [] options = { "Reset", "Cancel" };
                //  TODO: an appropriate warning popup should be user configurable value.
                int reset_me = JOptionPane.showOptionDialog(getFrame(), "Are you sure you want to reset the application?", "Confirmation", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE, null, options, options[0]);

                // Only index 0, the "Reset" choice, reloads; Cancel or closing the dialog (which
                // returns -1) does nothing. A failed reload is reported in an error dialog.
                if ( reset_me == 0 ) {
                    try {
                        loadConfiguration(_jazzConfigUrl, APP_VERSION);
                        getFrame().setVisible(true);
					} catch (Exception exc) {
						SwingUtils.showErrorDialog(exc, "Error while resetting application", getFrame());
					}
                }
            }
        });

        // Index 0 puts Reset first in the menu.
        file_menu.add(reset_menu_item, 0);
        file_menu.addSeparator();

        JMenuItem open_menu_item = new JMenuItem("Open");
        open_menu_item.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // The chooser and its XML filter are made on the first Open and the same chooser
                // is reused, so it reopens in the last directory used.
                if(_configFileChooser == null) {
                    _configFileChooser = new JFileChooser();
                    _configFileChooser.addChoosableFileFilter(
                        new FileNameExtensionFilter("XML files only", "xml"));
                }
                
                int status = _configFileChooser.showOpenDialog(Jazz.this.getFrame());
                File selected_file = _configFileChooser.getSelectedFile();
                // Any selected file not ended with Cancel is turned into a file URL and loaded;
                // loadAndSetJAM decides whether it is a Jazz config or a JAM file.
                if(selected_file != null &&
                   status != JFileChooser.CANCEL_OPTION ) {
                    try {
                        URL url_to_load = selected_file.toURI().toURL();
                        loadConfiguration(url_to_load, APP_VERSION);
                        getFrame().setVisible(true);
                    } catch(Exception e1) {
                        // Load errors go to an error dialog, and the frame keeps whatever state
                        // the failed load left.
                        SwingUtils.showErrorDialog(e1,
                            "Could not load selected configuration file",
                            Jazz.this.getFrame());
                    }
                }

            }
        });
        file_menu.add(open_menu_item);
        file_menu.addSeparator();

		// export
		JMenuItem export_image_item = initExportImageItem();
		file_menu.add( export_image_item );

		// print
		JMenuItem print_image_item = initPrintImageItem();
		file_menu.add( print_image_item );

        file_menu.addSeparator();

        JMenuItem exit_item = new JMenuItem("Exit");
        exit_item.setMnemonic('x');
        exit_item.addActionListener( new ActionListener() {
            public void actionPerformed (ActionEvent e){
                // Exit hands off directly to the base class's exit.
                exit();
            }
        });
        file_menu.add(exit_item);

        return file_menu;
    }
    
	/**
	 * Export writes _printPanel, which layoutGUI fills with the map and the colour scale.
	 */
	protected JMenuItem initExportImageItem()
	{
    	JMenuItem export_image_item = new JMenuItem ("Export Image...");
    	export_image_item.setMnemonic('e');
    	export_image_item.addActionListener( new ActionListener() {
		    public void actionPerformed (ActionEvent e){
		    		// Each click exports the panel as it is drawn at that moment.
		    		_imageExporter.exportImage(_printPanel);
		    }
	    });
		return export_image_item;
	}
	
	protected JMenuItem initPrintImageItem()
	{
    	JMenuItem print_image_item = new JMenuItem ("Print Image...");
		print_image_item.setMnemonic('p');
		print_image_item.addActionListener( new ActionListener() {
			public void actionPerformed( ActionEvent e )
			{
				// A new ImagePrinter is made for every print request, and it prints the same panel
				// that Export writes.
				ImagePrinter printer = new ImagePrinter();
				printer.printImage(_printPanel);
				
			}
		});
		return print_image_item;
	}

    /** Initializes the Grids menu. */
    protected JMenu initGridsMenu() {
        // Grids, Features and Maps differ only in mnemonic and in which config group feeds
        // initMenu.
        return initMenu('G', _jazzDirector.getConfig().getGriddedMenuGroup());
    }

    /** Initializes the Features menu. */
    protected JMenu initFeaturesMenu() {
        return initMenu('F', _jazzDirector.getConfig().getFeatureMenuGroup());
    }

    /** Initializes the Maps menu. */
    protected JMenu initMapsMenu() {
        return initMenu('M', _jazzDirector.getConfig().getMapMenuGroup());
    }

    /** Initializes a generic menu. */
    protected JMenu initMenu(char mnemonic, DataLayerViewGroup group) {
        // The menu title is the group's name and its items are produced by DefaultMenuGenerator
        // from the group.
        JMenu menu = new JMenu(group.getName());
        menu.setMnemonic(mnemonic);

        // This MenuGenerator is the view.menu type, fully qualified because the imported
        // MenuGenerator from extensions.menu is a different class.
        edu.lorvalix.rap.jade.view.menu.MenuGenerator generator = new DefaultMenuGenerator(group);
        generator.populateMenu(menu);
        
        return menu;
    }

    /** Initializes the View menu. */
    protected JMenu initViewMenu() {
        // The View menu holds only area-of-interest zoom items, so it is empty when the view has
        // no coordinator or the coordinator lists no user AOIs.
        JMenu view_menu = new JMenu("View");
        view_menu.setMnemonic('v');
        addAoiItems(view_menu);
        return view_menu;
    }
    
    /**
     * Get the Areas of Interest available for viewing on the frame and add them 
     * to the given menu
     * @param menu
     */
    protected void addAoiItems (JMenu menu) {
        // With no ViewSpaceCoordinator, no items are added.
        ViewSpaceCoordinator vsc = _dlContainerView.getViewSpaceCoordinator();
        if ( vsc != null ) {
            
            List aoi_list = vsc.getUserAOIs();
            Iterator aoi_iter = aoi_list.iterator();
            while ( aoi_iter.hasNext() ) { 
                 AreaOfInterest aoi = (AreaOfInterest)aoi_iter.next();
                 JMenuItem aoi_item = new JMenuItem ( aoi.getWorldPolygon().getName() );
                 // The AOI name is stored on the item, and the shared listener reads it back from
                 // the event source to zoom, so one listener class serves every item.
                 aoi_item.putClientProperty("AOIName", aoi.getWorldPolygon().getName());
                 aoi_item.addActionListener( new ActionListener() {
                     public void actionPerformed( ActionEvent e ) {   
                         JMenuItem menu_item = (JMenuItem)e.getSource();
                         String aoi_name = (String)menu_item.getClientProperty("AOIName");
                         if ( aoi_name == null ) {
                             System.out.println("ERROR in SwingNoGuiJadeApp.aoi_item.ActionListener.actionPerformed()");
                             return;
                         }
                         // Zooms the main view to the AOI whose polygon name matches.
                         _dlContainerView.zoomToNamedAOI( aoi_name );
                     }
                 });
                 menu.add(aoi_item);                   
            }
        }
    }

    /** Initializes the Pop-ups menu. */
    protected JMenu initPopupsMenu() {
        // Layer List and Grid Table are always present; Vertical Cross Sections is always added;
        // Available Datasets and Skew T depend on config flags.
        JMenu popups_menu = new JMenu("Pop-ups");
        popups_menu.setMnemonic('p');

        JMenuItem view_layer_list = new JMenuItem("Layer List");
        OpenLayerListListener layer_list_listener = new OpenLayerListListener();
        view_layer_list.addActionListener(layer_list_listener);
        popups_menu.add(view_layer_list);

        JMenuItem view_grid_table = new JMenuItem("Grid Table");
        OpenGridTableListener grid_table_listener = new OpenGridTableListener();
        view_grid_table.addActionListener(grid_table_listener);
        popups_menu.add(view_grid_table);
        // The director is fetched from the JAM here for the skew-T check, while the available
        // datasets check reads _jazzDirector.
        JazzDirector jazz_director = (JazzDirector)getJAM().get(JAZZ_DIRECTOR_ID);
        JMenuItem xsect_item = initXsectItem();
        popups_menu.add(xsect_item);

        // Create the popup for available datasets
        JazzConfigImpl config = _jazzDirector.getConfig();
        // The item appears only when the config enables the dialog, which is also the only case in
        // which layoutGUI fills the panel the frame shows.
        if ( config.isAvailableDatasetsDialogEnabled() ) {
            JMenuItem available_datasets_item = initAvailableDatasetsItem();
            popups_menu.add(available_datasets_item);
        }
        
        // create the popup for SkewT
        if(jazz_director.getConfig().isSkewTEnabled()) {
            // Opens the sounding frame, building one when none exists yet.
            JMenuItem skewt_item = new JMenuItem("Skew T");
            skewt_item.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    openSkewTFrame();
                }
            });
            popups_menu.add(skewt_item);
        }

        return popups_menu;
    }



     /** Initializes the xsect pop-up menu. */
    protected JMenuItem initXsectItem() {
        // The builder supplies the frame, and it is made visible on each click.
        JMenuItem xsect_item = new JMenuItem(XSECT_MENU_TITLE);
        xsect_item.addActionListener( new ActionListener() {
            public void actionPerformed (ActionEvent e) {
                // Build the XSectJFrame
                XSectJFrame frame = _xsectJFrameBuilder.getXSectFrame();
                frame.setVisible( true );
            }
        });
        return xsect_item;
    }

     /** Initializes the available datasets pop-up item menu. */
    protected JMenuItem initAvailableDatasetsItem() {
        JMenuItem available_datasets_item = new JMenuItem(AVAILABLE_DATASETS_MENU_TITLE);
        available_datasets_item.addActionListener( new ActionListener() {
            public void actionPerformed (ActionEvent e) {
                // Build the JFrame with the AvailableDatasets panel
                if(_availableDatasetsJFrame == null) {
                    // On first use the frame is made around the panel and placed at x 0, y
                    // DEFAULT_FRAME_HEIGHT. pack() runs on every opening, so the frame takes the
                    // panel's preferred size in place of the size set here, and the location
                    // stays.
                    _availableDatasetsJFrame = new JFrame();
                    _availableDatasetsJFrame.setTitle(AVAILABLE_DATASETS_MENU_TITLE) ;
                    _availableDatasetsJFrame.add(_availableDatasetsJPanel);
                    _availableDatasetsJFrame.setSize(DEFAULT_FRAME_WIDTH,AVAILABLE_DATASETS_DEFAULT_FRAME_HEIGHT);
                    _availableDatasetsJFrame.setLocation(0, DEFAULT_FRAME_HEIGHT);
                }
                // execute datalayer selector frame's pack() - trying to resolve problems with frame 
                //                                             overshooting/undershooting it's width
                //                                             after frame or it's children are resized.
              _availableDatasetsJFrame.pack();
                // Each selection shows the frame again, including after the user closed it.
                _availableDatasetsJFrame.setVisible( true );
            }
        });
        return available_datasets_item;
    }

    /** Initializes the Configure menu. */
    protected JMenu initConfigMenu() {
        // Builds Configure: one submenu per view group (skipping the gridded exclusive group), a
        // separator, then Layer Order and Time and Animation. The config panel factory is fetched
        // first, and a missing factory throws before any item is added.
        this._configMenu = new JMenu( Jazz.CONFIG_MENU );

        // Fetch the Data Layer config panel factory from the JAM.
        initDLConfigPanelFactory();

    	_configMenu.setMnemonic( 'c' );
    	initDLViewConfigItems( this._configMenu );
    	_configMenu.addSeparator();
    	_dlContainerView.addDLCViewListener( new DLContainerViewListener() {

			public void dataLayerViewsReorganized(DLContainerViewEvent evt) {
			}

			public void dataLayerViewAdded(DLContainerViewEvent evt) {
			}

			public void dataLayerViewRemoved(DLContainerViewEvent evt) {
			}

			@Override
			public void groupChanged(DLContainerViewEvent evt) {
			}

			@Override
			public void groupAdded(DLContainerViewEvent evt) {
			}

			@Override
			public void groupsReorganized(DLContainerViewEvent evt) {
			}

			@Override
			public void groupRemoved(DLContainerViewEvent evt) {
			}
    		
    	});
    	// Layer Order wraps an OpenShuffleCommand, built on the shuffle tool, main view and frame,
    	// in an HourGlassCommand and runs it through the JAM found by this app's JAM id; failures
    	// are only printed.
    	JMenuItem shuffle_config_item = new JMenuItem( CONFIG_LAYER_ORDER_MENU );
    	shuffle_config_item.addActionListener( new ActionListener() {
    		public void actionPerformed( ActionEvent e )
    		{
    			OpenShuffleCommand command = new OpenShuffleCommand( _shuffle, _dlContainerView, getFrame() );
    			
    			try {
    				JAMLocator.getJAMLocator().getJAM( Jazz.this.getJAM().getJAMId()).executeCommand(
    						new HourGlassCommand( command ));
				} catch (Exception ex ) {
					ex.printStackTrace();
				}
    		}
    	
	    });
		this._configMenu.add( shuffle_config_item );

       // Shows the frame built in initTools; nothing is rebuilt here.
       JMenuItem time_config_item = new JMenuItem( CONFIG_TIME_MENU );
       time_config_item.setMnemonic( 't' );
       time_config_item.addActionListener( new ActionListener() {
    	
	    	// Post a time config frame
	    	public void actionPerformed( ActionEvent e )
	    	{	    		
	    		_timeConfigFrame.setVisible(true);    		
	    	}
	    	
		});
	    this._configMenu.add( time_config_item );
    	
    	return _configMenu;
    }

    /**
     * Fetch the DataLayerConfigPanelFactory from the jam; it must be configured there.
     */
    protected void initDLConfigPanelFactory() {
        // The factory must be configured in the JAM; without it an IllegalStateException ends menu
        // construction.
        _dlConfigPanelFactory = (DataLayerConfigPanelFactory)
            getJAM().get(DEFAULT_DL_CONFIG_FACTORY_ID );
        if (_dlConfigPanelFactory == null ) {
            throw new IllegalStateException("Could not locate dlConfigPanelFactory " +
                    "with id of '" + DEFAULT_DL_CONFIG_FACTORY_ID + "', creating default instance");
        }
    }

    /**
     *  Initialize the options in the 'Configure' menu specifically for the DataLayerViews
     */

    protected void initDLViewConfigItems( JMenu config_menu ){
    
		// Get the view group list and add submenus for each group.
		// Pretty easy to do since the menu and the group hierarchy are 
		// the same!
		reinitConfigLayersMenu( config_menu, this._dlContainerView );
    }

	/**
	 * Empties the menu before rebuilding, so it can be called again on the same menu. Each view
	 * group except the one named like the config's gridded exclusive group becomes a submenu.
	 */
	protected void reinitConfigLayersMenu( JMenu config_menu, DLContainerView dlc_view )
	{
		// Remove all existing entries
		config_menu.removeAll();

		// Now go through the groups and build out the menu items
		List<DataLayerViewGroup> view_groups = dlc_view.getDataLayerViewGroups();
		Iterator<DataLayerViewGroup> group_iterator = view_groups.iterator();
		while ( group_iterator.hasNext() ) {
			DataLayerViewGroup group = group_iterator.next();

                        // Groups are compared by name, not identity.
                        if(group.getName().equals(this._jazzDirector.getConfig().getGriddedExclusiveGroup().getName())) continue;
			this.addGroupMenuItems( config_menu, group );
		}
	}

    /**
     * Initializes submenus for the given DataLayerViewGroup of views.
     *
     * Handles views in a group recursively.  Draws the component to the component menu 
     * and adds action listener to data layer views that opens a configuration panel 
     * for that view.  The submenu is labeled with the group's submenu label.
     *
     */
	protected void addGroupMenuItems( JMenu parent_menu_component, DataLayerViewGroup group ) {

		// Submenus are capped to fit the screen height. With a 1080-pixel screen and 20-pixel
		// items, max_views = 1080 / 20 - 2 = 52. Items at indices 0 to 52 (53 items) go in
		// directly; from index 53 the remaining views go into a nested "more..." submenu split the
		// same way.
		JMenu group_item = new JMenu( group.getSubmenuLabel() );

		// The height of a throwaway item measures how tall one menu row is.
		int sample_item_height = (new JMenuItem("TestHeight")).getPreferredSize().height;

		// The division is on ints, so the fraction is dropped before subtracting 2.
		double max_views = Toolkit.getDefaultToolkit().getScreenSize().height / sample_item_height - 2;

		int curr_view = 0;
		List<DataLayerView> views = group.getDataLayerViews();
        for (DataLayerView view : views) {
			if (  curr_view > max_views ) {
				this.addGroupMenuItems(group_item, new DataLayerViewGroup("more...", views.subList(curr_view, views.size())));
                break;
			}
            // A view whose item fails is printed and skipped, but the counter still moves on, so
            // it still counts toward the limit.
            try {
                JMenuItem view_item = new JMenuItem( view.getMenuName() );
                // The view is stored on the item under DLVIEW_PROPERTY so one ConfigActionListener
                // class can find it when the item is chosen.
                view_item.putClientProperty( DLVIEW_PROPERTY, view );
                view_item.addActionListener( new ConfigActionListener() );
                group_item.add( view_item );
            }
            catch (Exception e) {
                e.printStackTrace();
            }
			curr_view++;
		}

        // Child groups become nested submenus after the views and after any "more..." submenu.
        for (final DataLayerViewGroup child_group: group.getDataLayerViewGroups()) {
            this.addGroupMenuItems(group_item, child_group);}

        // The finished submenu is added only after all its views and child groups are in.
        parent_menu_component.add(group_item);
    }


    /**
     * Shows the configuration panel for the view stored on the chosen menu item. One _configFrame
     * is shared: it is created the first time, and its content is replaced on later clicks. Events
     * without a source, and items without a stored view, are ignored.
     */
    protected class ConfigActionListener implements ActionListener {
        public ConfigActionListener() {}
        public void actionPerformed( ActionEvent e ) {
			if ( e == null || e.getSource() == null ) {
				return;
			}
            JMenuItem menu_item = (JMenuItem) e.getSource();
            DataLayerView view = (DataLayerView)menu_item.getClientProperty(DLVIEW_PROPERTY);

            // If no DataLayerView was found then we will not make a configuation panel
            if(view != null) {

                // A new box is made on each click and becomes the frame's only content.
                Box config_box = new Box(BoxLayout.Y_AXIS);
                if(_configFrame == null) {
                    _configFrame = new JFrame(CONFIG_FRAME_TITLE);
                    _configFrame.getContentPane().setLayout(new FlowLayout());
                    config_box.setAlignmentX(Component.LEFT_ALIGNMENT);
                    _configFrame.getContentPane().add(config_box);
                } else  {
                    _configFrame.getContentPane().removeAll();
                    _configFrame.getContentPane().add(config_box);
                }

                DataLayer config_layer = view.getDataLayer();
                if(config_layer != null) {
                    // The view's name appears in the title only when the view has a data layer.
                    _configFrame.setTitle(CONFIG_FRAME_TITLE + " for " + view.getDisplayName());
                }else {
                    _configFrame.setTitle(CONFIG_FRAME_TITLE);
                }
                
                // When the factory returns no panel for a view, the frame is shown with an empty
                // box.
                DataLayerConfigPanel dl_config_panel =
                    _dlConfigPanelFactory.createDataLayerConfigPanel(view);
                if(dl_config_panel != null) {
                    dl_config_panel.setAlignmentX(Component.LEFT_ALIGNMENT);
                    config_box.add(dl_config_panel);
                }
                config_box.revalidate();
                // pack() resizes the frame to the new panel before it is shown.
                _configFrame.pack();
                _configFrame.setVisible(true);
        }
    }

    }

    /** Initializes the Help menu. */
    protected JMenu initHelpMenu() {
        // View Help is also reachable with Ctrl+H.
        JMenu help_menu = new JMenu("Help");
        help_menu.setMnemonic('h');

        JMenuItem view_help_item = new JMenuItem("View Help");
        view_help_item.setAccelerator(KeyStroke.getKeyStroke
                    (KeyEvent.VK_H, InputEvent.CTRL_DOWN_MASK));
        help_menu.add(view_help_item);
        view_help_item.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                showHelp();
            }
        });
        return help_menu;
    }

    /**
     * Each call opens a new frame, disposed when closed, with the help text in a read-only field.
     * The text is the JAM's "help_url" attribute if there is one, else the director's help text.
     */
    public void showHelp() {
       final JFrame help_frame = new JFrame("Jadeite Help");
       help_frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
       help_frame.setLayout(new BorderLayout());

       JPanel center_panel = new JPanel(new BorderLayout());
       center_panel.setBorder(BorderFactory.createEmptyBorder(10,15,10,15));

       // Try to find the help file as a attribute of the jam
       String helpText = null;
       // The attribute is found by id in the JAM and read as a JadeAttribute.
       JadeAttribute help_url_attr = 
               (JadeAttribute)getJAM().get("help_url");
        if(help_url_attr != null) {
            helpText = help_url_attr.getValue();
        } else {
            // Just use the text that was set
            helpText = _jazzDirector.getHelpText();
        }
       JTextField url_field = new JTextField(helpText);
       url_field.setEditable(false);
       center_panel.add(url_field, BorderLayout.CENTER);

       help_frame.add(center_panel, BorderLayout.CENTER);

       help_frame.pack();
       help_frame.setVisible(true);
    }

    /**
     *  Disposes of resources and removes all references to objects.
     */
    public void clear() {
        // Runs first thing in every loadAndSetJAM, after the base clear. It disposes or hides the
        // pop-up frames, clears the tools that own listeners and nulls the references; the lazily
        // built pop-ups are rebuilt on their next use.
        super.clear();

        if(_xsectJFrameBuilder != null)
            _xsectJFrameBuilder.clear();

        if ( _configFrame != null )
        	_configFrame.dispose();

        // The overview frame is hidden before the button that owns it is cleared.
        if(_overviewButton != null && _overviewButton.getOverviewFrame()!=null) {
            _overviewButton.getOverviewFrame().setVisible(false);
        }

        // The panel reference is dropped with the frame, so the next layoutGUI must set it again
        // before the pop-up can show.
        if(_availableDatasetsJFrame != null) {
            if(_availableDatasetsJPanel != null)
                _availableDatasetsJPanel = null;
            _availableDatasetsJFrame.dispose();
            _availableDatasetsJFrame = null;
        }

        if(_overviewButton != null) {
            _overviewButton.clear();
            _overviewButton = null;
        }

        if(_inspectTool != null) {
            _inspectTool.clear();
            _inspectTool = null;
        }

        // The toolbar is emptied and dropped; layoutGUI builds a fresh one.
        if(_toolBar != null) {
            _toolBar.removeAll();
            _toolBar = null;
        }

        // Disposing the skew-T frame and nulling it means openSkewTFrame or the next layoutGUI
        // builds a new one.
        if ( _skewTJFrame != null ) {
            _skewTJFrame.dispose();
            _skewTJFrame = null;
        }
        
        if(_dltcGUI != null) {
            _dltcGUI = null;
        }

        if(_layerListFrame != null) {
            _layerListFrame.dispose();
            _layerListFrame = null;
        }

        if(_gridTableGUI != null) {
            _gridTableGUI = null;
        }

        if(_gridTableFrame != null) {
            _gridTableFrame.dispose();
            _gridTableFrame = null;
        }

        // The remaining references set by init and initTools are dropped; init must run again
        // before layoutGUI or the menus can use them.
        _dlConfigPanelFactory = null;
        _configFrame = null;
        _animTool = null;
        _zoomTool = null;
        _xsectTool = null;
        _shuffle = null;
        _panTool = null;
        _dlContainerView = null;
        _timeController = null;
        _altController = null;
        _timeAnimController = null;
        _xsectController = null;
        _xsectJFrameBuilder = null; 
        _altControllerGUI = null;
    }

    /**
     * Exit from the application.
     */
    protected void exit() {
        // No work beyond the base class exit.
        super.exit();
    }


    protected void addViewerAttributes() {
    }

    /**
     * Reuses the frame from layoutGUI when there is one. Otherwise it builds one from the JAM's
     * skew-T and wind staff views with no time GUI, sizes it, and keeps it for later calls. Either
     * way the frame is then shown.
     */
    private void openSkewTFrame() {
        if(_skewTJFrame == null) {
             _skewTJFrame = new SkewTJFrame((DLContainerView)getJAM().get(SKEWT_DLCV),
                                            (DLContainerView)getJAM().get(WINDSTAFFS_DLCV),
                                            null, getJAM().getId());
            _skewTJFrame.setSize(60, _subwindowHeight);
        }
        _skewTJFrame.setVisible(true);
    }
    
    public void reset(InactivityResetTimer source)
    {
    	throw new UnsupportedOperationException("IMPLEMENT the InactivityResetTimer interface in Jazz!!!");
    }

	 // Offers a "Configure" command for the DataLayerView under the cursor
	 // in a DataLayerJTreeTable.
	private class ConfigureMenuMouseListener extends MenuMouseListener
	{
		// One configuration frame for this listener's Configure commands, built on first use.
		private ConfigFrameManager _config_frame_manager = new ConfigFrameManager( _dlConfigPanelFactory );

		/**
		 * The frame manager field is built with the value of _dlConfigPanelFactory at construction
		 * time, so this listener must be made after initConfigMenu has fetched the factory, as
		 * happens when the layer list first opens.
		 */
		public ConfigureMenuMouseListener( MenuGenerator generator )
		{
			super( generator );
		}
		/**
		 * Accepts only a generator whose class is exactly MenuGenerator; an instance of any
		 * subclass is rejected.
		 */
		protected boolean isValidGenerator( MenuGenerator generator )
		{
			return ( generator.getClass().equals(MenuGenerator.class) );
		}
		/**
		 * Reacts only to right clicks (BUTTON3); other clicks leave the current commands
		 * unchanged. A source that is not a DataLayerJTreeTable, a click outside any row, or a row
		 * that is not a DataLayerView clears the commands, so no Configure entry is offered.
		 */
		public void mouseClicked( MouseEvent event )
		{
			if ( event != null && event.getSource() != null
                    && event.getButton() == MouseEvent.BUTTON3 ) {
				if ( !( event.getSource() instanceof DataLayerJTreeTable )) {
					// Clear all commands so no configure command is offered.
					clearCommands();
					return;
				}
				DataLayerJTreeTable jtree_table = 
					(DataLayerJTreeTable)event.getSource();
					
				// The tree returns null when the click is not on a row.
				TreePath clicked_path = jtree_table.getTree().getPathForLocation( 
					event.getX(), event.getY() );
					
				// No path to something that can be configured, no commands.
				if ( clicked_path == null ) {
					clearCommands();
					return;
				}
				// Object under cursor is not something that can be configured, no commands.
				if ( !(clicked_path.getLastPathComponent() instanceof DataLayerView ) ) {
					clearCommands();
					return;
				}
				DataLayerView view_to_configure = (DataLayerView)clicked_path.getLastPathComponent();
					
				// The ConfigureCommand itself is the single target handed to the generator, and
				// the commands it returns become this listener's menu entries.
				Object [] targets = new Object[] {
					new ConfigureCommand( view_to_configure ) };
				
				this.setCommands( this.getMenuGenerator().getCommands( targets ));	
			}
		}

        /**
         * A command labelled "Configure" and enabled from the start; its first target is the view
         * whose configuration the shared frame manager shows, and with no targets execute does
         * nothing.
         */
        private class ConfigureCommand extends MenuCommand {

            public ConfigureCommand( DataLayerView view_to_configure ) {
                super( "Configure" );
                this.addTarget( view_to_configure );
                this.setIsEnabled( true );
            }

            public void execute() {
				if ( this.getTargets().isEmpty())
					return;
				DataLayerView view_to_configure = (DataLayerView)this.getTargets().get(0);
				_config_frame_manager.showConfiguration( view_to_configure );
			}
        }
	}

	 // Generic to executing the commands associated with a menu item.
    private class MenuActionListener implements ActionListener {
        /**
         * Runs the MenuCommand stored on the chosen item under MenuCommand's class name. The
         * command is wrapped in an HourGlassCommand and executed by the JAM found through the main
         * view's JAM id; any failure is logged and shown in an error dialog.
         */
        public MenuActionListener() {
        }

        public void actionPerformed( ActionEvent event ) {
            if ( event == null || event.getSource() == null ) {
                return;
            }
            JMenuItem menu_item = (JMenuItem) event.getSource();
           
            // The key is the command class's name, so any item carrying a command under that key
            // can use this listener.
            MenuCommand cmd = (MenuCommand)menu_item.getClientProperty(MenuCommand.class.getName());
            try {
            	JAMLocator.getJAMLocator().getJAM(_dlContainerView.getJAMId()).
            			executeCommand( new HourGlassCommand( cmd));
            }catch(Exception e) {
                _log.warning("Jazz.MenuActionListener.actionPerformed: could not execute command: " + e);
                SwingConfigSettingUtils.showErrorDialog("Command failed:\n" + e.getMessage());
            }
        }
    }

    /**
     * Deactivates the registered window tools while the XSectTool is active
     * and reactivates them when it is not.
     */
    private class XSectToolListener implements ToolListener
    {
        /**
         * Window tools registered here follow the cross-section tool in reverse; layoutGUI adds
         * the virtual sounding tool when skew-T is on.
         */
        private List<DataDrivenFrameMouseTool> _windowTools = new ArrayList<DataDrivenFrameMouseTool>();
        
        public void addWindowTool(DataDrivenFrameMouseTool tool)
        {
            _windowTools.add(tool);
        }

        /**
         * The event source must be a MouseTool. Turning the cross-section tool on deactivates
         * every registered window tool, and turning it off reactivates them; enable changes are
         * ignored.
         */
        public void activationChanged(EventObject event) {
            Object source_obj = event.getSource();
            MouseTool source_tool = (MouseTool)source_obj;
            for(DataDrivenFrameMouseTool window_tool : _windowTools) {
                window_tool.setActive(!source_tool.isActive());
            }
        }

        public void enableChanged(EventObject e) {
        }
    }

    /**
     * A button that can be used to launch a frame if it is not visible/open
     */
    public class FrameVisibilityButton extends JToggleButton
    {
        /**
         * A toggle button that shows or hides a frame next to a main window. One constructor
         * builds its own frame around a view, the other wraps a given frame. Both set
         * HIDE_ON_CLOSE, so closing the frame only hides it and the window listener deselects the
         * button.
         */
        private Window _mainWindow;
        private JFrame _frame;
        private MouseListener _mouseListener = new ButtonMouseListener();
        private WindowListener _frameWindowListener = new FrameWindowListener();

        public FrameVisibilityButton( Window main_window,
                DLContainerView dlcv,
                int frame_width,
                int frame_height,
                Icon icon,
                String tooltip_text)
        {
            // Empty text with an icon gives an icon-only toggle.
            super("", icon);
            this.setToolTipText(tooltip_text);
            _mainWindow = main_window;

            _frame = new JFrame();
            _frame.setTitle( "" );
            _frame.setSize( frame_width, frame_height );
            _frame.setDefaultCloseOperation( JFrame.HIDE_ON_CLOSE );
            _frame.addWindowListener(_frameWindowListener);

            // The new frame's content pane gets a BorderLayout and the view is placed in its
            // centre.
            _frame.getContentPane().setLayout( new BorderLayout() );
            this.addMouseListener( _mouseListener );

            _frame.getContentPane().add( dlcv, BorderLayout.CENTER );
        }

        /**
         * Wraps an existing frame; its content pane layout is replaced with BorderLayout but its
         * components stay.
         */
        public FrameVisibilityButton( Window main_window,
            JFrame frame, Icon icon, String tooltip_text ) {

            super( "", icon );
            this.setToolTipText(tooltip_text);
            _mainWindow = main_window;

            _frame = frame;
            _frame.setDefaultCloseOperation( JFrame.HIDE_ON_CLOSE );
            _frame.addWindowListener(_frameWindowListener);

            _frame.getContentPane().setLayout( new BorderLayout() );
            this.addMouseListener( _mouseListener );

        }

        /**
         * Detaches both listeners, disposes the frame and drops it; the button is not meant to be
         * used afterwards.
         */
        public void clear() {
            this.removeMouseListener(_mouseListener);
            _frame.removeWindowListener(_frameWindowListener);
            _frame.dispose();
            _frame = null;
        }

        public JFrame getFrame() {
            return _frame;
        }

        private class ButtonMouseListener implements MouseListener {
            public ButtonMouseListener() {
            }

            public void mousePressed(java.awt.event.MouseEvent e) {
            }

            /**
             * Toggles on the frame's actual visibility rather than the button state, and forces
             * the selection to match the frame's new state. Showing a frame that sits at (0,0)
             * first places it relative to the main window.
             */
            public void mouseClicked(java.awt.event.MouseEvent e) {
                boolean frame_visible = _frame.isVisible();
                FrameVisibilityButton.this.setSelected( !frame_visible );
                if (! frame_visible )
                {
                        // A location of exactly (0,0) is taken as never placed, so a frame the
                        // user moved to the screen corner is also placed again.
                        if ( _frame.getLocation().x == 0 && _frame.getLocation().y == 0 )
                        {
                                // Place the frame relative to the main window
                                WindowUtilities.setWindowLocationRelative( _mainWindow, _frame, true, true, true);
                                _frame.validate();
                        }
                    _frame.setVisible( true );
                }
                else
                {
                    // The frame's window listener is detached around the hide and reattached
                    // afterwards.
                    _frame.removeWindowListener(_frameWindowListener);
                    _frame.setVisible( false );
                    _frame.addWindowListener(_frameWindowListener);
                }
                
                FrameVisibilityButton.this.setSelected( !frame_visible );
            }

            public void mouseReleased(java.awt.event.MouseEvent e) {
            }

            public void mouseExited(java.awt.event.MouseEvent e) {
            }

            public void mouseEntered(java.awt.event.MouseEvent e) {
            }
        }

        private class FrameWindowListener implements WindowListener {

            /**
             * Closing the frame, which only hides it, turns the button off so the next click shows
             * the frame again.
             */
            public void windowClosing(WindowEvent we) {
                FrameVisibilityButton.this.setSelected(false);
            }

            public void windowClosed(WindowEvent we) {

            }

            public void windowOpened(WindowEvent we) {

            }

            public void windowIconified(WindowEvent we) {

            }

            public void windowDeiconified(WindowEvent we) {

            }

            public void windowDeactivated(WindowEvent we) {
            }

            public void windowActivated(WindowEvent we) {
            }
        }
    }
    
    /**
     * Builds the layer list once: the GUI skips the gridded exclusive group, is tied to the JAM id
     * and the main view, and opens with every node expanded. Its tree table then gets the
     * right-click menus, registered under the JAM id with key "layer_list". The frame is made once
     * and shown again on each selection.
     */
    private class OpenLayerListListener implements ActionListener {
        public void actionPerformed(ActionEvent e) {
            if(_dltcGUI == null) {
                _dltcGUI = new DLTimeControllerGUI(false, false, true, false);
                _dltcGUI.addIgnoreGroup(_jazzDirector.getConfig().getGriddedExclusiveGroup().getName());
                _dltcGUI.setJAMId(getJAM().getId());
                _dltcGUI.setDLContainerView(_dlContainerView);
                _dltcGUI.expandAllTreeNodes();
                // The JAM's generators, registered under its id, serve the list's right-click menus.
                initMouseMenus(getJAM().getId(), "layer_list", _dltcGUI.getDataLayerJTreeTable(), _dlContainerView);
            }

            if(_layerListFrame == null) {
                _layerListFrame = new JFrame("Layer List");
                _layerListFrame.getContentPane().add(_dltcGUI);
                _layerListFrame.setSize(260, 500);
            }

            _layerListFrame.setVisible(true);
        }
    }
    
    /**
     * Builds the grid table once, leaving out the gridded exclusive, feature and map groups, so
     * only the remaining groups appear; the frame is made once and reused.
     */
    private class OpenGridTableListener implements ActionListener {
        public void actionPerformed(ActionEvent e) {
            if(_gridTableGUI == null) {
                _gridTableGUI = new DLTableGUI();
                JazzConfigImpl config = _jazzDirector.getConfig();
                _gridTableGUI.addIgnoreGroup(config.getGriddedExclusiveGroup().getName());
                _gridTableGUI.addIgnoreGroup(config.getFeatureMenuGroup().getName());
                _gridTableGUI.addIgnoreGroup(config.getMapMenuGroup().getName());
                _gridTableGUI.setJAMId(getJAM().getId());
                _gridTableGUI.setDLCView(_dlContainerView);
            }

            if(_gridTableFrame == null) {
                _gridTableFrame = new JFrame("Grid Table");
                _gridTableFrame.getContentPane().add(_gridTableGUI);
                _gridTableFrame.setSize(500, 500);
            }

            _gridTableFrame.setVisible(true);
        }
    }

    /**
     * Startup order: install a new RepaintManager, find the JAM prototype, work out the config URL
     * or help mode, create the app and its frame, then load. A missing prototype, an unreadable
     * config name or no config at all shows an error dialog and ends with System.exit(0).
     */
    public static void main( String args[] ) {

		// Install a fresh RepaintManager
        RepaintManager.setCurrentManager( new RepaintManager() );

        URL jam_proto_url;
        try{
            // JAM_PROTO_PATH has no URL scheme, so new URL throws MalformedURLException and the
            // class loader lookup below supplies the resource URL.
            jam_proto_url = new URL(JAM_PROTO_PATH);
            InputStream test_input_stream = jam_proto_url.openStream();
            if( test_input_stream == null )
                throw new Exception();
        } catch (Exception e ) {
            // Fall back to the class path
            jam_proto_url =
                Jazz.class.getClassLoader().getResource(JAM_PROTO_PATH);
        }

        // Null here means the class loader did not find the prototype either.
        if (jam_proto_url == null) {
            String string_to_use = ("Could not start Jazz application!" +
                    " No valid JAM prototype config file specified in the application!");
            JOptionPane.showMessageDialog(null,  string_to_use, "Jazz Error", JOptionPane.ERROR_MESSAGE);

            System.exit(0);
        }

        URL jazz_config_url = null;
		boolean printHelp = false;
        // Argument forms: "-printHelp" or "-print help" turns on help mode; "-open a.xml" and
        // "a.xml" both load a.xml. A lone "-open" is itself taken as the file name, because the
        // -open form needs two arguments.
        if(args != null && args.length > 0) {				
			if ( args[0].equals("-printHelp") 
						|| ( "-print".equals(args[0]) && args.length >=2 && "help".equals(args[1]) ) ) 
				printHelp = true;
			else 	{
				String filename = null;
				if(args.length >= 2 && args[0].equals("-open"))
				   filename = args[1];
				else
					filename = args[0];
				try {
					// URLUtils.getURL turns the given name into a URL; a malformed name or a
					// missing file shows an error dialog and exits.
					jazz_config_url = URLUtils.getURL(filename);
				} catch (MalformedURLException e) {
					String string_to_use = ("Could not find Jazz config file to load: " +
                            filename);
					JOptionPane.showMessageDialog(null,  string_to_use, "Jazz Error", JOptionPane.ERROR_MESSAGE);
					System.exit(0);
				} catch (FileNotFoundException e) {
					String string_to_use = ("Could not find Jazz config file to load: " +
                            filename);
					JOptionPane.showMessageDialog(null,  string_to_use, "Jazz Error", JOptionPane.ERROR_MESSAGE);
					System.exit(0);
				}
			}
        } else {
            // With no arguments the user picks a file; cancelling leaves the URL null, which the
            // check below turns into an exit.
            jazz_config_url = promptForConfig();
        }
		
		// Help mode needs no config file; every other path without one shows an error and exits.
		if ( !printHelp && jazz_config_url == null ) {
            String string_to_use = ("Could not start Jazz application!" +
                " No valid config file specified(using \"-printHelp\" on the command line or \"-print help\" in Java Web Start)" +
                " or selected in the file chooser!");
            JOptionPane.showMessageDialog(null,  string_to_use, "Jazz Error", JOptionPane.ERROR_MESSAGE);

            System.exit(0);
        }
        
        Jazz app = new Jazz();
        // The frame is created with its title and default size before any JAM is loaded, since
        // loading registers components with that frame.
        app.doOneTimeInit(FRAME_TITLE, new Dimension(DEFAULT_FRAME_WIDTH, DEFAULT_FRAME_HEIGHT) );

        // The prototype URL must be set before any load, since loadAndSetJAM always builds the JAM
        // from _jamProtoUrl.
        app._jamProtoUrl = jam_proto_url;

		// Help mode loads only the prototype JAM, prints the director's help text to standard
		// output and clears the app; any failure is logged as severe and nothing else happens.
		if ( printHelp ) {
			try {
				app.loadAndSetJAM(app._jamProtoUrl, APP_VERSION);
				Object jazzDirector = app.getJAM().get( JAZZ_DIRECTOR_ID );
				if ( !( jazzDirector instanceof JazzDirector ) )
	                throw new RuntimeException("Could not find a JazzDirector with id: " + JAZZ_DIRECTOR_ID + " in JAM!");
				System.out.println( ((JazzDirector)jazzDirector).getHelpText() );
				// The prototype's windows are closed so that the VM can end once help is printed.
				app.clear();
			} catch ( Exception e ) {
				_log.severe("Could not print Jazz help due to: " + e.getMessage());
			}
		} else {
	        // Stored so the File > Reset item can reload the same config.
	        app._jazzConfigUrl = jazz_config_url;
	        try {
	            app.loadConfiguration(jazz_config_url, APP_VERSION);
	            app.getFrame().setVisible(true);
	        } catch(Exception e) {
	            // A failed startup load shows the full stack trace text in a dialog, and the frame
	            // is not made visible.
	            String stringToUse = LoggerUtils.getStackTraceText(e).toString();
	            JOptionPane.showMessageDialog(null,  stringToUse, "Jazz Error", JOptionPane.ERROR_MESSAGE);
						}
		}
	}

    /**
     * Shows the static chooser with no parent and ignores its return code: a selected file becomes
     * a file URL, no selection gives null, and a URL conversion error is printed and also gives
     * null.
     */
    private static URL promptForConfig() {
        URL url = null;
        _fileChooser.showOpenDialog(null);                
        File f = _fileChooser.getSelectedFile();
        
        if(f != null) {
            try {
                url = f.toURI().toURL();
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
        }

        return url;
    }

    /**
     * Reads lines until one, trimmed, starts with "<Jazz" or "<JAM". An XML declaration line
     * matches neither and is passed over, so "<?xml ...?>" followed by "<Jazz ...>" counts as a
     * Jazz file. A file with neither tag also counts as Jazz, the default.
     */
    @Override
    public void loadAndSetJAM(URL url_toLoad, String app_xmlVersion) throws Exception {
        // Check to see if this is a jazz config file or a raw JAM
        boolean is_jazz_file = true;
        String jam_tag = "<JAM";
        String jazz_tag = "<Jazz";

        InputStream input_stream = url_toLoad.openStream();
        BufferedReader in = new BufferedReader(new InputStreamReader(input_stream));
        String line;
        while ((line = in.readLine()) != null) {
            line = line.trim();
            if(line.isEmpty()) continue;

            if(line.startsWith(jazz_tag)) {
                is_jazz_file = true;
                break;
            } else if (line.startsWith(jam_tag)) {
                is_jazz_file = false;
                break;
            }
        }
        // The sniffing stream is closed before loading; the loaders below open the URL again.
        in.close();

        // A Jazz file becomes the config to replay on Reset, and the prototype stays as it was. A
        // JAM file replaces the prototype, so later Jazz loads build on that JAM.
        if(is_jazz_file) {
            _jazzConfigUrl = url_toLoad;
        } else {
            _jamProtoUrl = url_toLoad;
        }

        // NOTE: the order of operations here is important and dependent on other classes
        clear();

        // The JAM is always built from the prototype URL; a Jazz file only adds objects to it
        // through the director.
        JAM the_jam = null;

        // Use the jade prototype to instantiate the JAM model from the default app's model
        the_jam = JAM.loadModelFromXML(_jamProtoUrl, app_xmlVersion);

          // Everything in this branch applies only to Jazz files; a raw JAM goes straight to
          // setLoadedJAM.
          if(is_jazz_file ) {
            // Fixup the window_handler app reference
            // (note. this is an ugly hack!  we need to find a better way to do this!)
            Object window_handler_object
                = the_jam.get(WINDOW_HANDLER_ID);
            // The window handler gets a reference back to this app only when the id maps to a
            // WindowHandler; any other object is left alone.
            if (window_handler_object instanceof WindowHandler) {
                WindowHandler window_handler = (WindowHandler)window_handler_object;
                window_handler.setSwingJadeApp(this);
            }

            Object obj = the_jam.get(JAZZ_DIRECTOR_ID);
            // A Jazz file needs a JazzDirector in the prototype JAM; without one the load stops
            // with a RuntimeException before the JAM is handed over.
            if ( !( obj instanceof JazzDirector ) )
                throw new RuntimeException("Could not find a JazzDirector with id: " + JAZZ_DIRECTOR_ID + " in JAM!");

            JazzDirector director = (JazzDirector)obj;
            // Stored before loadJazz runs, so the menu and layout code that later read the config
            // find this director.
            _jazzDirector = director;

            loadJazz(director, _jazzConfigUrl, the_jam);
        }

        // Runs for both file kinds, including after loadJazz returned early on an error it already
        // reported.
        setLoadedJAM(the_jam, _jamProtoUrl, app_xmlVersion);
    }

    /**
     * Pipeline: open the config stream, preprocess it, parse it into a Document, update that
     * Document, then build into the JAM. Every failing step shows an error dialog and returns
     * without throwing, so the caller goes on with a JAM that has only the steps that succeeded.
     */
    public void loadJazz(JazzDirector director, URL jazz_config_url, JAM the_jam) {

        InputStream is = null;
        try {
            is = jazz_config_url.openStream();
            // openStream is treated as failed when it returns null as well as when it throws.
            if(is == null) throw new Exception();
        } catch (Exception e) {
            e.printStackTrace();

            String string_to_use = TextUtils.insertLineWraps("Jazz: loadJazz(...) could not get stream from Jazz jazz_config_url: "
                + jazz_config_url + ". \nException message follows:\n" + e.getMessage(), 100);
            JOptionPane.showMessageDialog(null,  string_to_use, "Jazz Error", JOptionPane.ERROR_MESSAGE);
            return;
        }
        
        Document jazz_doc;
        // The original stream is kept so it is closed in the finally block whether preprocessing
        // succeeds or not; the stream preprocessJazz returns is the one parsed next.
        InputStream config_stream = is;
        try {
            is = director.preprocessJazz(is);
            jazz_doc = null;
        } catch (IOException e ) {
            e.printStackTrace();
            String string_to_use = TextUtils.insertLineWraps("Jazz: loadJazz(...) could not preprocess Jadeite file: " + jazz_config_url +
                "." + " \nException message follows: \n"
                + e.getMessage(), 100);
            JOptionPane.showMessageDialog(null,  string_to_use, "Jazz Error", JOptionPane.ERROR_MESSAGE);
            return;
        } finally {
            // preprocessJazz has read the whole stream into memory
            IOUtils.closeStream(config_stream);
        }

        try {
            // Any parse failure is reported with the config URL and the exception message, wrapped
            // at 100 characters.
            jazz_doc = director.loadJazz( is );
        }catch(Exception e) {
            e.printStackTrace();
            String string_to_use = TextUtils.insertLineWraps("Jazz: loadJazz(...) could not load Jadeite file: " + jazz_config_url +
                "." + " \nException message follows: \n"
                + e.getMessage(), 100);
            JOptionPane.showMessageDialog(null,  string_to_use, "Jazz Error", JOptionPane.ERROR_MESSAGE);
            return;
        }

        // updateJazz returns null to signal failure, which is reported before any building starts.
        jazz_doc = director.updateJazz( jazz_doc );

        if(jazz_doc == null) {
            String string_to_use = TextUtils.insertLineWraps("Jazz: loadJazz(...) could not update Jadeite XML: "
                + jazz_config_url, 100);
            JOptionPane.showMessageDialog(null,  string_to_use, "Jazz Error", JOptionPane.ERROR_MESSAGE);
            return;
        }
        
        try {
            // A build failure shows only the exception message; objects built before the failure
            // stay in the JAM.
            director.buildFromJazz(the_jam, jazz_doc);
        } catch(Exception e) {
            e.printStackTrace();
            String string_to_use = TextUtils.insertLineWraps(e.getMessage(), 100);
            JOptionPane.showMessageDialog(null,  string_to_use, "Jazz Error", JOptionPane.ERROR_MESSAGE);
        }
    }
}
