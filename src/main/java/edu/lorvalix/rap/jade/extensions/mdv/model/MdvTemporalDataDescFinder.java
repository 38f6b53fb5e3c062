/*
 * An abstract MDV finder that holds the time range searched for data and the server read and
 * connect timeouts. resolveXMLObjectRefs sets these from XML, and toXML writes the time range and
 * padding back. setTimeRange widens a new range by the padding and revalidates the descriptors;
 * helpers read the range and the timeouts from here. The padding is a static field, so a value
 * read from any element applies to every finder.
 */
package edu.lorvalix.rap.jade.extensions.mdv.model;

import edu.lorvalix.rap.jade.appcore.InvalidXMLException;
import edu.lorvalix.rap.jade.appcore.JAMLocator;
import edu.lorvalix.rap.jade.appcore.JadeXMLUtils;
import edu.lorvalix.rap.jade.appcore.ReferencedObjectUtils;
import edu.lorvalix.rap.jade.model.dataaccess.DataDescFinderHelperIF;
import edu.lorvalix.rap.jade.model.dataaccess.ServerDataDescFinder;
import edu.lorvalix.rap.jade.model.dataaccess.TemporalDataDescFinder;
import edu.lorvalix.rap.jade.util.JadeTimeRange;
import edu.lorvalix.rap.util.transfer.CopySettings;

import java.util.Date;
import java.util.Map;

import org.jdom.Element;

