/*
 * Turns a WFS layer element from the configuration into a working map layer. handleElement checks
 * the required attributes and builds a WfsDataLayer. It then attaches a time-driven
 * WfsTemporalDataDescFinder and an asynchronous KVP or XML retriever whose parsed FeaturesVO
 * results feed the layer. It resolves a fixed or auto-scaled colorscale, registers the layer with
 * the container view and gives that view a WfsDataLayerRenderer if it has none.
 * updateCSGroupSettings maps the render attribute onto renderer and colorscale settings and
 * commits them.
 */
package edu.lorvalix.rap.jazz.extensions.handlers;

import edu.lorvalix.rap.jade.appcore.JAM;
import edu.lorvalix.rap.jade.appcore.JadeCopySettings;
import edu.lorvalix.rap.jade.controller.TimeController;
import edu.lorvalix.rap.jade.extensions.opengis.wfs.model.FeaturesVO;
import edu.lorvalix.rap.jade.extensions.opengis.wfs.model.WfsDataLayer;
import edu.lorvalix.rap.jade.extensions.opengis.wfs.model.dataaccess.WfsDataDesc;
import edu.lorvalix.rap.jade.extensions.opengis.wfs.model.dataaccess.WfsTemporalDataDescFinder;
import edu.lorvalix.rap.jade.extensions.opengis.wfs.v2_0_0.WfsKvpRetrieverImpl;
import edu.lorvalix.rap.jade.extensions.opengis.wfs.v2_0_0.WfsXmlRetrieverImpl;
import edu.lorvalix.rap.jade.extensions.opengis.wfs.view.WfsDataLayerRenderer;
import edu.lorvalix.rap.jade.model.DataLayer;
import edu.lorvalix.rap.jade.model.dataaccess.AsynchRetrievalStrategy;
import edu.lorvalix.rap.jade.model.dataaccess.InvalidFinderException;
import edu.lorvalix.rap.jade.model.dataaccess.InvalidRetrieverException;
import edu.lorvalix.rap.jade.model.dataaccess.Retriever;
import edu.lorvalix.rap.jade.model.dataaccess.ValueObject;
import edu.lorvalix.rap.jade.util.VariableUnitTime;
import edu.lorvalix.rap.jade.view.DataLayerView;
import edu.lorvalix.rap.jade.view.legend.ColorScale;
import edu.lorvalix.rap.jade.view.legend.ColorScaleAutoscaler;
import edu.lorvalix.rap.jade.view.renderer.DataLayerRenderer;
import edu.lorvalix.rap.jade.view.renderer.ToolTipRendererTextImpl;
import edu.lorvalix.rap.jadeite.appcore.HandlerException;
import edu.lorvalix.rap.jadeite.appcore.HandlerUtils;
import edu.lorvalix.rap.jadeite.appcore.JadeiteConfig;
import edu.lorvalix.rap.jadeite.extensions.handlers.LayerHandler;
import edu.lorvalix.rap.jadeite.util.TimeParser;
import edu.lorvalix.rap.util.viewConfig.BooleanConfigRestriction;
import edu.lorvalix.rap.util.viewConfig.CSGroup;
import edu.lorvalix.rap.util.viewConfig.ConfigException;
import edu.lorvalix.rap.xml.TwoPassXMLUtils;

import java.util.Arrays;
import java.util.Map;
import java.util.logging.Logger;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.output.XMLOutputter;

/**
 * Handles WFS layer elements for LayerHandler, reusing its name parsing, group management and
 * visibility handling; every configuration error is reported as a HandlerException that embeds the
 * offending element's XML.
 */
public class WfsLayerHandler extends LayerHandler{
	
	public static final Logger _log = Logger.getLogger(WfsLayerHandler.class.getName()); 
	/**
	 * Request encodings accepted by the encoding attribute; the choice selects which retriever
	 * implementation fetches features.
	 */
	public enum Encoding {KVP, XML};

