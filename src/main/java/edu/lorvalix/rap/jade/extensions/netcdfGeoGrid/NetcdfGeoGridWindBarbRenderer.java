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
import edu.lorvalix.rap.jade.xform.Space;
import edu.lorvalix.rap.jade.xform.SpaceType;
import edu.lorvalix.rap.jade.xform.ViewSpaceCoordinator;
import edu.lorvalix.rap.jade.xform.Xform;
import edu.lorvalix.rap.jade.xform.XformFactory;
import edu.lorvalix.rap.jade.xform.XformSpaceSpan;
import edu.lorvalix.rap.util.geo.OrientedLonLatArea;
import edu.lorvalix.rap.util.log.RapLogLevel;
import edu.lorvalix.rap.util.math.Rounding;
import edu.lorvalix.rap.util.unit.Unit;
import edu.lorvalix.rap.util.unit.UnitConverter;
import edu.lorvalix.rap.util.unit.UnitManager;
import edu.lorvalix.rap.util.viewConfig.ConfigSetting;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import org.jdom.Attribute;
import org.jdom.Element;

import ucar.ma2.Array;
import ucar.ma2.Index;
import ucar.nc2.dataset.CoordinateAxis1D;
import ucar.nc2.dt.GridDatatype;
import ucar.unidata.geoloc.LatLonPoint;
import ucar.unidata.geoloc.LatLonPointImpl;
import ucar.unidata.geoloc.ProjectionImpl;
import ucar.unidata.geoloc.ProjectionPoint;

/**
 * Renders a grid of velocity values as wind barbs where individual wind barbs
 * are spaced so that they do not collide with neighboring wind barbs at the
 * current zoom level or resolution. The direction the wind barb points is
 * derived from the direction of the wind. The number of white and black flags 
 * on each wind barb is derived from the strength of the wind.
 */
public class NetcdfGeoGridWindBarbRenderer extends NetcdfGeoGridWindRenderer
{

  /**
   * XML attribute names for the wind barb spacing and the spacing factor.
   */
  public static final String WIND_BARB_SPACING_ATTR = "windBarbSpacing";
  public static final String SPACING_FACTOR_ATTR = "spacingFactor";

  /**
   * Needed for logging.
   */
  private static final Logger _log =
  Logger.getLogger(NetcdfGeoGridRenderer.class.getName());

  /**
   * A 'spacing factor' that slows down the rate at which wind barbs will be 
   * added to deal with performance. This value controls how many wind barb 
   * lengths (or more specifically how long an approximation) to wait between 
   * placement. This value is arbitrary and relative to the NetCDF file most in use.
   */
  private double _windBarbSpacing = 11.0;
  
  /**
   * Allows for usage before the ability to set the value is introduced.
   */
  private double _spacingFactor = 5.0;

  /**
   * A POIRenderer used to actually render the wind barbs.
   */
  private POIRenderer _poiRenderer;

  /**
   * The Collection of ToolTipInfo objects associated with the current upcoming
   * rendering request.
   */
  private List _toolTipInfos;

  /**
   * Determines whether the wind barb will display speed or velocities.
   */
  private boolean _useUAndV;

  /**
   * Constructor for NetcdfGeoGridWindBarbRenderer
   */
  public NetcdfGeoGridWindBarbRenderer()
  {
    super();

    // Create the attribute renderers
    this._poiRenderer = new WindBarbRenderer();

    // Create toolTipInfo list
    this._toolTipInfos = new ArrayList();

    // Initialize
    this._useUAndV = false;

    this.setToolTipRenderer(new SimpleToolTipRenderer());
  }

  /**
   * Retrieve the Collection of ToolTipInfo objects associated with the previously
   * performed rendering request.
   */
  public Collection getToolTipInfos()
  {
    // This is the live list, not a copy; the next render() clears and refills it.
    return (this._toolTipInfos);
  }

