/*
 * Turns a parsed WMS capabilities root element into a bean that holds the version string, a flat
 * list of layer capabilities and a list of request types. buildFromCapabilities reads the version
 * attribute and selects the top-level Capability/Layer elements with a namespaced XPath. It hands
 * each of those elements to WMSLayerCapabilities, then takes the first Capability/Request element
 * and turns each of its children into a WMSRequestTypeCapabilities. Failures inside its parsing
 * block are logged rather than thrown, so the caller gets whatever was built up to that point. The
 * constructor and the add methods reject null entries, and getMapRequestType then searches the
 * stored request types for the map request.
 */
package edu.lorvalix.rap.jade.model.opengis.wms.capabilities;

import edu.lorvalix.rap.jade.appcore.InvalidXMLException;
import edu.lorvalix.rap.util.log.LoggerUtils;
import edu.lorvalix.rap.util.log.RapLogLevel;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Logger;

import org.jdom.Attribute;
import org.jdom.Element;
import org.jdom.Namespace;
import org.jdom.xpath.XPath;

public class WMSCapabilities {

    /**
     * Shared by every instance and by the static builder, for detail messages and stack traces.
     */
    private static Logger _log = Logger.getLogger(WMSCapabilities.class.getName());

    public static final String VERSION_ATTR_NAME = "version";

    /**
     * Stays empty when the no-arg constructor is used; the builder also passes an empty string
     * when the version attribute is absent.
     */
    private String _version = "";
    /**
     * Holds only WMSLayerCapabilities, added through addLayer; getLayerCapabilities hands out this
     * same list.
     */
    private List _layers = new ArrayList();
    /**
     * Holds only WMSRequestTypeCapabilities, added through addRequestType; getRequestTypes hands
     * out this same list.
     */
    private List _requestTypes = new ArrayList();

    public WMSCapabilities() {
    }

    /**
     * Entries are copied one by one through the add methods, so the caller's lists are not kept. A
     * null entry throws NullPointerException partway through, and an entry of another type throws
     * ClassCastException.
     */
    public WMSCapabilities(String version, List layerCapabilities, List requestTypes) {
        if (layerCapabilities == null) {
            throw new NullPointerException("Cannot create capabilities with null layer capabilities");
        }
        if (requestTypes == null) {
            throw new NullPointerException("Cannot create capabilities with null request types");
        }
        // Not checked, so a null version is stored as given.
        _version = version;
        Iterator iter = layerCapabilities.iterator();
        while (iter.hasNext()) {
            WMSLayerCapabilities layer = (WMSLayerCapabilities)iter.next();
            addLayer(layer);
        }
        iter = requestTypes.iterator();
        while (iter.hasNext()) {
            WMSRequestTypeCapabilities request = (WMSRequestTypeCapabilities)iter.next();
            addRequestType(request);
        }
        _log.log(RapLogLevel.METHOD_DETAIL, "Created WMSCapabilities with " +
                 _layers.size() + " layers and " + _requestTypes.size() + " request types");
    }

// Public
    public void addLayer(WMSLayerCapabilities layerCapab){
        if (layerCapab == null) {
            throw new NullPointerException("Cannot add a layer capabilities that is null");
        }
        _layers.add(layerCapab);
    }

    public void addRequestType(WMSRequestTypeCapabilities requestType) {
        if (requestType == null) {
            throw new NullPointerException("Cannot add a null WMSRequestTypeCapabilities");
        }
        _requestTypes.add(requestType);
    }

