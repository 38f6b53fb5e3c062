package edu.lorvalix.rap.jade.view.tooltip;

import edu.lorvalix.rap.jade.view.DataLayerView;
import edu.lorvalix.rap.jade.view.renderer.ToolTipRenderer;

import java.awt.Point;
import java.awt.Shape;
import java.util.logging.Logger;

/**
 * Encapsulation of tooltip info for a point of interest so that multiple ones can be rendered
 * coherently (if there is a strategy, of course). Note: treatAsOutline stuff is there to try to convey the fact that
 * a point is associated with a shape, but that shape should be thought of as an outline in the case we are dealing with,
 * not a solid fill.
 */
public class ToolTipInfo
{
    /** Logger instance. **/
    public static final Logger _log = Logger.getLogger(ToolTipInfo.class.getName());

    // not sure how much of this is necessary, but it is all that is known at this time.
    private DataLayerView   _dlView;
    private Point           _poiScreenPoint;
    private Object          _poi;
    private ToolTipRenderer _toolTipRenderer;
    /** Just in case something involves a shape for this POI, I can try to make the impact more prominent **/
    private Shape           _poiShape;
    /**
     * True if this should be treated JUST like an outline (i.e. - leave the inside of it alone and just do like poly fill
     * around the edge. False if you should treat this as a polyfill instead of an outline.
     **/
    private boolean         _treatAsOutline = false;

    /**
     * dlView, poiScreenPoint and poi must be non-null or this throws NullPointerException.
     * toolTipRenderer is stored as given with no check, and the shape stays null.
     */
    public ToolTipInfo(final DataLayerView dlView, final Point poiScreenPoint, final Object poi,
            final ToolTipRenderer toolTipRenderer)
    {
        if (null == dlView)
        {
            throw new NullPointerException("Cannot create with null dlView in ToolTipInfo().");
        }
        if (null == poiScreenPoint)
        {
            throw new NullPointerException("Cannot create with null poiScreenPoint in ToolTipInfo().");
        }
        if (null == poi)
        {
            throw new NullPointerException("Cannot create with null poi in ToolTipInfo().");
        }

        _dlView = dlView;
        _poiScreenPoint = poiScreenPoint;
        _poi = poi;
        _toolTipRenderer = toolTipRenderer;
    }

    // shortcut for callers that pass in a shape rather than a point; the point is the center of the shape's bounds.
    public ToolTipInfo(final DataLayerView dlView, final Shape poiScreenShape, final Object poi,
            final ToolTipRenderer toolTipRenderer)
    {
        // The point is the rounded center of the shape's bounds. Bounds at x=10, y=20, 5 wide and
        // 4 high give center (12.5, 22), so Point(13, 22). A null shape throws
        // NullPointerException here, before the null checks run.
        this(
                dlView,
                new Point((int) Math.round(poiScreenShape.getBounds().getCenterX()),
                        (int) Math.round(poiScreenShape.getBounds().getCenterY())), poi, toolTipRenderer);
        // This must follow this(...), which leaves the shape null.
        _poiShape = poiScreenShape;
    }

    /**
     * The shape is not checked and may be null. A null shape makes setTreatAsOutline(true) refuse
     * the change.
     */
    public ToolTipInfo(final DataLayerView dlView, final Shape poiScreenShape, final Point poiScreenPoint,
            final Object poi, final ToolTipRenderer toolTipRenderer)
    {
        this(dlView, poiScreenPoint, poi, toolTipRenderer);
        _poiShape = poiScreenShape;
    }

    public DataLayerView getDataLayerView()
    {
        return _dlView;
    }

    public Object getPOI()
    {
        return _poi;
    }

    public Shape getPOIShape()
    {
        return _poiShape;
    }

    public Point getPOIScreenPoint()
    {
        return _poiScreenPoint;
    }

    public ToolTipRenderer getToolTipRenderer()
    {
        return _toolTipRenderer;
    }

    public boolean isTreatAsOutline()
    {
        return _treatAsOutline;
    }

    public void setTreatAsOutline(boolean treatAsOutline)
    {
        // Outline mode needs a shape. A request for true with no shape is logged and ignored, and
        // the flag keeps its old value. Passing false is always accepted.
        if (getPOIShape() == null && treatAsOutline)
        {
            _log.severe("Attempting to treat ToolTipInfo as an outline when it is a point!");
            return;
        }

        _treatAsOutline = treatAsOutline;
    }

}
