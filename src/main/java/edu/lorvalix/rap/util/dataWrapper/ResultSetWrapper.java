package edu.lorvalix.rap.util.dataWrapper;

import edu.lorvalix.rap.util.log.Log;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;

/**
 * This provides a wrapper over the JDBC ResultSet Object.
 * From now on, a ResultSet is referred to as an RS.
 * The purpose of ResultSetWrapper is to:
 * <ul>
 *   <li> Pool the results of multiple ResultSets into one "virtual" result set, with
 *        the requirement that the same column names are used for the same type of data
 *        across the various ResultSets
 *   <li> Lift all of the data from the ResultSets into memory, so that iteration can be
 *        restarted with beforeFirst().  If an RS has null data in a column, the stored
 *        value is null and so the consumer of the ResultSetWrapper must check for null data.
 *   <li> Provide access to the pooled data by column index.
 * </ul>
 */   
public class ResultSetWrapper
{
	
	//
	//  --PRIVATE INSTANCE VARIABLES-- 
	//
	
	/** An ArrayList of java.sql.ResultSet */
	private ArrayList resultSets = new ArrayList();

	/** 
	 * The unified data of the aggregated results sets.  And evenly (rectangularly)
	 * balanced table to allow for fast data access.
	 */
	private Object[][] data;

	/** 
	 * The key is the column index and the value is the column name.
	 *  E.g.:  (1, Apple), (2, Orange), (3, Pear)
	 */
	private Hashtable columnIndexToName;

	/** 
	 * The key is the column name and the value is the column index. 
	 * This is the reverse of columnIndexToName. 
	 */
	private Hashtable columnNameToIndex;

	/** The current row number.  Needed by iteration methods. */
	private int currentRow = -1;

	/** A flag indicating if the object has been initialized. */
	private boolean hasBeenInitialized = false;
	
	//
	//  --CONSTRUCTORS--
	//
	
	/** Creates an object with no ResultSets.  Use addResultSet.  */
	public ResultSetWrapper()
	{
		resultSets = new ArrayList();
	}

	/** Creates an object with one ResultSet.  Alternatively, use addResultSet. */	
	public ResultSetWrapper( ResultSet rs )
	{
		// Nothing is read from the ResultSet here. Loading waits until the first next() or
		// getColumnCount().
		addResultSet( rs );
	}
	
	//
	//  --PUBLIC METHODS--
	//
	
	/** 
	 * Adds another ResultSet.  However, it will not be reflected as part
	 * of the pooled results until the next call to next().
	 * Also, you will not need to call beforeFirst().
	 */
	public void addResultSet( ResultSet rs )
	{
		try
		{
			if( rs != null )
			{
				resultSets.add( rs );
				// Clearing the flag makes the next next() or getColumnCount() reload every
				// ResultSet, including ones already read. It also moves the row cursor back before
				// the first row.
				hasBeenInitialized = false;
			}
			else
			{
				// A null ResultSet is only logged and leaves the wrapper unchanged.
				Log.warning( "Trying to add a null result set.", null );
			}
		}
		catch( Throwable t )
		{
			Log.error( "Could not add the ResultSet", t );
		}
	}

	/** Positions the iterator before the first row. */
	public void beforeFirst() { currentRow = -1; }

	/**
	 * Returns the number of columns in the pooled result sets.
	 */
	public int getColumnCount()
	{
		// This can trigger the full load. getDataFromResultSet() calls this after initialize() has
		// set the flag, so that call does not start another load.
		if( !hasBeenInitialized ) initialize();
		return columnNameToIndex.size();
	}
	
	/**
	 * Gets the column name by column index.
	 * The value is not valid until a call to next().
	 */
	public String getColumnName( int index )
	{
		// The map exists only after initialize() has run. For an index outside 1..getColumnCount()
		// this returns null.
		return (String)columnIndexToName.get( new Integer( index ) );
	}
	
	/**
	 * Returns the current row's data as a double.
	 * If the data was null during the initialization phase,
	 * then you will get -9999.0.  
	 * This method only works if the underlying data is a Double.
	 * @param column the 1-based column index.
	 */
	public double getDouble( int column )
	{
		// The column is 1-based, as in JDBC. currentRow is valid only after next() has returned
		// true. A stored -9999.0 cannot be told apart from a null cell.
		if( data[currentRow][column - 1] == null )
			return -9999.0;
		else
		{
			return ((Double)data[currentRow][column - 1]).doubleValue();
		}
	}
	
