/*
 * Draws a Pirep as a cluster of symbols around a screen point, and lays out its header and report
 * text as an indented block near that point. render reads four boolean settings from the view's
 * CSGroup (weather, turbulence, icing, heights) and hands each part to one of thirteen
 * sub-renderers held in fields. After each call it reads that sub-renderer's drew...() flag, and
 * these flags decide the fallback circle, the height numbers and the UUA box. drawText,
 * getMaxTextWidth and getDisplayText all build the same text: the display header, then the report
 * wrapped at '/' by insertNewLine. getMaxTextWidth measures that text with the same indent
 * drawText uses. copy duplicates every sub-renderer, and ensureJAMIdsSetOnRenderers gives them the
 * main JAM id before anything is drawn.
 */
package edu.lorvalix.rap.jade.view.pirep;

import edu.lorvalix.rap.jade.model.pirep.Pirep;
import edu.lorvalix.rap.jade.view.DataLayerView;
import edu.lorvalix.rap.jade.view.renderer.CompositePOIRenderer;
import edu.lorvalix.rap.jade.view.renderer.RendererException;
import edu.lorvalix.rap.util.log.LoggerUtils;
import edu.lorvalix.rap.util.swing.Formatter;
import edu.lorvalix.rap.util.transfer.CopySettings;
import edu.lorvalix.rap.util.viewConfig.BooleanConfigSetting;
import edu.lorvalix.rap.util.viewConfig.CSGroup;
import edu.lorvalix.rap.util.viewConfig.ConfigSetting;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.logging.Logger;

/**
 * <p>Title: PirepRenderer</p>
 *
 * <p>Description: Renders a pirep report</p>
 *
 */
public class PirepRenderer extends CompositePOIRenderer
{
    /**
     * Receives the stack traces of IOExceptions caught while drawText and getMaxTextWidth read the
     * text back through a BufferedReader.
     */
    private static final Logger _log = Logger.getLogger(PirepRenderer.class.getName());

    /**
     * Background of the first text line (the display header) in drawText; later lines use
     * PirepOptionRenderer's text background. Being public, static and non-final, a change here
     * affects every instance.
     */
    public static Color HEADER_COLOR = new Color(204, 255, 255);
    /**
     * Pixel indent for each line after the header. drawText shifts those lines right by it and
     * getMaxTextWidth adds it to their measured widths, so the width it reports covers the
     * indented lines.
     */
    public static int TEXT_INDENT = 20;

    //stands for low level wind shear:
    public static final int LLWS = 3;

    /**
     * render reads its metrics for the line height used in the temperature drawing point
     * (screenPoint.y + fmh - 15) and for the UUA label width.
     */
    public static final Font DRAWING_FONT = new Font("Arial", Font.PLAIN, 8);

    /**
     * The turbulence and icing option renderers draw at screenPoint itself and report through
     * drewIcingImage()/drewTurbulenceImage() whether a symbol appeared; render reads each flag
     * straight after the call.
     */
    private PirepIcingOptionRenderer _icingOptionRenderer = new PirepIcingOptionRenderer();
    private PirepTurbulenceOptionRenderer _turbulenceOptionRenderer =
                new PirepTurbulenceOptionRenderer();

    /**
     * Drawn for a UUA report only when no sky, weather, turbulence or icing symbol was drawn; its
     * JAM id is the one ensureJAMIdsSetOnRenderers checks.
     */
    private PirepBorderedBoxDetailRenderer _borderedBoxDetailRenderer =
                new PirepBorderedBoxDetailRenderer();
    /**
     * render sets its label string before each draw: "UUA", or "LLWS" when turbulence is shown and
     * the turbulence type equals LLWS.
     */
    private PirepUUADetailRenderer _uuaDetailRenderer = new PirepUUADetailRenderer();

