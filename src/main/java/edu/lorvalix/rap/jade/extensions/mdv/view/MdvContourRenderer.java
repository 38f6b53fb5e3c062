/*
 * Draws contour output for a gridded layer: filled contour bands, contour lines and text labels on
 * those lines, all driven by settings read from the "csg_contourGrid" configuration group. render
 * is the entry point. It stops when there is no data or nothing is enabled. Otherwise it calls
 * renderContours, which maps grid cells to screen space, draws bands and lines, and collects label
 * entries into a list that render then passes to renderLabels. renderContours packs the values,
 * missing and bad markers, interval bounds, colors and precision into a ContourParameters object
 * that the RasContours drawing routines consume. When line contours are not colored by color-scale
 * bins, recalcIntervals first refreshes the _min, _max and _delta fields, and can derive a rounded
 * interval from the data's range.
 */
package edu.lorvalix.rap.jade.extensions.mdv.view;

import edu.lorvalix.rap.jade.appcore.JAM;
import edu.lorvalix.rap.jade.appcore.JAMLocator;
import edu.lorvalix.rap.jade.extensions.mdv.model.MdvDataDesc;
import edu.lorvalix.rap.jade.extensions.mdv.model.MdvDataLayer;
import edu.lorvalix.rap.jade.extensions.mdv.model.MdvVO;
import edu.lorvalix.rap.jade.extensions.mdv.model.MdvVOImpl;
import edu.lorvalix.rap.jade.model.DataLayer;
import edu.lorvalix.rap.jade.model.dataaccess.DataDesc;
import edu.lorvalix.rap.jade.view.DataLayerView;
import edu.lorvalix.rap.jade.view.legend.ColorScale;
import edu.lorvalix.rap.jade.view.legend.ColorScaleMap;
import edu.lorvalix.rap.jade.view.renderer.DataLayerRenderer;
import edu.lorvalix.rap.jade.view.renderer.RendererException;
import edu.lorvalix.rap.jade.view.util.ContourGridCSGroup;
import edu.lorvalix.rap.jade.xform.ModelSpaceCoordinator;
import edu.lorvalix.rap.jade.xform.SpaceType;
import edu.lorvalix.rap.jade.xform.ViewSpaceCoordinator;
import edu.lorvalix.rap.jade.xform.Xform;
import edu.lorvalix.rap.jade.xform.XformFactory;
import edu.lorvalix.rap.jade.xform.XformSpaceSpan;
import edu.lorvalix.rap.mdv.core.Float32Data;
import edu.lorvalix.rap.util.log.LoggerUtils;
import edu.lorvalix.rap.util.log.RapLogLevel;
import edu.lorvalix.rap.util.transfer.CopySettings;
import edu.lorvalix.rap.util.viewConfig.BooleanConfigSetting;
import edu.lorvalix.rap.util.viewConfig.ConfigException;
import edu.lorvalix.rap.util.viewConfig.GridContourCSGroup;
import edu.lorvalix.rap.util.viewConfig.LineContourCSGroup;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

/**
 * Renders contour lines, filled contours and contour labels for a layer that
 * has a MdvVO value object. The first field of the current data description is
 * the one contoured.
 */
public class MdvContourRenderer extends DataLayerRenderer {

  private static final Logger _log;
  /**
   * Static, so one value is shared by every instance; renderContours overwrites it from the
   * settings whenever smoothing is on, and that value stays in effect for later renders of any
   * instance until it is replaced.
   */
  protected static double smoothingCoeff = 0.5;
  /**
   * Static and shared like smoothingCoeff; it is overwritten only when desmoothing is switched on.
   */
  protected static double desmoothingCoeff = -0.52;
  /**
   * In recalcIntervals only data values strictly greater than this can lower the minimum found in
   * the data.
   */
  private static final int THRESHOLD_VALUE = -999;
  /**
   * Line contour bounds and step, set by recalcIntervals and copied into ContourParameters; they
   * are refreshed only when line contours are not colored by color-scale bins, otherwise the
   * values left from an earlier call are passed through.
   */
  protected double _min;
  protected double _max;
  protected double _delta;

  protected String _mdvFieldName = null;

  static {
    _log = Logger.getLogger(MdvContourRenderer.class.getName());
  }

