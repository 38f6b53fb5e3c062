package edu.lorvalix.rap.jade.extensions.mdv.view.tool.column;

import edu.lorvalix.rap.jade.appcore.InvalidXMLException;
import edu.lorvalix.rap.jade.appcore.JAMLocator;
import edu.lorvalix.rap.jade.appcore.JadeXMLUtils;
import edu.lorvalix.rap.jade.appcore.ReferencedObjectUtils;
import edu.lorvalix.rap.jade.controller.TimeController;
import edu.lorvalix.rap.jade.model.DataLayer;
import edu.lorvalix.rap.jade.model.DataLayerEvent;
import edu.lorvalix.rap.jade.model.DataLayerListener;
import edu.lorvalix.rap.jade.model.NamedLocation;
import edu.lorvalix.rap.jade.model.skewT.SoundingsDataLayer;
import edu.lorvalix.rap.jade.view.DLContainerView;
import edu.lorvalix.rap.jade.view.DataLayerView;
import edu.lorvalix.rap.jade.view.DataLayerViewEvent;
import edu.lorvalix.rap.jade.view.tool.MouseToolImpl;
import edu.lorvalix.rap.jade.view.tool.virtualSounding.VirtualSoundingDataLayerFactory;
import edu.lorvalix.rap.jade.view.tooltip.ToolTipInfo;
import edu.lorvalix.rap.jade.view.tooltip.ToolTipInfoSearchStrategyRadialImpl;
import edu.lorvalix.rap.jade.xform.SpaceType;
import edu.lorvalix.rap.jade.xform.ViewSpaceCoordinator;
import edu.lorvalix.rap.jade.xform.Xform;
import edu.lorvalix.rap.jade.xform.XformFactory;
import edu.lorvalix.rap.jade.xform.XformSpaceSpan;
import edu.lorvalix.rap.util.geo.LonLatPoint;
import edu.lorvalix.rap.util.log.LoggerUtils;
import edu.lorvalix.rap.util.log.RapLogLevel;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.logging.Logger;

import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;

import org.jdom.Attribute;
import org.jdom.Element;

/**
 * Represents a Tool which is used to generate many dialogs with data plots from
 * One DataLayer.  It accepts user & mouse input to choose from many sources of data.
 * Uses the timeController to sync new SkewT DataLayers to the appropriate time.
 */
public class ColumnTool extends MouseToolImpl implements DataLayerListener {

    private static final Logger _log
        = Logger.getLogger( ColumnTool.class.getName() );

    /**
     * Used as the title of the no-sounding dialog.
     */
    private static final String VIRTUAL_SOUNDING_TOOL =
    	"SkewT Tool";

    /** The element name of the XML column tool in the JAM XML */
    public static final String VIRTUAL_SOUNDING_TOOL_XML_ELEMENT =
        "ColumnTool";

    /** The XML key that this object looks for its plan view soundings dl id under */
    public static final String PLAN_VIEW_DATALAYER_ID_ATTR =
        "planViewSoundingsDataLayerId";

    /** The XML key that this object looks for the time controller id under */
    public static final String TIME_CONTROLLER_ID_ATTR =
        "timeControllerId";

    public static final String ENABLE_REMOVE_TOOL = "enableRemoveTool";

    /** The XML key that this object looks for its color index under */
    public static final String COLOR_INDEX_ATTR =
        "colorIndex";

    /** Portion of the GUI string that is displayed prior to displaying the actual lon-lat that attempted to select a Virtual Sounding location. */
    public static final String NO_SOUNDING_AVAIL =
        "A virtual sounding is not available for the following longitude/latitude: ";

    /** The end of the GUI string that displays when a Virtual Sounding location is unavailable */
    public static final String TRY_AGAIN =
        "Please try a different lon/lat location.";

    /** in order to generate default names of the form Column (lat,lon) */
    public static final String NAME_PREFIX =
        "Column";

    private SoundingsDataLayer _planViewSoundingsLayer            = null;
    private ColumnJFrame _columnJFrame = null;
    private boolean _enable = true;

    private DLContainerViewFactory _dlContainerViewFactory;
    private VirtualSoundingDataLayerFactory _virtualSoundingDataLayerFactory;
    
    private JPopupMenu _removePopupMenu;

    /**
     * The next palette slot to use. It persists through the colorIndex attribute.
     */
    private int _currColorIndex = 0;

