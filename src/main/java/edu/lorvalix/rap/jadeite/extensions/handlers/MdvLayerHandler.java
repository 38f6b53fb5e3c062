/*
 * Builds MDV grid layers from Jadeite XML elements and writes their live state back out as XML.
 * initFromXML reads handler-wide settings: an auto colorscale prototype, an altitude tolerance,
 * and whether filled grids may sit outside the exclusive group. handleElement later applies those
 * settings to each layer. handleElement builds a layer through an MdvLayerHelper, resolves its
 * colorscale, turns the render attribute into CSGroup settings, registers groups and records the
 * layer with its helper in _layers. getXmlForLayers walks _layers in insertion order and inverts
 * that mapping, reading the committed CSGroup settings to rebuild the render and contour
 * attributes.
 */
package edu.lorvalix.rap.jadeite.extensions.handlers;

import edu.lorvalix.rap.jade.appcore.JAM;
import edu.lorvalix.rap.jade.appcore.JadeCopySettings;
import edu.lorvalix.rap.jade.appcore.JadeXMLUtils;
import edu.lorvalix.rap.jade.extensions.mdv.model.MdvDataLayer;
import edu.lorvalix.rap.jade.view.DataLayerView;
import edu.lorvalix.rap.jade.view.legend.ColorScale;
import edu.lorvalix.rap.jade.view.legend.ColorScaleAutoscaler;
import edu.lorvalix.rap.jadeite.appcore.HandlerException;
import edu.lorvalix.rap.jadeite.appcore.HandlerUtils;
import edu.lorvalix.rap.jadeite.appcore.JadeiteConfig;
import edu.lorvalix.rap.jadeite.appcore.JadeiteHandler;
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

public class MdvLayerHandler extends LayerHandler implements JadeiteHandler {

  /**
   * Returned by getHelpText; it documents the element attributes that handleElement and the
   * CSGroup update methods below read.
   */
  private static final String HELP_TEXT = 
	  "   \"MDV\":\n" + 
	  "     This is the layer \"type\" to use for any MDV grids that don't fall under a more specific category below.\n" + 
	  "\n" + 
	  "     Attributes:\n" + 
	  "       field      = the MDV field name to retrieve (required)\n" + 
	  "       is2D       = true or false (default); if 2D = true, then altitude changes do not cause a reloading of data\n" + 
	  "       render     = rendering scheme which may be: grid, fillcontours, linecontours, or none (required)\n" + 
	  "       colorscale = the colorscale to use. May be the name of a colorscale defined in this file\n" + 
	  "                    or a reference to a remote CIDD (*.colors) or JADE (*.xml) colorscale.\n" + 
	  "                    (required for all rendering schemes except 'none')\n" + 
	  "       location   = must be in the form \"mdvp::\". Mdv files are NOT supported yet. (required)\n" + 
	  "       request    = the methodology to use for requesting the data (\"closest\", \"latest\", \"firstBefore\",\n" + 
	  "                    \"firstAfter\", or \"bestForecast\"). (optional)\n" + 
	  "       margin     = the margin in which to search for data based on the request mode\n" + 
	  "                    required only if request attribute is set.\n" + 
	  "       timeSearch = the time selection strategy (\"validOnly\", \"genOnly\", or \"latestGenForValid\") (optional)\n" + 
	  "\n" + 
	  "     Additional attributes for line contour rendering:\n" + 
	  "       contourMinValue             = (optional, default is 0)\n" + 
	  "       contourMaxValue             = (optional, default is 10)\n" + 
	  "       contourDelta                = (optional, default is 1)\n" + 
	  "       contourLabels               = true to show contour line labels (optional, default is true)\n" + 
	  "       contourThickness            = thickness of contour lines - pixels (optional, default is 1)\n" + 
	  "       contourLabelDensity         = density of labels (optional, default is 15)\n" + 
	  "       useColorScaleForContourBins = Use a colorscale for rendering contours instead of the min/max/delta. (optional,\n" + 
	  "                                     default is false)\n" + 
	  "       contourColor                = color to use for contour lines and labels (required if not using a colorscale for rendering)\n" + 
	  "\n" + 
	  "     Additional attributes for filled contour rendering:\n" + 
	  "       contourCellThreshold        = Threshold (nx*ny) above which coutours are rendered as gridpoints (optional)\n" + 
	  "\n" + 
	  "     Notes:\n" + 
	  "      - Default menu group is GRIDS_MENU, default visibility group is GRIDS_EXCLUSIVE\n" + 
	  "      - colors are defined using X11-defined color name, RGB triplet (0..255 for each value),\n" + 
	  "        or hex group (\"wheat1\", \"153,153,153\", \"#ffffcc\")\n";
					
