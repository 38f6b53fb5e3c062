package edu.lorvalix.rap.spdb.msg;

import edu.lorvalix.rap.util118.CSerializableInputStream;
import edu.lorvalix.rap.util118.CSerializableOutputStream;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.Serializable;
import java.util.Date;

/***************************************************************
 * class representing spdb info struct.
 * 
 */

public class SpdbInfo implements Serializable {
	
	private int _productId;
	private int _nChunks;
	private int _dataType;
	private Date _startTime;
	private Date _endTime;
	private Date _requestTime;
	private Date _lastValidTime;
	private int _timeMargin;
	private String _productLabel;
	private int _getUnique;
	private int _dataType2;
	private int _getRefsOnly;
	private int _respectZeroTypes;
	private static final int LABEL_MAX = 64;
	
	/**
	 * default constructor method.
	 */
	public SpdbInfo() {
		clear();
	}
	/**
	 * constructor method with a byte array.
	 * @param data
	 */
	public SpdbInfo( byte[] data ) throws IOException {
		CSerializableInputStream stream = 
            new CSerializableInputStream( new ByteArrayInputStream( data ) );
		loadFromStream( stream );
	}
	/**
	 * load from stream method.
	 * @param stream
	 */
	public void loadFromStream( CSerializableInputStream stream ) throws IOException {
		setProductId( stream.readInt() );
		setNChunks( stream.readInt() );
		setDataType( stream.readInt() );
		setStartTime( stream.readUnixDate() );
		setEndTime( stream.readUnixDate() );
		setRequestTime( stream.readUnixDate() );
		setLastValidTime( stream.readUnixDate() );
		setTimeMargin( stream.readInt() );
		setGetUniqueMode( stream.readInt() );
		setDataType2( stream.readInt() );
        setGetRefsOnly( stream.readInt() );
        setRespectZeroTypes( stream.readInt() );
        setProductLabel( stream.readString( LABEL_MAX ) );
	}
	/**
	 * Print a value.
	 * @param the stream to print to.
	 */
	public void print( PrintStream stream ) {
		stream.println();
		stream.println( "SpdbInfo data:" );
		stream.println( "   product id = " + _productId );
		stream.println( "   num chunks = " + _nChunks );
		stream.println( "   data type = " + _dataType );
		stream.println( "   start time = " + _startTime.toGMTString() );
		stream.println( "   end time = " + _endTime.toGMTString() );
		stream.println( "   request time = " + _requestTime.toGMTString() );
		stream.println( "   last valid time = " + _lastValidTime.toGMTString() );
		stream.println( "   time margin = " + _timeMargin );
		stream.println( "   product label = " + _productLabel );
		stream.println();
	}
	/**
	 * clear the data field.
	 */
	public void clear() {
 		setProductId( 0 );
 		setNChunks( 0 );
 		setDataType( 0 );
 		setStartTime( new Date( 0 ) );
 		setEndTime( new Date( 0 ) );
 		setRequestTime( new Date( 0 ) );
 		setLastValidTime( new Date( 0 ) );
 		setTimeMargin( 0 );
		setGetUniqueMode( SpdbMsg.GET_UNIQUE_OFF );
		setDataType2( 0 );
        setGetRefsOnly( 0 );
        setRespectZeroTypes( 0 );
 		setProductLabel( "" );
	}
	/**
	 * set the product id.
	 * @param id to set.
	 */
	public void setProductId( int prod_id ) {
		_productId = prod_id;
	}
	/**
	 * get product id.
	 */
	public int getProductId() {
		return _productId;
	}
	/**
	 * set the number of chunks.
	 * @param n_chunks
	 */
	public void setNChunks( int n_chunks ) {
		_nChunks = n_chunks;
	}
	/**
	 * get number of chunks
	 */
	public int getNChunks() {
		return _nChunks;
	}
	/**
	 * set datatype
	 * @param data_type
	 */
	public void setDataType( int data_type ) {
		_dataType = data_type;
	}
	/**
	 * get the datatype.
	 */
	public int getDataType() {
		return _dataType;
	}
	/**
	 * set the start time.
	 * @param start_time
	 */
	public void setStartTime( Date start_time ) {
		_startTime = start_time;
	}
	/**
	 * get the start time.
	 */
	public Date getStartTime() {
		return _startTime;
	}
	/**
	 * set the end time.
	 * @param end_time
	 */
	public void setEndTime( Date end_time ) {
		_endTime = end_time;
	}
	/**
	 * get the end time.
	 */
	public Date getEndTime() {
		return _endTime;
	}
	/**
	 * set the request time
	 * @param request_time
	 */
	public void setRequestTime( Date request_time) {
		_requestTime = request_time;
	}
	/**
	 * get the request time
	 */
	public Date getRequestTime() {
		return _requestTime;
	}
	/**
	 * set the last valid time.
	 * @param last_valid_time
	 */
	public void setLastValidTime( Date last_valid_time ) {
		_lastValidTime = last_valid_time;
	}
	/**
	 * get the last valid time.
	 */
	public Date getLastValidTime() {
		return _lastValidTime;
	}
	/**
	 * set the time margin
	 * @param time_margin
	 */
	public void setTimeMargin( int time_margin ) {
		_timeMargin = time_margin;
	}
	/**
	 * get the time margin.
	 */
	public int getTimeMargin() {
		return _timeMargin;
	}
	/**
	 * set the product label.
	 * @param prod_label
	 */
	public void setProductLabel( String prod_label ) {
		_productLabel = prod_label;
	}
	/**
	 * get product label.
	 */
	public String getProductLabel() {
		return _productLabel;
	}
	/**
	 * Set the 'get unique by' setting.
	 * @param the mode, which can be GET_UNIQUE_OFF, GET_UNIQUE_LATEST, or GET_UNIQUE_EARLIEST
	 */
	public void setGetUniqueMode( int getUniqueMode ) {
		switch ( getUniqueMode ) {
		case SpdbMsg.GET_UNIQUE_OFF:
		case SpdbMsg.GET_UNIQUE_LATEST:
		case SpdbMsg.GET_UNIQUE_EARLIEST:
			_getUnique = getUniqueMode;
			break;
		default:
			throw new IllegalArgumentException( "Invalid get unique setting: " + getUniqueMode );
		}
	}
	/**
	 * get the 'get unique by' setting.
	 */
	public int getGetUnique() {
		return _getUnique;
	}
	/**
	 * set the data type 2.
	 * @param dataType2
	 */
	public void setDataType2( int dataType2 ) {
		_dataType2 = dataType2;
	}
	/**
	 * get data type 2.
	 */
	public int getDataType2() {
		return _dataType2;
	}
	/**
	 * set the respect zero types
	 * @param rzt
	 */
	public void setRespectZeroTypes( int rzt ) {
		_respectZeroTypes = rzt;
	}
	/**
	 * get respect zero types
	 */
	public int getRespectZeroTypes() {
		return _respectZeroTypes;
	}
	/**
	 * set the get refs only
	 * @param gro
	 */
	public void setGetRefsOnly( int gro ) {
		_getRefsOnly = gro;
	}
	
	/**
	 * get get refs only
	 */
	public int getGetRefsOnly() {
		return _getRefsOnly;
	}

	/** ********************************************************************** 
	 * return the byte array for the object, or null on a write error.
	 */
	byte[] getBytes() {
		ByteArrayOutputStream byte_stream = new ByteArrayOutputStream();
		CSerializableOutputStream stream = 
            new CSerializableOutputStream( byte_stream );
		try {
			stream.writeInt( _productId );
			stream.writeInt( _nChunks );
			stream.writeInt( _dataType );
			stream.writeUnixDate( _startTime );
			stream.writeUnixDate( _endTime );
			stream.writeUnixDate( _requestTime );
			stream.writeUnixDate( _lastValidTime );
			stream.writeInt( _timeMargin );
			stream.writeInt( _getUnique );
			stream.writeInt( _dataType2 );
			stream.writeInt( _getRefsOnly );
			stream.writeInt( _respectZeroTypes );
			stream.writeString( _productLabel, LABEL_MAX );
		}
		catch ( IOException io_exception ) {
			io_exception.printStackTrace();
			return null;
		}
		return byte_stream.toByteArray();
	}
}
