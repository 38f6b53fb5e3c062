/*
 * Reads a cross-section volume from a NetCDF grid dataset and returns it as a
 * NetcdfGeoGridXSectVO. retrieve opens the dataset at the descriptor's URL and finds the named
 * grid, plus an optional secondary grid. It bounds the path's waypoints in a lon/lat box, cuts
 * each grid down to that box and one time step, and copies the data values and x/y/z axes into the
 * VO. Altitude units come from the XML attribute in resolveXMLObjectRefs or from a parent
 * retriever in setParentRetriever; if neither set them, retrieve takes them from the vertical
 * axis. Failures before any data is read close the dataset and return null.
 */
package edu.lorvalix.rap.jade.extensions.netcdfGeoGrid;

import edu.lorvalix.rap.jade.appcore.JAMLocator;
import edu.lorvalix.rap.jade.appcore.ResourcePool;
import edu.lorvalix.rap.jade.model.dataaccess.DataDesc;
import edu.lorvalix.rap.jade.model.dataaccess.Retriever;
import edu.lorvalix.rap.jade.model.dataaccess.RetrieverException;
import edu.lorvalix.rap.jade.model.dataaccess.RetrieverImpl;
import edu.lorvalix.rap.jade.model.dataaccess.ValueObject;
import edu.lorvalix.rap.jade.model.xsect.XSectPath;
import edu.lorvalix.rap.jade.model.xsect.XSectRetriever;
import edu.lorvalix.rap.jade.util.StatusCode;
import edu.lorvalix.rap.jade.util.StatusMessage;
import edu.lorvalix.rap.util.geo.LonLatPoint;
import edu.lorvalix.rap.util.log.RapLogLevel;
import edu.lorvalix.rap.util.unit.Unit;
import edu.lorvalix.rap.util.unit.UnitManager;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import org.jdom.Attribute;
import org.jdom.Element;

import ucar.ma2.Array;
import ucar.ma2.InvalidRangeException;
import ucar.ma2.Range;
import ucar.nc2.dataset.CoordinateAxis;
import ucar.nc2.dataset.CoordinateAxis1D;
import ucar.nc2.dt.grid.GeoGrid;
import ucar.nc2.dt.grid.GridCoordSys;
import ucar.nc2.dt.grid.GridDataset;
import ucar.unidata.geoloc.LatLonPoint;
import ucar.unidata.geoloc.LatLonPointImpl;
import ucar.unidata.geoloc.LatLonRect;