  public static final Logger _log = Logger.getLogger( MdvLayerHandler.class.getName() );

  /**
   * Handler-level attribute naming a colorscale object in the bucket. initFromXML resolves it into
   * _autoColorscalePrototype, which any layer whose colorscale is "AUTO_SCALE" needs.
   */
  public static final String AUTO_COLORSCALE_ID_ATTR = "autoColorscaleId";

  /**
   * Handler-level attribute, parsed as a float into _altToleranceKm and pushed onto every
   * MdvDataLayer that handleElement builds afterwards.
   */
  public static final String ALTITUDE_TOLERANCE_KM_ATTR = "altitudeToleranceKm";

  /**
   * Handler-level boolean attribute. When false, handleElement rejects layers rendering filled
   * data that are not in the gridded exclusive group.
   */
  public static final String ALLOW_NON_EXCLUSIVE_FILLED_GRIDS_ATTR = "allowNonExclusiveFilledGrids";


  
  // layer definition "render" attribute
  private static final String RENDER_ATTR = "render";
  /**
   * Holds a colorscale id or the literal "AUTO_SCALE". It is required for every render mode except
   * "none".
   */
  private static final String COLORSCALE_ATTR = "colorscale";
  
  // RENDER attribute values
  private static final String RENDER_GRID = "grid";
  private static final String RENDER_FILL_CONTOURS = "fillcontours";
  private static final String RENDER_LINE_CONTOURS = "linecontours";
  private static final String RENDER_NONE = "none";
  
  // contour attributes and defaults
  private static final String CONTOUR_MIN_VALUE_ATTR = "contourMinValue";
  private static final String CONTOUR_MAX_VALUE_ATTR = "contourMaxValue";
  private static final String CONTOUR_DELTA_ATTR = "contourDelta";
  private static final String CONTOUR_SHOW_LABELS_ATTR = "contourLabels";
  private static final String CONTOUR_COLOR_ATTR = "contourColor";
  private static final String CONTOUR_THICKNESS_ATTR = "contourThickness";
  private static final String CONTOUR_LABEL_DENSITY_ATTR = "contourLabelDensity";
  private static final String CONTOUR_USE_COLORSCALE_FOR_CONTOUR_BINS_ATTR = "useColorScaleForContourBins";
  /**
   * Font size and boldness are written into the CSGroup only when the element sets contourLabels.
   */
  private static final String DEFAULT_CONTOUR_FONT_SIZE = "12"; // todo: revisit this.
  private static final String DEFAULT_CONTOUR_FONT_BOLD = "true"; // todo: revisit this.
  /**
   * Integer attribute copied into cs_gridContourCellThreshold, read only for the fillcontours
   * mode.
   */
  private static final String CONTOUR_CELL_THRESHOLD_ATTR = "contourCellThreshold";
  
  // For now, text outlines will be grey.
  // TODO: Figure out a better way to handle text Colors.
  private static final String DEFAULT_CONTOUR_FONT_COLOR = "127,127,127"; 
  
  /**
   * Copied once per AUTO_SCALE layer. It stays null unless initFromXML saw autoColorscaleId, and
   * in that case any AUTO_SCALE element fails.
   */
  private ColorScale _autoColorscalePrototype = null;
  /**
   * Null until initFromXML parses altitudeToleranceKm.
   */
  private Float _altToleranceKm = null;
  /**
   * Defaults to true, so the exclusive-group check in handleElement stays off unless the handler
   * XML sets it false.
   */
  private boolean _allowNonExclusiveFilledGrids = true;

  
  // map of MdvDataLayer to associated layer following creation and used to drive XML regeneration
  private Map<MdvDataLayer, MdvLayerHelper> _layers = new LinkedHashMap<MdvDataLayer, MdvLayerHelper>(); 
  


