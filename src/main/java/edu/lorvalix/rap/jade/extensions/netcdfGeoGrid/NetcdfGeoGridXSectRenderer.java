package edu.lorvalix.rap.jade.extensions.netcdfGeoGrid;

import edu.lorvalix.rap.jade.appcore.JAMLocator;
import edu.lorvalix.rap.jade.model.DataLayer;
import edu.lorvalix.rap.jade.model.xsect.XSectPath;
import edu.lorvalix.rap.jade.view.DataLayerView;
import edu.lorvalix.rap.jade.view.legend.ColorScale;
import edu.lorvalix.rap.jade.view.renderer.RendererException;
import edu.lorvalix.rap.jade.xform.ModelSpaceCoordinator;
import edu.lorvalix.rap.jade.xform.SpaceType;
import edu.lorvalix.rap.jade.xform.ViewSpaceCoordinator;
import edu.lorvalix.rap.jade.xform.Xform;
import edu.lorvalix.rap.jade.xform.XformFactory;
import edu.lorvalix.rap.jade.xform.XformSpaceSpan;
import edu.lorvalix.rap.util.geo.LonLatPoint;
import edu.lorvalix.rap.util.log.RapLogLevel;
import edu.lorvalix.rap.util.transfer.CopySettings;
import edu.lorvalix.rap.util.unit.Unit;
import edu.lorvalix.rap.util.unit.UnitConverter;
import edu.lorvalix.rap.util.unit.UnitManager;
import edu.lorvalix.rap.util.viewConfig.ConfigSetting;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.geom.Point2D;
import java.util.logging.Logger;

import ucar.ma2.Array;
import ucar.ma2.Index;
import ucar.nc2.dt.GridDatatype;
import ucar.unidata.geoloc.ProjectionImpl;
import ucar.unidata.geoloc.ProjectionPoint;

/**
 * Draws a vertical cross-section by sampling a 3-D grid along an XSect path into one column per
 * sample point, with one row per vertical level.
 */
public class NetcdfGeoGridXSectRenderer extends NetcdfGeoGridRendererBase
{
    private static final Logger _log = Logger.getLogger(NetcdfGeoGridXSectRenderer.class.getName());
    public static final String XSECTMDVRENDERER_ELEMENT = "NetcdfGeoGridXSectRenderer";

    /**
     * The cast throws ClassCastException if the superclass copy returns another type.
     */
    public Object copy(CopySettings settings) throws Exception 
    {
        return (NetcdfGeoGridXSectRenderer)super.copy(settings);
    }

