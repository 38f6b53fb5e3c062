package edu.lorvalix.rap.rapplot;

import edu.lorvalix.rap.util.log.RapLogLevel;

import java.util.logging.Logger;

/**
 * Create and label 2D contours.
 **/

public class Contour2D
{
   private static final Logger _log = Logger.getLogger(Contour2D.class.getName());

   /**
    * Convenience method to wrap up both building a contour interval and doing the contouring.
    * @param g        The data.
    * @param numRows  Number of rows in g.
    * @param numCols  Number of columns in g.
    * @param interval Hybrid contour interval to use.
    * @param minValue Minimum value below which no contours will be plotted.
    * @param maxValue Maximum value above which no contours will be plotted.
    * @param base     Base value at which to dash negative contours.
    * @param vertsX   x values for each vertex in each contour.
    * @param vertsY   y values for each vertex in each contour.
    * @param maxVertsByLevel  Number of vertices allocated at vertsX/vertsY.
    * @param numVertsByLevel  Number of vertices used in vertsX/vertsY.
    **/
   public static void contour(
      float[] g,
      int numRows,
      int numCols,
      float interval,
      float minValue,
      float maxValue,
      float base,
      float[][] vertsX,
      float[][] vertsY,
      int[] maxVertsByLevel,
      int[] numVertsByLevel)
   {
      // One-element array so intervalToLevels can hand back the dash flag.
      boolean[] dash = { false };
      float[] levels = intervalToLevels(interval, minValue, maxValue, base, dash);
      // A null level array makes the other overload return false before it writes any output.
      contour(g, numRows, numCols, levels, minValue, maxValue, base, dash[0], vertsX, vertsY, 
              maxVertsByLevel, numVertsByLevel);
   }

   /**
    * Create contour levels based on a hybrid contour interval.  The idea is to allow constant intervals
    * to be described insofar as possible.  E.g., 2,3,4,5,6.  Negative means to dash the contours, the
    * absolute value is the interval.
    * @param interval Contour interval from GUI/user.
    * @param low      Minimum value of the plot.
    * @param high     Maximum value of the plot.
    * @param ba       Base or center of contour intervals.
    * @param dash     (true) if negative contours should be dashed.
    */
   public static float[] intervalToLevels(float interval, float low, float high, float ba, boolean[] dash)
   {
      float[] levs = null;

      // A zero interval gives null and leaves dash untouched.
      if (interval == 0.) return levs;

      // Get normal and dash contour intervals.
      dash[0] = false;
      if (interval < 0.f)
      {
         dash[0] = true;
         interval *= -1.;
      }

      // Get contour min that is less than or equal to low.
      float tmp1 = (low - ba) / interval;
      // Rounds half away from zero, then steps one interval lower so the loop below climbs to the
      // first level at or above low. E.g. interval 2, base 0, low 3: 1.5 rounds to 2, minus 1
      // gives 1, so clow goes 2 then 4.
      int intervalCnt = (int) (tmp1 + ((tmp1 >= 0.f) ? 0.5d : -0.5d)) - 1;
      float clow = ba + interval * intervalCnt;
      while (clow < low)
      {
         clow += interval;
      }

      // Get contour max that is greater than or equal to high.
      tmp1 = (high - ba) / interval;
      // Mirror of the step above: starts one interval high and walks down to the last level at or
      // below high. E.g. high 9: 4.5 rounds to 5, plus 1 gives 12, which walks down to 8.
      intervalCnt = (int) (tmp1 + ((tmp1 >= 0.f) ? 0.5d : -0.5d)) + 1;
      float chi = ba + interval * intervalCnt;
      while (chi > high)
      {
         chi -= interval;
      }

      // Must have been an anomalous interval.
      tmp1 = (chi - clow) / interval;
      // With levels 4 and 8 at interval 2 this gives 3 levels (4, 6, 8). If no grid level lies in
      // [low, high], chi < clow and the count is 0, so null is returned.
      int numLevels = (int) (tmp1 + ((tmp1 >= 0.f) ? 0.5d : -0.5d)) + 1;
      if (numLevels < 1 || numLevels > 1000) return levs;

      // Create level array.
      try
      {
         levs = new float[numLevels];
      }
      catch (OutOfMemoryError er)
      {
         return levs;
      }
      levs[0] = clow;
      for (int i = 1; i < numLevels; i++)
      {
         levs[i] = levs[i - 1] + interval;
      }

      return levs;
   }

