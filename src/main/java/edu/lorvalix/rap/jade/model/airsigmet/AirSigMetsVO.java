package edu.lorvalix.rap.jade.model.airsigmet;

import edu.lorvalix.rap.datatype.AreaForecastReport;
import edu.lorvalix.rap.jade.model.POI;
import edu.lorvalix.rap.jade.model.dataaccess.DataDesc;
import edu.lorvalix.rap.jade.model.poi.POIValueObjectImpl;
import edu.lorvalix.rap.util.log.RapLogLevel;

import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Logger;

/**
* Value object holding the AirSigMet objects returned by a retriever,
* filtered by the DataFilter set on it. Thus far, it is just a shell
* for returned AirSigMet objects.
*/

public class AirSigMetsVO extends POIValueObjectImpl {
    
    private static final Logger _log =
    Logger.getLogger(AirSigMetsVO.class.getName());
  
    /** A list of AirSigMet from the retriever */
    private List _airsigmets;
    
    // Latest end times of the airmets and sigmets
    private Date _latestAirMetTime = new Date(0);
    /**
     * Both start at the epoch, so when no report of a kind has an end time, the getters return
     * Date(0) rather than null.
     */
    private Date _latestSigMetTime = new Date(0);
    
    public AirSigMetsVO(DataDesc desc, List airsigmets) {
        super(desc);

        if((desc == null) || (airsigmets == null))
            throw new NullPointerException("Cannot create AirSigMetsVO with a null "
                                    + " desc, dataLoadedTime or segs in "
                                    + " AirSigMetsVO() ");

        // The caller's list is kept as is, not copied, so later changes to it show through
        // getValues.
        _airsigmets = airsigmets;

        Iterator iter = _airsigmets.iterator();
      
        // Find the end time for the most recent AirMet and SigMet
        while (iter.hasNext()) {
            // Every element must be an edu.lorvalix.rap.datatype.AirSigMet, or the cast throws.
            edu.lorvalix.rap.datatype.AirSigMet obj = (edu.lorvalix.rap.datatype.AirSigMet) iter.next();
            if (obj.getValidTimeRange() != null) {
                Date endTime = obj.getValidTimeRange().getEndTime();
                if (obj.getReportType() == AreaForecastReport.ReportType.AIRMET) {
                    // Only a strictly later, non-null end time replaces the current latest.
                    // Reports that are neither AIRMET nor SIGMET are ignored.
                    if ((endTime != null) && endTime.after(_latestAirMetTime))
                        _latestAirMetTime = endTime;
                } else if (obj.getReportType() == AreaForecastReport.ReportType.SIGMET) {
                  // Sigmet
                    if ((endTime != null) && endTime.after(_latestSigMetTime))
                    _latestSigMetTime = endTime;
                }
            }
        }
    }
      
    public Date getLatestAirMetExpireTime() {
        return _latestAirMetTime;
    }
      
    public Date getLatestSigMetExpireTime() {
        return _latestSigMetTime;
    }
    
    /**
     * Returns the value at exactly the given coordinates, or null.
     *
     * @see edu.lorvalix.rap.jade.model.poi.POIValueObject
     */
    public POI getPOI(double x, double y, double z)
    {
        // This walks the filtered list, so a report removed by the filter is never found.
        Iterator iter = ((List) getValues()).iterator();
        while (iter.hasNext()) {
            POI poi = (POI) iter.next();
            // Matching uses exact double equality, so a point off by any rounding is not found.
            if ((poi.getX() == x) && (poi.getY() == y) && (poi.getZ() == z))
                return poi;
        }
        return null;
    }
    
    /**
    * @see edu.lorvalix.rap.jade.model.poi.POIValueObject
    */
    public List getValuesList(){
        return (List) getValues();
    }
    
    /**
     * @see edu.lorvalix.rap.jade.model.poi.POIValueObject
     */
    public Collection getPOIs()
    {
        return (Collection) getValues();
    }
    
    /**
     * @see edu.lorvalix.rap.jade.model.poi.POIValueObject
     */
    public Object getValues()
    {
        // The filter runs on every call, and its result is not cached.
        if (getDataFilter() != null) {
            Object filteredAirSig = getDataFilter().filterData(_airsigmets);
            // A filter that returns null or a non-List is logged, and the unfiltered list is
            // returned instead.
            if (filteredAirSig == null || !(filteredAirSig instanceof List)) {
                _log.log(RapLogLevel.DVLPR_WARNING, "The DataFilter on this"
                    + " AirSigMetsVO should return a List, rather than a "
                    + (filteredAirSig == null ? "null" : filteredAirSig.getClass().getName())
                    + ".  Returning unfiltered List of airsigmets. ");

                return _airsigmets;
            } else {
                List filteredAirSigMets = (List) filteredAirSig;
                _log.log(RapLogLevel.METHOD_DETAIL, "Filter returned "+filteredAirSigMets.size()+" of "+_airsigmets.size()+" airsigmets in AirSigMetsVO.getValues()" );
                return filteredAirSigMets;
            }
        } else
            return _airsigmets;
    }

    public String toString() {
        String result = "AirSigMetsVO = ";
        result += "AirSigMets: " + _airsigmets + "\n";
        return result;
    }
}
