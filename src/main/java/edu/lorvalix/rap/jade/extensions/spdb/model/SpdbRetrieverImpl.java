package edu.lorvalix.rap.jade.extensions.spdb.model;

import edu.lorvalix.rap.didss.DsUrl;
import edu.lorvalix.rap.didss.DsUrlInvalidException;
import edu.lorvalix.rap.jade.appcore.InvalidXMLException;
import edu.lorvalix.rap.jade.appcore.JadeXMLUtils;
import edu.lorvalix.rap.jade.appcore.ResourcePool;
import edu.lorvalix.rap.jade.model.dataaccess.DataDesc;
import edu.lorvalix.rap.jade.model.dataaccess.RetrieverException;
import edu.lorvalix.rap.jade.model.dataaccess.RetrieverImpl;
import edu.lorvalix.rap.jade.model.dataaccess.TemporalUrlDataDesc;
import edu.lorvalix.rap.jade.model.dataaccess.ValueObject;
import edu.lorvalix.rap.jade.util.JadeTimeRange;
import edu.lorvalix.rap.jade.util.Status;
import edu.lorvalix.rap.jade.util.StatusCode;
import edu.lorvalix.rap.jade.util.StatusMessage;
import edu.lorvalix.rap.spdb.msg.GetClosestMsg;
import edu.lorvalix.rap.spdb.msg.GetFirstBeforeMsg;
import edu.lorvalix.rap.spdb.msg.GetIntervalMsg;
import edu.lorvalix.rap.spdb.msg.GetLatestMsg;
import edu.lorvalix.rap.spdb.msg.GetMsg;
import edu.lorvalix.rap.spdb.msg.GetValidMsg;
import edu.lorvalix.rap.spdb.msg.SpdbCommunicator;
import edu.lorvalix.rap.spdb.msg.SpdbInfo;
import edu.lorvalix.rap.spdb.msg.SpdbInfo2Part;
import edu.lorvalix.rap.spdb.msg.SpdbMsg;
import edu.lorvalix.rap.spdb.msg.SpdbXMLPart;
import edu.lorvalix.rap.util.geo.OrientedLonLatArea;
import edu.lorvalix.rap.util.log.LoggerUtils;
import edu.lorvalix.rap.util.log.RapLogLevel;
import edu.lorvalix.rap.util.swing.Formatter;
import edu.lorvalix.rap.util.transfer.CopySettings;

import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.logging.Logger;

import org.jdom.Attribute;
import org.jdom.Element;

