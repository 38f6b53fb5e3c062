package edu.lorvalix.rap.jade.view.skewT;

import edu.lorvalix.rap.jade.model.DataLayer;
import edu.lorvalix.rap.jade.model.DataLayerEvent;
import edu.lorvalix.rap.jade.model.DataLayerListener;
import edu.lorvalix.rap.jade.model.skewT.SoundingsDataLayer;
import edu.lorvalix.rap.jade.view.DLContainerView;
import edu.lorvalix.rap.jade.view.DataLayerView;
import edu.lorvalix.rap.jade.view.DataLayerViewEvent;
import edu.lorvalix.rap.jade.view.NotGreatColumnViewer;
import edu.lorvalix.rap.util.log.RapLogLevel;
import edu.lorvalix.rap.util.transfer.DeleteableEvent;

import java.awt.AlphaComposite;
import java.awt.Composite;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.Iterator;
import java.util.logging.Logger;

/**
 * Shows only views of SoundingsDataLayers, packed left to right. Each view gets a width
 * proportional to the number of soundings in its layer, so every sounding has the same width
 * across layers.
 */
public class WindStaffsViewer 
	extends NotGreatColumnViewer 
	implements DataLayerListener
	{

	private static final Logger _log = Logger.getLogger(WindStaffsViewer.class.getName());
	/**
	 * adds the passed DataLayerView to this Viewer if the passed DataLayerView is a view of a SoundingDataLayer	
	 */
	public void addDataLayerView(DataLayerView view) {
		if(view == null){
			// A null view is an error, but a view of any other layer type is dropped with only a
			// finer-level log message.
			throw new NullPointerException("Cannot add a null view in WindStaffsViewer.addDataLayerView(). ");
		}
		
		if(!(view.getDataLayer() instanceof SoundingsDataLayer)){
			_log.finer("DataLayerView whose layer description = " + (view.getDataLayer() == null ? "null" : view.getDataLayer().getDisplayName()) + 
			" was not added as a view to the WindStaffsViewer cuz the layer is not a SoundingsDataLayer");
			return;
		}
				
		super.addDataLayerView(view);
				
		if(view.getDataLayer() != null){
			// Listening to the layer lets dataChanged resize the views when the layer's soundings
			// change.
			view.getDataLayer().addDataLayerListener(this);
		}
	}
	
	/**
	 * Creates the command to resize the DataLayerViews when the containing view resizes
	 */
	protected DLContainerView.ResizeCommand createResizeCommand(){
	    return new WindStaffsViewerResizeCommand();
	}    
	
	
	protected BufferedImage drawImage() {
		return drawImage(false);
	}
	
	protected BufferedImage drawImage(boolean includePostRenderers) {	
		//to prevent "Width (0) and height (0) cannot be <= 0" errors trying to draw on bufim below
		if(_imageSize.width == 0){
			// The width and height are forced to at least 1 pixel before the image is created.
			_imageSize.width = 1;
		}
		if(_imageSize.height == 0){
			_imageSize.height = 1;
		}
		
        BufferedImage image = new BufferedImage(_imageSize.width, _imageSize.height, BufferedImage.TYPE_INT_ARGB);
		
		// With nothing to draw, a blank transparent image of the current size is returned, never
		// null.
		if(getDLContainer() == null || getDataLayerViews().size() == 0){
			_log.log(RapLogLevel.METHOD_DETAIL, "Cannot draw in WindStaffsViewer.drawImage() because the getDLContainer() is null or there are no views."); 
			return image;
		}//end if missing important elements
		
		Graphics2D graphics = (Graphics2D)image.getGraphics();
		// Saved so it can be reinstated after each view sets its own alpha.
		Composite originalAlpha = graphics.getComposite();
		
		//count the total number of staffs to be drawn
		int currentNumSoundings = getNumVisibleSoundings();

		// Also returns the blank image when no visible soundings exist or the viewer has no width.
		if(currentNumSoundings == 0 || getWidth() == 0)//prevent divide by zero
			return image;

		//divide the width by the number of visible staffs
		double soundingWidth = (double)getWidth() / currentNumSoundings;

		//place the starting X location
		int viewXOrigin = 0;
						
		Iterator viewIter = getDataLayerViews().listIterator();
		DataLayerView thisView = null;
						
		while(viewIter.hasNext()){
			thisView = (DataLayerView)viewIter.next();//cast the next view as a DataLayerView
		
			//skip views that are not of a SoundingsDataLayer, are invisible or have no image
			if(!(thisView.getDataLayer() instanceof SoundingsDataLayer) ||  
					!thisView.isVisible() ||
					thisView.getImage() == null){
				continue;//skip to next
			}
			
			SoundingsDataLayer soundingLayer = (SoundingsDataLayer)thisView.getDataLayer();
			
			float alpha = thisView.getAlpha();
			graphics.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, alpha));
			
			double thisViewsWidth = soundingWidth * soundingLayer.getNumSoundings();

			_log.log(RapLogLevel.METHOD_DETAIL,
					"WindStaffsViewer fitting an image of w = " + 
					thisView.getImage().getWidth() + " h = " + 
					thisView.getImage().getHeight() + " into w = " + thisViewsWidth + " h = " + _imageSize.height);										
			// Each view image is scaled to fit its slot and the full image height, whatever its
			// own size.
			graphics.drawImage(thisView.getImage(),viewXOrigin,0, (int)thisViewsWidth, _imageSize.height, null);
			//update the viewXOrigin for the next view
			viewXOrigin += (int)thisViewsWidth;
		}//end while there are more views to iterate across
		
		graphics.setComposite(originalAlpha);//restore the original alpha
		graphics.dispose();
		
		return image;
	}//end drawImage
	
	/**
	 * returns the total number of soundings in the visible SoundingsDataLayers across all DataLayerViews contained in this Viewer
	 */
	public int getNumVisibleSoundings(){
		int numVisibleSoundings = 0;

		//count the total number of staffs to be drawn		
		Iterator viewIter = getDataLayerViews().listIterator();
		DataLayerView thisView = null;
		SoundingsDataLayer soundingLayer = null;
		
		while(viewIter.hasNext()){
			thisView = (DataLayerView)viewIter.next();//cast the next view as a DataLayerView	
			if(thisView.isVisible() &&
					thisView.getDataLayer() instanceof SoundingsDataLayer
			){				
				soundingLayer = (SoundingsDataLayer)thisView.getDataLayer();
				numVisibleSoundings += soundingLayer.getNumSoundings();
			}
		}//end counting visible soundings

		return numVisibleSoundings;
	}//end getNumVisibleSoundings
	
	/***
	 * handles the removal of objects from the viewer: stops listening to the deleted layer
	 */
	public void objectDeleted(DeleteableEvent e) {
		// Stops listening to the deleted layer, or to the layer of a deleted view. The remaining
		// views are then resized and redrawn so they take up the freed width.
		super.objectDeleted(e);
		Object objectDeleted = e.getDeleteable();
		if(null == objectDeleted){
			return;
		}
		
		if(objectDeleted instanceof DataLayer){
			DataLayer layer = (DataLayer)objectDeleted;
			layer.removeDataLayerListener(this);
		}else if(objectDeleted instanceof DataLayerView){
			DataLayerView view = (DataLayerView)objectDeleted;
			if(view.getDataLayer() != null){
				view.getDataLayer().removeDataLayerListener(this);
			}
		}
		
		resizeDataLayerViews();
		redrawMasterImageAndRepaint(true);
	}	 
	
	/**
	 * resize each soundinglayers dataLayerView accordingly: called anytime:
	 * 1) a data is added to a layer
	 * 2) a layer is deleted from the viewer
	 * 3) soundingsDataLayerViews visibility changes
	 */
	public void resizeDataLayerViews(){
		// With no width or no visible soundings, the views keep their previous sizes.
		if(getWidth() == 0)
			return;
		//count the total number of staffs to be drawn
		int currentNumSoundings = getNumVisibleSoundings();
		
		if(currentNumSoundings == 0)
			return;
		
		//----------------------------------------------------------------------------
		//----------------------------redraw DataLayerViews---------------------------
		//---------------------------------------------------------------------------- 
		double soundingWidth = (double)getWidth() / currentNumSoundings;
		
		DataLayerView thisView = null;
		SoundingsDataLayer soundingLayer = null;
		Iterator viewIter = _dataLayerViews.iterator();
		while(viewIter.hasNext()){
			thisView = (DataLayerView)viewIter.next();//cast the next view as a DataLayerView
		
			//skip views that are invisible or not of a SoundingsDataLayer
			if(!(thisView.isVisible()) || !(thisView.getDataLayer() instanceof SoundingsDataLayer)){			
				continue;
			}
			
			soundingLayer = (SoundingsDataLayer)thisView.getDataLayer();
			
			int thisLayersNumSoundings = soundingLayer.getNumSoundings();
			double newWidth = soundingWidth * thisLayersNumSoundings;
			
			// Only the width depends on the sounding count; every view takes the viewer's full
			// height.
			thisView.setSize( new Dimension((int)newWidth, getHeight() ) );
		}
			
	}//end resizeDataLayerViews
	
	/**
	 * resizes the views when the visibility of one of them changes
	 */
	public void dataLayerViewVisibilityChanged(DataLayerViewEvent e) {
		// Sizes are recomputed before the superclass handles the event.
		resizeDataLayerViews();
		super.dataLayerViewVisibilityChanged(e);
	}

	/**
	 * not used
	 */
	public void availDataDescsChanged(DataLayerEvent e) {
		
	}//end ava..

	/**
	 * not used
	 */
	public void currentDataDescChanged(DataLayerEvent e) {
		
	}
	/**
	 * called any time the data of a layer changes
	 */
	public void dataChanged(DataLayerEvent e) {
		resizeDataLayerViews();
	}

	/**
	 * handled the same way as a visibility change
	 */
	public void dataLayerViewImageChanged(DataLayerViewEvent e) {
		// Treated as a visibility change, so the views are resized and then the superclass
		// visibility handling runs.
		dataLayerViewVisibilityChanged(e);
	}
	/**
	  * not used
	  */
	 public void statusChanged(DataLayerEvent e) {
	 }

	 /**
	  * not used
	  */
	 public void dataLayerVisibilityChanged(DataLayerEvent e) {
	 }
	
	/**
	 * resize command that delegates to the viewer's resizeDataLayerViews()
	 */
	protected class WindStaffsViewerResizeCommand extends DLContainerView.ResizeCommand {

		protected WindStaffsViewerResizeCommand() {
			super();
		}

		/**
		 * Delegates to the enclosing viewer so container resizes use the same proportional sizing.
		 */
		public void resizeDataLayerViews() {
			WindStaffsViewer.this.resizeDataLayerViews(); 
		}
	}
	//end WindStaffsViewerResizeCommand
}//end WindStaffsViewer
