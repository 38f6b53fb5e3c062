/*
 * Draws each edu.lorvalix.rap.datatype.Pirep from a layer's PirepsVO as a fixed marker and records
 * a ToolTipInfo for it. render clears the shared tooltip list, checks the layer type and builds a
 * WORLD-to-SCREEN Xform. It then projects each pirep's longitude and latitude, keeps only points
 * inside the view and calls the private renderPirep for them. renderPirep saves the Graphics
 * color, draws the marker and restores the color, so later drawing starts from the caller's color.
 * getToolTipInfos returns the list that each render refills.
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
import edu.lorvalix.rap.jade.view.util.DrawingUtils;
import edu.lorvalix.rap.jade.xform.SpaceType;
import edu.lorvalix.rap.jade.xform.ViewSpaceCoordinator;
import edu.lorvalix.rap.jade.xform.Xform;
import edu.lorvalix.rap.jade.xform.XformFactory;
import edu.lorvalix.rap.jade.xform.XformSpaceSpan;
import edu.lorvalix.rap.util.transfer.CopySettings;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Logger;

/**
 * Draws every onscreen edu.lorvalix.rap.datatype.Pirep with renderPirep as a fixed dark blue circle
 * with a white outline. There is no altitude filtering and no config settings group.
 */
public class PirepsDatatypeSimpleDataLayerRenderer extends DataLayerRenderer {
    
    private Logger _log = Logger.getLogger (PirepsDatatypeSimpleDataLayerRenderer.class.getName());

    public static final String PIREPSDLRENDERER_ELEMENT =             "PirepsDatatypeDataLayerRenderer";
        
    private PirepDatatypeRenderer _pirepRenderer = new PirepDatatypeRenderer();      
    /**
     * Attached to every ToolTipInfo that render creates.
     */
    private ToolTipRendererTextImpl _pirepToolTipRenderer = new PirepDatatypeToolTipRenderer();
    /**
     * Holds one entry per pirep drawn by the most recent render.
     */
    private List _toolTipInfos = new ArrayList();
    
    
    // ------------------------------------------------------------------
    public Object copy (CopySettings settings) throws Exception {
        // Returns the object super.copy builds; no field of this class is handled here.
        return super.copy (settings);
    }
    
    // ------------------------------------------------------------------
    public Collection getToolTipInfos () {
        // The list itself is returned, so it changes under the caller on the next render.
        return _toolTipInfos;
    }
    
    // ------------------------------------------------------------------
    public void render(DataLayerView dlView, DataLayer layerToRender,
                      Graphics g) throws RendererException {
        
        // Nothing is drawn here, so the tooltip infos from the previous render are cleared.
        if (dlView.getDataLayer().getValueObject() == null) {
            _toolTipInfos.clear();
            return;
        }
    
        // Cleared before the type check, so an exception leaves no entries from a previous render.
        _toolTipInfos.clear();

        // Only the layer's type is checked here; its altitude range is not read.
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
    
        // No transform means nothing can be placed, so the method returns with the list already
        // empty.
        if (xformToUse == null) {
            return;
        }
    
        int screenWidth = dlView.getWidth ();
        int screenHeight = dlView.getHeight (); 
        // Sits at 0,0 with the view's size, giving the inclusive limits of the onscreen test
        // below.
        Rectangle screenBounds = new Rectangle (screenWidth, screenHeight);
    
        Point2D.Double pirepScreenPointDouble = new Point2D.Double ();
        ScreenPoint pirepScreenPoint = null;
    
        // Draw pireps.
        
        Iterator iter = pirepsList.iterator();
        int numPirepsRendered = 0;
        int numDroppedFromOffscreen = 0;
        int numDroppedFromAltitude = 0;
    
        while (iter.hasNext() ) {
            Pirep pirep = (Pirep) iter.next();
            pirepScreenPointDouble = xformToUse.xform(
                new Point2D.Double (pirep.getLongitude(), pirep.getLatitude()), 
                pirepScreenPointDouble);
            
            // Truncation toward zero keeps a point at -0.6, since it becomes 0. A point exactly at
            // the width or height also passes the test.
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

            renderPirep(dlView, pirep, false, pirepScreenPoint, screenBounds, g);
            numPirepsRendered++;
                
            // Added after drawing and at the same truncated point, so the tooltip sits at the
            // marker's position.
            _toolTipInfos.add (
                new ToolTipInfo(dlView, pirepScreenPoint, pirep, _pirepToolTipRenderer)
                );
        } // end while (iter.hasNext())
        // The FINE-level log counts drawn and off-screen pireps out of the list's size.
        _log.fine(getId() + ": rendered " + numPirepsRendered + " of " + pirepsList.size() + " pireps." + 
            "  Dropped " + numDroppedFromOffscreen + " off screen, " + numDroppedFromAltitude + " out of altitude range");
    
    } // end render()
    
    /**
     * Draws a 10 by 10 pixel marker placed from screenPoint. The pirep, the selection flag and the
     * bounds do not change how it looks.
     */
    private void renderPirep(DataLayerView dlView, Pirep pirep, boolean selected, Point screenPoint, 
    		Rectangle screenBounds, Graphics g) {
    	
    	// Hardcoded rendering: filled circle with an outline
    	int circleSize=10;
    	// DrawingUtils derives the top-left corner from screenPoint and the 10x10 size, and both
    	// arcs below use that corner.
    	Point circleOrigin = DrawingUtils.calculateCenteredPoint(screenPoint, circleSize, circleSize);

    	// Saved so the caller's color can be put back at the end.
    	Color oldColor = g.getColor();
    	Color drawingColor = Color.blue.darker();
    	Color outlineColor = Color.white;
    	
    		g.setColor(drawingColor);
    		// An arc from 0 through 360 degrees fills a whole circle inside the 10x10 box.
    		g.fillArc(circleOrigin.x, circleOrigin.y, circleSize, circleSize, 0, 360);
    	
    	g.setColor(outlineColor);
    	    // The outline is drawn after the fill so it sits on top of the filled edge.
    	    g.drawArc(circleOrigin.x, circleOrigin.y, circleSize, circleSize, 0, 360);
    	    
    	    // Restores the saved color so layers drawn afterward are not tinted by this marker.
    	    g.setColor(oldColor);
    }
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
        _pirepRenderer = pirepRenderer;
    }

    //------------------------------------------------------------------
    public void setDatatypePirepToolTipRenderer(ToolTipRendererTextImpl pirepDatatypeToolTipRenderer) {
        // The replacement is attached to ToolTipInfos created by later render calls.
        _pirepToolTipRenderer = pirepDatatypeToolTipRenderer;
    }
    
}
