/*
 * Declares the contract for a controller that keeps a current altitude range with its units, outer
 * min/max bounds, a separate user-set bound and a snapping flag. It notifies registered altitude
 * listeners, can be enabled or disabled, and pushes its state to visitable targets through a
 * change-altitude visitor. It also extends the serialization, copy and listener interfaces it
 * imports, and the string constants below name an element and its attributes.
 */
package edu.lorvalix.rap.jade.controller;

import edu.lorvalix.rap.jade.appcore.JadeXMLizable;
import edu.lorvalix.rap.jade.controller.visitor.ChangeAltitudeVisitor;
import edu.lorvalix.rap.jade.controller.visitor.Visitable;
import edu.lorvalix.rap.jade.controller.visitor.VisitableListener;
import edu.lorvalix.rap.jade.xform.VSCListener;
import edu.lorvalix.rap.util.dataWrapper.DoubleRange;
import edu.lorvalix.rap.util.transfer.Copyable;
import edu.lorvalix.rap.util.unit.Unit;

public interface AltitudeController extends JadeXMLizable, ControllerIF, VisitableListener, Copyable, VSCListener {

    /**
     * Element and attribute names kept as shared constants, so every implementation uses the same
     * string values.
     */
    public final static String ALT_CONTROLLER_ELEMENT = "AltitudeController";
    public final static String CURRENT_MIN_ATTRIBUTE = "currentMin";
    public final static String CURRENT_MAX_ATTRIBUTE = "currentMax";
    public final static String CURRENT_UNITS_ATTRIBUTE = "currentUnits";
    public final static String IS_SNAPPING_ATTRIBUTE = "isSnapping";

    public void addAltitudeControllerListener( AltitudeControllerListener l );

    public DoubleRange getCurrentAltitudeRange();

    public double [] getIntervals();

    public String getVisitorLockType();

    public Unit getUnits();

    public boolean isSnapping();

    public boolean removeAltitudeControllerListener( AltitudeControllerListener l );

    public void removeAllAltitudeControllerListeners();

    public void setCurrentAltitudeRange( DoubleRange range );

    public void setUnits( Unit units );

    public void setChangeAltitudeVisitor( ChangeAltitudeVisitor cav );

    public DoubleRange getMinMaxAltitudeRange();

    public void setMinMaxRange( DoubleRange range );

    /**
     * Unlike setMinMaxRange, the user range comes with its own units argument.
     */
    public void setUserMinMaxRange( DoubleRange range, Unit units );

    public DoubleRange getUserMinMaxAltitudeRange();

    public DoubleRange getNarrowestMinMaxRange();

    /**
     * Takes a candidate altitude and returns a double, so callers can pass a raw guess and use the
     * result in its place.
     */
    public double getSnapAltitude( double guess );

    public void syncTargets();

    public void syncTarget( Visitable target );

    public void setSnapping(boolean snap);

    public void setEnabled(boolean enable);

    public boolean isEnabled();
}
