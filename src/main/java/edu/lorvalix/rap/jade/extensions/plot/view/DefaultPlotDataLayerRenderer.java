/*
 * Draws a stack of time-series line plots, one horizontal band per dataset, onto a Graphics for a
 * data layer whose value object is a PlotVO. render checks the value object and hands the dataset
 * list to drawCommonPlot, which paints the background and the red "now" line, picks shared or
 * per-band Y limits, and calls plotSource for each band. plotSource draws that band's axes through
 * drawXScale and drawYScale, which return slope/offset pairs for pixel = unit * value + bias.
 * plotSourceData uses those pairs to turn points into a polyline. X values are treated as epoch
 * seconds throughout.
 */
package edu.lorvalix.rap.jade.extensions.plot.view;

import edu.lorvalix.rap.jade.appcore.JAMLocator;
import edu.lorvalix.rap.jade.extensions.plot.model.PlotVO;
import edu.lorvalix.rap.jade.model.DataLayer;
import edu.lorvalix.rap.jade.model.data.XYDataset;
import edu.lorvalix.rap.jade.util.DateUtils;
import edu.lorvalix.rap.jade.util.JadeTimeRange;
import edu.lorvalix.rap.jade.view.DataLayerView;
import edu.lorvalix.rap.jade.view.renderer.DataLayerRenderer;
import edu.lorvalix.rap.jade.view.renderer.RendererException;
import edu.lorvalix.rap.util.log.LoggerUtils;
import edu.lorvalix.rap.util.log.RapLogLevel;
import edu.lorvalix.rap.util.transfer.CopySettings;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.awt.geom.Point2D;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.logging.Logger;

public class DefaultPlotDataLayerRenderer extends DataLayerRenderer {

  private static final Logger _log =
      Logger.getLogger(DefaultPlotDataLayerRenderer.class.getName());

  // - constants -
  public static final Color DEFAULT_FG_COLOR = Color.yellow;
  public static final Color DEFAULT_AXIS_COLOR = new Color(220, 220, 220);
  public static final Color DEFAULT_BG_COLOR = Color.black;
  public static final int TRACE_LINE_WIDTH = 2;
  /**
   * About 0.5 pixel per minute, so the 12-hour window spans about 360 pixels; drawXScale builds
   * both tick spacing and the X mapping from this.
   */
  public static final float PIXELS_PER_SECOND = 0.5f / 60f;
  /**
   * Space reserved below the last band for the time labels that drawXScale draws under y_end.
   */
  public static final int BOTTOM_MARGIN = 15;
  /**
   * Besides the right gap, this is reused as tick length and as the text offset in the scale and
   * label code.
   */
  public static final int RIGHT_MARGIN = 3;
  /**
   * Datasets past this count in the list are never drawn; the plot height is split among at most
   * this many bands.
   */
  public static final int MAX_DISPLAYED_STATIONS = 10;
  public static final boolean DRAW_AXIS = false;
  public static final boolean DRAW_UNITS = true;
  public static final boolean DRAW_TIME = true;
  /**
   * Y values at or above TOO_BIG or at or below TOO_SMALL are dropped by plotSourceData and leave
   * a gap-free polyline through the rest.
   */
  public static final float TOO_BIG = 20000.F;
  public static final float TOO_SMALL = -1000.F;
  public static final float NUM_HOURS_DISPLAYED = 12.0f;

  /**
   * Shared formatters in UTC; "kk" is the 1-24 hour field, so midnight prints as 24:00. The start
   * text ends in " to " so the end text can be appended directly.
   */
  protected static final DateFormat START_DATE_FORMAT = createStartFormat();
  protected static final DateFormat END_DATE_FORMAT = createEndFormat();

  // - fields -
  private Color _axisColor = DEFAULT_AXIS_COLOR;
  private Color _bgColor = DEFAULT_BG_COLOR;
  private Color _fgColor = DEFAULT_FG_COLOR;
  /**
   * Fallback colour drawCommonPlot sets for a band when the registry has no colour for its Y axis
   * name.
   */
  private Color _curColor = Color.white;
  private Color _nowColor = Color.RED;
  /**
   * True makes every band use one Y scale from the smallest and largest Y of all displayed
   * datasets; false scales each band to its own data.
   */
  private boolean _unifyScales = true;
  private Font _scaleFont = new Font("Dialog", Font.PLAIN, 10);

