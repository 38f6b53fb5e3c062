/*
 * Turns each meteorogram report into a hover rectangle during the overlay paint and answers
 * tooltip queries with the raw text of the report under the mouse. paintOverlay rebuilds the
 * rectangle-to-report map and getToolTipText only reads it, so a paint must happen before any
 * hover lookup.
 */
package edu.lorvalix.rap.jade.extensions.meteorogram.view.graphs;

import edu.lorvalix.rap.datatype.Metar;
import edu.lorvalix.rap.datatype.TafForecast;
import edu.lorvalix.rap.graphs.Axis;
import edu.lorvalix.rap.graphs.Graph;
import edu.lorvalix.rap.graphs.TimeAxis;
import edu.lorvalix.rap.jade.extensions.meteorogram.model.MeteorogramVO;
import edu.lorvalix.rap.jade.extensions.meteorogram.model.MeteorogramVO.Report;
import edu.lorvalix.rap.jade.extensions.meteorogram.model.MeteorogramVO.ReportType;

import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.util.HashMap;
import java.util.Map;

public class ToolTipTextGraph extends Graph {
  private MeteorogramVO _data;
  private Map<Rectangle, Report> _tooltips;
  
  public ToolTipTextGraph(TimeAxis XAxis, Axis YAxis) {
    super(XAxis, YAxis);
    setPaintMode(PaintMode.OVERLAY, true);
  }

  public void setData(MeteorogramVO data) {
    _data = data;
  }

  @Override
  public void paintBackground(Graphics g) {
  }

  @Override
  public void paintData(Graphics g) {
  }

  @Override
  public void paintOverlay(Graphics g) {
    
    // A fresh map on every paint keeps rectangles from an earlier axis layout from matching.
    _tooltips = new HashMap<>();

    // Pixel halfway down the Y axis, for example start 200 and end 0 give 100, so TEMPO and PROB
    // boxes cover only the lower half while other reports span the full height.
    final int bottomHalfBottomY = _YAxis.getEndPixel() + (_YAxis.getStartPixel() - _YAxis.getEndPixel()) / 2;

    for (Report r : _data.getReports()) {
      if (r.getType() == ReportType.TAF) {
        continue;
      }

      int X = _XAxis.getPixelForValue(r.getStart().getTime());
      int Y =
          (r.getType() == ReportType.TEMPO || r.getType() == ReportType.PROB) ? bottomHalfBottomY : _YAxis
              .getEndPixel();
      int plotWidth = _XAxis.getPixelForValue(r.getEnd().getTime()) - X;
      // NOTE: Flipped Y-values because of Java coordinate system!!
      int plotHeight = _YAxis.getStartPixel() - Y;

      // Rectangle keys compare by bounds, so two reports with identical spans keep only the later
      // one.
      _tooltips.put(new Rectangle(X, Y, plotWidth, plotHeight), r);
    }

    this.setToolTipText("No raw text available");
  }

  @Override
  public String getToolTipText(MouseEvent event) {

    System.out.println("event.getPoint()="+event.getPoint()+" ("+event.getXOnScreen()+","+event.getYOnScreen()+")");

    Point onGraph = event.getPoint();

    // HashMap order is unspecified, so where boxes overlap the report returned is whichever entry
    // comes first.
    for (Map.Entry<Rectangle, Report> toolTipEntry : _tooltips.entrySet()) {
      if (toolTipEntry.getKey().contains(onGraph)) {
        Report r = toolTipEntry.getValue();
        // Every type other than METAR is cast to TafForecast here.
        if (r.getType() == ReportType.METAR)
          return ((Metar) r.getReport()).getRawText();
        else
          return ((TafForecast) r.getReport()).getRawText();
      }
    }

    return null;
  }


}
