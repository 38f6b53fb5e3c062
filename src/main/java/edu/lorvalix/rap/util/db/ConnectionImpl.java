/*
 * Wraps one java.sql.Connection opened from a DBSetup and keeps a static, per-connection-string
 * count of open connections that rises when a wrapper opens its connection and falls when a pooled
 * connection is discarded or a wrapper is finalized. The nested ConnectionPool keeps idle wrappers
 * in a Vector per connection string: releaseConn appends a wrapper, and aquireConn takes the most
 * recently released one, checks that it is still open and resets autocommit before handing it out.
 * Stale wrappers are closed, have their connection cleared and are uncounted. When none is usable,
 * a new wrapper is built. Both pool methods lock the shared log instance.
 */
package edu.lorvalix.rap.util.db;

import edu.lorvalix.rap.util.log.ILog;
import edu.lorvalix.rap.util.log.Log;

import java.sql.Connection;
import java.util.Hashtable;
import java.util.Vector;

class ConnectionImpl
{
	/** The java.sql.Connection where the work is done. */
    private Connection conn = null;

	/** The status of the connection. */
	private boolean initialized = true;

	/** The database descriptor. */
	private DBSetup setup;

	/** The number of open database connections for every connection string */
	private static Hashtable numConnectionsPerSetup = new Hashtable();

	/** Disabling default constructors. */
    private ConnectionImpl() {};

    //-----------------------------------------
    // Constructors
    //-----------------------------------------

	/**
	 * Opens a connection to the database described by the given setup.
	 */
	protected ConnectionImpl( DBSetup _setup )
    {
		// Stays true unless opening fails. getConn therefore warns only when the connection is
		// null on a wrapper that did open, such as one the pool has cleared.
		initialized = true;

		setup = _setup;

        try
        {
            conn = setup.getConnection();

			// A null from the setup leaves the wrapper with no connection and initialized false,
			// and the counter is not raised.
			if( conn == null )
			{
				initialized = false;
				return;
			}

			// The count is raised only after a connection really exists, so each counted
			// connection belongs to a live wrapper.
			incrementNumConnections( setup.connectionString() );
        }
        catch( Throwable t )
        {
			initialized = false;
			String reason = new String( "Unable to connect to database server." );
			// The failure is only logged, not thrown, so the caller gets a wrapper whose getConn
			// returns null.
			Log.getInstance().logItButNotToDB( reason, 1, t );
        }
    }

    //-----------------------------------------
    // Private methods
    //-----------------------------------------

	/** Return the database Connection object */
	protected Connection getConn()
	{
		if( conn == null && initialized )
		{
			String reason = new String( "Connection not initialized." );
			Log.getInstance().logItButNotToDB( reason, 1, null );
		}

		return conn;
	}

	private DBSetup getSetup()
    {
        return setup;
    }

	protected static void incrementNumConnections( String connectionString )
	{
		String info = "";

		synchronized( numConnectionsPerSetup )
		{
			// The first call for a string stores 1, and the next raises the same wrapper to 2.
			IntWrapper numConnections = (IntWrapper)numConnectionsPerSetup.get( connectionString );

			int numConns = 0;

			if( numConnections == null )
			{
				numConnections = new IntWrapper( 1 );
				numConnectionsPerSetup.put( connectionString, numConnections );
				numConns = 1;
			}
			else
			{
				numConns = (numConnections.getValue())+1;
				numConnections.setValue( numConns );
			}

			info = new String( "Number of database connections for ");
			info += connectionString;
			info += " has increased to "+numConns+".";
		}

		// Logging happens after the lock on the counter table has been released.
		Log.getInstance().logItButNotToDB( info, 4, null );
	}

