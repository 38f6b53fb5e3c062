/*
 * Draws wind barbs, wind vectors, plain, thick and ticked arrows, and time-axis and value-axis
 * tick marks and labels with Java2D. Each barb routine turns a compass direction into a screen
 * step where 0 degrees points up (negative y). It then walks along the staff, placing pennants or
 * flags, full barbs and half barbs by knot thresholds. Time-axis drawing maps timestamps to x
 * pixels through calcPixelXFromTime and walks the same tick list up to three times: tick lines,
 * then major time and date labels, then, when minor spacing is shorter than major, minor time
 * labels. It returns the largest y drawn. The class keeps no mutable state beyond the logger, but
 * several routines change the color, stroke or font of the Graphics they are given and leave those
 * changes in place.
 */
package edu.lorvalix.rap.jade.view.util;

import edu.lorvalix.rap.jade.appcore.JAMLocator;
import edu.lorvalix.rap.util.geo.GeoConstants;
import edu.lorvalix.rap.util.swing.Formatter;
import edu.lorvalix.rap.util.time.TimeUtils;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.text.NumberFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.logging.Logger;

/**
 * Static helpers for drawing arrows, wind barbs, vectors and axis ticks.
 */
public class DrawingUtils {

    /**
     * Used only by the tick-label rounding loops in drawTimeAxisTicks to warn when no even label
     * spacing is found.
     */
    private static final Logger _log =
            Logger.getLogger(DrawingUtils.class.getName());
    public static final int DEFAULT_NOW_LINE_HEIGHT = 15;
    /**
     * Red color of the current-time marker drawn by drawTimeAxisNowMark.
     */
    private static final Color DEFAULT_NOW_LINE_COLOR = new Color(204, 0, 0);
        
    private static final int DEFAULT_OUTLINE_THICKNESS = 3;
    
        
    /**
     * drawTickedArrow adds and subtracts this from the shaft angle to make its cross ticks
     * perpendicular to the shaft.
     */
    public static final double PI_OVER_2  = 1.5707963267948966;
    /**
     * These equal π/4, 1/π and 2/π.
     */
    public static final double PI_OVER_4  = 0.7853981633974483;
    public static final double ONE_OVER_PI = 0.3183098861837907;
    public static final double TWO_OVER_PI = 0.6366197723675814;
    /**
     * The dot made by getPlotPointImage is twice this, 4 pixels, on a side, which is why plotBarb
     * offsets it by 2 to center it on the station.
     */
    private static final int DEFAULT_PLOTTED_POINT_RADIUS = 2;
    
    /**
     * Sample text, not a date pattern: calcLabelFontInset measures its rendered width to estimate
     * how much room a time label needs when choosing which ticks get labels.
     */
    static public final String TIME_LABEL_FORMAT = "00:00Z";
    /**
     * Sample text whose rendered width estimates the room a date label needs.
     */
    static public final String DATE_LABEL_FORMAT = "00/00";
    
    
    /**
     * Returns the top-left corner of a width by height box centered on centerPoint, because maxX -
     * origX reduces to width. For example, center (100,50) with a 40 by 20 box gives (80,40),
     * truncated to int.
     */
    public static Point calculateCenteredPoint(
            Point centerPoint, int width, int height) {
        double origX = centerPoint.getX();
        double origY = centerPoint.getY();
        
        double maxX = origX + width;
        double maxY = origY + height;
        
        double diffX = maxX - origX;
        double diffY = maxY - origY;
        
        double newX = origX - (diffX / 2);
        double newY = origY - (diffY / 2);
        
        return new Point((int)newX, (int)newY);
    }
    
    /**
     * Reserves room for value labels around a plot: the result is inset by one label width left
     * and right and one line height top and bottom.
     */
    public static Rectangle calculateDrawingBounds(
            Rectangle screenBounds, FontMetrics fontMetrics) {
        // Calculate drawing bounds
        int heightMargin = 2;
        int widthMargin = 2;
        int fontHeight = fontMetrics.getHeight() + heightMargin;
        // Use 000.00 as header format to get width number.
        int fontWidth = fontMetrics.stringWidth("000.00") + widthMargin;

        // For example, screen (0,0,400,300), font height 14 and a "000.00" width of 36 give
        // margins 16 and 38 and a result of (38,16,324,268). Screens smaller than twice the
        // margins give a negative width or height.
        Rectangle drawingBounds = new Rectangle(
                (int)screenBounds.getX() + fontWidth,
                (int)screenBounds.getY() + fontHeight,
                
                (int)screenBounds.getWidth() - (fontWidth * 2),
                (int)screenBounds.getHeight() - (fontHeight * 2));
        
        return drawingBounds;
    }    
    
    /**
     * Draw an arrow from x1,y1 to x2,y2.
     */
    public static void drawArrow(int x1, int y1, int x2, int y2, 
                                 int headSize, double headAngle,
                                 Graphics g) {
        // slope is the angle from the tip (x2,y2) back toward the tail, in radians. A zero-length
        // arrow gets 0, so its head opens toward +x.
        double slope;
        if ((x1 == x2) && (y1 == y2))
        { 
            slope = 0.0;
        }
        else
        {
            slope = Math.atan2( (double)(y1-y2), (double)(x1-x2) );
        }
        g.drawLine(x1, y1, x2, y2);
          
        // headAngle is in radians. Each head stroke is headSize long and turned headAngle to
        // either side of the back-pointing angle, so the two strokes form a V that opens toward
        // the tail; Math.round puts each end on the nearest pixel.
        double headSlope = slope+headAngle;
        int x3 = (x2 + (int)(Math.round(headSize *Math.cos(headSlope))));
        int y3 = (y2 + (int)(Math.round(headSize*Math.sin(headSlope))));      
        g.drawLine(x2, y2, x3, y3); 
        
        headSlope = slope-headAngle;
        x3 = (x2 + (int)(Math.round(headSize *Math.cos(headSlope))));
        y3 = (y2 + (int)(Math.round(headSize*Math.sin(headSlope))));      
        g.drawLine(x2, y2, x3, y3); 
    }    
      
    /**
     * Fakes a wide line by drawing one-pixel copies of the line shifted in x and in y, alternating
     * +1, -1, +2 and so on. A lineWidth of 1 or less draws just the original line.
     */
    public static void drawThickLine(
            Graphics g, 
            int startX, int startY, 
            int endX, int endY, 
            int lineWidth) {

        g.drawLine(startX, startY, endX, endY);
        int lines_to_add = lineWidth - 1;
        int current_thickness = 1;
        // Each pass uses two of the remaining width units. For lineWidth 4, the pass at offset 1
        // draws the +1 and -1 copies, the pass at offset 2 draws only the +2 copies, and the loop
        // stops.
        while (lines_to_add > 0) {
            g.drawLine(startX + current_thickness, startY, endX + current_thickness, endY);
            g.drawLine(startX, startY + current_thickness, endX, endY + current_thickness);
            --lines_to_add;
            if (lines_to_add > 0) {
                g.drawLine(startX - current_thickness, startY, endX - current_thickness, endY);
                g.drawLine(startX, startY - current_thickness, endX, endY - current_thickness);
            }
            --lines_to_add;
            ++current_thickness;
        }
    }

    /**
     * Uses the same shaft and V head as drawArrow but rounds by adding 0.5 before the int cast. It
     * then draws numTicks short crossbars along the shaft.
     */
    public static void drawTickedArrow(int x1, int y1, int x2, int y2, 
                                 int headSize, double headAngle,
                                 int numTicks, int tickSize,
                                 Graphics g) {
        double slope;
        if ((x1 == x2) && (y1 == y2))
        { 
            slope = 0.0;
        }
        else
        {
            slope = Math.atan2( (double)(y1-y2), (double)(x1-x2) );
        }
        g.drawLine(x1, y1, x2, y2);
          
        double headSlope = slope+headAngle;
        int x3 = (int)(x2 + (headSize * Math.cos(headSlope)) + .5);
        int y3 = (int)(y2 + (headSize * Math.sin(headSlope)) + .5);
        g.drawLine(x2, y2, x3, y3); 
        
        headSlope = slope-headAngle;
        x3 = (int)(x2 + (headSize * Math.cos(headSlope)) + .5);
        y3 = (int)(y2 + (headSize * Math.sin(headSlope)) + .5);
        g.drawLine(x2, y2, x3, y3); 

        // Ticks split the shaft into numTicks+1 equal parts, so numTicks 3 puts them at 1/4, 2/4
        // and 3/4 of the way from (x1,y1).
        double numDivisions = numTicks + 1;
        int x4, y4, x5, y5;
        double tickSlope;
        for ( int i = 1; i <= numTicks; i++ )
          {
            x3 = (int)(x1 + (x2 - x1) * ((double)i / numDivisions) + .5);
            y3 = (int)(y1 + (y2 - y1) * ((double)i / numDivisions) + .5);
            // Each tick reaches tickSize pixels to both sides of the shaft point (shaft angle
            // minus and plus π/2), so a whole tick is 2 × tickSize long.
            tickSlope = slope - PI_OVER_2;
            x4 = (int)(x3 + (tickSize * Math.cos(tickSlope)) + .5);
            y4 = (int)(y3 + (tickSize * Math.sin(tickSlope)) + .5);
            tickSlope = slope + PI_OVER_2;
            x5 = (int)(x3 + (tickSize * Math.cos(tickSlope)) + .5);
            y5 = (int)(y3 + (tickSize * Math.sin(tickSlope)) + .5);              
            g.drawLine(x4, y4, x5, y5);
        }
    }

