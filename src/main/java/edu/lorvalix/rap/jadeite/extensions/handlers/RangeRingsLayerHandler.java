/*
 * Creates a range-rings data layer from a layer element and adds it to the main display container.
 * It then pushes the ring settings into the new view's "csg_range_rings" config group. Private
 * helpers parse each attribute. An absent attribute takes its default, except color, which is
 * required. A value that is present but unparsable raises HandlerException. The steps must run in
 * order: the layer is added before its view is looked up, and the settings are written only once
 * that view exists. With followData set, the layer also listens to every layer and view currently
 * in the config's gridded exclusive group.
 */
package edu.lorvalix.rap.jadeite.extensions.handlers;

import edu.lorvalix.rap.jade.appcore.JAM;
import edu.lorvalix.rap.jade.extensions.rangerings.model.RangeRingsDataLayer;
import edu.lorvalix.rap.jade.extensions.rangerings.model.RangeRingsInfo;
import edu.lorvalix.rap.jade.extensions.rangerings.model.RangeRingsVO;
import edu.lorvalix.rap.jade.model.DataLayer;
import edu.lorvalix.rap.jade.model.dataaccess.DataDescImpl;
import edu.lorvalix.rap.jade.view.DataLayerView;
import edu.lorvalix.rap.jadeite.appcore.HandlerException;
import edu.lorvalix.rap.jadeite.appcore.HandlerUtils;
import edu.lorvalix.rap.jadeite.appcore.JadeiteConfig;
import edu.lorvalix.rap.jadeite.appcore.JadeiteHandler;
import edu.lorvalix.rap.util.graphics.ColorParser;
import edu.lorvalix.rap.util.log.LoggerUtils;
import edu.lorvalix.rap.util.viewConfig.CSGroup;
import edu.lorvalix.rap.xml.TwoPassXMLUtils;

import java.awt.Color;
import java.awt.geom.Point2D;
import java.util.List;
import java.util.logging.Logger;

import org.jdom.Element;

/**
 * Handler for the RANGE_RINGS layer type.
 */
public class RangeRingsLayerHandler extends LayerHandler implements JadeiteHandler {

    private static final String HELP_TEXT = "   \"RANGE_RINGS\":\n" +
        "     This is the layer \"type\" to use for displaying a set of range rings around a point.\n\n" +
        "     Attributes:\n" +
        "       radarLat       = the latitude of the center of the range rings (Defaults to 0.0).\n" +
        "       radarLon       = the longitude of the center of the range rings (Defaults to 0.0).\n" +
        "       color          = the color used to draw the rings (Required). Can be expressed as\n" +
        "                        an RGB (\"127,127,127\"), a Hex (\"#AA33FF\"), or an X11 name (\"black\").\n" +
        "       width          = the width in pixels of the line showing the rings (Defaults to 1)\n" +
        "       followData     = whether to periodically update the data (Defaults to false).\n" +
        "       radiusIncr     = the increment of radial distance (Defaults to 100.0)\n" +
        "       numRings       = the number of rings to display (Defaults to 4)\n" +
        "       displayAzLines = whether to display azimuth lines (Defaults to false)\n" +
        "       startAz        = the angle of the first azimuth line (Defaults to 45)\n" +
        "       numAzLines     = the number of azimuth lines to display (Defaults to 8)\n"; 

    public static final Logger _log = Logger.getLogger(RangeRingsLayerHandler.class.getName());

    ////////////////////
    // attribute names
    private final static String FOLLOW_DATA_ATTR = "followData";
    private final static String RADAR_LAT_ATTR = "radarLat";
    private final static String RADAR_LON_ATTR = "radarLon";
    private final static String COLOR_ATTR = "color";
    private final static String WIDTH_ATTR = "width";
    private final static String RADIUS_INCR_ATTR = "radiusIncr";
    private final static String NUM_RINGS_ATTR = "numRings";
    private final static String DISPLAY_AZ_LINES_ATTR = "displayAzLines";
    private final static String START_AZ_ATTR = "startAz";
    private final static String NUM_AZ_LINES_ATTR = "numAzLines";

    ///////////////////
    // defaults
    private final static boolean FOLLOW_DATA_DEFAULT = false;
    private final static double RADAR_LAT_DEFAULT = 0.0;
    private final static double RADAR_LON_DEFAULT = 0.0;
    private final static int WIDTH_DEFAULT = 1;
    private final static double RADIUS_INCR_DEFAULT = 100.0;
    private final static int NUM_RINGS_DEFAULT = 4;
    private final static boolean DISPLAY_AZ_LINES_DEFAULT = false;
    private final static double START_AZ_DEFAULT = 45.0;
    private final static int NUM_AZ_LINES_DEFAULT = 8;

    

    public String getHelpText() {
        return HELP_TEXT;
    }


