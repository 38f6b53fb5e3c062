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
import edu.lorvalix.rap.jade.view.tool.MouseToolImpl;
import edu.lorvalix.rap.jade.xform.SpaceType;
import edu.lorvalix.rap.jade.xform.ViewSpaceCoordinator;
import edu.lorvalix.rap.jade.xform.Xform;
import edu.lorvalix.rap.jade.xform.XformFactory;
import edu.lorvalix.rap.jade.xform.XformSpaceSpan;
import edu.lorvalix.rap.util.awt.WindowUtilities;
import edu.lorvalix.rap.util.geo.LonLatPoint;
import edu.lorvalix.rap.util.log.LoggerUtils;
import edu.lorvalix.rap.util.log.RapLogLevel;

import java.awt.Color;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.jdom.Attribute;
import org.jdom.Element;

/**
 * <P/>
 * Provides the mechanism for interactively to adding Skew-T soundings
 * to the Skew-T viewer by using mouse clicks on the plan view DCView.
 */
public class VirtualSoundingTool extends MouseToolImpl implements DataLayerListener, DLContainerViewListener {

    /*------------------------------------------------------------*\
    |  Class Constants and Static Data Members                     |
    \*------------------------------------------------------------*/

    private static final Logger _log = Logger.getLogger(VirtualSoundingTool.class.getName());

    /** The title used for the tool's dialogs. */
    private static final String VIRTUAL_SOUNDING_TOOL = "Virtual Sounding Tool";


    /** Our XML Element name. */
    public static final String VIRTUAL_SOUNDING_TOOL_XML_ELEMENT = "VirtualSoundingTool";

    /** The attribute we use for the layer count. */
    public static final String LAYER_COUNT_ATTR = "layerCount";

    /** Our SoundingsDataLayer XML ID attribute. */
    public static final String PLAN_VIEW_DATALAYER_ID_ATTR = "planViewSoundingsDataLayerId";

    /** Our SkewT DLContainerView XML ID attribute. */
    public static final String SKEWT_DLCONTVIEW_ID_ATTR = "skewTDLContainerViewId";

    /**
     * This is the XML ID attribute of our WindStaffs DLContainerView.
     */
    public static final String WIND_STAFFS_DLCONTVIEW_ID_ATTR = "windStaffsDLContainerViewId";

    /** Our TimeController XML ID attribute. */
    public static final String TIME_CONTROLLER_ID_ATTR = "timeControllerId";

    /** Our Predefined Soundings XML element name. */
    public static final String PREDEFINED_ELEMENT = "PredefinedSoundings";

    /** Allow multiple soundings to be displayed at once. */
    public static final String MULTIPLE_SOUNDINGS_ATTR = "allowMultipleSoundings";

    /** Set the location the skewT frame relative to the current map frame. */
    public static final String SET_WINDOW_LOCATION_ATTR = "setWindowLocation";

    /** The message when no sounding is available. */
    public static final String NO_SOUNDING_AVAIL = "A virtual sounding is not available for the following longitude/latitude: ";

    /** The message asking the user to try another location. */
    public static final String TRY_AGAIN = "Please try a different lon/lat location.";

    /** Prefix used to create the label for the Named Location. */
    public static final String NAME_PREFIX = "SkewT";

    /**
     * This is appended to a Skew-T view id to form the id of its control group.
     */
    private static final String CTRL_GROUP_SUFFIX = "_group";

    /*------------------------------------------------------------*\
    |  Instance Data Members                                       |
    \*------------------------------------------------------------*/

    /** Our SoundingsDataLayer for the Plan View. */
    private SoundingsDataLayer _planViewSoundingsLayer = null;

    /** Our DLContainerView for the SkewT window. */
    private DLContainerView _skewTDLContView = null;

    /** Our DLContainerView for the WindStaffs window. */
    private DLContainerView _windStaffsDLCView = null;

    /**
     * a reference to the TimeController, so we can explicitly sync
     * up a newly created SoundingsDataLayer to it and have it
     * display the proper current blue dots and not just the timeline.
     */
    private TimeController _timeControl = null;

