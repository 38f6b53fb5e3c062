package edu.lorvalix.rap.jade.extensions.spdb.model;

import edu.lorvalix.rap.didss.DsUrl;
import edu.lorvalix.rap.didss.DsUrlInvalidException;
import edu.lorvalix.rap.jade.appcore.ResourcePool;
import edu.lorvalix.rap.jade.model.dataaccess.DataDescFinderHelper;
import edu.lorvalix.rap.jade.util.JadeTimeRange;
import edu.lorvalix.rap.jade.util.Status;
import edu.lorvalix.rap.jade.util.StatusCode;
import edu.lorvalix.rap.jade.util.StatusMessage;
import edu.lorvalix.rap.spdb.Chunk;
import edu.lorvalix.rap.spdb.msg.GetIntervalMsg;
import edu.lorvalix.rap.spdb.msg.GetMsg;
import edu.lorvalix.rap.spdb.msg.SpdbCommunicator;
import edu.lorvalix.rap.spdb.msg.SpdbInfo;
import edu.lorvalix.rap.spdb.msg.SpdbMsg;
import edu.lorvalix.rap.util.log.LoggerUtils;
import edu.lorvalix.rap.util.log.RapLogLevel;
import edu.lorvalix.rap.util.misc.EqualsUtil;
import edu.lorvalix.rap.util.swing.Formatter;

import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.logging.Logger;

/**
 * Helper class for <code>SpdbTemporalFinderServer</code>. This class
 * should not be directly created. Instead, use
 * <code>SpdbTemporalFinderServer.getFinderHelper()</code>.
 *
 */
