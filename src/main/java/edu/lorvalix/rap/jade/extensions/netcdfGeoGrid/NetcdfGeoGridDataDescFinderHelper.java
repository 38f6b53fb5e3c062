/*
 * Builds the data descriptions for one named grid in a NetCDF dataset, one for each time step that
 * falls inside the finder's time range. initialize copies the finder's time range, dataset URL,
 * grid names and smart-zoom parameters into fields. validate later compares those copies with the
 * finder's current values to tell whether earlier results still apply. retrieveDataDescs takes a
 * fresh copy, opens the dataset, checks that the primary grid (and the secondary one, when named)
 * exists, and walks the grid's time axis. It sets a status message on the finder for each failure
 * or empty result, and closes the dataset before every return that follows a successful open.
 */
package edu.lorvalix.rap.jade.extensions.netcdfGeoGrid;

import edu.lorvalix.rap.jade.appcore.ResourcePool;
import edu.lorvalix.rap.jade.model.dataaccess.DataDescFinderHelper;
import edu.lorvalix.rap.jade.util.JadeTimeRange;
import edu.lorvalix.rap.jade.util.StatusCode;
import edu.lorvalix.rap.jade.util.StatusMessage;
import edu.lorvalix.rap.util.log.RapLogLevel;
import edu.lorvalix.rap.util.misc.EqualsUtil;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.logging.Logger;

import ucar.nc2.dataset.CoordinateAxisTimeHelper;
import ucar.nc2.dt.GridCoordSystem;
import ucar.nc2.time.CalendarDate;

public class NetcdfGeoGridDataDescFinderHelper extends DataDescFinderHelper {
	private static final Logger _log = Logger.getLogger(NetcdfGeoGridDataDescFinderHelper.class.getName());

	/**
	 * Holds a clone of the finder's range taken in initialize, or null when the finder has none;
	 * validate compares it with the finder's current range.
	 */
	private JadeTimeRange _timeRange;
	private String _datasetUrl = "";
	private String _geoGridName = "";
	private String _secondaryGeoGridName = "";
	
	/**
	 * After initialize this holds the list the finder returns, and makeDataDesc hands this same
	 * reference to every description it builds.
	 */
	private List<SmartZoomParam> _smartZoomParams = new ArrayList<SmartZoomParam>();

	public NetcdfGeoGridDataDescFinderHelper(NetcdfGeoGridDataDescFinder finder) {
		super(finder);
	}

	public void initialize() {
		super.initialize();
		NetcdfGeoGridDataDescFinder finder = (NetcdfGeoGridDataDescFinder) getFinder();
		_timeRange = (JadeTimeRange) (finder.getTimeRange() == null ? null : finder
				.getTimeRange().clone());
		_datasetUrl = finder.getDataSetURLString();
		_geoGridName = finder.getGeoGridName();
		_secondaryGeoGridName = finder.getSecondaryGeoGridName();
		
		_smartZoomParams = finder.getSmartZoomParams();
	}

	/**
	 * Returns true only when the parent validates and every stored value equals the finder's
	 * current one. The time range and secondary name go through nullEquals, which tolerates null;
	 * the URL and primary name call equals on the stored string, so those two must be non-null.
	 */
	public boolean validate() {
		if (!super.validate())
			return false;

		NetcdfGeoGridDataDescFinder finder = (NetcdfGeoGridDataDescFinder) getFinder();

		return (
			EqualsUtil.nullEquals(_timeRange, finder.getTimeRange())
		 			&& _datasetUrl.equals(finder.getDataSetURLString())
					&& _geoGridName.equals(finder.getGeoGridName())
						&& EqualsUtil.nullEquals(_secondaryGeoGridName,finder.getSecondaryGeoGridName())

				&&
				_smartZoomParams.equals(finder.getSmartZoomParams())
		);
	}

