package edu.lorvalix.rap.jade.extensions.mdv.view;

import edu.lorvalix.rap.jade.view.DataLayerView;
import edu.lorvalix.rap.jade.view.legend.ColorScale;
import edu.lorvalix.rap.jade.xform.Xform;
import edu.lorvalix.rap.util.transfer.CopySettings;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Polygon;
import java.awt.geom.Point2D;
import java.util.logging.Logger;

/**
 * Grid renderer for non-linear projections that joins neighboring cells of
 * the same color into polygons.
 *
 **/
public class MdvGridRendererNonLinearRecursiveNeighbors extends MdvGridRenderer {

    /** Our logger for logging with different levels */
    private static final Logger _log =
    Logger.getLogger(MdvGridRenderer.class.getName());

    /** Value used to designate that we're out of bounds. */
    private static final int INT_NAN = Integer.MIN_VALUE;

    /** Constants used the same way we use north, south, east, and
     *  west when we look around for neighbors.
     */
    private static final short CAME_FROM_NOWHERE = 0;
    /**
     * Each value names the side the walk entered a cell from. buildPolygon5 uses it to pick which
     * three sides to try next, turning clockwise from the entry side.
     */
    private static final short CAME_FROM_NORTH   = 1;
    private static final short CAME_FROM_EAST    = 2;
    private static final short CAME_FROM_SOUTH   = 3;
    private static final short CAME_FROM_WEST    = 4;


    /** copy() implementation for this class */
    public Object copy(CopySettings settings) throws Exception {
        // No extra work is needed after super.copy() because this class declares no instance
        // fields.
        return (MdvGridRendererNonLinearRecursiveNeighbors) super.copy(settings);
    }