public class SpdbTemporalFinderServerHelper
	extends DataDescFinderHelper
{
	/**
	 * The logger
	 */
	private static final Logger _log = Logger.getLogger(SpdbTemporalFinderServerHelper.class.getName());
	  private static float DEFAULT_TIME_MARGIN_MINS = 5.0f;
	  private static String REQUEST_XML_CONSTRAINT_KEY = "xml_constraint";
	  protected JadeTimeRange _timeRange;
	  /**
	   * The server URL.
	   */
	  protected DsUrl _url;
	  private SpdbInfo _info = null;
	  private SpdbRetrieverImpl.GetUniqueMode _getUniqueMode = SpdbRetrieverImpl.GetUniqueMode.GET_UNIQUE_OFF;
	  private DateFormat _utcFormat;
	  private int _compressionType = SpdbMsg.SPDB_COMPRESSION_GZIP;
	  private float _timeMarginMins = DEFAULT_TIME_MARGIN_MINS;

	  /**
		 *  Create a new instance of a <code>SpdbTemporalFinderServerHelper</code>.
		 *
		 * @param finder the SpdbTemporalFinderServer to which this helper is attached
		 */
		public SpdbTemporalFinderServerHelper(final SpdbTemporalFinderServer finder)
		{
			super(finder);
			 _utcFormat = new SimpleDateFormat("yyyy MMM dd HH:mm");
			 _utcFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

			// The range is cloned rather than shared, so validate() can detect a later change to
			// the finder's range. This needs the finder's range to be non-null.
			_timeRange = (JadeTimeRange) finder.getTimeRange().clone();
		}

		//==========================================================================
		//
		// Overridden methods
		//
		//==========================================================================

		/**
		 * {@inheritDoc}
		 */
		public void initialize()
		{
			super.initialize();
			SpdbTemporalFinderServer finder = (SpdbTemporalFinderServer) getFinder();

			// Re-syncing the range and URL here is what makes validate() pass again after the
			// finder changes.
			_timeRange = (JadeTimeRange)finder.getTimeRange().clone();
			setUrl(finder.getUrl());
		}


		/**
		 *  Returns true if the attributes of this DataDescFinderHelper are valid.
		 */
		public boolean validate()
		{
			if(!super.validate())
			{
				return false;
			}

			SpdbTemporalFinderServer finder = (SpdbTemporalFinderServer) getFinder();
			// The helper is valid only while its range still equals the finder's current range.
			return (
				EqualsUtil.nullEquals(_timeRange, finder.getTimeRange())
			);
		}


		/**
		 * {@inheritDoc}
		 */
		public List retrieveDataDescs()
		{
			SpdbTemporalFinderServer finder = (SpdbTemporalFinderServer)getFinder();
			List dataSets = new LinkedList();

			// The finder ignores loading while its attributes are being set, so an empty list is
			// returned without contacting the server.
			if(finder.isIgnoringLoading()) {
				_log.log(
					RapLogLevel.METHOD_DETAIL,
					finder.getId() + ": ignoring loading."
				);
				return dataSets;
			}

			if(!validate()) {
				_log.warning(
					finder.getId() + ": Invalid attributes found in " +
					"retrieveDataDescs(). Returning empty list of spdb data set descriptors."
				);
				return dataSets;
			}

			GetMsg get;
			List<Chunk> chunks 	= new ArrayList<Chunk>();
			int [] dataTypes 	=  finder.getDataTypes();
			int [] dataTypes2 	=  finder.getDataTypes2();
			int   curDataType 	= 0;
			Integer curDataType2 = null;

			// One interval request is made per data type, paired with the secondary type at the
			// same index.
			for( int curDataTypeIndex = 0; curDataTypeIndex < dataTypes.length; curDataTypeIndex++) {
				curDataType 	= dataTypes[curDataTypeIndex];
				curDataType2 	= null;
				if (dataTypes2.length > 0) {
					curDataType2 = dataTypes2[curDataTypeIndex];
				}
				// Create the request message and get the data from the SPDB server
				get = createRequest(null, finder.getUrl(), curDataType, curDataType2);

				try {
					// Chunks accumulate across data types, so the logged count is a running total.
					// A failing type is only logged, and the remaining types are still requested.
					chunks.addAll(getData(get, finder.getUrl()));
					_log.log(
						RapLogLevel.METHOD_DETAIL,
						finder.getId() + ": " + chunks.size() + " chunks found for " + finder.getUrl() +
						" in getData() with dataType of " + curDataType + " and dataType2 of " + curDataType2
					);
				} catch (Exception e) {
					LoggerUtils.logStackTrace(_log, e);
				}
			}

			// Now that we have all of our chunks. Use each to generate a SpdbDataDesc
			// to return back to the application.
			for (Chunk chunk : chunks) {
				// Each chunk becomes a desc whose start and end are both the chunk's valid time.
				Date validTime = chunk.getHeader().getValidTime();
				SpdbDataDesc desc = new SpdbDataDescImpl(
						new JadeTimeRange(validTime, validTime),
						( (SpdbTemporalFinderServer) getFinder() ).getURLs());
				 dataSets.add(desc);
			}

			return dataSets;
		}

		protected GetMsg createRequest(Map constraints, DsUrl url, int dataType, Integer dataType2) {
			//  Prepare the request
		    int timeMarginSecs = Math.round(_timeMarginMins * 60);
			SpdbInfo info = new SpdbInfo();

			info.setDataType(dataType);
			if(dataType2 != null) {
				info.setDataType2(dataType2.intValue());
			}

			info.setGetUniqueMode(_getUniqueMode.getSpdbType());
			info.setStartTime(_timeRange.getStartTime());
			info.setEndTime(_timeRange.getEndTime());
			_log.log(RapLogLevel.METHOD_DETAIL, "Requesting data for " + url + " between " + _utcFormat.format(_timeRange.getStartTime()) + " and " + _utcFormat.format(_timeRange.getEndTime()));

			GetMsg request = new GetIntervalMsg(url.toString(), info);
			String compressionName;
			// The compression type is used only to name it in the log: 0 is NONE, 1 is GZIP,
			// anything else INVALID.
			switch(_compressionType) {
			case SpdbMsg.SPDB_COMPRESSION_NONE:
				compressionName = "NONE";
				break;
			case SpdbMsg.SPDB_COMPRESSION_GZIP:
				compressionName = "GZIP";
				break;
			default:
				compressionName = "INVALID";
			}
			String msg = "Helper for " + getFinder().getId() + ": Contacting " +
			url + " in SpdbRetrieverImpl.getData(). " +
			"marginMins=" + _timeMarginMins +
			", compression=" + compressionName +
			" mode=INTERVAL.";
			msg += " start=" + _timeRange.getStartTime() +
			", end=" + _timeRange.getEndTime();
			_log.log(RapLogLevel.METHOD_DETAIL, msg);
			return request;

		}

		protected List<Chunk> getData(GetMsg request, DsUrl spdbServerUrl)
		throws IOException, DsUrlInvalidException {

			final SpdbTemporalFinderServer finder = (SpdbTemporalFinderServer) getFinder();

			// Create the communicator; this is the object that takes the
			// message and forwards it to the server
			final SpdbCommunicator communicator = new SpdbCommunicator();

			//  Although we are using the same request each time, if we do not reset the offsets
			//  Then we cannot tell if the file ever actually changed.
			request.setPartOffsets();

			// Cleared first so a failed request leaves no info from an earlier reply.
			_info = null;
			SpdbMsg msg;
			List<Chunk> chunks;

			try {
				msg = communicator.sendSpdbRequest(request, spdbServerUrl, false);
				chunks = (List<Chunk>)msg.getData();
				_info = msg.getSpdbInfo();
			} catch (Exception e) {
				e.printStackTrace();
				// Any failure while sending or reading the reply is reported as an IOException
				// naming the server URL.
				throw new IOException("Error while sending message to " + spdbServerUrl + ": " + e.getMessage());
			}

			if (chunks == null) {
				// return a new (empty) List to avoid NullPointers
				chunks = new ArrayList<Chunk>();
			}

			if (chunks.size() == 0) {
				_log.log(
						RapLogLevel.DVLPR_WARNING,
						getFinder().getId() + ": 0 chunks found for " + (finder.getUrl()) + " in getData()"
				);
			}
			return chunks;

		}



		/**
		 * Add data load status and data loaded start and end times to the Status
		 * being constructed.
		 *
		 * @param desc data desc used to load data
		 * @param data data that was loaded
		 * @param status status to add to
		 */
		protected void setDataLoadedStatus(SpdbDataDesc desc, List data,
			Status status
		) {
			Calendar cal = Calendar.getInstance(
			TimeZone.getTimeZone("UTC"), Locale.US);

			Date curTime= desc.getStartTime();

			// Start Time
			cal.setTime(curTime);
			String validAtString = "";
			String expireAtString = "";
			// Times exactly on the hour drop the minutes. For example, 14:00:00 shows as "14Z" and
			// 14:30:00 as "14:30Z".
			if (cal.get(Calendar.MINUTE)==0 && cal.get(Calendar.SECOND) == 0){
				validAtString = Formatter.toString(curTime,"UTC",Locale.US,"MM/dd/yy HH'Z'");
			}	else
				validAtString = Formatter.toString(curTime,"UTC",Locale.US,"MM/dd/yy HH:mm'Z'");

				status.addStatusMessage(
						new StatusMessage(ResourcePool.VALID_AT, "Start time: " + validAtString, "",
								StatusCode.OK)
				);

				// End Time
				curTime= desc.getEndTime();
				cal.setTime(curTime);
				if (cal.get(Calendar.MINUTE)==0 && cal.get(Calendar.SECOND) == 0)
					expireAtString = Formatter.toString(curTime,"UTC",Locale.US,"MM/dd/yy HH'Z'");
				else
					expireAtString = Formatter.toString(curTime,"UTC",Locale.US,"MM/dd/yy HH:mm'Z'");

				status.addStatusMessage(
					new StatusMessage(ResourcePool.EXPIRE_AT, "End time: " + expireAtString, "",
						StatusCode.OK)
				);

			}

			public DsUrl getUrl() {
				return _url;
			}

			public void setUrl(DsUrl url) {
				this._url = url;
			}
	}