	public List retrieveDataDescs() {
		// Takes a fresh copy first, so the results match the finder's current settings and
		// validate measures changes from this point.
		initialize();

		NetcdfGeoGridDataDescFinder finder = (NetcdfGeoGridDataDescFinder) getFinder();

		// An ignoring finder gets an empty list, and its status is left untouched.
		if (finder.isIgnoringLoading()) {
			_log.log(RapLogLevel.METHOD_DETAIL, finder.getId() + ": " + "ignoring loading.");
			return new ArrayList();
		}

		// An empty URL or a missing range gives a warning status and an empty list, and the
		// dataset is never opened.
		if ((this.getDataSetURLString() == null) || this.getDataSetURLString().equals("") ||
				(this.getTimeRange() == null)) {

			this.getFinder().getStatus().setStatusMessage(
	          new StatusMessage("",
	              "No data found due to invalid server location and/or time range", "", StatusCode.WARNING));

			return new ArrayList();
		}

		ucar.nc2.dt.grid.GridDataset gridDataset = null;

		// Both failure branches set a FILE_NF warning but with different text; only the Throwable
		// branch writes to the logger.
		try {
			gridDataset = ucar.nc2.dt.grid.GridDataset.open(getDataSetURLString());
		} catch (IOException ex) {
			ex.printStackTrace();

			this.getFinder().getStatus().setStatusMessage(
					new StatusMessage(ResourcePool.FILE_NF,
							"No datasets found.", "", StatusCode.WARNING));

			return new ArrayList();
		}
		catch (Throwable t) {
			_log.log(RapLogLevel.WARNING, getClass().getName() +
					": retrieveDataDescs() for Helper's Finder id = " + getFinder().getId() +
					" failed because of NetCDF " + t.getMessage());

        this.getFinder().getStatus().setStatusMessage(
            new StatusMessage(ResourcePool.FILE_NF,
              "Server failure", "", StatusCode.WARNING));

			return new ArrayList();

		}

		List dataDescs = new ArrayList();

		ucar.nc2.dt.grid.GeoGrid geoGrid = gridDataset.findGridByName(this.getGeoGridName());

				// A secondary grid is looked up only when its name is non-null and non-empty; an
				// empty name means no secondary grid is used.
				boolean useSecondaryGeoGrid = false;
				ucar.nc2.dt.grid.GeoGrid secondGeoGrid = null;
				if (this.getSecondaryGeoGridName()!=null && !this.getSecondaryGeoGridName().equals("")){
					useSecondaryGeoGrid = true;
					secondGeoGrid = gridDataset.findGridByName(this.getSecondaryGeoGridName());
				}


		// The primary grid is checked only after the secondary lookup; if it is missing, the list
		// returned here is still empty.
		if (geoGrid == null) {
			// we couldn't find this field.
			_log.log(RapLogLevel.WARNING, getClass().getName() +
					": retrieveDataDescs() for Helper's Finder id = " + getFinder().getId() +
					" failed because it could not find the GeoGrid of name " +
					this.getGeoGridName() + " in the dataset.");
			
			this.getFinder().getStatus().setStatusMessage(
	              new StatusMessage(ResourcePool.FIELD_NF,
	            		  "Invalid geoGrid name "+this.getGeoGridName(),
	                "Invalid geoGrid name "+this.getGeoGridName(), StatusCode.ERROR));
			try {
				gridDataset.close();
			} catch (IOException ex1) {
				ex1.printStackTrace();
			}
			
			
			return dataDescs;
		}

				if (useSecondaryGeoGrid && secondGeoGrid==null){
					// we couldn't find this field.
					_log.log(RapLogLevel.WARNING, getClass().getName() +
							": retrieveDataDescs() for Helper's Finder id = " + getFinder().getId() +
							" failed because it could not find the secondary GeoGrid of name " +
							this.getSecondaryGeoGridName() + " in the dataset.");

					this.getFinder().getStatus().setStatusMessage(
			              new StatusMessage(ResourcePool.FIELD_NF,
			            		  "Invalid geoGrid name "+this.getSecondaryGeoGridName(),
			                "Invalid geoGrid name "+this.getSecondaryGeoGridName(), StatusCode.ERROR));
					try {
						gridDataset.close();
					} catch (IOException ex1) {
						ex1.printStackTrace();
					}


					return dataDescs;
				}




		GridCoordSystem coordSys = geoGrid.getCoordinateSystem();
          // For a 1D time axis each calendar date in range becomes a description with a null
          // generation time. For example, axis dates 00Z, 06Z and 12Z with a 03Z–09Z range yield
          // only the 06Z description.
          if(coordSys.hasTimeAxis1D()){

            ucar.nc2.dataset.CoordinateAxis1DTime tAxis1D = coordSys.getTimeAxis1D();
						List<CalendarDate> validDateArray = tAxis1D.getCalendarDates();
            for (CalendarDate validDate : validDateArray) {
              if(this.getTimeRange() != null && this.getTimeRange().contains(validDate.toDate()))
              	dataDescs.add(makeDataDesc(null,validDate.toDate()));
            }
          }
          else if(coordSys.hasTimeAxis() && coordSys.getTimeAxis() instanceof ucar.nc2.dataset.CoordinateAxis2D){

            ucar.nc2.dataset.CoordinateAxis2D tAxis2D =
                (ucar.nc2.dataset.CoordinateAxis2D)coordSys.getTimeAxis();
            // The 2D axis is indexed [run, forecast]. Each run's date is read from its
            // forecast-column-0 value, and each cell offset is turned into a date by the axis
            // helper. For example, 2 runs by 3 forecast steps check 6 dates and give at most 6
            // descriptions, each carrying its run date.
            int numRunTimeIndecies = tAxis2D.getDimension(0).getLength();
            int numFcstTimeIndecies = tAxis2D.getDimension(1).getLength();

            CoordinateAxisTimeHelper coordinateAxisTimeHelper = tAxis2D.getCoordinateAxisTimeHelper();
            
            for(int runTimeIndex = 0;runTimeIndex < numRunTimeIndecies;runTimeIndex++){
              Date runDate = coordinateAxisTimeHelper.makeCalendarDateFromOffset(
                tAxis2D.getCoordValue(runTimeIndex,0)).toDate();
              for(int fcstTimeIndex = 0; fcstTimeIndex < numFcstTimeIndecies;fcstTimeIndex++){
                Date fcstDate = coordinateAxisTimeHelper.makeCalendarDateFromOffset(
                  tAxis2D.getCoordValue(runTimeIndex,fcstTimeIndex)).toDate();
                if(this.getTimeRange() != null && this.getTimeRange().contains(fcstDate))
                  dataDescs.add(makeDataDesc(runDate,fcstDate));
              }
            }
          }
          else
            _log.warning("Could not determine time coordinate system axis in NetCDF file: " +
                this.getDataSetURLString());

        // The time range is non-null here because a null range returned earlier. The dates are
        // formatted in UTC as month/day/two-digit year and hour:minute, followed by a literal Z.
        if(dataDescs.isEmpty()){
          SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yy HH:mm'Z'");
          dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
          String noneFoundString = "No data sets found within ("+
              dateFormat.format(this.getTimeRange().getStartTime()) +
              "-"+
              dateFormat.format(this.getTimeRange().getEndTime())+")";

          this.getFinder().getStatus().setStatusMessage(
              new StatusMessage(ResourcePool.NO_DATA_SETS_FOUND,
                noneFoundString,
                noneFoundString, StatusCode.WARNING));
        }

		try {
			gridDataset.close();
		} catch (IOException ex1) {
			ex1.printStackTrace();
		}

		// The status is cleared only when descriptions were found, so the no-data warning set
		// above is not wiped.
		if (!dataDescs.isEmpty())
			this.getFinder().getStatus().clear();

		return dataDescs;
	}

	private JadeTimeRange getTimeRange() {
		return _timeRange;
	}

	private String getGeoGridName() {
		return _geoGridName;
	}

	private String getSecondaryGeoGridName() {
		return _secondaryGeoGridName;
	}

	private String getDataSetURLString() {
		return _datasetUrl;
	}

	/**
	 * genDate is null for 1D axes. The valid time becomes a zero-length range whose start and end
	 * are both validDate. The display text joins the two grid names with a space, so an empty
	 * secondary name leaves a trailing space.
	 */
	private NetcdfGeoGridDataDesc makeDataDesc(Date genDate, Date validDate){
		NetcdfGeoGridDataDesc ddesc = new NetcdfGeoGridDataDesc();
		ddesc.setGeoGridName(this.getGeoGridName());
		ddesc.setSecondaryGeoGridName(this.getSecondaryGeoGridName());

		ddesc.setDisplayDesc(this.getGeoGridName()+ " " +this.getSecondaryGeoGridName());
		ddesc.setUrlString(this.getDataSetURLString());
		ddesc.setSmartZoomParams(_smartZoomParams);

		ddesc.setGenTime(genDate);
		ddesc.setTimeRange(new JadeTimeRange(validDate,validDate));
		
		return ddesc;
	}

}
