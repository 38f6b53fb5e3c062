/*
 * Draws a horizontal time selector for a TimeController and turns mouse gestures on it into time
 * changes. The panel shows a slider bar along the bottom, hour and day labels above it, dashed
 * expand areas at the left and right edges, and a lit drag strip along the top. Painting and mouse
 * handling go to the object in _currentState, which is a normal, animating or inactive state.
 * While a drag is in progress, a listener-free copy of the controller is displayed and edited
 * through commands run by the JAM found under the controller's id. On release, the copy's
 * attributes are written back into _timeController and the original is displayed again. Pixel and
 * time values convert through a linear map of the displayed controller's min-max range onto the
 * panel width.
 */
package edu.lorvalix.rap.jade.view.controller;

import com.sun.glf.goodies.DirectionalLight;
import com.sun.glf.goodies.ElevationMap;
import com.sun.glf.goodies.LightOp;
import com.sun.glf.goodies.LitSurface;
import com.sun.glf.goodies.LitSurfaceType;

import edu.lorvalix.rap.jade.appcore.JAM;
import edu.lorvalix.rap.jade.appcore.JAMLocator;
import edu.lorvalix.rap.jade.controller.ControllerEvent;
import edu.lorvalix.rap.jade.controller.TimeController;
import edu.lorvalix.rap.jade.controller.TimeControllerListener;
import edu.lorvalix.rap.jade.controller.animation.AnimationController;
import edu.lorvalix.rap.jade.controller.animation.AnimationControllerListener;
import edu.lorvalix.rap.jade.controller.animation.AnimationEvent;
import edu.lorvalix.rap.jade.controller.animation.TimeAnimationController;
import edu.lorvalix.rap.jade.controller.command.CurrentTimeCommand;
import edu.lorvalix.rap.jade.controller.command.JadeCommand;
import edu.lorvalix.rap.jade.util.JadeTimeRange;
import edu.lorvalix.rap.jade.view.util.DrawingUtils;
import edu.lorvalix.rap.util.log.LoggerUtils;
import edu.lorvalix.rap.util.log.RapLogLevel;
import edu.lorvalix.rap.util.swing.Formatter;
import edu.lorvalix.rap.util.time.TimeRange;
import edu.lorvalix.rap.util.time.TimeUtils;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.awt.geom.AffineTransform;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.logging.Logger;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.ToolTipManager;

/**
 * Time selector panel with a slider bar, time labels and areas for
 * dragging or expanding the displayed time range.
 */

public class TimeControllerSelectorGUI extends JPanel implements TimeControllerGUIInterface {
    /**
     * Receives the stack traces that are logged when a JAM lookup or a command execution fails.
     */
    private static final Logger _log = Logger.getLogger(TimeControllerSelectorGUI.class.getName());

    /**
     * Lower bound in pixels for the width returned by calcScreenWidthFromTimeDuration. It is also
     * the Slider's starting width and the width that getTimeControllerWidth reports for a panel
     * that has not been laid out.
     */
    private static final int MINIMUM_SLIDER_WIDTH = 20;
    /**
     * The Slider's starting height. The slider bar's y position, the label baselines, the now line
     * and the slider-bar hit test are all measured from the bottom using this height.
     */
    private static final int DEFAULT_SLIDER_AXIS_HEIGHT = 15;
    /**
     * Slider fill colour outside real-time mode. In real-time mode paintSlider uses _nowLineColor
     * instead.
     */
    private static final Color DEFAULT_SLIDER_COLOR = new Color(255, 170, 0);
    private Color _sliderColor = DEFAULT_SLIDER_COLOR;

    /**
     * The controller this panel edits. During a drag it stays unchanged until mouseReleased copies
     * the dragged copy's attributes into it.
     */
    private TimeController _timeController;
    /**
     * Controller whose ranges are drawn and hit-tested. It is the same object as _timeController
     * except during a drag, when it holds the copy; isDraggingWindow tells the two cases apart by
     * identity.
     */
    private TimeController _displayedTimeController;

    private static final Color DEFAULT_NOW_LINE_COLOR = Color.RED;
    private Color _nowLineColor = DEFAULT_NOW_LINE_COLOR;

    // set this boolean to false to stop us from drawing the 'now line'.
    private boolean _drawNowLine = true;

    /**
     * Holds the thumb's centre position and size. paintSlider recomputes the position on every
     * paint, and mousePressed and mouseClicked hit-test against the position from the last paint.
     */
    private Slider _slider = new Slider();
    /**
     * These formats are static, so every panel shares them. setDisplayedTimeController and
     * setDisplayYear change their zone, and the call made last decides the zone for all panels.
     */
    private static DateFormat _minorLabelDateFormat = new SimpleDateFormat("hh:mm");
    private static DateFormat _majorLabelDateFormat = new SimpleDateFormat("dd MMM");
    /**
     * Only one controller carries this listener at a time. setDisplayedTimeController moves it, so
     * repaints follow whichever controller is displayed.
     */
    private TimeControllerListener _displayedTimeControllerListener =
        new MyTimeControllerListener();

    /**
     * Width in pixels of each expand area, shared by paintExpandAreas and the two expand hit tests
     * so that the drawing and the clickable area match.
     */
    private int _expandAreaWidth = 16;

    // This is the current state of this GUI
    private TCGUIState _currentState = new NormalState();

    // This is the state when this gui is animating
    private AnimatingState _animState = null;  // initially null
    /**
     * State the panel returns to when an animation stops. setInactive replaces it, so an inactive
     * panel comes back inactive after an animation.
     */
    private TCGUIState _primaryState = new NormalState();
    /**
     * The animation controller that _animState is registered with. setAnimationController
     * unregisters that state here before it replaces the controller.
     */
    private AnimationController _animControl = null;

    private boolean _hideSlider = false;

    private Image _expandIcon;

    /**
     * Lit background image that is three panel widths wide. It is drawn shifted left by one width,
     * so a whole-range drag can slide it either way without exposing an edge.
     */
    private BufferedImage _dragAreaImageBuffer = null;