  /**
   * Adds the field name and cached interval bounds to the superclass copy, so the copy starts with
   * the same intervals until its own recalcIntervals runs.
   */
  @Override
  public Object copy(CopySettings settings) throws Exception {
    MdvContourRenderer copy = (MdvContourRenderer) super.copy(settings);
    copy._mdvFieldName = _mdvFieldName;
    copy._min = _min;
    copy._max = _max;
    copy._delta = _delta;
    return copy;
  }

  /**
   * Reports filled output only when the grid rendering style is exactly "Contoured"; an unreadable
   * style gives false instead of an exception.
   */
  @Override
  public boolean isRenderingFilledData() {
    boolean isFilledData = false;
    try {
      ContourGridCSGroup csg = (ContourGridCSGroup) this.getCSGroup().getCSGroup(
          "csg_contourGrid");
      isFilledData = csg.getGridRenderingStyle().equals("Contoured");
    } catch (ConfigException ce) {
      // style unavailable; treat as not filled
    }
    return isFilledData;
  }

  /**
   * Returns early when the layer has no value object, or when neither line contours nor a
   * contoured grid is enabled; a failure to read the contoured-grid flag counts as false. Labels
   * are drawn after every contour so they appear on top.
   */
  @Override
  public void render(DataLayerView dlView, DataLayer layerToRender, Graphics graphics)
      throws RendererException {
    long t1 = System.currentTimeMillis();

    if (layerToRender.getValueObject() == null) {
      return; // nothing to do, given non-existant data
    }

    ContourGridCSGroup mdvCSGroup = (ContourGridCSGroup) getCSGroup().getCSGroup(
        "csg_contourGrid");

    boolean contourGridRendering = false;
    try {
      contourGridRendering = mdvCSGroup.isRenderingContouredGrid();
    } catch (ConfigException ce) {
      ce.printStackTrace();
    }

    if (!mdvCSGroup.isShowingLineContours() && (contourGridRendering == false)) {
      return; // not showing contours, nothing to draw
    }

    // Starts empty on each call, is filled by renderContours through ContourParameters.labels, and
    // is then handed to renderLabels.
    List labels = new ArrayList();
    renderContours(dlView, layerToRender, graphics, labels);

    LineContourCSGroup lineContourCSGroup = null;
    try {
      lineContourCSGroup = mdvCSGroup.getLineContourCSGroup();
    } catch (ConfigException ce) {
      ce.printStackTrace();
    }

    // Labels need the line contour settings, so when those could not be read no labels are drawn.
    if (lineContourCSGroup != null && lineContourCSGroup.isShowingLabels()) {
      Font labelFont;
      try {
        labelFont = mdvCSGroup.getFont();
      } catch (ConfigException e) {
        // Falls back to the default family, plain style, 12 point when the configured font cannot
        // be read.
        labelFont = new Font(null, Font.PLAIN, 12);
      }

      ColorScale contourLineColorScale = null;
      boolean useColorScaleForLineContours = false;
      try {
        int lineContourMaxPrecision = 1;

        useColorScaleForLineContours = lineContourCSGroup.useColorScaleBinsAsLineContourIntervals();

        // With color-scale bins the precision comes from a scale: the one named in the settings if
        // the JAM's map has it, else the view's current scale.
        if (useColorScaleForLineContours) {
          String colorScaleId = lineContourCSGroup.getContourLineColorScaleId();

          JAM jam;
          try {
            jam = JAMLocator.getJAMLocator().getJAM(getJAMId());
          } catch (Exception e) {
            throw new IllegalStateException("Could not get JAM for layer: "
                + layerToRender.getDisplayName());
          }

          ColorScaleMap csMap = jam.getColorScaleMap();
          if (csMap.getColorScale(colorScaleId) != null) {
            contourLineColorScale = csMap.getColorScale(colorScaleId);
          } else {
            contourLineColorScale = dlView.getCurrentColorScale();
          }

          if (lineContourCSGroup.useColorScaleBinsAsLineContourIntervals()) {
            // Precision is the number of decimal places in the scale's lowest range value after
            // trailing zeros are stripped, floored at zero: 0.25 gives 2, while 10.0 becomes 1E+1
            // with scale -1 and so gives 0.
            lineContourMaxPrecision =
                Math.max(0, new BigDecimal(String.valueOf(contourLineColorScale.getMinValueInRanges()))
                    .stripTrailingZeros().scale());

          } else {
            lineContourMaxPrecision = lineContourCSGroup.getLineContourMaxPrecision();
          }
        } else {
          // must use interval settings for find interval for coloring
          lineContourMaxPrecision = lineContourCSGroup.getLineContourMaxPrecision();
        }

        // A configuration failure here is logged and labels are skipped, but the contours already
        // drawn stay on the graphics.
        renderLabels(dlView, graphics, labelFont, labels, lineContourMaxPrecision,
            useColorScaleForLineContours, contourLineColorScale);
      } catch (ConfigException ce) {
        LoggerUtils.logStackTrace(_log, ce);
      }
    }
    // Elapsed time is in milliseconds and covers both contour and label drawing.
    _log.log(RapLogLevel.METHOD_BOUNDARY, "MdvContourRenderer.render contours took "
        + (System.currentTimeMillis() - t1) + " to render");
  }