    /** renderNonLinear() implementation for this class. This renders the grid
     *  in a method designed to render non-rectangular grids.
     */
    protected void renderNonLinear( Graphics2D g2d, DataLayerView dlView,
                                    ColorScale colorScale, int xDim, int yDim,
                                    float[] values, float badValue,
                                    float missingValue, Xform xformToUse )
    {
        // The Xform will be used to directly determine the positioning of the
        // data. These helper vars will make it easier to do that below.
        Point2D.Double temp2DDouble = new Point2D.Double(),
                       llsp         = new Point2D.Double(),
                       ursp         = new Point2D.Double(),
                       lrsp         = new Point2D.Double(),
                       ulsp         = new Point2D.Double();

        int numExtraCells = 0;

        // These vars will be used when we're taking and interpreting
        // values from the value grid...
        float fValue = 0.0f;

        // Look up the colors for bad and missing values...
        getColorForBadValue(dlView, fValue, colorScale);
        getColorForMissingValue(dlView, fValue, colorScale);
        Paint paint = null;


        // These vars are used in determining the rendering paths...
        int arraySizeX = xDim+1;
        int arraySizeY = yDim+1;
        // A corner holding INT_NAN has not been transformed. Only corners of colored cells are
        // guaranteed to hold screen coordinates after the first pass.
        int[][] xPoints = new int[arraySizeX][arraySizeY];
        int[][] yPoints = new int[arraySizeX][arraySizeY];


        Paint[][] colorStripedGrid =
                colorStripeTheGrid( xDim, yDim, values, badValue,
                                    missingValue, dlView, colorScale );


        // First pass: transform each corner once and share it between neighboring cells. Corners
        // touching only null cells are left as INT_NAN.
        for( int y = 0; y < yDim; y++) {

            // This var is used in saying whether we've used our lower-right
            // or upper-right coordinates on the last pass so we need to
            // use this line when xforming the current pass's left coordinates.
            boolean xformedPrevLeftCell = false;

            for( int x = 0; x < xDim; x++) {

                paint = colorStripedGrid[x][y];
                if (paint == null) {

                    // If the cell to the left was colored, this cell's left corners belong to it
                    // and are already valid, so they must not be overwritten with INT_NAN.
                    if (!xformedPrevLeftCell) {
                        xPoints[x][y+1] = INT_NAN;
                        yPoints[x][y+1] = INT_NAN;
                        // The bottom row has no row below to have set its lower corners, so they
                        // are marked here.
                        if (y == 0) {
                            xPoints[x][y] = INT_NAN;
                            yPoints[x][y] = INT_NAN;
                        }
                    }

                    if (y == 0) {
                        xPoints[x+1][y] = INT_NAN;
                        yPoints[x+1][y] = INT_NAN;
                    }

                    // The upper-right corner is marked unset. A colored cell to the right or above
                    // recomputes any corner it finds as INT_NAN.
                    xPoints[x+1][y+1] = INT_NAN;
                    yPoints[x+1][y+1] = INT_NAN;

                    xformedPrevLeftCell = false;

                }
                else {


                    // The left neighbor was colored, so its right corners are this cell's left
                    // corners. Only the right-hand corners still need work.
                    if (xformedPrevLeftCell) {

                        // The lower-right corner is reused from the row below, unless this is the
                        // first row or that corner was left unset.
                        if (   (y == 0)
                            || (xPoints[x+1][y] == INT_NAN)) {

                            temp2DDouble.setLocation(x+1, y);
                            lrsp = xformToUse.xform(temp2DDouble, lrsp);

                            // Adding 0.5 before the cast rounds non-negative coordinates to the
                            // nearest pixel: 12.4 becomes 12 and 12.5 becomes 13.
                            xPoints[x+1][y] = (int) (lrsp.x+0.5);
                            yPoints[x+1][y] = (int) (lrsp.y+0.5);

                        }

                        // The upper-right corner is always transformed, because no earlier row has
                        // touched row y+1.
                        temp2DDouble.setLocation(x+1, y+1);
                        ursp = xformToUse.xform(temp2DDouble, ursp);

                        xPoints[x+1][y+1] = (int) (ursp.x+0.5);
                        yPoints[x+1][y+1] = (int) (ursp.y+0.5);
                    }
                    else {

                        // The left neighbor was null, so the lower-left corner may still be
                        // INT_NAN and the upper-left corner was set to INT_NAN. Both are checked
                        // or recomputed.
                        if (   (y == 0)
                            || (xPoints[x][y] == INT_NAN)) {

                            temp2DDouble.setLocation(x, y);
                            llsp = xformToUse.xform(temp2DDouble, llsp);

                            xPoints[x][y] = (int) (llsp.x+0.5);
                            yPoints[x][y] = (int) (llsp.y+0.5);
                        }

                        if (   (y == 0)
                            || (xPoints[x+1][y] == INT_NAN)) {

                            temp2DDouble.setLocation(x+1, y);
                            lrsp = xformToUse.xform(temp2DDouble, lrsp);

                            xPoints[x+1][y] = (int) (lrsp.x+0.5);
                            yPoints[x+1][y] = (int) (lrsp.y+0.5);
                        }

                        temp2DDouble.setLocation(x, y+1);
                        ulsp = xformToUse.xform(temp2DDouble, ulsp);

                        xPoints[x][y+1] = (int) (ulsp.x+0.5);
                        yPoints[x][y+1] = (int) (ulsp.y+0.5);

                        temp2DDouble.setLocation(x+1, y+1);
                        ursp = xformToUse.xform(temp2DDouble, ursp);

                        xPoints[x+1][y+1] = (int) (ursp.x+0.5);
                        yPoints[x+1][y+1] = (int) (ursp.y+0.5);

                    }

                    // This tells the next cell in the row to reuse this cell's right-hand corners.
                    xformedPrevLeftCell = true;
                }

            } // end over all columns in this row...

        } // end over all rows in this area...

        Paint[][] colorStripedGrid2 = new Paint[][] {
                                                {Color.RED, null, null, Color.GREEN, null,      Color.BLUE, Color.BLUE, null},
                                                {Color.RED, Color.RED, Color.BLUE, null, Color.GREEN, null, null, Color.BLUE},
                                                {Color.RED, Color.RED,  Color.RED, Color.RED, Color.RED, Color.BLUE, Color.RED, Color.BLUE},
                                                {Color.RED, null, Color.RED, Color.RED, Color.GREEN, Color.GREEN, Color.GREEN, Color.RED}
                                            };

        int[][] xPoints2 = new int[][] { {  0, 10, 20, 30, 40, 50, 60, 70, 80 },
                                         {  0, 10, 20, 30, 40, 50, 60, 70, 80 },
                                         {  0, 10, 20, 30, 40, 50, 60, 70, 80 },
                                         {  0, 10, 20, 30, 40, 50, 60, 70, 80 },
                                         {  0, 10, 20, 30, 40, 50, 60, 70, 80 }
                                       };
        int[][] yPoints2 = new int[][] { {  0,  0,  0,  0,  0,  0,  0,  0,  0 },
                                         { 10, 10, 10, 10, 10, 10, 10, 10, 10 },
                                         { 20, 20, 20, 20, 20, 20, 20, 20, 20 },
                                         { 30, 30, 30, 30, 30, 30, 30, 30, 30 },
                                         { 40, 40, 40, 40, 40, 40, 40, 40, 40 }
                                       };


        // Now that we've built our list of polygons, we should use these to
        // render our contour lines...
        Polygon polyToRender = new Polygon();
        // A visited cell has already been merged into a filled polygon, or is null. This ensures
        // each cell is filled at most once.
        boolean[][] visitedCells = new boolean[xDim][yDim];
        for( int y = 0; y < yDim; y++) {

            for( int x = 0; x < xDim; x++) {

                if (visitedCells[x][y]) {
                    continue;
                }

                paint = colorStripedGrid[x][y];
                if (paint == null) {
                    visitedCells[x][y] = true;
                    continue;
                }

                // fillPolygon() DOES close it!
                polyToRender.reset();

                // Both checks above have passed (the cell is unvisited and has this paint), so
                // buildPolygon5 always returns true here.
                boolean finishedNowhere =
                        buildPolygon5( x, y, paint, colorStripedGrid,
                                       visitedCells, CAME_FROM_NOWHERE,
                                       xPoints, yPoints, polyToRender);
                if (finishedNowhere) {
                    // Render
                    g2d.setPaint(paint);
                    // fillPolygon joins the last point back to the first. The points are the outer
                    // edges appended by the go* methods during the walk.
                    g2d.fillPolygon(polyToRender);
                }
            }

        }

    }



