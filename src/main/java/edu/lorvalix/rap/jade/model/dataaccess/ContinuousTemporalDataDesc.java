/*
 * A temporal data desc that also exposes a settable min/max time range.
 */
package edu.lorvalix.rap.jade.model.dataaccess;

import edu.lorvalix.rap.jade.util.JadeTimeRange;

public interface ContinuousTemporalDataDesc extends TemporalDataDesc {
    public JadeTimeRange getMinMaxTimeRange();
    public void setMinMaxTimeRange(JadeTimeRange minMaxTimeRange);
}