  /**
   *  plotwind - stick plot routine
   *
   *  @param dir      - wind direction  (degrees from)
   *  @param speed    - wind speed      (knots)
   *  @param graphics - graphics device (java.awt.Graphics)
   *  @param x        - current x location
   *  @param y        - current y location
   *  @param barbScale - length of barb flag
   *  @param poleScale - length of staff
   *
   */
  public static void plotBarb(float dir,
                                 float speed,
                                 java.awt.Graphics graphics,
                                 int x,
                                 int y,
				 int barbScale,
				 int poleScale)
  {
    // Draws with a 1-pixel stroke and no speed label through the nine-argument overload.
    plotBarb(dir, speed, graphics, x, y, barbScale, poleScale, 1.0f, false);
  }


  public static void plotBarb(float dir,
                                 float speed,
                                 java.awt.Graphics g,
                                 int x,
                                 int y,
				 int barbScale,
				 int poleScale,
                                 float lineThickness)
  {
    // Uses the caller's stroke width and no speed label.
    plotBarb(dir, speed, g, x, y, barbScale, poleScale, lineThickness, false);
  }	


  /**
   * Flag, barb and gap sizes are fixed in pixels and scale only with lineThickness. barbLength
   * sets how far each barb reaches out, and staffLength sets the minimum staff length.
   */
  public static void plotBarb(java.awt.Graphics g,
                                 float dir, float speed_kts,
                                 int x, int y,
                                 GeoConstants.HEMISPHERE hemisphere,
                                 int barbLength, int staffLength,
                                 float lineThickness, Color barbColor,
                                 boolean shadow)
  {
    // Routine to plot wind barbs. If wind < 2.5kt, don't plot. If wind
    // greater then 2.5 but less than 7.5, plot half-barb. Other wise,
    // plot a barb, filling in flags, small barb, and half barb as needed.
    // @param dir direction of wind in degrees
    // @param speed_kts wind speed in knots
    // @param g graphics context on which to plot wind line
    // @param x location in graphics space of bottom end of wind line
    // @param y location in graphics space of bottom end of wind line
    // @param hemisphere if NORTHERN hemisphere for Northern hemisphere,
    //          if SOUTHERN for southern hemisphere - changes orientation
    // @param barbLength how long to make the barbs - should probably be
    //                    longer than staffLength
    // @param staffLength how long to make the stick part of the wind line

    // don't plot anything for winds less than 2.5 kts
    if (speed_kts < 2.5) return;

    // g must be a Graphics2D, or the cast throws ClassCastException. The stroke and color set here
    // stay on g after the method returns.
    Graphics2D graphics = (Graphics2D) g;

    Stroke basicStroke = new BasicStroke(lineThickness);
    graphics.setStroke(basicStroke);

    // Shadows are shifted right and down by the stroke width truncated to int, so a thickness
    // below 1 gives no visible offset.
    int shadowOffset  = (int) lineThickness;
    graphics.setColor(barbColor);
    Color shadowColor = null;
    if (shadow) {
        // The shadow uses the barb color at alpha 102 of 255. It is drawn before each element so
        // the solid element lands on top of it.
        shadowColor = new Color(barbColor.getRed(),barbColor.getGreen(),barbColor.getBlue(),102);
    }


    // Adding 360 before the modulo brings directions down to -360 into the range 0 to 360, so -90
    // becomes 270, before the conversion to radians.
    double angle = ((360.f + dir) % 360.)*Math.PI/180;

    // With these factors, direction 0 puts the staff straight up and 90 puts it to the right, so
    // (cangle, sangle) is the unit step from the base toward the staff tip.
    double cangle = Math.sin(angle); // x factor
    double sangle = -Math.cos(angle); // y factor - need to move to -y as
    // 0,0 is upper left in graphics space
    double barb_inc = 10.;

    // A flag stands for 50 knots, a barb for 10 and a half barb for 5.
    double flag_inc = barb_inc*5.;
    double half_barb_inc = barb_inc/2.;
    double barb_width = lineThickness; // how wide to make the barb stick

    // Adding eps (2.5) before each integer division rounds to the nearest 5 knots. At 67 kt,
    // 69.5/50 gives 1 flag, 19.5/10 gives 1 barb and 9.5/5 gives 1 half barb.
    double eps = half_barb_inc*0.5; // a little fudge factor

    // How many flags (50 knots per flag)
    int num_flag = (int)((speed_kts+eps)/flag_inc);
    double flag_leg = 4.;   // how long to make legs of flag
    double flag_dist = 2.;  // how much space to leave between flags and from next barb

    // How many wind barbs to draw (10 knots per barb)
    int num_barb = (int)((speed_kts+eps-flag_inc*(float)num_flag)/ barb_inc);
    double dist_between_barbs = barb_width;  // pixels between barbs
    // taken to be same as thickness of barb itself for now

    // How many half barbs (5 knots per half barb)
    int num_half = (int)((speed_kts+eps-flag_inc*(float)num_flag-barb_inc*(float)num_barb)/
                         half_barb_inc);
    double dist_between_half_barbs = barb_width;  // pixels between half barbs
    // taken to be same as thickness of barb itself for now

    // Figure out length needed for staff to accommodate the number of wind
    // barbs and flags we will want to plot
    double staffSpaceNeeded = num_flag*(flag_leg+flag_dist) +
      num_barb*(barb_width+dist_between_barbs) +
      num_half*(barb_width+dist_between_half_barbs) + 1;

    // The staff grows to fit the symbols, but a longer caller value is kept. With thickness 1, 67
    // kt needs 6 + 2 + 2 + 1 = 11 pixels; the half-barb term is counted even when the half-barb
    // loop below is skipped.
    if (staffLength < staffSpaceNeeded) {
      // not enough room to plot barbs, flags and all so increase staff length
      staffLength = (int)staffSpaceNeeded;
    }

    // (xx, yy) is the staff tip. Flags and barbs start here and move back toward the base, and the
    // endpoint is truncated to int for drawLine.
    double xx = x + staffLength*cangle; // offset x position in pixels
    double yy = y + staffLength*sangle; // offset y position in pixels

    // Draw the stick part of the barb
    g.drawLine(x, y, (int)xx, (int)yy);

    // draw barbs from right to left along axis
    double barb_angle;
    // Barbs lean 74 degrees off the staff direction. SOUTH mirrors them to the other side, and any
    // other value, null included, uses the northern side.
    if (hemisphere == GeoConstants.HEMISPHERE.SOUTH) {
      barb_angle = -74.0/180.0 * Math.PI; // flip orientation for southern hemisphere
    } else {
      barb_angle = 74.0/180*Math.PI;
    }

    // (barb_x, barb_y) is one fixed offset, barbLength long, from a staff point to a barb's free
    // end. Flags, full barbs and half barbs all reuse it.
    double barb_x = barbLength*Math.sin(angle+barb_angle);
    double barb_y = -barbLength*Math.cos(angle+barb_angle);

    double x_to_plot = xx; // current point for plotting flags and barbs
    double y_to_plot = yy; // current point for plotting flags and barbs

    // A flag covers flag_leg (4) pixels of staff, and its third corner hangs off the midpoint of
    // that stretch.
    double flag_pole_x = flag_leg*cangle;
    double flag_pole_y = flag_leg*sangle;
    double half_pole_x = flag_pole_x/2.0;
    double half_pole_y = flag_pole_y/2.0;

    double dist_flag_x = flag_dist*cangle;
    double dist_flag_y = flag_dist*sangle;

    // Plot the flags
    int[] xPoints = new int[3];
    int[] yPoints = new int[3];
    // Each triangle has corners at the current staff point, at 4 pixels toward the base, and at
    // the segment midpoint pushed out by the barb offset. The point then moves 6 pixels toward the
    // base, leaving a 2-pixel gap before the next symbol.
    for (int i = 0; i < num_flag; i += 1) {
      xPoints[0] = (int)x_to_plot;
      yPoints[0] = (int)y_to_plot;
        xPoints[1] = (int)(x_to_plot-flag_pole_x);
        yPoints[1] = (int)(y_to_plot-flag_pole_y);

      xPoints[2] = (int)(x_to_plot-half_pole_x+barb_x);
      yPoints[2] = (int)(y_to_plot-half_pole_y+barb_y);


        if (shadow) {
            g.setColor(shadowColor);
            g.fillPolygon(
                    new int[]{xPoints[0]+shadowOffset,xPoints[1]+shadowOffset,xPoints[2]+shadowOffset},
                    new int[]{yPoints[0]+shadowOffset,yPoints[1]+shadowOffset,yPoints[2]+shadowOffset},
                            3);
            g.setColor(barbColor);
        }
        g.fillPolygon(xPoints, yPoints, 3);

      x_to_plot -= flag_pole_x + dist_flag_x; // next x to plot
      y_to_plot -= flag_pole_y + dist_flag_y; // next y to plot

    }

    // Full barbs are spaced by twice the stroke width: one barb width plus an equal gap.
    double poly = dist_between_barbs;
    double dist_barb_x = poly*cangle;
    double dist_barb_y = poly*sangle;

    double dist_barb_pole_x = barb_width*cangle;
    double dist_barb_pole_y = barb_width*sangle;

    // Plot Barbs
    for (int j = 0; j < num_barb; j++) {
        // Barb shadow, if needed
        if (shadow) {
            g.setColor(shadowColor);
            g.drawLine((int)(x_to_plot+shadowOffset),
                    (int)(y_to_plot+shadowOffset),
                    (int)(x_to_plot+barb_x+shadowOffset),
                    (int)(y_to_plot+barb_y+shadowOffset));
            g.setColor(barbColor);
        }
        // Each full barb runs from the current staff point to that point plus the barb offset.
        g.drawLine((int)x_to_plot, (int)y_to_plot,
                   (int)(x_to_plot+barb_x), (int)(y_to_plot+barb_y));
        x_to_plot -= dist_barb_pole_x + dist_barb_x;
        y_to_plot -= dist_barb_pole_y + dist_barb_y;

    }


    // Half barbs are drawn only when there are no flags and no full barbs, so at 67 kt the half
    // barb counted above is not drawn. Each one uses the full barb offset, and the point then
    // steps toward the staff tip.
    if (num_barb == 0 && num_flag == 0) {
        // only half barbs if speed is less than 7.5 knots
        poly = dist_between_half_barbs;
        dist_barb_x = poly*cangle;
        dist_barb_y = poly*sangle;
        for (int j = 0; j < num_half; j++) {
            // Half barb shadow, if needed
            if (shadow) {
                g.setColor(shadowColor);
                g.drawLine((int)(x_to_plot+shadowOffset),
                        (int)(y_to_plot+shadowOffset),
                        (int)(x_to_plot+barb_x+shadowOffset),
                        (int)(y_to_plot+barb_y+shadowOffset));
                g.setColor(barbColor);
            }
            g.drawLine((int)x_to_plot, (int)y_to_plot,
                       (int)(x_to_plot+barb_x), (int)(y_to_plot+barb_y));
            x_to_plot += dist_barb_x;
            y_to_plot += dist_barb_y;
        }
    }

  }

