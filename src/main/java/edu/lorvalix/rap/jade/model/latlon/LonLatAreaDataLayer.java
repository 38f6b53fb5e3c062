package edu.lorvalix.rap.jade.model.latlon;

import edu.lorvalix.rap.jade.appcore.JadeXMLUtils;
import edu.lorvalix.rap.jade.appcore.TransferException;
import edu.lorvalix.rap.jade.model.DataLayerEvent;
import edu.lorvalix.rap.jade.model.SimpleDataLayer;
import edu.lorvalix.rap.jade.xform.SpaceCoordinatorEvent;
import edu.lorvalix.rap.jade.xform.SpaceCoordinatorListener;
import edu.lorvalix.rap.jade.xform.ViewSpaceCoordinator;
import edu.lorvalix.rap.util.geo.OrientedLonLatArea;
import edu.lorvalix.rap.util.log.LoggerUtils;
import edu.lorvalix.rap.util.log.RapLogLevel;
import edu.lorvalix.rap.util.transfer.CopySettings;
import edu.lorvalix.rap.util.transfer.Copyable;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import org.jdom.Attribute;
import org.jdom.Element;

/**
 * Specialization of SimpleDataLayer which declares an area of interest represented
 * by one or more OrientedLonLatAreas.   This is useful when a DataLayer
 * needs to do something with nearby POI data (lightning strikes, runways, etc.) or 
 * raw data (e.g. finding sounding data near a user's selected area.)
 */
public class LonLatAreaDataLayer  extends SimpleDataLayer implements SpaceCoordinatorListener, Copyable {

	/**
	 * Logger used to record a failed listener registration in setViewSpaceCoordinator.
	 */
	private static final Logger _log = Logger.getLogger(LonLatAreaDataLayer.class.getName());
	/**
	 * XML attribute that holds the id of the coordinator; toXML writes it and resolveXMLObjectRefs
	 * reads it back.
	 */
	public static final String VSC_ID_ATTR = "idOfVSCToListenOn";
	protected ViewSpaceCoordinator _vsc = null;

	/**
	 * Kept non-null by every constructor, but setAreas may replace it with a list owned by the
	 * caller.
	 */
	private List<OrientedLonLatArea> _areas = null;
	
	public LonLatAreaDataLayer() {
		_areas = new ArrayList<OrientedLonLatArea>();
	}
	
	/**
	 * Only the first area is carried into the copy, as a clone, and the copy listens to the same
	 * coordinator as this layer.
	 */
	private LonLatAreaDataLayer(LonLatAreaDataLayer layer, CopySettings settings) throws Exception {
		super(layer, settings);
		_areas = new ArrayList<OrientedLonLatArea>();
		if (layer.getArea() != null)
			setArea((OrientedLonLatArea) layer.getArea().clone());
		setViewSpaceCoordinator(layer._vsc);
	}

	public Object copy(CopySettings settings) throws TransferException {
		LonLatAreaDataLayer copy = null;
		try {
			copy = new LonLatAreaDataLayer(this, settings);
			// don't want this object to have the same jam id, so generate a new one like this
			// in a lightweight transfer.
			if (settings != null && settings.isValueTrue("key_GenerateJamId")) {
				// The copy gets a new jam id, initialized from this layer's jam id.
				JadeXMLUtils.initInBucket(copy, getJAMId());
			}
		} catch (Exception ex) {
			// Any failure while copying surfaces as a TransferException that carries only the
			// message text.
			throw new TransferException("LonLatAreaDataLayer " + getId() + " could not be copied: " + ex);
		}
		return copy;
	}

	/**
	 * Returns the first area, or null if there are no areas.
	 */
	public OrientedLonLatArea getArea() {
		if(_areas.size() > 0)
			return _areas.get(0);
		else
			return null;
	}

	/**
	 * Returns the backing list itself, so changes made through it fire no change event.
	 */
	public List<OrientedLonLatArea> getAreas() {
		return _areas;
	}

	public void setAreas(List<OrientedLonLatArea> areas){
		// The list is stored as given, so later setArea, addArea and clearAreas calls modify the
		// caller's list.
		_areas = areas;
		fireDataChangedEvent(new DataLayerEvent(this));
	}
	
	public void setArea(OrientedLonLatArea box) {
		// Clearing fires no event here; the addArea call below fires the single change event.
		_areas.clear();
		addArea(box);
	}