  /**
   * Copies the now, current, background, axis and foreground colours onto the object returned by
   * super.copy.
   */
  public Object copy(CopySettings settings)
      throws Exception {
    DefaultPlotDataLayerRenderer copy =
        (DefaultPlotDataLayerRenderer) super.copy(settings);
    copy._nowColor = this._nowColor;
    copy._curColor = getCurrentColor();
    copy._bgColor = getBackgroundColor();
    copy._axisColor = getAxisColor();
    copy._fgColor = getForegroundColor();
    return copy;
  }

  protected static DateFormat createStartFormat() {
    SimpleDateFormat format = new SimpleDateFormat("EEE kk:mm 'to' ");
    format.setTimeZone(DateUtils.UTC_TIME_ZONE);
    return format;
  }

  protected static DateFormat createEndFormat() {
    SimpleDateFormat format = new SimpleDateFormat("EEE kk:mm zzz");
    format.setTimeZone(DateUtils.UTC_TIME_ZONE);
    return format;
  }

  public Color getCurrentColor() {
    return _curColor;
  }

  public Color getBackgroundColor() {
    return _bgColor;
  }

  public Color getAxisColor() {
    return _axisColor;
  }

  public Color getForegroundColor() {
    return _fgColor;
  }

  /**
   * Renders the data layer using the specified graphics context.
   *
   * @param dlView the view providing the drawing size.
   * @param layerToRender the data layer to render.
   * @param g the graphics context to use for rasterization
   */
  public void render(DataLayerView dlView, DataLayer layerToRender, Graphics g)
      throws RendererException {
    // The cast assumes the layer's value object is a PlotVO whose values are a List of XYDataset;
    // a different type throws ClassCastException.
    PlotVO plotVO = (PlotVO) layerToRender.getValueObject();
    if (plotVO == null) {
      _log.log(RapLogLevel.DVLPR_WARNING, getId() +
               ": Not rendering layer named " +
               layerToRender.getDisplayName() +
               ".  Null value object");
      return;
    }

    List datasets = (List) plotVO.getValues();        
    
    // does the data layer have any values to send?
    if (datasets.size() < 1) {
      _log.log(RapLogLevel.DVLPR_WARNING, getId() +
               ": Not rendering layer named " +
               layerToRender.getDisplayName() +
               ".  No data to render");
      return;
    }

    int height = dlView.getHeight();
    int width = dlView.getWidth();
        
    // Every band and scale receives this one range, so all traces share the same time window and
    // tick positions.
    JadeTimeRange timeRange =
        new JadeTimeRange(NUM_HOURS_DISPLAYED, 0);
    
    drawCommonPlot(g, timeRange, height, width, datasets);    

  }