  /**
   * Older barb layout where all sizes scale with barbScale and poleScale. Directions above 360
   * mean missing data, and a calm wind becomes a small dot.
   */
  public static void plotBarb(float dir,
                                 float speed,
                                 java.awt.Graphics g,
                                 int x,
                                 int y,
				 int barbScale,
				 int poleScale,
                                 float lineThickness,
                                 boolean drawSpeedLabel)
  {
    // g must be a Graphics2D. The stroke set here stays on g, while the font is put back at the
    // end.
    Graphics2D graphics = (Graphics2D) g;

/** Draw a wind barb   */
    Stroke basicStroke = new BasicStroke(lineThickness);
    graphics.setStroke(basicStroke);

    // A direction above 360 marks missing wind, and nothing is drawn, not even the calm dot. The
    // stroke has already been set by then.
    if( dir > 360.0f){ return; /* wind is missing */ }

    boolean barbsDrawn = false;

    int    i;
    int    x1, y1, x2, y2;
    int    nbarb50, nbarb10, nbarb5;
    int[] xp = new int[3];
    int[] yp = new int[3];
    double   d,  barb, slant, wsp25;
    double   x0, y0;
    // A 10-point sans-serif font is used for the optional speed label. The previous font is saved
    // here and restored as the last step.
    Font labelFont = new Font("Sans Serif", Font.PLAIN, 10);
    Font oldFont = g.getFont();
    g.setFont(labelFont);


    // The label shows speed rounded to a whole knot, so 12.6 gives "13".
    String speedStr = Math.round(speed) +"";


    /*  Initialize some parameters */
    wsp25  = speed + 2.5;
    // The staff starts slant (0.15 × poleScale) out from (x,y), and a full barb is 0.4 × barbScale
    // long.
    slant  = 0.15 * poleScale;
    barb   = 0.4  * barbScale;
    // Dividing by 57.3 converts degrees to radians approximately. (x0, y0) is the unit step along
    // the staff, with 0 degrees pointing up on screen.
    x0     = Math.sin(dir/57.3);
    y0     = -Math.cos(dir/57.3);
    d      = slant;
    x1     = (int)(x + x0*d);
    y1     = (int)(y + y0*d);

    /* Compute number of each flag or barb */
    nbarb50 = (int)(wsp25/50.);
    // The counts use speed + 2.5, so each symbol rounds to the nearest 5 knots. At 27 kt, wsp25 is
    // 29.5, giving 0 flags, 2 ten-knot barbs and 9.5/5, which truncates to 1, five-knot barb.
    nbarb10 = (int)((wsp25-(float)nbarb50*50.)/10.);
    nbarb5  = (int)((wsp25-(float)nbarb50*50.-(float)nbarb10*10.)/5.);


    // The five-knot barb is cut to 0.4 of a full barb and placed nearest the base at distance d. d
    // is not advanced here, and the first ten-knot barb adds to d before drawing, so it lands
    // beyond this one.
    if( nbarb5 == 1 )
      {                           /* put on 5 kt flag if necessary */
        barb  = 0.4 * barb;
        slant = 0.4 * slant;
        x1    = (int)(x + x0*d);
        y1    = (int)(y + y0*d);
        x2    = (int)(x + x0*(d+slant) - y0*barb);
        y2    = (int)(y + y0*(d+slant) + x0*barb);
        graphics.drawLine(x1, y1, x2, y2);
        barbsDrawn = true;
      }
    // wsp25 from 5 up to 10 means speeds from 2.5 up to 7.5 kt, which have only the five-knot
    // barb. Here the staff is lengthened by 0.125 × poleScale and drawn.
    if( wsp25 >= 5.0 && wsp25 < 10.0 ){
      /* For light winds, draw a short staff up to this height */
      d = d + 0.125 * poleScale;
      x1    = (int)(x + x0*d);
      y1    = (int)(y + y0*d);
      graphics.drawLine(x, y, x1, y1);
    }

    // Restores full barb length and slant after the five-knot branch may have shrunk them.
    barb  = 0.4  * barbScale;
    slant = 0.15 * poleScale;

    if (nbarb10 > 0) {
      barbsDrawn = true;
    }
    // Each ten-knot barb moves d out by 0.125 × barbScale. It runs from that staff point to a
    // point offset barb pixels perpendicular to the staff and slant pixels further along it.
    for(i=0; i<nbarb10; i++)
    {
      d = d + 0.125 * barbScale;
      x1    = (int)(x + x0*d);
      y1    = (int)(y + y0*d);
      x2    = (int)(x + x0*(d+slant) - y0*barb);
      y2    = (int)(y + y0*(d+slant) + x0*barb);
      graphics.drawLine(x1, y1, x2, y2);
    }

    // Draws the staff from the base to the last staff point computed. For calm or light wind that
    // is the point set before any ten-knot barb.
    graphics.drawLine(x, y, x1, y1);

    // The speed text sits beyond the last staff point by half the current distance d along the
    // staff.
    if (drawSpeedLabel) {
        int xTemp = (int) (x1 + x0 * (d * .5));
        int yTemp = (int) (y1 + y0 * (d * .5));
        graphics.drawString(speedStr, xTemp, yTemp);
    }
    // Flags lengthen the staff by another 0.125 × poleScale and are then drawn outward from that
    // point.
    if( nbarb50 > 0 )
    {                               /* put on pole if needed */
      d = d + 0.125 * poleScale;
      x1    = (int)(x + x0*d);
      y1    = (int)(y + y0*d);
      graphics.drawLine(x, y, x1, y1);
      barbsDrawn = true;
    }

    // Sine and cosine of 195 degrees set the direction from each flag's far corner to its third
    // corner, which lies barb pixels away.
    double s195  = Math.sin(195./57.3);
    double c195  = Math.cos(195./57.3);

    // Each flag fills the triangle between the staff point at d, the point 0.3 × barbScale further
    // out, and the third corner. The far point becomes the next flag's near point, so consecutive
    // flags touch.
    for(i=0; i<nbarb50; i++)
    {
      x1 = (int)(x + x0*d);
      y1 = (int)(y + y0*d);

      d  = d + 0.3 * barbScale;
      int x3 = (int)(x + x0*d);
      int y3 = (int)(y + y0*d);

      x2 = (int)(x3 + barb*(x0*s195 + y0*c195 ));
      y2 = (int)(y3 - barb*(x0*c195 - y0*s195 ));

      xp[0] = x1;
      xp[1] = x2;
      xp[2] = x3;

      yp[0] = y1;
      yp[1] = y2;
      yp[2] = y3;

      graphics.fillPolygon(xp, yp, 3);
      x1 = x3;
      y1 = y3;
    }

    // barbsDrawn stays false only when all three counts are zero, which is speeds below 2.5 kt.
    // Then a 4-pixel dot in the current color is centered on (x,y).
    if (!barbsDrawn) {
      g.drawImage(getPlotPointImage(g.getColor()), x - 2, y - 2, null);
    }
    g.setFont(oldFont);
  }

  /**
   * plotBarb2 - newer stick plotting routine with barbs for all wind speeds
   *
   *
   * @param g           - graphics device (java.awt.Graphics)
   * @param dir_degrees - wind direction  (degrees)
   * @param speed_kts   - wind speed      (knots)
   * @param lon         - longitude (not used)
   * @param lat         - latitude - value selects Northern vs Southern rendering
   * @param x        - current x location
   * @param y        - current y location
   * @param shaft_len - length of barb shaft (pixels)
   * @param tick_len - length of tickmarks (pixels)
   * @param station_posn_circle_radius - diameter of circle plotted at the base of the barb;
   *      no circle is drawn if it is 0 or less
   *
   */
  public static void plotBarb2(java.awt.Graphics g,
                               float dir_degrees, float speed_kts,
                               float lon, float lat,
                               int x, int y,
                               int shaft_len, int tick_len, int station_posn_circle_radius) {
      // Draws with the direction label off.
      plotBarb2(g, dir_degrees, speed_kts, lon, lat, x, y, shaft_len, tick_len, station_posn_circle_radius,
              false);
  }