    static {
        // Labels use UTC until setDisplayedTimeController is handed a controller that has its own
        // display zone.
        _minorLabelDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        _majorLabelDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    /**
     * Without a controller, paintComponent draws nothing and no mouse listener is attached until
     * setTimeController is called.
     */
    public TimeControllerSelectorGUI() {
    }

    public TimeControllerSelectorGUI(TimeController tc) {
        setTimeController(tc);
    }

    /**
     * The displayed controller has to be set before init runs, because init looks up the JAM by
     * _timeController's id and installs the animation controller.
     */
    public void setTimeController(TimeController tc) {
        _timeController = tc;
        setDisplayedTimeController(_timeController);
        init();
    }

    /**
     * Registers the panel with the tooltip manager and forwards mouse events to the current state.
     * It then fetches the time animator and the expand icon from the JAM. Any failure in the
     * lookup is logged, which leaves _expandIcon null, so the expand areas are drawn without an
     * icon.
     */
    protected void init() {
        ToolTipManager.sharedInstance().registerComponent(this);
        MyMouseListener m = new MyMouseListener();
        this.addMouseListener(m);
        this.addMouseMotionListener(m);
        try {
            JAM jam = JAMLocator.getJAMLocator().getJAM(_timeController.getJAMId());
            setAnimationController(jam.getTimeAnimator());
            _expandIcon = jam.getImageDictionary().getImage("expand_image");
        } catch (Exception e) {
            LoggerUtils.logStackTrace(_log, e);
        }
    }


    /**
     * A null state is logged and ignored, so the panel keeps whatever state it already had.
     */
    private void setState(TCGUIState state) {
        if (state == null) {
            _log.severe("The TimeControllerSelectorGUI.setState) method received a null state!!!");
            return;
        }
        _currentState = state;
    }

    /**
     * Hides only the thumb. The bar, tick marks, labels and now line are still drawn.
     */
    public void setHideSlider(boolean hide) {
        _hideSlider = hide;
        this.repaint();
    }


    /**
     * The inactive state ignores every mouse event, because it overrides dragging and moving with
     * empty methods and inherits the no-op press, click and release from MouseAdapter. It also
     * paints a lighter look.
     */
    public void setInactive() {
        _primaryState = new InactiveState();
        setState(_primaryState);
    }

    /**
     * Replaces the shared major-label format without repainting, so the change shows on the next
     * paint. The zone comes from the displayed controller, with UTC as the fallback.
     */
    public void setDisplayYear(boolean display_year) {
        if (display_year) {
            _majorLabelDateFormat = new SimpleDateFormat("dd MMM yyyy");
        } else {
            _majorLabelDateFormat = new SimpleDateFormat("dd MMM");
        }
        _majorLabelDateFormat.setTimeZone((_displayedTimeController != null && _displayedTimeController.getDisplayTimeZone() != null)
                ? _displayedTimeController.getDisplayTimeZone() : TimeZone.getTimeZone("UTC"));
    }

    public void paintComponent(Graphics g) {
        super.paintComponent(g);
        if (_timeController == null) {
            return;
        }
        _currentState.paintComponent(g);
    }


    /**
     * Draws dashed outlines for both expand areas. Each area reaches from the top down to the
     * minor-label baseline, and each gets the expand icon centred inside it. Nothing is drawn
     * while the panel is disabled.
     */
    private void paintExpandAreas(Graphics g) {
        if (!this.isEnabled()) {
            return;
        }

        int bottomY = getMinorLabelYBaseline();

        g.setColor(getForeground());

        // Sets a one-pixel dash pattern of 2 pixels on and 5 off. The original stroke is restored
        // at the end so that later painters draw solid lines.
        Stroke origStroke = ((Graphics2D) g).getStroke();
        ((Graphics2D) g).setStroke(new BasicStroke(1, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 1, new float[]{2f, 5f}, 0));

        Rectangle2D leftArea = new Rectangle2D.Float(0f,
                0f,
                (float) _expandAreaWidth,
                (float) bottomY);
        g.drawRect((int) leftArea.getX(), (int) leftArea.getY(), (int) leftArea.getWidth(), (int) leftArea.getHeight());

        // draw the icon centered in the area:
        int imageX = 0;
        int imageY = 0;
        if (_expandIcon != null) {
            // Centres the icon using integer halves. With a 16-pixel area and a 10-pixel icon, x
            // is 0 + (8 - 5) = 3.
            imageX = (int) leftArea.getX() + (int) ((leftArea.getWidth() / 2.) - (_expandIcon.getWidth(null) / 2));
            imageY = (int) leftArea.getY() + (int) ((leftArea.getHeight() / 2.) - (_expandIcon.getHeight(null) / 2));
            g.drawImage(_expandIcon, imageX, imageY, null);
        }


        Rectangle rightArea = new Rectangle(
                this.getWidth() - _expandAreaWidth,
                0,
                _expandAreaWidth,
                bottomY);
        g.drawRect((int) rightArea.getX(), (int) rightArea.getY(), (int) rightArea.getWidth(), (int) rightArea.getHeight());
        // draw the icon centered in the area:
        if (_expandIcon != null) {
            // Only x is recomputed. The right area has the same height as the left, so the imageY
            // from the left area is reused.
            imageX = (int) rightArea.getX() + (int) ((rightArea.getWidth() / 2.) - (_expandIcon.getWidth(null) / 2));
            g.drawImage(_expandIcon, imageX, imageY, null);
        }

        ((Graphics2D) g).setStroke(origStroke);
    }


    /**
     * Draws an 8-pixel-thick shaded line across the full width. When the displayed controller
     * snaps, it also draws one dot per interval, and the dot at the current range's centroid is
     * drawn darker.
     */
    protected void paintSliderBar(Graphics g1) {
        Graphics2D g = (Graphics2D) g1;
        int widthAndHeight = 8;
        int halfWidthAndHeight = widthAndHeight / 2;
        // Puts the line's centre half a slider height above the bottom. A 45-pixel panel with a
        // 15-pixel slider gives 45 - round(7.5) = 45 - 8 = 37.
        int y = this.getHeight() - Math.round(_slider.getHeight() * .50f);

        g.setColor(this.getForeground());

        Color inColor = this.getForeground();
        Color outColor = this.getForeground();

        // A dark foreground, with every channel below 150, gets a much brighter inner colour. Any
        // other foreground keeps its inner colour and gets a darker outer colour.
        if (((outColor.getRed() < 150) &&
                (outColor.getGreen() < 150) &&
                (outColor.getBlue() < 150))) {
            inColor = inColor.brighter().brighter().brighter().brighter().brighter(
            ).brighter().brighter().brighter().brighter().brighter().brighter(
            ).brighter();
        } else {
            outColor = outColor.darker();
        }

        // Dull version
        GradientPaint gradientPaint =
                new GradientPaint(0, y - halfWidthAndHeight,
                        outColor, 0, y, inColor, true);
        // The paint is cyclic over 4 pixels, going from the outer colour at y-4 to the inner
        // colour at y. Across the 8-pixel stroke this shades the line outer, inner, outer.
        g.setPaint(gradientPaint);

        Stroke stroke = new BasicStroke(widthAndHeight);
        Stroke origStroke = g.getStroke();
        g.setStroke(stroke);

        Shape shape = new Line2D.Double(0, y,
                this.getWidth(), y);
        g.draw(shape);

        g.setStroke(origStroke);

        if (_displayedTimeController.isSnapping()) {
            // draw the tick marks
            g.setColor(_sliderColor);
            List tickIntervals = _displayedTimeController.getIntervals();
            String dragging = new String();
            if (_currentState instanceof NormalState) {
                NormalState state = (NormalState) _currentState;
                if (state._draggingSlider) {
                    dragging = "DRAGGING ";
                }
            }

            for (Object inter : tickIntervals) {
                Date interval = (Date) inter;
                int x = calculatePixelXFromTime(interval.getTime());
                // The darker dot marks the interval whose time equals the centroid to the exact
                // millisecond. An interval that is only near the centroid keeps the normal colour.
                if (_displayedTimeController.getCurrentTimeRange().getTimeCentroid().getTime() == interval.getTime()) {
                    g.setColor(_sliderColor.darker().darker());
                }
                g.fillArc(
                        x - halfWidthAndHeight,
                        y - halfWidthAndHeight,
                        widthAndHeight,
                        widthAndHeight,
                        0,
                        360);
                // Puts the slider colour back after a highlighted dot, so that only that one dot
                // is drawn darker.
                if (g.getColor() != _sliderColor) {
                    g.setColor(_sliderColor);
                }
            }
        }

    }


    /**
     * We have an inactive state to show an anemic horizontal
     * line with vertical ticks for the snap times (colored lightly),
     * flush with the text gui which will be faded as well
     */
    protected void paintSliderBarLite(Graphics g1) {
        // Draws the same tick positions as paintSliderBar, but as grey outlined rectangles and
        // with no shaded bar beneath them.
        Graphics2D g = (Graphics2D) g1;
        int widthAndHeight = 8;
        int halfWidthAndHeight = widthAndHeight / 2;
        int quarterWidthAndHeight = halfWidthAndHeight / 2;
        int y = this.getHeight() - Math.round(_slider.getHeight() * .50f);

        g.setColor(this.getForeground());

        Color inColor = this.getForeground();

        Color outColor = this.getForeground();

        if (((outColor.getRed() < 150) &&
                (outColor.getGreen() < 150) &&
                (outColor.getBlue() < 150))) {
            inColor = inColor.brighter().brighter().brighter();
        } else {
            outColor = outColor.darker();
        }

        Color ticColor = new Color(170, 170, 170);

        if (_displayedTimeController.isSnapping()) {
            // draw the tick marks
            g.setColor(ticColor);
            List tickIntervals = _displayedTimeController.getIntervals();

            for (Object inter : tickIntervals) {
                Date interval = (Date) inter;
                int x = calculatePixelXFromTime(interval.getTime());
                if (_displayedTimeController.getCurrentTimeRange().getTimeCentroid().getTime() == interval.getTime()) {
                    g.setColor(ticColor.darker().darker());
                }
                // Each tick is a 4-by-8 outline centred on the interval's x. At x = 100 it spans
                // 98 to 102 horizontally and y-4 to y+4 vertically.
                Shape rect = new Rectangle2D.Double(
                        x - quarterWidthAndHeight,
                        y - halfWidthAndHeight,
                        halfWidthAndHeight,
                        widthAndHeight);
                g.draw(rect);
                // Puts the plain grey back after the darker tick for the current centroid.
                if (g.getColor() != ticColor) {
                    g.setColor(ticColor);
                }
            }
        }

    }


    /**
     * Draws a one-pixel light grey line down the left edge at x = 0. Only the inactive state uses
     * it.
     */
    protected void paintLeftSideLine(Graphics g1) {
        Graphics2D g = (Graphics2D) g1;

        Stroke stroke = new BasicStroke(1f);
        g.setStroke(stroke);

        Color lineColor = new Color(221, 221, 221);
        g.setColor(lineColor);

        Shape shape = new Line2D.Double(0, 0, 0, this.getHeight());
        g.draw(shape);
    }


    /**
     * The drag strip is the top 14 rows at any panel height. paintLabelAreaBackground and
     * withinDraggableArea both rely on this value.
     */
    private int getDraggableAreaHeight() {
        return 14;
    }

    /**
     * Draws the lit strip image and rebuilds it first if it is missing or if the panel width has
     * changed since it was made.
     */
    private void paintLabelAreaBackground(Graphics g) {
        int h = getDraggableAreaHeight();
        int w = getWidth();

        Graphics2D g2 = (Graphics2D) g;

        if (_dragAreaImageBuffer == null || _dragAreaImageBuffer.getWidth() != w * 3) {
            prepareDragAreaImageBuffer(g);
        }

        int xOffset = 0;
        if (_currentState instanceof TimeControllerSelectorGUI.NormalState &&
                ((TimeControllerSelectorGUI.NormalState) _currentState)._draggingWholeRange) {
            // Moves the image by the drag distance so the strip appears to follow the pointer. A
            // 50-pixel drag to the right on a 700-pixel panel gives 50 - 700 = -650, which still
            // covers the panel from 0 to 700.
            xOffset = (((NormalState) _currentState)._lastDraggedX - ((NormalState) _currentState)._startDraggedX);
        }
        xOffset -= w;

        AffineTransform xlate = AffineTransform.getTranslateInstance(xOffset, 0);

        g2.drawImage(_dragAreaImageBuffer, xlate, this);
    }

    private void prepareDragAreaImageBuffer(Graphics g) {
        int h = getDraggableAreaHeight();
        int w = getWidth();

        // The buffer is built at the width seen on paint and is rebuilt when that width changes.
        BufferedImage origImage = new BufferedImage(w * 3, h, BufferedImage.TYPE_INT_RGB);
        // The image is three widths wide so that it can be shifted by up to one width in either
        // direction.
        Graphics2D localG = origImage.createGraphics();

        localG.setColor(getBackground());
        // Fills the image with the background colour before the lighting filter runs over it.
        localG.fillRect(0, 0, w * 3, h);

        // The lighting filter applies an elevation map built from a 7-by-7 circle and lit by one
        // white directional light. Its output replaces the plain image as _dragAreaImageBuffer.
        Shape circle = new Ellipse2D.Double(0, 0, 7, 7);
        ElevationMap em = new ElevationMap(circle, 3, true, 1);
        LitSurface litSurface =
                new LitSurface(0.5, LitSurfaceType.NORMAL, em);
        double[] L = {-1, -1, 1};
        DirectionalLight sunLight = new DirectionalLight(L, 0.8, Color.white);
        litSurface.addLight(sunLight);

        LightOp op = new LightOp(litSurface);
        _dragAreaImageBuffer = op.filter(origImage, null);
    }


    /**
     * Both label rows use the foreground colour. Minor labels are drawn first, then the bold major
     * labels above them.
     */
    protected void paintLabels(Graphics g) {
        g.setColor(getForeground());
        paintMinorLabels(g);
        paintMajorLabels(g);
    }

    private int getMinorLabelYBaseline() {
        // Puts the baseline 2 pixels above the slider strip. A 45-pixel panel with a 15-pixel
        // slider gives 28.
        return getHeight() - _slider.getHeight() - 2;
    }

    private int getMajorLabelYBaseline(FontMetrics majorLabelFontMetrics) {
        // Puts the major row above the minor row by the bold font's maximum ascent plus 4 pixels.
        return getMinorLabelYBaseline() -
                majorLabelFontMetrics.getMaxAscent() - 4;
    }


    /**
     * Labels days with the bold font and a 2-pixel stroke. A range that falls within one day gets
     * a single centred label. A longer range gets one label per day segment, with a midnight tick
     * at the start of each segment.
     */
    private void paintMajorLabels(Graphics g) {
        Graphics2D g2 = (Graphics2D) g;
        int y = getMajorLabelYBaseline(g2.getFontMetrics());

        JadeTimeRange minMaxTimeRange = _displayedTimeController.getMinMaxTimeRange();

        Date startTime = minMaxTimeRange.getStartTime();
        Date endTime = minMaxTimeRange.getEndTime();

        // Day boundaries are found in the display zone, so midnight here is local midnight in that
        // zone and not UTC midnight.
        Calendar cal = new GregorianCalendar(_displayedTimeController.getDisplayTimeZone());

        cal.setTime(startTime);
        int startTimeDay = cal.get(Calendar.DAY_OF_YEAR);
        int startTimeYear = cal.get(Calendar.YEAR);

        cal.setTime(endTime);
        int endTimeDay = cal.get(Calendar.DAY_OF_YEAR);
        int endTimeYear = cal.get(Calendar.YEAR);

        Font origFont = g2.getFont();
        Font boldFont = new Font(origFont.getFontName(), Font.BOLD, origFont.getSize());
        g2.setFont(boldFont);

        Stroke origStroke = g2.getStroke();
        Stroke boldStroke = new BasicStroke(2f);
        g2.setStroke(boldStroke);

        // Both the day of year and the year are compared. The sample range 31 Dec to 1 Jan gives
        // 366 against 1 and takes the multi-day branch.
        if (startTimeDay == endTimeDay && startTimeYear == endTimeYear) {
            // our range is on a single day
            int x = getWidth() / 2;
            String text = _majorLabelDateFormat.format(minMaxTimeRange.getStartTime());
            x -= DrawingUtils.calcLabelFontInset(g2, g2.getFont(), text);
            g2.drawString(text, x, y);
        } else {
            // draw labels at midnight for each day:
            List<Date> firstTimeOfEachDay = new ArrayList<>();
            Date curTime = startTime;
            // Each pass moves to the midnight after curTime and records it. The last midnight
            // recorded is the first one at or after the end time. For a range from 23:00 to 01:00
            // the next day, this records midnight of the next day and midnight of the day after
            // that.
            while (curTime.before(endTime)) {
                cal.setTime(curTime);
                cal.add(Calendar.DAY_OF_YEAR, 1);
                cal.set(Calendar.HOUR_OF_DAY, 0);
                cal.set(Calendar.MINUTE, 0);
                cal.set(Calendar.SECOND, 0);
                cal.set(Calendar.MILLISECOND, 0);
                curTime = cal.getTime();
                firstTimeOfEachDay.add(curTime);
            }
            // if the startTime wasn't midnight, add it now at the start:
            if (firstTimeOfEachDay.size() > 0 &&
                    !startTime.equals(firstTimeOfEachDay.get(0))) {
                firstTimeOfEachDay.add(0, startTime);
            }

            // Each neighbouring pair forms one segment, with its label at the midpoint. A segment
            // is skipped when its start falls off the panel. Ends past the range clamp to the
            // width, so on a 700-pixel panel the second segment runs from 350 to 700 and its label
            // centres near 525.
            for (int i = 0; i < firstTimeOfEachDay.size() - 1; i++) {
                //paint a label in between each midnight:
                Date curTime1 = firstTimeOfEachDay.get(i);
                int xForCurTime = calculatePixelXFromTime(curTime1.getTime());

                if (xForCurTime < 0 || xForCurTime > getWidth() - 1) {
                    continue;
                }

                Date nextTime = firstTimeOfEachDay.get(i + 1);
                int xForNextTime = calculatePixelXFromTime(nextTime.getTime());
                int halfwayX = (xForNextTime + xForCurTime) / 2;

                String text = _majorLabelDateFormat.format(curTime1);
                Rectangle2D textBounds = g2.getFontMetrics().getStringBounds(text, g2);
                int textWidth = (int) textBounds.getWidth();
                int drawingX = halfwayX - DrawingUtils.calcLabelFontInset(g2, g2.getFont(), text);
                // Clamps the label inside the panel edges so that labels of edge segments stay
                // readable.
                if (drawingX < 0) {
                    drawingX = 0;
                }
                if (drawingX > getWidth() - textWidth) {
                    drawingX = getWidth() - textWidth;
                }

                g2.drawLine(xForCurTime, y - 10, xForCurTime, y);

                // but don't draw the text if it overlaps the drawn midnight line:
                textBounds.setRect(drawingX, y, textBounds.getWidth(), textBounds.getHeight());
                // The moved box starts at the baseline, so this test in effect checks whether
                // either boundary x falls within the label's horizontal span. If it does, the
                // label is left out and only the tick is drawn.
                if (!textBounds.contains(xForCurTime, y) &&
                        !textBounds.contains(xForNextTime, y)) {
                    g2.drawString(text, drawingX, y);
                }
            }
        }
        g2.setFont(origFont);
        g2.setStroke(origStroke);
    }

    /**
     * Moves the repaint listener from the previous displayed controller to tc and adopts tc's
     * display zone for both shared formats. tc must not be null, because it is dereferenced right
     * away.
     */
    protected void setDisplayedTimeController(TimeController tc) {
        if (_displayedTimeController != null) {
            _displayedTimeController.removeTimeControllerListener(_displayedTimeControllerListener);
        }
        if (tc.getDisplayTimeZone() != null) {
            _majorLabelDateFormat.setTimeZone(tc.getDisplayTimeZone());
            _minorLabelDateFormat.setTimeZone(tc.getDisplayTimeZone());
        }
        _displayedTimeController = tc;
        _displayedTimeController.addTimeControllerListener(_displayedTimeControllerListener);
        repaint();
    }

    private void paintMinorLabels(Graphics g) {
        // Minor ticks are laid on a grid anchored at local midnight of the day that contains the
        // end time, and they are drawn from the end of the range back to its start.
        int drawnMinorIntervalMs =
                calculateMinorTimeInterval(_displayedTimeController.getMinMaxTimeRange(), g);

        // At one hour spacing or wider, the minute part carries no information.
        boolean simplerHourLabels = drawnMinorIntervalMs >= TimeUtils.ONE_HOUR_IN_MS;

        FontMetrics metrics = g.getFontMetrics();
        int y = getMinorLabelYBaseline();

        GregorianCalendar calendar =
                new GregorianCalendar(_displayedTimeController.getDisplayTimeZone());

        Date minMaxEndTime = _displayedTimeController.getMinMaxTimeRange().getEndTime();

        calendar.setTime(minMaxEndTime);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        // walk up from midnight in interval steps until the next step would pass the end time:
        Date tickGenStartTime = calendar.getTime();
        // Steps forward to the last grid time that is strictly before the end. With 1-hour steps
        // and an end of 01:00, midnight plus one hour equals the end, so the walk stays at
        // midnight.
        while (tickGenStartTime.getTime() +
                (long) drawnMinorIntervalMs < minMaxEndTime.getTime()) {
            tickGenStartTime = new Date(tickGenStartTime.getTime() + (long) drawnMinorIntervalMs);
        }

        String timeFormat = "H:mm";  // 24-hr time display
        if (!_displayedTimeController.getDisplayTimeZone().getID().equals("UTC") &&
                !_displayedTimeController.getDisplayTimeZone().getID().equals("GMT")) {
            timeFormat = (simplerHourLabels ? "H:mm" : "H:mm");
        }
        // Only the UTC and GMT zone ids at spacing of one hour or more get the bare-hour form "H".
        // Every other case is drawn as "H:mm".
        if (simplerHourLabels) {
            timeFormat = (!_displayedTimeController.getDisplayTimeZone().getID().equals("UTC") &&
                    !_displayedTimeController.getDisplayTimeZone().getID().equals("GMT")) ? "H:mm" : "H";
        }

        // walk back down to the time range, drawing the minor labels:
        for (long curDrawnTime = tickGenStartTime.getTime();
             curDrawnTime >= _displayedTimeController.getMinMaxTimeRange().getStartTime().getTime();
             curDrawnTime -= drawnMinorIntervalMs) {

            String label = Formatter.toString(new Date(curDrawnTime),
                    _displayedTimeController.getDisplayTimeZone().getID(),
                    Locale.US, timeFormat);

            int x = calculatePixelXFromTime(curDrawnTime);

            // draw tick marks:
            g.drawLine(x, y + 1, x, y + 5);

            // and last, draw the minor label:
            int textWidth = (int) (metrics.getStringBounds(label, g).getWidth());
            // Centres the label on its tick, then clamps it to the panel. A 30-pixel label at x =
            // 5 would start at -10, so it is moved to 0.
            x -= (textWidth / 2);
            if (x < 0) {
                x = 0;
            }
            if (x + textWidth > getWidth()) {
                x = getWidth() - textWidth;
            }

            g.drawString(label, x, y);
        }
    }

    /**
     * Calculate a decent interval such that we always have a number of minor
     * labels less than or equal to half the current gui width divided by the
     * minimum space labels must have in between them.
     *
     * @param timeRange timeRange to calculate label interval for
     * @return time interval in ms
     */
    protected int calculateMinorTimeInterval(TimeRange timeRange, Graphics g) {
        // Sizes the minor step from a sample label's width. A 700-pixel panel with 35-pixel
        // samples fits 20 labels, and TimeUtils is asked for a step that gives about 10 labels
        // over timeRange.
        FontMetrics metrics = g.getFontMetrics();
        int width = getWidth();

        // get the width of a typical label:
        String testString = " 00:00 ";
        // Views wider than one day size labels from the shorter bare-hour form.
        if (_displayedTimeController.getMinMaxTimeRange().getDuration() > TimeUtils.ONE_DAY_IN_MS) {
            // more than once day viewing range, so we need a different label:
            testString = " 0Z ";
        }

        int maxLabelWidth = (int) (metrics.getStringBounds(testString, g).getWidth());
        // divide the width into n labels:
        int maxNumLabels = width / maxLabelWidth;
        // then divide that in two to try to prevent labels from overlapping:
        return TimeUtils.calculateTimeInterval(maxNumLabels / 2, timeRange);
    }

    /**
     * Draws the thumb where the pointer is during a slider drag, and at the current range's
     * centroid otherwise. Near an edge it is shaved to fit inside the panel, and a black line
     * marks its exact centre.
     */
    protected void paintSlider(Graphics g) {
        if (_hideSlider) {
            return;
        }
        if (_currentState instanceof NormalState && ((NormalState) _currentState)._draggingSlider) {
            _slider.setX(((NormalState) _currentState)._lastDraggedX);
            _slider.setY(this.getHeight() -
                    Math.round(_slider.getHeight() / 2f));
        } else {
            _slider.setX(calculatePixelXFromTime(_displayedTimeController.getCurrentTimeRange().getTimeCentroid().getTime()));
            _slider.setY(this.getHeight() -
                    Math.round(_slider.getHeight() / 2f));
        }

        int rightEdge = _slider.getX() + (_slider.getWidth() / 2);
        int leftEdge = _slider.getX() - (_slider.getWidth() / 2);

        int sliderShave = 0;
        Graphics2D g2 = (Graphics2D) g;

        Color c = null;

        if (_timeController.isRealTimeMode()) {
            c = _nowLineColor;
        } else {
            c = _sliderColor;
        }

        g2.setColor(c);

        int thisSliderX;
        // On a 700-pixel panel with a 20-pixel thumb at x = 695, the right edge is at 705. That
        // shaves 5 pixels, so the fill runs from 685 with width 15. At x = 3 the shave is 7, and
        // the fill starts at 3 - 10 + 8 = 1 with width 13.
        if (rightEdge >= this.getWidth()) {
            sliderShave = rightEdge - this.getWidth();
            thisSliderX = _slider.getX() - (_slider.getWidth() / 2);
        } else if (leftEdge < 0) {
            sliderShave = 0 - leftEdge;
            thisSliderX = _slider.getX() - (_slider.getWidth() / 2) +
                    (sliderShave + 1);
        } else {
            thisSliderX = _slider.getX() - (_slider.getWidth() / 2);
        }
        int thisSliderWidth = _slider.getWidth() - sliderShave;

        // The gradient is cyclic, from the darker colour at the top to the plain colour at the
        // centre. The fill therefore shades dark, light, dark from top to bottom.
        GradientPaint gradientPaint =
                new GradientPaint(_slider.getX(), _slider.getY() - (_slider.getHeight() / 2),
                        c.darker(), _slider.getX(), _slider.getY(), c, true);
        g2.setPaint(gradientPaint);

        g2.fillRect(
                thisSliderX,
                _slider.getY() - (_slider.getHeight() / 2),
                thisSliderWidth,
                _slider.getHeight());

        g2.setColor(Color.BLACK);
        g2.drawLine(_slider.getX(), _slider.getY() - (_slider.getHeight() / 2),
                _slider.getX(), _slider.getY() + (_slider.getHeight() / 2));
    }


    protected void paintNowLine(Graphics g) {
        if (!_drawNowLine) {
            return;
        }

        // The current time comes from the JAM's time manager and not from the controller's ranges.
        Date now = JAMLocator.getJAMLocator().getJAM(_timeController.getJAMId()).getTimeManager().getDate();
        int xLoc = calculatePixelXFromTime(now.getTime());
        // calculatePixelXFromTime clamps times past the end to the panel width, so the after-end
        // test is what hides those times. Times before the start give negative x and are rejected
        // by the first test.
        if (xLoc < 0 || xLoc > this.getWidth() ||
                now.after(_displayedTimeController.getMinMaxTimeRange().getEndTime())) {
            return;
        }

        g.setColor(_nowLineColor);
        // The 3-pixel line covers only the bottom slider-height strip.
        DrawingUtils.drawThickLine(g, xLoc, getHeight(), xLoc, getHeight() - _slider.getHeight(), 3);
    }

    /**
     * Rescales a pixel from the full width into the width left after the buffers, rounding to the
     * nearest pixel. Pixel 350 of 700 with 10-pixel buffers gives 10 + 680 * 0.5 + 0.5, which
     * becomes 350, and pixel 700 gives 690.
     */
    protected int calculatePixelXFromTime(int origPixelX,
                                          int origWidth,
                                          int leftBuffer,
                                          int rightBuffer) {
        // calc the newWidth (total width of drawing area):
        int newWidth = origWidth - leftBuffer - rightBuffer;
        // calculate the percentage across this new width with 100% being all the
        // way to the right:
        float currentPercentage = (float) origPixelX / origWidth;

        // multiply our newWidth by this percentage
        // and add on the leftBuffer for the ultimate return value:
        return (int) (leftBuffer + ((newWidth * currentPercentage) + .5));
    }

    /*
    * Calculates the pixel (in the x direction) from the provided time given
    * the current time range being displayed.
    *
    * @param time time to use in the calculation
    *
    * @return the pixel x; times past the end of the range give the component width.
    */
    protected int calculatePixelXFromTime(long time) {
        int width = this.getWidth();

        // grab the start and end times:
        double endTime = _displayedTimeController.getMinMaxTimeRange().getEndTime().getTime();
        double startTime = _displayedTimeController.getMinMaxTimeRange().getStartTime().getTime();

        // calculate the total time span:
        double totalTimeSpan = endTime - startTime;

        // determine how far (as a percentage) of the time span we are:
        double currentTimePercentage = (time - startTime) / totalTimeSpan;
        // Rounds the linear position to the nearest pixel and clamps only the high side. For a
        // 2-hour range on 700 pixels, the midpoint maps to 350, and times before the start give
        // negative values.
        int thisX = (int) (width * currentTimePercentage + .5);
        return (thisX > getWidth()) ? getWidth() : thisX;
    }

    protected boolean withinSliderBar(int x, int y) {
        // Tests only y, so the full width of the bottom slider-height rows counts as the bar.
        return (y <= this.getHeight() &&
                y >= (this.getHeight() - _slider.getHeight()));
    }

    protected boolean withinLabelArea(int x, int y) {
        // Covers every row above the slider strip, so it overlaps the drag strip and both expand
        // areas. Callers test those more specific areas first.
        return (y >= 0 &&
                y <= (this.getHeight() - _slider.getHeight() - 1));
    }

    protected boolean withinDraggableArea(int x, int y) {
        return (y >= 0 &&
                y <= getDraggableAreaHeight() - 1);
    }

    protected boolean withinRightWindowExpandArea(int x, int y) {
        // No upper x bound is checked, so any point in the label rows at or right of width - 16
        // counts.
        return (withinLabelArea(x, y) &&
                x >= (this.getWidth() - _expandAreaWidth));
    }

    protected boolean withinLeftWindowExpandArea(int x, int y) {
        return (withinLabelArea(x, y) &&
                x >= 0 &&
                x < _expandAreaWidth);
    }

    public Dimension getPreferredSize() {
        // The preferred height is fixed at 45 pixels, and the preferred width simply repeats the
        // current width.
        return new Dimension(this.getWidth(), 45);
    }

    protected long calculateTimeFromPixelX(int pixelX) {
        return calculateTimeFromPixelX(pixelX, _displayedTimeController);
    }

    protected long calculateTimeFromPixelX(int pixelX, TimeController tc) {
        // Inverse of calculatePixelXFromTime using tc's range. On a 700-pixel panel over 23:00 to
        // 01:00, pixel 350 gives midnight. The drag code passes _timeController so that it can
        // measure against the range held before the drag while a copy is displayed.
        float percent = (float) pixelX / this.getWidth();
        double startTime = tc.getMinMaxTimeRange().getStartTime().getTime();
        double timeDuration = tc.getMinMaxTimeRange().getDuration();
        return Math.round((timeDuration * percent) + startTime);
    }

    private int calcScreenWidthFromTimeDuration(long timeDuration, int totalPossibleWidthInPixels) {
        // The caller's width is replaced by the panel's own width. The result is the duration's
        // share of that width, but never less than 20: one hour of a two-hour range on 700 pixels
        // gives 350.
        totalPossibleWidthInPixels = this.getWidth();
        // this is a funny one.  we are taking a time duration as input and saying,
        // 'how big should the slider be to represent this time duration?  so,
        // remember that WE ARE DRAWING the slider, so the time duration may not
        // exactly match up with the slider range - thats ok, cuz the time range
        // of our wiggle tail may be different.

        // we are determining the width of the slider
        if (_timeController == null) {
            return 0;
        }

        double totalTimeDuration = _displayedTimeController.getMinMaxTimeRange().getDuration();

        double percentOfTotalWidth = timeDuration / totalTimeDuration;

        double sliderWidth = percentOfTotalWidth * totalPossibleWidthInPixels;
        if (sliderWidth < MINIMUM_SLIDER_WIDTH) {
            return MINIMUM_SLIDER_WIDTH;
        }
        return (int) sliderWidth;
    }

    protected boolean isDraggingWindow() {
        // True exactly while a drag copy is displayed, because the copy is a distinct object from
        // _timeController.
        return (_displayedTimeController != _timeController);
    }

    private JadeTimeRange getNewTimeRange(long timeCentroid,
                                          long originalTimeRangeDuration) {
        // Centres a range of the given length on timeCentroid. Integer halving drops a millisecond
        // for odd lengths, so a 5 ms length yields 4 ms.
        return new JadeTimeRange(new Date(timeCentroid - (originalTimeRangeDuration / 2)),
                new Date(timeCentroid + (originalTimeRangeDuration / 2)));
    }

    public void setAnimationController(AnimationController animControl) {
        // The old state is removed from the old controller. The new AnimatingState registers
        // itself in its constructor, so exactly one state listens to the current controller.
        if (_animControl != null) {
            _animControl.removeAnimationControllerListener(_animState);
        }
        if (animControl == null) {
            _animState = null;
        } else {
            _animState = new AnimatingState(animControl);
        }
        _animControl = animControl;
    }


    public String getToolTipText(MouseEvent e) {
        if (!this.isEnabled()) {
            return null;
        }

        int x = e.getX();
        int y = e.getY();
        // Checks areas in the same order as NormalState.mouseMoved, so at the top corners the
        // expand-area text wins over the drag-strip text.
        if (withinLeftWindowExpandArea(x, y) ||
                withinRightWindowExpandArea(x, y)) {
            return "Expand or contract time window";
        }
        if (withinDraggableArea(x, y)) {
            return "Move the current time window by dragging";
        }

        if (withinSliderBar(x, y)) {
            return "Drag the slider or click on a point to set the selected time";
        }
        return null;
    }

    public TimeController getTimeController() {
        return _timeController;
    }


    /**
     * Position is the thumb's centre. contains is inclusive on both sides with integer half sizes,
     * so a 20-by-15 thumb at (100, 37) accepts x 90 to 110 and y 30 to 44.
     */
    private class Slider {
        private int _xLoc;
        private int _yLoc;
        private int _width;
        private int _height;

        public Slider() {
            _xLoc = 0;
            _yLoc = 0;
            _width = MINIMUM_SLIDER_WIDTH;
            _height = DEFAULT_SLIDER_AXIS_HEIGHT;
        }

        public boolean contains(Point point) {
            return contains(point.x, point.y);
        }

        public boolean contains(int x, int y) {
            return (x >= (_xLoc - (_width / 2)) &&
                    x <= (_xLoc + (_width / 2)) &&
                    y >= (_yLoc - (_height / 2)) &&
                    y <= (_yLoc + (_height / 2)));
        }

        public int getWidth() {
            return _width;
        }

        public int getHeight() {
            return _height;
        }

        public int getX() {
            return _xLoc;
        }

        public int getY() {
            return _yLoc;
        }

        public void setX(int x) {
            _xLoc = x;
        }

        public void setY(int y) {
            _yLoc = y;
        }

        public void setWidth(int width) {
            _width = width;
        }

        public void setHeight(int height) {
            _height = height;
        }
    }

    /**
     * Forwards each event to whatever _currentState holds at that moment and drops events while
     * the panel is disabled.
     */
    private class MyMouseListener extends MouseAdapter implements MouseMotionListener {
        public void mouseClicked(MouseEvent me) {
            if (isEnabled()) {
                _currentState.mouseClicked(me);
            }
        }

        public void mouseDragged(MouseEvent me) {
            if (isEnabled()) {
                _currentState.mouseDragged(me);
            }
        }

        public void mousePressed(MouseEvent me) {
            if (isEnabled()) {
                _currentState.mousePressed(me);
            }
        }

        public void mouseMoved(MouseEvent me) {
            if (isEnabled()) {
                _currentState.mouseMoved(me);
            }
        }

        public void mouseReleased(MouseEvent me) {
            if (isEnabled()) {
                _currentState.mouseReleased(me);
            }
        }
    }

    /**
     * Attached only to the displayed controller. A min-max change during an animation clears the
     * animator's cache, because cached frames show the old range.
     */
    private class MyTimeControllerListener implements TimeControllerListener {
        public void currentTimeRangeChanged(ControllerEvent e) {
            repaint();
        }

        public void minMaxTimeRangeChanged(ControllerEvent e) {
            if (_currentState instanceof AnimatingState) {
                _animControl.clearCache();
            }
            repaint();
        }

        public void modeChanged(ControllerEvent e) {
            repaint();
        }

        public void displayTimeZoneChanged(ControllerEvent e) {
            repaint();
        }
    }

    /**
     * Each state paints the whole panel and handles mouse events. Events a state does not override
     * fall through to MouseAdapter's empty methods.
     */
    abstract private class TCGUIState extends MouseAdapter implements MouseMotionListener {
        abstract protected void paintComponent(Graphics g);
    }

    /**
     * mousePressed sets at most one drag mode, mouseDragged applies it to the displayed copy, and
     * mouseReleased clears it and commits the copy back to _timeController.
     */
    private class NormalState extends TCGUIState {
        private int _startDraggedX;
        private int _startDraggedY;
        private int _lastDraggedX;
        private int _lastDraggedY;
        private boolean _draggingStartTime = false;
        private boolean _draggingEndTime = false;
        private boolean _draggingWholeRange = false;
        private Date _dragStartTime;
        private boolean _draggingSlider = false;

        private void setCurrentTimeRangeOnTC(JadeTimeRange currentTC) {
            // Sends the new current range through a CurrentTimeCommand run by the JAM for the
            // displayed controller's id. Failures are logged and the drag continues.
            JadeCommand command = new CurrentTimeCommand(_displayedTimeController, currentTC);
            try {
                JAMLocator.getJAMLocator().getJAM(_displayedTimeController.getJAMId()).executeCommand(command);
            } catch (Exception ex) {
                LoggerUtils.logStackTrace(_log, ex);
            }
        }

        private void setMinMaxTimeRangeOnTC(JadeTimeRange minMaxTC) {
            final JadeTimeRange finalTC = minMaxTC;
            // Wraps the min-max change in a command, so it is executed by the JAM like the
            // current-range change above.
            JadeCommand command = new JadeCommand() {
                public void execute() throws Exception {
                    _displayedTimeController.setMinMaxRange(finalTC);
                }
            };
            try {
                JAMLocator.getJAMLocator().getJAM(_displayedTimeController.getJAMId()).executeCommand(command);
            } catch (Exception ex) {
                LoggerUtils.logStackTrace(_log, ex);
            }
        }

        public void mouseDragged(MouseEvent e) {
            int x = e.getX();
            int y = e.getY();

            if (_draggingSlider) {
                // Clamps x to the panel, so dragging past an edge pins the current range's centre
                // to the range start or end.
                if (x < 0) {
                    x = 0;
                }
                if (x > TimeControllerSelectorGUI.this.getWidth()) {
                    x = TimeControllerSelectorGUI.this.getWidth();
                }

                long newTime = calculateTimeFromPixelX(x);
                // Keeps the current range's length and recentres it on the time under the pointer.
                JadeTimeRange newCurTimeRange = getNewTimeRange(
                        newTime, _displayedTimeController.getCurrentTimeRange().getDuration());

                // Create and execute the JADE Command to dispatch the
                // end time throughout all controller-listeners:
                setCurrentTimeRangeOnTC(newCurTimeRange);

                _lastDraggedX = x;
                _lastDraggedY = y;
                TimeControllerSelectorGUI.this.repaint();
            } else if (_draggingStartTime || _draggingEndTime || _draggingWholeRange) {
                int xChange = x - _lastDraggedX;
                // Purely vertical motion changes nothing, so it returns before any command is
                // sent.
                if (xChange == 0) {
                    return;
                }
                int yChange = y - _lastDraggedY;

                // the curDraggedTime is the time that exactly corresponds to
                // where we are dragging at the current moment, when
                // converted from _timeController space to _displayedTimeController
                // space.  In other words, if we have a vertical slider on the screen
                // and we are dragging it over to the left, we want to be able to
                // keep up with it as we drag.  So we need to calculate the time
                // that corresponds to the current X and then apply this delta to
                // BOTH the start and end of our time range (when viewing the _displayedTimeController)
                long curDraggedTime = calculateTimeFromPixelX(x, _timeController);
                // The offset is measured from the press point against _timeController's range,
                // which stays unchanged until release, so each event recomputes the total shift
                // instead of adding to it. On 700 pixels over two hours, moving 70 pixels right
                // gives +12 minutes, and a whole-range drag shifts the window by -12 minutes.
                long timeDifference = curDraggedTime - _dragStartTime.getTime();
                // get the original (_timeController) time range:
                JadeTimeRange minMaxTimeRange = _timeController.getMinMaxTimeRange();
                JadeTimeRange newMinMaxTimeRange;
                if (_draggingStartTime) {
                    newMinMaxTimeRange = new JadeTimeRange(
                            new Date(minMaxTimeRange.getStartTime().getTime() + timeDifference),
                            new Date(minMaxTimeRange.getEndTime().getTime()));
                } else if (_draggingEndTime) {
                    newMinMaxTimeRange = new JadeTimeRange(
                            new Date(minMaxTimeRange.getStartTime().getTime()),
                            new Date(minMaxTimeRange.getEndTime().getTime() + timeDifference));
                } else if (_draggingWholeRange) {
                    timeDifference *= -1;   // this makes the dragging not seem like your
                    // grabbing and dragging the label, but just the time range window.
                    newMinMaxTimeRange = new JadeTimeRange(
                            new Date(minMaxTimeRange.getStartTime().getTime() + timeDifference),
                            new Date(minMaxTimeRange.getEndTime().getTime() + timeDifference));
                } else {
                    // Cannot be reached from the enclosing branch, which requires one of the three
                    // flags.
                    throw new IllegalStateException("Inconsistent dragging state");
                }
                setMinMaxTimeRangeOnTC(newMinMaxTimeRange);

                _lastDraggedX = x;
                _lastDraggedY = y;
                // the repaint is triggered by the change to the
                // _displayedTimeController through our MyTimeControllerListener
            }
        }

        public void mouseMoved(MouseEvent e) {
            int x = e.getX();
            int y = e.getY();

            Cursor newCursor;
            // Expand areas are tested before the drag strip, so the corners show resize cursors.
            if (withinLeftWindowExpandArea(x, y)) {
                newCursor = Cursor.getPredefinedCursor(Cursor.W_RESIZE_CURSOR);
            } else if (withinRightWindowExpandArea(x, y)) {
                newCursor = Cursor.getPredefinedCursor(Cursor.E_RESIZE_CURSOR);
            } else if (withinDraggableArea(x, y)) {
                newCursor = Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR);
            } else {
                newCursor = Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR);
            }

            // Changes the cursor only when it differs from the current one, which avoids resetting
            // it on every mouse move.
            if (newCursor != TimeControllerSelectorGUI.this.getCursor()) {
                TimeControllerSelectorGUI.this.setCursor(newCursor);
            }
        }

