/*
 * Draws wind barbs over a vertical cross-section, layered on the grid image that the superclass
 * renders first. Each render reads view config settings for display, spacing, colour, barb
 * orientation and speed units, then pulls either speed/direction or U/V arrays from the layer's
 * MdvXSectVO. Each altitude level gets a screen y from the model-to-screen Xform, or from linear
 * scaling when no Xform exists. Selected grid cells become a WindPOI, whose direction may be
 * turned relative to the flight path and whose speed may be unit-converted before the POI renderer
 * draws it. A tooltip entry is recorded for every barb drawn, in a list that is cleared at the
 * start of each render and exposed through getToolTipInfos.
 */
package edu.lorvalix.rap.jade.extensions.mdv.view;

import edu.lorvalix.rap.jade.appcore.JAMLocator;
import edu.lorvalix.rap.jade.extensions.mdv.model.MdvVO;
import edu.lorvalix.rap.jade.extensions.mdv.model.MdvWindXSectDataLayer;
import edu.lorvalix.rap.jade.extensions.mdv.model.MdvXSectVO;
import edu.lorvalix.rap.jade.model.DataLayer;
import edu.lorvalix.rap.jade.model.ScreenPoint;
import edu.lorvalix.rap.jade.model.data.WindPOI;
import edu.lorvalix.rap.jade.model.dataaccess.ValueObject;
import edu.lorvalix.rap.jade.view.DataLayerView;
import edu.lorvalix.rap.jade.view.renderer.POIRenderer;
import edu.lorvalix.rap.jade.view.renderer.RendererException;
import edu.lorvalix.rap.jade.view.renderer.SimpleToolTipRenderer;
import edu.lorvalix.rap.jade.view.renderer.WindBarbRenderer;
import edu.lorvalix.rap.jade.view.renderer.WindVectorRenderer;
import edu.lorvalix.rap.jade.view.tooltip.ToolTipInfo;
import edu.lorvalix.rap.jade.xform.ModelSpaceCoordinator;
import edu.lorvalix.rap.jade.xform.SpaceType;
import edu.lorvalix.rap.jade.xform.ViewSpaceCoordinator;
import edu.lorvalix.rap.jade.xform.Xform;
import edu.lorvalix.rap.jade.xform.XformFactory;
import edu.lorvalix.rap.jade.xform.XformSpaceSpan;
import edu.lorvalix.rap.util.geo.LonLatPoint;
import edu.lorvalix.rap.util.log.LoggerUtils;
import edu.lorvalix.rap.util.log.RapLogLevel;
import edu.lorvalix.rap.util.transfer.CopySettings;
import edu.lorvalix.rap.util.unit.ConversionException;
import edu.lorvalix.rap.util.unit.Unit;
import edu.lorvalix.rap.util.unit.UnitConverter;
import edu.lorvalix.rap.util.unit.UnitManager;
import edu.lorvalix.rap.util.viewConfig.BooleanConfigSetting;
import edu.lorvalix.rap.util.viewConfig.CSGroup;
import edu.lorvalix.rap.util.viewConfig.ColorConfigSetting;
import edu.lorvalix.rap.util.viewConfig.ConfigException;
import edu.lorvalix.rap.util.viewConfig.ConfigSetting;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.logging.Logger;

/**
 * extend the XSectMdvGridRenderer so that any MdvLayer (which might
 * include azimuth/speed or U/V wind component fields) can be rendered as wind barbs.
 *
 */
public class AzWindXSectMdvGridRenderer extends XSectMdvGridRenderer
{
    /**
     * Class-wide logger for skipped renders and for config or unit lookups that fail.
     */
    private static final Logger _log = Logger.getLogger(
    	AzWindXSectMdvGridRenderer.class.getName());
    
    /**
     * Altitude that maps to the top edge of the view in the fallback y scaling, used only when no
     * Xform can be built.
     */
    private static final float MAX_ALT_FOR_SCALING = 30000.0f;
    
    public static final String AZWINDMDVRENDERER_ELEMENT = "AzWindXSectMdvGridRenderer";
    public static final String WIND_XSECT_CSG_ID = "csg_windXSect";
    

    /**
     * Draws each barb; setColorOnRenderer recolours it on every render, so the colour is not fixed
     * at construction.
     */
    private POIRenderer _poiRenderer = new WindBarbRenderer();
    /**
     * Filled during render and returned live by getToolTipInfos, so callers see exactly the barbs
     * drawn by the most recent render.
     */
    private List _toolTipInfos = new ArrayList();
    