	//very basic help text
	private static final String HELP_TEXT = 
			"   \"WFS\":\n"+
			"     This is the layer \"type\" to use for WFS layers.\n" +
			"     The \"location\" attribute should point to a WFS server URL.\n\n"+
			"     Attributes:\n" +
			"       location           = the URL of the WFS server. (required)\n"+
			"       encoding           = the request encoding, either \"KVP\" or \"XML\" for SOAP. (Required)\n"+ 
			"       featureType        = the WFS feature type, including Namespace. (Required)\n"+
			"       featureName        = the name of the WFS feature subtype, to filter by. (Required)\n"+
			"       timeValueReference = the name or XPath of the element containing the time to filter by. (Optional)\n"+
			"       before             = The amount of time before the currently selected time to look for products\n" +
			"                            (e.g. \"75mins\" or \"1hrs\"). Optional. Defaults to one time selector interval.\n" +
			"       after              = The amount of time after the currently selected time to look for products\n" +
			"                            (can be \"\" or \"now\" to indicate zero offset). Optional. Default is \"now\".\n" +
			"       colorscale         = the colorscale to use. May be the name of a colorscale defined in this file,\n" +
			"                            or a reference to a remote CIDD (*.colors) or JADE (*.xml) colorscale,\n" +
			"                            or 'AUTO_SCALE' for an automatically-generated colorsafe scale. (Required)\n" +
			"       valueName          = The Element name who's value to use in conjunction with the colorscale\n" +
			"                            to decide what color to draw the feature and label with. (Required)\n"; 

	/**
	 * Attribute names read from the layer element; RENDER_* values are matched case-insensitively
	 * in updateCSGroupSettings.
	 */
	public static final String LOCATION_ATTR = "location";
	public static final String ENCODING_ATTR = "encoding";
	public static final String FEATURE_TYPE_ATTR = "featureType";
	public static final String FEATURE_NAME_ATTR = "featureName";
	public static final String TIME_VALUE_REFERENCE_ATTR = "timeValueReference";
	public static final String BEFORE_ATTR = "before";
	public static final String AFTER_ATTR = "after";
	public static final String VALUE_NAME_ATTR = "valueName";
	private static final String AUTO_COLORSCALE_ID_ATTR = "autoColorscaleId";
	public static final String USE_BBOX_ATTR = "useBoundingBox";
	private static final String COLORSCALE_ATTR = "colorscale";
	private static final String RENDER_ATTR = "render";
	private static final String RENDER_GRID = "grid";
	private static final String RENDER_GRADIENT = "gradient";
	private static final String RENDER_FILL_CONTOURS = "fillcontours";
	private static final String RENDER_LINE_CONTOURS = "linecontours";
	private static final String RENDER_BARBS = "barbs";
	private static final String RENDER_NONE = "none";

	/**
	 * Constructor
	 */
	public WfsLayerHandler() {}

