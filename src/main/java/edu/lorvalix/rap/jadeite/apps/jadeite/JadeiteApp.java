/*
 * Builds and runs a Swing map viewer on top of SwingJadeApp. main finds the JAM prototype resource
 * and a config URL, taken from the arguments or a file chooser, sets the application options and
 * calls loadConfiguration. loadAndSetJAM reads the config's opening lines to pick a format, builds
 * a fresh JAM from the prototype and, for the director format, stores the JadeiteDirector and runs
 * loadJadeite before installing the JAM. layoutGUI and the menu builders then assemble the frame,
 * toolbar, overview, colour scale, time controls and menus from the director's config, so they
 * expect _jadeiteDirector to be set already. clear releases the tools, toolbar and pop-up frames
 * so a reset or reload can rebuild them.
 */
package edu.lorvalix.rap.jadeite.apps.jadeite;

import edu.lorvalix.rap.jade.appcore.JAM;
import edu.lorvalix.rap.jade.appcore.JAMLocator;
import edu.lorvalix.rap.jade.appcore.JadeAttribute;
import edu.lorvalix.rap.jade.controller.TimeController;
import edu.lorvalix.rap.jade.controller.command.HourGlassCommand;
import edu.lorvalix.rap.jade.extensions.app.AoiMenuAdder;
import edu.lorvalix.rap.jade.extensions.app.ConfigFrameManager;
import edu.lorvalix.rap.jade.extensions.app.ExportImageMenuItem;
import edu.lorvalix.rap.jade.extensions.app.PrintImageMenuItem;
import edu.lorvalix.rap.jade.extensions.app.SwingJadeApp;
import edu.lorvalix.rap.jade.extensions.app.SwingJadeAppOptions;
import edu.lorvalix.rap.jade.extensions.mdv.view.tool.inspect.MdvInspectTool;
import edu.lorvalix.rap.jade.extensions.menu.MenuCommand;
import edu.lorvalix.rap.jade.extensions.menu.MenuGenerator;
import edu.lorvalix.rap.jade.extensions.menu.MenuGeneratorRegistry;
import edu.lorvalix.rap.jade.extensions.menu.UnLockVisitableMenuGenerator;
import edu.lorvalix.rap.jade.extensions.plot.view.tool.TimeSeriesTool;
import edu.lorvalix.rap.jade.extensions.swing.menu.CompositeMenuMouseListener;
import edu.lorvalix.rap.jade.extensions.swing.menu.DeleteMenuMouseListener;
import edu.lorvalix.rap.jade.extensions.swing.menu.MenuMouseListener;
import edu.lorvalix.rap.jade.extensions.swing.menu.TransferMenuMouseListener;
import edu.lorvalix.rap.jade.extensions.swing.menu.UnLockMenuMouseListener;
import edu.lorvalix.rap.jade.extensions.transfer.menu.TransferMenuGenerator;
import edu.lorvalix.rap.jade.model.latlon.LonLatAreaDataLayer;
import edu.lorvalix.rap.jade.view.DLContainerView;
import edu.lorvalix.rap.jade.view.DataLayerView;
import edu.lorvalix.rap.jade.view.DataLayerViewGroup;
import edu.lorvalix.rap.jade.view.controller.DLTimeControllerGUI;
import edu.lorvalix.rap.jade.view.controller.NowBasedTimeControllerConfigPanel;
import edu.lorvalix.rap.jade.view.controller.TimeAnimControllerButtonBar;
import edu.lorvalix.rap.jade.view.controller.TimeControllerSelectorGUI;
import edu.lorvalix.rap.jade.view.legend.ColorScaleComboBox;
import edu.lorvalix.rap.jade.view.menu.DefaultMenuGenerator;
import edu.lorvalix.rap.jade.view.skewT.SkewTJFrame;
import edu.lorvalix.rap.jade.view.tool.DataDrivenFrameMouseTool;
import edu.lorvalix.rap.jade.view.tool.DefaultExclusiveToolListener;
import edu.lorvalix.rap.jade.view.tool.MouseTool;
import edu.lorvalix.rap.jade.view.tool.MouseToolToggleButton;
import edu.lorvalix.rap.jade.view.tool.ToolListener;
import edu.lorvalix.rap.jade.view.tool.distance.DistanceAndAzimuthTool;
import edu.lorvalix.rap.jade.view.tool.overview.OverviewFrameVisibilityButton;
import edu.lorvalix.rap.jade.view.tool.overview.OverviewTool;
import edu.lorvalix.rap.jade.view.tool.virtualSounding.AlwaysActiveVirtualSoundingTool;
import edu.lorvalix.rap.jade.view.tool.xsect.DefaultXSectJFrame;
import edu.lorvalix.rap.jade.view.tool.zoom.NextZoomToolbarButton;
import edu.lorvalix.rap.jade.view.tool.zoom.PreviousZoomToolbarButton;
import edu.lorvalix.rap.jade.view.tooltip.ToolTipInfoRenderStrategyOverlapVector;
import edu.lorvalix.rap.jade.view.tooltip.ToolTipInfoSearchStrategyRadialImpl;
import edu.lorvalix.rap.jade.view.widget.DataLayerJTreeTable;
import edu.lorvalix.rap.jadeite.appcore.JadeiteDirector;
import edu.lorvalix.rap.jadeite.extensions.handlers.WindowHandler;
import edu.lorvalix.rap.util.awt.InactivityResetTimer;
import edu.lorvalix.rap.util.awt.WindowUtilities;
import edu.lorvalix.rap.util.io.IOUtils;
import edu.lorvalix.rap.util.log.LoggerUtils;
import edu.lorvalix.rap.util.swing.SwingUtils;
import edu.lorvalix.rap.util.text.TextUtils;
import edu.lorvalix.rap.util.unit.Unit;
import edu.lorvalix.rap.util.viewConfig.swing.SwingConfigSettingUtils;
import edu.lorvalix.rap.util.widget.FrameToggleMenuItem;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;
import java.util.logging.Logger;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.RepaintManager;
import javax.swing.tree.TreePath;

import org.jdom.Document;

/**
 * Application subclass whose instance fields hold the toolbar, tools and pop-up frames created by
 * layoutGUI and the menu listeners. clear releases them again.
 */
public class JadeiteApp extends SwingJadeApp {

	/**
	 * Used in the frame title and passed as the XML version to loadConfiguration, and from there
	 * into loadAndSetJAM and JAM.loadModelFromXML.
	 */
	public static final String APP_VERSION = "1.1.1";

	public static final String FRAME_TITLE      = "Jadeite " + APP_VERSION;
	/**
	 * This width and DEFAULT_FRAME_HEIGHT form the initial frame size handed to doOneTimeInit in
	 * main.
	 */
	public static final int DEFAULT_FRAME_WIDTH = 840;  // pixels
	public static final int DEFAULT_FRAME_HEIGHT= 650;  // pixels


	public static final int    POPUP_FRAME_WIDTH = 500;
	/**
	 * Fixed height of the colour scale combo box. It is used for both its size and its minimum
	 * size, so only the width can shrink, down to 10 pixels.
	 */
	private static final int COLORSCALEGUI_HEIGHT = 20;

	public static final String CONFIG_METAR_FILTERING_MENU = "Filter Metars";

	private static final Logger _log = Logger.getLogger(JadeiteApp.class.getName());
	/**
	 * Class-path style resource path. main first tries it as a URL string, and a bare path with no
	 * protocol makes the URL constructor throw MalformedURLException, so the class-loader lookup
	 * then supplies the real URL.
	 */
	private static final String JAM_PROTO_PATH = "edu/lorvalix/rap/jadeite/apps/jadeite/jamProto.xml";
	/**
	 * Key under which loadAndSetJAM expects to find the JadeiteDirector in a newly loaded JAM. The
	 * load aborts with a RuntimeException if the object stored there is of any other type.
	 */
	private static final String JADEITE_DIRECTOR_ID = "jadeite_director";

	/**
	 * Both URLs are assigned in main after doOneTimeInit. _jamProtoUrl is the source of every JAM
	 * that loadAndSetJAM builds, and _jadeiteConfigUrl is the file that loadJadeite parses.
	 */
	private URL _jadeiteConfigUrl = null;
	private URL _jamProtoUrl = null;
	
