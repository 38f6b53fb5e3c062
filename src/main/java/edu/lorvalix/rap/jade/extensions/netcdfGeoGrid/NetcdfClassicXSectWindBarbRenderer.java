package edu.lorvalix.rap.jade.extensions.netcdfGeoGrid;

import edu.lorvalix.rap.jade.appcore.JAMLocator;
import edu.lorvalix.rap.jade.model.DataLayer;
import edu.lorvalix.rap.jade.model.data.WindPOI;
import edu.lorvalix.rap.jade.view.DataLayerView;
import edu.lorvalix.rap.jade.view.renderer.POIRenderer;
import edu.lorvalix.rap.jade.view.renderer.RendererException;
import edu.lorvalix.rap.jade.view.renderer.SimpleToolTipRenderer;
import edu.lorvalix.rap.jade.view.renderer.WindBarbRenderer;
import edu.lorvalix.rap.jade.view.tooltip.ToolTipInfo;
import edu.lorvalix.rap.jade.xform.ModelSpaceCoordinator;
import edu.lorvalix.rap.jade.xform.SpaceType;
import edu.lorvalix.rap.jade.xform.ViewSpaceCoordinator;
import edu.lorvalix.rap.jade.xform.Xform;
import edu.lorvalix.rap.jade.xform.XformFactory;
import edu.lorvalix.rap.jade.xform.XformSpaceSpan;
import edu.lorvalix.rap.util.log.RapLogLevel;
import edu.lorvalix.rap.util.math.Rounding;
import edu.lorvalix.rap.util.transfer.CopySettings;
import edu.lorvalix.rap.util.unit.ConversionException;
import edu.lorvalix.rap.util.unit.Unit;
import edu.lorvalix.rap.util.unit.UnitConverter;
import edu.lorvalix.rap.util.unit.UnitManager;
import edu.lorvalix.rap.util.viewConfig.ConfigSetting;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.logging.Logger;

import ucar.ma2.Array;
import ucar.ma2.Index;

/**
 * This class is a renderer that will draw wind barbs on a vertical xsection
 * view, using a WindBarbRenderer for the individual barb icons.
 *
 */