  /**
   * Transforms the layer's grid to screen space and draws its filled contours
   * and contour lines, collecting contour labels into the given list.
   */
  public void renderContours(DataLayerView dlView, DataLayer layerToRender, Graphics graphics,
      List labels) throws RendererException {

    // A layer of the wrong class is an error, while a value object of the wrong class below is
    // only logged, and rendering goes on with the layer's MdvVO.
    if (!(layerToRender instanceof MdvDataLayer)) {
      throw new RendererException("Cannot render a " + layerToRender.getClass().getName()
          + " when expecting a MdvDataLayer in MdvContourRenderer.renderContours() for the layer "
          + layerToRender.getDisplayName());
    }
    MdvDataLayer mdvLayer = (MdvDataLayer) layerToRender;
    if (!(layerToRender.getValueObject() instanceof MdvVO)) {
      _log
          .severe("Cannot render a "
              + layerToRender.getValueObject().getClass().getName()
              + " when expecting a MdvVO in MdvContourRenderer.render() for the layer = "
              + layerToRender.getDisplayName());
    }
    MdvVO tempMdvVO = mdvLayer.getMdvVO();

    if (tempMdvVO == null) {
      _log.log(RapLogLevel.DVLPR_WARNING,
          "Cannot render a null MdvVO in MdvContourRenderer.render() for the layer = "
              + layerToRender.getDisplayName());
      return;
    }
    // The cast assumes the concrete implementation, which supplies the file, value arrays and
    // missing and bad markers used below.
    MdvVOImpl mdvVO = (MdvVOImpl) tempMdvVO;
    ViewSpaceCoordinator vsc = dlView.getViewSpaceCoordinator();
    ModelSpaceCoordinator msc = mdvLayer.getModelSpaceCoordinator();

    // Maps grid indices to screen pixels for this view; a null transform is checked only after the
    // field name is resolved.
    Xform xformToUse = XformFactory.getInstance().createXform(
        msc,
        vsc,
        new XformSpaceSpan(SpaceType.GRID, SpaceType.SCREEN));

    DataDesc currentDesc = mdvLayer.getCurrentDataDesc();
    if (currentDesc == null) {
      _log.log(RapLogLevel.WARNING, getClass().getName() + " for layer "
          + dlView.getDataLayer().getId() + " could not render since the currentDesc is null. ");
      return;
    }

    String zerothFieldName = null;
    String[] fields = null;
    if (currentDesc != null) {
      // Only the first field is contoured: a MdvDataDesc supplies the field names, and any other
      // description falls back to the name in the file's first field header.
      if (currentDesc instanceof MdvDataDesc) {
        fields = ((MdvDataDesc) currentDesc).getMdvFieldNames();
      } else {
        fields = new String[] {mdvVO.getMdvFile().getField(0).getFieldHeader().getFieldName()};
      }
    }
    // An empty field list is an error rather than a silent skip.
    if (fields == null || fields.length == 0) {
      throw new IllegalStateException("The MdvGridRenderer has a currentDesc that has "
          + "zero mdv fields for the layer " + layerToRender.getDisplayName());
    }
    zerothFieldName = fields[0];

    if (xformToUse == null) {
      _log.warning("MdvContourRenderer: layer named '"
          + dlView.getDataLayer().getDisplayName() + "' not rendering, suitable transform not found");
      return;
    }

    // Missing line or grid contour settings stop rendering with a warning, while several other
    // unreadable settings below fall back to false, null or a default.
    ContourGridCSGroup csGroupGrid = (ContourGridCSGroup) getCSGroup().getCSGroup(
        "csg_contourGrid");

    LineContourCSGroup lineContourCSGroup = null;
    try {
      lineContourCSGroup = csGroupGrid.getLineContourCSGroup();
    } catch (ConfigException ce) {
      _log.log(RapLogLevel.WARNING, "MdvContourRenderer: layer named '"
          + layerToRender.getDisplayName() + "' not rendering, line contour settings unavailable", ce);
      return;
    }
    GridContourCSGroup gridContourCSGroup = null;
    try {
      gridContourCSGroup = csGroupGrid.getGridContourCSGroup();
    } catch (ConfigException ce) {
      _log.log(RapLogLevel.WARNING, "MdvContourRenderer: layer named '"
          + layerToRender.getDisplayName() + "' not rendering, grid contour settings unavailable", ce);
      return;
    }
    boolean showingGrid = false;
    try {
      showingGrid = csGroupGrid.isShowingGrid();
    } catch (ConfigException ce) {
      ce.printStackTrace();
    }
    boolean showContourLines = csGroupGrid.isShowingLineContours();
    String gridRenderingStyle = null;
    try {
      gridRenderingStyle = csGroupGrid.getGridRenderingStyle();
    } catch (ConfigException ce) {
      ce.printStackTrace();
    }
    // Filled bands are drawn only for the style string "Contoured"; a null style leaves them off.
    boolean showFilledContours = "Contoured".equals(gridRenderingStyle);

    boolean smoothData = csGroupGrid.isShowingSmoothData();
    boolean desmoothData = csGroupGrid.isShowingDeSmoothData();

    // Coefficients are read only when the matching option is on; otherwise the static values from
    // an earlier render, or the initial defaults, go into params.
    try {
      if (smoothData) {
        smoothingCoeff = csGroupGrid.getSmoothingCoeff();
        _log.finer("The MdvContourRenderer: smoothing turned on, coeff= " + smoothingCoeff);
      }
    } catch (ConfigException ex) {
      ex.printStackTrace();
    }
    try {
      if (desmoothData) {
        desmoothingCoeff = csGroupGrid.getDeSmoothingCoeff();
        _log.finer("The MdvContourRenderer: desmoothing turned on, coeff= " + desmoothingCoeff);
      }
    } catch (ConfigException ex) {
      ex.printStackTrace();
    }

    // Default precision, kept when the configured value cannot be read in the fixed-interval
    // branch.
    int lineContourMaxPrecision = 2;
    boolean useColorScaleForLineContours = false;
    Color contourLineColor = null;
    ColorScale contourLineColorScale = null;
    int contourLineThickness;

    // Get C.S. items
    try {
      useColorScaleForLineContours = lineContourCSGroup.useColorScaleBinsAsLineContourIntervals();
      // Thickness 1 is kept if the configured thickness cannot be read, but reading the
      // color-scale flag must succeed or rendering fails.
      contourLineThickness = 1; // use lightest thickness as default fallback
    } catch (ConfigException ce) {
      throw new IllegalStateException("The MdvGridRenderer could not get CSGroup "
          + "boolean for useColorScaleBinsAsLineContourIntervals() " + "for the layer "
          + layerToRender.getDisplayName());
    }
    try {
      contourLineThickness = lineContourCSGroup.getContourLineThickness();
    } catch (ConfigException ce) {
      ce.printStackTrace();
    }
    // Fixed-interval mode takes precision and min, max and delta from the settings and requires a
    // single line color.
    if (!useColorScaleForLineContours) {
      // must use interval settings for find interval for coloring
      try {
        lineContourMaxPrecision = lineContourCSGroup.getLineContourMaxPrecision();
      } catch (ConfigException ce) {
        ce.printStackTrace();
      }
      // Must run before _min, _max and _delta are copied into params below, or the values from the
      // previous call would be drawn.
      recalcIntervals(dlView, mdvVO);
      try {
        contourLineColor = lineContourCSGroup.getLineColor();
      } catch (ConfigException ce) {
        throw new IllegalStateException(
            "The MdvGridRenderer is set to NOT use a ColorScale for line colors, "
                + "and no Color is specified either -- for the layer "
                + layerToRender.getDisplayName());
      }

    } else {
      // Color-scale mode starts from the view's scale and switches to the configured scale only
      // when the JAM's map knows its id; an unreadable id keeps the view's scale, but a missing
      // JAM is an error.
      contourLineColorScale = dlView.getCurrentColorScale();
      try {
        JAM jam = null;
        String colorScaleId = lineContourCSGroup.getContourLineColorScaleId();
        try {
          jam = JAMLocator.getJAMLocator().getJAM(getJAMId());
        } catch (Exception e) {
          throw new IllegalStateException("Could not get JAM for layer: "
              + layerToRender.getDisplayName());
        }
        ColorScaleMap csMap = jam.getColorScaleMap();
        ColorScale customScale = csMap.getColorScale(colorScaleId);

        if (customScale != null) {
          // custom scale selected for contour line colors
          contourLineColorScale = customScale;
        }
      } catch (ConfigException ce) {
        // if nothing set, the view's current color scale is used
      }

      if (contourLineColorScale == null) {
        throw new RendererException("Cannot draw MdvDataLayer contour lines for: "
            + layerToRender.getDisplayName() + " because "
            + "a color scale has not been set on the View.  " + "In MdvContourRenderer.render().");
      }
      // since color scale specified, find precision needed for min value
      lineContourMaxPrecision =
          Math.max(0, new BigDecimal(String.valueOf(contourLineColorScale.getMinValueInRanges()))
              .stripTrailingZeros().scale());
      // With the grid shown, lines are not colored by the scale (see
      // useColorScaleForColoringLineContours below), so a plain line color must exist.
      if (showingGrid) {
        // lines are drawn in a single color while the grid is shown
        try {
          contourLineColor = lineContourCSGroup.getLineColor();
        } catch (ConfigException ce) {
          throw new IllegalStateException(
              "The MdvGridRenderer shows the grid, so line contours need a line Color, "
                  + "and none is specified -- for the layer " + layerToRender.getDisplayName());
        }
      }
    }

    boolean useColorScaleForGridContourIntervals = false;
    ColorScale contourGridColorScale = null;

    // An unreadable setting leaves bin-based grid intervals off.
    try {
      useColorScaleForGridContourIntervals =
          gridContourCSGroup.useColorScaleBinsAsGridContourIntervals();
    } catch (ConfigException ce) {
    }

    // Filled bands use the view's current scale, and it must be set even when only lines are
    // drawn.
    contourGridColorScale = dlView.getCurrentColorScale(); // should select
    // grid specific colorscale
    if (contourGridColorScale == null) {
      throw new RendererException("Cannot draw MdvDataLayer " + layerToRender.getDisplayName()
          + " because " + "a color scale has not been set on the View.  "
          + "In MdvContourRenderer.render().");
    }

    // Collects everything the RasContours routines read; values come from the first field only.
    ContourParameters params = new ContourParameters();
    params.xformToUse = xformToUse;
    params.vsc = vsc;
    params.fieldName = zerothFieldName;
    params.graphics = graphics;

    params.maxPrecision = lineContourMaxPrecision;

    params.smoothData = smoothData;
    params.smoothCF = smoothingCoeff;
    params.desmoothData = desmoothData;
    params.desmoothCF = desmoothingCoeff;

    params.values = mdvVO.getValuesAsFloatArray(zerothFieldName);
    params.missingValue = mdvVO.getMissingValue();
    params.badValue = mdvVO.getBadValue();

    params.min = _min;
    params.max = _max;
    params.delta = _delta;

    // Lines are colored by the scale only when bins are requested and the grid is hidden; bins on
    // with the grid shown gives single-color lines.
    params.useColorScaleForColoringLineContours = (useColorScaleForLineContours && !showingGrid);

    params.useColorScaleForGridContourIntervals = useColorScaleForGridContourIntervals;
    params.contourLineThickness = contourLineThickness;
    params.labels = labels;

    // Coordinates are cell centers in grid space, so three columns give 0.5, 1.5 and 2.5, which
    // the transform then maps to the screen.
    params.xArray = new double[mdvVO.getXCount()];
    params.yArray = new double[mdvVO.getYCount()];
    for (int i = 0; i < params.xArray.length; i++) {
      params.xArray[i] = i + .5;
    }

    for (int i = 0; i < params.yArray.length; i++) {
      params.yArray[i] = i + .5;
    }

    if (showFilledContours) {

      // Min, max and interval bands need a gradient scale; a stepped scale is allowed only when
      // its own bins define the bands.
      if (!contourGridColorScale.isGradient() && !useColorScaleForGridContourIntervals) {
        throw new IllegalStateException(
            "Min/max/interval configuration of filled contours can not "
                + "be used with Non-gradient ColorScales. This could result in "
                + "misleading representations of the data. " + "Layer: "
                + layerToRender.getDisplayName());
      }

      int filledContourThreshold = 0;
      try {
        filledContourThreshold = gridContourCSGroup.getGridContourCellThreshold();
      } catch (ConfigException ce) {
        _log.fine("Filled contour cell threshold not set");
      }

      // A threshold of zero, also used when it cannot be read, draws filled contours regardless of
      // size; a non-zero threshold switches to a plain grid above that many cells.
      boolean isDynamicContouring = (filledContourThreshold != 0);

      if (isDynamicContouring) {
        boolean isClippingDataToZoom = mdvLayer.isClippingDataToZoom();

        if (!isClippingDataToZoom) {
          _log.warning("The MdvDataLayer named " + mdvLayer.getDisplayName()
              + " is doing dynamic contour filling," + " but clipToZoom is not enabled.  "
              + "The full # of grid cells is being counted when deciding whether to use "
              + "grid or filled contours");
        }

        // Counts the whole grid: 200 by 100 gives 20000 cells, so with a threshold of 10000 the
        // layer is drawn as a plain grid.
        int numCells = tempMdvVO.getXCount() * tempMdvVO.getYCount();
        if (numCells > filledContourThreshold) {
          _log.fine("Exceeded cell count threshold for filled contour rendering. Have: " + numCells
              + " cells. Rendering as grid.");
          MdvGridRenderer gridRenderer = new MdvGridRenderer();

          ContourGridCSGroup csGroup = null;
          try {
            // The grid renderer gets a new ContourGridCSGroup built from this renderer's group,
            // with the style set to "Normal" so it draws cells instead of contours.
            csGroup = new ContourGridCSGroup((ContourGridCSGroup) this.getCSGroup().getCSGroup(
                "csg_contourGrid"));
            csGroup.setGridRenderingStyle("Normal");
          } catch (ConfigException e) {
            e.printStackTrace();
          }
          gridRenderer.setCSGroup(csGroup);
          gridRenderer.render(dlView, layerToRender, graphics);
        } else {
          _log.info("Rendering filled contours for " + numCells + " cells");
          RasContours.doFillContours(params, contourGridColorScale);
        }
      } else {
        RasContours.doFillContours(params, contourGridColorScale);
      }
    }

    // Lines are drawn after filled bands so they appear on top of them.
    if (showContourLines) {
      // One overload takes the scale for per-level colors, the other the single configured line
      // color.
      if (params.useColorScaleForColoringLineContours && !showingGrid) {
        RasContours.doDrawContourLines(params, contourLineColorScale);
      } else {
        RasContours.doDrawContourLines(params, contourLineColor);
      }
    }
  }

