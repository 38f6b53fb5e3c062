/*
 * Wraps a DataDesc and a list of points for a data layer; getValues returns the stored list
 * itself, not a copy.
 */
package edu.lorvalix.rap.jade.model.segment;

import edu.lorvalix.rap.jade.model.dataaccess.DataDesc;
import edu.lorvalix.rap.jade.model.dataaccess.ValueObjectImpl;
import edu.lorvalix.rap.util.log.RapLogLevel;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

public class LonLatPointsVO extends ValueObjectImpl
{
    private static final Logger _log = Logger.getLogger(LonLatPointsVO.class.getName());    
    private List _points = new ArrayList();

    public LonLatPointsVO(DataDesc desc, List points)
    {
        super(desc);

        // For a null list the warning is logged and the field keeps its initial empty ArrayList,
        // so toString reports 0 points.
        if( null == points )
        {
            _log.log(RapLogLevel.DVLPR_WARNING, "Called LonLatPointsVO() with a null List of points parameter.  Using empty list instead.");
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
       return "LonLatPointsVO with " + _points.size() + " points.";
    }
}
