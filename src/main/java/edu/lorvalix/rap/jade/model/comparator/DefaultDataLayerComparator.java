package edu.lorvalix.rap.jade.model.comparator;

import edu.lorvalix.rap.jade.model.DataLayer;
import edu.lorvalix.rap.jade.model.SimpleDataLayer;
import edu.lorvalix.rap.jade.model.metar.MetarsDataLayer;
import edu.lorvalix.rap.jade.model.pirep.PirepsDataLayer;
import edu.lorvalix.rap.jade.model.segment.DiscontLonLatPointsDataLayer;
import edu.lorvalix.rap.jade.model.segment.LonLatPointsDataLayer;
import edu.lorvalix.rap.jade.model.segment.SegmentsDataLayer;
import edu.lorvalix.rap.jade.model.wind.WindDataLayer;

/**
 * This class determines how data layers should be ordered,
 * relative to one another.
 */
public class DefaultDataLayerComparator
   extends DataLayerComparator
{
   private static final int SEGMENTS_DL_PRIORITY = -3;

   private static final int MDV_DL_PRIORITY = -4;
   private static final int TOPO_DL_PRIORITY = 4;
   private static final int PIREPS_DL_PRIORITY = 5;
   private static final int DISCONT_DL_PRIORITY = 5;
   private static final int LONLAT_DL_PRIORITY = 5;
   private static final int METARS_DL_PRIORITY = 6;
   private static final int SPDB_DL_PRIORITY = 6;
   private static final int WIND_DL_PRIORITY = 6;
   private static final int SIMPLE_DL_PRIORITY = 8;
   private static final int UNKNOWN_DL_PRIORITY = -20;

   /**
    * Compares two data layers by their priority.
    * @param obj1 One Data Layer
    * @param obj2 Other Data Layer
    */
   public int compare(Object obj1, Object obj2)
   {
      // Both arguments must be DataLayers, otherwise a ClassCastException is thrown.
      DataLayer firstDataLayer = (DataLayer) obj1;
      DataLayer secondDataLayer = (DataLayer) obj2;
      int firstValue = getValueForLayer(firstDataLayer);
      int secondValue = getValueForLayer(secondDataLayer);
      if (firstValue == secondValue)
         return 0;
      // Subtraction is safe here because every priority is a small constant, so it cannot
      // overflow. Lower values sort first.
      return (firstValue - secondValue);
   }

   /**
    * Return the numeric value assigned to a certain layer.
    * Lower numbers sort first.
    * @param dl The Data Layer
    * @return priority as a number
    */
   private int getValueForLayer(DataLayer dl)
   {
      if (dl instanceof SegmentsDataLayer)
         return SEGMENTS_DL_PRIORITY;
      if (dl instanceof MetarsDataLayer)
         return METARS_DL_PRIORITY;
      if (dl instanceof SimpleDataLayer)
         return SIMPLE_DL_PRIORITY;
      if (dl instanceof PirepsDataLayer)
         return PIREPS_DL_PRIORITY;
      if (dl instanceof WindDataLayer)
         return WIND_DL_PRIORITY;
      if (dl instanceof LonLatPointsDataLayer)
         return LONLAT_DL_PRIORITY;
      if (dl instanceof DiscontLonLatPointsDataLayer)
         return DISCONT_DL_PRIORITY;

      // Some DataLayer we don't know about yet.  Force it to be
      // sorted as if equal to all other DL's that we don't know about yet.
      return UNKNOWN_DL_PRIORITY;
   }
}
