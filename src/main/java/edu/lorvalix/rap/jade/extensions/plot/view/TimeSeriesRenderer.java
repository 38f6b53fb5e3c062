package edu.lorvalix.rap.jade.extensions.plot.view;

import edu.lorvalix.rap.jade.model.DataLayer;
import edu.lorvalix.rap.jade.model.dataaccess.NDimVO;
import edu.lorvalix.rap.jade.model.dataaccess.ValueObject;
import edu.lorvalix.rap.jade.view.DataLayerView;
import edu.lorvalix.rap.jade.view.legend.ColorScale;
import edu.lorvalix.rap.jade.view.renderer.DataLayerRenderer;
import edu.lorvalix.rap.jade.view.renderer.NDimPOIRenderer;
import edu.lorvalix.rap.jade.view.renderer.POIRenderer;
import edu.lorvalix.rap.jade.view.renderer.RendererException;
import edu.lorvalix.rap.jade.view.tooltip.ToolTipInfo;
import edu.lorvalix.rap.jade.xform.ModelSpaceCoordinator;
import edu.lorvalix.rap.jade.xform.ScreenSpace;
import edu.lorvalix.rap.jade.xform.SpaceType;
import edu.lorvalix.rap.jade.xform.ViewSpaceCoordinator;
import edu.lorvalix.rap.jade.xform.Xform;
import edu.lorvalix.rap.jade.xform.XformFactory;
import edu.lorvalix.rap.jade.xform.XformSpaceSpan;
import edu.lorvalix.rap.util.data.Dimension;
import edu.lorvalix.rap.util.data.NDimDataSet;
import edu.lorvalix.rap.util.graphics.DrawingUtils;
import edu.lorvalix.rap.util.log.LoggerUtils;
import edu.lorvalix.rap.util.log.RapLogLevel;
import edu.lorvalix.rap.util.swing.Formatter;
import edu.lorvalix.rap.util.transfer.CopySettings;
import edu.lorvalix.rap.util.unit.AtomicUnit;
import edu.lorvalix.rap.util.unit.Unit;
import edu.lorvalix.rap.util.viewConfig.CSGroup;
import edu.lorvalix.rap.util.viewConfig.ConfigException;
import edu.lorvalix.rap.util.viewConfig.PlotCSGroup;
import edu.lorvalix.rap.util.viewConfig.PolyLineCSGroup;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.logging.Logger;

/**
 *  Concrete implementation of a DataLayerRenderer that renders
 *  time-series data.
 *
 *  <p>
 *  This class renders 1D N-Dim data. At each plotted point it can also
 *  render the values of secondary fields at that time, using an
 *  {@link NDimPOIRenderer} if one is configured.
 *
 */

public class TimeSeriesRenderer extends DataLayerRenderer {

    private static final Logger _log =
        Logger.getLogger(TimeSeriesRenderer.class.getName());

    /**
     * One calendar fixed to UTC is reused for every formatted time, so date strings never depend
     * on the host time zone. getDateString changes its time on each call.
     */
    private GregorianCalendar _dateCalendar =
        new GregorianCalendar(TimeZone.getTimeZone("UTC"));

    /**
     * Margins handed to every isOnScreen visibility test in render.
     */
    private static final double[] NO_MARGINS = new double[]{1.0, 1.0, 1.0, 1.0};
    /**
     * Half the assumed icon size. The point icon is drawn this far up and left of its point, and
     * the clip is widened by this amount on every side.
     */
    private static final int DEFAULT_PLOTTED_POINT_RADIUS = 3;

    /**
     * Cached point icon. render clears it at the start of each pass, so the icon is read again
     * from the current settings once per pass.
     */
    private BufferedImage _plottedPointImg;
	/**
	 * Refilled on every render that reaches the drawing loop. It holds one entry per drawn point
	 * with positive screen coordinates.
	 */
	private List<ToolTipInfo> _toolTipInfos = new ArrayList<ToolTipInfo>();
    

	/**
	 * Simple constructor.
	 */
	public TimeSeriesRenderer() {
		super();

        /**
         * Set the tool tip renderer to the default.
         **/
        setToolTipRenderer(new PlotToolTipRenderer());
	}

    /**
     * Copy to the specified destination.
     *
     * @param copySettings Specification for this copy operation.
     *
     * @return A new object, defining all data that is necessary from the
     *         source object.
     */
    public Object copy(CopySettings copySettings)
        throws Exception
    {
        return super.copy(copySettings);
    }

