package edu.lorvalix.rap.jade.extensions.meteorogram.view.graphs;

import edu.lorvalix.rap.datatype.StationReport;
import edu.lorvalix.rap.graphs.Axis;
import edu.lorvalix.rap.graphs.Graph;
import edu.lorvalix.rap.jade.extensions.meteorogram.model.MeteorogramVO;
import edu.lorvalix.rap.jade.view.DataLayerView;
import edu.lorvalix.rap.jade.view.metar.MetarADDSFlightCatRenderer;
import edu.lorvalix.rap.jade.view.metar.MetarRenderer;
import edu.lorvalix.rap.jade.view.renderer.RendererException;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.logging.Logger;

import javax.swing.Icon;

/**
 * The ReportGraph is responsible for rendering datatype objects in the proper time and Altitude-AGL coordinate spaces.
 * 
 * 
 */
public class ReportGraph extends Graph {

  private static Logger log = Logger.getLogger(ReportGraph.class.getName());

  private MeteorogramVO _data;

  private MetarRenderer _renderer;

  {
    // Default renderer, used unless setRenderer replaces it.
    _renderer = new MetarADDSFlightCatRenderer();
  }

  // Data
  protected Color _dataColor = Color.BLACK;
  protected Icon _icon = null;

  protected String _title1 = null;

  // Text
  protected Font _textFont;
  protected Color _textColor = Color.BLACK;

  static final java.awt.BasicStroke heavyStroke = new java.awt.BasicStroke(2.0f);
  static final java.awt.BasicStroke mediumStroke = new java.awt.BasicStroke(1.5f);
  static final java.awt.BasicStroke lightStroke = new java.awt.BasicStroke(1.0f);

  private DataLayerView _dataLayerView;

  public ReportGraph(Axis XAxis, Axis YAxis) {
    super(XAxis, YAxis);

    // Only the data pass is enabled, so paintData is the method that draws.
    setPaintMode(PaintMode.DATA, true);
  }

  public void setData(MeteorogramVO data) {
    _data = data;
  }

  public void setRenderer(MetarRenderer renderer) {
    _renderer = renderer;
  }

  /** The DataLayerView handed to the renderer when reports are drawn. */
  public void setDataLayerView(DataLayerView dataLayerView) {
    _dataLayerView = dataLayerView;
  }

  @Override
  public void paintBackground(Graphics g) {

  }

  @Override
  public void paintData(Graphics g) {

    Graphics2D g2d = (Graphics2D) g;

    g2d.setPaint(_dataColor);
    g2d.setFont(_textFont);

    g2d.getFontMetrics();

    Rectangle graphBounds = getBounds();

    int hourlyReportCascade = 50; // distance between each hours' starting y-offset

    Calendar cal = new GregorianCalendar();
    int currentHour = -1;
    int hourlyReportNum = 1;

    int maxHourlyReports = 1;

    // setData must have been called before painting; every value is cast to a Report.
    List<MeteorogramVO.Report> values = (List<MeteorogramVO.Report>) _data.getValues();
    for (MeteorogramVO.Report valueDatum : values) {
      // Zero-length reports are never drawn.
      if (valueDatum.getStart().equals(valueDatum.getEnd())) {
        continue;
      }
      // Only reports with a type and a StationReport payload reach the renderer; others are logged
      // and skipped.
      if (valueDatum.getType() == null || valueDatum.getReport() == null || !(valueDatum.getReport() instanceof StationReport)) {
        log.warning("Unrenderable Report in ReportGraph: " + valueDatum.getReport());
        continue;
      }

      // The calendar is reused for every report, so it is reset from each start time before the
      // minute is read.
      cal.setTime(valueDatum.getStart());

      // x is the report start time, y the minute of the hour it started in
      Point origin = new Point(_XAxis.getPixelForValue(valueDatum.getStart().getTime()).intValue(), _YAxis.getPixelForValue(cal.get(Calendar.MINUTE)).intValue());

      // A failure on one report is logged, and the loop goes on with the rest.
      try {
        _renderer.render(_dataLayerView, valueDatum.getReport(), false, origin, graphBounds, g);
      } catch (RendererException rex) {
        log.warning("Could not render report in ReportGraph due to:");
        rex.printStackTrace();
      }

    }

  }

  @Override
  public void paintOverlay(Graphics g) {


  }

  /**
   * The text font used in the chart
   * 
   * @param f
   */
  public void setTextFont(Font f) {

    // A null font is ignored and the current font is kept.
    if (f == null) {
      return;
    }

    _textFont = f;
  }

  /**
   * The text color used in the chart
   * 
   * @param color
   */
  public void setTextColor(Color color) {
    _textColor = color;
  }

  /**
   * The data foreground color used in the chart
   * 
   * @param color
   */
  public void setDataColor(Color color) {
    _dataColor = color;
  }

}