    /**
     * The four heights renderers draw numbers only when the heights setting is on and the matching
     * symbol was drawn earlier in the same render call.
     */
    private PirepIcingHeightsDetailRenderer _icingHeightsDetailRenderer =
                new PirepIcingHeightsDetailRenderer();
    private PirepTurbulenceHeightsDetailRenderer _turbulenceHeightsDetailRenderer =
                new PirepTurbulenceHeightsDetailRenderer();
    private PirepFlightLevelHeightsDetailRenderer _flightLevelHeightsDetailRenderer =
                new PirepFlightLevelHeightsDetailRenderer();
    private PirepSkyCoverageHeightsDetailRenderer _skyCoverageHeightsDetailRenderer =
                new PirepSkyCoverageHeightsDetailRenderer();

    /**
     * All weather renderers are gated by the weather setting; whether the sky and weather images
     * were drawn decides the fallback circle, the visibility offset and the heights.
     */
    private PirepSkyImageDetailRenderer _skyImageDetailRenderer =
                new PirepSkyImageDetailRenderer();
    private PirepWeatherImageDetailRenderer _weatherImageDetailRenderer =
                new PirepWeatherImageDetailRenderer();
    private PirepWeatherTempDetailRenderer _weatherTempDetailRenderer =
                new PirepWeatherTempDetailRenderer();
    private PirepWeatherVisibilityDetailRenderer _weatherVisibilityDetailRenderer =
                new PirepWeatherVisibilityDetailRenderer();
    private PirepWindBarbDetailRenderer _windBarbDetailRenderer =
                new PirepWindBarbDetailRenderer();


    /**
     * Performs a <code>copy</code> operation on this object and returns
     * the copy.
     * @param settings copy settings used to determine how to perform the copy.
     * @see edu.lorvalix.rap.util.transfer.Copyable
     * @return the copy of this object resulting from the copy operation.
     */
    @Override
    public Object copy(CopySettings settings) throws Exception
    {
        // The cast needs super.copy to return a PirepRenderer. Each of the thirteen sub-renderers
        // is then replaced by the result of its own copy(settings), all using the same settings.
        PirepRenderer copy = (PirepRenderer) super.copy(settings);
        copy.setBorderedBoxDetailRenderer(
                    (PirepBorderedBoxDetailRenderer)getBorderedBoxDetailRenderer().copy(settings));
        copy.setFlightLevelHeightsDetailRenderer(
                    (PirepFlightLevelHeightsDetailRenderer)getFlightLevelHeightsDetailRenderer().copy(settings));
        copy.setIcingHeightsDetailRenderer(
                    (PirepIcingHeightsDetailRenderer)getIcingHeightsDetailRenderer().copy(settings));
        copy.setIcingOptionRenderer(
                    (PirepIcingOptionRenderer)getIcingOptionRenderer().copy(settings));
        copy.setSkyCoverageHeightsDetailRenderer(
                    (PirepSkyCoverageHeightsDetailRenderer)getSkyCoverageHeightsDetailRenderer().copy(settings));
        copy.setSkyImageDetailRenderer(
                    (PirepSkyImageDetailRenderer)getSkyImageDetailRenderer().copy(settings));
        copy.setTurbulenceHeightsDetailRenderer(
                    (PirepTurbulenceHeightsDetailRenderer)getTurbulenceHeightsDetailRenderer().copy(settings));
        copy.setTurbulenceOptionRenderer(
                    (PirepTurbulenceOptionRenderer)getTurbulenceOptionRenderer().copy(settings));
        copy.setUuaDetailRenderer(
                    (PirepUUADetailRenderer)getUuaDetailRenderer().copy(settings));
        copy.setWeatherImageDetailRenderer(
                    (PirepWeatherImageDetailRenderer)getWeatherImageDetailRenderer().copy(settings));
        copy.setWeatherTempDetailRenderer(
                    (PirepWeatherTempDetailRenderer)getWeatherTempDetailRenderer().copy(settings));
        copy.setWeatherVisibilityDetailRenderer(
                    (PirepWeatherVisibilityDetailRenderer)getWeatherVisibilityDetailRenderer().copy(settings));
        copy.setWindBarbDetailRenderer(
                    (PirepWindBarbDetailRenderer)getWindBarbDetailRenderer().copy(settings));
        return copy;
    }


