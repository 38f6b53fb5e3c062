package edu.lorvalix.rap.jade.extensions.plot.view;

import edu.lorvalix.rap.jade.appcore.InvalidXMLException;
import edu.lorvalix.rap.jade.appcore.ReferencedObjectUtils;
import edu.lorvalix.rap.jade.extensions.plot.model.AxisDataLayer;
import edu.lorvalix.rap.jade.model.DataLayer;
import edu.lorvalix.rap.jade.view.DataLayerView;
import edu.lorvalix.rap.jade.view.renderer.DataLayerRenderer;
import edu.lorvalix.rap.jade.view.renderer.RendererException;
import edu.lorvalix.rap.jade.view.renderer.ToolTipRendererTextImpl;
import edu.lorvalix.rap.jade.view.tooltip.ToolTipInfo;
import edu.lorvalix.rap.jade.xform.ModelSpaceCoordinator;
import edu.lorvalix.rap.jade.xform.ScreenSpace;
import edu.lorvalix.rap.jade.xform.Space;
import edu.lorvalix.rap.jade.xform.SpaceType;
import edu.lorvalix.rap.jade.xform.ViewSpaceCoordinator;
import edu.lorvalix.rap.jade.xform.Xform;
import edu.lorvalix.rap.jade.xform.XformFactory;
import edu.lorvalix.rap.jade.xform.XformSpaceSpan;
import edu.lorvalix.rap.util.log.RapLogLevel;
import edu.lorvalix.rap.util.math.Rounding;
import edu.lorvalix.rap.util.transfer.CopySettings;
import edu.lorvalix.rap.util.transfer.DeleteableEvent;
import edu.lorvalix.rap.util.viewConfig.AxisCSGroup;
import edu.lorvalix.rap.util.viewConfig.CSGroup;
import edu.lorvalix.rap.util.viewConfig.ConfigException;
import edu.lorvalix.rap.util.viewConfig.MarginCSGroup;

import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.logging.Logger;

import org.jdom.Element;

/**
 * An AxisRenderer draws the coordinate axis as layer of plots
 * on the screen.  Subclasses handle the specifics of the axis
 * content.
 *
 */
public class AxisRenderer extends DataLayerRenderer
{
    //--- P r i v a t e   V a r i a b l e s ---------------------------------------------------------

    private static final Logger      _log            = Logger.getLogger( AxisRenderer.class.getName() );

    private static final int         DEFAULT_TICK_SIZE = 5;
    protected int                    _tickSize         = DEFAULT_TICK_SIZE;
    private AxisDataLayer            _axisLayer;         // model of the scale and range data
    private double                   _minAxisValue     = Double.NaN; // smallest value on the axis
    private double                   _maxAxisValue     = Double.NaN; // largest value on the axis
    private Point2D.Double           _plotOrigin       = new Point2D.Double(); // where does the first tick start
    private AxisCSGroup              _axisCSG;         // make available to subclasses
    private double[]                 _margins          = {0., 0., 0., 0.}; // assume no margins
    protected AxisDLContainerView    _axisDLCView;       // the container that arranges this AxisRenderer
    protected int                    _axisPositionAdjustment = 0;
    protected List                   _toolTipInfos           = new ArrayList(); // for tool tip stuff
    protected static DateFormat         _toolTipDateFormat;
    /**
     * One shared formatter prints tool-tip times in UTC, whatever the local zone, as
     * hour:minute:second, zone, then year.month.day.
     */
    static // initializes the static format for tool tips
    {
        _toolTipDateFormat = new SimpleDateFormat( "HH:mm:ss zzz yyyy.MM.dd" );
        _toolTipDateFormat.setTimeZone( TimeZone.getTimeZone( "UTC" ) );
    }

    public AxisRenderer()
    {
        // Tool tips for this axis use the label text and are sized from the string itself.
        setToolTipRenderer( new AxisToolTipRenderer() );
    }// constructor

    //--- C O P Y E R ---------------------------------------------------------------------------------

