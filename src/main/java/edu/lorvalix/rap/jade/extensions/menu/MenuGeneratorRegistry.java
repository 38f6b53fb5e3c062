package edu.lorvalix.rap.jade.extensions.menu;

import edu.lorvalix.rap.jade.appcore.JadeXMLizableImpl;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;

/**
 * Centralized container for <code>MenuGenerator</code>s. A JAM prototype puts one in the bucket
 * under REGISTRY_KEY.
 */
public class MenuGeneratorRegistry extends JadeXMLizableImpl
{
	/*-------------------------------------------------------------*/
	/*	Constants								*/
	/*-------------------------------------------------------------*/
	private static final Logger _log = Logger.getLogger( MenuGeneratorRegistry.class.getName() );

	/*-------------------------------------------------------------*/
	/*	Ivars				*/
	/*-------------------------------------------------------------*/
	private static final MenuGenerator[] EMPTY_GEN_ARRAY = new MenuGenerator[0];

	public static final String REGISTRY_KEY = "MenuGeneratorRegistry";

	/*-------------------------------------------------------------*/
	/*	Ivars				*/
	/*-------------------------------------------------------------*/
	private Map _groupToGenerators;
	/**
	 * These two maps index each other. Every generator in an id's set has that id in its own id
	 * set, and register and unregister keep both sides in step.
	 */
	private Map _objectIdToGenerators;
	private Map _generatorToObjectIds;

	/*-------------------------------------------------------------*/
	/*	Constructors				*/
	/*-------------------------------------------------------------*/
	public MenuGeneratorRegistry()
	{
		_groupToGenerators = new HashMap();
		_objectIdToGenerators = new HashMap();
		_generatorToObjectIds = new HashMap();
	}
	public String getXMLElementName()
	{ return REGISTRY_KEY; }

