/*
 * Pushes a set of altitude intervals and their unit onto each visited data layer that implements
 * AltitudeVisitable, then notifies visitor listeners. Callers configure it with setIntervals and
 * setUnits before traversal. visitDataLayer uses the inherited register list to skip null or
 * already visited layers and hands altitude layers to visitAltDataLayer. It fires the visited
 * event in a finally block, so listeners hear of every newly registered layer even when setting
 * fails.
 */
package edu.lorvalix.rap.jade.controller.visitor;

import edu.lorvalix.rap.jade.model.DataLayer;
import edu.lorvalix.rap.jade.model.visitable.AltitudeVisitable;
import edu.lorvalix.rap.util.log.RapLogLevel;
import edu.lorvalix.rap.util.unit.Unit;

import java.util.Arrays;
import java.util.logging.Logger;

public class ChangeAltitudeIntervalVisitor extends Visitor
{
    private static final Logger _log =
    Logger.getLogger(ChangeAltitudeIntervalVisitor.class.getName());

    /**
     * _intervals is a double[] of altitude intervals, as opposed to a
     * DoubleRange of altitudes.
     */
    private double[] _intervals;

    /**
     * Stays null until setUnits accepts an altitude unit; a null unit is passed to layers as is.
     */
    private Unit _units;


    /**
     * getIntervals
     *
     * @return double[]
     */
    public double[] getIntervals()
    {
        return _intervals;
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
     * public setIntervals
     *
     * @param intervals double[]
     */
    public void setIntervals( double[] intervals )
    {
        // Once set, _intervals is never null again; before the first call it is null and layers
        // receive null.
        if( intervals == null )
        {
            throw (new NullPointerException(
                "Cannot set null intervals in "
                + "ChangeAltitudeIntervalVisitor.setAltitudeRange()." ));
        }
        _intervals = intervals;
    }


    /**
     * setUnits
     *
     * @param units Unit
     */
    public void setUnits( Unit units )
    {
        // A non-altitude unit is logged and ignored, keeping the previous unit; a null argument
        // throws here on getUnitType.
        if( !AltitudeVisitable.ALT_UNIT_TYPES.contains(
            units.getUnitType() ) )
        {
            _log.severe( "Cannot set units = " + units + " in "
                            + "ChangeAltitudeIntervalVisitor.setUnits(): "
                            + "submitted Unit is not an altitude Unit: "
                            + units );
            return;
        }
        _units = units;
    }


    public void visitDataLayer( DataLayer dataLayer )
    {
        if( null == dataLayer )
        {
            return;
        }

        // An already visited layer returns with no event fired.
        if( !register( dataLayer ) ) return;

        try
        {
            // Only AltitudeVisitable layers are changed by this visitor.
            if( dataLayer instanceof AltitudeVisitable )
            {
                visitAltDataLayer( (AltitudeVisitable) dataLayer );
            }
        }
        catch( Throwable t )
        {
            // Any Throwable from the layer is swallowed into a developer warning so traversal
            // continues.
            _log.log( RapLogLevel.DVLPR_WARNING, "Could not set altitude " +
                      "on DataLayer " + dataLayer.getId() + " " +
                      dataLayer.getDisplayName() + " in " +
                      "ChangeAltitudeIntervalVisitor.visitDataLayer() " );
        }
        finally
        {
            
            fireDataLayerVisitedEvent( new VisitorEvent(this, dataLayer) );
            
        }
    }

    protected void visitAltDataLayer( AltitudeVisitable altLayer )
    {
        // setIntervals keeps the caller's array reference, and that same array is handed to the
        // layer.
        altLayer.setAltitudeIntervals( _intervals, _units );
    }

    public String toString()
    {
        return this.getClass().getName() + ": altRange = " + Arrays.toString( _intervals ) + " units = " + _units;
    }

}
