package edu.lorvalix.rap.jade.extensions.mdv.view;

import edu.lorvalix.rap.jade.extensions.mdv.model.MdvDataLayer;
import edu.lorvalix.rap.jade.extensions.mdv.model.MdvVO;
import edu.lorvalix.rap.jade.model.DataLayer;
import edu.lorvalix.rap.jade.model.DataLayerEvent;
import edu.lorvalix.rap.jade.view.DataLayerView;
import edu.lorvalix.rap.jade.view.DataLayerViewEvent;
import edu.lorvalix.rap.jade.view.renderer.RendererException;
import edu.lorvalix.rap.jade.xform.SpaceCoordinatorEvent;
import edu.lorvalix.rap.jade.xform.SpaceType;
import edu.lorvalix.rap.jade.xform.ViewSpaceCoordinator;
import edu.lorvalix.rap.jade.xform.Xform;
import edu.lorvalix.rap.jade.xform.XformFactory;
import edu.lorvalix.rap.jade.xform.XformSpaceSpan;
import edu.lorvalix.rap.mdv.core.FieldHdr;
import edu.lorvalix.rap.util.geo.ProjectedRect;
import edu.lorvalix.rap.util.log.RapLogLevel;

import java.awt.Graphics;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.logging.Logger;

/**
 * DataLayerView for MDV contour layers that redraws from its cached image
 * when the view space changes.
 * 
 */
public class MdvContourDataLayerView extends DataLayerView
    {

    /**
     * Class logger.
     */
    private static final Logger _log = Logger.getLogger(MdvContourDataLayerView.class.getName());

    /**
     *
     * @see SpaceCoordinatorEvent
     */
    public void spaceCoordinatorChanged(SpaceCoordinatorEvent e)
        {
        DataLayer dataLayer = getDataLayer();
        // Rebuilds the view from the image it already holds rather than re-rendering the data. A
        // RendererException is only printed, and the old cache stays.
        try
            {
            // Redraw directly from the image cached in this view.
            redrawFromCachedImage(this, dataLayer);
            }
        catch (RendererException re)
            {
            re.printStackTrace();
            }
        }

    /**
     *
     * @see edu.lorvalix.rap.jade.view.DataLayerView#dataLayerVisibilityChanged(DataLayerEvent)
     *
     */
    public void dataLayerVisibilityChanged(DataLayerEvent e)
        {
        // Only hiding has an effect. The cache is dropped so that a stale image is not reused when
        // the view is shown again.
        if (!isVisible())
            {
            // Drop the cached image so it gets redrawn once the view is visible again.
            setCacheImageInvalid(true);
            setCacheImageNull();
            }
        }

    /**
     * Redraws the cached image of this view into a new cache image,
     * positioned by the field's bounding box in screen space.
     */
    private void redrawFromCachedImage(DataLayerView dlView, DataLayer layerToRender) 
	 throws RendererException
        {
        // Only MDV layers can be repositioned. Anything else raises a RendererException.
        if (!(layerToRender instanceof MdvDataLayer))
            {
            throw new RendererException("Cannot render a " + layerToRender.getClass().getName() + 
                " when expecting aDataLayer in WMSDataLayerRenderer.render(). ");
            }

	    // Get the VO.
	    MdvDataLayer mdvDL = (MdvDataLayer)layerToRender;
	    MdvVO mdvVO = mdvDL.getMdvVO();
	    // A missing VO or cached image leaves the current cache untouched.
	    if (mdvVO == null)
		{
		_log.log(RapLogLevel.DVLPR_WARNING, "Cannot render a null VO in MdvDataLayerRenderer.render(). " );
	  	return;
		}
		
	    // Render From View's Cached Layer
	    BufferedImage imageToDraw = getImage();
	    
		if (imageToDraw == null)
			{
			_log.log(RapLogLevel.DVLPR_WARNING, "Cannot render a null cached image in MdvDataLayerRenderer.render()." );
		  	return;
			}
	    
	    // We need the bounding box of this field
	    
	    ArrayList<Point2D.Double> bboxList = new ArrayList<Point2D.Double>();
	    FieldHdr fh = ((MdvVO)layerToRender.getValueObject()).getFieldHeader();
	    
	    double minX = fh.getGridMinX();
	    // The far edge is the origin plus cell size times cell count. For example, minX -100, dx 2
	    // and nx 50 give maxX 0.
	    double maxX = minX + (fh.getGridDx() * fh.getNx());
	    double minY = fh.getGridMinY();
	    double maxY = minY + (fh.getGridDy() * fh.getNy());
	    	    
        Point2D.Double minXminY = new Point2D.Double(minX,minY);
	    Point2D.Double maxXminY = new Point2D.Double(maxX,minY);
	    Point2D.Double minXmaxY = new Point2D.Double(minX,maxY);
	    Point2D.Double maxXmaxY = new Point2D.Double(maxX,maxY);
        bboxList.add(minXminY);
        bboxList.add(maxXminY);
        bboxList.add(minXmaxY);
	    bboxList.add(maxXmaxY);		
	
	    // Convert this into a projected rect.
	    
	    ProjectedRect bounds = new ProjectedRect(bboxList);
	    
	    if (bounds == null)
		{
		throw new NullPointerException("Cannot render an image that has a null bounding box");
		}
	
	    ViewSpaceCoordinator vsc = dlView.getViewSpaceCoordinator();
	    Xform xformToUse = 
		XformFactory.getInstance().createXform(vsc, new XformSpaceSpan(SpaceType.VIEW, SpaceType.SCREEN));
	    if (null == xformToUse)
		{
		_log.log(RapLogLevel.DVLPR_WARNING,
		"MdvDataLayerRenderer.render: Xform is null");
		return;
		}
	    
	    // The NW and SE corners are mapped to screen pixels and fix where, and at what size, the
	    // old image is drawn.
	    Point2D.Double xyStart = xformToUse.xform(bounds.getNWcorner(), new Point2D.Double());
	    Point2D.Double xyEnd = xformToUse.xform(bounds.getSEcorner(), new Point2D.Double());
	    
	    // Truncated to whole pixels. For example, x from 10.7 to 110.2 gives a width of 99.
	    int width = (int)(xyEnd.getX() - xyStart.getX());
	    int height = (int)(xyEnd.getY() - xyStart.getY());
	    
	    // now draw the image into the buffer we are going to cache out to
	    BufferedImage bufferedImage = new BufferedImage(
		imageToDraw.getWidth(), imageToDraw.getHeight(), BufferedImage.TYPE_INT_ARGB);
	    Graphics graphics = bufferedImage.getGraphics();
	
	    // No image observer is used; the return value is ignored.
	    graphics.drawImage(imageToDraw, (int)xyStart.x, (int)xyStart.y, width, height, null);
	
	    // dispose, free resourcs
	    graphics.dispose();
	    // Replaces the cache, marks it valid and notifies listeners of the new image.
	    setCacheImage(bufferedImage);
	    setCacheImageInvalid(false);
	    fireImageChangedEvent(new DataLayerViewEvent(this));
        }
    }