    /** A reference to the main SkewT JFrame to make it visible. */
    private SkewTJFrame _skewTJFrame;

    /** A List of predefined Named Locations to add as soundings */
    private List _predefinedLocations = null;

    /** A Map of NamedLocation labels to ID strings. Used for deleting the correct DataLayerView's SoundingsDataLayer from the plan view. */
    private JadeXMLizableMap _location2Deleteables = new JadeXMLizableMap();

    /** The factory used to create the virtual SoundingsDataLayers. */
    private VirtualSoundingDataLayerFactory _soundingDataLayerFactory = new VirtualSoundingDataLayerFactory();

    /** Index of the next color to try in _colors. */
    private int _currColorIndex = 0;

    /** our color scheme. */
    private Color[] _colors = {

        new Color(255, 0, 102),  // cerise
        new Color(255, 153, 0),  // dark orange/peel
        new Color(153, 255, 0),    // bright lime green
        new Color(0, 51, 255),      // rich blue
        new Color(255, 255, 0),  // bright yellow
        new Color(0, 255, 102),   // bright turquoise
        new Color(51, 255, 0),    // light lime green
        new Color(102, 0, 255),   // indigo
        new Color(255, 0, 0),        // bright red
        new Color(0, 255, 153),  // mint green
        new Color(0, 153, 255),    // bright up in the sky blue
        new Color(153, 0, 255),    // violet
        new Color(255, 0, 153),  // hot pink
        new Color(0, 255, 0),       // absolute green
        new Color(0, 102, 255),   // electic blue
        new Color(204, 0, 255),  // lavendar
        new Color(255, 51, 0),    //  bright orange/red
        new Color(255, 204, 0),  // golden orange
        new Color(0, 255, 51),     // light green
        new Color(0, 255, 255),  // Cyan
        new Color(0, 0, 255),   // Blue
        new Color(255, 0, 255),   // Magenta

        // some more colors to choose from
        new Color(255, 0, 51),     // Dark pinkish-orange
        new Color(204, 255, 0),    // yellow green
        new Color(0, 255, 204),    // mint green
        new Color(0, 204, 255),    // sky blue
        new Color(51, 0, 255),     // indigo
        new Color(255, 0, 204),    // dark magenta
        new Color(102, 255, 0),    // green yellow
        new Color(255, 102, 0)     // dark orange
    };


    /** A count for the number of layers we've added. */
    private int newLayerCount = 0;

    /** Whether multiple soundings may be displayed at once. */
    private boolean _multipleSoundingsAtOnce = true;

    /** A reference to the DataLayerViewGroup we most recently added. Used to remove sounding profiles when NOT adding additional sounding profile. */
    private DataLayerViewGroup _lastControlGroup;

    /**
     * Set Frame Location.
     * If true, the Skew-T frame is positioned relative to the main window.
     */
    private boolean _setFrameLocation = false;

    /*------------------------------------------------------------*\
    |  Instance Methods                                            |
    \*------------------------------------------------------------*/

    /**
     * VirtualSoundingTool.
     * Create a VirtualSoundingTool for adding Skew-T Sounding DataLayers to the DLContainer on the Skew-T window.
     */
    public VirtualSoundingTool() {
        return;
    }

    /**
     * VirtualSoundingTool.
     * Create a VirtualSoundingTool for adding Skew-T Sounding DataLayers to the DLContainer on the Skew-T window.
     */
    public VirtualSoundingTool( DLContainerView parentView, SoundingsDataLayer planViewSoundingsLayer,
                                TimeController timeControl, SkewTJFrame skewTJFrame, String jamId ) {
        setJAMId( jamId );
        setParentViews( new DLContainerView[]{parentView} );
        setPlanViewSoundingsDataLayer( planViewSoundingsLayer );
        // skewTJFrame must be non-null, because both container views are taken from it.
        setSkewTDLContainerView( skewTJFrame.getDLContainerView() );
        setWindStaffsDLContainerView( skewTJFrame.getWindStaffsDLCView() );
        setTimeController( timeControl );
        setSkewTJFrame( skewTJFrame );
    }

