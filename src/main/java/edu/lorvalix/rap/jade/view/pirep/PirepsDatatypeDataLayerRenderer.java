/*
 * Draws each edu.lorvalix.rap.datatype.Pirep from a layer's PirepsVO through a
 * PirepDatatypeRenderer and records a ToolTipInfo for it. render clears the shared tooltip list,
 * checks the layer type and builds a WORLD-to-SCREEN Xform from the view. It then projects each
 * pirep's longitude and latitude, drops points outside the view and hands the rest to the
 * renderer. getCSGroup lazily creates one group of four show-toggles and stores it on the base
 * class. getToolTipInfos hands out the same list that render refills, so its contents track the
 * latest render.
 */
package edu.lorvalix.rap.jade.view.pirep;

import edu.lorvalix.rap.datatype.Pirep;
import edu.lorvalix.rap.jade.model.DataLayer;
import edu.lorvalix.rap.jade.model.ScreenPoint;
import edu.lorvalix.rap.jade.model.pirep.PirepsVO;
import edu.lorvalix.rap.jade.model.visitable.AltitudeRangeVisitable;
import edu.lorvalix.rap.jade.view.DataLayerView;
import edu.lorvalix.rap.jade.view.renderer.DataLayerRenderer;
import edu.lorvalix.rap.jade.view.renderer.POIRenderer;
import edu.lorvalix.rap.jade.view.renderer.RendererException;
import edu.lorvalix.rap.jade.view.renderer.ToolTipRendererTextImpl;
import edu.lorvalix.rap.jade.view.tooltip.ToolTipInfo;
import edu.lorvalix.rap.jade.xform.SpaceType;
import edu.lorvalix.rap.jade.xform.ViewSpaceCoordinator;
import edu.lorvalix.rap.jade.xform.Xform;
import edu.lorvalix.rap.jade.xform.XformFactory;
import edu.lorvalix.rap.jade.xform.XformSpaceSpan;
import edu.lorvalix.rap.util.transfer.CopySettings;
import edu.lorvalix.rap.util.viewConfig.BooleanConfigSetting;
import edu.lorvalix.rap.util.viewConfig.CSGroup;
import edu.lorvalix.rap.util.viewConfig.ConfigException;
import edu.lorvalix.rap.util.viewConfig.SimpleCSGroup;

import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Logger;

/**
 * Draws edu.lorvalix.rap.datatype.Pirep records at their screen positions, skipping those off screen.
 * There is no altitude filtering.
 */
public class PirepsDatatypeDataLayerRenderer extends DataLayerRenderer {
	
	private Logger _log = Logger.getLogger (PirepsDatatypeDataLayerRenderer.class.getName());

	public static final String PIREPSDLRENDERER_ELEMENT =			  "PirepsDatatypeDataLayerRenderer";

	public static final String PIREPS_CSG_ID =                          "csg_pireps";
    public static final String HEIGHTS_CS_ID =                          "cs_pirepsHeights";
    public static final String WEATHER_CS_ID =                          "cs_pirepsWeather";
    public static final String ICING_CS_ID =                            "cs_pirepsIcing";
    public static final String TURBULENCE_CS_ID =                       "cs_pirepsTurbulence";
    
    private PirepDatatypeRenderer _pirepRenderer = new PirepDatatypeRenderer();      
    private ToolTipRendererTextImpl _pirepToolTipRenderer = new PirepDatatypeToolTipRenderer();
    /**
     * Holds one entry per drawn pirep and is refilled from empty by each render call.
     */
    private List _toolTipInfos = new ArrayList();
    
    
    // ------------------------------------------------------------------
    public Object copy (CopySettings settings) throws Exception {
        // Returns whatever super.copy produces; no state of this class is handled here.
        return super.copy (settings);
    }
    
    // ------------------------------------------------------------------
    public Collection getToolTipInfos () {
        // The field itself is returned, so a caller's reference sees each later render clear and
        // refill it.
        return _toolTipInfos;
    }

    // ------------------------------------------------------------------	
    public CSGroup getCSGroup() {
        // Create this csg the one time so that cached state works
        if (null == super.getCSGroup()) {
            // Created only when the base class holds no group, so every later call returns the
            // same instance and its cached state.
            try {
                CSGroup csGroup = new SimpleCSGroup();
                csGroup.setName(PIREPS_CSG_ID);

                BooleanConfigSetting showHeights = new BooleanConfigSetting(false);
                showHeights.setId(HEIGHTS_CS_ID);
                showHeights.setLabel("Show Heights");
                csGroup.addConfigSetting(showHeights);

                BooleanConfigSetting showWeather = new BooleanConfigSetting(false);
                showWeather.setId(WEATHER_CS_ID);
                showWeather.setLabel("Show Weather");
                csGroup.addConfigSetting(showWeather);

                BooleanConfigSetting showIcing = new BooleanConfigSetting(true);
                showIcing.setId(ICING_CS_ID);
                showIcing.setLabel("Show Icing");
                csGroup.addConfigSetting(showIcing);

                // Here both icing and turbulence start enabled, unlike in PirepsDataLayerRenderer;
                // heights and weather start off.
                BooleanConfigSetting showTurbulence = new BooleanConfigSetting(true);
                showTurbulence.setId(TURBULENCE_CS_ID);
                showTurbulence.setLabel("Show Turbulence");
                csGroup.addConfigSetting(showTurbulence);

                // The state is cached only after all four settings have been added.
                csGroup.cacheState(); 
                setCSGroup(csGroup);
            }
            catch (ConfigException ce) {
                // On ConfigException nothing is stored, so the base class's value (null on the
                // first call) is returned and the next call tries again.
                _log.warning("PirepsDatatypeDataLayerRenderer.getCSGroup: Cannot create CSGroup:\n" + ce);
            }
        }
        return super.getCSGroup();
    } // end getCSGroup()
    