  /**
   * Make contour lines from the values in the two-dimensional grid 'g'.
   * The grid is 'numRows' by 'numCols' and is stored column by column,
   * so the value at (row, col) is g[col * numRows + row].
   * A list of contour levels is given in the array 'levels'.
   * The x- and y-coordinates of the output segment end points for each
   * level are returned in vertsX and vertsY.
   * @param g        The data.
   * @param numRows  Number of rows in g.
   * @param numCols  Number of columns in g.
   * @param levels   Array of levels to draw.
   * @param minValue Minimum value below which no contours will be plotted.
   * @param maxValue Maximum value above which no contours will be plotted.
   * @param base     Base value at which to dash negative contours.
   * @param dash     (true) if negative contours should be dashed.
   * @param vertsX   x values for each vertex in each contour.
   * @param vertsY   y values for each vertex in each contour.
   * @param maxVertsByLevel  Number of vertices allocated at vertsX/vertsY.
   * @param numVertsByLevel  Number of vertices used in vertsX/vertsY.
   * @return true or false for success or failure
   **/
  public static boolean contour(
     float[] g,
     int numRows,
     int numCols,
     float[] levels,
     float minValue,
     float maxValue,
     float base,
     boolean dash,
     float[][] vertsX,
     float[][] vertsY,
     int[] maxVertsByLevel,
     int[] numVertsByLevel)
  {
    // Null levels return before any output is reset.
    if (levels == null) return false;

    int[] maxSizeByLevel = new int[levels.length];  // The numbers of points currently allocated for each level.
    int[] nump = new int[levels.length]; // The number of points each level is broken into (for pen lifts).
    int[] numv = new int[levels.length]; // The number of vertices lines in each level that haven't been through pen lift detection.
    int[] ip = new int[levels.length];   // The index to ipnt for each vertex in each level to mark where each line starts.
    // One start index per cell per level, plus room for a closing index.
    int[][] ipnt = new int[levels.length][numRows * numCols + 4]; // Index to relate non-clipped to clipped vertices in vx/vy.

    for (int q = 0; q < levels.length; q++)
    {
      numVertsByLevel[q] = 0;
      // Every level starts from twice the first entry of maxVertsByLevel, not from its own entry.
      maxSizeByLevel[q] = 2 * maxVertsByLevel[0];
      nump[q] = 0;
      numv[q] = 0;
      ip[q] = 0;
    }

    float[][] vx = new float[levels.length][maxSizeByLevel[0]];  // x vertices in each level w/o pen lifts in between each line.
    float[][] vy = new float[levels.length][maxSizeByLevel[0]];  // y vertices in each level w/o pen lifts in between each line.

    float[] myIntvls = null;

    if (levels != null)
    {
      // The cloned copy is sorted, and every output index follows the sorted order. Outputs line
      // up with the caller's levels only when those levels are already ascending, as
      // intervalToLevels produces.
      myIntvls = levels.clone();
      try
      {
         Contour2D.sort(myIntvls);
      }
      catch (Exception e)
      {
         _log.log(RapLogLevel.DVLPR_WARNING, "Contour2D.contour: Error while sorting:\n" +  e);
         return false;
      }
    }

    // Plot rectangular array.
    // Assume array limits from 0,ndx-1/ny-1.
    // Relate xx and yy with these limits.
    int numRowsDecremented = numRows - 1;
    int numColsDecremented = numCols - 1;
    // Both ratios are 1, so x is the row index and y the column index. With one row or column the
    // cell loops never run.
    float xdd = (numRowsDecremented - 0.f) / (numRows - 1.f);
    float ydd = (numColsDecremented - 0.f) / (numCols - 1.f);
    // Edge length used for interpolation, kept just under one cell.
    float xd = xdd - 1.E-4f;
    float yd = ydd - 1.E-4f;

    int cellNumber = 0;
    for (int rowIndex = 0; rowIndex < numRowsDecremented; rowIndex++)
    {
      float xx = rowIndex * xdd + 0.f;
      for (int colIndex = 0; colIndex < numColsDecremented; colIndex++)
      {
        float yy = colIndex * ydd + 0.f;
        // Column-major layout: SW is (row+1, col), NE is (row, col+1), SE is (row+1, col+1).
        cellNumber = colIndex * numRows + rowIndex;
        float gNW = g[cellNumber];
        // x != x holds only for NaN, so a cell with any NaN corner gets no vertices and no start
        // index.
        if (gNW != gNW) continue;
        float gSW = g[cellNumber + 1];
        if (gSW != gSW) continue;
        float gNE = g[(colIndex + 1) * numRows + rowIndex];
        if (gNE != gNE) continue;
        float gSE = g[(colIndex + 1) * numRows + rowIndex + 1];
        if (gSE != gSE) continue;
        // Only the saddle case 6 uses the average.
        float gAvg = (gNW + gSW + gNE + gSE) / 4.f;
        float tmp1 = (gNW < gSW ? gNW : gSW);
        float tmp2 = (gNE < gSE ? gNE : gSE);
        float gMin = (tmp1 < tmp2 ? tmp1 : tmp2);
        tmp1 = (gNW > gSW ? gNW : gSW);
        tmp2 = (gNE > gSE ? gNE : gSE);
        float gMax = (tmp1 > tmp2 ? tmp1 : tmp2);

        // Get level bounds.
        int minContourLevel = 0;
        int maxContourLevel = myIntvls.length - 1;
        int contourLevelCount = 0;
        // All levels lie outside the cell's range. Level 0 still gets a start index, and the range
        // checks in the loop below then write nothing.
        if (myIntvls[minContourLevel] > gMax || myIntvls[maxContourLevel] < gMin)
        {
          contourLevelCount = 1;
        }
        else
        {
          // The else branch guarantees myIntvls[0] <= gMax, so at i == 0 the i - 1 reads are
          // short-circuited away.
          for (int i = 0; i < myIntvls.length; i++)
          {
            if (i == 0 && myIntvls[i] >= gMin)
            {
              minContourLevel = i;
            }
            else if (myIntvls[i] >= gMin && myIntvls[i - 1] < gMin)
            {
              minContourLevel = i;
            }
            else if (myIntvls[i] > gMax && myIntvls[i - 1] <= gMax)
            {
              maxContourLevel = i - 1;
            }
          }
          contourLevelCount = maxContourLevel - minContourLevel + 1;
        }
        float gCurrent = myIntvls[minContourLevel];

        // Loop from lower to upper contour bounds.
        for (int il = 0; il < contourLevelCount; il++)
        {
          int lev = minContourLevel + il;
          gCurrent = myIntvls[lev];
          // Records where this cell's run starts, before the range checks, so a cell may get a run
          // of length 0.
          ipnt[lev][nump[lev]++] = numv[lev];
          // One cell adds at most 4 vertices, so 8 spare slots are enough before doubling.
          if (numv[lev] + 8 >= maxSizeByLevel[lev])
          {
            maxSizeByLevel[lev] = 2 * (numv[lev] + 8);
            float[] tx = vx[lev];
            float[] ty = vy[lev];
            vx[lev] = new float[maxSizeByLevel[lev]];
            vy[lev] = new float[maxSizeByLevel[lev]];
            System.arraycopy(tx, 0, vx[lev], 0, numv[lev]);
            System.arraycopy(ty, 0, vy[lev], 0, numv[lev]);
          }
          // The levels are ascending, so a level below range moves on to the next one, and a level
          // above range ends the loop for this cell.
          if (gCurrent < gMin) continue;
          if (gCurrent > gMax) break;
          if (gCurrent < minValue) continue;
          if (gCurrent > maxValue) break;

          // Determine the case.
          // Each 'i' corresponds to a vertex of the grid.
          // The value of 'ii' determines which edges the
          // contour level pass through.  The algorithm
          // cycles in a clock-wise order from '00' (left-top).
          //                   1
          //       * ------------------------ * (i+1,j)
          //       |                          |
          //     2 |                          | 3
          //       |                          |
          // (i,j) * ------------------------ *
          //                   4
          //
          int ii = 0;
          // Bit set per corner lying below the level: NW 1, SW 2, NE 4, SE 8.
          if (gCurrent > gNW) ii = 1;
          if (gCurrent > gSW) ii += 2;
          if (gCurrent > gNE) ii += 4;
          if (gCurrent > gSE) ii += 8;
          // Complementing the corner set crosses the same edges, so cases 8..14 fold onto 7..1. A
          // value of 15 (level above all corners) becomes 0: no crossing.
          if (ii > 7) ii = 15 - ii;  // Cyc ii to 0 < ii < 8.
          if (ii > 0)
          {
            // Example of case 1.
            //    e/p = e * (p - g[i][j])/(g[i][j+1] - g[i][j]);
            //  In this example, the contour passes between two points of the grid.
            // The fractional part of the distance is 'p'. Draw e/p and continue
            // the same way around the grid leaving gap between 'r--e/p' where
            // the level was in the box.
            switch (ii)
            {
            // Interpolation example: gNW 0, gSW 10, level 3 puts x at xx + 0.3 * xd. Corner
            // differences under 1e-7 place the point at the corner instead of dividing.
            case 1:
              // 1 PT IV
              float gba = gSW - gNW;
              float gca = gNE - gNW;
              if (Math.abs(gba) < 1.E-7) vx[lev][numv[lev]] = xx;
              else vx[lev][numv[lev]] = xx + xd * (gCurrent - gNW) / gba;
              vy[lev][numv[lev]] = yy;
              numv[lev]++;
              if (Math.abs(gca) < 1.E-7) vy[lev][numv[lev]] = yy;
              else vy[lev][numv[lev]] = yy + yd * (gCurrent - gNW) / gca;
              vx[lev][numv[lev]] = xx;
              numv[lev]++;
              break;
            case 2:
              // 2
              gba = gSW - gNW;
              float gdb = gSE - gSW;
              if (Math.abs(gba) < 1.E-7) vx[lev][numv[lev]] = xx;
              else vx[lev][numv[lev]] = xx + xd * (gCurrent - gNW) / gba;
              vy[lev][numv[lev]] = yy;
              numv[lev]++;
              if (Math.abs(gdb) < 1.E-7) vy[lev][numv[lev]] = yy;
              else vy[lev][numv[lev]] = yy + yd * (gCurrent - gSW) / gdb;
              vx[lev][numv[lev]] = xx + xd;
              numv[lev]++;
              break;
            case 3:
              // 1 PT | | 2
              gca = gNE - gNW;
              gdb = gSE - gSW;
              if (Math.abs(gca) < 1.E-7) vy[lev][numv[lev]] = yy;
              else vy[lev][numv[lev]] = yy + yd * (gCurrent - gNW) / gca;
              vx[lev][numv[lev]] = xx;
              numv[lev]++;
              if (Math.abs(gdb) < 1.E-7) vy[lev][numv[lev]] = yy;
              else vy[lev][numv[lev]] = yy + yd * (gCurrent - gSW) / gdb;
              vx[lev][numv[lev]] = xx + xd;
              numv[lev]++;
              break;
            case 4:
              // 4
              gca = gNE - gNW;
              float gdc = gSE - gNE;
              if (Math.abs(gca) < 1.E-7) vy[lev][numv[lev]] = yy;
              else vy[lev][numv[lev]] = yy + yd * (gCurrent - gNW) / gca;
              vx[lev][numv[lev]] = xx;
              numv[lev]++;
              if (Math.abs(gdc) < 1.E-7) vx[lev][numv[lev]] = xx;
              else vx[lev][numv[lev]] = xx + xd * (gCurrent - gNE) / gdc;
              vy[lev][numv[lev]] = yy + yd;
              numv[lev]++;
              break;
            case 5:
              // 1 PT .... 4
              gba = gSW - gNW;
              gdc = gSE - gNE;
              if (Math.abs(gba) < 1.E-7) vx[lev][numv[lev]] = xx;
              else vx[lev][numv[lev]] = xx + xd * (gCurrent - gNW) / gba;
              vy[lev][numv[lev]] = yy;
              numv[lev]++;
              if (Math.abs(gdc) < 1.E-7) vx[lev][numv[lev]] = xx;
              else vx[lev][numv[lev]] = xx + xd * (gCurrent - gNE) / gdc;
              vy[lev][numv[lev]] = yy + yd;
              numv[lev]++;
              break;
            case 6:
              // 1 PT .... 4  2
              gba = gSW - gNW;
              gdc = gSE - gNE;
              gca = gNE - gNW;
              gdb = gSE - gSW;
              if (Math.abs(gba) < 1.E-7) vx[lev][numv[lev]] = xx;
              else vx[lev][numv[lev]] = xx + xd * (gCurrent - gNW) / gba;
              vy[lev][numv[lev]] = yy;
              numv[lev]++;

              // Saddle case: all four edges are crossed, and the average decides which edge pairs
              // join. Vertices are read in pairs, so the order here fixes the segments.
              if ((gCurrent > gAvg) ^ (gNW < gSW))
              {
                if (Math.abs(gca) < 1.E-7) vy[lev][numv[lev]] = yy;
                else vy[lev][numv[lev]] = yy + yd * (gCurrent - gNW) / gca;
                vx[lev][numv[lev]] = xx;
                numv[lev]++;
                if (Math.abs(gdb) < 1.E-7) vy[lev][numv[lev]] = yy;
                else vy[lev][numv[lev]] = yy + yd * (gCurrent - gSW) / gdb;
                vx[lev][numv[lev]] = xx + xd;
                numv[lev]++;
              }
              else
              {
                if (Math.abs(gdb) < 1.E-7) vy[lev][numv[lev]] = yy;
                else vy[lev][numv[lev]] = yy + yd * (gCurrent - gSW) / gdb;
                vx[lev][numv[lev]] = xx + xd;
                numv[lev]++;
                if (Math.abs(gca) < 1.E-7) vy[lev][numv[lev]] = yy;
                else vy[lev][numv[lev]] = yy + yd * (gCurrent - gNW) / gca;
                vx[lev][numv[lev]] = xx;
                numv[lev]++;
              }
              if (Math.abs(gdc) < 1.E-7) vx[lev][numv[lev]] = xx;
              else vx[lev][numv[lev]] = xx + xd * (gCurrent - gNE) / gdc;
              vy[lev][numv[lev]] = yy + yd;
              numv[lev]++;
              break;
            case 7:
              // 3  1 PT ....
              gdb = gSE - gSW;
              gdc = gSE - gNE;
              if (Math.abs(gdb) < 1.E-7) vy[lev][numv[lev]] = yy;
              else vy[lev][numv[lev]] = yy + yd * (gCurrent - gSW) / gdb;
              vx[lev][numv[lev]] = xx + xd;
              numv[lev]++;
              if (Math.abs(gdc) < 1.E-7) vx[lev][numv[lev]] = xx;
              else vx[lev][numv[lev]] = xx + xd * (gCurrent - gNE) / gdc;
              vy[lev][numv[lev]] = yy + yd;
              numv[lev]++;
              break;
            default:
              break;
            }
            // Only levels strictly below base are dashed. In case 6 both segments are
            // shortened. E.g. endpoints 0 and 4 become 1 and 3.
            if (gCurrent < base && dash)
            {
              // Dash the contour by shrinking each segment of this cell
              // to its middle half.
              for (int s = (ii == 6) ? 4 : 2; s >= 2; s -= 2)
              {
                float vxa = vx[lev][numv[lev] - s];  // Start of old segment.
                float vya = vy[lev][numv[lev] - s]; 
                float vxb = vx[lev][numv[lev] - s + 1];  // End of old segment.
                float vyb = vy[lev][numv[lev] - s + 1];
                vx[lev][numv[lev] - s] = (3.f * vxa + vxb) * 0.25f;  // Quarter point of old segment replaces the start.
                vy[lev][numv[lev] - s] = (3.f * vya + vyb) * 0.25f;
                vx[lev][numv[lev] - s + 1] = (vxa + 3.f * vxb) * 0.25f;  // Three-quarter point replaces the end.
                vy[lev][numv[lev] - s + 1] = (vya + 3.f * vyb) * 0.25f;
              }
            }
          }
        }
      }
    }
    // Closes each level's final run with its vertex count.
    for (int q = 0; q < levels.length; q++)
      ipnt[q][nump[q]] = numv[q];

    // Generate points describing all lines with pen lifts in between each line at a level.
    // Generate one level at a time.
    for (int rowIndex = 0; rowIndex < numRowsDecremented; rowIndex++)
    {
      for (int colIndex = 0; colIndex < numColsDecremented; colIndex++)
      {
        for (int il = 0; il < levels.length && ip[il] < ipnt[il].length - 1; il++)
        {
          int start = ipnt[il][ip[il]];
          int len = ipnt[il][ip[il] + 1] - start;
          if (len > 0)
          {
            // For now just realloc as needed.
            if (numVertsByLevel[il] + len >= maxVertsByLevel[il])
            {
              // Grows to twice the needed size. The caller's vertsX/vertsY entries are replaced,
              // so callers must read the arrays back from vertsX/vertsY after the call.
              maxVertsByLevel[il] = 2 * (numVertsByLevel[il] + len);
              float[] tx = vertsX[il];
              float[] ty = vertsY[il];
              vertsX[il] = new float[maxVertsByLevel[il]];
              vertsY[il] = new float[maxVertsByLevel[il]];
              System.arraycopy(tx, 0, vertsX[il], 0, numVertsByLevel[il]);
              System.arraycopy(ty, 0, vertsY[il], 0, numVertsByLevel[il]);
            }
            for (int vtx = 0; vtx < len; vtx++)
            {
              vertsX[il][numVertsByLevel[il] + vtx] = vx[il][start + vtx];
              vertsY[il][numVertsByLevel[il] + vtx] = vy[il][start + vtx];
            }
            numVertsByLevel[il] += len;
          }
          ip[il]++;
        }
      }
    }

    return true;
  }