  @Override
  public String getHelpText() {
	  return HELP_TEXT;
  }


  
	/**
	 * The render and name attributes are read first, so a missing required attribute fails before
	 * any layer is built. The colorscale id is stored on the view before updateCSGroupSettings
	 * runs, because line contours with colorscale bins copy that id into
	 * cs_contourLineColorScaleId. The layer is recorded only after every check passes.
	 */
	@Override
	public void handleElement( Element element, JAM jam, JadeiteConfig config)
			throws HandlerException {
		String render = HandlerUtils.getRequiredAttributeString(element,
				RENDER_ATTR);
		String name = HandlerUtils.getRequiredAttributeString(element, "name");
		String menu_name = HandlerUtils.getOptionalAttributeString(element,
				"menuName");

		// A new layer is built for each element, and it becomes that element's key in _layers.
		MdvDataLayer layer = new MdvDataLayer();

		// The tolerance is applied here only when initFromXML parsed one.
		if (_altToleranceKm != null)
			layer.setAltitudeToleranceKm(_altToleranceKm);

		// Create an MdvLayerHelper to use to construct all the Layer, View, and
		// Renderer that we need
		MdvLayerHelper helper = new MdvLayerHelper();
		// The helper builds the data layer view and renderer from the element. Everything below
		// reads them through getDataLayerView and getDataLayerRenderer, so this call must come
		// before any colorscale or CSGroup work.
		helper.handleMdvLayerElement(element, jam, config, name, menu_name,
				layer);

		// Apply the alt tolerance again once the helper has set up the layer.
		layer.setAltitudeToleranceKm(_altToleranceKm);

		// With render "none" no colorscale attribute is read or required, and the view's current
		// colorscale id is left unchanged.
		if (!render.equalsIgnoreCase(RENDER_NONE)) {
			String colorscaleID = HandlerUtils.getRequiredAttributeString(
					element, COLORSCALE_ATTR);

			ColorScale colorscale = null;
			try {
				// The exact literal "AUTO_SCALE" selects a per-layer copy of the prototype driven
				// by an autoscaler. Any other value is looked up by id through the config.
				if (colorscaleID.equals("AUTO_SCALE")) {
					// handle auto scale colorscale

					if (_autoColorscalePrototype == null) {
						// The outer catch below catches this exception and wraps it again, so its
						// message ends up in parentheses inside the colorscale-definition error.
						throw new HandlerException(
								"AUTO_SCALE ColorScale was specified in element: \n\n"
										+ new XMLOutputter()
												.outputString(element)
										+ "\n\n"
										+

										"In order to use the auto colorscale, the "
										+ AUTO_COLORSCALE_ID_ATTR
										+ " attribute is required "
										+ " for handlers of this type in the JAM XML file.");
					}

					// copy the prototype to ensure that each MDV object has an
					// independent auto-scaler
					try {

						// Any exception from the copy becomes a HandlerException, which the outer
						// catch then wraps a second time.
						colorscale = (ColorScale) _autoColorscalePrototype
								.copy(new JadeCopySettings());
					} catch (Exception ex) {
						throw new HandlerException(
								"Could not create Layer from Jadeite element: \n\n"
										+ new XMLOutputter()
												.outputString(element)
										+ "\n\n"
										+ "due to error when copying the auto colorscale prototype. "
										+ ex);
					}

					// add a ColorScaleAutoscaler for the new colorscale
					ColorScaleAutoscaler autoscaler = new ColorScaleAutoscaler();
					// The autoscaler is registered as a listener on this layer only, which ties
					// the copied colorscale to this one layer's data events.
					autoscaler.setColorScale(colorscale);
					layer.addDataLayerListener(autoscaler);

				} else {
					// A null result is not thrown here; the null check after the try rejects it
					// with its own message.
					colorscale = HandlerUtils.getColorScale(colorscaleID,
							config);
				}
			} catch (HandlerException he) {
				// Wraps every HandlerException from the try block, keeping the inner message in
				// parentheses, so the user sees the element XML and the cause together.
				throw new HandlerException(
						"Could not create Layer from Jadeite element: \n\n"
								+ new XMLOutputter().outputString(element)
								+ "\n\n" +

								"due to error in " + COLORSCALE_ATTR
								+ " definition (" + he.getMessage() + ")");
			}

			if (colorscale == null) {
				throw new HandlerException(
						"Could not create Layer from Jadeite element: \n\n"
								+ new XMLOutputter().outputString(element)
								+ "\n\n" +

								"due to error in " + COLORSCALE_ATTR
								+ " definition.");
			}

			// Only the id is stored on the view. The line-contour path reads it back through
			// getCurrentColorScaleId; for AUTO_SCALE it is the copy's id.
			helper.getDataLayerView().setCurrentColorScaleId(
					colorscale.getId());
		}

		// update the CSGroup to match the rendering mode
		updateCSGroupSettings(element, helper.getDataLayerRenderer()
				.getCSGroup(), helper.getDataLayerView());

		// Add this layer to group managers as appropriate
		manageGroups(helper.getDataLayerView(), element, jam.getBucket(),
				config, "GRIDS_MENU", "GRIDS_EXCLUSIVE");

		// If we aren't allowing filled grids outside of the exclusive group,
		// bail out.
		if (!_allowNonExclusiveFilledGrids
				&& helper.getDataLayerView().getDataLayerRenderer()
						.isRenderingFilledData()
				&& !config.getGriddedExclusiveGroup().contains(
						helper.getDataLayerView())) {

			// Reached only when allowNonExclusiveFilledGrids was set false, the renderer draws
			// filled data, and the view is not in the gridded exclusive group. This check runs
			// after manageGroups, which does the group registration.
			throw new HandlerException("Element: \n\n"
					+ new XMLOutputter().outputString(element) + "\n\n"
					+

					"must be part of the '" + "GRIDS_EXCLUSIVE"
					+ "' visibility group," + " because rendering mode has "
					+ "been set to '" + render + "'.");
		}

		// Visibility and opacity are taken from the element after group registration, using the
		// inherited helpers.
		setVisibility(helper.getDataLayerView(), element);
		setOpacity(helper.getDataLayerView(), element);

		// Recording the layer last means an element that threw never shows up in getXmlForLayers.
		// The LinkedHashMap keeps the output in load order.
		_layers.put(layer, helper);
	}

