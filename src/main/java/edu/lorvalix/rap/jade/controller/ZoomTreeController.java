/*
 * Tracks a discrete zoom level for a DLContainerView and keeps it in step with the view's scale.
 * calculateZoomLevels, usually reached through populateZoomLevelToScaleRangeMap, fills a table
 * with one km-per-pixel value per level. Once the inner space listener is registered through
 * setViewSpaceListenerIsDisabled(false), it maps each new view scale to a level with
 * getZoomLevelForScale and applies it through setCurrentZoomLevel. That method checks the bounds,
 * records history and notifies registered listeners. The level, minimum view extent and parent
 * view id are saved and restored as XML attributes, and the parent view must be set before
 * registering the listener, building the table or writing XML.
 */
package edu.lorvalix.rap.jade.controller;

import edu.lorvalix.rap.jade.appcore.JadeXMLizableImpl;
import edu.lorvalix.rap.jade.appcore.ReferencedObjectUtils;
import edu.lorvalix.rap.jade.view.DLContainerView;
import edu.lorvalix.rap.jade.xform.ScreenSpace;
import edu.lorvalix.rap.jade.xform.Space;
import edu.lorvalix.rap.jade.xform.SpaceCoordinatorEvent;
import edu.lorvalix.rap.jade.xform.SpaceCoordinatorListener;
import edu.lorvalix.rap.jade.xform.SpaceType;
import edu.lorvalix.rap.jade.xform.ViewSpaceCoordinator;
import edu.lorvalix.rap.jade.xform.Xform;
import edu.lorvalix.rap.jade.xform.XformFactory;
import edu.lorvalix.rap.jade.xform.XformSpaceSpan;
import edu.lorvalix.rap.util.geo.LonLatPoint;
import edu.lorvalix.rap.util.greatCircle.GreatCircleRoute;

import java.awt.Point;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import org.jdom.Attribute;
import org.jdom.Element;

public class ZoomTreeController extends JadeXMLizableImpl implements ZoomTreeControllerListener
{
	private static final Logger _log = Logger.getLogger ( ZoomTreeController.class.getName() );



    public static final String PAN_UP = "PAN_UP";
    public static final String PAN_DOWN = "PAN_DOWN";
    public static final String PAN_RIGHT = "PAN_RIGHT";
    public static final String PAN_LEFT  = "PAN_LEFT";
    public static final String ZOOM_OUT  = "ZOOM_OUT";
    public static final String ZOOM_IN   = "ZOOM_IN";
    public static final String ZOOM_IN_TO_PT   = "ZOOM_IN_TO_PT";
    public static final String ZOOM_OUT_TO_PT   = "ZOOM_OUT_TO_PT";
    public static final String ZOOM_PREVIOUS = "ZOOM_PREVIOUS";
    public static final String ZOOM_TO_AOI = "ZOOM_TO_AOI";
    public static final String ZOOM_TREE_CONTROLLER_ELEM_NAME = "ZoomTreeController";
    public static final String CURRENT_ZOOM_LEVEL = "currentZoomLevel";
    private static final String MIN_ZOOM_ATTR = "minZoom";
    private static final String MAX_ZOOM_ATTR = "maxZoom";
    public static final String MINIMUM_ZOOM_XEXTENT = "minimumZoomXExtent";

    public static final String DL_CONTAINER_VIEW_ID = "dlContainerViewId";
    public static final String DEFAULT_ZOOM_LEVEL = "defaultZoomLevel";
    public static final String TOTAL_ZOOM_LEVELS = "totalZoomLevels";


    private int _numZoomLevels = 12;
    private int _currentZoomLevel = 0;
    /**
     * Level whose table entry equals the default extent; a loaded currentZoomLevel replaces it.
     */
    private int _defaultZoomLevel = 2;
    /**
     * Width in km shown across the whole screen at the deepest level.
     */
    private double _minZoomViewXExtent = 100.0;
    /**
     * Ratio between neighbouring levels' km per pixel, stored by calculateZoomLevels and 0 until
     * then.
     */
    private double _zoomFactor = 0.0;
    private boolean _isActive = false;
    private boolean _viewSpaceListenerIsDisabled = false;
    private boolean _createOnLoad=true;