    /**
     * Draws the header and wrapped report as lines near point and moves point in place to the
     * block's top-left, so the caller's Point changes. maxTextWidth is taken as the block width,
     * as getMaxTextWidth returns it. With multipleDisplayers false the block is centred on point.x
     * and kept inside the clip; with it true the block goes above or below point.
     */
    public void drawText(Pirep pirep, Graphics g, Point point, Font font,
                         boolean multipleDisplayers, int maxTextWidth)
    {
        FontMetrics fm = g.getFontMetrics(font);
        String rep = pirep.getReport();
        String smsg = insertNewLine(rep);
        int temp_y = point.y;
        // The trailing newline adds no empty line, because readLine returns the last line and then
        // null; the count below is the number of lines in this string.
        String str = pirep.getDisplayHeader() + '\n' + smsg + '\n';
        StringReader sr = new StringReader(str);
        BufferedReader reader = new BufferedReader(sr);
        String line;
        int yOffset = 0;
        int xOffset = 0;
        Color bgColor = PirepOptionRenderer.getTextBackgroundColor();
        boolean header;
        Point originalPoint = new Point(point);
        int fmh = 0;
        try
        {
            // The mark lets the drawing pass reset and read the same lines again. The 4000 limit
            // is how many characters the counting pass may read while the mark stays valid; an
            // invalid mark makes reset throw the IOException that is logged below.
            reader.mark(4000);
            header = true;
            int numLines = 0;
            while ( (line = reader.readLine()) != null)
            {
                numLines++;
            }
            // Total block height, e.g. 3 lines at a 12-pixel font height give 36.
            fmh = numLines * fm.getHeight();
            Rectangle clipRect = g.getClipBounds();
            // Single display: centre the block on point.x, then pull it left if its right edge
            // passes the clip width. E.g. point.x=300, width 200, clip width 350: 300-100=200, and
            // 200+200=400>350, so x becomes 150.
            if (!multipleDisplayers)
            {
                point.setLocation(point.x - maxTextWidth / 2, point.y);
                if (point.x + maxTextWidth > clipRect.width)
                {
                    point.x = clipRect.width - maxTextWidth;
                }
            }
            // Applies in both modes, so a block pulled left past the origin, or wider than the
            // clip, starts at x=0.
            if (point.x < 0)
            {
                point.x = 0;
            }
            // Several displays: the block goes above point when it fits (point.y - fmh > 0);
            // otherwise it moves down by its full height to sit below point. E.g. y=20 with fmh=36
            // gives y=56.
            if (multipleDisplayers)
            {
                if (point.y - fmh > 0)
                {
                    point.y -= fmh;
                }
                else
                {
                    point.y += fmh;
                }
            }
            else
            {
                // Single display: only a block that overflows the bottom of the clip moves up to
                // end at the clip height, and it is clamped at 0 when it is taller than the clip.
                if (point.y + fmh > clipRect.height)
                {
                    point.y = clipRect.height - fmh;
                    if (point.y < 0)
                    {
                        point.y = 0;
                    }
                }
            }

            // Second pass over the same text from the mark; header is set again so the first line
            // read gets header styling.
            reader.reset();
            header = true;
            while ( (line = reader.readLine()) != null)
            {
                // Incremented before drawing, so line n is drawn at point.y plus n line heights,
                // and the lines span the fmh measured above.
                yOffset += fm.getHeight();
                // Only the first line is drawn flush left on HEADER_COLOR; each later line is
                // indented by TEXT_INDENT on the text background.
                if (header)
                {
                    header = false;
                    bgColor = HEADER_COLOR;
                    xOffset = 0;
                }
                else
                {
                    bgColor = PirepOptionRenderer.getTextBackgroundColor();
                    xOffset = TEXT_INDENT;
                }
                if (point.y == 0)
                {
                    Formatter.drawCleanString(line, g, font,
                                              point.x + xOffset,
                                              point.y + yOffset, 0,
                                              Color.black, bgColor);
                }
                else
                {
                  Formatter.drawCleanString(line, g, font, point.x + xOffset,
                                              point.y + yOffset, 0,
                                              Color.black, bgColor);
                }
            }
        }
        catch (IOException e)
        {
          LoggerUtils.logStackTrace(_log, e);
        }
        point.setLocation(point.x, point.y);
    }

