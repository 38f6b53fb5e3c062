/*
 * Models a polygon of longitude/latitude vertices and answers geometric questions about it:
 * whether a point or another polygon lies inside it, whether two polygons' edges cross or overlap,
 * and which side a point lies near. setPoints is the single entry for vertex data; it stores a
 * closed copy of the vertices and derives the bounding box, bounds rectangle and centroid, which
 * the query methods then read. The four corner points are computed lazily by calcCorners on the
 * first corner getter call and cached until setPoints runs again.
 */
package edu.lorvalix.rap.util.geo;

import edu.lorvalix.rap.util.log.RapLogLevel;

import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Logger;

public class LonLatArea implements Cloneable, Serializable, GeoArea
{
	private static final Logger _log = Logger.getLogger(LonLatArea.class.getName());
	/**
	 * Edge codes returned by intersects(LonLatPoint, double); NO_EDGE means no edge lies within
	 * the radius.
	 */
	public static final int NO_EDGE = 0;
	public static final int N_EDGE = 1;
	public static final int E_EDGE = 2;
	public static final int S_EDGE = 3;
	public static final int W_EDGE = 4;
	public static final double VERTICAL_LINE_SLOPE = 99999.0;

	/**
	 * Vertex array; once it holds two or more points it is closed, so its last element repeats the
	 * first.
	 */
	private LonLatPoint[] _points;
	private Point2D.Double _min;
	private Point2D.Double _max;
	private GeoLocation _centroid;
	private Point2D.Double _NWcorner;
	private Point2D.Double _NEcorner;
	private Point2D.Double _SWcorner;
	private Point2D.Double _SEcorner;
	private Rectangle2D.Double _bounds;
	/**
	 * Guards calcCorners so the corner search runs once per vertex set; setPoints resets it.
	 */
	protected boolean _cornersCalculated = false;

	/**
	 * An empty area: no vertices, and null bounds, min, max and centroid.
	 */
	public LonLatArea()
	{
		setPoints(new Point2D.Double[0]);
	}

	public LonLatArea(int numPoints, Point2D.Double[] points)
	{
		setPoints(points);
	}

	/**
	 * Converts the LonLatPoint array to Point2D form and back through setPoints, so the stored
	 * array is rebuilt and closed rather than shared with the caller.
	 */
	public LonLatArea(int numPoints, LonLatPoint[] points)
	{
		this(numPoints, LonLatPoint.convert(points));
	}

	/**
	 * Shallow copy: the vertex array, min, max, bounds, centroid and corner points are the same
	 * objects as in area. Calling the corner getters here also runs calcCorners on area.
	 */
	protected LonLatArea(LonLatArea area)
	{
		_points = area.getLonLatPoints();
		_min = area.getMin();
		_max = area.getMax();
		_centroid = area.getCentroid();
		_bounds = area.getBounds();
		_NWcorner = area.getNWcorner();
		_NEcorner = area.getNEcorner();
		_SWcorner = area.getSWcorner();
		_SEcorner = area.getSEcorner();
		_cornersCalculated = area._cornersCalculated;
	}

	@Override
	public Object clone()
	{
		return new LonLatArea(this);
	}

	public boolean contains(GeoLocation point)
	{
		return contains(point.getLongitude(), point.getLatitude());
	}

	/*
	 * Ray-casting point-in-polygon test: counts how many polygon edges a ray
	 * going east from the point crosses.
	 */
	public boolean contains(float lon, float lat)
	{
		// Longitude is x and latitude is y. For the closed square
		// (0,0),(10,0),(10,10),(0,10),(0,0) and point (5,5), only the edge at x=10 crosses east of
		// the point, giving one crossing, so the point is inside.
		Point2D.Double[] points = getPointsArray();
		int n = points.length;
		int crossings = 0;
		int prev = n;
		Point2D.Double q = new Point2D.Double();
		q.x = lon;
		q.y = lat;

		for (int i = 0; i < n; i++)
		{
			// Pairs each vertex with the one before it, wrapping vertex 0 to the last one. The
			// closing duplicate yields a zero-length edge whose y test always fails.
			prev = (i + n - 1) % n;
			// The half-open test (one end strictly above, the other at or below) stops a ray
			// through a shared vertex from being counted twice, and it skips horizontal edges, so
			// the division below never divides by zero.
			if ((points[i].y > q.y && points[prev].y <= q.y) || (points[prev].y > q.y && points[i].y <= q.y))
			{
				// Longitude where the edge reaches the point's latitude, found by linear
				// interpolation between the two endpoints.
				double x = points[prev].x + (q.y - points[prev].y) * (points[i].x - points[prev].x) / (points[i].y - points[prev].y);
				if (x > q.x)
				{
					crossings++;
				}
			}
		}

		return (crossings % 2 == 1);
	}

