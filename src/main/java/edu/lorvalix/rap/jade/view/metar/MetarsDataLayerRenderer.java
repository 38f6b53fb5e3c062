/*
 * Draws the METAR stations of a MetarsDataLayer onto a view and supplies the on/off settings for
 * the parts of each station model. The render method reads the layer's value object and projects
 * each station's longitude and latitude from world to screen space. It hands each point inside the
 * view to the POI renderer and records a ToolTipInfo for it. Those records stay available through
 * getToolTipInfos until the next render clears them. The constructor installs default POI and tool
 * tip renderers, copy duplicates both, and getCSGroup builds the settings group on first use.
 */
package edu.lorvalix.rap.jade.view.metar;

import edu.lorvalix.rap.jade.model.DataLayer;
import edu.lorvalix.rap.jade.model.metar.Metar;
import edu.lorvalix.rap.jade.model.metar.MetarsDataLayer;
import edu.lorvalix.rap.jade.model.metar.MetarsVO;
import edu.lorvalix.rap.jade.view.DataLayerView;
import edu.lorvalix.rap.jade.view.renderer.DataLayerRenderer;
import edu.lorvalix.rap.jade.view.renderer.POIRenderer;
import edu.lorvalix.rap.jade.view.renderer.RendererException;
import edu.lorvalix.rap.jade.view.renderer.ToolTipRenderer;
import edu.lorvalix.rap.jade.view.tooltip.ToolTipInfo;
import edu.lorvalix.rap.jade.xform.SpaceType;
import edu.lorvalix.rap.jade.xform.ViewSpaceCoordinator;
import edu.lorvalix.rap.jade.xform.Xform;
import edu.lorvalix.rap.jade.xform.XformFactory;
import edu.lorvalix.rap.jade.xform.XformSpaceSpan;
import edu.lorvalix.rap.util.log.RapLogLevel;
import edu.lorvalix.rap.util.transfer.CopySettings;
import edu.lorvalix.rap.util.viewConfig.BooleanConfigSetting;
import edu.lorvalix.rap.util.viewConfig.CSGroup;
import edu.lorvalix.rap.util.viewConfig.ConfigException;
import edu.lorvalix.rap.util.viewConfig.SimpleCSGroup;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.logging.Logger;

/**
 * A sub class of {@link DataLayerRenderer} for METARs.
 *
 */
public class MetarsDataLayerRenderer extends DataLayerRenderer {

    //
    // Private Member Fields
    //

    /**
     * Log.
     */
    private Logger _log = Logger.getLogger(MetarsDataLayerRenderer.class.getName());

    /**
     * Config setting group name for all Metars config settings.
     *
     */
    public static final String METARS_CSG_ID = "csg_metars";

    /**
     * Configuartion setting ids - for enabling/disabling each component of the
     * POI for a station model.
     */

    public static final String WIND_BARBS_CS_ID = "cs_metarsWindBarbs";

    /**
     * Each of these ids becomes the id of one BooleanConfigSetting in getCSGroup, so the settings
     * can be looked up by these constants.
     */
    public static final String TEMP_CS_ID = "cs_metarsTemp";

    public static final String DEW_POINT_CS_ID = "cs_metarsDewPoint";

    public static final String PRESSURE_CS_ID = "cs_metarsPressure";

    public static final String VISIBILITY_CS_ID = "cs_metarsVisibility";

    public static final String REL_HUM_CS_ID = "cs_metarsRelHumidity";

    public static final String STATION_ID_CS_ID = "cs_metarsStationID";

    public static final String ONE_HR_PRECIP_CS_ID = "cs_metars1HrPrecip";

    public static final String TWENTY4_HR_PRECIP_CS_ID = "cs_metars24HrPrecip";

    public static final String ALTIMETER_CS_ID = "cs_metarsAltimeter";

    public static final String CEILING_CS_ID = "cs_metarsCeiling";

    public static final String WEATHER_CS_ID = "cs_metarsWeather";

    /**
     * Tool Tip Info collected in call to render.
     */
    private List _toolTipInfos = new ArrayList();

    // ////////////////////
    //
    // Constructors
    //
    // ////////////////////

    public MetarsDataLayerRenderer() {

        // Default Metar POIRenderer
        setPOIRenderer(new MetarFlightCatRenderer());

        // Default Metar toolTipRenderer
        setToolTipRenderer(new MetarToolTipRenderer());
    }

