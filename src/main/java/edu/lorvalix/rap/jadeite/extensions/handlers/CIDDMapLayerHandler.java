/*
 * Builds map layers of the "CIDDMAP" type from XML elements and writes them back out as XML.
 * handleElement wires a URL data-description finder with one entry and a retriever into a new 2D
 * data layer. It adds the layer to the container, then copies the color, width and screen-span
 * attributes into the "csg_polyline" settings group of the layer's view. Each built layer is kept
 * in _layers, which getXmlForLayers walks in creation order to rebuild one element per layer from
 * the view's current settings.
 */
package edu.lorvalix.rap.jadeite.extensions.handlers;

import edu.lorvalix.rap.jade.appcore.JAM;
import edu.lorvalix.rap.jade.extensions.ciddmap.model.CIDDMapDataLayer;
import edu.lorvalix.rap.jade.extensions.ciddmap.model.CIDDMapRetrieverImpl;
import edu.lorvalix.rap.jade.model.dataaccess.DataDesc;
import edu.lorvalix.rap.jade.model.dataaccess.UrlDataDescFinderImpl;
import edu.lorvalix.rap.jade.model.dataaccess.UrlDataDescImpl;
import edu.lorvalix.rap.jade.util.StatusCode;
import edu.lorvalix.rap.jade.util.StatusMessage;
import edu.lorvalix.rap.jade.view.DataLayerView;
import edu.lorvalix.rap.jadeite.appcore.HandlerException;
import edu.lorvalix.rap.jadeite.appcore.HandlerUtils;
import edu.lorvalix.rap.jadeite.appcore.JadeiteConfig;
import edu.lorvalix.rap.jadeite.appcore.JadeiteHandler;
import edu.lorvalix.rap.util.graphics.ColorParser;
import edu.lorvalix.rap.util.log.LoggerUtils;
import edu.lorvalix.rap.util.viewConfig.CSGroup;
import edu.lorvalix.rap.util.viewConfig.ConfigException;
import edu.lorvalix.rap.util.viewConfig.ConfigSetting;
import edu.lorvalix.rap.xml.TwoPassXMLUtils;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

import org.jdom.Element;

public class CIDDMapLayerHandler extends LayerHandler implements JadeiteHandler {
    /**
     * Returned as is by getHelpText; it lists the attributes that handleElement reads from each
     * element.
     */
    private static final String HELP_TEXT =
            "   \"CIDDMAP\":\n" +
            "     This is the layer \"type\" to use for maps in the format used by CIDD and Rview.\n\n" +
            "     Attributes:\n" +
            "       location               = must be in the form \"mdvp::\". (required)\n" +
            "       color                  = the color with which to render the line, as an X11-defined color name, RGB triplet (each value between 0..255)\n" +
            "                                or hex group (\"wheat1\", \"153,153,153\", \"#ffffcc\"). Defaults to black.\n" +
            "       width                  = the width of the line in pixels. Defaults to 1.\n" +
            "       minKmScreenSpan        = map will only be displayed if the current screen zoom is larger than this (optional)\n" +
            "       maxKmScreenSpan        = map will only be displayed if the current screen zoom is smaller than this (optional)\n\n" +
            "     Default menu group is MAPS_MENU.\n";
    public static final Logger _log = Logger.getLogger(CIDDMapLayerHandler.class.getName());

    /**
     * Used both to read the map URL in handleElement and to write it back in getXmlForLayers, so
     * the two stay in step.
     */
    public static final String LOCATION_ATTR = "location";

    private static final String COLOR_ATTR = "color";
    private static final String WIDTH_ATTR = "width";
    private static final String MIN_SPAN_ATTR = "minKmScreenSpan";
    private static final String MAX_SPAN_ATTR = "maxKmScreenSpan";

    /**
     * Filled by handleElement once the layer object is configured, which happens before color,
     * width or span values are checked; getXmlForLayers serializes every entry.
     */
    private List<CIDDMapDataLayer> _layers = new ArrayList<CIDDMapDataLayer>();

    @Override
    public String getHelpText() {
        return HELP_TEXT;
    }

