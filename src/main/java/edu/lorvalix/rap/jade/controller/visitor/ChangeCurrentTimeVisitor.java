/*
 * Picks a data description for each visited layer by asking the layer's TimeSelectionStrategy to
 * select within the configured time range, then installs the result as the layer's current
 * DataDesc. setTimeRange should be called first, since the strategy gets whatever getTimeRange
 * returns. Registered, locked or strategy-less layers return without firing an event.
 */
package edu.lorvalix.rap.jade.controller.visitor;

import edu.lorvalix.rap.jade.model.DataLayer;
import edu.lorvalix.rap.jade.model.TimeSelectionStrategy;
import edu.lorvalix.rap.jade.model.dataaccess.DataDesc;
import edu.lorvalix.rap.jade.model.dataaccess.RetrieverException;
import edu.lorvalix.rap.jade.util.JadeTimeRange;
import edu.lorvalix.rap.util.log.LoggerUtils;

import java.util.logging.Logger;

public class ChangeCurrentTimeVisitor extends Visitor
{
    private static final Logger _log =
    Logger.getLogger(ChangeCurrentTimeVisitor.class.getName());

    private JadeTimeRange _timeRange;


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
                + "ChangeCurrentTimeVisitor.setTimeRange()." ));
        }
        _timeRange = timeRange;
    }


    public void visitDataLayer( DataLayer dataLayer )
    {
        if( !register( dataLayer ) ) return;

        // Locked layers return before the event, unlike the altitude visitors, which still fire
        // it.
        if( dataLayer.getVisitorLock().isLockedFor( getVisitorLockType() ) )
        {
            return;
        }

        TimeSelectionStrategy strategy;

        strategy = dataLayer.getTimeSelectionStrategy();

        // A missing strategy is logged as a warning and no event fires.
        if( strategy == null )
        {
            _log.warning( dataLayer.getId() + " could not be visited by " +
                          "ChangeCurrentTimeVisitor, no TimeSelectionStrategy " +
                          "available" );

            return;
        }

        DataDesc desc;

        try
        {
            desc = strategy.selectTime( getTimeRange(), dataLayer );

            dataLayer.setCurrentDataDesc( desc );
        }
        catch( RetrieverException e )
        {
            // If selectTime throws, setCurrentDataDesc is not reached; a RetrieverException is
            // logged, an IllegalArgumentException is dropped silently, and the event still fires.
            LoggerUtils.logStackTrace( _log, e);
        }
        catch (IllegalArgumentException ie) {
        }

        
        fireDataLayerVisitedEvent( new VisitorEvent(this, dataLayer) );
    }


    public String toString()
    {
        return "ChangeCurrentTimeVisitor's time = " + _timeRange;
    }
}
