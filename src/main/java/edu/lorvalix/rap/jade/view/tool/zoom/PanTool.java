package edu.lorvalix.rap.jade.view.tool.zoom;

import edu.lorvalix.rap.jade.appcore.JAMLocator;
import edu.lorvalix.rap.jade.controller.command.HourGlassCommand;
import edu.lorvalix.rap.jade.controller.command.JadeCommand;
import edu.lorvalix.rap.jade.view.DLContainerView;
import edu.lorvalix.rap.jade.view.tool.MouseToolImpl;
import edu.lorvalix.rap.util.log.LoggerUtils;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.util.logging.Logger;

/**
 * Pans by dragging. A press records the start point, a drag previews the shifted master image, and
 * a release pushes a zoom at the offset origin with the view's current extent.
 */
public class PanTool extends MouseToolImpl {
  private static Logger _log = Logger.getLogger(PanTool.class.getName());
  private Point2D _startingScreenPoint = null;
  /**
   * Holds -1 until the first activation saves a real delay.
   */
  private long _previousDLCVMinRestackDelay = -1;
  private long[] _previousDLCVMinRestackDelays = null;
  private boolean _isSticky = false;

  /**
   * Uses the parent views for initialization.
   * 
   * @param parentViews The parent views of this tool
   * @param jamId The id of the JAM used to execute commands
   */
  public PanTool(DLContainerView[] parentViews, String jamId) {
    super(parentViews, jamId);
    this.setActiveCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
  }

  public PanTool(DLContainerView parentView, String jamId) {
    super(parentView, jamId);
    this.setActiveCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
  }

  /**
   * Sends one command per parent view, all with the same origin and extent. Each is queued inside
   * an HourGlassCommand rather than run blocking.
   */
  protected void createAndExecPushZoomCommand(Point2D.Double origin,
      double xExtent, double yExtent) {
    for (int i = 0; i < getParentViews().length; i++) {

      PushZoomCommand2 command2 = new PushZoomCommand2(getParentViews()[i],
          origin, xExtent, yExtent);
      try {
        JAMLocator.getJAMLocator().getJAM(getJAMId()).executeCommand(
            new HourGlassCommand(command2));
      } catch (Exception ex) {
        _log.warning("Exception while getting JAM from JAMLocator:" + ex);
        _log.throwing(PanTool.class.getName(),
            "createAndExecPushZoomCommand", ex);
      }
    }
  }
  
  public void setActive(boolean active) {
    // The early return on an unchanged state keeps the saved delay from being overwritten by the 0
    // set on activation.
    if (active == isActive()) {
      return;
    }
    
    // while active, the minimum restack delay is turned off; the previous
    // value is restored on deactivation
    if (active) {
      _previousDLCVMinRestackDelays = new long[getParentViews().length];
    }
    for (int i = 0; i < getParentViews().length; i++) {
      DLContainerView parentContainer = getParentViews()[i];
      if (parentContainer != null) {
        if (!active) {
          parentContainer.setMinRestackFrequencyMs(_previousDLCVMinRestackDelays != null
              && i < _previousDLCVMinRestackDelays.length
              ? _previousDLCVMinRestackDelays[i] : _previousDLCVMinRestackDelay);
        } else {
          // Each view's delay is saved at its own index, so on deactivation every view gets
          // back its own value.
          _previousDLCVMinRestackDelay = parentContainer.getMinRestackFrequencyMs();
          _previousDLCVMinRestackDelays[i] = _previousDLCVMinRestackDelay;
          parentContainer.setMinRestackFrequencyMs(0);
        }
      }
    }

    // Runs last, because the check above reads the state from before this change.
    super.setActive(active);    
  }

  public void setSticky(boolean is_sticky) {
    _isSticky = is_sticky;
  }

  /**
   * @return Point2D where user first pressed the mouse button
   */
  protected Point2D getStartingScreenPoint() {
    return _startingScreenPoint;
  }

  public void mouseClicked(MouseEvent e) {
  }

  /**
   * Event handler for whenever the user presses the mouse button. Remember the point where the user pressed the mouse button (used later for
   * dragging and computing the pan offset).
   * 
   * @param e The triggering MouseEvent
   */
  public void mousePressed(MouseEvent e) {
    // if the event is null or we are not active, do nothing
    if ((e == null) || !isActive()) {
      return;
    }

    // get the pixel coordinates of the mouse click
    int x = e.getX();
    int y = e.getY();

    // save the starting point for later use when the user releases the button
    _startingScreenPoint = new Point(x, y);
  }

  /**
   * Event handler for whenever the user releases the mouse button. Use the previous mouse down position and this mouse up position to determine
   * the pan offset, then issue a zoom command with the current extent.
   * 
   * @param e The triggering MouseEvent
   */
  public void mouseReleased(MouseEvent e) {
    // if the event is null or we are not active, do nothing
    if ((e == null) || !isActive()) {
      return;
    }

    // The event source must be a DLContainerView; any other source fails this cast.
    DLContainerView source = (DLContainerView) e.getSource();

    double width = source.getWidth();
    double height = source.getHeight();
    
    // the new origin is offset by the drag distance; the extent stays the same
    createAndExecPushZoomCommand(
        new Point2D.Double(_startingScreenPoint.getX() - e.getX(),
            _startingScreenPoint.getY() - e.getY()), width, height);


    try {
      // Submitted to the same JAM after the zoom commands. Unless the tool is sticky, it
      // deactivates after each pan.
      JAMLocator.getJAMLocator().getJAM(getJAMId()).executeCommand(
          new JadeCommand() {
            public void execute() {
              if (!_isSticky) {
                PanTool.this.setActive(false);
              }
            }
          });
    } catch (Exception ex) {
      LoggerUtils.logStackTrace(_log, ex);
    }
  }

  public void mouseEntered(MouseEvent e) {
  }

  public void mouseExited(MouseEvent e) {
  }

  public void mouseDragged(MouseEvent e) {
    if ((e == null) || !isActive()) {
      return;
    }
    DLContainerView source = (DLContainerView) e.getSource();

    // The offset is measured from the press point, so mousePressed must have run first.
    int x = (int)(e.getX() - _startingScreenPoint.getX());
    int y = (int)(e.getY() - _startingScreenPoint.getY());
    Graphics mainGraphics = null;
    Graphics tempGraphics = null;
    
    // Draw the shifted image into an off-screen buffer, then copy it to the view
    try {
      BufferedImage mainImage = source.getMasterImage();
      int mainWidth = mainImage.getWidth();
      int mainHeight = mainImage.getHeight();

      mainGraphics = source.getGraphics();
      
      // A new off-screen image the size of the master image is made on every drag event.
      Image tempImage = source.createImage(mainWidth, mainHeight);
      tempGraphics = tempImage.getGraphics();
      
      // skip drawing when no graphics context is available
      if (mainGraphics == null || mainGraphics == null) return;
      
      // ensure images are clean
      tempGraphics.clearRect(0, 0, mainWidth, mainHeight);

      // Areas uncovered by the shift are filled with light gray.
      tempGraphics.drawImage(mainImage, x, y, Color.LIGHT_GRAY, source);
      
      mainGraphics.drawImage(tempImage, 0, 0, source);
    } finally {
      // release the graphics resources
      if (tempGraphics != null) {
        tempGraphics.dispose();
        tempGraphics = null;
      }
      if (mainGraphics != null) {
        mainGraphics.dispose();
        mainGraphics = null;
      }
    }
  }

  public void mouseMoved(MouseEvent e) {
  }
}
