/*
 * Builds the list of data descriptors for an MDV dataset by asking a server for lists of times and
 * turning each returned time into a descriptor. retrieveDataDescs first snapshots the finder's
 * settings through initialize and checks them. Then, by finder mode, it requests a valid, generate
 * or lead time list, and some modes make one more lead-time request for each generation time.
 * getTimeListReply sends each request and records a server-error status on failure; getTimeList
 * unwraps the reply's valid times and sets or clears a no-data status. For data-driven finders the
 * headers of the first time are fetched once and stored back on the finder, and validate tells
 * whether the snapshot still matches the finder.
 */
package edu.lorvalix.rap.jade.extensions.mdv.model;

import edu.lorvalix.rap.didss.DsMsgNoPartException;
import edu.lorvalix.rap.didss.DsUrl;
import edu.lorvalix.rap.dsserver.DsServerMsg;
import edu.lorvalix.rap.jade.appcore.JAMLocator;
import edu.lorvalix.rap.jade.model.dataaccess.DataDesc;
import edu.lorvalix.rap.jade.model.dataaccess.DescNameFormatter;
import edu.lorvalix.rap.jade.util.JadeTimeRange;
import edu.lorvalix.rap.mdv.exts.msg.CompileTimeListReplyMsg;
import edu.lorvalix.rap.mdv.exts.msg.CompileTimeListRequestMsg;
import edu.lorvalix.rap.mdv.exts.msg.FileSearchPart;
import edu.lorvalix.rap.mdv.exts.msg.MdvCommunicator;
import edu.lorvalix.rap.mdv.exts.msg.ReadAllHdrsReplyMsg;
import edu.lorvalix.rap.mdv.exts.msg.ReadAllHdrsRequestMsg;
import edu.lorvalix.rap.mdv.exts.msg.TimeListOptionsPart;
import edu.lorvalix.rap.util.log.LoggerUtils;
import edu.lorvalix.rap.util.log.RapLogLevel;
import edu.lorvalix.rap.util.misc.EqualsUtil;
import edu.lorvalix.rap.util118.CSerializableInputStream;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;
import java.util.logging.Logger;

public class MdvTempDataDescFinderServerImplHelper extends MdvTemporalDataDescFinderHelper {

	private static final Logger _log = Logger.getLogger(MdvTempDataDescFinderServerImplHelper.class.getName());

	/**
	 * These fields are snapshots of the finder's settings, filled by initialize and compared
	 * against the finder by validate; the rest of the helper reads them instead of the finder.
	 */
	private DsUrl _url;
	private String[] _mdvFieldNames;
	/**
	 * Holds the valid-time-range mode until initialize copies the finder's real mode.
	 */
	private int _finderMode = MdvTemporalDataDescFinderServerImpl.VALID_TIMERANGE_MODE;
	private boolean _isDataDriven = false;
	private ReadAllHdrsReplyMsg _dataHeaders = null;

	public MdvTempDataDescFinderServerImplHelper(MdvTemporalDataDescFinderServerImpl finder){
		super(finder);
	}

	/**
	 * Runs the base initialize first, which snapshots the time range, then copies this finder's
	 * own settings; the field name array is cloned, so later changes to the finder's array leave
	 * the snapshot as it was.
	 */
	public void initialize() {
		super.initialize();
		MdvTemporalDataDescFinderServerImpl finder = (MdvTemporalDataDescFinderServerImpl)getFinder();
		_mdvFieldNames = finder.getMdvFieldNames().clone();
		_finderMode = finder.getFinderMode();
		_url = finder.getURL();
		_isDataDriven = finder.isDataDriven();
		_dataHeaders = finder.getDataHdrs();
	}

	/**
	 * Returns false as soon as any snapshot field differs from the finder's current value, which
	 * signals that the descriptors built from the snapshot are stale.
	 */
	public boolean validate() {
		if(!super.validate())
			return false;
		MdvTemporalDataDescFinderServerImpl finder = (MdvTemporalDataDescFinderServerImpl)getFinder();
		if(	EqualsUtil.nullEquals(_url, finder.getURL()) &&
			EqualsUtil.unorderedEquals(_mdvFieldNames, finder.getMdvFieldNames()) &&
			_finderMode == finder.getFinderMode() &&
			EqualsUtil.nullEquals(_isDataDriven,
				finder.isDataDriven()) &&
			EqualsUtil.nullEquals(_dataHeaders, finder.getDataHdrs())
			) {
			return true;
		} else {
			return false;
		}
	}


