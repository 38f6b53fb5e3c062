package edu.lorvalix.rap.jade.extensions.rangerings.view;

import edu.lorvalix.rap.jade.extensions.rangerings.model.RangeRingsDataLayer;
import edu.lorvalix.rap.jade.extensions.rangerings.model.RangeRingsInfo;
import edu.lorvalix.rap.jade.extensions.rangerings.model.RangeRingsVO;
import edu.lorvalix.rap.jade.model.DataLayer;
import edu.lorvalix.rap.jade.view.DataLayerView;
import edu.lorvalix.rap.jade.view.renderer.DataLayerRenderer;
import edu.lorvalix.rap.jade.view.renderer.RendererException;
import edu.lorvalix.rap.jade.xform.SpaceType;
import edu.lorvalix.rap.jade.xform.ViewSpaceCoordinator;
import edu.lorvalix.rap.jade.xform.Xform;
import edu.lorvalix.rap.jade.xform.XformFactory;
import edu.lorvalix.rap.jade.xform.XformSpaceSpan;
import edu.lorvalix.rap.util.geo.GeoConstants;
import edu.lorvalix.rap.util.log.LoggerUtils;
import edu.lorvalix.rap.util.swing.Formatter;
import edu.lorvalix.rap.util.transfer.CopySettings;
import edu.lorvalix.rap.util.viewConfig.CSGroup;
import edu.lorvalix.rap.util.viewConfig.ConfigException;
import edu.lorvalix.rap.util.viewConfig.RangeRingsCSGroup;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.logging.Logger;

/**
 *	A Jade renderer to support rendering range rings.
 */
public class RangeRingsRenderer extends DataLayerRenderer {

	/**
	 *	Log where we are.
	 */
	private static final Logger _log = 
		Logger.getLogger(RangeRingsRenderer.class.getName());


	/**
	 *	Returns a copy of this renderer.
	 *
	 * @param settings  values for this new instance
	 * @return a copy of this renderer
	 * @throws Exception
	 * @see edu.lorvalix.rap.jade.view.renderer.DataLayerRenderer#copy
	 */
	public Object copy( CopySettings settings ) throws Exception {
		// The cast only narrows the type; the base class's copy decides which instance is
		// returned.
		return (RangeRingsRenderer) super.copy( settings );
	}


    /**
     *	Return a CSGroup for this renderer "object".
     * 
	 * @return a CSGroup for this renderer "object".
	 * @see edu.lorvalix.rap.jade.view.renderer.DataLayerRenderer#getCSGroup
	 */
    public CSGroup getCSGroup() {
		// The group is built once, on first request. If building fails, nothing is stored, so null
		// is returned and the next call tries again.
		if ( super.getCSGroup() == null ) {
		      try {
		        CSGroup ourGroup =  new RangeRingsCSGroup();
		        ourGroup.setLabel( "Range rings data" );
				// This runs after the label is set and before the group is stored, so the cached
				// state includes the label.
				ourGroup.cacheState();	// cache the "factory default" state
		        setCSGroup( ourGroup );
		      }
		      catch ( ConfigException ce ) {
		          _log.warning( "RangeRingsRenderer.getCSGroup: Cannot create CSGroup:\n" +
					  ce );
		      }
		}
		return super.getCSGroup();
		
    }
    
