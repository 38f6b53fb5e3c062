package edu.lorvalix.rap.jade.view;

import edu.lorvalix.rap.jade.appcore.JadeXMLUtils;
import edu.lorvalix.rap.jade.appcore.ReferencedObjectUtils;
import edu.lorvalix.rap.util.log.RapLogLevel;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import org.jdom.Element;

/**
 * An instance of this defines a group which is enforcing that a given slave
 * pool of DataLayeViews is on whenever some view in this (master) group is 
 * turned on, and is turned off once all views in this group are off.
 * 
 * We do make sure that if there are currently no slaves turned on, then
 * we don't go turnin' anything off!
 * 
 *
 */
public class SlaveSyncedDLVGrpControl 
	extends DLVGroupControl {
	
	private  Logger _log = 
		Logger.getLogger(SlaveSyncedDLVGrpControl.class.getName());
	
	private DataLayerViewGroup _slaveViews;
	private static final String DATALAYER_VIEW_GROUP_ID_ATTR = 
		"datalayerViewGroupId";
	
    public SlaveSyncedDLVGrpControl() {
        super();
    }

	/**
	 * The slave group id is the slave view's id plus "_slave_grp", so "temp" becomes
	 * "temp_slave_grp".
	 */
	public SlaveSyncedDLVGrpControl(DataLayerView slaveView) {
		_slaveViews = 
			new DataLayerViewGroup(
				slaveView.getId() + "_slave_grp", 
				Arrays.asList(new DataLayerView[] {slaveView}));
	}
	
	public SlaveSyncedDLVGrpControl(
		DataLayerViewGroup masterViews, DataLayerViewGroup slaveViews) {

		super(masterViews);
		_slaveViews = slaveViews;
	}
	
	// ---------------------------------------------------------------------
	
    public void resolveXMLObjectRefs(Element element, Map bucket) 
    	throws Exception {
    	
    	super.resolveXMLObjectRefs(element, bucket);
		DataLayerViewGroup slaveViews = (DataLayerViewGroup)
    		ReferencedObjectUtils.resolveReferencedObject(
    			element, DATALAYER_VIEW_GROUP_ID_ATTR, bucket);
    
    	// If no group is referenced, the slave group set by the constructor is kept.
    	if (null != slaveViews)
    		_slaveViews = slaveViews;
    }
    
    
    public Element toXML(Map bucket) {
        Element element = super.toXML(bucket);
        if (null == element) return null;
        
        JadeXMLUtils.setAttributeOrContent(
        	element, _slaveViews, 
			DATALAYER_VIEW_GROUP_ID_ATTR, getJAMId());
        
        return element;
    }	
	
	
	/* Here's the algorithm...
	 * 
	 * a) IF the event is on behalf of a member of the slave group, nothing 
	 *    to do.
	 * b) ELSE IF event is turning MEMBER of master group ON, make sure 
	 *    all slaves are on.
	 * c) ELSE a master is being turned off; if no slaves are on, nothing 
	 *    to do.
	 * d) IF no MEMBER OF MASTER GROUP is ON then, all slaves must go off!
	 * e) ELSE there is at LEAST ONE master on, so go merrily on your way
	 */
	public void  enforceControl(DataLayerView eventView) {
		if (null == eventView) {
			_log.log(
				RapLogLevel.DVLPR_WARNING,
				"SlaveSyncedDLVGrpControl.enforceControl received event "
				+ "with null view.");
			return;
		}
		
		// Events from slaves are ignored, so slave changes never affect masters. If setVisible on
		// a slave below leads back here, this return stops it.
		if (_slaveViews.contains(eventView))
			return;
		
		List<DataLayerView> views = getDataLayerViews(true);
		if (! views.contains(eventView)) {
			_log.log(
				RapLogLevel.DVLPR_WARNING,
				"SlaveSyncedDLVGrpControl.enforceControl received event "
				+ "with unregistered view.");
			return;
		}
		
		// Any master turning on shows every hidden slave.
		if (eventView.isVisible()) {
			/* turn 'em all on! */
			for (DataLayerView slaveView : _slaveViews.getDataLayerViews()) {
				if (! slaveView.isVisible())
					slaveView.setVisible(true);
			}
			return;
		}
		
		/* we're turning a master off, IF NEEDED */
		boolean noSlavesVisible = true;
		for (DataLayerView slaveView : _slaveViews.getDataLayerViews()) {
			if (slaveView.isVisible())
				noSlavesVisible = false;
		}
		if (noSlavesVisible)
			return;	/* nothing to do */
		// The event view is already hidden here. Slaves are hidden only when every master is
		// hidden. With masters A and B where B is visible, hiding A leaves the slaves on.
		boolean allMastersInvisible = true;
		for (DataLayerView masterView : views) {
			if (masterView.isVisible()) {
				allMastersInvisible = false;
				break;
			}
		}
		if (allMastersInvisible) {
			/* turn 'em all off! */
			for (DataLayerView slaveView : _slaveViews.getDataLayerViews()) {
				if (slaveView.isVisible()) 
					slaveView.setVisible(false);
			}
		}
	}
}