        public void mouseClicked(MouseEvent e) {
            int x = e.getX();
            int y = e.getY();
            // Only clicks on the bar outside the thumb move the time. The new current range keeps
            // its length and is centred on the clicked time.
            if (!TimeControllerSelectorGUI.this.withinSliderBar(x, y)) {
                return;
            }
            if (TimeControllerSelectorGUI.this._slider.contains(x, y)) {
                return;
            }

            long newTime = calculateTimeFromPixelX(x);
            JadeTimeRange newTimeRange = getNewTimeRange(newTime,
                    TimeControllerSelectorGUI.this._displayedTimeController.getCurrentTimeRange().getDuration());
            setCurrentTimeRangeOnTC(newTimeRange);
        }

        public void mousePressed(MouseEvent e) {
            int x = e.getX();
            int y = e.getY();
            if (TimeControllerSelectorGUI.this._slider.contains(x, y)) {
                _draggingSlider = true;
                // Starts from the thumb's centre and not from the pointer, so the thumb does not
                // jump before the first drag event.
                _lastDraggedX = TimeControllerSelectorGUI.this._slider.getX();
                _lastDraggedY = y;

                // Send only a clone of the TimeController to all listeners so that changes
                // can be propogated through drawing. Normally these listeners are attached to
                // the main TimeController that can be the single subject of the animations.
                // setDisplayedTimeController(clone) will automatically remove listeners for us.
                try {
                    // The slider drag likewise works on a copy, and isDraggingWindow() is true
                    // while it is displayed. If anything here throws, the catch leaves
                    // _timeController displayed while _draggingSlider stays true.
                    TimeController clone = new TimeController(TimeControllerSelectorGUI.this._timeController);
                    List origIntervals = TimeControllerSelectorGUI.this._timeController.getIntervals();
                    List clonedIntervals = clone.getIntervals();
                    // Both lists are checked before reading the first element, so empty interval
                    // lists skip the log line.
                    if (!origIntervals.isEmpty() && !clonedIntervals.isEmpty()) {
                        _log.info("Orig First Interval: " + (Date) origIntervals.get(0) + " Clone First Interval: " + (Date) clonedIntervals.get(0));
                    }

                    // With its listeners removed, commands on the copy repaint only this panel,
                    // through the listener that setDisplayedTimeController adds.
                    clone.removeAllTimeControllerListeners();
                    TimeControllerSelectorGUI.this.setDisplayedTimeController(clone);
                } catch (Exception e1) {
                    LoggerUtils.logStackTrace(_log, e1);
                }
            } else {
                if (!TimeControllerSelectorGUI.this.withinLabelArea(x, y)) {
                    return;
                }

                // for the rest, we create a _displayedTimeController and dspatch
                // changes to it.  you will see below that some interesting
                // dispatching gets hooked up based on the state we are operating in:
                _startDraggedX = x;
                _startDraggedY = y;
                _lastDraggedX = x;
                _lastDraggedY = y;
                // Computed while _timeController is still displayed, so the start time and the
                // drag offsets use the same range.
                _dragStartTime = new Date(calculateTimeFromPixelX(x));
                // Areas are tested in order left, right, then strip. A press in the label rows
                // that matches none of them returns before a copy is made.
                if (TimeControllerSelectorGUI.this.withinLeftWindowExpandArea(x, y)) {
                    _draggingStartTime = true;
                } else if (TimeControllerSelectorGUI.this.withinRightWindowExpandArea(x, y)) {
                    _draggingEndTime = true;
                } else if (TimeControllerSelectorGUI.this.withinDraggableArea(x, y)) {
                    _draggingWholeRange = true;
                } else {
                    return;
                }

                // GO ahead and make a clone here - we need to use the displayed one
                // because x,y were calculated based on it's current range.
                try {
                    TimeController clone = new TimeController(TimeControllerSelectorGUI.this._timeController);

                    clone.removeAllTimeControllerListeners();
                    TimeControllerSelectorGUI.this.setDisplayedTimeController(clone);
                } catch (Exception e1) {
                    LoggerUtils.logStackTrace(_log, e1);
                }
            }
        }

