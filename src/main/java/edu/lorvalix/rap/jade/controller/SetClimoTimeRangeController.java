/*
 * Holds a time range and sends it to targets through a ChangeIClimoVisitor. setTimeRange stores a
 * non-null range and calls visitTargets, and makeVisitor gives the stored range to the visitor it
 * gets from the superclass. Until setTimeRange is called, the visitor receives null.
 */
package edu.lorvalix.rap.jade.controller;

import edu.lorvalix.rap.jade.controller.visitor.ChangeIClimoVisitor;
import edu.lorvalix.rap.jade.controller.visitor.Visitor;
import edu.lorvalix.rap.jade.util.JadeTimeRange;

public class SetClimoTimeRangeController extends Controller {

    private JadeTimeRange timeRange = null;

    public SetClimoTimeRangeController() {
        this(new ChangeIClimoVisitor());
    }

    private SetClimoTimeRangeController(Visitor v) {
        super(v);
    }

    @Override
    protected Visitor makeVisitor() {
        ChangeIClimoVisitor visitor = (ChangeIClimoVisitor) super.makeVisitor();
        if (visitor == null) {
            return null;
        }

        visitor.setTimeRange(timeRange);
        return visitor;
    }

    @Override
    public String getXMLElementName() {
        return null;
    }

    public void setTimeRange(JadeTimeRange timeRange) {
        if (timeRange == null) {
            // A null range is rejected before anything is stored, so targets are never visited
            // with it here.
            throw new NullPointerException("Cannot set a null time range in SetClimoTimeRangeController.setTimeRange.");
        }
        this.timeRange = timeRange;

        visitTargets();
    }
}
