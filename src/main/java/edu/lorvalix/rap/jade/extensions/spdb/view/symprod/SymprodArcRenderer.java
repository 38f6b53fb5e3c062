package edu.lorvalix.rap.jade.extensions.spdb.view.symprod;

import edu.lorvalix.rap.jade.view.DataLayerView;
import edu.lorvalix.rap.jade.view.renderer.RendererException;
import edu.lorvalix.rap.jade.view.util.DrawingUtils;
import edu.lorvalix.rap.jade.xform.SpaceType;
import edu.lorvalix.rap.jade.xform.ViewSpaceCoordinator;
import edu.lorvalix.rap.jade.xform.Xform;
import edu.lorvalix.rap.jade.xform.XformFactory;
import edu.lorvalix.rap.jade.xform.XformSpaceSpan;
import edu.lorvalix.rap.spdbFormats.symprod.ArcObject;
import edu.lorvalix.rap.spdbFormats.symprod.SymprodObject;
import edu.lorvalix.rap.spdbFormats.symprod.WorldPoint;
import edu.lorvalix.rap.util.transfer.CopySettings;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.awt.geom.Point2D;
import java.util.logging.Logger;

/** SymprodArcRenderer
 * This class is an extension of  SymprodObjectRenderer (abstract class) and handles rendering of the 'Arc' object.
 *
 */


public class SymprodArcRenderer extends SymprodObjectRenderer {

  private Logger _log = Logger.getLogger((SymprodProductRenderer.class).getName());

  /**
   * STANDARD CONSTRUCTOR
   */
  public SymprodArcRenderer(){
  }

  /**
   * COPY CONSTRUCTOR
   *
   */
  public SymprodArcRenderer(SymprodArcRenderer copy) {
  }

