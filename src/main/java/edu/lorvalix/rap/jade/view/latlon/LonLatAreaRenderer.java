/*
 * Draws every OrientedLonLatArea of a LonLatAreaDataLayer as a closed outline in screen pixels,
 * using the stroke and line color of a PolyLineCSGroup. render maps each vertex from WORLD to
 * SCREEN through an XformFactory transform and repeats the first vertex to close the ring. When
 * consecutive vertices straddle the world origin longitude, the ring is drawn again shifted 360
 * degrees east; when they straddle origin plus x extent, it is drawn again shifted 360 degrees
 * west. getCSGroup creates a default style group on first use, and both render and copy read the
 * group through it.
 */
package edu.lorvalix.rap.jade.view.latlon;

import edu.lorvalix.rap.jade.model.DataLayer;
import edu.lorvalix.rap.jade.model.latlon.LonLatAreaDataLayer;
import edu.lorvalix.rap.jade.view.DataLayerView;
import edu.lorvalix.rap.jade.view.renderer.DataLayerRenderer;
import edu.lorvalix.rap.jade.view.renderer.RendererException;
import edu.lorvalix.rap.jade.xform.SpaceType;
import edu.lorvalix.rap.jade.xform.ViewSpaceCoordinator;
import edu.lorvalix.rap.jade.xform.Xform;
import edu.lorvalix.rap.jade.xform.XformFactory;
import edu.lorvalix.rap.jade.xform.XformSpaceSpan;
import edu.lorvalix.rap.util.geo.GeoLocation;
import edu.lorvalix.rap.util.geo.OrientedLonLatArea;
import edu.lorvalix.rap.util.transfer.CopySettings;
import edu.lorvalix.rap.util.viewConfig.CSGroup;
import edu.lorvalix.rap.util.viewConfig.ConfigException;
import edu.lorvalix.rap.util.viewConfig.PolyLineCSGroup;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.logging.Logger;

public class LonLatAreaRenderer extends DataLayerRenderer {
  private static final Logger _log = Logger.getLogger(LonLatAreaRenderer.class.getName());

  @Override
  public Object copy(CopySettings cs) throws Exception {
    // The copy is given its own clone of the style group rather than a reference to this
    // renderer's group; getCSGroup creates a default first, so the group is absent only if that
    // creation failed.
    LonLatAreaRenderer copy = (LonLatAreaRenderer)super.copy(cs);
    
    //Copy the CSGroup
    if (null != getCSGroup())
      copy.setCSGroup((CSGroup)getCSGroup().clone());

    return copy;
  }

  /*
   * This renderer doesn't do tooltips so just return an empty collection.
   */
  @Override
  public Collection getToolTipInfos() {
    // A new empty list is returned on each call.
    return new ArrayList();
  }