  /**
   * Barb layout sized by a fixed shaft length, with symbol spacing set by the shaft length and
   * speed. lat chooses the side the ticks lean to, and showLabels adds a one-digit direction label
   * past the tip.
   */
  public static void plotBarb2(java.awt.Graphics g,
   float dir_degrees, float speed_kts,
   float lon, float lat,
   int x, int y,
   int shaft_len, int tick_len, int station_posn_circle_radius,
   boolean showLabels) {


    // Speeds above 350 kt mark missing data, and nothing is drawn, not even the station circle.
    if (speed_kts > 350.0f){ return; /* wind is missing */ }

    // Draw a circle at the plotting area, if desired
    if (station_posn_circle_radius>0) {
      // The argument acts as the circle's diameter: the arc box is that many pixels wide and is
      // shifted by half of it, so the circle is centered on (x,y).
      int circle_r2 = station_posn_circle_radius / 2;
      g.drawArc(x-circle_r2, y-circle_r2,
   station_posn_circle_radius, station_posn_circle_radius,
   0, 360);
    }


    /* Determine the orientation of the barbs.
       For Southern Hemisphere, tick marks to plot are on the opposite
       side of the shaft from the Northern Hemisphere.
    */
    double wind_ticks_angle_to_shaft = 70.0f;
    double tick_rel_angle;
    // Latitude 0 counts as northern. Ticks lean 70 degrees to one side of the shaft, mirrored for
    // negative latitudes, and lon is never read.
    if (lat >= 0.0) {
      tick_rel_angle =  wind_ticks_angle_to_shaft;   // Northern
    }
    else {
      tick_rel_angle = -1.0f*wind_ticks_angle_to_shaft;   // Southern
    }


    // create a unit vector to point in the wind direction
    double dirrad = dir_degrees*(Math.PI/180.0);
    // Offsets are built with y pointing up (sin for x, cos for y) and negated only when added to
    // the screen y, so direction 0 points the shaft straight up. floor(v + 0.5) rounds each pixel
    // to the nearest one.
    double cosdir = Math.cos(dirrad);
    double sindir = Math.sin(dirrad);

    /* Draw the wind barb shaft */
    int x_end = (x + (int)java.lang.Math.floor(shaft_len*sindir + 0.5) );
    int y_end = (y - (int)java.lang.Math.floor(shaft_len*cosdir + 0.5) );

    g.drawLine(x , y , x_end, y_end);

    /* Determine the location to draw the barb tickmarks - direction of the tick
       marks depends on whether we are plotting "Northern Hemisphere" we Southern
       Hemisphere reommendations - all determined by the tick_rel_angle set above.
    */
    double tick_rad = dirrad + (tick_rel_angle*(Math.PI/180.0) );
    // The tick offset is tick_len pixels along the shaft direction turned by tick_rel_angle. Added
    // to a shaft point, it gives the tick's free end.
    double tick_point_offset_x = tick_len*Math.sin( tick_rad );
    double tick_point_offset_y = tick_len*Math.cos( tick_rad );

    // Determine the distance (along the barb_shaft vector) to put
    // each barb mark.
    double tick_spacing = 0.0;
    // Symbols are spaced one 7.5th of the shaft apart, or one 10th at 150 kt and above where more
    // must fit, and never closer than 3 pixels. A 30-pixel shaft gives 4 or 3.
    if (speed_kts < 150.0) {
      tick_spacing = shaft_len/7.5;
    }
    else {
      tick_spacing = shaft_len/10.0;
    }
    if (tick_spacing < 3.0) tick_spacing = 3.0;

    double tick_dx = tick_spacing*sindir;
    double tick_dy = tick_spacing*cosdir;

    double speed_left = (double)speed_kts;;
    double shaft_left = (double)shaft_len;

    // (x_inner, y_inner) is the current shaft position relative to the base. It starts at the tip
    // and moves one spacing toward the base per symbol drawn.
    double x_inner = shaft_left*sindir;
    double y_inner = shaft_left*cosdir;

    /* Plot the pennants (filled triangle representing speeds of 50 kts or greater)    */
    while( speed_left >= 47.5) {
      // A pennant needs 47.5 kt left, so 48 kt draws one pennant, leaves -2 and draws nothing
      // else. Each pennant spans one spacing, from the outer to the inner shaft point, with its
      // apex at the outer point plus the tick offset; it is outlined and filled.
      double x_outer = x_inner;
      double y_outer = y_inner;
      x_inner -= tick_dx;
      y_inner -= tick_dy;
      double x_point = x_outer + tick_point_offset_x;
      double y_point = y_outer + tick_point_offset_y;
      // Now fill in the triangle
      int[] xPoints = {
  x + (int)java.lang.Math.floor( x_outer + 0.5),
  x + (int)java.lang.Math.floor( x_point + 0.5),
  x + (int)java.lang.Math.floor( x_inner + 0.5)
      };
      int[] yPoints = {
  y - (int)java.lang.Math.floor( y_outer + 0.5),
  y - (int)java.lang.Math.floor( y_point + 0.5),
  y - (int)java.lang.Math.floor( y_inner + 0.5),
      };
      g.drawPolygon(xPoints, yPoints, xPoints.length);
      g.fillPolygon(xPoints, yPoints, xPoints.length);
      speed_left -= 50.0;
      shaft_left = -1.0*tick_spacing;
    }

    /* Plot the Full Barbs (marks representing speeds of 10 kts up to 45 kts) */
    if(speed_kts > 47.5) {
      // After any pennant, an extra half spacing separates the pennants from the first full barb.
      x_inner -= tick_dx/2.0;
      y_inner -= tick_dy/2.0;
    }
    // Full barbs take 10 kt each while 7.5 or more is left, each drawn from the outer point to
    // that point plus the tick offset. At 65 kt: one pennant leaves 15, then the half-step gap,
    // then one barb leaves 5 for the half barb.
    while( speed_left >= 7.5) {
      double x_outer = x_inner;
      double y_outer = y_inner;
      x_inner -= tick_dx;
      y_inner -= tick_dy;
      double x_point = x_outer + tick_point_offset_x;
      double y_point = y_outer + tick_point_offset_y;
      // Now draw the tick mark
      g.drawLine(x + (int)java.lang.Math.floor( x_outer + 0.5),
  y - (int)java.lang.Math.floor( y_outer + 0.5),
  x + (int)java.lang.Math.floor( x_point + 0.5),
  y - (int)java.lang.Math.floor( y_point + 0.5));
      speed_left -= 10.0;
      shaft_left = -1.0*tick_spacing;
    }

    /* Plot the Small (half) Barb mark (representing speeds of 5 kts */
    if(speed_kts < 7.5) {
      // A wind under 7.5 kt has only a half barb, so it moves one spacing in from the tip instead
      // of sitting at the shaft end.
      x_inner -= tick_dx;
      y_inner -= tick_dy;
    }
    // A remainder of 2.5 kt or more becomes a half-length tick at the current point. Smaller
    // remainders are dropped.
    if(speed_left >= 2.5) {
      double x_point = x_inner + (tick_point_offset_x/2.0);
      double y_point = y_inner + (tick_point_offset_y/2.0);
      // Now draw the tick mark
      g.drawLine(x + (int)java.lang.Math.floor( x_inner + 0.5),
  y - (int)java.lang.Math.floor( y_inner + 0.5),
  x + (int)java.lang.Math.floor( x_point + 0.5),
  y - (int)java.lang.Math.floor( y_point + 0.5));
    }
    if (showLabels) {
        int iangle;
        // The label is the tens digit of the rounded direction. (int)(dir + 5) is divided by 10 in
        // integer math and then taken mod 10, so 247 gives 25 and label "5"; negative directions
        // round the other way and can give a negative digit.
        if ( dir_degrees >= 0.0 ) {
           iangle = (int) (dir_degrees + 5.0f)/10;
        } else {
            iangle = (int) (dir_degrees - 5.0f)/10;
        }
        iangle = iangle % 10;
        String label = ""+iangle;
         // The label is pushed past the shaft tip by its own pixel width along the shaft and drawn
         // by Formatter.drawFloatingString with the context's color and background. g must be a
         // Graphics2D here.
         double pixels =  g.getFontMetrics().stringWidth(label);
         x_end = (int)(x_end + pixels*sindir);
         y_end = (int)(y_end - pixels*cosdir);
        Graphics2D g2d = (Graphics2D)g;
        Formatter.drawFloatingString(label, g, g.getFont(), x_end, y_end, 0.5, g2d.getColor(), g2d.getBackground(), 3);
    }
  }   /* end plotBarb2(java.awt.Graphics,
             float, float,
             float, float, int, int, int, int, int, boolean) */


    public static void plotVector(float dir,
                                      float speed,
                                      java.awt.Graphics graphics,
                                      int x,
                                      int y,
                                      int scale,
                                      int pt_size) {
        // Draws with a 1-pixel stroke.
        plotVector(dir, speed, graphics, x, y, scale, pt_size, 1.0f);
     }

  public static void plotVector(float dir,
                                 float speed,
                                 java.awt.Graphics g,
                                 int x,
                                 int y,
				 int scale,
				 int pt_size,
                                 float lineThickness) {
    // g must be a Graphics2D. The stroke is set even when dir is out of range, and it stays set
    // after the method returns.
    Graphics2D graphics = (Graphics2D) g;
    Stroke basicStroke = new BasicStroke(lineThickness);
    graphics.setStroke(basicStroke);


    // Each arrow head stroke is 5 pixels long.
    int arrowLength = 5;

    // don't draw if direction is bad value
    if (dir <= 360.0f) {
      // calc angle in radians for arrow head
      double angle = Math.PI+Math.atan2(Math.cos(dir*Math.PI/180.0),
			   Math.sin(dir*Math.PI/180.0));
      // apply a scale factor to vector length
      double vectorLength = speed * 0.2 * scale;

      // atan2(cos d, sin d) turns a compass bearing into a standard math angle, and adding π
      // reverses it, so the arrow points away from the given direction. For dir 0, π/2 + π = 3π/2,
      // so x1 = x and y1 = y + length, pointing down. Length is speed × 0.2 × scale, so 10 kt at
      // scale 5 gives 10 pixels.
      int x1 = (int)(x + Math.cos(angle) * vectorLength);
      int y1 = (int)(y - Math.sin(angle) * vectorLength);
      drawArrow(x, y, x1, y1, arrowLength, 70.0, graphics);
    }  /* end if(dir...) */
  }  /* end plotVector */

