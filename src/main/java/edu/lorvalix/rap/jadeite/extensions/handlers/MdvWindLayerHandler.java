/*
 * Turns an MDV wind layer XML element into a wind data layer with its renderer and view, and later
 * writes the current state of those layers back out as XML attributes. handleElement builds the
 * layer from the field attributes and hands it to an MdvLayerHelper for the shared MDV setup. It
 * then pushes wind-barb options into the renderer's CSGroup and registers the view with menus,
 * visibility and opacity. Each layer is kept with its helper in an insertion-ordered map, which
 * getXmlForLayers walks to read the same CSGroup keys back. The altitude tolerance read by
 * initFromXML is copied into a layer when handleElement runs, so it only reaches layers handled
 * after it was set.
 */
package edu.lorvalix.rap.jadeite.extensions.handlers;

import edu.lorvalix.rap.jade.appcore.JAM;
import edu.lorvalix.rap.jade.extensions.mdv.model.MdvWindDataLayer;
import edu.lorvalix.rap.jade.extensions.mdv.view.AzWindMdvRenderer;
import edu.lorvalix.rap.jade.view.DataLayerView;
import edu.lorvalix.rap.jadeite.appcore.HandlerException;
import edu.lorvalix.rap.jadeite.appcore.HandlerUtils;
import edu.lorvalix.rap.jadeite.appcore.JadeiteConfig;
import edu.lorvalix.rap.util.graphics.ColorParser;
import edu.lorvalix.rap.util.viewConfig.BooleanConfigRestriction;
import edu.lorvalix.rap.util.viewConfig.CSGroup;
import edu.lorvalix.rap.util.viewConfig.ConfigException;
import edu.lorvalix.rap.util.viewConfig.ConfigSetting;

import java.awt.Color;
import java.text.ParseException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.logging.Logger;

import org.jdom.Attribute;
import org.jdom.Element;
import org.jdom.output.XMLOutputter;

/** 
 * This class is a LayerHandler for MDV wind layer elements.
 * It retrieves the required data from the MDV element and creates a
 * MdvWindDataLayer and its respective renderer.
 */
public class MdvWindLayerHandler extends LayerHandler {
	
	/**
	 * Returned verbatim by getHelpText; the attribute list here is prose for users and is not
	 * consulted when parsing.
	 */
	private final static String HELP_TEXT = 
		"   \"MDVWIND\":\n" +
		"     This is the layer \"type\" to use for MDV wind grids that are rendered as an overlay layer\n\n" +
		"     Attributes:\n" +
		"       isUandV     = true if the following fields will contain U and V vectors or false if speed and direction will be used (required)\n" +
		"       field       = the short MDV field name containing either the U wind vector or the wind speed in knots, depending on the value of \"isUandV\" (required)\n" +
		"       extraField  = the short MDV field name containing the V wind vector or the wind direction in degrees, depending on the value of \"isUandV\" (required)\n" +
		"       is2D        = true or false (default); if 2D = true, then altitude changes do not cause a reloading of data\n" +
		"       location    = must be in the form \"mdvp::\". (required)\n" +
		"       renderBarbs = true if wind barbs should be displayed (required)\n" +
		"       request    = the methodology to use for requesting the data (\"closest\", \"latest\", \"firstBefore\",\n" +
		"                    \"firstAfter\", or \"bestForecast\"). (optional)\n" +
		"       margin     = the margin in which to search for data based on the request mode\n" +
		"                    required only if request attribute is set.\n" +
		"       units      = the unit of the wind speed data (optional, default is 'mph')\n" +
		"       spacing    = the grid spacing of the wind barbs (optional, default is 11)\n" +
		"       color      = the color to use for the wind barbs (optional, default is black)\n" +
		"       thickness  = the thickness of the wind barb - pixels (optional, default is 1)\n" +
		"       showLabels = if true, show labels on wind barb (optional, default is false)\n" +
		"\n" +
		"     Default menu group is FEATURES_MENU.\n" +
		"";