	/**
	 * True only when every vertex of polyArea is inside this polygon by the ray test; an area with
	 * no vertices counts as contained.
	 */
	public boolean contains(LonLatArea polyArea)
	{
		boolean contains = false;
		int numPointsContained = 0;
		Point2D.Double[] polyPoints = polyArea.getPointsArray();
		LonLatPoint[] llPoints = LonLatPoint.convert(polyPoints);

		for (int i = 0; i < llPoints.length; i++)
		{
			if (contains(llPoints[i].getLongitude(), llPoints[i].getLatitude()))
			{
				numPointsContained++;
			}
		}

		if (numPointsContained == llPoints.length)
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	/*
	 * Returns the edge (N_EDGE, E_EDGE, S_EDGE, W_EDGE) the point lies near,
	 * or NO_EDGE. The radius is a fraction of the area's width.
	 */
	public int intersects(LonLatPoint point, double radius)
	{
		Point2D.Double[] points = getPointsArray();
		int n = points.length;
		int crossings = 0;
		int prev = n;
		Point2D.Double q = new Point2D.Double();

		// make sure radius is valid
		if ((radius > 1.0) || (radius < 0.0))
		{
			_log.log(RapLogLevel.DVLPR_WARNING, "LonLatArea.intersects() radius: " + radius + " must be between 0 and 1!");
			throw new RuntimeException("LonLatArea.intersects() radius must be between 0 and 1");
		}

		// The radius is a fraction of the box width: with a width of 10 and a radius of 0.1, each
		// edge is padded by 1 degree on every side.
		double rad = Math.abs(_max.x - _min.x) * radius;

		q.x = point.getLongitude();
		q.y = point.getLatitude();

		for (int i = 0; i < n; i++)
		{
			prev = (i + n - 1) % n;

			// True when the point falls inside the edge's padded bounding box in both latitude and
			// longitude; the first edge that matches decides the result.
			if (((points[i].y + rad > q.y && points[prev].y - rad <= q.y) || (points[prev].y + rad > q.y && points[i].y - rad <= q.y)) && ((points[i].x + rad > q.x && points[prev].x - rad <= q.x) || (points[prev].x + rad > q.x && points[i].x - rad <= q.x)))
			{
				// An edge that is wider than it is tall is treated as north or south, and the side
				// is chosen by which bounding-box latitude is nearer the point. Otherwise the edge
				// is east or west, chosen by the nearer box longitude.
				if (Math.abs(points[i].x - points[prev].x) > Math.abs(points[i].y - points[prev].y))
				{
					if (Math.abs(_max.y - q.y) < Math.abs(_min.y - q.y))
					{
						return N_EDGE;
					}
					return S_EDGE;
				}

				if (Math.abs(_max.x - q.x) < Math.abs(_min.x - q.x))
				{
					return E_EDGE;
				}
				return W_EDGE;
			}
		}

		return NO_EDGE;
	}

	/**
	 * Builds line segments for both closed polygons and compares every pair of segments. It
	 * returns true if any pair meets, whether at a crossing point or through a collinear overlap.
	 */
	public boolean edgesIntersect(LonLatArea area)
	{
		int intersectingLineCount = 0;
		Point2D.Double[] pointsPoly1 = getPointsArray();
		Point2D.Double[] pointsPoly2 = area.getPointsArray();
		// Closing each vertex array makes the last segment join the final vertex back to the
		// first.
		Point2D.Double[] allPtsPoly1 = closePolygon(pointsPoly1.length, pointsPoly1);
		Point2D.Double[] allPtsPoly2 = closePolygon(pointsPoly2.length, pointsPoly2);
		List poly1Lines = new ArrayList();
		List poly2Lines = new ArrayList();

		// set up our lines to compare
		for (int i = 0; i < allPtsPoly1.length - 1; i++)
		{
			poly1Lines.add(new Line(allPtsPoly1[i], allPtsPoly1[i + 1]));
		}

		for (int j = 0; j < allPtsPoly2.length - 1; j++)
		{
			poly2Lines.add(new Line(allPtsPoly2[j], allPtsPoly2[j + 1]));
		}

		// compare the lines to see if any intersect
		for (Object poly1Line : poly1Lines)
		{
			for (Object poly2Line : poly2Lines)
			{
				double b1 = ((Line) poly1Line).getYIntercept();
				double b2 = ((Line) poly2Line).getYIntercept();
				double m1 = ((Line) poly1Line).getSlope();
				double m2 = ((Line) poly2Line).getSlope();
				Line line1 = (Line) poly1Line;
				Line line2 = (Line) poly2Line;

				// Two vertical segments can only meet when they share an x value and their spans
				// overlap.
				if (line1.isVerticalLine() && line2.isVerticalLine())
				{
					Point2D.Double[] ptsL1 = line1.getEndPoints();
					Point2D.Double[] ptsL2 = line2.getEndPoints();

					if ((ptsL1[0].getX() == ptsL2[0].getX()) && line1.isOverlap(line2))
					{
						intersectingLineCount++;
					}
				}
				else if ((line1.isVerticalLine() && !line2.isVerticalLine()) || (!line1.isVerticalLine() && line2.isVerticalLine()))
				{
					Point2D.Double point;
					Point2D.Double[] ptsL1 = line1.getEndPoints();
					Point2D.Double[] ptsL2 = line2.getEndPoints();

					// Takes the vertical segment's x, evaluates the other line there, then checks
					// that the point falls within both segments.
					if (line1.isVerticalLine())
					{
						// line1 is vertical, so it has a single X value
						double Y = ptsL1[0].getX() * line2.getSlope() + line2.getYIntercept();
						point = new Point2D.Double(ptsL1[0].getX(), Y);
					}
					else
					{
						// line2 is vertical, so it has a single X value
						double Y = ptsL2[0].getX() * line1.getSlope() + line1.getYIntercept();
						point = new Point2D.Double(ptsL2[0].getX(), Y);
					}

					if (Line.isBetweenEndPoints(point, line1) && Line.isBetweenEndPoints(point, line2))
					{
						intersectingLineCount++;
					}
				}
				else if (m1 == m2) // are parallel
				{
					// is the y-intercept the same, which means they are
					// the same line (one exists "between"
					// another---either all, or parts, of each is
					// colinear with the other).
					if ((b1 == b2) && ((Line) poly1Line).isOverlap((Line) poly2Line))
					{
						intersectingLineCount++;
					}
				}
				else
				{
					// the lines are not parallel, so we should have
					// a single intersecting point
					double X = (b2 - b1) / (m1 - m2);
					// X solves m1*X+b1 = m2*X+b2. For y=x and y=-x+4, X = (4-0)/(1-(-1)) = 2 and Y
					// = 2. The point counts only if it lies within both segments.
					double Y = m1 * X + b1;
					Point2D.Double intersectingPoint = new Point2D.Double(X, Y);

					if (Line.isBetweenEndPoints(intersectingPoint, (Line) poly1Line) && Line.isBetweenEndPoints(intersectingPoint, (Line) poly2Line))
					{
						intersectingLineCount++;
					}
				}
			}
		}

		return intersectingLineCount > 0;
	}

	/**
	 * Catches three cases: edges crossing, area nested inside this polygon, and this polygon
	 * nested inside area. Nested polygons have no crossing edges, so the edge test alone would
	 * miss them.
	 */
	public boolean intersects(LonLatArea area)
	{
		if (edgesIntersect(area))
		{
			return true;
		}
		else if (contains(area))
		{
			return true;
		}
		else if (area.contains(this))
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	/**
	 * This will return a copy of the polygon with the first point also inserted
	 * as the last point (if the points aren't already closed).
	 * 
	 * @param numPoints
	 *            Number of points in the "points" array
	 * @param points
	 *            An array of polygon points
	 * @return A copy of the array of points that make up the polygon, with the
	 *         first point inserted as the last point (again, as long as the
	 *         points array was not already closed)
	 */
	public Point2D.Double[] closePolygon(int numPoints, Point2D.Double[] points)
	{
		// Expects at least one point. A three-point triangle becomes four points with a fresh copy
		// of the first at the end. An already closed array keeps its length, but its last element
		// is still replaced by a new copy of the first point.
		if (!points[0].equals(points[numPoints - 1]))
		{
			numPoints++;
		}

		Point2D.Double[] closedPolyPoints = new Point2D.Double[numPoints];

		System.arraycopy(points, 0, closedPolyPoints, 0, numPoints - 1);
		closedPolyPoints[numPoints - 1] = new Point2D.Double(closedPolyPoints[0].getX(), closedPolyPoints[0].getY());
		return closedPolyPoints;
	}

	/**
	 * Finds vertices whose two neighbouring edges meet at close to a right angle. With exactly
	 * four such vertices, each one is labelled by its position relative to the others. With more
	 * than four, the vertices nearest the extreme map corners are used. With fewer than four, the
	 * corners stay null.
	 */
	private void calcCorners()
	{
		if (_cornersCalculated)
		{
			return;
		}

		Point2D.Double pVertex = null;
		Point2D.Double pRay1 = null;
		Point2D.Double pRay2 = null;
		double theta1, theta2, diffAngle;
		List corners = new ArrayList();
		// The target is π/2, a right angle. A vertex counts as a corner when the difference of its
		// two edge angles is within the threshold of that value.
		double target = 1.5707963267948966;
		double threshold = 1.3089969389957472;

		int n = _points.length;

		// Skips the closing duplicate so the wrap-around neighbours are the true previous and next
		// vertices.
		if ((_points.length > 0) && _points[0].equals(_points[_points.length - 1]))
		{
			n--;
		}

		double x1;
		double x2;
		int numCorners = 0;

		for (int i = 0; i < n; i++)
		{
			pVertex = LonLatPoint.convert(_points[i]);
			pRay1 = LonLatPoint.convert(_points[(i + n - 1) % n]);
			pRay2 = LonLatPoint.convert(_points[(i + n + 1) % n]);

			x1 = pRay1.x - pVertex.x;
			// A tiny x offset replaces zero so vertical edges give an angle near ±π/2 instead of
			// dividing by zero.
			if (x1 == 0)
			{
				x1 = 0.0000001;
			}

			theta1 = Math.atan((pRay1.y - pVertex.y) / x1);
			x2 = pRay2.x - pVertex.x;
			if (x2 == 0)
			{
				x2 = 0.0000001;
			}
			theta2 = Math.atan((pRay2.y - pVertex.y) / x2);
			diffAngle = theta1 - theta2;
			if (Math.abs(Math.abs(diffAngle) - target) < threshold)
			{
				// corner found
				corners.add(pVertex);
				numCorners++;
			}
		}

		// set the corners
		if (numCorners == 4)
		{
			// Each corner is compared with the other three. Ties score as greater, and three
			// comparisons give an odd, nonzero rating. For the square (0,0),(10,0),(10,10),(0,10):
			// (10,10) rates x=3, y=3 and becomes NE, while (10,0) rates x=3, y=-1 and becomes SE.
			Point2D.Double corner = null;
			Point2D.Double otherCorner = null;

			for (int i = 0; i < 4; i++)
			{
				corner = (Point2D.Double) corners.get(i);
				int xRating = 0;
				int yRating = 0;

				for (int j = 0; j < 4; j++)
				{
					if (i != j)
					{
						otherCorner = (Point2D.Double) corners.get(j);

						if (corner.x < otherCorner.x)
						{
							xRating--;
						}
						else
						{
							xRating++;
						}

						if (corner.y < otherCorner.y)
						{
							yRating--;
						}
						else
						{
							yRating++;
						}
					}
				}

				if ((xRating > 0) && (yRating > 0))
				{
					_NEcorner = corner;
				}
				else if ((xRating > 0) && (yRating < 0))
				{
					_SEcorner = corner;
				}
				else if ((xRating < 0) && (yRating > 0))
				{
					_NWcorner = corner;
				}
				else if ((xRating < 0) && (yRating < 0))
				{
					_SWcorner = corner;
				}
			}
		}
		else if (numCorners > 4)
		{
			// more than 4 corner candidates: look for the *BEST* corner
			// candidates (the points closest to the extreme corners), and use
			// those

			Point2D.Double bestNWCorner = new Point2D.Double(-179.999, 89.999);
			// Reference points just inside the map's corners; each stored corner becomes the
			// vertex with the smallest squared planar distance to one of these. On ties, the
			// earlier vertex wins.
			Point2D.Double bestSWCorner = new Point2D.Double(-179.999, -89.999);
			Point2D.Double bestNECorner = new Point2D.Double(179.999, 89.999);
			Point2D.Double bestSECorner = new Point2D.Double(179.999, -89.999);
			Point2D.Double nwCorner = null, swCorner = null, neCorner = null, seCorner = null;
			double nwCornerDist = Double.MAX_VALUE, swCornerDist = Double.MAX_VALUE, neCornerDist = Double.MAX_VALUE, seCornerDist = Double.MAX_VALUE;
			Point2D.Double curPoint;
			double curDist;

			for (int i = 0; i < _points.length; i++)
			{
				curPoint = new Point2D.Double(_points[i].getLongitude(), _points[i].getLatitude());
				curDist = curPoint.distanceSq(bestNWCorner);

				if ((nwCorner == null) || (curDist < nwCornerDist))
				{
					nwCornerDist = curDist;
					nwCorner = curPoint;
				}

				curDist = curPoint.distanceSq(bestNECorner);

				if ((neCorner == null) || (curDist < neCornerDist))
				{
					neCornerDist = curDist;
					neCorner = curPoint;
				}

				curDist = curPoint.distanceSq(bestSECorner);

				if ((seCorner == null) || (curDist < seCornerDist))
				{
					seCornerDist = curDist;
					seCorner = curPoint;
				}

				curDist = curPoint.distanceSq(bestSWCorner);

				if ((swCorner == null) || (curDist < swCornerDist))
				{
					swCornerDist = curDist;
					swCorner = curPoint;
				}
			}

			_NEcorner = neCorner;
			_SEcorner = seCorner;
			_NWcorner = nwCorner;
			_SWcorner = swCorner;
		}

		// Set even when no corners were found, so the getters keep returning null without
		// searching again.
		_cornersCalculated = true;
	}

	@Override
	public GeoLocation getCentroid()
	{
		return _centroid;
	}

	/**
	 * Throws if the area has fewer than two vertices, because the centroid is null then.
	 */
	public double getLatCentroid()
	{
		return _centroid.getLatitude();
	}

	public double getLonCentroid()
	{
		return _centroid.getLongitude();
	}

	public Point2D.Double getMin()
	{
		return _min;
	}

	public Point2D.Double getMax()
	{
		return _max;
	}

	/**
	 * Triggers the lazy corner search and logs a severe message when no NE corner could be found.
	 */
	public Point2D.Double getNEcorner()
	{
		calcCorners();

		if (_NEcorner == null)
		{
			_log.severe("Returning null NEcorner for LatLonArea:" + this);
		}

		return _NEcorner;
	}

	/**
	 * If corners have not yet been calculated, the next corner getter runs calcCorners, which can
	 * replace this value.
	 */
	public void setNEcorner(Point2D.Double corn)
	{
		_NEcorner = corn;
	}

	public Point2D.Double getNWcorner()
	{
		calcCorners();

		if (_NWcorner == null)
		{
			_log.severe("Returning null NWcorner for LatLonArea:" + this);
		}

		return _NWcorner;
	}

	public void setNWcorner(Point2D.Double corn)
	{
		_NWcorner = corn;
	}

	public Point2D.Double getSEcorner()
	{
		calcCorners();

		if (_SEcorner == null)
		{
			_log.severe("Returning null SEcorner for LatLonArea:" + this);
		}

		return _SEcorner;
	}

	public void setSEcorner(Point2D.Double corn)
	{
		_SEcorner = corn;
	}

	public Point2D.Double getSWcorner()
	{
		calcCorners();

		if (_SWcorner == null)
		{
			_log.severe("Returning null SWcorner for LatLonArea:" + this);
		}

		return _SWcorner;
	}

	public void setSWcorner(Point2D.Double corn)
	{
		_SWcorner = corn;
	}

	/**
	 * Returns freshly converted Point2D copies, including the closing duplicate, so callers can
	 * change them without affecting this area.
	 */
	public Point2D.Double[] getPointsArray()
	{
		Point2D.Double[] pointsCopy = new Point2D.Double[_points.length];

		for (int i = 0; i < pointsCopy.length; i++)
		{
			LonLatPoint point = _points[i];
			pointsCopy[i] = LonLatPoint.convert(point);
		}

		return pointsCopy;
	}

	@Override
	public List<GeoLocation> getPoints()
	{
		List<GeoLocation> pointsCopy = new ArrayList<GeoLocation>();

		for (LonLatPoint point : _points)
		{
			pointsCopy.add((LonLatPoint) (point.clone()));
		}

		return pointsCopy;
	}

	/**
	 * Returns the internal array itself; writing into it changes this area without updating its
	 * bounds, centroid or corners.
	 */
	public LonLatPoint[] getLonLatPoints()
	{
		return _points;
	}

	public void setPoints(LonLatPoint[] points)
	{
		// make a copy in case we need to modify it
		int numPoints = points.length;

		// A single point, or an already closed list, is stored without an extra closing point.
		if ((points.length > 1) && !points[0].equals(points[numPoints - 1]))
		{
			numPoints++;
		}

		// Sizes the copy so the closing point can be added. This is why the setter always copies.
		_points = new LonLatPoint[numPoints];

		if (points.length > 1)
		{
			System.arraycopy(points, 0, _points, 0, numPoints - 1);
			// close the polygon
			_points[numPoints - 1] = new LonLatPoint(_points[0].getLongitude(), _points[0].getLatitude());

			// Sentinel extremes that the first vertex replaces, so min and max end up as the true
			// box over the distinct vertices.
			_max = new Point2D.Double(Integer.MIN_VALUE, Integer.MIN_VALUE);
			_min = new Point2D.Double(Integer.MAX_VALUE, Integer.MAX_VALUE);
			Point2D.Double p;
			double avgLat;
			double avgLon;
			double sumLat = 0.0;
			double sumLon = 0.0;

			for (int i = 0; i < _points.length - 1; i++)
			{
				// calculate the centroid & bounding box
				p = LonLatPoint.convert(_points[i]);

				if (p.getX() < _min.getX())
				{
					_min.setLocation(p.getX(), _min.getY());
				}

				if (p.getX() > _max.getX())
				{
					_max.setLocation(p.getX(), _max.getY());
				}

				if (p.getY() < _min.getY())
				{
					_min.setLocation(_min.getX(), p.getY());
				}

				if (p.getY() > _max.getY())
				{
					_max.setLocation(_max.getX(), p.getY());
				}

				sumLon += p.getX();
				sumLat += p.getY();
			}

			// The centroid is the centre of the bounding box. For vertices spanning longitude 0 to
			// 10 and latitude 0 to 4, it is (5, 2).
			avgLon = (_min.getX() + _max.getX()) / 2.0;
			avgLat = (_min.getY() + _max.getY()) / 2.0;
			_centroid = new LonLatPoint(avgLon, avgLat);
			_bounds = new Rectangle2D.Double(_min.getX(), _min.getY(), _max.getX() - _min.getX(), _max.getY() - _min.getY());
		}
		else
		{
			// With zero or one point there is no box, so bounds, min, max and centroid are null
			// and only the raw points are kept.
			_max = null;
			_min = null;
			_centroid = null;
			_bounds = null;
			System.arraycopy(points, 0, _points, 0, numPoints);
		}
		// NOTE: Corners are lazy-calculated
		_NWcorner = null;
		_NEcorner = null;
		_SWcorner = null;
		_SEcorner = null;
		_cornersCalculated = false;
	}

	public void setPoints(Point2D.Double[] points)
	{
		setPoints(LonLatPoint.convert(points));
	}

	@Override
	public Rectangle2D.Double getBounds()
	{
		return _bounds;
	}

	@Override
	public boolean equals(Object o)
	{
		if (this == o)
		{
			return true;
		}

		if (!(o instanceof LonLatArea))
		{
			return false;
		}

		LonLatArea that = (LonLatArea) o;
		// Equal only when the vertex arrays match element by element in the same order, so the
		// same polygon listed from a different starting vertex is not equal.
		return Arrays.equals(_points, that._points);
	}

	@Override
	public int hashCode()
	{
		// Hashes the vertex array the same way equals compares it, keeping the two consistent.
		return Arrays.hashCode(_points);
	}
}
