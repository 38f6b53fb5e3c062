/*
 * Lets the user build a cross-section path on a map view by clicking way points, then hands that
 * path to a cross-section controller and shows the cross-section frame. Mouse clicks are converted
 * from screen to lon/lat through the view's Xform and added to a path under construction. Mouse
 * moves draw an XOR rubber-band line from the last point to the cursor. A double click, the
 * right-click Submit item, or deactivation with two or more points submits the path. Activation
 * moves the controller's current path into a cache that Cancel resubmits. init must run before any
 * of this, either from the constructor or from resolveXMLObjectRefs.
 */
package edu.lorvalix.rap.jade.view.tool.xsect;

import edu.lorvalix.rap.datatype.Station;
import edu.lorvalix.rap.jade.appcore.InvalidXMLException;
import edu.lorvalix.rap.jade.appcore.JAMLocator;
import edu.lorvalix.rap.jade.appcore.JadeXMLUtils;
import edu.lorvalix.rap.jade.appcore.JadeXMLizable;
import edu.lorvalix.rap.jade.appcore.ReferencedObjectUtils;
import edu.lorvalix.rap.jade.controller.ControllerEvent;
import edu.lorvalix.rap.jade.controller.XSectController;
import edu.lorvalix.rap.jade.controller.XSectControllerDataLayer;
import edu.lorvalix.rap.jade.controller.XSectControllerListener;
import edu.lorvalix.rap.jade.controller.animation.AnimationControllerListener;
import edu.lorvalix.rap.jade.controller.animation.AnimationEvent;
import edu.lorvalix.rap.jade.controller.command.CurrentPathCommand;
import edu.lorvalix.rap.jade.controller.command.JadeCommand;
import edu.lorvalix.rap.jade.controller.command.ZoomToAOICommand;
import edu.lorvalix.rap.jade.model.station.StationsDataLayer;
import edu.lorvalix.rap.jade.model.xsect.XSectPath;
import edu.lorvalix.rap.jade.view.DLContainerView;
import edu.lorvalix.rap.jade.view.DataLayerView;
import edu.lorvalix.rap.jade.view.renderer.XSectPathRenderer;
import edu.lorvalix.rap.jade.view.tool.MouseToolImpl;
import edu.lorvalix.rap.jade.xform.AreaOfInterest;
import edu.lorvalix.rap.jade.xform.Space;
import edu.lorvalix.rap.jade.xform.SpaceType;
import edu.lorvalix.rap.jade.xform.ViewSpaceCoordinator;
import edu.lorvalix.rap.jade.xform.VscUtil;
import edu.lorvalix.rap.jade.xform.Xform;
import edu.lorvalix.rap.jade.xform.XformFactory;
import edu.lorvalix.rap.jade.xform.XformSpaceSpan;
import edu.lorvalix.rap.util.geo.LonLatPoint;
import edu.lorvalix.rap.util.geo.OrientedLonLatArea;
import edu.lorvalix.rap.util.log.RapLogLevel;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

import org.jdom.Attribute;
import org.jdom.Element;

/**
 * This class implements the MouseTool interface and enables the user to choose
 * a way points needed to specify a path in world space for which to make a
 * data cross-section from.
 *
 * @see ViewSpaceCoordinator
 * @see XSectJFrame
 * @see XSectController
 */
