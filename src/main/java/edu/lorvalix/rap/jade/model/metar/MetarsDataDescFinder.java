/*
 * Builds time-range data descriptions for metar retrieval: makeAndFormatDesc wraps the start and
 * end dates in a TemporalDataDescImpl and lets an optional formatter name it, and
 * getCompatibleDataDescClass reports TemporalDataDesc as the description type that concrete
 * subclasses must produce.
 */
package edu.lorvalix.rap.jade.model.metar;

import edu.lorvalix.rap.jade.model.dataaccess.DataDesc;
import edu.lorvalix.rap.jade.model.dataaccess.DescNameFormatter;
import edu.lorvalix.rap.jade.model.dataaccess.TemporalDataDesc;
import edu.lorvalix.rap.jade.model.dataaccess.TemporalDataDescFinderImpl;
import edu.lorvalix.rap.jade.model.dataaccess.TemporalDataDescImpl;
import edu.lorvalix.rap.jade.util.JadeTimeRange;
import edu.lorvalix.rap.util.transfer.CopySettings;

import java.util.Date;

public abstract class MetarsDataDescFinder extends TemporalDataDescFinderImpl {
    
    
    // ============================================================
    // ABSTRACT METHODS
    
    /**
     * Return the Class from which concrete subclasses must derive.
     */
    protected Class getCompatibleDataDescClass() {
        return TemporalDataDesc.class;
    }
    
    
    // ============================================================
    
    public Object copy(CopySettings settings) throws Exception {
        // The cast narrows the superclass copy's declared Object to this type; a copy of any other
        // type fails here with a ClassCastException.
        return (MetarsDataDescFinder) super.copy(settings);
    }
    
    // ============================================================
    // CONCRETE METHODS
    
    public DataDesc makeAndFormatDesc(
                                      Date startTime,
                                      Date endTime,
                                      DescNameFormatter formatter) {
        TemporalDataDesc desc = new TemporalDataDescImpl(new JadeTimeRange(startTime, endTime));
        // A null formatter is allowed; the description is then returned without a formatted name.
        if(formatter != null) {
            formatter.formatDescName(desc);
        }
        return desc;
    }
    
} // end class MetarsDataDescFinder
