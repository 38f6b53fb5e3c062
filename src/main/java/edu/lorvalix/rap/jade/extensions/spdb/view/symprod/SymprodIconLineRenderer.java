package edu.lorvalix.rap.jade.extensions.spdb.view.symprod;

import edu.lorvalix.rap.jade.view.DataLayerView;
import edu.lorvalix.rap.jade.view.renderer.RendererException;
import edu.lorvalix.rap.jade.xform.SpaceType;
import edu.lorvalix.rap.jade.xform.ViewSpaceCoordinator;
import edu.lorvalix.rap.jade.xform.Xform;
import edu.lorvalix.rap.jade.xform.XformFactory;
import edu.lorvalix.rap.jade.xform.XformSpaceSpan;
import edu.lorvalix.rap.spdbFormats.symprod.IconLineObject;
import edu.lorvalix.rap.spdbFormats.symprod.PixelPoint;
import edu.lorvalix.rap.spdbFormats.symprod.SymprodObject;
import edu.lorvalix.rap.spdbFormats.symprod.WorldPoint;
import edu.lorvalix.rap.util.log.RapLogLevel;
import edu.lorvalix.rap.util.transfer.CopySettings;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.awt.geom.Point2D;
import java.util.List;
import java.util.logging.Logger;

/**
 * Concrete Renderer that knows how to deal with the IconLine symprod
 * objects--renders the string of points connectivly without the bounding
 * box.
 *
 */
