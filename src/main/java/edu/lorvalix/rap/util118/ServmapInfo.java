/*
 * Holds one server's entry from a servmap reply: its port, realtime flag, archive and activity
 * times, status code, counters and identifying strings. An entry is built in one of three ways:
 * with every field empty or zero, from explicit values, or by reading one fixed-layout binary
 * record from a CSerializableInputStream. A ServmapInfoList builds entries the third way and can
 * search them. After construction the fields are only read: by the getters, by toString as one
 * space-separated line, and by showInfo as caption/value label pairs on an AWT panel.
 */
package edu.lorvalix.rap.util118;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Panel;
import java.io.IOException;
import java.util.Date;

public class ServmapInfo extends Servmap 
{
    /**
     * Number of ints read and thrown away after the registration count in the stream constructor.
     * Changing it shifts every field read after it.
     */
    private final static int NUM_SPARES = 6;
    /**
     * Number of bytes thrown away after the last string, so the next record in the stream starts
     * at the right offset.
     */
    private final static int NUM_EXTRAS = 128;

    private int       _port;

    private int       _realtimeAvail; // flag set to TRUE (nonzero)
                                      // if realtime data is available
    private UnixDate  _startTime;     // earliest archive data available
    private UnixDate  _endTime;		  // latest archive data available
    private UnixDate  _lastDataTime;  // time of last data entered table
    private UnixDate  _lastRequestTime; // time of last data request to server

    /**
     * Raw status code. getStatusString maps 0 to 3 to names and treats any other value as invalid.
     */
    private int      _status;

    private UnixDate  _serverStartTime;
    private UnixDate  _lastRegisteredTime;
    private int       _nServmapQueries; // number of times this server has returned from a servmap query

    /**
     * The stream constructor fills this array in place. The value constructor replaces it with the
     * caller's array, stored as given.
     */
    private int       _userData[] = new int[8]; // spare fields for user info?
    private int       _nDataRequests;  // number of times this server has returned data
    private int       _nReg;           // number of registrations

    private String          _serverType;
    private String          _serverSubtype;
    private String          _instance;
    private String          _dir; 
    private String			_user;
    private String			_host;
    private String			_ipaddr;
    private String			_userInfo;

    public ServmapInfo()
    {
	// Every number is zero, every time is built from 0 and every string is empty, so toString and
	// showInfo never meet a null field.
	this( 0, 0, // port, realtime_avail
	      0, 0, 0, 0, // start, end, last data, last request
	      0, 0, 0, // status, server start, last registration
	      0,  // n queries
	      new int[8], 0, 0, // user data, requests, n reg
	      "", "",
	      "", "",
	      "", "",
	      "", "" );
    }

    /**
     * Each int time argument is wrapped in a new UnixDate. The arguments are stored without
     * checks, so null strings are kept as null.
     */
    public ServmapInfo( int port,
			int realtime_avail,
			int start_time,
			int end_time,
			int last_data,
			int last_request, 
			int status,
			int server_start_time,
			int last_registered,
			int n_servmap_queries,
			int[] user_data,
			int n_data_requests,
			int n_reg,
			String type,
			String subtype,
			String instance,
			String dir,
			String user,
			String host,
			String ipaddr,
			String user_info )
    {
	_port = port;
	_realtimeAvail = realtime_avail;
	_startTime = new UnixDate( start_time );
	_endTime = new UnixDate(end_time);
	_lastDataTime = new UnixDate(last_data);
	_lastRequestTime = new UnixDate(last_request);
	_status = status;
	_serverStartTime = new UnixDate( server_start_time );
	_lastRegisteredTime = new UnixDate(last_registered);
	_nServmapQueries = n_servmap_queries;
	_userData = user_data;
	_nDataRequests = n_data_requests;
	_nReg = n_reg;
	_serverType = type;
	_serverSubtype = subtype;
	_instance = instance;
	_dir = dir;
	_user = user;
	_host = host;
	_ipaddr = ipaddr;
	_userInfo = user_info;
    }

