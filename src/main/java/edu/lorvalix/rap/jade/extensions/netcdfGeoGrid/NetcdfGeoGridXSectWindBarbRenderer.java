/*
 * Draws wind barbs on a vertical cross-section view from two netCDF grids: the primary value
 * object's data and its secondary value object's data. The layer's flag decides whether the pair
 * is read as u and v components or as speed and direction. render first checks the layer and both
 * value objects, builds the altitude and data unit converters, and maps each altitude level to a
 * screen row. For every sample point along the section path it finds the nearest grid node in
 * projection space, then draws a barb at thinned points and records a tooltip for each one. The
 * tooltip list is rebuilt on each render, so getToolTipInfos reflects only the most recent call.
 */
package edu.lorvalix.rap.jade.extensions.netcdfGeoGrid;

import edu.lorvalix.rap.jade.appcore.JAMLocator;
import edu.lorvalix.rap.jade.model.DataLayer;
import edu.lorvalix.rap.jade.model.data.WindPOI;
import edu.lorvalix.rap.jade.model.xsect.XSectPath;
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
import edu.lorvalix.rap.util.geo.LonLatPoint;
import edu.lorvalix.rap.util.log.RapLogLevel;
import edu.lorvalix.rap.util.math.Rounding;
import edu.lorvalix.rap.util.transfer.CopySettings;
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
import ucar.nc2.dt.GridDatatype;
import ucar.unidata.geoloc.ProjectionImpl;
import ucar.unidata.geoloc.ProjectionPoint;

public class NetcdfGeoGridXSectWindBarbRenderer extends NetcdfGeoGridXSectWindRenderer {
    private static final Logger _log = Logger.getLogger(NetcdfGeoGridXSectWindBarbRenderer.class.getName());

    public static final String XSECTMDVRENDERER_ELEMENT = "NetcdfGeoGridXSectWindBarbRenderer";

    /**
     * Draws each barb glyph; render hands it one WindPOI and an explicit screen point per barb.
     */
    private POIRenderer _poiRenderer = new WindBarbRenderer();

    /**
     * Filled with one entry per barb actually drawn, so after a render its size matches the number
     * of barbs on screen.
     */
    private List _toolTipInfos = new ArrayList(); // list of ToolTipInfos for current render cycle

    public NetcdfGeoGridXSectWindBarbRenderer() {
	super();

	setToolTipRenderer(new SimpleToolTipRenderer());
    }

    public Object copy (CopySettings settings) throws Exception {
	// The cast throws ClassCastException if the superclass copy returns an object of another type.
	return (NetcdfGeoGridXSectWindBarbRenderer) super.copy(settings);
    }

    // return the collection of ToolTipInfos for the current render cycle
    public Collection getToolTipInfos() {
	// Returns the live list rather than a copy, so callers see entries added during rendering and
	// lose them when the next render clears it.
	return _toolTipInfos;
    }

