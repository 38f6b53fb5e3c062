/*
 * Holds a list of area forecast reports and records, once at construction, the latest end time
 * among their valid time ranges. It serves the list either as given or through the data filter set
 * on the object. getPOI, getValuesList and getPOIs all read through getValues, so they see
 * filtered data whenever the filter returns a List.
 */
package edu.lorvalix.rap.jade.model.areaforecast;

import edu.lorvalix.rap.datatype.AreaForecastReport;
import edu.lorvalix.rap.jade.model.POI;
import edu.lorvalix.rap.jade.model.dataaccess.DataDesc;
import edu.lorvalix.rap.jade.model.poi.POIValueObjectImpl;
import edu.lorvalix.rap.util.log.RapLogLevel;

import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.logging.Logger;

/**
 * The Value Object for area forecasts.
 */
public class AreaForecastVO extends POIValueObjectImpl
{
   private static final Logger _log = Logger.getLogger(AreaForecastVO.class.getName());

   /*
    * We have a list of AreaForecasts
    */
   private List _areaForecasts;

   /*
    * the time of the latest expiretime
    */
   private Date _latestTime = new Date(0L);

   /**
    * Constructor for the AreaForecastVO
    */
   public AreaForecastVO(DataDesc desc, List areaForecasts)
   {
      super(desc);
      // super(desc) runs before this check, so the superclass has already received the descriptor
      // even when it is null.
      if (desc == null || areaForecasts == null)
         throw new NullPointerException("Cannot create AreaForecastVO with a null  desc, dataLoadedTime or segs in AreaForecastVO() ");

      // The list is kept by reference. Later changes to it show up in getValues but do not update
      // the latest expire time.
      _areaForecasts = areaForecasts;
      for (Object _areaForecast : _areaForecasts)
      {
         // Every element must be an AreaForecastReport, or a ClassCastException is thrown. Reports
         // whose range or end time is null are skipped.
         AreaForecastReport obj = (AreaForecastReport) _areaForecast;
         if (obj.getValidTimeRange() == null) continue;
         Date endTime = obj.getValidTimeRange().getEndTime();
         if (endTime != null) {
            if (endTime.after(_latestTime)) {
               _latestTime = endTime;
            }
         }
      }
   }

   public Date getLatestExpireTime()
   {
      return _latestTime;
   }

   public POI getPOI(double x, double y, double z)
   {
      for (Object o : (List) getValues())
         {
         POI poi = (POI) o;
         // Uses exact double equality on all three coordinates. Every value must be a POI, and
         // null is returned when none matches.
         if (poi.getX() == x && poi.getY() == y && poi.getZ() == z)
            return poi;
      }
      return null;
   }

   public List getValuesList()
   {
      return (List) getValues();
   }

   public Collection getPOIs()
   {
      return (Collection) getValues();
   }

   public Object getValues()
   {
      if (this.getDataFilter() != null)
      {
         Object filteredAreaForecastReportsObject = this.getDataFilter().filterData(_areaForecasts);
         // A null or non-List filter result falls through to the warning, and the unfiltered list
         // is returned.
         if (filteredAreaForecastReportsObject != null && filteredAreaForecastReportsObject instanceof List)
         {
            List filteredAreaForecastReports = (List) filteredAreaForecastReportsObject;

            _log.log(RapLogLevel.METHOD_DETAIL,
                     "Filter returned " + filteredAreaForecastReports.size() + " of " + _areaForecasts.size() + " airsigmets in AreaForecastVO.getValues()");

            return filteredAreaForecastReports;
         }

         _log.log(RapLogLevel.DVLPR_WARNING,
                  "The DataFilter on this AreaForecastVO should return a List, rather than a "
                  + (filteredAreaForecastReportsObject == null ? "null" : filteredAreaForecastReportsObject.getClass().getName())
                  + ".  Returning unfiltered List of airsigmets. ");

      }
      return _areaForecasts;
   }

   public String toString()
   {
      String result = "AreaForecastVO = ";
      result = result + "AreaForecastReports: " + _areaForecasts + "\n";
      return result;
   }
}
