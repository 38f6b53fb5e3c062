/*
 * Draws the fixed background grid of a skew-T diagram: isobars, isotherms, dry and moist adiabats,
 * mixing-ratio lines and a US Standard Atmosphere curve, each switched on or off by a lazily built
 * group of boolean settings. render builds one model-to-screen transform from the view's
 * coordinators and passes it to each draw method in a fixed order, so later layers paint over
 * earlier ones. Every curve is drawn as short straight segments between model points (temperature
 * on x, pressure on y) mapped to screen pixels. Isobar labels are collected as Label objects and
 * painted last so they sit on top of all lines, while isotherm labels are drawn at once, rotated.
 * SkewTStuff supplies the thermodynamic formulas behind the moist adiabats.
 */
package edu.lorvalix.rap.jade.view.skewT;

import edu.lorvalix.rap.geometry.Line;
import edu.lorvalix.rap.jade.model.DataLayer;
import edu.lorvalix.rap.jade.view.DataLayerView;
import edu.lorvalix.rap.jade.view.renderer.DataLayerRenderer;
import edu.lorvalix.rap.jade.view.renderer.RendererException;
import edu.lorvalix.rap.jade.xform.ModelSpaceCoordinator;
import edu.lorvalix.rap.jade.xform.Space;
import edu.lorvalix.rap.jade.xform.SpaceType;
import edu.lorvalix.rap.jade.xform.ViewSpaceCoordinator;
import edu.lorvalix.rap.jade.xform.Xform;
import edu.lorvalix.rap.jade.xform.XformFactory;
import edu.lorvalix.rap.jade.xform.XformSpaceSpan;
import edu.lorvalix.rap.util.log.RapLogLevel;
import edu.lorvalix.rap.util.transfer.CopySettings;
import edu.lorvalix.rap.util.viewConfig.BooleanConfigSetting;
import edu.lorvalix.rap.util.viewConfig.CSGroup;
import edu.lorvalix.rap.util.viewConfig.ConfigException;
import edu.lorvalix.rap.util.viewConfig.SimpleCSGroup;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.awt.geom.AffineTransform;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.logging.Logger;

public class SkewTAxesRenderer extends DataLayerRenderer {

    /**
     * The setting ids below are used both when the group is built in getCSGroup and when render
     * reads each switch back, so an id must be identical in both places for its switch to be
     * found.
     */
    public static final String SKEWT_CSG_ID = "csg_skewT";
    public static final String SHOW_ISOBAR_CS_ID = "cs_skewT_showIsobar";
    public static final String SHOW_ISOTHERM_CS_ID = "cs_skewT_showIsotherm";
    public static final String SHOW_DRY_ADIABATS_CS_ID =
            "cs_skewT_showDryAdiabats";
    public static final String SHOW_WET_ADIABATS_CS_ID =
            "cs_skewT_showWetAdiabats";
    public static final String SHOW_STANDARD_ATM_CS_ID =
            "cs_skewT_showStandardAtm";
    public static final String SHOW_MIX_RATIO_CS_ID =
            "cs_skewT_showMixingRatio";

    /*
    kappa = R/c_p
    R = 0.287 J/gK
    c_p = 1.003 J/gK
     */
    private static final double KAPPA = 0.286;

    /*
    in milliBars
     */
    private static final double PRESSURE = 1000;

    /*
    in Kelvins
     */
    private static final double TEMPERATURE = 283;

    /*
    in mb
     */
    private static final int DRY_ADIABAT_PRESSURE_DELTA = 5;

    /*
    Lovely shades of Baby Blue
     */
    private static final Color DEFAULT_ISOBAR_ISOTHERM_AXES_COLOR =
            new Color(102, 153, 204);
    /*
    Lovely shades of Deep Yellow
     */
    private static final Color DEFAULT_MIXING_RATIO_AXES_COLOR =
            new Color(204, 204, 0);
    /*
    Lovely shades of Simply Green
     */
    private static final Color DEFAULT_MOIST_ADIABATS_AXES_COLOR =
            new Color(102, 255, 102);
    /*
    Lovely shades of Raw Pink
     */
    private static final Color DEFAULT_DRY_ADIABATS_AXES_COLOR =
            new Color(255, 102, 102);
    /*
    Lovely shades of Watered Down Orange
     */
    private static final Color DEFAULT_US_STAND_ATMO_AXES_COLOR =
            new Color(255, 204, 120);

