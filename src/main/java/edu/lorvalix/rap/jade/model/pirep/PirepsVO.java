package edu.lorvalix.rap.jade.model.pirep;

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
 * Value object that holds pireps of either Pirep class. Reads go through the optional data filter.
 */
public class PirepsVO extends POIValueObjectImpl {

    private static final Logger _log = Logger.getLogger(PirepsVO.class.getName());

    private List _pireps;
    /**
     * The epoch is the floor. An empty list, or one with no non-null times, leaves getLatestTime
     * at the epoch.
     */
    private Date _latestTime = new Date(0); //Default

    /**
    * @param desc the DataDesc that defines/produced
    * the data in the InMemCache
    * @param pireps the data which is represented by this ValueObject
    */
    public PirepsVO(DataDesc desc, List pireps) {
        // super(desc) must run first, so a null desc reaches the superclass constructor before the
        // check below.
        super(desc);

        if(desc == null || pireps == null){
            throw new NullPointerException("Cannot create PirepsVO with a null  desc, dataLoadedTime or segs in PirepsVO() ");
        }

        // The list is stored by reference, not copied. Later changes to the caller's list show
        // through getValues, but _latestTime is not updated.
        _pireps = pireps;

        //Ferret out the latest time of the pireps.  Uses instanceof since the two pirep types share no common interface
        Iterator iter = _pireps.iterator();
        while(iter.hasNext()){

            Object obj = iter.next();
            Date time = null;

            //Find the time that this object is valid for
            if(obj instanceof Pirep){
                time = ((Pirep) obj).getTime();
            }
            else if (obj instanceof edu.lorvalix.rap.datatype.Pirep){
                // This is the other Pirep type, which exposes its time as getObsTime rather than
                // getTime. Objects of any other type are skipped.
                time = ((edu.lorvalix.rap.datatype.Pirep) obj).getObsTime();
            }

            //RECORD the time
            if(time != null && time.after(_latestTime)){
                // Only a strictly later time replaces the current one, so equal times keep the
                // first seen.
                _latestTime = time;
            }
        }

    }

    /**
     * Provide the time valid for the relevant pireps which shows up in status messages
     */
    public Date getLatestTime(){
        // This is computed from the unfiltered list, so it can come from a pirep the data filter
        // hides.
        return(_latestTime);
    }


    /**
    * Retrieve the POI that resides at the specified altitude above
    * the specified Lon,Lat described by x,y.
    * @param x, the x axis referenced by this Value Object
    * @param y, the y axis referenced by this Value Object
    * @param z, the altitude above the previously-specified Lon,Lat
    */
    public POI getPOI(double x, double y, double z) {

        // Only filtered values are searched. Every element must be a POI, or a ClassCastException
        // is thrown.
        Iterator iter = ((List) getValues()).iterator();
        while(iter.hasNext()){
            POI poi = (POI) iter.next();
            // Exact double equality on all three coordinates. The first match in list order wins.
            if(poi.getX() == x && poi.getY() == y && poi.getZ() == z) return poi;
        }

        return null;
    }


    /**
    * Retrieve all the POIs of this ValueObject.
    * @return a collection of the POIs.
    */
    public Collection getPOIs() {

        return (Collection) getValues();
    }

    /**
    * Retrieve the values in a meteorologically useful form.
    * This form is identical to that which the transform caches.
    */
    public Object getValues() {

        if(getDataFilter() != null){

            // The filter receives the internal list itself, not a copy.
            Object filteredPirepsObject = getDataFilter().filterData(_pireps);

            if(filteredPirepsObject != null && filteredPirepsObject instanceof List){
                List filteredPireps = (List) filteredPirepsObject;
                _log.log(RapLogLevel.METHOD_DETAIL,"Filter returned "+filteredPireps.size()+" of "+_pireps.size()+" pireps in PirepsVO.getValues()");
                return filteredPireps;
            }

            else {
                // A null or non-List result from the filter is logged, and the unfiltered list is
                // returned.
                _log.log(RapLogLevel.DVLPR_WARNING, "The DataFilter on this PirepsVO should return a List, rather than a "+(filteredPirepsObject == null ? "null" : filteredPirepsObject.getClass().getName())+".  Returning unfiltered List of pireps. ");
                return _pireps;
            }
        }

        return _pireps;
    }

    /**
    * Retrieve the values in a List.  This is useful for implementations that don't
    * need to depend on an implementation of an entity, but just iteration capability.
    * @return list of native data values.
    */
    public List getValuesList() {
        return (List) getValues();
    }


    /**
    * Returns a String representation of the object.
    * @return a long-form descriptive String
    */
    public String toString() {
        String result = "PirepsVO = ";
        result += "Pireps: " + _pireps + "\n";


        return result;
    }
}