    /**
     * Controls both the right-click delete menu and whether new column views can be deleted.
     * Persisted as enableRemoveTool.
     */
    private boolean _hasRemoveTool = true;

    /** Default class constructor */
    public ColumnTool() {
        super();
        setActiveCursor( Cursor.getPredefinedCursor( Cursor.CROSSHAIR_CURSOR ) );
    }

    /**
     * Full constructor.
     *
     * @param parentView The DLContainerView that this tool should be used with.
     *
     * @param planViewSoundingsLayer a SoundingsDataLayer used for putting View
     * Plan locations on the Virtual Sounding Ring. Like any other DataLayer, it gets
     * persisted back to the JAM.xml file when user clicks Save.
     *
     * @param timeControl The TimeController used to sync new sounding layers.
     *
     * @param columnJFrame The ColumnJFrame that is the final destination
     * to add the new DLContainerView and define the positioning of the new window.
     *
     * @param jamID The ID of the JAM to which this tool belongs.
     */
    public ColumnTool( DLContainerView parentView,
                                       SoundingsDataLayer planViewSoundingsLayer,
                                       TimeController timeControl,
                                       ColumnJFrame columnJFrame,
                                       String jamID ) {

        super();

        setActiveCursor( Cursor.getPredefinedCursor( Cursor.CROSSHAIR_CURSOR ) );

        // Now handle all of our specific initialization
        setJAMId( jamID );
        // The single parent view is wrapped in a one-element array.
        setParentViews( new DLContainerView[]{parentView} );
        setPlanViewSoundingsDataLayer( planViewSoundingsLayer );
        setTimeController( timeControl );
        setColumnJFrame( columnJFrame );

    }

    /** Return the Element name of the XML attached to this tool */
    @Override
	public String getXMLElementName() {
        return VIRTUAL_SOUNDING_TOOL_XML_ELEMENT;
    }

    /** Create a common GUI message with the string of the actual lon/lat that could not be selected */
    private void handleNoSoundingAvailable( LonLatPoint location ) {
        // Forces exactly three decimals in the default locale. For example, longitude -105.2 is
        // shown as "-105.200". Longitude is listed first, then latitude.
        NumberFormat formatter = NumberFormat.getInstance();
        formatter.setMaximumFractionDigits( 3 );
        formatter.setMinimumFractionDigits( 3 );

        String lonLatString = "( "
            + formatter.format( location.getLongitude() ) + ", "
            + formatter.format( location.getLatitude() ) + " )";
        JOptionPane.showMessageDialog( getParentView(),
                                       NO_SOUNDING_AVAIL + "\n"
                                       + lonLatString + "\n"
                                       + TRY_AGAIN,
                                       VIRTUAL_SOUNDING_TOOL,
                                       JOptionPane.INFORMATION_MESSAGE );
    }

    /**
     * Overriding EventTool.isEnabled() to disable ourself if there
     * aren't any data layer view clients left
     */
    @Override
	public boolean isEnabled() {
        return _enable && super.isEnabled();

    }

    /** Implementing interface ReferencedObject */
    @Override
	public void resolveXMLObjectRefs( Element element, Map bucket ) throws Exception {
      super.resolveXMLObjectRefs( element, bucket );
      
      DLContainerViewFactory dlcViewFactory = (DLContainerViewFactory) 
      ReferencedObjectUtils.resolveReferencedObject( element,
                                                     
      	"DLContainerViewFactory", bucket );
      // The view factory is required: mouseClicked and toXML both use it without a null check.
      if ( dlcViewFactory == null ) {
          throw new InvalidXMLException( "Could not find DLContainerViewFactory referenced by "
                                         + VIRTUAL_SOUNDING_TOOL_XML_ELEMENT + " " + getId() );
      }
      setDLContainerViewFactory( dlcViewFactory );

      VirtualSoundingDataLayerFactory soundingsDataLayerFactory = (VirtualSoundingDataLayerFactory) 
      ReferencedObjectUtils.resolveReferencedObject( element,
                                                     "VirtualSoundingDataLayerFactory", bucket );
      // The sounding factory is optional
      if ( soundingsDataLayerFactory != null ) {
          // The sounding factory, the plan view layer and the time controller are optional. When
          // one is absent, its setter is skipped and any earlier value stays.
          setVirtualSoundingDataLayerFactory( soundingsDataLayerFactory );
      }

      SoundingsDataLayer planViewSndgsDataLayer = (SoundingsDataLayer) ReferencedObjectUtils.resolveReferencedObject( element,
                                                                                                               PLAN_VIEW_DATALAYER_ID_ATTR,
                                                                                                               bucket );
      if ( null != planViewSndgsDataLayer ) {
          setPlanViewSoundingsDataLayer( planViewSndgsDataLayer );
      }

      TimeController timeControl = (TimeController) ReferencedObjectUtils.resolveReferencedObject( element,
                                                                                                   TIME_CONTROLLER_ID_ATTR,
                                                                                                   bucket );
      if ( null != timeControl ) {
          setTimeController( timeControl );
      }

      // load XML for removal behavior
      Attribute attr = element.getAttribute( ENABLE_REMOVE_TOOL );
      // A missing attribute keeps the default: true for removal and 0 for the color index. A value
      // JDOM cannot convert throws DataConversionException out of this method.
      if (attr != null) {
          _hasRemoveTool = attr.getBooleanValue();
      }

      attr = element.getAttribute( COLOR_INDEX_ATTR );
      if (attr != null) {
          _currColorIndex = attr.getIntValue();
      }

    }

