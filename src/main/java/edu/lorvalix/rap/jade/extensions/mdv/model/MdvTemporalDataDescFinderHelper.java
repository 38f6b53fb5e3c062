/*
 * Keeps a cloned snapshot of the finder's time range for helper subclasses. initialize takes the
 * clone after the base initialize runs. validate returns false once the finder's current range no
 * longer equals the snapshot, which marks the helper's results as stale.
 */
package edu.lorvalix.rap.jade.extensions.mdv.model;

import edu.lorvalix.rap.jade.model.dataaccess.DataDescFinderHelper;
import edu.lorvalix.rap.jade.util.JadeTimeRange;
import edu.lorvalix.rap.util.misc.EqualsUtil;

import java.util.logging.Logger;

public abstract class MdvTemporalDataDescFinderHelper extends DataDescFinderHelper {

	private static final Logger _log = Logger.getLogger(MdvTemporalDataDescFinderHelper.class.getName());

	protected JadeTimeRange _timeRange;

	public MdvTemporalDataDescFinderHelper( MdvTemporalDataDescFinder finder ) {
		super( finder );
	}

	public void initialize() {
		super.initialize();
		MdvTemporalDataDescFinder finder = (MdvTemporalDataDescFinder)getFinder();
		// A clone is taken so that subclass queries run on the range as it was at initialize.
		_timeRange = (JadeTimeRange)finder.getTimeRange().clone();
	}

	public boolean validate() {
		if(!super.validate())
			return false;
		MdvTemporalDataDescFinder finder = (MdvTemporalDataDescFinder)getFinder();

		return EqualsUtil.nullEquals(_timeRange, finder.getTimeRange());
	}
}
