/*
 * Builds a Swing panel that stacks animation controls and a time controller above a tree table of
 * data layers, where each layer's row shows its time-stamped data as dots, wings or bars placed on
 * the same pixel scale as the time controller. Views and groups added here go both into the
 * tree-table model, for display, and onto the time controller, as targets. Rendering and
 * column-resize handling go through a swappable state object: a normal state draws from each
 * layer's current data, and an animating state draws from a per-frame cache. That cache is filled
 * while an AnimationController reports frame events. The panel can also be written to and restored
 * from a JDOM element, using id references to its time controller and to either a container view
 * or individual layer views.
 */
package edu.lorvalix.rap.jade.view.controller;

import edu.lorvalix.rap.jade.appcore.InvalidXMLException;
import edu.lorvalix.rap.jade.appcore.JAMLocator;
import edu.lorvalix.rap.jade.appcore.JadeXMLUtils;
import edu.lorvalix.rap.jade.appcore.JadeXMLizable;
import edu.lorvalix.rap.jade.appcore.ReferencedObjectUtils;
import edu.lorvalix.rap.jade.appcore.ResourcePool;
import edu.lorvalix.rap.jade.controller.TimeController;
import edu.lorvalix.rap.jade.controller.animation.AnimationController;
import edu.lorvalix.rap.jade.controller.animation.AnimationControllerListener;
import edu.lorvalix.rap.jade.controller.animation.AnimationEvent;
import edu.lorvalix.rap.jade.controller.animation.TimeAnimationController;
import edu.lorvalix.rap.jade.controller.command.JadeCommand;
import edu.lorvalix.rap.jade.model.DataLayer;
import edu.lorvalix.rap.jade.model.dataaccess.ContinuousTemporalDataDesc;
import edu.lorvalix.rap.jade.model.dataaccess.DataDesc;
import edu.lorvalix.rap.jade.model.dataaccess.TemporalDataDesc;
import edu.lorvalix.rap.jade.util.Status;
import edu.lorvalix.rap.jade.util.StatusCode;
import edu.lorvalix.rap.jade.util.StatusMessage;
import edu.lorvalix.rap.jade.view.DLContainerView;
import edu.lorvalix.rap.jade.view.DataLayerView;
import edu.lorvalix.rap.jade.view.DataLayerViewGroup;
import edu.lorvalix.rap.jade.view.controller.animation.AnimationControllerGUI;
import edu.lorvalix.rap.jade.view.widget.DataLayerJTreeTable;
import edu.lorvalix.rap.jade.view.widget.DataLayerJTreeTableModel;
import edu.lorvalix.rap.util.log.LoggerUtils;
import edu.lorvalix.rap.util.log.RapLogLevel;
import edu.lorvalix.rap.util.misc.URLUtils;
import edu.lorvalix.rap.util.time.TimeRange;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.ComponentOrientation;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.image.BufferedImage;
import java.net.URL;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.event.TableColumnModelListener;
import javax.swing.table.TableCellRenderer;

import org.jdom.Attribute;
import org.jdom.Element;

/**
 * This class creates a GUI of a time controller plus a map of the layers available on the time axis.
 */
