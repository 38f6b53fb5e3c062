package edu.lorvalix.rap.jade.view;

import edu.lorvalix.rap.jade.appcore.JadeXMLUtils;
import edu.lorvalix.rap.util.log.RapLogLevel;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;

import org.jdom.Attribute;
import org.jdom.Element;

/**
 * When some component DLV_Groups are mutually  exclusive, and
 * an <i>all views group</i> needs to be shown only when none of the
 * component views are showing; then this DataLayerViewGroupControl
 * should be added to the DataLayerContainerView's registered
 * DataLayerViewGroupControlS.
 * <ul>
 * <li>If one of the component views is turned on, then the <i>all views</i>
 * view is turned off.
 * <li>If the <i>all views</i> view is turned on, then all of the other
 * visible views are turned off.
 * </ul>
 * 
 */
public class ComponentDLVGrpControl extends DLVGroupControl
{
	private Logger _log = Logger.getLogger(ComponentDLVGrpControl.class.getName());

        /**
         * XML attribute used to store the id of the DataLayerView having all of the
         * other views in the group as component views.
         */
        private static final String ALL_VIEW_ID_ATTR = "allViewId";
        
	/**
         * Group whose first view is the "all views" view.  When that view is
         * turned on, the other visible views are turned off; when any other
         * view is turned on, that view is turned off.
         */
        private DataLayerViewGroup allViewsGroup = null;

        /**
         * Create an empty instance.
         */
        public ComponentDLVGrpControl()
        {
        }

	/**
         * Create an instance that will watch for changes to one of the
         * members of the view group specified by the argument.
         * 
         * @param group The group to be watched for events.
         */
        public ComponentDLVGrpControl(DataLayerViewGroup group)
        {
		super(group);
        }

	/**
         * Create an group view control that watches for events on the
         * supplied DataLayerViewS (or more generally, the groups that are
         * composed by the supplied DataLayerViews).
         * 
         * @param groups The groups to be watched for events.
         */
        public ComponentDLVGrpControl(Set groups)
        {
		super(groups);
        }

        /**
         * Create an instance that will watch for changes to one of the
         * component views in its groups; and that will only allow the
         * allViewsGroup to be active when none of the component views is.
         * 
         * @param allViews The <i>all views</i> DataLayerViewGroup.
         * @param componentViews The DataLayerViewGroup having only one
         * view visible and active at a time.
         */
        public ComponentDLVGrpControl(DataLayerViewGroup allViews, DataLayerViewGroup componentViews)
        {
            // The superclass watches only the component group. The all-views group is held apart
            // and is not itself watched.
            super(componentViews);
            allViewsGroup = allViews;
        }

	/**
	 * Clone constructor.
	 */
	private ComponentDLVGrpControl(ComponentDLVGrpControl rdlvg)
	throws Exception
	{
            // This copies only the watched groups. clone() sets the all-views group afterward.
            this();
            for (DataLayerViewGroup group : rdlvg.getGroups()) {
                addGroup(group);
            }
	}
        
	/**
         * If the event view is the <i>all views</i> view and is turned on,
         * then turn off all other visible views; if another view is turned
         * on, then turn off the <i>all views</i> view.
         */
        public void enforceControl (DataLayerView eventView)
	{
		if (null == eventView)
		{
			_log.log(RapLogLevel.DVLPR_WARNING, "ComponentDLVGrpControl.enforceControl received event with null view.");
			return;
		}
            
		// Only turning a view on triggers enforcement, so the views hidden below start no further
		// work here.
		if (! eventView.isVisible())
		{
			// Nothing to enforce when a view is turned off.
            return;
		}
			
		// Sanity check the eventView
		List views = getDataLayerViews(true);
		// Events for views outside the watched groups, other than the all view, are logged and ignored.
		if (! views.contains(eventView) && eventView != getAllView())
		{
			_log.log(RapLogLevel.DVLPR_WARNING, "ComponentDLVGrpControl.enforceControl received event with unregistered view.");
			return;
		}

		// Turning the all view on hides the others. Turning any other view on hides the all view.
		if (eventView == getAllView())
                {
		// Turn off all visible views in my DLV_Group, except the all view
		// and the calling view...
		for (Object view : views)
                {
                    DataLayerView thisView = (DataLayerView) view;	
                    if (thisView == getAllView())
                        continue;
                    if (! thisView.isVisible())
                        continue;
                    if (thisView == eventView)
                        continue;
                    thisView.setVisible(false);
                }
            }
            else
            {
		if (getAllView() != null)
		    getAllView().setVisible(false);
            }
        }

	/**
         * Get the DataLayerView having all the other views in the group
         * as component views.
         * 
         * @return DataLayerView The &quot;all views&quot; view.
         */
        public DataLayerView getAllView()
        {
            if (allViewsGroup == null)
            {
                return null;
            }
            List<DataLayerView> views = allViewsGroup.getDataLayerViews();
            if ( (views == null) || (views.size() == 0) )
            {
                return null;
            }
            else
            {
                // Only the first view of the all-views group counts as the all view.
                return views.get(0);
            }
        }

	/**
	 * Create a copy of this control that watches the same groups
	 * and shares the same <i>all views</i> group.
	 * 
	 * @return Clone object.
	 */
	public Object clone()
	{
		ComponentDLVGrpControl ret = null;
		try
		{
			ret = new ComponentDLVGrpControl(this);
			// The clone refers to the same group object as the original, so changes to the group
			// affect both controls.
			ret.allViewsGroup = this.allViewsGroup;
		}
		catch (Exception e)
		{
			// clone() declares no checked exceptions, so a failure is rethrown unchecked.
			throw new RuntimeException("Could not clone ComponentDLVGrpControl " + getId() + ": " + e);
		}
		return ret;
	}

	/**
	 * XML factory implementation for creating objects specified by XML.
	 */
	public void resolveXMLObjectRefs(Element elem, Map bucket)
	throws Exception
	{
            super.resolveXMLObjectRefs(elem, bucket);
            Attribute allViewIdAttr = elem.getAttribute(ALL_VIEW_ID_ATTR);
            // Any earlier all-views group is replaced by a fresh group holding only the view named
            // by allViewId, or no view when toXML wrote none.
            allViewsGroup = new DataLayerViewGroup();
            if (allViewIdAttr != null)
            {
                allViewsGroup.addDataLayerView((DataLayerView) JadeXMLUtils.getObjectOfClass(allViewIdAttr, bucket, DataLayerView.class, elem));
            }
	}

	/**
         * XML factory support for writing out the current DataLayerViewGroupControl definition as XML.
         * 
         * @param bucket Object references which have been serialised so far in the containing object graph.
         * @return Element
         */
        public Element toXML(Map bucket)
        {
            Element elem = super.toXML(bucket);
            if (elem == null)
            {
                return null;
            }
            // This is the part that XML elements from the super classes don't
            // represent...
            if (getAllView() != null)
            {
                elem.setAttribute(ALL_VIEW_ID_ATTR, getAllView().getId());
            }
            return elem;
        }
}
