/*
 * A data layer for time/height plots that keeps an altitude range with its units and level
 * intervals, a time range and a location, and reloads its data whenever one of them is set. It
 * attaches to a parent layer, shares that layer's data-description finder and listens to its
 * events so that it can revalidate its value object. Each incoming value object must be an NDimVO,
 * from which a ModelSpaceCoordinator is built over its time and altitude axes. The altitude range,
 * time range and location are written to XML by toXML and read back by resolveXMLObjectRefs.
 */
package edu.lorvalix.rap.jade.extensions.timeheight;

import edu.lorvalix.rap.jade.appcore.JAMLocator;
import edu.lorvalix.rap.jade.appcore.JadeXMLUtils;
import edu.lorvalix.rap.jade.appcore.ReferencedObjectUtils;
import edu.lorvalix.rap.jade.appcore.TransferException;
import edu.lorvalix.rap.jade.controller.TimeRangeVisitable;
import edu.lorvalix.rap.jade.model.DataLayer;
import edu.lorvalix.rap.jade.model.DataLayerEvent;
import edu.lorvalix.rap.jade.model.DataLayerListener;
import edu.lorvalix.rap.jade.model.NamedLocation;
import edu.lorvalix.rap.jade.model.dataaccess.DataDesc;
import edu.lorvalix.rap.jade.model.dataaccess.InvalidFinderException;
import edu.lorvalix.rap.jade.model.dataaccess.NDimVO;
import edu.lorvalix.rap.jade.model.dataaccess.RetrieverException;
import edu.lorvalix.rap.jade.model.dataaccess.ValueObject;
import edu.lorvalix.rap.jade.model.visitable.AltitudeVisitable;
import edu.lorvalix.rap.jade.util.JadeTimeRange;
import edu.lorvalix.rap.jade.xform.ModelSpaceCoordinator;
import edu.lorvalix.rap.jade.xform.Space;
import edu.lorvalix.rap.jade.xform.SpaceType;
import edu.lorvalix.rap.util.data.Dimension;
import edu.lorvalix.rap.util.data.NDimDataSet;
import edu.lorvalix.rap.util.dataWrapper.DoubleRange;
import edu.lorvalix.rap.util.log.LoggerUtils;
import edu.lorvalix.rap.util.log.RapLogLevel;
import edu.lorvalix.rap.util.time.TimeRange;
import edu.lorvalix.rap.util.transfer.CopySettings;
import edu.lorvalix.rap.util.unit.AtomicUnit;
import edu.lorvalix.rap.util.unit.ConversionException;
import edu.lorvalix.rap.util.unit.Unit;
import edu.lorvalix.rap.util.unit.UnitCategory;
import edu.lorvalix.rap.util.unit.UnitConverter;
import edu.lorvalix.rap.util.unit.UnitManager;

import java.awt.geom.Point2D;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import org.jdom.Element;

/**
 * A special DataLayer for TimeHeightRenderer's.
 */