    /** get the XML object for this object
     *  @see resolveXMLObjectRefs
     */
    @Override
	public Element toXML( Map bucket ) {
        Element element = JadeXMLUtils.toXML( this, getXMLElementName(), getClass().getName(), getId(), getJAMId() );
        // A null element from the base serialization means nothing is written for this tool.
        if( null == element ) {
            return null;
        }

        // write XML for removal behavior
        element.setAttribute(ENABLE_REMOVE_TOOL, Boolean.toString(_hasRemoveTool));
        
        // The view factory is always written as nested content, which matches resolveXMLObjectRefs
        // requiring it on read.
        Element dlcvfElement = _dlContainerViewFactory.toXML( bucket );
        element.addContent( dlcvfElement );
        
        if (_virtualSoundingDataLayerFactory != null) {
          Element elt = _virtualSoundingDataLayerFactory.toXML( bucket );
          element.addContent( elt );
        }

        // setAttributeOrContent returns the element to keep using, so the result replaces element.
        element = JadeXMLUtils.setAttributeOrContent( element,
                                                      (DataLayer)_planViewSoundingsLayer,
                                                      PLAN_VIEW_DATALAYER_ID_ATTR,
                                                      getJAMId() );

        element = JadeXMLUtils.setAttributeOrContent( element,
                                                      _timeControl,
                                                      TIME_CONTROLLER_ID_ATTR,
                                                      getJAMId() );

        // add index
        element.setAttribute(COLOR_INDEX_ATTR, Integer.toString(_currColorIndex));

        return element;
    }

    /**
     * Set the column data layer
     * @param planViewLayer the new PlanView Sounding data layer
     */
    public void setPlanViewSoundingsDataLayer( SoundingsDataLayer planViewLayer ) {

        // Detaches from the old layer before replacing it, so visibility events from a layer no
        // longer in use cannot change this tool's enabled state.
        if ( null != _planViewSoundingsLayer ) {
            // Clean the old listener
            DataLayer dataLayer = (DataLayer)_planViewSoundingsLayer;
            dataLayer.removeDataLayerListener( this );
        }

        _planViewSoundingsLayer = planViewLayer;
        // Only a layer that is also a DataLayer can be listened to. The tool is enabled only while
        // the layer has view clients. Passing null detaches the tool and leaves the enabled state
        // as it was.
        if ( _planViewSoundingsLayer != null
             && _planViewSoundingsLayer instanceof DataLayer ) {
            DataLayer dataLayer = (DataLayer)_planViewSoundingsLayer;
            dataLayer.addDataLayerListener( this );
            setEnabled( dataLayer.hasViewClients() );
        }

    }

    /**
     * Set the container frame that will be used to hold
     * one or more DLContainerViews.
     * @param jframe the new container window
     */
    public void setColumnJFrame( ColumnJFrame jframe ) {
        _columnJFrame = jframe;
    }

