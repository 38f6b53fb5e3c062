package edu.lorvalix.rap.jade.extensions.spdb.model;

import edu.lorvalix.rap.jade.model.dataaccess.DataDesc;
import edu.lorvalix.rap.util.log.RapLogLevel;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

/**
 * Jade representation data retrieved from an SPDB data store.
 */
public class SpdbMetarVO extends SpdbVOImpl
{
	/**
	 * Holds the decoded reports and applies the optional DataFilter when they are read.
	 */
	private Logger _log = Logger.getLogger(SpdbMetarVO.class.getName());
    List _reports = new ArrayList();
    
    public SpdbMetarVO(DataDesc desc, List reports)
    {
        super(desc);
        // A null or empty list only triggers a warning and is still stored. getValues can then
        // return null when no filter is set.
        if(reports == null || reports.size() == 0) 
        {
            _log.log(RapLogLevel.DVLPR_WARNING,  
                     "SpdbMetarVO needs a non-null List of SensorReports " +
                     "with at least one element");
        }
        _reports = reports;
    }
    
    /**
     * Apply the DataFilter of this ValueObject, if it exists, to the
     * list of reports
     * @return Object the filtered SensorReports if a DataFilter
     * exists for this object, otherwise the unfiltered SensorReports.
     */
    public Object getValues()
    {
        // The filter result is used only when it is a List. Otherwise the unfiltered list is
        // returned with a warning.
        if (getDataFilter() != null)
        {
            Object filteredReports = getDataFilter().filterData(_reports);
            if (filteredReports instanceof List)
                return filteredReports;
            else
            {
               _log.log(RapLogLevel.DVLPR_WARNING,
                         "The DataFilter on this SpdbsValueObject " +
                          "should return a List, rather than a " +
                          ( filteredReports == null ? "null" : filteredReports.getClass().getName() ) +
                         ".  Returning unfiltered List of reports. " );
               return _reports;
            } 
        }
        else
            return _reports;
    }
    
    /**
     * Returns a fully qualified string description of this
     * instance.
     * 
     * @return a String description of this instance.
     */
    public String toString()
    {
        String result = "SpdbsValueObject = ";
        result += "Loaded at: " + getDataLoadedTime() + "\n";
        result += "Desc: " + getDataDesc() + "\n";
        result += "Spdbs: " + _reports + "\n";

        return result;
    }
    
}
