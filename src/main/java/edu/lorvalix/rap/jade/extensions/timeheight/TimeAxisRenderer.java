package edu.lorvalix.rap.jade.extensions.timeheight;

import edu.lorvalix.rap.jade.extensions.plot.model.TimeAxisDataLayer;
import edu.lorvalix.rap.jade.model.DataLayer;
import edu.lorvalix.rap.jade.view.DataLayerView;
import edu.lorvalix.rap.jade.view.renderer.DataLayerRenderer;
import edu.lorvalix.rap.jade.view.renderer.RendererException;
import edu.lorvalix.rap.jade.view.renderer.ToolTipRendererTextImpl;
import edu.lorvalix.rap.jade.view.tooltip.ToolTipInfo;
import edu.lorvalix.rap.jade.view.util.DrawingUtils;
import edu.lorvalix.rap.jade.xform.ModelSpaceCoordinator;
import edu.lorvalix.rap.jade.xform.ScreenSpace;
import edu.lorvalix.rap.jade.xform.Space;
import edu.lorvalix.rap.jade.xform.SpaceType;
import edu.lorvalix.rap.jade.xform.ViewSpaceCoordinator;
import edu.lorvalix.rap.jade.xform.Xform;
import edu.lorvalix.rap.jade.xform.XformFactory;
import edu.lorvalix.rap.jade.xform.XformSpaceSpan;
import edu.lorvalix.rap.util.log.RapLogLevel;
import edu.lorvalix.rap.util.time.TimeUtils;

import java.awt.Font;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.geom.Point2D;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.logging.Logger;

/**
 * Renders a TimeAxisDataLayer as a TimeAxis.
 */
public class TimeAxisRenderer extends DataLayerRenderer {
   private static final Logger _log = Logger.getLogger(TimeAxisRenderer.class.getName());
   
   /**
    * The ToolTipInfos that appear for the DataLayer whose renderer is this layer.
    */
   private List<ToolTipInfo> _toolTipInfos;

   /**
    * Shared by all instances; the same pattern also sets the width used to space the tick labels.
    */
   private static DateFormat _toolTipDateFormat = new SimpleDateFormat("HH:mm:ss zzz yyyy.MM.dd");
   
   static {
      // UTC keeps the tooltip and label widths independent of the host time zone.
      _toolTipDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
   }
   
   public TimeAxisRenderer() {
      super();
      _toolTipInfos = new ArrayList<>();
      // Must stay a ToolTipRendererTextImpl, because render casts to it to set the text and font.
      setToolTipRenderer(new ToolTipRendererTextImpl());
   }

