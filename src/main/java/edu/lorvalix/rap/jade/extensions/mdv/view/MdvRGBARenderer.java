package edu.lorvalix.rap.jade.extensions.mdv.view;

import edu.lorvalix.rap.jade.extensions.mdv.model.MdvDataLayer;
import edu.lorvalix.rap.jade.extensions.mdv.model.MdvRGBAVOImpl;
import edu.lorvalix.rap.jade.extensions.mdv.model.MdvRGBDataLayer;
import edu.lorvalix.rap.jade.model.DataLayer;
import edu.lorvalix.rap.jade.model.dataaccess.CompositeValueObject;
import edu.lorvalix.rap.jade.model.dataaccess.ValueObject;
import edu.lorvalix.rap.jade.view.DataLayerView;
import edu.lorvalix.rap.jade.view.legend.ColorScale;
import edu.lorvalix.rap.jade.view.renderer.DataLayerRenderer;
import edu.lorvalix.rap.jade.view.renderer.RendererException;
import edu.lorvalix.rap.jade.view.util.ContourGridCSGroup;
import edu.lorvalix.rap.jade.xform.ModelSpaceCoordinator;
import edu.lorvalix.rap.jade.xform.Space;
import edu.lorvalix.rap.jade.xform.SpaceType;
import edu.lorvalix.rap.jade.xform.ViewSpaceCoordinator;
import edu.lorvalix.rap.jade.xform.Xform;
import edu.lorvalix.rap.jade.xform.XformFactory;
import edu.lorvalix.rap.jade.xform.XformSpaceSpan;
import edu.lorvalix.rap.util.log.RapLogLevel;
import edu.lorvalix.rap.util.transfer.CopySettings;
import edu.lorvalix.rap.util.viewConfig.CSGroup;
import edu.lorvalix.rap.util.viewConfig.ConfigException;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.geom.Point2D;
import java.util.Iterator;
import java.util.logging.Logger;

/**
 * Renderer class for MDV RGBA data layers.
 *
 */
public class MdvRGBARenderer extends DataLayerRenderer {

    /** Our logger for logging with different levels */
    private static final Logger _log =
    Logger.getLogger(MdvRGBARenderer.class.getName());

    /** Name of the <code>Element</code> to look for when
     *  trying to load the default configuration from an
     *  application-specific <code>Element</code>.
     *
     */
    public static final String DFLTMDVRENDERER_ELEMENT =
                                        "MdvRGBARenderer";

    /** Value passed to getY() of the <code>Xform</code> object
     * when the lat/lon point is NONE-LINEAR CASE ONLY!!! too low.
     */
    public static final int POINT_TOO_LOW = -Short.MAX_VALUE;

    /** Value passed to getY() of the <code>Xform</code> object
     * when the lat/lon point is NONE-LINEAR CASE ONLY!!!too high.
     */
    public static final int POINT_TOO_HIGH = Short.MAX_VALUE;


    /** Default Constructor
     *
     */
    public MdvRGBARenderer() {
        super();
    }


    /** copy() implementation for this class
     *
     **/
    public Object copy(CopySettings settings) throws Exception
    {
        // The class declares no instance fields, so the copy from the superclass is complete.
        MdvRGBARenderer newSelf = (MdvRGBARenderer) super.copy(settings);
        // just return what we got back from clone()
        return newSelf;

    } // end copy()



