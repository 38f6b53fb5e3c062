package edu.lorvalix.rap.jade.view;

import edu.lorvalix.rap.jade.model.DLContainer;
import edu.lorvalix.rap.jade.view.renderer.DataLayerRendererFactory;
import edu.lorvalix.rap.util.log.RapLogLevel;

import java.awt.AlphaComposite;
import java.awt.Composite;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.Iterator;
import java.util.logging.Logger;

/**
 * A DLContainerView that does not assume that all of the DataLayerViews that
 * it is associated with are actually contained within the given DLContainer.
 * The visible views of its own list of DataLayerViews are drawn side by
 * side as columns of equal width.
 *
 */
public class NotGreatColumnViewer extends DLContainerView {

	private static final Logger _log = Logger.getLogger(
		NotGreatColumnViewer.class.getName());

	public NotGreatColumnViewer() { super(); }
	
	public NotGreatColumnViewer(int imageWidth, int imageHeight) {
		super(imageWidth, imageHeight);
	}
	
	public NotGreatColumnViewer(
		int imageWidth, int imageHeight, DLContainer container) {
		
		super(imageWidth, imageHeight, container);
	}

	public NotGreatColumnViewer(
		int imageWidth, int imageHeight, DLContainer container,
		DataLayerRendererFactory factory) {
		
		super(imageWidth, imageHeight, container, factory);
	}

	protected BufferedImage drawImage() {
		return drawImage(false);
	}

	/**
	 * includePostRenderers is not used, so both overloads draw the same image.
	 */
	protected BufferedImage drawImage(boolean includePostRenderers) {
		// For now, do not draw the post renderer stuff here
		
		if (getDLContainer() == null && getDataLayerViews().size() == 0) {
			// Null is returned only when there is no container and no views. A null container with
			// views still draws.
			_log.log(
				RapLogLevel.DVLPR_WARNING,
				"Cannot draw in NotGreatColumnViewer.drawImage() "
				+ "because the getDLContainer() is null.");
			return null;
		}
		
		// ARGB, so any area no column covers stays transparent.
		BufferedImage image =
		new BufferedImage(
				_imageSize.width, _imageSize.height, BufferedImage.TYPE_INT_ARGB);
	
		Graphics2D graphics = (Graphics2D)image.getGraphics();

		//Get this DL so it can be returned to it's original alpha state
		Composite originalAlpha = graphics.getComposite();
		
		// Every visible view is counted, including those with no image. Such views take no column,
		// and the right side is left blank.
		int numVisibleViews = 0;
		Iterator viewIter = getDataLayerViews().listIterator();
		while (viewIter.hasNext()) {
			DataLayerView thisView = (DataLayerView)viewIter.next();
			if (thisView.isVisible())
				numVisibleViews++;
		}
		int viewWidth = 0;
		// With no visible views the width stays 0, avoiding division by zero, and an empty
		// transparent image is returned.
		if (numVisibleViews != 0)
			viewWidth = _imageSize.width / numVisibleViews;
		
		int viewIndex = -1;
		viewIter = getDataLayerViews().listIterator();
		while (viewIter.hasNext()) {
			DataLayerView thisView = (DataLayerView)viewIter.next();
			if (thisView.isVisible() && thisView.getImage() != null) {
				viewIndex++;
				float alpha = thisView.getAlpha();
				// Get this DL and set the alpha for it.
				graphics.setComposite(
					AlphaComposite.getInstance(AlphaComposite.SRC_OVER,alpha));
				// Each image is scaled into its column's width and the full image height.
				graphics.drawImage(thisView.getImage(), 
					viewIndex * viewWidth, 0, viewWidth, _imageSize.height, null);		
			}
		}
		
		// set the composite back to what it was originally
		graphics.setComposite(originalAlpha);
		graphics.dispose();
		return image;
	}
}
