package edu.lorvalix.rap.jade.controller;

import edu.lorvalix.rap.jade.appcore.InvalidXMLException;
import edu.lorvalix.rap.jade.appcore.JadeXMLUtils;
import edu.lorvalix.rap.jade.appcore.JadeXMLizable;
import edu.lorvalix.rap.jade.appcore.JadeXMLizableImpl;
import edu.lorvalix.rap.jade.controller.visitor.Visitable;
import edu.lorvalix.rap.jade.controller.visitor.VisitableEvent;
import edu.lorvalix.rap.jade.controller.visitor.VisitableListener;
import edu.lorvalix.rap.jade.controller.visitor.Visitor;
import edu.lorvalix.rap.jade.controller.visitor.VisitorListener;
import edu.lorvalix.rap.util.log.LoggerUtils;
import edu.lorvalix.rap.util.log.RapLogLevel;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import org.jdom.Attribute;
import org.jdom.Element;

/**
 *
 * <p>Super class for all Controllers</p>
 *
 * <p>Controllers maintain a list of targets and apply visitors to them.</p>
 *
 *
 */
abstract public class Controller
        extends JadeXMLizableImpl
        implements VisitableListener, ControllerIF {

    private static final Logger _log = Logger.getLogger(Controller.class.getName());


    public static final String CONTROLLER_ELEM_NAME = "Controller";
    public static final String VISITOR_CLASS_NAME_ATTR = "visitorClassName";
    public static final String MIN_MAX_VISITOR_CLASS_NAME_ATTR = "minMaxVisitorClassName";

    public static final String TARGET_ELEM_NAME = "Target";
    public static final String TARGET_ID_ATTR_NAME = "targetId";

    /** This attribute indicates that a Controller is a slave of another controller designated by MASTER_CONTROLLER_ID_ATTR */
    public static final String IS_SLAVE_ATTRIB = "isSlave";
    /** This attribute names the master Controller of "this" controller, when IS_SLAVE_ATTRIB is true */
    public static final String MASTER_CONTROLLER_ID_ATTR = "masterControllerId";

    /** used by delayEvent, delayEvents, and eventsDelayed methods */
    private boolean _delayEvents = false;
    private Map<String, ControllerEvent> _delayedEvents = new HashMap<>();

    private List<Visitable> _targetVisitables = new ArrayList<>();
    private List<ControllerListener> _listeners = new ArrayList<>();

    /*
	 * Note: The visitors should not contain state from one graph to the next,
	 * so that the same visitor instance can be used across multiple graphs.
	 */
	protected Constructor _visitorConstructor = null;
	protected Constructor _minMaxVisitorConstructor = null;
    private boolean _visitTargets = true;
    /** whether the targets were specified in an XML file and not added using addTarget() */
    private boolean _targetsDefinedInXML = false;
    private List<VisitorListener> _visitorListeners = new ArrayList<>();

    /**
     * isSlave indicates that we have a master that we will eventually sync to
     */
    private boolean _isSlave = false;
    /** our master controller */
    private ControllerIF _master;

    public Controller() {
    }

    /**
     * Copies only the visitor classes and the visit flag; targets, listeners, slave state and
     * master start empty or unset.
     */
    public Controller(Controller orig) {
        _visitorConstructor = orig._visitorConstructor;
        _minMaxVisitorConstructor = orig._minMaxVisitorConstructor;
        setVisitTargets(orig.isVisitTargets());
    }

    /**
     * Creates a Controller whose visitors are made from the class of
     * the given visitor (see setVisitor()).
     *
     * @param v the visitor whose class is used
     */
    public Controller(Visitor v) {
        // Only the visitor's class is kept; this instance itself is never visited.
        setVisitor(v);
    }

    /**
     * Null is rejected, and a listener already present is not added a second time.
     */
    protected void addControllerListener(ControllerListener listener) {
        if (listener == null) {
            throw new NullPointerException("Cannot add a null listener to Controller.addControllerListener()");
        }
        if (!_listeners.contains(listener)) {
            _listeners.add(listener);
        }
    }

    /**
     * Returns false, with no visit, when the target is already held.
     */
    public boolean addTarget(Visitable visitable) {
        if (visitable == null) {
            throw new NullPointerException("Cannot add a null visitable to Controller.addTarget()");
        }
        // don't do anything if this target has already been added
        if (this.getTargets().contains(visitable)) {
            return false;
        }

        // Registering first means later add, remove and change events from the target reach this
        // controller.
        visitable.addVisitableListener(this);
        _targetVisitables.add(visitable);

        // The new target is visited at once with a fresh visitor, unless visiting is switched off.
        visitTarget(visitable);

		return true;
    }

    /**
     * Every item must be Visitable; an exception part way through leaves the earlier items added
     * but not yet visited.
     */
    public void addTargets(List visitables) {
        Iterator iter = visitables.iterator();
        while (iter.hasNext()) {
            Object nextObj = iter.next();
            if (!(nextObj instanceof Visitable)) {
                throw new IllegalArgumentException(
                        "Cannot add a non-Visitable object (" + nextObj + ") in Controller.addTarget()");
            }
            Visitable visitable = (Visitable) nextObj;
            if (visitable == null) {
                throw new NullPointerException("Cannot add a null visitable to Controller.addTarget()");
            }
			// don't do anything if this target has already been added
			if (!_targetVisitables.contains(visitable)) {
				visitable.addVisitableListener(this);
				_targetVisitables.add(visitable);
			}
        }
		// Visits all targets, old ones included, once with a single visitor, rather than once per
		// added item.
		visitTargets();
    }


    /**
     * Used by Controllers that define multiple event types
     * and want to be able to "delay" firing some of them
     * until a certain point in the future.
     *
     * @param fireEventMethodName the name of the method that can
     * later be called via reflection to fire this event
     *
     * @param event the event
     */
    protected void delayEvent(String fireEventMethodName, ControllerEvent event) {
		// Keyed by method name, so a second delayed event for the same method replaces the first.
		_delayedEvents.put(fireEventMethodName, event);
    }

    /**
     * Sets a flag that controls whether certain events
     * on this controller should be delayed or not.  It is up to
     * subclassers to decide which of their event-types should
     * honor this change.
     *
     * <p>This method will typically be invoked with 'true'.
     * and then at some later point, fireDelayedEvents() will
     * be invoked.
     *
     * @param delay whether events should be delayed
     *
     * @see #eventsDelayed
     * @see #fireDelayedEvents
     */
    protected void delayEvents(boolean delay) {
		_delayEvents = delay;
    }

    /**
     * Test the flag used by this event.
     *
     * @return whether this event should be 'delayed'.
     * This default implementation just returns the value
     * set using delayEvents(boolean)
     *
     * @see #delayEvents
     * @see #fireDelayedEvents
     */
    protected boolean eventsDelayed() {
        return _delayEvents;
    }


    /**
     * Used by Controllers that define multiple event types
     * and anticipated that a <i>subset</i> of these events
     * would sometimes be 'delayed' until later to avoid certain
     * expensive intermediate events.
     *
     * <p>This method gets called after the 'delay' is terminated.
     * It does a reflective lookup of all delayed events and
     * plays them against the real fire<Method>(event) methods.
     *
     * @see #delayEvents
     * @see #eventsDelayed
     */
    protected void fireDelayedEvents() {
		// Events are replayed in HashMap order, which is unspecified, so no order between event
		// types can be relied on.
		Map.Entry<String,ControllerEvent> entry = null;
		for(Iterator<Map.Entry<String,ControllerEvent>> iter =
			_delayedEvents.entrySet().iterator();
				iter.hasNext(); ) {
			entry = iter.next();
			String methodName = entry.getKey();

			ControllerEvent event = entry.getValue();

            try {
                // getMethod finds only public methods taking exactly one ControllerEvent; any
                // other name is logged and skipped.
                Method fireEventMethod =
					getClass().getMethod(methodName, ControllerEvent.class);
                fireEventMethod.invoke(this, event);
            } catch (NoSuchMethodException exc) {
                _log.log(RapLogLevel.DVLPR_WARNING, "Controller.delayEvents: "+
					 methodName + " is not a valid method name.");
            }  catch (Exception exc) {
                _log.log(RapLogLevel.DVLPR_WARNING,
                        "Controller.delayEvents: cuould not invoke "+
						methodName +
                        ": "+exc);
			}
		}
		// Cleared even when some invocations failed, so a failed event is not retried.
		_delayedEvents.clear();
	}

    protected List<ControllerListener> getControllerListeners() {
        // A read-only view that reflects later adds and removes.
        return Collections.unmodifiableList(_listeners);
    }

    @Override
    public ControllerIF getMaster() {
        return _master;
    }

    public List getTargets() {
        return Collections.unmodifiableList(_targetVisitables);
    }

    /**
     * Default of no lock type; it is handed to every visitor made by makeVisitor.
     */
    public String getVisitorLockType() {
        return null;
    }

    /**
     * return the value of the isSlave flag or attribute
     * @return isSlave boolean value set if a controller is a slave
     **/
    public boolean isSlave() {
        return _isSlave;
    }

    /**
     * return a new Visitor for this Controller's targets.
     *
     * @return new Visitor instance, or null if it could not be made.
     */
    protected Visitor makeVisitor() {
        return makeVisitor(_visitorConstructor);
    }

    protected Visitor makeVisitor(Constructor visitorConstructor) {
        if (visitorConstructor == null) {
            _log.log(RapLogLevel.DVLPR_WARNING,"Cannot make the Visitor in " +
                    "Controller.makeVisitor() because" +
                    "setVisitor has not been called.");
            return null;
        }
        try {
            // A failure here is logged and yields null, and visitTarget then skips the visit
            // without further notice.
            Visitor visitor = (Visitor) visitorConstructor.newInstance();
            visitor.setVisitorLockType(getVisitorLockType());
            visitor.setVisitorListeners(_visitorListeners);
            return visitor;
        } catch (Throwable t) {
            _log.log(RapLogLevel.DVLPR_WARNING, "Could not invoke default "+
                    "constructor on: " +
                    visitorConstructor);
            LoggerUtils.logStackTrace(_log, t);
            return null;
        }
    }

    public boolean removeTarget(Visitable visitable) {
        if (visitable == null) {
            return false;
        }
        // The listener is dropped even when the visitable was not a target; the return value says
        // whether it was one.
        visitable.removeVisitableListener(this);
        return _targetVisitables.remove(visitable);
    }

    public boolean removeTargets(List visitables) {
        boolean removedAny = false;
        Iterator iter = visitables.iterator();
        while (iter.hasNext()) {
            Object nextObj = iter.next();
            if (!(nextObj instanceof Visitable)) {
                throw new IllegalArgumentException(
                        "Cannot remove a non-Visitable object (" + nextObj + ") in Controller.removeTargets()");
            }
            Visitable visitable = (Visitable) nextObj;
            if (visitable == null) {
                return false;
            }
            visitable.removeVisitableListener(this);
            if (_targetVisitables.remove(visitable)) {
                removedAny = true;
            }
        }
        return removedAny;
    }

    public void removeAllTargets() {
        synchronized (_targetVisitables) {
            Iterator<Visitable> iter = _targetVisitables.iterator();
            while(iter.hasNext()) {
                // Each target stops notifying this controller before the list is emptied.
                iter.next().removeVisitableListener(this);
            }
            _targetVisitables.clear();
        }
    }


    /**
     * Removes a listener from this Controller.
     *
     * @param listener the listener to remove
     * @return true if the listener was removed
     */
    protected boolean removeControllerListener(ControllerListener listener) {
        if (listener == null) {
            return false;
        }
        return _listeners.remove(listener);
    }

    /**
     * Removes all listeners from this Controller.
     **/
    protected void removeAllControllerListeners() {
        _listeners.clear();
    }

    /**
     * Overrides parent method to read the visitor class and to appropriately
     * handle Target elements that reference Visitables contained in the bucket.
     * These target elements are expected to have a single attribute called targetId.
     * <p>
     * Example:</p>
     * <pre>
     *   &lt;Target targetId="id-1234" /&gt;
     * </pre>
     */
    @Override
    public void resolveXMLObjectRefs(Element element, Map bucket) throws Exception {

        super.resolveXMLObjectRefs(element, bucket);

        Attribute visitorClassNameAttr = element.getAttribute(VISITOR_CLASS_NAME_ATTR);
        if (visitorClassNameAttr != null) {
            String visitorClassName = visitorClassNameAttr.getValue();
            Class<?> visitorClass;
            try {
                // Class lookup failures and non-Visitor classes are not caught here and reach the
                // caller unchanged.
                visitorClass = Class.forName(visitorClassName);
                // The instance is made only so that setVisitor can take its class.
                Visitor visitor = (Visitor) visitorClass.newInstance();
                setVisitor(visitor);
            } catch (InstantiationException ie) {
                LoggerUtils.logStackTrace(_log,ie);
                throw new InvalidXMLException("Attribute name '"
                        + VISITOR_CLASS_NAME_ATTR + "' of Controller with id '"
                        + getId() + "' specifies a Visitor without a default constructor");
            } catch (IllegalAccessException iae) {
                LoggerUtils.logStackTrace(_log,iae);
                throw new InvalidXMLException("Attribute name '"
                        + VISITOR_CLASS_NAME_ATTR + "' of Controller with id '"
                        + getId() + "' specifies a Visitor with a default constructor that is not public");
            }
        }

        List<Element> targetElements = element.getChildren(TARGET_ELEM_NAME);
        for (Element targetElement : targetElements) {
			Attribute targetIdAttr =
                    JadeXMLUtils.getReqdAttribute(targetElement, TARGET_ID_ATTR_NAME);

            Visitable target=(Visitable)JadeXMLUtils.getObjectOfClass(targetIdAttr,
				bucket, Visitable.class, targetElement);
            // Each XML target is visited as it is added, so visitors run during reference
            // resolution.
            addTarget(target);
        }
        // Set only when at least one Target element exists; toXML writes targets back only in that
        // case.
        if (targetElements.size() > 0) {
            _targetsDefinedInXML = true;
        }
    }

    @Override
    public Element toXML(Map bucket) {
        Element element = super.toXML(bucket);
        if (null == element) {
            return null;
        }
        if (_visitorConstructor != null) {
            // The constructor's declaring class is the visitor class that was given to setVisitor.
            element.setAttribute(VISITOR_CLASS_NAME_ATTR, _visitorConstructor.getDeclaringClass().getName());
        }
        if (_minMaxVisitorConstructor != null) {
            element.setAttribute(MIN_MAX_VISITOR_CLASS_NAME_ATTR, _minMaxVisitorConstructor.getDeclaringClass().getName());
        }
        // Targets added only through addTarget are not written, unless the XML also listed some.
        if (_targetsDefinedInXML) {
            for (Visitable v : _targetVisitables) {
                // Targets without an id cannot be referenced by targetId, so they are left out.
                if (!(v instanceof JadeXMLizable)) {
                    continue;
                }
                JadeXMLizable j = (JadeXMLizable) v;
                Element targetElem = new Element(TARGET_ELEM_NAME);
                targetElem.setAttribute(TARGET_ID_ATTR_NAME, j.getId());
                element.addContent(targetElem);
            }
        }
        return element;
    }

    /**
     * Check visitor and make sure that there is a default
     * constructor. This happens so when the instance is needed again
     * we can create another instance by calling the default
     * constructor.
     *
     * @param v the visitor whose class is used
     */
    protected void setVisitor(Visitor v) {
        if (v==null) {
            throw new NullPointerException("Cannot set null visitor on " +
                    "Controller.setVisitor()");
        }

        Class visitorClass = v.getClass();
		try {
            // Only a public zero-argument constructor is found; on failure the earlier
            // constructor, if any, is kept.
            Class[] constructorParams = new Class[]{};
			_visitorConstructor = visitorClass.getConstructor(constructorParams);
		}
		catch (Throwable t) {
            _log.log(RapLogLevel.DVLPR_WARNING,"Visitor passed to " +
                    "Controller.setVisitor() MUST have a default " +
                    "zero-arg constructor.");
			LoggerUtils.logStackTrace(_log, t);
		}
    }

	public void addVisitorListener(VisitorListener listener) {
		// Duplicates are kept, and each remove call drops one occurrence.
		_visitorListeners.add(listener);
	}

	public boolean removeVisitorListener(VisitorListener listener) {
		return _visitorListeners.remove(listener);
	}

	public void removeAllVisitorListeners() {
		_visitorListeners.clear();
	}

    /**
     * Sets whether this controller is a slave of another controller.
     * This implementation does not perform a sync.
     */
    @Override
    public void setIsSlave(boolean isSlave) {
        // The change flag is ignored and no sync takes place.
        setIsSlaveNoop(isSlave);
    }

    /**
     * Same as setIsSlave but does not perform a sync
     * @param isSlave to indicate whether this is a slave
     * @return true if the flag was changed and false otherwise
     **/
    @Override
    public boolean setIsSlaveNoop(boolean isSlave) {
        // Returns false when the flag already has the requested value.
        if (isSlave() == isSlave) {
            return false;
        }
        _isSlave = isSlave;
        return true;
    }

    /**
     * Set the master of this Controller.
     * <p>
     * This method may be overridden by Controllers that know what
     * kind of master they need.
     * </p>
     */
    @Override
    public void setMaster(ControllerIF master) {
        _master = master;
    }


    /*
     * Set to false to indicate that targets should NOT be visited by the controller.
     */
    public void setVisitTargets(boolean visitTargets) {
        _visitTargets = visitTargets;
    }

    public boolean isVisitTargets() {
        return _visitTargets;
    }

    /**
     * Apply the action implied by this Controller to all targets.
     */
    public void syncTargets() {
		visitTargets();
    }

    /**
     * apply the action implied by this controller to a
     * specified visitable
     */
    public void syncTarget(Visitable c) {
		visitTarget(c);
    }

    protected void visitTarget(Visitable visitable) {
        if (visitable == null) {
            return;
        }
        Visitor visitor = makeVisitor();
        visitTarget(visitable, visitor);
    }

    protected void visitTarget(Visitable visitable, Visitor visitor) {
        // When visiting is off, adds and changes still update the target list but never run a
        // visitor.
        if (!_visitTargets) {
            return;
        }
        if (visitable == null || visitor == null) {
            return;
        }
        visitable.acceptVisitor(visitor);
    }

    protected void visitTargets() {
        // One visitor instance is reused for every target, so it must not carry state from one
        // target to the next.
        Visitor visitor = makeVisitor();
        visitTargets(visitor);
    }

    /**
     * Visits every target with the given visitor.
     *
     */
    protected void visitTargets(Visitor visitor) {
        Iterator visitableIter = getTargets().iterator();
        while (visitableIter.hasNext()) {
            Visitable visitable = (Visitable) visitableIter.next();
            visitTarget(visitable, visitor);
        }
    }

    /**
     * Implements the callback where a controller is notified
     * that a <i>visitable was added</i>.
     **/
    public void visitableAdded(VisitableEvent e) {
        Visitable parent = (Visitable) e.getSource();
		// If the parent was not yet a target, addTarget registers and visits it; otherwise only
		// the new child gets this listener and a visit.
		if (!addTarget(parent)) {
			e.getVisitable().addVisitableListener(this);
			visitTarget(e.getVisitable());
		}
    }

    /**
     * Implements the callback where a controller is notified
     * that a <i>visitable was removed</i>.
     **/
    public void visitableRemoved(VisitableEvent e) {
        // The removed child stops reporting to this controller, even if it was never a target
        // itself.
        removeTarget(e.getVisitable());
    }

    /**
     * Implements the callback where a controller is notified
     * that a <i>visitable was changed</i>.
     **/
    public void visitableChanged(VisitableEvent e) {
        // A change runs a fresh visitor on just that visitable.
        visitTarget(e.getVisitable());
    }


}