  /**
   * render
   * renders the Arc object. Calls doRender
   */
  public void render(DataLayerView dlView, Object objectToRender, boolean selected,
      Point2D.Double screenPoint, Rectangle screenBounds, Graphics g)
      throws RendererException {

    // Usually-hidden objects are skipped here and drawn only through renderToolTip. Null and
    // non-Symprod objects are ignored without error.
    if (objectToRender == null ||
        !(objectToRender instanceof SymprodObject) ||
        ( (SymprodObject) objectToRender).isUsuallyHidden()) {

      return;
    }
    doRender(objectToRender, g, dlView);

  }
  /**
   *
   * doRender
   * renders a Arc defined by the parameters
   */
  public void doRender(Object objectToRender, Graphics g, DataLayerView dlView){
    //Make sure this is an ArcObject
    if (!(objectToRender instanceof ArcObject)) {
      // Unlike the checks in render, a SymprodObject of another kind throws here rather than being
      // skipped.
      throw new IllegalArgumentException("Cannot render an object (of type " +
                                         objectToRender.getClass().getName() +
                                         ") that is not an instance of a ArcObject.  ");
    }

    ArcObject arcObj = (ArcObject) objectToRender;

    WorldPoint origin = arcObj.getOrigin();

    // getting spaces, etc. for converting world units to screen units
    ViewSpaceCoordinator vsc = dlView.getViewSpaceCoordinator();
    dlView.getDataLayer().getModelSpaceCoordinator();

    // nothing to draw without a positive radius
    if (arcObj.getRadiusX() <= 0 && arcObj.getRadiusY() <= 0) return;
    // The early return needs both radii to be zero or less, so an arc with one positive radius is
    // still drawn.
    float radiusX = arcObj.getRadiusX();
    float radiusY = arcObj.getRadiusY();

    // calculate icon scale
    double iconScale = calculateIconScale(vsc);
    // Detail level 1 fixes the scale at 1.0, so such arcs keep the same size at any zoom.
    if (arcObj.getDetailLevel() == SymprodObject.DETAIL_LEVEL_DO_NOT_SCALE) {
      iconScale = 1.0;
    }

    Xform world2Screen = XformFactory.getInstance().createXform(vsc,
        new XformSpaceSpan(SpaceType.WORLD, SpaceType.SCREEN));

    int fillStyle = arcObj.getFill();
    float startAngle = arcObj.getStartAngle();
    float extantAngle = arcObj.getExtentAngle();
    float axisRotation = arcObj.getAxisRotation();

    // save the original color to restore at end of method
    Color oldColor = g.getColor();
    Color fgColor = arcObj.getForegroundColor();
    // A null foreground color leaves g's current color in use.
    if (arcObj.getForegroundColor() != null) {
      g.setColor(fgColor);
    }

    // Set up paint parameters
    int join, cap;
    float[] pattern;
    Graphics2D g2d = (Graphics2D)g;

    join = SymprodPaint.convertJoinType(arcObj.getJoinStyle());
    cap = SymprodPaint.convertCapType(arcObj.getCapStyle());
    pattern = SymprodPaint.convertLineType(arcObj.getLineType());
    Paint fill = SymprodPaint.convertFillType(fgColor, arcObj.getFill());
    Paint oldPaint = g2d.getPaint();
    // The fill paint is applied only to filled arcs. Outlines keep the current paint.
    if (fill != null && arcObj.isFilled()) {
      g2d.setPaint(fill);
    }
    BasicStroke stroke;
    // Dashed strokes use a miter limit of 10, the same value BasicStroke uses by default for the
    // plain stroke below.
    if (pattern != null)
      stroke = new BasicStroke(arcObj.getLineWidth(), cap, join, 10.0f,
                               pattern, 0.0f);
    else
      stroke = new BasicStroke(arcObj.getLineWidth(), cap, join);
    Stroke oldStroke = g2d.getStroke();
    g2d.setStroke(stroke);

    // Translate world coords to screen coords
    Point2D.Double worldPoint = new Point2D.Double(origin.getLongitude(), origin.getLatitude());
    Point2D.Double screenOrigin = world2Screen.xform(worldPoint, new Point2D.Double());

    // Compute screen x,y, width and height to draw arc
    double radius_x, radius_y;
    if (arcObj.isRadiiInPixels()) {
      // radius is a scale factor
      radius_x = radiusX * iconScale;
      radius_y = radiusY * iconScale;
    }
    else {
      // radius is XY coord, need to transform to pixels
      float latRadius = -1 * radiusY;
      // A second point, offset by the lon radius and by minus the lat radius, is projected to
      // screen. Its offset from the projected origin gives the radii in pixels. For example,
      // origin (200,150) and offset point (230,170) give radii 30 and 20 before scaling.
      float lonRadius = radiusX;
      Point2D.Double screenPtTranslated = new Point2D.Double();
      screenPtTranslated = world2Screen.xform(
          new Point2D.Double(origin.getLongitude() + lonRadius,
                             origin.getLatitude() + latRadius),
          screenPtTranslated);
      // now get difference of translated screen coord and original coord
      // to get size of arc radii in pixels
      int xDiff = (int) (screenPtTranslated.getX() -
                         (int) screenOrigin.getX());
      int yDiff = (int) (screenPtTranslated.getY() -
                         (int) screenOrigin.getY());
      radius_x = xDiff * iconScale;
      radius_y = yDiff * iconScale;
    }
    // width and height are twice the radii
    int width = (int) radius_x * 2;
    // Width and height are twice the radii, so radii 30 and 20 give a 60 x 40 box centred on the
    // origin. Height uses the absolute value.
    int height = (int) (Math.abs(radius_y) * 2);

    // center on screen origin x,y
    Point centeredPoint = DrawingUtils.calculateCenteredPoint(new java.awt.Point(
        (int) screenOrigin.getX(), (int) screenOrigin.getY()), width, height);

    // draw either filled arc or outlined arc based on fillStyle
    float angleExtent = extantAngle - startAngle;

    // AWT arc angles are degrees counter-clockwise from 3 o'clock. The start is shifted back by
    // the axis rotation, and the sweep is the end angle minus the start, so 30 to 120 sweeps 90
    // degrees. Fill style 0x01 outlines the arc, 11 fills it, and any other value throws.
    if (fillStyle == SymprodObject.FILL_NONE)
    {
      g.drawArc( (int) centeredPoint.getX(),
                (int) centeredPoint.getY(),
                width, height,
                (int) startAngle - (int) axisRotation,
                (int) angleExtent);
    }
    else if (fillStyle == SymprodObject.FILL_SOLID) {
      g.fillArc( (int) centeredPoint.getX(),
                (int) centeredPoint.getY(),
                width, height,
                (int) startAngle - (int) axisRotation,
                (int) angleExtent);
    }

    else
      throw new IllegalArgumentException(
          "Only FILL_NONE and FILL_SOLID implemented at this time");

    // Color, paint and stroke are restored.
    g.setColor(oldColor); // restore the old color
    g2d.setPaint(oldPaint);
    g2d.setStroke(oldStroke);
  }
  /**
   * getRenderDimensions
   */
  public java.awt.Dimension getRenderDimensions(Object objectToRender,
                                                java.awt.Graphics graphics,
                                                DataLayerView dlv) {

    // Every arc reports a fixed 1 x 1 size.
    return new java.awt.Dimension(1, 1);
  }

  /**
   * renderToolTip
   * draws the passed in arc if it is usually hidden
   */
  public void renderToolTip(Object tooltip, Point screenLocation, Dimension size,
                            Graphics graphics, DataLayerView dlv) {
    // This is the inverse of render's check: only usually-hidden objects are drawn here.
    if (tooltip == null ||
      !(tooltip instanceof SymprodObject) ||
      ( !((SymprodObject) tooltip).isUsuallyHidden())) {

    return;
  }
  doRender(tooltip, graphics, dlv);
  return;
  }

  ///////////////////////////////
  // Copy Facilities
  ///////////////////////////////

  public boolean isCopyable() {
    return true;
  }

  /**
   * Returns a copy of this renderer.
   * @param settings CopySettings - attributes about the copy attempt
   * @return Object - the copy of this class
   */
  public Object copy(CopySettings settings) {

    // The renderer holds no per-instance settings, so a new instance serves as the copy.
    return new SymprodArcRenderer(this);
  }

}
