/*
 * Extends ChangeAltitudeVisitor so that the whole configured altitude range and units, rather than
 * one current altitude, are set on any visitable implementing AltitudeRangeVisitable.
 * visitDataLayer forwards to visit, so registration, the lock check and event firing happen in one
 * place.
 */
package edu.lorvalix.rap.jade.controller.visitor;

import edu.lorvalix.rap.jade.model.DataLayer;
import edu.lorvalix.rap.jade.model.visitable.AltitudeRangeVisitable;
import edu.lorvalix.rap.util.log.RapLogLevel;

import java.util.logging.Logger;

public class ChangeAltitudeRangeVisitor extends ChangeAltitudeVisitor
{
    private static final Logger _log =
    Logger.getLogger(ChangeAltitudeRangeVisitor.class.getName());


    public ChangeAltitudeRangeVisitor()
    {
    }


    public void visit( Visitable v )
    {
        // Null or already visited items return without an event.
        if( !register( v ) ) return;

        // Short-circuit evaluation occurs!
        if( v instanceof AltitudeRangeVisitable &&
            (!v.getVisitorLock().isLockedFor( getVisitorLockType() ) )&&
            getAltitudeRange() != null )
        {
            AltitudeRangeVisitable arv = (AltitudeRangeVisitable) v;
            visitAltitudeRangeVisitable( arv );
        }
        fireDataLayerVisitedEvent( new VisitorEvent(this, v) );
    }

    public void visitDataLayer( DataLayer layer )
    {
        visit(layer);
    }


    protected void visitAltitudeRangeVisitable( AltitudeRangeVisitable arv )
    {
        try
        {
            arv.setAltitudeRange( getAltitudeRange(), getUnits() );
        }
        catch( Throwable t )
        {
            // Failures are logged and swallowed so visit still fires its event.
            _log.log( RapLogLevel.DVLPR_WARNING, "Could not set altitude " +
                      "on Visitable " + arv + "  in " +
                      "ChangeAltitudeVisitorPirep." +
                      "visitAltitudeRangeVisitable() " );
        }
    }


    public String toString()
    {
        return "ChangeAltitudeVisitorPirep's altitude range = " +
                        getAltitudeRange();
    }
}
