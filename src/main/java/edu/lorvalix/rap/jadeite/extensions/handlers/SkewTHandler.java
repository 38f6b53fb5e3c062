/*
 * Sets up Skew-T display support from a SkewT element by reconfiguring an existing Virtual
 * Soundings layer factory and data layer, and can later write that setup back out as XML. The
 * order of calls matters. resolveXMLObjectRefs must run first to read the ids of the factory and
 * the data layer from the Handler element. handleElement then looks both up in the application's
 * JAM, writes the location and MDV field names into the factory's prototype finder element and
 * into the layer's MdvSkewTDataDescFinder, makes the layer's view visible, and records the
 * start-up options. getStateXml rebuilds a SkewT element from that finder and from the frame
 * passed to setSkewTFrame, and returns null until handleElement has succeeded.
 */
package edu.lorvalix.rap.jadeite.extensions.handlers;

import edu.lorvalix.rap.didss.DsUrl;
import edu.lorvalix.rap.jade.appcore.JAM;
import edu.lorvalix.rap.jade.appcore.JadeXMLUtils;
import edu.lorvalix.rap.jade.appcore.JadeXMLizableImpl;
import edu.lorvalix.rap.jade.extensions.mdv.model.MdvSkewTDataDescFinder;
import edu.lorvalix.rap.jade.model.DataLayer;
import edu.lorvalix.rap.jade.model.dataaccess.DataDescFinderIF;
import edu.lorvalix.rap.jade.view.DataLayerView;
import edu.lorvalix.rap.jade.view.tool.virtualSounding.VirtualSoundingDataLayerFactory;
import edu.lorvalix.rap.jadeite.appcore.HandlerException;
import edu.lorvalix.rap.jadeite.appcore.HandlerUtils;
import edu.lorvalix.rap.jadeite.appcore.JadeiteConfig;
import edu.lorvalix.rap.jadeite.appcore.StateAwareJadeiteHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.JFrame;

import org.jdom.Attribute;
import org.jdom.Element;
import org.jdom.output.XMLOutputter;

/**
 * Is read from a Handler element for its references, and it also handles SkewT elements and
 * reports their state for saving.
 */
