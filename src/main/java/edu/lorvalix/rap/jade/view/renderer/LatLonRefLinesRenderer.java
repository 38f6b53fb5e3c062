/*
 * Draws a grid of latitude and longitude lines, with rotated text labels, over a map view.
 * getCSGroup builds a configuration group once, seeded from the class-wide default intervals, and
 * render reads the intervals back from that group on every call. render then caps and rounds the
 * intervals, sets the label decimals on the LatLonRefDataLayer, and samples each line through a
 * World-to-Screen transform as short screen segments. resolveXMLObjectRefs can replace the
 * class-wide defaults, which only affects groups built after that.
 */
package edu.lorvalix.rap.jade.view.renderer;

import edu.lorvalix.rap.jade.model.DataLayer;
import edu.lorvalix.rap.jade.model.LatLonRefDataLayer;
import edu.lorvalix.rap.jade.view.DataLayerView;
import edu.lorvalix.rap.jade.xform.SpaceType;
import edu.lorvalix.rap.jade.xform.ViewSpaceCoordinator;
import edu.lorvalix.rap.jade.xform.Xform;
import edu.lorvalix.rap.jade.xform.XformFactory;
import edu.lorvalix.rap.jade.xform.XformSpaceSpan;
import edu.lorvalix.rap.util.geo.OrientedLonLatArea;
import edu.lorvalix.rap.util.transfer.CopySettings;
import edu.lorvalix.rap.util.viewConfig.CSGroup;
import edu.lorvalix.rap.util.viewConfig.ConfigException;
import edu.lorvalix.rap.util.viewConfig.ConfigSetting;
import edu.lorvalix.rap.util.viewConfig.SimpleCSGroup;
import edu.lorvalix.rap.util.viewConfig.TextConfigRestriction;
import edu.lorvalix.rap.util.viewConfig.TextConfigSetting;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;
import java.util.logging.Logger;

import org.jdom.Attribute;
import org.jdom.Element;

/**
 * LatLonRefLinesRenderer renders Latitude and Longitude reference lines.
 * For convenience, the latitude and longitude interval can be set.
 */
public class LatLonRefLinesRenderer extends DataLayerRenderer
{
  /** A Logger for this class. */
  private static final Logger _log = Logger.getLogger(LatLonRefLinesRenderer.class.getName());

  /**
   * Upper bound on how many lines of each kind may cross the viewport; render widens an interval
   * that would exceed it.
   */
  public static final double MAX_LATLON_LINES = 50.0;
  /**
   * Static, so shared by every instance: read when a group is first built and as render's starting
   * values, which the parsed settings then replace.
   */
  private static double _lonDelta = 15.0;
  private static double _latDelta = 15.0;

  public static final String DATALAYERRENDERER_ELEMENT = "LatLonRefLinesRenderer";
  public static final String LAT_INTERVAL_ATTR = "latDelta";
  public static final String LON_INTERVAL_ATTR = "lonDelta";

  public static final String LATLON_CSG_ID = "csg_latlon";
  public static final String LAT_INTERVAL_CS_ID = "cs_latInterval";
  public static final String LON_INTERVAL_CS_ID = "cs_lonInterval";
  private final static Color DEFAULT_COLOR = new Color(90, 90, 90);
  private final static float DEFAULT_LINE_WIDTH = 1.0F;

  private Color _curveColor = DEFAULT_COLOR;
  private Stroke _curveStroke = new BasicStroke(DEFAULT_LINE_WIDTH);

  /**
   * Color and stroke are assigned by reference, so the copy shares the same objects as this
   * renderer.
   */
  public Object copy(CopySettings settings) throws Exception
  {
    LatLonRefLinesRenderer copy = (LatLonRefLinesRenderer) super.copy(settings);
    copy._curveColor = _curveColor;
    copy._curveStroke = _curveStroke;
    return copy;
  }