    /**
     * Returns a copy of this renderer made by the superclass.
     */
    @Override
    public Object copy( CopySettings settings )
        throws Exception
    {
        return (AxisRenderer) super.copy( settings );
    }// copy()

    @Override
    public CSGroup getCSGroup()
    {
        // The axis group is created lazily on first request. If creation fails, the warning is
        // logged and whatever the superclass holds, possibly null, is returned.
        if ( null == super.getCSGroup() )
        {
            try
            {
                CSGroup ourGroup = new AxisCSGroup();
                ourGroup.setLabel( "Axis configuration" );
                ourGroup.cacheState();
                setCSGroup( ourGroup );
            }
            catch ( ConfigException ce )
            {
                _log.warning( "AxisRenderer.getCSGroup: Cannot create AxisCSGroup:\n" + ce );
            }
        }
        return super.getCSGroup();
    } // getCSGroup()

    /**
     * Getter for the AxisCSGroup that defines how the axis data is rendered.
     * @param dlView the DataLayerView that holds lots of information for rendering.
     * @return the AxisCSGroup
     */
    protected AxisCSGroup getAxisCSGroup( DataLayerView dlView )
    {
        // The view's "csg_axis" group is cached on first use. It is cleared in objectDeleted so a
        // later view is looked up afresh.
        if ( _axisCSG == null )
        {
            _axisCSG = ( AxisCSGroup ) dlView.getCSGroup().getCSGroup( "csg_axis" );
        }
        return _axisCSG;
    } // getAxisCSGroup()

    /**
     * Returns the data layer being plotted.
     * @return the dataLayer as an AxisDataLayer
     */
    protected AxisDataLayer getAxisDataLayer()
    {
        return _axisLayer;
    } // getAxisDataLayer()

    /**
     * Get the top margin distance that this renderer was given at render time.
     * @return the top margin setting in screen pixels
     */
    protected double getTopMargin()
    {
        return _margins[ 0 ];
    }

    /**
     * Get the left margin distance that this renderer was given at render time.
     * @return the left margin setting in screen pixels
     */
    protected double getLeftMargin()
    {
        return _margins[ 1 ];
    }

    /**
     * Get the bottom margin distance that this renderer was given at render time.
     * @return the bottom margin setting in screen pixels
     */
    protected double getBottomMargin()
    {
        return _margins[ 2 ];
    }

    /**
     * Get the right margin distance that this renderer was given at render time.
     * @return the right margin setting in screen pixels
     */
    protected double getRightMargin()
    {
        return _margins[ 3 ];
    }

    /**
     * Return the maximum value to be displayed on the axis.
     * @return the maximum axis value
     */
    protected double getMaxAxisValue()
    {
        return _maxAxisValue;
    } // getMaxAxisValue()


    /**
     * Return the minimum value to be displayed on the axis.
     * @return the minimum axis value
     */
    protected double getMinAxisValue()
    {
        return _minAxisValue;
    } // getMinAxisValue()


    /**
     * Getter for the plotting origin, calculated at each render call (screen coords).
     * @return Point2D.Double holding the screen coordinates of the plot origin.
     */
    protected Point2D.Double getPlotOrigin()
    {
        return _plotOrigin;
    } // getPlotOrigin()


    /**
     * Sets the axis data layer.
     * @param axisLayer the AxisDataLayer to set
     */
    protected void setAxisDataLayer( AxisDataLayer axisLayer )
    {
        _axisLayer = axisLayer;

        // The range is copied from the layer on every doRender, so tick values follow the layer's
        // current min and max.
        _minAxisValue = _axisLayer.getMin();
        _maxAxisValue = _axisLayer.getMax();
    } // setAxisDataLayer()

    /**
     * Set the container view for this AxisRenderer.
     * @param dlcView the AxisDLContainerView that represents this AxisRenderer
     */
    public void setAxisDLContainerView( AxisDLContainerView dlcView )
    {
        _axisDLCView = dlcView;
    } // setAxisDLContainerView()


