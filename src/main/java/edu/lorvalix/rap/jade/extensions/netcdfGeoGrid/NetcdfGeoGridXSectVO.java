package edu.lorvalix.rap.jade.extensions.netcdfGeoGrid;

import edu.lorvalix.rap.jade.model.dataaccess.DataDesc;
import edu.lorvalix.rap.jade.model.xsect.XSectPath;
import edu.lorvalix.rap.util.unit.Unit;

import java.util.Date;

import ucar.ma2.Array;
import ucar.nc2.dataset.CoordinateAxis1D;

/**
 * ValueObject holding a volume's worth of data along a cross section path,
 * together with its vertical axis.
 */
public class NetcdfGeoGridXSectVO extends NetcdfGridVO {

	
	/**
	 * Filled in by the retriever. Any of these fields may stay null, for example when reading
	 * fails partway.
	 */
	private XSectPath xsectPath = null;
    private Array zAxisValues = null;
    private CoordinateAxis1D zAxis = null;
    /**
     * Set only when the retriever derives the units from the data set's vertical axis; otherwise
     * it stays null.
     */
    private Unit dataAltitudeUnits = null;

    public NetcdfGeoGridXSectVO(Date dataLoadedTime, DataDesc desc) {
        super(dataLoadedTime, desc);
    }

    public Array getZAxisValues()
    {
        return zAxisValues;
    }

    public void setZAxisValues(Array zAxisValues)
    {
        this.zAxisValues = zAxisValues;
    }

    public CoordinateAxis1D getZAxis()
    {
        return zAxis;
    }

    public void setZAxis(CoordinateAxis1D zAxis)
    {
        this.zAxis = zAxis;
    }
	
    
    public XSectPath getXSectPath()
    {
        return xsectPath;
    }
    
    public void setXSectPath(XSectPath xsectPath)
    {
        this.xsectPath = xsectPath;
    }
    
    /**
     * Returns the unit (type) used for the Z values of the data volume.
     */
    public Unit getDataAltitudeUnits() {
        return dataAltitudeUnits;
    }
    
    /**
     * Sets the unit (type) used for the Z values of the data volume.
     */
    public void setDataAltitudeUnits(Unit dataAltUnits) {
        dataAltitudeUnits = dataAltUnits;
    }
    
}
