package edu.lorvalix.rap.jade.extensions.mdv.view;

import edu.lorvalix.rap.jade.appcore.JAMLocator;
import edu.lorvalix.rap.jade.appcore.ReferencedObjectUtils;
import edu.lorvalix.rap.jade.controller.command.DLViewVisibilityCommand;
import edu.lorvalix.rap.jade.controller.command.HourGlassCommand;
import edu.lorvalix.rap.jade.controller.command.JadeCommand;
import edu.lorvalix.rap.jade.view.DLContainerView;
import edu.lorvalix.rap.jade.view.DataLayerView;
import edu.lorvalix.rap.jade.view.DataLayerViewGroup;
import edu.lorvalix.rap.jade.view.ExclusiveDLVGrpControl;
import edu.lorvalix.rap.jade.view.GroupEvent;
import edu.lorvalix.rap.jade.view.config.ConfigurationCommand;
import edu.lorvalix.rap.jade.view.tool.shuffle.MoveViewCommand;
import edu.lorvalix.rap.jade.view.util.ContourGridCSGroup;
import edu.lorvalix.rap.util.log.RapLogLevel;
import edu.lorvalix.rap.util.viewConfig.CSGroup;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;

import org.jdom.Element;

/**
 * 
 * <p>
 * ExclusiveGridDLVGrpControl examines DataLayerView group events, and ensures that
 * at most one view in the same group exists as a "blocking view" (a view that
 * is rendered on top of all other views).
 * </p>
 * 
 * <p>
 * With only one view blocking, a contour field view is always shown,
 * whether a color-filled grid view is rendered on top of it or not.
 * </p>
 * 
 */
public class ExclusiveGridDLVGrpControl extends ExclusiveDLVGrpControl {
	
	/**
	 * XML attribute that specifies which DLC to use to adjust the layer index.
	 */
	public static final String DLC_VIEW_ATTRIB = "dlcViewId";

	/**
	 * Local logger instance.
	 */
	private Logger _log = Logger.getLogger(ExclusiveGridDLVGrpControl.class.getName());

	/**
	 * If we need to muck with Z-Order, we need to know which DLContainerView
	 * to get the view indices from.
	 */
	private DLContainerView _dlcView;

	/**
	 * No-arg Constructor.
	 */
	public ExclusiveGridDLVGrpControl() {
		super();
	}

	/**
	 * 
	 * Create an ExclusiveGridDLVGrpControl for a particular DataLayerViewGroup.
	 * 
	 * @param dlvg
	 *            The DLVG that will be monitored.
	 */
	public ExclusiveGridDLVGrpControl(DataLayerViewGroup dlvg) {
		super(dlvg);
	}

	/**
	 * 
	 * Create an ExclusiveGridDLVGrpControl for a set of DataLayerViewGroups-- all of
	 * the views from all of the specified DataLayerViewGroups are considered
	 * to be in the same "group" and only one will be allowed to be a blocking
	 * view.
	 * 
	 * @param s
	 *            The set of groups to monitor.
	 */
	public ExclusiveGridDLVGrpControl(Set s) {
		super(s);
	}

	/**
	 * Private clone constructor.
	 * 
	 * @throws Exception
	 *             on error.
	 */
	private ExclusiveGridDLVGrpControl(ExclusiveGridDLVGrpControl ctrl) throws Exception {
		// The copy monitors the same groups and shares the same DLContainerView reference.
		this();
		for (DataLayerViewGroup group : ctrl.getGroups()) {
			addGroup(group);
		}
		_dlcView = ctrl._dlcView;
	}
	
