/*
 * Snapshots the finder's server URL at initialize, compares that snapshot with the finder's
 * current URL during validation, and stamps it onto each TemporalUrlDataDesc it builds. The finder
 * must be a NowTemporalUrlDataDescFinderImpl, as the constructor requires.
 */
package edu.lorvalix.rap.jade.model.dataaccess;

import edu.lorvalix.rap.jade.util.JadeTimeRange;
import edu.lorvalix.rap.util.misc.EqualsUtil;

/**
 *  NowTemporalUrlDataDescFinderHelper is a NowDataDescFinderHelper that
 *  takes the finder's server URL into account when validating and uses it
 *  to build TemporalUrlDataDescs.
 */
public class NowTemporalUrlDataDescFinderHelper
    extends NowDataDescFinderHelper {
    private String _serverUrlString;

    public NowTemporalUrlDataDescFinderHelper(NowTemporalUrlDataDescFinderImpl finder) {
        super(finder);
    }

    public void initialize() {
        super.initialize();
        NowTemporalUrlDataDescFinderImpl finder = (NowTemporalUrlDataDescFinderImpl)
            getFinder();
        // Later URL changes on the finder do not touch this snapshot, which is what lets validate
        // spot them.
        _serverUrlString = finder.getServerUrl();
    }

    public boolean validate() {
        if (!super.validate()) {
            return false;
        }
        NowTemporalUrlDataDescFinderImpl finder = (NowTemporalUrlDataDescFinderImpl)
            getFinder();
        // Once the finder's URL differs from the snapshot taken at initialize, the helper reports
        // itself invalid.
        return EqualsUtil.nullEquals(_serverUrlString, finder.getServerUrl());
    }

    protected DataDesc makeValueObject(JadeTimeRange timeRange) {
        return new TemporalUrlDataDesc(timeRange, _serverUrlString);
    }
}
