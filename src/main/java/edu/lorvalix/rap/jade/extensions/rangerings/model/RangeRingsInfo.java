/*
 * Holds the centre point of a set of range rings as a mutable Point2D, defaulting to (0, 0).
 */
package edu.lorvalix.rap.jade.extensions.rangerings.model;

import java.awt.geom.Point2D;
import java.util.logging.Logger;

public class RangeRingsInfo {

    private static final Logger _log = Logger.getLogger(RangeRingsInfo.class.getName());
    private Point2D.Double _origin;

    /**
     * Default Ctor.
     */
    public RangeRingsInfo() {
	_origin = new Point2D.Double();
	_origin.x = 0.0;
	_origin.y = 0.0;
    }

    /**
     * Ctor with the given origin.
     */
    public RangeRingsInfo(Point2D.Double origin) {
	_origin = origin;
    }

    public void setOrigin(Point2D.Double origin) {
	_origin = origin;
    }

    public Point2D.Double getOrigin() {
	return _origin;
    }

    public String toString() {
	// Prints y before x. For example, x 10 and y 20 give "RangeRingsInfo centered at 20.0, 10.0."
	return "RangeRingsInfo centered at " + _origin.y + ", " + _origin.x + ".";
    }
}