	/**
	 *	Arrange for the given dataLayer (an instance of RangeRingsDataLayer) 
	 *  to be drawn using the renderer
	 *
	 * @param dlView  view this data layer is in
	 * @param layerToRender  data for this layer to be rendered
	 * @param g  graphic context in which to render
	 *
	 * @exception RendererException  this object can't render 
         *             layerToRender
	 * 
	 */
	public void render( DataLayerView dlView, 
						DataLayer layerToRender, 
						Graphics g ) throws RendererException {
		
		// sanity check
		if ( ! ( layerToRender instanceof RangeRingsDataLayer ) ) {
			throw new RendererException(
				"Cannot render a " + 
				layerToRender.getClass().getName() +
				" when expecting a RangeRingsDataLayer" +
				" in RangeRingsRenderer.render(). " );
		}
		
		ViewSpaceCoordinator vsc = dlView.getViewSpaceCoordinator();

		// If the view has no real size, there's no point in even trying to
		// render something...
		if ( vsc == null || vsc.isScreenZeroSize() ) {			
			return;
		}

		
        // The data is read from the view's own layer, not from the layerToRender argument checked
        // above.
        RangeRingsVO vo = 
            (RangeRingsVO) dlView.getDataLayer().getValueObject();

        // if no data, we have nothing to render.

		if ( vo == null || vo.getValues() == null) {
			return;
		}

		RangeRingsInfo range_rings_info = (RangeRingsInfo) vo.getValues();

		// Nothing is drawn when the origin is missing, when either coordinate is NaN, or when it
		// is exactly (0,0).
		if ( range_rings_info.getOrigin() == null ||
			 Double.isNaN( range_rings_info.getOrigin().x ) ||
			 Double.isNaN( range_rings_info.getOrigin().y ) ||
			 (range_rings_info.getOrigin().x == 0 && range_rings_info.getOrigin().y == 0) ) {
			return;
		}

		
		Graphics2D graphics =(Graphics2D)g;

		CSGroup csg = getCSGroup();

		// The ring options live in the child group "csg_range_rings", not in the top-level group.
		RangeRingsCSGroup rcsg = (RangeRingsCSGroup)csg.getCSGroup("csg_range_rings");

		//
		// Get the range rings options from the RangeRingsCSGroup.
		//
		Color line_color = null;
		Stroke stroke = null;
		int num_rings = 0;
		double radius_incr_km = 0;
		boolean display_az_lines = false;
		double start_az = 0;
		int num_az_lines = 0;

		// The getters run in order. A ConfigException leaves that option and all later ones at the
		// defaults above; for example, num_rings stays 0 and no rings are drawn.
		try {
			line_color = rcsg.getColor();
			stroke = rcsg.getStroke();
			num_rings = rcsg.getNumRings();
			radius_incr_km = rcsg.getRadiusIncrKm();
			display_az_lines = rcsg.displayAzLines();
			start_az = rcsg.getStartAz();
			num_az_lines = rcsg.getNumAzLines();
		} catch ( ConfigException e ) {
			LoggerUtils.logStackTrace( _log, e );
		}

		//
		// Set the color and stroke pen for this graphics context.
		//
		graphics.setStroke( stroke );
		graphics.setColor( line_color );

		// The transform is rebuilt on every render from the current coordinator, so it follows the
		// current screen mapping.
		Xform world_to_screen = XformFactory.getInstance()
			.createXform( vsc, new XformSpaceSpan( SpaceType.WORLD, SpaceType.SCREEN ) );

		Point2D.Double origin_world = range_rings_info.getOrigin();
		Point2D.Double origin_screen = new Point2D.Double();

		// The origin is projected once, and every ring, spoke and label reuses it.
		origin_screen = world_to_screen.xform( origin_world, origin_screen );

		for ( int ring = 0; ring < num_rings; ring++ ) {

			// Radii start at one increment, not zero. For example, 3 rings of 25 km give 25, 50
			// and 75 km.
			double r_km = (ring + 1) * radius_incr_km;
			
			drawRing( g, world_to_screen, origin_world, origin_screen, r_km );
		}

		if ( display_az_lines ) {

			// Spokes are spaced evenly around the full circle from start_az. For example, 4 lines
			// starting at 45 give 45, 135, 225 and 315 degrees.
			double delta_az = 360.0 / num_az_lines;

			// Spokes end at the outermost ring.
			double length_km = num_rings * radius_incr_km;
			
			for ( int line = 0; line < num_az_lines; line++ ) {

				double angle = start_az + (line * delta_az);

				drawAzLine( g, world_to_screen, 
							origin_world, origin_screen, 
							angle, length_km );
			}
		}

		
		// Labels are drawn in their own pass after all lines, so the text paints over rings and
		// spokes. Every label sits on the start_az bearing.
		for ( int ring = 0; ring < num_rings; ring++ ) {

			double dist_km = (ring + 1) * radius_incr_km;

			drawLabel( g, line_color, world_to_screen, 
					   origin_world, origin_screen, start_az, dist_km );

		}

		return;
	}