public class NetcdfClassicXSectWindBarbRenderer
        extends NetcdfGeoGridRendererBase {

    private static final Logger _log = Logger.getLogger(
            NetcdfClassicXSectWindBarbRenderer.class.getName());

    /** POI renderer used to render the wind barbs*/
    private POIRenderer _poiRenderer = new WindBarbRenderer();
    /**
     * This list is cleared at the start of each render and gets one entry per barb drawn.
     */
    private List _toolTipInfos = new ArrayList();

    /**
     * Constructor.
     */
    public NetcdfClassicXSectWindBarbRenderer() {
        super();
        setToolTipRenderer(new SimpleToolTipRenderer());
    }

    /**
     * Copy this renderer.
     *
     * @param settings the settings to use when copying this renderer.
     * @return the copy.
     */
    @Override
    public Object copy(CopySettings settings) throws Exception {
        NetcdfClassicXSectWindBarbRenderer copy = null;
        copy = (NetcdfClassicXSectWindBarbRenderer) super.copy(settings);
        return copy;
    }

    /**
     * To use this renderer, just call with a NetcdfGeoGridXSectWindBarbDataLayer
     * DataLayer; the rest of the rendering context is dynamically determined
     * based upon the layer's data source.
     *
     *
     * @param dlView
     * @param layerToRender
     * @param graphics
     * @throws RendererException
     */
    @Override
    public void render(DataLayerView dlView,
            DataLayer layerToRender,
            Graphics graphics)
            throws RendererException {
        // The list is cleared first so tooltips from the previous render never remain, even when
        // this render returns early.
        _toolTipInfos.clear();

        // make sure we have a wind barb 'xsect' DataLayer
        if (!(layerToRender instanceof NetcdfGeoGridXSectWindBarbDataLayer)) {
            throw new RendererException(getClass().getName() +
                    ":render() cannot render a " +
                    layerToRender.getClass().getName() +
                    " when expecting a NetcdfGeoGridXSectWindBarbDataLayer.");
        }

        // get the view space --> model space mapper
        ViewSpaceCoordinator vsc = dlView.getViewSpaceCoordinator();

        // get the model space --> screen space coord sys
        ModelSpaceCoordinator msc = layerToRender.getModelSpaceCoordinator();

        // set up the xform we'll need
        Xform xformToUse = null;
        // If either coordinator is missing, xformToUse stays null and the levels are not
        // transformed below.
        if (vsc != null && msc != null) {
            xformToUse =
                XformFactory.getInstance().
                    createXform(msc, vsc, new XformSpaceSpan(SpaceType.MODEL,
                    SpaceType.SCREEN));
        }

        NetcdfGeoGridXSectWindBarbDataLayer xsectLayer = null;
        NetcdfClassicXSectVO vo = null;

        xsectLayer = (NetcdfGeoGridXSectWindBarbDataLayer) layerToRender;
        vo = (NetcdfClassicXSectVO) layerToRender.getValueObject();
        if (vo == null) {
            _log.log(RapLogLevel.DVLPR_WARNING,
                    getClass().getName() +
                    ":render() cannot render a null " +
                    "NetcdfClassicXSectVO for layer " +
                    layerToRender.getDisplayName());
            return;
        }

        // Convert the vertical levels from their own units to the layer's
        // altitude units.
        UnitConverter altitudeConverter = null;
        // A failed altitude conversion is only logged, and the levels are then used in their own
        // units.
        try {
            Unit vlevelsUnit = vo.getVLevelsUnit();
            altitudeConverter = UnitConverter.
                createConverter(vlevelsUnit,
                xsectLayer.getAltitudeUnits());

        } catch (ConversionException ce) {
            _log.warning("NetcdfClassicXSectRenderer.render - " +
                    "could not convert altitude units: " + ce);
        }


        // Retrieve the data unit from the value object's first data array. Then
        // retrieve the actual unit from the unit manager. If either one are
        // unresolved, give an error message and proceed with null data and
        // view unit values.
        UnitConverter dataToViewUnitConverter = null;
        Unit viewUnits = null;
        Unit dataUnits = null;
        // Only the first array's unit is looked up, and it is used for both arrays.
        try {
            // retrieve the data's units
            String dataUnitsString = vo.getDataArraysUnits().get(0);
            UnitManager unitMgr = JAMLocator.getJAMLocator().getJAM(getJAMId()).
                    getUnitManager();
            dataUnits = unitMgr.getUnit(dataUnitsString);

            if (getCSGroup() != null) {
                // retrieve the view's preferred unit symbol
                ConfigSetting viewUnitsSymbolCS =
                        getCSGroup().
                        getConfigSetting("cs_netcdf_view_units_symbol");
                if (viewUnitsSymbolCS != null) {
                    String viewUnitsSymbol = viewUnitsSymbolCS.getSelectedValue();
                    // now retrieve the actual Unit representation
                    viewUnits = unitMgr.getUnit(viewUnitsSymbol);
                }
            }

            // A converter is built only when both units resolved; otherwise values are drawn
            // unconverted. The flag keeps the warning from repeating.
            if (dataUnits != null && viewUnits != null) {
                dataToViewUnitConverter = UnitConverter.
                        createConverter(dataUnits, viewUnits);
            } else if (!unitsWarningLogged) {
                _log.log(RapLogLevel.WARNING,
                        getClass().getName() +
                        ": render() (for id = " + getId() +
                        ") could not determine either data or view units." +
                        "  Rendering as is. ");
                unitsWarningLogged = true;
            }
        } catch (Exception ce) {
            _log.severe(
                    getClass().getName() +
                    ":render() - could not convert altitude units: ");
            ce.printStackTrace();
        }


        List<Array> dataArrays = vo.getDataArrays();
        // Exactly two arrays are needed. The first holds u or speed and the second holds v or
        // direction, chosen by useUAndV.
        if (dataArrays.size() != 2) {
            _log.warning(
                    "NetcdfClassicXSectWindBarbRenderer " + getId() +
                    ": render() when dataArrays.size() != 2 (u and v or spd and dir)");
            return;
        }
        Array uData = dataArrays.get(0);
        Index uIndex = uData.getIndex();
        int uDataDimCount = uData.getShape().length;
        if (uDataDimCount < 3 || uDataDimCount > 4) {
            _log.warning(
                    "NetcdfClassicXSectWindBarbRenderer " + getId() +
                    ": Cannot render() when U-dataArray has " + uDataDimCount +
                    " dimensions; expected 3 or 4 dimensions.");
            return;
        }
        Array vData = dataArrays.get(1);
        Index vIndex = vData.getIndex();
        int vDataDimCount = vData.getShape().length;
        if (vDataDimCount < 3 || vDataDimCount > 4) {
            _log.warning(
                    "NetcdfClassicXSectWindBarbRenderer " + getId() +
                    ": Cannot render() when V-dataArray has " + vDataDimCount +
                    " dimensions; expected 3 or 4 dimensions.");
            return;
        }

        Point2D.Double tempPoint = new Point2D.Double();
        Point2D.Double altCenterPoint = new Point2D.Double();

        // Screen zs for the different levels
        int screenZs[] = new int[vo.getNumVLevels()];

        // Each level's screen y is computed once here and reused for every column.
        for (int vlevelIndex = 0; vlevelIndex < vo.getNumVLevels();
                vlevelIndex++) {

            double altCenter = vo.getVLevels()[vlevelIndex];
            if (altitudeConverter != null) {
                altCenter = altitudeConverter.convert(altCenter);
            }

            if (xformToUse != null) {
                tempPoint.setLocation(0, altCenter);
                altCenterPoint = xformToUse.xform(tempPoint, altCenterPoint);
            }

            // Adding 0.5 before the cast rounds a non-negative y to the nearest pixel, for example
            // 12.6 becomes 13.
            screenZs[vlevelIndex] = (int) (altCenterPoint.getY() + 0.5);
        }


        Dimension imageSize = dlView.getSize();
        // Each sample point gets an equal-width column. For example, 800 px over 100 points gives
        // 8 px columns with centres at x*8+4.
        double screenCellDeltaX = (double) imageSize.width / vo.getNumSamplePts();
        double screenCellHalfDeltaX = screenCellDeltaX / 2.0;


        double xExtent = dlView.getSize().getWidth();
        double zExtent = dlView.getSize().getHeight();

        // Reduce the number of wind-barbs when there is not enough screen space.
        // The actual number is a function of the size of the view. The "5" sets a
        // maximum density for the barbs.
        int windbarbSpacingX = (int) Math.round((
                (11.0 * (double) vo.getNumSamplePts()) /
                xExtent) * 5.0);
        int windbarbSpacingZ = (int) Math.round((
                (11.0 * (double) vo.getNumVLevels()) /
                zExtent) * 5.0);
        // Spacings below 1 are raised to 1, so every point is drawn and the modulo below never
        // divides by zero. For example, 100 points over 800 px gives 11*100/800*5 = 6.875, which
        // rounds to 7, so every 7th column is drawn.
        if (windbarbSpacingX < 1) {
            windbarbSpacingX = 1;
        }
        if (windbarbSpacingZ < 1) {
            windbarbSpacingZ = 1;
        }
        // Any exception stops the remaining barbs, but tooltips already added are kept.
        try {
            for (int x = 0; x < vo.getNumSamplePts(); x++) {
                for (int z = 0; z < screenZs.length; z++) {
                    // Only indices that are multiples of the spacing are drawn, and index 0 is
                    // always drawn.
                    if (x % windbarbSpacingX != 0 || z % windbarbSpacingZ != 0) {
                        continue;
                    }

                    // This is the pixel centre of column x, rounded to the nearest pixel.
                    int xCenter = (int) (((double) x * screenCellDeltaX) +
                            screenCellHalfDeltaX + 0.5);

                    /*
                     * 3-D data is indexed as (z, 0, x); 4-D data has a
                     * leading time dimension and is indexed as (0, z, 0, x).
                     */
                    if (uDataDimCount == 3) {
                        uIndex.set(z, 0, x);
                    } else {
                        uIndex.set(0, z, 0, x);
                    }

                    if (vDataDimCount == 3) {
                        vIndex.set(z, 0, x);
                    } else {
                        vIndex.set(0, z, 0, x);
                    }

                    // Retrieve the value at the 'depths' provided above.
                    double uValue = Double.NaN;
                    double vValue = Double.NaN;
                    // The same converter is applied to both arrays, except that a direction is never converted.
                    if (dataToViewUnitConverter != null) {
                        uValue = dataToViewUnitConverter.convert(
                                uData.getDouble(uIndex));
                        vValue = xsectLayer.useUAndV()
                                ? dataToViewUnitConverter.convert(
                                vData.getDouble(vIndex))
                                : vData.getDouble(vIndex);
                    } else {
                        uValue = uData.getDouble(uIndex);
                        vValue = vData.getDouble(vIndex);
                    }
                    // A NaN in either component skips the point entirely, with no barb and no
                    // tooltip.
                    if (Double.isNaN(uValue) || Double.isNaN(vValue)) {
                        continue;
                    }


                    //first create a new wind poi
                    WindPOI windPOI = new WindPOI();
                    // The screen position comes from xCenter and screenZs. The sample point's lat,
                    // lon and alt only describe the POI and its tooltip.
                    windPOI.setLocation(vo.getSamplePoints()[x].getLatitude(),
                            vo.getSamplePoints()[x].getLongitude());
                    windPOI.setZ(vo.getSamplePoints()[x].getAltitude().floatValue());
                    // The first value is taken as u or speed and the second as v or direction.
                    if (xsectLayer.useUAndV()) {
                        windPOI.setUCompAndVComp((float) uValue,
                                (float) vValue);
                    } else {
                        // we have spd and dir, so set up accordingly
                        windPOI.setSpeedAndDir((float) uValue,
                                (float) vValue);
                    }
                    graphics.setColor(Color.BLACK);
                    Point screenPoint = new Point(xCenter, screenZs[z]);
                    _poiRenderer.render(
                            dlView,
                            windPOI,
                            false,
                            screenPoint,
                            null,
                            graphics);


                    // now add this POI to the list of ToolTipInfo's, giving it
                    // its own copy of the screen point
                    String windBarbToolTip =
                            "Location: (" +
                            Rounding.round(vo.getSamplePoints()[x].getLongitude(),
                            2) + ", " +
                            Rounding.round(vo.getSamplePoints()[x].getLatitude(), 2) +
                            ")";
                    windBarbToolTip += "\n   Wind Speed: " +
                            Math.round(windPOI.getSpeed()) + " ";
                    // The view unit is shown only when a conversion was applied; otherwise the
                    // data unit is shown, or "Unk" when neither is known.
                    if (dataToViewUnitConverter != null && viewUnits != null) {
                        windBarbToolTip += viewUnits.getSymbol();
                    } else if (dataUnits != null) {
                        windBarbToolTip += dataUnits.getSymbol();
                    } else {
                        windBarbToolTip += "Unk";
                    }
                    windBarbToolTip += "\n   Wind Direction: " +
                            Math.round(windPOI.getDir()) + " ";
                    windBarbToolTip += "deg";


                    ToolTipInfo toolTipInfo = new ToolTipInfo(dlView,
                            (Point) screenPoint.clone(),
                            windBarbToolTip,
                            getToolTipRenderer());

                    getToolTipInfos().add(toolTipInfo);
                }
            }
        } catch (Exception e) {
            // log any failure and stop rendering this layer
            e.printStackTrace();
        }
    }

    @Override
    public Collection getToolTipInfos() {
        return _toolTipInfos;
    }
}