    /**
     * Builds the same header-plus-wrapped-report text drawText lays out, without the trailing
     * newline.
     */
    public String getDisplayText(Pirep pirep)
    {
      return pirep.getDisplayHeader() + '\n' + insertNewLine(pirep.getReport());
    }

    /**
     * Builds the same text as getDisplayText.
     */
    public String getDisplayTextInfo(Pirep pirep, Color bgcolor, Color textColor)
    {
      return pirep.getDisplayHeader() + '\n' + insertNewLine(pirep.getReport());
    }

    /**
     * Returns the pixel width of the widest line of drawText's text, adding TEXT_INDENT to each
     * line after the header. E.g. a 120-pixel header and a 110-pixel body line give max(120,
     * 110+20) = 130. It returns 0 if reading fails before any line is measured.
     */
    public int getMaxTextWidth(Pirep pirep, Graphics g, Font font) {
        FontMetrics fm = g.getFontMetrics(font);
        String rep = pirep.getReport();
        String smsg = insertNewLine(rep);
        String str = pirep.getDisplayHeader() + '\n' + smsg + '\n';
        StringReader sr = new StringReader(str);
        BufferedReader reader = new BufferedReader(sr);
        String line;
        int maxWidth=0; 
        int temp_width;
        boolean header;
        Color bgColor = PirepOptionRenderer.getTextBackgroundColor();
        try {
            reader.mark(4000);
            maxWidth = 0;
            int numLines = 0;
            header = true;
            while ((line = reader.readLine()) != null) {
                temp_width = fm.stringWidth(line);
                if (header) {
                    header = false;
                } 
                else {
                    temp_width += TEXT_INDENT;
                }
                if (temp_width > maxWidth) {
                    maxWidth = temp_width; 
                }
                numLines++;
            }
        } 
        catch (IOException e) {
          LoggerUtils.logStackTrace(_log, e);
        }
        return maxWidth;
    }
/**
 * arbitrarily: take to the /, begin a new line
 */
    private String insertNewLine(String str) {
       //need to insert a new line character every 64 characters
       String returnString = str;
       // Inserts a newline after the last '/' at or before each successive 64-character mark, so
       // the report wraps at slashes and each slash ends its line. currLoc counts positions in the
       // growing string. lastPos stops one slash from being used twice, so a window with no new
       // slash inserts nothing and that line stays longer than 64 characters.
       int currLoc = 0;
       int lastPos = 0;
       int remainder = returnString.length() - currLoc;

       // Trace for 150 characters with '/' at 40 and 100: mark 64 finds 40 and inserts, giving
       // length 151. Mark 128 finds the shifted slash at 101 and inserts, giving length 152. Then
       // 152-128=24 ends the loop. A report of 64 characters or fewer comes back unchanged. The
       // loop ends because currLoc grows by 64 per pass while the string grows by at most 1.
       while (remainder > 64){
         currLoc += 64;
         int pos = returnString.lastIndexOf('/', currLoc);
         // Strict test with lastPos starting at 0, so a '/' at index 0 is never used as a break.
         if (pos > lastPos) {
           lastPos = pos;
           returnString =
                       returnString.substring(0, pos + 1) +
                       "\n" +
                       returnString.substring(pos + 1);
          }
          remainder = returnString.length() - currLoc;
        }
        return returnString;
    }

