/*
 * Lets the user click a point in a parent map view and get time series plots for that point in a
 * separate plot frame. A click is turned from screen to world coordinates and stored in
 * `_lonLatPoint`. `getNamedLocation` then builds a numbered label, picks a palette color and adds
 * a marker to a named-locations layer. `createTimePlotDataLayerViews` has the factory build plot
 * views and groups in the frame's container and records their ids under the label, so removing
 * them later removes the marker. Because `_lonLatPoint` is shared state, it must be set before a
 * location or plot is created. The tool's wiring, label counter and label-to-id map are saved by
 * `toXML` and restored by `resolveXMLObjectRefs`.
 */
package edu.lorvalix.rap.jade.extensions.plot.view.tool;

import edu.lorvalix.rap.jade.appcore.InvalidXMLException;
import edu.lorvalix.rap.jade.appcore.JAM;
import edu.lorvalix.rap.jade.appcore.JAMLocator;
import edu.lorvalix.rap.jade.appcore.JadeXMLUtils;
import edu.lorvalix.rap.jade.appcore.JadeXMLizable;
import edu.lorvalix.rap.jade.appcore.JadeXMLizableImpl;
import edu.lorvalix.rap.jade.appcore.JadeXMLizableMap;
import edu.lorvalix.rap.jade.appcore.ReferencedObjectUtils;
import edu.lorvalix.rap.jade.appcore.Registry;
import edu.lorvalix.rap.jade.appcore.ResourcePool;
import edu.lorvalix.rap.jade.controller.AltitudeController;
import edu.lorvalix.rap.jade.controller.TimeController;
import edu.lorvalix.rap.jade.extensions.plot.model.AxisDLContainer;
import edu.lorvalix.rap.jade.extensions.plot.model.TimePlotDataLayer;
import edu.lorvalix.rap.jade.extensions.plot.view.AxisDLContainerView;
import edu.lorvalix.rap.jade.extensions.plot.view.TimeSeriesJFrame;
import edu.lorvalix.rap.jade.model.DataLayer;
import edu.lorvalix.rap.jade.model.NamedLocation;
import edu.lorvalix.rap.jade.model.NamedLocationDataLayer;
import edu.lorvalix.rap.jade.model.NamedLocationDataLayerImpl;
import edu.lorvalix.rap.jade.util.JadeLonLatPoint;
import edu.lorvalix.rap.jade.util.StatusCode;
import edu.lorvalix.rap.jade.util.StatusMessage;
import edu.lorvalix.rap.jade.view.DLContainerView;
import edu.lorvalix.rap.jade.view.DLContainerViewEvent;
import edu.lorvalix.rap.jade.view.DLContainerViewListener;
import edu.lorvalix.rap.jade.view.DataLayerView;
import edu.lorvalix.rap.jade.view.DataLayerViewEvent;
import edu.lorvalix.rap.jade.view.DataLayerViewFactory;
import edu.lorvalix.rap.jade.view.DataLayerViewFactoryXMLImpl;
import edu.lorvalix.rap.jade.view.DataLayerViewGroup;
import edu.lorvalix.rap.jade.view.DataLayerViewListener;
import edu.lorvalix.rap.jade.view.tool.MouseTool;
import edu.lorvalix.rap.jade.view.tool.MouseToolImpl;
import edu.lorvalix.rap.jade.view.tool.ToolListener;
import edu.lorvalix.rap.jade.xform.SpaceType;
import edu.lorvalix.rap.jade.xform.ViewSpaceCoordinator;
import edu.lorvalix.rap.jade.xform.Xform;
import edu.lorvalix.rap.jade.xform.XformFactory;
import edu.lorvalix.rap.jade.xform.XformSpaceSpan;
import edu.lorvalix.rap.util.log.LoggerUtils;
import edu.lorvalix.rap.util.log.RapLogLevel;
import edu.lorvalix.rap.util.math.Rounding;
import edu.lorvalix.rap.util.misc.UniqueIDGenerator;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Collection;
import java.util.EventObject;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import javax.swing.JFrame;

import org.jdom.Element;

/**
 * Mouse tool that creates time series plots for clicked locations.
 */
