/*
 * Builds a Web Map Service image layer from a layer element and wires it into the application's
 * data layer container. handleElement checks the location and serviceAttributes attributes, wraps
 * them in a data description, asks a finder for that description's capabilities, then builds a
 * retriever with an asynchronous retrieval strategy and a data layer sized to the container's
 * image. The layer is added to the container only after its finder and retriever are attached; its
 * view then gets a WMS renderer if it lacks one, and the inherited manageGroups and setVisibility
 * settle group membership and initial visibility.
 */
package edu.lorvalix.rap.jadeite.extensions.handlers;

import edu.lorvalix.rap.jade.appcore.JAM;
import edu.lorvalix.rap.jade.model.dataaccess.AsynchRetrievalStrategy;
import edu.lorvalix.rap.jade.model.opengis.wms.WMSDataDesc;
import edu.lorvalix.rap.jade.model.opengis.wms.WMSDataDescFinder;
import edu.lorvalix.rap.jade.model.opengis.wms.WMSDataLayer;
import edu.lorvalix.rap.jade.model.opengis.wms.WMSUrlRetrieverImpl;
import edu.lorvalix.rap.jade.util.StatusCode;
import edu.lorvalix.rap.jade.util.StatusMessage;
import edu.lorvalix.rap.jade.view.DataLayerView;
import edu.lorvalix.rap.jade.view.opengis.wms.WMSDataLayerRenderer;
import edu.lorvalix.rap.jade.view.renderer.DataLayerRenderer;
import edu.lorvalix.rap.jadeite.appcore.HandlerException;
import edu.lorvalix.rap.jadeite.appcore.JadeiteConfig;
import edu.lorvalix.rap.jadeite.appcore.JadeiteHandler;
import edu.lorvalix.rap.xml.TwoPassXMLUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

import org.jdom.Attribute;
import org.jdom.Element;
import org.jdom.output.XMLOutputter;

/**
 * Handles layers of the "WMS" type.
 *
 * @see edu.lorvalix.rap.jadeite.appcore.JadeiteHandler
 */