    /**
     * Render Netcdf GeoGrid wind grid as xsect wind barbs.
     */
    public void render(DataLayerView dlView, DataLayer layerToRender, Graphics graphics) throws RendererException {

	// Clearing first keeps tooltips from an earlier render from lingering, including when this
	// render returns early below.
	_toolTipInfos.clear();

	if (!(layerToRender instanceof NetcdfGeoGridXSectWindBarbDataLayer)) {
	    throw new RendererException(getClass().getName() + ":render() cannot render a " +
					layerToRender.getClass().getName() +
					" when expecting a NetcdfGeoGridXSectWindBarbDataLayer.");
	}

	ViewSpaceCoordinator vsc = dlView.getViewSpaceCoordinator();
	ModelSpaceCoordinator msc = layerToRender.getModelSpaceCoordinator();

	// Stays null when either coordinator is missing; the altitude loop then skips the
	// model-to-screen step.
	Xform xformToUse = null;

	if ((vsc != null) && (msc != null)) {
	    xformToUse = XformFactory.getInstance().createXform(msc, vsc,
	        new XformSpaceSpan(SpaceType.MODEL, SpaceType.SCREEN));
	}

	NetcdfGeoGridXSectWindBarbDataLayer xsectLayer = (NetcdfGeoGridXSectWindBarbDataLayer) layerToRender;
	NetcdfGeoGridXSectVO vo = (NetcdfGeoGridXSectVO) layerToRender.getValueObject();

	if (vo == null) {
	    _log.log(RapLogLevel.DVLPR_WARNING, getClass().getName() + ":render() cannot render a null NetcdfGeoGridVO for layer " + layerToRender.getDisplayName());
	    return;
	}

	GridDatatype geoGrid = vo.getGrid();

	// check to make sure secondary vo exists.
	NetcdfGridVO tempSecondVO = vo.getSecondaryVO();
	// A barb needs two values, so without a secondary value object that holds data there is
	// nothing to pair with the primary values, and render draws nothing.
	if (tempSecondVO == null) {
	    _log.log(RapLogLevel.WARNING, getClass().getName() + ": render requires a secondary NetcdfGeoGridVO for wind barb rendering for dlView id = " + dlView.getId());
	    return;
	}

	// make sure secondary vo is of right class.
	if (!(tempSecondVO instanceof NetcdfGeoGridXSectVO)) {
	    _log.log(RapLogLevel.WARNING, getClass().getName() + ": render requires a secondary NetcdfGeoGridXSectVO for wind barb rendering for dlView id = " + dlView.getId() + " but the VO is of type " + tempSecondVO.getClass() + ".");
	    return;
	}

	// make sure secondary vo data values are non-null.
	if (tempSecondVO.getDataValues() == null) {
	    _log.log(RapLogLevel.WARNING, getClass().getName() + ": render cannot render null DataValues for secondaryVO wind barb rendering for dlView id = " + dlView.getId());
	    return;
	}

	// The checks above ensure this cast succeeds and that its data values are non-null.
	NetcdfGeoGridXSectVO secondaryVO = (NetcdfGeoGridXSectVO)vo.getSecondaryVO();

	// Create a converter for altitude units in the data file
	// to the altitude units used by the layer (for Y axis/layer reference).
	// Can be null if no converter can be created
	UnitConverter altitudeConverter = null;
	UnitConverter dataToViewUnitConverter = null;
	Unit viewUnits = null;
	Unit dataUnits = null;

	// Any exception in this block is caught below and logged, and converters not yet built stay
	// null; rendering then goes on with unconverted altitudes or wind values.
	try {
	    Unit dataAltUnits = vo.getDataAltitudeUnits(); // units in data file
	    altitudeConverter = UnitConverter.createConverter( dataAltUnits, xsectLayer.getAltitudeUnits() );

	    // get units of data
	    String dataUnitsString = vo.getGrid().getUnitsString();
	    String viewUnitsSymbol;
	    UnitManager unitMgr = JAMLocator.getJAMLocator().getJAM(getJAMId()).getUnitManager();
	    dataUnits = unitMgr.getUnit(dataUnitsString);

	    // get units of view config
	    if (getCSGroup() != null) {
		ConfigSetting viewUnitsSymbolCS = getCSGroup().getConfigSetting("cs_netcdf_view_units_symbol");

		if (viewUnitsSymbolCS != null) {
		    viewUnitsSymbol = viewUnitsSymbolCS.getSelectedValue();
		    viewUnits = unitMgr.getUnit(viewUnitsSymbol);
		}
	    }

	    // A data-to-view converter exists only when both the grid's units string and the
	    // configured view unit symbol resolve through the unit manager; otherwise values are drawn
	    // in data units.
	    if ((dataUnits != null) && (viewUnits != null)) {
		dataToViewUnitConverter = UnitConverter.createConverter(dataUnits, viewUnits);
	    } else {
		// Once unitsWarningLogged is true this branch skips logging, so the fallback warning does
		// not repeat on later renders.
		if (!unitsWarningLogged) {
		    _log.log(RapLogLevel.WARNING, getClass().getName() + ": render() (for id = " + getId() + ") could not determine either data or view units.  Rendering as is. ");
		    unitsWarningLogged = true;
		}
	    }
	}
	catch (Exception ce) {
	    _log.severe(getClass().getName() + ":render() - could not convert altitude units: ");
	    ce.printStackTrace();
	}

	int zCount = geoGrid.getZDimension().getLength();
	Array zAxisValues = vo.getZAxisValues();
	Index zAxisIndex = zAxisValues.getIndex();

	// Pixel positions of center of altitude levels
	Point2D.Double tempPoint = new Point2D.Double();
	Point2D.Double altCenterPoint = new Point2D.Double();

	// Set up pixel info for altitude
	int[] screenZs = new int[zCount];

	// Converts each altitude level to the layer's units and transforms it to screen space with x
	// fixed at 0, keeping only the rounded pixel row; a transformed y of 212.6 gives row 213.
	for (int z = 0; z < zCount; z++) {
	    zAxisIndex.set(z);
	    double altCenter = zAxisValues.getDouble(zAxisIndex);

	    if (altitudeConverter != null) {
	        altCenter = altitudeConverter.convert(altCenter);
	    }

	    if (xformToUse != null) {
		tempPoint.setLocation(0, altCenter);
	        altCenterPoint = xformToUse.xform(tempPoint, altCenterPoint);
	    }

	    screenZs[z] = (int) (altCenterPoint.getY() + 0.5);
	}

	// Get coordinate values
	Array xValues = vo.getXAxisValues();
	Array yValues = vo.getYAxisValues();

	// Get sampling values
	XSectPath xsectPath = vo.getXSectPath();
	Dimension imageSize = dlView.getSize();

	// Each sample point owns an equal-width screen column; with an 800-pixel view and 200 samples
	// each column is 4 pixels wide and its center sits 2 pixels in.
	double screenCellDeltaX = (double)imageSize.width/xsectPath.getNumSamplePoints();
	double screenCellHalfDeltaX = screenCellDeltaX/2;

	// get x, z extents of view
	double xExtent = dlView.getSize().getWidth();
	double zExtent = dlView.getSize().getHeight();

	double numXCells = (double) xsectPath.getNumSamplePoints();
	double numZCells = (double) zCount;
	// Thins barbs to about one per 55 pixels on each axis: 200 samples across 800 pixels gives
	// round(55 * 200 / 800) = round(13.75) = 14, so every 14th sample gets a barb; 40 levels over
	// 400 pixels gives round(5.5) = 6.
	int windbarbSpacingX = (int) Math.round((11 * numXCells/xExtent) * 5);
	int windbarbSpacingZ = (int) Math.round((11 * numZCells/zExtent) * 5);

	// In a dense view the spacing can round to 0, and the modulo tests below would then divide by
	// zero; clamping to 1 draws at every cell instead.
	if (windbarbSpacingX < 1) {
	    windbarbSpacingX = 1;
	}

	if (windbarbSpacingZ < 1) {
	    windbarbSpacingZ = 1;
	}

	// Iterate through each sample point, transforming and re-Xforming.
	Index xIndex = xValues.getIndex();
	Index yIndex = yValues.getIndex();
	Array uData = vo.getDataValues();
	Index uIndex = uData.getIndex();
	Array vData = secondaryVO.getDataValues();
	Index vIndex = secondaryVO.getDataValues().getIndex();

	ProjectionImpl netcdfProjection = geoGrid.getProjection();
	LonLatPoint[] samplePts = xsectPath.getSamplePoints();

	for (int ptIndex = 0; ptIndex < samplePts.length; ptIndex++) {
	    // xCenter updated per sample point
	    int xCenter = (int) ((ptIndex * screenCellDeltaX) + screenCellHalfDeltaX + 0.5);

	    // Projects the sample point into the grid's projection coordinates so it can be compared
	    // directly with the x and y axis values.
	    ProjectionPoint projectedPoint = netcdfProjection.latLonToProj(samplePts[ptIndex].getLatitude(), samplePts[ptIndex].getLongitude());

	    int bestXIndex = 0;
	    double bestXDelta = Double.NaN;

	    // Linear nearest-neighbour search over the x axis: the first element seeds the best delta,
	    // and the strict less-than keeps the earliest index on ties; an empty axis leaves index 0.
	    for (int x = 0; x < xValues.getSize(); x++) {
	        if (x == 0) {
		    xIndex.set(0);
		    bestXIndex = 0;
		    bestXDelta = Math.abs(projectedPoint.getX() - xValues.getDouble(xIndex));
		} else {
		    xIndex.set(x);

		    double thisXValue = xValues.getDouble(xIndex);
		    double thisDelta = Math.abs(projectedPoint.getX() - thisXValue);

		    if (thisDelta < bestXDelta) {
			bestXIndex = x;
			bestXDelta = thisDelta;
		    }
		}
	    }

	    int bestYIndex = 0;
	    double bestYDelta = Double.NaN;

	    // The same search for the y axis, independent of the x result, so the chosen node is the
	    // closest in each coordinate separately.
	    for (int y = 0; y < yValues.getSize(); y++) {
	        if (y == 0) {
		    yIndex.set(0);
		    bestYIndex = 0;
		    bestYDelta = Math.abs(projectedPoint.getY() - yValues.getDouble(yIndex));
		} else {
		    yIndex.set(y);

		    double thisYValue = yValues.getDouble(yIndex);
		    double thisDelta = Math.abs(projectedPoint.getY() - thisYValue);

		    if (thisDelta < bestYDelta) {
			bestYIndex = y;
			bestYDelta = thisDelta;
		    }
		}
	    }

	    // An exception here abandons only the remaining altitudes of this sample point; the outer
	    // loop moves on to the next point.
	    try {
	        // iterate through altitudes (index)
		for (int z = 0; z < screenZs.length; z++) {
		    // A barb is drawn only where both the sample index and the level index fall on the
		    // spacing grid, for example samples 0, 14, 28 and levels 0, 6, 12.
		    if (((ptIndex % windbarbSpacingX)) == 0 && (z % windbarbSpacingZ) == 0) {
			// Both grids are indexed as level, y, x, so both data arrays must be rank 3 in that
			// order.
			uIndex.set(z, bestYIndex, bestXIndex);
			vIndex.set(z, bestYIndex, bestXIndex);

			double uValue = Double.NaN;
			double vValue = Double.NaN;

			if (dataToViewUnitConverter != null) {
			    uValue = dataToViewUnitConverter.convert (uData.getDouble(uIndex));
			    // In speed-and-direction mode the secondary value is a direction and is left
			    // unconverted; only speed, or both components in u/v mode, goes through the unit
			    // converter.
			    vValue = xsectLayer.useUAndV() ? dataToViewUnitConverter.convert (vData.getDouble(vIndex))
			                                   : vData.getDouble(vIndex);
			} else {
			    uValue = uData.getDouble(uIndex);
			    vValue = vData.getDouble(vIndex);
			}

			// only draw a barb where both values are defined
			if (!Double.isNaN(uValue) && !Double.isNaN(vValue)) {
				WindPOI windPOI = new WindPOI();

				// The geographic location is stored on the POI, but the barb is placed at the
				// explicit screenPoint passed to the renderer.
				windPOI.setLocation(samplePts[ptIndex].getLatitude(), samplePts[ptIndex].getLongitude());

				if (xsectLayer.useUAndV()) {
				    windPOI.setUCompAndVComp((float) uValue, (float) vValue);
				} else {
				    windPOI.setSpeedAndDir((float)uValue, (float)vValue);
				}

				graphics.setColor(Color.BLACK);

				Point screenPoint = new Point(xCenter, screenZs[z]);
				_poiRenderer.render(dlView, windPOI, false, screenPoint, null, graphics);

				// Builds text such as "Location: (-105.27, 40.01)", with longitude first and both
				// rounded to two places; speed and direction are then read back from the POI, so
				// they appear the same way in either input mode.
				String windBarbToolTip =
				        "Location: ("
			        + Rounding.round(samplePts[ptIndex].getLongitude(), 2)
				+ ", "
				+ Rounding.round(samplePts[ptIndex].getLatitude(), 2)
				+ ")";

				windBarbToolTip +=
			        "\n   Wind Speed: "
			        + Math.round(windPOI.getSpeed())
			        + " ";

				// The unit label follows the values actually shown: view units after conversion,
				// data units when no converter was built, and "Unk" when neither is known.
				if (dataToViewUnitConverter != null && viewUnits != null) {
				    windBarbToolTip += viewUnits.getSymbol();
				} else if (dataUnits != null) {
				    windBarbToolTip += dataUnits.getSymbol();
				} else {
				    windBarbToolTip += "Unk";
				}

				windBarbToolTip +=
				    "\n   Wind Direction: "
				    + Math.round( windPOI.getDir() )
				    + " ";

				windBarbToolTip += "deg";

		                // The point is cloned so the stored tooltip position is a separate object
		                // from the screenPoint handed to the barb renderer.
		                getToolTipInfos().add(new ToolTipInfo(
			        dlView, (Point) screenPoint.clone(), windBarbToolTip, getToolTipRenderer()));
			}
		    }
		}
	    }
	    catch (Exception e) { e.printStackTrace(); }
	}
    }
} // NetcdfGeoGridXSectWindBarbRenderer
