package edu.lorvalix.rap.jade.extensions.mdv.view;

import edu.lorvalix.rap.jade.appcore.JAMLocator;
import edu.lorvalix.rap.jade.appcore.JadeXMLUtils;
import edu.lorvalix.rap.jade.appcore.TransferException;
import edu.lorvalix.rap.jade.extensions.mdv.model.MdvVO;
import edu.lorvalix.rap.jade.extensions.mdv.model.MdvWindDataLayer;
import edu.lorvalix.rap.jade.model.DataLayer;
import edu.lorvalix.rap.jade.model.ScreenPoint;
import edu.lorvalix.rap.jade.model.data.WindPOI;
import edu.lorvalix.rap.jade.view.DataLayerView;
import edu.lorvalix.rap.jade.view.renderer.POIRenderer;
import edu.lorvalix.rap.jade.view.renderer.RendererException;
import edu.lorvalix.rap.jade.view.renderer.SimpleToolTipRenderer;
import edu.lorvalix.rap.jade.view.renderer.WindBarbRenderer;
import edu.lorvalix.rap.jade.view.renderer.WindVectorRenderer;
import edu.lorvalix.rap.jade.view.tooltip.ToolTipInfo;
import edu.lorvalix.rap.jade.xform.ModelSpaceCoordinator;
import edu.lorvalix.rap.jade.xform.Space;
import edu.lorvalix.rap.jade.xform.SpaceType;
import edu.lorvalix.rap.jade.xform.ViewSpaceCoordinator;
import edu.lorvalix.rap.jade.xform.Xform;
import edu.lorvalix.rap.jade.xform.XformFactory;
import edu.lorvalix.rap.jade.xform.XformSpaceSpan;
import edu.lorvalix.rap.jade.xform.XformUtils;
import edu.lorvalix.rap.util.log.LoggerUtils;
import edu.lorvalix.rap.util.log.RapLogLevel;
import edu.lorvalix.rap.util.math.Rounding;
import edu.lorvalix.rap.util.transfer.CopySettings;
import edu.lorvalix.rap.util.unit.Unit;
import edu.lorvalix.rap.util.unit.UnitCategory;
import edu.lorvalix.rap.util.unit.UnitConverter;
import edu.lorvalix.rap.util.unit.UnitManager;
import edu.lorvalix.rap.util.viewConfig.BooleanConfigSetting;
import edu.lorvalix.rap.util.viewConfig.CSGroup;
import edu.lorvalix.rap.util.viewConfig.ColorConfigSetting;
import edu.lorvalix.rap.util.viewConfig.ConfigException;
import edu.lorvalix.rap.util.viewConfig.ConfigSetting;
import edu.lorvalix.rap.util.viewConfig.ListConfigRestriction;
import edu.lorvalix.rap.util.viewConfig.ListConfigSetting;
import edu.lorvalix.rap.util.viewConfig.SimpleCSGroup;
import edu.lorvalix.rap.util.viewConfig.TextConfigRestriction;
import edu.lorvalix.rap.util.viewConfig.TextConfigSetting;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import org.jdom.Attribute;
import org.jdom.Element;

/**
 * This class renders wind barbs or wind vectors for MDV data using an
 * MdvWindDataLayer. NOTE: "wind" as used here is synonymous with "horizontal wind"
 */
public class AzWindMdvRenderer extends DefaultMdvRenderer
{
    //////////////////////////////////////////////////////////////////
    //	Static Data
    //////////////////////////////////////////////////////////////////

   /** 
    * Our logger
    */
    private static final Logger _log = Logger.getLogger(AzWindMdvRenderer.class.getName());

   /**
    * In addition to our parent's config setting groups, we also define our own group of config settings.
    * This is the name of that CSG.
    */
    public static final String WIND_CSG_ID = "csg_wind";

   /**
    * The id of the ConfigSetting to show or not show the wind (using BooleanConfigSetting)
    */
    public static final String WINDBARB_DISPLAYED_CS_ID = "cs_windbarb_Displayed";

   /**
    * The id of the ConfigSetting to set the spacing between barb/vector symbols
    */
    public static final String WINDBARB_SPACING_CS_ID = "cs_windbarb_Spacing";

   /**
    * The id of the ConfigSetting to set the line thickness of wind barbs/vectors
    */
    public static final String WINDBARB_THICKNESS_CS_ID = "cs_windbarb_Thickness";

   /**
    * Main map wind barb orientation option strings.
    */
    public static final String WINDBARB_ORIENTATION_CS_ID = "cs_windbarb_orientation";

   /**
    * Cross-section wind barb orientation option strings.
    */
    public static final String WINDBARB_XSECT_ORIENTATION_CS_ID = "cs_windbarb_xsectOrientation";

   /**
    * Display units option string
    */
    public static final String WINDBARB_SPEED_UNITS_CS_ID = "cs_windbarb_speedUnits";

   /**
    * id for the color setting
    */
    public static final String WIND_COLOR_CS_ID = "cs_wind_color";

   /**
    * Orientation options strings.
    */
    public static final String ORIENTATION_REL_TO_NORTH = "orientedToNorth";
    public static final String ORIENTATION_REL_TO_PATH = "orientedToFlightPath";
    public static final String ORIENTATION_REL_TO_PATH_NOSE_RIGHT = "orientedToFlightPathNoseRight";
    public static final String ORIENTATION_REL_TO_SCREEN = "orientedToScreen";