  public static Point drawTimeAxisNowMark(
          Graphics graphics,
          java.awt.Font labelFont,
          int totalPossibleWidthInPixels,
          Point2D.Double axisOrigin,
          long startTime,
          long endTime) {

      // The current time is read from the application's time manager, and its x is mapped along
      // the axis like any tick.
      int x = calcPixelXFromTime(
              JAMLocator.getJAMLocator().getJAM(null).getTimeManager().getDate().getTime(),
              startTime, endTime,
              totalPossibleWidthInPixels, (int)axisOrigin.getX());

      Point centerPt = null;

      // The mark is drawn only when x falls between 0 and totalPossibleWidthInPixels. Otherwise
      // nothing is drawn and null is returned, so callers must check the result.
      if(x >= 0 &&
              x <= totalPossibleWidthInPixels) {
          // Three adjacent vertical lines, each reaching 7 pixels above and below the axis y, form
          // a 3-pixel-wide red marker. The color stays set on graphics.
          int halfHeight = 7;
          int y = (int)axisOrigin.getY();
          graphics.setColor(DEFAULT_NOW_LINE_COLOR);
          graphics.drawLine(x - 1, y - halfHeight, x - 1, y + halfHeight);
          graphics.drawLine(x, y - halfHeight, x, y + halfHeight);
          graphics.drawLine(x + 1, y - halfHeight, x + 1, y + halfHeight);

          centerPt = new Point(x, y);
      }
      return centerPt;
  }

  public static int drawTimeAxisTicks(
      Graphics graphics, java.awt.Font labelFont,
      int totalPossibleWidthInPixels, Point2D.Double axisOrigin,
      long startTime, long endTime,
      List intervals, List majorTickIntervals,
      long minorTickIntervalLength,
      long majorTickIntervalLength) {
    // Uses title height 0, a 15-pixel slider band and 16-pixel label rows.
    return drawTimeAxisTicks(
        graphics, 0, 15, 16, labelFont, totalPossibleWidthInPixels,
        axisOrigin, startTime, endTime,
        intervals, majorTickIntervals,
        minorTickIntervalLength,
        majorTickIntervalLength);
  }  
  
