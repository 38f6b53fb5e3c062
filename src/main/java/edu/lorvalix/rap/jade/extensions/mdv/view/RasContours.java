/*
 * Draws contoured gridded data on an AWT Graphics as colour-filled bands, contour lines and level
 * labels. doFillContours and doDrawContourLines walk the grid one cell at a time. Each cell takes
 * four corner values from the row-major params.values array plus their mean as a centre value;
 * cells touching the bad or missing value are skipped, the corners are mapped to screen points,
 * and cells with no corner on screen are dropped. Surviving cells go to doRasConBoxFilled or
 * doRasConBoxEmpty, which turn each contour level into a 4-bit case index, look up a path of point
 * codes in _filledPaths or _emptyPaths, and convert each code to pixels through calcXYCoord and
 * interp. doRasConBoxEmpty also appends a [point, level] pair per polyline to a label list that
 * doDrawLabels later draws under density control. The class keeps no mutable state; everything
 * flows through parameters.
 */
package edu.lorvalix.rap.jade.extensions.mdv.view;

import edu.lorvalix.rap.jade.view.legend.ColorScale;
import edu.lorvalix.rap.jade.view.renderer.GriddedDensityControlStrategy;
import edu.lorvalix.rap.jade.xform.ViewSpaceCoordinator;
import edu.lorvalix.rap.util.dataWrapper.DoubleRange;
import edu.lorvalix.rap.util.graphics.DrawingUtils;
import edu.lorvalix.rap.util.math.Rounding;
import edu.lorvalix.rap.util.swing.Formatter;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Contour box processing based on C-code.  The basic process is:
 * <br>For each box in the grid...<br>
 * &nbsp;&nbsp;- find the corner values<br>
 * &nbsp;&nbsp;- if all corner values are valid:<br>
 * &nbsp;&nbsp;&nbsp;&nbsp;- find the grid coordinates of the contour levels within the box<br>
 * &nbsp;&nbsp;&nbsp;&nbsp;- Do contour lines (own routine)<br>
 * &nbsp;&nbsp;&nbsp;&nbsp;- Do contour fill (own routine)<br>
 */
public class RasContours {

  // Label outline thickness
  private static final int DEFAULT_OUTLINE_THICKNESS = 3;
  //
  // Need 2 different paths for each case.  The appropriate path can change for two adjacent contour levels
  // based on whether it has been inverted (see doRasConBoxFilled).  If you change the number or meaning
  // of these points, be sure to check the calls to doPathFilled from doRasConBoxFilled and the path
  // handling in doRasConBoxEmpty.
  //

  //
  // paths for normal/inverted (open) cell
  // Use case # as defined by Cobra
  //
  private static final int[][] _emptyPaths = new int[][]{
    /*  0 */{0, 0, 0, 0, 0, 0, 0, 0},
    /*  1 */{1, 5, 6, 7, 4, 0, 0, 0},
    /*  2 */{1, 8, 7, 6, 2, 0, 0, 0},
    /*  3 */{2, 6, 7, 4, 0, 0, 0, 0},
    /*  4 */{2, 5, 8, 7, 3, 0, 0, 0},
    /*  5 */{2, 5, 1, -1, 3, 7, 4, 0},
    /*  6 */{3, 7, 8, 1, 0, 0, 0, 0},
    /*  7 */{3, 7, 4, 0, 0, 0, 0, 0},
    /*  8 */{3, 6, 5, 8, 4, 0, 0, 0},
    /*  9 */{3, 6, 5, 1, 0, 0, 0, 0},
    /* 10 */{2, 6, 3, -1, 1, 8, 4, 0},
    /* 11 */{2, 6, 3, 0, 0, 0, 0, 0},
    /* 12 */{2, 5, 8, 4, 0, 0, 0, 0},
    /* 13 */{2, 5, 1, 0, 0, 0, 0, 0},
    /* 14 */{1, 8, 4, 0, 0, 0, 0, 0},
    /* 15 */{0, 0, 0, 0, 0, 0, 0, 0}
  };