   /**
    * Display wind speed label on Wind barb display
    */
    public static final String WINDBARB_SPEED_LABEL_DISPLAYED = "cs_windbarbSpeedLabelDisplayed";

   /**
    * id for the display scale
    */
    private static final String WINDBARB_SCALE_CS_ID = "cs_windbarb_scale";

   /**
    * Values and display strings for the barb/vector orientation options on main map.
    */
    private static final String[] _barbOrientVals = {ORIENTATION_REL_TO_NORTH,
                                                     ORIENTATION_REL_TO_SCREEN};
    private static final String[] _barbOrientDisplays = {"to North", "to top of screen"};

   /**
    * Values and display strings for the barb/vector orientation options on x-section.
    */
    private static final String[] _xsectBarbOrientVals = {ORIENTATION_REL_TO_NORTH,
                                                          ORIENTATION_REL_TO_PATH,
                                                          ORIENTATION_REL_TO_PATH_NOSE_RIGHT};
    private static final String[] _xsectBarbOrientDisplays = {"to North",
                                                              "to flight path - nose up",
                                                              "to flight path - nose right"};

   /**
    * Xml tags and attributes for object
    */
    public static final String AZWINDMDVRENDERER_ELEMENT = "AzWindMdvRenderer";
    public static final String DRAWING_TYPE_ATTRIBUTE = "drawingType";
    public static final String VECTOR_DRAWING_TYPE = "vector";
    public static final String BARB_DRAWING_TYPE = "barb";

    //////////////////////////////////////////////////////////////////
    //	Instance Data
    //////////////////////////////////////////////////////////////////

   /**
    * used to draw the winds as either vectors or barbs
    */
    private POIRenderer _poiRenderer = new WindBarbRenderer();

   /**
    * list of the tool tips to be displayed
    */
    private List _toolTipInfos = new ArrayList();

    //////////////////////////////////////////////////////////////////
    //	Constructors
    //////////////////////////////////////////////////////////////////

   /**
    * Create a AzWindMdvRenderer
    */
    public AzWindMdvRenderer()
    {
	super();
        // Each ToolTipInfo built during render uses this tooltip renderer.
        setToolTipRenderer(new SimpleToolTipRenderer());
    }

   /**
    * Create a AzWindMdvRenderer as a copy of another.
    *
    * @param copyFrom  The renderer to copy.
    * @throws Exception  Typically only on XML converstion problems
    */
    public AzWindMdvRenderer(AzWindMdvRenderer copyFrom,
                             CopySettings copySettings)
        throws Exception
    {
    	super(copyFrom, copySettings);
        if (copyFrom._poiRenderer instanceof WindVectorRenderer)
        {
            _poiRenderer = new WindVectorRenderer();
        }
    }

   /**
    * Implementation of method defined in interface Copyable
    */
    @Override
    public Object copy(CopySettings copySettings) throws Exception
    {

    	AzWindMdvRenderer copy = null;
        try {
    	    copy = new AzWindMdvRenderer(this, copySettings);
            // A null copySettings is allowed. Only when key_GenerateJamId is true is the copy
            // registered under this renderer's JAM id.
            if (null != copySettings && copySettings.isValueTrue("key_GenerateJamId"))
            {
                JadeXMLUtils.initInBucket(copy, this.getJAMId());
            }
            return copy;
        }
        catch (Exception exc) {
            // Any failure during copying is rethrown as TransferException with the cause's text
            // appended.
            throw new TransferException("Could not copy AzWindMdvRenderer "+ 
                this.getId() + ": " + exc);
        }
     }

	  
    //////////////////////////////////////////////////////////////////
    //	Instance Methods
    //////////////////////////////////////////////////////////////////