    /**
     * The "####" pattern prints no decimals, so a pressure of 850.0 is labelled "850" and any
     * fractional pressure is rounded.
     */
    private static final NumberFormat PRESSURE_FORMAT =
            new DecimalFormat("####");
    /**
     * Same pattern as for pressure; a negative value such as -40.0 is printed as "-40".
     */
    private static final NumberFormat TEMP_FORMAT = new DecimalFormat("####");

    /**
     * One pixel on, three off; used for both adiabat families, and each of those methods saves and
     * restores the previous stroke so the dash does not leak into later drawing.
     */
    private static final Stroke LIGHT_DASH =
            new BasicStroke(1, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER,
                            10, new float[]{1, 3}, 0);

    private static final Logger _log =
            Logger.getLogger(SkewTAxesRenderer.class.getName());

    private static final Color DEFAULT_AXES_COLOR = Color.BLACK;
    private static final Color DEFAULT_LABELS_COLOR = Color.BLUE;

    /**
     * Colour and stroke applied at the start of render, before each draw method picks its own line
     * colour.
     */
    private Color _axesColor = DEFAULT_AXES_COLOR;
    /**
     * Text colour for every label; drawLabels and drawIsotherm use this rather than any colour
     * stored in a Label.
     */
    private Color _labelsColor = DEFAULT_LABELS_COLOR;
    private Stroke _axesStroke = new BasicStroke(1);

    /**
     * Isotherm spacing in degrees and isobar spacing in mb; both must stay positive or the
     * stepping loops in drawIsotherm and drawIsobar never end.
     */
    private double _tempDelta;
    private double _presDelta;

    {
        // The instance initializer runs before any constructor body, so every new renderer starts
        // with 10-degree isotherms and 100 mb isobars; copy then overwrites both with the source's
        // values.
        _tempDelta = 10;
        _presDelta = 100;
    }

    /**
     * Lets the superclass build the copy, then carries over the five fields declared here; the
     * cast assumes super.copy returns an object of this class. Colours and stroke are shared by
     * reference rather than duplicated.
     */
    public Object copy(CopySettings settings) throws Exception {
        SkewTAxesRenderer copy =
                (SkewTAxesRenderer) super.copy(settings);

        copy._presDelta = _presDelta;
        copy._tempDelta = _tempDelta;
        copy._axesStroke = _axesStroke;
        copy._labelsColor = _labelsColor;
        copy._axesColor = _axesColor;

        return copy;
    }

    /**
     * A fresh empty list on each call, so this layer offers no tooltips.
     */
    public Collection getToolTipInfos() {
        return new ArrayList<Object>();
    }

    public Color getAxesColor() {
        return _axesColor;
    }

    /**
     * Builds the settings group on first use and stores it with setCSGroup; later calls find it
     * already set and simply return it. All six switches default to selected.
     */
    @Override
    public CSGroup getCSGroup() {

        if (null == super.getCSGroup()) {
            try {
                CSGroup csGroup = new SimpleCSGroup();
                csGroup.setName(SKEWT_CSG_ID);

                BooleanConfigSetting showIsobar =
                        new BooleanConfigSetting(true);
                showIsobar.setId(SHOW_ISOBAR_CS_ID);
                showIsobar.setLabel("Show Isobar Axis");
                csGroup.addConfigSetting(showIsobar);

                BooleanConfigSetting showIsotherm =
                        new BooleanConfigSetting(true);
                showIsotherm.setId(SHOW_ISOTHERM_CS_ID);
                showIsotherm.setLabel("Show Isotherm Axis");
                csGroup.addConfigSetting(showIsotherm);

                BooleanConfigSetting showDryAdiabat =
                        new BooleanConfigSetting(true);
                showDryAdiabat.setId(SHOW_DRY_ADIABATS_CS_ID);
                showDryAdiabat.setLabel("Show Dry Adiabats Axis");
                csGroup.addConfigSetting(showDryAdiabat);

                BooleanConfigSetting showWetAdiabat =
                        new BooleanConfigSetting(true);
                showWetAdiabat.setId(SHOW_WET_ADIABATS_CS_ID);
                showWetAdiabat.setLabel("Show Wet Adiabats Axis");
                csGroup.addConfigSetting(showWetAdiabat);

                BooleanConfigSetting showAtmos =
                        new BooleanConfigSetting(true);
                showAtmos.setId(SHOW_STANDARD_ATM_CS_ID);
                showAtmos.setLabel("Show US Standard Atmosphere Axis");
                csGroup.addConfigSetting(showAtmos);

                BooleanConfigSetting showMixRatio =
                        new BooleanConfigSetting(true);
                showMixRatio.setId(SHOW_MIX_RATIO_CS_ID);
                showMixRatio.setLabel("Show Mixing Ratio Axis");
                csGroup.addConfigSetting(showMixRatio);

                // The state is cached and the group stored only after all six settings are added,
                // so a ConfigException partway through leaves no partial group installed and the
                // next call tries again.
                csGroup.cacheState();
                setCSGroup(csGroup);
            } catch (ConfigException ce) {
                _log.warning(
                        "SkewTAxesRenderer.getCSGroup: Cannot create CSGroup:\n" +
                        ce);
            }
        }
        // Returns whatever the superclass holds, which stays null if building the group failed.
        return super.getCSGroup();
    }