    /**
     * May be null. New sounding layers are then added to the frame without being synced to a time.
     */
    private TimeController _timeControl = null;
    public void setTimeController(TimeController newValue) {
             _timeControl = newValue;
         }
    /**
     * Sets the DLContainerViewFactory to be used for creating new
     * top-level data interfaces.
     * @param fact the factory to use to create new DLCViews when
     * this tool is clicked.
     */
    public void setDLContainerViewFactory( DLContainerViewFactory fact ) {
        // A null factory is ignored, so an already set factory is never cleared.
        if ( fact == null ) {
            return;
        }

        _dlContainerViewFactory = fact;
    }

    public void setVirtualSoundingDataLayerFactory( VirtualSoundingDataLayerFactory fact ) {
        if ( fact == null ) {
            return;
        }

        _virtualSoundingDataLayerFactory = fact;
    }

    /** Implementing MouseListener Interface.
     *  Handles creating the Virtual Sounding window.
     *  @param e the mouse click e
     */
    @Override
	public void mouseClicked( MouseEvent e ) {
    
        // The popup check runs first, on every click. Which of pressed, released or clicked
        // reports isPopupTrigger depends on the platform, so all three handlers forward to
        // showDeletePopup.
        showDeletePopup(e);

        if ( getParentView() == null
             || e == null
             || e.getSource() != getParentView()
             || e.getButton() == MouseEvent.BUTTON2 ) {
            return;
        }

        // Every path past this check ends by calling setActive(false), so one activation creates
        // at most one column.
        if ( !isActive() ) {
            return;
        }

        if ( _planViewSoundingsLayer == null ) {
            return;
        }

        Point2D.Double tempPoint = new Point2D.Double();

        ViewSpaceCoordinator vsc =
            getParentView().getViewSpaceCoordinator();

        // Now grab an XForm from SCREEN to WORLD, so we can get WORLD coordinates
        XformFactory myFactory = XformFactory.getInstance();

        // This could be null, if there isn't enough space painted on the screen
        // in order to generate a valid transform.
        Xform xformToUse = myFactory.createXform( vsc, new XformSpaceSpan( SpaceType.SCREEN, SpaceType.WORLD ) );

        tempPoint.setLocation( e.getX(), e.getY() );
        NamedLocation newLocation = null;

        Color color = null;
        if ( xformToUse != null ) {
            // SCREEN to WORLD gives longitude in x and latitude in y.
            Point2D.Double lonLatPt = xformToUse.xform( tempPoint, new Point2D.Double() );

            DecimalFormat format = new DecimalFormat();
            format.setMaximumFractionDigits( 3 );
	    // DecimalFormat keeps up to 3 fraction digits and drops trailing zeros. For example, lon
	    // -105.123456 and lat 40.0 give the label "Column (40,-105.123)". The label doubles as the
	    // reference key for the color and for the layers.
	    newLocation = new NamedLocation(lonLatPt.x,
                                                        lonLatPt.y,
                                                        // The label shows lat first, then lon
                                                        NAME_PREFIX + " (" + format.format( lonLatPt.y ) + "," + format.format( lonLatPt.x ) + ")" );

        } else {
            _log.log( RapLogLevel.DVLPR_WARNING,
                "In ColumnTool.mouseClicked() the DLContainerView's VSC "
                +"and the XformFactory gave us a null SCREEN to WORLD "
                +"xform!!!" );
            return;
            
        }

        // create unique color
        color = _colors[_currColorIndex++];
        // Wraps the index so the twelve-entry palette is reused in a cycle. For example, with
        // index 11 the click takes _colors[11], the index becomes 12, and it wraps to 0. The index
        // is used before it is wrapped, so any value restored from XML must already lie within 0
        // to _colors.length - 1.
        _currColorIndex %= _colors.length;

        try {
            // The color is registered under the location's reference label. A failure is only
            // logged and does not stop the column from being created.
            JAMLocator.getJAMLocator().getJAM( getJAMId() ).getRegistry()
                .registerColor(newLocation.getRefLabel(), color);
        }
        catch (Exception ex) {
            LoggerUtils.logStackTrace(_log, ex);
        }
        
        DLContainerView columnsDLCView = null;
        try {
            columnsDLCView = _dlContainerViewFactory.createDLContainerView(newLocation,
                                                                           newLocation.getRefLabel()
                                                                           );

        }
        catch ( Exception ex ) {
            _log.log( RapLogLevel.DVLPR_WARNING, "Could not create DLContainerView from factory!" );
            LoggerUtils.logStackTrace( _log, ex );
        }


        // Both a null return and an exception from the factory end up here. The color taken above
        // has already been registered and is not returned to the rotation.
        if ( columnsDLCView == null ) {
            handleNoSoundingAvailable(newLocation);
            // turn off the tool
            setActive(false);
            return;
        }

        // Set the tool tip searching linear to a particular box.
        // We'll assume all images we generate are the same size.
        ToolTipInfoSearchStrategyRadialImpl searchStrategy = new ToolTipInfoSearchStrategyRadialImpl();
        // This radius is in pixels for tooltips in the new column view. It is separate from the
        // 3-pixel pin search used for the delete popup.
        searchStrategy.setMaxSearchRadius( 23 );
        columnsDLCView.setToolTipSearchStrategy( searchStrategy );

        columnsDLCView.addPostRenderer(new ColumnNameDLContainerViewPostRenderer());
        if (_hasRemoveTool) {
            columnsDLCView.setDeleteable(true);
        }

        // Without a frame, the new view has nowhere to go. The click ends here after a color has
        // already been consumed.
        if (_columnJFrame != null) {
          _columnJFrame.addColumnDLContainerView(newLocation, columnsDLCView);
        }
        else {
          _log.log( RapLogLevel.DVLPR_WARNING, "The ColumnTool has a null _columnJFrame to add the new DLContainerView to! Skipping." );
          return;
        }


        // Create the Skew-T view for the Column location
        DataLayer newSkewTLayer = null;
        try {
        // If no VirtualSoundingDataLayerFactory was configured, this call throws
        // NullPointerException. The catch turns that into the no-sounding message and deactivates
        // the tool.
        SoundingsDataLayer sndngsDataLayer = _virtualSoundingDataLayerFactory.createVirtualSoundingsDataLayer( newLocation, newLocation.getRefLabel());
            newSkewTLayer = (DataLayer)sndngsDataLayer;
        }
        catch ( Exception ex ) {
            _log.log( RapLogLevel.DVLPR_WARNING, "Could not create SoundingDataLayer from factory!" );
            LoggerUtils.logStackTrace( _log, ex );
        }

        // By this point the column view is already in the frame. Returning here removes that view
        // again, and no pin is placed on the plan view.
        if (newSkewTLayer == null) {
            _columnJFrame.removeColumnDLContainerView(newLocation);
            handleNoSoundingAvailable(newLocation);
            // turn off the tool
            setActive(false);
            return;
        }

        newSkewTLayer.setDisplayName( newLocation.getRefLabel() );

        if (_columnJFrame != null) {
            _columnJFrame.addSkewTDataLayer(newLocation, newSkewTLayer);

            if (_timeControl != null) {
                // Syncing puts the new layer on the controller's current time. Without a
                // controller, the layer keeps whatever time it was created with.
                _timeControl.syncTarget(newSkewTLayer);
            }
            else {
                _log.log( RapLogLevel.DVLPR_WARNING, "The ColumnTool has a null _timeControl and therefore cannot sync up the new SoundingsDataLayer to have correct blue dots. Not syncing." );
            }
            
        }
        else {
          _log.log( RapLogLevel.DVLPR_WARNING, "The ColumnTool has a null _columnJFrame to add the new DLContainerView to! Skipping." );
          return;
        }

        /* Now do the wind staff data layer */
        DataLayer newWindStaffLayer = null;
        try {
            // The wind staff display gets its own layer instance from a second factory call, not
            // the Skew-T layer, so each display holds a separate layer.
            SoundingsDataLayer sndngsDataLayer = _virtualSoundingDataLayerFactory.createVirtualSoundingsDataLayer( newLocation, newLocation.getRefLabel());
            newWindStaffLayer = (DataLayer)sndngsDataLayer;
        }
        catch ( Exception ex ) {
            _log.log( RapLogLevel.DVLPR_WARNING, "Could not create SoundingsDataLayer (Wind) from factory!" );
            LoggerUtils.logStackTrace( _log, ex );
        }

        if (newWindStaffLayer == null) {
            _columnJFrame.removeColumnDLContainerView(newLocation);
            _columnJFrame.removeSkewTDataLayer(newLocation);
            handleNoSoundingAvailable(newLocation);
            // turn off the tool
            setActive(false);
            return;
        }

        newWindStaffLayer.setDisplayName( newLocation.getRefLabel() );

        if (_columnJFrame != null) {
            _columnJFrame.addWindStaffDataLayer(newLocation, newWindStaffLayer);

            if (_timeControl != null) {
                _timeControl.syncTarget(newWindStaffLayer);
            }
            else {
                _log.log( RapLogLevel.DVLPR_WARNING, "The ColumnTool has a null _timeControl and therefore cannot sync up the new SoundingsDataLayer to have correct blue dots. Not syncing." );
            }
            
        }
        else {
          _log.log( RapLogLevel.DVLPR_WARNING, "The ColumnTool has a null _columnJFrame to add the new DLContainerView to! Skipping." );
          return;
        }


        // If all these layers were successfully generated, then put a pin on the plan view to say
        // that a Column analysis exists for the location.
        if ( _planViewSoundingsLayer != null ) {
            // The pin is added only after the column view, the Skew-T layer and the wind staff
            // layer all succeeded. These pins are what showDeletePopup later finds through the
            // plan view's tooltips.
            _planViewSoundingsLayer.addLocation( newLocation );
        }

        // The frame becomes visible and is laid out again, so the views added above appear without
        // further user action.
        _columnJFrame.setVisible( true );
        columnsDLCView.invalidate();
        _columnJFrame.validate();
        _columnJFrame.repaint();

        // turn off the tool
        setActive(false);
    }

