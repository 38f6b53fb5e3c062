package edu.lorvalix.rap.jade.extensions.spdb.view.symprod;

import edu.lorvalix.rap.jade.view.DataLayerView;
import edu.lorvalix.rap.jade.view.renderer.RendererException;
import edu.lorvalix.rap.jade.xform.SpaceType;
import edu.lorvalix.rap.jade.xform.ViewSpaceCoordinator;
import edu.lorvalix.rap.jade.xform.Xform;
import edu.lorvalix.rap.jade.xform.XformFactory;
import edu.lorvalix.rap.jade.xform.XformSpaceSpan;
import edu.lorvalix.rap.spdbFormats.symprod.RectangleObject;
import edu.lorvalix.rap.spdbFormats.symprod.WorldPoint;
import edu.lorvalix.rap.util.transfer.CopySettings;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.Point2D;

/**
 * Renders RectangleObject objects onto a graphics object.
 *
 */
public class SymprodRectangleRenderer extends SymprodObjectRenderer {

    public SymprodRectangleRenderer()
    { }

    /**
     * Copy constructor.
     *
     * @param copy an instance to copy
     */
    public SymprodRectangleRenderer(SymprodRectangleRenderer copy)
    {
    }

    /**
     * Draws the outline of the rectangle centered on its centroid, if the centroid lies within the given bounds.
     *
     * @param d the view calling this method
     * @param objectToRender the RectangleObject to render
     * @param g the Graphics to render to
     * @throws IllegalArgumentException if objectToRender is not a RectangleObject
     */
    @Override
    public void render(DataLayerView d, Object objectToRender, boolean renderedAsSelected, Point2D.Double screenPoint, Rectangle viewportBoundsWorldCoords, Graphics g) throws RendererException {
        if (false == (objectToRender instanceof RectangleObject)) {
            throw new IllegalArgumentException("Cannot render an object (of type " + objectToRender.getClass().getName() + ")"
                    + "that is not an instance of a " + RectangleObject.class.getName());
        }
        RectangleObject rectangle = (RectangleObject) objectToRender;
        WorldPoint centroid = rectangle.getCentroid();
        ViewSpaceCoordinator vsc = d.getViewSpaceCoordinator();
        Xform xformToUse = XformFactory.getInstance().createXform(vsc, new XformSpaceSpan(SpaceType.WORLD, SpaceType.SCREEN));
        Point2D.Double screenPointCentroid = xformToUse
                .xform(new Point2D.Double(centroid.getLongitude(), centroid.getLatitude()), new Point2D.Double());
        // Nothing is drawn when the centroid falls outside the bounds, even if part of the
        // rectangle would be visible.
        if (!viewportBoundsWorldCoords.contains(screenPointCentroid.getX(), screenPointCentroid.getY())) {
            return;
        }
        // Width and height are taken as screen pixels and do not change with zoom. The origin is
        // the centroid minus half the size, truncated to int: centroid x 100.0 and width 15 give
        // 92.5, drawn from 92.
        int originLeft = (int) (screenPointCentroid.getX() - ((double) rectangle.getWidth()) / 2.0);
        int originTop = (int) (screenPointCentroid.getY() - ((double) rectangle.getHeight()) / 2.0);
        // drawRect puts the right and bottom edges at origin plus width and height, so the outline
        // spans width + 1 by height + 1 pixels.
        g.drawRect(originLeft, originTop, rectangle.getWidth(), rectangle.getHeight());
    }

    @Override
    public void renderToolTip(Object tooltip, Point screenLocation, Dimension size, Graphics g, DataLayerView dlView) {
        // Tooltips and render dimensions are not supported for rectangles; callers get
        // UnsupportedOperationException.
        throw new UnsupportedOperationException();
    }

    @Override
    public Dimension getRenderDimensions(Object obj, Graphics graphics, DataLayerView dlv) {
        throw new UnsupportedOperationException();
    }

    /**
     * Returns a copied instance of this entity.
     *
     * @param settings the settings to apply to the copy
     * @return the copied entity
     */
    @Override
    public Object copy(CopySettings settings) throws Exception {
        // The renderer holds no fields, so a new instance serves as the copy.
        return new SymprodRectangleRenderer(this);
    }

    @Override
    public boolean isCopyable() {
        return true;
    }
}