	// update the CSGroup to match the rendering mode
	private void updateCSGroupSettings(Element element, CSGroup csGroup,
			DataLayerView view) throws HandlerException {
		
		// The render attribute is read again from the element rather than passed in. Matching is
		// case-insensitive, so "LineContours" selects line contours, while any unknown value
		// reaches the final throw.
		String render = HandlerUtils.getRequiredAttributeString(element, RENDER_ATTR);

		try {
			// Each mode sets a pair of values for grid rendering style and contour-line display:
			// grid gives Normal/false, linecontours None/true, fillcontours Contoured/false, and
			// none None/false. getXmlForLayers inverts exactly this table.
			if (render.equalsIgnoreCase(RENDER_GRID)) {
				csGroup.updateSetting("cs_gridRenderingStyle", new String[] {
						"Normal" });

				csGroup.updateSetting("cs_showContourLines",
						new String[] { BooleanConfigRestriction.FALSE });
			} else if (render.equalsIgnoreCase(RENDER_LINE_CONTOURS)) {
				// update the CSGroup to match the contour parameters
				updateCSGroupLineContourSettings(element, csGroup, view);

				// The line-contour settings are applied and committed before the style pair,
				// inside the same try, so a ConfigException raised there leaves the style
				// unchanged.
				csGroup.updateSetting("cs_gridRenderingStyle",
						new String[] { "None" });
				
				csGroup.updateSetting("cs_showContourLines",
						new String[] { BooleanConfigRestriction.TRUE });

				
			} else if (render.equalsIgnoreCase(RENDER_FILL_CONTOURS)) {
				// The cell threshold is the only setting specific to filled contours.
				updateCSGroupFilledContourSettings(element, csGroup);

				csGroup.updateSetting("cs_gridRenderingStyle",
						new String[] { "Contoured" });

				csGroup.updateSetting("cs_showContourLines",
						new String[] { BooleanConfigRestriction.FALSE });
			} else if (render.equalsIgnoreCase(RENDER_NONE)) {
				// Hide the data; nothing is rendered.
				csGroup.updateSetting("cs_gridRenderingStyle",
						new String[] { "None" });

				csGroup.updateSetting("cs_showContourLines",
						new String[] { BooleanConfigRestriction.FALSE });
			} else {
				// Thrown for any render value other than the four matched above.
				throw new HandlerException(
						"Unrecognized style for \""
								+ RENDER_ATTR
								+ "\" attribute in Jadeite element: \n\n"
								+ new XMLOutputter().outputString(element)
								+ "\n\nShould be one of "
								+ RENDER_GRID
								+ ", "
								+ RENDER_LINE_CONTOURS
								+ ", or "
								+ RENDER_FILL_CONTOURS);
			}

			// The style pair is updated in each branch but committed together here. A
			// ConfigException from either commit reaches the catch below.
			csGroup.commit("cs_gridRenderingStyle");
			csGroup.commit("cs_showContourLines");

		} catch (ConfigException e) {
			// report the setting failure as a handler exception
			e.printStackTrace();
			// Wraps the ConfigException with the element XML; its stack trace has already been
			// printed to standard error.
			throw new HandlerException("Element: \n\n"
					+ new XMLOutputter().outputString(element) + "\n\n"
					+ " could not be applied to the rendering settings", e);
		}
	}

