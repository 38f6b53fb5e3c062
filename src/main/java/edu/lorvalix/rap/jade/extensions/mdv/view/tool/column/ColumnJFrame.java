/*
 * Builds a window that lays out a skew-T view, a wind staff view and a row of per-location column
 * views side by side, with zoom buttons on the left and a color scale bar and time controller
 * below. Three maps keyed by NamedLocation record each location's column view, skew-T layer and
 * wind staff layer so that they can be removed later by location. The time controller and the two
 * container views must be set before reinit runs layoutGUI, and layoutGUI must run before any
 * column is added, because adding a column uses the zoom tools that layoutGUI creates.
 * resolveXMLObjectRefs follows this order when loading from XML, and toXML writes references to
 * those three objects plus one Sounding element per column. Listeners on the container views and
 * on each column's layer views rebuild the Configure menu and the color scale combo as layers
 * change.
 */
package edu.lorvalix.rap.jade.extensions.mdv.view.tool.column;

import edu.lorvalix.rap.image.ImageExporter;
import edu.lorvalix.rap.jade.appcore.InvalidXMLException;
import edu.lorvalix.rap.jade.appcore.JAM;
import edu.lorvalix.rap.jade.appcore.JAMLocator;
import edu.lorvalix.rap.jade.appcore.JadeXMLUtils;
import edu.lorvalix.rap.jade.appcore.JadeXMLizable;
import edu.lorvalix.rap.jade.appcore.ReferencedObjectUtils;
import edu.lorvalix.rap.jade.extensions.mdv.model.MdvXSectDataLayer;
import edu.lorvalix.rap.jade.extensions.mdv.view.ColumnMdvRenderer;
import edu.lorvalix.rap.jade.extensions.mdv.view.ColumnMdvRendererConfigPanel;
import edu.lorvalix.rap.jade.model.DataLayer;
import edu.lorvalix.rap.jade.model.NamedLocation;
import edu.lorvalix.rap.jade.model.skewT.SoundingsDataLayer;
import edu.lorvalix.rap.jade.model.xsect.XSectPath;
import edu.lorvalix.rap.jade.view.DLContainerView;
import edu.lorvalix.rap.jade.view.DLContainerViewEvent;
import edu.lorvalix.rap.jade.view.DLContainerViewListener;
import edu.lorvalix.rap.jade.view.DataLayerView;
import edu.lorvalix.rap.jade.view.DataLayerViewAdapter;
import edu.lorvalix.rap.jade.view.DataLayerViewEvent;
import edu.lorvalix.rap.jade.view.DataLayerViewGroup;
import edu.lorvalix.rap.jade.view.config.DataLayerConfigPanel;
import edu.lorvalix.rap.jade.view.config.DataLayerConfigPanelFactory;
import edu.lorvalix.rap.jade.view.controller.DLTimeControllerGUI;
import edu.lorvalix.rap.jade.view.legend.ColorScale;
import edu.lorvalix.rap.jade.view.legend.ColorScaleGUIHoriz;
import edu.lorvalix.rap.jade.view.tool.MouseToolToggleButton;
import edu.lorvalix.rap.jade.view.tool.animation.TimeAnimatorTool;
import edu.lorvalix.rap.jade.view.tool.zoom.SkewTZoomOutToolbarButton;
import edu.lorvalix.rap.jade.view.tool.zoom.SkewTZoomTool;
import edu.lorvalix.rap.util.log.LoggerUtils;
import edu.lorvalix.rap.util.log.RapLogLevel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.ComponentOrientation;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.net.URL;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JSplitPane;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;

import org.jdom.Element;

public class ColumnJFrame extends JFrame implements DLContainerViewListener, JadeXMLizable {
	private static final Logger _log = Logger.getLogger(ColumnJFrame.class.getName());
	
	/**
	 * Root element name, returned by getXMLElementName and passed to JadeXMLUtils.toXML when
	 * saving.
	 */
	public static final String COLUMN_JFRAME_ELEMENT = "ColumnJFrame";
	
	/**
	 * Attribute names that hold the ids of the three referenced objects; toXML writes them and
	 * resolveXMLObjectRefs resolves them back into objects.
	 */
	public static final String  TIME_CONTROLLER_ID_ATTR = "timeControllerGUIId";
	public static final String 	SKEWT_DLCV_ID_ATTR = "skewTDLContainerViewId";
	public static final String 	WINDSTAFFS_DLCV_ID_ATTR = "windStaffsDLContainerViewId";
	/**
	 * Child element written once per column, holding one NamedLocation element and one
	 * DLContainerView element; resolveXMLObjectRefs rebuilds a column from each one.
	 */
	public static final String SOUNDING_ELEMENT = "Sounding";

	public static final String JFRAME_TITLE = "Skew T and Column Viewer";
    /**
     * Client-property key on a Configure menu item that holds its DataLayerView;
     * ConfigActionListener reads it to choose which config panel to show.
     */
    public static final String DLVIEW_PROPERTY   = "DataLayerView";
    /**
     * Client-property key holding the shared column config panel; an item with this key and no
     * DLVIEW_PROPERTY opens the columns panel.
     */
    public static final String COLUMN_CONFIG_PROPERTY = "ColumnDataLayerView";
    public static final String CONFIG_FRAME_TITLE = "Data Layer Configuration";
    public static final String NO_CONFIGURATION_AVAILABLE = "No Configuration Available";
    public static final String CONFIG_MENU        = "Configure";
    public static final String CONFIG_TIME_MENU		= "Time Controller";
    public static final String ALPHA_TITLE		  =	"Transparency";
    public static final String ZOOM_IN_TOOLTIP	  = "Zoom In";
    public static final String ZOOM_OUT_TOOLTIP	  = "Zoom Out";
    
    /** A null font name falls back to the default Dialog font. */
    private static final Font  COLORSCALE_GUI_FONT = new Font(null,Font.PLAIN,10);
	
