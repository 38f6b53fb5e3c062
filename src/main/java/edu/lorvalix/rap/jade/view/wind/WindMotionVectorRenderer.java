/*
 * Draws wind as motion arrows. Wind points are first thinned so that the kept points sit roughly
 * 40 pixels apart on screen. An arrow is then drawn from each point's screen position to where the
 * wind would carry it over the configured number of minutes. render builds its world-to-screen and
 * screen-to-world transforms from the view on each call. The setters change the colour, period
 * length and period count used by later renders.
 */
package edu.lorvalix.rap.jade.view.wind;

import edu.lorvalix.rap.jade.model.DataLayer;
import edu.lorvalix.rap.jade.model.data.WindPOI;
import edu.lorvalix.rap.jade.model.wind.WindDataLayer;
import edu.lorvalix.rap.jade.model.wind.WindVO;
import edu.lorvalix.rap.jade.view.DataLayerView;
import edu.lorvalix.rap.jade.view.renderer.DataLayerRenderer;
import edu.lorvalix.rap.jade.view.renderer.RendererException;
import edu.lorvalix.rap.jade.view.util.DrawingUtils;
import edu.lorvalix.rap.jade.xform.SpaceType;
import edu.lorvalix.rap.jade.xform.ViewSpaceCoordinator;
import edu.lorvalix.rap.jade.xform.Xform;
import edu.lorvalix.rap.jade.xform.XformFactory;
import edu.lorvalix.rap.jade.xform.XformSpaceSpan;
import edu.lorvalix.rap.util.geo.GeoConstants;
import edu.lorvalix.rap.util.log.RapLogLevel;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Logger;

public class WindMotionVectorRenderer extends DataLayerRenderer {
	
    private static final Logger _log = Logger.getLogger(WindMotionVectorRenderer.class.getName() );
    public static final String DFLT_WIND_DL_RENDERER_ELEMENT = "WindMotionVectorRenderer";
    private static final Color DEFAULT_COLOR = Color.yellow;

    public static final int ARROWS = 1;
    public static final int TUFTS = 2;
    public static final int VECTORS = 3;
    public static final int TICK_VECTOR = 4;
    public static final int BARBS = 5;
    public static final int LABELED_BARBS = 6;

    // rendering constants
    public static final int LINE_WIDTH = 1;
    public static final boolean CHECK_DATA_TIMES = true;
    public static final float WIND_HEAD_ANGLE = (float) 45.0;
    public static final int IDEAL_X_VECTORS = 0x14;
    public static final int IDEAL_Y_VECTORS = 0x14;
    public static final int WIND_HEAD_SIZE = 5;
    public static final int BARB_SHAFT_LENGTH = 25;
    public static final float METERS_TO_KM = (float) .001;
    public static final float SECONDS_TO_MINUTES = (float) 60.0;

    private Color _color = DEFAULT_COLOR;
    private int _numMinutesInPeriod = 10;
    private int _numPeriods = 3;
    private int _numBarbs = 30;
    private int _renderingStyle = ARROWS;

    public WindMotionVectorRenderer() {
        super();
    }