   /**
    * Gets the CSGroup that provides access to this AzRenderer's ConfigSettings.
    * @return the CSGroup that provides access to this AzRenderer's ConfigSettings.
    */
    @Override
    public CSGroup getCSGroup()
    {
        //NOTE: configSettings may be updated when a new JAM setting is applied
        CSGroup parentGroup = super.getCSGroup();

        // The wind group is built only when the parent group lacks it. A replacement parent group,
        // for example after a new JAM setting, gets a fresh copy with default values.
        if (null == parentGroup.getCSGroup(WIND_CSG_ID))  // initialize the first time through
        {
            try
            {
                CSGroup ourGroup = new SimpleCSGroup();
                ourGroup.setName(WIND_CSG_ID);

	        // "Show Wind Barbs"
    	        ConfigSetting windBarbDisplayedCS = new BooleanConfigSetting(true);
                windBarbDisplayedCS.setId(WINDBARB_DISPLAYED_CS_ID);
                windBarbDisplayedCS.setLabel("Show wind barbs");
    	        ourGroup.addConfigSetting(windBarbDisplayedCS);
    
	        // "Spacing between wind barbs"
    	        ConfigSetting windBarbSpacingCS = new TextConfigSetting("11", 
        	    new TextConfigRestriction("^(-)*([0-9])*$", true));
                windBarbSpacingCS.setId(WINDBARB_SPACING_CS_ID);
    	        ourGroup.addConfigSetting(windBarbSpacingCS);

	        // "Length of barb shaft"
    	        ConfigSetting windBarbScaleCS = new TextConfigSetting("25", 
        	    new TextConfigRestriction("^([0-9])*$", true));
                windBarbScaleCS.setId(WINDBARB_SCALE_CS_ID);
    	        ourGroup.addConfigSetting(windBarbScaleCS);

	        // "Orientation of Wind Barbs (on main map)"
        	Map itsLabels = new HashMap();
        	ConfigSetting barbOrientationCS = new ListConfigSetting(
                    _barbOrientVals, _barbOrientDisplays, new ListConfigRestriction(
                    ListConfigRestriction.SINGLE_SELECT, true));
	        barbOrientationCS.setLabel("Main map barbs oriented");
        	barbOrientationCS.setId(WINDBARB_ORIENTATION_CS_ID);
        	barbOrientationCS.setHelpString("edu/lorvalix/rap/jade/view/tool/xsect/barbsHelp.html");
                barbOrientationCS.setHelpType("URL");
        	ourGroup.addConfigSetting(barbOrientationCS);

	        // "Orientation of Wind Barbs (on x-section)"
        	itsLabels = new HashMap();
        	ConfigSetting xsectBarbOrientationCS = new ListConfigSetting(
                    _xsectBarbOrientVals, _xsectBarbOrientDisplays, new ListConfigRestriction(
                    ListConfigRestriction.SINGLE_SELECT, true));
	        xsectBarbOrientationCS.setLabel("X-section barbs oriented");
        	xsectBarbOrientationCS.setId(WINDBARB_XSECT_ORIENTATION_CS_ID);
        	xsectBarbOrientationCS.setHelpString("edu/lorvalix/rap/jade/view/tool/xsect/xsectBarbsHelp.html");
                xsectBarbOrientationCS.setHelpType("URL");
        	ourGroup.addConfigSetting(xsectBarbOrientationCS);

	        // "Color of wind barbs"
    	        ColorConfigSetting barbColorCS = new ColorConfigSetting("Black");
    	        barbColorCS.setLabel("Color of wind barbs/vectors");
    	        barbColorCS.setId(WIND_COLOR_CS_ID);
    	        ourGroup.addConfigSetting(barbColorCS);

    	        // "Display wind barb speed"
    	        // NOTE: wind speed labels are shown only when this setting is turned ON
    	        ConfigSetting windBarbSpeedLabelsDisplayedCS = new BooleanConfigSetting(false);
                windBarbSpeedLabelsDisplayedCS.setId(WINDBARB_SPEED_LABEL_DISPLAYED);
                windBarbSpeedLabelsDisplayedCS.setLabel("Show wind speed labels on wind barbs");
    	        ourGroup.addConfigSetting(windBarbSpeedLabelsDisplayedCS);

                // fetch the line thickness of the current renderer
                int lineThickness = getLineThickness();

	        // "Line thickness of wind barbs"
    	        TextConfigSetting windBarbThicknessCS = new TextConfigSetting(""+lineThickness, 
        	    new TextConfigRestriction("^(-)*([0-9])*$", true));
                windBarbThicknessCS.setId(WINDBARB_THICKNESS_CS_ID);
                windBarbThicknessCS.setLabel("Line thickness of wind barbs/vectors");
    	        ourGroup.addConfigSetting(windBarbThicknessCS);
    
                // Add to parent CSGroup.
                parentGroup.addCSGroup(ourGroup);
                // Cache the state after adding our group.
                parentGroup.cacheState();
            }
            catch (ConfigException ce)
            {
                LoggerUtils.logStackTrace(_log, ce);
            }
        }

   	// Finally: 
	// This must be called (each time the CSGroup is fetched) since the JAM may have
        // changed between calls (typically when a new Display Profile is selected). 
      	updateWindSpeedUnitsGroup(parentGroup);
    return super.getCSGroup();
    }