  @Override
  public void render(DataLayerView view, DataLayer layerToRender, Graphics g) throws RendererException {

    // A null or wrongly typed layer is logged and skipped without throwing.
    if (layerToRender == null || !(layerToRender instanceof LonLatAreaDataLayer)) {
      _log.warning("LonLatAreaRenderer cannot render a " + 
                   ((layerToRender == null) ? "null" : layerToRender.getClass().getName()) +  
                   " when expecting a LonLatAreaDataLayer.");
      return;
    }

    LonLatAreaDataLayer areaLayer = (LonLatAreaDataLayer) layerToRender;
    List<OrientedLonLatArea> areas = areaLayer.getAreas();
    
    // With no coordinator, a zero-size screen, or an empty area list, nothing is drawn.
    if (view.getViewSpaceCoordinator() == null || 
        view.getViewSpaceCoordinator().isScreenZeroSize() ||
        areas.size() < 1)
      return;

    // The cast to Graphics2D is needed for setStroke.
    Graphics2D g2d = (Graphics2D)g;

    /* Set the line style */
    PolyLineCSGroup csg = (PolyLineCSGroup) getCSGroup().getCSGroup("csg_polyline");
    // If reading the style fails, the stack trace is printed and drawing continues with the
    // Graphics' current stroke and color.
    try {
      g2d.setStroke(csg.getStroke());
      g2d.setColor(csg.getLineColor());
    } catch (ConfigException e) {
      e.printStackTrace();
    }

    ViewSpaceCoordinator vsc = view.getViewSpaceCoordinator();

    if (vsc != null) {
      Xform xform = XformFactory.getInstance().createXform(vsc, new XformSpaceSpan(SpaceType.WORLD,SpaceType.SCREEN));
      
      for (OrientedLonLatArea area : areas){     
        /* Draw each line in the area */
        int[] xPoints = new int[area.getPoints().size()+1];
        // Both arrays hold one slot more than there are vertices, and that last slot repeats the
        // first vertex to close the ring; e.g. 4 vertices give 5 points, with index 4 equal to
        // index 0.
        int[] yPoints = new int[area.getPoints().size()+1];
        int i = 0;
        for (GeoLocation point : area.getPoints()) {
          Point2D.Double tempPoint = new Point2D.Double();
          // Longitude is the WORLD x and latitude the WORLD y; the screen result is truncated to
          // int below.
          tempPoint = xform.xform(new Point2D.Double(point.getLongitude(),point.getLatitude()),tempPoint);
          xPoints[i] = (int)tempPoint.getX();
          yPoints[i] = (int)tempPoint.getY();
          if (i == 0) {
            xPoints[area.getPoints().size()] = (int)tempPoint.getX();
            yPoints[area.getPoints().size()] = (int)tempPoint.getY();
          }
          i++;
        }
        // Passing n+1 points draws n segments, the last one returning to the start.
        g2d.drawPolyline(xPoints,yPoints,xPoints.length);

        //Handle lines that cross the origin
        GeoLocation prevPt = null;
        boolean crossesOriginLon = false;
        // The WORLD space origin x is used as the seam longitude; e.g. with origin 0, a step from
        // 10 to -5 crosses it.
        double originLon = vsc.getSpace(SpaceType.WORLD).getOrigin().getX();
        for (GeoLocation thisPt : area.getPoints()) {
          // On the first vertex prevPt is set to the point itself, so that pair never counts as a
          // crossing; only consecutive pairs in list order are tested, and strict comparisons mean
          // a vertex lying exactly on the seam does not trigger.
          if (prevPt == null)
            prevPt = thisPt;
          /* If the prevPt is within origin and this point beyond, or if this
           * point is within world origin and prevPt beyond, the world originLon is crossed
           */
          if (thisPt.getLongitude() < originLon &&
              prevPt.getLongitude() > originLon ||
              thisPt.getLongitude() > originLon &&
              prevPt.getLongitude() < originLon)            
            crossesOriginLon = true;
          prevPt = thisPt;
        }
        
        if (crossesOriginLon) {
          xPoints = new int[area.getPoints().size()+1];
          yPoints = new int[area.getPoints().size()+1];
          i = 0;
          for (GeoLocation point : area.getPoints()) {
            Point2D.Double tempPoint = new Point2D.Double();
            // Every vertex is shifted 360 degrees east and the whole ring is drawn again; e.g. a
            // vertex at -5 is drawn at 355.
            tempPoint = xform.xform(new Point2D.Double(point.getLongitude()+360,point.getLatitude()),tempPoint);
            xPoints[i] = (int)tempPoint.getX();
            yPoints[i] = (int)tempPoint.getY();
            if (i == 0) {
              xPoints[area.getPoints().size()] = (int)tempPoint.getX();
              yPoints[area.getPoints().size()] = (int)tempPoint.getY();
            }
            i++;
          }
          g2d.drawPolyline(xPoints,yPoints,xPoints.length);
        }

        //Handle lines that cross the end of the world.
        prevPt = null;
        boolean crossesMaxLon = false;
        /* Max Lon is origin plus Xextent */
        double maxLon = vsc.getSpace(SpaceType.WORLD).getOrigin().getX()+vsc.getSpace(SpaceType.WORLD).getXExtent();
        // The far seam is origin plus x extent, e.g. origin -180 with extent 360 gives 180; the
        // same pairwise test as above is used.
        for (GeoLocation thisPt : area.getPoints()) {
          if (prevPt == null)
            prevPt = thisPt;
          /* If the prevPt is within maxLon and this point beyond, or if this
           * point is within world maxLon and prevPt beyond, the world maxLon is crossed
           */
          if (thisPt.getLongitude() < maxLon &&
              prevPt.getLongitude() > maxLon ||
              thisPt.getLongitude() > maxLon &&
              prevPt.getLongitude() < maxLon)            
            crossesMaxLon = true;
          prevPt = thisPt;
        }
        
        if (crossesMaxLon) {
          xPoints = new int[area.getPoints().size()+1];
          yPoints = new int[area.getPoints().size()+1];
          i = 0;
          for (GeoLocation point : area.getPoints()) {
            Point2D.Double tempPoint = new Point2D.Double();
            // This mirrors the origin case: each vertex moves 360 degrees west, e.g. 185 is drawn
            // at -175.
            tempPoint = xform.xform(new Point2D.Double(point.getLongitude()-360,point.getLatitude()),tempPoint);
            xPoints[i] = (int)tempPoint.getX();
            yPoints[i] = (int)tempPoint.getY();
            if (i == 0) {
              xPoints[area.getPoints().size()] = (int)tempPoint.getX();
              yPoints[area.getPoints().size()] = (int)tempPoint.getY();
            }
            i++;
          }
          g2d.drawPolyline(xPoints,yPoints,xPoints.length);
        }

      }      
    }
  }

  /*
   * Overrides the superclass method for getting the CSGroup.
   * If one hasn't been created, it is first created.
   */
  @Override
  public CSGroup getCSGroup() {
    // The style group is created lazily; if creation throws ConfigException, only a warning is
    // logged and the superclass value, still null, is returned.
    if (null == super.getCSGroup()) {
      try {
        CSGroup ourGroup = new PolyLineCSGroup();
        ourGroup.setLabel("Line Settings");
        ourGroup.cacheState();
        setCSGroup(ourGroup);
      }
      catch (ConfigException ce) {
        _log.warning("LonLatAreaRenderer.getCSGroup: Cannot create CSGroup:\n"+ce);
      }
    }
    return super.getCSGroup();
  }


}