  public CSGroup getCSGroup()
  {
    // Built lazily on first request and stored through setCSGroup, so later calls return the same
    // group; if a ConfigException occurs, a warning is logged and whatever the superclass holds is
    // returned.
    if (null == super.getCSGroup()) {
      try {
        // Initialize the Longitude interval ConfigSetting.
        ConfigSetting lonIntervalCS = new TextConfigSetting(
           _lonDelta + "",
           new TextConfigRestriction(TextConfigRestriction.ONLY_DOUBLES, true));
       lonIntervalCS.setId(LON_INTERVAL_CS_ID);
       lonIntervalCS.setLabel("Longitude Interval (degrees)");

        // Initialize the Latitude interval ConfigSetting.
        ConfigSetting latIntervalCS = new TextConfigSetting(
           _latDelta + "",
           new TextConfigRestriction(TextConfigRestriction.ONLY_DOUBLES, true));
        latIntervalCS.setId(LAT_INTERVAL_CS_ID);
        latIntervalCS.setLabel("Latitude Interval (degrees)");

        // Build the CSGroup
        CSGroup ourGroup = new SimpleCSGroup();
        ourGroup.setName(LATLON_CSG_ID);
        ourGroup.addConfigSetting(lonIntervalCS);
        ourGroup.addConfigSetting(latIntervalCS);
        ourGroup.cacheState();

        setCSGroup(ourGroup);
      }
      catch (ConfigException ce) {
        _log.warning("LatLonRefLinesRenderer.getCSGroup: Cannot create CSGroup:\n" + ce);
      }

    }
    return super.getCSGroup();
  }

  /**
   * This layer offers no tooltips; every call returns a new empty list.
   */
  public Collection getToolTipInfos()
  {
    return new ArrayList();
  }

  public Color getCurveColor() {
    return _curveColor;
  }
  public Stroke getCurveStroke() {
    return _curveStroke;
  }


