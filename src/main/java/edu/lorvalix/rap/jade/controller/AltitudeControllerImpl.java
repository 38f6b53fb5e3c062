package edu.lorvalix.rap.jade.controller;

import edu.lorvalix.rap.jade.appcore.InvalidXMLException;
import edu.lorvalix.rap.jade.appcore.JAMLocator;
import edu.lorvalix.rap.jade.appcore.JadeXMLUtils;
import edu.lorvalix.rap.jade.appcore.ReferencedObjectUtils;
import edu.lorvalix.rap.jade.controller.visitor.ChangeAltitudeIntervalVisitor;
import edu.lorvalix.rap.jade.controller.visitor.ChangeAltitudeVisitor;
import edu.lorvalix.rap.jade.controller.visitor.Visitable;
import edu.lorvalix.rap.jade.controller.visitor.VisitableEvent;
import edu.lorvalix.rap.jade.controller.visitor.Visitor;
import edu.lorvalix.rap.util.dataWrapper.DoubleRange;
import edu.lorvalix.rap.util.geo.OrientedLonLatArea;
import edu.lorvalix.rap.util.log.LoggerUtils;
import edu.lorvalix.rap.util.log.RapLogLevel;
import edu.lorvalix.rap.util.unit.ConversionException;
import edu.lorvalix.rap.util.unit.Unit;
import edu.lorvalix.rap.util.unit.UnitConverter;
import edu.lorvalix.rap.util.unit.UnitManager;

import java.util.Iterator;
import java.util.Map;
import java.util.logging.Logger;

import javax.swing.event.ChangeEvent;

import org.jdom.Attribute;
import org.jdom.Element;

/**
 * An abstract implementation of {@link AltitudeController} which can used as a
 * base class for AltitudeControllers.
 * 
 */