public class XSectTool extends MouseToolImpl
        implements AnimationControllerListener, XSectControllerListener, JadeXMLizable {
    //~ Constants

    public static final String XSECT_ELEMENT = "XSectTool";
    public static final String XSECT_ID = "xsect_tool";

    private static final Logger _log = Logger.getLogger( XSectTool.class.getName() );

    private static final String CANCEL_PATH = "Cancel Path";
    private static final String SUBMIT_PATH = "Show Cross-section...";

    /**
     * XML attribute names; toXML writes them and resolveXMLObjectRefs reads them, so the two sides
     * must use the same strings.
     */
    private static final String MAX_STATION_DISTANCE_ATTR = "maxStationDistanceFromWaypointInKm";
    private static final String ZOOM_TO_PATH_ATTR = "zoomToPath";

    /**
     * Name of the XML reference to the optional stations layer that supplies way point
     * identifiers.
     */
    private static final String STATIONS_DATA_LAYER = "StationsDataLayer";

    //~ Instance fields ------------------------------------------------------

    private XSectController _xsectController = null;

    /**
     * Holds the path under construction. clearPath replaces this object rather than emptying it,
     * so a list obtained earlier from getWayPointsList stops tracking the tool.
     */
    private WayPtStruct _currentWayPts = new WayPtStruct();


    /**
     * The controller's path taken away when the tool was activated. Cancel resubmits it, and a
     * successful submitPath drops it, so at most one path is kept for restoring.
     */
    private XSectPath _cachedPath = null;

    /**
     * Shown on a right click. Submit is enabled only when at least two points exist.
     */
    private JPopupMenu _popupMenu = new JPopupMenu();
    private JMenuItem _cancelItem = new JMenuItem( CANCEL_PATH );
    private JMenuItem _submitPathItem = new JMenuItem( SUBMIT_PATH );

    /**
     * Kept so init can detach the old listener before attaching a new one. This stops a second
     * init from firing each menu action twice.
     */
    private CancelPathActionListener _cancelPathActionListener = null;
    private SubmitPathActionListener _submitPathActionListener = null;

    /**
     * Supplies both the XSectController that receives paths and the frame shown after a
     * submission.
     */
    private XSectJFrameBuilder _xsectFrameBuilder = null;

    private XSectPathRenderer _xsectPathRenderer = new XSectPathRenderer();

    /**
     * Painted after each parent view renders; init gives it this tool and the path renderer so it
     * can draw the current way points.
     */
    private XSectToolPostRenderer _xtoolPostRenderer = new XSectToolPostRenderer();

    /**
     * When false, a submit through double click or the menu also deactivates the tool.
     */
    private boolean _isSticky = false;

    /**
     * Ensures a WindowClosedListener is attached to the frame only once, whether in init or later
     * in submitPath when the frame did not exist at init time.
     */
    private boolean _windowListenerAdded = false;

    private StationsDataLayer _stationsDataLayer = null;

    /**
     * Search radius passed to findClosest when naming way points after stations. XML may override
     * it.
     */
    private float _maxStationDistanceFromWaypointInKm = 50.f; //50km

    /**
     * Set only from XML; when true, every current-path change zooms the parent view to the path.
     */
    private boolean _zoomToPath = false;


    //~ Constructors ---------------------------------------------------------
    public XSectTool() {
        // Leaves the parent view and builder unset; resolveXMLObjectRefs later supplies them
        // through super.init and init.
        super();
        setActiveCursor( Cursor.getPredefinedCursor( Cursor.CROSSHAIR_CURSOR ) );
    }

    /**
     * Creates the tool and initializes it on the given view.
     * @param parentView the DLContainerView that this Jade Component will be added to
     * @param builder a new XSectJFrameBuilder
     */
    public XSectTool( DLContainerView parentView, XSectJFrameBuilder builder, String jamId ) {
        super( parentView, jamId );

        setActiveCursor( Cursor.getPredefinedCursor( Cursor.CROSSHAIR_CURSOR ) );

        // Both arguments are required, because init dereferences them. A null argument throws only
        // after the superclass constructor has already run.
        if (( parentView != null ) && ( builder != null )) {
            init( parentView, builder, jamId );
        } else {
            throw new NullPointerException(
                    "Cannot create XSectTool with a null parentView or null XSectJFrameBuilder." );
        }
    }

    /**
     * Sets whether the xsect tool stays enabled after selecting a path.
     * @param is_sticky if true, the tool will stay selected after each
     * path submittal.
     */
    public void setSticky( boolean is_sticky ) {
        _isSticky = is_sticky;
    }

    /**
     * Intialization.
     */
    public void init( DLContainerView parentView, XSectJFrameBuilder builder, String jamId ) {
        // Listening to the animation controller lets the tool disable itself while an animation
        // runs.
        if ( parentView.getAnimationController() != null ) {
            parentView.getAnimationController().addAnimationControllerListener( this );
        }

        _xsectFrameBuilder = builder;
        // The frame may not exist yet. In that case submitPath attaches the listener the first
        // time it shows the frame.
        if ( _xsectFrameBuilder.getXSectFrame() != null ) {
            _xsectFrameBuilder.getXSectFrame().addComponentListener( new WindowClosedListener() );
            _windowListenerAdded = true;
        }

        // Returning here also skips the post-renderer, popup and plan-view setup below, so the
        // tool cannot draw or offer its menu.
        if ( _xsectFrameBuilder.getXSectController() == null ) {
            _log.log( RapLogLevel.DVLPR_WARNING,
                     "The XSectTool's XSectJFrameBuilder has a " +
                     "null XSectController! Will not be able to set " +
                     "the XSectPath on anything!" );
            return;
        } else {
            // Removing before adding keeps this tool registered only once with the controller if
            // init runs more than once.
            _xsectFrameBuilder.getXSectController().removeXSectControllerListener( this );
            _xsectFrameBuilder.getXSectController().addXSectControllerListener( this );
        }



        _xtoolPostRenderer.setXSectTool( this );
        _xtoolPostRenderer.setXSectPathRenderer( _xsectPathRenderer );

        // Each parent view gets the post-renderer, so the path under construction is drawn on
        // every view the tool serves.
        for( int i = 0; i < getParentViews().length; i++ ) {
            getParentViews()[i].addPostRenderer( _xtoolPostRenderer );
        }

        if ( _cancelPathActionListener != null ) {
            _cancelItem.removeActionListener( _cancelPathActionListener );
        }
        _cancelPathActionListener = new CancelPathActionListener();
        _cancelItem.addActionListener( _cancelPathActionListener );

        if ( _submitPathActionListener != null ) {
            _submitPathItem.removeActionListener( _submitPathActionListener );
        }
        _submitPathActionListener = new SubmitPathActionListener();
        _submitPathItem.addActionListener( _submitPathActionListener );

        _popupMenu.add( _cancelItem );
        _popupMenu.add( _submitPathItem );


        // Way points are drawn without special end markers while the path is being built.
        _xsectPathRenderer.setDrawEndpointsSpecial( false );

        moveXSectPlanViewToTop();
    }

    /**
     * Moves the first XSectControllerDataLayer view of each parent view to the top. The loop
     * breaks as soon as the current element has no successor, so the last view in each list is
     * never tested or moved. Example: for [A, X], X is reached last and left in place.
     */
    private void moveXSectPlanViewToTop() {


        for( int i = 0; i < getParentViews().length; i++ ) {
            Iterator iter = getParentViews()[i].getDataLayerViews().iterator();
            DataLayerView thisView;
            while ( iter.hasNext() ) {
                thisView = ( DataLayerView ) iter.next();
                if ( iter.hasNext() == false ) {
                    break;
                }
                if ( thisView.getDataLayer() instanceof XSectControllerDataLayer ) {
                    getParentViews()[i].moveDataLayerViewToTop( thisView );
                    break;
                }
            }
        }
    }

    /**
     * Add a LonLatPoint to the current path.
     * @param p The LonLatPoint to add.
     */
    public void addLonLatPointToCurrentPath( LonLatPoint p ) {
        // A null point is ignored and triggers no repaint.
        if ( p == null ) {
            return;
        }
        _currentWayPts.addLonLatPoint( p );
        for( int i = 0; i < getParentViews().length; i++ ) {
            getParentViews()[i].repaint();
        }
    }

    /**
     * Clears the way points list.
     */
    public void clearPath() {
        // The fresh struct also drops the stored rubber-band end point, so the next mouse move
        // does not try to erase a stale line.
        _currentWayPts = new WayPtStruct();
        for( int i = 0; i < getParentViews().length; i++ ) {
            getParentViews()[i].repaint();
        }
    }

    /**
     * Sets the screen end point of the rubber band line drawn from the
     * previous way point.
     *
     * @param endPoint The endpoint for the last rubber band line to use
     * for drawing rubberband xsect path rendering.
     */
    public void setScreenEndPoint( Point endPoint ) {
        _currentWayPts.setTemporaryScreenEndPoint( endPoint );
    }

    /**
     * Set the activation status of this tool.
     *
     * Deactivating the tool while more than one way point is selected
     * submits the current path.
     *
     * @param active The new activation state.
     */
    @Override
    public void setActive( boolean active ) {

        // Deactivation submits only when two or more points exist. A single point is discarded by
        // clearPath below.
        if ( !active && ( _currentWayPts.getLonLatPoints().size() > 1 ) ) {
            _log.log( RapLogLevel.METHOD_DETAIL,
                     "XSectTool inactivated and _currentWayPts.getLonLatPoints().size() = " +
                     _currentWayPts.getLonLatPoints().size() );
            _currentWayPts.getLonLatPoints().iterator();
            for ( Object o :_currentWayPts.getLonLatPoints()) {
                LonLatPoint point = (LonLatPoint) o;
                _log.log( RapLogLevel.METHOD_DETAIL, "XSectTool Point = " + point.toString() );
            }
            submitPath( _currentWayPts.getXSectPath() );
        } else if ( active && (null!= _xsectController) && (null == _cachedPath) ) {
                _cachedPath = _xsectController.removeCurrentPath();
        }
        // Runs for both activation and deactivation, so each activation starts with an empty path.
        clearPath();

        // Tool tips are turned off while the tool is active and back on when it is released.
        if ( !active ) {
            for( int i = 0; i < getParentViews().length; i++ ) {
                getParentViews()[i].setToolTipsEnabled( true );
            }
        } else {
            for( int i = 0; i < getParentViews().length; i++ ) {
                getParentViews()[i].setToolTipsEnabled( false );
            }
        }

        super.setActive( active );
    }

    /*
     * This method encapsulates the way XSectTool notifies the XSectController that a
     * new path is available.
     * @param path to show in the new xsection panel.
     */
    public void submitPath( XSectPath path ) {
        // An empty path is ignored completely: nothing is registered and no frame is shown.
        if ( path.getWayPoints().size() > 0 ) {
        	XSectController control = _xsectFrameBuilder.getXSectController();

        	// Names are computed before the rename below. They come from the path's own labels or
        	// from nearby stations.
        	List<String> waypointNames = getWaypointNames( path );

            // Only the exact default name is replaced. Example: with three paths in history, it
            // becomes "Cross Section 3".
            setNameOnPathIfDefault( path, control );

            // Identifiers are registered under the final name, which is why the rename must happen
            // first.
            control.addPathIdentifiers( path.getName(), waypointNames );
        	

            // The command makes this path the controller's current path. That in turn calls
            // currentPathChanged on this listener.
            JadeCommand command = new CurrentPathCommand( control, path );

            try {
            	command.execute();
                // The cache is dropped only when the command succeeds. On failure, the earlier
                // path stays available to Cancel.
                _cachedPath = null;
            } catch ( Exception ex ) {
                _log.warning( "Exception while getting JAM from JAMLocator:" + ex );
                _log.throwing( XSectTool.class.getName(), "submitPath", ex );
            }
            clearPath();

            XSectJFrame xsectFrame = _xsectFrameBuilder.getXSectFrame();
            // Attaches the hide/show listener on the first submission when init found no frame.
            if ( !_windowListenerAdded ) {
                _xsectFrameBuilder.getXSectFrame().addComponentListener( new WindowClosedListener() );
            }
            _windowListenerAdded = true;
            // The frame is shown after every non-empty submission, even if the command failed.
            xsectFrame.setVisible( true );
        }
    }

    protected void setNameOnPathIfDefault( XSectPath path, XSectController control ) {
        // The null check covers only the path; the control argument is used without a check.
        if ( ( null != path ) && ( path.getName().equals( "Cross Section" ) ) ) {
        	List paths = control.getPathHistory();
        	path.setName("Cross Section " + paths.size());
        }
    }

    /**
     * Returns the path's own labels when there is exactly one label per way point. Otherwise it
     * picks, for each point, the nearest station's id within the radius, or default text. Example:
     * three points where only the first lies near station "ABC" give ["ABC", "2", "E"].
     */
    protected List<String> getWaypointNames( XSectPath path ) {
        List<String> identifiers = new ArrayList<String>();
        List<LonLatPoint> wayPoints = path.getWayPoints();
        List<String> waypointLabels = path.getWayPointLabels();

        if ( ( waypointLabels != null ) && ( waypointLabels.size() == wayPoints.size() ) ) {
            return waypointLabels;
        }

        // Warns when a layer is set but its data is not loaded. The loop below then falls back to
        // default text for every point.
        if ( ( null != _stationsDataLayer ) && ( null == _stationsDataLayer.getValueObject() ) ) {
            _log.warning( "Stations data not loaded for layer " + 
                          _stationsDataLayer.getId() + 
                          ", cannot render waypoint identifiers" );
        }

        for ( int i = 0; i < wayPoints.size(); i++ ) {
            LonLatPoint waypoint = wayPoints.get( i );

            //if we aren't a StationDL, just add S or E for start/end and the number for the others.
            if(( null == _stationsDataLayer ) || (null == _stationsDataLayer.getValueObject()) ){
               identifiers.add( getDefaultWaypointText( i, wayPoints ) );
                continue;
            }            
            //Otherwise use the closest station's id, or the default text if none is found.
            Station[] stations = _stationsDataLayer.findClosest( waypoint.getLongitude(), 
                                                                 waypoint.getLatitude(),
                                                                 _maxStationDistanceFromWaypointInKm,
                                                                 1 );

            // Only the first returned station is used. An empty array, a null entry or a null id
            // all fall back to default text.
            if ( stations.length >= 1 && stations[0] != null && stations[0].getStationId() != null) { 
                identifiers.add( stations[0].getStationId() );
            } else {
                identifiers.add( getDefaultWaypointText( i, wayPoints ) );
            }
        }

        return identifiers;
    }

    /**
     * Gives "S" for index 0, "E" for the last index, and a 1-based number otherwise. Example: four
     * points give S, 2, 3, E. A single point gives "S", because the first test wins.
     */
    protected String getDefaultWaypointText( int waypointNum, List<LonLatPoint> wayPoints ) {
        if ( waypointNum == 0 ) {
            return "S";
        } else if ( waypointNum == wayPoints.size() - 1 ) {
            return "E";
        } else {
            return "" + ( waypointNum + 1 );
        }
    }

    /**
     * The mouse listener required by this tool.
     * @param e the mouse event object.
     */
    @Override
    public void mouseClicked( MouseEvent e ) {
        if ( e == null )
         {
            return;
        }

        if ( isActive() == false ) {
            return;
        }

        // The cast requires that this tool is only attached as a listener to DLContainerView
        // components.
        DLContainerView source = (DLContainerView) e.getSource();

        // A right click only opens the menu; it never adds a point.
        if ( e.getButton() == MouseEvent.BUTTON3 ) {
            if ( _currentWayPts.getLonLatPoints().size() < 2 ) {
                _submitPathItem.setEnabled( false );
            } else {
                _submitPathItem.setEnabled( true );
            }
            _popupMenu.setLocation( e.getX(), e.getY() );
            _popupMenu.show( e.getComponent(), e.getX(), e.getY() );
            return;
        }


        ViewSpaceCoordinator vsc = source.getViewSpaceCoordinator();

        // Maps screen pixels to world coordinates, giving x as longitude and y as latitude.
        Xform xformToUse = XformFactory.getInstance().createXform( vsc, 
                                                                   new XformSpaceSpan( SpaceType.SCREEN, SpaceType.WORLD ) );

        if ( null == xformToUse ) {
            _log.log( RapLogLevel.DVLPR_WARNING,
                     "XSectTool.mouseClicked(): " +
                     "DLContainerView's VSC's XForm is null.  " +
                     "Cannot determine lon/lat of cleec point." );
            return;
        }

        Point2D.Double lonLatPt2 = xformToUse.xform(
                                        new Point2D.Double( e.getPoint().getX(), e.getPoint().getY() ), new Point2D.Double() );

        // Only the first click of a double click adds a point. Example: after a click at A, a
        // double click at B first adds B (count 1), then submits [A, B] (count 2).
        if ( e.getClickCount() == 1 ) {
            _currentWayPts.addLonLatPoint( new LonLatPoint( lonLatPt2.getX(), lonLatPt2.getY() ) );
        }

        if ( e.getClickCount() == 2 && _currentWayPts.getLonLatPoints().size() > 1 ) {
            _log.log( RapLogLevel.METHOD_DETAIL,
                     "XSectTool Double click and _currentWayPts.getLonLatPoints().size() = " +
                     _currentWayPts.getLonLatPoints().size() );

            List list = _currentWayPts.getLonLatPoints();
            for (Object o : list){
                LonLatPoint point = (LonLatPoint) o;
                 _log.log( RapLogLevel.METHOD_DETAIL, "XSectTool Point = " + point.toString() );
            }
            submitPath( _currentWayPts.getXSectPath() );
            // The path was already cleared by submitPath, so this setActive(false) finds no points
            // and does not submit a second time.
            if ( !_isSticky ) {
                setActive( false );
            }
        }

        // Repaints so the post-renderer draws the new point.
        source.repaint();
    }

    @Override
    public void mouseDragged( MouseEvent evt ){
        // Dragging is handled like moving, so the rubber band follows the cursor during a drag.
        mouseMoved(evt);
    }

    /**
     * mouseMoved - Allows for being notified when the mouse is moved on the component.
     *              Rubber band line is drawn on the parent component. no canvas style technique.
     * @param e the MouseEvent object.
     */
    @Override
    public void mouseMoved( MouseEvent e ) {
        if ( e == null )
         {
            return;
        }

        DLContainerView source = (DLContainerView) e.getSource();

        // No rubber band is drawn until the first point exists, because it starts from the last
        // way point.
        if ( isActive() && ( _currentWayPts.getLonLatPoints().size() != 0 ) ) {
            ViewSpaceCoordinator vsc = source.getViewSpaceCoordinator();

            // The reverse transform, world to screen, places the last lon/lat way point in pixels.
            Xform xformToUse =
                XformFactory.getInstance().createXform(
                    vsc, new XformSpaceSpan( SpaceType.WORLD, SpaceType.SCREEN ) );

            if ( null == xformToUse ) {
                _log.log( RapLogLevel.DVLPR_WARNING,
                         "XSectTool.mouseMoved(): " +
                         "DLContainerView's VSC's XForm is null.  " +
                         "Cannot determine xsect's way points in screen coordinates." );
                return;
            }

            // Draws directly on the component rather than through paint. The Graphics is disposed
            // at the end.
            Graphics2D g = (Graphics2D) source.getGraphics();

            g.setColor( _xsectPathRenderer.getPathColor() );
            g.setStroke( _xsectPathRenderer.getPathStroke() );

            // In XOR mode, drawing the same line twice restores the original pixels. This is what
            // lets the previous rubber band be erased.
            g.setXORMode( Color.white );

            LonLatPoint startLonLatPoint = _currentWayPts.getLastEndPoint();
            Point2D.Double startScreenPoint = new Point2D.Double();
            startScreenPoint = xformToUse.xform( new Point2D.Double( startLonLatPoint.getLongitude(), startLonLatPoint.getLatitude() ), 
                                                 startScreenPoint );

            // Redraws the previous line to erase it before drawing the new one to the cursor.
            if ( _currentWayPts.getTemporaryScreenEndPoint() != null ) {
                Point prevEndPoint = _currentWayPts.getTemporaryScreenEndPoint();

                g.drawLine( ( int ) startScreenPoint.getX(), ( int ) startScreenPoint.getY(), 
                            (int) prevEndPoint.getX(), (int) prevEndPoint.getY() );
            }

            g.drawLine( ( int ) startScreenPoint.getX(), ( int ) startScreenPoint.getY(), e.getX(), e.getY() );

            // Remembered so the next move can erase this line.
            _currentWayPts.setTemporaryScreenEndPoint( e.getPoint() );

            g.dispose();
        }
    }

    // -----------------
    // Getters.
    // -----------------
    public XSectJFrameBuilder getXSectFrameBuilder() {
        return _xsectFrameBuilder;
    }

    public XSectPathRenderer getXSectPathRenderer() {
        return _xsectPathRenderer;
    }

    /**
     * @see edu.lorvalix.rap.jade.appcore.JadeXMLizable#initFromXML(org.jdom.Element, java.util.Map)
     */
    @Override
    public void initFromXML( Element element, Map bucket )
            throws Exception {
        // Only ids and child objects are set up here. Views, builder and settings are resolved
        // later in resolveXMLObjectRefs.
        JadeXMLUtils.doIdInitializationForMe( this, element, bucket );
        JadeXMLUtils.initChildObjects( element, bucket );
    }

    /**
     * @see edu.lorvalix.rap.jade.appcore.JadeXMLizable#getXMLElementName()
     */
    @Override
    public final String getXMLElementName() {
        return XSECT_ELEMENT;
    }

    /**
     * @see edu.lorvalix.rap.jade.appcore.JadeXMLizable#resolveXMLObjectRefs(org.jdom.Element,
     *      java.util.Map)
     */
    @Override
    public void resolveXMLObjectRefs( Element rootElement, Map bucket )
            throws Exception {
        // Order matters: super.init must register the parent view before init, because init loops
        // over getParentViews.
        JadeXMLUtils.resolveXMLObjectRefs( rootElement, bucket );

        //Get the parent Container View.
        DLContainerView parentView = (DLContainerView)ReferencedObjectUtils.resolveReferencedObject( 
                                               rootElement, "DLContainerView", bucket );
        // A missing parent view aborts loading with InvalidXMLException.
        if ( parentView == null )
            throw new InvalidXMLException( "No DLContainer Parent View available for " +
                                          "XSectTool " );

        //Register the view
        super.init(new DLContainerView[] { parentView }, getJAMId() );
        
        // init dereferences the builder, so the XML must reference one.
        XSectJFrameBuilder xBuilder = (XSectJFrameBuilder)ReferencedObjectUtils.resolveReferencedObject( 
                                               rootElement, "XSectJFrameBuilder", bucket );
        init( parentView, xBuilder, getJAMId() );
        
        StationsDataLayer stationsDL = (StationsDataLayer)ReferencedObjectUtils.resolveReferencedObject( 
                                               rootElement, STATIONS_DATA_LAYER, bucket );
        // The stations layer is optional; without it, way points get default text.
        if(stationsDL != null) setStationsDL( stationsDL );
        
        Attribute maxStationDistanceFromWaypointInKmAttr = rootElement.getAttribute( MAX_STATION_DISTANCE_ATTR );
        if(maxStationDistanceFromWaypointInKmAttr != null){
            // JDOM's getFloatValue throws when the value is not a number, which aborts resolution.
            setMaxStationDistanceFromWaypointInKm(maxStationDistanceFromWaypointInKmAttr.getFloatValue());
        }
        
        Attribute zoomToPathAttr = rootElement.getAttribute( ZOOM_TO_PATH_ATTR );
        if(zoomToPathAttr != null){
            // Only a value that parses as true turns zooming on. "false" or any other text leaves
            // the current setting unchanged.
            if(Boolean.parseBoolean(zoomToPathAttr.getValue())){
            	_zoomToPath = true;            	
            }            
        }
    }
    


    /**
     * @see edu.lorvalix.rap.jade.appcore.JadeXMLizable#toXML(java.util.Map)
     */
    @Override
    public Element toXML( Map bucket ) {
        // Create the base element
        Element element =
            JadeXMLUtils.toXML( this, getXMLElementName(), getClass()
                    .getName(), getId(), getJAMId() );
        // Nothing else is written when the base element cannot be built.
        if ( element == null ) {
            return null;
        }

        // Add parent view
        element = JadeXMLUtils.setAttributeOrContent(
            element, getParentView(), "DLContainerView", getJAMId() );

        element = JadeXMLUtils.setAttributeOrContent(
            element, _xsectFrameBuilder, "XSectJFrameBuilder", getJAMId() );

        // The stations reference is written only when a layer is set, which matches the optional
        // lookup when loading.
        if( null != _stationsDataLayer ) {
        	element = JadeXMLUtils.setAttributeOrContent(
                    element, _stationsDataLayer, STATIONS_DATA_LAYER, getJAMId() );
        }
        // Both settings are always written, so a save and load keeps them.
        element.setAttribute( MAX_STATION_DISTANCE_ATTR, "" + _maxStationDistanceFromWaypointInKm );
        element.setAttribute( ZOOM_TO_PATH_ATTR, Boolean.toString(_zoomToPath) );
        
        return element;
    }

    /**
     * Returns a new array snapshot, unlike getWayPointsList, which returns the live list.
     */
    public LonLatPoint[] getWayPoints() {
        return _currentWayPts.getLonLatPointsArray();
    }

    public List getWayPointsList() {
        return _currentWayPts.getLonLatPoints();
    }

    public void setMaxStationDistanceFromWaypointInKm( float maxStationDistanceFromWaypointInKm ) {
        _maxStationDistanceFromWaypointInKm = maxStationDistanceFromWaypointInKm;
    }

    public void setStationsDL( StationsDataLayer stationsDL ) {
        _stationsDataLayer = stationsDL;
    }

    ///
    //Private Classes
    ///
    private class CancelPathActionListener
            implements ActionListener {
        @Override
        public void actionPerformed( ActionEvent e ) {
            // Cancel restores the path removed at activation by resubmitting it. This also reshows
            // the frame.
            if ( null != _cachedPath ) {
                submitPath( _cachedPath );
                _cachedPath = null;
            }
            // Clears the points so a later deactivation does not submit the cancelled path.
            clearPath();
            if ( !_isSticky ) {
                setActive( false );
            }
            _popupMenu.setVisible( false );
        }
    }

    private class SubmitPathActionListener
            implements ActionListener {
        @Override
        public void actionPerformed( ActionEvent e ) {
            // Reached only with two or more points, because the item is disabled otherwise when
            // the menu opens.
            submitPath( _currentWayPts.getXSectPath() );
            if ( !_isSticky ) {
                setActive( false );
            }
            _popupMenu.setVisible( false );
        }
    }

    /**
     * Pairs the path under construction with the screen point where the last rubber-band line
     * ended.
     */
    private class WayPtStruct {
        //~ Instance fields --------------------------------------------------
        private XSectPath _xsectPath = new XSectPath();
        private Point _temporaryScreenEndPoint = null;

        //~ Constructors -----------------------------------------------------
        public WayPtStruct() {
        }

        public WayPtStruct( XSectPath path ) {
            _xsectPath = path;
        }

        //~ Methods ----------------------------------------------------------
        public void addLonLatPoint( LonLatPoint p ) {
            _xsectPath.addWayPoint( p );
        }

        public List getLonLatPoints() {
            return _xsectPath.getWayPoints();
        }

        /**
         * Copies the way points into a new array of the same size, in list order.
         */
        public LonLatPoint[] getLonLatPointsArray() {
            List lonLatPointsList = getLonLatPoints();
            LonLatPoint array[] = new LonLatPoint[ lonLatPointsList.size() ];
            int index = 0;
             for( Object aLonLatPointsList : lonLatPointsList ) {
                array[index++] = (LonLatPoint) aLonLatPointsList;
            }
            return array;
        }

        public LonLatPoint getLastEndPoint() {
            return _xsectPath.getLastWayPoint();
        }

        public XSectPath getXSectPath() {
            return _xsectPath;
        }

        public Point getTemporaryScreenEndPoint() {
            return _temporaryScreenEndPoint;
        }

        public void setTemporaryScreenEndPoint( Point p ) {
            _temporaryScreenEndPoint = p;
        }
    }

    ///
    //Interface Methods
    ///

    /**
     * XSectController listener bit
     */
    @Override
    public void availPathsChanged( ControllerEvent e ) {
    }

    @Override
    public void currentPathChanged( ControllerEvent e ) {
    	// When zooming is enabled, the current path's space is resized by 1.4, converted to an
    	// oriented lon/lat area, and executed as a ZoomToAOICommand on the parent view. Failures
    	// are only printed.
    	if(_zoomToPath){
    		XSectPath currentPath = ((XSectController) e.getController()).getCurrentPath();
    		ZoomToAOICommand command = new ZoomToAOICommand();
    		Space aoiSpace = currentPath.getSpace();
    		aoiSpace.resize( Double.valueOf( 1.4 ) );
    		AreaOfInterest aoi = new AreaOfInterest();
    		OrientedLonLatArea convertedSpace = VscUtil.createOrientedAreaFromSpace( aoiSpace );
    		aoi.setWorldPolygon( convertedSpace );
    		command.setAOI( aoi );
    		command.setDLContainerView(getParentView());
    		try {
				JAMLocator.getJAMLocator().getJAM(getJAMId()).executeCommand(command);
			} catch ( Exception e1 ) {
				e1.printStackTrace();
			}
    	}
    }

    @Override
    public void animationStarted( AnimationEvent e ) {
        // The tool is disabled for the length of an animation and re-enabled once it stops.
        setEnabled( false );
    }

    @Override
    public void animationStopping( AnimationEvent e ) {
        setEnabled( true );
    }

    @Override
    public void animationFrameStarting( AnimationEvent e ) { }

    @Override
    public void animationFrameEnded( AnimationEvent e ) { }

    ///
    //Protected Methods
    ///

    /*
     * Shows or hides the first XSectControllerDataLayer view on each parent view.
     */
    protected void setVisibilityOnXSectDLOnParentViews( boolean visible ) {
        // Changes only the first XSectControllerDataLayer view in each parent view.
        for( int i = 0; i < getParentViews().length; i++ ) {
             for( DataLayerView dataLayerView : getParentViews()[i].getDataLayerViews()) {
                 DataLayerView thisView = dataLayerView;
                 if ( thisView.getDataLayer() instanceof XSectControllerDataLayer ) {
                     thisView.setVisible( visible );
                     break;
                 }
             }
        }
    }


    ///
    //Inner Classes
    ///
    protected class WindowClosedListener
            extends ComponentAdapter {
        @Override
        public void componentHidden( ComponentEvent e ) {
            setVisibilityOnXSectDLOnParentViews( false );
        }

        @Override
        public void componentShown( ComponentEvent e ) {
            setVisibilityOnXSectDLOnParentViews( true );
        }
    }
}