  protected void plotSource(XYDataset dataset,
                            JadeTimeRange timeRange,
                            final int width,
                            final int x_start,
                            final int x_end,
                            final int y_start,
                            final int y_end,
                            final double data_min,
                            final double data_max,
                            Graphics g) {
    
    String string_buf = "";

    String rap_axis_name = "";

    // Returning here means an empty dataset draws neither axes, label nor trace in its band.
    final int numPoints = dataset.getData().size();
    if (0 == numPoints) {
      return; // nothing to do
    }

    Color color = getForegroundColor();
    // Axis colour is set before both scales so ticks and labels share it; the trace colour is
    // chosen afterwards.
    g.setColor(getAxisColor());
    // draw x axis
    g.drawLine(x_start, y_end, x_end, y_end);
    // draw x-axis marks and labels
    double[] pix_x = drawXScale(dataset, timeRange, width, x_start, x_end,
                                y_start, y_end, DRAW_AXIS, g);
    final double pix_x_unit = pix_x[0];
    final double pix_x_bias = pix_x[1];
    // draw y-axis marks and labels
    double[] pix_y = drawYScale(dataset, x_start, x_end, y_start, y_end,
                                data_min, data_max, g);
    final double pix_y_unit = pix_y[0];
    final double pix_y_bias = pix_y[1];

    try {
      rap_axis_name = dataset.getYAxisName();
      // A registry colour keyed by the Y axis name overrides the foreground colour; if the lookup
      // throws, the trace keeps the foreground colour and the stack trace is logged.
      Color colorForKey = JAMLocator.getJAMLocator()
                               .getJAM(getJAMId())
                               .getRegistry()
                               .getColor(rap_axis_name);

      if (colorForKey != null) {
        color = colorForKey;
      }
    }
    catch (Exception e) {
      LoggerUtils.logStackTrace(_log, e);
    }

    g.setColor(color);
    plotSourceData(dataset,
                   x_start, x_end, y_start, y_end,
                   pix_x_unit, pix_x_bias,
                   pix_y_unit, pix_y_bias,
                   timeRange,
                   g);

    // print out the axis name + time
    string_buf += dataset.getYAxisName() + " ";

    long plot_start_time, plot_end_time;
    // The label's time span is the dataset's own X extent, which can differ from the plotted
    // window.
    long firstTime = (long) dataset.getMinXValue();
    long lastTime = (long) dataset.getMaxXValue();
    if (numPoints > 0) {
      plot_start_time = firstTime;
      plot_end_time = lastTime;
    } else {
        plot_start_time = (long)((x_start - pix_x_bias) / pix_x_unit);
        plot_end_time = (long)((x_end - pix_x_bias) / pix_x_unit);
    }

    // Both ends are printed only when the band is wider than 200 pixels and the span is positive;
    // a zero or reversed span still shows its start if the band is wider than 250. With 12:00 to
    // 18:30 UTC on the same Monday the label reads "Monday-axis Mon 12:00 to Mon 18:30 UTC" style
    // text after the axis name.
    if (plot_start_time < plot_end_time && (x_end - x_start) > 200) {
        string_buf += START_DATE_FORMAT.format(new Date(plot_start_time * 1000));
        string_buf += END_DATE_FORMAT.format(new Date(plot_end_time * 1000));
    } else if ((x_end - x_start) > 250) {
        string_buf += START_DATE_FORMAT.format(new Date(plot_start_time * 1000));
    }
    // Drawn at the top-left of the band, one ascent plus the margin below y_start.
    g.drawString(string_buf, RIGHT_MARGIN,
    (y_start + g.getFontMetrics().getAscent()) + RIGHT_MARGIN);
  } // end plotSource

  protected void drawCommonPlot(Graphics g, JadeTimeRange timeRange,
                                final int height, final int width,
                                List datasets) {
    // Bands fill the area above the bottom margin and left of the right margin.
    final int plot_height = height - BOTTOM_MARGIN;
    final int plot_width = width - RIGHT_MARGIN;
    int num_datasets;
    final int numSources = datasets.size();

    if (MAX_DISPLAYED_STATIONS < numSources) {
      num_datasets = MAX_DISPLAYED_STATIONS;
    } else {
      num_datasets = numSources;
    }
    // Example: height 300 gives plot_height 285; with three datasets each band is 95 pixels tall.
    double each_height = plot_height / (double) num_datasets;
    double data_min = 99999999;
    double data_max = -99999999;
    double data_range = 0;

    g.setColor(getBackgroundColor());
    ((Graphics2D) g).setBackground(getBackgroundColor());
    // Filling the whole component first erases the previous frame, so the order of painting
    // matters: background, now line, then bands on top.
    g.fillRect(0, 0, width, height);

    // draw vertical "now" indicator
    g.setColor(_nowColor);
    g.drawLine(plot_width - 1, 0, plot_width - 1, plot_height);

    if (_unifyScales) {
      // Starting from the extreme doubles makes the first dataset set both limits; this loop
      // covers only the displayed datasets.
      double maxY = -Double.MAX_VALUE;
      double minY = Double.MAX_VALUE;
      for (int i = 0; i < num_datasets; i++) {
        XYDataset curDataset = (XYDataset) datasets.get(i);
        curDataset.getData();
        double max = curDataset.getMaxYValue();
        double min = curDataset.getMinYValue();
        if (max > maxY) {
          maxY = max;
        }
        if (min < minY) {
          minY = min;
        }
      }
      data_min = minY;
      data_max = maxY;
    }

    for (int i = 0; i < num_datasets; i++) {
        // The offsets round the start to the nearest pixel and pull the end just under the next
        // band's start, so bands never share a row. With each_height 95: band 0 is 0-94, band 1 is
        // 95-189.
        int y_start = (int) (i * each_height + 0.499998);
        int y_end = (int) ((i + 1) * each_height - 0.5001);
        XYDataset curDataset = (XYDataset) datasets.get(i);
        if (!_unifyScales) {
            data_min = curDataset.getMinYValue();
            data_max = curDataset.getMaxYValue();
        }
        try {
            Color drawingColor = JAMLocator.getJAMLocator()
                                     .getJAM(getJAMId())
                                     .getRegistry()
                                     .getColor(curDataset.getYAxisName());
            if (drawingColor == null) {
              drawingColor = getCurrentColor();
            }
            g.setColor(drawingColor);
        }
        catch (Exception e) {
          LoggerUtils.logStackTrace(_log, e);
        }

        // The left edge is always 0 and the right edge plot_width, so every band shares one X
        // mapping.
        plotSource(curDataset,
                   timeRange,
                   width,
                   0, // left
                   plot_width, // right
                   y_start,
                   y_end,
                   data_min,
                   data_max,
                   g);
        // extend time axis across bottom
        if (i == num_datasets - 1) {
          g.setColor(getAxisColor());
          drawXScale(curDataset, timeRange, width,
                     0,               /* left    */
                     plot_width,      /* right   */
                     y_start, y_end, DRAW_TIME, g);
        }
    }
  }

