package edu.lorvalix.rap.jade.extensions.plot.model;

import edu.lorvalix.rap.jade.appcore.JAM;
import edu.lorvalix.rap.jade.appcore.JAMLocator;
import edu.lorvalix.rap.jade.appcore.JadeXMLUtils;
import edu.lorvalix.rap.jade.appcore.ReferencedObjectUtils;
import edu.lorvalix.rap.jade.appcore.TransferException;
import edu.lorvalix.rap.jade.model.DataLayer;
import edu.lorvalix.rap.jade.model.DataLayerEvent;
import edu.lorvalix.rap.jade.model.ITimeRangeable;
import edu.lorvalix.rap.jade.model.dataaccess.DataDesc;
import edu.lorvalix.rap.jade.model.dataaccess.Field;
import edu.lorvalix.rap.jade.model.dataaccess.FieldEvent;
import edu.lorvalix.rap.jade.model.dataaccess.FieldListener;
import edu.lorvalix.rap.jade.model.dataaccess.NDimVO;
import edu.lorvalix.rap.jade.model.dataaccess.RetrieverException;
import edu.lorvalix.rap.jade.model.dataaccess.ValueObject;
import edu.lorvalix.rap.jade.model.visitable.AltitudeVisitable;
import edu.lorvalix.rap.jade.util.JadeLonLatPoint;
import edu.lorvalix.rap.jade.util.JadeTimeRange;
import edu.lorvalix.rap.jade.xform.ModelSpaceCoordinator;
import edu.lorvalix.rap.jade.xform.SpaceCoordinatorEvent;
import edu.lorvalix.rap.jade.xform.SpaceCoordinatorListener;
import edu.lorvalix.rap.util.data.Dimension;
import edu.lorvalix.rap.util.dataWrapper.DoubleRange;
import edu.lorvalix.rap.util.log.RapLogLevel;
import edu.lorvalix.rap.util.transfer.CopySettings;
import edu.lorvalix.rap.util.transfer.Copyable;
import edu.lorvalix.rap.util.unit.AtomicUnit;
import edu.lorvalix.rap.util.unit.ConversionException;
import edu.lorvalix.rap.util.unit.Unit;
import edu.lorvalix.rap.util.unit.UnitCategory;
import edu.lorvalix.rap.util.unit.UnitConverter;
import edu.lorvalix.rap.util.unit.UnitManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import org.jdom.Element;

/**
 * Internal representation of a plot layer in which one or more data Fields are plotted at a single earth location (and various altitudes) over a time period.
 * 
 */