	/**
	 * Returns a List of MdvDataDesc objects obtained from an MDV server.
 	 */
	public List retrieveDataDescs(){
		// Re-snapshots on every call, so a retrieval always works from the finder's current
		// settings.
		initialize();
		MdvTemporalDataDescFinderServerImpl finder = (MdvTemporalDataDescFinderServerImpl)getFinder();
		List dataSets = new LinkedList();

		// A finder that is ignoring loading gets an empty list without any server contact.
		if (finder.isIgnoringLoading()) {
			_log.log(RapLogLevel.METHOD_DETAIL, finder.getId() + ": ignoring loading.");
			return dataSets;
		}

	//***** Error check to make sure all the attributes are valid.

		if (!isFinderAttributesValid()) {
			// Fails when the URL or field names are null, or when the mode needs a generation time
			// and none is set.
			_log.log(RapLogLevel.DVLPR_WARNING, finder.getId() + ": Invalid attributes found in getAvailDataDescs(). "
					+ "Returning empty list of mdv data set descriptors.");
			return dataSets;
		}

		// genTimeList is set only in the multiple-generation-times mode and stays null in all
		// other modes.
		List timeList = new ArrayList();
		List genTimeList = null;

		// Passing a null generation time makes getTimeListReply fall back to the JAM clock.
		if(_finderMode == MdvTemporalDataDescFinderServerImpl.VALID_TIMERANGE_MODE) {
			timeList = getTimeList(TimeListOptionsPart.TIME_LIST_VALID_MODE, _timeRange, null);
		} else if (_finderMode == MdvTemporalDataDescFinderServerImpl.VALID_MULTIPLE_GENTIMES_IN_TIMERANGE_MODE) {

			// Uses the raw reply rather than getTimeList because this mode needs both lists, which
			// later code pairs by index; for that reason the status is set here directly.
			CompileTimeListReplyMsg reply =
				getTimeListReply(TimeListOptionsPart.TIME_LIST_VALID_MULT_GEN, _timeRange, null);

				if (reply != null) {
					try {
						timeList = reply.getValidTimeList();
						genTimeList = reply.getGenTimeList();
						if(timeList.size() == 0) {
							MdvStatusUtil.setNoDataFoundStatus(
								finder.getJAMId(), finder.getStatus(), "");
						} else
							finder.getStatus().clear();
					} catch (DsMsgNoPartException ex) {
						// A reply missing a part is reported as no data found.
						ex.printStackTrace();
						MdvStatusUtil.setNoDataFoundStatus(
							finder.getJAMId(), finder.getStatus(), "");
					}
				}
		} else if(_finderMode == MdvTemporalDataDescFinderServerImpl.FORECASTS_FOR_GENTIMES_IN_TIMERANGE_MODE ||
			_finderMode == MdvTemporalDataDescFinderServerImpl.GENTIMES_IN_TIMERANGE_MODE) {

			// Both generation-time modes list the generation times inside the range; the
			// descriptor loop then treats them differently.
			timeList = getTimeList(TimeListOptionsPart.TIME_LIST_GENERATE_MODE, _timeRange, null);
		} else if(_finderMode == MdvTemporalDataDescFinderServerImpl.FORECASTS_TIMERANGE_MODE) {

			// Moves the start back by the forecast generation buffer, given in seconds, so that
			// forecasts generated before the range can still be found. Example: a buffer of 21600
			// and a start of 12:00 give a generation range starting at 06:00.
			JadeTimeRange genTimeRange =
				new JadeTimeRange(
					new Date(_timeRange.getStartTime().getTime() - (finder.getFcstGenTimeBuffer() * 1000)),
					_timeRange.getEndTime());
			timeList = getTimeList(TimeListOptionsPart.TIME_LIST_GENERATE_MODE, genTimeRange, null);
		} else if(_finderMode == MdvTemporalDataDescFinderServerImpl.VALID_TIMES_FOR_A_GENTIME_MODE){

			// Lists lead times for the finder's generation time; isFinderAttributesValid has
			// already required that generation time to be non-null in this mode.
			Date genTime = finder.getGenTime();
			timeList = getTimeList(
				TimeListOptionsPart.TIME_LIST_LEAD_MODE,
				new JadeTimeRange(), genTime);
		} else {
			// Any other mode logs a warning and yields an empty list.
			_log.log(RapLogLevel.DVLPR_WARNING,
				"Unknown Finder Mode in MdvTemporalDataDescFinderServerImpl.getAvailDataDescs()."
				+ " Returning empty list of mdv data set descriptors.");
			return dataSets;
		}

		/*
		 * Find the most recent generation time.
		 */
		Date genTime = finder.getGenTime();
		Date mostRecentGenTime = new Date(0);
		if(genTimeList != null) {
			for(Iterator iter = genTimeList.iterator(); iter.hasNext(); ) {

				Date curGenTime = (Date) iter.next();
				if(curGenTime.after(mostRecentGenTime))
					mostRecentGenTime = curGenTime;
			}
		}

		// Data driven finders fetch the headers once, using the first available time.
		if(_isDataDriven && _dataHeaders == null && !timeList.isEmpty()){
			// Runs only for data-driven finders that have no headers yet and have at least one
			// time. The result is stored back on the finder, so the next initialize copies it and
			// validate keeps matching. On failure it logs, and descriptors are built with null
			// headers.
			try{
				_dataHeaders = getDataHdrs((Date)timeList.get(0));
				((MdvTemporalDataDescFinderServerImpl)getFinder()).setDataHdrs(_dataHeaders);
			}catch(Exception e){
				_log.warning("Could not get data headers for MDV dataset: " + _url +
					"  Native vertical coordinate system unknown and DataDrivenProperties may fail.");
			}
		}
		/*
		 *  For each accessible valid time, construct an MdvDataDesc with the
		 * list of field names, valid time, and for size reference, add the header message.
		 */

		for(int i = 0; i < timeList.size(); i++ ) {
			// Each time produces one descriptor, or one per forecast time in the two forecast
			// modes.
			Date thisTime = (Date) timeList.get(i);

			// Valid-time mode: one descriptor per valid time, with no generation time.
			if(_finderMode == MdvTemporalDataDescFinderServerImpl.VALID_TIMERANGE_MODE) {
				DataDesc mdvDesc =
					makeAndFormatDesc(
						thisTime, null, _mdvFieldNames, _dataHeaders,
						finder.getNameFormatter(), _url);
				dataSets.add(mdvDesc);

			} else if(_finderMode == MdvTemporalDataDescFinderServerImpl.VALID_MULTIPLE_GENTIMES_IN_TIMERANGE_MODE) {
				// The generation list is parallel to the valid list by index. A missing entry or
				// an entry of 0 ms leaves the generation time null; for example, with i = 2 and a
				// generation list of size 2, thisGenTime stays null.
				Date thisGenTime = null;
				if(genTimeList.size() > i && ((Date) genTimeList.get(i)).getTime() != 0)
					thisGenTime = (Date) genTimeList.get(i);
				DataDesc mdvDesc =
					makeAndFormatDesc(
						thisTime, thisGenTime, _mdvFieldNames, _dataHeaders,
						finder.getNameFormatter(), _url);
				dataSets.add(mdvDesc);

			} else if(_finderMode == MdvTemporalDataDescFinderServerImpl.FORECASTS_FOR_GENTIMES_IN_TIMERANGE_MODE) {
				/*
				 * Get all forecast files associated with this generation
				 * time.
				 */
				List forecastTimes =
					getTimeList(
						TimeListOptionsPart.TIME_LIST_LEAD_MODE, _timeRange, thisTime);
				// Here thisTime is a generation time; each one costs a separate lead-mode server
				// request, and every forecast time it returns becomes a descriptor.
				Iterator forecastTimeIter = forecastTimes.iterator();
				while(forecastTimeIter.hasNext()) {

					Date thisFcstDate = (Date) forecastTimeIter.next();
					Integer leadSecs = new Integer((int)((thisFcstDate.getTime() -
						thisTime.getTime()) / 1000));
					DataDesc forecastDesc =
						makeAndFormatDesc(
							thisTime, thisFcstDate, _mdvFieldNames, _dataHeaders,
							finder.getNameFormatter(), _url);
					dataSets.add(forecastDesc);
				}
			} else if(_finderMode == MdvTemporalDataDescFinderServerImpl.FORECASTS_TIMERANGE_MODE) {

				/*
				 * Get all forecast files associated with this generation
				 * time and valid time within the given time range.
				 */
				List forecastTimes =
					getTimeList(TimeListOptionsPart.TIME_LIST_LEAD_MODE, _timeRange, thisTime);
				Iterator forecastTimeIter = forecastTimes.iterator();
				while(forecastTimeIter.hasNext()) {
					Date thisFcstDate = (Date) forecastTimeIter.next();
					Integer leadSecs = new Integer((int)((thisFcstDate.getTime() - thisTime.getTime()) / 1000));
					// Only forecast times inside the snapshot range are kept, because the
					// generation times were found using the buffered range.
					if(_timeRange.contains(thisFcstDate)) {

						DataDesc forecastDesc =
							makeAndFormatDesc(
								thisTime, thisFcstDate, _mdvFieldNames, _dataHeaders,
								finder.getNameFormatter(), _url);
						dataSets.add(forecastDesc);
					}
				}
			} else if(_finderMode == MdvTemporalDataDescFinderServerImpl.GENTIMES_IN_TIMERANGE_MODE) {

				// The generation time is a new Date object with the same instant as the valid
				// time, so the descriptor holds its own Date rather than the list's entry.
				DataDesc desc =
					makeAndFormatDesc(
						thisTime, new Date(thisTime.getTime()), _mdvFieldNames, _dataHeaders,
						finder.getNameFormatter(), _url);
				dataSets.add(desc);
			} else if(_finderMode == MdvTemporalDataDescFinderServerImpl.VALID_TIMES_FOR_A_GENTIME_MODE) {

				// Uses the finder's generation time read above for every valid time.
				Integer leadSecs = new Integer((int)((thisTime.getTime() - genTime.getTime()) / 1000));
				DataDesc desc =
					makeAndFormatDesc(
						thisTime, genTime, _mdvFieldNames, _dataHeaders,
						finder.getNameFormatter(), _url);
				dataSets.add(desc);
			}
		}
		return dataSets;
	}

