package edu.lorvalix.rap.jade.extensions.timeheight;

import edu.lorvalix.rap.jade.extensions.mdv.view.ContourParameters;
import edu.lorvalix.rap.jade.extensions.mdv.view.RasContours;
import edu.lorvalix.rap.jade.extensions.plot.view.PlotToolTipRenderer;
import edu.lorvalix.rap.jade.model.DataLayer;
import edu.lorvalix.rap.jade.model.dataaccess.NDimVO;
import edu.lorvalix.rap.jade.model.dataaccess.ValueObject;
import edu.lorvalix.rap.jade.model.visitable.AltitudeVisitable;
import edu.lorvalix.rap.jade.view.DataLayerView;
import edu.lorvalix.rap.jade.view.controller.NewAltitudeControllerGUI;
import edu.lorvalix.rap.jade.view.legend.ColorScale;
import edu.lorvalix.rap.jade.view.renderer.DataLayerRenderer;
import edu.lorvalix.rap.jade.view.renderer.NDimPOIRenderer;
import edu.lorvalix.rap.jade.view.renderer.POIRenderer;
import edu.lorvalix.rap.jade.view.renderer.RendererException;
import edu.lorvalix.rap.jade.view.renderer.ToolTipRendererTextImpl;
import edu.lorvalix.rap.jade.view.tooltip.ToolTipInfo;
import edu.lorvalix.rap.jade.view.util.ContourGridCSGroup;
import edu.lorvalix.rap.jade.xform.ModelSpaceCoordinator;
import edu.lorvalix.rap.jade.xform.ScreenSpace;
import edu.lorvalix.rap.jade.xform.Space;
import edu.lorvalix.rap.jade.xform.SpaceType;
import edu.lorvalix.rap.jade.xform.ViewSpaceCoordinator;
import edu.lorvalix.rap.jade.xform.Xform;
import edu.lorvalix.rap.jade.xform.XformFactory;
import edu.lorvalix.rap.jade.xform.XformSpaceSpan;
import edu.lorvalix.rap.util.data.Dimension;
import edu.lorvalix.rap.util.data.NDimDataSet;
import edu.lorvalix.rap.util.graphics.DrawingUtils;
import edu.lorvalix.rap.util.log.RapLogLevel;
import edu.lorvalix.rap.util.swing.Formatter;
import edu.lorvalix.rap.util.time.TimeRange;
import edu.lorvalix.rap.util.time.TimeUtils;
import edu.lorvalix.rap.util.transfer.CopySettings;
import edu.lorvalix.rap.util.unit.AtomicUnit;
import edu.lorvalix.rap.util.unit.Unit;
import edu.lorvalix.rap.util.unit.UnitCategory;
import edu.lorvalix.rap.util.unit.UnitType;
import edu.lorvalix.rap.util.viewConfig.CSGroup;
import edu.lorvalix.rap.util.viewConfig.ConfigException;
import edu.lorvalix.rap.util.viewConfig.GridContourCSGroup;
import edu.lorvalix.rap.util.viewConfig.LineContourCSGroup;
import edu.lorvalix.rap.util.viewConfig.SimpleCSGroup;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.Point2D;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.logging.Logger;

/**
 * An instance of this class may be used to render a TimeHeightDataLayer.
 */
