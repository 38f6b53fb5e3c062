/*
 * Draws one field of a cross-section MDV grid as filled contours, contour lines, or both, and
 * draws contour labels on request. renderContours checks the layer and its value object and takes
 * only the first field name. It builds a grid-to-screen transform and reads drawing options from
 * the "csg_contourGrid" style group. recalcIntervals fills the inherited _min, _max and _delta
 * fields, which persist between calls. Everything is packed into one ContourParameters and passed
 * to RasContours. renderLabels reads font colour and label density from this renderer's own group
 * and calls RasContours.doDrawLabels.
 */
package edu.lorvalix.rap.jade.extensions.mdv.view;

import edu.lorvalix.rap.jade.appcore.JAM;
import edu.lorvalix.rap.jade.appcore.JAMLocator;
import edu.lorvalix.rap.jade.extensions.mdv.model.MdvDataDesc;
import edu.lorvalix.rap.jade.extensions.mdv.model.MdvDataLayer;
import edu.lorvalix.rap.jade.extensions.mdv.model.MdvVO;
import edu.lorvalix.rap.jade.extensions.mdv.model.MdvVOImpl;
import edu.lorvalix.rap.jade.extensions.mdv.model.MdvXSectDataLayer;
import edu.lorvalix.rap.jade.model.DataLayer;
import edu.lorvalix.rap.jade.view.DataLayerView;
import edu.lorvalix.rap.jade.view.legend.ColorScale;
import edu.lorvalix.rap.jade.view.legend.ColorScaleMap;
import edu.lorvalix.rap.jade.view.renderer.RendererException;
import edu.lorvalix.rap.jade.view.util.ContourGridCSGroup;
import edu.lorvalix.rap.jade.xform.ModelSpaceCoordinator;
import edu.lorvalix.rap.jade.xform.SpaceType;
import edu.lorvalix.rap.jade.xform.ViewSpaceCoordinator;
import edu.lorvalix.rap.jade.xform.Xform;
import edu.lorvalix.rap.jade.xform.XformFactory;
import edu.lorvalix.rap.jade.xform.XformSpaceSpan;
import edu.lorvalix.rap.util.log.LoggerUtils;
import edu.lorvalix.rap.util.log.RapLogLevel;
import edu.lorvalix.rap.util.transfer.CopySettings;
import edu.lorvalix.rap.util.viewConfig.ConfigException;
import edu.lorvalix.rap.util.viewConfig.GridContourCSGroup;
import edu.lorvalix.rap.util.viewConfig.LineContourCSGroup;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.math.BigDecimal;
import java.util.List;
import java.util.logging.Logger;

/**
 * Renders cross-section MdvDataLayers as contour lines and filled contours.
 */
public class XSectMdvContourRenderer extends MdvContourRenderer
{

    /**
     * Shared by every instance; this is the only field the class declares, so the superclass copy
     * covers all instance state.
     */
    private static final Logger _log = Logger.getLogger(XSectMdvContourRenderer.class.getName());

    /**
     * Copies this renderer via the superclass copy.
     *
     * @param copySettings instructions on how to do the copy
     * @return copy of this renderer
     * @throws java.lang.Exception
     */
    public Object copy ( CopySettings copySettings ) throws Exception
    {
        // The cast relies on super.copy returning an object of this runtime class; any other type
        // fails here with ClassCastException.
        XSectMdvContourRenderer copyOfThis =
                (XSectMdvContourRenderer) super.copy(copySettings);

        return copyOfThis;
    }