	/**
	 *	Draw a radial line at angle "angle" (in degrees).
	 *
	 */
	protected void drawAzLine( Graphics g,
							   Xform world_to_screen,
							   Point2D.Double origin_world, Point2D.Double origin_screen,
							   double angle, double length_km ) {

		// Arguments and results are latitude first, so result index 1 becomes x and index 0
		// becomes y.
		double[] end_world_array =
			GeoConstants.latLonPlusRTheta( origin_world.y, origin_world.x, length_km, angle );

		Point2D.Double end_world = new Point2D.Double();
		end_world.x = end_world_array[1];
		end_world.y = end_world_array[0];

		Point2D.Double end_screen = new Point2D.Double();

		end_screen = world_to_screen.xform( end_world, end_screen );

		int x1, y1, x2, y2;
		
		// Coordinates are rounded to the nearest pixel rather than truncated.
		x1 = (int)Math.round( origin_screen.x );
		y1 = (int)Math.round( origin_screen.y );

		x2 = (int)Math.round( end_screen.x );
		y2 = (int)Math.round( end_screen.y );

		g.drawLine( x1, y1, x2, y2 );
	}

	/**
	 *	Draw a numeric label at radius "dist_km" and azimuth "angle" (in degrees).
	 *
	 */
	protected void drawLabel( Graphics g, Color line_color,
							  Xform world_to_screen,
							  Point2D.Double origin_world, Point2D.Double origin_screen,
							  double angle, double dist_km ) {

		double[] loc_world_array =
			GeoConstants.latLonPlusRTheta( origin_world.y, origin_world.x, dist_km, angle );

		Point2D.Double loc_world = new Point2D.Double();
		loc_world.x = loc_world_array[1];
		loc_world.y = loc_world_array[0];

		Point2D.Double loc_screen = new Point2D.Double();

		loc_screen = world_to_screen.xform( loc_world, loc_screen );

		Font font = g.getFont();
		FontMetrics font_metrics = g.getFontMetrics( font );

		// The label is the raw double text; for example, 50 km shows as "50.0".
		String label = "" + dist_km;

		Rectangle2D text_bounds = font_metrics.getStringBounds( label, g );
	    
		// This moves the point left by half the text width and down by half its height. For a
		// 40x12 label at (100,100), the corner passed on is (80,106).
		text_bounds.setRect(loc_screen.x - (int)(text_bounds.getWidth()/2),
							loc_screen.y + (int)(text_bounds.getHeight()/2),
							text_bounds.getWidth(),
							text_bounds.getHeight());

		Formatter.drawCleanString( label, g, font,
								   (int)text_bounds.getX(), (int)text_bounds.getY(),
								   0,
								   line_color, null );

	}

	/**
	 *	Draw a ring of radius "radius_km" centered at "origin_world".
	 *
	 */
	protected void drawRing( Graphics g, 
							 Xform world_to_screen,
							 Point2D.Double origin_world, Point2D.Double origin_screen,
							 double radius_km ) {

		// The ring is an axis-aligned screen ellipse fitted through only the north (0) and west
		// (-90) points. East and south are assumed to mirror them.
		double[] north_world_array =
			GeoConstants.latLonPlusRTheta( origin_world.y, origin_world.x, radius_km, 0 );

		double[] west_world_array =
			GeoConstants.latLonPlusRTheta( origin_world.y, origin_world.x, radius_km, -90 );

		Point2D.Double north_world = new Point2D.Double();
		north_world.x = north_world_array[1];
		north_world.y = north_world_array[0];

		Point2D.Double north_screen = new Point2D.Double();

		north_screen = world_to_screen.xform( north_world, north_screen );

		Point2D.Double west_world = new Point2D.Double();
		west_world.x = west_world_array[1];
		west_world.y = west_world_array[0];

		Point2D.Double west_screen = new Point2D.Double();

		west_screen = world_to_screen.xform( west_world, west_screen );

		int x, y, width, height;

		x = (int)Math.round( west_screen.x );
		y = (int)Math.round( north_screen.y );
		// For example, an origin at (200,150) with west x 140 and north y 110 gives an oval at
		// (140,110), 120 wide and 80 high.
		width = (int)Math.round( (2 * (origin_screen.x - west_screen.x)) );
		height = (int)Math.round( (2 * (origin_screen.y - north_screen.y)) );

		g.drawOval( x, y, width, height );
	}
}