	private OverviewFrameVisibilityButton _overviewButton;
	private MdvInspectTool _inspectTool;
    private JToolBar _toolBar;

    private NowBasedTimeControllerConfigPanel _timeConfigPanel;
    private TimeSeriesTool _timeSeriesTool;

	/**
	 * Created in layoutGUI when skew-T is enabled, or lazily by openSkewTFrame. clear disposes it
	 * and resets it to null, and openSkewTFrame treats null as the signal to build a new one.
	 */
	private SkewTJFrame _skewTJFrame = null;
	private AlwaysActiveVirtualSoundingTool _virtSoundingTool = null;
	/**
	 * Height in pixels used for every skew-T frame this class creates. The width is always 500.
	 */
	private int _subwindowHeight = 420;

	private Font _font = new Font("Dialog", Font.PLAIN, 10);
	private Font _subfont = new Font("Dialog", Font.PLAIN, 10);
	private Font _titlefont = new Font("Dialog", Font.BOLD, 10);

	private DistanceAndAzimuthTool _distAndAzimuthTool;

	/**
	 * Ids of objects looked up in the loaded JAM. They must match the ids defined in the prototype
	 * and config XML, or the casts and lookups below fail.
	 */
	private static final String WINDOW_HANDLER_ID               = "window_handler";
	private static final String OVERVIEW_DLCV                   = "overview_dlcv";
	private static final String SKEWT_DLCV                      = "skewT_dlcv";
	private static final String WINDSTAFFS_DLCV                 = "windStaffs_dlcv";
	private static final String XSECT_DLCV                      = "xsect_dlcv";
	
	/**
	 * A single static chooser shared by all prompts. A JFileChooser keeps its current directory
	 * between dialogs.
	 */
	private static JFileChooser          _fileChooser                  = new JFileChooser();
	
	private ColorScaleComboBox _colorscaleGUIComboBox;

	/**
	 * The layer list window and its tree-table GUI are built on the first "Layer List" click by
	 * OpenLayerListListener and reused after that. clear disposes the frame and drops both
	 * references.
	 */
	private JFrame _layerListFrame = null;
	private DLTimeControllerGUI _dltcGUI = null;
	
	// App Director for the app
	private JadeiteDirector _jadeiteDirector;

