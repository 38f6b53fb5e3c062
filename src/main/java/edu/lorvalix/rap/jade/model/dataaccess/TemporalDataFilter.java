package edu.lorvalix.rap.jade.model.dataaccess;

import edu.lorvalix.rap.jade.appcore.InvalidXMLException;
import edu.lorvalix.rap.jade.appcore.JadeXMLUtils;
import edu.lorvalix.rap.jade.appcore.JadeXMLizableImpl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jdom.Attribute;
import org.jdom.Element;

/**
 * Filters data based on their time attribute
 *
 */
public class TemporalDataFilter extends JadeXMLizableImpl implements DataFilter
{
	//==== Statics and enums
	
	/** The value specifying that the most recent data objects should be kept */
	public static int MOST_RECENT_MODE = 1;
	
	/** The value specifying that the least recent data objects should be kept */
	public static int LEAST_RECENT_MODE = 2;
	
	//  Constants for XML strings
	/** The XML attribute name for the mode attribute */
	public static final String MODE_ATTR = "mode";
	/** The XML attribute name for the max matching attribute */
	public static final String MAX_MATCHING_ATTR = "maxMatching";
	/** The XML element name for the list of keys to keep */
	public static final String KEYS_TO_KEEP_ELEM = "KeysToKeep";
	/** The  XML element name for a single key to keep */
	public static final String KEY_TO_KEEP_ELEM = "Key";
	/** The XML attribute name for the name of a key to keep */
	public static final String KEY_TO_KEEP_ATTR = "name";
	/** The XML value for the most recent mode */
	public static final String MOST_RECENT_MODE_TEXT = "MOST_RECENT";
	/** The XML value for the least recent mode */
	public static final String LEAST_RECENT_MODE_TEXT = "LEAST_RECENT";
	
	
	
	//==== Data ====
	/** Indicates whether the most recent or least recent matching data
	 * should be passed through the filter properly  */
	private int _mode;
	
	/** The maximum number of matching objects that should pass through the 
	 * filter - others get thrown away. -1 means no maximum
	 */
	private int _maxMatching = -1;
	
	
	/** The list of keys to keep - others are thrown away. */
	private String[] _keysToKeep = new String[0];
	
	/**
	 * A simple class to just map a key to the objects matching that key
	 */
	protected class KeyMapping {
		private String _key;
		private List _objs;
		
		private KeyMapping(String key, List objs) { _key = key; _objs = objs; }
		
		private String getKey() { return _key; }
		private List   getObjects() { return _objs; }
	}
	
	//==== Methods  ====
	/**
	 * Basic no-arg constructor
	 */
	public TemporalDataFilter() {}
	
										   
	/**
	 * Constructor from a mode and a maximum matching count
	 * @param mode the mode for the filter
	 
 	 * @param maxMatchingObjects the maximum number of matching objects that should pass through the 
 	 * filter - others get thrown away. -1 means no maximum
	 */
	public TemporalDataFilter(int mode, int maxMatchingObjects) {
		// The mode is not checked here. With a value other than MOST_RECENT_MODE or
		// LEAST_RECENT_MODE, filter drops every object that arrives after its key has reached the
		// maximum.
		_mode = mode;
		_maxMatching = maxMatchingObjects;
	}
	
	/**
	 * Constructor from a mode, a maximum matching count, and a list of keys to keep
	 * @param mode the mode for the filter
	 *
	 * @param maxMatchingObjects the maximum number of matching objects that should pass through the 
	 * filter - others get thrown away. -1 means no maximum
	 *
	 * @param keysToKeep the list of keys to keep
	 */
	public TemporalDataFilter(int mode, int maxMatchingObjects, String[] keysToKeep) {
		this(mode, maxMatchingObjects);
		// The array is kept by reference, not copied, so later changes to it by the caller change
		// which keys pass.
		_keysToKeep = keysToKeep;
	}
	
	
	/**
	 * A copy constructor
	 * @param toCopy the filter to copy
	 */
	public TemporalDataFilter(TemporalDataFilter toCopy) {
		_mode = toCopy.getMode();
		_maxMatching = toCopy.getMaxMatching();	
		// The keys array is shared with toCopy, not copied.
		_keysToKeep = toCopy.getKeysToKeep();
	}
	
	
	/**
	 * A clone method
	 * @return a clone
	 */
	@Override
	public Object   clone() { return new TemporalDataFilter(this); }
	