	/**
	 * Order matters: the finder and retriever must be on the data layer before it is added to the
	 * container, and the view only exists after that addition.
	 */
	@Override
	public void handleElement(Element element, JAM jam, JadeiteConfig config)  throws HandlerException{
		String name = parseName(element);
		String location = element.getAttributeValue(LOCATION_ATTR);
		if(location == null){
			throw new HandlerException("location attribute required for element: \n\n" + (new XMLOutputter().outputString(element)));
		}
		String encodingAttr = element.getAttributeValue(ENCODING_ATTR);
		Encoding encoding = null;
		try {
			// Trimming and upper-casing lets " kvp " match KVP; a missing attribute (null) or an
			// unknown value raises an exception here, which is turned into a HandlerException, so
			// encoding is never null past this block.
			encoding = Encoding.valueOf(encodingAttr.trim().toUpperCase());
		} catch (Exception e) {
			throw new HandlerException("encoding attribute is required with value of on of: "+ Arrays.toString(Encoding.values()) + " for element: \n\n" + (new XMLOutputter().outputString(element)));
		}
		String featureType = element.getAttributeValue(FEATURE_TYPE_ATTR);
		if(featureType == null){
			throw new HandlerException("featureType attribute required for element: \n\n" + (new XMLOutputter().outputString(element)));
		}
		String featureName = element.getAttributeValue(FEATURE_NAME_ATTR);
		String timeValueReference = element.getAttributeValue(TIME_VALUE_REFERENCE_ATTR);
		// before and after stay null when absent, and null values are passed straight to the
		// finder for remote sources.
		String beforeStr = HandlerUtils.getOptionalAttributeString(element, BEFORE_ATTR);
		VariableUnitTime beforeTime = null;
		if(beforeStr != null){
			beforeTime = TimeParser.parseTime(beforeStr);
		}
		String afterStr = HandlerUtils.getOptionalAttributeString(element, AFTER_ATTR);
		VariableUnitTime afterTime = null;
		if(afterStr != null){
			// "" and "now" are the zero offset the help text offers.
			afterTime = (afterStr.trim().length() == 0 || afterStr.equals(TimeParser.NOW_STRING))
				? new VariableUnitTime(0L, VariableUnitTime.MS_UNITS) : TimeParser.parseTime(afterStr);
		}
		
		
		String valueName = element.getAttributeValue(VALUE_NAME_ATTR);
		
		//get colorscale
		String colorscaleID = element.getAttributeValue(COLORSCALE_ATTR);
		if(colorscaleID == null){ 
			throw new HandlerException("colorscale attribute required for element: \n\n" + (new XMLOutputter().outputString(element)));
		}
		
		
		// Check for "useBoundingBox" attribute.
		boolean useBoundingBox = false;
		// Boolean.parseBoolean yields false for anything other than a case-insensitive "true", so
		// "yes" reads as false rather than failing.
		String useBB = element.getAttributeValue(USE_BBOX_ATTR);
		if(useBB != null){
			try {
				useBoundingBox = Boolean.parseBoolean(useBB);
			} catch (Exception e) {
				throw new HandlerException("useBoundingBox attribute for element: \n\n" + (new XMLOutputter().outputString(element)) + "\n\nmust be either \"true\" or \"false\"");
			}
		}
		
		
		//make dl
		DataLayer dataLayer = new WfsDataLayer();
		dataLayer.setDisplayName(name);
        // The id is made unique within the JAM bucket, so two layers with the same display name do
        // not clash.
        dataLayer.setId(TwoPassXMLUtils.generateUniqueId(name + " WFS DataLayer ", "", jam.getBucket()));


		//setup the finder
		WfsTemporalDataDescFinder finder = new WfsTemporalDataDescFinder();
		// The finder follows the application's time controller, which is what makes the
		// before/after window move with the selected time.
		finder.setTimeController((TimeController) jam.get( "time_controller" ));
		
		
		int protocolIndex = location.indexOf(':');
		if (protocolIndex >= 0 && !location.substring(0,protocolIndex).toLowerCase().equals("file")) {
			finder.setPeriodBeforeSelectedTime(beforeTime);
			finder.setPeriodAfterSelectedTime(afterTime);
			finder.setServiceUrl(location);
			finder.setFeatureType(featureType);
			finder.setFeatureName(featureName);
		} else { // Name might be a local file. (no intelligent processing of the URL)
			// Create a single data desc.
			WfsDataDesc datadesc = new WfsDataDesc("wfsDataDesc-" + featureType, location);
			// For a local source the finder is pinned to one data desc, so the time window,
			// feature type and name filters are not applied.
			finder.setCurrentDataDesc(datadesc); // Force a single data desc.
		}
		
		try {
			dataLayer.setDataDescFinder(finder);
		} catch (InvalidFinderException e) {
			throw new HandlerException("Could not create Layer from config element: \n\n" + (new XMLOutputter().outputString(element)) + "\n\ndue to error when adding the finder:" + e);
		}

		Retriever retriever = null;
		// Both retriever variants build the same FeaturesVO. It is stamped with the current date
		// from the time manager reachable through _jam and filled by parsing the returned XML
		// document. They differ only in how the request is encoded.
		if( encoding == Encoding.KVP) {
			retriever = new WfsKvpRetrieverImpl(){
				@Override
				protected ValueObject createValueObject(WfsDataDesc desc, Map constraints, Document doc) {
					FeaturesVO featuresVO = new FeaturesVO(WfsLayerHandler._jam.getTimeManager().getDate(), desc);
					featuresVO.parseFromXml(doc);
					return featuresVO;
				}
			};
			((WfsKvpRetrieverImpl)retriever).setTimeValueReferenceName(timeValueReference);
		} else if (encoding == Encoding.XML ){
			retriever  = new WfsXmlRetrieverImpl(){
				@Override
				protected ValueObject createValueObject(WfsDataDesc desc, Map constraints, Document doc) {
					FeaturesVO featuresVO = new FeaturesVO(WfsLayerHandler._jam.getTimeManager().getDate(), desc);
					featuresVO.parseFromXml(doc);
					return featuresVO;
				}
			};
			((WfsXmlRetrieverImpl)retriever).setTimeValueReferenceName(timeValueReference);
		}
	    // Retrieval runs asynchronously, so handleElement returns before any features are fetched.
	    retriever.setRetrievalStrategy(new AsynchRetrievalStrategy());	
		
		//wire up the rest of the data access
		try {
			dataLayer.setRetriever(retriever);
		} catch (InvalidRetrieverException e) {
			throw new HandlerException("Could not create Layer from Jadeite element: \n\n" + (new XMLOutputter().outputString(element)) + "\n\ndue to error when adding the retriever. "+e);
		}	
		
		
		
		ColorScale colorscale;
		try {
			
			//build color scale
			if (colorscaleID.equals("AUTO_SCALE")
					|| colorscaleID.endsWith("AUTO_SCALE")) {
				ColorScale colorscaleProto = null;
				if (colorscaleID.equals("AUTO_SCALE")) { // default prototype
					// Default prototype: ColorScale.makePMKMP with 20 steps over the range 0 to
					// 100 before autoscaling.
					colorscaleProto = ColorScale.makePMKMP(20, 0, 100);
				} else if (colorscaleID.endsWith("_AUTO_SCALE")) {
					String id = colorscaleID.substring(0, colorscaleID.indexOf("_AUTO_SCALE"));
					if (id != null && id.length() > 0) {
						colorscaleProto = HandlerUtils.getColorScale(id, config);
						if (colorscaleProto == null) {
							String errorMessage = "[colorscale]_AUTO_SCALE ColorScale was specified in element: \n\n"+ (new XMLOutputter().outputString(element)) +"\n\nbut the string prepended before _" + AUTO_COLORSCALE_ID_ATTR + " must refer to the id of a  valid colorscale.";
							throw new HandlerException(errorMessage);
						}
					} else {
						String errorMessage = "[colorscale]_AUTO_SCALE ColorScale was specified in element: \n\n"+ (new XMLOutputter().outputString(element)) +"\n\nbut the string prepended before _" + AUTO_COLORSCALE_ID_ATTR + " must refer to the id of a  valid colorscale.";
						throw new HandlerException(errorMessage);
					}
				}
				try {
					// The prototype is copied so the autoscaler adjusts this layer's own
					// colorscale, not the shared one defined in the configuration.
					colorscale = (ColorScale) colorscaleProto.copy(new JadeCopySettings());
				} catch (Exception e) {
					throw new HandlerException("Could not create Layer from Jadeite element: \n\n"+ (new XMLOutputter().outputString(element)) +"\n\ndue to error when copying the auto colorscale prototype. " + e);
				}
				ColorScaleAutoscaler autoscaler = new ColorScaleAutoscaler();
				autoscaler.setColorScale(colorscale);
				dataLayer.addDataLayerListener(autoscaler);

			} else {
				colorscale = HandlerUtils.getColorScale(colorscaleID, config);
			}
		} catch (HandlerException he) {
			throw new HandlerException("Could not create Layer from Jadeite element: \n\n"+ (new XMLOutputter().outputString(element)) +"\n\ndue to error in " + COLORSCALE_ATTR + " definition (" + he.getMessage() + ")");
		}
		
		// if we couldn't find a colorscale, complain
		if (colorscale == null) {
			throw new HandlerException("Could not create Layer from Jadeite element: \n\n"+ (new XMLOutputter().outputString(element)) +"\n\ndue to error in " + COLORSCALE_ATTR + " definition.");
		}
		
		
		// Make the view
		DataLayerView view = null;
		try {
			// The data layer has to be in the container first; getDataLayerView looks up the view
			// the container view created for it.
			config.getDLContainerView().getDLContainer().addDataLayer(dataLayer);
			view = config.getDLContainerView().getDataLayerView(dataLayer);
		} catch (Exception e) {
			throw new HandlerException("Could not create Layer from Jadeite element: \n\n"+ (new XMLOutputter().outputString(element)) +"\n\ndue to error when creating the view. "+e);
		}	
		// The view is pointed at the resolved colorscale by id, so for auto-scaled layers it is
		// the per-layer copy's id.
		view.setCurrentColorScaleId(colorscale.getId());
		view.setDisplayName(name);
		
		
		//setup the renderer
		DataLayerRenderer renderer = null;
		try {
			renderer = view.getDataLayerRenderer();
		} catch (Exception e) {
			throw new HandlerException("Could not create Layer from Jadeite element: \n\n"+ (new XMLOutputter().outputString(element)) +"\n\ndue to error when configuring the renderer. "+e);
		}
		
		// A renderer is only built when the view has none; valueName tells it which feature
		// property is looked up in the colorscale to colour features and labels.
		if(renderer == null){
			renderer = new WfsDataLayerRenderer();
			((WfsDataLayerRenderer)renderer).setValuePropertyName(valueName);
			renderer.setToolTipRenderer(new ToolTipRendererTextImpl());
			view.setDataLayerRenderer(renderer);
		}
		
		// Group placement uses "FEATURES_MENU" and "none" as the last two arguments to the
		// inherited manageGroups.
		manageGroups(view,element, jam.getBucket(),config, "FEATURES_MENU","none");
		
		// handle visibility
		setVisibility(view, element);
	}
	
	