  /**
   * Draws the time axis tick marks with their time and date labels.
   *
   * @return the largest y coordinate drawn
   */
  public static int drawTimeAxisTicks(
          Graphics graphics,
          int titleHeight,
          int sliderAxisHeight,
          int labelRowHeight,
          java.awt.Font labelFont,
          int totalPossibleWidthInPixels,
          Point2D.Double axisOrigin,
          long startTime,
          long endTime,
          List intervals,
          List majorTickIntervals,
          long minorTickIntervalLength,
          long majorTickIntervalLength
          ) {
      
      // max tracks the largest y of every tick line and label drawn and is the value returned. An
      // empty intervals list draws nothing and returns 0.
      int max = 0;

      FontMetrics labelFontMetrics = graphics.getFontMetrics(labelFont);

      graphics.setColor(Color.black);

      int majorIntervals = 0;
      
      Date firstDate = null;

      Calendar firstDateCal = null;

      // intervals must hold Date objects. firstDateCal is non-null only for a non-empty list, and
      // later it only gates the setup of previousInterval.
      if(intervals.size()>0) {
           firstDateCal =  new GregorianCalendar(TimeZone.getTimeZone("UTC"));

          firstDate = (Date) intervals.get(0);
         
          if(firstDate != null) {
              firstDateCal.setTime(firstDate);
          }
      }

      // Draw tick marks
      int tickIndex = 0;
      boolean firstMajorTick = true;


      // calUtil is reused to compute period boundaries, and startUtil reads the calendar fields of
      // startTime. All calendars use UTC so that they match the Z-suffixed labels.
      Calendar calUtil = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
      Calendar startUtil = new GregorianCalendar(TimeZone.getTimeZone("UTC"));

      // Three separate iterators walk the same list: one for tick lines, one for major labels and
      // one for minor labels.
      Iterator tickIter = intervals.iterator();
      Iterator labelIter = intervals.iterator();
      Iterator minorLabelIter = intervals.iterator();
      long millisInWeek = TimeUtils.ONE_WEEK_IN_MS;
      long millisInDay = TimeUtils.ONE_DAY_IN_MS;
      long millisInHour = TimeUtils.ONE_HOUR_IN_MS;    
      int y1 = 0;
      int y2 = 0;
      
      // Tick pass: each date gets a vertical line at its x. A tick is major only if
      // majorTickIntervals contains an equal Date.
      while(tickIter.hasNext()) {     //This will draw first row of ticks in window times

          Date thisTickDate = (Date) tickIter.next();

          int thisTimePixelX = calcPixelXFromTime(thisTickDate.getTime(), startTime, endTime,
            totalPossibleWidthInPixels, (int)axisOrigin.getX());                

          // Major ticks are black and span the whole slider band, from titleHeight to titleHeight
          // + sliderAxisHeight below the axis y. Other ticks are light gray, inset 3 pixels at the
          // top and 5 at the bottom.
          if (majorTickIntervals.contains(thisTickDate)) {
              graphics.setColor(Color.BLACK);
                y1 = titleHeight + (int)axisOrigin.getY();
                y2 = titleHeight + sliderAxisHeight + (int)axisOrigin.getY();
              graphics.drawLine(
                thisTimePixelX, y1, thisTimePixelX, y2);
              max = findMax(max, y2, y1);
          } else {
              graphics.setColor(Color.LIGHT_GRAY);
                y1 = titleHeight + 3 + (int)axisOrigin.getY();
                y2 = titleHeight + sliderAxisHeight - 5 + (int)axisOrigin.getY();
              graphics.drawLine(
                thisTimePixelX, y1, thisTimePixelX, y2);
              max = findMax(max, y2, y1);              
          }

          // Count the major ticks
          if(majorTickIntervals.contains(thisTickDate)) {

             
              // majorIntervals ends as the count of major ticks, and tickIndex as the count of all
              // ticks.
              majorIntervals++;

              firstMajorTick = false;
          }

          tickIndex++;
      }
 
    //handle minor tickmark labels
      boolean minorTickMode = false;
      long totalTimeSpan = endTime - startTime;
      // With no major ticks, every tick counts as a major interval, so the per-interval widths
      // below have a divisor.
      if (majorIntervals==0) {
        majorIntervals = tickIndex;  //hack when have less than a minor tick to show.
      }
      // Minor labels get their own pass only when minor spacing is shorter than major spacing.
      if (minorTickIntervalLength<majorTickIntervalLength) {
          minorTickMode = true;
      }
      // Major spacing is treated as at least one hour for every label decision below. This changes
      // only the local copy.
      if (majorTickIntervalLength<millisInHour) {               //change tickmark to minimum one hour or maintain day and week currently
          majorTickIntervalLength = millisInHour;
      }   
      int previousInterval = 0;
      int currentInterval = 0;
      // These are the full pixel widths of the sample time and date labels. c_date_fits and
      // c_time_fits are how many such labels fit across the whole axis.
      float c_timeLabel = calcLabelFontInset(graphics, labelFont, TIME_LABEL_FORMAT) * 2;
      float c_dateLabel = calcLabelFontInset(graphics, labelFont, DATE_LABEL_FORMAT) * 2;
      float c_date_fits = (float)totalPossibleWidthInPixels/c_dateLabel;
      float c_time_fits = (float)totalPossibleWidthInPixels/c_timeLabel;
      float c_date_fits_day = 0;
      float c_date_fits_week = 0;
      float c_date_fits_month = 0;
      float c_time_fits_hour = 0;
      float c_time_fits_minute = 0;
      float c_interval = 0;
      float c_minor_interval = 0;
      // c_interval is axis width per major interval, found by integer division before widening.
      // c_time_fits_hour is how many time labels fit in one interval: 600 px over 12 majors is 50
      // px, and a 40-px label gives 1.25.
      if (intervals.size()>0 && majorIntervals!=00 ) {
        c_interval = totalPossibleWidthInPixels/majorIntervals;
        c_minor_interval = totalPossibleWidthInPixels/intervals.size();
      } 
      c_time_fits_hour = c_interval/c_timeLabel;
      int previousBumpMonth = 0;
      boolean usingSelectiveDateDisplay = false;
      boolean bumpDay = false;
      boolean bumpWeek = false;
      boolean usingSelectiveTimeDisplay = false;
      // These are whole days and whole weeks in the span, truncated by long division, so a 10-day
      // span gives 10 and 1.
      c_date_fits_day = totalTimeSpan/millisInDay;
      c_date_fits_week = totalTimeSpan/millisInWeek;
      // In minor mode this is minor steps per major step, so 60 minutes over 15 minutes gives 4.
      if (minorTickMode) {
        c_time_fits_minute = majorTickIntervalLength/minorTickIntervalLength;
      }
      long currentIntervalMillis = 0;
      // Date labels are thinned when fewer fit across the axis than there are days. bumpDay then
      // watches for week changes instead of day changes, and bumpWeek watches for month changes
      // when even the week count will not fit.
      if (majorTickIntervalLength < millisInWeek && c_date_fits < c_date_fits_day) {
         bumpDay = true;
         bumpWeek = false;
         usingSelectiveDateDisplay = true;
         if (c_date_fits < c_date_fits_week) {
           bumpDay = false;
           bumpWeek = true;
         }
      }
      else if (majorTickIntervalLength < millisInDay * 27 && c_date_fits < c_date_fits_week) {
        // With major spacing under 27 days and more weeks than date labels can fit, month changes
        // are tracked instead.
        bumpDay = false;
        bumpWeek = true;
        usingSelectiveDateDisplay = true;
      }
           
      // previousInterval starts as the period holding startTime, chosen by the same branch rules
      // as each label below: day of month, week of month plus month, or month. The first tick is
      // therefore compared against the axis start.
      if (firstDateCal!=null) {
        startUtil.setTimeInMillis(startTime);
        //set up place holder for start of next day
        if (majorTickIntervalLength < millisInWeek && !usingSelectiveDateDisplay) {
            previousInterval=startUtil.get(Calendar.DAY_OF_MONTH);
          
        }  else if(majorTickIntervalLength < millisInDay * 27 && !usingSelectiveDateDisplay ||
                   usingSelectiveDateDisplay && bumpDay) {
            previousInterval=startUtil.get(Calendar.WEEK_OF_MONTH);
            previousBumpMonth=startUtil.get(Calendar.MONTH);
        }
        
        else if(majorTickIntervalLength > millisInDay * 27 || bumpWeek) {
            previousInterval=startUtil.get(Calendar.MONTH);   
        }
      }
      
      int timeLabelIndex = 0;
      int currentDay = 0;
      int currentWeek = 0;
      int currentMonth = 0;
      int currentBumpMonth = 0;
      long nextIntervalMillis = 0;
      long thisRightEdge = 0;
      long nextLeftEdge = 0;
      long tempInterval = 0;
      long virtualStart = 0;
      float monthIntervalsToShow = 0;
      double timeMod = 0;
      double dateMod = 0;
      boolean showingTime = true;
      boolean virtualBump = false;
      boolean firstTimeTickFits = true;
      boolean firstDateTickFits = true;
      firstMajorTick = true;     
      // Label pass: only major ticks are labeled. Time text goes in the first row under the slider
      // band, and date text in the second.
      while (labelIter.hasNext()) { //This will draw the time and date labels

          Date thisTickDate = (Date) labelIter.next();
        
          
          Calendar thisLabelCal = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
          thisLabelCal.setTimeInMillis(thisTickDate.getTime());
          // This reduces to 1 / c_time_fits_hour, the number of major intervals one time label
          // needs. For example, 0.8 labels per interval gives 1.25, rounded up to label every 2nd
          // major tick; below 1, every major tick gets a label.
          float dayIntervalsToShow = (float)majorIntervals/(c_time_fits_hour * (float)majorIntervals);
          // Ratio of weeks in the span to date labels that fit across the axis.
          monthIntervalsToShow = c_date_fits_week/c_date_fits;
          if (firstMajorTick) {
            if (dayIntervalsToShow<1) {
              timeMod = 1;
              usingSelectiveTimeDisplay = false;
            } else {
              timeMod = Math.ceil(new Float(dayIntervalsToShow).doubleValue());
              usingSelectiveTimeDisplay = true;             
            }
          }
          
         // With weekly majors under bumpWeek, a ratio of 1 or more sets dateMod to its ceiling and
         // turns on virtualBump. The label tests then use tickIndex modulo dateMod instead of the
         // period-change test.
         if (bumpWeek && majorTickIntervalLength == millisInWeek) {
           if (monthIntervalsToShow < 1) {
             dateMod = 1;
           } else {
             virtualBump = true;
             dateMod = Math.ceil(new Float(monthIntervalsToShow).doubleValue());           
           }
         }
         
         // Time labels are hidden when dates are thinned, or when majors under 12 hours cover more
         // than a week.
         if (bumpDay || bumpWeek) {
           showingTime = false;
         } else if (majorTickIntervalLength < millisInHour * 12 &&  totalTimeSpan > millisInWeek) {
           showingTime = false;
         } 
         // For each label, picks the calendar period used to detect date changes and its length in
         // ms. The period is a day, a week (also recording the month), or the label's whole month,
         // for example 30 days for a 30-day month.
         if (majorTickIntervalLength < millisInWeek && !usingSelectiveDateDisplay) {
            currentDay = thisLabelCal.get(Calendar.DAY_OF_MONTH);
            currentInterval = currentDay;
            currentIntervalMillis = millisInDay;
            
        } else if (majorTickIntervalLength < millisInDay * 27 && !usingSelectiveDateDisplay ||
                   usingSelectiveDateDisplay && bumpDay) {
            currentWeek = thisLabelCal.get(Calendar.WEEK_OF_MONTH);
            currentInterval = currentWeek;
            currentBumpMonth = thisLabelCal.get(Calendar.MONTH);
            currentIntervalMillis = millisInWeek;
        } else if(majorTickIntervalLength > millisInDay * 27 || bumpWeek) {
            currentMonth = thisLabelCal.get(Calendar.MONTH);
            currentInterval = currentMonth;        
            currentIntervalMillis = thisLabelCal.getActualMaximum(Calendar.DAY_OF_MONTH) * millisInDay;
        }         
        boolean roundDown = false;
        double tempMod = timeMod;
        // breakPoint is half the major steps in one period, so hourly majors over a day give 24/2
        // = 12. A timeMod above it is rounded down, otherwise up.
        int breakPoint = new Long(currentIntervalMillis/majorTickIntervalLength).intValue()/2;
        int roundCount = 0;       
        if (timeMod > breakPoint) {
          roundDown = true;
        }      
        //If time mod isn't an even multiple of the interval increment to easy to divide
        if (usingSelectiveTimeDisplay && showingTime && firstMajorTick) {
          // Nudges timeMod until it divides the steps per period, so labels repeat evenly each
          // period; 24 steps with timeMod 5 moves to 6. Passing 12 or reaching 1 or less restores
          // the original value and logs a warning.
          while (new Long(currentIntervalMillis/majorTickIntervalLength).intValue()%timeMod != 0) {                     
            if (roundDown) {
              timeMod--;
            }  
            else {
              timeMod++;
            } 
            if (timeMod > 12 || timeMod <= 1) {
              _log.warning( "DrawingUtils.drawTimeAxisTicks: Error rounding major tick timeMod - mod greater than available space");             
              timeMod = tempMod;
              break;
            }            
          }
          
        }  
        // On the first major tick, calUtil becomes midnight UTC of the next day, or with bumpDay
        // the start-of-week day one week on. virtualStart is one period earlier, the start of the
        // period holding the first label.
        if (firstMajorTick) { 
          calUtil.set(thisLabelCal.get(Calendar.YEAR), thisLabelCal.get(Calendar.MONTH), thisLabelCal.get(Calendar.DAY_OF_MONTH),
              thisLabelCal.get(Calendar.HOUR_OF_DAY), thisLabelCal.get(Calendar.MINUTE), thisLabelCal.get(Calendar.SECOND));           
          if (bumpDay) {
            calUtil.set(Calendar.WEEK_OF_MONTH, thisLabelCal.get(Calendar.WEEK_OF_MONTH));
            calUtil.set(Calendar.DAY_OF_WEEK, thisLabelCal.getActualMinimum(Calendar.DAY_OF_WEEK));
            calUtil.setTimeInMillis(calUtil.getTimeInMillis() + millisInWeek);
          } else {
            calUtil.set(Calendar.DAY_OF_MONTH,thisLabelCal.get(Calendar.DAY_OF_MONTH) + 1);
          }
          calUtil.set(Calendar.HOUR_OF_DAY, calUtil.getActualMinimum(Calendar.HOUR_OF_DAY));
          calUtil.set(Calendar.MINUTE, calUtil.getActualMinimum(Calendar.MINUTE));
          calUtil.set(Calendar.SECOND, calUtil.getActualMinimum(Calendar.SECOND));                
          nextIntervalMillis = calUtil.getTimeInMillis();
          virtualStart = nextIntervalMillis - currentIntervalMillis;                 
        }
        
        // timeLabelIndex starts as the whole major steps from virtualStart to startTime, plus one,
        // so midnight to 05:00 with hourly majors gives 6. This aligns the modulo test with the
        // period start instead of the axis start.
        if (firstMajorTick && usingSelectiveTimeDisplay) {        
          timeLabelIndex = new Long(startTime - virtualStart).intValue()/new Float(majorTickIntervalLength).intValue();
          timeLabelIndex++;
        }
        // Checks whether the first time label would overlap the next label the modulo rule draws,
        // nextTick steps ahead; index 6 with timeMod 4 gives 4 - 2 = 2 steps. Edges are the tick x
        // plus or minus half a sample label.
        if (firstMajorTick && usingSelectiveTimeDisplay && showingTime) {
          tempInterval = majorTickIntervalLength;
          int modTemp = new Double(timeMod).intValue();
          int nextTick = modTemp - (timeLabelIndex%modTemp);
          long nextTickTime = thisLabelCal.getTimeInMillis() + (nextTick * tempInterval);         
          nextLeftEdge = calcPixelXFromTime(nextTickTime, startTime, endTime,
            totalPossibleWidthInPixels, (int)axisOrigin.getX());
          nextLeftEdge -=  calcLabelFontInset(graphics, labelFont, TIME_LABEL_FORMAT);
          thisRightEdge = calcPixelXFromTime(thisLabelCal.getTimeInMillis(), startTime, endTime,
            totalPossibleWidthInPixels, (int)axisOrigin.getX());
          thisRightEdge+=  calcLabelFontInset(graphics, labelFont, TIME_LABEL_FORMAT);  
          if (thisRightEdge >= nextLeftEdge) {
            firstTimeTickFits = false;           
          }
        }
        //calculate left edge of second date tick of interval
        if (firstMajorTick) {
          // Runs the same overlap test between the first date label and the one at the next period
          // boundary. When times are hidden, an overlap also cancels the forced first time label.
          nextLeftEdge = calcPixelXFromTime(nextIntervalMillis, startTime, endTime,
            totalPossibleWidthInPixels, (int)axisOrigin.getX());
          nextLeftEdge -=  calcLabelFontInset(graphics, labelFont, TIME_LABEL_FORMAT);
          thisRightEdge = calcPixelXFromTime(thisTickDate.getTime(), startTime, endTime,
            totalPossibleWidthInPixels, (int)axisOrigin.getX());
          thisRightEdge+=  calcLabelFontInset(graphics, labelFont, TIME_LABEL_FORMAT); 
          if (thisRightEdge >= nextLeftEdge) {
            firstDateTickFits = false;
            if (!showingTime) firstTimeTickFits = false;           
          }
        }
        
        int thisTimePixelX = calcPixelXFromTime(thisTickDate.getTime(), startTime, endTime,
            totalPossibleWidthInPixels, (int)axisOrigin.getX());
        if(majorTickIntervals.contains(thisTickDate)) {
            //ensure that dates are not misfiring when vertical lines are drawn at the date change
            if (previousBumpMonth != currentBumpMonth && bumpDay) {
              // Under bumpDay, when the month differs from the stored month and this tick is not
              // the expected boundary, the stored month and period take the current values, so
              // this tick reports no date change.
              if(thisLabelCal.getTimeInMillis() != nextIntervalMillis) {
                previousBumpMonth = currentBumpMonth;
                previousInterval = currentInterval;
              }
            }
            // A period change (outside bumpWeek) restarts the label index, resets both fit flags
            // and sets the next expected boundary one period ahead.
            if (previousInterval != currentInterval && !bumpWeek) {
              timeLabelIndex = 0;
              firstDateTickFits = true;
              firstTimeTickFits = true;
              nextIntervalMillis = thisLabelCal.getTimeInMillis() + currentIntervalMillis;  
            }
            graphics.setColor(Color.BLACK);
            graphics.setFont(labelFont);           
            
                // Time text uses the pattern H:mm'Z' in UTC and is centered on the tick.
                String label =
                  Formatter.toString(
                      thisLabelCal.getTime(),
                      "UTC",
                      Locale.US,
                      "H:mm'Z'");

                int labelWidth = labelFontMetrics.stringWidth(label);
                int y = 0;
                // Three rules are tried in order. With no thinning, each major tick gets a time.
                // Otherwise a time is drawn at a period change (or on dateMod ticks under
                // virtualBump), or when the index is a multiple of timeMod while times are shown.
                // The first tick is drawn in any rule when its fit check passed.
                if (!usingSelectiveTimeDisplay && !usingSelectiveDateDisplay ||
                    firstMajorTick && firstTimeTickFits) {
                  y = titleHeight +sliderAxisHeight + labelRowHeight 
                    -labelFontMetrics.getDescent() + (int)axisOrigin.getY();
                  graphics.drawString(label, thisTimePixelX
                      - labelWidth / 2, y);
                  max = findMax(max, y);
                  if (firstMajorTick) {
                    // After the first label, the next expected boundary becomes one period after
                    // virtualStart.
                    nextIntervalMillis = virtualStart + currentIntervalMillis;
                  }             
                } else if (previousInterval != currentInterval && !virtualBump ||
                  firstMajorTick && firstTimeTickFits || 
                  (tickIndex % dateMod == 0) && virtualBump) {
                 
                  y = titleHeight +sliderAxisHeight + labelRowHeight 
                      - labelFontMetrics.getDescent() + (int)axisOrigin.getY();
                  graphics.drawString(label, thisTimePixelX
                      - labelWidth / 2, y);
                  max = findMax(max, y);
                                
                } else if(timeLabelIndex%timeMod==0 && showingTime || firstMajorTick && firstTimeTickFits) {              
                  y = titleHeight +sliderAxisHeight + labelRowHeight 
                    -labelFontMetrics.getDescent() + (int)axisOrigin.getY();
                  graphics.drawString(label, thisTimePixelX - labelWidth / 2, y);
                  max = findMax(max, y);
                  if (firstMajorTick) {
                    nextIntervalMillis = virtualStart + currentIntervalMillis;
                  }           
                }                         
                
              // Date text (M/d) goes in the second row. With no thinning it appears at each period
              // change and on the first tick if it fits. previousInterval is updated only when a
              // date is drawn.
              if (!usingSelectiveDateDisplay && !usingSelectiveTimeDisplay) {
                if (previousInterval != currentInterval || firstMajorTick && firstDateTickFits) {
                  y = titleHeight +sliderAxisHeight + 2 * labelRowHeight -
                    labelFontMetrics.getDescent() + (int)axisOrigin.getY();
                  String dateLabel =
                    Formatter.toString(
                        thisLabelCal.getTime(), "UTC",
                        Locale.US, "M/d");
                  int dateLabelWidth =
                    labelFontMetrics.stringWidth(dateLabel);
                  graphics.drawString(dateLabel, thisTimePixelX - dateLabelWidth / 2, y);
                  max = findMax(max, y);
                  previousInterval = currentInterval;
                }
              } else {              
                // Under thinning, the same test as the time row decides, with dateMod taking the
                // place of the change test when virtualBump is set.
                if (previousInterval != currentInterval && !virtualBump || 
                  firstMajorTick && firstDateTickFits || (tickIndex % dateMod == 0) && virtualBump) {                
                  y = titleHeight +sliderAxisHeight + 2 * labelRowHeight -
                    labelFontMetrics.getDescent() + (int)axisOrigin.getY();
                  String dateLabel =
                    Formatter.toString(
                        thisLabelCal.getTime(), "UTC",
                        Locale.US, "M/d");
                  int dateLabelWidth =
                    labelFontMetrics.stringWidth(dateLabel);
                  graphics.drawString(dateLabel, thisTimePixelX - dateLabelWidth / 2, y);
                  max = findMax(max, y);
                  previousInterval = currentInterval;                                
                } 
              }
            firstMajorTick = false;
            timeLabelIndex++;
        }

        // tickIndex counts every tick and continues from the tick pass's total; the dateMod tests
        // read it.
        tickIndex++;
      }
      
      // Minor-pass state is reset, and currentIntervalMillis becomes one major step, the span
      // within which minor labels are spaced.
      boolean firstMinorTick = true;
      boolean usingSelectiveMinuteDisplay = false;
      tickIndex = 0;
      timeLabelIndex = 0;
      showingTime = true;
      firstTimeTickFits = true;
      currentIntervalMillis = majorTickIntervalLength;
      timeMod = 0;
      if (minorTickMode) { //This will draw second row of ticks in window times
        // Every date is visited, major ones included, but major ticks only reset the label index
        // and are not labeled here.
        while (minorLabelIter.hasNext()) {

          Date thisMinorTickDate = (Date)minorLabelIter.next();
          int thisTimePixelX = calcPixelXFromTime(thisMinorTickDate.getTime(), startTime, endTime,
            totalPossibleWidthInPixels, (int)axisOrigin.getX());
          Calendar thisTimeCal = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
          thisTimeCal.setTimeInMillis(thisMinorTickDate.getTime());
          // virtualStart is midnight UTC of the first tick's day, and the pixel spans below are
          // measured from it.
          if (firstMinorTick) {
            calUtil.set(thisTimeCal.get(Calendar.YEAR), thisTimeCal.get(Calendar.MONTH), thisTimeCal.get(Calendar.DAY_OF_MONTH),
                thisTimeCal.get(Calendar.HOUR_OF_DAY), thisTimeCal.get(Calendar.MINUTE), thisTimeCal.get(Calendar.SECOND));           
            calUtil.set(Calendar.DAY_OF_MONTH, thisTimeCal.get(Calendar.DAY_OF_MONTH));                
            calUtil.set(Calendar.HOUR_OF_DAY, 0);
            calUtil.set(Calendar.MINUTE, 0);
            calUtil.set(Calendar.SECOND, 0);        
            nextIntervalMillis = calUtil.getTimeInMillis() + millisInDay;
            virtualStart = calUtil.getTimeInMillis();
          }      
          // intervalTwo - intervalOne is one major step in pixels less one label width.
          // minorSpaceAvailable works out to one minor step in pixels, because both of its ends
          // add the same half label.
          float intervalOne = (float)calcPixelXFromTime(virtualStart, startTime, endTime,
            totalPossibleWidthInPixels, (int)axisOrigin.getX());
          intervalOne += calcLabelFontInset(graphics, labelFont, TIME_LABEL_FORMAT);
          
          float intervalTwo = (float)calcPixelXFromTime(virtualStart + majorTickIntervalLength, startTime, endTime,
            totalPossibleWidthInPixels, (int)axisOrigin.getX());   
          intervalTwo -= calcLabelFontInset(graphics, labelFont, TIME_LABEL_FORMAT);
          
          float minorIntervalTwo = (float)calcPixelXFromTime(
              virtualStart + minorTickIntervalLength, startTime, endTime,
              totalPossibleWidthInPixels, (int)axisOrigin.getX());    
          minorIntervalTwo += calcLabelFontInset(graphics, labelFont, TIME_LABEL_FORMAT);
          
          // spaceNeeded is the width of the labels between two majors, steps minus one labels: 4
          // steps with 40-px labels gives 120 px.
          float spaceNeeded = (c_time_fits_minute -1) * c_timeLabel;
          float minorSpaceAvailable = minorIntervalTwo - intervalOne;
          float spaceAvailable = intervalTwo - intervalOne;
          float minuteIntervalsToShow = spaceAvailable/spaceNeeded;
          float reverseInterval = c_timeLabel/minorSpaceAvailable;
          
          // Returns at once, skipping every remaining minor label, when minuteIntervalsToShow and
          // reverseInterval are both at most 1, or when a major step is narrower than one label.
          if (minuteIntervalsToShow <= 1 && reverseInterval <=1 || spaceAvailable < c_timeLabel) {
            return max;
          }          
          reverseInterval += 1;                 
          // If every minor label fits, all minor ticks are labeled. Otherwise timeMod is
          // ceil(reverseInterval + 1): a 40-px label over 25-px steps gives 1.6 + 1, rounded up to
          // 3.
          if (firstMinorTick) {
            if (minuteIntervalsToShow > 1) {
              timeMod = 1;
              usingSelectiveMinuteDisplay = false;
            } else {
              timeMod = Math.ceil(new Float(reverseInterval).doubleValue());
              usingSelectiveMinuteDisplay = true;
            }
          }
          // The index starts at the minor steps from midnight to startTime, plus one, so the
          // modulo lines up with midnight.
          if (firstMinorTick && usingSelectiveMinuteDisplay) {        
            timeLabelIndex = new Long(startTime - virtualStart).intValue()/new Float(minorTickIntervalLength).intValue();
            timeLabelIndex++;
          
          }
          boolean roundDown = false;
          double tempMod = timeMod;
          int breakPoint = new Long(majorTickIntervalLength/minorTickIntervalLength).intValue()/2;
          int roundCount = 0;       
          // Rounds down only when timeMod is above half the minor steps per major step and above
          // 2.
          if (timeMod > breakPoint && timeMod > 2) {
            roundDown = true;
          }      
          //If time mod isn't an even multiple of the interval increment to easy to divide
          if (usingSelectiveMinuteDisplay && firstMinorTick) {
            // Nudges timeMod until it divides the minor steps per major step. Past 20 or at 1 or
            // less the loop stops with a warning and keeps the last value.
            while (new Long(majorTickIntervalLength/minorTickIntervalLength).intValue()%timeMod != 0) {                     
              if (roundDown) {
                timeMod--;
              }  
              else {
                timeMod++;
              } 
              if (timeMod > 20 || timeMod <= 1) {
                _log.warning( "DrawingUtils.drawTimeAxisTicks: Error rounding minor tick timeMod - time mod exceeded available space");                 
                break;
              }
              
            }
          }               
          // The same first-label overlap check as in the major pass, measured in minor steps.
          if (firstMinorTick && usingSelectiveMinuteDisplay) {
            tempInterval = minorTickIntervalLength;
            int modTemp = new Double(timeMod).intValue();
            int nextTick = modTemp - (timeLabelIndex%modTemp);
            long nextTickTime = thisTimeCal.getTimeInMillis() + (nextTick * minorTickIntervalLength);         
            nextLeftEdge = calcPixelXFromTime(nextTickTime, startTime, endTime,
              totalPossibleWidthInPixels, (int)axisOrigin.getX());
            nextLeftEdge -=  calcLabelFontInset(graphics, labelFont, TIME_LABEL_FORMAT);
            thisRightEdge = calcPixelXFromTime(thisTimeCal.getTimeInMillis(), startTime, endTime,
              totalPossibleWidthInPixels, (int)axisOrigin.getX());
            thisRightEdge+=  calcLabelFontInset(graphics, labelFont, TIME_LABEL_FORMAT);  
            if (thisRightEdge >= nextLeftEdge) {
              firstTimeTickFits = false;           
            }
          }    
       
          // A major tick restarts the count, so minor labels are spaced from each major tick.
          if(majorTickIntervals.contains(thisMinorTickDate)) {
                  timeLabelIndex = 0;                 
          } 

          graphics.setColor(Color.BLACK);
          graphics.setFont(labelFont);
          String label = Formatter.toString(
                  thisTimeCal.getTime(),
                  "UTC",
                  Locale.US,
                  "H:mm'Z'");
          int labelWidth = labelFontMetrics.stringWidth(label);
          // Minor labels skip major ticks and share the first row with the major time labels.
          boolean notMajorTick = !(majorTickIntervals.contains(thisMinorTickDate));
          if(timeLabelIndex%timeMod==0 && notMajorTick || firstMinorTick && firstTimeTickFits) { 
            int y = titleHeight +sliderAxisHeight + labelRowHeight 
              -labelFontMetrics.getDescent() + (int)axisOrigin.getY();           
            graphics.drawString(label, thisTimePixelX - labelWidth / 2, y);
            max = findMax(max, y);                    
          }
          tickIndex++;
          timeLabelIndex++;
          firstMinorTick = false;                 

        }
      }    
      return max;
  }