public class TimeSeriesTool extends JadeXMLizableImpl
        implements MouseTool,
                   DLContainerViewListener {

    private static final Logger _log = Logger.getLogger(TimeSeriesTool.class.getName());
    public static final String DEFAULT_LABEL_PREFIX = "Time Series";    
    public static final String LABEL_PREFIX_ATTRIB = "labelPrefix";
    public static final String TIME_SERIES_TOOL_XML_ELEMENT = "TimeSeriesTool";    
    public static final String NAMED_LOCATIONS_VIEW_ID = "namedLocationsViewId";
    public static final String PARENT_DLCVIEW_ID_ATTR = "planViewDLContainerViewId";
    /**
     * The counter is stored under this attribute so that labels keep numbering from where they
     * stopped after a reload.
     */
    public static final String TIME_SERIES_COUNT_ATTR = "timeSeriesCount";
    
    /**
     * Loaded on first use by `getJAM` from the JAM id and then kept; `clear` does not reset it.
     */
    protected JAM _jam;
    
    /**
     * Used as the start of each plot label, for example "Time Series 3". It is also the display
     * name of a named-locations layer that `getNamedLocationsView` creates itself.
     */
    private String _labelPrefix = DEFAULT_LABEL_PREFIX;
    /**
     * Replaced by `getNamedLocation` on each new location and read back through `getLabel` for the
     * color key, marker label and group name.
     */
    protected String _timeSeriesLabel;
    
    /**
     * Notified by `fireActivationChanged` and `fireEnabledChanged`. `addToolListener` never adds
     * null.
     */
    protected List<ToolListener> _toolListeners = new ArrayList();
    
    /**
     * If no view was injected, `getNamedLocationsView` creates one on first use inside the parent
     * view's container.
     */
    protected DataLayerView _namedLocationsView;
    /**
     * Source of mouse clicks. It also hosts the named-locations view and the affiliated views
     * looked up by `initDataLayerView`.
     */
    protected DLContainerView _parentView = null;
    /**
     * Container that receives the plot views. It is attached to the altitude and time controllers
     * and sends view-removal events back to this tool.
     */
    protected DLContainerView _timeSeriesDlcView = null;
    protected AltitudeController _altitudeController;
    protected TimeController     _timeController;
    /**
     * Clicks are ignored unless this is true. Each finished plot creation sets it back to false,
     * and so does closing the frame.
     */
    protected boolean            _active = false; 
    protected boolean            _enable = true; 
        
    /**
     * Must be set before any plot is created. Its setter rejects null, and reading XML fails
     * without it.
     */
    protected DataLayerViewFactory _dlViewFactory;
    
    /**
     * Click point shared across methods: x holds longitude and y holds latitude.
     * `instantiateNamedLocation` and `setLocationOnLayer` read it after `initClickLocation` or
     * `addTimeSeriesGroup` sets it.
     */
    protected JadeLonLatPoint _lonLatPoint;
    
    /**
     * Maps each location label to the ids of the top-level views and groups created for it. When a
     * label has no ids left, its marker is removed.
     */
    private JadeXMLizableMap _location2Deleteables = new JadeXMLizableMap();
    
    protected TimeSeriesJFrame _frame;

    /**
     * Makes the id for an automatically created named-locations layer, keeping it unique within
     * the JAM bucket.
     */
    protected UniqueIDGenerator idGenerator = new UniqueIDGenerator();
    
    /**
     * Moved with the named-locations view by `setNamedLocationsView`; each callback does nothing.
     */
    protected DataLayerViewListener _namedLocsViewListener = new NamedLocationsViewToolListener();
    
    /**
     * Appended to the label prefix and increased once for each location request, even if that
     * request later fails.
     */
    protected int _timeSeriesCnt = 0;
    
    /**
     * Next palette position for `getNamedLocation`; it wraps to zero with a modulo on the palette
     * length.
     */
    protected int _currColorIndex = 0;

    /**
     * Default palette of thirty colors. `getNamedLocation` moves through it in order, skipping
     * colors already in the registry.
     */
    public static final Color[] DEFAULT_COLORS = 
        {
            new Color(0,   51,  255),
            new Color(153,  255,  0),   
            new Color(255,  153,  0),   
            new Color(255,  255,  0),   
            new Color(0,   255,  102),
            new Color(102,   0,  255),
            new Color(51,   255,  0),  
            new Color(255,   0,  0),
            new Color(0,   255,  153),
            new Color(255,   0,  102),
            new Color(0,   153,  255),
            new Color(153,   0,  255),    
            new Color(255,  0,  153),
            new Color(0,   255,  0),
            new Color(0,   102,  255),
            new Color(204,   0,  255),
            new Color(255, 51,  0),
            new Color(255,   204,  0),  
            new Color(0,   255,  51),
            new Color(0,   255,  255),
            new Color(0,   0,  255),
            new Color(255, 0,  255),
            new Color(255,  0,  51), 
            new Color(204,   255,  0),   
            new Color(0,   255,  204),
            new Color(0,   204,  255),
            new Color(51,   0,  255), 
            new Color(255,  0,  204),
            new Color(102,   255,  0),
            new Color(255,   102,  0),        
         }; 
    
    /**
     * Can be replaced with `setColors`. The current color index is not reset when that happens.
     */
    protected Color[] _colors = DEFAULT_COLORS;
    
    /**
     * Added to the frame in `setJFrame`. `clear` removes and nulls it, so a second `clear` skips
     * that step.
     */
    private MyWindowListener _jFrameWindowListener = new MyWindowListener();
    
    public TimeSeriesTool() {
        // Every constructor reaches this line through `this()`, so each instance registers with
        // `MouseToolImpl`.
        MouseToolImpl.registerMouseTool(this);
    }

    /**
     * @param parentView
     * @param timeSeriesJFrame
     * @param altController
     * @param timeController
     * @param jamId
     */
    public TimeSeriesTool(DLContainerView parentView,
                                JFrame timeSeriesJFrame,
                                AltitudeController altController,
                                TimeController timeController,
                                String jamId) {
        // The frame is set last. `setJFrame` passes the controllers to the frame and attaches the
        // frame's container to them, so the controllers must already be set.
        this();
        setJAMId(jamId);
        setParentView(parentView);
        setAltitudeController(altController);
        setTimeController(timeController);
        setJFrame(timeSeriesJFrame);
    }
    
    /**
     * @param namedLocationsView
     * @param parentView
     * @param timeSeriesJFrame
     * @param altController
     * @param timeController
     * @param jamId
     */
    public TimeSeriesTool(DataLayerView namedLocationsView,
                                DLContainerView parentView,
                                JFrame timeSeriesJFrame,
                                AltitudeController altController,
                                TimeController timeController,
                                String jamId) {
        // The named-locations view is set after the parent view, so `getNamedLocationsView` will
        // not need to create its own layer.
        this(parentView,
             timeSeriesJFrame,
             altController,
             timeController,
             jamId);
        setNamedLocationsView(namedLocationsView);
    }

    @Override
    public void addToolListener(ToolListener listener) {
        
        // Null listeners are ignored, so the fire methods never call a null entry.
        if ( listener == null ) {
            return;
        }
        
        _toolListeners.add( listener );
        return;
    }
    
    /**
     * @return a DataLayer to associate with the Named Locations Layer
     */
    protected DataLayer instantiateNamedLocationDataLayer() {        
        // The display name set here is replaced by `_labelPrefix` when `getNamedLocationsView`
        // creates the layer.
        DataLayer dataLayer = new NamedLocationDataLayerImpl();
        dataLayer.setDisplayName("Time Series Named Locations");
        return dataLayer;
    }
    
    /**
     * @return a NamedLocation to associate with the Named Locations Layer
     */
    protected NamedLocation instantiateNamedLocation(String timeSeriesLabel) {
        // Builds the marker from `_lonLatPoint`, so a click or `addTimeSeriesGroup` must have set
        // that point first.
        return new NamedLocation(_lonLatPoint.getLongitude(),
                                 _lonLatPoint.getLatitude(),
                                 timeSeriesLabel);
    }
    
    /**
     * 
     * @param timeSeriesLabel
     * @return The NamedLocation just created, or null if it could not be created
     */
    protected NamedLocation createNamedLocation(String timeSeriesLabel) {
        
        // Stays null when there is no named-locations layer or building the location throws. If a
        // later step throws, the location already built is still returned.
        NamedLocation clickedLocation = null;
        
        try {
            // This call can itself create the named-locations view and layer on first use.
            if ( getNamedLocationsLayer() != null ) {
                clickedLocation = instantiateNamedLocation(timeSeriesLabel);
                // Gives the new location to `JadeXMLUtils.initInBucket` with this tool's JAM id
                // before it is added to the layer.
                JadeXMLUtils.initInBucket(clickedLocation, getJAMId());

                //make sure that layer is visible
                getParentView().moveDataLayerViewToTop(getNamedLocationsView());
                // The layer is raised and shown so the new marker is visible above the other
                // layers of the parent view.
                getNamedLocationsView().setVisible(true);
            }
                        
        } catch (Exception ex) {
            // Failures are only logged. The caller treats a null result as "no location" and
            // stops.
            _log.warning( "TimeSeriesTool: could not create NamedLocation: " + ex);
        }
        
        return clickedLocation;
    }

    /**
     * Create DataLayerViews and DataLayerViewGroups
     * @return 
     * @throws Exception 
     */
    protected List createViews() throws Exception {

        //create new DataLayerView
        List views = _dlViewFactory.createDataLayerViewsAndGroups( getDLContainerView() );
        // The factory builds into the plot container and returns a mixed list of `DataLayerView`
        // and `DataLayerViewGroup` objects. `createTimePlotDataLayerViews` sorts them by type.
        return views;
    }
    
    public DLContainerView getDLContainerView() {
       return _timeSeriesDlcView;
    }
    
    protected JAM getJAM() throws Exception {
        // Looked up through `JAMLocator` once. Later calls reuse the cached instance even if the
        // JAM id changes.
        if (_jam == null) {
            _jam = JAMLocator.getJAMLocator().getJAM(getJAMId());
        }
        return _jam;
    }
    
    protected JFrame getJFrame() {
        return _frame;
    } 
    
    public DLContainerView getParentView() {
        return _parentView;
    }

    protected String getLabel() {
        return _timeSeriesLabel;
    }
    
    @Override
    public String getXMLElementName() {
        return TIME_SERIES_TOOL_XML_ELEMENT;
    }
    
    @Override
    public boolean isActive() {
        return _active;
    }
    
    @Override
    public boolean isEnabled() {        
        return _enable;
    }

    @Override
    public void removeAllToolListeners() {
        _toolListeners.clear();
    }

    @Override
    public boolean removeToolListener(ToolListener listener) {        
        return _toolListeners.remove( listener );
    }

    /**
     * Detaches the tool from the parent view, the plot container, the controllers, its listeners
     * and the frame. The plot container field itself is kept.
     */
    @Override
    public void clear() {
        
        if (_parentView != null) {
            // Both mouse and motion listeners are removed, although `setParentView` only adds the
            // mouse listener.
            _parentView.removeMouseListener( this );
            _parentView.removeMouseMotionListener( this );
            _parentView = null;
        }
        
        // The container stops sending view events here and is removed from each controller. It is
        // not cleared or closed.
        if (null != _timeSeriesDlcView) {
            _timeSeriesDlcView.removeDLCViewListener( this );
            if (null != _altitudeController) {
                _altitudeController.removeTarget( _timeSeriesDlcView.getDLContainer() );
            }
            if (null != _timeController) {
                _timeController.removeTarget( _timeSeriesDlcView.getDLContainer() );
            }
        }
        
        if (_toolListeners != null) {
            _toolListeners.clear();
        }
        
        // The window listener is removed before the frame is cleared and dropped. That way a later
        // close of a reused frame cannot call back into this tool.
        if ( (_jFrameWindowListener != null) && (_frame != null) ) { 
            _frame.removeWindowListener(_jFrameWindowListener);
            _jFrameWindowListener = null;
        }
        
        if (_frame != null) {
            _frame.clear();
            _frame = null;
        }
    }

    /**
     * 
     * @param xmlElement
     * @param bucket
     * @throws Exception
     */
    protected void resolveDataLayerViewFactory( Element xmlElement, Map bucket ) throws Exception {

        // Resolves the `DataLayerViewFactory` reference from the element through the bucket and
        // casts it to the XML-backed implementation.
        DataLayerViewFactoryXMLImpl dlViewFactory = (  DataLayerViewFactoryXMLImpl )
            ReferencedObjectUtils.resolveReferencedObject( xmlElement, 
                                                           "DataLayerViewFactory",
                                                           bucket );
        
        if (null == dlViewFactory) {
            // A missing factory aborts setup, because every plot is built through it.
            throw new InvalidXMLException( "No DataLayerViewFactory available for TimeSeriesTool " + getId() );
        }
        
        setDataLayerViewFactory(dlViewFactory);
    }
    
    @Override
    public void resolveXMLObjectRefs(Element xmlElement, Map bucket) throws Exception {

        // The base class resolves its own references first. The optional references below keep
        // their current values when absent. The factory and time controller are required.
        super.resolveXMLObjectRefs(xmlElement, bucket);
        
        resolveDataLayerViewFactory( xmlElement, bucket );
        
        String labelPrefix = xmlElement.getAttributeValue( LABEL_PREFIX_ATTRIB );
        // Without the attribute, the default prefix or one already set stays in place.
        if (null != labelPrefix) {
            _labelPrefix = labelPrefix;
        }
        
        DataLayerView namedLocationsView = (DataLayerView)
            ReferencedObjectUtils.resolveReferencedObject( xmlElement, 
                                                           NAMED_LOCATIONS_VIEW_ID,
                                                           bucket );
        if (null != namedLocationsView) {
            // Goes through the setter so the view listener moves to the restored view.
            setNamedLocationsView(namedLocationsView);
        }
     
        DLContainerView parentDLCView = (DLContainerView)
            ReferencedObjectUtils.resolveReferencedObject( xmlElement, 
                                                           PARENT_DLCVIEW_ID_ATTR,
                                                           bucket );
        if (null != parentDLCView) {
            // Goes through the setter so the tool starts receiving clicks from the restored parent
            // view.
            setParentView(parentDLCView);
        }
        
        AltitudeController altController = (AltitudeController)
            ReferencedObjectUtils.resolveReferencedObject( xmlElement, 
                                                           "AltitudeController",
                                                           bucket );
        if (null != altController) {
            setAltitudeController(altController);
        }
        
        TimeController timeController = (TimeController)
            ReferencedObjectUtils.resolveReferencedObject( xmlElement, 
                                                           "TimeController",
                                                           bucket );
        // The time controller is required because `initDataLayerView` and
        // `createTimePlotDataLayerViews` use it without a null check.
        if (null == timeController) {
            throw new InvalidXMLException( "No TimeController available for TimeSeriesTool " + getId() );
        } else {
            setTimeController(timeController);
        }

        String timeSeriesCnt = xmlElement.getAttributeValue( TIME_SERIES_COUNT_ATTR );
        if (null != timeSeriesCnt) {
            // `Integer.parseInt` throws `NumberFormatException` on non-numeric text, and that
            // stops the rest of the resolution.
            _timeSeriesCnt = Integer.parseInt(timeSeriesCnt);
        }
        
        JadeXMLizableMap location2Deleteables = (JadeXMLizableMap)
            ReferencedObjectUtils.resolveReferencedObject( xmlElement, 
                                                           "JadeXMLizableMap",
                                                           bucket );
        // When no saved map exists, the empty map created with the field is kept.
        if (null != location2Deleteables) {
            _location2Deleteables = location2Deleteables;
        }
    }
    
    /**
     * Returns the groups made for each location. Only labels with exactly one recorded id are
     * considered, because a click that yields a group records only that group's id. Ids are looked
     * up in the JAM, and only `DataLayerViewGroup` results are kept.
     */
    public List<DataLayerViewGroup> getLocationGroups() {
        List<DataLayerViewGroup> layers = new ArrayList<DataLayerViewGroup>();
        for (Object idObj : _location2Deleteables.values()) {
                
            List idList = (List)idObj;
            if (idList.size() != 1) {
                continue;
            }
            
            String id = (String)idList.get(0);
            Object viewGroup;
            try {
                viewGroup = getJAM().get(id);
            } catch (Exception ex) {
                LoggerUtils.logStackTrace(_log, ex);
                // A JAM lookup failure ends the scan, and the groups found so far are returned.
                break;
            }
            if (viewGroup != null && viewGroup instanceof DataLayerViewGroup) {
                layers.add((DataLayerViewGroup)viewGroup);
            }
        }
        
        return layers;
    }
    
    /**
     * Writes the factory under the `DataLayerViewFactory` name, as an attribute or nested content
     * as `JadeXMLUtils` decides. This is the name `resolveDataLayerViewFactory` reads back.
     */
    protected void toXMLDataLayerViewFactory( Element xmlElement, Map bucket ) {
        xmlElement = JadeXMLUtils.setAttributeOrContent( xmlElement,
                                                         _dlViewFactory,
                                                         "DataLayerViewFactory",
                                                         getJAMId() );        
    }

    @Override
    public Element toXML(Map bucket) {

        Element xmlElement = super.toXML(bucket);
        if (null == xmlElement) {
            // If the base class produces no element, nothing of this tool is written.
            return null;
        }

        toXMLDataLayerViewFactory(xmlElement, bucket);
        
        xmlElement.setAttribute(LABEL_PREFIX_ATTRIB, _labelPrefix);
        
        if ( null != _namedLocationsView ) {
            // Only the id is written. `resolveXMLObjectRefs` finds the view again through the
            // bucket.
            xmlElement.setAttribute(NAMED_LOCATIONS_VIEW_ID, _namedLocationsView.getId());
        }
            
        if ( null != _parentView ) {
            xmlElement = JadeXMLUtils.setAttributeOrContent( xmlElement, 
                                                             _parentView, 
                                                             PARENT_DLCVIEW_ID_ATTR,
                                                             getJAMId() );
        }

        if (null != _altitudeController) {
            xmlElement = JadeXMLUtils.setAttributeOrContent( xmlElement, 
                                                             _altitudeController, 
                                                             "AltitudeController",
                                                             getJAMId() );
        }
        
        if (null != _timeController) {
            xmlElement = JadeXMLUtils.setAttributeOrContent( xmlElement, 
                                                             _timeController, 
                                                             "TimeController",
                                                             getJAMId() );
        }
        
        // The map is written only when it has entries. A reload without it keeps a fresh empty
        // map.
        if (!_location2Deleteables.isEmpty()) {
            xmlElement = JadeXMLUtils.setAttributeOrContent( xmlElement, 
                                                             _location2Deleteables, 
                                                             "JadeXMLizableMap",
                                                             getJAMId() );
        }
        
        // Always written, so the next session continues numbering labels.
        xmlElement.setAttribute(TIME_SERIES_COUNT_ATTR, Integer.toString(_timeSeriesCnt));
        
        return xmlElement;
    }
    
    /**
     * @param active - turn on if true, otherwise turn off
     * Fire a ToolListener whose activation status has changed 
     */
    @Override
    public void setActive(boolean active) { 
        
        // Listeners are told only about real changes. Setting the same state twice fires nothing.
        if ( active == isActive() ) {
            return;
        } else {
            _active = active;
            fireActivationChanged( new EventObject(this) );        
        }
    }
    
   /**
    * Moves the current plot container from the old altitude controller to the new one. When no
    * container exists yet, `setDLContainerView` attaches it later.
    */
   protected void setAltitudeController(AltitudeController altitudeController) {
        
       if ( null != _altitudeController ) {       
           if ( (null != getDLContainerView()) &&
                (null != getDLContainerView().getDLContainer()) ) {
                _altitudeController.removeTarget( getDLContainerView().getDLContainer() );
           }
       }
       _altitudeController = altitudeController;
       if ( (null != getDLContainerView()) &&
            (null != getDLContainerView().getDLContainer()) ) {
            _altitudeController.addTarget( getDLContainerView().getDLContainer() );
       }
    }
    
    /**
     * Makes `axisView` the plot container. The old container is detached from this tool and both
     * controllers, and the new one is attached to them.
     */
    protected void setDLContainerView(DLContainerView axisView) {
         
         if (axisView == null) {
             // A null container is rejected, because the rest of the tool reads
             // `getDLContainerView()` without checks.
             throw new NullPointerException( "The TimeSeriesTool received a null axisView in setDLContainerView()." ); 
         }
        
         if (null != _timeSeriesDlcView) {
             _timeSeriesDlcView.removeDLCViewListener( this );
             if (null != _altitudeController) {
                 _altitudeController.removeTarget( _timeSeriesDlcView.getDLContainer() );
             }
             if (null != _timeController) {
                 _timeController.removeTarget( _timeSeriesDlcView.getDLContainer() );
             }
         }
         
         _timeSeriesDlcView = axisView;
         _timeSeriesDlcView.addDLCViewListener( this );
         if (null != _altitudeController) {
             _altitudeController.addTarget( _timeSeriesDlcView.getDLContainer() );
         }
         if (null != _timeController) {
             _timeController.addTarget( _timeSeriesDlcView.getDLContainer() );
         }
     }

    public void setDataLayerViewFactory(DataLayerViewFactory factory) {
        
        if (factory == null) {
            // Rejected here so that a missing factory shows up when it is set, not later in
            // `createViews`.
            throw new NullPointerException();
        }
        
        _dlViewFactory = factory;
    }

    @Override
    public void setEnabled(boolean enable) {
        // Unlike `setActive`, this fires even when the value does not change.
        _enable = enable;
        fireEnabledChanged( new EventObject( this ) );
    }

    /**
     * Sets the view showing the named locations and moves the
     * view listener from the previous view to this one.
     * 
     * @param view
     */
    public void setNamedLocationsView(DataLayerView view) {
        // The listener is moved, not duplicated, when the view is replaced. A null argument would
        // fail at the add step below.
        if (_namedLocationsView != null) {
            _namedLocationsView.removeDataLayerViewListener(_namedLocsViewListener);
        }
        _namedLocationsView = view;
        _namedLocationsView.addDataLayerViewListener(_namedLocsViewListener);        
    }

    private NamedLocationDataLayer getNamedLocationsLayer() throws Exception {
        // Casts the view's layer, so the named-locations view must hold a
        // `NamedLocationDataLayer`.
        return ((NamedLocationDataLayer)getNamedLocationsView().getDataLayer());
    }
    
    protected DataLayerView getNamedLocationsView() throws Exception {
        
        // Created on first use. It needs a parent view and a JAM, because the layer's id comes
        // from the generator checked against the JAM bucket.
        if (_namedLocationsView == null) {
            
            DataLayer nlDataLayer = instantiateNamedLocationDataLayer();

            nlDataLayer.setId(idGenerator.getNextUniqueId( getJAM().getBucket() ) );            
            nlDataLayer.setDisplayName(_labelPrefix);
            
            // The layer goes into the parent view's container. The view that container made for it
            // is then fetched and adopted.
            getParentView().getDLContainer().addDataLayer(nlDataLayer);
            
            DataLayerView namedLocationsView = getParentView().getDataLayerView(nlDataLayer);
            namedLocationsView.setVisible(true);
            setNamedLocationsView(namedLocationsView);
        }
        
        return _namedLocationsView;
    }
      
    /**
     * @param parentView
     */
    public void setParentView(DLContainerView parentView) {
        
        // A null parent is logged and ignored, so the previous parent keeps sending clicks.
        if ( parentView == null ) {
            _log.log(RapLogLevel.METHOD_BOUNDARY, "The TimeSeriesTool received a null parentView in setParentView(). " +
                     "Therefore it cannot listen for mouseclicks." ); 
            return;
        }
        
        if ( getParentView() != null ) {
            // Only the old parent's mouse listener is removed here, so a parent that is replaced
            // stops sending clicks.
            getParentView().removeMouseListener( this );
        }
        
        _parentView = parentView;
        _parentView.addMouseListener( this );
    }
    
   /**
    * Moves the current plot container from the old time controller to the new one, the same way
    * `setAltitudeController` does.
    */
   public void setTimeController(TimeController timeController) {
      
       if ( null != _timeController ) {       
           if ( (null != getDLContainerView()) &&
                (null != getDLContainerView().getDLContainer()) ) {
               _timeController.removeTarget( getDLContainerView().getDLContainer() );
           }
       }
       _timeController = timeController;
       if ( (null != getDLContainerView()) &&
            (null != getDLContainerView().getDLContainer()) ) {
           _timeController.addTarget( getDLContainerView().getDLContainer() );
       }
   }
   
   public TimeController getTimeController() {
       return _timeController;
   }
    
    /**
     * @param frame
     */
    
    public void setJFrame(JFrame frame) {
        
        // Only a `TimeSeriesJFrame` is accepted. A null argument fails this test and then throws
        // `NullPointerException` while the message is built.
        if ( !( frame instanceof TimeSeriesJFrame ) ) {
            throw( new RuntimeException( "TimeSeriesTool.setJFrame expected a TimeSeriesJFrame; " +
                                         "received a " + frame.getClass().getName() ) );
        }
        
        _frame = (TimeSeriesJFrame)frame;
        // The frame gets the current controllers, so set them before calling this.
        _frame.setAltitudeController(_altitudeController);
        _frame.setTimeController(_timeController);
        _frame.addWindowListener(_jFrameWindowListener);
        // The frame's container becomes the plot container, which attaches it to both controllers
        // and to this tool's view events.
        setDLContainerView( _frame.getDLContainerView() );
    }
    
    /**
     * Notify the ToolListeners that this tool was activated/deactivated. 
     * @param e
     */    
    protected void fireActivationChanged( EventObject e ) {
        // Listeners are called in the order they were added. A listener that throws stops the ones
        // after it.
        Iterator<ToolListener> itr = _toolListeners.iterator();
        while ( itr.hasNext() ) {
            itr.next().activationChanged( e );
        }
    }

    /**
     * Notify the ToolListeners that this tool was enabled/disabled. 
     * @param e
     */    
    protected void fireEnabledChanged( EventObject e ) {
        Iterator<ToolListener> itr = _toolListeners.iterator();
        while ( itr.hasNext() ) {
            itr.next().enableChanged( e );
        }
    }

    /**
     * Prepares one plot view: the layer gets the click point and is synced to both controllers. On
     * a click, the view is registered for showing only if its affiliated layer's view in the
     * parent is visible.
     */
    protected void initDataLayerView(DataLayerView newView, boolean makeVisible) throws Exception {
        
        // The factory's views must hold `TimePlotDataLayer` objects, or this cast throws and plot
        // creation is abandoned.
        TimePlotDataLayer tpLayer = (TimePlotDataLayer)newView.getDataLayer();

        setLocationOnLayer(tpLayer);
        
        //sync with altitude controller
        if (_altitudeController != null) {
            _altitudeController.syncTarget(tpLayer);
        }
        
        //sync with time controller
        _timeController.syncTarget(tpLayer);
        
        //The "affiliatedLayer" is the one to use in getting the
        //data layer view from the top-most viewer.  Make sure its parent
        //is visible before processing the time plot
        if (makeVisible && (tpLayer.getAffiliatedLayerId() != null) ) {
            // The affiliated view's id is the layer id plus "_view". For example, affiliated id
            // "temp" gives "temp_view" in the parent view.
            String parentViewId = tpLayer.getAffiliatedLayerId() + "_view";
            DataLayerView affiliatedView = 
                getParentView().getDataLayerView(parentViewId);
            
            if ( affiliatedView == null ) {
                // A missing affiliated view is only warned about, and the new view is then not
                // registered as visible.
                _log.warning( getId() + ": could not find a parent view in the main DLCV " +
                              "for TimeSeries view named '" + newView.getDisplayName() + 
                              "'.  Expected parent view named '" + parentViewId + "'" );
            }
            if ( (affiliatedView != null) && affiliatedView.isVisible()) {
                getJAM().registerVisibleDLView(newView); 
            }
        }
    }
    
    /**
     * Overridable hook that gives each plot layer the shared click point.
     */
    protected void setLocationOnLayer(TimePlotDataLayer tpLayer) throws Exception {
        //set layer's location
        tpLayer.setLocation(_lonLatPoint);
    }

    protected boolean initClickLocation( MouseEvent e ) {
        
        // Uses the parent view's coordinator to build a screen-to-world transform for the pixel
        // that was clicked.
        ViewSpaceCoordinator vsc = getParentView().getViewSpaceCoordinator();
        Xform xformToUse = 
            XformFactory.getInstance().createXform(vsc, new XformSpaceSpan(SpaceType.SCREEN,SpaceType.WORLD));
        if (xformToUse == null) {
            // Without a transform, the click is dropped and `_lonLatPoint` keeps its old value.
            return false;
        }
        
        Point2D.Double point = xformToUse.xform(new Point2D.Double(e.getX(),e.getY()), 
                                                new Point2D.Double());
        
        // The world x becomes longitude and the world y becomes latitude.
        _lonLatPoint = new JadeLonLatPoint(point.getX(),point.getY());
        return true;           
    }

    /**
     * Makes the label, color and marker for a new location. It returns null when any step fails,
     * after logging the stack trace.
     */
    protected NamedLocation getNamedLocation() {
        
        NamedLocation namedLocation = null;
        
        // The counter goes up even if a later step fails. For example, prefix "Time Series" with a
        // count of 3 gives "Time Series 3" and leaves 4.
        _timeSeriesLabel = _labelPrefix + " " + (_timeSeriesCnt++);

        try {
            Registry registry = getJAM().getRegistry();
            
            Collection registeredColors = registry.getColorMap().values();
            
            Color color = null;
                        
            //continue to get colors until we find one that hasn't
            //been used yet, or every color has been tried once
            int tries = 0;
            do {
                // Starting at the current index, colors are tried in order until one is not
                // registered, and the index always moves past the last one tried. For example,
                // start at 5 with colors 5 and 6 taken: color 7 is used and the index becomes 8.
                color = _colors[_currColorIndex++];
                _currColorIndex %= _colors.length;
            } while (registeredColors.contains(color) && ++tries < _colors.length);
            
            // Registered under the label. `removeLocation` unregisters it by that same label.
            registry.registerColor(getLabel(), color);
            
            namedLocation = createNamedLocation(getLabel());

            if (namedLocation != null) {
                // The marker is added to the layer only after it exists. A null result from
                // `createNamedLocation` skips this step.
                getNamedLocationsLayer().addLocation(namedLocation);
            }
        }
        catch (Exception exc) {
            LoggerUtils.logStackTrace(_log, exc);
        }
        
        return namedLocation;
    }
    
    public void setColors(Color[] colors) {
        _colors = colors;
    }
    
    public TimeSeriesJFrame getFrame() {
        return _frame;
    }
    
    public void setTimeSeriesLabel(String timeSeriesLabel) {
        _timeSeriesLabel = timeSeriesLabel;
    }
    
    public void setLabelPrefix(String labelPrefix) {
        _labelPrefix = labelPrefix;
    }
    
    /**
     * Sets the field directly, without the listener and controller wiring that
     * `setDLContainerView` does.
     */
    public void setTimeSeriesDlcView(DLContainerView timeSeriesDlcView) {
        _timeSeriesDlcView = timeSeriesDlcView;
    }
    
    @Override
    public void dataLayerViewAdded(DLContainerViewEvent e) {
    }

    @Override
    public void dataLayerViewRemoved(DLContainerViewEvent e) {
        
        // The removed view's id is released, which can also remove the marker of its location.
        if (e.getDataLayerView() != null) {
            unregisterRemovedObject(e.getDataLayerView().getId());
        }
    }

    @Override
    public void dataLayerViewsReorganized(DLContainerViewEvent e) {
    }

    @Override
    public void groupAdded(DLContainerViewEvent e) {
    }

    @Override
    public void groupChanged(DLContainerViewEvent e) {
    }

    @Override
    public void groupRemoved(DLContainerViewEvent e) {
        if (e.getDataLayerViewGroup() != null) {
            // Same as for views: a removed group's id is released, which can remove its location's
            // marker.
            unregisterRemovedObject(e.getDataLayerViewGroup().getId());
        }
    }

    @Override
    public void groupsReorganized(DLContainerViewEvent e) {
    }

    /**
     * Removes `removedObjectId` from every label that holds it. A label left with no ids has its
     * marker and color removed.
     */
    private void unregisterRemovedObject(String removedObjectId) {
        
        // Entries are iterated on a copy because `removeValue` can drop keys from
        // `_location2Deleteables`. Iterating the live map while it changes would throw
        // `ConcurrentModificationException`.
        JadeXMLizableMap mapCopy = new JadeXMLizableMap();
        mapCopy.putAll(_location2Deleteables);
        
        Map.Entry entry = null;
        for (Iterator entryIterator = mapCopy.entrySet().iterator(); 
             entryIterator.hasNext();) {
            
            entry = (Map.Entry)entryIterator.next();
            
            String locationLabel = (String)entry.getKey();
            List deleteableIds = (List)entry.getValue();
            
            String deleteableId = null;
            for (Iterator deleteableIterator = deleteableIds.iterator(); deleteableIterator.hasNext();) {
                
                deleteableId = (String)deleteableIterator.next();

                if (deleteableId.equals(removedObjectId)) {
                    //if this removed a selected object (layer or group),
                    //then remove the location
                    if (_location2Deleteables.removeValue(locationLabel, deleteableId)) {
                        // A missing key means the last id is gone. For example, "Time Series 2"
                        // mapped to "g1": removing group "g1" removes the key, so its marker is
                        // removed.
                        if (!_location2Deleteables.containsKey(locationLabel)) {
                            try {
                                //no more views associated with this location label,
                                //remove the location from the named locations data layer
                                removeLocation(locationLabel);
                                // Once the location is removed, no other id of this label needs
                                // checking.
                                break;
                            }
                            catch (Exception exc) {
                                _log.warning("TimeSeriesTool could not remove NamedLocation " + locationLabel);
                                break;
                            }
                        }
                    }
                }
            }
            
        }
    }
    
    /**
     * Finds the first marker whose reference label matches. It unregisters that label's color,
     * takes the marker off the layer and drops it from the JAM bucket. It returns true on a match
     * and false if none matches.
     */
    protected boolean removeLocation(String locationLabel) throws Exception {
        
        JAM jam = null; 
        try {
          // A locator failure is only logged. The marker and color are still removed, but the
          // bucket entry is then left in place.
          jam = JAMLocator.getJAMLocator().getJAM(getJAMId());
        }
        catch (Exception ex) {
            _log.warning("Exception while getting JAM from JAMLocator:" + ex);
            _log.throwing("TimeSeriesTool " + getId(), "removeLocation", ex);
        }
        
        for (Iterator locationIterator = getNamedLocationsLayer().getLocations().iterator();
             locationIterator.hasNext();) {
            
            NamedLocation thisLoc = (NamedLocation)locationIterator.next();
            
            if (thisLoc.getRefLabel().equals(locationLabel)) {
                getJAM().getRegistry().unregisterColor(locationLabel);
                getNamedLocationsLayer().removeLocation(thisLoc);
                if (jam != null) {
                    jam.getBucket().remove(thisLoc.getId());
                }
                return true;
            }
        }
        
        return false;
    }
    
    /**
     * On an active click, the point is converted first because `getNamedLocation` and the plots
     * read `_lonLatPoint`. Then the location is made and plots are built with every view's
     * visibility left unchanged.
     */
    @Override
    public void mouseClicked(MouseEvent e) {
        
        if ( isActive() == false ) {
            return;
        }

        if ( initClickLocation(e) == false ) {
            // If the transform fails, nothing is created and the tool stays active.
            _log.log(RapLogLevel.DVLPR_WARNING, "TimeSeriesTool.processMouseEvent(): failed to initClickLocation." );
            return;
        }
            
        NamedLocation clickedLocation = getNamedLocation();
        
        if ( clickedLocation == null ) {
            return;
        }

        // Null means no visibility filter. True lets the frame be shown and the affiliated views
        // checked.
        createTimePlotDataLayerViews(clickedLocation, null, true);
    }

    @Override
    public void mousePressed(MouseEvent e) {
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

    @Override
    public void mouseDragged(MouseEvent e) {
    }

    @Override
    public void mouseMoved(MouseEvent e) {
    }

    /**
     * Programmatic form of a click: it does not check `isActive`. Only views whose display names
     * are in `layers` are shown, and the frame is not made visible by this call.
     */
    public void addTimeSeriesGroup(double lat, double lon, List<String> layers) {
        
        // The arguments come in latitude then longitude order, but the point is built longitude
        // first to match `initClickLocation`.
        _lonLatPoint = new JadeLonLatPoint(lon, lat);

        NamedLocation namedLocation = getNamedLocation();
        
        createTimePlotDataLayerViews(namedLocation, layers, false);
    }
    
    /**
     * Builds all plot views for one location while visibility, notifications and redraws are held
     * back. It then records their ids, resizes the axes, refreshes the frame and turns the tool
     * off. The flags track what was held back so the catch block restores only that.
     */
    protected void createTimePlotDataLayerViews(NamedLocation namedLocation, List<String> layers, boolean isMouseClick) {
        
        if ( namedLocation == null ) {
            return;
        }

        boolean origDelayViewVisibility = false;
        boolean delaying = false;
        boolean suspended = false;
        try {
            //Suppress the view visibility until all of them are created
            origDelayViewVisibility = getJAM().isDelayingViewVisibility();
            // Views stay hidden until `makeRegisteredViewsVisible` shows them all together. The
            // caller's setting is restored at the end.
            getJAM().setDelayViewVisibility(true);
            delaying = true;
            
            getDLContainerView().getViewSpaceCoordinator().disableNotifyListeners();
            suspended = true;
            // Notifications and redraws are held back while views are added, so the container is
            // not redrawn once for each new view.
            getDLContainerView().setIgnoreRedraw(true);
            
            List viewsAndGroups = createViews();
            Object thisObj = null;
            DataLayerView view;
            DataLayerViewGroup thisGroup = null;
            for (Iterator itr = viewsAndGroups.iterator(); itr.hasNext();) {
                
                thisObj = itr.next();
                
                //Single views and multi-field views (with an associated group)
                //require the same processing for init and location map management
                if (thisObj instanceof DataLayerView) {
                    view = (DataLayerView)thisObj;
                    // Top-level views are prepared the same way as group members.
                    initDataLayerView(view, isMouseClick);
                    
                    if (layers != null) {
                        // A view is visible only if its display name is in the list. Names that
                        // are not listed are hidden.
                        view.setVisible(layers.contains(view.getDisplayName()));
                    }

                }
                else if (thisObj instanceof DataLayerViewGroup) {
                    thisGroup = (DataLayerViewGroup)thisObj;
                    // The group takes the location label, so it matches the marker and its color.
                    thisGroup.setName(getLabel());

                    // Longitude and latitude are passed through `Rounding.toString` with 4 for the
                    // group's status text.
                    String lonStr = Rounding.toString(_lonLatPoint.getLongitude(), 4);
                    String latStr = Rounding.toString(_lonLatPoint.getLatitude(), 4);
                    
                    thisGroup.getStatus().setStatusMessage(new StatusMessage(ResourcePool.GENERAL,
                                  "Longitude/Latitude: " + lonStr + "/" + latStr, "", StatusCode.OK));
                    
                    thisGroup.setDLContainerView(getDLContainerView());
                    
                    // The group is registered with the JAM's group manager.
                    getJAM().getDLVGroupManager().addDataLayerViewGroup(thisGroup);
                    
                    for (Iterator viewItr = thisGroup.getDataLayerViews().iterator(); viewItr.hasNext();) {
                        view = (DataLayerView)viewItr.next();
                        
                        initDataLayerView(view, isMouseClick);
                    
                        if (layers != null) {
                            view.setVisible(layers.contains(view.getDisplayName()));
                        }
                    }
                }
                
                // Only top-level ids are recorded. A group's member views are covered by the
                // group's id, so removing the group is what releases the location.
                _location2Deleteables.put(namedLocation.getRefLabel(), ((JadeXMLizable)thisObj).getId());
            }

            getDLContainerView().getViewSpaceCoordinator().enableNotifyListeners();
            getDLContainerView().setIgnoreRedraw(false);
            // Cleared right after notifications and redraws are turned back on, so a later failure
            // does not re-enable them a second time.
            suspended = false;
            
            ((AxisDLContainer)getDLContainerView().getDLContainer()).syncAxesMSCs();

            ((AxisDLContainerView)getDLContainerView()).resetMargins();
            
            JFrame jFrame = getJFrame();
            if (jFrame != null) {

                //turn off slave mode for the newly created targets
                if (_altitudeController != null) {
                    // Slave mode is turned off on both controllers before the frame is
                    // reinitialized for the new targets.
                    _altitudeController.setIsSlave(false);
                }
                
                _timeController.setIsSlave(false);
                                
                ((TimeSeriesJFrame)jFrame).reinit();

                // Only a real click shows the frame. A programmatic add leaves the frame hidden.
                if (isMouseClick) {
                    jFrame.setVisible(true);
                }
            }

            //once created, make tool inactive
                setActive(false);

            //show views
            getJAM().makeRegisteredViewsVisible();
            
            // Put back only on success. The catch block puts it back when it was changed.
            getJAM().setDelayViewVisibility(origDelayViewVisibility);
            
        } catch(Exception ex) {
            LoggerUtils.logStackTrace(_log, ex);
            if (suspended) {
                getDLContainerView().getViewSpaceCoordinator().enableNotifyListeners();
                getDLContainerView().setIgnoreRedraw(false);
            }
            if (delaying) {
                // `_jam` is not null here: `delaying` becomes true only after `getJAM()` has
                // succeeded and cached it.
                _jam.setDelayViewVisibility(origDelayViewVisibility);
            }
        }
    }
    
    /**
     * Passed to `setNamedLocationsView` so it follows whichever view is current; none of its
     * callbacks does anything.
     */
    private class NamedLocationsViewToolListener implements DataLayerViewListener {

        @Override
        public void dataLayerViewVisibilityChanged(DataLayerViewEvent e) {
        }

        @Override
        public void dataLayerViewAlphaChanged(DataLayerViewEvent e) {
        }

        @Override
        public void dataLayerViewImageChanged(DataLayerViewEvent e) {
        }

        @Override
        public void displayNameChanged(DataLayerViewEvent e) {
        }

        @Override
        public void menuNameChanged(DataLayerViewEvent e) {
        }
        
        @Override
        public void optionChanged(DataLayerViewEvent e) {
        }

        @Override
        public void currentColorScaleChanged(DataLayerViewEvent e) {
        }
    }

    @Override
    public Cursor getActiveCursor() {
        // Returns null, so activating this tool asks for no special cursor.
        return null;
    }

    private class MyWindowListener extends WindowAdapter {
        @Override
        public void windowClosing(WindowEvent e) {
            // Closing the frame hides the markers and turns the tool off, so clicks no longer
            // create plots while the frame is closed.
            _namedLocationsView.setVisible(false);
            setActive(false);
        }
    }
}
