/*
 * Draws each TAF of a TafsDataLayer at its station's screen position and records a tooltip area
 * for each one drawn. render projects station longitude and latitude from world to screen space.
 * It passes only points strictly inside the view to the POI renderer and rebuilds _toolTipInfos on
 * each successful pass. getToolTipInfos exposes that list. getCSGroup builds the layer's boolean
 * display settings on first use; their ids are the keys the config panel uses to create its
 * checkboxes.
 */
package edu.lorvalix.rap.jade.view.taf;

import edu.lorvalix.rap.datatype.Station;
import edu.lorvalix.rap.datatype.Taf;
import edu.lorvalix.rap.jade.model.DataLayer;
import edu.lorvalix.rap.jade.model.taf.TafsDataLayer;
import edu.lorvalix.rap.jade.model.taf.TafsVO;
import edu.lorvalix.rap.jade.view.DataLayerView;
import edu.lorvalix.rap.jade.view.renderer.DataLayerRenderer;
import edu.lorvalix.rap.jade.view.renderer.RendererException;
import edu.lorvalix.rap.jade.view.tooltip.ToolTipInfo;
import edu.lorvalix.rap.jade.xform.SpaceType;
import edu.lorvalix.rap.jade.xform.ViewSpaceCoordinator;
import edu.lorvalix.rap.jade.xform.Xform;
import edu.lorvalix.rap.jade.xform.XformFactory;
import edu.lorvalix.rap.jade.xform.XformSpaceSpan;
import edu.lorvalix.rap.util.log.RapLogLevel;
import edu.lorvalix.rap.util.transfer.CopySettings;
import edu.lorvalix.rap.util.viewConfig.BooleanConfigSetting;
import edu.lorvalix.rap.util.viewConfig.CSGroup;
import edu.lorvalix.rap.util.viewConfig.ConfigException;
import edu.lorvalix.rap.util.viewConfig.SimpleCSGroup;

import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Logger;

/** Renders TAFs onto a map view. */
public class TafDataLayerRenderer extends DataLayerRenderer {

   private static final Logger _log = 
      Logger.getLogger(TafDataLayerRenderer.class.getName());
   
   /**
    * Refilled from scratch by render; getToolTipInfos returns this same list object, so callers
    * see later renders' changes.
    */
   private List _toolTipInfos = new ArrayList();
   
   /**
    * Each id keys one setting built in getCSGroup; TafDLConfigPanel looks settings up by these
    * same constants.
    */
   public static final String TAFS_CSG_ID = "csg_tafs";
   public static final String WIND_BARBS_CS_ID = "cs_tafsWindBarbs";
   public static final String VISIBILITY_CS_ID = "cs_tafsVisibility";
   public static final String REL_HUM_CS_ID = "cs_tafsRelHumidity";
   public static final String STATION_ID_CS_ID = "cs_tafsStationID";
   public static final String CEILING_CS_ID = "cs_tafsCeiling";
   public static final String WEATHER_CS_ID = "cs_tafsWeather";
   public static final String FLT_CAT_ID = "cs_tafsFltCat";
   public static final String ALTIMETER_CS_ID = "cs_tafsAltimeter";

   
   /** Constructor */
   public TafDataLayerRenderer() {
      // The default POI renderer is a TafFieldsRenderer, which render uses to size tooltip areas
      // by forecast count.
      setPOIRenderer (new TafFieldsRenderer());
      setToolTipRenderer (new TafToolTipRenderer());
   }
   
   /** Return a copy of this object */
   public Object copy(CopySettings settings) throws Exception {
      return super.copy(settings);
   }