    /**
     * Draws the grid layers in a fixed order: dry adiabats, standard atmosphere, moist adiabats,
     * mixing ratio, isobars, isotherms, then labels. layerToRender is only checked for null; the
     * model space itself comes from the view's own data layer.
     */
    public void render(DataLayerView view, DataLayer layerToRender,
                       Graphics g) throws RendererException {

        if (layerToRender == null) {
            _log.log(RapLogLevel.DVLPR_WARNING,
                     "Cannot render in SkewTAxesRenderer because the layerToRender is null. ");
            return;
        }

        // Relies on the Graphics passed in being a Graphics2D, which the rotated isotherm labels
        // need.
        final Graphics2D g2d = (Graphics2D) g;
        ViewSpaceCoordinator vsc = view.getViewSpaceCoordinator();
        ModelSpaceCoordinator msc =
                view.getDataLayer().getModelSpaceCoordinator();

        if (vsc == null || msc == null) {
            _log.log(RapLogLevel.DVLPR_WARNING,
                     "Cannot render in SkewTAxesRenderer because either the msc or vsc is null.");
            return;
        }

        Xform model2ScreenXform = null;
        // Maps model (temperature, pressure) to screen pixels; drawIsotherm and drawDryAdiabats
        // also run it backwards with unxform to find which model range is visible.
        model2ScreenXform =
                XformFactory.getInstance().createXform(msc, vsc, new XformSpaceSpan(SpaceType.MODEL,
                                                                                    SpaceType.SCREEN));

        // The model bounds are used only by drawIsobar; the screen bounds by isobars, isotherms
        // and dry adiabats.
        Space modelSpace = msc.getSpace(SpaceType.MODEL);
        Space screenSpace = vsc.getSpace(SpaceType.SCREEN);

        g2d.setColor(_axesColor);
        g2d.setStroke(_axesStroke);
        CSGroup csg = getCSGroup();

        // Only the isobars add labels here; they are held back until all lines are drawn.
        List<Label> labels = new ArrayList<Label>();
        boolean showDryAdiabats =
                ((BooleanConfigSetting) csg.getConfigSetting(SHOW_DRY_ADIABATS_CS_ID)).isSelected();
        if (showDryAdiabats)
            drawDryAdiabats(g2d, model2ScreenXform, screenSpace);

        boolean showStdAtmosphere =
                ((BooleanConfigSetting) csg.getConfigSetting(SHOW_STANDARD_ATM_CS_ID)).isSelected();
        if (showStdAtmosphere)
            drawUSStandardAtmosphere(g2d, model2ScreenXform);

        boolean showWetAdiabats =
                ((BooleanConfigSetting) csg.getConfigSetting(SHOW_WET_ADIABATS_CS_ID)).isSelected();
        if (showWetAdiabats)
            drawWetAdiabats(g2d, model2ScreenXform);

        boolean showMixingRatio =
                ((BooleanConfigSetting) csg.getConfigSetting(SHOW_MIX_RATIO_CS_ID)).isSelected();
        if (showMixingRatio)
            drawMixingRatio(g2d, model2ScreenXform);

        boolean showIsobar =
                ((BooleanConfigSetting) csg.getConfigSetting(SHOW_ISOBAR_CS_ID)).isSelected();
        if (showIsobar)
            labels.addAll(drawIsobar(g2d, modelSpace, model2ScreenXform,
                                     screenSpace));


        boolean showIsotherm =
                ((BooleanConfigSetting) csg.getConfigSetting(SHOW_ISOTHERM_CS_ID)).isSelected();
        if (showIsotherm)
            drawIsotherm(g2d, model2ScreenXform, screenSpace);

        // Drawn last so no later line can cross over the text.
        drawLabels(g2d, labels);
    }