public class NetcdfGeoGridXSectRetrieverImpl extends RetrieverImpl implements
        NetcdfGeoGridRetriever, XSectRetriever {

    /**
     * Class-wide logger; it receives warnings and severe messages when retrieve gives up and
     * returns null.
     */
    private static final Logger _log = Logger
            .getLogger(NetcdfGeoGridXSectRetrieverImpl.class.getName());

    /**
     * Use this attribute to specify the type of unit for the data's vertical
     * (altitude) dimension.
     */
    public static final String DATA_ALTITUDE_UNITS_ATTR = "dataAltitudeUnits";

    /**
     * Configured unit for the vertical dimension. Null means retrieve looks the unit up from the
     * dataset's vertical axis on each call.
     */
    private Unit _dataAltitudeUnits = null;

    private Unit getDataAltitudeUnits() {
        return _dataAltitudeUnits;
    }

    /**
     * Calls super first, then sets the altitude unit only if the attribute is present; if it is
     * absent, any earlier value is kept. The name is looked up in this JAM's UnitManager, and an
     * unknown name throws at configuration time instead of failing later during retrieval.
     */
    public void resolveXMLObjectRefs(Element element, Map bucket)
            throws Exception {
        super.resolveXMLObjectRefs(element, bucket);

        Attribute dataUnitsAttr = element.getAttribute(DATA_ALTITUDE_UNITS_ATTR);
        if (dataUnitsAttr != null) {
            UnitManager unitMgr = JAMLocator.getJAMLocator().getJAM(getJAMId())
                    .getUnitManager();

            Unit dataAltUnits = unitMgr.getUnit(dataUnitsAttr.getValue());

            if (dataAltUnits == null) {
                throw new RuntimeException(
                        getClass().getName()
                                + ": resolveXMLObjectRefs() could not find a Unit of type "
                                + dataUnitsAttr.getValue() + ".");
            }

            setDataAltitudeUnits(dataAltUnits);
        }
    }

    /**
     * Reads the cross section volume described by the given DataDesc.
     * 
     * @param desc
     *            A DataDesc object that indicates which remote 'file' to read
     *            data from.
     * @param constraints
     *            A Map object with various key value pairs used to make
     *            additional constraints over the data being read.
     */
    public ValueObject retrieve(DataDesc desc, Map constraints)
            throws RetrieverException {
        // Clears the status so messages left from an earlier call don't describe this one.
        getStatus().clear();
        if (desc == null || desc instanceof NetcdfGeoGridDataDesc == false) {
            throw new RetrieverException(
                    "NetcdfGeoGridXSectRetrieverImpl: retrieve() has either null or not a NetcdfGeoGridDataDesc.  Cannot retrieve data. ",
                    desc, constraints);
        }

        // validateConstraints in this class accepts everything, so this branch only fires when a
        // subclass overrides it.
        if (!validateConstraints(constraints)) {
            throw new RetrieverException(
                    "NetcdfGeoGridXSectRetrieverImpl: retrieve() has invalid retriever constraints.",
                    desc, constraints);
        }

        NetcdfGeoGridDataDesc netcdfDesc = (NetcdfGeoGridDataDesc) desc;
        String fileUrl = netcdfDesc.getUrlString();
        GridDataset gridDataset = null;
        try {
            // An IOException records a FILE_NF status message and returns null; any other
            // Throwable is only logged, and null is returned with no status message.
            gridDataset = GridDataset.open(fileUrl);
        } catch (IOException ex) {
            getStatus().clear();
            getStatus().addStatusMessage(
                    new StatusMessage(ResourcePool.FILE_NF, netcdfDesc
                            .getUrlString(), "", StatusCode.ERROR));
            ex.printStackTrace();
            return null;
        } catch(Throwable t) {
        	_log.log(RapLogLevel.WARNING, getClass().getName() + ": retrieve() for Retreiver id = " + getId() + " failed because of " + t.getMessage() + ". Printing stack trace and returning null VO.");
        	t.printStackTrace();
        	return null;
        }

        // A missing primary grid ends the call. A secondary name that is set but not found leaves
        // secondaryGeoGrid null, and later steps then skip the secondary VO.
        GeoGrid geoGrid = gridDataset.findGridByName(netcdfDesc.getGeoGridName());
        if(geoGrid == null) {
            _log.log(RapLogLevel.WARNING, getClass().getName() + ": retrieve() (id = " + getId() + ") could not find GeoGrid " + netcdfDesc.getGeoGridName() + ". Returning a null VO.");
            closeDataset(gridDataset);
            return null;
        }
        GeoGrid secondaryGeoGrid = null;
        boolean useSecondaryGeoGrid = (netcdfDesc.getSecondaryGeoGridName() != null && !netcdfDesc.getSecondaryGeoGridName().equals(""));
        if(useSecondaryGeoGrid) {
        	secondaryGeoGrid = gridDataset.findGridByName(netcdfDesc.getSecondaryGeoGridName());
        }

		NetcdfGeoGridXSectVO vo = new NetcdfGeoGridXSectVO(JAMLocator
                .getJAMLocator().getJAM(getJAMId()).getTimeManager().getDate(),
                netcdfDesc);
        // Constraints must map "XSECT_PATH" to an XSectPath; its waypoints are cast to
        // LonLatPoint.
        XSectPath xsectPath = (XSectPath)constraints.get("XSECT_PATH");        
        
		// Subset this grid down to only the lon lat box actually utilized.
		List wayPts = xsectPath.getWayPoints();
		
		// NaN marks "no waypoint seen yet", so the check below can detect an empty path.
		float minLon = Float.NaN, maxLon = Float.NaN, minLat = Float.NaN, maxLat = Float.NaN;
		
		boolean firstPoint = true;
		
		Iterator wayPtIter = wayPts.iterator();
		while(wayPtIter.hasNext()) {
			LonLatPoint wayPt = (LonLatPoint)wayPtIter.next();
			
			// The first waypoint seeds both min and max; later ones only widen the box. Example:
			// (-105, 40) then (-100, 38) gives lon -105..-100 and lat 38..40.
			if(firstPoint) {
				minLon = maxLon = wayPt.getLongitude();
				minLat = maxLat = wayPt.getLatitude();
				firstPoint = false;
			}
			else {
				if(wayPt.getLongitude() < minLon) {
					minLon = wayPt.getLongitude();
				}
				
				if(wayPt.getLongitude() > maxLon) {
					maxLon = wayPt.getLongitude();
				}

				if(wayPt.getLatitude() < minLat) {
					minLat = wayPt.getLatitude();
				}

				if(wayPt.getLatitude() > maxLat) {
					maxLat = wayPt.getLatitude();
				}
			}			
		}// end while(next)
		
		// This happens when there are no waypoints, or when the coordinates themselves are NaN.
		if(Float.isNaN(minLat) || Float.isNaN(maxLat) || Float.isNaN(minLon) || Float.isNaN(maxLon)) {
			_log.log(RapLogLevel.WARNING, getClass().getName() + ": retrieve() (id = " + getId() + ") could not retreive because the volume's lon/lat bounds could not be determined.");
			closeDataset(gridDataset);
			return null;
		}
		
        // Select the single time index matching the time centroid.
		Range timeRange = null;
        // Looks up the index of the time centroid on the full grid; Range(i, i) then selects just
        // that one step. If the Range can't be built, the exception is printed and timeRange stays
        // null.
        int timeIndex = ((GridCoordSys)geoGrid.getCoordinateSystem()).findTimeIndexFromDate(netcdfDesc.getTimeCentroid());
		try {
			timeRange = new Range( timeIndex, timeIndex );
		} catch (InvalidRangeException e) {
			e.printStackTrace();
		}
        
		// LatLonPointImpl takes latitude before longitude; the box runs from the lower-left corner
		// to the upper-right corner.
		LatLonPoint unidataLowerLeftPoint = new LatLonPointImpl(minLat, minLon);
		LatLonPoint unidataUpperRightPoint = new LatLonPointImpl(maxLat, maxLon);
		LatLonRect unidataScreenLLRect = new LatLonRect(unidataLowerLeftPoint, unidataUpperRightPoint);
		try {
			// A null z range keeps every vertical level, and strides of 1 keep full resolution.
			// The secondary grid is cut to the same time and box.
			geoGrid = geoGrid.subset(timeRange, 
										null, 
										unidataScreenLLRect, 
										1, 1, 1);
			
			if(secondaryGeoGrid != null) {
				secondaryGeoGrid = secondaryGeoGrid.subset(timeRange, 
                                                    		null, 
                                                    		unidataScreenLLRect, 
                                                    		1, 1, 1);
			}
		}catch (InvalidRangeException e) {
			e.printStackTrace();
			closeDataset(gridDataset);
			return null;
		}

		// Axes come from the subset grid, so they cover only the bounding box. Both horizontal
		// axes must be 1D; grids with 2D horizontal coordinates are rejected.
		GridCoordSys coordSys = (GridCoordSys)geoGrid.getCoordinateSystem();	
		CoordinateAxis xAxisTemp = coordSys.getXHorizAxis();
		if(!(xAxisTemp instanceof CoordinateAxis1D)) {
			_log.log(RapLogLevel.SEVERE, getClass().getName() + ": retrieve(...) received a GeoGrid with a non-1D XAxis!");
			closeDataset(gridDataset);
			return null;
		}
		CoordinateAxis yAxisTemp = coordSys.getYHorizAxis();
		if(!(yAxisTemp instanceof CoordinateAxis1D)) {
			_log.log(RapLogLevel.SEVERE, getClass().getName() + ": retrieve(...) received a GeoGrid with a non-1D YAxis!");
			closeDataset(gridDataset);
			return null;
		}
		CoordinateAxis1D yAxis = (CoordinateAxis1D)yAxisTemp;
		CoordinateAxis1D xAxis = (CoordinateAxis1D)xAxisTemp;				

		// could have no vertical coord!		
		CoordinateAxis1D zAxis = coordSys.getVerticalAxis();
        try {
			vo.setGrid(geoGrid);
			vo.setXSectPath(xsectPath);
            // The subset grid holds only the selected time step, at index 0.
            Array volumeData = geoGrid.readVolumeData(0);
            vo.setDataValues(volumeData);
            vo.setXAxis(xAxis);
            vo.setYAxis(yAxis);
			vo.setZAxis(zAxis);
			// Reading the axes and the volume can throw IOException; it is caught below after the
			// VO already exists.
			vo.setZAxisValues(zAxis == null ? null : zAxis.read());
            Array xValues = xAxis.read();
            Array yValues = yAxis.read();
            vo.setXAxisValues(xValues);
            vo.setYAxisValues(yValues);
            
            NetcdfGeoGridXSectVO secondaryVO = null;
			// The secondary VO reuses the primary grid's x/y/z axes rather than reading its own.
			// It is attached to the primary VO, so the caller gets both from a single return
			// value.
			if(secondaryGeoGrid != null) {
				secondaryVO = new NetcdfGeoGridXSectVO(JAMLocator
		                .getJAMLocator().getJAM(getJAMId()).getTimeManager().getDate(), netcdfDesc);
				secondaryVO.setGrid(secondaryGeoGrid);
				secondaryVO.setXSectPath(xsectPath);
			    Array secondaryVolumeData = secondaryGeoGrid.readVolumeData(0);
			    secondaryVO.setDataValues(secondaryVolumeData);
			    secondaryVO.setXAxis(xAxis);
			    secondaryVO.setYAxis(yAxis);
			    secondaryVO.setZAxis(zAxis);
			    secondaryVO.setXAxisValues(xAxis.read());
			    secondaryVO.setYAxisValues(yAxis.read());
			    secondaryVO.setZAxisValues(zAxis == null ? null : zAxis.read());
			    
			    vo.setSecondaryVO(secondaryVO);
			}
			
			
            // When no altitude units were configured, derive them from the
            // data set's vertical axis.
			if(getDataAltitudeUnits() == null && zAxis != null) {
                UnitManager unitMgr = JAMLocator.getJAMLocator().getJAM(getJAMId()).getUnitManager();
                // This is the same vertical axis as zAxis, since both come from the subset grid.
                // An unknown unit string aborts the call with a null VO.
                String dataAltitudeUnitsString = geoGrid.getCoordinateSystem().getVerticalAxis().getUnitsString();
                Unit dataAltUnits = unitMgr.getUnit(dataAltitudeUnitsString);
                if(dataAltUnits == null) {
                    _log.log(RapLogLevel.SEVERE, getClass().getName() + ": retrieve() (for id = " + getId() 
                            + ") could not do so because there hasnt been a " 
                            + "DATA_ALTITUDE_UNITS_ATTR" 
                            + "  XML attribute specified, AND the units (" + dataAltitudeUnitsString 
                            + ") for the server-side data set's Z Axis specifies a unit type unknown by the UnitManager." 
                            + " Returning a null VO.");
                    closeDataset(gridDataset);
                    return null;
                }
                // Derived units are set on the VO here; configured units are set below.
                vo.setDataAltitudeUnits(dataAltUnits);
                if(secondaryVO != null) {
                	secondaryVO.setDataAltitudeUnits(dataAltUnits);
                }
            } else if(getDataAltitudeUnits() != null) {
                vo.setDataAltitudeUnits(getDataAltitudeUnits());
                if(secondaryVO != null) {
                	secondaryVO.setDataAltitudeUnits(getDataAltitudeUnits());
                }
            }
            // The success path closes the dataset and clears the status.
            gridDataset.close();
            getStatus().clear();
        } catch (IOException ex) {
            // After the VO is built, read failures close the dataset and record FILE_NF. Execution
            // then falls through to return the partly filled VO rather than null, so callers must
            // check the status.
            closeDataset(gridDataset);
            getStatus().clear();
            getStatus().addStatusMessage(
                    new StatusMessage(ResourcePool.FILE_NF, netcdfDesc
                            .getUrlString(), "", StatusCode.ERROR));
            ex.printStackTrace();
        } catch (Exception ex) {
            closeDataset(gridDataset);
            getStatus().clear();
            getStatus().addStatusMessage(
                    new StatusMessage(ResourcePool.FILE_NF, netcdfDesc
                            .getUrlString(), "", StatusCode.ERROR));
            ex.printStackTrace();
        }

		return vo;
    }
    
    private void setDataAltitudeUnits(Unit dataAltUnit) {
        _dataAltitudeUnits = dataAltUnit;
    }

    /**
     * Cleanup helper for the early-return paths; a failure to close is printed and swallowed, so
     * the caller's null return still happens.
     */
    private void closeDataset(GridDataset gridDataset) {
        try {
            gridDataset.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Base check; it is called before any dataset is opened.
     */
    protected boolean validateConstraints(Map constraints) {
        // every request is accepted.
        return true;
    }

    /**
     * Sets fields that are in common between this instance and its parent.
     */
    public void setParentRetriever(Retriever theParentRetriever) {
        // Only a NetcdfGeoGridRetrieverImpl parent passes on its altitude unit, which may be null.
        // Any other parent type leaves this retriever's unit unchanged.
        if (theParentRetriever instanceof NetcdfGeoGridRetrieverImpl) {
            NetcdfGeoGridRetrieverImpl parentRetriever = (NetcdfGeoGridRetrieverImpl) theParentRetriever;
            setDataAltitudeUnits(parentRetriever.getDataAltitudeUnits());
        } 
    }

}