  //
  // paths for normal/inverted (filled) cell
  // Use case # as defined by Cobra
  //
  private static final int[][] _filledPaths = new int[][]{
    /* 0 */{0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
    /* 1 */{1, 5, 6, 7, 4, 9, 0, 0, 0, 0},
    /* 2 */{1, 8, 7, 6, 2, 10, 0, 0, 0, 0},
    /* 3 */{2, 6, 7, 4, 9, 10, 0, 0, 0, 0},
    /* 4 */{2, 5, 8, 7, 3, 11, 0, 0, 0, 0},
    /* 5 */{2, 5, 1, 9, 4, 7, 3, 11, 0, 0},
    /* 6 */{3, 7, 8, 1, 10, 11, 0, 0, 0, 0},
    /* 7 */{3, 7, 4, 9, 10, 11, 0, 0, 0, 0},
    /* 8 */{3, 6, 5, 8, 4, 12, 0, 0, 0, 0},
    /* 9 */{3, 6, 5, 1, 9, 12, 0, 0, 0, 0},
    /* A */{2, 6, 3, 12, 4, 8, 1, 10, 0, 0},
    /* B */{2, 6, 3, 12, 9, 10, 0, 0, 0, 0},
    /* C */{2, 5, 8, 4, 12, 11, 0, 0, 0, 0},
    /* D */{2, 5, 1, 9, 12, 11, 0, 0, 0, 0},
    /* E */{1, 8, 4, 12, 11, 10, 0, 0, 0, 0},
    /* F */{0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
    /* 0 */{0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
    /* 1 */{1, 5, 6, 7, 4, 12, 11, 10, 0, 0},
    /* 2 */{1, 8, 7, 6, 2, 11, 12, 9, 0, 0},
    /* 3 */{2, 6, 7, 4, 12, 11, 0, 0, 0, 0},
    /* 4 */{2, 5, 8, 7, 3, 12, 9, 10, 0, 0},
    /* 5 */{2, 5, 1, 10, -1, 3, 7, 4, 12, 0},
    /* 6 */{3, 7, 8, 1, 9, 12, 0, 0, 0, 0},
    /* 7 */{3, 7, 4, 12, 0, 0, 0, 0, 0, 0},
    /* 8 */{3, 6, 5, 8, 4, 9, 10, 11, 0, 0},
    /* 9 */{3, 6, 5, 1, 10, 11, 0, 0, 0, 0},
    /* A */{2, 6, 3, 11, -1, 1, 8, 4, 9, 0},
    /* B */{2, 6, 3, 11, 0, 0, 0, 0, 0, 0},
    /* C */{2, 5, 8, 4, 9, 10, 0, 0, 0, 0},
    /* D */{2, 5, 1, 10, 0, 0, 0, 0, 0, 0},
    /* E */{1, 8, 4, 9, 0, 0, 0, 0, 0, 0},
    /* F */{0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
    /* 0 */{9, 10, 11, 12, 0, 0, 0, 0, 0, 0}};

  /**
   * Draw the outline of a raster contour path.  Converted from C-code.
   *
   * @param g         Drawing object
   * @param labels    Label points added by this method
   * @param pt0x      Screen x-coord for box lower right (quadrant 0)
   * @param pt0y      Screen y-coord for box lower right (quadrant 0)
   * @param pt0       Box lower right (quadrant 0)
   * @param pt1x      Screen x-coord for box lower left (quadrant 1)
   * @param pt1y      Screen y-coord for box lower left (quadrant 1)
   * @param pt1       Box lower left (quadrant 1)
   * @param pt2x      Screen x-coord of box upper left (quadrant 2)
   * @param pt2y      Screen y-coord of box upper left (quadrant 2)
   * @param pt2       Box upper left (quadrant 2)
   * @param pt3x      Screen x-coord for box upper right (quadrant 3)
   * @param pt3y      Screen y-coord for box upper right (quadrant 3)
   * @param pt3       Box upper right (quadrant 3)
   * @param pt4       Box center (quadrant 4)
   * @param contourLevels       Array of contour levels for processing
   * @param lineThickness Contour line thickness
   */
  private static void doRasConBoxEmpty(final Graphics g,
                                       final Object colorOrColorScale,
                                       final List<Object[]> labels,
                                       final double pt0x,
                                       final double pt0y,
                                       final double pt0,
                                       final double pt1x,
                                       final double pt1y,
                                       final double pt1,
                                       final double pt2x,
                                       final double pt2y,
                                       final double pt2,
                                       final double pt3x,
                                       final double pt3y,
                                       final double pt3,
                                       final double pt4,
                                       final double contourLevels[],
                                       final int contourIntervalPrecision,
                                       final int lineThickness) {

    // For each level, builds one or two screen-space polylines from the _emptyPaths row chosen for
    // this cell, records a label point for each polyline, and draws its segments. A null colour
    // argument is rejected before any drawing.
    if (colorOrColorScale == null) {
      throw new IllegalArgumentException("Required colorOrColorScale parameter is null in doRasConBoxEmpty()");
    }

    // Exactly one of color and colorScale ends up non-null. A null color later selects per-bin
    // colouring from the ColorScale; any other argument type is rejected with
    // IllegalArgumentException.
    Color color = null;
    ColorScale colorScale = null;
    if (colorOrColorScale instanceof ColorScale) {
      colorScale = (ColorScale) colorOrColorScale;
    } else if (colorOrColorScale instanceof Color) {
      color = (Color) colorOrColorScale;
    } else {
      throw new IllegalArgumentException("colorOrColorScale parameter was not a java.awt.Color or edu.lorvalix.rap.jade" +
                                           ".view.legend.ColorScale.  Found " +
                                           colorOrColorScale.getClass().getName());
    }

    // bit counts the corner currently being tested, so corner pt0 sets bit 0 through pt3 setting
    // bit 3 of the case index.
    int bit;
    // lines collects the finished polylines for the current level, and line is the one being
    // built. Both are reused across levels and cleared at the start of each one.
    List lines = new ArrayList();
    List line = new ArrayList();

    // FOR EACH CONTOUR LEVEL
    for (int i = 0; i < contourLevels.length; i++) {
      double contourLevel = contourLevels[i];
      // Rounding to the interval precision keeps the later equality test against rounded
      // ColorScale bin starts exact. The rounded value is also the one stored with the label.
      contourLevel = Rounding.round(contourLevel, contourIntervalPrecision);
      // Determine path index
      int pathIndex = 0;
      // The case index starts empty for each level and gets one bit per corner at or above the
      // level.
      bit = 0;
      if (pt0 >= contourLevel) {
        pathIndex |= (1 << bit);
      }
      bit += 1;
      if (pt1 >= contourLevel) {
        pathIndex |= (1 << bit);
      }
      bit += 1;
      if (pt2 >= contourLevel) {
        pathIndex |= (1 << bit);
      }
      bit += 1;
      if (pt3 >= contourLevel) {
        pathIndex |= (1 << bit);
      }
      bit += 1;
      // When the centre is at or below the level, the 4-bit index is complemented. Example:
      // corners pt0=5 and pt1=pt2=pt3=1 give a centre of 2. At level 3, only bit 0 is set (index
      // 1); the centre 2 <= 3, so the index becomes ~1 & 0xF = 14.
      if (pt4 <= contourLevel) {
        pathIndex = ~pathIndex & 0x0000000F;
      }

      // Each _emptyPaths row lists point codes for calcXYCoord (1-4 edge crossings, 5-8 centre
      // diagonals) and ends at the first 0. Rows 0 and 15 are empty, meaning no crossing. Row 14
      // from the example is {1, 8, 4}: a line cutting off the pt0 corner.
      int[] path = _emptyPaths[pathIndex];

      // Clearing here drops the previous level's polylines so each level draws only its own.
      lines.clear();
      line.clear();

      // ADD POINTS TO THE LINE(S) THAT NEED TO BE DRAWN (SEVERAL LINES MAY BE CREATED IF A -1 IS DISCOVERED
      // IN THE PATH LIST
      for (int k = 0; k < path.length; k++) {
        // Rows are zero-padded to a fixed width, so the first 0 marks the end of the path.
        if (path[k] == 0) {
          break;
        } else if (path[k] == -1) {
          // A -1 closes the current polyline and starts a new one. Rows 5 and 10 use it to produce
          // two separate lines in the same cell.
          lines.add(line);
          line = new ArrayList();
        } else {
          // The result is box-relative: x runs from 0 on the pt1/pt2 side to 1 on the pt0/pt3
          // side; y runs from 0 on the pt2–pt3 edge to 1 on the pt1–pt0 edge.
          double[] xycoord = calcXYCoord(pt0, pt1, pt2, pt3, pt4, contourLevel, path[k]);
          double[] xyscreen = new double[2];
          double[] tmp0 = new double[2];
          double[] tmp1 = new double[2];
          // tmp0 lies the fraction x along the pt1→pt0 screen edge, with its y taken from the
          // straight line through those two corners.
          tmp0[0] = (pt0x - pt1x) * xycoord[0] + pt1x;
          tmp0[1] = (pt0y - pt1y) / (pt0x - pt1x) * (tmp0[0] - pt1x) + pt1y;
          // tmp1 is the matching point on the pt2→pt3 edge. The final point is interpolated
          // between tmp1 (y=0) and tmp0 (y=1).
          tmp1[0] = (pt3x - pt2x) * xycoord[0] + pt2x;
          tmp1[1] = (pt3y - pt2y) / (pt3x - pt2x) * (tmp1[0] - pt2x) + pt2y;
          // Example: pt1=(100,200), pt0=(120,200), pt2=(100,180), pt3=(120,180) and a box
          // coordinate of (0.25, 0.5). Then tmp0=(105,200) and tmp1=(105,180), so x=105. Because
          // the two x values match, y = 20*0.5+180 = 190.
          xyscreen[0] = (tmp0[0] - tmp1[0]) * xycoord[1] + tmp1[0];
          // On an axis-aligned cell, tmp0 and tmp1 share an x value. The slope form below would
          // then divide by zero, so y is interpolated directly from the box y fraction.
          if (tmp0[0] == tmp1[0]) {
            // Same x-coord, so just intepolate based upon y-coords
            xyscreen[1] = (tmp0[1] - tmp1[1]) * xycoord[1] + tmp1[1];
          } else {
            xyscreen[1] = (tmp0[1] - tmp1[1]) / (tmp0[0] - tmp1[0]) * (xyscreen[0] - tmp1[0]) + tmp1[1];
          }
          // A NaN appears when a corner pair has zero screen width in the slope terms above (0/0).
          // The whole method returns, so this and all later levels of the cell are not drawn,
          // while earlier levels stay on screen.
          if (Double.isNaN(xyscreen[0]) || Double.isNaN(xyscreen[1])) {
            System.out.println("Warning: Found NaN in doPathFilled...");
            return;
          }
          // Screen coordinates are truncated toward zero to whole pixels.
          line.add(new int[]{(int) xyscreen[0], (int) xyscreen[1]});
        }
      }

      // The last polyline is always added, even when it is empty (rows 0 and 15). The drawing loop
      // handles an empty line by drawing nothing.
      lines.add(line);

      // DRAW LINE(S)
      for (Iterator lineIter = lines.iterator(); lineIter.hasNext(); ) {
        line = (ArrayList) lineIter.next();
        // Each non-empty polyline contributes its first point as a label candidate. The pair is
        // [Point2D.Double, Double level], the shape doDrawLabels casts back. The label is recorded
        // even if the segments are later skipped for a missing-value colour.
        if (line.size() > 0) {
          // ADD LABEL POINT IF THE LINE SEGMENT HAS POINTS
          int[] xyScreen = (int[]) line.get(0);
          labels.add(new Object[]{new Point2D.Double(xyScreen[0], xyScreen[1]), Double.valueOf(contourLevel)});
        }
        // WORK THROUGH SETTING POINTS AND DRAWING LINES TO COMPLETE THE PATH
        for (int lineIndex = 0; lineIndex < line.size() - 1; lineIndex++) {
          // Consecutive point pairs form segments, so a polyline of n points draws n-1 segments.
          int[] linePt0 = (int[]) line.get(lineIndex);
          int[] linePt1 = (int[]) line.get(lineIndex + 1);
          // The colour is resolved again for every segment. In ColorScale mode it comes from the
          // range whose rounded start equals this level; otherwise it is the single colour passed
          // in.
          if (color == null) {
            // Set the line's color equal to the related ColorScale bin color
            Color thisColor = null;
            // ColorScale ranges and colours are parallel arrays. The first range whose start,
            // rounded to the same precision as the level, equals the level supplies the colour.
            for (int colorIndex = 0; colorIndex < colorScale.getRanges().length; colorIndex++) {
              double colorScaleBinStart = colorScale.getRanges()[colorIndex].getStart();
              colorScaleBinStart = Rounding.round(colorScaleBinStart, contourIntervalPrecision);
              if (colorScaleBinStart == contourLevel) {
                thisColor = colorScale.getColors()[colorIndex];
                break;
              }
            }
            // In ColorScale mode, any level that produces a segment must be the rounded start of
            // some range, otherwise this throws. A bin whose colour is the missing-value colour
            // (compared by reference) skips the segment but keeps its label.
            if (thisColor == null) {
              throw new IllegalStateException("Could not find ColorScale range that starts with the value " +
                                                contourLevel + " for ColorScale " + colorScale.getId());
            } else if (thisColor == colorScale.getMissingValueColor()) {
              // Don't draw a line for missing value intervals
              continue;
            }
            g.setColor(thisColor);
          } else {
            // Set the line to the color passed into this method
            g.setColor(color);
          }
          // DRAW THIS SEGMENT OF THE LINE IN THE CORRECT COLOR
          if (lineThickness == 1) {
            // A thickness of exactly 1 uses the plain AWT line; any other value goes through
            // DrawingUtils.drawThickLine.
            g.drawLine(linePt0[0], linePt0[1], linePt1[0], linePt1[1]);
          } else {
            DrawingUtils.drawThickLine(g, linePt0[0], linePt0[1], linePt1[0], linePt1[1], lineThickness);
          }
        }
      }
    }

  }

  /**
   * Draw the filled area of a raster contour path.  Converted from C-code.
   *
   * @param g              Drawing object
   * @param colorScale     ColorScale for determining colors to be used at specific levels
   * @param contourLevels Array of contour levels for processing
   * @param pt0x           Screen x-coord for box lower right (quadrant 0)
   * @param pt0y           Screen y-coord for box lower right (quadrant 0)
   * @param pt0            Box lower right (quadrant 0)
   * @param pt1x           Screen x-coord for box lower left (quadrant 1)
   * @param pt1y           Screen y-coord for box lower left (quadrant 1)
   * @param pt1            Box lower left (quadrant 1)
   * @param pt2x           Screen x-coord of box upper left (quadrant 2)
   * @param pt2y           Screen y-coord of box upper left (quadrant 2)
   * @param pt2            Box upper left (quadrant 2)
   * @param pt3x           Screen x-coord for box upper right (quadrant 3)
   * @param pt3y           Screen y-coord for box upper right (quadrant 3)
   * @param pt3            Box upper right (quadrant 3)
   * @param pt4            Box center (quadrant 4)
   */
  private static void doRasConBoxFilled(final Graphics g,
                                        final ColorScale colorScale,
                                        final double pt0x,
                                        final double pt0y,
                                        final double pt0,
                                        final double pt1x,
                                        final double pt1y,
                                        final double pt1,
                                        final double pt2x,
                                        final double pt2y,
                                        final double pt2,
                                        final double pt3x,
                                        final double pt3y,
                                        final double pt3,
                                        final double pt4,
                                        final double[] contourLevels) {
    // Paints, for each level in array order, the part of the cell at or above that level in the
    // level's colour, so later levels paint over earlier ones. Rows 0-15 of _filledPaths are used
    // when the centre is at or above the level, rows 16-31 when it is below, and row 32 covers the
    // whole box through its four corners (codes 9-12).
    int bit;
    int[] path;
    // Holds the case index of the last level that was not skipped. It starts at 0, so the
    // lastPathIndex == 15 branch can only run from the second iteration on, which keeps
    // contourLevels[i - 1] in bounds.
    int lastPathIndex = 0;

    // With no ranges there are no colours to fill with, so the cell is left untouched.
    if (colorScale.getRanges().length == 0) {
      // No ranges, so nothing to fill
      return;
    }

    //
    // FOR EACH CONTOUR INTERVAL
    //
    for (int i = 0; i < contourLevels.length; i++) {
      double contourLevel = contourLevels[i];

      // Get the color for this contour level value
      Color color = colorScale.getColorForValue(contourLevel);
      // Levels whose colour is the missing-value colour are skipped without updating
      // lastPathIndex.
      if (color == colorScale.getMissingValueColor()) {
        continue;
      }
      // This colour is the one the plain branch paints with; the lastPathIndex == 15 branch resets
      // it as needed.
      g.setColor(color);

      int pathIndex = 0;
      bit = 0;

      // Corner bits match doRasConBoxEmpty: pt0 is bit 0 through pt3 as bit 3.
      if (pt0 >= contourLevel) {
        pathIndex |= (1 << bit);
      }
      bit += 1;

      if (pt1 >= contourLevel) {
        pathIndex |= (1 << bit);
      }
      bit += 1;

      if (pt2 >= contourLevel) {
        pathIndex |= (1 << bit);
      }
      bit += 1;

      if (pt3 >= contourLevel) {
        pathIndex |= (1 << bit);
      }
      bit += 1;

      // The comparison is strict here, unlike the <= in doRasConBoxEmpty, so a centre equal to the
      // level keeps the normal row. Example: corners 5,1,1,1 with centre 2 at level 3 give index
      // 1, which becomes 14 + 16 = 30. Row 30 is {1, 8, 4, 9}: the region around pt0 that is at or
      // above 3.
      if (pt4 < contourLevel) {
        pathIndex = ((~pathIndex) & 0x0000000F) + 16;
      }

      // When all four corners sit exactly on the level, row 32 fills the whole box through corners
      // 9-12, overriding any index computed above.
      if ((pt0 == contourLevel) && (pt1 == contourLevel) && (pt2 == contourLevel) && (pt3 == contourLevel)) {
        pathIndex = 32;
      }

      // Normal row 15 (all corners and centre at or above the level) paints nothing. A box that
      // lay wholly above the previous level therefore has no fill yet for the band between that
      // level and this one. This branch supplies that band in the previous level's colour.
      if (lastPathIndex == 15) {
        // Index 31 means the box lies wholly below this level as well, so it sits entirely inside
        // the band below this level. The whole box gets the colour of the level below.
        if (pathIndex == 31) {
          pathIndex = 32;
          // Row 32 is the full box outline, corners 9 to 12.
          path = _filledPaths[pathIndex];
          // The colour comes from the previous level in the array, which paints the band between
          // that level and this one. It is skipped if that colour is the missing-value colour.
          Color colorBelow = colorScale.getColorForValue(contourLevels[i - 1]);
          if (colorBelow != colorScale.getMissingValueColor()) {
            g.setColor(colorBelow);
            doPathFilled(g, path, contourLevel, pt0x, pt0y, pt0, pt1x, pt1y, pt1, pt2x, pt2y, pt2, pt3x, pt3y, pt3, pt4);
          }
        } else {
          // This draws the part of the box at or above this level in this level's colour; empty
          // rows (path[0] == 0) are skipped.
          path = _filledPaths[pathIndex];
          if (path[0] != 0) {
            g.setColor(color);
            doPathFilled(g,
                         path,
                         contourLevel,
                         pt0x,
                         pt0y,
                         pt0,
                         pt1x,
                         pt1y,
                         pt1,
                         pt2x,
                         pt2y,
                         pt2,
                         pt3x,
                         pt3y,
                         pt3,
                         pt4);
          }
          // (pathIndex + 16) & 0x1F swaps a normal row with its inverted partner, giving the part
          // of the box below this level. Example: index 30 maps to 14, row {1, 8, 4, 12, 11, 10},
          // which is the crossings plus corners pt3, pt2 and pt1. Index 32 maps to the empty row
          // 16.
          path = _filledPaths[(pathIndex + 16) & 0x0000001F];
          if (path[0] != 0) {
            // The below-level region is painted with the previous level's colour, unless that
            // colour is the missing-value colour.
            Color colorBelow = colorScale.getColorForValue(contourLevels[i - 1]);
            if (colorBelow != colorScale.getMissingValueColor()) {
              g.setColor(colorBelow);
              doPathFilled(g,
                           path,
                           contourLevel,
                           pt0x,
                           pt0y,
                           pt0,
                           pt1x,
                           pt1y,
                           pt1,
                           pt2x,
                           pt2y,
                           pt2,
                           pt3x,
                           pt3y,
                           pt3,
                           pt4);
            }
          }
        }
      } else {

        // Without a fully-above previous level, only the at-or-above region for this level is
        // painted, in the colour set above.
        path = _filledPaths[pathIndex];
        if (path[0] != 0) {
          doPathFilled(g,
                       path,
                       contourLevel,
                       pt0x,
                       pt0y,
                       pt0,
                       pt1x,
                       pt1y,
                       pt1,
                       pt2x,
                       pt2y,
                       pt2,
                       pt3x,
                       pt3y,
                       pt3,
                       pt4);
        }
      }
      // This is recorded after drawing so the next level can detect a box that was wholly above
      // this one.
      lastPathIndex = pathIndex;
    }

  }

  /**
   * Draw the contour level label.
   */
  private static void drawLabel(final Graphics g, final double x, final double y, final double contourLevel,
                                final int precision, final int outlineThickness) {

    // Draws one formatted level value horizontally centred on x, using the Graphics' current font,
    // colour and background, with the given outline thickness.
    FontMetrics fontMetrics = g.getFontMetrics();

    // DRAW THE OUTLINE AND THE LABEL STRING
    String label = Formatter.goodRoundString(contourLevel,
                                             -Double.MAX_VALUE,
                                             Double.MAX_VALUE,
                                             "",
                                             precision);
    // The width is measured on the formatted string that is actually drawn, so the centring
    // matches the text.
    int width = fontMetrics.stringWidth(label);
    // x - width / 2 uses integer division of the width. Example: a 31-pixel label at x=200 starts
    // at 200 - 15 = 185. The background comes from a Graphics2D cast, so g must be a Graphics2D.
    Formatter.drawFloatingString(label,
                                 g,
                                 g.getFont(),
                                 (int) (x - width / 2),
                                 (int) y,
                                 0.0,
                                 g.getColor(),
                                 ((Graphics2D) g).getBackground(),
                                 outlineThickness);

  }

  /**
   * Turns a _filledPaths row into one or more filled polygons. It uses the same box-to-screen
   * mapping as doRasConBoxEmpty; a -1 code closes and fills the current polygon, and a 0 code ends
   * the path.
   */
  private static void doPathFilled(final Graphics g,
                                   final int[] path,
                                   final double contourLevel,
                                   final double pt0x,
                                   final double pt0y,
                                   final double pt0,
                                   final double pt1x,
                                   final double pt1y,
                                   final double pt1,
                                   final double pt2x,
                                   final double pt2y,
                                   final double pt2,
                                   final double pt3x,
                                   final double pt3y,
                                   final double pt3,
                                   final double pt4) {


    // Pixel coordinates of the polygon being built; plotFilled consumes each pair of lists.
    List<Integer> polyPointsX = new ArrayList<Integer>();
    List<Integer> polyPointsY = new ArrayList<Integer>();

    // ADD POINTS TO THE POLYGON(S) THAT NEED TO BE DRAWN (SEVERAL POLYS MAY BE CREATED IF A -1 IS DISCOVERED
    // IN THE PATH LIST
    for (int k = 0; k < path.length; k++) {


      // Rows are zero-padded, so the first 0 ends the path. The polygon gathered so far is filled
      // after the loop.
      if (path[k] == 0) {
        // END OF THE PATH
        break;
      } else if (path[k] == -1) {
        // PLOT THE POLYGON THAT IS CURRENTLY FORMING
        plotFilled(g, polyPointsX, polyPointsY);
        // Fresh lists make the next polygon start empty after the previous one has been filled.
        polyPointsX = new ArrayList<Integer>();
        polyPointsY = new ArrayList<Integer>();
      } else {
        double[] xycoord;

        // The codes used here include 9-12, the box corners, as well as the crossing points 1-8.
        xycoord = calcXYCoord(pt0, pt1, pt2, pt3, pt4, contourLevel, path[k]);
        double[] xyscreen = new double[2];
        double[] tmp0 = new double[2];
        double[] tmp1 = new double[2];

        // This is the same interpolation as doRasConBoxEmpty: a point on the pt1→pt0 edge and one
        // on the pt2→pt3 edge, then a blend between them by the box y fraction.
        tmp0[0] = (pt0x - pt1x) * xycoord[0] + pt1x;
        tmp0[1] = (pt0y - pt1y) / (pt0x - pt1x) * (tmp0[0] - pt1x) + pt1y;
        tmp1[0] = (pt3x - pt2x) * xycoord[0] + pt2x;
        tmp1[1] = (pt3y - pt2y) / (pt3x - pt2x) * (tmp1[0] - pt2x) + pt2y;
        xyscreen[0] = (tmp0[0] - tmp1[0]) * xycoord[1] + tmp1[0];

        // When the two edge points share an x, the y value is interpolated directly, avoiding a
        // zero divisor in the slope form below.
        if (tmp0[0] == tmp1[0]) {
          // Same x-coord, so just interpolate upon y-coords
          xyscreen[1] = (tmp0[1] - tmp1[1]) * xycoord[1] + tmp1[1];
        } else {
          xyscreen[1] = (tmp0[1] - tmp1[1]) / (tmp0[0] - tmp1[0]) * (xyscreen[0] - tmp1[0]) + tmp1[1];
        }
        // On NaN the method returns at once: polygons already closed by a -1 stay filled, while
        // the one being built is dropped.
        if (Double.isNaN(xyscreen[0]) || Double.isNaN(xyscreen[1])) {
          System.out.println("Warning: Found NaN in doPathFilled...");
          return;
        }
        // Coordinates are truncated to whole pixels, as fillPolygon takes ints.
        polyPointsX.add((int) xyscreen[0]);
        polyPointsY.add((int) xyscreen[1]);
      }
    }

    // PLOT THE FINAL POLYGON (MAY BE THE ONLY ONE)
    plotFilled(g, polyPointsX, polyPointsY);
  }

  /**
   * Copies the boxed coordinate lists into the int arrays that Graphics.fillPolygon needs. The
   * point count comes from the x list, so both lists must have the same length.
   */
  private static void plotFilled(final Graphics g, final List<Integer> polyPointsX, final List<Integer> polyPointsY) {
    int x[] = new int[polyPointsX.size()];
    int y[] = new int[polyPointsY.size()];

    for (int i = 0; i < x.length; i++) {
      x[i] = polyPointsX.get(i).intValue();
      y[i] = polyPointsY.get(i).intValue();
    }

    g.fillPolygon(x, y, x.length);
  }

  // Box-relative (0..1) coordinates of a path point; 1-8 are interpolated contour crossings, 9-12 the box corners
  private static double[] calcXYCoord(final double pt0, final double pt1, final double pt2, double pt3,
                                      final double pt4, final double contourLevel, final int pathPoint) {
    double fract;
    // The centre of the box (0.5, 0.5) is the starting value, and it is what an unknown path code
    // returns after the warning is printed.
    double xcoord = 0.5;
    double ycoord = 0.5;
    double one_half = 0.5;

    switch (pathPoint) {
      // Code 1 is the crossing on the pt1–pt0 edge (y=1), measured from pt1 at x=0 toward pt0 at
      // x=1.
      case 1:
        fract = interp(pt1, pt0, contourLevel);
        xcoord = fract;
        ycoord = 1.0;
        break;

      // Code 2 is the crossing on the pt2–pt1 edge (x=0), from pt2 at y=0 toward pt1 at y=1.
      case 2:
        fract = interp(pt2, pt1, contourLevel);
        xcoord = 0.0;
        ycoord = fract;
        break;

      // Code 3 is the crossing on the pt2–pt3 edge (y=0), from pt2 at x=0 toward pt3 at x=1.
      case 3:
        fract = interp(pt2, pt3, contourLevel);
        xcoord = fract;
        ycoord = 0.0;
        break;

      // Code 4 is the crossing on the pt3–pt0 edge (x=1), from pt3 at y=0 toward pt0 at y=1.
      case 4:
        fract = interp(pt3, pt0, contourLevel);
        xcoord = 1.0;
        ycoord = fract;
        break;

      // Code 5 lies on the diagonal from the centre (fract 0) to the pt1 corner (0,1). Example:
      // fract 0.5 gives (0.25, 0.75).
      case 5:
        fract = interp(pt4, pt1, contourLevel);
        xcoord = one_half - one_half * fract;
        ycoord = one_half + one_half * fract;
        break;

      // Code 6 runs the other way: fract 0 is the pt2 corner (0,0) and fract 1 is the centre.
      // Example: fract 0.5 gives (0.25, 0.25).
      case 6:
        fract = interp(pt2, pt4, contourLevel);
        xcoord = one_half * fract;
        ycoord = one_half * fract;
        break;

      // Code 7 lies on the diagonal from the centre (fract 0) to the pt3 corner (1,0).
      case 7:
        fract = interp(pt4, pt3, contourLevel);
        xcoord = one_half + one_half * fract;
        ycoord = one_half - one_half * fract;
        break;

      // Code 8 lies on the diagonal from the centre (fract 0) to the pt0 corner (1,1).
      case 8:
        fract = interp(pt4, pt0, contourLevel);
        xcoord = one_half + one_half * fract;
        ycoord = one_half + one_half * fract;
        break;

      // Codes 9 to 12 are the fixed corners pt0, pt1, pt2 and pt3 in that order. Only _filledPaths
      // uses them.
      case 9:
        xcoord = 1.0;
        ycoord = 1.0;
        break;

      case 10:
        xcoord = 0.0;
        ycoord = 1.0;
        break;

      case 11:
        xcoord = 0.0;
        ycoord = 0.0;
        break;

      case 12:
        xcoord = 1.0;
        ycoord = 0.0;
        break;

      // An unknown code prints a message and falls through to the box centre.
      default:
        System.out.println("CASE NOT COVERED (pathPoint): " + pathPoint);
    }

    return new double[]{xcoord, ycoord};

  }

  /**
   * Returns how far the level lies along the way from the first value to the second. Example: from
   * 10 to 20, level 12 gives 0.2. Equal endpoints return the midpoint 0.5 instead of dividing by
   * zero, and the result is not clamped to 0..1.
   */
  private static double interp(final double pt0, final double pt1, final double contourLevel) {

    if (pt1 - pt0 == 0.0) {
      return 0.5;
    }
    return (contourLevel - pt0) / (pt1 - pt0);

  }

  /**
   * Process the grid, filling it with the colorScale's color that corresponds to the value at each grid point.
   *
   * @param params     ContourParameters object
   * @param colorScale ColorScale containing the colors to be used for each contour value
   */
  public static void doFillContours(final ContourParameters params, final ColorScale colorScale) {
    // Fills every on-screen cell whose corners are all valid. Levels come from the ColorScale
    // ranges or from a per-cell run of params.min plus multiples of params.delta. The point
    // objects are allocated once and passed as the destination of each xform call, with the
    // returned point kept.
    Point2D.Double temp2DDouble = new Point2D.Double();
    Point2D.Double pt0sp = new Point2D.Double();
    Point2D.Double pt1sp = new Point2D.Double();
    Point2D.Double pt2sp = new Point2D.Double();
    Point2D.Double pt3sp = new Point2D.Double();
    Color color;

    // The bad and missing colours are read once and cast to Color for the per-cell colour choice
    // below.
    Color badColor = (Color) colorScale.getBadValueColor();
    Color missingColor = (Color) colorScale.getMissingValueColor();

    double[] margins = null;

    DoubleRange[] ranges = colorScale.getRanges();
    // The colour-scale levels are built once, before the cell loop. With no ranges there are no
    // levels, and doRasConBoxFilled fills nothing.
    double[] colorScaleContourLevels = (ranges.length == 0) ? new double[0] :
                                       orderColorScaleContourRanges(ranges, params.missingValue, params.badValue);
    // FILL THE GRID BACKGROUND WITH MISSING VALUE COLOR (IF DEFINED)
    if (colorScale.getMissingValueColor() != null) {
      // Fill entire grid with missing value color
      params.graphics.setColor((Color) colorScale.getMissingValueColor());
      // The background rectangle spans the transformed points (0.5, 0.5) and (x count - 0.5, y
      // count - 0.5): pt0sp gives the left and lower edges, pt2sp the right and top.
      temp2DDouble.setLocation(0.5, 0.5);
      pt0sp = params.xformToUse.xform(temp2DDouble, pt0sp);
      temp2DDouble.setLocation(params.xArray.length - 0.5, params.yArray.length - 0.5);
      pt2sp = params.xformToUse.xform(temp2DDouble, pt2sp);

      int x = (int) pt0sp.getX();
      int y = (int) pt2sp.getY();
      int width = (int) pt2sp.getX() - x;
      int height = (int) pt0sp.getY() - y;
      params.graphics.fillRect(x, y, width, height);
    }

    // Linearity is read once, because it decides for every cell whether two corners can be derived
    // instead of transformed.
    boolean isLinear = params.xformToUse.isLinear();

    // The loops cover (x count - 1) by (y count - 1) cells, each using grid columns x and x+1 and
    // rows y and y+1.
    for (int y = 0; y < params.yArray.length - 1; y++) {
      for (int x = 0; x < params.xArray.length - 1; x++) {
        // Values are row-major with a row width equal to the x count. Example: for 4 columns, cell
        // x=1, y=2 uses pt0=14, pt1=13, pt2=9 and pt3=10.
        int pt0index = (y + 1) * params.xArray.length + (x + 1);
        int pt1index = (y + 1) * params.xArray.length + x;
        int pt2index = y * params.xArray.length + x;
        int pt3index = y * params.xArray.length + (x + 1);
        float ptValue0 = params.values[pt0index];
        float ptValue1 = params.values[pt1index];
        float ptValue2 = params.values[pt2index];
        float ptValue3 = params.values[pt3index];

        // The bad and missing tests use the raw grid values, before any smoothing, so a single
        // invalid corner drops the whole cell.
        if ((ptValue0 == params.badValue) || (ptValue0 == params.missingValue) ||
            (ptValue1 == params.badValue) || (ptValue1 == params.missingValue) ||
            (ptValue2 == params.badValue) || (ptValue2 == params.missingValue) ||
            (ptValue3 == params.badValue) || (ptValue3 == params.missingValue)) {

          // SKIP BOXES WITH BAD GRID VALUES
          continue;

        } else {
          // index is pt2's grid position, so the colour gate below is taken from the pt2 corner
          // value.
          int index = y * params.xArray.length + x;
          float fValue = params.values[index];
          if (fValue == params.badValue) {
            color = badColor;
          } else if (fValue == params.missingValue) {
            color = missingColor;
          } else {
            color = colorScale.getColorForValue(fValue);
          }
          // Only cells whose pt2 value maps to a non-null colour are transformed and filled.
          if (color != null) {

            // DETERMINE SCREEN POINTS FOR THIS DATA GRID CELL
            temp2DDouble.setLocation(params.xArray[x + 1], params.yArray[y + 1]);
            // Only pt0 (column x+1, row y+1) and pt2 (column x, row y) are always transformed; the
            // other two corners depend on linearity.
            pt0sp = params.xformToUse.xform(temp2DDouble, pt0sp);
            temp2DDouble.setLocation(params.xArray[x], params.yArray[y]);
            pt2sp = params.xformToUse.xform(temp2DDouble, pt2sp);

            // For a linear transform the cell is taken as an axis-aligned rectangle: pt1 takes
            // pt2's x and pt0's y, and pt3 takes pt0's x and pt2's y.
            if (isLinear) {
              // Save calc time for linear projections
              pt1sp.x = pt2sp.x;
              pt1sp.y = pt0sp.y;
              pt3sp.x = pt0sp.x;
              pt3sp.y = pt2sp.y;
            } else {
              // For a non-linear transform, pt1 and pt3 are projected on their own, so the cell
              // may be any quadrilateral.
              temp2DDouble.setLocation(params.xArray[x], params.yArray[y + 1]);
              pt1sp = params.xformToUse.xform(temp2DDouble, pt1sp);
              temp2DDouble.setLocation(params.xArray[x + 1], params.yArray[y]);
              pt3sp = params.xformToUse.xform(temp2DDouble, pt3sp);
            }

            // Margins are computed once, from the first cell that reaches this point, and reused
            // for every later cell. Example: pt0.x=120, pt1.x=100, pt1.y=215 and pt2.y=200 give
            // dx=-20, dy=15 and margins {-15, 20, -15, 20}.
            if (margins == null) {
              // Compute the margins using the first set of corners (assuming that the cells are all the same size)
              double dx = pt1sp.x - pt0sp.x;
              double dy = pt1sp.y - pt2sp.y;
              margins = new double[]{-dy, -dx, -dy, -dx};
            }

            // IF ANY CORNER OF THIS CELL IS ON-SCREEN, THEN CONTOUR THE CELL
            if (params.vsc.isOnScreen(pt0sp, margins) || params.vsc.isOnScreen(pt1sp, margins) ||
                params.vsc.isOnScreen(pt2sp, margins) || params.vsc.isOnScreen(pt3sp, margins)) {

              //
              // SMOOTH
              //
              if (params.smoothData) {
                // Smoothing replaces the four corner values with values from ContourSmoothing,
                // addressed by grid column and row; pt0 is (x+1, y+1) and pt2 is (x, y).
                ptValue0 = ContourSmoothing.smoothDataPoint(params.fieldName,
                                                            x + 1,
                                                            y + 1,
                                                            params.smoothCF,
                                                            params.xArray.length,
                                                            params.yArray.length,
                                                            params.values,
                                                            params.badValue,
                                                            params.missingValue);
                ptValue1 = ContourSmoothing.smoothDataPoint(params.fieldName,
                                                            x,
                                                            y + 1,
                                                            params.smoothCF,
                                                            params.xArray.length,
                                                            params.yArray.length,
                                                            params.values,
                                                            params.badValue,
                                                            params.missingValue);
                ptValue2 = ContourSmoothing.smoothDataPoint(params.fieldName,
                                                            x,
                                                            y,
                                                            params.smoothCF,
                                                            params.xArray.length,
                                                            params.yArray.length,
                                                            params.values,
                                                            params.badValue,
                                                            params.missingValue);
                ptValue3 = ContourSmoothing.smoothDataPoint(params.fieldName,
                                                            x + 1,
                                                            y,
                                                            params.smoothCF,
                                                            params.xArray.length,
                                                            params.yArray.length,
                                                            params.values,
                                                            params.badValue,
                                                            params.missingValue);

                //
                // DESMOOTH IF NECESSARY
                //
                if (params.desmoothData) {
                  // When desmoothing is on, its results replace the smoothed values outright.
                  // desmoothDataPoint is given params.values, not the smoothed corners.
                  ptValue0 = ContourSmoothing.desmoothDataPoint(params.fieldName,
                                                                x + 1,
                                                                y + 1,
                                                                params.smoothCF,
                                                                params.desmoothCF,
                                                                params.xArray.length,
                                                                params.yArray.length,
                                                                params.values,
                                                                params.badValue,
                                                                params.missingValue);
                  ptValue1 = ContourSmoothing.desmoothDataPoint(params.fieldName,
                                                                x,
                                                                y + 1,
                                                                params.smoothCF,
                                                                params.desmoothCF,
                                                                params.xArray.length,
                                                                params.yArray.length,
                                                                params.values,
                                                                params.badValue,
                                                                params.missingValue);
                  ptValue2 = ContourSmoothing.desmoothDataPoint(params.fieldName,
                                                                x,
                                                                y,
                                                                params.smoothCF,
                                                                params.desmoothCF,
                                                                params.xArray.length,
                                                                params.yArray.length,
                                                                params.values,
                                                                params.badValue,
                                                                params.missingValue);
                  ptValue3 = ContourSmoothing.desmoothDataPoint(params.fieldName,
                                                                x + 1,
                                                                y,
                                                                params.smoothCF,
                                                                params.desmoothCF,
                                                                params.xArray.length,
                                                                params.yArray.length,
                                                                params.values,
                                                                params.badValue,
                                                                params.missingValue);
                }
              }
              // The centre value is the plain mean of the four corners, e.g. 5, 1, 1, 1 gives 2.
              // It is computed after smoothing, so it follows the adjusted corners.
              double ptValue4 = (ptValue0 + ptValue1 + ptValue2 + ptValue3) / 4.0;

              //
              // DO THE FILL CONTOUR
              //

              if (params.useColorScaleForGridContourIntervals) {
                // In this mode every cell uses the same levels, built once from the ColorScale
                // ranges before the loop.
                doRasConBoxFilled(params.graphics,
                                  colorScale,
                                  pt0sp.x,
                                  pt0sp.y,
                                  ptValue0,
                                  pt1sp.x,
                                  pt1sp.y,
                                  ptValue1,
                                  pt2sp.x,
                                  pt2sp.y,
                                  ptValue2,
                                  pt3sp.x,
                                  pt3sp.y,
                                  ptValue3,
                                  ptValue4,
                                  colorScaleContourLevels);
              } else {
                // Use contour levels based upon a pre-defined grid color interval
                double minValue = Math.min(Math.min(ptValue0, ptValue1), Math.min(ptValue2, ptValue3));
                double maxValue = Math.max(Math.max(ptValue0, ptValue1), Math.max(ptValue2, ptValue3));
                // The lowest level is the largest params.min + k * delta not above the cell
                // minimum. Example: min 0, delta 5 and a cell minimum of 12 step 0, 5, 10 and
                // stop, because 15 > 12. A cell minimum below params.min leaves it at params.min.
                double minGridValue = params.min;
                while (minGridValue + params.delta <= minValue) {
                  minGridValue = minGridValue + params.delta;
                }
                // Allow for two contour levels beyond the min/max values found within this grid cell
                maxValue = Math.min(params.max, maxValue + 2.0 * params.delta);
                double contourLevel;
                Double[] values = new Double[0];
                List<Double> valuesList = new ArrayList<Double>();
                // Levels run from the base up to the cell maximum plus two deltas, capped at
                // params.max. Example: base 10, cell maximum 18, delta 5 and max 100 give 10, 15,
                // 20, 25.
                for (contourLevel = minGridValue; contourLevel <= maxValue; contourLevel += params.delta) {
                  // Rounding the loop variable itself keeps floating-point error from building up
                  // across steps, e.g. 0.1 + 0.2 becomes 0.3 at one digit.
                  contourLevel = Rounding.round(contourLevel, params.maxPrecision);
                  valuesList.add(Double.valueOf(contourLevel));
                }
                // The boxed list is copied into a primitive array, because doRasConBoxFilled takes
                // double[].
                values = valuesList.toArray(values);
                double[] doubleContourLevels = new double[values.length];
                for (int i = 0; i < values.length; i++) {
                  doubleContourLevels[i] = values[i];
                }
                // Only the levels near this cell are passed, so a wide global range costs no more
                // per cell than its local band.
                doRasConBoxFilled(params.graphics,
                                  colorScale,
                                  pt0sp.x,
                                  pt0sp.y,
                                  ptValue0,
                                  pt1sp.x,
                                  pt1sp.y,
                                  ptValue1,
                                  pt2sp.x,
                                  pt2sp.y,
                                  ptValue2,
                                  pt3sp.x,
                                  pt3sp.y,
                                  ptValue3,
                                  ptValue4,
                                  doubleContourLevels);
              }
            }
          }
        }
      }
    }

  }

  /**
   * Process the grid for the contour boundaries.
   *
   * @param params      ContourParameters object
   * @param colorOrColorScale Either a Color or ColorScale.  If using a monochrome contour, this will be the single
   *                          color for every boundary.
   *                          If the user is using ColorScale intervals, then the ColorScale object will tell
   *                          the boundary color.
   */
  public static void doDrawContourLines(final ContourParameters params, final Object colorOrColorScale) {
    // Draws contour lines for every valid, on-screen cell that a level crosses, and records label
    // points in params.labels for doDrawLabels. With a ColorScale, each line takes its range
    // colour; with a single Color, levels come from params.min, max and delta.
    Point2D.Double temp2DDouble = new Point2D.Double();
    Point2D.Double pt0sp = new Point2D.Double();
    Point2D.Double pt1sp = new Point2D.Double();
    Point2D.Double pt2sp = new Point2D.Double();
    Point2D.Double pt3sp = new Point2D.Double();

    // A null colour argument is rejected before any level or transform work.
    if (colorOrColorScale == null) {
      throw new IllegalArgumentException("Required colorOrColorScale parameter is null in doDrawContourLines()");
    }

    double[] margins = null;

    Color color = null;
    ColorScale colorScale = null;
    // Exactly one of color and colorScale is set. Any other argument type is rejected with
    // IllegalArgumentException.
    if (colorOrColorScale instanceof ColorScale) {
      colorScale = (ColorScale) colorOrColorScale;
    } else if (colorOrColorScale instanceof Color) {
      color = (Color) colorOrColorScale;
    } else {
      throw new IllegalArgumentException("colorOrColorScale parameter was not a java.awt.Color or edu.lorvalix.rap.jade" +
                                           ".view.legend.ColorScale.  Found " +
                                           colorOrColorScale.getClass().getName());
    }
    // Parameters that ask for ColorScale line colours require a ColorScale argument.
    if ((colorScale == null) && params.useColorScaleForColoringLineContours) {
      throw new IllegalArgumentException("NULL ColorScale found when parameters specify useColorScaleAsIntervals!!!");
    }

    double[] doubleContourLevels = new double[0];
    // With a ColorScale, levels are the ordered range boundaries. With no ranges the array stays
    // empty, so no cell is skipped by the interval test and none draws.
    if (colorScale != null) {
      // Use colors from the related ColorScale for the line colors; with no ranges there are no levels
      if (colorScale.getRanges().length > 0)
        doubleContourLevels = orderColorScaleContourRanges(colorScale.getRanges(), params.missingValue, params.badValue);
    } else {
      // Use line colors based upon the contour interval found on the parameter form
      ArrayList<Double> doubleContourLevelsList = new ArrayList<Double>();
      // In single-colour mode this global list only feeds the interval skip test. Example: min 0,
      // max 10 and delta 2.5 give 0, 2.5, 5, 7.5, 10. The levels actually drawn are rebuilt per
      // cell further down.
      for (double contourLevel = params.min; contourLevel <= params.max; contourLevel += params.delta) {
        contourLevel = Rounding.round(contourLevel, params.maxPrecision);
        doubleContourLevelsList.add(Double.valueOf(contourLevel));
      }
      doubleContourLevels = new double[doubleContourLevelsList.size()];
      for (int i = 0; i < doubleContourLevels.length; i++) {
        doubleContourLevels[i] = doubleContourLevelsList.get(i).doubleValue();
      }
    }

    // Linearity is read once for the same corner shortcut used in doFillContours.
    boolean isLinear = params.xformToUse.isLinear();

    for (int y = 0; y < params.yArray.length - 1; y++) {

      for (int x = 0; x < params.xArray.length - 1; x++) {
        // This uses the same row-major corner indexing as doFillContours: pt0 (x+1, y+1), pt1 (x,
        // y+1), pt2 (x, y), pt3 (x+1, y).
        int pt0index = (y + 1) * params.xArray.length + (x + 1);
        int pt1index = (y + 1) * params.xArray.length + x;
        int pt2index = y * params.xArray.length + x;
        int pt3index = y * params.xArray.length + (x + 1);
        float ptValue0 = params.values[pt0index];
        float ptValue1 = params.values[pt1index];
        float ptValue2 = params.values[pt2index];
        float ptValue3 = params.values[pt3index];

        // Invalid raw corners drop the cell before any smoothing or transform work.
        if ((ptValue0 == params.badValue) || (ptValue0 == params.missingValue) ||
            (ptValue1 == params.badValue) || (ptValue1 == params.missingValue) ||
            (ptValue2 == params.badValue) || (ptValue2 == params.missingValue) ||
            (ptValue3 == params.badValue) || (ptValue3 == params.missingValue)) {

          // SKIP BOXES WITH BAD GRID VALUES
          continue;

        } else {

          //
          // SMOOTH
          //
          if (params.smoothData) {
            // Here smoothing runs before the screen transform and the on-screen test, so it
            // applies to every valid cell.
            ptValue0 = ContourSmoothing.smoothDataPoint(params.fieldName,
                                                        x + 1,
                                                        y + 1,
                                                        params.smoothCF,
                                                        params.xArray.length,
                                                        params.yArray.length,
                                                        params.values,
                                                        params.badValue,
                                                        params.missingValue);
            ptValue1 = ContourSmoothing.smoothDataPoint(params.fieldName,
                                                        x,
                                                        y + 1,
                                                        params.smoothCF,
                                                        params.xArray.length,
                                                        params.yArray.length,
                                                        params.values,
                                                        params.badValue,
                                                        params.missingValue);
            ptValue2 = ContourSmoothing.smoothDataPoint(params.fieldName,
                                                        x,
                                                        y,
                                                        params.smoothCF,
                                                        params.xArray.length,
                                                        params.yArray.length,
                                                        params.values,
                                                        params.badValue,
                                                        params.missingValue);
            ptValue3 = ContourSmoothing.smoothDataPoint(params.fieldName,
                                                        x + 1,
                                                        y,
                                                        params.smoothCF,
                                                        params.xArray.length,
                                                        params.yArray.length,
                                                        params.values,
                                                        params.badValue,
                                                        params.missingValue);

            //
            // DESMOOTH IF NECESSARY
            //
            if (params.desmoothData) {
              // The desmoothed values overwrite the smoothed ones and are read from params.values,
              // not from the smoothed corners.
              ptValue0 = ContourSmoothing.desmoothDataPoint(params.fieldName,
                                                            x + 1,
                                                            y + 1,
                                                            params.smoothCF,
                                                            params.desmoothCF,
                                                            params.xArray.length,
                                                            params.yArray.length,
                                                            params.values,
                                                            params.badValue,
                                                            params.missingValue);
              ptValue1 = ContourSmoothing.desmoothDataPoint(params.fieldName,
                                                            x,
                                                            y + 1,
                                                            params.smoothCF,
                                                            params.desmoothCF,
                                                            params.xArray.length,
                                                            params.yArray.length,
                                                            params.values,
                                                            params.badValue,
                                                            params.missingValue);
              ptValue2 = ContourSmoothing.desmoothDataPoint(params.fieldName,
                                                            x,
                                                            y,
                                                            params.smoothCF,
                                                            params.desmoothCF,
                                                            params.xArray.length,
                                                            params.yArray.length,
                                                            params.values,
                                                            params.badValue,
                                                            params.missingValue);
              ptValue3 = ContourSmoothing.desmoothDataPoint(params.fieldName,
                                                            x + 1,
                                                            y,
                                                            params.smoothCF,
                                                            params.desmoothCF,
                                                            params.xArray.length,
                                                            params.yArray.length,
                                                            params.values,
                                                            params.badValue,
                                                            params.missingValue);
            }
          }
          // The centre mean decides the inversion of the case index in doRasConBoxEmpty.
          double ptValue4 = (ptValue0 + ptValue1 + ptValue2 + ptValue3) / 4.0;

          //
          // DO THE CONTOUR LINES FOR THE CELL
          //

          // Skip the cell if all four corners lie within the same contour interval
          int firstPointMaxLevel;
          // Finds the first level at or above pt0, which is the upper bound of pt0's interval; if
          // every level is below pt0, the index equals the level count.
          for (firstPointMaxLevel = 0; firstPointMaxLevel < doubleContourLevels.length; firstPointMaxLevel++) {
            if (ptValue0 > doubleContourLevels[firstPointMaxLevel]) {
              continue;
            } else {
              break;
            }
          }
          // Missing neighbours widen the interval to plus or minus Double.MAX_VALUE, so values
          // below the first level or above the last still form an interval.
          double minLevelValue = -Double.MAX_VALUE;
          double maxLevelValue = Double.MAX_VALUE;
          if (firstPointMaxLevel - 1 >= 0) {
            minLevelValue = doubleContourLevels[firstPointMaxLevel - 1];
          }
          if (firstPointMaxLevel < doubleContourLevels.length) {
            maxLevelValue = doubleContourLevels[firstPointMaxLevel];
          }
          // The cell is skipped when the other three corners lie strictly inside pt0's interval.
          // Example: levels 0, 10, 20 and pt0=12 give the interval (10, 20); corners 11, 15 and 19
          // skip the cell, but a corner of 20 does not. The centre value is not tested.
          if ((ptValue1 > minLevelValue) && (ptValue1 < maxLevelValue) &&
              (ptValue2 > minLevelValue) && (ptValue2 < maxLevelValue) &&
              (ptValue3 > minLevelValue) && (ptValue3 < maxLevelValue)) {
            continue;
          }

          //
          // FOR ALL OTHER CASES, DETERMINE SCREEN POINTS FOR THIS DATA GRID CELL
          //
          temp2DDouble.setLocation(params.xArray[x + 1], params.yArray[y + 1]);
          // Screen points are computed only for cells that passed the interval test, which saves
          // transform calls.
          pt0sp = params.xformToUse.xform(temp2DDouble, pt0sp);
          temp2DDouble.setLocation(params.xArray[x], params.yArray[y]);
          pt2sp = params.xformToUse.xform(temp2DDouble, pt2sp);

          // A linear transform gives an axis-aligned rectangle, so pt1 and pt3 are built from pt0
          // and pt2.
          if (isLinear) {
            // Save calc time for linear projections
            pt1sp.x = pt2sp.x;
            pt1sp.y = pt0sp.y;
            pt3sp.x = pt0sp.x;
            pt3sp.y = pt2sp.y;
          } else {
            temp2DDouble.setLocation(params.xArray[x], params.yArray[y + 1]);
            pt1sp = params.xformToUse.xform(temp2DDouble, pt1sp);
            temp2DDouble.setLocation(params.xArray[x + 1], params.yArray[y]);
            pt3sp = params.xformToUse.xform(temp2DDouble, pt3sp);
          }

          // Margins are computed once, from the first cell to reach here, with the same formula as
          // doFillContours.
          if (margins == null) {
            // Compute the margins using the first set of corners (assuming that the cells are all the same size)
            double dx = pt1sp.x - pt0sp.x;
            double dy = pt1sp.y - pt2sp.y;
            margins = new double[]{-dy, -dx, -dy, -dx};
          }

          // IF ANY CORNER OF THIS CELL IS ON-SCREEN, THEN CONTOUR THE CELL
          if (!(params.vsc.isOnScreen(pt0sp, margins) || params.vsc.isOnScreen(pt1sp, margins) ||
            params.vsc.isOnScreen(pt2sp, margins) || params.vsc.isOnScreen(pt3sp, margins))) {
            // Cells with no corner on screen, within the margins, are skipped.
            continue;
          }

          // In ColorScale mode the shared, ordered level array is passed, and doRasConBoxEmpty
          // colours each segment from its range.
          if (colorScale != null) {
            //
            // DO THE EMPTY CONTOUR (LINES DRAWN AT CONTOUR INTERVALS, BUT STILL NOT FILLED IN)
            // Color of lines will be obtained from the related ColorScale bin
            //
            doRasConBoxEmpty(params.graphics,
                             colorScale,
                             params.labels,
                             pt0sp.x,
                             pt0sp.y,
                             ptValue0,
                             pt1sp.x,
                             pt1sp.y,
                             ptValue1,
                             pt2sp.x,
                             pt2sp.y,
                             ptValue2,
                             pt3sp.x,
                             pt3sp.y,
                             ptValue3,
                             ptValue4,
                             doubleContourLevels,
                             params.maxPrecision,
                             params.contourLineThickness);
          } else {
            // Use contour levels based upon a pre-defined grid color interval
            double minValue = Math.min(Math.min(ptValue0, ptValue1), Math.min(ptValue2, ptValue3));
            double maxValue = Math.max(Math.max(ptValue0, ptValue1), Math.max(ptValue2, ptValue3));
            // The per-cell base level steps up from params.min by delta to the largest value not
            // above the cell minimum. Example: min 0, delta 5 and a minimum of 12 give 10.
            double minGridValue = params.min;
            while (minGridValue + params.delta <= minValue) {
              minGridValue = minGridValue + params.delta;
            }
            // Allow for two contour levels beyond the min/max values found within this grid cell
            maxValue = Math.min(params.max, maxValue + 2.0 * params.delta);
            Double[] values = new Double[0];
            List<Double> valuesList = new ArrayList<Double>();
            // Levels run to the cell maximum plus two deltas, capped at params.max. Each one is
            // rounded to maxPrecision, and the rounded value carries into the next step.
            for (double contourLevel = minGridValue; contourLevel <= maxValue; contourLevel += params.delta) {
              contourLevel = Rounding.round(contourLevel, params.maxPrecision);
              valuesList.add(Double.valueOf(contourLevel));
            }
            values = valuesList.toArray(values);
            double[] theseContourLevels = new double[values.length];
            for (int i = 0; i < values.length; i++) {
              theseContourLevels[i] = values[i];
            }
            // The single colour is passed, so every segment in this cell is drawn in it.
            doRasConBoxEmpty(params.graphics,
                             color,
                             params.labels,
                             pt0sp.x,
                             pt0sp.y,
                             ptValue0,
                             pt1sp.x,
                             pt1sp.y,
                             ptValue1,
                             pt2sp.x,
                             pt2sp.y,
                             ptValue2,
                             pt3sp.x,
                             pt3sp.y,
                             ptValue3,
                             ptValue4,
                             theseContourLevels,
                             params.maxPrecision,
                             params.contourLineThickness);
          }
        }
      }
    }
  }

  /**
   * Once the contour lines are drawn, the list of labels collected while contouring is drawn.
   */
  public static void doDrawLabels(final Graphics g,
                                  final Font font,
                                  final List labels,
                                  final int precision,
                                  final int screenHeight,
                                  final int screenWidth,
                                  final ViewSpaceCoordinator vsc,
                                  final Color fontColor,
                                  final ColorScale colorScale,
                                  final int density) {
    // Draws the collected [Point2D.Double, Double] label pairs in list order. A label is skipped
    // when it is off screen or when its density cell is already taken, so earlier labels win. A
    // fixed font colour or a ColorScale is required.
    if ((fontColor == null) && (colorScale == null)) {
      throw new IllegalStateException("Either a font color or a ColorScale must be provided");
    }
    // The density grid covers the screen size, with density passed for both cell dimensions.
    GriddedDensityControlStrategy labelDensity =
                                  new GriddedDensityControlStrategy(screenWidth, screenHeight, density, density);

    // The font is set before the metrics are read, so the measured widths match the drawn text.
    g.setFont(font);
    int outlineThickness = DEFAULT_OUTLINE_THICKNESS;

    // With a fixed font colour, labels are drawn with no outline, in a colour set once here.
    if (fontColor != null) {
      outlineThickness = 0;
      g.setColor(fontColor);
    }

    // The metrics are only used to measure labelStr for marking the label's right-hand density
    // cell.
    FontMetrics metrics = g.getFontMetrics();

    for (Iterator i = labels.iterator(); i.hasNext(); ) {
      // Entries must be Object[] pairs of Point2D.Double and Double, as doRasConBoxEmpty records
      // them.
      Object[] label = (Object[]) i.next();
      Point2D.Double xyScreen = (Point2D.Double) label[0];
      double value = ((Double) label[1]).doubleValue();

      // In ColorScale mode the colour is looked up for every label, before the on-screen test, so
      // an unmatched value throws even for a label that would be skipped.
      if (fontColor == null) {
        // Get the label from the font for the correct ColorScale bin number
        Color color = null;
        // This restores the default outline for each ColorScale-coloured label.
        outlineThickness = DEFAULT_OUTLINE_THICKNESS;
        for (int n = 0; n < colorScale.getRanges().length; n++) {
          double colorScaleBinStart = colorScale.getRanges()[n].getStart();
          // Range starts are rounded to the label precision, so they compare equal to levels that
          // were rounded the same way when recorded.
          colorScaleBinStart = Rounding.round(colorScaleBinStart, precision);
          if (colorScaleBinStart == value) {
            color = colorScale.getColors()[n];
            break;
          }
        }
        // Every label value must be the rounded start of some range; any other value throws
        // IllegalStateException.
        if (color == null) {
          throw new IllegalStateException("ColorScale to be used for label color, but label value (" + value +
                                            ") not found as the start of any of the ranges!");
        }
        // Set the color on the graphics object
        g.setColor(color);
      }

      // Labels off screen, or whose starting density cell already holds a label, are not drawn.
      if (!vsc.isOnScreen(xyScreen) || (labelDensity.isFilled((int) xyScreen.x, (int) xyScreen.y))) {
        continue;
      }
      // The value is truncated, not rounded, to precision digits and used only for measuring.
      // Example: 12.345 at precision 1 gives (int) 123.45 = 123, then 12.3. drawLabel formats its
      // own string separately.
      String labelStr = ((int) (value * Math.pow(10.0, precision))) / (Math.pow(10.0, precision)) + "";
      int width = metrics.stringWidth(labelStr);
      // drawLabel centres the text on the point, so the label is drawn from half its width left of
      // the point.
      drawLabel(g, xyScreen.x, xyScreen.y, value, precision, outlineThickness);
      // Marking the starting cell blocks later labels whose point falls in it.
      labelDensity.fillGridCell((int) xyScreen.x, (int) xyScreen.y);
      // The cell at the point plus the text width is also marked when it exists, so a long label
      // blocks the neighbouring cell too.
      if (labelDensity.gridCellExists((int) xyScreen.x + width, (int) xyScreen.y)) {
        labelDensity.fillGridCell((int) xyScreen.x + width, (int) xyScreen.y);
      }
    }
  }

  /**
   * Returns ascending contour levels taken from ColorScale range boundaries, one more than the
   * number of ranges. Ranges may run up or down; a boundary equal to the bad or missing value is
   * not copied. ranges must be non-empty, which both callers ensure.
   */
  private static double[] orderColorScaleContourRanges(final DoubleRange[] ranges,
                                                       final double missingValue,
                                                       final double badValue) {

    // n ranges have n+1 boundaries, e.g. 3 ranges give 4 levels.
    double[] colorScaleContourLevels = new double[ranges.length + 1];
    // The direction is read from the first start against the last end. Example: [0-10], [10-20],
    // [20-30] is ascending, because 0 < 30.
    if (ranges[0].getStart() < ranges[ranges.length - 1].getEnd()) {
      // Contour lines are in ascending order straight from the top of the colorscale ranges and the bottom
      colorScaleContourLevels[0] = ranges[0].getStart();
      // Ascending ranges give the first start followed by each range's end. The example above
      // yields 0, 10, 20, 30.
      for (int i = 0; i < ranges.length; i++) {
        double value = ranges[i].getEnd();
        // An end equal to the bad or missing value is not copied, and its slot is left at the
        // array default.
        if ((value == badValue) || (value == missingValue)) {
          continue;
        } else {
          colorScaleContourLevels[i + 1] = value;
        }

      }
    } else {
      // Contour lines are in ascending order, but are in reverse order on the colorscale
      int numLevels = 0;
      // Descending ranges are read from last to first, taking each start and packing them densely.
      // Example: [20-30], [10-20], [0-10] gives 0, 10, 20.
      for (int i = ranges.length - 1, j = 0; j < ranges.length; j++, i--) {
        double value = ranges[i].getStart();
        if ((value == badValue) || (value == missingValue)) {
          continue;
        } else {
          colorScaleContourLevels[numLevels++] = value;
        }
      }
      // The first range's end closes the ascending list, giving 0, 10, 20, 30 for the example
      // above.
      colorScaleContourLevels[numLevels++] = ranges[0].getEnd();
    }
    return colorScaleContourLevels;
  }


}