    public VirtualSoundingDataLayerFactory getVirtualSoundingDataLayerFactory() {
        return _soundingDataLayerFactory;
    }

    /**
     * Return our XML Element name.
     */
    public String getXMLElementName() {
        return VIRTUAL_SOUNDING_TOOL_XML_ELEMENT;
    }

    /**
     * Alert the user that no sounding data is available
     * and ask him to try another lon/lat point.
     */
    private void handleNoSoundingAvailable( LonLatPoint location ) {
        // Both coordinates are shown with exactly three decimals in the default locale, so -105.2
        // appears as "-105.200".
        NumberFormat formatter = NumberFormat.getInstance();
        formatter.setMaximumFractionDigits( 3 );
        formatter.setMinimumFractionDigits( 3 );
        String lonLatString = "( " +
                              formatter.format( location.getLongitude() ) +
                              ", " +
                              formatter.format( location.getLatitude() ) +
                              " )";
        JOptionPane.showMessageDialog( getParentView(),
                                       NO_SOUNDING_AVAIL + "\n" +
                                       lonLatString + "\n" +
                                       TRY_AGAIN,
                                       VIRTUAL_SOUNDING_TOOL,
                                       JOptionPane.INFORMATION_MESSAGE );
    }

    /**
     * Assign an Unused Color.
     */
    public void assignUnusedColor( NamedLocation location ) {
        try {
            Registry registry = JAMLocator.getJAMLocator().getJAM( getJAMId() ).getRegistry();
            Collection registeredColors = registry.getColorMap().values();
            Color color = null;

            // With only one sounding at a time, every location gets NamedLocation.DEFAULT_COLOR
            // and the color table is left untouched.
            if( !_multipleSoundingsAtOnce ) {
                color = NamedLocation.DEFAULT_COLOR;
            } else {
                // This loop resumes from where the previous call stopped and skips any color
                // already registered under some label, unless every color is taken, in which case
                // a registered color is reused. The index wraps modulo the table length, so
                // with 30 colors it goes from index 29 back to 0.
                int tries = 0;
                do {
                    color = _colors[_currColorIndex++];
                    _currColorIndex %= _colors.length;
                } while( registeredColors.contains( color ) && ++tries < _colors.length );
            }

            registry.registerColor( location.getRefLabel(), color );
        }

        catch( Exception exc ) {
            LoggerUtils.logStackTrace( _log, exc );
        }
    }

    /**
     * Get the List of predefined soundings (NamedLocation instances).
     */
    public List getPredefinedLocations() {
        return _predefinedLocations;
    }