	/**
	 * This takes a list of <code>KeyedTemporalDataObjects</code>.
	 *
	 * @param data a <code>List</code> of <code>KeyedTemporalDataObject</code>s to filter
	 * @return the data that passed through the filter, grouped by key
	 */
	protected List filter(List data)
	{
		// first check each key against the keystokeep...
		List keyMappings = new ArrayList();

		// A null or empty key list turns key matching off, so every key passes.
		boolean matchingKeys = true;
		if( (_keysToKeep == null) || (_keysToKeep.length < 1) ) {
			matchingKeys = false;
		}

		// ...and throw any in the keyMappings list
		Iterator i = data.iterator();
		while( i.hasNext() ) {
			// Every element must be a KeyedTemporalDataObject, or this cast throws
			// ClassCastException.
			KeyedTemporalDataObject obj = (KeyedTemporalDataObject)i.next();
			String key = obj.getKey();

			// if we are to match keys and this key isn't in the 
			// list of keys to keep, move on
			if( matchingKeys  &&  !isKeyToKeep(key) ) {
				continue;
			}
			
			// try to match the right list with the key
			KeyMapping mapping = getMappingForKey(key, keyMappings);
			List listForKey = null;
			if(mapping != null) {
				listForKey = mapping.getObjects();
			}

			// if none, just add a new key mapping with the object
			if(listForKey == null) {
				// The first object of a key is added without checking the maximum, so a maximum of
				// 0 still lets one object per key through.
				List newList = new ArrayList(1);
				newList.add(obj);
				keyMappings.add(new KeyMapping(key, newList));
				continue;
			}

			// we have a list -- we must have more objects than is
			// allowed...
			if( getMaxMatching() != -1  &&  listForKey.size() >= getMaxMatching() ) {
				// ...now if the mode is most recent, we look
				// for the least recent to throw away
				if( getMode() == MOST_RECENT_MODE ) {
					// The oldest entry is replaced only if the new object is newer, so the list
					// stays at the maximum. E.g. max 2 and times 1, 3, 2 give [1, 3], then 2
					// replaces 1: [2, 3].
					throwAwayLeastRecent(obj, listForKey);
				}
			
				// else if the mode is least recent, we look for the
				// most recent to throw away
				else if( getMode() == LEAST_RECENT_MODE ) {
					// This mirrors the case above. With max 2 and times 1, 3, 2, the 2 replaces 3,
					// giving [1, 2].
					throwAwayMostRecent(obj, listForKey);
				}
				// A full list never grows. The new object has either replaced an entry above or is
				// dropped here.
				continue;
			}
			

			// must be ok to add the object to the list that currently 
			// exists for this key.
			listForKey.add(obj);
		}
		
		
		// now put the objects on a single list, each key's objects sorted
		List filteredList = new ArrayList();
		
		if( matchingKeys ) {
			// if we're matching keys, add them in the same order as they
			// appear in the matching list
			for(int keysToKeepIndex = 0; keysToKeepIndex < _keysToKeep.length; ++keysToKeepIndex) {
				// Output follows the order of the keys to keep. A key listed twice adds its
				// objects twice, and a key with no data adds nothing.
				String curKeyToKeep = getKeysToKeep()[keysToKeepIndex];
				
				// find the mapping if any for this key
				Iterator i1 = keyMappings.iterator();
				while( i1.hasNext() ) {
					KeyMapping curKeyMapping = (KeyMapping)i1.next();
					if( !curKeyMapping.getKey().equals(curKeyToKeep) ) {
						continue;
					}

					List curKeyList = curKeyMapping.getObjects();	
					// Sorts in place by the objects' natural ordering, so they must be Comparable.
					Collections.sort(curKeyList);
					Iterator j = curKeyList.iterator();
					while( j.hasNext() ) {
						filteredList.add( j.next() );
					}
				
					// no need to keep looking through the mappings
					break;
				}
			}
		}
		
		else {
			// if we're not matching keys, we will check each mapping. 
			// This will just put all the objects in the order of 
			// the match list.
			Iterator i1 = keyMappings.iterator();
			// Without key matching, keys come out in the order they first appeared in data.
			while(i1.hasNext()) {
				KeyMapping curKeyMapping = (KeyMapping)i1.next();
				List curKeyList = curKeyMapping.getObjects();
				Collections.sort(curKeyList);
				Iterator j = curKeyList.iterator();
				while( j.hasNext() ) {
					filteredList.add( j.next() );
				}
			}
		}

		return filteredList;
	}
	
	
	/**
	 * [Comments inherited.]
	 * <br>
	 * Here's the implementation:
	 * <code>
	 * data is <code>List</code> of <code>TemporalDataObject</code>s
	 * - filter out items that don't match mode in terms of date. 
	 *
	 * </code>
	 */
	@Override
	public Object filterData(Object data)
	{
		// our data is a list of objects that's convertible to
		// a list of data desc handles
		List dataList = (List)data;
		// data must be a List, else ClassCastException. It is only read; a new list is returned.
		return filter(dataList);
	}
	
	
	/**
	 * Accessor for the keys to keep. May return a zero-length array.
	 */
	public String[] getKeysToKeep()
		{ return _keysToKeep; }
	
	
	/**
	 * Get the list mapping for a key
	 */
	protected KeyMapping getMappingForKey(String key, List keyMappings)
	{
		Iterator i = keyMappings.iterator();
		while( i.hasNext() ) {
			KeyMapping curMapping = (KeyMapping)i.next();
			// Linear search with equals; returns null when the key has no mapping yet.
			if( curMapping.getKey().equals(key) ) {
				return curMapping;
			}
		}
		
		// not found
		return null;
	}
	
	
	/**
	 * Accessor for the the maximum number of matching objects that are allowed
	 * to pass through the filter before they are thrown away.
	 */
	protected int getMaxMatching()
		{ return _maxMatching; }
		
	
	/**
	 * Accessor for the mode
	 */
	protected int getMode()
		{ return _mode; }
		
	
	// comments inherited
	@Override
	public String getXMLElementName()
		{ return "DataFilter"; }
	
