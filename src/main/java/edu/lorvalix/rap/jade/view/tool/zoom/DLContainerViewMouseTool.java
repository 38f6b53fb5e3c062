/*
 * Mouse tool that zooms and pans a DLContainerView. Clicks zoom by a screen rectangle through the
 * inherited ZoomTool command, or by one zoom-tree level through a ZoomTreeCommand when a
 * ZoomTreeController was given. A drag runs mousePressed, then mouseDragged repeatedly to paint a
 * shifted preview, then mouseReleased to send a PushZoomCommand2 with the drag offset. The start
 * point and the drag-recognized flag carry state across these calls. During a drag the views'
 * restack interval is zeroed and later restored on the event thread.
 */
package edu.lorvalix.rap.jade.view.tool.zoom;

import edu.lorvalix.rap.jade.appcore.JAMLocator;
import edu.lorvalix.rap.jade.controller.ZoomTreeController;
import edu.lorvalix.rap.jade.controller.command.HourGlassCommand;
import edu.lorvalix.rap.jade.controller.command.ZoomTreeCommand;
import edu.lorvalix.rap.jade.view.DLContainerView;
import edu.lorvalix.rap.jade.xform.SpaceType;
import edu.lorvalix.rap.jade.xform.Xform;
import edu.lorvalix.rap.jade.xform.XformFactory;
import edu.lorvalix.rap.jade.xform.XformSpaceSpan;

import java.awt.Color;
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
import java.util.logging.Logger;

import javax.swing.SwingUtilities;

/**
 * Mouse tool that moves/zooms a DLContainerView.
 * Left double-click zooms in, right single-click zooms out,
 * dragging pans the view.  With a ZoomTreeController, clicks
 * zoom one level in or out.
 *
 */