public class SpdbRetrieverImpl extends RetrieverImpl 
		implements SpdbRetriever {

	private static final Logger _log =
		Logger.getLogger( SpdbRetrieverImpl.class.getName() );

	//
	// attr names
	//
	public static final String REQUEST_TYPE_ATTR_NAME = "requestType";
	public static final String INTERVAL_TEXT = "interval";
	public static final String REQUEST_TIME_RANGE_ID_ATTR = "requestTimeRangeId";
	public static final String LATEST_TEXT = "latest";
	public static final String CLOSEST_TEXT = "closest";
	public static final String FIRST_BEFORE_TEXT = "first_before";
	public static final String VALID_TEXT = "valid";
	public static final String TUNNEL_URL_ATTR = "tunnelUrl";
	public static final float DEFAULT_TIME_MARGIN_MINS = 60.0F;
	/**
	 * The attribute text holds minutes and is read through setTimeMarginMins.
	 */
	public static final String TIME_MARGIN_MINS_ATTR = "timeMarginMins";
	
	//
	// request types
	//
	public static final int CLOSEST_SPDB_REQUEST = 1;
	public static final int INTERVAL_SPDB_REQUEST = 2;
	public static final int LATEST_SPDB_REQUEST = 3;
	public static final int VALID_SPDB_REQUEST = 4;
	public static final int FIRST_BEFORE_SPDB_REQUEST = 7;
	
	//
	// The default spdb request type
	//
	public static final int DEFAULT_SPDB_REQUEST_TYPE =
		LATEST_SPDB_REQUEST;

	private static final String GET_UNIQUE_MODE_ATTR = "getUniqueMode";
	
	/**
	 * The spdbType value is what SpdbInfo.setGetUniqueMode receives.
	 */
	public enum GetUniqueMode {
		GET_UNIQUE_OFF("off", 0),
		GET_UNIQUE_LATEST("latest", 1),
		GET_UNIQUE_EARLIEST("earliest", 2);

		private final String _text;
		private final int _spdbType;

		private GetUniqueMode(String text, int spdbType) {
			_text = text;
			_spdbType = spdbType;
		}

		public String getText() {
			return _text;
		}

		public int getSpdbType() {
			return _spdbType;
		}

		/**
		 * The match is exact and case-sensitive. Null text throws NullPointerException.
		 */
		public static GetUniqueMode parse(String text) throws ParseException {
			if (text.equals(GET_UNIQUE_OFF.getText())) {
				return GET_UNIQUE_OFF;
			} else if (text.equals(GET_UNIQUE_EARLIEST.getText())) {
				return GET_UNIQUE_EARLIEST;
			} else if (text.equals(GET_UNIQUE_LATEST.getText())) {
				return GET_UNIQUE_LATEST;
			} else {
				throw new ParseException("Unknown get unique mode: " + text,
					0);
			}
		}
	}

	//
	// instance variables
	//
	private int _requestType = SpdbRetrieverImpl.DEFAULT_SPDB_REQUEST_TYPE;
	private float _timeMarginMins =
		SpdbRetrieverImpl.DEFAULT_TIME_MARGIN_MINS;
	private DateFormat _utcFormat;
		
	//
	// a map for toXML()
	//
	private static Map<Integer, String> _requestAttrMap =
		new HashMap<Integer, String>();

	static {
		_requestAttrMap.put( CLOSEST_SPDB_REQUEST, CLOSEST_TEXT );
		_requestAttrMap.put( INTERVAL_SPDB_REQUEST, INTERVAL_TEXT );
		_requestAttrMap.put( LATEST_SPDB_REQUEST, LATEST_TEXT );
		_requestAttrMap.put( VALID_SPDB_REQUEST, VALID_TEXT );
		_requestAttrMap.put( FIRST_BEFORE_SPDB_REQUEST, FIRST_BEFORE_TEXT );
	}


	// Default data types. No filters so we want all of the data.
	private int [] _dataTypes = new int [] { 0 };
	private int [] _dataTypes2 = new int [] { 0 };
	
	//
	// The get unique mode.
	//
	private GetUniqueMode _getUniqueMode = GetUniqueMode.GET_UNIQUE_OFF;

	
	//
	// The compression type to use over the wire when transferring the
	// data.  The default is to use GZIP.
	//
	private int _compressionType = SpdbMsg.SPDB_COMPRESSION_GZIP;

	public SpdbRetrieverImpl() {
		_utcFormat = new SimpleDateFormat( "yyyy MMM dd HH:mm" );
		// UTC keeps the logged times independent of the host time zone.
		_utcFormat.setTimeZone( TimeZone.getTimeZone( "UTC" ) );
	}

	/**
	 * Creates a deep copy of this instance.
	 * 
	 * Delegates to the superclass method to do the copy
	 * and then extends behavior to copy object specific fields.
	 * 
	 * @return The copy of this instance.
	 * @throws Exception If the object cannot be copied.
	 */
	public Object copy( CopySettings copySettings ) throws Exception {
		// super.copy must return a SpdbRetrieverImpl, or this cast throws ClassCastException.
		SpdbRetrieverImpl copy = (SpdbRetrieverImpl)super.copy(copySettings);
		copy.setRequestType( this.getRequestType() );
		copy.setTimeMarginMins( this.getTimeMarginMins() );
		return copy;
	}

	/**
	  * Creates the request given the various criteria.
	  *
	  * @param constraints   The constraints for this request.
	  * @param url           The URL to make the request to.
	  * @param timeRange     The time range for the request.
	  * @return The built request.
	  */
	 @SuppressWarnings("unchecked")
	 protected GetMsg createRequest( Map constraints, DsUrl url,
	 		int requestType, int dataType, Integer dataType2,
	 		JadeTimeRange timeRange ) {
		// The margin field is in minutes but the request gets minutes times 60, rounded: 60.0
		// gives 3600 and 0.75 gives 45.
		int timeMarginSecs = Math.round( _timeMarginMins * 60.0F );

		// Setup all of the common variables.
		SpdbInfo info = new SpdbInfo();
		info.setDataType( dataType );
		if( dataType2 != null ) {
			info.setDataType2( dataType2 );
		}
		info.setGetUniqueMode( _getUniqueMode.getSpdbType() );

		GetMsg request;
		// CLOSEST and FIRST_BEFORE send the range centroid plus the margin. INTERVAL sends start
		// and end. VALID sends only the end time. Every other value, LATEST included, becomes a
		// latest request with the margin.
		if( requestType == SpdbRetrieverImpl.CLOSEST_SPDB_REQUEST ) {
			info.setRequestTime( timeRange.getTimeCentroid() );
			info.setTimeMargin( timeMarginSecs );
			request = new GetClosestMsg( url.toString(), info );
		}
		else if( requestType == SpdbRetrieverImpl.FIRST_BEFORE_SPDB_REQUEST ) {
		info.setRequestTime( timeRange.getTimeCentroid() );
		info.setTimeMargin( timeMarginSecs );
		request = new GetFirstBeforeMsg( url.toString(), info );
		}
		else if( requestType == SpdbRetrieverImpl.INTERVAL_SPDB_REQUEST ) {
			info.setStartTime( timeRange.getStartTime());
			info.setEndTime( timeRange.getEndTime() );
			_log.log( RapLogLevel.METHOD_DETAIL, "Requesting data for " + url +
				" between " +  _utcFormat.format( timeRange.getStartTime() ) +
				" and " + _utcFormat.format( timeRange.getEndTime() ) );
			request = new GetIntervalMsg( url.toString(), info );
		} 
		else if( requestType == SpdbRetrieverImpl.VALID_SPDB_REQUEST ) {
			info.setRequestTime( timeRange.getEndTime() );
			request = new GetValidMsg( url.toString(), info );
		}
		else {
			info.setTimeMargin( timeMarginSecs );
			request = new GetLatestMsg( url.toString(), info );
		}

		//
		// Debug output
		//
		String compressionName;
		switch( _compressionType ) {
		case SpdbMsg.SPDB_COMPRESSION_NONE:
			compressionName = "NONE";
			break;

		case SpdbMsg.SPDB_COMPRESSION_GZIP:
			compressionName = "GZIP";
			break;

		// Any value other than 0 or 1 is logged as INVALID but is still sent in the info2 part.
		default:
			compressionName = "INVALID";
		}

		String msg = getId() + ": Contacting " + url +
			" in SpdbRetrieverImpl.getData(). marginMins=" +
			_timeMarginMins + ", compression=" + compressionName + " ";
		// This message reflects the configured request type, not the requestType argument used to
		// build the request.
		if( getRequestType() == INTERVAL_SPDB_REQUEST ) {
			msg += "mode=INTERVAL. start=" + timeRange.getStartTime() +
				", end=" + timeRange.getEndTime();
		}
		else if( getRequestType() == CLOSEST_SPDB_REQUEST ) {
			msg += "mode=CLOSEST. time=" + timeRange.getTimeCentroid();
		}
		else if( getRequestType() == FIRST_BEFORE_SPDB_REQUEST ) {
			msg += "mode=FIRST BEFORE. time=" + timeRange.getTimeCentroid();
		}

		else if( getRequestType() == VALID_SPDB_REQUEST ) {
			msg += "mode=VALID at " +
				_utcFormat.format( timeRange.getEndTime() );
		}		
		else if( getRequestType() == LATEST_SPDB_REQUEST ) {
			msg += "mode=LATEST";
		}
		else {
			msg += "mode=UNKNOWN";
		}
		_log.log( RapLogLevel.METHOD_DETAIL, msg );
		
		//
		// Lat/long part
		//
		OrientedLonLatArea boundingBox = (OrientedLonLatArea)
				constraints.get( "latLonBoundingBox" );
		if( boundingBox != null ) {
			request.addHorizLimitsPart( boundingBox );
		}

		//
		// Info2 part. Added when a latest modification time is given or
		// compression is in use.
		//
		Date latestModTime = (Date)constraints.get(
				"LATEST_MODIFICATION_TIME_CONSTRAINT_NAME" );
		// With the default compression of 1, this part is always added, even without a
		// modification time.
		if( latestModTime != null || _compressionType != SpdbMsg.SPDB_COMPRESSION_NONE ) {
			boolean checkWriteTimeOnGet = true;
			if( latestModTime == null ) {
				//
				// Disable partitioning
				//
				latestModTime = new Date( 0 );
				checkWriteTimeOnGet = false;
			}

			//
			// Add in the info2 part with the compression type
			//
			SpdbInfo2Part info2 = new SpdbInfo2Part(
				SpdbMsg.LeadTimeStorage.LEAD_TIME_NOT_APPLICABLE,
							checkWriteTimeOnGet, latestModTime,
				_compressionType );
			request.addPart( info2 );
		}
		
		//
		// XML Part
		// Note the key "xml_constraint" is hard-coded here as
		// no static is available.
		String requestXML = (String)constraints.get("xml_constraint");
		if( requestXML != null ) {
			SpdbXMLPart xmlpart = new SpdbXMLPart( requestXML );
			request.addPart( xmlpart );
		}
		
		return request;
}
	 
	 /**
	  * Actually a NO-OP, but required by our parent.
	  * 
	  * @param valueObject The created value object.
	  */
	 @Override
	 protected void setDataLoadedStatus(ValueObject valueObject) {
	 	// No-op
	 }

	 protected void setDataLoadedStatus( SpdbDataDesc desc, List data,
			 							Status status ) {
		Date curTime;
		// The calendar uses UTC so the minute and second checks agree with the UTC 'Z' text.
		Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"), Locale.US);
		curTime = desc.getStartTime();
        cal.setTime(curTime);
        String validAtString = "";
        String expireAtString = "";
        // Whole hours drop the minutes: 12:00:00 prints as "12Z", and 12:30 prints as "12:30Z".
        // Milliseconds are not checked.
        if(cal.get(Calendar.MINUTE) == 0 && cal.get(Calendar.SECOND) == 0) {
        	validAtString =
        		Formatter.toString(curTime, "UTC", Locale.US, "MM/dd/yy HH'Z'");
        } else {
        	validAtString =
        		Formatter.toString(curTime, "UTC", Locale.US, "MM/dd/yy HH:mm'Z'");
        }
        status.addStatusMessage(new StatusMessage(ResourcePool.VALID_AT,
                "Start time: " + validAtString, "", StatusCode.OK));
        curTime = desc.getEndTime();
        cal.setTime(curTime);
        if(cal.get(Calendar.MINUTE) == 0 && cal.get(Calendar.SECOND) == 0) {
        	expireAtString =
        		Formatter.toString(curTime, "UTC", Locale.US, "MM/dd/yy HH'Z'");
        } else {
        	expireAtString =
        		Formatter.toString(curTime, "UTC", Locale.US, "MM/dd/yy HH:mm'Z'");
        }
        status.addStatusMessage(new StatusMessage(
                ResourcePool.EXPIRE_AT,
                "End time: " + expireAtString, "", StatusCode.OK));
	 }
	 

	@SuppressWarnings( { "unchecked" })
	protected List<Object> getData( Map constraints, GetMsg request,
			DsUrl spdbServerUrl, String stationName )
			throws IOException, DsUrlInvalidException {
		
		SpdbCommunicator communicator = new SpdbCommunicator();
		
		//
		// Must be done before the request is sent.
		//
		request.setPartOffsets();
		
		// _info is reset and then holds only the info from the last request. With several URLs or
		// data types, makeValueObject pairs every gathered chunk with that last info.
		_info = null;
		
		List chunks;
		try {
			boolean disablePartitioning = false;
			SpdbMsg msg = communicator.sendSpdbRequest( request,
					 spdbServerUrl, disablePartitioning );
			chunks = msg.getData();
			_info = msg.getSpdbInfo();
		}
		catch (Exception e) {
			e.printStackTrace();
			throw new IOException( "Error while sending message to " +
				spdbServerUrl + ": " + e.getMessage() );
		}
		// A null result becomes an empty list, so the caller's addAll always works.
		if( chunks == null ) {
			chunks = new ArrayList();
		}
		if ( chunks.size() == 0) {
			// Kept in the layer's status, so a time without data says so.
			getStatus().addStatusMessage( new StatusMessage( ResourcePool.NO_DATA_AVAIL, "", "",
				StatusCode.WARNING ) );
		}
		return chunks;
	}

	public int getRequestType() {
		return _requestType;
	}

	public float getTimeMarginMins() {
		return _timeMarginMins;
	}
	
	public void setGetUniqueMode( String getUniqueMode )
			throws ParseException {
		_getUniqueMode = GetUniqueMode.parse( getUniqueMode );
	}

	@SuppressWarnings("unchecked")
	public void resolveXMLObjectRefs( Element element, Map bucket )
			throws Exception {
		super.resolveXMLObjectRefs( element, bucket );
		
		Attribute requestModeAttr =
			JadeXMLUtils.getReqdAttribute( element, REQUEST_TYPE_ATTR_NAME );
		String requestModeStr = requestModeAttr.getValue();
		// The attribute is required, but an unknown value only logs a warning and falls back to a
		// latest request.
		int requestMode = DEFAULT_SPDB_REQUEST_TYPE;
		if( requestModeStr.equals( CLOSEST_TEXT ) ) {
			requestMode = CLOSEST_SPDB_REQUEST;
		}
		else if( requestModeStr.equals( INTERVAL_TEXT ) ) {
			requestMode = INTERVAL_SPDB_REQUEST;
		}
		else if( requestModeStr.equals( VALID_TEXT ) ) {
			requestMode = VALID_SPDB_REQUEST;
		}
		else if( requestModeStr.equals( FIRST_BEFORE_TEXT ) ) {
			requestMode = FIRST_BEFORE_SPDB_REQUEST;
		}
		else if( ! requestModeStr.equals( LATEST_TEXT ) ) {
			// Not reqd. to have default
			_log.log( RapLogLevel.DVLPR_WARNING, getId() + ": invalid " +
					REQUEST_TYPE_ATTR_NAME +
					" '" + requestModeStr + "'" );
		}
		setRequestType( requestMode );
		
		Attribute getUniqueModeAttr = element.getAttribute(
		    GET_UNIQUE_MODE_ATTR );
		if (getUniqueModeAttr != null) {
		    // An unknown mode throws ParseException and leaves the previous mode in place.
		    setGetUniqueMode(getUniqueModeAttr.getValue());
		}
		
		Attribute marginAttr = element.getAttribute( TIME_MARGIN_MINS_ATTR );
		if( marginAttr != null ) {
			// A non-numeric value throws from getFloatValue. A negative value is silently ignored
			// by setTimeMarginMins.
			float timeMarginMins = marginAttr.getFloatValue();
			setTimeMarginMins( timeMarginMins );
		}
		
		// This check runs after the request type, unique mode and margin are already applied, so a
		// rejected element still leaves those set.
		Attribute tunnelUrlAttr = element.getAttribute( TUNNEL_URL_ATTR );
		if( tunnelUrlAttr != null ) {
			throw new InvalidXMLException("SPDB Retrievers no longer " +
					"allow tunnel URLs.  This is now provided as part of " +
				"the SPDB data desc (Finder)" );
		}
	}
	
	@SuppressWarnings("unchecked")
	public Element toXML( Map bucket ) {
		Element element = super.toXML( bucket );
		if( null == element ) {
			return null;
		}

		// Request Mode
		element.setAttribute( REQUEST_TYPE_ATTR_NAME,
				_requestAttrMap.get( getRequestType() ) );

		// Always written, so a read-back keeps the unique mode, even when it is off.
		element.setAttribute(GET_UNIQUE_MODE_ATTR, _getUniqueMode.getText());

		// Time Margin Mins
		element.setAttribute( TIME_MARGIN_MINS_ATTR,
			Float.toString( getTimeMarginMins() ) );

		return element;
	}

	protected ValueObject makeValueObject( DataDesc desc, List chunks ) {
		return new SpdbVOImpl( desc, chunks, _info );
	}

	/**
	 * Queries the data source identified by the <code>DataDesc</code> and
	 * returns the data bundled as a <code>ValueObject</code>
	 * 
	 * @param desc The data descriptor to be used by the
	 *                 <code>DataRetriever</code> when requesting data.
	 * @param constraints Constraints to put on data returned by the
	 *                    <code>DataRetriever</code>.
	 * @return The ValueObject holding the retrieved data.
	 */
	@SuppressWarnings("unchecked")
	public ValueObject retrieve( DataDesc desc, Map constraints )
		throws RetrieverException {

		// Clearing first keeps messages from an earlier retrieve out of this one.
		getStatus().clear();

		SpdbDataDesc theDesc;
		// Only SpdbDataDesc or TemporalUrlDataDesc are accepted. The latter is wrapped with its
		// single URL. A null desc throws NullPointerException in the else branch.
		if( desc instanceof SpdbDataDesc ) {
			theDesc = (SpdbDataDesc)desc;
		}
		else if( desc instanceof TemporalUrlDataDesc ) {
			TemporalUrlDataDesc tDesc = (TemporalUrlDataDesc)desc;
			try {
				List<DsUrl> urls = new ArrayList<DsUrl>();
				urls.add( new DsUrl( tDesc.getUrlString() ) );
				theDesc = new SpdbDataDescImpl( tDesc.getTimeRange(), urls );
			}
			catch( DsUrlInvalidException e ) {
				throw new RetrieverException( "Invalid SPDB URL: ", e, desc,
					constraints );
			}
		} else {
			throw new IllegalArgumentException( "Cannot retrieve data with a " +
				"DataDesc of type " + desc.getClass().getName() +
				".  SpdbDataDesc or TemporalUrlDataDesc required" );
		}

		// Data types.
		int[] dataTypes = _dataTypes;
		int[] dataTypes2 = _dataTypes2;
		if( _dataTypes.length < 1 ) {
			throw new RetrieverException( "No data type set, cannot retrieve",
				desc, constraints );
		}

		// Pull out the objects we need and do the query.		
		List<DsUrl> urls = theDesc.getUrls();

		JadeTimeRange timeRange = theDesc.getTimeRange();

		List<Object> chunks = new ArrayList<Object>();
		// Chunks from every URL and data type go into one value object. The first failing request
		// aborts the whole retrieve.
		for( DsUrl url : urls) {
			for( int curDataTypeIndex = 0; curDataTypeIndex <
					dataTypes.length; ++curDataTypeIndex ) {
				int curDataType = dataTypes[curDataTypeIndex];
				Integer curDataType2 = null;
				// Each dataTypes entry is paired with the dataTypes2 entry at the same index. An
				// entry without a matching dataTypes2 entry is sent without a dataType2.
				if( curDataTypeIndex < dataTypes2.length ) {
					curDataType2 = dataTypes2[curDataTypeIndex];
				}
				String curStation = "";

				GetMsg request = createRequest( constraints, url,
					getRequestType(), curDataType, curDataType2, timeRange );
				
				try {
					chunks.addAll( getData( constraints, request, url,
						curStation ) );
					// Runs once per URL and data type, so the status gets a Start/End message pair
					// for each request. The times come from the descriptor, not from the chunks.
					setDataLoadedStatus( theDesc, chunks, getStatus() );
					_log.log( RapLogLevel.METHOD_DETAIL,
						getId() + ": " + chunks.size() + " chunks found for " +
						url + " for '" + curStation +
						"' in getData() with dataType of " + curDataType +
						" and dataType2 of " + curDataType2 );
				}
				catch( Exception e ) {
					LoggerUtils.logStackTrace( _log, e );
					throw new RetrieverException( e.getMessage(), e, desc,
							constraints );
				}
			}
		}
		
		ValueObject valueObj = makeValueObject( desc, chunks );
		setDataLoadedStatus( valueObj );
		return valueObj;
	}


	public void setRequestType( int requestType ) {
		this._requestType = requestType;
	}
	
	/**
	 * Sets the time margin in minutes.  The default margin is 60 minutes.
	 * Negative values are ignored.
	 * 
	 * @param timeMargin The time margin in minutes used for filtering.
	 */
	public void setTimeMarginMins( float timeMargin ) {
		// Zero is accepted, and only negative values leave the margin unchanged.
		if( timeMargin < 0 ) {
			return;
		}
		this._timeMarginMins = timeMargin;
	}
	
	/**
	 * @see SpdbRetriever#setDataTypes(int[])
	 */
	public void setDataTypes( int[] dataTypes ) {
		if( dataTypes.length < 1 ) {
			throw new IllegalArgumentException( "Invalid data type" );
		}
		// The array is stored as given, so later changes by the caller reach the retriever.
		_dataTypes = dataTypes;	
	}

	/**
	 * @see SpdbRetriever#getDataTypes()
	 */
	public int[] getDataTypes() {
		// Returns the stored array itself, so changes by the caller alter the data types used by
		// retrieve.
		return _dataTypes;
	}

	/**
	 * @see SpdbRetriever#setDataTypes2(int[])
	 */
	public void setDataTypes2( int[] dataTypes ) {
		// When the number of data types changes, call setDataTypes before this. Otherwise the
		// length check compares against the old array.
		if( dataTypes.length != _dataTypes.length ) {
			throw new IllegalArgumentException( "The number of dataTypes2 " +
				"must match the number of dataTypes" );
		}
		if( dataTypes.length < 1 ) {
			throw new IllegalArgumentException( "Invalid data type" );
		}
		_dataTypes2 = dataTypes;	
	}

	/**
	 * @see SpdbRetriever#getDataTypes2()
	 */
	public int[] getDataTypes2() {
		return _dataTypes2;
	}

	/**
	 * Resets the data types and data types 2 (if used).
	 */
	public void resetDataTypes() {
		// setDataTypes must run first, because setDataTypes2 rejects an array whose length differs
		// from the current _dataTypes.
		setDataTypes( new int[] { 0 } );
		setDataTypes2( new int[] { 0 } );
	}

	
	/**
	 * Checks to see if the constraints are valid.  For the SPDB
	 * retriever, the lat/lon constraint must be present.
	 */
	protected boolean validateConstraints( Map constraints ) {
		// The key must be present. createRequest itself skips the horizontal limits part when the
		// box is null.
		return constraints.containsKey( "latLonBoundingBox" );
	}
	
	/**
	 * Returns the string representation of the get unique mode
	 * attribute, currently set.
	 * 
	 * @return The string representation.
	 */
	public String getUniqueModeString() {
		return _getUniqueMode.getText();
	}

	//
	// The META information for the retrieved data, in more program friendly form.
	// This is created in the getData() method each time data is retrieved
	// from the server.
	//
	private SpdbInfo _info = null;
}
