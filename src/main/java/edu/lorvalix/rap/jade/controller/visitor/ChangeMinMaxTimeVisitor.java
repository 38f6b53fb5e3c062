/*
 * Spreads a min/max time range onto each visited layer. Layers implementing TimeRangeVisitable get
 * it directly, and a layer whose DataDescFinder is a TemporalDataDescFinder has the finder's range
 * set too; one layer may receive both. The range comes from setTimeRange or from
 * setTimeController, which reads the controller's min/max range. The visited event fires in
 * finally for each newly registered layer.
 */
package edu.lorvalix.rap.jade.controller.visitor;

import edu.lorvalix.rap.jade.controller.TimeController;
import edu.lorvalix.rap.jade.controller.TimeRangeVisitable;
import edu.lorvalix.rap.jade.model.DataLayer;
import edu.lorvalix.rap.jade.model.dataaccess.TemporalDataDescFinder;
import edu.lorvalix.rap.jade.util.JadeTimeRange;
import edu.lorvalix.rap.util.log.RapLogLevel;

import java.util.logging.Logger;

public class ChangeMinMaxTimeVisitor extends Visitor
{
    private static final Logger _log =
    Logger.getLogger(ChangeMinMaxTimeVisitor.class.getName());

    private JadeTimeRange _timeRange;
    /**
     * visitDataLayer reads only _timeRange, which is refreshed from the controller only when
     * setTimeController runs.
     */
    private TimeController _timeController;



    /**
     * getTimeController
     *
     * @return TimeController
     */
    protected TimeController getTimeController()
    {
        return _timeController;
    }


    public JadeTimeRange getTimeRange()
    {
        return _timeRange;
    }


    public void setTimeRange( JadeTimeRange timeRange )
    {
        if( timeRange == null )
        {
            throw (new NullPointerException(
                "Cannot set a null timeRange in "
                + "ChangeMinMaxTimeVisitor.setTimeRange()." ));
        }
        _timeRange = timeRange;
    }


    public void setTimeController( TimeController timeController )
    {
        _timeController = timeController;
        // A null controller throws here; if the controller returns a null range, setTimeRange
        // throws after _timeController is already assigned.
        setTimeRange( _timeController.getMinMaxTimeRange() );
    }


    public void visitDataLayer( DataLayer dataLayer )
    {
        if( !register( dataLayer ) ) return;

        try
        {

            if( dataLayer instanceof TimeRangeVisitable )
            {
                ((TimeRangeVisitable)dataLayer).setTimeRange(_timeRange);
            }
            // getDataDescFinder is called again for the cast, so both calls are expected to return
            // the same finder.
            if( (dataLayer.getDataDescFinder() != null) &&
                (dataLayer.getDataDescFinder() instanceof TemporalDataDescFinder) )
            {
                TemporalDataDescFinder finder = (TemporalDataDescFinder)dataLayer.getDataDescFinder();

                finder.setTimeRange( _timeRange );
            }
        }
        catch( Throwable t )
        {
            // Any Throwable is logged; finally still fires the event.
            _log.log( RapLogLevel.DVLPR_WARNING, "Could not set time " +
              "range on DataLayer " + dataLayer.getId() + " " +
                      dataLayer.getDisplayName() + " in " +
              "ChangeMinMaxTimeVisitor.visitDataLayer() " );
        }
        finally
        {
            fireDataLayerVisitedEvent( new VisitorEvent(this, dataLayer) );
        }
    }

    public String toString()
    {
        return this.getClass().getName() + ": timerange = " + _timeRange;
    }
}
