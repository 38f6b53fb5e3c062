package edu.lorvalix.rap.jade.extensions.meteorogram.view.graphs;

import edu.lorvalix.rap.datatype.Metar;
import edu.lorvalix.rap.datatype.TafForecast;
import edu.lorvalix.rap.datatype.WeatherConditionsStringImpl;
import edu.lorvalix.rap.graphs.Axis;
import edu.lorvalix.rap.graphs.LinearAxis;
import edu.lorvalix.rap.jade.appcore.JAMLocator;
import edu.lorvalix.rap.jade.extensions.meteorogram.model.MeteorogramVO;
import edu.lorvalix.rap.jade.view.util.ImageDictionary;

import java.awt.BasicStroke;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Stroke;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.logging.Logger;

/**
 * The WeatherGraph is responsible for rendering staggered step-graph weather condition data in both the Metar and Taf timing
 * coordinate spaces.
 * 
 * 
 */
public class WeatherGraph extends LineGraph {

  public static final Logger _log = Logger.getLogger(WeatherGraph.class.getName());

  // Pre-initialize the three available interval dash patterns:
  private static final Stroke _solidStroke = new BasicStroke(2f, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_MITER);
  private static final Stroke _dashStroke = new BasicStroke(3f, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_MITER, 10f, new float[] { 10f }, 0f);
  private static final Stroke _dotStroke = new BasicStroke(2f, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_MITER, 10f, new float[] { 2f, 5f }, 0f);

  public WeatherGraph(Axis XAxis, Axis YAxis) {
    super(XAxis, YAxis);
  }