    /**
     * Installs the tooltip renderer that render attaches to every ToolTipInfo it creates.
     */
    public AzWindXSectMdvGridRenderer()
    {
    	super();
        this.setToolTipRenderer(new SimpleToolTipRenderer());
    }

    /**
     * Narrows the superclass copy to this type; the cast throws ClassCastException if the
     * superclass returns any other type.
     */
    public Object copy(CopySettings settings) throws Exception
    {
        return (AzWindXSectMdvGridRenderer)super.copy(settings);
    }


    /**
     * Returns the internal list itself rather than a snapshot, and render appends to it through
     * this getter.
     */
    public Collection getToolTipInfos()
    {
        return _toolTipInfos;
    }

    public void render(DataLayerView dlView, DataLayer layerToRender, Graphics graphics)
		throws RendererException
    {
    	// The base grid is drawn before any check below, so it still appears when barbs are
    	// skipped or settings are missing.
    	super.render(dlView, layerToRender, graphics);
    	
        // Barbs need the wind field names and sample path that only MdvWindXSectDataLayer
        // provides.
        if (!(layerToRender instanceof MdvWindXSectDataLayer))
        {
			_log.log(RapLogLevel.DVLPR_WARNING, "Cannot render a " +
				layerToRender.getClass().getName() + " when expecting a " +
				"MdvWindXSectDataLayer in AzWindXSectMdvGridRenderer.render() " + 
				"for the layer " + layerToRender.getDisplayName());
			return;
        }
        MdvWindXSectDataLayer windLayer = (MdvWindXSectDataLayer)layerToRender;
        
        CSGroup csg = dlView.getCSGroup();
        
        // With no config group there are no barb settings, so only the base grid is drawn.
        if (null == csg)
            return;
        
        //
        // test config settings for display
        //
        BooleanConfigSetting displaySetting = (BooleanConfigSetting) 
            csg.getConfigSetting(
                "cs_windbarb_Displayed", true);
        // A missing display setting counts as displayed; only an explicit unselected value hides
        // the barbs.
        if(displaySetting != null && !displaySetting.isSelected())
            return;
        
        int windBarbConfigSpacing = 0;
        try
        {
            // No barbs are drawn if the spacing setting is absent or its value is not an integer,
            // such as an empty string.
            ConfigSetting spaceSetting = csg.getConfigSetting(
                "cs_windbarb_Spacing", true);
            if (spaceSetting == null)
                return;
            
            windBarbConfigSpacing = Integer.parseInt(csg
				.getConfigSetting("cs_windbarb_Spacing", true)
				.getSelectedValue());
        }
        catch (Exception e)
        {
            _log.severe("AzWindXSectMdvGridRenderer.render: Could not retrieve " +
                "wind-barb spacing:\n" + e);
            return;
        }
        
		Color windColor = Color.BLACK;
		// Only ConfigException is caught here, and the barbs then stay black.
		try
        {
			windColor = ((ColorConfigSetting)csg.getConfigSetting(
				"cs_wind_color")).getColor();
		}
        catch (ConfigException e)
        {
			LoggerUtils.logStackTrace(_log, e);
		}
		
		this.setColorOnRenderer(windColor);
        
        // Any failure reading the orientation leaves north orientation, with headings untouched
        // and no path headings computed.
        String barbOrientation = "orientedToNorth";
        boolean barbsAreFlightPathOriented = false;
        try
        {
            barbOrientation = csg
                .getConfigSetting("cs_windbarb_xsectOrientation",
                    true).getSelectedValue();
            if( barbOrientation.equals("orientedToFlightPath")
                || barbOrientation.equals("orientedToFlightPathNoseRight"))
            {
                barbsAreFlightPathOriented = true;
            }
        }
        catch(Exception e)
        {
            _log.warning("AzWindXSectMdvGridRenderer.render: Could not retrieve " +
                "wind-barb orientation; defaulting to orientedToNorth\n" + e);
        }

        ValueObject vo = layerToRender.getValueObject();
        if(vo == null)
        {
			_log.log(RapLogLevel.DVLPR_WARNING, "Cannot render a null MdvXSectVO " +
				"in AzWindXSectMdvGridRenderer.render()  for layer "  +
				layerToRender.getDisplayName());
			return;
        }
        if(!(vo instanceof MdvXSectVO))
        {
			_log.log(RapLogLevel.DVLPR_WARNING, "Cannot render a " +
					vo.getClass().getName() + " when expecting a " +
					"MdvXSectVO in AzWindXSectMdvGridRenderer.render() " +
					"for layer " + layerToRender.getDisplayName());
			return;
        }
        MdvXSectVO mdvXSectVO = windLayer.getMdvXSectVO();
        boolean useUAndVInsteadOfSpeedAndDir = windLayer.useUAndVComponentInsteadOfSpeedAndDir();
        String speedFieldName = windLayer.getWindSpeedMdvFieldName();
        String azimuthFieldName = windLayer.getWindDirMdvFieldName();
        String uCompFieldName = windLayer.getUComponentMdvFieldName();
        String vCompFieldName = windLayer.getVComponentMdvFieldName();
        
        //
        // Test for barb speed units
        //
        String azimuthUnitStr = null;
        String speedUnitStr = null;
        UnitConverter barbSpeedConverter = null;
        // Picks the unit strings for tooltips and, when the configured unit differs from the data
        // unit, builds a speed converter.
        ConfigSetting barbSpeedCS = csg.getConfigSetting("cs_windbarb_speedUnits");
        if(barbSpeedCS != null)
        {
            try
            {
                // In this branch any failure, such as an unknown unit symbol or missing field,
                // stops the barb render entirely.
                UnitManager unitMgr = JAMLocator.getJAMLocator().getJAM(getJAMId()).getUnitManager();
                String configSettingUnitSymbol = barbSpeedCS.getSelectedValue();
                Unit configSettingUnit = unitMgr.getUnit(configSettingUnitSymbol);
                // Check if the view object units and config setting units are equal.
                if(!useUAndVInsteadOfSpeedAndDir)
                {
                    Unit voSpeedUnit = mdvXSectVO.getUnit(speedFieldName);
                    azimuthUnitStr = mdvXSectVO.getUnit(azimuthFieldName).getSymbol();
                    speedUnitStr = voSpeedUnit.getSymbol();
                    if(!configSettingUnit.equals(voSpeedUnit))
                    {
                        // Convert from the data's speed unit to the selected (config setting) unit.
                        barbSpeedConverter = UnitConverter.createConverter(voSpeedUnit, configSettingUnit);
                        speedUnitStr = configSettingUnit.getSymbol();
                    }
                }
                else
                {
                    // In U/V mode the U field's unit is taken as the unit of the derived speed,
                    // and direction is labelled in degrees.
                    Unit uCompUnit = mdvXSectVO.getUnit(uCompFieldName);
                    azimuthUnitStr = "deg";
                    speedUnitStr = uCompUnit.getSymbol();
                    if(!configSettingUnit.equals(uCompUnit))
                    {
                        barbSpeedConverter = UnitConverter.createConverter(uCompUnit, configSettingUnit);
                        speedUnitStr = configSettingUnit.getSymbol();
                    }
                }
            }
            catch(Exception exc)
            {
                _log.warning("AzWindMdvRenderer.render: Could not retrieve " +
                        "wind-barb Unit:\n ");
                LoggerUtils.logStackTrace(_log, exc);
                return;
            }
        }
        else
        {
            // Without a units setting, speed stays in the data's unit; a failure here is only
            // logged and rendering goes on.
            try
            {
                if(!useUAndVInsteadOfSpeedAndDir)
                {
                    azimuthUnitStr = mdvXSectVO.getUnit(azimuthFieldName).getSymbol();
                    speedUnitStr = mdvXSectVO.getUnit(speedFieldName).getSymbol();
                }
                else
                {
                    azimuthUnitStr = "deg";
                    speedUnitStr = mdvXSectVO.getUnit(uCompFieldName).getSymbol();
                }
            }
            catch(Exception exc)
            {
                _log.warning("AzWindMdvRenderer.render: Could not retrieve " +
                        "wind-barb Unit:\n ");
                LoggerUtils.logStackTrace(_log, exc);
            }
        }

        //
        // get data
        //
        float[] speedData   = new float[0];
        // Only the arrays for the active wind mode are filled; the others stay empty and are never
        // indexed.
        float[] azimuthData = new float[0];
        float[] uData = new float[0];
        float[] vData = new float[0];
        
        if (!useUAndVInsteadOfSpeedAndDir)
        {
            speedData   = mdvXSectVO.getValuesAsFloatArray(speedFieldName);
            azimuthData = mdvXSectVO.getValuesAsFloatArray(azimuthFieldName);
        }
        else
        {
            uData = mdvXSectVO.getValuesAsFloatArray(uCompFieldName);
            vData = mdvXSectVO.getValuesAsFloatArray(vCompFieldName);
        }
        
        // The converted altitude feeds only the fallback y scaling; the Xform path works with raw
        // vlevels.
        UnitConverter altConverter = null;
        try
        {
            // If the conversion fails, altConverter stays null and the fallback scaling below uses
            // raw altitudes from the data.
            altConverter = UnitConverter.createConverter(
                mdvXSectVO.getUnit(MdvVO.ALTITUDE_AXIS_NAME), windLayer.getAltitudeUnits());
        }
        catch (ConversionException ce)
        {
            _log.warning("AzWindXSectMdvGridRenderer.render - could not "
            		+ "convert altitude units: " + ce);
        }
        
        int numXCells = mdvXSectVO.getXCount();
        int numZCells = mdvXSectVO.getZCount();
        
        //
        // to render wind barbs on XSects, we will use zlevels as y values
        // and use the xlevels as x values
        //
        if(numZCells < 2)
        {
            // With fewer than two levels, no barbs are drawn.
            _log.log(RapLogLevel.DVLPR_WARNING, "Cannot render in AzWindXSectMdvGridRenderer.render() " +
					"since there is only < 2 vlevels.");
            return;
        }

        //
        // Get the vlevel array (altitudes) from the mdvXSectVO, and for each
        // level, calculate a 0-based image-coords y-value to use for plotting.
        //
        float[] vlevels = (float[])mdvXSectVO.getValues(MdvVO.ALTITUDE_AXIS_NAME);

        // Both coordinators are needed for the model-to-screen Xform; if either is null, y
        // positions come from linear scaling.
        ViewSpaceCoordinator vsc  = dlView.getViewSpaceCoordinator();
        ModelSpaceCoordinator msc = layerToRender.getModelSpaceCoordinator();
        
        Xform xformToUse = null;
        if( vsc != null && msc != null)
        {
            xformToUse = XformFactory.getInstance().createXform(msc, vsc, 
                new XformSpaceSpan(SpaceType.MODEL, SpaceType.SCREEN));
        }
        
        Dimension dlViewSize = dlView.getSize();
        // Each column of the grid gets an equal share of the view width.
        double cellWidth    = dlViewSize.getWidth()/(double)numXCells;
        //
        // Decide how many barbs to plot, and where they go.
        //
        double xExtent = dlViewSize.getWidth();
        double zExtent = dlViewSize.getHeight();
        
        //
        // scale the configured barb spacing (in pixels) to a cell step
        //
        double spacingFactor = 5; 
        
        // Turns the pixel spacing into a cell step: spacing 20, 200 columns, 800 px wide gives
        // 20*200/800*5 = 25, so every 25th column gets a barb; the product is integer until
        // divided by the double extent.
        int windbarbSpacingX = (int)Math.round(windBarbConfigSpacing * numXCells/
                                               xExtent * spacingFactor);
        int windbarbSpacingZ = (int)Math.round(windBarbConfigSpacing * numZCells/
                                               zExtent * spacingFactor);
        
        // A small spacing can round to 0, and clamping to 1 draws every cell and keeps the modulo
        // test from dividing by zero.
        if (windbarbSpacingX < 1) windbarbSpacingX = 1;
        if (windbarbSpacingZ < 1) windbarbSpacingZ = 1;
        
        // Path headings are computed only for flight-path orientation, and the null check in the
        // loop then leaves north-oriented barbs unrotated.
        PathHeadings pathHeadingsObj =  null;
        if(barbsAreFlightPathOriented)
            pathHeadingsObj = PathHeadings.getPathHeadings(dlView, windLayer.getPath());
        
        // One WindPOI and one pair of points are reused for every cell; each tooltip string is
        // built from the POI right after it is drawn, before the next cell overwrites it.
        WindPOI windPOI = new WindPOI();
        Point2D.Double dummyPoint = new Point2D.Double();
        Point2D.Double altPoint   = new Point2D.Double();
        int screenPointY = 0;
        
        // Clearing here keeps tooltips from a previous render from pointing at barbs that are no
        // longer drawn.
        _toolTipInfos.clear();
        
        for(int z = 0; z < numZCells; z++)
        {
            // The altitude by which to position barb along Y of screen:
            float altAverage = vlevels[z];
			// Fallback y: altitude 15000 in a 600 px high view gives 600 - 15000*600/30000 = 300,
			// mid-height; altitudes above 30000 land above the top edge.
			if (altConverter != null)
                altAverage = (float)altConverter.convert(altAverage);

            if(xformToUse != null)
            {
                // model space is in the data's vertical units, as for the grid rows
                altPoint.setLocation(0.0, vlevels[z]);
                // Only the y of the transformed point is used, since x comes from the column
                // index.
                screenPointY = (int)xformToUse.xform(altPoint, dummyPoint).y;
            }
            else
                screenPointY = (int)Math.round(
                    dlViewSize.getHeight() - (altAverage*dlViewSize.getHeight()/MAX_ALT_FOR_SCALING));
            
            // A cell is drawn only when its column and level are both multiples of their steps,
            // forming a regular lattice that starts at cell (0,0).
            for(int x = 0; x < numXCells; x++)
            {
                if((x%windbarbSpacingX == 0) && (z%windbarbSpacingZ == 0))
                {
                    // Centre of the cell, rounded: cell width 4 and x = 10 give 40 + 2 + 0.5 =
                    // 42.5, truncated to 42.
                    int screenX = (int)(x*cellWidth + cellWidth/2.0+0.5);
                    // Values are stored row by row with one row per level: 200 columns, z = 3, x =
                    // 10 gives index 610.
                    int index = z*numXCells + x;
                    float speedValue, azimuthValue;
                    if(!useUAndVInsteadOfSpeedAndDir)
                    {
                        speedValue  = speedData[index];
                        azimuthValue = azimuthData[index];
                        // A cell whose speed or direction is bad or missing is skipped, with no
                        // barb and no tooltip.
                        if( mdvXSectVO.isBadValue(speedFieldName, speedValue) ||
                            mdvXSectVO.isBadValue(azimuthFieldName, azimuthValue) ||
                            mdvXSectVO.isMissingValue(speedFieldName, speedValue) ||
                            mdvXSectVO.isMissingValue(azimuthFieldName, azimuthValue)) continue;
                        windPOI.setSpeedAndDir(speedValue, azimuthValue);
                    }
                    else
                    {
                        float uValue = uData[index];
                        float vValue = vData[index];
                        if( mdvXSectVO.isBadValue(uCompFieldName, uValue) ||
                            mdvXSectVO.isBadValue(vCompFieldName, vValue) ||
                            mdvXSectVO.isMissingValue(uCompFieldName, uValue) ||
                            mdvXSectVO.isMissingValue(vCompFieldName, vValue)) continue;
                        // Speed and direction are derived from U and V, so both modes share the
                        // code below.
                        windPOI.setUCompAndVComp(uValue, vValue);
                    }
                    
                    // This speed and direction corresponds to Earth headings:
                    speedValue = windPOI.getSpeed();
                    // Subtracting the path heading at this pixel gives direction relative to the
                    // track, which the renderer then draws as if the track pointed north.
                    azimuthValue = windPOI.getDir();
                    
                    // this is the flight path heading 
                    // at that screenX pixel location for plane barb orientation.
                    if(pathHeadingsObj != null)
                    {
                        double heading = pathHeadingsObj.getHeadingAt(screenX);
                        azimuthValue -= (float)heading;
                    }
                    
                    // Nose-right orientation turns the track-relative direction a further 90
                    // degrees, so the track points to the right.
                    if(barbOrientation.equals("orientedToFlightPathNoseRight"))
                    {
                        azimuthValue += 90;
                    }
                    // Conversion comes after direction handling and changes only the speed that is
                    // drawn and shown in the tooltip.
                    if(barbSpeedConverter != null)
                    {
                        speedValue = (float)barbSpeedConverter.convert(speedValue);
                    }
                    // Assumes the path holds at least one sample point per column, since the
                    // column index selects the point.
                    LonLatPoint thisPoint = windLayer.getPath().getSamplePoints()[x];
                    windPOI.setLocation(thisPoint.getLatitude(), thisPoint.getLongitude());
                    // The adjusted values overwrite the POI, so the tooltip shows converted speed
                    // and the oriented direction rather than the Earth heading.
                    windPOI.setSpeedAndDir(speedValue, azimuthValue);
                    ScreenPoint screenPoint = new ScreenPoint(screenX, screenPointY);
                    _poiRenderer.render(dlView, windPOI, false, screenPoint, null, graphics);
                    // Both values are rounded to whole numbers for the tooltip.
                    String windBarbToolTip ="Wind Speed: " + Math.round(windPOI.getSpeed()) + " " + speedUnitStr 
                        + "\n   Wind Direction: " + Math.round(windPOI.getDir())  + " " + azimuthUnitStr;
                    this.getToolTipInfos().add(new ToolTipInfo(dlView, screenPoint, 
						windBarbToolTip, this.getToolTipRenderer()));
                }
            }
        }
    }
    
    /**
     * A null colour leaves the current colour unchanged, and a renderer of any other type is not
     * recoloured.
     */
    protected void setColorOnRenderer(Color color)
    {
		if (color != null)
        {
			if (_poiRenderer instanceof WindBarbRenderer)
            {
				((WindBarbRenderer)_poiRenderer).setBarbColor(color);
			}
            else if (_poiRenderer instanceof WindVectorRenderer)
            {
				((WindVectorRenderer)_poiRenderer).setVectorColor(color);
			}
		}
	}
    
}
