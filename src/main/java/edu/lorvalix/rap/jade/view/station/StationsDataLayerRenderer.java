package edu.lorvalix.rap.jade.view.station;

import edu.lorvalix.rap.jade.model.DataLayer;
import edu.lorvalix.rap.jade.model.station.Station;
import edu.lorvalix.rap.jade.model.station.StationsDataLayer;
import edu.lorvalix.rap.jade.model.station.StationsVO;
import edu.lorvalix.rap.jade.view.DataLayerView;
import edu.lorvalix.rap.jade.view.renderer.DataLayerRenderer;
import edu.lorvalix.rap.jade.view.renderer.RendererException;
import edu.lorvalix.rap.jade.view.tooltip.ToolTipInfo;
import edu.lorvalix.rap.jade.xform.SpaceType;
import edu.lorvalix.rap.jade.xform.ViewSpaceCoordinator;
import edu.lorvalix.rap.jade.xform.Xform;
import edu.lorvalix.rap.jade.xform.XformFactory;
import edu.lorvalix.rap.jade.xform.XformSpaceSpan;
import edu.lorvalix.rap.util.log.RapLogLevel;
import edu.lorvalix.rap.util.transfer.CopySettings;

import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Logger;

/**
 * StationsDataLayerRenderer class.
 * 
 * @extends DataLayerRenderer
 * 
 * 
 */
public class StationsDataLayerRenderer
    extends DataLayerRenderer
{

    /**
     * Default station type
     */
    public static final String DEFAULT_TYPE = "DEFAULT";

    /**
     * Stations are to be represented as airports; hence, airport symbols are
     * to be used.
     */
    public static final String AIRPORT_TYPE = "AIRPORT";

    /**
     * Stations are to be represented as VORs; hence VORs are to be used.
     */
    public static final String VOR_TYPE = "VOR";

    private final static Logger _log =
        Logger.getLogger(StationsDataLayerRenderer.class.getName());

    /**
     * List of ToolTipInfo objects, one for each rendered station.
     */
    private List _toolTipInfos = new ArrayList();

    /**
     * Stored for getStationType. render draws with whatever POI renderer is set, whatever this
     * value is.
     */
    private String _stationType = DEFAULT_TYPE;

    /**
     *Constructor
     *  
     */
    public StationsDataLayerRenderer()
    {
        super();
        // These are the default symbol and tool tip renderers. The setters can replace them after
        // construction.
        setPOIRenderer(new StationRenderer());
        setToolTipRenderer(new StationToolTipRenderer());
    }

    /**
     * Create a copy of this object.
     */
    public Object copy(CopySettings cSettings)
        throws Exception
    {
        StationsDataLayerRenderer sDlr =
            (StationsDataLayerRenderer) super.copy(cSettings);
        return sDlr;
    } //endcopy

    /**
     * Gather and return a list of all of the ToolTipInfo objects of all of the
     * renderers which get rendered by this DataLayer renderer.
     * 
     *@return a Collection are of ToolTipInfo objects, one for each Renderer
     * which was rendered by this DataLayerRenderer.
     */
    public Collection getToolTipInfos()
    {
        // Returns the live list, which each render call clears and refills.
        return _toolTipInfos;
    }

    /**
     * Render this StationsDataLayer via the given DataLayerView.
     * 
     *@param dlView
     *            the view object which wishes to display this object.
     *@param layerToRender
     *            the StationsDataLayer to render.
     *@param g
     *            Graphics class to use to do drawing.
     * @exception RendererException
     *                if the layer is not a StationsDataLayer.
     */
    public void render(DataLayerView dlView, DataLayer layerToRender,
        Graphics g)
        throws RendererException
    {
        // This checks the view's own data layer, not layerToRender. The list is cleared before
        // returning here, so no tool tips from the previous render remain.
        if (dlView.getDataLayer().getValueObject() == null)
        {
            _toolTipInfos.clear();
            return;
        }

        if (!(layerToRender instanceof StationsDataLayer))
        {
            throw
                new RendererException(
                    "Cannot render a " + layerToRender.getClass().getName() +
                    " when expecting a StationsDataLayer in StationsDataLayerRenderer.render(). ");
        }

        // Otherwise the list is cleared once the layer type has been accepted. From here on, a null
        // Xform leaves the list empty.
        _toolTipInfos.clear();

        StationsVO stationsVO =
            ((StationsDataLayer) layerToRender).getStationsVO();

        List stationsList = (List) stationsVO.getValues();

        ViewSpaceCoordinator vsc = dlView.getViewSpaceCoordinator();
        // Converts longitude/latitude world coordinates into screen pixels.
        Xform xformToUse =
            XformFactory.getInstance().createXform(
                vsc,
                new XformSpaceSpan(SpaceType.WORLD, SpaceType.SCREEN));

        if (null == xformToUse)
        {
            _log.log(
                RapLogLevel.DVLPR_WARNING,
                "StationsDataLayerRenderer.render: Xform is null");
            return;
        }

        int screenWidth = dlView.getWidth();
        int screenHeight = dlView.getHeight();
        // The screen rectangle is anchored at 0,0 and sized to the view.
        Rectangle screenBounds = new Rectangle(screenWidth, screenHeight);

        //Physical (screen) coordinates of a stations.
        Point2D.Double stationScreenPointDouble = null;

        boolean drawShadow = false;
        boolean showHeights = false;
        g.getFont();
        int lineWidth = 1;

        //loop through stations list, render each station that is on screen
        //and record its tooltip.
        Point2D.Double center = new Point2D.Double();
        Iterator iter = stationsList.iterator();
        while (iter.hasNext())
        {
            Station station = (Station) iter.next();
            // The result is written back into center. Its x and y are truncated to ints for the
            // symbol position.
            center =
                xformToUse.xform(
                    new Point2D.Double(
                        station.getLongitude(),
                        station.getLatitude()),
                    center);

            Point centerPoint =
                new Point((int) center.getX(), (int) center.getY());
            // The bounds are strict, so a station on column 0 or row 0, or at exactly the view
            // width or height, is neither drawn nor given a tool tip.
            if (centerPoint.getX() > 0
                && centerPoint.getY() > 0
                && centerPoint.getX() < dlView.getWidth()
                && centerPoint.getY() < dlView.getHeight())
            {
                // Every station is passed to the renderer with selected set to true.
                getPOIRenderer().render(
                    dlView,
                    station,
                    true,
                    centerPoint,
                    screenBounds,
                    g);

                // Tool tips are recorded only for stations that were drawn, in drawing order.
                _toolTipInfos.add(
                    new ToolTipInfo(
                        dlView,
                        centerPoint,
                        station,
                        getToolTipRenderer()));
            }

        }

    } //endrender

    /**
     * Set the station type as Airport, VOR, or default
     */
    public void setStationType(String stationType)
    {
        _stationType = stationType;
    } //endsetStationType

    public String getStationType()
    {
        return _stationType;
    } //endgetStationType
} //endclass StationsDataLayerRenderer
