/*
 * Draws a shapefile layer by picking a polygon, point or line sub-renderer from the loaded
 * ShapefileWrapper's shape type and delegating to it. Before delegating, render copies label
 * color, label font size, symbol color and drawing width from the "csg_shapefile" settings onto
 * both itself and the chosen sub-renderer. The three sub-renderers are created once per instance
 * and keep whatever settings earlier calls gave them.
 */
package edu.lorvalix.rap.jade.extensions.shapefile.view;

import edu.lorvalix.rap.jade.extensions.shapefile.model.ShapefileDataLayer;
import edu.lorvalix.rap.jade.extensions.shapefile.model.ShapefileWrapper;
import edu.lorvalix.rap.jade.model.DataLayer;
import edu.lorvalix.rap.jade.view.DataLayerView;
import edu.lorvalix.rap.jade.view.renderer.DataLayerRenderer;
import edu.lorvalix.rap.jade.view.renderer.RendererException;
import edu.lorvalix.rap.util.log.RapLogLevel;
import edu.lorvalix.rap.util.transfer.CopySettings;
import edu.lorvalix.rap.util.viewConfig.CSGroup;
import edu.lorvalix.rap.util.viewConfig.ColorConfigSetting;
import edu.lorvalix.rap.util.viewConfig.ConfigException;
import edu.lorvalix.rap.util.viewConfig.ConfigSetting;
import edu.lorvalix.rap.util.viewConfig.fontConfig.FontSizeConfigSetting;

import java.awt.Graphics;
import java.util.logging.Logger;

public class ShapefileDataLayerRenderer extends ShapefileDataLayerRendererBase 
{

	private static final Logger _log = 
		Logger.getLogger(ShapefileDataLayerRenderer.class.getName());

	private DataLayerRenderer _lineRenderer = new ShapefileLineSegmentRenderer();
	private DataLayerRenderer _polyRenderer = new ShapefilePolygonRenderer();

	private DataLayerRenderer _pointRenderer = new ShapefilePointRenderer();
	
	/**
	 * creates a new shapefile data layer renderer
	 */
	public ShapefileDataLayerRenderer()
	{
	}

	/**
	 * copies this renderer via the superclass
	 */
	public Object copy(CopySettings settings) throws Exception
	{
		return (ShapefileDataLayerRenderer)super.copy(settings);
	}

	/**
	 * renders the shapefile data layer with the renderer matching its shape type
	 */
	public void render(DataLayerView dlView, DataLayer layerToRender, Graphics g) throws RendererException
	{
		// Other layer types are refused with an exception, while a missing value object, settings
		// group or empty record list only logs and returns.
		if(!(layerToRender instanceof ShapefileDataLayer)) {
			throw new RendererException("Cannot render a " + layerToRender.getClass().getName() + " when expecting a " +
					"ShapefileDataLayer in ShapefileDataLayerRenderer.render(). ");
			
		}
				
		ShapefileWrapper shapeVO = (ShapefileWrapper)layerToRender.getValueObject();
		if(shapeVO == null){
			_log.log(RapLogLevel.DVLPR_WARNING,
					"Could not render the layer " + layerToRender.getDisplayName() +
					" in ShapefileDataLayerRenderer.render() because " +
					"the VO is null.");
			return;
		}

		CSGroup shapefileCSG = dlView.getCSGroup().getCSGroup("csg_shapefile");

		if(null == shapefileCSG)
		{
			_log.log(RapLogLevel.WARNING,
					"ShapefileDataLayerRenderer.render: " +
					"received a null Shapefile CSGroup.");
			return;
		}
		ShapefileDataLayerRendererBase activeRenderer = null;
		String rendererDesc = "";
		// An empty list, as ShapefileWrapper leaves when loading fails before any record is read,
		// draws nothing.
		if(shapeVO.getRecords().size() ==0){
			_log.log(RapLogLevel.WARNING,
					"ShapefileDataLayerRenderer.render: " +
					"received a null Shapefile, probably as a result " +
					"of an incorrect or non-existent shapefile path.");
			return;
		}
		else {
			//determine which renderer to use
			if(shapeVO.getShapeType().isPolygonType())
			{
				activeRenderer = (ShapefileDataLayerRendererBase)_polyRenderer;
				rendererDesc = "POLY";
			}
			else if(shapeVO.getShapeType().isPointType())
			{
				activeRenderer = (ShapefileDataLayerRendererBase)_pointRenderer;	
				rendererDesc = "POINT";
			}
			else
			{
				activeRenderer = (ShapefileDataLayerRendererBase)_lineRenderer;
				rendererDesc = "ARC";
			}
		}

		try
		{
			ColorConfigSetting colorCS = 
				(ColorConfigSetting) shapefileCSG.getConfigSetting("cs_shapefileLabelColor");
			activeRenderer.setAttrColor(colorCS.getColor());
				
			FontSizeConfigSetting fontCS = 
					(FontSizeConfigSetting) shapefileCSG.getConfigSetting("cs_shapefileLabelFontSize");

			// "12" gives 12.0f, and deriveFont keeps this renderer's face while changing only the
			// size; a non-numeric value throws NumberFormatException, which is not caught here.
			float fontSize = new Float(fontCS.getSelectedValue()).floatValue();
			
			setFont(getFont().deriveFont(fontSize));
			activeRenderer.setFont(getFont());
			
			ColorConfigSetting symbolColorCS = 
				(ColorConfigSetting) shapefileCSG.getConfigSetting("cs_shapefileSymbolColor");

			setColor(symbolColorCS.getColor());
			activeRenderer.setColor(symbolColorCS.getColor());
			
			ConfigSetting lineWidthCS = shapefileCSG.getConfigSetting("cs_shapefileDrawingWidth");
			String lineWidth = lineWidthCS.getSelectedValue();
			setDrawingWidth(lineWidth);
			activeRenderer.setDrawingWidth(lineWidthCS.getSelectedValue());

		}
		catch(ConfigException ce)
		{
			// A ConfigException skips the remaining settings, so the sub-renderer keeps values
			// from earlier calls for them.
			_log.log(RapLogLevel.DVLPR_WARNING,
					"ShapefileDataLayerRenderer.render: could not get label color from CSGroup.");
		} 
		
		// Reapplies this renderer's color so the sub-renderer gets one even when the settings
		// block failed before the symbol color was set.
		activeRenderer.setColor(getColor());
		
		g.setFont(getFont());
		
		activeRenderer.render(dlView, layerToRender, g);
		_log.log(RapLogLevel.METHOD_DETAIL, "ShapefileDataLayerRenderer using " + rendererDesc);
		
	}

}
