/*
 * Keeps, from a matrix of temporal DataDescs, those whose forecast generation time equals the
 * configured gen time, at most one per valid time, and logs each entry it keeps; the gen time must
 * be set before filterDescs is called.
 */
package edu.lorvalix.rap.jade.model.dataaccess;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Logger;

public class MatrixSingleGentimeFilter extends MatrixFilter
{
    private static final Logger _log =
        Logger.getLogger(MatrixSingleGentimeFilter.class.getName());

    public static final String SINGLE_GENTIME_FILTER_NAME =
        "SINGLE_GENTIME_FILTER";
    private Date _genTime;

    
    public MatrixSingleGentimeFilter(Date genTime)
    {
        setGenTime(genTime);
    }


    public static String getFilterId()
    {
        return SINGLE_GENTIME_FILTER_NAME;
    }


    public String getFilterName()
    {
        return SINGLE_GENTIME_FILTER_NAME;
    }


    public Date getGenTime()
    {
        return _genTime;
    }


    public void setGenTime(Date genTime)
    {
        _genTime = genTime;
    }


    public List<DataDesc> filterDescs(List<DataDesc> matrix)
    {
        // A null gen time, or a Date of zero milliseconds, counts as unset and raises
        // IllegalStateException before any element is read.
        if(_genTime == null || _genTime.getTime() == 0)
            throw (new IllegalStateException(
                      "MatrixSingleGentimeFilter has null or uninitialized Gen time"));
        // Keyed by valid time, so two entries with the matching gen time and the same valid time
        // leave only the later one in list order.
        HashMap<Date, TemporalDataDescImpl> validTimeHash =
            new HashMap<Date, TemporalDataDescImpl>();
        for(DataDesc d: matrix)
        {
            // Every element must be a TemporalDataDescImpl, or the cast throws ClassCastException.
            TemporalDataDescImpl currDesc = (TemporalDataDescImpl)d;
            Date valid = currDesc.getValidTime();
            Date gen = currDesc.getFcstGenTime();
            // Compares milliseconds rather than Date identity, so distinct Date objects for the
            // same instant match.
            if(gen.getTime() == _genTime.getTime())
                validTimeHash.put(valid, currDesc);
        }
        // HashMap values come back in no set order, so the result is not sorted by valid time.
        ArrayList<DataDesc> list =
            new ArrayList<DataDesc>(validTimeHash.values());
        for(DataDesc dd: list)
        {
            TemporalDataDescImpl currDesc = (TemporalDataDescImpl)dd;
            _log.info("Valid Time: " + currDesc.getValidTime() + " GenTime: " +
                currDesc.getFcstGenTime());
        }
        return list;
    }
}