    /** Implementing MouseListener Interface.
     * @param e the mouse click e
     */
    @Override
	public void mousePressed( MouseEvent e ) {
        showDeletePopup(e);
    }

    /** Implementing MouseListener Interface.
     * @param e the mouse click e
     */
    @Override
	public void mouseReleased( MouseEvent e ) {
        showDeletePopup(e);
    }

    /** Implementing MouseListener Interface.
     * @param e the mouse click e
     */
    @Override
	public void mouseEntered( MouseEvent e ) {
    }

    /** Implementing MouseListener Interface.
     * @param e the mouse click e
     */
    @Override
	public void mouseExited( MouseEvent e ) {
    }

    /** Implementing MouseMotionListener Interface.
     * @param e the mouse click e
     */
    @Override
	public void mouseDragged( MouseEvent e ) {
    }

    /** Implementing MouseMotionListener Interface.
     * @param e the mouse click e
     */
    @Override
	public void mouseMoved( MouseEvent e ) {
    }

    /** Implementing DataLayerListener.
     * Empty method.
     * @param dataLayerEvent the DL Event object
     */
    @Override
	public void availDataDescsChanged( DataLayerEvent dataLayerEvent ) {
    }

    /** Implementing DataLayerListener.
     * Empty method.
     * @param dataLayerEvent the DL Event object
     */
    @Override
	public void currentDataDescChanged( DataLayerEvent dataLayerEvent ) {
    }