    /**
     * Resolve our XML External Object refererences.
     */
    public void resolveXMLObjectRefs( Element element, Map bucket ) throws Exception {
        super.resolveXMLObjectRefs( element, bucket );

        VirtualSoundingDataLayerFactory factory =
            ( VirtualSoundingDataLayerFactory ) ReferencedObjectUtils.resolveReferencedObject(
                element, "VirtualSoundingDataLayerFactory", bucket );

        // The factory, plan-view layer, both container views and the TimeController are all
        // required. A missing reference fails the whole restore with InvalidXMLException.
        if( null == factory ) {
            throw new InvalidXMLException( "No VirtualSoundingDataLayerFactory available for VirtualSoundingTool " + getId() );
        }

        setVirtualSoundingDataLayerFactory( factory );

        SoundingsDataLayer planSndgsLayer =
            ( SoundingsDataLayer ) ReferencedObjectUtils.resolveReferencedObject(
                element, PLAN_VIEW_DATALAYER_ID_ATTR, bucket );

        if( null == planSndgsLayer ) {
            throw new InvalidXMLException(
                "No SoundingsDataLayer available for VirtualSoundingTool " + getId() );
        }

        setPlanViewSoundingsDataLayer( planSndgsLayer );

        DLContainerView skewTLCView =
            ( DLContainerView ) ReferencedObjectUtils.resolveReferencedObject(
                element, SKEWT_DLCONTVIEW_ID_ATTR, bucket );

        if( null == skewTLCView ) {
            throw new InvalidXMLException( "No DLContainerView available for VirtualSoundingTool " + getId() );
        }

        setSkewTDLContainerView( skewTLCView );


        DLContainerView windStaffsDLCView =
            ( DLContainerView ) ReferencedObjectUtils.resolveReferencedObject(
                element, WIND_STAFFS_DLCONTVIEW_ID_ATTR, bucket );

        if( null == windStaffsDLCView ) {
            throw new InvalidXMLException( "No WindStaffs DLContainerView available for VirtualSoundingTool " + getId() );
        }

        setWindStaffsDLContainerView( windStaffsDLCView );


        TimeController timeControl =
            ( TimeController ) ReferencedObjectUtils.resolveReferencedObject(
                element, TIME_CONTROLLER_ID_ATTR, bucket );

        if( null == timeControl ) {
            throw new InvalidXMLException( "No TimeController available for VirtualSoundingTool " + getId() );
        }

        setTimeController( timeControl );


        String layerCnt = element.getAttributeValue( LAYER_COUNT_ATTR );

        if( null != layerCnt ) {
            // A layerCount value that is not an integer throws NumberFormatException and aborts
            // the whole restore.
            newLayerCount = Integer.parseInt( layerCnt );
        }


        JadeXMLizableMap location2Deleteables =
            ( JadeXMLizableMap )
            ReferencedObjectUtils.resolveReferencedObject( element, "JadeXMLizableMap", bucket );

        // When no map was saved, the empty map created at construction is kept.
        if( null != location2Deleteables ) {
            _location2Deleteables = location2Deleteables;
        }

        // process the Predefined Soundings elements
        Element predefinedElem = element.getChild( PREDEFINED_ELEMENT );

        // If the element is present but empty, the result is an empty list rather than null. toXML
        // then writes an empty PredefinedSoundings element back.
        if( predefinedElem != null ) {
            _predefinedLocations = new ArrayList();
            for( Object soundingElem : predefinedElem.getChildren( "NamedLocation" ) ) {
                Element soundingElement = ( Element ) soundingElem;
                NamedLocation sounding =
                    ( NamedLocation ) JadeXMLUtils.getObjectOfClass(
                        soundingElement, bucket, NamedLocation.class, element );

                _predefinedLocations.add( sounding );
            }
        }

        // check to see if the multiple soundings features is requested
        Attribute multSoundingsAttr = element.getAttribute( MULTIPLE_SOUNDINGS_ATTR );

        if( multSoundingsAttr != null ) {
            // JDOM's getBooleanValue throws on a value that is not a recognised boolean, which
            // aborts the restore.
            _multipleSoundingsAtOnce = multSoundingsAttr.getBooleanValue();
        }

        // check to see if the new soundings window should be positioned relative to the
        // current primary map frame.
        Attribute setWindowLocAttr = element.getAttribute( SET_WINDOW_LOCATION_ATTR );

        if( setWindowLocAttr != null ) {
            _setFrameLocation = setWindowLocAttr.getBooleanValue();
        }

        // This must run last, because it needs both the plan-view layer and the Skew-T view
        // resolved above. It covers the layers restored into the Skew-T view, which addSounding
        // never saw.
        syncDeleteableListeners();
    }