	/**
	 * [Comments inherited.]
	 * <br>
	 * We override this so that the mode, maxMatching, and keys to keep can be filled in.
	 */
	@Override
	public void resolveXMLObjectRefs(Element element, Map bucket) throws Exception
	{
		super.resolveXMLObjectRefs(element, bucket);
		
		Attribute modeAttr = JadeXMLUtils.getReqdAttribute(element, MODE_ATTR);
		String modeStr = modeAttr.getValue();
		// The mode text must match MOST_RECENT or LEAST_RECENT exactly, case included; anything
		// else is rejected below.
		if( modeStr.equals(MOST_RECENT_MODE_TEXT) ) {
			_mode = MOST_RECENT_MODE;
		}
		
		else if( modeStr.equals(LEAST_RECENT_MODE_TEXT) ) {
			_mode = LEAST_RECENT_MODE;
		}
		
		else {
			throw new InvalidXMLException(getId() + ": invalid mode specified");
		}
		
		Attribute maxMatchingAttr = JadeXMLUtils.getReqdAttribute(element, MAX_MATCHING_ATTR);
		// JDOM getIntValue throws DataConversionException if the value is not an int. -1 means no
		// maximum.
		_maxMatching = maxMatchingAttr.getIntValue();
	
		// can have child elements which comprise the list of keys
		// that are retained
		Element keyElem = element.getChild(KEYS_TO_KEEP_ELEM); 
		// Without a KeysToKeep element, the keys already set stay unchanged.
		if( keyElem != null ) {
			List keysToKeepChildren = keyElem.getChildren(KEY_TO_KEEP_ELEM);
			// An empty KeysToKeep element gives a zero-length array, which lets every key pass.
			String[] keys = new String[keysToKeepChildren.size()];
			for(int i = 0; i < keysToKeepChildren.size(); ++i) {
				Element curKey = (Element)keysToKeepChildren.get(i);
				Attribute keyAttr = JadeXMLUtils.getReqdAttribute(curKey, KEY_TO_KEEP_ATTR);
				keys[i] = keyAttr.getValue();
			}
			setKeysToKeep(keys);
		}
		
		
	}
		