  /**
   * Render the wind layer's grid as wind barbs and collect a ToolTipInfo for each barb.
   */
  public void render(DataLayerView dlView, DataLayer layerToRender, Graphics g) 
  throws RendererException
  {
    WindPOI windPOI;
    double uValue, vValue;
    Graphics2D g2d = (Graphics2D) g;
    Space screenSpace;
    Array uData;
    Index uDataIndex;
    Array vData;
    Index vDataIndex;
    UnitConverter dataToViewUnitConverter;
    Unit dataUnits;
    Unit viewUnits = null;
    ViewSpaceCoordinator vsc;
    Xform xformToUse;
    Xform world2View = null;
    Point intScreenPt;
    Point2D.Double screenPt;
    double xExtent;
    double yExtent;
    String windBarbToolTip;

    // Initialize
    this._toolTipInfos.clear();

    // Check data
    if (dlView == null || ! (layerToRender instanceof NetcdfGeoGridWindDataLayer)) {
      throw new RuntimeException(this.getClass().getName()
                                 + ": render() cannot render a null dlView, null layerToRender, or a layer that is not a NetCDFGridDataLayer.");
    }

    // Make sure that we are not working with a nullified value object
    if ( ! (layerToRender.getValueObject() instanceof NetcdfGridVO) ) {
      _log.log(RapLogLevel.WARNING,
               this.getClass().getName()
               + ": render cannot render a non NetcdfGeoGridVO or null.");
      return;
    }
    
    NetcdfGeoGridWindDataLayer windLayer = (NetcdfGeoGridWindDataLayer) layerToRender;
    // The layer's u/v flag is copied into this renderer so deriveDataValue() interprets the two
    // grids the same way the barbs below do.
    this.setUseUAndV(windLayer.useUAndV());

    // Make sure that the geogrids contained in the value object are not null
    NetcdfGridVO vo = (NetcdfGridVO) layerToRender.getValueObject();
    GridDatatype geoGrid = vo.getGrid();
    if (geoGrid == null) {
      _log.log(RapLogLevel.WARNING,
               this.getClass().getName()
               + ": render cannot render a null GeoGrid for dlView id = " + dlView.getId());
      return;
    }

    // The secondary value object supplies the second grid, the v component or the direction; a
    // barb cannot be built from one grid.
    NetcdfGridVO secondaryVO = vo.getSecondaryVO();
    if (secondaryVO == null) {
      _log.log(RapLogLevel.WARNING,
               this.getClass().getName()
               + ": render requires a secondary NetcdfGeoGridVO for wind barb rendering for dlView id = " + dlView.getId());
      return;
    }

    GridDatatype secondaryGeoGrid = secondaryVO.getGrid();
    if (secondaryGeoGrid == null) {
      _log.log(RapLogLevel.WARNING,
               this.getClass().getName()
               + ": cannot render a null secondary GeoGrid for dlView id = " + dlView.getId());
      return;
    }

    // Get the view/screen space transform
    vsc = dlView.getViewSpaceCoordinator();
    xformToUse = null;
    world2View = null;

    if (vsc != null) {
      // WORLD to SCREEN places each barb; the WORLD to VIEW transform is kept alongside it.
      xformToUse = XformFactory.getInstance().createXform
          (vsc, new XformSpaceSpan(SpaceType.WORLD, SpaceType.SCREEN));
      world2View = XformFactory.getInstance().createXform
          (vsc, new XformSpaceSpan(SpaceType.WORLD, SpaceType.VIEW));
    } else {
      _log.log(RapLogLevel.SEVERE,
               this.getClass().getName()
               + ": render() cannot render without a VSC for the dlView id = " +
               dlView.getId());
      return;
    }

    OrientedLonLatArea vp = vsc.getViewportAreaInWorldCoords(16);
    Rectangle2D.Double vpBounds_world = vp.getBounds();
    double viewortCenterLongitude_world = vpBounds_world.getCenterX();

    ProjectionImpl netCDFProjection = geoGrid.getProjection();

    try {

      // Obtain the grid data
      uData = vo.getDataValues();
      uDataIndex = uData.getIndex();
      vData = secondaryVO.getDataValues();
      vDataIndex = vData.getIndex();


      // Determine the data (file) units and the view (menu prescribed) units and the
      // appropriate unit converter to convert the data units to view units.
      // Don't understand this code. It makes certain silent assumptions (e.g. unit manager comes from the jam)
      // and so is very fragile.
      dataToViewUnitConverter = null;
      viewUnits = null;
      dataUnits = null;
      try {

        String dataUnitsString = null;
        // Any failure in this unit lookup is caught below and rendering continues with raw file
        // values.
        dataUnitsString = vo.getGrid().getUnitsString();

        UnitManager unitMgr = JAMLocator.getJAMLocator().getJAM(this.getJAMId()).getUnitManager();
        dataUnits = unitMgr.getUnit(dataUnitsString);

        // Use the view units from the config settings, if there are any.
        if (this.getCSGroup() != null) {
          ConfigSetting viewUnitsSymbolCS = this.getCSGroup().getConfigSetting("cs_netcdf_view_units_symbol");
          if (viewUnitsSymbolCS != null) {
            String viewUnitsSymbol = viewUnitsSymbolCS.getSelectedValue();
            viewUnits = unitMgr.getUnit(viewUnitsSymbol);
          }
        }


        if (dataUnits != null && viewUnits != null) {
          dataToViewUnitConverter = UnitConverter.createConverter(dataUnits, viewUnits);
        } else {
          // Set after the first warning, so later renders stay quiet.
          if (!unitsWarningLogged) {
            _log.log(RapLogLevel.WARNING,
                     this.getClass().getName() + ": render() (for id = " +this.getId() +
                     ") could not determine either data or view units.  Rendering as is. ");
            unitsWarningLogged = true;
          }
        }
      } catch (Exception e) {
        e.printStackTrace();
      }


      // Set up axis. There might be units here, however, we are not doing anything with
      // them because we are currently utilitzing the unidata LatLonPoint mechanism. This
      // means that all units (accounting for projections) are in degrees.
      // However... Figure out where the view starts and ends so we can calculate
      // how densely to fill the window with windbarbs.

      // Old X and Y gridBuf stuff
      CoordinateAxis1D xAxis = vo.getXAxis();
      // The loops cover the whole grid, not just the visible part; only the spacing below depends
      // on the viewport.
      Array xAxisValues = vo.getXAxisValues();
      int xDim = (int) xAxis.getSize();

      // Old X and Y gridBuf stuff
      CoordinateAxis1D yAxis = vo.getYAxis();
      Array yAxisValues = vo.getYAxisValues();
      int yDim = (int) yAxis.getSize();

      LatLonPoint uniLatLonPoint;
      screenPt = new Point2D.Double();
      intScreenPt = new Point();
      int x;
      int y;
      double xValue;
      double yValue;

      // Iterate through the grid, creating a wind barb only at spaced grid points, since
      // a barb at every grid point would cause significant performance problems and render as a glob.
      Index xAxisValuesIndex = xAxisValues.getIndex();
      Index yAxisValuesIndex = yAxisValues.getIndex();

      g2d.setColor(Color.black);
      screenSpace = vsc.getSpace(SpaceType.SCREEN);
      xExtent = screenSpace.getXExtent();
      yExtent = screenSpace.getYExtent();

      // Determine how far the wind barbs can be apart and not collide with a fairly
      // decent amount of padding.
      Point2D.Double point1ScreenSpace = new Point2D.Double(0.0, 0.0);
      Point2D.Double point2ScreenSpace = new Point2D.Double(0.0, 0.0);

      // Create Xform to move from source(SCREEN) to destination(WORLD)
      Xform screen2World = XformFactory.getInstance().createXform
          (vsc, new XformSpaceSpan(SpaceType.SCREEN, SpaceType.WORLD));

      // Perform the transformation on the cell values
      point1ScreenSpace = screen2World.xform(new Point2D.Double(0.0, 0.0), point1ScreenSpace);
      point2ScreenSpace = screen2World.xform(new Point2D.Double(xExtent, yExtent), point2ScreenSpace);

      // The values initially are in longitude and latitude, but we now use a Unidata projection
      // class to transform the coordinates back into the X and Y values we used to import the original
      // project.

      ProjectionPoint unidataPoint = netCDFProjection.latLonToProj(point1ScreenSpace.y, point1ScreenSpace.x);
      point1ScreenSpace.x = unidataPoint.getX();
      point1ScreenSpace.y = unidataPoint.getY();

      unidataPoint = netCDFProjection.latLonToProj(point2ScreenSpace.y, point2ScreenSpace.x);
      point2ScreenSpace.x = unidataPoint.getX();
      point2ScreenSpace.y = unidataPoint.getY();

      // These are spans in projection coordinates across the screen, not counts of grid cells.
      double numXCells = Math.abs(point2ScreenSpace.getX() - point1ScreenSpace.getX());
      double numYCells = Math.abs(point2ScreenSpace.getY() - point1ScreenSpace.getY());

      // Grid step between barbs; for example 11 * 2000 / (800 * 5) = 5.5, rounded to 6, draws
      // every 6th column. A zero extent falls back to 1.
      int windbarbSpacingX = xExtent == 0 ? 1 : (int) Math.round( (_windBarbSpacing * numXCells) / (xExtent * this._spacingFactor));
      int windbarbSpacingY = yExtent == 0 ? 1 : (int) Math.round( (_windBarbSpacing * numYCells) / (yExtent * this._spacingFactor));
      // Clamped to at least 1 so the modulo test below never divides by zero and a dense zoom
      // draws every point.
      if (windbarbSpacingX < 1) {
        windbarbSpacingX = 1;
      }
      if (windbarbSpacingY < 1) {
        windbarbSpacingY = 1;
      }

      windBarbToolTip = new String();

      for (y = 0; y < yDim; y++) {
        yAxisValuesIndex.set(y);
        yValue = yAxisValues.getDouble(yAxisValuesIndex);

        for (x = 0; x < xDim; x++) {
          // A barb is drawn only where both the column and the row are multiples of their step.
          if ( (x % windbarbSpacingX) != 0 || (y % windbarbSpacingY) != 0) {
            continue;
          }
          xAxisValuesIndex.set(x);
          xValue = xAxisValues.getDouble(xAxisValuesIndex);

          try {
            // The rank of u chooses the index for both grids, so v must have the same shape.
            // Leading dimensions are pinned to 0, the first time and level.
            if (uData.getRank() == 4) {
              // default
              uDataIndex.set(0, 0, y, x);
              vDataIndex.set(0, 0, y, x);
            } else if (uData.getRank() == 3) {
              uDataIndex.set(0, y, x);
              vDataIndex.set(0, y, x);
            } else {
              uDataIndex.set(y, x);
              vDataIndex.set(y, x);
            }
          } catch (Exception e) {
            e.printStackTrace();
            _log.log(RapLogLevel.WARNING,
                     this.getClass().getName() + ": render() (for Renderer id = " +
                     this.getId() + ") could not render because of an unknown Netcdf RANK situation. ");
            return;
          }

          // A NaN in either component, after conversion if any, skips the point: no barb and no
          // tooltip.
          uValue = Double.NaN;
          vValue = Double.NaN;

          if (dataToViewUnitConverter != null) {
            uValue = dataToViewUnitConverter.convert(uData.getDouble(uDataIndex));
            vValue = windLayer.useUAndV() ? dataToViewUnitConverter.convert(vData.getDouble(vDataIndex))
                                          : vData.getDouble(vDataIndex);
          } else {
            uValue = uData.getDouble(uDataIndex);
            vValue = vData.getDouble(vDataIndex);
          }

          if ( (!Double.isNaN(uValue)) && (!Double.isNaN(vValue))) {
            // The point when lat/lon normalized
            uniLatLonPoint = netCDFProjection.projToLatLon(xValue, yValue);

            // Create the world point where the center of the WindBarb will be
            // located
            double lon = LatLonPointImpl.lonNormal(uniLatLonPoint.getLongitude(), viewortCenterLongitude_world);
            Point2D.Double windBarbCenterWorld = new Point2D.Double(lon,
                uniLatLonPoint.getLatitude());

            // The point when transformed into screen space
            screenPt = xformToUse.xform(windBarbCenterWorld, screenPt);

            // The uItem and uValue will be turned into a WindPOI
            windPOI = new WindPOI();

            // Set the WindPOI appropriately.
            windPOI.setLocation(windBarbCenterWorld.getY(),
                                windBarbCenterWorld.getX());
            // With u/v false, the primary grid holds speed and the secondary holds direction.
            if (windLayer.useUAndV()) {
              windPOI.setUCompAndVComp( (float) uValue, (float) vValue);
            } else {
              windPOI.setSpeedAndDir( (float) uValue, (float) vValue);
            }

            // Adding 0.5 before truncation rounds non-negative coordinates to the nearest pixel,
            // e.g. 12.5 becomes 13.
            intScreenPt.x = (int) (screenPt.x + 0.5);
            intScreenPt.y = (int) (screenPt.y + 0.5);

            // Now render the wind barb for this point.
            g2d.setColor(Color.black);

            this._poiRenderer.render(dlView, windPOI, false, intScreenPt, null, g2d);

            // Now set up the toolTipInfo
            windBarbToolTip = "Location: (" +
                              Rounding.round( uniLatLonPoint.getLongitude(), 2) + ", " +
                              Rounding.round( uniLatLonPoint.getLatitude(), 2) + ")";

            windBarbToolTip += "\n   Wind Speed: " +
                               Math.round(windPOI.getSpeed()) + " ";
            // The view-unit symbol is shown only when a converter actually produced view units;
            // otherwise the values are still in data units.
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

            // Now store the tooltipinfo in our list for later rendering
            this.getToolTipInfos().add(
              new ToolTipInfo(dlView, (Point) intScreenPt.clone(),
                              windBarbToolTip, this.getToolTipRenderer()));
          }
        }
      }
    } catch (Exception ex) {
      ex.printStackTrace();
    }

    return;
  }
  