   /**
    * This method should be called each time getCSGroup() is called to
    * install a 'Units of wind speed' config setting, since the JAM may have changed since its last update.
    */
    protected void updateWindSpeedUnitsGroup(CSGroup csg)
    {
	// The units setting is added at most once per group. A failed attempt adds nothing and is
	// retried on the next fetch.
	if (null == csg.getConfigSetting(WINDBARB_SPEED_UNITS_CS_ID))  // first time
    	{
	    try
	    {
		UnitManager unitMgr = JAMLocator.getJAMLocator().getJAM(
		    getJAMId()).getUnitManager();
		// Only the first unit type of the speed category is offered. If no unit list can be built,
		// for example when the array is empty, indexing speedUnitVals[0] below throws. The
		// exception is caught and logged, and no setting is installed.
		Unit[] speedUnits = unitMgr.getUnits( UnitCategory.SPEED.getTypes()[0] );
		String[] speedUnitVals = new String[speedUnits.length];
		String[] speedUnitDisplays = new String[speedUnits.length];
		String  symbol = null;
    		int speedUnitValIndex = 0;
		for (int i=0; i<speedUnits.length; i++)
		{
		    symbol = speedUnits[i].getSymbol();
		    speedUnitVals[i] = symbol;
		    speedUnitDisplays[i] = speedUnits[i].getName() +
					" (" + symbol + ")";

                // Default wind barb speed units to knots.
               if( symbol.trim().toLowerCase().equals("kn") ||
              	  symbol.trim().toLowerCase().equals("kt")  ||
              	  symbol.trim().toLowerCase().equals("kts"))      speedUnitValIndex = i;
		 }

        	ConfigSetting barbUnitCS = new ListConfigSetting(speedUnitVals,
                    speedUnitDisplays, new ListConfigRestriction(
                    ListConfigRestriction.SINGLE_SELECT, true));
        	barbUnitCS.setLabel("Wind barb units");
        	barbUnitCS.setId(WINDBARB_SPEED_UNITS_CS_ID);
        	barbUnitCS.setSelectedValue(speedUnitVals[speedUnitValIndex]); 
    		csg.addConfigSetting(barbUnitCS);

	        // Commit and cache the state after adding the setting.
                csg.commit();
                csg.cacheState();
	     }
	     catch (Exception exc) {
		_log.warning("AzWindMdvRenderer.getCSGroup() could not "+
			     "build alternate wind-barb Units list: "+exc);
	     }
        }

    }

   /**
    * Gets the line thickness to draw the wind barbs or wind vectors with
    *
    * @return (int) line thickness of wind barbs/vectors
    */
    public int getLineThickness()
    {
        // Thickness is read from whichever renderer type is installed. Any other renderer type
        // reports 1.
        if (_poiRenderer instanceof WindBarbRenderer)
        {
        	return ((WindBarbRenderer)_poiRenderer).getLineThickness();
        }

        if (_poiRenderer instanceof WindVectorRenderer)
        {
        	return ((WindVectorRenderer)_poiRenderer).getLineThickness();
        }

        return 1;
    }


   /**
    * Gets the collection of ToolTipInfo objects for this renderer.
    * This is defined by each renderer. This includes all the tips that
    * might be relevant, not just those that are actually relevant to a
    * particular mouse overing
    * @return the ToolTipInfo objects
    */
    @Override
    public Collection getToolTipInfos()
    {
        // The live list is returned, not a copy. render clears and refills it on each pass.
        return _toolTipInfos;
    }

   /**
    * Resolve the object refs after the basic params and content of the renderer
    * are set.
    *
    * @param element  The JDOM element 
    * @param bucket   The Map of all the objects
    * @throws Exception  Typically only on XML problems
    */
    @Override
    public void resolveXMLObjectRefs(Element element, Map bucket)
        throws Exception
    {
        // The parent resolves its own references before the drawing type is chosen here.
        super.resolveXMLObjectRefs(element, bucket);

        // determine our drawing type
        Attribute drawingType = element.getAttribute(DRAWING_TYPE_ATTRIBUTE);
        // A missing attribute or "barb" gives barbs, "vector" gives vectors, and any other value
        // throws ConfigException. The comparison is case-sensitive.
        if (drawingType != null && !drawingType.getValue().equals(BARB_DRAWING_TYPE))
        {
            if (drawingType.getValue().equals(VECTOR_DRAWING_TYPE))
            {
                // Replacing the renderer discards any color, scale or thickness set on the
                // previous one. render reapplies them from the config settings on each pass.
                _poiRenderer = new WindVectorRenderer();
            }
            else
            {  // unrecognized drawing type
                throw new ConfigException("AzWindMdvRenderer must have \"" + VECTOR_DRAWING_TYPE + "\" or \"" + BARB_DRAWING_TYPE + "\" as the \"" + DRAWING_TYPE_ATTRIBUTE + "\" attribute.  Default is \"" + BARB_DRAWING_TYPE + "\".");
            }
        }
        else
        {
            // default to barb
            _poiRenderer = new WindBarbRenderer();
        }
    }

   /**
    * Converts this object to an XML Element.
    *
    * @param bucket   The Map of all the objects being assembled
    */
    @Override
    public Element toXML(Map bucket)
    {
        Element element = super.toXML(bucket);

        // add the drawing type
        if (_poiRenderer instanceof WindBarbRenderer)
        {
            // A renderer of any other type writes no drawingType attribute, and it is read back as
            // a barb.
            element.setAttribute(DRAWING_TYPE_ATTRIBUTE, BARB_DRAWING_TYPE);
        }
        else if (_poiRenderer instanceof WindVectorRenderer)
        {
            element.setAttribute(DRAWING_TYPE_ATTRIBUTE, VECTOR_DRAWING_TYPE);
        }

        // get color from the appropraite renderer
        Color poiColor = null;
        if (_poiRenderer instanceof WindBarbRenderer)
        {
            poiColor = ((WindBarbRenderer)_poiRenderer).getBarbColor();
        }
        else if (_poiRenderer instanceof WindVectorRenderer)
        {
            poiColor = ((WindVectorRenderer)_poiRenderer).getVectorColor();
        }

        return element;
    }