    /**
     * Return as a JDOM Element.
     */
    public Element toXML( Map bucket ) {
        Element element = super.toXML( bucket );

        if( null == element ) {
            return null;
        }

        if( null != _planViewSoundingsLayer ) {
            element = JadeXMLUtils.setAttributeOrContent( element,
                                                          ( JadeXMLizable ) ( _planViewSoundingsLayer ),
                                                          PLAN_VIEW_DATALAYER_ID_ATTR,
                                                          getJAMId() );
        }

        if( null != _skewTDLContView ) {
            element = JadeXMLUtils.setAttributeOrContent( element,
                                                          _skewTDLContView,
                                                          SKEWT_DLCONTVIEW_ID_ATTR,
                                                          getJAMId() );
        }

        if( null != _windStaffsDLCView ) {
            element = JadeXMLUtils.setAttributeOrContent( element,
                                                          _windStaffsDLCView,
                                                          WIND_STAFFS_DLCONTVIEW_ID_ATTR,
                                                          getJAMId() );
        }

        if( null != _timeControl ) {
            element = JadeXMLUtils.setAttributeOrContent( element,
                                                          _timeControl,
                                                          TIME_CONTROLLER_ID_ATTR,
                                                          getJAMId() );
        }

        if( null != getVirtualSoundingDataLayerFactory() ) {
            element = JadeXMLUtils.setAttributeOrContent( element,
                                                          getVirtualSoundingDataLayerFactory(),
                                                          "VirtualSoundingDataLayerFactory",
                                                          getJAMId() );
        }

        // The counter is always saved, so numbering continues after a reload. A saved value of 3
        // makes the next click produce "SkewT 3".
        element.setAttribute( LAYER_COUNT_ATTR, Integer.toString( newLayerCount ) );

        // An empty map is not written. On load it then comes back as a fresh empty map.
        if( !_location2Deleteables.isEmpty() ) {
            element = JadeXMLUtils.setAttributeOrContent( element, _location2Deleteables, "JadeXMLizableMap", getJAMId() );
        }

        if( null != _predefinedLocations ) {
            Element predefinedElement = new Element( PREDEFINED_ELEMENT );
            NamedLocation location;
            Element locationElement;

            for( Iterator i = _predefinedLocations.iterator(); i.hasNext(); ) {
                location = ( NamedLocation ) ( i.next() );
                locationElement = location.toXML( bucket );

                if( null != locationElement ) {
                    locationElement.setName( "NamedLocation" );
                    predefinedElement.addContent( locationElement );
                }
            }

            element.addContent( predefinedElement );
        }

        element.setAttribute( MULTIPLE_SOUNDINGS_ATTR, _multipleSoundingsAtOnce + "" );
        element.setAttribute( SET_WINDOW_LOCATION_ATTR, _setFrameLocation + "" );

        return element;
    }

    /**
     * Set the VirtualSoundingTool as active or deactivated.  Tool tips of the parent view are disabled while active.
     */
    public void setActive( boolean active ) {
        // Tool tips are turned off while the tool is active and restored when it is deactivated.
        if( !active ) {
            // if we turn off, turn the tool tips back on
            getParentView().setToolTipsEnabled( true );
        } else {
            // turn off the tool tips when activated
            getParentView().setToolTipsEnabled( false );
        }

        super.setActive( active );

        return;
    }

    /**
     * Set our SoundingsDataLayer for the Plan View.
     */
    public void setPlanViewSoundingsDataLayer( SoundingsDataLayer planViewLayer ) {
        // The listener is detached from the old layer so it stops driving this tool's enabled
        // state.
        if( null != _planViewSoundingsLayer ) {
            DataLayer planLayer = ( DataLayer ) ( _planViewSoundingsLayer );
            planLayer.removeDataLayerListener( this );
        }

        _planViewSoundingsLayer = planViewLayer;

        if( ( null != _planViewSoundingsLayer ) &&
            ( _planViewSoundingsLayer instanceof DataLayer ) ) {
            DataLayer layer = ( DataLayer ) ( _planViewSoundingsLayer );
            layer.addDataLayerListener( this );
            // The tool is enabled only while the plan-view layer has view clients.
            // dataLayerVisibilityChanged keeps this in step afterwards.
            setEnabled( layer.hasViewClients() );
        }

        return;
    }

    /**
     * Set the Skew-T DLContainerView.
     */
    public void setSkewTDLContainerView( DLContainerView skewTDLCView ) {
        // The listener is removed from the previous view so its removal events no longer reach
        // this tool.
        if( null != _skewTDLContView ) {
            _skewTDLContView.removeDLCViewListener( this );
        }

        _skewTDLContView = skewTDLCView;
        // The argument must not be null, because the listener is added without a check.
        _skewTDLContView.addDLCViewListener( this );

        return;
    }

