/*
 * Holds the segment list read for one data description and exposes it only through a read-only
 * view.
 */
package edu.lorvalix.rap.jade.model.segment;

import edu.lorvalix.rap.jade.model.dataaccess.DataDesc;
import edu.lorvalix.rap.jade.model.dataaccess.ValueObjectImpl;

import java.util.Collections;
import java.util.List;
import java.util.logging.Logger;

public class SegmentsVO
    extends ValueObjectImpl
{
    private static final Logger _log = Logger.getLogger(SegmentsVO.class
            .getName());
    
    /**
     * Stored by reference, so later changes to the caller's list show through getValues.
     */
    private final List _segments;       //    A list of Segments with locations
    
    public SegmentsVO(final DataDesc desc, final List segs )
    {
        super(desc);
        // Either null argument is rejected; the check runs after the superclass constructor has
        // already received desc.
        if( desc == null  || segs == null ) { 
            throw new NullPointerException(
              "Cannot create SegmentsVO with a null " +
              " desc, dataLoadedTime or segs in SegmentsVO() " );
        }
        _segments = segs;
    }

    public Object getValues() {
        return Collections.unmodifiableList(_segments);
    }

    public String toString()
    {
        String result = "SegmentsVO = ";
        result = result + "Segments: " + _segments + "\n";
        return result;
    }
}