    /**
     * Set the amount of adjustment necessary to position the axis so it does not
     * overlap the bounding margin rectangle for this data layer view.
     * @param distFromMarginInnerEdge distance from the appropriate margin
     */
    private void setAxisPositionAdjustment( int distFromMarginInnerEdge )
    {
        _axisPositionAdjustment = distFromMarginInnerEdge;
    } // setAxisPositionAdjustment()

    /**
     * Save the location to be used as the origin of the plot (in screen coords).
     * @param plotOrigin screen coords of plotting origin
     */
    protected void setPlotOrigin( Point2D.Double plotOrigin )
    {
        _plotOrigin = plotOrigin;
    } // setPlotOrigin()

    /**
     * Save the current margin setup.
     * @param margins array of margins for (top, left, bottom, right)
     */
    private void setMargins( double[] margins )
    {
        _margins = margins;
    } // setMargins()

    //--- R e f e r e n c e d   O b j e c t   O p e r a t i o n s ------------------------------------

    /**
     * Resolves references to the container view.
     */
    @Override
    public void resolveXMLObjectRefs( Element element, Map bucket )
        throws Exception
    {
        super.resolveXMLObjectRefs( element, bucket );

        AxisDLContainerView dlcView = ( AxisDLContainerView )
                ReferencedObjectUtils.resolveReferencedObject(
                    element,
                    "DLContainerView",
                    bucket
                );

        // A container view is required because validate and doRender call into it on every render.
        if ( null == dlcView )
        {
            throw new InvalidXMLException(
                "AxisRenderer.resolveXMLObjectRefs: no AxisDLContainerView found." );
        }

        setAxisDLContainerView( dlcView );
    }// resolveXMLObjectRefs()

    /**
     * Stores a reference to the container view.
     */
    @Override
    public Element toXML( Map bucket )
    {
        Element element = super.toXML( bucket );
        if ( null == element )
        {
            return null;
        }

        element.setAttribute( "DLContainerView", _axisDLCView.getId() );

        return element;
    }// toXML()

    //--- R e n d e r   O p e r a t i o n s ------------------------------------------------------

    /**
     * Gather up the state of the data layer view, and the layer
     * to render; check for class and paintability.
     */
    protected boolean validate( DataLayerView dlView, DataLayer layerToRender )
        throws RendererException
    {
        // A layer of the wrong class is an error. A missing graphics context or a hidden view only
        // skips this render.
        if ( ! (layerToRender instanceof AxisDataLayer) )
        {
            throw new RendererException( "Cannot render a " + layerToRender.getClass().getName() +
                " when expecting a AxisDataLayer in AxisRenderer.render(). " );
        }

        if ( null == _axisDLCView.getGraphics() )
        {
            return false;
        }

        if ( ! dlView.isVisible() )
        {
            return false;
        }

        AxisDataLayer axisLayer = ( AxisDataLayer ) layerToRender;

        // A layer with nothing plotted hides its view, so later renders stop at the isVisible
        // check until the view is shown again.
        if ( ! axisLayer.hasPlottedData() )
        {
            dlView.setVisible( false );
            return false;
        }
        return true;
    }// validate()


    /**
     * Renders the layer to screen, checking validity.
     */
    @Override
    public void render( DataLayerView dlView, DataLayer layerToRender, Graphics graphics )
        throws RendererException
    {
        if ( !validate( dlView, layerToRender ) )
        {
            return;
        }

        try
        {
            // ConfigException is rethrown as RendererException so callers deal with one exception
            // type.
            doRender( dlView, layerToRender, graphics );
            return;
        }
        catch ( ConfigException ce )
        {
            throw new RendererException( "AxisRenderer.render failed", ce );
        }
    }// render()