  protected double[] drawXScale(XYDataset dataset,
                                JadeTimeRange timeRange,
                                int width,
                                int x_start,
                                int x_end,
                                int y_start,
                                int y_end,
                                boolean drawAxis,
                                Graphics g) {
    String string_buf = "";
    int text_period;
    // Ticks are drawn every tick_period seconds and labels on multiples of text_period, so a label
    // falls on every second tick.
    int tick_period; // must be divisor of text_period

    long start_time = timeRange.getStartTime().getTime() / 1000;
    long end_time = timeRange.getEndTime().getTime() / 1000;
    double pixels_per_minute = PIXELS_PER_SECOND * 60.0;
    if (pixels_per_minute >= 2) {
      text_period = 1800; // 30min
    } else if (pixels_per_minute >= 1) {
      text_period = 3600; // 60min
    } else if (pixels_per_minute >= .5) {
      text_period = 7200; // 2 hr
    } else {
      text_period = 14400; // 4 hr
    }
    tick_period = text_period / 2;

    // Pixels per second; with the constant this is 1/120, so a point one hour before end_time
    // lands 30 pixels left of the anchor.
    final double pix_x_unit = (pixels_per_minute / 60.0);
    // Chooses the offset so end_time maps to x_end minus the right margin, placing "now" at the
    // right edge and earlier times to the left.
    double pix_x_bias = x_end - pix_x_unit * end_time - RIGHT_MARGIN;

    // Rounds end_time down to a tick boundary; the loop then steps back one tick at a time and
    // stops once it reaches start_time, which gets no tick.
    long value = end_time - end_time % tick_period;
    DecimalFormat.getInstance();
    SimpleDateFormat intervalFormat = new SimpleDateFormat("HH:mm");
    intervalFormat.setTimeZone(DateUtils.UTC_TIME_ZONE);
    Date tt;

    g.setFont(_scaleFont);
    while (value > start_time) {
      int x1;
      x1 = (int) (pix_x_unit * value + pix_x_bias);
      g.drawLine(x1, y_end - RIGHT_MARGIN, x1, y_end);
      if (drawAxis && value % text_period == 0) { // time permitting, put in label
        tt = new Date(value * 1000); // msec;
        string_buf = intervalFormat.format(tt);

        g.drawString(string_buf,
                     x1 -
                     g.getFontMetrics().stringWidth(string_buf) / 2,
                     (y_end + RIGHT_MARGIN) + g.getFontMetrics().getAscent());
      }
      value -= tick_period;
    }

    // Callers use these two numbers as x = unit * seconds + bias; plotSourceData maps every point
    // with them.
    return new double[] {pix_x_unit, pix_x_bias};
  } // end drawXScale

