/*
 * Draws one sounding on a skew-T chart. Each pressure level's temperature and dewpoint are mapped
 * through the given Xform to screen points, marked with small dots and joined into a solid
 * temperature trace and a dashed dewpoint trace. While drawing, it rebuilds a list of tooltip
 * entries, one per on-screen point, each pairing the point with a SkewTDataPoint and a shared
 * SkewTToolTipRenderer. The list is cleared at the start of every render call and returned live by
 * getToolTipInfos, so it describes only the sounding this instance rendered last. The line color
 * comes from the location, is replaced by a registry color if one exists, and switches to fixed
 * red and green when the result is the default color.
 */
package edu.lorvalix.rap.jade.view.skewT;

import edu.lorvalix.rap.jade.appcore.JAMLocator;
import edu.lorvalix.rap.jade.model.NamedLocation;
import edu.lorvalix.rap.jade.model.skewT.Sounding;
import edu.lorvalix.rap.jade.view.DataLayerView;
import edu.lorvalix.rap.jade.view.renderer.ToolTipRenderer;
import edu.lorvalix.rap.jade.view.tooltip.ToolTipInfo;
import edu.lorvalix.rap.jade.xform.ViewSpaceCoordinator;
import edu.lorvalix.rap.jade.xform.Xform;
import edu.lorvalix.rap.util.log.RapLogLevel;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Stroke;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.logging.Logger;

/**
 * Works on one Sounding at a time.
 */
public class SoundingRenderer
{
   // ***************************************************************************
   // Private Static Members
   // ***************************************************************************

   private static final Logger _log = Logger.getLogger(SoundingRenderer.class.getName());
   private static final Color DEFAULT_LINE_COLOR = Color.RED;
   private static final Color DEFAULT_DATA_POINT_COLOR = Color.BLACK;
   /**
    * Radius in pixels of the dot marking each level; each dot is a 6 by 6 pixel oval centered on
    * the point.
    */
   private static final int DATA_POINT_RADIUS = 3;

   private static final Color DEFAULT_TEMPERATURE_COLOR = Color.RED;
   private static final Color DEFAULT_DEWP_COLOR = Color.GREEN;
   private static final Font DEFAULT_FONT = new Font("Dialog", Font.PLAIN, 10);

   // ***************************************************************************
   // Private Members
   // ***************************************************************************

   private Stroke _lineStroke = new BasicStroke(2);
   //created a stroke for the dew point line, a dashing pattern
   private Stroke _dewpStroke = new BasicStroke(2, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10, new float[]
      {
      5.0f, 5.0f}, 0.0f);
   /**
    * Dots on both traces use this one color, whatever the trace color is.
    */
   private Color _dataPointColor = DEFAULT_DATA_POINT_COLOR;
   private boolean _drawTempDataPoints = true;
   private boolean _drawDewpDataPoints = true;
   private Font _labelFont = DEFAULT_FONT;
   /**
    * One tooltip renderer instance is shared by every ToolTipInfo this renderer creates.
    */
   private ToolTipRenderer _skewTToolTipRenderer;
   private List _toolTipInfos;

   public SoundingRenderer()
   {
      _skewTToolTipRenderer = new SkewTToolTipRenderer();
      _toolTipInfos = new ArrayList();
   }

   // ***************************************************************************
   // Public Methods
   // ***************************************************************************

   public Collection getToolTipInfos()
   {
      // Returns the internal list itself, so its contents change on the next render call.
      return _toolTipInfos;
   }