   /**
    * Add labels to contours.
    * @param contoursX x values for each vertex in each contour.
    * @param contoursY y values for each vertex in each contour.
    * @param numv    Number of vertices in each level of numVertsByLevel or contoursX/contoursY.
    *                (len must be equal to length of levels).
    * @param levels  Array of levels to draw.
    * @param cropLLx Minimum x location for labels.
    * @param cropLLy Minimum y location for labels.
    * @param cropURx Maximum x location for labels.
    * @param cropURy Maximum y location for labels.
    * @param labelPoints x & y points where label at each level will be located.
    * @param labels  String to label each level.
    * @param maxL    Maximum number of labels allocated in labelPoints and labels.
    * @param numL    Number of labels found.
    **/
   public static void labelContours(
      float[][] contoursX,
      float[][] contoursY,
      int[] numv,
      float[] levels,
      float cropLLx,
      float cropLLy,
      float cropURx,
      float cropURy,
      float[][] labelPoints,
      String[] labels,
      int[] maxL,
      int[] numL)
   {
      // labelPoints must have exactly two rows: x, then y.
      if (labelPoints == null || labelPoints.length != 2 || labels == null)
      {
         System.out.println("Can't label contours because out arrays wrong size.");
         return;
      }

      // Compute crop points for labels so labels don't fall on the edge of the plot.
      float shrinkPct = 0.10f;  // Percent(/2) to shrink x and y limits.
      // Shrinks each axis by 5% at each end. E.g. a width of 100 becomes 5..95.
      float shrinkX = (cropURx - cropLLx) / 2.f * shrinkPct;
      float shrinkY = (cropURy - cropLLy) / 2.f * shrinkPct;;
      cropLLx += shrinkX;
      cropURx -= shrinkX;
      cropLLy += shrinkY;
      cropURy -= shrinkY;

      // Test every N points across the plot - if there's a contour at the point, label it.
      int numRows = 6;   // Number of rows.
      int numCols = 8;   // Number of columns.
      float rowPositions[] = new float[numRows];  // Row y locations.
      float colPositions[] = new float[numCols];  // Column x locations.
      byte usedPositions[][] = new byte[numRows][numCols];  // Mark grid positions where label has been plotted.

      float labelDx = (cropURx - cropLLx) / numCols;
      for (int i = 0; i < numCols; i++)
         colPositions[i] = cropLLx + labelDx * i;
      float labelDy = (cropURy - cropLLy) / numRows;
      for (int i = 0; i < numRows; i++)
         rowPositions[i] = cropLLy + labelDy * i;

      // These will be set if levels[] element is labeled.
      boolean[] hasLabel = new boolean[levels.length];
      for (int i = 0; i < levels.length; i++) hasLabel[i] = false;

      // Check contour points at every level.
      for (int lev = 0; lev < levels.length; lev++)
      {
         // Skip levels without vertices.
         if (numv[lev] == 0) continue;

         // Check for intersection with every row line (check every column for intersection with each row).
         for (int row = 0; row < numRows; row++)
         {
            // Vertices are read as segment endpoint pairs. The modulo wraps only when the count is
            // odd.
            for (int vtx = 0; vtx < numv[lev]; vtx += 2)
            {
               // The row index was stored as x, so axes are swapped to put columns on the
               // horizontal axis.
               float x1 = contoursY[lev][vtx];
               float y1 = contoursX[lev][vtx];
               float x2 = contoursY[lev][(vtx + 1) % numv[lev]];
               float y2 = contoursX[lev][(vtx + 1) % numv[lev]];

               // Skip the segment if outside crop region.
               if (x1 < cropLLx && x2 < cropLLx)
                  continue;
               else if (x1 > cropURx && x2 > cropURx)
                  continue;
               else if (y1 < cropLLy && y2 < cropLLy)
                  continue;
               else if (y1 > cropURy && y2 > cropURy)
                  continue;

               // Skip the segment if no intersect.
               if (y1 > rowPositions[row] && y2 < rowPositions[row]) ;
               else if (y1 < rowPositions[row] && y2 > rowPositions[row]) ;
               else continue;

               // Intersect the segment with the row line.
               float m = (y1 - y2) / (x1 - x2);
               float b = y1 - m * x1;
               float xIntercept = (x1 == x2) ? x1 : (rowPositions[row] - b) / m;
               if (xIntercept != xIntercept) continue;

               // Skip the segment if cross-point outside crop region.
               if (xIntercept < cropLLx) continue;
               if (xIntercept > cropURx) continue;
               if (rowPositions[row] < cropLLy) continue;
               if (rowPositions[row] > cropURy) continue;

               // Find an open spot on the grid.
               int colPos = 0;
               // colPos becomes the first column beyond the intercept, or the last column.
               for (int col = 0; col < numCols; col++)
               {
                  colPos = col;
                  if (colPositions[col] > xIntercept) break;
               }
               boolean used = (usedPositions[row][colPos] == 1);
               if (used)
                  continue;

               // Place this level label at the row and column if there's no other level label yet.
               // Or, if already a label then put at a less-likely array element.
               double rndm = Math.random();
               // A level already labeled gets another label with chance 1/(levels.length - lev).
               // E.g. 10 levels, lev 2: 1/8. The last level always qualifies, and the output
               // differs between runs.
               if (!hasLabel[lev] || rndm <= (1. / (((double) levels.length) - lev)))
               {
                  // If fractional level, show 1 decimal place.
                  int numDec = 0;
                  // Casting truncates toward zero, so this difference takes the level's sign.
                  // E.g. 2.5 gives 0.5, -2.5 gives -0.5.
                  if (Math.abs(levels[lev] - (int) levels[lev]) > 0.001f)
                     numDec = 1;

                  double factor = java.lang.Math.pow(10., numDec);
                  int top = (int) Math.round(levels[lev] * factor);
                  double round = top / factor;

                  // round is a double, so labels always show a decimal, e.g. 5 gives "5.0" and
                  // 2.54 gives "2.5". numL[0] continues from its incoming value up to
                  // maxL[0].
                  if (numL[0] >= maxL[0]) return;
                  labels[numL[0]] = "" + round;
                  labelPoints[0][numL[0]] = xIntercept;
                  labelPoints[1][numL[0]] = rowPositions[row];
                  numL[0]++;
                  hasLabel[lev] = true;
                  usedPositions[row][colPos] = 1;
               }
            }
         }
      }
   }