    /**
     * Overridden superclass method.
     * <p/>
     * Render contour lines in MDV form.
     *
     * @param dataLayerView (instance of this renderer's view)
     * @param layerToRender (instance of this renderer's model) current layer being rendered
     * @param graphicsCtx   the layerToRender will use this Graphics context to rendered itself
     * @throws edu.lorvalix.rap.jade.view.renderer.RendererException render has failed
     */
    public void renderContours ( DataLayerView dataLayerView,
                                 DataLayer layerToRender,
                                 Graphics graphicsCtx ,
                                 List labels)
            throws RendererException
    {


        // Any layer that is not an MdvDataLayer is rejected before the casts below could fail.
        if ( !( layerToRender instanceof MdvDataLayer))
        {
            throw new RendererException("Cannot render a " +
                    layerToRender.getClass().getName() +
                    " when expecting a MdvDataLayer in MdvContourRenderer.renderContours()" +
                    " for the layer " + layerToRender.getDisplayName() );
        } // if


        MdvDataLayer mdvLayer = (MdvDataLayer) layerToRender;
        // A layer that is an MdvDataLayer but not an MdvXSectDataLayer still fails here with
        // ClassCastException.
        MdvXSectDataLayer xsectLayer = (MdvXSectDataLayer) mdvLayer;

        // A wrong value object type is only logged, and rendering goes on; the checked null case
        // below is what stops drawing.
        if ( !( layerToRender.getValueObject() instanceof MdvVO) )
        {
            _log.severe("Cannot render a " +
                    layerToRender.getValueObject().getClass().getName() +
                    " when expecting a MdvVO in MdvContourRenderer.render() for the layer = " +
                    layerToRender.getDisplayName() );
        }

        MdvVO tempMdvVO = mdvLayer.getMdvVO();

        // A missing value object ends rendering quietly with a developer warning, and nothing is
        // drawn.
        if ( tempMdvVO == null )
        {
            _log.log(RapLogLevel.DVLPR_WARNING, "Cannot render a null MdvVO in MdvContourRenderer.render() for the layer = " +
                    layerToRender.getDisplayName() );
            return;
        }
        MdvVOImpl mdvVO = (MdvVOImpl)tempMdvVO;

        ViewSpaceCoordinator vsc = dataLayerView.getViewSpaceCoordinator();
        ModelSpaceCoordinator msc = mdvLayer.getModelSpaceCoordinator();

        // The span maps grid space to screen space, so the x and y coordinates built below are
        // grid indices and not screen pixels.
        Xform xformToUse =
                XformFactory.getInstance().createXform(msc, vsc,
                        new XformSpaceSpan(SpaceType.GRID, SpaceType.SCREEN) );


        MdvDataDesc currentDesc = (MdvDataDesc)mdvLayer.getCurrentDataDesc();
        String zerothFieldName = null;

        // only the first field is rendered
        String [] fields = currentDesc.getMdvFieldNames();
        // A null or empty field list throws before the transform is checked, so it wins over a
        // missing transform.
        if (fields != null && fields.length != 0){
            zerothFieldName = fields[0];
        } else {
            throw new IllegalStateException("The XSectMdvContour has a currentDesc that has " +
                    "zero mdv fields for the layer " + layerToRender.getDisplayName());
        }


        // A missing transform only logs and returns, unlike most config failures here, which
        // throw.
        if ( xformToUse == null )
        {
            _log.warning(
                    "MdvContourRenderer: layer named '" + dataLayerView.getDataLayer().getDisplayName() +
                            "' not rendering, suitable transform not found");
            return;
        }

        // If the view has no "csg_contourGrid" group, this yields null and the next call throws
        // NullPointerException.
        ContourGridCSGroup csGroupGrid = (ContourGridCSGroup)
                dataLayerView.getCSGroup().getCSGroup("csg_contourGrid");

        LineContourCSGroup lineContourCSGroup = null;
        try
        {
            lineContourCSGroup = csGroupGrid.getLineContourCSGroup();
        } catch (ConfigException e)  {
            throw new RendererException("Cannot get LineContourCSGroup for the layer " + layerToRender.getDisplayName() + ": " + e);
        }

        GridContourCSGroup gridContourCSGroup = null;
        try
        {
            gridContourCSGroup = csGroupGrid.getGridContourCSGroup();
        } catch (ConfigException e)  {
            throw new RendererException("Cannot get GridContourCSGroup for the layer " + layerToRender.getDisplayName() + ": " + e);
        }




        // Line contours and filled contours are switched independently, so both, one or neither
        // may be drawn.
        boolean showContourLines = csGroupGrid.isShowingLineContours();

        String gridRenderingStyle = null;
        try
        {
            gridRenderingStyle = csGroupGrid.getGridRenderingStyle();
        } catch (ConfigException e)
        {
            e.printStackTrace();
        }
        // Filled contours need the exact style string "Contoured"; if reading the style fails, the
        // style stays null and no fill is drawn.
        boolean showFilledContours = ("Contoured".equals(gridRenderingStyle)) ;

        boolean smoothData = csGroupGrid.isShowingSmoothData();
        boolean desmoothData = csGroupGrid.isShowingDeSmoothData();

        try
        {
            // Coefficients are read only when their flag is on, so the inherited smoothingCoeff
            // and desmoothingCoeff otherwise keep earlier values, which are still copied into
            // params.
            if ( smoothData )
            {
                smoothingCoeff = csGroupGrid.getSmoothingCoeff();
                _log.finer("The MdvContourRenderer: smoothing turned on, coeff= " + smoothingCoeff);
            }
        } catch (ConfigException ex) { ex.printStackTrace(); }
        try
        {
            if ( desmoothData )
            {
                desmoothingCoeff = csGroupGrid.getDeSmoothingCoeff();
                _log.finer("The MdvContourRenderer: desmoothing turned on, coeff= " + desmoothingCoeff);
            }
        } catch (ConfigException ex) { ex.printStackTrace(); }


        // Defaults to 2 places when the config read fails; in colour-scale line mode it is
        // overwritten from the scale's range values.
        int lineContourMaxPrecision = 2;
        try
        {
            lineContourMaxPrecision = lineContourCSGroup.getLineContourMaxPrecision();
        } catch (ConfigException ex)
        {
            ex.printStackTrace();
        }

        // Falls back to a thickness of 1 pixel if the group cannot supply one.
        int contourLineThickness = 1;
        try
        {
            contourLineThickness = lineContourCSGroup.getContourLineThickness();
        }catch (ConfigException ex) {ex.printStackTrace();}

        // Must run before params.min, max and delta are copied, since those come from the fields
        // this call sets.
        recalcIntervals(dataLayerView);

        // contour line color stuff
        boolean useColorScaleForLineContours = false ;
        Color contourLineColor = null;
        ColorScale contourLineColorScale = null;

        try
        {
            // Unlike most options here, failing to read this flag is fatal, because it decides
            // which line-colour source must exist.
            useColorScaleForLineContours = lineContourCSGroup.useColorScaleBinsAsLineContourIntervals();
        } catch (ConfigException ce)
        {
            throw new IllegalStateException("The XSectMdvContourRenderer could not get CSGroup boolean for useColorScaleBinsAsLineContourIntervals() for the layer "
                    + layerToRender.getDisplayName());
        }


        // Starts from the view's current scale and replaces it only when the configured id
        // resolves in the JAM's ColorScaleMap. A ConfigException while reading the id silently
        // keeps the view's scale.
        if (useColorScaleForLineContours)
        {
            contourLineColorScale = dataLayerView.getCurrentColorScale();

            try
            {
                JAM jam = null;
                String colorScaleId = lineContourCSGroup.getContourLineColorScaleId();
                // Failing to find this renderer's JAM is turned into IllegalStateException, not
                // RendererException.
                try{ jam = JAMLocator.getJAMLocator().getJAM(getJAMId()); }
                catch ( Exception e) {
                     throw new IllegalStateException("Could not get JAM for layer: " + layerToRender.getDisplayName());
                  }

                ColorScaleMap csMap = jam.getColorScaleMap();
                ColorScale customScale = csMap.getColorScale(colorScaleId);

                if ( customScale != null )
                {
                    // Use this ColorScale instead of the one that is used to color the areas.
                    contourLineColorScale = customScale;
                }
            }  catch (ConfigException e) {}


            // Without a scale, line colours cannot be chosen. The step after this check sets the
            // precision from the scale's smallest range value. For example, 0.25 becomes
            // BigDecimal "0.25" with scale 2, so the precision is 2. A value of 10.0 strips to
            // 1E+1 with scale -1, which Math.max clamps to 0.
            if ( contourLineColorScale == null )
            {
                throw new RendererException("Cannot draw MdvDataLayer contour lines for: " +
                        layerToRender.getDisplayName() +
                        " because a color scale has not been set on the View." +
                        "  In MdvContourRenderer.render().");


            }

            // Match the line precision to the scale of the smallest ColorScale range value.
            lineContourMaxPrecision = Math.max(0, new BigDecimal(String.valueOf(contourLineColorScale.getMinValueInRanges())).stripTrailingZeros().scale());

        }
        else
        {
            try
            {
                // In single-colour mode the colour must come from config; failure is fatal, so
                // contourLineColor is non-null whenever lines use it.
                contourLineColor = lineContourCSGroup.getLineColor();
            } catch (ConfigException ce)
            {
                throw new IllegalStateException("The XSectMdvContourRenderer is set to NOT use a ColorScale for line colors, and no Color is specified either " +
                        "-- for the layer " + layerToRender.getDisplayName());
            }

        } // Drawing line contours with a color


        boolean useColorScaleForGridContourIntervals = false ;
        ColorScale contourGridColorScale = null;

        try
        {
            // On failure the flag stays false, so filled contour intervals then come from _min,
            // _max and _delta.
            useColorScaleForGridContourIntervals = gridContourCSGroup.useColorScaleBinsAsGridContourIntervals();
        } catch (ConfigException ce)
        {
            LoggerUtils.logStackTrace(_log, ce);
        }

        // The view's current scale is required even when only lines are drawn, because this check
        // runs before the fill/line decision.
        contourGridColorScale = dataLayerView.getCurrentColorScale();
        if (contourGridColorScale == null)
        {
            throw new RendererException("Cannot draw MdvDataLayer " +
                    layerToRender.getDisplayName() +
                    " because a color scale has not been set on the View." +
                    "  In MdvContourRenderer.render().");
        }




        // Carries every input the RasContours calls need, so all drawing calls below share the
        // same grid, transform and intervals.
        ContourParameters params = new ContourParameters();

        params.xformToUse = xformToUse;
        params.vsc = vsc;
        params.fieldName = zerothFieldName;
        params.graphics = graphicsCtx;
        // Precision for contour LINES ...and comparing floating point numbers.
        params.maxPrecision = lineContourMaxPrecision;
        params.smoothData = smoothData;
        params.smoothCF = smoothingCoeff;
        params.desmoothData = desmoothData;
        params.desmoothCF = desmoothingCoeff;
        // The field's values as a flat float array; its length must match the column count times
        // the level count, checked below.
        params.values = mdvVO.getValuesAsFloatArray(zerothFieldName);
        params.missingValue = mdvVO.getMissingValue();
        params.badValue = mdvVO.getBadValue();
        params.min = _min;
        params.max = _max;
        params.delta = _delta;
        params.useColorScaleForColoringLineContours = useColorScaleForLineContours;
        params.useColorScaleForGridContourIntervals = useColorScaleForGridContourIntervals;
        params.contourLineThickness = contourLineThickness;
        params.labels = labels;

        // Set up the arrays of x and y grid coordinates.
        params.xArray = new double[mdvVO.getXCount()];
        // The vertical axis of a cross-section is the level count from getZCount, not a y
        // dimension.
        params.yArray = new double[mdvVO.getZCount()];

        // For example, 100 columns by 30 levels need exactly 3000 values; any mismatch throws
        // before drawing. Once this passes, x positions are cell centres (0.5, 1.5, …), while
        // levels sit at whole indices 0, 1, 2.
        if (params.xArray.length * params.yArray.length != params.values.length)
        {
            throw new IllegalStateException("Problem while rendering contours: " +
                    "the xArray.length * yArray.length should equal " +
                    params.values.length +
                    ".  xArray.length=" + params.xArray.length +
                    ", yArray.length=" + params.yArray.length +
                    ", values.length=" + params.values.length);
        }

        // populate the xArray
        for (int i = 0; i < params.xArray.length; i++)
            params.xArray[i] = i + 0.5;

        // populate the y Array with the levels' grid positions; the transform gives their altitudes
        for( int i = 0; i < mdvVO.getZCount(); i++)
            params.yArray[i] = i;


        if ( showFilledContours )
        {

            // A non-gradient scale is accepted only when its bins themselves serve as the fill
            // intervals.
            if ( !contourGridColorScale.isGradient() && !useColorScaleForGridContourIntervals)
            {
                // We do this check so as to not allow the situation of using a non-gradient ColorScale
                // to draw a contoured version of the data.  It will be misleading.
                // Drawing the data in 'gridded' form with a non-gradient ColorScale is allowed.
                throw new IllegalStateException("Min/max/interval configuration of filled contours can not be used with " +
                        "Non-gradient ColorScales. This could result in misleading representations of the data. Layer: " +
                        layerToRender.getDisplayName());

            }

            // Fills are painted before lines on the same Graphics, so the contour lines appear on
            // top of the filled areas.
            RasContours.doFillContours(params, contourGridColorScale);
        }

        // Contour (iso) lines.
        if ( showContourLines )
        {
            // The overload matches the colour source chosen earlier; in scale mode
            // contourLineColor is null, and in colour mode contourLineColorScale is null.
            if (params.useColorScaleForColoringLineContours)
                RasContours.doDrawContourLines(params, contourLineColorScale);
            else
                RasContours.doDrawContourLines(params, contourLineColor);
        }

    } // renderContours