	/**
	 * 
	 * @see ViewGroupControl#enforceControl(DataLayerView).
	 */
	public void enforceControl(DataLayerView eventView) {
		if (null == eventView) {
			_log.log(RapLogLevel.DVLPR_WARNING,
				"ExclusiveGridDLVGrpControl.enforceControl "
				+ "received event with null view.");
			return;
		}

		// Ignore invisible views.
        if (!eventView.isVisible())
            return;

		List views = getDataLayerViews(true);
		if (!views.contains(eventView)) {
			_log.log(RapLogLevel.DVLPR_WARNING,
				"ExclusiveGridDLVGrpControl.enforceControl "
				+ "received event with unregistered view.");
			return;
		}

		// A view with no CSGroup counts as BLOCKING here, through getBlockingStatus.
		int eventViewBlockingStatus = getBlockingStatus(eventView.getCSGroup()); 

		// Holds the lock on the view list for the whole pass, so the kept view, the demotions and
		// the final move all come from one consistent snapshot.
		synchronized (views) {
			// Lowest index of the visible non-blocking (or unblocked) layers.
			int lowestVisLayerIndex = -1;
			// Index of the blocking layer that is kept.
			// If this layer has an index higher than lowestVisLayerIndex, 
			// then we'll have to reorder the layers.
			int blockingLayerIndex = -1;  
			DataLayerView thisView = null; // a scratch pointer for use in the loop
			DataLayerView blockingView = null;
			ContourGridCSGroup thisViewCSG = null; // a scratch pointer for use in the loop

	        // Check each view in the group. Set this views settings to non-blocking if necessary.
	        // If this view is blocking, remember it as the blocking layer.
			Iterator iter = views.iterator();
			while (iter.hasNext()) {
				thisView = (DataLayerView)iter.next();
	            if (!thisView.isVisible())
	                continue;
				
				CSGroup parentCSG = thisView.getCSGroup();
				int thisViewblockingStatus = getBlockingStatus(parentCSG);
				// We'll need the contour grid csg to adjust grid render style, below.
				thisViewCSG = (null == parentCSG) ? null : (ContourGridCSGroup)
					parentCSG.getCSGroup("csg_contourGrid");
					
				if (thisViewblockingStatus != CSGroup.NON_BLOCKING) { 
		            
					// Keeps the event view if it blocks. If the event view is non-blocking, the
					// first visible blocking view in list order is kept. Every other blocking view
					// is demoted.
					if (thisView == eventView 
							|| (
								eventViewBlockingStatus == CSGroup.NON_BLOCKING
								&& blockingLayerIndex == -1)) {
		                blockingView = thisView;
		                // _dlcView is only set by resolveXMLObjectRefs or the clone constructor,
		                // and must be set before this runs.
		                blockingLayerIndex = _dlcView.getViewIndex(blockingView);  
		            } else {

						try {
							JadeCommand command = null;
							// Color-fill views are demoted by turning off grid rendering. They
							// stay visible, so their contours still show, and they count as
							// non-blocking for the Z-order check. A null CSGroup reports BLOCKING,
							// so this branch always has a CSGroup.
							if (thisViewblockingStatus == ContourGridCSGroup.COLOR_FILL_BLOCKING) {	
								thisViewCSG.updateSetting("cs_gridRenderingStyle", 
									new String[] {"None"});
								thisViewCSG.commit();
								command = new ConfigurationCommand(thisView);
								int thisIndex = _dlcView.getViewIndex(thisView);
								if (lowestVisLayerIndex == -1 || lowestVisLayerIndex > thisIndex)
									lowestVisLayerIndex = thisIndex;
							} else if (thisViewblockingStatus == CSGroup.BLOCKING) {
								command = new DLViewVisibilityCommand(thisView, false);
							}
							JAMLocator.getJAMLocator().
								getJAM(getJAMId()).executeCommand(new HourGlassCommand(command));
		                	
		                } catch (Exception re) { 
                           	_log.log(RapLogLevel.DVLPR_WARNING,
                            	"ExclusiveGridDLVGrpControl.enforceControl " +
                                "could not adjust blocking status of view '" +
                                thisView.getId() + "'.");
                        }
		            } 
		        } else { // non-blocking layer
					int thisIndex = _dlcView.getViewIndex(thisView);
					if (lowestVisLayerIndex == -1 || lowestVisLayerIndex > thisIndex)
						lowestVisLayerIndex = thisIndex;
				}
			} 

			// If we found a blocking layer and a non-blocking layer and a blocking
			// layer index is greater than a non blocking layer index
			// then Z-Order needs to be adjusted.
			if (lowestVisLayerIndex > -1 && blockingLayerIndex > -1 
				                           && blockingLayerIndex > lowestVisLayerIndex) { 

				MoveViewCommand command = new MoveViewCommand(_dlcView, blockingView, lowestVisLayerIndex);

	            try {
                    JAMLocator.getJAMLocator().
						getJAM(getJAMId()).executeCommand(new HourGlassCommand(command));
				} catch (Exception ex) {
                     _log.log(RapLogLevel.DVLPR_WARNING,
                    "ExclusiveGridDLVGrpControl.enforceControl: " +
                    "failed to move view within DLContainerView",
                    ex);
				}
			}
			// Fire group changed event.
			Iterator i = getGroups().iterator();
			while (i.hasNext()) {
				DataLayerViewGroup group = (DataLayerViewGroup)i.next();
				group.fireGroupChangedEvent(new GroupEvent(group, blockingView));
			}

		} 
	}

	/**
	 * Treats a null CSGroup as BLOCKING.
	 */
	private int getBlockingStatus (CSGroup csg) {
		if (null == csg)
			return CSGroup.BLOCKING;
		else 
			return csg.getBlockingStatus();
	}

	/**
	 * @see ViewGroupControl#resolveXMLObjectRefs
	 */
	public void resolveXMLObjectRefs(Element element, Map bucket) 
		throws Exception {

		// The parent refs are resolved first. The DLContainerView is then looked up by the
		// dlcViewId attribute.
		super.resolveXMLObjectRefs(element, bucket);
		DLContainerView dlcView = (DLContainerView)ReferencedObjectUtils.
			resolveReferencedObject(element, DLC_VIEW_ATTRIB, bucket);
		_dlcView = dlcView;
	}

	/**
	 * @see ViewGroupControl#toXML
	 */	
	public Element toXML(Map bucket) {

		// Generate the view's XML tag, part I.
		Element element = super.toXML(bucket);
		// If the parent produces no element, this returns null and adds nothing.
		if (null == element)
			return null;

		// Generate the rest of the view's XML tag.
		element.setAttribute(DLC_VIEW_ATTRIB, _dlcView.getId());
		
		return element;
	}

	/**
	 * Clone this object.
	 */
	public Object clone() {
		ExclusiveGridDLVGrpControl ret = null;
		try {
			ret = new ExclusiveGridDLVGrpControl(this);
		} catch (Exception e) {
			// clone() cannot throw checked exceptions, so the failure is rethrown unchecked.
			throw new RuntimeException("Could not clone " +
				"ExclusiveGridDLVGrpControl " + getId() + ": " + e);
		}
		return ret;
	}
}