    /**
     * Renders the data layer view.
     *
     *
     */
    public void render(DataLayerView dlView, DataLayer layerToRender, Graphics graphics)
                            throws RendererException {

        // Check type of object
        if (!(layerToRender instanceof MdvRGBDataLayer)) {
            throw new RendererException(
                "Cannot render a " + layerToRender.getClass().getName() +
                " when expecting a MdvDataLayer in MdvRGBARenderer.render(). ");
        }

        // A composite value object is drawn piece by piece. Each element is cast to MdvRGBAVOImpl
        // in the private render, so any other element type fails there with a ClassCastException.
        // A null value object is only logged.
        ValueObject vo = layerToRender.getValueObject();
        if (vo instanceof MdvRGBAVOImpl) {
            render(dlView, vo, layerToRender, graphics);
        }
        else if (vo instanceof CompositeValueObject)
        {
            CompositeValueObject compositeVO = (CompositeValueObject) vo;
            for (Iterator i = compositeVO.getValueObjectIterator(); i.hasNext(); ) {

                render(dlView, (ValueObject) i.next(), layerToRender, graphics);
            }
        } else if (vo != null) {
            throw new RendererException(
                "Cannot render a " + vo.getClass().getName() +
                " when expecting a MdvRGBAVOImpl in MdvRGBARenderer.render(). ");
        } else {
            _log.log(RapLogLevel.METHOD_BOUNDARY,
            "Cannot render a null MdvVO when expecting in MdvRGBARenderer.render(). ");
        }
    }