	// comments inherited
	@Override
	public Element toXML(Map bucket)
	{
		// puts in the class and ID
		Element  element = super.toXML(bucket);

		if(null == element) {
			return null;
		}
		
	
		
		// Any mode other than MOST_RECENT_MODE is written as LEAST_RECENT, so an unknown mode
		// reads back as least recent.
		String modeStr = getMode() == MOST_RECENT_MODE ? MOST_RECENT_MODE_TEXT : LEAST_RECENT_MODE_TEXT;
		element.setAttribute(MODE_ATTR, modeStr);
		element.setAttribute(MAX_MATCHING_ATTR, Integer.toString(getMaxMatching()));

		// if there are no objects to keep, we're done
		String[] keysToKeep = getKeysToKeep();
		// No KeysToKeep element is written for an empty list. Reading that back leaves the keys as
		// they were.
		if(keysToKeep.length == 0) {
			return element;
		}
		
		// add each object to keep
		Element ktkParentElmt = new Element(KEYS_TO_KEEP_ELEM);
		for(int i = 0; i < keysToKeep.length; ++i) {
			Element ktkChildElmt = new Element(KEY_TO_KEEP_ELEM);
			ktkChildElmt.setAttribute(KEY_TO_KEEP_ATTR, keysToKeep[i]);
			ktkParentElmt.addContent(ktkChildElmt);
		}
		element.addContent(ktkParentElmt);

		return element;
	}
	
	/**
	 * Boolean test for whether a key is a key we are to keep
	 */
	protected boolean isKeyToKeep(String key)
	{
		for(int i = 0; i < _keysToKeep.length; ++i) {
			if( key.equals(_keysToKeep[i]) ) {
				return true;
			}
		}
		return false;
	}
	
	
	/**
	 * Mutator for the keys to keep array
	 * @param keysToKeep the new array of keys to keep
	 */
	public void setKeysToKeep(String[] keysToKeep)
		{ _keysToKeep = keysToKeep; }
	
	
	
	/**
	 * Get the least recent of two matching objects and make sure it doesn't
	 * make it past the filter
	 * @param obj the object
	 * @param list the list of objects contained in the filter, one of which may get replaced
	 * @return the list of items that made it through the filter
	 */
	protected List throwAwayLeastRecent(KeyedTemporalDataObject obj, List list)
	{
		// The search starts from the incoming object. If nothing in the list is strictly older,
		// ties included, the incoming object is the one dropped.
		long leastRecentTime = obj.getTime().getTime();
		KeyedTemporalDataObject leastRecentObj = obj;
		
		// find the least recent item in the match list 
		Iterator i = list.iterator();
		while( i.hasNext() ) {
			KeyedTemporalDataObject curObj = (KeyedTemporalDataObject)i.next();
			long curTime = curObj.getTime().getTime();
			if( curTime < leastRecentTime ) {
				leastRecentTime = curTime;
				leastRecentObj = curObj;
			}
		}
		
		// if it's the passed in object, we're done
		if(leastRecentTime != obj.getTime().getTime()) {
			// replace the old object in the list
			int index = list.indexOf(leastRecentObj);
			list.set(index, obj);
		}
		
		return list;
	}
	
	/**
	 * Get the most recent of two matching objects and make sure it doesn't
	 * make it past the filter
	 * @param obj the object
	 * @param list the list of objects contained in the filter, one of which may get replaced
	 * @return the list of items that made it through the filter
	 */
	protected List throwAwayMostRecent(KeyedTemporalDataObject obj, List list)
	{
		// The search starts from the incoming object. If nothing in the list is strictly newer,
		// ties included, the incoming object is the one dropped.
		long mostRecentTime = obj.getTime().getTime();
		KeyedTemporalDataObject mostRecentObj = obj;
		
		// find the most recent item in the match list 
		Iterator i = list.iterator();
		while( i.hasNext() ) {
			KeyedTemporalDataObject curObj = (KeyedTemporalDataObject)i.next();
			long curTime = curObj.getTime().getTime();
			if( curTime > mostRecentTime ) {
				mostRecentTime = curTime;
				mostRecentObj = curObj;
			}
		}
		
		// if it's the passed in object, we're done
		if(mostRecentTime != obj.getTime().getTime()) {
			// replace the old object in the list
			int index = list.indexOf(mostRecentObj);
			list.set(index, obj);
		}
		
		return list;
	}

}
