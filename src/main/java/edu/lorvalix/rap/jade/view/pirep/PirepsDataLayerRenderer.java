/*
 * Draws each Pirep from a layer's PirepsVO at its world-to-screen position, keeping only pireps
 * that land inside the view and whose reported altitudes overlap the layer's altitude range.
 * getCSGroup lazily builds one group of four show-toggles and stores it on the base class. render
 * converts the layer's range to feet once. It then projects each pirep's lon/lat through a
 * WORLD-to-SCREEN Xform, filters it, hands drawing to the PirepRenderer and records a ToolTipInfo
 * for it. The tooltip list is shared state: render clears and refills it, and getToolTipInfos
 * exposes that same list, so its contents follow the latest render call.
 */
package edu.lorvalix.rap.jade.view.pirep;

import edu.lorvalix.rap.jade.model.DataLayer;
import edu.lorvalix.rap.jade.model.ScreenPoint;
import edu.lorvalix.rap.jade.model.pirep.Pirep;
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
import edu.lorvalix.rap.util.dataWrapper.DoubleRange;
import edu.lorvalix.rap.util.log.LoggerUtils;
import edu.lorvalix.rap.util.transfer.CopySettings;
import edu.lorvalix.rap.util.unit.AltitudeUnitConverter;
import edu.lorvalix.rap.util.unit.ConversionException;
import edu.lorvalix.rap.util.unit.Unit;
import edu.lorvalix.rap.util.unit.UnitConverter;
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

public class PirepsDataLayerRenderer extends DataLayerRenderer {
    
    private Logger _log = Logger.getLogger (PirepsDataLayerRenderer.class.getName());

    public static final String PIREPSDLRENDERER_ELEMENT =             "PirepsDataLayerRenderer";

    public static final String PIREPS_CSG_ID =                          "csg_pireps";
    public static final String HEIGHTS_CS_ID =                          "cs_pirepsHeights";
    public static final String WEATHER_CS_ID =                          "cs_pirepsWeather";
    public static final String ICING_CS_ID =                            "cs_pirepsIcing";
    public static final String TURBULENCE_CS_ID =                       "cs_pirepsTurbulence";
        
    private PirepRenderer _pirepRenderer = new PirepRenderer();      
    private ToolTipRendererTextImpl _pirepToolTipRenderer = new PirepToolTipRenderer();
    /**
     * Refilled from empty by each render call, with one entry per drawn pirep in the order the
     * pireps were drawn.
     */
    private List _toolTipInfos = new ArrayList();
    
    // ------------------------------------------------------------------
    public Object copy (CopySettings settings) throws Exception {
        // The cast only narrows the type of the object super.copy returns; no field of this class
        // is handled here.
        return (PirepsDataLayerRenderer)super.copy (settings);
    }
    
    // ------------------------------------------------------------------
    public Collection getToolTipInfos () {
        // Returns the field itself, so a caller holding it sees it emptied and refilled by the
        // next render.
        return _toolTipInfos;
    }

