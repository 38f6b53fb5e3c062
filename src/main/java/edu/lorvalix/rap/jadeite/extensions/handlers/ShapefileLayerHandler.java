/*
 * Turns one layer element into a two-dimensional map layer that draws shapefile content as
 * coloured line segments. The location is resolved to a URL, and the file prefix is paired with
 * that URL as the layer's only data description. The colorscale reference must resolve before
 * anything else happens. The method then builds a finder, a retriever and the data layer, each
 * with an id made unique against the application's bucket. The layer is added to the
 * configuration's container, and only then is its view fetched to set up the renderer colour,
 * groups and visibility.
 */
package edu.lorvalix.rap.jadeite.extensions.handlers;

import edu.lorvalix.rap.jade.appcore.JAM;
import edu.lorvalix.rap.jade.extensions.shapefile.model.ShapefileDataDesc;
import edu.lorvalix.rap.jade.extensions.shapefile.model.ShapefileDataDescFinder;
import edu.lorvalix.rap.jade.extensions.shapefile.model.ShapefileDataLayer;
import edu.lorvalix.rap.jade.extensions.shapefile.model.ShapefileRetriever;
import edu.lorvalix.rap.jade.extensions.shapefile.view.ShapefileLineSegmentRenderer;
import edu.lorvalix.rap.jade.view.DataLayerView;
import edu.lorvalix.rap.jade.view.legend.ColorScale;
import edu.lorvalix.rap.jade.view.renderer.DataLayerRenderer;
import edu.lorvalix.rap.jadeite.appcore.HandlerException;
import edu.lorvalix.rap.jadeite.appcore.HandlerUtils;
import edu.lorvalix.rap.jadeite.appcore.JadeiteConfig;
import edu.lorvalix.rap.jadeite.appcore.JadeiteHandler;
import edu.lorvalix.rap.util.misc.URLUtils;
import edu.lorvalix.rap.xml.TwoPassXMLUtils;

import java.awt.Color;
import java.io.FileNotFoundException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

import org.jdom.Attribute;
import org.jdom.DataConversionException;
import org.jdom.Element;
import org.jdom.output.XMLOutputter;

/**
 * Builds one shapefile layer per handleElement call and keeps that layer's view in _view for the
 * steps that follow in the same call.
 */