	/*-------------------------------------------------------------*/
	/*																 */
	/*	Methods						 */
	/*																 */
	/*-------------------------------------------------------------*/
	/**
	 *	Registers a new <code>MenuGenerator</code>, i.e. <code>generatorClass</code>,
	 *	with this registry. If a generator with a class matching
	 *	<code>generatorClass</code> is already registered with this group,
	 *	this method returns the already-registered generator.
	 */
	@SuppressWarnings("unchecked")
	public synchronized MenuGenerator register( String group,
									Class generatorClass,
									String objectId )
	{
		/*-------------------------------------------------------------*/
		/*	find this group...		 */
		/*-------------------------------------------------------------*/
		Set gensInGroup = ( Set ) _groupToGenerators.get( group );
		/*-------------------------------------------------------------*/
		/*	this group hasn't been created yet. create it.		 */
		/*-------------------------------------------------------------*/
		if( null == gensInGroup ) gensInGroup = new HashSet();
		/*-------------------------------------------------------------*/
		/*	does this group already contain a generator with the		 */
		/*	specified class?				 */
		/*-------------------------------------------------------------*/
		MenuGenerator targetGenInGroup = null;
		// A group holds at most one generator per class, because a new instance is created only
		// when this scan finds none.
		Iterator i = gensInGroup.iterator();
		MenuGenerator thisGen;
		while( i.hasNext() ) {
			thisGen = ( MenuGenerator ) i.next();
			// The match is on the exact class, so an instance of a subclass of generatorClass does
			// not count as a match.
			if( thisGen.getClass().equals( generatorClass ) ) {
				targetGenInGroup = thisGen;
				break;
			}
		}
		/*-------------------------------------------------------------*/
		/*	no generator of the right class exists in this group.		 */
		/*	create one of the specified class and add it to the group	 */
		/*	generator set.									 */
		/*-------------------------------------------------------------*/
		if( null == targetGenInGroup ) {
			try {
				// This needs an accessible no-argument constructor. A failed creation, or a class
				// that is not a MenuGenerator (ClassCastException), lands in the catch below.
				targetGenInGroup = ( MenuGenerator ) generatorClass.newInstance();			
				// The group set is stored only after a successful creation, so a failed
				// registration never leaves an empty group in the map.
				gensInGroup.add( targetGenInGroup );
				/*-------------------------------------------------------------*/
				/*	map this generator to its group.							 */
				/*-------------------------------------------------------------*/
				_groupToGenerators.put( group, gensInGroup );
			} catch( Exception e ) {
				_log.warning(
					"MenuGeneratorRegistry could not create a new MenuGenerator of class "
					+ generatorClass.getName() + "\n     " + e  );
				// On failure, none of the three maps has been changed.
				return null;
			}
		}
		/*-------------------------------------------------------------*/
		/*	find the generators registered for specified objectId. if		 */
		/*	already being used, add to it, else create.		 */
		/*-------------------------------------------------------------*/
		Set gensForId = ( Set ) _objectIdToGenerators.get( objectId );
		// Several object ids can share one generator instance. Registering the same class in
		// another group creates a separate instance.
		if( null == gensForId ) gensForId = new HashSet();
		/*-------------------------------------------------------------*/
		/*	add the new generator to the set of generators registered	 */
		/*	with objectId.						 */
		/*-------------------------------------------------------------*/
		gensForId.add( targetGenInGroup );
		// When the set already exists, the put stores the same set again and changes nothing.
		_objectIdToGenerators.put( objectId, gensForId );
		/*-------------------------------------------------------------*/
		/*	find the list of objectId's for this generator. if already	 */
		/*	registered to a generator, add to it, else create.	 */
		/*-------------------------------------------------------------*/
		Set idsForGen = ( Set ) _generatorToObjectIds.get( targetGenInGroup );
		if( null == idsForGen ) idsForGen = new HashSet();
		/*-------------------------------------------------------------*/
		/*	add the new objectId to the set of ids registered to the	 */
		/*	generator.											 */
		/*-------------------------------------------------------------*/
		idsForGen.add( objectId );
		// MenuGenerator does not override equals or hashCode, so generators are keyed by instance
		// identity.
		_generatorToObjectIds.put( targetGenInGroup, idsForGen );

		// Repeated calls with the same group and class return the same instance until unregister
		// removes it.
		return targetGenInGroup;
	} 


