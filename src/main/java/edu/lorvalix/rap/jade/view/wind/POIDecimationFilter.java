package edu.lorvalix.rap.jade.view.wind;

import edu.lorvalix.rap.jade.model.POI;
import edu.lorvalix.rap.jade.model.dataaccess.DensityFilter;
import edu.lorvalix.rap.util.log.RapLogLevel;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Logger;

/**
 * Point Decimation filter.  Used to decimate POIs.  POI are seen as more dense as the spacing factor
 * decreases.  The most dense POI representation occurs when the spacingFactor = 0.  POIs are seen to be least dense
 * when the spacing factor = POIDecimationFilter.MAX_DENSITY_DEGREES.
 *
 */
public class POIDecimationFilter implements DensityFilter {

    /**
     * Drops POIs that lie within the spacing factor of an already kept POI, measured as plain
     * lat/lon degrees.
     */
    Logger _log = Logger.getLogger(POIDecimationFilter.class.getName());

    /**
     * Maximum spacing factor in degrees
     */
    private static final double MAX_DENSITY_DEGREES=60.0;

    /**
     * The spacing factor is the minimum distance in degrees (latlon) between POIs.  A spacingFactor of 10 means that
     * no POI is kept within 10 degrees of any other kept POI after it's been filtered
     * <p/>
     * <p/>
     * Default spacing factor is 1;
     */
    private double _spacingFactor = 1.0;

    public POIDecimationFilter(){
    }

    private POIDecimationFilter(POIDecimationFilter filter){
        setSpacingFactor(filter.getSpacingFactor());
    }

    /**
     * The copy carries only the spacing factor.
     */
    public Object clone(){
        return new POIDecimationFilter(this);
    }

    public double getSpacingFactor(){
        return _spacingFactor;
    }

    /**
     * Filter an input List of POI's down in size.
     *
     * @param data List of POI's
     * @return the filtered data
     */
    public Object filterData(Object data){
        // Null and non-List input are returned unchanged, not filtered.
        if (data==null) return data;
        if (!(data instanceof List)) return data;
        List unfilteredPOIs = (List)data;

        // The setter rejects negative values, so this branch only guards against the field being
        // set some other way.
        if (_spacingFactor < 0){
            _log.log(RapLogLevel.DVLPR_WARNING, "Not filtering pois in POIDecimationFilter.filterData().  SpacingFactor is less than 0.");
            return unfilteredPOIs;
        }

        double degreeSpacing = 0;
        // Squared distances are compared, which avoids a square root. For example, spacing 2 gives
        // 4, so (0,0) and (1,1) are 2 apart squared and the second is dropped.
        degreeSpacing = Math.pow(_spacingFactor, 2);

        List addedPOIs = new ArrayList();

        Iterator i = unfilteredPOIs.iterator();

        // Greedy filter: input order decides which POIs survive. Cost grows with input size times
        // kept count.
        POIListLoop:
        while (i.hasNext()) {
            POI poiToBeAdded = (POI)i.next();

            // Null entries are dropped from the result.
            if (poiToBeAdded == null)
				continue;

            double lat = poiToBeAdded.getY();
            double lon = poiToBeAdded.getX();
			
			for (int addedPOIsIndex =0; addedPOIsIndex < addedPOIs.size(); addedPOIsIndex++) {

                POI curAddedPOI = (POI)addedPOIs.get(addedPOIsIndex);

                // The comparison is strict, so POIs exactly one spacing apart are both kept. With
                // spacing 0 even duplicates are kept.
                if ((Math.pow(curAddedPOI.getY() - lat, 2) +
                        Math.pow(curAddedPOI.getX() - lon, 2)) <
                        degreeSpacing) {
                    continue POIListLoop;
                }
            }
            addedPOIs.add(poiToBeAdded);
        }

        return addedPOIs;
    }


    /**
     * Set the spacingFactor, the minimum distance in degrees (latlon) kept between POIs.
     *
     * @param densityFactor the spacing in degrees
     * @throws IllegalArgumentException if densityFactor is less than zero or greater than POIDecimationFilter.MAX_DENSITY_DEGREES
     *                                  degrees
     */
    public void setSpacingFactor(double densityFactor){

        if ((densityFactor < 0) || (densityFactor > MAX_DENSITY_DEGREES))
            throw new IllegalArgumentException("Cannot set density factor to be less than 0 or greater than POIDecimationFilter.MAX_DENSITY_DEGREES");
        _spacingFactor = densityFactor;
    }

}
