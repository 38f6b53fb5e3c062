package edu.lorvalix.rap.jade.view;

import edu.lorvalix.rap.util.log.RapLogLevel;

import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.logging.Logger;

/**
 * Simple implementation of an ExclusiveDLVGrpControl.  Exclusive means that 
 * only 1 member of the group is able to be visible.
 * 
 * In particular, this does *NOT* react to events in which a view is 
 * turned off.
 *
 */
public class ExclusiveDLVGrpControl 
	extends DLVGroupControl {
	
	private  Logger _log = 
		Logger.getLogger(ExclusiveDLVGrpControl.class.getName());
	
	public ExclusiveDLVGrpControl() {
		super();
	}

	public ExclusiveDLVGrpControl(Set groups) {
		super(groups);
	}
	
	public ExclusiveDLVGrpControl(DataLayerViewGroup group) {
		super(group);
	}
	
	// ---------------------------------------------------------------------
	private ExclusiveDLVGrpControl(ExclusiveDLVGrpControl control)
		throws Exception {
		this();
		for (DataLayerViewGroup group : control.getGroups()) {
			addGroup(group);
		}
	}
	
	/**
	 * While the event view is visible, this method makes all other 
	 * members of the group <em>not</em> visible.
	 */
	public void  enforceControl(DataLayerView eventView) {
		if (null == eventView) {
			_log.log(
				RapLogLevel.DVLPR_WARNING,
				"ExclusiveDLVGrpControl.enforceControl received event "
				+ "with null view.");
			return;
		}
		// Turning a view off enforces nothing. Only a view becoming visible hides the others.
		if (! eventView.isVisible())
			return;
		
		List views = getDataLayerViews(true);
		if (! views.contains(eventView)) {
			_log.log(
				RapLogLevel.DVLPR_WARNING,
				"ExclusiveDLVGrpControl.enforceControl received event "
				+ "with unregistered view.");
			return;
		}
		
		DataLayerView thisView = null;
		Iterator iter = views.iterator();
		while (iter.hasNext()) {
			thisView = (DataLayerView)iter.next();
			// Only visible views other than the event view get setVisible(false). Hidden views are
			// left untouched.
			if (! thisView.isVisible())
				continue;
			if (thisView != eventView)
				thisView.setVisible(false);
		}
	}
	
	public Object clone() {
		ExclusiveDLVGrpControl ret = null;
		try {
			ret = new ExclusiveDLVGrpControl(this);
		} catch (Exception e) {
			// clone() declares no checked exception, so a failure is rethrown unchecked.
			throw new RuntimeException(
				"Could not clone ExclusiveDLVGrpControl " + getId() + ": " 
				+ e);
		}
		return ret;
	}

}