    protected void doRender( DataLayerView dlView, DataLayer layerToRender, Graphics graphics )
        throws ConfigException, RendererException
    {
        AxisDataLayer axisLayer = ( AxisDataLayer ) layerToRender;

        // This must come first: the getters for min, max and the layer read what it stores.
        setAxisDataLayer( axisLayer ); // store for use in other methods

        boolean isHorizontal = getAxisDataLayer().isHorizontal();

        AxisCSGroup axisCSG = ( AxisCSGroup ) dlView.getCSGroup().getCSGroup( "csg_axis" );
        MarginCSGroup marginCSG = (MarginCSGroup) dlView.getCSGroup().getCSGroup( "csg_margin" );

        // Pixel distance that moves the axis off the inner edge of its margin. It is applied
        // perpendicular to the axis.
        int axisPositionAdjustment = _axisDLCView.getDistanceFromMarginEdge( dlView );

        if ( Double.isNaN( axisPositionAdjustment ) )
        {
            throw new RendererException( "Cannot render a " + layerToRender.getClass().getName() +
                ": DatalayerView has no margin bounds assoicated with it." );
        }

        // Margin indices follow the getter order used here: 0 top, 1 left, 2 bottom, 3 right.
        int whichMargin = marginCSG.getWhichMargin();

        // margins 0 and 1 shift the axis in the negative screen direction
        if ( whichMargin == 0 || whichMargin == 1 )
        {
            // For example, a distance of 12 in the left margin becomes -12, which moves a vertical
            // axis 12 pixels to the left.
            axisPositionAdjustment *= -1;
        }

        setAxisPositionAdjustment( axisPositionAdjustment );

        graphics.setColor( axisCSG.getAxisColor() );

        graphics.setFont( axisCSG.getAxisFont() );

        ModelSpaceCoordinator msc = getAxisDataLayer().getModelSpaceCoordinator();
        ViewSpaceCoordinator vsc = dlView.getViewSpaceCoordinator();

        if ( null != msc && null != vsc )
        {
            ScreenSpace screenSpace = ( ScreenSpace ) vsc.getSpace( SpaceType.SCREEN );

            // Stored so the label code can place text with getBottomMargin and getLeftMargin.
            setMargins( screenSpace.getMargins() );

            // get the data layer view's transformation
            XformSpaceSpan xformSpan = new XformSpaceSpan( SpaceType.GRID, SpaceType.SCREEN );

            Space modelSpace = msc.getSpace( SpaceType.MODEL );


            Xform xformToUse = XformFactory.getInstance().createXform( msc, vsc, xformSpan );

            // The model origin mapped to screen is where the first tick and the axis line start.
            setPlotOrigin( xformToUse.xform( modelSpace.getOrigin(), null ) );

            // now find upper right corner of bounding box
            Point2D.Double screenUpperRight = xformToUse.xform
                        (
                            new Point2D.Double
                                (
                                    modelSpace.getOrigin().getX()
                                        + modelSpace.getXExtent(),
                                    modelSpace.getOrigin().getY()
                                        + modelSpace.getYExtent()
                                ),
                            null
                         );

            // build tick interval and locations independently of graphics coordinates

            double modelAxisLength = modelSpace.getYExtent(); // vertical coordinate by default
            // Only one model coordinate advances along the axis. The other stays at the origin, so
            // the axis runs along the model box's bottom or left edge.
            double modelTickLocation = modelSpace.getOrigin().getY(); // vertical coordinate by default

            if ( isHorizontal )
            {
                modelAxisLength = modelSpace.getXExtent();
                modelTickLocation = modelSpace.getOrigin().getX(); // horizontal coordinate
            }

            int numTickIntervals = axisCSG.getTickIntervalCount();

            // For example, an extent of 100 with 4 intervals gives a gap of 25, and a range of 0
            // to 10 gives a value step of 2.5 per tick.
            double modelTickGap = modelAxisLength / (double)numTickIntervals;

            double tickValueIncrement =
                ( getMaxAxisValue() - getMinAxisValue() ) / (double)numTickIntervals;

            Point2D.Double prevSP = new Point2D.Double();
            Point2D.Double tempSP = new Point2D.Double();
            Point2D.Double nextSP = new Point2D.Double();

            // prepare ToolTipInfo
            drawAxisLabel( dlView, isHorizontal, graphics, getPlotOrigin(), screenUpperRight );

            double axisTickValue = getMinAxisValue();

            // Index 0 only sets the start point. The remaining numTickIntervals+1 passes each draw
            // a segment and the tick at its start: 4 intervals give 6 passes and 5 segments,
            // ending one gap past the model extent.
            for ( int tickIndex=0; tickIndex < numTickIntervals+2; tickIndex++ )
            {
                if ( tickIndex > 0 )
                {
                    modelTickLocation += modelTickGap;
                }

                if ( isHorizontal )
                {
                    tempSP.setLocation( modelTickLocation, modelSpace.getOrigin().getY() );
                }
                else
                {
                    tempSP.setLocation( modelSpace.getOrigin().getX(), modelTickLocation );
                }

                if ( tickIndex == 0 )
                {
                    // The first transform allocates a new point. Later ones reuse nextSP as the
                    // destination.
                    prevSP = xformToUse.xform( tempSP, null );

                    if ( isHorizontal )
                    {
                        // The shift is perpendicular to the axis: y for a horizontal axis, x for a
                        // vertical one.
                        prevSP.y += _axisPositionAdjustment;
                    }
                    else
                    {
                        prevSP.x += _axisPositionAdjustment;
                    }
                }
                else
                {
                    nextSP = xformToUse.xform( tempSP, nextSP );

                    if ( isHorizontal )
                    {
                        nextSP.y += _axisPositionAdjustment;
                    }
                    else
                    {
                        nextSP.x += _axisPositionAdjustment;
                    }

                    // A segment is drawn if either end is on screen, so partly visible intervals
                    // still appear.
                    if ( vsc.isOnScreen( prevSP ) || vsc.isOnScreen( nextSP ) )
                    {
                        // draw the axis line for this interval
                        graphics.drawLine( (int) prevSP.getX(), (int) prevSP.getY(),
                                           (int) nextSP.getX(), (int) nextSP.getY() );

                        drawAxisTick( dlView, isHorizontal, prevSP, axisTickValue, graphics );
                    }
                    // The value advances for every interval, drawn or not, so labels match
                    // their tick positions.
                    axisTickValue += tickValueIncrement;
                    // Coordinates are copied rather than the reference, since nextSP is
                    // overwritten by the next transform; aliasing would make both ends the same
                    // point.
                    prevSP.x = nextSP.x;
                    prevSP.y = nextSP.y;
                }// else not first tick
            }// for each tickIndex
        } // if msc and vsc not null
        else
        {
            // Not an error: the coordinators may simply not be set up yet.
            _log.log( RapLogLevel.METHOD_BOUNDARY,
                      "AxisRenderer.render: cannot yet render; msc or vsc is null." );
        }//else
    }// doRender()

