/*
 * Collects discontinuous lon/lat points in insertion order. Points marked end-of-segment break the
 * line, and the renderer draws the returned list as separate segments.
 */
package edu.lorvalix.rap.jade.extensions.ciddmap.model;

import edu.lorvalix.rap.util.geo.DiscontLonLatPoint;

import java.util.ArrayList;
import java.util.List;

public class Polyline
{
	private List<DiscontLonLatPoint> _points = new ArrayList<DiscontLonLatPoint>();
	public void addPoint( DiscontLonLatPoint point )
	{
		_points.add( point );
	}
	public List<DiscontLonLatPoint> getPoints() { return _points; }
}