public class DLContainerViewMouseTool extends ZoomTool
    implements DragGestureListener {

  private static Logger _log = Logger.getLogger(DLContainerViewMouseTool.class.getName());

  /**
   * Screen point of the last press that was not a right press; drags and releases measure their
   * offsets from it.
   */
  private Point2D _startingScreenPoint = null;

  /**
   * Preview from the latest drag, copied into the master image on a valid release and then
   * dropped.
   */
  private Image _tempImage = null;

  private ZoomTreeController _controller = null;

  private ZoomTreeCommand _zoomCommand = null;

  /**
   * Set by the gesture recognizer or by mouseDragged and cleared after a drag release, so a plain
   * click-release sends no pan.
   */
  private boolean _isDragGestureRecognized = false;

  /**
   * Interval saved by disableRestack for enableRestack to restore. It stays -1 until a positive
   * interval is saved, and one value serves all parent views.
   */
  private long _previousDLCVMinRestackDelay = -1L;

  public DLContainerViewMouseTool(DLContainerView parentView, String jamId) {
    super(parentView, jamId);

    setJAMId(jamId);

    DragSource ds = new DragSource();

    // On a move gesture over the parent view, the recognizer calls dragGestureRecognized, which
    // marks the drag for mouseReleased.
    ds.createDefaultDragGestureRecognizer(parentView, DnDConstants.ACTION_MOVE, this);
  }

  public DLContainerViewMouseTool(DLContainerView parentView, String jamId, ZoomTreeController controller)
  {
    this(parentView, jamId);
    // With a controller, clicks step the zoom-tree level instead of zooming by a screen rectangle.
    this._controller = controller;
  }

  public void dragGestureRecognized(DragGestureEvent dge)
  {
    setDragGestureRecognized(true);
  }

  private boolean isDragGestureRecognized() {
    return this._isDragGestureRecognized;
  }

  private void setDragGestureRecognized(boolean recog) {
    this._isDragGestureRecognized = recog;
  }

  public void setActive(boolean active)
  {
    // An unchanged state returns early, so ZoomTool.setActive runs only on a real change.
    if (active == isActive()) {
      return;
    }

    super.setActive(active);
  }

  public void mouseClicked(MouseEvent e)
  {
    if (!isActive()){
      return;
    }

    int xInset = 0;
    int yInset = 0;
    int xExtent = 0;
    int yExtent = 0;
    int originX = 0;
    int originY = 0;

    int x = e.getPoint().x;
    int y = e.getPoint().y;

    DLContainerView source = (DLContainerView)e.getSource();
    // The view and world points are used only in the finer log message below.
    Xform screenToView = 
        XformFactory.getInstance().createXform(
            source.getViewSpaceCoordinator(), new XformSpaceSpan(SpaceType.SCREEN, SpaceType.VIEW));
    Point2D.Double viewPoint = 
        screenToView.xform(new Point2D.Double(x, y),
                                  new Point2D.Double());
    Xform screenToWorld = 
        XformFactory.getInstance().createXform(
            source.getViewSpaceCoordinator(), new XformSpaceSpan(SpaceType.SCREEN, SpaceType.WORLD));
    Point2D.Double worldPoint = 
        screenToWorld.xform(new Point2D.Double(x, y),
                                    new Point2D.Double());

    _log.finer("Clicked point screen: (" + x + ", " + y +
        ") \nview: (" + viewPoint.getX() + ", " + viewPoint.getY() + 
        ") \nworld: (" + worldPoint.getX() + ", " + worldPoint.getY() + ")");

    // Zoom-in example without a controller: an 800x600 view clicked at (500,300) gives insets 200
    // and 150. That makes a 400x300 rectangle at (300,150), half the view's size and centered on
    // the click.
    if ((e.getClickCount() == 2) && SwingUtilities.isLeftMouseButton(e)) {
      
      if (this._controller == null) {
        xInset = getParentView().getWidth() / 4;
        yInset = getParentView().getHeight() / 4;
        xExtent = getParentView().getWidth() / 2; 
        yExtent = getParentView().getHeight() / 2;
        originX = e.getX() - xInset;
        originY = e.getY() - yInset; 
        _zoomStruct = 
          new ZoomTool.ZoomingStruct(new Point(0, 0));
        Rectangle zoomRect = getZoomingStruct().getZoomRect();
        zoomRect.setBounds(originX, originY, xExtent, yExtent);
        createAndExecPushZoomCommand();
      } else {
        this._zoomCommand = new ZoomTreeCommand(getParentView(), getJAMId(), this._controller);
        // Zooming in asks for one level past the controller's current level, toward the clicked
        // point.
        this._controller.setZoomPoint(new Point(e.getX(), e.getY()));
        this._zoomCommand.setMode("ZOOM_IN_TO_PT");
        this._zoomCommand.setLevelToZoom(1);
        this._zoomCommand.setNewZoom(this._controller.getCurrentZoomLevel() + 1);
        try {
          // Failures are logged, not thrown, so the click ends without zooming.
          JAMLocator.getJAMLocator().getJAM(getParentView().getJAMId()).executeCommand(
              (new HourGlassCommand(this._zoomCommand)));
        } catch (Exception ex) {
          _log.warning("Exception while getting JAM from JAMLocator:" + ex);
          _log.throwing(DLContainerViewMouseTool.class.getName(), 
                        "actionPerformed", ex);
        }
      }
    }

    // Zoom-out example without a controller: an 800x600 view gives insets 400 and 300 and a
    // 1600x1200 rectangle. Its origin is (-400,-300), so it is twice the view's size and centered
    // on it.
    if (SwingUtilities.isRightMouseButton(e) && (e.getClickCount() == 1))
    {
      if (this._controller == null) {
        xInset = getParentView().getWidth() / 2;
        yInset = getParentView().getHeight() / 2;
        xExtent = getParentView().getWidth() * 2;
        yExtent = getParentView().getHeight() * 2;
        originX = xInset - xInset * 2;
        originY = yInset - yInset * 2;
        _zoomStruct = 
          new ZoomTool.ZoomingStruct(new Point(0, 0));
        Rectangle zoomRect = getZoomingStruct().getZoomRect();
        zoomRect.setBounds(originX, originY, xExtent, yExtent);
        createAndExecPushZoomCommand();
      } else {
        // Zoom-tree zoom-out stops below level 1 and outside the controller's min and max. The
        // controller's level is set before the command is built.
        int newZoomLevel = this._controller.getCurrentZoomLevel() - 1;
        if (newZoomLevel < 1)
          return;
        if ((newZoomLevel > this._controller.getMaxZoom()) || 
          (newZoomLevel < this._controller.getMinZoom())) return;

        this._controller.setCurrentZoomLevel(newZoomLevel, false);

        this._zoomCommand = new ZoomTreeCommand(getParentView(), getJAMId(), this._controller);
        this._zoomCommand.setMode("ZOOM_OUT");
        this._zoomCommand.setLevelToZoom(1);
        this._zoomCommand.setNewZoom(newZoomLevel);
        try {
          JAMLocator.getJAMLocator().getJAM(getParentView().getJAMId()).executeCommand(
              (new HourGlassCommand(this._zoomCommand)));
        } catch (Exception ex) {
          _log.warning("Exception while getting JAM from JAMLocator:" + ex);
          _log.throwing(DLContainerViewMouseTool.class.getName(), 
                        "actionPerformed", ex);
        }
      }
    }
  }

  protected void createAndExecPushZoomCommand(Point2D.Double origin, double xExtent, double yExtent) {
    // Sends one PushZoomCommand2 per parent view, each wrapped in an HourGlassCommand. A failure
    // for one view is logged and the loop goes on.
    for (int i=0; i<getParentViews().length; i++) {
      PushZoomCommand2 command2 = new PushZoomCommand2(getParentViews()[i], origin, 
                                                       xExtent, yExtent);

      try {
        JAMLocator.getJAMLocator().getJAM(getJAMId()).executeCommand(
                      (new HourGlassCommand(command2)));
      } catch (Exception ex) {
        _log.warning("Exception while getting JAM from JAMLocator:" + ex);
        _log.throwing(DLContainerViewMouseTool.class.getName(), 
                      "createAndExecPushZoomCommand", ex);
      }
    }
  }

  public void mousePressed(MouseEvent e) {
    // Right presses never start a drag, so the start point keeps its earlier value.
    if ((e == null) || !isActive() || SwingUtilities.isRightMouseButton(e)){
      return;
    }

    int x = e.getX();
    int y = e.getY();
    this._startingScreenPoint = new Point(x, y);
  }

  public void mouseReleased(MouseEvent e) {
    // A release pans only after a recognized drag. The origin is start minus release, so a drag
    // from (100,100) to (160,130) sends (-60,-30).
    if ((e != null) && isActive() && 
          (!SwingUtilities.isRightMouseButton(e)) && (isDragGestureRecognized())) {

      DLContainerView source = (DLContainerView)e.getSource();
      double width = source.getWidth();
      double height = source.getHeight();

      if (isValidZoom(_startingScreenPoint.getX() - e.getX(), _startingScreenPoint.getY() - e.getY(), 
              width, height)) {

        // Copies the drag preview into the master image, so the shifted picture stays shown until
        // the pan redraws the view.
        if (_tempImage != null) {
          Graphics masterGraphics = source.getMasterImage().getGraphics();
          masterGraphics.drawImage(_tempImage, 0, 0, source);
          masterGraphics.dispose();
          _tempImage = null;
        }

        source.setIgnoreRedraw(true);
        createAndExecPushZoomCommand(new Point2D.Double(_startingScreenPoint.getX() - e.getX(), 
                                                        _startingScreenPoint.getY() - e.getY()), 
                                     width, height);
      }

      // Cleared whether or not isValidZoom accepted the drag, so the next release needs a new
      // drag.
      setDragGestureRecognized(false);
    }
  }

  public void mouseEntered(MouseEvent e) {
  }

  public void mouseExited(MouseEvent e) {
  }

  public void mouseDragged(MouseEvent e) {
    // Without a prior press there is no start point, and the drag is ignored.
    if ((e == null) || !isActive() || 
        SwingUtilities.isRightMouseButton(e) || (this._startingScreenPoint == null))
    {
      return;
    }

    DLContainerView source = (DLContainerView)e.getSource();
    // The preview offset is current minus start, the opposite sign of the origin mouseReleased
    // sends.
    int x = (int)(e.getX() - _startingScreenPoint.getX());
    int y = (int)(e.getY() - _startingScreenPoint.getY());

    disableRestack();

    Graphics mainGraphics = null;
    Graphics tempGraphics = null;
    try
    {
      BufferedImage mainImage = source.getMasterImage();
      int mainWidth = mainImage.getWidth();
      int mainHeight = mainImage.getHeight();

      // getGraphics returns null for a component that is not displayable, and then nothing is
      // painted.
      mainGraphics = source.getGraphics();
      this._tempImage = source.createImage(mainWidth, mainHeight);
      tempGraphics = this._tempImage.getGraphics();

      if (mainGraphics != null) {
        tempGraphics.clearRect(0, 0, mainWidth, mainHeight);

        // The master image is drawn shifted by the drag offset, and the uncovered area is filled
        // light gray.
        tempGraphics.drawImage(mainImage, x, y, Color.LIGHT_GRAY, source);
        mainGraphics.drawImage(this._tempImage, 0, 0, source);
      }
    } finally {
      if (tempGraphics != null) {
        tempGraphics.dispose();
        tempGraphics = null;
      }
      if (mainGraphics != null) {
        mainGraphics.dispose();
        mainGraphics = null;
      }
    }
    // Marks the drag even if the gesture recognizer has not fired yet.
    setDragGestureRecognized(true);

    // Restoring the interval is queued on the event thread, so it runs after the current drag
    // event is handled.
    SwingUtilities.invokeLater(new Runnable() {
        public void run() {
          enableRestack();
        }
      });
  }

  private void enableRestack() {
    // Every parent view gets back the single saved interval.
    for (DLContainerView parentContainer : getParentViews())
      if (parentContainer != null)
        parentContainer.setMinRestackFrequencyMs(this._previousDLCVMinRestackDelay);
  }
  private void disableRestack() {
    for (DLContainerView parentContainer : getParentViews())
      if (parentContainer != null) {
        long minRestack = parentContainer.getMinRestackFrequencyMs();
        // An interval already at zero is skipped, so repeated drag events before enableRestack
        // runs do not overwrite the saved value with zero.
        if (minRestack <= 0L)
          _log.finest("Not disabling setMinRestackFrequencyMs in DLContainerView because we're already panning.");
        else {
          this._previousDLCVMinRestackDelay = parentContainer.getMinRestackFrequencyMs();
          parentContainer.setMinRestackFrequencyMs(0L);
        }
      }
  }

  public void mouseMoved(MouseEvent e)
  {
  }
}
