package edu.lorvalix.rap.jade.view.opengis.wms;

import edu.lorvalix.rap.jade.model.DataLayer;
import edu.lorvalix.rap.jade.model.opengis.wms.WMSDataLayer;
import edu.lorvalix.rap.jade.model.opengis.wms.WMSImageVO;
import edu.lorvalix.rap.jade.view.DataLayerView;
import edu.lorvalix.rap.jade.view.renderer.DataLayerRenderer;
import edu.lorvalix.rap.jade.view.renderer.RendererException;
import edu.lorvalix.rap.jade.xform.SpaceType;
import edu.lorvalix.rap.jade.xform.ViewSpaceCoordinator;
import edu.lorvalix.rap.jade.xform.Xform;
import edu.lorvalix.rap.jade.xform.XformFactory;
import edu.lorvalix.rap.jade.xform.XformSpaceSpan;
import edu.lorvalix.rap.util.geo.ProjectedRect;
import edu.lorvalix.rap.util.log.RapLogLevel;
import edu.lorvalix.rap.util.transfer.CopySettings;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.geom.Point2D;
import java.util.logging.Logger;

/**
 * A renderer for a data layer model object that uses WMS to pull images.   Just
 * gets the current VO and draws it at the exact location stated by the VO's
 * projected rect image bounds
 */
public class WMSDataLayerRenderer extends DataLayerRenderer
{
    private static final Logger _log =
            Logger.getLogger(WMSDataLayerRenderer.class.getName());

    public Object copy(CopySettings settings) throws Exception
    {
        // The cast checks that the superclass copy returned this renderer type.
        return (WMSDataLayerRenderer) super.copy(settings);
    }

    /**
     * Renders the given objects to the given awt.Graphics using the given
     * DataLayerView and DataLayer as context for how to do the rendering.
     *
     * @param dlView the DataLayerView for this DataLayerRenderer
     * @param layerToRender the DataLayer being rendered
     * @param graphics the Graphics being drawn on
     * @throws RendererException if the layer cannot be drawn for any reason
     */
    public void render(DataLayerView dlView,
            DataLayer layerToRender,
            Graphics graphics)
            throws RendererException
    {
        // Verify against incorrect arguments.
        if (!(layerToRender instanceof WMSDataLayer))
        {
            throw new RendererException("Cannot render a " +
                    layerToRender.getClass().getName() +
                    " when expecting a WMSDataLayer in WMSDataLayerRenderer.render(). ");
        }
        WMSDataLayer wmsDL = (WMSDataLayer) layerToRender;

        WMSImageVO wmsVO = (WMSImageVO) wmsDL.getValueObject();

        // A missing VO only logs and skips the layer. A VO whose image or bounds is null throws
        // instead.
        if (wmsVO == null)
        {
            _log.log(RapLogLevel.DVLPR_WARNING,
                    "Cannot render a null VO in WMSDataLayerRenderer.render(). ");
            return;
        }
        
        // The VO's values are expected to be an AWT Image; anything else fails the cast.
        Image imageToDraw = (Image) wmsVO.getValues();
        ProjectedRect bounds = wmsVO.getBounds();

        if (imageToDraw == null)
            throw new NullPointerException("Cannot draw a null image");

        if (bounds == null)
            throw new NullPointerException("Cannot render an image that has a null bounding box");

        ViewSpaceCoordinator vsc = dlView.getViewSpaceCoordinator();
        // Maps view-space coordinates to screen pixels for the view's current state.
        Xform xformToUse =
                XformFactory.getInstance()
                .createXform(vsc,
                new XformSpaceSpan(SpaceType.VIEW,
                SpaceType.SCREEN));

        if (null == xformToUse)
        {
            _log.log(RapLogLevel.DVLPR_WARNING,
                    "WMSDataLayerRenderer.render: Xform is null");
            return;
        }

        // The NW corner gives the top-left pixel of the image and the SE corner the bottom-right,
        // so the image is stretched to exactly the projected bounds.
        Point2D.Double xyStart =
                xformToUse.xform(bounds.getNWcorner(), new Point2D.Double());

        Point2D.Double xyEnd =
                xformToUse.xform(bounds.getSEcorner(), new Point2D.Double());

        // Pixel size is truncated, e.g. start (10.7, 20.2) and end (110.3, 70.9) draw at (10, 20)
        // with width 99 and height 50.
        int width = (int) (xyEnd.getX() - xyStart.getX());
        int height = (int) (xyEnd.getY() - xyStart.getY());

        // The data layer is the ImageObserver, so an image still loading reports its progress to
        // the layer.
        graphics.drawImage(imageToDraw, (int) xyStart.x, (int) xyStart.y,
                width, height, wmsDL);
    }
}
