/*
 * Draws each sounding of a sounding layer as a wind staff in its own vertical column, splitting
 * the view's width evenly among the soundings. render checks the view, the layer type, the value
 * object and both coordinators, and logs a warning and returns at the first missing piece. It then
 * builds one model-to-screen transform. Each non-null sounding gets a rectangle that spans the
 * full view height, and that rectangle is passed with the transform to one shared
 * SoundingWindStaffRenderer. No tooltips are kept.
 */
package edu.lorvalix.rap.jade.view.skewT;

import edu.lorvalix.rap.jade.model.DataLayer;
import edu.lorvalix.rap.jade.model.skewT.Sounding;
import edu.lorvalix.rap.jade.model.skewT.SoundingsDataLayer;
import edu.lorvalix.rap.jade.model.skewT.SoundingsVO;
import edu.lorvalix.rap.jade.view.DataLayerView;
import edu.lorvalix.rap.jade.view.renderer.DataLayerRenderer;
import edu.lorvalix.rap.jade.view.renderer.RendererException;
import edu.lorvalix.rap.jade.xform.ModelSpaceCoordinator;
import edu.lorvalix.rap.jade.xform.SpaceType;
import edu.lorvalix.rap.jade.xform.ViewSpaceCoordinator;
import edu.lorvalix.rap.jade.xform.Xform;
import edu.lorvalix.rap.jade.xform.XformFactory;
import edu.lorvalix.rap.jade.xform.XformSpaceSpan;
import edu.lorvalix.rap.util.log.RapLogLevel;
import edu.lorvalix.rap.util.transfer.CopySettings;

import java.awt.Graphics;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Logger;

public class SoundingsWindStaffDataLayerRenderer extends DataLayerRenderer {

	private static final Logger _log = Logger.getLogger(SoundingsWindStaffDataLayerRenderer.class.getName());
	
	private SoundingWindStaffRenderer _soundingRenderer = new SoundingWindStaffRenderer();
	
	/* (non-Javadoc)
	 * @see edu.lorvalix.rap.jade.view.renderer.DataLayerRenderer#copy(edu.lorvalix.rap.util.transfer.CopySettings)
	 */
	public Object copy(CopySettings cs) throws Exception {
		// The cast throws ClassCastException if the parent copy returns an object of another
		// class.
		return (SoundingsWindStaffDataLayerRenderer) super.copy(cs);
	}

	public Collection getToolTipInfos() {
		// A new empty list is returned on each call, so callers get no tooltips and cannot change
		// what later calls return.
		return new ArrayList();
	}
	
	public void render(DataLayerView view, DataLayer layerToRender, Graphics g) throws RendererException {
		if(view == null){
			_log.log(RapLogLevel.DVLPR_WARNING, "Cannot render in SoundingsWindStaffDataLayerRenderer because the given DataLayerView is null.");
			return;
		}
		
		if(layerToRender != null && layerToRender instanceof SoundingsDataLayer){
			if(layerToRender.getValueObject() == null){
				_log.log(RapLogLevel.DVLPR_WARNING, 
						"Cannot render in SoundingsWindStaffDataLayerRenderer " + 
						"because the layer " + layerToRender.getDisplayName() +
						" has a null ValueObject.");
				return;
			}else if(!(layerToRender.getValueObject() instanceof SoundingsVO) ){
				_log.log(RapLogLevel.DVLPR_WARNING, 
						"Cannot render in SoundingsWindStaffDataLayerRenderer " + 
						"because the layer " + layerToRender.getDisplayName() +
						" has a VO of type " + layerToRender.getValueObject().getClass().getName() +
						" when the renderer is expecting a SoundingsVO."); 
				return;
			}
			SoundingsVO soundingsVO = (SoundingsVO)layerToRender.getValueObject();
					
			ViewSpaceCoordinator vsc = view.getViewSpaceCoordinator();
			// The model coordinator is taken from the view's own layer rather than from
			// layerToRender.
			ModelSpaceCoordinator msc = view.getDataLayer().getModelSpaceCoordinator();
			
			if(vsc == null){
				_log.log(RapLogLevel.DVLPR_WARNING, 
						"Cannot render in SoundingsWindStaffDataLayerRenderer for the layer " + 
						layerToRender.getDisplayName() +
						" because VSC is null.");
				return;
			}
			if(msc == null){
				_log.log(RapLogLevel.DVLPR_WARNING, 
						"Cannot render in SoundingsWindStaffDataLayerRenderer for the layer " + 
						layerToRender.getDisplayName() +
						" because MSC is null.");
				return;
			}

			//get Xforms, create them if they aren't there
			Xform xformToUse = XformFactory.getInstance().createXform(msc,vsc, new XformSpaceSpan(SpaceType.MODEL, SpaceType.SCREEN));
			if(null == xformToUse) {
				_log.log(RapLogLevel.DVLPR_WARNING,"SoundingsWindStaffDataLayerRenderer.render: Xform is null");
				return;
			}
				
			List soundings = soundingsVO.getSoundings();
			Iterator soundingIter = soundings.iterator();
			
			//make each rect the same size
			double totalViewWidth = view.getWidth();
			// The width is divided by the full list size, null entries included. For a 300-pixel
			// view with 4 soundings, each column is 75.0 wide. An empty list keeps the whole
			// width, and the loop then draws nothing.
			double soundingWidth = totalViewWidth;
			if(soundings.size() != 0){
				soundingWidth /= soundings.size();
			}

			Sounding sounding = null;
			Rectangle soundingRect = null;
			// The index counts only drawn soundings, because the null skip below continues before
			// the increment, so null entries leave no gap between columns.
			int soundingIndex = 0;
			while(soundingIter.hasNext() ){
				sounding = (Sounding)soundingIter.next();	
				if(sounding == null){
					continue;
				}
				
				//the next rect location for loc is based on how wide each column is multiplied by the soundingNumber
				//this rect height is the height of the view
				soundingRect = new Rectangle();
				// Position and size are truncated separately. With a width of 100 and 3 soundings,
				// columns start at 0, 33 and 66 and are each 33 wide, so the last one ends at 99.
				soundingRect.setLocation((int)(soundingIndex * soundingWidth),0);
				soundingRect.setSize( (int)soundingWidth, view.getHeight() );				
				// The same renderer instance and transform are reused for every column; only the
				// rectangle changes.
				_soundingRenderer.render(sounding, xformToUse, view, soundingRect, g);
								
				soundingIndex++;
			}	
		}else{
			// Logs whether the layer was null or of another type; nothing is drawn in either case.
			_log.log(RapLogLevel.DVLPR_WARNING, 
					"Cannot render in SoundingsWindStaffDataLayerRenderer " + 
					"because the layerToRender " +
					(layerToRender == null ? "is null" : 
						layerToRender.getDisplayName() + " is not a SoundingsDataLayer") +
					". ");
		}
	}
	
}