  /**
   * In u/v mode the value is the speed combined from both grids; otherwise the primary grid
   * already holds speed.
   */
  protected double deriveDataValue(Array geoGridValues, Index geoGridIndex,
                                   Array secondaryGeoGridValues, Index secondaryGeoGridIndex)
  {
    double value; 
    if (this.useUAndV()) 
      value = super.deriveDataValue(geoGridValues, geoGridIndex, secondaryGeoGridValues, secondaryGeoGridIndex);
    else
      value = geoGridValues.getDouble(geoGridIndex);
    
    return value;
  }

  /**
   * A missing attribute keeps the current value (11 and 5 by default); a non-numeric one throws
   * from getDoubleValue().
   */
  public void resolveXMLObjectRefs(Element element, Map bucket) throws Exception {

    super.resolveXMLObjectRefs(element, bucket);

    Attribute windBarbSpacingAttr = element.getAttribute(WIND_BARB_SPACING_ATTR);
    if (windBarbSpacingAttr != null) {
      this._windBarbSpacing = windBarbSpacingAttr.getDoubleValue();
    }

    Attribute windBarbSpacingFactorAttr = element.getAttribute(SPACING_FACTOR_ATTR);
    if (windBarbSpacingFactorAttr != null) {
      this._spacingFactor = windBarbSpacingFactorAttr.getDoubleValue();
    }
  }

  /**
   * Writes both spacing values so that resolveXMLObjectRefs() restores them; returns null whenever
   * the superclass does.
   */
  public Element toXML(Map bucket) {

    Element elem = super.toXML(bucket);
    if (elem == null) {
      return null;
    }

    elem.setAttribute(WIND_BARB_SPACING_ATTR, this._windBarbSpacing + "");
    elem.setAttribute(SPACING_FACTOR_ATTR, this._spacingFactor + "");

    return elem;
  }
  
  private boolean useUAndV() { return this._useUAndV; }
  private void setUseUAndV(boolean isUAndV) { this._useUAndV = isUAndV; }

}
