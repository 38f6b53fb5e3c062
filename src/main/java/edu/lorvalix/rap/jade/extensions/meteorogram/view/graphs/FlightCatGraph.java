package edu.lorvalix.rap.jade.extensions.meteorogram.view.graphs;

import edu.lorvalix.rap.datatype.FlightCategory;
import edu.lorvalix.rap.datatype.Metar;
import edu.lorvalix.rap.datatype.Taf;
import edu.lorvalix.rap.datatype.TafForecast;
import edu.lorvalix.rap.graphs.Axis;
import edu.lorvalix.rap.graphs.Graph;
import edu.lorvalix.rap.graphs.SimpleAxis;
import edu.lorvalix.rap.jade.extensions.meteorogram.model.MeteorogramVO;
import edu.lorvalix.rap.util.time.TimeRange;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.MouseEvent;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

/**
 * Draws a flight category strip. paintBackground lays muted full-height bands, while paintData
 * draws strong bands, the TEMPO and PROB sub-bands and labels, and records the tooltip regions.
 */
public class FlightCatGraph extends Graph {

  private static Logger _log = Logger.getLogger(FlightCatGraph.class.getName());

  // These are the main colors we use
  private static final Color IFR_COLOR = new Color(255,51,0);  // orange
  private static final Color IFR_COLOR_MUTED = new Color(255,255,153);  // yellow
  private static final Color LIFR_COLOR = new Color(204,0,204);  // magenta
  private static final Color LIFR_COLOR_MUTED = new Color(255,204,255);  // pink
  private static final Color MVFR_COLOR = new Color(0,153,0);  // green
  private static final Color MVFR_COLOR_MUTED = new Color(153,255,153);  // light green
  private static final Color VFR_COLOR = new Color(0,0,255);  // blue
  private static final Color VFR_COLOR_MUTED = new Color(204,255,255);  // cyan
  private static final Color UNKNOWN_COLOR = new Color(152,152,152);  // gray
  private static final Color UNKNOWN_COLOR_MUTED = new Color(217,217,217);  // light gray

  protected MeteorogramVO _data;

  private Font _labelFont = new Font(Font.DIALOG, Font.BOLD, 10);

  // tooltip regions and their reports
  private List<Map.Entry<Rectangle, MeteorogramVO.Report>> _tooltips = null;

  public FlightCatGraph(Axis timeAxis, Axis verticalAxis) {
    super(timeAxis, verticalAxis);
    // Default Y axis length from the label font. For example, a 10 pt font at 96 dpi gives 10 +
    // 2*10*72/96 = 10 + 15 = 25 px. Integer math multiplies before dividing.
    if (verticalAxis == null) {
      // set default value of _YAxis
      _YAxis = new SimpleAxis(Axis.Orientation.Y,
                             10 + 2 * _labelFont.getSize() * 72 / Toolkit.getDefaultToolkit().getScreenResolution());
    }

    // Set the tooltip to some default text
    setToolTipText("No raw text available");
  }

  public void setData(MeteorogramVO data) {
    _data = data;
  }