	/**
	 * Returns the current row's data as an int.
	 * If the data was null during the initialization phase,
	 * then you will get -9999.  
	 * This method only works if the underlying data is an Integer or a Short.
	 * @param column the 1-based column index.
	 */
	public int getInt( int column )
	{
		// A Short is widened to int. Any other non-null type must be an Integer, or the cast
		// throws ClassCastException.
		Object o = data[currentRow][column - 1];
		if( o == null )
			return -9999;
		else
		{
			if( o instanceof Short )
				return ((Short)data[currentRow][column - 1]).intValue();
			else
				return ((Integer)data[currentRow][column - 1]).intValue();
		}
	}
	
	/**
	 * Gets the number of rows in the data sets contributing to
	 * this object.  Duplicate rows are not removed.  I.e.
	 * the number of rows is the sum of the number of rows in each of the
	 * individual result sets.
	 */
	private int getRowCount()
	{
		try
		{
			int rowCount = 0;
			for( int i = 0; i < resultSets.size(); i++ )
			{
				// Needs scrollable ResultSets, because last() and beforeFirst() are used to count
				// rows. Any failure is logged and the count is 0. Two sets with 3 and 5 rows give
				// 8.
				ResultSet rs = (ResultSet)resultSets.get( i );
				// put cursor on last row
				rs.last();
				// get # of rows
				rowCount += rs.getRow();
				// reset cursor
				rs.beforeFirst();
			}
			return rowCount;
		}
		catch( Throwable t )
		{
			Log.error( "Could not get row count", t );
			return 0;
		}
	}
	
	/**
	 * Returns the current row's data as a short.
	 * If the data was null during the initialization phase,
	 * then you will get -9999.  
	 * This method only works if the underlying data is a Short.
	 * @param column the 1-based column index.
	 */
	public short getShort( int column )
	{
		// As with getInt, a real -9999 and a null cell look the same.
		if( data[currentRow][column - 1] == null )
			return -9999;
		else
			return ((Short)data[currentRow][column - 1]).shortValue();
	}
	
	/**
	 * Returns the current row's data as a String.
	 * If the data was null during the initialization phase,
	 * then you will get "null" as a String.
	 * This method calls toString() on the Object value.
	 * @param column the 1-based column index.
	 */
	public String getString( int column )
	{
		Object o = data[currentRow][column - 1];
		// A null cell and a stored string "null" return the same text.
		if( o == null )
			return "null";
		else
			return o.toString();
	}
	
	/**
	 * Gets all of the unique column names from all of the underlying {@link java.sql.ResultSet}s,
	 * in the order in which they first appear.
	 */
	private Vector getUniqueColumnNames()
	{
		try
		{
			// return value
			Vector uniqueColumnNames = new Vector();
			for( int i = 0; i < resultSets.size(); i++ )
			{
				// get meta data
				ResultSet rs = (ResultSet)resultSets.get( i );
				ResultSetMetaData rsMeta = rs.getMetaData();
	
				// get column count
				int rsColumnCount = rs.getMetaData().getColumnCount();
				// for each column see if it is already in
				// the Vector and if not, then add it.
				for( int j = 1; j <= rsColumnCount; j++ )
				{
					// get column name
					String columnName = rsMeta.getColumnName( j );
					// Columns keep the order of their first appearance. Sets with columns (a,b)
					// and (b,c) give a=1, b=2, c=3.
					if( !uniqueColumnNames.contains( columnName ) )
						uniqueColumnNames.addElement( columnName );
				}
			}
			return uniqueColumnNames;
		}
		catch( Throwable t )
		{
			Log.error( "Could not get unique column names", t );
			// A null return makes the caller's loop throw. initialize() catches that and leaves
			// hasBeenInitialized false.
			return null;
		}
	}
	
	/**
	 * Based on the underlying data, the column names are determined.
	 * Note, each column must have a name.
	 */
	private void getColumnNamesFromResultSet()
	{
		// first get the distinct column names
		Vector uniqueColumnNames = getUniqueColumnNames();
	
		// create the hashtables
		columnNameToIndex = new Hashtable();
		columnIndexToName = new Hashtable();
	
		// Indices are 1-based to match the JDBC-style getters.
		for( int index = 1; index <= uniqueColumnNames.size(); index++ )
		{
			String ucn = (String)uniqueColumnNames.elementAt( index - 1 );
			columnIndexToName.put( new Integer( index ), ucn );
			columnNameToIndex.put( ucn, new Integer( index ) );
		}
	}