	/**********************************************************************
	 * Core methods of interest
	 **********************************************************************/

    /**
     * This renderer potentially displays tool-tips for many points on the
     * curve.
     *
     * @return A collection of all {@link ToolTipInfo}s currently
     *         available for this Renderer.
     */
    public Collection<ToolTipInfo> getToolTipInfos() {
        // Returns the live list, which the next render clears and refills.
        return _toolTipInfos;
    }

	/**
	 * The group is built on first request. The secondary-fields group is nested only if that
	 * renderer exists at this moment; one added later is not picked up. If construction throws,
	 * nothing is stored, null is returned and the next call tries again.
	 */
	public CSGroup getCSGroup() {
        /*
         * This property needs to be created dynamically.
         */
        if (null == super.getCSGroup()) {
            try{
                CSGroup ourGroup = new PlotCSGroup();
                ourGroup.setLabel("Time Series data");

                if (null != getSecondaryFieldsRenderer()) {
                    CSGroup secondaryFieldsCSG =
                        getSecondaryFieldsRenderer().getCSGroup();
                    if (null != secondaryFieldsCSG) {
                        ourGroup.addCSGroup(secondaryFieldsCSG);
                    }
                }

                ourGroup.cacheState();
                setCSGroup(ourGroup);
            } catch (ConfigException ce){
                _log.warning("TimeSeriesRenderer.getCSGroup: " +
                             "Cannot create CSGroup:\n" + ce);
            }
        }
		return super.getCSGroup();
	}

    /**
     * Null when no POI renderer is set or it is not an NDimPOIRenderer. Callers treat null as "no
     * secondary fields".
     */
    protected NDimPOIRenderer getSecondaryFieldsRenderer() {
        POIRenderer renderer = getPOIRenderer();
        if (renderer instanceof NDimPOIRenderer) {
            return (NDimPOIRenderer)renderer;
        }
        return null;
    }

    /**
     * Fetched at most once per render pass. After a ConfigException the field stays null and the
     * next call retries.
     */
    private BufferedImage getPlotPointImage(PlotCSGroup plotCSG){
        if (_plottedPointImg == null){
            try{
                _plottedPointImg = plotCSG.getPlotPointIcon();
            }catch(ConfigException e){
                LoggerUtils.logStackTrace(_log, e);
            }
        }
        return _plottedPointImg;
    }                             

    /**
     * The core method that renders this Layer.
     *
     * This implementation handles NDimValueObjects in a general way;
     * it simply loops through all the points along the time axis
     * of the observation, as specified by the {@link NDimDataSet}.
     */
	public void render(DataLayerView dlView,
                       DataLayer layerToRender,
                       Graphics graphics) throws RendererException
	{
        /*
         * Make sure the VO we were passed is correct:
         */
        ValueObject vo = layerToRender.getValueObject();
        // These early returns come before the tooltip list is cleared, so tooltips from the
        // previous render remain.
        if (vo == null){
            _log.log(RapLogLevel.DVLPR_WARNING,
                     "Cannot render a null VO in TimeSeriesRenderer.render() " +
                     "for the layer '" + layerToRender.getDisplayName() + "'");
            return;
        } else if (!(vo instanceof NDimVO)){
            _log.severe("Cannot render a " + vo.getClass().getName() +
                        " when expecting a NDimVO in TimeSeriesRenderer.render(). ");
            return;
        }

        Graphics2D g2D = (Graphics2D)graphics;

        NDimVO ndimVO = (NDimVO)vo;
        NDimDataSet dataSet = ndimVO.getDataSet();

        /*
         * Figure out what the time axis is:
         */
        Dimension[] axes = dataSet.getAxes();
        Dimension timeAxis = null;
        Unit secondsUnit = new Unit(AtomicUnit.SECOND);
        // The first axis whose unit has the same type as seconds becomes the time axis. Its values
        // are later multiplied by 1000 as seconds.
        for (Dimension axe : axes) {
            if (axe.getUnit().equalTypes(secondsUnit)){
                timeAxis = axe;
                break;
            }
        }

        if (null == timeAxis){
            _log.severe("No time axis found in data, for TimeSeriesRenderer.render(). ");
            return;
        }
        

        /*
         * Get some settings from our view.
         */
        PlotCSGroup plotCSG =
            (PlotCSGroup)dlView.getCSGroup().getCSGroup("csg_plot");

        PolyLineCSGroup csg = (PolyLineCSGroup)dlView.getCSGroup().getCSGroup("csg_polyline");
        boolean connectPoints = csg.connectPoints();

        boolean binValuesByColorScale = false;
        // Assigned only inside the try. The catch returns, so it is always set when used below.
        float lineThickness;
        float[] dashes = null;
        Color lineColor = null;
        try{
            lineThickness = csg.getLineThickness();
            dashes = csg.getLinePattern();
            lineColor = csg.getLineColor();

            binValuesByColorScale = plotCSG.binValuesByColorScale();
            // Binning needs a ColorScale to look up range centroids, so a missing scale aborts the
            // render through the catch below.
            if (binValuesByColorScale)
                if (dlView.getCurrentColorScale() == null)
                    throw new ConfigException(getId() + ": " +
                                              "cs_binValuesByColorScale" +
                                              " setting is true, but no ColorScale is set on this DLV");
                                              
        }catch(ConfigException ce){
            LoggerUtils.logStackTrace(_log, ce);
            return;
        }

        /*
         * Set up our drawing environment.
         */
        g2D.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                             RenderingHints.VALUE_ANTIALIAS_ON);