    /**
     * As configured by the input DataLayerView dlv, renders the incoming
     * <code>objectToRender</code> at the specified <code>point</code>
     * onto the specified graphics context <code>g</code>.  The specified
     * <code>screenBounds</code> constitute the boundaries of the graphics
     * rendering context of the viewing component, and are provided to limit
     * the drawing that occurs.
     * <p>
     * A <code>null</code> <code>objectToRender</code> results in a
     * null-pointer exception.  A non-null <code>objectToRender</code> that is
     * not a <code>Pirep</code> results in an illegal-argument exception.
     * @param dlv the associated (non-null) data layer view providing exposure
     * to rendering configuration and operation
     * @param objectToRender the (non-null) object to be rendered
     * @param selected indicator as to whether the object to be rendered is
     * currently subject to being manipulated
     * @param point the (non-null) graphics context screen location
     * to be used to appropriately locate the rendered object
     * @param screenBounds the (non-null) bounds of the current screen graphics
     * rendering context
     * @param g the (non-null) graphics context into which
     * this method shall render the given object
     * @exception RendererException thrown if the data layer view has no CSGroup
     */
    @Override
    public void render(DataLayerView dlv, Object objectToRender, boolean selected,
                       Point point, Rectangle screenBounds,
                       Graphics g) throws RendererException
    {

        if(objectToRender == null)
        {
            throw new NullPointerException("Cannot render a null objectToRender in PirepRenderer.render() ");
        }
        if(!(objectToRender instanceof Pirep))
        {
            throw new IllegalArgumentException("Cannot render a " +
                                               objectToRender.getClass().getName() +
                                               " when expecting an instance of a Pirep.");
        }

        // Runs before any sub-renderer draws, so each one carries the main renderer's JAM id.
        ensureJAMIdsSetOnRenderers();

        CSGroup csg = dlv.getCSGroup();

        if (null == csg)
            throw new RendererException("PirepRenderer.render: no CSGroup found for DataLayerView " + dlv.getId());

        Pirep pirep = (Pirep)objectToRender;

        Point drawingPoint = new Point(0,0);
        Point screenPoint = new Point(point);

        // Moves the anchor 6 pixels up and left so the 10-pixel symbols are centred on point. The
        // fallback box spans screenPoint+1 to +11, which is point-5 to point+5, and the wind barb
        // at screenPoint+6 is point itself.
        screenPoint.x -= 6;
        screenPoint.y -= 6;

        FontMetrics fm;

        String smsg = pirep.getReport();
        String uuaString = "UUA";
        fm = g.getFontMetrics(DRAWING_FONT);
        int fmh = fm.getHeight();
        int fmw = fm.stringWidth(uuaString);
        boolean isUUA = false;

        // isUUA is true only when "UUA" occurs and no "UA " follows it. The second search starts 3
        // past the match, so the "UA " inside "UUA " itself is skipped. E.g. "X UUA /OV" gives
        // true, while "X UUA Z UA /OV" gives false.
        int uuaLoc = smsg.indexOf("UUA", 0);
        if(uuaLoc != -1) {
           uuaLoc = smsg.indexOf("UA ", uuaLoc + 3);
           if (uuaLoc == -1) {
             isUUA = true;
           }
        }

        //---------------render the Weather stuff:
        boolean drewWxImage = false;
        boolean drewSkyImage = false;
        // A missing setting counts as off. A setting that is present must be a
        // BooleanConfigSetting or the cast throws ClassCastException, and the same holds for the
        // turbulence, icing and heights settings below.
        ConfigSetting weatherCS = csg.getConfigSetting("cs_pirepsWeather");
        boolean showWeather = (null != weatherCS &&
                                       ((BooleanConfigSetting)weatherCS).isSelected());
        if (showWeather)
        {
            boolean drewTemp = false, drewVisib = false, drewWind = false;

            drawingPoint = new Point(screenPoint.x + 1, screenPoint.y + 1);
            // Each drew...() flag is read straight after its render call; the later steps in this
            // method depend on these values.
            _skyImageDetailRenderer.render(dlv, objectToRender, selected, drawingPoint, screenBounds, g);
            if (_skyImageDetailRenderer.drewSkyImage()) {
              drewSkyImage = true;
            }

            drawingPoint = new Point(screenPoint.x - 12, screenPoint.y);
            _weatherImageDetailRenderer.render(dlv, objectToRender, selected, drawingPoint, screenBounds, g);
            if (_weatherImageDetailRenderer.drewWeatherImage()) {
              drewWxImage = true;
            }

            // Temperature is drawn only when strictly between -90 and 50, so -90 or 50 itself is
            // not drawn.
            if(pirep.getTemperature() > -90 && pirep.getTemperature() < 50) {
              drawingPoint = new Point(screenPoint.x - 1, screenPoint.y + fmh - 15 );
              _weatherTempDetailRenderer.render(dlv, objectToRender, selected, drawingPoint, screenBounds, g);
              drewTemp = true;
            }

            if(pirep.getVisibility() > 0) {
              // Visibility shifts further left (15 instead of 4 pixels) when the weather image was
              // drawn at screenPoint.x - 12.
              if (drewWxImage) {
                drawingPoint = new Point(screenPoint.x - 15, screenPoint.y + 12 );
              }
              else {
                drawingPoint = new Point(screenPoint.x - 4, screenPoint.y + 12 );
              }
              _weatherVisibilityDetailRenderer.render(dlv, objectToRender, selected, drawingPoint, screenBounds, g);
              drewVisib = true;
            }

            // A wind speed of zero or less draws no barb and does not count toward the fallback
            // circle.
            double wspd = pirep.getWindSpeed();
            if (wspd > 0) { drewWind = true; }

            //draw a circle if there is no sky coverage
            //and something else will be drawn
            if ( (!drewSkyImage) && (drewWxImage || drewTemp || drewVisib || drewWind)) {
              // The filled 10x10 box blanks the area around point, then a blue 8-pixel circle
              // marks it. This runs after temperature and visibility but before the wind barb, so
              // the barb is drawn over it.
              g.setColor(PirepOptionRenderer.getTextBackgroundColor());
              g.fillRect(screenPoint.x + 1, screenPoint.y + 1, 10, 10);
              g.setColor(Color.blue);
              g.drawOval(screenPoint.x + 2, screenPoint.y + 2, 8, 8);
              g.setColor(Color.black);
            }

            if (wspd > 0) {
              drawingPoint = new Point(screenPoint.x + 6,
                                       screenPoint.y + 6);
              _windBarbDetailRenderer.render(dlv, objectToRender, selected, drawingPoint, screenBounds, g);
            }
        }

        //-----------------render the Turbulence stuff
        boolean drewTurbImage = false;
        ConfigSetting turbulenceCS = csg.getConfigSetting("cs_pirepsTurbulence");
        boolean showTurbulence = (null != turbulenceCS &&
                                       ((BooleanConfigSetting)turbulenceCS).isSelected());

        // For an LLWS type the UUA label later reads "LLWS". fmh comes from the same metrics, so
        // it keeps its value, and fmw becomes the width of "LLWS".
        if(showTurbulence) {
            //special handling for LLWS
            int ttype = pirep.getTurbulenceType();
            if (ttype == LLWS){
             uuaString = "LLWS";
             fmh = fm.getHeight();
             fmw = fm.stringWidth(uuaString);
            }

            //call turbulence option render
            _turbulenceOptionRenderer.render(dlv, objectToRender, selected, screenPoint, screenBounds, g);
            // drewTurbImage is set only inside this branch, so with the turbulence setting off,
            // the turbulence heights and the UUA box check below see no symbol.
            if (_turbulenceOptionRenderer.drewTurbulenceImage()) {
              drewTurbImage = true;
            }

        }

        //----------------render the Icing stuff:
        boolean drewIcingImage = false;

        ConfigSetting icingCS = csg.getConfigSetting("cs_pirepsIcing");
        boolean showIcing = (null != icingCS &&
                                       ((BooleanConfigSetting)icingCS).isSelected());
        if (showIcing)
        {
          //call icing option renderer
            _icingOptionRenderer.render(dlv, objectToRender, selected, screenPoint, screenBounds, g);
            // As with turbulence, the icing heights and the UUA box check depend on this flag.
            if (_icingOptionRenderer.drewIcingImage()) {
              drewIcingImage = true;
            }
        }

        ConfigSetting heightsCS = csg.getConfigSetting("cs_pirepsHeights");
        boolean showHeights = (null != heightsCS &&
                                       ((BooleanConfigSetting)heightsCS).isSelected());

        // Each group of height numbers needs the heights setting, its own feature setting, and a
        // symbol actually drawn for that feature in this call.
        if (showHeights) {

          if (drewIcingImage && showIcing) {
            // show icing top/base numbers
            _icingHeightsDetailRenderer.render(dlv,
                            objectToRender,
                            selected,
                            screenPoint,
                            screenBounds,
                            g);
          }

          // Flight level and sky coverage heights are drawn together when either the sky or the
          // weather image was drawn; the sky coverage numbers sit 1 pixel above screenPoint.
          if ((drewWxImage || drewSkyImage) && showWeather ) {
            // flight height numbers
            _flightLevelHeightsDetailRenderer.render(dlv,
                              objectToRender,
                              selected,
                              screenPoint,
                              screenBounds,
                              g);

            // sky coverage height numbers
            drawingPoint = new Point(screenPoint.x,screenPoint.y - 1);
            _skyCoverageHeightsDetailRenderer.render(dlv,
                              objectToRender,
                              selected,
                              drawingPoint,
                              screenBounds,
                              g);

          }
          if (drewTurbImage && showTurbulence) {
            _turbulenceHeightsDetailRenderer.render(dlv,
                             objectToRender,
                             selected,
                             screenPoint,
                             screenBounds,
                             g);
          }

        }

     //-------------render the UUA if necessary
     if(isUUA) {
       // Only image symbols count here: a UUA Pirep showing just temperature, visibility or wind
       // still gets the bordered box at screenPoint+2.
       boolean drewSomething = drewSkyImage || drewWxImage || drewTurbImage
                             || drewIcingImage;
       if (!drewSomething) {
         drawingPoint = new Point(screenPoint.x + 2, screenPoint.y + 2);
         _borderedBoxDetailRenderer.render( dlv, objectToRender, selected, drawingPoint, screenBounds, g);
       }

       // Set on every call because one renderer serves every Pirep, and uuaString differs only for
       // LLWS.
       _uuaDetailRenderer.setUUAString(uuaString);

       _uuaDetailRenderer.render( dlv, objectToRender, selected, screenPoint, screenBounds, g);
     }
 }