  @Override
  public void paintBackground(Graphics g) {
    // Nothing is drawn until setData has been given non-null data.
    if (_data == null) {
      return;
    }

    List<MeteorogramVO.Report> reports = _data.getReports();

    // Iterate over the non-instant reports, render each.  Following instant or PROB reports,
    // and following reports with the same flight category, extend this report through to
    // their end time.
    for (int i = 0; i < reports.size(); i++) {
      MeteorogramVO.Report thisReport = reports.get(i);
      // TAF reports and zero-length (start equals end) reports never open a background band.
      if ((thisReport.getType() != MeteorogramVO.ReportType.TAF) &&
              !thisReport.getStart().equals(thisReport.getEnd())) {
        // exclude leading TAF -> not needed in the background render -> it draws empty space

        // Get the flight category, skip unknown
        FlightCategory thisFlightCat = getFlightCat(thisReport);
        if (thisFlightCat != null) {
          Date endDate = thisReport.getEnd();
          // locate the flight category for the next report
          for (int lookahead = i + 1; lookahead < reports.size(); lookahead++) {
            MeteorogramVO.Report nextReport = reports.get(lookahead);
            // PROB and zero-length reports never end a band; the else branch swallows them and
            // stretches the band to their end.
            if ((nextReport.getType() != MeteorogramVO.ReportType.PROB) &&
                    !nextReport.getStart().equals(nextReport.getEnd())) {
              // exclude leading PROB -> not needed in the background render -> it draws empty space

              FlightCategory nextFlightCat = getFlightCat(nextReport);
              // A matching category merges the report into this band. Setting i to lookahead stops
              // the outer loop from opening a second band for it.
              if (nextFlightCat != null && nextFlightCat == thisFlightCat) {
                // flight category did not change, so consume this record and
                //  expand the width of this record
                endDate = nextReport.getEnd();
                // advance the outer loop as well
                i = lookahead;
              } else {
                // flight category differs or is unknown, so clean up here
                endDate = nextReport.getStart();
                // i still points at the last merged report, so the outer i++ makes the differing
                // report the start of the next band.
                break;
              }
            } else {
              // instant, so clean up and consume
              endDate = nextReport.getEnd();
              // advance the outer loop as well
              i = lookahead;
            }
          }

          // Render
          int startX = _XAxis.getPixelForValue(thisReport.getStart().getTime());
          // Only the end is clamped to the axis end pixel; the start is not clamped.
          int endX = Math.min(_XAxis.getPixelForValue(endDate.getTime()).intValue(), _XAxis.getEndPixel());
          renderFlightCat(g, thisFlightCat, startX, endX, true);
        } // else -> unknown flight category, so nothing to do
      }
    }
  }

