/*
 * Builds an MDV data layer from a configuration element and wires it into the display.
 * handleMdvLayerElement reads the element's attributes and creates a retriever, then a finder.
 * Each is chosen by whether the location attribute names a non-file protocol. It attaches both to
 * the layer, adds the layer to the config's container, and keeps the view and renderer that the
 * container supplies. The attribute values read along the way stay in instance fields, so
 * getStateAttributes can write them back out as an attribute string; a helper therefore describes
 * the last layer it handled.
 */
package edu.lorvalix.rap.jadeite.extensions.handlers;

import edu.lorvalix.rap.didss.DsUrl;
import edu.lorvalix.rap.didss.DsUrlInvalidException;
import edu.lorvalix.rap.dsserver.DsLocator;
import edu.lorvalix.rap.jade.appcore.JAM;
import edu.lorvalix.rap.jade.controller.TimeController;
import edu.lorvalix.rap.jade.extensions.mdv.model.MdvDataDescFinder;
import edu.lorvalix.rap.jade.extensions.mdv.model.MdvDataLayer;
import edu.lorvalix.rap.jade.extensions.mdv.model.MdvFileDataDescFinder;
import edu.lorvalix.rap.jade.extensions.mdv.model.MdvFileDataDescImpl;
import edu.lorvalix.rap.jade.extensions.mdv.model.MdvModeBasedTemporalRetrieverServerImpl;
import edu.lorvalix.rap.jade.extensions.mdv.model.MdvRetriever;
import edu.lorvalix.rap.jade.extensions.mdv.model.MdvRetrieverFileImpl;
import edu.lorvalix.rap.jade.extensions.mdv.model.MdvSelectedTimeFinderImpl;
import edu.lorvalix.rap.jade.extensions.mdv.model.MdvServerMatrixFinder;
import edu.lorvalix.rap.jade.extensions.mdv.model.MdvTemporalDataDescFinderServerImpl;
import edu.lorvalix.rap.jade.extensions.mdv.model.MdvTemporalRetrieverServerImpl;
import edu.lorvalix.rap.jade.model.dataaccess.AsynchRetrievalStrategy;
import edu.lorvalix.rap.jade.model.dataaccess.InvalidFinderException;
import edu.lorvalix.rap.jade.model.dataaccess.InvalidRetrieverException;
import edu.lorvalix.rap.jade.util.VariableUnitTime;
import edu.lorvalix.rap.jade.view.DataLayerView;
import edu.lorvalix.rap.jade.view.renderer.DataLayerRenderer;
import edu.lorvalix.rap.jadeite.appcore.HandlerException;
import edu.lorvalix.rap.jadeite.appcore.HandlerUtils;
import edu.lorvalix.rap.jadeite.appcore.JadeiteConfig;
import edu.lorvalix.rap.jadeite.util.TimeParser;
import edu.lorvalix.rap.xml.InvalidXMLException;
import edu.lorvalix.rap.xml.TwoPassXMLUtils;

import org.jdom.Element;
import org.jdom.output.XMLOutputter;

/**
 * <code>MdvLayerHelper</code> handlers such as 
 * {@link MdvLayerHandler} for help with some
 * common things regarding MDV layers.
 *
 *
 */
public class MdvLayerHelper {
    /**
     * Attribute names read from the layer element and written back, under the same names, by
     * getStateAttributes.
     */
    public static final String FIELD_ATTR = "field";
    public static final String EXTRA_FIELD_ATTR = "extraField";
    public static final String IS_2D_ATTR = "is2D";
    public static final String LOCATION_ATTR = "location";
    public static final String REQUEST_MODE_ATTR = "request";
    public static final String MARGIN_ATTR = "margin";
    
    /** Experimental: determines how the server-side finder will search for the time to
     *  access.
     *  
     *  @see #TIME_SEARCH_GEN
     *  @see #TIME_SEARCH_GENVALID
     *  @see #TIME_SEARCH_VALID
     */
    public static final String TIME_SEARCH_MODE = "timeSearch";
    