        public void mouseReleased(MouseEvent e) {
            // reset ALL o' that dragging shite...
            if (_draggingSlider) {
                _draggingSlider = false;
                // A press on the thumb with no drag still reaches this branch and commits the
                // unchanged copy.
                TimeControllerSelectorGUI.this._timeController.setAllAttributes(TimeControllerSelectorGUI.this._displayedTimeController);
                TimeControllerSelectorGUI.this.setDisplayedTimeController(TimeControllerSelectorGUI.this._timeController);
                TimeControllerSelectorGUI.this.repaint();
            } else if (_draggingStartTime || _draggingEndTime || _draggingWholeRange) {
                _draggingStartTime = false;
                _draggingEndTime = false;
                _draggingWholeRange = false;
                // Copies the dragged min-max range back to the real controller, then redisplays
                // it, which moves the repaint listener back.
                TimeControllerSelectorGUI.this._timeController.setAllAttributes(TimeControllerSelectorGUI.this._displayedTimeController);
                TimeControllerSelectorGUI.this.setDisplayedTimeController(TimeControllerSelectorGUI.this._timeController);
                TimeControllerSelectorGUI.this.repaint();
            }
        }

        protected void paintComponent(Graphics g) {
            // Later painters draw over earlier ones: the strip background covers only the top 14
            // rows, and the thumb and now line are drawn last.
            TimeControllerSelectorGUI.this.paintSliderBar(g);
            TimeControllerSelectorGUI.this.paintLabelAreaBackground(g);
            TimeControllerSelectorGUI.this.paintExpandAreas(g);
            TimeControllerSelectorGUI.this.paintLabels(g);
            TimeControllerSelectorGUI.this.paintSlider(g);
            TimeControllerSelectorGUI.this.paintNowLine(g);
        }
    }

    /**
     * Shows pre-rendered frames while an animation runs. Each frame image is cached in the
     * animation controller under the frame number and this state.
     */
    private class AnimatingState extends TCGUIState implements AnimationControllerListener {
        private AnimationEvent _currentAnimEvent = null;
        private AnimationController _animControl = null;

        public AnimatingState(AnimationController animControl) {
            super();
            animControl.addAnimationControllerListener(this);
            _animControl = animControl;
        }

        public void animationFrameEnded(AnimationEvent e) {
            // Ignores frames while another state is current. Otherwise it paints synchronously so
            // each frame appears before the next starts.
            if (TimeControllerSelectorGUI.this._currentState != this) {
                return;
            }
            TimeControllerSelectorGUI.this.paintImmediately(0, 0, TimeControllerSelectorGUI.this.getWidth(), TimeControllerSelectorGUI.this.getHeight());
        }

        public void animationFrameStarting(AnimationEvent e) {
            if (TimeControllerSelectorGUI.this._currentState != this) {
                return;
            }
            // Stores the event so paintComponent can read its frame number.
            _currentAnimEvent = e;
        }

        public void animationStarted(AnimationEvent e) {
            // The setEnabled calls in this class resolve to its own empty private method, so the
            // panel's enabled flag is left as it is.
            TimeControllerSelectorGUI.this.setState(TimeControllerSelectorGUI.this._animState);
            setEnabled(false);
        }

        public void animationStopping(AnimationEvent e) {
            // Returns to _primaryState, so a panel made inactive stays inactive after the
            // animation.
            TimeControllerSelectorGUI.this.setState(TimeControllerSelectorGUI.this._primaryState);
            _currentAnimEvent = e;
            setEnabled(true);
            TimeControllerSelectorGUI.this.revalidate();
            TimeControllerSelectorGUI.this.repaint();
        }

        public Image[] getCachedImages() {
            // Returns every image cached for this state, in the order the animation controller
            // gives them.
            return (Image[]) _animControl.getAllCachedObjects(this).toArray(new Image[0]);
        }

        public void mouseDragged(MouseEvent me) {
        }

        public void mouseMoved(MouseEvent me) {
        }

        private void setEnabled(boolean enable) {
        }

        public void paintComponent(Graphics g) {
            // A paint that arrives before the first frame event is logged and draws nothing.
            if (_currentAnimEvent == null) {
                // not ready yet to paint:
                _log.log(RapLogLevel.DVLPR_WARNING,
                        "The _currentAnimEvent is null in the " +
                        "TimeControllerSelectorGUI.AnimatingState.paintComponent() method.");
                return;
            }
            try {
                int currFrameIndex = _currentAnimEvent.getFrameNumber();
                // Valid frame numbers run from 0 to one less than the frame count. Anything
                // outside that range is logged and skipped.
                if (currFrameIndex < 0 ||
                        currFrameIndex >= _animControl.getNumAnimationFrames()) {
                    _log.log(RapLogLevel.METHOD_BOUNDARY,
                            "The currFrameIndex of " + currFrameIndex + " is not good in " +
                                    "TimeControllerSelectorGUI.AnimatingState.paintComponent() " +
                                    " cuz the " +
                                    "timeAnimationController.getInstance().getNumAnimationFrames() = " +
                                    (_animControl.getNumAnimationFrames()));
                    return;
                }

                // get the cached image:
                BufferedImage cachedImage =
                        (BufferedImage) _animControl.getCachedObject(
                                currFrameIndex, this);

                BufferedImage imageToDraw;
                if (cachedImage == null) {
                    // On a cache miss, renders the primary state into an ARGB image of the current
                    // panel size and caches it for that frame.
                    BufferedImage tempImage =
                            new BufferedImage(
                                    TimeControllerSelectorGUI.this.getWidth(),
                                    TimeControllerSelectorGUI.this.getHeight(),
                                    BufferedImage.TYPE_INT_ARGB);

                    // now paint the component onto the the image buffer:
                    Graphics g2 = null;
                    try {
                        g2 = tempImage.getGraphics();
                        // Paints with whatever the displayed controller holds at this moment,
                        // which becomes the stored look of this frame.
                        TimeControllerSelectorGUI.this._primaryState.paintComponent(g2);
                    } finally {
                        if (g2 != null) {
                            g2.dispose();
                        }
                    }
                    _animControl.addToCache(currFrameIndex, this, tempImage);

                    imageToDraw = tempImage;
                } else {
                    imageToDraw = cachedImage;
                }
                if (imageToDraw != null) {
                    // Draws scaled to the current panel size, so frames cached at another size are
                    // stretched.
                    g.drawImage(imageToDraw, 0, 0, TimeControllerSelectorGUI.this.getWidth(), TimeControllerSelectorGUI.this.getHeight(), null);
                } else {
                    _log.log(RapLogLevel.DVLPR_WARNING,
                            "The image is null in " +
                            "TimeControllerSelectorGUI.AnimatingState.paintComponent() " +
                            "on the currFrameIndex = " +
                            currFrameIndex);
                }
            } catch (Exception e) {
                LoggerUtils.logStackTrace(_log, e);
            }
        }
    }

    /**
     * Ignores all mouse input. It paints the side line, grey ticks, labels and the thumb, without
     * expand areas, drag strip or now line.
     */
    private class InactiveState extends TCGUIState {
        public void mouseDragged(MouseEvent me) {
        }

        public void mouseMoved(MouseEvent me) {
        }

        protected void paintComponent(Graphics g) {
            TimeControllerSelectorGUI.this.paintLeftSideLine(g);
            TimeControllerSelectorGUI.this.paintSliderBarLite(g);
            TimeControllerSelectorGUI.this.paintLabels(g);
            TimeControllerSelectorGUI.this.paintSlider(g);
        }
    }

    // Methods for compatability with TimeControllerGUI methods - not due to event listener structure of MVC - this
    // is due to manipulating the Time Controller state of the subject itself.
    public int getTimeControllerWidth() {
        // Reports 20 for a panel that has not been laid out yet and has zero width, and the actual
        // width otherwise.
        int theWidth = 0;
        if (super.getWidth() == 0) {
            theWidth = MINIMUM_SLIDER_WIDTH;
        } else {
            theWidth = super.getWidth();
        }
        return theWidth;
    }

    public int calcLabelFontInset(Font theFont, String theFormat) {
        // Returns half the string's pixel width in theFont, the amount to shift a label left to
        // centre it.
        int width = (getFontMetrics(theFont)).stringWidth(theFormat) / 2;
        return width;
    }

    public int calcPixelXFromTime(long time, int totalPossibleWidthInPixels) {
        // Maps a time onto the caller's width using _timeController's range, without the clamping
        // done in calculatePixelXFromTime. Midnight within 23:00 to 01:00 on 700 pixels gives 350.
        if (_timeController == null) {
            return 0;
        }

        // get the current time span:
        double currentTime = time;
        double endTime = _timeController.getMinMaxTimeRange().getEndTime().getTime();
        double startTime = _timeController.getMinMaxTimeRange().getStartTime().getTime();
        double totalSpan = endTime - startTime;

        // determine how far (as a percentage) of the time span we are:
        double currentPercentage = (currentTime - startTime) / (totalSpan);

        // return the total width of our drawing time range (in pixels)
        // times our current percentage in order to calculate how far along
        // in the overall range this time is:
        return (int) (totalPossibleWidthInPixels * currentPercentage + .5);
    }

    /**
     * Standalone demo that registers a JAM with an expand image and builds a controller with
     * hourly intervals over a two-hour range crossing a year boundary. It shows this panel below a
     * TimeControllerGUI for the same controller.
     */
    public static void main(String[] args) throws Exception {
        // Sets the default zone to UTC to match the parse format below, which carries no zone.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));

        JFrame frame = new JFrame("Test");
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

        JAM jam = new JAM();
        String jamID = "jam";
        jam.setId(jamID);
        jam.setBucket(new HashMap<>());

        String expandStr = "expand_image";

        jam.getImageDictionary().loadAndSetImage(expandStr, "images/expand.png");

        Image img = jam.getImageDictionary().getImage(expandStr);

        // The JAM has to be registered under the controller's id before the panel is built,
        // because init looks it up there.
        JAMLocator.getJAMLocator().addJAM(jam, jamID);

        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");

        TimeAnimationController con = new TimeAnimationController();

        TimeController tc = new TimeController();
        tc.setJAMId(jamID);
        tc.setIntervalLength(TimeUtils.ONE_HOUR_IN_MS);
        tc.setMinMaxRange(new JadeTimeRange(dateFormat.parse("2008-12-31T23:00:00"),
                dateFormat.parse("2009-01-01T01:00:00")));
        tc.setCurrentTimeRange(new JadeTimeRange(0f, 0f));
        tc.setDisplayTimeZone(TimeZone.getTimeZone("UTC"));

        // The panel gets its animation controller from the JAM in init and not from this object.
        con.setTimeController(tc);

        TimeControllerSelectorGUI b = new TimeControllerSelectorGUI(tc);
        b.setBackground(Color.WHITE);
        TimeControllerGUI gui = new TimeControllerGUI(tc);

        frame.setLayout(new BorderLayout());

        frame.add(gui, BorderLayout.NORTH);
        frame.add(b, BorderLayout.SOUTH);

        frame.setSize(700, 200);
        frame.setLocation(400, 400);
        frame.setVisible(true);
    }
}