	public static final Logger _log = Logger.getLogger( MdvWindLayerHandler.class.getName() );
	
	
	/**
	 * These attribute names are used both when reading the element and when writing state XML, so
	 * the written state uses the same names handleElement reads.
	 */
	private final static String IS_U_AND_V_ATTR = "isUandV";
	private final static String RENDER_BARBS_ATTR = "renderBarbs";
	private final static String UNITS_ATTR = "units";
	private final static String SPACING_ATTR = "spacing";
	private final static String COLOR_ATTR = "color";
	private final static String THICKNESS_ATTR = "thickness";
	private final static String SHOW_LABELS_ATTR = "showLabels";
	
	public final static String ALTITUDE_TOLERANCE_KM_ATTR="altitudeToleranceKm";
		
	/**
	 * Stays null until initFromXML finds the altitudeToleranceKm attribute; a null is passed to
	 * each layer's setAltitudeToleranceKm as is.
	 */
	private Float _altToleranceKm=null;
	
	/**
	 * Keyed by layer instance; LinkedHashMap keeps insertion order, so getXmlForLayers writes
	 * layers in the order they were handled.
	 */
	private Map<MdvWindDataLayer, MdvLayerHelper> _layers = new LinkedHashMap<MdvWindDataLayer, MdvLayerHelper>();
	

    // jadeite handler interface impl:
    @Override
    public String getHelpText() {
        return HELP_TEXT;
    }


    /**
	 * Handle the given &lt;MdvWindLayerElement&gt;
	 * 
	 * @param element
	 * @param jam
	 * @param config
	 * @throws HandlerException
	 */
	@Override
	public void handleElement( Element element, JAM jam, JadeiteConfig config ) throws HandlerException {
		// name is required, while menuName may come back null; both are passed unchanged to the
		// helper.
		String name = HandlerUtils.getRequiredAttributeString(element, "name");
		String menu_name = HandlerUtils.getOptionalAttributeString(element, "menuName");
		MdvLayerHelper helper=new MdvLayerHelper();
		
		MdvWindDataLayer layer;
		// A failure is rethrown with the whole element serialized into the message, so the user
		// can see which layer in the config was bad.
		try {
			layer = createMdvWindDataLayer(element);
		} catch (HandlerException he) {
			throw new HandlerException("Could not create MDV Layer from element: \n\n" + 
					new XMLOutputter().outputString(element) , he);
		}
		
		// This call comes before the lines below because they read the renderer and view back from
		// the helper.
		helper.handleMdvLayerElement(element, jam, config, name, menu_name, layer);
		
		layer.setAltitudeToleranceKm(_altToleranceKm);
		// Altitude tolerance and the altitude-controller flag are set only after the helper has
		// configured the layer.
		layer.setAffectsAltitudeController(false);
		
		// Wind-barb options go into the renderer's CSGroup; a ConfigException from it is wrapped
		// into a HandlerException there.
		updateCSGroupSettings(element, helper.getDataLayerRenderer().getCSGroup());
		
		// FEATURES_MENU is the default menu group, matching the help text.
		manageGroups(helper.getDataLayerView(), element, jam.getBucket(), config, "FEATURES_MENU", "none");
	
		setVisibility(helper.getDataLayerView(), element);
		setOpacity(helper.getDataLayerView(), element);
		
		// The layer is stored only after every step above succeeded, so a layer whose setup threw
		// is never written by getXmlForLayers.
		_layers.put(layer,helper);
	}
	
	private MdvWindDataLayer createMdvWindDataLayer(Element element) throws HandlerException {
		MdvWindDataLayer layer = new MdvWindDataLayer();  
	
		// The true flag makes isUandV required; Boolean.parseBoolean yields true only for "true"
		// in any letter case, and any other text means false.
		String isUandVString = HandlerUtils.getBooleanAttributeString(element, IS_U_AND_V_ATTR,true); 
		boolean isUandV = Boolean.parseBoolean(isUandVString);
		
		String field = HandlerUtils.getRequiredAttributeString(element, "field");
		String extraField = HandlerUtils.getRequiredAttributeString(element, "extraField");
		
		// The same two attributes change meaning with the flag: with isUandV="false", field names
		// the speed field and extraField the direction field.
		if (isUandV) {
			layer.setUCommponentMdvFieldName(field);
			layer.setVComponentMdvFieldName(extraField);
		} else {
			layer.setWindSpeedMdvFieldName(field);
			layer.setWindDirMdvFieldName(extraField);
		}
	
		
		return layer;
	}
	