	/**
	 * Returns the server reply, or null on any failure. A null genTime is replaced by the current
	 * date of the finder's JAM time manager. A reply with a nonzero error code is also turned into
	 * a null result.
	 */
	private CompileTimeListReplyMsg getTimeListReply(
		int mdvTimeListMode, JadeTimeRange range, Date genTime) {

		MdvTemporalDataDescFinderServerImpl finder = (MdvTemporalDataDescFinderServerImpl)getFinder();

		if (genTime == null) {
			genTime =  JAMLocator.getJAMLocator().getJAM(getFinder().getJAMId()).getTimeManager().getDate();
		}
		CompileTimeListRequestMsg req = null;
		req = new CompileTimeListRequestMsg(
			_url.toString(), mdvTimeListMode, range.getStartTime(), range.getEndTime(), genTime);

		/*
		 *  Request the time list from the server.
		 */
		CSerializableInputStream inStream = null;
		CompileTimeListReplyMsg reply = null;
		try {
		    MdvCommunicator comm = new MdvCommunicator();

		    DsServerMsg msg = null;

		    // Configured timeouts are passed only when both the read and the connect timeout are
		    // configured; otherwise the request uses the communicator's default call.
		    if (finder.hasAConfiguredReadTimeout() && finder.hasAConfiguredConnectTimeout() )
				msg = comm.requestData(this._url, req,
					finder.getReadTimeout(), finder.getConnectTimeout(), false);
			else
				msg = comm.requestData(this._url, req, false);

		    reply = new CompileTimeListReplyMsg(msg);
			// A nonzero error code is thrown as an exception, so it goes through the same catch
			// path as connection failures.
			if (reply.getError() != 0) {
			    reply.print(System.out);
			    throw new Exception("Server reply had an error in MdvTemporalDataDescFinderServerImpl.getTimeList(): "
					+ "DataReplyMsg error number: " + reply.getError());
			}
		} catch(Throwable t) {
			// Catching Throwable means any failure yields null and sets the server-reply error
			// status on the finder.
			reply = null;
			MdvStatusUtil.setServerReplyErrorStatus(
				finder.getJAMId(), finder.getStatus(), "");
			_log.log(RapLogLevel.DVLPR_WARNING, "The MdvTemporalDataDescFinderServerImpl whose id = "
				+ finder.getId() + " could not connect to serverUrl = " + this._url);
			LoggerUtils.logStackTrace(_log,t);
		} finally {
			if( null != inStream ) {
				try {
					inStream.close();
				}
				catch (IOException ioe) {
					_log.log(RapLogLevel.METHOD_BOUNDARY, "Failed to close inStream: " + ioe);
				}
			}
		}

		return reply;
	}