	/**
	 * useColorScaleForContourBins chooses one of two modes. When it is true, the bins come from
	 * the view's colorscale. Otherwise contourColor is required, auto delta is turned off, and
	 * min, max and delta come from the element. Thickness, density and labels are applied in both
	 * modes. Each setting is committed right after its update, except the label settings, which
	 * are committed together at the end.
	 */
	private void updateCSGroupLineContourSettings(Element element,
			CSGroup csGroup, DataLayerView view) throws HandlerException,
			ConfigException {
		// Null when the element has no contourColor; the branches below handle that case.
		String color = HandlerUtils.getColorAttributeString(element,
				CONTOUR_COLOR_ATTR, false);

		// Determine whether we should use a colorscale. If so, turn it on, and
		// point the colorscale configsetting to the view's colorscale id.
		String useColorScaleStr = HandlerUtils.getBooleanAttributeString(
				element, CONTOUR_USE_COLORSCALE_FOR_CONTOUR_BINS_ATTR, false);
		// Only the exact string "true" turns on colorscale bins. Null or any other string leaves
		// them off.
		boolean useColorScaleBins = (useColorScaleStr != null && useColorScaleStr
				.equals("true"));
		if (useColorScaleStr != null && useColorScaleBins) {
			csGroup.updateSetting("cs_useColorScaleForLineContourIntervals",
					new String[] { BooleanConfigRestriction.TRUE });
			csGroup.commit("cs_useColorScaleForLineContourIntervals");
			
			// Uses the id that handleElement set on the view just before updateCSGroupSettings was
			// called.
			csGroup.updateSetting("cs_contourLineColorScaleId", new String[]{ view.getCurrentColorScaleId() });
			csGroup.commit("cs_contourLineColorScaleId");
		}

		if (!useColorScaleBins && color != null) {
			// convert the contour color to an RGB triplet
			try {
				Color c = ColorParser.parseColor(color);
				// Turns any accepted colour form into an "r,g,b" triplet, e.g. "#ffffcc" becomes
				// "255,255,204". The converted string is also reused as the label font colour
				// below.
				color = c.getRed() + "," + c.getGreen() + "," + c.getBlue();

				// update the CS group color
				csGroup.updateSetting("cs_contourLineColor",
						new String[] { color });
				csGroup.commit("cs_contourLineColor");
			} catch (ParseException e) {
				// Raised when ColorParser cannot read the contourColor text; the exception is kept
				// as the cause.
				throw new HandlerException("Element: \n\n"
						+ new XMLOutputter().outputString(element) + "\n\n"
						+ " has an unparseable color for the "
						+ CONTOUR_COLOR_ATTR, e);
			}
		} else if(!useColorScaleBins) {
			// if color is not set, then either
			// a.  A colorscale is set for bins, or 
			// b.  The element must have a contour color set.
			throw new HandlerException("Element: \n\n"
					+ new XMLOutputter().outputString(element)
					+ "\n\nmust have either a "
					+ CONTOUR_COLOR_ATTR + " attribute specified, or have "
					+ CONTOUR_USE_COLORSCALE_FOR_CONTOUR_BINS_ATTR + " set to 'true'.");
		}

		// Get and set the formation parameters, provided we are NOT using the
		// colorscale to
		// render the bins.
		if (!useColorScaleBins) {
			// The configured delta (default 1) is used, not one derived from the data.
			csGroup.updateSetting("cs_lineContourAutoDelta",
					new String[] { BooleanConfigRestriction.FALSE });
			// Auto delta is committed as off before min, max and delta are read, so it takes
			// effect even when none of those three attributes is present.
			csGroup.commit("cs_lineContourAutoDelta");
			// if nothing is set, then just leave the CSGroup alone.
			String min = HandlerUtils.getDoubleAttributeString(element,
					CONTOUR_MIN_VALUE_ATTR, false);
			// Absent attributes leave the group's existing value in place. For example,
			// contourMaxValue="50" alone changes only the max.
			if (min != null) {
				// update min
				csGroup.updateSetting("cs_lineContourMinValue",
						new String[] { min });
				csGroup.commit("cs_lineContourMinValue");
			}

			String max = HandlerUtils.getDoubleAttributeString(element,
					CONTOUR_MAX_VALUE_ATTR, false);
			if (max != null) {
				// update max
				csGroup.updateSetting("cs_lineContourMaxValue",
						new String[] { max });
				csGroup.commit("cs_lineContourMaxValue");
			}

			String delta = HandlerUtils.getDoubleAttributeString(element,
					CONTOUR_DELTA_ATTR, false);
			if (delta != null) {
				// update delta
				csGroup.updateSetting("cs_lineContourDelta",
						new String[] { delta });
				csGroup.commit("cs_lineContourDelta");
			}

		} else {

			// Bins come from the colorscale; set a fixed placeholder delta.
			csGroup.updateSetting(
					"cs_lineContourDelta", new String[] { "2.5555" });

			// In this mode only the delta setting is changed; min, max and auto delta keep the
			// values the group already holds.
			csGroup.commit("cs_lineContourDelta");
		}

		// Set the thickness
		String thickness = HandlerUtils.getIntegerAttributeString(element,
				CONTOUR_THICKNESS_ATTR, false);
		// Applied in both bin modes, only when the integer attribute is present.
		if (thickness != null) {
			csGroup.updateSetting("cs_contourLineThickness",
					new String[] { thickness });

			csGroup.commit("cs_contourLineThickness");
		}

		// Set the density
		String density = HandlerUtils.getIntegerAttributeString(element,
				CONTOUR_LABEL_DENSITY_ATTR, false);
		// Label density is applied in both modes whenever the attribute is present.
		if (density != null) {
			csGroup.updateSetting("cs_labelDensity", new String[] { density });

			csGroup.commit("cs_labelDensity");
		}

		// Set whether labels should be shown or not.
		String showLabels = HandlerUtils.getBooleanAttributeString(element,
				CONTOUR_SHOW_LABELS_ATTR, false);

		// Labels, font size, bold style and font colour change only when contourLabels is present.
		// Without it, none of them change, even if contourColor is set.
		if (showLabels != null) {
			csGroup.updateSetting("cs_showingLabels",
					new String[] { showLabels });
			csGroup.updateSetting("cs_fontSize",
					new String[] { DEFAULT_CONTOUR_FONT_SIZE });
			csGroup.updateSetting("cs_fontStyleBold",
					new String[] { DEFAULT_CONTOUR_FONT_BOLD });
			// With colorscale bins off, color holds the converted triplet here. With bins on, it
			// holds the raw contourColor text if one was given, because conversion happens only in
			// the other branch.
			csGroup.updateSetting("cs_fontColor",
					new String[] {
							(color == null ? DEFAULT_CONTOUR_FONT_COLOR
									: color) });
			

			// The four label settings are committed only after all four updates are made.
			csGroup.commit("cs_showingLabels");
			csGroup.commit("cs_fontSize");
			csGroup.commit("cs_fontStyleBold");
			csGroup.commit("cs_fontColor");
		}

	}