  /**
   * All of the renderers in this class use the same JAM id as the
   * main renderer.  If the sub renderers have no JAM id, the main
   * renderer's JAM id is set on each of them.
   */
  private void ensureJAMIdsSetOnRenderers() {
    // Only the bordered-box renderer's id is checked. Once it is non-null the rest are treated as
    // set, so a sub-renderer installed later through a setter keeps whatever id it has. If
    // getJAMId() returns null, the check repeats on every render.
    if(_borderedBoxDetailRenderer.getJAMId() != null) {
      return;
    }

    _borderedBoxDetailRenderer.setJAMId(getJAMId());
    _flightLevelHeightsDetailRenderer.setJAMId(getJAMId());
    _icingHeightsDetailRenderer.setJAMId(getJAMId());
    _icingOptionRenderer.setJAMId(getJAMId());
    _skyCoverageHeightsDetailRenderer.setJAMId(getJAMId());
    _skyImageDetailRenderer.setJAMId(getJAMId());
    _turbulenceHeightsDetailRenderer.setJAMId(getJAMId());
    _turbulenceOptionRenderer.setJAMId(getJAMId());
    _uuaDetailRenderer.setJAMId(getJAMId());
    _weatherImageDetailRenderer.setJAMId(getJAMId());
    _weatherTempDetailRenderer.setJAMId(getJAMId());
    _weatherVisibilityDetailRenderer.setJAMId(getJAMId());
    _windBarbDetailRenderer.setJAMId(getJAMId());
  }