    /** Implementing DataLayerListener.
     * Empty method.
     * @param dataLayerEvent the DL Event object
     */
    @Override
	public void dataChanged( DataLayerEvent dataLayerEvent ) {
    }

    /** Implementing DataLayerListener.
     * Empty method.
     * @param dataLayerEvent the DL Event object
     */
    @Override
	public void statusChanged( DataLayerEvent dataLayerEvent ) {
    }

    /** Implementing DataLayerListener.
     * @param dataLayerEvent the DL Event object,
     *  which is ignored at this time.
     *  Grabs the number of view clients from the actual SoundingDataLayer.
     */
    @Override
	public void dataLayerVisibilityChanged( DataLayerEvent dataLayerEvent ) {
        // EventTool's status is determined by the status of its DataLayer
        // So we just check in with the DataLayer which will tell us if its active or not.
        setEnabled( ((DataLayer)_planViewSoundingsLayer).hasViewClients() );
    }
    
    private void showDeletePopup(MouseEvent e) {
        // The delete popup appears only when removal is enabled, the event comes from the parent
        // view, a plan view layer is set, and the event is the platform's popup trigger.
        if (!_hasRemoveTool) return;
        
        if ( getParentView() == null
                || e == null
                || e.getSource() != getParentView() ) {
               return;
           }

           // Return early if there isn't a planViewSoundings layer
           if (_planViewSoundingsLayer == null) {
               return;
           }

           // If we aren't the popup trigger, return
           if (!e.isPopupTrigger()) {
               return;
           }

           Point2D.Double tempPoint = new Point2D.Double();

           // Find the DataLayerView which holds the information we want to display
           DataLayerView soundingsDLView =
               getParentView().getDataLayerView( (DataLayer)_planViewSoundingsLayer );
           if (soundingsDLView != null) {

             Collection tipInfos = soundingsDLView.getToolTipInfos();
             // They might not have the layer hooked up, or there may not be
             // any tips selected.
             if ( tipInfos != null ) {
               // Now we have a list of tooltips to look through.
               // We'll look for the first one which has a NamedLocation in it.

               NamedLocation location = searchForNamedLocation(e, tipInfos);
               if (location != null) {
                 // A new menu is built on each trigger, so the Delete action always applies to the
                 // location found by this event.
                 _removePopupMenu = new JPopupMenu("Edit Sounding");
                                 
                 JMenuItem deleteItem = new JMenuItem("Delete");
                 deleteItem.addActionListener(new ActionListener() {
                      @Override
                      public void actionPerformed(ActionEvent e) {
                          // Remove the column's views, then remove the pin from the
                          // planView layer and fire an Option Changed on it.
                          _columnJFrame.removeColumnDLContainerView(location);
                          // The column's displays are removed from the frame before the pin, so no
                          // display is left behind for a location without a pin.
                          _columnJFrame.removeSkewTDataLayer(location);
                          _columnJFrame.removeWindStaffDataLayer(location);
                          _planViewSoundingsLayer.removeLocation(location);
                          // Firing the option-changed event on the plan view makes it redraw
                          // without the removed pin.
                          soundingsDLView.fireOptionChangedEvent( new DataLayerViewEvent( soundingsDLView ) );
                      }
                  });
                  _removePopupMenu.add(deleteItem);
                  
                  _removePopupMenu.show(getParentView(), e.getX(), e.getY());
               }
             }
           }
    }
    