public class TimeHeightRenderer
    extends DataLayerRenderer
{
    private static final Logger _log = Logger.getLogger(
        TimeHeightRenderer.class.getName());

    /**
     * The acceptable altitude types in a data layer's dimension in order to
     * be able to render that data layer with this renderer.
     */
    private List<UnitType> _altTypes =
        Arrays.asList(UnitCategory.ALTITUDE.getTypes());

    /**
     * The tool tips that exist for data contained in a time height data layer.
     */
    private List<ToolTipInfo> _toolTipInfos = new ArrayList<ToolTipInfo>();
    
    /**
     * Calendar for creating formatted dates from longs.
     */
    private GregorianCalendar _dateCalendar =
        new GregorianCalendar(TimeZone.getTimeZone("UTC"));


    /**
     * The margins to pass to the VSC to tell it to completely ignore
     * its margins.
     */
    private final static double [] NO_MARGINS = {1.0, 1.0, 1.0, 1.0};
    
    /**
     * Used to format dates for tool tip display.
     */
    private static DateFormat _toolTipDateFormat =
        new SimpleDateFormat("HH:mm:ss zzz yyyy.MM.dd");
    static {
        // Tool tip times show UTC whatever the default time zone is.
        _toolTipDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
    }
    /**
     * Used to format altitudes for display on the altitude axis.
     */
    private final static DecimalFormat _numFormatter;
    private final static DecimalFormat _fltLvlFormatter;
    static 
    {
        _numFormatter = new DecimalFormat();
        // Pads flight levels to three digits, so 50 prints as 050.
        _fltLvlFormatter = new DecimalFormat("000");
        _numFormatter.setMinimumFractionDigits(0);
        // Zero fraction digits round altitudes to whole numbers.
        _numFormatter.setMaximumFractionDigits(0);
    }

    /** 
     * New controller gui for time-height and time-altitude scan.
     * 
     */
    
    private NewAltitudeControllerGUI _altControllerGUI =  
                                new  NewAltitudeControllerGUI();
    

    
    
    /** The constructor sets up the tool tip renderer. 
     * 
     */
    public TimeHeightRenderer() 
    {
        super();
        // renderTimeAxis casts this renderer to ToolTipRendererTextImpl, so a replacement must
        // allow that cast.
        setToolTipRenderer(new PlotToolTipRenderer());
    }

    
    /**
     * @see edu.lorvalix.rap.jade.view.renderer.DataLayerRenderer#copy(edu.lorvalix.rap
     * .util.transfer.CopySettings)
     */
    public Object copy(
        CopySettings  copySettings) 
        throws Exception 
    {
        return super.copy(copySettings);
    }


    /**
     * @see edu.lorvalix.rap.jade.view.interfaces.CSGroupable#getCSGroup()
     */
    public CSGroup getCSGroup() 
    {
        /* Populate CS group as necessary. */
        if (null == super.getCSGroup())
        {
            // The group is built only once. On a ConfigException nothing is stored, so the next
            // call tries again, and this call returns null.
            try
            {
                // create your own CSGroup
                CSGroup ourGroup =  
                    new SimpleCSGroup();
                ourGroup.setLabel("Time-Height data");
                // The contour methods fetch the ContourGridCSGroup added below by the name
                // "csg_contourGrid" and cast it to that type.
                ourGroup.setName("csg_timeHeight");

                // add it any config groups from the POI renderer, if there is 
                // one (for rendering secondary fields)
                if (null != getSecondaryFieldsRenderer())
                {
                    CSGroup  secondaryFieldsCSG =  
                        getSecondaryFieldsRenderer().getCSGroup();
                    if (null != secondaryFieldsCSG)
                    {
                        // Nesting the secondary renderer's group shows its settings with this
                        // renderer's settings.
                        ourGroup.addCSGroup(secondaryFieldsCSG);        
                    }
                }
                
                // add the MDV CSG's (contour config, etc.)
              ourGroup.addCSGroup(
              
                new ContourGridCSGroup());
                
                // lock in the state of the group, so no further changes happen
                ourGroup.cacheState();
                
                // set the CSGroup
                setCSGroup(ourGroup);
            }
            catch (ConfigException ce)
            {
                _log.warning("TimeHeightRenderer.getCSGroup: " + 
                             "Cannot create CSGroup:\n" + ce);
            }
        }
        
        return super.getCSGroup();
    }

    
    /**
     * Gets the secondary fields renderer, which renders other data (e.g.
     * C0 field) on this time-height plot.  This secondary renderer is setup
     * as any just-another POIRenderer to JADE, but here determines the 
     * non-primary fields to render.
     *
     * @return  The secondary fields renderer.
     */
    
    protected NDimPOIRenderer getSecondaryFieldsRenderer()
    {
        // Null when there is no POI renderer or it is not an NDimPOIRenderer; every caller checks
        // for null.
        NDimPOIRenderer renderer = null;
        POIRenderer incRenderer = getPOIRenderer();
        if (incRenderer instanceof NDimPOIRenderer)
        {
            renderer = (NDimPOIRenderer)incRenderer;
        }
            
        return renderer;
    }


    /**
     * @see edu.lorvalix.rap.jade.view.renderer.Renderer#render(edu.lorvalix.rap.jade.view.DataLayerView, edu.lorvalix.rap.jade.model.DataLayer, java.awt.Graphics)
     */
    public void render(
        DataLayerView  dlView,
        DataLayer      layerToRender,
        Graphics       graphics
        )
        throws RendererException
    {

        // ensure that we have the proper kind of data layer
        if (!(layerToRender instanceof SimpleTimeHeightDataLayer))
        {
            // Only a SimpleTimeHeightDataLayer is accepted.
            throw new RendererException("Cannot render a " + 
                                layerToRender.getClass().getName() + 
                                " when expecting a " +
                                "TimeHeightDataLayer in " + 
                                "TimeHeightRenderer.render(). ");
        }

        ValueObject vo = layerToRender.getValueObject();
        if (vo == null) {
            _log.log(
                RapLogLevel.DVLPR_WARNING,
                "Cannot render a null VO in TimeHeightRenderer.render() for "
                + "the layer '" + layerToRender.getDisplayName() + "'");
            // A missing value object draws nothing and is not an error.
            return;
        }
        if (!(vo instanceof NDimVO)) {
            _log.severe("Cannot render a " + vo.getClass().getName() + 
                               " when expecting a NDimVO in " + 
                               "TimeHeightRenderer.render(). ");
            return;
        }

        NDimVO ndimVO = (NDimVO) vo;
        NDimDataSet dataSet = ndimVO.getDataSet();

        // find the time and altitude axes in the data.
        Dimension [] axes = dataSet.getAxes();
        Dimension timeAxis     = null;
        Dimension altitudeAxis = null;
        Unit     secondsUnit = new Unit(AtomicUnit.SECOND);
        // Axes whose unit matches seconds become the time axis; other axes whose unit type is an
        // altitude type become the altitude axis. The loop stops as soon as both are set. An
        // earlier match is replaced if another axis of the same kind comes first.
        for (int i = 0; i < axes.length; i++) {
            if (axes[i].getUnit().equalTypes(secondsUnit)) {
                timeAxis     = axes[i];
            } else if (_altTypes.contains(axes[i].getUnit().getUnitType())) {
                altitudeAxis = axes[i];
            }
            if (null != timeAxis && null != altitudeAxis) {
                break;
            }
        }

        // error if time axis or altitudeAxis is null
        if (null == timeAxis) {
            _log.severe("No time axis found in data, for " + 
                               "TimeHeightRenderer.render(). ");
            return;
        }
        if (null == altitudeAxis) {
            _log.severe("No altitude axis found in data, for " + 
                               "TimeHeightRenderer.render(). ");
            return;
        }

        // get the view space coordinator and the screen space
        ViewSpaceCoordinator vsc = dlView.getViewSpaceCoordinator();
        ModelSpaceCoordinator msc = layerToRender.getModelSpaceCoordinator();

        // if both are non-null, continue on
        if (null != vsc && null != msc)
        {
            // The transform maps grid space (time in seconds, altitude) to screen pixels.
            Xform xformToUse = XformFactory.getInstance(
                ).createXform(
                msc,
                vsc,
                new XformSpaceSpan(SpaceType.GRID, SpaceType.SCREEN));

            ScreenSpace screenSpace = 
                (ScreenSpace)vsc.getSpace(SpaceType.SCREEN);

            ColorScale colorScale = dlView.getCurrentColorScale();

            // return if we do not have a color scale
            if (colorScale == null) {
                // Without a color scale nothing is drawn, not even the axes.
                return;
            }

            /* Primary step 1: render the grid in the right palette. */

            // Figure out if we must render the grid (empty space between the 
            // cells of the different colors) by checking with the 
            //      csGroup.isRenderingNormalGrid() 
            //  or  csGroup.isRenderingContouredGrid()  message on the 
            //  handy CS group child class.

            ContourGridCSGroup mdvCsGroup = (ContourGridCSGroup)
                getCSGroup().getCSGroup("csg_contourGrid");

            List<GridCell> list = null;
            boolean showingNormalGrid    = false;
            boolean showingContouredGrid = false;

            try
            {
                showingNormalGrid    = mdvCsGroup.isRenderingNormalGrid();
                showingContouredGrid = mdvCsGroup.isRenderingContouredGrid();
            }
            catch (ConfigException e)
            {
                // On a config failure both flags stay false, so no grid is drawn, but line
                // contours and secondary fields still run.
                e.printStackTrace();
            }

            // normal grid - simplest case
            _toolTipInfos.clear();
            // When both modes are configured, the normal grid wins.
            if (showingNormalGrid)
            {
                list = getGridInfo(
                    dlView, dataSet, timeAxis, altitudeAxis,
                    vsc, xformToUse, screenSpace, colorScale);

                // An empty list draws "No data" and returns, so no contours, secondary fields or
                // axes are drawn. Only the normal grid mode stops here; the contoured mode goes on
                // with an empty list.
                if (list.size() == 0)
                {
                    graphics.setColor(Color.RED);
                    DrawingUtils.drawCenteredText(
                        graphics, dlView.getWidth(), 
                        dlView.getHeight(),
                        "No data");
                    return;
                }
                
                drawGrid(list, graphics, dlView);
            }
            // contoured grid - just as easy
            else if (showingContouredGrid)
            {
                list = getGridInfo(
                    dlView, dataSet, timeAxis, altitudeAxis,
                    vsc, xformToUse, screenSpace, colorScale);
                
                drawContourFilledGrid(
                    list, dlView, graphics, dataSet, timeAxis,
                    altitudeAxis, vsc, xformToUse);
            }


            /* Next, add line contours. */

            // Generate the list if necessary
            if (mdvCsGroup.isShowingLineContours())
            {
                // Reuses a list already built by a grid step, so getGridInfo runs at most once per
                // render.
                list = (list == null) ? 
                        (getGridInfo(
                            dlView, dataSet,timeAxis, altitudeAxis, 
                            vsc, xformToUse, screenSpace, colorScale)) : 
                        list;
                
                drawLineContours(
                    dlView, graphics, dataSet, timeAxis, altitudeAxis, 
                    vsc, xformToUse);
            }
            
            
            /* Next step: render secondary fields. */

            if (getSecondaryFieldsRenderer() != null)
            {
                // drawSecondaryField walks the cell list, so it is built here if no earlier step
                // made one.
                list = (list == null) ? 
                        (getGridInfo(
                            dlView, dataSet,timeAxis, altitudeAxis, 
                            vsc, xformToUse, screenSpace, colorScale)) :
                        list;
                
                // Passes true only when the normal grid was not drawn. drawGrid adds a tool tip
                // per cell; the contoured path adds none. In that case the secondary renderer is
                // handed this renderer's tool tip list instead of an empty one.
                drawSecondaryField(
                    list,
                    graphics, dlView, dataSet, !showingNormalGrid);

            }

            /* Step 3: render the axes */

            // Render the axis panels, in UT time and in Altitude.
            Font font = new Font("Arial", Font.PLAIN, 12);

            // we will want a pane rendered to the side and one at the 
            // bottom, so the margins of the ScreenSpace are the widths 
            // of these panes.
            int altitudeDisplayHeight = (int)screenSpace.getMargins()[3];
            // Margin index 2 is used as the height of the bottom time pane and index 3 as the
            // width of the right altitude pane. generateToolTip reads index 0 as the top margin
            // and index 1 as the left.
            int timeDisplayHeight     = (int)screenSpace.getMargins()[2];
            
            // The axes come last so they paint over any cell or contour that reaches into the
            // margins. renderTimeAxis is the only place that passes _toolTipInfos to the view, so
            // it runs after the grid and secondary steps have added their tips.
            renderAltitudeAxis(dlView, layerToRender, altitudeAxis, 
                               graphics, font, altitudeDisplayHeight, 
                               timeDisplayHeight);
            renderTimeAxis(dlView, layerToRender, timeAxis,
                               graphics, font, timeDisplayHeight);

        }
        else
        {
            _log.log(RapLogLevel.METHOD_BOUNDARY, 
                "TimeHeightRenderer cannot render without an MSC and " + 
                "VSC for the layer " +
                layerToRender.getDisplayName());
        }
    }

    
    /**
     * Renders the time axis.  The axis is doubly notated, with the
     * appropriate ticks and values on top and the "now" value on the bottom.
     * That "now" value also reflects where current time is, if current time
     * falls within the display.
     *
     * @param  dlView        The current data layer view.
     * @param  layerToRender Pointer to the time-height data layer.
     * @param  timeAxis      The time (their x) axis.
     * @param  graphics      The graphics object.
     * @param  font          The font to use for text drawing.
     * @param  timeDisplayHeight The amount of pixel space (height) reserved for 
     *                       rendering the axes.
      */
    
    private void renderTimeAxis(
        DataLayerView   dlView,
        DataLayer       layerToRender,
        Dimension       timeAxis,
        Graphics        graphics,
        Font            font,
        int             timeDisplayHeight )
    {
        
        // get the view space coordinator and the screen space
        ModelSpaceCoordinator msc = layerToRender.getModelSpaceCoordinator();
        ViewSpaceCoordinator vsc = dlView.getViewSpaceCoordinator();

        if (null != msc && null != vsc)
        {
            ScreenSpace screenSpace = (ScreenSpace)
                vsc.getSpace(SpaceType.SCREEN);
            Space gridSpace =
                dlView.getDataLayer().
                       getModelSpaceCoordinator().getSpace(SpaceType.GRID);

            // find the start and end time Dates that we will be representing.
            // The number of ms since the epoch is just the x origin
            // plus the x extent, and we must convert that time from
            // local grid x (sec time) space to ms time.

            long startTimeMs = (long)gridSpace.getOrigin().getX() * 1000;
            // The cast applies to the summed seconds before scaling, so fractions of a second are
            // dropped. Origin 1000.7 plus extent 3600.5 gives 4601 s, which is 4601000 ms. On the
            // line above, only the origin is cast, giving 1000000 ms.
            long endTimeMs   = (long)(gridSpace.getOrigin().getX() +
                                      gridSpace.getXExtent()) * 1000;
            
            // draw the tiny "now" tick at the bottom of the axes and get the
            // location where the tip of that tick would be (to use as a
            // tool tip point).
            Point nowMarkCenter = edu.lorvalix.rap.jade.view.util.DrawingUtils.drawTimeAxisNowMark(
                    graphics,           // the graphics object
                    font,               // the font to use (may need to change)
                    (int)screenSpace.getXExtent(), // total width of this pane
                    new Point2D.Double(0,          // bot left of drawing area
                                       dlView.getHeight() - timeDisplayHeight +
                                       7 + 2), 
                                       startTimeMs, endTimeMs);
            // The now tip is added only when a now mark was actually drawn and a tool tip renderer
            // exists.
            if (null != nowMarkCenter && null != getToolTipRenderer())
            {
                // set the text for the tool tip (current time)
                // currently shows UT
                ToolTipRendererTextImpl toolTipRenderer = 
                    (ToolTipRendererTextImpl)getToolTipRenderer();
                // The text is fixed when rendering, so the tip shows the render time, not the time
                // of hovering.
                toolTipRenderer.setToolTipText(
                    _toolTipDateFormat.format(new Date()));
                toolTipRenderer.setFont(font);                    // set the font

                // create a tool tip info for current time
                _toolTipInfos.add(
                    new ToolTipInfo(dlView, nowMarkCenter, "",
                                    getToolTipRenderer()));

                // make that tool tip the one to display - all time related
                // display stuff happens in the .x values of the tool tip 
                // infos, not the ancillary data of the tool tip.
                dlView.setToolTipInfos(_toolTipInfos);
            }

            // get the space we have to play in
            int width = dlView.getWidth();
            // make up a test string and figure out how much room it needs.
            // worst case (since we aren't as accurate as that...)
            String testString = _toolTipDateFormat.format(new Date(0));
            // get the width of that max string with given spacing
            int testStringWidth = (int)graphics.getFontMetrics(). 
                             getStringBounds(testString, graphics).getWidth();
            // this is the worst case number of strings we could fit in the
            // avile width.
            int maxNumStrings = width / testStringWidth;
            // Get the times for lines we want to draw and the numbers to print
            List<Date> timesToRender = TimeUtils.createSignificantTimeIntervals(
                maxNumStrings, 
                new TimeRange(new Date(startTimeMs), new Date(endTimeMs)));

            // necessary dummy var... the second value is the interval
            // (used for the clock drawing in image rendering)
            long intervalMs = 0L;
            // Both intervals are zero; they only matter to the clock drawing in image rendering.
            long minorIntervalMs = 0;
                        
            // The same dates serve as both major and minor ticks.
            List<Date> minorTickIntervals = timesToRender;
            
            
            // now draw those time axis ticks.
            edu.lorvalix.rap.jade.view.util.DrawingUtils.drawTimeAxisTicks(
                    graphics,                       
                    font,                           
                    (int)screenSpace.getXExtent(),   // width of this pane
                    new Point2D.Double(0, 
                                       dlView.getHeight() - timeDisplayHeight), 
                    startTimeMs, 
                    endTimeMs, 
                    minorTickIntervals,
                    timesToRender,                           
                    minorIntervalMs, 
                    intervalMs);
            
            // Draw the basic line for the top of the time axis
            graphics.setColor(Color.BLACK);
            // The axis line sits one pixel below the top of the time pane.
            int startingHeight = dlView.getHeight() - timeDisplayHeight + 1;
            graphics.drawLine(0, startingHeight, (int)screenSpace.getXExtent(),
                                 startingHeight);

        }
        else
        {
            _log.log(RapLogLevel.METHOD_BOUNDARY,
                     getClass().getName() +".render: "+
                     "cannot yet render; msc or vsc is null."); 
        }
    }
    
    /**
     * Renders the altitude (Their "Y") axis.  
     *
     * @param  dlView            The current data layer view.
     * @param  layerToRender     Pointer to the time-height data layer.
     * @param  altitudeDim       The altitude axis.
     * @param  graphics          The graphics object.
     * @param  font              The font to use for text drawing.
     * @param  altitudeDisplayY  The width of the altitude axis panel.
     * @param  timeDisplayHeight The amount of pixel space (height) reserved for 
     *                           rendering the axes.
    */
 
    private void renderAltitudeAxis(
        DataLayerView   dlView,
        DataLayer       layerToRender,
        Dimension       altitudeDim,
        Graphics        graphics,
        Font            font,
        int             altitudeDisplayY,
        int             timeDisplayHeight )
    {

        // figure out the range of altitudes that we must render.
        // This is done by reading the origin and extent of the 
        // grid coordinates.
        NDimVO vo = (NDimVO)layerToRender.getValueObject();
        NDimDataSet dataset = vo.getDataSet();
        double [] renderedIntervals = new double[(altitudeDim.getSize())];
        
        Space gridSpace = layerToRender.
                          getModelSpaceCoordinator().
                          getSpace(SpaceType.GRID);
        // The tick range comes from the grid space, so it follows the current vertical view rather
        // than the first and last data levels.
        double minValue =  gridSpace.getOrigin().getY();
        double maxValue =  gridSpace.getOrigin().getY() + gridSpace.getYExtent();
            
        for (int i = 0; i < altitudeDim.getSize(); i++)
        {
            // Ticks are placed at the data's own altitude levels.
            renderedIntervals[i] = dataset.getAxisValueDouble(altitudeDim, i);
        }


        Unit altUnits = altitudeDim.getUnit();

        Graphics2D g2d = (Graphics2D)graphics;
        g2d.setColor(Color.BLACK);
        graphics.setFont(font);

        // the rectangle within which to draw the ticks and labels
        Rectangle renderingArea = new Rectangle(dlView.getWidth() - 
                                                altitudeDisplayY + 3, // a little pad for worst-case
                                                0,
                                                altitudeDisplayY,   
                                                // don't go to the bottom... shift
                                                // above twinge of white space
                                                dlView.getHeight() - 
                                                timeDisplayHeight);

        DecimalFormat format = _numFormatter;
        // Only a unit named exactly "Flight level" uses three-digit padding; all others print
        // whole numbers.
        if (altUnits.getName().equals("Flight level"))
        {
            format = _fltLvlFormatter;
        }

        // This utility does all hard work for the full ticks render
        edu.lorvalix.rap.jade.view.util.DrawingUtils.drawVerticalTicks(
            graphics, renderingArea, 
            minValue, maxValue, 
            renderedIntervals,
            format,
            true,  // print labels
            true); // print the right-facing ticks

        // draw the vertical line bounding the altitude axis
        int xLoc = dlView.getWidth() - altitudeDisplayY + 2;
        // With a view 800 pixels wide and a 60 pixel pane, this line is at x 742, one pixel left
        // of where the ticks start.
        graphics.drawLine(xLoc, 0, xLoc, (dlView.getHeight() -
                                                  timeDisplayHeight));

        
        
    }

    
    /**
     * Gets the parameters that describe the drawing of the mdv grid displays
     * to be made.
     *
     * @param   dlView          the data layer view against which rendering
     *                          is under way
     * @param   dataSet         the dataset to render
     * @param   timeDimension   the time axis for the data set.
     * @param   altitudeDimension the data axis which represents altitude
     * @param   vsc             The view space coordinator
     * @param   xformToUse      A transform from model (grid) to view (screen)
     *                          space.
     * @param   screenSpace     The current screen space.
     * @param   colorScale      The color scale to use to color the grid.
     * @return  The parameters describing the rendering to perform.
     */

    private List<GridCell> getGridInfo(
        DataLayerView  dlView,
        NDimDataSet    dataSet,
        Dimension      timeDimension,
        Dimension      altitudeDimension,
        ViewSpaceCoordinator vsc, 
        Xform xformToUse, ScreenSpace screenSpace, 
        ColorScale colorScale) 
    {

        List<GridCell> gridInfo = new ArrayList<GridCell>();
        
        // get useful data axis sizes and cell variables
        int timeCount = timeDimension.getSize();
        int altCount = altitudeDimension.getSize();
        Dimension [] dims = dataSet.getCellVariables();

        // some scratch vars, mostly for column drawing stuff
        int  prevColumnCenterX = 0;
        int  columnCenterX     = 0;
        int  columnLeftX       = 0;      // left of the column
        int  halfColumn        = 0;      // hdiff from center to left edge
        Point2D.Double columnTopLeft      = null;
        Point2D.Double columnBotRight     = null;
        Point2D.Double columnBotLeft      = null;
        
        Unit.MILLIBARS_UNIT.equalTypes(altitudeDimension.getUnit());

        // iterate over the time and altitude axes
        for (int timeIndex = 0; timeIndex < timeCount; timeIndex++) {
            // Axis values are in seconds; getXFromTime divides this back by 1000.
            double timeValueMs = 
                dataSet.getAxisValueDouble(timeDimension, timeIndex) * 1000;
            columnCenterX = getXFromTime(timeValueMs, xformToUse);

            // find the breadth of this column
            if (timeIndex == 0 && timeCount > 1)
            {
                // in this case, we set the left edge of the
                // structure to be the left-most edge of the screen.
                double nextTimeValueMs = dataSet.getAxisValueDouble(
                    timeDimension, 1) * 1000;
                int nextColumnXCenter = getXFromTime(nextTimeValueMs, xformToUse);
                // The first column takes half the gap to the next center as its half width, but
                // its left edge is pinned to the screen origin. With centers at 100 and 141 the
                // half width is 20 (integer division), so the column spans from the origin x to
                // 120.
                halfColumn = (nextColumnXCenter - columnCenterX) / 2;
                columnLeftX = (int)screenSpace.getOrigin().getX();
            }
            else
            {
                // Later columns reach back half the gap to the previous center and forward by the
                // same amount. With the previous center at 140 and this one at 180, the column
                // spans 160 to 200. A single time value also lands here with a previous center of
                // 0, so a center at 300 spans 150 to 450.
                halfColumn = (columnCenterX - prevColumnCenterX) / 2;
                columnLeftX   = columnCenterX - halfColumn;
            }
            prevColumnCenterX = columnCenterX;

            // initialize stuff to be used in the following loop
            
            // scratch vars for xforms and min/max altitude
            Point2D.Double tempPoint     = new Point2D.Double();
            // These points are reused as output arguments for every level in the column.
            Point2D.Double altMinPoint   = new Point2D.Double();
            Point2D.Double altMaxPoint   = new Point2D.Double();

            // now, build the column from the vertical slice of the
            // data matrix at this time value
            for (int altIndex = 0; altIndex < altCount; altIndex++) {
                // The index array is built time first, then altitude, so this relies on the data
                // set's first axis being time and its second altitude, whatever order the axis
                // search in render found them in.
                int cellIndex = dataSet.getCellIndex(
                    new int[] {timeIndex, altIndex});
                double cellValueDouble = dataSet.getCellValueDouble(cellIndex);

                // fetch cell variables and accompanying names
                Object[] cellValues = new Object[dims.length];
                String[] dimNames = new String[dims.length];
                for (int i = 0; i < dims.length; i++) {
                    // The values are autoboxed to Double; generateToolTip casts each entry back to
                    // Double.
                    cellValues[i] = 
                        dataSet.getCellValueDouble(dims[i],cellIndex);
                    dimNames[i] = dims[i].getName();
                }

                // grab the color and the altitude that this value represents.
                // if the value is a data set error or is missing, go on to
                // the next altitude.
                if (   Double.isNaN(cellValueDouble)
                       || dataSet.isErrorValue(cellValueDouble)) {
                    // no data at this time, so don't draw a box at all.
                    continue;
                }
                Color color = colorScale.getColorForValue(cellValueDouble);
                // Compared by reference, so a value is skipped only when the scale returns these
                // very Color objects for it.
                if (color == colorScale.getBadValueColor() ||
                        color == colorScale.getMissingValueColor()) {
                    // no data at this time, so don't draw a box at all.
                    continue;
                }
                double altCenter = dataSet.getAxisValueDouble(
                    altitudeDimension, altIndex);
                // With only one altitude level both edges stay 0, so every cell in the column has
                // zero height.
                double altMin = 0;
                double altMax = 0;
                if (altCount > 1) {
                    // Each edge sits halfway to the neighbouring level; the end levels mirror the
                    // one gap they have. For levels 100, 300 and 600 the cells span 0..200,
                    // 200..450 and 450..750. Math.abs keeps altMin at or below altMax when the
                    // levels descend.
                    if (altIndex == 0) {
                        double nextAlt = 
                            dataSet.getAxisValueDouble(altitudeDimension, 1);
                        altMin = 
                            altCenter - 0.5 * Math.abs(nextAlt - altCenter);
                        altMax = 
                            altCenter + 0.5 * Math.abs(nextAlt - altCenter);
                    } else if (altIndex == (altCount -1)) {
                        double prevAlt = dataSet.getAxisValueDouble(
                            altitudeDimension, altIndex - 1);
                        altMin = 
                            altCenter - 0.5 * Math.abs(altCenter - prevAlt);
                        altMax = 
                            altCenter + 0.5 * Math.abs(altCenter - prevAlt);
                    } else {
                        double prevAlt = dataSet.getAxisValueDouble(
                            altitudeDimension, altIndex - 1);
                        double nextAlt = dataSet.getAxisValueDouble(
                            altitudeDimension, altIndex + 1);
                        altMin = 
                            altCenter - 0.5 * Math.abs(altCenter - prevAlt);
                        altMax = 
                            altCenter + 0.5 * Math.abs(nextAlt - altCenter);
                    }
                }

                // take the altitudes of two edges of the current cell and 
                // transform them to screen coordinates.
                tempPoint.setLocation( 0, altMin );
                altMinPoint = xformToUse.xform(tempPoint, altMinPoint);
                tempPoint.setLocation( 0, altMax );
                altMaxPoint = xformToUse.xform(tempPoint, altMaxPoint);

                // set the top-left, bot-right, and bot-left points
                // for this column, swapping the y values if needed so
                // that minYValue is the upper edge.
                int minYValue = (int)(altMaxPoint.getY() + 0.5);
                int maxYValue = (int)(altMinPoint.getY() + 0.5);
                // Higher altitude normally maps to a smaller screen y. The swap handles a
                // transform that maps it the other way, so minYValue is always the upper edge.
                if (maxYValue < minYValue) {
                    // must swap
                    int temp = minYValue;
                    minYValue = maxYValue;
                    maxYValue = temp;
                }

                // Only three corners are kept; the top-right corner is topLeft.y with botRight.x.
                Point2D.Double thisColTopLeft = new Point2D.Double(
                    columnLeftX, minYValue );
                Point2D.Double thisColBotRight = new Point2D.Double(
                    columnCenterX + halfColumn, maxYValue );
                Point2D.Double thisColBotLeft = new Point2D.Double(
                    columnLeftX, maxYValue );

                // only create the box if at least one point is on screen.
                
                if (vsc.isOnScreen(thisColTopLeft, NO_MARGINS) ||
                        vsc.isOnScreen(thisColBotRight, NO_MARGINS) ||
                        vsc.isOnScreen(thisColBotLeft, NO_MARGINS)) 
                {

                    // commit temp vars to persistent vars
                    columnTopLeft  = thisColTopLeft;
                    columnBotRight = thisColBotRight;
                    columnBotLeft  = thisColBotLeft;
                    
                    // get the basics of the tool tip.... 
                    int columnHeight = (int)(Math.abs(
                        columnBotLeft.y - columnTopLeft.y));
                    // With the top at 100 and the bottom at 140, the height is 40 and the midpoint
                    // y is 120. The midpoint anchors the secondary field point and the tool tip.
                    Point columnMidPoint = new Point(
                        columnCenterX, (int)(columnBotLeft.y)
                            - columnHeight/2);
                    
                    // add the grid cell info
                    GridCell cell = new GridCell();
                    cell.columnTopLeft = columnTopLeft;
                    cell.columnBotRight = columnBotRight;
                    cell.columnBotLeft = columnBotLeft;
                    cell.columnCenterX = columnCenterX;
                    cell.columnMidPoint = columnMidPoint;
                    // Stored in seconds, for example 1000.0 for a time of 1000000 ms.
                    cell.timeValueInSeconds = timeValueMs/1000.0;
                    cell.cellIndex = cellIndex;
                    cell.color = color;                    
                    cell.altCenter = altCenter;
                    cell.altMin = altMin;
                    cell.altMax = altMax;
                    cell.cellValueDouble = cellValueDouble;
                    cell.cellValues = cellValues;
                    cell.dimNames = dimNames;
                    gridInfo.add(cell);
                    
                } // end check whether the point is on screen.
            } // end iteration on altitude values
        } // end iteration on time values

        return gridInfo;
    }

    
    /**
     * System time (ms) to X pixel location.
     *
     * @param   timeMs                 The time to convert.
     * @param   model2ScreenXform      The coordinate transformation from 
     *                                 "Model" space (i.e. time-distance) 
     *                                 to screen space.
     * @return  The distance in the x direction, pixels.
     */

    private int getXFromTime(
        double timeMs,
        Xform model2ScreenXform)
    {
        // Converts ms back to grid seconds; the y of 0 is ignored and x is rounded to the nearest
        // pixel.
        return (int)Math.round(
            model2ScreenXform.xform(
                    new Point2D.Double(timeMs/1000.0, 0.0), new Point2D.Double()
                ).getX());
    }

    
    /**
     * Draws a time-height "grid" (distinct colors for each grid cell) for
     * this time-height data layer.
     *
     * @param list          List of drawing parameters.
     * @param graphics      Pointer to the graphics engine.
     * @param dlView        Pointer to teh view object.
     */
    
    private void drawGrid(
        List<GridCell> list,
        Graphics graphics, DataLayerView dlView) 
    {

        boolean columnRendered = false;
        
        
        // get info necessary for generating tool tips
        ViewSpaceCoordinator vsc = dlView.getViewSpaceCoordinator();
        ScreenSpace screenSpace = (ScreenSpace)vsc.getSpace(SpaceType.SCREEN);
        
        // Iterate over the grid cells and draw each one.
        Iterator<GridCell> iter = list.iterator();
        while(iter.hasNext())
        {
            GridCell cell = iter.next();
            Point2D.Double columnTopLeft = cell.columnTopLeft;
            Point2D.Double columnBotRight = cell.columnBotRight;
            Point2D.Double columnBotLeft = cell.columnBotLeft;
            Color color = cell.color;
            
            // make appropriate polygon and fill it in the right color
            Polygon subsectPolygon = new Polygon( 
                new int[]{(int)Math.round(columnTopLeft.x),
                          (int)Math.round(columnBotRight.x),
                          (int)Math.round(columnBotRight.x),
                          (int)Math.round(columnTopLeft.x)},
                            
                new int[]{(int)Math.round(columnTopLeft.y),
                          (int)Math.round(columnTopLeft.y),
                          (int)Math.round(columnBotLeft.y),
                          (int)Math.round(columnBotLeft.y)}, 4);         

            graphics.setColor(color);
            graphics.fillPolygon(subsectPolygon);

            // The filled polygon is also the hover region for this cell's tool tip.
            generateToolTip(
                screenSpace, dlView, subsectPolygon, cell);
            
            // The bottom line is drawn once, under the first cell in the list, across only that
            // cell's width.
            if (!columnRendered)
            {
                drawBoundaryLine(graphics, 
                                 (int)Math.round(columnTopLeft.x), 
                                 (int)Math.round(columnBotLeft.y), 
                                 (int)Math.round(columnBotRight.x),
                                 (int)Math.round(columnBotLeft.y));
                columnRendered = true;
            }

            // now draw the bounding line on the left side and the right 
            // side of this structure
            drawBoundaryLine(graphics, 
                             (int)Math.round(columnBotLeft.x), 
                             (int)Math.round(columnBotLeft.y), 
                             (int)Math.round(columnBotLeft.x), 
                             (int)Math.round(columnTopLeft.y));
            drawBoundaryLine(graphics,
                             (int)Math.round(columnBotRight.x), 
                             (int)Math.round(columnBotLeft.y), 
                             (int)Math.round(columnBotRight.x), 
                             (int)Math.round(columnTopLeft.y));
        }
    }
    
    
    
    /**
     * Renders the point-based tupled rendering data on top of the time 
     * height grid.
     *
     * @param list            List of drawing parameters.
     * @param graphics        Pointer to the graphics engine.
     * @param dlView          The data layer view object.
     * @param dataSet         The dataset being rendered from
     * @param useGridTips     Indicates whether tool tips are in place to render.
     */

    private void drawSecondaryField(
        List<GridCell> list,
        Graphics              graphics, 
        DataLayerView         dlView, 
        NDimDataSet           dataSet,
        boolean useGridTips)
    {
        
        ViewSpaceCoordinator vsc = dlView.getViewSpaceCoordinator();
        ScreenSpace screenSpace = (ScreenSpace)vsc.getSpace(SpaceType.SCREEN);        
        
        Iterator<GridCell> iter = list.iterator();
        while(iter.hasNext())
        {
            GridCell cell = iter.next();
            int cellIndex = cell.cellIndex;
            double timeValue = cell.timeValueInSeconds;
            Point plottedPoint = cell.columnMidPoint;
            
            renderSecondaryFields(
                dlView, 
                        timeValue,
                plottedPoint,
                        screenSpace, dataSet, cellIndex, (Graphics2D)graphics,
                        useGridTips);
        }
    }
    

    /**
     * Uses RasContours to render line contours onto the screen.
     *
     * @param dlView         The current data layer view for the data.
     * @param graphics       The current graphics object.
     * @param dataSet        The dataset to contour.
     * @param timeAxis       The time axis values.
     * @param altitudeAxis   The altitude (y) axis values.
     * @param vsc            The view space coordinator, indicating what area
     *                       we are drawing into.
     * @param xformToUse     A coordinate transformation from grid (i.e.
     *                       time-altitude) to screen (real, pixel) space.
     */
    
    private void drawLineContours(
        DataLayerView         dlView, 
        Graphics              graphics,
        NDimDataSet           dataSet,
        Dimension             timeAxis,
        Dimension             altitudeAxis,
        ViewSpaceCoordinator  vsc,
        Xform                 xformToUse
        )
    {
        
        // get a struct of parameters to pass to the drawing procedure.
        ContourParameters params = new ContourParameters();
        params.xformToUse = xformToUse;
        params.vsc = vsc;
        // Contours are drawn from the first cell variable, so the data set needs at least one.
        params.fieldName = dataSet.getCellVariables()[0].getName();
        params.graphics = graphics;
        params.maxPrecision = 1;
        params.smoothData = true;
        params.smoothCF = 0.5; // irrelevant unless smooding is on (overriden by config)
        params.desmoothData = true;
        params.desmoothCF = -0.52;
        // The cast requires the cell values to be stored as a float array.
        params.values = (float [])dataSet.getCellValues();
        params.missingValue = (float)dataSet.getMissingValue();
        params.badValue = (float)dataSet.getBadValue();
        params.min = dataSet.getMinCellValue();
        params.max = dataSet.getMaxCellValue();
        // With min 0 and max 50 this gives a delta of 5. Min, max and delta are all replaced from
        // the config below; the smoothing coefficients stay at these defaults only when that
        // smoothing is turned off.
        params.delta = Math.abs(params.max - params.min)/10.0;
        params.contourLineThickness = 1;
        params.labels = new ArrayList<>();
        params.xArray = (double[])dataSet.getAxisValues(timeAxis);
        params.yArray = (double[])dataSet.getAxisValues(altitudeAxis);

        ColorScale colorScale = dlView.getCurrentColorScale();
        
        // now use the grid config group to fetch parameters
        ContourGridCSGroup topLevelContoursCSGroup = 
            (ContourGridCSGroup)getCSGroup().getCSGroup("csg_contourGrid");
        GridContourCSGroup gridContoursCSGroup  = null;
        LineContourCSGroup lineContoursCSGroup  = null;
        boolean showContourLines                = false;
        boolean showLabels                      = false;
        Color contourLineColor                  = null;
        Font labelFont                          = null;
        Color labelColor                        = null;
        int labelDensity                        = 10;

        try
        {
            gridContoursCSGroup  = 
                topLevelContoursCSGroup.getGridContourCSGroup();
            lineContoursCSGroup  = 
                topLevelContoursCSGroup.getLineContourCSGroup();
            
            // line contour stuff
            showContourLines = topLevelContoursCSGroup.isShowingLineContours();
            params.maxPrecision = lineContoursCSGroup.getLineContourMaxPrecision();
            params.smoothData = topLevelContoursCSGroup.isShowingSmoothData();
            params.desmoothData = topLevelContoursCSGroup.isShowingDeSmoothData();
            if (params.smoothData) {
                params.smoothCF = topLevelContoursCSGroup.getSmoothingCoeff();
            }
            if (params.desmoothData) {
                params.desmoothCF = 
                    topLevelContoursCSGroup.getDeSmoothingCoeff();
            }
            params.contourLineThickness = 
                lineContoursCSGroup.getContourLineThickness();
            params.min = lineContoursCSGroup.getLineContourMin();
            params.max = lineContoursCSGroup.getLineContourMax();
            params.delta = lineContoursCSGroup.getLineContourDelta();
            params.useColorScaleForGridContourIntervals = 
                gridContoursCSGroup.useColorScaleBinsAsGridContourIntervals();
            contourLineColor = lineContoursCSGroup.getLineColor();
            labelFont = lineContoursCSGroup.getFont();
            labelColor = lineContoursCSGroup.getFontColor();
            labelDensity = lineContoursCSGroup.getLabelDensity();
            showLabels = lineContoursCSGroup.isShowingLabels();

            // Line contours take their colors from the color scale only when the grid is hidden
            // and the line config asks for scale bins.
            params.useColorScaleForColoringLineContours = 
                (!topLevelContoursCSGroup.isShowingGrid()) &&
                (lineContoursCSGroup.useColorScaleBinsAsLineContourIntervals());
        }
        catch (ConfigException e)
        {
            e.printStackTrace();
            // On any config failure nothing is drawn at all.
            return;
        }

        if (showContourLines)
        {
            if (params.useColorScaleForColoringLineContours)
            {
                RasContours.doDrawContourLines(
                    params, colorScale);
            }
            else
            {
                RasContours.doDrawContourLines(
                    params, contourLineColor);
            }

            // Labels are drawn after the lines so they sit on top of them.
            if (showLabels)
            {
                if (params.useColorScaleForColoringLineContours)
                {
                    // Exactly one of label color and color scale is passed non-null, matching how
                    // the lines were colored.
                    RasContours.doDrawLabels(
                        graphics, labelFont, params.labels,
                        params.maxPrecision, dlView.getHeight(),
                        dlView.getWidth(), 
                        vsc, null, colorScale,
                        labelDensity);
                }
                else
                {
                    RasContours.doDrawLabels(
                        graphics, labelFont, params.labels,
                        params.maxPrecision, dlView.getHeight(),
                        dlView.getWidth(), 
                        vsc, labelColor, null,
                        labelDensity);
                }
            }         
        }                       
    }


    /**
     * Uses RasContours to render filled contours into the current
     * image. 
     *
     * @param   list           Contains the information to render.
     * @param   dlView         The current data layer view for the data.
     * @param   graphics       The current graphics object.
     * @param   dataSet        The dataset to contour.
     * @param   timeAxis       The time axis values.
     * @param   altitudeAxis   The altitude (y) axis values.
     * @param   vsc            The view space coordinator, indicating what area
     *                         we are drawing into.
     * @param   xformToUse     A transform that goes from model (grid) to 
     *                         screen (pixel) space.
     */

    private void drawContourFilledGrid(
        List<GridCell> list,
        DataLayerView         dlView, 
        Graphics              graphics,
        NDimDataSet           dataSet,
        Dimension             timeAxis,
        Dimension             altitudeAxis,
        ViewSpaceCoordinator  vsc,
        Xform                 xformToUse
        )
    {
        
        
        // get a struct of parameters to pass to the drawing procedure.
        ContourParameters params = new ContourParameters();
        params.xformToUse = xformToUse;
        params.vsc = vsc;
        params.fieldName = dataSet.getCellVariables()[0].getName();
        params.graphics = graphics;
        params.maxPrecision = 1;
        params.smoothData = true;
        params.smoothCF = 0.5; // irrelevant unless smooding is on (overriden by config)
        params.desmoothData = true;
        params.desmoothCF = -0.52;
        params.values = (float [])dataSet.getCellValues();
        params.missingValue = (float)dataSet.getMissingValue();
        params.badValue = (float)dataSet.getBadValue();
        params.min = dataSet.getMinCellValue();
        params.max = dataSet.getMaxCellValue();
        // Defaults are replaced from the grid contour config; a config failure returns before
        // filling.
        params.delta = Math.abs(params.max - params.min)/10.0;
        params.labels = new ArrayList<>();
        params.useColorScaleForGridContourIntervals = false;
        params.xArray = (double[])dataSet.getAxisValues(timeAxis);
        params.yArray = (double[])dataSet.getAxisValues(altitudeAxis);

        ColorScale colorScale = dlView.getCurrentColorScale();
        
        // now use the grid config group to fetch parameters
        ContourGridCSGroup topLevelContoursCSGroup = 
            (ContourGridCSGroup)getCSGroup().getCSGroup("csg_contourGrid");
        GridContourCSGroup gridContoursCSGroup  = null;
        LineContourCSGroup lineContoursCSGroup  = null;
        boolean fillContours                    = false;

        try
        {
            gridContoursCSGroup  = 
                topLevelContoursCSGroup.getGridContourCSGroup();
            lineContoursCSGroup  = 
                topLevelContoursCSGroup.getLineContourCSGroup();
            
            // grid contour stuff
            fillContours = topLevelContoursCSGroup.isRenderingContouredGrid();
            params.maxPrecision = gridContoursCSGroup.getMaxPrecision();
            params.smoothData = topLevelContoursCSGroup.isShowingSmoothData();
            params.desmoothData = topLevelContoursCSGroup.isShowingDeSmoothData();
            if (params.smoothData) {
                params.smoothCF = topLevelContoursCSGroup.getSmoothingCoeff();
            }
            if (params.desmoothData) {
                params.desmoothCF = 
                    topLevelContoursCSGroup.getDeSmoothingCoeff();
            }
            params.min = gridContoursCSGroup.getGridContourMin();
            params.max = gridContoursCSGroup.getGridContourMax();
            params.delta = gridContoursCSGroup.getGridContourDelta();
            params.useColorScaleForGridContourIntervals = 
                gridContoursCSGroup.useColorScaleBinsAsGridContourIntervals();
        }
        catch (ConfigException e)
        {
            e.printStackTrace();
            return;
        }
        
        if (fillContours)
        {
            // Filled contours always use the color scale.
            RasContours.doFillContours(params, colorScale);
        }

        // add the column boundaries; only the first cell gets the
        // bottom boundary line
        boolean columnRendered = false;        
        // Boundaries are drawn after the fill so they lie on top of it. Unlike drawGrid, this path
        // adds no cell tool tips.
        Iterator<GridCell> iter = list.iterator();
        while(iter.hasNext())
        {
            GridCell cell = iter.next();
            Point2D.Double columnTopLeft = cell.columnTopLeft;
            Point2D.Double columnBotRight = cell.columnBotRight;
            Point2D.Double columnBotLeft = cell.columnBotLeft;
            Color color = cell.color;
            
            // make the polygon for this cell (not filled here)
            Polygon subsectPolygon = new Polygon( 
                new int[]{(int)Math.round(columnTopLeft.x),
                          (int)Math.round(columnBotRight.x),
                          (int)Math.round(columnBotRight.x),
                          (int)Math.round(columnTopLeft.x)},
                            
                new int[]{(int)Math.round(columnTopLeft.y),
                          (int)Math.round(columnTopLeft.y),
                          (int)Math.round(columnBotLeft.y),
                          (int)Math.round(columnBotLeft.y)}, 4);         

            graphics.setColor(color);          
            
            
            if (!columnRendered)
            {
                drawBoundaryLine(graphics, 
                                 (int)Math.round(columnTopLeft.x), 
                                 (int)Math.round(columnBotLeft.y), 
                                 (int)Math.round(columnBotRight.x),
                                 (int)Math.round(columnBotLeft.y));
                columnRendered = true;
            }
            
            // now draw the bounding line on the left side and the right side 
            // of this polygon
            drawBoundaryLine(graphics, 
                             (int)Math.round(columnBotLeft.x), 
                             (int)Math.round(columnBotLeft.y), 
                             (int)Math.round(columnBotLeft.x), 
                             (int)Math.round(columnTopLeft.y));
            drawBoundaryLine(graphics,
                             (int)Math.round(columnBotRight.x), 
                             (int)Math.round(columnBotLeft.y), 
                             (int)Math.round(columnBotRight.x), 
                             (int)Math.round(columnTopLeft.y));

        }        
    }


    /**
     * Draws a faint line at the maximum tupled values used by this renderer,
     * so that the grid touches the axes.
     *
     * @param   graphics  The graphics object
     * @param   x1        Starting x coord, pixels.
     * @param   y1        Starting y coord, pixels.
     * @param   x2        Ending x coord, pixels.
     * @param   y2        Ending y coord, pixels.
     */
    
    private void drawBoundaryLine(Graphics graphics, 
                                  int x1, int y1, int x2, int y2)
    {
        // The caller's color is restored, so boundary lines never change the fill color of later
        // drawing. The graphics must be a Graphics2D.
        Graphics2D g2D = (Graphics2D)graphics;            
        Color origColor = g2D.getColor();
        g2D.setColor(Color.GRAY);
        g2D.drawLine(x1, y1, x2, y2);
        g2D.setColor(origColor);
    }
    
    /**
     * Renders the secondary field value that will display as a point on the 
     * time-height plot.
     *
     * @param  dlView             The data layer view (for the pop-up renderer).
     * @param  timeInSeconds      The time value (x) for this point.
     * @param  viewPoint          The oint in view space to append the rendering.
     * @param  screenSpace        The vertical (screen) space.
     * @param  dataSet            The dataset to query for values.
     * @param  cellIndex          The index into the dataset.
     * @param  g2d                Pointer to the 2D graphics object.
     * @param  renderSecFieldToolTip  A flag which indicates whether data from
     *                            the current view, if within a grid cell,
     *                            will trigger a tool tip that includes the
     *                            values of the secondary fields.
     */    
    
    private void renderSecondaryFields(
        DataLayerView       dlView,
        double              timeInSeconds,
        Point               viewPoint,
        ScreenSpace         screenSpace,
        NDimDataSet         dataSet, 
        int                 cellIndex,
        Graphics2D          g2d,
        boolean             renderSecFieldToolTip)
    {
        NDimPOIRenderer secFieldsRenderer  = 
            getSecondaryFieldsRenderer();        
        
        if (null == secFieldsRenderer)
        {
            return;
        }

        // set the tool tip for the secondary fields renderer
        // we may or may not want a POI render tool tip, depending
        // on the nature of the C0 data
        secFieldsRenderer.setToolTipRenderer(getToolTipRenderer());

        // for each label (a dim name from the dataset)
        // and value (from cell loc), store in string arrays
        String[] secondaryFieldIds = 
            secFieldsRenderer.getDataFieldIds();

        double[] secondaryFieldValues = 
            new double[secondaryFieldIds.length];
        // With no secondary field ids there is nothing to draw.
        if (secondaryFieldIds.length == 0)
        {
            return;
        }

        // use the address of the cell to fetch the value
        // for each of the secondary fields
        for (int d = 0; d < secondaryFieldIds.length; d++)
        {
            double value = 
                dataSet.getCellValueDouble(secondaryFieldIds[d], cellIndex);
            
            // bad value, missing value, data set error?  then return 
            // immediately and make no sec field points.
            if (Double.isNaN(value) ||
                dataSet.isErrorValue(secondaryFieldIds[d], value))
            {
                // One bad or missing value in any secondary field drops the whole point for this
                // cell.
                return;
            }
            
            // ok to use the value.  store it.
            secondaryFieldValues[d] = value;
        }
        
        // use the nd poi renderer -> build the correct data struct 
        // -> render!
        try
        {
            if (renderSecFieldToolTip)
            {
                // The secondary renderer shares this renderer's live tool tip list.
                secFieldsRenderer.setParentToolTipInfos(
                            getToolTipInfos());
            }
            else
            {
                // A fresh empty list keeps the secondary renderer's tips apart from the grid tips.
                secFieldsRenderer.setParentToolTipInfos(
                    new ArrayList<>());
            }
            // Render the point.
            Rectangle screenBounds = new Rectangle(
                (int)screenSpace.getOrigin().x,
                (int)screenSpace.getOrigin().y, 
                (int)screenSpace.getXExtent(), 
                (int)screenSpace.getYExtent());
            Color origColor = g2d.getColor();
            Shape origClip  = g2d.getClip();
            g2d.setColor(Color.BLACK);
            // Clearing the clip lets the point draw past the data area. Color and clip are put
            // back after render returns.
            g2d.setClip(null);

            // Get the x text string.  This is used to show up when we have a
            // tool tip for the secondary field info.
            String xValueString = getDateString(
                    (long)(timeInSeconds * 1000.0));
   
            // Store the data in an object to pass it to the
            // NDimPOIRenderer for rendering.
            Object [] objectToRender = {xValueString, 
                                        secondaryFieldIds,
                                        secondaryFieldValues};
            // The object layout is the x text, the field ids and their values, in that order, with
            // ids and values index aligned.
            try
            {
                secFieldsRenderer.render(
                    dlView, objectToRender, false, viewPoint, screenBounds, g2d);
            }
            finally
            {
                //restore colors in g2d
                g2d.setColor(origColor);
                g2d.setClip(origClip);
            }
        }
        catch (RendererException re)
        {
            _log.log(RapLogLevel.DVLPR_WARNING,
                     "TimeSeriesRenderer.renderSecondaryFields: "+
                     "could not render Fields " + 
                     Arrays.asList(secondaryFieldIds));
        }
    }


    /**
     * Creates a generic grid tool tip and adds it to the list of tool tips
     * that get served up by this renderer.  If the point in the current 
     * tuple is not visible, it is not added to the list.
     *
     * @param  screenSpace     The screen space of the dataview.
     * @param  dlView          The data layer view (for the pop-up renderer).
     * @param  toolTipPolygon  The area, in the DataLayerView's coord system,
     *                         that will act as the "hot" region for the 
     *                         secondary field tool tip.
     * @param  cell            The current grid cell.
     */
    
    private void generateToolTip(
        ScreenSpace        screenSpace,
        DataLayerView      dlView,
        Polygon            toolTipPolygon, 
        GridCell           cell)
    {
        
        // Create a tool tip info from the buffered information and add it to
        // the stored tool tips.  This data gets used when drawing the tool tip
        // that results when the user hovers above this "grid column".
      
        // Check to make sure that the point displays in the visible range;
        // otherwise don't add the tool tip point.
        double[] margins = screenSpace.getMargins();
        double topMargin = margins[0];
        double leftMargin = margins[1];
        // Tests against a rectangle from 0,0 that grows by the top and left margins, so a cell
        // partly covered by those margins still gets a tip.
        if (toolTipPolygon.intersects(
                0, 0,    
                screenSpace.getXExtent() + leftMargin, 
                screenSpace.getYExtent() + topMargin))
        {
            // There is a date and value to format for the tool tip.
            // Get the x text string.
            String xValueString = getDateString(
                (long)(cell.timeValueInSeconds * 1000.0));
            // The data layer must implement AltitudeVisitable or this cast throws. The unit symbol
            // comes from the layer, not from the altitude axis.
            String altUnitStr =
                    ((AltitudeVisitable)dlView.getDataLayer()).
                                           getAltitudeUnits().getSymbol(); 

            // The altitude is rounded to a whole number, so 1523.6 shows as 1524.
            xValueString += " at " + Math.round(cell.altCenter) + " " + 
            altUnitStr;
            
            // Store the data in an object to pass it to the tool tip
            // renderer.
            
            // format the cellValues array and prepare it for the tooltip renderer
            double[] values = new double[cell.cellValues.length];
            for (int i = 0; i < values.length; i++)
            {
                // Each entry is a Double because getGridInfo autoboxed it from getCellValueDouble.
                values[i] = (Double)cell.cellValues[i];
            }

            // Layout read by the tool tip renderer: view, x and y of the column midpoint, time and
            // altitude text, cell variable names, their values, and the cell's altitude range.
            Object [] toolTipData = {dlView, 
                                     // location of the rollover in screen space
                                     new Integer(cell.columnMidPoint.x), new Integer(cell.columnMidPoint.y), 
                                     xValueString, 
                                     cell.dimNames, 
                                     values, 
                                     new double[]{cell.altMin, cell.altMax}};
            _toolTipInfos.add(new ToolTipInfo(
                                  dlView, toolTipPolygon, toolTipData, 
                                  getToolTipRenderer()));
        }
        
    }


    /**
     * Get a pretty x string from a millisecond value.
     *
     * @param   millisecondsSince1970   The time value in question.
     * @return  The string that represents this ms. since the epoch.
     */

    private String getDateString(long millisecondsSince1970)
    {
        // Shares one UTC calendar, which is reset on each call.
        _dateCalendar.setTimeInMillis(millisecondsSince1970);
        return Formatter.toString(_dateCalendar.getTime(),
            "UTC", Locale.US, "H:mm'Z' M/d/y");
    }

    /**
     * Inner (helper) class to describe a grid cell.
     */
    private static class GridCell
    {
        /**
         * Corners are in screen pixels.
         */
        Point2D.Double columnTopLeft;
        Point2D.Double columnBotRight;
        Point2D.Double columnBotLeft;
        int columnCenterX;
        Color color;
        Point columnMidPoint;
        double timeValueInSeconds;
        int cellIndex;
        /**
         * The altitude edges and center are in data axis units, not pixels.
         */
        double altMax;
        double altMin;
        double altCenter;
        String[] dimNames;
        /**
         * Holds Double values, one per cell variable, in the same order as dimNames.
         */
        Object[] cellValues;
        double cellValueDouble;        
    }
    
    /**
     * Get the set of tips that should be shown on the display.
     *
     * @return  The Collection of ToolTipInfo objects to render from.
     */
    
    public Collection<ToolTipInfo> getToolTipInfos()
    {
        // Returns the field itself, which is cleared and refilled on each render.
        return _toolTipInfos;
    }

    


}
