/*
 * Lets the user pick stations on a plan view by clicking near them, collects the picks in a list
 * and hands that list to a StationJFrame. The tool listens for mouse clicks on its parent
 * DLContainerView and for visibility changes on the station DataLayerView. A single left click
 * adds the nearest Station found among the view's tooltips, registers a colour for its site in the
 * JAM registry and re-renders the layer. A double click or the popup's submit item hands the list
 * over and deactivates the tool, while the cancel item or reactivation unregisters the colours and
 * clears the list. The parent view must be set before the data layer, because the layer view is
 * looked up through it; XML restore keeps this order and records saved site keys so their colours
 * can be unregistered later.
 */
package edu.lorvalix.rap.jade.view.tool.station;

import edu.lorvalix.rap.jade.appcore.InvalidXMLException;
import edu.lorvalix.rap.jade.appcore.JAMLocator;
import edu.lorvalix.rap.jade.appcore.JadeXMLUtils;
import edu.lorvalix.rap.jade.appcore.JadeXMLizable;
import edu.lorvalix.rap.jade.appcore.JadeXMLizableImpl;
import edu.lorvalix.rap.jade.appcore.ReferencedObjectUtils;
import edu.lorvalix.rap.jade.appcore.Registry;
import edu.lorvalix.rap.jade.controller.TimeController;
import edu.lorvalix.rap.jade.model.DataLayer;
import edu.lorvalix.rap.jade.model.dataaccess.DataDescFinderIF;
import edu.lorvalix.rap.jade.model.dataaccess.TemporalDataDescFinder;
import edu.lorvalix.rap.jade.model.station.Station;
import edu.lorvalix.rap.jade.view.DLContainerView;
import edu.lorvalix.rap.jade.view.DataLayerView;
import edu.lorvalix.rap.jade.view.DataLayerViewEvent;
import edu.lorvalix.rap.jade.view.DataLayerViewListener;
import edu.lorvalix.rap.jade.view.tool.MouseTool;
import edu.lorvalix.rap.jade.view.tool.MouseToolImpl;
import edu.lorvalix.rap.jade.view.tool.ToolListener;
import edu.lorvalix.rap.jade.view.tooltip.ToolTipInfo;
import edu.lorvalix.rap.util.log.RapLogLevel;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.EventObject;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

import org.jdom.Element;

/**
 * Tool for selecting stations by clicking on them.
 *
 */