    /**
     * Set the WindStaffs DLContainerView.
     */
    public void setWindStaffsDLContainerView( DLContainerView windStaffsDLCView ) {
        _windStaffsDLCView = windStaffsDLCView;
    }

    /**
     * Sets the SkewTJFrame.
     */
    public void setSkewTJFrame( SkewTJFrame frame ) {
        _skewTJFrame = frame;
    }

    /**
     * Set the TimeController.
     */
    public void setTimeController( TimeController control ) {
        _timeControl = control;
    }

    /**
     * Set the VirtualSoundingDataLayerFactory.
     */
    public void setVirtualSoundingDataLayerFactory( VirtualSoundingDataLayerFactory factory ) {
        // A null factory is ignored, so the default factory created with the tool stays in place.
        if( factory == null ) {
            return;
        }

        _soundingDataLayerFactory = factory;

    }

    private void syncDeleteableListeners() {
        Iterator i;

        if( ( null != _planViewSoundingsLayer ) && ( null != _skewTDLContView ) ) {
            // This registers the plan-view layer as a deleteable listener on every layer already
            // shown in the Skew-T view. addSounding does the same for each layer it adds later.
            for( i = _skewTDLContView.getDataLayerViews().iterator(); i.hasNext(); ) {
                ( ( DataLayerView ) ( i.next() ) ).getDataLayer().addDeleteableListener( _planViewSoundingsLayer );
            }
        }

        return;
    }

    public boolean addSounding( NamedLocation location ) {

        try {

            SoundingsDataLayer newLayer =
                _soundingDataLayerFactory.createVirtualSoundingsDataLayer( location, location.getRefLabel() );

            DataLayer realNewLayer = ( DataLayer ) newLayer;

            // A null layer from the factory means no sounding exists at this point. The user is
            // told and nothing is added.
            if( realNewLayer == null ) {
                handleNoSoundingAvailable( location );
                return false;
            }

            realNewLayer.setDisplayName( location.getRefLabel() );

            // add the SoundingsDataLayer to the Skew-T DLContainer
            if( ( null != _skewTDLContView ) &&
                ( null != _skewTDLContView.getDLContainer() ) ) {

                JAM jam = JAMLocator.getJAMLocator().getJAM( getJAMId() );

                // when multiple soundings is set to false, then we remove the
                // last sounding profile that was entered first.
                if( !_multipleSoundingsAtOnce && _lastControlGroup != null ) {
                    jam.getDLVGroupManager().removeDataLayerViewGroup( _lastControlGroup );
                    _lastControlGroup.delete();

                    // reassign a color to the new sounding
                    assignUnusedColor( location );
                }

                _skewTDLContView.getDLContainer().addDataLayer( realNewLayer );
                DataLayerView skewTView = _skewTDLContView.getDataLayerView( realNewLayer );
                // _windStaffsDLCView must be non-null here. The view is looked up by the same
                // layer that was just added to the Skew-T container.
                DataLayerView windStaffsView = _windStaffsDLCView.getDataLayerView( realNewLayer );

                // create a new control group and save it as the last entered one.
                _lastControlGroup = new DataLayerViewGroup();
                // The group id is derived from the Skew-T view id: a view "abc" gives the group
                // "abc_group".
                _lastControlGroup.setId( skewTView.getId() + CTRL_GROUP_SUFFIX );
                _lastControlGroup.addDataLayerView( skewTView );
                _lastControlGroup.addDataLayerView( windStaffsView );

                // keep the grouped views synchronized
                _lastControlGroup.setControl( new SyncedDLVGrpControl() );

                jam.getDLVGroupManager().addDataLayerViewGroup( _lastControlGroup );

                // The key is the location label and the value is the Skew-T view id.
                // dataLayerViewRemoved reads these entries back to release the label's color.
                _location2Deleteables.put( location.getRefLabel(), skewTView.getId() );

                if( null != _planViewSoundingsLayer ) {
                    skewTView.getDataLayer().addDeleteableListener( _planViewSoundingsLayer );
                }

                skewTView.setVisible( true );
            } else {
                _log.log( RapLogLevel.DVLPR_WARNING, "The VirtualSoundingTool has a null " +
                                                     "_skewTDLContainer to add the new layer to! Skipping." );
            }

            // sync the new SoundingsDataLayer to the TimeController so that its blue dots are displayed properly.
            if( null != _timeControl ) {
                // This runs even when the layer was not added to the Skew-T container.
                _timeControl.syncTarget( realNewLayer );
            } else {
                _log.log( RapLogLevel.DVLPR_WARNING, "The VirtualSoundingTool has a null " +
                                                     "_timeControl and therefore cannot sync up " +
                                                     "the new SoundingsDataLayer to have correct blue dots. " +
                                                     "Not syncing." );
            }

            if( null != _planViewSoundingsLayer ) {
                // The location is added to the plan-view layer even when no Skew-T container was
                // available.
                _planViewSoundingsLayer.addLocation( location );

                DataLayerView planDLView = getParentView().getDataLayerView( ( DataLayer ) ( _planViewSoundingsLayer ) );

                // move the plan-view sounding point so that it is always on top of any other data layerview.
                if( null != planDLView ) {
                    getParentView().moveDataLayerViewToTop( planDLView );
                }
            }
        }

        catch( Exception ex ) {
            LoggerUtils.logStackTrace( _log, ex );
            return false;
        }

        return true;
    }

