package edu.lorvalix.rap.jade.controller;

import edu.lorvalix.rap.jade.appcore.JadeXMLUtils;
import edu.lorvalix.rap.jade.appcore.TransferException;
import edu.lorvalix.rap.jade.controller.visitor.ChangeAltitudeIntervalVisitor;
import edu.lorvalix.rap.jade.controller.visitor.ChangeAltitudeVisitor;
import edu.lorvalix.rap.jade.controller.visitor.Visitor;
import edu.lorvalix.rap.util.dataWrapper.DoubleRange;
import edu.lorvalix.rap.util.log.RapLogLevel;
import edu.lorvalix.rap.util.misc.EqualsUtil;
import edu.lorvalix.rap.util.transfer.CopySettings;
import edu.lorvalix.rap.util.transfer.Copyable;
import edu.lorvalix.rap.util.unit.ConversionException;
import edu.lorvalix.rap.util.unit.Unit;
import edu.lorvalix.rap.util.unit.UnitCategory;
import edu.lorvalix.rap.util.unit.UnitConverter;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import org.jdom.Attribute;
import org.jdom.Element;

/**
 * Implementation of AltitudeController that manages a discrete set of 
 * altitude intervals, which usually do NOT represent the current visible 
 * range along the altitude axis.  The map that consumes this controller 
 * should position ticks, etc, according to the provided intervals, but 
 * draw the current altitude range (from its perspective) as a sub-range 
 * that is defined based on the overall bounds of the intervals set.  
 * The current altitude range can also be 'snapped' to be the beginning or end 
 * of the next chunk of intervals, making the granularity of visible altitude 
 * sections,  aligned with altitude intervals that provide meaning to the user.
 *
 */