    /**
     * Searches squares of growing size around the mouse, radius 0 to 3, and returns the first pin
     * whose screen point matches exactly. The squares cover 1, 9, 25 and 49 pixels, which is 84
     * lookups in the worst case. Inner pixels are checked again in each larger square. Within one
     * square, x is scanned before y, so a pin found earlier in that order wins over one that is
     * closer.
     */
    private NamedLocation searchForNamedLocation( MouseEvent e, Collection tooltips ) {
      int mouseX         = e.getX();
      int mouseY         = e.getY();

      // Search outward in growing squares around the mouse, up to a radius of 3 pixels

      for ( int thisRadius = 0; thisRadius < 4; thisRadius++ ) {

      int thisMinX         = mouseX - thisRadius;
      int thisMaxX         = mouseX + thisRadius;
      int thisMinY         = mouseY - thisRadius;
      int thisMaxY         = mouseY + thisRadius;

        for ( int x = thisMinX; x <= thisMaxX; x++ ) {
          for ( int y = thisMinY; y <= thisMaxY; y++ ) {
            NamedLocation thisNamedLocation = getNamedLocationAtXY( x, y, tooltips );
            if ( thisNamedLocation != null ) {
               return thisNamedLocation;
               }
          }
        }
    }
      return null;
    }

   private NamedLocation getNamedLocationAtXY( int x, int y, Collection tooltips ) {
     Iterator toolTipIter = tooltips.iterator();
     while ( toolTipIter.hasNext() ) {
       ToolTipInfo tip = (ToolTipInfo)toolTipIter.next();
       // The match is on the exact integer screen pixel of the point of interest. Only
       // NamedLocation points count, and when several tips share a pixel, the first one in the
       // collection's order wins.
       if ( (tip.getPOI() instanceof NamedLocation) &&
            (( tip.getPOIScreenPoint().x == x ) &&
             ( tip.getPOIScreenPoint().y == y ) )) {

         return (NamedLocation)tip.getPOI();
       }
     }
     return null;
   }
   
   /**
    * Palette cycled by _currColorIndex. Its length sets the wrap point used in mouseClicked.
    */
   private Color[] _colors = new Color[] { new Color(102, 102, 204),
           new Color(204, 102, 102), new Color(102, 204, 102),
           new Color(153, 102, 204), new Color(204, 153, 102),
           new Color(102, 204, 153), new Color(204, 102, 204),
           new Color(204, 204, 102), new Color(102, 102, 204),
           new Color(204, 102, 153), new Color(153, 204, 102),
           new Color(102, 153, 204) };



}