	/**
	 * Returns the reply's valid times as Dates, or an empty list when the request failed; either
	 * way the finder's status has been set or cleared.
	 */
	private List getTimeList(
		int mdvTimeListMode, JadeTimeRange range, Date genTime) {

		MdvTemporalDataDescFinderServerImpl finder = (MdvTemporalDataDescFinderServerImpl)getFinder();
		CompileTimeListReplyMsg reply =
			getTimeListReply(mdvTimeListMode, range, genTime);

		if (reply == null) {
			return new ArrayList();
		}

		List dates = new LinkedList();

		if(range == null)
			return dates;

		Vector timeList = new Vector();
		try {
			timeList = reply.getValidTimeList();

			for(Enumeration elems = timeList.elements(); elems.hasMoreElements(); ) {

				Date thisTime = (Date) elems.nextElement();
				dates.add(thisTime);
			}
			// An empty list sets the no-data status; a non-empty list clears any existing status.
			if(dates.size() == 0) {
				MdvStatusUtil.setNoDataFoundStatus(
					finder.getJAMId(), finder.getStatus(), "");
			} else
				if(finder.getStatus() != null)
					finder.getStatus().clear();
			return dates;
		} catch(Throwable t) {
			// A failure while reading the list sets the server-reply error status and logs the
			// stack trace.
			MdvStatusUtil.setServerReplyErrorStatus(
				finder.getJAMId(), finder.getStatus(), "");
			_log.log(RapLogLevel.DVLPR_WARNING, "The MdvTemporalDataDescFinderServerImpl whose id = "
				+ finder.getId() + " could not connect to serverUrl = " + this._url);
			LoggerUtils.logStackTrace(_log,t);
		}
		return timeList;
	}