	protected static void decrementNumConnections( String connectionString )
	{
		String info = "";

		synchronized( numConnectionsPerSetup )
		{
			IntWrapper numConnections = (IntWrapper)numConnectionsPerSetup.get( connectionString );

			// An unknown connection string is ignored and no entry is created for it.
			if( numConnections == null ) return;

			int numConns = 0;

			numConns = (numConnections.getValue())-1;
			numConnections.setValue( numConns );

			// A negative count is still stored; it only triggers a warning.
			if( numConns < 0 )
				Log.getInstance().logItButNotToDB(
					"Number of connections is negative.  This is probably due to JDBC_Connections not being properly closed.",
					1, null
				);

			info = new String( "Number of database connections for ");
			info += connectionString;
			info += " has decreased to "+numConns+".";
		}

		Log.getInstance().logItButNotToDB( info, 4, null );
	}

    //-----------------------------------------
    // Protected methods
    //-----------------------------------------
    /** Ensures database resources are relased properly. */
	@Override
	protected void finalize()
    {
        try
        {
			// A null connection means it was never opened or the pool already uncounted it, so it
			// is not decremented twice.
			if( conn != null )
			{
				decrementNumConnections( setup.connectionString() );
				conn.close();
			}
        }
        catch( Throwable t )
        {
            String reason = new String( "Unable to close Connection to database !" );
            Log.getInstance().logItButNotToDB( reason, 2, t );
        }
    }

	static class ConnectionPool
	{
		//-------------------------
		// Private Attributes
		//-------------------------

		private static ConnectionPool thePool = new ConnectionPool();

		/**
		 * Maps a connection string to a Vector of idle ConnectionImpl wrappers.
		 */
		private Hashtable poolDictionary;


		//-------------------------
		// Private Methods
		//-------------------------

		private ConnectionPool()
		{
			poolDictionary = new Hashtable();

			Log.getInstance().logItButNotToDB( "Creating JDBC Connection Pool.", 3, null );
		}

		@Override
		protected void finalize()
		{
			poolDictionary = null;
			Log.getInstance().logItButNotToDB( "Destroying JDBC Connection Pool.", 3, null );
		}


		//-------------------------
		// Public Methods
		//-------------------------

		public static ConnectionPool getInstance()
		{
			return thePool;
		}

		public void releaseConn( ConnectionImpl conn )
		{
			ILog log = Log.getInstance();
			// Locks the same log object as aquireConn, so release and acquire never interleave.
			synchronized( log )
			{
				// Aggiungi la connessione alla parte libera
				Vector pool = (Vector)poolDictionary.get( conn.getSetup().connectionString() );
				if( pool == null )
				{
					pool = new Vector();
					poolDictionary.put( conn.getSetup().connectionString(), pool );
				}
				pool.addElement( conn );
			}
		}

		public ConnectionImpl aquireConn( DBSetup	setup )
		{
			ILog log = Log.getInstance();
			synchronized( log )
			{
				Vector pool = (Vector)poolDictionary.get( setup.connectionString() );
				ConnectionImpl con = null;
				if( pool != null )
				{
					// Walks from the end, taking the most recently released wrapper first, and
					// removes each one before testing it so it cannot be handed out twice.
					for( int size = pool.size(); size > 0; size-- )
					{
						con = (ConnectionImpl)pool.elementAt( size-1 );
						pool.removeElementAt( size-1 );
						try
						{
							if( !con.getConn().isClosed() )
							{
								// A wrapper always leaves the pool in autocommit mode.
								con.getConn().setAutoCommit( true );
								return con;
							}
						}
						catch( Exception e )
						{
							log.logItButNotToDB( "Database connection has timed out.", 4, null );
							try
							{
								if( con.conn != null ) con.conn.close();
							}
							catch( Exception ce )
							{
								log.logItButNotToDB( "Unable to close Connection to database !", 4, ce );
							}
						}
						// Reached only for a closed or failing wrapper: clearing conn keeps its
						// later finalize from decrementing again.
						con.conn = null;
						ConnectionImpl.decrementNumConnections( setup.connectionString() );
					}
				}
				// Used when there is no pool or no usable wrapper; the new wrapper may hold a null
				// connection if opening failed.
				con = new ConnectionImpl( setup );
				return con;
			}
		}
	}
}