public class SimpleTimeHeightDataLayer extends DataLayer 
   implements AltitudeVisitable, TimeRangeVisitable, DataLayerListener
{
   ///////////////////////////////////////////
   //////////////// STATIC VARS //////////////
   private static final Logger _log = Logger.getLogger(SimpleTimeHeightDataLayer.class.getName());

   // XML constants
   public static final String ALTITUDE_ELEMENT = "Altitude";
   /**
    * The XML attribute names written by toXML and read by resolveXMLObjectRefs; both sides must
    * use the same names for the Altitude element to round-trip.
    */
   public static final String ALTITUDE_MIN_ATTRIB = "AltitudeMin";
   public static final String ALTITUDE_MAX_ATTRIB = "AltitudeMax";
   public static final String ALTITUDE_UNIT_ATTRIB = "AltitudeUnit";
   public static final double DEFAULT_MINIMUM_ALTITUDE = 0;
   /**
    * The default range of 0 to 50000 is taken to be in meters, which matches the meter default of
    * the altitude units field.
    */
   public static final double DEFAULT_MAXIMUM_ALTITUDE = 50000; // meters

   ///////////////////////////////////////////
   ///////////////// INSTANCE VARS ///////////
   // Altitude INSTANCE VARS
   private DoubleRange _altitudeRange; // meters
   /**
    * Starts as meters so that the default altitude range and its units agree before any setter
    * runs.
    */
   private Unit _altitudeUnits = new Unit(AtomicUnit.METER);
   private TimeRange _timeRange;
   private NamedLocation _location;
   private DataLayer _parentLayer;
   /**
    * Stays null until setAltitudeIntervals is called; the no-arg constructor never sets it.
    */
   private double[] _altitudeIntervals;
   
   ///////////////////////////////////////////
   //////////////// CONSTRUCTORS /////////////

   /**
    * No-arg constructor.
    */
   public SimpleTimeHeightDataLayer()
   {
      // Only the altitude range gets a default here; the time range, location, parent layer and
      // intervals stay null until they are set or restored from XML.
      _altitudeRange = new DoubleRange(
         SimpleTimeHeightDataLayer.DEFAULT_MINIMUM_ALTITUDE, // altitude min
         SimpleTimeHeightDataLayer.DEFAULT_MAXIMUM_ALTITUDE // altitude max
      );
   }

   /**
    * Copy constructor.
    */
   protected SimpleTimeHeightDataLayer(SimpleTimeHeightDataLayer layer, CopySettings settings) throws Exception
   {
      // The data description wrapper is not copied here; it is loaded later.
      super(layer, settings);
      // do not copy the wrapper, that will be loaded later

      double[] intervals = layer.getMinMaxAltitude();
      // getMinMaxAltitude returns just the min and max, so the copy's intervals are that
      // two-element array, for example {0, 50000}, and not the source's full interval list.
      setAltitudeIntervals(intervals, layer.getAltitudeUnits());
      
      // The source must have a non-null time range that is a JadeTimeRange, or the clone call or
      // the cast throws, and copy wraps the failure in a TransferException.
      setTimeRange((JadeTimeRange) layer.getTimeRange().clone());
      if (null != layer.getLocation()) {
         setLocation((NamedLocation) layer.getLocation().clone());
      }

   }

   ///////////////////////////////////////////
   //////////////// INSTANCE METHODS /////////

   ///////////////////////////////////////////
   /**
    * 
    * @return the configuration constraints of this TimeHeightDataLayer.
    */
   protected Map getConstraints()
   {
      // Collects the altitude range, altitude units, location and time range under fixed string
      // keys; a null location or time range is put into the map as null.
      Map constraints = new HashMap();

      // altitude range
      constraints.put("timeHeightAltitudeRange",
                      getMinMaxAltitude());

      // altitude units
      constraints.put("ALTITUDE_UNITS",
                      getAltitudeUnits());

      // location
      constraints.put("location",
                      getLocation());
      constraints.put("time range key", _timeRange);             
      return constraints;
   }
   

   ///////////////////////////////////////////
   ///////////////// ACCESSOR METHODS ////////

   ///////////////////////////////////////////
   /**
    * @return the location
    */
   public NamedLocation getLocation()
   {
      return _location;
   }

   ///////////////////////////////////////////
   /**
    * Sets the parent layer whose DataDescFinder this layer shares and
    * whose events it listens to. Passing null detaches the current parent.
    */
   public void setParentDataLayer(DataLayer layer) 
   {
      // Remove the layer?
      if (layer == null) { 
      	// Only the current parent is unhooked; a listener left on any earlier parent is dropped
      	// later by the event handlers below, which detach from any source that is not the current
      	// parent.
      	if (_parentLayer != null) {
      		_parentLayer.removeDataLayerListener(this);
      	}
         // A failure to clear the finder is logged, and the parent is still detached.
         try {
            // NOTE: setting this to null allows the layer to determine other constraints. 
            this.setDataDescFinder(null);
         } catch (InvalidFinderException e) {
            LoggerUtils.logStackTrace(_log, e);
         }
         // Here layer is null, so this clears the parent reference.
         _parentLayer=layer;
         return; 
      }
      // From here on layer is not null.
      setJAMId(layer.getJAMId());
      // Add the layer... 
      _parentLayer = layer;
      // Registration happens after the parent is stored, so any event it fires passes the source
      // check in the listener methods.
      _parentLayer.addDataLayerListener(this);
      
      // The display name comes from the parent, e.g. a parent named "Radar" gives "Radar
      // Time/Height".
      setDisplayName(layer.getDisplayName() + " Time/Height");
      // Any Throwable from sharing the parent's finder is logged at developer-warning level, and
      // the layer keeps the parent, its JAM id and its new name.
      try {
         this.setDataDescFinder(layer.getDataDescFinder());
      } catch (Throwable t) {
         // the failure is only logged
         _log.log(RapLogLevel.DVLPR_WARNING, "Could not " +
               "MdvXSectDataLayer.setDataDescFinder() in MdvXSectDataLayer." +
               "setParentDataLayer() for the layer " + getDisplayName());
      }
   }   
   

   /**
    * Detaching first removes this layer as the parent's listener before the superclass deletes it.
    */
   public boolean delete() {
   	setParentDataLayer( null );
      return super.delete();
   }
   
   
   ///////////////////////////////////////////
   /**
    * @return the current ndimVO for this dataLayer
    */
   public NDimVO getNDimVO()
   {
      // The cast holds because setValueObject rejects every non-null value object that is not an
      // NDimVO.
      return (NDimVO) this.getValueObject();
   }

   ///////////////////////////////////////////
   /**
    * @return Returns the current time range for this dataLayer
    */
   public TimeRange getTimeRange()
   {
      // May be null for a layer made with the no-arg constructor until a time range is set or
      // restored from XML.
      return _timeRange;
   }
   
   ///////////////////////////////////////////
   /**
    * Implements <code>AltitudeVisitable</code>; does nothing for this layer.
    */
   public void setCurrentAltitude(double altitude, Unit units)
   {
   }

   
   ///////////////////////////////////////////
   /**
    * Sets the altitude intervals used by TimeHeightRenderer
    */
   public void setAltitudeIntervals(double[] intervals, Unit units) {
      // The first and last entries become the range, so {0, 1000, 2000, 5000} gives 0 to 5000. An
      // empty array throws ArrayIndexOutOfBoundsException.
      DoubleRange minMaxRange = new DoubleRange(
         intervals[0],
         intervals[intervals.length-1]);
      this.setAltitudeRange(minMaxRange);
      // The trailing loadData runs once the intervals and units are both stored.
      _altitudeIntervals = intervals;
      _altitudeUnits = units;
      this.loadData();
   }
   
   ///////////////////////////////////////////
   /**
    * returns the altitude intervals use by the the TimeHeightRenderer
    */
   public double[] getAltitudeIntervals()
   {
      return _altitudeIntervals;
   }
   
   
   ///////////////////////////////////////////
   /**
    * sets the range for this data layer and reloads the data
    */
   private void setAltitudeRange(DoubleRange minMaxRange)
   {
      // Replaces the range object instead of changing it, so arrays that getMinMaxAltitude
      // returned earlier keep the old values.
      _altitudeRange = minMaxRange;
      this.loadData();
   }

   ///////////////////////////////////////////
   /**
    * sets the range and the units for this data layer
    */
   private void setAltitudeRange(DoubleRange minMaxRange, Unit units)
   {
      // The units are stored before the range is stored and loaded, so that load sees the range
      // in the units it is given in.
      _altitudeUnits = units;
      this.setAltitudeRange(minMaxRange);
   }
         
   ///////////////////////////////////////////
   /**
    * Implements <code>AltitudeVisitable</code>.
    */
   public double getCurrentAltitude() {
      // TODO: this should probably be changed to 'min altitude' if the method
                // signature is changed.
                return 0;
   }

   ///////////////////////////////////////////
   /**
    * Implements <code>AltitudeVisitable</code>.
    */
   public double[] getMinMaxAltitude(){
      // A new array is returned on each call, so a caller that changes it does not change the
      // layer.
      return new double[]{
              _altitudeRange.getMinValue(),
              _altitudeRange.getMaxValue()};
   }
   
   ///////////////////////////////////////////
   /**
    * Implements <code>AltitudeVisitable</code>.
    */
   public Unit getAltitudeUnits(){
                return _altitudeUnits;
   }

   ///////////////////////////////////////////
   public void convertAltitudeUnits(Unit newUnits) throws RetrieverException
   {
      // If the units are the same, the method returns at once and does not reload.
      if (newUnits.equals(_altitudeUnits)) {
         return;
      }
      /*
       * convert the range and current altitude to the requested units 
       * and reset the range and altitude. 
       */
      try {
         // convert range
         UnitConverter converter = UnitConverter.createConverter(getAltitudeUnits(), newUnits);
         // For example, meters to feet turns the default 0 to 50000 range into about 0 to 164042.
         double newMin = converter.convert(this.getMinMaxAltitude()[0]);
         double newMax = converter.convert(this.getMinMaxAltitude()[1]);
         // Both conversions finish before the range is stored, so a ConversionException leaves the
         // old range and units in place.
         this.setAltitudeRange(new DoubleRange(newMin,newMax),newUnits);
                 
         // convert current altitude
         double newCurrent = converter.convert(this.getCurrentAltitude());
         this.setCurrentAltitude(newCurrent, newUnits);
      }
      catch (ConversionException ce) {
         // The ConversionException is wrapped as the cause of a RetrieverException, so callers
         // only need to handle the retriever failure type.
         throw new RetrieverException(
            "SimpleTimeHeightDataLayer.convertAltitudeUnits failed: ",
            ce,
            null,
            null);
      }
   }

   
   ///////////////////////////////////////////
   public void setLocation(NamedLocation location)
   {
      // Each call reloads, even if the location is unchanged.
      _location = location;
      this.loadData();
   }

   
   /**
    * An equal time range returns early and skips a reload; the first call always stores, because
    * _timeRange starts out null.
    */
   public void setTimeRange(TimeRange jtr) {
   	if (null != _timeRange && _timeRange.equals(jtr)) {
   		return;
   	}
   	_timeRange = jtr;
   	this.loadData();
   }
   
        
   /*****************************************************************************************
                        ABSTRACT METHOD IMPLEMENTATION SECTION
    */
        
   ///////////////////////////////////////////
   /**
    * @see edu.lorvalix.rap.jade.model.DataLayer#copy(edu.lorvalix.rap.util.transfer.CopySettings)
    */
   public Object copy(CopySettings settings) throws TransferException
   {
      // Any exception, including one thrown by the copy constructor, is rethrown as a
      // TransferException that carries this layer's id.
      try {
         SimpleTimeHeightDataLayer copy = new SimpleTimeHeightDataLayer(this, settings);
         // Only when the settings set key_GenerateJamId to true is the copy registered through
         // initInBucket under this layer's JAM id.
         if ((null != settings) && settings.isValueTrue("key_GenerateJamId")) {
            JadeXMLUtils.initInBucket(copy, this.getJAMId());
         }
         return copy;
      }
      catch(Exception e) {
         throw new TransferException(
            "SimpleTimeHeightDataLayer "
               + this.getId()
               + " could not be copied: "
               + e);
      }
   }

   
   ///////////////////////////////////////////
   /**
    * @see edu.lorvalix.rap.jade.model.DataLayer#loadValueObject(edu.lorvalix.rap.jade.model.dataaccess.DataDesc)
    */
   protected void loadValueObject(DataDesc dataDesc) throws RetrieverException
   {
      // Clears the shared finder's status before each load; this needs a finder, so it depends on
      // a parent or some other source having set one.
      getDataDescFinder().getStatus().clear();
      super.loadValueObject(dataDesc);
   }
   
   
   ///////////////////////////////////////////
   /**
    * Sets the ValueObject... sets up Altitude here as well...
    * @see edu.lorvalix.rap.jade.model.DataLayer#setValueObject(edu.lorvalix.rap.jade.model.dataaccess.ValueObject)
    */
   public void setValueObject(ValueObject o)
   {
      // A null value object skips all altitude and coordinator handling and goes straight to the
      // superclass.
      if (null != o) {
         if (o instanceof NDimVO) {
            NDimVO ndimVO = (NDimVO)o;
            // The altitude dimension is looked up by the ALTITUDE category name; if none is found,
            // no model space coordinator is built, and the value object is still stored.
            Dimension altDim = ndimVO.getDimension(UnitCategory.ALTITUDE.getName());
            if (null != altDim) {
               // Any failure while handling altitude units is logged as severe and does not stop
               // the value object from being stored.
               try {
                  Unit origAltUnits = getAltitudeUnits();
                  double altitude = ndimVO.getMinAxisValue(altDim);
                  setCurrentAltitude(altitude, altDim.getUnit());
                  convertAltitudeUnits(origAltUnits);
               } catch(Exception exc) {
                  _log.severe(
                     "SimpleTimeHeightDataLayer.setValueObject: could not convert altitude to appropriate units: "
                      + exc);
               }
               if (null != o) {
                  // The coordinator is set before the superclass stores the value object, so it is
                  // already in place when the new value object is stored.
                  ModelSpaceCoordinator msc = createTimeHeightMSC((NDimVO)o);
                  setModelSpaceCoordinator(msc);
               }
            }
         }
         else {
            // A value object that is not an NDimVO throws before super.setValueObject runs, so the
            // previous value object stays in place.
            throw new RuntimeException(
               "SimpleTimeHeightDataLayer.setValueObject: received a " 
               + o.getClass().getName()
               + "; expected a NDimVO.");
         }
      }
      super.setValueObject(o);
   }



   
   ///////////////////////////////////////////
   /**
    * Builds a ModelSpaceCoordinator whose model space spans the time axis (x)
    * and altitude axis (y) of the given data, padded by half a cell on each side.
    */
   public static ModelSpaceCoordinator createTimeHeightMSC(NDimVO ndimVO) {
      ModelSpaceCoordinator msc = new ModelSpaceCoordinator();
      // Altitude axes are recognised by whether their unit type is in the ALTITUDE category's
      // types.
      List altTypes = Arrays.asList(UnitCategory.ALTITUDE.getTypes());
      
      NDimDataSet dataSet = ndimVO.getDataSet();
      Dimension[] axes = dataSet.getAxes();
      Dimension timeAxis = null;
      Dimension altitudeAxis = null;
      //start looping through all the dimensions
      Unit secondsUnit = new Unit(AtomicUnit.SECOND);
      // An axis counts as the time axis when its unit is of the same type as seconds. Because the
      // tests use else-if, one axis can never fill both roles, and the loop stops once both axes
      // have been found.
      for (int y = 0; y < axes.length; y++)
      {
         Dimension axe = axes[y];
         if(axe.getUnit().equalTypes(secondsUnit)){
            timeAxis = axe;
         } else if (altTypes.contains(axe.getUnit().getUnitType())) {
            altitudeAxis = axe;
         }
         if (null != timeAxis && null != altitudeAxis) {
            break;
         }
      }
      
      if (null == timeAxis) {
         _log.severe("No time axis found in data, for TimeHeightRenderer.render(). ");
      }
      if (null == altitudeAxis) {
         _log.severe("No altitude axis found in data, for TimeHeightRenderer.render(). ");
      }
      // The cell sizes below read indexes 0 and 1 of each axis and the last two altitude entries,
      // so each axis needs at least two values.
      int numX = timeAxis.getSize();
      // TODO: THE FOLLOWING code assumes interval spacing is regular
      
      double timeValue1 = dataSet.getAxisValueDouble(timeAxis, 0);
      double timeValue2 = dataSet.getAxisValueDouble(timeAxis, 1);
      // Cell widths come only from the first two time values and the first and last pair of
      // altitude values.
      double halfXAxisCellWidth = (timeValue2 - timeValue1) / 2.0;
      
      double altValue1 = dataSet.getAxisValueDouble(altitudeAxis, 0);
      double altValue2 = dataSet.getAxisValueDouble(altitudeAxis, 1);
      double firstCellHeightHalf = (altValue2 - altValue1) / 2.0;
      
      double altValueN = dataSet.getAxisValueDouble(altitudeAxis, altitudeAxis.getSize()-1);
      double altValueNMinusOne = dataSet.getAxisValueDouble(altitudeAxis, altitudeAxis.getSize()-2);
      double lastCellHeightHalf = (altValueN - altValueNMinusOne) / 2.0;
      
      Space modelSpace = new Space();
      modelSpace.setType(SpaceType.MODEL);

      // Example: times 0, 60, ..., 540 (10 values) give a half-width of 30, so originX = -30 and
      // xExtent = 10 * 60 = 600.
      double originX=timeValue1 - halfXAxisCellWidth; 
      // Example: altitudes 100, 200, ..., 1000 give half-heights of 50 at both ends, so originY =
      // 50 and yExtent = 1000 - 100 + 50 + 50 = 1000.
      double originY=dataSet.getAxisValueDouble(altitudeAxis, 0) - firstCellHeightHalf;
      
      modelSpace.setOrigin(new java.awt.geom.Point2D.Double(originX,originY));

      // For the time axis, the number of cells times one cell width equals the span from the first
      // value to the last value plus one full cell.
      double xExtent = (double)numX * (halfXAxisCellWidth * 2.0);
      modelSpace.setXExtent(xExtent);
      
      double yExtent = (dataSet.getAxisValueDouble(altitudeAxis, altitudeAxis.getSize()-1) -
                        dataSet.getAxisValueDouble(altitudeAxis, 0) +
                        lastCellHeightHalf + firstCellHeightHalf);
      modelSpace.setYExtent(yExtent);
      
      Space worldSpace = new Space();
      worldSpace.setType(SpaceType.WORLD);
      // The world space is a unit square, so the model space is mapped onto 1 by 1.
      worldSpace.setYExtent(1.0);
      worldSpace.setXExtent(1.0);

      // The same modelSpace object is registered for both MODEL and GRID, so a later change to one
      // also changes the other.
      msc.setSpace(worldSpace, SpaceType.WORLD);
      msc.setSpace(modelSpace, SpaceType.MODEL);
      // the model space also serves as the grid space
      msc.setSpace(modelSpace, SpaceType.GRID);
    
      return msc;
   }
   
   /*****************************************************************************************
                    XML UTILITY METHOD IMPLEMENTATION SECTION
    */

   /**
    * Implements <code>XMLObjectConverter</code>.
    */
   public void resolveXMLObjectRefs(Element element, Map bucket) throws Exception
   {
      // The superclass goes first so that this layer's JAM id is in place for the unit manager
      // lookup below.
      super.resolveXMLObjectRefs(element, bucket);

      Element altitudeElmt = element.getChild(ALTITUDE_ELEMENT);
      if (null != altitudeElmt) {
         // Once the Altitude element is present, all three attributes are read without null
         // checks. The range and units are set together through setAltitudeRange, which reloads
         // the data.
         double altMin = altitudeElmt.getAttribute(ALTITUDE_MIN_ATTRIB).getDoubleValue();
         double altMax = altitudeElmt.getAttribute(ALTITUDE_MAX_ATTRIB).getDoubleValue();
         String altUnitSymbol = altitudeElmt.getAttribute(ALTITUDE_UNIT_ATTRIB).getValue();
         UnitManager unitMgr = 
            JAMLocator.getJAMLocator().getJAM(getJAMId()).getUnitManager();
         // The unit symbol is resolved through the unit manager of this layer's JAM, e.g. the
         // symbol toXML wrote from getAltitudeUnits().getSymbol().
         Unit altUnits = unitMgr.getUnit(altUnitSymbol);
         setAltitudeRange(
            new DoubleRange(altMin, altMax),
            altUnits);
      }
      
      // The time range and location are assigned straight to their fields, not through their
      // setters, so restoring them does not trigger a reload. If a reference is missing, the
      // current value is kept.
      JadeTimeRange timeRange =
         (JadeTimeRange) ReferencedObjectUtils.resolveReferencedObject(
            element,
            "JadeTimeRange",
            bucket);
      if (null != timeRange) {
         _timeRange = timeRange;
      }
      NamedLocation location =
         (NamedLocation) ReferencedObjectUtils.resolveReferencedObject(
            element,
            "NamedLocation",
            bucket);
      if (null != location) {
         _location = location;
      }
   }

   public Element toXML(Map bucket) {
      Element element = super.toXML( bucket );
      // If the superclass produces no element, nothing is added and null is returned.
      if ( null == element ) { return null; }
			Element altitudeElmt = new Element( ALTITUDE_ELEMENT );
			altitudeElmt.setAttribute( ALTITUDE_MIN_ATTRIB, Double.toString( getMinMaxAltitude()[ 0 ] ) );
			altitudeElmt.setAttribute( ALTITUDE_MAX_ATTRIB, Double.toString( getMinMaxAltitude()[ 1 ] ) );
			altitudeElmt.setAttribute( ALTITUDE_UNIT_ATTRIB, getAltitudeUnits().getSymbol() );
			element.addContent( altitudeElmt );
			if ( null != getTimeRange() ) {
				// The time range is written as a new JadeTimeRange built from the current one,
				// under the same "JadeTimeRange" name that resolveXMLObjectRefs looks up.
				JadeTimeRange timeRangeCopy = new JadeTimeRange( getTimeRange() );
				JadeXMLUtils.setAttributeOrContent( element, timeRangeCopy, "JadeTimeRange", getJAMId() );
			}
			if (null != getLocation()) {
				JadeXMLUtils.setAttributeOrContent( element, getLocation(), "NamedLocation", getJAMId() );
			}		
			return element;	   
   }
	/* (non-Javadoc)
	 * @see edu.lorvalix.rap.jade.model.DataLayerListener#availDataDescsChanged(edu.lorvalix.rap.jade.model.DataLayerEvent)
	 */
	public void availDataDescsChanged(DataLayerEvent e) {
		// Events from any layer other than the current parent make this layer remove itself from
		// that layer's listeners. This is how a listener left on a former parent gets cleaned up.
		if (e.getSource() != _parentLayer) {
			((DataLayer)e.getSource()).removeDataLayerListener( this );
			return;
		}
		// Revalidation failures are logged, not passed on to the layer that fired the event.
		try {
			revalidateValueObject();
		} catch( Exception exc ) {
			LoggerUtils.logStackTrace(_log, exc);
		}
	}
	/* (non-Javadoc)
	 * @see edu.lorvalix.rap.jade.model.DataLayerListener#currentDataDescChanged(edu.lorvalix.rap.jade.model.DataLayerEvent)
	 */
	public void currentDataDescChanged(DataLayerEvent e) {
		
		// Same source check as availDataDescsChanged: only the current parent's events lead to
		// revalidation.
		if (e.getSource() != _parentLayer) {
			((DataLayer)e.getSource()).removeDataLayerListener( this );
			return;
		}
		// Revalidation failures are logged, not passed on to the layer that fired the event.
		try {
			revalidateValueObject();
		} catch( Exception exc ) {
			LoggerUtils.logStackTrace(_log, exc);
		}
		
	}
	/* (non-Javadoc)
	 * @see edu.lorvalix.rap.jade.model.DataLayerListener#statusChanged(edu.lorvalix.rap.jade.model.DataLayerEvent)
	 */
	public void statusChanged(DataLayerEvent e) {
	}

	/* (non-Javadoc)
	 * @see edu.lorvalix.rap.jade.model.DataLayerListener#dataLayerVisibilityChanged(edu.lorvalix.rap.jade.model.DataLayerEvent)
	 */
	public void dataLayerVisibilityChanged(DataLayerEvent event) {		
	}

	/* (non-Javadoc)
	 * @see edu.lorvalix.rap.jade.model.DataLayerListener#dataChanged(edu.lorvalix.rap.jade.model.DataLayerEvent)
	 */
	public void dataChanged(DataLayerEvent event) {
		// For data changes, this only unhooks from layers that are not the current parent; events
		// from the parent itself do nothing here.
		if (event.getSource() != _parentLayer) {
			((DataLayer)event.getSource()).removeDataLayerListener( this );
		}
	}
}
