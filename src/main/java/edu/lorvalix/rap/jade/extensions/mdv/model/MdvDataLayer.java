package edu.lorvalix.rap.jade.extensions.mdv.model;

import edu.lorvalix.rap.jade.appcore.JadeXMLUtils;
import edu.lorvalix.rap.jade.appcore.ResourcePool;
import edu.lorvalix.rap.jade.appcore.TransferException;
import edu.lorvalix.rap.jade.controller.ZoomWorldVisitable;
import edu.lorvalix.rap.jade.extensions.latestmodtime.LatestModifiedTimeVisitable;
import edu.lorvalix.rap.jade.model.DataDriveable;
import edu.lorvalix.rap.jade.model.DataLayer;
import edu.lorvalix.rap.jade.model.DataLayerEvent;
import edu.lorvalix.rap.jade.model.dataaccess.CompositeRetriever;
import edu.lorvalix.rap.jade.model.dataaccess.CompositeValueObject;
import edu.lorvalix.rap.jade.model.dataaccess.DataDesc;
import edu.lorvalix.rap.jade.model.dataaccess.DataDescFinder;
import edu.lorvalix.rap.jade.model.dataaccess.InvalidDataDescException;
import edu.lorvalix.rap.jade.model.dataaccess.InvalidFinderException;
import edu.lorvalix.rap.jade.model.dataaccess.InvalidRetrieverException;
import edu.lorvalix.rap.jade.model.dataaccess.RetrievalEvent;
import edu.lorvalix.rap.jade.model.dataaccess.Retriever;
import edu.lorvalix.rap.jade.model.dataaccess.RetrieverException;
import edu.lorvalix.rap.jade.model.dataaccess.ValueObject;
import edu.lorvalix.rap.jade.model.opengis.wms.WMSUrlRetrieverImpl;
import edu.lorvalix.rap.jade.model.visitable.AltitudeVisitable;
import edu.lorvalix.rap.jade.util.Status;
import edu.lorvalix.rap.jade.util.StatusCode;
import edu.lorvalix.rap.jade.util.StatusMessage;
import edu.lorvalix.rap.jade.xform.AlbersProjection;
import edu.lorvalix.rap.jade.xform.AzimuthalEquidistantProjection;
import edu.lorvalix.rap.jade.xform.LambertAzimuthalProjection;
import edu.lorvalix.rap.jade.xform.LambertConformalProjection;
import edu.lorvalix.rap.jade.xform.LatLonProjection;
import edu.lorvalix.rap.jade.xform.MercatorProjection;
import edu.lorvalix.rap.jade.xform.ModelSpaceCoordinator;
import edu.lorvalix.rap.jade.xform.ObliqueStereographicProjection;
import edu.lorvalix.rap.jade.xform.PolarRadarProjection;
import edu.lorvalix.rap.jade.xform.PolarStereographicProjection;
import edu.lorvalix.rap.jade.xform.Projection;
import edu.lorvalix.rap.jade.xform.Space;
import edu.lorvalix.rap.jade.xform.SpaceType;
import edu.lorvalix.rap.jade.xform.TransMercatorProjection;
import edu.lorvalix.rap.jade.xform.VerticalPerspectiveProjection;
import edu.lorvalix.rap.jade.xform.XSectProjection;
import edu.lorvalix.rap.jade.xform.XformSpaceSpan;
import edu.lorvalix.rap.mdv.core.FieldHdr;
import edu.lorvalix.rap.mdv.core.MasterHdr;
import edu.lorvalix.rap.mdv.core.Mdv;
import edu.lorvalix.rap.mdv.core.VlevelHdr;
import edu.lorvalix.rap.mdv.exts.msg.MdvPrint;
import edu.lorvalix.rap.util.geo.OrientedLonLatArea;
import edu.lorvalix.rap.util.log.LoggerUtils;
import edu.lorvalix.rap.util.log.RapLogLevel;
import edu.lorvalix.rap.util.misc.EqualsUtil;
import edu.lorvalix.rap.util.transfer.CopySettings;
import edu.lorvalix.rap.util.transfer.Copyable;
import edu.lorvalix.rap.util.unit.AtomicUnit;
import edu.lorvalix.rap.util.unit.ConversionException;
import edu.lorvalix.rap.util.unit.Unit;
import edu.lorvalix.rap.util.unit.UnitConverter;

import java.awt.Dimension;
import java.awt.geom.Point2D;
import java.text.NumberFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.logging.Logger;

import org.jdom.Attribute;
import org.jdom.Element;

/**
 * Data layer for MDV data sets.
 */