    /**
     * Notified on every accepted level change; each entry must also implement
     * ZoomTreeControllerListener, because firing casts it to that type.
     */
    private List<ControllerListener> _listeners = new ArrayList<>();
    /**
     * Integer levels in the order they were accepted, leaving out changes marked as previous-zoom
     * steps.
     */
    private List _zoomHistoryList = new ArrayList();

    private int _maxZoom = 13;
    private int _minZoom = 1;
    private String _jamId = null;
    private Point _zoomPoint = null;
    /**
     * Km per pixel for each level, index 0 the coarsest (largest value) and the last index the
     * deepest; null until calculateZoomLevels runs.
     */
    private double[] _zoomLevelArray = null;
    private DLContainerView _parentView;

    private ZoomTreeSpaceListener _spaceListener = new ZoomTreeSpaceListener();

    public ZoomTreeController() {}
    public ZoomTreeController (DLContainerView view)
    {
        _parentView = view;
    }

    public void currentZoomLevelChanged (ZoomTreeControllerEvent e)
    {
       
    }

    public void addControllerListener (ControllerListener listener)
    {
        if (listener == null)
            throw new NullPointerException("Cannot add a null listener to "
                    + "Controller.addControllerListener()");

        _listeners.add(listener);
    }

    public final void fireCurrentZoomLevelChangedEvent(ZoomTreeControllerEvent event)
    {
        //Pass on the event to the listeners
        Iterator listerIter = _listeners.iterator();
        while (listerIter.hasNext())
        {
            ZoomTreeControllerListener lister = (ZoomTreeControllerListener)listerIter.next();
            lister.currentZoomLevelChanged (event);
        }
    }

    /**
     * Silently ignores levels below 1 or outside the minZoom..maxZoom range. An accepted level
     * fires an event even when it equals the current one, and isPreviousZoom true leaves the
     * history unchanged.
     */
    public void setCurrentZoomLevel(int level, boolean isPreviousZoom)
    {
        if ( level < 1 )
        {
            return;
        }
        else if ( level > _maxZoom || level < _minZoom)
        {
            return;
        }
        else
        {
            _currentZoomLevel = level;
            if ( isPreviousZoom == false )
                _zoomHistoryList.add(new Integer(_currentZoomLevel));
            fireCurrentZoomLevelChangedEvent(new ZoomTreeControllerEvent (this));
        }
    }

    public int getCurrentZoomLevel()
    {
        return _currentZoomLevel;
    }
    /**
     * Returns the live history list rather than a copy, so callers see later additions.
     */
    public List getZoomHistory()
    {
        return _zoomHistoryList;
    }
    public void setMaxZoom ( int zoom )
    {
        _maxZoom = zoom;
    }
    public void setMinZoom ( int zoom )
    {
        _minZoom = zoom;
    }
    public void setNumZoomLevels(int totalZooms)
    {
        _numZoomLevels = totalZooms;
    }
    public int getMinZoom()
    {
        return _minZoom;
    }
	public double getMinZoomViewXExtent() {
		return _minZoomViewXExtent;
	}
    public int getMaxZoom()
    {
        return _maxZoom;
    }
    public String getJAMId()
    {
        return _jamId;
    }
    public void setJAMId ( String id )
    {
        _jamId = id;
    }
    public String getXMLElementName() { return ZOOM_TREE_CONTROLLER_ELEM_NAME; }

    /**
     * Registers or removes the inner space listener on the parent view's coordinator, so
     * _parentView must be set first; the listener is not registered until this is called with
     * false.
     */
    public void setViewSpaceListenerIsDisabled(boolean disabled)
    {
        if ( disabled )
        {
            _parentView.getViewSpaceCoordinator().removeSpaceCoordinatorListener(_spaceListener);
        }
        else
        {
            _parentView.getViewSpaceCoordinator().addSpaceCoordinatorListener(_spaceListener);
        }
        _viewSpaceListenerIsDisabled = disabled;
    }
    public boolean isViewSpaceListenerDisabled() { return _viewSpaceListenerIsDisabled; }

    public void setMinZoomViewXExtent(double xExtent)
    {
        _minZoomViewXExtent = xExtent;
    }
    public void setZoomPoint ( Point p )
    {
        _zoomPoint = p;
    }
    protected void setZoomFactor ( double factor )
    {
        _zoomFactor = factor;
    }
    public double getZoomFactor ()
    {
        return _zoomFactor;
    }
    public Point getZoomPoint ()
    {
        return _zoomPoint;
    }

