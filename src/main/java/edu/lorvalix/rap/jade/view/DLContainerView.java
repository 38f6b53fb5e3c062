package edu.lorvalix.rap.jade.view;

import edu.lorvalix.rap.jade.appcore.InvalidXMLException;
import edu.lorvalix.rap.jade.appcore.JAM;
import edu.lorvalix.rap.jade.appcore.JAMLocator;
import edu.lorvalix.rap.jade.appcore.JadeAttribute;
import edu.lorvalix.rap.jade.appcore.JadeDataFlavor;
import edu.lorvalix.rap.jade.appcore.JadeTransferable;
import edu.lorvalix.rap.jade.appcore.JadeXMLUtils;
import edu.lorvalix.rap.jade.appcore.JadeXMLizable;
import edu.lorvalix.rap.jade.appcore.ReferencedObjectUtils;
import edu.lorvalix.rap.jade.appcore.TransferException;
import edu.lorvalix.rap.jade.appcore.TransferManager;
import edu.lorvalix.rap.jade.appcore.TransferTarget;
import edu.lorvalix.rap.jade.controller.ZoomController;
import edu.lorvalix.rap.jade.controller.animation.AnimationController;
import edu.lorvalix.rap.jade.controller.animation.AnimationControllerListener;
import edu.lorvalix.rap.jade.controller.animation.AnimationEvent;
import edu.lorvalix.rap.jade.controller.command.HourGlassCommand;
import edu.lorvalix.rap.jade.controller.command.JadeCommand;
import edu.lorvalix.rap.jade.controller.visitor.ChangeImageSizeVisitor;
import edu.lorvalix.rap.jade.model.DLContainer;
import edu.lorvalix.rap.jade.model.DLContainerEvent;
import edu.lorvalix.rap.jade.model.DLContainerListener;
import edu.lorvalix.rap.jade.model.DataLayer;
import edu.lorvalix.rap.jade.util.dataexport.DataExportable;
import edu.lorvalix.rap.jade.view.legend.ColorScale;
import edu.lorvalix.rap.jade.view.renderer.DataLayerRenderer;
import edu.lorvalix.rap.jade.view.renderer.DataLayerRendererFactory;
import edu.lorvalix.rap.jade.view.tool.shuffle.MoveViewInGroupCommand;
import edu.lorvalix.rap.jade.view.tooltip.ToolTipInfo;
import edu.lorvalix.rap.jade.view.tooltip.ToolTipInfoRenderStrategy;
import edu.lorvalix.rap.jade.view.tooltip.ToolTipInfoRenderStrategyFirstImpl;
import edu.lorvalix.rap.jade.view.tooltip.ToolTipInfoSearchStrategy;
import edu.lorvalix.rap.jade.view.tooltip.ToolTipInfoSearchStrategyRadialImpl;
import edu.lorvalix.rap.jade.xform.Space;
import edu.lorvalix.rap.jade.xform.SpaceCoordinatorEvent;
import edu.lorvalix.rap.jade.xform.SpaceCoordinatorListener;
import edu.lorvalix.rap.jade.xform.SpaceType;
import edu.lorvalix.rap.jade.xform.ViewSpaceCoordinator;
import edu.lorvalix.rap.jade.xform.VscUtil;
import edu.lorvalix.rap.jade.xform.Xform;
import edu.lorvalix.rap.jade.xform.XformFactory;
import edu.lorvalix.rap.jade.xform.XformSpaceSpan;
import edu.lorvalix.rap.util.geo.GeoLocation;
import edu.lorvalix.rap.util.geo.OrientedLonLatArea;
import edu.lorvalix.rap.util.geo.ProjectedRect;
import edu.lorvalix.rap.util.log.LoggerUtils;
import edu.lorvalix.rap.util.log.RapLogLevel;
import edu.lorvalix.rap.util.transfer.CopySettings;
import edu.lorvalix.rap.util.transfer.Deleteable;
import edu.lorvalix.rap.util.transfer.DeleteableEvent;
import edu.lorvalix.rap.util.transfer.DeleteableListener;
import edu.lorvalix.rap.util.viewConfig.ColorConfigSetting;
import edu.lorvalix.rap.xml.TwoPassXMLUtils;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Shape;
import java.awt.Window;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.logging.Logger;

import javax.swing.JPanel;

import org.jdom.Attribute;
import org.jdom.Element;

/**
 * This panel is responsible for drawing the currently visible data layer views.
 */
public class DLContainerView extends JPanel implements BufferListenable, Deleteable, DeleteableListener, DLContainerListener, DataLayerViewListener, GroupListener, JadeXMLizable, SpaceCoordinatorListener, TransferTarget, DataExportable
{
	private final static Logger _log = Logger.getLogger( DLContainerView.class.getName() );
	
// XML NAMES
	public static final String DLCONTAINERVIEW_ELEMENT = "DLContainerView";
	/**
	 * Width written by toXML; only initFromXML updates it.
	 */
	private int _klugeWidth = 600;
	public static final String DLVIEW_ORDER_ELEMENT = "DataLayerViewOrder";
	public static final String ALLOW_PANNING_ATTRIB  = "allowPanning";
	public static final String RESTRICT_ZOOM_ATTRIB = "restrictZoom";
	
	public static final String DEFAULT_COLOR_SCALE_ELEMENT = "DefaultColorScale";
	public static final String DEFAULT_ALPHA_ELEMENT = "DefaultAlpha";
		
	public static final String CONTID_ATTRIBUTE = "dlContainerId";
	public static final String LAYER_ID_ATTRIBUTE = "layerId";
	public static final String VIEW_SPACE_COORDINATOR_ATTRIBUTE = "ViewSpaceCoordinator";
	public static final String COLOR_SCALE_ID_ATTRIBUTE = "colorScaleId";
	public static final String ALPHA_ATTRIBUTE = "alpha";
	public static final String WIDTH_ATTRIBUTE = "width";
	public static final String HEIGHT_ATTRIBUTE = "height";
	public static final String ANIMATING_ATTRIBUTE = "animating";
	
	public static final String LAYOUT_TYPE_ATTRIBUTE = "layout";
	public static final String OVERLAY_LAYOUT_TYPE = "overlay";
	public static final String HORIZONTAL_LAYOUT_TYPE = "horizontal";
	public static final String VERTICAL_LAYOUT_TYPE = "vertical";

	public static final String BG_COLOR_ATTR = "backgroundColor";
	
	
	private static final String MIN_RESTACK_FREQUENCY_ATTR = "minRestackFrequencyMs";
	/**
	 * Bucket key for the restack frequency shared by all views that lack their own attribute.
	 */
	private static final String GLOBAL_MIN_RESTACK_FREQUENCY_KEY = "global_dlcv_min_restack_frequency_ms";
	
// FIELDS
	/** JAM id of this container. */
	private String _jamId = null;
	
	/** The id of this object. */
	private String _id = "";
	
	/** Flag to use for determining whether user can use the pan tool on this DLContainerView. */
	private boolean _allowPanning = true;
	
	/** Used to restrict the user from zooming into white space instead of the image. */
	private boolean _restrictZoom = false;
	
	/** The data that is to be drawn in this viewer. */
	private DLContainer _dataLayerContainer;
	
	/** Indicates if this object is Deleteable. This is useful for knowing whether to
	 * actually delete the DataLayerView corresponding to the DataLayer this DLContainerView has on it
	 */
	private boolean _isDeleteable = false;
	private Set<DeleteableListener> _deleteableListeners;
	
	/** The ViewSpaceCoordinator used to convert viewport, screen and world coordinates. */
	private ViewSpaceCoordinator _viewCoordinator = null;
	
	/** Major requirement is that when you create this class you figure out what the image size
	 * will be in the constructor, because components have this. */
	protected Dimension _imageSize = new Dimension( 521, 390 );

	/** We have to be careful when setting this dimension because it can cause a componentResized() to occur.
	 */
	protected Dimension _desiredSize = new Dimension( _imageSize );
	
	/** The layout type that should be used for laying out the DataLayerViews in this container. **/
	private String _layoutType = OVERLAY_LAYOUT_TYPE;
	
	/** What we actually draw everything on before it is drawn to the screen. */ 
	private BufferedImage _masterImage = null;
	
	/** Listeners who want to be notified when the buffered image in this view has been updated. These can be other DLContainerViews. */
	private List<BufferListener> _bufferListeners = new ArrayList<BufferListener>();
	
	/** The current state. Will be either the NormalState or AnimatingState. */
	private DLCVState _currentState = new NormalState();
	
	/** The AnimationController that that is running. Is null if none set.*/
	private AnimationController _animController = null;
	
	/** The AnimationControllerListener that will be notified when the frame is done.*/
	private AnimatingState _animState = null;
	
	private NormalState _normalState = new NormalState();
	
	/** The pending ResizeCommands. When a new resize occurs the older commands are invalidated
	 * and replaced by the new one.
	 */
	private List<ResizeCommand> _resizeCommands = new ArrayList<ResizeCommand>();
	
	/** Determines if the components can paint. Set to true when an animator senses a PlayController and reverts back to false when the animator senses that the the
	 * PlayController is not playing. Default is false.
	 */
	protected boolean _ignoreRedraw;
	
	/** The DataLayerViews to be put on the DLContainerView. */
	protected List<DataLayerView> _dataLayerViews = new ArrayList<DataLayerView>();
	
	private DataLayerRendererFactory _dlRendererFactory = new DataLayerRendererFactory();
	
	/** The default color scales, keyed by layer Ids. */
	private Map<String,String> _defaultColorScales = new HashMap<String,String>();
	
	/** The default alphas, keyed by layers. */
	private Map<DataLayer,Double> _defaultAlphas = new HashMap<DataLayer,Double>();
	
	/** The ZoomController that sets and keeps track of zooms for this view container. */
	private ZoomController _zoomController = null;
	
	/** 
	 * An array of lists of ToolTipInfos whose JadeShapes intersect this DLContainerView.
	 * There is one array element for each eligible screen pixel.  Set to the dimensions defined
	 * by ImageSize. To determine what ToolTipInfos are specifically located
	 * on a given screen point, only look through that elements list of ToolTipInfos, using the ToolTipInfo
	 * control points in screen coordinates to eliminate ToolTipInfos that do not contain the
	 * given mouse point.
	 * This variable is used to speed up the clearing and filling of the _toolTipInfoShapes List, because it re-uses its list instances.
	 */
	private List<ToolTipInfo>[][] _toolTipInfoLists = new List[_imageSize.width+1][_imageSize.height+1];

	/**
	 * List of ToolTipInfos from all DataLayerViews.
	 */
	private List<ToolTipInfo> _toolTipInfosShapes = new ArrayList<ToolTipInfo>();
 
	/**
	 * The list of ToolTipInfos that are currently being visited by the mouse.
	 */
	private List<ToolTipInfo> _currentToolTipInfoList = null; // multiple tooltips located at a single point
	
	/** Determines if tooltips should appear when the mouse hovers over a POI. */
	private boolean _tooltipsEnabled = true;

	/** Defines how tool tips are looked up. radial works by looking in concentric rings in 
	 * an circular area around the mouse.*/
	private ToolTipInfoSearchStrategy _toolTipSearchStrategy = new ToolTipInfoSearchStrategyRadialImpl();

	/** Defines how tool tips are rendered.*/
	private ToolTipInfoRenderStrategy _toolTipRenderStrategy = new ToolTipInfoRenderStrategyFirstImpl();

	/** Used to draw decorations on this this DLContainerView. */
	private List<DLContainerViewPostRenderer> _postRenderers = new ArrayList();
	
	/** The display listeners who need to be notified when something happens in this panel. */
	private List<DLContainerViewListener> _dlcViewListeners = new ArrayList<DLContainerViewListener>();
	
	/** List of DataLayerViewGroups currently in this container **/
	private List<DataLayerViewGroup> _dlViewGroups = new ArrayList<DataLayerViewGroup>();
	
	/** The factory used to create and configure new DataLayerViews. **/
	private DataLayerViewFactory _dlViewFactory = new DataLayerViewFactoryXMLImpl();

	private TransferManager _transferMgr;
	
	/**
	 * Where the next paste goes. It is cleared after every paste and when the object is deleted.
	 */
	private Object _secondaryTarget;
	private boolean _createOnLoad = true;
	
	/** Listen to our parent Window based JComponent being activated. */
	private OurWindowListener _ourWindowListener = new OurWindowListener();

	/** Indicates when this JComponent we are on screen. */
	private boolean _isOnScreen = false;
	
	/** Time in ms when we last re-stacked the DataLayerViews */
	private long _lastRestackTime = 0;
	
	/** The restack command that is waiting to be invoked later */
	private boolean _restackCommandPending = false;
	
	/** 
	 * The minimum frequency in ms that we should restack when multiple restack commands are issued.
	 */
	private long _minRestackFrequencyMs = 500;
	
	/** Set to true when we restack the image for the first time */
	private boolean _didFirstRestack = false;
	
	/** String[] of ids of the data layer views */
	private String[] _orderedViewIds = null;
	
	/** Updates the tool tips when the mouse moves in the panel. */
	private OurMouseListener _mouseMotionListener = new OurMouseListener();
	
	/**
	 * Used for setting the tooltips back to null on mouseExited().
	 */
	private OurBasicMouseListener _mouseListener = new OurBasicMouseListener();

	/**
	 * Listens for the component to be resized. Each event invalidates the pending ResizeCommands and
	 * executes a new one using the JAM.
	 */
	private ComponentListener _componentListener = new ComponentAdapter() {
		// Every resize invalidates the commands still queued, so only the newest ResizeCommand
		// does any work once the JAM gets to them.
		public void componentResized( ComponentEvent e ) {			
			for ( ResizeCommand command : _resizeCommands ) {
				command.invalidate();
			}
			_resizeCommands.clear();
			ResizeCommand newResizeCommand = createResizeCommand();
			_resizeCommands.add( newResizeCommand );
			try {
				// Wrapped in an HourGlassCommand so the busy cursor shows while the resize runs.
				JAMLocator.getJAMLocator().getJAM( getJAMId() ).executeCommand(new HourGlassCommand(newResizeCommand) );
			}
			catch( Exception ex ) {
				_log.warning( "Exception while getting JAM from JAMLocator:" + ex );
				_log.throwing( DLContainerView.class.getName() + ".ComponentAdapter",
					"componentResized", ex );
			}
		}
	}
	;

//*************************************
//  INITIALIZERS
//*************************************

	public DLContainerView() {
		Point2D.Double[] corners = {
				new Point2D.Double(-126.138, 16.281),
				new Point2D.Double(-126.138, 76.281),
				new Point2D.Double(-76.138, 76.281),
				new Point2D.Double(-76.138, 16.281),
		};
		// Initial zoom area; it is replaced once a ViewSpaceCoordinator syncs the zoom controller.
		_zoomController = new ZoomController( new OrientedLonLatArea( corners, corners ) );
		setPreferredSize( new Dimension( _imageSize.width, _imageSize.height ) );
		
		addMouseMotionListener( _mouseMotionListener );
		addMouseListener( _mouseListener );
		addComponentListener( _componentListener );
		_dlRendererFactory.setJAMId( this.getJAMId() );
		try {
			// Register this DLContainerView with the current JAM.
			JAMLocator.getJAMLocator().getJAM( this.getJAMId() ).registerDLContainerView( this );
		}
		catch ( Exception ex ) {
			ex.printStackTrace();
			_log.log( RapLogLevel.DVLPR_WARNING, "DLContainerView.ctor: cannot register DLContainerView: " + ex );
		}
	}
	
	/**
	 * Constructor that doesn't associate a DLContainer with this view.
	 *
	 *@param  imageWidth   Width of internal image.
	 *@param  imageHeight  Height of internal image.
	 */
	public DLContainerView( int imageWidth, int imageHeight ) {
		this( imageWidth, imageHeight, null );
	}

	/**
	 * Main constructor.
	 *
	 *@param  imageWidth                    Width of internal image.
	 *@param  imageHeight                   Height of internal image.
	 *@param  container                     The DLContainer this contains.
	 */
	public DLContainerView( int imageWidth, int imageHeight, DLContainer container ) {
		this( imageWidth, imageHeight, container, new DataLayerRendererFactory() );
	}
	
	/**
	 * Constructor that takes a custom DataLayerRendererFactory.
	 *
	 *@param  imageWidth                    Width of internal image.
	 *@param  imageHeight                   Height of internal image.
	 *@param  container                     The DLContainer this contains.
	 *@param  factory                       the custom DataLayerRendererFactory to use for creating DataLayerRenderers in this container.
	 */
	public DLContainerView( int imageWidth, int imageHeight, DLContainer container, DataLayerRendererFactory factory ) {
		this();
		
		if ( container == null ) {
			_log.log( RapLogLevel.DVLPR_WARNING, "Creating DLContainerView() with a null container. " );
		}
		
		safelySetSize( imageWidth, imageHeight );
		
		_dlRendererFactory = factory;
		// this() set the JAM id on the default factory; the custom factory needs it too.
		_dlRendererFactory.setJAMId( this.getJAMId() );

		// Most important statement. Causes the DLContainerView to associate an image with to the container's
		// Layers.
		setDLContainer( container );
	}
		