    /**
     * Appends the outline of the run of cells on row rowY, starting at startX, that share this
     * paint. It returns the length of the run, or 0 if startX is past the grid or the cell
     * differs. For a run of 3 from x=0 the points are the upper corners left to right, then (3,
     * y+1), (3, y), then the lower corners right to left. rowY must be below yDim.
     */
    private int buildPolygon2(int startX, int rowY, Paint paint,
                              Paint[][] colorStripedGrid,
                              int[][] xPoints, int[][] yPoints,
                              Polygon polyToRender)
    {
        // Our plan here is to work from left to right.
        // So, this algorithm is set up to answer the question, "What
        // does the top-left hand polygon in this rectangle of neighbory cells
        // look like?"
        // NOTE: We NEVER look at anything to our left or below us!!!
        if (startX >= colorStripedGrid.length) {
            // No more cells to the right, so this top-left hand poly
            // is our lower-right hand poly...
            return 0;
        }

        int x = startX;
        int y = rowY;

        int numExtraCells = 0;

        // Step 1 is to see if we need to build the lower-left hand poly or not.
        // We do if it is the same color as what we are now processing.
        // If we do, then of course we start there with that poly, build the
        // corresponding top-left hand poly (if it is the same color), and
        // then build this one!!!
        if (paint == colorStripedGrid[x][y]) {
            // Start at the lower-left corner...
            polyToRender.addPoint(xPoints[x][y+1], yPoints[x][y+1]);
            // ... now use this logic on our top-left hand sub-poly...
            numExtraCells = buildPolygon2( x+1, y, paint, colorStripedGrid,
                                           xPoints, yPoints, polyToRender );
            // While the above would have built polys for all regions to our
            // right on row "y", if this poly we are in now (which is our top-
            // left hand sub-poly) didn't join up with anything to our right,
            // and we weren't at the end of the cells on our right, at this
            // point we should be on the upper-right hand - sub-poly right
            // next to the lower-right hand sub-poly (one to our right)...
            if (0 == numExtraCells) {
                // Only the last cell of the run adds the right-hand edge.
                polyToRender.addPoint(xPoints[x+1][y+1], yPoints[x+1][y+1]);
                // Now, even if we are on the top row, we need to nail it off
                // with a polygon point...
                polyToRender.addPoint(xPoints[x+1][y], yPoints[x+1][y]);
            }
            // Nail off the upper-right corner of our top-left hand sub-poly...
            polyToRender.addPoint(xPoints[x][y], yPoints[x][y]);
            ++numExtraCells;
        }

        return numExtraCells;
    }