    /**
     * Steps pressure from the model origin's y up to origin plus extent by _presDelta, maps each
     * pressure at the middle temperature to get its screen y, and draws a horizontal line across
     * the full screen width. With origin 100 and extent 950 the isobars are 100, 200, …, 1000; the
     * next value, 1100, exceeds 1050 and ends the loop.
     */
    private List<Label> drawIsobar(Graphics2D g2d, Space modelSpace,
                                   Xform model2ScreenXform,
                                   Space screenSpace) {
        List<Label> labels = new ArrayList<Label>();
        Point2D.Double _temporaryPoint = new Point2D.Double();

        FontMetrics fm = g2d.getFontMetrics();
        // drawString takes a baseline, so moving it down by half the ascent roughly centres the
        // text on the isobar.
        int verticalOffset = (int) ((fm.getAscent() / 2.0f));

        double minT = modelSpace.getOrigin().x;
        double minP = modelSpace.getOrigin().y;

        double maxT = modelSpace.getOrigin().x + modelSpace.getXExtent();
        double maxP = modelSpace.getOrigin().y + modelSpace.getYExtent();

        // Only the screen y of the mapped point is used, since the line is then drawn across the
        // whole width.
        double midT = minT + modelSpace.getXExtent() / 2.0;

        Point2D.Double isobarPoint = new Point2D.Double();

        for (double thisPres = minP; thisPres <= maxP;
             thisPres += _presDelta) {

            _temporaryPoint.setLocation(midT, thisPres);
            // The returned point is reassigned, so this works whether xform fills the passed point
            // or returns another.
            isobarPoint = model2ScreenXform.xform(_temporaryPoint, isobarPoint);

            g2d.setColor(DEFAULT_ISOBAR_ISOTHERM_AXES_COLOR);

            g2d.drawLine((int) screenSpace.getOrigin().x,
                         (int) isobarPoint.y,
                         (int) (screenSpace.getOrigin().x + screenSpace.getXExtent()),
                         (int) isobarPoint.y);

            String labelStr = PRESSURE_FORMAT.format(thisPres);
            // Label sits 10 px in from the left screen edge.
            Label label =
                    new Label((int) screenSpace.getOrigin().x + 10, (int) isobarPoint.y + verticalOffset,
                              _labelsColor, labelStr);
            labels.add(label);
        }
        return labels;
    }

    /**
     * Every label is drawn in _labelsColor; the font is swapped only when a label carries one and
     * is put back right after, so one label's font never carries over to the next.
     */
    private void drawLabels(Graphics2D _g2d, List<Label> labels) {
        for (Label label : labels) {
            _g2d.setColor(_labelsColor);
            Font oldFont = _g2d.getFont();
            if (label._font != null)
                _g2d.setFont(label._font);
            _g2d.drawString(label._text, label._x, label._y);
            if (label._font != null)
                _g2d.setFont(oldFont);
        }
    }

