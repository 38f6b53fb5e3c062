/*
 * Sends zoom state to layers: the world polygon goes to ZoomWorldVisitable layers and the
 * projected view rectangle to ZoomViewVisitable layers. A layer implementing both receives both.
 * The setters store the values, and visitDataLayer registers each layer, applies them and fires
 * the event.
 */
package edu.lorvalix.rap.jade.controller.visitor;

import edu.lorvalix.rap.jade.controller.ZoomViewVisitable;
import edu.lorvalix.rap.jade.controller.ZoomWorldVisitable;
import edu.lorvalix.rap.jade.model.DataLayer;
import edu.lorvalix.rap.util.geo.OrientedLonLatArea;
import edu.lorvalix.rap.util.geo.ProjectedRect;

import java.util.logging.Logger;

public class ChangeZoomVisitor extends Visitor
{
    private static final Logger _log =
    Logger.getLogger(ChangeZoomVisitor.class.getName());

    private OrientedLonLatArea _worldPoly;
    private ProjectedRect _viewRectangle;

    public ChangeZoomVisitor()
    {
    }


    public OrientedLonLatArea getLonLatPoly()
    {
        return _worldPoly;
    }

    public ProjectedRect getViewRectangle()
    {
        return _viewRectangle;
    }


    public void setLonLatPoly( OrientedLonLatArea poly )
    {
        // Only the polygon rejects null; setViewRectangle accepts null, and either value is null
        // until set, which layers then receive.
        if( poly == null )
        {
            throw ( new NullPointerException( "ChangeZoomVisitor: Cannot set " +
                "a null poly in setLonLatPoly." ) );
        }
        _worldPoly = poly;
    }


    public void setViewRectangle( ProjectedRect rect )
    {
      _viewRectangle = rect;
    }




    public void visitDataLayer( DataLayer dataLayer )
    {
        if( !register( dataLayer ) ) return;

        // There is no try/catch, so an exception from setCurrentZoom propagates and the event is
        // not fired.
        if( dataLayer instanceof ZoomWorldVisitable )
        {
          ((ZoomWorldVisitable)dataLayer).setCurrentZoom(_worldPoly);
        }

        if( dataLayer instanceof ZoomViewVisitable )
        {
          ((ZoomViewVisitable)dataLayer).setCurrentZoom(_viewRectangle);
        }

        fireDataLayerVisitedEvent( new VisitorEvent(this, dataLayer) );
    }

    public String toString()
    {
        return "ChangeZoomVisitor's llbbox = " + _worldPoly + " and viewRect = " + _viewRectangle;
    }
}
