/*
 * Draws every sounding held by a sounding layer's value object onto one graphics context, and
 * gathers the hover tooltips the soundings produce. render checks the view, the layer type, the
 * value object and both coordinators in turn, and logs a warning and returns at the first gap. It
 * then builds one model-to-screen transform and hands each non-null sounding to a single shared
 * SoundingRenderer. After each sounding is drawn, that renderer's tooltips are appended to the
 * list that getToolTipInfos exposes, so the list holds only the results of the latest render call.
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
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Logger;

public class SoundingsDataLayerRenderer extends DataLayerRenderer {

	private static final Logger _log = Logger.getLogger(SoundingsDataLayerRenderer.class.getName());
	
	private SoundingRenderer _soundingRenderer = new SoundingRenderer();
	/**
	 * This list belongs to the renderer and getToolTipInfos returns it as-is, so a caller holding
	 * it sees it emptied and refilled on each render.
	 */
	private List _toolTipInfos = new ArrayList();
	
	/* (non-Javadoc)
	 * @see edu.lorvalix.rap.jade.view.renderer.DataLayerRenderer#copy(edu.lorvalix.rap.util.transfer.CopySettings)
	 */
	public Object copy(CopySettings cs) throws Exception {
		return super.copy(cs);
	}

	/* (non-Javadoc)
	 * @see edu.lorvalix.rap.jade.view.renderer.DataLayerRenderer#getToolTipInfos()
	 */
	public Collection getToolTipInfos() {
		return _toolTipInfos;
	}

	public void render(DataLayerView view, DataLayer layerToRender, Graphics g) throws RendererException {
		// The list is cleared before any check, so a render that returns early leaves no tooltips
		// from an earlier frame.
		_toolTipInfos.clear();
				
		if(view == null){
			_log.log(RapLogLevel.DVLPR_WARNING, "Cannot render in SoundingsDataLayerRenderer because the given DataLayerView is null.");
			return;
		}
		
		if(layerToRender != null && layerToRender instanceof SoundingsDataLayer){
			if(layerToRender.getValueObject() == null){
				_log.log(RapLogLevel.DVLPR_WARNING, 
						"Cannot render in SoundingsDataLayerRenderer " + 
						"because the layer " + layerToRender.getDisplayName() +
						" has a null ValueObject.");
				return;
			}else if(!(layerToRender.getValueObject() instanceof SoundingsVO) ){
				_log.log(RapLogLevel.DVLPR_WARNING, 
						"Cannot render in SoundingsDataLayerRenderer " + 
						"because the layer " + layerToRender.getDisplayName() +
						" has a VO of type " + layerToRender.getValueObject().getClass().getName() +
						" when the renderer is expecting a SoundingsVO."); 
				return;
			}
			SoundingsVO soundingsVO = (SoundingsVO)layerToRender.getValueObject();
					
			ViewSpaceCoordinator vsc = view.getViewSpaceCoordinator();
			// The model coordinator comes from the view's own layer rather than from
			// layerToRender, so the transform follows the view's layer even when layerToRender is
			// a different one.
			ModelSpaceCoordinator msc = view.getDataLayer().getModelSpaceCoordinator();
			
			if(vsc == null){
				_log.log(RapLogLevel.DVLPR_WARNING, 
						"Cannot render in SoundingsDataLayerRenderer for the layer " + 
						layerToRender.getDisplayName() +
						" because VSC is null.");
				return;
			}
			if(msc == null){
				_log.log(RapLogLevel.DVLPR_WARNING, 
						"Cannot render in SoundingsDataLayerRenderer for the layer " + 
						layerToRender.getDisplayName() +
						" because MSC is null.");
				return;
			}

			//get Xforms, create them if they aren't there
			Xform xformToUse = XformFactory.getInstance().createXform(msc,vsc, new XformSpaceSpan(SpaceType.MODEL, SpaceType.SCREEN));
			// The factory can hand back null for this coordinator pair, and nothing is drawn in
			// that case.
			if(null == xformToUse) {
				_log.log(RapLogLevel.DVLPR_WARNING,"SoundingsDataLayerRenderer.render: Xform is null");
				return;
			}
				
			List soundings = soundingsVO.getSoundings();
			Iterator soundingIter = soundings.iterator();
			
			Sounding sounding = null;
			while(soundingIter.hasNext() ){
				sounding = (Sounding)soundingIter.next();	
				// Null entries are skipped and the rest are drawn in list order; an empty list
				// draws nothing and leaves the tooltip list empty.
				if(sounding == null){
					continue;
				}
				
				_soundingRenderer.render(sounding, xformToUse, view, g);
				// Tooltips are read right after each sounding is drawn, before the shared renderer
				// draws the next one.
				Collection thisRenderersToolTips = _soundingRenderer.getToolTipInfos();
				_toolTipInfos.addAll(thisRenderersToolTips);
			}	
		}else{
			// This branch is reached for a null layer or for any layer that is not a
			// SoundingsDataLayer, and the message says which of the two it was.
			_log.log(RapLogLevel.DVLPR_WARNING, 
			"Cannot render in SoundingsDataLayerRenderer " + "because the layerToRender " +
			(layerToRender == null ? "is null" : 
				layerToRender.getDisplayName() + " is not a SoundingsDataLayer") +
			". ");
		}
	}
	
}
