/*
 * Wraps one RangeRingsInfo as the value object for a data description. getValues returns that info
 * as Object, and the range-rings layer casts it back to RangeRingsInfo to compare origins.
 */
package edu.lorvalix.rap.jade.extensions.rangerings.model;

import edu.lorvalix.rap.jade.model.dataaccess.DataDesc;
import edu.lorvalix.rap.jade.model.dataaccess.ValueObjectImpl;
import edu.lorvalix.rap.util.log.RapLogLevel;

import java.awt.geom.Point2D;
import java.util.logging.Logger;

public class RangeRingsVO extends ValueObjectImpl {

    private static final Logger _log = Logger.getLogger(RangeRingsVO.class.getName());
    private RangeRingsInfo _rangeRingsInfo;
    
    /**
     * Ctor. Falls back to a default info when none is given.
     */
    public RangeRingsVO(DataDesc desc, RangeRingsInfo range_rings_info) {
        super(desc);
        // A null info is logged as a developer warning and replaced by a default info centred at
        // (0, 0). Since setValues also rejects null, the held info is never null.
        if (range_rings_info == null) {
	    _log.log(RapLogLevel.DVLPR_WARNING, 
		     "Called RangeRingsVO() with " +
		     "a null info structure. Using defaults.");
	    _rangeRingsInfo = new RangeRingsInfo();
        }
        else {
            _rangeRingsInfo = range_rings_info;
        }
    }

    public Object getValues() {
	return _rangeRingsInfo;
    }

    /**
     * Null is ignored, so the current info is kept.
     */
    public void setValues(RangeRingsInfo info) {
	if (info != null) {
	    _rangeRingsInfo = info;
	}
    }

    public String toString() {
	Point2D.Double origin = _rangeRingsInfo.getOrigin();
	// Like RangeRingsInfo, prints y before x.
	return "RangeRingsVO centered at " + origin.y + ", " + origin.x + ".";
    }
}
