package edu.lorvalix.rap.jade.view;

import edu.lorvalix.rap.jade.appcore.JadeXMLizableImpl;
import edu.lorvalix.rap.util.transfer.DeleteableEvent;
import edu.lorvalix.rap.util.transfer.DeleteableListener;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The Class to control one or more of DataLayerViewGroups.
 *
 */
public class DLVGroupControl extends JadeXMLizableImpl {
    public static final String DLV_GROUP_CONTROL_ELEMENT = "DLVGroupControl";

    /**
     * addGroup attaches _dListener so a deleted group drops out by itself. setGroups stores the
     * given set as it is and attaches no listener.
     */
    private Set<DataLayerViewGroup> _groups = new HashSet<>();
    private MyDeleteableListener _dListener = new MyDeleteableListener();

    /**
     * Create an empty group control.
     */
    public DLVGroupControl() {
    }

    /**
     * Create group control with one group.
     * @param group the single group to control.
     */
    public DLVGroupControl(DataLayerViewGroup group) {
        addGroup(group);
    }

    /**
     * Create group control by controlling existing group set.
     * @param groups set
     */
    public DLVGroupControl(Set<DataLayerViewGroup> groups) {
        setGroups(groups);
    }

    /**
     * Clone method.
     *
     * @param control
     * @throws java.lang.Exception
     */
    private DLVGroupControl(DLVGroupControl control) throws Exception {
        // The copy holds its own set with the source's groups, each added through addGroup.
        this();
        for (DataLayerViewGroup group : control.getGroups()) {
            addGroup(group);
        }
    }

    public void enforceControl(DataLayerView view) {
    }

    public List getDataLayerViews() {
        return getDataLayerViews(false);
    }

    /**
     * Views of every group are joined in the set's iteration order, which a HashSet does not fix.
     * A view in two groups appears twice.
     */
    public List getDataLayerViews(boolean deep) {
        List<DataLayerView> views = new ArrayList<>();
        for (Object _group : _groups) {
            views.addAll(((DataLayerViewGroup) _group).getDataLayerViews(deep));
        }
        return views;
    }

    /**
     * @return the set of DataLayerViewGroups controlled here.
     */
    public Set<DataLayerViewGroup> getGroups() {
        return _groups;
    }

    public void addGroup(DataLayerViewGroup group) {
        group.addDeleteableListener(_dListener);
        _groups.add(group);
    }

    public void setGroups(Set<DataLayerViewGroup> groups) {
        _groups = groups;
    }

    /**
     * The listener is detached only if the group was present, so removing an unknown group changes
     * nothing.
     */
    public void removeGroup(DataLayerViewGroup group) {
        boolean removed = getGroups().remove(group);
        if (removed) {
            group.removeDeleteableListener(_dListener);
        }
    }

    public void objectDeleted(DeleteableEvent e) {
        getGroups().remove(e.getDeleteable());
    }

    public String getXMLElementName() {
        return DLV_GROUP_CONTROL_ELEMENT;
    }

    /**
     * The checked exception from the copy constructor is wrapped as unchecked, so clone declares
     * none.
     */
    public Object clone() {
        DLVGroupControl ret = null;
        try {
            ret = new DLVGroupControl(this);
        } catch (Exception e) {
            throw new RuntimeException("Could not clone DLVGroupControl " +
                    getId() + ": " + e);
        }
        return ret;
    }

    /**
     * Private Class to monitor for viewgroup deletions.
     */
    private class MyDeleteableListener implements DeleteableListener {
        /**
         * A deleted group removes itself and has this listener detached.
         */
        public void objectDeleted(DeleteableEvent e) {
            removeGroup((DataLayerViewGroup) e.getDeleteable());
        }
    }

}
