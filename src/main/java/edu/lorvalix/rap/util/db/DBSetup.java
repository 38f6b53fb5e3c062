package edu.lorvalix.rap.util.db;

import java.sql.Connection;
import java.util.StringTokenizer;

/** The structure to hold a database server and database name. 
    Host can be "localhost". */
public abstract class DBSetup {

    /** The host server where the database is hosted. */
    protected String dbHost;
    /** The name of the database on the server. */
    protected String dbName;
    /** The user name to connect to this database. */
    protected String dbUser;
    /** The password to connect to this database. */
    protected String dbPassword;
    /** The database driver to use when connecting to the database. */
    protected String dbDriver;

    /** The connection string to describe the database and location. */
    public abstract String connectionString();
    /**
     * Callers treat a null result as a failed connection, as ConnectionImpl does.
     */
    public abstract Connection getConnection();
    
    /** Sets the system DSN name. Default implementation does nothing. */
    public void setDSN( String dsn )
    {
    }

    public String toString()
    {
        // The output is space-separated name=value pairs in the form fromString() reads. A null
        // field is written as "null" and read back as that text.
        return "dbHost="+dbHost+" dbName="+dbName+" dbUser="+dbUser+
            " dbPassword="+dbPassword+" dbDriver="+dbDriver;
    }
    
    /**
     * Tokens split on whitespace and then on '='. Unknown names are skipped. A token with no '='
     * throws NoSuchElementException. "a=b=c" gives value "b".
     */
    public void fromString( String config )
    {
        StringTokenizer configTokenizer = new StringTokenizer( config );
        
        while( configTokenizer.hasMoreTokens() )
        {
            StringTokenizer nameValueTokenizer = new StringTokenizer( configTokenizer.nextToken(), "=" );
            
            String name = nameValueTokenizer.nextToken();
            String value = nameValueTokenizer.nextToken();
            
            if( name.equals( "dbHost" ) )
                dbHost = value;
            else if( name.equals( "dbName" ) )
                dbName = value;
            else if( name.equals( "dbUser" ) )
                dbUser = value;
            else if( name.equals( "dbPassword" ) )
                dbPassword = value;
            else if( name.equals( "dbDriver" ) )
                dbDriver = value;
        }
    }
    
    public void setHost( String host ) { dbHost = host; }
    public String getHost() { return dbHost; }
    public void setUser( String user ) { dbUser = user; }
    public String getUser() { return dbUser; }
    public void setPassword( String password ) { dbPassword = password; }
    public String getPassword() { return dbPassword; }
    public void setDatabase( String name ) { dbName = name; }
    public String getDatabase() { return dbName; }
}
