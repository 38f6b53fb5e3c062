package edu.lorvalix.rap.util.geo;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

public class LonLatAreaPathProximityFilter
{
	private static final Logger _log = Logger.getLogger(LonLatAreaPathProximityFilter.class.getName());
	private LonLatPath _path;

	public LonLatAreaPathProximityFilter()
	{
	}

	public LonLatAreaPathProximityFilter(LonLatPath path)
	{
		if (path == null)
		{
			throw new NullPointerException();
		}

		_path = path;
	}

	public LonLatPath getPath()
	{
		return _path;
	}

	public void setPath(LonLatPath path)
	{
		_path = path;
	}

	/**
	 * This will give you the areas that intersect any of the segment polygons
	 * of this filter's path.
	 * 
	 * @param locations
	 *            Areas that may be filtered, depending on their proximity to
	 *            the path
	 * @return list of areas that are a subset of the passed in list.
	 */
	public Object filter(List<LonLatArea> locations)
	{
		long start = System.currentTimeMillis();
		int origNumAreas = locations.size();
		List<LonLatArea> areas = filterByPolygonForEachSegment(locations);

		_log.finest("LonLatAreaPathProximityFilter: filterData: took " + (System.currentTimeMillis() - start) + " ms to filter " + origNumAreas + " LonLatAreas" + " down to " + areas.size());
		return areas;
	}

	protected List<LonLatArea> filterByPolygonForEachSegment(List<LonLatArea> areas)
	{
		// _path must be set first. The no-argument constructor leaves it null, and setPath accepts
		// null.
		LonLatArea[] pathPolygons = _path.getAreas();
		List<LonLatArea> areasIntersectingPath = new ArrayList<LonLatArea>();

		for (LonLatArea curArea : areas)
		{
			for (LonLatArea pathSegmentPolygon : pathPolygons)
			{
				if (pathSegmentPolygon.intersects(curArea))
				{
					areasIntersectingPath.add(curArea);
					// Stop at the first matching segment, so each input area appears at most once.
					// Input order is kept.
					break;
				}
			}
		}

		return areasIntersectingPath;
	}
}
