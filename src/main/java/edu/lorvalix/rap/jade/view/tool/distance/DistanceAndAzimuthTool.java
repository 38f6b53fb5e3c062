/*
 * Mouse tool that measures distance and azimuth between a clicked world point and the world point
 * under the cursor in one view. Mouse moves and clicks are converted from screen to world
 * coordinates and stored in the inner post-renderer, followed by a repaint. Moves store the
 * current point and clicks store the start point. While the tool is active the post-renderer is
 * registered on the view. It converts the points back to screen space and draws the line and
 * lon/lat labels. It also draws the distance in _distanceUnit and the azimuth corrected by
 * _declination. Both handlers ignore events until setActive(true) has registered the renderer.
 */
package edu.lorvalix.rap.jade.view.tool.distance;

import edu.lorvalix.rap.jade.view.DLContainerView;
import edu.lorvalix.rap.jade.view.DLContainerViewPostRenderer;
import edu.lorvalix.rap.jade.view.tool.MouseToolImpl;
import edu.lorvalix.rap.jade.xform.SpaceType;
import edu.lorvalix.rap.jade.xform.ViewSpaceCoordinator;
import edu.lorvalix.rap.jade.xform.Xform;
import edu.lorvalix.rap.jade.xform.XformFactory;
import edu.lorvalix.rap.jade.xform.XformSpaceSpan;
import edu.lorvalix.rap.util.geo.GeoConstants;
import edu.lorvalix.rap.util.log.LoggerUtils;
import edu.lorvalix.rap.util.swing.Formatter;
import edu.lorvalix.rap.util.unit.AtomicUnit;
import edu.lorvalix.rap.util.unit.AtomicUnitType;
import edu.lorvalix.rap.util.unit.ConversionException;
import edu.lorvalix.rap.util.unit.Unit;
import edu.lorvalix.rap.util.unit.UnitConverter;
import edu.lorvalix.rap.util.unit.UnitManager;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.text.DecimalFormat;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Tool which draws a line between a clicked point and the point beneath the
 * cursor along with the distance between those points as well as the azimuth
 * angle between the two points.  This tool only functions when used with a
 * single DLContainerView.
 * @see DLContainerView
 * @see GeoConstants#latLonToRTheta
 */