    /** 'timeSearch' experimental mode value.  Retrieve the gen time given the valid time
     * 
     *  @see #TIME_SEARCH_MODE
     */
    public static final String TIME_SEARCH_VALID = "validonly";
    
    /** 'timeSearch' experimental mode value.  Retrieve the time given the gen time
     * 
     *  @see #TIME_SEARCH_MODE
     */
    public static final String TIME_SEARCH_GEN = "genonly";
    
    /** 'timeSearch' experimental mode value.  Retrieve the time given the latest gen time
     *   of model data files, given the data valid time.
     * 
     *  @see #TIME_SEARCH_MODE
     */
    public static final String TIME_SEARCH_GENVALID = "latestgenforvalid";

    /**
     * Text before the first ':' in a location is treated as its protocol; only the prefix "file"
     * counts as a local file.
     */
    private static final char PROTOCOL_DELIMETER = ':';
    private static final String FILE_PROTOCOL = "file";

    /**
     * Set only at the end of a successful handleMdvLayerElement; it stays null before that or if
     * that method throws.
     */
    private DataLayerView view = null;
    private DataLayerRenderer renderer = null;

    // state variables
    private String field;
    /**
     * These state fields are filled by handleMdvLayerElement and createAndConfigureRetriever and
     * read by getStateAttributes; each holds the value from the most recent call that assigned it.
     */
    private String extraField;
    private boolean is2D;
    private String location;
    private String requestMode;
    /**
     * Assigned only when a server location carries both the request and margin attributes and the
     * margin parses.
     */
    private VariableUnitTime margin;
    /**
     * Written out as the timeSearch attribute by getStateAttributes whenever it is not null.
     */
    private String timeStrategy;

    public MdvLayerHelper() {
        // nothing
    }