	/*-------------------------------------------------------------*/
	/**
	 *	removes the registration for MenuGenerators with this object
	 *	as a target. This should only be called when an object is no
	 *	longer managed.
	 */
	@SuppressWarnings("unchecked")
	public synchronized void unregister( String objectId )
	{
		/*-------------------------------------------------------------*/
		/*	find generator list for this object id, and remove this		 */
		/*	object id from the entries for this generator in				 */
		/*	_generatorToObjectIds.										 */
		/*-------------------------------------------------------------*/
		Set deadGenerators = new HashSet();
		// An unknown id leaves deadGenerators empty, so the steps below remove nothing and end
		// with a no-op remove.
		Set gensForId = ( Set ) _objectIdToGenerators.get( objectId );
		if( null != gensForId ) {
			/*-------------------------------------------------------------*/
			/*	for each of the generators on this object, find the ids		 */
			/*	foreach...												 */
			/*-------------------------------------------------------------*/
			MenuGenerator thisGen = null;
			Set allIdsForGen = null;
			Iterator i = gensForId.iterator();
			while( i.hasNext() ) {
				thisGen = ( MenuGenerator ) i.next();
				allIdsForGen = ( Set ) _generatorToObjectIds.get( thisGen );
				/*-------------------------------------------------------------*/
				/*	drop this object id from the generator's id set.		 */
				/*-------------------------------------------------------------*/
				if( null != allIdsForGen  ) allIdsForGen.remove( objectId );
				/*-------------------------------------------------------------*/
				/*	if it held just the one id, now it doesn't. remove it		 */
				/*	from both maps.										 */
				/*-------------------------------------------------------------*/
				if( ( null == allIdsForGen ) || allIdsForGen.isEmpty() ) {
					// A generator is dropped only when no object id uses it any more. A generator
					// that other ids still use stays in its group.
					_generatorToObjectIds.remove( thisGen );
					deadGenerators.add( thisGen );
				}
			}
		}
		/*-------------------------------------------------------------*/
		/*	now the generators which held just this one object id need	 */
		/*	to be removed from their groups.						 */
		/*-------------------------------------------------------------*/
		Set deadGroups = new HashSet();
		MenuGenerator thisGenInGroup = null;
		Map.Entry entry = null;
		// No generator-to-group index exists, so every group is scanned. Each generator instance
		// is created for, and sits in, one group only.
		Iterator groupIterator = _groupToGenerators.entrySet().iterator();
		while( groupIterator.hasNext() ) {
			entry = ( Map.Entry ) groupIterator.next();
			Set gensInGroup = ( Set ) entry.getValue();

			/*-------------------------------------------------------------*/
			/*	remove the dead generators from the group set.			 */
			/*-------------------------------------------------------------*/
			Iterator genIterator = gensInGroup.iterator();
			while( genIterator.hasNext() ) {
				thisGenInGroup = ( MenuGenerator ) genIterator.next();
				// Removing through the iterator avoids ConcurrentModificationException on the
				// group set.
				if( deadGenerators.contains( thisGenInGroup ) ) genIterator.remove();
			}

			/*-------------------------------------------------------------*/
			/*	if this group is now empty, remove it.				 */
			/*-------------------------------------------------------------*/
			if( gensInGroup.isEmpty() ) deadGroups.add( ( String ) entry.getKey() );
		}
		// Empty groups are collected during the scan and removed afterwards so the entry-set
		// iteration is not disturbed. A later register for that group and class builds a new
		// instance.
		Iterator deadGroupIterator = deadGroups.iterator();
		while( deadGroupIterator.hasNext() )
			_groupToGenerators.remove( ( String ) deadGroupIterator.next() );
		/*-------------------------------------------------------------*/
		/*	now remove this objectId from the id-to-gen map.			 */
		/*-------------------------------------------------------------*/
		_objectIdToGenerators.remove( objectId );
	} 


	/*-------------------------------------------------------------*/
	/**
	 *	returns an array of MenuGenerators which are registered with
	 *	<code>objectId</code>, and whose class is exactly the
	 *	specified <code>genClass</code>.
	 */
	@SuppressWarnings("unchecked")
	public synchronized MenuGenerator[] getMenuGenerators( String objectId,
											 Class genClass )
	{
		Set registeredGens = ( Set ) _objectIdToGenerators.get( objectId );

		if( ( null == registeredGens ) || registeredGens.isEmpty() ) return EMPTY_GEN_ARRAY;
		// The set is copied so that filtering does not remove generators from the registry.
		Set gensForId = new HashSet( registeredGens );
		Iterator iter = gensForId.iterator();
		while( iter.hasNext() ) {
			// The match is on the exact class, so the result can be empty even when objectId is
			// registered. It holds at most one generator per group.
			if( ! ( ( MenuGenerator ) iter.next() ).getClass().equals( genClass ) )
				iter.remove();
		}
		return ( MenuGenerator[] ) gensForId.toArray( new MenuGenerator[0] );
	} 


	/*-------------------------------------------------------------*/
	/**
	 *	returns an array of MenuGenerators which are registered with
	 *	<code>objectId</code>.
	 */
	public synchronized MenuGenerator[] getMenuGenerators( String objectId )
	{
		Set gensForId = ( Set ) _objectIdToGenerators.get( objectId );

		// This returns a new array, so callers cannot alter the registry's sets through it.
		if( ( null == gensForId ) || gensForId.isEmpty() ) return EMPTY_GEN_ARRAY;
		else return ( MenuGenerator[] ) gensForId.toArray( new MenuGenerator[0] );
	}
}
