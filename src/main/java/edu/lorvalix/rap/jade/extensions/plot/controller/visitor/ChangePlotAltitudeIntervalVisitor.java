/*
 * Changes how the altitude-interval visitor treats plot layers. A TimePlotDataLayer whose altitude
 * is locked for this visitor's lock type keeps its altitude range and only has its altitude units
 * converted to the visitor's units. Every other layer, including an unlocked TimePlotDataLayer,
 * gets the inherited handling. The lock check casts the AltitudeVisitable to Visitable, so any
 * layer passed in must implement both, or that cast throws ClassCastException.
 */
package edu.lorvalix.rap.jade.extensions.plot.controller.visitor;

import edu.lorvalix.rap.jade.controller.visitor.ChangeAltitudeIntervalVisitor;
import edu.lorvalix.rap.jade.controller.visitor.Visitable;
import edu.lorvalix.rap.jade.extensions.plot.model.TimePlotDataLayer;
import edu.lorvalix.rap.jade.model.DataLayer;
import edu.lorvalix.rap.jade.model.dataaccess.RetrieverException;
import edu.lorvalix.rap.jade.model.visitable.AltitudeVisitable;
import edu.lorvalix.rap.util.log.RapLogLevel;

import java.util.logging.Logger;

public class ChangePlotAltitudeIntervalVisitor
    extends ChangeAltitudeIntervalVisitor
{

  /* ***********************************************************************
   * CLASS ATTRIBUTES
   *********************************************************************** */
  private static final Logger _log = Logger.getLogger(
        ChangePlotAltitudeIntervalVisitor.class.getName() );


  /* ***********************************************************************
   * INSTANCE METHODS
   *********************************************************************** */
  protected void visitAltDataLayer ( AltitudeVisitable altLayer )
  {
    // Determine whether the altitude range is locked on
    boolean altitudeLocked =
      ((Visitable)altLayer).getVisitorLock().isLockedFor(getVisitorLockType());

      // If the Layer is a TimePlotDataLayer with its altitude locked, only
      // convert its altitude units; otherwise use the base method.
    if (altLayer instanceof TimePlotDataLayer && altitudeLocked)
    {
        // A RetrieverException from the unit conversion is caught here and never leaves this
        // method, so the caller is not told of the failure.
        try
        {
            ((TimePlotDataLayer)altLayer).convertAltitudeUnits(getUnits());
        }
        catch (RetrieverException exc)
        {
            // The layer's id and display name are logged at developer-warning level, because this
            // log entry is the only trace of the failed conversion.
            _log.log(
                RapLogLevel.DVLPR_WARNING,
                "Could not convertAltitudeUnits on TimePlotDataLayer "
                + ((DataLayer)altLayer).getId() + " "
                + ((DataLayer)altLayer).getDisplayName()
                + " in " +
                "ChangePlotAltitudeIntervalVisitor.visitAltDataLayer() " );
        }
    }
    else
    {
        // Locked layers of other types and all unlocked layers end up here and get the full
        // altitude-interval change from the base class.
        super.visitAltDataLayer(altLayer);
    }

  }

}