   public Collection getToolTipInfos() {
      return _toolTipInfos;
   }
   
   
   /** 
    * Render the taf records onto the graphics.  The
    * layer passed in should be of type TafsDataLayer.
    */
   public void render (DataLayerView dlView, DataLayer layerToRender, 
                       Graphics g) throws RendererException {
      
      // If there is no value object, there is nothing to render.
      if (dlView.getDataLayer().getValueObject() == null) {
         // Nothing is drawn, so no tooltip areas remain from the previous render.
         _toolTipInfos.clear();
         return;
      }
      
      // Ensure appropriate layer type
      if (! (layerToRender instanceof TafsDataLayer) ) {
         // This type check comes after the empty check, and that check reads the view's own layer
         // rather than layerToRender. So a missing value object returns quietly even for a wrong
         // layer type.
         throw new RendererException (
            "Cannot render a " + layerToRender.getClass().getName() + 
            " when expecting a TafsDataLayer in " + 
            "TafsDataLayerRenderer.render(). ");
      }

      // The list is cleared only after both checks pass; a wrong layer type throws and leaves the
      // previous tooltip areas in place.
      _toolTipInfos.clear();

      TafsVO tafsVO = ((TafsDataLayer)layerToRender).getTafsVO();
      // Each element of the values list is cast to Taf in the loop below.
      List tafsList = (List)tafsVO.getValues();
 
      // get a viewSpaceCoordinator for the view
      ViewSpaceCoordinator vsc = dlView.getViewSpaceCoordinator();
      
      // create an Xform from world space to screen space
      XformSpaceSpan spaces = 
         new XformSpaceSpan (SpaceType.WORLD, SpaceType.SCREEN);
      Xform xformToUse = 
         XformFactory.getInstance().createXform(vsc,spaces);
      // Without a transform nothing is drawn, and since the list was already cleared, no tooltip
      // areas remain.
      if (null == xformToUse) {
         _log.log (RapLogLevel.DVLPR_WARNING, 
                   "TafDataLayerRenderer.render: Xform is null");
         return;
      }

      // get width and height of the view window 
      int screenWidth = dlView.getWidth();
      int screenHeight = dlView.getHeight();
      
      // create a rectangle to represent the screen bounds
      Rectangle screenBounds = new Rectangle(screenWidth, screenHeight);
      Point2D.Double tafScreenPointDouble = null;
      boolean drawShadow = false;
      boolean showHeights = false;
      
      g.getFont();
      
      // circle center radius
      int lineWidth=1;
      // The tooltip box is radius*2 = 12 pixels high and 12 pixels wide per current forecast.
      int radius = 6;
      
          
      Point2D.Double center = new Point2D.Double();
      Iterator iter = tafsList.iterator();
      while (iter.hasNext()) {
         Taf taf = (Taf)iter.next();
         Station tafStation = taf.getStation();
         // center is passed as the output argument and reassigned from the result, so one Point2D
         // is reused for every station.
         center = 
            xformToUse.xform(new Point2D.Double(
                                tafStation.getLongitude(),
                                tafStation.getLatitude()), 
                             center);
         // Screen coordinates are truncated to ints: 100.9 becomes 100.
         Point centerPoint = new Point((int)center.getX(),
                                       (int)center.getY());
         // The bounds test is strict, so a station with x or y of 0, or exactly at the view width
         // or height, is skipped and gets no tooltip.
         if (centerPoint.getX() > 0 && centerPoint.getY() > 0 &&
             centerPoint.getX() < dlView.getWidth() && 
             centerPoint.getY() < dlView.getHeight()) {
            getPOIRenderer().render (dlView, taf, true, 
                  centerPoint, screenBounds, g);
            // this is inelegant but we need to register the correct area for
            // the tooltip based on number of forecasts 
            if (getPOIRenderer() instanceof TafFieldsRenderer) {
               // The box starts radius pixels up and left of the point. With 3 current forecasts,
               // a station at (200,150) gets a box at (194,144) that is 36 wide and 12 high. The
               // count is read right after this TAF is rendered.
               _toolTipInfos.add(
                     new ToolTipInfo(dlView, new Rectangle2D.Double(
                     centerPoint.getX() - radius, centerPoint.getY() - radius,
                     radius*2*((TafFieldsRenderer)getPOIRenderer()).getNumCurrForecasts(), 
                     radius*2), taf, getToolTipRenderer()));
            } else {
               // Other POI renderers get a tooltip anchored at the point alone.
               _toolTipInfos.add(
                     new ToolTipInfo(dlView, centerPoint, taf, 
                     getToolTipRenderer()));
            }
         }
      }         
   }   

   /** 
    * Lazy initialization of the CSGroup.
	*/
   public CSGroup getCSGroup() {
		// The group is built only once and later calls return the stored one. If a ConfigException
		// occurs, nothing is stored, so this call returns whatever the base holds and the next
		// call tries again.
		if (null == super.getCSGroup()) {
			try {
            CSGroup csGroup = new SimpleCSGroup();
				csGroup.setName(TAFS_CSG_ID);
				
				BooleanConfigSetting showWindBarbs = 
					new BooleanConfigSetting(false);
				showWindBarbs.setId(WIND_BARBS_CS_ID);
				showWindBarbs.setLabel("Show Wind Barbs");
				csGroup.addConfigSetting(showWindBarbs);
				
				BooleanConfigSetting showVis = 
					new BooleanConfigSetting(false);
				showVis.setId(VISIBILITY_CS_ID);
				showVis.setLabel("Show Visibility");
				csGroup.addConfigSetting(showVis);				
								
				BooleanConfigSetting showStationID = 
					new BooleanConfigSetting(false);
				showStationID.setId(STATION_ID_CS_ID);
				showStationID.setLabel("Show Station ID");
				csGroup.addConfigSetting(showStationID);
				
				BooleanConfigSetting showCeiling = 
					new BooleanConfigSetting(false);
				showCeiling.setId(CEILING_CS_ID);
				showCeiling.setLabel("Show Ceiling");
				csGroup.addConfigSetting(showCeiling);

				BooleanConfigSetting showWeather = 
					new BooleanConfigSetting(false);
				showWeather.setId(WEATHER_CS_ID);
				showWeather.setLabel("Show Weather");
				csGroup.addConfigSetting(showWeather);	
				
				
				BooleanConfigSetting showFltCat = 
					new BooleanConfigSetting(true);
				showFltCat.setId(FLT_CAT_ID);
				showFltCat.setLabel("Show Flight Cat");
				csGroup.addConfigSetting(showFltCat);	
				
				BooleanConfigSetting showAltimeter = 
					new BooleanConfigSetting(false);
				showAltimeter.setId(ALTIMETER_CS_ID);
				showAltimeter.setLabel("Show Altimeter");
				csGroup.addConfigSetting(showAltimeter);					
								
            csGroup.cacheState();
            setCSGroup(csGroup);
         } catch (ConfigException ce) {
            _log.warning ("TafFieldsRenderer.getCSGroup: " + 
                          "Cannot create CSGroup:\n" + ce);
         }
      }
      return super.getCSGroup();
   }  
   
   
}
