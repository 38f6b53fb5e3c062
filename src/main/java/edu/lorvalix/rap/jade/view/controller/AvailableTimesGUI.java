package edu.lorvalix.rap.jade.view.controller;

import edu.lorvalix.rap.jade.appcore.JAMLocator;
import edu.lorvalix.rap.jade.appcore.ResourcePool;
import edu.lorvalix.rap.jade.controller.TimeController;
import edu.lorvalix.rap.jade.controller.animation.AnimationController;
import edu.lorvalix.rap.jade.controller.animation.AnimationControllerListener;
import edu.lorvalix.rap.jade.controller.animation.AnimationEvent;
import edu.lorvalix.rap.jade.controller.animation.TimeAnimationController;
import edu.lorvalix.rap.jade.controller.command.JadeCommand;
import edu.lorvalix.rap.jade.extensions.spdb.model.SpdbDataDescImpl;
import edu.lorvalix.rap.jade.model.DataLayer;
import edu.lorvalix.rap.jade.model.dataaccess.ContinuousTemporalDataDesc;
import edu.lorvalix.rap.jade.model.dataaccess.DataDesc;
import edu.lorvalix.rap.jade.model.dataaccess.TemporalDataDesc;
import edu.lorvalix.rap.jade.util.Status;
import edu.lorvalix.rap.jade.util.StatusCode;
import edu.lorvalix.rap.jade.util.StatusMessage;
import edu.lorvalix.rap.jade.view.DataLayerView;
import edu.lorvalix.rap.jade.view.DataLayerViewGroup;
import edu.lorvalix.rap.jade.view.controller.animation.AnimationControllerGUI;
import edu.lorvalix.rap.jade.view.widget.AvailableTimesTableModel;
import edu.lorvalix.rap.util.log.LoggerUtils;
import edu.lorvalix.rap.util.log.RapLogLevel;
import edu.lorvalix.rap.util.misc.URLUtils;
import edu.lorvalix.rap.util.time.TimeRange;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.ComponentOrientation;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.image.BufferedImage;
import java.net.URL;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ScrollPaneConstants;
import javax.swing.border.Border;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.event.TableColumnModelListener;
import javax.swing.table.TableCellRenderer;

/**
 * The AvailableTimesGUI is the GUI that displays the currently available DataLayers and their data times
 * (ContinuousTemporalDataDescs, etc.).  
 */
public class AvailableTimesGUI extends javax.swing.JPanel {
    private static final Logger _log = Logger.getLogger(AvailableTimesGUI.class.getName());
    
    //*******
    //Constants
    //*******
    public static final String DLTIME_CONTROLLER_GUI_ELEMENT = "AvailableTimesGUI";

    private String _id = ""; // default is empty string
    private String _jamId = null;
    
    public static final int MIN_DISPLAYABLE_RANGE_MILLIS= 20000;

    public static final int DEFAULT_HORIZ_STRUT_WIDTH = 180;
    public static final int DEFAULT_DATASET_CIRCLE_RADIUS = 3;
    public static final Color DEFAULT_DATASET_CIRCLE_COLOR = new Color(0,204,255);
    /**
     * Two pixels larger than the normal dot, so the current dot forms a 2 px ring around a
     * normal-sized centre.
     */
    public static final int DEFAULT_CURRENT_DATASET_CIRCLE_RADIUS = DEFAULT_DATASET_CIRCLE_RADIUS + 2;
    public static final Color DEFAULT_CURRENT_DATASET_CIRCLE_COLOR = Color.black;
    public static final String NO_TEMPORAL_DATA_FOUND = "Static Data";
    // These are the minimum and preferred widths for the columns in this table.
    public static final int MIN_WIDTH_OF_TREE_COLUMN = 70;
    public static final int MIN_WIDTH_OF_DOTS_COLUMN = 70;
    public static final int PREFERRED_WIDTH_OF_TREE_COLUMN = 125;
    public static final int PREFERRED_WIDTH_OF_DOTS_COLUMN = 600;
    public static final Color DEFAULT_GREY_COLOR = Color.gray;

    private TimeControllerGUIInterface _timeControlGUI = null;
    private JScrollPane _layersScrollPane = null;

    protected DataLayerViewGroup _exclusiveGridGroup = null;
    protected DataLayerViewGroup _featuresGroup = null;
    protected AvailableTimesTableModel _activeLayersJTableModel = new AvailableTimesTableModel();
    protected JTable _activeLayersJTable;
    private GridBagLayout _gridBag = new GridBagLayout();

    private Component _horizStrut = Box.createHorizontalStrut(DEFAULT_HORIZ_STRUT_WIDTH);

    private AnimationControllerGUI _animControlGUI = new AnimationControllerGUI();

    private int _dataSetCircleRadius = DEFAULT_DATASET_CIRCLE_RADIUS;

    private Color _dataSetCircleColor = DEFAULT_DATASET_CIRCLE_COLOR;

    private Color _unavailDataSetCircleColor = Color.red;
    private int _currentDataSetCircleRadius = DEFAULT_CURRENT_DATASET_CIRCLE_RADIUS;

    private Color _currentDataSetCircleColor = DEFAULT_CURRENT_DATASET_CIRCLE_COLOR;

    private BufferedImage _dotImage = null; // this is the regular dot
    private BufferedImage _spdbDotImage = null; // this is the regular dots that look like a | (dash)
    private BufferedImage _currentDotImage, _unavailDotImage;

    /**
     * Starts in a NormalState distinct from _normalState. NormalState holds no fields, so either
     * instance renders the same.
     */
    protected DLTCGUIState _currentState = new NormalState();
    private AnimatingState _animState = null;
    private NormalState _normalState = new NormalState();
    private boolean _showingLayers = true;

    private GridBagConstraints _strutsGBC = null; // keep a reference to the struts GBC
    private boolean _createOnLoad = true;
    private boolean _showTimeControllerGUI = true;   
    private boolean _showLayerList = true;
    private boolean _showBlueDots = true;
    private boolean _tableListenersAdded = false;
    

    //////////////////////////////////////////////////
    // Constructors:
    //////////////////////////////////////////////////

    /**
     * Creates a default AvailableTimesGUI (incomplete initialization).
     */
    public AvailableTimesGUI() {
        this(new TimeControllerSelectorGUI(),true,true,true);
    }