   /**
    * Ascending in-place quicksort. An empty array returns at once since hi0 is -1.
    */
   static void sort(float[] array) throws Exception
   {
      sort(array, 0, array.length - 1);
   }

   static void sort(float[] a, int lo0, int hi0) throws Exception
   {
      int lo = lo0;
      int hi = hi0;
      
      // Zero- or one-element ranges return; two elements are swapped directly.
      if (lo >= hi)
         return;
      else if (lo == hi - 1)
      {
         if (a[lo] > a[hi])
         {
            float T = a[lo];
            a[lo] = a[hi];
            a[hi] = T;
         }
         return;
      }
      
      // The middle element is parked at hi as the pivot.
      float pivot = a[(lo + hi) / 2];
      a[(lo + hi) / 2] = a[hi];
      a[hi] = pivot;

      while (lo < hi)
      {
         while (a[lo] <= pivot && lo < hi)
            lo++;
         
         while (pivot <= a[hi] && lo < hi)
            hi--;

         if (lo < hi)
         {
            float T = a[lo];
            a[lo] = a[hi];
            a[hi] = T;
         }
      }

      // Moves the pivot into its final slot between the two partitions.
      a[hi0] = a[hi];
      a[hi] = pivot;
      
      sort(a, lo0, lo - 1);
      sort(a, hi + 1, hi0);
   }
}