    private void render(DataLayerView dlView, ValueObject vo, DataLayer layerToRender, Graphics graphics) {

        MdvRGBAVOImpl mdvVO = ((MdvRGBAVOImpl) vo);
        MdvDataLayer mdvLayer = ((MdvDataLayer) layerToRender);

        // getCSGroup() creates the group on first use.
        CSGroup group = getCSGroup();
        ContourGridCSGroup csg = (null == group) ? null :
                    (ContourGridCSGroup) group.getCSGroup("csg_contourGrid");

        boolean showingGrid = false;
        // If reading the setting throws, showingGrid stays false and nothing is drawn.
        try {
            showingGrid = (null != csg) && csg.isRenderingNormalGrid();
        } catch (ConfigException e) {
            e.printStackTrace();    
        }

        if (null != csg && showingGrid) {

            ViewSpaceCoordinator vsc = dlView.getViewSpaceCoordinator();
            ModelSpaceCoordinator msc =  mdvLayer.getModelSpaceCoordinator();

            // Create an Xform for the world coordinate space to the screen coordinate space
            Xform xformToUse = XformFactory.getInstance().createXform(
                                                    msc, vsc,
                                    (new XformSpaceSpan(SpaceType.WORLD,
                                                        SpaceType.SCREEN)) );

            // The XformFactory may hand back a null Xform, so check for it.
            if ( null == xformToUse )
            {
                _log.log(RapLogLevel.DVLPR_WARNING, "MdvRGBARenderer.render:"
                                                        + " Xform is null");
                // Without a transform no cell can be placed, so the whole value object is skipped.
                return;
            }

            // Get going...
            Color values[] = (Color[]) mdvVO.getValues();
            int index;


            Color color;


            // Extract information out of the valueobject to make the following
            // more compact:
            double llGridX = mdvVO.getGridMinX();
            double llGridY = mdvVO.getGridMinY();
            int xDim = mdvVO.getXCount();
            int yDim = mdvVO.getYCount();

            double cellDx = mdvVO.getGridCellWidth();
            double cellDy = mdvVO.getGridCellHeight();


            // Adjust for the fact that the lat/lon given was for the grid point NOT the cell edge...
            Point2D.Double gridLLCorner = new Point2D.Double(
                    (llGridX - (cellDx/2.)), (llGridY - (cellDy/2.)) );


            // Get the view space cell width and heights in terms of the grid's cellwidth
            // and cellheight...

            // NOTE: I really don't think we need these at all in MDV case...
            //       BUT: in other dlvs we finally DID!
            // This is computed to prevent drawing too many nodes, to fill
            // a given space. The number is the minumum number of screen
            // pixels wide and high that the selected number of points covers.
            // If this number is 1, then we will paint all the points. If
            // it is 2, then we'll paint half the horizontal and vertical
            // points. The idea is that for every point we paint, there will
            // be at least one pixel in between it and every other point we
            // paint.
            // But, I don't like the idea of understanding a visible/not
            // visible coordinate telling us "should we even worry about the
            // grid" together with our determining the appropriate size of our
            // "integration" neighbors based on how many grid cells fit into a
            // pixel. What we want is how many grid points fit into a pixel...
            Space viewSpace = vsc.getSpace(SpaceType.VIEW);

            double visibleLonCells = viewSpace.getXExtent() / cellDx;
            double visibleLatCells = viewSpace.getYExtent() / cellDy;
            Space screenSpace = vsc.getSpace(SpaceType.SCREEN);
            // Grid cells per screen pixel: visible extent / cell size / screen width. For example,
            // an extent of 100 with cellDx 0.5 gives 200 cells, and 200 cells over 400 pixels
            // gives 0.5.
            double minLonCellsPerPixel = visibleLonCells / screenSpace.getXExtent();
            double minLatCellsPerPixel = visibleLatCells / screenSpace.getYExtent();

            // We need to be a touch more intelligent here to keep it from
            // being picky about when to render and when not to render...
            // But, we're just missing too many too frequently if we render
            // only when the number of 3/4 of a pixel or greater and scale our
            // stride accordingly!!! There's probably a simple solution to
            // this but it's not occuring to me right now...
            int xOffset = 0;
            int xStep = 1;
            // A step is only taken when more than one cell falls in a pixel. The step is the whole
            // number of cells per pixel and the offset is half of it: 3.6 gives step 3 and offset
            // 1.
            if (minLonCellsPerPixel > 1) {
                xOffset = (int) (minLonCellsPerPixel/2.0);
                xStep = (int) minLonCellsPerPixel;
            }
            int yOffset = 0;
            int yStep = 1;
            if (minLatCellsPerPixel > 1) {
                yOffset = (int) (minLatCellsPerPixel/2.0);
                yStep = (int) minLatCellsPerPixel;
            }

            // These Point2D objects will come into play when we determine
            // the corners of the lower-left cell that we're currently
            // processing...
            Point2D.Double temp2DDouble = new Point2D.Double(),
                           llPoint      = new Point2D.Double(),
                           lrPoint      = new Point2D.Double(),
                           ulPoint      = new Point2D.Double(),
                           urPoint      = new Point2D.Double();

            double minLon, maxLon, minLat, maxLat;
            int llX, llY, lrX, lrY, ulX, ulY, urX, urY;
            // Columns are walked bottom to top. The bottom corners are transformed once per
            // column, and each cell's top corners become the next cell's bottom corners, so each
            // cell costs two transforms instead of four.
            for (int x = 0; x < xDim; x++) {

                // First compute the bounds of this column ... NOTE: We needed
                // to have passed x boundaries separately for two reasons: 1) they
                // would have otherwise had to be parallel to lat/lon lines,
                // which is no longer the case with solar or polar projections,
                // 2) We could quite well have wanted to subset, zoom in, or
                // way out and pan around, or use some great distortion effect,
                // and what is innocently true one moment would no longer be so
                // the next!!!
                // Maybe, too, they are polygons...
                minLon = gridLLCorner.getX() + (x * cellDx);
                maxLon = minLon + cellDx;
                // Every column starts again from the grid's lower edge.
                minLat = gridLLCorner.getY();

                temp2DDouble.setLocation(minLon, minLat);
                llPoint = xformToUse.xform(temp2DDouble, llPoint);
                temp2DDouble.setLocation(maxLon, minLat);
                lrPoint = xformToUse.xform(temp2DDouble, lrPoint);

                // The cast truncates toward zero rather than rounding.
                llX = (int) llPoint.getX();
                llY = (int) llPoint.getY();

                lrX = (int) lrPoint.getX();
                lrY = (int) lrPoint.getY();

                // values is row-major, with x varying fastest. Cell (x, y) is at y * xDim + x, so
                // with xDim 100 cell (3, 2) is at 203.
                for (int y = 0; y < yDim; y++) {

                    // Find out where the corners lie in screen space
                    // that even could be on the screen
                    maxLat = minLat + cellDy;
                    temp2DDouble.setLocation(minLon, maxLat);
                    ulPoint = xformToUse.xform(temp2DDouble, ulPoint);
                    temp2DDouble.setLocation(maxLon, maxLat);
                    urPoint = xformToUse.xform(temp2DDouble, urPoint);

                    ulX = (int) ulPoint.getX();
                    ulY = (int) ulPoint.getY();

                    urX = (int) urPoint.getX();
                    urY = (int) urPoint.getY();

                    // Only render cells with a corner on the screen
                    if (vsc.isOnScreen(llPoint) || vsc.isOnScreen(urPoint)) {

                        // Get the data value and color for this grid point.
                        // First, compute the index
                        index = y * xDim + x;

                        // Next, look up its value
                        color = values[index];

                        // render a rectangle for this cell
                        graphics.setColor(color);

                        // Only cells whose lower-left or upper-right corner is on screen get here.
                        // A cell showing only its other two corners is not drawn. The corners are
                        // given in order ll, ul, ur, lr, so the quadrilateral does not cross
                        // itself.
                        graphics.fillPolygon( new int[] {llX, ulX, urX, lrX },
                                        new int[] {llY, ulY, urY, lrY }, 4 );
                    }

                    // Now that we're rendered that cell, set ourselves up
                    // for the next one going north (which will keep using
                    // the lower-right cell)...
                    minLat += cellDy; // moving from lower-right cell to upper-left cell...

                    // The fields are copied rather than the reference. This keeps llPoint separate
                    // from ulPoint, which the next transform call receives as its output.
                    llPoint.x = ulPoint.x;
                    llPoint.y = ulPoint.y;

                    lrPoint.x = urPoint.x;
                    lrPoint.y = urPoint.y;

                    llX = ulX;
                    llY = ulY;

                    lrX = urX;
                    lrY = urY;

                }
            }

        }

    }



