package edu.lorvalix.rap.jade.model.station;

import edu.lorvalix.rap.jade.appcore.JAM;
import edu.lorvalix.rap.jade.appcore.JAMLocator;
import edu.lorvalix.rap.jade.appcore.JadeXMLUtils;
import edu.lorvalix.rap.jade.appcore.JadeXMLizableImpl;
import edu.lorvalix.rap.jade.controller.command.JadeCommand;
import edu.lorvalix.rap.jade.model.DataLayer;
import edu.lorvalix.rap.jade.model.DataLayerEvent;
import edu.lorvalix.rap.jade.model.DataLayerListener;
import edu.lorvalix.rap.util.log.LoggerUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import org.jdom.Attribute;
import org.jdom.Element;

// This is a class that helps to enforce dependencies between stations
// and other data layers.  For example, we don't want to load stations
// and then immediately load METAR data on top of it.  Rather, once the
// stations have changed, the StationDataManager causes the dependent
// layers to be loaded.

public class StationDataManager extends JadeXMLizableImpl
                                implements DataLayerListener {


    private static final Logger _log =
        Logger.getLogger(StationDataManager.class.getName());


    private static final String STATIONS_DL_ID_ATTR =
                            "stationsDataLayerId";

    private static final String DLS_TO_RELOAD_ELEM = "DataLayerToReload";

    private static final String DL_ID_ATTR = "dataLayerId";

    private StationsDataLayer _stationsLayer;

    private List<DataLayer> _layersToReload = new ArrayList<DataLayer>();

    // No-args constructor for Jade serialization framework
    public StationDataManager() {
        super();
    }


    public String getXMLElementName() {
        return "StationDataManager";
    }

    /**
     * Every DataLayerToReload id must resolve to a DataLayer in the bucket, and the stations layer
     * id must resolve to a StationsDataLayer.
     */
    public void resolveXMLObjectRefs(Element elem, Map bucket)
        throws Exception {

        super.resolveXMLObjectRefs(elem, bucket);

        List<Element> dataLayerToNotifyElems =
            JadeXMLUtils.getReqdChildrenElements(elem, DLS_TO_RELOAD_ELEM);

        boolean allLayersHaveData = true;

        for (Element curDLElem : dataLayerToNotifyElems) {

            Attribute dlIdAttr =
                JadeXMLUtils.getReqdAttribute(curDLElem, DL_ID_ATTR);
            DataLayer layer = (DataLayer)
                JadeXMLUtils.getObjectOfClass(dlIdAttr, bucket,
                                              DataLayer.class, elem);
            _layersToReload.add(layer);

            // One layer without data is enough to reload all of them.
            if (layer.getValueObject() == null) {
                allLayersHaveData = false;
            }
        }
       
        Attribute stationsIdAttr =
                JadeXMLUtils.getReqdAttribute(elem,
                                              STATIONS_DL_ID_ATTR);
        _stationsLayer = (StationsDataLayer)
            JadeXMLUtils.getObjectOfClass(stationsIdAttr,
                                          bucket,
                                          StationsDataLayer.class,
                                          elem);
        // The listener is registered before any reload here, so a later stations change still
        // triggers dataChanged.
        _stationsLayer.addDataLayerListener(this);

        // If all our layers have ValueObjects, it means that they 
        // chose to autoload when they were deserialized.  In that case,
        // we don't need to reload them when the stations data layer
        // changes, since they should already be subscribed to the
        // stations data layer.
        if (_stationsLayer.getValueObject() != null && !allLayersHaveData) {
            reloadLayers();
        }
    }

    public Element toXML(Map bucket) {
        Element elem = super.toXML(bucket);

        if (elem == null) {
            return null;
        }

        elem.setAttribute(STATIONS_DL_ID_ATTR, _stationsLayer.getId());

        for (DataLayer layer : _layersToReload) {
            Element curElem = new Element(DLS_TO_RELOAD_ELEM);
            curElem.setAttribute(DL_ID_ATTR, layer.getId());
            elem.addContent(curElem);
        }

        return elem;
    }

    /**
     * Reloads every layer in list order, including ones that already hold data.
     */
    protected void reloadLayers() {

        for (DataLayer layer : _layersToReload) {
            layer.loadData();
        }
    }

    // After we receive dataChanged() from the Stations data layer,
    // we tell all data layers to reload and then stop listening to
    // the stations data layer.
    public void dataChanged(DataLayerEvent e) {
        // One-shot: layers reload first, then removing this listener is queued through the JAM as
        // a command. If the JAM lookup or command fails, the listener stays registered and the
        // next stations change reloads again.
        reloadLayers();

        try {
            JAM jam = JAMLocator.getJAMLocator().getJAM(getJAMId());

            jam.executeCommand(new JadeCommand() {
                            public void execute() {
                                _stationsLayer.removeDataLayerListener(StationDataManager.this);
                            }});
        } catch (Exception exc) {
            LoggerUtils.logStackTrace(_log, exc);
        }
    }

    /**
     * Only dataChanged matters; the other events are ignored.
     */
    public void availDataDescsChanged(DataLayerEvent e) {}

    public void currentDataDescChanged(DataLayerEvent e) {}

    public void statusChanged(DataLayerEvent e) {}

    public void dataLayerVisibilityChanged(DataLayerEvent e) {}
}