  /**
   * The tooltip list is rebuilt on every call, so getToolTipText always reflects the last paint.
   */
  @Override
  public void paintData(Graphics g) {
    if (_data == null) {
      return;
    }

    g.setFont(_labelFont);
    FontMetrics fontMetrics = getFontMetrics(_labelFont);

    // Precalculate
    int height = _YAxis.getStartPixel() - _YAxis.getEndPixel();
    // Layout, measured down from the top (end pixel). For example, a height of 30 puts TEMPO at
    // +10..+30 and PROB at +20..+30. PROB is painted later and covers the lower half of TEMPO.
    int tempoHeight = (height * 2 / 3);
    int tempoY = _YAxis.getEndPixel() + (height / 3);
    int probHeight = height / 3;
    int probY = _YAxis.getEndPixel() + (height * 2 / 3);

    // Track tooltip regions - not many of them, linear storage ok
    _tooltips = new ArrayList<Map.Entry<Rectangle, MeteorogramVO.Report>>();

    // Track labels
    Map<Integer, FlightCategory> labels = new HashMap<Integer, FlightCategory>();

    List<MeteorogramVO.Report> reports = _data.getReports();

    // Render the vertical categories - Iterate over the reports, render each.
    //
    // Following TEMPO, PROB and instant reports, and following reports with the
    // same flight category, extend this report through to their end time.
    for (int i = 0; i < reports.size(); i++) {
      MeteorogramVO.Report thisReport = reports.get(i);
      // TAF reports are skipped here. A METAR, even a zero-length one, can open a band; other
      // zero-length reports only get a tooltip (else branch).
      if (thisReport.getType() != MeteorogramVO.ReportType.TAF) {
        // do not render the TAF in this section

        if ((thisReport.getType() == MeteorogramVO.ReportType.METAR) ||
                !thisReport.getStart().equals(thisReport.getEnd())) {
          // this report is a METAR or a non-start TAF forecast record

          // Get the flight category, skip unknown
          FlightCategory thisFlightCat = getFlightCat(thisReport);
          if (thisFlightCat != null) {
            Date endDate = thisReport.getEnd();
            // locate the flight category for the next report
            for (int lookahead = i + 1; lookahead < reports.size(); lookahead++) {
              // Every following report is merged into this band unless it breaks the band below.
              // TEMPO and PROB reports never break it and get their tooltips in their own passes
              // further down.
              MeteorogramVO.Report nextReport = reports.get(lookahead);
              // prevent breaking of FlightCat rendering across FM and TEMPO sections
              if (nextReport.getType() != MeteorogramVO.ReportType.TEMPO &&
                      nextReport.getType() != MeteorogramVO.ReportType.PROB) {
                if (!nextReport.getStart().equals(nextReport.getEnd())) {
                  // The tooltip is added before the category check, so the report that ends the
                  // band still gets its region.
                  int tooltipStartX = _XAxis.getPixelForValue(nextReport.getStart().getTime());
                  int tooltipEndX = _XAxis.getPixelForValue(nextReport.getEnd().getTime());
                  _tooltips.add(new AbstractMap.SimpleEntry<Rectangle, MeteorogramVO.Report>(
                          new Rectangle(tooltipStartX, _YAxis.getEndPixel(), tooltipEndX - tooltipStartX,
                                  _YAxis.getStartPixel() - _YAxis.getEndPixel()), nextReport));

                  FlightCategory nextFlightCat = getFlightCat(nextReport);
                  // An unknown (null) category does not end the band; only a known, different
                  // category does.
                  if (nextFlightCat != null && nextFlightCat != thisFlightCat) {
                    // flight category differs, so clean up here
                    endDate = nextReport.getStart();
                    break;
                  }
                }
                else {
                  // Zero-length reports get a tooltip over their valid time range rather than
                  // their zero-width start/end.
                  TimeRange timeRange = null;
                  if (nextReport.getType() == MeteorogramVO.ReportType.TAF) {
                    timeRange = ((Taf) nextReport.getReport()).getValidTimeRange();
                  } else if (nextReport.getType() != MeteorogramVO.ReportType.METAR) {
                    timeRange = ((TafForecast) nextReport.getReport()).getValidTimeRange();
                  }
                  // instant, so only keep the tooltip text
                  if (timeRange != null) {
                  int tooltipStartX = _XAxis.getPixelForValue(timeRange.getStartTime().getTime());
                  int tooltipEndX = _XAxis.getPixelForValue(timeRange.getEndTime().getTime());
                  _tooltips.add(new AbstractMap.SimpleEntry<Rectangle, MeteorogramVO.Report>(
                          new Rectangle(tooltipStartX, _YAxis.getEndPixel(), tooltipEndX - tooltipStartX,
                                  _YAxis.getStartPixel() - _YAxis.getEndPixel()), nextReport));
                  }
                }
              }
              // consume this record
              endDate = nextReport.getEnd();
              // advance the outer loop as well
              i = lookahead;
            }

            // Now render this flightCat
            int startX = _XAxis.getPixelForValue(thisReport.getStart().getTime());
            // Only the end is clamped to the axis end pixel, as in paintBackground.
            int endX = Math.min(_XAxis.getPixelForValue(endDate.getTime()).intValue(), _XAxis.getEndPixel());
            // This is the strong-colored band, drawn over the muted background.
            renderFlightCat(g, thisFlightCat, startX, endX, false);

            // Label
            labels.put((startX + endX - fontMetrics.stringWidth(thisFlightCat.toString())) / 2, thisFlightCat);
          }
        } else {
          // instant TAF forecast record, only add its tooltip region
          int tooltipStartX = _XAxis.getPixelForValue(((TafForecast) thisReport.getReport())
                  .getValidTimeRange().getStartTime().getTime());
          int tooltipEndX = _XAxis.getPixelForValue(((TafForecast) thisReport.getReport())
                  .getValidTimeRange().getEndTime().getTime());
          _tooltips.add(new AbstractMap.SimpleEntry<Rectangle, MeteorogramVO.Report>(
                  new Rectangle(tooltipStartX, _YAxis.getEndPixel(), tooltipEndX - tooltipStartX,
                          _YAxis.getStartPixel() - _YAxis.getEndPixel()), thisReport));
        }
      }
    }
    // Labels are keyed by x, so two bands whose labels start at the same x keep only the last one.
    // UNKNOWN is not labelled here.
    g.setColor(Color.WHITE);
    for (Integer xOrigin : labels.keySet()) {
      FlightCategory cat = labels.get(xOrigin);
      if (cat != FlightCategory.UNKNOWN_FLIGHT_CATEGORY) {
        g.drawString(cat.toString(), xOrigin, (3 + fontMetrics.getAscent()));
      }
    }

    // the TEMPOs always start after the METAR or TAF, so find that point
    Date metarTafThresholdTime = null;
    // Threshold is the end of the last METAR if any METAR exists, otherwise the start of the first
    // TAF; null if neither.
    for (MeteorogramVO.Report report : reports) {
      if (report.getType() == MeteorogramVO.ReportType.METAR) {
        metarTafThresholdTime = report.getEnd();
      } else if (report.getType() == MeteorogramVO.ReportType.TAF) {
        if (metarTafThresholdTime == null) {
          metarTafThresholdTime = report.getStart();
        } // else -> ignore, already have a value
      } // else -> ignore, not a METAR or a TAF
    }

    // Render TEMPOs
    // Label
    labels = new HashMap<Integer, FlightCategory>();

    for (MeteorogramVO.Report report : reports) {
      if (report.getType() == MeteorogramVO.ReportType.TEMPO) {
        // Calculate the time range
        int startX;
        // TEMPO bands are clipped to start no earlier than the threshold; with no threshold they
        // use their own start.
        if ((metarTafThresholdTime == null) ||metarTafThresholdTime.before(report.getStart())) {
          startX = _XAxis.getPixelForValue(report.getStart().getTime());
        } else {
          startX = _XAxis.getPixelForValue(metarTafThresholdTime.getTime());
        }
        int endX = Math.min(_XAxis.getPixelForValue(report.getEnd().getTime()).intValue(), _XAxis.getEndPixel());

        // Now render
        // Get the background color
        FlightCategory tempoFlightCat = getFlightCat(report);
        // Any category other than the four named ones falls to the gray color.
        switch (tempoFlightCat) {
          case LIFR:
            g.setColor(LIFR_COLOR);
            break;
          case IFR:
            g.setColor(IFR_COLOR);
            break;
          case MVFR:
            g.setColor(MVFR_COLOR);
            break;
          case VFR:
            g.setColor(VFR_COLOR);
            break;
          default:
            g.setColor(UNKNOWN_COLOR);
            break;
        }
        g.fillRect(startX, tempoY, endX - startX, tempoHeight);

        // Vert lines
        g.setColor(Color.GRAY);
        g.drawRect(startX, tempoY, endX - startX, tempoHeight);

        // Label
        labels.put((startX + endX - fontMetrics.stringWidth(tempoFlightCat.toString())) / 2, tempoFlightCat);

        // Add tooltip region
        _tooltips.add(new AbstractMap.SimpleEntry<Rectangle, MeteorogramVO.Report>(
                new Rectangle(startX, tempoY, endX - startX, tempoHeight), report));
      }
    }

    // Label
    g.setColor(Color.WHITE);
    for (Integer xOrigin : labels.keySet()) {
      g.drawString(labels.get(xOrigin).toString(), xOrigin, (tempoY + 3 + fontMetrics.getAscent()));
    }

    // Render PROBs
    for (MeteorogramVO.Report report : reports) {
      // PROB bands are drawn after TEMPOs and their tooltips are added last, so they win where
      // they overlap.
      if (report.getType() == MeteorogramVO.ReportType.PROB) {
        TafForecast forecast = (TafForecast) report.getReport();
        TimeRange timeRange = forecast.getValidTimeRange();

        // Calculate the time range
        int startX;
        // Same threshold clipping as for TEMPOs, but using the forecast's valid time range.
        if ((metarTafThresholdTime == null) ||
                metarTafThresholdTime.before(timeRange.getStartTime())) {
          startX = _XAxis.getPixelForValue(timeRange.getStartTime().getTime());
        } else {
          startX = _XAxis.getPixelForValue(metarTafThresholdTime.getTime());
        }
        int endX = Math.min(_XAxis.getPixelForValue(timeRange.getEndTime().getTime()).intValue(), _XAxis.getEndPixel());

        // Now render
        // Background
        g.setColor(Color.YELLOW);
        g.fillRect(startX, probY, endX - startX, probHeight);

        // Vert lines
        g.setColor(Color.GRAY);
        g.drawRect(startX, probY, endX - startX, probHeight);

        // Label
        g.setColor(Color.BLACK);
        // Label is the probability value followed by "%".
        String probability = forecast.getProbability() + "%";
        g.drawString(probability, (startX + endX - fontMetrics.stringWidth(probability)) / 2, probY + 3 + fontMetrics.getAscent());

        // Add tooltip region
        _tooltips.add(new AbstractMap.SimpleEntry<Rectangle, MeteorogramVO.Report>(
                new Rectangle(startX, probY, endX - startX, probHeight), report));
      }
    }
  }