  public static int calcPixelXFromTime(
          long currentTime, long startTime, long endTime,
          int totalPossibleWidthInPixels,
          int xOrigin) {
      // Define percentage across x axis at which point we're trying to plot.
      double totalSpan = endTime - startTime;
      // Linear mapping: start 0, end 1000, width 200, origin 10 and time 250 give 0.25 × 200 + 10
      // = 60. Times outside the range land off the axis. Equal start and end divide by zero in
      // floating point, and the int cast turns NaN into 0 and infinities into the int limits.
      double currentPercentage = (currentTime - startTime) / totalSpan;

      double xPosition =
              (totalPossibleWidthInPixels * currentPercentage) + xOrigin;
      return (int)xPosition;
    }

    private static BufferedImage getPlotPointImage(Color lineColor) {
        // Builds a new 4 by 4 transparent ARGB image on every call, with a filled circle in
        // lineColor. Its graphics context is disposed before the image is returned.
        BufferedImage plottedPointImg =
                new BufferedImage(
                    DEFAULT_PLOTTED_POINT_RADIUS * 2,
                    DEFAULT_PLOTTED_POINT_RADIUS * 2,
                    BufferedImage.TYPE_INT_ARGB);
        Graphics2D graphics =
                (Graphics2D)plottedPointImg.getGraphics();
        graphics.setColor(lineColor);
        graphics.fillOval(0, 0,
                DEFAULT_PLOTTED_POINT_RADIUS * 2,
                DEFAULT_PLOTTED_POINT_RADIUS * 2);
        graphics.dispose();
        
        return plottedPointImg;
    }