	/**
	 * Rebuilds the whole content pane: the map view in the centre, the altitude slider on the
	 * east, the toolbar on the north, and a south panel holding the colour scale and the time
	 * selection and animation controls. Feature flags and tool buttons come from
	 * _jadeiteDirector's config, so a director-format load must have set that field first.
	 */
	@Override
	protected void layoutGUI() {
		// Initializes the base class with the current JAM when no container view exists yet, so
		// the getters used below return the view, tools and controllers.
		if ( getDLContainerView() == null ) {
			super.init( getJAM() );
		}

		// Used for JFrame internal layout
		JPanel topPanel = new JPanel();
		topPanel.setLayout( new BorderLayout() );

		// Altitude controller GUI on right of JFrame
		JPanel altitudePanel = new JPanel();
		altitudePanel.setLayout( new BorderLayout() );
		// Makes the altitude controller visit its targets and then synchronizes them, before its
		// GUI is placed in the east panel.
		getAltitudeController().setVisitTargets( true );
		getAltitudeController().syncTargets();
		getAltitudeControllerGUI().setBorder(  BorderFactory.createEmptyBorder( 10, 2, 2, 2));
		altitudePanel.add( getAltitudeControllerGUI(), BorderLayout.CENTER );

		// Create persistent zoomHandler handler
		DefaultExclusiveToolListener persistentZoomHandler = new DefaultExclusiveToolListener();
		// The zoom, pan and cross-section tools, and later the inspect and distance tools, all
		// register with this one DefaultExclusiveToolListener. The local reference is not kept
		// after layoutGUI returns.
		persistentZoomHandler.add( getZoomTool() );
		persistentZoomHandler.add( getPanTool() );
		persistentZoomHandler.add(getXSectTool());

		// Toolbar
		_toolBar = new JToolBar( JToolBar.HORIZONTAL );
		// The toolbar cannot be dragged out of the frame.
		_toolBar.setFloatable( false );
		_toolBar.setBorderPainted( true );

		// Zero insets make each image fill its button with no extra padding. This instance is
		// shared by most toolbar buttons.
		Insets buttonMargin = new Insets( 0, 0, 0, 0 );

		MouseToolToggleButton zoomInButton = new MouseToolToggleButton(
				getZoomTool(),
				getJAM().getImageDictionary().getImage( "zoom_in_image" ),
				"Zoom - Drag in Map to Select");
		zoomInButton.setMargin( buttonMargin );
		_toolBar.add( zoomInButton );

		// Both history buttons drive the same zoom tool as the zoom-in button, stepping back or
		// forward through its zoom history.
		PreviousZoomToolbarButton zoomOutButton = new PreviousZoomToolbarButton(
				getZoomTool(),
				getJAM().getImageDictionary().getImage( "prev_zoom_image" ),
				"Back to Previous Zoom" );
		zoomOutButton.setMargin( buttonMargin );
		_toolBar.add( zoomOutButton );

		NextZoomToolbarButton nextZoomButton = new NextZoomToolbarButton(
				getZoomTool(),
				getJAM().getImageDictionary().getImage( "next_zoom_image" ),
				"Forward to Next Zoom" );
		nextZoomButton.setMargin( buttonMargin );
		_toolBar.add( nextZoomButton );

		MouseToolToggleButton panButton = new MouseToolToggleButton(
				getPanTool(),
				getJAM().getImageDictionary().getImage( "pan_image" ),
				"Pan" );
		panButton.setMargin( buttonMargin );
		_toolBar.add( panButton );

		_toolBar.addSeparator();

		// Keeps the inspect tool in a field so clear can release it. It is bound to the main
		// container view and the JAM's id.
		_inspectTool = new MdvInspectTool( getDLContainerView(), getJAM().getId(), false, true );
		_inspectTool.setShowUnitLabels( true );
		persistentZoomHandler.add(_inspectTool);
		AbstractButton inspectButton = new MouseToolToggleButton(
				_inspectTool,
				getJAM().getImageDictionary().getImage( "info_image" ),
				"Inspect Grid Values" );
		inspectButton.setMargin( new Insets( 0, 0, 0, 0 ));
		_toolBar.add( inspectButton );

		_distAndAzimuthTool = new DistanceAndAzimuthTool( getDLContainerView(), getJAM().getId() );
		persistentZoomHandler.add( _distAndAzimuthTool );
		Image distAndAzimuthImage =
				getJAM().getImageDictionary().getImage( "distance_and_azimuth_image" );
		AbstractButton distanceButton = new MouseToolToggleButton(
				_distAndAzimuthTool,
				distAndAzimuthImage,
				"Distance/Azimuth" );

		// Pad the button so the image is centered in a 30x30 area
		int missingHeight = 30 - distAndAzimuthImage.getHeight( null );
		// Splits the free space in a 30x30 cell so the image is centred, and an odd pixel goes to
		// the top or left. For a 20-wide, 25-tall image: missingHeight 5 gives bottom 2 and top 3,
		// and missingWidth 10 gives right 5 and left 5.
		int bottom = missingHeight / 2;
		int top = missingHeight - bottom;

		int missingWidth = 30 - distAndAzimuthImage.getWidth( null );
		int right = missingWidth / 2;
		int left = missingWidth - right;

		distanceButton.setMargin( new Insets( top, left, bottom, right ));

		Unit nmUnits = getJAM().getUnitManager().getUnit( "nm" );
		// Requires the unit registered as "nm" to be named exactly "Nautical miles". Any other
		// name throws IllegalStateException and stops layoutGUI before the rest of the frame is
		// built.
		if ( ! nmUnits.getName().equals( "Nautical miles" )) {
			throw new IllegalStateException( "Couldn't find a distance unit named 'Nautical miles' for the distance tool" );
		}
		_distAndAzimuthTool.setDistanceUnits( nmUnits );

		_toolBar.add(distanceButton);

		_toolBar.addSeparator();

		// The listener is attached whether or not the cross-section button is shown. Window tools
		// added to it later switch to the opposite of the cross-section tool's active state.
		XSectToolListener windowMouseToolListener = new XSectToolListener();
		getXSectTool().addToolListener(windowMouseToolListener);
		// The cross-section button, and its trailing separator, are only added when the config
		// enables cross-sections.
		if ( _jadeiteDirector.getConfig().isXSectEnabled() ) {
			MouseToolToggleButton xsectButton = new MouseToolToggleButton(
					getXSectTool(),
					getJAM().getImageDictionary().getImage( "xsect_image" ),
					"Vertical Cross-Section - Click in Map to Select, Double-click to End"
			);
			xsectButton.setMargin( buttonMargin );
			_toolBar.add( xsectButton );
			_toolBar.addSeparator();
		}

		// set background for the main and cross-section DLCVs
		_jadeiteDirector.getConfig().getDLContainerView().setBackground(_jadeiteDirector.getConfig().getBackgroundColor());
		((DLContainerView)getJAM().get(XSECT_DLCV)).setBackground(_jadeiteDirector.getConfig().getBackgroundColor());
		
		// The skew-T frame, the virtual sounding tool and its toolbar button are built only when
		// the config enables skew-T. Otherwise openSkewTFrame creates the frame on demand.
		if ( _jadeiteDirector.getConfig().isSkewTEnabled() ) {
			DLContainerView skewTView = (DLContainerView) getJAM().get( SKEWT_DLCV );
			DLContainerView windStaffsView = (DLContainerView) getJAM().get( WINDSTAFFS_DLCV );
			// The skew-T and wind staff views get a white background here, separate from the
			// configured map background.
			skewTView.setBackground( Color.white );
			windStaffsView.setBackground( Color.white );
			_skewTJFrame = new SkewTJFrame( skewTView, windStaffsView, null, getJAM().getJAMId() );
			_skewTJFrame.setDeleteAllowed( true );
			_skewTJFrame.setSize( 500, _subwindowHeight );
			// The sounding tool is taken from the JAM by id, then enabled and activated.
			// Registering it with the cross-section listener turns it off while the cross-section
			// tool is active and back on when that tool is deactivated.
			_virtSoundingTool = ( AlwaysActiveVirtualSoundingTool ) getJAM().get( "virtualSoundingTool" );
			_virtSoundingTool.setEnabled( true );
			_virtSoundingTool.setActive( true );
			windowMouseToolListener.addWindowTool( _virtSoundingTool );

			if ( _virtSoundingTool != null ) {
				// The sounding tool and the toolbar button share the same skew-T frame. The button
				// toggles its visibility and places it relative to the main frame on first show.
				_virtSoundingTool.setFrame( _skewTJFrame );
				AbstractButton virtSndgButton = new FrameVisibilityButton(
						getFrame(),
						_skewTJFrame,
						new ImageIcon( getJAM().getImageDictionary().getImage( "virtual_sounding_button_image" )),
						"Show the virtual sounding" );
				virtSndgButton.setMargin( new Insets( 0, 0, 0, 0 ));
				_toolBar.add( virtSndgButton );
			}
		}

		// Tools the handlers built (time-height, time series, sounding table, ...) bring their own buttons.
		for ( String toolId : _jadeiteDirector.getConfig().getToolConfig().getToolIds() ) {
			// Only tools whose config supplies a button appear on the toolbar, in the order
			// getToolIds returns them.
			if ( _jadeiteDirector.getConfig().getToolConfig().getButton( toolId ) != null ) {
				_toolBar.add( _jadeiteDirector.getConfig().getToolConfig().getButton( toolId ) );
			}
		}

		/*
		 * Overview Panel.
		 */
		DLContainerView overviewDLCV = ( DLContainerView ) getJAM().get( "overview_dlcv" );
		// The lat/lon area layer is given to the overview tool together with the main container
		// view, so the overview window can work with the main map's area.
		LonLatAreaDataLayer areaLayer = (LonLatAreaDataLayer) getJAM().get( "lat_lon_area_layer" );
		// The overview button owns a separate frame holding the overview container view. It is
		// sized 350x275 and shows only an icon, since its text is cleared.
		_overviewButton = new OverviewFrameVisibilityButton( overviewDLCV );
		overviewDLCV.setBackground( Color.white );
		_overviewButton.getOverviewFrame().setSize( 350, 275 );
		OverviewTool overviewPanTool = new OverviewTool(
				overviewDLCV, getJAM().getId(), areaLayer, getDLContainerView() );
		// The overview pan tool is activated at once, with no toolbar button of its own.
		overviewPanTool.setActive( true );
		_overviewButton.setIcon( new ImageIcon( getJAM().getImageDictionary().getImage( "overview_image" )));
		_overviewButton.setText( "" );
		_overviewButton.setToolTipText( "Overview ..." );
		_overviewButton.setMargin( buttonMargin );
		_toolBar.add( _overviewButton );

		_toolBar.addSeparator();

		DataLayerView topoView = (DataLayerView) getJAM().get( "topo_view" );
		// Map view in the centre, altitude slider on the east and toolbar on the north.
		// BorderLayout gives all the resize space to the centre.
		topPanel.add( getDLContainerView(), BorderLayout.CENTER);
		topPanel.add( altitudePanel, BorderLayout.EAST );
		topPanel.add( _toolBar, BorderLayout.NORTH );

		//bottom panel
		JPanel botPanel = new JPanel();
		// The south panel uses a GridBagLayout: row 0 holds the colour scale, and the time
		// controls are placed further down.
		GridBagLayout botLayout = new GridBagLayout();
		botPanel.setLayout( botLayout );
		GridBagConstraints botConstraints = new GridBagConstraints();

		// The colour scale selector is bound to the main container view.
		_colorscaleGUIComboBox = new ColorScaleComboBox( getDLContainerView() );

		_colorscaleGUIComboBox.setBorder(BorderFactory.createEmptyBorder());
		Dimension currCSGUISize = new Dimension( 100, COLORSCALEGUI_HEIGHT );
		// The preferred height and the minimum height are both COLORSCALEGUI_HEIGHT.
		_colorscaleGUIComboBox.setSize( currCSGUISize );
		_colorscaleGUIComboBox.setMinimumSize( new Dimension( 10, COLORSCALEGUI_HEIGHT ));

		// Setup the bottom panel			
		botConstraints.anchor = GridBagConstraints.CENTER;
		// With weightx 1 and weighty 0 the colour scale stretches across the width but never takes
		// extra height.
		botConstraints.fill = GridBagConstraints.BOTH;
		botConstraints.weightx = 1;
		botConstraints.weighty = 0.;  // Color scale GUI never gets extra space
		botConstraints.gridx = 0;
		botConstraints.gridy = 0;
		botConstraints.insets = new Insets( 0, 0, 0, 0 );
		botLayout.setConstraints( _colorscaleGUIComboBox, botConstraints );
		botPanel.add( _colorscaleGUIComboBox );

		/*======================================================================================
		 * Put the TimeController GUI into the GridBagLayout.
		 ===========================================================================================*/
		botConstraints.anchor = GridBagConstraints.CENTER;
		// Only the later assignments take effect. The time panel ends up in row 2 with BOTH fill,
		// weightx 1, weighty 0.4 and one-pixel top and bottom insets, and row 1 stays empty.
		botConstraints.fill = GridBagConstraints.HORIZONTAL;
		botConstraints.weightx = 1;
		botConstraints.weighty = 0.;
		botConstraints.gridx = 0;
		botConstraints.gridy = 1;
		botConstraints.anchor = GridBagConstraints.CENTER;
		botConstraints.fill = GridBagConstraints.BOTH;
		botConstraints.weighty = 0.4;
		botConstraints.weightx = 1;
		botConstraints.gridx = 0;
		botConstraints.gridy = 2;
		botConstraints.insets = new Insets( 1, 0, 1, 0 );
		// The time controller is looked up by id and cast, so a missing or differently typed
		// "time_controller" fails here.
		TimeController tc = (TimeController) getJAM().get( "time_controller" );

		// This panel is built once per layout and is what the Configuration menu's "Time and
		// Animation" item displays.
		_timeConfigPanel = new NowBasedTimeControllerConfigPanel();
		_timeConfigPanel.setAnimationController(getTimeAnimationController());

		JPanel timeSelectionPanel = new JPanel(new BorderLayout());
		// The time selector goes on top with the year shown in its times, and the animation button
		// bar goes underneath.
		TimeControllerSelectorGUI tcsgui = new TimeControllerSelectorGUI( tc );
		// Show the year in the tcguis
		tcsgui.setDisplayYear( true );
		timeSelectionPanel.add(tcsgui, BorderLayout.NORTH);

		// The button bar drives the JAM's time animator, identified by the JAM id.
		TimeAnimControllerButtonBar tacbb = new TimeAnimControllerButtonBar(getJAM().getTimeAnimator(), getJAM().getJAMId());
		timeSelectionPanel.add(tacbb, BorderLayout.SOUTH);

		botLayout.setConstraints( timeSelectionPanel, botConstraints );
		botPanel.add( timeSelectionPanel );

		// Main panel for JFrame layout
		JPanel mainPanel = new JPanel();
		mainPanel.setLayout( new BorderLayout());
		mainPanel.add( topPanel, BorderLayout.CENTER );
		mainPanel.add( botPanel, BorderLayout.SOUTH );

		// removeAll clears the content pane before adding, so running layoutGUI again after a
		// reset replaces the old layout instead of stacking a second copy.
		Container cp = getFrame().getContentPane();
		cp.removeAll();
		cp.add( mainPanel, BorderLayout.CENTER );
		// The zoom tool is the active mouse tool when the frame first appears.
		getZoomTool().setActive( true );

		getAltitudeControllerGUI().setForeground( Color.black );
		getAltitudeControllerGUI().setBackground( Color.white );
		// Assumes the cross-section frame builder produces a DefaultXSectJFrame. Its altitude
		// slider is coloured gold, RGB 255,215,0.
		DefaultXSectJFrame frame = (DefaultXSectJFrame) getXSectTool().getXSectFrameBuilder().getXSectFrame();
		frame.getAltitudeControllerGUI().getSlider().setColor(new Color(255, 215, 0));
	}
	/**
	 * Attaches right-click menus to a layer tree table. The unlock and transfer generators are
	 * registered in the JAM's MenuGeneratorRegistry under the given group and key. A composite
	 * listener combines the configure, unlock, transfer and delete listeners, and
	 * MenuActionListener runs whichever command is chosen.
	 */
	private void initMouseMenus( String jtreeTableGroup, String jtreeTableKey, DataLayerJTreeTable jtreeTable, DLContainerView dlcView )
	{
		//initialize
		MenuGeneratorRegistry mgRegistry = ( MenuGeneratorRegistry ) getJAM().getBucket().get( "MenuGeneratorRegistry" );
		// One plain generator is shared by the configure and delete listeners.
		// ConfigureMenuMouseListener accepts only a generator whose class is exactly
		// MenuGenerator.
		MenuGenerator genericGenerator = new MenuGenerator();
		// register returns the generator instance, cast here to the requested class, for this
		// group and key.
		UnLockVisitableMenuGenerator unLockGenerator = ( UnLockVisitableMenuGenerator ) mgRegistry.register( jtreeTableGroup, UnLockVisitableMenuGenerator.class, jtreeTableKey );
        TransferMenuGenerator transferGenerator = ( TransferMenuGenerator ) mgRegistry.register( jtreeTableGroup, TransferMenuGenerator.class, jtreeTableKey );
        
        // The listeners are added in order: configure, unlock, transfer, delete.
        CompositeMenuMouseListener compositeML = new CompositeMenuMouseListener( new JadeiteApp.MenuActionListener() );
        compositeML.addMenuMouseListener( new ConfigureMenuMouseListener( genericGenerator ) );
        compositeML.addMenuMouseListener( new UnLockMenuMouseListener( unLockGenerator ) );
        compositeML.addMenuMouseListener( new TransferMenuMouseListener( transferGenerator, dlcView ) );
        compositeML.addMenuMouseListener( new DeleteMenuMouseListener( genericGenerator ) );
		
		// The listener is attached to the tree table itself, not to a menu.
		jtreeTable.addMouseListener( compositeML );
    }
	/**
	 * Executes after the saved document has been loaded and the 
	 * application objects and beans have been created.
	 */
	@Override
	protected void afterLoadComplete() {
	}