    /**
     * Reads one record in a fixed order: 26 ints (including the 8 user ints and 6 spares), then 8
     * fixed-width strings, then 128 padding bytes. The order must match the sender's layout
     * exactly, and an IOException from any read aborts construction.
     */
    public ServmapInfo( final CSerializableInputStream eis)
        throws IOException
    {
	_port = eis.readInt();
	_realtimeAvail = eis.readInt();
	_startTime = new UnixDate( eis.readInt() );
	_endTime = new UnixDate(eis.readInt());
	_lastDataTime = new UnixDate(eis.readInt());
	_lastRequestTime = new UnixDate(eis.readInt());

	_status = eis.readInt();

	_serverStartTime = new UnixDate( eis.readInt() );
	_lastRegisteredTime = new UnixDate(eis.readInt());
	_nServmapQueries = eis.readInt();
	// Exactly eight ints go into the array created when the field was declared.
	for ( int i = 0; i < 8; i++ ) 
	 	_userData[i] = eis.readInt();
	_nDataRequests = eis.readInt();
	_nReg = eis.readInt();

	// Spare ints are read only to advance the stream, and their values are dropped.
	for ( int i = 0; i < NUM_SPARES; i++ ) // spare fields
	    eis.readInt();

	// fixed-length string fields
	_serverType = eis.readString( NAME_MAX );
	_serverSubtype = eis.readString( NAME_MAX );
	_instance = eis.readString( INSTANCE_MAX );
	_dir = eis.readString( DIR_MAX );
	_user = eis.readString( USER_MAX );
	_host = eis.readString( HOST_MAX );
	// The IP address uses a fixed width of 64 rather than one of the named limits used by the
	// other strings.
	_ipaddr = eis.readString( 64 );
	_userInfo = eis.readString( USER_INFO_MAX );

	// Padding is consumed byte by byte; without this, a following ServmapInfo would start reading
	// in the middle of this record.
	for ( int i = 0; i < NUM_EXTRAS; i++ ) // discard extra bytes
	    eis.readByte();
    }
    
    /**
     * Field order here differs from the stream order. User data, the realtime flag and user info
     * are left out. Fields are joined with single spaces, so an empty string shows as two adjacent
     * spaces, and times use UnixDate's own text form.
     */
    public String toString()
    {
	return ( _serverType + " " + 
		 _serverSubtype + " " +
		 _instance + " " +
		 _dir + " " + 
		 _host + " " +
		 _port + " " +
		 _ipaddr + " " +
		 _user + " " +
		 _status + " " +
		 _nDataRequests + " " +
		 _nServmapQueries + " " +
		 _nReg + " " + 
		 _startTime + " " +
		 _endTime + " " + 
		 _lastDataTime + " " +
		 _lastRegisteredTime + " " +
		 _lastRequestTime + " " +
		 _serverStartTime );
    }

