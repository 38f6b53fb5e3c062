package edu.lorvalix.rap.jade.extensions.spdb.view.symprod;

import edu.lorvalix.rap.jade.view.DataLayerView;
import edu.lorvalix.rap.jade.view.renderer.RendererException;
import edu.lorvalix.rap.spdbFormats.symprod.NamedIconObject;
import edu.lorvalix.rap.util.transfer.CopySettings;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.Point2D;

/**
 * Renderer registered for NamedIconObject. It holds no state, so the copy constructor and copy
 * only create a fresh instance.
 */
public class SymprodNamedIconRenderer
extends SymprodObjectRenderer
{
  /** Constructor */
  public SymprodNamedIconRenderer()
  {
    /* no-op */
  } // SymprodNamedIconRenderer

  /**
   * Copy constructor.
   *
   * @param copy The object to copy from.
   */
  public SymprodNamedIconRenderer(SymprodNamedIconRenderer copy)
  {
    /* no-op */
  } // SymprodNamedIconRenderer

  /**
   * Renders the NamedIconObject
   */
  public void render(DataLayerView d, Object objectToRender, boolean selected,
    Point2D.Double screenPoint, Rectangle screenBounds, Graphics g)
    throws RendererException
  {
    // Any other object type is rejected with IllegalArgumentException before anything else
    // happens.
    if (! (objectToRender instanceof NamedIconObject))
    {
      throw new IllegalArgumentException("Cannot render an object "
        + "(of type " + objectToRender.getClass().getName() + ")"
        + "that is not an instance of a NamedIconObject");
    }

    throw new RuntimeException("Not implemented");
  } // render

  /**
   * Renders the tooltip.
   *
   * @param tooltip
   * @param screenLocation
   * @param size
   * @param g
   * @param dlView
   */
  public void renderToolTip(Object tooltip, Point screenLocation,
    Dimension size, Graphics g, DataLayerView dlView)
  {
    throw new UnsupportedOperationException();
  }

  /**
   * Method that returns the dimensions of the rendered image.
   *
   * @param obj The object which is to be rendered.
   * @param graphics The graphics context to be rendered to.
   * @param dlv The DataLayerView which we are rendering to--useful
   *   for obtaining coordinate spaces and widget dimensions.
   * @return java.awt.Dimension
   */
  public Dimension getRenderDimensions(Object obj, Graphics graphics,
    DataLayerView dlv)
  {
    throw new UnsupportedOperationException();
  }

  /**
   * Creates a deep copy of this object.  It is up to the caller to verify
   * that the copy is of the correct type (which it should be,
   * since only objects of the copied object's type can be returned).
   *
   * @param settings The CopySettings.
   * @return The copied object.
   * @throws Exception If there is a problem.
   */
  public Object copy(CopySettings settings)
    throws Exception
  {
    // There is nothing to copy, so a new instance is equivalent to this one.
    SymprodNamedIconRenderer newRenderer = new SymprodNamedIconRenderer(this);
    return newRenderer;
  } // copy

  /**
   * Returns true.
   */
  public boolean isCopyable()
  {
    return true;
  } // isCopyable
}
