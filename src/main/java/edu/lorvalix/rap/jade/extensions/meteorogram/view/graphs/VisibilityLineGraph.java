package edu.lorvalix.rap.jade.extensions.meteorogram.view.graphs;

import edu.lorvalix.rap.datatype.Metar;
import edu.lorvalix.rap.datatype.TafForecast;
import edu.lorvalix.rap.graphs.Axis;
import edu.lorvalix.rap.graphs.TimeAxis;
import edu.lorvalix.rap.jade.extensions.meteorogram.model.MeteorogramVO;

import java.awt.BasicStroke;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.util.List;
import java.util.logging.Logger;

/**
 * The VisibilityLineGraph is responsible for rendering horizontal visibility line data in both the Metar and Taf timing coordinate
 * spaces.
 * 
 * 
 */
public class VisibilityLineGraph extends LineGraph {

  public static final Logger _log = Logger.getLogger(VisibilityLineGraph.class.getName());

  // Pre-initialize the three available interval dash patterns:
  private static final Stroke _solidStroke = new BasicStroke(2f, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_MITER);
  /**
   * Dashed stroke for PROB: 10 pixels on, 10 off. The dotted stroke below, 2 on and 5 off, is for
   * BECMG changes.
   */
  private static final Stroke _dashStroke = new BasicStroke(3f, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_MITER, 10f,
      new float[] { 10 }, 0f);
  private static final Stroke _dotStroke = new BasicStroke(2f, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_MITER, 10f,
      new float[] { 2f, 5f }, 0f);

  public VisibilityLineGraph(TimeAxis XAxis, Axis YAxis) {
    super(XAxis, YAxis);
  }


  @Override
  public void paintData(Graphics g) {

    Graphics2D g2d = (Graphics2D) g;

    g2d.setPaint(_dataColor);
    g2d.setFont(_textFont);

    g2d.getFontMetrics();

    List<MeteorogramVO.Report> reports = (List<MeteorogramVO.Report>) _data.getValues();

    // Visibility of the previous drawn report. Reset to null when a report has none, so a BECMG
    // after a gap is drawn flat.
    Float lastVisibility = null;

    // Top of the axis in pixels. Smaller y values lie above it.
    int unlimitedVisY = _YAxis.getEndPixel();

    for (MeteorogramVO.Report datum : reports) {

      if (datum.getStart().equals(datum.getEnd())) {
        continue;
      }

      Float visibility = null;

      if (datum.getType() == MeteorogramVO.ReportType.METAR) {
        visibility = ((Metar) datum.getReport()).getVisibility();
      } else if (datum.getType() == MeteorogramVO.ReportType.TAF) {
        continue;
        // TODO: Is it an error to have one of these in the reports structure?
      } else {
        visibility = ((TafForecast) datum.getReport()).getVisibility();
      }

      if (visibility == null) { // it means that this station didn't produce a visibility measurement for this interval...
        lastVisibility = null;
        continue;
      }

      int startX = _XAxis.getPixelForValue(datum.getStart().getTime());
      // Skip reports starting past the end of the axis.
      if (startX >= _XAxis.getEndPixel()) {
        continue;
      }

      // Clamp unlimited visibility to the top of the axis.
      int endY = _YAxis.getPixelForValue(visibility);
      // Values that map above the top, and the value 6.21, are drawn at the top.
      if (endY < unlimitedVisY || visibility.floatValue() == 6.21f) {
        endY = unlimitedVisY;
      }

      int endX;
      int startY;
      // A BECMG whose visibility differs from the previous one by more than 0.01 slopes from the
      // old value to the new one, ending at the becoming time.
      if (datum.getType() == MeteorogramVO.ReportType.BECMG && lastVisibility != null &&
          Math.abs(visibility.floatValue() - lastVisibility.floatValue()) > .01) {
        g2d.setStroke(_dotStroke);
        // TODO: What if the BECOMING time is unknown in the TAF?
        long becomingTimeMillis = ((TafForecast) datum.getReport()).getTimeBecoming().intValue() * 1000L;
        // End points are clamped to the axis end; start points are not clamped.
        endX = Math.min(_XAxis.getPixelForValue(becomingTimeMillis), _XAxis.getEndPixel());
        startY = _YAxis.getPixelForValue(lastVisibility);
        if (startY < unlimitedVisY || lastVisibility.floatValue() == 6.21f) {
          startY = unlimitedVisY;
        }
      } else if (datum.getType() == MeteorogramVO.ReportType.PROB) {
        g2d.setStroke(_dashStroke);
        endX = Math.min(_XAxis.getPixelForValue(datum.getEnd().getTime()), _XAxis.getEndPixel());
        startY = endY;
      } else {
        g2d.setStroke(_solidStroke); // for TAF and METAR, default style to solid.
        endX = Math.min(_XAxis.getPixelForValue(datum.getEnd().getTime()), _XAxis.getEndPixel());
        startY = endY;
      }

      g2d.drawLine(startX, startY, endX, endY);

      // Reports skipped past the axis end leave this unchanged.
      lastVisibility = visibility;
    }

  }


}
