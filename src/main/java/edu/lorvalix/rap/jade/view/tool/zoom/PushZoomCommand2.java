/*
 * Command that moves one or more DLContainerViews to a given screen rectangle, holding an origin
 * and a width/height extent and applying them to every target when executed. Constructors that
 * take a view add it as the first target. The view-less ones only store the rectangle, so targets
 * must be added with addDLContainerViewTarget before execute has anything to do. The originator
 * variants chain to the matching constructor and then replace the default label.
 */
package edu.lorvalix.rap.jade.view.tool.zoom;

import edu.lorvalix.rap.jade.controller.command.JadeCommand;
import edu.lorvalix.rap.jade.view.DLContainerView;

import java.awt.geom.Point2D;
import java.util.Iterator;
import java.util.logging.Logger;

public class
PushZoomCommand2 
    extends JadeCommand
{
    private static final Logger _log
        = Logger.getLogger(
            PushZoomCommand2.class.getName() );
    
    // screen origin of the zoom rectangle
    private Point2D.Double _origin = null;
    
    // screen width and height of the zoom rectangle
    private double _xExtent = 0;
    private double _yExtent = 0;
    
    // used to track which object caused the PushZoomCommand to be fired
    private String _originator = "Unspecified";
    
    public
    PushZoomCommand2(
        DLContainerView     dlcview,
        Point2D.Double   origin,
        double              xExtent,
        double              yExtent)
    {
    	// If either argument is null, the command keeps its defaults (null origin, zero extents)
    	// and gets no target, so executing it changes nothing.
    	if ( (dlcview == null) || (origin == null) ) {
    		_log.severe(
                "PushZoomCommand2( DLContainerView, origin ) constructor " +
                "received a null DLContainerView or Point2D.Double parameter.");
    	} else {
            _origin = origin;
            _xExtent = xExtent;
            _yExtent = yExtent;
    		addTarget(dlcview);
    	}
    }
    
    public
        PushZoomCommand2(
            Point2D.Double   origin,
            double              xExtent,
            double              yExtent)
        {
        	// A null origin leaves the rectangle at its defaults.
        	if ( origin == null ) {
        		_log.severe(
                    "PushZoomCommand2(origin ) constructor " +
                    "received a null Point2D.Double parameter.");
        	} else {
                _origin = origin;
                _xExtent = xExtent;
                _yExtent = yExtent;
        	}
        }

    
    
    public
    PushZoomCommand2( 
            DLContainerView     dlcview,
            Point2D.Double   origin,
            double              xExtent,
            double              yExtent,
            String              originator)
    {
       // Chains to the four-argument constructor first, so the originator is set even when the
       // null checks left the command without a target.
       this(dlcview, origin, xExtent, yExtent);
       _originator = originator;
    }
    
    public
    PushZoomCommand2(
                Point2D.Double   origin,
                double              xExtent,
                double              yExtent,
                String              originator)
        {
           this(origin, xExtent, yExtent);
           _originator = originator;
        }

  
    public void
    addDLContainerViewTarget(
        DLContainerView     dlcview )
    {
        super.addTarget(
            dlcview );
    }

  
    public void
    execute()
    {
        DLContainerView  dlcview;
        
        Iterator dlcviewIter = getTargets().iterator();
      
        while( dlcviewIter.hasNext() ) {
            dlcview = (DLContainerView)dlcviewIter.next();
            // Each target zooms to the same origin and extent, then has redrawing switched back
            // on, in that order.
            dlcview.zoomToScreenRect( 
                _origin, _xExtent, _yExtent );
            dlcview.setIgnoreRedraw( false );
        }
    }

  /**
   * Returns the inherited removeTarget result for this view.
   */
  public boolean
  removeDLContainerViewTarget(
      DLContainerView   dlcview )
  {
    return super.removeTarget(
        dlcview );
  }

    public String
    toString()
    {
        // Builds the target ids with a space after each; for targets a and b it is "a b ".
        String          targetIds = "";
        DLContainerView dlcview;
        
        Iterator dlcviewIter = getTargets().iterator();
      
        while( dlcviewIter.hasNext() ) {
            dlcview = (DLContainerView)dlcviewIter.next();
            targetIds += dlcview.getId() + " "; 
        }
        
        return "PushZoomCommand2: _origin = " + _origin +
          " _xExtent = " + _xExtent +
          " _yExtent = " + _yExtent + 
          " target(s) = " + targetIds;
    }
}
