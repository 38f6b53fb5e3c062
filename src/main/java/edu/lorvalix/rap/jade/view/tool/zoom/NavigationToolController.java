/*
 * Turns pan and zoom requests into screen-rectangle zoom commands for the DLContainerView read
 * from XML. Each pan or zoom reads the view's pixel size, derives an origin and extent relative to
 * its top-left corner, and passes them to createAndExecPushZoomCommand, which runs a
 * PushZoomCommand2 through the JAM named by getJAMId(). The view is set only by
 * resolveXMLObjectRefs, so that must run before any pan or zoom. toXML writes the reference back
 * under the same attribute.
 */
package edu.lorvalix.rap.jade.view.tool.zoom;

import edu.lorvalix.rap.jade.appcore.InvalidXMLException;
import edu.lorvalix.rap.jade.appcore.JAMLocator;
import edu.lorvalix.rap.jade.appcore.JadeXMLUtils;
import edu.lorvalix.rap.jade.appcore.JadeXMLizableImpl;
import edu.lorvalix.rap.jade.appcore.ReferencedObjectUtils;
import edu.lorvalix.rap.jade.view.DLContainerView;

import java.awt.geom.Point2D;
import java.util.Map;
import java.util.logging.Logger;

import org.jdom.Element;

public class NavigationToolController extends JadeXMLizableImpl {
  private static final String DLC_ID_ATTRIBUTE = "dlcView";
  private static Logger _log = Logger.getLogger(NavigationToolController.class
      .getName());
  private DLContainerView _dlcView = null;
  /**
   * Directions are degrees counter-clockwise from east.
   */
  public static double PAN_EAST = 0;
  public static double PAN_NORTH = 90;
  public static double PAN_WEST = 180;
  public static double PAN_SOUTH = 270;

  public NavigationToolController() {
  }

  public void panNorth() {
    pan(PAN_NORTH);
  }

  public void panSouth() {
    pan(PAN_SOUTH);
  }

  public void panEast() {
    pan(PAN_EAST);
  }

  public void panWest() {
    pan(PAN_WEST);
  }

  public void pan(double direction) {
    pan(direction, 50.0);
  }

  /**
   * Moves the view's rectangle along direction by distance percent of its size. For north at 50 on
   * an 800x600 view, the angle is pi/2, dx is about 0 and dy is 300, so the origin becomes roughly
   * (0, -300) while the extent stays 800x600.
   */
  public void pan(double direction, double distance) {
    double width = _dlcView.getWidth();
    double height = _dlcView.getHeight();
    double x = 0.0;
    double y = 0.0;
    double angle = direction * Math.PI / 180.0;
    double dx =  width * distance / 100.0 * Math.cos(angle);
    double dy = height * distance / 100.0 * Math.sin(angle);

    System.out.println("We are in NavigationToolController.pan and attempting to do something "
        + "width = " + width + " height = " + height
        + " x = " + x + " y = " + y);
    // screen y grows downward, so a northward pan decreases y
    x += dx;
    y -= dy;
    Point2D.Double origin = new Point2D.Double(x, y);
    System.out.println("After Sam munging origin " + origin + " width " + width + " height " + height);
    createAndExecPushZoomCommand(origin, width, height);
  }

  public void zoomIn() {
    zoom(200.0);
  }

  public void zoomOut() {
    zoom(50.0);
  }

  /**
   * Keeps the view centred while scaling, and a percent above 100 shrinks the rectangle to zoom
   * in. With 200 on an 800x600 view the extent becomes 400x300 at origin (200, 150); with 50 it
   * becomes 1600x1200 at (-400, -300).
   */
  public void zoom(double percent) {
    double width = _dlcView.getWidth();
    double height = _dlcView.getHeight();
    double x = 0.0;
    double y = 0.0;
    double new_width = width * 100.0 / percent;
    double new_height = height * 100.0 / percent;
    x = x + ((width - new_width) / 2.0);
    y = y + ((height - new_height) / 2.0);
    Point2D.Double origin = new Point2D.Double(x, y);
    createAndExecPushZoomCommand(origin, new_width, new_height);
  }

  /**
   * The command goes through executeCommandBlocking, so the caller waits for the zoom; any
   * exception from the lookup or the command is logged and not rethrown.
   */
  protected void createAndExecPushZoomCommand(Point2D.Double origin,
      double xExtent, double yExtent) {
    PushZoomCommand2 command2 = new PushZoomCommand2(_dlcView, origin, xExtent,
        yExtent);
    try {
      JAMLocator.getJAMLocator().getJAM(getJAMId()).executeCommandBlocking(
          command2);
    } catch (Exception ex) {
      _log.warning("Exception while getting JAM from JAMLocator:" + ex);
      _log.throwing(this.getClass().getName(),
          "createAndExecPushZoomCommand", ex);
    }
  }

  public String getXMLElementName() {
    return "NavigationToolController";
  }

  public void resolveXMLObjectRefs(Element element, Map bucket)
      throws Exception {
    super.resolveXMLObjectRefs(element, bucket);
    DLContainerView dlcView = (DLContainerView) ReferencedObjectUtils
        .resolveReferencedObject(element, DLC_ID_ATTRIBUTE, bucket);
    if (null == dlcView) {
      throw new InvalidXMLException(
          "No DLContainerView available for NavigationToolController "
              + getId());
    }
    _dlcView = dlcView;
  }

  public Element toXML(Map bucket) {
    Element element = super.toXML(bucket);
    if (null == element) {
      return null;
    }

    if (null != _dlcView) {
      element = JadeXMLUtils.setAttributeOrContent(element, _dlcView,
          DLC_ID_ATTRIBUTE, getJAMId());
    }
    return element;
  }
}