public class ShapefileLayerHandler extends LayerHandler
        implements JadeiteHandler {

    private static final String HELP_TEXT = "   \"SHAPEFILE\":\n     This is the layer \"type\" to use for displaying the content in an ESRI Shapefile.\n\n     Attributes:\n       location   = the directory where the Shapefile subfiles are located, as an absolute\n                    path or a Java location, such as \"file:\", \"http:\", or \"ftp:\".\n       filePrefix = the shapefiles' prefix (the name of the file up to, but not including\n                    the '.shp', '.dbf', and '.xml' suffixes.\n       colorscale = the colorscale to use. May be the name of a colorscale defined in this file\n                    or a reference to a remote CIDD (*.colors) or JADE (*.xml) colorscale.\n                    (required for all rendering schemes except 'none')\n";

    /**
     * Returns the usage text for the SHAPEFILE layer type, listing the location, filePrefix and
     * colorscale attributes.
     */
    public String getHelpText() {
        return "   \"SHAPEFILE\":\n     This is the layer \"type\" to use for displaying the content in an ESRI Shapefile.\n\n     Attributes:\n       location   = the directory where the Shapefile subfiles are located, as an absolute\n                    path or a Java location, such as \"file:\", \"http:\", or \"ftp:\".\n       filePrefix = the shapefiles' prefix (the name of the file up to, but not including\n                    the '.shp', '.dbf', and '.xml' suffixes.\n       colorscale = the colorscale to use. May be the name of a colorscale defined in this file\n                    or a reference to a remote CIDD (*.colors) or JADE (*.xml) colorscale.\n                    (required for all rendering schemes except 'none')\n";
    }

    /**
     * View of the layer built by the latest handleElement call; each call overwrites it.
     */
    protected DataLayerView _view;
    public static final Logger _log = Logger.getLogger(
            ShapefileLayerHandler.class.getName());

    // element attribute names
    public static final String LOCATION_ATTR = "location";
    /**
     * Required attribute naming the shared leading part of the shapefile's subfiles.
     */
    public static final String FILE_PREFIX_ATTR = "filePrefix";
    private static final String COLORSCALE_ATTR = "colorscale";
    /**
     * Colour components are optional, and the colour is used only when red, green and blue are all
     * present.
     */
    private static final String RED_ATTR = "red";
    private static final String GREEN_ATTR = "green";
    private static final String BLUE_ATTR = "blue";

    /**
     * Every failing check throws HandlerException before addDataLayer runs, so a rejected element
     * adds no layer to the container.
     */
    public void handleElement(Element element, JAM appJAM,
            JadeiteConfig appConfig) throws HandlerException {
        // The parsed name is used three ways: as the view's display name, as the layer's display
        // name and as the prefix of each generated id.
        String name = this.parseName(element);
        String location = element.getAttributeValue(this.LOCATION_ATTR);
        // The three required attributes are checked in this order, so only the first missing one
        // is reported.
        if (location == null) {
            throw new HandlerException("location attribute required for element: " + element.toString());
        }
        String filePrefix = element.getAttributeValue(this.FILE_PREFIX_ATTR);
        if (filePrefix == null) {
            throw new HandlerException("filePrefix attribute required for element: " + element.toString());
        }
        String colorscaleID = element.getAttributeValue(this.COLORSCALE_ATTR);
        if (colorscaleID == null) {
            // Unlike the two checks above, this message shows the element as serialized XML rather
            // than through toString.
            throw new HandlerException("colorscale attribute required for element: \n\n" + (new XMLOutputter()).outputString(element));
        }
        // Each getAttribute returns null when the attribute is absent, and those nulls drive the
        // all-three test further down.
        Attribute redAttr = element.getAttribute(this.RED_ATTR);
        Attribute greenAttr = element.getAttribute(this.GREEN_ATTR);
        Attribute blueAttr = element.getAttribute(this.BLUE_ATTR);

        /*
         * Create the layer and add all of its components.
         */

        /*
         * Construct and set up the shapefile finder's DataDescs list.
         */
        ShapefileDataDescFinder shapeFinder = new ShapefileDataDescFinder();
        // Ids are formed from the layer name plus a role word ("DataDescFinder", "Retriever",
        // "DataLayer") and generated against the application's bucket.
        shapeFinder.setId(TwoPassXMLUtils.generateUniqueId(
                name + " DataDescFinder ", "", appJAM.getBucket()));
        URL locationURL = null;
        try {
            // Both failure kinds from URLUtils.getURL become a HandlerException that quotes the
            // raw location text.
            locationURL = URLUtils.getURL(location);
        } catch (MalformedURLException me) {
            throw new HandlerException("Malformed URL for shapefile: " + location);
        } catch (FileNotFoundException fe) {
            throw new HandlerException("File not found for shapefile: " + location);
        }

        _log.finest("Shapefile handler using data files starting with: " + locationURL.toString() + "/" + filePrefix);

        // The data description receives the URL's string form, not the original location text.
        ShapefileDataDesc datadesc = new ShapefileDataDesc(filePrefix,
                locationURL.toString());
        // The list holds only this one description, which is also made current, so the layer reads
        // a single fixed shapefile set.
        List availDDescs = new ArrayList();
        availDDescs.add(datadesc);
        shapeFinder.setAvailDataDescs(availDDescs);
        shapeFinder.setCurrentDataDesc(datadesc);
        /*
         * Construct the retriever.
         */
        ShapefileRetriever shapeRetriever = new ShapefileRetriever();
        shapeRetriever.setId(TwoPassXMLUtils.generateUniqueId(
                name + " Retriever ", "", appJAM.getBucket()));
        /*
         * Construct the data layer and insert it into the configuration
         * and view. Only line segment rendering is set up here.
         */
        ShapefileDataLayer shapeDataLayer = new ShapefileDataLayer();
        shapeDataLayer.setId(TwoPassXMLUtils.generateUniqueId(
                name + " DataLayer ", "", appJAM.getBucket()));
        shapeDataLayer.setDisplayName(name);
        shapeDataLayer.setIs2D(true);
        // Any exception from wiring the finder or retriever into the layer is rethrown with the
        // serialized element and the cause's message.
        try {
            shapeDataLayer.setDataDescFinder(shapeFinder);
            shapeDataLayer.setRetriever(shapeRetriever);
        } catch (Exception e) {
            throw new HandlerException("Could not create Shapefile " +
                    "Layer from element: " + (new XMLOutputter()).outputString(element) +
                    " due to " + e.getMessage());
        }
        /*
         * Set up the colorscale, Jadeite configuration and view.
         */
        ColorScale colorscale = null;
        // A lookup failure keeps its own message, wrapped with the element XML and the attribute
        // name.
        try {
            colorscale = HandlerUtils.getColorScale(colorscaleID, appConfig);
        } catch (HandlerException he) {
            throw new HandlerException("Could not create Layer from Jadeite " +
                    "element: " + (new XMLOutputter()).outputString(element) +
                    " due to error in " + this.COLORSCALE_ATTR + " definition (" +
                    he.getMessage() + ")");
        }

        // A lookup that returns null without throwing is rejected in the same way.
        if (colorscale == null) {
            throw new HandlerException("Could not create Layer from Jadeite " +
                    "element: " + (new XMLOutputter()).outputString(element) +
                    " due to error in " + this.COLORSCALE_ATTR + " definition.");
        }

        // Set our line color, if requested.
        Color color = new Color(0, 0, 0);
        // The default black is overridden only when red, green and blue are all present. Any
        // missing one leaves black. Non-integer values raise HandlerException. java.awt.Color
        // rejects components outside 0 to 255 with IllegalArgumentException, which is also
        // raised as HandlerException.
        if (redAttr != null && greenAttr != null && blueAttr != null) {
            // For example, red="255" green="128" blue="0" gives orange, while red="300" or red="x"
            // ends in HandlerException.
            try {
                color = new Color(redAttr.getIntValue(), greenAttr.getIntValue(),
                        blueAttr.getIntValue());
            } catch (DataConversionException | IllegalArgumentException e) {
                throw new HandlerException("Could not create layer from " +
                        "Jadeite element: " +
                        (new XMLOutputter()).outputString(element) +
                        " due to error in " + this.RED_ATTR + ", " +
                        this.GREEN_ATTR + ", " + this.BLUE_ATTR + " attributes " +
                        "(must be integers from 0 to 255).");
            }
        }

        // The layer must be added before getDataLayerView is called, because the view is looked up
        // from the container view for this layer.
        appConfig.getDLContainerView().getDLContainer().addDataLayer(shapeDataLayer);
        _view = appConfig.getDLContainerView().getDataLayerView(shapeDataLayer);
        _view.setDisplayName(name);
        DataLayerRenderer defaultRenderer = _view.getDataLayerRenderer();
        // If the view's default renderer already draws line segments, only its colour changes;
        // otherwise a new line-segment renderer with that colour replaces it.
        if (defaultRenderer instanceof ShapefileLineSegmentRenderer) {
            // Use the DataLayerRenderer that was defaulted.
            ((ShapefileLineSegmentRenderer) defaultRenderer).setColor(color);
        } else {
            // Insert custom renderer.
            ShapefileLineSegmentRenderer customRenderer = new ShapefileLineSegmentRenderer();
            customRenderer.setColor(color);
            _view.setDataLayerRenderer(customRenderer);
        }
        // Group and visibility handling run last, on the view whose renderer was just set up, and
        // take their settings from the same element.
        this.manageGroups(_view, element, appJAM.getBucket(), appConfig,
                "MAPS_MENU", "none");
        this.setVisibility(_view, element);
    }
}