    /**
     * Recursive flood fill over same-paint neighbors to the north, east, south and west. It marks
     * each cell visited and appends the outer edges it meets. It returns false, adding nothing, if
     * the cell is already visited or has another Paint instance. Recursion depth grows with the
     * number of cells in one region.
     */
    private boolean buildPolygon5( int x, int y, Paint paint,
                                   Paint[][] colorStripedGrid,
                                   boolean[][] visitedCells,
                                   short cameFrom,
                                   int[][] xPoints, int[][] yPoints,
                                   Polygon polyToRender )
    {

        if (visitedCells[x][y] == true) {
            return false;
        }

        if (colorStripedGrid[x][y] != paint) {
            return false;
        }

        visitedCells[x][y] = true;

        // Each case tries the three sides other than the entry side, in clockwise order starting
        // after it (north, east, south, west). The entry side is skipped because that neighbor has
        // the same paint and adds no edge.
        switch (cameFrom) {
            case CAME_FROM_NOWHERE:

                // So, "came from nowhere" means that we've just started on this
                // particular polygon - we haven't come from some other cell
                // within the same polygon. So, we need to start by determining
                // whether to "go" west or "walk" west from our initial (x, y).
                goWest( x, y, paint, colorStripedGrid, visitedCells,
                        xPoints, yPoints, polyToRender);

                goNorth( x, y, paint, colorStripedGrid, visitedCells,
                         xPoints, yPoints, polyToRender);

                goEast( x, y, paint, colorStripedGrid, visitedCells,
                        xPoints, yPoints, polyToRender);

                goSouth( x, y, paint, colorStripedGrid, visitedCells,
                         xPoints, yPoints, polyToRender);

                break;

            case CAME_FROM_NORTH:

                // Just arrived from the north, which is cool if:
                //   - If there's a cell to the east of us that's the same
                //     color as us.
                //   - Else if there's a cell to the south of us that's
                //     the same color as us.
                //   - Else if there's a cell to the west of us that's
                //     the same color as us.
                goEast( x, y, paint, colorStripedGrid, visitedCells,
                        xPoints, yPoints, polyToRender);

                goSouth( x, y, paint, colorStripedGrid, visitedCells,
                         xPoints, yPoints, polyToRender);

                goWest( x, y, paint, colorStripedGrid, visitedCells,
                        xPoints, yPoints, polyToRender);

                break;

            case CAME_FROM_EAST:

                // Just arrived from the east, which is cool if:
                //   - If there's a cell to the south of us that's
                //     the same color as us.
                //   - Else if there's a cell to the west of us that's
                //     the same color as us.
                //   - Else if there's a cell to the north of us that's
                //     the same color as us.
                goSouth( x, y, paint, colorStripedGrid, visitedCells,
                         xPoints, yPoints, polyToRender);

                goWest( x, y, paint, colorStripedGrid, visitedCells,
                        xPoints, yPoints, polyToRender);

                goNorth( x, y, paint, colorStripedGrid, visitedCells,
                         xPoints, yPoints, polyToRender);

                break;

            case CAME_FROM_SOUTH:

                // Just arrived from the south, which is cool if:
                //   - If there's a cell to the west of us that's
                //     the same color as us.
                //   - Else if there's a cell to the north of us that's
                //     the same color as us.
                //   - Else if there's a cell to the east of us that's
                //     the same color as us.
                goWest( x, y, paint, colorStripedGrid, visitedCells,
                        xPoints, yPoints, polyToRender);

                goNorth( x, y, paint, colorStripedGrid, visitedCells,
                         xPoints, yPoints, polyToRender);

                goEast( x, y, paint, colorStripedGrid, visitedCells,
                        xPoints, yPoints, polyToRender);
                break;

            case CAME_FROM_WEST:

                // Just arrived from the west, which is cool if:
                //   - If there's a cell to the north of us that's
                //     the same color as us.
                //   - Else if there's a cell to the east of us that's
                //     the same color as us.
                //   - Else if there's a cell to the south of us that's
                //     the same color as us.
                goNorth( x, y, paint, colorStripedGrid, visitedCells,
                         xPoints, yPoints, polyToRender);

                goEast( x, y, paint, colorStripedGrid, visitedCells,
                        xPoints, yPoints, polyToRender);

                goSouth( x, y, paint, colorStripedGrid, visitedCells,
                         xPoints, yPoints, polyToRender);
                break;
        }

        return true;
    }



