/*
 * Keeps a duplicate-free list of DataLayerViewGroups, drops a group from it once that group
 * reports deletion, and moves the list to and from XML. The manager listens to every group it
 * holds, and resolveXMLObjectRefs goes through the same add path, so groups restored from XML are
 * subscribed too.
 */
package edu.lorvalix.rap.jade.view;

import edu.lorvalix.rap.jade.appcore.JadeXMLUtils;
import edu.lorvalix.rap.jade.appcore.JadeXMLizableImpl;
import edu.lorvalix.rap.util.transfer.DeleteableEvent;
import edu.lorvalix.rap.util.transfer.DeleteableListener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import org.jdom.Attribute;
import org.jdom.Element;

/**
 * The Class to keep track of DataLayerViewGroups.
 *
 */
public class DLVGroupManager
        extends JadeXMLizableImpl
        implements DeleteableListener {

    private static final Logger _log =
            Logger.getLogger(DLVGroupManager.class.getName());

    public static final String DLV_GROUP_MGR_ELEMENT = "DLVGroupManager";
    private List _groups = new ArrayList();

    public String getXMLElementName() {
        return DLV_GROUP_MGR_ELEMENT;
    }

    // OBJECT MANAGEMENT

    public void addDataLayerViewGroup(DataLayerViewGroup group) {
        // The contains check uses equals, so adding a group twice neither duplicates it nor
        // registers this listener twice.
        if (!_groups.contains(group)) {
            _groups.add(group);
            group.addDeleteableListener(this);
        }
    }

    /**
     *
     * @param groupId String
     * @return DataLayerViewGroup
     */
    public DataLayerViewGroup getGroupById(String groupId) {
        DataLayerViewGroup thisGroup = null;
        // Linear scan returning the first group whose id equals groupId, or null when none does.
        for (Iterator i = _groups.iterator(); i.hasNext(); ) {
            thisGroup = (DataLayerViewGroup) i.next();
            if (thisGroup.getId().equals(groupId)) {
                return thisGroup;
            }
        }
        return null;
    }

    public void objectDeleted(DeleteableEvent e) {
        // Events from other deleteable types are ignored.
        if (!(e.getDeleteable() instanceof DataLayerViewGroup)) {
            return;
        }
        removeDataLayerViewGroup((DataLayerViewGroup) e.getDeleteable());
    }

    public void removeDataLayerViewGroup(DataLayerViewGroup group) {
        _groups.remove(group);
    }

    // XML METHODS

    public void resolveXMLObjectRefs(Element element, Map bucket) throws
            Exception {
        super.resolveXMLObjectRefs(element, bucket);

        // Each child element names a group only by its required id attribute; the group object
        // itself is looked up in the bucket, so it must already have been created there.
        List groupElmts = element.getChildren("DataLayerViewGroup");
        Element thisGroupElmt = null;
        Attribute groupIdAttrib = null;
        DataLayerViewGroup thisGroup = null;
        for (Iterator i = groupElmts.iterator(); i.hasNext(); ) {
            thisGroupElmt = (Element) i.next();
            groupIdAttrib = JadeXMLUtils.getReqdAttribute(thisGroupElmt, "id");
            thisGroup = (DataLayerViewGroup) JadeXMLUtils.getObjectOfClass(
                    groupIdAttrib, bucket,
                    DataLayerViewGroup.class, element);
            // Adding through this method keeps duplicates out and subscribes to the group's
            // deletion.
            addDataLayerViewGroup(thisGroup);
        }
    }

    public Element toXML(Map bucket) {
        Element element = super.toXML(bucket);
        // No element is written if the superclass produces none.
        if (null == element) {
            return null;
        }
        DataLayerViewGroup thisGroup = null;
        for (Iterator i = _groups.iterator(); i.hasNext(); ) {
            thisGroup = (DataLayerViewGroup) i.next();
            Element groupElmt = thisGroup.toXML(bucket);
            // Groups are written in list order, and any group that yields no element is skipped.
            if (null != groupElmt) {
                element.addContent(groupElmt);
            }
        }
        return element;
    }
}