	/**
	 * Builds a new config panel for each skew-T layer view chosen from the menu; setJAMId keeps
	 * its JAM id the same as this frame's.
	 */
	private DataLayerConfigPanelFactory _dlConfigPanelFactory = new DataLayerConfigPanelFactory();

	private JSplitPane _vertSplit;
	private JPanel _triPanel;

	private DLContainerView _skewTContainerView;
	private DLContainerView _windStaffContainerView;
	/**
	 * Horizontal box holding one DLContainerView per column location, in the order they were
	 * added; layoutGUI places it to the right of the wind staffs.
	 */
	private JComponent _columnContainer = new Box(BoxLayout.X_AXIS);

	/**
	 * NamedLocation to column DLContainerView; toXML iterates it, so saved columns follow HashMap
	 * order rather than on-screen order.
	 */
	private Map _columnSoundingsMap = new HashMap();
	/**
	 * NamedLocation to skew-T DataLayer, filled by addSkewTDataLayer and during XML loading; a
	 * second layer for an equal location replaces the earlier entry.
	 */
	private Map _skewTSoundingsMap = new HashMap();
	/**
	 * NamedLocation to wind staff DataLayer, filled the same way as the skew-T map.
	 */
	private Map _windStaffSoundingsMap = new HashMap();

	/**
	 * One panel shared by every ColumnMdvRenderer view across all columns; it stays null until the
	 * first such view is added and is set back to null once emptied.
	 */
	private ColumnMdvRendererConfigPanel _columnConfigPanel;

	/**
	 * Default instance, replaced when setDLTimeControllerView runs; views registered before the
	 * replacement stay with the old instance.
	 */
	private DLTimeControllerGUI _dlTimeControllerGUI = new DLTimeControllerGUI(); 

	private JToolBar _toolBar = new JToolBar(JToolBar.VERTICAL);
	private JComboBox _colorScalesJCombo = new JComboBox();
	private ColorScaleGUIHoriz _colorScaleGUI = new ColorScaleGUIHoriz();

	/**
	 * Created on the first config menu action and reused afterwards; its only content is
	 * _configBox, which holds one panel at a time.
	 */
	private JFrame  _configFrame = null;
	private Box	 _configBox   = new Box(BoxLayout.Y_AXIS);
	
	/**
	 * Zoom and animation tools are created in layoutGUI; adding or removing a column uses the zoom
	 * tools, so layoutGUI must run first, and _animTool stays null if the JAM lookup fails there.
	 */
	private SkewTZoomTool  _zoomTool   = null;
	private SkewTZoomOutToolbarButton _zoomOutBtn = null;
	private TimeAnimatorTool _animTool = null;
	
	/**
	 * The same menu instance is placed in the menu bar once by reinit; reinitConfigLayersMenu
	 * empties and refills it on each call.
	 */
	private JMenu _configMenu = new JMenu(CONFIG_MENU);

	private String _jamId = null;
	/**
	 * Never null, because setId stores an empty string when given null.
	 */
	private String _id = "";
	
	public ColumnJFrame() {
		this.setTitle(JFRAME_TITLE);
	}
	
	/**
	 * Moves this frame's listener from the previous skew-T view to the new one, so menu rebuilds
	 * follow only the current view; a null argument is logged and ignored, and the previous view
	 * is kept.
	 */
	public void setSkewTContainerView(DLContainerView skewTView) {
		if(skewTView == null) {
			_log.log(RapLogLevel.DVLPR_WARNING, "ColumnJFrame.setDLContainerView() received a null DLContainerView. Not good...");
			return;
		}
		
		if(_skewTContainerView != null) {
			_skewTContainerView.removeDLCViewListener(this);
		}
		_skewTContainerView = skewTView;
		if(_skewTContainerView != null) {
			_skewTContainerView.addDLCViewListener(this);
		}
		_skewTContainerView.setBackground(Color.WHITE); // default color of the SkewT

	}
	
	/**
	 * Stores the wind staff view, listens to it, keeps its height matched to its parent and
	 * registers its existing layer views with the current time controller; a null argument is
	 * logged and ignored.
	 */
	public void setWindDLContainerView(DLContainerView windDLCView) {
		if(windDLCView == null) {
			_log.log(RapLogLevel.DVLPR_WARNING, "ColumnJFrame.setWindDLContainerView() received a null DLContainerView. Not good...");
			return;
		}
		
		this._windStaffContainerView = windDLCView;
		if(_windStaffContainerView != null) {
			_windStaffContainerView.addDLCViewListener(this);
			
			// On each resize the preferred width is kept and the preferred height is set to the
			// parent's height, e.g. a preferred size of 60x200 in a parent 500 tall becomes 60x500
			// with a minimum of 60x0, so the grid cannot make it narrower than its preferred
			// width.
			this._windStaffContainerView.addComponentListener(new ComponentAdapter() {
				public void componentResized(ComponentEvent e) {
					int width = _windStaffContainerView.getPreferredSize().width;
					_windStaffContainerView.setPreferredSize(new Dimension(width, _windStaffContainerView.getParent().getSize().height));
					_windStaffContainerView.setMinimumSize(new Dimension(width, 0));
				}
			});
			
			// Registers the views with the time controller held at this moment, so
			// resolveXMLObjectRefs sets the time controller before this runs.
			Iterator iter = _windStaffContainerView.getDataLayerViews().iterator();
			while(iter.hasNext()) {
				_dlTimeControllerGUI.addDataLayerView((DataLayerView)iter.next());
			}
			
			_windStaffContainerView.setBackground(Color.WHITE); // default color of the windstaff
		}
	}
	
