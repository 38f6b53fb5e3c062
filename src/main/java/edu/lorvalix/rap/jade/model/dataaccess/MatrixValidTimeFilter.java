/*
 * Reduces a matrix of temporal DataDescs to one per valid time, choosing the one with the latest
 * forecast generation time, and logs each survivor.
 */
package edu.lorvalix.rap.jade.model.dataaccess;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Logger;

public class MatrixValidTimeFilter extends MatrixFilter
{
    private static final Logger _log =
        Logger.getLogger(MatrixValidTimeFilter.class.getName());

    public static final String VALID_TIME_FILTER_NAME =
        "VALID_TIME_FILTER";

    public MatrixValidTimeFilter()
    {
    }


    public static String getFilterId()
    {
        return VALID_TIME_FILTER_NAME;
    }


    public String getFilterName()
    {
        return VALID_TIME_FILTER_NAME;
    }


    public List<DataDesc> filterDescs(List<DataDesc> matrix)
    {
        HashMap<Date, TemporalDataDescImpl> validTimeHash =
            new HashMap<Date, TemporalDataDescImpl>();
        for(DataDesc d: matrix)
        {
            TemporalDataDescImpl currDesc = (TemporalDataDescImpl)d;
            Date valid = currDesc.getValidTime();
            Date gen = currDesc.getFcstGenTime();
            // For two descs valid at 12:00 with gen times 06:00 and 09:00, the 09:00 one is kept
            // whichever comes first in the list.
            if(validTimeHash.containsKey(valid))
            {
                Date hashedGen = validTimeHash.get(valid).getFcstGenTime();
                // Strict greater-than, so when gen times tie, the desc met first stays.
                if(gen.getTime() > hashedGen.getTime())
                    validTimeHash.put(valid, currDesc);
            }
            else
            {
                validTimeHash.put(valid, currDesc);
            }
        }
        // The order of the result follows HashMap iteration, not valid time.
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