  /*
      actual data extent may be larger than scale range due to too-big or
        too-small outliers
    */
  protected double[] drawYScale(XYDataset dataset,
                                int x_start,
                                int x_end, int y_start, int y_end,
                                double data_min, double data_max,
                                Graphics g) {
    double tick_interval, scale_range, requested_min;
    double pix_y_unit, pix_y_bias;
    double data_range;

    String string_buf = "";

    // data_range is the real spread; it is later raised to the scale range so the final range is
    // the larger of the two.
    data_range = data_max - data_min;
    final int n_points = dataset.getData().size();

    double range = data_max - data_min;
    // A minimum range of 2 keeps a flat series from producing a zero-height scale and a division
    // by zero in pix_y_unit.
    if (range < 2.0d) {
      range = 2.0;
    }

    scale_range = computeScaleRange(range);
    tick_interval = computeTickInterval(range);
    // A minimum of exactly zero is kept as the scale floor; otherwise the scale is centred on the
    // data midpoint and never starts above data_min.
    if (data_min == 0.0d) {
      requested_min = 0.0d;
    } else {
      double average = (data_min + data_max) / 2.0d;
      requested_min = average - scale_range / 2.0d;
      if (requested_min > data_min) {
        requested_min = data_min;
      }
    }

    // Snapping to a tick multiple can move the floor above data_min, so one tick is subtracted to
    // keep the minimum in view.
    requested_min = nearest(requested_min, tick_interval);
    if (requested_min > data_min) {
      requested_min -= tick_interval;
    }

    // grow the scale until it covers the data maximum
    while (requested_min + scale_range < data_max) {
      scale_range += tick_interval;
    }

    if (scale_range > data_range) {
      data_range = scale_range;
    }
    if (scale_range < data_range) {
      scale_range = data_range;
    }

    // Negative because screen Y grows downward; minus 1 keeps the top value inside the band. For
    // band 0-99 and scale 20, unit is -4.9 and bias 99, so 17 plots at row 15.
    pix_y_unit = -(y_end - y_start - 1) / scale_range;
    pix_y_bias = y_end - (pix_y_unit * requested_min);

    if (n_points > 0) {
      // Ticks are drawn inward from both band edges; repeated addition of fractional intervals can
      // drift, which may drop the top tick.
      for (double value = requested_min;
           value <= (requested_min + scale_range);
           value += tick_interval) {
        int y1;
        y1 = (int) (pix_y_unit * value + pix_y_bias);
        g.drawLine(x_end, y1, x_end - RIGHT_MARGIN, y1);
        g.drawLine(x_start, y1, x_start + RIGHT_MARGIN, y1);

      }

      // The floor value is printed at the bottom right of the band and the ceiling at the top
      // right, using Java's default double text such as "0.0".
      string_buf += requested_min;
      g.drawString(string_buf,
                   x_end - RIGHT_MARGIN -
                   g.getFontMetrics().stringWidth(string_buf),
                   y_end - 2);

      string_buf = "" + (requested_min + scale_range);
      g.drawString(string_buf,
                   x_end - RIGHT_MARGIN -
                   g.getFontMetrics().stringWidth(string_buf),
                   (y_start + 2) + g.getFontMetrics().getAscent());

    } else {
      string_buf += "No Sensor/Data";
      g.drawString(string_buf,
                   x_end - RIGHT_MARGIN -
                   g.getFontMetrics().stringWidth(string_buf),
                   (y_start + y_end) / 2 - 1);
    }

    return new double[] {
        pix_y_unit, pix_y_bias};
  } // end drawYScale

  /**
   * Rounds target to the nearest multiple of delta; an exact half rounds toward zero. Java's %
   * keeps the dividend's sign, hence the separate negative branch: -7 with delta 5 gives -5, -8
   * gives -10.
   */
  protected double nearest(double target, double delta) {
    double answer, rem;
    delta = Math.abs(delta);
    rem = target % delta;
    if (target >= 0.0d) { //positive
      if (rem > delta / 2) {
        answer = target + (delta - rem);
      } else {
        answer = target - rem;
      }
    } else { // negative
      if (Math.abs(rem) > delta / 2) {
        answer = target - (delta + rem);
      } else {
        answer = target - rem;
      }
    }
    return answer;
  }