    /**
     * Each getter returns the live sub-renderer, so changes made through it affect this renderer's
     * drawing; copy reads these to duplicate each one.
     */
    public PirepBorderedBoxDetailRenderer getBorderedBoxDetailRenderer() {
      return _borderedBoxDetailRenderer;
    }


    public PirepFlightLevelHeightsDetailRenderer getFlightLevelHeightsDetailRenderer() {
      return _flightLevelHeightsDetailRenderer;
    }


    public PirepIcingHeightsDetailRenderer getIcingHeightsDetailRenderer() {
      return _icingHeightsDetailRenderer;
    }


    public PirepIcingOptionRenderer getIcingOptionRenderer() {
      return _icingOptionRenderer;
    }


    public PirepSkyCoverageHeightsDetailRenderer getSkyCoverageHeightsDetailRenderer() {
      return _skyCoverageHeightsDetailRenderer;
    }


    public PirepSkyImageDetailRenderer getSkyImageDetailRenderer() {
      return _skyImageDetailRenderer;
    }


    public PirepTurbulenceHeightsDetailRenderer getTurbulenceHeightsDetailRenderer() {
      return _turbulenceHeightsDetailRenderer;
    }


    public PirepTurbulenceOptionRenderer getTurbulenceOptionRenderer() {
      return _turbulenceOptionRenderer;
    }


