/*
 * A mouse tool on a plan view that turns each loadData call into a new skew-T sounding. loadData
 * names a NamedLocation at the tool origin and gives it a palette color in the JAM registry. It
 * then runs addSounding inside a JadeCommand, which asks the factory for a layer, adds it to the
 * skew-T container and groups its skew-T and wind-staff views. As a listener it enables the tool
 * only while the plan soundings layer has view clients, and it unregisters a location's color once
 * that location's last recorded view is removed. resolveXMLObjectRefs and toXML read and write the
 * references, the name counter, the location-to-view map and the options; the setters for the plan
 * layer and skew-T view also move listeners, so references should be changed only through them.
 */
package edu.lorvalix.rap.jade.view.tool.virtualSounding;

import edu.lorvalix.rap.jade.appcore.InvalidXMLException;
import edu.lorvalix.rap.jade.appcore.JAM;
import edu.lorvalix.rap.jade.appcore.JAMLocator;
import edu.lorvalix.rap.jade.appcore.JadeXMLUtils;
import edu.lorvalix.rap.jade.appcore.JadeXMLizable;
import edu.lorvalix.rap.jade.appcore.JadeXMLizableMap;
import edu.lorvalix.rap.jade.appcore.ReferencedObjectUtils;
import edu.lorvalix.rap.jade.appcore.Registry;
import edu.lorvalix.rap.jade.controller.TimeController;
import edu.lorvalix.rap.jade.controller.command.JadeCommand;
import edu.lorvalix.rap.jade.model.DataLayer;
import edu.lorvalix.rap.jade.model.DataLayerEvent;
import edu.lorvalix.rap.jade.model.DataLayerListener;
import edu.lorvalix.rap.jade.model.NamedLocation;
import edu.lorvalix.rap.jade.model.skewT.SoundingsDataLayer;
import edu.lorvalix.rap.jade.view.DLContainerView;
import edu.lorvalix.rap.jade.view.DLContainerViewEvent;
import edu.lorvalix.rap.jade.view.DLContainerViewListener;
import edu.lorvalix.rap.jade.view.DataLayerView;
import edu.lorvalix.rap.jade.view.DataLayerViewGroup;
import edu.lorvalix.rap.jade.view.SyncedDLVGrpControl;
import edu.lorvalix.rap.jade.view.skewT.SkewTJFrame;
import edu.lorvalix.rap.jade.view.tool.DataDrivenFrameMouseTool;
import edu.lorvalix.rap.util.geo.LonLatPoint;
import edu.lorvalix.rap.util.graphics.ColorParser;
import edu.lorvalix.rap.util.log.LoggerUtils;
import edu.lorvalix.rap.util.log.RapLogLevel;

import java.awt.Color;
import java.awt.geom.Point2D;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.jdom.Attribute;
import org.jdom.Element;

/**
 * Always active tool, used for clicking on the Plan view in order to plot a skewT.
 */