	/**
	 * Based on the column names, the data is stored in a {@link java.lang.Object} [][].
	 * Note, some {@link java.sql.ResultSet}s will
	 * leave cells empty for columns they don't contain.
	 */
	private void getDataFromResultSet()
	{
		try
		{
			// This must run after getColumnNamesFromResultSet(), because the number of unique
			// names sets the row width.
			int columnCount = getColumnCount();
			int rowCount = getRowCount();
			int index = 0;

			// horizontal length determined by number
			// of unique column names, vertical length is
			// determined by the number of rows in all of
			// the data sets.
			data = new Object[rowCount][columnCount];

			// for each of the result sets
			for( int i = 0; i < resultSets.size(); i++ )
			{
				// get the column count of the result set
				ResultSet resultSet = (ResultSet)resultSets.get( i );
				ResultSetMetaData rsMeta = resultSet.getMetaData();
				int rsColumnCount = rsMeta.getColumnCount();

				// Rows are appended in the order the ResultSets were added. Columns a set does not
				// have stay null in its rows.
				while( resultSet.next() )
				{
					// for all of the columns avaible in the result set
					for( int j = 1; j <= rsColumnCount; j++ )
					{
						// get the column name
						String columnName = rsMeta.getColumnName( j );
						// get the correct array index for the column name
						int columnIndex = ((Integer)columnNameToIndex.get( columnName )).intValue() - 1;
						// put the data in the correct matrix loction
						data[index][columnIndex] = resultSet.getObject( j );
						// account for JDBC oddity
						if( resultSet.wasNull() )
							data[index][columnIndex] = null;
					}
					// This is a running row offset across all sets. If the first set has 3 rows,
					// it fills rows 0-2 and the second set starts at row 3.
					index++;
				}
				// reset the result set cursor for the next initialization
				resultSet.beforeFirst();
			}
		}
		catch( Throwable t )
		{
			Log.error( "Could not get data from result sets", t );
			data = null;
			hasBeenInitialized = false;
		}
	}
	
	/** 
	 * Where the dirty work happens.  This method obtains the metadata from the 
	 * result sets contributing to this object and allocates memory for the data
	 * values.
	 */
	private void initialize()
	{
		try
		{
			// Set before loading, so the getColumnCount() call inside getDataFromResultSet() does
			// not start initialize() again.
			hasBeenInitialized = true;
			// put all of the:
			//   current column names in the column name array
			//   data in the data array
			getColumnNamesFromResultSet();
			getDataFromResultSet();
			
			// now position the iterator
			currentRow = -1;
		}
		catch( Throwable t )
		{
			Log.error( "Could not initialize ResultSetWrapper", t );
			// After a failure, the next next() or getColumnCount() tries the whole load again.
			hasBeenInitialized = false;
		}
	}
	
	/** 
	 * Advances to the next row of the pooled data.  On the first call after
	 * construction or after addResultSet(), the data of all contributing ResultSets
	 * is loaded into memory.  Contributing ResultSets are not expected to have the
	 * same column names or the same number of columns as each other; two ResultSets
	 * must have the same type of data if they share a column name.
	 * If a column has null data then the stored value is null and so the consumer
	 * of the ResultSetWrapper must check for null data.
	 * Example:
	 * <pre>
	 *   resultSetWrapper = new ResultSetWrapper( rs );
	 *   while( resultSetWrapper.next() )
	 *   {
	 *     String s = resultSetWrapper.getString( 1 );
	 *   }
	 * </pre>
	 * 
	 * @return Returns false if there is no next record or an error happened.
	 */
	public boolean next()
	{
		if( !hasBeenInitialized ) initialize();
		
		if( data == null )
			return false;
		// advance to next record if possible
		else if( (data.length == 0) )
			return false;
		else if( currentRow + 1 >= data.length )
		{
			// Pinning the cursor at data.length keeps later calls returning false until
			// beforeFirst().
			currentRow = data.length;
			return false;
		}
		else
		{
			currentRow++;
			return true;
		}
	}
	
	/** Provides a way to give a new column name to an existing index. */
	public void setColumnName( int index, String name )
	{
		// Both maps are updated so they stay inverses of each other. A later reload rebuilds them
		// from the ResultSet metadata, which drops this rename.
		Integer oldIndex = new Integer( index );
		String oldName = (String)columnIndexToName.get( oldIndex );
		columnIndexToName.remove( oldIndex );
		columnNameToIndex.remove( oldName );
		columnIndexToName.put( oldIndex, name );
		columnNameToIndex.put( name, oldIndex );
	}
	
	/** Sets the current row's data as a double. */
	public void setDouble( int column, double d )
	{ 
		// The setters change only the in-memory copy. The ResultSets are not touched, and a reload
		// after addResultSet() overwrites these edits.
		data[currentRow][column - 1] = new Double( d );
	}
	
	/** Sets the current row's data as a int. */
	public void setInt( int column, int i ) 
	{ 
		data[currentRow][column - 1] = new Integer( i );
	}

	/** Sets the current row's data as a short. */
	public void setShort( int column, short s )
	{ 
		data[currentRow][column - 1] = new Short( s );
	}
	
	/** Sets the current row's data as a String. */
	public void setString( int column, String s )
	{ 
		data[currentRow][column - 1] = s;
	}
}
