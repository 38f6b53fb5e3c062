/*
 * Shows a hover readout of grid values for MDV data layers at the mouse position. While the tool
 * is active, each mouse move converts the cursor from screen to world space for a lon/lat caption
 * and to each visible MDV layer's own grid space. It then builds one text line per layer, either
 * the raw field values or wind speed and direction derived from U and V components. The lines and
 * location are handed to a post-renderer that each parent view calls when it paints. setActive
 * attaches or detaches that renderer and switches the views' tooltips off or back on.
 */
package edu.lorvalix.rap.jade.extensions.mdv.view.tool.inspect;

import edu.lorvalix.rap.jade.extensions.mdv.model.MdvDataDesc;
import edu.lorvalix.rap.jade.extensions.mdv.model.MdvDataLayer;
import edu.lorvalix.rap.jade.extensions.mdv.model.MdvVO;
import edu.lorvalix.rap.jade.extensions.mdv.model.MdvWindDataLayer;
import edu.lorvalix.rap.jade.view.DLContainerView;
import edu.lorvalix.rap.jade.view.DataLayerView;
import edu.lorvalix.rap.jade.view.legend.ColorScale;
import edu.lorvalix.rap.jade.view.tool.MouseToolImpl;
import edu.lorvalix.rap.jade.xform.SpaceType;
import edu.lorvalix.rap.jade.xform.ViewSpaceCoordinator;
import edu.lorvalix.rap.jade.xform.Xform;
import edu.lorvalix.rap.jade.xform.XformFactory;
import edu.lorvalix.rap.jade.xform.XformSpaceSpan;
import edu.lorvalix.rap.util.log.LoggerUtils;
import edu.lorvalix.rap.util.swing.Formatter;
import edu.lorvalix.rap.util.unit.DerivedFields;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Logger;

/**
 * Mouse tool whose only live handler is mouseMoved; the rest of the state here just shapes how
 * each layer's line is worded.
 */
public class MdvInspectTool extends MouseToolImpl
{
    private static final Logger _log = Logger.getLogger(
            MdvInspectTool.class.getName());

    /**
     * Shared with every parent view while the tool is active; setPostRenderer and setActive keep
     * the views' renderer lists in step with this field.
     */
    private IMdvValuesPostRenderer _postRenderer =
             new MdvValuesPostRenderer();

    /**
     * When true, each field's text ends with the truncated grid column and row, e.g. " (12,3)".
     */
    private boolean _showGridCellIndices = true;
    /**
     * When true, numbers are never swapped for the colour scale's range labels.
     */
    private boolean _alwaysShowRawValues = true;

    /**
     * Only takes effect for MdvWindDataLayer layers that also report using U and V components; see
     * addTextLinesForLayer.
     */
    private boolean _isConvertingUVtoSpdDir = false;

    private boolean _showUnitLabels = true;

    /**
     * Default pattern keeps up to three decimals, so 12.34567 is shown as "12.346".
     */
    private NumberFormat _valueFormat = new DecimalFormat("###.###");