    public PirepUUADetailRenderer getUuaDetailRenderer() {
      return _uuaDetailRenderer;
    }


    public PirepWeatherImageDetailRenderer getWeatherImageDetailRenderer() {
      return _weatherImageDetailRenderer;
    }


    public PirepWeatherTempDetailRenderer getWeatherTempDetailRenderer() {
      return _weatherTempDetailRenderer;
    }


    public PirepWeatherVisibilityDetailRenderer getWeatherVisibilityDetailRenderer() {
      return _weatherVisibilityDetailRenderer;
    }


    public PirepWindBarbDetailRenderer getWindBarbDetailRenderer() {
      return _windBarbDetailRenderer;
    }


    /**
     * Each setter stores the given renderer as is, with no null check. copy calls copy() on every
     * sub-renderer, so a null stored here leads to a NullPointerException there.
     */
    public void setBorderedBoxDetailRenderer(PirepBorderedBoxDetailRenderer _borderedBoxDetailRenderer) {
      this._borderedBoxDetailRenderer = _borderedBoxDetailRenderer;
    }


    public void setFlightLevelHeightsDetailRenderer(PirepFlightLevelHeightsDetailRenderer _flightLevelHeightsDetailRenderer) {
      this._flightLevelHeightsDetailRenderer = _flightLevelHeightsDetailRenderer;
    }


    public void setIcingHeightsDetailRenderer(PirepIcingHeightsDetailRenderer _icingHeightsDetailRenderer) {
      this._icingHeightsDetailRenderer = _icingHeightsDetailRenderer;
    }


    public void setIcingOptionRenderer(PirepIcingOptionRenderer _icingOptionRenderer) {
      this._icingOptionRenderer = _icingOptionRenderer;
    }


    public void setSkyCoverageHeightsDetailRenderer(PirepSkyCoverageHeightsDetailRenderer _skyCoverageHeightsDetailRenderer) {
      this._skyCoverageHeightsDetailRenderer = _skyCoverageHeightsDetailRenderer;
    }


    public void setSkyImageDetailRenderer(PirepSkyImageDetailRenderer _skyImageDetailRenderer) {
      this._skyImageDetailRenderer = _skyImageDetailRenderer;
    }


    public void setTurbulenceHeightsDetailRenderer(PirepTurbulenceHeightsDetailRenderer _turbulenceHeightsDetailRenderer) {
      this._turbulenceHeightsDetailRenderer = _turbulenceHeightsDetailRenderer;
    }


    public void setTurbulenceOptionRenderer(PirepTurbulenceOptionRenderer _turbulenceOptionRenderer) {
      this._turbulenceOptionRenderer = _turbulenceOptionRenderer;
    }


    public void setUuaDetailRenderer(PirepUUADetailRenderer _uuaDetailRenderer) {
      this._uuaDetailRenderer = _uuaDetailRenderer;
    }


    public void setWeatherImageDetailRenderer(PirepWeatherImageDetailRenderer _weatherImageDetailRenderer) {
      this._weatherImageDetailRenderer = _weatherImageDetailRenderer;
    }


    public void setWeatherTempDetailRenderer(PirepWeatherTempDetailRenderer _weatherTempDetailRenderer) {
      this._weatherTempDetailRenderer = _weatherTempDetailRenderer;
    }


    public void setWeatherVisibilityDetailRenderer(PirepWeatherVisibilityDetailRenderer _weatherVisibilityDetailRenderer) {
      this._weatherVisibilityDetailRenderer = _weatherVisibilityDetailRenderer;
    }


    public void setWindBarbDetailRenderer(PirepWindBarbDetailRenderer _windBarbDetailRenderer) {
      this._windBarbDetailRenderer = _windBarbDetailRenderer;
    }

}