	private void updateCSGroupSettings(Element element, CSGroup csGroup)
	throws HandlerException {
		try {
			updateCSGroupWindBarbSettings(element, csGroup);
			
		} catch (ConfigException ce) {
			throw new HandlerException("Error parsing element: \n\n"
					+ new XMLOutputter().outputString(element)
					+ "\n\nbecause of " + ce.getMessage() +"\n", ce);
		}
	}

	/**
	 * Each setting is updated and then committed on its own; an optional attribute that is absent
	 * comes back null and leaves the CSGroup's existing value alone.
	 */
	private void updateCSGroupWindBarbSettings(Element element, CSGroup csGroup)
			throws HandlerException, ConfigException {
	
		String renderBarbsString = HandlerUtils.getBooleanAttributeString(element, RENDER_BARBS_ATTR,true); 
		boolean renderBarbs = Boolean.parseBoolean(renderBarbsString);
		// renderBarbs is normalized to the BooleanConfigRestriction constants rather than copied
		// as raw text.
		csGroup.updateSetting("cs_windbarb_Displayed", new String[] { renderBarbs ? BooleanConfigRestriction.TRUE : BooleanConfigRestriction.FALSE });
		csGroup.commit("cs_windbarb_Displayed");
		
		String units = HandlerUtils.getOptionalAttributeString(element, UNITS_ATTR);
		if (units != null) {
			csGroup.updateSetting("cs_windbarb_speedUnits", new String[] { units });
			csGroup.commit("cs_windbarb_speedUnits");
		}
		
		String spacing = HandlerUtils.getIntegerAttributeString(element, SPACING_ATTR, false);
		if (spacing != null ) {
			csGroup.updateSetting("cs_windbarb_Spacing", new String[] { spacing });
			csGroup.commit("cs_windbarb_Spacing");
		}
		
		String color = HandlerUtils.getColorAttributeString(element, COLOR_ATTR, false);
		if (color != null ) {
			try {
				// The parsed color is stored as decimal "r,g,b" with alpha dropped; for example
				// red 255, green 128, blue 0 becomes "255,128,0".
				Color c = ColorParser.parseColor(color);
				String newColor = c.getRed() + "," + c.getGreen() + "," + c.getBlue();
				
				csGroup.updateSetting("cs_wind_color", new String[] {newColor });
				csGroup.commit("cs_wind_color");
			} catch (ParseException e) {
				throw new HandlerException("Element: \n\n" +
						new XMLOutputter().outputString(element) +
						"\n\n has an unparseable color set in " + COLOR_ATTR, e);
			}
		}

		String thickness = HandlerUtils.getIntegerAttributeString(element, THICKNESS_ATTR, false);
		if (thickness != null ) {
			csGroup.updateSetting("cs_windbarb_Thickness", new String[] { thickness });
			csGroup.commit("cs_windbarb_Thickness");
		}
		
		// Unlike renderBarbs, showLabels is passed to the CSGroup as the attribute text without
		// being normalized.
		String showLabels = HandlerUtils.getBooleanAttributeString(element, SHOW_LABELS_ATTR, false);
		if (showLabels != null ) {
			csGroup.updateSetting("cs_windbarbSpeedLabelDisplayed", new String[] { showLabels });
			csGroup.commit("cs_windbarbSpeedLabelDisplayed");
		}
	
	
		// gotta turn off the grid in the CSGroup so we don't get rendered polys and contours going on...
		csGroup.updateSetting("cs_gridRenderingStyle", new String[] { "None" });
		csGroup.updateSetting("cs_showContourLines", new String[] { BooleanConfigRestriction.FALSE });
		// Both settings are updated before either is committed.
		csGroup.commit("cs_gridRenderingStyle");
		csGroup.commit("cs_showContourLines");
	
	}

	@Override
	public void initFromXML(Element element,Map bucket) throws Exception {
		// The superclass runs first; Float.parseFloat throws NumberFormatException on non-numeric
		// text, which escapes this method.
		super.initFromXML(element,bucket);
		// get attribute specific to this layer type
        Attribute altitudeToleranceKmAttr = element.getAttribute(ALTITUDE_TOLERANCE_KM_ATTR);
        if (altitudeToleranceKmAttr!=null){
        	_altToleranceKm=Float.parseFloat(altitudeToleranceKmAttr.getValue());
        }
	}