    /** Overridden so we can have a custom CSGroup for our dlview.
     *
     *  @returns Our custom CSG.
     **/
    public CSGroup getCSGroup()
    {
        // The group is created lazily. If ContourGridCSGroup cannot be built, a warning is logged,
        // the group stays unset and null is returned, so the next call tries again.
        if (null == super.getCSGroup())
        {
            try {
                CSGroup ourGroup = new ContourGridCSGroup();
                ourGroup.cacheState();
                setCSGroup(ourGroup);
            }
            catch (ConfigException ce) {
                _log.warning("MdvGridRenderer.getCSGroup: Cannot create "
                            + "ContourGridCSGroup:\n" + ce);
            }
        }

        return ( super.getCSGroup() );
    }



    /** This "helper" method returns the correct color for a missing value.
     *
     *  @param  dlView      The <code>DataLayerView</code> who is checking!!!
     *  @param  dataValue   The missing data value
     *  @param  colorScale  The colorscale for look-up
     *
     *  @return A <code>java.awt.Color</code> object - what will
     *          work for missing, undefined data points.
     *
     **/
    protected Color getColorForMissingValue( DataLayerView dlView,
                                            float dataValue,
                                            ColorScale colorScale )
    {
        // Neither dlView nor dataValue is consulted, and the scale's missing-value paint must be a
        // Color for the cast to succeed.
        return ( (Color) colorScale.getMissingValueColor() );
    }


    /** This "helper" method returns the correct color for a bad value.
     *
     *  @param  dlView      The <code>DataLayerView</code> who is checking!!!
     *  @param  dataValue   The bad data value
     *  @param  colorScale  The colorscale for look-up
     *
     *  @return A <code>java.awt.Color</code> object - what will
     *          work for bad, undefined data points.
     *
     **/
    protected Color getColorForBadValue( DataLayerView dlView,
                                         float dataValue,
                                         ColorScale colorScale )
    {
        // As with missing values, the result depends only on the color scale, and the cast
        // requires its bad-value paint to be a Color.
        return ( (Color) colorScale.getBadValueColor() );
    }




}