    public int getNumZoomLevels(){ return _numZoomLevels; }
    public void setActive(boolean isActive) { _isActive = isActive; }
    public boolean isActive() { return _isActive; }
    public void setParentView(DLContainerView parentView)
    {
        _parentView = parentView;
    }
    /**
     * Returns 0 with no parent view and -1 before the table exists. Otherwise it walks from the
     * coarsest level and returns i-1 for the first i whose next-level value plus a tenth of the
     * gap to the previous level is at most the scale. With a table of 8, 4, 2, 1, a scale of 5
     * beats 4.4 and gives 0, 4.2 falls through to 2.2 and gives 1, and 1.05 beats nothing and
     * gives 3.
     */
    public int getZoomLevelForScale(double xKmPerPixel)
    {
        if ( _parentView == null ) return 0;

        if ( _zoomLevelArray == null ) return -1;

        for (int i=1; i<_zoomLevelArray.length; i++ )
        {
            double buffer = (_zoomLevelArray[i-1] - _zoomLevelArray[i])/10.0;
            if ( xKmPerPixel >= (_zoomLevelArray[i]+buffer))
            {
                return (i-1);
            }
        }
        // Scales finer than every threshold map to the deepest level.
        return _zoomLevelArray.length - 1;
    }

    /**
     * Measures the current viewport's width on the ground. The lower-left origin and the point one
     * x extent to its right are transformed from view to world coordinates and read as
     * longitude/latitude, and their great-circle distance in km becomes the extent for the default
     * level. Does nothing without a parent view, leaving the table as it was.
     */
    public void populateZoomLevelToScaleRangeMap()
    {
        if ( _parentView == null ) return;

        ViewSpaceCoordinator vsc = _parentView.getViewSpaceCoordinator();
        Space vs =  vsc.getCurrentViewportSpace();
        Point2D.Double viewLL = vs.getOrigin();
        double xExtent = vs.getXExtent();
        Point2D.Double viewLR = new Point2D.Double (viewLL.x + xExtent, viewLL.y);
        Xform xform = XformFactory.getInstance().createXform(vsc,
                new XformSpaceSpan (SpaceType.VIEW, SpaceType.WORLD));
        Point2D.Double LL = new Point2D.Double();
        Point2D.Double LR = new Point2D.Double();
        LL = xform.xform(viewLL, LL);
        LR = xform.xform(viewLR, LR);
        LonLatPoint llpLL = new LonLatPoint ( LL.x, LL.y);
        LonLatPoint llpLR = new LonLatPoint ( LR.x, LR.y);
        double defaultZoomViewXExtent = GreatCircleRoute.
                    getGreatCircleDistanceInKm ( llpLL, llpLR, 16 );

        calculateZoomLevels ( vsc.getCurrentScreenSpace(), _numZoomLevels,
            _defaultZoomLevel, defaultZoomViewXExtent, _minZoomViewXExtent);

    }

