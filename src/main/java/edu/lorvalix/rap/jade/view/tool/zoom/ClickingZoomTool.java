package edu.lorvalix.rap.jade.view.tool.zoom;

import edu.lorvalix.rap.jade.appcore.JAMLocator;
import edu.lorvalix.rap.jade.controller.command.HourGlassCommand;
import edu.lorvalix.rap.jade.view.DLContainerView;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

import javax.swing.SwingUtilities;

/**
 * Customized ZoomTool that will zoom when a point is clicked.
 * Left double-click zooms in, right single-click zooms out,
 * dragging pans the view.
 *
 * Uses the PushZoomCommand2 class for panning.
 */
public class ClickingZoomTool extends ZoomTool
    implements DragGestureListener {

  private static Logger _log = Logger.getLogger(ClickingZoomTool.class.getName());

  private Point2D _startingScreenPoint = null;
  
  /**
   * A boolean that indicates whether a GestureListener has been invoked.  We interpret that
   * as a mouse-down followed by a drag-gesture followed by a mouse-up.
   */
  private boolean _isDragGestureRecognized = false;

  private DLContainerView _dlcView = null;

  /**
   * The restack interval of each parent view, saved on activation and restored on deactivation.
   */
  private Map<DLContainerView, Long> _previousDelays = new HashMap<DLContainerView, Long>();

  public ClickingZoomTool(DLContainerView parentView, String jamId)  {
    super(parentView, jamId);
    setActiveCursor(Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR));
    _dlcView = parentView;
    DragSource ds = new DragSource();
    ds.createDefaultDragGestureRecognizer(parentView, DnDConstants.ACTION_MOVE, this);
  }

  /**
   * Implementation of the DragGestureListener interface.
   *
   */
  public void dragGestureRecognized(DragGestureEvent dge) {
    setDragGestureRecognized(true);
  }
  
  private boolean isDragGestureRecognized() {
    return _isDragGestureRecognized;
  }
  private void setDragGestureRecognized(boolean recog) {
    _isDragGestureRecognized = recog;
  }

  /**
   * Turn zooming on or off.  Turning it on sets the minimum restack
   * frequency to 0, turning it off restores the previous value.
   */
  public void setActive(boolean active) {
    // Each parent view's interval is saved separately, and on deactivation every view gets back
    // its own interval.
    for (int i=0; i<getParentViews().length; i++) {
      DLContainerView parentContainer = getParentViews()[i];
      if(parentContainer != null) {
        if(!active) {
          Long previous = _previousDelays.get(parentContainer);
          if (previous != null) {
            parentContainer.setMinRestackFrequencyMs(previous.longValue());
          }
        } else {
          _previousDelays.put(parentContainer,
              Long.valueOf(parentContainer.getMinRestackFrequencyMs()));
          parentContainer.setMinRestackFrequencyMs(0);
        }
      }
    }
    super.setActive(active);
  }

  public void mouseClicked(MouseEvent e) {
    // return if zooming is off
    if (!isActive()) return;
    int xInset = 0;
    int yInset = 0;
    int xExtent = 0;
    int yExtent = 0;
    int originX = 0;
    int originY = 0;

    // Zoom in around the clicked point on a left double-click
    if ((e.getClickCount() == 2) && SwingUtilities.isLeftMouseButton(e)) {
      // Builds a half-size rectangle centred on the click. For an 800x600 view clicked at
      // (400,300): inset 200x150, origin (200,150), extent 400x300, a 2x zoom in.
      xInset = _dlcView.getWidth() / 4;
      yInset = _dlcView.getHeight() / 4;
      xExtent = _dlcView.getWidth() / 2;
      yExtent = _dlcView.getHeight() / 2;
      originX = e.getX() - xInset;
      originY = e.getY() - yInset;
      // A fresh ZoomingStruct is created so that the inherited push-zoom call reads the rectangle
      // set just below.
      _zoomStruct = 
        new ZoomTool.ZoomingStruct(new Point(0, 0));
      Rectangle zoomRect = getZoomingStruct().getZoomRect();
      zoomRect.setBounds(originX, originY, xExtent, yExtent);
      createAndExecPushZoomCommand();
    }

    // Zoom out around the view center on a right single-click
    if (SwingUtilities.isRightMouseButton(e) && (e.getClickCount() == 1)) {
      // Builds a double-size rectangle centred on the view, ignoring the click position. For
      // 800x600: origin (-400,-300), extent 1600x1200.
      xInset = _dlcView.getWidth() / 2;
      yInset = _dlcView.getHeight() / 2;
      xExtent = _dlcView.getWidth() * 2;
      yExtent = _dlcView.getHeight() * 2;
      originX = xInset - xInset * 2;
      originY = yInset - yInset * 2;
      _zoomStruct = 
        new ZoomTool.ZoomingStruct(new Point(0, 0));
      Rectangle zoomRect = getZoomingStruct().getZoomRect();
      zoomRect.setBounds(originX, originY, xExtent, yExtent);
      createAndExecPushZoomCommand();
    }
  }

  /**
   * Pans without scaling. The origin is a drag offset in screen pixels and the extents are the
   * full view size. One command is run per parent view, and a failure on one view is logged
   * without stopping the loop.
   */
  protected void createAndExecPushZoomCommand(Point2D.Double origin, double xExtent, double yExtent) {
    for (int i=0; i<getParentViews().length; i++) {
      PushZoomCommand2 command2 = new PushZoomCommand2(getParentViews()[i], origin, 
                                                       xExtent, yExtent);

      try {
        JAMLocator.getJAMLocator().getJAM(getJAMId()).executeCommand(
                      (new HourGlassCommand(command2)));
      } catch (Exception ex) {
        _log.warning("Exception while getting JAM from JAMLocator:" + ex);
        _log.throwing(PanTool.class.getName(), 
                      "createAndExecPushZoomCommand", ex);
      }
    }
  }

  public void mouseEntered(MouseEvent e) {}

  public void mouseExited(MouseEvent e) {}

  public void mousePressed(MouseEvent e) {
    if ((e == null) || !isActive() ||
        SwingUtilities.isRightMouseButton(e)) return;
        // never want to zoom on a right click
    int x = e.getX();
    int y = e.getY();
    // Start of a drag. mouseDragged and mouseReleased measure their offsets from this point.
    _startingScreenPoint = new Point(x,y);
  }

  public void mouseReleased(MouseEvent e) {
    if ((e == null) || !isActive() ||
        SwingUtilities.isRightMouseButton(e)) return;
        // never want to zoom on a right click
    if (isDragGestureRecognized()) {
      DLContainerView source = (DLContainerView)e.getSource();
      double width = source.getWidth();
      double height = source.getHeight();

      // The origin is start minus release, so dragging 50 pixels right gives origin x = -50.
      createAndExecPushZoomCommand(
          new Point2D.Double((_startingScreenPoint.getX() - e.getX()), (_startingScreenPoint.getY() - e.getY())),
          width, height);

      // Cleared so that the next plain click and release does not pan.
      setDragGestureRecognized(false);
    }
  }

  public void mouseDragged(MouseEvent e) {
    if ((e == null) || !isActive() ||
        SwingUtilities.isRightMouseButton(e)) return;
        // never want to move the image on a right click
    DLContainerView source = (DLContainerView)e.getSource();

    final int x = (int)(e.getX() - _startingScreenPoint.getX());
    final int y = (int)(e.getY() - _startingScreenPoint.getY());

    Graphics mainGraphics = null;
    Graphics tempGraphics = null;

    try {
      BufferedImage mainImage = source.getMasterImage();
      int mainWidth = mainImage.getWidth();
      int mainHeight = mainImage.getHeight();

      mainGraphics = source.getGraphics();
      // The shifted frame is composed off screen and copied to the screen in one draw. clearRect
      // first blanks the area the shifted image no longer covers.
      Image tempImage = source.createImage(mainWidth, mainHeight);
      tempGraphics = tempImage.getGraphics();

      if ((mainGraphics != null) && (mainGraphics != null)) {
        tempGraphics.clearRect(0, 0, mainWidth, mainHeight);

        tempGraphics.drawImage(mainImage, x, y, Color.LIGHT_GRAY, source);
        mainGraphics.drawImage(tempImage, 0, 0, source);
      }
    }
    finally {
      // The finally block disposes both Graphics objects on every drag event, even if fetching the
      // master image throws.
      if (tempGraphics != null) {
        tempGraphics.dispose();
        tempGraphics = null;
      }

      if (mainGraphics != null) {
        mainGraphics.dispose();
        mainGraphics = null;
      }
    }

    // Set here as well, so the release pans even when the drag gesture recognizer has not fired.
    setDragGestureRecognized(true);
  }

  public void mouseMoved(MouseEvent e) {}
}
