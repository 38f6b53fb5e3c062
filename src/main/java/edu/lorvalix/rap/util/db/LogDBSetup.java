/*
 * Describes the log database: built-in defaults are replaced by values looked up through a
 * reflective call to EnvironmentVariables.get(key, default), and then the driver class is loaded.
 * connectionString builds the JDBC URL from host and database name, and getConnection opens it
 * through DriverManager or returns null.
 */
package edu.lorvalix.rap.util.db;

import edu.lorvalix.rap.util.log.Log;

import java.io.Serializable;
import java.lang.reflect.Method;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

/** The structure to hold a name of machine and database. */

public class LogDBSetup extends DBSetup implements Serializable
{
	//-------------------------------------------------------------
	// --- CLASS VARIABLES ---
	//-------------------------------------------------------------

	private static final String DEFAULT_DRIVER_CLASS = "org.gjt.mm.mysql.Driver";
	private static final String DEFAULT_HOST = "localhost";
	private static final String DEFAULT_USER = "DB_USER_PLACEHOLDER";
	private static final String DEFAULT_PW = "DB_PASSWORD_PLACEHOLDER";
	private static final String DEFAULT_DB = "monitor";

	/**
	 * Static, so one failed driver load stops every instance from loading drivers or opening
	 * connections for as long as the class is loaded.
	 */
	private static boolean ableToLoadDriver = true;

	//-------------------------------------------------------------
	// --- CONSTRUCTOR ---
	//-------------------------------------------------------------

	public LogDBSetup()
	{
		dbHost = DEFAULT_HOST;
		dbName = DEFAULT_DB;
		dbUser = DEFAULT_USER;
		dbPassword = DEFAULT_PW;
		dbDriver = DEFAULT_DRIVER_CLASS;

		init();

		loadDriver();
	}

	public LogDBSetup( String driver )
	{
		dbHost = DEFAULT_HOST;
		dbName = DEFAULT_DB;
		dbUser = DEFAULT_USER;
		dbPassword = DEFAULT_PW;
		dbDriver = DEFAULT_DRIVER_CLASS;

		init();

		// An explicit driver overrides both the default and any value found by init.
		dbDriver = driver;

		loadDriver();
	}

	private String getEnvironmentVariable( String key, String def )
	{
		try
		{
			// Any failure, such as a missing class or method, falls back to the default value.
			Class c = Class.forName( "edu.lorvalix.rap.xml.EnvironmentVariables" );

			Method m = c.getDeclaredMethod(
				"get",
				new Class[] { String.class, String.class }
			);

			// The receiver is ignored by Method.invoke when the method is static.
			return (String)m.invoke( c, new Object[] { key, def } );
		}
		catch( Throwable e )
		{
			// don't use the logging facility as it is initializing right now
			return def;
		}
	}

	private void init()
	{
		dbHost = getEnvironmentVariable( "MONITOR_DB_HOST", DEFAULT_HOST );
		dbName = getEnvironmentVariable( "MONITOR_DB_NAME", DEFAULT_DB );
		dbUser = getEnvironmentVariable( "MONITOR_DB_USER", DEFAULT_USER );
		dbPassword = getEnvironmentVariable( "MONITOR_DB_PASSWORD", DEFAULT_PW );
		dbDriver = getEnvironmentVariable( "MONITOR_DB_DRIVER_CLASS", DEFAULT_DRIVER_CLASS );
	}

	private void loadDriver()
	{
		if( !ableToLoadDriver ) return;
		try
		{
			Class.forName( dbDriver );
		}
		catch( Throwable t )
		{
			Log.getInstance().logItButNotToDB(
				"LogDBSetup - Couldn't load database driver: " + dbDriver, 1, t
			);

			ableToLoadDriver = false;
		}
	}

	//-------------------------------------------------------------
	// Overriding super methods
	//------------------------------------------------------------

	public String connectionString()
	{
		return "jdbc:mysql://" + dbHost + "/" + dbName;
	}

        public Connection getConnection()
        {
	    Connection conn = null;
	    String dbConnectString = connectionString();

	    // return null if no driver could be loaded
            try
            {
		// Loading is tried again on every call until it has failed once.
		loadDriver();

		if( ableToLoadDriver )
                	conn = DriverManager.getConnection( dbConnectString, dbUser, dbPassword );
            }
            catch( SQLException se )
            {
		// Only SQLException is caught and logged, and null is returned; other throwables reach the
		// caller.
		Log.getInstance().logItButNotToDB(
			"Couldn't connect to database: " + dbConnectString, 1, se
		);
            }

	    return conn;
        }
}
