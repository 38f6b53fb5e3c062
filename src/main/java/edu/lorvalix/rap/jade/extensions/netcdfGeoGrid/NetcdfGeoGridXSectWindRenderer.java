/*
 * Reduces each cross-section cell to one scalar by passing the primary and secondary grid values
 * at their indices to WindUtils.calculateWindSpeed. Both indices must already point at the same
 * cell.
 */
package edu.lorvalix.rap.jade.extensions.netcdfGeoGrid;

import edu.lorvalix.rap.jade.util.WindUtils;

import java.util.logging.Logger;

import ucar.ma2.Array;
import ucar.ma2.Index;

public class NetcdfGeoGridXSectWindRenderer extends NetcdfGeoGridXSectRenderer {

    private static final Logger _log = Logger.getLogger(NetcdfGeoGridXSectWindRenderer.class.getName());


// ==================== PROTECTED METHODS ====================


    protected double deriveDataValue(Array geoGridValues, Index geoGridIndex,
	    Array secondaryGeoGridValues, Index secondaryGeoGridIndex) {

	double value;

	// wind speed from the primary and secondary grid values
	value = WindUtils.calculateWindSpeed(geoGridValues.getDouble(geoGridIndex),
		secondaryGeoGridValues.getDouble(secondaryGeoGridIndex), Double.NaN);

	return value;
    }
}
