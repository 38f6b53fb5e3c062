package edu.lorvalix.rap.jade.view.station;

import edu.lorvalix.rap.datatype.Station;
import edu.lorvalix.rap.jade.appcore.JAMLocator;
import edu.lorvalix.rap.jade.model.DataLayer;
import edu.lorvalix.rap.jade.model.NamedLocation;
import edu.lorvalix.rap.jade.model.dataaccess.ValueObject;
import edu.lorvalix.rap.jade.view.DataLayerView;
import edu.lorvalix.rap.jade.view.renderer.DataLayerRenderer;
import edu.lorvalix.rap.jade.view.renderer.NamedLocationToolTipRenderer;
import edu.lorvalix.rap.jade.view.tooltip.ToolTipInfo;
import edu.lorvalix.rap.jade.xform.SpaceType;
import edu.lorvalix.rap.jade.xform.ViewSpaceCoordinator;
import edu.lorvalix.rap.jade.xform.Xform;
import edu.lorvalix.rap.jade.xform.XformFactory;
import edu.lorvalix.rap.jade.xform.XformSpaceSpan;
import edu.lorvalix.rap.util.log.RapLogLevel;
import edu.lorvalix.rap.util.swing.Formatter;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Logger;

/**
 * StationsRenderer class.
 * 
 * @extends DataLayerRenderer
 * 
 */
public class StationsRenderer
    extends DataLayerRenderer
{

    private final static Logger _log =
        Logger.getLogger(StationsRenderer.class.getName());

	private final static Color DEFAULT_COLOR = Color.BLACK;
	/**
	 * This font is used for every station label.
	 */
	private final static Font DEFAULT_FONT = new Font("Dialog",Font.BOLD, 14 );

    /**
     * List of ToolTipInfo objects, one for each rendered station.
     */
    private List _toolTipInfos = new ArrayList();

    
    public StationsRenderer()
    {
        super();
        // Tool tips are built from NamedLocation objects, not Stations, so this renderer must
        // accept NamedLocation.
        setToolTipRenderer( new NamedLocationToolTipRenderer() );
    }

    /**
     * Gather and return a list of all of the ToolTipInfo objects of all of the
     * renderers which get rendered by this DataLayer renderer.
     * 
     *@return a Collection are of ToolTipInfo objects, one for each Renderer
     * which was rendered by this DataLayerRenderer.
     */
    public Collection getToolTipInfos()
    {
        return _toolTipInfos;
    }

	/**
	 * Renders the stations of the given layer as labelled circles.
	 *@param view view to be rendered in.
	 *@param layerToRender the DataLayer to be rendered.
	 *@param g graphics to be used in rendering.
	 */
	public void render( DataLayerView view, DataLayer layerToRender, Graphics g )
	{
        //Validate the incoming objects.
        if ( view == null )
        {
			// Each missing input is logged and the call returns without drawing. Any tool tips
			// from the previous render are kept.
			_log.log(
				RapLogLevel.DVLPR_WARNING,
                "Cannot render a null DataLayerView in StationsRenderer." );
			return;
        }

        if ( layerToRender == null )
        {
			_log.log(
				RapLogLevel.DVLPR_WARNING,
                "Cannot render a null DataLayer in StationsRenderer." );
			return;
        }

        ValueObject vo = layerToRender.getValueObject();
        if ( null == vo )
        {
            _log.log(
                RapLogLevel.DVLPR_WARNING,
                "Cannot render a null ValueObject in StationsRenderer." );
            return;
        }

		// Assumes the Graphics passed in is a Graphics2D; any other type makes this cast throw.
		Graphics2D g2d = ( Graphics2D ) g;
		g2d.setColor( DEFAULT_COLOR );

		ViewSpaceCoordinator vsc = view.getViewSpaceCoordinator();
		if ( vsc == null )
        {
			_log.log(
				RapLogLevel.DVLPR_WARNING,
				"StationsRenderer.render: ViewSpaceCoordinator is null" );
			return;
		}

		//Retrieve the xform that we will use to display the named location.
		Xform xformToUse = XformFactory.getInstance().
				createXform( vsc, new XformSpaceSpan( SpaceType.WORLD, SpaceType.SCREEN ));
		if( null == xformToUse )
        {
			_log.log(
				RapLogLevel.DVLPR_WARNING,
				"StationsRenderer.render: Xform is null");
			return;
		}

        // Cleared only after all inputs are checked. From here on, this render's stations replace
        // the old tool tips.
        _toolTipInfos.clear();

		//Physical (screen) coordinates
		Point2D.Double tempPoint = new Point2D.Double();
		Point2D.Double screenPoint = null;

        //Retrieve the ValueObject (list of stations) from the layer.
        // Create a NamedLocation for each Station and draw that
        // instead of the Station itself, using the color registered
        // for the NamedLocation's label.
        Station station = null;
        List stations = ( List ) vo.getValues();
		Iterator i = stations.iterator();
		while ( i.hasNext() ) {
            Object o = i.next();
            // The first element that is not a Station ends the whole render. Stations already
            // drawn stay drawn, and their tool tips stay in the list.
            if ( !( o instanceof Station ))
            {
                _log.severe(
                    "StationsRenderer.render: expcetd ValueObject to return " +
                    "a List of Stations; received List of " +
                    o.getClass().getName() + " instead.");
                return;
            }
            
            station = ( Station ) o;
            tempPoint.setLocation(
                station.getLongitude(),
                station.getLatitude() );
            // A fresh destination point is made for each station, so screenPoint is never shared
            // across iterations.
            screenPoint = xformToUse.xform(
                    tempPoint, new Point2D.Double() );

            // The coordinator decides visibility. Off-screen stations get no symbol, no label and
            // no tool tip.
            if ( ! vsc.isOnScreen( screenPoint ))
                continue;

            NamedLocation namedLocation =
                new NamedLocation(
                    station.getLongitude(),
                    station.getLatitude(),
                    station.getStationId() );
            
            //Determine the color to use
            Color color = DEFAULT_COLOR;
            try
            {
                // The color is looked up by the location's label in the registry of the view's
                // JAM. Any failure, including a missing JAM, is printed and black is used.
                Color registeredColor =
                    JAMLocator.getJAMLocator().getJAM(
                        view.getJAMId() ).
                    getRegistry().getColor( namedLocation.getRefLabel() );
                        
                if ( registeredColor != null )
                    color = registeredColor;
            }
            catch ( Exception exc )
            {
                exc.printStackTrace();
            }

            // The color is set for each station because each label can map to a different
            // registered color.
            g2d.setColor( color );

            //Render the point screenPoint on the screen
            g2d.drawOval(
                (int) (screenPoint.x - 3),
                (int) (screenPoint.y - 3),
                6,
                6);

            // The label is drawn at the truncated station center, in the same color as the circle.
            Formatter.drawCleanString(
                station.getStationId(),
                g2d,
                DEFAULT_FONT,
                (int) ( screenPoint.x ),
                (int) ( screenPoint.y ),
                0.0d,
                color,
                null);

            // The tool tip point is rounded, while the circle and label truncate. For example, x =
            // 10.6 gives 11 here but 10 for the label.
            _toolTipInfos.add(
                new ToolTipInfo(
                    view,
                    new Point(
                        (int) ( screenPoint.x + 0.5 ),
                        (int) ( screenPoint.y + 0.5 )),
                    namedLocation,
                    getToolTipRenderer() ));

        }//endwhile

	} //end render

} //endclass StationsRenderer