	/*
	 * BUILD THE TOP MENU BAR.
	 */
	@Override
	protected JMenuBar initMenuBar() {
		// Menus are added left to right as File, gridded data, features, maps, View,
		// Configuration, Help. The three data menus take their titles from the director's groups.
		JMenuBar menuBar = new JMenuBar();

		// Add the File Menu
		JMenu fileMenu = initFileMenu();
		menuBar.add( fileMenu );

		// The Gridded Data Menu (with sub-menu structure)
		JMenu gridsMenu = initGridsMenu();
		menuBar.add( gridsMenu );
		
		// The Features Menu (with sub-menu structure)
		JMenu featuresMenu = initFeaturesMenu();
		menuBar.add( featuresMenu );
		
		// The Maps Menu (with sub-menu structure)
		JMenu mapsMenu = initMapsMenu();
		menuBar.add( mapsMenu );

		// The View Menu (sub-menu structure only for AOIs)
		JMenu viewMenu = initViewMenu();
		menuBar.add( viewMenu );
		
		// The Configuration menu
		JMenu configMenu = initConfigMenu();
		menuBar.add( configMenu );
		
		// The Help Menu
		JMenu helpMenu = initHelpMenu();
		menuBar.add( helpMenu );

		return menuBar;
	}
	
	/*
	 * The File Menu *
	 */
	protected JMenu initFileMenu() {
		// Create the File menu with up to date information
		JMenu fileMenu = new JMenu( "File" );
		// Alt+F opens the File menu.
		fileMenu.setMnemonic( 'f');

		JMenuItem resetMenuItem = new JMenuItem( "Reset Application" );
		// Asks for confirmation before resetting. Index 0 is "Reset", so choosing Cancel (1) or
		// closing the dialog (CLOSED_OPTION, -1) does nothing.
		resetMenuItem.addActionListener( new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent e) {
				final Object [] options = {"Reset", "Cancel"};
				final int resetMe = JOptionPane.showOptionDialog( getFrame(), 
						"Are you sure you want to reset the application?", 
						"Confirmation",
                        JOptionPane.YES_NO_OPTION, 
                        JOptionPane.WARNING_MESSAGE, 
                        null, 
                        options, 
                        options[0] );
				if( resetMe == 0 ) {
					try {
						// The frame is made visible again after reset. Any exception from either
						// step is reported in an error dialog instead of propagating into the
						// event thread.
						reset();
						getFrame().setVisible( true );
					} catch (Exception e1) {
						SwingUtils.showErrorDialog(e1, "Error while resetting application", getFrame());
					}
				}
			}
		});
		// The reset item and its separator go in at positions 0 and 1, at the top of the menu.
		fileMenu.add( resetMenuItem, 0 );
		fileMenu.add( new JPopupMenu.Separator(), 1 );
		
		// Export uses the application's image exporter. Print needs only the frame.
		final JMenuItem exportImageItem = new ExportImageMenuItem("Export Image...", this.getFrame(), this.getImageExporter());
        fileMenu.add( exportImageItem );
        
        final JMenuItem printImageItem = new PrintImageMenuItem("Print Image...", this.getFrame());
        fileMenu.add( printImageItem );
        
        fileMenu.addSeparator();

		JMenuItem exitItem = new JMenuItem( "Exit" );
		exitItem.setMnemonic( 'x' );
		exitItem.addActionListener(
				new ActionListener() {
					@Override
					public void actionPerformed( final ActionEvent e ) {
						// Delegates to exit, which this class overrides only to call the
						// superclass.
						exit();
					}
				}
				);
        fileMenu.add(exitItem);
		
		return fileMenu;
	}

	/*
	 * The Gridded Data Menu.
	 */
	protected JMenu initGridsMenu() {
		// The gridded data, features and maps menus are each built by initMenu from a
		// DataLayerViewGroup in the director's config, with mnemonics G, F and M.
		return initMenu( 'G', _jadeiteDirector.getConfig().getGriddedMenuGroup() );
	}
	
	protected JMenu initFeaturesMenu() {
		return initMenu( 'F', _jadeiteDirector.getConfig().getFeatureMenuGroup() );
	}

	protected JMenu initMapsMenu() {
		return initMenu( 'M', _jadeiteDirector.getConfig().getMapMenuGroup() );
	}

	/**
	 * Creates a menu titled with the group's name and lets a DefaultMenuGenerator fill it by
	 * walking that group's tree of views. An empty group gives an empty menu.
	 */
	protected JMenu initMenu( char mnemonic, DataLayerViewGroup group ){
		JMenu menu = new JMenu( group.getName() );
		menu.setMnemonic( mnemonic ); 

		// Traverse the tree and populate menu
		edu.lorvalix.rap.jade.view.menu.MenuGenerator generator = new DefaultMenuGenerator( group );
		generator.populateMenu( menu );

		return menu;
	}

	/*
	 * The View Menu *
	 */
	protected JMenu initViewMenu() {
		JMenu viewMenu = new JMenu( "View" );
		viewMenu.setMnemonic( 'v' );

        // Opens the layer list window, which is built on first use and reused afterwards.
        final JMenuItem viewLayers = new JMenuItem("Layer List");
        viewLayers.addActionListener(new OpenLayerListListener());
        viewMenu.add( viewLayers );
		
		//2. Add VerticalXSect Display
		final JadeiteDirector jadeiteDirector = (JadeiteDirector)getJAM().get("jadeite_director");
		// The director is read from the JAM under "jadeite_director", the same id as
		// JADEITE_DIRECTOR_ID, instead of from the _jadeiteDirector field.
		if (jadeiteDirector.getConfig().isXSectEnabled()) {
			
			final DefaultXSectJFrame frame = (DefaultXSectJFrame)getXSectTool().getXSectFrameBuilder().getXSectFrame();
			// The menu item toggles the existing cross-section frame that layoutGUI also styles.
			JMenuItem xsectItem = new FrameToggleMenuItem("Cross Section", frame);
			viewMenu.add(xsectItem);
		}
		
		// 3. Add Skew-T display (if configured)
		if ( jadeiteDirector.getConfig().isSkewTEnabled() ) {
			// The skew-T item shows the frame through openSkewTFrame, which creates it if needed.
			final JMenuItem skewTItem = new JMenuItem("Skew T");
			skewTItem.addActionListener( new ActionListener() {
				@Override
				public void actionPerformed( final ActionEvent e ) {
					openSkewTFrame();
				}
			});
	        viewMenu.add(skewTItem);
		}
		
		// Add Areas of Interest 
		viewMenu.add( new JSeparator() );
		// Area-of-interest entries for the main container view are appended after the separator.
		new AoiMenuAdder().addAOIs( viewMenu, getDLContainerView() );

		return viewMenu;
	}

	/*
	 * The Configuration Menu
	 */
	@Override
	protected JMenu initConfigMenu() {
		
		// Starts from the base class's configuration menu and appends the time item to it.
		JMenu configMenu = super.initConfigMenu();
		// Add the time and animation configuration item
		final JMenuItem timeConfigItem = new JMenuItem("Time and Animation");
        timeConfigItem.setMnemonic('t');
        timeConfigItem.addActionListener(new ActionListener(){
            @Override
            public void actionPerformed(ActionEvent e) {
                // Each click opens a new frame holding the same _timeConfigPanel. A Swing
                // component can have only one parent, so adding it removes the panel from any
                // frame opened earlier.
                JFrame configFrame = new JFrame("Configure Time and Animation");
                configFrame.add(_timeConfigPanel);
                configFrame.pack();
                configFrame.setVisible(true);
                // The frame is packed to the panel's preferred size and cannot be resized.
                configFrame.setResizable(false);
            }
		});
        configMenu.add(timeConfigItem);
		
		return configMenu;
	}
	
	/*
	 * The Help Menu
	 */
	protected JMenu initHelpMenu() {
		JMenu helpMenu = new JMenu( "Help" );
		helpMenu.setMnemonic( 'h' );
		
		final JMenuItem viewHelpItem = new JMenuItem( "View Help" );
		// Ctrl+H triggers the same action as clicking the item.
		viewHelpItem.setAccelerator( KeyStroke.getKeyStroke( KeyEvent.VK_H, InputEvent.CTRL_DOWN_MASK ));
		helpMenu.add( viewHelpItem );
		
		// Listen to the View Help menu item
		viewHelpItem.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent e) {
				showHelp();
			}
		});
	
        return helpMenu;
	}
	
	/**
	 * Opens a small window showing the help URL stored as the JAM attribute "help_url" in a
	 * read-only text field. The text can still be selected and copied. A missing attribute throws
	 * IllegalStateException after the frame object has been created but before it is shown.
	 */
	public void showHelp() { 
		final JFrame helpFrame = new JFrame("Jadeite Help");
		// Closing the help window disposes it, so every showHelp call makes a separate window that
		// is released on close.
		helpFrame.setDefaultCloseOperation( JFrame.DISPOSE_ON_CLOSE );
		helpFrame.setLayout( new BorderLayout() );
		
		final JadeAttribute helpUrlAttr = (JadeAttribute)getJAM().get( "help_url" );
		
		if ( helpUrlAttr == null ) {
			throw new IllegalStateException( "No help URL configured" );
		}
		
		final JPanel centerPanel = new JPanel( new BorderLayout() );
		centerPanel.setBorder( BorderFactory.createEmptyBorder( 10, 15, 10, 15));
		
		final JLabel label = new JLabel( "You may view help on Jadeite at:" );
		centerPanel.add( label, BorderLayout.NORTH );
		
		final JTextField urlField = new JTextField( helpUrlAttr.getValue() );
		urlField.setEditable( false );
		
		centerPanel.add( urlField, BorderLayout.CENTER );
		
		helpFrame.add( centerPanel, BorderLayout.CENTER );
		helpFrame.pack();
        helpFrame.setVisible( true );
	}

	/**
	 * Runs the base clear, then hides and releases the overview frame, inspect tool, toolbar,
	 * skew-T frame and layer list so the next layoutGUI builds them again. Each step checks for
	 * null, so repeated calls are harmless.
	 */
	@Override
	public void clear() {
		super.clear();

		// Hide the overview frame before clearing the button
		if (null != _overviewButton && null != _overviewButton.getOverviewFrame()) {
			// The overview frame is hidden first because the button's clear is called next, and
			// the field is then set to null.
			_overviewButton.getOverviewFrame().setVisible(false);
		}
		if ( _overviewButton != null ) {
			_overviewButton.clear();
		}
		_overviewButton = null;

		if ( _inspectTool != null ) {
			_inspectTool.clear();
		}
		_inspectTool = null;

		if ( _toolBar != null ) {
			// Removing all toolbar children drops the buttons and their references to the tools
			// before the field is set to null.
			_toolBar.removeAll();
		}
		_toolBar = null;

		if (_skewTJFrame != null) {
			// The skew-T frame is disposed and set to null, so openSkewTFrame or the next
			// layoutGUI creates a new one.
			_skewTJFrame.dispose();
			_skewTJFrame = null;
		}
		if (_dltcGUI != null) {
		    // The layer list GUI is only dropped, not cleared. The next "Layer List" click builds
		    // a new one and registers its mouse menus again.
		    _dltcGUI = null;
		}
		if (_layerListFrame != null) {
		    // Disposes the layer list window. A new frame wraps the next GUI built.
		    _layerListFrame.dispose();
		    _layerListFrame = null;
		}

	}

	/**
	 * Calls addViewerAttributes before saving through the base class. The same hook runs before
	 * saveAs.
	 */
	@Override
	protected void save( String file ) {
		addViewerAttributes();
		super.save( file );
	}

	@Override
	protected void saveAs() {
		addViewerAttributes();
		super.saveAs();
	}

	/**
	 * Only delegates to the base exit.
	 */
	@Override
	protected void exit() {
		super.exit();
	}

	/**
	 * Hook run before save and saveAs. It does nothing here and can be overridden.
	 */
	protected void addViewerAttributes() {
		// Nothing done for now
	}

	/**
	 * Opens the SkewT Frame when the SkewT menu item is selected.
	 */
	private void openSkewTFrame() {
		// Builds the skew-T frame only when none exists, for example when skew-T was disabled at
		// layout time or after clear. The frame always uses the skew-T and wind staff views from
		// the JAM.
		if (_skewTJFrame == null) {
			_skewTJFrame = new 
					SkewTJFrame( 
							(DLContainerView) getJAM().get( SKEWT_DLCV ), 
							(DLContainerView) getJAM().get( WINDSTAFFS_DLCV ),
							null, 
							getJAM().getId());
			_skewTJFrame.setSize( 500, _subwindowHeight );
		}

		// Showing an already visible frame has no further effect.
		_skewTJFrame.setVisible( true );
	}

	public void reset( InactivityResetTimer source ) {
		throw new UnsupportedOperationException( "IMPLEMENT the InactivityResetTimer interface in JadeiteApp!!!" );
	}


	/**
	 * Mouse listener offering a "Configure" menu command for the clicked DataLayerView.
	 */
	private class ConfigureMenuMouseListener extends MenuMouseListener
	{
		// One configuration frame for this listener's Configure commands, built on first use.
		private ConfigFrameManager _configFrameManager = new ConfigFrameManager( getDlConfigPanelFactory() );

		/**
		 * The configuration frames are created through the application's DL config panel factory,
		 * one ConfigFrameManager for each listener instance.
		 */
		public ConfigureMenuMouseListener( MenuGenerator generator )
		{
			super( generator );
		}
			
		@Override
		protected boolean isValidGenerator( MenuGenerator generator )
		{
			// Exact class comparison: a generator whose class is a subclass of MenuGenerator is
			// refused, so this listener only works with the plain generator passed in by
			// initMouseMenus.
			return generator.getClass().equals( MenuGenerator.class );
		}

		/**
		 * Only right-button clicks, BUTTON3, change the command list. Other clicks leave whatever
		 * commands were set before.
		 */
		@Override
		public void mouseClicked( MouseEvent event )
		{
			if ( event != null && event.getSource() != null && event.getButton() == MouseEvent.BUTTON3 )
			{
				// A right-click anywhere other than a layer tree table clears the commands, so no
				// stale Configure entry is offered.
				if ( !( event.getSource() instanceof DataLayerJTreeTable ))
				{
					clearCommands();
					return;
				}

				DataLayerJTreeTable jtreeTable = ( DataLayerJTreeTable ) event.getSource();
				// getPathForLocation returns null when the click hits no row, and that case also
				// clears the commands.
				TreePath clickedPath = jtreeTable.getTree().getPathForLocation( event.getX(), event.getY() );

				if ( clickedPath == null )
				{
					clearCommands();
					return;
				}
				// Rows that are not DataLayerView nodes, such as group nodes, get no Configure
				// command.
				if ( !( clickedPath.getLastPathComponent() instanceof DataLayerView ))
				{
					clearCommands();
					return;
				}	
				
				DataLayerView viewToConfigure = ( DataLayerView ) clickedPath.getLastPathComponent();
				// The Configure command is wrapped in a targets array, and the generator turns
				// that into the menu commands for this click.
				Object[] targets = { new ConfigureCommand( viewToConfigure ) };
				setCommands( getMenuGenerator().getCommands( targets ));
			}
		}
		
		/**
		 * Menu command labelled "Configure" that holds the clicked view as its only target and is
		 * always enabled.
		 */
		private class ConfigureCommand extends MenuCommand
		{
			public ConfigureCommand( DataLayerView viewToConfigure )
			{
				super( "Configure" );
				addTarget( viewToConfigure );
				setIsEnabled( true );
			}
			
			@Override
			public void execute()
			{
				// With no target the command does nothing. Otherwise only the first target is
				// configured.
				if ( getTargets().isEmpty() )
				{
					return;
				}
				DataLayerView viewToConfigure = ( DataLayerView ) getTargets().get( 0 );
				// Opens the shared manager's configuration frame for the clicked view.
				_configFrameManager.showConfiguration( viewToConfigure );
			}
		}
	}	
	
	/**
	 * Monitors the menu items for user swing events.
	 * 
	 * Sets up and executes Command on DLV.
	 *
	 */
	private class MenuActionListener implements ActionListener
	{
		/**
		 * Reads the MenuCommand stored on the selected menu item under the MenuCommand class name,
		 * wraps it in an HourGlassCommand and runs it on the JAM that owns the main container
		 * view. A failure is logged as a warning and shown in an error dialog.
		 */
		@Override
		public void actionPerformed( ActionEvent event )
		{
			if ( event != null && event.getSource() != null )
			{
				final JMenuItem menuItem = ( JMenuItem ) event.getSource();
				MenuCommand cmd  = ( MenuCommand ) menuItem.getClientProperty( MenuCommand.class.getName() );

				try
				{
					// The JAM is located through JAMLocator by the container view's JAM id, not
					// through getJAM.
					JAMLocator.getJAMLocator().getJAM( getDLContainerView().getJAMId() ).executeCommand( new HourGlassCommand( cmd ));
				} catch( Exception exception )
				{
					_log.warning( "JViz.MenuActionListener.actionPerformed: could not execute command: " + exception );
					SwingConfigSettingUtils.showErrorDialog( 
							"Command failed:\n" +
							exception.getMessage() );
				}

				return;
			}
		}
	}		

	/**
	 * Tool listener on the cross-section tool. It keeps a list of frame tools and sets each one to
	 * the opposite of the cross-section tool's active state.
	 */
	private class XSectToolListener implements ToolListener {
		/**
		 * Filled by addWindowTool. In this class only the virtual sounding tool is added, and only
		 * when skew-T is enabled.
		 */
		private List<DataDrivenFrameMouseTool> _windowTools = new ArrayList<DataDrivenFrameMouseTool>();
		public void addWindowTool(DataDrivenFrameMouseTool tool) {
			_windowTools.add(tool);
		}
		
		@Override
		public void activationChanged( EventObject event ) {
			Object sourceObj = event.getSource();
			// Assumes the event source is a MouseTool. For example, activating the cross-section
			// tool deactivates every registered tool, and deactivating it makes them all active
			// again.
			MouseTool sourceTool = (MouseTool)sourceObj;
			for (DataDrivenFrameMouseTool windowTool : _windowTools) {
			    windowTool.setActive(!sourceTool.isActive());
			}
		}
		
		@Override
		public void enableChanged( EventObject e ) {}
	}
	
	
	/**
	 * Startup order: install a RepaintManager, resolve the prototype URL, get the config URL, set
	 * the options, run doOneTimeInit, store both URLs, then load the configuration and show the
	 * frame. Each failure before loading shows a message and exits with status 0.
	 */
	public static void main( String[] args ) {
		// Installs a new RepaintManager before any Swing component is built.
		RepaintManager.setCurrentManager(new RepaintManager());
		
		// Check if JAM prototype path has been specified properly, if not try default
		URL jamProtoUrl;
		try {
			// Uses the prototype path as a URL if it can be opened. Any exception, including a
			// malformed URL, falls back to the class-loader resource.
			jamProtoUrl = new URL(JAM_PROTO_PATH);
			InputStream testInputStream = jamProtoUrl.openStream();
			if (testInputStream == null) throw new Exception();
		} catch (Exception e) {
			jamProtoUrl = JadeiteApp.class.getClassLoader().getResource(JAM_PROTO_PATH); 
		}
		// A null URL here means the class loader found no resource at JAM_PROTO_PATH either.
		if (jamProtoUrl == null) {
			String stringToUse = "Could not start Jadeite application! No valid JAM prototype config file specified in the application!";
			JOptionPane.showMessageDialog( null, stringToUse, "Jadeite Error", JOptionPane.OK_OPTION );
			System.exit(0);
		}

		// Check whether a config file has been specified on command line; if not prompt for one to load
		URL jadeiteConfigUrl = null;
		// The first argument has to be a full URL, for example a file: URL. A plain file path is
		// rejected as malformed, and the application exits after a message.
		if ((args != null) && (args.length > 0)) {
			try {
				jadeiteConfigUrl = new URL(args[0]);
			} catch (MalformedURLException e) {
				String stringToUse = "Could not find Jadeite config file to load: " + args[0];
				JOptionPane.showMessageDialog( null, stringToUse, "Jadeite Error", JOptionPane.OK_OPTION );
		        System.exit(0);
			}
		} else {
			// launch a file chooser to choose the config file to load configuration from
			jadeiteConfigUrl = promptForConfig();
		}
		
		// Null when the chooser returned no selected file or converting it to a URL failed.
		if (jadeiteConfigUrl == null) {
			String stringToUse = "Could not start Jadeite application! No valid config file specified on command line or in file chooser!";
			JOptionPane.showMessageDialog( null, stringToUse, "Jadeite Error", JOptionPane.OK_OPTION );
			System.exit(0);
		}
		
		// First create instance of JadeiteApp
		final JadeiteApp app = new JadeiteApp();

		// Now setup SwingJadeAppOptions
		final SwingJadeAppOptions options = new SwingJadeAppOptions();
		
		// The options are set on a fresh SwingJadeAppOptions and take effect through
		// doOneTimeInit.
		options.setBuildViewMenu( true );
			
		options.setDefaultConfigFileName( "Jadeite Config" );
		// The chosen config URL also becomes the default config file URL in the options.
		options.setDefaultConfigFileUrl(jadeiteConfigUrl);
		
		// Turn on Altitude
		options.setUseAltitude( true );

		// Now using individual DataLayerTimeControllerGUIs
		options.setUseDLTimeControllerGUI( false );

		// Now using DataLayerViewConfiguration menu
		options.setUseDLViewConfigurationMenu( true );
		
		// Jadeite does NOT use save/load menu options
		options.setUseApplicationSaveLoadFileItems( false );
		
		options.setUseFileMgr( true );

		// Jadeite uses freeform zoom
		options.setUseFreeformZoom( true );

		// Jadeite uses shuffle menu item
		options.setUseShuffleMenuItem( true );

		// The base time config item is turned off. initConfigMenu adds its own "Time and
		// Animation" item.
		options.setUseTimeConfigMenuItem( false );

		// Jadeite uses XSect
		options.setUseXSect( true );
		
		// DO ALL ONE TIME INIT
		app.doOneTimeInit( FRAME_TITLE, 
					 new Dimension( DEFAULT_FRAME_WIDTH, DEFAULT_FRAME_HEIGHT ), 
					 options );
		
		// loadAndSetJAM and loadJadeite read these fields, so both are assigned before
		// loadConfiguration starts the load.
		app._jamProtoUrl = jamProtoUrl;
		app._jadeiteConfigUrl = jadeiteConfigUrl;
		// The frame is shown only after a successful load. Any exception shows its full stack
		// trace in a dialog, and the frame stays hidden.
		try {
			// Now let app load Jadeite from supplied config...
			app.loadConfiguration(jadeiteConfigUrl, APP_VERSION);
			app.getFrame().setVisible( true );
		} catch (Exception e) {
			String stringToUse = LoggerUtils.getStackTraceText(e).toString();
			JOptionPane.showMessageDialog(null, stringToUse, "Error loading configuration", JOptionPane.OK_OPTION);
		}
	}
	
	/**
     * Prompt for a config file.
     * 
     * @return URL of the selected file, or null if none was selected
     */
    private static URL promptForConfig() {
        // Shows an open dialog without checking its return code. The URL comes from whatever file
        // the chooser reports as selected, and is null when it reports none.
        URL url = null;

        _fileChooser.showOpenDialog(null);
        File f = _fileChooser.getSelectedFile();
        if (null != f) {
            try {
                // Converting the file through a URI gives a file: URL. If that fails, the stack
                // trace is printed and null is returned.
                url = f.toURI().toURL();
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
            
        }
        return url;
    }
	
	/**
	 * Reads the opening lines of urlToLoad to choose the format, clears the application, builds a
	 * new JAM from the prototype URL, and for the director format wires the window handler and
	 * director and runs loadJadeite. setLoadedJAM then installs the JAM, and the main container
	 * view gets its border and tooltip strategies.
	 */
	@Override
	public void loadAndSetJAM(URL urlToLoad, String appXMLVersion) throws Exception {		
		// Figure out if we should load as Jadeite or JAM
		/*
		 * Decided by the first non-empty line's tag:
		 * 
		 * Jadeite: <Jadeite>
		 * JAM: <JAM>
		 */
		boolean isJadeiteFile = true;
		// Matching by prefix lets tags with attributes count. A line starting with neither tag,
		// such as an XML declaration, is skipped, so the first line starting with either tag
		// decides, and a file with neither keeps the default, true.
		final String jamTag = "<JAM";
		final String jadeiteTag = "<Jadeite";
		InputStream inputStream = urlToLoad.openStream();
		// The reader uses the platform default charset and only needs enough lines to find the
		// tag.
		BufferedReader in = new BufferedReader(new InputStreamReader(inputStream));
		String line; 
		while ((line = in.readLine() ) != null ) { 
			line = line.trim();
			if (line.isEmpty()) continue;
			if (line.startsWith(jadeiteTag)) {
				isJadeiteFile = true;
				break;
			} else if (line.startsWith(jamTag)) {
				isJadeiteFile = false;
				break;
			} 
		}
		in.close();
		
		// Load up the JAM
		clear();
		// The JAM always comes from _jamProtoUrl. urlToLoad is only read for the format check and
		// passed on to setLoadedJAM.
		JAM theJAM = JAM.loadModelFromXML( _jamProtoUrl, appXMLVersion );
		if ( isJadeiteFile ) {
			// An optional window handler under WINDOW_HANDLER_ID gets a reference back to this
			// application. Any other object under that id is ignored.
			Object windowHandlerObject = theJAM.get( WINDOW_HANDLER_ID );
			if (windowHandlerObject instanceof WindowHandler) {
				WindowHandler windowHandler = (WindowHandler) windowHandlerObject;
				windowHandler.setApp(this);
			}
			final Object obj = theJAM.get( JADEITE_DIRECTOR_ID );
			if ( !( obj instanceof JadeiteDirector )) {
				throw new RuntimeException( "Could not find a JadeiteDirector with id: " +
						JADEITE_DIRECTOR_ID + " in JAM!" );
			}
			final JadeiteDirector director = ( JadeiteDirector ) obj;
			// The director is stored before loading so layoutGUI and the menu builders can read
			// its config. It parses _jadeiteConfigUrl, not urlToLoad.
			_jadeiteDirector = director;
			loadJadeite(director, _jadeiteConfigUrl, theJAM);
		}
		
		// Set the newly loaded JAM and do cleanup
		setLoadedJAM(theJAM, urlToLoad, appXMLVersion);
		
		/*
		 * Now do cleanup specific to Jadeite
		 */
		DLContainerView dlcv = (DLContainerView) theJAM.get( DEFAULT_DLCONTAINERVIEW_ID );
		// The grey border and tooltip strategies are applied after setLoadedJAM to the view stored
		// under DEFAULT_DLCONTAINERVIEW_ID.
		dlcv.setBorder( BorderFactory.createLineBorder( Color.gray ));
		// Tooltip lookup uses a radial search with parameter 10, and overlapping entries are drawn
		// with the overlap-vector renderer.
		dlcv.setToolTipSearchStrategy( new ToolTipInfoSearchStrategyRadialImpl( 10 ));
		dlcv.setToolTipRenderStrategy( new ToolTipInfoRenderStrategyOverlapVector());
	}
	
	/**
	 * Runs the config through the director in fixed order: open the stream, preprocess, load into
	 * a Document, update, then build into the JAM. Each failure prints the stack trace, shows a
	 * message wrapped at 100 characters and returns without throwing, so the caller goes on to
	 * setLoadedJAM anyway.
	 */
	public void loadJadeite(final JadeiteDirector director, final URL jadeiteConfigURL, final JAM theJam ) {
		
				InputStream is = null;
				try {
					is = jadeiteConfigURL.openStream();
					// A null stream is turned into an exception so it is reported like an open
					// failure.
					if ( is == null ) {
						throw new Exception();
					}
				} catch ( final Exception e ) {
					e.printStackTrace();
					String stringToUse = TextUtils.insertLineWraps( "JadeiteApp: loadJadeite(...) could not get stream from Jadeite jadeiteConfigURL: " 
							+ jadeiteConfigURL + ". \nException message follows:\n" +
							e.getMessage(), 100 );
					JOptionPane.showMessageDialog( null, stringToUse, "Jadeite Error", JOptionPane.OK_OPTION );
					return;
				}
				
				Document jadeiteDoc;
				// Keeps the original stream because is is reassigned to the preprocessed stream.
				// The finally block closes the original whether or not preprocessing succeeds.
				InputStream configStream = is;
				try {
					is = director.preprocessJadeite( is );
					jadeiteDoc = null;
				} catch ( final IOException e ) {
					e.printStackTrace();
					String stringToUse = TextUtils.insertLineWraps( "JadeiteApp: loadJadeite(...) could not preprocess Jadeite file: " + jadeiteConfigURL + ". \nException message follows: \n" +
							e.getMessage(), 100 );
					JOptionPane.showMessageDialog( null, stringToUse, "Jadeite Error", JOptionPane.OK_OPTION );
					return;
				} finally {
					// preprocessJadeite has read the whole stream into memory
					IOUtils.closeStream( configStream );
				}
				
				try {
					// Any exception while loading the preprocessed stream into a Document stops
					// the load.
					jadeiteDoc = director.loadJadeite( is );
				} catch ( final Exception e ) {
					e.printStackTrace();
					String stringToUse = TextUtils.insertLineWraps( "JadeiteApp: loadJadeite(...) could not load Jadeite file: " + jadeiteConfigURL + ". \nException message follows: \n" +
							e.getMessage(), 100 );
					JOptionPane.showMessageDialog( null, stringToUse, "Jadeite Error", JOptionPane.OK_OPTION );
					return;
				}
				
				// updateJadeite can return null, and that is reported as an update failure.
				jadeiteDoc = director.updateJadeite( jadeiteDoc );
				if ( jadeiteDoc != null ) {
					try {
						// Builds the JAM's objects from the updated document. An error here shows
						// only its message, with no context prefix.
						director.buildFromJadeite( theJam, jadeiteDoc );
						return;
					} catch ( Exception e ) {
						e.printStackTrace();
						String stringToUse = TextUtils.insertLineWraps( e.getMessage(), 100 );
						JOptionPane.showMessageDialog( null, stringToUse, "Jadeite Error", JOptionPane.OK_OPTION );
						return;
					}
				} else {
					String stringToUse = TextUtils.insertLineWraps( "JadeiteApp: loadJadeite(...) could not update Jadeite XML: " + jadeiteConfigURL, 100);
					JOptionPane.showMessageDialog( null, stringToUse, "Jadeite Error", JOptionPane.OK_OPTION );
					return;
				}
		
	}
	
	/**
	 * Button that toggles the display of a JFrame.
	 */
	public class FrameVisibilityButton extends JToggleButton
	{
	    /**
	     * The main window is the anchor for placing the frame the first time it is shown.
	     */
	    private Window _mainWindow;
		private JFrame _frame;
	    /**
	     * The listeners are kept in fields so clear can remove exactly these instances.
	     */
	    private MouseListener _mouseListener = new ButtonMouseListener();
	    private WindowListener _frameWindowListener = new FrameWindowListener();

	    /**
	     * Builds its own untitled frame around the given container view. Closing the frame only
	     * hides it, so the button can show it again.
	     */
	    public FrameVisibilityButton( Window mainWindow, DLContainerView dlcv, int frameWidth, int frameHeight, Icon icon, String tooltipText )
		{
	        super( "", icon );
	        setToolTipText( tooltipText );
	        _mainWindow = mainWindow;
			_frame = new JFrame();
			_frame.setTitle( "" );
			_frame.setSize( frameWidth, frameHeight );
			_frame.setDefaultCloseOperation( JFrame.HIDE_ON_CLOSE );
			_frame.addWindowListener( _frameWindowListener );
			_frame.getContentPane().setLayout( new BorderLayout() );
			addMouseListener( _mouseListener );

			_frame.getContentPane().add( dlcv, BorderLayout.CENTER );
		}
		
	    /**
	     * Wraps an existing frame and changes its close operation to hide-on-close. It also sets a
	     * new BorderLayout on the frame's content pane.
	     */
	    public FrameVisibilityButton( Window mainWindow, JFrame frame, Icon icon, String tooltipText )
	    {
	        super( "", icon );
	        setToolTipText( tooltipText );
	        _mainWindow = mainWindow;
	        _frame = frame;
	        _frame.setDefaultCloseOperation( JFrame.HIDE_ON_CLOSE );
	        _frame.addWindowListener( _frameWindowListener );
	        _frame.getContentPane().setLayout( new BorderLayout() );
	        addMouseListener( _mouseListener );
	    }
	
	    /**
	     * Removes the listeners, then disposes the frame and sets it to null. The button cannot
	     * toggle the frame after this.
	     */
	    public void clear()
	    {
	        removeMouseListener( _mouseListener );
	        _frame.removeWindowListener( _frameWindowListener );
	        _frame.dispose();
	        _frame = null;
	    }
		
		public JFrame getFrame()
		{
			return _frame;
		}

		private class ButtonMouseListener implements MouseListener {

			@Override
			public void mousePressed(MouseEvent e) {
			}
			/**
			 * Toggles the frame. Selection is set before and again after the change, so the button
			 * ends up selected when the frame has just been shown and deselected when it has been
			 * hidden.
			 */
			@Override
			public void mouseClicked(MouseEvent e) {
				final boolean frameVisible = _frame.isVisible();
				setSelected( !frameVisible );
				if ( !frameVisible ) {
					// A frame still at (0,0) is treated as never placed. It is positioned relative
					// to the main window and revalidated before being shown.
					if ((_frame.getLocation().x == 0) && (_frame.getLocation().y == 0)) {
						WindowUtilities.setWindowLocationRelative(_mainWindow, _frame, true, true, true);
						_frame.validate();
					}
					_frame.setVisible( true );
				} else {
					// The frame listener is removed while the frame is hidden and then added back.
					_frame.removeWindowListener( _frameWindowListener );
					_frame.setVisible( false );
					_frame.addWindowListener( _frameWindowListener );
				}
				setSelected( !frameVisible );
			}
			@Override
			public void mouseReleased(MouseEvent e) {
			}
			@Override
			public void mouseEntered(MouseEvent e) {
			}
			@Override
			public void mouseExited(MouseEvent e) {
			}
		}


		private class FrameWindowListener implements WindowListener 
		{
			/**
			 * When the user closes the frame it is only hidden, and deselecting the button keeps
			 * the toggle in step with it.
			 */
			@Override
			public void windowClosing( WindowEvent we ) { // Called when the user closes the frame.
				setSelected( false );
			}
			@Override
			public void windowClosed( WindowEvent we )       {}
			@Override
			public void windowOpened( WindowEvent we )       {}
			@Override
			public void windowIconified( WindowEvent we )   {}
			@Override
			public void windowDeiconified( WindowEvent we ) {}
			@Override
			public void windowDeactivated( WindowEvent we ) {}
			@Override
			public void windowActivated( WindowEvent we )   {}
		}
		
	}
	
	/**
	 * Builds the layer list GUI and window on first use and reuses both afterwards. Each click
	 * just makes the window visible.
	 */
	private class OpenLayerListListener implements ActionListener {
        @Override
        public void actionPerformed(ActionEvent e) {
            if (_dltcGUI == null) {
                _dltcGUI = new DLTimeControllerGUI( false, false, true, false );
                _dltcGUI.setJAMId( getJAM().getId() );
                _dltcGUI.setDLContainerView( getDLContainerView() );
                // All tree nodes are expanded once, when the GUI is created.
                _dltcGUI.expandAllTreeNodes();
                // The JAM's generators, registered under its id, serve the list's right-click menus.
                initMouseMenus( getJAM().getId(), "layer_list", _dltcGUI.getDataLayerJTreeTable(), getDLContainerView() );
            }
            if (_layerListFrame == null) {
                // The window is sized 260x500 and wraps the current GUI. It is built again after
                // clear disposes it.
                _layerListFrame = new JFrame("Layer List");
                _layerListFrame.getContentPane().add(_dltcGUI);
                _layerListFrame.setSize(260, 500);
            }
            _layerListFrame.setVisible(true);
        }
	}
}
