/*
 * Builds a vertical cross section of a parent MDV layer's data along an XSectPath, and keeps this
 * layer's coordinate spaces matched to the data it gets back. setParentDataLayer does several
 * things: it takes the parent's JAM id, display name, finder and altitude units, and registers
 * this layer as the parent's listener. Parent events then trigger revalidateValueObject, and so
 * does setPath. getConstraints hands the path and altitude units to retrieval under the key
 * XSECT_PATH, which the cross-section retriever reads. updateModelSpaceCoordinator turns a
 * returned MdvXSectVO into grid, model and world spaces. setAltitudeUnits later recomputes only
 * the world vertical range from the stored model space.
 */
package edu.lorvalix.rap.jade.extensions.mdv.model;

import edu.lorvalix.rap.jade.appcore.JAMLocator;
import edu.lorvalix.rap.jade.appcore.JadeXMLUtils;
import edu.lorvalix.rap.jade.appcore.TransferException;
import edu.lorvalix.rap.jade.extensions.mdv.model.vlevels.CustomVlevel;
import edu.lorvalix.rap.jade.model.DataLayer;
import edu.lorvalix.rap.jade.model.DataLayerEvent;
import edu.lorvalix.rap.jade.model.DataLayerListener;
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
import edu.lorvalix.rap.jade.model.xsect.XSectDataLayer;
import edu.lorvalix.rap.jade.model.xsect.XSectPath;
import edu.lorvalix.rap.jade.xform.ModelSpaceCoordinator;
import edu.lorvalix.rap.jade.xform.Space;
import edu.lorvalix.rap.jade.xform.SpaceType;
import edu.lorvalix.rap.jade.xform.XformSpaceSpan;
import edu.lorvalix.rap.mdv.core.FieldHdr;
import edu.lorvalix.rap.mdv.core.MasterHdr;
import edu.lorvalix.rap.util.dataWrapper.DoubleRange;
import edu.lorvalix.rap.util.log.LoggerUtils;
import edu.lorvalix.rap.util.log.RapLogLevel;
import edu.lorvalix.rap.util.transfer.CopySettings;
import edu.lorvalix.rap.util.transfer.Copyable;
import edu.lorvalix.rap.util.unit.AtomicUnit;
import edu.lorvalix.rap.util.unit.ConversionException;
import edu.lorvalix.rap.util.unit.Unit;
import edu.lorvalix.rap.util.unit.UnitCategory;
import edu.lorvalix.rap.util.unit.UnitConverter;
import edu.lorvalix.rap.util.unit.UnitManager;

import java.awt.geom.Point2D;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import org.jdom.Attribute;
import org.jdom.Element;

/**
 * Data layer holding an MDV vertical cross section taken
 * along an XSectPath through the data of a parent MdvDataLayer.
 */