	/*
	 * Returns the MDV headers for a single valid time, or null if they could not be read.
	 */
	private ReadAllHdrsReplyMsg getDataHdrs(Date time) {
		// A time of 0 ms returns null without contacting the server.
		if(time.getTime() == 0)
			return null;

		MdvTemporalDataDescFinderServerImpl finder = (MdvTemporalDataDescFinderServerImpl)getFinder();

		ReadAllHdrsRequestMsg req = null;
		// Asks for the headers of the file closest to the given time.
		req = new ReadAllHdrsRequestMsg(
			this._url.toString(),
			FileSearchPart.READ_CLOSEST_MODE, 3600,
			time, 0);

		/*
		 *  Get the MDV headers.
		 */
		CSerializableInputStream inStream = null;
		ReadAllHdrsReplyMsg reply = null;
		try {
 		    MdvCommunicator comm = new MdvCommunicator();

		    DsServerMsg msg = null;

		    if (finder.hasAConfiguredReadTimeout() && finder.hasAConfiguredConnectTimeout() )
				msg = comm.requestData(this._url, req,
					finder.getReadTimeout(), finder.getConnectTimeout(), false);
			else
				msg = comm.requestData(this._url, req, false);

		    reply = new ReadAllHdrsReplyMsg(msg);
			if (reply.getError() != 0) {
			    reply.print(System.out);
			    throw new Exception("Server reply had an error in MdvTemporalDataDescFinderServerImpl.getTimeList(): "
					+ "DataReplyMsg error number: " + reply.getError());
			}
		} catch(Throwable t) {
			// Unlike the time-list requests, a failure here sets no finder status; it only logs
			// and returns null.
			_log.log(RapLogLevel.DVLPR_WARNING, "Failed to retrieve MDV headers for finder: "
				+ finder.getId() + " because could not connect to serverUrl = " + this._url);
			return null;
		} finally {
			if( null != inStream ) {
				try {
					inStream.close();
				}
				catch (IOException ioe) {
					_log.log(RapLogLevel.METHOD_BOUNDARY, "Failed to close inStream: " + ioe);
				}
			}
		}
		return reply;

	}


	/**
	 * Convenience method to check the validity of attributes.
	 * @return <code>true</code> if the attributes are valid otherwise
	 * <code>false</code>.
	 */
	protected boolean isFinderAttributesValid() {

		// The generation time is required only in the valid-times-for-a-generation-time mode; in
		// other modes only the URL and field names must be non-null.
		boolean genTimeValid = true;

		MdvTemporalDataDescFinderServerImpl finder = (MdvTemporalDataDescFinderServerImpl)getFinder();
		if(_finderMode == MdvTemporalDataDescFinderServerImpl.VALID_TIMES_FOR_A_GENTIME_MODE) {
			genTimeValid = finder.getGenTime() != null;
		}

		return (
			_url != null &&
			_mdvFieldNames != null &&
			genTimeValid);
	}

	/**
	 * Builds a temporal descriptor that carries the finder's URL-log-info flag. The formatter is
	 * optional and, when present, formats the descriptor's name before it is returned.
	 */
	protected DataDesc makeAndFormatDesc(
		Date validTime, Date genTime, String[] mdvFieldNames,
		ReadAllHdrsReplyMsg dataHdrs,
		DescNameFormatter formatter, DsUrl url) {
		MdvTemporalDataDescFinderServerImpl finder = (MdvTemporalDataDescFinderServerImpl)getFinder();

		MdvDataDesc desc =
			new MdvTemporalDataDescImpl(
				validTime, genTime, mdvFieldNames, dataHdrs, url, finder.isUsingUrlLogInfo());
		if(formatter != null)
			formatter.formatDescName(desc);
		return desc;
	}
}