public class StationSelectionTool extends JadeXMLizableImpl
                                  implements MouseTool, DataLayerViewListener
{
  private static final Logger _log = Logger.getLogger(StationSelectionTool.class.getName());

  private static final String STATION_TOOL = "Select stations";

  /**
   * Child element name written once per selected station in toXML and read back in
   * resolveXMLObjectRefs.
   */
  public static final String STATION_ELEMENT = "Station";

  public static final String STATION_SITE_KEY_ATTR = "siteKey";

  public static final String QUERY_TOOL_XML_ELEMENT = "StationSelectionTool";

  /**
   * Attribute names whose values are resolved as object references on load; loading fails if
   * either the parent view or the data layer does not resolve.
   */
  public static final String PARENT_DLCONTVIEW_ID_ATTR = "planViewDLContainerViewId";
  public static final String PLAN_VIEW_DATALAYER_ID_ATTR = "planViewStationsDataLayerId";
  /** id attribute name **/
  public static final String JFRAME_ID_ATTR = "targetJFrameId";

  /**
   * The pixel search stops just short of this distance from the click; see searchForStation.
   */
  private static final int DEFAULT_MAX_RADIUS = 10;

  private static final String CANCEL = "Cancel";
  private static final String SUBMIT_STATIONS  = "Submit stations";

  /**
   * Site keys read from saved XML; on the next resetStationColor their registry colours are
   * unregistered and the entries removed.
   */
  private List _obsoleteStationSites = new ArrayList();
  private static boolean debug = false;


  /**
   * The view whose mouse clicks drive the tool; it also supplies the station layer view and the
   * master image that rendering draws into.
   */
  private DLContainerView parentView = null;

  /**
   * Looked up from parentView for stationDL; it is null when no parent view was set or the parent
   * has no view for the layer, and clicks then do nothing.
   */
  protected DataLayerView _stationDLView = null;
  protected DataLayer stationDL = null;

  private List toolListeners = new ArrayList();

  //if the tool is doing operation on mouse
  private boolean active = true;
  /**
   * Tracks the station layer view's visibility and is reported to tool listeners on each change.
   */
  private boolean enable = false;

  /**
   * Right-click menu offering cancel and submit; its items are wired once in initPopup.
   */
  private JPopupMenu popupMenu = new JPopupMenu();
  private JMenuItem cancelItem = new JMenuItem(CANCEL);
  private JMenuItem submitItem  = new JMenuItem(SUBMIT_STATIONS);

  /**
   * Stations picked so far, in click order, with each site at most once. clear replaces it with a
   * new list, so a list already handed to the frame keeps its contents.
   */
  private List stationList = new ArrayList();
  /**
   * Obtained from the JAM for this tool's id; it stays null until a JAM id is set and the lookup
   * succeeds.
   */
  private Registry registry = null;

  private DLContainerView _skewTDLContView = null;

  private TimeController _timeControl = null;

  private StationJFrame stationJFrame = null;

  /**
   * Pixel search limit used by searchForStation; setMaxSearchRadius can change it.
   */
  private int _maxRadius = DEFAULT_MAX_RADIUS;
  /**
   * Colour registered under each picked site's key.
   */
  private Color defaultColor = Color.RED;

  /**
   * Used when the tool is built before its references are known; resolveXMLObjectRefs later calls
   * setRegistry again and wires the view, layer and frame.
   */
  public StationSelectionTool ()
  {
    MouseToolImpl.registerMouseTool(this);
    setRegistry();
    initPopup();
  }

  /**
   * Order matters here: the JAM id is set before setJFrame copies it to the frame and before
   * setRegistry looks up the registry, and the parent view is set before the data layer so that
   * the layer's view can be found.
   */
  public StationSelectionTool(DLContainerView parentView, DataLayer stationDataLayer, StationJFrame stationJFrame, String jamId)
  {
    super();
    setJAMId(jamId);
    setParentView(parentView);
    setStationDataLayer(stationDataLayer);
    setJFrame(stationJFrame);
    MouseToolImpl.registerMouseTool(this);

    setRegistry();
    initPopup();
  }

  /**
   * Leaves registry unchanged when there is no JAM id; any lookup failure is logged and swallowed,
   * so registry may remain null.
   */
  private void setRegistry()
  {
    try
    {
    	if ( getJAMId() != null )
    	{
    		registry = JAMLocator.getJAMLocator().getJAM(getJAMId()).getRegistry();
    	}
    }
    catch(Exception e)
    {
      _log.log(RapLogLevel.DVLPR_WARNING, " Error setting jade.appcore.Registry..."+e.toString() );
    }
  }

  /**
   * Cancel unregisters the colours and empties the list, while submit hands the current list to
   * the frame; both then deactivate the tool and hide the menu.
   */
  private void initPopup()
  {
    cancelItem.addActionListener(new ActionListener(){
      public void actionPerformed(ActionEvent e)
      {
        resetStationColor();
        clear();
        setActive(false);
        popupMenu.setVisible(false);
      }
    });

    submitItem.addActionListener(new ActionListener(){
       public void actionPerformed(ActionEvent e)
       {
         submitStations(stationList);
         setActive(false);
         popupMenu.setVisible(false);
      }
    });

    popupMenu.add(cancelItem);
    popupMenu.add(submitItem);

  }

  /**
   * Sets the DLContainerView parent for the StationSelectionTool.
   * @param parentView
   */
  public void setParentView(DLContainerView parentView)
  {
    // A null view is ignored, and the tool stays attached to its previous view.
    if( parentView == null )
    {
      this._log.log(RapLogLevel.DVLPR_WARNING, "The StationSelectionTool received a null parentView in setParentView()."+
                    " Therefore cannot listen for mouseclicks.");
      return;
    }

    // Detach from the old view first, so clicks on it no longer reach this tool.
    if( this.getParentView() != null )
      this.getParentView().removeMouseListener( this );

    this.parentView = parentView;

    this.parentView.addMouseListener( this );
  }


  /**
   * Returns the parent DLContainerView for the StationSelectionTool.
   * @return A DLContainerView representing the parent view that the StationSelectionTool is listening to.
   */
  public DLContainerView getParentView()
  {
    return this.parentView;
  }


  /**
   * Sets the station data layer whose view is searched for clicked stations.
   * @param planLayer
   */
  public void setStationDataLayer( DataLayer planLayer )
  {
    // Stop listening to the old layer view before switching, so visibility changes on a view no
    // longer in use cannot toggle the enabled state.
    if( this._stationDLView != null )
    {
      this._stationDLView.removeDataLayerViewListener( this );
    }

    stationDL = planLayer;

    // Without a parent view, _stationDLView keeps its previous value and the listener is re-added
    // to that old view.
    if( this.parentView != null )
    {
      this._stationDLView = this.parentView.getDataLayerView(planLayer);
    }

    if( this._stationDLView != null )
    {
      this._stationDLView.addDataLayerViewListener( this );

      // The enabled state starts in step with the layer view's current visibility.
      this.setEnabled( this._stationDLView.isVisible() );
    }
  }

  /**
   * Returns the planLayer representing stations.
   * @return The station DataLayer.
   */
  public DataLayer getStationDataLayer()
  {
    return stationDL;
  }


  public DataLayerView getStationDataLayerView()
{
  return this._stationDLView;
}


  /**
   * Sets the frame that receives the submitted stations.
   * @param aStationJFrame
   */

  public void setJFrame(StationJFrame aStationJFrame)
  {
    stationJFrame = aStationJFrame;
    if ( stationJFrame != null )
      stationJFrame.setJAMId(getJAMId());
  }

  public StationJFrame getJFrame()
  {
    return stationJFrame;
  }


  public List getStations()
  {
    return this.stationList;
  }

  /**
   * Scans squares that grow by one pixel around the click and returns the first Station found.
   * Radius 0 checks only the click point and radius 1 the 3x3 block, up to _maxRadius - 1; with
   * the default of 10 the largest square is 19x19 pixels. Within each square, columns are scanned
   * left to right and each column top to bottom, so the first hit follows that scan order and is
   * not always the closest station. A limit of 0 or less checks no points and returns null.
   */
  protected Station searchForStation( MouseEvent e, Collection tooltips )
  {
    Station station = null;
    int mouseX = e.getX();
    int mouseY = e.getY();
    for( int radius = 0; radius < this._maxRadius; radius++ )
    {

      int thisMinX = mouseX - radius;
      int thisMaxX = mouseX + radius;
      int thisMinY = mouseY - radius;
      int thisMaxY = mouseY + radius;

      for( int x = thisMinX; x <= thisMaxX; x++ )
      {
        for( int y = thisMinY; y <= thisMaxY; y++ )
        {
          station = getStationAtXY( x, y, tooltips );
          if( station != null )
            return station;
        }
      }
    }

    return null;
  }

  /**
   * Requires an exact pixel match with a tooltip's screen point; tooltips whose point of interest
   * is not a Station are skipped.
   */
  private Station getStationAtXY( int x, int y, Collection tooltips )
  {
    Iterator toolTipIter = tooltips.iterator();
    while( toolTipIter.hasNext() )
    {
      ToolTipInfo tip = (ToolTipInfo)toolTipIter.next();
      if( tip.getPOI() instanceof Station &&
          tip.getPOIScreenPoint().x == x && tip.getPOIScreenPoint().y == y )
      {
        return (Station)tip.getPOI();
      }
    }

    return null;
  }


  /**
   * Sets the maximum pixel radius that will be searched when the user clicks on a station.
   * @param radius The maximum radius to search from the point clicked.
   */
  public void setMaxSearchRadius( int radius )
  {
    // A value of 0 or less makes every search return null.
    this._maxRadius = radius;
  }


  /**
   * Unregisters the colour of every currently picked site and of each site key restored from XML,
   * removing each restored key so it is unregistered only once; registry must be non-null here.
   */
  private void resetStationColor()
  {
    Iterator i = stationList.iterator();
    Station station = null;
    while ( i.hasNext() )
    {
      station = (Station)i.next();
      registry.unregisterColor(station.getSite());
    }

    i = _obsoleteStationSites.iterator();
    while ( i.hasNext() )
    {
      registry.unregisterColor( (String) i.next() );
      i.remove();
    }
  }

  // True if a station with the given site is already selected.
  private boolean containsSite(String site)
  {
    for (Iterator i = stationList.iterator(); i.hasNext();)
    {
      String thisSite = ((Station) i.next()).getSite();
      // Null-tolerant comparison, so a station with no site counts as a duplicate of another
      // station with no site.
      if (thisSite == null ? site == null : thisSite.equals(site))
        return true;
    }
    return false;
  }


  /**
   * Empties the selection by giving stationList a new list, then redraws the station layer into
   * the parent's master image and revalidates the parent. Rendering errors are logged and
   * revalidate still runs, but a parent view is required because getParentView() is also used
   * outside the try.
   */
  public void clear()
  {
    stationList = new ArrayList();

    Graphics2D g = null;
    try
    {
       g = this.getParentView().getMasterImage().createGraphics();
       this._stationDLView.getDataLayerRenderer().render(this._stationDLView, stationDL, g);
    }
    catch(Exception e)
    {
      this._log.log(RapLogLevel.DVLPR_WARNING, " Error clearing the DLView"+e.toString() );
    }
    finally
    {
      // The Graphics2D is disposed even when rendering throws.
      if ( g != null )
        g.dispose();
    }

    this.getParentView().revalidate();
  }


  /**
   * An empty list does nothing; otherwise the frame, if one is set, receives this very list object
   * and is shown.
   */
  public void submitStations(List list)
  {
    if (!list.isEmpty())
    {

      Station station = null;

      if(   stationJFrame != null )
      {
        stationJFrame.setSelectedStations(list);
        stationJFrame.setVisible(true);
      }

      if ( debug )
      {
        for (int i = 0; i < list.size(); i++)
        {
          station = (Station)list.get(i);
          System.out.println(station.getSite());
        }
      }
    }
  }



  /**
   * Null listeners are ignored; a listener added twice is notified twice.
   */
  public void addToolListener(ToolListener listener)
  {
    if (listener == null)
      return;
    toolListeners.add(listener);
  }

  /**
   * Activating starts a fresh selection: colours are unregistered and the list cleared before
   * listeners hear of the change. Deactivating keeps both the list and its colours.
   */
  public void setActive(boolean active)
  {
    this.active = active;
    if ( active )
    {
      resetStationColor();
      clear();
    }
    fireActivationChanged(new EventObject(this));
  }

  public boolean isActive()
  {
    return active;
  }

  public void setEnabled(boolean enable)
  {
    // Listeners are notified even when the value does not change.
    this.enable = enable;
    fireEnabledChanged(new EventObject(this));
  }

  public boolean isEnabled()
  {
    return enable;
  }

  public void removeAllToolListeners()
  {
    toolListeners.clear();
  }

  public boolean removeToolListener(ToolListener listener)
  {
    return toolListeners.remove(listener);
  }


  public String getXMLElementName()
  {
    return QUERY_TOOL_XML_ELEMENT;
  }

  public void resolveXMLObjectRefs( Element element, Map bucket ) throws Exception
  {
    // Saved site keys are kept only for colour cleanup, and the selection itself starts empty.
    // setRegistry is retried after super has processed the element. A missing parent view or layer
    // raises InvalidXMLException, while the frame reference is optional and ignored if it is not a
    // StationJFrame.
    super.resolveXMLObjectRefs(element,bucket);

    setRegistry();

    List stations = element.getChildren(STATION_ELEMENT);
    for (Iterator i = stations.iterator(); i.hasNext();)
    {
      Element stationElmt = (Element) i.next();
      String thisKey = stationElmt.getAttributeValue(STATION_SITE_KEY_ATTR);
      _obsoleteStationSites.add(thisKey);
    }

    DLContainerView planDLCView = ( DLContainerView )
                        ReferencedObjectUtils.resolveReferencedObject( element,
                                                                       PARENT_DLCONTVIEW_ID_ATTR,
                                                                       bucket );
    if( null == planDLCView )
    {
      throw new InvalidXMLException("No DLContainerView available for StationSelectionTool " + this.getId());
    }
    // Must come before setStationDataLayer, which finds the layer view through the parent view.
    this.setParentView(planDLCView);

    if ( StationSelectionTool.debug ) System.out.println("resolveXMLObjectRef: " + planDLCView.getId());

    DataLayer planLayer = ( DataLayer )
                          ReferencedObjectUtils.resolveReferencedObject( element,
                                                                         PLAN_VIEW_DATALAYER_ID_ATTR,
                                                                         bucket );
    if( null == planLayer )
    {
      throw new InvalidXMLException("No StationsDataLayer available for StationSelectionTool " + this.getId());
    }

    this.setStationDataLayer(planLayer);
    if ( StationSelectionTool.debug ) System.out.println("resolveXMLObjectRef: " + planLayer.getId());

    Object jframe  = ReferencedObjectUtils.resolveReferencedObject( element,
                                                                    JFRAME_ID_ATTR,
                                                                    bucket );
    if( jframe != null && jframe instanceof StationJFrame )
      setJFrame( (StationJFrame)jframe );

  }


  public Element toXML( Map bucket )
  {
    // Writes one Station child per picked site plus the view and layer references. The layer
    // reference is skipped when no layer view was found, and the frame id is written only when the
    // frame implements JadeXMLizable.
    Element element = super.toXML(bucket);
    if ( null == element ) return null;

    List stations = this.getStations();
    for ( Iterator i = stations.iterator(); i.hasNext(); )
    {
      String thisKey = ( (Station) i.next() ).getSite();
      Element stationElmt = new Element( STATION_ELEMENT );
      stationElmt.setAttribute( STATION_SITE_KEY_ATTR, thisKey );
      element.addContent( stationElmt );
    }

    element = JadeXMLUtils.setAttributeOrContent( element, this.getParentView(), PARENT_DLCONTVIEW_ID_ATTR, this.getJAMId() );

    if( null != this._stationDLView )
      element = JadeXMLUtils.setAttributeOrContent( element, this._stationDLView.getDataLayer(), PLAN_VIEW_DATALAYER_ID_ATTR, this.getJAMId() );

    StationJFrame jframe = getJFrame();
    if ( jframe != null && jframe instanceof JadeXMLizable )
      element.setAttribute( JFRAME_ID_ATTR, ( (JadeXMLizable) jframe ).getId() );

    return element;
  }


  protected void fireActivationChanged(EventObject e)
  {
    // Listeners are called in the order they were added, and an exception from one stops the rest
    // from being notified.
    for (Iterator listenerIter = toolListeners.iterator(); listenerIter.hasNext();)
    {
      ToolListener listener = (ToolListener) listenerIter.next();
      listener.activationChanged(e);
    }
  }

  protected void fireEnabledChanged(EventObject e)
  {
    for (Iterator listenerIter = toolListeners.iterator(); listenerIter.hasNext();)
    {
      ToolListener listener = (ToolListener) listenerIter.next();
      listener.enableChanged(e);
    }
  }

  public void mouseClicked(MouseEvent e)
  {
    // Only clicks from the parent view count, and only while the tool is active and has a layer
    // view. The right button opens the popup, with submit enabled only when something is picked.
    // Other buttons search the layer view's tooltips for a station. The layer's finder must be
    // temporal, or the click is dropped after a log entry.
    if( this.getParentView() == null || e == null || e.getSource() != this.getParentView() )
      return;

    if (isActive() && _stationDLView != null)
    {

      if ( e.getButton() == MouseEvent.BUTTON3 )
      {
        if (  stationList.size() < 1 )
          submitItem.setEnabled(false);
        else
          submitItem.setEnabled(true);

        popupMenu.setLocation(e.getX(), e.getY());
        popupMenu.show(e.getComponent(), e.getX(), e.getY());
        return;
      }



      Collection toolTips = this._stationDLView.getToolTipInfos();
      Station station = searchForStation( e, toolTips );

      if( station != null )
      {
        DataDescFinderIF planViewsFinder = this._stationDLView.getDataLayer().getDataDescFinder();

        if( !(planViewsFinder instanceof TemporalDataDescFinder) )
        {
          this._log.log(RapLogLevel.DVLPR_WARNING, "StationSelectionTool's _stationDLView has a layer with a  Finder that is NOT temporal!  Therefore the tool cannot set up the new Layer for the clicked station!");
          return;
        }

        try
        {
          // Swing reports a double click as a count-1 event followed by a count-2 event, so the
          // first adds the station and the second submits. Counts above 2 do neither.
          if ( e.getClickCount() == 1 && !containsSite(station.getSite()) )
          {
            stationList.add(station);
            if ( debug )
              System.out.println("StationSelectionTool adding: "+station.getStationId());

            if ( debug ) System.out.println("Putting: " + "blue" + " in registry for: " + station.getSite());

            // Retry the registry lookup in case the JAM id became known after construction.
            if ( registry == null )
              setRegistry();

            registry.registerColor(station.getSite(), defaultColor);
            _stationDLView.setAlpha(1.2f);
            // Redraws into the parent's master image with a Graphics2D that is disposed
            // afterwards, even if rendering fails.
            Graphics2D g = this.getParentView().getMasterImage().createGraphics();
            try
            {
              this._stationDLView.getDataLayerRenderer()
                 .render(this._stationDLView, this.stationDL, g);
            }
            finally
            {
              g.dispose();
            }
          }


          if ( e.getClickCount() == 2 )
          {
            if ( debug )
              System.out.println("StationSelectionTool Double click and stationList.size() = "+stationList.size() );
            submitStations(stationList);
            setActive(false);
          }

        }
        catch( Exception exc )
        {
          // Any failure while adding or submitting is printed, and the click is otherwise ignored.
          exc.printStackTrace();
        }
      }

    }

  }

  /**
   * Only clicks are handled; presses, releases, enter, exit, movement and drags are ignored.
   */
  public void mousePressed(MouseEvent e)
  {
  }

  public void mouseReleased(MouseEvent e)
  {
  }

  public void mouseEntered(MouseEvent e)
  {
  }

  public void mouseExited(MouseEvent e)
  {
  }

  public void mouseDragged(MouseEvent mouseEvent)
  {

  }


  public void mouseMoved(MouseEvent e)
  {
  }


  //// Begin Methods To Implement DataLayerViewListener ////

  public void dataLayerViewVisibilityChanged(DataLayerViewEvent e)
  {
    // Keeps the enabled state in step with the station layer view's visibility, notifying enable
    // listeners each time.
    this.setEnabled( this._stationDLView.isVisible() );
  }

  public void dataLayerViewAlphaChanged(DataLayerViewEvent e)
  {
    //implements DataLayerViewListener
    //Don't need to handle for this tool.
  }

  public void dataLayerViewImageChanged(DataLayerViewEvent e)
  {
    //implements DataLayerViewListener
    //Don't need to handle for this tool.
  }

  public void displayNameChanged(DataLayerViewEvent e)
  {
    //implements DataLayerViewListener
    //Don't need to handle for this tool.
  }

  public void menuNameChanged(DataLayerViewEvent e)
  {
    //implements DataLayerViewListener
    //Don't need to handle for this tool.
  }

  public void optionChanged(DataLayerViewEvent e)
  {
    //implements DataLayerViewListener
    //Don't need to handle for this tool.
  }


  public void currentColorScaleChanged(DataLayerViewEvent e)
  {
    //implements DataLayerViewListener
    //Don't need to handle for this tool.
  }


 //// End Methods To Implement DataLayerViewListener ////


 public Cursor getActiveCursor()
  {
    // No special cursor is supplied while the tool is active.
    return null;
  }

}