public class MdvDataLayer extends DataLayer implements Copyable, AltitudeVisitable, ZoomWorldVisitable,
                                                                        LatestModifiedTimeVisitable, DataDriveable{
    
    private static final Logger _log = Logger.getLogger( MdvDataLayer.class.getName());
    
    // XML element, attribute names, etc.
    public static final String MDV_DATALAYER_ELEMENT = "MdvDataLayer";
    public static final String CLIP_DATA_TO_ZOOM_ATTR = "clipDataToZoom";
    public static final String USE_DECIMATION_ATTR = "useDecimation";

    public static final double DEFAULT_ALTITUDE = 1000;
    public static final String DEFAULT_DISPLAY_NAME = "MDV";

    private double _altitude = DEFAULT_ALTITUDE;
    protected Unit _altitudeUnits = new Unit(AtomicUnit.METER);
    private boolean _affectsAltitudeController = true;

    private boolean _isDataDriven = false;
    private boolean _clipDataToZoom = false;
    protected String _dataSetInfo = null;
    protected String _dataSetName = null;
    protected String _dataSetSource = null;
    protected Projection _dataProjection = null;
    private OrientedLonLatArea _currentLonLatArea = null;

    private Dimension _decimationDim;
    private boolean _useDecimationDim = true;
    private Float _altitudeToleranceKm = null;
    
    private Date _latestValidModTime = null;

    /**
     * Default constructor.
     */
    public MdvDataLayer()
    {
        super();
        setDisplayName( DEFAULT_DISPLAY_NAME );
    }
    
    /**
     * Creates a new MDV source having the specified DataDescFinder and Retriever.
     */
    public MdvDataLayer( MdvDataDescFinder finder, MdvRetriever retriever) throws RetrieverException,
                                                     NullPointerException, InvalidFinderException,
                                                     InvalidRetrieverException 
    {
        super( finder, retriever );
        setDisplayName( DEFAULT_DISPLAY_NAME );
    }
    
    /**
     * Copy Constructor
     */
    protected MdvDataLayer( MdvDataLayer mName, CopySettings cp ) throws Exception {
        super( mName, cp );
        
        setClipDataToZoom( mName.isClippingDataToZoom() );
        // The no-op setter copies the altitude without re-retrieving data while the copy is being
        // built.
        setAltitudeNoop( mName.getCurrentAltitude(), mName.getAltitudeUnits());
        
        // The copy gets its own area object instead of sharing this layer's.
        if( null != mName.getLonLatPoly()) {
            _currentLonLatArea = (OrientedLonLatArea) mName.getLonLatPoly().clone();
        }
        
        // The copy gets a new Dimension so the two layers don't share one mutable size.
        if( null != mName._decimationDim ) {
            _decimationDim = new Dimension( (int) mName._decimationDim.getWidth(),
                                            (int) mName._decimationDim.getHeight());
        }
    }    
    
    /* (non-Javadoc)
     * @see edu.lorvalix.rap.util.transfer.Copyable#copy(edu.lorvalix.rap.util.transfer.CopySettings)
     */
    public Object copy( CopySettings cp ) throws TransferException {
        MdvDataLayer copy = null;
        try {
            copy = new MdvDataLayer( this, cp );
            
            // With key_GenerateJamId set, the copy is initialised against this layer's JAM id.
            if( null != cp && cp.isValueTrue( "key_GenerateJamId" )) {
                JadeXMLUtils.initInBucket( copy, getJAMId());
            }
        }
        catch( Exception e ) {
            // Any failure during copying is reported as a TransferException naming this layer's
            // id.
            throw new TransferException( "MdvDataLayer " + getId() + " could not be copied: " + e );
        }
        return copy;
    }

    /**
     * Set whether this Source should attempt to affect the AltitudeController. Default
     * is to affect the altitude controller.
     */
    public void setAffectsAltitudeController( boolean affects_altitude_controller) {
        _affectsAltitudeController = affects_altitude_controller;
    }
    
    /**
     * @return whether setting the altitude on this should affect the AltitudeController.
     */
    public boolean affectsAltitudeController() {
        return _affectsAltitudeController;
    }
    
    /**
     * Part of the AltitudeVisitable interface.
     */
    public double getCurrentAltitude() {
        return _altitude;
    }
    
    /**
     * Part of the AltitudeVisitable interface.
     */
    public double[] getMinMaxAltitude() {
        // The layer holds a single level, so min and max are both the current altitude.
        return new double[] {_altitude, _altitude};
    }
    
    /**
     * Part of the AltitudeVisitable interface.
     */
    public Unit getAltitudeUnits() {
        return _altitudeUnits;
    }
    
    public String getDatasetInfo(){
        return _dataSetInfo;
    }
    
    public String getDatasetName(){
        return _dataSetName;
    }
    
    public String getDatasetSource(){
        return _dataSetSource;
    }

    /* (non-Javadoc)
     * @see edu.lorvalix.rap.jade.model.DataLayer#getConstraints()
     */
    protected Map getConstraints() {
        Map constraints = new HashMap();
        // The flag is stored autoboxed as a Boolean.
        constraints.put( "DATA_DRIVEABLE", _isDataDriven );
        constraints.put( "ALTITUDE", new Double( getCurrentAltitude()));
        constraints.put( "ALTITUDE_UNITS", getAltitudeUnits());
        constraints.put( "BOUNDING_BOX", getLonLatPoly());
        constraints.put( "CLIP_DATA_TO_ZOOM", new Boolean( isClippingDataToZoom()));
        // The modification-time constraint is only sent once a time has been set.
        if( _latestValidModTime != null) {
            constraints.put( "LATEST_MODIFICATION_TIME_CONSTRAINT_NAME", _latestValidModTime);
        }
        // The decimation size is sent only when decimation is enabled, a size has been set and
        // clipping to zoom is on.
        if( _useDecimationDim && null != _decimationDim && isClippingDataToZoom()) {
            constraints.put( "DECIMATION_DIMENSION", _decimationDim);
        }
        return constraints;
    }
    
    public OrientedLonLatArea getLonLatPoly() {
        return _currentLonLatArea;
    }

    public MdvVO getMdvVO() {
        return (MdvVO)getValueObject();
    }
        
    public void resolveXMLObjectRefs( Element element, Map bucket) throws Exception {
        // get super class's variables
        super.resolveXMLObjectRefs( element, bucket );
        
        // Missing attributes leave the current clip and decimation settings untouched.
        Attribute clipAttr = element.getAttribute( CLIP_DATA_TO_ZOOM_ATTR );
        if( clipAttr != null )
            setClipDataToZoom( clipAttr.getBooleanValue());
        
        Attribute decimationAttr = element.getAttribute( USE_DECIMATION_ATTR );
        if( decimationAttr != null )
            setUseDecimationDim( decimationAttr.getBooleanValue());

        // get this class's variables
        init();
    }

    public Element toXML( Map bucket ) {
        Element element = super.toXML( bucket );
        
        if( null == element )
            return null;
        
        // set this's variables
        element.setAttribute( CLIP_DATA_TO_ZOOM_ATTR, Boolean.toString( isClippingDataToZoom()));
        element.setAttribute( USE_DECIMATION_ATTR, Boolean.toString( isUsingDecimationDim()));
        
        return element;
    }
    
    public boolean isClippingDataToZoom() {
        return _clipDataToZoom;
    }
    
    public boolean isUsingDecimationDim() {
        return _useDecimationDim;
    }
    
    /**
     * Builds a default ModelSpaceCoordinator if this layer doesn't have one yet.
     */
    public void init(){
	    // A coordinator that is already present is kept. These defaults only apply until
	    // updateModelSpaceCoordinator replaces the grid, model space and xform from loaded data.
	    if (getModelSpaceCoordinator() == null){
	        ModelSpaceCoordinator coord = new ModelSpaceCoordinator();
            Space wSpace = new Space();
            wSpace.setId(getId()+"_worldspace");
            // The world space spans longitude -180 to 180 and latitude -90 to 90.
            wSpace.setOrigin( new Point2D.Double(-180, -90));
            wSpace.setXExtent( 360);
            wSpace.setYExtent( 180);
            wSpace.setType( SpaceType.WORLD);
            coord.setSpace( wSpace, SpaceType.WORLD);
            
	        Space gridSpace = new Space();
	        gridSpace.setId(getId()+"_grid_space");
	        gridSpace.setType(SpaceType.GRID);
	        coord.setSpace(gridSpace, SpaceType.GRID);
	        
	        Space modelSpace = new Space();
	        modelSpace.setId(getId()+"_model_space");
            modelSpace.setType(SpaceType.MODEL);
            modelSpace.setOrigin( new Point2D.Double( -3354.93, -612.064 ));
            modelSpace.setXExtent( 6140.96 );
            modelSpace.setYExtent( 4596.83 );
	        coord.setSpace(modelSpace, SpaceType.MODEL);
	        
	        LambertConformalProjection xform = new LambertConformalProjection();
	        xform.setId(getId()+"_xform");
	        xform.setStdLat1(25.0);
	        xform.setStdLat2(25.499);
	        xform.setOrigin( new Point2D.Double( -95.0, 25.0 ));
	        XformSpaceSpan span = new XformSpaceSpan(SpaceType.MODEL, SpaceType.WORLD);
	        span.setId(getId()+"_xform_space_span");
	        xform.setSpan(span);
	        coord.setXform(xform);
	        
	        setModelSpaceCoordinator(coord);
	    }
    }

    /**
     * Compute the model space values for display based on the new data loaded.
     *  
     * @param tempVO the VO to analyze
     * @return the same passed in VO, or null if it wasn't valid
     */
    protected ValueObject updateModelSpaceCoordinator( ValueObject tempVO ) {
        if( tempVO == null) {
            return null;
        }
        // Only an MdvVO or a composite is accepted. Anything else is turned into a null VO.
        if( ! ( tempVO instanceof MdvVO || tempVO instanceof CompositeValueObject)) {
            _log.log( RapLogLevel.DVLPR_WARNING,
                        "The Retriever for the MdvDataLayer called " + getDisplayName() +
                        " returned a VO that is NOT a MdvVO.  Therefore, returning a null VO " +
                        "from MdvDataLayer.loadValueObject().");
            return null;
        }

        // if we don't have a msc to work with, give up.
        if( getModelSpaceCoordinator() == null) {
            _log.log( RapLogLevel.DVLPR_WARNING,
                        "The MdvDataLayer " + getDisplayName() + " has a null ModelSpaceCoordinator " +
                        "in MdvDataLayer.loadValueObject(). Therefore we're not changing the projection " + 
                        "info for the layer to match the data.");
            return tempVO;
        }
        
        // We grab the first MdvVO if this is a CompositeVO
        MdvVO vo = null;
        // From a composite, only the first MdvVO found supplies the headers and grid.
        if( tempVO instanceof CompositeValueObject) {
            for( Iterator i = (( CompositeValueObject ) tempVO ).getValueObjectIterator(); i.hasNext(); ) {
                ValueObject v = ( ValueObject ) i.next();
                if( v instanceof MdvVO ) {
                    vo = ( MdvVO ) v;
                    break;
                }
            }
        }
        else {
            vo = ( MdvVO ) tempVO;
        }
        
        if( vo == null) {
            return tempVO;
        }
        
        // take a stab at cheaply getting this first, before we go through
        // all the work of assembling other stuff
        MasterHdr masterHeader = vo.getMasterHeader();
        // Dataset info, name and source keep their previous values when the VO has no master
        // header.
        if( masterHeader != null)
        {
            _dataSetInfo = masterHeader.getDatasetInfo();
            _dataSetName = masterHeader.getDatasetName();
            _dataSetSource = masterHeader.getDatasetSource();
        }

        // Setting all of the Model Space Stuff in the MSC
        FieldHdr fieldHeader = null;
        try {
            fieldHeader = vo.getFieldHeader();
        }
        catch( Exception e ) {
            _log.log( RapLogLevel.DVLPR_WARNING, 
                    "Could not find a valid default Mdv field in the VO for the layer " + getDisplayName() +
                    " in MdvDataLayer.loadValueObject()");
            // If the field header cannot be read, the spaces and projection are left as they were.
            return vo;
        }
        
        // Get the dimensions of the data
        int numX = vo.getXCount();
        int numY = vo.getYCount();
    
        // Get the grid properties
        double dx = Double.parseDouble( fieldHeader.getGridDx()+"");
        double dy = Double.parseDouble( fieldHeader.getGridDy()+"");
    
        // Get the origin of the data
        double originX = Double.parseDouble( fieldHeader.getGridMinX()+"");
        double originY = Double.parseDouble( fieldHeader.getGridMinY()+"");
        
        // Now set the Grid Space
        Space gridSpace = new Space();
        gridSpace.setType( SpaceType.GRID );
        gridSpace.setOrigin( new Point2D.Double( 0, 0 ));
        gridSpace.setXExtent( numX );
        gridSpace.setYExtent( numY );
        
        // Now set the Model Space
        Space modelSpace = new Space();
        modelSpace.setType( SpaceType.MODEL );
        // Grid min is taken as the centre of the first cell, so the model edge sits half a cell
        // lower. For example, minX -100, dx 2 and nx 100 give origin -101 and extent 200, covering
        // -101 to 99.
        modelSpace.setOrigin( new Point2D.Double( originX - (dx/2.0), originY - (dy/2.0)));
        modelSpace.setXExtent( numX*dx );
        modelSpace.setYExtent( numY*dy );
    
        _dataProjection = createProjection( fieldHeader, vo.getVlevelHeader());
        if( _dataProjection == null) {
            _log.log( RapLogLevel.DVLPR_WARNING, 
                        "The MdvDataLayer " + getDisplayName() + " just loaded data that uses an " +
                        "unsupported projection. Data my not be rendered appropriately.");
            return vo;
        }
        _dataProjection.setSpan( new XformSpaceSpan( SpaceType.MODEL, SpaceType.WORLD ));
        
        ModelSpaceCoordinator msc = getModelSpaceCoordinator();
        // Notification is held off while grid space, model space and xform are swapped. Listeners
        // then see one consistent change instead of a model space paired with the old projection.
        msc.disableNotifyListeners();
        msc.setSpace(gridSpace, SpaceType.GRID);
        msc.setSpace(modelSpace, SpaceType.MODEL);
        msc.setXform(_dataProjection);
        msc.enableNotifyListeners();
        
        // On success the original VO is returned, so a composite stays a composite for
        // setValueObject.
        return tempVO;
    }
    
    /**
     * Create a projection according to the projection type of the field header.
     *
     * @param fieldHeader    header holding the projection type and parameters
     * @param vlevelHeader   header holding the vertical levels
     * @return the projection, or null if the type isn't supported
     */
    protected Projection createProjection( FieldHdr fieldHeader, VlevelHdr vlevelHeader ) {
        switch( fieldHeader.getProjectionType() ) {
            case Mdv.PROJ_LATLON:
                return new LatLonProjection();

            case Mdv.PROJ_LAMBERT_CONF:
                LambertConformalProjection lambertProj = new LambertConformalProjection();
                lambertProj.setOffsetCoords(fieldHeader.getProjParam(6), fieldHeader.getProjParam(7));
                lambertProj.setOrigin( new Point2D.Double( fieldHeader.getProjOriginLon(), fieldHeader.getProjOriginLat() ));
                lambertProj.setStdLat1( fieldHeader.getProjParam( 0 ));
                // The second standard latitude is set only when it is nonzero and differs from the
                // first by more than 0.1. With 25.0 and 25.05, setStdLat2 is not called.
                if( fieldHeader.getProjParam( 1 ) != 0.0f && Math.abs( fieldHeader.getProjParam( 1 ) - fieldHeader.getProjParam( 0 )) > .1 ) {
                    lambertProj.setStdLat2( fieldHeader.getProjParam( 1 ));
                }
                return lambertProj;

            case Mdv.PROJ_MERCATOR:
                MercatorProjection mercProj = new MercatorProjection();
                mercProj.setOffsetCoords( fieldHeader.getProjParam(6), fieldHeader.getProjParam(7));
                mercProj.setOrigin( new Point2D.Double( fieldHeader.getProjOriginLon(), fieldHeader.getProjOriginLat() ));
                return mercProj;

            case Mdv.PROJ_POLAR_STEREO:
                PolarStereographicProjection stereoProj = new PolarStereographicProjection();
                stereoProj.setOffsetCoords(fieldHeader.getProjParam(6), fieldHeader.getProjParam(7));
                // Tangent longitudes of 180 or more are shifted by -360, so 270 becomes -90 and
                // 180 becomes -180.
                stereoProj.setTangentLon( fieldHeader.getProjParam(0) < 180.0f ?
                                     fieldHeader.getProjParam(0) :
                                     fieldHeader.getProjParam(0) - 360.0f );
                if( fieldHeader.getProjParam(1) == 0.0f )  // hemisphere: 0 is north, otherwise south
                    stereoProj.setPoleIsNorth( true );
                else
                    stereoProj.setPoleIsNorth( false );
                stereoProj.setScale( fieldHeader.getProjParam(2) );
                return stereoProj;
    
            case Mdv.PROJ_POLAR_RADAR:
                PolarRadarProjection radarProj = new PolarRadarProjection();
                int vlevelType = fieldHeader.getVlevelType();
                
                // The elevation angle is taken from the first vlevel parameter only when the
                // vertical level units are degrees. Other vertical types leave it unset.
                if( MdvPrint.vertTypeZUnits( vlevelType ).equals( "deg")) {
                    if( vlevelHeader.getVlevelParams() != null && vlevelHeader.getVlevelParams().length >= 1) {
                        radarProj.setElevationAngle( vlevelHeader.getVlevelParams()[ 0]);
                    }
                    else {
                        _log.warning( "MdvDataLayer (id = " + getId() + ") received a null or size = 0 vlevel array. Therefore, we can not set the elevation angle for the Polar Radar projection.");
                    }
                }

                radarProj.setOrigin( new Point2D.Double( fieldHeader.getProjOriginLon(), fieldHeader.getProjOriginLat() ));
                radarProj.setRotation( fieldHeader.getProjectionRotation() );
                // Azimuth min is moved back half a cell, the same way as the model origin. minY
                // 0.5 with dy 1 gives a minimum azimuth of 0.
                radarProj.setMinAzimuth( fieldHeader.getGridMinY() - ( fieldHeader.getGridDy() / 2.0 ));

                return radarProj;

            case Mdv.PROJ_FLAT:
                AzimuthalEquidistantProjection flatProj = new AzimuthalEquidistantProjection();
                flatProj.setOrigin( new Point2D.Double( fieldHeader.getProjOriginLon(), fieldHeader.getProjOriginLat() ));
                flatProj.setRotation( fieldHeader.getProjectionRotation() );
                flatProj.setOffsetCoords(fieldHeader.getProjParam(6), fieldHeader.getProjParam(7));
                return flatProj;

            case Mdv.PROJ_VSECTION:
                // The cross-section bounds run from the grid minimum to minimum plus spacing times
                // count. minX 0, dx 2 and nx 50 give an x range of 0 to 100.
                return new XSectProjection( fieldHeader.getGridMinX(), fieldHeader.getGridMinZ(),
                                              fieldHeader.getGridMinX() + (fieldHeader.getGridDx() * fieldHeader.getNx() ),
                                              fieldHeader.getGridMinZ() + (fieldHeader.getGridDz() * fieldHeader.getNz() ));

            case Mdv.PROJ_OBLIQUE_STEREO:
                ObliqueStereographicProjection osProj = new ObliqueStereographicProjection();
                osProj.setOffsetCoords(fieldHeader.getProjParam(6), fieldHeader.getProjParam(7));
                osProj.setTangentLat(fieldHeader.getProjParam(0));
                osProj.setTangentLon(fieldHeader.getProjParam(1));
                osProj.setScale(fieldHeader.getProjParam(2));
                return osProj;

            case Mdv.PROJ_RHI_RADAR:
                // This is the same bound rule, but on the Y axis instead of Z.
                return new XSectProjection( fieldHeader.getGridMinX(), fieldHeader.getGridMinY(),
                                              fieldHeader.getGridMinX() + (fieldHeader.getGridDx() *  fieldHeader.getNx() ),
                                              fieldHeader.getGridMinY() + (fieldHeader.getGridDy() *  fieldHeader.getNy() ));

            case Mdv.PROJ_TRANS_MERCATOR:
                TransMercatorProjection tMercProj = new TransMercatorProjection();
                tMercProj.setOffsetCoords(fieldHeader.getProjParam(6), fieldHeader.getProjParam(7));
                tMercProj.setOrigin( new Point2D.Double( fieldHeader.getProjOriginLon(), fieldHeader.getProjOriginLat() ));
                return tMercProj;

            case Mdv.PROJ_ALBERS:
                AlbersProjection albersProj = new AlbersProjection();
                albersProj.setOffsetCoords(fieldHeader.getProjParam(6), fieldHeader.getProjParam(7));
                albersProj.setOrigin( new Point2D.Double( fieldHeader.getProjOriginLon(), fieldHeader.getProjOriginLat() ));
                albersProj.setLat1(fieldHeader.getProjParam( 0 ));
                albersProj.setLat2(fieldHeader.getProjParam( 1 ));
                return albersProj;

            case Mdv.PROJ_LAMBERT_AZIM:
                LambertAzimuthalProjection lambertAzProj = new LambertAzimuthalProjection();
                lambertAzProj.setOffsetCoords(fieldHeader.getProjParam(6), fieldHeader.getProjParam(7));
                lambertAzProj.setOrigin( new Point2D.Double( fieldHeader.getProjOriginLon(), fieldHeader.getProjOriginLat() ));
                return lambertAzProj;

            case Mdv.PROJ_VERT_PERSP:
                VerticalPerspectiveProjection perspProj = new VerticalPerspectiveProjection();
                perspProj.setOffsetCoords(fieldHeader.getProjParam(6), fieldHeader.getProjParam(7));
                perspProj.setOrigin( new Point2D.Double( fieldHeader.getProjOriginLon(), fieldHeader.getProjOriginLat() ));
                perspProj.setPerspRadius(fieldHeader.getProjParam(0));
                return perspProj;

            default:
                // A null here makes updateModelSpaceCoordinator log a warning and leave the
                // previous xform and spaces in place.
                return null; // unknown, or not yet implemented
        }
    }

    /**
     * This method sets the altitude without revalidating the value object.
     */
    protected void setAltitudeNoop( double altitude, Unit units ) {
        // Units that aren't an altitude type are rejected and the old altitude and units stay.
        if( !ALT_UNIT_TYPES.contains( units.getUnitType())) {
            _log.severe( "MdvDataLayer " + getId() + " cannot setAltitudeNoop because it got an invalid unit of " + units );
            return;
        }
        
        _altitude = altitude;
        _altitudeUnits = units;
    }
    
    /**
     * Set the current altitude with a unit. If altitude and unit are different than the current altitude and unit
     * the layer re-retrieves its data.
     */
    public void setCurrentAltitude( double altitude, Unit units ) {
        if( !ALT_UNIT_TYPES.contains( units.getUnitType())) {
            _log.severe( "MdvDataLayer " + getId() + " cannot setAltitude because it got an invalid unit of " + units );
            return;
        }
        // 2D layers ignore altitude changes and keep their stored altitude.
        if( is2D()){
            return;
        }
        
        // Don't bother setting anything and firing an event if its the same altitude
        if( _altitude == altitude && _altitudeUnits.equals( units )) {
            return;
        }
        
        _altitudeUnits = units;
        _altitude = altitude;

        try {
            // If revalidation fails, the new altitude and units stay set. The failure is only
            // logged.
            revalidateValueObject();
        }
        catch( RetrieverException ex) {
            _log.warning( getId() + ": could not revalidate when altitude was set" );
            LoggerUtils.logStackTrace( _log, ex );
        }
    }

    /**
     * Does nothing.
     */
    public void setAltitudeIntervals( double[] intervals, Unit units ) {
        
    }
    

    /**
     * Set whether the data for this Mdv Data Layer should be clipped to the current zoom 
     * (for retrieving the data).  True means clip to zoom, false means use all of the data.
     */
    public void setClipDataToZoom( boolean clip ) {
        _clipDataToZoom = clip;
    }

    /**
     * Set whether to use decimation dimension (default) or not use the data's inherent dimension. 
     */
    public void setUseDecimationDim( boolean useIt ) {
        _useDecimationDim = useIt;
    }

    
    /**
     * Set the data desc finder to a MdvDataDescFinder.
     */
    public void setDataDescFinder( DataDescFinder finder ) throws InvalidFinderException {
        // Only an MdvDataDescFinder is accepted, so finders can be used as MDV finders.
        if (!(finder instanceof MdvDataDescFinder)) {
            throw new InvalidFinderException( MdvDataDescFinder.class, finder.getClass());
        }
        
        super.setDataDescFinder( finder );
    }
    
    
    /**
     * Set the image size for decimating data before it's sent down (image reduction).
     */
    public void setImageSize( Integer width, Integer height) {
        _decimationDim = new Dimension(width.intValue(), height.intValue());
    }
    
    /**
     * Part of the ZoomWorldVisitable interface. When the zoom thumbnail changes,
     * the data are required to be re-retrieved if we're in clip mode.
     */
    public void setCurrentZoom( OrientedLonLatArea poly ) {
        // The same area, or null for both, returns early without re-retrieving.
        if( EqualsUtil.nullEquals( poly, _currentLonLatArea ))
            return;
        
        // The area is stored even when not clipping, so it is current if clipping is turned on
        // later.
        _currentLonLatArea = poly;

        // if clip-data-to-zoom is on, we have to re-retrieve
        try {
            if( isClippingDataToZoom()) {
                revalidateValueObject();
            }
        }
        catch( Exception e ) {
            LoggerUtils.logStackTrace( _log, e );
        }
    }

    /**
     * Set the retriever to a MdvRetriever, CompositeRetriever or WMSUrlRetrieverImpl.
     */
    public void setRetriever( Retriever r ) throws InvalidRetrieverException {
        // Only MdvRetriever, CompositeRetriever and WMSUrlRetrieverImpl are accepted. Any other
        // type is rejected with InvalidRetrieverException.
        if( r != null && ( r instanceof MdvRetriever || r instanceof CompositeRetriever ||
            r instanceof WMSUrlRetrieverImpl)) {
            super.setRetriever( r );
        }
        else {
            throw new InvalidRetrieverException( MdvRetriever.class, r == null ? null : r.getClass());
        }
    }
    
    /**
     * Sets the altitude tolerance for when this layer and the data it retrieved (and potentially 
     * changed to) get more than that value different. The layer has the final word as to 
     * whether to use the retrieved VO. Set to null to disable. 
     * 
     * @param altitudeToleranceKm in which you wish the layer and the envisioned hosted data to be 
     * within.
     */
    public void setAltitudeToleranceKm( Float altitudeToleranceKm) {
        this._altitudeToleranceKm = altitudeToleranceKm;
    }

    /**
     * Fetches the stored altitude tolerance in km.
     */
    public Float getAltitudeToleranceKm() {
        return _altitudeToleranceKm;
    }
    
    /* (non-Javadoc)
     * @see edu.lorvalix.rap.jade.model.DataLayer#validateDataDesc(edu.lorvalix.rap.jade.model.dataaccess.DataDesc)
     */
    protected boolean validateDataDesc( DataDesc desc )
                                 throws InvalidDataDescException, NullPointerException {
        // call superclass validation first
        super.validateDataDesc( desc );
        
        // now validate class type
        if ( !( desc instanceof MdvDataDesc )) {
            // Descriptors must be MdvDataDesc after passing the super class checks.
            throw new InvalidDataDescException( MdvDataDesc.class, desc.getClass());
        }
        
        return true;
    }
    
    /* (non-Javadoc)
     * @see edu.lorvalix.rap.jade.model.DataLayer#setValueObject(edu.lorvalix.rap.jade.model.dataaccess.ValueObject)
     */
    public void setValueObject( ValueObject vo) {
        /*
         * Do altitude tolerance filtering for 3D layers only.
         * We discard the VO if the layer altitude differs from that of the data altitude
         * by more than the layer's altitude tolerance field, if one is set    
         */  
         
        MdvVO mdvVO = ( vo instanceof MdvVO ) ? (MdvVO) vo : null;
        
        // Nothing is filtered when the tolerance is null or the VO is not an MdvVO.
        if( mdvVO != null && _altitudeToleranceKm != null) {
            
            // Filtering is skipped only when the first field reports fewer than 3 dimensions. With
            // no fields the altitude check still runs.
            if (mdvVO.getMdvFile().getMasterHdr().getNFields() > 0) {   //if we can tell the datadimension, use that to decide if we are doing altitude filtering
                int dataDimension = mdvVO.getMdvFile().getField(0).getFieldHeader().getDataDimension();
                if (dataDimension < 3) {
                    super.setValueObject( vo );   // dont do altitude filtering on non-3d data fields (surface data)
                    return;
                }
            }
            
            try {
                
                // grab altitude the layer is configured to retrieve at, in km
                double requestedAltitude = getCurrentAltitude();
                Unit requestedAltitudeUnits = getAltitudeUnits();
                UnitConverter mdvAltConverter = UnitConverter.createConverter( requestedAltitudeUnits,
                                                                                Unit.KILOMETERS_UNIT );
                double requestedAltitudeInKm = mdvAltConverter.convert( getCurrentAltitude() );
                
                // grab alt of the retrieved data, in km
                float[] voAltArray = (float[]) mdvVO.getValues( MdvVO.ALTITUDE_AXIS_NAME);
                Unit receivedAltUnit = mdvVO.getUnit ( MdvVO.ALTITUDE_AXIS_NAME );
                UnitConverter unitConverter = UnitConverter.createConverter( receivedAltUnit,
                                                                             Unit.KILOMETERS_UNIT );
                // Only the first value on the altitude axis is compared against the requested
                // altitude.
                double receivedAltitudeInKm = unitConverter.convert( voAltArray[ 0 ] );
                
                // we discard the vo if layer and data alt differ by the threshold or more
                if( Math.abs(receivedAltitudeInKm - requestedAltitudeInKm ) >= _altitudeToleranceKm.floatValue()) {
                    Status status = getRetriever().getStatus(); 
                    status.clear();  // We cannot assume anything about Mdv statuses, so we clear them.
                    status.addStatusMessage( new StatusMessage( ResourcePool.NO_DATA_SETS_FOUND,
                                                                "No data found at " + 
                                                                NumberFormat.getIntegerInstance().format(requestedAltitude) +
                                                                " " + requestedAltitudeUnits.getName(),
                                                                "", StatusCode.ERROR));
                    // A null VO goes on to the super class, so the layer shows no data rather than
                    // the data from the wrong level.
                    vo = null;
                }
                    
            } catch ( ConversionException e) {
                LoggerUtils.logStackTrace( _log, e );
            }
        }
        
        super.setValueObject( vo );
    }
    
    /**
     * Updates the ModelSpaceCoordinator from the retrieved data before setting and validating
     * the VO, then fires the status changed and retrieval ended events.
     */
    public void dataRetrieved( RetrievalEvent e ) {
        // The coordinator is updated before the VO is set and validated. This way anything
        // reacting to the new VO already sees the projection and extents of that data.
        if( ( ! e.hasExceptions()) && ( ! e.isCommandCancelled())) {
            // A null returned here (wrong VO type) is still passed to setValueObject, which clears
            // the layer's data.
            ValueObject vo = updateModelSpaceCoordinator( e.getData());
            setValueObject( vo );
            validateValueObject();

            fireStatusChangedEvent( new DataLayerEvent( this ));
            postDoneLoadingDataStatusMessage();
            fireDataRetrievalEnded( new DataLayerEvent( this ));
        }
        else {
            super.dataRetrieved( e );
        }        
    }

    /**
     * Part of the LatestModifiedTime contract. This tells the layer about a time such that any
     * data contained in its VOs should be newer than that time. The VO is revalidated when
     * the time changes.
     */
    public void setLatestModificationTime( Date time) {
        // Setting the same time again, or null over null, does not re-retrieve.
        if( EqualsUtil.nullEquals( time, _latestValidModTime)) {
            return;
        }
        
        _latestValidModTime = time;
        
        try {
            // If revalidation fails, the new time stays stored and is used as a constraint on
            // later retrievals.
            revalidateValueObject();
        }
        catch( RetrieverException e ) {
            LoggerUtils.logStackTrace(_log, e);
        }
    }
    
    /**
     * Gets the current projection on the data.
     */
    public Projection getDataProjection() {
        return _dataProjection;
    }

    /**
     * Sets the data driveable-ness of the layer. Means the finder necessary will be data driven
     */
    public void setDataDriven( boolean dataDriven) {
        _isDataDriven = dataDriven;
        // The flag is always stored, but is passed on only to a finder that is itself
        // DataDriveable.
        if( getDataDescFinder() instanceof DataDriveable) {
            (( DataDriveable ) getDataDescFinder()).setDataDriven( dataDriven );
        }
    }
}