    /**
	 * 
	 * Render wind data.
	 * 
	 * @see DataLayerRenderer#render(DataLayerView, DataLayer, Graphics)
	 */
    public void render(DataLayerView dlView, DataLayer layerToRender, Graphics g) throws RendererException{
        // Any other layer type is refused with a RendererException rather than drawn.
        if (!(layerToRender instanceof WindDataLayer))
            throw new RendererException(getId()+": Cannot render a "+layerToRender.getClass().getName()+
                                             " when expecting a WindDataLayer in WindMotionVectorRenderer.render(). ");


        WindDataLayer windLayer = (WindDataLayer) layerToRender;
        WindVO windVO = (WindVO)layerToRender.getValueObject();
        
        // A layer with no value object is logged and skipped without drawing anything.
        if (windVO == null){
            _log.log(RapLogLevel.DVLPR_WARNING, getId()+": cannot render wind.  Null VO");
            return;
        }
        
        ViewSpaceCoordinator vsc = dlView.getViewSpaceCoordinator();
        Xform xformToUse = XformFactory.getInstance().createXform(vsc,
                new XformSpaceSpan(SpaceType.WORLD, SpaceType.SCREEN));

        // The colour is set once, so every arrow in this call shares the current _color.
        g.setColor(_color);

        List windVectors = (List)windVO.getValues();
        
        // Copy the wind vectors into a new list

        List filteredWindVectors = new ArrayList();

        // Each element is cast to WindPOI here, so a list holding any other type fails before
        // drawing starts, and the filter works on this new list rather than the layer's own.
        for(Iterator i = windVectors.iterator(); i.hasNext(); ){
        	 WindPOI wind = (WindPOI) i.next();
        	 filteredWindVectors.add(wind);
        }
                
        windVectors = filteredWindVectors;
        
		// Spread the vectors out to about 40 pixels apart at the current zoom.
        POIDecimationFilter filter = new POIDecimationFilter();
         
        // The inverse transform measures how many degrees the fixed pixel spacing covers at the
        // current zoom.
        Xform screenToWorld = XformFactory.getInstance().createXform(vsc, new XformSpaceSpan(SpaceType.SCREEN, SpaceType.WORLD));
        
        int pixelSpacing = 40;
        Point2D.Double startTestPoint = new Point2D.Double(100, 100);
        Point2D.Double endTestPoint = new Point2D.Double(startTestPoint.getX()+pixelSpacing, startTestPoint.getY()-pixelSpacing);
        Point2D.Double startLatLon = screenToWorld.xform(startTestPoint, new Point2D.Double());
        Point2D.Double endLatLon = screenToWorld.xform(endTestPoint, new Point2D.Double());
        
        // Spacing is the mean of the longitude and latitude spans of a 40 by 40 pixel diagonal.
        // For example, spans of 0.5 and 0.3 degrees give 0.4, and the filter then drops any point
        // closer than 0.4 degrees to one already kept.
        double spacing = Math.abs((Math.abs(startLatLon.getX() - endLatLon.getX()) + 
        			Math.abs(startLatLon.getY() - endLatLon.getY()))/2);
        
        // The filter accepts at most 60 degrees, so wider spacings are capped there.
        filter.setSpacingFactor(Math.min(spacing, 60));
        
        // The filter keeps points in list order, so which of two close points survives depends on
        // their order in the value object.
        windVectors = (List) filter.filterData(windVectors);
   
        // This uses integer division, and the value is only written to the log; it does not limit
        // how many arrows are drawn.
        int windBarbSpacing = windVectors.size() / _numBarbs;

        _log.log(RapLogLevel.METHOD_DETAIL, "Rendering " + windBarbSpacing + " of " + windVectors.size() + " wind vectors");

        // With the defaults of 10 minutes and 3 periods, each arrow spans 30 minutes of motion.
        int numMinutes = _numMinutesInPeriod * _numPeriods;

        // These two points are passed back in as the transform's destination on every iteration,
        // so one pair of objects serves the whole loop.
        Point2D.Double startingPoint = new Point2D.Double();
        Point2D.Double endPoint = new Point2D.Double();
        
        for (Iterator i = windVectors.iterator(); i.hasNext();) {
            WindPOI wind = (WindPOI)i.next();
            
			// World coords...
			float u = wind.getUComp();
			float v = wind.getVComp();
			double originLon = wind.getX();
			double originLat = wind.getY();
			
			// Xform to screen..
			startingPoint = xformToUse.xform(new Point2D.Double(originLon, originLat), startingPoint);
			
			// A point whose start lies off screen is skipped, even if its arrow would reach into
			// view.
			if (vsc.isOnScreen(startingPoint)) { 
		        
				double x1 = startingPoint.getX(); double y1 = startingPoint.getY();   
				
			    // Go ahead and use v here, with any positive value being north,
				// since v
				// is parallel to lines of lon....
				
				// radians to degrees
				double theta = Math.atan2(-v, -u)*GeoConstants.RADIANS_TO_DEGREES;
				double speed = wind.getSpeed();
				// The product is the distance covered over numMinutes, not per minute: speed 10
				// times 60 times 30 gives 18000, which the next line scales to 18 km.
				double distanceInMPerMin = speed*SECONDS_TO_MINUTES*numMinutes;
				double distanceInKmPerMin = distanceInMPerMin*METERS_TO_KM;
				
				// Distance must be in KM for latLonPlusRTheta...
				double[] latLon = GeoConstants.latLonPlusRTheta(originLat, originLon, distanceInKmPerMin, theta);
			
				// The returned array holds latitude first and longitude second.
				double lon = latLon[1];
				double lat = latLon[0];
				
				endPoint = xformToUse.xform(new Point2D.Double(lon, lat), endPoint);
				
				double x2 = endPoint.getX(); double y2 = endPoint.getY();
				
				// Coordinates are rounded to whole pixels, and _numPeriods - 1 is passed along
				// with the head size and a 45 degree head angle, so the default of 3 periods gives
				// 2.
				DrawingUtils.drawTickedArrow((int) Math.round(x1), (int) Math.round(y1), (int) Math.round(x2), (int) Math.round(y2), WIND_HEAD_SIZE, Math.PI/4, _numPeriods-1, 4, g);
			}
        }
    }

    /**
     * @return Returns the _color.
     */
    public Color getColor(){
        return _color;
    }

    /**
     * @param c
     *            The _color to set; null is ignored.
     */
    public void setColor(Color c){
        // A null colour leaves the previous one in place.
        if (c == null)
            return;

        _color = c;
    }

    /**
     * @param numPeriods
     *            number of periods to draw tick marks for
     */
    public void setNumPeriods(int numPeriods){
        // This changes both the arrow length, through numMinutes, and the value passed to
        // drawTickedArrow; no range is checked.
        _numPeriods = numPeriods;
    }

    /**
     * @param minutes The minutes in period to _numMinutesInPeriod.
     */
    public void setNumMinutesInPeriod(int minutes){
        // Arrow length scales linearly with this value; no range is checked.
        _numMinutesInPeriod = minutes;
    }

}
