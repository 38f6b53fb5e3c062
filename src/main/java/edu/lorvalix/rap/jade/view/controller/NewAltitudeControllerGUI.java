package edu.lorvalix.rap.jade.view.controller;

import edu.lorvalix.rap.jade.appcore.InvalidXMLException;
import edu.lorvalix.rap.jade.appcore.JAMLocator;
import edu.lorvalix.rap.jade.appcore.JadeXMLUtils;
import edu.lorvalix.rap.jade.appcore.JadeXMLizable;
import edu.lorvalix.rap.jade.appcore.ReferencedObjectUtils;
import edu.lorvalix.rap.jade.controller.AltitudeController;
import edu.lorvalix.rap.jade.controller.AltitudeControllerListener;
import edu.lorvalix.rap.jade.controller.ControllerEvent;
import edu.lorvalix.rap.jade.controller.command.CurrentAltitudeCommand;
import edu.lorvalix.rap.jade.controller.command.HourGlassCommand;
import edu.lorvalix.rap.jade.controller.command.JadeCommand;
import edu.lorvalix.rap.jade.controller.visitor.Visitable;
import edu.lorvalix.rap.jade.util.JadeDoubleRange;
import edu.lorvalix.rap.jade.view.BufferListenable;
import edu.lorvalix.rap.jade.view.BufferListener;
import edu.lorvalix.rap.util.dataWrapper.DoubleRange;
import edu.lorvalix.rap.util.log.LoggerUtils;
import edu.lorvalix.rap.util.log.RapLogLevel;
import edu.lorvalix.rap.util.math.Rounding;
import edu.lorvalix.rap.util.misc.FontUtils;
import edu.lorvalix.rap.util.unit.Unit;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import javax.swing.JPanel;
import javax.swing.ToolTipManager;

import org.jdom.Element;