   /**
    * Draws coordinates according to the implementations
    * given in the ModelSpaceCoordinator for this layer and the ViewSpaceCoordinator for the dataLayerView.
    */
   public void render(DataLayerView dlView, DataLayer layerToRender, Graphics graphics) throws RendererException {
      // Maintenance cycle: Clear the existing tool tip info's.
      _toolTipInfos.clear();

      // Hardcode the font,... .
      Font font = new Font("Arial", Font.PLAIN, 12);

      // Retrieve the modelSpace coordinator from the data layer.  It's used in constructing the xform from ms ==> vs. 
      ModelSpaceCoordinator msc = layerToRender.getModelSpaceCoordinator();

      // Retrieve the the viewSpaceCoordinator from the data layer view.  It's used in constructing the xform from ms ==> vs.
      ViewSpaceCoordinator vsc = dlView.getViewSpaceCoordinator();

      // Nothing can be drawn without both coordinators.
      if (null != msc && null != vsc) {

         // Retrieve the vs from the coordinator for later use.
         ScreenSpace screenSpace = (ScreenSpace) vsc.getSpace(SpaceType.SCREEN);

         /*
          * Use the xform factory to create the xform that will convert coords from grid space --> screen space.  The
          * factory uses the vsc and msc to obtain the params for what will be a composite transform.
          */
         XformSpaceSpan xformSpan = new XformSpaceSpan(SpaceType.GRID, SpaceType.SCREEN);

         // OPTIMIZATION:  this really needn't be calculated each time through this method, as it really only depends on
         // the msc, vsc and the xform type.
         Space modelSpace = msc.getSpace(SpaceType.MODEL);
         Xform xformToUse = XformFactory.getInstance().createXform(msc, vsc, xformSpan);

         // "Forward" transition the origin of the ms to its location in the vs.
         Point2D.Double plotOrigin = xformToUse.xform(modelSpace.getOrigin(), new Point2D.Double());

         /*
          * Have to crack the layer open to get at its time range.
          */
         TimeAxisDataLayer tcLayer = (TimeAxisDataLayer) layerToRender;
         // The layer must be a TimeAxisDataLayer; any other layer throws ClassCastException from
         // the cast above.
         long startTimeMs = tcLayer.getMinMaxRange().getStartTime().getTime();
         long endTimeMs = tcLayer.getMinMaxRange().getEndTime().getTime();

         /*
          * Draw the now-mark and the tooltip info for the now-mark.
          */
         Point nowMarkCenter = DrawingUtils.drawTimeAxisNowMark(graphics, font, (int) screenSpace.getXExtent(), plotOrigin, startTimeMs, endTimeMs);

         // Set the appropriate ToolTipInfo for the layerView.
         if (null != nowMarkCenter && null != getToolTipRenderer()) {
            ToolTipRendererTextImpl toolTipRenderer = (ToolTipRendererTextImpl) getToolTipRenderer();
            // The tooltip shows the wall-clock time at render, not a time derived from the mark's
            // position.
            toolTipRenderer.setToolTipText(_toolTipDateFormat.format(new java.util.Date()));
            toolTipRenderer.setFont(font);
            // The list is cleared at the start of each render, so entries do not pile up across
            // repaints.
            _toolTipInfos.add(new ToolTipInfo(dlView, nowMarkCenter, "", getToolTipRenderer()));
            dlView.setToolTipInfos(_toolTipInfos);
         }

         /*
          * Draw the ticks for the time axis.
          */
         int width = dlView.getWidth();
         // The sample is formatted with the same pattern as real labels, so its width approximates
         // one label.
         String testString = _toolTipDateFormat.format(new java.util.Date(0));
         int testStringWidth = (int) graphics.getFontMetrics().getStringBounds(testString, graphics).getWidth();
         // For example, a 600-pixel view and a 150-pixel label allow at most 4 labels.
         int maxNumStrings = width / testStringWidth;
         List<Date> timesToRender = TimeUtils.createSignificantTimeIntervals(maxNumStrings, tcLayer.getMinMaxRange());
         long intervalMs = 0;
         // With fewer than two times the interval stays 0.
         if (timesToRender.size() >= 2) {
            Date date1 = timesToRender.get(0);
            Date date2 = timesToRender.get(1);
            // abs makes the interval independent of the order of the first two times.
            intervalMs = Math.abs(date1.getTime() - date2.getTime());
         }
         List<Date> xAxisTimesToRender = timesToRender;
         long xAxisIntervalMs = intervalMs;
         List<Date> timesStringsToRender = timesToRender; // TODO: could be different when logic is added in to determine this.
         long timeStringsIntervalMs = intervalMs; // TODO: could be different.

         DrawingUtils.drawTimeAxisTicks(graphics, font, (int) screenSpace.getXExtent(), plotOrigin, startTimeMs, endTimeMs, xAxisTimesToRender, timesStringsToRender, xAxisIntervalMs, timeStringsIntervalMs);

      } else {
         // Nothing is drawn and the tooltip list is left empty until both coordinators exist.
         _log.log(RapLogLevel.METHOD_BOUNDARY, "AxisRenderer.render: cannot yet render; msc or vsc is null.");
      }
   }
}