  /**
   *
   * Performs the real work of rendering.
   *
   * @param layerToRender The DataLayer to render.  This must be a LatLonRefDataLayer.
   *
   */
  public void render(DataLayerView view, DataLayer layerToRender, Graphics g)
        throws RendererException
  {
    // A null or other layer type is logged and skipped without throwing.
    if (layerToRender!=null && layerToRender instanceof LatLonRefDataLayer)
    {
      LatLonRefDataLayer refLayer = (LatLonRefDataLayer) layerToRender;

      // Update the latDelta and lonDelta values from the CSGroup
      double latDelta = _latDelta;  // start with global defaults
      double lonDelta = _lonDelta;
      // Intervals come from the settings currently selected in the group; a ConfigException is
      // rethrown as a RendererException with the same message.
      try {
        lonDelta = Double.parseDouble(getCSGroup().getConfigSetting(LON_INTERVAL_CS_ID).getSelectedValue());
        latDelta = Double.parseDouble(getCSGroup().getConfigSetting(LAT_INTERVAL_CS_ID).getSelectedValue());
      }
      catch(ConfigException ce){
        throw new RendererException(ce.getMessage(),ce);
      }

      // Assumes the Graphics is a Graphics2D, as needed for setStroke and the label rotation.
      Graphics2D g2d = (Graphics2D) g;
      g2d.setStroke(_curveStroke);

      ViewSpaceCoordinator vsc = view.getViewSpaceCoordinator();
      // Without a coordinator nothing is drawn, although the stroke has already been set.
      if (vsc != null) {
        // Create the transform from World to Screen coords
        Xform xform = XformFactory.getInstance().createXform(
                        vsc, new XformSpaceSpan(SpaceType.WORLD, SpaceType.SCREEN));

        OrientedLonLatArea area = vsc.getViewportAreaInWorldCoords(3);
        Rectangle2D.Double vp = area.getBounds();

        // World x is longitude and y is latitude, matching the (lon, lat) order used for every
        // transformed point below.
        double minLon = vp.getMinX();
        double maxLon = vp.getMaxX();
        double minLat = vp.getMinY();
        double maxLat = vp.getMaxY();

        // Limit the number of lines drawn across the current viewport.
        if (Math.abs((maxLon-minLon)/lonDelta) > MAX_LATLON_LINES)
          lonDelta = (maxLon-minLon)/MAX_LATLON_LINES;
        // Same cap for latitude: a 100-degree tall view with a 1-degree interval would give 100
        // lines, so the interval becomes 100/50 = 2.
        if (Math.abs((maxLat-minLat)/latDelta) > MAX_LATLON_LINES)
          latDelta = (maxLat-minLat)/MAX_LATLON_LINES;

        // Round the intervals and pick the number of decimals shown in the labels.
        if ( lonDelta < 0.001 ) {
          // Each band rounds the interval to the precision its labels show: 0.0347 falls under
          // 0.1, gets 2 decimals and becomes 0.03. An interval of 100 or more matches no band, so
          // it stays unrounded and the decimals setting stays as it was.
          refLayer.setLonFormatterDecimals(4);
          lonDelta = (Math.round(lonDelta * 10000))/10000.0;
        }
        else if ( lonDelta < 0.01 ) {
          refLayer.setLonFormatterDecimals(3);
          lonDelta = (Math.round(lonDelta * 1000))/1000.0;
        }
        else if ( lonDelta < 0.1 ) {
          refLayer.setLonFormatterDecimals(2);
          lonDelta = (Math.round(lonDelta * 100))/100.0;
        }
        else if ( lonDelta < 1.0 ) {
          refLayer.setLonFormatterDecimals(1);
          lonDelta = (Math.round(lonDelta * 10))/10.0;
        }
        else if ( lonDelta < 10.0 ) {
          refLayer.setLonFormatterDecimals(0);
          lonDelta = Math.round(lonDelta);
        }
        else if ( lonDelta < 100.0 ) {
          refLayer.setLonFormatterDecimals(0);
          // Example: 47 gives round(4.7) = 5, so the interval becomes 50.
          lonDelta = (Math.round(lonDelta / 10))*10.0; //round to the nearest 10
        }

        // Latitude uses the same bands; e.g. 0.27 gets 1 decimal and becomes 0.3.
        if ( latDelta < 0.001 ) {
          refLayer.setLatFormatterDecimals(4);
          latDelta = (Math.round(latDelta * 10000))/10000.0;
        }
        else if ( latDelta < 0.01 ) {
          refLayer.setLatFormatterDecimals(3);
          latDelta = (Math.round(latDelta * 1000))/1000.0;
        }
        else if ( latDelta < 0.1 ) {
          refLayer.setLatFormatterDecimals(2);
          latDelta = (Math.round(latDelta * 100))/100.0;
        }
        else if ( latDelta < 1.0 ) {
          refLayer.setLatFormatterDecimals(1);
          latDelta = (Math.round(latDelta * 10))/10.0;
        }
        else if ( latDelta < 10.0 ) {
          refLayer.setLatFormatterDecimals(0);
          latDelta = Math.round(latDelta);
        }
        else if ( latDelta < 100.0 ) {
          refLayer.setLatFormatterDecimals(0);
          latDelta = (Math.round(latDelta / 10))*10.0; //round to the nearest 10
        }
        
        // Try to find the longitudes at or just outside the viewport, assuming that
        // the first longitude we'll draw is a multiple of 'lonDelta' from the prime meridian.
        double bestMinLon = minLon - Math.IEEEremainder(minLon, lonDelta);
        // IEEEremainder gives the offset from the nearest multiple of the interval, which can lie
        // above the edge. With interval 10, minLon -97.3 has offset 2.7 and gives -100, but -93
        // has offset -3 and gives -90, which is stepped back to -100.
        if (bestMinLon > minLon) bestMinLon -= lonDelta;

        // Nearest multiple plus one interval: maxLon 42 with interval 10 gives 40 + 10 = 50, while
        // 47 gives 50 + 10 = 60.
        double bestMaxLon = maxLon - Math.IEEEremainder(maxLon, lonDelta) + lonDelta;
        if (bestMaxLon < maxLon) bestMaxLon += lonDelta;

        double bestMinLat = minLat - Math.IEEEremainder(minLat, latDelta);
        if (bestMinLat > minLat) bestMinLat -= latDelta;

        // Nearest multiple, raised one step if below the edge: maxLat 84 with interval 10 gives
        // 80, raised to 90.
        double bestMaxLat = maxLat - Math.IEEEremainder(maxLat, latDelta);
        if (bestMaxLat < maxLat) bestMaxLat += latDelta;

        // Lines of longitude will broken into 100 pieces.
        double lonSamplingInterval = Math.abs(bestMaxLon - bestMinLon)/100.0;

        // Lines of latitude will broken into 100 pieces.
        double latSamplingInterval = Math.abs(bestMaxLat - bestMinLat)/100.0;

        // The sampling steps above split each line's span into 100 parts, so a line is drawn as
        // about 100 short segments that can follow curved projections.
        g2d.setColor(_curveColor);

        // Each label is drawn at the first visible segment of its line,
        // rotated to run parallel to that segment.
        Point2D.Double lastScreenPt;
        // tempPoint is reused as transform input, but each transform writes into a fresh point so
        // the remembered screen points are never overwritten.
        Point2D.Double tempPoint = new Point2D.Double();
        Point2D.Double currScreenPt;
        Point2D.Double firstScreenPt;
        Point2D.Double secondScreenPt;

        // Draw lines of longitude
        for (double currLon = bestMinLon;
             currLon <= bestMaxLon + 1e-06;
             currLon += lonDelta) {

          double lastLat = bestMinLat;
          // Reset for every meridian so its first segment is not joined to the previous line's
          // end; the 1e-06 slack in the loop tests keeps the last sample despite floating-point
          // drift.
          lastScreenPt = null;
          firstScreenPt = null;
          secondScreenPt = null;
          boolean firstTwoScreenPointsFound = false;
          for (double currLat = bestMinLat;
               currLat <= bestMaxLat + 1e-06;
               currLat += latSamplingInterval) {

            // Some Projections transform latitudes > 90 to non-latitude units,
            // so make sure we clamp the latitude at 90.
            if (currLat > 89.0) {
              int i = 0;
            }
            // The padded range can go past the poles: maxLat 89 with interval 20 gives a top of
            // 100, and samples there are held at 90.
            double sampleLat = currLat;
            if (sampleLat > 90.0) {
              sampleLat = 90.0;
            }
            if (sampleLat < -90.0) {
              sampleLat = -90.0;
            }

            tempPoint.setLocation(currLon, sampleLat);
            currScreenPt = xform.xform(tempPoint, new Point2D.Double());

            if (lastScreenPt != null) {
              // Adding 0.5 before the int cast rounds non-negative coordinates to the nearest
              // pixel.
              g2d.drawLine((int) (lastScreenPt.x + 0.5), (int) (lastScreenPt.y + 0.5),
                           (int) (currScreenPt.x + 0.5), (int) (currScreenPt.y + 0.5));
            }

            // Only the first segment with both ends passing isOnScreen is kept; it fixes the
            // label's position and angle.
            if (!firstTwoScreenPointsFound &&
                vsc.isOnScreen(lastScreenPt) &&
                vsc.isOnScreen(currScreenPt)) {
              firstScreenPt = lastScreenPt;
              secondScreenPt = currScreenPt;
              firstTwoScreenPointsFound = true;
            }
            lastScreenPt = currScreenPt;
          }

          // A meridian with no such segment passes nulls, and drawLabel then draws nothing for it.
          drawLabel(g2d, firstScreenPt, secondScreenPt,
                    refLayer.formatLon(currLon), true);
        }


        // Draw lines of latitide
        for (double currLat = bestMinLat;
             currLat <= bestMaxLat + 1e-06;
             currLat += latDelta) {

          double lastLon = bestMinLon;
          lastScreenPt = null;
          firstScreenPt = null;
          secondScreenPt = null;
          boolean firstTwoScreenPointsFound = false;

          // Some Projections transform lattitudes > 90 to non-latitude units,
          // so make sure we clamp the lattitude at 90.
          double lineLat = currLat;
          // Clamped once per parallel, and the label uses the clamped value, so a padded row at
          // 100 is drawn and labelled as 90.
          if (lineLat > 90.0) {
            lineLat = 90.0;
          }
          if (lineLat < -90.0) {
            lineLat = -90.0;
          }

          for (double currLon = bestMinLon;
               currLon <= bestMaxLon + 1e-06;
               currLon += lonSamplingInterval) {

            tempPoint.setLocation(currLon, lineLat);
            currScreenPt = xform.xform(tempPoint, new Point2D.Double());

            if (lastScreenPt != null) {
              g2d.setColor(_curveColor);
              g2d.drawLine((int) (lastScreenPt.x + 0.5), (int) (lastScreenPt.y + 0.5),
                           (int) (currScreenPt.x + 0.5), (int) (currScreenPt.y + 0.5));
            }

            if (!firstTwoScreenPointsFound &&
                vsc.isOnScreen(lastScreenPt) &&
                vsc.isOnScreen(currScreenPt)) {
              firstScreenPt = lastScreenPt;
              secondScreenPt = currScreenPt;
              firstTwoScreenPointsFound = true;
            }
            lastScreenPt = currScreenPt;
          }
          // Parallels pass false, so their labels flip on the opposite sign of angle from
          // meridians.
          drawLabel(g2d, firstScreenPt, secondScreenPt,
                    refLayer.formatLat(lineLat), false);
        }
      }
    } else {
      _log.warning(
        "LatLonRefLinesRenderer cannot render a " +
          (layerToRender == null ? "null" : layerToRender.getClass().getName()) +
          " when expecting a LatLonRefDataLayer."
      );
    }
  }

