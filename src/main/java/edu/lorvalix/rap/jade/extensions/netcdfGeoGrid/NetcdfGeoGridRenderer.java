package edu.lorvalix.rap.jade.extensions.netcdfGeoGrid;

import edu.lorvalix.rap.jade.appcore.JAMLocator;
import edu.lorvalix.rap.jade.model.DataLayer;
import edu.lorvalix.rap.jade.model.dataaccess.ValueObject;
import edu.lorvalix.rap.jade.view.DataLayerView;
import edu.lorvalix.rap.jade.view.legend.ColorScale;
import edu.lorvalix.rap.jade.view.renderer.RendererException;
import edu.lorvalix.rap.jade.xform.ScreenSpace;
import edu.lorvalix.rap.jade.xform.SpaceType;
import edu.lorvalix.rap.jade.xform.ViewSpaceCoordinator;
import edu.lorvalix.rap.jade.xform.Xform;
import edu.lorvalix.rap.jade.xform.XformFactory;
import edu.lorvalix.rap.jade.xform.XformSpaceSpan;
import edu.lorvalix.rap.util.geo.OrientedLonLatArea;
import edu.lorvalix.rap.util.log.RapLogLevel;
import edu.lorvalix.rap.util.unit.Unit;
import edu.lorvalix.rap.util.unit.UnitConverter;
import edu.lorvalix.rap.util.unit.UnitManager;
import edu.lorvalix.rap.util.viewConfig.ConfigException;
import edu.lorvalix.rap.util.viewConfig.ConfigSetting;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.logging.Logger;

import ucar.ma2.Array;
import ucar.ma2.Index;
import ucar.nc2.dataset.CoordinateAxis1D;
import ucar.nc2.dt.GridDatatype;
import ucar.unidata.geoloc.LatLonPoint;
import ucar.unidata.geoloc.LatLonPointImpl;
import ucar.unidata.geoloc.ProjectionImpl;

public class NetcdfGeoGridRenderer extends NetcdfGeoGridRendererBase
{
    private static final Logger _log = Logger.getLogger(NetcdfGeoGridRenderer.class.getName());

    /**
     * Sentinel for a cell corner with no computed screen position, so the next row knows to
     * recompute that corner rather than reuse it.
     */
    private static final int INT_NAN = Integer.MIN_VALUE;