    /**
     * Finds the visible model range by running the screen's top-left (0,0) and bottom-right
     * corners back through the transform, then draws each isotherm between the highest and lowest
     * visible pressure. Each line is labelled where it crosses the right screen edge.
     */
    private void drawIsotherm(Graphics2D g2d, Xform model2ScreenXform,
                              Space screenSpace) {

        Point2D.Double temporaryPoint = new Point2D.Double();

        FontMetrics fm = g2d.getFontMetrics();

        int verticalOffset = (int) ((fm.getAscent() / 2.0f));

        Point2D.Double upperLeftScreenPoint = new Point2D.Double();

        upperLeftScreenPoint.setLocation(0, 0);
        // Minimum temperature and minimum pressure both come from this top-left corner.
        Point2D.Double upperLeftModelPoint =
                model2ScreenXform.unxform(upperLeftScreenPoint,
                                          new Point2D.Double());

        Point2D.Double upperRightScreenPoint = new Point2D.Double();

        //y will probably be zero, but this way we're safe
        upperRightScreenPoint.setLocation(screenSpace.getXExtent(),
                                          screenSpace.getOrigin().getY());

        Point2D.Double lowerRightScreenPoint = new Point2D.Double();
        lowerRightScreenPoint.setLocation(screenSpace.getXExtent(),
                                          screenSpace.getYExtent());

        // The lower-right corner gives the maximum temperature and maximum pressure.
        Point2D.Double lowerRightModelPoint =
                model2ScreenXform.unxform(lowerRightScreenPoint,
                                          new Point2D.Double());

        double trueMinT = upperLeftModelPoint.x;
        double trueMaxT = lowerRightModelPoint.x;

        _log.log(RapLogLevel.METHOD_DETAIL,
                 "True Min T = " + trueMinT + " True Max T = " + trueMaxT);

        double trueMinP = upperLeftModelPoint.y;
        double trueMaxP = lowerRightModelPoint.y;

        _log.log(RapLogLevel.METHOD_DETAIL,
                 "True Min P = " + trueMinP + " True Max P = " + trueMaxP);

        // Segment along the right screen edge, used to place each isotherm's label.
        Line2D.Double screenRightEdge =
                new Line2D.Double(upperRightScreenPoint,
                                  lowerRightScreenPoint);

        Point2D.Double startPoint = new Point2D.Double();
        Point2D.Double endPoint = new Point2D.Double();
        // Java's % keeps the sign of the left operand, so the start snaps toward zero: a minimum
        // of 23.4 starts at 20, while -47.3 becomes -47.3 - (-7.3) = -40.
        for (double thisT = trueMinT - (trueMinT % _tempDelta);
             thisT <= trueMaxT; thisT += _tempDelta) {
            //temperature is (supposedly...) orthogonal to pressure, so we
            //just use the extent bounds of pressure as start/end points

            temporaryPoint.setLocation(thisT, trueMaxP);
            startPoint =
                    model2ScreenXform.xform(temporaryPoint, startPoint);

            temporaryPoint.setLocation(thisT, trueMinP);
            endPoint = model2ScreenXform.xform(temporaryPoint, endPoint);

            g2d.setColor(DEFAULT_ISOBAR_ISOTHERM_AXES_COLOR);

            //draw isothermal line
            g2d.drawLine((int) (startPoint.x + 0.5),
                         (int) (startPoint.y + 0.5),
                         (int) (endPoint.x + 0.5),
                         (int) (endPoint.y + 0.5));

            //Draw label along isotherm for temperature

            //we want to draw labels according to isothermal line's, intersection.
            //with the right screen edge
            AffineTransform saveXform = g2d.getTransform();
            // getTransform returns a copy, so this one can be built upon freely while saveXform
            // keeps the original for restoring.
            AffineTransform xform = g2d.getTransform();

            Line2D.Double tempLine =
                    new Line2D.Double(startPoint, endPoint);
            // A null result means the isotherm leaves the screen through the top or bottom
            // instead, and that line gets no label.
            Point2D intersection =
                    Line.intersection(screenRightEdge, tempLine);
            if (intersection != null) {
                String label = TEMP_FORMAT.format(thisT);
                g2d.setColor(_labelsColor);
                Rectangle2D labelBounds = fm.getStringBounds(label, g2d);

                //get the point to translate to, which is on the isothermal line
                // at a point where it intersects the far right screen edge, account
                //for text width and height, then rotate

                int labelCenterX =
                        (int) intersection.getX() - (int) (labelBounds.getWidth() /
                                                           2.0);
                int labelCenterY =
                        (int) intersection.getY() + (int) (labelBounds.getHeight());

                // Translating before rotating makes the -45° turn pivot on the label point; the
                // string is then drawn half its width back along the rotated baseline.
                AffineTransform rotation = new AffineTransform();
                rotation.concatenate(xform);
                rotation.translate(labelCenterX, labelCenterY);
                rotation.rotate(Math.toRadians(-45.0));
                g2d.setTransform(rotation);
                g2d.drawString(label,
                               0 - (int) (labelBounds.getWidth() / 2.0), 0);
                g2d.setTransform(saveXform);
            }
            // Restores the original transform after every isotherm, whether or not a label was
            // drawn.
            g2d.setTransform(saveXform);
        }
    }