	/**
	 * Replaces the time controller and hands it this frame's current JAM id, so setJAMId should
	 * run first; a null argument is logged and ignored.
	 */
	public void setDLTimeControllerView(DLTimeControllerGUI dltcView) {
		if(dltcView == null){
			_log.log(RapLogLevel.DVLPR_WARNING, "ColumnJFrame.setDLTimeControllerView() received a null DLTimeControllerGUI. Not good...");
			return;
		}
		
		_dlTimeControllerGUI = dltcView;
		_dlTimeControllerGUI.setJAMId(getJAMId());
		
		// Lay out the time controller's layers scroll pane right to left
		this._dlTimeControllerGUI.getLayersScrollPane().setComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);
	}
	
	/**
	 * Adds one location's column: names and colors the view, appends it to the column box and map,
	 * then hooks it into resizing, zooming, the color scale combo, the time controller, the shared
	 * column config panel and the Configure menu. An equal location added twice replaces its map
	 * entry, but both views stay in the box.
	 */
	public void addColumnDLContainerView(NamedLocation location, DLContainerView dlcView) {
		dlcView.setName(location.getRefLabel());
		try {
			// If the JAM or its registry color lookup throws, the failure is logged, the view
			// keeps its own background, and adding continues.
			JAM jam = JAMLocator.getJAMLocator().getJAM(getJAMId());
			Color color = jam.getRegistry().getColor(location.getRefLabel());
			dlcView.setBackground(color);
		} catch(Exception e) {
			_log.log(RapLogLevel.DVLPR_WARNING, "Could not set column DLContainerView color:" + e);
		}

		_columnContainer.add(dlcView);
		_columnSoundingsMap.put(location, dlcView);
		
		// When any column resizes, the box's preferred width becomes the sum of all column widths,
		// e.g. columns 80 and 120 wide give 200, with the parent's height and a minimum of 200x0,
		// so the skew-T absorbs the size changes instead.
		dlcView.addComponentListener(new ComponentAdapter() {
			public void componentResized(ComponentEvent e) {
				int width = 0;
				Component[] columnDLCViews = _columnContainer.getComponents();				
				for(int i = 0; i < columnDLCViews.length; i++) {
					width += columnDLCViews[i].getPreferredSize().width;
				}
				_columnContainer.setPreferredSize(new Dimension(width, _columnContainer.getParent().getSize().height));
				_columnContainer.setMinimumSize(new Dimension(width, 0));
			}
		});
		
		// Both zoom tools must exist here, which means layoutGUI has already run.
		_zoomTool.addDLContainerView(dlcView);
		_zoomOutBtn.addDLContainerView(dlcView);

		// Rebuilds the combo now that this column's visible, color-scaled views are in the box.
		this.resetColorScales();
		
		Iterator viewIter = dlcView.getDataLayerViews().iterator();
		while(viewIter.hasNext()) {
			DataLayerView view = (DataLayerView) viewIter.next();
			// Showing or hiding any layer in this column rebuilds the combo; a layer that became
			// visible is also selected so its scale appears in the bar.
			view.addDataLayerViewListener(new DataLayerViewAdapter() {
				public void dataLayerViewVisibilityChanged(DataLayerViewEvent e) {
					DataLayerView sourceView = e.getDataLayerView();
					resetColorScales();
					if(sourceView.isVisible()) {
						setCurrentColorScale(sourceView);
					}
				}
			});
		}
		
		// One time controller group per location, named by its ref label;
		// removeColumnDLContainerView finds the group again by that same label.
		DataLayerViewGroup newGroup = new DataLayerViewGroup(location.getRefLabel(), dlcView.getDataLayerViews());
		_dlTimeControllerGUI.addDataLayerViewGroup(newGroup);

		// Only views drawn by ColumnMdvRenderer join the shared panel; the first one found creates
		// it and each later one is added to it.
		Iterator iter = dlcView.getDataLayerViews().iterator();
		while(iter.hasNext()) {
			DataLayerView dataLayerView = (DataLayerView)iter.next();
			if(dataLayerView.getDataLayerRenderer() instanceof ColumnMdvRenderer) {
				if(_columnConfigPanel == null) {
					_columnConfigPanel = new ColumnMdvRendererConfigPanel(dataLayerView);
				} else {
					_columnConfigPanel.addDataLayerView(dataLayerView);
				}
			}
		}
		
		if(null != _columnConfigPanel) {
			// Runs once after all of this column's renderer views have been added, and is skipped
			// when no column has such a view.
			_columnConfigPanel.syncDataLayerViews();
		}

		// The menu gains its Columns entry once the shared panel exists.
		this.reinitConfigLayersMenu();
	}
	
	/**
	 * Adds the layer to the skew-T container, fetches the view the container holds for it, appends
	 * " SkewT" to its name, shows it and records it under the location; unlike the wind staff
	 * version, it does not register the view with the time controller.
	 */
	public void addSkewTDataLayer(NamedLocation location, DataLayer layer) {
		_skewTContainerView.getDLContainer().addDataLayer(layer);
		DataLayerView view = _skewTContainerView.getDataLayerView(layer);
		view.setDisplayName(view.getDisplayName() + " SkewT");
		view.setVisible(true);
		_skewTSoundingsMap.put(location, layer);
	}
	
	/**
	 * Same as addSkewTDataLayer but with a " Windstaff" suffix, and it also registers the view
	 * with the time controller.
	 */
	public void addWindStaffDataLayer(NamedLocation location, DataLayer layer) {
		_windStaffContainerView.getDLContainer().addDataLayer(layer);
		DataLayerView view = _windStaffContainerView.getDataLayerView(layer);
		view.setDisplayName(view.getDisplayName() + " Windstaff");
		_dlTimeControllerGUI.addDataLayerView(view);
		view.setVisible(true);
		_windStaffSoundingsMap.put(location, layer);
	}
	
	/**
	 * Undoes addColumnDLContainerView for a location, and returns at once when no column view is
	 * recorded for it.
	 */
	public void removeColumnDLContainerView(NamedLocation location) {
		// Column...
		Object match = _columnSoundingsMap.get(location);
		DLContainerView view = null;
		if(!(match instanceof DLContainerView)) {
			return;
		} else {
			view = (DLContainerView)match;
		}
		
		_columnSoundingsMap.remove(location);
		_columnContainer.remove((Component)match);
		_columnContainer.invalidate();
		// When the last column leaves, the box shrinks to zero width so the skew-T can take that
		// space; while columns remain, their resize listeners recompute the width.
		if(_columnContainer.getComponents().length == 0) {
			_columnContainer.setPreferredSize(new Dimension(0, _columnContainer.getParent().getSize().height));
			_columnContainer.setMinimumSize(new Dimension(0, 0));
		}
		view.delete();
		
		// Runs after the view has left the box, so the rebuilt combo offers only the remaining
		// columns.
		this.resetColorScales();
				
		// Time Controller (remove the group that this location applied to!)
		DataLayerViewGroup group = _dlTimeControllerGUI.getDataLayerViewGroup(location.getRefLabel());
		// The group is found by the location's ref label, the same name that
		// addColumnDLContainerView gave it.
		group.removeAllDataLayerViews();
		_dlTimeControllerGUI.removeDataLayerViewGroup(group);
		_dlTimeControllerGUI.revalidate();
			
		// Zoom tool
		_zoomTool.removeDLContainerView(view);
		_zoomOutBtn.removeDLContainerView(view);
		
		// Column Config
		Iterator iter = view.getDataLayerViews().iterator();
		while(iter.hasNext()) {
			DataLayerView dataLayerView = (DataLayerView)iter.next();
			if(_columnConfigPanel != null && dataLayerView.getDataLayerRenderer() instanceof ColumnMdvRenderer) {
				_columnConfigPanel.removeDataLayerView(dataLayerView);
			}
		}
		// Once the panel's first slot is empty, the panel is dropped so the menu loses its Columns
		// entry; the next ColumnMdvRenderer view that is added builds a new panel.
		if(_columnConfigPanel != null && _columnConfigPanel.getDataLayerViews()[0] == null) {
			_columnConfigPanel = null;
		}
		
		this.reinitConfigLayersMenu();
	}
	
	/**
	 * Removes the skew-T layer recorded for the location from its container; this does nothing
	 * when no DataLayer is recorded.
	 */
	public void removeSkewTDataLayer(NamedLocation location) {
		// SkewT...
		Object match = _skewTSoundingsMap.get(location);
		DataLayer layer = null;
		if(!(match instanceof DataLayer)) {
			return;
		} else {
			layer = (DataLayer)match;
		}
		
		_skewTContainerView.getDLContainer().removeDataLayer(layer);
	}
	
	/**
	 * Removes the wind staff layer recorded for the location from its container; this does nothing
	 * when no DataLayer is recorded.
	 */
	public void removeWindStaffDataLayer(NamedLocation location) {
		// Windstaff...
		Object match = _windStaffSoundingsMap.get(location);
		DataLayer layer = null;
		if(!(match instanceof DataLayer)) {
			return;
		} else {
			layer = (DataLayer)match;
		}
		
		_windStaffContainerView.getDLContainer().removeDataLayer(layer);
	}
	
	/**
	 * One-time assembly after the time controller and both container views are set: adds borders,
	 * expands the time tree, builds the layout, registers with the JAM managers and installs the
	 * menu bar.
	 */
	private void reinit() {
		_skewTContainerView.setBorder(BorderFactory.createLineBorder(Color.gray));
		_windStaffContainerView.setBorder(BorderFactory.createLineBorder(Color.gray));
		
		_dlTimeControllerGUI.expandAllTreeNodes();
		
		layoutGUI();
		
		// Add this new component to the state and cursor manager...
		try {
			// A failed JAM lookup is logged with its stack trace, and the frame is still built.
			JAMLocator.getJAMLocator().getJAM(getJAMId()).getStateManager().addManagedComponent(this);
			JAMLocator.getJAMLocator().getJAM(getJAMId()).getCursorManager().addManagedComponent(this);
		} catch (Exception ex) {
			LoggerUtils.logStackTrace(_log, ex);
		}
		
		JMenuBar menuBar = new JMenuBar();
		
		JMenu fileMenu = new JMenu("File");
		JMenuItem exportImageItem = new JMenuItem("Export Image...");
		exportImageItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				ImageExporter exporter = new ImageExporter();
				exporter.exportImage(ColumnJFrame.this);
			}
		});
		fileMenu.add(exportImageItem);
		
		JMenuItem closeItem = new JMenuItem("Close");
		closeItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Close only hides the frame, so its views and state remain when it is shown
				// again.
				setVisible(false);
			}
		});
		fileMenu.add(closeItem);
		
		// Fills the Configure menu before it is added to the bar.
		this.reinitConfigLayersMenu();
		
		menuBar.add(fileMenu);
		menuBar.add(_configMenu);
		this.setJMenuBar(menuBar);
	}
	
	/**
	 * Creates the zoom and animation tools and builds the layout: a toolbar beside a three-cell
	 * row, above a bottom panel with the color scale combo, the bar and the time controller,
	 * inside a vertical split. Each call creates new tools and new panels.
	 */
	protected void layoutGUI() {
		_zoomTool  = new SkewTZoomTool(_skewTContainerView, getJAMId());
		_zoomTool.addDLContainerView(_windStaffContainerView);
		try {
			// If the JAM cannot be found, the error is logged and _animTool stays null.
			_animTool = new TimeAnimatorTool(JAMLocator.getJAMLocator().getJAM(getJAMId()).getTimeAnimator());
        } catch (Exception ex) {
            _log.severe("In ColumnJFrame.layoutGUI(), received exception while getting JAM from JAMLocator:" + ex);
        }

        ClassLoader loader = ColumnJFrame.class.getClassLoader();
        
        URL jpegUrl1 = null;
        URL jpegUrl2 = null;
        
        // The class loader returns null for an icon path that is not on the classpath.
        jpegUrl1 = loader.getResource("edu/lorvalix/rap/jade/view/tool/zoom/zoomin.jpeg");
        jpegUrl2 = loader.getResource("edu/lorvalix/rap/jade/view/tool/zoom/zoomout.jpeg");        
        
        _toolBar.setBorderPainted(true);
        // Zoom-in is a toggle mouse tool and zoom-out is a plain button; both act on the skew-T
        // and wind staff views, and each column is added to them later.
        _toolBar.add(new MouseToolToggleButton(_zoomTool, jpegUrl1, ZOOM_IN_TOOLTIP));
        _zoomOutBtn = new SkewTZoomOutToolbarButton(_skewTContainerView, jpegUrl2, ZOOM_OUT_TOOLTIP);
        _zoomOutBtn.addDLContainerView(_windStaffContainerView);
        _toolBar.add(_zoomOutBtn);
			
		_triPanel = new JPanel();
		_triPanel.setLayout(new GridBagLayout());
		
		GridBagConstraints triConstraints = new GridBagConstraints();
		// All three cells share row 0; the columns and wind staffs have zero weight and vertical
		// fill, so they keep the widths set by their resize listeners.
		triConstraints.gridy = 0;

		triConstraints.gridx = 2;
		triConstraints.anchor = GridBagConstraints.NORTHWEST;
		triConstraints.weightx = 0;
		triConstraints.weighty = 0;
		triConstraints.fill = GridBagConstraints.VERTICAL;
		_triPanel.add(_columnContainer, triConstraints);
		
		// The constraints object is reused, so the wind staffs take the same settings as the
		// columns with only gridx changed.
		triConstraints.gridx = 1;
		_triPanel.add(_windStaffContainerView, triConstraints);

		triConstraints.gridx = 0;
		triConstraints.weightx = 1;
		triConstraints.weighty = 1;
		triConstraints.fill = GridBagConstraints.BOTH;
		_triPanel.add(_skewTContainerView, triConstraints);
		
		JPanel topPanel = new JPanel(new BorderLayout());				
		topPanel.add(_triPanel, BorderLayout.CENTER);
		topPanel.add(_toolBar, BorderLayout.WEST);
		
		// color scale combo
		_colorScaleGUI.setDrawIntermediateAxisLabels(true);
		_colorScaleGUI.setBarThickness(15);
		_colorScaleGUI.setFont(COLORSCALE_GUI_FONT);
		_colorScaleGUI.setMinimumSize(new Dimension(10,45));

		_colorScalesJCombo.setEditable(false);
		// Choosing an entry shows that view's color scale in the bar.
		_colorScalesJCombo.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
	            reinitColorScaleGUI((DataLayerView)_colorScalesJCombo.getSelectedItem());
			}
		});
		
		GridBagLayout bottomPanelLayout = new GridBagLayout();
		GridBagConstraints bottomPanelConstraints = new GridBagConstraints();

		JPanel bottomPanel = new JPanel(bottomPanelLayout);
		
		// Row 0 holds the combo at its natural size and the color bar, which stretches across the
		// remaining width because its weightx is 1.
		bottomPanelConstraints.anchor = GridBagConstraints.NORTHWEST;
		bottomPanelConstraints.fill = GridBagConstraints.NONE;
		bottomPanelConstraints.insets = new Insets(2,2,2,2);
		bottomPanelConstraints.weightx = 0;
		bottomPanelConstraints.weighty = 0;
		bottomPanelConstraints.gridx = 0;
		bottomPanelConstraints.gridy = 0;
		bottomPanelLayout.setConstraints(_colorScalesJCombo, bottomPanelConstraints);
		bottomPanel.add(_colorScalesJCombo);
		
		bottomPanelConstraints.anchor = GridBagConstraints.CENTER;
		bottomPanelConstraints.fill = GridBagConstraints.BOTH;
		bottomPanelConstraints.weightx = 1;
		bottomPanelConstraints.weighty = 0;
		bottomPanelConstraints.gridx = 1;
		bottomPanelConstraints.gridy = 0;
		bottomPanelLayout.setConstraints(_colorScaleGUI, bottomPanelConstraints);
		bottomPanel.add(_colorScaleGUI);

		// The separator spans both cells in row 1, and fill stays BOTH from the previous setting.
		bottomPanelConstraints.weightx = 0;
		bottomPanelConstraints.weighty = 0;		
		bottomPanelConstraints.gridx = 0;
		bottomPanelConstraints.gridwidth = 2;
		bottomPanelConstraints.gridy = 1;
		JSeparator separator = new JSeparator(SwingConstants.HORIZONTAL);
		bottomPanelLayout.setConstraints(separator, bottomPanelConstraints);
		bottomPanel.add(separator);
		
		// The time controller spans row 2; weighty is set twice, and the final value of 1 gives it
		// the bottom panel's spare height.
		bottomPanelConstraints.weightx = 0;
		bottomPanelConstraints.weighty = 0;		
		bottomPanelConstraints.gridx = 0;
		bottomPanelConstraints.gridwidth = 2;
		bottomPanelConstraints.gridy = 2;
		bottomPanelConstraints.weighty = 1;
		bottomPanelLayout.setConstraints(_dlTimeControllerGUI, bottomPanelConstraints);
		bottomPanel.add(_dlTimeControllerGUI);
		
		Container cp = getContentPane();
		cp.setLayout(new BorderLayout());

		JSplitPane splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, true, topPanel, bottomPanel);
		// The bottom panel prefers a height of 180, and a resize weight of 1 sends all extra
		// height to the top panel.
		bottomPanel.setPreferredSize(new Dimension(10,180));
		splitPane.setResizeWeight(1);	// Extra vertical space goes to the top panel, pushing the
										// ColorScale & time controller down.
		
		cp.add(splitPane, BorderLayout.CENTER);
	}

	public String getXMLElementName() {
		return COLUMN_JFRAME_ELEMENT;
	}

	public String getJAMId() {
		return _jamId;
	}

	/**
	 * Also passes the id to the config panel factory; the time controller receives it only when
	 * setDLTimeControllerView runs.
	 */
	public void setJAMId(String id) {
		_jamId = id;
		_dlConfigPanelFactory.setJAMId(id);
	}

	public String getId() {
		return _id;
	}
	
	/**
	 * Stores an empty string for null, so getId never returns null.
	 */
	public void setId(String id) {
		if (id == null) {
			_id = "";
		} else {
			_id = id;
		}
	}

	/**
	 * @return true
	 */
	public boolean canCreateOnLoad() {
		return true;
	}

	/**
	 * Always throws, since canCreateOnLoad is fixed to true.
	 */
	public void setCreateOnLoad(boolean createOnLoad) {
		throw new UnsupportedOperationException("ColumnJFrame can always be created on load!");
	}
	
	/**
	 * First XML pass: sets this frame's ids and creates child objects; references between objects
	 * are resolved later, in resolveXMLObjectRefs.
	 */
	public void initFromXML(Element element, Map bucket) throws Exception {
		// Set our JAM id
		JadeXMLUtils.doIdInitializationForMe(this, element, bucket);
		
		// Initialize children...
    	JadeXMLUtils.initChildObjects(element, bucket);
    }
	
	/**
	 * Second XML pass: resolves the time controller, the skew-T view and the wind staff view in
	 * that order, throwing InvalidXMLException for any that is missing, then builds the GUI and
	 * re-adds one column per Sounding element.
	 */
	public void resolveXMLObjectRefs(Element rootElement, Map bucket) throws Exception {
		if (JadeXMLUtils.isXMLDebuggingEnabled()) {
			_log.info(getId() + ": resolveXMLObjectRefs()");
		}
        JadeXMLUtils.resolveXMLObjectRefs(rootElement,bucket);
 
		DLTimeControllerGUI timeControllerGUI = (DLTimeControllerGUI)
		ReferencedObjectUtils.resolveReferencedObject(rootElement, TIME_CONTROLLER_ID_ATTR, bucket);
		if(null != timeControllerGUI) {
			// Set first, so the wind staff's views are registered with this controller and not
			// with the default one.
			setDLTimeControllerView(timeControllerGUI);
		} else {
			throw new InvalidXMLException("Could not find \"" +
					TIME_CONTROLLER_ID_ATTR +
					"\" referenced by ColumnJFrame " + getId());
		}

		DLContainerView skewTView = (DLContainerView)
		ReferencedObjectUtils.resolveReferencedObject(rootElement, SKEWT_DLCV_ID_ATTR, bucket);
		if(skewTView != null) {
			setSkewTContainerView(skewTView);
		} else {
			throw new InvalidXMLException("Could not find \"" +
					SKEWT_DLCV_ID_ATTR +
					"\" referenced by ColumnJFrame " + getId());
		}

		DLContainerView windstaffsView = (DLContainerView)
		ReferencedObjectUtils.resolveReferencedObject(rootElement, WINDSTAFFS_DLCV_ID_ATTR, bucket);
		if(windstaffsView != null) {
			setWindDLContainerView(windstaffsView);
		} else {
			throw new InvalidXMLException("Could not find \"" +
					WINDSTAFFS_DLCV_ID_ATTR +
					"\" referenced by ColumnJFrame " + getId());
		}
		
		// Must come before the columns are added, because addColumnDLContainerView uses the zoom
		// tools that layoutGUI creates.
		reinit();
				
		List locations = rootElement.getChildren(SOUNDING_ELEMENT);
			
		Iterator soundingIter = locations.iterator();
		while(soundingIter.hasNext()) {
			Element soundingElem = (Element)soundingIter.next();
			// Each Sounding must hold both a NamedLocation child and a DLContainerView child.
			Element locationElem = JadeXMLUtils.getReqdChildElement(soundingElem, "NamedLocation");
			NamedLocation location = (NamedLocation)JadeXMLUtils.getObjectOfClass(locationElem, bucket, NamedLocation.class,null);
				
			Element  dlContainerViewElem = JadeXMLUtils.getReqdChildElement(soundingElem, "DLContainerView");
			DLContainerView dlcv = (DLContainerView)JadeXMLUtils.getObjectOfClass(dlContainerViewElem,bucket,DLContainerView.class,null);
				
			// Create a path at the location and set it on the XSectDataLayers
			// so the column knows where to go to get data...
			XSectPath path = new XSectPath();
			// The path has one waypoint, the location itself; every MdvXSectDataLayer in this
			// column's container is given this path.
			path.addWayPoint(location);
			Iterator iter = dlcv.getDLContainer().getDataLayers().iterator();
			while(iter.hasNext()) {
				DataLayer layer = (DataLayer)iter.next();
				if(layer instanceof MdvXSectDataLayer) {
					((MdvXSectDataLayer)layer).setPath(path);
				}
			}
			
			addColumnDLContainerView(location, dlcv);
				
			// Rescans every skew-T sounding layer on each Sounding element and keys each layer by
			// its single location; layers with zero or several locations are logged and skipped.
			// With no Sounding elements this loop never runs, and the map stays empty.
			Iterator skewTIter = _skewTContainerView.getDLContainer().getDataLayers().iterator();
			while(skewTIter.hasNext()) {
				Object layer = skewTIter.next();
				if(layer instanceof SoundingsDataLayer) {
					List skewTLocations = ((SoundingsDataLayer)layer).getLocations();
					if(skewTLocations.size() == 1) {
						_skewTSoundingsMap.put(skewTLocations.get(0), layer);
					} else {
						_log.log(RapLogLevel.DVLPR_WARNING, "Attempting to load a saved SkewT datalayer which has <> 1 sounding location!");
					}
				}
			}
				
			Iterator windIter = _windStaffContainerView.getDLContainer().getDataLayers().iterator();
			while(windIter.hasNext()) {
				Object layer = windIter.next();
				if(layer instanceof SoundingsDataLayer) {
					List windLocations = ((SoundingsDataLayer)layer).getLocations();
					if(windLocations.size() == 1) {
						_windStaffSoundingsMap.put(windLocations.get(0), layer);
					} else {
						_log.log(RapLogLevel.DVLPR_WARNING, "Attempting to load a saved windstaff datalayer which has <> 1 sounding location!");
					}
				}
			}
		}
	}
			
	
	/**
	 * Returns null when the base element cannot be built; otherwise it adds the three references
	 * and one Sounding per column containing the location's XML and the view's XML.
	 */
	public Element toXML(Map bucket) {
		Element element = JadeXMLUtils.toXML(this, 
				getXMLElementName(), 
				getClass().getName(),
				getId(),
				getJAMId());
		if (element == null) {
			return null;
		}
 
		// Written under the same attribute names that resolveXMLObjectRefs reads back.
		element = JadeXMLUtils.setAttributeOrContent(element, _dlTimeControllerGUI, TIME_CONTROLLER_ID_ATTR, getJAMId());
		element = JadeXMLUtils.setAttributeOrContent(element, _skewTContainerView, SKEWT_DLCV_ID_ATTR, getJAMId());
		element = JadeXMLUtils.setAttributeOrContent(element, _windStaffContainerView, WINDSTAFFS_DLCV_ID_ATTR, getJAMId());

		// Each Sounding element matches one that resolveXMLObjectRefs turns back into a column.
		Iterator iter = _columnSoundingsMap.keySet().iterator();
		while(iter.hasNext()) {
			NamedLocation location = (NamedLocation)iter.next();
			DLContainerView view = (DLContainerView)_columnSoundingsMap.get(location);
			
			Element soundingLocation = new Element(SOUNDING_ELEMENT);
			soundingLocation.addContent(location.toXML(bucket));
			soundingLocation.addContent(view.toXML(bucket));
			
			element.addContent(soundingLocation);
		}
		
		return element;
	}
	
	/**
	 * Rebuilds the Configure menu from scratch with a submenu for each skew-T group, a Columns
	 * item when the shared panel exists, an Other submenu and a time controller item. Events from
	 * both container views and column adds and removes call it, but it lists only the skew-T's
	 * layers.
	 */
	protected void reinitConfigLayersMenu() {
		_configMenu.removeAll();
			
		List groups = _skewTContainerView.getDataLayerViewGroups();
		Iterator groupIter = groups.iterator();
		while(groupIter.hasNext()) {
			DataLayerViewGroup group = (DataLayerViewGroup)groupIter.next();
			
			JMenu groupItem = new JMenu(group.getName());
			_configMenu.add(groupItem);
			
			List views = group.getDataLayerViews();
			Iterator viewIter = views.iterator();
			while(viewIter.hasNext()) {
				DataLayerView view = (DataLayerView)viewIter.next();
				try {
					// A failure while building an item is printed, and that item is skipped.
					JMenuItem viewItem = new JMenuItem(view.getDisplayName());
					viewItem.putClientProperty(DLVIEW_PROPERTY, view);
					viewItem.addActionListener(new ConfigActionListener());
					groupItem.add(viewItem);
				} catch (Exception e)  {
					System.out.println("JViz error");
				}
			}
		}

		// Only the shared panel's presence decides whether this item appears.
		if (_columnConfigPanel != null) {
			JMenuItem columnItem = new JMenuItem("Columns");
			columnItem.putClientProperty(COLUMN_CONFIG_PROPERTY, _columnConfigPanel);
			columnItem.addActionListener(new ConfigActionListener());
			_configMenu.add(columnItem);
		}
			
		// Holds skew-T views that belong to no group.
		JMenu otherItem = new JMenu("Other");
		_configMenu.add(otherItem);
			
		Iterator viewIter = _skewTContainerView.getGrouplessDataLayerViews().iterator();
		while(viewIter.hasNext()) {
			DataLayerView view = (DataLayerView)viewIter.next();
				try {
					// Items here are labelled with the layer's display name rather than the
					// view's.
					JMenuItem viewItem = new JMenuItem(view.getDataLayer().getDisplayName());
					viewItem.putClientProperty(DLVIEW_PROPERTY, view);
					viewItem.addActionListener(new ConfigActionListener());
					otherItem.add(viewItem);
				} catch (Exception e) {
					System.out.println("ColumnJFrame error adding DataLayer configs to Other menu.");
				}
		}
			
		JMenuItem timeConfigItem = new JMenuItem(CONFIG_TIME_MENU);
		timeConfigItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Uses the animator tool created in layoutGUI.
				JFrame configFrame = _animTool.getConfigFrame();
				configFrame.pack();
				configFrame.setVisible(true);
			}
		});
			
		_configMenu.addSeparator();
		_configMenu.add(timeConfigItem);
	}
	
	/**
	 * Shared by every config menu item; it reads the item's client properties to choose a panel
	 * and shows it alone in the single reused config frame.
	 */
	private class ConfigActionListener implements ActionListener {
		public void actionPerformed(ActionEvent e)
		{
			// Items that carry neither client property return here and do nothing.
			if (e == null || e.getSource() ==null) return;
		
			JMenuItem menuItem = (JMenuItem)e.getSource();
			DataLayerView view = (DataLayerView)menuItem.getClientProperty(DLVIEW_PROPERTY);
			Object columnConfigPanel = menuItem.getClientProperty(COLUMN_CONFIG_PROPERTY);
			// Returns without changing the frame when the item has neither a view nor the column
			// panel.
			if(view == null && columnConfigPanel == null) return;
		
			// Clears the previously shown panel so the frame holds only one panel at a time.
			_configBox.removeAll();
			if(_configFrame == null) {
				_configFrame = new JFrame();
				_configFrame.getContentPane().setLayout(new FlowLayout());
				_configBox.setAlignmentX(JComponent.LEFT_ALIGNMENT);
				_configFrame.getContentPane().add(_configBox);
			}
			if(view != null) {
				_configFrame.setTitle("Data Layer Configuration for " + view.getDisplayName());
			} else {
				_configFrame.setTitle("Columns Configuration");
			}
		
			DataLayerConfigPanel configPanel = null;
			// Layer views get a newly built panel on each click, while the columns item always
			// shows the same shared panel instance.
			if(view != null) {
				configPanel = _dlConfigPanelFactory.createDataLayerConfigPanel(view);
			} else {
				configPanel = _columnConfigPanel;
			}
			if (null != configPanel) {
				configPanel.setAlignmentX(JComponent.LEFT_ALIGNMENT);
				_configBox.add(configPanel);
			}
					
			// Revalidating and then packing resizes the frame to fit the new panel.
			_configBox.revalidate();
			_configFrame.pack();
			_configFrame.setVisible(true);
		}
	}
	
	/**
	 * Rebuilds the color scale combo from the visible column data layer views
	 * that have a color scale. Display names are not duplicated.
	 */
	protected void resetColorScales() {
		// Remembers the current selection; after the rebuild it is selected again by display name
		// through setCurrentColorScale.
		DataLayerView currentView = (DataLayerView)_colorScalesJCombo.getSelectedItem();
		
		_colorScalesJCombo.removeAllItems();

		// Names are de-duplicated, so if two columns each show a layer named Temperature, only the
		// first column's view enters the combo.
		Set existingNames = new HashSet();
		Component[] components = _columnContainer.getComponents();
		for(int i = 0; i < components.length; i++) {
			if(components[i] instanceof DLContainerView) {
				DLContainerView dlcv = (DLContainerView)components[i];
				Iterator viewIter = dlcv.getDataLayerViews().iterator();
				while(viewIter.hasNext()) {
					DataLayerView thisView = (DataLayerView)viewIter.next();
					if(thisView.isVisible()) {
						ColorScale colorScale = thisView.getCurrentColorScale();
						if(colorScale != null) {
							if(!existingNames.contains(thisView.getDisplayName())) {
								_colorScalesJCombo.addItem(thisView);
								existingNames.add(thisView.getDisplayName());
							}
						}
					}
				}
			}
		}
		
		// When nothing was selected before, the selection left by the rebuild stays.
		if(currentView != null) {
			this.setCurrentColorScale(currentView);
		}
	}
	
	/**
	 * Selects the combo entry whose display name equals the view's and shows that view's scale; if
	 * there is no match, it shows whatever the combo now holds, and an empty combo clears the bar.
	 */
	private void setCurrentColorScale(DataLayerView view) {
		int foundIndex = -1;
		for(int i = 0; i < _colorScalesJCombo.getItemCount(); i++) {
			if(((DataLayerView)_colorScalesJCombo.getItemAt(i)).getDisplayName().equals(view.getDisplayName())) {
				foundIndex = i;
				break;
			}
		}
		
		if(foundIndex >= 0) {
			_colorScalesJCombo.setSelectedIndex(foundIndex);
			// Passes the argument rather than the combo item; either way, reinitColorScaleGUI
			// looks the scale up by the view's id.
			this.reinitColorScaleGUI(view);
		} else {
			reinitColorScaleGUI((DataLayerView)_colorScalesJCombo.getSelectedItem());
		}
	}
	
	/**
	 * When the color scale selection is made from the combo box, this method
	 * will reset the colorScaleGUI.
	 */
	private void reinitColorScaleGUI(DataLayerView view)
	{
		// A null view, for example from an empty combo, clears the bar.
		if(view == null) {
			_colorScaleGUI.setColorScale( null, false );
		    return;
		}
		
		// Use the color scale of the first column view matching this view's id
		Component[] components = _columnContainer.getComponents();
		// Searches the columns in box order and uses the first view with this id that has a color
		// scale; for example, if only the second column's match has one, the bar shows the second
		// column's scale, and with no match the bar is cleared.
		for(int i = 0; i < components.length; i++) {
			if(components[i] instanceof DLContainerView) {
				DLContainerView dlcv = (DLContainerView)components[i];
				DataLayerView foundView = dlcv.getDataLayerView(view.getId());
				if(foundView != null) {
					if(foundView.getCurrentColorScale() != null) {
						_colorScaleGUI.setColorScale( foundView.getCurrentColorScale(), false );
						return;
					}
				}
			}
		}
		_colorScaleGUI.setColorScale( null, false );
	}

	/**
	 * Layer view changes in the skew-T or wind staff container rebuild the menu.
	 */
	public void dataLayerViewsReorganized(DLContainerViewEvent e) {
		this.reinitConfigLayersMenu();
	}
	
	public void dataLayerViewAdded(DLContainerViewEvent e) {
		this.reinitConfigLayersMenu();
	}

	public void dataLayerViewRemoved(DLContainerViewEvent e) {
		this.reinitConfigLayersMenu();
	}

	/**
	 * Group events are ignored, since the menu is rebuilt on layer view events.
	 */
	public void groupChanged(DLContainerViewEvent e) {/* Empty */}
	public void groupAdded(DLContainerViewEvent e) {/* Empty */}
	public void groupsReorganized(DLContainerViewEvent e) {/* Empty */}
	public void groupRemoved(DLContainerViewEvent e) {/* Empty */}
}
