package edu.lorvalix.rap.jade.extensions.spdb.model;

import edu.lorvalix.rap.jade.model.POI;
import edu.lorvalix.rap.jade.model.dataaccess.DataDesc;
import edu.lorvalix.rap.jade.model.dataaccess.TemporalDataDesc;
import edu.lorvalix.rap.jade.model.poi.POIValueObjectImpl;
import edu.lorvalix.rap.spdbFormats.StationReport;
import edu.lorvalix.rap.util.log.RapLogLevel;

import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Logger;

/**
 * POIValueObject subclass that can track StationReport objects.
 * Designed to support time-series JADE queries, as StationReport objects
 * are the underlying data format from SPDB for time-series data.
 * 
 * 
 *
 */
public class StationReportVO extends POIValueObjectImpl
{
	/**
	 * One logger is shared by all instances.
	 */
	private static final Logger _log = Logger.getLogger( StationReportVO.class.getName() );

	/** Spacing factor. */
	private float _spacingFactor;

	/** True if sky only */
	private boolean _isSkyOnly;

	/** Collection of StationReports that are represented by this object */
	private List _stationReports;

	/** Valid time. */
	private Date _validTime = null;

	/**
	 * Starting at the epoch lets any report time replace it; with an empty list getLatestTime
	 * returns the epoch.
	 */
	private Date _latestTime = new Date(0);

	private boolean _retrieverAppliedSpacing = false;

	/**
	 * 
	 * 
	 * @param desc
	 * @param station_reports
	 */
	public StationReportVO( DataDesc desc, List station_reports )
	{
		super(desc);

		// super(desc) has already run before this check, so the superclass receives a null desc
		// first.
		if( desc == null || station_reports == null )
			throw new NullPointerException("Cannot create StationReportVO with a null  desc, dataLoadedTime or segs" +
			" in StationReportVO() ");

		_stationReports = station_reports;

		// Get the latest valid time
		StationReport curReport  = null;
		for( Iterator itr = station_reports.iterator(); itr.hasNext(); )
		{
			curReport = (StationReport)itr.next();
			// Strict after() means the first of several equal latest times is the Date kept.
			if( curReport.getTime().after( _latestTime ) )
			{
				_latestTime = curReport.getTime();
			}
		}// end for - each StationReport
	}

	//---------------------------------------------------------------------------
	
	/**
	 * Return the latest time represented in this object.
	 * 
	 * @return the latest time represented in this object.
	 */
	public Date getLatestTime()
	{
		// The stored Date itself is returned, so changes to it alter this VO's latest time.
		return _latestTime;
	}
	//---------------------------------------------------------------------------

	/**
	 * Find and return and POI with the specified coords.
	 * 
	 * @param x
	 * @param y
	 * @param z
	 * @return POI with the specified coords. null if no POI if found.
	 */
	public POI getPOI(double x, double y, double z)
	{
		// Look thru all the POIs in this VO
		for(Iterator itr = ((List)getValues()).iterator();itr.hasNext();)
		{
			// Every element of the filtered or unfiltered list is cast to POI, and a non-POI
			// element throws ClassCastException.
			POI poi = (POI)itr.next();
			// Coordinates must match exactly with ==; the first match in list order wins.
			if(poi.getX() == x && poi.getY() == y && poi.getZ() == z)
			{
			return poi;
			}
		}// end for - each POI in this VO

		return null;
	}// end getPOI(x,y,z)

	//---------------------------------------------------------------------------

	/** 
	 * Equivalent to getValuesList().
	 */
	public Collection getPOIs()
	{
		// Returns the filtered view, the same List as getValuesList.
		return (List)getValues();
	}

	//---------------------------------------------------------------------------

	/** 
	 * If there is TemporalDataDesc associated with this object, then the time centroid
	 * will be returned. Otherwise, the latest time of the collection of StationReports will
	 * be returned.
	 * 
	 * @return the appropriate valid time.
	 */
	public Date getValidTime()
	{
		// A TemporalDataDesc's centroid takes precedence even when reports carry later times.
		if(getDataDesc() instanceof TemporalDataDesc)
		{
			TemporalDataDesc desc = (TemporalDataDesc)getDataDesc();
			return desc.getTimeCentroid();
		}
		else 
			// Return the latest time of a POI in this VO
			return getLatestTime();
	}

	//--------------------------------------------------------------------------

	/**
	 * Return the collection of StationReports backing this object.
	 *
	 * @return the List of StationReports backing this object.
	 */
	public Object getValues()
	{
		if( getDataFilter() != null )
		{
			// Must return a List
			Object filteredStations = getDataFilter().filterData( _stationReports );
			// A non-List filter result falls back to the unfiltered reports, so callers can cast
			// to List.
			if( !(filteredStations instanceof List ) )
			{
				_log.log( RapLogLevel.DVLPR_WARNING, "The DataFilter on this StationReportVO should " +
					"return a List, rather than a " + ( filteredStations == null ? "null" : filteredStations.getClass().getName() ) + 
					".  Returning unfiltered List of StationReports. ");
				return _stationReports;
			}// end if - filtered stations is not a List

			return filteredStations;
		}// end if - DataFilter is not null

		// No filter defined. Return the unfiltered List object:
		return _stationReports;
	}// end getValues()

	//--------------------------------------------------------------------------

	/**
	 * 	List getter that returns the value of getValues() as a List.
	 */
	public List getValuesList()
	{
		return (List)getValues();
	}

	//--------------------------------------------------------------------------
	//--------------------------------------------------------------------------

	/**
	* String representation of StationReportVO data.
	* @return A representation of the data in the object.
	*/
	public String toString()
	{
		String result = "StationReportVO = ";
		result += "StationReport: " + _stationReports + "\n";
		return result;
	}

}// end class