    // ------------------------------------------------------------------ 
    public CSGroup getCSGroup() {
        // Create this csg the one time so that cached state works
        if (null == super.getCSGroup()) {
            // Built only while the base class holds no group, so later calls return the same
            // instance and the state cached below survives.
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

                // Only icing starts enabled; heights, weather and turbulence start off.
                BooleanConfigSetting showIcing = new BooleanConfigSetting(true);
                showIcing.setId(ICING_CS_ID);
                showIcing.setLabel("Show Icing");
                csGroup.addConfigSetting(showIcing);

                BooleanConfigSetting showTurbulence = new BooleanConfigSetting(false);
                showTurbulence.setId(TURBULENCE_CS_ID);
                showTurbulence.setLabel("Show Turbulence");
                csGroup.addConfigSetting(showTurbulence);

                // The state is cached only after all four settings are added, so the snapshot
                // covers every one of them.
                csGroup.cacheState(); 
                setCSGroup(csGroup);
            }
            catch (ConfigException ce) {
                // On failure nothing is stored, so the method returns whatever the base class
                // holds (null on the first call) and the next call tries again.
                _log.warning("PirepsDataLayerRenderer.getCSGroup: Cannot create CSGroup:\n" + ce);
            }
        }
        return super.getCSGroup();
    } // end getCSGroup()

    
    // ------------------------------------------------------------------
    public void render(DataLayerView dlView, DataLayer layerToRender,
                      Graphics g) throws RendererException {
        
        // This checks the view's own layer, not layerToRender. Nothing is drawn then, so the
        // tooltip infos from the previous render are cleared.
        if (dlView.getDataLayer().getValueObject() == null) {
            _toolTipInfos.clear();
            return;
        }
    
        // Cleared before the type check, so if the exception below is thrown the list is left
        // empty rather than holding entries from the last render.
        _toolTipInfos.clear();

        // This check must come before the cast below, so a layer of another type fails with a
        // RendererException naming its class.
        if (!(layerToRender instanceof AltitudeRangeVisitable)) {
            throw new RendererException("Cannot render a " + layerToRender.getClass().getName() +
                                        " when expecting an AltitudeRangeVisitable in " +
                                        "PirepsDataLayerRenderer.render(). ");
        }

        AltitudeRangeVisitable altitudeDL = (AltitudeRangeVisitable) layerToRender;
        
        // The value object must be a PirepsVO whose values are a List of Pirep; either cast throws
        // otherwise.
        PirepsVO pirepsVO = (PirepsVO) layerToRender.getValueObject();
        List pirepsList = (List) pirepsVO.getValues();
            
        // try to get the transform to screen space
        ViewSpaceCoordinator vsc = dlView.getViewSpaceCoordinator();
        Xform xformToUse = XformFactory.getInstance().createXform (
            vsc,
            new XformSpaceSpan (SpaceType.WORLD, SpaceType.SCREEN)
        );
    
        // Without a transform nothing can be placed, so the method returns with the tooltip list
        // already empty and writes no log line.
        if (xformToUse == null) {
            return;
        }
    
        int screenWidth = dlView.getWidth ();
        int screenHeight = dlView.getHeight (); 
        // The Rectangle sits at 0,0 with the view's size, so its width and height serve as the
        // largest on-screen x and y.
        Rectangle screenBounds = new Rectangle (screenWidth, screenHeight);
    
        // Passed to every xform call as the destination and reassigned from the return value, so
        // one Point2D serves the whole loop.
        Point2D.Double pirepScreenPointDouble = new Point2D.Double ();
        ScreenPoint pirepScreenPoint = null;
    
        // Draw pireps.
        double altMax;
        double altMin;
        DoubleRange thisAltRange;
            
        altitudeDL.getAltitudeRange();
    
        Iterator iter = pirepsList.iterator();
        int numPirepsRendered = 0;
        int numDroppedFromOffscreen = 0;
        int numDroppedFromAltitude = 0;

        // Make copy of altitude range in feet
        DoubleRange altRange = altitudeDL.getAltitudeRange();
        if (null != altRange) {
            if (! altitudeDL.getAltitudeUnits().equals(Unit.FEET_UNIT)) {
                // Convert altRange
                try {
                    double minAltConverted = altitudeDL.getAltitudeRange().getMinValue();
                    double maxAltConverted = altitudeDL.getAltitudeRange().getMaxValue();
                    // Both ends pass through one converter into a new DoubleRange; if conversion
                    // throws, the stack trace is logged and altRange keeps the range as the layer
                    // returned it.
                    UnitConverter converter = AltitudeUnitConverter.createConverter(altitudeDL.getAltitudeUnits(), Unit.FEET_UNIT);
                    minAltConverted = converter.convert(minAltConverted);
                    maxAltConverted = converter.convert(maxAltConverted);
                    altRange = new DoubleRange(minAltConverted, maxAltConverted);
                } catch (ConversionException e) {
                    LoggerUtils.logStackTrace(_log, e);
                }
            }
        }

        
        while (iter.hasNext() ) {
            Pirep pirep = (Pirep) iter.next();
            pirepScreenPointDouble = xformToUse.xform (
                new Point2D.Double (pirep.getLon(), pirep.getLat()), 
                pirepScreenPointDouble
            );
            
            // The int cast truncates toward zero, so an x of -0.7 becomes 0 and passes the check
            // below. The bounds are inclusive, so a point exactly at the view's width or height is
            // still drawn.
            pirepScreenPoint = new ScreenPoint((int)pirepScreenPointDouble.getX(),(int)pirepScreenPointDouble.getY());

            // Only display pireps that are onscreen
            if (     (pirepScreenPoint.getX() < 0) 
                  || (pirepScreenPoint.getX() > screenBounds.getWidth())
                  || (pirepScreenPoint.getY() < 0) 
                  || (pirepScreenPoint.getY() > screenBounds.getHeight()) ){
                numDroppedFromOffscreen++;
                continue;
            }
    
            // Filter out pireps when outside of altitude range
            altMin = altMax = pirep.getFlightLevBottom();
            // altMin and altMax both start at the flight level. Each non-zero bottom can only
            // lower altMin, and each non-zero top can only raise altMax. A value of 0 is treated
            // as unset and never widens the span. Example: flight level 50, icing 30 to 80 and all
            // else 0 give altMin 30 and altMax 80.
            if (pirep.getSkyCoverageBottom() != 0)
                if (pirep.getSkyCoverageBottom() < altMin)
                    altMin = pirep.getSkyCoverageBottom();
            if (pirep.getSkyCoverageTop() != 0)
                if (pirep.getSkyCoverageTop() > altMax)
                    altMax = pirep.getSkyCoverageTop();
            if (pirep.getIcingBot() != 0)
                if (pirep.getIcingBot() < altMin)
                    altMin = pirep.getIcingBot();
            if (pirep.getIcingTop() != 0)
                if (pirep.getIcingTop() > altMax)
                    altMax = pirep.getIcingTop();
            if (pirep.getTurbulenceBot() != 0)
                if (pirep.getTurbulenceBot() < altMin)
                     altMin = pirep.getTurbulenceBot();
            if (pirep.getTurbulenceTop() != 0)
                if (pirep.getTurbulenceTop() > altMax)
                    altMax = pirep.getTurbulenceTop();            

            // Both ends are scaled by 100 to compare against the feet range, so the example above
            // becomes 3000 to 8000 before the overlaps test.
            thisAltRange = new DoubleRange(altMin*100, altMax*100);
            if (null != altRange) {            
                // A pirep with no overlap is counted and skipped before drawing, so it gets no
                // tooltip either.
                if (!altRange.overlaps(thisAltRange)) {
                    numDroppedFromAltitude++;
                    continue;
                }
            }
        
            // Drawing is delegated with selected set to false. A tooltip is added only after a
            // pirep passes both filters, at the same truncated screen point.
            _pirepRenderer.render(dlView, pirep, false, pirepScreenPoint, screenBounds, g);
            numPirepsRendered++;
                
            _toolTipInfos.add (
                new ToolTipInfo(dlView, pirepScreenPoint, pirep, _pirepToolTipRenderer)
            );
        } // end while (iter.hasNext())
        // The FINE-level summary shows how many of the list's pireps were drawn, how many were off
        // screen and how many were out of range.
        _log.fine(getId() + ": rendered " + numPirepsRendered + " of " + pirepsList.size() + " pireps." + 
            "  Dropped " + numDroppedFromOffscreen + " off screen, " + numDroppedFromAltitude + " out of altitude range");
    
    } // end render()
    
    //------------------------------------------------------------------    
    public PirepRenderer getPirepRenderer(){
        return _pirepRenderer;
    }
    
    //------------------------------------------------------------------
    public POIRenderer getPirepToolTipRenderer(){
        // The tooltip renderer is handed out typed only as a POIRenderer.
        return _pirepToolTipRenderer;
    }
  
    //------------------------------------------------------------------
    public void setPirepRenderer(PirepRenderer pirepRenderer) {
        // The replacement is used from the next render call on.
        _pirepRenderer = pirepRenderer;
    }

    //------------------------------------------------------------------
    public void setPirepToolTipRenderer(ToolTipRendererTextImpl pirepToolTipRenderer) {
        _pirepToolTipRenderer = pirepToolTipRenderer;
    }

} // end PirepsDataLayerRenderer
