package edu.lorvalix.rap.jade.model.dataaccess;

import edu.lorvalix.rap.jade.util.JadeTimeRange;
import edu.lorvalix.rap.util.misc.EqualsUtil;

import java.util.logging.Logger;

/**
 * A Default implementation of a temporal url data desc finder helper for use with threaded Finders
 */
public class TemporalUrlDataDescFinderImplHelper extends TemporalDataDescFinderImplHelper
{
	// Logging
	private final static Logger _log = 
		Logger.getLogger( 
			TemporalUrlDataDescFinderImplHelper.class.getName());

	/**
	 * Snapshot of the finder's server URL, taken in initialize; null until then.
	 */
	private String _serverUrlString = null; 
	

	/**
	 * @param finder the finder to wrap with this helper.
	 */ 
	public TemporalUrlDataDescFinderImplHelper(TemporalUrlDataDescFinderImpl finder) { super(finder); }


	/** use super's work and also get to our ivars. */
	@Override
	public void initialize()
	{
		// let super do her job
		super.initialize();

		// call-back to the correct type of TemporalUrlDataDescFinderImpl so
		// we can fetch the data we need
		TemporalUrlDataDescFinderImpl finder = (TemporalUrlDataDescFinderImpl)getFinder();

		// Captured once, so every desc this helper makes uses the same URL even if the finder's
		// URL changes meanwhile.
		_serverUrlString = finder.getServerUrl();
	}


	/** Calls super, then verifies the serverUrl is the same */
	@Override
	public boolean validate()
	{
		if ( ! super.validate() ) { return false; }

		// call-back to the correct type of TemporalUrlDataDescFinderImpl so
		// we can see if the serverUrl is the same we started with.
		TemporalUrlDataDescFinderImpl finder = (TemporalUrlDataDescFinderImpl)getFinder();

		// False when the finder's URL has changed since initialize.
		return EqualsUtil.nullEquals(_serverUrlString, finder.getServerUrl() );
	}


	/** make sure the returned data desc has the initialized serverUrl*/ 
	@Override
	protected TemporalDataDesc makeDataDesc(JadeTimeRange timeRange)
	{ 
		// Uses the snapshot, not the finder's current URL.
		return new TemporalUrlDataDesc(timeRange, _serverUrlString); 
	}
}