    /**
    * given the root capabilities element containing WMS capabilities, builds the
    * WMSCapabilities bean
    */
    public static WMSCapabilities buildFromCapabilities(Element element) {
        // version
        Attribute versionAttr = element.getAttribute(VERSION_ATTR_NAME);
        // A missing version attribute yields the empty string, not null.
        String version = "";
        if (versionAttr != null) {
            version = versionAttr.getValue();
        }
        // XPaths to select on...
        // Layers
        String pathToLayers = "Capability" + "/" +
                         WMSLayerCapabilities.CAPABILITIES_XML_ELEM;
        // Requests
        String pathToRequests = "Capability" + "/" +
                               WMSRequestTypeCapabilities.CAPABILITIES_REQUEST_XML_ELEM;

        Namespace namespace = Namespace.getNamespace("http://www.opengis.net/wms");
        // layers
        List layers = new ArrayList();
        // request types
        List requestTypes = new ArrayList();
        try {
            // The path is relative to the given element and reaches only Layer elements directly
            // under Capability; nested layers are reached by the recursion in
            // WMSLayerCapabilities.
            XPath xpath = XPath.newInstance(pathToLayers);
            xpath.addNamespace(namespace);
            List layerResults = xpath.selectNodes(element);
            // for each layer element, add to the layer Lists
            Iterator layerIter = layerResults.iterator();
            while (layerIter.hasNext()) {
                Element curLayerElem = (Element)layerIter.next();
                // This per-element catch means one bad top-level Layer loses every layer built
                // from it, for example when its tree holds a LatLonBoundingBox missing an
                // attribute. The loop still goes on with the next element.
                try {
                    // Returns the leaf layers of that element's subtree, already flattened and
                    // carrying inherited SRS codes and bounding boxes.
                    List layersFromXML = WMSLayerCapabilities.buildFromCapabilityElement(curLayerElem);
                    Iterator layIter = layersFromXML.iterator();
                    while (layIter.hasNext()) {
                        WMSLayerCapabilities layerCapabs = (WMSLayerCapabilities)layIter.next();
                        layers.add(layerCapabs);
                    }
                }
                catch(Exception e) {
                    // If any problems occur here -- just log failure and continue with the remaining layers
                    LoggerUtils.logStackTrace(_log, e);
                }
            }
            xpath = XPath.newInstance(pathToRequests);
            List requestResult = xpath.selectNodes(element);
            // This throw is caught by the outer catch below, so the result keeps the layers
            // already collected and has no request types.
            if (requestResult.size() == 0) {
                throw new InvalidXMLException("Could not locate element " + pathToRequests + " in capabilities retrieved from server ");
            }
            // Only the first Request element is read. Each of its direct children is treated as
            // one request type, named after that child's element name.
            Element requestRootElement = (Element)requestResult.get(0);
            // get all of the children (there should be multiple request types)
            List allRequestResults = requestRootElement.getChildren();
            // get all of the request elements
            Iterator requestIter = allRequestResults.iterator();
            while(requestIter.hasNext()) {
                Element requestElem = (Element)requestIter.next();
                _log.log(RapLogLevel.METHOD_DETAIL, "Building " + requestElem);
                // If building any request type throws, the outer catch ends the loop, so types
                // already added are kept and the remaining children are skipped.
                WMSRequestTypeCapabilities requestType = WMSRequestTypeCapabilities.buildFromCapabilityElement(requestElem);
                requestTypes.add(requestType);
            }
        }
        catch(Exception e) {
            // If any problems occur here -- just log failure and continue with whatever was built so far
            LoggerUtils.logStackTrace(_log, e);
        }


        // Going through the constructor copies both lists and checks each entry for null again.
        WMSCapabilities caps = new WMSCapabilities(version, layers, requestTypes);
        return caps;
    }


    /**
     * The internal list is returned, so a caller's changes alter this object.
     */
    public List getLayerCapabilities() {
        return _layers;
    }

    /**
     * returns the map request type (WMS 1.0 "Map" or WMS 1.1 "GetMap"), or null if none
     */
    public WMSRequestTypeCapabilities getMapRequestType() {
        // Scans in stored order and returns the first entry named "Map" or "GetMap", whichever
        // comes first.
        Iterator requestIter = getRequestTypes().iterator();
        while(requestIter.hasNext()) {
            WMSRequestTypeCapabilities curRequest = (WMSRequestTypeCapabilities)requestIter.next();
            if (curRequest.getName().equals(WMSRequestTypeCapabilities.CAPABILITIES_1_0_MAP_NAME)) {
                return curRequest;
            }
            else if (curRequest.getName().equals(WMSRequestTypeCapabilities.CAPABILITIES_1_1_MAP_NAME)) {
                return curRequest;
            }
        }
        // Reached when no request type has either map name, including when parsing produced no
        // request types.
        return null;
    }

    public List getRequestTypes() {
        return _requestTypes;
    }

    public String getVersion() {
        return _version;
    }
}