    // ------------------------------------------------------------------
    public void render(DataLayerView dlView, DataLayer layerToRender,
                      Graphics g) throws RendererException {
        
        // Nothing is drawn here, so the tooltip infos from the previous render are cleared.
        if (dlView.getDataLayer().getValueObject() == null) {
            _toolTipInfos.clear();
            return;
        }
    
        // Cleared before the type check, so a RendererException leaves no tooltips from an earlier
        // render.
        _toolTipInfos.clear();

        // Only the layer's type is checked; no altitude range is read from it.
        if (!(layerToRender instanceof AltitudeRangeVisitable)) {
            throw new RendererException("Cannot render a " + layerToRender.getClass().getName() +
                                        " when expecting a AltitudeRangeVisitable in " +
                                        "PirepsDatatypeDataLayerRenderer.render(). ");
        }

        // Values must be a List of edu.lorvalix.rap.datatype.Pirep, or the cast in the loop throws.
        PirepsVO pirepsVO = (PirepsVO) layerToRender.getValueObject();
        List pirepsList = (List) pirepsVO.getValues();
            
        // try to get the transform to screen space
        ViewSpaceCoordinator vsc = dlView.getViewSpaceCoordinator();
        Xform xformToUse = XformFactory.getInstance().createXform (
            vsc,
            new XformSpaceSpan (SpaceType.WORLD, SpaceType.SCREEN)
        );
    
        // Without a transform the method returns early, with the tooltip list empty and no log
        // line.
        if (xformToUse == null) {
            return;
        }
    
        int screenWidth = dlView.getWidth ();
        int screenHeight = dlView.getHeight (); 
        // Anchored at 0,0, so its width and height are the largest accepted x and y.
        Rectangle screenBounds = new Rectangle (screenWidth, screenHeight);
    
        // Reused as the destination of every xform call and reassigned from its result, so the
        // loop allocates no extra output points.
        Point2D.Double pirepScreenPointDouble = new Point2D.Double ();
        ScreenPoint pirepScreenPoint = null;
    
        // Draw pireps.
        
        Iterator iter = pirepsList.iterator();
        int numPirepsRendered = 0;
        int numDroppedFromOffscreen = 0;
        int numDroppedFromAltitude = 0;
    
        while (iter.hasNext() ) {
            Pirep pirep = (Pirep) iter.next();
            // Longitude goes in as x and latitude as y.
            pirepScreenPointDouble = xformToUse.xform (
                new Point2D.Double (pirep.getLongitude(), pirep.getLatitude()), 
                pirepScreenPointDouble
            );
            
            // The cast truncates toward zero, so -0.4 becomes 0 and is kept. The checks use < 0
            // and >, so a point exactly on the right or bottom edge is still drawn.
            pirepScreenPoint = new ScreenPoint((int)pirepScreenPointDouble.getX(),(int)pirepScreenPointDouble.getY());

            // Only display pireps that are onscreen
            if (     (pirepScreenPoint.getX() < 0) 
                  || (pirepScreenPoint.getX() > screenBounds.getWidth())
                  || (pirepScreenPoint.getY() < 0) 
                  || (pirepScreenPoint.getY() > screenBounds.getHeight()) ){
                numDroppedFromOffscreen++;
                continue;
            }
    
            // TODO: Filter out pireps when outside of altitude range???

            _pirepRenderer.render(dlView, pirep, false, pirepScreenPoint, screenBounds, g);
            numPirepsRendered++;
                
            // A ToolTipInfo is added only for pireps that were drawn, at the same screen point
            // used for drawing.
            _toolTipInfos.add (
                new ToolTipInfo(dlView, pirepScreenPoint, pirep, _pirepToolTipRenderer)
            );
        } // end while (iter.hasNext())
        // The FINE-level summary reports how many pireps in the list were drawn and how many fell
        // off screen.
        _log.fine(getId() + ": rendered " + numPirepsRendered + " of " + pirepsList.size() + " pireps." + 
            "  Dropped " + numDroppedFromOffscreen + " off screen, " + numDroppedFromAltitude + " out of altitude range");
    
    } // end render()
    
    //------------------------------------------------------------------    
    public PirepDatatypeRenderer getPirepRenderer(){
        return _pirepRenderer;
    }
    
    //------------------------------------------------------------------
    public POIRenderer getPirepDatatypeToolTipRenderer(){
        return _pirepToolTipRenderer;
    }

    //------------------------------------------------------------------
    public void setDatatypePirepRenderer(PirepDatatypeRenderer pirepRenderer) {
        // The replacement renderer is used from the next render call on.
        _pirepRenderer = pirepRenderer;
    }

    //------------------------------------------------------------------
    public void setDatatypePirepToolTipRenderer(ToolTipRendererTextImpl pirepDatatypeToolTipRenderer) {
        _pirepToolTipRenderer = pirepDatatypeToolTipRenderer;
    }
    
} // end PirepsDatatypeDataLayerRenderer