	/* Will be called again
	 * if the component is removed from its container and re-added. So register a second listener to 
	 * the container to check for on or off screen conditions.
	 */
	public void addNotify() {
		super.addNotify();
		Container parentContainer = getTopLevelAncestor();
		if ( parentContainer instanceof Window ) { // JApplet isn't a window.
			Window parentWindow = (Window) getTopLevelAncestor();
			// Removed first because addNotify runs again each time the panel is re-added, and the
			// listener must not be registered twice.
			parentWindow.removeWindowListener( _ourWindowListener );
			parentWindow.addWindowListener( _ourWindowListener );
			// The on-screen state follows the window's visibility at the moment of attachment.
			if ( parentWindow.isVisible() == true ) {
				setIsOnScreen( true );
			}
			else {
				setIsOnScreen( false );
			}
		}
		else { // This is usually the case of the JApplet
			setIsOnScreen( false );
		}
	}

	public void removeNotify() {
		super.removeNotify();
	}


//*************************************
//  PUBLIC METHODS
//*************************************
	
	public boolean canCreateOnLoad(){return _createOnLoad;}
	public void setCreateOnLoad(boolean create){_createOnLoad = create;}
	
	/**
	 * @see Deleteable interface.
	 * @return true if this object may be deleted.
	 */
	public boolean isDeleteable() {
		return _isDeleteable;
	}
	
	/**
	 * @see Deleteable interface.
	 * @param deleteable true to allow the object to be deleted, and false o.w.
	 */
	public void setDeleteable( boolean deleteable ) {
		_isDeleteable = deleteable;
	}

	/**
	 * Notifies the DeleteableListeners and deregisters this DLContainerView from the JAM.
	 * @see Deleteable interface.
	 */
	public boolean delete() {
		// Refused unless setDeleteable(true) was called. Listeners hear about the deletion before
		// the JAM drops this view.
		if ( ! isDeleteable() ) {
			return false;
		}
		DeleteableEvent event = new DeleteableEvent(this);
		if ( _deleteableListeners != null ) {
			for( DeleteableListener listener : _deleteableListeners )
				listener.objectDeleted(event);
		}
		try {
			return JAMLocator.getJAMLocator().getJAM(getJAMId()).deregisterDLContainerView(this);
		} catch (Exception ex) {
			ex.printStackTrace();
			return false;
		}
	}
	
	/**
	 * @see Deleteable interface.
	 */
	public void addDeleteableListener ( DeleteableListener listener ) {
		if ( _deleteableListeners == null )
			_deleteableListeners = new CopyOnWriteArraySet<DeleteableListener>();
		_deleteableListeners.add( listener );
	}
	
	/**
	 * @see Deleteable interface.
	 */
	public boolean removeDeleteableListener ( DeleteableListener listener ) {
		if ( _deleteableListeners != null )
			return _deleteableListeners.remove( listener );
		return false;
	}

	public void addDataLayerView( DataLayerView view ) {
		if ( view == null ) {
			throw new NullPointerException( "Cannot add a null view in DLContainerView.addDataLayerView(). " );
		}
		view.setViewSpaceCoordinator( _viewCoordinator );
		view.addDataLayerViewListener( this );
		view.addDeleteableListener( this);
		_dataLayerViews.add( view );
		
		//if the view doesn't have a data layer, the view will be empty and will hide the other views.
		if ( view.getDataLayer() != null ) {
			Dimension containerSize = this.getSize();
			// Layout values are always one of the class constants (setLayoutType stores only
			// those), so identity comparison is enough.
			if ( _layoutType == OVERLAY_LAYOUT_TYPE ) {
				view.setSize( containerSize );
			}
			else if ( _layoutType == HORIZONTAL_LAYOUT_TYPE ) {
				Dimension viewPreferredSize = view.getPreferredSize();
				// Horizontal layout widens the image by the view's preferred width. For example,
				// 600 wide plus a view of 200 gives 800.
				safelySetSize( _imageSize.width + viewPreferredSize.width, _imageSize.height );
				view.setSize( new Dimension( viewPreferredSize.width, containerSize.height ) );
			}
			else if ( _layoutType == VERTICAL_LAYOUT_TYPE ) {
				Dimension viewPreferredSize = view.getPreferredSize();
				safelySetSize( _imageSize.width, _imageSize.height + viewPreferredSize.height );
				view.setSize( new Dimension( containerSize.width, viewPreferredSize.height ) );
			}
		}
		
		// A new view starts with this container's current on-screen state.
		view.setIsOnScreen( isOnScreen() );
		
		redrawMasterImageAndRepaint(true);
		fireDLViewAddedEvent( new DLContainerViewEvent( this, view ) );
	}
	
	/**
	 * Adds the given dlView to the group with the given groupId.  If no such group exists, a warning is logged
	 * and the view is added groupless.
	 * Will fire a dataLayerViewAdded event.
	 * 
	 * @param dlView the view to add to the List of dlViews.
	 * @param groupId the id of the group that the dlView should be added to.
	 */
	public void addDataLayerView( DataLayerView dlView, String groupId ) {
		if ( dlView == null ) {
			_log.log( RapLogLevel.DVLPR_WARNING, "DLContainerView: addDataLayerView( DataLayerView e, String groupId ) cannot be called with a null dlView.  Ignoring..." );
			return;
		}
		
		// add the DataLayerView to the correct group
		if ( groupId != null ) {
			DataLayerViewGroup foundGroup = null;
			for ( DataLayerViewGroup group : _dlViewGroups ) {
				if ( group.getId().equals( groupId ) ) {
					foundGroup = group;
					break;
				}
			}
			
			if ( foundGroup != null ) {
				foundGroup.addDataLayerView( dlView );
			}
			else {
				_log.log( RapLogLevel.DVLPR_WARNING, "DLContainerView.addDataLayerView( DataLayer, String groupName ) was given a groupId \"" + groupId + "\" that does not match any of the groups in the DLContainer.  Adding layer to end of DLContainer, groupless." );
			}
		}
		else {
			_log.log( RapLogLevel.DVLPR_WARNING, "DLContainerView: addDataLayerView( DataLayerView e, String groupId ) was called with a null groupId.  Adding dlView to end of DLContainerView, groupless." );
		}
		
		addDataLayerView( dlView );
	}
	
	/**
	 * Adds the given DataLayerViewGroup to the end of the List of groups.
	 * @param group the DataLayerViewGroup to add to the List.
	 */
	public void addDataLayerViewGroup( DataLayerViewGroup group ) {
		addDataLayerViewGroup( group, _dlViewGroups.size() );
	}
	
	/**
	 * Adds the given DataLayerViewGroup to the List of groups at the given index.  If the index is > the current list of groups.size, it is added to the end of the list.
	 * Will fire a groupAdded event.
	 * If the group is null or its name is the empty string, it is not added to the list of DataLayerViewGroups.
	 * If the group is already in the list, it is not added.
	 * 
	 * @param group the DataLayerViewGroup to add to the List.
	 * @param index 
	 */
	public void addDataLayerViewGroup( DataLayerViewGroup group, int index ) {
		// Groups with a null or empty name and groups already present are ignored. An index past
		// the end appends, and a negative index is not clamped.
		if ( group == null  || group.getName().equals("") ) {
			return;
		}
		
		if ( _dlViewGroups.contains( group ) ) {
			return;
		}
		
		if ( index > _dlViewGroups.size() ) {
			index = _dlViewGroups.size();
		}
		
		group.addGroupListener( this );
		_dlViewGroups.add( index, group );
        fireGroupAddedEvent( new DLContainerViewEvent( this, group ) );
	}
	
	/**
	 * Get the index of the DataLayerViewGroup in the list of the DataLayerViewGroups
	 * @param group the DataLayerViewGroup to get the index from
	 */
	public int getGroupIndex( DataLayerViewGroup group ) {
		return _dlViewGroups.indexOf( group );
	}
	
	/**
	 * Return a List of all the dataLayerViews that are not in any group.
	 * @return
	 */
	public List getGrouplessDataLayerViews() {
		List result = new ArrayList();
		for ( Iterator viewIter = _dataLayerViews.iterator(); viewIter.hasNext(); ) {
			DataLayerView dlView = ( DataLayerView ) viewIter.next();
			boolean foundInGroup = false;
			for ( Iterator groupIter = _dlViewGroups.iterator(); groupIter.hasNext(); ) {
				DataLayerViewGroup group = (DataLayerViewGroup) groupIter.next();
				// Uses the same membership test as getDataLayerViewGroup(DataLayerView).
				if ( group.contains( dlView, true ) ) {
					foundInGroup = true;
					break;
				}
			}
			
			if ( !foundInGroup ) {
				result.add( dlView );
			}
		}
		return result;
	}
	
	/**
	 * Returns the DataLayerViewGroup in the List of groups with the given groupName.  If no group is found, this will return null.
	 * 
	 * @param groupName the groupName to search for.
	 * @return the DataLayerViewGroup in the List of groups with the given groupName.  If no group is found, this will return null.
	 */
	@SuppressWarnings("null")
	public DataLayerViewGroup getDataLayerViewGroup( String groupName ) {
		// Names are not kept unique, so the first group in list order wins.
		DataLayerViewGroup foundGroup = null;
		for ( DataLayerViewGroup thisGroup : _dlViewGroups ) {
			if ( thisGroup.getName().equals( groupName ) ) {
				foundGroup = thisGroup;
				break;
			}
		}
		return foundGroup;
	}
	
	/**
	 * Returns the DataLayerViewGroup in the List of groups with the given id.  If no group is found, this will return null.
	 * 
	 * @param id the id to search for.
	 * @return the DataLayerViewGroup in the List of groups with the given id.  If no group is found, this will return null.
	 */
	@SuppressWarnings("null")
	public DataLayerViewGroup getDataLayerViewGroupWithId( String id ) {
		DataLayerViewGroup foundGroup = null;
		for ( DataLayerViewGroup thisGroup : _dlViewGroups ) {
			if ( thisGroup.getId().equals( id ) ) {
				foundGroup = thisGroup;
				break;
			}
		}
		return foundGroup;
	}
	
	/**
	 * Returns the first DataLayerViewGroup found that contains the given DataLayerView, or null if none found
	 * @param dlView the DataLayerView to search for
	 * @return the DataLayerViewGroup that contains the given DataLayerView, or null if none found
	 */
	public DataLayerViewGroup getDataLayerViewGroup( DataLayerView dlView ) {
		for ( DataLayerViewGroup group : _dlViewGroups ) {
			if ( group.contains( dlView, true ) ) {
				return group;
			}
		}
		return null;
	}

	/**
	 * Returns the List of DataLayerViewGroups
	 * @return the List of DataLayerViewGroups
	 */
	public List< DataLayerViewGroup > getDataLayerViewGroups() {
		// A read-only view of the live list; it reflects later additions and removals.
		return Collections.unmodifiableList( _dlViewGroups );
	}
	