    @Override
    public Object copy(CopySettings copySettings)
	throws Exception {
	// The base class makes the copy, and this override then swaps in copies of this instance's two
	// pluggable renderers.
	MetarsDataLayerRenderer copy = (MetarsDataLayerRenderer) super.copy(copySettings);

	// copy the possibly subclassed renderers
	copy.setPOIRenderer((POIRenderer) getPOIRenderer().copy(copySettings));
	// Each renderer is copied through its own copy method, so a renderer that replaced the
	// constructor's default carries over to the copy.
	copy.setToolTipRenderer((ToolTipRenderer) getToolTipRenderer().copy(copySettings));

	return copy;
    }
	


    /**
     * Returns the live list rather than a snapshot. A caller that keeps it will see it emptied and
     * refilled by the next render.
     */
    @Override
    public Collection getToolTipInfos() {
        return _toolTipInfos;
    }

    /*
     * (non-Javadoc)
     * 
     * @see edu.lorvalix.rap.jade.view.renderer.DataLayerRenderer#getCSGroup()
     */
    @Override
    public CSGroup getCSGroup() {
        // The group is built lazily on the first call that finds none stored in the base class.
        // Later calls return the stored group unchanged.
        if (null == super.getCSGroup()) {
            try {
                // Twelve boolean settings are added below, each starting as false. So until a
                // caller changes them, every optional part of the station model is switched off.
                CSGroup csGroup = new SimpleCSGroup();
                csGroup.setName(METARS_CSG_ID);

                BooleanConfigSetting showWindBarbs = new BooleanConfigSetting(
                        false);
                showWindBarbs.setId(WIND_BARBS_CS_ID);
                showWindBarbs.setLabel("Show Wind Barbs");
                csGroup.addConfigSetting(showWindBarbs);

                BooleanConfigSetting showTemp = new BooleanConfigSetting(false);
                showTemp.setId(TEMP_CS_ID);
                showTemp.setLabel("Show Temperature");
                csGroup.addConfigSetting(showTemp);

                BooleanConfigSetting showVis = new BooleanConfigSetting(false);
                showVis.setId(VISIBILITY_CS_ID);
                showVis.setLabel("Show Visibility");
                csGroup.addConfigSetting(showVis);

                BooleanConfigSetting showDewPoint = new BooleanConfigSetting(
                        false);
                showDewPoint.setId(DEW_POINT_CS_ID);
                showDewPoint.setLabel("Show Dewpoint");
                csGroup.addConfigSetting(showDewPoint);

                BooleanConfigSetting showRelHum = new BooleanConfigSetting(
                        false);
                showRelHum.setId(REL_HUM_CS_ID);
                showRelHum.setLabel("Show Relative Humidity");
                csGroup.addConfigSetting(showRelHum);

                BooleanConfigSetting showPressure = new BooleanConfigSetting(
                        false);
                showPressure.setId(PRESSURE_CS_ID);
                showPressure.setLabel("Show Sea Level Pressure");
                csGroup.addConfigSetting(showPressure);

                BooleanConfigSetting showStationID = new BooleanConfigSetting(
                        false);
                showStationID.setId(STATION_ID_CS_ID);
                showStationID.setLabel("Show Station ID");
                csGroup.addConfigSetting(showStationID);

                BooleanConfigSetting show1HrPrecip = new BooleanConfigSetting(
                        false);
                show1HrPrecip.setId(ONE_HR_PRECIP_CS_ID);
                show1HrPrecip.setLabel("Show 1 Hour Precip");
                csGroup.addConfigSetting(show1HrPrecip);

                BooleanConfigSetting show24HrPrecip = new BooleanConfigSetting(
                        false);
                show24HrPrecip.setId(TWENTY4_HR_PRECIP_CS_ID);
                show24HrPrecip.setLabel("Show 24 Hour Precip");
                csGroup.addConfigSetting(show24HrPrecip);

                BooleanConfigSetting showAltimeter = new BooleanConfigSetting(
                        false);
                showAltimeter.setId(ALTIMETER_CS_ID);
                showAltimeter.setLabel("Show Altimeter");
                csGroup.addConfigSetting(showAltimeter);

                BooleanConfigSetting showCeiling = new BooleanConfigSetting(
                        false);
                showCeiling.setId(CEILING_CS_ID);
                showCeiling.setLabel("Show Ceiling");
                csGroup.addConfigSetting(showCeiling);

                BooleanConfigSetting showWeather = new BooleanConfigSetting(
                        false);
                showWeather.setId(WEATHER_CS_ID);
                showWeather.setLabel("Show Weather");
                csGroup.addConfigSetting(showWeather);

                // The state is cached only after all twelve settings are added, and before the
                // group is handed to the base class.
                csGroup.cacheState();
                setCSGroup(csGroup);
            } catch (ConfigException ce) {
                // If building fails, nothing is stored and the return below may give null. The
                // next call retries the whole build because the null check runs again.
                this._log.warning("MetarsDataLayerRenderer.getCSGroup: Cannot create CSGroup:\n"
                        + ce);
            }

        }
        return super.getCSGroup();
    }