    /**
     * Installs a new GridBagLayout on the panel and appends caption/value rows without removing
     * any components already there, so calling it twice on the same panel adds a second set.
     */
    public void showInfo( final Panel panel )
    {
	GridBagLayout gb_layout = new GridBagLayout();
	panel.setLayout( gb_layout );
	GridBagConstraints gb_constraints = new GridBagConstraints();
	// WEST anchoring with zero insets left-aligns every label and leaves no gap between cells.
	gb_constraints.anchor = GridBagConstraints.WEST;
	gb_constraints.insets = new Insets( 0, 0, 0, 0 );
	// Each pair puts the caption at gridx 0 and the value at gridx 1 on the same gridy; row then
	// advances by one. The single constraints object can be reused because add takes a copy of the
	// constraints.
	int row = 0;

	gb_constraints.gridx = 0;
	gb_constraints.gridy = row;
	panel.add( new Label( "Type: " ), gb_constraints );
	gb_constraints.gridx = 1;
	gb_constraints.gridy = row;
	panel.add( new Label( _serverType ), gb_constraints );

	row++;
	gb_constraints.gridx = 0;
	gb_constraints.gridy = row;
	panel.add( new Label( "Subtype: " ), gb_constraints );
	gb_constraints.gridx = 1;
	gb_constraints.gridy = row;
	panel.add( new Label( _serverSubtype ), gb_constraints );

	row++;
	gb_constraints.gridx = 0;
	gb_constraints.gridy = row;
	panel.add( new Label( "Instance: " ), gb_constraints );
	gb_constraints.gridx = 1;
	gb_constraints.gridy = row;
	panel.add( new Label( _instance ), gb_constraints );

	row++;
	gb_constraints.gridx = 0;
	gb_constraints.gridy = row;
	panel.add( new Label( "Data directory: " ), gb_constraints );
	gb_constraints.gridx = 1;
	gb_constraints.gridy = row;
	panel.add( new Label( _dir ), gb_constraints );

	row++;
	gb_constraints.gridx = 0;
	gb_constraints.gridy = row;
	panel.add( new Label( "User: " ), gb_constraints );
	gb_constraints.gridx = 1;
	gb_constraints.gridy = row;
	panel.add( new Label( _user ), gb_constraints );

	row++;
	gb_constraints.gridx = 0;
	gb_constraints.gridy = row;
	panel.add( new Label( "Host: " ), gb_constraints );
	gb_constraints.gridx = 1;
	gb_constraints.gridy = row;
	panel.add( new Label( _host ), gb_constraints );

	row++;
	gb_constraints.gridx = 0;
	gb_constraints.gridy = row;
	panel.add( new Label( "Port: " ), gb_constraints );
	gb_constraints.gridx = 1;
	gb_constraints.gridy = row;
	panel.add( new Label( Integer.toString(_port) ), gb_constraints );

	row++;
	gb_constraints.gridx = 0;
	gb_constraints.gridy = row;
	panel.add( new Label( "IP address: " ), gb_constraints );
	gb_constraints.gridx = 1;
	gb_constraints.gridy = row;
	panel.add( new Label( _ipaddr ), gb_constraints );

	row++;
	gb_constraints.gridx = 0;
	gb_constraints.gridy = row;
	panel.add( new Label( "Status: " ), gb_constraints );
	gb_constraints.gridx = 1;
	gb_constraints.gridy = row;
	// Status is shown through getStatusString, so a code of 2 shows as STATUS_NO_DATA rather than
	// as the number.
	panel.add( new Label( this.getStatusString() ), gb_constraints );

	row++;
	gb_constraints.gridx = 0;
	gb_constraints.gridy = row;
	panel.add( new Label( "Server start time: " ), gb_constraints );
	gb_constraints.gridx = 1;
	gb_constraints.gridy = row;
	panel.add( new Label( _serverStartTime.toString() ), gb_constraints );

	row++;
	gb_constraints.gridx = 0;
	gb_constraints.gridy = row;
	panel.add( new Label( "Last time registered: " ), gb_constraints );
	gb_constraints.gridx = 1;
	gb_constraints.gridy = row;
	panel.add( new Label( _lastRegisteredTime.toString() ), gb_constraints );

	row++;
	gb_constraints.gridx = 0;
	gb_constraints.gridy = row;
	panel.add( new Label( "Number of registrations: " ), gb_constraints );
	gb_constraints.gridx = 1;
	gb_constraints.gridy = row;
	panel.add( new Label( Integer.toString(_nReg)), gb_constraints );

	row++;
	gb_constraints.gridx = 0;
	gb_constraints.gridy = row;
	panel.add( new Label( "Realtime available?: " ), gb_constraints );
	gb_constraints.gridx = 1;
	gb_constraints.gridy = row;
	// The realtime flag is shown as the raw integer, for example 1 or 0, not as yes or no.
	panel.add( new Label( Integer.toString(_realtimeAvail) ), gb_constraints );

	row++;
	gb_constraints.gridx = 0;
	gb_constraints.gridy = row;
	panel.add( new Label( "Archive data start time: " ), gb_constraints );
	gb_constraints.gridx = 1;
	gb_constraints.gridy = row;
	panel.add( new Label( _startTime.toString() ), gb_constraints );

	row++;
	gb_constraints.gridx = 0;
	gb_constraints.gridy = row;
	panel.add( new Label( "Archive data end time: " ), gb_constraints );
	gb_constraints.gridx = 1;
	gb_constraints.gridy = row;
	panel.add( new Label( _endTime.toString() ), gb_constraints );

	row++;
	gb_constraints.gridx = 0;
	gb_constraints.gridy = row;
	panel.add( new Label( "Last data time: " ), gb_constraints );
	gb_constraints.gridx = 1;
	gb_constraints.gridy = row;
	panel.add( new Label( _lastDataTime.toString() ), gb_constraints );

	row++;
	gb_constraints.gridx = 0;
	gb_constraints.gridy = row;
	panel.add( new Label( "Last request time: " ), gb_constraints );
	gb_constraints.gridx = 1;
	gb_constraints.gridy = row;
	panel.add( new Label( _lastRequestTime.toString() ), gb_constraints );

	row++;
	gb_constraints.gridx = 0;
	gb_constraints.gridy = row;
	panel.add( new Label( "Num data requests: " ), gb_constraints );
	gb_constraints.gridx = 1;
	gb_constraints.gridy = row;
	panel.add( new Label( Integer.toString(_nDataRequests) ), gb_constraints );

	row++;
	gb_constraints.gridx = 0;
	gb_constraints.gridy = row;
	panel.add( new Label( "Num servmap queries: " ), gb_constraints );
	gb_constraints.gridx = 1;
	gb_constraints.gridy = row;
	panel.add( new Label( Integer.toString(_nServmapQueries) ), gb_constraints );

	// Weight 1.0 on column 1 gives all extra width to the value column. Zero weights on the rows
	// keep them from stretching vertically.
	gb_layout.columnWeights = new double[] {0.0, 1.0};
	gb_layout.rowWeights = new double[] {0.0, 0.0, 0.0
		,0.0, 0.0, 0.0
		,0.0, 0.0, 0.0
		,0.0, 0.0, 0.0
		,0.0, 0.0, 0.0
		,0.0, 0.0, 0.0
		,0.0, 0.0
	};

    }