public abstract class AltitudeControllerImpl extends Controller
   implements AltitudeControllerListener, AltitudeController 
{
   /** <code>Logger</code> for this class */
   private static final Logger _log = Logger.getLogger(AltitudeControllerImpl.class.getName());
   
   
   
   // Constants
   
   /** XML attribute name for the minimum altitude */ 
   public static final String MIN_ALT_ATTRIBUTE = "minAltitude"; 
   
   /** XML attribute name for the maximum altitude */ 
   public static final String MAX_ALT_ATTRIBUTE = "maxAltitude"; 

   /** XML attribute name for the altitude interval */ 
   public static final String ALT_INTERVAL_ATTRIBUTE = "altInterval"; 
   

   // Fields
   
   /** <code>true</code> if snap altitude ranges to altitude intervals, otherwise <code>false</code> */
   protected boolean _isSnapping = true;
   
   /** The <code>UnitManager</code> for this AltitudeController */
   protected UnitManager _unitMgr;
   
   /** <code>true</code> if this <code>AltitudeController</code> is enabled */
   private boolean _isEnabled = true;
   
   private DoubleRange userMinMaxRange;
   private Unit userMinMaxRangeUnits;

   /**
    * Constructor for abstract subclasses.
    */
   public AltitudeControllerImpl() {  
      super();
   }
   
   /**
    * Contstructor for abstract subclasses.
    * 
    * @param aOrig A controller to be copied.
    */
   public AltitudeControllerImpl(final AltitudeControllerImpl aOrig) {
      super(aOrig);
      setCurrentAltitudeRange(aOrig.getCurrentAltitudeRange());
      // Snapping defaults to true, so copying a false flag re-applies the copied range unsnapped.
      setSnapping(aOrig.isSnapping());
      this._unitMgr = aOrig._unitMgr;
      return;
   }
   
   /**
    * {@inheritDoc}
    */
   public void addAltitudeControllerListener(final AltitudeControllerListener aListener) {
      addControllerListener(aListener);
      return;
   }
   
   /**
    * Adds the targets to be operated on by this <code>Controller</code>. No
    * attempt is made to sync changes. <p/> Extends super.addTarget() to set the
    * minMaxChangeVisitor on the added target.
    * 
    * @param aVisitable the target to add
    * @return <code>true</code> if target was added, otherwise
    *         <code>false</code>
    */
   public boolean addTarget(final Visitable aVisitable) {
      if (getTargets().contains(aVisitable)) {
         return false;
      }
      // The interval visitor runs before the target is registered. A target that is already
      // present is neither visited nor added again.
      visitWithChangeAltitudeIntervalVisitor(aVisitable);
      super.addTarget(aVisitable);
      return true;
   }

   /**
    * {@inheritDoc}
    */
   public String getVisitorLockType() {
      return "Altitude";
   }
   
   /**
    * Gets the name used for the element in an XML file that represents class.
    * This name is used for identifying object references in a XML file by when
    * properly configuring an instance using the values contained in the XML.
    * 
    * @return the name of the element that represents this class in the XML file
    */
   public final String getXMLElementName() {
      return "AltitudeController";
   }

   /**
    * {@inheritDoc}
    */
   public boolean removeAltitudeControllerListener(final AltitudeControllerListener aListener) {
      return removeControllerListener(aListener);
   }
   
   /**
    * Sets a {@link ChangeAltitudeIntervalVisitor} to use to
    * change the altitude interval of the {@link Visitable} objects associated
    * with this controller. Zero-argument constructors thereof must be available. 
    * 
    * @param aVisitor  The prototype {@link ChangeAltitudeIntervalVisitor}.
    *                  Cannot be <code>null</code>.
    */
   public void setChangeMinMaxAltitudeVisitor(final ChangeAltitudeIntervalVisitor aVisitor) {
      // Argument validation
      if (aVisitor == null) {
         throw new NullPointerException("Cannot set null visitor on AltitudeController.ChangeAltitudeIntervalVisitor()");
      }
      Class visitorClass = aVisitor.getClass();      
      try {
         // Confirm that visitorClass has a zero-arg constructor
         
         // [sic] getConstructor checks for a public constructor, so we don't
         //       else need to check for that.
         Class[] constructorParams = new Class[0];
         // Only the constructor is kept; the passed instance itself is not stored. Each visit
         // later builds a new visitor from this constructor.
         _minMaxVisitorConstructor = visitorClass.getConstructor(constructorParams);
      }
      catch (Throwable t) {
         // Failure is only logged, not thrown, and any constructor stored earlier stays in use.
         _log.log(RapLogLevel.DVLPR_WARNING,
                 "ChangeAltitudeIntervalVisitor passed to " +
                 "AltitudeController.ChangeAltitudeIntervalVisitor()" +
                 " MUST have a default zero-arg constructor.");
         LoggerUtils.logStackTrace(_log, t);
      }
      
      return;
   }

   /**
    * {@inheritDoc}
    */
   public void removeAllAltitudeControllerListeners() {
      removeAllControllerListeners();
      return;
   }

   
   /**
    * Calls the super's method, passing it an
    * <code>AltitudeController.ChangeAltitudeVisitor</code>.
    * 
    * @param aVisitor The visitor to use when visiting targets.
    */
   public void setChangeAltitudeVisitor(final ChangeAltitudeVisitor aVisitor) {
      setVisitor(aVisitor);
      return;
   }
   
   /**
    * {@inheritDoc}
    * <p/>
    * Extends super.syncTargets() by visiting with the minMaxChangeVisitor
    */
   public void syncTargets() {
      // Intervals are applied to all targets before the superclass visits them with the altitude
      // visitor.
      visitWithChangeAltitudeIntervalVisitor();
      super.syncTargets();
      return;
   }
   
   public void syncTarget(Visitable targ) {
      // Same order as syncTargets: intervals first, then the regular visit.
      visitWithChangeAltitudeIntervalVisitor(targ);
      visitTarget(targ);
   }
   
   /**
    * Apply the minMax change visitor on all targets.
    */
   protected void visitWithChangeAltitudeIntervalVisitor() {
      // A new visitor is made on every call. A null from the factory skips the pass silently.
      ChangeAltitudeIntervalVisitor visitor = makeChangeAltitudeIntervalVisitor();
      if (visitor == null) { // If it's null, plugin cannot construct it.
         return;
      }
      visitTargets(visitor);
      return;
   }

   /**
    * Creates a {@link ChangeAltitudeIntervalVisitor} to visit objects of this
    * <code>AltitudeController</code>'s targets. This <code>AltitudeController</code>
    * instance variable is needed to construct the new visitor.
    * Implements factory pattern.
    * @return ChangeAltitudeIntervalVisitor
    */
   protected abstract ChangeAltitudeIntervalVisitor makeChangeAltitudeIntervalVisitor(); 
   
   /**
    * Apply the minMax change visitor to a specified target.
    *
    */
   protected void visitWithChangeAltitudeIntervalVisitor(Visitable targ) {
      if (targ == null) { return; }
      ChangeAltitudeIntervalVisitor visitor = makeChangeAltitudeIntervalVisitor();
      if (visitor == null) { return; } // If it's null, plugin cannot construct it.
      targ.acceptVisitor(visitor);
      return;
   }
   
   /**
    * Fires a <code>CurrentAltitudeRangeChangedEvent</code> to all
    * registered listeners.
    * 
    * @param aControllerEvent The <code>ControllerEvent</code> that
    *            generated this <code>Fire</code> command
    */
   public final void fireCurrentAltitudeChangedEvent(final ControllerEvent aControllerEvent) {
      // While events are delayed, the event is queued under this method's name instead of being
      // delivered.
      if (eventsDelayed()) {
         delayEvent("fireCurrentAltitudeChangedEvent", aControllerEvent);
         return;
      }
      Iterator listerIter = getControllerListeners().iterator();
      while (listerIter.hasNext()) {
         // Every registered controller listener must implement AltitudeControllerListener, or this
         // cast fails.
         AltitudeControllerListener lister = (AltitudeControllerListener) listerIter.next();
         lister.currentAltitudeRangeChanged(aControllerEvent);
      }
      return;
   }
   
   /**
    * Fires an <code>AltitudeIntervalsChanged</code> event to all
    * registered listeners.
    * 
    * @param aControllerEvent The <code>ControllerEvent</code> that
    *            generated this <code>Fire</code> command
    */
   public final void fireAltitudeIntervalsChangedEvent(final ControllerEvent aControllerEvent) {
      if (eventsDelayed()) {
         delayEvent("fireAltitudeIntervalsChangedEvent", aControllerEvent);
         return;
      }
      Iterator listerIter = getControllerListeners().iterator();
      while (listerIter.hasNext()) {
         AltitudeControllerListener lister = (AltitudeControllerListener) listerIter.next();
         lister.altitudeIntervalsChanged(aControllerEvent);
      }
      return;
   }

   /**
    * {@inheritDoc}
    * <p/>
    * Extends the superclass method to properly visit the <code>Visitable</code>
    * that generated the <code>VisitableEvent<code>.
    */
   public void visitableAdded(VisitableEvent aEvent) {
      /**
       * This has been extended to make sure that this ChangeMinMaxVisitor gets
       * on every single child that controller has. Normally, it does that using
       * the syncTargets() or addTarget() stuff of Controller. But that can miss
       * children if the listener is implemented as a VisitableListener.
       */
      Visitable parent = (Visitable) aEvent.getSource();
      // A false return means the parent was already a target. In that case only the new child is
      // listened to and visited with both visitors.
      if (!(addTarget(parent))) {
         /**
          * addTarget wouldn't add it if it was already present. The children
          * would've already been visited then and that's not necessary again.
          */
         aEvent.getVisitable().addVisitableListener(this);
         visitWithChangeAltitudeIntervalVisitor(aEvent.getVisitable());
         visitTarget(aEvent.getVisitable());
      }
   } 

   /**
    * {@inheritDoc}
    */
   public void currentAltitudeRangeChanged(ControllerEvent aControllerEvent) {
      // Only slaves react; a non-slave ignores changes from its master.
      if (isSlave()) {
         syncWithMaster();
      }
      return;
   }
   
   /**
    * {@inheritDoc}
    */
   public void altitudeIntervalsChanged(ControllerEvent aControllerEvent) {
      if (isSlave()) {
         syncWithMaster();
      }
      return;
   }
   
   /**
    * Syncs this controller with the master controller.
    */
   public abstract void syncWithMaster();
   
   /**
    * Return the flag to indicate if the range will be snapped.
    * 
    * @return <code>true</code> if the range will be snapped to layer altitude.
    */
   public boolean isSnapping() {
      return _isSnapping;
   }
   
   /**
    * Sets the flag to indicate if the range will be snapped.
    * 
    * @param aBool The new value of the flag.
    */
   public void setSnapping(boolean aBool) {
      // Re-applying the current range lets it be snapped, or unsnapped, under the new flag. An
      // unchanged flag returns early so nothing is re-applied.
      if (_isSnapping == aBool) { return; }
      _isSnapping = aBool;
      setCurrentAltitudeRange(getCurrentAltitudeRange());
      return;
   }
   
   /**
    * {@inheritDoc}
    */
   public double getSnapAltitude(double proposedAltitude) {
      double retRange = Double.NaN;
      
      if (! _isSnapping) {
         return proposedAltitude;
      }
      
      // The loop walks adjacent pairs of interval values until it finds a pair that brackets the
      // proposed altitude. If none does, the last two values are used. Example: intervals 0, 1000
      // and 2000 with 1400 proposed stop at the pair 2000 and 1000, and 1000 is returned because
      // it is 400 away rather than 600. On a tie the later value wins. With no intervals both
      // values stay NaN and NaN is returned.
      double altitude1 = Double.NaN, altitude2 = Double.NaN;
      double[] altitudes;
      altitudes = getIntervals();
      for (double altitude : altitudes) {
         altitude1 = altitude;
         if (Double.isNaN(altitude2)) {
            altitude2 = altitude1;
         }
         if (isWithinRange(proposedAltitude, altitude1, altitude2)) {
            break;
         }
         altitude2 = altitude1;
      }
      if(Math.abs(altitude1 - proposedAltitude) <= Math.abs(altitude2 - proposedAltitude)) {
         retRange = altitude1;
      } else {
         retRange = altitude2;
      }
      return retRange;
   }
   
   /**
    * Determines if the value is within the range.
    * 
    * @param value The value being checked.
    * @param rangeStart The start of the range.
    * @param rangeEnd The end of the range.
    * @return True if the value is within the range.
    */
   protected boolean isWithinRange(double value, double rangeStart, double rangeEnd) {
      // Both bounds are inclusive and the order of the bounds does not matter, so descending
      // interval lists work too.
      return (value >= rangeStart && value <= rangeEnd) 
             || (value <= rangeStart && value >= rangeEnd); 
   }
   
   /**
    * Calculates the altitude intervals for a given altitude interval and a range.
    * @param intervalSize The size of the interval.
    * @param minMaxRange The range to find intervals for.
    * @return An array of intervals.
    */
   static public double[] calcIntervals(double intervalSize, DoubleRange minMaxRange) {
      // A zero size would divide by zero below, so no intervals are returned.
      if (intervalSize == 0) {
         return new double[0];
      }
      double start = minMaxRange.getStart();
      double end = minMaxRange.getEnd();
      // IEEEremainder rounds to the nearest multiple, so a boundary may land on either side of the
      // range end. Example: start 1200, size 1000 gives remainder 200 and boundary 1000, which
      // lies below the start and is moved up to 2000 by the next step.
      double startRem = Math.IEEEremainder(start, intervalSize);
      double endRem = Math.IEEEremainder(end, intervalSize);
      double startInterval = start - startRem;
      double endInterval = end - endRem;
      // For an ascending range the first boundary must not lie below the start. For a descending
      // range the boundary at the end side is raised instead. The other boundary is not adjusted,
      // so with end 4700 the remainder is -300 and the last boundary is 5000.
      if (start < end && startInterval < start) {
         startInterval += intervalSize;
      }
      else if (start > end && endInterval < end) {
         endInterval += intervalSize;
      }
      
      // The step is given the direction of the range, so a descending range counts downwards. When
      // both boundaries are equal, the difference is zero and the result is a single element.
      if ((intervalSize > 0) != ((endInterval - startInterval) > 0)) {
         // Make intervalSize the same sign as (endInterval - startInterval).
         intervalSize *= -1;
      }
      int numIntervals = (int) ((endInterval - startInterval) / intervalSize);
      
      // Example: boundaries 2000 and 5000 with size 1000 give 3 steps, so 4 values: 2000, 3000,
      // 4000 and 5000.
      numIntervals = Math.abs(numIntervals) + 1; // Add one to take care of the
                                                 // fractional # of intervals included.
      double[] intervals = new double[numIntervals];
      for (int i = 0; i < intervals.length; i++) {
         intervals[i] = startInterval;
         startInterval += intervalSize;
      }
      return intervals;
   }
   
   public void setEnabled(boolean enabled) {
      _isEnabled = enabled;
   }
   
   public boolean isEnabled() {
      return this._isEnabled;
   }

   /**
    * Inherited documentation from interface.
    * Sets the units, the min/max visitor, the snapping flag and the master controller.
    */
   public void resolveXMLObjectRefs(Element aRootElem,
                                    Map aBucket) throws Exception {
      super.resolveXMLObjectRefs(aRootElem,aBucket);
      
      // The unit attribute is required. An unknown symbol is rejected below with
      // InvalidXMLException.
      Attribute currUnitsAttr = JadeXMLUtils.getReqdAttribute(aRootElem,"currentUnits");
      String unitSymbol = currUnitsAttr.getValue();
      
      if (null == _unitMgr)  {
         // get the unit manager defined by this Controllers JAM
         try {
            // The unit manager is taken from this controller's JAM only when none is set yet. A
            // failed lookup is rethrown unchecked.
            _unitMgr = JAMLocator.getJAMLocator().getJAM(getJAMId()).getUnitManager();
         }
         catch(Exception exc) {
            LoggerUtils.logStackTrace(_log,exc);
            throw new RuntimeException(exc);
         }
      }
      Unit xmlUnit = _unitMgr.getUnit(unitSymbol);
      if (xmlUnit == null) {
         throw new InvalidXMLException("AltitudeController id = " + getId() +
                                       " received an invalid unit symbol: " +
                                       unitSymbol);
      }
      setUnits(xmlUnit);
      
      Attribute minMaxVisitorClassNameAttr = aRootElem.getAttribute("minMaxVisitorClassName");
      if (minMaxVisitorClassNameAttr != null) {
         String minMaxVisitorClassName = minMaxVisitorClassNameAttr.getValue();
         try {
             // A class that cannot be found raises ClassNotFoundException, which leaves this
             // method unchanged.
             Class minMaxVisitorClass = Class.forName(minMaxVisitorClassName);
             Visitor minMaxVisitor = (Visitor) minMaxVisitorClass.newInstance();
             setChangeMinMaxAltitudeVisitor((ChangeAltitudeIntervalVisitor) minMaxVisitor);
         }
         catch(ClassCastException cce) {
            LoggerUtils.logStackTrace(_log,cce);
            throw new InvalidXMLException(
               "Attribute name 'minMaxVisitorClassName' of Controller with id '" +
               getId() + "' specifies a " + minMaxVisitorClassName +
               " rather than a ChangeAltitudeIntervalVisitor");
         }
        catch(InstantiationException ie) {
            LoggerUtils.logStackTrace(_log,ie);
            throw new InvalidXMLException(
               "Attribute name 'minMaxVisitorClassName' of Controller with id '" +
               getId() + "' specifies a Visitor without a default" +
               " constructor");
         }
        catch(IllegalAccessException iae) {
           LoggerUtils.logStackTrace(_log,iae);
           throw new InvalidXMLException(
              "Attribute name 'minMaxVisitorClassName' of Controller with id '" +
              getId() + "' specifies a Visitor with a default" +
              " constructor that is not public");
         }
      }
      
      Attribute isSnappingAttr = aRootElem.getAttribute("isSnapping");
      if (null != isSnappingAttr) {
         // The field is set directly, so unlike setSnapping this does not re-apply the current
         // range.
         _isSnapping = isSnappingAttr.getBooleanValue();
      }
      
      // try to find the master AltitudeController
      Attribute masterIdAttr = aRootElem.getAttribute("masterControllerId");
      if (null != masterIdAttr) {
         AltitudeController master = (AltitudeController) ReferencedObjectUtils.resolveReferencedObject(aRootElem,"masterControllerId",aBucket);
         if (null == master) {
            throw new InvalidXMLException("AltitudeController '" +
                   getId() + "': master controller not found.");
         }
         setMaster(master);
         Attribute isSlaveAttrib = aRootElem.getAttribute("isSlave");
         // A master without an isSlave attribute makes this controller a slave.
         setIsSlave(null == isSlaveAttrib ? true : isSlaveAttrib.getBooleanValue());
         ((AltitudeController)getMaster()).addAltitudeControllerListener(this);
      }
      
      return;
   }
   
   /**
    * Creates an element representing this instance for serialized XML.
    * @param aBucket A hashmap with which the element will be added.
    * @return Element representing this instance in XML
    */
   public Element toXML(Map aBucket) {
      Element element = super.toXML(aBucket);
      // A null element from the superclass means nothing is written for this controller.
      if (element == null) { return null; }
      
      // isSlave is written only together with a master, matching how it is read back.
      if (null != getMaster()) {
         element.setAttribute("masterControllerId",getMaster().getId());
         element.setAttribute("isSlave",Boolean.toString(isSlave()));
      }
      element.setAttribute("currentUnits",getUnits().getSymbol());
      String isSnappingStr = Boolean.toString(isSnapping());
      element.setAttribute("isSnapping",isSnappingStr);
      return element;
   }

   public void aoiListChanged(ChangeEvent e) {
      // Do nothing.
   }
   
   public void currentAOIChanged(ChangeEvent e) {
      // Do nothing.
   }
   
   public OrientedLonLatArea validateBounds(OrientedLonLatArea origWorldPoly) {
      // The caller's area is cloned, so the original is never modified.
      OrientedLonLatArea worldPoly = (OrientedLonLatArea) origWorldPoly.clone();
      DoubleRange narrowestMinMaxRange = getNarrowestMinMaxRange();
      boolean polyWasModified = false;
      // Y is treated as altitude. If either lower corner falls below the allowed start, both lower
      // corners are set to the start.
      if ( worldPoly.getWorldLL().getY() < narrowestMinMaxRange.getStart() 
            || worldPoly.getWorldLR().getY() < narrowestMinMaxRange.getStart()) {
         
         worldPoly.getWorldLL().setLocation(
            worldPoly.getWorldLL().getX(), narrowestMinMaxRange.getStart());
         worldPoly.getWorldLR().setLocation(
            worldPoly.getWorldLR().getX(),narrowestMinMaxRange.getStart());

         polyWasModified = true;
      }
      
      // Likewise, both upper corners are set to the allowed end if either one exceeds it.
      if ( worldPoly.getWorldUL().getY() > narrowestMinMaxRange.getEnd()
         || worldPoly.getWorldUR().getY() > narrowestMinMaxRange.getEnd()) {
      
         worldPoly.getWorldUL().setLocation(
            worldPoly.getWorldUL().getX(),narrowestMinMaxRange.getEnd());
         worldPoly.getWorldUR().setLocation(
            worldPoly.getWorldUR().getX(),narrowestMinMaxRange.getEnd());

         polyWasModified = true;
      }
      
      // A null return means the area already fit and nothing changed.
      if (polyWasModified) {
         return worldPoly;
      }
      else {
         return null;
      }
   }

   public void setUserMinMaxRange(DoubleRange range, Unit units) {
      // The range and its units are stored together; a null range turns off narrowing in
      // getNarrowestMinMaxRange.
      this.userMinMaxRange = range;
      this.userMinMaxRangeUnits = units;
   }
   

   public DoubleRange getUserMinMaxAltitudeRange() {
      return this.userMinMaxRange;
   }
   
   
   public DoubleRange getNarrowestMinMaxRange() {
      // The user range can only narrow the controller's range: the start takes the larger value
      // and the end the smaller. Example: controller 0 to 15000 and user 1000 to 20000 in the same
      // units give 1000 to 15000.
      DoubleRange narrowestRange = new DoubleRange(getMinMaxAltitudeRange());
      
      if (this.userMinMaxRange != null) {
         UnitConverter converter = null;
         try {
            // With no user units, or if the converter cannot be made, the user values are used as
            // they are, in this controller's units.
            if (this.userMinMaxRangeUnits != null) {
               converter = UnitConverter.createConverter(this.userMinMaxRangeUnits, this.getUnits());
            }
         } catch (ConversionException e) {
            _log.warning("Could not create converter for converting User Min/Max from " + this.userMinMaxRangeUnits + " to " + this.getUnits());
         }
            
         // A NaN bound in the user range leaves that side of the controller's range unchanged.
         if (!Double.isNaN(userMinMaxRange.getStart())) {
            narrowestRange.setStart(
               Math.max(getMinMaxAltitudeRange().getStart(), 
                        converter != null ? converter.convert(userMinMaxRange.getStart()) : userMinMaxRange.getStart()));
         }
         if (!Double.isNaN(userMinMaxRange.getEnd())) {
            narrowestRange.setEnd(
               Math.min(getMinMaxAltitudeRange().getEnd(), 
                        converter != null ? converter.convert(userMinMaxRange.getEnd()) : userMinMaxRange.getEnd()));
         }
      }
      
      return narrowestRange;
   }

   
   

   
   
}