public class WMSLayerHandler extends LayerHandler
                             implements JadeiteHandler {

    /**
     * Private class elements
     */
    private static final String HELP_TEXT =
        "   \"WMS\":\n" +
        "     This is the layer \"type\" to use for displaying the imagery from a Web Map Service.\n\n" +
        "     Attributes:\n" +
        "       location          = the address of the web service that will return the image, as a\n" +
        "                           Java path of the form \"http:\" or \"https:\" (required).\n" +
        "       serviceAttributes = a string containing the required service attribute name and value,\n" +
        "                           and any additional attribute name/value pairs to pass in the request.\n" +
        "       mapType           = an optional \"Map\" attribute value, required by some WMS servers.\n" +
        "       srs               = an optional \"SRS\" (Spacial Reference System) value, defaults to \"EPSG:none\".\n";

    public static final Logger _log = Logger.getLogger(
                                 WMSLayerHandler.class.getName());

    /**
     * Public constant elements.
     */
    public static final int CONNECT_TIMEOUT = 7000;
    /**
     * Both timeouts are used only by the WMSDataDescFinder built in handleElement, as its connect
     * and read timeouts.
     */
    public static final int READ_TIMEOUT    = 7000;

    public static final String LOCATION_ATTR  = "location";
    public static final String SERVICE_ATTRIBUTES_NAME = "serviceAttributes";
    public static final String MAP_ATTRIBUTES_NAME     = "mapType";

    public static final String SRS_ATTR = "srs";

    /**
     * Default constructor.
     *
     */
    public WMSLayerHandler() {

        super();
    }

    /**
     * Populates the DataLayerContainer with the WMSDataLayer,
     * the ViewSpaceCoordinator with the
     * DataLayerView corresponding to the DataLayer, and the
     * handles layer visibility groups.
     *
     * @param elem The element
     * @param jam The jam
     * @param config The default configuration for the application
     * @throws HandlerException on any exception
     */
    public void handleElement(Element elem, JAM jam, JadeiteConfig config)
         throws HandlerException {


         // Get the layer name.
         String name = parseName(elem);

         // Get the WMS specific elements.
         String location = elem.getAttributeValue(LOCATION_ATTR);
         // The null check comes before the scheme check further down, so startsWith is never
         // called on a missing value.
         if (location == null) {
            throw new HandlerException("location attribute required for element: " + elem.toString());
         }

         // Service attributes.
         String serviceAttributes = elem.getAttributeValue(SERVICE_ATTRIBUTES_NAME);
         if (serviceAttributes == null) {
            throw new HandlerException(SERVICE_ATTRIBUTES_NAME + " attribute required for element: " + elem.toString());
         }

         // Map attributes (none is OK).
         String mapAttributes = elem.getAttributeValue(MAP_ATTRIBUTES_NAME);

         if (! location.startsWith("http://") &&
             ! location.startsWith("https://")) {
            throw new HandlerException("location attribute for element: " +
              elem.toString() + " must start with \"http:// ot https://\"");
         }

         // The description holds the URL, the service attributes and the mapType value; a missing
         // mapType is stored as null here.
         WMSDataDesc ddesc = new WMSDataDesc();

         ddesc.setUrlString(location);
         ddesc.setServiceAttributeName(serviceAttributes);
         ddesc.setMapAttributes(mapAttributes);

         // Add the capabilities.
         WMSDataDescFinder wmsFinder = new WMSDataDescFinder();
         // Each object made for this layer gets an id built from the layer name plus a role suffix
         // such as " DataDescFinder ", generated by TwoPassXMLUtils against the JAM bucket.
         wmsFinder.setId(TwoPassXMLUtils.generateUniqueId(name + " DataDescFinder ",
                                  "", jam.getBucket()));
         wmsFinder.setConnectTimeout(CONNECT_TIMEOUT);
         wmsFinder.setReadTimeout(READ_TIMEOUT);
         // The finder is given exactly one available description, and that same description is its
         // current one.
         List availDDescs = new ArrayList();
         availDDescs.add(ddesc);
         wmsFinder.setAvailDataDescs(availDDescs);
         wmsFinder.setCurrentDataDesc(ddesc);
         // The status is reset to a single OK message under the finder's resource pool status key
         // before findCapabilities runs.
         wmsFinder.getStatus().clear();
         wmsFinder.getStatus().addStatusMessage(new StatusMessage(
                            wmsFinder.getResourcePoolStatusKey(), "",
                            "", StatusCode.OK));
         // Capabilities are looked up now, while the element is being handled, and stored back on
         // the same description the finder holds.
         ddesc.setCapabilities(wmsFinder.findCapabilities(ddesc));

         WMSUrlRetrieverImpl wmsRetriever = new WMSUrlRetrieverImpl();
         wmsRetriever.setId(TwoPassXMLUtils.generateUniqueId(name + " Retriever ",
                                                "", jam.getBucket()));

         // With srs present the retriever gets that SRS; without it, units "km" and "m" are set
         // instead and no SRS is set by this code.
         String srs = elem.getAttributeValue(SRS_ATTR);
         if (srs != null) {
           wmsRetriever.setSRS(srs);
         }
         else {
            // Default to kilometers.
            wmsRetriever.setUnits("km", "m");
         }

         // If map attributes were specified set the mapString.
         if (mapAttributes != null) {
           // The map string is set only when mapType was given; otherwise the retriever keeps
           // whatever default it has.
           wmsRetriever.setMapString(mapAttributes);
         }

         // Set up the retrieval strategy.
         AsynchRetrievalStrategy strategy = new AsynchRetrievalStrategy();
         strategy.setId(TwoPassXMLUtils.generateUniqueId(name +
                                                " Retriever Strategy ",
                                                "", jam.getBucket()));
         // The strategy is attached to the retriever, not to the data layer; the layer reaches it
         // through the retriever set further down.
         wmsRetriever.setRetrievalStrategy(strategy);
         

         WMSDataLayer wmsDataLayer = new WMSDataLayer();
         wmsDataLayer.setId(TwoPassXMLUtils.generateUniqueId(name + " DataLayer ",
                                                "", jam.getBucket()));
         wmsDataLayer.setDisplayName(name);
         // The image size is copied from the container view at this moment, so a later change in
         // the container's size is not applied here.
         wmsDataLayer.setImageSize(config.getDLContainerView().getImageWidth(),
                                   config.getDLContainerView().getImageHeight());

         // If the layer contains a 'visibleSubLayers' attribute value, set this
         // as the initial visible layers of the WMSDataLayer.
         Attribute initSubLayerAttr =
             elem.getAttribute("visibleSubLayers");
         // The visibleSubLayers value is passed on as the raw string; when absent, the layer's
         // initial sub-layers are left untouched.
         if (initSubLayerAttr != null) {
            wmsDataLayer.setInitialSubLayers(initSubLayerAttr.getValue());
         }

         // Only these three calls are guarded; any Exception becomes a HandlerException carrying
         // the whole element as XML text, and since addDataLayer comes after, a failure leaves the
         // container unchanged.
         try {
           wmsDataLayer.setIs2D(true);
           wmsDataLayer.setDataDescFinder(wmsFinder);
           wmsDataLayer.setRetriever(wmsRetriever);
         }
         catch (Exception e) {
             throw new HandlerException("Could not create WMS Layer from element: " +
                new XMLOutputter().outputString(elem) + " due to " + e.getMessage());
         }

         // Add the WMS layer.
         config.getDLContainerView().getDLContainer().addDataLayer(wmsDataLayer);

         // Get the DataLayerView for the layer.
         DataLayerView view = 
            config.getDLContainerView().getDataLayerView(wmsDataLayer);
         // The view gets the same display name as the data layer.
         view.setDisplayName(name);

         // Use a WMS renderer unless the view already has one.
         DataLayerRenderer defaultRenderer =
            view.getDataLayerRenderer();
         // instanceof is false for null, so a view with no renderer also gets a new
         // WMSDataLayerRenderer, while an existing WMS renderer is kept.
         if (! (defaultRenderer instanceof WMSDataLayerRenderer) ) {
            WMSDataLayerRenderer customRenderer = new WMSDataLayerRenderer();
            view.setDataLayerRenderer(customRenderer);
         }
      
         // Group handling runs after the renderer is settled, with fixed menu and default
         // arguments; setVisibility then applies the element's visibility setting last.
         manageGroups(view, elem, jam.getBucket(),
                           config, "MAPS_MENU", "none");
         setVisibility(view, elem);
    }

    /** {@inheritDoc} */
    public String getHelpText() {
       return HELP_TEXT;
    }
}