public class AltitudeControllerIntervalImpl
        extends AltitudeControllerImpl
        implements AltitudeController, Copyable {
    
    private static final Logger _log = Logger.getLogger(
                        AltitudeControllerIntervalImpl.class.getName());
    
    private static final String INTERVAL_ELEM = "Interval";
    
    /**
     * Altitude tick values in _units. The first and last elements define _minMaxRange, so their
     * order decides whether ranges run upward or downward.
     */
    private double          _intervals[];
    private boolean     _isEvenlySpacedTicks = false;
    private Unit        _units;
    private DoubleRange _currentRange;
    private DoubleRange _minMaxRange;    // Range of total altitudes that can be chosen.
    
    /*
     * Constructor
     */
    public AltitudeControllerIntervalImpl() {

        setVisitor( new ChangeAltitudeVisitor() );
        setChangeMinMaxAltitudeVisitor( new ChangeAltitudeIntervalVisitor() );
        
// Default altitude range of 0 to 60,000 with a tick interval of 2000:
        this._intervals = calcIntervals( 2000.0, new DoubleRange(0, 60000) );
        // This is an empty range until a caller or XML sets one. It is not fitted into the min/max
        // range here.
        this._currentRange = new DoubleRange( 0, 0 );
        this._minMaxRange = new DoubleRange( 
                                _intervals[0], 
                                _intervals[_intervals.length -1 ] );
        
// NOTE: The initial units must NOT be null.
        this._units = Unit.FEET_UNIT;
    }   // END: constructor
    
    
    /*
     * Copy constructor
     */
    public AltitudeControllerIntervalImpl (AltitudeControllerIntervalImpl copy, CopySettings settings) {
        // Defaults come first, then units, intervals and finally the current range, so the range
        // is checked against the copied bounds. The interval array is copied so the two
        // controllers do not share it.
        this();
        this.setUnits(copy.getUnits());
        this.setIntervals(Arrays.copyOf(copy.getIntervals(),
                copy.getIntervals().length));
        this.setCurrentAltitudeRange(new DoubleRange(copy.getCurrentAltitudeRange()));
    }
    
    
    /**
     * Creates a ChangeAltitudeIntervalVisitor from the min/max visitor 
     * constructor and sets on it the min/max altitude bounds together with 
     * every interval altitude that lies within them, plus the units.
     * Returns null if there is no ChangeAltitudeIntervalVisitor constructor 
     * set, or if the visitor could not be made.
     */
    @Override
    protected ChangeAltitudeIntervalVisitor makeChangeAltitudeIntervalVisitor() {

        if ( _minMaxVisitorConstructor == null ) {
            _log.log(RapLogLevel.DVLPR_WARNING,
                "Cannot make the ChangeAltitudeIntervalVisitor in " +
                "AltitudeController.makeChangeAltitudeIntervalVisitor() " +
                "because setChangeMinMaxAltitudeVisitor() has not been called.");
            return null;
        }
        ChangeAltitudeIntervalVisitor visitor = 
                (ChangeAltitudeIntervalVisitor)makeVisitor(_minMaxVisitorConstructor);
        if ( null == visitor ) {
            return null;
        }
        
// The visitor needs the intervals to be able to draw labels, while also 
// knowing the current min/max altitudes that also need to be accurately 
// labeled.
        double[] allAlts = new double[ _intervals.length + 2  ];
        // The two extra slots hold the bounds. For example, intervals {0, 2000, 4000} with min/max
        // 1000..3500 give {1000, 2000, 3500}.
        allAlts[0] = getMinMaxAltitudeRange().getStart();
        int arrayIndex = 1;
        for ( Double interval : _intervals ) {
            if ( getMinMaxAltitudeRange().contains(interval) ) {
                allAlts[arrayIndex] = interval;
                arrayIndex++;
            }
        }
        // The end bound always follows the last interval kept.
        allAlts[arrayIndex]           = getMinMaxAltitudeRange().getEnd();

        // This trims unused slots; the length is the number of kept intervals plus two.
        visitor.setIntervals( Arrays.copyOf(allAlts, arrayIndex + 1) );
        visitor.setUnits(_units);
        return visitor;
    }


    @Override
    public Object copy(CopySettings settings) throws TransferException {
        //Try to clone, and if it fails, there is nothing to do about it.
        AltitudeControllerIntervalImpl copy = null;
        // Any failure, including one from the copy constructor, is rethrown as a TransferException
        // naming this controller's id.
        try {
            copy = new AltitudeControllerIntervalImpl(this, settings);
            // A JAM id is registered only when settings are given and request it.
            if (null != settings && settings.isValueTrue("key_GenerateJamId")) {
                JadeXMLUtils.initInBucket(copy, getJAMId());
            }
            return copy;
        } catch (Exception e) {
            throw new TransferException("Could not copy " + AltitudeControllerIntervalImpl.class.getSimpleName()
                    + " " + this.getId() + ": " + e);
        }
    }

    @Override
    public boolean isCopyable ()
    {
        return true;
    }

    @Override
    public void syncWithMaster() {

        AltitudeController master = (AltitudeController)this.getMaster();
        
        if ( null == master ) {
            return;
        }

// Get any interesting info from the master:
        this._intervals = master.getIntervals();
        this._minMaxRange = new DoubleRange(
                                _intervals[0], 
                                _intervals[_intervals.length -1 ] );
        this._units = master.getUnits();
        
        if ( isSnapping() != master.isSnapping() ) {
            setSnapping( master.isSnapping() );
        }
        
// Cause *targets* of this controller to change their values:
        visitTargets();
        
// Notify our listeners that the current altitude range has changed.
        fireCurrentAltitudeChangedEvent( new ControllerEvent( this ) );
        
        
        visitWithChangeAltitudeIntervalVisitor();
        
// Notify our listeners that the Altitude Intervals have changed.
        fireAltitudeIntervalsChangedEvent( new ControllerEvent( this ) );
        
    }   // END: syncWithMaster

    
    /*
     * METHODS
     */
    
    @Override
    public DoubleRange getCurrentAltitudeRange() {
        return this._currentRange;
    }
     
    @Override
    public double[] getIntervals() {
        return this._intervals;
    }
    
    public void setIntervals( double[] intervals ) {
        // Short-circuit if the intervals haven't actually changed.
        if ( Arrays.equals( _intervals, intervals ) ) {
            return;
        }
        
        // The caller's array is kept, not copied. An empty array fails at the index below, and a
        // null one fails unless the current array is also null.
        _intervals = intervals;
        // Bounds come from the first and last elements, so {0, 2000, ..., 60000} gives 0..60000. A
        // descending array gives a descending range.
        _minMaxRange = new DoubleRange(
                                _intervals[0], 
                                _intervals[_intervals.length -1 ] );
        
// Notify our listeners that the Altitude Intervals have changed.
        visitWithChangeAltitudeIntervalVisitor();
        fireAltitudeIntervalsChangedEvent( new ControllerEvent( this ) );
    
// Re-apply the current altitude range against the new min/max range.
        setCurrentAltitudeRange( getCurrentAltitudeRange() );
    }
     
    @Override
    public Unit getUnits() {
        return this._units;
    }

    @Override
    public void setCurrentAltitudeRange( DoubleRange range ) {

        if ( range == null ) {
            throw new NullPointerException( "Cannot set a null range on " +
                    "AltitudeControllerIntervalImpl.setCurrentAltitudeRange()");
        }

// Handle the snapping:
// If the range is within the narrowest min/max range, then it can be snapped.
// If one end of the current range is outside of the narrowest min/max range, 
// set both ends so that they have the same range duration, but are on the 
// edge; that is, we don't want the range duration to change as it gets 
// inside the min/max range.
        DoubleRange newRange = null;
        // Snapping applies only when both ends already lie inside. Out-of-range input is shifted
        // but not snapped.
        DoubleRange narrowestMinMaxRange = getNarrowestMinMaxRange();

        if ( isWithinRange( range.getStart(), 
                            narrowestMinMaxRange.getStart(), 
                            narrowestMinMaxRange.getEnd() )
                            &&
             isWithinRange( range.getEnd(), 
                            narrowestMinMaxRange.getStart(), 
                            narrowestMinMaxRange.getEnd() )
            ) {
            
            if ( isSnapping() ) {

                double start = getSnapAltitude( range.getStart() );
                double end = getSnapAltitude( range.getEnd() );
                newRange = new DoubleRange( start, end );

            } else {

// The range is not snapped and is already within the min/max range:
                newRange = range;
            }

// The range is *not* within the min/max constraints. This needs be handled in a 
// special way because we don't want the range duration (difference between new 
// start and end) to change while the range is outside or partly 
// outside of the min/max range. It doesn't matter if the altitude intervals are 
// increasing or decreasing, it behaves the same:
        } else {
            
// minMaxSign is used to tell if the min/max range is increasing or decreasing:
            int minMaxSign = narrowestMinMaxRange.getDuration() >= 0 ? 1 : -1;
            // Duration is measured in the min/max direction, so it is positive for a range running
            // the same way.
            double curRangeDuration = range.getDuration() * minMaxSign;
            
// Get the "bottom" (numerically lowest) altitude of the range:
            double curBottom = ( minMaxSign == 1 )? range.getStart() : 
                                                    range.getEnd();
            double curTop = ( minMaxSign == 1 )? range.getEnd() : 
                                                 range.getStart();
            double minMaxBottom = ( minMaxSign == 1 )?  
                                    narrowestMinMaxRange.getStart() : 
                                    narrowestMinMaxRange.getEnd();
            double minMaxTop = ( minMaxSign == 1 )? narrowestMinMaxRange.getEnd() : 
                                                    narrowestMinMaxRange.getStart();

            // With min/max 0..60000, the range 55000..65000 has its top above 60000, so it becomes
            // 50000..60000 and keeps its 10000 length. With min/max 60000..0, the range
            // 65000..55000 becomes 60000..50000.
            if ( minMaxBottom > curBottom ) {
// Set the range to be on the bottom extreme and keep the 
// original range duration:
                curBottom   = minMaxBottom;
                curTop      = curBottom + curRangeDuration;
                
            } else if( minMaxTop < curTop ) {
// Set the range to be on the top extreme and keep the 
// original range duration:
                curTop      = minMaxTop;
                curBottom   = curTop - curRangeDuration;
            }

// Figure out which of curBottom or curTop is the start and which is the end.
            double start = ( minMaxSign == 1 )? curBottom : 
                                                curTop;
            double end = ( minMaxSign == 1 )? curTop : 
                                              curBottom;
            
            newRange = new DoubleRange( start, end );
        }
        
        // Targets are revisited and listeners notified only on a real change, and targets are
        // updated before listeners hear of it.
        if ( newRange != null && ! newRange.equals( _currentRange ) ) {

                _currentRange = newRange;

// Cause the targets using this controller to change their values.
                visitTargets();

// Notify our listeners that the current altitude range has changed.
                fireCurrentAltitudeChangedEvent( new ControllerEvent( this ) );
        }

    }   // END: setCurrentRange
    

    @Override
    public void setUnits(Unit newUnit) {
        
        // The same unit (or both null) is a no-op. Otherwise a null newUnit fails on getUnitType()
        // below.
        if ( EqualsUtil.nullEquals( this._units, newUnit ) ) {
            return;
        }
        
        List altTypes = Arrays.asList( UnitCategory.ALTITUDE.getTypes() );
        // Non-altitude units are logged and ignored, leaving the units and all values unchanged.
        if( ! altTypes.contains( newUnit.getUnitType() ) ) {
            _log.severe( "AltitudeControllerIntervalImpl.setUnits() failed - " +
                       "submitted Unit is not a possible altitude Unit: " + 
                       newUnit );
            return;
        }
        
        try {
            // All values are converted into locals first, so a ConversionException partway through
            // leaves the stored values untouched. For example, feet to metres turns 2000 into
            // 609.6.
            UnitConverter converter = UnitConverter.createConverter( getUnits(),
                                                                     newUnit );
            double[] convertedIntervals = new double[_intervals.length];
            for ( int i = 0; i < _intervals.length; i++ ) {
                convertedIntervals[i] = converter.convert( _intervals[i] );
            }

// Create new range objects instead of modifying the existing range objects:
            DoubleRange convertedCurrentRange = new DoubleRange( 
                                converter.convert(_currentRange.getStart()), 
                                converter.convert(_currentRange.getEnd()) );
            DoubleRange convertedMinMaxRange = new DoubleRange( 
                                converter.convert(_minMaxRange.getStart()), 
                                converter.convert(_minMaxRange.getEnd()) );

            if ( ! Arrays.equals( _intervals, convertedIntervals ) ) {
                _intervals = convertedIntervals;
            }

            _currentRange = convertedCurrentRange;
            _minMaxRange = convertedMinMaxRange;
            
        } catch (ConversionException ce) {
            _log.warning(AltitudeControllerIntervalImpl.class.getName() + "('" + 
                       getId() + "')" + ".setUnits - could not convert existing " +
                       "units to new Units: " + ce);
        }
        
        this._units = newUnit;
        
// Notify our listeners, so the axes relabel the converted intervals in the new units.
        fireAltitudeIntervalsChangedEvent( new ControllerEvent( this ) );
        
    }   // END: setUnits

    @Override
    public DoubleRange getMinMaxAltitudeRange() {
        return _minMaxRange;
    }
    
    @Override
    public void setMinMaxRange( DoubleRange range ) {
        if ( range == null ) {
            throw new NullPointerException( 
                "Cannot set a null range on AltitudeControllerDefaultImpl.setMinMaxRange()");
        }
        // The given object is stored as is. Neither _intervals nor the current range is adjusted
        // to it.
        _minMaxRange = range;
        
// Cause any visitors who visit exclusively with a ChangeAltitudeIntervalVisitor
// to change to the min/max altitude:
        visitWithChangeAltitudeIntervalVisitor();
// Notify our listeners that the min/max altitudes have changed.
        fireAltitudeIntervalsChangedEvent( new ControllerEvent( this ) );
    }


    @Override
    protected Visitor makeVisitor() {
        // The parent may fail to build a visitor, in which case null is passed on.
        ChangeAltitudeVisitor visitor = (ChangeAltitudeVisitor)super.makeVisitor();
        if ( visitor == null ) return null;
        
        visitor.setAltitudeRange( getCurrentAltitudeRange() );
        visitor.setUnits( getUnits() );
        return visitor;
    }

    
    @Override
    public void resolveXMLObjectRefs(Element element, Map bucket ) throws Exception {
        super.resolveXMLObjectRefs( element, bucket );

// NOTE 1: If there is no minAltitude or maxAltitude attibute, then the list of 
// Interval elements should be used instead.
        if ( element.getAttribute( "minAltitude" ) == null &&
             element.getAttribute( "maxAltitude" ) == null ) {
 
            // An absent or empty Interval list gives an empty array, which setIntervals cannot
            // take. Non-numeric text throws NumberFormatException.
            List<Element> intervalElems = element.getChildren( INTERVAL_ELEM );
            double[] intervals = new double[ intervalElems.size() ];
            for ( int i = 0; i < intervalElems.size(); i++ ) {
                intervals[i] = Double.parseDouble( intervalElems.get(i).getTextTrim() );
            }
            setIntervals( intervals );
 
        } else {
 
// Since the intervals can be represented as a min and max altitude and an 
// interval value, use that:
            Attribute minAltAttrib = JadeXMLUtils.getReqdAttribute( element, "minAltitude" );
            Attribute maxAltAttrib = JadeXMLUtils.getReqdAttribute( element, "maxAltitude" );
            DoubleRange minMaxRange = new DoubleRange( minAltAttrib.getDoubleValue(),
                                                    maxAltAttrib.getDoubleValue() );
            Attribute intervalAttrib = JadeXMLUtils.getReqdAttribute( element, "altInterval" );
            setIntervals( calcIntervals( intervalAttrib.getDoubleValue(), minMaxRange ) );
        } // if( min/maxAltitude )
        
// currentRange is optional:
        Attribute currentMinAttrib = element.getAttribute("currentMin");
        // currentMax is needed only together with currentMin. Intervals are set first so this
        // range is fitted to the loaded bounds.
        if ( null != currentMinAttrib ) {
            Attribute currentMaxAttrib = JadeXMLUtils.getReqdAttribute(element, "currentMax");
            double currentMinValue = currentMinAttrib.getDoubleValue();
            double currentMaxValue = currentMaxAttrib.getDoubleValue();
            setCurrentAltitudeRange(new DoubleRange(currentMinValue, currentMaxValue));
        }

    }   // END: resolveXMLObjectRefs
    

    @Override
    public Element toXML(Map bucket) {
        Element element = super.toXML(bucket);
        if (element == null) {
            return null;
        }
        // Remember our currentRange.
        element.setAttribute("currentMin", Double.toString(getCurrentAltitudeRange().getStart()));
        element.setAttribute("currentMax", Double.toString(getCurrentAltitudeRange().getEnd()));
        // Only Interval children are written here, never minAltitude/maxAltitude, so reading back
        // takes the Interval branch. Double text round-trips exactly through parseDouble.
        for (double interval : getIntervals()) {
            Element intervalElem = new Element(INTERVAL_ELEM);
            intervalElem.setText(interval + "");
            element.addContent(intervalElem);
        }
        return element;
    }
    
}   // END: AltitudeControllerIntervalImpl class
