package edu.lorvalix.rap.jade.xform;

import edu.lorvalix.rap.jade.appcore.InvalidXMLException;
import edu.lorvalix.rap.jade.appcore.JadeXMLUtils;
import edu.lorvalix.rap.jade.appcore.ReferencedObjectUtils;
import edu.lorvalix.rap.jade.controller.AltitudeController;
import edu.lorvalix.rap.jade.controller.AltitudeControllerListener;
import edu.lorvalix.rap.jade.controller.ControllerEvent;
import edu.lorvalix.rap.jade.controller.XSectController;
import edu.lorvalix.rap.jade.util.JadeOrientedLonLatArea;
import edu.lorvalix.rap.util.collections.History;
import edu.lorvalix.rap.util.dataWrapper.DoubleRange;
import edu.lorvalix.rap.util.geo.LonLatArea;
import edu.lorvalix.rap.util.geo.LonLatPoint;
import edu.lorvalix.rap.util.geo.OrientedLonLatArea;
import edu.lorvalix.rap.util.greatCircle.GreatCircleRoute;
import edu.lorvalix.rap.util.log.LoggerUtils;
import edu.lorvalix.rap.util.log.RapLogLevel;

import java.awt.Dimension;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import javax.swing.event.ChangeEvent;

import org.jdom.Attribute;
import org.jdom.Element;

/**
 * This class coordinates the ScreenSpace, ViewSpace and WorldSpace shared by one or more
 * Viewers, together with the zoom history, the user-defined areas of interest (AOIs) and
 * any alternate world-to-view transforms:
 * <ul>
 * <li>Screen Space: the space in which screen coordinates exist.</li>
 * <li>View Space: the space into which world coordinates are transformed before being
 * mapped onto the screen; the current viewport is a part of it.</li>
 * <li>World Space: the full extent of the world represented by the views.</li>
 * </ul>
 * <p>
 * Screen coordinates are transformed to view coordinates with the view-to-screen Xform
 * applied in reverse, and view coordinates to world coordinates with the world-to-view
 * Xform applied in reverse.
 * </p>
 * 
 * @see Space
 * @see Xform
 * @see ScreenSpace
 */