public class AlwaysActiveVirtualSoundingTool extends
    DataDrivenFrameMouseTool
    implements DataLayerListener, DLContainerViewListener
{
    /**
     * Logger for this class
     */
    private static final Logger _log
        = Logger.getLogger(AlwaysActiveVirtualSoundingTool.class.getName());

    /**
     * Title of the dialog shown by handleNoSoundingAvailable.
     */
    private static final String VIRTUAL_SOUNDING_TOOL =
        "Virtual Sounding Tool";
    public static final String VIRTUAL_SOUNDING_TOOL_XML_ELEMENT
        = "VirtualSoundingTool";
    public static final String LAYER_COUNT_ATTR = "layerCount";
    public static final String PLAN_VIEW_DATALAYER_ID_ATTR
        = "planViewSoundingsDataLayerId";
    public static final String SKEWT_DLCONTVIEW_ID_ATTR
        = "skewTDLContainerViewId";
    public static final String WIND_STAFFS_DLCONTVIEW_ID_ATTR
        = "windStaffsDLContainerViewId";
    public static final String TIME_CONTROLLER_ID_ATTR
        = "timeControllerId";
    /**
     * Optional child element whose NamedLocation children are rebuilt into _predefinedLocations
     * and written back by toXML.
     */
    public static final String PREDEFINED_ELEMENT
        = "PredefinedSoundings";
    public static final String MULTIPLE_SOUNDINGS_ATTR = "allowMultipleSoundings";
    public static final String SET_WINDOW_LOCATION_ATTR = "setWindowLocation";
    private static final String DEFAULT_LOCATION_COLOR_ATTR = "defaultLocationColor";
    public static final String NO_SOUNDING_AVAIL
        = "A virtual sounding is not available for the following longitude/latitude: ";
    public static final String TRY_AGAIN = "Please try a different lon/lat location.";
    public static final String NAME_PREFIX = "SkewT";
    private static final String CTRL_GROUP_SUFFIX = "_group";

    private SoundingsDataLayer _planViewSoundingsLayer = null;
    private DLContainerView _skewTDLContView = null;
    private DLContainerView _windStaffsDLCView = null;
    private TimeController _timeControl = null;
    /**
     * Stays null unless the XML held a PredefinedSoundings element, so callers of
     * getPredefinedLocations must handle null.
     */
    private List _predefinedLocations = null;
    /**
     * Keyed by location ref label; addSounding records the skew-T view id, and
     * dataLayerViewRemoved reads each value as a List of ids and drops the entries again.
     */
    private JadeXMLizableMap _location2Deleteables = new JadeXMLizableMap();
    private VirtualSoundingDataLayerFactory _soundingDataLayerFactory =
        new VirtualSoundingDataLayerFactory();

    /**
     * Next palette slot to try, kept in 0..29 by the modulo in assignUnusedColor and never reset,
     * so colors keep rotating across calls.
     */
    private int _currColorIndex = 0; 
    /**
     * Palette of 30 colors used only when multiple soundings are allowed.
     */
    private Color _colors[] =
        {new Color(255,    0,  102),
         new Color(255,    153,   0),
         new Color(153,    255,   0),
         new Color(  0,    51,  255),
         new Color(255,    255,   0),
         new Color(  0,    255, 102),
         new Color(51,     255,   0),
         new Color(102,    0,  255),
         new Color(255,    0,   0),
         new Color(0,      255, 153),
         new Color(0,      153, 255),
         new Color(153,    0,255),
         new Color(255,    0,  153),
         new Color(0,      255,   0),
         new Color(0,      102, 255),
         new Color(204,    0,   255),
         new Color(255,    51,    0),
         new Color(255,    204,   0),
         new Color(0,      255, 51),
         new Color(0,      255, 255),
         new Color(0,      0,  255),
         new Color(255,    0,  255),
         new Color(255,    0,  51),
         new Color(204,    255,   0),
         new Color(0,      255, 204),
         new Color(0,      204, 255),
         new Color(51,     0,   255),
         new Color(255,    0,  204),
         new Color(102,    255,   0),
         new Color(255,    102,   0)};
    /**
     * Suffix for location names in multiple mode, persisted as layerCount so numbering continues
     * after a reload instead of restarting at 0.
     */
    private int newLayerCount = 0;
    /**
     * When false, each new sounding replaces the previous group and every location gets
     * _defaultLocationColor instead of a palette color.
     */
    private boolean _multipleSoundingsAtOnce = true;
    /**
     * Group built by the latest addSounding; single mode deletes it before adding the next one.
     */
    private DataLayerViewGroup _lastControlGroup;
    private boolean _setFrameLocation = false;
    private Color _defaultLocationColor = NamedLocation.DEFAULT_COLOR;

    /**
     * Leaves every collaborator null; the setters or resolveXMLObjectRefs must supply the skew-T
     * and wind-staff views before addSounding can place a layer.
     */
    public AlwaysActiveVirtualSoundingTool() {}

    /**
     * The plan layer is set before the views so its listener is attached and the enabled state
     * computed at once; both views come from the given frame, which must therefore be non-null.
     */
    public AlwaysActiveVirtualSoundingTool( DLContainerView parentView,
                                            SoundingsDataLayer planViewSoundingsLayer,
                                            TimeController timeControl,
                                            SkewTJFrame skewTJFrame,
                                            String jamId ) {
        setJAMId( jamId );
        setParentViews( new DLContainerView[] { parentView } );
        setPlanViewSoundingsDataLayer( planViewSoundingsLayer );
        setSkewTDLContainerView( skewTJFrame.getDLContainerView() );
        setWindStaffsDLContainerView( skewTJFrame.getWindStaffsDLCView() );
        setTimeController( timeControl );
        setFrame( skewTJFrame );
    }

    protected void init() {
    }

    /**
     * Fails with ClassCastException if the frame is not a SkewTJFrame.
     */
    protected void addComponentsToFrame() {
        ((SkewTJFrame)getFrame()).reinit();
    }

    public VirtualSoundingDataLayerFactory getVirtualSoundingDataLayerFactory() {
        return _soundingDataLayerFactory;
    }
    /**
     * Get xml element name
     * @return the xml element name of this tool
     */
    public String getXMLElementName() {
        return VIRTUAL_SOUNDING_TOOL_XML_ELEMENT;
    }
    /**
     * Give an error message if there is no sounding available at the location
     * @param location location for which there is no data available
     */
    private void handleNoSoundingAvailable( LonLatPoint location ) {
        // Formats with exactly three decimals in the default locale, e.g. lon -105.2 and lat
        // 40.01549 give "( -105.200, 40.015 )".
        NumberFormat formatter = NumberFormat.getInstance();
        formatter.setMaximumFractionDigits( 3 );
        formatter.setMinimumFractionDigits( 3 );
        String lonLatString = "( " + formatter.format( location.getLongitude() )
            + ", " + formatter.format( location.getLatitude() ) + " )";
        JOptionPane.showMessageDialog( getParentView(),
                                       NO_SOUNDING_AVAIL + "\n" + lonLatString + "\n"
                                       + TRY_AGAIN,
                                       VIRTUAL_SOUNDING_TOOL,
                                       JOptionPane.INFORMATION_MESSAGE );
    }

    /**
     * Assign an unused color from the list of colors to draw the location
     * @param location to assign the color
     */
    public void assignUnusedColor( NamedLocation location ) {
        // Any failure, such as a JAM lookup error, is only logged and the location is left without
        // a registered color.
        try {
            Registry registry = JAMLocator.getJAMLocator().getJAM( getJAMId() ).
                getRegistry();
            Collection registeredColors = registry.getColorMap().values();
            Color color = null;
            // Single mode ignores the registry and reuses the same default color every time.
            if( !this._multipleSoundingsAtOnce ) {
                color = _defaultLocationColor;
            }
            else {
                // Walks the palette from the last used slot and skips colors the registry already
                // holds. The index is advanced before the check, so a skipped color is not retried
                // on the next call. Once every color is held, the next one in order is reused.
                int tries = 0;
                // Worked case with all 30 colors held and the index at 5: slots 5..29, 0..4 and 5
                // again are drawn, the check stops on the 31st draw, slot 5's color is registered
                // and the index ends at 6.
                do {
                    color = _colors[_currColorIndex++];
                    _currColorIndex %= _colors.length;
                }
                while( registeredColors.contains( color ) && ++tries <= _colors.length );
            }
            // Registers under the ref label, the same key dataLayerViewRemoved later passes to
            // unregisterColor.
            registry.registerColor( location.getRefLabel(), color );
        } catch ( Exception exc ) {
            LoggerUtils.logStackTrace( _log, exc );
        }
    }
    /**
     * Get predefined locations if they exist
     * @return list of predefined locations
     */
    public List getPredefinedLocations() {
        return _predefinedLocations;
    }

    /**
     * The factory, plan layer, skew-T view, wind-staff view and time controller are required and
     * each missing one throws InvalidXMLException, stopping the load there; the remaining
     * attributes are optional and leave the field defaults untouched.
     */
    public void resolveXMLObjectRefs( Element element, Map bucket ) throws Exception {
        super.resolveXMLObjectRefs( element, bucket );

        // Required here even though the field already holds a default factory.
        VirtualSoundingDataLayerFactory factory = ( VirtualSoundingDataLayerFactory )
            ReferencedObjectUtils.resolveReferencedObject(element, "VirtualSoundingDataLayerFactory", bucket );
        if( null == factory ) {
            throw new InvalidXMLException( "No VirtualSoundingDataLayerFactory available for VirtualSoundingTool "
                                           + getId() );
        }
        setVirtualSoundingDataLayerFactory( factory );
        SoundingsDataLayer planSndgsLayer = ( SoundingsDataLayer )
            ReferencedObjectUtils.resolveReferencedObject(element, PLAN_VIEW_DATALAYER_ID_ATTR, bucket );
        if( null == planSndgsLayer ) {
            throw new InvalidXMLException( "No SoundingsDataLayer available for VirtualSoundingTool "
                                           + getId() );
        }
        setPlanViewSoundingsDataLayer( planSndgsLayer );

        DLContainerView skewTLCView = ( DLContainerView )
            ReferencedObjectUtils.resolveReferencedObject(element, SKEWT_DLCONTVIEW_ID_ATTR, bucket );
        if( null == skewTLCView ) {
            throw new InvalidXMLException( "No DLContainerView available for VirtualSoundingTool "
                                           + getId() );
        }
        setSkewTDLContainerView( skewTLCView );

        DLContainerView windStaffsDLCView = ( DLContainerView )
            ReferencedObjectUtils.resolveReferencedObject(element, WIND_STAFFS_DLCONTVIEW_ID_ATTR, bucket );
        if( null == windStaffsDLCView ) {
            throw new InvalidXMLException( "No WindStaffs DLContainerView available for VirtualSoundingTool "
                                           + getId() );
        }
        setWindStaffsDLContainerView( windStaffsDLCView );

        TimeController timeControl = ( TimeController )
            ReferencedObjectUtils.resolveReferencedObject(element, TIME_CONTROLLER_ID_ATTR, bucket );
        if( null == timeControl ) {
            throw new InvalidXMLException( "No TimeController available for VirtualSoundingTool "
                                           + getId() );
        }
        setTimeController( timeControl );

        String layerCnt = element.getAttributeValue( LAYER_COUNT_ATTR );
        if( null != layerCnt ) {
            // A non-numeric value throws NumberFormatException and aborts the rest of the load.
            newLayerCount = Integer.parseInt( layerCnt );
        }
        JadeXMLizableMap location2Deleteables = ( JadeXMLizableMap )
            ReferencedObjectUtils.resolveReferencedObject(element, "JadeXMLizableMap", bucket );
        // Without a stored map the empty map from the field initializer is kept.
        if( null != location2Deleteables ) {
            _location2Deleteables = location2Deleteables;
        }
        Element predefinedElem = element.getChild( PREDEFINED_ELEMENT );
        if( predefinedElem != null ) {
            // An empty PredefinedSoundings element still yields an empty, non-null list.
            _predefinedLocations = new ArrayList();
            List soundingElems = predefinedElem.getChildren( "NamedLocation" );
            Element soundingElement;
            NamedLocation sounding;
            for( Object soundingElem : soundingElems ) {
                soundingElement = (Element) soundingElem;
                sounding = (NamedLocation) JadeXMLUtils.getObjectOfClass(
                    soundingElement, bucket,
                    NamedLocation.class, element );
                _predefinedLocations.add( sounding );
            }
        }
        Attribute multSoundingsAttr = element.getAttribute( MULTIPLE_SOUNDINGS_ATTR );
        if( multSoundingsAttr != null ) {
            // JDOM's getBooleanValue throws DataConversionException for values it cannot read as a
            // boolean.
            _multipleSoundingsAtOnce = multSoundingsAttr.getBooleanValue();
        }
        Attribute setWindowLocAttr = element.getAttribute( SET_WINDOW_LOCATION_ATTR );
        if( setWindowLocAttr != null ) {
            _setFrameLocation = setWindowLocAttr.getBooleanValue();
        }
        Attribute defaultLocationColor = element.getAttribute( this.DEFAULT_LOCATION_COLOR_ATTR );
        if( defaultLocationColor != null ) {
            _defaultLocationColor = ColorParser.parseColor( defaultLocationColor.getValue() );
        }
        // Must run last, after both the plan layer and the skew-T view are set, since it does
        // nothing unless both are present.
        syncDeleteableListeners();
    }

    /**
     * Returns null when the superclass produces no element; null references are simply omitted,
     * while the counter and both flags are always written.
     */
    public Element toXML( Map bucket ) {
        Element element = super.toXML( bucket );
        if( null == element ) {
            return null;
        }
        if( null != _planViewSoundingsLayer ) {
            element = JadeXMLUtils.setAttributeOrContent(
                element, (JadeXMLizable)_planViewSoundingsLayer,
                PLAN_VIEW_DATALAYER_ID_ATTR, getJAMId() );
        }
        if( null != _skewTDLContView) {
            element = JadeXMLUtils.setAttributeOrContent(
                element, _skewTDLContView, SKEWT_DLCONTVIEW_ID_ATTR, getJAMId() );
        }
        if( null != _windStaffsDLCView) {
            element = JadeXMLUtils.setAttributeOrContent(
                element, _windStaffsDLCView, WIND_STAFFS_DLCONTVIEW_ID_ATTR, getJAMId() );
        }
        if( null != _timeControl) {
            element = JadeXMLUtils.setAttributeOrContent(
                element, _timeControl, TIME_CONTROLLER_ID_ATTR, getJAMId() );
        }
        if( null != getVirtualSoundingDataLayerFactory()) {
            element = JadeXMLUtils.setAttributeOrContent(
                element, getVirtualSoundingDataLayerFactory(), "VirtualSoundingDataLayerFactory", getJAMId() );
        }
        // Written so loadData numbering resumes from the same count after reading back.
        element.setAttribute( LAYER_COUNT_ATTR, Integer.toString( newLayerCount ) );
        // An empty map is omitted, which resolveXMLObjectRefs handles by keeping a fresh empty
        // map.
        if( !_location2Deleteables.isEmpty()) {
            element = JadeXMLUtils.setAttributeOrContent(
                element, _location2Deleteables, "JadeXMLizableMap", getJAMId() );
        }
        if( null != _predefinedLocations ) {
            Element predefinedElement = new Element( PREDEFINED_ELEMENT );
            Iterator i = _predefinedLocations.iterator();
            Element locationElement;
            while( i.hasNext() ) {
                NamedLocation location = (NamedLocation) i.next();
                locationElement = location.toXML( bucket );
                if( null != locationElement ) {
                    // Renamed so resolveXMLObjectRefs finds it again with
                    // getChildren("NamedLocation").
                    locationElement.setName( "NamedLocation" );
                    predefinedElement.addContent( locationElement );
                }
            }
            element.addContent( predefinedElement );
        }
        // String concatenation writes "true" or "false", which getBooleanValue reads back.
        element.setAttribute( MULTIPLE_SOUNDINGS_ATTR, _multipleSoundingsAtOnce + "" );
        element.setAttribute( SET_WINDOW_LOCATION_ATTR, _setFrameLocation + "" );
        return element;
    }

    /**
     * Set the plan view soundings layer; if one already exists, stop listening to it
     * @param planViewLayer the plan view layer to set
     */
    public void setPlanViewSoundingsDataLayer( SoundingsDataLayer planViewLayer ) {
        // Detaches from the old layer first so it no longer drives setEnabled; the cast assumes
        // the old layer is a DataLayer.
        if( _planViewSoundingsLayer != null ) {
            DataLayer planLayer = (DataLayer) _planViewSoundingsLayer;
            planLayer.removeDataLayerListener( this );
        }
        _planViewSoundingsLayer = planViewLayer;
        // A null layer only removes the old listener and leaves the enabled state as it was.
        if( (_planViewSoundingsLayer != null) &&
            (_planViewSoundingsLayer instanceof DataLayer) ) {
            DataLayer layer = (DataLayer) _planViewSoundingsLayer;
            layer.addDataLayerListener( this );
            // The tool starts enabled only if the layer already has view clients;
            // dataLayerVisibilityChanged keeps this current afterwards.
            setEnabled( layer.hasViewClients() );
        }
    }

    /**
     * Set the skewT view and listen for its view events
     * @param skewTDLCView skew t dl container view to set
     */
    public void setSkewTDLContainerView( DLContainerView skewTDLCView ) {
        if( _skewTDLContView != null ) {
            _skewTDLContView.removeDLCViewListener( this);
        }
        _skewTDLContView = skewTDLCView;
        // The argument must be non-null, or this throws NullPointerException after the old
        // listener is already removed.
        _skewTDLContView.addDLCViewListener( this );
    }

    public void setWindStaffsDLContainerView( DLContainerView windStaffsDLCView ) {
        this._windStaffsDLCView = windStaffsDLCView;
    }

    public void setFrame( JFrame frame ) {
        // The cast makes a SkewTJFrame a precondition for every frame passed in.
        SkewTJFrame skewTFrame = (SkewTJFrame)frame;
        DLContainerView dlCView = skewTFrame.getDLContainerView();
        super.setFrame( frame );
    }

    /**
     * set the time controller for this object
     * @param control time controller for this object to set
     */
    public void setTimeController( TimeController control ) {
        _timeControl = control;
    }
    /**
     * Set a non null virtual sounding dl factory
     * @param factory the factory to set
     */
    public void setVirtualSoundingDataLayerFactory( VirtualSoundingDataLayerFactory factory ) {
        // Null is ignored, so the previous factory stays in place.
        if( factory == null ) {
            return;
        }
        _soundingDataLayerFactory = factory;
    }

    /**
     * Set the skewt view to listen to deleteables being added/removed from the SoundingDL.
     */
    private void syncDeleteableListeners() {
        // Does nothing until both the plan layer and the skew-T view are set; then every layer
        // already in the skew-T view reports its deleteables to the plan layer.
        if(_planViewSoundingsLayer != null && _skewTDLContView != null) {
            for (Iterator i = _skewTDLContView.getDataLayerViews().iterator(); i.hasNext(); ) {
                DataLayerView dlv = (DataLayerView)i.next();
                dlv.getDataLayer().addDeleteableListener(_planViewSoundingsLayer);
            }
        }
    }

    /**
     * Errors while building the location are logged and stop the click; the color and the sounding
     * itself are handled afterwards so the command only receives a finished location.
     */
    protected void loadData() {
        NamedLocation newLocation = null;
        try {
            String name = NAME_PREFIX;
            if( _multipleSoundingsAtOnce ) {
                // Postfix increment: with a count of 3 the name is "SkewT 3" and the count becomes
                // 4, even if the sounding later fails.
                name += " " + newLayerCount++;
            }
            newLocation = new NamedLocation( getOrigin().x, getOrigin().y,
                                             name);
            JadeXMLUtils.initInBucket(newLocation, getJAMId());
        } catch (Exception ex) {
            _log.warning("AlwaysActiveVirtualSoundingTool: could not create NamedLocation: " + ex);
            return;
        }
        // The color is registered before the command runs, so it stays registered even if
        // addSounding returns false.
        assignUnusedColor( newLocation );
        final NamedLocation location = newLocation;
        JAM jam = JAMLocator.getJAMLocator().getJAM( this.getJAMId() );
        // addSounding runs through the JAM's executeCommand, and its boolean result is not used
        // here.
        jam.executeCommand(new JadeCommand() {
            public void execute() throws Exception {
                addSounding( location );
            }
        });
    }

    /**
     * Returns false when the factory yields no layer, after showing the dialog, or when an
     * exception is logged; it returns true even if no skew-T container was there to take the
     * layer.
     */
    public boolean addSounding( NamedLocation location ) {
        // The data origin is updated first, so it moves even when no sounding can be built.
        setDataOrigin( new Point2D.Double( location.getLongitude(), location.getLatitude() ));
        try {
            SoundingsDataLayer newLayer =
                _soundingDataLayerFactory.createVirtualSoundingsDataLayer( location,
                                                                           location.getRefLabel() );
            // A null result casts safely and is caught by the check below.
            DataLayer realNewLayer = (DataLayer)newLayer;
            if( realNewLayer == null ) {
                handleNoSoundingAvailable(location);
                return false;
            }
            realNewLayer.setDisplayName(location.getRefLabel());
            if((_skewTDLContView != null) && (_skewTDLContView.getDLContainer() != null) ) {
                JAM jam = JAMLocator.getJAMLocator().getJAM(this.getJAMId());
                // Single mode unregisters and deletes the previous group before adding the new
                // layer; the following assignUnusedColor call registers the default color for this
                // label again.
                if( !_multipleSoundingsAtOnce && _lastControlGroup != null ) {
                    jam.getDLVGroupManager().removeDataLayerViewGroup( _lastControlGroup );
                    _lastControlGroup.delete();
                    this.assignUnusedColor( location );
                }
                // The views are looked up right after the layer is added; _windStaffsDLCView must
                // be non-null here or the lookup throws and the method returns false.
                _skewTDLContView.getDLContainer().addDataLayer(realNewLayer);
                DataLayerView skewTView = _skewTDLContView.getDataLayerView( realNewLayer );
                DataLayerView windStaffsView = _windStaffsDLCView.getDataLayerView( realNewLayer );
                _lastControlGroup = new DataLayerViewGroup();
                // The group id is the skew-T view id plus "_group", e.g. "skewTView7" becomes
                // "skewTView7_group".
                _lastControlGroup.setId( skewTView.getId() + this.CTRL_GROUP_SUFFIX);
                _lastControlGroup.addDataLayerView( skewTView );
                _lastControlGroup.addDataLayerView( windStaffsView );
                _lastControlGroup.setControl( new SyncedDLVGrpControl());
                // Registered with the JAM's group manager so the next single-mode sounding can
                // find and remove it through _lastControlGroup.
                jam.getDLVGroupManager().addDataLayerViewGroup( _lastControlGroup );
                // Records which skew-T view belongs to this location; dataLayerViewRemoved matches
                // on this id to release the color.
                _location2Deleteables.put(location.getRefLabel(), skewTView.getId());
                if (_planViewSoundingsLayer != null)
                        skewTView.getDataLayer().addDeleteableListener(_planViewSoundingsLayer);
                skewTView.setVisible(true);
            } else {
                _log.log( RapLogLevel.DVLPR_WARNING, "The VirtualSoundingTool has a "
                          + "null _skewTDLContainer to add the new layer to! Skipping.");
            }
            // Time sync runs even when the layer could not be added to a container.
            if( this._timeControl != null )
            {
               _timeControl.syncTarget(realNewLayer);
            }
            else
            {
               _log.log(RapLogLevel.DVLPR_WARNING, "The VirtualSoundingTool has a "
                        + "null _timeControl and therefore cannot sync up the new "
                        + "SoundingsDataLayer to have correct blue dots. Not syncing.");
            }
            if (_planViewSoundingsLayer != null) {
                // After the location is added, the plan soundings view is moved to the top of the
                // parent view's order.
                _planViewSoundingsLayer.addLocation( location );
                DataLayerView planDLView = getParentView().getDataLayerView( (DataLayer)_planViewSoundingsLayer );
                if( null != planDLView ) {
                    getParentView().moveDataLayerViewToTop( planDLView);
                }

            }
            return true;
        }
        catch ( Exception ex ) {
            // Steps already done, such as a registered group or added layer, are not undone before
            // returning false.
            LoggerUtils.logStackTrace( _log, ex );
            return false;
        }
    }
    /**
     * DataLayerListener methods; only visibility changes are acted on.
     * @param e data layer event
     */
    public void availDataDescsChanged( DataLayerEvent e ) {
    }
    public void currentDataDescChanged( DataLayerEvent e ) {
    }
    public void dataChanged( DataLayerEvent e ) {
    }
    public void statusChanged( DataLayerEvent e ) {
    }
    public void dataLayerVisibilityChanged( DataLayerEvent e ) {
        // This listener is attached only while the plan layer is non-null, so the cast has a layer
        // to work on.
        setEnabled(((DataLayer) _planViewSoundingsLayer).hasViewClients());
    }

    /*
     * DLContainerViewListener methods.
     */
    public void dataLayerViewAdded( DLContainerViewEvent e ) {
    }
    public void dataLayerViewsReorganized( DLContainerViewEvent e ) {
    }
    public void groupChanged( DLContainerViewEvent e ) {
    }
    public void groupAdded( DLContainerViewEvent e ) {
    }
    public void groupsReorganized( DLContainerViewEvent e ) {
    }
    public void groupRemoved( DLContainerViewEvent e ) {
    }

    /**
     * Only soundings layers matter; the view id is searched in every label's id list, and a
     * label's color is unregistered once removing the id leaves that label with no entry.
     */
    public void dataLayerViewRemoved(DLContainerViewEvent e) {
        if( !(e.getDataLayerView().getDataLayer() instanceof SoundingsDataLayer )) {
            return;
        }
        SoundingsDataLayer deletedLayer = (SoundingsDataLayer)e.getDataLayerView().getDataLayer();
        String viewId = e.getDataLayerView().getId();
        JAM jam = null;
        try {
            // Without the JAM no color can be unregistered, so a lookup failure is logged and the
            // map is left unchanged.
            jam = JAMLocator.getJAMLocator().getJAM( this.getJAMId() );
        } catch ( Exception exc ) {
            _log.warning( "VirtualSoundingTool could not remove NamedLocation for "
                          + "DataLayerView " + viewId + ": " + exc );
            return;
        }
        // Iterates a copy because removeValue changes _location2Deleteables during the loop.
        JadeXMLizableMap mapCopy = new JadeXMLizableMap();
        mapCopy.putAll( _location2Deleteables );
        Map.Entry entry = null;
        for( Object entryObject : mapCopy.entrySet() ) {
            entry = (Map.Entry)entryObject;
            String locationLabel = (String)entry.getKey();
            List deleteableIds = (List)entry.getValue();
            for( Object deleteableObject : deleteableIds ) {
                String deleteableId = (String)deleteableObject;
                if( deleteableId.equals( viewId )) { 
                    // Example: "SkewT 3" mapped only to ["v7"]; removing view v7 drops the key and
                    // the color is unregistered, while a label still holding another id keeps its
                    // color.
                    if( this._location2Deleteables.removeValue( locationLabel, deleteableId ) &&
                        !this._location2Deleteables.containsKey( locationLabel )) {
                        jam.getRegistry().unregisterColor( locationLabel );
                        break;
                    }
                }
            }
        }
    }
}