    /**
     * Draw a single tick and axis label.
     */
    protected void drawAxisTick( DataLayerView dlView, boolean isHorizontal,
                                 Point2D.Double tickPoint, double tickValue, Graphics graphics )
        throws ConfigException
    {        
        // Screen y grows downward, so adding _tickSize (5 pixels by default) puts a horizontal
        // tick below the axis.
        if ( isHorizontal )
        {
            // start below the axis
            graphics.drawLine( (int) tickPoint.getX(), (int) tickPoint.getY() + _tickSize,
                               (int) tickPoint.getX(), (int) tickPoint.getY() );
        }
        else
        {
            // start left of the axis
            graphics.drawLine( (int) tickPoint.getX() - _tickSize, (int) tickPoint.getY(),
                               (int) tickPoint.getX(), (int) tickPoint.getY() );
        }

        AxisCSGroup axisCSG = getAxisCSGroup( dlView );

        String tickLabel = Rounding.toSizedString(
            tickValue, axisCSG.getTickLabelMaxChars(), axisCSG.isScientificNotation() );


        // Measured with the font set in doRender, so this must run after setFont.
        int[] stringDims = getStringDimensions( tickLabel, graphics );
        int labelLength = stringDims[ 0 ];
        int labelHeight = stringDims[ 1 ];

        Graphics2D g2D = ( Graphics2D ) graphics;
        if ( isHorizontal )
        {
            // The label is centred on the tick. Its baseline sits one text height plus the tick
            // length below the axis, clearing the tick mark.
            g2D.drawString( tickLabel, (int) tickPoint.getX() - labelLength / 2,
                            (int) tickPoint.getY() + labelHeight + _tickSize );
        }
        else
        {
            g2D.drawString( tickLabel ,(int) tickPoint.getX() - labelLength,
                            (int) tickPoint.getY() - labelHeight / 2 );
        }
    }// drawAxisTick()