	/**
     * Return a string containing xml for the currently displayed
     * layers of my type
     */
    @Override
    public String getXmlForLayers(String type) {
        // Each layer is built in its own builder and appended only when the whole block succeeds,
        // so a failure omits that layer entirely instead of leaving a half-written element.
        StringBuilder layerBuilder = new StringBuilder();
        for (MdvWindDataLayer layer : _layers.keySet()) {
        	MdvLayerHelper helper = _layers.get(layer);
            StringBuilder builder = new StringBuilder();
            // The cast expects the helper's renderer to be an AzWindMdvRenderer; a
            // ClassCastException is caught below and only logged.
            AzWindMdvRenderer renderer = (AzWindMdvRenderer) helper.getDataLayerRenderer();
            CSGroup csg = renderer.getCSGroup();
            try {
                // get my common xml attributes
                DataLayerView view = _config.getDLContainerView().getDataLayerView(layer);
                // Common attributes come first and helper state attributes second; the element is
                // closed with "/>" only after all attributes are appended.
                builder.append(getCommonXml(type, layer, view));
                builder.append(helper.getStateAttributes());
                // now get attributes specific to this layer type:
                if (layer.useUAndVComponentInsteadOfSpeedAndDir()) {
                	builder.append(IS_U_AND_V_ATTR + "=\"true\" "); 
                } else {
                	builder.append(IS_U_AND_V_ATTR + "=\"false\" ");
                }
                // cs_windbarb_Displayed is set for every handled layer, so it is read without a
                // null check; any exception here drops the layer through the catch.
                ConfigSetting renderBarbsConfig = csg.getConfigSetting("cs_windbarb_Displayed");
                builder.append(RENDER_BARBS_ATTR + "=\"" + renderBarbsConfig.getSelectedValue() +"\" ");
                
                // =======================
                // Parse out additional CSGroup XML properties
                // =======================
                
                // WIND UNITS
                ConfigSetting unitsConfig = csg.getConfigSetting("cs_windbarb_speedUnits");
                // Settings missing from the CSGroup are left out of the output rather than written
                // empty.
                if (unitsConfig != null) {
	                builder.append(UNITS_ATTR + "=\"" + unitsConfig.getSelectedValue() +"\" ");
                }
                
                // SPACING
                ConfigSetting spacingConfig = csg.getConfigSetting("cs_windbarb_Spacing");
                if (spacingConfig != null) {
	                builder.append(SPACING_ATTR + "=\"" + spacingConfig.getSelectedValue() +"\" ");
                }
                
                // COLOR
                ConfigSetting colorConfig = csg.getConfigSetting("cs_wind_color");
                if (colorConfig != null) {
	                // The color is written in the "r,g,b" form stored by handleElement, not as the
	                // original attribute text.
	                builder.append(COLOR_ATTR + "=\"" + colorConfig.getSelectedValue() +"\" ");
                }
                
                // THICKNESS
                ConfigSetting thicknessConfig = csg.getConfigSetting("cs_windbarb_Thickness");
                if (thicknessConfig != null) {
	                builder.append(THICKNESS_ATTR + "=\"" + thicknessConfig.getSelectedValue() +"\" ");
                }
                
                // SHOW_LABELS
                ConfigSetting labelsConfig = csg.getConfigSetting("cs_windbarbSpeedLabelDisplayed");
                if (labelsConfig != null) {
	                builder.append(SHOW_LABELS_ATTR + "=\"" + labelsConfig.getSelectedValue() +"\" ");
                }
                
                
                // =======================
                // End CSGroup parsing
                // =======================
                
                
                // close the element
                builder.append("/>\n\n");
                
                layerBuilder.append(builder.toString());
            } catch (Exception e) {
                // log a warning, this is not a huge issue...
                _log.warning("Unable to capture current state of Layer named '" + layer.getDisplayName() + "': " + e);
            }
        }
        // Returns an empty string when no layers have been handled.
        return layerBuilder.toString();
    }
}