public class DLTimeControllerGUI extends JPanel implements JadeXMLizable,
                                                           TimeControllerGUIInterface 
{
    /**
     * Shared by all instances; used for warnings about JAM lookups and for the null-state report
     * in setState.
     */
    private static final Logger _log =
    Logger.getLogger(DLTimeControllerGUI.class.getName());
    
    // XML constants.
    public static final String DLTIME_CONTROLLER_GUI_ELEMENT = 
        "DLTimeControllerGUI";
    /**
     * Attribute that holds the reference to the TimeController; resolveXMLObjectRefs requires it
     * and toXML writes it whenever a controller is set.
     */
    public static final String TIME_CONTROLLER_ID_ATTRIBUTE = "timeControllerId";
    /**
     * Attribute that references a DLContainerView; it is read only when the element has no
     * DataLayerViewTarget children, and written by toXML only when the model holds a container
     * view.
     */
    public static final String DLC_VIEW_ID_ATTRIBUTE = "dlcViewId";
    public static final String SNAP_ATTRIBUTE = "snap";
    /**
     * Child element written once per DataLayerView when no container view is set; on load, each
     * child whose reference resolves is added as a view.
     */
    public static final String DL_VIEW_ELEM = "DataLayerViewTarget";
    public static final String DL_VIEW_ID_ATTR = "id";
    /**
     * Optional boolean attribute; when present it is passed to the tree table's status-information
     * setting after all references are resolved.
     */
    public static final String SHOW_DL_STATUS_ATTR =
        "showDataLayerStatusInformation";
    public static final String TIME_ZONE_ATTR = "timeZone";
    
    /** The ID of this object. */
    private String _id = "";
    /**
     * Stays null until setJAMId is called; every JAM lookup and resource-string lookup in this
     * class passes this value.
     */
    private String _jamId = null;
    
    public static final int MIN_DISPLAYABLE_RANGE_MILLIS = 20000;
    
    /** This value will keep the layerList JTree from disappearing altogether. */
    public static final int DEFAULT_HORIZ_STRUT_WIDTH = 180;
    
    /* These default values apply to the dot that is drawn for the time
       specific DataDescs in a data layer.
     */
    public static final int DEFAULT_DATASET_CIRCLE_RADIUS = 3;
    /**
     * Fill colour of the ordinary dot image, and also of the inner disc inside the highlighted
     * dot.
     */
    public static final Color DEFAULT_DATASET_CIRCLE_COLOR = new Color(0, 204, 255);
    public static final int DEFAULT_CURRENT_DATASET_CIRCLE_RADIUS = 5;
    /**
     * Outer ring colour of both the highlighted dot and the unavailable dot.
     */
    public static final Color DEFAULT_CURRENT_DATASET_CIRCLE_COLOR = Color.black;
    
    /**
     * Text shown in a layer's cell when none of its available DataDescs is temporal and its status
     * carries no messages.
     */
    public static final String NO_TEMPORAL_DATA_FOUND = "Static Data";
    
    /** Used when setting up the tree column */
    public static final int MIN_WIDTH_OF_TREE_COLUMN = 70;
    
    /** Used when setting up the tree column */
    public static final int PREFERRED_WIDTH_OF_TREE_COLUMN = 125;
    /**
     * Applied to the dots column, which is column 0 or column 1 depending on whether the tree
     * column is shown.
     */
    public static final int PREFERRED_WIDTH_OF_DOTS_COLUMN = 600;
    
    public static final Color DEFAULT_GREY_COLOR = Color.gray;
    
    /**
    * This is the black and white time controller that is positioned right
    * above the list of data layers.
    **/
    private TimeControllerGUI _timeControlGUI = null;
    
    /**
     * Created on the first reinitComponents call and reused afterward; only its viewport view is
     * replaced on later rebuilds.
     */
    private JScrollPane _layersScrollPane = null;

    /**
    * The model which behaves like a tree, but whose leaves are all
    * at one level deep (forced 2-level tree structure)
    **/
    protected DataLayerJTreeTableModel _layersJTreeTableModel =
    new DataLayerJTreeTableModel("Root");
    
    /** The renderer/editor */
    protected DataLayerJTreeTable _layersJTreeTable = null;
    
    /**
     * One layout instance is kept so that constraints can be set on components before or after
     * they are added, as syncGuiDisplays does when it swaps the strut.
     */
    private GridBagLayout _gridBag = new GridBagLayout();
    
    private Component _horizStrut = Box.createHorizontalStrut(DEFAULT_HORIZ_STRUT_WIDTH); // instance variable because it resizes itself; defaults to default length
    
    /**
     * Created eagerly so it can be placed in the layout before any AnimationController exists;
     * setAnimationController fills it in later.
     */
    private AnimationControllerGUI _animControlGUI = new AnimationControllerGUI();
    
    //WARNING: after changin any one of the color or radius member variables, their respective image needs to be set equal to null so the new fields are used when creating a new image.
    private int _dataSetCircleRadius = DEFAULT_DATASET_CIRCLE_RADIUS;
    private Color _dataSetCircleColor = DEFAULT_DATASET_CIRCLE_COLOR;
    /**
     * Inner disc colour of the highlighted dot when the layer's status code is not OK.
     */
    private Color _unavailDataSetCircleColor = Color.red;
    
    private int _currentDataSetCircleRadius = DEFAULT_CURRENT_DATASET_CIRCLE_RADIUS;
    private Color _currentDataSetCircleColor = DEFAULT_CURRENT_DATASET_CIRCLE_COLOR;
    
    /**
     * Lazily built images, created on first use by their getters and then reused for every cell
     * painted afterward.
     */
    private BufferedImage _dotImage = null;
    private BufferedImage _currentDotImage;
    private BufferedImage _unavailDotImage;
    
    /**
    * These are the renderer/editor states. Everything post
    * rendering/editing is handed off to whatever state the
    * DLTimeControllerGUI is currently in. See inner classes.
    **/
    protected DLTCGUIState _currentState = new NormalState();
    /**
     * Null until setAnimationController runs; animationStarted switches the panel to whichever
     * AnimatingState this field holds at that moment.
     */
    private AnimatingState _animState = null;
    /**
     * State restored when an animation stops; it is a different instance from the initial
     * _currentState, but it behaves the same way.
     */
    private NormalState _normalState = new NormalState();
    
    /** Used by the setShowingLayers() method */
    private boolean _showingLayers = true;
    
    /**
     * Static, so a setDisplayYear call on any instance replaces the format for all instances.
     */
    private static DateFormat _majorLabelDateFormat =
    new SimpleDateFormat("dd MMM");
    
    /**
     * Grid cell (0,0) with no fill; it is kept so that syncGuiDisplays can place a freshly sized
     * strut in the same cell.
     */
    private GridBagConstraints _strutsGBC = null;
    
    // Do we create the DLTimeControllerGUI on load?  Default: yes.
    private boolean _createOnLoad = true;
    
    // Should the animation controller be shown at all?
    private boolean _showAnimControllerGUI = true;
    /**
    *   Should the time controller be shown?  Can set false
    *   if using slave time controller only.
    *   If this is false, we will allocate a blank panel that
    *   takes up the same space. */
    private boolean _showTimeControllerGUI = true;
    // Should the JTreeTable layer list be shown?
    private boolean _showLayerList = true;
    // Should the little blue dots be shown next to each layer?
    private boolean _showBlueDots = true;
    // Set once the column-model and header listeners have been added by reinitComponents.
    private boolean _tableListenersAdded = false;
    
    /**
     * Shows all four parts: animation controls, time controller, layer list and dots.
     */
    public DLTimeControllerGUI() 
    {
        this(true, true, true, true);
    }
    
    /**
    *   Create a DLTimeControllerGUI.
    *
    *   @param showAnimControllerGUI    Should the animation controls be displayed?
    *   @param showTimeControllerGUI    Should the time controller be displayed?
    *   @param showLayerList            Should the layerList GUI element be displayed?
    *   @param showBlueDots             Should the blue dots for each plot time be displayed?
    *                                   Note that the showBlue dots parameter cannot be true
    *                                   if showLayerList is false.
    */
    public DLTimeControllerGUI(final boolean showAnimControllerGUI, 
                               final boolean showTimeControllerGUI, 
                               final boolean showLayerList,
                               final boolean showBlueDots)
    {
        // Created before any setter runs, because each setShow call rebuilds the layout and adds
        // this component.
        _timeControlGUI = new TimeControllerGUI();
        
        setLayout(_gridBag);
        
        // At this point _jamId is still null, so the JAM lookup uses a null id; any exception is
        // logged so that construction continues.
        try
        {
            JAMLocator.getJAMLocator()
                .getJAM(getJAMId())
                .getStateManager()
                .addManagedComponent(this);
            JAMLocator.getJAMLocator()
                .getJAM(getJAMId())
                .getCursorManager()
                .addManagedComponent(this);
        }
        catch (Exception ex)
        {
           LoggerUtils.logStackTrace(_log, ex);
        }
        
        // The initial preferred size; the gridbag weights decide how space inside it is shared.
        setPreferredSize(new Dimension(600,180));
        
        // Initialize the layersJTreeTable with model and cell renderer.
        _layersJTreeTable = new DataLayerJTreeTable(_layersJTreeTableModel);
        // The dots column reports DataLayer as its column class, so this renderer draws it; the
        // renderer delegates to whichever state is current.
        _layersJTreeTable.setDefaultRenderer(DataLayer.class, new DataSetsDotsRenderer());
        
        _layersJTreeTable.setShowHorizontalLines(true);
        _layersJTreeTable.setShowVerticalLines(true);
        
        // Each setter stores its flag and calls reinitComponents, so the layout is rebuilt once
        // per call here and once more below.
        setShowAnimControllerGUI(showAnimControllerGUI);
        setShowTimeControllerGUI(showTimeControllerGUI);
        // Blue dots first, so hiding both the layer list and the dots is accepted.
        setShowBlueDots(showBlueDots);
        // Passing showLayerList false with showBlueDots true throws IllegalStateException here,
        // because the dots were already turned on.
        setShowLayerList(showLayerList);
        
        // Create components.
        reinitComponents();
        
        /*
            Execute an empty command whenever the vertical scrollbar
            is moved, so that the display gets refreshed.
        */
        JScrollBar vertBar = _layersScrollPane.getVerticalScrollBar();
        // Each change of the vertical scrollbar runs a JadeCommand with an empty body through the
        // JAM; exceptions from the lookup are logged and swallowed.
        if(vertBar != null)
        {
            vertBar.addAdjustmentListener(
                new AdjustmentListener()
                {
                    public void adjustmentValueChanged(AdjustmentEvent e)
                    {
                        try
                        {
                            JAMLocator.getJAMLocator()
                                .getJAM(getJAMId())
                                .executeCommand(
                                    new JadeCommand()
                                    {
                                        public void execute()
                                        {}
                                    });        
                        }
                        catch (Exception ex)
                        {
                            _log.warning("Exception while getting JAM from JAMLocator:" + ex);
                            _log.throwing(
                                DLTimeControllerGUI.class.getName(),
                                        "Constructor", ex);
                        }
                    }
                }
            );
        }
    }
    
    /**
     * Shows all four parts and attaches the given time controller.
     */
    public DLTimeControllerGUI(TimeController timeController) 
    {
        this(timeController, true, true, true, true);
    }
    
    public DLTimeControllerGUI(TimeController timeController,
                               final boolean showAnimControllerGUI, 
                               final boolean showTimeControllerGUI, 
                               final boolean showLayerList,
                               final boolean showBlueDots)
    {
        // The full layout is built first, so the time controller is attached to an already created
        // TimeControllerGUI.
        this(showAnimControllerGUI, showTimeControllerGUI, showLayerList,
            showBlueDots);
        
        // set the time controller
        setTimeController(timeController);
    }
    
    /**
    * Rebuilds the layout of this panel from the current show flags.
    **/
    protected void reinitComponents()
    {
        // First, remove all the components.
        removeAll();

        // Holds the constraints for each row in turn; createGBC always returns a new object, so no
        // constraints are shared between components.
        GridBagConstraints gbc = null;
        
        // Reset the tree table model
        _layersJTreeTable.setTreeTableModel(_layersJTreeTableModel);

        /**
         * Set up the tree column.
         */
        int dataSetColumnIndex = 0;
        
        // The tree column is column 0 only while the layer list is shown; the dots column index
        // moves past it. For example, with the list shown the dots column is 1, and with it hidden
        // it is 0.
        if (_showLayerList)
        {
            _layersJTreeTable.getColumnModel().getColumn(0).setPreferredWidth(
                PREFERRED_WIDTH_OF_TREE_COLUMN);
            
            _layersJTreeTable.getColumnModel().getColumn(0).setMinWidth(
                MIN_WIDTH_OF_TREE_COLUMN);
            
            dataSetColumnIndex++;
        }
        
        if (_showBlueDots)
        {
            _layersJTreeTable.getColumnModel().getColumn(
                dataSetColumnIndex).setPreferredWidth(PREFERRED_WIDTH_OF_DOTS_COLUMN);
            
        }
        
        // The etched border is reapplied on every rebuild; it replaces any border set on the table
        // earlier.
        Border etched = BorderFactory.createEtchedBorder();
        
        _layersJTreeTable.setBorder(etched);

        // Listeners are added only on the first rebuild, because this method runs several times
        // during construction and again on every setShow call, and duplicate listeners would fire
        // the state hooks more than once.
        if (!_tableListenersAdded)
        {
        _tableListenersAdded = true;
        // listen for changes in col-width, so we can set the struts width
        _layersJTreeTable.getColumnModel().addColumnModelListener(
            new TableColumnModelListener()
            {
                public void columnAdded(TableColumnModelEvent e)
                {
                }
                
                public void columnMarginChanged(ChangeEvent e)
                {
                    // Forwarded to the current state, so the normal state resizes the strut at
                    // once, while the animating state waits for the mouse release.
                    _currentState.columnMarginChanged(e);
                }
                
                public void columnMoved(TableColumnModelEvent e)
                {
                }
                
                public void columnRemoved(TableColumnModelEvent e)
                {
                }
                
                public void columnSelectionChanged(ListSelectionEvent e)
                {
                }                               
            }
        );

        // mouse listener on scrollpane column to determine when
        // user has released mouse button after manual resize of tree column.
        _layersJTreeTable.getTableHeader().addMouseListener(
            new MouseListener()
            {    
                public void mouseClicked(MouseEvent e)
                {
                }
            
                public void mousePressed(MouseEvent e)
                {
                }
            
                public void mouseReleased(MouseEvent e)
                {
                    // Lets the animating state apply a deferred strut resize once the user
                    // finishes dragging a header column.
                    _currentState.mouseReleased(e);
                }
            
                public void mouseEntered(MouseEvent e)
                {
                }
            
                public void mouseExited(MouseEvent e)
                {
                }                            
            }
        );
        }

        // Row 0 holds only the strut, row 1 the controls, and row 2 the layer table.
        int curRow = 0;

        // Create struts.
        _strutsGBC = createGBC(0, curRow, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, 
                               GridBagConstraints.NONE);            
        
        curRow++;
        
        // The strut sits alone in column 0 of row 0, which keeps column 0 at least as wide as the
        // strut; syncGuiDisplays sizes the strut to the tree column, so the time controller in
        // column 1 starts at least that far from the left edge.
        _gridBag.setConstraints(_horizStrut, _strutsGBC);

        /////////////////////////////
        // Insert animation controls GUI.

        if (_showAnimControllerGUI)
        {
            // Column 0 of the controls row, with no weight or fill, so it keeps its preferred
            // size.
            gbc = createGBC( 0, curRow, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, 
                             GridBagConstraints.NONE);                                 
            _gridBag.setConstraints(_animControlGUI, gbc);        
            add(_animControlGUI);
        }
        else
        {
            // We need to allocate space for the _animControlGUI.
            JPanel guiSizer = new JPanel();
            // A blank panel stands in the same grid cell, so that the time controller stays in
            // column 1 when the animation controls are hidden.
            guiSizer.setSize(400, 1);
            guiSizer.setVisible(true);
            gbc = createGBC( 0, curRow, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, 
                             GridBagConstraints.NONE);                                 
            _gridBag.setConstraints(guiSizer, gbc);        
            add(guiSizer);        
        }        
    ////////////////////////

        /////////////////////////////
        // Insert time controller GUI.        
        if (_showTimeControllerGUI)
        {
            // weightx 1.0 makes this column take all extra horizontal width, so the time
            // controller stretches with the panel.
            gbc = createGBC( 1, curRow, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, 
                             GridBagConstraints.HORIZONTAL);                                 
            _gridBag.setConstraints(_timeControlGUI, gbc);
            add(_timeControlGUI);
        }
        else
        {
            // We need to allocate space for the _timeControlGUI.
            JPanel guiSizer = new JPanel();
            // A blank panel keeps column 1 occupied when the time controller is hidden.
            guiSizer.setSize(400, 1);
            guiSizer.setVisible(true);
            gbc = createGBC( 1, curRow, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, 
                             GridBagConstraints.HORIZONTAL);                                 
            _gridBag.setConstraints(guiSizer, gbc);        
            add(guiSizer);        
        }        
        ////////////////////////
        
        curRow++;
        
        // Create layers scrollpane.
            
        gbc = createGBC(0, curRow, 2, 1, 0.0, 1.0, GridBagConstraints.CENTER,  
            GridBagConstraints.BOTH);               
            
        // Vertical scrolling only; a horizontal scrollbar never appears, so the table is fitted to
        // the panel width and the dot positions match the time controller's width.
        if (_layersScrollPane == null)
        {
            _layersScrollPane = 
                new JScrollPane(_layersJTreeTable, 
                                ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, 
                                ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        }
        else
        {
            _layersScrollPane.setViewportView(_layersJTreeTable);
        }
        
        // Row 2 spans both columns with weighty 1.0, so the table takes all remaining height.
        _gridBag.setConstraints(_layersScrollPane, gbc);

        /**
         * Add the horizontal strut
         */
        add(_horizStrut);
        
        // Because the dots require the layer list, in practice this adds the table only while the
        // layer list is shown.
        if (_showLayerList || _showBlueDots)
        {
            add(_layersScrollPane);
        }
        
        // Required because components were removed and added after the panel may already have been
        // laid out.
        revalidate();
    }

    /** @see edu.lorvalix.rap.jade.util.CreateOnLoad#canCreateOnLoad() */
    public boolean canCreateOnLoad() 
    {
        // Returns the flag set by setCreateOnLoad; it defaults to true and is not otherwise read
        // in this class.
        return _createOnLoad;
    }

    /** @see edu.lorvalix.rap.jade.util.CreateOnLoad#setCreateOnLoad(boolean) */
    public void setCreateOnLoad(final boolean createOnLoad) 
    {
        _createOnLoad = createOnLoad;
    }

    /**
    * Add this DataLayerView to the List of DataLayer Views
    * the time controller needs to be updated on.
    **/
    public void addDataLayerView(DataLayerView view)
    {
        // The view's DataLayer also becomes a time controller target, so time changes reach it.
        _layersJTreeTableModel.addDataLayerView(view);
        _timeControlGUI.addTarget(view.getDataLayer());
    }
    
    /**
    * Add this group name to the list of ignore strings.
    **/
    public void addIgnoreGroup(String group_name)
    {
        // Delegates to the model, which keeps the ignore list.
        _layersJTreeTableModel.addIgnoreGroup(group_name);
    }
    
    /**
    * Add ListSelectionListener...
    **/    
    public void addListSelectionListener(ListSelectionListener listener)
    {
        // The listener is attached to the table's selection model, so it receives row-selection
        // changes of the layer table.
        _layersJTreeTable.getSelectionModel().
            addListSelectionListener(listener);    
    }
    
    /**
    * Add this DataLayerViewGroup to the List of DataLayer Views
    * the time controller needs to be updated on.
    **/
    public void addDataLayerViewGroup(DataLayerViewGroup group)
    {
        // Every DataLayer that the group returns becomes a time controller target, in addition to
        // the group being added to the model.
        _layersJTreeTableModel.addDataLayerViewGroup(group);
        List layerList = group.getDataLayers();
        _timeControlGUI.addTargets(layerList);
    }
    
    /**
     * Wraps GridBagConstraints with zero insets and zero internal padding, so that only the
     * weights, anchor and fill vary between the cells built in reinitComponents.
     */
    protected GridBagConstraints createGBC( final int gridx, 
								            final int gridy, 
								            final int gridwidth, 
								            final int gridheight, 
								            final double weightx, 
								            final double weighty, 
								            final int anchor, 
								            final int fill)
    {
        return new GridBagConstraints(gridx, gridy, gridwidth, gridheight, 	
                                      weightx, weighty,
                                      anchor, fill, new Insets(0, 0, 0, 0), 0, 0);       
    }
    
    /**
     * Delegates to the tree table; it only changes which rows are visible and leaves the model
     * untouched.
     */
    public void expandAllTreeNodes()
    {
        _layersJTreeTable.expandAllTreeNodes();
    }
    
    public void collapseAllTreeNodes()
    {
        _layersJTreeTable.collapseAllTreeNodes();
    }
    
    /**
     * Collapses every group node except the given one, by delegating to the tree table.
     */
    public void collapseAllTreeNodesExcept(DataLayerViewGroup doNotCollapse)
    {
        _layersJTreeTable.collapseAllTreeNodesExcept(doNotCollapse);
    }
    
    /**
    *  Access the AnimationControllerGUI.
    **/
    public AnimationControllerGUI getAnimationControllerGUI()
    {
        return _animControlGUI;
    }
    
    /**
    * Return the DataLayerViewGroup associated with the input name.
    **/    
    public DataLayerViewGroup getDataLayerViewGroup(String groupName)
    {
        // The model resolves the name; this class adds no lookup logic of its own.
        return _layersJTreeTableModel.getDataLayerViewGroup(groupName);
    }
    
    /**
    * Get the DataLayerJTreeTable
    */
    public DataLayerJTreeTable getDataLayerJTreeTable()
    {
        return _layersJTreeTable;
    }
    
    /**
     * Builds an opaque disc filling a square of side twice the radius on first use; with the
     * default radius 3 the image is 6 by 6. The same image is then returned until the field is
     * cleared.
     */
    private BufferedImage getDotsImage()
    {
        if(_dotImage != null)
        {
            return _dotImage;
        }

        // TYPE_INT_ARGB starts fully transparent, so the corners outside the oval stay see-through
        // when the image is drawn over a cell.
        _dotImage = new BufferedImage(_dataSetCircleRadius * 2,
                                    _dataSetCircleRadius * 2,
                                    BufferedImage.TYPE_INT_ARGB);

        Graphics2D graphics = (Graphics2D)_dotImage.getGraphics();

        graphics.setColor(_dataSetCircleColor);

        graphics.fillOval(0,0, _dataSetCircleRadius * 2,
                               _dataSetCircleRadius * 2);
        graphics.dispose();
        
        return _dotImage;
    }
    
    /**
     * Draws a large disc in the current colour and then the ordinary-size disc centred inside it.
     * With radii 5 and 3, the image is 10 by 10, the offset is 2, and the inner 6 by 6 disc sits
     * at (2,2), leaving a 2-pixel ring.
     */
    private BufferedImage getCurrentDotsImage()
    {
        if(_currentDotImage == null)
        {
            _currentDotImage = new BufferedImage(_currentDataSetCircleRadius * 2,
                                                 _currentDataSetCircleRadius * 2,
                                                 BufferedImage.TYPE_INT_ARGB);
        
            Graphics2D graphics = (Graphics2D)_currentDotImage.getGraphics();
            
            graphics.setColor(_currentDataSetCircleColor);
            graphics.fillOval(0,0, _currentDataSetCircleRadius * 2,
                                   _currentDataSetCircleRadius * 2);
        
            // Offsetting by the difference in radii centres the inner disc; this assumes the
            // current radius is at least the ordinary radius.
            int cornerDiff = _currentDataSetCircleRadius - _dataSetCircleRadius;
        
            graphics.setColor(_dataSetCircleColor);
            graphics.fillOval(cornerDiff, cornerDiff,
                                           _dataSetCircleRadius * 2,
                                           _dataSetCircleRadius * 2);
            
            graphics.dispose();
        }
        
        return _currentDotImage;
    }
    
    /**
     * Same geometry as the highlighted dot, but the inner disc uses the unavailable colour; it
     * marks the highlighted desc of a layer whose status code is not OK.
     */
    private BufferedImage getUnavailDotsImage()
    {
        if(_unavailDotImage == null)
        {
            _unavailDotImage = new BufferedImage(_currentDataSetCircleRadius * 2,
                                                 _currentDataSetCircleRadius * 2,
                                                 BufferedImage.TYPE_INT_ARGB);
                                        
            Graphics2D graphics = (Graphics2D)_unavailDotImage.getGraphics();
        
            graphics.setColor(_currentDataSetCircleColor);
            graphics.fillOval(0,0, _currentDataSetCircleRadius * 2,
                                   _currentDataSetCircleRadius * 2);
        
            int cornerDiff = _currentDataSetCircleRadius - _dataSetCircleRadius;
        
            graphics.setColor(_unavailDataSetCircleColor);
                graphics.fillOval(cornerDiff, cornerDiff,
                                  _dataSetCircleRadius * 2,
                                  _dataSetCircleRadius * 2);
            
            graphics.dispose();
            
        }
        
        return _unavailDotImage;
    }
    
    /**
    * Returns the unique ID of this object.
    * @return java.lang.String
    */
    public String getId() 
    {
        return _id;
    }
    
    public String getJAMId() 
    {
        return _jamId;
    }
    
    public JScrollPane getLayersScrollPane()
    {
        return _layersScrollPane;
    }
    
    /**
    *   Get the time controller associated with this object.
    **/
    public TimeController getTimeController()
    {
        // Returns null only when the TimeControllerGUI field is null; otherwise it returns
        // whatever controller that GUI holds, which may itself be null.
        if(_timeControlGUI != null) 
        {
            return _timeControlGUI.getTimeController();
        }
        return null;
    }
    
    public TimeControllerGUI getTimeControllerGUI()
    {
        return _timeControlGUI;
    }
    
    /** @see edu.lorvalix.rap.jade.appcore.JadeXMLizable#getXMLElementName() */
    public final String getXMLElementName() 
    {
        return DLTIME_CONTROLLER_GUI_ELEMENT;
    }
    
    /**
    * This method assumes the input row and column point to a table cell whose
    * value is equal to that of the TreeNode in the desired row and column.
    * Returns the TreeNode's value
    **/
    public Object getValueAt(int row, int column)
    {
        // Row and column are table coordinates, so the result depends on the current expansion
        // state of the tree.
        return _layersJTreeTable.getValueAt(row, column);
    }
    
    /** @see edu.lorvalix.rap.jade.appcore.JadeXMLizable#initFromXML(org.jdom.Element, java.util.Map) */
    public void initFromXML(Element element, Map bucket) throws Exception 
    {
        try 
        {
            // A missing id is tolerated and the object keeps its empty id; any other failure
            // propagates to the caller.
            JadeXMLUtils.doIdInitializationForMe(this, element, bucket);
        }
        catch (InvalidXMLException e)
        {
            // ok, no id.
        }
        JadeXMLUtils.initChildObjects(element, bucket);
    }
    
    /**
    * Remove all DataLayerViews from the List of DataLayer Views
    * the time controller needs to be updated on.
    **/
    public void removeAllDataLayerViews()
    {
        // Each view's DataLayer is removed from the time controller's targets before the model is
        // cleared, because the list of views comes from the model.
        Iterator viewIter =
        _layersJTreeTableModel.getAllDataLayerViews().iterator();
        
        while(viewIter.hasNext())
        {
            DataLayerView view = (DataLayerView)viewIter.next();
            _timeControlGUI.removeTarget(view.getDataLayer());
        }
        
        _layersJTreeTableModel.removeAllDataLayerViews();
    }
    
    /**
    * Remove this DataLayerView from the List of DataLayer Views
    * the time controller needs to be updated on.  Returns true if the
    * DataLayerView to remove exists, false otherwise
    **/
    public boolean removeDataLayerView(DataLayerView view)
    {
        // The target is removed even when the model does not contain the view; the boolean result
        // reflects only the model.
        _timeControlGUI.removeTarget(view.getDataLayer());
        return _layersJTreeTableModel.removeDataLayerView(view);
    }
    
    /**
    * Remove this DataLayerViewGroup from the List of DataLayer Views
    * the time controller needs to be updated on.
    **/
    public void removeDataLayerViewGroup(DataLayerViewGroup group)
    {
        // The model removes the group by name, while the time controller drops the layers that the
        // given group object currently reports.
        _layersJTreeTableModel.removeDataLayerViewGroup(group.getName());
        List layerList = group.getDataLayers();
        _timeControlGUI.removeTargets(layerList);
    }
    
    /**
    * Remove ListSelectionListener.
    **/
    public void removeListSelectionListener(ListSelectionListener listener)
    {
        _layersJTreeTable.getSelectionModel().
            removeListSelectionListener(listener);    
    }

    /** @see edu.lorvalix.rap.jade.appcore.JadeXMLizable#resolveXMLObjectRefs(org.jdom.Element, java.util.Map) */
    public void resolveXMLObjectRefs(Element element, Map bucket) throws Exception 
    {
        // Generic references are resolved first; the steps below then need the time controller,
        // the views and the JAM's animator, in that order.
        JadeXMLUtils.resolveXMLObjectRefs(element, bucket);

       TimeController controller =
           (TimeController) ReferencedObjectUtils.resolveReferencedObject(
            element, TIME_CONTROLLER_ID_ATTRIBUTE, bucket);
       if (null == controller)
       {
           // A time controller is required; without one, loading fails with InvalidXMLException
           // before any views are attached.
           throw new InvalidXMLException("No TimeController available for " +
                    "DLTimeControllerGUI " + getId());           
       }
      setTimeController(controller);
       
       List dlvTargets = element.getChildren(DL_VIEW_ELEM);
       int size = dlvTargets.size();
       // Explicit DataLayerViewTarget children take precedence; references that do not resolve are
       // skipped without error, and dlcViewId is then ignored.
       if (size > 0)
       {
           Element dlvTargetElmt = null;
           for (int i = 0; i < size; i++)
           {
               dlvTargetElmt = (Element)dlvTargets.get(i);
               DataLayerView view = (DataLayerView) ReferencedObjectUtils.resolveReferencedObject(
                   dlvTargetElmt, DL_VIEW_ID_ATTR, bucket);
               if (null != view)
               {
                   addDataLayerView(view);
               }
           }
       }
       else
       {
           DLContainerView dlcView =
               (DLContainerView) ReferencedObjectUtils.resolveReferencedObject(
                   element, DLC_VIEW_ID_ATTRIBUTE, bucket);
           if (null == dlcView)
           {
               // With no view children, a container view is required, so an element that names
               // neither fails to load.
               throw new InvalidXMLException("No DLContainerView available for " +
                        "DLTimeControllerGUI " + getId());           
           }
           setDLContainerView(dlcView);
       }
       
       // The animator always comes from the JAM, not from the XML; setAnimationController throws
       // NullPointerException if the JAM returns none.
       TimeAnimationController animControl = 
           JAMLocator.getJAMLocator().getJAM(getJAMId()).getTimeAnimator();
       setAnimationController(animControl);
       
       Attribute showStatusAttr = element.getAttribute(SHOW_DL_STATUS_ATTR); 
       if (showStatusAttr != null)
       {
           // Any conversion exception from a non-boolean value leaves this method, after the
           // controller, views and animator have already been set.
           getDataLayerJTreeTable().
               setShowDataLayerStatusInformation(showStatusAttr.getBooleanValue());
       }
       
    }

    /** @see edu.lorvalix.rap.jade.appcore.JadeXMLizable#toXML(java.util.Map) */
    public Element toXML(Map bucket) 
    {
        Element element = JadeXMLUtils.toXML(
                this,
                getXMLElementName(),
                this.getClass().getName(),
                getId(),
                getJAMId());
        // If the shared helper produces no element, nothing is written and null is returned.
        if (null == element) 
        {
            return null;
        }
        
        if( null != getTimeController() )
        {          // Adding the time controller reference.
            element = JadeXMLUtils.setAttributeOrContent(
                element,
                getTimeController(),
                TIME_CONTROLLER_ID_ATTRIBUTE,
                getJAMId());
        }

        // Add the DLContainerView
        if (_layersJTreeTableModel.getDLCView() != null)
        {
            // Mirrors resolveXMLObjectRefs: either one container reference is written, or one
            // DataLayerViewTarget child per view, never both.
            element = JadeXMLUtils.setAttributeOrContent(
                element,
                _layersJTreeTableModel.getDLCView(),
                DLC_VIEW_ID_ATTRIBUTE,
                getJAMId());
        }
        else
        {
            // Add the DataLayerViews
            List views = _layersJTreeTableModel.getAllDataLayerViews();
            Element dlvElmt = null;
            Iterator i = views.iterator();
            while (i.hasNext())
            {
                dlvElmt = new Element(DL_VIEW_ELEM);
                // A fresh child element is made for each view, because an element can have only
                // one parent.
                dlvElmt = JadeXMLUtils.setAttributeOrContent(
                    dlvElmt,
                    (DataLayerView)(i.next()),
                    DL_VIEW_ID_ATTR,
                    getJAMId());
                element.addContent(dlvElmt);
            }
        }
        
        return element;
    }    
    
    /**
    *   Set the AnimationController.  A TimeAnimationController is given
    *   this GUI's TimeController.
    **/
    public void setAnimationController(AnimationController control)
    {
        if(control == null)
        {
            // Null is rejected up front, because the AnimatingState built below registers itself
            // as a listener on the controller.
            throw new NullPointerException(
            "Received null AnimationController " +
            "in DLTimeControllerGUI.setAnimationController()!");
        }
        
        // The controller is handed to each sub-GUI only while that part is shown;
        // setTimeController later reads it back from _animControlGUI.
        if (_showAnimControllerGUI)
        {
            _animControlGUI.setAnimationController(control);
        }
        if (_showTimeControllerGUI)
        {
            _timeControlGUI.setAnimationController(control);
        }

        // Assign this GUI's time controller to the animation controller.
        if(control instanceof TimeAnimationController)
        {
            ((TimeAnimationController)control).setTimeController(
                _timeControlGUI.getTimeController());
        }
        
        // Each call registers a new AnimatingState as a listener; older states stop reacting to
        // frames once the newest becomes current, because each frame handler first checks that it
        // is the current state.
        _animState = new AnimatingState(control);
    }
    
    /**
    * Set the DLContainerView whose layers are listed and whose container
    * is targeted by the time controller.
    **/
    public void setDLContainerView(DLContainerView dlcView)
    {
        //Remove the old target
        if(_layersJTreeTableModel.getDLCView() != null)
        {
            // The previous container is removed as a target before the new one is added, so the
            // time controller follows one container at a time.
            _timeControlGUI.removeTarget(
                _layersJTreeTableModel.getDLCView().getDLContainer());
        }
        
        _layersJTreeTableModel.setDLCView(dlcView);
        _timeControlGUI.addTarget(dlcView.getDLContainer());
    }
    
    public DLContainerView getDLContainerView()
    {
        return _layersJTreeTableModel.getDLCView();
    }
    
    /** @see edu.lorvalix.rap.jade.appcore.JadeManageable#setId(java.lang.String) */
    public void setId(final String id) 
    {
        // A null id is stored as an empty string, so getId never returns null.
        if(id == null) 
        {
            _id = "";
        }
        else 
        {
            _id = id;
        }
    }
    
    public void setJAMId(final String id) 
    {
        _jamId = id;
    }
    
    public void setShowingLayers(boolean showLayers)
    {
        // The scroll pane's visibility changes only when the request differs from the recorded
        // flag. For example, two calls with false hide the pane once and leave the flag false.
        if(showLayers == !_showingLayers)
        {
            _layersScrollPane.setVisible(showLayers);
            _showingLayers = !_showingLayers;
        }
    }
    
    public void setSliderAxisHeight(int height)
    {
        _timeControlGUI.setSliderAxisHeight(height);
    }

    /**
     * Set the preferred and initial width of the left column,
     * which contains the names of DataLayers.
     * @param width the new preferred width for this column.
     */
    public void setDataLayerColumnWidth(final int width)
    {
        // Guards against a table that has no columns; in that case the width is neither set nor
        // read.
        if (_layersJTreeTable.getColumnCount() == 0)
            return;
        _layersJTreeTable.getColumnModel().getColumn(0).setPreferredWidth(width);
    }
    
    /**
     * Get the preferred and initial width of the left column,
     * which contains the names of DataLayers.
     * @return the preferred width for this column, or 0
     * if the _layersJTreeTable does not have any columns
     */
    public int getDataLayerColumnWidth()
    {
        if (_layersJTreeTable.getColumnCount() == 0)
            return 0;
        return _layersJTreeTable.getColumnModel().getColumn(0).getPreferredWidth();
    }
    
    private void setState(DLTCGUIState state)
    {
        // A null state is logged and ignored, so the renderer and listeners keep using the
        // previous state.
        if(state == null)
        {
            _log.severe(
            "The DLTimeControllerGUI.setState) method recieved a null state!!!");
            return;
        }
        
        _currentState = state;
    }
    
    /**
    *   Set the time controller that this object will use.
    **/
    public void setTimeController(final TimeController t)
    {
        // The time controller is first stored on the TimeControllerGUI, and then pushed to the
        // animator, but only if the animation controls GUI holds a TimeAnimationController.
        _timeControlGUI.setTimeController(t);
        if(_animControlGUI.getAnimationController() != null)
        {
            if(_animControlGUI.getAnimationController() instanceof TimeAnimationController)
            {
                TimeAnimationController animControl = (TimeAnimationController)_animControlGUI.getAnimationController();
                animControl.setTimeController(t);
            }
        }
    }
    
    public void setTitle(String title)
    {
        _timeControlGUI.setTitle(title);
    }
    
    public void setTitleFont(Font font)
    {
        _timeControlGUI.setTitleFont(font);
    }
    
    public void setShowTimeControllerGUI(final boolean show)
    {
        _showTimeControllerGUI = show;
        reinitComponents();
    }
    
    public void setShowAnimControllerGUI(final boolean show)
    {
        _showAnimControllerGUI = show;
        reinitComponents();
    }
    
    /**
    *   Set whether the layer list should be shown.
    *   The layer list cannot be hidden while the blue dots are shown.
    *
    *   This method recreates the components.
    *
    *   @param  show    Should the layer list be displayed?
    */
    public void setShowLayerList(final boolean show)
    {
        // The invariant is that dots imply a list: to hide both, call setShowBlueDots(false)
        // first, and to show both, call setShowLayerList(true) first.
        if(! show)
        {
            if(_showBlueDots)
            {
                throw new IllegalStateException("Cannot show blue dots but hide layers");
            }
        }
        _showLayerList = show;
        reinitComponents();
    }
    
    public void setShowBlueDots(final boolean show)
    {
        // Turning the dots on while the list is hidden throws IllegalStateException, and no flag
        // changes.
        if(show)
        {
            if(! _showLayerList)
            {
                throw new IllegalStateException("Cannot show blue dots but hide layers");
            }
        }
        _showBlueDots = show;
        // The model is told whether to supply the dataset column, so that the column count matches
        // what reinitComponents sizes.
        _layersJTreeTableModel.setIncludeDataSets(show);
        reinitComponents();
    }
    
    /**
    * This is the default cell renderer/editor for the 2nd table column.
    **/
    private class DataSetsDotsRenderer implements TableCellRenderer
    {
        /**
         * Only forwards to the current state, so switching between normal and animating states
         * changes cell drawing without re-registering the renderer.
         */
        public Component getTableCellRendererComponent(JTable table,
                                                   Object value,
                                                   boolean isSelected,
                                                   boolean hasFocus,
                                                   int row, int column)
        {
            return _currentState.getTableCellRendererComponent(table,value,
                                                               isSelected,
                                                               hasFocus,row,column);
        }
    }
    
    /**
     * The hooks that the panel routes through whichever state is current: cell rendering,
     * column-margin changes, header mouse release, and the choice of which DataDesc to highlight
     * for a layer.
     */
    protected abstract class DLTCGUIState
    {
        public abstract Component getTableCellRendererComponent(
        JTable table, Object value, boolean isSelected, boolean hasFocus,
        int row, int column);
        public abstract void columnMarginChanged(ChangeEvent e);
        public abstract void mouseReleased(MouseEvent e);
        public abstract DataDesc getHighlightedDataDesc(DataLayer layer);
        
        /**
        * Both of the state subclasses need to execute this same code.
        **/
        protected void syncGuiDisplays()
        {
            // With the dots hidden there is no dots column to line the time controller up with, so
            // the strut is left as it is.
            if(! _showBlueDots)
            {
                return;
            }

            /**
             * Update the horizontal strut to the width of the tree column.
             */
            remove(_horizStrut);

            // The width of cell (0,0), including spacing, gives the tree column's width; for
            // example, a 125-pixel tree column yields a 125-pixel strut.
            Rectangle colRect = _layersJTreeTable.getCellRect(0, 0, true);                
            int strutWidth = (int)colRect.getWidth();
            
            /**
             * Add the width of the vertical scroll bar in case we are 
             * in right-to-left mode.
             */
            if( _layersScrollPane.getComponentOrientation() ==
                    ComponentOrientation.RIGHT_TO_LEFT)
            {
                // In right-to-left orientation the scrollbar width is added, so a 125-pixel column
                // with a 15-pixel scrollbar gives a 140-pixel strut.
                strutWidth = strutWidth +
                    getLayersScrollPane().
                            getVerticalScrollBar().getWidth();
            }
            
            /**
             * If only the Blue Dots, zero out the width of the strut.
             */
            if( ! _showLayerList )
            {
                strutWidth = 0;
            }
            
            // Box struts cannot be resized, so a new one is created and placed in the same grid
            // cell, using the saved constraints.
            _horizStrut = Box.createHorizontalStrut(strutWidth);

            _gridBag.setConstraints(_horizStrut, _strutsGBC);
        
            add(_horizStrut);
        }  
    }
    
    /**
    * This state draws all the little dots corresponding to DataDescs.
    **/
    protected class NormalState extends DLTCGUIState
    {
        public NormalState()
        {
            super();
        }
        
        /**
         * Resizes the strut at once, then validates and repaints, so the time controller moves as
         * the column is dragged.
         */
        public void columnMarginChanged(ChangeEvent e)
        {
            syncGuiDisplays();
            DLTimeControllerGUI.this.validate();
            DLTimeControllerGUI.this.repaint();
        }
        
        
        public void mouseReleased(MouseEvent e)
        {
        }
        
        /**
         * Draws every temporal DataDesc of the row's layer into an image as large as the cell,
         * using the time controller's pixel scale. The result is returned as a JLabel icon, or as
         * a status text when the layer has no temporal data.
         */
        public Component getTableCellRendererComponent(JTable table,
                                                   Object value,
                                                   boolean isSelected,
                                                   boolean hasFocus,
                                                   int row, int column)
        {              
            // Empty rows, and rows whose value yields no layer, such as individual views of a
            // single-layer, multi-view group, render as a blank label.
            if(value == null)
            {
                return new JLabel("");
            }
            
            DataLayer layer = findDataLayer(value);
            
            if(null == layer)
            {
                return new JLabel("");
            }
            
            List descs=layer.getAvailDataDescs();

            Rectangle bounds = table.getCellRect(row, column, true);

            // A transparent ARGB image the size of the cell; the x positions from
            // calcPixelXFromTime are treated as cell-relative pixels.
            BufferedImage image =
            new BufferedImage((int)bounds.getWidth(),
            (int)bounds.getHeight(),
            BufferedImage.TYPE_INT_ARGB);

            Graphics2D graphics = (Graphics2D)image.getGraphics();
            
            boolean foundTemporalData = false;

            int dotRectX = 0;
            int dotRectY = 0;

            int dotCenterX = 0;
            int dotCenterY = 0;

            Iterator descIter = descs.iterator();
    
            while(descIter.hasNext())
            {
                Object object = descIter.next();
                
                if(object instanceof ContinuousTemporalDataDesc)
                {
                    foundTemporalData = true;
                    
                    // The bar comes from the layer's highlighted desc, cast to
                    // ContinuousTemporalDataDesc, not from the iterated object; when no desc is
                    // highlighted, nothing is drawn for this entry.
                    ContinuousTemporalDataDesc cDesc =
                        (ContinuousTemporalDataDesc) getHighlightedDataDesc(layer);
                    
                    if(cDesc == null)
                    {
                        continue;
                    }
                    
                    TimeRange minMaxTimeRange = cDesc.getMinMaxTimeRange();
                    TimeRange curTimeRange = cDesc.getTimeRange();

                    // A stroke as thick as half the cell height, drawn at mid-height with round
                    // caps; for a 16-pixel row, this is an 8-pixel stroke at y 8.
                    int halfHeight = (int) bounds.getHeight()/2;

                    Color color = Color.GRAY;

                    int minX = _timeControlGUI.calcPixelXFromTime(minMaxTimeRange.getStartTime().getTime(),
                    _timeControlGUI.getTimeControllerWidth());
                    // Only the start of the grey full-range bar is clamped to the cell's left
                    // edge; the blue current-range bar drawn over it is not clamped.
                    if (minX < 0) {
                        minX = 0;
                    }
                    int maxX = _timeControlGUI.calcPixelXFromTime(minMaxTimeRange.getEndTime().getTime(),
                    _timeControlGUI.getTimeControllerWidth());
                    graphics.setStroke(new BasicStroke(halfHeight,BasicStroke.CAP_ROUND,0));
                    graphics.setColor(color);
                    graphics.drawLine(minX, halfHeight, maxX, halfHeight);

                    color = Color.BLUE;
                    minX = _timeControlGUI.calcPixelXFromTime(curTimeRange.getStartTime().getTime(),
                    _timeControlGUI.getTimeControllerWidth());
                    maxX = _timeControlGUI.calcPixelXFromTime(curTimeRange.getEndTime().getTime(),
                    _timeControlGUI.getTimeControllerWidth());
                    graphics.setColor(color);
                    graphics.drawLine(minX, halfHeight, maxX, halfHeight);

                } 
                else if(object instanceof TemporalDataDesc)
                {
                    foundTemporalData = true;
                    
                    TemporalDataDesc desc = 
                        (TemporalDataDesc)object;
                        
                    // The centroid places the dot, while drawWings uses the start and end times to
                    // draw the grey span around it.
                    long descTime = desc.getTimeCentroid().getTime();
                
                    /////////////////////////
                    // Draw the 'wings' of the center dot, showing the
                    // start and end time of the data in gray.

                    drawWings(bounds, graphics, desc);

                        // draw the dot in the middle of the 'wings'.
                        // But which color?
                        
                    if(desc.equals(getHighlightedDataDesc(layer)))
                    {
                        // The highlighted desc uses the larger radius. For a pixel position of
                        // 100, radius 5 and a 16-pixel row, the image's top-left corner is (94,
                        // 3).
                        dotRectX = _timeControlGUI.calcPixelXFromTime(descTime, 
                            _timeControlGUI.getTimeControllerWidth());
                        dotRectY = 
                            (int)bounds.getHeight()/2 - _currentDataSetCircleRadius;
                            
                        // This is the top-left corner for drawImage, despite its name: subtracting
                        // the radius plus one places the disc just left of the pixel position.
                        // With radius 3 and pixel 100, the corner is 96 and the disc is centred
                        // near 99.
                        dotCenterX = dotRectX - _currentDataSetCircleRadius - 1;
                        dotCenterY = dotRectY;
                    }
                    else
                    {
                        dotRectX = _timeControlGUI.calcPixelXFromTime(descTime, 
                            _timeControlGUI.getTimeControllerWidth());
                        dotRectY = 
                            (int)bounds.getHeight()/2 - _dataSetCircleRadius;
                            
                        dotCenterX = dotRectX - _dataSetCircleRadius - 1;
                        dotCenterY = dotRectY;
                    }

                    // A dot whose corner lies outside the cell is skipped, although its wings have
                    // already been drawn.
                    if(dotCenterX < 0 || dotCenterX >
                    bounds.getWidth())
                    {
                        continue;
                    }
                    
                    if(desc.equals(getHighlightedDataDesc(layer)))
                    {
                        // Draw a padlock when the layer's visitor is locked.
                        boolean drawLock = layer.getVisitorLock().isLocked();
                        // A locked visitor replaces the dot with a padlock icon at the same
                        // corner, raised by two pixels; if loading or painting the icon throws,
                        // the dot is drawn instead.
                        if(drawLock)
                        {
                            try
                            {
                                URL lockUrl = URLUtils.getURL(
                                    "edu/lorvalix/rap/jade/controller/visitor/padlock.jpg");
                                ImageIcon lockIcon = new ImageIcon(lockUrl);
                                lockIcon.paintIcon(table, graphics, dotCenterX, (dotRectY - 2));
                            }
                            catch(Exception e)
                            {
                                drawLock = false;
                                e.printStackTrace();
                            }   
                        }
                        if(! drawLock)
                        {
                            Status status = layer.getStatus();
                            // The dot's inner colour shows whether the layer's status code is OK.
                            if(status.getStatusCode().equals(StatusCode.OK))
                            { 
                                graphics.drawImage(getCurrentDotsImage(),
                                       dotCenterX, dotCenterY, null);
                            }
                            else
                            {
                                graphics.drawImage(getUnavailDotsImage(),
                                       dotCenterX, dotCenterY, null);
                            } 
                        } 
                    }
                    else
                    {
                        graphics.drawImage(getDotsImage(),
                                        dotCenterX, dotCenterY, null);
                    }
                }
            }

            graphics.dispose();
            
            JLabel labelToReturn = null;
            
            /////////////
            // Customize the JLabel depending on what kind of data is inside.
            if(! foundTemporalData)
            {
    
                // The text starts as the static-data label; if the status has messages, the first
                // one is shown instead, prefixed with the resource string looked up by its message
                // type.
                String userMessage = NO_TEMPORAL_DATA_FOUND;
    
                StatusMessage[] messages = 
                    layer.getStatus().getStatusMessages();
                StatusCode statusCode = 
                    layer.getStatus().getStatusCode();
                if( messages.length != 0)
                {
                    StatusMessage message = messages[0];
                    String statusMessage =
                        ResourcePool.getString(
                            getJAMId(), message.getMessageType());
                    
                    userMessage = statusMessage + " " +
                        message.getUserMessage();
                }
    
                labelToReturn = new JLabel(userMessage);
                
                // The text is coloured by the status code, so error states stand out even without
                // temporal data.
                labelToReturn.setForeground(statusCode.getColor());
                labelToReturn.setHorizontalAlignment(SwingConstants.CENTER);
                labelToReturn.setFont(table.getFont());
            }
            else
            {
                labelToReturn = new JLabel();
                labelToReturn.setIcon(new ImageIcon(image));
            }
            
            labelToReturn.setBorder(null);
            
            // A layer with no view clients renders its label disabled, which Swing typically draws
            // greyed out.
            if(layer.hasViewClients())
            {
                labelToReturn.setEnabled(true);
            }
            else
            {
                labelToReturn.setEnabled(false);
            }
            
            return labelToReturn;
        }

        /**
         * Draws a grey line from the desc's start pixel to its end pixel at mid-height, using
         * whatever stroke the graphics object currently holds.
         */
        private void drawWings(Rectangle bounds, Graphics2D graphics, TemporalDataDesc desc)
        {
            int halfHeight = (int) bounds.getHeight()/2;

            Color color = Color.GRAY;

            int minX = _timeControlGUI.calcPixelXFromTime(desc.getStartTime().getTime(),
            _timeControlGUI.getTimeControllerWidth());
            int maxX = _timeControlGUI.calcPixelXFromTime(desc.getEndTime().getTime(),
            _timeControlGUI.getTimeControllerWidth());

            graphics.setColor(color);
            graphics.drawLine(minX, halfHeight, maxX, halfHeight);

            // End ticks 10 pixels tall are drawn only when the span covers more than one pixel
            // position, so an instant shows just the line point under its dot.
            if(minX != maxX)
            {
                graphics.drawLine(minX, halfHeight - 5, minX, halfHeight + 5);
                graphics.drawLine(maxX, halfHeight - 5, maxX, halfHeight + 5);
            }

        }
        
        public DataDesc getHighlightedDataDesc(DataLayer layer)
        {
            // In normal mode, the layer's own current desc is highlighted.
            return layer.getCurrentDataDesc();
        }
    }
    
    /**
     * Maps a tree row value to the layer whose dots it shows. A group that has one layer but
     * several views shows that layer on its own row, and each of its views shows nothing. For
     * example, a group with one layer and three views gets dots on the group row only; any other
     * view shows its own layer, and any other group shows nothing.
     */
    private DataLayer findDataLayer(Object value)
    {
        DataLayer layer = null;
        
        if(value instanceof DataLayerView)
        {
            DataLayerView view = (DataLayerView)value;
            layer = view.getDataLayer();
            
            List groups = _layersJTreeTableModel.getDataLayerViewGroups();
            DataLayerViewGroup thisGroup = null;
            Iterator i = groups.iterator();
            
            // Only the first group that reports containing the view is checked; the loop stops
            // there whether or not the layer is cleared.
            while(i.hasNext())
            {
                thisGroup = (DataLayerViewGroup)i.next();
                DataLayerViewGroup groupWithView = thisGroup.getGroupWithView(view);
                
                if(null == groupWithView)
                {
                continue;
                }
                
                if( groupWithView.getDataLayers().size() == 1 && 
                    groupWithView.getDataLayerViews().size() > 1 )
                {
                    layer = null;
                }
                
                break;
            }
        }
        else if(value instanceof DataLayerViewGroup)
        {
            DataLayerViewGroup group = (DataLayerViewGroup)value;
            List groupLayers = ((DataLayerViewGroup)value).getDataLayers();
            if(groupLayers.size() == 1 && group.getDataLayerViews().size() > 1)
            {
                layer = (DataLayer)groupLayers.get(0);
            }
        }
            
        return layer;
    }
    
    /**
    * This state draws all the little dots corresponding to DataDescs
    * during animation.
    **/
    private class AnimatingState extends NormalState
    implements AnimationControllerListener
    {
        /**
         * The most recent frame-start or stop event; its frame number chooses the cache slot used
         * for highlighting.
         */
        private AnimationEvent _currentAnimEvent = null;
        
        private AnimationController _animControl = null;
 
        /**
         * Set during header drags, so that the strut is resized once, on mouse release, instead of
         * on every margin change while frames are playing.
         */
        protected boolean _columnChangeOccurring = false;
        
        public AnimatingState(AnimationController control)
        {
            super();
            _animControl = control;
            // Registering in the constructor means each AnimatingState receives events from the
            // moment setAnimationController creates it.
            control.addAnimationControllerListener(this);
        }
    
        public void animationFrameEnded(AnimationEvent e)
        {
            // Frame events are ignored unless this instance is the panel's current state, which
            // stops older or idle instances from repainting.
            if(DLTimeControllerGUI.this._currentState != this)
            {
                return;
            }
            
            // Paints the whole panel synchronously, so that each frame's dots appear before the
            // next frame starts.
            DLTimeControllerGUI.this.paintImmediately(0,0,DLTimeControllerGUI.this.getWidth(),DLTimeControllerGUI.this.getHeight());
        }
    
        public void animationFrameStarting(AnimationEvent e)
        {
            if(DLTimeControllerGUI.this._currentState != this)
            {
                return;
            }
            
            // Recorded before any cell is painted for the frame, so that rendering and the cache
            // use this frame's number.
            _currentAnimEvent = e;
        }
        
        public void animationStarted(AnimationEvent e)
        {
            DLTimeControllerGUI.this.setState(_animState);
            setEnabled(false);
        }
    
        public void animationStopping(AnimationEvent e)
        {
            // Returns to the normal state and stores the stopping event, then revalidates and
            // repaints so that cells are redrawn from live data.
            DLTimeControllerGUI.this.setState(_normalState);
            _currentAnimEvent = e;
            setEnabled(true);
            DLTimeControllerGUI.this.revalidate();
            DLTimeControllerGUI.this.repaint();
        }
        
        public void columnMarginChanged(ChangeEvent e)
        {
            _columnChangeOccurring = true;
        }
        
        public void mouseReleased(MouseEvent e)
        {
            // Applies the strut resize deferred during the drag, then runs a null command through
            // the JAM; lookup failures are logged.
            if(_columnChangeOccurring)
            {
                syncGuiDisplays();
            
                try
                {
                    JAMLocator.getJAMLocator().getJAM(getJAMId()).executeCommand(
                        null);
                }
                catch (Exception ex)
                {
                    _log.warning("Exception while getting JAM from JAMLocator:" + ex);
                    _log.throwing(AnimatingState.class.getName(),
                                            "ColumnMarginChanged", ex);
                }
            }
            
            // Cleared on every release, so a later click without a drag does not resize the strut.
            _columnChangeOccurring = false;
        }
        
        // Currently does nothing.
        private void setEnabled(boolean enable)    
        {
        }
        
        /**
         * Reached only from the renderer, after it has checked the event and the frame index. On
         * the first request for a layer in a frame, the current desc is cloned and stored under a
         * key made from this state and the layer; later requests in the same frame, or on replay,
         * return that stored copy.
         */
        public DataDesc getHighlightedDataDesc(DataLayer layer)
        {
            int currFrameIndex = _currentAnimEvent.getFrameNumber();

            String key = this + layer.toString();

            DataDesc cachedDesc = 
                (DataDesc)_animControl.getCachedObject(currFrameIndex, key);

            if(! _animControl.hasCachedObject(currFrameIndex, key) )
            {
                DataDesc currentDesc = layer.getCurrentDataDesc();
                
                if(currentDesc != null)
                {
                    cachedDesc = (DataDesc)currentDesc.clone();
                    
                    // A clone that is not equal, or is of a different class, would make the cached
                    // frame disagree with live data, so this throws IllegalStateException instead
                    // of caching it.
                    if(! currentDesc.equals(cachedDesc) ||
                    ! currentDesc.getClass().equals(cachedDesc.getClass()))
                    {
                        throw new IllegalStateException(
                        "clone() or equals() not implemented properly on " +
                        currentDesc.getClass());
                    }
                }

                // A null current desc is cached as well, so that the frame keeps reporting no
                // highlight even if the layer changes later.
                _animControl.addToCache(currFrameIndex, key, cachedDesc);
            }

            return cachedDesc;
        }
        
        public Component getTableCellRendererComponent(JTable table,
                                                   Object value,
                                                   boolean isSelected,
                                                   boolean hasFocus,
                                                   int row, int column)
        {
            // Before the first frame-start event there is no frame to draw from, so blank labels
            // are returned.
            if(_currentAnimEvent == null)
            {
                _log.log(RapLogLevel.DVLPR_WARNING,
                "The _currentAnimEvent is null in the " +
                "DLTimeControllerGUI.AnimatingState.getTableCellRendererComponent() method.");
                return new JLabel("");
            }
            
            int currFrameIndex = _currentAnimEvent.getFrameNumber();

            // Valid indices run from 0 up to one less than the frame count; for example, with 10
            // frames, index 10 yields a blank label.
            if(currFrameIndex < 0 ||
                currFrameIndex >=
                _animControl.getNumAnimationFrames() )
            {
                _log.log(RapLogLevel.METHOD_BOUNDARY,"The currFrameIndex of " + currFrameIndex +
                " is not good in DLTimeControllerGUI.AnimatingState.paintComponent()  cuz " +
                "the TimeAnimationController.getInstance().getNumAnimationFrames() = " +
                _animControl.getNumAnimationFrames()); 

                return new JLabel("");
            }

            Component componentToDraw = super.getTableCellRendererComponent(
                table,value, isSelected, hasFocus, row, column);

            return componentToDraw;
        }
    }
    
    /**
     * Set the minimum width of the left column,
     * which contains the TreeTable containing the dataLayers.
     * @param w the new minimum width for this column.
     */
    public void setMinimumWidthOfTreeColumn(final int w)
    {
        // Assumes the table has at least one column, unlike setDataLayerColumnWidth, which checks
        // first.
        _layersJTreeTable.getColumnModel().getColumn(0).setMinWidth(w);
    }
    
    /**
     * Set the preferred and initial width of the left column,
     * which contains the TreeTable containing the dataLayers.
     * @param w the new preferred width for this column.
     */
    public void setPreferredWidthOfTreeColumn(final int w)
    {
        _layersJTreeTable.getColumnModel().getColumn(0).setPreferredWidth(w);
    }
    
    /** @see TimeControllerGUI#setDisplayYear(boolean) */
    public void setDisplayYear(final boolean display_year)
    {
        // Switches the shared date format between day-month and day-month-year, always in UTC, and
        // forwards the choice to the time controller.
        if (display_year)
        {
            _majorLabelDateFormat = new SimpleDateFormat("dd MMM yyyy");
        }
        else
        {
            _majorLabelDateFormat = new SimpleDateFormat("dd MMM");
        }
        _majorLabelDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        _timeControlGUI.setDisplayYear(display_year);
    } 
    
    /**
     * The same width that the renderers pass to calcPixelXFromTime when placing dots, so callers
     * can map times to the same pixel scale.
     */
    public int getTimeControllerWidth()
    {
        return _timeControlGUI.getTimeControllerWidth();
    }

    /**
     * Delegates to the time controller's own mapping, the same one the dot and bar drawing uses.
     */
    public int calcPixelXFromTime(long time, int totalPossibleWidthInPixels)
    {
        return _timeControlGUI.calcPixelXFromTime(time,
                totalPossibleWidthInPixels);
    }

    /**
     * Delegates to the TimeControllerGUI; the layer table and animation controls are not changed.
     */
    public void setInactive()
    {
        _timeControlGUI.setInactive();
    }
    
    /**
     * Forwards to the time controller only; the layer table and its dots are unaffected.
     */
    public void setHideSlider(boolean hide)
    {
        _timeControlGUI.setHideSlider(hide);
    }
}