    /**
     * Handle mouseClicked events.
     */
    public void mouseClicked( MouseEvent e ) {

        // Only clicks whose source is the parent view itself are handled. Events forwarded from
        // other components are ignored.
        if( ( null == getParentView() ) || ( null == e ) || ( e.getSource() != getParentView() ) ) {
            return;
        }

        if( ( false == isActive() ) || ( null == _planViewSoundingsLayer ) ) {
            return;
        }

        // Convert the mouse-click point from S to W.
        Point2D.Double tempPoint = new Point2D.Double();
        ViewSpaceCoordinator vsc = getParentView().getViewSpaceCoordinator();
        Xform xformToUse =
            XformFactory.getInstance().createXform( vsc,
                                                    new XformSpaceSpan( SpaceType.SCREEN, SpaceType.WORLD ) );

        tempPoint.setLocation( e.getX(), e.getY() );
        NamedLocation newLocation = null;

        if( null != xformToUse ) {
            // The click is converted from screen pixels to world coordinates. x is passed as the
            // first NamedLocation coordinate and y as the second.
            Point2D.Double lonLatPt = xformToUse.xform( tempPoint, new Point2D.Double() );

            try {
                String name = NAME_PREFIX;

                // The counter advances only in multiple-soundings mode. Otherwise every location
                // is labelled just NAME_PREFIX, so all map and registry entries share one key.
                if( _multipleSoundingsAtOnce ) {
                    name += " " + newLayerCount++;
                }

                newLocation = new NamedLocation( lonLatPt.x, lonLatPt.y, name );

                // init the NamedLocation into Jade's datasource/jam core.
                JadeXMLUtils.initInBucket( newLocation, getJAMId() );
            }

            catch( Exception ex ) {
                _log.warning( "VirtualSoundingTool: could not create NamedLocation: " + ex );
                return;
            }

            // assign an unused color.
            assignUnusedColor( newLocation );

            // try to create the SoundingsDataLayer and add it.
            boolean success = addSounding( newLocation );

            // and bring up the SkewTJFrame for the user!
            if( success && ( null != _skewTJFrame ) ) {
                // only place the frame if it is set to (0,0).
                if( _setFrameLocation &&
                    _skewTJFrame.getLocation().equals( new Point( 0, 0 ) ) &&
                    ( SwingUtilities.getWindowAncestor( getParentView() ) != null ) ) {

                    Window mainWindow = SwingUtilities.getWindowAncestor( getParentView() );
                    WindowUtilities.setWindowLocationRelative( mainWindow, _skewTJFrame, true, true, true );
                }

                _skewTJFrame.setVisible( true );
            }
        }

        else {
            _log.log( RapLogLevel.DVLPR_WARNING, "In VirtualSoundingTool.mouseClicked() " +
                                                 "the DLContainerView's VSC and the XformFactory gave us " +
                                                 "a null SCREEN to WORLD xform!!!" );
        }

        return;
    }