    public String getType()
    {
	return _serverType;
    }

    public String getSubtype()
    {
	return _serverSubtype;
    }

    public String getInstance()
    {
	return _instance;
    }

    public String getDataDirectory()
    {
	return _dir;
    }

    public int getStatus()
    {
	return ( _status );
    }

    /**
     * Builds a new String for each call. For example, _status 3 gives STATUS_ERR and _status 7
     * falls to the default case.
     */
    public String getStatusString()
    {
	String status_string;

	switch( _status )
	{
	  case 0:
	    status_string = new String( "STATUS_NONE" );
	    break;

	  case 1:
	    status_string = new String( "STATUS_OK" );
	    break;

	  case 2:
	    status_string = new String( "STATUS_NO_DATA" );
	    break;

	  case 3:
	    status_string = new String( "STATUS_ERR" );
	    break;

	  default:
	    status_string = new String( "*** invalid status value ***" );
	}; // switch

	return status_string;
    }


    /**
     * Returns the stored UnixDate itself as a Date, which compiles only because UnixDate is a
     * Date. A caller that changes the returned object changes this entry.
     */
    public Date getLastDataTime()
    {
	return _lastDataTime;
    }

    /**
     * Any nonzero value counts as realtime, so both 1 and -1 return true.
     */
    public boolean isRealtime()
    {
	return ( _realtimeAvail != 0 );
    }

}