  /** {@inheritDoc} */
  public void paintOverlay(Graphics g) {
  }

  /**
   * Returns null for PROB and any other type, which callers treat as unknown. A TAF takes the
   * category of its first forecast.
   */
  private FlightCategory getFlightCat(MeteorogramVO.Report report) {
    switch (report.getType()) {
      case METAR:
        return ((Metar) report.getReport()).getFlightCategory();
      case TAF:
        return ((Taf) report.getReport()).getForecasts().get(0).getFlightCategory();
      case FM:
      case TEMPO:
      case BECMG:
        return ((TafForecast) report.getReport()).getFlightCategory();
      case PROB:
      default:
        return null;
    }
  }

  /**
   * Fills the full component height, not just the Y axis range, with gray edge lines at both ends.
   * muted selects the light variant.
   */
  private void renderFlightCat(Graphics g, FlightCategory flightCat, int startX, int endX, boolean muted) {
    switch (flightCat) {
      case LIFR:
        g.setColor(muted ? LIFR_COLOR_MUTED : LIFR_COLOR);
        break;

      case IFR:
        g.setColor(muted ? IFR_COLOR_MUTED : IFR_COLOR);
        break;

      case MVFR:
        g.setColor(muted ? MVFR_COLOR_MUTED : MVFR_COLOR);
        break;

      case VFR:
        g.setColor(muted ? VFR_COLOR_MUTED : VFR_COLOR);
        break;

      default: // UNKNOWN
        g.setColor(muted ? UNKNOWN_COLOR_MUTED : UNKNOWN_COLOR);
        break;
    }
    g.fillRect(startX, 0, endX - startX, getHeight());

    g.setColor(Color.GRAY);
    g.drawLine(startX, 0, startX, getHeight());
    g.drawLine(endX, 0, endX, getHeight());
  }