public class TimePlotDataLayer extends DataLayer implements SpaceCoordinatorListener, FieldListener, ITimeRangeable,
        AltitudeVisitable, NDimDataLayer, Copyable
{
    /**
     * Logger for this layer. Failed refetches are logged rather than thrown by setCurrentAltitude,
     * setAltitudeIntervals and setValueObject.
     */
    private static final Logger _log = Logger.getLogger(TimePlotDataLayer.class.getName());

    public static final String ALTITUDE_ELEMENT = "Altitude";
    public static final String ALTITUDE_MIN_ATTRIB = "AltitudeMin";
    public static final String ALTITUDE_MAX_ATTRIB = "AltitudeMax";
    public static final String ALTITUDE_UNIT_ATTRIB = "AltitudeUnit";
    public static final String LOCATION_ID = "locationId";
    public static final String AFFILIATED_LAYER_ID = "affiliatedLayerId";
    
    public static final double DEFAULT_ALTITUDE = 1000d;
    
    private List<Field> _fields = new ArrayList<Field>();
    /**
     * Holds {min, max} in _altitudeUnits. getMinMaxAltitude returns this array itself, and
     * setNewRange writes into it in place, so callers holding it see later changes.
     */
    private double[] _altitudeRange = {DEFAULT_ALTITUDE, DEFAULT_ALTITUDE};
    private double _currentAltitude = DEFAULT_ALTITUDE;
    private Unit _altitudeUnits = new Unit(AtomicUnit.METER);

    private JadeLonLatPoint _location;
    private String _locationId;
    private String _affiliatedLayerId;
    private JadeTimeRange _timeRange;

    public TimePlotDataLayer()
    {
    }

    /**
     * Copy constructor gather useful values from the passed instance and sets them on new instance.
     * 
     * @param layer
     * @param settings
     * @throws Exception
     */
    protected TimePlotDataLayer(TimePlotDataLayer layer, CopySettings settings) throws Exception
    {
        super(layer, settings);

        // The range array has two entries, so setAltitudeIntervals takes them as min and max.
        double[] intervals = layer.getMinMaxAltitude();
        setAltitudeIntervals(intervals, layer.getAltitudeUnits());

        List<Field> newFields = new ArrayList<Field>();
        for( Field field : layer._fields )
        {
            // Each field is copied with fresh default settings, not with the settings passed in.
            newFields.add((Field) field.copy(new CopySettings()));
        }
        this.setFields(newFields);

        if( layer.getTimeRange() != null )
        {
            // Cloned so the copy and the source do not share one time range; the location is
            // cloned for the same reason.
            this.setTimeRange((JadeTimeRange) layer.getTimeRange().clone());
        }
        if( null != layer.getLocation() )
        {
            this.setLocation((JadeLonLatPoint) layer.getLocation().clone());
        }

        // The affiliated layer ID is not carried over, so the copy starts with null.
        this.setLocationId(layer.getLocationId());
    }

    public void addField(Field field) throws RetrieverException
    {
        // There is no duplicate check, so the same field can be listed and registered twice.
        field.addFieldListener(this);
        this._fields.add(field);
        this.revalidateValueObject();
    }

    public double getCurrentAltitude()
    {
        return this._currentAltitude;
    }

    public double[] getMinMaxAltitude()
    {
        return this._altitudeRange;
    }

    public Unit getAltitudeUnits()
    {
        return _altitudeUnits;
    }

    protected Map getConstraints()
    {
        Map constraints = new HashMap();
        // The retriever is asked for a single level at the current altitude, not the layer's
        // min/max range.
        constraints.put("ALTITUDE_RANGE", new double[] { _currentAltitude, _currentAltitude });
        constraints.put("ALTITUDE_UNITS", this.getAltitudeUnits());
        constraints.put(TimePlotRetriever.TIME_RANGE, this.getTimeRange());
        constraints.put(TimePlotRetriever.LON_LAT_LOCATION, this.getLocation());
        constraints.put(TimePlotRetriever.LOCATION_ID, this.getLocationId());
        constraints.put(TimePlotRetriever.FIELDS, this.getFields());
        // This throws IndexOutOfBoundsException when the layer has no fields.
        constraints.put(TimePlotRetriever.PRIMARY_FIELD, this.getPrimaryField());
        return constraints;
    }

    /**
     * 
     * @return the layer generation that this layer is associated with
     */
    public String getAffiliatedLayerId()
    {
        return _affiliatedLayerId;
    }

    public Field getField(String dataFieldId)
    {
        Field[] fields = this.getFields();
        for( Field field : fields )
        {
            // Returns the first match in list order, or null if none matches.
            if( field.getDataFieldId().equals(dataFieldId) )
            {
                return field;
            }
        }
        return null;
    }

    public Field[] getFields()
    {
        // This is a new array, so reordering it does not change the layer's list. The Field
        // objects in it are shared.
        return _fields.toArray(new Field[_fields.size()]);
    }

    /**
     * @return the time series location; null if none has been set
     */
    public JadeLonLatPoint getLocation()
    {
        return _location;
    }

    /**
     * @return the time series location ID; null if none has been set
     */
    public String getLocationId()
    {
        return _locationId;
    }

    public NDimVO getNDimVO()
    {
        return (NDimVO) this.getValueObject();
    }

    public Field getPrimaryField()
    {
        // The first field in the list is the primary one. An empty list throws
        // IndexOutOfBoundsException.
        return this._fields.get(0);
    }

    public JadeTimeRange getTimeRange()
    {
        return _timeRange;
    }

    /**
     * Sets the current altitude & units on this data layer. This method does not trigger a change event or throw an exception.
     * @param currentAltitude
     * @param newUnits
     * @return true if the parameters differ from the present values
     */
    protected boolean setCurrentAltitudeNoop(double currentAltitude, Unit newUnits)
    {
        // Units outside the altitude category are logged and rejected, and nothing changes.
        List altTypes = Arrays.asList(UnitCategory.ALTITUDE.getTypes());

        if( !altTypes.contains(newUnits.getUnitType()) )
        {
            _log.severe("TimePlotDataLayer.setCurrentAltitudeNoop: " + newUnits + " is an invalid unit.");
            return false;
        }

        if( _currentAltitude != currentAltitude || !_altitudeUnits.equals(newUnits) )
        {
            // save current state
            double origAlt = _currentAltitude;
            // Cloned before the field is replaced so the old value can still be converted for the
            // comparison below.
            Unit origUnits = (Unit) _altitudeUnits.clone();
            // now change the atributes
            _currentAltitude = currentAltitude;
            _altitudeUnits = newUnits;

            // now see how we're doing...
            try
            {
                UnitConverter converter = UnitConverter.createConverter(origUnits, newUnits);

                // A change that is only a unit change counts as "no change". For example, 1000 m
                // set as 1 km stores 1 km but returns false. The test uses exact double equality,
                // so conversion rounding can report a change.
                if( _currentAltitude != converter.convert(origAlt) )
                {
                    return true;
                }
            }
            catch( ConversionException ce )
            {
                _log.log(RapLogLevel.METHOD_DETAIL,
                        "TimePlotDataLayer.setCurrentAltitudeNoop could not compare old and new altitudes: " + ce);
                // When the old and new units cannot be compared, the call reports a change.
                return true;
            }
        }
        return false;
    }
 /**
     * Sets the altitude range & units on this data layer. This method does not trigger a change event or throw an exception.
     * @param minAltitude
     * @param maxAltitude
     * @param newUnits
     * @return true if the parameters differ from the present values
     */
    protected boolean setNewRange(double minAltitude, double maxAltitude, Unit newUnits)
    {
        List altTypes = Arrays.asList(UnitCategory.ALTITUDE.getTypes());

        if( !altTypes.contains(newUnits.getUnitType()) )
        {
            _log.severe("TimePlotDataLayer.setAltitudeRangeNoop: " + newUnits + " is an invalid unit.");
            return false;
        }

        // No conversion happens here, so any difference in a value or the unit counts. min > max
        // is not checked.
        if(_altitudeRange[0] != minAltitude || _altitudeRange[1] != maxAltitude || !_altitudeUnits.equals(newUnits) )
        {
            _altitudeRange[0] = minAltitude;
            _altitudeRange[1] = maxAltitude;
            _altitudeUnits = newUnits;
            return true;
        }
            
        
        return false;
    }
    
    /**
     * Sets the altitude range & units on this data layer. This method does not trigger a change event or throw an exception.
     * @param minAltitude
     * @param maxAltitude
     * @param newUnits
     * @return true if new parameters differ from the present values (checking with conversion to larger units if necessary)
     */
    protected boolean setAltitudeRangeNoop(double minAltitude, double maxAltitude, Unit newUnits)
    {
        
        // save current settings
        double origMin = _altitudeRange[0];
        // These must be saved before setNewRange runs, because it overwrites the shared
        // _altitudeRange array in place.
        double origMax = _altitudeRange[1];
        Unit origUnits = (Unit) _altitudeUnits.clone();
        
        // An invalid unit, or identical values and unit, returns false and leaves state unchanged.
        if( !setNewRange(minAltitude,maxAltitude,newUnits)) return false;

        // now see how we're doing...
        try
        {
            UnitConverter converter = UnitConverter.createConverter(origUnits, newUnits);

            // For example, 0..1000 m changed to 0..1 km is stored but returns false, because the
            // converted old range matches.
            if( _altitudeRange[0] != converter.convert(origMin) || _altitudeRange[1] != converter.convert(origMax) )
            {
                return true;
            }
        }
        catch( ConversionException ce )
        {
            _log.log(RapLogLevel.METHOD_DETAIL,
                    "TimePlotDataLayer.setAltitudeRangeNoop could not compare old and new altitudes: " + ce);
            return true;
        }
        return false;
    }

    public void setCurrentAltitude(double altitude, Unit units)
    {
        // Data is refetched only on a real change, and only when is2D() is false.
        if( setCurrentAltitudeNoop(altitude, units) && !is2D() )
        {
            try
            {
                this.revalidateValueObject();
            }
            catch( RetrieverException exc )
            {
                _log.log(RapLogLevel.DVLPR_WARNING, "TimePlotDataLayer.setCurrentAltitude failed: " + exc);
            }
        }
       
    }

    /**
     * Sets the altitude range for the layer from the first and last interval boundaries
     * 
     * @param intervals Array of boundary altitudes for the altitudes that are supported by this layer
     * @param units The units of the altitudes
     * 
     */
    public void setAltitudeIntervals(double[] intervals, Unit units)
    {
        // Only the first and last elements are used. A one-element array gives min == max. An
        // empty array throws ArrayIndexOutOfBoundsException.
        DoubleRange minMaxRange = new DoubleRange(intervals[0], intervals[intervals.length - 1]);
        if( setAltitudeRangeNoop(minMaxRange.getStart(), minMaxRange.getEnd(), units) )
        {
            try
            {
                this.revalidateValueObject();
            }
            catch( RetrieverException exc )
            {
                _log.log(RapLogLevel.DVLPR_WARNING, "TimePlotDataLayer.setAltitudeIntervals failed: " + exc);
            }
        }
    }

    /**
     * Convenience method to convert the altitude & currentAltitude objects on this layer to a new unit; this method does not change value object
     * @param newUnits the new units to use to represent altitude
     * @throws RetrieverException
     */
    public void convertAltitudeUnits(Unit newUnits) throws RetrieverException
    {
        // Nothing happens when the units are unchanged.
        if( newUnits.equals(this._altitudeUnits) )
        {
            return;
        }
        try
        {
            UnitConverter converter = UnitConverter.createConverter(getAltitudeUnits(), newUnits);
            // Both conversions read the range before it is replaced.
            double newMin = converter.convert(getMinMaxAltitude()[0]);
            double newMax = converter.convert(getMinMaxAltitude()[1]);
            // The return values are ignored, so this never triggers a refetch.
            setAltitudeRangeNoop(newMin, newMax, newUnits);
            // _currentAltitude is still in the old units here, because setAltitudeRangeNoop
            // changes only the range and the units.
            double newCurrent = converter.convert(getCurrentAltitude());
            setCurrentAltitudeNoop(newCurrent, newUnits);
        }
        catch( ConversionException ce )
        {
            throw new RetrieverException("TimePlotDataLayer.convertAltitudeUnits failed: ", ce, null, null);
        }
    }

    /**
     * Sets a list of Field objects on this layer; valueObject is regenerated if necessary
     * @param fields a list of Field objects; each is added as a field listener
     * @throws RetrieverException if the value object could not be regenerated
     */
    public void setFields(List<Field> fields) throws RetrieverException
    {
        // Old fields stop notifying this layer before they are replaced.
        if( this._fields != null )
        {
            for( Field field : this._fields )
            {
                field.removeFieldListener(this);
            }
        }

        // The list is stored by reference, not copied. Later addField calls add to the caller's
        // list. A null list throws NullPointerException after the old listeners have already been
        // removed.
        this._fields = fields;
        for( Field field : this._fields )
        {
            field.addFieldListener(this);
        }
        this.revalidateValueObject();
    }

    /**
     * Sets the location on this layer; the value object is regenerated.
     * @param location
     * @throws RetrieverException if the new data could not be retrieved
     */
    public void setLocation(JadeLonLatPoint location) throws RetrieverException
    {
       // This always refetches, even when the location is unchanged. setLocationId behaves the
       // same.
       this._location = location;
       this.revalidateValueObject();
    }
    
    /**
     * Sets the location ID on this layer; the value object is regenerated.
     * @param locationId
     * @throws RetrieverException if the new data could not be retrieved
     */
    public void setLocationId(String locationId) throws RetrieverException
    {
        this._locationId = locationId;
        this.revalidateValueObject();
    }

    /**
     * Sets the time range to use for this time series; this object's value is regenerated
     * only if the time range has changed
     * 
     * @param jtr The TimeRange to apply to the layer
     * @throws RetrieverException
     */
    public void setTimeRange(JadeTimeRange jtr) throws RetrieverException
    {
        // The refetch is skipped only when a range is already set and equals the new one. Setting
        // null when the range is already null still refetches.
        if( null != _timeRange && _timeRange.equals(jtr) )
        {                                                
            return;
        }
        this._timeRange = jtr;
        this.revalidateValueObject();
    }

    /**
     * @see edu.lorvalix.rap.util.transfer.Copyable#copy(edu.lorvalix.rap.util.transfer.CopySettings)
     */
    public Object copy(CopySettings settings) throws TransferException
    {
        try
        {
            TimePlotDataLayer copy = new TimePlotDataLayer(this, settings);
            // A new JAM ID is set up only when key_GenerateJamId is true in the settings.
            if( settings != null && settings.isValueTrue("key_GenerateJamId") )
            {
                JadeXMLUtils.initInBucket(copy, this.getJAMId());
            }
            return copy;
        }
        catch( Exception e )
        {
            // Any failure during construction, including a failed refetch, is reported as a
            // TransferException.
            throw new TransferException("TimePlotDataLayer " + this.getId() + " could not be copied: " + e, e);
        }
    }

    /**
     * Removes the layer from the SpaceCoordinator and removes any relevant listeners.
     * 
     * @see edu.lorvalix.rap.jade.model.DataLayer#delete()
     */
    public boolean delete()
    {
        // If the superclass refuses, nothing here is detached.
        if( !super.delete() )
        {
            return false;
        }
        if( this.getModelSpaceCoordinator() != null )
        {
            this.getModelSpaceCoordinator().removeSpaceCoordinatorListener(this);
        }
        if( _fields != null )
        {
            try
            {
                // If this lookup throws, no listeners are removed and the list is kept. delete
                // still returns true.
                JAM jam = JAMLocator.getJAMLocator().getJAM(this.getJAMId());

                for( Field field : _fields )
                {
                    field.removeFieldListener(this);
                    // Each field is also removed from the JAM bucket by ID.
                    jam.getBucket().remove(field.getId());
                }
                this._fields.clear();
            }
            catch( Exception ex )
            {
                _log.warning("Exception while getting JAM from JAMLocator:" + ex);
                _log.throwing("TimePlotDataLayer " + this.getId(), "delete", ex);
            }
        }
        return true;
    }

    protected void loadValueObject(DataDesc desc) throws RetrieverException
    {
        // ensure that any current retriever status messages are removed from the array
        (this.getDataDescFinder()).getStatus().clear();
        // Status is cleared first so that only messages from this load remain.
        super.loadValueObject(desc);
    }

    /**
     * Sets the modelSpaceCoordinator on this layer. This method will add a spaceCoordinatorListener to this layer if this layer was not already
     * going to be set.
     * @param coord
     * @param force Force the layer to set the space coordinator if there is already one (e.g. it was already set via xml)
     */
    public void setModelSpaceCoordinator(ModelSpaceCoordinator coord, boolean force)
    {
        // if we have a space coordinator, and we don't want to set it again, return immediately
        if( null != this.getModelSpaceCoordinator() && !force )
        {
            // Without force, an existing coordinator is kept. This includes one already set from
            // XML.
            return;
        }

        // if it's already been set, remove it.
        if( this.getModelSpaceCoordinator() != null )
        {
            // The listener moves from the old coordinator to the new one, so events come from only
            // one coordinator.
            this.getModelSpaceCoordinator().removeSpaceCoordinatorListener(this);
        }
        if( coord != null )
        {
            coord.addSpaceCoordinatorListener(this);
        }
        super.setModelSpaceCoordinator(coord);
        // The event fires on every call that gets this far, even if the coordinator is the same.
        this.fireDataChangedEvent(new DataLayerEvent(this));
    }

    public void setModelSpaceCoordinator(ModelSpaceCoordinator coord)
    {
        this.setModelSpaceCoordinator(coord, false);
    }

    /**
     * Sets the value object based on the passed object; if it is not an NDimVO, an exception is thrown.
     * @see edu.lorvalix.rap.jade.model.DataLayer#setValueObject(edu.lorvalix.rap.jade.model.dataaccess.ValueObject)
     */
    public void setValueObject(ValueObject o)
    {
        // A null value object goes straight to the superclass.
        if( null != o )
        {
            if( !(o instanceof NDimVO) )
            {
                // The exception is thrown before the superclass stores anything.
                throw new RuntimeException("TimePlotDataLayer.setValueObject: received a " + o.getClass().getName()
                        + "; expected a NDimVO.");
            }
            NDimVO ndimVO = (NDimVO) o;
            Dimension altDim = ndimVO.getDimension(UnitCategory.ALTITUDE.getName());
            if( null != altDim )
            {
                // we've got altitude as a Dimension; update AltitudeVisitable
                // for UI and convert valueObject to use right units

                try
                {
                    // The units are saved before setCurrentAltitudeNoop can replace them, so the
                    // altitude can be converted back to them.
                    Unit origAltUnits = this.getAltitudeUnits();
                    double altitude = ndimVO.getMinAxisValue(altDim);
                    // The Noop variants are used so no refetch starts from inside this method. The
                    // altitude is first read in the dimension's own units.
                    this.convertAltitudeUnits(altDim.getUnit());
                    this.setCurrentAltitudeNoop(altitude, altDim.getUnit());
                    this.convertAltitudeUnits(origAltUnits); // converts both currentAltitude and altitude values
                }
                catch( Exception exc )
                {
                    // A failed conversion is only logged. The value object is still set below.
                    _log.severe("TimePlotDataLayer.setValueObject: could not convert altitude to appropriate units: "
                            + exc);
                }
            }
        }
        super.setValueObject(o);
    }

    public void resolveXMLObjectRefs(Element element, Map bucket) throws Exception
    {
        super.resolveXMLObjectRefs(element, bucket);

        List fieldElmts = JadeXMLUtils.getReqdChildrenElements(element, "Field");
        List<Field> fields = new ArrayList<Field>();

        for( Iterator iterator = fieldElmts.iterator(); iterator.hasNext(); )
        {
            Element fieldElmt = (Element) iterator.next();
            Field thisField = (Field) JadeXMLUtils.getObjectOfClass(fieldElmt, bucket, Field.class, element);
            fields.add(thisField);
        }
        
        // This registers listeners and refetches with the fields from the XML.
        this.setFields(fields);

        if( null == this.getDisplayName() || this.getDisplayName().trim().length() == 0 )
        {
            // A blank display name falls back to the primary field's name. If no fields were read,
            // this throws.
            this.setDisplayName(this.getPrimaryField().getDisplayName());
        }

        // set the altitude info
        Element altitudeElmt = element.getChild(ALTITUDE_ELEMENT);
        if( null != altitudeElmt )
        {
            // If the Altitude element is present, all three attributes must be present too. A
            // missing one makes getAttribute return null. A non-numeric value makes getDoubleValue
            // throw.
            double altMin = altitudeElmt.getAttribute(ALTITUDE_MIN_ATTRIB).getDoubleValue();
            double altMax = altitudeElmt.getAttribute(ALTITUDE_MAX_ATTRIB).getDoubleValue();
            String altUnitSymbol = altitudeElmt.getAttribute(ALTITUDE_UNIT_ATTRIB).getValue();

            UnitManager unitMgr = JAMLocator.getJAMLocator().getJAM(this.getJAMId()).getUnitManager();
            Unit altUnits = unitMgr.getUnit(altUnitSymbol);

            // The Noop variant is used so reading XML sets the range without a refetch.
            setAltitudeRangeNoop(altMin, altMax, altUnits);
        }

        // get the JadeTimeRange, JadeLonLatPoint, location ID, and the affiliated layer generation
        JadeTimeRange timeRange = (JadeTimeRange) ReferencedObjectUtils.resolveReferencedObject(element, "JadeTimeRange",
                bucket);
        if( null != timeRange )
        {
            // These are assigned directly, without the setters, so no refetch happens. A missing
            // entry keeps the current value.
            this._timeRange = timeRange;
        }

        JadeLonLatPoint location = (JadeLonLatPoint) ReferencedObjectUtils.resolveReferencedObject(element, "JadeLonLatPoint",
                bucket);
        if( null != location )
        {
            this._location = location;
        }

        // get the location ID if available
        String locationId = element.getAttributeValue(LOCATION_ID);
        if( null != locationId )
        {
            this._locationId = locationId;
        }

        // set this plot generation
        this.setAffiliatedLayerId(element.getAttributeValue(AFFILIATED_LAYER_ID));
    }

    public Element toXML(Map bucket)
    {
        Element element = super.toXML(bucket);
        if( null == element )
        {
            // The layer writes nothing when the superclass produces no element.
            return null;
        }

        // write out the fields as XML Elements
        Field[] fields = this.getFields();
        // Fields are written in list order, so the primary field stays first.
        for( int i = 0; i < fields.length; i++ )
        {
            Field field = fields[i];
            element.addContent(field.toXML(bucket));
        }

        // set the altitude info
        Element altitudeElmt = new Element(ALTITUDE_ELEMENT);
        // The current altitude is not written. Only the range and the unit symbol are, and
        // resolveXMLObjectRefs reads them back through the UnitManager.
        altitudeElmt.setAttribute(ALTITUDE_MIN_ATTRIB, Double.toString(this.getMinMaxAltitude()[0]));
        altitudeElmt.setAttribute(ALTITUDE_MAX_ATTRIB, Double.toString(this.getMinMaxAltitude()[1]));
        altitudeElmt.setAttribute(ALTITUDE_UNIT_ATTRIB, this.getAltitudeUnits().getSymbol());
        element.addContent(altitudeElmt);

        // add the time range, location, and location ID if available
        if( null != this.getTimeRange() )
        {
            JadeXMLUtils.setAttributeOrContent(element, this.getTimeRange(), "JadeTimeRange", this.getJAMId());
        }

        if( null != this.getLocation() )
        {
            JadeXMLUtils.setAttributeOrContent(element, this.getLocation(), "JadeLonLatPoint", this.getJAMId());
        }

        if( null != _locationId )
        {
            element.setAttribute(LOCATION_ID, _locationId);
        }

        // affiliate this plot layer with another layer
        if( null != _affiliatedLayerId )
        {
            element.setAttribute(AFFILIATED_LAYER_ID, _affiliatedLayerId);
        }

        return element;
    }

    /**
     * Ignored
     */
    public void spaceCoordinatorSizeChanged(SpaceCoordinatorEvent e)
    {
    }

    /**
     * Fires a changed event when the space coordinator is changed.
     */
    public void spaceCoordinatorChanged(SpaceCoordinatorEvent e)
    {
        this.fireDataChangedEvent(new DataLayerEvent(this));
    }

    /**
     * Converts any Field values in the valueObject to reflect the change in units
     */
    public void fieldUnitChanged(FieldEvent e)
    {
        Field field = e.getField();
        if( null == field )
            return;

        NDimVO vo = this.getNDimVO();
        if( null == vo )
            return;

        try
        {
            // The loaded values are converted in place instead of being refetched.
            vo.convertFieldValues(field.getDataFieldId(), field.getUnit());
            this.fireDataChangedEvent(new DataLayerEvent(this));
        }
        catch( ConversionException ce )
        {
            // On failure, no change event is fired.
            _log.warning("TimePlotDataLayer.fieldUnitChanged: failed to convert Field values to " + field.getUnit().getName()
                    + " units: " + ce);
        }
    }

    /**
     * Ignored
     */
    public void fieldNameChanged(FieldEvent e)
    {
    }

    public void setAffiliatedLayerId(String affiliatedLayerId)
    {
        this._affiliatedLayerId = affiliatedLayerId;
    }
}