    public void mousePressed( MouseEvent e ) {
        return;
    }

    public void mouseReleased( MouseEvent e ) {
        return;
    }

    public void mouseEntered( MouseEvent e ) {
        return;
    }

    public void mouseExited( MouseEvent e ) {
        return;
    }

    public void mouseDragged( MouseEvent e ) {
        return;
    }

    public void mouseMoved( MouseEvent e ) {
        return;
    }

    /*------------------------------------------------------------*\
    |  - DataLayerListener Interface Methods
    \*------------------------------------------------------------*/

    public void availDataDescsChanged( DataLayerEvent e ) {
    }

    public void currentDataDescChanged( DataLayerEvent e ) {
    }

    public void dataChanged( DataLayerEvent e ) {
    }

    public void statusChanged( DataLayerEvent e ) {
    }

    public void dataLayerVisibilityChanged( DataLayerEvent e ) {
        // This is only called by the plan-view layer this tool listens to, so
        // _planViewSoundingsLayer is non-null here.
        setEnabled( ( ( DataLayer ) ( _planViewSoundingsLayer ) ).hasViewClients() );
    }

    /*------------------------------------------------------------*\
    |  - DLContainerViewListener Interface Methods
    \*------------------------------------------------------------*/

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
     * Handle DataLayerViewRemoved events.
     */
    public void dataLayerViewRemoved( DLContainerViewEvent e ) {
        // Only sounding layers have entries in _location2Deleteables, so views of any other layer
        // are ignored.
        if( !( e.getDataLayerView().getDataLayer() instanceof SoundingsDataLayer ) ) {
            return;
        }

        SoundingsDataLayer deletedLayer = ( SoundingsDataLayer ) ( e.getDataLayerView().getDataLayer() );
        String viewId = e.getDataLayerView().getId();
        JAM jam = null;

        // dereference the layer's id and remove it's NamedLocation color reference.
        try {
            jam = JAMLocator.getJAMLocator().getJAM( getJAMId() );
        }

        catch( Exception exc ) {
            _log.warning( "VirtualSoundingTool could not remove NamedLocation for DataLayerView " + viewId + ": " + exc );
            return;
        }

        JadeXMLizableMap mapCopy = new JadeXMLizableMap();
        mapCopy.putAll( _location2Deleteables );
        Map.Entry entry = null;


        // This iterates over a copy because removeValue below changes _location2Deleteables, which
        // must not be modified while its own entry set is being iterated.
        for( Iterator i = mapCopy.entrySet().iterator(); i.hasNext(); ) {
            entry = ( Map.Entry ) ( i.next() );
            String locationLabel = ( String ) ( entry.getKey() );
            List deleteableIds = ( List ) ( entry.getValue() );


            for( Iterator d = deleteableIds.iterator(); d.hasNext(); ) {
                String deleteableId = ( String ) ( d.next() );

                if( deleteableId.equals( viewId ) ) {
                    // remove the deleteable reference from the _location2Deleteables map.
                    if( _location2Deleteables.removeValue( locationLabel, deleteableId ) ) {
                        // if the location has no more deleteable references, its color can be unregistered.
                        if( !_location2Deleteables.containsKey( locationLabel ) ) {
                            jam.getRegistry().unregisterColor( locationLabel );
                            // This leaves only the inner loop. Other labels are still checked for
                            // the same view id.
                            break;
                        }
                    }
                }
            }
        }

        return;
    }
}