public class SkewTHandler extends JadeXMLizableImpl
        implements StateAwareJadeiteHandler {
    /**
     * Usage text returned by getHelpText, giving which attributes the SkewT element requires and
     * which are optional.
     */
    private static final String HELP_TEXT =
            "<SkewT> element (optional, only one of these allowed):\n\n" +
            "   location         = Required. where to get the data eg: mdvp:://yaw:10000:ruc/mdv/lambert\n" +
            "   temperatureField = Required. Name of the MDV 3-D temperature field.\n" +
            "   rhField          = either rhField or dewpointField required.  Name of the MDV 3-D relative humidity field. Server side units\n" +
            "                      must be correct (ie: % means 0..100, whereas unitless means 0..1)\n" +
            "   dewpointField    = either rhField or dewpointField required. Name of the MDV 3-D dewpoint field.\n" +
            "   uField           = Required. Name of the MDV 3-D u-wind field. Speed/dir not supported (yet)\n" +
            "   vField           = Required. Name of the MDV 3-D v-wind field. Speed/dir not supported (yet)\n" +
            "   visible          = Optional.  If true, the window is displayed on start-up. Default is false\n" +
            "   windowLocation   = Optional.  The x,y screen coordinate where the window should be displayed";
    /**
     * Only element name this handler accepts, and also the tag that getStateXml writes.
     */
    private static final String SKEWT_ELEM = "SkewT";

    /*
     * Attributes of the Handler element naming the Virtual Soundings
     * layer factory and data layer.
     */
    public static final String VS_DLAYER_FACTORY_ID_ATTR = "virtualSoundingDataLayerFactoryId";
    /**
     * Both ids are read from the Handler element and then used as keys into the application's JAM.
     */
    public static final String VS_DLAYER_ID_ATTR = "virtualSoundingsLayerFromMapId";

    /*
     * Attributes of the SkewT element.
     */
    private static final String LOCATION_ATTR = "location";
    /**
     * Field-name attributes of the SkewT element; when both rhField and dewpointField are given,
     * rhField wins.
     */
    private static final String TEMP_FIELD_ATTR = "temperatureField";
    private static final String RH_FIELD_ATTR = "rhField";
    private static final String DEWP_FIELD_ATTR = "dewpointField";
    private static final String U_FIELD_ATTR = "uField";
    private static final String V_FIELD_ATTR = "vField";
    private static final String VISIBLE_ATTR = "visible";
    private static final String WINDOW_POSITION_ATTR = "windowLocation";
    private List<String> _handledElementNames;
    /**
     * Empty until resolveXMLObjectRefs runs, so an earlier handleElement call would look up the
     * empty string.
     */
    private String _vsDLFactoryId;
    private String _vsDataLayerId;
    /**
     * Stays false unless the visible attribute is present, and handleElement sets it only when the
     * attribute is given.
     */
    private boolean _isVisibleOnLoad;
    /**
     * Stays null unless windowLocation is given; it then holds the parsed pair as returned.
     */
    private int[] _defaultWindowLocation;
    /**
     * Set only at the very end of a successful handleElement; while it is null, getStateXml
     * returns null.
     */
    private DataLayer _skewTDataLayer;
    private DataLayerView _skewTView;
    /**
     * Frame supplied by setSkewTFrame, read only for its visibility and position when state is
     * saved.
     */
    private JFrame _skewTFrame;

    public SkewTHandler() {
        super();
        _handledElementNames = new ArrayList<String>();
        _vsDLFactoryId = "";
        _vsDataLayerId = "";
        _isVisibleOnLoad = false;
        _defaultWindowLocation = null;
        _handledElementNames.add(SKEWT_ELEM);
    }

    /**
     * Comes from the visible attribute, so it reflects the requested start-up state rather than
     * whether the window is showing now.
     */
    public boolean isVisibleOnLoad() {
        return _isVisibleOnLoad;
    }

    /**
     * Returns the stored array itself, so a caller's changes affect later reads.
     */
    public int[] getDefaultWindowLocation() {
        return _defaultWindowLocation;
    }

    /**
     * Returns the internal list, which holds only SKEWT_ELEM.
     */
    public List<String> getHandledElementNames() {
        return _handledElementNames;
    }

    public void setSkewTFrame(JFrame frame) {
        _skewTFrame = frame;
    }

    public String getHelpText() {
        return SkewTHandler.HELP_TEXT;
    }

    /**
     * This object is read from a Handler element, whose attributes resolveXMLObjectRefs reads.
     */
    public String getXMLElementName() {
        return "Handler";
    }

    /**
     * Reads the ids of the Virtual Soundings layer factory and data layer
     * from the handler's root element.
     */
    public void resolveXMLObjectRefs(Element rootElement, Map bucket) throws java.lang.Exception {
        // Superclass resolution runs first; then both ids are fetched with getReqdAttribute.
        super.resolveXMLObjectRefs(rootElement, bucket);
        Attribute vsDLFactoryId = JadeXMLUtils.getReqdAttribute(rootElement,
                SkewTHandler.VS_DLAYER_FACTORY_ID_ATTR);
        _vsDLFactoryId = vsDLFactoryId.getValue();
        Attribute vsDLId = JadeXMLUtils.getReqdAttribute(rootElement,
                SkewTHandler.VS_DLAYER_ID_ATTR);
        _vsDataLayerId = vsDLId.getValue();
    }

    /**
     * @see StateAwareJadeiteHandler
     * @param skewTJadeiteElement
     * @param appJAM
     * @param appConfig
     * @throws edu.lorvalix.rap.jadeite.appcore.HandlerException
     */
    public void handleElement(Element skewTJadeiteElement,
            JAM appJAM, JadeiteConfig appConfig)
            throws HandlerException {
        // The Skew-T flag is set before any check, so it stays set even when the element is
        // rejected below.
        appConfig.setSkewTEnabled(true);
        /*
         * Get values from the element.
         */
        if (skewTJadeiteElement.getAttribute(LOCATION_ATTR) == null ||
                skewTJadeiteElement.getAttribute(TEMP_FIELD_ATTR) == null ||
                (skewTJadeiteElement.getAttribute(RH_FIELD_ATTR) == null &&
                skewTJadeiteElement.getAttribute(DEWP_FIELD_ATTR) == null) ||
                skewTJadeiteElement.getAttribute(U_FIELD_ATTR) == null ||
                skewTJadeiteElement.getAttribute(V_FIELD_ATTR) == null) {
            // Raised when location, temperatureField, uField or vField is missing, or when neither
            // humidity attribute is present.
            throw new HandlerException(
                    "The <SkewT> element requires location, " +
                    "temperatureField, (rhField or dewpointField), uField, " +
                    "and vField attributes.");
        }
        // instanceof is also false for null, so a missing id and an object of the wrong type give
        // the same error.
        Object vsDLFactoryObj = appJAM.get(_vsDLFactoryId);
        if (!(vsDLFactoryObj instanceof VirtualSoundingDataLayerFactory)) {
            throw new HandlerException(getClass().getName() + " could not find " +
                    "a VirtualSoundingDataLayerFactory with id = " +
                    _vsDLFactoryId);
        }
        VirtualSoundingDataLayerFactory vsDLFactory =
                (VirtualSoundingDataLayerFactory) vsDLFactoryObj;
        /*
         * Update the Virtual Soundings layer factory's element.
         * OK, so that's just a protoype element, but the factory
         * will use it to instantiate Virtual Soundings layers that
         * will display the Skew-T plots.
         */
        Element dataLayerPrototypeElement =
                vsDLFactory.getPrototypeElement(null);
        // The prototype must already have a DataDescFinder child carrying the temperature, u-wind
        // and v-wind attributes, since their values are set without null checks.
        Element ddescFinderProtoElem =
                dataLayerPrototypeElement.getChild("DataDescFinder");
        Attribute serverUrlAttr =
                ddescFinderProtoElem.getAttribute("serverUrl");
        // serverUrl is overwritten only when the prototype already has it; it is never added.
        if (serverUrlAttr != null) {
            serverUrlAttr.setValue(skewTJadeiteElement.getAttribute(LOCATION_ATTR).getValue());
        }
        // Copy over the MDV field names.
        Attribute protoTempAttr =
                ddescFinderProtoElem.getAttribute("temperatureMdvFieldName");
        protoTempAttr.setValue(skewTJadeiteElement.getAttribute(TEMP_FIELD_ATTR).getValue());
        Attribute protoRHAttr =
                ddescFinderProtoElem.getAttribute("relativeHumidityMdvFieldName");
        Attribute protoDewpAttr =
                ddescFinderProtoElem.getAttribute("dewpointMdvFieldName");
        Attribute jadeiteRHAttr =
                skewTJadeiteElement.getAttribute(RH_FIELD_ATTR);
        Attribute jadeiteDewpAttr =
                skewTJadeiteElement.getAttribute(DEWP_FIELD_ATTR);
        // Only one of the relative humidity and dewpoint fields.
        if (jadeiteRHAttr != null) {
            if (protoDewpAttr != null) {
                ddescFinderProtoElem.removeAttribute("dewpointMdvFieldName");
            }
            if (protoRHAttr == null) {
                protoRHAttr = new Attribute("relativeHumidityMdvFieldName",
                        jadeiteRHAttr.getValue());
                ddescFinderProtoElem.setAttribute(protoRHAttr);
            } else {
                protoRHAttr.setValue(jadeiteRHAttr.getValue());
            }
        } else {
            if (protoRHAttr != null) {
                ddescFinderProtoElem.removeAttribute("relativeHumidityMdvFieldName");
            }
            // In this branch rhField is absent, so the earlier check guarantees that dewpointField
            // is present.
            if (protoDewpAttr == null) {
                protoDewpAttr = new Attribute("dewpointMdvFieldName",
                        jadeiteDewpAttr.getValue());
                ddescFinderProtoElem.setAttribute(protoDewpAttr);
            } else {
                protoDewpAttr.setValue(jadeiteDewpAttr.getValue());
            }
        }
        Attribute protoUAttr =
                ddescFinderProtoElem.getAttribute("uWindMdvFieldName");
        protoUAttr.setValue(skewTJadeiteElement.getAttribute(U_FIELD_ATTR).getValue());
        Attribute protoVAttr =
                ddescFinderProtoElem.getAttribute("vWindMdvFieldName");
        protoVAttr.setValue(skewTJadeiteElement.getAttribute(V_FIELD_ATTR).getValue());
        /*
         * Now fetch the DataLayer and update its finder's
         * MDV field names and URL.
         */
        Object vsDataLayerObj = appJAM.get(_vsDataLayerId);
        // Same null-or-wrong-type check as for the factory, this time for the data layer to
        // reconfigure.
        if (!(vsDataLayerObj instanceof DataLayer)) {
            throw new HandlerException(getClass().getName() + " could not find " +
                    "a DataLayer with id = " + _vsDataLayerId);
        }
        DataLayer vsDataLayer = (DataLayer) vsDataLayerObj;
        DataDescFinderIF finder = vsDataLayer.getDataDescFinder();
        // getStateXml casts this same finder without a check, so the type has to be enforced here.
        if (!(finder instanceof MdvSkewTDataDescFinder)) {
            throw new HandlerException(getClass().getName() + " expects that " +
                    "the DataLayer (Id = " + _vsDataLayerId + ") will have a " +
                    "DataDescFinder of type MdvSkewTDataDescFinder!");
        }
        MdvSkewTDataDescFinder skewTFinder = (MdvSkewTDataDescFinder) finder;
        // The arguments run temperature, dewpoint, RH, u, v, and the unused humidity slot gets "".
        // For example, rhField="RH" alone passes dewpoint "" and RH "RH".
        skewTFinder.setMdvFieldNames(skewTJadeiteElement.getAttribute(TEMP_FIELD_ATTR).getValue(),
                jadeiteRHAttr == null ? skewTJadeiteElement.getAttribute(DEWP_FIELD_ATTR).getValue() : "",
                jadeiteRHAttr == null ? "" : skewTJadeiteElement.getAttribute(RH_FIELD_ATTR).getValue(),
                skewTJadeiteElement.getAttribute(U_FIELD_ATTR).getValue(),
                skewTJadeiteElement.getAttribute(V_FIELD_ATTR).getValue());
        try {
            // Any failure building the DsUrl from the location text becomes a HandlerException.
            skewTFinder.setURL(new DsUrl(skewTJadeiteElement.getAttribute(LOCATION_ATTR).getValue()));
        } catch (Exception e) {
            throw new HandlerException(e);
        }
        /*
         * Find the Virtual Sounding DataLayerView and make it visible.
         */
        DataLayerView dlView = appConfig.getDLContainerView().getDataLayerView(vsDataLayer);
        // The view is looked up through the configuration's container view for the Virtual
        // Soundings layer.
        if (dlView == null) {
            throw new HandlerException(getClass().getName() + " could not find " +
                    "a DataLayerView for the Virtual Soundings DataLayer (id = " +
                    _vsDataLayerId + ") in the map. ");
        }
        // The map layer is always made visible; the visible attribute only decides whether the
        // window opens on start-up.
        dlView.setVisible(true);
        String isVisibleStr =
                HandlerUtils.getBooleanAttributeString(skewTJadeiteElement,
                VISIBLE_ATTR, false);
        // A null result leaves the default false.
        if (isVisibleStr != null) {
            _isVisibleOnLoad = Boolean.parseBoolean(isVisibleStr);
        }
        String positionStr =
                HandlerUtils.getOptionalAttributeString(skewTJadeiteElement,
                WINDOW_POSITION_ATTR);
        if (positionStr != null) {
            // The windowLocation text, an x,y pair as the help text describes, is parsed into ints
            // and stored unchanged.
            int[] position = HandlerUtils.getOrderedPairInt(positionStr);
            _defaultWindowLocation = position;
        }
        // Stored last, so any earlier exception leaves getStateXml returning null.
        _skewTDataLayer = vsDataLayer;
        _skewTView = dlView;
    }

    @Override
    public String getStateXml() {
        if (_skewTDataLayer == null) {
            return null;
        }
        // The cast relies on the finder type that handleElement checked.
        MdvSkewTDataDescFinder finder = (MdvSkewTDataDescFinder) _skewTDataLayer.getDataDescFinder();
        StringBuilder builder = new StringBuilder();
        builder.append("<" + SKEWT_ELEM + " ");
        String location = finder.getURL().toString();
        String temperature = finder.getTempMdvFieldName();
        String rh = finder.getRhMdvFieldName();
        String dewpt = finder.getDewpMdvFieldName();
        String u = finder.getUWindMdvFieldName();
        String v = finder.getVWindMdvFieldName();
        // Visibility is taken from the frame's current state, not from _isVisibleOnLoad, and is
        // "false" when no frame has been set.
        String visibile = (_skewTFrame != null && _skewTFrame.isVisible()) ? "true" : "false";
        // An RH name that is null or "" means dewpoint is in use, matching the "" that
        // handleElement passes for the unused slot. For example, rh "" with dewpoint "DP" writes
        // dewpointField="DP".
        String humidityAttr = (rh == null || rh.equals("")) ?
            DEWP_FIELD_ATTR : RH_FIELD_ATTR;
        String humidityVal = (rh == null || rh.equals("")) ?
            dewpt : rh;
        builder.append(LOCATION_ATTR + "=\"" + escapeAttr(location) + "\" ");
        builder.append(TEMP_FIELD_ATTR + "=\"" + escapeAttr(temperature) + "\" ");
        builder.append(humidityAttr + "=\"" + escapeAttr(humidityVal) + "\" ");
        builder.append(U_FIELD_ATTR + "=\"" + escapeAttr(u) + "\" ");
        builder.append(V_FIELD_ATTR + "=\"" + escapeAttr(v) + "\" ");
        builder.append(VISIBLE_ATTR + "=\"" + visibile + "\" ");
        // The position is written only when a frame is set, as its current x and y joined by a
        // comma, the same form windowLocation is read in.
        if (_skewTFrame != null) {
            String position = _skewTFrame.getX() + "," + _skewTFrame.getY();
            builder.append(WINDOW_POSITION_ATTR + "=\"" + position + "\" ");
        }
        // Closes the tag as an empty element followed by a newline.
        builder.append("/>\n");
        return builder.toString();
    }

    // Escapes a value for use inside a double-quoted XML attribute; null is passed through.
    private static String escapeAttr(String value) {
        return value == null ? null : new XMLOutputter().escapeAttributeEntities(value);
    }
}
