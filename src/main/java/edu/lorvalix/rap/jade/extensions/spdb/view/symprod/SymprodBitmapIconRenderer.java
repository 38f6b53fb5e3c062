package edu.lorvalix.rap.jade.extensions.spdb.view.symprod;

import edu.lorvalix.rap.jade.view.DataLayerView;
import edu.lorvalix.rap.jade.view.renderer.RendererException;
import edu.lorvalix.rap.jade.xform.SpaceType;
import edu.lorvalix.rap.jade.xform.ViewSpaceCoordinator;
import edu.lorvalix.rap.jade.xform.Xform;
import edu.lorvalix.rap.jade.xform.XformFactory;
import edu.lorvalix.rap.jade.xform.XformSpaceSpan;
import edu.lorvalix.rap.spdbFormats.symprod.BitmapIconObject;
import edu.lorvalix.rap.spdbFormats.symprod.WorldPoint;
import edu.lorvalix.rap.util.transfer.CopySettings;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.Point2D;

/**
 *  This class is an extension of SymprodObjectRenderer ( abstract class ) and handles rendering of the
 *  'Bitmap Icon' object.  The Bitmap Icon is a fixed size graphic drawn pixel by pixel,
 *  centered on its centroid.
 */
public class SymprodBitmapIconRenderer  extends SymprodObjectRenderer {
  /**
   *  BASIC CONSTRUCTOR
   */
  public SymprodBitmapIconRenderer() {
  }

  /**
   *  COPY CONSTRUCTOR
   */
  public SymprodBitmapIconRenderer(SymprodBitmapIconRenderer copy) {

  }

  /**
   * render
   * render will draw the set pixels of the Bitmap Icon around its centroid
   */
  public void render(DataLayerView dlView,
                     Object objectToRender,
                     boolean selected,
                     Point2D.Double screenPoint,
                     Rectangle bounds,
                     Graphics g) throws RendererException {

    if(!(objectToRender instanceof BitmapIconObject)) {
      throw new IllegalArgumentException("Cannot render an object (of type " + objectToRender.getClass().getName() +
                                         ")that is not an instance of a BitmapIconObject");
    }

    BitmapIconObject bitmap = (BitmapIconObject)objectToRender;
    WorldPoint centroid = bitmap.getCentroid();

    ViewSpaceCoordinator vsc = dlView.getViewSpaceCoordinator();

    // The screenPoint argument is not used. The position always comes from the centroid projected
    // through the view.
    Xform xformToUse = XformFactory.getInstance().createXform(vsc,
      new XformSpaceSpan(SpaceType.WORLD, SpaceType.SCREEN));

    // Translate world coords to screen coords
    Point2D.Double screenPointCentroid = xformToUse.xform(new Point2D.Double(centroid.getLongitude(), centroid.getLatitude()), new Point2D.Double());

    // make sure the point is within the screen bounds
    if(!bounds.contains(screenPointCentroid.getX(), screenPointCentroid.getY())) {
      // The centroid alone decides visibility. An icon with its centroid outside the bounds is
      // skipped whole, and one with its centroid inside is drawn even where it overhangs the edge.
      return;
    }

    // The icon is centred on the centroid. For example, centroid x 100 with a 16-column bitmap
    // gives a left edge of 92, truncated to whole pixels.
    int originLeft = (int)(screenPointCentroid.getX() - (bitmap.getBitmapXDim()/2.0));
    int originTop = (int)(screenPointCentroid.getY() - (bitmap.getBitmapYDim()/2.0));

    //
    // draw the point on the screen
    //
    for( int x = 0 ; x < bitmap.getBitmapXDim() ; x++ ) {
      for( int y = 0 ; y < bitmap.getBitmapYDim() ; y++ ) {
        // The bitmap is indexed [x][y] and must be at least XDim by YDim.
        if( bitmap.getBitmap()[x][y] ) {
          // fillRect with a size of 1 fills exactly one pixel, so each set pixel maps to one
          // screen pixel.
          g.fillRect( x + originLeft, y + originTop, 1, 1);
        }
      }
    }
  }

  /**
   * renderToolTip
   * Tool tip rendering is not allowed for this type.
   */
  public void renderToolTip(Object tooltip,
                            Point location,
                            Dimension size,
                            Graphics g,
                            DataLayerView dlv) {
    // Callers must not request tooltips or render dimensions for this type; both always throw.
    throw new UnsupportedOperationException();
  }

  /**
   * getRenderDimensions
   * Render dimensions are not supported for this type.
   */
  public Dimension getRenderDimensions(Object obj,
                                       Graphics graphics,
                                       DataLayerView dlv) {
    throw new UnsupportedOperationException();
  }

  ////////////////////////////////
  // COPY FACILITIES
  ////////////////////////////////

  /**
   * copy
   * Returns a copy of this renderer.
   */
  public Object copy(CopySettings settings) throws Exception {

    // The renderer holds no fields, so a new instance is an equivalent copy.
    return new SymprodBitmapIconRenderer(this);
  }

  public boolean isCopyable() {
    return true;
  }

}