    /**
     * Fills each grid cell as a screen polygon in its color, one row at a time, and merges runs of
     * same-colored cells in a row into one polygon. It logs and returns quietly when the value
     * object, grid, view-space coordinator or color scale is missing. A null dlView or a wrong
     * layer type throws instead.
     */
    public void render(DataLayerView dlView, DataLayer layerToRender, Graphics g)
        throws RendererException
    {
        Graphics2D g2d = (Graphics2D)g;

        // instanceof is false for null, so this test also rejects a null layerToRender.
        if (dlView == null ||
            !(layerToRender instanceof NetcdfGeoGridDataLayer))
        {
            throw new RuntimeException(this.getClass().getName() +
                ": render() cannot render a null dlView, null layerToRender, " +
                "or a layer that is not a NetCDFGridDataLayer.");
        }

        if (!(layerToRender.getValueObject() instanceof NetcdfGridVO))
        {
            if (layerToRender.getValueObject() == null)
            {
                _log.log(RapLogLevel.WARNING,
                         this.getClass().getName() +
                         ": render received a null VO.");
            }
            else
            {
                _log.log(RapLogLevel.WARNING,
                         this.getClass().getName() +
                         ": render received a VO that is not of type NetcdfGridVO.");
            }
            return;
        }

        NetcdfGridVO vo = (NetcdfGridVO)layerToRender.getValueObject();

        GridDatatype grid = vo.getGrid();

        if (grid == null)
        {
            _log.log(RapLogLevel.WARNING,
                this.getClass().getName() +
                ": render cannot render a null GeoGrid for dlView id = " +
                    dlView.getId());
            return;
        }

        ViewSpaceCoordinator vsc = dlView.getViewSpaceCoordinator();

        Xform xformToUse = null;
        Xform world2View = null;
        if (vsc != null)
        {
            xformToUse = XformFactory.getInstance().createXform(vsc,
                new XformSpaceSpan(SpaceType.WORLD, SpaceType.SCREEN));

            world2View = XformFactory.getInstance().createXform(vsc,
                new XformSpaceSpan(SpaceType.WORLD, SpaceType.VIEW));
        }
        else
        {
            _log.log(RapLogLevel.SEVERE,
                this.getClass().getName() +
                ": render() cannot render without a VSC for the dlView id = " +
                    dlView.getId());
            return;
        }

        OrientedLonLatArea vp = vsc.getViewportAreaInWorldCoords(16);

        Rectangle2D.Double vpBounds_world = vp.getBounds();
        // Longitudes are later normalized to within 180 degrees of this center, so cells near the
        // view stay contiguous instead of jumping to the far side.
        double viewPortCenterLon = vpBounds_world.getCenterX();

        ColorScale colorScale = dlView.getCurrentColorScale();
        if (colorScale == null)
        {
            _log.log(RapLogLevel.SEVERE,
                     this.getClass().getName() +
                     ": render() cannot render a null current color scale for the dlView id = " +
                     dlView.getId());
            return;
        }

        ProjectionImpl netCDFProjection = grid.getProjection();

        try
        {
            //----------------------------------------------------
            // Get the dimensions, increments, and values from the
            // coord axis values.
            CoordinateAxis1D xAxis = vo.getXAxis();
            Array xAxisValues = vo.getXAxisValues();
            xAxis.isRegular();
            double xDelta = xAxis.getIncrement();
            // Axis values are cell centers, and half the increment gives each edge. E.g. a center
            // of 10 with an increment of 2 spans 9 to 11.
            double xHalfDelta = xDelta / 2.0;
            int xDim = (int)xAxis.getSize();     // x = nclon

            CoordinateAxis1D yAxis = vo.getYAxis();
            Array yAxisValues = vo.getYAxisValues();
            yAxis.isRegular();
            double yDelta = yAxis.getIncrement();
            double yHalfDelta = yDelta / 2.0;
            int yDim = (int)yAxis.getSize();     // y = nclat

            ScreenSpace screenSpace = vsc.getCurrentScreenSpace();

            Point2D.Double screenSpaceOrigin = screenSpace.getOrigin();
            new Rectangle((int)screenSpaceOrigin.x, (int)screenSpaceOrigin.y,
                (int)screenSpace.getXExtent(), (int)screenSpace.getYExtent());

            Point2D.Double temp2DDouble     = new Point2D.Double();
            Point2D.Double llsp = new Point2D.Double();
            Point2D.Double ursp = new Point2D.Double();
            Point2D.Double lrsp = new Point2D.Double();
            Point2D.Double ulsp = new Point2D.Double();

            Index xAxisValuesIndex = xAxisValues.getIndex();
            Index yAxisValuesIndex = yAxisValues.getIndex();

            Color color = null;

            // We need coordinates for one more point than is in
            // xDim, since every cell has both a left and a right edge.
            int arraySize = xDim + 1;

            // upper* hold the top-edge corners of the current row and lower* the bottom-edge
            // corners. Index x is the left edge of cell x and x + 1 is its right edge, so
            // neighbouring cells share a slot.
            int[] upperXPoints = new int[arraySize];
            int[] upperYPoints = new int[arraySize];
            int[] lowerXPoints = new int[arraySize];
            int[] lowerYPoints = new int[arraySize];

            // colorStripedGrid contains the color for each coordinate.
            Color[][] colorStripedGrid = colorStripeTheGrid(xDim, yDim, vo,
                colorScale);

            // The row swap below reuses row y - 1's upper corners as row y's lower corners. That
            // holds because yValue - yHalfDelta of one row is yValue + yHalfDelta of the row
            // before it.
            for (int y = 0; y < yDim; y++)
            {
                yAxisValuesIndex.set(y);
                double yValue = yAxisValues.getDouble(yAxisValuesIndex);

                // Track whether or not the calculations done for the
                // previous cell were done.  If they were, we'll be
                // able to save some grief in this iteration.
                boolean xformedPrevLeftCell = false;

                // Shift bottom row into top row, so that we only have
                // to do a bunch of calculations for the *next*
                // rectangular row.
                if (y != 0)
                {
                    // The old lower arrays become scratch upper arrays. Every upper slot of this
                    // row gets rewritten in the x loop, either with a corner or with INT_NAN.
                    int[] tempXPoints = lowerXPoints;
                    int[] tempYPoints = lowerYPoints;
                    lowerXPoints = upperXPoints;
                    lowerYPoints = upperYPoints;
                    upperXPoints = tempXPoints;
                    upperYPoints = tempYPoints;
                }

                new String();

                for (int x = 0; x < xDim; x++)
                {
                    xAxisValuesIndex.set(x);
                    double xValue = xAxisValues.getDouble(xAxisValuesIndex);
                    // colorStripedGrid is indexed [x][y], column first.
                    color = colorStripedGrid[x][y];

                    if (color != null)
                    {
                        // Only bother with trying to find the region on the
                        // screen where this data value should be rendered if
                        // it falls within the range of the uppermost and
                        // lowermost feature value chosen by the user.

                        if (xformedPrevLeftCell)
                        {
                            // If there is no value filled in there yet
                            // (because we didn't do this calculation
                            // for the lower row last time around, do it
                            // now.

                            if (y == 0 || lowerXPoints[x + 1] == INT_NAN)
                            {
                                // These are assumed to be latitude, longitude
                                LatLonPoint uniLatLonPoint = netCDFProjection.projToLatLon(xValue + xHalfDelta, yValue - yHalfDelta);
                                // lonNormal keeps the longitude within 180 degrees of the viewport
                                // center before the world-to-screen transform.
                                temp2DDouble.setLocation(LatLonPointImpl.lonNormal(uniLatLonPoint.getLongitude(), viewPortCenterLon), uniLatLonPoint.getLatitude());

                                lrsp = xformToUse.xform(temp2DDouble, lrsp);

                                // Adding 0.5 before the int cast rounds to the nearest pixel for
                                // non-negative coordinates, e.g. 12.6 becomes 13.
                                lowerXPoints[x + 1] = (int)(lrsp.x + 0.5);
                                lowerYPoints[x + 1] = (int)(lrsp.y + 0.5);
                            }

                            // These are assumed to be latitude, longitude
                            LatLonPoint uniLatLonPoint = netCDFProjection.projToLatLon(xValue + xHalfDelta, yValue + yHalfDelta);
                            temp2DDouble.setLocation(LatLonPointImpl.lonNormal(uniLatLonPoint.getLongitude(), viewPortCenterLon), uniLatLonPoint.getLatitude());

                            ursp = xformToUse.xform(temp2DDouble, ursp);

                            // The left corners at index x were already written by the previous
                            // cell as its right corners, so only x + 1 is needed here.
                            upperXPoints[x + 1] = (int)(ursp.x + 0.5);
                            upperYPoints[x + 1] = (int)(ursp.y + 0.5);
                        }
                        else // !xformedPrevLeftCell
                        {
                            // If there is no value filled in there yet
                            // (because we didn't do this calculation
                            // for the lower row last time around, do it
                            // now.

                            if (y == 0 || lowerXPoints[x] == INT_NAN)
                            {
                                // These are assumed to be latitude, longitude
                                LatLonPoint uniLatLonPoint = netCDFProjection.projToLatLon(xValue - xHalfDelta, yValue - yHalfDelta);
                                temp2DDouble.setLocation(LatLonPointImpl.lonNormal(uniLatLonPoint.getLongitude(), viewPortCenterLon), uniLatLonPoint.getLatitude());

                                llsp = xformToUse.xform(temp2DDouble, llsp);

                                lowerXPoints[x] = (int)(llsp.x + 0.5);
                                lowerYPoints[x] = (int)(llsp.y + 0.5);
                            }

                            if (y == 0 || lowerXPoints[x + 1] == INT_NAN)
                            {
                                // These are assumed to be latitude, longitude
                                LatLonPoint uniLatLonPoint = netCDFProjection.projToLatLon(xValue + xHalfDelta, yValue - yHalfDelta);
                                temp2DDouble.setLocation(LatLonPointImpl.lonNormal(uniLatLonPoint.getLongitude(), viewPortCenterLon), uniLatLonPoint.getLatitude());

                                lrsp = xformToUse.xform(temp2DDouble, lrsp);

                                lowerXPoints[x + 1] = (int)(lrsp.x + 0.5);
                                lowerYPoints[x + 1] = (int)(lrsp.y + 0.5);
                            }

                            // These are assumed to be latitude, longitude
                            LatLonPoint uniLatLonPoint = netCDFProjection.projToLatLon(xValue - xHalfDelta, yValue + yHalfDelta);
                            temp2DDouble.setLocation(LatLonPointImpl.lonNormal(uniLatLonPoint.getLongitude(), viewPortCenterLon), uniLatLonPoint.getLatitude());

                            ulsp = xformToUse.xform(temp2DDouble, ulsp);

                            upperXPoints[x]     = (int)(ulsp.x + 0.5);
                            upperYPoints[x]     = (int)(ulsp.y + 0.5);

                            // These are assumed to be latitude, longitude
                            uniLatLonPoint = netCDFProjection.projToLatLon(xValue + xHalfDelta, yValue + yHalfDelta);
                            temp2DDouble.setLocation(LatLonPointImpl.lonNormal(uniLatLonPoint.getLongitude(), viewPortCenterLon), uniLatLonPoint.getLatitude());

                            ursp = xformToUse.xform(temp2DDouble, ursp);

                            upperXPoints[x + 1] = (int)(ursp.x + 0.5);
                            upperYPoints[x + 1] = (int)(ursp.y + 0.5);
                        }

                        // The x values between two cells should both be
                        // going up or both be going down (the y values in
                        // between should be constant).  If not, then
                        // we're looking at a spot in the grid where the
                        // lon bumps over the 180 (we're just robust to
                        // either 180 or -180).  In this case, we're going
                        // to ignore this data in the inner loop (and cross
                        // that cell off the list so that we don't even
                        // attempt to build a polygon with it).

                        if (x != 0)
                        {
                            // The sign test requires the step from upperXPoints[x-1] to [x] and
                            // the step from [x] to this cell's right corner to run the same way.
                            // E.g. 100, 110 then 50 gives (100 - 110) * (110 - 50) < 0, so
                            // the cell is dropped as wrapping past 180. A zero step gives 0 and
                            // the cell is kept, and so is a cell whose upperXPoints[x-1] holds
                            // INT_NAN (no point after two or more empty cells).
                            if (upperXPoints[x-1] != INT_NAN && (upperXPoints[x-1] - upperXPoints[x]) *
                                (upperXPoints[x] - upperXPoints[x + 1]) < 0)
                            {
                                // Nulling the color keeps the polygon pass from drawing this cell.
                                // Clearing the flag makes the next cell compute its own left
                                // corners.
                                colorStripedGrid[x][y] = null;
                                xformedPrevLeftCell = false;
                            }
                            else
                            {
                                // This cell was not invalidated, so make
                                // sure the flag reflects that fact so it
                                // is considered when doing the next cell.
                                xformedPrevLeftCell = true;
                            }
                        }
                        else
                        {
                            // The first cell has no left neighbour to
                            // compare against, so it is kept.
                            xformedPrevLeftCell = true;
                        }
                    } // if (color != null)
                    else
                    {
                        // Corner x is shared with the previous cell, so it is cleared only when
                        // that cell did not compute it.
                        if (!xformedPrevLeftCell)
                        {
                            // If the previous column was not transformed, it is
                            // bogus, even if only within a single cell.
                            lowerXPoints[x]     = INT_NAN;
                            lowerYPoints[x]     = INT_NAN;
                            upperXPoints[x]     = INT_NAN;
                            upperYPoints[x]     = INT_NAN;
                        }
                        // Badness the second, because we have one more value
                        // in the x dimension that is going to be ignored.
                        lowerXPoints[x + 1] = INT_NAN;
                        lowerYPoints[x + 1] = INT_NAN;
                        upperXPoints[x + 1] = INT_NAN;
                        upperYPoints[x + 1] = INT_NAN;

                        // Didn't do any calculation for a color that came
                        // up null, so we didn't do the cell.
                        xformedPrevLeftCell = false;
                    }
                } // for x

                //----------------------------------------------------
                // Finally draw some polygons.  Try to save as much work
                // as possible by bypassing calculations for neighboring
                // regions that would be fused with the region you're
                // currently considering.

                Polygon polyToRender = new Polygon();

                int x = 0;
                while (x < xDim)
                {
                    // One Polygon is reused across runs; reset drops the previous run's points.
                    polyToRender.reset();

                    color = colorStripedGrid[x][y];
                    if (color == null)
                    {
                        x++;
                        continue;
                    }

                    // The cell's own color always matches itself, so this returns at least 1 and x
                    // always advances.
                    int myNumExtraCells = buildPolygon(x, y, color,
                        colorStripedGrid, upperXPoints, upperYPoints,
                        lowerXPoints, lowerYPoints, polyToRender);

                    x += myNumExtraCells;

                    if (polyToRender.npoints > 0)
                    {
                        g2d.setColor(color);
                        g2d.fillPolygon(polyToRender);
                    }
                } // while x
            }
        }
        catch (Exception ex)
        {
            // Any failure abandons the remaining rows, and rows already filled stay drawn.
            ex.printStackTrace();
        }
    }

