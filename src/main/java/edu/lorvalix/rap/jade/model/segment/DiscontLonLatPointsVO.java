/*
 * Value object holding a retriever's point list; getValues returns that same list, not a copy, so
 * later changes to the list or its points show through.
 */
package edu.lorvalix.rap.jade.model.segment;

import edu.lorvalix.rap.jade.model.dataaccess.DataDesc;
import edu.lorvalix.rap.jade.model.dataaccess.ValueObjectImpl;
import edu.lorvalix.rap.util.log.RapLogLevel;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

public class DiscontLonLatPointsVO extends ValueObjectImpl
{
    private static final Logger _log = Logger.getLogger(DiscontLonLatPointsVO.class.getName());    
    private List _points = new ArrayList();

    public DiscontLonLatPointsVO(DataDesc desc, List points)
    {
        super(desc);

        // A null list leaves the empty ArrayList from the field initializer in place, so _points
        // is never null.
        if( null == points )
        {
            _log.log(RapLogLevel.DVLPR_WARNING, "Called DiscontLonLatPointsVO() with a null List of points parameter.  Using empty list instead.");
            return;
        }

        _points = points;
    }

    public Object getValues()
    {
        return _points;
    }

    public String toString()
    {
       return "DiscontLonLatPointsVO with " + _points.size() + " points.";
    }
}