    public MdvInspectTool(DLContainerView parentView, String jamId)
    {
        super(parentView, jamId);
        setActiveCursor(Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR));
    }
    
    /**
     * Same as the two-argument constructor, but sets the grid-index and raw-value display options
     * up front instead of keeping both true.
     */
    public MdvInspectTool(DLContainerView parentView, String jamId, 
            boolean showGridCellIndices, boolean alwaysShowRawValues)
    {
        super(parentView, jamId);
        setActiveCursor(Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR));
        _showGridCellIndices = showGridCellIndices;
        _alwaysShowRawValues = alwaysShowRawValues;
    }

    /**
     * Swaps the readout renderer without leaving the old one registered. Removal and re-adding
     * happen only while active, because an inactive tool has no renderer on the views and
     * setActive will add the current one on activation.
     */
    public void setPostRenderer(IMdvValuesPostRenderer postRenderer)
    {
        for(int i = 0; isActive() && i < getParentViews().length; i++)
        {
            getParentViews()[i].removePostRenderer(_postRenderer);
        }
        _postRenderer = postRenderer;
        // A draggable renderer needs the container view before it is attached, so this is set
        // between removal and re-adding.
        if(_postRenderer instanceof DraggableMdvValuesPostRenderer)
        {
            ((DraggableMdvValuesPostRenderer) 
                    _postRenderer).setDLContainerView(getParentView());
        }
        for(int i = 0; isActive() && i < getParentViews().length; i++)
        {
            getParentViews()[i].addPostRenderer(_postRenderer);
        }
    }

    public void setValueFormat(NumberFormat format)
    {
        _valueFormat = format;
    }

    @Override
    public void setActive(boolean active)
    {
        // The previous state is captured first so that repeated calls with the same value do not
        // add the renderer twice or remove it when it is absent.
        boolean usedToBeActive = isActive();
        super.setActive(active);

        boolean activationChanged = isActive() != usedToBeActive;
        if(activationChanged)
        {
            if(isActive())
            {
                for(int i = 0; i < getParentViews().length; i++)
                {
                    // Tooltips are turned off while the readout is shown, presumably so the two
                    // overlays do not sit on top of each other.
                    getParentViews()[i].setToolTipsEnabled(false);
                    getParentViews()[i].addPostRenderer(_postRenderer);
                }
            }
            else
            {
                for(int i = 0; i < getParentViews().length; i++)
                {
                    getParentViews()[i].setToolTipsEnabled(true);
                    getParentViews()[i].removePostRenderer(_postRenderer);
                    // Each view is repainted so the readout vanishes at once rather than on the
                    // next unrelated paint.
                    getParentViews()[i].repaint();
                }
                // Clearing location and lines stops a later activation from painting stale values
                // before the first mouse move.
                _postRenderer.setLonLatLocation(null);
                _postRenderer.setTextLines(null);
            }
        }
    }

    @Override
    public void mouseMoved(MouseEvent e)
    {
        updatePostRenderer(e);
    }

    /**
     * Only movement drives the readout; presses, releases, entering, exiting, drags and clicks are
     * deliberately ignored.
     */
    @Override
    public void mousePressed(MouseEvent e)
    {}

    @Override
    public void mouseReleased(MouseEvent e)
    {}

    @Override
    public void mouseEntered(MouseEvent e)
    {}

    @Override
    public void mouseExited(MouseEvent e)
    {}

    @Override
    public void mouseDragged(MouseEvent e)
    {}

    @Override
    public void mouseClicked(MouseEvent e)
    {
    }

    /**
     * Rebuilds the readout for one mouse position and repaints. Text lines accumulate in a single
     * list across all parent views, and after each view's layers are scanned the list so far is
     * pushed to the renderer, with an empty list sent as null.
     */
    protected void updatePostRenderer(MouseEvent e)
    {
        if(e == null || !isActive())
        {
            return;
        }

        // The world transform uses the primary parent view's coordinator, while grid transforms
        // below combine it with each layer's model coordinator.
        ViewSpaceCoordinator vsc = 
                getParentView().getViewSpaceCoordinator();

        // Declare in the scope of this method, but don't instantiate
        // until we are for sure, going to use!
        Point2D.Double gridPoint = null;
        Xform screenToGridXform = null;
        Xform screenToWorldXform = null;

        // Mouse position in screen coordinates; converted to lon/lat below.
        Point2D.Double lonLatLocation = new Point2D.Double(e.getX(),
                e.getY());

        // Raw list of String lines, one per MDV layer that yields a readable value.
        List textLines = new ArrayList();

        for(int i = 0; i < getParentViews().length; i++)
        {
            DLContainerView dlcv = getParentViews()[i];

            Iterator viewIter = dlcv.getDataLayerViews().iterator();

            while(viewIter.hasNext())
            {
                DataLayerView view = (DataLayerView) viewIter.next();

                // Get the transform space for Screen->World transformations
                if(screenToWorldXform == null)
                {
                    screenToWorldXform = XformFactory.getInstance().
                             createXform(vsc, new XformSpaceSpan(
                            SpaceType.SCREEN, SpaceType.WORLD));

                    // Transform the mouse position in place from screen
                    // to Lon/Lat (World space).
                    lonLatLocation = screenToWorldXform.xform(lonLatLocation,
                            lonLatLocation);

                    _postRenderer.setLonLatLocation(lonLatLocation);
                }

                // Hidden layers and non-MDV layers add no line, but the lon/lat caption above
                // still applies.
                if(!view.isVisible() ||
                   !(view.getDataLayer() instanceof MdvDataLayer))
                {
                    continue;
                }

                MdvDataLayer mdvLayer = (MdvDataLayer) view.getDataLayer();


                // Get the transform space for Screen->Grid transformations
                // This is done dynamically because the grid space for each layer
                // could be different!!!
                screenToGridXform = XformFactory.getInstance().
                        createXform(
                                mdvLayer.getModelSpaceCoordinator(),
                                vsc,
                                new XformSpaceSpan(SpaceType.SCREEN,
                                        SpaceType.GRID));

                // Transform the mouse position into this layer's grid space.
                gridPoint = screenToGridXform.xform(
                        new Point2D.Double(e.getX(), e.getY()),
                        new Point2D.Double());


                // The layer may add no line at all, for example when the point is off its grid or
                // its value is missing.
                addTextLinesForLayer(mdvLayer, gridPoint, textLines, view);
            }

            // Add the text lines from all of the active views to the
            // text lines array, which we will set on the postRenderer.

            // Create an array of sufficient size.
            String[] stringArray = new String[textLines.size()];
            // Copy elements from List to array.
            stringArray = (String[]) textLines.toArray(stringArray);

            // Null rather than an empty array is passed when there is nothing to list, so the
            // renderer draws only the location caption.
            if(stringArray.length == 0)
            {
                stringArray = null;
            }

            _postRenderer.setTextLines(stringArray);

            // After updating our data, repaint all of our views.
            for(int j = 0; j < getParentViews().length; j++)
            {
                getParentViews()[j].repaint();
            }
        }
    }
    
    public boolean isConvertingUVtoSpdDir()
    {
        return _isConvertingUVtoSpdDir;
    }
    
    public void setIsConvertingUVtoSpdDir(boolean value)
    {
        _isConvertingUVtoSpdDir = value;
    }

    /**
     * Picks the wind path only when conversion is switched on and the layer is a wind layer
     * reporting U/V components; every other case, including wind layers in speed and direction
     * form, uses the per-field default.
     */
    private void addTextLinesForLayer(MdvDataLayer mdvLayer,
            Point2D.Double gridPoint, List textLines, DataLayerView view)
    {

        if(isConvertingUVtoSpdDir() &&
            mdvLayer instanceof MdvWindDataLayer &&    
            ((MdvWindDataLayer) mdvLayer).useUAndVComponentInsteadOfSpeedAndDir())
        {
            windAddTextLinesForLayer((MdvWindDataLayer) mdvLayer,
                gridPoint, textLines, view);
        }
        else
        {
            defaultAddTextLinesForLayer(mdvLayer, gridPoint, textLines, view);
        }
    }

    /**
     * Adds one "Speed ... Dir ..." line from the layer's U and V fields at the grid cell, or
     * nothing if either field cannot be read as floats, the point is off the grid, or either
     * component is missing or bad.
     */
    private void windAddTextLinesForLayer(MdvWindDataLayer mdvLayer,
            Point2D.Double gridPoint, List textLines, DataLayerView view)
    {
        Object o = mdvLayer.getValueObject();
        if(o == null || !(o instanceof MdvVO))
        {
            return;
        }

        MdvVO vo = (MdvVO) o;

        float[] uValues = null;
        float[] vValues = null;

        try
        {
            uValues = vo.getValuesAsFloatArray(
                    mdvLayer.getUComponentMdvFieldName());

            vValues = vo.getValuesAsFloatArray(
                    mdvLayer.getVComponentMdvFieldName());
        }
        catch(ClassCastException cce)
        {
            // Don't display anything for this dataLayer.
            return;
        }

        // Get the index into the values[] array for this value.
        int gridPointX = (int) gridPoint.getX();
        // Casting truncates toward zero, so a grid point of (12.7, 3.2) selects column 12, row 3.
        int gridPointY = (int) gridPoint.getY();
        if(gridPointX < 0 ||
           gridPointX >= vo.getXCount() ||
           gridPointY < 0 ||
           gridPointY >= vo.getYCount())
        {
            return;
        }
        // Values are stored row-major: with 100 columns, column 12 and row 3 give index 3 * 100 +
        // 12 = 312.
        int index = gridPointY * vo.getXCount() + gridPointX;
        // Guards against arrays shorter than the grid dimensions imply.
        if(index >= uValues.length || index >= vValues.length || index < 0)
        {
            return;
        }

        float uValue = uValues[index];
        float vValue = vValues[index];

        // Don't display any string for missing or bad values.
        if(!vo.isMissingValue(uValue) &&
           !vo.isBadValue(uValue) &&
           !vo.isMissingValue(vValue) &&
           !vo.isBadValue(vValue))
        {
            // Speed and direction come from the pair of components; speed takes the colour scale's
            // unit label, since the wind view's scale is assumed to describe speed.
            float spdValue = (float) DerivedFields.calcWindSpeed(uValue,
                vValue);
            float dirValue = (float) DerivedFields.calcWindDirection(uValue,
                vValue);
            
            String spdUnitLabel =
                _showUnitLabels && view.getCurrentColorScale() != null ?
                view.getCurrentColorScale().getUnitLabel() :
                "";
            
            String dirUnitLabel = _showUnitLabels ?
                "degrees" :
                "";

            // One decimal place for both, independent of the configurable _valueFormat used for
            // other fields.
            NumberFormat spdFormat = new DecimalFormat("###.#");
            NumberFormat dirFormat = new DecimalFormat("###.#");

            String valueStr =
                "Speed: " +
                spdFormat.format(spdValue) +
                " " + spdUnitLabel + "    " +
                "Dir: " + dirFormat.format(dirValue) + " " + dirUnitLabel;

            textLines.add(view.getDisplayName() + ":  " + valueStr);
        }
    }

    /**
     * Adds a text line with the layer's field values at the grid point.
     *
     * @param mdvLayer the layer whose values are shown
     * @param gridPoint the point in the layer's grid space
     * @param textLines is the List that this method adds
     * the text line to.
     * @param view the view displaying the layer
     */
    private void defaultAddTextLinesForLayer(MdvDataLayer mdvLayer,
            Point2D.Double gridPoint, List textLines, DataLayerView view)
    {
        // A layer with no value object, a value object of another type, or no current data
        // description contributes no line.
        Object o = mdvLayer.getValueObject();
        if(o == null || !(o instanceof MdvVO) ||
           (mdvLayer.getCurrentDataDesc() == null))
        {
            return;
        }

        MdvVO vo = (MdvVO) o;

        MdvDataDesc desc = (MdvDataDesc) mdvLayer.getCurrentDataDesc();

        String[] fieldNames = desc.getMdvFieldNames();

        float[] values = null;

        String valueStr = "";
        String fieldName = "";

        // Builds one comma-separated line covering every field in the description. Any field that
        // cannot be read, falls off the grid or is missing or bad ends the method, so the whole
        // layer line is dropped, including fields already formatted.
        for(int fieldNum = 0; fieldNum < fieldNames.length; fieldNum++)
        {
            fieldName = fieldNames[fieldNum];

            try
            {
                values = vo.getValuesAsFloatArray(fieldName);
            }
            catch(ClassCastException cce)
            {
                // The failure is logged, unlike the wind path, which returns silently.
                LoggerUtils.logStackTrace(_log, cce);
                return;
            }

            // Get the index into the values[] array for this value.
            // Ensure that the grid point is within range, because it can
            // come out negative or beyond the grid.
            int gridPointX = (int) gridPoint.getX();
            int gridPointY = (int) gridPoint.getY();
            if(gridPointX < 0 ||
               gridPointX >= vo.getXCount() ||
               gridPointY < 0 ||
               gridPointY >= vo.getYCount())
            {
                return;
            }
            int index = gridPointY * vo.getXCount() + gridPointX;

            if(index >= values.length || index < 0)
            {
                return;
            }

            float value = values[index];

            // Don't display any string for missing or bad values.
            if(vo.isMissingValue(value) || vo.isBadValue(value))
            {
                return;
            }

            if(fieldNum > 0)
            {
                valueStr += ", ";
            }
            
            // Field names are prefixed only when the description has several fields, e.g. "A: 1.5
            // m/s (12,3), B: 0.2 m/s (12,3)".
            if(fieldNames.length > 1)
            {
                valueStr += fieldName + ": ";
            }
            
            // Start of this field's number, remembered so a range label can replace exactly that
            // number while keeping the prefix.
            int numberStart = valueStr.length();
            valueStr += getNumberDisplay(value);

            // Determine if we want to report in raw numbers, or 
            // using the set of labels associated with the color scale.
            ColorScale currColorScale = view.getCurrentColorScale();
            // Range labels are used only when raw values are not forced and the scale has a unit
            // label and a label array. The label is found by mapping the value to a colour and
            // looking up that colour's position in the scale's colour list.
            if(!_alwaysShowRawValues &&
               currColorScale != null &&
               currColorScale.getUnitLabel() != null)
            {
                String[] labels = currColorScale.getRangeLabels();

                if(labels != null)
                {
                    Color color = currColorScale.getColorForValue(value);

                    List colors = Arrays.asList(
                            currColorScale.getColors());

                    int colorIndex = colors.indexOf(color);

                    // If the colour is not in the list, or there are fewer labels than colours,
                    // the number stays.
                    if(colorIndex >= 0 && colorIndex < labels.length)
                    {
                        valueStr = valueStr.substring(0, numberStart) +
                            labels[colorIndex];
                    }
                }
            }

            // The unit label is appended after either the number or the substituted range label.
            if(_showUnitLabels && 
                    currColorScale != null &&
                    currColorScale.getUnitLabel() != null)
            {
                valueStr += " " + currColorScale.getUnitLabel();
            }

            if(_showGridCellIndices)
            {
                // Indices are appended for every field, so a multi-field line repeats them after
                // each value.
                valueStr += " (" + (int) gridPoint.getX() + "," +
                    (int) gridPoint.getY() + ")";
            }
        }

        textLines.add(view.getDisplayName() + ":  " + valueStr);
    }
    
    public void setShowUnitLabels(boolean show)
    {
        _showUnitLabels = show;
    }

    /**
     * Formats a value with _valueFormat, which setValueFormat can replace.
     */
    private String getNumberDisplay(float val)
    {
        String valString = String.valueOf(val);

        valString = _valueFormat.format(val);

        return valString;
    }

    /**
     * Inner class so render can reach the tool's parent view; it only stores a world location and
     * lines, and converts them for drawing on each paint.
     */
    public class MdvValuesPostRenderer
        implements IMdvValuesPostRenderer
    {
        /**
         * Location caption keeps up to three decimals of longitude and latitude.
         */
        private NumberFormat _lonLatDecimalFormat =
                new DecimalFormat("###.###");

        /**
         * Kept in world space rather than screen space, so each paint projects it through the
         * view's current transform.
         */
        private Point2D.Double _lonLatLocation;

        private String[] _textLines = null;

        @Override
        public void render(DLContainerView dlcView, Graphics g)
        {
            // Nothing to draw until a location is known.
            if(_lonLatLocation == null)
            {
                return;
            }

            FontMetrics metrics = g.getFontMetrics();

            ViewSpaceCoordinator vsc =
                    MdvInspectTool.this.getParentView().getViewSpaceCoordinator();

            Xform worldToScreenXform = XformFactory.getInstance().
                 createXform(vsc, new XformSpaceSpan(
                    SpaceType.WORLD, SpaceType.SCREEN));

            Point2D.Double curScreenLoc =
                    worldToScreenXform.xform(_lonLatLocation,
                        new Point2D.Double());

            String lonLatString = "Location: " +
                    _lonLatDecimalFormat.format(_lonLatLocation.x) + ", " +
                    _lonLatDecimalFormat.format(_lonLatLocation.y);

            Rectangle2D textBounds =
                 metrics.getStringBounds(lonLatString, g);

            // The caption starts 15 pixels to the right of the cursor point so it does not cover
            // the crosshair.
            int x = (int) Math.round(curScreenLoc.getX()) + 15;
            int y = (int) Math.round(curScreenLoc.getY());

            // The location caption is drawn with cyan where the value lines below use white,
            // setting it apart.
            Formatter.drawCleanString(lonLatString, g, g.getFont(),
                x, y, 0.0,
                Color.BLACK, Color.CYAN);

            if(_textLines != null)
            {
                for(String textLine : _textLines)
                {
                    // Each value line moves down by its own string height, so lines of differing
                    // fonts or glyphs stack without overlap.
                    textBounds = metrics.getStringBounds(textLine, g);

                    // + 1 for letter descenders.
                    y = (int) (y + (textBounds.getHeight() + 1));

                    Formatter.drawCleanString(textLine, g, g.getFont(),
                        x, y, 0.0,
                        Color.BLACK, Color.WHITE);
                }
            }
        }

        @Override
        public void setLonLatLocation(Point2D.Double lonLatLocation)
        {
            // The point is stored as given, and updatePostRenderer passes the same object it
            // converted in place.
            _lonLatLocation = lonLatLocation;
        }

        @Override
        public void setTextLines(String[] textLines)
        {
            // Null means no value lines, not an empty readout error.
            _textLines = textLines;
        }
    }
}