    /**
     * Draws the given labels through RasContours.doDrawLabels. Colour and density come from this
     * renderer's own CSGroup, not from the view's group used by renderContours.
     */
    public void renderLabels ( DataLayerView dataLayerView, Graphics graphics,
                               Font font, List labels, int precision,
                               boolean useColorScaleForColoringLineContours, ColorScale colorScale )
    {
        // The view's pixel size and coordinator let doDrawLabels place the labels in screen space.
        int screenHeight = dataLayerView.getHeight();
        int screenWidth = dataLayerView.getWidth();
        ViewSpaceCoordinator vsc = dataLayerView.getViewSpaceCoordinator();
        ContourGridCSGroup csGroupGrid = (ContourGridCSGroup) getCSGroup().getCSGroup("csg_contourGrid");


        Color fontColor;
        // Labels fall back to black when the group cannot supply a font colour.
        try {
            fontColor = csGroupGrid.getFontColor();
        }catch ( ConfigException cx ) {
            fontColor = Color.black;
            _log.log( RapLogLevel.DVLPR_WARNING, "Could not get font color from ContourGridCSGroup", cx);
        }


        LineContourCSGroup lineContourCSGroup = null;
        try
        {
            lineContourCSGroup = csGroupGrid.getLineContourCSGroup();
        } catch (ConfigException e)  {e.printStackTrace();}

        int density;
        try {
          // Density defaults to 10 both when the line group could not be obtained and when reading
          // the density fails.
          density = (lineContourCSGroup != null) ? lineContourCSGroup.getLabelDensity() : 10;
        }catch ( ConfigException cx ) {
            density = 10;
            _log.log( RapLogLevel.DVLPR_WARNING, "Could not get label density from ContourGridCSGroup", cx);
        }

        // Only one colour source is passed: a null font colour with the scale, or the font colour
        // with a null scale.
        if ( useColorScaleForColoringLineContours )
        {
            RasContours.doDrawLabels( graphics, font, labels, precision,
                screenHeight, screenWidth, vsc, null, colorScale, density );
        }
        else
        {
            RasContours.doDrawLabels( graphics, font, labels, precision,
                    screenHeight, screenWidth, vsc, fontColor, null, density );
        }


    }