public class SymprodIconLineRenderer
extends SymprodLineRenderer
{
  /** Our logger */
  private Logger _log =
    Logger.getLogger(SymprodIconLineRenderer.class.getName());

  /** No args constructor */
  public SymprodIconLineRenderer()
  {
    /* no-op */
  }  // SymprodIconLineRenderer

  /**
   * Copy constructor.
   *
   * @param copy The object to copy from.
   */
  public SymprodIconLineRenderer(SymprodIconLineRenderer copy)
  {
    /* no-op */
  }  // SymprodIconLineRenderer

  /**
   * Renders the IconLineObject without the LineObject bounding box
   */
  public void doRender(Object objectToRender, Graphics g, DataLayerView dlView)
  {
    if (! (objectToRender instanceof IconLineObject))
    {
      throw new IllegalArgumentException("Cannot render an object "
        + "(of type " + objectToRender.getClass().getName() + ")"
        + "that is not an instance of a IconLineObject");
    }

    IconLineObject lineObject = (IconLineObject) objectToRender;

    Color oldColor = g.getColor();
    Color newColor = lineObject.getForegroundColor();

    if (newColor != null)
    {
      g.setColor(newColor);
    }

    Graphics2D g2d = (Graphics2D) g;
    Stroke oldStroke = g2d.getStroke();
    setLineAttributes(g2d, lineObject, newColor);

    WorldPoint origin = lineObject.getOrigin();

    // Get the ViewSpaceCoordinator
    ViewSpaceCoordinator vsc = dlView.getViewSpaceCoordinator();
    // Detail level 1 draws offsets at their pixel size. Any other level multiplies them by the
    // view-dependent icon scale.
    float iconScale = calculateIconScale(vsc);
    if (lineObject.getDetailLevel() == SymprodObject.DETAIL_LEVEL_DO_NOT_SCALE)
    {
      iconScale = 1.0f;
    }

    // Get the Xform for the visible world space (aka screen space)
    Xform xformToUse = XformFactory.getInstance().createXform(vsc,
        new XformSpaceSpan(SpaceType.WORLD, SpaceType.SCREEN));

    Point2D.Double originPoint = xformToUse.xform(new Point2D.Double(
        origin.getLongitude(), origin.getLatitude()),
        new Point2D.Double());
    int originX = (int) Math.round(originPoint.getX());
    int originY = (int) Math.round(originPoint.getY());

    List points = lineObject.getPoints();
    lineObject.getLineWidth();

    // Fewer than two points cannot form a line, so nothing is drawn.
    if (points.size() <= 1)
    {
      _log.log(RapLogLevel.DVLPR_WARNING,"No points to draw in "
        + "SymprodIconLineRenderer.render().  Returning");
      g.setColor(oldColor);
      g2d.setStroke(oldStroke);
      return;  // nothing to draw
    }

    // draw line
    int penup = Integer.MAX_VALUE;
    // Points are copied so the object's own point list is left unchanged while offsets become
    // screen pixels.
    PixelPoint [] gpts = new PixelPoint [points.size()];

    for (int i = 0; i < points.size(); i++)
    {
      PixelPoint curPoint = (PixelPoint) points.get(i);
      gpts [i] = new PixelPoint(curPoint.getX(), curPoint.getY());
    }

    // Points with Integer.MAX_VALUE in both coordinates are pen-up markers that split the line
    // into separate strokes. All other points are pixel offsets from the origin. Y is subtracted
    // because screen y grows downward. Example: origin (100, 200), offset (5, 10) and scale 2 give
    // (110, 180).
    for (PixelPoint curPoint : gpts)
    {
      if (curPoint.getX() == penup && curPoint.getY() == penup)
      {
        curPoint.setX(penup);
        curPoint.setY(penup);
      }
      else
      {
        if (lineObject.getDetailLevel() == SymprodObject.DETAIL_LEVEL_DO_NOT_SCALE)
        {
          curPoint.setX(originX + curPoint.getX());
          curPoint.setY(originY - curPoint.getY());
        }
        else
        {
          curPoint.setX(Math.round(originX + curPoint.getX() * iconScale));
          curPoint.setY(Math.round(originY - curPoint.getY() * iconScale));
        }
      }
    }

    int istart = -1;
    int iend = -1;

    // istart and iend end up as the first and last drawable points.
    for (int i = 0; i < gpts.length; i++)
    {
      if (gpts [i].getX() != penup && gpts [i].getY() != penup)
      {
        istart = i;
        break;
      }
    }

    for (int i = gpts.length - 1; i >= 0; i--)
    {
      if (gpts [i].getX() != penup && gpts [i].getY() != penup)
      {
        iend = i;
        break;
      }
    }

    // Both stay -1 when every point is a pen-up, and they are equal when there is only one
    // drawable point. In either case there is no line to draw.
    if (istart == iend)
    {
      g.setColor(oldColor);
      g2d.setStroke(oldStroke);
      return;
    }

    int start = 0;
    int count = 0;

    // count tallies drawable points since the last pen-up. A run is flushed at a pen-up or at the
    // last index, and only runs of two or more points are drawn.
    for (int ii = 0; ii < gpts.length; ii++)
    {
      boolean isPenup;
      if (gpts [ii].getX() == penup || gpts [ii].getY() == penup)
      {
        isPenup = true;
      }
      else
      {
        isPenup = false;
        count++;
      }

      if (isPenup || (ii == gpts.length - 1))
      {
        if (count >= 2)
        {
          int [] xpoints = new int [count];
          int [] ypoints = new int [count];

          for (int i = 0; i < count; i++)
          {
            xpoints [i] = gpts [start + i].getX();
            ypoints [i] = gpts [start + i].getY();
          }

          /*
           * We have to do a drawPolyLine for each group not separated
           * by a pen up.
           */
          g2d.drawPolyline(xpoints, ypoints, count);

          // When the object is filled, each run is also filled as its own polygon, using the paint
          // set by setLineAttributes.
          if (lineObject.isFilled()) // let Java handle fill pattern
          {
            g2d.fillPolygon(xpoints, ypoints, count);
          }
        }

        // set up next string
        start = ii + 1;
        count = 0;
      }
    } // Next i

    // Closing joins the last drawable point back to the first, even when pen-ups lie between them.
    if (lineObject.isClosed())
    {
      g2d.drawLine(
        gpts [iend].getX(), gpts [iend].getY(),
        gpts [istart].getX(), gpts [istart].getY());
    }

    // Restores the color and stroke saved on entry.
    g.setColor(oldColor);
    g2d.setStroke(oldStroke);
  } // doRender

 /**
   * Renders the object if it is not usually hidden.
   *
   * @param dlv The DataLayerView which we are rendering to--useful
   *   for obtaining coordinate spaces and widget dimensions.
   * @param objectToRender The object we are to render.
   * @param selected Whether or not it is selected
   * @param screenPoint The screen location at which the symprod's
   *   origin (world location (0, 0)) should be rendered.
   * @param screenBounds The screen's bounds, so that any clipping, if
   *   required, may be accomplished.
   * @param g The graphics context to which we must render.
   * @throws RendererException
   */
  public void render(DataLayerView dlv, Object objectToRender, boolean selected,
    Point2D.Double screenPoint, Rectangle screenBounds, Graphics g)
    throws RendererException
  {
    // Usually hidden objects are only drawn as tooltips.
    if (
           null != objectToRender
        && objectToRender instanceof SymprodObject
        && ! ((SymprodObject) objectToRender).isUsuallyHidden()
       )
    {
      doRender(objectToRender, g, dlv);
    }
  } // render

  /**
   * @param objectToRender
   * @param graphics
   * @param dlv
   * @return Dimension
   */
  public Dimension getRenderDimensions(Object objectToRender,
    Graphics graphics, DataLayerView dlv)
  {
    // Returns a fixed 1x1 size whatever the object.
    return new Dimension(1, 1);
  }

  /**
   * Renders the tooltip.
   *
   * @param tooltip
   * @param screenLocation
   * @param size
   * @param graphics
   * @param dlv
   */
  public void renderToolTip(Object tooltip, Point screenLocation,
    Dimension size, Graphics graphics, DataLayerView dlv)
  {
    // This mirrors render: only usually hidden objects are drawn here, so each object is painted
    // by exactly one of the two paths.
    if (
           null != tooltip
        && tooltip instanceof SymprodObject
        && ((SymprodObject) tooltip).isUsuallyHidden()
       )
    {
      doRender(tooltip, graphics, dlv);
    }
  } // renderToolTip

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
    // This renderer holds no state of its own, so the copy is simply a new instance.
    SymprodIconLineRenderer newRenderer = new SymprodIconLineRenderer(this);
    return newRenderer;
  } // copy

  /**
   * Returns true.
   */
  @Override
  public boolean isCopyable()
  {
    return true;
  } // isCopyable
} // SymprodIconLineRenderer