    /**
     * Builds the value object, the layer and the view settings in that order; throws
     * HandlerException on a missing color, an unparsable attribute or a failure while creating the
     * layer.
     */
    public void handleElement( Element element, JAM jam, JadeiteConfig config ) throws HandlerException {

        // Every attribute is parsed before any object is built, so a bad value stops the call
        // before a layer is added.
        boolean follow_data = getBooleanAttribute( element, FOLLOW_DATA_ATTR, FOLLOW_DATA_DEFAULT );
        double radar_lat = getDoubleAttribute( element, RADAR_LAT_ATTR, RADAR_LAT_DEFAULT );
        double radar_lon = getDoubleAttribute( element, RADAR_LON_ATTR, RADAR_LON_DEFAULT );
        Color color = getColorAttribute( element );
        int line_width = getIntAttribute( element, WIDTH_ATTR, WIDTH_DEFAULT );
        double radius_incr = getDoubleAttribute( element, RADIUS_INCR_ATTR, RADIUS_INCR_DEFAULT );
        int num_rings = getIntAttribute( element, NUM_RINGS_ATTR, NUM_RINGS_DEFAULT );
        boolean display_az_lines = getBooleanAttribute( element, DISPLAY_AZ_LINES_ATTR, 
                                                        DISPLAY_AZ_LINES_DEFAULT );
        double start_az = getDoubleAttribute( element, START_AZ_ATTR, START_AZ_DEFAULT );
        int num_az_lines = getIntAttribute( element, NUM_AZ_LINES_ATTR, NUM_AZ_LINES_DEFAULT );

        // The parsed name is used as the descriptor name, the display name and the base of the
        // layer id.
        String name = parseName( element );


        // set up the info and descriptor objects
        Point2D.Double origin = new Point2D.Double( radar_lon, radar_lat );
        RangeRingsInfo info = new RangeRingsInfo( origin );
        DataDescImpl desc = new DataDescImpl( name );
        RangeRingsVO vo = new RangeRingsVO( desc, info );

        // create the layer object
        RangeRingsDataLayer layer;
        try {
            layer = new RangeRingsDataLayer();

            // setIgnoreLoad always gets the inverse of followData: following data means loads are
            // not ignored.
            if ( follow_data ) {
                layer.setIgnoreLoad( false );
            } else {
                layer.setIgnoreLoad( true );
            }

            // assign unique jade id to layer
            layer.setId( TwoPassXMLUtils.generateUniqueId( name + " " + "DataLayer", "", jam.getBucket() ) );
            layer.setDisplayName( name );

            // set layer's value object
            layer.setValueObject( vo );
        }
        catch ( Exception e ) {
            // The stack trace is logged here because the HandlerException below keeps only the
            // message.
            LoggerUtils.logStackTrace( _log, e );
            throw new HandlerException( "Could not create RangeRings layer from element " + element +
                                        " due to " + e.getMessage() );
        }

        // finish all this by adding layer to main view
        config.getDLContainerView().getDLContainer().addDataLayer( layer );

        // now find the view we just created from that layer
        DataLayerView view = config.getDLContainerView().getDataLayerView( layer );

        // now get the ConfigSettings for this view
        CSGroup csg = view.getCSGroup().getCSGroup( "csg_range_rings" );

        // update some of the ConfigSettings with the settings found in display element
        {
            // Stored as decimal "R,G,B" without alpha; a color with red 170, green 51 and blue 255
            // becomes "170,51,255".
            String color_str = "" + color.getRed() + "," + color.getGreen() + "," + color.getBlue();
            HandlerUtils.updateConfigSetting( "cs_rangeRingsColor", new String [] { color_str }, csg );
        }
        // Numbers become text by concatenation: a width of 1 gives "1", a radius increment of
        // 100.0 gives "100.0".
        HandlerUtils.updateConfigSetting( "cs_rangeRingsLineWidth", new String [] { "" + line_width }, csg );
        HandlerUtils.updateConfigSetting( "cs_rangeRingsNumRings", new String [] { "" + num_rings }, csg );
        HandlerUtils.updateConfigSetting( "cs_rangeRingsRadiusIncr", new String [] { "" + radius_incr }, csg );
        // The azimuth flag is always written, as the literal "true" or "false".
        if ( display_az_lines ) {
            HandlerUtils.updateConfigSetting( "cs_rangeRingsDisplayAzLines", new String [] { "true" }, csg );
        } else {
            HandlerUtils.updateConfigSetting( "cs_rangeRingsDisplayAzLines", new String [] { "false" }, csg );
        }
        HandlerUtils.updateConfigSetting( "cs_rangeRingsStartAz", new String [] { "" + start_az }, csg );
        HandlerUtils.updateConfigSetting( "cs_rangeRingsNumAzLines", new String [] { "" + num_az_lines }, csg );

        manageGroups( view, element, jam.getBucket(), config, "MAPS_MENU", "none" );
        
        setVisibility( view, element );

        // if we should tie this to the gridded layers list, then
        // add the gridded layers stuff
        if ( follow_data ) {

            // set up the listeners for gridded layers (for data changes)
            List<DataLayer> excl_layers = config.getGriddedExclusiveGroup().getDataLayers();
            for ( DataLayer gridded_layer : excl_layers ) {
                gridded_layer.addDataLayerListener( layer );
            }

            // now setup listeners for the view for reconstruction
            List<DataLayerView> excl_views = config.getGriddedExclusiveGroup().getDataLayerViews();
            for ( DataLayerView gridded_view : excl_views ) {
                gridded_view.addDataLayerViewListener( layer );
            }
        }
    }