    /**
     * Draws one curve per potential temperature j = 173, 183, …, 463 K (30 curves; 473 itself is
     * excluded), each as 5 mb segments from the visible maximum pressure upward while i stays
     * above the visible minimum, so the last segment can reach up to 5 mb past the top. For j =
     * 303 at 1000 mb T = 303 - 273 = 30 °C; at 500 mb 2^0.286 ≈ 1.219, so T ≈ 248.5 K, about -24.5
     * °C.
     */
    private void drawDryAdiabats(Graphics2D g2d,
                                 Xform model2ScreenXform,
                                 Space screenSpace) {

        Point2D.Double temporaryPoint = new Point2D.Double();

        /*
        Poisson's equation for a dry adiabat:
        T = theta / ((p0/p)^kappa)
        theta - is the potential temperature
        p - is the pressure you are interested in
        p0 - is the reference pressure, 1000mb
        kappa - is equal to R/cp

        For each theta from 173K up to 473K we generate the corresponding
        temperatures and pressures and plot these points onto the skew-T graph.
        */

        //Find the pressure range visible on screen
        Point2D.Double upperLeftScreenPoint = new Point2D.Double();

        upperLeftScreenPoint.setLocation(0, 0);
        Point2D.Double upperLeftModelPoint =
                model2ScreenXform.unxform(upperLeftScreenPoint,
                                          new Point2D.Double());

        Point2D.Double lowerRightScreenPoint = new Point2D.Double();
        lowerRightScreenPoint.setLocation(screenSpace.getXExtent(),
                                          screenSpace.getYExtent());

        Point2D.Double lowerRightModelPoint =
                model2ScreenXform.unxform(lowerRightScreenPoint,
                                          new Point2D.Double());

        double trueMinP = upperLeftModelPoint.y;
        double trueMaxP = lowerRightModelPoint.y;

        Stroke oldStroke = g2d.getStroke();
        g2d.setStroke(LIGHT_DASH);
        /*

        Potential temperatures from 173K to 473K are used with a step size of 10K.
        Pressure steps down from trueMaxP to trueMinP by DRY_ADIABAT_PRESSURE_DELTA,
        computing the temperature on the adiabat at each step.
        */

        Point2D.Double startPoint = new Point2D.Double();
        Point2D.Double endPoint = new Point2D.Double();
        for (int j = 173; j < 473; j += 10) { //Potential Temp
            for (double i = trueMaxP;
                 i > trueMinP; i -= DRY_ADIABAT_PRESSURE_DELTA) { //preasure

                // Subtracts 273, not 273.15, to get Celsius.
                double temper = j / Math.pow(PRESSURE / i, KAPPA) - 273;
                double nexttemper =
                        j / Math.pow(PRESSURE / (i - DRY_ADIABAT_PRESSURE_DELTA),
                                     KAPPA) - 273;
                temporaryPoint.setLocation(temper, i);

                startPoint = model2ScreenXform.xform(temporaryPoint, startPoint);

                temporaryPoint.setLocation(nexttemper,
                                           i - DRY_ADIABAT_PRESSURE_DELTA);

                endPoint = model2ScreenXform.xform(temporaryPoint, endPoint);

                g2d.setColor(DEFAULT_DRY_ADIABATS_AXES_COLOR);

                g2d.drawLine((int) (startPoint.x + 0.5),
                             (int) (startPoint.y + 0.5),
                             (int) (endPoint.x + 0.5),
                             (int) (endPoint.y + 0.5));
            }
        }
        // Puts the caller's stroke back so later layers are not drawn dashed.
        g2d.setStroke(oldStroke);
    }