  /**
   * Maps a data range to a tick step; an exact range of 360 gets quarter steps of 90, but ranges
   * up to 300 are caught by earlier branches first.
   */
  protected double computeTickInterval(double range) {
    double arange = Math.abs(range);
    if (arange <= 0.5d) {
      return 0.1d;
    } else if (arange <= 1.0d) {
      return 0.25d;
    } else if (arange <= 2.0d) {
      return 0.5d;
    } else if (arange <= 10.0d) {
      return 2.0d;
    } else if (arange <= 10.0d) {
      return 2.0d;
    } else if (arange <= 30.0d) {
      return 5.0d;
    } else if (arange <= 50.0d) {
      return 10.0d;
    } else if (arange <= 100.0d) {
      return 20.0d;
    } else if (arange <= 300.0d) {
      return 50.0d;
    } else if (arange == 360.0d) {
      return 90.0d;
    } else if (arange <= 1500.0d) {
      return 100.0d;
    } else if (arange <= 3000.0d) {
      return 200.0d;
    } else if (arange <= 7500.0d) {
      return 500.0d;
    } else {
      return 1000.0d;
    }
  }

  /**
   * Maps a range to the next size up in a fixed table, topping out at 1000; drawYScale widens that
   * by whole ticks when the data still does not fit.
   */
  protected double computeScaleRange(double range) {
    double arange = Math.abs(range);
    if (arange <= 1.0d) {
      return 1.0d;
    } else if (arange <= 2.0d) {
      return 2.0d;
    } else if (arange <= 5.0d) {
      return 5.0d;
    } else if (arange <= 10.0d) {
      return 10.0d;
    } else if (arange <= 20.0d) {
      return 20.0d;
    } else if (arange <= 25.0d) {
      return 25.0d;
    } else if (arange <= 30.0d) {
      return 30.0d;
    } else if (arange <= 40.0d) {
      return 40.0d;
    } else if (arange <= 50.0d) {
      return 50.0d;
    } else if (arange <= 100.0d) {
      return 100.0d;
    } else if (arange <= 200.0d) {
      return 200.0d;
    } else if (arange <= 360.0d) {
      return 360.0d;
    } else if (arange <= 400.0d) {
      return 400.0d;
    } else if (arange <= 500.0d) {
      return 500.0d;
    } else {
      return 1000.0d;
    }
  }

  protected void plotSourceData(XYDataset dataset,
                                final int x_start, final int x_end,
                                final int y_start, final int y_end,
                                final double pix_x_unit,
                                final double pix_x_bias,
                                final double pix_y_unit,
                                final double pix_y_bias,
                                JadeTimeRange timeRange,
                                Graphics g) {
    Stroke defLineStroke;

    long start_time = timeRange.getStartTime().getTime() / 1000;
    long end_time = timeRange.getEndTime().getTime() / 1000;

    // The arrays are sized for every point but only the first n_points entries are filled; points
    // outside the window or value limits are skipped.
    final int numPoints = dataset.getData().size();
    int[] xPoints = new int[numPoints];
    int[] yPoints = new int[numPoints];
    int n_points = 0;
    for (int i = 0; i < dataset.getData().size(); i++) {
      final double curTime = ((Point2D.Double) dataset.getData().get(i)).getX();
      final double curY = ((Point2D.Double) dataset.getData().get(i)).getY();
      // dont bother to plot if not in range
      if ((! ( (long) curTime < start_time)) &&
          (! ( (long) curTime > end_time))) {

        double field_val = curY;
        if (field_val >= TOO_BIG || field_val <= TOO_SMALL) {
          continue;
        }
        xPoints[n_points] = (int) (curTime * pix_x_unit + pix_x_bias);
        yPoints[n_points] = (int) (field_val * pix_y_unit + pix_y_bias);
        n_points++;
      }
    }
    if (n_points > 0) {

      defLineStroke = new BasicStroke(TRACE_LINE_WIDTH, BasicStroke.CAP_BUTT,
                                      BasicStroke.JOIN_BEVEL);
      ((Graphics2D) g).setStroke(defLineStroke);
      // The trace is drawn with a 2-pixel stroke, then a 1-pixel stroke is set so later axis
      // drawing on the same Graphics is not thickened.
      g.drawPolyline(xPoints, yPoints, n_points);
      defLineStroke = new BasicStroke(1, BasicStroke.CAP_BUTT,
                                      BasicStroke.JOIN_BEVEL);
      ((Graphics2D) g).setStroke(defLineStroke);
    }
  }

}
