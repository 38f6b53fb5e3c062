/*
 * Draws the Image held by an ImageDataLayer's value object onto a Graphics, stretched to fill the
 * screen rectangle covered by the layer's current lon/lat bounds. render checks the layer type,
 * takes the Image and bounding area, asks XformFactory for a WORLD-to-SCREEN transform built from
 * the view's ViewSpaceCoordinator, maps two opposite corners of the bounds, and draws the image
 * between them. copy adds nothing to the superclass copy, as the class holds no state of its own.
 */
package edu.lorvalix.rap.jade.view.image;

import edu.lorvalix.rap.jade.model.DataLayer;
import edu.lorvalix.rap.jade.model.image.ImageDataLayer;
import edu.lorvalix.rap.jade.model.image.ImageVO;
import edu.lorvalix.rap.jade.view.DataLayerView;
import edu.lorvalix.rap.jade.view.renderer.DataLayerRenderer;
import edu.lorvalix.rap.jade.view.renderer.RendererException;
import edu.lorvalix.rap.jade.xform.SpaceType;
import edu.lorvalix.rap.jade.xform.ViewSpaceCoordinator;
import edu.lorvalix.rap.jade.xform.Xform;
import edu.lorvalix.rap.jade.xform.XformFactory;
import edu.lorvalix.rap.jade.xform.XformSpaceSpan;
import edu.lorvalix.rap.util.geo.OrientedLonLatArea;
import edu.lorvalix.rap.util.log.RapLogLevel;
import edu.lorvalix.rap.util.transfer.CopySettings;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.ImageObserver;
import java.util.logging.Logger;

/**
* A DataLayerRenderer for ImageDataLayer
*/
public class ImageDataLayerRenderer extends DataLayerRenderer {
	private static final Logger _log = Logger.getLogger(ImageDataLayerRenderer.class.getName());

	public ImageDataLayerRenderer() {
		super();
	}
	
	@Override
	public Object copy(CopySettings cs) throws Exception {
		ImageDataLayerRenderer copy = (ImageDataLayerRenderer) super.copy(cs);
		return copy;
	}
	
	/*Renders an image at its proper location using the ViewSpaceCoordinator and current view.
	 * @see edu.lorvalix.rap.jade.view.renderer.DataLayerRenderer#render(edu.lorvalix.rap.jade.view.DataLayerView, edu.lorvalix.rap.jade.model.DataLayer, java.awt.Graphics)
	*/
	@Override
	public void render(DataLayerView dlView, 
									DataLayer layerToRender, 
									Graphics graphics)
		throws RendererException {
		// Layers of another type are rejected with an exception, while a missing value object
		// below is only logged and skipped.
		if(!(layerToRender instanceof ImageDataLayer)) {
			throw 	new RendererException("Cannot render a "+
										  layerToRender.getClass().getName()+
										  " when expecting a ImageDataLayer in ImageDataLayerRenderer.render(). ");
		}
		
		ImageDataLayer imageDL = (ImageDataLayer)layerToRender;
		ImageVO imageVO = imageDL.getImageVO();
		if(imageVO == null) {
			_log.log(RapLogLevel.DVLPR_WARNING,
							   "Cannot render a null VO in ImageDataLayerRenderer.render(). ");
			return;
		}
		// The value object's values are cast straight to an Image, so this renderer expects only
		// image values there.
		Image imageToDraw = (Image)imageVO.getValues();
		
		// The layer itself is given to drawImage as the observer, so image loading progress is
		// reported back to the layer.
		ImageObserver imageObserver = imageDL;
		OrientedLonLatArea poly = imageDL.getCurrentLonLatArea();
		
		if (poly == null)
        throw new NullPointerException("Cannot render an image that has a null bounding poly");
      if (imageToDraw == null)
        throw new NullPointerException("Cannot draw a null image");
      
      /* The image has its point (0,0) on the upper left corner. The upper left and
       * lower right corners of the area's bounds are transformed from WORLD (lon/lat)
       * to SCREEN units, then the width and the height of the image are computed
       * and the image is drawn there.*/
      ViewSpaceCoordinator vsc = dlView.getViewSpaceCoordinator();
      Xform xformToUse = 
        XformFactory.getInstance().createXform(
          vsc,
          new XformSpaceSpan(SpaceType.WORLD, SpaceType.SCREEN)
          );

      if (null != xformToUse) { 
        Rectangle2D.Double bnds = poly.getBounds();
        // The start corner is the west edge at the largest latitude (y plus height), the top-left
        // of the image; e.g. bounds x=-105, y=39, w=2, h=1 give start (-105, 40) and end (-103,
        // 39).
        Point2D.Double xyStart = xformToUse.xform(new Point2D.Double(bnds.getX(),
                                                                     bnds.getY()+bnds.getHeight()),
                                                  new Point2D.Double());
        Point2D.Double xyEnd = xformToUse.xform(new Point2D.Double(bnds.getX()+bnds.getWidth(),
                                                                     bnds.getY()),
                                                  new Point2D.Double());
        
        // Screen sizes are corner differences truncated to int, e.g. end x 123.9 minus start x
        // 20.2 gives 103.7, drawn as 103 pixels.
        int width = (int) (xyEnd.getX() - xyStart.getX());
        int height = (int) (xyEnd.getY() - xyStart.getY());
        graphics.drawImage(imageToDraw, (int) xyStart.x, (int) xyStart.y, width,height, imageObserver);
      }
      else {
        // Without a transform nothing is drawn and only a developer warning is logged.
        _log.log(RapLogLevel.DVLPR_WARNING,
                 "ImageDataLayerRenderer.render: Xform is null");
      }

		
	}
	
}