   /**
    * set the color on the appropriate renderer
    */
    protected void setColorOnRenderer( Color color )
    {
        if (color != null)
        {
            if (_poiRenderer instanceof WindBarbRenderer)
            {
                ((WindBarbRenderer)_poiRenderer).setBarbColor( color );
            }
            else if (_poiRenderer instanceof WindVectorRenderer)
            {
                ((WindVectorRenderer)_poiRenderer).setVectorColor( color );
            }
        }
    }

    //////////////////////////////////////////////////////////////////
    //	Renderer Overrides
    //////////////////////////////////////////////////////////////////

   /**
    * Render the wind barbs or vectors onto the DataLayerView.
    *
    * @param dlView         The view in a JADE MVC
    * @param layerToRender  The DataLayer that gets put into the View
    * @param graphics       Graphics to draw on
    *
    * @throws RendererException on an error
    */
    @Override
    public void render(DataLayerView dlView, DataLayer layerToRender, 
                               Graphics graphics)
        throws RendererException
    {
        // The parent renders first, so the wind symbols are drawn over whatever it draws.
        super.render(dlView, layerToRender, graphics);

        // A layer of the wrong type is logged and skipped, not treated as an error.
        if ( !(layerToRender instanceof MdvWindDataLayer) )
        {
            _log.log( RapLogLevel.DVLPR_WARNING, "Cannot render a "+layerToRender.getClass().getName()+" when expecting a MdvWindDataLayer in AzWindMdvRenderer.render() for the layer "+layerToRender.getDisplayName() );
            return;
        }
        MdvWindDataLayer windLayer = (MdvWindDataLayer)layerToRender;

        // don't let an old list get included
        _toolTipInfos.clear();

        // retrieve configSettings group
        CSGroup csg = getCSGroup().getCSGroup(WIND_CSG_ID);
        // The wind group exists here because getCSGroup() builds it on first use.
        BooleanConfigSetting displayedBarbsCS = (BooleanConfigSetting)
            csg.getConfigSetting(WINDBARB_DISPLAYED_CS_ID);

        boolean windbarbsDisplayed = displayedBarbsCS.isSelected();
        // When barbs are hidden, the tooltip list has already been cleared, so no stale tips
        // remain.
        if (!windbarbsDisplayed)
        {
            //User has selected not to show barbs
            return;
        }
        
        // Note: windBarbConfigSpacing is the barb spacing on the screen; it is
        // converted into a spacing of data columns / rows below
        int windBarbConfigSpacing = 0;
        try {
        // The spacing restriction accepts an empty string and repeated minus signs.
        // Integer.parseInt rejects both, and the render then stops before drawing anything.
        windBarbConfigSpacing = Integer.parseInt(
            csg.getConfigSetting(WINDBARB_SPACING_CS_ID).getSelectedValue());
        }
        catch (Exception e)
        {
           LoggerUtils.logStackTrace(_log, e);
           return;
        }

        // set the color
        Color windColor = Color.BLACK;
        try {
        // If the color cannot be read, the renderer keeps black.
        windColor = ((ColorConfigSetting)csg.getConfigSetting(WIND_COLOR_CS_ID)).getColor();
        }
        catch (ConfigException exc)
        {
           LoggerUtils.logStackTrace( _log, exc );
        }
        // setColorOnRenderer ignores null, so a null color leaves the renderer's current color in
        // place.
        setColorOnRenderer( windColor );

        // set the display scale
        try
        {
            // A non-numeric scale value is logged and the previous scale is kept. The scale is
            // applied to barbs only; vectors ignore it.
            String windbarbScale = csg.getConfigSetting(WINDBARB_SCALE_CS_ID).getSelectedValue();
            if (_poiRenderer instanceof WindBarbRenderer)
            {
            	((WindBarbRenderer)_poiRenderer).setBarbScale(Integer.parseInt(windbarbScale));
            }
        }
        catch (ConfigException exc)
        {
           LoggerUtils.logStackTrace( _log, exc );
        }
        catch (NumberFormatException exc)
        {
           LoggerUtils.logStackTrace( _log, exc );
        }
        
        // set the line thickness on the appropriate renderer
        int csLineThickness = 1;
        try
        {
    	    // On a ConfigException or an empty or malformed thickness, the thickness stays 1.
    	    csLineThickness = Integer.parseInt(csg.getConfigSetting(WINDBARB_THICKNESS_CS_ID).getSelectedValue());
        }
        catch (ConfigException exc)
        {
           LoggerUtils.logStackTrace( _log, exc );
        }
        catch (NumberFormatException exc)
        {
           LoggerUtils.logStackTrace( _log, exc );
        }
        if (_poiRenderer instanceof WindBarbRenderer)
        {
    	    ((WindBarbRenderer)_poiRenderer).setLineThickness(csLineThickness);
        }
        else if (_poiRenderer instanceof WindVectorRenderer)
        {
    	    ((WindVectorRenderer)_poiRenderer).setLineThickness(csLineThickness);
        }

        MdvVO tempMdvVO = windLayer.getMdvVO();
        // instanceof is false for null as well, so this branch covers both a null value and an
        // unexpected type.
        if ( !(tempMdvVO instanceof MdvVO) )
        {
            if (tempMdvVO == null)
            {
                _log.log( RapLogLevel.DVLPR_WARNING, "Cannot render a null MdvVO in AzWindMdvRenderer.render() for the DataLayer "+windLayer.getDisplayName() );
            }
            else
	    {
                _log.log( RapLogLevel.DVLPR_WARNING, "Cannot render a "+tempMdvVO.getClass().getName()+" when expecting a MdvVO in AzWindMdvRenderer.render() for the layer "+windLayer.getDisplayName() );
            
            }
            return;
        }
        MdvVO mdvVO = tempMdvVO;

        boolean useUAndVInsteadOfSpeedAndDir = windLayer.useUAndVComponentInsteadOfSpeedAndDir();
        String speedFieldName = windLayer.getWindSpeedMdvFieldName();
        String azimuthFieldName = windLayer.getWindDirMdvFieldName();
        String uCompFieldName = windLayer.getUComponentMdvFieldName();
        String vCompFieldName = windLayer.getVComponentMdvFieldName();

	// Set current choice of barbSpeedUnit based on the user's
        // selected wind barb units
        UnitConverter barbSpeedConverter = null;
        // The units setting is added to the parent group by updateWindSpeedUnitsGroup, not to
        // WIND_CSG_ID, so it is looked up here on the top-level group. Calling getCSGroup() also
        // installs it if it is not there yet.
        ConfigSetting barbSpeedCS = getCSGroup().getConfigSetting(WINDBARB_SPEED_UNITS_CS_ID);
        String azimuthUnitStr = null;
        String speedUnitStr = null;
        if (barbSpeedCS != null)
        {
            try
            {
                UnitManager unitMgr = JAMLocator.getJAMLocator().getJAM(
                                                    getJAMId()).getUnitManager();
                String configSettingUnitSymbol = barbSpeedCS.getSelectedValue();
		Unit configSettingUnit = unitMgr.getUnit(configSettingUnitSymbol);
                if (!useUAndVInsteadOfSpeedAndDir)  // speed and direction fields
		{
		    Unit voSpeedUnit = mdvVO.getUnit(speedFieldName);
		    azimuthUnitStr = mdvVO.getUnit(azimuthFieldName).getSymbol();
    		    speedUnitStr = voSpeedUnit.getSymbol();
                    // A converter is built only when the units differ. speedUnitStr then switches
                    // to the chosen unit so the tooltip label matches the converted value.
                    if(!configSettingUnit.equals (voSpeedUnit) )
                    {
                        barbSpeedConverter = 
                            UnitConverter.createConverter(voSpeedUnit, configSettingUnit);
                        speedUnitStr = configSettingUnit.getSymbol();
                    }
                }
                else  // u and v component fields
		{
		    Unit uCompUnit = mdvVO.getUnit(uCompFieldName);
    		    // Note: vCompUnit should be the same as uCompUnit
		    azimuthUnitStr = "deg";
    		    speedUnitStr = uCompUnit.getSymbol();
                    if(!configSettingUnit.equals (uCompUnit) )
                    {
                        barbSpeedConverter =
                            UnitConverter.createConverter(uCompUnit, configSettingUnit);
                        speedUnitStr = configSettingUnit.getSymbol();
                    }
                }
            }
            catch (Exception exc)
            {
		_log.warning("AzWindMdvRenderer.render: "+
                             "Could not retrieve wind-barb Unit:\n ");
		LoggerUtils.logStackTrace( _log, exc );
                // Any unit lookup failure aborts the whole render, so nothing is drawn. Tooltips
                // were already cleared above.
                return;
            }
        }

        WindPOI windPOI = new WindPOI();

        Xform grid2ScreenXform;
        Xform grid2WorldXform;
        Xform screen2GridXform;
        Xform screen2WorldXform;

        // get what we need for our dataview
        ViewSpaceCoordinator vsc = dlView.getViewSpaceCoordinator();
        ModelSpaceCoordinator msc = windLayer.getModelSpaceCoordinator();

        grid2ScreenXform = XformFactory.getInstance().createXform(msc, vsc, new XformSpaceSpan(SpaceType.GRID, SpaceType.SCREEN));
        grid2WorldXform = XformFactory.getInstance().createXform(msc, new XformSpaceSpan(SpaceType.GRID, SpaceType.WORLD));

        screen2GridXform = XformFactory.getInstance().createXform(msc, vsc, new XformSpaceSpan(SpaceType.SCREEN, SpaceType.GRID));
        screen2WorldXform = XformFactory.getInstance().createXform(vsc, new XformSpaceSpan(SpaceType.SCREEN, SpaceType.WORLD));

        // If any of these transforms is missing, nothing is drawn and the tooltip list stays empty
        // for this pass.
        if (grid2ScreenXform == null || screen2GridXform == null || screen2WorldXform == null)
        {
            _log.log( RapLogLevel.DVLPR_WARNING, 
                "AzWindMdvRenderer.render: Xform is null");
        }
        else
        {
            Space screenSpace = vsc.getSpace(SpaceType.SCREEN);
            double xExtent = screenSpace.getXExtent();
            double yExtent = screenSpace.getYExtent();

            
            // convert screen to grid find NUM CELLS SHOWN on the screen (still doubles)
            Point2D.Double maxCell = new Point2D.Double(0.0, 0.0);
            Point2D.Double baseCell = new Point2D.Double(0.0, 0.0);//it's really minCell

            // baseCell is the grid position of the screen origin and maxCell that of the far
            // screen corner. The absolute differences are taken because grid y may run opposite to
            // screen y.
            baseCell = screen2GridXform.xform(new Point2D.Double(0.0, 0.0), baseCell);
            maxCell = screen2GridXform.xform(new Point2D.Double(xExtent, yExtent), maxCell);

            double numXCells = Math.abs(maxCell.getX() - baseCell.getX());
            double numYCells = Math.abs(maxCell.getY() - baseCell.getY());

            //adjust windbarb spacing based on extents of data
            double spacingFactor = 5.0;
        
            // Scale the configured screen spacing by the number of cells per pixel
            // to get the spacing in data columns / rows
            int windbarbSpacingX = (int)Math.round((windBarbConfigSpacing * numXCells/xExtent) * spacingFactor);
            // The screen spacing is converted to a cell stride. Cells per pixel times the
            // configured pixels times spacingFactor gives the stride. For example, spacing 11 with
            // 200 cells across 800 pixels gives 11 * 0.25 * 5 = 13.75, which rounds to every 14th
            // column. Zooming in lowers the stride and zooming out raises it.
            int windbarbSpacingY = (int)Math.round((windBarbConfigSpacing * numYCells/yExtent) * spacingFactor);

            // draw at least every row/column
            if (windbarbSpacingX < 1)
            {
                // Besides forcing at least one barb per row or column, this keeps the stride away
                // from zero, which would make the modulo below throw ArithmeticException. For
                // example, spacing 11 with 5 cells across 800 pixels rounds to 0. A negative
                // configured spacing, which the text restriction allows, also ends up here as 1.
                windbarbSpacingX = 1;
            }
            if (windbarbSpacingY < 1)
            {
                windbarbSpacingY = 1;
            }            
                        
            // Sample the grid at the center of each the data point (grid) rather than at the edge (corner)            
            int xDim = mdvVO.getXCount();
            int yDim = mdvVO.getYCount();

            Point2D.Double temp2DDouble = new Point2D.Double();
            Point2D.Double newXformBarbCenter = new Point2D.Double();          
            
            // clear the list and then add each barb to the list for mouse over
            _toolTipInfos.clear();

            // Load the data arrays once before looping over the grid
            float[] speedData = new float[0];
            float[] azimuthData = new float[0];
            float[] uData = new float[0];
            float[] vData = new float[0];

	    // Only the pair of fields in use is loaded, once per render. The other two arrays stay
	    // empty and are never indexed.
	    if ( !useUAndVInsteadOfSpeedAndDir)
	    {
                speedData = mdvVO.getValuesAsFloatArray(speedFieldName);
                azimuthData = mdvVO.getValuesAsFloatArray(azimuthFieldName);
            }
            else
            {
                uData = mdvVO.getValuesAsFloatArray(uCompFieldName);
                vData = mdvVO.getValuesAsFloatArray(vCompFieldName);
	    }

            for (int x=0; x < xDim; x++)
            {
                for (int y=0; y < yDim; y++)
                {
                    // The stride is counted from grid index 0, not from the screen edge. Barbs
                    // therefore stay attached to the same data cells when the view is panned.
                    if (x%windbarbSpacingX != 0)
                    {
                        // skip barbs in the X direction
                        continue;
                    }
                    if (y%windbarbSpacingY != 0)
                    {
                        // skip barbs in the Y direction
                        continue;
                    }
                
                    // Set value only (don't worry about orientation yet); we will draw only as many as get displayed
                    temp2DDouble.setLocation(x + 0.5, y + 0.5);

                    // Transform to get point associated with POI
                    newXformBarbCenter = grid2ScreenXform.xform(temp2DDouble, newXformBarbCenter);                           
                    
                    Point2D.Double worldPoint = grid2WorldXform.xform( temp2DDouble, new Point2D.Double() );
                    // The world y coordinate is passed first and x second.
                    windPOI.setLocation( worldPoint.getY(), worldPoint.getX() );

                    // Only points that land on screen are drawn and get tooltips. Off-screen cells
                    // still go through the transforms above.
                    if (vsc.isOnScreen(newXformBarbCenter))
                    {
                        // The screen position is truncated to whole pixels.
                        ScreenPoint screenPoint = new ScreenPoint((int)newXformBarbCenter.x, (int)newXformBarbCenter.y);

                        // The value arrays are read row by row with x varying fastest, so cell (x,
                        // y) sits at y * xDim + x. For example, with xDim = 100, cell (3, 2) is at
                        // index 203.
                        int index = y * xDim + x;
                        if (index > (xDim * yDim) )
                        {
                            _log.log( RapLogLevel.DVLPR_WARNING, "Somehow got too big an index (" +
                                index + ") for the data array (size: "+ (xDim * yDim) +
                                ") in AzWindMdvRenderer.render()" );
                        }
                        else
                        {
		    	    if ( !useUAndVInsteadOfSpeedAndDir)
			    {
			    	// Cells whose speed or direction is bad or missing are skipped, so they get
			    	// neither a barb nor a tooltip.
			    	float speedValue = speedData[index];
                            	float azimuthValue = azimuthData[index];
                                // don't draw barbs with bad or missing (probably not possible) data
                        	if (mdvVO.isBadValue(speedFieldName, speedValue)
                                    || mdvVO.isBadValue(azimuthFieldName, azimuthValue)
                                    || mdvVO.isMissingValue(speedFieldName, speedValue)
                                    || mdvVO.isMissingValue(azimuthFieldName, azimuthValue))
                           	{
                                    continue;
                            	}
                                windPOI.setSpeedAndDir(speedValue, azimuthValue);
			    }
			    else
			    {
			    	// Cells whose u or v is bad or missing are skipped in the same way.
			    	float uValue = uData[index];
                            	float vValue = vData[index];
                                // don't draw barbs with bad or missing (probably not possible) data
                        	if (mdvVO.isBadValue(uCompFieldName, uValue)
                                    || mdvVO.isBadValue(vCompFieldName, vValue)
                                    || mdvVO.isMissingValue(uCompFieldName, uValue)
                                    || mdvVO.isMissingValue(vCompFieldName, vValue))
                            	{
                                    continue;
                            	}
                                windPOI.setUCompAndVComp(uValue, vValue);
			    }

                            // Both branches leave speed and direction in windPOI. Reading them
                            // back gives one speed/direction pair whether the field held speed and
                            // direction or u and v components.
                            float speedValue = windPOI.getSpeed();
                            float azimuthValue = windPOI.getDir(); 
                            // The direction is captured before the north offset is applied. The
                            // tooltip therefore shows the data direction, not the rotated screen
                            // direction.
                            float mouseOverValue = azimuthValue;
       
                                // get orientation config setting
                                try {
                                    ConfigSetting barbOrientationCS = csg.getConfigSetting(WINDBARB_ORIENTATION_CS_ID);
                                    if (barbOrientationCS.getSelectedValue().equals(ORIENTATION_REL_TO_NORTH))
                                    {
                                        // set barb azimuth based on current north
                                        double offsetFromNorth = XformUtils.calculateNorthOffset(screenPoint, dlView.getViewSpaceCoordinator());

                                        // subtract offset
                                        azimuthValue = (float)(azimuthValue - offsetFromNorth);
                                    }
                                }
                                catch (Exception e)
                                {
                                    // On failure the unrotated direction is still used and the
                                    // barb is drawn anyway.
                                    LoggerUtils.logStackTrace( _log, e );
                                    _log.severe("AzXSectMdvRenderer."+
                                      "render: Could not retrieve wind-barb orientation "+
                                      "- using screen orientation by default:\n"+e);
                                }
                            
                            // if the renderer needs a different unit...
                            if( barbSpeedConverter != null )
                            {
                                // barbSpeedConverter is null when the chosen unit equals the field
                                // unit, or when no units setting exists. In either case speeds are
                                // drawn in the field's own unit.
                                speedValue = (float)barbSpeedConverter.convert(speedValue);
                            }
                            // This overwrites the POI's speed and direction with the converted
                            // speed and the rotated direction. It must come after the conversion,
                            // because the tooltip reads windPOI.getSpeed() and labels it with
                            // speedUnitStr, which names the converted unit.
                            windPOI.setSpeedAndDir(speedValue, azimuthValue);                            

                            if (_poiRenderer instanceof WindBarbRenderer)
                            {
                                boolean showLabels = false;
                                // check for null
                                BooleanConfigSetting showLabelsCS = (BooleanConfigSetting)    
                                   csg.getConfigSetting(WINDBARB_SPEED_LABEL_DISPLAYED);
                                // A missing label setting is treated as labels off.
                                if (showLabelsCS != null && showLabelsCS.isSelected())
                                {
                                    showLabels = true;
                                }
                                ((WindBarbRenderer)_poiRenderer).render(dlView, windPOI, false, screenPoint, null, graphics, showLabels);
                            }
                            else  // other renderers, e.g. WindVectorRenderer
                            {
                                // Only WindBarbRenderer takes the speed-label flag. Other POI
                                // renderers use the plain signature.
                                _poiRenderer.render(dlView, windPOI, false, screenPoint, null, graphics);
                            }
                            // Update the ToolTip info for this barb
                            Point2D.Double lonLatPt = screen2WorldXform.xform(newXformBarbCenter, new Point2D.Double());
                            // The location is rounded to two decimals and shown as world x then
                            // world y.
                            String windBarbToolTip = "Location: ("+ Rounding.round(lonLatPt.getX(), 2) +", " +
                                Rounding.round(lonLatPt.getY(),2) +")";
                            // The speed is rounded to a whole number after unit conversion. The
                            // direction below is rounded from the unrotated value.
                            windBarbToolTip += "\n   Wind Speed: " + Math.round(windPOI.getSpeed()) + " ";
                            windBarbToolTip += speedUnitStr; 
                            windBarbToolTip += "\n   Wind Direction: " + Math.round(mouseOverValue) + " ";
                            windBarbToolTip += azimuthUnitStr;
                            // Tips accumulate in the same list returned by getToolTipInfos(), one
                            // per barb drawn.
                            getToolTipInfos().add(new ToolTipInfo(
                                dlView, screenPoint, windBarbToolTip, getToolTipRenderer()));
                        }                                  
                    }
                }
            }
        }
    }
}
