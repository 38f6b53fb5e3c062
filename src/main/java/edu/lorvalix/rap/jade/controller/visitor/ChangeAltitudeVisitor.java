/*
 * Sets the current altitude of each AltitudeVisitable data layer to the centroid of a configured
 * DoubleRange, in the configured units. The range and units are set first through the setters, and
 * ChangeAltitudeRangeVisitor reuses the getters. visitDataLayer registers the layer and checks its
 * type, its lock for this visitor's lock type and that a range exists. It then calls
 * setCurrentAltitude and fires the visited event.
 */
package edu.lorvalix.rap.jade.controller.visitor;

import edu.lorvalix.rap.jade.model.DataLayer;
import edu.lorvalix.rap.jade.model.visitable.AltitudeVisitable;
import edu.lorvalix.rap.util.dataWrapper.DoubleRange;
import edu.lorvalix.rap.util.log.RapLogLevel;
import edu.lorvalix.rap.util.unit.Unit;

import java.util.logging.Logger;

public class ChangeAltitudeVisitor extends Visitor
{
    private static final Logger _log =
    Logger.getLogger(ChangeAltitudeVisitor.class.getName());

    /**
     * _altitudeRange is a DoubleRange of altitudes, as opposed to a
     * AltitudeRange object or double[] of altitude intervals.
     */
    private DoubleRange _altitudeRange = null;

    /**
     * Null until setUnits accepts an altitude unit; null is then passed to layers.
     */
    private Unit _units;


    /**
     * getAltitudeRange
     *
     * @return DoubleRange
     */
    public DoubleRange getAltitudeRange()
    {
        return _altitudeRange;
    }


    /**
     * public setAltitudeRange
     *
     * @param altitudeRange DoubleRange
     */
    public void setAltitudeRange( DoubleRange altitudeRange )
    {
        // Null is rejected, so once set the range stays non-null; before that, visitDataLayer
        // changes nothing.
        if( altitudeRange == null )
        {
            throw (new NullPointerException(
                "Cannot set a null AltitudeRange in "
                + "ChangeAltitudeVisitor.setAltitudeRange()." ));
        }
        _altitudeRange = altitudeRange;
    }


    /**
     * getUnits
     *
     * @return Unit
     */
    public Unit getUnits()
    {
        return _units;
    }


    /**
     * setUnits
     *
     * @param units Unit
     */
    public void setUnits( Unit units )
    {
        // A non-altitude unit is logged and ignored, keeping the old unit; a null argument throws
        // on getUnitType.
        if( !AltitudeVisitable.ALT_UNIT_TYPES.contains(
            units.getUnitType() ) )
        {
            _log.severe( "Cannot set units = " + units + " in "
                            + "ChangeAltitudeVisitor.setUnits(): "
                            + "submitted Unit is not an altitude Unit: "
                            + units );
            return;
        }
        _units = units;
    }


    public void visitDataLayer( DataLayer layer )
    {
        // A null or already visited layer returns with no event.
        if( !register( layer ) ) return;
        Visitable v = layer; // so we can call getVisitorLock.isLockedFor() for Visitable

        // Short-circuit evaluation occurs!
        if( layer instanceof AltitudeVisitable &&
            (!v.getVisitorLock().isLockedFor( getVisitorLockType() ) )&&
            _altitudeRange != null )
        {
            AltitudeVisitable altLayer = (AltitudeVisitable) layer;
            try
            {
                altLayer.setCurrentAltitude(
                    _altitudeRange.getCentroid(), getUnits() );
            }
            catch( Throwable t )
            {
                // The error is logged and swallowed so the event below still fires.
                _log.log( RapLogLevel.DVLPR_WARNING, "Could not set altitude " +
                          "on DataLayer " + ((DataLayer) altLayer).getId() + " " +
                          ((DataLayer) altLayer).getDisplayName() + " in " +
                          "ChangeAltitudeVisitor.visitAltDataLayer() " );
            }
        }

        // Fires for every newly registered layer, including locked or non-altitude ones.
        fireDataLayerVisitedEvent( new VisitorEvent(this, layer) );
    }


    public String toString()
    {
        return this.getClass().getName() + ": altitude = " + _altitudeRange;
    }
}
