package edu.lorvalix.rap.jade.extensions.netcdfGeoGrid;

import edu.lorvalix.rap.jade.appcore.JAMLocator;
import edu.lorvalix.rap.jade.model.dataaccess.DataDesc;
import edu.lorvalix.rap.jade.model.dataaccess.ValueObjectImpl;

import java.util.Date;

import ucar.ma2.Array;
import ucar.ma2.Index;
import ucar.nc2.dataset.CoordinateAxis1D;
import ucar.nc2.dt.GridDatatype;

/**
 * Value Object that contains a ucar.nc2.dt.GridDatatype.
 */
public class NetcdfGridVO extends ValueObjectImpl {

    private GridDatatype _grid = null;
    private Array _dataValues = null;
    private Array _xAxisValues = null;
    private Array _yAxisValues = null;
    private CoordinateAxis1D _xAxis = null;
    private CoordinateAxis1D _yAxis = null;
    /**
     * Second grid read alongside this one; the cross-section wind renderers take the other wind
     * value from it.
     */
    private NetcdfGridVO _secondaryVO = null;

// ==================== CONSTRUCTOR & SETUP METHODS ====================

    /**
     * Constructor.
     *
     * @param dataLoadedTime When data behind value object was loaded.
     * @param desc InfoAccess descriptor that describes data represented by this value object.
     */
    public NetcdfGridVO(Date dataLoadedTime, DataDesc desc) {
    	super(dataLoadedTime, desc);
    }

    /**
     * Constructor.  (Uses current JAM time for time the data was loaded.)
     *
     * @param desc InfoAccess descriptor that describes data represented by this value object.
     */
    public NetcdfGridVO(DataDesc desc) {
    	// The load time comes from the JAM named by desc, so desc must be non-null here.
    	this(JAMLocator.getJAMLocator().getJAM(desc.getJAMId()).getTimeManager().getDate(),desc);
    }

    /**
     * No-argument constructor.  (Uses current JAM time for time the data was loaded,
     * but does not set a data descriptor.)
     */
    public NetcdfGridVO() {
    	// Looks up the JAM with a null id and leaves the descriptor null.
    	this(JAMLocator.getJAMLocator().getJAM(null).getTimeManager().getDate(),null);
    }

// ==================== VALUE OBJECT METHODS ====================

    public Object getValues() { return _grid; }

// ==================== NETCDF-SPECIFIC METHODS ====================

    public GridDatatype getGrid() { return _grid; }
    public void setGrid(GridDatatype grid) { _grid = grid; }

    // xAxis, yAxis are CoordinateAxis1D, which will allow us to set
    // coordinate units
    public CoordinateAxis1D getXAxis() { return _xAxis; }
    public void setXAxis(CoordinateAxis1D xAxis) { _xAxis = xAxis; }
    public CoordinateAxis1D getYAxis() { return _yAxis; }
    public void setYAxis(CoordinateAxis1D yAxis) { _yAxis = yAxis; }

    public Array getDataValues() { return _dataValues; }
    public void setDataValues(Array yxValues) { _dataValues = yxValues; }

    public Array getXAxisValues() { return _xAxisValues; }
    public void setXAxisValues(Array xValues) { _xAxisValues = xValues; }
    public Array getYAxisValues() { return _yAxisValues; }
    public void setYAxisValues(Array yValues) { _yAxisValues = yValues; }

    public NetcdfGridVO getSecondaryVO() { return _secondaryVO; }
    public void setSecondaryVO(NetcdfGridVO secondVO) { _secondaryVO = secondVO; }

    /**
     * Returns the range of {@code Double.NaN}-filtered data values for all
     * axes. The range is specified as a double[{min,max}], that is a Range[{min,max}]
     * where min is the minimum and max is the maximum values in the data.
     * @return min-max range for all x, y and data values.
     */
    public double[] getDataRange() {
	// Axis sizes come from getXAxis() and getYAxis(), so both axes must be set. Only one y-by-x
	// plane is scanned: rank 4 fixes the first two indexes at 0, rank 3 fixes the first, and other
	// ranks are indexed as (y, x).
	long xDim = getXAxis().getSize();
	long yDim = getYAxis().getSize();

	Array geoGridValues = getDataValues();
	Index index = geoGridValues.getIndex();

	double minValue = Double.NaN;
	double maxValue = Double.NaN;
	double dValue = Double.NaN;

	// Find minimum and maximum values of grid data
	for (int y=0; y<yDim; y++) {
    	    for (int x=0; x<xDim; x++)  {

	        int indexX = x;
		int indexY = y;

		try {
		    if (geoGridValues.getRank() == 4) {
			index.set(0, 0, indexY, indexX);
		    } else if (geoGridValues.getRank() == 3) {
			index.set(0, indexY, indexX);
		    } else {
			index.set(indexY, indexX);
		    }
		}
		catch (Exception e) {
		    e.printStackTrace();
		    // If the index cannot be set, both bounds come back as NaN.
		    return new double[] { Double.NaN, Double.NaN };
		}

		dValue = geoGridValues.getDouble(index);

		if (!Double.isNaN(dValue)) {
			// The first non-NaN value seeds both bounds; if every value is NaN the result is {NaN,
			// NaN}. For example, {3, NaN, -1, 7} gives {-1, 7}.
			if (Double.isNaN(minValue)) {
				minValue = maxValue = dValue;
			}
			else {
			if (dValue < minValue) minValue = dValue;
			if (dValue > maxValue) maxValue = dValue;
			}
		}
	    }
        }
	return new double[] {minValue, maxValue};
    }

} // NetcdfGridVO
