package edu.lorvalix.rap.util.db;

import edu.lorvalix.rap.util.log.Log;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Abstract the interface to the database.
 * Connections are taken from and returned to a shared connection pool.
 */

public class JDBC_Connection
{
	//--------------------------------------------------------------------
	//--   CLASS VARIABLES
	//--------------------------------------------------------------------

	/** The description of the database. */
	private DBSetup setup = null;

	/** The java.sql.Connection where the work is done. */
    private ConnectionImpl conn = null;

	/**
	 * Matches the transaction methods below, which do nothing.
	 */
	final public static boolean dbSupportsTransactions = false;

	private final static ConnectionImpl.ConnectionPool connPool =
	ConnectionImpl.ConnectionPool.getInstance();

	//--------------------------------------------------------------------
	//--   PRIVATE METHODS
	//--------------------------------------------------------------------

	/** Convience method for getting the java.sql.Connection instance. */
	private Connection getConn()
	{
		// The connection is taken lazily. After close(), the next use takes another one from the
		// pool.
		if( conn == null ) conn = connPool.aquireConn( setup );

		// This can be null when the pool could not connect.
		return conn.getConn();
	}

	//--------------------------------------------------------------------
	//--   CONSTRUCTORS
	//--------------------------------------------------------------------

    /**
     * @param _setup the description of the database to connect to
     */
    public JDBC_Connection( DBSetup _setup )
    {
    	setup = _setup;
    }

	//--------------------------------------------------------------------
	//--   PUBLIC METHODS
	//--------------------------------------------------------------------

	/**
	 * Creates a Statement object for this Connection.
	 * Throws exception if java.sql.Statement cannot be created
	 */
	public Statement createStatement() throws SQLException
	{
		Statement statement = null;
		Connection  connection = getConn();

		// With no connection, this returns null instead of throwing, so callers must check for
		// null.
		if( connection != null )
		{
			statement = connection.createStatement();

			if( null == statement )
				throw new SQLException( "Can't create Statement. Check if Database is running..." );
		}

		return statement;
	}

	/**
	 * Creates a PreparedStatement object for this Connection.
	 * Throws exception if PreparedStatement cannot be created
	 */
	public PreparedStatement prepareStatement( String s ) throws SQLException
	{
		PreparedStatement statement = null;
		Connection  connection = getConn();

		if( connection != null )
		{
			statement = connection.prepareStatement( s );
			if( null == statement )
				throw new SQLException( "Can't create PreparedStatement. Maybe database error" );
		}

		return statement;
	}

	/**
	 * Creates a PreparedStatement object for this Connection.
	 * Throws exception if PreparedStatement cannot be created
	 */
	public PreparedStatement prepareStatementWithResultSet( String s ) throws SQLException
	{
		PreparedStatement statement = null;
		Connection  connection = getConn();

		if( connection != null )
		{
			statement = connection.prepareStatement( s );
			if( null == statement )
				throw new SQLException( "Can't create PreparedStatement. Maybe database error" );
		}

		return statement;
	}

	/**
	 * Creates a CallableStatement object for this Connection.
	 * Throws exception if CallableStatement cannot be created
	 */
	public CallableStatement prepareCall( String s ) throws SQLException
	{
		CallableStatement statement = null;
		Connection  connection = getConn();

		if( connection != null )
		{
			statement = connection.prepareCall( s );
			if( null == statement )
				throw new SQLException( "Can't create CallableStatement. Maybe database error" );
		}
		return statement;
	}

	/** Wrapper for java.sql.Connection.getMetaData(); */
	public DatabaseMetaData getMetaData() throws SQLException
	{
		Connection  connection = getConn();

		// Returns null, not an exception, when there is no connection.
		if( connection == null ) return null;

		return (connection.getMetaData());
	}

	/**
	 * Returns the connection to the pool with autocommit switched on.
	 * Failures are logged, not thrown.
	 */
	public void close()
	{
		// already closed object
		if( conn == null )
			return;

		// caso pessimo...
		if( conn.getConn() == null )
		{
			conn = null;
			return;
		}

		try
		{
			// fa in modo di restituire una
			// connessione in autocommit
			conn.getConn().setAutoCommit( true );
			// The connection is pooled only if autocommit could be turned on. Otherwise it is
			// dropped, and its own finalize() closes it and counts it down.
			connPool.releaseConn( conn );
		}
		catch( Throwable t )
		{
			Log.getInstance().logItButNotToDB(
				"Failed JDBC_Connection.close().", 1, t
			);
		}
		finally
		{
			// in ogni caso lascio che sia
			// il connection pool a rilasciare
			// l'oggetto
			conn = null;
		}
	}

	/** Transactions are not used; does nothing. */
	public void beginTransaction() throws SQLException
	{
	}

	/** Transactions are not used; does nothing. */
	public void commitTransaction() throws SQLException
	{
	}

	/** Transactions are not used; does nothing. */
	public void rollbackTransaction()
	{
	}

	protected void finalize()
	{
		// A connection that close() never released goes back to the pool when this object is
		// collected.
		if( conn != null ) connPool.releaseConn( conn );
	}
}
