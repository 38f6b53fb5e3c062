/*
 * Supplies the finder that produces time-range descriptors for PIREP data: the compatible
 * descriptor class is TemporalDataDesc, and makeAndFormatDesc builds one from a start and end
 * time. The class is abstract, so concrete subclasses supply the rest of the lookup behavior.
 */
package edu.lorvalix.rap.jade.model.pirep;

import edu.lorvalix.rap.jade.model.dataaccess.DataDesc;
import edu.lorvalix.rap.jade.model.dataaccess.DataDescFinder;
import edu.lorvalix.rap.jade.model.dataaccess.DescNameFormatter;
import edu.lorvalix.rap.jade.model.dataaccess.TemporalDataDesc;
import edu.lorvalix.rap.jade.model.dataaccess.TemporalDataDescImpl;
import edu.lorvalix.rap.jade.util.JadeTimeRange;
import edu.lorvalix.rap.util.transfer.CopySettings;

import java.util.Date;

/**
 * Understands how to find source/dest DataDescs that provide access to PIREP data.
 *
 */
public abstract class PirepsDataDescFinder extends DataDescFinder {

    @Override
    public Object copy(CopySettings copySettings) throws Exception {
        // Casts the base-class copy to this type, so a copy that is not a PirepsDataDescFinder
        // raises a ClassCastException here.
        return (PirepsDataDescFinder) super.copy(copySettings);
    }

    @Override
    protected Class getCompatibleDataDescClass() {
        return TemporalDataDesc.class;
    }

    /**
     * Given start & end times, return a proper DataDesc
     * with formatted name.
     */
    public DataDesc makeAndFormatDesc(Date startTime, Date endTime,
                                      DescNameFormatter formatter) {
        // Wraps the two times in a JadeTimeRange. Naming is optional: when the formatter is null,
        // the descriptor is returned with whatever name the constructor gives it.
        TemporalDataDesc desc = new TemporalDataDescImpl(new JadeTimeRange(startTime, endTime));
        if (formatter != null) {
            formatter.formatDescName(desc);
        }
        return desc;
    }
}