    /** Create an MDV data layer and add it to the config.dlcontainter
     * @param exEl
     * @param jam
     * @param config
     * @param name
     * @param userName
     * @param mdvLayer
     * @throws HandlerException
     */
    public void handleMdvLayerElement(Element exEl, JAM jam, JadeiteConfig config,
            String name, String userName, MdvDataLayer mdvLayer) throws HandlerException {
        // location and field must be present or the lookup throws; extraField is optional and null
        // when absent.
        location = HandlerUtils.getRequiredAttributeString(exEl, LOCATION_ATTR);
        field = HandlerUtils.getRequiredAttributeString(exEl, FIELD_ATTR);
        extraField = HandlerUtils.getOptionalAttributeString(exEl, EXTRA_FIELD_ATTR);
        String is2DString = HandlerUtils.getBooleanAttributeString(exEl, IS_2D_ATTR, false);
        // A null result from the boolean lookup is treated as false.
        is2D = is2DString == null ? false : Boolean.parseBoolean(is2DString);
        // The finder gets one field name, or two when extraField is set; field "A" with extraField
        // "B" gives {"A", "B"}.
        String[] mdvFields = (extraField == null) ? new String[]{field} :
            new String[]{field, extraField};

        // The layer is named and initialised before any finder or retriever is attached, and the
        // later ids are built from the display name set here.
        mdvLayer.setId(TwoPassXMLUtils.generateUniqueId(name + " DataLayer ", "", jam.getBucket()));
        mdvLayer.setDisplayName(name);
        mdvLayer.setIs2D(is2D);
        mdvLayer.setClipDataToZoom(true);
        mdvLayer.setUseDecimationDim(true);
        mdvLayer.init();

        MdvRetriever mdvRetriever;
        try {
            // The retriever is built first because its type decides the finder: a mode-based
            // retriever needs the time-selecting finder.
            mdvRetriever = createAndConfigureRetriever(exEl, jam, mdvLayer, location);
        } catch (Exception e2) {
            // Every failure below is rethrown as a HandlerException that carries the element's XML
            // and the stage that failed.
            throw new HandlerException(
                    "Could not create Layer from Jadeite element: \n\n"
                            + new XMLOutputter().outputString(exEl)
                            + "\n\n" + "due to error when creating the retriever. " + e2);
        }
        boolean isModeBased = (mdvRetriever instanceof MdvModeBasedTemporalRetrieverServerImpl);

        MdvDataDescFinder mdvFinder;
        try {
            mdvFinder = createAndConfigureFinder(exEl, jam, mdvLayer,
                                                       mdvFields, location, isModeBased);
        } catch (Exception e2) {
            throw new HandlerException(
                    "Could not create Layer from Jadeite element: \n\n"
                            + new XMLOutputter().outputString(exEl)
                            + "\n\n" + "due to error when creating the finder. " + e2);
        }

        try {
            // The finder is attached before the retriever; either setter may reject its argument
            // with a checked exception.
            mdvLayer.setDataDescFinder(mdvFinder);
        } catch (InvalidFinderException e1) {
            throw new HandlerException(
                    "Could not create Layer from Jadeite element: \n\n"
                            + new XMLOutputter().outputString(exEl)
                            + "\n\n" + "due to error when adding the finder. " + e1);
        }

        try {
            mdvLayer.setRetriever(mdvRetriever);
        } catch (InvalidRetrieverException e) {
            throw new HandlerException(
                    "Could not create Layer from Jadeite element: \n\n"
                            + new XMLOutputter().outputString(exEl)
                            + "\n\n" + "due to error when adding the retriever. " + e);
        }

        try {
            // The view comes from the container after the layer is added, so this must run after
            // both finder and retriever are set.
            view = addLayerToContainerAndGetOrCreateView(config, mdvLayer);
        } catch (Exception e) {
            throw new HandlerException(
                    "Could not create Layer from Jadeite element: \n\n"
                            + new XMLOutputter().outputString(exEl)
                            + "\n\n" + "due to error when creating the view. " + e);
        }
        view.setDisplayName(name);
        // The menu name is only overridden when a separate user name is supplied; otherwise the
        // view keeps whatever the container gave it.
        if (userName != null) {
            view.setMenuName(userName);
        }
        renderer = view.getDataLayerRenderer();
   }

    public DataLayerView getDataLayerView() {
        return view;
    }
    
    public DataLayerRenderer getDataLayerRenderer() {
        return renderer;
    }
    
