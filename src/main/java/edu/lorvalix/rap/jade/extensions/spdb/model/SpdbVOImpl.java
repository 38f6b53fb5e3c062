package edu.lorvalix.rap.jade.extensions.spdb.model;

import edu.lorvalix.rap.jade.model.dataaccess.DataDesc;
import edu.lorvalix.rap.jade.model.dataaccess.ValueObjectImpl;
import edu.lorvalix.rap.spdb.msg.SpdbInfo;
import edu.lorvalix.rap.util.log.RapLogLevel;

import java.util.List;
import java.util.logging.Logger;

//---------------------------------------------------------------------------

/**
 *  SpdbVOImpl is an implementation of ValueObject that returns some form
 *  of List, depending on the type of SPDB chunks associated with this VO.
 * 
 *  
 */
public class SpdbVOImpl extends ValueObjectImpl implements SpdbVO
{
	//---------------------------------------------------------------------------
	// Private data
	//---------------------------------------------------------------------------

	private Logger _log = Logger.getLogger(SpdbVOImpl.class.getName());

	/** A list of Spdb Chunks. */
	private List _chunks = null;
	/** SpdbInfo attached to this VO */
	private SpdbInfo _info = null;
	
	//---------------------------------------------------------------------------
	// Public Constructor
	//---------------------------------------------------------------------------

	/**
	 *  Constructor for SpdbVOs that have no SpdbInfo
	 * 
	 * @param desc the DataDesc that corresponds to this VO
	 */
	public SpdbVOImpl( DataDesc desc )
	{
		// This form leaves the chunk list null, so getValues returns null unless a filter maps
		// null to something else.
		super( desc );
	}

	/**
	 *  Constructor
	 * 
	 * @param desc The DataDesc that corresponds to this VO
	 * @param chunks a List of Chunks
	 */
	public SpdbVOImpl( DataDesc desc, List chunks )
	{
		super( desc );

		// An empty list is rejected just like null, so a VO built with chunks always holds at
		// least one.
		if( chunks == null || chunks.size() == 0 )
			throw new IllegalArgumentException( "SpdbVOImpl needs a non-null List of Chunks with at least one element");

		// The caller's list is kept by reference, and later changes to it show through getValues.
		_chunks = chunks;
	}
	
	//---------------------------------------------------------------------------
	/**
	 * 
	 * @param desc The DataDesc that corresponds to this VO
	 * @param chunks a List of Chunk objects
	 * @param info the SpdbInfo attached to this request
	 */
	public SpdbVOImpl( DataDesc desc, List chunks, SpdbInfo info )
	{
		super( desc );

		if( chunks == null || chunks.size() == 0 )
			throw new IllegalArgumentException( "SpdbVOImpl needs a non-null List of Chunks with at least one element");

		_chunks = chunks;
		// info may be null, and getInfo then returns null.
		_info = info;
	}

	//---------------------------------------------------------------------------
	// ValueObject implementation
	//---------------------------------------------------------------------------

	/**
	 *  Return the the Chunks backing this ValueObject as a List, or if a data Filter
	 *  is assigned, return the results of filtering this collection.
	 *  
	 * @return the value associated with this  
	 */
	public Object getValues()
	{
		if( getDataFilter() != null )
		{
			// Must return a List
			Object filteredChunks = getDataFilter().filterData( _chunks );
			// A result that is not a List is dropped with a warning and the unfiltered chunks are
			// returned, so callers can cast the result to List.
			if( !(filteredChunks instanceof List ) )
			{
				_log.log( RapLogLevel.DVLPR_WARNING, "The DataFilter on this SpdbsValueObject should " +
					"return a List, rather than a " + ( filteredChunks == null ? "null" : filteredChunks.getClass().getName() ) + 
					".  Returning unfiltered List of chunks. ");
				return _chunks;
			}// end if - filtered chunks is not a List

			return filteredChunks;
		}// end if - DataFilter is not null

		// No filter defined. Return the unfiltered List object:
		return _chunks;
	}
	
	//---------------------------------------------------------------------------
	
	/**
	 * Returns the SpdbInfo attached to this VO, or null if no info exists.
	 * @return the SpdbInfo attached to this VO, or null if no info exists.
	 * 
	 */
	public SpdbInfo getInfo()
	{
		return _info;
	}

	//---------------------------------------------------------------------------
	//
	//---------------------------------------------------------------------------

	/**
	 * String representation of SPDB data
	 * @return A representation of the data in the SpdbsValueObject
	 */
	public String toString()
	{
		String result = "SpdbsValueObject = ";
		result += "Loaded at: " + getDataLoadedTime() + "\n";
		result += "Desc: " + getDataDesc() + "\n";
		// Chunk output depends on the list's own toString.
		result += "Spdbs: " + _chunks + "\n";

		return result;
	}
	//---------------------------------------------------------------------------



}//end SpdbVOImpl