   public void render(Sounding soundingToRender, Xform xformToUse, DataLayerView view, Graphics g)
   {
      ViewSpaceCoordinator vsc = view.getViewSpaceCoordinator();

      // Cleared before the argument checks, so a render call that returns early leaves no tooltips
      // from an earlier sounding.
      _toolTipInfos.clear();

      if(soundingToRender == null)
      {
         _log.log(RapLogLevel.DVLPR_WARNING, "Cannot render a null " + "Sounding" + " in "
             + "SoundingRenderer" + ".");
         return;
      }

      if(xformToUse == null)
      {
         _log.log(RapLogLevel.DVLPR_WARNING, "Cannot render in " + "SoundingRenderer" + " because "
             + "the given " + "Xform" + " is null for the " + "Sounding" + " (location = "
             + soundingToRender.getLocation() + ").");
         return;
      }

      Graphics2D g2d = (Graphics2D) g;

      // assume we use the location color
      Color color = soundingToRender.getLocation().getColor();
      try
      {
         // A registry color for the location's reference label takes the place of the location's
         // own color; if the lookup throws, the stack trace is printed and the location color is
         // kept.
         Color localeColor = JAMLocator.getJAMLocator().getJAM(view.getJAMId()).getRegistry().getColor(
             soundingToRender.getLocation().getRefLabel());
         if(localeColor != null)
         {
            //found in registry
            color = localeColor;
         }
      }
      catch(Exception exc)
      {
         exc.printStackTrace();
      }
      // When the resolved color is the default, temperature is drawn red and dewpoint green;
      // otherwise both traces use the one location color.
      boolean useDefaultColors = NamedLocation.isDefaultColor(color);

      g2d.setStroke(_lineStroke);

      double[] pressures = soundingToRender.getPressures();
      double[] temps = soundingToRender.getTemperatures();
      double[] dewps = soundingToRender.getDewpoints();
      double[] windUs = soundingToRender.getWindU();
      double[] windVs = soundingToRender.getWindV();

      if((pressures == null) || (temps == null))
      {
         _log.log(RapLogLevel.DVLPR_WARNING, "Cannot render a " + "Sounding" + " in "
             + "SoundingRenderer" + "  because " + "either the pressures or the "
             + "temperatures on the " + "Sounding" + " (location = " + soundingToRender.getLocation()
             + ") is null.");
         return;
      }

      // Only pressures and temperatures must match in length; shorter dewpoint or wind arrays are
      // allowed and read as NaN past their end.
      if(pressures.length != temps.length)
      {
         _log.log(RapLogLevel.DVLPR_WARNING, "Cannot render a " + "Sounding" + " in "
             + "SoundingRenderer" + "  because " + "the " + "Sounding" + " (location = "
             + soundingToRender.getLocation() + ") has " + "pressures[" + pressures.length + "] and "
             + "temperatures[" + temps.length + "] that are not equally sized!");
         return;
      }

      // reused as a temporary storage in xform operations...
      Point2D.Double temporaryPoint = new Point2D.Double();

      // The prev points hold the last valid screen point of each trace, and a missing level leaves
      // them unchanged, so the trace bridges gaps. For example, if level 1 is -9999.0 between
      // valid levels 0 and 2, level 1 keeps level 0's point and level 2 draws a single segment
      // from level 0 to level 2.
      Point2D.Double prevTempPoint = null;
      Point2D.Double prevDewpPoint = null;
      Point2D.Double nextTempPoint = null;
      Point2D.Double nextDewpPoint = null;
      double temp;
      double dewp;
      double windU;
      double windV;

      for(int i = 0; i < pressures.length; i++)
      {
         temp = temps[i];
         dewp = Double.NaN;
         windU = Double.NaN;
         windV = Double.NaN;
         // Levels beyond the end of the dewpoint or wind arrays keep NaN and are treated as
         // missing below.
         if(i < dewps.length)
         {
            dewp = dewps[i];
         }
         if(i < windUs.length)
         {
            windU = windUs[i];
         }
         if(i < windVs.length)
         {
            windV = windVs[i];
         }

         // use the data point color
         nextTempPoint = prevTempPoint;
         // The color is set again on every level because the dewpoint branch below may have
         // switched it to green.
         if(useDefaultColors)
         {
            color = DEFAULT_TEMPERATURE_COLOR;
         }

         // -9999.0 marks missing data
         if(!Double.isNaN(temp) && (temp != -9999.0))
         {
            // Temperature is the x input and pressure the y input of the transform.
            temporaryPoint.setLocation(temps[i], pressures[i]);

            // A fresh destination point is needed because this result is kept as prevTempPoint for
            // the next level; reusing one object would overwrite the stored point.
            nextTempPoint = xformToUse.xform(temporaryPoint, new Point2D.Double());

            // draw the data points again, if desired
            if(_drawTempDataPoints)
            {
               g2d.setColor(_dataPointColor);
               // The casts truncate toward zero, so a point at (120.7, 300.2) gives an oval whose
               // top-left corner is (117, 297).
               g2d.fillOval((int) (nextTempPoint.x - DATA_POINT_RADIUS), (int) (nextTempPoint.y - DATA_POINT_RADIUS),
                            DATA_POINT_RADIUS * 2, DATA_POINT_RADIUS * 2);
            }

            // add the tool tip info, if it's on screen
            if((vsc != null) && vsc.isOnScreen(nextTempPoint))
            {
               // The data point carries the full level values, including dewpoint and wind, so the
               // tooltip text is the same whichever trace's dot is hovered.
               SkewTDataPoint dataPoint = new SkewTDataPoint(
                   soundingToRender, temps[i], pressures[i], dewp, windU, windV);
               _toolTipInfos.add(new ToolTipInfo(view, new Point((int)nextTempPoint.getX(), (int)nextTempPoint.getY()),
                                                 dataPoint, _skewTToolTipRenderer));
            }

            // A segment is skipped if either end has an infinite coordinate; the stroke is set
            // again because the dewpoint branch leaves the dashed stroke in place.
            if((prevTempPoint != null) && !Double.isInfinite(prevTempPoint.x) && !Double.isInfinite(prevTempPoint.y) &&
                !Double.isInfinite(nextTempPoint.x) && !Double.isInfinite(nextTempPoint.y))
            {
               g2d.setColor(color);
               g2d.setStroke(_lineStroke);
               g2d.drawLine((int) prevTempPoint.x, (int) prevTempPoint.y, (int) nextTempPoint.x,
                             (int) nextTempPoint.y);
            }
         }

         nextDewpPoint = prevDewpPoint;
         if(useDefaultColors)
         {
            color = DEFAULT_DEWP_COLOR;
         }

         // Dewpoint is handled like temperature, but at (dewpoint, pressure) and drawn with the
         // dashed stroke.
         if(!Double.isNaN(dewp) && (dewp != -9999.0))
         {
            temporaryPoint.setLocation(dewp, pressures[i]);

            nextDewpPoint = xformToUse.xform(temporaryPoint, new Point2D.Double());

            // draw the data points again, if desired
            if(_drawDewpDataPoints)
            {
               g2d.setColor(_dataPointColor);
               g2d.fillOval((int) (nextDewpPoint.x - DATA_POINT_RADIUS), (int) (nextDewpPoint.y - DATA_POINT_RADIUS),
                             DATA_POINT_RADIUS * 2, DATA_POINT_RADIUS * 2);
            }

            // add the tool tip info, if it's on screen
            if((vsc != null) && vsc.isOnScreen(nextDewpPoint))
            {
               SkewTDataPoint dataPoint = new SkewTDataPoint(
                   soundingToRender, temps[i], pressures[i], dewp, windU, windV);
               _toolTipInfos.add(new ToolTipInfo(view, new Point((int)nextDewpPoint.getX(), (int)nextDewpPoint.getY()),
                                                 dataPoint, _skewTToolTipRenderer));
            }

            if((prevDewpPoint != null) && !Double.isInfinite(prevDewpPoint.x) && !Double.isInfinite(prevDewpPoint.y) &&
                !Double.isInfinite(nextDewpPoint.x) && !Double.isInfinite(nextDewpPoint.y))
            {
               g2d.setColor(color);
               g2d.setStroke(_dewpStroke);
               g2d.drawLine((int) prevDewpPoint.x, (int) prevDewpPoint.y, (int) nextDewpPoint.x,
                             (int) nextDewpPoint.y);
            }
         }

         // Storing points that may be unchanged is what lets the next valid level connect back
         // across missing ones.
         prevTempPoint = nextTempPoint;
         prevDewpPoint = nextDewpPoint;
      }
   }
}