public abstract class MdvTemporalDataDescFinder extends MdvDataDescFinderImpl
	implements TemporalDataDescFinder, ServerDataDescFinder {

	/**
	 * Attribute names shared by resolveXMLObjectRefs and toXML; the timeout attributes are in
	 * milliseconds.
	 */
	public static final String TIMERANGE_ID_ATTRIBUTE = "timeRangeId";
	public static final String READ_TIMEOUT_ATTRIBUTE = "readTimeoutMs";
	public static final String CONNECT_TIMEOUT_ATTRIBUTE = "connectTimeoutMs";
	/**
	 * Given in whole seconds in XML but stored in milliseconds.
	 */
	public static final String TIME_RANGE_PADDING_ATTRIBUTE = "timeRangePaddingSeconds";

	/** Default seconds before now. */
	private static long DEFAULT_SECONDS_BEFORE_NOW = 3600;

	/** Default seconds after now. */
	private static long DEFAULT_SECONDS_AFTER_NOW = 3600;

	/** Padding in milliseconds added to both ends of the time range. */
	private static long TIME_RANGE_PADDING = 0;

	/** time range in which to check for new valid times. */
	private JadeTimeRange _timeRange = makeDefaultTimeRange();
	private int _readTimeoutMs = 30000; // default is 30 seconds
	private int _connectTimeoutMs = 30000; // default is 30 seconds
	/**
	 * These flags, not the timeout values, decide whether helpers pass timeouts on, and both must
	 * be true before either is used.
	 */
	private boolean _hasAConfiguredReadTimeout = false; // true once a read timeout is configured
	private boolean _hasAConfiguredConnectTimeout = false; // true once a connect timeout is configured


	/**
	 * Loading is ignored on this finder while the copy is made and then reverted. The copy gets a
	 * clone of the range set directly, bypassing setTimeRange, so padding is not applied a second
	 * time; the copy then revalidates its descriptors.
	 */
	public Object copy(CopySettings settings) throws Exception {

		MdvTemporalDataDescFinder copy = (MdvTemporalDataDescFinder)super.copy(settings);

		setIgnoreLoad(true);
		copy._timeRange = (JadeTimeRange)getTimeRange().clone();
		copy.revalidateAvailDataDescs();
		revertLoadingState();
		return copy;
	}

	public abstract DataDescFinderHelperIF getFinderHelper();

	public JadeTimeRange getTimeRange(){
		return _timeRange;
	}

	public void resolveXMLObjectRefs(Element element, Map bucket) throws Exception {
		super.resolveXMLObjectRefs(element, bucket);
		// Loading stays ignored while the attributes are applied and is reverted at the end.
		setIgnoreLoad(true);
		JadeTimeRange timeRange =
			(JadeTimeRange) ReferencedObjectUtils.resolveReferencedObject(element, TIMERANGE_ID_ATTRIBUTE, bucket);
		// The time range reference is required; without it the element is rejected.
		if(null == timeRange){
			throw new InvalidXMLException("No TimeRange available for MdvTemporalDataDescFinder " + getId());
		}
		// Padding is applied here using the value already in effect; this element's padding
		// attribute is read further down and so affects only later setTimeRange calls.
		setTimeRange(timeRange);

		String readTimeoutStr = element.getAttributeValue( MdvTemporalDataDescFinder.READ_TIMEOUT_ATTRIBUTE);
		String connectTimeoutStr = element.getAttributeValue( MdvTemporalDataDescFinder.CONNECT_TIMEOUT_ATTRIBUTE );

		// A read timeout requires a connect timeout. setReadTimeout runs before that check, so the
		// value is set even when the element is then rejected. A missing partner is rethrown
		// unchanged, while a bad number such as "abc" is wrapped in an InvalidXMLException.
		if( readTimeoutStr != null ) {

			try {
				int readTimeoutMs = java.lang.Integer.parseInt( readTimeoutStr );
				this.setReadTimeout( readTimeoutMs );

				if( connectTimeoutStr == null ) {
					throw new InvalidXMLException( "The read timeout attribute was set, " +
						"which requires that the connect timeout attribute is also set: " + this.getId() );
				}
			}
			catch( InvalidXMLException ixx ) {
				throw ixx; // pass this exception along
			}
			catch( Throwable t ) {
				throw new InvalidXMLException( "Read timeout value must be an integer number " +
					"of milliseconds.  Value set was: " + readTimeoutStr + " " + this.getId(), t );
			}
		}

		// Mirrors the read-timeout check: a connect timeout requires a read timeout.
		if( connectTimeoutStr != null ) {

			try {
				int connectTimeoutMs = java.lang.Integer.parseInt( connectTimeoutStr );
				this.setConnectTimeout( connectTimeoutMs );

				if( readTimeoutStr == null ) {
					throw new InvalidXMLException( "The connect timeout attribute was set, " +
						"which requires that the read timeout attribute is also set: " + this.getId() );
				}
			}
			catch( InvalidXMLException ixx ) {
				throw ixx; // pass this exception along
			}
			catch( Throwable t ) {
				throw new InvalidXMLException( "Connect timeout value must be an integer number " +
					"of milliseconds.  Value set was: " + connectTimeoutStr + " " + this.getId(), t );
			}
		}

		// Seconds become milliseconds; for example, "300" becomes 300000 ms on each end. Because
		// the field is static, this changes the padding for every finder.
		String timeRangePaddingString = element.getAttributeValue( MdvTemporalDataDescFinder.TIME_RANGE_PADDING_ATTRIBUTE);
		if( timeRangePaddingString != null )
			MdvTemporalDataDescFinder.TIME_RANGE_PADDING = java.lang.Integer.parseInt(timeRangePaddingString) * 1000;

		revertLoadingState();
	}


	/**
	 * Returns null when the superclass produced no element. The padding is written only when
	 * nonzero, converted back to seconds, so every finder's element carries the shared static
	 * value.
	 */
	public Element toXML(Map bucket) {
		Element element = super.toXML(bucket);
		if(null == element){
			return null;
		}
		element = JadeXMLUtils.setAttributeOrContent(
			element, getTimeRange(), TIMERANGE_ID_ATTRIBUTE, getJAMId());

		if( MdvTemporalDataDescFinder.TIME_RANGE_PADDING != 0 ) {
			element.setAttribute( MdvTemporalDataDescFinder.TIME_RANGE_PADDING_ATTRIBUTE,
				String.valueOf( MdvTemporalDataDescFinder.TIME_RANGE_PADDING / 1000 ) );
		}
		return element;
	}

	/**
	 * Null is rejected. With nonzero padding a new range is built and the caller's range is left
	 * unchanged; for example, 300 s of padding turns 12:00–13:00 into 11:55–13:05. Storing the
	 * range triggers revalidation.
	 */
	public void setTimeRange(JadeTimeRange timeRange){
		if(timeRange == null){
			throw new NullPointerException("Cannot pass null to in MdvDataDescFinderServerImpl.setTimeRange()");
		}
		if( MdvTemporalDataDescFinder.TIME_RANGE_PADDING != 0 ) {
			timeRange = new JadeTimeRange(
				new Date(timeRange.getStartTime().getTime() - MdvTemporalDataDescFinder.TIME_RANGE_PADDING),
				new Date(timeRange.getEndTime().getTime() + MdvTemporalDataDescFinder.TIME_RANGE_PADDING));
		}
		_timeRange = timeRange;
		revalidateAvailDataDescs();
	}

	/**
	 * Default range is from one hour before to one hour after the current time of the JAM found
	 * with a null id.
	 */
	private static JadeTimeRange makeDefaultTimeRange() {
		Date now = JAMLocator.getJAMLocator().getJAM(null).getTimeManager().getDate();
		return new JadeTimeRange(
			new Date(now.getTime() - (DEFAULT_SECONDS_BEFORE_NOW * 1000)),
			new Date(now.getTime() + (DEFAULT_SECONDS_AFTER_NOW * 1000)));
	}

	/**
	 * Setting a value also marks it as configured.
	 */
	public void setReadTimeout( int readTimeoutMs ) {
		this._readTimeoutMs = readTimeoutMs;
		this._hasAConfiguredReadTimeout = true;
	}

	public void setConnectTimeout( int connectTimeoutMs ) {
		this._connectTimeoutMs = connectTimeoutMs;
		this._hasAConfiguredConnectTimeout = true;
	}

	/**
	 * Clears only the flags; the stored values remain and are used again once both timeouts are
	 * set again.
	 */
	public void useDefaultTimeouts() {
		this._hasAConfiguredReadTimeout = false;
		this._hasAConfiguredConnectTimeout = false;
	}

	public int getReadTimeout( ) {
		return this._readTimeoutMs;
	}

	public int getConnectTimeout() {
		return this._connectTimeoutMs;
	}

	public boolean hasAConfiguredReadTimeout() {
		return this._hasAConfiguredReadTimeout;
	}

	public boolean hasAConfiguredConnectTimeout() {
		return this._hasAConfiguredConnectTimeout;
	}


}
