package edu.lorvalix.rap.jade.extensions.netcdfGeoGrid;

import edu.lorvalix.rap.jade.util.WindUtils;

import java.util.logging.Logger;

import ucar.ma2.Array;
import ucar.ma2.Index;

/**
 *
 * Base class of Renderers of wind data from a (multi gridded) netCDF DataLayer.
 * The data value is derived as the wind speed from the two grids.
 */
public class NetcdfGeoGridWindRenderer extends NetcdfGeoGridRenderer {

  private static final Logger _log =
  Logger.getLogger(NetcdfGeoGridWindRenderer.class.getName());

  /**
   * The primary grid is passed as one component and the secondary as the other; both indexes must
   * address the same grid point.
   */
  protected double deriveDataValue(Array geoGridValues, Index geoGridIndex,
                                   Array secondaryGeoGridValues, Index secondaryGeoGridIndex) {
    double value;

    value = edu.lorvalix.rap.jade.util.WindUtils.calculateWindSpeed(
     geoGridValues.getDouble(geoGridIndex),
     secondaryGeoGridValues.getDouble(secondaryGeoGridIndex),
     Double.NaN);

    return value;
  }
}