  /**
   * Draws label at the first point, rotated to the segment's direction, and does nothing for a
   * missing or zero-length segment.
   */
  private void drawLabel(Graphics2D g2d, Point2D.Double firstScreenPt, Point2D.Double secondScreenPt, String label, boolean rotateOnPositive) {
    if (firstScreenPt == null || secondScreenPt == null)
      return;

    // A segment of zero length has no direction, so it gets no label.
    if (secondScreenPt.x == firstScreenPt.x && secondScreenPt.y == firstScreenPt.y)
      return;

    // atan of the slope gives an angle between -90 and 90 degrees; a vertical segment divides by
    // zero, which for doubles yields an infinity and an angle of plus or minus 90 degrees.
    double rotateAngle = Math.atan( (secondScreenPt.y - firstScreenPt.y) /
        (secondScreenPt.x - firstScreenPt.x) );

    // Adding 180 degrees turns the text around: for a meridian with angle 0.3 radians the text is
    // drawn at 0.3 + pi.
    if ( (rotateOnPositive && rotateAngle > 0) ||
         (!rotateOnPositive && rotateAngle < 0) ) {
      rotateAngle += Math.toRadians(180);
    }

    // The current transform is kept and restored afterwards so later drawing is not rotated; the
    // rotation pivots on the first point, so the text starts there.
    AffineTransform origAffine = g2d.getTransform();
    AffineTransform rotateAffine = new AffineTransform();
    rotateAffine.concatenate(origAffine);
    rotateAffine.rotate(rotateAngle, firstScreenPt.x, firstScreenPt.y);

    g2d.setTransform(rotateAffine);
    g2d.drawString(label, (int) firstScreenPt.x, (int) firstScreenPt.y);
    g2d.setTransform(origAffine);
  }