    /**
     * Constucts an instance of the AvailableTimesGUI (incomplete initialization).  The JScrollPane of the
     * DataLayers that are held by this class comes already initialized for you.
     * 
     * @param gui The TimeControllerGUIInterface that will, well, control time.  The size of this GUI is not 
     *        guaranteed so if you must force an initial size, you will need to call setPreferredSize() after 
     *        calling this constructor().
     * @param showTimeControllerGUI Shows the display of the time controller.
     * @param showLayerList Shows the data layer list.
     * @param showBlueDots Shows the blue dots. 
     */
    public AvailableTimesGUI(TimeControllerGUIInterface gui, boolean showTimeControllerGUI, 
    							boolean showLayerList, boolean showBlueDots) {
        // The flag setters below run reinitComponents, which reads _timeControlGUI, so it is
        // assigned first.
        this._timeControlGUI = gui;
        setLayout(_gridBag);
        
        try {
        	// _jamId is still null here, since setJAMId can only be called on a constructed
        	// object, so the lookup uses a null id. Any exception is logged and construction goes
        	// on.
        	JAMLocator.getJAMLocator().
    					getJAM(getJAMId()).
    					getStateManager().addManagedComponent(this);
        	
        	JAMLocator.getJAMLocator().
						getJAM(getJAMId()).
						getCursorManager().addManagedComponent(this);
        } catch(Exception e)   {
        	LoggerUtils.logStackTrace(_log, e);
        }
        
        // Fixed starting size of 600 x 180. Callers wanting another size set it after
        // construction.
        setPreferredSize(new Dimension(600,180));

        _activeLayersJTable = new JTable(_activeLayersJTableModel);
        _activeLayersJTable.setDefaultRenderer(DataLayer.class, new DotsRenderer());



        _activeLayersJTable.setShowHorizontalLines(true);
        _activeLayersJTable.setShowVerticalLines(true);

        // Each setter calls reinitComponents, which needs _activeLayersJTable, so the table is
        // built first. Asking for blue dots without the layer list throws IllegalStateException
        // from setShowLayerList.
        setShowTimeControllerGUI(showTimeControllerGUI);  
        // The blue dots are set before the layer list so that hiding both does not trip the guard.
        setShowBlueDots(showBlueDots);
        setShowLayerList(showLayerList);        	

        reinitComponents();

        // reinitComponents has created the scroll pane by now, so this lookup cannot hit a null
        // pane.
        JScrollBar vertBar = _layersScrollPane.getVerticalScrollBar();

        if (vertBar != null) {
            // Each scroll adjustment submits a command whose body does nothing. Failures are
            // logged, so scrolling never throws from here.
            vertBar.addAdjustmentListener(new AdjustmentListener() {
                public void adjustmentValueChanged(AdjustmentEvent e){
    				try    {
    					JAMLocator.getJAMLocator().
								getJAM(getJAMId()).
								executeCommand(new JadeCommand()
						{
							public void execute()   
					    	{
					    		// Do nothing.
					    		return;
					    	}
					    	
						});
    				} catch(Exception ex)    {
    					_log.warning("Exception while getting JAM from JAMLocator:" + ex);
    					_log.throwing(AvailableTimesGUI.class.getName(), "Constructor", ex);
    				}
                }
            });
        }

    }
    
    /**
     * Creates an initialized instance of the AvailableTimesGUI.  The JScrollPane of the
     * DataLayers that are held by this class comes already initialized for you.  The TimeController is also
     * initialized
     * 
     * 
     * @param timeController The TimeController to control time.
     * @param gui The TimeControllerGUIInterface that will, well, control time.  The size of this GUI is not 
     *        guaranteed so if you must force an initial size, you will need to call setPreferredSize() after 
     *        calling this constructor().
     * @param showTimeControllerGUI Shows the display of the time controller.
     * @param showLayerList Shows the data layer list.
     * @param showBlueDots Shows the blue dots. 
     * 
     * @throws NullPointerException Thrown when the param TimeController or TimeControllerGUIInterface is null.
     */
    public AvailableTimesGUI(TimeController timeController, TimeControllerGUIInterface gui,
    			boolean showTimeControllerGUI, boolean showLayerList, boolean showBlueDots) {
        this(gui,showTimeControllerGUI,showLayerList,showBlueDots);
        setTimeController(timeController);
        
    }

    /**
     * Creates an initialized instance of the AvailableTimesGUI.  The JScrollPane of the
     * DataLayers that are held by this class comes already initialized for you.  The TimeController is also
     * initialized
     * 
     * 
     * @param timeController The TimeController to control time.
     * @param gui The TimeControllerGUIInterface that will, well, control time.  The size of this GUI is not 
     *        guaranteed so if you must force an initial size, you will need to call setPreferredSize() after 
     *        calling this constructor().
     * 
     * @throws NullPointerException Thrown when the param TimeController or TimeControllerGUIInterface is null.
     */
    public AvailableTimesGUI(TimeController timeController, TimeControllerGUIInterface gui) {
    	this(timeController,gui,true,true,true);
    }

    public void setExclusiveGridGroup(DataLayerViewGroup geg)   {
    	_exclusiveGridGroup = geg;
    	
    	// A null group is stored here but not passed on, so the table model keeps whatever group
    	// it held.
    	if(_exclusiveGridGroup == null)   {
    		return;
    	}
    	
    	_activeLayersJTableModel.setExclusiveGridGroup(_exclusiveGridGroup);
    }
    
    public void setFeaturesGroup(DataLayerViewGroup fg)   {
    	_featuresGroup = fg;
    	
    	// As in setExclusiveGridGroup, null is stored but not passed to the model.
    	if(_featuresGroup == null)   {
    		return;
    	}
    	
    	_activeLayersJTableModel.setFeaturesGroup(_featuresGroup);
    }
    
    //////////////////////////////////////////////////
    // Accessors:
    //////////////////////////////////////////////////

    /**
     * Renders each cell of the JTable by delegating to the current display state.
     */
    private class DotsRenderer implements TableCellRenderer {