    /**
     * Copies min, max and interval from the line contour config into the inherited _min, _max and
     * _delta. A zero interval is replaced by a derived non-zero step.
     */
    private void recalcIntervals(DataLayerView dataLayerView)
    {

        try
        {
            ContourGridCSGroup csg = (ContourGridCSGroup) getCSGroup().getCSGroup("csg_contourGrid");
            LineContourCSGroup lineContourCSGroup = csg.getLineContourCSGroup();

            _min = lineContourCSGroup.getLineContourMin();
            _max = lineContourCSGroup.getLineContourMax();
            _delta = lineContourCSGroup.getLineContourDelta();

            // For example, with min 0 and max 50, a 5-paint scale gives an interval of 10. With no
            // scale or zero paints the divisor is 10, giving 5.
            if (_delta == 0)
            {
                // A zero interval is replaced by a range split into one step per color scale paint.
                ColorScale colorScale = dataLayerView.getCurrentColorScale();

                int divisor = 10;
                if (null != colorScale && colorScale.getNumPaints() > 0)
                    divisor = colorScale.getNumPaints();

                _delta = (_max - _min) / divisor;

                // When min equals max, the derived interval is still zero, so it is forced to 1.
                if (_delta == 0)
                    _delta = 1;

                _log.log(RapLogLevel.WARNING, "MdvContourRenderer.recalcIntervals(): " +
                        "Contour interval cannot be zero.  This causes the renderer " +
                        "to get stuck in an infinite loop.  The value was overridden to be " + _delta);
            }
        } catch (ConfigException ce){
                 // A ConfigException leaves _min, _max and _delta as far as they were set,
                 // possibly from an earlier call, and is only logged.
                 _log.log( RapLogLevel.WARNING, "MdvContourRenderer.ctor: " +
                         "Cannot retrieve data from ContourGridCSGroup: using ColorScale as-is \n" + ce );
        }
    }


}