    /**
     * West edge, bottom to top: (x, y) then (x, y+1). If the west neighbor has the same paint, the
     * walk moves there instead and no edge is added. A visited same-paint neighbor adds nothing.
     */
    private void goWest( int x, int y, Paint paint,
                         Paint[][] colorStripedGrid,
                         boolean[][] visitedCells,
                         int[][] xPoints, int[][] yPoints,
                         Polygon polyToRender )
    {

        if (   (x > 0)
            && ((colorStripedGrid[x-1][y] == paint))) {

            if (!visitedCells[x-1][y]) {
                buildPolygon5( x-1, y, paint, colorStripedGrid,
                               visitedCells, CAME_FROM_EAST,
                               xPoints, yPoints, polyToRender);
            }
            // else DO NOT RECURSE - if we are to the east of the west-located
            // cell and it is the same color as where we are, we've already
            // visited it!!!!
            // (Well, we SHOULD be, per our assumptions of being able to
            // be north-west-south-east walkable...)
        }
        else {
            // Gots to "go" it by plugging in the appropriate coords...
            polyToRender.addPoint(xPoints[x][y], yPoints[x][y]);

            polyToRender.addPoint(xPoints[x][y+1], yPoints[x][y+1]);
        }
    }


    /**
     * North is y+1. This emits the top edge from (x, y+1) to (x+1, y+1). The bound uses the length
     * of column 0, so all columns are taken to be equally long.
     */
    private void goNorth( int x, int y, Paint paint,
                          Paint[][] colorStripedGrid,
                          boolean[][] visitedCells,
                          int[][] xPoints, int[][] yPoints,
                          Polygon polyToRender )
    {

        if (   (y < (colorStripedGrid[0].length-1))
            && (colorStripedGrid[x][y+1] == paint)) {

            if (!visitedCells[x][y+1]) {
                buildPolygon5( x, y+1, paint, colorStripedGrid,
                               visitedCells, CAME_FROM_SOUTH,
                               xPoints, yPoints, polyToRender);
            }
            // else DO NOT RECURSE - if we are below a cell that's the same
            // color, we've already visited it!!!
            // (Well, we SHOULD be, per our assumptions of being able to
            // be north-west-south-east walkable...)
        }
        else {
            // Gots to "go" it by plugging in the appropriate coords...
            polyToRender.addPoint(xPoints[x][y+1], yPoints[x][y+1]);

            polyToRender.addPoint(xPoints[x+1][y+1], yPoints[x+1][y+1]);
        }
    }


    /**
     * East edge, top to bottom: (x+1, y+1) then (x+1, y). The bound check keeps x+1 inside the
     * cell grid.
     */
    private void goEast( int x, int y, Paint paint,
                         Paint[][] colorStripedGrid,
                         boolean[][] visitedCells,
                         int[][] xPoints, int[][] yPoints,
                         Polygon polyToRender )
    {

        if (   (x < (colorStripedGrid.length-1))
            && (colorStripedGrid[x+1][y] == paint)) {

            if (!visitedCells[x+1][y]) {
                buildPolygon5( x+1, y, paint, colorStripedGrid,
                               visitedCells, CAME_FROM_WEST,
                               xPoints, yPoints, polyToRender);
            }
            // else DO NOT RECURSE - if we are to the west of the east-located
            // cell and it is the same color as where we are, we've already
            // visited it!!!!
            // (Well, we SHOULD be, per our assumptions of being able to
            // be north-west-south-east walkable...)
        }
        else {
            // Gots to "go" it by plugging in the appropriate coords...
            polyToRender.addPoint(xPoints[x+1][y+1], yPoints[x+1][y+1]);

            polyToRender.addPoint(xPoints[x+1][y], yPoints[x+1][y]);
        }
    }


    /**
     * South edge, right to left: (x+1, y) then (x, y). Only colored cells reach the go* methods,
     * so every corner read here was filled by the first pass.
     */
    private void goSouth( int x, int y, Paint paint,
                          Paint[][] colorStripedGrid,
                          boolean[][] visitedCells,
                          int[][] xPoints, int[][] yPoints,
                          Polygon polyToRender )
    {

        if (   (y > 0)
            && (colorStripedGrid[x][y-1] == paint)) {

            if (!visitedCells[x][y-1]) {
                buildPolygon5( x, y-1, paint, colorStripedGrid,
                               visitedCells, CAME_FROM_NORTH,
                               xPoints, yPoints, polyToRender);
            }
            // else DO NOT RECURSE - if we are above a cell that's the same
            // color, we've already visited it!!!
            // (Well, we SHOULD be, per our assumptions of being able to
            // be north-west-south-east walkable...)
        }
        else {
            // Gots to "go" it by plugging in the appropriate coords...
            polyToRender.addPoint(xPoints[x+1][y], yPoints[x+1][y]);

            polyToRender.addPoint(xPoints[x][y], yPoints[x][y]);
        }

    }

}