	private void updateCSGroupFilledContourSettings(Element element,
			CSGroup csGroup) throws HandlerException, ConfigException {
		String threshold = HandlerUtils.getIntegerAttributeString(element,
				CONTOUR_CELL_THRESHOLD_ATTR, false);

		// Without contourCellThreshold, nothing in the group changes.
		if (threshold != null) {
			csGroup.updateSetting("cs_gridContourCellThreshold",
					new String[] { threshold });
			csGroup.commit("cs_gridContourCellThreshold");
		}

	}

	  /**
	   * The base class is initialised first. Each of the three attributes is optional, and an
	   * absent one leaves its field at its default.
	   */
	  @Override
	  public void initFromXML( Element data, Map bucket ) throws Exception {
	    super.initFromXML( data, bucket );

	    Attribute autoColorscaleAttribute = data.getAttribute(AUTO_COLORSCALE_ID_ATTR);
	    // The referenced object is cast to ColorScale, so an object of another type makes this
	    // method throw a ClassCastException.
	    if (autoColorscaleAttribute != null)
	    	_autoColorscalePrototype = 
	    		(ColorScale)JadeXMLUtils.resolveReferencedObject( data, AUTO_COLORSCALE_ID_ATTR, bucket );

	    Attribute altitudeToleranceKmAttr = data.getAttribute(ALTITUDE_TOLERANCE_KM_ATTR);
	    if (altitudeToleranceKmAttr != null)
	    	_altToleranceKm = Float.parseFloat(altitudeToleranceKmAttr.getValue());
	    
	    Attribute allowNonExclusiveFilledGridsAttr = data.getAttribute(ALLOW_NON_EXCLUSIVE_FILLED_GRIDS_ATTR);
	    if (allowNonExclusiveFilledGridsAttr != null)
	    	_allowNonExclusiveFilledGrids = Boolean.parseBoolean(allowNonExclusiveFilledGridsAttr.getValue());
	    
	  }
	  
