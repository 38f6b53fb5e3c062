/*
 * Draws the cross-section tool's path and waypoint labels over a DLContainerView after it renders,
 * then clears the tool's screen end point. Waypoints are mapped from world to screen space through
 * an Xform built from the view's coordinator. The path uses the array form and the labels use the
 * list form. Both collaborators come in through the protected setters and must be set before the
 * first render.
 */
package edu.lorvalix.rap.jade.view.tool.xsect;

import edu.lorvalix.rap.jade.view.DLContainerView;
import edu.lorvalix.rap.jade.view.DLContainerViewPostRenderer;
import edu.lorvalix.rap.jade.view.renderer.XSectPathRenderer;
import edu.lorvalix.rap.jade.xform.SpaceType;
import edu.lorvalix.rap.jade.xform.ViewSpaceCoordinator;
import edu.lorvalix.rap.jade.xform.Xform;
import edu.lorvalix.rap.jade.xform.XformFactory;
import edu.lorvalix.rap.jade.xform.XformSpaceSpan;
import edu.lorvalix.rap.util.geo.LonLatPoint;
import edu.lorvalix.rap.util.log.RapLogLevel;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

public class XSectToolPostRenderer
        implements DLContainerViewPostRenderer
{
  private static final Logger _log = Logger.getLogger(XSectToolPostRenderer.class.getName());

  private XSectPathRenderer _xsectPathRenderer = null;

  private XSectTool _xsectTool = null;

  public void render(DLContainerView view, Graphics g)
  {
    // Nothing is drawn while the tool is inactive, but the end point below is still cleared.
    if (_xsectTool.isActive()) {
      Graphics2D g2d = (Graphics2D)g;
      List wayPoints = new ArrayList();

      wayPoints = _xsectTool.getWayPointsList();
      LonLatPoint[] wayPointsArray = _xsectTool.getWayPoints();

      ViewSpaceCoordinator vsc = view.getViewSpaceCoordinator();

      Xform xformToUse = null;
      if (vsc != null) {
        xformToUse = 
          XformFactory.getInstance().createXform(
          vsc, new XformSpaceSpan(SpaceType.WORLD, SpaceType.SCREEN));
      }

      // A view without a coordinator yields no Xform, and the method then returns before clearing
      // the screen end point.
      if (null == xformToUse) {
        _log.log(RapLogLevel.DVLPR_WARNING, "XSectTool.render: Xform is null");
        return;
      }

      _xsectPathRenderer.renderPath(wayPointsArray, xformToUse, g2d);

      _xsectPathRenderer.renderLabels(wayPoints, xformToUse, g2d, null);
    }

    _xsectTool.setScreenEndPoint(null);
  }

  protected void setXSectPathRenderer(XSectPathRenderer xp) {
    _xsectPathRenderer = xp;
  }
  protected void setXSectTool(XSectTool tool) {
    _xsectTool = tool;
  }
}