public class ViewSpaceCoordinator extends SpaceCoordinator
    implements AltitudeControllerListener {
  /** Logger to which messages from this class should be sent */
  private static final Logger _log = Logger
      .getLogger(ViewSpaceCoordinator.class.getName());

  /**
   * The XML file element name for ViewSpaceCoordinator instances.
   * @see ViewSpaceCoordinator#getXMLElementName
   */
  public static final String VIEW_SPACE_COORD_ELEMENT = "ViewSpaceCoordinator";

  /** JDOM attribute containing world coordinate system space info */
  public static final String WORLDSPACEID_ATTRIBUTE = "worldSpaceId";

  /**
   * XML element or attribute holding the initial ViewSpace info of the
   * ViewSpaceCoordinator element.
   */
  public static final String VIEWSPACE_ELEMENT = "ViewSpace";

  /**
   * XML element or attribute holding the initial ScreenSpace info of the
   * ViewSpaceCoordinator element.
   */
  public static final String SCREENSPACE_ELEMENT = "ScreenSpace";

  /**
   * XML element or attribute holding a default AOI Space of the ViewSpaceCoordinator
   * element; it is checked before the &lt;DefaultWorldPolygon/&gt;.
   */
  public static final String DFLT_AOI_SPACE_ELEMENT = "DefaultAOISpace";

  /**
   * XML element or attribute holding the default WorldPolygon of the
   * ViewSpaceCoordinator element.
   */
  public static final String DFLT_WORLD_POLYGON_ELEMENT = "DefaultWorldPolygon";

  /**
   * XML child element of the ViewSpaceCoordinator element describing a user Area of
   * Interest as a Space; inside &lt;AOISpaces/&gt; it names an AOI that uses an alternate
   * Xform.
   */
  public static final String AOI_SPACE_ELEMENT = "AOISpace";

  /** The name of the holder of AOI Space elements */
  public static final String AOI_SPACES_ELEMENT = "AOISpaces";

  /**
   * Attribute of the ViewSpaceCoordinator XML element naming the resize mode used for user
   * AOIs and the default AOI.
   */
  public static final String AOI_RESIZE_MODE_ATTRIBUTE = "aoiResizeMode";

  /**
   * Attribute of the ViewSpaceCoordinator XML element naming the resize mode used for
   * zoom history items.
   */
  public static final String ZOOM_RESIZE_MODE_ATTRIBUTE = "zoomResizeMode";

  /**
   * XML element holding the World to View transformation info.
   */
  public static final String WORLD2VIEW_XFORM_ELEMENT = "WorldToViewXForm";

  /**
   * XML element holding an alternate World to View transformation. Each alternate Xform
   * lists, in an &lt;AOISpaces/&gt; child, the names of the user AOIs for which it is
   * used when zooming to them.
   * 
   * @see #WORLD2VIEW_XFORM_ELEMENT
   */
  public static final String ALT_WORLD2VIEW_XFORM_ELEMENT = "AlternateWorldToViewXForm";

  /**
   * The name of the element containing the zoom history, i.e., a list of AreaOfInterest
   * elements.
   */
  public static final String ZOOM_HISTORY_ELEMENT = "ZoomHistory";

  /**
   * The name of the attribute containing the Id of the xform used to transform the
   * zoom area.
   */
  public static final String AOI_XFORM_ID_ATTRIB = "XformId";


  /**
   * Attribute holding whether lat/lon views are scaled to square view spaces. It is read with
   * getBooleanValue and written back by toXML as "true" or "false".
   */
  public static final String SCALE_LAT_LON_PROJECTION_ATTRIBUTE = "scaleLatLonView";

  /** Collection containing listeners for change events. */
  protected List<VSCListener> _listeners = new ArrayList<VSCListener>();

  /** The current screen space; it starts without extents until it is set or resized. */
  protected ScreenSpace _screenSpace = new ScreenSpace();

  /** The screen space in place before a resize, set only while that resize is under way. */
  private ScreenSpace _priorScreenSpace;
    
  /**
   * The current viewport, i.e., the portion of the view space which is mapped onto the
   * screen.
   */
  private Space _viewPortSpace = new Space();

  /**
   * The overall View Space extent, i.e., the view space into which the whole world space
   * is transformed.
   */
  protected Space _viewExtentSpace = new Space();

  /**
   * The overall World Space extent, i.e., the entire available 'world' represented by a
   * View, regardless of the currently-viewed subarea (AreaOfInterest) of the world.
   */
  protected Space _worldSpace = new Space(SpaceType.WORLD);

  /**
   * The current World Space --> View Space Transformation.
   */
  protected Xform _world2ViewXform = new AffineXform();

  /**
   * The current View Space --> Screen Space Transformation, recalculated from the current
   * viewport and the screen space.
   */
  protected Xform _view2ScreenXform = new AffineXform();

  /**
   * Alternate world-->view transformations, keyed by the name of the user AOI for which
   * each is used.
   */
  private Map<String, Xform> _altXformMap = new HashMap<String, Xform>();

  /**
   * The default world-->view transform, used for AOIs that have no alternate transform.
   */
  private Xform _defaultXform = _world2ViewXform;

  /**
   * Whether AOI changes are recorded in the zoom history.
   */
  private boolean _historyEnabled = true;

  /** The active AOI */
  private AreaOfInterest _currentAOI;

  /**
   * The zoom history; each item is a pair of an AreaOfInterest and the id of the Xform
   * used with it. Item zero is the default AOI.
   */
  protected History<Object[]> _zoomHistory = new History<Object[]>();

  /**
   * Named user-defined areas of interest.
   */
  protected List _userAOIs = new ArrayList();


  /**
   * The default World Polygon, e.g., as read from an XML <i>DefaultWorldPolygon</i>
   * element.
   * 
   * @see #getDefaultWorldPolygon
   */
  protected OrientedLonLatArea _defaultWorldPolygon;

  /** Resize mode used for zoom history AOIs; defaults to best fit (888). */
  protected int _zoomHistoryResizeMode = AreaOfInterest.BEST_FIT_MODE;

  /**
   * Resize mode used for user AOIs; defaults to best fit (888).
   */
  protected int _userAOIResizeMode = AreaOfInterest.BEST_FIT_MODE;

  /**
   * Whether lat/lon views should be scaled to square view spaces.
   */
  protected boolean _scaleLatLonViews = false;

/** Names of the resize modes, used when writing them to XML. */
private static Map<Integer, String> _zoomMap = new HashMap<Integer, String>();

static {
  // These names are the strings resolveXMLObjectRefs matches, ignoring case, so a mode written by
  // toXML reads back as the same code.
  _zoomMap.put(new Integer(AreaOfInterest.BEST_FIT_MODE), "BEST_FIT_MODE");
  _zoomMap.put(new Integer(AreaOfInterest.RESCALE_MODE), "RESCALE_MODE");
  _zoomMap.put(new Integer(AreaOfInterest.CLIP_MODE), "CLIP_MODE");
}


  // / CONSTRUCTORS
  // //////////////////////////////////////////////////////////////////
  /**
   * Default constructor. Constructs a ViewSpaceCoordinator, notably with undefined values
   * for the _viewExtentSpace.
   * <p>
   * Effects:
   * <ul>
   * <li>Pushes a default AOI as the root of the zoom history</li>
   * <li>Sets the world-to-view span on _world2ViewXform</li>
   * <li>Sets the view-to-screen span on _view2ScreenXform</li>
   * <li>Sets a default world polygon</li>
   * </ul>
   */
  public ViewSpaceCoordinator() {

    // Enable history so the default AOI becomes the root item of the zoom history.
    boolean historyEnabled = isHistoryEnabled();
    // The two-argument pushAOI adds to the history only while _historyEnabled is set.
    // getDefaultAOI and setDefaultAOI read history item 0, so the root item has to be created with
    // history on, whatever the flag was before.
    setHistoryEnabled(true);
    
    // No listener can be registered yet, so this AOI is not validated. It is tagged with the id of
    // the initial xform, which is also _defaultXform, so getXformForId finds it and revalidate
    // does not switch xforms.
    pushAOI(new AreaOfInterest("Dflt AOI from ViewSpaceCoordinator constructor"), 
            getWorld2ViewXform().getId());
    // Restore the previous history mode.
    setHistoryEnabled(historyEnabled);

    // setXform and setWorld2ViewXform dispatch on the span's source and destination types, so
    // these spans must be set before either xform is replaced or handed out.
    _world2ViewXform
        .setSpan(new XformSpaceSpan(SpaceType.WORLD, SpaceType.VIEW));
    _view2ScreenXform.setSpan(new XformSpaceSpan(SpaceType.VIEW,
        SpaceType.SCREEN));
    

    // Default world polygon
    final Point2D.Double[] corners = { new Point2D.Double(-130, (double) 25), // LL
        new Point2D.Double(-130, (double) 90), // UL
        new Point2D.Double(-70, (double) 90), // UR
        new Point2D.Double(-70, (double) 25), // LR
    };
    // Corners go in the order LL, UL, UR, LR, the order used for every polygon built in this
    // class: here longitude -130 to -70 and latitude 25 to 90.
    _defaultWorldPolygon = new OrientedLonLatArea(corners, corners);
  }

  // //// ACCESSOR/MUTATOR METHODS ///////////////////////////////////////////////////
  /**
   * Set <code>_historyEnabled</code>, which determines whether or not history will be
   * maintained as the area of interest (AOI) changes.
   */
  public void setHistoryEnabled(boolean enabled) {
    _historyEnabled = enabled;
  }

  /**
   * Return <code>_historyEnabled</code>, which determines whether or not history will be
   * maintained as the area of interest (AOI) changes.
   */
  public boolean isHistoryEnabled() {
    return _historyEnabled;
  }

  // ////////////////////////////////////////////////////////////////////////////////
  /*****************************************************************************
   * Zoom to a screen rectangle. The rectangle is transformed to world coordinates and
   * the zoom is done with zoomToWorldPoly().
   * 
   * @param zoomOrigin
   *          Screen origin of the zoom rectangle
   * @param xZoomExtent
   *          Width of new zoom buffer in <b>screen units</b>
   * @param yZoomExtent
   *          Height of new zoom buffer in <b>screen units</b>
   */
  public void zoom(Point2D.Double zoomOrigin, double xZoomExtent,
      double yZoomExtent) {

    // Calculate requested zoom values through transform
    final Space proposedScreenSpace = new Space();
    // Screen coordinates grow downwards, so the space is built from the bottom edge
    // with a negative Y extent.
    final Point2D.Double awtXformOrigin = new Point2D.Double(zoomOrigin.x,
        zoomOrigin.y + yZoomExtent);


    // Example: origin (100, 50) with extents 200 by 80 gives origin (100, 130) and a Y extent of
    // -80, so the space runs from screen y 130 up to 50.
    proposedScreenSpace.setOrigin(awtXformOrigin);
    proposedScreenSpace.setXExtent(xZoomExtent);
    proposedScreenSpace.setYExtent(-yZoomExtent);

    // Transform the specified screen-coordinates to worldSpace size and bounds
    Xform xformToUse = XformFactory.getInstance().createXform(this,
        new XformSpaceSpan(SpaceType.SCREEN, SpaceType.WORLD));
    // Two sample points per side are taken along each edge of the rectangle when it is converted
    // to a world area.
    OrientedLonLatArea zoomArea = VscUtil.getScreenOrViewAsLonLatArea(
        proposedScreenSpace, xformToUse, 2);

    zoomToWorldPoly(zoomArea.getWorldLL(), zoomArea.getWorldUL(),
        zoomArea.getWorldUR(), zoomArea.getWorldLR());
  }

  /**
   * Push the AOI using the id of the current world-to-view xform.
   * @see #pushAOI( AreaOfInterest, String )
   */
  private void pushAOI(AreaOfInterest aoi) {
    // The AOI is tagged with the xform installed now, so revisiting it through the history
    // reinstalls that xform.
    pushAOI(aoi, getWorld2ViewXform().getId());
  }

  /**
   * Push the AOI together with the id of the xform used for it.
   */
  private void pushAOI(AreaOfInterest aoi, String xformId) {
    pushAOI(aoi, xformId, isHistoryEnabled());
  }
  

  /**
   * Push an AOI. The listeners may replace its world polygon; the AOI is then either
   * added to the zoom history or, if history is disabled, made current directly.
   * @see #setHistoryEnabled( boolean )
   */
  private void pushAOI(AreaOfInterest aoi, String xformId, boolean addToHistory) {
    // A null AOI is logged and dropped. Nothing becomes current and the history is unchanged.
    if (aoi == null) {
      _log.warning("ViewSpaceCoordinator.pushAOI: submitted AOI is null");
      return;
    }

    // Let each listener validate the bounds of this AOI.
    for (Object element : _listeners) {
      VSCListener listener = (VSCListener) element;
      // Listeners run in registration order, and each sees the polygon left by the one before. A
      // null return keeps the AOI as it is.
      final OrientedLonLatArea worldPoly = listener.validateBounds(aoi
          .getWorldPolygon());

      // A replaced AOI is rebuilt with the zoom history resize mode and the installed
      // world-to-view xform, whatever resize mode the submitted AOI had.
      if (worldPoly != null) {
        // The listener supplied corrected bounds, so build the AOI from them.
        aoi = createAOIFromWorldPoly(worldPoly, _zoomHistoryResizeMode);
      }
    }

    // Each history item is a two-element array {AOI, xform id}. revalidateFromCurrentHistoryItem,
    // moveToZoom, recalcAllAOIViewports, toXML and the XML reader all depend on that layout.
    if (addToHistory) {
      final Object[] itemToPush = new Object[2];
      itemToPush[0] = aoi;
      itemToPush[1] = xformId;
      _zoomHistory.add( itemToPush);
      revalidateFromCurrentHistoryItem();
    } else { 
        // Without a history entry, previousZoom and nextZoom cannot return to this AOI. An id with
        // no matching xform yields null, and revalidate then keeps the installed xform.
        revalidate( aoi, getXformForId( xformId) );
    }
  }

  /** Convenience method for custom zooms with no AOI label. */
  public void zoomToWorldPoly(Point2D.Double LL, Point2D.Double UL,
      Point2D.Double UR, Point2D.Double LR) {
    zoomToWorldPoly(LL, UL, UR, LR, null);
  }

  /**
   * Zoom into the area given by the four world corners and push it onto the zoom history.
   * @param aoiName
   *          Optional AOI name
   */
  public void zoomToWorldPoly(Point2D.Double LL, Point2D.Double UL,
      Point2D.Double UR, Point2D.Double LR, String aoiName) {
    final Point2D.Double[] corners = { LL, UL, UR, LR };
    final OrientedLonLatArea poly = new OrientedLonLatArea(corners, corners);

    // Add this area to the AreaOfInterest stack, and set it as the active Space
    _log.log(RapLogLevel.DVLPR_WARNING,
        "ZOOM to world Poly -- " +
        "Should probably get rid of this method and zoom in view coords instead."
        );

    // The AOI is sized for the current screen and world-to-view xform, and it takes the zoom
    // history resize mode.
    final AreaOfInterest newAOI = createAOIFromWorldPoly(poly, _zoomHistoryResizeMode);
    if (aoiName != null) {
      newAOI.setName(aoiName);
    }
    pushAOI(newAOI);
  }

  /**
   * Zoom into the specified ViewSpace and push it onto the zoom history.
   * @param aoiName
   *          Optional AOI name
   */
  public void zoomToViewSpace(Space viewSpace, String aoiName) {
    // Inverting a clone gives a view-to-world mapping for the new AOI and leaves the installed
    // xform untouched.
    Xform view2WorldXform = (Xform) _world2ViewXform.clone();
    view2WorldXform.invert();

    final AreaOfInterest newAOI = VscUtil.createAOI(viewSpace, view2WorldXform);
    if (aoiName != null) {
      newAOI.setName(aoiName);
    }

    pushAOI(newAOI); 
  }
  
  /**
   * Switch / zoom to a user-defined named AOI. All AOI viewports are first recalculated in
   * best-fit mode.
   * @return success -- a false return indicates that the requested AOI was not found.
   */
  public boolean zoomToNamedAOI(String aoiSpaceName) {

    // Check the name before switching the xform.
    boolean foundNamedAOI = getUserAOI(aoiSpaceName) != null;

    if (foundNamedAOI) {
      // The xform is switched before the viewports are recalculated because best-fit viewports are
      // derived from the installed world-to-view xform.
      switchToXform(aoiSpaceName);

      // Recalculate every viewport for the xform now in place.
      final boolean forceBestFitMode = true;
      // Every AOI, including the default, the history items and the user AOIs, is refitted to
      // agree with the xform just installed. Their own resize modes are ignored here.
      recalcAllAOIViewports( forceBestFitMode);

      // The AOI is looked up again after the recalculation so that it carries the viewport just
      // computed.
      AreaOfInterest aoiToZoomTo = getUserAOI(aoiSpaceName);
      getScreenAreaInWorldCoords( 2);

      // pushAOI tags this AOI with the id of the xform switched to above.
      pushAOI(aoiToZoomTo);
    }
    return foundNamedAOI;
  }

  /**
   * Return to the previous zoom in the zoom history, if there is one.
   */
  public void previousZoom() {
    // back() returns false at the oldest item, and then nothing is revalidated.
    final boolean wentBack = _zoomHistory.back();
    if (!wentBack) {
      return;
    } 
    revalidateFromCurrentHistoryItem();
  }

  /**
   * Go forward to the next zoom in the zoom history, if there is one.
   */
  public void nextZoom() {
    // forward() returns false at the newest item, leaving everything as it is.
    final boolean wentForward = _zoomHistory.forward();
    if (!wentForward) {
      return;
    } 
    revalidateFromCurrentHistoryItem();
  }

  /**
   * Move to a specified zoom. Throws an IllegalArgumentException if designated zoom can not
   * be found.
   * @param aoi
   */
  public void moveToZoom(AreaOfInterest aoi) {

    // Items are matched with equals on the AOI, and the first match wins. The current AOI is a
    // clone, so identity would never match.
    for (Object[] historyObjects : _zoomHistory.getItems()) {
      if (historyObjects[0].equals(aoi)) {
        _zoomHistory.setCurrentItem(historyObjects);
        revalidateFromCurrentHistoryItem();
        return;
    }
    }
    throw new IllegalArgumentException("No zoom found matching AOI: " + aoi);
  }

  // ///// XForm Processing
  /**
   * Install the alternate world-->view transform of the named AOI, or the default
   * transform if the AOI has none.
   */
  private void switchToXform(String aoiSpaceName) {
    // A name with no alternate xform falls back to _defaultXform.
    Xform desiredXform = getAlternateXform(aoiSpaceName);
    if (null == desiredXform) {
      desiredXform = _defaultXform;
    }

    // Because of the second clause, the xform is reinstalled whenever either installed xform has a
    // non-empty id. It is skipped only when both installed ids are empty and one of them equals
    // the desired id.
    final boolean currentXformHasWrongId = !(getWorld2ViewXform().getId()
        .equals(desiredXform.getId()) || _view2ScreenXform.getId().equals(
        desiredXform.getId()))
        || (getWorld2ViewXform().getId().length() > 0 || _view2ScreenXform
            .getId().length() > 0);
    if (currentXformHasWrongId) {
      // setXform installs a clone that keeps the desired xform's id, and it notifies the space
      // coordinator listeners.
      setXform(desiredXform);
    }
  }

  /**
   * Resize the view port of the given AOI to the given size.
   * @param aoi
   *          the AOI which needs a new view port
   * @param newScreen
   *          the new screen size
   * @param mode
   *          the mode to use to resize the view port: 888 best fit, 777 clip, 999 rescale
   */
  protected void resizeAoiViewPort(AreaOfInterest aoi, ScreenSpace newScreen,
      int mode) {
    // Best fit derives the viewport from the AOI's world polygon, the given screen and the
    // installed xform.
    if (mode == AreaOfInterest.BEST_FIT_MODE) {
      Space viewport = createBestFitViewPortFromWorldPoly(aoi.getWorldPolygon(),
          newScreen);
      aoi.setViewPortSpace(viewport);
    } else if (mode == AreaOfInterest.CLIP_MODE) {
      // Clip mode scales the viewport by the screen change relative to the screen in place before
      // a resize under way, or else _screenSpace. Example: 800 by 600 to 1000 by 300 gives ratios
      // 1.25 and 0.5, so a 40 by 30 viewport becomes 50 by 15. A zero extent in that screen yields
      // an infinite or NaN ratio.
      final ScreenSpace oldScreen = (_priorScreenSpace != null) ? _priorScreenSpace : _screenSpace;
      final double xChangeRatio = newScreen.getXExtent()
          / oldScreen.getXExtent();
      final double yChangeRatio = newScreen.getYExtent()
          / oldScreen.getYExtent();
      final double newXExtent = aoi.getViewPortSpace().getXExtent()
          * xChangeRatio;
      final double newYExtent = aoi.getViewPortSpace().getYExtent()
          * yChangeRatio;
      // The origin is shifted down by the height change so the top edge stays put. Continuing the
      // example with origin y 20, trans is -15, the origin moves to 35, and the top stays at 50.
      final double trans = newYExtent - aoi.getViewPortSpace().getYExtent();
      final Point2D.Double newOrigin = new Point2D.Double(aoi.getViewPortSpace()
          .getOrigin().x, aoi.getViewPortSpace().getOrigin().y - trans);
      final Space newView = (Space) aoi.getViewPortSpace().clone();
      newView.setOrigin(newOrigin);
      newView.setXExtent(newXExtent);
      newView.setYExtent(newYExtent); 
      aoi.setViewPortSpace(newView);
    } else if (mode == AreaOfInterest.RESCALE_MODE) {
      // Rescale mode keeps the existing viewport.
    } else {
      // An unknown mode only prints a message, and the AOI keeps its viewport.
      System.out.println("ERROR: Unknown mode in resizeAoiViewPort.");
    }
  }

  /**
   * Resize the viewports of the default, current, history and user AOIs to the current
   * screen, then install the current AOI's viewport.
   * @param forceBestFitMode
   *          If true, all viewports are resized in best-fit mode instead of each AOI's own
   *          resize mode.
   */
  protected void recalcAllAOIViewports(boolean forceBestFitMode) {

    // Each AOI object is resized only once, even if it is reachable several ways.
    final Map<AreaOfInterest, Boolean> resized = new IdentityHashMap<AreaOfInterest, Boolean>();
    resized.put(getDefaultAOI(), Boolean.TRUE);
    // Reset the screen size of each AreaOfInterest, including:
    resizeAoiViewPort(getDefaultAOI(), _screenSpace, (forceBestFitMode ? AreaOfInterest.BEST_FIT_MODE
        : getDefaultAOI().getResizeMode()));
    // The current AOI is a clone rather than the history object, so it is resized on its own.
    // getCurrentAOI must not be null here.
    resizeAoiViewPort(getCurrentAOI(), _screenSpace,
        (forceBestFitMode ? AreaOfInterest.BEST_FIT_MODE : getCurrentAOI()
            .getResizeMode()));

    // History items are resized in place, each AOI object once.
    for (Object[] historyObjects : _zoomHistory.getItems()) {
      final AreaOfInterest aoi = (AreaOfInterest) historyObjects[0];
      if (resized.put(aoi, Boolean.TRUE) != null) {
        continue;
      }
      resizeAoiViewPort(aoi, _screenSpace,
          (forceBestFitMode ? AreaOfInterest.BEST_FIT_MODE : aoi
              .getResizeMode()));
    }

    // User AOIs are refitted too, so a later zoom to one of them matches the current screen.
    for (final Iterator i = _userAOIs.iterator(); i.hasNext();) {
      final AreaOfInterest aoi = (AreaOfInterest) i.next();
      if (resized.put(aoi, Boolean.TRUE) != null) {
        continue;
      }
      resizeAoiViewPort(aoi, _screenSpace,
          (forceBestFitMode ? AreaOfInterest.BEST_FIT_MODE : aoi.getResizeMode()));
    }

    // Update the ViewPortSpace to the CurrentAOI's Viewport
    final Space newVPS = (Space) getCurrentAOI().getViewPortSpace()
        .clone();
    newVPS.setType(SpaceType.VIEW);
    setCurrentViewPortSpace(newVPS);
    // This must follow the viewport change, since the view-to-screen xform maps that viewport onto
    // _screenSpace.
    recalcView2ScreenXform();
  }

  /**
   * Reset screen with some updated margins.
   * @see #resize
   */
  public void resetScreenMargins(double[] newMargins) {
    // Margins are set on the current screen space, and then resize reapplies the screen size so
    // every viewport is recalculated.
    _screenSpace.setMargins(newMargins);
    resize(_screenSpace.getXScreenSize(), _screenSpace.getYScreenSize());
  }

  /**
   * Resize the ScreenSpace, thereby impacting all related viewports, now or in AOI History,
   * and fire a size changed event.
   */
  public void resize(double newX, double newY) {

    // Only a size of 0 by 0 is ignored. A single zero dimension is still applied.
    if (newX == 0 && newY == 0) {
      return;
    }
    // resize the screen space and then all of the current and historical AOIs
    final ScreenSpace newScreen = (ScreenSpace) _screenSpace.clone();
    newScreen.setXScreenSize(newX);
    newScreen.setYScreenSize(newY);
    _priorScreenSpace = _screenSpace;
    _screenSpace = newScreen;

    final boolean forceBestFitMode = false;
    try {
      recalcAllAOIViewports(forceBestFitMode);
    } finally {
      _priorScreenSpace = null;
    }
    // Sizes are rounded for the event: for example, 640.6 by 480.4 gives 641 by 480.
    fireSizeChangedEvent(new Dimension((int) Math.round(newX), (int) Math.round(newY)));
  }

  /**
   * Create an AOI for the given world polygon on the current screen.
   * @param worldPoly
   *          The new area of interest
   * @param resizeMode
   *          the resize mode of the new AOI
   */
  protected AreaOfInterest createAOIFromWorldPoly(OrientedLonLatArea worldPoly,
      int resizeMode) {
    return VscUtil.createAOI(worldPoly, resizeMode, _screenSpace, 
        getWorld2ViewXform(), yScaleNeeded());
  }

  /**
   * This is a convenience method to encode calculation of a best-fit ViewPort, typically used
   * when resizing the ScreenSpace.
   */
  public Space createBestFitViewPortFromWorldPoly(OrientedLonLatArea poly,
      Space screenSpace) {

    return VscUtil.createBestFitViewPortFromWorldPoly(poly, screenSpace,
        getWorld2ViewXform(), yScaleNeeded());
  }

  /**
   * This is a convenience method to encode calculation of the world-space-determined ViewPort
   * size.
   */
  public Space createRescaledViewPortFromWorldPoly(OrientedLonLatArea poly) {
    return VscUtil.createRescaledViewPortFromWorldPoly(poly,
        getWorld2ViewXform());
  }

  // ==================================================================
  /**
   * Calculate the World-to-ViewSpace Transform and install it into
   * world2ViewXform.
   */
  protected void recalcWorld2ViewXform() {

    // If this isn't an affine xform, we can't recalc it, so we have to bail.
    if (!(getWorld2ViewXform() instanceof AffineXform)) {
      // A non-affine xform, such as an alternate one, is left as installed when spaces change.
      return;
    }

    final Space srcSpace = _worldSpace;
    final Space dstSpace = _viewExtentSpace;
    Point2D.Double srcPoint1 = srcSpace.getOrigin();
    final Point2D.Double dstPoint1 = dstSpace.getOrigin();

    final Point2D.Double srcPoint2 = new Point2D.Double(srcPoint1.x
        + srcSpace.getXExtent(), srcPoint1.y + srcSpace.getYExtent());
    final Point2D.Double dstPoint2 = new Point2D.Double(dstPoint1.x
        + dstSpace.getXExtent(), dstPoint1.y + dstSpace.getYExtent());

    // This maps world origin to view origin and the opposite corners onto each other. Example:
    // world (-180, -90) with extent 360 by 180 onto view (0, 0) with extent 1 by 0.5 sends (180,
    // 90) to (1, 0.5).
    final AffineXform xfm = new AffineXform(srcPoint1, srcPoint2, dstPoint1,
        dstPoint2);

    final XformSpaceSpan span = new XformSpaceSpan(SpaceType.WORLD,
        SpaceType.VIEW);

    xfm.setSpan(span);


    // This only installs the xform. Callers notify listeners.
    setWorld2ViewXform( xfm);
  }

  // ==================================================================
  /**
   * Recalculate the View-->Screen Transform from the current viewport and screen space.
   */
  protected void recalcView2ScreenXform() {
    // If this isn't an affine xform, we can't recalc it, so we have to bail.
    if (!(_view2ScreenXform instanceof AffineXform)) {
      return;
    }

    final Space srcSpace = _viewPortSpace;
    final Space dstSpace = _screenSpace;
    Point2D.Double srcPoint1 = srcSpace.getOrigin();
    Point2D.Double dstPoint1 = dstSpace.getOrigin();
    final Point2D.Double srcPoint2, dstPoint2;

    srcPoint2 = new Point2D.Double(srcPoint1.x + srcSpace.getXExtent(),
        srcPoint1.y + srcSpace.getYExtent());
    dstPoint2 = new Point2D.Double(dstPoint1.x + dstSpace.getXExtent(),
        dstPoint1.y + dstSpace.getYExtent());


    // Swap the Y values of the destination range: screen coordinates have their
    // origin at the top-left corner.
    final double tempY = dstPoint1.y;
    // Example: a viewport at (0, 0), 10 by 5, on an 800 by 400 screen at (0, 0). After the swap,
    // view (0, 0) maps to screen (0, 400) and view (10, 5) maps to (800, 0).
    dstPoint1.y = dstPoint2.y;
    dstPoint2.y = tempY;


    final AffineXform xfm = new AffineXform(srcPoint1, srcPoint2, dstPoint1,
        dstPoint2);
    final XformSpaceSpan span = new XformSpaceSpan(SpaceType.VIEW,
        SpaceType.SCREEN);

    xfm.setSpan(span);

    // This is installed directly. Callers notify listeners.
    _view2ScreenXform = xfm;
  }

  // ///
  // ////////////////////////////////////////////////////////////////////
  // ViewSpaceCoordinator-specific methods, typically related to AOI management
  /**
   * Create a new named area of interest using the specified World-polygon. This area will
   * have a defined name based on the name of the specified OrientedLonLatArea.
   * 
   * @return the newly created AreaOfInterest, or null if the polygon is null
   */
  public AreaOfInterest addUserAOI(OrientedLonLatArea poly) {
    if (poly == null) {
      _log.warning("ViewSpaceCoordinator.addUserAOI: Cannot add null polygon as a user AOI");
      return null;
    }
    // The AOI is sized for a clone of the current screen with the user AOI resize mode.
    // Duplicates, even with equal names, are accepted, and getUserAOI returns the first.
    final AreaOfInterest newAOI = VscUtil.createAOI( poly, _userAOIResizeMode,
        getCurrentScreenSpace(), getWorld2ViewXform(), yScaleNeeded()); 
    _userAOIs.add(newAOI);
    
    fireAOIListChangedEvent();
    return newAOI;
  }

  /**
   * Adds a user-defined area of interest (AOI) to this ViewSpaceCoordinator.
   */
  public void addUserAOI(AreaOfInterest newAOI) {
    // The list changes and then listeners are told through aoiListChanged.
    _userAOIs.add(newAOI);
    fireAOIListChangedEvent();
  }

  /**
   * Remove an existing area of interest by its world-polygon name.
   * @return true if successful
   */
  public boolean removeUserAOI(String aoiName) {
    try {

      // Remove the AOI with the specified name
      boolean removed = false;
      for (final Iterator i = _userAOIs.iterator(); i.hasNext();) {
        final AreaOfInterest aoi = (AreaOfInterest) i.next();
        // Names are compared with equals, so case matters, unlike getUserAOI. Only the first match
        // is removed.
        if (aoi.getWorldPolygon().getName().equals(aoiName)) {
          i.remove();
          removed = true;
          break;
        }
      }
      // The event fires even when nothing was removed.
      fireAOIListChangedEvent();
      return removed;
    } catch (Throwable t) {
      // Any throwable ends the call with false and no event. For example, an AOI with a null
      // polygon or name ahead of the match causes this.
      _log.log(RapLogLevel.DVLPR_WARNING, "Could not remove user AOI", t);
      return false;
    }
  }

  /**
   * Retrieve a user-defined area of interest (AOI) by name, ignoring case.
   * @return null if no result, or an AOI.
   */
  public AreaOfInterest getUserAOI(String aoiSpaceName) {
    final Iterator aoiIter = _userAOIs.iterator();

    while (aoiIter.hasNext()) {
      final AreaOfInterest aoi = (AreaOfInterest) aoiIter.next();

      // AOIs without a polygon are skipped. A null polygon name or a null argument makes
      // compareToIgnoreCase throw NullPointerException.
      if (aoi.getWorldPolygon() != null &&
          (aoi.getWorldPolygon().getName().compareToIgnoreCase(aoiSpaceName) == 0)) {
        return aoi;
      }
    }
    return null;
  }

  /**
   * Return a List of the Defined area(s) of interest.
   */
  public List getUserAOIs() {
    // The live list is returned, and changes made through it fire no AOI list event.
    return _userAOIs;
  }

  /**
   * Return the alternate Xform with which the named AOI should be displayed. Such Xforms
   * and their corresponding AOI(s) are designated in XML via AlternateWorldToViewXForm
   * elements.
   * @param aoi
   *          The name of the AOI to which the return Xform corresponds
   * @return null if this AOI has no alternate Xform, else the alternate Xform for the AOI.
   */
  public Xform getAlternateXform(String aoi) {
    // Keys are the names listed in the XML and are matched exactly, case included.
    return _altXformMap.get(aoi);
  }

  /**
   * Return the alternate or default xform that has the indicated id.
   * @param xformId
   *          The id of the xform to seek.
   * @return null if no xform matches the specified id
   */
  private Xform getXformForId(String xformId) {
    // See if any alternate xform matches the requested id:
    for ( Iterator<Map.Entry<String, Xform>> i = _altXformMap.entrySet().iterator(); i.hasNext();) {
      Map.Entry<String, Xform> entry = i.next();
      Xform thisXform = entry.getValue();
      // Alternates are searched before the default. A null id matches nothing and gives null.
      if (thisXform.getId().equals(xformId)) {
        return thisXform;
      }
    }
    // If the requested xform is the default xform, return it.
    if (_defaultXform.getId().equals( xformId)) {
      return _defaultXform;
    }
    // there is no Xform for the specified id.
    return null;
  }

  // //////////////////////////////////////////////////////
  /*** Methods related to the common 'viewing' portion of ViewSpaceCoordinators ****/
  /**
   * Return a clone of the current area of interest (AOI)'s viewport space.
   */
  public Space getCurrentViewportSpace() {
    // A clone is returned, so callers cannot move the current viewport. This throws
    // NullPointerException when there is no current AOI.
    return (Space) getCurrentAOI().getViewPortSpace().clone();
  }

  // MUTATOR METHOD(s)
  /**
   * Install a clone of the given space as the current viewport. Throws a RuntimeException
   * if its origin is NaN.
   */
  protected void setCurrentViewPortSpace(Space newVPS) {
    // The check comes before cloning, so a NaN viewport never replaces the current one.
    if (Double.isNaN(newVPS.getOrigin().getX())
        || Double.isNaN(newVPS.getOrigin().getY())) {
      throw new RuntimeException("Viewspace origin lon or lat is NaN.");
    }
     
    _viewPortSpace = (Space) newVPS.clone();
  }

  /** Current area of interest, null if no current AOI. */
  public AreaOfInterest getCurrentAOI() {
    return _currentAOI;
  }

  /**
   * Set a clone of the given AOI as the current AOI and notify the listeners.
   */
  public void setCurrentAOI(AreaOfInterest newAOI) {
    // Zero extents are only logged, and the AOI is still installed.
    if (newAOI.getViewPortSpace().getXExtent() == 0) {
      _log.severe("Setting Current AOI to a viewport with zero X-Extent!!!");
    }
    if (newAOI.getViewPortSpace().getYExtent() == 0) {
      _log.severe("Setting Current AOI to a viewport with zero Y-Extent!!!");
    }

    // This throws before the current AOI changes.
    if (Double.isNaN(newAOI.getViewPortSpace().getOrigin().getX()) ||
      Double.isNaN(newAOI.getViewPortSpace().getOrigin().getY())) {
      throw new RuntimeException(
      "Setting Current AOI to a viewport on which view origin X or Y is NaN.");
    }

    // Stored as a clone, so the current AOI is never a history object itself. Comparisons against
    // history items must use equals.
    _currentAOI = (AreaOfInterest) newAOI.clone();
    fireCurrentAOIChangedEvent();
  }

  /**
   * Create a default AOI for the given area and fit mode and install it as the
   * default AOI.
   */
  public void setDefaultAOISpace(OrientedLonLatArea dfltArea, int aoiFitMode) {
    if ( dfltArea == null) {
      throw new RuntimeException("WARNING: Cannot set a null worldSpace " +
      	"on ViewSpaceCoordinator.setDefaultAOISpace( dfltArea, aoiMode )");
    }
    // Validate the AOI fit mode.
	if (aoiFitMode != AreaOfInterest.BEST_FIT_MODE &&
		aoiFitMode != AreaOfInterest.RESCALE_MODE &&
		aoiFitMode != AreaOfInterest.CLIP_MODE) {
		throw new RuntimeException("Invalid aoiFitMode of " + aoiFitMode + 
          " in ViewSpaceCoordinator.setDefaultAOISpace().  Legal values are " +
          "AreaOfInterest.BEST_FIT_MODE, AreaOfInterest.CLIP_MODE or " +
		  "AreaOfInterest.RESCALE_MODE. ");
	}
	
    // The default AOI is sized with _defaultXform, not the installed xform, so an alternate xform
    // in place does not shape it.
    AreaOfInterest deflt = VscUtil.createAOI( dfltArea, aoiFitMode, 
        getCurrentScreenSpace(), _defaultXform, yScaleNeeded() );
    setDefaultAOI( deflt);
  }

  /**
   * Replace the default AOI, i.e., <code>_zoomHistory</code> entry 0. If the current AOI
   * was the default, the new default becomes current.
   */
  public void setDefaultAOI(AreaOfInterest deflt) {
    // Update the default in the ZoomHistory(0).
    final Object[] rootHistoryObjects = _zoomHistory.getItems().get(0);
    // The comparison is made against the old root before replacing it. getCurrentAOI must not be
    // null.
    final boolean currentMatchesDefault = getCurrentAOI().equals((AreaOfInterest) rootHistoryObjects[0]);
    // The root array is changed in place and handed back to replaceItem. Its xform id stays as it
    // was.
    rootHistoryObjects[0] = deflt;
    _zoomHistory.replaceItem(0 , rootHistoryObjects);

    // If the root zoom was current, make the new default current.
    if (currentMatchesDefault) {
      // getDefaultAOI now returns deflt, and setCurrentAOI stores a clone of it.
      setCurrentAOI( getDefaultAOI());
      setCurrentViewPortSpace(deflt.getViewPortSpace());
      recalcView2ScreenXform();
      notifySpaceCoordinatorListeners();
    }
  }

  /**
   * @return the default world polygon
   */
  public OrientedLonLatArea getDefaultWorldPolygon() {
    return _defaultWorldPolygon;
  }

  /** Set the default world polygon. */
  public void setDefaultAOISpace(OrientedLonLatArea defaultAOISpace) {
    // Only the polygon changes. The default AOI in the history is not rebuilt.
    _defaultWorldPolygon = defaultAOISpace;
  }


  /** Obtain the default area of interest, i.e., zoom history entry 0. */
  public AreaOfInterest getDefaultAOI() {
    // This fails when the history is empty, which it briefly is after clear() in synchZoomHistory
    // and the controller callbacks.
    return (AreaOfInterest) _zoomHistory.getItems().get(0)[0];
  }

  /** Flag used for calculating a new view space extent. */
  public void setScaleLatLonViews(boolean scaleLatLonViews) {
    // This affects yScaleNeeded, which is read when AOIs are created. Existing AOIs keep their
    // viewports.
    _scaleLatLonViews = scaleLatLonViews;

  }
  
  // //////////////////////////////////////////////////////
  /*** Screen-Related Methods ****/
  /**
   * Returns a clone of the current screen space, so the caller can't change it directly.
   */
  public ScreenSpace getCurrentScreenSpace() {
    return (ScreenSpace) _screenSpace.clone();
  }

  /** Screen aspect ratio calculator. */
  public double getCurrentScreenAspectRatio() {
    // Height over width: 800 by 600 gives 0.75. A zero width gives infinity or NaN.
    return _screenSpace.getYExtent() / _screenSpace.getXExtent();
  }

  /**
   * Return an OrientedLonLatArea representing the current screen bounds in world coordinates.
   */
  public OrientedLonLatArea getScreenAreaInWorldCoords(int numSamplePointsPerSide) {
    final Xform xform = XformFactory.getInstance().createXform(this,
        new XformSpaceSpan(SpaceType.SCREEN, SpaceType.WORLD));

    // Screen coordinates grow downwards, so the space is built from the bottom edge
    // with a negative Y extent.
    final Space invertedScreenSpace = new Space();
    // Example: a screen at (0, 0), 800 by 600, gives origin (0, 600) and a Y extent of -600.
    final Point2D.Double newOrigin = new Point2D.Double(_screenSpace.getOrigin().x,
        _screenSpace.getOrigin().y + _screenSpace.getYExtent());
    invertedScreenSpace.setOrigin(newOrigin);
    invertedScreenSpace.setXExtent(_screenSpace.getXExtent());
    invertedScreenSpace.setYExtent(-_screenSpace.getYExtent());

    // Transform the specified screen-coordinates to worldSpace size and bounds
    final OrientedLonLatArea screenArea = VscUtil.getScreenOrViewAsLonLatArea(
        invertedScreenSpace, xform, numSamplePointsPerSide);
    return screenArea;
  }

  /**
   * Return an OrientedLonLatArea representing the current viewport in world coordinates. That
   * is, this method finds the OrientedLonLatArea that is equivalent to the view space (in
   * view coordinates) of the current viewport.
   */
  public OrientedLonLatArea getViewportAreaInWorldCoords(
      int numSamplePointsPerSide) {
    final Xform xform = XformFactory.getInstance().createXform(this,
        new XformSpaceSpan(SpaceType.VIEW, SpaceType.WORLD));
    // This uses the installed viewport, which setViewPort can change without touching the current
    // AOI.
    final OrientedLonLatArea viewportArea = VscUtil.getScreenOrViewAsLonLatArea(
        _viewPortSpace, xform, numSamplePointsPerSide);
    return viewportArea;
  }

  // ///////////////////////////////////////////////////////////////////////////
  /** Returns the XML element name. */
  @Override
  public final String getXMLElementName() {
    return VIEW_SPACE_COORD_ELEMENT;
  }

  /** Returns clones of the xforms matching the given span. */
  @Override
  public List getXforms(XformSpaceSpan span) {
    // Clones are returned, so callers cannot alter the installed xforms.
    final Xform[] xforms = { (Xform) getWorld2ViewXform().clone(),
        (Xform) _view2ScreenXform.clone() };
    return getXforms(span, xforms, SpaceType.getViewSpaceTypes());
  }

  /**
   * Install a clone of a world-to-view or view-to-screen xform.
   * @return false if the xform has any other span
   */
  @Override
  public boolean setXform(Xform newXform) {
    if (newXform == null) {
      throw new NullPointerException();
    }
    if ((newXform.getSrcSpaceType() == SpaceType.WORLD)
        && (newXform.getDstSpaceType() == SpaceType.VIEW)) {
      final Xform newWorld2View = (Xform) newXform.clone();
      // The id is copied explicitly because revalidate, switchToXform and getXformForId match
      // xforms by id.
      newWorld2View.setId( newXform.getId());
      if (newWorld2View instanceof AffineXform) {
        _log.warning("AffineXform set explicitly on ViewSpaceCoordinator as _world2ViewXform");
      }
      setWorld2ViewXform( newWorld2View );
    }

    else if ((newXform.getSrcSpaceType() == SpaceType.VIEW)
        && (newXform.getDstSpaceType() == SpaceType.SCREEN)) {
      _view2ScreenXform = (Xform) newXform.clone();
      _view2ScreenXform.setId( newXform.getId());
      if (_view2ScreenXform instanceof AffineXform) {
        _log.warning("AffineXform set explicitly on ViewSpaceCoordinator as _view2ScreenXform");
      }
    } else {
      // We don't know about any other transforms that we should handle.
      return false;
    }

    // This is reached only for a handled span. A false return notifies no one.
    notifySpaceCoordinatorListeners();
    return true;
  }

  /** Returns a clone of the space of the given type, or null. */
  @Override
  public Space getSpace(SpaceType spaceType) {
    if (spaceType == null) {
      return null;
    }

    if (spaceType.equals(SpaceType.WORLD)) {
      return (Space) _worldSpace.clone();
    } else if (spaceType.equals(SpaceType.VIEW)) {
      // VIEW returns the current viewport, not the overall view extent set through setSpace.
      return (Space) _viewPortSpace.clone();
    } else if (spaceType.equals(SpaceType.SCREEN)) {
      return (Space) _screenSpace.clone();
    } else {
      return null;
    }
  }

  /**
   * Return the current 'active' World-to-View Xform. This returns a pointer directly to the
   * actual Xform object, a suitable method for internal Jade use <i>only</i>.
   */
  public Xform getWorld2ViewXform() {
    return _world2ViewXform;
  }

  /**
   * Install the world-to-view xform; forces an error if there is an attempt to install any
   * Xform that isn't World-2-View.
   */
  private void setWorld2ViewXform(Xform xform) {
    if ((xform.getSrcSpaceType() == SpaceType.WORLD)
        && (xform.getDstSpaceType() == SpaceType.VIEW)) {
      _world2ViewXform = xform;
    } else {
      throw new RuntimeException(
          "Attempt to set World-->View Xform with invalid space span!");
    }
  }

  /**
   * Install a clone of the given world, view or screen space and recalculate the
   * affected transforms.
   * @return false if the space type is not handled, or a screen space is not a ScreenSpace
   */
  public boolean setSpace(Space newSpace, SpaceType newSpaceType) {
    if (newSpace == null) {
      throw new NullPointerException();
    }
    if (newSpaceType == null) {
      throw new NullPointerException();
    }

    if (newSpaceType == SpaceType.WORLD) {
      _worldSpace = (Space) newSpace.clone();
      _worldSpace.setType(SpaceType.WORLD);
      // World and view spaces both feed the world-to-view xform, which is recalculated only when
      // it is affine.
      recalcWorld2ViewXform();
    } else if (newSpaceType == SpaceType.VIEW) {
      // VIEW sets the overall view extent. setViewPort changes the viewport.
      _viewExtentSpace = (Space) newSpace.clone();
      _viewExtentSpace.setType(SpaceType.VIEW);
      recalcWorld2ViewXform();
    } else if (newSpaceType == SpaceType.SCREEN) {
      // A plain Space is refused and nothing changes.
      if (!(newSpace instanceof ScreenSpace)) {
        return false;
        }

      // Now that we have the current screen bounds, reset the viewports
      _screenSpace = (ScreenSpace) newSpace.clone();
      _screenSpace.setType(SpaceType.SCREEN);

      // recalcAllAOIViewports recalculates this again after installing the current AOI's viewport,
      // and it needs a current AOI.
      recalcView2ScreenXform();
      final boolean forceBestFitMode = true;
      recalcAllAOIViewports(forceBestFitMode);
    } else {
      return false;
    }

    notifySpaceCoordinatorListeners();
    return true;
  }

  /** Install a clone of the given viewport and recalculate the transforms. */
  public void setViewPort(Space newViewPort) {
    if (newViewPort == null) {
      throw new NullPointerException();
    }

    // The current AOI keeps its own viewport, so the next revalidate, resize or history move
    // replaces this one.
    setCurrentViewPortSpace((Space) newViewPort.clone());
    recalcView2ScreenXform();
    recalcWorld2ViewXform();
    notifySpaceCoordinatorListeners();
  }

  /**
   * Set the resize mode used for zoom history items. The legal modes are 888 (best fit),
   * 999 (rescale) and 777 (clip); any other value throws an IllegalArgumentException.
   */
  public void setZoomHistoryResizeMode(int resizeMode) {
    validateResizeMode(resizeMode);
    _zoomHistoryResizeMode = resizeMode;
  }

  /**
   * @see #setZoomHistoryResizeMode
   */
  public void setUserAOIResizeMode(int resizeMode) {
    validateResizeMode(resizeMode);
    _userAOIResizeMode = resizeMode;
  }

  /** Set the default world-->view xform; it must not be null. */
  public void setDefaultXform(Xform defaultXform) {
    if (defaultXform == null) {
      throw new NullPointerException(getClass().getName() +
          ": setDefaultXform( xform ) received a null xform.");
    }
    _defaultXform = defaultXform; 
  }

  // ////////
  /**
   * Return the current scale in km per pixel, measured along the bottom edge of the
   * current viewport.
   */
  public double getCurrentKmPerPixel() {
    final ScreenSpace ss = getCurrentScreenSpace();
    final double numPixels = ss.getXExtent();

    final Space vs = getSpace(SpaceType.VIEW);
    final Point2D.Double viewLL = vs.getOrigin();
    final double xExtent = vs.getXExtent();
    final Point2D.Double viewLR = new Point2D.Double(viewLL.x + xExtent, viewLL.y);
    Point2D.Double LL = new Point2D.Double();
    Point2D.Double LR = new Point2D.Double();
    final Xform xform = XformFactory.getInstance().createXform(this,
        new XformSpaceSpan(SpaceType.VIEW, SpaceType.WORLD));
    // View to world, with x taken as longitude and y as latitude for the distance.
    LL = xform.xform(viewLL, LL);
    LR = xform.xform(viewLR, LR);
    final LonLatPoint llpLL = new LonLatPoint(LL.x, LL.y);
    final LonLatPoint llpLR = new LonLatPoint(LR.x, LR.y);
    final double numKm = GreatCircleRoute.getGreatCircleDistanceInKm(llpLL,
        llpLR, 16);

    // Example: a bottom edge of 500 km across 800 pixels gives 0.625 km per pixel. A zero-width
    // screen gives infinity or NaN.
    final double kmPerPixel = numKm / numPixels;

    return kmPerPixel;
  }

  /**
   * Convenience method to test if a screen point is on-screen, where the screen is
   * extended by the given margins (top, left, bottom, right).
   * @return true if the point is on-screen.
   */
  public boolean isOnScreen(Point2D.Double screenPoint, double[] margins) {
    if (screenPoint == null) {
      return false;
    }

    // margins needs at least four entries, in the order top, left, bottom, right.
    final double topMargin = margins[0];
    final double leftMargin = margins[1];
    final double bottomMargin = margins[2];
    final double rightMargin = margins[3];

    // Left and top are inclusive; right and bottom are exclusive. Example: an 800 by 600 screen at
    // (0, 0) with margins {10, 20, 10, 20} accepts x in [-20, 820) and y in [-10, 610).
    if ((screenPoint.x >= _screenSpace.getOrigin().x - leftMargin)
        && (screenPoint.x < _screenSpace.getOrigin().x
            + _screenSpace.getXExtent() + rightMargin)
        && (screenPoint.y >= _screenSpace.getOrigin().y - topMargin)
        && (screenPoint.y < _screenSpace.getOrigin().y
            + _screenSpace.getYExtent() + bottomMargin)) {
      return true;
    } else {
      return false;
    }
  }

  /**
   * Test with the screen space's own margins.
   * @see #isOnScreen( Point2D.Double, double[] )
   */
  public boolean isOnScreen(Point2D.Double screenPoint) {
    return isOnScreen( screenPoint, _screenSpace.getMargins() );
  }

  /**
   * Return true if the rounded screen width or height is zero.
   */
  public boolean isScreenZeroSize() {
    // Extents are rounded first: 0.4 counts as zero and 0.5 as one.
    if (((Math.round(_screenSpace.getXExtent()) != 0)) && 
        (Math.round(_screenSpace.getYExtent()) != 0)) {
      return false;
    } else {
      return true;
    }
  }
  
  /**
   * Return true if lat lon views should be scaled to square view spaces and the view
   * extent is 360.0 wide.
   */
  public boolean yScaleNeeded() {
  	// This is an exact comparison, so a width that is merely close to 360 does not count.
  	return _scaleLatLonViews && _viewExtentSpace._xExtent == 360.0;
  }
  
  /**
   * Utility method for firing an AOI List Changed Event to all attached VSCListeners.
   */
  protected void fireAOIListChangedEvent() {
    ChangeEvent event = new ChangeEvent(this);
    for (final Iterator<VSCListener> i = _listeners.iterator(); i.hasNext();) {
      final VSCListener listener = i.next();
      // A throwing listener is logged, and the remaining listeners are still called.
      try {
        listener.aoiListChanged(event);
      } catch (Throwable t) {
        _log.log(RapLogLevel.WARNING, "VSCListener threw an exception", t);
      }
    }
  }

  /**
   * Utility method for firing a Current AOI Changed Event to all attached VSCListeners.
   */
  protected void fireCurrentAOIChangedEvent() {
    ChangeEvent event = new ChangeEvent(this);
    for (final Iterator<VSCListener> i = _listeners.iterator(); i.hasNext();) {
      final VSCListener listener = (i.next());
      try {
        listener.currentAOIChanged(event);
      } catch (Throwable t) {
        LoggerUtils.logStackTrace(_log, t);
      }
    }
  }

  /**
   * Add a new VSCListener to this ViewSpaceCoordinator, unless it is already added.
   */
  public void addListener(VSCListener listener) {
    // Membership is by equals, so adding twice registers once.
    if (!_listeners.contains(listener)) {
      _listeners.add(listener);
    }
  }

  /**
   * Remove an existing VSCListener Listener, returning false if it was not found.
   */
  public boolean removeListener(VSCListener listener) {
    return _listeners.remove(listener);
  }

  /** Return a String representation */
  @Override
  public String toString() {
    String str = "ViewSpaceCoordinator:";
    str += "    id: " + getId();
    str += "   screen: " + _screenSpace;
    str += "   view extent: " + _viewExtentSpace;
    str += "   view port: " + _viewPortSpace;
    str += "   world: " + _worldSpace;
    str += "   current aoi: " + getCurrentAOI();
    str += "\n";
    return str;
  }

  /** Make the current zoom history item and its xform current. */
  protected void revalidateFromCurrentHistoryItem() {
    // The history must not be empty. An unknown or null id gives null, which keeps the installed
    // xform.
    final Object[] historyObjects = _zoomHistory.getCurrentItem(); 
    final AreaOfInterest currentAOI = (AreaOfInterest)historyObjects[0];  
    final Xform poppedXform = getXformForId( (String)(historyObjects[1]) );
    revalidate( currentAOI, poppedXform);
  }

  /**
   * Set the current AOI and xform, install the AOI's viewport and notify the listeners.
   */
  protected void revalidate( AreaOfInterest currentAOI, Xform currentXform) {
    // The AOI is set first so that a NaN viewport throws before the xform changes.
    setCurrentAOI( currentAOI);
    if ((null != currentXform) && 
        !getWorld2ViewXform().getId().equals( currentXform.getId())) {
      // Xforms are switched by id only, so an equal id means no reinstall.
      setXform( currentXform );
     } 
    setCurrentViewPortSpace(getCurrentAOI().getViewPortSpace());  
    recalcView2ScreenXform();
    notifySpaceCoordinatorListeners();
  }

  // ////////////////////////////////////////////////////////////////////
  /** Reconstitute this object from XML, using other objects in the collecting bucket. */
  @Override
  public void resolveXMLObjectRefs(Element element, Map bucket)
      throws Exception {
    super.resolveXMLObjectRefs(element, bucket);

    // Zoom history resize mode
    final Attribute zoomResizeModeAttr = element
        .getAttribute(ZOOM_RESIZE_MODE_ATTRIBUTE);
    // An unknown name is logged and the previous value is kept, which is 888 unless it was changed
    // earlier.
    if (zoomResizeModeAttr != null) {
      String modeName = zoomResizeModeAttr.getValue();
      if (modeName.compareToIgnoreCase("BEST_FIT_MODE") == 0) {
        _zoomHistoryResizeMode = AreaOfInterest.BEST_FIT_MODE;
      } else if (modeName.compareToIgnoreCase("RESCALE_MODE") == 0) {
        _zoomHistoryResizeMode = AreaOfInterest.RESCALE_MODE;
      } else if (modeName.compareToIgnoreCase("CLIP_MODE") == 0) {
        _zoomHistoryResizeMode = AreaOfInterest.CLIP_MODE;
      } else {
        _log.log(RapLogLevel.DVLPR_WARNING, "ViewSpaceCoordinator." +
        				"resolveXMLObjectRefs: invalid zoomResizeMode in " +
            "ViewSpaceCoordinator XML element id = " + getId() +
            ". Must be one of BEST_FIT_MODE, RESCALE_MODE or CLIP_MODE. " +
            "Using BEST_FIT_MODE.");
      }
    }

    // Get the current viewSpace and screenSpace
    Space vSpace = (Space) ReferencedObjectUtils.resolveReferencedObject(element,
    		VIEWSPACE_ELEMENT, bucket);
    if (null == vSpace) {
      throw new InvalidXMLException(
          "No View Space available for ViewSpaceCoordinator " + getId());
    }
    // Installing the screen next refits every AOI viewport, against the constructor's current AOI,
    // because the XML default AOI does not exist yet.
    setSpace(vSpace, SpaceType.VIEW);

    final Space sSpace = (Space) ReferencedObjectUtils.resolveReferencedObject(element,
        SCREENSPACE_ELEMENT, bucket);
    if (null == sSpace) {
      throw new InvalidXMLException(
          "No Screen Space available for ViewSpaceCoordinator " + getId());
    }
    setSpace(sSpace, SpaceType.SCREEN);

    // Get the specified default AoI space
    // First look for the space tag name, then look for the
    // _defaultWorldPolygon tag name.
    final Space defaultAoiSpace = (Space) ReferencedObjectUtils
        .resolveReferencedObject(element, DFLT_AOI_SPACE_ELEMENT, bucket);
    // DefaultAOISpace wins over DefaultWorldPolygon. If neither resolves, loading fails.
    if (defaultAoiSpace != null) {
      final OrientedLonLatArea convertedSpace = VscUtil
          .createOrientedAreaFromSpace(defaultAoiSpace);
      _defaultWorldPolygon = convertedSpace;
    } else {
        final OrientedLonLatArea dfltArea = (OrientedLonLatArea) ReferencedObjectUtils
            .resolveReferencedObject(element, DFLT_WORLD_POLYGON_ELEMENT, bucket);
        _defaultWorldPolygon = dfltArea;
      }
    if (_defaultWorldPolygon == null) {
          throw new InvalidXMLException(
              "No default World Polygon available for ViewSpaceCoordinator " +
              getId());
    }
    
    

    // Get the specified world space
    Space wSpace = (Space) ReferencedObjectUtils.resolveReferencedObject(element,
        WORLDSPACEID_ATTRIBUTE, bucket);
    if (null == wSpace) {
      throw new InvalidXMLException(
          "No World Space available for ViewSpaceCoordinator " + getId());
    }
    // The world space is set after the view and screen, and an affine world-to-view xform is
    // recalculated from both spaces here.
    setSpace(wSpace, SpaceType.WORLD);

    final Xform currentXform = (Xform) ReferencedObjectUtils.resolveReferencedObject(
        element, WORLD2VIEW_XFORM_ELEMENT, bucket);
    // Only a non-identity affine xform is installed here.
    if ((null != currentXform) && 
        (currentXform instanceof AffineXform) && !((AffineXform)currentXform).isIdentity()) {
      // Only a non-identity affine xform goes through setXform, which installs a clone with the
      // same id and logs a warning for affine types.
      setXform( currentXform);
    }
    
    // Initialize the default xform.
    final Element defaultXformElmt = element.getChild(WORLD2VIEW_XFORM_ELEMENT);
    if (defaultXformElmt == null) {
      _defaultXform = null;
    } else {
      // The default is the bucket object whose id matches the first WorldToViewXForm child, since
      // getChild returns the first such child.
      _defaultXform = (Xform) bucket.get(defaultXformElmt.getAttributeValue("id"));
    }
    if (_defaultXform == null) {
      _defaultXform = getWorld2ViewXform();
    } else {
      // This installs the very object, without a clone, and notifies no listener. A span other
      // than WORLD to VIEW throws.
      setWorld2ViewXform( _defaultXform);
    }
    
    // Gather alternate View Xforms and map each to the names of the AOIs
    // listed in its AOISpaces child.
    final List altXforms = element.getChildren(ALT_WORLD2VIEW_XFORM_ELEMENT);
    for (final Iterator i = altXforms.iterator(); i.hasNext();) {
      final Element altXformElmt = (Element) i.next();

      String altXformId = altXformElmt.getAttributeValue("id");
      // Alternate elements with no id, or whose id is not in the bucket, are skipped silently.
      if (null == altXformId) {
        continue;
      }
      Xform altXform = (Xform) bucket.get(altXformId);
      if (null == altXform) { 
        continue;
      }

      Element aoiSpacesElmt = altXformElmt.getChild(AOI_SPACES_ELEMENT);
      if (aoiSpacesElmt != null) {
        List aoiIdElmts = aoiSpacesElmt.getChildren(AOI_SPACE_ELEMENT);
        if (null != aoiIdElmts && !aoiIdElmts.isEmpty()) {
          // Read this Xform for each aoi to which it applies:
          for (final Iterator j = aoiIdElmts.iterator(); j.hasNext();) {
            final String aoiName = ((Element) j.next()).getAttributeValue("name");
            if (null == aoiName) {
              continue;
            }
            // Several names may share one xform. A name listed twice keeps the last xform read.
            _altXformMap.put(aoiName, altXform);
          }
        }
      }
    }

    // User AOI resize mode, also used for the default AOI below.
    final Attribute aoiResizeModeAttr = element.getAttribute(AOI_RESIZE_MODE_ATTRIBUTE);
    if (aoiResizeModeAttr != null) {
      String modeName = aoiResizeModeAttr.getValue();
      if (modeName.compareToIgnoreCase("BEST_FIT_MODE") == 0) {
        _userAOIResizeMode = AreaOfInterest.BEST_FIT_MODE;
      } else if (modeName.compareToIgnoreCase("RESCALE_MODE") == 0) {
        _userAOIResizeMode = AreaOfInterest.RESCALE_MODE;
      } else if (modeName.compareToIgnoreCase("CLIP_MODE") == 0) {
        _userAOIResizeMode = AreaOfInterest.CLIP_MODE;
      } else {
        _log.log(RapLogLevel.DVLPR_WARNING, "ViewSpaceCoordinator.resolveXMLObjectRefs: invalid " +
        		"aoiResizeMode in ViewSpaceCoordinator XML element id = " +
            getId() + ". Must be one of BEST_FIT_MODE, RESCALE_MODE or " +
            "CLIP_MODE. Using BEST_FIT_MODE.");
        // Unlike the zoom mode, an unknown name here resets to best fit.
        _userAOIResizeMode = AreaOfInterest.BEST_FIT_MODE;
      }
    }

    // Install the default AOI and make it current
    setDefaultAOISpace( _defaultWorldPolygon, _userAOIResizeMode);
    setCurrentAOI( getDefaultAOI());

    // If user sets scale flag to true so that LatLon views get scaled to square.
    Attribute scaleLatLonViewsAttr = element.getAttribute( SCALE_LAT_LON_PROJECTION_ATTRIBUTE);
    // The flag is read after the default AOI is built, so only AOIs created below see it.
    if (scaleLatLonViewsAttr != null) {
      boolean scale = scaleLatLonViewsAttr.getBooleanValue();
      setScaleLatLonViews( scale);
    }

    
    // convert the AOI Space XML elements to user AOIs
    final List  aoiSpaceElems = element.getChildren(AOI_SPACE_ELEMENT);

    for ( Iterator aoiSpaceElemIter = aoiSpaceElems.iterator(); aoiSpaceElemIter.hasNext(); ) {  // for each AOI Space specified
      
      Element aoiSpaceElem = (Element)aoiSpaceElemIter.next();  // get JDOM element for the AOI Space
      
      final Space aoiSpace = (Space)JadeXMLUtils.getObjectOfClass( aoiSpaceElem, bucket, Space.class, element );
      

      final double x = aoiSpace.getOrigin().getX();
      final double y = aoiSpace.getOrigin().getY();
      
      
      
      // Example: origin (-100, 30) with extents 20 by 10 gives LL (-100, 30), UL (-100, 40), UR
      // (-80, 40) and LR (-80, 30).
      final Point2D.Double[] corners = {

          // LL
          aoiSpace.getOrigin(),
  
          // UL
          new Point2D.Double( x, y + aoiSpace.getYExtent() ),
  
          // UR
          new Point2D.Double( x + aoiSpace.getXExtent(), y +
              aoiSpace.getYExtent() ),
          
          // LR
          new Point2D.Double( x + aoiSpace.getXExtent(), y )
        };

      final OrientedLonLatArea poly = new OrientedLonLatArea(corners, corners);
      poly.setName( aoiSpace.getName());

      // Each space becomes a user AOI with the user AOI resize mode, named after the space.
      addUserAOI(poly);
    }

    
    // convert the WorldPolygon XML elements to user AOIs
    
    final List worldPolyElems = element.getChildren("WorldPolygon");

    // toXML writes user AOIs as WorldPolygon elements, so saved user AOIs come back through this
    // loop.
    for ( Iterator worldPolyElemIter = worldPolyElems.iterator(); worldPolyElemIter.hasNext(); ) {  // for each WorldPolygon specified
      
      Element worldPolyElem = (Element)worldPolyElemIter.next();  // get JDOM element for the WorldPolygon
      
      final JadeOrientedLonLatArea poly = (JadeOrientedLonLatArea)JadeXMLUtils.getObjectOfClass( worldPolyElem, bucket, JadeOrientedLonLatArea.class, element );  
      if (poly == null) {
        throw new RuntimeException("ERROR: Could not resolve WorldPolygon object from ViewSpaceCoordinator: " + getId());
      }

      addUserAOI(poly);
      
    }
    
    

    final Element zoomHistoryElem = element.getChild(ZOOM_HISTORY_ELEMENT);
    if (null != zoomHistoryElem) {
      // Enable history while the stored zoom history is rebuilt.
      boolean historyEnabled = isHistoryEnabled();
      setHistoryEnabled(true); 
      // Add every AOI but the last to the history; the last is pushed and made current.
      List aoiElems = zoomHistoryElem.getChildren("AreaOfInterest");
      // With three items, the first two are added directly, without listener validation or
      // revalidation. The third goes through pushAOI, which validates it and makes it current.
      // They follow the default AOI already at item 0. An empty list leaves the default current.
      int cnt = 1, size = aoiElems.size();

      for (Iterator i = aoiElems.iterator(); i.hasNext();) {
        Element aoiElmt = (Element) i.next();

        final AreaOfInterest historyAOI = (AreaOfInterest) JadeXMLUtils
            .getObjectOfClass(aoiElmt, bucket, AreaOfInterest.class, element);
        // A missing attribute gives a null id, and pushing with it keeps the installed xform.
        String xformId = aoiElmt.getAttributeValue( AOI_XFORM_ID_ATTRIB);
  
        final Object[] historyObjects = new Object[2];
        historyObjects[0] = historyAOI;
        historyObjects[1] = xformId;
        if (cnt < size) {
          _zoomHistory.add(  historyObjects);
        } else {
          pushAOI( historyAOI, xformId);
        }
        cnt++;
      }
      setHistoryEnabled( historyEnabled);
    }
  }

  // ////////////////////////////////////////////////////////////////////
  /**
   * Return a JDOM element representing this object.
   */
  @Override
  public Element toXML(Map bucket) {
    Element element = super.toXML(bucket);
    if (null == element) {
      return null;
    }

    // Zoom history items
    final Element zoomHistoryElem = new Element(ZOOM_HISTORY_ELEMENT);
    for (Object[] historyObjects : _zoomHistory.getItems()) {
      final Element aoiElmt = ((AreaOfInterest) historyObjects[0]).toXML(bucket);
      // Items whose AOI writes no element are left out.
      if (null == aoiElmt) {
        continue;
      }
      String xformId = (String) historyObjects[1];
      aoiElmt.setAttribute( AOI_XFORM_ID_ATTRIB, xformId);
      zoomHistoryElem.addContent(aoiElmt);
    }
    element.addContent(zoomHistoryElem);

    // Resize modes and spaces
    element.setAttribute( AOI_RESIZE_MODE_ATTRIBUTE, _zoomMap.get( new Integer( _userAOIResizeMode)));
    // Modes are written by name from _zoomMap so that resolveXMLObjectRefs can parse them back.
    element.setAttribute( ZOOM_RESIZE_MODE_ATTRIBUTE, _zoomMap.get( new Integer( _zoomHistoryResizeMode)));
    element = JadeXMLUtils.setAttributeOrContent( element, _viewExtentSpace,
        VIEWSPACE_ELEMENT, getJAMId());
    element = JadeXMLUtils.setAttributeOrContent( element, _screenSpace,
        SCREENSPACE_ELEMENT, getJAMId());
    final JadeOrientedLonLatArea jadeWorldPoly = new JadeOrientedLonLatArea( _defaultWorldPolygon); 
    element = JadeXMLUtils.setAttributeOrContent( element, jadeWorldPoly,
          	DFLT_WORLD_POLYGON_ELEMENT, getJAMId());
    element = JadeXMLUtils.setAttributeOrContent( element, _worldSpace,
        WORLDSPACEID_ATTRIBUTE, getJAMId());

    // Save each user AOI as a WorldPolygon element
      Iterator i = getUserAOIs().iterator();
      while(i.hasNext()){
    
        final OrientedLonLatArea worldPoly = ((AreaOfInterest)i.next()).getWorldPolygon();
        final JadeOrientedLonLatArea jadePoly = new JadeOrientedLonLatArea( worldPoly);
      // User AOIs without a polygon are not written.
      if (null != worldPoly) {
          Element aoiSpaceElmt = jadePoly.toXML(bucket);
          aoiSpaceElmt.setName("WorldPolygon");
          element.addContent(aoiSpaceElmt);
        } 
      }


    // The default xform is added before the current one below, so a WorldToViewXForm child written
    // there follows it. resolveXMLObjectRefs takes the first child as the default.
    final Element defaultXformElmt = _defaultXform.toXML(bucket);
    defaultXformElmt.setName(WORLD2VIEW_XFORM_ELEMENT);
    element.addContent(defaultXformElmt);

    if (! _altXformMap.isEmpty()) { 

      // Save each Xform and the AOIs to which it applies: 
      Xform currentXform = null; 
      Element aoiSpacesElmt = null;
      for (Iterator< Map.Entry<String,Xform> > entryIter = _altXformMap.entrySet().iterator(); entryIter.hasNext();) {
        Map.Entry< String,Xform> entry = entryIter.next();
        String aoiName = entry.getKey();
        Element aoiNameElmt = new Element(AOI_SPACE_ELEMENT);
        aoiNameElmt.setAttribute( "name", aoiName);

        Xform thisXform = entry.getValue();
        // Only consecutive entries with the same xform share one element. HashMap order is
        // unspecified, so one xform may be written in several elements, each holding part of its
        // names. Reading maps all of them back.
        if ( null == currentXform || currentXform != thisXform) {
          // a different xform: start a new alternate xform element for it
          currentXform = thisXform;
          final Element altXformElmt = currentXform.toXML(bucket);
          altXformElmt.setName(ALT_WORLD2VIEW_XFORM_ELEMENT);
          aoiSpacesElmt = new Element(AOI_SPACES_ELEMENT);
          altXformElmt.addContent( aoiSpacesElmt);
          element.addContent(altXformElmt);
        } 
        aoiSpacesElmt.addContent(aoiNameElmt);
      }
    }
    
      element = JadeXMLUtils.setAttributeOrContent( element, getWorld2ViewXform(),
        WORLD2VIEW_XFORM_ELEMENT, getJAMId());
    
    // include the given value for whether or not a latlon view should be scaled to square 
    // when converting to a view space
    element.setAttribute( SCALE_LAT_LON_PROJECTION_ATTRIBUTE, "" + _scaleLatLonViews);
    return element;
  }

  /**
   * Replace the zoom history, default AOI, default world polygon and zoom resize mode with
   * copies of those of the given master; the user AOIs are cleared.
   */
  public void synchZoomHistory( ViewSpaceCoordinator master) {
	// Enable history while the zoom history is rebuilt.
	boolean historyEnabled = isHistoryEnabled();
	// The pushes below add history items only while history is enabled.
	setHistoryEnabled(true);
	  
    // Erase our current ZoomHistory:
    _zoomHistory.clear();
    
    // The placeholder provides item 0 and a current AOI, both of which setDefaultAOI needs.
    pushAOI(new AreaOfInterest("Dflt AOI from synchZoomHistory"));
    // User AOIs are cleared without an AOI list event.
    _userAOIs.clear();
    // The placeholder is current, so the copied default becomes current as well.
    setDefaultAOI( (AreaOfInterest)master.getDefaultAOI().clone());
    _defaultWorldPolygon = (OrientedLonLatArea)master._defaultWorldPolygon.clone();
    _zoomHistoryResizeMode = master._zoomHistoryResizeMode;

    // For each master AOI, add a copy to our history
    for (Object[] historyObjects : master._zoomHistory.getItems()) {
      // Each copy passes listener validation and becomes current, so the master's last item ends
      // up current. Copies are tagged with this coordinator's installed xform id, not the
      // master's. The master's item 0 is copied too, after the new default.
      pushAOI((AreaOfInterest)((AreaOfInterest)historyObjects[0]).clone());
    }
    
	// Restore the previous history mode.
	setHistoryEnabled(historyEnabled);
  }

   
   /**
    * Fires a size changed event to all listeners.
    */
   public void fireSizeChangedEvent(Dimension size) {
     if (isNotifyDisabled()) {
       return;
     }
     SpaceCoordinatorEvent e = new SpaceCoordinatorEvent(this, size);
     // A copy is iterated so listeners can add or remove themselves. A throwing listener stops the
     // rest and propagates.
     for (SpaceCoordinatorListener thisLstnr : new ArrayList<SpaceCoordinatorListener>(getSpaceCoordinatorListeners())) {
               thisLstnr.spaceCoordinatorSizeChanged(e);
           }
         }

/**
 * Throws an IllegalArgumentException unless the mode is 777 (clip), 888 (best fit) or
 * 999 (rescale).
 */
private void validateResizeMode(int resizeMode) {
  switch (resizeMode) {
  case AreaOfInterest.BEST_FIT_MODE: break;
  case AreaOfInterest.RESCALE_MODE: break;
  case AreaOfInterest.CLIP_MODE: break;
  default: throw new IllegalArgumentException("Invalid zoom resize mode");
  }
}

////////////////////////////////////////////////////////////////////////////////
/**
 * Callback for a change of the current altitude range; nothing to do here.
 */
@Override
public void currentAltitudeRangeChanged(ControllerEvent e) {
}
  /**
  * Callback method which responds to a change of the altitude intervals: the world space
  * takes the controller's min/max altitude range, and the zoom history is reset.
  */
  @Override
  public void altitudeIntervalsChanged(ControllerEvent e) {
    if (! (e.getController() instanceof AltitudeController)) {
      _log.warning(getClass().getName() + 
          " ignoring WorldSpace update from controller: " +
          e.getController() +  " which is not an AltitudeController");
      return;
    }
    final AltitudeController controller = (AltitudeController)e.getController();
    
    final Space newWorldSpace = getSpace( SpaceType.WORLD);

    final DoubleRange minMaxAltitudeRange = controller.getMinMaxAltitudeRange();
    // Only the Y range changes; the X range is kept.
    newWorldSpace.setYRange( minMaxAltitudeRange.getStart(), minMaxAltitudeRange.getEnd());

    // Only update if the world space has changed.
    if ( ! (newWorldSpace.equals( getSpace( SpaceType.WORLD)))) {
      // Notification is off while the history is empty and the world space is replaced, so
      // listeners never see that state.
      disableNotifyListeners();
      _zoomHistory.clear();
      setSpace( newWorldSpace, SpaceType.WORLD);

      // Build an AOI covering the new world space
      final AreaOfInterest newAOI = createAOIFromWorldPoly(
          new OrientedLonLatArea(new LonLatArea(4,
          new Point2D.Double[] {
                new Point2D.Double( newWorldSpace.getOrigin().getX(),
                    newWorldSpace.getOrigin().getY() ),
                new Point2D.Double( newWorldSpace.getOrigin().getX(), 
                    newWorldSpace.getMaxExtent().getY() ),
                new Point2D.Double( newWorldSpace.getMaxExtent().getX(),
                    newWorldSpace.getMaxExtent().getY() ), 
                new Point2D.Double( newWorldSpace.getMaxExtent().getX(),
                    newWorldSpace.getOrigin().getY() ),
                })), AreaOfInterest.RESCALE_MODE);
      // This AOI is added to the history as item 0, which makes it the new default, and it becomes
      // current. Rescale mode 999 keeps its viewport on later resizes.
      pushAOI( newAOI, getWorld2ViewXform().getId(), true);

      // Re-enable events and update all screen and current aoi references
      enableNotifyListeners();

      final boolean forceBestFitMode = false;
      // Viewports are refitted once notification is back on, and listeners are then told once.
      recalcAllAOIViewports( forceBestFitMode);
      notifySpaceCoordinatorListeners();
    } 
  }
  
  /**
   * Callback method which responds to an update to the X-Sect path: the world space takes
   * the path length as its X range, and the zoom history is reset.
   */
   public void xsectPathChanged(ControllerEvent e) {
     if (! (e.getController() instanceof XSectController)) {
       _log.warning(getClass().getName() + 
           " ignoring WorldSpace update from controller: " +
           e.getController() +  " which is not an XSectController");
       return;
     }
     XSectController controller = (XSectController)e.getController();
     
     final Space newWorldSpace = getSpace( SpaceType.WORLD);
     final double pathLength = controller.getCurrentPath().getTotalLengthKm();
     // Example: a 350 km path with a current AOI spanning y 0 to 15 gives corners (0, 0), (0, 15),
     // (350, 15) and (350, 0).
     newWorldSpace.setXRange( 0, pathLength);

     // Only update if the world space has changed.
     if ( ! (newWorldSpace.equals( getSpace( SpaceType.WORLD)))) {
       disableNotifyListeners();
       _zoomHistory.clear();
       setSpace( newWorldSpace, SpaceType.WORLD);
       // This is read before the push, so the new AOI keeps the old AOI's vertical range.
       final OrientedLonLatArea currentAOIWorldPolygon = getCurrentAOI().getWorldPolygon();
       
        // Build an AOI spanning the new path, keeping the current AOI's vertical range
        final AreaOfInterest newAOI = createAOIFromWorldPoly(new OrientedLonLatArea(new LonLatArea(4,
                new Point2D.Double[] {
                  new Point2D.Double(newWorldSpace.getOrigin().getX(), currentAOIWorldPolygon.getWorldLL().getY()),
                  new Point2D.Double(newWorldSpace.getOrigin().getX(), currentAOIWorldPolygon.getWorldUL().getY()),
                  new Point2D.Double(newWorldSpace.getMaxExtent().getX(), currentAOIWorldPolygon.getWorldUL().getY()),
                  new Point2D.Double(newWorldSpace.getMaxExtent().getX(), currentAOIWorldPolygon.getWorldLL().getY()),
                })), AreaOfInterest.RESCALE_MODE);
         pushAOI( newAOI, getWorld2ViewXform().getId(), true);

         // Re-enable events and update all screen and current aoi references
         enableNotifyListeners();
         
         final boolean forceBestFitMode = false;
         recalcAllAOIViewports( forceBestFitMode);
         notifySpaceCoordinatorListeners();
     } 
  }

}