    //------------------------------------------------------------

    /**
     * Parse the color attribute from the element.
     *
     * @param element
     * @return the parsed color
     * @throws HandlerException if no color is found or the parse fails
     */
    private Color getColorAttribute( Element element ) throws HandlerException {

        // Fails in three ways, each as HandlerException: the attribute is absent, the parser
        // throws, or the parser returns null.
        String color_name = element.getAttributeValue( COLOR_ATTR );
        if ( color_name == null ) {
            throw new HandlerException( COLOR_ATTR + " attribute required for element: " + element.toString() );
        }

        Color color;

        try {
            color = ColorParser.parseColor( color_name );
        }
        catch ( Exception e ) {
            throw new HandlerException( "Could not create the color for the RANGE_RINGS layer because: " + e.getMessage() );
        }

        // Covers a parser that returns null instead of throwing.
        if ( color == null ) {
            throw new HandlerException( "Could not create the color for the RANGE_RINGS layer, problem unknown." );
        }

        return color;
    }

    /**
     * Parse the attribute from the element.
     *
     * @param element
     * @return the parsed attribute, or the default
     * @throws HandlerException if the parse fails
     */
    private int getIntAttribute( Element element, String attr, int default_value ) throws HandlerException {

        // Integer.parseInt does not trim or accept decimals, so "4 " and "4.0" both fail; "+4"
        // gives 4.
        String attr_str = element.getAttributeValue( attr );
        if ( attr_str == null ) {
            return default_value;
        }

        try {
            int attr_value = Integer.parseInt(attr_str);
            return attr_value;
        }
        catch ( NumberFormatException e ) {
            throw new HandlerException( "RANGE_RINGS layer could not parse \"" + attr + "\" attribute." );
        }
    }

    /**
     * Parse the attribute from the element.
     *
     * @param element
     * @return the parsed attribute
     * @throws HandlerException if no attribute is found or the parse fails
     */
    private double getDoubleAttribute( Element element, String attr ) throws HandlerException {

        // Unlike the three-argument overload, an absent attribute here is an error, not a default.
        String attr_str = element.getAttributeValue( attr );
        if ( attr_str == null ) {
            throw new HandlerException( attr + " attribute required for element: " + element.toString() );
        }

        try {
            double attr_value = Double.parseDouble(attr_str);
            return attr_value;
        }
        catch ( NumberFormatException e ) {
            throw new HandlerException( "RANGE_RINGS layer could not parse \"" + attr + "\" attribute." );
        }
    }

    /**
     * Parse the attribute from the element.
     *
     * @param element
     * @return the parsed attribute, or the default
     * @throws HandlerException if the parse fails
     */
    private double getDoubleAttribute( Element element, String attr, double default_value ) throws HandlerException {

        // Double.parseDouble trims whitespace and accepts exponents, so " 1e2" gives 100.0.
        String attr_str = element.getAttributeValue( attr );
        if ( attr_str == null ) {
            return default_value;
        }

        try {
            double attr_value = Double.parseDouble(attr_str);
            return attr_value;
        }
        catch ( NumberFormatException e ) {
            throw new HandlerException( "RANGE_RINGS layer could not parse \"" + attr + "\" attribute." );
        }
    }

    /**
     * Parse the boolean attribute from the element.
     *
     * @param element
     * @return the parsed attribute, or the default
     * @throws HandlerException if the parse fails
     */
    private boolean getBooleanAttribute( Element element, String attr, boolean default_value ) 
        throws HandlerException {

        String attr_str = element.getAttributeValue( attr );
        if ( attr_str == null ) {
            return default_value;
        }

        try {
            // Boolean.parseBoolean on its own would turn "yes" into false without an error. The
            // explicit check rejects anything but true or false, in any case. Throwing
            // NumberFormatException sends that case to the same catch and message as the numeric
            // helpers.
            if ( !attr_str.equalsIgnoreCase( "true" ) && !attr_str.equalsIgnoreCase( "false" ) ) {
                throw new NumberFormatException( attr_str );
            }
            boolean attr_value = Boolean.parseBoolean(attr_str);
            return attr_value;
        }
        catch ( NumberFormatException e ) {
            throw new HandlerException( "RANGE_RINGS layer could not parse \"" + attr + "\" attribute." );
        }
    }

}