    //
    // Precompile the grid into a single set of x, y, and color to be
    // used this time around to paint the screen.
    //
    protected Color[][] colorStripeTheGrid(int xDim, int yDim, NetcdfGridVO vo,
        ColorScale colorScale)
    {
        // The result is [x][y]. Cells whose value is NaN are null and draw nothing.
        Array geoGridValues = vo.getDataValues();

        // The secondary grid is used only when it has data values. Each cell then comes from
        // deriveDataValue rather than the primary value alone.
        boolean useSecondaryGeoGrid =
            (vo.getSecondaryVO() != null &&
             vo.getSecondaryVO().getDataValues() != null);

        // Calculate any unit conversions which have to be made.

        UnitConverter dataToViewUnitConverter = null;
        // Conversion applies only when both data and view units resolve. Any failure here leaves
        // the converter null, and values are used as read.
        try
        {
            String dataUnitsString = vo.getGrid().getUnitsString();
    
            UnitManager unitMgr = JAMLocator.getJAMLocator().getJAM(getJAMId()).getUnitManager();
            Unit dataUnits = unitMgr.getUnit(dataUnitsString);
    
            Unit viewUnits = null;
    
            if (getCSGroup() != null)
            {
                ConfigSetting viewUnitsSymbolCS =
                    getCSGroup().getConfigSetting(VIEW_UNITS_SYMBOL_CS_ID);
        
                if (viewUnitsSymbolCS != null)
                {
                    String viewUnitsSymbol =
                        viewUnitsSymbolCS.getSelectedValue();
    
                    viewUnits = unitMgr.getUnit(viewUnitsSymbol);
                }
            }
    
            if (dataUnits == null || viewUnits == null)
            {
                // The flag lives on the renderer, so this message is logged at most once per
                // renderer instance.
                if (!unitsWarningLogged)
                {
                    _log.fine(getClass().getName() +
                             ": render() (for id = " + getId() +
                             ") could not determine either data or view units.  Rendering as is. ");
                    unitsWarningLogged = true;
                }
            }
            else
            {
                dataToViewUnitConverter =
                    UnitConverter.createConverter(dataUnits, viewUnits);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        // The grid is built [x][y], while the data array is read with latitude before longitude.
        Color [][] colorStripedGrid = new Color[xDim][yDim];
        Color color = null;

        Index index = geoGridValues.getIndex();
        Index secondaryIndex = null;
        if (useSecondaryGeoGrid)
        {
            secondaryIndex = vo.getSecondaryVO().getDataValues().getIndex();
        }

        double minValue = Double.NaN;
        double maxValue = Double.NaN;
        double dValue   = Double.NaN;

        for (int y = 0; y < yDim; y++)
        {
            for (int x = 0; x < xDim; x++)
            {
                int indexX = x;
                int indexY = y;

                try
                {
                    // Leading dimensions of rank 3 and rank 4 data are pinned at index 0, so only
                    // that slice is drawn.
                    if (geoGridValues.getRank() == 4) // x|lat|lon (Swap y,x if you want "lon|lat|x")
                    {
                        index.set(0, 0, indexY, indexX);
                        if (useSecondaryGeoGrid)
                        {
                            secondaryIndex.set(0, 0, indexY, indexX);
                        }
                    }
                    else if (geoGridValues.getRank() == 3) // x|lat|lon (Swap y,x if you want "lon|lat|x")
                    {
                        index.set(0, indexY, indexX);
                        if (useSecondaryGeoGrid)
                        {
                            secondaryIndex.set(0, indexY, indexX);
                        }
                    }
                    else // lat|lon (Swap y,x if you want "lon|lat")
                    {
                        index.set(indexY, indexX);
                        if (useSecondaryGeoGrid)
                        {
                            secondaryIndex.set(indexY, indexX);
                        }
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    _log.log(RapLogLevel.WARNING, this.getClass().getName() + ": " +
                        "render() (for Renderer id = " + getId() +
                        ") could not render because of an unknown Netcdf RANK situation. ");
                    // Returns the grid filled so far. Cells not yet reached stay null and draw
                    // nothing.
                    return colorStripedGrid;
                }

                if (!useSecondaryGeoGrid)
                {
                    dValue = geoGridValues.getDouble(index);
                }
                else
                {
                    dValue = deriveDataValue(geoGridValues, index,
                        vo.getSecondaryVO().getDataValues(), secondaryIndex);
                }

                if (dataToViewUnitConverter != null)
                {
                    dValue = dataToViewUnitConverter.convert(dValue);
                }

                // A NaN here, whether raw, derived or converted, leaves the cell transparent.
                if (Double.isNaN(dValue))
                {
                    color = null;  // null is treated as transparent
                }
                else
                {

                    // Render the color value
                    color = colorScale.getColorForValue(dValue);

                    // Update min and max values for NaN and for diagnostic info
                    if (Double.isNaN(minValue))
                    {
                        // A NaN minimum means no value has been seen yet, so the first real value
                        // seeds both bounds. The bounds feed only the log line below.
                        maxValue = dValue;
                        minValue = dValue;
                    }
                    else
                    {
                        if (dValue < minValue)
                        {
                            minValue = dValue;
                        }
                        if (dValue > maxValue)
                        {
                            maxValue = dValue;
                        }
                    }
                }
                
                colorStripedGrid[x][y] = color;
            }
        }

        _log.finest("\n\n" + this.getClass().getName() + ": render() " +
            "(for Renderer id = " + getId() +
            ") color striped grid with min/max values: " +
            minValue + " / " + maxValue + "\n\n");

        return colorStripedGrid;
    }

    /**
     * Hook for combining primary and secondary values at matching indexes. This version returns
     * NaN, so with a secondary grid every cell comes out null unless a subclass overrides it.
     */
    protected double deriveDataValue(Array geoGridValues, Index geoGridIndex,
        Array secondaryGeoGridValues, Index secondaryGeoGridIndex)
    {
        return Double.NaN;
    }

    // This function builds a polygon over the consecutive cells of the
    // same color in row y, starting at startX, and returns the number of
    // cells it covered.
    //
    // polyToRender is filled in place.
    private int buildPolygon(int startX, int rowY, Color color,
        Color[][] colorStripedGrid, int[] upperXPoints, int[] upperYPoints,
        int[] lowerXPoints, int[] lowerYPoints, Polygon polyToRender)
    {
        // We only want to recurse out to the xDim row, not the xDim + 1 row.
        if (startX >= colorStripedGrid.length)
        {
            return 0;
        }

        // Colors are compared by reference, so only cells holding the same Color instance join one
        // polygon. Recursion depth equals the run length, at most xDim.
        int numExtraCells = 0;

        // The latest column must be utilized to be counted as one more cell
        if (color == colorStripedGrid[startX][rowY])
        {
            // Points go out along the upper edge left to right, then back along the lower edge
            // right to left as the recursion unwinds. E.g. a run over cells 2 and 3 gives U2, U3,
            // U4, L4, L3, L2.
            polyToRender.addPoint(upperXPoints[startX], upperYPoints[startX]);

            numExtraCells = buildPolygon(startX + 1, rowY, color,
                colorStripedGrid, upperXPoints, upperYPoints,
                lowerXPoints, lowerYPoints, polyToRender);

            // Only the last cell of the run closes the right edge.
            if (numExtraCells == 0)
            {
                polyToRender.addPoint(upperXPoints[startX + 1],
                                      upperYPoints[startX + 1]);
                polyToRender.addPoint(lowerXPoints[startX + 1],
                                      lowerYPoints[startX + 1]);
            }
            polyToRender.addPoint(lowerXPoints[startX], lowerYPoints[startX]);

            numExtraCells++;
        }

        return numExtraCells;
    }

    /**
     * Returns null when there is no config group or no view-units setting, or when reading the
     * selection throws ConfigException.
     */
    public Unit getViewUnits()
    {
        Unit viewUnits = null;

        if (getCSGroup() != null)
        {
            ConfigSetting viewUnitsSymbolCS =
                getCSGroup().getConfigSetting(VIEW_UNITS_SYMBOL_CS_ID);

            if (viewUnitsSymbolCS != null)
            {
                try
                {
                    String viewUnitsSymbol =
                        viewUnitsSymbolCS.getSelectedValue();

                    UnitManager unitMgr = JAMLocator.getJAMLocator().getJAM(getJAMId()).getUnitManager();
                    viewUnits = unitMgr.getUnit(viewUnitsSymbol);
                }
                catch (ConfigException e)
                {
                    // Bury exception here -- reasonable default already returned
                }
            }
        }

        return viewUnits;
    }

    /**
     * vo must be a NetcdfGridVO or null, since any other type throws ClassCastException on the
     * cast. Returns null for a null vo or a null grid.
     */
    public Unit getDataUnits(ValueObject vo)
    {
        Unit dataUnits = null;
        
        if (vo != null)
        {
            NetcdfGridVO nvo = (NetcdfGridVO)vo;
            
            GridDatatype grid = nvo.getGrid();
            if (grid != null)
            {
                String dataUnitsString = grid.getUnitsString();
        
                UnitManager unitMgr = JAMLocator.getJAMLocator().getJAM(getJAMId()).getUnitManager();
                dataUnits = unitMgr.getUnit(dataUnitsString);
            }
        }
        return dataUnits;
    }
}