    /** Creates and configures a finder depending on the location
     * @param exEl
     * @param jam
     * @param mdvLayer
     * @return
     * @throws HandlerException
     */
    public MdvDataDescFinder createAndConfigureFinder(Element exEl, JAM jam, MdvDataLayer mdvLayer,
                                                      String[] mdvFields, String location,
                                                      boolean isModeBased)
            throws HandlerException {
        MdvDataDescFinder mdvFinder = null;

        // Example: "/data/mdv" has no ':' and "file:/data/mdv" has prefix "file", so both use the
        // file finder; any other prefix before the first ':' selects a server finder.
        int protIndex = location.indexOf(PROTOCOL_DELIMETER);
        if ( (protIndex >= 0) && ! (location.substring(0, protIndex).equals(FILE_PROTOCOL))) {
            // try to create a DsUrl from the location
            DsUrl dsURL = null;
            try {
                // A location that DsUrl cannot parse becomes a HandlerException naming the element
                // and the parse message.
                dsURL = new DsUrl(location);
            }
            catch (DsUrlInvalidException e) {
                throw new HandlerException("Invalid location attribute for element: \n\n"
                     +  new XMLOutputter().outputString(exEl) + "\n\n" + "due to "+ e.getMessage());
            }
            int port = dsURL.getPort();
            // A port of -999 or 0 is replaced by the default port DsLocator gives for this URL.
            if (port == -999 || port == 0) {
                dsURL.setPort(DsLocator.getDefaultPort(dsURL));
            }

            if (isModeBased) {
                // then create a MdvSelectedTimeFinderImpl
                MdvSelectedTimeFinderImpl serverFinder = new MdvSelectedTimeFinderImpl();
                // The selected-time finder takes its times from the time controller stored in jam
                // under "time_controller".
                serverFinder.setTimeController((TimeController)jam.get("time_controller"));
                serverFinder.setURL(dsURL);
                serverFinder.setMdvFieldNames(mdvFields);
                mdvFinder = serverFinder;
            }
            else {

                MdvDataDescFinder serverFinder = null;
                // Only a layer whose display name is exactly "JANE-temp" gets the matrix finder;
                // every other server layer gets the temporal server finder, with the same URL and
                // field names.
                if (mdvLayer.getDisplayName().equals("JANE-temp")==true) {
                	serverFinder = new MdvServerMatrixFinder() ;
                	((MdvServerMatrixFinder)serverFinder).setURL(dsURL);
                	((MdvServerMatrixFinder)serverFinder).setMdvFieldNames(mdvFields);
                }
                else {
                	serverFinder = new MdvTemporalDataDescFinderServerImpl();
                	((MdvTemporalDataDescFinderServerImpl)serverFinder).setURL(dsURL);
                	((MdvTemporalDataDescFinderServerImpl)serverFinder).setMdvFieldNames(mdvFields);                	
                	
                }

                mdvFinder = serverFinder;
            }
        }
        else { // use the file finder
            // For files, a single data description holding the location and fields is registered
            // and made current, so the finder has data to describe without a server query.
            mdvFinder =  new MdvFileDataDescFinder();
            MdvFileDataDescImpl fileDataDesc =
                new MdvFileDataDescImpl(null, null, location, mdvFields);
            ((MdvFileDataDescFinder)mdvFinder).addMdvFileDataDesc(fileDataDesc);
            mdvFinder.setCurrentDataDesc(fileDataDesc);
        }

        // Every finder, whichever branch made it, gets an id built from the layer's display name.
        mdvFinder.setId(TwoPassXMLUtils.generateUniqueId(mdvLayer.getDisplayName() + " Finder ", "", jam.getBucket()));

        return mdvFinder;
    }