  @Override
  public String getToolTipText(MouseEvent event) {
    // Null until the first paintData.
    if (_tooltips == null) {
      return null;
    }
    Point location = event.getPoint();

    // We expect few regions, so just a linear search
    for (int i = _tooltips.size() - 1; i >= 0; i--) {
      Map.Entry<Rectangle, MeteorogramVO.Report> entry = _tooltips.get(i);
      if (entry.getKey().contains(location)) {
        MeteorogramVO.Report report = entry.getValue();
        // Any type other than METAR or TAF is read as a TafForecast.
        if (report.getType() == MeteorogramVO.ReportType.METAR) {
          return ((Metar) report.getReport()).getRawText();
        } else if (report.getType() == MeteorogramVO.ReportType.TAF) {
          return ((Taf) report.getReport()).getRawText();
        } else {
          return ((TafForecast) report.getReport()).getRawText();
        }
      }
    }
    return null;
  }

  /**
   * A null font is ignored. The Y axis is replaced only when it is shorter than needed and is
   * never shrunk. For example, 12 pt at 96 dpi needs 10 + 1728/96 = 28 px.
   */
  public void setLabelFont(Font f) {
    if (f == null) {
      return;
    }

    _labelFont = f;

    // Set minimum axis size
    int minimumAxisSize = 10 + 2 * f.getSize() * 72 / Toolkit.getDefaultToolkit().getScreenResolution();
    if (_YAxis.getPreferredLength() < minimumAxisSize) {
      _YAxis = new SimpleAxis(Axis.Orientation.Y, minimumAxisSize);
    }
  }
}