    @Override
    public void handleElement(Element element, JAM jam, JadeiteConfig config) throws HandlerException {
        String location = element.getAttributeValue(LOCATION_ATTR);
        // A missing location fails before any finder, retriever or layer is built.
        if (location == null) {
            throw new HandlerException("location attribute required for element: " + element.toString());
        }
        String name = parseName(element);
        //create the URLDataDescFinder
        UrlDataDescFinderImpl finder = new UrlDataDescFinderImpl();
        // The finder, retriever and layer ids all come from the display name plus a role suffix,
        // resolved through jam's bucket.
        finder.setId(TwoPassXMLUtils.generateUniqueId(name + " DataDescFinder", "", jam.getBucket()));
        // The finder starts with exactly one status message, an OK entry under its resource-pool
        // key.
        finder.getStatus().clear();
        finder.getStatus().addStatusMessage(new StatusMessage(finder.getResourcePoolStatusKey(),"","", StatusCode.OK));

        //create the data description
        DataDesc desc = new UrlDataDescImpl("",location);
        List<DataDesc> descs = new ArrayList<DataDesc>();
        descs.add(desc);
        finder.setAvailDataDescs(descs);
        finder.setCurrentDataDesc(desc);

        //create the retriever
        CIDDMapRetrieverImpl retriever = new CIDDMapRetrieverImpl();
        retriever.setId(TwoPassXMLUtils.generateUniqueId(name + " Retriever","", jam.getBucket()));

        CIDDMapDataLayer layer;
        // Any exception while building the layer is logged with its stack trace and rethrown as
        // HandlerException, so callers see a single exception type.
        try {
            layer = new CIDDMapDataLayer();
            layer.setIs2D(true);
            layer.setId(TwoPassXMLUtils.generateUniqueId(name + " DataLayer", "", jam.getBucket()));
            layer.setDisplayName(name);
            layer.setDataDescFinder(finder);
            layer.setRetriever(retriever);
            _layers.add(layer);
        } catch (Exception e) {
            LoggerUtils.logStackTrace(_log, e);
            throw new HandlerException("Could not create CIDDMap Layer from element: " + element + " due to " + e.getMessage());
        }

        config.getDLContainerView().getDLContainer().addDataLayer(layer);
        DataLayerView view = config.getDLContainerView().getDataLayerView(layer);

        // Color, thickness and both spans are all stored in this polyline group of the layer's
        // view.
        CSGroup csg = view.getCSGroup().getCSGroup("csg_polyline");

        String colorName = element.getAttributeValue(COLOR_ATTR);
        Color color = null;
        if (colorName != null) {
            try {
                color = ColorParser.parseColor(colorName);
            } catch (Exception e) {
                throw new HandlerException("Could not create a color for CIDDMAP layer because: " + e.getMessage());
            }            
        }
        // The color is stored as a decimal triplet, e.g. "#ffffcc" becomes "255,255,204"; when
        // there is no color attribute, the setting is not touched.
        if (color != null) {
            String colorStr = color.getRed() + "," + color.getGreen() + "," + color.getBlue();
            HandlerUtils.updateConfigSetting("cs_polylineColor", new String[]{colorStr}, csg);
        }        

        // Thickness is always written, with 1 when the attribute is absent; a value such as "2.5"
        // fails parseInt and aborts the element.
        int lineWidth = 1;
        String lineWidthStr = element.getAttributeValue(WIDTH_ATTR);
        if (lineWidthStr != null) {
            try {
                lineWidth = Integer.parseInt(lineWidthStr);
            } catch (NumberFormatException e) {
                throw new HandlerException("CIDDMAP layer could not parse \"" + WIDTH_ATTR + "\" attribute.");
            }            
        }
        HandlerUtils.updateConfigSetting("cs_polylineThickness", new String[]{lineWidth+""}, csg);

        String minScreenSpan = element.getAttributeValue(MIN_SPAN_ATTR);
        if (minScreenSpan != null) {            
            try {
                // The parse only validates the value and its result is dropped, so the original
                // string is what gets stored; "5" passes, "5km" throws.
                Integer.parseInt(minScreenSpan);
            } catch (NumberFormatException e) {
                throw new HandlerException("CIDDMAP layer could not parse \"" + MIN_SPAN_ATTR + "\" attribute.");
            }
            HandlerUtils.updateConfigSetting("cs_polylineMinKmSpan", new String[]{minScreenSpan}, csg);
        }

        String maxScreenSpan = element.getAttributeValue(MAX_SPAN_ATTR);
        if (maxScreenSpan != null) {
            try {
                Integer.parseInt(maxScreenSpan);
            } catch (NumberFormatException e) {
                throw new HandlerException("CIDDMAP layer could not parse \"" + MAX_SPAN_ATTR + "\" attribute.");
            }
            HandlerUtils.updateConfigSetting("cs_polylineMaxKmSpan", new String[]{maxScreenSpan}, csg);
        }

        // Group, visibility and opacity handling come from LayerHandler; "MAPS_MENU" is the
        // default menu group named in the help text.
        manageGroups(view, element, jam.getBucket(), config, "MAPS_MENU", "none");
        setVisibility(view, element);
        setOpacity(view, element);
    }

