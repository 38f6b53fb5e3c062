package edu.lorvalix.rap.jade.controller.visitor;

import edu.lorvalix.rap.jade.appcore.JadeXMLizableImpl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jdom.Element;

/**
 * <code>VisitorLock</code> is a class tracking a set of string-based lock type
 * identifers against which a Visitor is said to be locked.
 * 
 */
public class VisitorLock extends JadeXMLizableImpl {

	public static final String VISITOR_LOCK_XML_ELEMENT = "VisitorLock";

	public static final String AVAIL_LOCK_TYPES_ELMT = "AvailableLockTypes";

	public static final String LOCK_TYPE_ELMT = "LockType";

	public final static String TIME_LOCK_TYPE = "Time";

	public final static String ALTITUDE_LOCK_TYPE = "Altitude";

	public static final String[] LOCK_TYPES = { TIME_LOCK_TYPE,
			ALTITUDE_LOCK_TYPE };

	/**
	 * The available types start as LOCK_TYPES and change only through setAvailableLockTypes or
	 * through XML that lists at least one LockType.
	 */
	private Set _availLockTypes = Collections
			.synchronizedSet(new HashSet(Arrays.asList(LOCK_TYPES)));

	private Set _lockTypes = Collections.synchronizedSet(new HashSet());

	/**
	 * Creates a new VisitorLock object.
	 */
	public VisitorLock() {
	}

	// add a specified type of lock to the VisitorLock
	public boolean addLockType(String lockType) {
		// Null and blank types are rejected. Others are stored trimmed, so " Time " and "Time"
		// give the same lock. The type is not checked against the available types.
		if (null != lockType && lockType.trim().length() > 0) {
			// Returns false when the trimmed type is already held.
			return _lockTypes.add(lockType.trim());
		}
		return false;
	}

	// clear all locks from VisitorLock
	public void clearLockTypes() {
		_lockTypes.clear();
	}

	// return a list of all available lock types
	public String[] getAvailableLockTypes() {
		return (String[]) _availLockTypes.toArray(new String[0]);
	}

	// return a list of all locks currently being tracked by the VisitorLock
	public String[] getLockTypes() {
		return (String[]) _lockTypes.toArray(new String[0]);
	}

	public final String getXMLElementName() {
		return VISITOR_LOCK_XML_ELEMENT;
	}

	// @todo revist API: Should this be called 'isLocked()', even' hough it has
	// a parameter?
	/**
	 * Returns <code>true</code> if the specified lockType is found in this lock
	 * collection.
	 * 
	 * @param lockType
	 *            String
	 * @return boolean
	 * @todo Review isLockedFor(String): Any chance, lockType should not be
	 *       nullable? This could simply throw IAE, rather than stubbornly
	 *       returning false.
	 */
	public boolean isLockedFor(String lockType) {
		// The argument is not trimmed here, so " Time" is not found even when "Time" is locked.
		return null != lockType ? _lockTypes.contains(lockType) : false;
	}

	public boolean isLocked() {
		return !_lockTypes.isEmpty();
	}

	// remove the specified lock type from the VisitorLock
	public boolean removeLockType(String lockType) {
		return _lockTypes.remove(lockType);
	}

	// set list of all available lock types
	public void setAvailableLockTypes(String[] availLockTypes) {
		synchronized (_availLockTypes) {
			_availLockTypes.clear();
			for (int i = 0; i < availLockTypes.length; ++i) {
				_availLockTypes.add(availLockTypes[i]);
			}
		}

		// Remove any locks that may not be available.
		String[] lockTypes = getLockTypes();
		for (int i = 0; i < lockTypes.length; ++i) {
			if (!_availLockTypes.contains(lockTypes[i])) {
				removeLockType(lockTypes[i]);
			}
		}
	}

	// set all current lock types; returns true if they changed.
	public boolean setLockTypes(String[] lockTypes) {
		boolean lockChange = false;

		// The compare and the replace happen under one lock, so no other thread's change can slip
		// between them. Duplicates collapse: {"Time", "Time"} equals {"Time"} and reports no
		// change. Entries are not trimmed or checked against the available types.
		synchronized (_lockTypes) {
			Set newLockTypes = new HashSet(Arrays.asList(lockTypes));
			if (!newLockTypes.equals(_lockTypes)) {
				clearLockTypes();
				_lockTypes.addAll(newLockTypes);
				lockChange = true;
			}
		}

		return lockChange;
	}

	public void resolveXMLObjectRefs(Element element, Map bucket)
			throws Exception {
		super.resolveXMLObjectRefs(element, bucket);

		Element lockTypesElmt = element.getChild(AVAIL_LOCK_TYPES_ELMT);
		if (null != lockTypesElmt) {
			List lockTypeList = lockTypesElmt.getChildren(LOCK_TYPE_ELMT);
			List availLockTypes = new ArrayList();
			Iterator i = lockTypeList.iterator();
			while (i.hasNext()) {
				Element lockTypeElmt = (Element) i.next();
				availLockTypes.add(lockTypeElmt.getText());
			}
			// keep the defaults unless the XML lists any lock types
			if (!availLockTypes.isEmpty()) {
				setAvailableLockTypes((String[]) availLockTypes
						.toArray(new String[0]));
			}
		}
	}

	public Element toXML(Map bucket) {
		Element element = super.toXML(bucket);
		if (null == element) {
			return null;
		}

		// Only the available types are written. The current locks are not serialized here.
		String[] availLockTypes = getAvailableLockTypes();
		if (availLockTypes.length > 0) {
			Element lockTypesElmt = new Element(AVAIL_LOCK_TYPES_ELMT);
			for (int i = 0; i < availLockTypes.length; ++i) {
				Element lockTypeElmt = new Element(LOCK_TYPE_ELMT);
				lockTypeElmt.setText(availLockTypes[i]);
				lockTypesElmt.addContent(lockTypeElmt);
			}
			element.addContent(lockTypesElmt);
		}

		return element;
	}

	@Override
	public boolean equals(Object o) {
		if (null == o) {
			return false;
		}
		if (!(o instanceof VisitorLock)) {
			return false;
		}
		VisitorLock other = (VisitorLock) o;

		// Equality looks only at the current locks; the available types are ignored.
		return other._lockTypes.equals(this._lockTypes);
	}

	public String toString() {
		return _lockTypes.toString();

	}

}