public class MdvXSectDataLayer extends MdvDataLayer implements XSectDataLayer,
                                                               DataLayerListener,
                                                               Copyable {
    private static final Logger _log
        = Logger.getLogger(MdvXSectDataLayer.class.getName() ) ;
    
    /**
     * Default display name extension.
     */
    private static final String DEFAULT_DISPLAYNAME_EXTENSION
        = " Cross Section";
    
    /**
     * The MdvDataLayer being sectioned. It stays null until setParentDataLayer gets a non-null
     * layer, and toXML dereferences it.
     */
    private DataLayer _parentLayer = null;
    /**
     * Path of the cross section. It may be null, and every change goes through setPath so the
     * value object is revalidated.
     */
    private XSectPath _xsectPath = null;
    
    /**
     * XML attribute holding the altitude unit symbol. toXML writes it, and resolveXMLObjectRefs
     * looks it up again through the UnitManager.
     */
    public static final String ALTITUDE_UNITS = "altitudeUnits";
    
    /**
     * XML attribute holding the id of the parent layer, which is resolved against the bucket of
     * parsed objects.
     */
    private static final String PARENT_DATA_LAYER_ID_ATTR
        = "parentDataLayerId";
    
    /**
     * Constructor.
     */
    public MdvXSectDataLayer() {
        super();
    }

    /**
     * Constructor
     */
    public MdvXSectDataLayer( DataLayer layer ) {
        super();
        // Besides storing the layer, this registers a listener and copies the JAM id, name, finder
        // and units. Any layer that is not an MdvDataLayer raises IllegalArgumentException.
        setParentDataLayer( layer );
    }

    /**
     * Copy Constructor.
     */
    protected MdvXSectDataLayer( MdvXSectDataLayer layer,
                                 CopySettings settings )
        throws Exception {
        super( layer, settings );
        // The parent is set first because setParentDataLayer overwrites the JAM id, finder and
        // altitude units taken from the copied state.
        setParentDataLayer( layer.getParentDataLayer() );
        // The path is cloned rather than shared, and setPath revalidates the copy's value object
        // right away.
        setPath( (layer.getPath() == null) ? null
                 : (XSectPath) layer.getPath().clone() );
        // Applied after the parent, so the source layer's units win over the parent's units that
        // setParentDataLayer just applied.
        setAltitudeUnits( layer.getAltitudeUnits() );
    }

    /**
     * @see edu.lorvalix.rap.util.transfer.Copyable#copy(CopySettings )
     */
    public Object copy( CopySettings settings )
        throws TransferException {
        MdvXSectDataLayer copy = null;
        try {
            // Any exception from the copy constructor, such as a rejected parent, is wrapped in a
            // TransferException that names this layer's id.
            copy = new MdvXSectDataLayer( this, settings );
            if ((null != settings) &&
                settings.isValueTrue( "key_GenerateJamId" )) {
                // Runs only when the settings flag key_GenerateJamId is true. The copy is then
                // registered under this layer's JAM id.
                JadeXMLUtils.initInBucket( copy, getJAMId() );
            }
        }
        catch( Exception e ) {
            throw new TransferException(
                "MdvXSectDataLayer " + getId() +
                " could not be copied: " + e ) ;
        }
        return copy;
    }

    /**
     * @return a Map containing the constraints for this layer.  
     */
    protected Map getConstraints() {
        // A new map is built on each call. XSECT_PATH may map to null when no path has been set.
        Map constraints = new HashMap();
        constraints.put( "XSECT_PATH", _xsectPath );
        
        constraints.put( "ALTITUDE_UNITS", getAltitudeUnits() );
        return constraints;
    }
    
    /**
     * @return  the latest MdvVO created using this data layer.
     */
    public MdvXSectVO getMdvXSectVO() {
        // A null value object passes through the cast, but a non-null value that is not an
        // MdvXSectVO throws ClassCastException.
        return (MdvXSectVO) getValueObject();
    }
    
    /**
     * @see edu.lorvalix.rap.jade.model.xsect.XSectDataLayer#getParentDataLayer()
     */
    public DataLayer getParentDataLayer() {
        return _parentLayer;
    }

    /**
     * @see XSectDataLayer#getPath()
     */
    public XSectPath getPath() {
        return _xsectPath;
    }

    /**
     * @see edu.lorvalix.rap.jade.model.xsect.XSectDataLayer#getValueObject()
     */
    public ValueObject getValueObject() {
        return super.getValueObject();
    }

    /**
     * Resolves the parent data layer reference
     * @see XSectDataLayer#resolveXMLObjectRefs(Element, Map)
     */
    public void resolveXMLObjectRefs( Element element,
                                      Map bucket )
        throws Exception {
        // The superclass resolves its own references first, then the parent and units are resolved
        // here.
        super.resolveXMLObjectRefs( element, bucket );

        // get the parent data layer
        Attribute parentLayerId = JadeXMLUtils.getReqdAttribute( element,
                                                                 PARENT_DATA_LAYER_ID_ATTR );
        // The id attribute must name an object already in the bucket that is a DataLayer.
        DataLayer parentLayer =
            (DataLayer) JadeXMLUtils.getObjectOfClass( parentLayerId,
                                                       bucket,
                                                       DataLayer.class,
                                                       element );
        // This resets the JAM id and the altitude units from the parent. The optional attribute
        // read below then overrides those units.
        setParentDataLayer( parentLayer );

        Attribute unitSymbolAttr = element.getAttribute( ALTITUDE_UNITS );
        if( unitSymbolAttr != null ) {
            try {
                // The lookup depends on the JAM id that setParentDataLayer just copied from the
                // parent, so this step must come after it.
                UnitManager unitMgr = JAMLocator.getJAMLocator().getJAM( getJAMId() ).getUnitManager();
                Unit unit =  unitMgr.getUnit( unitSymbolAttr.getValue() );
                if( null == unit ) {
                    _log.severe( "MdvXSectDataLayer.resolveXMLObjectRefs - could not retrieve Unit " +
                                 unitSymbolAttr +
                                 "; using METER as altitude Unit." ) ;
                    
                    // An unknown symbol falls back to meters instead of leaving the layer without
                    // units.
                    unit = new Unit( AtomicUnit.METER );
                }
                
                setAltitudeUnits( unit );
            }
            catch( Exception exc ) {
                // Failures are only logged, so the layer keeps the units it took from its parent.
                _log.severe( "MdvXSectDataLayer.resolveXMLObjectRefs - could not set altitude Unit: " + exc );
            }
        }
    }

    /**
     * Creates an XML Element representation of this Xml-To-Java object.
     * This method is recursive, and will create Elements for all
     * child Xml-To-Java objects.
     * @param bucket Map of objects already parsed keyed by id.
     * @return an Element representation of this object, or null if
     *   Element could not be created.
     */
    public Element toXML( Map bucket ) {
        // If the superclass cannot build an element, nothing is added and null is returned.
        Element element = super.toXML( bucket );
        if( null == element) {
            return null;
        }
        
        //for the units, just output the symbol, and the reader will re-find/recreate the Unit
        element.setAttribute( ALTITUDE_UNITS, getAltitudeUnits().getSymbol() );

        // The parent must be set by now, because its id is read without a null check.
        element.setAttribute( PARENT_DATA_LAYER_ID_ATTR,
                              _parentLayer.getId() );

        return element;
    }
    
    /**
     * @see DataLayer#setDataDescFinder( DataDescFinder )
     * @throws InvalidFinderException if the newly set finder is not a
     *  MdvDataDescFinder.
     */
    public void setDataDescFinder( DataDescFinder finder )
        throws InvalidFinderException {
        // A null finder fails the instanceof test, and finder.getClass() then throws
        // NullPointerException.
        if( !(finder instanceof MdvDataDescFinder) ){
            throw new InvalidFinderException(
                MdvDataDescFinder.class, finder.getClass() );
        }
        super.setDataDescFinder( finder );
    }
    
    /**
     * @see XSectDataLayer#setParentDataLayer( DataLayer )
     */
    public void setParentDataLayer( DataLayer layer ) {
        
        // A null layer clears only the reference and returns before any other setting changes.
        if( layer == null ) {
            _parentLayer = null;
            return;
        }
        
        // set jam id
        setJAMId( layer.getJAMId() );
        
        // The JAM id has already been copied, so it changes even when the layer is rejected here.
        if( !( layer instanceof MdvDataLayer ) ) {
            throw new IllegalArgumentException(
                "Cannot MdvXSectDataLayer(.setParentDataLayer() with a " +
                layer.getClass().getName() +
                " when expecting a MdvDataLayer. " );
        }
        
        _parentLayer = layer;
        // Registration routes the parent's events to the listener methods below. Those methods
        // revalidate, or unregister from layers that are no longer the parent.
        _parentLayer.addDataLayerListener( this );
        
        // For example, a parent named "Radar" gives "Radar Cross Section".
        setDisplayName( layer.getDisplayName() + 
                        DEFAULT_DISPLAYNAME_EXTENSION );
        try{
            // This goes through this class's override, which rejects finders that are not
            // MdvDataDescFinders. Any failure is only logged.
            setDataDescFinder( layer.getDataDescFinder() );
        } catch( Throwable t ) {
            _log.log( RapLogLevel.DVLPR_WARNING,
                      "Could not MdvXSectDataLayer.setDataDescFinder() in "+
                      "MdvXSectDataLayer.setParentDataLayer() for the layer " +
                      getDisplayName() );
        }

        try {
            // The cast holds because of the type check above. setAltitudeUnits returns early when
            // the units already match.
            setAltitudeUnits( ((MdvDataLayer)layer).getAltitudeUnits() );
        } catch( Exception e ) {
            _log.log( RapLogLevel.DVLPR_WARNING,
                      "In MdvXSectDataLayer.setParentDataLayer(), the "+
                      "visibility could not be set." );
        }
    }
    
    /**
     * @see XSectDataLayer#setPath( XSectPath )
     */
    public void setPath( XSectPath path ) {
        // The path is stored before revalidation. If revalidation fails, the value object is
        // cleared and the log names a null path or an empty waypoint list, or else gives the stack
        // trace.
        _xsectPath = path;
        try{ 
            revalidateValueObject();
        } catch( Exception e ) {
            setValueObject( null );
            if( _xsectPath == null ) {
                _log.log( RapLogLevel.DVLPR_WARNING,
                          "Cannot load value object in MdvXSectDataLayer." +
                          "setPath() because the XSectPath is null. " );
            } else if( _xsectPath.getWayPoints().size() == 0 ) {
                _log.log( RapLogLevel.DVLPR_WARNING,
                          "Cannot load value object in MdvXSectDataLayer." +
                          "setPath() because the XSectPath." +
                          "getWayPoints().size() = 0." );
            } else {
                LoggerUtils.logStackTrace( _log, e );
            }
        }
    }
    
    /**
     * Sets retriever.
     * @param retriever must be an instance of MdvRetriever
     * @throws InvalidRetrieverException if the retriever is not an instance
     *   of MdvRetriever.
     */
    public void setRetriever( Retriever retriever )
        throws InvalidRetrieverException {
        // A null retriever is rejected too, and the exception then carries a null actual class.
        if( (retriever == null) ||
            !(retriever instanceof MdvRetriever) ) {
            throw new InvalidRetrieverException(
                MdvRetriever.class,
                (retriever == null) ? null : retriever.getClass() );
        }
        
        super.setRetriever( retriever );
    }
    
    /**
     * @see MdvDataLayer#validateDataDesc( DataDesc )
     */
    protected boolean validateDataDesc( DataDesc desc )
        throws InvalidDataDescException, NullPointerException {

        // A true result means both checks passed; any failure is thrown, not returned as false.
        super.validateDataDesc( desc );
        
        // the superclass has already rejected a null desc
        if( !(desc instanceof MdvDataDesc) ) {
            throw new InvalidDataDescException(
                MdvDataDesc.class, desc.getClass() );
            
        }
        return true;
    }

    /**
     * Updates the ModelSpaceCoordinator after loading the ValueObject.
     * @param tempVO the value object from which the ModelSpaceCoordinator will
     *  retrieve information in order to do the update.
     * @return null if tempVO is null or holds no usable MdvXSectVO;
     *  otherwise tempVO, or the cross section VO when the coordinator
     *  was not updated.
     */
    protected ValueObject updateModelSpaceCoordinator( ValueObject tempVO ) {
        if( tempVO == null ) {
            return null;
        }
        // Only an MdvVO or a composite holding one can be used. Anything else makes the layer's
        // value null.
        if( !( (tempVO instanceof MdvVO) || (tempVO instanceof CompositeValueObject) ) ){
            _log.log( RapLogLevel.DVLPR_WARNING,
                      "The Retriever for the MdvDataLayer called " +
                      getDisplayName() +
                      " returned a VO that is NOT a MdvVO.  Therefore, " +
                      "returning a null VO from MdvDataLayer.loadValueObject()." );
            return null;
        }
        // Without a coordinator the value object is still returned, just with no change to the
        // spaces.
        if( getModelSpaceCoordinator() == null ) {
            _log.log( RapLogLevel.DVLPR_WARNING,
                      "The MdvDataLayer " + getDisplayName() +
                      " has a null ModelSpaceCoordinator in " +
                      "MdvDataLayer.loadValueObject()." +
                      " Therefore we're not changing the projection " +
                      "info for the layer to match the data." );
            return tempVO;
        }
        
        MdvVO vo = null;
        
        // For a composite, the first MdvVO in iteration order is used. If there is none, vo stays
        // null and fails the MdvXSectVO check below.
        if( tempVO instanceof CompositeValueObject ) {
            for( Iterator i =
                     ((CompositeValueObject) tempVO).getValueObjectIterator();
                 i.hasNext() ; ){
                ValueObject v = (ValueObject) i.next();
                if( v instanceof MdvVO ) {
                    vo = (MdvVO) v;
                    break;
                }
            }
        } else  {
            vo = (MdvVO) tempVO;
        }
        
        if( !(vo instanceof MdvXSectVO) ) {
            _log.severe( MdvXSectDataLayer.class.getName()
                         + ".updateModelSpaceCoordinator(): passed a vo which is not a MdvXSectVO: "
                         + vo );
            return null;
        }
        
        MdvXSectVO xSectVO = (MdvXSectVO) vo;
        
        // Dataset info, name and source are refreshed only when the master header is present;
        // otherwise the old values remain.
        MasterHdr masterHeader = xSectVO.getMasterHeader();
        if( masterHeader != null ) {
            _dataSetInfo = masterHeader.getDatasetInfo();
            _dataSetName = masterHeader.getDatasetName();
            _dataSetSource = masterHeader.getDatasetSource();
        }
        
        // If no field header can be read, the cross-section VO is returned and the coordinator is
        // left unchanged.
        FieldHdr fieldHeader = null;
        try{
            fieldHeader = xSectVO.getFieldHeader();
        } catch( Exception e ) {
            _log.log( RapLogLevel.DVLPR_WARNING,
                      "Could not find a valid default Mdv field in the VO for the layer " +
                      getDisplayName() + " in MdvDataLayer.loadValueObject()" );
            return xSectVO;
        }
        
        int numX = xSectVO.getXCount();
        // The header value is converted to text and parsed back into a double.
        double dx = Double.parseDouble( fieldHeader.getGridDx() + "" );
        double originX = Double.parseDouble( fieldHeader.getGridMinX() + "" );
        // NOTE: rotation is ignored
        
        int vert_type = vo.getFieldHeader().getVlevelType();
        // A vlevel type of 0 leaves the coordinator unchanged.
        if( vert_type == 0 ) {
            return xSectVO;
        }
        
        int numY = 0;
        double dy = 0;
        double originY = 0;
        // Type 17 takes the vertical axis from the grid's Y count, spacing and minimum. Every
        // other type uses Z.
        if( vert_type == 17 ) {
            numY = xSectVO.getYCount();
            dy = Double.parseDouble( fieldHeader.getGridDy() + "" );
            originY = Double.parseDouble( fieldHeader.getGridMinY() + "" );
        } else {
            numY = xSectVO.getZCount();
            dy = Double.parseDouble( fieldHeader.getGridDz() + "" );
            originY = Double.parseDouble( fieldHeader.getGridMinZ() + "" );
        }
        
        ModelSpaceCoordinator msc = getModelSpaceCoordinator();
        
        // set up the grid space
        Space gridSpace = new Space();
        // The grid space counts cells from (0,0). For example, 100 columns and 20 levels give
        // extents of 100 and 20.
        gridSpace.setType( SpaceType.GRID );
        gridSpace.setOrigin( new Point2D.Double( 0, 0 ) );
        gridSpace.setXExtent( numX );
        gridSpace.setYExtent( numY );
        
        // set up the grid2model xform
        MdvVlevelXform grid2modelXform = new MdvVlevelXform();
        
        // set the vert levels from the VO's vlevel header
        CustomVlevel vlevels = new CustomVlevel(vo.getVlevelHeader());
        // The transform maps grid to model coordinates using the VO's vertical levels and the
        // horizontal spacing and offset.
        grid2modelXform.setVlevels( vlevels );
        grid2modelXform.setHorizScaleAndOffset( dx, originX );
        
        // set the span of the grid2model xform
        XformSpaceSpan span =
            new XformSpaceSpan( SpaceType.GRID, SpaceType.MODEL );
        grid2modelXform.setSpan( span );
        
        // make the modelSpace
        Space modelSpace = new Space();
        modelSpace.setType( SpaceType.MODEL );
        // Model extents are count times spacing. For example, originX 10 with 100 cells of 0.5
        // spans 10 to 60.
        modelSpace.setOrigin( new Point2D.Double( originX, originY ) );
        modelSpace.setXExtent( numX*dx );
        modelSpace.setYExtent( numY*dy );
        
        // make the worldSpace
        Space worldSpace = new Space();
        worldSpace.setType( SpaceType.WORLD );
        // The world X range repeats the model's horizontal span without conversion.
        worldSpace.setXRange( originX, originX + numX*dx );

        // The vertical range starts in data units and is converted to the layer's altitude units
        // when they differ. For example, 0–10 km becomes about 0–32808 ft.
        DoubleRange worldSpaceVertMinMaxRange =
            new DoubleRange( modelSpace.getOrigin().getY(),
                             modelSpace.getOrigin().getY() +
                             modelSpace.getYExtent() );
        // If the vlevel type has no known unit, the range is used unconverted.
        Unit vertDataUnit = MdvUnit.getVertUnit( vert_type );
        
        if( vertDataUnit != null &&
            !vertDataUnit.equals(getAltitudeUnits()) ) {
            // Convert from vertDataUnit to getAltitudeUnits() ...
            try {
                UnitConverter converter =
                    UnitConverter.createConverter( vertDataUnit,
                                                   getAltitudeUnits() );

                worldSpaceVertMinMaxRange.setStart( converter.convert( worldSpaceVertMinMaxRange.getStart() ) );
                worldSpaceVertMinMaxRange.setEnd( converter.convert(worldSpaceVertMinMaxRange.getEnd()) );
            } catch( ConversionException e ) {
                // A failed conversion leaves the unconverted range in the world space.
                e.printStackTrace();
            }
        }

        worldSpace.setYRange( worldSpaceVertMinMaxRange.getStart(),
                              worldSpaceVertMinMaxRange.getEnd() );
        
        
        // set the modelSpaceCoordinator
        msc.disableNotifyListeners(); // don't notify yet, because we want to do this atomically
        msc.setSpace( gridSpace, SpaceType.GRID );
        msc.setSpace( modelSpace, SpaceType.MODEL );
        msc.setSpace( worldSpace, SpaceType.WORLD );
        msc.setXform( grid2modelXform );
        msc.enableNotifyListeners(); // safe to notify listeners now
        
        // The original value object is returned, which may be the composite and not the MdvXSectVO
        // inside it.
        return tempVO;
    }

    /**
     * Sets the current altitude for the layer
     * @param altitude current altitude value
     * @param units units of 'altitude'
     */
    public void setCurrentAltitude(double altitude, Unit units) {
        // The altitude value itself is ignored; only the units are applied.
        setAltitudeUnits( units );
        return;
    }
    
    /**
     * Sets altitude intervals which the layer supports
     * @param intervals altitude intervals supported by layer;
     *                    MAY BE NULL
     * @param units units of 'intervals'
     */
    public void setAltitudeIntervals( double[] intervals, Unit units ) {
        // The intervals are ignored; only the units are applied.
        setAltitudeUnits( units );
        return;
    }

    /**
     * Returns the "selected" altitude
     * @return current altitude, or Double.NaN if not available
     */
    public double getCurrentAltitude() {
        // This layer has no selected altitude.
        return Double.NaN;
    }

    /**
     * Returns min/max altitude range
     * @return double array where first entry is min and second is max;
     *         null is returned if not available
     */
    public double[] getMinMaxAltitude() {
        // This layer reports no altitude range.
        return null;
    }

    /**
     * Sets altitude units for the layer.
     * @param units units for altitudes within this layer.
     */
    public void setAltitudeUnits( Unit units ) {
        // The inherited _altitudeUnits must be non-null. The units argument must also be non-null,
        // because its type is read next.
        if( _altitudeUnits.equals(units) ) return;
        // Only units whose type belongs to the ALTITUDE category are accepted. Others are logged
        // and ignored.
        List altTypes = Arrays.asList( UnitCategory.ALTITUDE.getTypes() );

        if( !altTypes.contains(units.getUnitType()) ) {
            _log.severe( "MdvXSectDataLayer "
                         + getId() + " cannot setAltitudeUnits because it "
                         + "got an invalid unit of " + units );
            return;
        }
        
        // The units are stored before the value object check, so they still apply when no data has
        // loaded yet.
        _altitudeUnits = units;
        
        MdvXSectVO mdvXSectVO = getMdvXSectVO();
        
        // check whether we have a valid mdvVO
        if( mdvXSectVO == null ) return;

        // This needs the coordinator to already hold MODEL and WORLD spaces, as
        // updateModelSpaceCoordinator sets them.
        int vert_type = mdvXSectVO.getFieldHeader().getVlevelType();
        
        Space modelSpace =
            getModelSpaceCoordinator().getSpace( SpaceType.MODEL );
        Space worldSpace =
            getModelSpaceCoordinator().getSpace( SpaceType.WORLD );
        
        // The vertical range is rebuilt from the model space in data units each time, so repeated
        // unit changes never convert an already converted range.
        DoubleRange vertWorldMinMaxRange =
            new DoubleRange( modelSpace.getOrigin().getY(),
                             modelSpace.getOrigin().getY() +
                             modelSpace.getYExtent() );
        
        Unit vertDataUnit = MdvUnit.getVertUnit( vert_type );

        if( vertDataUnit != null &&
            !vertDataUnit.equals(getAltitudeUnits()) ) {
            // Convert from vertDataUnit to getAltitudeUnits() ...
            try {
                UnitConverter converter =
                    UnitConverter.createConverter( vertDataUnit,
                                                   getAltitudeUnits() );
                
                vertWorldMinMaxRange.setStart( converter.convert( vertWorldMinMaxRange.getStart() ) );
                vertWorldMinMaxRange.setEnd( converter.convert( vertWorldMinMaxRange.getEnd() ) );

            } catch( ConversionException e ) {
                e.printStackTrace();
            }
        }

        worldSpace.setYRange( vertWorldMinMaxRange.getStart(),
                              vertWorldMinMaxRange.getEnd() );
        
        // Only the world space is replaced, as one coordinator change.
        getModelSpaceCoordinator().setSpace( worldSpace, SpaceType.WORLD );

        return;
    }

    /**
     * @see DataLayerListener#availDataDescsChanged(DataLayerEvent )
     */
    public void availDataDescsChanged( DataLayerEvent e ) {
        // An event from any layer other than the current parent, such as a former parent,
        // unregisters this layer from that source.
        if( e.getSource() != _parentLayer ) {
            ((DataLayer) e.getSource()).removeDataLayerListener( this );
            return;
        }
        try{
            // Failures are logged and not passed on to the layer that fired the event.
            revalidateValueObject();
        } catch( Exception exc) {
            LoggerUtils.logStackTrace( _log, exc );
        }
    }
    
    /**
     * @see DataLayerListener#currentDataDescChanged(DataLayerEvent )
     */
    public void currentDataDescChanged( DataLayerEvent e ) {
        if( e.getSource() != _parentLayer ) {
            ((DataLayer) e.getSource()).removeDataLayerListener( this );
            return;
        }
        try{ 
            revalidateValueObject(); 
        } catch( Exception exc) {
            LoggerUtils.logStackTrace( _log, exc );
        }
    }
    
    /**
     * @see DataLayerListener#dataChanged(DataLayerEvent )
     */
    public void dataChanged( DataLayerEvent event ) {
        // Data changes from the parent cause no work here; only stale sources are unregistered.
        if( event.getSource() != _parentLayer ) {
            ((DataLayer) event.getSource()).removeDataLayerListener( this );
            return;
        }
    }
    
    /**
     * @see DataLayerListener#dataLayerVisibilityChanged(DataLayerEvent)
     */
    public void dataLayerVisibilityChanged( DataLayerEvent event ) {
    }
    
    /**
     * @see DataLayerListener#statusChanged(DataLayerEvent )
     */
    public void statusChanged( DataLayerEvent e) {
    }
    
    /**
     * @see MdvDataLayer#dataRetrieved(RetrievalEvent )
     */
    public void dataRetrieved( RetrievalEvent e ) {
        // This and the following overrides only delegate to MdvDataLayer.
        super.dataRetrieved( e );
    }

    /**
     * @see MdvDataLayer#revalidateValueObject()
     */
    protected void revalidateValueObject()
        throws RetrieverException, NullPointerException {
        super.revalidateValueObject();
    }

    /**
     * @see MdvDataLayer#updateValueObject()
     */
    protected void updateValueObject()
        throws RetrieverException, NullPointerException {
        super.updateValueObject();
    }

    /**
     * @see MdvDataLayer#loadValueObject( DataDesc )
     */
    protected void loadValueObject( DataDesc desc )
        throws RetrieverException, NullPointerException {
        super.loadValueObject( desc );
    }
}