	public void addArea(OrientedLonLatArea box) {
		_areas.add(box);
		fireDataChangedEvent(new DataLayerEvent(this));
	}
	
	public void clearAreas() {
		_areas.clear();
		fireDataChangedEvent(new DataLayerEvent(this));
	}
	
	/**
	 * Replaces all areas with the current viewport of the held coordinator, which gives one change
	 * event.
	 */
	protected void updateArea(ViewSpaceCoordinator vsc) {
		OrientedLonLatArea area = _vsc.getViewportAreaInWorldCoords(8);
		setArea(area);
	}

		
	public boolean delete() {
		// The coordinator is detached only when the superclass agrees to delete.
		if(!super.delete())
			return false;
		setViewSpaceCoordinator(null);
		return true;
	}
	
	/* (non-Javadoc)
	 * @see edu.lorvalix.rap.jade.model.SimpleDataLayer#resolveXMLObjectRefs(org.jdom.Element, java.util.Map)
	 */
	public void resolveXMLObjectRefs(Element element, Map bucket) throws Exception {
		super.resolveXMLObjectRefs(element, bucket);
		
		Attribute vscIdAttr = element.getAttribute(VSC_ID_ATTR);
		if(vscIdAttr != null){		
			// The coordinator is looked up by id in the bucket. The area is then recomputed from
			// the view because this method reads no areas.
			setViewSpaceCoordinator((ViewSpaceCoordinator)JadeXMLUtils.getObjectOfClass(vscIdAttr, bucket, ViewSpaceCoordinator.class, element));
			updateArea(_vsc);//set this layer's area to the current view.
		}
	}
	
	/**
	 * When setting the viewSpaceCoordinator to be listened to:  This method first unlinks 
	 * the previous VSC (listens to spaceCoord changes) and then adds the this class as a
	 * listener to the parameter being set.
	 */
	public void setViewSpaceCoordinator(ViewSpaceCoordinator vsc) {
		// Stop listening to the old coordinator only when it is being replaced by a different one.
		if (_vsc != null && _vsc != vsc) {
			_vsc.removeSpaceCoordinatorListener(this);
		}

		_vsc = vsc;
		if (_vsc == null) {
			// A null coordinator leaves this layer detached and listening to nothing.
			return;
		}
		try {
			// If registration fails, the error is only logged and _vsc still refers to the new
			// coordinator.
			_vsc.addSpaceCoordinatorListener(this);
		} catch (Exception e) {
			_log.log(RapLogLevel.METHOD_DETAIL, "Failed to add LonLatAreaDataLayer " + getId() + " as a listener to VSC " + _vsc.getId() + ": ");
			LoggerUtils.logStackTrace(_log, e);
		}
	}
	
	/* (non-Javadoc)
	 * @see edu.lorvalix.rap.jade.appcore.JadeXMLElement#toXML(java.util.Map)
	 */
	public Element toXML(Map bucket) {
		Element element = super.toXML(bucket);
		if (_vsc != null) {
			// Only the coordinator id is written; the areas are rebuilt from the view on load.
			element.setAttribute(VSC_ID_ATTR, _vsc.getId());
		}
		return element;
	}
	
	
	//-------------------  Implementation of SpaceCoordinatorListener -------------
	
	/** 
	 * If this layer is already listening to this ViewSpaceCoordinator, this
	 * simply updates itself with a new view rectangle.  If a new ViewSpaceCoordinator 
	 * is passed in, it unlistens from the old one and listens to the new one.
     */
	public void spaceCoordinatorChanged(SpaceCoordinatorEvent e){
        // Events from other kinds of space coordinator are ignored. A view coordinator becomes the
        // one listened to, and the area follows its viewport.
        if (e.getSpaceCoordinator() instanceof ViewSpaceCoordinator) {
        	setViewSpaceCoordinator((ViewSpaceCoordinator)e.getSpaceCoordinator());
        	updateArea(_vsc);
        }
    } 

    /**
	 * Handled the same way as spaceCoordinatorChanged.
     */
	public void spaceCoordinatorSizeChanged(SpaceCoordinatorEvent e){
		// A resize alters the viewport, so the area is recomputed just as for any other change.
		spaceCoordinatorChanged(e);
    } 
}