  /**
   * Draws the labels collected by renderContours. Label text follows the same rule as lines: it is
   * colored by the scale when bins are on and the grid is hidden, and otherwise uses the
   * configured font color, which is black when that setting cannot be read.
   */
  public void renderLabels(DataLayerView dlView, Graphics g, Font font, List labels, int precision,
      boolean useColorScaleForColoringLineContours, ColorScale colorScale) throws ConfigException {

    int screenHeight = dlView.getHeight();
    int screenWidth = dlView.getWidth();
    ViewSpaceCoordinator vsc = dlView.getViewSpaceCoordinator();
    ContourGridCSGroup csGroupGrid = (ContourGridCSGroup) getCSGroup().getCSGroup(
        "csg_contourGrid");

    int density = 10;

    Color fontColor;
    try {
      fontColor = csGroupGrid.getFontColor();
    } catch (ConfigException cx) {
      fontColor = Color.black;
      _log.log(RapLogLevel.DVLPR_WARNING,
          "Could not get font color from ContourGridCSGroup", cx);
    }

    LineContourCSGroup lineContourCSGroup = null;
    try {
      lineContourCSGroup = csGroupGrid.getLineContourCSGroup();
    } catch (ConfigException ce) {
      ce.printStackTrace();
    }
    // Density falls back to 10 when the setting cannot be read.
    try {
      density = lineContourCSGroup.getLabelDensity();
    } catch (ConfigException cx) {
      density = 10;
      _log.log(RapLogLevel.DVLPR_WARNING,
          "Could not get label density from ContourGridCSGroup", cx);
    }

    // Exactly one of the font color and the scale is non-null in each call.
    if (useColorScaleForColoringLineContours && !csGroupGrid.isShowingGrid()) {
      RasContours.doDrawLabels(g, font, labels, precision, screenHeight, screenWidth, vsc,
          null, colorScale, density);
    } else {
      RasContours.doDrawLabels(g, font, labels, precision, screenHeight, screenWidth, vsc,
          fontColor, null, density);
    }
  }