    @Override
    public String getXmlForLayers(String type) {
        StringBuilder layerBuilder = new StringBuilder();
        for (CIDDMapDataLayer layer : _layers) {
            // Each layer has its own builder, so a ConfigException partway through discards only
            // that layer's partial text and keeps earlier layers in layerBuilder.
            StringBuilder builder = new StringBuilder();
            try {
                DataLayerView view = _config.getDLContainerView().getDataLayerView(layer);
                builder.append(getCommonXml(type, layer, view));

                // The cast holds for layers built by handleElement, which always set a
                // UrlDataDescImpl as the current description.
                String url = ((UrlDataDescImpl)layer.getCurrentDataDesc()).getUrlString();
                builder.append(LOCATION_ATTR + "=\"" + escapeAttr(url) + "\" ");

                CSGroup csg = view.getCSGroup().getCSGroup("csg_polyline");
                ConfigSetting colorConfig = csg.getConfigSetting("cs_polylineColor");
                if (colorConfig != null) {
                    // The selected value is written unchanged; for colors set by handleElement,
                    // that is the "r,g,b" triplet form.
                    builder.append(COLOR_ATTR + "=\"" + colorConfig.getSelectedValue() + "\" ");
                }

                ConfigSetting thicknessConfig = csg.getConfigSetting("cs_polylineThickness");
                if (thicknessConfig != null) {
                    builder.append(WIDTH_ATTR + "=\"" + thicknessConfig.getSelectedValue() + "\" ");
                }

                // Each span is written only when it is above zero, the unset value.
                ConfigSetting minConfig = csg.getConfigSetting("cs_polylineMinKmSpan");
                if (minConfig != null && Integer.parseInt(minConfig.getSelectedValue()) > 0) {
                    builder.append(MIN_SPAN_ATTR + "=\"" + minConfig.getSelectedValue() + "\" ");
                }

                ConfigSetting maxConfig = csg.getConfigSetting("cs_polylineMaxKmSpan");
                if (maxConfig != null) {
                    // Any value of zero or below is treated as unset and left out of the element.
                    if (Integer.parseInt(maxConfig.getSelectedValue()) > 0) {
                        builder.append(MAX_SPAN_ATTR + "=\"" + maxConfig.getSelectedValue() + "\" ");
                    }
                }

                // Each layer's element text ends with "/>" and a blank line, separating
                // consecutive layers in the output.
                builder.append("/>\n\n");
                
                layerBuilder.append(builder.toString());
            } catch (ConfigException e) {
                // A layer whose settings cannot be read is logged by display name and left out,
                // while the loop goes on to the remaining layers.
                _log.warning("Unable to capture current state of Layer named '" + layer.getDisplayName() + "': " + e);
            }
        }

        return layerBuilder.toString();
    }

    // Only the quote is escaped: configs are read through XMLUtils.replaceQuotedCharsWithEntityReferences, which escapes &, <, > and ' itself.
    private static String escapeAttr(String s) {
        // Null passes through unchanged; otherwise every double quote becomes an entity, e.g. a"b
        // becomes a&quot;b.
        if (s == null) {
            return s;
        }
        return s.replace("\"", "&quot;");
    }
}