    /**
     * Methods relating to rendering the model as an image.
     */
    public void render(DataLayerView dlView, DataLayer layerToRender, Graphics graphics) throws RendererException
    {
        // Any other layer type is rejected with a RendererException before any drawing.
        if (!(layerToRender instanceof NetcdfGeoGridXSectDataLayer))
            throw new RendererException(getClass().getName() + ":render() cannot render a " + layerToRender.getClass().getName() + " when expecting a NetcdfGeoGridXSectDataLayer.");

        // Create a transform
        ViewSpaceCoordinator vsc = dlView.getViewSpaceCoordinator();
        ModelSpaceCoordinator msc = layerToRender.getModelSpaceCoordinator();
        Xform xformToUse = null;

        if ((vsc != null) && (msc != null))
            xformToUse = XformFactory.getInstance().createXform(msc, vsc, new XformSpaceSpan(SpaceType.MODEL, SpaceType.SCREEN));

        NetcdfGeoGridXSectDataLayer xsectLayer = (NetcdfGeoGridXSectDataLayer)layerToRender;

        // Verify the NetcdfGeoGridVO to be rendered
        NetcdfGeoGridXSectVO vo = (NetcdfGeoGridXSectVO)layerToRender.getValueObject();
        if (vo == null)
        {
            _log.log(RapLogLevel.DVLPR_WARNING, getClass().getName() + ":render() cannot render a null NetcdfGeoGridVO for layer " + layerToRender.getDisplayName());
            return;
        }
        GridDatatype geoGrid = vo.getGrid();

        // Determine if we're using the secondary grid
        boolean useSecondaryGeoGrid = (vo.getSecondaryVO() != null) && (vo.getSecondaryVO().getDataValues() != null);

        // Get the color scale being used for the data view.
        ColorScale colorScale = dlView.getCurrentColorScale();

        if (colorScale == null)
        {
            _log.info(getClass().getName() + ":render() cannot draw NetcdfGeoGridXSectDataLayer " + layerToRender.getDisplayName() + " because a color scale has not been set on the View.");
            return;
        }

        // Create an altitude units converter
        UnitConverter altitudeConverter = null;
        try
        {
            // NOTE: we must convert from the data altitude units to the LAYER's altitude units/  This may not be the same as the VIEW's altitude units.
            Unit dataAltUnits = vo.getDataAltitudeUnits();
            altitudeConverter = UnitConverter.createConverter(dataAltUnits, xsectLayer.getAltitudeUnits());
        }
        catch (Exception ce)
        {
            _log.severe(getClass().getName() + ":render() - could not convert altitude units: ");
            ce.printStackTrace();
        }

        // Create a unit converter...
        UnitConverter dataToViewUnitConverter = null;
        try
        {
            String dataUnitsString = vo.getGrid().getUnitsString();
            UnitManager unitMgr = JAMLocator.getJAMLocator().getJAM(getJAMId()).getUnitManager();
            Unit dataUnits = unitMgr.getUnit(dataUnitsString);

            Unit viewUnits = null;
            if (getCSGroup() != null)
            {
                ConfigSetting viewUnitsSymbolCS = getCSGroup().getConfigSetting("cs_netcdf_view_units_symbol");
                if (viewUnitsSymbolCS != null)
                {
                    String viewUnitsSymbol = viewUnitsSymbolCS.getSelectedValue();
                    viewUnits = unitMgr.getUnit(viewUnitsSymbol);
                }
            }

            if ((dataUnits != null) && (viewUnits != null))
            {
                dataToViewUnitConverter = UnitConverter.createConverter(dataUnits, viewUnits);
            }
            else if (!unitsWarningLogged)
            {
                _log.log(RapLogLevel.WARNING, getClass().getName() + ": render() (for id = " + getId() + ") could not determine either data or view units.  Rendering as is. ");
                unitsWarningLogged = true;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        // Returns without drawing when the grid has fewer than two levels, because the edge bins
        // below read a neighbouring level.
        int zCount = geoGrid.getZDimension().getLength();

        if (zCount < 2)
        {
            _log.log(RapLogLevel.DVLPR_WARNING, getClass().getName() + ":render() (id = " + getId() + ") cannot render with < 2 vlevels.");
            return;
        }

        // Calculate the screen boundaries for each vertical bin.  We will be using these boundaries in a loop that
        //    runs through the horizontal (X) axis points for each grid line; however, the vertical positions are a
        //    function only of the projected altitude value, and the transform to screen coordinates is strictly
        //    a ratio of the difference in altitude value.  So, the size and position on the screen of each Y bin
        //    can be pre-calculated here and stored before we go in to do the real rendering.
        Array zAxisValues = vo.getZAxisValues();
        Index zAxisIndex = zAxisValues.getIndex();
        Point2D.Double tempPoint = new Point2D.Double();
        Point2D.Double altMinPoint  = new Point2D.Double();
        Point2D.Double altMaxPoint  = new Point2D.Double();
        // zCount bins need zCount+1 boundaries. Bin z spans screenZs[z] to screenZs[z+1].
        int[] screenZs = new int[zCount+1];
        for (int z=0; z<zCount; z++)
        {
            zAxisIndex.set(z);
            double altCenter = zAxisValues.getDouble(zAxisIndex);

            double altMin = 0.0;
            double altMax = 0.0;
            // Each inner boundary is the midpoint between two level centres, so neighbouring bins
            // share it. With centres 100, 200 and 400, the bins are 50..150, 150..300 and
            // 300..500. The edge bins mirror the half-gap to their only neighbour.
            if (z == 0)
            {
                // The altitude value bordering the bottom of this bin:
                //     We'll arbitrarily say that the center-to-bottom border distance is half of the centerline-to-next-centerline distance.
                //     This just gives us a box around the altitude center of the level we are drawing the pts along.
                zAxisIndex.set(z+1);
                double nextAlt = zAxisValues.getDouble(zAxisIndex);
                altMin = altCenter - 0.5 * (nextAlt - altCenter);
                altMax = altCenter + 0.5 * (nextAlt - altCenter);
            }
            else if (z==zCount-1)
            {
                // The altitude value bordering the top of this bin:
                //     We'll arbitrarily say that the center-to-top border distance is half of the centerline-to-next-centerline distance.
                //     This just gives us a box around the altitude center of the level we are drawing the pts along.
                zAxisIndex.set(z-1);
                double prevAlt = zAxisValues.getDouble(zAxisIndex);
                altMin = altCenter - 0.5 * (altCenter - prevAlt);
                altMax = altCenter + 0.5 * (altCenter - prevAlt);
            }
            else
            {
                zAxisIndex.set(z-1);
                double prevAlt = zAxisValues.getDouble(zAxisIndex);
                zAxisIndex.set(z+1);
                double nextAlt = zAxisValues.getDouble(zAxisIndex);

                altMin = altCenter - 0.5 * (altCenter - prevAlt);
                altMax = altCenter + 0.5 * (nextAlt - altCenter);
            }

            // Convert to layer units
            if (altitudeConverter != null)
            {
                altMin = altitudeConverter.convert(altMin);
                altMax = altitudeConverter.convert(altMax);
            }

            // Create Point2D for the min and max altitude points along this grid bin
            if (xformToUse != null)
            {
                tempPoint.setLocation(0.0, altMin);
                altMinPoint = xformToUse.xform(tempPoint, altMinPoint);

                tempPoint.setLocation(0.0, altMax);
                altMaxPoint = xformToUse.xform(tempPoint, altMaxPoint);
            }

            // Compute the screen bounds of this bin.
            // Note: the y transform maps greater altitude to a smaller y value.
            int minY = 0;
            int maxY = 0;
            int realMinY = 0;
            int realMaxY = 0;
            // Adding 0.5 before the int cast rounds to the nearest pixel for non-negative
            // coordinates.
            realMinY = (int)(altMaxPoint.getY() + 0.5);
            realMaxY = (int)(altMinPoint.getY() + 0.5);
            // The swap keeps realMinY <= realMaxY whichever way the transform orients altitude.
            if (realMaxY < realMinY)
            {
                int tempMaxY = realMaxY;
                realMaxY = realMinY;
                realMinY = tempMaxY;
            }

            // Writing screenZs[z+1] here is overwritten by the next bin's bottom boundary. Since the bins
            // share the midpoint boundary, both values come from the same altitude.
            screenZs[z]   = (int)(altMinPoint.getY() + 0.5);
            screenZs[z+1] = (int)(altMaxPoint.getY() + 0.5);
        }

        // Get the X and Y Array of value in the coordinate system.
        Array xValues = vo.getXAxisValues();
        Array yValues = vo.getYAxisValues();

        // Get the path we're cutting along
        XSectPath xsectPath = vo.getXSectPath();

        // Get the size of the view area
        Dimension imageSize = dlView.getSize();

        // Calculate how big to render the cell in the screen coordinate system
        double screenCellDeltaX = ((double)imageSize.width / (double)xsectPath.getNumSamplePoints());

        // Set up a volume data index
        Index xIndex = xValues.getIndex();
        Index yIndex = yValues.getIndex();
        Array volumeData = vo.getDataValues();
        Index volumeIndex = volumeData.getIndex();
        Index secondaryVolumeIndex = null;
        if (useSecondaryGeoGrid)
            secondaryVolumeIndex = vo.getSecondaryVO().getDataValues().getIndex();

        ProjectionImpl netcdfProjection = geoGrid.getProjection();

        // sample and draw colored cells at each grid point along the xsec path.
        LonLatPoint[] samplePts = xsectPath.getSamplePoints();
        for (int ptIndex=0; ptIndex<samplePts.length; ptIndex++)
        {
            // Both edges come from the same rounding, so each xRight equals the next xLeft and
            // columns leave no gaps. With a step of 1.5, the widths alternate between 1 and 2
            // pixels.
            int xLeft = (int)((ptIndex * screenCellDeltaX) + 0.5);
            int xRight = (int)(((ptIndex + 1) * screenCellDeltaX) + 0.5);

            // Convert the sample point to the corresponding point in the model's
            //   coordinate system (i.e. using the grid's projection).
            ProjectionPoint projectedPoint = netcdfProjection.latLonToProj(samplePts[ptIndex].getLatitude(), samplePts[ptIndex].getLongitude());

            // Move through the X values and find the one that most closely
            //   represents the desired value.
            int bestXIndex = 0;
            // NaN is only a placeholder. It is replaced at x == 0 before any comparison.
            double bestXDelta = Double.NaN;
            for (int x=0; x<xValues.getSize(); x++)
            {
                if (x == 0)
                {
                    xIndex.set(0);
                    bestXIndex = 0;
                    bestXDelta = Math.abs(projectedPoint.getX() - xValues.getDouble(xIndex));
                }
                else
                {
                    xIndex.set(x);
                    double thisXValue = xValues.getDouble(xIndex);
                    double thisDelta = Math.abs(projectedPoint.getX() - thisXValue);
                    if (thisDelta < bestXDelta)
                    {
                        bestXIndex = x;
                        bestXDelta = thisDelta;
                    }
                }
            }

            // Repeat the process for Y values.
            int bestYIndex = 0;
            double bestYDelta = Double.NaN;
            for (int y=0; y<yValues.getSize(); y++)
            {
                if (y == 0)
                {
                    yIndex.set(0);
                    bestYIndex = 0;
                    bestYDelta = Math.abs(projectedPoint.getY() - yValues.getDouble(yIndex));
                }
                else
                {
                    yIndex.set(y);
                    double thisYValue = yValues.getDouble(yIndex);
                    double thisDelta = Math.abs(projectedPoint.getY() - thisYValue);
                    if (thisDelta < bestYDelta)
                    {
                        bestYIndex = y;
                        bestYDelta = thisDelta;
                    }
                }
            }

            // An exception here abandons the remaining levels of this column only, and the loop
            // continues with the next sample point.
            try
            {
                for(int z=0; z<screenZs.length-1; z++)
                {
                    // The volume is indexed in (z, y, x) order. The secondary volume is assumed to
                    // share that shape.
                    volumeIndex.set(z, bestYIndex, bestXIndex);
                    if (useSecondaryGeoGrid)
                        secondaryVolumeIndex.set(z, bestYIndex, bestXIndex);

                    double value = Double.NaN;
                    if (!useSecondaryGeoGrid)
                        value = volumeData.getDouble(volumeIndex);
                    else
                        value = deriveDataValue(volumeData, volumeIndex, vo.getSecondaryVO().getDataValues(), secondaryVolumeIndex);

                    if (dataToViewUnitConverter != null)
                    {
                        value = dataToViewUnitConverter.convert(value);
                    }

                    Color color = colorScale.getColorForValue(value);

                    // A value with no colour in the scale leaves that cell undrawn.
                    if (color != null)
                    {
                        graphics.setColor(color);
                        graphics.fillRect((int)(((ptIndex * screenCellDeltaX) + 0.5)), Math.min(screenZs[z], screenZs[z+1]), xRight - xLeft, Math.abs(screenZs[z]-screenZs[z+1]) + 1);
                    }
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Derives a value from the primary and secondary grids; returns NaN by default.
     */
    protected double deriveDataValue(Array geoGridValues, Index geoGridIndex, Array secondaryGeoGridValues, Index secondaryGeoGridIndex)
    {
        return Double.NaN;
    }
}