	/**
	 * Writes one element per recorded layer from the live CSGroup and view state, not from the
	 * original XML. Each layer is assembled in its own builder and appended only when complete, so
	 * a failure drops just that layer and logs a warning.
	 */
	@Override
	public String getXmlForLayers(String type) {
        StringBuilder layerBuilder = new StringBuilder();
		
		for (MdvDataLayer layer : _layers.keySet()) {
            MdvLayerHelper helper = _layers.get(layer);

            StringBuilder builder = new StringBuilder();

            try {
                // The view is looked up by layer in the container held by the inherited _config.
                DataLayerView view = _config.getDLContainerView()
                        .getDataLayerView(layer);

                // The attributes are written in the order they are appended here: common
                // attributes, then the helper's state, then render and the mode-specific
                // attributes.
                builder.append(getCommonXml(type, layer, view));

                builder.append(helper.getStateAttributes());

                CSGroup csg = view.getCSGroup();
                String renderStyle = csg.getConfigSetting(
                        "cs_gridRenderingStyle").getSelectedValue();
                boolean showLineContours = csg.getConfigSetting(
                        "cs_showContourLines").getSelectedValue()
                        .equals(BooleanConfigRestriction.TRUE);

                String renderStr = "";

                // These checks invert the table in updateCSGroupSettings; for example, Contoured
                // with contour lines off gives "fillcontours". A combination outside those four,
                // such as Contoured with lines on, leaves render="" in the output.
                if (renderStyle.equals("None") && !showLineContours) {
                    renderStr = RENDER_NONE;
                }

                if (renderStyle.equals("Normal") && !showLineContours) {
                    renderStr = RENDER_GRID;
                }

                if (renderStyle.equals("None") && showLineContours) {
                    renderStr = RENDER_LINE_CONTOURS;
                }

                if (renderStyle.equals("Contoured") && !showLineContours) {
                    renderStr = RENDER_FILL_CONTOURS;
                }

                builder.append(RENDER_ATTR + "=\"" + renderStr + "\" ");

                // Now output the correct attributes for each rendering style
                if (renderStr.equals(RENDER_LINE_CONTOURS)) {

                    // Check if we're using colorscale bins
                    boolean useColorScaleBins = false;
                    // The setting may be missing from the group, and in that case bins are treated
                    // as off.
                    ConfigSetting useColorScaleBinsConfig = csg
                            .getConfigSetting("cs_useColorScaleForLineContourIntervals");
                    if (useColorScaleBinsConfig != null) {
                        useColorScaleBins = useColorScaleBinsConfig
                                .getSelectedValue().equals(BooleanConfigRestriction.TRUE);
                    }

                    if (useColorScaleBins) {
                        builder.append(CONTOUR_USE_COLORSCALE_FOR_CONTOUR_BINS_ATTR
                                + "=\"true\" ");
                    } else {
                        builder.append(CONTOUR_USE_COLORSCALE_FOR_CONTOUR_BINS_ATTR
                                + "=\"false\" ");
                        // The colour is written in whatever form the group holds it, not the
                        // original attribute text.
                        ConfigSetting colorConfig = csg
                                .getConfigSetting("cs_contourLineColor");
                        if (colorConfig != null) {
                            builder.append(CONTOUR_COLOR_ATTR + "=\""
                                    + colorConfig.getSelectedValue() + "\" ");
                        }

                        ConfigSetting minConfig = csg
                                .getConfigSetting("cs_lineContourMinValue");
                        if (minConfig != null) {
                            builder.append(CONTOUR_MIN_VALUE_ATTR + "=\""
                                    + minConfig.getSelectedValue() + "\" ");
                        }

                        ConfigSetting maxConfig = csg
                                .getConfigSetting("cs_lineContourMaxValue");
                        if (maxConfig != null) {
                            builder.append(CONTOUR_MAX_VALUE_ATTR + "=\""
                                    + maxConfig.getSelectedValue() + "\" ");
                        }

                        ConfigSetting deltaConfig = csg
                                .getConfigSetting("cs_lineContourDelta");
                        if (deltaConfig != null) {
                            builder.append(CONTOUR_DELTA_ATTR + "=\""
                                    + deltaConfig.getSelectedValue() + "\" ");
                        }
                    }

                    // Labels, thickness and density are written in both bin modes, matching how
                    // they are applied.
                    ConfigSetting showLabelsConfig = csg
                            .getConfigSetting("cs_showingLabels");
                    if (showLabelsConfig != null) {
                        builder.append(CONTOUR_SHOW_LABELS_ATTR + "=\""
                                + showLabelsConfig.getSelectedValue() + "\" ");
                    }

                    ConfigSetting thicknessConfig = csg
                            .getConfigSetting("cs_contourLineThickness");
                    if (thicknessConfig != null) {
                        builder.append(CONTOUR_THICKNESS_ATTR + "=\""
                                + thicknessConfig.getSelectedValue() + "\" ");
                    }

                    ConfigSetting densityConfig = csg
                            .getConfigSetting("cs_labelDensity");
                    if (densityConfig != null) {
                        builder.append(CONTOUR_LABEL_DENSITY_ATTR + "=\""
                                + densityConfig.getSelectedValue() + "\" ");
                    }
                }

                // Only the cell threshold is written for filled contours, and only when the group
                // has that setting.
                if (renderStr.equals(RENDER_FILL_CONTOURS)) {
                    ConfigSetting cellThresholdConfig = csg
                            .getConfigSetting("cs_gridContourCellThreshold");
                    if (cellThresholdConfig != null) {
                        builder.append(CONTOUR_CELL_THRESHOLD_ATTR + "=\""
                                + cellThresholdConfig.getSelectedValue()
                                + "\" ");
                    }
                }
                // The colorscale id is written for every render mode, including none.
                builder.append(COLORSCALE_ATTR + "=\""
                        + view.getCurrentColorScaleId() + "\" ");

                // Closes the layer element and leaves a blank line after it.
                builder.append("/>\n\n");

                layerBuilder.append(builder.toString());
            } catch (Exception ex) {
                // The warning names the layer, and the layer's partly built XML is discarded.
                _log.warning("Unable to capture current state of Layer named '"
                        + layer.getDisplayName() + "': " + ex);
            }
        }
		
		// Empty when no layers were recorded or every layer failed.
		return layerBuilder.toString();
	}


}