public class NewAltitudeControllerGUI extends JPanel implements
        AltitudeControllerListener, BufferListenable, JadeXMLizable {

    // logger
    private static final Logger _log = Logger
            .getLogger(NewAltitudeControllerGUI.class.getName());

    // XML element name, and attribute names
    public static final String TIME_CONTROLLER_GUI_ELEMENT = "NewAltitudeControllerGUI";

    public static final String ALT_CONTROLLER_ID_ATTRIBUTE = "altControllerId";

    public static final String SNAP_ATTRIBUTE = "snap";

    /**
     * The minimum dimension of this AltitudeControllerGUI
     */
    protected Dimension MINIMUM_DIMENSION = new Dimension(40, 100);

    // default font
    private static final Font DEFAULT_LABEL_FONT = new Font("Dialog",
            Font.PLAIN, 10);

    // default color for text labels of tick marks
    private static final Color DEFAULT_LABEL_COLOR = Color.black;

    // default width of slider axis
    private static final int DEFAULT_SLIDER_AXIS_WIDTH = 16;

    // default color for slider
    private static final Color DEFAULT_SLIDER_COLOR = new Color(255, 170, 0);

    // default color for slider in slave state
    private static final Color DEFAULT_SLAVE_SLIDER_COLOR = Color.GRAY
            .brighter();

    // default color for slider's center line
    private static final Color DEFAULT_SLIDER_CENTERLINE_COLOR = Color.blue;

    // minimum slider width
    private static final int MINIMUM_SLIDER_WIDTH = 20;

    // minimum slider height
    private static final int MINIMUM_SLIDER_HEIGHT = 10;

    // identifier of this object
    private String _id = "";

    // id of the JadeApplicationManager controlling this instance...
    private String _jamId = null;

    // AltitudeController whose intervals this gui controls
    private AltitudeController _altController = null;

    // label font
    private Font _labelFont = DEFAULT_LABEL_FONT;

    // our slider!!!
    private Slider _slider;

    // width of altitudes axis
    protected int _sliderAxisWidth = DEFAULT_SLIDER_AXIS_WIDTH;

    // mouse listener
    protected OurMouseListener _mouseListener = new OurMouseListener();

    // master image drawn once for performance reasons
    private BufferedImage _masterImage = null;

    // maintains list of BufferListeners
    private List _bufferListeners = new ArrayList();

    // formatter for labels
    private DecimalFormat _fltLvlFormatter = new DecimalFormat("000");

    private DecimalFormat _kmFormatter = new DecimalFormat("###.###");

    // flag to say whether or not this object will allow creation on load
    private boolean _createOnLoad = true;

    // should the unit label be rendered at the top of this instance?
    private boolean _renderUnits = false;

    // When true, the altitude ticks will be evenly spaced. Otherwise,
    // they will be spaced in proportion to their altitude.
    private static boolean _isEvenlySpacedTicks = true;

    /**
     * Construct an instance of the class without an AltitudeController yet.
     * Calling code should set the AltitudeController before using this
     * instance.
     */
    public NewAltitudeControllerGUI() {

        // set default background and foreground colors
        setBackground(Color.WHITE);
        setForeground(Color.BLACK);

        // register ourself to be a tool tip owner
        ToolTipManager.sharedInstance().registerComponent(this);

        // update minimum dimension using slider axis width and label of top
        // tick mark
        MINIMUM_DIMENSION = new Dimension(_sliderAxisWidth
                + getFontMetrics(getFont()).stringWidth("45,000"),
                MINIMUM_DIMENSION.height);

        // set min and preferred sizes of container
        setMinimumSize(MINIMUM_DIMENSION);
        // Preferred size equals the minimum. Its width is the 16 pixel axis plus the width of
        // "45,000" in the panel's font, not the label font.
        setPreferredSize(MINIMUM_DIMENSION);

        // add mouse listener to ourselves...
        addMouseListener(_mouseListener);
        addMouseMotionListener(_mouseListener);

        // create our slider!!!!!!
        _slider = new Slider(DEFAULT_SLIDER_COLOR, DEFAULT_SLAVE_SLIDER_COLOR,
                DEFAULT_SLIDER_CENTERLINE_COLOR);

        // set the axis width of our slider
        _slider.setWidth(_sliderAxisWidth);

        // set our initial X location of the slider (which never changes)
        _slider.setX(0);
        // use our own height, or the minimum height if we have none yet
        int height = getHeight() == 0 ? MINIMUM_DIMENSION.height : getHeight();

        // sync altitudes of AltitudeController with the gui
        syncWithController(height, true);

        // allow states of this instance to be saved
        try {
            // Any exception from the JAM lookup or registration is logged, and construction
            // continues without that registration.
            JAMLocator.getJAMLocator().getJAM(getJAMId()).getStateManager()
                    .addManagedComponent(this);
            JAMLocator.getJAMLocator().getJAM(getJAMId()).getCursorManager()
                    .addManagedComponent(this);
        } catch (Exception ex) {
            LoggerUtils.logStackTrace(_log, ex);
        }

    }

    /**
     * Construct an instance of the class with an AltitudeController
     *
     * @param altController
     *            AltitudeController whose intervals this gui controls
     */
    public NewAltitudeControllerGUI(AltitudeController altController) {
        // NOTE: this() automatically add ourself to the state manager and the
        // cursor manager so it will also get added for free here...
        this();

        // this() has already registered with the state and cursor managers, so a null argument
        // throws after that registration.
        if (altController == null) {
            // The controller is listened to only after this check, so a rejected controller is
            // never attached.
            throw new NullPointerException(
                    "Cannot create with null altcontroller in NewAltitudeControllerGUI()");
        }

        // set our controller
        _altController = altController;

        // ourself as listener to the controller
        _altController.addAltitudeControllerListener(this);

        // sync altitudes of AltitudeController with the gui
        syncWithController(getHeight(), true);

    }

    /**
     * Add a target for this instance to inform when altitudes change...
     *
     * @param visitable
     *            Visitable to be added as a target of this instance
     * @return true if the visitable was successfully added as a target for this
     *         instance
     */
    public boolean addTarget(Visitable visitable) {
        if (_altController == null) {
            // With no controller there is nowhere to keep targets, so adding reports failure.
            return false;
        }
        return _altController.addTarget(visitable);
    }

    /**
     * @return whether or not the user is allowed to create this class
     */
    @Override
    public boolean canCreateOnLoad() {
        return _createOnLoad;
    }

    /**
     * Set whether or not the user should be allowed to create this class
     *
     * @param flag
     *            true to allow the user to create this class; false to not
     *            allow creation
     */
    @Override
    public void setCreateOnLoad(boolean flag) {
        _createOnLoad = flag;
    }

    /**
     * @return the _slider
     */
    public Slider getSlider() {
        return _slider;
    }

    /**
     * Sets the renderUnits boolean.
     *
     * @param renderUnits
     *            Determines if the unit label is rendered at the top of the
     *            component.
     */
    public void setRenderUnits(boolean renderUnits) {
        // Redraws at once, so the label appears or disappears without waiting for a size change.
        _renderUnits = renderUnits;
        // redraw this so that the label will render if enabled.
        setMasterImage(drawMasterImage());
        revalidate();
        repaint();
    }

    /**
     * Calculate the pixels in the y dimension of a given altitude based on the
     * total pixel height and the currently selected unit
     *
     * @param altitude
     *            Altitude to calculate the appropiate y pixel dimension for
     * @param totalPixelHeight
     *            Height of the displayable area of this GUI (in pixels)
     * @return pixels in the y dimension required to display altitude
     */
    public int calcPixelYFromAltitude(double altitude, int totalPixelHeight) {
        // Calculate given the altitude and total pixel height
        if (_isEvenlySpacedTicks) {
            // The static flag selects both this mapping and the matching calcAltitudeFromPixelY
            // branch, so the two always use the same spacing.
            return calcPixelYFromAltitudeEvenly(altitude, totalPixelHeight);
        }
        return calcPixelYFromAltitudeVariably(altitude, totalPixelHeight);
    }

    /**
     * Calculate the pixels in the y dimension of a given altitude based on the
     * total pixel height assuming that all the altitude ticks are evenly
     * spaced.
     *
     * @param altitude
     *            Altitude to calculate the appropiate y pixel dimension for
     * @param totalPixelHeight
     *            Height of the displayable area of this GUI (in pixels)
     * @return pixels in the y dimension required to display altitude
     */
    private int calcPixelYFromAltitudeEvenly(double altitude,
                                             int totalPixelHeight) {
        // Positions follow tick index, not altitude value, so each pair of adjacent ticks gets the
        // same pixel share whatever their altitude gap. An empty interval array throws
        // ArrayIndexOutOfBoundsException below. With a single tick, only that tick's own altitude
        // maps (to the top inset); every other altitude returns -1.
        if (_altController == null) {
            return 0;
        }
        // Get the current interval. The length here is the number of ticks on
        // this I-beam image.
        double[] intervals = _altController.getIntervals();

        // How many pixels in a one tick space I-Beam image?
        double pixelsPerInterval = (totalPixelHeight - getInsets().top - getInsets().bottom)
                / ((double) intervals.length - 1);

        // Edge case that the altitude passed in was equal to the top of the
        // I-Beam.
        // Since there are no pixels below this the altitude, it is at the top
        // pixel.
        if (altitude == intervals[intervals.length - 1]) {
            // The loop below never treats the top tick as the start of an interval. At the exact
            // top altitude the last test compares two equal distances and fails, so without this
            // check the top tick would return -1.
            return getInsets().top;
        }

        // Determine which two ticks it is between including the interpolation.
        for (int i = 0; i < intervals.length - 1; i++) {
            // Ticks are taken to run from the bottom (index 0) to the top (last index). The first
            // i whose distance to the altitude is smaller than the width of interval i wins, and
            // the fraction places the altitude inside that interval. Example: ticks {0, 10, 20,
            // 30, 40}, height 100, no insets, so 25 pixels per interval. Altitude 15 matches i = 1
            // with fraction 0.5, giving y = 100 - (int)(25 * 1.5) = 100 - 37 = 63. Because the
            // test uses an absolute distance, an altitude a little below the first tick also
            // matches i = 0 with a negative fraction, and its y lands below the bottom inset.
            if (Math.abs(altitude - intervals[i]) < (Math.abs(intervals[i + 1]
                    - intervals[i]))) {
                // The index is 'i'; the fraction of the way to the next tick
                // is scaled by the pixels per interval and truncated to a
                // whole pixel.
                return totalPixelHeight
                        - (int) (getInsets().bottom + pixelsPerInterval
                                * (i + (altitude - intervals[i]) / (intervals[i + 1] - intervals[i])));
            }
        }
        // Reached when the altitude lies outside every interval tested above. Callers then get -1,
        // one pixel above the component.
        return -1;
    }

    /**
     * Calculate the pixels in the y dimension of a given altitude based on the
     * total pixel height assuming that the altitude ticks are unevenly spaced
     * (in proportion to their altitude within the min/max altitude range).
     *
     * @param altitude
     *            Altitude to calculate the appropiate y pixel dimension for
     * @param totalPixelHeight
     *            Height of the displayable area of this GUI (in pixels)
     * @return pixels in the y dimension required to display altitude
     */
    private int calcPixelYFromAltitudeVariably(double altitude,
                                               int totalPixelHeight) {
        // Places the altitude linearly between the start and end of the controller's min/max
        // range. Example: range 0 to 40, height 100, no insets. Altitude 10 is 25 percent,
        // numPixels is (int)(25 + 0.5) = 25, y = 100 - 25 = 75. A range whose start equals its end
        // divides by zero and gives no usable position.
        if (_altController == null) {
            return 0;
        }

        // Get the end and start altitudes from the controller.
        double endAlt = _altController.getMinMaxAltitudeRange().getEnd();
        double startAlt = _altController.getMinMaxAltitudeRange().getStart();

        // The total range of altitudes of the ticks on this instance.
        double totalSpan = endAlt - startAlt;

        // The given altitude as a percentage of the altitude range of this
        // instance, measured from the start altitude.
        double currentPercentage = (altitude - startAlt) / totalSpan;

        // How many pixels on the top and bottom of this instance not usable
        // by the altitude ticks?
        int topInset = getInsets().top;
        int bottomInset = getInsets().bottom;

        // The number of pixels in between the top and bottom insets.
        double adjustedPixelHeight = totalPixelHeight - topInset - bottomInset;

        // How many pixels (rounded to the nearest integer) from the bottom
        // inset is the given altitude?
        int numPixels = (int) ((adjustedPixelHeight * currentPercentage) + 0.5);

        // Determining how many pixels minus this integer is the location on
        // the I-Beam icon.
        return (int) adjustedPixelHeight - numPixels + topInset;
    }

    /**
     * Calculate the pixels in the y dimension of a given range of altitudes
     * based on the total pixel height and the currently selected unit
     *
     * @param altRange
     *            range of altitudes to calculate the appropiate y pixel
     *            dimension for
     * @param totalPixelHeight
     *            Height of the displayable area of this GUI (in pixels)
     * @return pixels in the y dimension required to display altitude
     */
    private int calcScreenYExtentFromAltitudeRange(double altRange,
                                                   int totalPixelHeight) {

        if (_altController == null) {
            return 0;
        }

        // Calculate the percentage of the whole altitude range that the passed
        // in range represents.
        double totalAltRange = _altController.getMinMaxAltitudeRange()
                .getDuration();
        // Example: a current duration of 8 within a min/max duration of 40, on a height of 100
        // with no insets, is 0.2 * 100 = 20 pixels. The absolute value keeps the result
        // non-negative whatever the sign of either duration.
        double percentOfTotalHeight = altRange / totalAltRange;
        // How many pixels on the top and bottom insets can't be used to render
        // the I-Beam icon?
        int topInset = getInsets().top;
        int bottomInset = getInsets().bottom;
        // How many pixels is the height of the usable icon area?
        double adjustedPixelHeight = ((double) totalPixelHeight) - topInset
                - bottomInset;
        // Return the percentage of the adjusted pixel height (as a positive
        // number).
        return (int) (Math.abs(percentOfTotalHeight * adjustedPixelHeight));

    }

    /**
     * Calculate an altitude given a pixel coordinate in the y dimension
     *
     * @param y
     *            y pixel of which to calculate the corresponding altitude
     * @param totalPixelHeight
     *            Height of the displayable area of this GUI (in pixels)
     * @return the altitude corresponding to a given pixel coordinate
     */
    public double calcAltitudeFromPixelY(double y, double totalPixelHeight) {
        // Must use the same spacing as calcPixelYFromAltitude, or a click would not land on the
        // tick drawn under it.
        if (_isEvenlySpacedTicks) {
            return calcAltitudeFromPixelYEvenly(y, totalPixelHeight);
        }
        return calcAltitudeFromPixelYVariably(y, totalPixelHeight);
    }

    /**
     * Calculate an altitude given a pixel coordinate in the y dimension
     * For evenly spaced images
     *
     * @param y
     *            y pixel of which to calculate the corresponding altitude
     * @param totalPixelHeight
     *            Height of the displayable area of this GUI (in pixels)
     * @return the altitude corresponding to a given pixel coordinate
     */
    public double calcAltitudeFromPixelYEvenly(double y,
            double totalPixelHeight) {
        if (_altController == null) {
            return 0.0;
        }
        int topInset = getInsets().top;
        int bottomInset = getInsets().bottom;

        // Edge case where the given mouse location is outside the useable area
        // of the image return the nearest end tick and don't log this since it
        // doesn't indicate a problem.
        if ((y < topInset) || (y > (totalPixelHeight - bottomInset))) {
            // Points in the insets return the nearest end tick: the top tick above, the bottom
            // tick below.
            double[] ends = _altController.getIntervals();
            return (y < topInset) ? ends[ends.length - 1] : ends[0];
        }

        // Get the current altitudes...
        double[] intervals = _altController.getIntervals();

        // How many pixels lie between two adjacent ticks?
        double pixelsPerInterval = (totalPixelHeight - topInset - bottomInset)
                / (double) (intervals.length - 1);

        // Number of intervals from the top, and the index of the tick at or
        // below the given y
        double intervalValue = (y - topInset) / pixelsPerInterval;
        // Intervals are counted down from the top, so the index is flipped to count up from the
        // bottom tick. Example: five ticks, height 100, no insets, 25 pixels per interval. y = 63
        // gives intervalValue 2.52, index (int)(4 - 2.52) = 1, remainder 1 - 0.52 = 0.48, altitude
        // 10 + 0.48 * 10 = 14.8. y = 0 gives index 4 and returns the top tick exactly; y = 100
        // gives index 0 and the bottom tick.
        int intervalIndex = (int) ((intervals.length - 1.0) - intervalValue);

        // Fraction of the way from that tick up to the next one
        double intervalRemainder = (intervalValue % 1 > 0.0) ? 1.0
                - (intervalValue % 1) : 0.0;

        // Interpolate between the two ticks, unless we are at the top tick.
        if (intervalIndex < intervals.length - 1) {
            // Reading intervalIndex + 1 is only in range below the top tick, which is why the top
            // tick takes the else branch.
            intervalValue = intervals[intervalIndex]
                    + (intervalRemainder * (intervals[intervalIndex + 1] - intervals[intervalIndex]));
        } else {
            intervalValue = intervals[intervalIndex];
        }
        return intervalValue;
    }

    /**
     * Calculate an altitude given a pixel coordinate in the y dimension
     * For unevenly spaced images.
     *
     * @param y
     *            y pixel of which to calculate the corresponding altitude
     * @param totalPixelHeight
     *            Height of the displayable area of this GUI (in pixels)
     * @return the altitude corresponding to a given pixel coordinate
     */
    public double calcAltitudeFromPixelYVariably(double y,
                                                 double totalPixelHeight) {
        if (_altController == null) {
            return 0.0;
        }

        int topInset = getInsets().top;
        int bottomInset = getInsets().bottom;

        // Edge case where the given mouse location is outside the useable area
        // of the image return the nearest end altitude and don't log this since
        // it doesn't indicate a problem.
        if ((y < topInset) || (y > (totalPixelHeight - bottomInset))) {
            // Same as the evenly spaced case: points in the insets read as the nearest end.
            return (y < topInset) ? _altController.getMinMaxAltitudeRange().getEnd()
                    : _altController.getMinMaxAltitudeRange().getStart();
        }

        // Get the end and start altitudes from the controller.
        double endAlt = _altController.getMinMaxAltitudeRange().getEnd();
        double startAlt = _altController.getMinMaxAltitudeRange().getStart();

        // The total range of altitudes of the ticks on this instance.
        double totalSpan = endAlt - startAlt;

        // Get the currently selected altitude's offset as measured from the top
        // inset.
        double adjustedY = y - topInset;
        // How many usable pixels are there between the top and bottom insets?
        double adjustedPixelHeight = (totalPixelHeight - topInset - bottomInset);
        // How far from the top inset is the given y value as a
        // percentage of the total usable pixel height?
        double percent = adjustedY / adjustedPixelHeight;

        // That percentage is now the percentage from the top of the total
        // altitude range of this instance.
        double currentDelta = percent * totalSpan;

        // Pixel y grows downward, so the altitude is counted down from the end of the range.
        // Example: range 0 to 40, height 100, no insets. y = 75 is 0.75 of the height, 0.75 * 40 =
        // 30, altitude 40 - 30 = 10. This is the inverse of calcPixelYFromAltitudeVariably.
        double altitude = endAlt - currentDelta;

        return altitude;
    }

    /**
     * Draw the images that make up the master image
     *
     * @return BufferedImage representing the master image
     */
    protected BufferedImage drawMasterImage() {

        // get a formatter for our I-beam labels
        DecimalFormat format = null;

        // Returns null without a controller; paintComponent then logs and draws nothing.
        if (_altController == null) {
            _log.log(RapLogLevel.DVLPR_WARNING,
                    "Cannot draw in NewAltitudeControllerGUI.drawMasterImage() because the _altController is null.");
            return null;
        }
        // Set the output format to either flight levels or for kilometers
        // or leave the default of null, if neither of these apply.
        if (getAltitudeController().getUnits().getName().equals("Flight level")) {
            // Flight levels are matched by unit name, kilometres by equality with
            // Unit.KILOMETERS_UNIT. Any other unit leaves format null and falls back to rounded
            // plain numbers. "000" pads to at least three digits (45 becomes "045"); "###.###"
            // keeps at most three decimals (1.5 stays "1.5").
            format = _fltLvlFormatter;

        } else if (getAltitudeController().getUnits().equals(
                Unit.KILOMETERS_UNIT)) {
            format = _kmFormatter;
        }

        // get our width
        int width = getWidth() == 0 ? MINIMUM_DIMENSION.width : getWidth();

        // get our height
        int height = getHeight() == 0 ? MINIMUM_DIMENSION.height : getHeight();

        // create an ARGB image the width and height of us
        BufferedImage image = new BufferedImage(width, height,
                BufferedImage.TYPE_INT_ARGB);

        // get a graphics object from the image we just created...
        Graphics2D graphics = (Graphics2D) image.getGraphics();

        // Set the background and foreground colors...
        graphics.setColor(getBackground());

        // fill in the rectangle with the background color
        graphics.fillRect(0, 0, width, height);

        // set color to foreground, set stroke to thicker than default
        // 1 unit...
        graphics.setColor(getForeground());
        // The thicker stroke is for the axis line only; it is reset to 1 before the ticks are
        // drawn.
        graphics.setStroke(new BasicStroke(2.0f));

        // get top and bottom insets
        int topInset = getInsets().top;
        int bottomInset = getInsets().bottom;

        // draw the altitudes axis
        graphics.drawLine(_sliderAxisWidth / 2, topInset,
                _sliderAxisWidth / 2, height - bottomInset);

        // calculate the snap altitude based on the current altitude
        double newAlt = calcAltitudeFromPixelY(_slider.getY(), height);

        // The slider's current pixel position is turned back into an altitude and snapped. During
        // a drag, the highlighted tick therefore follows the slider rather than the controller's
        // stored altitude.
        double selectedAlt = _altController.getSnapAltitude(newAlt);

        // get the current altitudes...
        double[] ticks = _altController.getIntervals();

        // determine how many labels we can have
        FontMetrics fm = graphics.getFontMetrics(_labelFont);
        int fontH = fm.getHeight();

        // Each label needs its font height plus a 2 pixel gap. Example: height 100 and font height
        // 13 give 100 / 15 = 6.67 label slots. With 25 ticks, labelMod is ceil(25 / 6.67) = 4, so
        // ticks 0, 4, 8 and so on are labelled.
        double numPossible = (double) height / (double) (fontH + 2);
        // When the component is shorter than one label, labelMod becomes ticks.length and only
        // tick 0 gets a label.
        if (numPossible < 1.0) {
            numPossible = 1.0;
        }

        int labelMod = 1;
        if (numPossible < ticks.length) {
            labelMod = (int) Math.ceil((double) ticks.length / numPossible);
        }

        // set stroke to default stroke
        graphics.setStroke(new BasicStroke(1.0f));

        // set font to label font
        graphics.setFont(_labelFont);

        // loop through the ticks, draw them all
        double thisAlt = 0.0;
        int y = 0;
        for (int i = 0; i < ticks.length; i++) {
            // get this tick from the list of ticks
            thisAlt = ticks[i];

            // get y value for this tick
            y = calcPixelYFromAltitude(thisAlt, height);

            // set color to indicate highlight if this altitude is the current
            // one
            if (thisAlt == selectedAlt) {
                // Exact equality: a tick is highlighted only when the snap altitude is that very
                // value.
                graphics.setColor(_slider.getColor().darker());
            } else {
                graphics.setColor(getForeground());
            }

            // draw the tick, from just right of the axis to the right edge
            graphics.drawLine(
                    _sliderAxisWidth + 3,
                    y,
                    width,
                    y
                    );

            // draw the label for this tick
            if ((i % labelMod) == 0) {
                if (format != null) {
                    double ft = thisAlt;
                    graphics.drawString(
                            format.format(ft),
                            _sliderAxisWidth,
                            y
                            );
                } else {
                    graphics.drawString(
                            Double.toString((Rounding.round(thisAlt, 3))),
                            _sliderAxisWidth,
                            y
                            );
                }
            }

        }

        // Render the label if this _renderUnits is true and the unit is
        // non-null,
        if (_renderUnits && _altController.getUnits() != null) {
            // Drawn after the ticks, so its background fill covers any tick or label beneath the
            // label at the top.
            renderUnitLabel(graphics);
        }
        // set stroke to the default stroke
        graphics.setStroke(new BasicStroke(1.0f));

        // set color to color of the AltitudeController
        if (_altController.isEnabled()) {
            // The gradient is cyclic: dark at the left edge, the slider color at half the width,
            // and dark again at the right edge.
            GradientPaint gradientPaint = new GradientPaint(
                    _slider.getX(),
                    _slider.getY(),
                    _slider.getColor().darker().darker(),
                    _slider.getX() + (_slider.getWidth() / 2),
                    _slider.getY(),
                    _slider.getColor(),
                    true
                    );

            // set the paint so we can paint with the gradient paint
            graphics.setPaint(gradientPaint);

        } else {
            // A disabled controller always shows a dark gray slider, whatever the slider color.
            graphics.setColor(Color.DARK_GRAY);
        }

        // draw the rectangle for the AltitudeController
        graphics.fillRect(
                _slider.getX(),
                _slider.getY() - (_slider.getHeight() / 2),
                _slider.getWidth(),
                _slider.getHeight()
                );

        // draw a black outline around the rectangle
        graphics.setColor(Color.BLACK);
        graphics.drawRect(
                _slider.getX(),
                _slider.getY() - (_slider.getHeight() / 2),
                _slider.getWidth(),
                _slider.getHeight()
                );

        // draw a line inthe center of the slider
        graphics.drawLine(
                _slider.getX(),
                _slider.getY(),
                _slider.getX() + _slider.getWidth(),
                _slider.getY()
                );

        // free the graphics object
        graphics.dispose();
        // Buffer listeners are notified once the caller stores this image.
        return image;
    }
    /**
     * Helper method for rendering the unit label. This instance's
     * AltitudeController must not be null
     */
    private void renderUnitLabel(Graphics2D graphics) {
        // Store the original font for restoration.
        Font oldFont = graphics.getFont();

        // Set the font and render the label appropriately.
        graphics.setFont(FontUtils.convertFontToSize(
                FontUtils.convertFontToStyle(oldFont, Font.BOLD),
                oldFont.getSize() + 4));

        // Get the unit symbol and surround it with parentheses.
        String unitLabel = _altController.getUnits().getSymbol();
        unitLabel = "(" + unitLabel + ")";

        FontMetrics metrics = graphics.getFontMetrics();
        Rectangle2D stringBounds = metrics.getStringBounds(unitLabel, graphics);
        // Centres the label on the component's current width.
        int x = Math.round(((getWidth() / 2) - ((float) stringBounds.getWidth() / 2.0f)));
        // The baseline sits at the full string height, so the text fills the top band that the
        // fill below clears.
        int y = (int) stringBounds.getHeight();

        // Clear the area where the unit label will be rendered.
        graphics.setColor(getBackground());
        // Clears the label's bounding box first, so tick lines do not show through the text.
        graphics.fillRect(x, 0, (int) stringBounds.getWidth(),
                (int) stringBounds.getHeight());

        graphics.setColor(getForeground());

        graphics.drawString(unitLabel, x, y);

        // Restore the original label font.
        graphics.setFont(oldFont);
    }

    /**
     * Get the identifier of this object.
     *
     * @return identifier of this object
     */
    @Override
    public String getId() {
        return _id;
    }

    /**
     * Returns the JAMId of the JAM controlling this instance.
     *
     * @return JAMId
     */
    @Override
    public String getJAMId() {
        return _jamId;
    }

    /**
     * @return bufferedImage representing the master image
     */
    public BufferedImage getMasterImage() {
        return _masterImage;
    }

    /**
     * Get the new altitude range for this controller, with the
     * passedin altitude as the centroid, taking into account the
     * duration of the existing altitude range. This new JadeDoubleRange
     * will represent an altitude range that surrounds the passed in
     * new altitude range, taking into account the duration of the existing
     * altitude range.
     */
    private JadeDoubleRange getNewAltitudeRange(double altCentroid) {
        // Needs a controller with a current range. Example: a current range of 13 to 17 (duration
        // 4) re-centred on 20 gives 18 to 22.
        double originalAltRangeDelta = _altController.getCurrentAltitudeRange()
                .getDuration();

        return new JadeDoubleRange(altCentroid - (originalAltRangeDelta / 2.0),
                altCentroid + (originalAltRangeDelta / 2.0));
    }

    /**
     * Gets the targets that this AltitudeControllerGUI will notify during
     * synchronization events.
     *
     * @return List
     */
    public List getTargets() {
        if (_altController == null) {
            // Returns a fresh empty list rather than null when no controller is set.
            return new ArrayList();
        }
        return _altController.getTargets();
    }

    /**
     * @return the AltitudeController whose intervals this gui controls
     */
    public AltitudeController getAltitudeController() {
        return _altController;
    }

    /**
     * Event what returns the tool tip text for this component.
     *
     * @return the tool tip text represented as a string
     */
    @Override
    public String getToolTipText(MouseEvent e) {
        // ToolTipManager calls this whenever the mouse rests on the component, and the code reads
        // the controller without a null check. The cursor altitude is unsnapped; the selected
        // altitude is the controller's centroid.
        double alt = calcAltitudeFromPixelY(e.getY(), getHeight());
        DecimalFormat formatter = null;
        if (getAltitudeController().getUnits().getName().equals("Flight level")) {
            formatter = _fltLvlFormatter;
        } else if (getAltitudeController().getUnits().equals(
                Unit.KILOMETERS_UNIT)) {
            formatter = _kmFormatter;
        }
        String units = getAltitudeController().getUnits().getName();
        if (formatter != null) {
            return "Cursor altitude: " + formatter.format(alt) + " " + units
                    + " (Selected Altitude: "
                    + formatter.format(getAltitudeController()
                            .getCurrentAltitudeRange().getCentroid()) + " "
                    + units + ")";
        } else {
            return "Cursor altitude: " + Rounding.round(alt, 3) + " " + units
                    + " (Selected Altitude: "
                    + Rounding.round(getAltitudeController()
                            .getCurrentAltitudeRange().getCentroid(), 3) + " "
                    + units + ")";
        }
    }

    /**
     * Return the xml element name that this class represents.
     *
     * @return the xml element name that this class represents
     */
    @Override
    public final String getXMLElementName() {
        return TIME_CONTROLLER_GUI_ELEMENT;
    }

    /**
     * Initialize non-referencing state data (e.g. not object refs) from the xml
     * tree starting at the specified root element. We will initialize this
     * instance's attributes and the attributes of its children.
     *
     * @param root
     *            element containing XML jade configuration info
     * @param idBucket
     *            map of ids to objects that can be referenced from the xml
     * @exception Exception
     *                if there was a problem initializing any of the attributes
     */
    @Override
    public void initFromXML(Element root, Map idBucket) throws Exception {
        // initialize id if it exists
        try {
            // A missing or invalid id is tolerated; the instance just cannot be referenced by id.
            JadeXMLUtils.doIdInitializationForMe(this, root, idBucket);
        } catch (InvalidXMLException ex) {
            // if the id does not exist, that's okay because it may never get
            // referenced...
        }

        // initialize child objects
        JadeXMLUtils.initChildObjects(root, idBucket);
    }

    /**
     * Paint this instance from the master image, redrawing the master image
     * if our size has changed.
     *
     * @param g
     *            graphics context to paint to
     */
    @Override
    protected void paintComponent(Graphics g) {
        // get the master image
        if (getMasterImage() == null) {
            // Nothing is drawn until a controller has produced a master image.
            _log.log(RapLogLevel.DVLPR_WARNING,
                    "Cannot draw null image in NewAltitudeControllerGUI.paintComponent() because getMasterImage() returned null!!!");
            return;
        }

        // If the master image and the gui size are already in sync do simple
        // stretching
        if (getMasterImage().getWidth() == getWidth()
                && getMasterImage().getHeight() == getHeight()) {
            // stretch the image to our width and height
            g.drawImage(getMasterImage(), 0, 0, getWidth(), getHeight(), null);
        } else { // otherwise we must re-size the master image which may also
            // re-correlate the slider with the altitude controller.

            // re-sync the slider with the altitude controller and screen size
            syncWithController(getHeight(), false);
            // Passing redraw = false matters here. With true, syncWithController would redraw the
            // image itself and call repaint(), scheduling another paint from inside this one. The
            // image is drawn right here instead.
            BufferedImage image = drawMasterImage();
            setMasterImage(image);
            // stretch the image to our width and height
            g.drawImage(getMasterImage(), 0, 0, getWidth(), getHeight(), null);
        }
    }

    /**
     * Remove a specific visitable from the list of visitables that this
     * instance informs when altitudes change...
     *
     * @param visitable
     *            Visitable to be removed as a target for this instance
     * @return true if the visitable was successfully removed as a target
     */
    public boolean removeTarget(Visitable visitable) {
        if (_altController == null) {
            // With no controller, removing reports failure.
            return false;
        }
        return _altController.removeTarget(visitable);
    }

    /**
     * Remove all visitables that note when altitudes change...
     */
    public void removeAllTargets() {
        if (_altController == null) {
            // With no controller there are no targets to clear.
            return;
        }
        _altController.removeAllTargets();
    }

    /**
     * Resolve state data contained in Object references of the xml tree
     * starting at the specified root element.
     *
     * @param root
     *            element containing XML jade configuration info
     * @param idBucket
     *            map of ids to objects that contain any referenced Object's id
     * @exception Exception
     *                if there was a problem initializing any of the attributes
     */
    @Override
    public void resolveXMLObjectRefs(Element root, Map idBucket)
            throws Exception {
        // resolve referenced attributes
        JadeXMLUtils.resolveXMLObjectRefs(root, idBucket);

        // resolve referenced objects
        AltitudeController altController = (AltitudeController) ReferencedObjectUtils
                .resolveReferencedObject(root, ALT_CONTROLLER_ID_ATTRIBUTE,
                        idBucket);

        // make sure a AltitudeController was acquired
        if (null == altController) {
            // Without a controller this GUI cannot draw or respond, so loading fails here.
            throw new InvalidXMLException(
                    "No AltitudeController available for NewAltitudeControllerGUI "
                    + getId());
        }

        // set our new controller
        setAltitudeController(altController);

    }

    /**
     * Turn this class into an Element, and all the objects it references into
     * Elements as well.
     *
     * @param idBucket
     *            map of ids to objects that can be referenced from the xml
     * @return jdomElement representing this class
     */
    @Override
    public Element toXML(Map idBucket) {
        // create a new element from our class
        Element element = JadeXMLUtils.toXML(this, getXMLElementName(),
                this.getClass().getName(), getId(), getJAMId());

        if (null == element) {
            // Passes on a failed element creation as null rather than a partial element.
            return null;
        }

        // store our AltitudeController id
        if (null != getAltitudeController()) {
            // The controller id is written only when a controller is set; XML without it is later
            // rejected by resolveXMLObjectRefs.
            element = JadeXMLUtils.setAttributeOrContent(
                    element,
                    getAltitudeController(),
                    ALT_CONTROLLER_ID_ATTRIBUTE,
                    getJAMId()
                    );
        }

        return element;
    }

    /**
     * Set the identifier of this object to be the specified id
     *
     * @param id
     *            identifier to set this object's id to
     */
    @Override
    public void setId(String id) {
        if (id == null) {
            // Null is stored as an empty string, so getId() never returns null.
            _id = "";
        } else {
            _id = id;
        }
    }

    /**
     * Sets the JAMId of the JAM controlling this instance.
     *
     * @param jamId
     *            JAMId to be set.
     */
    @Override
    public void setJAMId(String jamId) {
        _jamId = jamId;
    }

    /**
     * Set the master image to be the specified image, for performance reasons
     * we do not want to be repainting constantly
     *
     * @param image
     *            master image
     */
    protected void setMasterImage(BufferedImage image) {
        _masterImage = image;
        // notify buffer listeners of change
        if (image != null) {
            notifyBufferListeners();
        }
    }

    /**
     * Set the width of the slider axis, used to separate the slider from the
     * text labels...
     *
     * @param width
     *            width in pixels of the altitudes axis
     */
    public void setSliderAxisWidth(int width) {
        // The slider width follows the axis width, so the drawn bar and its hit area stay in the
        // axis column.
        _sliderAxisWidth = width;

        // set the axis width of our slider
        _slider.setWidth(_sliderAxisWidth);

        // set our initial X location of the slider (which never changes)
        _slider.setX(0);

        // sync altitudes of AltitudeController with the gui
        syncWithController(getHeight(), true);

    }

    /**
     * Sets the AltitudeController with which this instance is associated.
     *
     * @param altController
     *            the altitude controller to associate with this gui
     */
    public void setAltitudeController(AltitudeController altController) {
        if (altController == null) {
            throw new NullPointerException(
                    "Cannot set null altcontroller in NewAltitudeControllerGUI.setAltitudeController()");
        }
        // Detaches from the old controller first, so its events no longer resync this view.
        if (_altController != null) {
            _altController.removeAltitudeControllerListener(this);
        }
        // The new controller is stored before listening, so an event fired during registration
        // already sees it.
        _altController = altController;
        _altController.addAltitudeControllerListener(this);

        // sync altitudes of AltitudeController with the gui
        syncWithController(getHeight(), true);
    }

    /**
     * Synchronize the selected altitude with the AltitudeController
     *
     * @param totalPixelHeight
     *            height of this component in pixels
     * @param redraw
     *            when true, we will do a complete redraw
     */
    private void syncWithController(int totalPixelHeight, boolean redraw) {
        // The slider stores pixels, not altitudes. Its center comes from the centroid and its
        // height from the duration, so this must run again whenever the height, the controller or
        // its range changes.
        if (_altController == null) {
            return;
        }

        // get the current pixel y value of the slider based on the current
        // altitude
        int sliderY = calcPixelYFromAltitude(
                _altController.getCurrentAltitudeRange().getCentroid(),
                totalPixelHeight
                );

        // variable for temporary calculation of slider height
        int sliderHeight = 0;

        DoubleRange currentAltRange = _altController.getCurrentAltitudeRange();

        if (currentAltRange == null) {
            // Without a current range, the slider still gets a grabbable minimum height.
            sliderHeight = MINIMUM_SLIDER_HEIGHT;
        } else {
            // figure out the height of the slider in screen units...
            sliderHeight = calcScreenYExtentFromAltitudeRange(
                    _altController.getCurrentAltitudeRange().getDuration(),
                    totalPixelHeight
                    );

            // check to make sure our slider height is valid
            if (sliderHeight < MINIMUM_SLIDER_HEIGHT) {
                // Example: a duration of 1 within 40 on a height of 100 is 2 pixels, raised to 10.
                // Below that the bar would be too thin for contains() to catch a press.
                sliderHeight = MINIMUM_SLIDER_HEIGHT;
            }

        }

        // set the Y location of the slider to the correct value (only once)
        _slider.setY(sliderY);

        // set the height of the slider to the correct value (only once)
        _slider.setHeight(sliderHeight);

        // if we need to redraw...
        if (redraw) {
            // redraw our master image
            setMasterImage(drawMasterImage());

            // inform swing that our size might need adjustment
            revalidate();

            // inform swing to repaint us from our new image
            repaint();
        }
    }

    /**
     * If the current altitude range of the AltitudeController that this gui
     * controls changes this method will be called...
     *
     * @param e
     *            AltitudeControllerEvent that describes the event...
     */
    @Override
    public void currentAltitudeRangeChanged(ControllerEvent e) {
        // sync altitudes of AltitudeController with the gui
        syncWithController(getHeight(), true);
    }

    /**
     * If the set of altitudes that the AltitudeController that this gui
     * controls changes this method will be called...
     *
     * @param e
     *            AltitudeControllerEvent that describes the event...
     */
    @Override
    public void altitudeIntervalsChanged(ControllerEvent e) {
        // sync altitudes of AltitudeController with the gui
        syncWithController(getHeight(), true);

    }

    /**
     * Called when someone want's to listen for changes in this object itself.
     *
     * @param listener
     *            buffer listener to add to the list of buffer listeners
     */
    @Override
    public void addBufferListener(BufferListener listener) {
        _bufferListeners.add(listener);
    }

    /**
     * Called when a listener that was previously added with addBufferListener
     * is no longer interested in changes to us.
     *
     * @param listener
     *            buffer listener to remove
     */
    @Override
    public void removeBufferListener(BufferListener listener) {
        _bufferListeners.remove(listener);
    }

    /**
     * Called when we have changed our state and need to notify buffer listeners
     */
    private void notifyBufferListeners() {
        // loop through our listeners and notify them of change
        for (Object _bufferListener : _bufferListeners) {
            BufferListener listener = (BufferListener) _bufferListener;
            // Each listener receives this GUI. A listener must not add or remove buffer listeners
            // inside bufferChanged; the ArrayList iterator would throw
            // ConcurrentModificationException.
            listener.bufferChanged(NewAltitudeControllerGUI.this);
        }
    }

    /**
     * adjust the behavior of this class to have all the altitude tickmarks be
     * evenly spaced.
     *
     * @param b
     *            true for evenly spaced ticks
     */
    public static void setEvenlySpacedTicks(boolean b) {
        // Static: the setting applies to every instance, and existing instances only show it at
        // their next redraw.
        _isEvenlySpacedTicks = b;

    }

    /****************************************************************************
     * Slider mouse listener
     ***************************************************************************/
    private class OurMouseListener extends MouseAdapter implements
            MouseMotionListener {

        // flag to say whether or not we're dragging
        private boolean _dragging = false;

        /**
         * Called when the mouse is clicked in the gui
         *
         * @param me
         *            mouse event that occured with the mouse click
         */
        @Override
        public void mouseClicked(MouseEvent me) {

            // A missing or disabled controller ignores the mouse.
            if (me == null || _altController == null || !_altController.isEnabled()) {
                return;
            }

            // if we're slave,get out now
            if (_altController.isSlave()) {
                // Slave controllers ignore clicks.
                return;
            }

            JadeDoubleRange newAltRange;
            // new altitude
            double newAlt = 0.0;

            // calculate the altitude from the pixel y
            newAlt = calcAltitudeFromPixelY(me.getY(), getHeight());

            // Keeps the current range's duration and re-centres it on the clicked altitude, which
            // is not snapped here.
            newAltRange = getNewAltitudeRange(newAlt);

            // create a command to set the altitude
            JadeCommand command = new CurrentAltitudeCommand(_altController, newAltRange);

            // execute the command through the JAM
            try {
                // The command runs in the JAM found by the controller's JAM id, not this view's.
                // Failures are logged and the click is dropped.
                JAMLocator.getJAMLocator()
                        .getJAM(_altController.getJAMId())
                        .executeCommand(new HourGlassCommand(command));

            } catch (Exception ex) {
                _log.warning("NewAltitudeControllerGUI.mouseClicked(): Exception while getting JAM from JAMLocator:"
                        + ex);
                _log.throwing(OurMouseListener.class.getName(),
                        "mouseClicked", ex);
            }
        }

        /**
         * Called when the mouse is dragged in the gui
         *
         * @param me
         *            mouse event that occured with the mouse drag
         */
        @Override
        public void mouseDragged(MouseEvent me) {
            // A drag moves only the slider's pixel position and redraws. The controller is not
            // updated until release.
            if (me == null || _altController == null || !_altController.isEnabled()) {
                return;
            }

            // if we're slave,get out now
            if (_altController.isSlave()) {
                // Slave controllers ignore drags.
                return;
            }

            // if we're dragging and the mouse is pressed
            if (_dragging) {
                // set the flag to dragging
                _dragging = true;

                // move the slider to the y value of the mouse
                _slider.setY(me.getY());

                // redraw our internal image
                setMasterImage(drawMasterImage());

                // inform swing that our size might need adjustment
                revalidate();

                // repaint when swing asks
                repaint();
            }
        }

        /**
         * Called when the mouse moves
         *
         * @param me
         *            mouse event that occured with the mouse move
         */
        @Override
        public void mouseMoved(MouseEvent me) {
        }

        /**
         * Called when the mouse is pressed in the gui
         *
         * @param me
         *            mouse event that occured with the mouse press
         */
        @Override
        public void mousePressed(MouseEvent me) {
            // Dragging only starts when the press lands inside the slider rectangle. A press
            // elsewhere is left to mouseClicked.
            if (me == null || _altController == null || !_altController.isEnabled()) {
                return;
            }
            // if we're slave,get out now
            if (_altController.isSlave()) {
                // Slave controllers never start a drag.
                return;
            }

            // if we contain the mouse selection...
            if (_slider.contains(me.getPoint())) {
                // set the flag to dragging
                _dragging = true;

            }
        }

        /**
         * Called when the mouse is released in the gui
         *
         * @param me
         *            mouse event that occured with the mouse release
         */
        @Override
        public void mouseReleased(MouseEvent me) {

            // Disabled, slave or missing controllers ignore the release.
            if (_altController == null || me == null || !_altController.isEnabled()) {
                return;
            }

            // if we're slave,get out now
            if (_altController.isSlave()) {
                return;
            }

            // only act if we're dragging the slider; _dragging is reset at
            // the end
            if (_dragging) {
                JadeDoubleRange newAltRange;
                // new altitude
                double newAltRangeCentroid = 0.0;

                // calculate the new altitude from the slider
                newAltRangeCentroid = calcAltitudeFromPixelY(_slider.getY(),
                        getHeight());
                // The slider's final pixel position becomes the new centroid. Dropping it in an
                // inset maps to the nearest end altitude.
                newAltRange = getNewAltitudeRange(newAltRangeCentroid);

                // create a command to set the altitude
                JadeCommand command = new CurrentAltitudeCommand(_altController, newAltRange);

                // execute the command through the JAM
                try {
                    // As for a click: the command goes through the controller's JAM, and
                    // exceptions are only logged.
                    JAMLocator.getJAMLocator()
                            .getJAM(_altController.getJAMId())
                            .executeCommand(new HourGlassCommand(command));

                } catch (Exception ex) {
                    _log.warning("NewAltitudeControllerGUI.mouseReleased(): Exception while getting JAM from JAMLocator:"
                            + ex);
                    _log.throwing(OurMouseListener.class.getName(),
                            "mouseReleased", ex);
                }

            }
            // set flag to not dragging
            _dragging = false;

        }
    }

    /****************************************************************************
     * Slider inner class with bounding box and connected color
     ***************************************************************************/
    public class Slider {

        // x of location of slider rectangle
        private int _xLoc = 0;

        // y location of center of slider rectangle
        private int _yLoc = 0;

        // width of slider rectangle
        private int _width = 0;

        // height of slider rectangle
        private int _height = 0;

        // color of slider rectangle
        private Color _color;

        // color of slider rectangle in Slave mode
        private Color _slaveModeColor;

        // color of slider centerline
        private Color _centerLineColor;

        /**
         * Construct a slider, needs a color
         *
         * @param color
         *            color of this slider
         * @param slaveModeColor
         *            color of this slider in slave mode
         * @param centerLineColor
         *            color of the slider's center line
         */
        public Slider(Color color, Color slaveModeColor, Color centerLineColor) {
            _color = color;
            _slaveModeColor = slaveModeColor;
            _centerLineColor = centerLineColor;
        }

        /**
         * Test whether a point lies within the bounds of this slider.
         *
         * @param point
         *            Point to test...
         * @return true if this slider contains the passed in point
         */
        public boolean contains(Point point) {
            if (point == null) {
                return false;
            }

            // Integer division: a height of 11 gives 5, so the hit area spans rows yLoc - 5 to
            // yLoc + 5.
            int halfHeight = getHeight() / 2;

            // if the point we're testing is contained in the slider bounds...
            if ((point.x >= _xLoc && point.x <= (_xLoc + _width))
                    && (point.y >= (_yLoc - halfHeight) && point.y <= (_yLoc + halfHeight))) {
                return true;
            }
            return false;
        }

        /**
         * @return centerline color of this slider
         */
        public Color getCenterLineColor() {
            return _centerLineColor;
        }

        /**
         * @return a reference to the color for this slider
         *         (Slave mode color changes color for slave AltitudeControllers)
         */
        public Color getColor() {
            // Reads the controller on every call, so it throws NullPointerException when no
            // controller is set.
            return (_altController.isSlave()) ? _slaveModeColor : _color;
        }

        /**
         * Sets the color of this slider
         */
        public void setColor(Color c) {
            _color = c;
        }

        /**
         * @return width of slider rectangle
         */
        public int getWidth() {
            return _width;
        }

        /**
         * @return height of slider rectangle
         */
        public int getHeight() {
            return _height;
        }

        /**
         * @return x location of slider rectangle
         */
        public int getX() {
            return _xLoc;
        }

        /**
         * @return y location of slider rectangle
         */
        public int getY() {
            return _yLoc;
        }

        /**
         * @param x
         *            x location of slider rectangle (fixed)
         */
        public void setX(int x) {
            _xLoc = x;
        }

        /**
         * @param y
         *            of slider rectangle
         */
        public void setY(int y) {
            _yLoc = y;
        }

        /**
         * @param width
         *            of slider rectangle (fixed width)
         */
        public void setWidth(int width) {
            _width = width;
        }

        /**
         * @param height
         *            of slider rectangle
         */
        public void setHeight(int height) {
            _height = height;
        }

    }
}
