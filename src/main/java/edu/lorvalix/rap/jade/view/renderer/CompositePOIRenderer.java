package edu.lorvalix.rap.jade.view.renderer;

import edu.lorvalix.rap.jade.view.DataLayerView;
import edu.lorvalix.rap.util.transfer.CopySettings;

import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 *  Abstract class that may be implemented by other POIRenderers to draw more than one shape
 */
public abstract class CompositePOIRenderer extends POIRenderer {
    
    /**
     * Subclasses' render decides how these children are used.
     */
    private List _childRenderers = new ArrayList();

    /**
     * Copies this renderer along with copies of its child renderers
     */
    public Object copy(CopySettings settings) throws Exception {

        // The children are copied one by one after super.copy and appended to the copy.
        CompositePOIRenderer copy = (CompositePOIRenderer) super.copy(settings);
        // then copy the child renderers
        synchronized(_childRenderers) {
            POIRenderer childCopy = null;
            for(Iterator i=_childRenderers.iterator(); i.hasNext(); )  {
                // Each child gets its own copy made with the same settings.
                childCopy = (POIRenderer) ((POIRenderer) i.next()).copy(settings);
                copy.addChildRenderer(childCopy);
            }
        }
        return copy;
    }
    /*
     *  @param  dlView      the view being drawn in
     *  @param  poi         the object to render
     *  @param  highlight   whether to draw highlighted
     *  @param  sp          the point
     *  @param  viewRect    the view
     *  @param  g           the graphic handle to draw
     */
    public abstract void render(DataLayerView dlView,
                                Object poi,
                                boolean highlight,
                                Point sp,
                                Rectangle viewRect,
                                Graphics g) throws RendererException;

    public void addChildRenderer(POIRenderer renderer) {
        if(renderer == null) {
            // Rejecting null keeps the child list free of null entries.
            throw new NullPointerException(
                "Cannot add null renderer to CompositePOIRenderer.addChildRenderer()");
        }
        _childRenderers.add(renderer);
    }
    public boolean removeChildRenderer(POIRenderer renderer) {
        if(renderer == null) {
            // A null argument returns false without touching the list.
            return false;
        }
        return _childRenderers.remove(renderer);
    }
}