  /**
   * Affects all instances, but only groups built afterwards pick the values up; an existing group
   * keeps its own settings.
   */
  public static void setDefaultLatLonDeltas(double latDelta, double lonDelta)
  {
    _latDelta = latDelta;
    _lonDelta = lonDelta;
  }

  /**
   * ResolveXMLObjectRefs provides an opportunity to handle any XMLObjectRefs which
   * represent objects of this class found in the XML text definition.
   * When both interval attributes are present, they become the default lat/lon deltas.
   */
  public void resolveXMLObjectRefs(Element element, Map bucket)
    throws Exception
  {
    super.resolveXMLObjectRefs(element, bucket);
    // Ends true only when both attributes exist: a latitude alone sets it, then the missing
    // longitude clears it; a longitude alone leaves it false.
    Boolean foundBoth = false;

    double latInterval = 0.0;
    Attribute latIntervalAttr = element.getAttribute(LAT_INTERVAL_ATTR);
    if (latIntervalAttr != null) {
      latInterval = latIntervalAttr.getDoubleValue();
      foundBoth = true;
    }

    double lonInterval = 0.0;
    Attribute lonIntervalAttr = element.getAttribute(LON_INTERVAL_ATTR);
    if (lonIntervalAttr != null) {
      lonInterval = lonIntervalAttr.getDoubleValue();
    }  else {
      foundBoth=false;
    }

    // With only one attribute present, the parsed value is dropped and the defaults stay
    // unchanged.
    if ( foundBoth ) {
      LatLonRefLinesRenderer.setDefaultLatLonDeltas(latInterval, lonInterval);
      }
  }
}