	/**
	 * Requires the render attribute and maps each recognized style to settings. "grid" gives
	 * Normal rendering without contour lines. "gradient" is the same plus the view colorscale's
	 * cs_useGradient set to true. "linecontours" shows contour lines only, and "fillcontours"
	 * gives Contoured rendering. "none" and "barbs" disable both. Any other value throws before
	 * anything is committed.
	 */
	protected void updateCSGroupSettings(Element element, CSGroup rendererCsGroup, CSGroup viewColorscaleCsGroup) throws HandlerException{
		
		String render = element.getAttributeValue(RENDER_ATTR);
		if(render == null){
			throw new HandlerException("render attribute required for element: \n\n" + (new XMLOutputter().outputString(element)));
		}
		
		try {

			if (render.equalsIgnoreCase(RENDER_GRID)){
				rendererCsGroup.updateSetting("cs_gridRenderingStyle", new String []{"Normal"});
				rendererCsGroup.updateSetting("cs_showContourLines", new String []{BooleanConfigRestriction.FALSE});
			} else if(render.equalsIgnoreCase(RENDER_GRADIENT)) {
				rendererCsGroup.updateSetting("cs_gridRenderingStyle", new String []{"Normal"});
				viewColorscaleCsGroup.updateSetting("cs_useGradient", new String []{BooleanConfigRestriction.TRUE});
				rendererCsGroup.updateSetting("cs_showContourLines", new String []{BooleanConfigRestriction.FALSE});
			} else if(render.equalsIgnoreCase(RENDER_LINE_CONTOURS)) {
				rendererCsGroup.updateSetting("cs_gridRenderingStyle", new String []{"None"});
				rendererCsGroup.updateSetting("cs_showContourLines", new String []{BooleanConfigRestriction.TRUE});
			} else if(render.equalsIgnoreCase(RENDER_FILL_CONTOURS)) {
				rendererCsGroup.updateSetting("cs_gridRenderingStyle", new String []{"Contoured"});
				rendererCsGroup.updateSetting("cs_showContourLines", new String []{BooleanConfigRestriction.FALSE});
			}else if(render.equalsIgnoreCase(RENDER_NONE) || render.equalsIgnoreCase(RENDER_BARBS)) {
				rendererCsGroup.updateSetting("cs_gridRenderingStyle", new String []{"None"});
				rendererCsGroup.updateSetting("cs_showContourLines", new String []{BooleanConfigRestriction.FALSE});
			}else{
				throw new HandlerException("Unrecognized style for \"" + RENDER_ATTR + "\" attribute in Jadeite element: \n\n"+ (new XMLOutputter().outputString(element)) +"\n\nShould be one of "+ RENDER_GRID +", "+RENDER_LINE_CONTOURS+", or "+RENDER_FILL_CONTOURS);
			}
			//commit
			rendererCsGroup.commit("cs_gridRenderingStyle");
			viewColorscaleCsGroup.commit("cs_useGradient");
			rendererCsGroup.commit("cs_showContourLines");
			
		} catch (ConfigException e) {
			e.printStackTrace();
		}
	}
	
	/* (non-Javadoc)
	 * @see edu.lorvalix.rap.jadeite.extensions.handlers.LayerHandler#getHelpText()
	 */
	@Override
	public String getHelpText(){ return HELP_TEXT; }

}