    /**
     * Draws the US Standard Atmosphere curve for altitudes from -200 m to
     * 16000 m, holding the temperature constant above the tropopause.
     */
    private void drawUSStandardAtmosphere(Graphics2D g2d,
                                          Xform model2ScreenXform) {

        Point2D.Double temporaryPoint = new Point2D.Double();
        // At the tropopause height the linear lapse formula gives 288 - 0.0065 × 11000 = 216.5 K =
        // -56.5 °C, the same as TEMP_OF_TROPOPAUSE, so the curve has no jump where the temperature
        // is clamped.
        double GAMMA = 0.0065; // K/m
        double R = 287.04;
        double PRES_0 = 1013.25; // mb
        double TEMP_0 = 288.0; // Kelvins
        double G = 9.81;
        double ALT_OF_TROPOPAUSE = 11000; // meters (~36000 feet)
        double TEMP_OF_TROPOPAUSE = -56.5; // Celsius

        double K = R * GAMMA / G;
        double C = TEMP_0 / GAMMA;

        double increment = 10;

        Point2D.Double startPoint = new Point2D.Double();
        Point2D.Double endPoint = new Point2D.Double();
        // 10 m steps from -200 to 15990 m make 1620 segments.
        for (double i = -200; i < 16000; i += increment) { // meters
            // Exponent G/(R·GAMMA) = 9.81 / 1.86576 ≈ 5.258; at 0 m this gives 1013.25 mb, at
            // 11000 m (1 - 71.5/288)^5.258 × 1013.25 ≈ 226 mb.
            double pressure =
                    PRES_0 * Math.pow((1 - ((i * GAMMA) / TEMP_0)), G /
                                                                    (R * GAMMA));
            //pressure is sole dependent variable ,so we can find the next pressure by simply
            //increasing altitude by a delta and running through the equation

            double temperature = TEMP_0 - (GAMMA * i);
            // Subtract 273 to convert from Kelvins to Celsius
            temperature -= 273;
            double next_pressure =
                    PRES_0 * Math.pow((1 - ((i + increment) * GAMMA / TEMP_0)),
                                      G / (R * GAMMA));
            double next_temperature = TEMP_0 - (GAMMA * (i + increment));
            // Subtract 273 to convert from Kelvins to Celsius
            next_temperature -= 273;

            // Above the tropopause the temperature is held constant
            if (i > ALT_OF_TROPOPAUSE) {
                temperature = TEMP_OF_TROPOPAUSE;
                next_temperature = TEMP_OF_TROPOPAUSE;
            }

            temporaryPoint.setLocation(temperature, pressure);

            startPoint = model2ScreenXform.xform(temporaryPoint, startPoint);

            temporaryPoint.setLocation(next_temperature, next_pressure);
            endPoint = model2ScreenXform.xform(temporaryPoint, endPoint);

            g2d.setColor(DEFAULT_US_STAND_ATMO_AXES_COLOR);
            g2d.drawLine((int) (startPoint.x + 0.5),
                         (int) (startPoint.y + 0.5),
                         (int) (endPoint.x + 0.5),
                         (int) (endPoint.y + 0.5));
        }
    }

    /**
     * Draws a set of moist adiabats, for a saturated parcel of air (RH = 100%)
     * rising from 1050 mb up to 200 mb in 10 mb steps. One adiabat is drawn
     * every 4 degrees Celsius of starting temperature from -80 up to 80.
     */
    private void drawWetAdiabats(Graphics2D g2d,
                                 Xform model2ScreenXform) {

        // Forty curves start at -80, -76, …, 76 °C. Each 10 mb step lowers temperature by gammaw,
        // taken at the step's mid pressure, times 100·delp, the step converted from mb to Pa. From
        // 1050 down to 200 mb that is 85 segments per curve.
        Point2D.Double temporaryPoint = new Point2D.Double();

        Stroke oldStroke = g2d.getStroke();
        g2d.setStroke(LIGHT_DASH);
        Point2D.Double startPoint = new Point2D.Double();
        Point2D.Double endPoint = new Point2D.Double();
        for (double wet_adiabat = -80; wet_adiabat < 80; wet_adiabat += 4) {
            double temp = wet_adiabat;

            // start at 1050 mb
            double pres = 1050;

            double delp = 10;

            while (pres > 200) {
                temporaryPoint.setLocation(temp, pres);

                startPoint =
                        model2ScreenXform.xform(temporaryPoint, startPoint);
                g2d.setColor(Color.RED);
                // Using pres - delp/2 evaluates the lapse rate at the middle of the step rather
                // than at its lower end.
                temp -=
100.0 * delp * SkewTStuff.gammaw(temp, pres - delp / 2.0, 100);
                pres -= delp;
                temporaryPoint.setLocation(temp, pres);
                endPoint =
model2ScreenXform.xform(temporaryPoint, endPoint);
                g2d.setColor(DEFAULT_MOIST_ADIABATS_AXES_COLOR);

                g2d.drawLine((int) (startPoint.x + 0.5),
                            (int) (startPoint.y + 0.5),
                            (int) (endPoint.x + 0.5),
                            (int) (endPoint.y + 0.5));
            }
        }
        g2d.setStroke(oldStroke);
    }