    public static int calcLabelFontInset(
            Graphics graphics, Font theFont, String theText) {
        FontMetrics fontMetrics =
                graphics.getFontMetrics(theFont);

        // Half the text width in theFont, truncated to whole pixels. Callers use it as the
        // distance from a centered label's middle to its edge.
        return fontMetrics.stringWidth(theText) / 2;
    }    
    
    private static int findMax(int origValue, int newValue) {
        // Checks a single value by passing it as both new values.
        return findMax(origValue, newValue, newValue);
    }

    private static int findMax(int origValue, int newValue1, int newValue2) {
        // Returns the largest of the stored value and the two new ones.
        int maxNewValue = newValue1 > newValue2 ? newValue1 : newValue2;

        if (Double.isNaN(origValue) ||
                (origValue < maxNewValue)) {
            return maxNewValue;
        }

        return origValue;
    }  
    
    public static void drawVerticalTicks(
            Graphics graphics,
            Rectangle drawingArea,
            double minValue,
            double maxValue,
            double[] renderableValues,
            NumberFormat valueFormat,
            boolean ticksOnLeft,
            boolean reverseOrder) {

        // Values map linearly from minValue at the area's top edge to maxValue at its bottom edge.
        int minScreenY = drawingArea.y;
        int maxScreenY = drawingArea.y + drawingArea.height;

        int tickWidth = 3;
        int x;
        if(ticksOnLeft) {
            x = drawingArea.x;
        } else {
            // On the right, ticks end at the area's right edge. Labels are drawn to the right of
            // the tick in both cases.
            x = drawingArea.x + drawingArea.width - tickWidth;
        }

        FontMetrics fm = graphics.getFontMetrics(graphics.getFont());
        int fontH = fm.getHeight();
        
        // numPossible is how many labels of font height plus 2 fit vertically, at least 1. With
        // 100 px and a 12-px font that is 7.14, so 20 values get labelMod ceil(2.8) = 3, and every
        // third value from the first is labeled.
        double numPossible = drawingArea.height / ((double)fontH + 2);
        if(numPossible < 1) {
            numPossible = 1;
        }
        
        int labelMod = 1;
        if(numPossible < renderableValues.length) {
            labelMod = (int)Math.ceil(renderableValues.length / numPossible);
        }
        
        for(int i = 0; i < renderableValues.length; i++) {
            double thisValue = renderableValues[i];
            int y = (int)Math.round(
                    calculateRatio(
                        thisValue,
                        minValue,
                        maxValue,
                        minScreenY,
                        maxScreenY));
            
            // With reverseOrder, y is replaced by maxScreenY - y.
            if(reverseOrder) {
                y = maxScreenY - y;
            }
            
            graphics.drawLine(
                    x,
                    y,
                    x + tickWidth,
                    y);

            if((i % labelMod) == 0) {
                String valStr = valueFormat.format(thisValue);
                // The baseline moves down by half the string's height so the text sits roughly
                // centered on the tick.
                int halfStrHeight = (int)graphics.getFontMetrics()
                        .getStringBounds(valStr, graphics)
                        .getHeight() / 2;
                
                graphics.drawString(
                        valStr,
                        x + tickWidth + 2,
                        y + halfStrHeight);
            }
        }
    }    

    public static double calculateRatio(
            double baseValue,
            double minBaseValue,
            double maxBaseValue,
            double minTargetValue,
            double maxTargetValue) {

        // Define percentage across the base range at which the value lies.
        double totalSpan = maxBaseValue - minBaseValue;
        // Example: 5 in [0,10] mapped to [100,300] gives 0.5 × 200 + 100 = 200. Values outside the
        // base range extrapolate, and equal base bounds divide by zero in floating point.
        double currentPercentage = (baseValue - minBaseValue) / totalSpan;

        double targetSpan = maxTargetValue - minTargetValue;
        return (targetSpan * currentPercentage) + minTargetValue;
    }
}
