package edu.lorvalix.rap.jade.extensions.netcdfGeoGrid;

import edu.lorvalix.rap.jade.model.xsect.XSectDataLayer;
import edu.lorvalix.rap.jade.util.WindUtils;
import edu.lorvalix.rap.util.transfer.CopySettings;
import edu.lorvalix.rap.util.unit.UnitConverter;

import ucar.ma2.Array;

/**
 * This class provides a means to render one of the many methods of showing
 * CF data files containing geographical coordinates, time coordinates, and
 * Cartesian coordinates in a vertical projection. This renderer specifically
 * handles u,v; speed,dir; or any array of the same dimensionality as the
 * coordinates that can be rendered as a filled area, contoured, or displayed
 * as a range of values with no color fill.
 *
 */
public class NetcdfClassicXSectWindRenderer
        extends NetcdfClassicXSectRenderer {

    /*
     * Constructor.
     */
    public NetcdfClassicXSectWindRenderer() {
        super();
    }

    /**
     *  Copy a rendering object context.
     */
    @Override
    public Object copy(CopySettings settings) throws Exception {
        NetcdfClassicXSectWindRenderer copy = null;
        copy = (NetcdfClassicXSectWindRenderer) super.copy(settings);
        return copy;
    }

    /**
     * Returns the number of DataArrays expected, as determined by the number of
     * arrays expected to help fully define the context being requested.
     * This implementation handles wind speed rendering by using its
     * two data arrays - u and either (v, dir, or spd).
     * @return the number of arrays expected.
     */
    @Override
    protected int getExpectedArrayCount() {
        // The first array holds u or speed. The second is read only in u/v mode.
        return 2;
    }

    /**
     * This method gets the actual data value in the data array. Overrides the
     * base class interface implementation.
     *
     * @param dataArrays the array holding the data
     * @param dataConverters is used for unit conversion
     * @param xsectLayer holds other information for this xsect context
     * @param dataArrayDimCount number of dimensions in the data; 3 or 4
     * @param zIndex the vertical sample level level index
     * @param xIndex the sample point index
     */
    @Override
    protected float getValue(Array[] dataArrays,
            UnitConverter[] dataConverters,
            XSectDataLayer xsectLayer,
            int dataArrayDimCount,
            int zIndex, int xIndex) {

        // This cast requires a NetcdfGeoGridXSectWindDataLayer, and any other XSectDataLayer
        // throws ClassCastException.
        boolean useUAndV =
                ((NetcdfGeoGridXSectWindDataLayer) xsectLayer).useUAndV();
        float xValue = Float.NaN;
        float yValue = Float.NaN;
        // 3-D data is indexed as (z, 0, x). Any other dimension count is indexed as 4-D, (0, z, 0,
        // x).
        if (dataArrayDimCount == 3) {
            xValue = dataArrays[0].getFloat(dataArrays[0].getIndex().set(
                    zIndex, 0, xIndex));
            if (useUAndV) {
                yValue = dataArrays[1].getFloat(dataArrays[1].getIndex().set(
                        zIndex, 0, xIndex));
            }
        } else {
            xValue = dataArrays[0].getFloat(dataArrays[0].getIndex().set(
                    0, zIndex, 0, xIndex));
            if (useUAndV) {
                yValue = dataArrays[1].getFloat(dataArrays[1].getIndex().set(
                        0, zIndex, 0, xIndex));
            }
        }
        // Converters are applied only if any are supplied. The second one is used only in u/v mode
        // and only when exactly two are given.
        if (0 < dataConverters.length) {
            xValue = (float) dataConverters[0].convert((double) xValue);
            if (useUAndV && (2 == dataConverters.length)) {
                yValue = (float) dataConverters[1].convert((double) yValue);
            }
        }

        // In u/v mode the result is computed by WindUtils from both components; otherwise the
        // first array's value is returned as it is.
        return useUAndV ? (float) WindUtils.calculateWindSpeed(xValue, yValue, Double.NaN) : xValue;
    }
}
