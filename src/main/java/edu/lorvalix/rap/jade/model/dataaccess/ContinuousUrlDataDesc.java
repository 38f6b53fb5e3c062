/*
 * A URL-based temporal data desc whose min/max time range must contain its current time range.
 * Both setters enforce this and throw IllegalArgumentException otherwise, so order matters when
 * both change: widen min/max before moving the current range outside it, and narrow the current
 * range before shrinking min/max. For example, with min/max 0–10 and current 2–4, setting current
 * to 8–12 fails until min/max covers it.
 */
package edu.lorvalix.rap.jade.model.dataaccess;

import edu.lorvalix.rap.jade.util.JadeTimeRange;
import edu.lorvalix.rap.util.misc.EqualsUtil;

import java.util.logging.Logger;

public class ContinuousUrlDataDesc
    extends TemporalUrlDataDesc implements ContinuousTemporalDataDesc {
    
    private static final Logger _log =
        Logger.getLogger(ContinuousUrlDataDesc.class.getName());
    
    private JadeTimeRange _minMaxTimeRange;
    public ContinuousUrlDataDesc() {
        super();
    }
    
    public ContinuousUrlDataDesc(ContinuousUrlDataDesc desc) {
        // Both ranges are cloned; the id gets ".copy" appended, so "a" becomes "a.copy", and the
        // source's clone count goes up by one.
        this((JadeTimeRange)desc.getMinMaxTimeRange().clone(),
            (JadeTimeRange)desc.getTimeRange().clone(),
            desc.getUrlString());
        setId(desc.getId()+".copy");
        desc._cloneCount++;
    }
    
    public ContinuousUrlDataDesc(JadeTimeRange minMaxTimeRange,
        JadeTimeRange currentTimeRange,
        String url) {
        super(currentTimeRange,url);
        // The superclass sets the current range first, so this containment check throws if the
        // given min/max does not contain it.
        setMinMaxTimeRange(minMaxTimeRange);
    }
    
    public void setTimeRange(JadeTimeRange timeRange) {
        //the super constructor calls this before min/max is set, so
        //min/max may still be null here
        if (getMinMaxTimeRange() != null && ! getMinMaxTimeRange().contains(timeRange)) {
            throw new IllegalArgumentException(
                "Min/max time range must contain the current time range");
        }
        super.setTimeRange(timeRange);
    }
    
    public JadeTimeRange getMinMaxTimeRange() {
        return _minMaxTimeRange;
    }
    
    public void setMinMaxTimeRange(JadeTimeRange minMaxTimeRange) {
        if ( ! minMaxTimeRange.contains(getTimeRange())) {
            _log.warning("Min/max="+minMaxTimeRange+", current="+getTimeRange());
            throw new IllegalArgumentException(
                "Min/max time range must contain the current time range");
        }
        _minMaxTimeRange = minMaxTimeRange;
    }
    
    public Object clone() {
        return new ContinuousUrlDataDesc(this);
    }
    
    public boolean equals(Object o) {
        // Equal only if the superclass fields match and the min/max ranges are equal, compared
        // null-safely.
        if (o instanceof ContinuousUrlDataDesc && super.equals(o)) {
            ContinuousUrlDataDesc otherDesc = (ContinuousUrlDataDesc)o;
            return EqualsUtil.nullEquals(getMinMaxTimeRange(),
                otherDesc.getMinMaxTimeRange());
        }
        else {
            return false;
        }
    }
    
}