    /**
     * Builds the table so the deepest level shows minZoomViewXExtent across the screen and level
     * defaultZoomLevel shows defaultZoomViewXExtent, with a constant ratio between neighbours that
     * is also stored as the zoom factor. Example: 12 levels, default 2, a 1000-pixel screen, 100
     * km minimum and 10000 km default give 0.1 and 10 km per pixel and a factor of 100^(1/9),
     * about 1.668. Index 11 is then 0.1 and index 2 is 10, and indices 1 and 0 continue past the
     * default at about 16.7 and 27.8.
     */
    public void calculateZoomLevels( ScreenSpace ss, int numZoomLevels,
        int defaultZoomLevel, double defaultZoomViewXExtent, double minZoomViewXExtent)
    {

        _zoomLevelArray = new double[numZoomLevels];
        double numPixels = ss.getXExtent();
        double minZoomKmPerPixel = minZoomViewXExtent/numPixels;
        double defaultZoomKmPerPixel = defaultZoomViewXExtent/numPixels;

        // Levels are spaced geometrically, starting at the minimum extent for the deepest level
        int numDefaultZoomLevels = (numZoomLevels - defaultZoomLevel);
        // The span from the deepest index to defaultZoomLevel has numDefaultZoomLevels - 1 steps,
        // and this root spreads the scale ratio evenly over them.
        double zoomFactor = Math.pow ( defaultZoomKmPerPixel/minZoomKmPerPixel,
            1.0 / (numDefaultZoomLevels - 1 ) );
        setZoomFactor(zoomFactor);

        double thisMax = minZoomKmPerPixel;
        double prevMax = 0.0;

        // Fills from the deepest index toward the coarsest; the first pass sees prevMax 0 and
        // seeds the minimum, and each later pass multiplies the previous entry by the factor.
        for ( int j = numZoomLevels - 1; j >= 0; j-- )
        {
            if (prevMax == 0.0)
                thisMax = minZoomKmPerPixel;
            else
                thisMax = prevMax * zoomFactor;

            _zoomLevelArray[j] = thisMax;
            prevMax = thisMax;
        }
    }


/**
 * Keeps the level in step with the view; only events whose coordinator is a ViewSpaceCoordinator
 * are handled, and the disabled flag also makes it return early.
 */
private class ZoomTreeSpaceListener implements SpaceCoordinatorListener
{
	public void spaceCoordinatorChanged( SpaceCoordinatorEvent e)
	{
		if (e.getSpaceCoordinator() instanceof ViewSpaceCoordinator)

		{
            if (_viewSpaceListenerIsDisabled) return;

            ViewSpaceCoordinator vsc = _parentView.getViewSpaceCoordinator();
            // A result below 1 is dropped by setCurrentZoomLevel, which covers -1 before the table
            // exists and index 0, the coarsest entry; accepted changes made here go into the
            // history.
            int newZoom = getZoomLevelForScale ( vsc.getCurrentKmPerPixel() );

		    if ( _currentZoomLevel != newZoom )
            {
                setCurrentZoomLevel( newZoom, false );
            }
		}
	}
    /**
     * Resizes are handled exactly like other coordinator changes.
     */
    public void spaceCoordinatorSizeChanged(SpaceCoordinatorEvent e)
    {
        spaceCoordinatorChanged(e);
    }
}

    /**
     * Reads optional attributes after the superclass has resolved its own. currentZoomLevel is
     * applied before minZoom and maxZoom are read, so it is checked against the bounds already in
     * place (1 and 13 by default), not those in the same element. It also becomes the default
     * level for the next table, even if that check rejected it.
     */
    public void resolveXMLObjectRefs (Element element, Map bucket)
        throws Exception
    {
        super.resolveXMLObjectRefs(element, bucket);
        Attribute currentZoom = element.getAttribute(CURRENT_ZOOM_LEVEL);
        if ( currentZoom != null )
        {
            setCurrentZoomLevel( currentZoom.getIntValue(), false );
            _defaultZoomLevel = currentZoom.getIntValue();
        }
        Attribute minZoomExtent = element.getAttribute(MINIMUM_ZOOM_XEXTENT);
        if ( minZoomExtent != null )
        {
            setMinZoomViewXExtent( minZoomExtent.getDoubleValue() );
        }
        Attribute minZoomAttr = element.getAttribute(MIN_ZOOM_ATTR);
        if ( minZoomAttr != null )
        {
            _minZoom = minZoomAttr.getIntValue();
        }
        Attribute maxZoomAttr = element.getAttribute(MAX_ZOOM_ATTR);
        if ( maxZoomAttr != null )
        {
            _maxZoom = maxZoomAttr.getIntValue();
        }

        // The parent view is replaced only when the referenced id resolves to an object.
        DLContainerView view = (DLContainerView)
            ReferencedObjectUtils.resolveReferencedObject (element, DL_CONTAINER_VIEW_ID, bucket);

        if ( view != null )
        {
            _parentView = view;
        }
    }
    /**
     * Writes the current level, the minimum view extent and the parent view's id, so _parentView
     * must be set.
     */
    public org.jdom.Element toXML ( Map bucket )
    {
        Element element = super.toXML(bucket);
        element.setAttribute(CURRENT_ZOOM_LEVEL, Integer.toString( getCurrentZoomLevel() ));
        element.setAttribute(MINIMUM_ZOOM_XEXTENT, Double.toString(getMinZoomViewXExtent() ));
        element.setAttribute(DL_CONTAINER_VIEW_ID, _parentView.getId());
        return element;
    }
}