    /**
     * Draw and record the axis label
     */
    protected void drawAxisLabel( DataLayerView dlView, boolean isHorizontal, Graphics graphics,
        Point2D.Double screenLowerLeft, Point2D.Double screenUpperRight )
    throws ConfigException
    {
        AxisCSGroup axisCSG = getAxisCSGroup( dlView );

        Polygon axisLabelPolygon = null;

        Graphics2D g2D = ( Graphics2D ) graphics;

        String axisLabel = axisCSG.getAxisLabel();
        int[] labelDims = axisCSG.getAxisLabelDimensions( graphics );
        int axisLabelLength = labelDims[ 0 ];
        int axisLabelHeight = labelDims[ 1 ];

        labelDims = axisCSG.getTickLabelDimensions( graphics );

        int tickLabelLength = labelDims[ 0 ];

        if ( Double.isNaN( tickLabelLength ) || tickLabelLength == 0 )
        {
            // With no measured tick label width, the tick length stands in, so the axis label
            // still clears the tick.
            tickLabelLength = _tickSize; // default length for a tick
        }

        Point2D.Double labelMidpoint;

        if ( isHorizontal )
        {
            double screenWidth = Math.abs( screenUpperRight.x - screenLowerLeft.x );
            if ( axisLabelLength > screenWidth )
            {
                // Labels wider than the axis span are cut to fit, then measured again so later
                // placement uses the shortened width.
                axisLabel = truncateLabel( axisLabel, screenWidth, graphics );

                axisLabelLength = getStringDimensions( axisLabel, graphics )[ 0 ];

            }

            labelMidpoint = new Point2D.Double
                                (
                                    screenWidth / 2.,
                                    screenLowerLeft.getY() +
                                        getBottomMargin() + _axisPositionAdjustment - axisLabelHeight
                                );

            // draw the label
            g2D.drawString( axisLabel, (int)labelMidpoint.getX() - axisLabelLength,
                            (int)labelMidpoint.getY() );

            // need a polygon so we know the bounds of the string for the tool tip info
            int polygonMinX = (int)labelMidpoint.getX() - axisLabelLength;
            // drawString positions by baseline, so the tool-tip box runs one text height above it.
            int polygonMinY = (int)labelMidpoint.getY() - axisLabelHeight;
            int polygonMaxX = polygonMinX + axisLabelLength;
            int polygonMaxY = polygonMinY + axisLabelHeight;

            axisLabelPolygon = new Polygon
                (
                    new int[] { polygonMinX, polygonMinX, polygonMaxX, polygonMaxX },
                    new int[] { polygonMinY, polygonMaxY, polygonMaxY, polygonMinY },
                    4
                );
        } // horizontal
        else
        {
            double screenHeight = Math.abs( screenUpperRight.y - screenLowerLeft.y );
            if ( axisLabelLength > screenHeight )
            {
                axisLabel = truncateLabel( axisLabel, screenHeight, graphics );

                axisLabelLength = getStringDimensions( axisLabel, graphics )[ 0 ];

            }
            // Rotate the string 90 degrees counter-clockwise.
            int halfwayDownAxis = (int)screenUpperRight.getY() + axisLabelLength / 2;

            labelMidpoint =
                new Point2D.Double
                    (
                        getLeftMargin() + _axisPositionAdjustment,
                        halfwayDownAxis + axisLabelLength / 2
                    );


            // The vertical label is pushed past the tick labels plus AxisCSGroup.LABEL_BUFFER so
            // the two do not overlap.
            int leftShift = tickLabelLength + AxisCSGroup.LABEL_BUFFER;

            // save original affine so we can restore, then do the rotation
            AffineTransform origAffine = g2D.getTransform();

            // Rotating by -π/2 about the label point turns the text to read bottom to top. The
            // original transform is restored right after drawing.
            AffineTransform rotateAffine = new AffineTransform();
            rotateAffine.concatenate( origAffine );

            rotateAffine.rotate(
                -( Math.PI / 2. ),
                labelMidpoint.getX(),
                labelMidpoint.getY() );

            g2D.setTransform( rotateAffine );

            g2D.drawString( axisLabel, (int)labelMidpoint.getX(),
                            (int)labelMidpoint.getY() - leftShift );

            // restore the original affine transform for any subsequent displays.
            g2D.setTransform( origAffine );

            // need a polygon so we know the bounds of the string for the tool tip info.
            int polygonMinX = (int)( labelMidpoint.getX() - leftShift ) - axisLabelHeight;
            int polygonMinY = halfwayDownAxis - axisLabelLength / 2;

            int polygonMaxX = polygonMinX + axisLabelHeight;

            int polygonMaxY = polygonMinY + axisLabelLength;

            axisLabelPolygon = new Polygon
                (
                    new int[] { polygonMinX, polygonMinX, polygonMaxX, polygonMaxX },
                    new int[] { polygonMinY, polygonMaxY, polygonMaxY, polygonMinY },
                    4
                );
        }

        ( (ToolTipRendererTextImpl) getToolTipRenderer() ).setToolTipText( axisCSG.getAxisLabel() );

        // The tool-tip box is recorded so hovering over the label shows the full, untruncated
        // label text.
        _toolTipInfos = new ArrayList();
        _toolTipInfos.add
            (
                new ToolTipInfo
                    (
                        dlView,
                        axisLabelPolygon,
                        axisCSG.getAxisLabel(),
                        getToolTipRenderer()
                    )
            );

        dlView.setToolTipInfos( _toolTipInfos );
    }// drawAxisLabel()