	/**
	 * Delegates to _currentState, so switching states changes rendering without replacing the
	 * renderer.
	 */
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
	    return _currentState.getTableCellRendererComponent(table,value, isSelected, hasFocus, row, column);
	}

    }

    /**
     * Accessor to the id of this AvailableTimesGUI.
     * 
     * @return the id of this AvailableTimesGUI.
     */
    public String getId() {
	    return this._id;
    }
    
    public String getJAMId()   {
    	return this._jamId;
    }

    /**
     * Returns the layers JScrollPane.
     * 
     * @return a reference to  the JScrollPane that contains the layers GUI.
     */
    public JScrollPane getLayersScrollPane() {
	    return this._layersScrollPane;
    }

		public JFrame getFrame()   {
			JFrame theFrame = new javax.swing.JFrame();
			
			return theFrame;
		}
	    
    /**
     * Returns a reference to the TimeController that is controlling this object via the
     * TimeControllerGUIInterface.getTimeController() method in the _timeControlGUI.
     * 
     * @return the TimeController of the TimeControllerGUIInterface, or null if there is no
     *  TimeControllerGUIInterface.
     */
    public TimeController getTimeController() {
	    if(this._timeControlGUI != null) {
	        return this._timeControlGUI.getTimeController();
	    }else {
	        return null;
	    }

    }

    /**
     * Returns a reference to the TimeControllerGUIInterface that is controlling this object.
     * 
     * @return the TimeControllerGUIInterface that is currently controlling this GUI.
     */
    public TimeControllerGUIInterface getTimeControllerGUI() {
    	return this._timeControlGUI;
    }

    public final String getXMLElementName()   {
    	return AvailableTimesGUI.DLTIME_CONTROLLER_GUI_ELEMENT;
    }
    
    public Object getValueAt(int row, int column) {

        return this._activeLayersJTable.getValueAt(row, column);
    }

    /**
     * This removes all listed DataLayerViews.
     */
    public void removeAllListedViews() {
        Iterator viewIter = this._activeLayersJTableModel.getAllListedViews().iterator();
        
        while(viewIter.hasNext())   {
		    DataLayerView dlView = ((DataLayerView)viewIter.next());
        }
        
        this._activeLayersJTableModel.removeAllListedViews();
    }

    /**
     * Removes the specified DataLayerView, if it is contained, from this AvailableTimesGUI.
     * 
     * @return true if the DataLayerView was removed, false if it wasn't removed.
     */
    public boolean removeListedView(DataLayerView view) {

        return this._activeLayersJTableModel.removeListedView(view);
    }

    public void setAnimationController(AnimationController control)
    throws NullPointerException {

        if(control == null) {
            throw new NullPointerException("Received null AnimationController in " +
            "AvailableTimesGUI.setAnimationController()!");
        }

        // first, this method in the parent frame will take care of properly setting up 
        // the animation controller gui.
        if(_showTimeControllerGUI) {
        	// The time controller GUI is only given the animation controller when it is shown.
        	this._timeControlGUI.setAnimationController(control);
        }
        if(control instanceof TimeAnimationController) {
            ((TimeAnimationController)control).setTimeController(this._timeControlGUI.getTimeController());
        }

        // Each call builds a new AnimatingState, which registers itself as a listener. _animState
        // always points at the latest one.
        this._animState = new AnimatingState(control);
    }

    /**
     * Sets the id of this object.
     * 
     * @param id Null sets the id of this object to the empty string, "".
     */
    public void setId(String id) {
        if(id == null) {
            // Null is stored as the empty string, so getId never returns null.
            this._id = "";
        }else {
            this._id = id;
        }
    }

    public void setJAMId(String id)   {
    	this._jamId = id;
    }
    
    public void setShowingLayers(boolean showLayers) {

        // Acts only when the request differs from the current state, so repeated calls with the
        // same value do nothing.
        if(showLayers == !this._showingLayers) {
            this._layersScrollPane.setVisible(showLayers);
            this._showingLayers = !this._showingLayers;
        }

    }

    /**
     * Sets the preferred width of the DataLayer column in this object to be the specified width.
     */
    public void setDataLayerColumnWidth(int width) {
        // With no columns there is nothing to size; the getter below returns 0 in the same case.
        if(this._activeLayersJTable.getColumnCount() == 0) {
            return;
        }
        this._activeLayersJTable.getColumnModel().getColumn(0).setPreferredWidth(width);
    }

    public int getDataLayerColumnWidth() {
        if(this._activeLayersJTable.getColumnCount() == 0) {
            return 0;
        }
        return this._activeLayersJTable.getColumnModel().getColumn(0).getPreferredWidth();
    }

    private void setState(DLTCGUIState state) {

        // A null state is logged and ignored, and the current state stays in place.
        if(state == null) {
            _log.severe("The DLTimeControllerGUI.setState) method recieved a null state!!!");
            return;
        }

        this._currentState = state;
    }

    public void setTimeController(TimeController t) {
	    this._timeControlGUI.setTimeController(t);

	    // If the AnimationController by _animControlGUI is a TimeAnimationController, then set the
	    // TimeController on it.
	    if(this._animControlGUI != null && this._animControlGUI.getAnimationController() != null && 
	    		this._animControlGUI.getAnimationController() instanceof TimeAnimationController) {
	        TimeAnimationController animControl = (TimeAnimationController)this._animControlGUI.getAnimationController();
	        animControl.setTimeController(t);
	    }
    }
    
	public void setShowTimeControllerGUI(boolean show)	{
		this._showTimeControllerGUI = show;
		reinitComponents();
	}	

	public void setShowLayerList(boolean show)	{
		// Blue dots need the layer list, so hiding the list while dots are on throws. To hide
		// both, turn the dots off first; to show both, turn the list on first.
		if(false == show && _showBlueDots)   {
			throw new IllegalStateException("Cannot show blue dots but hide layers");
		}
		
		this._showLayerList = show;
		reinitComponents();
	}	

	public void setShowBlueDots(boolean show)	{
		// Mirror of the check in setShowLayerList.
		if(true == show && ! _showLayerList)   {
			throw new IllegalStateException("Cannot show blue dots but hide layers");
		}

		this._showBlueDots = show;
		reinitComponents();
	}	

    //////////////////////////////////////////////////
    // Helper methods:
    //////////////////////////////////////////////////
	protected void reinitComponents() {
        // Rebuilds the whole layout: everything is removed, column widths are reset and the
        // components are placed again. Each show-flag setter calls this.
        this.removeAll();
        GridBagConstraints gbc = null;

        _activeLayersJTable.setModel(_activeLayersJTableModel);
        
        // The dots column is 0 without the layer list and 1 with it.
        int dataSetColumnIndex = 0;

        if(_showLayerList) {
        	_activeLayersJTable.getColumnModel().getColumn(0).setPreferredWidth(PREFERRED_WIDTH_OF_TREE_COLUMN);
        	_activeLayersJTable.getColumnModel().getColumn(0).setMinWidth(MIN_WIDTH_OF_TREE_COLUMN);
        	dataSetColumnIndex = 1;
        }
        if(_showBlueDots) {
        	_activeLayersJTable.getColumnModel().getColumn(dataSetColumnIndex).setPreferredWidth(PREFERRED_WIDTH_OF_DOTS_COLUMN);
        	_activeLayersJTable.getColumnModel().getColumn(1).setMinWidth(MIN_WIDTH_OF_DOTS_COLUMN);
        }
        Border etched = BorderFactory.createEtchedBorder();
        
        _activeLayersJTable.setBorder(etched);

        // The table listeners are registered once; later rebuilds keep them.
        if(! _tableListenersAdded) {
        _tableListenersAdded = true;


        _activeLayersJTable.getColumnModel().addColumnModelListener(
            new TableColumnModelListener() {
        @Override
		public void columnAdded(TableColumnModelEvent e){}
        @Override
		public void columnMarginChanged(ChangeEvent e){
                    _currentState.columnMarginChanged(e);
                }
        @Override
		public void columnMoved(TableColumnModelEvent e){}
        @Override
		public void columnRemoved(TableColumnModelEvent e){}
        @Override
		public void columnSelectionChanged(ListSelectionEvent e){}
            });

        _activeLayersJTable.getTableHeader().addMouseListener(
            new MouseListener() {
        @Override
		public void mouseClicked(MouseEvent e){}
        @Override
		public void mousePressed(MouseEvent e){}
        @Override
		public void mouseReleased(MouseEvent e){
                    _currentState.mouseReleased(e);
                }
        @Override
		public void mouseEntered(MouseEvent e){}
        @Override
		public void mouseExited(MouseEvent e){ }
            });
        }

        // Layout: row 0 holds the strut in column 0, row 1 holds the time controller or a spacer
        // in column 1, and row 2 holds the scroll pane across both columns.
        int curRow = 0;
        // Position components into the grid. Start with "struts", which are
        // just
        // some space fillers so that TimeController lines up with DataLayers

        _strutsGBC = createGBC(0, curRow, 1, 1, 0, 0, 
                               GridBagConstraints.WEST,
                               GridBagConstraints.NONE);

        curRow += 1;
            
        _gridBag.setConstraints(_horizStrut,_strutsGBC);
        if(_showTimeControllerGUI) {
	        // weighty 0.3 against the table's 1 splits extra height between the time controller
	        // and the layer list. Example: 130 px of extra height gives 30 px and 100 px.
	        gbc = createGBC(1, curRow, 1, 1, 1, 0.3, 
	                        GridBagConstraints.CENTER, 
	                        GridBagConstraints.BOTH);
	        JPanel time_panel = new JPanel(new BorderLayout());
	        this._timeControlGUI.setDisplayYear(true);
	        this._timeControlGUI.setHideSlider(true);
	        this._timeControlGUI.setInactive();
	        // Only a JPanel implementation is placed; any other leaves time_panel empty.
	        if (this._timeControlGUI instanceof JPanel){
	        	time_panel.add((JPanel)this._timeControlGUI, BorderLayout.NORTH);
	        } 
	        _gridBag.setConstraints(time_panel, gbc);
	        this.add(time_panel);
		} else {
			// if we aren't displaying a time controller, then resize the 
			// gui so it doesn't appear as bug eyes
			JPanel guiSizer = new JPanel();
			guiSizer.setSize(400, 1);
			guiSizer.setVisible(true);
			// weighty 0 leaves all extra height to the layer table.
			gbc = createGBC(1, curRow, 1, 1, 1, 0,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL);
			_gridBag.setConstraints(guiSizer, gbc);
	        this.add(guiSizer);
		}
        curRow += 1;


        // And down here, we add the data/datalayer selection GUI up to just
        // under the time controller

        gbc = createGBC(0, curRow, 2, 1, 0, 1, 
                        GridBagConstraints.CENTER, 
                        GridBagConstraints.BOTH);

        // the horizontal scroll bar policy is set to never.
        if(this._layersScrollPane == null) {
        	// The pane is created once and reused on later rebuilds, which keeps the adjustment
        	// listener that the constructor adds to its scroll bar.
        	this._layersScrollPane = new JScrollPane(_activeLayersJTable, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, 
                                           ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        }else {
	    this._layersScrollPane.setViewportView(_activeLayersJTable);
	}

        
        _gridBag.setConstraints(_layersScrollPane, gbc);
        
        this.add(_horizStrut);
        // The strut is always added; the scroll pane is added only when at least one of the two
        // columns is shown.
        if(_showLayerList || _showBlueDots) {
        	this.add(_layersScrollPane);
        }

        revalidate();
	}
    /**
     * Sets whether or not this object should be created on load.
     * 
     * 
     * @param createOnLoad Set to true if the object should be loaded.
     */
    public void setCreateOnLoad(boolean createOnLoad)   {
		this._createOnLoad = createOnLoad;
	}	

    // true by default
    public boolean canCreateOnLoad()   {
    	return this._createOnLoad;
    }
    
    public void addListedView(DataLayerView view) {
        _activeLayersJTableModel.addListedView(view);
    }
    
    public void addListSelectionListener(ListSelectionListener listener) {
        _activeLayersJTable.getSelectionModel().addListSelectionListener(listener);
    }
    
    public void removeListSelectionListener(ListSelectionListener listener) {
        _activeLayersJTable.getSelectionModel().removeListSelectionListener(listener);
    }

    /**
     * This method is a convenience method to create the GridBagConstraints for all of the different
     * objects that must be put on the AvailableTimesGUI.  Tweak this method if you're having problems
     * with components not being positioned correctly.
     */
    protected GridBagConstraints createGBC(int gridx, int gridy, int gridwidth,
                   int gridheight, double weightx,
                   double weighty, int anchor, int fill) {

        return new GridBagConstraints(gridx, gridy, gridwidth, gridheight, weightx, weighty, anchor,
                                      fill, new Insets(0, 0, 0, 0), 0, 0);

    }

    public JTable getActiveDataLayerTable() {
	return this._activeLayersJTable;
    }

    /**
     * Convenience method to return the lazily created _dotImage object.
     * 
     * @return A buffered image containing a circle.
     */
    private BufferedImage getDotsImage() {

        if(this._dotImage != null) {
            return this._dotImage;
        }

        // The diameter is twice the radius: 6 px for the default radius of 3. The image is cached
        // on first use and never rebuilt.
        this._dotImage = new BufferedImage(this._dataSetCircleRadius * 2,
                                           this._dataSetCircleRadius * 2, 
                                           BufferedImage.TYPE_INT_ARGB);

        Graphics2D graphics = (Graphics2D)this._dotImage.getGraphics();
        // Enable AntiAliasing so that shapes are rendered
        // using it by default
        graphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                                  RenderingHints.VALUE_ANTIALIAS_ON);

        graphics.setColor(this._dataSetCircleColor);
        graphics.fillOval(0, 0, this._dataSetCircleRadius * 2,
                          this._dataSetCircleRadius * 2);

        graphics.dispose();

        return this._dotImage;
    }

    /**
     * Convenience method to return the lazily created image of a vertical line used to represent 
     * SPDB data.
     * 
     * @return A buffered image containing a line.
     */
    private BufferedImage getSpdbDotsImage() {

        if(this._spdbDotImage != null) {
            return this._spdbDotImage;
        }

        this._spdbDotImage = new BufferedImage(this._dataSetCircleRadius * 2,
                                               this._dataSetCircleRadius * 2, 
                                               BufferedImage.TYPE_INT_ARGB);

        Graphics2D graphics = (Graphics2D)this._spdbDotImage.getGraphics();
        // Enable AntiAliasing so that shapes are rendered
        // using it by default
        graphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                                  RenderingHints.VALUE_ANTIALIAS_ON);

        graphics.setColor(this._dataSetCircleColor);

        // A vertical line down the middle column, x = radius, from top to bottom: x = 3, y = 0 to
        // 6 with the defaults.
        graphics.drawLine(this._dataSetCircleRadius, 0, this._dataSetCircleRadius,
                          (this._dataSetCircleRadius * 2));
        graphics.dispose();

        return this._spdbDotImage;
    }
    
    
    
    /**
     * Convenience method to return the lazily created _currentDotImage object.  This is the image
     * to use when you are on the current time line of an actively used DataLayer.
     * 
     * @return A buffered image containing a circle with a inner circle inside of it.
     */
    private BufferedImage getCurrentDotsImage() {

        if(this._currentDotImage == null) {

            this._currentDotImage = new BufferedImage(this._currentDataSetCircleRadius * 2, this._currentDataSetCircleRadius * 2,
                                                      BufferedImage.TYPE_INT_ARGB);

            Graphics2D graphics = (Graphics2D)this._currentDotImage.getGraphics();
            // Enable AntiAliasing so that shapes are rendered
            // using it by default
            graphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                                      RenderingHints.VALUE_ANTIALIAS_ON);
            // Outer Circle
            graphics.setColor(this._currentDataSetCircleColor);
            // The outer disc is 10 px across with the default radius of 5.
            graphics.fillOval(0, 0, this._currentDataSetCircleRadius * 2, this._currentDataSetCircleRadius * 2);
            // Inner Circle
            int cornerDiff = this._currentDataSetCircleRadius - this._dataSetCircleRadius;
            
            graphics.setColor(this._dataSetCircleColor);
            // cornerDiff is 5 - 3 = 2 by default, which centres the 6 px inner disc inside the 10
            // px outer disc.
            graphics.fillOval(cornerDiff, cornerDiff, this._dataSetCircleRadius * 2, this._dataSetCircleRadius * 2);

            graphics.dispose();
        }
        return this._currentDotImage;

    }

    /**
     * Convenience method to return the lazily created _unavailDotImage object.  This is the 
     * image to use for the current time of a DataLayer whose status is not OK.
     * 
     * @return A buffered image containing an outer circle with an inner red circle inside of it.
     */
    private BufferedImage getUnavailDotsImage() {
        if(this._unavailDotImage == null) {

            this._unavailDotImage = new BufferedImage(this._currentDataSetCircleRadius * 2, this._currentDataSetCircleRadius * 2,
                                                      BufferedImage.TYPE_INT_ARGB);
      
            // Same layout as the current dot but with a red centre; no antialiasing hint is set
            // here.
            Graphics2D graphics = (Graphics2D)this._unavailDotImage.getGraphics();
            
            // Outer Circle
            graphics.setColor(this._currentDataSetCircleColor);
            graphics.fillOval(0, 0, this._currentDataSetCircleRadius * 2, this._currentDataSetCircleRadius * 2);
        
            // Inner Circle
            int cornerDiff = this._currentDataSetCircleRadius - this._dataSetCircleRadius;
            graphics.setColor(this._unavailDataSetCircleColor);
            graphics.fillOval(cornerDiff, cornerDiff, this._dataSetCircleRadius * 2, this._dataSetCircleRadius * 2);
            graphics.dispose();
        }
        return this._unavailDotImage;

    }

    /**
     * This abstract base class allows us to use the GOF State pattern to switch between various GUI display states.  
     * 
     * 
     */
    protected abstract class DLTCGUIState {
        public abstract Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column);
        public abstract void columnMarginChanged(ChangeEvent e);
        public abstract void mouseReleased(MouseEvent e);
        /**
         * Returns the DataDesc that should be highlighted in displays for the input DataLayer.
         */
        public abstract DataDesc getHighlightedDataDesc(DataLayer layer);
        /**
         * Resizes the row 0 strut to match the layer list column. It needs _strutsGBC, which
         * reinitComponents sets, so it must not run before the first reinitComponents.
         */
        protected void syncGuiDisplays() {
        	// When the dots are not shown, the top panel is not re-sized.
            if(! _showBlueDots)   {
            	return;
            }
            // The strut is replaced rather than resized. The saved _strutsGBC puts the new one
            // back in the same grid cell.
            AvailableTimesGUI.this.remove(_horizStrut);
            
            // Column 0's width sets the strut, so the time controller in grid column 1 starts
            // where the dots column starts. Example: a 125 px layer column gives a 125 px strut.
            Rectangle colRect = _activeLayersJTable.getCellRect(0,0,true);
            int strutWidth = (int)colRect.getWidth();
            // With right-to-left orientation the vertical scroll bar's width is added to the
            // strut.
            if(_layersScrollPane.getComponentOrientation() == ComponentOrientation.RIGHT_TO_LEFT) {
                strutWidth += getLayersScrollPane().getVerticalScrollBar().getWidth();
            }
            // Without the layer list the dots are in column 0, so the time controller needs no
            // offset.
            if(! _showLayerList)   {
            	strutWidth = 0;
            }
            
            _horizStrut = Box.createHorizontalStrut(strutWidth);
            _gridBag.setConstraints(_horizStrut,_strutsGBC);
            
            AvailableTimesGUI.this.add(_horizStrut);
            
        }

        
    }

    /**
     * This inner class is used to draw the GUI when not in animation mode.
     * 
     * 
     */
    protected class NormalState extends DLTCGUIState {

        public NormalState() {

        }

        /**
         * In normal mode every margin change resyncs the strut and lays out again at once, so the
         * time controller follows a column drag live.
         */
        public void columnMarginChanged(ChangeEvent e) {
            this.syncGuiDisplays();
            AvailableTimesGUI.this.validate();
            AvailableTimesGUI.this.repaint();
        }
        public void mouseReleased(MouseEvent e) { }

        /**
         * Renders the available data times of the DataLayer of the given cell value.
         */
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
            // Null values, and values with no resolvable DataLayer, render as empty labels.
            if(value == null) {
                return new JLabel("");
            }

            DataLayer layer = findDataLayer(value);
            if(null == layer)   {
            	return new JLabel(""); 
            	
            }
            
            List descs = layer.getAvailDataDescs();
            
            Rectangle bounds = table.getCellRect(row, column, true);
            // A new image the size of the cell is built on every render, so all x positions below
            // are relative to the cell's left edge.
            BufferedImage image = new BufferedImage((int)bounds.getWidth(), (int)bounds.getHeight(),
                                                    BufferedImage.TYPE_INT_ARGB);
            Graphics2D graphics = (Graphics2D)image.getGraphics();
            
            boolean foundTemporalData = false;
            
            int dotRectX = 0;
            int dotRectY = 0;
            int dotCenterX = 0;
            int dotCenterY = 0;
            
			// Both images are fetched once per cell, so each desc only picks between them.
			Image stdDot = getDotsImage();
			Image spdbDot = getSpdbDotsImage();
			
			for(Iterator descIter = descs.iterator(); descIter.hasNext(); ) {
				Object object = descIter.next();
				Image dot = stdDot; // reset to known value (indicating not an SPDB dot)

				// SPDB descs use the vertical line image instead of the round dot; drawWings also
				// skips them.
				if(object instanceof SpdbDataDescImpl){
					dot = spdbDot; // use the line
				}
				if(object instanceof ContinuousTemporalDataDesc) {
					foundTemporalData = true;
					// The bar is drawn from the highlighted desc, not from the listed object, so
					// in AnimatingState it comes from the cached clone for the frame.
					ContinuousTemporalDataDesc cDesc = (ContinuousTemporalDataDesc)getHighlightedDataDesc(layer);

					if(cDesc == null) {
						continue;
					}

					TimeRange minMaxTimeRange = cDesc.getMinMaxTimeRange();
					TimeRange curTimeRange = cDesc.getTimeRange();

					// Example: a 16 px row gives halfHeight 8, so both bars are 8 px thick strokes
					// centred at y = 8 with rounded ends.
					int halfHeight = (int)(bounds.getHeight()/2);

					Color color = Color.GRAY;

					// Times map to x through the time controller's width, so positions in this
					// cell follow the controller's scale rather than the cell's own width.
					int minX = _timeControlGUI.calcPixelXFromTime(minMaxTimeRange.getStartTime().getTime(), 
							_timeControlGUI.getTimeControllerWidth());
					// Only the start of the grey full-range bar is clamped. Anything drawn past
					// the image edges is clipped by the image bounds.
					if(minX < 0) minX = 0;

					int maxX = _timeControlGUI.calcPixelXFromTime(minMaxTimeRange.getEndTime().getTime(), 
							_timeControlGUI.getTimeControllerWidth());
					graphics.setStroke(new BasicStroke(halfHeight, BasicStroke.CAP_ROUND, BasicStroke.JOIN_MITER));
					graphics.setColor(color);
					graphics.drawLine(minX, halfHeight, maxX, halfHeight);

					color = Color.BLUE;

					minX = _timeControlGUI.calcPixelXFromTime(curTimeRange.getStartTime().getTime(), 
							_timeControlGUI.getTimeControllerWidth());

					maxX = _timeControlGUI.calcPixelXFromTime(curTimeRange.getEndTime().getTime(), 
							_timeControlGUI.getTimeControllerWidth());
					graphics.setColor(color);
					graphics.drawLine(minX, halfHeight, maxX, halfHeight);
				}else if(object instanceof TemporalDataDesc) {
					foundTemporalData = true;

					TemporalDataDesc desc = (TemporalDataDesc)object;
					long descTime = desc.getTimeCentroid().getTime();
					// Wings are drawn before the bounds check below, so a time range can show even
					// when its dot is skipped.
					drawWings(bounds, graphics, desc);

					if(desc.equals(getHighlightedDataDesc(layer))) {
						dotRectX = _timeControlGUI.calcPixelXFromTime(descTime, _timeControlGUI.getTimeControllerWidth());
						// dotRectY centres the image vertically. Example: a 16 px row and radius 5
						// give 8 - 5 = 3, so the 10 px image spans 3 to 12.
						dotRectY = (int)bounds.getHeight()/2 - _currentDataSetCircleRadius;
						// dotCenterX is the left edge of the dot image, which puts the image's
						// centre one pixel left of the time. Example: a time at x = 100 with
						// radius 3 gives 96, so the 6 px image spans 96 to 101.
						dotCenterX = dotRectX-_currentDataSetCircleRadius-1;
						dotCenterY = dotRectY;
						
						
					} else  {
						dotRectX = _timeControlGUI.calcPixelXFromTime(descTime, _timeControlGUI.getTimeControllerWidth());
						dotRectY = (int)bounds.getHeight()/2 - _dataSetCircleRadius;
						dotCenterX = dotRectX-_dataSetCircleRadius-1;
						dotCenterY = dotRectY;
					}

					// Dots whose left edge falls before the cell or past its width are not drawn.
					if( (dotCenterX) < 0 || (dotCenterX) > bounds.getWidth())   {
						continue;
					}
					

					// If this temporal data desc is the highlighted desc, draw the highlighted dot.
					if(desc.equals(getHighlightedDataDesc(layer))) {			

						// A locked layer shows a padlock in place of the highlighted dot. The icon
						// is loaded again on each render.
						boolean drawLock = layer.getVisitorLock().isLocked();
						if(drawLock){
							boolean drawLayer = true;
							try{
								URL lockUrl = URLUtils.getURL("edu/lorvalix/rap/jade/controller/visitor/padlock.jpg");
								ImageIcon lockIcon = new ImageIcon(lockUrl);
								lockIcon.paintIcon(table, graphics, dotCenterX, dotRectY - 2);
							}catch(Exception e){
								// If loading or painting the padlock throws, the status dot below
								// is drawn instead.
								drawLayer = false;
								e.printStackTrace();
							}
							if(!drawLayer){
								drawLock = false;
							}
						}
						if(false == drawLock)   {
							
				            // Status OK gives the black-ringed dot with the normal centre colour.
				            // Any other status gives the ring with a red centre.
				            Status status = layer.getStatus();
				            // No reason to check the status if the layer is locked.
				            if(status.getStatusCode().equals(StatusCode.OK)) {
				               graphics.drawImage(getCurrentDotsImage(), dotCenterX, dotCenterY, null);
				            }else {
				                graphics.drawImage(getUnavailDotsImage(), dotCenterX, dotCenterY, null);
				            }


						}
					} else {
						graphics.drawImage(dot,dotCenterX,dotCenterY,null);
					}
				}
			}

            graphics.dispose();

            JLabel labelToReturn = null;
            String userMessage;
            // Without temporal descs the drawn image is dropped and a text label is shown instead.
            // It reads "Static Data", or the first status message prefixed by the resource string
            // for its type, and it is coloured by the status code.
            if(! foundTemporalData) {
                // Read the messages from the status.  If there are no status messages,
                // this is static data.
                userMessage = NO_TEMPORAL_DATA_FOUND;
                StatusMessage messages[] = layer.getStatus().getStatusMessages();
                StatusCode statusCode = layer.getStatus().getStatusCode();
                if(messages.length != 0) {
                    StatusMessage message = messages[0];
                    String slMsg = ResourcePool.getString(getJAMId(),message.getMessageType());
                    userMessage = slMsg + " " + message.getUserMessage();
                }
                labelToReturn = new JLabel(userMessage);
                labelToReturn.setForeground(statusCode.getColor());
                labelToReturn.setHorizontalAlignment(JLabel.CENTER);
                labelToReturn.setFont(table.getFont());
            }else {
                labelToReturn = new JLabel();
                labelToReturn.setIcon(new ImageIcon(image));
            }
            labelToReturn.setBorder(null);
            // If no data views are listening on the DataLayer for
            // this row, grey it out as an inactive layer.
            if(layer.hasViewClients()) {
                labelToReturn.setEnabled(true);
            }else{
                labelToReturn.setEnabled(false);
            }

            return labelToReturn;
        }// end getTableCellRendererComponent

        /**
         * This method draws on the left and right wings for the specified desc, from its start
         * time to its end time.
         */
        private void drawWings(Rectangle bounds, Graphics2D graphics, TemporalDataDesc desc) { 
            int halfHeight = (int)(bounds.getHeight()/2);

            Color color = Color.GRAY;

            // SPDB data doesn't need any wings.
            if(desc instanceof SpdbDataDescImpl) {
                return;
            }

            int minX = _timeControlGUI.calcPixelXFromTime(desc.getStartTime().getTime(), _timeControlGUI.getTimeControllerWidth());
            int maxX = _timeControlGUI.calcPixelXFromTime(desc.getEndTime().getTime(), _timeControlGUI.getTimeControllerWidth());
            graphics.setColor(color);

            graphics.drawLine(minX, halfHeight, maxX, halfHeight);
            // When start and end map to the same pixel only the line is drawn, without the end
            // ticks at halfHeight ± 5.
            if (minX != maxX)   {
	            graphics.drawLine(minX, halfHeight-5, minX, halfHeight+5);
	            graphics.drawLine(maxX, halfHeight-5, maxX, halfHeight+5);
        	}
        }

        /**
         * In normal mode, we just get the current desc from the DataLayer.
         */
        public DataDesc getHighlightedDataDesc(DataLayer layer) {
            return layer.getCurrentDataDesc();
        }

    } // End NormalState inner class

    /**
     *Finds the DataLayer in the passed object is argument is a DataLayerView, or a Group if the group
     * only has ONE layer and several views.  This function returns null in any other situation.
     * 
     */
    private DataLayer findDataLayer(Object value) {
            // A group yields a layer only when it holds exactly one DataLayer and more than one
            // view. A group with one view or with several layers gives null, and its cell renders
            // blank.
            DataLayer layer = null;
            if(value instanceof DataLayerView) {
                DataLayerView view = (DataLayerView)value;
                layer = view.getDataLayer();
            }else if(value instanceof DataLayerViewGroup) {
                DataLayerViewGroup group = (DataLayerViewGroup)value;
            
                    List groupLayers = ((DataLayerViewGroup)value).getDataLayers();
                    // If there is only ONE DataLayer in the group and several views, use that layer.
                    if(groupLayers.size() == 1 && group.getDataLayerViews().size() > 1) {
                    layer = (DataLayer)groupLayers.get(0);
                }
            }
        return layer;
    }    
    
    /**
     * This inner class is used to draw the GUI when in animation mode.
     * 
     * 
     */
    private class AnimatingState extends NormalState
    implements AnimationControllerListener {

        private AnimationEvent _currentAnimEvent = null;
        private AnimationController _animControl = null;
        protected boolean _columnChangeOccurring = false;

        /**
         * 
         * @param animationController The AnimationController that will be used with this object.
         */
        public AnimatingState(AnimationController animationController) {
            // Registers itself with the controller, so each setAnimationController call adds one
            // more listener.
            super();
            _animControl = animationController;
            animationController.addAnimationControllerListener(this);
        }

        public void animationFrameEnded(AnimationEvent e) {
            // Frame events reach every AnimatingState registered on the controller, but only the
            // one currently installed acts on them.
            if(AvailableTimesGUI.this._currentState != this) {
                return;
            }            
            // Paints synchronously instead of queuing a repaint, so the dots for this frame are
            // drawn before this handler returns.
            AvailableTimesGUI.this.paintImmediately(0,0, AvailableTimesGUI.this.getWidth(), AvailableTimesGUI.this.getHeight());
        }
        public void animationFrameStarting(AnimationEvent e) {
            if(AvailableTimesGUI.this._currentState != this) {
                return;
            }
            this._currentAnimEvent = e;
        }
        public void animationStarted(AnimationEvent e) {
            // Installs _animState, the state built by the latest setAnimationController call. That
            // need not be the listener receiving this event.
            AvailableTimesGUI.this.setState(AvailableTimesGUI.this._animState);
            setEnabled(false);
        }
        public void animationStopping(AnimationEvent e) {
            // Returns to the shared _normalState instance. The NormalState created for
            // _currentState at construction is not reused.
            AvailableTimesGUI.this.setState(AvailableTimesGUI.this._normalState);
            // The stopping event is kept so that a later getHighlightedDataDesc on this state
            // still has a frame number.
            this._currentAnimEvent = e;
            setEnabled(true);
            AvailableTimesGUI.this.revalidate();
            AvailableTimesGUI.this.repaint();
        }
        public void columnMarginChanged(ChangeEvent e) {
            // While animating, column resizes only set a flag. The strut is resynced once, when
            // the header mouse button is released.
            this._columnChangeOccurring = true;
        }
        public void mouseReleased(MouseEvent e) {
            if(this._columnChangeOccurring) {
                // The strut is resynced once per drag, then a command is submitted to the JAM.
                // Failures are logged, not rethrown.
                this.syncGuiDisplays();
            	try    {
					JAMLocator.getJAMLocator().
								getJAM(getJAMId()).
								executeCommand(null);
    			} catch(Exception ex)    {
    				_log.warning("Exception while getting JAM from JAMLocator:" + ex);
    				_log.throwing(AnimatingState.class.getName(), "ColumnMarginChanged", ex);
    			}            
            }
            // Cleared on every release, so a plain header click after a finished resize does
            // nothing.
            this._columnChangeOccurring = false;
        }

        private void setEnabled(boolean enable) {

        }

        public DataDesc getHighlightedDataDesc(DataLayer layer) {
	    
            // _currentAnimEvent must be set before this runs. The renderer below returns early
            // while it is null, so this path is never reached from rendering without a frame.
            int currFrameIndex = this._currentAnimEvent.getFrameNumber();
            // The key joins this state's string form with the layer's string form. The frame
            // number is passed separately, so each layer gets one cache entry per frame and per
            // AnimatingState.
            String key = "" + this + layer.toString();

            // This method does a lot of work, so the results will be cached.  At least on the first
            // run of this method per frame, it will not be cached yet.  So go ahead and put it in
            // the cache.
            DataDesc cachedDesc = (DataDesc)_animControl.getCachedObject(currFrameIndex, key);

            // The cache might hold "null" DataDesc clones, so we cannot just check to see if the
            // result from _animControl.getCachedObject(currFrameIndex, key) above is null.
            if(! _animControl.hasCachedObject(currFrameIndex, key)) {
                // This is only reached on the first lookup for this frame and key. Later lookups
                // return the cached clone, so the highlighted desc stays fixed for the whole frame
                // even if the layer moves on.
                DataDesc currentDesc = layer.getCurrentDataDesc();
                if(currentDesc != null) {
	    
                    // Clone the current DataDesc so the cached dataDesc will not change when the original
                    // object is altered.
                    cachedDesc = (DataDesc)currentDesc.clone();
                    // Test to see that the clone and original are in concert with each other.  This will
                    // ALWAYS be true, unless someone missed implementing equals() and clone() correctly
                    // in a DataDesc subclass.
                    if(! (currentDesc.equals(cachedDesc) &&
                          currentDesc.getClass().equals(cachedDesc.getClass()))) {
                        throw new IllegalStateException("clone() or equals() not implemented " + 
                                                        "properly on " + currentDesc.getClass() );
                    }
                }
                // A null current desc is cached too, so later lookups in the same frame return
                // null without asking the layer again.
                _animControl.addToCache(currFrameIndex, key, cachedDesc);
            }
            return cachedDesc;
        }
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {

            // No frame has started yet. An empty label is returned so that getHighlightedDataDesc
            // never sees a null event.
            if(this._currentAnimEvent == null) {
                _log.log(RapLogLevel.DVLPR_WARNING, "The _currentAnimEvent is " +
                            "null in the AvailableTimesGUI.AnimatingState.getTableCellRendererComponent() method.");
                return new JLabel("");
            }

            int currFrameIndex = this._currentAnimEvent.getFrameNumber();

            // Frame numbers outside 0 to the frame count minus 1 render an empty label instead of
            // reaching the cache.
            if(currFrameIndex < 0 || currFrameIndex >= this._animControl.getNumAnimationFrames()) {
                _log.log(RapLogLevel.METHOD_BOUNDARY, "The currFrameIndex of " 
                            + currFrameIndex + " is not good in AvailableTimesGUI.AnimatingState." +
                            "paintComponent()" + "  cuz the TimeAnimationController." + "getInstance()"
                            + ".getNumAnimationFrames() = " + this._animControl.getNumAnimationFrames());
                return new JLabel("");
            }

            Component componentToDraw = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

            return componentToDraw;
        }
    }// End AnimatingState inner class



} // End AvailableTimesGUI class