  /**
   * Draws the weather conditions of each report as stacked lines, each starting with the condition's image (or its text if
   * no image is found). Conditions continuing from the previous report keep their level.
   */
  @Override
  public void paintData(Graphics g) {

    Graphics2D g2d = (Graphics2D) g;

    g2d.setStroke(_solidStroke);

    g2d.setPaint(_dataColor);
    g2d.setFont(_textFont);

    FontMetrics fm = g2d.getFontMetrics();

    // Starts at one text line and grows to fit the most stacked levels.
    int minPreferredHeight = fm.getHeight(), PIXEL_OFFSET = 2;
    // Null until the first image loads; until then, levels are spaced by text height.
    Integer IMAGE_HEIGHT = null;

    ImageDictionary imageDictionary = null;
    try{
      // Any lookup failure leaves the dictionary null, and nothing is drawn.
      imageDictionary = JAMLocator.getJAMLocator().getJAM(null).getImageDictionary();
    }catch(Exception e){
      e.printStackTrace();
    }
    if (imageDictionary == null) {
      _log.warning("Cannot render weather graph because the ImageDictionary could not be found!");
      return;
    }

    List<MeteorogramVO.Report> reports = (List<MeteorogramVO.Report>) _data.getValues();

    // Conditions of the previous report, in rendering order.
    List<String> lastConditions = null;
    Date lastConditionEndTime = null;

    for (MeteorogramVO.Report datum : reports) {

      if (datum.getStart().equals(datum.getEnd())) {
        continue;
      }

      String weatherString = null;

      if (datum.getType() == MeteorogramVO.ReportType.METAR) {
        weatherString = ((Metar) datum.getReport()).getWxString();
      } else if (datum.getType() == MeteorogramVO.ReportType.TAF) {
        continue;
        // TODO: Is it an error to have one of these in the reports structure?
      } else {
        weatherString = ((TafForecast) datum.getReport()).getWeatherString();
      }

      if (weatherString == null || weatherString.trim().isEmpty()) { // it means that this station didn't produce a
                                                                     // weather measurement for this interval...
        lastConditions = null;
        continue;
      }

      int startX = _XAxis.getPixelForValue(datum.getStart().getTime());
      // Skip reports starting past the end of the axis.
      if (startX >= _XAxis.getEndPixel()) {
        continue;
      }

      int endX = _XAxis.getPixelForValue(datum.getEnd().getTime());
      if (endX > _XAxis.getEndPixel()) {
        endX = _XAxis.getEndPixel();
      }

      // Splits on single spaces; two spaces in a row give an empty condition.
      String[] rawConditions = weatherString.split(" ");

      // One array holds the conditions in priority order, the other in rendering order, which keeps
      // conditions from the previous report at their level.

      String[] priorityOrderedConditions = new String[rawConditions.length];
      // Sized so the previous report's levels can keep their indices. Three previous levels plus
      // two new conditions give 5 slots.
      String[] renderingOrderedConditions = new String[lastConditions != null ? rawConditions.length + lastConditions.size()
          : rawConditions.length]; // Must be large enough to also hold the previous report's levels.
      // Turns the array back into a space-separated string. ["-RA", null, "BR"] becomes "[-RA,
      // null, BR]", then "-RA  BR".
      String unprocessedConditions = Arrays.toString(rawConditions).replaceAll("null|\\[|\\]|,", "");

      // Each pass picks the worst remaining condition and removes the raw entries it covers.
      while (!unprocessedConditions.trim().isEmpty()) {

        String worst = WeatherConditionsStringImpl.getWorst(unprocessedConditions);
        // If no single worst token is found, the first remaining token is taken. With only one
        // token left, the loop stops.
        if (worst == null || worst.indexOf(" ") != -1) {
          String[] unprocessedArr = unprocessedConditions.split(" ");
          if (unprocessedArr.length > 1)
            worst = unprocessedArr[0];
          else {
            _log
                .warning("Could not filter out worst weather condition: " + worst + " out of: " + unprocessedConditions);
            break; // We cannot filter out the worst.. misformatted datum.
          }
        }

        // Remove the first raw condition whose worst part is this condition.
        boolean selfDestructed = false;
        for (int r = 0; r < rawConditions.length; r++) {
          if (rawConditions[r] != null && WeatherConditionsStringImpl.getWorst(rawConditions[r]).equals(worst)) {
            rawConditions[r] = null;
            selfDestructed = true;
            break;
          }
        }
        if (!selfDestructed) {
          // Otherwise remove every raw condition contained in the worst condition.
          for (int r = 0; r < rawConditions.length; r++) {
            if (rawConditions[r] != null && worst.indexOf(rawConditions[r]) != -1) {
              rawConditions[r] = null;
            }
          }
        }

        // Holds at most one entry per raw condition, because each pass that continues removes at
        // least one.
        for (int p = 0; p < priorityOrderedConditions.length; p++) {
          if (priorityOrderedConditions[p] == null) {
            priorityOrderedConditions[p] = worst;
            break;
          }
        }

        String newUnprocessedConditions = Arrays.toString(rawConditions).replaceAll("null|\\[|\\]|,", "");
        // Nothing could be removed; stop so the loop cannot run forever.
        if (newUnprocessedConditions.equals(unprocessedConditions)) {
          // Nothing could be removed; stop to avoid looping forever.
          break;
        } else {
          unprocessedConditions = newUnprocessedConditions;
        }

      }

      // Conditions also in the previous report take its index, so their lines stay level. Every
      // copy is removed from the priority list, so they are not placed twice.
      if (lastConditions != null) {
        for (String pri : priorityOrderedConditions) {
          int lastIndex = lastConditions.indexOf(pri);
          if (pri != null && lastIndex != -1) {
            renderingOrderedConditions[lastIndex] = pri;
            for (int y = 0; y < priorityOrderedConditions.length; y++) {
              if (priorityOrderedConditions[y] != null && priorityOrderedConditions[y].equals(pri)) {
                priorityOrderedConditions[y] = null;
              }
            }
          }
        }
      }

      for (String pri : priorityOrderedConditions) {
        if (pri == null) {
          continue;
        }

        int startPosition = 0;
        // If the previous report is still running, new conditions are placed above all of its
        // levels. Otherwise they fill the lowest free slot.
        if (lastConditionEndTime != null && lastConditions != null && lastConditionEndTime.after(datum.getStart())) {
          // The previous report is still running, so new conditions go above its levels.
          startPosition = lastConditions.size();
        }
        for (int r = startPosition; r < renderingOrderedConditions.length; r++) {
          if (renderingOrderedConditions[r] == null) {
            renderingOrderedConditions[r] = pri;
            break;
          }
        }
      }

      if (datum.getType() == MeteorogramVO.ReportType.BECMG) {
        g2d.setStroke(_dotStroke);
      } else if (datum.getType() == MeteorogramVO.ReportType.PROB) {
        g2d.setStroke(_dashStroke);
      } else {
        g2d.setStroke(_solidStroke); // for TAF and METAR, default style to solid.
      }

      // Empty slots still advance y, so each index keeps the same height across reports.
      int y = _YAxis.getStartPixel() - PIXEL_OFFSET; // baseline of the lowest level

      for (String condition : renderingOrderedConditions) {
        if (condition != null) {

          Image image = imageDictionary.getImage(condition);
          if (image == null) {
            _log.warning("Problem loading weather image \"" + condition + "\" from ImageDictionary in WeatherGraph");
          }

          if (IMAGE_HEIGHT == null && image != null) {
            IMAGE_HEIGHT = image.getHeight(this) + PIXEL_OFFSET; // also used for the minimum graph height.
          }

          // Condition continues from the previous report: only extend its line.
          if (lastConditions != null && lastConditions.indexOf(condition) != -1) {
            g2d.drawLine(startX, y, endX - PIXEL_OFFSET - 1, y);
          } else {
            // New condition: draw its line, a start tick and its image or text.
            g2d.drawLine(startX, y, endX - PIXEL_OFFSET - 1, y);
            Stroke priorStroke = g2d.getStroke();
            // The start tick is always solid, whatever the report's stroke; the stroke is restored
            // afterwards.
            g2d.setStroke(_solidStroke);
            g2d.drawLine(startX, y + PIXEL_OFFSET, startX, y - PIXEL_OFFSET);
            g2d.setStroke(priorStroke);
            if (image != null) {
              // IMAGE_HEIGHT is always set here, because a non-null image sets it just above.
              g2d.drawImage(image, startX, y - IMAGE_HEIGHT, this);
            } else {
              g2d.drawString(condition, startX, y - fm.getDescent());
            }
          }
        }

        // Step per slot. A 16-pixel image gives an IMAGE_HEIGHT of 18 and a step of 20.
        y -= IMAGE_HEIGHT != null ? (IMAGE_HEIGHT + PIXEL_OFFSET) : (fm.getHeight() + PIXEL_OFFSET); // doesn't account
                                                                                                      // for different
                                                                                                      // image heights.
      }

      // Keeps the null slots, so size and indices match this report's levels.
      lastConditions = Arrays.asList(renderingOrderedConditions); // Prepare override of previous readings at each
                                                                  // iteration.
      lastConditionEndTime = datum.getEnd();
      if (IMAGE_HEIGHT != null) {
        // Five slots with a 20-pixel step need 100 pixels.
        minPreferredHeight = Math.max(minPreferredHeight, lastConditions.size() * (IMAGE_HEIGHT + PIXEL_OFFSET));
      }

    }

    // Only shrinks the Y axis, which must be a LinearAxis, and then lays out and paints again.
    if (minPreferredHeight < _YAxis.getPreferredLength()) {
      ((LinearAxis) _YAxis).setSize(minPreferredHeight);
      this.revalidate();
      this.repaint();
    }

  }

}