	/**
	 * Returns true if the DataLayerView is contained by any of the DataLayerViewGroups in this DLContainerView.
	 * 
	 * @param dlView the DataLayerView to find.
	 * @return true if the DataLayerView is contained by any of the DataLayerViewGroups in this DLContainerView, false otherwise
	 */
	public boolean isDLViewInGroup( DataLayerView dlView  ) {
		for ( DataLayerViewGroup group : _dlViewGroups ) {
			if ( group.contains( dlView ) ) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Removes the given DataLayerViewGroup from the List of groups.
	 * The group must not have any DataLayerView objects associated with it, otherwise a false is returned.
	 * Will fire a groupRemoved event if the group is not null and no views are associated with the group.
	 * 
	 * @param group the DataLayerViewGroup to remove from the List of groups.
	 * @return true if the group is not null and no views are associated with it, and false o.w.
	 */
	public boolean removeDataLayerViewGroup( DataLayerViewGroup group  ) {
		// Only empty groups can be removed.
		if ( group != null && group.getDataLayerViews().isEmpty() ) {
			_dlViewGroups.remove( group );
			group.removeGroupListener( this );
			fireGroupRemovedEvent( new DLContainerViewEvent( this, group ) );
			return true;
		}
		else {
			return false;
		}
	}
	
	/**
	 * 
	 * @param postRenderer the DLContainerViewPostRenderer to add to the list of postRenderers.
	 */
	public void addPostRenderer( DLContainerViewPostRenderer postRenderer ) {
		if ( postRenderer != null && ! _postRenderers.contains( postRenderer ) ) {
			_postRenderers.add( postRenderer );
		}
	}
	
	/**
	 * Inserts the postRenderer into the list of postRenderers at the given index.
	 * 
	 * @param postRenderer the DLContainerViewPostRenderer to add to the list of postRenderers.
	 * @param index 
	 */
	public void addPostRenderer( DLContainerViewPostRenderer postRenderer, int index ) {
		if ( postRenderer != null && ! _postRenderers.contains( postRenderer ) ) {
			// The index must lie within 0..size; duplicates and null are ignored.
			_postRenderers.add( index, postRenderer );
		}
	}
	
	/**
	 * Returns a copy of the list of post renderers that are currently displayed. 
	 * A PostRenderer is used to draw on this DLContainerView.
	 * @return the List of DLContainerViewPostRenderers.  
	 */
	public List< DLContainerViewPostRenderer > getPostRenderers() {
		// Returns a copy; changes to it do not affect rendering.
		return new ArrayList< DLContainerViewPostRenderer >( _postRenderers );
	}
	
	/**
	 * Updates the mDefaultColorScales Map with the layer id and the name of the default Color Scale for that layer.
	 * The keys are Strings, with the key equal to the name of the layer_id.
	 * 
	 * @param layerId the key to use in the map
	 * @param colorScaleKey the default colorScaleKey to associate with the name (key) of the layer_id.
	 */
	public void addDefaultColorScale( String layerId, String colorScaleKey ) {
		_defaultColorScales.put( layerId, colorScaleKey );
	}

	/**
	 * @param listener Display listener to add to vector.
	 */
	public void addDLCViewListener( DLContainerViewListener listener ) {
		if ( _dlcViewListeners.contains( listener ) == false )
			_dlcViewListeners.add( listener );
	}

	/**
	 * @param listener Display listener to remove to vector.
	 */
	public void removeDLCViewListener( DLContainerViewListener listener ) {
		_dlcViewListeners.remove( listener );
	}

	/**
	 * Simply removes all the DLContainerViewListeners from the List
	 */
	public void removeAllDLCViewListeners() {
		_dlcViewListeners.clear();
	}
	
	// Interface BufferListenable
	public void addBufferListener( BufferListener listener ) {
		_bufferListeners.add( listener );
	}
	// Interface BufferListenable
	public void removeBufferListener( BufferListener listener ) {
		_bufferListeners.remove( listener );
	}
	/**
	 * Notifies all registered BufferListers that the buffer of this BufferListenable has been updated.
	 */
	private void notifyBufferListeners() {
		for ( BufferListener _bufferListener : _bufferListeners ) {
			_bufferListener.bufferChanged( this );
		}
	}

	/**
	 * Returns the allowPanning attribute
	 * @return true if panning is allowed.
	 */
	public boolean allowsPanning() { return _allowPanning; }

	/**
	 * Deletes the given object.  If the object is a DataLayerView or a DataLayerViewGroup, the object is deleted.
	 * Otherwise, the method returns false.
	 * 
	 * @param objectToDelete the object to delete
	 * @return if the given object is not null and it is a DataLayerView or a DataLayerViewGroup, and the object is successfully deleted.
	 */
	public boolean delete( Deleteable objectToDelete ) {		
		if ( null == objectToDelete )
			return false;
		if ( ! ( objectToDelete instanceof DataLayerView || objectToDelete instanceof DataLayerViewGroup ) ) {
			_log.log( RapLogLevel.DVLPR_WARNING,
				"DLContainerView.delete: cannot delete an object of class " + objectToDelete.getClass().getName() );
			return false;
		}
		JAM ourJAM = null;
		try {
			ourJAM = JAMLocator.getJAMLocator().getJAM( getJAMId() );
		}
		catch ( Exception ex ) {
			String id = "[N/A]";
			if ( objectToDelete instanceof JadeXMLizable )
				id = ((JadeXMLizable)objectToDelete).getId();
			_log.severe( "DLContainerView.delete: could not delete object '" + id + "': " + ex );
			return false;
		}
		
		if ( objectToDelete instanceof DataLayerView ) {
			DataLayerView view = (DataLayerView)objectToDelete;
			// deleting the view notifies this container, which removes it
			if ( ! view.delete() ) {
				_log.warning( "DLContainerView.delete: could not delete object " + view.getId() );
				return false;
			}
			ourJAM.getBucket().remove( view.getId() );
		}
		else if ( objectToDelete instanceof DataLayerViewGroup ) {
			DataLayerViewGroup group = (DataLayerViewGroup)objectToDelete;
			
			//delete all of the views in the group
			List<DataLayerView> views = new ArrayList( group.getDataLayerViews() );
			for ( DataLayerView view : views ) {
				delete( view );
			}
			boolean removed = false;
			if (group.getDataLayerViews().isEmpty()) {
				removed = removeDataLayerViewGroup( group );
			}
			if ( !removed ) {
				_log.warning( "DLContainerView.delete: could not delete object " + group.getId() );
				return false;
			}
			else {
				//group has been removed from display.  Must remove it from the bucket too.
				group.removeAllGroupListeners();				
				ourJAM.getBucket().remove( group.getId() );
			}
		}
		
		return true;
	}
	
	/**
	 * Gets the name of the default color scale file for this layer id.
	 * @param layerId the name of the layer to retrieve the default color scale.
	 */
	public String getDefaultColorScale( String layerId ) {
		String result = null;
		for ( String defaultKey : _defaultColorScales.keySet() ) {
			// An exact key match, or a key ending in "*" used as a prefix. For example, "radar*"
			// matches "radar_base". Several matching keys are taken in HashMap order. layerId must
			// not be null when a wildcard key exists.
			if ( defaultKey.equals( layerId ) || 
				( defaultKey.endsWith( "*" ) && layerId.startsWith( defaultKey.substring( 0, defaultKey.length() - 1 ) ) ) )
			{
				result = _defaultColorScales.get( defaultKey );
				break;
			}
		}
		return result;
	}
	
	public DataLayerRendererFactory getDataLayerRendererFactory() {
		
		return _dlRendererFactory;
	}
	
	public void setDataLayerRendererFactory( DataLayerRendererFactory factory ) {
		_dlRendererFactory = factory;	
	}
	
	/**
	 * All of the resource are disposed of, tying up some of the loose ends.
	 */
	public void clear() {
		// remove the listener from the vector
		removeMouseMotionListener( _mouseMotionListener ); 
		removeMouseListener( _mouseListener );
		removeComponentListener( _componentListener );
		// Removes the window listener, zoom target, views and view listeners, and clears the
		// container.
		Window parentWindow = (Window) getTopLevelAncestor();
		if ( parentWindow != null ) {
			parentWindow.removeWindowListener( _ourWindowListener );
		}

		// possible cases where some commands are left in the queue
		_resizeCommands.clear();
		_masterImage = null;
		if ( _zoomController != null )
			_zoomController.removeTarget( _dataLayerContainer );
		_zoomController = null;
		removeAllDataLayerViews();
		removeAllDLCViewListeners();
		if ( _dataLayerContainer != null )
			_dataLayerContainer.clear();
	}


//*************************************
//  PROTECTED METHODS
//*************************************

	private void clearToolTipInfos() {		
		// The grid has one extra cell in each direction, so a point exactly on the right or bottom
		// edge, x == width or y == height, still has a cell.
		int width = _imageSize.width+1;
		int height = _imageSize.height+1;

		if ( width < -1 )
			width = 0; //default in case the component hasn't been added yet
		if ( height < -1 )
			height = 0; //default in case the component hasn't been added yet

		// When the size matches, the same arrays are kept and every cell is reset to null. A size
		// change allocates a fresh grid.
		if ( ( _toolTipInfoLists.length == width )
			&& ( _toolTipInfoLists[0].length == height ))
		{
			//reuse list
			for ( int i = 0; i < _toolTipInfoLists.length; i++ ) {
				for ( int j = 0; j < _toolTipInfoLists[0].length; j++ ) {
					_toolTipInfoLists[i][j] = null;
				}
			}
		}
		else {
			//size has been changes since last list creation and population, so
			//instantiate more lists
			_toolTipInfoLists = new List [width] [height];
		}

		_toolTipInfosShapes.clear();
	}

	/**
	 * @return DataLayerView created for the given layer, registered in the JAM bucket,
	 * or null if it could not be created.
	 */
	protected DataLayerView createDataLayerView( DataLayer layer ) {
		if ( layer == null )
			return null;
		DataLayerRenderer renderer = _dlRendererFactory.createDataLayerRenderer( layer );
		String colorScaleKey = getDefaultColorScale( layer.getId() );
		DataLayerView view = _dlViewFactory.createDataLayerView( layer, renderer, colorScaleKey ); 
		view.setRedraw( ! isIgnoreRedraw() );
		
		if ( _layoutType == OVERLAY_LAYOUT_TYPE )
			view.setSize( _imageSize );

		Double alpha = _defaultAlphas.get( layer );
		if( alpha != null ) {
			view.setAlpha( alpha.floatValue() );
		}

		// Register the newly-created view with the JAMBucket
		try {
			JAM jam = JAMLocator.getJAMLocator().getJAM( getJAMId() );
			if ( jam.getBucket().containsKey( view.getId() ) )
				view.setId( edu.lorvalix.rap.xml.TwoPassXMLUtils.generateUniqueId( jam.getBucket() ) );
			jam.getBucket().put( view.getId(), view );
			return view;
		}
		catch ( Exception ex ) {
			ex.printStackTrace();
			_log.severe( "DLContainerView.createDataLayerView: could not add view " + view.getId() + " to bucket: " + ex );
			return null;
		}
	}
	
	protected ResizeCommand createResizeCommand() {
		return new ResizeCommand();
	}

	protected void disableRedrawOfViews() {
		for ( DataLayerView view : _dataLayerViews ) {
			view.disableRedraw();
		}
	}

	protected void enableRedrawOfViews() {
		for ( DataLayerView view : _dataLayerViews ) {
			view.enableRedraw();
		}
	}

	/**
	 * Sets the width and height of the image in this component. If the dimension is different, the
	 * new one is stored in member fields and <code>revalidate()</code> is called.
	 *
	 *@param  width   the new width of the image in pixels
	 *@param  height  the new height of the image in pixels
	 * @return true if the dimension was changed
	 */
	public boolean safelySetSize( int width, int height ) {
		// Negative sizes are rejected. The comparison is against _desiredSize, not the component's
		// actual size, so a size equal to the last requested one is a no-op even if the component
		// was resized since.
		if (width < 0 || height < 0)
			return false;
		if( width == _desiredSize.width && height == _desiredSize.height ){
			return false;
		}
		_desiredSize.width = width;
		_desiredSize.height = height;
		// _imageSize is replaced, not mutated, so a caller that kept the Dimension from
		// getPreferredSize keeps the old values.
		_imageSize = new Dimension( width, height );
		// setSize can fire componentResized, which queues a ResizeCommand; that command stops once
		// it finds the size unchanged.
		setSize( _desiredSize );
		revalidate();
		return true;
	}

	/**
	 *  Draw the layers onto an instance of BufferedImage and returns the created image.
	 * @return the drawn image
	 */
	protected BufferedImage drawImage() {
		return drawImage(false);
	}

	/**
	 *  Draw the layers onto an instance of BufferedImage and returns the created image.
	 * @return the drawn image
	 */
	protected BufferedImage drawImage( boolean includePostRenderers ) {
		// A null result leaves the previous master image in place, because setMasterImage ignores
		// null.
		if ( _dataLayerContainer == null && _dataLayerViews.size() == 0 ) {
			_log.log( RapLogLevel.DVLPR_WARNING,
				getId() + ": Cannot draw in drawImage() because the _dataLayerContainer is null." );
			return null;
		}	
		if ( getViewSpaceCoordinator() != null &&
		     getViewSpaceCoordinator().isScreenZeroSize()) {
			return null;
		}		
		if ( _imageSize.width == 0 || _imageSize.height == 0 ) {
			return null;
		}


		// Restacks are throttled to one per _minRestackFrequencyMs, except while the animating
		// state is current. A call that comes too soon returns the previous master image and
		// schedules one deferred redraw. For example, with 500 ms, a restack at t=1000 and a call
		// at t=1200: 200 < 500, so a redraw is queued on the JAM timer for about t=1700 and the
		// old image is shown until then.
		if ( _minRestackFrequencyMs > 0 && _currentState != _animState ) {
			// A deferred restack is already queued, so the stale image is returned and no second
			// timer task is added.
			if ( _restackCommandPending )
				return _masterImage;
			
			final long timeSinceLastRestack = System.currentTimeMillis() - _lastRestackTime;
			
			// The very first draw, or the first after a deferred restack, always goes through at
			// once because _didFirstRestack is false then.
			if ( _didFirstRestack && timeSinceLastRestack < _minRestackFrequencyMs ) {
			
				_didFirstRestack = false;
				final JadeCommand restackCommand = new JadeCommand() {
					public void execute() {
						// The pending flags are cleared before redrawing. drawImage then sees no
						// pending command, and _didFirstRestack false lets this redraw run at
						// once.
						_restackCommandPending = false;
						_didFirstRestack = false;
						redrawMasterImageAndRepaint(true);
					}
				};
				try {
					_restackCommandPending = true;
					final JAM jam = JAMLocator.getJAMLocator().getJAM( getJAMId() );
					jam.getTimer().schedule( new TimerTask(){
						// The deferred redraw runs through the JAM's command execution rather than
						// directly on the timer thread.
						public void run() { jam.executeCommand(restackCommand); }
					}, _minRestackFrequencyMs );
					return _masterImage;
				}
				catch ( Exception e ) {
					// If the JAM or its timer cannot be reached, the restack is not deferred and
					// the image is drawn immediately below.
					LoggerUtils.logStackTrace( _log, e );
				}
			}
		}
		
		// Records this restack, so any further call inside the throttle window is deferred.
		_didFirstRestack = true;
		_lastRestackTime = System.currentTimeMillis();
		
		// ARGB keeps areas that no view covers transparent.
		BufferedImage image = new BufferedImage(
				_imageSize.width,
				_imageSize.height,
				BufferedImage.TYPE_INT_ARGB);
		image.setAccelerationPriority(1.0f);
		Graphics2D graphics = (Graphics2D)image.getGraphics();
		graphics.setBackground( getBackground() );
		Composite originalAlpha = graphics.getComposite();
		
		int leftOrigin = 0;
		int topOrigin = 0;
		// paint the DataLayerViews
		for ( DataLayerView view : _dataLayerViews ) {
			// Hidden views and views without an image are skipped entirely. In horizontal or
			// vertical layout they also take up no space.
			if ( view.isVisible() && 
				 view.getImage() != null )
			{
				// Overlay stretches every view over the whole image and blends it with the view's
				// own alpha.
				if ( _layoutType == OVERLAY_LAYOUT_TYPE ) {
					float alpha = view.getAlpha();
					graphics.setComposite( AlphaComposite.getInstance( AlphaComposite.SRC_OVER, alpha ) );
					// draw it on top of the previous images
					graphics.drawImage( view.getImage(), 0, 0, _imageSize.width, _imageSize.height, null );
					// Restores the composite so the next view, and the post renderers, start from
					// the original blending.
					graphics.setComposite( originalAlpha );
				}
				else if ( _layoutType == HORIZONTAL_LAYOUT_TYPE ){
					// Horizontal layout places views left to right at their own width and full
					// image height. For example, with visible widths 200 and 300, the second view
					// starts at x=200.
					graphics.drawImage( view.getImage(), leftOrigin, topOrigin, view.getSize().width, _imageSize.height, null );
					leftOrigin += view.getSize().width;
				}
				else if ( _layoutType == VERTICAL_LAYOUT_TYPE ){
					// Vertical layout stacks views top to bottom at full image width, each at its
					// own height.
					graphics.drawImage( view.getImage(), leftOrigin, topOrigin, _imageSize.width, view.getSize().height, null );
					topOrigin += view.getSize().height;
				}
			}
		}//for view
		
		if ( includePostRenderers )
			paintPostRenderers(graphics);
		
		graphics.dispose();
		
		return image;
	}

	public AnimationController getAnimationController() {
		return _animController;
	}

	public List<DataLayerView> getDataLayerViews( DataLayer layer ) {
		List<DataLayerView> ret = new ArrayList<DataLayerView>();
		if ( null == layer )
			return ret;
		for ( DataLayerView view : _dataLayerViews ) {
			if ( view.getDataLayer() == layer )
				ret.add( view );
		}
		return ret;
	}
	
	/**
	 * Returns the DataLayerview that uses the given DataLayer, or null if no DataLayerView is associated with the given DataLayer.
	 * @param layer the DataLayer to search for
	 * @return the DataLayerview that uses the given DataLayer.  null if the layer is null, or no DataLayerView is associated with the given DataLayer.
	 */
	public DataLayerView getDataLayerView( DataLayer layer ) {
		// Views are matched by identity of the DataLayer and the first match is returned. A layer
		// can have several views, see getDataLayerViews(DataLayer).
		if ( null == layer )
			return null;
		for ( DataLayerView view : _dataLayerViews ) {
			if ( view.getDataLayer() == layer )
				return view;
		}
		return null;
	}
	
	/**
	 * Poll in all of the DataLayerVies looking for one with the given id.  If none if found
	 * return null
	 * @param viewId the id to search all DataLayerViews for
	 * @return the DataLayerView in this container with a given id.  If none if found, return null
	 */
	public DataLayerView getDataLayerView( String viewId ) {
		for ( DataLayerView view : _dataLayerViews ) {
			if ( view.getId().equals( viewId ) )
				return view;
		}
		return null;
	}

	/**
	 * @return The List of DataLayerViews on the DLContainerView. The List is not mutatable.
	 */
	public List < DataLayerView > getDataLayerViews() {
		return Collections.unmodifiableList( _dataLayerViews );
	}
	
	/**
	 * Return the list of visible DataLayerViews.
	 * The list is mutable.
	 * 
	 * @return
	 */
	public List< DataLayerView > getVisibleDataLayerViews() {
		List< DataLayerView > visibleViews = new ArrayList< DataLayerView >();
		for ( DataLayerView view : getDataLayerViews() ) {
			if ( view.isVisible() ) {
				visibleViews.add( view );
			}
		}
		return visibleViews;
	}
	

	/**
	 * Retrieves DataLayerContainer for this view.
	 *
	 *@return    DLContainer
	 */
	public DLContainer getDLContainer() {
		return _dataLayerContainer;
	}


	public Image [] getCachedImages() {
		// Empty unless the animating state is current.
		return _currentState == _animState ? _animState.getCachedImages() : new Image [] { };
	}

	public TransferManager getTransferManager() {
		// Created on first use.
		if ( null == _transferMgr )
			_transferMgr = new DLCVTransferManager( this );
		return _transferMgr;
	}

	public void setSecondaryTarget( Object secTarget ) {
		_secondaryTarget = secTarget;
	}

	public Object getSecondaryTarget() {
		return _secondaryTarget;
	}

	/** Sets the layout type for the container.  A wrong type is ignored.
	 * Valid options are DLContainerView.OVERLAY_LAYOUT_TYPE, HORIZONTAL_LAYOUT_TYPE, and VERTICAL_LAYOUT_TYPE
	*/
	public void setLayoutType( String layoutType ) {
		// Matched case-insensitively, but the class constant is stored, which keeps the identity
		// comparisons elsewhere valid.
		if ( layoutType == null ) {
			_log.log( RapLogLevel.DVLPR_WARNING, getId() + ": Attempting to set DLContainerView layout to a null type. Ignoring..." );
		}
		else if ( layoutType.equalsIgnoreCase( OVERLAY_LAYOUT_TYPE ) ) {
			_layoutType = OVERLAY_LAYOUT_TYPE;
		}
		else if ( layoutType.equalsIgnoreCase( HORIZONTAL_LAYOUT_TYPE ) ) {
			_layoutType = HORIZONTAL_LAYOUT_TYPE;
		}
		else if ( layoutType.equalsIgnoreCase( VERTICAL_LAYOUT_TYPE ) ) {
			_layoutType = VERTICAL_LAYOUT_TYPE;
		}
		else {
			_log.log( RapLogLevel.DVLPR_WARNING, getId() + ": Attempting to set DLContainerView layout to an invalide type:" + layoutType + ". Ignoring. See DLContainerView for valid options." );
		}
	}
	
	/**
	 * Retrieves the dimension indicating image size for this view.
	 *
	 * @return    The PreferredSize value.
	 */
	public Dimension getPreferredSize() {
		// Returns the live _imageSize field, not a copy.
		return _imageSize;
	}


	/**
	 *  Gets the imageHeight attribute of the DLContainerView object
	 *
	 *@return    The imageHeight value
	 */
	public int getImageHeight() {
		return ( int ) _imageSize.getHeight();
	}


	/**
	 *  Gets the imageWidth attribute of the DLContainerView object
	 *
	 *@return    The imageWidth value
	 */
	public int getImageWidth() {
		return ( int ) _imageSize.getWidth();
	}

	/**
	 * Returns the id of the view.
	 * @return _id.
	 */
	public String getId() { return _id; }
	
	public String getJAMId() {
		return _jamId;
	}

	/**
	 * Gets the image that this component actually draws.
	 * @return the image that is drawn, or null if no image exists.
	 */
	public BufferedImage getMasterImage() {
		return _masterImage;
	}

	protected BufferedImage getImageForAnimCache() {
		return drawImage(true);
	}

	/**
	 * Find the associated ViewSpaceCoordinator.
	 *
	 *@return    The ViewSpaceCoordinator.
	 */
	public ViewSpaceCoordinator getViewSpaceCoordinator() {
		return _viewCoordinator;
	}
	
	/*
	 *  DataLayerView child elements should be initFromXML'd first, then
	 *  this can connect their renderers etc.
	 */
	public final String getXMLElementName() { return DLCONTAINERVIEW_ELEMENT; }
	public void initFromXML(Element element, Map bucket)
		throws Exception
	{
		try {
			edu.lorvalix.rap.jade.appcore.JadeXMLUtils.doIdInitializationForMe( this, element, bucket );
		}
		catch ( InvalidXMLException ex ) {
			// not really an error
		}
		
		edu.lorvalix.rap.jade.appcore.JadeXMLUtils.initChildObjects( element, bucket );
		
		Attribute widthAttr = element.getAttribute( WIDTH_ATTRIBUTE );
		Attribute heightAttr = element.getAttribute( HEIGHT_ATTRIBUTE );
		if ( widthAttr != null && heightAttr != null ) {
			// Width and height are applied only when both attributes are present.
			_klugeWidth = widthAttr.getIntValue();
			safelySetSize( widthAttr.getIntValue(), heightAttr.getIntValue() );
		}
	}
	
	public boolean isIgnoreRedraw() {
		return _ignoreRedraw;
	}
	
	/**
	 * Returns the tooltips enabled variable.
	 * @return _tooltipsEnabled
	 */
	public boolean isToolTipsEnabled() { return _tooltipsEnabled; }

	public boolean isToolTipShowing() { return ( _currentToolTipInfoList != null ); }

	/**
	 * Returns List of ToolTipInfos if they exist at the given screen point.  Returns
	 * null if there aren't any.
	 * @return List of ToolTipInfos if they exist at the given screen point.
	 */
	public List<ToolTipInfo> getToolTips( int mouseX, int mouseY ) {
		List<ToolTipInfo> toolTips = null;
		
		// Shape tooltips come first and point tooltips are appended after them. Null means nothing
		// was found at the point.
		List<ToolTipInfo> shapeToolTips = _toolTipSearchStrategy.searchForToolTipInfos( mouseX, mouseY, _toolTipInfosShapes );
		if ( shapeToolTips != null && !shapeToolTips.isEmpty() ) {
			toolTips = shapeToolTips;
		}
		
		List<ToolTipInfo> pointToolTips = _toolTipSearchStrategy.searchForToolTipInfos( mouseX, mouseY, _toolTipInfoLists );
		if ( pointToolTips != null && !pointToolTips.isEmpty() ) {
			if ( toolTips == null ) {
				toolTips = pointToolTips;
			}
			else {
				toolTips.addAll( pointToolTips );
			}
		}
		return toolTips;
	}

	/**
	 * One of the objects that we can listen to has been deleted.
	 * Inside, it manages its removal from the container it resides in.
	 * @see DeleteableListener interface.
	 * @param e the DeleteableEvent that is generated when an object is deleted.
	 */
	public void objectDeleted( DeleteableEvent e ) {
		Object objectDeleted = e.getDeleteable();
		
		// don't throw if null because assume this was already handled
		if ( null == objectDeleted )
			return;
		// A deleted object can no longer be a paste target.
		if ( objectDeleted == _secondaryTarget )
			_secondaryTarget = null;

		// Only DataLayerViews are removed here; other deleted objects are logged and ignored.
		if ( ! ( objectDeleted instanceof DataLayerView ) ) {
			_log.log( RapLogLevel.DVLPR_WARNING,
				"DLContainerView.delete: cannot delete an object of class " + objectDeleted.getClass().getName() );
			return;
		}

		DataLayerView view = (DataLayerView)objectDeleted;
		removeDataLayerView( view );
		
		// if we're the last container to know about this, delete
		// gotta search all DLCVs for the case that it's on another DLCV
		DataLayer layer = view.getDataLayer();
		try {
			boolean foundOtherView = false;
			List < DLContainerView > allDLCViews =
				JAMLocator.getJAMLocator().getJAM( getJAMId() ).getDLContainerViews();
			// Every container view in the same JAM is searched, this one included, after this view
			// was removed. The layer is deleted only when no view of it remains anywhere.
			for ( DLContainerView dlcview : allDLCViews ) {
				List<DataLayerView> allViews = dlcview.getDataLayerViews( layer );
				if ( ! allViews.isEmpty() ) {
					foundOtherView = true;
					break;
				}
			}
			if ( ! foundOtherView ) {
				layer.delete();
			}
		}
		catch ( Exception ex ) {
			ex.printStackTrace();
			_log.log( RapLogLevel.DVLPR_WARNING,
				"DLContainerView.delete: cannot search all DLContainerViews to determine if layer should be deleted: " + ex );
		}
	}

	/**
	 * Indicates if this component is on the screen.
	 * @param isOnScreen true if it is on screen, or false o.w.
	 */
	protected void setIsOnScreen( boolean isOnScreen ) {
		// Unchanged state is a no-op; otherwise every view gets the same state.
		if ( isOnScreen == _isOnScreen )
			return;
		_isOnScreen = isOnScreen;
		for ( DataLayerView dlView : _dataLayerViews ) {
			dlView.setIsOnScreen( isOnScreen );
		}
	}
	
	private boolean isOnScreen() {
		return _isOnScreen;
	}


	/* finds index (zero-based) of the view in question or -1 if not there
	 */
	public int getViewIndex( DataLayerView view ) {
		return _dataLayerViews.indexOf( view );
	}


	/*
	 * moves given view to the given index in the ordered view list.  If index is higher than
	 * the current max index, moves to the end.  If index is -1,
	 * this is invalid.  If view is not in the list, this is invalid.
	 */
	public void moveDataLayerView( int index, DataLayerView view ) {
		if ( view == null ) return;
		if ( index==-1 ) {
			_log.log( RapLogLevel.DVLPR_WARNING, "Cannot DLContainerView.moveDataLayerView() '"
					  + view.getId() + "' to index -1" );
			return;
		}
		
		// The target index is the position after the view is taken out. An index past the end
		// means top, -1 is refused, and other negatives are not checked. For example, [a,b,c] with
		// a moved to 2 gives [b,c,a].
		if ( index >= _dataLayerViews.size() ) {
			index = _dataLayerViews.size() - 1;
		}
		
		int viewIndex = getViewIndex( view );
		if ( viewIndex == -1 ) {
			_log.log( RapLogLevel.DVLPR_WARNING, "Cannot DLContainerView.moveDataLayerView()"
					+ " because view '" + view.getId() + "' is not in DLContainer '"
					  + getId() + "'" );			
			return;
		}
		
		if ( viewIndex == index ) {
			return;
		}
		
		_dataLayerViews.remove(view);
		_dataLayerViews.add( index, view );
		redrawMasterImageAndRepaint(true);
		fireViewsReorganizedEvent( new DLContainerViewEvent( this ) );
	}


	/* moves the given view down to the previous index.  if we're already at zero, this is a no-op.
	 */
	public void moveDataLayerViewDown( DataLayerView view ) {
		if ( view == null ) return;
		
		int viewIndex = _dataLayerViews.indexOf( view );
		if ( viewIndex == -1 ) {
			_log.log( RapLogLevel.DVLPR_WARNING, "Cannot DLContainerView.moveDataLayerViewDown()"
					  + " because the "
					  + " view whose id = " + view.getId()
					  + " and name = " + view.getDisplayName()
					  + " is not in the container whose id = " + getId() );
			return;
		}
		
		// Index 0 is the bottom of the stack, so the view is already lowest.
		if ( viewIndex == 0 ) {
			return;
		}
		
		int newPosition = viewIndex - 1;
		
		_dataLayerViews.remove( view );
		_dataLayerViews.add( newPosition, view );
		redrawMasterImageAndRepaint(true);
		
		fireViewsReorganizedEvent( new DLContainerViewEvent( this ) );
	}


	public void moveDataLayerViewToBottom( DataLayerView view ) {
		if ( view == null ) return;
		
		int viewIndex = _dataLayerViews.indexOf( view );
		if ( viewIndex == -1 ) {
			_log.log( RapLogLevel.DVLPR_WARNING, "Cannot DLContainerView.moveDataLayerViewToBottom()"
					  + " because the "
					  + " view whose id = " + view.getId()
					  + " and name = " + view.getDisplayName()
					  + " is not in the container whose id = " + getId() );
			return;
		}
		
		if ( viewIndex == 0 ) {
			return;
		}
		
		_dataLayerViews.remove( view );
		_dataLayerViews.add( 0, view );
		
		redrawMasterImageAndRepaint(true);
		
		fireViewsReorganizedEvent( new DLContainerViewEvent( this ) );
	}


	public void moveDataLayerViewToTop( DataLayerView view ) {
		if ( view == null ) return;
		
		int viewIndex = _dataLayerViews.indexOf( view );
		if ( viewIndex == -1 ) {
			_log.log( RapLogLevel.DVLPR_WARNING, "Cannot DLContainerView.moveDataLayerViewToTop()"
					  + " because the "
					  + " view whose id = " + view.getId()
					  + " and name = " + view.getDisplayName()
					  + " is not in the container whose id = " + getId() );
			return;
		}
		
		if ( viewIndex == _dataLayerViews.size() - 1 ) {
			return;
		}
		
		_dataLayerViews.remove( view );
		_dataLayerViews.add( _dataLayerViews.size(), view );
		
		redrawMasterImageAndRepaint(true);
		
		fireViewsReorganizedEvent( new DLContainerViewEvent( this ) );
	}


	/* moves the given view up to the next higher index.  If we're already at the top, this is a no-op.
	 */
	public void moveDataLayerViewUp( DataLayerView view ) {
		if ( view == null ) return;
		
		int viewIndex = _dataLayerViews.indexOf( view );
		if ( viewIndex == -1 ) {
			_log.log( RapLogLevel.DVLPR_WARNING, "Cannot DLContainerView.moveDataLayerViewUp()"
					  + " because the "
					  + " view whose id = " + view.getId()
					  + " and name = " + view.getDisplayName()
					  + " is not in the container whose id = " + getId() );
			return;
		}
		
		if ( viewIndex == _dataLayerViews.size() - 1 ) {
			return;
		}
		
		int newPosition = viewIndex + 1;
		
		_dataLayerViews.remove( view );
		_dataLayerViews.add( newPosition, view );
		
		redrawMasterImageAndRepaint(true);
		
		fireViewsReorganizedEvent( new DLContainerViewEvent( this ) );
	}
	
	
	/* moves the given view Below the next visible view.
	 */
	public void moveDLViewBelowNextVisible( DataLayerView view ) {
		if ( view == null ) return;
		
		int viewIndex = _dataLayerViews.indexOf( view );
		if ( viewIndex == -1 ) {
			_log.log( RapLogLevel.DVLPR_WARNING, "Cannot DLContainerView.moveDLViewBelowNextVisible()"
					  + " because the "
					  + " view whose id = " + view.getId()
					  + " and name = " + view.getDisplayName()
					  + " is not in the container whose id = " + getId() );
			return;
		}
		
		if ( viewIndex == 0 ) {
			return;
		}
		
		int newPosition = viewIndex;
		
		//loop through the views z-ordered bottom to top
		for ( int i = viewIndex - 1; i >= 0; i-- ) {
			//if this (i-1)th view is visible,
			//  add the view to be moved at i-1
			if ( _dataLayerViews.get( i ).isVisible() ) {
				newPosition = i;
				break;
			}
		}
		
		//move in positions if newPosition has changed from viewIndex
		if ( newPosition != viewIndex ) {
			_dataLayerViews.remove( view );
			_dataLayerViews.add( newPosition, view );
			
			redrawMasterImageAndRepaint(true);
			
			fireViewsReorganizedEvent( new DLContainerViewEvent( this ) );
		}
	}
	
	
	/* moves the given view above the next visible view.
	 */
	public void moveDLViewAboveNextVisible( DataLayerView view ) {
		if ( view == null ) return;
		
		int viewIndex = _dataLayerViews.indexOf( view );
		if ( viewIndex == -1 ) {
			_log.log( RapLogLevel.DVLPR_WARNING, "Cannot DLContainerView.moveDLViewAboveNextVisible()"
					  + " because the "
					  + " view whose id = " + view.getId()
					  + " and name = " + view.getDisplayName()
					  + " is not in the container whose id = " + getId() );
			return;
		}
		
		if ( viewIndex == _dataLayerViews.size() - 1 ) {
			return;
		}
		
		int newPosition = viewIndex;
		
		//loop through the views z-ordered from fixed index to top
		for ( int i = viewIndex + 1; i < _dataLayerViews.size(); i++ ) {
			//if this ith view is visible,
			//  add the view to be moved at i
			if ( _dataLayerViews.get( i ).isVisible() ) {
				newPosition = i;
				break;
			}
		}
		
		//move in positions if newPosition has changed from viewIndex
		if ( newPosition != viewIndex ) {
			_dataLayerViews.remove( view );
			_dataLayerViews.add( newPosition, view );
			
			redrawMasterImageAndRepaint(true);
			
			fireViewsReorganizedEvent( new DLContainerViewEvent( this ) );
		}
	}
	
	/* Moves the given group to the given index.  If the index is higher than the current max index, moves to the end.
	 * If index is -1, this is invalid.  If group is not in the list, this is invalid.
	 */
	public void moveDataLayerViewGroup( int index, DataLayerViewGroup group ) {
		if ( group == null ) return;
		
		if ( index==-1 ) {
			_log.log( RapLogLevel.DVLPR_WARNING, "Cannot DLContainerView.moveDataLayerViewGroup() '"
					+ group.getId() + "' to index -1" );
			return;
		}
		
		if ( index >= _dlViewGroups.size() ) {
			index = _dlViewGroups.size() - 1;
		}
		
		int groupIndex = getGroupIndex( group );
		if ( groupIndex == -1 ) {
			_log.log( RapLogLevel.DVLPR_WARNING, "Cannot DLContainerView.moveDataLayerViewGroup()"
					+ " because group '" + group.getId() + "' is not in DLContainerView '"
				    + getId() + "'" );
			return;
		}
		
		if ( groupIndex == index ) {
			return;
		}
		
		// Group order does not affect drawing, so no redraw follows, only an event.
		_dlViewGroups.remove( group );
		_dlViewGroups.add( index, group );

		fireGroupsReorganizedEvent( new DLContainerViewEvent( this ) );
	}

	/**
	 * Clear all lists and add in ToolTipInfos from all DataLayerViews 
	 * Only add ToolTipInfos whose Shapes or enclosed point is in the screen.
	 */
	private void loadToolTipInfosFromLayers() {
		clearToolTipInfos();
		// x and y live outside the loop so the out-of-range handler can report the offending
		// point.
		int x = 0;
		int y = 0;
		for ( DataLayerView thisView : _dataLayerViews ) {
			Collection theseMouseListeners = thisView.getToolTipInfos();
			for ( Object theseMouseListener : theseMouseListeners ) {
				try {
					ToolTipInfo poiML = ( ToolTipInfo )theseMouseListener;
					Shape toolTipShape = poiML.getPOIShape();
					// Tooltips with a shape go into a flat list if the shape meets the panel.
					// Point tooltips are bucketed by integer pixel, so lookups only scan nearby
					// cells.
					if ( toolTipShape != null ) {
						if ( toolTipShape.intersects( 0, 0, this.getWidth(), this.getHeight() ) ) {
							_toolTipInfosShapes.add( poiML );
						}
					}
					else {
						Point2D.Double screenPt =
							new Point2D.Double( poiML.getPOIScreenPoint().getX(),
												poiML.getPOIScreenPoint().getY() );
						if ( getViewSpaceCoordinator().isOnScreen( screenPt ) ) {
							x = ( int )screenPt.getX();
							y = ( int )screenPt.getY();
							// Points past the panel or the grid are dropped here instead of
							// raising an out-of-range error.
							if ( x <= this.getWidth() && y <= this.getHeight() &&
								 x < _toolTipInfoLists.length && y < _toolTipInfoLists[x].length ) {
								if ( _toolTipInfoLists[x][y] == null ) {
									_toolTipInfoLists[x][y] = new ArrayList<ToolTipInfo>();
								}
								_toolTipInfoLists[x][y].add( poiML );
							}
						}
					}
				}
				catch ( ClassCastException cce ) {
					_log.log( RapLogLevel.DVLPR_WARNING, getId() + ": A non-ToolTipInfo instance was returned within the DataLayerView.getToolTipInfos() list from the DataLayerView showing layer: " + thisView.getDataLayer().getDisplayName() );
					LoggerUtils.logStackTrace( _log, cce );
				}
				catch ( ArrayIndexOutOfBoundsException e ) {
					_log.log( RapLogLevel.DVLPR_WARNING, getId() + ": A ToolTipInfo was returned with invalid screen x and y from DataLayerView.getToolTipInfos() from the DataLayerView showing layer: " + thisView.getDataLayer().getDisplayName() + ". The  x = " + x + " y = " + y + " are invalid since max x = " + _toolTipInfoLists.length + " and max y = " + _toolTipInfoLists[0].length + " and the panel's width = " + this.getWidth() +  " height = " + this.getHeight() );
					LoggerUtils.logStackTrace( _log, e );
				}
			}
		}
	}


//*************************************
//  PROTECTED METHODS
//*************************************
	public void optionChanged( DataLayerViewEvent event ) {
	}
	
    protected void paintComponent( Graphics g ) {
		super.paintComponent( g );
		_currentState.paintComponent( g );
		// Tooltips are painted after the state's image so they lie above it. The animating state
		// never shows them.
		if( _currentState.shouldPaintToolTips() ) {
			paintToolTips( g );
		}
    }

	/**
	 * Paints the post renderers. The decorators get the originating DLContainerView
	 * so that they can manage their behavior according to changes in the pan/zoom conditions.
	 */
	public void paintPostRenderers( Graphics g ) {
		for ( Iterator decorIter = _postRenderers.iterator(); decorIter.hasNext(); ) {
			DLContainerViewPostRenderer postRenderer = ( DLContainerViewPostRenderer ) decorIter.next();
			postRenderer.render( this, g );
		}
	}

	protected void paintToolTips( Graphics g ) {
		if ( _currentToolTipInfoList != null ) {
			if ( _toolTipRenderStrategy == null ) {
				_log.log( RapLogLevel.DVLPR_WARNING, getId() + ": Could not render tooltips in DLContainerView because toolTipRenderStrategy is null." );
			}
			_toolTipRenderStrategy.render( _currentToolTipInfoList, g, this.getSize() );
		}
	}

	/** Set this container and its components to the previous zoom. */
	public void previousZoom() {
		// Listeners are muted during the zoom, the zoom controller is synced, and only then is one
		// notification sent. Listeners therefore never see a new viewport with stale zooms. The
		// other zoom methods follow the same order.
		ViewSpaceCoordinator vsc = getViewSpaceCoordinator();
		if ( vsc != null ) {
			vsc.disableNotifyListeners();
			vsc.previousZoom();
			vsc.enableNotifyListeners();
			syncZoomControllerToVSCCurrentViewport( vsc );
			vsc.notifySpaceCoordinatorListeners();
		}
	}

	/** Set this container/screen and its components to the next zoom. */
	public void nextZoom() {
		ViewSpaceCoordinator vsc = getViewSpaceCoordinator();
		if ( vsc != null ) {
			vsc.disableNotifyListeners();
			vsc.nextZoom();
			vsc.enableNotifyListeners();
			syncZoomControllerToVSCCurrentViewport( vsc );
			vsc.notifySpaceCoordinatorListeners();
		}
	}

	protected void redrawMasterImageAndRepaint( boolean reloadToolTipInfos ) {
		// Nothing is drawn while redraw is suppressed or the panel is off screen. The next redraw
		// after that rebuilds everything.
		if ( ! isIgnoreRedraw() && isOnScreen() ) {
			// Brings the component back to the image size if something else resized it.
			if ( ! getSize().equals( _imageSize ) ) {
				safelySetSize( _imageSize.width, _imageSize.height );
			}
			BufferedImage image = drawImage();
			setMasterImage( image );
			if ( reloadToolTipInfos ) {
				loadToolTipInfosFromLayers();
			}
			revalidate();
			repaint();
		}
	}
	
	/**
	 * Removes the DataLayerView from the list of DataLayerViews in this DLContainer.
	 * @param view the DataLayerView to remove.
	 */
	public void removeDataLayerView( DataLayerView view ) {
		List<DataLayerView> views = new ArrayList<DataLayerView>();
		views.add( view );
		removeDataLayerViews( views );
	}
	
	/**
	 * Removes the DataLayerViews from the list of DataLayerViews in this DLContainer.
	 * @param views the List of DataLayerViews to remove.
	 */
	public void removeDataLayerViews( List< DataLayerView > views ) {
		if ( views.isEmpty() )
			return;
		
		int newWidth  = _imageSize.width;
		int newHeight = _imageSize.height;
		List< DataLayerView > removedViews = new ArrayList< DataLayerView >();
		for ( DataLayerView thisView : views ) {
			// Listeners are detached even from views that are not in this container.
			thisView.removeDataLayerViewListener( this );
			thisView.removeDeleteableListener( this );
			boolean removed = _dataLayerViews.remove( thisView );
			
			if ( !removed )
				continue;
			
			removedViews.add( thisView );
			// Only visible views took up space in horizontal or vertical layout, so only they
			// shrink the image. For example, 800 wide minus a visible 200-wide view gives 600.
			if ( thisView.isVisible() ) {
				if ( _layoutType == HORIZONTAL_LAYOUT_TYPE ){
					newWidth -= thisView.getSize().width;
				}
				else if ( _layoutType == VERTICAL_LAYOUT_TYPE ){
					newHeight -= thisView.getSize().height;
				}
			}
		}
		
		// resize if necessary
		if ( newWidth != _imageSize.width || newHeight != _imageSize.height ) {
			safelySetSize( newWidth, newHeight );
		}
		
		// One redraw covers the whole batch; removal events are fired after it.
		if ( !removedViews.isEmpty() ) {
			redrawMasterImageAndRepaint(true);
			
			for ( DataLayerView removedView : removedViews ) {
				fireDLViewRemovedEvent( new DLContainerViewEvent( this, removedView ) );
			}
		}
	}
	
	/**
	 * Removes all DataLayerViews from the List of dataLayerViews
	 */
	public void removeAllDataLayerViews() {
		_dataLayerViews.clear();
		// Non-overlay sizes come only from the views, so with none left the image collapses to
		// 0x0.
		if ( _layoutType != OVERLAY_LAYOUT_TYPE )
			safelySetSize(0,0);
		redrawMasterImageAndRepaint(false);
	}
	
	/**
	 * Removes the given postRenderer from the list of postRenderers.
	 * 
	 * @param postRenderer the postRenderer to remove from the list
	 * @return returns true if the postRenderer was removed from the list.
	 */
	public boolean removePostRenderer( DLContainerViewPostRenderer postRenderer ) {
		return _postRenderers.remove( postRenderer );
	}

	/**
	 * @return True if the view should not allow zooming over white space.  default == false. */
	public boolean restrictZoom() {
		return _restrictZoom;
	}

	public void resolveXMLObjectRefs( Element element, Map bucket )
		throws Exception
	{
		//business as usual
		edu.lorvalix.rap.jade.appcore.JadeXMLUtils.resolveXMLObjectRefs( element, bucket );

		
		Attribute minRestackFreqMsAttr = element.getAttribute( MIN_RESTACK_FREQUENCY_ATTR );
		if ( minRestackFreqMsAttr != null ) {
			_minRestackFrequencyMs = minRestackFreqMsAttr.getIntValue();
		}
		else {
			JadeAttribute globalAttr = (JadeAttribute)bucket.get( GLOBAL_MIN_RESTACK_FREQUENCY_KEY );
			if ( globalAttr != null ) {
				String globalMinRestackFrequencyMs = globalAttr.getValue();
				_minRestackFrequencyMs = Integer.parseInt( globalMinRestackFrequencyMs );
			}
		}
		
		Attribute animatingAttr = element.getAttribute( ANIMATING_ATTRIBUTE );
		// Absent or true means animate with the JAM's time animator; only an explicit false turns
		// animation off.
		if ( animatingAttr != null && ! animatingAttr.getBooleanValue() ) {
			setAnimationController( null );
		}
		else {
			JAM jam = JAMLocator.getJAMLocator().getJAM( getJAMId() );
			setAnimationController( jam.getTimeAnimator() );
		}
		
		//set to the default layout
		setLayoutType( OVERLAY_LAYOUT_TYPE );
		
		//then update based on attributes
		Attribute layoutAttr = element.getAttribute( LAYOUT_TYPE_ATTRIBUTE );
		if ( layoutAttr != null ) {
			setLayoutType( layoutAttr.getValue() );
		}
		
		DataLayerViewFactory viewFactory = ( DataLayerViewFactory ) ReferencedObjectUtils.resolveReferencedObject( element, "DataLayerViewFactory", bucket );
		if ( null != viewFactory )
			_dlViewFactory = viewFactory;
	
		DataLayerRendererFactory rendFactory = ( DataLayerRendererFactory ) ReferencedObjectUtils.resolveReferencedObject( element, "DataLayerRendererFactory", bucket );
		if ( null != rendFactory )
			_dlRendererFactory = rendFactory;
		
		// must do this BEFORE adding the layers
		ViewSpaceCoordinator vsc = ( ViewSpaceCoordinator ) ReferencedObjectUtils.resolveReferencedObject( element, VIEW_SPACE_COORDINATOR_ATTRIBUTE, bucket );
		if ( null != vsc )
			setViewSpaceCoordinator( vsc );
		else if ( element.getAttribute( VIEW_SPACE_COORDINATOR_ATTRIBUTE ) != null )//if this is there but not in the bucket, alert user.
			_log.log( RapLogLevel.DVLPR_WARNING, "Could not find ViewSpaceCoordinator referenced in element: " + getId() );
		
		//get the DataLayerViews from the XML file and add them to this DLCV
		Attribute dlViewIdAttrib = null;
		// Views declared in XML are added before setDLContainer, which therefore creates views
		// only for layers still without one.
		List<Element> views = element.getChildren( "DataLayerView" );
		for( Element dlViewElmt : views ) {
				dlViewIdAttrib = JadeXMLUtils.getReqdAttribute( dlViewElmt, "id" );
				DataLayerView dlView = ( DataLayerView )JadeXMLUtils.getObjectOfClass( dlViewIdAttrib, bucket, DataLayerView.class, element );
				addDataLayerView( dlView );
		}
		
		// Default color scales and alphas are read before setDLContainer, because
		// createDataLayerView applies them to the views it creates.
		List<Element> colorScaleDefaultElems = element.getChildren( DEFAULT_COLOR_SCALE_ELEMENT );
		for ( Element colorScaleDefaultElem : colorScaleDefaultElems ) {
			Attribute layerIdAttr = JadeXMLUtils.getReqdAttribute( colorScaleDefaultElem, LAYER_ID_ATTRIBUTE );
			// An entry whose layerId is not in the bucket is logged and skipped, not treated as an
			// error.
			if( bucket.get( layerIdAttr.getValue() ) == null )
			{
				_log.log( RapLogLevel.METHOD_BOUNDARY, "The "+ DEFAULT_COLOR_SCALE_ELEMENT + " element  for the "+ getXMLElementName() + " has a " + LAYER_ID_ATTRIBUTE  + " attribute '" + layerIdAttr.getValue() + "' that does not match any of the ids for the data layers." );
				continue;
			}

			Attribute colorScaleIdAttr = JadeXMLUtils.getReqdAttribute( colorScaleDefaultElem, COLOR_SCALE_ID_ATTRIBUTE );
			JadeXMLUtils.getObjectOfClass( colorScaleIdAttr, bucket, ColorScale.class, element );
			addDefaultColorScale( layerIdAttr.getValue(), colorScaleIdAttr.getValue() );
		}

		List<Element> alphaDefaultElems = element.getChildren( DEFAULT_ALPHA_ELEMENT );
		for ( Element alphaDefaultElem : alphaDefaultElems ) {
			Attribute alphaAttr = JadeXMLUtils.getReqdAttribute( alphaDefaultElem, ALPHA_ATTRIBUTE );
			Double alpha = null;
			try {
				alpha =  new Double( alphaAttr.getValue() );
				// Alpha must lie in 0..1; anything else, or a non-number, fails the whole load
				// with InvalidXMLException.
				if ( alpha.floatValue() < 0 || alpha.floatValue() > 1 ) {
					throw new Exception ( "Must be between 0.0f and 1.0f" );
				}
			}
			catch ( Exception e ) {
				throw new InvalidXMLException( "Could not create alpha for the " +  element.getName() +  " element id = " + getId() + ". Make sure that the "
						+ ALPHA_ATTRIBUTE + " attribute is a float between 0.0f and 1.0f" );
			}
			
			DataLayer layer = ( DataLayer ) ReferencedObjectUtils.resolveReferencedObject( alphaDefaultElem, LAYER_ID_ATTRIBUTE, bucket );
			if ( null != layer )
				_defaultAlphas.put( layer, alpha );
			else 
				_log.log( RapLogLevel.DVLPR_WARNING, "DLContainerView.resolveXMLObjectRefs: no DataLayer found for alpha " + alpha );
		}
		
		List<Element> postRendererElements = element.getChildren( "PostRenderer" );
		for ( Element curElement : postRendererElements ) {
			DLContainerViewPostRenderer postRenderer = ( DLContainerViewPostRenderer ) edu.lorvalix.rap.jade.appcore.JadeXMLUtils.getObjectOfClass( curElement, bucket, DLContainerViewPostRenderer.class, element );
			addPostRenderer( postRenderer );
		}
		
		String allowPanning = element.getAttributeValue( ALLOW_PANNING_ATTRIB );
		if( null != allowPanning )
			_allowPanning = Boolean.valueOf( allowPanning ).booleanValue();
		
		String restrictZoom = element.getAttributeValue( RESTRICT_ZOOM_ATTRIB );
		if( null != restrictZoom )
			_restrictZoom = Boolean.valueOf( restrictZoom ).booleanValue();
		
		ToolTipInfoSearchStrategy searchStrat = (ToolTipInfoSearchStrategy)
			ReferencedObjectUtils.resolveReferencedObject(
				element, "ToolTipInfoSearchStrategy", bucket );
		if ( null != searchStrat )
			this.setToolTipSearchStrategy( searchStrat );
		ToolTipInfoRenderStrategy renderStrat = (ToolTipInfoRenderStrategy)
			ReferencedObjectUtils.resolveReferencedObject(
				element, "ToolTipInfoRenderStrategy", bucket );
		if ( null != renderStrat )
			this.setToolTipRenderStrategy( renderStrat );

		// now add the layers from sibling DLContainer element
		DLContainer dlCont = ( DLContainer ) ReferencedObjectUtils.resolveReferencedObject( element, CONTID_ATTRIBUTE, bucket );
		// The container comes from the dlContainerId attribute if present, otherwise from a
		// required DLContainer child element.
		if ( null == dlCont ) {
			Element dlcElmt = edu.lorvalix.rap.jade.appcore.JadeXMLUtils.getReqdChildElement( element, "DLContainer" );
			dlCont = (DLContainer) bucket.get( edu.lorvalix.rap.jade.appcore.JadeXMLUtils.getReqdAttribute( dlcElmt, "id" ).getValue() );
		}
		if ( null == dlCont )
			throw new InvalidXMLException( "No DLContainer available for DLContainerView " + getId() );
		setDLContainer( dlCont );
		
		//get the order for the DataLayerViews
		Element dlViewOrderElmt = element.getChild( DLVIEW_ORDER_ELEMENT );
		if ( dlViewOrderElmt != null ) {
			String viewIdList = dlViewOrderElmt.getText().trim();
			if ( viewIdList != null && viewIdList.length() > 0 ) {
				_orderedViewIds  = viewIdList.split( "," );
				resolveViewOrder( _orderedViewIds );
			}
		}
		
		// the background color
		Attribute bgColorAttr = element.getAttribute( BG_COLOR_ATTR );
		if ( bgColorAttr != null ) {
			String bgColorStr = bgColorAttr.getValue();
			Color color = ColorConfigSetting.getColorForString( bgColorStr );
			setBackground( color );
		}

		// start off screen until the parent window reports otherwise
		setIsOnScreen( false );
	}
	
	public void sortByViewOrder() {
		try {
			if ( _orderedViewIds != null )
				resolveViewOrder( _orderedViewIds );
		}
		catch ( InvalidXMLException e ) {
			LoggerUtils.logStackTrace( _log , e );
		}
	}

	/**
	 * Ids listed in the order element are moved to the top of the stack. The first listed id ends
	 * up topmost, and views not listed keep their relative order below them. For example, views
	 * [a, x, b, y] with order "x,y" become [a, b, y, x].
	 */
	protected void resolveViewOrder ( String[] orderedViewIds ) throws InvalidXMLException {
		
		//put the list in order
		List<String> orderedViewIdList = new ArrayList<String>();
		JAM jam = null;
		try {
			jam = JAMLocator.getJAMLocator().getJAM( getJAMId() );
		}
		catch ( Exception e ) {
			LoggerUtils.logStackTrace( _log, e );
		}
		for ( String vId : orderedViewIds ) {
			String trimmed = vId.trim();
			//if the id is in the bucket then add it 
			//to the list (to prevent NPE issues.  
			Object view = jam.get( trimmed );
			// Ids that do not resolve in the JAM are skipped silently. An id that resolves to
			// something other than a DataLayerView aborts with InvalidXMLException.
			if (view != null) {
				if ( !(  view instanceof DataLayerView ) )
					throw new InvalidXMLException( "Object with id " + trimmed + " is not a DataLayerView" );
				orderedViewIdList.add( trimmed );
			}
		}
		
		//for the view in the order, check to see if it is in the seq
		Map<Integer,DataLayerView> orderedViewMap = new HashMap< Integer,DataLayerView >();
		DataLayerView thisView = null;
		for ( DataLayerView _dataLayerView : _dataLayerViews ) {
			thisView = _dataLayerView;
			int orderIndex = orderedViewIdList.indexOf( thisView.getId() );
			if ( orderIndex != -1 )
				orderedViewMap.put( orderIndex, thisView );
		}
		
		Integer orderIndex = null;
		int viewCnt = 0;
		for ( int i = 0; i < orderedViewIdList.size(); i++ ) {
			orderIndex = i;
			DataLayerView orderedView = orderedViewMap.get( orderIndex );
			if ( orderedView != null ) {
				_dataLayerViews.remove( orderedView );
				// Each placed view is inserted below the ones already placed, which keeps the
				// listed order top-down.
				_dataLayerViews.add( _dataLayerViews.size() - viewCnt, orderedView );
				viewCnt++;
			}
		}
	}


	/*
	 *  @param  bucket  used to find referenced items or register ids for
	 *          new data
	 *  @return Element return null to omit this from the saved XML
	 *          document
	 */
	public Element toXML( Map bucket ) {
		Element element =  edu.lorvalix.rap.jade.appcore.JadeXMLUtils.toXML
		(
			this,
			getXMLElementName(),
			getClass().getName(),
			getId(),
			getJAMId()
		);
		
		if ( null == element )
			return null;

		for ( DLContainerViewPostRenderer postRenderer : _postRenderers ) {
			if(postRenderer instanceof JadeXMLizable){
				Element postRendElem = ( (JadeXMLizable)postRenderer ).toXML( bucket );
				if( postRendElem == null ) continue;
				element.addContent( postRendElem );
			}
		}

		
		// save min restack freq
		element.setAttribute( MIN_RESTACK_FREQUENCY_ATTR, _minRestackFrequencyMs + "" );
		
		//animating attribute
		boolean hasAnimController = _animController != null;
		element.setAttribute( ANIMATING_ATTRIBUTE, Boolean.toString( hasAnimController ) );
		
		if ( null != _dlRendererFactory )
			element = edu.lorvalix.rap.jade.appcore.JadeXMLUtils.setAttributeOrContent( element, _dlRendererFactory, "DataLayerRendererFactory", getJAMId() );
			
		if ( null != getViewSpaceCoordinator() )
			element = edu.lorvalix.rap.jade.appcore.JadeXMLUtils.setAttributeOrContent( element, getViewSpaceCoordinator(), VIEW_SPACE_COORDINATOR_ATTRIBUTE, getJAMId() );
		
		// The container is always written, unlike the renderer factory and coordinator, which are
		// written only when set.
		element = edu.lorvalix.rap.jade.appcore.JadeXMLUtils.setAttributeOrContent( element, getDLContainer(), CONTID_ATTRIBUTE, getJAMId() );

		element = edu.lorvalix.rap.jade.appcore.JadeXMLUtils.setAttributeOrContent( element, getToolTipInfoSearchStrategy(), getToolTipInfoSearchStrategy().getXMLElementName(), getJAMId() );
		element = edu.lorvalix.rap.jade.appcore.JadeXMLUtils.setAttributeOrContent( element, getToolTipInfoRenderStrategy(), getToolTipInfoRenderStrategy().getXMLElementName(), getJAMId() );

		Dimension dim = this.getSize();
		
		//adds the height/width tags.  these can be arbitrary, but should not be null. otherwise NPEs.
		element.setAttribute( WIDTH_ATTRIBUTE, Integer.toString( _klugeWidth) );
		element.setAttribute( HEIGHT_ATTRIBUTE, Integer.toString( (int) dim.getHeight() ) );
		
		element.setAttribute( ALLOW_PANNING_ATTRIB, Boolean.toString( allowsPanning() ) );
		
		element.setAttribute( RESTRICT_ZOOM_ATTRIB, Boolean.toString( restrictZoom() ) );
		
		//set the layout
		element.setAttribute( LAYOUT_TYPE_ATTRIBUTE, _layoutType );
		
		List< DataLayerView > dataLayerViews = getDataLayerViews();
		for ( DataLayerView dataLayerView : dataLayerViews ) {
			Element dlvElement = dataLayerView.toXML( bucket );
			if ( null == dlvElement )
				continue;
			element.addContent( dlvElement );
		}

		for ( Map.Entry curEntry : _defaultColorScales.entrySet() ) {
			String dataLayerId = ( String )curEntry.getKey();
			String colorScaleId = ( String )curEntry.getValue();
			// Entries with a blank layer id or color scale id are not saved.
			if ( dataLayerId != null && ( ! dataLayerId.trim().equals("") ) &&
				 colorScaleId != null && ( ! colorScaleId.trim().equals("") ))
			{
				Element defaultCSElmt = new Element ( DEFAULT_COLOR_SCALE_ELEMENT );
				defaultCSElmt.setAttribute( LAYER_ID_ATTRIBUTE, dataLayerId );
				defaultCSElmt.setAttribute( COLOR_SCALE_ID_ATTRIBUTE, colorScaleId );
				element.addContent( defaultCSElmt );
			}
		}
		
		for ( Map.Entry<DataLayer,Double> curEntry : _defaultAlphas.entrySet() ) {
			DataLayer dl = curEntry.getKey();
			Double alpha = curEntry.getValue();
			Element defaultAlphaElmt = new Element ( DEFAULT_ALPHA_ELEMENT );
			defaultAlphaElmt = edu.lorvalix.rap.jade.appcore.JadeXMLUtils.setAttributeOrContent( defaultAlphaElmt, dl, LAYER_ID_ATTRIBUTE, getJAMId() );
			defaultAlphaElmt.setAttribute( ALPHA_ATTRIBUTE, alpha.toString() );
			element.addContent( defaultAlphaElmt );
		}

		Color bgColor = getBackground();
		// Saved as "r,g,b"; alpha is not kept.
		String colorStr = bgColor.getRed() + "," + bgColor.getGreen() + "," + bgColor.getBlue();
		element.setAttribute( BG_COLOR_ATTR, colorStr );

		return element;
	}

	/**
	 * Sets all DataLayerViews in the list to the given visibility.
	 * will fire a dataLayerViewImageChanged event.
	 * 
	 * @param visible the boolean to set the visiblity for all DataLayerViews on this Container.
	 */
	public void setAllViewsVisible( boolean visible ) {
		for ( DataLayerView view : _dataLayerViews ) {
			view.setVisible( visible );
		}
	}
	
	/**
	 * Hooks up the container and creates views for its layers.
	 */
	public void setDLContainer( DLContainer container ) {
		// Null and the current container are ignored, so calling this again with the same
		// container does not rebuild views.
		if ( container == null || _dataLayerContainer == container ) {
			return;
		}
		if ( _dataLayerContainer != null ) {
			_dataLayerContainer.removeDLContainerListener( this );
		}
		_dataLayerContainer = container;
		_dataLayerContainer.addDLContainerListener( this );
		// The zoom controller drives only the current container.
		_zoomController.removeAllTargets();
		_zoomController.addTarget( _dataLayerContainer );

		// Redraw is suppressed while views are created, so each addDataLayerView does not redraw
		// the full image. A single redraw follows at the end.
		setIgnoreRedraw( true );
		List< DataLayer > layers = container.getDataLayers();
		for ( DataLayer layer : layers ) {
			// Layers that already have a view, for example from DataLayerView elements in XML, are
			// not given a second one.
			if ( getDataLayerViews( layer ).isEmpty() ) {
				DataLayerView view = createDataLayerView( layer );
				addDataLayerView( view );
			}
		}
		
		// make sure all views are drawing
		DataLayerView thisView = null;
		for ( DataLayerView _dataLayerView : _dataLayerViews ) {
			thisView = _dataLayerView;
			if ( thisView.isRedrawEnabled() )
				continue;
			// Views left with redraw disabled are switched on and redrawn, so every layer has a
			// current image before the master image is built.
			thisView.setRedraw( true ); 
			thisView.redraw();
		}

		// Causes the layer's images to be created. This is not a call to actually draw the
		// image onto the screen.
		_dataLayerContainer.acceptVisitor( new ChangeImageSizeVisitor( _imageSize.width, _imageSize.height ) );
		setIgnoreRedraw( false );
		redrawMasterImageAndRepaint(true);
		
		System.gc();
	}


	/**
	 * Sets the id; a null id becomes the empty string.
	 *
	 * @param  id  The new Id value
	 */
	public void setId( String id ) {
		// A null id is stored as the empty string.
		if ( id == null ) {
			_id = "";
		}
		else {
			_id = id;
		}
	}



	/**
	 * Determines whether the component should ignore redraw requests.
	 *
	 * @param  ignoreRedraw  Turn painting off and on with "true" and "false" respectively.
	 */
	public void setIgnoreRedraw( boolean ignoreRedraw ) {
		_ignoreRedraw = ignoreRedraw;
	}

	public void setJAMId( String id ) {
		_jamId = id;
		try {
			// Registers with the JAM's state and cursor managers; a failure is only logged.
			JAM jam = JAMLocator.getJAMLocator().getJAM( id );
			jam.getStateManager().addManagedComponent( this );
			jam.getCursorManager().addManagedComponent( this );
		}
		catch ( Exception e ) {
			LoggerUtils.logStackTrace( _log, e );
		}
	}


	/**
	 * If the buffered image passed in is not null then it becomes the new
	 * image for this object. If image is null nothing happens.
	 *
	 * @param  image  The new image value
	 */
	private void setMasterImage( BufferedImage image ) {
		if ( image == null ) {
			return;
		}
		_masterImage = image;
	}


	/**
	 * @param state the new state of this DLCV
	 */
	private void setState( DLCVState state ) {
		if ( state == null ) {
			_log.severe( getId() + ": The DLContainerView.setState) method recieved a null state!!!" );
			return;
		}
		_currentState = state;
	}

	public void setAnimationController( AnimationController tac ) {
		// Only the old state stops listening; the new AnimatingState registers itself in its
		// constructor.
		if ( _animController != null ) {
			_animController.removeAnimationControllerListener( _animState );
		}
		if ( tac == null )
			_animState = null;
		else
			_animState = new AnimatingState( tac );
		_animController = tac;
	}

	/**
	 * Set whether tooltips should appear when the mouse hovers over points of interest on the DataLayerView.
	 */
	public void setToolTipsEnabled ( boolean b ) { _tooltipsEnabled = b; }


	/**
	 * Sets the ToolTipInfoSearchStrategy that this DLContainerView should use.
	 */
	public void setToolTipSearchStrategy( ToolTipInfoSearchStrategy strategy ) {
		if ( strategy == null ) {
			throw new NullPointerException( "Cannot set null ToolTipInfoSearchStrategy on "
											+ "DLContainerView.setToolTipSearchStrategy()." );
		}
		_toolTipSearchStrategy = strategy;
	}
	
	public ToolTipInfoSearchStrategy getToolTipInfoSearchStrategy() {
		return _toolTipSearchStrategy;
	}

	/**
	 * Sets the ToolTipInfoRenderStrategy that this DLContainerView should use.
	 */
	public void setToolTipRenderStrategy( ToolTipInfoRenderStrategy strategy ) {
		if ( strategy == null ) {
			throw new NullPointerException( "Cannot set null ToolTipInfoRenderStrategy on "
											+ "DLContainerView.setToolTipRenderStrategy()." );
		}
		_toolTipRenderStrategy = strategy;
	}

	public ToolTipInfoRenderStrategy getToolTipInfoRenderStrategy() {
		return _toolTipRenderStrategy;
	}

	/**
	 * Sets the ViewSpaceCoordinator.
	 *
	 * @param  coord  The new viewSpaceCoordinator value
	 */
	public void setViewSpaceCoordinator( ViewSpaceCoordinator coord ) {
		if ( _viewCoordinator != null ) {
			_viewCoordinator.removeSpaceCoordinatorListener( this );
		}
		if ( coord == null ) {
			_log.log( RapLogLevel.DVLPR_WARNING,
				getId() + ": Cannot set a null ViewSpaceCoordinator in setViewSpaceCoordinator() " );
			return;
		}
		_viewCoordinator = coord;
		_viewCoordinator.addSpaceCoordinatorListener( this );
		setIgnoreRedraw( true );
		// The new coordinator is sized to the panel before views use it. Redraw is suppressed
		// until the zoom controller is synced.
		_viewCoordinator.resize( getWidth(), getHeight() );
		for ( DataLayerView view : getDataLayerViews() ) {
			view.setViewSpaceCoordinator( _viewCoordinator );
		}
		syncZoomControllerToVSCCurrentViewport( getViewSpaceCoordinator() );
		setIgnoreRedraw( false );
		redrawMasterImageAndRepaint(true);
	}

	/**
	 *  Synchronizes ZoomController to VSC current viewport.
	 *
	 *@param  vsc            ViewSpaceCoordinator.
	 */
	private void syncZoomControllerToVSCCurrentViewport( ViewSpaceCoordinator vsc ) {
		if ( vsc == null ) {
			return;
		}
		//for geopoly
		OrientedLonLatArea poly = vsc.getViewportAreaInWorldCoords( 16 );
		Space viewSpace = vsc.getCurrentViewportSpace();
		List corners = new ArrayList();
		corners.add( new Point2D.Double( viewSpace.getOrigin().x, viewSpace.getOrigin().y + viewSpace.getYExtent() ) );
		corners.add( new Point2D.Double( viewSpace.getOrigin().x + viewSpace.getXExtent(), viewSpace.getOrigin().y + viewSpace.getYExtent() ) );
		corners.add( new Point2D.Double( viewSpace.getOrigin().x + viewSpace.getXExtent(), viewSpace.getOrigin().y ) );
		corners.add( new Point2D.Double( viewSpace.getOrigin().x, viewSpace.getOrigin().y ) );
		ProjectedRect viewRect = new ProjectedRect( corners );
		
		//calculate an expanded viewport rectangle that contains the geopoly perimeter points.  Corner points don't
		//always contain it because of projection issues
		OrientedLonLatArea viewPoly = vsc.getViewportAreaInWorldCoords( 16 );
		Xform xform = XformFactory.getInstance().createXform(
      vsc,
      new XformSpaceSpan( edu.lorvalix.rap.jade.xform.SpaceType.WORLD, edu.lorvalix.rap.jade.xform.SpaceType.VIEW )
    );
		List<GeoLocation> perim = viewPoly.getPerimeter();
		// NaN marks "no point seen yet", so the first transformed perimeter point sets all four
		// bounds.
		double minViewX = Double.NaN;
		double minViewY = Double.NaN;
		double maxViewX = Double.NaN;
		double maxViewY = Double.NaN;
		for ( GeoLocation pt : perim ) {
			double lon = pt.getLongitude();
			double lat = pt.getLatitude();
			Point2D.Double viewPt = xform.xform( new Point2D.Double( lon, lat ), new Point2D.Double() );
			if ( Double.isNaN( minViewX ) || viewPt.getX() < minViewX )
				minViewX = viewPt.getX();
			if ( Double.isNaN( minViewY ) || viewPt.getY() < minViewY )
				minViewY = viewPt.getY();
			if ( Double.isNaN( maxViewX ) || viewPt.getX() > maxViewX )
				maxViewX = viewPt.getX();
			if ( Double.isNaN( maxViewY ) || viewPt.getY() > maxViewY )
				maxViewY = viewPt.getY();
		}
		// The corners of the world bounding box are folded in as well, so the rectangle covers
		// both the perimeter and the box after projection.
		Rectangle2D.Double viewPolyWorldBounds = viewPoly.getBounds();
		Point2D.Double viewPolyWorldMin = new Point2D.Double( viewPolyWorldBounds.getMinX(), viewPolyWorldBounds.getMinY() );
		Point2D.Double viewPolyWorldMax = new Point2D.Double( viewPolyWorldBounds.getMaxX(), viewPolyWorldBounds.getMaxY() );
		Point2D.Double viewPolyViewMin = xform.xform( viewPolyWorldMin, new Point2D.Double() );
		Point2D.Double viewPolyViewMax = xform.xform( viewPolyWorldMax, new Point2D.Double() );
		if ( viewPolyViewMin.getX() < minViewX )
			minViewX = viewPolyViewMin.getX();
		if ( viewPolyViewMin.getY() < minViewY )
			minViewY = viewPolyViewMin.getY();
		if ( viewPolyViewMax.getX() > maxViewX )
			maxViewX = viewPolyViewMax.getX();
		if ( viewPolyViewMax.getY() > maxViewY )
			maxViewY = viewPolyViewMax.getY();
		List corners2 = new ArrayList();
		corners2.add( new Point2D.Double( minViewX, minViewY ) );
		corners2.add( new Point2D.Double( minViewX, maxViewY ) );
		corners2.add( new Point2D.Double( maxViewX, maxViewY ) );
		corners2.add( new Point2D.Double( maxViewX, minViewY ) );
		ProjectedRect expandedViewRect = new ProjectedRect( corners2 );
		
		// don't want the views to be drawn while there is a bunch of updating going on.
		disableRedrawOfViews();
		
		if ( getDLContainer() != null ) {
			getDLContainer().acceptVisitor(
			new ChangeImageSizeVisitor( _imageSize.width, _imageSize.height ) );
		}
		
		// if the view contains exactly one pole, replace the zoom polygon by a full-longitude band
		// that stops just short of that pole
		boolean viewContainsNorthPole = VscUtil.isPointInsidePolyInViewCoords(poly, new Point2D.Double(0,90), xform);
		boolean viewContainsSouthPole = VscUtil.isPointInsidePolyInViewCoords(poly, new Point2D.Double(0,-90), xform);
		// When exactly one pole is inside the view and the longitude span is under 360, the zoom
		// area becomes a full 360 degree band that stops at 89.49 short of that pole. For example,
		// bounds lon -150..-50 with min lat 40 and the north pole in view give corners (-150,40),
		// (-150,89.49), (210,89.49), (210,40).
		if ( viewContainsNorthPole && ! viewContainsSouthPole ) {
			Rectangle2D.Double bounds = poly.getBounds();
			if ( bounds.getMaxX() - bounds.getMinX() < 360 ) {
				Point2D.Double ll = new Point2D.Double( bounds.getMinX(), bounds.getMinY() );
				Point2D.Double ul = new Point2D.Double( bounds.getMinX(), 89.49 );
				Point2D.Double ur = new Point2D.Double( bounds.getMinX() + 360, 89.49 );
				Point2D.Double lr = new Point2D.Double( bounds.getMinX() + 360, bounds.getMinY() );
				Point2D.Double[] pts = {ll, ul, ur, lr};
				OrientedLonLatArea poleSafePoly = new OrientedLonLatArea( pts, pts );
				poly = poleSafePoly;
			}
		}
		else if ( viewContainsSouthPole && ! viewContainsNorthPole ) {
			Rectangle2D.Double bounds = poly.getBounds();
			if ( bounds.getMaxX() - bounds.getMinX() < 360 ) {
				Point2D.Double ll = new Point2D.Double( bounds.getMinX(), -89.49 );
				Point2D.Double ul = new Point2D.Double( bounds.getMinX(), bounds.getMaxY() );
				Point2D.Double ur = new Point2D.Double( bounds.getMinX() + 360, bounds.getMaxY() );
				Point2D.Double lr = new Point2D.Double( bounds.getMinX() + 360, -89.49 );
				Point2D.Double[] pts = {ll, ul, ur, lr};
				OrientedLonLatArea poleSafePoly = new OrientedLonLatArea( pts, pts );
				poly = poleSafePoly;
			}
		}
		// The ZoomController gets the lon/lat polygon and the expanded rectangle in view
		// coordinates.
		_zoomController.setZooms( poly, expandedViewRect );
		enableRedrawOfViews();
	}


	/**
	 * Calls for the SpaceCoordinator to zoom to the given rectangle.
	 *
	 * @param  origin   top left corner in screen coordinates
	 * @param  xExtent  width in screen coords
	 * @param  yExtent  height in screen coords
	 */
	public void zoomToScreenRect( Point2D.Double origin, double xExtent, double yExtent ) {
		ViewSpaceCoordinator vsc = getViewSpaceCoordinator();
		// With restrictZoom set, a rectangle whose corners fall outside this panel's bounds is
		// ignored and nothing zooms.
		if ( restrictZoom() ) {
			int topLeftX = getBounds().getLocation().x - ( int )getBounds().getX();
			int topLeftY = getBounds().getLocation().y - ( int )getBounds().getY();
			Point2D.Double[] corners = VscUtil.getCorners( origin, xExtent, yExtent );			
			//if the corners are outside the area covered by this container view return
			if ( corners[0].x < topLeftX || corners[0].y < topLeftY ||
				corners[1].x > getBounds().getWidth() || corners[1].y < topLeftY ||
				corners[2].x > getBounds().getWidth() || corners[2].y > getBounds().getHeight() ||
				corners[3].x < topLeftX || corners[3].y > getBounds().getHeight() ) {
				 _log.log( RapLogLevel.METHOD_BOUNDARY, "DLContainerView.zoom: restricting zoom to within visible area." );
				 return;
			}
		}
		if ( vsc != null ) {
			vsc.disableNotifyListeners();
			vsc.zoom( origin, xExtent, yExtent );
			vsc.enableNotifyListeners();
			syncZoomControllerToVSCCurrentViewport( vsc );
			vsc.notifySpaceCoordinatorListeners();
		}
	}
	
	/**
	 * Zoom to the specified view space.
	 * @param viewSpace the Space that defines the view space area to zoom to.
	 */
	public void zoomToView( Space viewSpace ) {
		ViewSpaceCoordinator vsc = getViewSpaceCoordinator();
		if ( vsc == null ) {
			_log.warning( "Cannot zoom because VSC is null!" );
			return;
		}
		vsc.disableNotifyListeners();
		vsc.zoomToViewSpace( viewSpace, null );
		vsc.enableNotifyListeners();
		syncZoomControllerToVSCCurrentViewport( vsc );
		vsc.notifySpaceCoordinatorListeners();
	}
	/**
	 * Convenience method to zoom to a named area of interest.
	 * @param aoiName the name of the aoi to zoom into.  The aoi definitions are stored in the SpaceCoordinator.
	 */
	public void zoomToNamedAOI( String aoiName ) {
		ViewSpaceCoordinator vsc = getViewSpaceCoordinator();
		if ( vsc != null ) {
			vsc.disableNotifyListeners();
			vsc.zoomToNamedAOI( aoiName );
			vsc.enableNotifyListeners();
			syncZoomControllerToVSCCurrentViewport( vsc );
			vsc.notifySpaceCoordinatorListeners();
		}
	}
	
	/**
	 * Zooms to the given wordPoly, and notifies all SpaceCoordinatorListeners.
	 * 
	 * @param worldPoly the OrientedLonLatArea to zoom to.
	 */
	public void zoomToWorldPoly( OrientedLonLatArea worldPoly ) {
		zoomToWorldPoly(worldPoly, true);
	}
	
	/**
	 * Zooms to the given wordPoly.  if disableNotifyListeners is true, then disables the
	 * SpaceCoordinatorListeners, to this method before making a zoom call then enables them again post-zoom. In this case, the SpaceCoordinatorListeners
	 * are notified of that the view has changed.
	 *
	 * @param worldPoly the OrientedLonLatArea to zoom to.
	 * @param disableNotifyListeners if true, then disables the SpaceCoordinatorListeners, to this method before making a zoom call then enables them again post-zoom.
	 */
	public void zoomToWorldPoly( OrientedLonLatArea worldPoly, boolean disableNotifyListeners ) {
		ViewSpaceCoordinator vsc = getViewSpaceCoordinator();
		if ( vsc != null && worldPoly != null ) {
			// Whichever branch runs, listeners are enabled after the zoom and notified exactly
			// once.
			if( disableNotifyListeners ) {
				vsc.disableNotifyListeners();
			}
			else {
				vsc.enableNotifyListeners();
			}
			vsc.zoomToWorldPoly( worldPoly.getWorldLL(), worldPoly.getWorldUL(), worldPoly.getWorldUR(), worldPoly.getWorldLR() );
			vsc.enableNotifyListeners();
			syncZoomControllerToVSCCurrentViewport( vsc );
			vsc.notifySpaceCoordinatorListeners();
		}
	}
	
	public void fireDLViewAddedEvent( DLContainerViewEvent event ) {
		// The listener list is copied so a listener can remove itself while being notified.
		List< DLContainerViewListener > dlvListeners = new ArrayList< DLContainerViewListener >( _dlcViewListeners );
		for ( DLContainerViewListener l : dlvListeners ) {
			l.dataLayerViewAdded( event );
		}
	}

	public void fireDLViewRemovedEvent( DLContainerViewEvent event ) {
		List< DLContainerViewListener > dlvListeners = new ArrayList< DLContainerViewListener >( _dlcViewListeners );
		for ( DLContainerViewListener l : dlvListeners ) {
			l.dataLayerViewRemoved( event );
		}
	}

	public void dataLayerAdded( DLContainerEvent e ) {
		DataLayer newLayer = e.getDataLayer();
		if ( newLayer == null )
			return;
		// A layer that already has a view here is not given another.
		if ( ! getDataLayerViews( newLayer ).isEmpty() )
			return;
		DataLayerView view = createDataLayerView( newLayer );
		addDataLayerView( view );
		redrawMasterImageAndRepaint(true);
	}

	public void dataLayerRemoved( DLContainerEvent e ) {
		DataLayer oldLayer = e.getDataLayer();
		if ( oldLayer == null )
			return;
		List < DataLayerView > oldViews = getDataLayerViews( oldLayer );
		if ( oldViews.isEmpty() )
			return;
		removeDataLayerViews( oldViews );
	}

	public void dataLayerViewAlphaChanged( DataLayerViewEvent e ) {
		redrawMasterImageAndRepaint(false);
	}

	public void dataLayerViewImageChanged( DataLayerViewEvent e ) {
		redrawMasterImageAndRepaint(true);
	}

    public void dataLayerViewVisibilityChanged( DataLayerViewEvent e ) {
    	// In horizontal or vertical layout visibility changes the summed size, so the resize runs
    	// at once instead of waiting for componentResized.
    	if ( _layoutType != OVERLAY_LAYOUT_TYPE )
			createResizeCommand().execute();
    	redrawMasterImageAndRepaint(true);
    }


	public void displayNameChanged( DataLayerViewEvent e ) {
	} // do nothing


	public void menuNameChanged( DataLayerViewEvent e ) {
	} // do nothing


	public void spaceCoordinatorChanged( SpaceCoordinatorEvent e ) {
		redrawMasterImageAndRepaint(true);
	}


	public void spaceCoordinatorSizeChanged( SpaceCoordinatorEvent e ) {
		redrawMasterImageAndRepaint(true);
	}

	public void currentColorScaleChanged( DataLayerViewEvent e ) {
		// do nothing
	}
	
	/**
	 * @return Returns the minRestackFrequencyMs.
	 */
	public long getMinRestackFrequencyMs() {
		return _minRestackFrequencyMs;
	}
	/**
	 * @param minRestackFrequencyMs The minRestackFrequencyMs to set.
	 */
	public void setMinRestackFrequencyMs( long minRestackFrequencyMs ) {
		_minRestackFrequencyMs = minRestackFrequencyMs;
	}
	private class DLCVTransferManager extends TransferManager {
		public DLCVTransferManager( DLContainerView dlcv ) {
			super( dlcv, new JadeDataFlavor[] {
				JadeDataFlavor.DL_VIEW_GROUP_FLAVOR,
				JadeDataFlavor.DL_VIEW_FLAVOR
			} );
		}

		/**
		 * Pastes either a DataLayerView or a DataLayerViewGroup.
		 * 
		 * If source is a DataLayerView, it is copied based on the copySettings associated with the DataLayerView object.
		 * If a secondary target exists, then it is pasted into that group or DLContainer; any other secondary target
		 * causes a TransferException. The copy is then moved to the index of the original view.
		 * 
		 * For pasting of DataLayerViewGroups, the group is deep copied, its views are added to the DLContainerView,
		 * and the copy is moved just after the original group.
		 * 
		 * Throws a TransferException if the source is not a JadeTransferable or the source is not a DataLayerViewGroup or DataLayerView.
		 * 
		 * @param source the Transferable object to copy that is set using the TransferManager.setSource(Transferable) method.
		 * @param sourceFlavor the DataFlavor of the source for the paste.  Expects JadeDataFlavor.DL_VIEW_FLAVOR or JadeDataFlavor.DL_VIEW_GROUP_FLAVOR.
		 */
		@SuppressWarnings( "unchecked" )
		public void paste( JadeTransferable source, JadeDataFlavor sourceFlavor ) throws TransferException {
			try {
				if ( ! ( source instanceof JadeTransferable ) ) {
					throw new TransferException( "DLContainerView.DLCVTransferManager.paste: expected a JadeTransferable source; received a " + source.getClass().getName() );
				}
				if ( ! ( source instanceof DataLayerView || source instanceof DataLayerViewGroup ) ) {
					throw new TransferException( "DLContainerView.DLCVTransferManager.paste supports pasting of DataLayerView and DataLayerViewGroup only; received a " + source.getClass().getName() );
				}

				JadeTransferable copySource = source;
				if ( copySource instanceof DataLayerView ) {
					DataLayerView origView = (DataLayerView)copySource;
					origView.getDataLayer();
					DataLayerView copiedView = (DataLayerView)copySource.copy( sourceFlavor, copySource.getCopySettings( sourceFlavor ) );
					// The copy's layer is marked deleteable, so deleting its last view can delete
					// the layer too.
					copiedView.getDataLayer().setDeleteable( true );
					
					// if we're in a group, add there. Otherwise add to the DLContainer target
					Object secondaryTarget = getTarget().getSecondaryTarget();
					if ( secondaryTarget != null ) {
						if ( secondaryTarget instanceof DataLayerViewGroup ) {
							DataLayerViewGroup targetGroup = (DataLayerViewGroup)secondaryTarget;
							targetGroup.addDataLayerView(copiedView);
							addDataLayerView( copiedView );
							getDLContainer().addDataLayer( copiedView.getDataLayer() );
							// move the copy just after the original within the group
							int origViewIndex = targetGroup.getDataLayerViewIndex( origView );
							int newViewIndex = origViewIndex > -1 ? origViewIndex + 1 : 0;
							MoveViewInGroupCommand command =
								new MoveViewInGroupCommand( targetGroup, copiedView, newViewIndex );
							try {
								JAMLocator.getJAMLocator().getJAM( targetGroup.getJAMId() ).
									executeCommand( new HourGlassCommand( command ) );
							}
							catch ( Exception ex ) {
								_log.log( RapLogLevel.DVLPR_WARNING, "DLContainerView.DLCVTransferManager.paste: failed to move layer within group", ex );
							}
						}
						else if ( secondaryTarget instanceof DLContainer ) {
							// paste into the DLContainer; not actually a group
							addDataLayerView( copiedView );
							((DLContainer)secondaryTarget).addDataLayer( copiedView.getDataLayer() );
						}
						else {
							throw new TransferException( "DLContainerView.DLCVTransferManager.paste expected a DataLayerViewGroup or DLContainer secondary target; received " + secondaryTarget );
						}
					}
					else {
						addDataLayerView( copiedView );
						getDLContainer().addDataLayer( copiedView.getDataLayer() );
					}
					
					// whether it was in a group or not, move it to the index of the original view, or to the top
					int origViewIndex = getViewIndex( origView );
					int newViewIndex = origViewIndex > -1 ? origViewIndex : getDataLayerViews().size() - 1;
					moveDataLayerView( newViewIndex, copiedView );
				}
				else if ( copySource instanceof DataLayerViewGroup ) {
					DataLayerViewGroup groupToCopy = (DataLayerViewGroup) copySource;
					DataLayerViewGroup copiedGroup = null;
					
					//return a copy with a deep copy depth.  Need to set the DLContainerView on all components.
					CopySettings settings = groupToCopy.getCopySettings( JadeDataFlavor.DL_VIEW_GROUP_FLAVOR );
					// A deep copy is requested so the pasted group gets its own views and layers.
					settings.setCopyDepth( "value_DeepCopy" );
					
					try {
						copiedGroup = (DataLayerViewGroup)groupToCopy.copy( settings );
						copiedGroup.setDeleteable( true );
					}
					catch ( Exception ex ) {
						throw new TransferException( ex );
					}
					
					//update the DLContainerView of the parent and children (if any)
					copiedGroup.setDLContainerView( DLContainerView.this );
					initCopiedGroup( copiedGroup );
					
					// Nested groups are included so every copied view and layer is added to this
					// view and its container.
					for ( DataLayerViewGroup dataLayerViewGroup : copiedGroup.getDataLayerViewGroups( true ) ) {
						initCopiedGroup( dataLayerViewGroup );
					}
					
					int origGroupIndex = getGroupIndex( groupToCopy );
					// The copied group goes just after the original, or at the end if the original
					// is not listed.
					int newGroupIndex = origGroupIndex > -1 ? origGroupIndex + 1 : getDataLayerViewGroups().size();
					moveDataLayerViewGroup( newGroupIndex, copiedGroup );
				}
			}
			finally {
				// The secondary target applies to one paste only and is cleared even when the
				// paste fails.
				getTarget().setSecondaryTarget( null );
			}
		}
	}

	/**
	 * This will add the DataLayerView and the DataLayer in a copied group to the DLContainerView.
	 * A copied group could have more than one DataLayerView in it.
	 * @param copiedGroup
	 */
	private void initCopiedGroup(DataLayerViewGroup copiedGroup) {
		DataLayerView copiedView = null;
		for ( DataLayerView dataLayerView : copiedGroup.getDataLayerViews() ) {
			copiedView = dataLayerView;
			// Each view joins the copied group by id and its layer is added to the container.
			addDataLayerView( copiedView, copiedGroup.getId() );
			getDLContainer().addDataLayer( copiedView.getDataLayer() );
		}
	}

	/**
	 * Listens for mouse moves and updated the tool tips on a move.
	 * If you have multiple tooltips at a given location, the first one
	 * is displayed.
	 */
	private class OurMouseListener implements MouseMotionListener {

		public void mouseDragged( MouseEvent e ) {}

		public void mouseMoved( MouseEvent e ) {
			// Cleared first, so turning tooltips off also hides one already showing.
			_currentToolTipInfoList = null;
			if ( _tooltipsEnabled ) {
				_currentToolTipInfoList = getToolTips( e.getX(), e.getY() );
				revalidate();
				repaint();
				// Buffer listeners, which can be other container views, are told so they can
				// redraw with the new tooltip.
				notifyBufferListeners();
			}
		}
	}

	/**
	 * Clears the tool tips when the mouse exits the panel.
	 */
	private class OurBasicMouseListener implements MouseListener {

		public void mouseClicked( MouseEvent e ) {}

		public void mouseEntered( MouseEvent e ) {}

		public void mouseExited( MouseEvent e ) {
			_currentToolTipInfoList = null;
			revalidate();
			repaint();
			notifyBufferListeners();
		}

		public void mousePressed( MouseEvent e ) {}

		public void mouseReleased( MouseEvent e ) {}

	}


	/**
	 * ResizeCommand repaints the entire application window with the new size.
	 * Will not execute if the command has been invalidated.
	 */
	protected class ResizeCommand extends JadeCommand {
		private boolean _valid = true;

		/**
		 * A command invalidated by a later componentResized does nothing.
		 */
		public void execute() {
			if ( !_valid ) {
				return;
			}

			//signal that all components should be repainted
			Container parent = getParent();
			// Repaints every ancestor up to the top level, because the panel size may change under
			// them.
			for ( ; parent != null; parent = parent.getParent() ) {
				parent.repaint();
			}
			
			Dimension containerSize = getSize();
			int newWidth = containerSize.width;
			int newHeight = containerSize.height;
			
			//if the layout type is not overlay, then we might need to adjust the size
			//depending on the type and the visibility/size of the views
			if ( _layoutType!= OVERLAY_LAYOUT_TYPE ) {
				// Horizontal width is the sum of the visible views' preferred widths. For example,
				// 200 + 300 gives 500. The height stays at the current container height.
				if ( _layoutType == HORIZONTAL_LAYOUT_TYPE ){
					int minimumWidth = 0;
					int minimumHeight = 0;
					
					for( DataLayerView view : _dataLayerViews ){				
						if ( view.isVisible() ){
							Dimension preferredSize = view.getPreferredSize();
							// Horizontal and vertical layouts require every visible view to have a
							// preferred size. Otherwise the whole resize fails with
							// NullPointerException.
							if ( preferredSize == null ) {
								throw new NullPointerException( "DataLayerView or DataLayerRenderer for DataLayer:" + view.getDataLayer().getDisplayName() + " must have a preferredSize in order to be used in a DataLayerContainerView with the layout=horizontal!" );
							}
							minimumWidth += preferredSize.width;
							minimumHeight = Math.max( minimumHeight, preferredSize.height );
						}
					}
					newWidth = minimumWidth;
				}
				else if ( _layoutType == VERTICAL_LAYOUT_TYPE ){
					int minimumWidth = 0;
					int minimumHeight = 0;
					
					for( DataLayerView view : _dataLayerViews ){
						if(view.isVisible()){
							Dimension preferredSize = view.getPreferredSize();
							if ( preferredSize == null ) {
								throw new NullPointerException( "DataLayerView or DataLayerRenderer for DataLayer:" + view.getDataLayer().getDisplayName() + " must have a preferredSize in order to be used in a DataLayerContainerView with the layout=vertical!" );
							}
							minimumHeight += preferredSize.height;
							minimumWidth = Math.max( minimumWidth, preferredSize.width );
						}
					}
					newHeight = minimumHeight;
				}
			}
			//set the size or return if it wasn't changed.
			if ( ! safelySetSize( newWidth, newHeight ) ) {
				return;
			}
			
			//this notifies the scrollpane that the container panel has been changed.
			//The VSC (one coordinator for one DLContainer) will pass to the DLContainerViews who will disregard it until they are set on screen.
			setIgnoreRedraw( true );
			
			/* Update the ViewCoordinator so that all space coordinate information is correct.
		     But before we notify the listeners of these changes (which we might inhibit) we have to adjust
		     the viewable region so that the pixel to coordinate ratios
		     are correct for the biggest layers.
		     */
			if ( _viewCoordinator != null ) {
				// Listeners are muted while the coordinator is resized, and the zoom controller is
				// synced before the size-changed event is fired, so listeners see consistent
				// zooms.
				_viewCoordinator.disableNotifyListeners();
				_viewCoordinator.resize( getWidth(), getHeight() );
				_viewCoordinator.enableNotifyListeners();
				syncZoomControllerToVSCCurrentViewport( _viewCoordinator );
				_viewCoordinator.fireSizeChangedEvent( new Dimension( getWidth(), getHeight() ) );
			}
			
			// Views are resized only after the coordinator has the new size, and redraw is
			// re-enabled only after both.
			resizeDataLayerViews();

			setIgnoreRedraw( false );
			redrawMasterImageAndRepaint(true);
			
			System.gc();
		}
		
		public void invalidate() {
			_valid = false;
		}
		
		/**
		 * Resizes the dataLayerViews based on the layout type. 
		 */
		public void resizeDataLayerViews() {
			// Overlay sizes every view, hidden or not, to the full panel. The other layouts size
			// only visible views, using their preferred width or height.
			for ( DataLayerView view : _dataLayerViews ) {
				if ( _layoutType == OVERLAY_LAYOUT_TYPE ) {
					view.setSize( new Dimension( DLContainerView.this.getWidth(),
												 DLContainerView.this.getHeight() ) );
				}
				else if ( view.isVisible() ) {
					if ( _layoutType == HORIZONTAL_LAYOUT_TYPE ){
						view.setSize( new Dimension( view.getPreferredSize().width, DLContainerView.this.getSize().height ) );
					}
					else
						if ( _layoutType == VERTICAL_LAYOUT_TYPE ){
							view.setSize( new Dimension( DLContainerView.this.getSize().width, view.getPreferredSize().height ) );
						}
				}
			}
		}

	}//ResizeCommand

	public void fireGroupChangedEvent( DLContainerViewEvent e ) {
		// This iterates the live list, so listeners must not add or remove
		// DLContainerViewListeners while handling group or reorganize events.
		for ( DLContainerViewListener listener : _dlcViewListeners ) {
			listener.groupChanged( e );
		}
	}

	public void fireGroupAddedEvent( DLContainerViewEvent e ) {
		for ( DLContainerViewListener listener : _dlcViewListeners ) {
			listener.groupAdded( e );
		}
	}

	public void fireGroupRemovedEvent( DLContainerViewEvent e ) {
		for ( DLContainerViewListener listener : _dlcViewListeners ) {
			listener.groupRemoved( e );
		}
	}
	
	public void fireGroupsReorganizedEvent( DLContainerViewEvent e ) {
		for ( DLContainerViewListener listener : _dlcViewListeners ) {
			listener.groupsReorganized( e );
		}
	}
	
	public void fireViewsReorganizedEvent( DLContainerViewEvent e ) {
		for ( DLContainerViewListener listener : _dlcViewListeners ) {
			listener.dataLayerViewsReorganized( e );
		}
	}

	public void groupChanged( GroupEvent e ) {
		fireGroupChangedEvent( new DLContainerViewEvent( this, e.getGroup(), e.getDataLayerView() ) );
	}

	public void groupDLViewAdded( GroupEvent e ) {
		// do nothing
	}

	public void groupDLViewRemoved( GroupEvent e ) {
		// do nothing
	}
	
	/**
	 * Private abstract class for methods that can be called on both the Normal and Animating states.
	 */
	private abstract class DLCVState {
		protected abstract void paintComponent( Graphics g );
		protected abstract boolean shouldPaintToolTips();
	}

	/**
	 * Used for the normal state of the DLContainerView.
	 * The drawing should use the master image created from the original Graphics object to draw the
	 * DLContainer's layers onto the Graphics surface when the superclass method
	 * is called.
	 */
	private class NormalState extends DLCVState {
		protected void paintComponent( Graphics g ) {
			if ( getMasterImage() == null ) {
				_log.log( RapLogLevel.DVLPR_WARNING,
					getId() + ": Cannot draw null image in DLContainerView.paintComponent() because getMasterImage() returned null!!!" );
				return;
			}

			// The master image is scaled to the image size and post renderers are drawn on top.
			g.drawImage( getMasterImage(), 0, 0, _imageSize.width, _imageSize.height, null );
			paintPostRenderers(g);
		}
		protected boolean shouldPaintToolTips() { return true; }
	}

	/**
	 * Used for the animating state of the DLContainerView. When the
	 * AnimationController fires an event saying that it has started, the
	 * DLContainerView switches to this state; when the animation stops, it
	 * switches back to the NormalState.
	 * This state is added to the AnimationController as an AnimationControllerListener.
	 */
	private class AnimatingState extends DLCVState implements AnimationControllerListener {
		private AnimationEvent _currentAnimEvent = null;
		private AnimationController _animControl = null;
		private long _savedMinRestackFreq;

		public AnimatingState( AnimationController tac ) {
			_animControl = tac;
			_animControl.addAnimationControllerListener( this );
		}

		protected boolean shouldPaintToolTips() { return false; }

		/*
		 * Re-enables redraw and paints the frame immediately.
		 */
		public void animationFrameEnded( AnimationEvent e ) {
			// Frames end only for the current, on-screen state. paintImmediately paints
			// synchronously, so the frame is on screen before the next one starts.
			if( _currentState != this || ! isOnScreen() ){
				return;
			}
			
			setIgnoreRedraw( false );
			paintImmediately( 0, 0, DLContainerView.this.getWidth(), DLContainerView.this.getHeight() );
		}

		/*
		 * Disables redraw and stores the event of the frame being started.
		 */
		public void animationFrameStarting( AnimationEvent e ) {
			if ( _currentState != this ) {
				return;
			}
			// Redraw is suppressed while a frame's layers update, so partial states are not
			// painted.
			setIgnoreRedraw( true );
			_currentAnimEvent = e;
		}

		/*
		 * Turns off restack throttling and switches to the animating state.
		 */
		public void animationStarted( AnimationEvent e ) {
			// Throttling is turned off for the whole animation so each frame draws at once. The
			// value is saved so animationStopping can restore it.
			_savedMinRestackFreq = getMinRestackFrequencyMs();
			setMinRestackFrequencyMs( 0 );
			setState( _animState );
			setEnabled( false );
		}
		
		/*
		 * Switches back to the normal state, restores the restack frequency and calls for a
		 * revalidate() and repaint().
		 */
		public void animationStopping( AnimationEvent e ) {
			// Restores the restack frequency saved in animationStarted.
			_currentAnimEvent = e;
			setState( _normalState );
			setEnabled( true );
			setIgnoreRedraw( false );
			revalidate();
			repaint();
			setMinRestackFrequencyMs( _savedMinRestackFreq );
			_savedMinRestackFreq = 0;
		}

		public Image [] getCachedImages() {
			return (Image []) _animControl.getAllCachedObjects( this ).toArray( new Image [] { } );
		}

		/**
		 * Will do nothing at the moment.
		 * @param enable
		 */
		@SuppressWarnings("unused")
		private void setEnabled( boolean enable ) {
		}

		/**
		 * If a buffered image is requested that is not in the cache then
		 * a new BufferedImage with the size of the containing JPanel is created
		 * by the DLContainerView, the DLContainerView draws on
		 * it, and the DLContainerView sends it over to the AnimationController to
		 * be stored in the cache, and then its is painted onto the actual
		 * Graphics of the DLContainerView.
		 *
		 *@param  g                 the Graphics object of the DLContainerView
		 */
		public void paintComponent( Graphics g ) {
			if ( _currentAnimEvent == null ) {
				_log.log( RapLogLevel.DVLPR_WARNING,
					getId() + ": The _currentAnimEvent is null in the DLCOntainerView.AnimatingState.paintComponent() method." );
				return;
			}

			int currFrameIndex = _currentAnimEvent.getFrameNumber();
			
			// Frame numbers outside 0..frame count-1 paint nothing.
			if ( 
				currFrameIndex < 0 ||
				currFrameIndex >= _animControl.getNumAnimationFrames() )
			{
				_log.log( RapLogLevel.METHOD_BOUNDARY, getId() + ": The currFrameIndex of " + currFrameIndex + " is not good in DLContainerView.AnimatingState.paintComponent()  cuz the _animController.getNumAnimationFrames() = " + _animControl.getNumAnimationFrames() );
				return;
			}
			
			BufferedImage imageToDraw = null;

			// While redraw is suppressed the current master image is shown and the frame cache is
			// left alone.
			if ( isIgnoreRedraw() ) {
				//don't try to get an image out of the cache or put it in the cache.
				//Just paint with the current master image.
				imageToDraw = _masterImage;
			}
			else {
				BufferedImage cachedImage =
					( BufferedImage ) _animControl.getCachedObject( currFrameIndex, this );
				
				// Each frame is drawn once and then served from the AnimationController's cache,
				// keyed by frame index and this state.
				if ( cachedImage == null ) { // not in cache, so create
					imageToDraw = DLContainerView.this.getImageForAnimCache();
					// The frame shown becomes the master image, so the normal state keeps showing
					// the last frame after animation stops.
					_masterImage = imageToDraw;
					_animControl.addToCache( currFrameIndex, this, imageToDraw );
				}
				else {
					imageToDraw = cachedImage;
					_masterImage = cachedImage;
				}
			}

			if ( imageToDraw != null ) {
				g.drawImage( imageToDraw, 0, 0, null );
			}
			else
				_log.log( RapLogLevel.DVLPR_WARNING,
					getId() + ": The image is null in DLContainerView.AnimatingState.paintComponent() on the currFrameIndex = " + currFrameIndex );
		}
	}//AnimatingState


	/**
	 * The adapter for listening for window actions.
	 * Marks this view on screen when the window is activated or deiconified, and off screen when it is closing.
	 */
	private class OurWindowListener extends WindowAdapter {
		public void windowActivated( WindowEvent evt ) {
			setIsOnScreen( true );
		}


		public void windowClosed( WindowEvent evt ) {
		}


		public void windowClosing( WindowEvent evt ) {
			setIsOnScreen( false );
		}


		public void windowDeactivated( WindowEvent evt ) {
		}


		public void windowDeiconified( WindowEvent evt ) {
			setIsOnScreen( true );
		}


		public void windowIconified( WindowEvent evt ) {
		}


		public void windowOpened( WindowEvent evt ) {
			//do nothing
		}

	}//OurWindowListener class
    
}//DLContainerView class
