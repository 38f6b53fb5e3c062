/*
 * Passes a configured time range to every visited layer implementing IClimatology as its valid
 * time range. It fires the visited event for each newly registered layer, climatology or not.
 */
package edu.lorvalix.rap.jade.controller.visitor;

import edu.lorvalix.rap.jade.model.DataLayer;
import edu.lorvalix.rap.jade.model.IClimatology;
import edu.lorvalix.rap.jade.model.dataaccess.RetrieverException;
import edu.lorvalix.rap.jade.util.JadeTimeRange;
import edu.lorvalix.rap.util.log.RapLogLevel;

import java.util.logging.Logger;

public class ChangeIClimoVisitor extends Visitor
{
    private static final Logger _log =
    Logger.getLogger(ChangeIClimoVisitor.class.getName());

    /**
     * Null until setTimeRange is called, and the setter rejects null.
     */
    private JadeTimeRange _timeRange;


    public JadeTimeRange getTimeRange()
    {
        return _timeRange;
    }


    public void setTimeRange( JadeTimeRange timeRange )
    {
        if( timeRange == null )
        {
            throw (new NullPointerException("Cannot set a null " +
                "timeRange in ChangeIClimoVisitor.setTimeRange()." ));
        }
        _timeRange = timeRange;
    }


    public void visitDataLayer( DataLayer dataLayer )
    {
        if( !register( dataLayer ) ) return;

        // Other layer types get only the event.
        if( dataLayer instanceof IClimatology )
        {
            try
            {
                ( (IClimatology) dataLayer ).setValidTimeRange( getTimeRange() );
            }
            catch( RetrieverException e )
            {
                // Only RetrieverException is caught; other runtime exceptions propagate and skip
                // the event.
                _log.log( RapLogLevel.DVLPR_WARNING, "Could not set time " +
              "range on DataLayer " + dataLayer.getId() + " " +
                          dataLayer.getDisplayName() + " in " +
              "ChangeIClimoVisitor.visitDataLayer()" );
            }
        }
        fireDataLayerVisitedEvent( new VisitorEvent(this, dataLayer) );
    }

    public String toString()
    {
        return this.getClass().getName() + ": timerange = " + _timeRange;
    }
}