        // With no pattern the line is solid and round-capped. Otherwise the pattern is applied
        // with miter limit 1 and dash phase 1.
        if (null == dashes){
            g2D.setStroke(new BasicStroke(lineThickness,
                                          BasicStroke.CAP_ROUND,
                                          BasicStroke.JOIN_ROUND));      
        } else {
            g2D.setStroke(new BasicStroke(lineThickness,
                                          BasicStroke.CAP_ROUND,
                                          BasicStroke.JOIN_ROUND,
                                          1,
                                          dashes, 1.0f));
        }
        g2D.setColor(lineColor);

        ViewSpaceCoordinator vsc = dlView.getViewSpaceCoordinator();
        ModelSpaceCoordinator msc = layerToRender.getModelSpaceCoordinator();

        if ((null != vsc) && (null != msc)) {
            Xform xformToUse = XformFactory.getInstance().createXform(
                msc, vsc, new XformSpaceSpan(SpaceType.GRID, SpaceType.SCREEN));

            /*
             * We need to know what space we're drawing in:
             */
            ScreenSpace screenSpace = (ScreenSpace)vsc.getSpace(SpaceType.SCREEN);
            // The clip is widened by the icon radius on each side so icons centred on edge points
            // are not cut off. Example: origin (10,20) and extent 400x300 give clip
            // (7,17,406,306).
            graphics.setClip((int)screenSpace.getOrigin().getX() - DEFAULT_PLOTTED_POINT_RADIUS,
                             (int)screenSpace.getOrigin().getY() - DEFAULT_PLOTTED_POINT_RADIUS,
                             (int)screenSpace.getXExtent() + (2*DEFAULT_PLOTTED_POINT_RADIUS),
                             (int)screenSpace.getYExtent() + (2*DEFAULT_PLOTTED_POINT_RADIUS));

            /*
             * OK--now loop through all points of interest.
             */
            Point2D.Double prevSP = new Point2D.Double();
            Point2D.Double tempSP = new Point2D.Double();
            Point2D.Double nextSP = new Point2D.Double();

            // Reset per pass: the icon is reloaded and tooltips are rebuilt only from points drawn
            // now.
            _plottedPointImg = null;
            _toolTipInfos.clear();

            // The prev values always describe the last point that passed the NaN and error checks.
            double prevCellValue = Double.NaN, nextCellValue = Double.NaN;
            double prevTimeValue = Double.NaN, nextTimeValue = Double.NaN;
            // index of the cell that the previous point came from
            int prevCellIndex = -1;

            /*
             * Initialize the secondary-fields renderer, if present.
             */
            NDimPOIRenderer secFieldsRenderer = getSecondaryFieldsRenderer();
            if (null != secFieldsRenderer) {
                secFieldsRenderer.initialize(dlView);
            }
            
            /*
             * This might come in handy.
             */
            ColorScale colorScale = dlView.getCurrentColorScale();
            
            /*
             * Loop through the points:
             */
            boolean firstValue = true;
            int numValues = timeAxis.getSize();
            int cellIndex = 0;
            // Drawing runs one step behind. A point is drawn when the next valid point is reached,
            // together with the segment to it, so a segment is kept if either end is on screen.
            // The last valid point is drawn after the loop.
            for (cellIndex = 0; cellIndex < numValues; cellIndex++) {
                /*
                 * Get the values of interest:
                 */
                nextTimeValue = dataSet.getAxisValueDouble(timeAxis, cellIndex);
                nextCellValue = dataSet.getCellValueDouble(cellIndex);

                // Skipped cells leave the prev values unchanged, so the line joins the valid
                // points on either side of a gap.
                if (Double.isNaN(nextCellValue) ||
                    dataSet.isErrorValue(nextCellValue))
                    continue;

                // The plotted height and the tooltip value become the centroid of the colour-scale
                // range holding the value, not the raw value.
                if (binValuesByColorScale) {
                    nextCellValue =
                        colorScale.getRangeCentroidForValue(nextCellValue);
                }

                if (firstValue){
                    /*
                     * Just need to set up the very first point--no drawing
                     * to do.
                     */
                    tempSP.setLocation(nextTimeValue, nextCellValue);
                    // xform writes into and returns its destination object, so prevSP and nextSP
                    // are reused rather than reallocated per point.
                    prevSP = xformToUse.xform(tempSP, prevSP);;

                    prevTimeValue = nextTimeValue;
                    prevCellValue = nextCellValue;
                    prevCellIndex = cellIndex;
                    firstValue = false;
                } else {
                    /*
                     * Continuing along; convert the current point to screen space.
                     */
                    tempSP.setLocation(nextTimeValue, nextCellValue);
                    nextSP = xformToUse.xform(tempSP, nextSP);

                    /*
                     * Draw this one and the above line segment if any one of
                     * the points is in view (this allows some of the line segments
                     * to extend off the screen).
                     */
                    if (vsc.isOnScreen(prevSP, NO_MARGINS) ||
                        vsc.isOnScreen(nextSP, NO_MARGINS)){

                        Point plottedPoint = new Point((int)prevSP.getX(),
                                                       (int)prevSP.getY());
                        renderPlottedPoint(plottedPoint,
                                           getPlotPointImage(plotCSG),
                                           g2D);
                       
                        
                        if (connectPoints) {
                            DrawingUtils.drawShadowedLine(g2D,
                                                          (int)plottedPoint.getX(),
                                                          (int)plottedPoint.getY(),
                                                          (int)nextSP.getX(),
                                                          (int)nextSP.getY());
                        } 

                        generateToolTip(dlView, prevTimeValue, prevCellValue, plottedPoint);
                        
                        renderSecondaryFields(dlView, prevTimeValue,
                                              plottedPoint, screenSpace,
                                              dataSet, prevCellIndex, g2D);
                    }

                    /*
                     * Set up to continue with the next line segment.
                     */
                    prevTimeValue = nextTimeValue;
                    prevCellValue = nextCellValue;
                    prevCellIndex = cellIndex;
                    // Coordinates are copied rather than the reference, because nextSP is the
                    // destination of the next xform. Sharing one object would make prev and next
                    // the same point.
                    prevSP.x = nextSP.x;
                    prevSP.y = nextSP.y;
                }
            }

            /*
             * Make sure to render the final point if it is on the screen:
             */
            if (!firstValue && vsc.isOnScreen(prevSP, NO_MARGINS)) {
                // The loop never draws the last valid point, so it is drawn here. With a single
                // valid value this is the only point drawn.
                Point plottedPoint = new Point((int)prevSP.getX(),
                                               (int)prevSP.getY());
                renderPlottedPoint(plottedPoint,
                                   getPlotPointImage(plotCSG),
                                   g2D);

                    
                generateToolTip(dlView, prevTimeValue, prevCellValue, plottedPoint);
                renderSecondaryFields(dlView, prevTimeValue,
                                      plottedPoint, screenSpace,
                                      dataSet, prevCellIndex, g2D);
            }

        } else{
            /*
             * Without both a VSC and an MSC there is nothing to transform.
             */
            _log.log(RapLogLevel.METHOD_BOUNDARY,
                "TimeSeriesRenderer cannot render without an MSC and VSC for the layer " +
                layerToRender.getDisplayName());
            return;

        }
	}

    /**
     * Create the message that shows up in a tool-tip when the user passes
     * over a point.
     *
     * @param dlView The view being animated.
     * @param timeValue The time value of this data point.
     * @param cellValue The value of this data point.
     * @param plottedPoint The point displayed on the screen.
     */
    private void generateToolTip(DataLayerView dlView,
                                 double timeValue,
                                 double cellValue,
                                 Point plottedPoint) {

        /*
         * Only configure tooltip info for points with positive screen
         * coordinates. If only a bit of a line segment is in view, its
         * corresponding point won't have a tooltip.
         */
        if ((plottedPoint.x > 0) &&
            (plottedPoint.y > 0)){
        
            // Time values are seconds. The conversion to milliseconds truncates: 90.0005 s becomes
            // 90000 ms.
            String xValueString = getDateString((long)(timeValue*1000));
            String yValueString = String.valueOf(cellValue);
    
            // Element order: view, screen x, screen y, time string, value string, null.
            Object[] toolTipData =
                {dlView, new Integer(plottedPoint.x),
                 new Integer(plottedPoint.y), xValueString, yValueString,
                 null};
            
            _toolTipInfos.add(new ToolTipInfo(dlView,
                                              plottedPoint,
                                              toolTipData,
                                              getToolTipRenderer()));
        }
    }
            
    /**
     * The icon's top-left corner is offset by the radius, so the icon is centred only if it is
     * about 2*radius pixels wide. Point (100,50) draws at (97,47).
     */
    private void renderPlottedPoint(Point plottedPoint,
                                    BufferedImage pointImage,
                                    Graphics2D g2D) {
        g2D.drawImage(pointImage,
                      plottedPoint.x - DEFAULT_PLOTTED_POINT_RADIUS,
                      plottedPoint.y - DEFAULT_PLOTTED_POINT_RADIUS,
                      null);
    }

    private void renderSecondaryFields(DataLayerView dlView,
                                       double timeValue,
                                       Point plottedPoint,
                                       ScreenSpace screenSpace,
                                       NDimDataSet dataSet,
                                       int cellIndex,
                                       Graphics2D g2D){
        NDimPOIRenderer secFieldsRenderer = getSecondaryFieldsRenderer();
        if (null == secFieldsRenderer) {
            return;
        }

        String[] secondaryFieldIds = secFieldsRenderer.getDataFieldIds();
        if (secondaryFieldIds.length == 0) {
            return;
        } 

        double[] secondaryFieldValues = new double[secondaryFieldIds.length];
        for (int d = 0; d < secondaryFieldIds.length; d++){
            double value = dataSet.getCellValueDouble(secondaryFieldIds[d],
                                                      cellIndex);
            // A single missing or error value drops all secondary fields for this point.
            if (Double.isNaN(value) ||
                (dataSet.isErrorValue(secondaryFieldIds[d], value))){
                return;
            } else {
                secondaryFieldValues[d] = value;
            }
        }
        
        try{
            // The secondary renderer receives the same live tooltip list this renderer fills.
            secFieldsRenderer.setParentToolTipInfos(getToolTipInfos());

            /*
             * Bounds of the screen space (in device units), passed on to
             * the secondary-fields renderer.
             */
            Rectangle screenBounds = new Rectangle((int)screenSpace.getOrigin().x,
                                                   (int)screenSpace.getOrigin().y,
                                                   (int)screenSpace.getXExtent(),
                                                   (int)screenSpace.getYExtent());

            /*
             * Save the clip and stroke so they can be restored after the
             * secondary-fields renderer has drawn without a clip.
             */
            Shape origClip = g2D.getClip();
            // The cast holds because render sets a BasicStroke before calling this method.
            BasicStroke origStroke = (BasicStroke)g2D.getStroke();
            // With the clip removed, the secondary renderer may draw outside the plot area.
            g2D.setClip(null);

            String xValueString = getDateString((long)(timeValue*1000));
            Object[] objectToRender = new Object[]{xValueString,
                                                   secondaryFieldIds,
                                                   secondaryFieldValues};

            try {
                secFieldsRenderer.render(dlView, objectToRender, false, plottedPoint, screenBounds, g2D);
            } finally {
                /*
                 * See above comment on clipping.
                 */
                g2D.setClip(origClip);
                g2D.setStroke(origStroke);
            }
        }catch(RendererException re){
            _log.log(RapLogLevel.DVLPR_WARNING,
                     "TimeSeriesRenderer.renderSecondaryFields: " +
                     "could not render Fields " +
                     Arrays.asList(secondaryFieldIds));
        }
    }

    private String getDateString(long millisecondsSince1970) {

        // The pattern gives hour:minute with a Z suffix, then month/day/year. It is always
        // formatted for UTC in the US locale, so output does not vary by host.
        _dateCalendar.setTimeInMillis(millisecondsSince1970);
        return Formatter.toString(_dateCalendar.getTime(),
                                  "UTC",
                                  Locale.US,
                                  "H:mm'Z' M/d/y");
    }
}