  /**
   * Loads min, max and delta from the settings. If the view's auto-delta checkbox is selected, it
   * derives a rounded delta from the data; if not, it replaces a zero delta so contouring has a
   * non-zero step. _min and _max are only ever set from the settings. A ConfigException leaves
   * whatever fields were already assigned.
   */
  private void recalcIntervals(DataLayerView dlView, MdvVOImpl mdvVO) {

    try {
      ContourGridCSGroup csg = (ContourGridCSGroup) this.getCSGroup().getCSGroup(
          "csg_contourGrid");

      LineContourCSGroup lineContourCSGroup = csg.getLineContourCSGroup();

      _min = lineContourCSGroup.getLineContourMin();
      _max = lineContourCSGroup.getLineContourMax();
      _delta = lineContourCSGroup.getLineContourDelta();

      // The checkbox is read from the view's settings group, not this renderer's, and the cast
      // assumes a boolean setting.
      if (((BooleanConfigSetting) dlView.getCSGroup().getConfigSetting("cs_lineContourAutoDelta"))
          .isSelected()) {
        /*
         * derive delta from the range of the plane data of the first mdv
         * field
         */
        if (mdvVO == null) {
          // Each missing piece returns early and leaves the configured delta in place.
          _log.log(RapLogLevel.WARNING, "MdvVO is null");
          return;
        }
        if (mdvVO.getMdvFile() == null) {
          _log.log(RapLogLevel.WARNING, "Mdv file is null");
          return;
        }
        if (mdvVO.getMdvFile().getField(0) == null) {
          _log.log(RapLogLevel.WARNING, "Ndv field is null");
          return;
        }
        // Only float data is scanned; other data types keep the configured delta.
        if (mdvVO.getMdvFile().getField(0).getData() instanceof Float32Data) {
          // get min, max of this 2 D planar data set:
          float[][] planeData = ((Float32Data) mdvVO.getMdvFile().getField(0).getData()).getPlaneData();

          // Both extremes start from planeData[0][0], and only planeData[0] is scanned.
          float minData = planeData[0][0];
          float maxData = planeData[0][0];

          int minMaxValueDelta = 3276;// this is 10% of the max and min; it is
          // used to check for bad data
          int badMaxValue = (Short.MAX_VALUE - minMaxValueDelta);
          int badMinValue = (Short.MIN_VALUE + minMaxValueDelta);

          for (int i = 0; i < planeData[0].length; i++) {
            // This skips any value below -29492 or above 29491 (32767 or -32768 moved in by
            // 3276). Only values above -999 can lower the min.
            if (!(planeData[0][i] < badMinValue) && !(planeData[0][i] > badMaxValue)) {
              if (planeData[0][i] > maxData) {
                maxData = planeData[0][i];
              }
              if ((planeData[0][i] < minData) && (planeData[0][i] > THRESHOLD_VALUE)) {
                minData = planeData[0][i];
              }
            }// else do nothing if bad data is found
          }

          // A wider range is split into more steps: a range of 600 falls in the under-1000 case,
          // giving divisor 5 and an initial delta of ceil(120) = 120.
          int divisor = 1;
          float diff = maxData - minData;
          if (diff < 500.0) {
            divisor = 4;
          } else if (diff < 1000.0) {
            divisor = 5;
          } else if (diff < 2000.0) {
            divisor = 6;
          } else {
            divisor = 7;
          }

          _delta = Math.ceil(diff / (divisor));

          /*
           * pick delta from one of 5 possible samples ( 1, 2, 2.5, 5, 7.5 )
           * scaled by a power of 10
           */

          double[] boundaries = {1.0, 2.0, 2.5, 5.0, 7.5};

          /*
           * use the old value of delta to determine what the order of the
           * units' place is. So, put the contour delta into a form: 1, 2, 2.5,
           * 5, 7.5 X 10^(n), where n is an integer
           */
          int tensRemainder = (int) (_delta % 10);
          int hundredsRemainder = (int) (_delta % 100);
          int thousandsRemainder = (int) (_delta % 1000);

          // n is the first of 1000, 100 and 10 whose remainder is zero or differs from delta, else
          // 1: for delta 120, 120 % 1000 is 120 itself and 120 % 100 is 20, so n = 100; delta 38
          // gives 10 and delta 7 gives 1.
          int n = 0; // n is the power of 10 that sets the order of the units'
          // placed over which the contour values vary
          if (((thousandsRemainder != 0) && (thousandsRemainder != _delta))
              || (thousandsRemainder == 0)) {
            n = 1000;
          } else if (((hundredsRemainder != 0) && (hundredsRemainder != _delta))
              || (hundredsRemainder == 0)) {
            n = 100;
          } else if (((tensRemainder != 0) && (tensRemainder != _delta)) || (tensRemainder == 0)) {
            n = 10;
          } else {
            n = 1;
          }

          double upperLimit = 0;
          // lowerLimit starts at 1 × n and upperLimit at 0 until a boundary above delta is found.
          double lowerLimit = boundaries[0] * (n);
          int length = boundaries.length;
          boolean isHighestBin = false;

          /* bin the value delta using these limits */
          if (_delta < (boundaries[0] * (10) * (n))) {
            // A delta below 10 × n starts in the top bin, from 7.5n to 10n, unless the loop below
            // finds a smaller boundary above it.
            upperLimit = boundaries[0] * (10) * (n);
            isHighestBin = true;
          }

          // Walking downward leaves upperLimit at the smallest boundary × n above delta: for delta
          // 120 and n 100 the values 750, 500, 250 and 200 replace it in turn, ending at 200.
          for (int i = (length - 1); i >= 0; i--) {
            if (_delta < (boundaries[i] * (n))) {
              upperLimit = boundaries[i] * (n);
              isHighestBin = false;
            }
          }

          // lowerLimit becomes the largest boundary × n at or below delta, 100 for delta 120; in
          // the top bin it is 7.5 × n, so delta 8000 with n 1000 lies between 7500 and 10000.
          if (!isHighestBin) {
            for (int j = 0; j < length; j++) {
              if (_delta >= (boundaries[j] * (n))) {
                lowerLimit = boundaries[j] * (n);
              }
            }
          } else {// set the lowest value as the bottom of the highest range
            lowerLimit = boundaries[length - 1] * (n);
          }

          // choose the value which is closer:
          double roundUp = upperLimit - _delta;
          double roundDown = _delta - lowerLimit;

          // The nearer limit wins and a tie rounds up: delta 120 is 80 below 200 and 20 above 100,
          // so it becomes 100; delta 150 ties at 50 and becomes 200.
          if (roundUp <= roundDown) {
            _delta = upperLimit;
          } else {
            _delta = lowerLimit;
          }

        }// the data is not float
      } else { // auto-delta checkbox flag is not set; make sure that delta
        // is non-zero to avoid infinite loop
        if (_delta == 0) {

          // A zero delta is replaced by the configured range split into one step per color-scale
          // paint, or ten steps without a usable scale: min 0, max 50 and 5 paints give 10, and
          // min equal to max is forced to 1.
          ColorScale colorScale = dlView.getCurrentColorScale();

          int divisor = 10; // 10 is an arbitrary number; can use any non-zero number
          if (null != colorScale && colorScale.getNumPaints() > 0) {
            divisor = colorScale.getNumPaints();
          }

          _delta = (_max - _min) / divisor;

          if (_delta == 0) {
            _delta = 1; // for the pathological case where _min = _max
          }

          _log.log(RapLogLevel.WARNING,
              "MdvContourRenderer.recalcIntervals(): "
                  + "Contour interval cannot be zero.  "
                  + "This causes the renderer to get stuck in an " + "infinite loop.  "
                  + "The value was overridden to be " + _delta);
        }
      }
    } catch (ConfigException ce) {
      // Fields assigned before the failure keep their new values; the rest keep the values from
      // the previous call.
      _log.log(RapLogLevel.WARNING,
          "MdvContourRenderer.ctor: Cannot retrieve data from "
              + "ContourGridCSGroup: using ColorScale as-is \n" + ce);
    }
  }

}