public class DistanceAndAzimuthTool
	extends MouseToolImpl
{
	private static final Logger _log =
		Logger.getLogger(DistanceAndAzimuthTool.class.getName());
	
	/**
	 * For example, 12345.678 prints as "12,345.68". Azimuths print as whole numbers, so 45.6 gives
	 * "46".
	 */
	private static DecimalFormat _valueFormat = new DecimalFormat("###,###.##");
	private static DecimalFormat _azimuthFormat = new DecimalFormat("###");

	private DistanceAndAzimuthPostRenderer _postRenderer =
		new DistanceAndAzimuthPostRenderer();
	private Unit _distanceUnit = new Unit(AtomicUnit.METER);
	private Unit _azimuthUnit = new Unit(AtomicUnit.COMPASS_DEGREES);
	/**
	 * Subtracted from every computed azimuth. It is set by setDeclination, where west values are
	 * negative.
	 */
	private double _declination = 0.0;
	private boolean _disableAfterUse = true;
	/**
	 * The line is drawn twice, 4 px wide in _bgColor and then 2 px wide in _fgColor on top, giving
	 * a bordered line.
	 */
	private Color _fgColor = Color.WHITE;
	private Color _bgColor = Color.BLUE.brighter().brighter();
	
	
	public DistanceAndAzimuthTool()
	{
		super();
	}


	public DistanceAndAzimuthTool(DLContainerView parentView, String jamId)
	{
		super(parentView, jamId);
	}


	@Override
	public void setActive(boolean active)
	{
		// Checked before any state change, so the exception is thrown even on deactivation when
		// several views are attached.
		if (getParentViews().length > 1)
		{
			throw new IllegalStateException("This tool is intended for use " +
				"with only a single DLContainerView at once");
		}
		
		boolean usedToBeActive = isActive();
		super.setActive(active);
		boolean activationChanged = isActive() != usedToBeActive;

		// Registering the renderer only on a real change keeps repeated setActive(true) calls from
		// adding it twice.
		if (activationChanged)
		{
			if (isActive())
			{
				for (DLContainerView parentView : getParentViews())
				{
					parentView.setToolTipsEnabled(false);
					parentView.addPostRenderer(_postRenderer);
				}
			}
			else
			{
				for (DLContainerView parentView : getParentViews())
				{
					parentView.setToolTipsEnabled(true);				
					parentView.removePostRenderer(_postRenderer);
					parentView.repaint();
				}

				// Clearing both points means the next activation starts with no line or labels.
				_postRenderer.setStartPoint(null);
				_postRenderer.setCurPoint(null);
			}
		}
	}
	
	
	public void setDistanceUnits(Unit distanceUnit)
	{
		if (distanceUnit == null)
		{
			throw new NullPointerException();
		}
		
		boolean isDistanceUnit = false;
		
		// Accepts the unit if any of its atomic units is of length type. A rejected unit leaves
		// the previous one in place.
		for (AtomicUnit atomicUnit : distanceUnit.getAtomicUnits())
		{
			if (atomicUnit.getType().equals(AtomicUnitType.LENGTH_AUT))
			{
				isDistanceUnit = true;
				break;
			}
		}
		
		if (! isDistanceUnit)
		{
			throw new IllegalArgumentException("Unit " +
				distanceUnit.getName() + " is not a distance unit");
		}
		
		_distanceUnit = distanceUnit;
	}
	
	
	public void setDistanceunit(String unitName)
	{
		Unit distanceUnit = UnitManager.getInstance().getUnit(unitName);

		// Unlike setDistanceUnits, this checks only the first atomic type of the named unit. An
		// unknown name also fails.
		if ((distanceUnit == null) ||
			(! distanceUnit.getUnitType().getAtomicTypes()[0].equals(
				AtomicUnitType.LENGTH_AUT)))
		{
			throw new IllegalArgumentException("Unit: '" + unitName +
				"', provided to " + DistanceAndAzimuthTool.class.getName() +
				" is not a recognized distance unit.");
		}
		
		_distanceUnit = distanceUnit;
	}
	

	// Format: 12.23 E, 1.35 W, 4.5 east, etc.; a west declination is negated.
	public void setDeclination(String decString)
	{
		// Each space is optional and single, and the number may hold several dots. Input such as
		// "1.2.3 E" matches the pattern but makes parseDouble throw NumberFormatException.
		Pattern pattern =
			Pattern.compile("^ ?([\\d\\.]+) ?(e|east|E|East|w|west|W|West)? ?$");
		Matcher matcher = pattern.matcher(decString);
		
		double declination = 0.0;
		
		boolean found = matcher.find();
		
		// groupCount counts the groups in the pattern, which is 2, so both guards depend only on
		// found. Input that does not match resets the declination to 0.0.
		if (found && (matcher.groupCount() >= 1))
		{
			declination = Double.parseDouble(matcher.group(1));
		}
		
		if (found && (matcher.groupCount() >= 2))
		{
			String direction = matcher.group(2);
			
			// Only the first letter decides the sign. For example, "12.23 W" gives -12.23, while
			// "4.5" and "4.5 east" give 4.5.
			if ((direction != null) &&
				direction.toLowerCase().substring(0, 1).equals("w"))
			{
				declination = -declination;
			}
		}
		
		_declination = declination;
	}
	

	@Override
	public void mouseReleased(MouseEvent e)
	{
	}


	@Override
	public void mouseEntered(MouseEvent e)
	{
	}


	@Override
	public void mouseExited(MouseEvent e)
	{
		// Removing the current point hides the line and the measurement text until the mouse moves
		// back in. This runs even when the tool is inactive.
		_postRenderer.setCurPoint(null);
		getParentView().repaint();
	}


	@Override
	public void mouseMoved(MouseEvent e)
	{
		if ((e == null) || (! isActive()))
		{
			return;
		}
				
		ViewSpaceCoordinator vsc =
			getParentView().getViewSpaceCoordinator();
		Xform screenToWorldXform = XformFactory.getInstance().createXform(
			vsc, new XformSpaceSpan(
				SpaceType.SCREEN, SpaceType.WORLD));

		Point2D.Double curPoint = new Point2D.Double(e.getX(), e.getY());
		// The transform writes into the same point it reads. The stored value is in world
		// coordinates, read later as x = longitude and y = latitude.
		curPoint = screenToWorldXform.xform(curPoint, curPoint);
		_postRenderer.setCurPoint(curPoint);
		getParentView().repaint();
	}


	@Override
	public void mousePressed(MouseEvent e)
	{
	}


	@Override
	public void mouseDragged(MouseEvent e)
	{
	}

	
	@Override
	public void mouseClicked(MouseEvent e)
	{
		if ((e == null) || (! isActive()))
		{
			return;
		}

		ViewSpaceCoordinator vsc =
			getParentView().getViewSpaceCoordinator();
		Xform screenToWorldXform = XformFactory.getInstance().createXform(
			vsc, new XformSpaceSpan(SpaceType.SCREEN, SpaceType.WORLD));

		Point2D.Double thisPoint = new Point2D.Double(e.getX(), e.getY());
		thisPoint = screenToWorldXform.xform(thisPoint, thisPoint);
		// Each click replaces the start point, so measurements always begin at the latest click.
		_postRenderer.setStartPoint(thisPoint);
		getParentView().repaint();
	}


	/**
	 * Holds the start and current world points set by the tool's mouse handlers and draws from
	 * them on each view repaint.
	 */
	private class DistanceAndAzimuthPostRenderer
		implements DLContainerViewPostRenderer
	{
		private DecimalFormat _lonLatDecimalFormat =
			new DecimalFormat("###.##");
		
		private Point2D.Double _curPoint;
		private Point2D.Double _startPoint;


		@Override
		public void render(DLContainerView dlcView, Graphics graphics)
		{
			ViewSpaceCoordinator vsc =
				getParentView().getViewSpaceCoordinator();
			Xform worldToScreenXform = XformFactory.getInstance().createXform(
				vsc, new XformSpaceSpan(
					SpaceType.WORLD, SpaceType.SCREEN));

			Graphics2D g = (Graphics2D) graphics;
			Point2D.Double curScreenPoint = new Point2D.Double();
			Point2D.Double startScreenPoint = new Point2D.Double();
			
			// A null point leaves its screen point at (0,0), but each later use checks that the
			// world point is not null.
			if (_curPoint != null)
			{
				curScreenPoint = worldToScreenXform.xform(
					_curPoint, curScreenPoint); 
			}
			
			if (_startPoint != null)
			{
				startScreenPoint = worldToScreenXform.xform(
					_startPoint, startScreenPoint);
			}
				
			if (_startPoint != null)
			{
				Color origColor = g.getColor();
				
				if (_curPoint != null)
				{
					g.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
						RenderingHints.VALUE_ANTIALIAS_ON);
					g.setStroke(new BasicStroke(4.0f, BasicStroke.CAP_ROUND,
						BasicStroke.JOIN_MITER));
					g.setColor(_bgColor);
					drawPath(_startPoint, _curPoint, worldToScreenXform, g);
					g.setStroke(new BasicStroke(2.0f, BasicStroke.CAP_ROUND,
						BasicStroke.JOIN_MITER));
					g.setColor(_fgColor);
					drawPath(_startPoint, _curPoint, worldToScreenXform, g);
				}
				
				g.setColor(origColor);
			}

			if (_startPoint != null)
			{
				// Each label sits 10 pixels above its point.
				Formatter.drawCleanString(getLonLatString(_startPoint), g,
					g.getFont(), (int) startScreenPoint.x,
					(int) startScreenPoint.y - 10, 0d, Color.BLACK,
					Color.WHITE);
			}
			
			if (_curPoint != null)
			{
				Formatter.drawCleanString(getLonLatString(_curPoint), g,
					g.getFont(), (int) curScreenPoint.x,
					(int) curScreenPoint.y - 10, 0d, Color.BLACK, 
					Color.WHITE);
			}
						
			if ((_startPoint != null) && (_curPoint != null))
			{
				// latLonToRTheta takes latitude before longitude, so y comes first. Element 0 is a
				// distance in kilometres and element 1 is an azimuth in degrees.
				double[] rTheta = GeoConstants.latLonToRTheta(_startPoint.getY(),
					_startPoint.getX(), _curPoint.getY(), _curPoint.getX());
				double displayedDistanceKm = rTheta[0];
				double displayedAzimuth = rTheta[1];

				displayedAzimuth -= _declination;

				double displayedDistance = displayedDistanceKm * 1000; // Convert to m
				Unit meterUnit = new Unit(AtomicUnit.METER);
				
				// When the conversion fails, the error is logged and the value stays in meters.
				if (! _distanceUnit.equals(meterUnit))
				{
					try
					{
						UnitConverter distanceConverter =
							UnitConverter.createConverter(
								meterUnit, _distanceUnit);
						displayedDistance =
							distanceConverter.convert(displayedDistance);
					}
					catch (ConversionException e)
					{
						LoggerUtils.logStackTrace(_log, e);
					}
				}
				
				Unit degreesUnit = new Unit(AtomicUnit.COMPASS_DEGREES);
				
				// A single wrap brings values within one turn into [0, 360). For example, an
				// azimuth of 5 with a declination of 12.23 gives -7.23, which becomes 352.77 and
				// prints as "353".
				if (displayedAzimuth < 0.0)
				{
					displayedAzimuth += 360.0;
				}
				else if (displayedAzimuth >= 360.0)
				{
					displayedAzimuth -= 360.0;
				}
				
				if (! _azimuthUnit.equals(degreesUnit))
				{
					try
					{
						UnitConverter azimuthConverter =
							UnitConverter.createConverter(
								degreesUnit, _azimuthUnit);
						displayedAzimuth =
							azimuthConverter.convert(displayedAzimuth);
					}
					catch (ConversionException e)
					{
						LoggerUtils.logStackTrace(_log, e);
					}
				}
				
				FontMetrics metrics = g.getFontMetrics();
				
				String str = "Distance: " +
					_valueFormat.format(displayedDistance) + " " +
					_distanceUnit.getSymbol();
				str += "\nAzimuth: " +
					_azimuthFormat.format(displayedAzimuth) + " " +
					_azimuthUnit.getSymbol();
				
				// The text block is placed below the cursor, offset by the measured string height
				// plus 20 pixels.
				int strHeight = (int) metrics.getStringBounds(str, g).getHeight();
			
				Formatter.drawCleanNewlineString(str, g, g.getFont(),
					(int) curScreenPoint.x,
					(int) curScreenPoint.y + strHeight + 20, 0d, Color.BLACK,
					Color.WHITE, 0, true);
			}
		}


		private void drawPath(Point2D.Double theStartPoint,
			Point2D.Double theEndPoint, Xform worldToScreenXform, Graphics g)
		{
			// Both ends are converted to screen space again here, and the coordinates are
			// truncated to whole pixels for drawLine.
			Point2D.Double startPoint = worldToScreenXform.xform(theStartPoint,
				new Point2D.Double());
			Point2D.Double endPoint = worldToScreenXform.xform(theEndPoint,
				new Point2D.Double());
			g.drawLine((int) startPoint.x, (int) startPoint.y, (int) endPoint.x,
				(int) endPoint.y);
		}
		
		
		private String getLonLatString(Point2D.Double lonLatPoint)
		{
			// Longitude comes first, with at most two decimals. For example, (-105.2712, 40.0176)
			// gives "-105.27, 40.02".
			return _lonLatDecimalFormat.format(lonLatPoint.x) + ", " +
				_lonLatDecimalFormat.format(lonLatPoint.y);
		}


		private void setStartPoint(Point2D.Double startPoint)
		{
			_startPoint = startPoint;
		}


		private void setCurPoint(Point2D.Double curPoint)
		{
			_curPoint = curPoint;
		}
	}
}