    /**
     * Cuts the label in proportion to pixel width and appends "...". For example, 40 characters
     * measuring 400 pixels, cut to 200, give a ratio of 0.5, so 20 - 3 = 17 characters plus "...".
     * Math.max keeps very narrow targets to just "...".
     */
    protected String truncateLabel( String label, double desiredLength, Graphics graphics )
    {
        int currentLength = getStringDimensions( label, graphics )[ 0 ];

        double ratio = desiredLength / (double)currentLength;
        // A label that already fits, including one that measures zero width, is returned
        // unchanged.
        if ( ratio >= 1. )
        {
            return label;
        }

        int charCount = label.length();

        String truncatedLabel = label.substring( 0, Math.max( 0, (int) ( (double)charCount * ratio ) - 3 ) );

        return truncatedLabel + "...";
    }// truncateLabel()

    /**
     * Get the width and height of the specified string drawn in a particular font.
     *
     * @return array where [ 0 ] is length, [ 1 ] is height
     */
    protected int[] getStringDimensions( String s, Graphics graphics )
    {
        int stringLength = 0;
        int stringHeight = 0;

        // Uses the font currently set on the graphics, so results depend on call order.
        FontMetrics fontMetrics = graphics.getFontMetrics();
        stringLength = fontMetrics.stringWidth( s );
        stringHeight =
        (int) fontMetrics.getLineMetrics( s, graphics ).getHeight();

        return new int[] { stringLength, stringHeight };
    }

    //--- D e l e t i o n   I n t e r f a c e ------------------------------------------------------

    /*
     * Reacts only to the deletion of a DataLayerView: passes the event on to
     * the superclass and drops the cached axis settings and container view.
     * @param e DeleteableEvent fired when a deleteable object is deleted.
     */
    @Override
    public void objectDeleted( DeleteableEvent e )
    {
        // Only DataLayerView deletions matter here; every other deletable is ignored, including by
        // the superclass.
        if ( ! ( e.getDeleteable() instanceof DataLayerView ) )
        {
            return;
        }

        super.objectDeleted( e );

        _axisCSG      = null;
        _axisDLCView  = null;

    } // objectDeleted()

}// class AxisRenderer