    // ////////////////////
    //
    // DataLayerRenderer Implementation
    //
    // ////////////////////

    /**
     * 
     * @param dlView
     *            DataLayerView
     * @param layerToRender
     *            DataLayer
     * @param g
     *            Graphics
     * @throws RendererException
     */
    @Override
    public void render(DataLayerView dlView, DataLayer layerToRender, Graphics g)
            throws RendererException {

        // clear all tool tips collected in last render.
        this._toolTipInfos.clear();

        // Make sure we're not mis-used...
        if (!(layerToRender instanceof MetarsDataLayer)) {
            // The tool tip list was already cleared above. So when this exception is thrown, no
            // stale tool tips from an earlier layer remain.
            throw new RendererException("Cannot render a "
                    + layerToRender.getClass().getName()
                    + " when expecting a MetarsDataLayer in "
                    + "MetarsDataLayerRenderer.render(). ");
        }

        // Get the VO.
        MetarsVO metarsVO = ((MetarsDataLayer) layerToRender).getMetarsVO();

        // Leave now if the VO is null...
        if (metarsVO == null) {
            // A null value object ends the render with nothing drawn and an empty tool tip list. A
            // warning is logged, but no exception is thrown.
            this._log.log(RapLogLevel.DVLPR_WARNING,
                    "MetarsDataLayerRenderer: VO is null");
            return;
        }

        // create the list of Metars in lat/lon space.
        List metarsList = (List) metarsVO.getValues();

        // xform the list of Metars from Lat/Lon to XY space.
        ViewSpaceCoordinator vsc = dlView.getViewSpaceCoordinator();
        // The transform maps world coordinates to screen coordinates for this view's coordinator.
        // It is created anew on every render.
        Xform xformToUse = XformFactory.getInstance().createXform(vsc,
                new XformSpaceSpan(SpaceType.WORLD, SpaceType.SCREEN));
        // When no transform can be built, the render stops quietly with an empty tool tip list.
        if (null == xformToUse) {
            this._log.log(RapLogLevel.DVLPR_WARNING,
                    "MetarsDataLayerRenderer.render: Xform is null");
            return;
        }

        // create the view's screen's bounds.
        Dimension size = dlView.getSize();
        // The bounds are anchored at the origin, so contains accepts x from 0 to width minus one
        // and y from 0 to height minus one. For example, in an 800 by 600 view a station at x 800
        // is skipped.
        Rectangle screenBounds = new Rectangle(0, 0, size.width, size.height);

        // iterate through the list of Metars and render them in the view.
        Point2D.Double point = new Point2D.Double();
        int numRendered = 0;
        // The list from the value object is cast and iterated as raw objects. Each element is cast
        // to Metar, and an element of any other type would throw ClassCastException.
        for (Object aMetarsList : metarsList) {
            Metar metar = (Metar) aMetarsList;

            // xform the Lat/Lon point into x,y point.
            point = xformToUse.xform(new Point2D.Double(metar
                    .getStation().getLongitude(), metar.getStation()
                    .getLatitude()), point);
            // Longitude is passed as x and latitude as y, and the same point object is reused as
            // the transform's output. Rounding decides the pixel: 10.5 becomes 11, and -0.4
            // becomes 0, which still lies inside the bounds.
            Point metarScreenPoint = new Point((int) Math.round(point.getX()),
                    (int) Math.round(point.getY()));

            // Only render if inside the screen...
            if (!(screenBounds.contains(metarScreenPoint))) {
                // Stations outside the view get neither drawing nor a tool tip, so hovering can
                // only find visible stations.
                continue;
            }

            // The station is drawn by whichever POI renderer is currently set, which is
            // MetarFlightCatRenderer unless it has been replaced.
            this.getPOIRenderer().render(dlView, metar, false,
                    metarScreenPoint, screenBounds, g);

            // Counts only the stations that passed the bounds test. This is the number written to
            // the log below.
            numRendered++;

            // create and add a ToolTipInfo to the list of those to be used to
            // render the tool tip.
            this._toolTipInfos.add(new ToolTipInfo(dlView, metarScreenPoint,
                    metar, this.getToolTipRenderer()));

        }
        // Logged at fine level, so the count appears only when that logger is set to fine or
        // lower.
        this._log.fine(this.getId() + ": rendered " + numRendered + " METARs");

    }

}
