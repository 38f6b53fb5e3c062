/*
 * Extends the min/max time visitor so plot layers also get the new time window. After the
 * inherited visit, each layer accepted by register is updated. A TimeAxisDataLayer takes the time
 * controller's interval length, major tick interval length, intervals, major tick intervals and
 * min/max range. Any other ITimeRangeable takes the visitor's time range. A visited event fires
 * for every layer that passes registration, whether or not the update succeeded. register keeps a
 * second list of visited layers for this visitor on top of the inherited registration.
 */
package edu.lorvalix.rap.jade.extensions.plot.controller.visitor;

import edu.lorvalix.rap.jade.controller.TimeController;
import edu.lorvalix.rap.jade.controller.visitor.ChangeMinMaxTimeVisitor;
import edu.lorvalix.rap.jade.controller.visitor.Visitable;
import edu.lorvalix.rap.jade.controller.visitor.VisitorEvent;
import edu.lorvalix.rap.jade.extensions.plot.model.TimeAxisDataLayer;
import edu.lorvalix.rap.jade.model.DataLayer;
import edu.lorvalix.rap.jade.model.ITimeRangeable;
import edu.lorvalix.rap.util.log.RapLogLevel;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

public class ChangePlotMinMaxTimeVisitor
        extends ChangeMinMaxTimeVisitor {

    /* ***********************************************************************
     * CLASS ATTRIBUTES
     *********************************************************************** */
    private static final Logger _log = Logger.getLogger(ChangePlotMinMaxTimeVisitor.class.getName());

    /* ***********************************************************************
     * INSTANCE ATTRIBUTES
     *********************************************************************** */
    private List _plotVisited = new ArrayList();

    /* ***********************************************************************
     * INSTANCE METHODS
     *********************************************************************** */
    public void visitDataLayer(DataLayer dataLayer) {
        // The inherited handling runs before registration is checked, so it also runs for layers
        // this class then skips.
        super.visitDataLayer(dataLayer);

        // A refused layer returns before the try block, so it gets no update and no visited event.
        if (!register(dataLayer)) {
            return;
        }

        // Must handle TimeAxisDataLayers differently than ITimeRangeables.
        try {
            // A TimeAxisDataLayer with no time controller falls through to the next test and is
            // updated only if it is also an ITimeRangeable.
            if ((dataLayer instanceof TimeAxisDataLayer) && (null != getTimeController())) {
                TimeAxisDataLayer tcLayer = (TimeAxisDataLayer) dataLayer;
                TimeController timeController = getTimeController();
                tcLayer.setTimeControllerAttributes(
                        timeController.getIntervalLengthMillis(),
                        timeController.getMajorTickIntervalLengthMillis(),
                        timeController.getIntervals(),
                        timeController.getMajorTickIntervals(),
                        timeController.getMinMaxTimeRange());
            } else if (dataLayer instanceof ITimeRangeable) {
                ((ITimeRangeable) dataLayer).setTimeRange(getTimeRange());
            }
        } catch (java.lang.Throwable t) {
            // Every Throwable, Errors included, is only logged here, so a failed update still ends
            // with the event fired in the finally block.
            _log.log(RapLogLevel.DVLPR_WARNING, "Could not set time range on DataLayer " + dataLayer.getId() + " " + dataLayer.getDisplayName() + " in ChangePlotMinMaxTimeVisitor.visitDataLayer() ");
        } finally {
            // Fire the event for the visited DataLayer in the finally block,
            // so it cannot be missed.
            fireDataLayerVisitedEvent(new VisitorEvent(this, dataLayer));
        }
    }

    protected boolean register(Visitable v) {
        if (super.register(v)) {
            return true;
        }

        // This is reached only when the inherited registration refuses v; null is rejected before
        // the list lookup.
        if (null == v) {
            return false;
        }

        // contains compares with equals, so an equal layer counts as already visited, and a layer
        // the parent refuses passes through this list at most once.
        if (_plotVisited.contains(v)) {
            return false;
        }

        _plotVisited.add(v);
        return true;
    }
}
