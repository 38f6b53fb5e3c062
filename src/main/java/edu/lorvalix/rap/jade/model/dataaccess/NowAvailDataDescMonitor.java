/*
 * Drives each monitored DataLayer's current data desc from a TimeController. The controller's
 * current time range is handed to a ChangeCurrentTimeVisitor, which then visits the layer. The
 * controller comes either from a constructor or from an XML reference attribute resolved in
 * resolveXMLObjectRefs, and toXML writes that reference back under the same attribute.
 */
package edu.lorvalix.rap.jade.model.dataaccess;

import edu.lorvalix.rap.jade.appcore.InvalidXMLException;
import edu.lorvalix.rap.jade.appcore.JadeXMLUtils;
import edu.lorvalix.rap.jade.appcore.ReferencedObjectUtils;
import edu.lorvalix.rap.jade.controller.TimeController;
import edu.lorvalix.rap.jade.controller.visitor.ChangeCurrentTimeVisitor;
import edu.lorvalix.rap.jade.model.DataLayer;
import edu.lorvalix.rap.jade.view.DataLayerViewGroup;
import edu.lorvalix.rap.util.log.RapLogLevel;

import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import org.jdom.Element;

/**
 * Monitor the availableDataDescs of the monitored DataLayers.
 * For a monitored DataLayer, the current data desc is chosen from the
 * current time range of the TimeController.
 */
public class NowAvailDataDescMonitor extends AvailDataDescMonitor {
    private static final Logger _log =
        Logger.getLogger(NowAvailDataDescMonitor.class.getName());

    /**
     * Attribute name used both to read the controller reference from XML and to write it back.
     */
    public static final String TIME_CONTROLLER_ID_ATTR = "timeControllerId";

    /**
     * Stays null only after the no-argument constructor until resolveXMLObjectRefs runs, because
     * setTimeController rejects null.
     */
    private TimeController _timeController = null;


    public NowAvailDataDescMonitor() {}


    public NowAvailDataDescMonitor(List dataLayers, TimeController tc) {
        super(dataLayers);

        setTimeController(tc);
    }


    public NowAvailDataDescMonitor(DataLayerViewGroup dlg, TimeController tc) {
        super(dlg);

        setTimeController(tc);
    }


    /**
     * Choose the current data desc of the layer from the
     * TimeController's current time range
     */
    protected void chooseCurrentDataDesc(DataLayer layer) {
        ChangeCurrentTimeVisitor vis = new ChangeCurrentTimeVisitor();

        // Without a controller the layer is left unchanged and only a developer warning is logged.
        if(_timeController == null){
            _log.log(RapLogLevel.DVLPR_WARNING,
                     getId() +
                     ": NowAvailDataDescMonitor: cannot update with null TimeController");
        } else {
            // The range must be set on the visitor before it visits the layer, since the visit
            // applies that range.
            vis.setTimeRange(_timeController.getCurrentTimeRange());
            vis.visitDataLayer(layer);
        }
    }


    public void resolveXMLObjectRefs(Element element, Map bucket) throws Exception {

        // Base references are resolved first, then the controller is looked up in the same bucket.
        super.resolveXMLObjectRefs(element, bucket);

        TimeController tc =
            (TimeController) ReferencedObjectUtils.resolveReferencedObject(
            element, TIME_CONTROLLER_ID_ATTR, bucket);

        // A missing controller reference is an XML error, not a silent default.
        if (null == tc) {
            throw (new InvalidXMLException(
                "No TimeController available for NowAvailDataDescMonitor " + getId()));
        }

        setTimeController(tc);
    }


    public Element toXML(Map bucket) {

        Element element = super.toXML(bucket);

        // When the base class produces no element, null is passed through and no controller
        // attribute is added.
        if (null == element) {
            return null;
        }

        if (null != _timeController) {
            // The result of setAttributeOrContent is reassigned, so the element it returns is the
            // one given back.
            element = JadeXMLUtils.setAttributeOrContent(
                element, _timeController, TIME_CONTROLLER_ID_ATTR, getJAMId());
        }

        return element;
    }


    public void setTimeController(TimeController tc) {
        if (tc == null) {
            throw new NullPointerException();
        }
        _timeController = tc;
    }
}