    /**
     * Draws ten lines, i = 1, 5, …, 37, each from 1050 to 200 mb in 85 segments, each segment
     * joining pressures j + 10 and j. For i = 1 at 1000 mb: coef = ln(1000 / 3801.66) ≈ -1.3354,
     * so T = -245.5 × -1.3354 / (-1.3354 - 17.67) ≈ -17.3 °C.
     */
    private void drawMixingRatio(Graphics2D g2d,
                                 Xform model2ScreenXform) {

        Point2D.Double temporaryPoint = new Point2D.Double();
        Point2D.Double startPoint = new Point2D.Double();
        Point2D.Double endPoint = new Point2D.Double();

        for (double i = 1; i < 40; i += 4) {
            double delp = 10;
            for (double j = 200; j < 1050; j += delp) {
                // temperature at which the saturation mixing ratio equals i
                // at the given pressure
                double botPval = j + delp;
                // The log's argument must stay positive, which holds for the positive i and
                // pressures this loop uses.
                double botCoef = Math.log(i * botPval / 3801.66);
                double botTval = -245.5 * botCoef / (botCoef - 17.67);
                double topPval = j;
                double topCoef = Math.log(i * topPval / 3801.66);
                double topTval = -245.5 * topCoef / (topCoef - 17.67);
                temporaryPoint.setLocation(botTval, botPval);
                startPoint =
model2ScreenXform.xform(temporaryPoint, startPoint);
                temporaryPoint.setLocation(topTval, topPval);
                endPoint =
model2ScreenXform.xform(temporaryPoint, endPoint);
                g2d.setColor(DEFAULT_MIXING_RATIO_AXES_COLOR);
                g2d.drawLine((int) (startPoint.x + 0.5),
                            (int) (startPoint.y + 0.5),
                            (int) (endPoint.x + 0.5),
                            (int) (endPoint.y + 0.5));
            }
        }
    }

    /**
     * Position is a screen-pixel baseline start for drawString; _font is never set by the
     * constructor, so such labels use the current font, and the stored colour is not read by
     * drawLabels.
     */
    private class Label {

        private Font _font;
        private int _x, _y;
        private Color _color;
        private String _text;

        private Label(int x, int y, Color color, String text) {
            _x = x;
            _y = y;
            _color = color;
            _text = text;
        }
    }

    static class SkewTStuff {

        /**
         * Returns the change of temperature per unit pressure for a parcel at the given relative
         * humidity, in K per Pa: A/B is dimensionless and Cp × Density has units J/(m³K). rh only
         * affects the virtual temperature through w; with rh = 100, w equals ws.
         */
        public static double gammaw(double tempc, double pres, double rh) {
            double tempk, es, ws, w, tempv, Gammaw, A, B, Density, latent;
            // gas constant of dry air and specific heat at constant pressure
            double Rd = 287.0;
            double Cp = 1005.0;

            // tempk is in Kelvins
            tempk = tempc + 273.15;

            // use Clausius-Clapeyron to calculate the saturation vapor
            // pressure (satvap2())
            es = satvap2(tempc);
            // ws is mixing ratio at saturation
            ws = mixratio(es, pres);
            // w is mixing ratio at RelH% saturation
            w = rh * ws / 100.0;
            // tempv is the virtual temperature
            tempv = virtual(tempk, w);
            // latent heat of vaporization
            latent = latentc(tempc);
            // Both A and B use the saturation ratio ws, not w, so the humidity argument does not
            // change them.
            A = 1.0 + latent * ws / (Rd * tempk);
            B = 1.0 + .622 * latent * latent * ws / (Rd * Cp * tempk * tempk);
            // Density of air in kg/m^3
            Density = 100.0 * pres / (Rd * tempv);
            Gammaw = (A / B) / (Cp * Density);
            return Gammaw;
        }

        /**
         * Saturation vapour pressure in mb from temperature in °C: 0 °C gives 6.112; 20 °C gives
         * 6.112 × e^(353.4/263.5) ≈ 23.4.
         */
        public static double satvap2(double temp) {
            return (6.112 * Math.exp((17.67 * temp) / (temp + 243.5)));
        }

        /**
         * Mixing ratio in kg/kg from vapour and total pressure in the same units; e = 23.37 at p =
         * 1000 gives 0.622 × 23.37 / 976.63 ≈ 0.0149. It is undefined when e equals p.
         */
        public static double mixratio(double e, double p) {
            return (.622 * e / (p - e));
        }

        /**
         * Virtual temperature in the input's units, with mix in kg/kg; 300 K at 0.015 gives 302.7
         * K.
         */
        public static double virtual(double temp, double mix) {
            return (temp * (1 + (0.6 * mix)));
        }

        /**
         * Decreases linearly with temperature: 0 °C gives 2502.2 kJ/kg and 20 °C gives 2453.6
         * kJ/kg before the conversion to J/kg.
         */
        public static double latentc(double tempc) {
            double val;
            // Calculate the latent heat of condensation as a function of t(C)
            val = 2502.2 - 2.43089 * tempc;
            // multiply it by 1000 to convert from kJ/kg to J/kg
            return (val * 1000.0);
        }
    }
}
