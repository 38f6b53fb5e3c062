package edu.lorvalix.rap.util.db;

import edu.lorvalix.rap.util.log.ExceptionToString;
import edu.lorvalix.rap.util.log.ILog;
import edu.lorvalix.rap.util.log.Log;
import edu.lorvalix.rap.util.time.CalendarWrapper;

import java.sql.PreparedStatement;
import java.sql.Timestamp;
import java.util.Hashtable;

/**
* Logger based on a database table. Messages are written to DB "unbuffered", i.e. immediately.
* Note that some methods of ILog are not implemented here.
* Entries are written to the table app_error_log.
*/

public class DBLog implements ILog
{
   protected DBSetup dbSetup = null;

   // set to false after first DB failure
   private boolean ableToWriteToDB = true;

   public DBLog() {}

   public DBLog( DBSetup dbs ) { dbSetup = dbs; }

   /**
    * This does nothing in this logger. Failures below are reported through Log.getInstance().
    */
   public synchronized void logItButNotToDB( String msg, int severity, Throwable t ) {}

   /** Write a log entry. param text is a one-line String describing the event,
   * param severity can be Log.INFO, ERROR or WARNING,
   * param t is a Throwable Object */
   public synchronized void logIt( String text, int severity, Throwable t )
   {
		// application, client_info and node are not set here, so they are stored as the text
		// "null".
		Hashtable m = new Hashtable();
		m.put( "severity", new Integer( severity ) );
		m.put( "primary_info", text );
		if( t != null )
			m.put( "exception_info", t );
		logIt( m );
   }

   /**
    * Main function. If h is partially empty, the string "null" will be substituted for
    * the text keys that are missing.
    */
   public synchronized void logIt( Hashtable h )
   {
   	JDBC_Connection dbConnection = null;
	String insertQuery = "";

	try {
  		Timestamp timestamp = CalendarWrapper.now().getTimestamp();

		insertQuery =
		    "insert into app_error_log (dt, severity, primary_info, exception_info, application,"+
		    " client_info, node ) values ( ?, ?, ?, ? , ?, ?, ?) " ;


	 	// Each entry takes a pooled connection and gives it back in finally.
	 	dbConnection = new JDBC_Connection( dbSetup );
	 	dbConnection.beginTransaction();
		PreparedStatement stmt = null;

		stmt = dbConnection.prepareStatement( insertQuery );
		// prepareStatement() returns null only when there is no connection. Only the first such
		// failure is reported, because the flag is never set back to true.
		if( stmt == null && ableToWriteToDB )
		{
			ableToWriteToDB = false;
			Log.getInstance().logItButNotToDB( "Can't write to DB in DBLog.", 2, null );
			return;
		}
		else if( stmt == null )
			return;

		// null Objects are strings containing "null"
    	int severity_int = (Integer)h.get( "severity" );
    	// A missing "severity" key makes the unboxing on the line above throw. That is caught and
    	// logged below.
    	String primary_info_text = (String)h.get( "primary_info" );
    	Throwable exception_info = (Throwable)h.get( "exception_info" );
		String exception_info_text = ( exception_info == null ? "null" : ExceptionToString.toString( exception_info ) );

    	String application_text = (String)h.get( "application" );
    	String client_info_text = (String)h.get( "client_info" );
    	String node_text = (String)h.get( "node" );

		// format strings for DB insert
    	primary_info_text = ( primary_info_text == null ? "null" : formatStringForDB( primary_info_text ) );
		exception_info_text = ( exception_info_text == null ? "null" : formatStringForDB( exception_info_text ) );
    	application_text = ( application_text == null ? "null" : formatStringForDB( application_text ) );
    	client_info_text = ( client_info_text == null ? "null" : formatStringForDB( client_info_text ) );
    	node_text = ( node_text == null ? "null" : formatStringForDB( node_text ) );

    	stmt.setTimestamp( 1, timestamp );

    	// A severity of -1 is stored as SQL NULL. Type 4 is java.sql.Types.INTEGER, and 12 below
    	// is VARCHAR.
    	if( severity_int != -1 )
			stmt.setInt( 2, severity_int );
    	else
    	{
			int sqlType = 4;
			stmt.setNull( 2, sqlType );
    	}

    	// Missing keys have already become the text "null". Only empty strings, which
    	// formatStringForDB() turns into null, reach the setNull branches.
    	if( primary_info_text != null )
			stmt.setString( 3, primary_info_text );
    	else
    	{
			int sqlType = 12;
			stmt.setNull( 3, sqlType );
    	}

		// null for INTEGER, VARCHAR NULL
    	if( exception_info_text != null )
			stmt.setString( 4, exception_info_text );
		else
    	{
			int sqlType = 12;
			stmt.setNull( 4, sqlType );
    	}

		if( application_text != null )
			stmt.setString( 5, application_text );
    	else
    	{
			int sqlType = 12;
			stmt.setNull( 5, sqlType );
    	}

    	if( client_info_text != null )
			stmt.setString( 6, client_info_text );
    	else
    	{
			int sqlType = 12;
			stmt.setNull( 6, sqlType );
    	}

    	if( node_text != null )
			stmt.setString( 7, node_text );
    	else
    	{
			int sqlType = 12;
			stmt.setNull( 7, sqlType );
    	}

		// Begin, commit and rollback do nothing in JDBC_Connection, so the row is stored through
		// autocommit.
		try
		{
			stmt.executeUpdate();
		}
		finally
		{
			stmt.close();
		}
  	    dbConnection.commitTransaction();
  	    dbConnection.close();
		// Cleared so that finally does not release the same connection again.
		dbConnection = null;
  	}
  	catch( Throwable t2 )
  	{
		if( dbConnection != null )
  	    	dbConnection.rollbackTransaction();

		Log.getInstance().logItButNotToDB(
			"ERROR writing to DB !!! : " + h.get( "primary_info" ),
			1, t2
		);
  	}
  	finally
  	{
		// Returns the connection after an exception or after the early return when no statement
		// was created.
		if( dbConnection != null )
		{
			dbConnection.close();
			dbConnection = null;
		}
  	}
  }


   //--------------------------------------------------
	//   METHODS TO MAKE STRINGS SAFE FOR DATABASE
	//-------------------------------------------------

	private String formatStringForDB( String msg )
	{
		// An empty message becomes null and is stored as SQL NULL.
		if( msg == null || msg.length() == 0 )
			return null;

    	// Replace CR-s by spaces, for better display in GUI
    	msg = msg.replace('\r',' ');
    	// For better display in GUI, replace \n whit '.'
    	msg = msg.replace('\n','.');

	// Assure against overflow
    	if( msg.length() > 255 ) msg = msg.substring(0,254);
		// Text longer than 255 characters keeps its first 254. A 300-character message is stored
		// as 254 characters.
		return msg;
	}

	/**
	 * These ILog settings have no effect on this logger.
	 */
	public void setFileNamePrefix( String prefix ) { }
   	public void setAppName( String app ) { }
   	public void setFilePath( String path ) { }
   	public void setLogLevel( int ll ) { }
   	public void setLogToDB( boolean f ) { }
   	public void setLogToMsg( boolean f ) { }
   	public void setLogToFile( boolean f ) { }
   	public void setLogToScreen( boolean f ) { }
   	public void setMsgServletURL( String url ) { }
}
