package edu.lorvalix.rap.jade.controller;

import edu.lorvalix.rap.jade.appcore.JAMLocator;
import edu.lorvalix.rap.jade.appcore.JadeXMLUtils;
import edu.lorvalix.rap.jade.controller.visitor.ChangeAltitudeIntervalVisitor;
import edu.lorvalix.rap.jade.controller.visitor.ChangeAltitudeVisitor;
import edu.lorvalix.rap.jade.controller.visitor.Visitor;
import edu.lorvalix.rap.util.dataWrapper.DoubleRange;
import edu.lorvalix.rap.util.log.RapLogLevel;
import edu.lorvalix.rap.util.transfer.CopySettings;
import edu.lorvalix.rap.util.unit.AtomicUnit;
import edu.lorvalix.rap.util.unit.ConversionException;
import edu.lorvalix.rap.util.unit.Unit;
import edu.lorvalix.rap.util.unit.UnitCategory;
import edu.lorvalix.rap.util.unit.UnitConverter;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import org.jdom.Attribute;
import org.jdom.Element;

/**
 * Data controller class for altitude settings.
 * See AltitudeControllerImpl and dependent classes
 * for more explanation of how altitude Controllers work.
 * 
 * This class controls an altitude value range and may slave to another
 * AltitudeControllerDefaultImpl to set/change its range.
 *
 */