    public MdvRetriever createAndConfigureRetriever(Element exEl, JAM jam, MdvDataLayer mdvLayer,
                                                    String location) throws Exception {
        String name = mdvLayer.getDisplayName();
        MdvRetriever mdvRetriever = null;

        // Same protocol test as createAndConfigureFinder, so finder and retriever always agree on
        // server versus file.
        int protIndex = location.indexOf(PROTOCOL_DELIMETER);
        if ( (protIndex >= 0) && ! (location.substring(0, protIndex).equals(FILE_PROTOCOL))) {
            requestMode = exEl.getAttributeValue(REQUEST_MODE_ATTR);
            String marginStr = exEl.getAttributeValue(MARGIN_ATTR);

            // request and margin must appear together: neither gives the plain temporal retriever,
            // both give the mode-based one, and exactly one is an error.
            if (requestMode == null && marginStr == null) {
                MdvTemporalRetrieverServerImpl retr = new MdvTemporalRetrieverServerImpl();
                mdvRetriever = retr;
            }
            else if (requestMode == null) {
                throw new HandlerException(
                        "Missing request attribute for element: \n\n"
                        +  new XMLOutputter().outputString(exEl)
                        );
            }
            else if (marginStr == null) {
                throw new HandlerException(
                        "Missing margin attribute for element: \n\n"
                        +  new XMLOutputter().outputString(exEl)
                        );
            }
            else {
                MdvModeBasedTemporalRetrieverServerImpl retr = new MdvModeBasedTemporalRetrieverServerImpl();

                // The request string is looked up in the mode table; a name with no entry is
                // rejected.
                Integer themode = MdvModeBasedTemporalRetrieverServerImpl.MODE_STR_2_MODE.get(requestMode);
                if (themode == null) {
                    throw new HandlerException(
                            "Invalid request attribute for element: \n\n"
                            +  new XMLOutputter().outputString(exEl)
                            );
                }
                retr.setRequestMode(themode);

                int theMargin;
                try {
                    // The parsed margin is kept for getStateAttributes, and its seconds are
                    // truncated by the int cast, so a value of 90.5 seconds becomes 90; any parse
                    // failure becomes a HandlerException.
                    margin = TimeParser.parseTime(marginStr);
                    theMargin = (int) margin.getSecondsValue();
                }
                catch (Exception e2) {
                    throw new HandlerException(
                            "Invalid margin attribute for element: \n\n"
                            +  new XMLOutputter().outputString(exEl)
                            );
                }

                retr.setMarginInSecs(theMargin);
                mdvRetriever = retr;
            }
        }
        else { // use the file retriever
            // The file retriever ignores request and margin, and the requestMode and margin fields
            // keep whatever they held before.
            mdvRetriever = new MdvRetrieverFileImpl();
        }
        mdvRetriever.setId(TwoPassXMLUtils.generateUniqueId(name + " Retriever ", "", jam.getBucket()));

        // create the retrieval strategy
        AsynchRetrievalStrategy mdvRetrievalStrategy = new AsynchRetrievalStrategy();
        // Every retriever, server or file, gets its own asynchronous retrieval strategy with an id
        // derived from the layer name.
        mdvRetrievalStrategy.setId(TwoPassXMLUtils.generateUniqueId(name + " Retriever Strategy ", "", jam.getBucket()));
        mdvRetriever.setRetrievalStrategy(mdvRetrievalStrategy);

        return mdvRetriever;
    }

    protected DataLayerView addLayerToContainerAndGetOrCreateView(JadeiteConfig config,
            MdvDataLayer mdvLayer)
            throws Exception {

        // Adding the layer is what lets the container view supply a view for it, so the lookup
        // must follow the add.
        config.getDLContainerView().getDLContainer().addDataLayer(mdvLayer);

        DataLayerView view = config.getDLContainerView().getDataLayerView(mdvLayer);
        if (view == null) {
            // A missing view is reported as InvalidXMLException, which handleMdvLayerElement wraps
            // in a HandlerException.
            throw new InvalidXMLException("An automatically-created DataLayerView was not "
                    + "available for layer named '"
                    + mdvLayer.getDisplayName()
                    + "'.  This usually means the JADE configuration "
                    + "is incomplete");
        }
        return view;
    }


    public String getStateAttributes() {
        // Produces space-separated name="value" pairs with a trailing space, e.g. location="/d"
        // is2D="false" field="A" followed by a space; values are inserted without escaping.
        StringBuilder retv = new StringBuilder();

        retv.append(LOCATION_ATTR+ "=\"" + location + "\" ");
        retv.append(IS_2D_ATTR + "=\"" + (is2D ? "true" : "false") + "\" ");
        retv.append(FIELD_ATTR + "=\"" + field + "\" ");
        if (extraField != null) {
            retv.append(EXTRA_FIELD_ATTR + "=\"" + extraField + "\" ");
        }

        // request and margin are written only as a pair, matching the rule in
        // createAndConfigureRetriever that they appear together.
        if (requestMode != null && margin != null) {
            retv.append(REQUEST_MODE_ATTR + "=\"" + requestMode + "\" ");
            retv.append(MARGIN_ATTR + "=\"" + TimeParser.getRelativeTimeString(margin) + "\" ");
        }
        if (timeStrategy != null) {
            retv.append(TIME_SEARCH_MODE + "=\"" + timeStrategy + "\" ");
        }
        return retv.toString();
    }
    
}