public class AltitudeControllerDefaultImpl
									extends AltitudeControllerImpl
{
	private static final Logger _log =
		Logger.getLogger(AltitudeControllerDefaultImpl.class.getName());
	private static final String ALT_CONTROL_SPEC_ELEMENT = "AltControlSpec";
	private static final String SPECS_ELEMENT = "Specs";
	
	/**
	 * The singular DoubleRange for the current altitude range on this Controller.
	 */
	private AltControlSpec _currentSpec =
	 			new AltControlSpec(Unit.FEET_UNIT,
	 							new DoubleRange(4000.0d, 4000.0d));
	/**
	 * The Slave control specs that are used only when this Controller is a slave.
	 */
	private AltControlSpec _slaveAltSpec =
						(AltControlSpec)_currentSpec.clone();
	
	
	public AltitudeControllerDefaultImpl()
	{
		super();
		setVisitor(new ChangeAltitudeVisitor());
		setChangeMinMaxAltitudeVisitor(new ChangeAltitudeIntervalVisitor());
	}
	
	public AltitudeControllerDefaultImpl(Unit units)
	{
		// Runs the no-argument constructor first, so both visitors exist before setUnits triggers
		// visits.
		this();
		setUnits(units);
	}
	
	
	public AltitudeControllerDefaultImpl(AltitudeControllerDefaultImpl orig)
	{
		// Not super(orig): it re-applies the range before the specs exist. The defaults come first.
		this();
		setVisitTargets(orig.isVisitTargets());
		// New specs are created in this controller, so their inner-class operations use this
		// instance.
		_currentSpec = new AltControlSpec(orig._currentSpec);
		_slaveAltSpec = new AltControlSpec(orig._slaveAltSpec);
		setSnapping(orig.isSnapping());
		_unitMgr = orig._unitMgr;
	}
	

	/**
	 * Return the altitude interval for the current Units.
	 */
	public double getInterval()
	{
		return _currentSpec.getInterval();
	}

	/**
	 * Returns this object's XML Element version.
	 */
	@Override
	public Element toXML(Map bucket)
	{
		Element element = super.toXML(bucket);
		if (null == element)
			return null;
		element.setAttribute("currentMin",
					Double.toString(getCurrentAltitudeRange().getStart()));
		element.setAttribute("currentMax",
					Double.toString(getCurrentAltitudeRange().getEnd()));
		// The per-unit Specs are written alongside the currentMin and currentMax attributes.
		// resolveXMLObjectRefs reads both.
		element.addContent(_currentSpec.toXML());
		return element;
	}
	


	/**
	* Class structure-specific method to make a Visitor.
	* The ChangeAltitudeVisitor made by the superclass gets the
	* current altitude range and units of this Controller.
	*/
	protected Visitor makeVisitor()
	{
		ChangeAltitudeVisitor visitor = (ChangeAltitudeVisitor)super.makeVisitor();
		if (visitor == null)
			return null;
		// The visitor receives the spec's current range object itself.
		visitor.setAltitudeRange(_currentSpec.getCurrentRange());
		visitor.setUnits(_currentSpec.getUnits());
		return visitor;
	}
	
	/**
	 * Override this method to resolve the Units for this object and
	 * then the minMax and current altitude ranges.
	 */
	public void resolveXMLObjectRefs(Element element, Map bucket)
				throws Exception
	{
		super.resolveXMLObjectRefs(element, bucket);
		Unit xmlUnit = getUnits();
		if (null != xmlUnit)
		{
			double curMin = 0.0;
			double curMax = 0.0;
			// Use the stored current range if the Element has one; the
			// min/max ranges come from the AltControlSpec data below.
			Attribute minAtt = element.getAttribute("currentMin");
			if (null != minAtt)
			{
		        // toXML writes currentMin and currentMax together, so once currentMin is present
		        // currentMax is required.
		        Attribute maxAtt = JadeXMLUtils.getReqdAttribute(
													element, "currentMax");
				curMin = minAtt.getDoubleValue();
				curMax = maxAtt.getDoubleValue();
			}
			else // okay, use the last currentRange in the last currentUnits
			{
				// Without a saved current range, the previous range is carried over, converted
				// from the old units into the units read from XML.
				UnitConverter converter = UnitConverter.createConverter(
							_currentSpec.getUnits(), xmlUnit);
				curMin = converter.convert(_currentSpec.getCurrentRange().getStart());
				curMax = converter.convert(_currentSpec.getCurrentRange().getEnd());
			}
			// The new spec starts from the built-in per-unit defaults. Saved Specs below override
			// them per unit.
			_currentSpec = new AltControlSpec(xmlUnit, new DoubleRange(curMin, curMax));
			// for the newly constructed AltControlSpec, there may be a
			// saved object init'd as well. Try to get it -
			Element altControlSpecElmt =
						element.getChild(ALT_CONTROL_SPEC_ELEMENT);
			if (null != altControlSpecElmt)
				_currentSpec.resolveFromXML(altControlSpecElmt);
			// The min/max range is set before the current range, so the scale and intervals used
			// for checks and snapping are ready.
			setMinMaxRange(_currentSpec.getMinMaxRange());
			reapplyCurrentAltitudeRange();
		}
	}
	
	/**
	 * Re-applies the stored current range through the narrowest min/max range and the spec,
	 * then visits targets and notifies listeners.
	 */
	private void reapplyCurrentAltitudeRange()
	{
		DoubleRange range = new DoubleRange(_currentSpec.getCurrentRange().getStart(),
											_currentSpec.getCurrentRange().getEnd());
		DoubleRange narrowestMinMaxRange = getNarrowestMinMaxRange();
		if(!isWithinRange(range.getStart(),narrowestMinMaxRange.getStart(),narrowestMinMaxRange.getEnd()))
			range.setStart(narrowestMinMaxRange.getStart());
		if(!isWithinRange(range.getEnd(),narrowestMinMaxRange.getStart(),narrowestMinMaxRange.getEnd()))
			range.setEnd(narrowestMinMaxRange.getEnd());
		_currentSpec.setCurrentRange(range);
		visitTargets();
		this.fireCurrentAltitudeChangedEvent(new ControllerEvent(this));
	}
	
	/**
	* Adds this controller as a slave to a master controller.  This should only be allowed when
	* the two controllers are of the same class (type) so as to assure compatiable functionality.
	* @param master The master ControllerIF to slave to. Must be of same class as this Controller.
	* @throws IllegalArgumentException If the 'master' class and this Controller differ in class.
	*/
	public void setMaster(ControllerIF master)
	{
		// Rejects any other master class, so syncWithMaster can read the master's spec directly.
		if (!(master instanceof AltitudeControllerDefaultImpl))
			throw new IllegalArgumentException("Can only sync with master Controllers " +
											   "that are AltitudeControllerDefaultImpls");
		super.setMaster(master);
	}
	
	
	
	/**
	 * Set the minimum/maximum altitude range for this controller.
	 * @param range  The new range for the controller.
	 */
	public void setMinMaxRange(DoubleRange range)
	{
		if (range == null)
			throw new NullPointerException("Cannot set a null range on AltitudeControllerDefaultImpl.setMinMaxRange()");
		_currentSpec.setMinMaxRange(range);
		visitWithChangeAltitudeIntervalVisitor();
		// Only the interval visitors and the intervals event are triggered. The current range is
		// not re-checked against the new scale.
		this.fireAltitudeIntervalsChangedEvent(new ControllerEvent(this));
	}
	
	/**
	 * Get the current UI-specified altitude range.
	 * @return The current altitude range on the control.
	 */
	public DoubleRange getCurrentAltitudeRange()
	{
		return _currentSpec.getCurrentRange();
	}
	
	/**
	 * Get the interval array for class users to set their data interval data structures.
	 * @return The double[] of intervals on the scale.
	 */
	public double[] getIntervals()
	{
		return _currentSpec.getIntervals();
	}
	
	
	/**
	 * Get the fixed maximum/minimum altitudes on the control.
	 * @return The fixed range of values on the control.
	 */
	public DoubleRange getMinMaxAltitudeRange()
	{
		return _currentSpec.getMinMaxRange();
	}
	
	
	public Unit getUnits()
	{
		return _currentSpec.getUnits();
	}
	
	/**
	 * Syncs this controller to its master controller.  The visitors will then be applied to the
	 * slave target nodes.
	 */
	public void syncWithMaster()
	{
		AltitudeController master = (AltitudeController)this.getMaster();
		if (null == master) {
			return;
		} else if (master instanceof AltitudeControllerDefaultImpl) 
		{
			AltitudeControllerDefaultImpl altMaster = (AltitudeControllerDefaultImpl)master;
			
			// The slave now holds the master's AltControlSpec object itself, not a copy, so later
			// range or unit changes through either controller show in both. Because AltControlSpec
			// is an inner class, snapping checks and unit-manager lookups inside the shared spec
			// use the master, the instance that created it.
			_currentSpec = altMaster._currentSpec;

			// Snapping follows the master.
			if (this.isSnapping() != master.isSnapping())
				this.setSnapping(master.isSnapping());
										
			// Targets are updated before listeners are told, with the current range before the
			// intervals.
			visitTargets();
			this.fireCurrentAltitudeChangedEvent(new ControllerEvent(this));
			visitWithChangeAltitudeIntervalVisitor();
			this.fireAltitudeIntervalsChangedEvent(new ControllerEvent(this));
			
		} else {
			// Reached only if the master was set without going through this class's setMaster.
			throw new IllegalStateException("Master is not of same type, cannot sync");
		}
	}
	
	/**
	 * Creates and returns the ChangeAltitudeIntervalVisitor that change target altitude-based objects
	 * when minimum and maximum altitude controller settings change.
	 * @return The new ChangeAltitudeIntervalVisitor.  This can be safely cast to this controller's
	 *         matching altitude-based visitor class.
	 */
	protected ChangeAltitudeIntervalVisitor makeChangeAltitudeIntervalVisitor()
	{
		// Returns null rather than failing when no interval visitor prototype has been set. The
		// no-argument constructor always sets one.
		if (_minMaxVisitorConstructor == null) {
			_log.log(RapLogLevel.DVLPR_WARNING, 
			"Cannot make the ChangeAltitudeIntervalVisitor in " +
			"AltitudeControllerDefaultImpl.makeChangeAltitudeIntervalVisitor() because "+
			"setChangeMinMaxAltitudeVisitor() has not been called.");
			return null;
		}
		ChangeAltitudeIntervalVisitor visitor =
							(ChangeAltitudeIntervalVisitor)makeVisitor(_minMaxVisitorConstructor);
		if (null == visitor)
			return null;
		visitor.setIntervals(_currentSpec.getIntervals());
		visitor.setUnits(_currentSpec.getUnits());
		return visitor;
	}
	
	
	/**
	 * Set the current altitude on the control.  Start or end values outside the
	 * narrowest min/max range are moved onto that range's bounds.
	 * @param range  The new current range on the control.
	 */
	public void setCurrentAltitudeRange(DoubleRange range)
	{
		if (range == null)
			throw new NullPointerException("Cannot set a null range on AltitudeControllerDefaultImpl.setCurrentAltitudeRange()");
		DoubleRange narrowestMinMaxRange = getNarrowestMinMaxRange();
		// The caller's range object is modified in place. Each end outside the narrowest min/max
		// range is moved to that range's start or end.
		if(!isWithinRange(range.getStart(),narrowestMinMaxRange.getStart(),narrowestMinMaxRange.getEnd()))
			range.setStart(narrowestMinMaxRange.getStart());

		if(!isWithinRange(range.getEnd(),narrowestMinMaxRange.getStart(),narrowestMinMaxRange.getEnd()))
			range.setEnd(narrowestMinMaxRange.getEnd());

		// Targets are visited and listeners notified only when the range differs. The stored range
		// may still differ from range, because setCurrentRange can snap or shift it.
		if (!range.equals(_currentSpec.getCurrentRange()))
		{
			_currentSpec.setCurrentRange(range);
			visitTargets();
			this.fireCurrentAltitudeChangedEvent(new ControllerEvent(this));
		}
	}
	
	/**
	 * Set the current altitude display units on the controller.
	 * @param newUnit The new units for the control.
	 */
	public void setUnits(Unit newUnit)
	{
		// The current range is given in the present units. The two-argument form converts it.
		setUnits(newUnit, _currentSpec.getCurrentRange());
	}
	
	/**
	 * Logs an error and does nothing if the submitted Unit is not a valid altitude unit.
	 */
	public void setUnits(Unit newUnit, DoubleRange currentAltRange)
	{
		// Units outside the altitude category are rejected with a log entry, and state is left
		// unchanged.
		List altTypes = Arrays.asList(UnitCategory.ALTITUDE.getTypes());
		if (!(altTypes.contains(newUnit.getUnitType())))
		{
			_log.severe("AltitudeControllerDefaultImpl.setUnits() failed - "
				+"submitted Unit is not an altitude Unit: "+newUnit);
			return;
		}
		try {
			// convert the old unit alt range to the new unit
			// values and use that:
			UnitConverter converter =
				UnitConverter.createConverter(_currentSpec.getUnits(), newUnit);
			double altInNewUnitsStart = converter.convert(currentAltRange.getStart());
			double altInNewUnitsEnd = converter.convert(currentAltRange.getEnd());
			DoubleRange newCurrentRange = new DoubleRange(altInNewUnitsStart,
														  altInNewUnitsEnd);
			// convertTo picks the new unit's scale and intervals. The converted range is stored
			// next, so it is checked and shifted against that new scale. Example: 4000 ft becomes
			// 1219.2 m, which lies within 0-17000 m.
			_currentSpec.convertTo(newUnit);
			_currentSpec.setCurrentRange(newCurrentRange);
			// Re-applied through the controller methods so interval visitors and events fire, with
			// the scale in place before the current range is set.
			setMinMaxRange(_currentSpec.getMinMaxRange());
			reapplyCurrentAltitudeRange();
		}
		catch (ConversionException ce)
		{
			_log.severe("AltitudeControllerDefaultImpl.setUnits - "
					+"could not convert to new Units: "+ce);
		}
	}
	
	
	/**
	 * Switch this controller into or out of being a slave to another controller.
	 */
	public void setIsSlave(boolean isSlave)
	{
		
		if(!setIsSlaveNoop(isSlave))
			return;
		if (isSlave())
		{
			// Snapshot taken before syncing replaces _currentSpec, so leaving slave mode can
			// restore this controller's own settings.
			_slaveAltSpec = (AltControlSpec)_currentSpec.clone();
			syncWithMaster();
		}
		else
		{
			// Restores a clone rather than _slaveAltSpec itself, so the snapshot stays unchanged
			// if the controller becomes a slave again.
			_currentSpec = (AltControlSpec)_slaveAltSpec.clone();
			visitTargets();
			this.fireCurrentAltitudeChangedEvent(new ControllerEvent(this));
			visitWithChangeAltitudeIntervalVisitor();
			this.fireAltitudeIntervalsChangedEvent(new ControllerEvent(this));
		}
	}

	public Object copy(CopySettings settings)
				throws Exception
	{
		return new AltitudeControllerDefaultImpl(this);
	}

	public boolean isCopyable()
	{
	    return true;
	}
	
		
	// Inner class that holds all the state for controlling this Altitude Controller.
	// A Collection of these objects are checked against the currently set Unit for
	// this Controller and all its settings (alt range and interval spacing) are used.
	//
	// The default interval for meters is 1000 and the whole range
	// is set to zero to 17,000 m.
	private class AltControlSpec
	{
	    private Double FEET_INTERVAL = new Double(2000.0);    // ft
	    private Double METERS_INTERVAL = new Double(1000.0);  // meters   
	    private Double MILLIBARS_INTERVAL = new Double(50.0d); // millibars
	    
	    private Double FLIGHT_LEVEL_INTERVAL = new Double(20.0d); // FL20
	    
	    private DoubleRange FEET_RANGE       = new DoubleRange(0.0d, 57000.0d);   // feet
	    private DoubleRange METERS_RANGE     = new DoubleRange(0.0d, 17000.0d);    // m
	    /**
	     * The millibars scale runs from 1000 down to 50, so start is greater than end and its
	     * duration is negative. setCurrentRange and isWithinRange accept either direction.
	     */
	    private DoubleRange MILLIBARS_RANGE  = new DoubleRange(1000.0d, 50.0d); // millibars
	    
	    /**
	     * Flight levels count hundreds of feet: FL570 is 57,000 ft, matching FEET_RANGE, and the
	     * FL20 interval matches the 2000 ft interval.
	     */
	    private DoubleRange FLIGHT_LEVEL_RANGE = new DoubleRange(0.0d, 570.0d);  // FL0 - FL570
	    
	    private Map _altUnitToInterval = new HashMap();
	    private Map _altUnitToRange = new HashMap();
		private Unit _units;
		private DoubleRange _minMaxRange;
		private DoubleRange _currentRange;
		private double[] _intervals = null;
				
		
		public AltControlSpec(Unit units, DoubleRange currentRange)
		{
			// add the defaults for all known altitude units:
			defineDefaultSettings();
			_currentRange = currentRange;
			// pick the range and intervals for the given units:
			convertTo(units);
		}
		
		public AltControlSpec(AltControlSpec other)
		{
			// The per-unit range and interval maps are shared by reference with the source spec,
			// so a put through either spec is seen by both. Only the ranges, intervals and units
			// are copied.
			_altUnitToInterval = other._altUnitToInterval;
			_altUnitToRange = other._altUnitToRange;
		    _minMaxRange = new DoubleRange(other.getMinMaxRange().getStart(),
		    							   other.getMinMaxRange().getEnd());
		    _currentRange = new DoubleRange(other.getCurrentRange().getStart(),
		    								other.getCurrentRange().getEnd());
			_intervals = other._intervals.clone();
			_units = (Unit)other.getUnits().clone();
		}
		
		
		/**
		 * Switch to the given units, picking the min/max range
		 * stored for them and recalculating the intervals.
		 */
		public void convertTo(Unit newUnits)
		{
			// Units are set first because chooseMinMaxRange and getInterval read them. The current
			// range is not converted here.
			setUnits(newUnits);
			_minMaxRange = chooseMinMaxRange(getUnits());
			_intervals = calcIntervals(getInterval(), _minMaxRange); 
		}

		/**
		 * Initialize the internal maps to the default settings for each altitude unit.
		 */
		public void defineDefaultSettings()
		{
			_altUnitToRange.put(Unit.FEET_UNIT.getSymbol(), FEET_RANGE);
			_altUnitToRange.put(AtomicUnit.METER.getSymbol(), METERS_RANGE);
			_altUnitToRange.put(Unit.MILLIBARS_UNIT.getSymbol(), MILLIBARS_RANGE);
			_altUnitToRange.put(Unit.FLIGHT_LEVEL_UNIT.getSymbol(), FLIGHT_LEVEL_RANGE);
			_altUnitToInterval.put(Unit.FEET_UNIT.getSymbol(), FEET_INTERVAL);
			_altUnitToInterval.put(AtomicUnit.METER.getSymbol(), METERS_INTERVAL);
			_altUnitToInterval.put(Unit.MILLIBARS_UNIT.getSymbol(), MILLIBARS_INTERVAL);
			_altUnitToInterval.put(Unit.FLIGHT_LEVEL_UNIT.getSymbol(), FLIGHT_LEVEL_INTERVAL);
		}
		
		/**
		 * Specialized method on AltControlSpec - define the range and interval maps
		 * for all altitude units from a min/max range and interval given in one unit.
		 */
		
		public void defineDefaultSettings(Unit units, DoubleRange minMaxRangeInUnits,
										  double altInterval)
		{
			try {
				Unit metersUnit = new Unit(AtomicUnit.METER);
				UnitConverter feetConverter = UnitConverter.createConverter(units, Unit.FEET_UNIT);
				UnitConverter metersConverter = UnitConverter.createConverter(units, metersUnit);
				UnitConverter millibarsConverter = UnitConverter.createConverter(units, Unit.MILLIBARS_UNIT);
				UnitConverter fltlevelConverter = UnitConverter.createConverter(units, Unit.FLIGHT_LEVEL_UNIT);
				
				double origMin = minMaxRangeInUnits.getStart();
				double origMax = minMaxRangeInUnits.getEnd();
				
				// put in defaults for all units, of course, the most significant matches the
				// given units passed in:
				DoubleRange feetRange = new DoubleRange(feetConverter.convert(origMin),feetConverter.convert(origMax));
				DoubleRange metersRange = new DoubleRange(metersConverter.convert(origMin), metersConverter.convert(origMax));
				DoubleRange millibarsRange = new DoubleRange(millibarsConverter.convert(origMin),
													millibarsConverter.convert(origMax));
				DoubleRange fltlevelRange = new DoubleRange(fltlevelConverter.convert(origMin),
												fltlevelConverter.convert(origMax));
				_altUnitToRange.put(Unit.FEET_UNIT.getSymbol(), feetRange);
				_altUnitToRange.put(AtomicUnit.METER.getSymbol(), metersRange);
				_altUnitToRange.put(Unit.MILLIBARS_UNIT.getSymbol(), millibarsRange);
				_altUnitToRange.put(Unit.FLIGHT_LEVEL_UNIT.getSymbol(), fltlevelRange);
				// have to come up with number of intervals based on the initial unit convention,
				// then create intervals (in different units) based on the number of intervals:
				double numIntervals = 1.0d;
				if (units.equals(Unit.FEET_UNIT))
					numIntervals = Math.round(feetRange.getDuration()/altInterval);
				else if (units.equals(metersUnit))
					numIntervals = Math.round(metersRange.getDuration()/altInterval);
				else if (units.equals(Unit.MILLIBARS_UNIT))
					numIntervals = Math.abs(Math.round(millibarsRange.getDuration()/altInterval));
				else if (units.equals(Unit.FLIGHT_LEVEL_UNIT))
					numIntervals = Math.abs(Math.round(fltlevelRange.getDuration()/altInterval));
				
				double feetInterval = Math.abs(Math.round(feetRange.getDuration()/numIntervals));
				double metersInterval = Math.round(metersRange.getDuration()/numIntervals);
				double millibarsInterval = Math.round(millibarsRange.getDuration()/numIntervals);
				double fltlevelInterval = Math.round(fltlevelRange.getDuration()/numIntervals);
				
				_altUnitToInterval.put(Unit.FEET_UNIT.getSymbol(), new Double(feetInterval));
				_altUnitToInterval.put(AtomicUnit.METER.getSymbol(), new Double(metersInterval));
				_altUnitToInterval.put(Unit.MILLIBARS_UNIT.getSymbol(), new Double(millibarsInterval));
				_altUnitToInterval.put(Unit.FLIGHT_LEVEL_UNIT.getSymbol(), new Double(fltlevelInterval));
			}
			catch (ConversionException ce)
			{
				_log.warning("AltitudeControllerDefaultImpl.AltControlSpec."+
								"defineDefaultSettings(Unit, DoubleRange, double) failed: "+ce);
			}
		}

		public Unit getUnits()
		{
			return _units;
		}
		
		public DoubleRange getMinMaxRange()
		{
			return _minMaxRange;
		}

		public DoubleRange getCurrentRange()
		{
			return _currentRange;
		}
		
		public double getInterval()
		{
			// A unit with no stored interval falls back to the feet interval.
			Double interval = (Double)_altUnitToInterval.get(getUnits().getSymbol());
			return (null != interval ? interval.doubleValue()
						: FEET_INTERVAL.doubleValue());
		}
		
		public double[] getIntervals()
		{
			return _intervals;
		}

		public Object clone()
		{
			return new AltControlSpec(this);
		}
		
		private DoubleRange chooseMinMaxRange(Unit newUnits)
		{
			DoubleRange minMaxRange = (DoubleRange)
						_altUnitToRange.get(newUnits.getSymbol());
			// A unit with no stored range falls back to the feet scale.
			return (null != minMaxRange ? minMaxRange : FEET_RANGE);		
		}
		
		
		/**
		 * Set the units of this spec. Ranges and intervals are not changed here;
		 * use convertTo() for that.
		 * @param units The new units to apply to the altitude axis.
		 */
		public void setUnits(Unit units)
		{
			_units = units;
		}
		
		/**
			* Forcibly sets the minimum and maximum range of the limits on the scale of the control.
			* This does not cause the current thumb positions to change, nor is it guaranteed to keep the current thumb positions within the new range.
			* Intervals along the scale are automatically set.
			* @param range The new range.
			*
			*/
		public void setMinMaxRange(DoubleRange range)
		{
			// The current range is not moved onto the new scale here.
			_minMaxRange = range;
			// build an array of values for intervals from the interval
			// of the current units:
			_intervals = calcIntervals(getInterval(), _minMaxRange);
		}
		
		
		/**
			 * Sets the current thumb positions in the user interface.
			 * A range that falls outside the scale is shifted back onto it.
			 * @param curRange The new current range.
			 */
			public void setCurrentRange(DoubleRange curRange)
			{
				if (isWithinRange(curRange.getStart(), getMinMaxRange().getStart(), getMinMaxRange().getEnd()) &&
				    isWithinRange(curRange.getEnd(), getMinMaxRange().getStart(), getMinMaxRange().getEnd()))
				{
					// Both ends snap to the nearest interval values, which can pull them together.
					if (isSnapping())
					{
						double start = getSnapAltitude(curRange.getStart());
						double end = getSnapAltitude(curRange.getEnd());
					
						_currentRange = new DoubleRange(start, end);
					}
					else
					{
						_currentRange = curRange;
					}
				}
				else
				{
					// The altitude range to be set outside the range of the controller.  This is largely only possible when you change units causing the values to change dramatically enough that the current altitude range that has to be translated completely falls off the scale.
					// This can also happen if the caller blindly attempts to shift the range up by a fixed amount.  If that causes the range maximum to cross over the top of the scale, we have to force the range to shift back down to fit on the scale.
					int multiplier = getMinMaxRange().getDuration() >= 0.0d ? 1 : -1;
					
					double curRangeDuration = curRange.getDuration() * multiplier;
					double curBottom = multiplier == 1 ? curRange.getStart() : curRange.getEnd();
					double curTop = multiplier == 1 ? curRange.getEnd() : curRange.getStart();
					double minMaxBottom = multiplier == 1 ? getMinMaxRange().getStart() :
																						getMinMaxRange().getEnd();
					double minMaxTop = multiplier == 1 ? getMinMaxRange().getEnd() :
																				 getMinMaxRange().getStart();
					if (minMaxBottom > curBottom)
					{
						curBottom = minMaxBottom;
						curTop = curBottom + curRangeDuration;
					}
					else if (minMaxTop < curTop)
					{
						curTop = minMaxTop;
						curBottom = curTop - curRangeDuration;
					}
					
					double start = multiplier == 1 ? curBottom : curTop;
					double end = multiplier == 1 ? curTop : curBottom;
					_currentRange = new DoubleRange(start, end);
				}
			}
		
			/**
			 * Utility method snaps a vertical value to the nearest interval when the controller is snapping.
			 * @param proposedAltitude The proposed altitude to snap.
			 * @return The altitude that the proposed altitude should snap to.
			 */
			public double getSnapAltitude(double proposedAltitude)
			{
				double retRange = Double.NaN;
				
				if(!_isSnapping)
					return proposedAltitude;
				
				double altitude1 = Double.NaN;
				double altitude2 = Double.NaN;
	
				double[] altitudes = getIntervals();
	
				// Walks adjacent interval pairs, with the first pair being the first value twice,
				// and stops at the pair that brackets the value. Example: intervals 0, 2000, 4000,
				// 6000 and 4900 stops at 4000/6000 and snaps to 4000. A value outside every pair
				// is judged against the last two values. An empty array returns NaN.
				for (int i = 0; i < altitudes.length; i++)
				{
					altitude1 = altitudes[i];
				
					if (Double.isNaN(altitude2))
						altitude2 = altitude1;
					
					if (isWithinRange(proposedAltitude, altitude1, altitude2))
						break;
						
					altitude2 = altitude1;
				}
				
				// On a tie the later interval value, altitude1, wins.
				if (Math.abs(altitude1 - proposedAltitude) <= Math.abs(altitude2 - proposedAltitude))
					retRange = altitude1;
				else
					retRange = altitude2;
									
				return retRange;
			}
			
			
			/**
			* Helper method for finding out of the value falls within a range or not.
			* @param value The value to check.
			* @param rangeStart The first boundary of the range.
			* @param rangeEnd The second boundary of the range.
			* @return true is value is within the boundaries of the rangeStart and rangeEnd, regardless of which boundary is numerically higher.
			*/
			private boolean isWithinRange(double value, double rangeStart, double rangeEnd)
			{
			    // Inclusive at both ends and independent of which bound is larger. NaN is never
			    // within range.
			    return (value >= rangeStart && value <= rangeEnd) ||
			           (value <= rangeStart && value >= rangeEnd);
			}
	
		public void resolveFromXML(Element altControlSpecElmt)
				throws Exception
		{
			List specsElements = altControlSpecElmt.getChildren(SPECS_ELEMENT);
			Iterator i = specsElements.iterator();
			while (i.hasNext())
			{
				Element specsElmt = (Element)i.next();
				// set the current units and rebuild the ranges using them:
				Attribute currUnitsAttr = JadeXMLUtils.getReqdAttribute(specsElmt,
																	"currentUnits");
				String unitSymbol = currUnitsAttr.getValue();
				// The unit manager is looked up once from the owning controller and reused for
				// later entries.
				if (null == _unitMgr)
				{
					try
					{
						_unitMgr = JAMLocator.getJAMLocator().getJAM(getJAMId()).getUnitManager();
					}
					catch (Exception exc)
					{
						exc.printStackTrace();
						throw new RuntimeException(exc);
					}
				}
				Unit xmlUnit = _unitMgr.getUnit(unitSymbol);
				// paranoid check for stale Unit values - 
				if (null == xmlUnit)
				{
					_log.severe("AltControlSpec received an invalid unit symbol: "+
						unitSymbol+"; setting units to Meters.");
					// Only the unit changes here. The range and intervals stay as they were, and
					// this entry adds nothing to the maps.
					setUnits(new Unit(AtomicUnit.METER));
				}
				else
				{
					// store the min/max range given for this unit:
					Attribute minAltAttrib = JadeXMLUtils.getReqdAttribute(
															specsElmt, "minAltitude");
					Attribute maxAltAttrib = JadeXMLUtils.getReqdAttribute(
															specsElmt, "maxAltitude");
					DoubleRange minMaxRange = new DoubleRange(minAltAttrib.getDoubleValue(),
															  maxAltAttrib.getDoubleValue());
					_altUnitToRange.put(xmlUnit.getSymbol(), minMaxRange);
					// get interval as well, as the interval is tied to the current unit: 
					Attribute intervalAttrib = JadeXMLUtils.getReqdAttribute(
												specsElmt, "altInterval");
					_altUnitToInterval.put(xmlUnit.getSymbol(),
							new Double(intervalAttrib.getDoubleValue()));
				}
				// perform this check and the subsequent updates after each Spec - the last
				// Spec will be used, by default, to load the Controller's current GUI settings:
				if (null != xmlUnit && xmlUnit.equals(getUnits())) {
					setMinMaxRange((DoubleRange)_altUnitToRange.get(unitSymbol));
				}
			}										
		}

		public Element toXML()
		{
			Element altSpecElmt = new Element(ALT_CONTROL_SPEC_ELEMENT);
			Map.Entry entry = null;
			// One Specs element is written per unit in the range map. resolveFromXML and both
			// defineDefaultSettings methods always put an interval for each range key they add.
			for (Iterator i = _altUnitToRange.entrySet().iterator(); i.hasNext(); )
			{
				Element specsElmt = new Element(SPECS_ELEMENT);
				entry = (Map.Entry)i.next();
				String unitSymbol = (String)entry.getKey();
				DoubleRange minMaxRange = (DoubleRange)entry.getValue();
				Double interval = (Double)_altUnitToInterval.get(unitSymbol);
				
				specsElmt.setAttribute("currentUnits", unitSymbol);
				specsElmt.setAttribute("minAltitude",
						Double.toString(minMaxRange.getStart()));
				specsElmt.setAttribute("maxAltitude", 
						Double.toString(minMaxRange.getEnd()));
				specsElmt.setAttribute("altInterval", interval.toString());
				
				altSpecElmt.addContent(specsElmt);
			}
			return altSpecElmt;
		}
	}
}
